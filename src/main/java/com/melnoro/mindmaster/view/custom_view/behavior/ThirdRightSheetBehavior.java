/*
 * Makes a CoordinatorLayout child act as a sheet that slides in sideways from the right edge. The
 * sheet's position is tracked as a left offset, and it snaps among hidden, quarter, half-expanded
 * and expanded stops, plus a fully off-screen stop when hideable. onLayoutChild computes the stops
 * from the parent and child widths and places the sheet for the current state; viewRef and
 * dragHelper are only set there, so before the first layout setState just records a state. Touches
 * reach a ViewDragHelper through onInterceptTouchEvent and onTouchEvent, while horizontal nested
 * scrolls from the first nested-scrolling descendant move the sheet directly. Both paths pick a
 * target when the gesture ends, slide there, and report through updateState, which notifies the
 * StateCallback and hides or restores the other children for accessibility.
 */
package com.melnoro.mindmaster.view.custom_view.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An interaction behavior plugin for a child view of {@link CoordinatorLayout} to make it work as a
 * standard Right Sheet.
 */
public class ThirdRightSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Selects the snapping scheme. When true, the expanded offset is expandedLeft and releases
     * choose only between expanded and hidden. When false, the expanded offset is minLeft and the
     * half-expanded and quarter stops are used too.
     */
    public boolean fitToContents = true;

    /**
     * When set, calculateHiddenLeft takes the hidden width from peekMinWidth and parentWidth
     * instead of peekWidth; a peek width of -1 turns it on.
     */
    public boolean peekWidthAuto;

    /**
     * Width of the sheet left showing at the right edge when hidden; onLayoutChild puts hiddenLeft
     * at parentWidth minus this value, and updatePeekWidth keeps it at zero or more.
     */
    public int peekWidth;

    /**
     * Lets the sheet leave the screen entirely: drags are then clamped to parentWidth instead of
     * hiddenLeft, and releases near hiddenLeft go to SHEET_HIDDEN_RIGHT.
     */
    public boolean hideable;

    public boolean draggable;

    /**
     * Current state code, one of the constants at the end of the class.
     */
    public int state = SHEET_HIDDEN;

    /**
     * Last SHEET_HIDDEN or STATE_EXPANDED passed to updateState, recorded even when the state did
     * not change.
     */
    public int lastStableState = SHEET_HIDDEN;

    /**
     * Parent width from the last layout; as a left offset it puts the sheet wholly past the right
     * edge.
     */
    public int parentWidth;

    /**
     * Left offset that shows the whole child against the right edge; negative when the child is
     * wider than the parent, e.g. parent 1000 and child 1200 give -200.
     */
    public int minLeft;

    /**
     * Left offset of the hidden stop, where only peekWidth of the sheet stays visible.
     */
    public int hiddenLeft;

    /**
     * Left offset of the half-expanded stop, set by calculateHalfExpandedLeft.
     */
    public int halfExpandedLeft;

    /**
     * Left offset of the SHEET_QUARTER stop, set by calculateQuarterLeft.
     */
    public int quarterLeft;

    /**
     * minLeft floored at zero, so under fitToContents the sheet's left edge never passes the
     * parent's left edge.
     */
    public int expandedLeft;

    /**
     * Share of the child width that stays off-screen at the half-expanded stop.
     */
    public float halfExpandedRatio = 0.5f;

    /**
     * Upper bound in pixels per second for getXVelocity; the XML constructor sets it from
     * ViewConfiguration.
     */
    public float maximumVelocity;

    /**
     * Set on ACTION_DOWN when the touch starts outside the sheet with no pointer on the nested
     * scroller, so that gesture is neither intercepted nor consumed; cleared on up or cancel.
     */
    public boolean ignoreEvents;

    /**
     * dx of the last nested pre-scroll; its sign picks the branch in onStopNestedScroll. It is
     * reset to 0 when a nested scroll starts.
     */
    public int lastNestedDx;

    /**
     * True once a pre-scroll from the tracked scroller reached the sheet during the current nested
     * scroll; onStopNestedScroll ignores stops without one.
     */
    public boolean nestedScrolled;

    /**
     * Set on each layout; while it is null the sheet counts as not laid out, and setState and
     * setFitToContents only record values.
     */
    public WeakReference<V> viewRef;

    /**
     * First NestedScrollingChild found inside the sheet at the last layout, or a reference to
     * null.
     */
    public WeakReference<View> nestedScrollingChildRef;

    @Nullable
    public StateCallback stateCallback;

    /**
     * Obtained lazily by the touch handlers and recycled by releaseVelocityTracker on every
     * ACTION_DOWN.
     */
    @Nullable
    public VelocityTracker velocityTracker;

    /**
     * Pointer that went down on the nested scroller, or INVALID_POINTER_ID; tryCaptureView and
     * getXVelocity read it.
     */
    public int activePointerId;

    /**
     * X of the last ACTION_DOWN seen by onInterceptTouchEvent; both touch handlers measure the
     * horizontal slop from it.
     */
    public int initialX;

    /**
     * True while a gesture that began on the nested scroller is in progress, so tryCaptureView
     * leaves it to nested scrolling.
     */
    public boolean touchOnNestedChild;

    @Nullable
    public ViewDragHelper dragHelper;

    /**
     * Accessibility importance each other child had before the sheet expanded. It is non-null only
     * while those children are hidden, which stops a second expand from overwriting the saved
     * values.
     */
    public Map<View, Integer> importantForAccessibilityMap;

    /**
     * Routes ViewDragHelper events into this behavior: limits the captured sheet to sideways
     * motion between the expanded offset and the hidden or off-screen edge, forwards positions to
     * dispatchOnSlide, and picks the snap target on release.
     */
    public final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback()
    {
        @Override
        public int clampViewPositionHorizontal(View child,
                     int left,
                     int dx)
        {
            // Example with parent 1000, child 600, peekWidth 100, fitToContents false and not
            // hideable: a drag to left 300 is clamped to minLeft 400, and a drag to 950 is clamped
            // to hiddenLeft 900.
            return ThirdRightSheetBehavior.clamp(
              left,
              getExpandedOffset(),
              hideable
                ? parentWidth
                : hiddenLeft
            );
        }

        @Override
        public int clampViewPositionVertical(View child,
                     int top,
                     int dy)
        {
            // Keeps the top where it is, so the sheet only moves sideways.
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child)
        {
            // A non-zero range lets ViewDragHelper treat the sheet as horizontally draggable when
            // it checks the touch slop.
            return hideable ? parentWidth : hiddenLeft;
        }

        @Override
        public void onViewDragStateChanged(int state)
        {
            // 1 is ViewDragHelper's dragging state; only the start of a drag is forwarded, and
            // settled states come from onViewReleased and SettleRunnable.
            if (state == 1)
            {
                updateState(1);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView,
                      int left,
                      int top,
                      int dx,
                      int dy)
        {
            dispatchOnSlide(left);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild,
                      float xvel,
                      float yvel)
        {
            // Leftward or still releases (xvel <= 0) snap toward the expanded side and rightward
            // ones toward the hidden side, unless the hide test below sends the sheet off-screen
            // first.
            int targetState;

            int leftToHalf;

            // shouldHide judges by position only: with hiddenLeft 900 and quarterLeft 820, a
            // release at 870 is nearer 900 and goes off-screen.
            if (hideable && shouldHide(
              releasedChild,
              xvel
            ))
            {
                leftToHalf = parentWidth;
                targetState = SHEET_HIDDEN_RIGHT;
            } else if (xvel <= 0.0F)
            {
                if (fitToContents)
                {
                    leftToHalf = expandedLeft;
                    targetState = STATE_EXPANDED;
                } else
                {
                    // The nearest of three stops wins. With minLeft 400, halfExpandedLeft 700 and
                    // quarterLeft 820, a release at 650 is 50 from half, 250 from min and 170 from
                    // quarter, so it settles half-expanded.
                    int currentTop  = releasedChild.getLeft();
                    if (Math.abs(currentTop - halfExpandedLeft) < Math.abs(currentTop - minLeft) && Math.abs(currentTop - halfExpandedLeft) < Math.abs(
                      currentTop - quarterLeft))
                    {
                        leftToHalf = halfExpandedLeft;
                        targetState = STATE_HALF_EXPANDED;
                    } else if (Math.abs(currentTop - halfExpandedLeft) >= Math.abs(currentTop - minLeft) && Math.abs(currentTop - minLeft) < Math.abs(
                      currentTop - quarterLeft))
                    {
                        leftToHalf = minLeft;
                        targetState = STATE_EXPANDED;
                    } else
                    {
                        leftToHalf = quarterLeft;
                        targetState = SHEET_QUARTER;
                    }
                }

            } else if (fitToContents)
            {
                leftToHalf = hiddenLeft;
                targetState = SHEET_HIDDEN;
            } else
            {
                // A rightward release goes half-expanded when that stop is nearest. Otherwise it
                // takes the quarter stop only if 1.5 times its distance is still below the
                // distance to hiddenLeft. With quarter 820 and hidden 900, left 850 gives 45 < 50
                // and stops at the quarter; left 870 gives 75 > 30 and hides.
                int currentTop  = releasedChild.getLeft();
                if (Math.abs(currentTop - halfExpandedLeft) < Math.abs(currentTop - minLeft) && Math.abs(currentTop - halfExpandedLeft) < Math.abs(
                  currentTop - quarterLeft))
                {
                    leftToHalf = halfExpandedLeft;
                    targetState = STATE_HALF_EXPANDED;
                } else if (Math.abs(currentTop - quarterLeft) * 1.5 < Math.abs(currentTop - hiddenLeft))
                {
                    leftToHalf = quarterLeft;
                    targetState = SHEET_QUARTER;
                } else
                {
                    leftToHalf = hiddenLeft;
                    targetState = SHEET_HIDDEN;
                }
            }

            // settleCapturedViewAt returns true while movement remains. In that case the state
            // reads settling (2) and SettleRunnable drives each frame, then publishes targetState.
            // A sheet already at the target gets targetState at once.
            if (dragHelper.settleCapturedViewAt(
              leftToHalf,
              releasedChild.getTop()
            ))
            {
                updateState(2);
                ViewCompat.postOnAnimation(
                  releasedChild,
                  new ThirdRightSheetBehavior.SettleRunnable(releasedChild, targetState)
                );
            } else
            {
                updateState(targetState);
            }
            // Called after every release, whether or not a slide was started.
            if (stateCallback != null)
            {
                stateCallback.onDragFinished();
            }
        }

        @Override
        public boolean tryCaptureView(@NonNull View child,
                         int pointerId)
        {
            // No new capture during an ongoing drag.
            if (state == 1)
            {
                return false;
            } else if (touchOnNestedChild)
            {
                return false;
            } else if (state == 3 && activePointerId == pointerId)
            {
                // When expanded and the pointer is the one on the nested scroller, a scroller that
                // can still scroll up keeps the gesture.
                View scrollingChild = nestedScrollingChildRef.get();
                if (scrollingChild != null && scrollingChild.canScrollVertically(-1))
                {
                    return false;
                }
            }

            // Only the sheet itself is captured, never a sibling.
            return viewRef != null && viewRef.get() == child;
        }
    };

    /**
     * Bounds value to [min, max], checking the lower bound first; if min exceeds max, values below
     * min return min and all others return max.
     */
    public static int clamp(
      int value,
      int min,
      int max
    )
    {
        return value < min ? min : Math.min(
          value,
          max
        );
    }

    /**
     * True when the left edge is strictly closer to hiddenLeft than to quarterLeft.
     */
    public final boolean shouldHide(
      View child,
      float yvel
    )
    {
        boolean sb = Math.abs(child.getLeft() - hiddenLeft) < Math.abs(child.getLeft() - quarterLeft);
        if (sb)
        {
            return true;
        }
        return false;

    }

    /**
     * Applies the new width without animation.
     */
    public final void setPeekWidth(int peekWidth)
    {
        updatePeekWidth(
          peekWidth,
          false
        );
    }

    /**
     * -1 selects automatic width. Any other value is stored, clamped at zero, only when it differs
     * or auto was on; nothing else happens unless one of these changed and the sheet has been laid
     * out.
     */
    public final void updatePeekWidth(
      int peekWidth,
      boolean animate
    )
    {
        boolean layout = false;

        if (peekWidth == -1)
        {
            if (!peekWidthAuto)
            {
                peekWidthAuto = true;
                layout = true;
            }
        } else if (peekWidthAuto || this.peekWidth != peekWidth)
        {
            peekWidthAuto = false;
            this.peekWidth = Math.max(
              0,
              peekWidth
            );
            layout = true;
        }
        if (layout && viewRef != null)
        {
            // Example without auto width: parent 1000, peekWidth 150 and fitToContents with
            // expandedLeft 400 give max(850, 400) = 850.
            calculateHiddenLeft();
            // Only a sheet resting hidden is moved. postSettleTo either settles at once, using
            // hiddenLeft from calculateHiddenLeft, or waits for the pending layout; either way,
            // the assignment below then sets hiddenLeft to parentWidth minus peekWidth, capped at
            // parentWidth.
            if (state == SHEET_HIDDEN)
            {
                View child = viewRef.get();
                if (child != null)
                {
                    if (animate)
                    {
                        postSettleTo(this.state);
                    } else
                    {
                        child.requestLayout();
                    }
                    hiddenLeft = Math.min(
                      parentWidth,
                      parentWidth - this.peekWidth
                    );
                }
            }
        }
    }

    /**
     * Settles now, or, when the sheet is attached and its parent has a layout pending, from a
     * posted message so the target is read after that layout. Expects viewRef to be set.
     */
    public final void postSettleTo(int state)
    {
        View sheet = viewRef.get();
        if (sheet == null)
        {
            return;
        }

        if (sheet.getParent() != null && sheet.getParent().isLayoutRequested() && ViewCompat.isAttachedToWindow(sheet))
        {
            sheet.post(() -> settleAfterLayout(
              sheet,
              state
            ));
        } else
        {
            settleTo(
              sheet,
              state
            );
        }
    }

    /**
     * Runs from the message queued by postSettleTo.
     */
    private void settleAfterLayout(
      View child,
      int state
    )
    {
        settleTo(
          child,
          state
        );

    }

    /**
     * Saves state, peekWidth, fitToContents, hideable and draggable on top of the parent's saved
     * state.
     */
    @Override
    public Parcelable onSaveInstanceState(
      CoordinatorLayout parent,
      V child
    )
    {
        return new ThirdRightSheetBehavior.SavedState(
          super.onSaveInstanceState(
            parent,
            child
          ),
          this
        );
    }

    @Override
    public void onRestoreInstanceState(
      CoordinatorLayout parent,
      V child,
      Parcelable state
    )
    {
        // Only the state is applied back. A sheet saved while dragging or settling returns as
        // SHEET_HIDDEN, since neither the gesture nor the slide is restored.
        ThirdRightSheetBehavior.SavedState ss = (ThirdRightSheetBehavior.SavedState) state;
        super.onRestoreInstanceState(
          parent,
          child,
          ss.getSuperState()
        );
        if (ss.state != STATE_DRAGGING && ss.state != STATE_SETTLING)
        {
            this.state = ss.state;
        } else
        {
            this.state = SHEET_HIDDEN;
        }
    }


    @Override
    public boolean onLayoutChild(
      CoordinatorLayout parent,
      V child,
      int layoutDirection
    )
    {
        // The sheet takes on the parent's fitsSystemWindows setting when the parent has it.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child))
        {
            child.setFitsSystemWindows(true);
        }
        // Left before the parent lays the child out; used below to put back a sheet that was being
        // dragged or settling.
        int savedTop = child.getLeft();
        parent.onLayoutChild(
          child,
          layoutDirection
        );

        // All stops are recomputed from these widths on every layout. Example: parent 1000, child
        // 600 and peekWidth 100 give minLeft and expandedLeft 400, hiddenLeft 900,
        // halfExpandedLeft 700 and quarterLeft 820.
        parentWidth = parent.getWidth();

        parent.getHeight();

        childWidth = child.getWidth();
        minLeft = parentWidth - childWidth;

        hiddenLeft = parentWidth - peekWidth;

        expandedLeft = Math.max(
          0,
          parentWidth - child.getWidth()
        );
        calculateHalfExpandedLeft();

        calculateQuarterLeft();

        // offsetLeftAndRight adds its argument to the left the parent layout just gave the child,
        // so each call below moves the sheet by that amount; a child laid out at left 0 lands on
        // the named stop.
        if (state == 3)
        {
            ViewCompat.offsetLeftAndRight(
              child,
              getExpandedOffset()
            );
        } else if (state == STATE_HALF_EXPANDED)
        {
            ViewCompat.offsetLeftAndRight(
              child,
              halfExpandedLeft
            );
        } else if (state == SHEET_QUARTER)
        {
            ViewCompat.offsetLeftAndRight(
              child,
              quarterLeft
            );
        } else if (hideable && state == SHEET_HIDDEN_RIGHT)
        {
            // Off-screen placement applies only while hideable; a SHEET_HIDDEN_RIGHT state on a
            // sheet that is not hideable matches no branch and keeps the parent's placement.
            ViewCompat.offsetLeftAndRight(
              child,
              parentWidth
            );
        } else if (state == SHEET_HIDDEN)
        {
            ViewCompat.offsetLeftAndRight(
              child,
              hiddenLeft
            );
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING)
        {
            // Puts back the pre-layout left so a layout pass does not make a moving sheet jump.
            ViewCompat.offsetLeftAndRight(
              child,
              savedTop - child.getLeft()
            );
        }
        // Created once and reused by later layouts.
        if (dragHelper == null)
        {
            dragHelper = ViewDragHelper.create(
              parent,
              dragCallback
            );

        }
        // Both references are refreshed on every layout, so the scroller is looked up again each
        // time.
        viewRef = new WeakReference<>(child);
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    /**
     * Width of the sheet at the last layout; the half-expanded and quarter stops are scaled from
     * it.
     */
    public int childWidth;

    @Override
    public boolean onInterceptTouchEvent(
      CoordinatorLayout parent,
      V child,
      MotionEvent event
    )
    {
        // A sheet that is not shown never intercepts.
        if (!child.isShown())
        {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // Each gesture starts with a fresh tracker; this also resets activePointerId, which
            // the ignoreEvents test below relies on.
            releaseVelocityTracker();
        }

        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture is over, so the scroller pointer is forgotten.
                touchOnNestedChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Reset the ignore flag
                if (ignoreEvents)
                {
                    // The ignored gesture ends without interception, and the next one starts
                    // unflagged.
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialX = (int) event.getX();
                int initialY = (int) event.getY();
                // A down on the nested scroller records its pointer, so tryCaptureView and
                // getXVelocity use it.
                View scroll = nestedScrollingChildRef.get();
                if (scroll != null && parent.isPointInChildBounds(
                  scroll,
                  initialX,
                  initialY
                ))
                {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchOnNestedChild = true;
                }
                // The gesture is ignored only when it started outside the sheet and not on the
                // scroller.
                ignoreEvents = activePointerId == MotionEvent
                  .INVALID_POINTER_ID &&
                  !parent.isPointInChildBounds(
                    (View) child,
                    initialX,
                    initialY
                  );
                break;
        }
        if (!ignoreEvents &&
          dragHelper.shouldInterceptTouchEvent(event))
        {
            return true;
        }
        // We have to handle cases that the dragHelper does not capture the sheet because it is not the top most
        // view of its parent. This is not necessary when the touch event is happening over the scrolling content as nested scrolling logic
        // handles that case.
        View scroll = nestedScrollingChildRef.get();
        // Example: touch slop 16, down at x 500, then a move to 480 outside the scroller gives 20
        // > 16, so the sheet takes the gesture. Vertical movement is not measured.
        return (action == MotionEvent.ACTION_MOVE) &&
          (scroll != null) &&
          !ignoreEvents &&
          (state != 1) &&
          !parent.isPointInChildBounds(
            scroll,
            (int) event.getX(),
            (int) event.getY()
          ) &&
          (Math.abs(initialX - event.getX()) > dragHelper.getTouchSlop());
    }

    @Override
    public boolean onTouchEvent(
      CoordinatorLayout parent,
      V child,
      MotionEvent event
    )
    {
        // A sheet that is not shown consumes nothing.
        if (!child.isShown())
        {
            return false;
        }

        int action = event.getActionMasked();

        // A down during an ongoing drag is consumed without reaching the drag helper.
        if ((state == 1) &&
          (action == MotionEvent.ACTION_DOWN))
        {
            return true;
        }
        if (dragHelper != null)
        {
            // The helper sees every event before the explicit capture below.
            dragHelper.processTouchEvent(event);
            if (action == MotionEvent.ACTION_DOWN)
            {
                // Same fresh-tracker rule as in onInterceptTouchEvent.
                releaseVelocityTracker();
            }
            if (velocityTracker == null)
            {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            dragHelper.getTouchSlop();

            // The ViewDragHelper tries to capture only the top-most View. We have to explicitly tell it
            // to capture the sheet in case it is not captured and the touch slop is passed.
            if (action == MotionEvent.ACTION_MOVE)
            {
                // The slop is measured horizontally from initialX, set in onInterceptTouchEvent.
                if (Math.abs(initialX - event.getX()) > dragHelper.getTouchSlop())
                {
                    dragHelper.captureChildView(
                      child,
                      event.getPointerId(event.getActionIndex())
                    );
                }
            }
        }
        // Events of ignored gestures are left unconsumed.
        return !ignoreEvents;
    }

    @Override
    public void onStopNestedScroll(
      CoordinatorLayout coordinatorLayout,
      @NonNull V child,
      @NonNull View target,
      int type
    )
    {

        // A sheet already at the expanded offset is marked expanded without a slide, even if no
        // pre-scroll happened.
        if (child.getLeft() == getExpandedOffset())
        {
            updateState(STATE_EXPANDED);
            return;
        }

        // Only stops from the tracked scroller, after a pre-scroll from it, are handled.
        if ((target != nestedScrollingChildRef.get()) ||
          !nestedScrolled)
        {
            return;
        }

        // Stays STATE_EXPANDED in the two branches below that do not set it: a last pre-scroll
        // with positive dx, and the minLeft choice.
        int targetState = STATE_EXPANDED;

        int right;

        // lastNestedDx holds the dx of the final pre-scroll, and a positive value sends the sheet
        // to the expanded offset.
        if (lastNestedDx > 0)
        {
            right = getExpandedOffset();
        } else if (hideable && shouldHide(
          child,
          getXVelocity()
        ))
        {
            // Reached only when hideable and the sheet is nearer hiddenLeft than quarterLeft.
            right = parentWidth;
            targetState = SHEET_HIDDEN_RIGHT;
        } else if (lastNestedDx == 0)
        {
            // The last pre-scroll had dx 0, so the sheet snaps to the nearest stop; under
            // fitToContents a tie between hidden and expanded goes to hidden.
            int top = child.getLeft();
            if (fitToContents)
            {
                if (Math.abs(top - hiddenLeft) > Math.abs(top - expandedLeft))
                {
                    // 终点
                    right = expandedLeft;
                    targetState = STATE_EXPANDED;
                } else
                {
                    right = hiddenLeft;
                    targetState = SHEET_HIDDEN;
                }
            } else
            {
                // Stops are compared in pairs on each side of halfExpandedLeft. With minLeft 400,
                // half 700, quarter 820 and hidden 900, left 500 goes to minLeft (100 against
                // 200). Left 850 goes to the quarter stop: it is 30 from the quarter, not nearer
                // half, and 50 from hiddenLeft.
                if (
                  top < halfExpandedLeft
                )
                {
                    if (Math.abs(top - minLeft) < Math.abs(top - halfExpandedLeft))
                    {
                        right = minLeft;
                        targetState = STATE_EXPANDED;
                    } else
                    {
                        // 展开
                        right = halfExpandedLeft;
                        targetState = STATE_HALF_EXPANDED;
                    }
                } else
                {
                    if (Math.abs(top - halfExpandedLeft) < Math.abs(top - quarterLeft))
                    {
                        // 展开
                        right = halfExpandedLeft;
                        targetState = STATE_HALF_EXPANDED;
                    } else
                    {
                        if (Math.abs(top - quarterLeft) < Math.abs(top - hiddenLeft))
                        {
                            // 展开
                            right = quarterLeft;
                            targetState = SHEET_QUARTER;
                        } else
                        {
                            right = hiddenLeft;
                            targetState = SHEET_HIDDEN;
                        }
                    }
                }
            }
        } else
        {
            // The last pre-scroll moved the sheet right. It goes hidden under fitToContents;
            // otherwise it takes the nearer of halfExpandedLeft and minLeft.
            if (fitToContents)
            {
                right = hiddenLeft;
                targetState = SHEET_HIDDEN;
            } else
            {
                int currentTop = child.getLeft();
                if (Math.abs(currentTop - halfExpandedLeft) < Math.abs(currentTop - minLeft))
                {
                    // 展开
                    right = halfExpandedLeft;
                    targetState = STATE_HALF_EXPANDED;
                } else
                {
                    right = minLeft;
                    // 展开
                }
            }
        }

        // Same settle pattern as a drag release: settling until SettleRunnable ends, or the target
        // state at once if no slide is needed.
        if (dragHelper.smoothSlideViewTo(
          child,
          right,
          child.getTop()
        ))
        {
            updateState(2);
            ViewCompat.postOnAnimation(
              child,
              new ThirdRightSheetBehavior.SettleRunnable(child, targetState)
            );
        } else
        {
            updateState(targetState);
        }
        // Cleared so a later stop without a new pre-scroll is ignored.
        nestedScrolled = false;
    }

    /**
     * Horizontal velocity of the active pointer in pixels per second (units of 1000 ms), capped at
     * maximumVelocity; needs a tracker obtained by the touch handlers.
     */
    public final float getXVelocity()
    {
        velocityTracker.computeCurrentVelocity(
          1000,
          maximumVelocity
        );
        return velocityTracker.getXVelocity(activePointerId);
    }

    /**
     * Clears the pointer id and recycles the tracker when there is one.
     */
    public final void releaseVelocityTracker()
    {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onStartNestedScroll(
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull V child,
      @NonNull View directTargetChild,
      @NonNull View target,
      int axes,
      int type
    )
    {
        // Each nested scroll starts with no pre-scroll recorded; only scrolls with a horizontal
        // axis are accepted.
        lastNestedDx = 0;
        nestedScrolled = false;
        return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onNestedPreScroll(
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull V child,
      @NonNull View target,
      int dx,
      int dy,
      @NonNull int[] consumed,
      int type
    )
    {
        // Scrolls from any other descendant leave the sheet alone.
        if (target != nestedScrollingChildRef.get())
        {
            return;
        }
        int currentLeft = child.getLeft();
        // The left the sheet would reach if it took the whole dx; a negative dx moves it right.
        int newTop = currentLeft - dx;
        if (dx < 0)
        {
            // The sheet moves right only once the content cannot scroll further in the positive
            // horizontal direction.
            if (!target.canScrollHorizontally(1))
            {
                // Example: left 880, hiddenLeft 900 and dx -50 give newTop 930, so consumed is -20
                // and the sheet stops exactly at 900, marked hidden. A hideable sheet takes the
                // whole dx instead.
                if (newTop > hiddenLeft && !hideable)
                {
                    consumed[0] = currentLeft - hiddenLeft;
                    ViewCompat.offsetLeftAndRight(
                      child,
                      -consumed[0]
                    );
                    updateState(SHEET_HIDDEN);
                } else
                {
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(
                      child,
                      -dx
                    );
                    updateState(1);
                }
            }
        } else if (dx > 0)
        {
            // Example with expanded offset 400: left 700 and dx 150 move the sheet to 550 while
            // dragging. A dx of 400 would give 300, so only 300 is consumed and the sheet stops at
            // 400, expanded.
            if (newTop >= getExpandedOffset())
            {
                consumed[0] = dx;
                ViewCompat.offsetLeftAndRight(
                  child,
                  -dx
                );
                updateState(1);
            } else
            {
                consumed[0] = (currentLeft - getExpandedOffset());
                ViewCompat.offsetLeftAndRight(
                  child,
                  -consumed[0]
                );
                updateState(STATE_EXPANDED);
            }
        }

        // Listeners get the position even when dx was 0 and nothing moved.
        dispatchOnSlide(child.getLeft());

        lastNestedDx = dx;
        nestedScrolled = true;
    }

    public final void dispatchOnSlide(int top)
    {
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && stateCallback != null)
        {
            // True when the last stable state recorded by updateState is SHEET_HIDDEN.
            Boolean i = lastStableState == SHEET_HIDDEN;
            // Left of hiddenLeft, the offset is the fraction of the way from hiddenLeft to the
            // expanded offset. With hiddenLeft 900 and expanded 400, left 650 gives 250 / 500 =
            // 0.5. Right of hiddenLeft, the offset is negative and scaled by peekWidth. With
            // peekWidth 0 the offset there is 0.
            if (top < hiddenLeft)
            {
                stateCallback.onSlide(
                  bottomSheet,
                  ((float) (hiddenLeft - top)) / (hiddenLeft - getExpandedOffset()),
                  i
                );
            } else
            {
                stateCallback.onSlide(
                  bottomSheet,
                  peekWidth == 0 ? 0f : ((float) (hiddenLeft - top)) / (peekWidth),
                  i
                );
            }
        }
    }

    /**
     * Left offset of the expanded stop: expandedLeft, never below 0, under fitToContents;
     * otherwise minLeft.
     */
    public final int getExpandedOffset()
    {
        return fitToContents ? expandedLeft : minLeft;
    }

    /**
     * Depth-first search that returns the view itself or the first NestedScrollingChild in child
     * order, or null when there is none.
     */
    public final View findScrollingChild(View view)
    {
        if (view instanceof NestedScrollingChild)
        {
            return view;
        } else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++)
            {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null)
                {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * Under peekWidthAuto the hidden width is at least parentWidth, so the stop lands at or left
     * of the parent's left edge, or at expandedLeft under fitToContents: parent 1000 and
     * expandedLeft 400 give max(0, 400) = 400. Otherwise the stop is parentWidth minus peekWidth,
     * kept at or right of expandedLeft under fitToContents.
     */
    public final void calculateHiddenLeft()
    {
        int hiddenWidth = peekWidthAuto
          ? Math.max(
          peekMinWidth,
          parentWidth
        )
          : peekWidth;
        hiddenLeft = fitToContents ? Math.max(
          parentWidth - hiddenWidth,
          expandedLeft
        ) : parentWidth - hiddenWidth;
    }

    /**
     * The visible part is (1 - halfExpandedRatio) of childWidth: parent 1000, child 600 and ratio
     * 0.5 give 1000 - 300 = 700. Uses childWidth from the last layout.
     */
    public final void calculateHalfExpandedLeft()
    {
        float half = halfExpandedRatio;
        float front = 1.0f - half;

        halfExpandedLeft = parentWidth - (int) (childWidth * front);

    }

    /**
     * Leaves 30 percent of the child visible: parent 1000 and child 600 give 1000 - 180 = 820. The
     * cast drops any fraction.
     */
    public final void calculateQuarterLeft()
    {
        quarterLeft = parentWidth - (int) (childWidth * 0.3);
    }

    /**
     * Does nothing when unchanged. The sheet is not moved here; getExpandedOffset simply starts
     * returning the other offset.
     */
    public void setFitToContents(boolean fitToContents)
    {
        if (this.fitToContents == fitToContents)
        {
            return;
        }
        this.fitToContents = fitToContents;
        // If sheet is already laid out, recalculate the hidden offset based on new setting.
        // Otherwise, let onLayoutChild handle this later.
        if (viewRef != null)
        {
            calculateHiddenLeft();
            // With fitToContents the half expanded state becomes the expanded state.
            updateState(fitToContents && state == STATE_HALF_EXPANDED ? 3 : state);
        }

    }

    public final void updateState(int state)
    {
        // lastStableState is recorded before the equality check, so a repeated hidden or expanded
        // still updates it.
        if (state == SHEET_HIDDEN || state == STATE_EXPANDED)
        {
            lastStableState = state;
        }
        // A repeated state notifies no one.
        if (this.state == state)
        {
            return;
        }

        // d marks half-expanded (6) or expanded (3). Dragging, settling and SHEET_QUARTER leave
        // accessibility untouched.
        boolean d = state == 6 || state == 3;

        // 当右滑回去时，4或5
        boolean is5 = state == 5 || state == 4;

        // 展开时其他子View对无障碍服务不可见，收起时恢复
        if (d)
        {
            updateImportantForAccessibility(true);
        } else if (is5)
        {
            updateImportantForAccessibility(false);
        }

        // The state is stored before the callback, so a listener calling getState sees the new
        // value.
        this.state = state;
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && stateCallback != null)
        {
            stateCallback.onStateChanged(
              bottomSheet,
              state
            );
        }
    }

    /**
     * 针对API >= 16,即Android4.1及以上,使子View不可仿问.
     */
    public final void updateImportantForAccessibility(boolean expanded)
    {
        // Before the first layout there is no sheet and nothing to change.
        if (viewRef == null)
        {
            return;
        }

        ViewParent viewParent = viewRef.get().getParent();
        // Only siblings inside a CoordinatorLayout parent are changed.
        if (!(viewParent instanceof CoordinatorLayout))
        {
            return;
        }

        /**
         *  获取到父布局
         */
        CoordinatorLayout parent = (CoordinatorLayout) viewParent;
        final int childCount = parent.getChildCount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && expanded)
        {
            // Already hidden by an earlier expand, so the first saved values are kept.
            if (importantForAccessibilityMap != null)
            {
                return;
            }
            importantForAccessibilityMap = new HashMap<>(childCount);
        }
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            // The sheet keeps its own accessibility importance.
            if (child == viewRef.get())
            {
                continue;
            }

            if (!expanded)
            {
                // Only children recorded when hiding are restored; a child added later keeps its
                // current value.
                if (importantForAccessibilityMap != null &&
                  importantForAccessibilityMap.containsKey(child))
                {
                    ViewCompat.setImportantForAccessibility(
                      child,
                      importantForAccessibilityMap.get(child)
                    );
                }
            } else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    importantForAccessibilityMap.put(
                      child,
                      child.getImportantForAccessibility()
                    );
                }
                // Hides each other child together with its descendants.
                ViewCompat.setImportantForAccessibility(
                  child,
                  View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                );
            }
        }
        // Dropping the map lets the next expand record fresh values.
        if (!expanded)
        {
            importantForAccessibilityMap = null;
        }
    }

    /**
     * A fling from the tracked scroller is consumed unless the sheet is expanded, where the
     * default handling decides; flings from other views are not consumed here.
     */
    @Override
    public boolean onNestedPreFling(
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull V child,
      @NonNull View target,
      float velocityX,
      float velocityY
    )
    {
        return target == nestedScrollingChildRef.get() &&
          (state != STATE_EXPANDED ||
            super.onNestedPreFling(
              coordinatorLayout,
              child,
              target,
              velocityX,
              velocityY
            ));
    }

    public void setHideable(boolean hideable)
    {
        this.hideable = hideable;
    }

    /**
     * Holds a single listener; a later call replaces it.
     */
    public void setStateCallback(StateCallback callback)
    {
        this.stateCallback = callback;
    }

    public final void setState(final int state)
    {
        if (state == this.state)
        {
            return;
        }
        if (viewRef == null)
        {
            // The view is not laid out yet; modify the state and let onLayoutChild handle it later
            if (state == SHEET_HIDDEN || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED || (hideable && state == SHEET_HIDDEN_RIGHT))
            {
                // Before the first layout, SHEET_QUARTER requests, and SHEET_HIDDEN_RIGHT on a
                // sheet that is not hideable, are dropped.
                this.state = state;
            }
            return;
        }
        V child = viewRef.get();
        // The sheet has been released by the weak reference, so there is nothing to move.
        if (child == null)
        {
            return;
        }
        int right;
        if (state == SHEET_HIDDEN)
        {
            right = hiddenLeft;
        } else if (state == STATE_HALF_EXPANDED)
        {
            right = halfExpandedLeft;
        } else if (state == SHEET_QUARTER)
        {
            right = quarterLeft;
        } else if (state == STATE_EXPANDED)
        {
            right = getExpandedOffset();
        } else if (hideable && state == SHEET_HIDDEN_RIGHT)
        {
            right = parentWidth;
        } else
        {
            // Dragging, settling, unknown codes, and SHEET_HIDDEN_RIGHT on a sheet that is not
            // hideable are rejected.
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        // The sheet is marked settling before the slide starts, and SettleRunnable publishes the
        // requested state at the end. A sheet already at the target gets that state at once.
        updateState(2);
        if (dragHelper.smoothSlideViewTo(
          child,
          right,
          child.getTop()
        ))
        {
            ViewCompat.postOnAnimation(
              child,
              new ThirdRightSheetBehavior.SettleRunnable(child, state)
            );
        } else
        {
            updateState(state);
        }
    }

    public void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
    }


    /**
     * Unlike setState, this marks settling only after a slide has started. Under fitToContents, it
     * turns a half-expanded or quarter target lying at or left of expandedLeft into expanded.
     */
    public void settleTo(View view, int state)
    {
        int right;
        if (state == SHEET_HIDDEN)
        {
            // 终点是指右边
            right = hiddenLeft;
        } else if (state == STATE_HALF_EXPANDED)
        {
            right = halfExpandedLeft;
            // Example: expandedLeft 400 and halfExpandedLeft 380 under fitToContents settle at 400
            // as expanded.
            if (fitToContents && right <= expandedLeft)
            {
                state = STATE_EXPANDED;
                right = expandedLeft;
            }
        } else if (state == SHEET_QUARTER)
        {
            right = quarterLeft;
            if (fitToContents && right <= expandedLeft)
            {
                state = STATE_EXPANDED;
                right = expandedLeft;
            }
        } else if (state == STATE_EXPANDED)
        {
            right = getExpandedOffset();
        } else if (hideable && state == SHEET_HIDDEN_RIGHT)
        {
            right = parentWidth;
        } else
        {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        if (dragHelper.smoothSlideViewTo(
          view,
          right,
          view.getTop()
        ))
        {
            updateState(STATE_SETTLING);
            ViewCompat.postOnAnimation(
              view,
              new ThirdRightSheetBehavior.SettleRunnable(view, state)
            );
        } else
        {
            updateState(state);
        }

    }

    /**
     * Parcelable holder for the behavior's state and settings; writeToParcel must write fields in
     * the same order the Parcel constructor reads them.
     */
    public static class SavedState extends AbsSavedState
    {
        /**
         * Both factory methods build from the Parcel; without a loader, null is passed on to
         * AbsSavedState.
         */
        public static final Creator<SavedState> CREATOR =
          new ClassLoaderCreator<SavedState>()
          {
              @Override
              public SavedState createFromParcel(Parcel source,
                                                 ClassLoader loader)
              {
                  return new SavedState(
                    source,
                    loader
                  );
              }

              @Override
              public SavedState createFromParcel(Parcel source)
              {
                  return new SavedState(
                    source,
                    null
                  );
              }

              @Override
              public SavedState[] newArray(int size)
              {
                  return new SavedState[size];
              }
          };

        /**
         * May hold dragging or settling; onRestoreInstanceState maps those to SHEET_HIDDEN.
         */
        public final int state;

        public int peekWidth;

        public boolean fitToContents;

        public boolean hideable;

        public boolean draggable;

        public SavedState(
          Parcel source,
          ClassLoader loader
        )
        {
            super(
              source,
              loader
            );
            state = source.readInt();
            peekWidth = source.readInt();
            // Booleans travel as ints, 1 for true and 0 for false.
            fitToContents = source.readInt() == 1;
            hideable = source.readInt() == 1;
            draggable = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(
          Parcel out,
          int flags
        )
        {
            super.writeToParcel(
              out,
              flags
            );
            out.writeInt(state);
            out.writeInt(peekWidth);
            out.writeInt(fitToContents ? 1 : 0);
            out.writeInt(hideable ? 1 : 0);
            out.writeInt(draggable ? 1 : 0);
        }

        /**
         * Copies the current values from a live behavior for saving.
         */
        public SavedState(
          Parcelable superState,
          ThirdRightSheetBehavior<?> behavior
        )
        {
            super(superState);
            this.state = behavior.state;
            this.peekWidth = behavior.peekWidth;
            this.fitToContents = behavior.fitToContents;
            this.hideable = behavior.hideable;
            this.draggable = behavior.draggable;

        }
    }

    /**
     * Drives a slide one animation frame at a time: while continueSettling reports movement left,
     * it posts itself again, then publishes targetState. The true argument tells the helper to
     * defer its callbacks.
     */
    public class SettleRunnable implements Runnable
    {
        public final View view;

        public final int targetState;

        public SettleRunnable(View view, int targetState)
        {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run()
        {
            // Without a drag helper, the target state is published at once.
            if (dragHelper != null && dragHelper.continueSettling(true))
            {
                ViewCompat.postOnAnimation(
                  view,
                  this
                );
            } else
            {
                updateState(targetState);
            }
        }
    }

    /**
     * Receives slide progress, state changes and the end of a drag of the sheet.
     */
    public abstract static class StateCallback
    {
        /**
         * slideOffset is 1 at the expanded offset and 0 at hiddenLeft; lastStableHidden is true
         * while the last stable state is SHEET_HIDDEN.
         */
        public abstract void onSlide(View sheet, float slideOffset, Boolean lastStableHidden);

        /**
         * Called once per actual change, including the transient dragging (1) and settling (2)
         * states.
         */
        public abstract void onStateChanged(View sheet, int newState);

        /**
         * Called at the end of every drag-helper release, not after nested scrolls.
         */
        public abstract void onDragFinished();
    }


    public ThirdRightSheetBehavior()
    {

    }


    /**
     * Literal 1, 2, 3 and 6 elsewhere in the class stand for these same states.
     */
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;

    private static final int STATE_EXPANDED = 3;

    private static final int STATE_HALF_EXPANDED = 6;

    /**
     * The stop at quarterLeft.
     */
    private static final int SHEET_QUARTER = 7;
    /**
     * Hidden, with peekWidth of the sheet still showing.
     */
    private static final int SHEET_HIDDEN = 4;
    /**
     * Wholly past the right edge; only reachable while hideable.
     */
    private static final int SHEET_HIDDEN_RIGHT = 5;

    public final int getState()
    {
        return state;
    }


    /**
     * Lower bound for the hidden width when peekWidthAuto is on; read by calculateHiddenLeft.
     */
    public int peekMinWidth;

    public ThirdRightSheetBehavior(
      Context context,
      AttributeSet attrs
    )
    {
        super(
          context,
          attrs
        );
        // Reads the Material bottom sheet layout attributes by index: a dimension for the peek
        // width and two booleans for hideable and draggable, defaulting to 0 and false.
        TypedArray a = context.obtainStyledAttributes(
          attrs,
          R.styleable.BottomSheetBehavior_Layout
        );
        this.setPeekWidth(a.getDimensionPixelSize(
          8,
          0
        ));
        this.setHideable(a.getBoolean(
          7,
          false
        ));

        this.setDraggable(a.getBoolean(
          10,
          false
        ));
        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Cap applied by getXVelocity.
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }
}
