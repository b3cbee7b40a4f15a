/*
 * Shows MenuItem entries in a popup, either as one row of icon views (mode 1) or as a RecyclerView
 * grid backed by MenuAdapter. setItems copies the entries and calls refresh. refresh first sizes
 * the layout through computeRowCount, then fills the bound layout that matches mode and hides the
 * other one. The collapse and expand icons only notify the MenuListener, and setMode on its own
 * does not redraw. The show and dismiss overrides keep the shown flag that isMenuShown reports.
 */
package app.pattern.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.menu.binding.FloatMenuPopupBinding;
import app.analytics3.AppController;
import app.util.DensityUtils;
import app.livedata.LiveDataBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 弹出菜单：mode 为 1 时折叠为单行显示，否则以网格形式展开显示全部菜单项
 */
public class MenuPopup extends PopupWindow {
    public Context context;
    /**
     * Items per row. computeRowCount recomputes it from the screen width, so this starting value
     * of 6 lasts only until the first refresh.
     */
    public int visibleCount = 6;
    public int rowCount = 1;
    public FloatMenuPopupBinding binding;
    /**
     * Filled by setItems; in grid mode this same list object is handed to the adapter.
     */
    public List<MenuItem> items = new CopyOnWriteArrayList<>();
    // 1：折叠（单行）；其他值：展开（网格）
    public int mode = 1;
    public MenuAdapter adapter = new MenuAdapter();
    public MenuListener listener;
    public boolean shown;

    public MenuPopup(Context context) {
        super(context);
        this.context = context;
        this.binding = FloatMenuPopupBinding.inflate(LayoutInflater.from(context));
        // Touches outside the window do not dismiss it, and the interceptor returns false, which
        // leaves every touch to normal dispatch.
        setOutsideTouchable(false);
        setBackgroundDrawable(ContextCompat
                .getDrawable(context, R.drawable.alpha_none));
        setTouchInterceptor((v, event) -> false);
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SensorsDataInstrumented
    private void onCollapseClick(View v) {
        if (listener != null) listener.onCollapse();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onExpandClick(View v) {
        if (listener != null) listener.onExpand();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public int getPopupHeight() {
        // Collapsed mode uses a fixed 40dp. Grid mode uses 16dp plus 64dp per row, so 3 rows give
        // 208dp, converted to pixels.
        return mode == 1 ? DensityUtils.dpToPx(context, 40) : DensityUtils.dpToPx(context, 16 + 64 * rowCount);
    }

    public int getPopupWidth() {
        // Collapsed mode uses 36dp plus 48dp per visible item, so 6 items give 324dp. Grid mode
        // uses 8dp plus 48dp per column, so 6 columns give 296dp.
        return mode == 1 ? DensityUtils.dpToPx(context, 36 + 48 * visibleCount) : DensityUtils.dpToPx(context, 8 + 48 * visibleCount);
    }

    public final void refresh() {
        // Must run first, because the branches below read visibleCount and rowCount, and
        // getPopupHeight depends on rowCount.
        computeRowCount();
        if (items.size() <= 0) {
            binding.expandedBinding.getRoot().setVisibility(View.GONE);
            binding.collapsedBinding.getRoot().setVisibility(View.GONE);
        } else {
            if (mode == 1) {
                binding.collapsedBinding.getRoot().setVisibility(View.VISIBLE);
                binding.expandedBinding.getRoot().setVisibility(View.GONE);
                // After removeAllViews the child count is zero, so the code below inflates
                // visibleCount fresh item views on every refresh.
                binding.collapsedBinding.menuList.removeAllViews();
                int currentChildCount = binding.collapsedBinding.menuList.getChildCount();
                if (currentChildCount > visibleCount) {
                    binding.collapsedBinding.menuList.removeViews(visibleCount, currentChildCount);
                } else if (currentChildCount < visibleCount) {
                    for (int i = currentChildCount; i < visibleCount; i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_item_collopsed, null, false);
                        binding.collapsedBinding.menuList.addView(view);
                    }
                }
                // visibleCount was clamped to items.size(), so items.get(i) stays in range; items
                // beyond visibleCount do not appear in this row.
                for (int i = 0; i < visibleCount; i++) {
                    View v = binding.collapsedBinding.menuList.getChildAt(i);
                    MenuItem item = items.get(i);
                    ((AppCompatImageView) (v.findViewById(R.id.iv_menu_icon))).setImageResource(item.getIconRes());
                    v.setOnClickListener(v1 -> {
                        try {
                            item.getOnClick().onClick(v1);
                        } catch (Exception e) {
                            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v1);
                    });
                }

                // In the row layout, expandedMenuIcon reports onCollapse to the listener.
                binding.collapsedBinding.expandedMenuIcon.setOnClickListener(this::onCollapseClick);
            } else {
                binding.collapsedBinding.getRoot().setVisibility(View.GONE);
                binding.expandedBinding.getRoot().setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams lp = binding.expandedBinding.gridMenuList.getLayoutParams();
                // Grid height is the popup height minus 16dp, so 2 rows give 144dp - 16dp = 128dp.
                lp.height = getPopupHeight() - DensityUtils.dpToPx(AppController.getAppContext(), 16);
                lp.width = getPopupWidth();
                binding.expandedBinding.gridMenuList.setLayoutParams(lp);
                binding.expandedBinding.gridMenuList.setHasFixedSize(true);
                // A new layout manager with visibleCount spans is installed on every refresh.
                binding.expandedBinding.gridMenuList.setLayoutManager(new StaggeredGridLayoutManager(visibleCount, StaggeredGridLayoutManager.VERTICAL));
                binding.expandedBinding.gridMenuList.setAdapter(adapter);

                // Passes the popup's own list, so the popup and the adapter share one list object.
                adapter.setItems(items);

                // One divider is added per boundary between rows, rowCount - 1 in all, so a single
                // row gets none.
                binding.expandedBinding.gridMenuDivider.removeAllViews();
                for (int i = 1; i < rowCount; i++) {
                    View v = LayoutInflater.from(context).inflate(R.layout.layout_grid_menu_divider,
                            binding.expandedBinding.gridMenuDivider,
                            false);
                    binding.expandedBinding.gridMenuDivider.addView(v);
                }

                // In the grid layout, collapseMenuIcon reports onExpand to the listener.
                binding.expandedBinding.collapseMenuIcon.setOnClickListener(this::onExpandClick);
            }
        }
    }

    /**
     * 根据屏幕宽度计算每行显示的菜单项数量及行数
     */
    public final int computeRowCount() {
        // screenWidthDp comes from the current configuration, so rotating or resizing can change
        // the count on the next refresh.
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        if (screenWidth >= 800) {
            visibleCount = 8;
        } else if (screenWidth >= 600) {
            visibleCount = 6;
        } else {
            visibleCount = 6;
        }
        // When there are fewer items than columns, the row shrinks to the item count; an empty
        // list gives visibleCount 0.
        if (visibleCount > items.size()) visibleCount = items.size();
        if (mode == 1) {
            rowCount = 1;
        } else {
            // For example, 14 items at 6 per row give ceil(2.33) = 3 rows. With no items, 0 / 0f
            // is NaN, and the int cast turns it into 0 rows.
            rowCount = (int) Math.ceil(items.size() * 1f / visibleCount);
        }
        return rowCount;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared only after the superclass has closed the window; isMenuShown depends on this
        // flag and on the show overrides below.
        shown = false;
    }

    public boolean isMenuShown() {
        return shown;
    }

    public void setItems(List<MenuItem> items) {
        // A null list keeps the current items, but refresh still runs.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        refresh();
    }

    public void setMode(int mode) {
        // Takes effect only on the next refresh or setItems call.
        this.mode = mode;
    }


    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public void showAsDropDown(View anchor) {
        // Each show variant sets shown only after the superclass call returns, so a show that
        // throws leaves shown false.
        super.showAsDropDown(anchor);
        shown = true;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.shown = true;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        this.shown = true;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        this.shown = true;
    }

    public interface MenuListener {
        void onCollapse();

        void onExpand();
    }
}
