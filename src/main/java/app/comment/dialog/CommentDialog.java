/*
 * Shows a full-screen dialog with a comment list and one text field that takes the list's place
 * while a comment is written or edited. The list is kept reversed while shown, and new comments go
 * in at index 0. onCreateView builds the views and registers a global-layout listener. Each time
 * that listener runs, it measures the visible window frame and calls updateLayout. updateLayout
 * sizes the panel as a bottom sheet on phones or a centred card on tablets. When dismissed with
 * changes, the default dismiss listener reverses the list back and passes it to the current page's
 * editor. setComments, setDarkMode and setIconVisible are read while the view is built.
 */
package app.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.SwipeMenuLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.CommentDialogBinding;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.hyperlink.CommentItem;
import app.hyperlink.CommentList;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * The same list object the adapter holds, so changes made here and in the row handlers show up
     * in both.
     */
    public List<CommentItem> comments;
    public CommentAdapter adapter;
    public CommentDialogBinding binding;

    /**
     * Set by every add, edit or delete. The default dismiss listener reads it to decide whether to
     * push the list back to the editor.
     */
    public boolean dataChanged;

    /**
     * -1 means the text field creates a new comment. Otherwise it is the adapter position of
     * editingComment.
     */
    public int editIndex = -1;
    public CommentItem editingComment;

    public boolean darkMode;
    public int statusBarHeight;

    /**
     * windowRect is the visible frame inset by the status bar height, refreshed by the layout
     * listener. lastWindowRect is the frame the tablet layout last used. settleCount decides when
     * an unchanged frame may skip the tablet relayout.
     */
    public Rect windowRect = new Rect();
    public Rect lastWindowRect = new Rect();
    public int settleCount = 5;

    public boolean iconVisible;                 //編集アイコンを表示するかを制御

    /**
     * Kept in a field so removeLayoutListener can detach the same instance.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static CommentDialog newInstance() {
        Bundle args = new Bundle();
        CommentDialog fragment = new CommentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early, changing nothing, when the dialog or its window does not exist yet.
     */
    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. The
        // light status bar flag needs API 23 (M).
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));

        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);


        // The window fills the screen. The panel's visible size and position come from rootView1's
        // layout params set in updateLayout. dimAmount 0.25 dims what lies behind.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.dimAmount = 0.25f;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        // A transparent background lets only the sheet or card drawn inside the layout show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks the input method to show the keyboard for editComment. It is a SHOW_IMPLICIT request,
     * which the system may decline.
     */
    public final void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(binding.editComment, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Dialog chrome is coloured from the darkMode field. Rows are coloured in onBindViewHolder
     * from ThemeColors.isDarkModeActive(), and notifyDataSetChanged makes every row rebind.
     */
    public final void applyTheme() {
        // bottom sheet background
        int bgColor = AppController.getColorCompat(darkMode ? R.color.fill_color_35363A : R.color.fill_color_ffffff);
        binding.tabletCard.setCardBackgroundColor(bgColor);
        binding.phoneView.setBackgroundResource(darkMode ? R.drawable.bg_dialog_phone_dark : R.drawable.bg_dialog_phone_normal);

        // comment title text
        binding.titleText.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));

        // line
        binding.lineView.setBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));

        // comment edit icon
        binding.sendIcon.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));

        // edit comment text color
        int editTextColor = AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333);
        binding.editComment.setTextColor(editTextColor);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * maxHeight is the screen height in pixels plus the status bar. Example: 800dp at density 2.0
     * with a 48px status bar gives 1648.
     */
    public final void updateLayout(Configuration config) {
        int maxHeight = (int) (config.screenHeightDp * DensityUtils.getDensity(getContext()) + ScreenUtils.getStatusBarHeight(getContext()));

        // Phone sheet: portrait uses 70% of maxHeight, for example int(0.7*1648) = 1153. The top
        // margin then becomes 1648-1153 = 495, so the sheet ends at the bottom. Landscape uses
        // maxHeight minus the width_size_default_52 dimension.
        if (!DeviceState.getInstance().isTabletFlag()) {
            binding.tabletCard.setVisibility(View.GONE);
            binding.phoneView.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.rootView1.getLayoutParams();

            //手机竖屏70%,手机横屏下全屏,平板根据窗口的大小来进行显示
            int maxValue = (int) (config.orientation == Configuration.ORIENTATION_PORTRAIT ?
                    0.7f * maxHeight : maxHeight - AppController.getDimensionPx(R.dimen.width_size_default_52));
            // An unchanged sheet is not laid out again, or each layout pass would request the next.
            if (layoutParams != null && layoutParams.height == maxValue && layoutParams.topMargin == maxHeight - maxValue) return;
            // Params are created only when the view has none; otherwise the existing ones are
            // changed in place.
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, maxValue);
            } else {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = maxValue;
            }
            layoutParams.topMargin = maxHeight - layoutParams.height;
            binding.rootView1.setLayoutParams(layoutParams);
        } else {
            binding.tabletCard.setVisibility(View.VISIBLE);
            binding.phoneView.setVisibility(View.GONE);
            // skip the relayout when the visible frame has not changed
            if (!lastWindowRect.isEmpty()
                    && lastWindowRect.left == windowRect.left
                    && lastWindowRect.top == windowRect.top
                    && lastWindowRect.right == windowRect.right
                    && lastWindowRect.bottom == windowRect.bottom && settleCount < 0) {
                settleCount = 10;
                return;
            }
            // The card is at most 70% of the shorter screen side, capped by the
            // width_size_default_556 dimension, and never larger than windowRect.
            float maxSize = Math.min(ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext())) * 0.7f;
            int maxWidth = (int) Math.min(maxSize, getResources().getDimension(R.dimen.width_size_default_556));
            int maxHeight4Tablet = (int) Math.min(maxSize, getResources().getDimension(R.dimen.width_size_default_556));
            int width = Math.min(windowRect.width(), maxWidth);
            int height = Math.min(windowRect.height(), maxHeight4Tablet);
            // Centres the card within the frame's width and height. Example: 1200x800 with a 560px
            // card gives left 600-280 = 320 and top 400-280 = 120. The frame's left and top
            // offsets are not added.
            int left = (int)((windowRect.right - windowRect.left) * 0.5f - width * 0.5f);
            int top = (int)((windowRect.bottom - windowRect.top) * 0.5f - height * 0.5f);
            // Casts without a null check, so rootView1 must already have layout params here.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.rootView1.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.width = width;
            layoutParams.height = height;

            binding.rootView1.setLayoutParams(layoutParams);

            // Remembers the frame just applied, for the skip test on the next call.
            lastWindowRect.set(windowRect);
            // A frame that changed while the count was negative restarts it at 10 before the
            // decrement.
            if (settleCount < 0) {
                settleCount = 10;
            }
            settleCount --;
        }
    }

    /**
     * Shows or hides only the send icon. Row swipe menus read iconVisible separately when bound.
     */
    public void updateIconVisibility() {
        binding.sendIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the listener in the inherited dismissListener field. onCreateView installs its
     * default listener only when this field is still null.
     */
    @Override
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The send icon switches to new-comment mode: editIndex becomes -1, the list is hidden,
        // and the field is cleared, focused and given the keyboard.
        if (view.getId() == binding.sendIcon.getId()) {
            editIndex = -1;
            binding.sendIcon.setVisibility(View.GONE);
            binding.finishText.setVisibility(View.VISIBLE);
            binding.commentList.setVisibility(View.GONE);
            binding.editComment.setVisibility(View.VISIBLE);
            binding.editComment.setText("");
            binding.editComment.requestFocus();
            showKeyboard();
        } else if (view.getId() == binding.finishText.getId()) {
            hideKeyboard();
            binding.sendIcon.setVisibility(View.VISIBLE);
            binding.commentList.setVisibility(View.VISIBLE);
            binding.editComment.setVisibility(View.GONE);
            binding.finishText.setVisibility(View.INVISIBLE);
            String text = binding.editComment.getText().toString();
            if (editIndex < 0) {
                // Empty text for a new comment saves nothing. Tracking is called here because the
                // return skips the call at the end of the method.
                if (TextUtils.isEmpty(text)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                editingComment = new CommentItem();
                editingComment.setText(text);
                // The first 10 digits of the millisecond clock give epoch seconds while that value
                // has 13 digits. For example, 1234567890123 becomes "1234567890". onBindViewHolder
                // parses and formats this string.
                String date = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                editingComment.setDate(date);
                editingComment.setName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                String email = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "email", "");
                // The literal string "null" stored for email is turned into empty text, for new
                // and edited comments alike.
                editingComment.setEmail(email.equals("null") ? "" : email);
                // Index 0 puts the new comment at the top of the reversed list. After the reversal
                // on dismiss, it ends up last.
                comments.add(0, editingComment);
            } else {
                // Clearing an existing comment's text deletes that comment instead of saving empty
                // text.
                if (TextUtils.isEmpty(text)) {
                    comments.remove(editIndex);
                    adapter.notifyItemRemoved(editIndex);
                    dataChanged = true;
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // An edit replaces the date, text, name and email on the same object held in the
                // list, so no list change is needed beyond the refresh.
                String date = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                editingComment.setDate(date);
                editingComment.setText(text);
                editingComment.setName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                String email = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "email", "");
                editingComment.setEmail(email.equals("null") ? "" : email);
            }
            adapter.notifyDataSetChanged();
            dataChanged = true;
        } else if (view.getId() == binding.containerLayout.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Resizes the panel for the new orientation or screen size.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned root view
        // itself.
        binding = CommentDialogBinding.inflate(inflater, container, false);
        binding.containerLayout.setOnClickListener(this);
        binding.editComment.setHint(R.string.tip_start_to_edit_comment);

        // An adapter created by an earlier setComments is kept with its list. Otherwise an empty
        // list is used.
        if (this.adapter == null) {
            if (null == comments) {
                comments = new ArrayList<>();
            }
            this.adapter = new CommentAdapter(comments);
        }
        binding.commentList.setAdapter(adapter);
        binding.commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.sendIcon.setOnClickListener(this);
        binding.finishText.setOnClickListener(this);

        // Cached for the layout listener, which insets windowRect by this amount.
        statusBarHeight = ScreenUtils.getStatusBarHeight(requireContext());
        // Until the first layout pass, the frame is assumed to be the full screen.
        windowRect.set(0, 0, ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));

        if (dismissListener == null) {
            // On dismiss, changed comments are reversed in place back to stored order and passed
            // to the current page's editor. Nothing is sent when no page is current. The layout
            // listener is detached in every case.
            setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (CommentDialog.this.isDataChanged()) {
                        BackgroundController page = PageManager.getCurrentPage();
                        if (page == null) return;

                        List<CommentItem> comments = CommentDialog.this.getComments();
                        Collections.reverse(comments);
                        page.getEditor().updateComments(comments);
                    }
                    CommentDialog.this.removeLayoutListener();
                }
            });
        }

        // Each layout pass re-reads the visible display frame, which also shrinks while the soft
        // keyboard is open. inset(0, statusBarHeight) trims that amount from both top and bottom
        // before the resize.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (CommentDialog.this.getDialog() == null) {
                    return;
                }
                Window window = CommentDialog.this.getDialog().getWindow();
                window.getDecorView()
                        .getWindowVisibleDisplayFrame(windowRect);
                windowRect.inset(0, statusBarHeight);

                updateLayout(getResources().getConfiguration());
            }
        };

        // layout listener
        ViewTreeObserver viewTreeObserver = binding.getRootLayout().getViewTreeObserver();
        // Registered on the root view's tree observer, so each layout pass of the dialog calls
        // updateLayout again.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);

        // Window, icon and theme are set up first. The first updateLayout uses the full-screen
        // frame from above.
        configureWindow();
        updateIconVisibility();
        applyTheme();
        updateLayout(getResources().getConfiguration());

        return binding.getRootLayout();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Needs binding to be set, since the observer is taken from the current root view.
     */
    public void removeLayoutListener() {
        if (null != layoutListener) {
            ViewTreeObserver viewTreeObserver = binding.getRootLayout().getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by the user showing.
     */
    public final void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(binding.editComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Reverses the list returned by getComments in place and builds a new adapter on it.
     * onCreateView then reuses that adapter.
     */
    public void setComments(CommentList list) {
        comments = list.getComments();
        Collections.reverse(comments);

        this.adapter = new CommentAdapter(comments);
    }

    public void setDarkMode(boolean dark) {
        darkMode = dark;
    }

    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
    }

    /**
     * Reads the same list object passed in, so the list that onClick changes is the one it
     * displays.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
        public List<CommentItem> comments;

        public CommentAdapter(List<CommentItem> comments) {
            this.comments = comments;
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CommentAdapter.CommentViewHolder holder, int position) {
            holder.nameView.setText(comments.get(position).getName());
            // The stored seconds string is parsed to a long and formatted with the localized
            // date_time_format pattern.
            long dateL = TextUtil.parseLongSafe(comments.get(position).getDate());
            String pattern = AppController.getLocalizedString(R.string.date_time_format);
            String time = TextUtil.formatDateWithPattern(dateL, pattern);
            holder.timeView.setText(time);
            holder.contentView.setText(comments.get(position).getText());
            // The last row hides its divider. Every other row shows it.
            if (position == comments.size() - 1 || comments.size() == 0) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            holder.contentView.setTextColor(
                    AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
            holder.nameView.setTextColor(Color.parseColor(ThemeColors.isDarkModeActive() ? "#B2EEF0F2" : "#000000"));
            holder.timeView.setTextColor(Color.parseColor(ThemeColors.isDarkModeActive() ? "#B2EEF0F2" : "#000000"));
            holder.dividerView.setBackgroundColor(
                    AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
            holder.editView.setBackgroundColor(
                    AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_0DFFFFFF : R.color.fill_color_f3f3f3));
            holder.editView.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_333333));

            // The edit/delete swipe menu works only when iconVisible was set before the row was
            // bound.
            holder.swipeLayout.setSwipeEnable(iconVisible);
        }

        @NonNull
        @Override
        public CommentAdapter.CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates each row with the fragment's context without attaching it, so the
            // RecyclerView can add it.
            return new CommentViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_layout_comment, parent, false));
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public TextView editView;
            public TextView deleteView;
            public SwipeMenuLayout swipeLayout;
            public View dividerView;

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);
                swipeLayout = itemView.findViewById(R.id.swipe_root);
                contentView = itemView.findViewById(R.id.tv_comment_content);
                nameView = itemView.findViewById(R.id.tv_comment_name);
                timeView = itemView.findViewById(R.id.tv_comment_time);
                dividerView = itemView.findViewById(R.id.view_comment_line);
                editView = itemView.findViewById(R.id.tv_edit);
                deleteView = itemView.findViewById(R.id.tv_delete);

                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The layout position indexes the shared list. editingComment is the
                        // object in the list, so finishing edits it in place.
                        editIndex = getLayoutPosition();
                        editingComment = comments.get(editIndex);
                        binding.sendIcon.setVisibility(View.GONE);
                        binding.finishText.setVisibility(View.VISIBLE);
                        binding.commentList.setVisibility(View.GONE);
                        binding.editComment.setVisibility(View.VISIBLE);
                        binding.editComment.setText(editingComment.getText());
                        binding.editComment.requestFocus();
                        // Selecting all the text lets typing replace the old comment at once.
                        binding.editComment.selectAll();
                        showKeyboard();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The row is removed immediately and the change is flagged. Only the
                        // removed position is notified, so the later rows keep their old binding.
                        editIndex = getLayoutPosition();
                        comments.remove(editIndex);
                        adapter.notifyItemRemoved(editIndex);
                        dataChanged = true;
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
