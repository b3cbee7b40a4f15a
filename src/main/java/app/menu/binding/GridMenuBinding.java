/*
 * Binds an already-inflated menu layout rooted in a ConstraintLayout and holds its RecyclerView
 * grid, its collapse icon and its divider LinearLayout in final fields. FloatMenuPopupBinding
 * calls bind on the sub-view it finds. The views are looked up in declaration order, and the first
 * one missing stops the bind with a NullPointerException that names its ID.
 */
package app.menu.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

/**
 * 展开态菜单布局View Binding类
 * 支持findViewById方式绑定
 */
public final class GridMenuBinding {
    public final ConstraintLayout rootView;

    /**
     * Only the RecyclerView reference is held here; no adapter or layout manager is set by this
     * class.
     */
    public final RecyclerView gridMenuList;

    public final AppCompatImageView collapseMenuIcon;

    public final LinearLayout gridMenuDivider;

    public GridMenuBinding(ConstraintLayout rootView,
            RecyclerView gridMenuList,
            AppCompatImageView collapseMenuIcon,
            LinearLayout gridMenuDivider) {
        this.rootView = rootView;
        this.gridMenuList = gridMenuList;
        this.collapseMenuIcon = collapseMenuIcon;
        this.gridMenuDivider = gridMenuDivider;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GridMenuBinding bind(View rootView) {
        RecyclerView gridMenuList = rootView.findViewById(R.id.grid_menu);
        if (gridMenuList == null) {
            String missingId = rootView.getResources().getResourceName(R.id.grid_menu);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        AppCompatImageView collapseMenuIcon = rootView.findViewById(R.id.iv_collopse_menu);
        if (collapseMenuIcon == null) {
            String missingId = rootView.getResources().getResourceName(R.id.iv_collopse_menu);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        LinearLayout gridMenuDivider = rootView.findViewById(R.id.ll_grid_menu_divider);
        if (gridMenuDivider == null) {
            String missingId = rootView.getResources().getResourceName(R.id.ll_grid_menu_divider);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must itself be a ConstraintLayout, not just contain one; any
        // other root type throws ClassCastException.
        return new GridMenuBinding((ConstraintLayout) rootView,
                gridMenuList,
                collapseMenuIcon,
                gridMenuDivider);
    }
}
