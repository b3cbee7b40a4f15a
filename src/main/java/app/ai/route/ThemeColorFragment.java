/*
 * Drives a color menu page with a grid of preset colors (7 columns) and a palette grid (9 columns)
 * whose shades follow a horizontal color picker. Both view models are shared at activity scope.
 * Menu events on ImageViewModel choose which of the two panels shows and which color target is
 * being edited, and each chosen color is posted back as a MenuOption tagged with that target.
 * StyleViewModel's visible flag switches header and label colors. initPresenter has to run before
 * onCreateView, because the preset adapter is built with colorViewModel.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView2;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.ui.binding.TextColorFragmentBinding;

public class ThemeColorFragment extends BaseFragment2 implements View.OnClickListener {
    public TextColorFragmentBinding binding;
    public ImageViewModel colorViewModel;
    public TextColorAdapter presetAdapter;
    public ShadeColorAdapter paletteAdapter;
    public StyleViewModel themeModeViewModel;

    /**
     * The target type copied from the last accepted menu event; it tags each posted color and the
     * back pop.
     */
    public int currentColor;

    private void dispatchPresetColor(String color) {
        colorViewModel.postOption(new ImageViewModel.MenuOption(currentColor, color));
    }

    /**
     * Palette picks are also marked in the preset grid before being posted, while preset picks are
     * only posted.
     */
    private void applyPaletteColor(String color) {
        presetAdapter.selectColor(color);
        colorViewModel.postOption(new ImageViewModel.MenuOption(currentColor, color));
    }

    @Override
    public void bindEvents() {
        colorViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent imageSelection) {
                // Position 15 shows the preset panel and 16 the palette panel; any other event is
                // ignored and leaves currentColor unchanged.
                if (imageSelection.getMenuPosition() == 15) {
                    binding.frameRecentColor.setVisibility(View.VISIBLE);
                    binding.constraintMoreColor.setVisibility(View.GONE);
                } else if (imageSelection.getMenuPosition() == 16) {
                    binding.frameRecentColor.setVisibility(View.GONE);
                    binding.constraintMoreColor.setVisibility(View.VISIBLE);
                } else {
                    return;
                }

                currentColor = imageSelection.getShapeType();

                // The preset adapter is sized to the event's content area and told the target
                // type.
                if (presetAdapter != null) {
                    presetAdapter.setSize(imageSelection.getContentWidth(), imageSelection.getContentHeight());
                    presetAdapter.setColorType(currentColor);
                }

                paletteAdapter.setWidth(imageSelection.getContentWidth());
            }
        });

        themeModeViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isVisible) {
                // True selects the first resource of each pair, the same label color
                // ThemeColorAdapter uses when dark. Both grids rebind so their items restyle.
                binding.ivBack.setColorFilter(AppController.getColorCompat(isVisible ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.tvTitle.setTextColor(AppController.getColorCompat(isVisible ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(isVisible ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                binding.tvColor.setTextColor(AppController.getColorCompat(isVisible ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                if (presetAdapter != null) {
                    presetAdapter.notifyDataSetChanged();
                }
                if (paletteAdapter != null) {
                    paletteAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Activity-scoped, so fragments of the same activity get the same instances.
        colorViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        themeModeViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivBack.getId()) {
            // Back pops the menu for the current target; the click is tracked for any view.
            colorViewModel.popMenu(currentColor);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TextColorFragmentBinding.inflate(inflater, container, false);
        binding.ivBack.setOnClickListener(this);

        presetAdapter = new TextColorAdapter(colorViewModel);
        presetAdapter.setListener(color -> dispatchPresetColor(color));
        binding.recyclerRecentColor.setAdapter(presetAdapter);
        binding.recyclerRecentColor.setLayoutManager(new GridLayoutManager(requireContext(), 7));

        paletteAdapter = new ShadeColorAdapter();
        paletteAdapter.setOnColorSelectListener(color -> applyPaletteColor(color));
        binding.recyclerDynamicColor.setAdapter(paletteAdapter);
        binding.recyclerDynamicColor.setLayoutManager(new GridLayoutManager(requireContext(), 9));
        binding.recyclerDynamicColor.setHasFixedSize(true);
        binding.recyclerDynamicColor.setNestedScrollingEnabled(false);

        binding.pickerBackgroundColor.setOrientation(ColorPickerView2.Orientation.HORIZONTAL);
        binding.pickerBackgroundColor.setOnColorPickerChangeListener(new ColorPickerView2.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView2 colorPickerView, int color) {
                // Picker movement only reseeds the palette shades; nothing is posted until the
                // palette's select listener fires.
                paletteAdapter.setBaseColor(color);
            }
        });

        return binding.getRoot();
    }
}
