/*
 * Holds typed references to the views of a container fragment: a DachshundTabLayout, a divider
 * view and a ViewPager2, together with the frame_tab FrameLayout. inflate builds
 * fragment_page_style_container and passes its root to bind. bind requires four ids in order and
 * throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

public final class FragmentPageStyleContainerBinding {
    public final LinearLayout rootLayout;

    public final DachshundTabLayout tabLayout;

    public final View lineView;

    public final ViewPager2 viewPager;

    /**
     * bind passes the frame_tab FrameLayout second, right after the root. The tab layout, line
     * view and pager follow in that order.
     */
    public FragmentPageStyleContainerBinding(LinearLayout rootView,
            FrameLayout frameTab,
            DachshundTabLayout tabLayout,
            View lineView,
            ViewPager2 viewPager) {
        this.rootLayout = rootView;
        this.tabLayout = tabLayout;
        this.lineView = lineView;
        this.viewPager = viewPager;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static FragmentPageStyleContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_page_style_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPageStyleContainerBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // frame_tab is required in its own right. A layout without it throws before the tab
            // layout is even searched for.
            id = R.id.frame_tab;
            FrameLayout frameTab = (FrameLayout) rootView.findViewById(id);
            if (frameTab == null) {
                break missingId;
            }
            id = R.id.tab_first_container;
            DachshundTabLayout tabFirstContainer = (DachshundTabLayout) rootView.findViewById(id);
            if (tabFirstContainer == null) {
                break missingId;
            }
            id = R.id.view_line_first_container;
            View viewLineFirstContainer = rootView.findViewById(id);
            if (viewLineFirstContainer == null) {
                break missingId;
            }
            id = R.id.viewpager_first_container;
            ViewPager2 viewpagerFirstContainer = (ViewPager2) rootView.findViewById(id);
            if (viewpagerFirstContainer == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all four lookups succeed, so a wrong
            // root type is reported after the ids are checked.
            return new FragmentPageStyleContainerBinding((LinearLayout) rootView, frameTab, tabFirstContainer,
                    viewLineFirstContainer, viewpagerFirstContainer);
        }
        // Example: without viewpager_first_container, the message names that id, because it was
        // the last value assigned before the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
