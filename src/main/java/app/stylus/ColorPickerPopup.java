/*
 * A popup colour picker with two layouts. The collapsed layout shows recent colours; the expanded
 * layout shows a shade grid driven by a horizontal colour slider. Moving the slider sets the shade
 * grid's base colour. Picking a shade adds it to the recent colours, reports the parsed colour int
 * to the Callback and collapses the popup. Picking a recent colour reports it without collapsing.
 * The recent adapter's "more colour" action expands the popup and the back button collapses it.
 * showAsDropDown stores the anchor view and offsets so later resizes can call update at the same
 * place.
 */
package app.stylus;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.layout.ColorUtils;
import app.ui.binding.PenColorBinding;
import app.analytics3.AppController;
import app.ai.route.ShadeColorAdapter;
import app.theme.ThemeColors;

public class ColorPickerPopup extends PopupWindow implements View.OnClickListener {
    /**
     * -1 in both offsets means showAsDropDown has not yet been called; showCollapsed uses this to
     * decide between setting the size and repositioning.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    public View anchorView;
    public PenColorBinding binding;
    public Callback callback;
    public RecentColorAdapter recentAdapter;
    public ShadeColorAdapter shadeAdapter;

    public interface Callback {
        void onColorSelected(int i);
    }

    public ColorPickerPopup(PenColorBinding penColorBinding, Callback callback2) {
        // -2 is WRAP_CONTENT for width and height; showCollapsed replaces these with fixed sizes
        // straight away.
        super(penColorBinding.getRoot(), -2, -2);
        this.binding = penColorBinding;
        this.callback = callback2;
        // initViews must come before showCollapsed, because showCollapsed sends sizes only to
        // adapters that already exist.
        initViews();
        setOutsideTouchable(false);
        showCollapsed();
    }

    /**
     * Receives shade-grid picks as colour strings. The string goes to the recent list unchanged
     * and to the callback as an int from ColorUtils.parseColorString.
     */
    private void onColorPicked(String str) {
        this.recentAdapter.addRecentColor(str);
        Callback callback2 = this.callback;
        if (callback2 != null) {
            callback2.onColorSelected(ColorUtils.parseColorString(str));
        }
        showCollapsed();
    }

    /**
     * Returns "#000000" only when no recent adapter exists, which cannot happen once the
     * constructor has run initViews.
     */
    public String getHexColor() {
        RecentColorAdapter recentColorAdapter = this.recentAdapter;
        return recentColorAdapter == null ? "#000000" : recentColorAdapter.getSelectedColor();
    }

    public final void initViews() {
        // The card colour follows dark mode here and again in showAsDropDown, so a theme switch
        // made after construction is applied on the next show.
        this.binding.cardBg.setCardBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_35363A : R.color.fill_color_ffffff));
        this.binding.ivBack.setOnClickListener(this);
        this.recentAdapter = new RecentColorAdapter();
        this.recentAdapter.setListener(new RecentColorAdapter.RecentColorListener() {
            @Override
            public void onMoreColorClick() {
                ColorPickerPopup.this.showExpanded();
            }

            @Override
            public void onColorSelected(String str) {
                if (ColorPickerPopup.this.callback != null) {
                    ColorPickerPopup.this.callback.onColorSelected(ColorUtils.parseColorString(str));
                }
            }
        });
        this.binding.recyclerRecentColor.setAdapter(this.recentAdapter);
        // Seven recent colours per row.
        this.binding.recyclerRecentColor.setLayoutManager(new GridLayoutManager(this.binding.getRoot().getContext(), 7));
        this.shadeAdapter = new ShadeColorAdapter();
        this.shadeAdapter.setOnColorSelectListener(str -> onColorPicked(str));
        this.binding.recyclerDynamicColor.setAdapter(this.shadeAdapter);
        // Nine shades per row. The grid's size is fixed, and nested scrolling is off so it does
        // not scroll inside the popup.
        this.binding.recyclerDynamicColor.setLayoutManager(new GridLayoutManager(this.binding.getRoot().getContext(), 9));
        this.binding.recyclerDynamicColor.setHasFixedSize(true);
        this.binding.recyclerDynamicColor.setNestedScrollingEnabled(false);
        this.binding.pickerBackgroundColor.setOrientation(ColorPickerView2.Orientation.HORIZONTAL);
        this.binding.pickerBackgroundColor.setOnColorPickerChangeListener(new ColorPickerView2.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView2 colorPickerView2, int i) {
                // The slider colour becomes the base from which the shade grid builds its colours.
                ColorPickerPopup.this.shadeAdapter.setBaseColor(i);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Before update, the popup is widened to the 424 by 180 dimension, and its x offset is moved
     * left by the 76 dimension from the stored anchor offset. For example, an anchorX of 100 and a
     * 76 dimension of 76 px give 24.
     */
    public final void showExpanded() {
        this.binding.frameRecentColor.setVisibility(View.GONE);
        this.binding.constraintMoreColor.setVisibility(View.VISIBLE);
        update(this.anchorView, this.anchorX - ((int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_76)), this.anchorY, (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_424), (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_180));
    }

    public final void showCollapsed() {
        this.binding.frameRecentColor.setVisibility(View.VISIBLE);
        this.binding.constraintMoreColor.setVisibility(View.GONE);
        int dimension = (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_348);
        int dimension2 = (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_60);
        // Not shown yet: only set the size; otherwise reposition at the anchor.
        if (this.anchorX == -1 && this.anchorY == -1) {
            setWidth(dimension);
            setHeight(dimension2);
        } else {
            update(this.anchorView, this.anchorX, this.anchorY, dimension, dimension2);
        }
        // Inner content sizes (328 by 40) are smaller than the popup (348 by 60). The recent
        // adapter gets both values and the shade adapter gets only the width.
        int dimension3 = (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_328);
        int dimension4 = (int) this.binding.getRoot().getContext().getResources().getDimension(R.dimen.width_size_default_40);
        RecentColorAdapter recentColorAdapter = this.recentAdapter;
        if (recentColorAdapter != null) {
            recentColorAdapter.setSize(dimension3, dimension4);
        }
        ShadeColorAdapter shadeColorAdapter = this.shadeAdapter;
        if (shadeColorAdapter != null) {
            shadeColorAdapter.setWidth(dimension3);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only ivBack is registered with this listener, so any other view just passes through to
        // click tracking.
        if (view.getId() == this.binding.ivBack.getId()) {
            showCollapsed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void showAsDropDown(View view, int i, int i2) {
        // The anchor is stored after super shows the popup, and only then are later calls to
        // showExpanded and showCollapsed able to reposition it.
        super.showAsDropDown(view, i, i2);
        this.anchorView = view;
        this.anchorX = i;
        this.anchorY = i2;
        PenColorBinding penColorBinding = this.binding;
        if (penColorBinding != null) {
            penColorBinding.cardBg.setCardBackgroundColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_35363A : R.color.fill_color_ffffff));
        }
    }
}
