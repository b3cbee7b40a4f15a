/*
 * Drives a color panel for the current document selection, made of four lists: a recent-color grid
 * (shapeAdapter), a nine-column preset grid, a nine-cell shade row fed by a horizontal color
 * picker, and a theme color list (recentAdapter). initData observes the inherited view models. A
 * menu event sets selectedType, the caption and colorKey, and resizes the grids; the other
 * observers restyle the panel for dark mode and pass theme colors and the selected node to
 * recentAdapter. Every color pick ends in applyColor, which uses selectedType to choose the view
 * model setter and the page editor call, then marks the color in shapeAdapter. The observers and
 * handlers rely on the binding and adapters that onCreateView creates.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.editor.main.AdapterListFragment;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.diagram.theme.ThemeColor;
import app.ui.binding.ColorFragmentBinding;

public class ShapeColorFragment extends AdapterListFragment implements View.OnClickListener {

    public ColorFragmentBinding binding;

    /**
     * The current target for picked colors, taken from the last menu event. The start value -1
     * sends picks to the page background, and values 5 to 10 reach their own cases in applyColor.
     */
    public int selectedType = -1;

    public PageColorAdapter shapeAdapter;
    public PresetColorAdapter presetAdapter;
    public ShadeColorAdapter shadeAdapter;
    public TopicColorAdapter recentAdapter;

    /**
     * The key handed to shapeAdapter.updateColors. Each menu event sets it before making that
     * call.
     */
    public String colorKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ColorFragmentBinding.inflate(inflater, container, false);
        binding.ivBack.setOnClickListener(this);

        // Each adapter is created with a null listener and then given a method reference, so each
        // list reports to its own handler.
        shapeAdapter = new PageColorAdapter(null);
        shapeAdapter.setListener(this::onStandardColorSelected);
        binding.recyclerRecentColor.setAdapter(shapeAdapter);
        // The recent grid uses eight columns; the preset and shade grids use nine.
        binding.recyclerRecentColor.setLayoutManager(new GridLayoutManager(requireContext(), 8));
        binding.recyclerRecentColor.setHasFixedSize(true);
        binding.recyclerRecentColor.setNestedScrollingEnabled(false);

        presetAdapter = new PresetColorAdapter(null);
        presetAdapter.setOnColorSelectListener(this::onFillColorSelected);
        binding.recyclerFixedColor.setAdapter(presetAdapter);
        binding.recyclerFixedColor.setLayoutManager(new GridLayoutManager(requireContext(), 9));
        binding.recyclerFixedColor.setHasFixedSize(true);
        binding.recyclerFixedColor.setNestedScrollingEnabled(false);

        shadeAdapter = new ShadeColorAdapter();
        shadeAdapter.setOnColorSelectListener(this::onShadeColorSelected);
        binding.recyclerDynamicColor.setAdapter(shadeAdapter);
        binding.recyclerDynamicColor.setLayoutManager(new GridLayoutManager(requireContext(), 9));
        binding.recyclerDynamicColor.setHasFixedSize(true);
        binding.recyclerDynamicColor.setNestedScrollingEnabled(false);

        recentAdapter = new TopicColorAdapter(binding.recyclerThemeColor);
        recentAdapter.setColorListener(this::onLineColorSelected);
        binding.recyclerThemeColor.setAdapter(recentAdapter);
        binding.recyclerThemeColor.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerThemeColor.setHasFixedSize(true);
        binding.recyclerThemeColor.setNestedScrollingEnabled(false);

        // Dragging the picker only regenerates the nine shades. No color is applied until a shade
        // is tapped.
        binding.pickerBackgroundColor.setOrientation(ColorPickerView2.Orientation.HORIZONTAL);
        binding.pickerBackgroundColor.setOnColorPickerChangeListener(new ColorPickerView2.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView2 colorPicker, int color) {
                shadeAdapter.setBaseColor(color);
            }
        });

        return binding.getRoot();
    }

    @Override
    public void initData() {
        canvasViewModel
                .getMenuEvent()
                .observe(this, new Observer<ImageViewModel.MenuEvent>() {
                    @Override
                    public void onChanged(ImageViewModel.MenuEvent selection) {
                        selectedType = selection.getShapeType();
                        // The caption area is shown for any type of 0 or more and hidden for -1.
                        binding.constraintColor.setVisibility(selectedType > -1 ? View.VISIBLE : View.GONE);
                        int type = selection.getShapeType();
                        // Types 5 and 7 share the fill caption and background key, and 6 and 8
                        // share the line caption and key. Any other value, including -1, leaves
                        // the caption unchanged and uses the page background key.
                        if (type == 5) {
                            binding.tvColor.setText(R.string.shape_fill_color);
                            colorKey = "doc_recent_shape_bg_color";
                        } else if (type == 6) {
                            binding.tvColor.setText(R.string.shape_line_color);
                            colorKey = "doc_recent_shape_line_color";
                        } else if (type == 7) {
                            binding.tvColor.setText(R.string.shape_fill_color);
                            colorKey = "doc_recent_shape_bg_color";
                        } else if (type == 8) {
                            binding.tvColor.setText(R.string.shape_line_color);
                            colorKey = "doc_recent_shape_line_color";
                        } else if (type == 9) {
                            binding.tvColor.setText(R.string.shape_text_color);
                            colorKey = "doc_recent_text_color";
                        } else if (type == 10) {
                            binding.tvColor.setText(R.string.shape_text_background);
                            colorKey = "doc_recent_text_bg_color";
                        } else {
                            // page bg
                            colorKey = "doc_recent_page_bg_color";
                        }

                        // All three grids are sized from the content width the event carries. The
                        // preset adapter's setWidth does not rebind, which is why the notify calls
                        // below follow.
                        shapeAdapter.onColumnsChanged(selection.getContentWidth());
                        presetAdapter.setWidth(selection.getContentWidth());
                        shadeAdapter.setWidth(selection.getContentWidth());

                        // colorKey has already been set for this event's type, so the recent grid
                        // loads the list matching the new target.
                        shapeAdapter.updateColors(colorKey);
                        presetAdapter.notifyDataSetChanged();
                        shadeAdapter.notifyDataSetChanged();
                    }
                });
        menuViewModel.getVisibleLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean darkModel) {
                // Switches the title, back icon, caption and divider between their dark-mode and
                // light-mode color resources.
                binding.tvTitle.setTextColor(AppController.getColorCompat(darkModel ? R.color.fill_color_ffffff : R.color.fill_color_000000));
                binding.ivBack.setColorFilter(AppController.getColorCompat(darkModel ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.tvColor.setTextColor(AppController.getColorCompat(darkModel ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(darkModel ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));

                // onCreateView creates all four adapters together, so checking shapeAdapter alone
                // shows whether they exist. The text colors above are applied either way.
                if (shapeAdapter == null) {
                    return;
                }
                shapeAdapter.notifyDataSetChanged();
                presetAdapter.notifyDataSetChanged();
                shadeAdapter.notifyDataSetChanged();
            }
        });

        menuViewModel.getBoundsLive().observe(getViewLifecycleOwner(), new Observer<ThemeColor>() {
            @Override
            public void onChanged(ThemeColor themeColor) {
                // Passes the current selectedType along with the theme colors, so this list
                // follows the most recent menu event.
                recentAdapter.applyColorScheme(themeColor, selectedType);
            }
        });

        menuViewModel.getThemeLive().observe(this.getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape diagramShape) {
                // Likewise passes the selected node together with the current target type.
                recentAdapter.selectColorFromNode(diagramShape, selectedType);
            }
        });
    }

    /**
     * This handler needs no selectColor call of its own, because applyColor ends by marking the
     * color in shapeAdapter. The other three handlers mark it beforehand as well.
     */
    private void onStandardColorSelected(String color) {
        applyColor(color);
    }

    private void onFillColorSelected(String color) {
        shapeAdapter.selectColor(color);
        applyColor(color);
    }

    private void onShadeColorSelected(String color) {
        shapeAdapter.selectColor(color);
        applyColor(color);
    }

    private void onLineColorSelected(String color) {
        shapeAdapter.selectColor(color);
        applyColor(color);
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        // One null check covers all four adapters, since they are created together.
        if (shapeAdapter != null) {

            shapeAdapter.notifyDataSetChanged();
            presetAdapter.notifyDataSetChanged();
            shadeAdapter.notifyDataSetChanged();
            recentAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Example: with selectedType 8, a pick of "#FF0000" goes to canvasViewModel.setLineColor and,
     * parsed to an int, to the page editor's setLineColor. Types 9 and 10 only reach the view
     * model. Any value outside -1 and 5 to 10 changes nothing in the document and only re-marks
     * the color.
     */
    public final void applyColor(String color) {
        switch (selectedType) {
            case 5:
                canvasViewModel.setBackgroundName(color);
                applyShapeFillColor(color);
                break;
            case 6:
                canvasViewModel.setLayoutName(color);
                applyTextColor(color);
                break;
            case 7:
                canvasViewModel.setFillColor(color);
                applyFillColor(color);
                break;
            case 8:
                canvasViewModel.setLineColor(color);
                applyLineColor(color);
                break;
            case 9:
                canvasViewModel.setTextColor(color);
                break;
            case 10:
                canvasViewModel.setTextBgColor(color);
                break;
            case -1:
                // page
                applyPageBgColor(color);
                break;
        }
        // Runs for every type, so afterwards the recent grid always shows the picked color as
        // selected.
        binding.recyclerRecentColor.setAdapter(shapeAdapter);
        shapeAdapter.selectColor(color);
    }

    public final void applyShapeFillColor(String hexColor) {
        // A null or empty string takes the setFillEnabled(true) path instead of setting a color.
        if (TextUtils.isEmpty(hexColor)) {
            setFillEnabled(true);
            return;
        }
        // Each editor call in these helpers is skipped when no page is current.
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            doc.getEditor().setShapeColor(ColorUtils.parseColorString(hexColor));
        }
    }

    public final void applyFillColor(String color) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            // A null or empty string maps to Color.TRANSPARENT (0) instead of going through
            // parseColorString.
            doc.getEditor().setFillColor(TextUtils.isEmpty(color) ? Color.TRANSPARENT : ColorUtils.parseColorString(color));
        }
    }

    public final void applyLineColor(String color) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            // Follows the same empty-to-transparent rule as applyFillColor, applied to the line
            // color.
            doc.getEditor().setLineColor(TextUtils.isEmpty(color) ? Color.TRANSPARENT : ColorUtils.parseColorString(color));
        }
    }

    public final void setFillEnabled(boolean enabled) {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            doc.getEditor().setTextBold(enabled);
        }
    }

    public final void applyPageBgColor(String colorHex) {
        // Empty input resets the page background instead of setting one.
        if (TextUtils.isEmpty(colorHex)) {
            resetPageBgColor();
            return;
        }
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            // Requires an active map. After the change, its fill style is posted to
            // menuViewModel's live file so observers see the new background.
            if (doc.getEditor().getActiveMap() == null) {
                return;
            }
            doc.getEditor().setPageBackgroundColor(ColorUtils.parseColorString(colorHex));
            menuViewModel.getLiveFile().setValue(doc.getEditor().getActiveMap().getFillStyle());
        }
    }

    /**
     * Applies the same guards and publishing as applyPageBgColor, with a reset in place of a set.
     */
    public final void resetPageBgColor() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            if (doc.getEditor().getActiveMap() == null) {
                return;
            }
            doc.getEditor().resetPageBackgroundColor();
            menuViewModel.getLiveFile().setValue(doc.getEditor().getActiveMap().getFillStyle());
        }
    }

    /**
     * Reached from type 6. Empty input resets through resetTextColor; otherwise the parsed color
     * goes to the editor's setShapeLineColor.
     */
    public final void applyTextColor(String color) {
        if (TextUtils.isEmpty(color)) {
            resetTextColor();
            return;
        }
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            doc.getEditor().setShapeLineColor(ColorUtils.parseColorString(color));
        }
    }

    public final void resetTextColor() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            doc.getEditor().resetShapeLineColor();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the back icon has an action, but every click is still passed to the analytics
        // tracker.
        if (view.getId() == binding.ivBack.getId()) {
            canvasViewModel.goBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
