/*
 * Inflates or wraps the fragment_style_container layout and exposes its DachshundTabLayout, a
 * plain View and its NoScrollViewPager as typed fields. inflate delegates to bind. bind checks the
 * three IDs in order, throws on the first one that is absent, and then casts the root to
 * LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

public final class StyleContainerBinding {
    public final LinearLayout rootView;
    public final DachshundTabLayout tabLayout;
    public final View lineView;
    public final NoScrollViewPager viewPager;

    public static StyleContainerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false and attaches afterwards through addView; passing true
        // with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_style_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StyleContainerBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.tab_first_container;
            DachshundTabLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }
            id = R.id.view_line_first_container;
            // Looked up as a plain View, so any view type carrying view_line_first_container is
            // accepted.
            View lineView = rootView.findViewById(id);
            if (lineView == null) {
                break missingId;
            }
            id = R.id.viewpager_first_container;
            NoScrollViewPager viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }
            // The LinearLayout cast runs only after all three lookups, so a wrong root type throws
            // ClassCastException instead of the missing-view exception.
            return new StyleContainerBinding((LinearLayout) rootView, tabLayout, lineView, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public StyleContainerBinding( LinearLayout rootView, DachshundTabLayout tabLayout,
                                  View lineView, NoScrollViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.lineView = lineView;
        this.viewPager = viewPager;
    }

    public LinearLayout getRootView() {
        return rootView;
    }
}
