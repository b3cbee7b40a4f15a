/*
 * Binds the activity_main layout: a ViewPager2, a shadow view, a loading frame, a file-operation
 * area of nested layouts, and a navigation bar held as its own TabBarBinding. inflate builds the
 * tree and passes the new root to bind. bind finds every required ID in a fixed order and either
 * returns the holder or throws a NullPointerException naming the first ID not found. The
 * one-argument inflate uses no parent, so the root gets no layout params from one and is never
 * attached.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class MainActivityBinding {
    public final ConstraintLayout rootView;

    /**
     * Found under ID constraint_file_ope.
     */
    public final ConstraintLayout fileOperationLayout;

    /**
     * Found under ID coordinator_file_ope.
     */
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Found under ID frame_file_ope.
     */
    public final FrameLayout fileOperationFrame;

    /**
     * Found under ID frame_loading.
     */
    public final FrameLayout loadingFrame;

    /**
     * Nested holder built by TabBarBinding.bind from the view with ID main_navigation.
     */
    public final TabBarBinding mainNavigation;

    public final View viewShadow;

    /**
     * Found under ID viewpage_main.
     */
    public final ViewPager2 viewPager;

    /**
     * Arguments must follow bind's order. Several share a type, so a swap would compile without
     * error.
     */
    public MainActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout fileOperationLayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull FrameLayout fileOperationFrame,
            @NonNull FrameLayout loadingFrame, @NonNull TabBarBinding mainNavigation,
            @NonNull ConstraintLayout rootLayout, @NonNull ProgressBar progressBarMain,
            @NonNull View viewShadow, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.fileOperationLayout = fileOperationLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.fileOperationFrame = fileOperationFrame;
        this.loadingFrame = loadingFrame;
        this.mainNavigation = mainNavigation;
        this.viewShadow = viewShadow;
        this.viewPager = viewPager;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root, not parent. A given
        // parent still supplies layout params, and the root is attached below only if requested.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Needs a non-null parent when attachToParent is true; the one-argument overload passes
        // false and never enters this branch.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.constraint_file_ope;
            ConstraintLayout fileOperationLayout = rootView.findViewById(id);
            if (fileOperationLayout == null) {
                break missingId;
            }

            id = R.id.coordinator_file_ope;
            CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.frame_file_ope;
            FrameLayout fileOperationFrame = rootView.findViewById(id);
            if (fileOperationFrame == null) {
                break missingId;
            }

            id = R.id.frame_loading;
            FrameLayout loadingFrame = rootView.findViewById(id);
            if (loadingFrame == null) {
                break missingId;
            }

            id = R.id.main_navigation;
            // Looked up as a plain View because only its presence is checked here; typed access to
            // its children comes from the nested binding below.
            View mainNavigation = rootView.findViewById(id);
            if (mainNavigation == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so any failure inside TabBarBinding.bind surfaces
            // ahead of a missing progressBar_main or a later ID.
            TabBarBinding binding_mainNavigation = TabBarBinding.bind(mainNavigation);

            // The cast sits mid-sequence, so a root that is not a ConstraintLayout throws
            // ClassCastException only after the first five IDs and the nested bind succeed.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.progressBar_main;
            ProgressBar progressBarMain = rootView.findViewById(id);
            if (progressBarMain == null) {
                break missingId;
            }

            id = R.id.view_shadow;
            View viewShadow = rootView.findViewById(id);
            if (viewShadow == null) {
                break missingId;
            }

            id = R.id.viewpage_main;
            ViewPager2 viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            return new MainActivityBinding((ConstraintLayout) rootView, fileOperationLayout,
                    coordinatorLayout, fileOperationFrame, loadingFrame, binding_mainNavigation, rootLayout, progressBarMain,
                    viewShadow, viewPager);
        }
        // id holds the last ID assigned before the break. For example, with view_shadow absent it
        // is R.id.view_shadow, and viewpage_main is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
