/*
 * Shows a dialog that lists attachments and lets the user open one in another app, replace or
 * delete it, or add a new one picked through the system content chooser. Callers set dark mode,
 * add-button visibility, the save directory and the data before the view is built. onCreateView
 * builds the list and registers a global-layout listener that re-measures the visible window and
 * calls layoutDialog. Picked files can be copied into the save directory under a unique name and
 * stored in the chosen or a new entry. Each edit sets changed, and the default dismiss listener
 * then pushes the list to the current page's editor.
 */
package app.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.SwipeMenuLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.common.ToastUtils;
import app.hyperlink.AttachmentItem;
import app.hyperlink.AttachmentList;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.ui.binding.AttachmentDialogBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HyperlinkDialogFragment extends BaseDialogFragment2 implements View.OnClickListener {
    public AttachmentDialogBinding binding;
    public boolean darkMode;
    public HyperlinkAdapter adapter;
    /**
     * The fragment and its adapter hold the same list object, so rows added or removed through
     * either one show up in both.
     */
    public List<AttachmentItem> entries;
    public boolean showAddButton;
    /**
     * Stays -1 until a row is tapped; after that it holds that row's layout position.
     */
    public int selectedIndex = -1;
    /**
     * Set when a file is picked or a row is deleted; the default dismiss listener reads it to
     * decide whether to push entries to the page.
     */
    public boolean changed;
    /**
     * Joined directly to a file name with no separator in between, so it must end with one for
     * copies to land inside the directory.
     */
    public String saveDirectory;

    public HyperlinkDialogFragment() {
    }

    /**
     * Null means the next picked file is appended as a new entry; otherwise the picked file
     * replaces this entry's file. The edit button sets it and the add button clears it.
     */
    public AttachmentItem selectedEntry;

    /**
     * Ignores its input Uri and always asks for any openable content type; a null result intent,
     * as on cancel, gives a null Uri.
     */
    public class GetContentContract extends ActivityResultContract<Uri, Uri> {

        @Override
        public Intent createIntent(Context context, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            return intent == null ? null : intent.getData();
        }
    }

    /**
     * Registered in a field initializer so it is in place before the fragment is created, as the
     * activity-result API requires; a null Uri means the picker was cancelled.
     */
    public ActivityResultLauncher<Uri> fileChooser = registerForActivityResult(new GetContentContract(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // Handle the returned Uri
            if (uri == null) {
                return;
            }
            handleSelectedFile(uri);
        }
    });

    public List<AttachmentItem> getEntries() {
        return entries;
    }

    public boolean isChanged() {
        return changed;
    }

    public final void openFileWithSystemApp(String filePath) {
        File file;
        Context context = getContext();
        // Returns when the fragment is not attached, because every later step needs a context.
        if (context == null) {
            return;
        }
        if (filePath.endsWith(".emmx")) {
            FileUtils.openMindFile(getContext(), FileUtils.getUriForFile(getContext(), new File(filePath)));
        } else {
            file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The extension keeps its dot: "a.b.PDF" gives ".PDF", which is matched against
                // column 0 of the table without regard to case.
                int index = filePath.lastIndexOf(".");
                String ext = "";
                if (index >= 0) {
                    ext = filePath.substring(index);
                }
                String mimeType = "*/*";

                for (String[] type : FileUtils.mimeTypes) {
                    if (ext.equalsIgnoreCase(type[0])) {
                        mimeType = type[1];
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_VIEW);

                Uri uri;
                // On Android N and later the file is shared as a FileProvider content Uri with the
                // authority packageName + ".fileprovider"; below N it is a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                }
                // Lets the receiving app read the content Uri without holding storage permission
                // itself.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, mimeType);
                // startActivity throws when no app handles the intent; the catch shows a
                // cannot-open toast instead.
                try {
                    this.getContext().startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(
                        getContext(), 
                        AppController.getLocalizedString(R.string.tip_cannot_open_file),
                        false
                    );
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(
                    getContext(), 
                    AppController.getLocalizedString(R.string.tip_file_not_exits),
                    false
                );
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The arguments bundle stays empty, and setup goes through setters, so a fragment the system
     * recreates starts from field defaults.
     */
    public static HyperlinkDialogFragment newInstance() {

        Bundle args = new Bundle();

        HyperlinkDialogFragment fragment = new HyperlinkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    /**
     * Call this before the view is created; onCreateView attaches whichever adapter exists at that
     * point.
     */
    public void setHyperlinkData(AttachmentList list) {
        entries = list.getAttachments();
        adapter = new HyperlinkAdapter(entries);
    }

    /**
     * Needs binding, so it works only after onCreateView. It rebinds every current row without any
     * structural change.
     */
    public void refreshList() {
        binding.ivAttachmentNew.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, entries.size());
        }
    }

    /**
     * Countdown used only by the tablet layout; it starts at 5 and is reset to 10 once it drops
     * below zero.
     */
    public int pendingLayouts = 5;
    /**
     * Visible window area, inset by the status-bar height at top and bottom; it starts as the full
     * screen.
     */
    public Rect visibleFrame = new Rect();
    public Rect lastLayoutFrame = new Rect();
    /**
     * On phones the panel is a full-width sheet pinned to the bottom. On tablets a card is sized
     * to the smaller of the visible frame, 70% of the shorter screen side and a dimension cap,
     * then centred using margins.
     */
    public final void layoutDialog(Configuration newConfig) {
        // Converts dp to px and adds the status bar height. For example, 800 dp at density 2 with
        // a 50 px status bar gives 1650 px.
        int screenHeight = (int) (newConfig.screenHeightDp * DensityUtils.getDensity(getContext()) + ScreenUtils.getStatusBarHeight(getContext()));
        if (!DeviceState.getInstance().isTabletFlag()) {
            binding.viewTablet.setVisibility(View.GONE);
            binding.viewPhone.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewRoot.getLayoutParams();

            // Portrait takes 70% of the height; landscape takes the height minus a fixed
            // dimension. With 1650 px in portrait: height 1155, and the top margin on the
            // following lines is 495.
            int height = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? (int) (screenHeight * 0.7f)
                    : (int) (screenHeight - AppController.getDimensionPx(R.dimen.width_size_default_52));
            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                params.height = height;
            }
            params.topMargin = screenHeight - params.height;
            binding.viewRoot.setLayoutParams(params);
        } else {
            binding.viewTablet.setVisibility(View.VISIBLE);
            binding.viewPhone.setVisibility(View.GONE);
            // Layout is skipped only when the frame equals the last laid-out one and the countdown
            // is negative; the reset to 10 then lets the next eleven calls run even with an
            // unchanged frame.
            if (!lastLayoutFrame.isEmpty() &&
                lastLayoutFrame.left == visibleFrame.left &&
                lastLayoutFrame.top == visibleFrame.top &&
                lastLayoutFrame.right == visibleFrame.right &&
                lastLayoutFrame.bottom == visibleFrame.bottom &&
                pendingLayouts < 0
            ) {
                pendingLayouts = 10;
                return;
            }

            float portion = 0.7f;
            float maxRate = Math.min(ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));
            int maxWidth = (int) Math.min(maxRate * portion, getResources().getDimension(R.dimen.width_size_default_556));
            int maxHeight = (int) Math.min(maxRate * portion, getResources().getDimension(R.dimen.width_size_default_556));

            int width = Math.min(visibleFrame.width(), maxWidth);
            int height = Math.min(visibleFrame.height(), maxHeight);

            // Margins come from the frame's width and height, not its left or top. Example: a
            // 1600x2400 frame with a cap of 1120 gives width 1120, left margin 240, and top margin
            // 640.
            int centerX = (int) ((visibleFrame.right - visibleFrame.left) * 0.5f - (width * 0.5f));
            int centerY = (int) ((visibleFrame.bottom - visibleFrame.top) * 0.5f - (height * 0.5f));

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
            params.leftMargin = centerX;
            params.topMargin = centerY;
            params.width = width;
            params.height = height;
            binding.viewRoot.setLayoutParams(params);

            lastLayoutFrame.set(visibleFrame);
            // When the frame has changed the counter is also negative here; it is reset and then
            // decremented to 9.
            if (pendingLayouts < 0) {
                pendingLayouts = 10;
            }
            --pendingLayouts;
        }
    }

    /**
     * Cached when the view is created and used to shrink the visible frame at both the top and the
     * bottom.
     */
    public int statusBarHeight;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AttachmentDialogBinding.inflate(inflater, container, false);
        // Tapping the content layout outside the list dismisses the dialog, as handled in onClick.
        binding.contentLayout.setOnClickListener(this);
        binding.ivAttachmentNew.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        binding.tvAttachmentTitle.setText(R.string.tip_attachment);
        binding.recycleviewAttachmentEdit.setLayoutManager(new LinearLayoutManager(getContext()));

        // Reuses the adapter from setHyperlinkData when there is one; otherwise it creates an
        // empty shared list so adding still works.
        if (adapter == null) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            adapter = new HyperlinkAdapter(entries);
        }
        binding.recycleviewAttachmentEdit.setAdapter(adapter);
        binding.ivAttachmentNew.setOnClickListener(this);

        statusBarHeight = ScreenUtils.getStatusBarHeight(requireContext());

        visibleFrame.set(0, 0, ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));
        // This default is installed only when no dismiss listener was supplied. When entries
        // changed it sends them to the current page's editor, then removes the layout listener.
        if (dismissListener == null) {
            setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (HyperlinkDialogFragment.this.isChanged()) {
                        BackgroundController document = PageManager.getCurrentPage();
                        if (document == null) {
                            return;
                        }

                        List<AttachmentItem> entries = HyperlinkDialogFragment.this.getEntries();
                        document.getEditor().updateAttachments(entries);
                    }

                    removeLayoutListener();
                }
            });
        }

        // On each global layout it reads the decor view's visible display frame, which leaves out
        // areas such as the keyboard, trims the status bar height from both ends, and lays the
        // panel out again.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getDialog() == null) {
                    return;
                }
                getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                visibleFrame.inset(0, statusBarHeight);
                // 重新处理布局
                layoutDialog(getResources().getConfiguration());
            }
        };

        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // These calls all use binding, so they must come after inflation; the first layout runs
        // with the full-screen frame set earlier.
        setupDialogWindow();
        applyTheme();
        refreshList();
        layoutDialog(getResources().getConfiguration());

        return binding.getRoot();
    }

    /**
     * Uses binding, so it is only valid after onCreateView.
     */
    public void removeLayoutListener() {
        if (layoutListener != null) {
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Makes the window fill the screen with a transparent background, bottom gravity, a 0.25 dim,
     * dark status-bar icons and a bottom-to-top animation. The panel's visible size comes from
     * layoutDialog's margins instead. It returns early when there is no dialog or no window.
     */
    public final void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // Sends dismiss events to this fragment, which is where the configured dismiss listener
        // runs.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.verticalMargin = 0;
        attributes.horizontalMargin = 0;
        attributes.x = 0;
        attributes.y = 0;
        attributes.dimAmount = 0.25f;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs the layout again for the new configuration; rotating a phone switches between the 70%
     * sheet and the landscape height.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutDialog(newConfig);
    }

    /**
     * Colours come from this fragment's darkMode field; list rows take their colours from
     * ThemeColors instead.
     */
    public final void applyTheme() {
        binding.viewTablet.setCardBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_35363A : R.color.fill_color_ffffff));
        binding.viewPhone.setBackgroundResource(darkMode ? R.drawable.bg_dialog_phone_dark : R.drawable.bg_dialog_phone_normal);

        binding.tvAttachmentTitle.setTextColor(AppController.getColorCompat(!darkMode ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
        binding.viewLineAttachment.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.ivAttachmentNew.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
    };

    /**
     * The Uri is turned into a path; an empty path or a missing file leads to a file-not-found
     * toast. With a save directory set, the file is copied there under a free name, and the copy's
     * path is stored. The entry is then updated, changed is set, and the list is refreshed.
     */
    public void handleSelectedFile(Uri uri) {
        if (uri == null) {
            return;
        }
        String filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filePath = FileUtils.getPathFromUri(getContext(), uri, false);
        } else {
            filePath = FileUtils.getPathFromUri(getContext(), uri, false);
        }
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(
                getContext(),
                AppController.getLocalizedString(R.string.tip_file_not_exits),
                false
            );
            return;
        }

        File selectedFile = new File(filePath);
        
        if (!selectedFile.exists()){
            ToastUtils.showToast(
                getContext(),
                AppController.getLocalizedString(R.string.tip_file_not_exits),
                false
            );
            return;
        }

        if (!TextUtils.isEmpty(saveDirectory)) {
            String filename = saveDirectory + selectedFile.getName();
            int int_number = 1;
            File f_destination = new File(filename);
            // Adds a counter before the extension until the name is free: when "a.png" exists it
            // tries "a(1).png", then "a(2).png", and so on. "notes" becomes "notes(1)".
            while (f_destination.exists()){
                int index = selectedFile.getName().lastIndexOf(".");
                // Names without an extension get the counter appended at the end
                if (index < 0) {
                    index = selectedFile.getName().length();
                }
                filename = saveDirectory + selectedFile.getName().substring(0, index) + "(" + int_number + ")" + selectedFile.getName().substring(index);
                f_destination = new File(filename);
                int_number += 1;
            }

            FileUtils.copyFile(filePath, filename);
            filePath = filename;
        }

        // A null selection means Add was tapped, so a new entry is appended to the shared list.
        if (selectedEntry == null) {
            selectedEntry = new AttachmentItem();
            entries.add(selectedEntry);
        }
        selectedEntry.setResFromFile(PageManager.getCurrentPage(), filePath);
        // Name and size come from the picked file, so a copy saved as "a(1).png" is still listed
        // as "a.png".
        selectedEntry.setName(selectedFile.getName());
        selectedEntry.setSize(selectedFile.length());
        changed = true;

        // Uses a full refresh because the change may be an added row or an updated one.
        adapter.notifyDataSetChanged();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Clearing the selection makes the picked file be appended instead of replacing a row.
        if (view.getId() == binding.ivAttachmentNew.getId()) {
            selectedEntry = null;
            fileChooser.launch(null);
        } else if (view.getId() == binding.contentLayout.getId()) {
            dismiss();
        }
        // Reports every click to the tracking helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setSaveDirectory(String saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    /**
     * Holds the same list object as the fragment, so fragment-side changes need only a notify
     * call.
     */
    public class HyperlinkAdapter extends RecyclerView.Adapter<HyperlinkAdapter.HyperlinkViewHolder> {
        public List<AttachmentItem> entries;

        public HyperlinkAdapter(List<AttachmentItem> entries) {
            this.entries = entries;
        }

        @Override
        public HyperlinkViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new HyperlinkViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_layout_hyperlink, parent, false));
        }

        @Override
        public void onBindViewHolder(HyperlinkViewHolder holder, int position) {
            holder.contentText.setText(entries.get(position).getName());
            // Every row except the last shows a divider.
            if (position != entries.size() - 1 && entries.size() != 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            // The swipe menu for edit and delete works only when the add button is shown.
            holder.swipeLayout.setSwipeEnable(showAddButton);
            // Row colours follow the global dark-mode state instead of the fragment's darkMode
            // field.
            holder.contentText.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
            holder.divider.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
            holder.editButton.setBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_0DFFFFFF : R.color.fill_color_f3f3f3));
            holder.editButton.setTextColor(AppController.getColorCompat(!ThemeColors.isDarkModeActive() ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Each row opens its file on tap; Edit stores the row as selectedEntry so the next pick
         * replaces its file; Delete removes the row.
         */
        public class HyperlinkViewHolder extends RecyclerView.ViewHolder {
            public SwipeMenuLayout swipeLayout;
            public TextView contentText;
            public View divider;
            public TextView editButton;
            public TextView deleteButton;
            public ConstraintLayout contentLayout;

            public HyperlinkViewHolder(View itemView) {
                super(itemView);
                swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_hyperlink);
                contentText = (TextView) itemView.findViewById(R.id.tv_hyperlink_content);
                divider = itemView.findViewById(R.id.view_hyperlink_line);
                editButton = (TextView) itemView.findViewById(R.id.tv_edit);
                deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
                contentLayout = (ConstraintLayout) itemView.findViewById(R.id.constraint_hyperlink_content);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        selectedIndex = getLayoutPosition();
                        // The stored path is resolved against the current page before the file is
                        // opened.
                        openFileWithSystemApp(entries.get(selectedIndex).getResPath(PageManager.getCurrentPage()));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

                editButton.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        selectedIndex = getLayoutPosition();
                        selectedEntry = entries.get(selectedIndex);
                        fileChooser.launch(null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        selectedIndex = getLayoutPosition();
                        // Removing from the shared list also updates the fragment's entries, which
                        // the dismiss listener pushes when changed is true.
                        entries.remove(selectedIndex);
                        adapter.notifyItemRemoved(selectedIndex);
                        changed = true;
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }
    }
}
