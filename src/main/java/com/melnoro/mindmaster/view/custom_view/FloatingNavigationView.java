/*
 * A floating action button that opens a full-width grid of twelve map-type items in a separate
 * panel window, and can also spin itself off the right screen edge and back. openMenu adds the
 * inflated NavigationView to the WindowManager. Once the panel has been laid out, it measures the
 * button's bounds relative to the panel and plays a reveal centred on the button. closeMenu
 * reverses that animation, removes the panel and then notifies the adapter's CreateFileListener.
 * menuClosing and the panel's parent together track the open or closing state, and
 * onSaveInstanceState/onRestoreInstanceState carry it across recreation.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

import common.core.data.model.MapTypeItem;
import common.core.ui.view.adapter.MenuAdapter;
import app.ui.decor.GridSpacingDecoration;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class FloatingNavigationView extends FloatingActionButton {

    /**
     * Grid column count, set once in the constructor and reused for the layout manager and every
     * spacing decoration.
     */
    public int spanCount;

    public RecyclerView recyclerView;

    /**
     * Twelve entries; their adapter positions follow the insertion order in the constructor.
     */
    public List<MapTypeItem> menuItems;

    /**
     * Kept so updateGridDecoration can remove the previous decoration before adding a new one;
     * otherwise spacing would stack on each openMenu.
     */
    public GridSpacingDecoration itemDecoration;

    /**
     * Icon inside the panel that works as its close button and is rotated by the open and close
     * animations.
     */
    public ImageView fabIcon;

    /**
     * Inflated with no parent and never added to this button's hierarchy; it is attached straight
     * to the window manager, and a non-null parent is what marks the panel as open.
     */
    public NavigationView navigationView;

    public WindowManager windowManager;

    public MenuAdapter adapter;

    /**
     * The button's rectangle in the panel's coordinates: its centre is the reveal origin, half its
     * width is the smallest radius, and its bottom becomes the grid's top padding.
     */
    public Rect anchorBounds = new Rect();
    /**
     * The panel's visible rectangle; only its width and height are used, to get the largest reveal
     * radius.
     */
    public Rect screenBounds = new Rect();
    /**
     * Defaults to false; when true, applyBottomPadding sets the grid's top padding to
     * anchorBounds.bottom.
     */
    public boolean needsBottomPadding;
    /**
     * Set when a close animation starts and cleared by attachMenuView, so a second tap or outside
     * touch during the 200 ms animation does not start another close.
     */
    private boolean menuClosing;

    public FloatingNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Landscape gets 6 columns and portrait or square gets 4; for example, 2340x1080 gives 6
        // and 1080x2340 gives 4.
        this.spanCount = ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context) ? 6 : 4;
        menuItems = new ArrayList<>();
        menuItems.add(new MapTypeItem(R.drawable.icon_radial_map, getContext().getString(R.string.radial_map)));
        menuItems.add(new MapTypeItem(R.drawable.icon_right_map, getContext().getString(R.string.right_map)));
        menuItems.add(new MapTypeItem(R.drawable.icon_tree_map, getContext().getString(R.string.tree_map)));
        menuItems.add(new MapTypeItem(R.drawable.icon_org_map, getContext().getString(R.string.org_map)));

        menuItems.add(new MapTypeItem(R.drawable.icon_left_fishbone, getContext().getString(R.string.left_fishbone)));
        menuItems.add(new MapTypeItem(R.drawable.icon_right_fishbone, getContext().getString(R.string.right_fishbone)));

        menuItems.add(new MapTypeItem(R.drawable.icon_line_turn, getContext().getString(R.string.line_turn)));

        menuItems.add(new MapTypeItem(R.drawable.icon_line_horizontal, getContext().getString(R.string.line_horizontal)));
        menuItems.add(new MapTypeItem(R.drawable.icon_line_vertical, getContext().getString(R.string.line_vertical)));

        menuItems.add(new MapTypeItem(R.drawable.icon_layout_circle, getContext().getString(R.string.layout_circle)));
        menuItems.add(new MapTypeItem(R.drawable.icon_layout_bubble, getContext().getString(R.string.layout_bubble)));
        menuItems.add(new MapTypeItem(R.drawable.icon_layout_sector, getContext().getString(R.string.layout_sector)));

        setImageResource(R.drawable.ic_menu_vector);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent, so its layout params come from createLayoutParams at attach
        // time instead of from the layout file.
        navigationView = (NavigationView) LayoutInflater.from(context).inflate(R.layout.navigation_view, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }
        // Lets touches outside the panel close it, using the ACTION_OUTSIDE events enabled in
        // createLayoutParams.
        navigationView.setOnTouchListener(outsideTouchListener);
        recyclerView = (RecyclerView) navigationView.findViewById(R.id.recycle_main_create);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter =new MenuAdapter(getContext(),menuItems);
        recyclerView.setAdapter(adapter);
        updateGridDecoration();
        fabIcon = (ImageView) navigationView.findViewById(R.id.fab_view);
        // Tapping the panel's icon closes the menu without a selection, and the icon copies this
        // button's content description.
        fabIcon.setOnClickListener(fabClickListener);
        fabIcon.setContentDescription(getContentDescription());
        // Moves the icon to the top of its parent's drawing order so the grid does not cover it.
        fabIcon.bringToFront();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fabIcon.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        }
    }
    /**
     * Whether the button is on screen as far as animateIn/animateOut are concerned; it starts true
     * and is unrelated to whether the panel is attached.
     */
    public boolean opened = true;

    /**
     * X position recorded by animateOut so animateIn starts from the same off-screen offset.
     */
    public float savedX;

    /**
     * Slides the button back from the right edge while spinning from 500 degrees to 0. For
     * example, with a screen width of 1080 and savedX 900 it starts 180 px to the right, so its
     * left edge sits on the screen's right edge. opened is set before the animation, so calls made
     * while it runs return at once.
     */
    public void animateIn() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        if (opened) {
            return;
        } else {
            opened = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, screenWidth - savedX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            RotateAnimation rotateAnimation = new RotateAnimation(500, 0, getWidth() / 2, getHeight() / 2);//之后参数 依次是 旋转圆心 横 纵 坐标
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Passing false lets the rotate and the translate keep their own AccelerateDecelerate
            // interpolators.
            final AnimationSet set = new AnimationSet(false);
            set.addAnimation(rotateAnimation);
            set.addAnimation(translateAnimation);
            // Fill-after keeps the final transform drawn; the view's layout position never
            // changes, only where it is painted.
            set.setFillAfter(true);
            set.setDuration(360);
            set.setRepeatMode(0);
            set.setInterpolator(new LinearInterpolator());
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Re-enabled only when the slide ends. While the button is disabled,
                    // outsideTouchListener ignores touches.
                    FloatingNavigationView.this.setEnabled(true);
                    fabIcon.setEnabled(true);
                    opened = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(set);
        }
    }

    /**
     * Mirror of animateIn: it records the current X, accelerates the button by (screen width - X)
     * to the right while spinning to 500 degrees, then disables the button and the panel icon.
     * Because the view stays in place and is only drawn off screen, disabling it is what stops
     * taps on its real bounds.
     */
    public void animateOut() {
        if (!opened) {
            return;
        } else {
            opened = false;
            savedX = getX();
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, screenWidth - savedX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 500, getWidth() / 2.0f, getHeight() / 2.0f);//之后参数 依次是 旋转圆心 横 纵 坐标
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            rotateAnimation.setInterpolator(new AccelerateInterpolator());
            final AnimationSet set = new AnimationSet(false);
            set.addAnimation(rotateAnimation);
            set.addAnimation(translateAnimation);
            set.setFillAfter(true);
            set.setDuration(360);
            set.setRepeatMode(0);
            set.setInterpolator(new LinearInterpolator());
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FloatingNavigationView.this.setEnabled(false);
                    fabIcon.setEnabled(false);
                    opened = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(set);
        }
    }

    /**
     * A listener callback for click events on menu items in this view.
     */
    public interface CreateFileListener {
        void onItemSelected(int id);

        void onMenuStateChanged(boolean opened ,int id);
    }

    /**
     * Parcelable state holding the panel's view hierarchy state and whether the panel was
     * attached. writeToParcel and the parcel constructor must keep the same order: super state,
     * sparse array, then boolean.
     */
    public static class SavedState extends AbsSavedState {

        /**
         * Uses the class loader from the compat callbacks so the parcelables inside the sparse
         * array can be rebuilt.
         */
        public static final Creator<SavedState> CREATOR =
                ParcelableCompat.newCreator(
                        new ParcelableCompatCreatorCallbacks<SavedState>() {

                            @Override
                            public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                                return new SavedState(parcel, classLoader);
                            }

                            @Override
                            public SavedState[] newArray(int size) {
                                return new SavedState[size];
                            }
                        });

        public SparseArray viewHierarchyState;
        public boolean opened;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader classLoader) {
            super(in, classLoader);
            this.viewHierarchyState = in.readSparseArray(classLoader);
            // readValue returns a boxed Boolean, which the cast unboxes; it must mirror writeValue
            // below.
            this.opened = (boolean) in.readValue(classLoader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(viewHierarchyState);
            out.writeValue(opened);
        }

        @Override
        public String toString() {
            // Debug string with the identity hash in hex and the saved opened flag.
            return FloatingNavigationView.class.getSimpleName()
                    + "."
                    + SavedState.class.getSimpleName()
                    + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " opened="
                    + opened
                    + "}";
        }
    }


    /**
     * Sets the {@link NavigationView.OnNavigationItemSelectedListener} that should be notified when a menu item is
     * selected.
     *
     * @param listener The listener to notify.
     */
    public void setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener listener) {
        navigationView.setNavigationItemSelectedListener(listener);
    }


    /**
     * Returns the {@link Menu} instance associated with this navigation view.
     */
    public Menu getMenu() {
        return navigationView.getMenu();
    }

    /**
     * Returns the number of headers in this navigation view.
     */
    public int getHeaderCount() {
        return navigationView.getHeaderCount();
    }

    /**
     * Builds params for a full-width, wrap-content panel window. FLAG_NOT_FOCUSABLE leaves focus
     * with the app window, FLAG_WATCH_OUTSIDE_TOUCH sends ACTION_OUTSIDE for touches beyond the
     * panel, and the gravity picks the edge and side where it appears.
     */
    public static WindowManager.LayoutParams createLayoutParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    /**
     * Closes without creating anything and passes -1 as the id to onMenuStateChanged.
     */
    public final View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu(false, -1);
        }
    };

    /**
     * Closes the panel on a down touch outside its bounds (coordinates are relative to the panel)
     * or on any ACTION_OUTSIDE event. Given Java precedence, the test reads (DOWN and out of
     * bounds) or OUTSIDE. For example, on a 1080x600 panel a down at y=650 closes it, while one at
     * y=300 returns false and reaches the grid.
     */
    public OnTouchListener outsideTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // isEnabled refers to the button, which animateOut disables while it is off screen.
            if (!isEnabled()) {
                return false;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= navigationView.getWidth()) || (y < 0)
                    || (y >= navigationView.getHeight()))
                    || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
                closeMenu(false, -1);
                return true;
            }
            return false;
        }
    };

    /**
     * Does nothing if the panel is already attached. Sizes and screen positions are zero until the
     * new window is laid out, so the bounds, padding and reveal wait for the first global layout.
     */
    public void openMenu() {
        if (isMenuAttached()) {
            return;
        }
        updateGridDecoration();
        attachMenuView();
        recyclerView.scrollToPosition(0);
        navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setup runs only once, not on every later relayout.
                navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Bounds must be refreshed before the padding and the reveal, because both read
                // anchorBounds.
                updateBounds();
                applyBottomPadding();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateCircularOpen();
                } else {
                    // Before Lollipop there is no circular reveal, so the grid fades in and the
                    // icon turns -135 degrees instead.
                    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 0.0f, 1f);
                    fadeInAnimator.setDuration(200);
                    fadeInAnimator.start();
                    // 对icon进行旋转的动画
                    fabIcon.setImageResource(R.drawable.ic_menu_animated);
                    RotateAnimation rotateAnimation = new RotateAnimation(0, -135,
                            fabIcon.getWidth() / 2, fabIcon.getHeight() / 2);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    fabIcon.startAnimation(rotateAnimation);
                }
            }
        });
    }


    /**
     * A view added to the window manager has a parent until it is removed, so this tells whether
     * the panel is showing.
     */
    public boolean isMenuAttached() {
        return navigationView.getParent() != null;
    }

    /**
     * Requires this button to sit in a CoordinatorLayout, or the cast throws. The panel takes the
     * anchor gravity if the button is anchored, using LEFT when that gravity has no horizontal
     * part. Otherwise it takes the button's own gravity if that is horizontal, or else LEFT. For
     * example, an unanchored gravity of BOTTOM|END becomes BOTTOM|RIGHT in left-to-right layout
     * and BOTTOM|LEFT in right-to-left layout.
     */
    public final void attachMenuView() {
        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
        int gravity = Gravity.LEFT;
        if (lp.getAnchorId() != View.NO_ID && lp.anchorGravity != Gravity.NO_GRAVITY) {
            final int incomingGravity = lp.anchorGravity;
            gravity = Gravity.isHorizontal(incomingGravity)
                    ? incomingGravity
                    : Gravity.LEFT;
        } else if (lp.gravity != Gravity.NO_GRAVITY && Gravity.isHorizontal(lp.gravity)) {
            gravity = lp.gravity;
        }
        gravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        windowManager.addView(navigationView, createLayoutParams(gravity));
        // Clears the closing guard so the freshly attached panel can be closed again.
        menuClosing = false;
    }

    /**
     * Does nothing if the panel is not open or is already closing. onMenuStateChanged fires only
     * after the closing animation ends and the panel is gone.
     */
    public void closeMenu(boolean createNew, int id) {
        if (!isMenuAttached() || menuClosing) {
            return;
        }
        // Set before the animation starts, so it also blocks the close paths until the next
        // attachMenuView.
        menuClosing = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateCircularClose(createNew, id);
        } else {
            // Before Lollipop the grid fades out and the panel is removed when the icon's
            // 135-degree rotation ends.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 1f, 0.0f);
            objectAnimator.setDuration(200);
            objectAnimator.start();
            RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                    fabIcon.getWidth() / 2, fabIcon.getHeight() / 2);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is removed before the listener runs, so the listener sees
                    // isMenuAttached() as false.
                    detachMenuView();
                    if (adapter != null && adapter.getCreateFileListener() != null) {
                        adapter.getCreateFileListener().onMenuStateChanged(createNew, id);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            fabIcon.startAnimation(rotateAnimation);
        }
    }


    /**
     * removeViewImmediate takes the panel down synchronously; the guard lets both closeMenu and
     * onDetachedFromWindow call this safely in any order.
     */
    public final void detachMenuView() {
        if (isMenuAttached()) {
            windowManager.removeViewImmediate(navigationView);
        }
    }

    /**
     * Sets the grid's top padding to the button's bottom edge; for example, an anchorBounds.bottom
     * of 180 starts the grid 180 px down.
     */
    public final void applyBottomPadding() {
        if (needsBottomPadding) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), anchorBounds.bottom,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    /**
     * Swaps the spacing decoration for a new one built from {0, 75, 0, 0} and the current column
     * count.
     */
    public final void updateGridDecoration() {
        ScreenUtils.getScreenWidth(getContext());
        ScreenUtils.getScreenHeight(getContext());
        int[] padding = {0, 75, 0, 0};
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new GridSpacingDecoration(padding, spanCount);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Removes the panel window when the button leaves its window, so the panel does not stay on
     * screen without it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachMenuView();
    }

    /**
     * Shrinks the reveal from the panel's diagonal to half the button's width, centred on the
     * button, then removes the panel and notifies the listener. For example, a 1080x600 panel with
     * a 168 px button goes from about 1235.5 to 84. The icon turns back by 135 degrees alongside.
     */
    public final void animateCircularClose(final boolean createNew, final int id) {
        final float r = getMaxRadius();
        int cx = anchorBounds.centerX();
        int cy = anchorBounds.centerY();
        float initialRadius = r;
        float finalRadius = getMinRadius();
        Animator reveal = ViewAnimationUtils.createCircularReveal(navigationView, cx, cy,
                initialRadius, finalRadius);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                detachMenuView();
                if (adapter != null && adapter.getCreateFileListener() != null) {
                    adapter.getCreateFileListener().onMenuStateChanged(createNew, id);
                }
            }
        });
        reveal.setDuration(200);
        reveal.start();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                fabIcon.getWidth() / 2, fabIcon.getHeight() / 2);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        fabIcon.startAnimation(rotateAnimation);
    }

    /**
     * Reverse of animateCircularClose: the reveal grows from the button's half width to the
     * panel's diagonal, and the icon switches to the animated drawable, tinted black and turned
     * -135 degrees.
     */
    public final void animateCircularOpen() {
        int cx = anchorBounds.centerX();
        int cy = anchorBounds.centerY();
        float initialRadius = getMinRadius();
        float finalRadius = getMaxRadius();
        Animator reveal = ViewAnimationUtils.createCircularReveal(navigationView, cx, cy,
                initialRadius, finalRadius);
        reveal.setDuration(200);
        reveal.start();
        fabIcon.setImageResource(R.drawable.ic_menu_animated);
        fabIcon.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        // 对icon进行旋转的动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, -135,
                fabIcon.getWidth() / 2, fabIcon.getHeight() / 2);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        fabIcon.startAnimation(rotateAnimation);
    }

    private float getMaxRadius() {
        return (float) Math.hypot(screenBounds.width(), screenBounds.height());
    }

    private float getMinRadius() {
        return anchorBounds.width() / 2.0f;
    }

    /**
     * Only meaningful after the panel has been laid out, which is why both callers run it inside a
     * global-layout listener.
     */
    public final void updateBounds() {
        updateAnchorBounds();
        updateScreenBounds();
    }

    /**
     * Converts the button's visible rect into panel coordinates by subtracting the panel's screen
     * position. For example, a button at (900,1800)-(1068,1968) with the panel at (0,1500) gives
     * (900,300)-(1068,468), with its centre at (984,384).
     */
    public final void updateAnchorBounds() {
        // Get the bounds of this button
        getGlobalVisibleRect(anchorBounds);
        // Make the bounds relative to the navigation view
        int[] menuLocationOnScreen = new int[2];
        navigationView.getLocationOnScreen(menuLocationOnScreen);
        anchorBounds.offset(-menuLocationOnScreen[0], -menuLocationOnScreen[1]);
    }

    public final void updateScreenBounds() {
        navigationView.getGlobalVisibleRect(screenBounds);
    }

    public void setCheckedItem(int id) {
        navigationView.setCheckedItem(id);
    }

    /**
     * The listener is stored on the adapter, and both close paths read it back from there,
     * skipping the callback when it is null.
     */
    public void setCreateFileListener(CreateFileListener listener) {
        if (adapter != null) {
            adapter.setCreateFileListener(listener);
        }
    }

    /**
     * Keeps the panel's background tint the same as the button's.
     */
    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationView.setBackgroundTintList(tint);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.viewHierarchyState = new SparseArray<>();
        navigationView.saveHierarchyState(savedState.viewHierarchyState);
        // Records whether the panel is attached, not the slide state held in the opened field.
        savedState.opened = isMenuAttached();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires a state produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        navigationView.restoreHierarchyState(savedState.viewHierarchyState);
        // A panel that was open is re-attached without a reveal. The icon shows the close
        // drawable, and attaching is posted so it runs after the current restore pass instead of
        // during it.
        if (savedState.opened) {
            fabIcon.setImageResource(R.drawable.ic_close_vector);
            post(new Runnable() {
                @Override
                public void run() {
                    attachMenuView();
                    navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            updateBounds();
                            applyBottomPadding();
                        }
                    });
                }
            });
        }
    }

}
