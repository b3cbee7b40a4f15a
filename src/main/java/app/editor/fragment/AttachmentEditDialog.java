/*
 * A bottom-sheet fragment that shows a list of file attachments and lets the user open, delete,
 * replace or add them. Tapping a row opens its file with a VIEW intent. Tapping the row's overflow
 * button stores selectedIndex and shows a popup whose Delete, View and Edit actions all act on
 * that index. Add and Edit report to the ActionListener with selectedAttachment set to null or to
 * the chosen item, and importUri later fills that item or appends a new one. The dialog and its
 * adapter hold the same list instance, so each change is followed by an adapter notification and
 * sets changed.
 */
package app.editor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.common.ToastUtils;
import app.hyperlink.AttachmentItem;
import app.hyperlink.AttachmentList;
import app.icons.LayoutState;
import app.mindmap.layout.PageManager;
import app.sector.geom.ScreenScale;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentEditDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    public AppCompatImageView addButton;
    public RecyclerView recyclerView;
    public ConstraintLayout attachmentContainer;
    public View dividerLine;
    public TextView titleText;
    public CardView cardMenu;
    public AttachmentAdapter adapter;
    public List<AttachmentItem> attachments;
    /**
     * Adapter position of the row whose title or overflow button was last tapped; -1 means none
     * yet, and each popup action returns early while it is negative.
     */
    public int selectedIndex = -1;

    public TextView deleteText;
    public TextView viewText;
    public TextView editText;

    public LinearLayout menuLayout;


    /**
     * Built once in initMenu and kept; later calls only swap its content view and width.
     */
    public PopupWindow popupWindow;
    /**
     * The file name is appended with no separator added, so the value must already end with one
     * for copies to land inside the directory.
     */
    public String directory;

    /**
     * Decides what importUri does: null appends a new item, non-null overwrites this item in
     * place.
     */
    public AttachmentItem selectedAttachment;
    /**
     * Set by delete and import and never cleared in this class; callers read it through isChanged.
     */
    public boolean changed;
    /**
     * Read once in onAttach and used to scale the row button padding.
     */
    public float density;
    public ActionListener listener;

    /**
     * Only an empty argument bundle is attached; the list, directory and listener come from the
     * setters after construction.
     */
    public static AttachmentEditDialog newInstance() {
        Bundle args = new Bundle();
        AttachmentEditDialog fragment = new AttachmentEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Paths ending in .emmx go straight to FileUtils.openMindFile without an existence check; any
     * other path must name an existing regular file, or a toast is shown.
     */
    public final void openFile(String filePath) {
        if (getContext() == null) return;
        if (filePath.endsWith(".emmx")) {
            FileUtils.openMindFile(getContext(), FileUtils.getUriForFile(getContext(), new File(filePath)));
            return;
        }
        File file = new File(filePath);
        if (!file.isFile() || !file.exists()) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_not_exits), false);
            return;
        }
        // Resolve the MIME type from the file extension
        String type = "*/*";
        int lastIndex = filePath.lastIndexOf(".");
        String suffix = "";
        if (lastIndex >= 0)
            suffix = filePath.substring(lastIndex);
        for (String[] p : FileUtils.MIME_TYPES) {
            if (suffix.equalsIgnoreCase(p[0])) {
                type = p[1];
                break;
            }
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // From API 24 the file goes out as a content Uri from the FileProvider whose authority is
        // the package name plus ".fileprovider"; older releases get a plain file Uri.
        if (Build.VERSION.SDK_INT >= 29) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        } else if (Build.VERSION.SDK_INT >= 24)
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        else
            uri = Uri.fromFile(file);
        // setFlags replaces every other flag, leaving only the read grant that lets the receiving
        // app open the content Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        // When no installed app handles the type, startActivity throws ActivityNotFoundException,
        // which ends here in a toast.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_open_file), false);
            e.printStackTrace();
        }
    }

    public final void notifyListener() {
        if (listener != null)
            listener.onAction();
    }

    /**
     * Builds a new adapter over the given list. onViewCreated creates an empty one only when no
     * adapter exists yet, so calling this first is what makes the list appear.
     */
    public void setAttachments(AttachmentList attachments) {
        this.attachments = attachments.getAttachments();
        adapter = new AttachmentAdapter(this.attachments);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public void initMenu(LayoutInflater layoutInflater, ViewGroup container) {
        View menuView = layoutInflater.inflate(R.layout.popup_shape_menu, container, false);
        deleteText = (TextView) menuView.findViewById(R.id.tv_shape_delete);
        viewText = (TextView) menuView.findViewById(R.id.tv_shape_view);
        editText = (TextView) menuView.findViewById(R.id.tv_shape_edit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardMenu = (CardView) menuView.findViewById(R.id.card_shape_menu);
            cardMenu.setCardBackgroundColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
        } else {
            menuLayout = (LinearLayout) menuView.findViewById(R.id.ll_shape_ope);
            menuLayout.setBackgroundColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
        }

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from the list the adapter shares, then animates the removal at
                // the same position.
                if (selectedIndex < 0) return;
                attachments.remove(selectedIndex);
                adapter.notifyItemRemoved(selectedIndex);
                popupWindow.dismiss();
                changed = true;
            }
        });

        viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0) return;
                // The stored path depends on the current page, so it is resolved through
                // PageManager at tap time.
                openFile(attachments.get(selectedIndex).getResPath(PageManager.getCurrentPage()));
                popupWindow.dismiss();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex < 0) return;
                // Marks this item as the one to overwrite, so the next importUri replaces its file
                // instead of appending.
                selectedAttachment = attachments.get(selectedIndex);
                listener.onAction();
                popupWindow.dismiss();
            }
        });

        // A transparent background together with outside touch lets a tap outside the popup close
        // it; the interceptor returns false, so touches are handled as usual.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.alpha_none);
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        popupWindow.setContentView(menuView);
        // Fixed width of 90dp, for example 270px at density 3.
        popupWindow.setWidth((int) (ScreenScale.getDensity() * 90));
    }

    @Override
    public void applyTheme(boolean darkModeEnabled) {
        int themeColor = darkModeEnabled ? ThemeColors.colorTabText : ThemeColors.colorDeepGray;
        int backgroundColor = darkModeEnabled ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite;
        int themeBackgroundColor = darkModeEnabled ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite;
        attachmentContainer.setBackgroundColor(backgroundColor);
        dividerLine.setBackgroundColor(themeColor);
        titleText.setBackgroundColor(backgroundColor);
        titleText.setTextColor(themeColor);
        addButton.setColorFilter(themeColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cardMenu != null) {
                cardMenu.setCardBackgroundColor(themeBackgroundColor);
            }
        } else {
            if (menuLayout != null) {
                menuLayout.setBackgroundColor(themeBackgroundColor);
            }
        }

        deleteText.setTextColor(themeColor);
        editText.setTextColor(themeColor);
        viewText.setTextColor(themeColor);

    }

    @Override
    public void updateVisibility(boolean expanded) {
        addButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        deleteText.setVisibility(expanded ? View.VISIBLE : View.GONE);
        editText.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (popupWindow != null) {
            popupWindow.setHeight((int) ((expanded ? 150 : 50) * ScreenScale.getDensity()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        density = DensityUtils.getDensity(context);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addButton.getId()) {
            selectedAttachment = null;
            notifyListener();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachmentContainer = (ConstraintLayout) view.findViewById(R.id.constraint_attachment);
        dividerLine = view.findViewById(R.id.view_line_attachment);
        titleText = (TextView) view.findViewById(R.id.tv_attachment_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_attachment_edit);
        addButton = (AppCompatImageView) view.findViewById(R.id.iv_attachment_new);
        // The add button starts visible only while LayoutState reports the idle view state;
        // updateVisibility may change this later.
        addButton.setVisibility(LayoutState.isViewStateIdle() ? View.VISIBLE : View.GONE);
        titleText.setText(R.string.tip_attachment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Falls back to an empty list, so getItemCount and importUri both work even when
        // setAttachments was never called.
        if (adapter == null) {
            if (attachments == null)
                attachments = new ArrayList<>();
            adapter = new AttachmentAdapter(attachments);
        }
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(this);
    }

    /**
     * Resolves the Uri to a path and rejects an empty path or a missing file with a toast. It then
     * links either a copy in directory or, when directory is empty, the original path.
     */
    public void importUri(Uri uri) {
        if (uri == null) return;
        String filePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            filePath = FileUtils.getPathFromUri(getContext(), uri, false);
        else
            filePath = FileUtils.getPathFromUri(getContext(), uri, false);
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_not_exits), false);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_not_exits), false);
            return;
        }
        String targetPath;
        if (!TextUtils.isEmpty(directory)) {
            // Copy into the attachment directory, appending "(n)" to avoid overwriting existing files
            targetPath = directory + file.getName();
            int count = 1;
            while (new File(targetPath).exists()) {
                int lastIndex = file.getName().lastIndexOf(".");
                if (lastIndex < 0) lastIndex = file.getName().length();
                targetPath = directory + file.getName().substring(0, lastIndex) + "(" + count + ")" + file.getName().substring(lastIndex);
                count++;
            }
            FileUtils.copyFile(filePath, targetPath);
            filePath = targetPath;
        }

        if (selectedAttachment == null) {
            selectedAttachment = new AttachmentItem();
            attachments.add(selectedAttachment);
        }

        // The name and size come from the source file, while the stored path is that of the copy
        // when one was made.
        selectedAttachment.setResFromFile(PageManager.getCurrentPage(), filePath);
        selectedAttachment.setName(file.getName());
        selectedAttachment.setSize(file.length());
        changed = true;
        // A full refresh covers both cases, an appended row and an item changed in place.
        adapter.notifyDataSetChanged();

    }

    public List<AttachmentItem> getAttachmentList() {
        // Returns the live list, including any deletions and imports.
        return attachments;
    }

    public boolean isChanged() {
        return changed;
    }

    public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
        public List<AttachmentItem> attachments;

        public AttachmentAdapter(List<AttachmentItem> attachments) {
            this.attachments = attachments;
        }


        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_hyperlink_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
            holder.titleText.setText(attachments.get(position).getName());
            // The divider is hidden under the last row only.
            if (position == attachments.size() - 1 || attachments.size() == 0)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);
            // 17dp padding on every side, for example 51px at density 3.
            holder.opsButton.setPadding((int) (17 * density), (int) (17 * density), (int) (17 * density), (int) (17 * density));
            // Colours are set only while dark mode is enabled app-wide; nightMode, from the base
            // class, then picks between the dark and the light palette.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.titleText.setBackgroundColor(nightMode ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
                holder.titleText.setTextColor(nightMode ? ThemeColors.colorTabText : ThemeColors.colorDark);
                holder.opsButton.setColorFilter(nightMode ? ThemeColors.colorTabText : ThemeColors.colorDark);
                holder.divider.setBackgroundColor(nightMode ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);
            }
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public AppCompatImageView opsButton;
            public View divider;

            public AttachmentViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_hyperlink_content);
                opsButton = (AppCompatImageView) itemView.findViewById(R.id.iv_hyperlink_ope);
                divider = itemView.findViewById(R.id.view_hyperlink_line);

                opsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Position as currently displayed, which stays correct after removals
                        // shift the rows.
                        int index = getLayoutPosition();
                        selectedIndex = index;
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        // Show the menu above the button when there is not enough room below it
                        if (ScreenUtils.getScreenHeight(itemView.getContext())
                                - ScreenUtils.getNavigationBarHeight(itemView.getContext())
                                - location[1]
                                < 150 * ScreenScale.getDensity()) {
                            popupWindow.showAsDropDown(v, (int) (-80 * ScreenScale.getDensity()), (int) (-150 * ScreenScale.getDensity()));
                        } else {
                            popupWindow.showAsDropDown(v, (int) (-80 * ScreenScale.getDensity()), -opsButton.getHeight());
                        }
                    }
                });

                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the title skips the menu and opens the file directly.
                        int index = getLayoutPosition();
                        selectedIndex = index;
                        openFile(attachments.get(index).getResPath(PageManager.getCurrentPage()));
                    }
                });
            }
        }
    }

    /**
     * One callback covers both add and edit; the receiver tells them apart by selectedAttachment.
     */
    public interface ActionListener {
        void onAction();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_attachment_edit;
    }
}
