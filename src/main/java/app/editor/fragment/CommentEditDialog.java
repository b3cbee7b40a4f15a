/*
 * Bottom-sheet dialog that lists comments in a RecyclerView and lets the user add, edit and delete
 * them. A host fills it with loadComments, which reverses the list in place and builds the adapter
 * that onViewCreated then attaches, and reads the result back through getComments and
 * isDataChanged. Each row's menu button stores its position in selectedIndex and opens one shared
 * popup. The popup's delete entry removes that row at once, while its edit entry and the new
 * button swap the list for the text field until the finish view commits the text. A selectedIndex
 * of -1 marks a new comment, and any other value marks the row being edited.
 */
package app.editor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import app.hyperlink.CommentItem;
import app.hyperlink.CommentList;
import app.analytics3.AppController;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentEditDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    private ConstraintLayout commentContainer;
    private AppCompatImageView newButton;
    private TextView finishView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private EditText editText;
    private PopupWindow popupMenu;
    private CardView menuCard;
    private TextView deleteView;
    private TextView viewView;
    private TextView editView;
    /**
     * Row that the popup menu and the finish view act on. A value of -1 makes the finish view
     * create a new comment instead of editing one. It is set from the tapped row's layout position
     * and reset only by the new button.
     */
    private int selectedIndex = -1;
    private View divider;
    /**
     * Shared by reference with the adapter, so every insertion or removal here is what the
     * RecyclerView shows once a notify call is made.
     */
    private List<CommentItem> comments;
    /**
     * Set after any add, edit or delete and never cleared in this class, so once anything has
     * changed it stays true.
     */
    private boolean dataChanged;
    /**
     * Comment being edited; an edit changes this object inside the list rather than replacing the
     * entry.
     */
    private CommentItem currentComment;

    /**
     * Both values are read in onAttach and used to size and place the popup menu and to scale row
     * paddings.
     */
    private int statusBarHeight;
    private float density;

    private CommentAdapter adapter;

    /**
     * 初始化菜单布局
     *
     * @param inflater  布局装载器
     * @param container 父容器布局
     */
    @Override
    public void initMenu(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.popup_shape_menu, container, false);
        deleteView = contentView.findViewById(R.id.tv_shape_delete);
        viewView = contentView.findViewById(R.id.tv_shape_view);
        viewView.setVisibility(View.GONE);
        editView = contentView.findViewById(R.id.tv_shape_edit);
        menuCard = contentView.findViewById(R.id.card_shape_menu);
        // Removes the row at once, with no confirmation. If the removed row was the last one and a
        // row remains before it, that row is rebound so onBindViewHolder hides its divider. For
        // example, with 3 rows, deleting index 2 leaves size 2, so row 1 is refreshed.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comments.remove(selectedIndex);
                adapter.notifyItemRemoved(selectedIndex);
                if (selectedIndex == comments.size() && selectedIndex > 0) {
                    adapter.notifyItemChanged(selectedIndex - 1);
                }
                popupMenu.dismiss();
                dataChanged = true;
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the list entry itself so the finish view can change it in place.
                // selectedIndex stays set, so the finish branch treats this as an edit.
                currentComment = comments.get(selectedIndex);
                newButton.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.setText(currentComment.getText());
                editText.requestFocus();
                // Selecting the existing text lets the first keystroke replace it.
                editText.selectAll();
                showKeyboard();
                popupMenu.dismiss();
            }
        });
        // The popup is built once and reused, but its content view, listeners and size are set
        // again on every call.
        if (popupMenu == null) {
            popupMenu = new PopupWindow();
            popupMenu.setTouchable(true);
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            Drawable whiteBackground = ContextCompat.getDrawable(getContext(), R.drawable.alpha_none);
            popupMenu.setBackgroundDrawable(whiteBackground);
            // Returning false leaves every touch to the popup's normal handling. With focusable
            // and outside-touchable set, a tap outside the popup dismisses it.
            popupMenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        popupMenu.setContentView(contentView);
        // The popup is 90 by 100 density-independent pixels, scaled by the density from onAttach.
        // The 100 height is also used by the row menu handler to decide whether to open the popup
        // upward.
        popupMenu.setWidth((int)(90 * density));
        popupMenu.setHeight((int)(100 * density));
    }

    /**
     * 是否使用黑暗模式
     *
     * @param enableDark 是否为黑暗模式
     */
    @Override
    public void applyTheme(boolean enableDark) {
        // Each widget takes a dark or light color. This relies on initMenu and onViewCreated
        // having already assigned these views.
        deleteView.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        editView.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        viewView.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        menuCard.setCardBackgroundColor(enableDark ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
        commentContainer.setBackgroundColor(enableDark ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        divider.setBackgroundColor(enableDark ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);

        titleView.setBackgroundColor(enableDark ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        titleView.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        finishView.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        newButton.setColorFilter(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        editText.setTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        editText.setHintTextColor(enableDark ? ThemeColors.colorSurfaceWhite : ThemeColors.colorSilver);
    }

    /**
     * 更新按钮可见性
     *
     * @param show 是否显示按钮
     */
    @Override
    public void updateVisibility(boolean show) {
        newButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static CommentEditDialog newInstance() {

        Bundle args = new Bundle();

        CommentEditDialog fragment = new CommentEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.dialog_comment_edit;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        density = DensityUtils.getDensity(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentContainer = view.findViewById(R.id.constraint_comment);
        divider = view.findViewById(R.id.view_line_comment);
        newButton = view.findViewById(R.id.iv_comment_new);
        titleView = view.findViewById(R.id.tv_comment_title);
        finishView = view.findViewById(R.id.tv_comment_finish);
        recyclerView = view.findViewById(R.id.recycleview_comment_edit);
        editText = view.findViewById(R.id.et_comment_edit);
        editText.setHint(R.string.tip_start_to_edit_comment);

        // An adapter already built by loadComments is kept. Otherwise an empty list is created so
        // the new button still has somewhere to add. The adapter is attached again each time the
        // view is recreated.
        if (adapter == null) {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            adapter = new CommentAdapter(comments);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        newButton.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        // Switches to text entry for a brand-new comment. Clearing selectedIndex makes the finish
        // branch insert rather than edit.
        if (v.getId() == newButton.getId()) {
            selectedIndex = -1;
            newButton.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.setText("");
            editText.requestFocus();
            showKeyboard();
            popupMenu.dismiss();
        } else if (v.getId() == finishView.getId()) {
            // The list view is restored before the text is checked, so leaving with empty text
            // simply closes the editor.
            hideKeyboard();
            newButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            finishView.setVisibility(View.INVISIBLE);
            String text = editText.getText().toString();
            // For a new comment, empty text is dropped without marking a change. Otherwise the
            // comment is stamped with the stored nick name and email and inserted at index 0, the
            // top of the list.
            if (selectedIndex < 0) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                currentComment = new CommentItem();
                currentComment.setText(text);
                // 秒级时间戳
                String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                currentComment.setDate(time);
                currentComment.setName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                String mail = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "email", "");
                // A stored literal string "null" is treated as no email.
                if (mail.equals("null")) mail= "";
                currentComment.setEmail(mail);
                comments.add(0, currentComment);
            } else {
                // Editing a comment down to empty text deletes it, with the same last-row divider
                // refresh as the popup's delete entry.
                if (TextUtils.isEmpty(text)) {
                    comments.remove(selectedIndex);
                    adapter.notifyItemRemoved(selectedIndex);
                    if (selectedIndex == comments.size() && selectedIndex > 0) {
                        adapter.notifyItemChanged(selectedIndex - 1);
                    }
                    dataChanged = true;
                    return;
                }
                // An edit restamps the time, name and email with the current user's values,
                // overwriting the old ones.
                String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                currentComment.setDate(time);
                currentComment.setText(text);
                currentComment.setName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                String mail = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "email", "");
                if (mail.equals("null")) mail = "";
                currentComment.setEmail(mail);
            }
            // A full refresh covers both the insert at the top and the in-place edit, and
            // recomputes every row's divider.
            adapter.notifyDataSetChanged();
            dataChanged = true;
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Reverses the list returned by getComments in place and keeps that same list. This must run
     * before the view is created to show on screen, because onViewCreated only attaches the
     * current adapter; a later call leaves the RecyclerView on the old one.
     */
    public void loadComments(CommentList commentList) {
        comments = commentList.getComments();
        Collections.reverse(comments);
        adapter = new CommentAdapter(comments);
    }

    /**
     * Returns the working list itself, in the order the dialog displays.
     */
    public List<CommentItem> getComments() {
        return comments;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the row menu as well, so it does not stay on screen after the sheet is gone.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Binds each comment to a row. It only reads the list it was given, so the dialog must call a
     * notify method after each change.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

        private List<CommentItem> comments;

        public CommentAdapter(List<CommentItem> comments) {
            this.comments = comments;
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_dialog, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            holder.nameView.setText(comments.get(position).getName());
            // The stored date string is parsed with parseLongSafe and formatted with the
            // date_time_format string resource.
            String time = TextUtil.formatDateWithPattern(TextUtil.parseLongSafe(comments.get(position).getDate()), getContext().getString(R.string.date_time_format));
            holder.timeView.setText(time);
            holder.contentView.setText(comments.get(position).getText());
            // Only the last row hides its divider, which is why deleting the last row rebinds the
            // row above it.
            int idx = comments.size() - 1;
            if (position == idx || comments.size() == 0) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
           holder.menuButton.setPadding((int)(17 * density), (int)(17 * density), (int)(17 * density), (int)(17 * density));
            // Row colors are set only when the dark-mode flag is enabled; nightMode then picks
            // between the dark and light palette.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.contentView.setBackgroundColor(nightMode ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
               holder.contentView.setTextColor(nightMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
               holder.nameView.setTextColor(nightMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
               holder.timeView.setTextColor(nightMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
               holder.menuButton.setColorFilter(nightMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
               holder.dividerView.setBackgroundColor(nightMode ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);
            }
            // When expanded is false the menu button is hidden, and the time and content paddings
            // are set to 16 dp at the sides, with 8 dp under the time and no top padding on the
            // content.
            holder.menuButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (!expanded) {
               holder.timeView.setPadding((int)(16 * density), (int)(16 * density), (int)(16 * density), (int)(8 * density));
               holder.contentView.setPadding((int)(16 * density), 0, (int)(16 * density), (int)(16 * density));
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public AppCompatImageView menuButton;
            public View dividerView;

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_comment_name);
                timeView = itemView.findViewById(R.id.tv_comment_time);
                contentView = itemView.findViewById(R.id.tv_comment_content);
                menuButton = itemView.findViewById(R.id.iv_comment_menu);
                dividerView = itemView.findViewById(R.id.view_comment_line);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which row the popup's delete and edit entries act on.
                        selectedIndex = getLayoutPosition();
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        // 下方空间不足时向上弹出菜单
                        if (screenHeight - statusBarHeight - location[1] < 100 * density) {
                            popupMenu.showAsDropDown(v, (int)(-80 * density), (int)(-v.getHeight() - 100 * density));
                        } else {
                            // Otherwise the popup is raised by the button height so it starts
                            // level with the button's top edge. In both cases the -80 dp x offset
                            // shifts it to the left of the button.
                            popupMenu.showAsDropDown(v, (int)(-80 * density), -menuButton.getHeight());
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the input method service or the edit text is missing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * SHOW_IMPLICIT is a request the system may decline. Callers request focus on editText before
     * calling this.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
