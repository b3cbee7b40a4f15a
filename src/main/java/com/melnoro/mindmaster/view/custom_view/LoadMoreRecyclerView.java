/*
 * A horizontal list reveals a footer at its end that the user can drag outward, and that footer
 * asks a listener for more data. setLoadMoreAdapter wraps the caller's adapter so that a footer
 * item follows the data once there are more than five items. onTouchEvent tracks the raw finger X.
 * While the last item is visible, leftward drags widen the footer's right padding through
 * pullFooter. Lifting the finger springs the footer back through the Scroller, whose positions
 * computeScroll copies into the footer. Pulling past the padding threshold or tapping the footer
 * calls onLoadMore.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * -1 means no finger position is recorded; it is reset whenever a gesture ends.
     */
    public float lastTouchX = -1;
    public Scroller scroller;
    public LoadMoreAdapter adapter;
    public LoadMoreFooter footer;
    public OnLoadMoreListener loadMoreListener;
    /**
     * A drag fires onLoadMore only while the adapter count, footer included, exceeds this value.
     */
    public int loadMoreCount = 6;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        footer = new LoadMoreFooter(context);
    }

    /**
     * Animates the footer's right padding from its current value down to 0 over 400 ms; the
     * Scroller's X axis carries the padding, not a real scroll. When no padding is left, the
     * footer collapses to width 1 instead.
     */
    public final void springBackFooter() {
        int footerPadding = footer.getFooterPadding();
        if (footerPadding > 0) {
            scroller.startScroll(footerPadding, 0, -footerPadding, 0, 400);
            invalidate();
        } else {
            footer.hideFooter();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller's current X into the footer padding and schedules another
        // frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            if (currX >= 0) {
                footer.setScrollOffset(currX);
                postInvalidate();
            }
        }
        super.computeScroll();
    }

    /**
     * Use this instead of setAdapter so the footer gets wrapped in; the returned wrapper is the
     * adapter the list actually holds.
     */
    public LoadMoreAdapter setLoadMoreAdapter(Adapter mAdapter) {
        adapter = new LoadMoreAdapter(footer, mAdapter);
        setAdapter(adapter);
        return adapter;
    }

    /**
     * Adds offsetX to the footer's right padding. Example: padding 90 plus 20 gives 110, which
     * passes the 100 px threshold, so onLoadMore runs; it runs again on every later call that
     * stays above 100.
     */
    public final void pullFooter(float offsetX) {
        int scrollOffsetX = (int) offsetX;
        int currFooterPaddingX = footer.getFooterPadding();
        int newFooterPaddingX = currFooterPaddingX + scrollOffsetX;
        footer.setScrollOffset(newFooterPaddingX);

        if (newFooterPaddingX > 100 && loadMoreListener != null && adapter.getItemCount() > loadMoreCount) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A gesture can reach here without an ACTION_DOWN first, so the position is seeded to make
        // the first move delta 0.
        if (lastTouchX == -1) {
            lastTouchX = e.getRawX();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = e.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A leftward drag gives a negative offset, which is negated and halved so the
                // footer grows half as far as the finger moves; for example, 40 px left adds 20 px
                // of padding.
                float offsetX = e.getRawX() - lastTouchX;
                lastTouchX = e.getRawX();
                if (layoutManager == null || layoutManager.findLastVisibleItemPosition() != adapter.getItemCount() - 1) {
                    break;
                }
                // Once the footer is out, rightward moves shrink it; otherwise only leftward moves
                // start it.
                if (footer.getFooterPadding() > 0 || offsetX < 0) {
                    pullFooter(-offsetX / 2);
                }
                break;
            // Up, cancel and every other action end the pull and spring the footer back if the
            // list is still at its end.
            default:
                lastTouchX = -1;
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    springBackFooter();
                }
                break;
        }
        // The event is always passed on so the list keeps scrolling normally.
        return super.onTouchEvent(e);
    }

    public void setLoadDataListener(OnLoadMoreListener loadDataListener) {
        this.loadMoreListener = loadDataListener;
    }

    public void setLoadMoreCount(int loadMoreCount) {
        this.loadMoreCount = loadMoreCount;
    }

    public class LoadMoreFooter extends LinearLayout {
        public FrameLayout frameView;

        public LoadMoreFooter(Context context) {
            super(context);
            initView(context);
        }

        /**
         * The frame's right padding is the current pull distance.
         */
        public int getFooterPadding() {
            return frameView.getPaddingRight();
        }

        /**
         * Width 1 is the collapsed marker that setScrollOffset checks before re-expanding.
         */
        public void hideFooter() {
            ViewGroup.LayoutParams params = frameView.getLayoutParams();
            params.width = 1;
            frameView.setLayoutParams(params);
        }

        public final void initView(Context context) {
            // Height is the screen width minus 3.5 × 20 dp, halved and divided by 2.8; for
            // example, 1080 px at density 3 gives (1080 − 210) × 0.5 / 2.8 ≈ 155 px.
            int with = DensityUtils.dpToPx(AppController.getApplication(), 20);
            float cardW = (ScreenUtils.getScreenWidth(AppController.getApplication()) - with * 3.5f) * 0.5f;
            int VIEW_HEIGHT = (int) (cardW / 2.8f);
            View footerView = LayoutInflater.from(context).inflate(R.layout.view_topic_footer, null);
            this.addView(footerView);
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, VIEW_HEIGHT));
            frameView = (FrameLayout) footerView.findViewById(R.id.frame_footer);
            AppCompatImageView leftImg = footerView.findViewById(R.id.iv_scroll_left);
            expandFooter();
        }

        public void setScrollOffset(int scrollOffset) {
            // Negative offsets are ignored, leaving the padding where it was.
            if (scrollOffset < 0) return;
            if (frameView.getLayoutParams().width == 1) {
                expandFooter();
            }
            // The left padding stays at 8 dp; only the right side tracks the pull.
            frameView.setPadding(DensityUtils.dpToPx(AppController.getApplication(), 8), 0, scrollOffset, 0);
        }

        public void expandFooter() {

            int with = DensityUtils.dpToPx(AppController.getApplication(), 20);
            float cardW = (ScreenUtils.getScreenWidth(AppController.getApplication()) - with * 3.5f) * 0.5f;
            int VIEW_HEIGHT = (int) (cardW / 2.8f);
            ViewGroup.LayoutParams params = frameView.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = VIEW_HEIGHT;
            frameView.setLayoutParams(params);
        }

    }

    public class LoadMoreAdapter extends Adapter<ViewHolder> {

        public final View footerView;
        public final Adapter<ViewHolder> wrappedAdapter;

        public LoadMoreAdapter(View footerView, Adapter<ViewHolder> wrapped) {
            wrappedAdapter = wrapped;
            this.footerView = footerView;
        }

        @Override
        public int getItemCount() {
            // A footer slot is appended only when the wrapped adapter has more than five items,
            // independent of loadMoreCount, and a null wrapped adapter counts as empty. Example: 6
            // items give a count of 7, with the footer at position 6.
            return wrappedAdapter != null ? wrappedAdapter.getItemCount() + (wrappedAdapter.getItemCount() > 5 ? 1 : 0) : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 marks the footer and every data item reports type 1, so the wrapped adapter
            // always receives viewType 1 in onCreateViewHolder.
            if (position == getItemCount() - 1 && wrappedAdapter.getItemCount() > 5) {
                return 2;
            }
            return 1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new FooterViewHolder(footerView);
            }
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                return;
            }
            // Skips positions beyond the wrapped data.
            if (wrappedAdapter == null || position >= wrappedAdapter.getItemCount()) {
                return;
            }
            wrappedAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads fall back to the full bind above; payload binds skip the footer and
            // any position beyond the data.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else if (!(holder instanceof FooterViewHolder)) {
                if (wrappedAdapter == null || position >= wrappedAdapter.getItemCount()) {
                    return;
                }
                wrappedAdapter.onBindViewHolder(holder, position, payloads);
            }
        }

        public class FooterViewHolder extends ViewHolder {

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
                // Tapping the footer asks for more data just as a long enough pull does, then
                // reports the click to the Sensors Data tracker.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
