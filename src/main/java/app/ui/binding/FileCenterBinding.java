/*
 * Gives typed access to a file-center screen. It exposes a header and a selection bar, each
 * wrapped in its own binding class, a create-document image inside a shadowed container, a sliding
 * tab strip, a divider view and a ViewPager2. inflate builds the layout without attaching it, adds
 * it to the parent if asked, then calls bind. bind checks each child ID in order and throws on the
 * first one missing. A nested binding is created as soon as its host view is found, so its own
 * lookups run in the middle of this one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.edbase.common.ShadowConstraintLayout;
import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

/** View binding for the fragment_phone_global_file_center layout. */
public final class FileCenterBinding {
    /**
     * The same object as the view passed to bind.
     */
    public final ConstraintLayout rootView;

    /**
     * Binding built by CloudFileHeaderBinding.bind, using the view found under file_navigation as
     * its root.
     */
    public final CloudFileHeaderBinding fileNavigation;

    public final AppCompatImageView ivCreateDoc;

    /**
     * Binding built by SelectBarBinding2.bind from the view found under select_navigation.
     */
    public final SelectBarBinding2 selectNavigation;

    public final ShadowConstraintLayout shadowCreate;

    public final SlidingTabLayout tabFileCenter;

    public final View viewLine;

    public final ViewPager2 viewpagerFile;

    /**
     * Arguments arrive in bind's lookup order. When adding a view, keep this list and the call in
     * bind in step.
     */
    public FileCenterBinding(ConstraintLayout rootView,
                             CloudFileHeaderBinding fileNavigation,
                             FrameLayout frameLoading,
                             FrameLayout frameTop,
                             AppCompatImageView ivCreateDoc,
                             ConstraintLayout projectRootLayout,
                             ProgressBar progressBarMain,
                             SelectBarBinding2 selectNavigation,
                             ShadowConstraintLayout shadowCreate,
                             SlidingTabLayout tabFileCenter,
                             View viewLine,
                             ViewPager2 viewpagerFile) {
        this.rootView = rootView;
        this.fileNavigation = fileNavigation;
        this.ivCreateDoc = ivCreateDoc;
        this.selectNavigation = selectNavigation;
        this.shadowCreate = shadowCreate;
        this.tabFileCenter = tabFileCenter;
        this.viewLine = viewLine;
        this.viewpagerFile = viewpagerFile;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FileCenterBinding bind(View rootView) {
        int id;
        // Labelled block: success returns inside it, so the exception below is reached only
        // through a break.
        missingId: {
            // id is set before each lookup so that, after a break, it names the missing view.
            id = R.id.file_navigation;
            View viewFileNavigation = rootView.findViewById(id);
            if (viewFileNavigation == null) {
                break missingId;
            }

            // Runs before frame_loading is checked, so anything thrown while binding the header
            // happens before this class checks its later IDs.
            CloudFileHeaderBinding fileNavigation = CloudFileHeaderBinding.bind(viewFileNavigation);

            id = R.id.frame_loading;
            FrameLayout frameLoading = rootView.findViewById(id);
            if (frameLoading == null) {
                break missingId;
            }

            id = R.id.frame_top;
            FrameLayout frameTop = rootView.findViewById(id);
            if (frameTop == null) {
                break missingId;
            }

            id = R.id.iv_create_doc;
            AppCompatImageView ivCreateDoc = rootView.findViewById(id);
            if (ivCreateDoc == null) {
                break missingId;
            }

            // Needs no lookup and leaves id unchanged. A root that is not a ConstraintLayout
            // throws ClassCastException here, before progressBar_main and later IDs are checked.
            ConstraintLayout projectRootLayout = (ConstraintLayout) rootView;

            id = R.id.progressBar_main;
            ProgressBar progressBarMain = rootView.findViewById(id);
            if (progressBarMain == null) {
                break missingId;
            }

            id = R.id.select_navigation;
            View viewSelectNavigation = rootView.findViewById(id);
            if (viewSelectNavigation == null) {
                break missingId;
            }
            // The nested bind gets the included view, not this root, so its IDs are searched only
            // inside select_navigation.
            SelectBarBinding2 selectNavigation = SelectBarBinding2.bind(viewSelectNavigation);

            id = R.id.shadow_create;
            ShadowConstraintLayout shadowCreate = rootView.findViewById(id);
            if (shadowCreate == null) {
                break missingId;
            }

            id = R.id.tab_file_center;
            SlidingTabLayout tabFileCenter = rootView.findViewById(id);
            if (tabFileCenter == null) {
                break missingId;
            }

            id = R.id.view_line;
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            id = R.id.viewpager_file;
            ViewPager2 viewpagerFile = rootView.findViewById(id);
            if (viewpagerFile == null) {
                break missingId;
            }

            return new FileCenterBinding((ConstraintLayout) rootView, fileNavigation, frameLoading, frameTop,
                ivCreateDoc, projectRootLayout, progressBarMain, selectNavigation, shadowCreate, tabFileCenter,
                viewLine, viewpagerFile);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    public static FileCenterBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout root itself
        // and parent only supplies its layout params. addView then attaches it when asked.
        View root = inflater.inflate(R.layout.fragment_phone_global_file_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if an ID is missing the exception is thrown while the
        // view is already in parent.
        return bind(root);
    }
}
