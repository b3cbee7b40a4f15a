/*
 * Binds the floating menu popup layout, whose root LinearLayout holds two included sub-layouts:
 * one bound by ExpandedMenuBinding and one by GridMenuBinding. inflate creates the tree, and bind
 * finds each container by ID and hands the inner lookups to that nested binding's own bind. The
 * result exposes both nested bindings so callers can reach their views. A missing view at either
 * level ends in a NullPointerException that names its ID.
 */
package app.menu.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnoro.mindmasterg.R;

/**
 * 悬浮菜单main布局View Binding类
 * 支持findViewById方式绑定
 */
public final class FloatMenuPopupBinding {
    public final LinearLayout rootView;

    public final ExpandedMenuBinding collapsedBinding;

    public final GridMenuBinding expandedBinding;

    public FloatMenuPopupBinding(LinearLayout rootView,
            ExpandedMenuBinding collapsedBinding,
            GridMenuBinding expandedBinding) {
        this.rootView = rootView;
        this.collapsedBinding = collapsedBinding;
        this.expandedBinding = expandedBinding;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FloatMenuPopupBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is not added to
        // one; attaching it is left to the caller.
        return inflate(inflater, null, false);
    }

    public static FloatMenuPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_float_menu_popup_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FloatMenuPopupBinding bind(View rootView) {
        ExpandedMenuBinding collapsedBinding = null;
        View bubbleMenuCollopsedView = rootView.findViewById(R.id.bubble_menu_collopsed_view);
        if (bubbleMenuCollopsedView != null) {
            // The nested bind throws on its own when the included layout lacks an inner view, so
            // the null check below fires only when the container itself is absent.
            collapsedBinding = ExpandedMenuBinding.bind(bubbleMenuCollopsedView);
        }
        if (collapsedBinding == null) {
            String missingId = rootView.getResources().getResourceName(R.id.bubble_menu_collopsed_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        GridMenuBinding expandedBinding = null;
        View bubbleMenuExpandedView = rootView.findViewById(R.id.bubble_menu_expanded_view);
        if (bubbleMenuExpandedView != null) {
            expandedBinding = GridMenuBinding.bind(bubbleMenuExpandedView);
        }
        if (expandedBinding == null) {
            String missingId = rootView.getResources().getResourceName(R.id.bubble_menu_expanded_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new FloatMenuPopupBinding((LinearLayout) rootView,
                collapsedBinding,
                expandedBinding);
    }
}
