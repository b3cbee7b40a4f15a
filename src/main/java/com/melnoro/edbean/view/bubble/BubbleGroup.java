/*
 * Builds a horizontally scrolling action bar of text buttons from one inflated layout and sends
 * each tap to a single BubbleClickListener. Callers choose which buttons show with
 * updateItemVisibility and the per-item setters, several of which also require
 * VipLimitChecker.hasSubscription(). After that, getBubbleWidth() measures the visible buttons,
 * sizes the scroll view and stores measuredWidth, which onMeasure reports together with
 * bubbleHeight. When the row is wider than widthLimit, a scroll arrow appears; taps on it and the
 * scroll listener reaching either end flip its direction. Call getBubbleWidth() after changing
 * visibility, because onMeasure only reads the stored width.
 */
package com.melnoro.edbean.view.bubble;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.melnoro.edbean.view.ObservableHorizontalScrollView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.member.order.VipLimitChecker;
import app.core.base.view.bubble.BubbleClickListener;
import app.core.util.AppUtils;
import com.app.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The inflated tree is kept in rootView rather than added as a child of this LinearLayout, and
 * getRootView() hands it out.
 */
public class BubbleGroup extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public ObservableHorizontalScrollView scrollView;
    public LinearLayout itemLayout;
    public TextView editView;
    public TextView copyView;
    public TextView pasteView;
    public TextView copyPasteView;
    public TextView toggleView;
    public TextView drilledView;
    public TextView attachmentView;
    public TextView hyperlinkView;
    public TextView commentView;
    public TextView noteView;
    public TextView formulaView;
    public TextView deleteView;
    public TextView deleteCurrentView;
    public TextView viewDetailView;
    public TextView downloadView;
    public TextView applyStyleView;
    public TextView todoView;
    public TextView calendarView;
    public ImageView scrollControlView;
    public TextView scaleStateView;
    /**
     * Screen width in pixels, read once at init and used only to derive the first widthLimit.
     */
    public int screenWidth;
    public float density;
    /**
     * Number of itemLayout children, read once at the end of initViews; getBubbleWidth scans only
     * this many, so children added later are never counted.
     */
    public int itemCount;
    /**
     * Pixel cap for the row; it starts at 80% of the screen width, e.g. 720 px gives 576.0.
     */
    public double widthLimit;
    public List<View> visibleViews;
    public BubbleClickListener listener;
    /**
     * true means the next arrow tap scrolls to the far end; it starts true because the row opens
     * at scroll offset 0.
     */
    public boolean arrowPointsRight = true;
    /**
     * Both values are in dp and become pixels by multiplying by density, e.g. at density 3, 40 dp
     * is 120 px and 30 dp is 90 px.
     */
    public int baseHeightDp = 40;
    public int scrollMarginDp = 30;
    public int bubbleHeight;
    /**
     * Width chosen by the last getBubbleWidth call and reported by onMeasure; it is 0 until that
     * method has run.
     */
    public int measuredWidth;
    public boolean todoChecked;

    public BubbleGroup(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every view is found before any listener is attached, and itemCount is read last, after
     * inflation has filled itemLayout.
     */
    public final void initViews(){
        rootView = View.inflate(getContext(), R.layout.bubble_group,null);
        LinearLayout layout = rootView.findViewById(R.id.ll_bubble_rootview);
        scrollView = rootView.findViewById(R.id.bubble_scrollview);
        itemLayout = rootView.findViewById(R.id.ll_bubble_scrollview_item);
        editView = rootView.findViewById(R.id.bubble_edit);
        toggleView = rootView.findViewById(R.id.bubble_toggle);
        drilledView = rootView.findViewById(R.id.bubble_drilled);
        attachmentView = rootView.findViewById(R.id.bubble_attachment);
        hyperlinkView = rootView.findViewById(R.id.bubble_hyperlink);
        commentView = rootView.findViewById(R.id.bubble_comment);
        noteView = rootView.findViewById(R.id.bubble_note);
        formulaView = rootView.findViewById(R.id.bubble_formula);
        deleteView = rootView.findViewById(R.id.bubble_delete);
        deleteCurrentView = rootView.findViewById(R.id.bubble_delete_current);
        copyView = rootView.findViewById(R.id.bubble_copy);
        pasteView = rootView.findViewById(R.id.bubble_paste);
        copyPasteView = rootView.findViewById(R.id.bubble_copy_paste);
        viewDetailView = rootView.findViewById(R.id.bubble_view_detail);
        downloadView = rootView.findViewById(R.id.bubble_download);
        applyStyleView = rootView.findViewById(R.id.bubble_apply_style);
        todoView = rootView.findViewById(R.id.bubble_apply_todo);
        calendarView = rootView.findViewById(R.id.bubble_apply_calendar);
        scaleStateView = rootView.findViewById(R.id.bubble_set_scale_state);
        screenWidth = AppUtils.getScreenWidth(getContext());
        density = DisplayUtils.getDensity(getContext());
        widthLimit =  screenWidth * 0.8;
        visibleViews = new ArrayList<>();
        // For example, 40 dp at density 2.75 gives 110 px; the cast drops any fraction.
        bubbleHeight = (int)(baseHeightDp * density);
        scrollControlView = rootView.findViewById(R.id.bubble_scorll_control);

        // UNSPECIFIED specs let each child measure its natural width, which getBubbleWidth later
        // sums.
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        editView.setOnClickListener(this);
        toggleView.setOnClickListener(this);
        drilledView.setOnClickListener(this);
        attachmentView.setOnClickListener(this);
        hyperlinkView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        noteView.setOnClickListener(this);
        formulaView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteCurrentView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        pasteView.setOnClickListener(this);
        copyPasteView.setOnClickListener(this);
        viewDetailView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        scrollControlView.setOnClickListener(this);
        applyStyleView.setOnClickListener(this);
        todoView.setOnClickListener(this);
        calendarView.setOnClickListener(this);
        scaleStateView.setOnClickListener(this);
        scrollView.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // At the left edge the arrow points right, toward content still to scroll to.
                if(scrollView.getScrollX() == 0){
                    setArrowDirection(true);
                }
                // The right edge is reached when the scroll offset plus the viewport (width minus
                // horizontal padding) equals the content width, e.g. 380 + 500 - 20 = 860 for an
                // 860-px row; only exact equality flips the arrow.
                if(( scrollView.getScrollX() + scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight()) == scrollView.getChildAt(0).getWidth()){
                    setArrowDirection(false);
                }
            }
        });
        itemCount = itemLayout.getChildCount();
    }

    public void setTodoState(boolean applyVisible, boolean calendarVisible, boolean checked) {
        todoChecked = checked;
        todoView.setVisibility(applyVisible ? VISIBLE : GONE);
        calendarView.setVisibility(calendarVisible ? VISIBLE : GONE);
        todoView.setText(getContext().getString(checked ? R.string.bubble_apply_todo_cancel : R.string.bubble_apply_todo));
    }

    public void toggleTodoText() {
        todoChecked = !todoChecked;
        todoView.setText(getContext().getString(todoChecked ? R.string.bubble_apply_todo_cancel : R.string.bubble_apply_todo));
    }

    /**
     * Takes a pixel value as is, replacing the 80% default; a later getBubbleWidth call uses the
     * new limit.
     */
    public void setWidthLimit(int screenWidth){
        widthLimit = screenWidth;
    }

    public double getWidthLimit(){
        return widthLimit;
    }

    public void updateItemVisibility(boolean edit, boolean toggle, boolean drilled, boolean attachment, boolean hyperlink,
                                     boolean comment, boolean note, boolean delete, boolean copy, boolean paste, boolean copyPaste) {
        boolean isVip = VipLimitChecker.hasSubscription();
        editView.setVisibility(edit && isVip ? VISIBLE : GONE);
        toggleView.setVisibility(toggle ? VISIBLE : GONE);
        drilledView.setVisibility(drilled ? VISIBLE : GONE);
        attachmentView.setVisibility(attachment ? VISIBLE : GONE);
        hyperlinkView.setVisibility(hyperlink ? VISIBLE : GONE);
        commentView.setVisibility(comment ? VISIBLE : GONE);
        noteView.setVisibility(note ? VISIBLE : GONE);
        deleteView.setVisibility(delete && isVip ? VISIBLE : GONE);
        copyView.setVisibility(copy && isVip ? VISIBLE : GONE);
        pasteView.setVisibility(paste && isVip ? VISIBLE : GONE);
        copyPasteView.setVisibility(copyPaste && isVip ? VISIBLE : GONE);
        viewDetailView.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        scaleStateView.setVisibility(GONE);
        formulaView.setVisibility(GONE);
        deleteCurrentView.setVisibility(GONE);
    }

    /**
     * Also forces the item visible, overriding the flag passed to updateItemVisibility.
     */
    public void setToggleText(String text){
        toggleView.setVisibility(VISIBLE);
        toggleView.setText(text);
    }

    public void setDrilledText(String text){
        drilledView.setVisibility(VISIBLE);
        drilledView.setText(text);
    }

    public void setAttachmentVisible(boolean visible){
        attachmentView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHyperlinkVisible(boolean visible){
        hyperlinkView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCommentVisible(boolean visible){
        commentView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNoteVisible(boolean visible){
        noteView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFormulaVisible(boolean visible){
        formulaView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Scale state, apply-style and delete-current need an active subscription as well as the flag;
     * the other single-item setters do not.
     */
    public void setScaleStateVisible(boolean visible){
        scaleStateView.setVisibility(visible && VipLimitChecker.hasSubscription() ? VISIBLE : GONE);
    }

    public void setApplyStyle(boolean applyStyle){
        applyStyleView.setVisibility(applyStyle && VipLimitChecker.hasSubscription() ? VISIBLE : GONE);
    }

    public void setTodo(boolean isTodo){
        todoView.setVisibility(isTodo ? VISIBLE : GONE);
    }

    public void setDeleteCurrent(boolean show){
        deleteCurrentView.setVisibility(show && VipLimitChecker.hasSubscription() ? VISIBLE : GONE);
    }

    public void setViewImg(boolean show){
        viewDetailView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDownloadImage(boolean show){
        downloadView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Rebuilds visibleViews from the visible items among the first itemCount children and sums
     * their natural widths. It then either fits the scroll view to the content or caps it and
     * shows the arrow. It returns the measuredWidth field, which is the old value when rootView is
     * null.
     */
    public int getBubbleWidth(){
        int exceedX = 0;
        if(visibleViews == null){
            visibleViews = new ArrayList<>();
        }else{
            visibleViews.clear();
        }
        if(rootView != null){
            // Re-measures so that visibility changes made since init are reflected in each child's
            // measured width.
            rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            boolean isScrollable = false;
            int visibleWidth = 0;
            int visibleCounts = 0;
            View child;
            for(int i = 0;i < itemCount;i++){
                child = itemLayout.getChildAt(i);
                if(child.getVisibility() == View.VISIBLE){
                    visibleViews.add(child);
                    visibleWidth+= child.getMeasuredWidth();
                    // This running check counts item widths only, without the scroll view padding
                    // that is added later.
                    if(visibleWidth > widthLimit){
                        if(!isScrollable){
                            // Stays 0 when the first visible item alone is over the limit, or when
                            // only the padding pushes the total past it. The layout params below
                            // are still capped in that case.
                            exceedX = visibleCounts;  //position, among the visible views, where the width first exceeds the limit
                        }
                        isScrollable = true;
                    }
                    visibleCounts++;
                }
            }
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            // Example: items of 300 + 300 and paddings of 10 + 10 give 600 + 20 =
            // 620. That fits under 864.
            int measuredWidth = visibleWidth + scrollView.getPaddingStart() + scrollView.getPaddingEnd();
            // Fits: the arrow is hidden and the scroll view is sized to the content plus padding
            // at the fixed bubble height.
            if(measuredWidth <= widthLimit){
                scrollControlView.setVisibility(View.GONE);
                this.measuredWidth = measuredWidth;
                params.width = measuredWidth;
                params.height = bubbleHeight;
                scrollView.setLayoutParams(params);
            }else{
                //too wide: show the scroll arrow and cap the width at the limit
                scrollControlView.setVisibility(View.VISIBLE);
                if(exceedX >= 0){
                    // The scroll view is made 30 dp narrower than the limit to leave room for the
                    // arrow, e.g. 864 - 90 = 774 px at density 3, while the group itself reports
                    // the full 864 below.
                    params.width = Double.valueOf(widthLimit - (Float.valueOf(scrollMarginDp * density).intValue())).intValue();
                    params.height = bubbleHeight;
                    scrollView.setLayoutParams(params);
                }
                this.measuredWidth = Double.valueOf(widthLimit).intValue();
            }
        }
        return measuredWidth;
    }

    public int getVisibleCount(){
        // Counts the items collected by the last getBubbleWidth call, not the current visibility.
        return visibleViews == null ? 0 : visibleViews.size();
    }

    public int getBubbleHeight(){
        return bubbleHeight;
    }

    public void setListener(BubbleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //size comes from getBubbleWidth() and the bubble height
        setMeasuredDimension(measuredWidth,bubbleHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Returns the inflated tree instead of walking up to the window root as View.getRootView
     * normally does.
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Dispatches by view id. Every branch except the arrow calls listener, so setListener must be
     * called before any tap, and the click is tracked for analytics after every branch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == editView.getId()){
            listener.onEditClick();
        }else if(v.getId() == toggleView.getId()){
            listener.onToggleClick();
        }else if(v.getId() == drilledView.getId()){
            listener.onDrilledClick();
        }else if(v.getId() == attachmentView.getId()){
            listener.onAttachmentClick();
        }else if(v.getId() == hyperlinkView.getId()){
            listener.onHyperlinkClick();
        }else if(v.getId() == commentView.getId()){
            listener.onCommentClick();
        }else if(v.getId() == noteView.getId()){
            listener.onNoteClick();
        }else if(v.getId() == formulaView.getId()){
            listener.onFormulaClick();
        }else if(v.getId() == deleteView.getId()){
            listener.onDeleteClick();
        }else if(v.getId() == deleteCurrentView.getId()){
            listener.onDeleteCurrentClick();
        }else if(v.getId() == copyView.getId()){
            listener.onCopyClick();
        }else if(v.getId() == pasteView.getId()){
            listener.onPasteClick();
        }else if(v.getId() == copyPasteView.getId()){
            listener.onCopyPasteClick();
        }else if(v.getId() == viewDetailView.getId()){
            listener.onViewDetailClick();
        }else if(v.getId() == downloadView.getId()){
            listener.onDownloadClick();
        }else if(v.getId() == scrollControlView.getId()){
            if(scrollView != null){
                // When pointing right it scrolls to measuredWidth, which smoothScrollTo clamps to
                // the furthest offset, so it lands at the end; otherwise it returns to 0.
                scrollView.smoothScrollTo(arrowPointsRight ? measuredWidth : 0,0);
                setArrowDirection( !arrowPointsRight);
            }
        }else if(v.getId() == applyStyleView.getId()){
            listener.onApplyStyleClick();
        }else if(v.getId() == todoView.getId()){
            listener.onApplyTodoClick();
        }else if(v.getId() == calendarView.getId()){
            listener.onApplyCalendarClick();
        }else if(v.getId() == scaleStateView.getId()){
            listener.onScaleStateClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Keeps the flag and the arrow icon in step; both the arrow tap and the scroll listener go
     * through here.
     */
    private void setArrowDirection(boolean isRight){
        arrowPointsRight = isRight;
        scrollControlView.setImageResource(isRight ? R.drawable.icon_arrow_pop_right : R.drawable.icon_arrow_left);
    }
}
