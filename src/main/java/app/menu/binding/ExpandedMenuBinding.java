/*
 * Wraps an already-inflated menu view and holds its icon and its LinearLayout list, found by ID,
 * in final fields. There is no inflate method; FloatMenuPopupBinding calls bind on the sub-view it
 * finds. bind stops at the first missing child, and the root must itself be a LinearLayout or the
 * cast below throws ClassCastException.
 */
package app.menu.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

/**
 * 折叠态菜单布局View Binding类
 * 支持findViewById方式绑定
 */
public final class ExpandedMenuBinding {
    public final LinearLayout rootView;

    public final AppCompatImageView expandedMenuIcon;

    public final LinearLayout menuList;

    public ExpandedMenuBinding(LinearLayout rootView,
            AppCompatImageView expandedMenuIcon,
            LinearLayout menuList) {
        this.rootView = rootView;
        this.expandedMenuIcon = expandedMenuIcon;
        this.menuList = menuList;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ExpandedMenuBinding bind(View rootView) {
        AppCompatImageView expandedMenuIcon = rootView.findViewById(R.id.iv_expanded_menu);
        if (expandedMenuIcon == null) {
            // getResourceName turns the numeric ID into its package:type/entry name, so the
            // exception message says which view the layout lacks.
            String missingId = rootView.getResources().getResourceName(R.id.iv_expanded_menu);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        LinearLayout menuList = rootView.findViewById(R.id.ll_menu_list);
        if (menuList == null) {
            String missingId = rootView.getResources().getResourceName(R.id.ll_menu_list);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ExpandedMenuBinding((LinearLayout) rootView,
                expandedMenuIcon,
                menuList);
    }
}
