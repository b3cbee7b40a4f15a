/*
 * Shows a custom snackbar inside an existing view hierarchy. make() walks up from a view to pick a
 * host ViewGroup and inflates a SnackbarLayout; show() hands managerCallback to the shared
 * SnackbarManager, and the manager's show and dismiss calls come back as messages on a main-looper
 * Handler. Message 0 adds the view, attaches a swipe behavior when the host is a
 * CoordinatorLayout, and slides it in. Message 1 slides it out or removes it at once. removeView
 * notifies the manager, then the optional Callback, then detaches the view. Touches and swipes
 * pause the manager's timeout and restore it afterwards, and a static timestamp throttles show()
 * across all instances.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.melnoro.mindmasterg.R;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import core.common.ui.widget.snackbar.SnackbarManager;
import core.common.util.Interpolators;

public final class TaskSnackbar {
    /**
     * Shared by every instance and bound to the main looper, so manager callbacks always end up
     * touching views on the UI thread.
     */
    public static final Handler handler;

    static {
        // what == 0 shows the view, what == 1 dismisses it with arg1 as the event
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what != 0) {
                    if (what != 1) {
                        // Unknown message codes are left unconsumed so other handling can still
                        // see them.
                        return false;
                    }
                    ((TaskSnackbar) message.obj).dismissOrAnimate(message.arg1);
                    return true;
                }
                ((TaskSnackbar) message.obj).showView();
                return true;
            }
        });
    }

    public final ViewGroup parent;

    /**
     * Optional listener that may stay null. It gets onShown after the slide-in finishes and
     * onDismissed when the view is removed.
     */
    public Callback callback;

    /**
     * Identifies this snackbar inside SnackbarManager. The manager's show and dismiss requests are
     * not acted on directly; each is posted to the handler with this instance as obj.
     */
    public final SnackbarManager.SnackbarManagerCallback managerCallback = new SnackbarManager.SnackbarManagerCallback() {
        @Override
        public void show() {
            TaskSnackbar.getHandler().sendMessage(TaskSnackbar.getHandler().obtainMessage(0, TaskSnackbar.this));
        }

        @Override
        public void dismiss(int event) {
            TaskSnackbar.getHandler().sendMessage(TaskSnackbar.getHandler().obtainMessage(1, event, 0, TaskSnackbar.this));
        }
    };

    /**
     * Inflated with attachToRoot false, so it stays out of the hierarchy until showView adds it.
     * The layout's root must be a SnackbarLayout or the cast fails.
     */
    public final SnackbarLayout view;

    public final Context context;
    /**
     * Passed unchanged to SnackbarManager.show; its meaning is defined there.
     */
    public int duration;

    public TaskSnackbar(final ViewGroup parent) {
        this.parent = parent;
        this.context = parent.getContext();
        // Inflating against the parent gives the view layout params of the parent's type, which
        // showView checks to decide whether to attach the swipe behavior.
        this.view = (SnackbarLayout) LayoutInflater.from(this.context).inflate(R.layout.tasksnackbar_layout, parent, false);
    }

    /**
     * Animates translationY from the current offset plus one view height down to the current
     * offset plus bottomMargin over 250 ms. For example, with offset 0, height 120 and
     * bottomMargin 40 it runs from 120 to 40. It needs a real height, which is why showView waits
     * for layout.
     */
    public final void animateIn() {
        final float startY = this.view.getTranslationY() + this.view.getHeight();
        final float distance = -this.view.getHeight() + this.bottomMargin;
        final ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(250L);
        ofFloat.setInterpolator(Interpolators.STANDARD);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                TaskSnackbar.this.view.setTranslationY(startY + distance * floatValue);
                // Holds only while the fraction is still effectively 0, normally the first frame,
                // so the text fade starts once: a 70 ms delay, then 180 ms.
                if (floatValue - 1.0E-6f < 0.0f) {
                    TaskSnackbar.this.view.animateIn(70, 180);
                }
                // On the final frame the user callback is told first and the manager second.
                if (1.0f - floatValue < 1.0E-6f) {
                    if (TaskSnackbar.this.callback != null) {
                        TaskSnackbar.this.callback.onShown(TaskSnackbar.this);
                    }
                    SnackbarManager.getInstance().onShown(TaskSnackbar.this.managerCallback);
                }
            }
        });
        ofFloat.start();
    }

    /**
     * Moves the view down by its height minus bottomMargin from wherever it is. Continuing the
     * example above, it goes from 40 to 120, which is back where animateIn started. The text fades
     * out over 180 ms with no delay, and removeView runs on the last frame.
     */
    public final void animateOut(final int event) {
        final float startY = this.view.getTranslationY();
        final float distance = this.view.getHeight() - this.bottomMargin;
        final ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(250L);
        ofFloat.setInterpolator(Interpolators.STANDARD);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                TaskSnackbar.this.view.setTranslationY(startY + distance * floatValue);
                if (floatValue - 1.0E-6f < 0.0f) {
                    TaskSnackbar.this.view.animateOut(0, 180);
                }
                if (1.0f - floatValue < 1.0E-6f) {
                    TaskSnackbar.this.removeView(event);
                }
            }
        });
        ofFloat.start();
    }

    /**
     * Dismissal goes through the manager so it can update its state and call
     * managerCallback.dismiss, which posts message 1. The event codes used in this class are 0 for
     * a swipe and 1 for an action click; removeView is also called with 3 after a detach.
     */
    public final void dismissViaManager(final int event) {
        SnackbarManager.getInstance().dismiss(this.managerCallback, event);
    }

    /**
     * Only a visible view that is not being dragged gets the slide-out. A hidden view, or one
     * under the swipe behavior's control, is removed immediately.
     */
    public final void dismissOrAnimate(final int event) {
        if (this.view.getVisibility() == View.VISIBLE && !this.isBeingSwiped()) {
            this.animateOut(event);
            return;
        }
        this.removeView(event);
    }

    public static Handler getHandler() {
        return TaskSnackbar.handler;
    }

    /**
     * Returns true only when the view sits in a CoordinatorLayout with a SwipeDismissBehavior
     * whose drag state is not idle. Any other parent always gives false.
     */
    public final boolean isBeingSwiped() {
        final ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        boolean swiping = false;
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)layoutParams).getBehavior();
            if (behavior instanceof SwipeDismissBehavior && ((SwipeDismissBehavior)behavior).getDragState() != 0) {
                swiping = true;
            }
        }
        return swiping;
    }

    /**
     * The manager is notified first, then the callback, then the view is detached. If the view has
     * no parent, both notifications still happen and only the detach is skipped.
     */
    public final void removeView(final int event) {
        SnackbarManager.getInstance().onDismissed(this.managerCallback);
        if (this.callback != null) {
            this.callback.onDismissed(this, event);
        }
        final ViewParent parent = this.view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(this.view);
        }
    }

    /**
     * The swipe behavior is created only when the view has no parent yet; a view that is still
     * attached keeps its old behavior. The attach listener is set on every call and replaces any
     * earlier one.
     */
    public final void showView() {
        if (this.view.getParent() == null) {
            final ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                final SnackbarSwipeBehavior behavior = new SnackbarSwipeBehavior();
                // The alpha fade begins at 0.1 and finishes at 0.6 of the swipe distance.
                behavior.setStartAlphaSwipeDistance(0.1f);
                behavior.setEndAlphaSwipeDistance(0.6f);
                behavior.setSwipeDirection(0);
                behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                    @Override
                    public void onDismiss(final View view) {
                        TaskSnackbar.this.dismissViaManager(0);
                    }

                    @Override
                    public void onDragStateChanged(final int state) {
                        // Dragging (1) and settling (2) pause the manager's timeout so the
                        // snackbar cannot time out mid-swipe. Idle (0) restores it, and any other
                        // state is ignored.
                        if (state != 0) {
                            if (state != 1 && state != 2) {
                                return;
                            }
                            SnackbarManager.getInstance().pauseTimeout(TaskSnackbar.this.managerCallback);
                            return;
                        }
                        SnackbarManager.getInstance().restoreTimeoutIfPaused(TaskSnackbar.this.managerCallback);
                    }
                });
                ((CoordinatorLayout.LayoutParams)layoutParams).setBehavior(behavior);
            }
            this.parent.addView(this.view);
        }
        this.view.setOnAttachStateChangeListener(new SnackbarLayout.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View view) {
            }

            @Override
            public void onViewDetachedFromWindow(final View view) {
                // A detach while the manager still treats this snackbar as current, such as when
                // its host is torn down, is cleaned up with event 3. Posting runs the removal
                // after the detach callback has returned.
                if (TaskSnackbar.this.isCurrent()) {
                    TaskSnackbar.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TaskSnackbar.this.removeView(3);
                        }
                    });
                }
            }
        });
        // A view that is already laid out has a usable height, so it can slide in at once.
        // Otherwise the slide waits for the first layout that changes its bounds.
        if (ViewCompat.isLaidOut(this.view)) {
            this.animateIn();
            return;
        }
        this.view.setOnLayoutChangeListener(new SnackbarLayout.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom) {
                TaskSnackbar.this.animateIn();
                // The listener removes itself so later relayouts do not replay the slide-in.
                TaskSnackbar.this.view.setOnLayoutChangeListener(null);
            }
        });
    }

    /**
     * Walks up from the given view and returns the first CoordinatorLayout or FrameLayout it
     * meets, whatever its id. At a Toolbar with siblings, it returns the first ViewGroup sibling
     * that follows the toolbar. It returns null when the top is reached without a match.
     */
    public static ViewGroup findSuitableParent(View view) {
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup)view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == 16908290) {
                    return (ViewGroup)view;
                }
                return (ViewGroup)view;
            }
            else if (view instanceof Toolbar && view.getParent() instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)view.getParent();
                if (viewGroup.getChildCount() > 1) {
                    final int childCount = viewGroup.getChildCount();
                    // Example: for parent children [Toolbar, TextView, FrameLayout], the Toolbar
                    // is found at index 0 and the scan returns the FrameLayout at index 2. If no
                    // later ViewGroup exists, the walk carries on upward from the Toolbar.
                    for (int i = 0; i < childCount; ++i) {
                        if (viewGroup.getChildAt(i) == view) {
                            if (i < childCount - 1) {
                                while (i < childCount) {
                                    final View child = viewGroup.getChildAt(++i);
                                    if (child instanceof ViewGroup) {
                                        return (ViewGroup)child;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            // A parent that is not a View, as at the window root, sets view to null and ends the
            // loop.
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View)parent : null;
            }
        } while (view != null);
        return null;
    }

    /**
     * Only builds and configures the snackbar; nothing appears until show() is called.
     * bottomMargin stays 0 unless it is set.
     */
    public static TaskSnackbar make(final View view, final CharSequence text, final int duration) {
        final TaskSnackbar taskSnackbar = new TaskSnackbar(findSuitableParent(view));
        taskSnackbar.setText(text);
        taskSnackbar.setDuration(duration);
        return taskSnackbar;
    }

    /**
     * The click listener goes on the whole snackbar view. The caller's listener runs first, then
     * dismissal with event 1 when dismiss is true, then the click is reported to the analytics
     * helper.
     */
    public TaskSnackbar setAction(final CharSequence text, final boolean dismiss, final View.OnClickListener onClickListener) {
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                onClickListener.onClick(view);
                if (dismiss) {
                    TaskSnackbar.this.dismissViaManager(1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return this;
    }

    public TaskSnackbar setDuration(final int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Takes effect on the next measure pass. A value of 0 or less disables the cap.
     */
    public TaskSnackbar setMaxWidth(final int maxWidth) {
        SnackbarLayout.setLayoutMaxWidth(this.view, maxWidth);
        return this;
    }

    public TaskSnackbar setBackgroundColor(final int color) {
        this.view.setBackgroundColor(color);
        return this;
    }

    /**
     * Used by both slides: animateIn stops bottomMargin below the starting offset, and animateOut
     * travels height minus bottomMargin. It should be set before show().
     */
    public int bottomMargin;

    public TaskSnackbar setBottomMargin(final int bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    public TaskSnackbar setText(final CharSequence text) {
        this.view.getMessageView().setText(text);
        return this;
    }

    /**
     * Static, so one throttle covers every TaskSnackbar in the process.
     */
    public static long nextShowTime;

    /**
     * 避免快速点击连续显示提示框
     */
    public void show() {
        // A call made before nextShowTime is dropped without notifying anyone. For example, after
        // an accepted call at t=1000 with an interval of 500, a call at 1400 is ignored and one at
        // 1500 goes through.
        if (System.currentTimeMillis() < nextShowTime) {
            return;
        }
        nextShowTime = System.currentTimeMillis() + SnackbarManager.SHOW_INTERVAL;
        SnackbarManager.getInstance().show(this.duration, this.managerCallback);
    }

    public boolean isCurrent() {
        return SnackbarManager.getInstance().isCurrent(this.managerCallback);
    }

    /**
     * An inner class, so it can reach the outer managerCallback. It makes only SnackbarLayout
     * views swipeable, and it pauses or restores the timeout on touches before handing dragging to
     * SwipeDismissBehavior.
     */
    public final class SnackbarSwipeBehavior extends SwipeDismissBehavior<TaskSnackbar.SnackbarLayout> {
        @Override
        public boolean canSwipeDismissView(final View view) {
            return view instanceof SnackbarLayout;
        }

        @Override
        public boolean onInterceptTouchEvent(final CoordinatorLayout coordinatorLayout, final SnackbarLayout snackbarLayout, final MotionEvent motionEvent) {
            // Only touches inside the snackbar's bounds change the timeout. A down pauses it, and
            // an up or cancel restores it.
            if (coordinatorLayout.isPointInChildBounds(snackbarLayout, (int)motionEvent.getX(), (int)motionEvent.getY())) {
                final int actionMasked = motionEvent.getActionMasked();
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                        SnackbarManager.getInstance().restoreTimeoutIfPaused(TaskSnackbar.this.managerCallback);
                    }
                } else {
                    SnackbarManager.getInstance().pauseTimeout(TaskSnackbar.this.managerCallback);
                }
            }
            // Always delegates, so the base behavior still tracks every touch it needs for
            // dragging.
            return super.onInterceptTouchEvent(coordinatorLayout, snackbarLayout, motionEvent);
        }
    }

    /**
     * onShown fires when the slide-in completes. onDismissed receives the event code after the
     * manager has been notified and before the view is detached.
     */
    public abstract static class Callback {
        public abstract void onDismissed(final TaskSnackbar snackbar, final int event);

        public abstract void onShown(final TaskSnackbar snackbar);
    }

    /**
     * The snackbar's root layout. It holds the message TextView, relays attach/detach and bounds
     * changes to single listeners set by TaskSnackbar, and in onMeasure caps the width and picks
     * padding and orientation from the message's line count.
     */
    public static class SnackbarLayout extends LinearLayout {
        public OnAttachStateChangeListener attachStateChangeListener;

        public OnLayoutChangeListener layoutChangeListener;

        public TextView messageView;

        /**
         * Read from maxActionInlineWidth and -1 when absent. Only whether it is positive is used:
         * it enables the vertical layout for multi-line text.
         */
        public int maxInlineActionWidth;

        /**
         * 0 by default, which means no width cap.
         */
        public int maxWidth;

        /**
         * The styled attributes are read and recycled before the children are inflated into this
         * layout. The polite live region makes accessibility services announce text changes.
         */
        public SnackbarLayout(final Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SnackbarLayout);
            this.maxInlineActionWidth = array.getDimensionPixelSize(R.styleable.SnackbarLayout_maxActionInlineWidth, -1);
            if (array.hasValue(R.styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(this, array.getDimensionPixelSize(R.styleable.SnackbarLayout_elevation, 0));
            }
            array.recycle();
            this.setClickable(true);
            LayoutInflater.from(context).inflate(R.layout.tasksnackbar_layout_include, this);
            ViewCompat.setAccessibilityLiveRegion(this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
            this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        }

        /**
         * Keeps the horizontal padding the view already has, using start/end when its padding is
         * relative so right-to-left layouts keep their sides.
         */
        public static void applyPadding(final View view, final int top, final int bottom) {
            if (ViewCompat.isPaddingRelative(view)) {
                ViewCompat.setPaddingRelative(view, ViewCompat.getPaddingStart(view), top, ViewCompat.getPaddingEnd(view), bottom);
                return;
            }
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
        }

        /**
         * Returns true when either the orientation or the message's vertical padding changed,
         * which tells onMeasure a second pass is needed. The orientation parameter is reused as a
         * 0/1 flag for "orientation changed".
         */
        public final boolean updateOrientationAndPadding(int orientation, final int paddingTop, final int paddingBottom) {
            final int currentOrientation = this.getOrientation();
            boolean changed = true;
            if (orientation != currentOrientation) {
                this.setOrientation(orientation);
                orientation = 1;
            }
            else {
                orientation = 0;
            }
            if (this.messageView.getPaddingTop() != paddingTop || this.messageView.getPaddingBottom() != paddingBottom) {
                applyPadding(this.messageView, paddingTop, paddingBottom);
            }
            else {
                changed = false;
            }
            return changed | (orientation != 0);
        }

        /**
         * The alpha is reset first so the fade always starts from fully transparent, whatever
         * state a previous animation left.
         */
        public void animateIn(final int delay, final int duration) {
            ViewCompat.setAlpha(this.messageView, 0.0f);
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.messageView).alpha(1.0f);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            animator.start();
        }

        public void animateOut(final int delay, final int duration) {
            ViewCompat.setAlpha(this.messageView, 1.0f);
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.messageView).alpha(0.0f);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            animator.start();
        }

        public TextView getMessageView() {
            return this.messageView;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            final OnAttachStateChangeListener attachStateChangeListener = this.attachStateChangeListener;
            if (attachStateChangeListener != null) {
                attachStateChangeListener.onViewAttachedToWindow(this);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            final OnAttachStateChangeListener attachStateChangeListener = this.attachStateChangeListener;
            if (attachStateChangeListener != null) {
                attachStateChangeListener.onViewDetachedFromWindow(this);
            }
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            // Until this runs, messageView is null; setText, the fades and onMeasure all depend on
            // it.
            this.messageView = (TextView)this.findViewById(R.id.tv_snackbar_text);
        }

        @Override
        public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The listener is called only when the bounds actually changed, so an unchanged
            // relayout does not trigger it.
            if (changed) {
                final OnLayoutChangeListener layoutChangeListener = this.layoutChangeListener;
                if (layoutChangeListener != null) {
                    layoutChangeListener.onLayoutChange(this, left, top, right, bottom);
                }
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int maxWidth = this.maxWidth;
            // The first pass measures at the natural width. If that exceeds maxWidth, the view is
            // measured again at exactly maxWidth, and that spec is kept for any later pass. For
            // example, maxWidth 600 with a natural width of 800 is re-measured at 600.
            if (maxWidth > 0 && this.getMeasuredWidth() > maxWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.design_snackbar_padding_vertical_2lines);
            final int dimensionPixelSize2 = this.getResources().getDimensionPixelSize(R.dimen.design_snackbar_padding_vertical);
            // The line count comes from the text layout produced by the measure just done, so it
            // reflects the capped width.
            final boolean multiLine = this.messageView.getLayout().getLineCount() > 1;
            boolean remeasure;
            if (multiLine && this.maxInlineActionWidth > 0) {
                // Multi-line text with a positive inline width switches to vertical orientation.
                // The top padding is the two-line value and the bottom is the difference between
                // the two values; for example, 24 and 16 give 24 on top and 8 below.
                remeasure = this.updateOrientationAndPadding(1, dimensionPixelSize, dimensionPixelSize - dimensionPixelSize2);
            }
            else {
                // Otherwise the layout stays horizontal with equal top and bottom padding: the
                // two-line value for several lines, the single value for one.
                final int padding = multiLine ? dimensionPixelSize : dimensionPixelSize2;
                remeasure = this.updateOrientationAndPadding(0, padding, padding);
            }
            // A third measure happens only when orientation or padding actually changed, so a
            // steady layout measures at most twice.
            if (remeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        public static int setLayoutMaxWidth(final SnackbarLayout snackbarLayout, final int maxWidth) {
            snackbarLayout.maxWidth = maxWidth;
            return maxWidth;
        }

        /**
         * A single slot: a new listener replaces the previous one, and null clears it.
         */
        public void setOnAttachStateChangeListener(final OnAttachStateChangeListener attachStateChangeListener) {
            this.attachStateChangeListener = attachStateChangeListener;
        }

        public void setOnLayoutChangeListener(final OnLayoutChangeListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }

        public interface OnAttachStateChangeListener {
            void onViewAttachedToWindow(View view);

            void onViewDetachedFromWindow(View view);
        }

        public interface OnLayoutChangeListener {
            void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom);
        }
    }
}
