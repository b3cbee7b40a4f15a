/*
 * Lets the user pick a colour from a theme grid, a free colour picker or a strip of shades, and
 * writes that colour to the current page's editor according to colorType. Two LiveData streams
 * from the shared view model feed it. One delivers the theme colour table, which setColorData
 * flattens into backgroundColors and paletteColors for PaletteAdapter; the other delivers a shape
 * whose current colour updateSelect looks up in that table. The selection is kept as a row and
 * column pair in selectedPosition, which the fragment and the adapters' click handlers share, and
 * rows are redrawn through payload binds that only toggle checked states. The colour picker drives
 * buildShades, which fills the seven-entry shades array shown by SwatchAdapter, and the more and
 * back buttons slide that panel in and out.
 */
package app.color.background;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.ShapeNode;
import app.format.types.FillType;
import app.diagram.theme.ThemeColor;
import app.theme.ThemeColors;

import com.melnoro.mindmaster.view.custom_view.CirclePalette;
import com.melnoro.mindmaster.view.custom_view.ColorPickerView;
import com.melnoro.mindmaster.view.custom_view.RectanglePalette;
import com.melnoro.mindmasterg.R;

import java.util.List;

/**
 * Both adapters are inner classes, so their click handlers read and write selectedPosition,
 * selectedSwatch and shades directly.
 */
public class BackgroundColorFragment extends BaseThemeFragment implements View.OnClickListener {

    public TextView moreButton; // 打开更多颜色

    public TextView noneButton; // 无填充颜色

    public RecyclerView backgroundRecycler; // 背景色

    public RecyclerView paletteRecycler; // 调色版

    public PaletteAdapter backgroundAdapter; // 背景色

    public SwatchAdapter paletteAdapter; // 颜色明暗变换

    /**
     * Theme colour table last accepted by setColorData; each row holds a circle colour at column 0
     * and six rectangle colours after it. Stays null until the first bounds update arrives.
     */
    public ThemeColor colorData;

    public ColorPickerView colorPicker;

    public ImageView backButton; // 返回关闭按钮

    public LinearLayout moreColorPanel; // 更多颜色面板

    /**
     * Chooses what a picked colour is applied to: 0 page background, 1 connector, 2 shape line, 3
     * fill, 4 line. It is read from the TYPE argument in onCreate and stays 0 when no arguments
     * were set.
     */
    public int colorType;

    /**
     * Checked cell as {row, column}: column 0 is the row's circle and 1 to 6 its rectangles, while
     * -1 in both slots means nothing is checked. It is null until setColorData first loads a
     * table, and is replaced by a fresh array whenever a new scheme is loaded.
     */
    public volatile int[] selectedPosition;
    /**
     * Row left unchecked by the bounds observer while the shape has no solid fill; onResume
     * redraws it once more and then resets it to -1.
     */
    public int lastPosition = -1;

    /**
     * Seven shades of the picker colour: index 3 is the picker colour itself, lower indexes are
     * lighter and higher ones darker. Allocated in onViewCreated before buildShades first writes
     * into it.
     */
    public int[] shades;

    /**
     * Hex string of each row's circle colour, keyed by row.
     */
    public SparseArray<String> backgroundColors = new SparseArray<>(); // 背景色

    /**
     * Hex strings of the rectangle colours, keyed by the flat index row * 6 + (column - 1), so row
     * 2 column 3 sits at key 14.
     */
    public SparseArray<String> paletteColors = new SparseArray<>(); // 调色版

    /**
     * Last colour applied or matched. It is 0 after the none button or when the shape has no solid
     * fill, and onResume checks for that 0.
     */
    public int selectedColor; // 选择的颜色

    /**
     * Index into shades of the checked swatch, or -1 when none is checked, as after the picker is
     * released.
     */
    public int selectedSwatch = -1;

    public TranslateAnimation hideAnimation; // 关闭面板动画

    public TranslateAnimation showAnimation; // 打开面板动画

    /**
     * Kept so that a value set before the view exists can still be applied in onViewCreated.
     */
    public boolean noneVisible = true;

    public BackgroundColorFragment() {
        super();

        // The animations are built here, before any view exists; their listeners only touch
        // moreColorPanel when they run, and by then onViewCreated has bound it.
        initAnimations();
    }

    /**
     * Stores type under TYPE, which onCreate reads back into colorType.
     */
    public static BackgroundColorFragment newInstance(int type) {
        Bundle args = new Bundle();
        BackgroundColorFragment fragment = new BackgroundColorFragment();
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds newColor in colorData by comparing ColorUtils hex strings, stores the hit in
     * selectedPosition, and redraws the old and new rows with payloads so that only their checked
     * states change. A rectangle match overrides a circle match because the rectangle scan runs
     * second; with no match the pair becomes {-1, -1}. Needs colorData and selectedPosition
     * already set by setColorData.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void updateSelect(int newColor) {
        String newColorHex = ColorUtils.colorToHexOrWhite(newColor);

        int rowSelected = -1;
        int colSelected = -1;

        for (int i = 0; i < colorData.getColors().length; i++) {
            int it = colorData.getColors()[i][0];
            String hex1 = ColorUtils.colorToHexOrWhite(it);
            if (hex1.equals(newColorHex)) {
                rowSelected = i;
                colSelected = 0;
                break;
            }
        }

        // 每行第0列为圆形色块，其后6个为方形色块
        for (int i = 0; i < colorData.getColors().length * (colorData.getColors()[0].length - 1); i++) {
            int row = i / 6;
            int col = i % 6 + 1;
            int it = colorData.getColors()[row][col];
            String hex1 = ColorUtils.colorToHexOrWhite(it);
            if (hex1.equals(newColorHex)) {
                rowSelected = row;
                colSelected = col;
                break;
            }
        }

        // The old row is saved before it is overwritten so its checkmark can be cleared below.
        int tempRowSelected = selectedPosition[0];
        selectedPosition[0] = rowSelected;
        selectedPosition[1] = colSelected;

        if (backgroundAdapter != null) {
            // The false and true payloads route to the payload bind, which recomputes every
            // checked state of the row from selectedPosition.
            backgroundAdapter.notifyItemChanged(tempRowSelected, false);
            backgroundAdapter.notifyItemChanged(selectedPosition[0], true);
        }

        selectedColor = newColor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_background_color;
    }

    /**
     * Restyles the two text buttons, the panel and the back arrow from isDarkMode, which the base
     * fragment provides.
     */
    @Override
    public void onNightModeChanged() {
        noneButton.setBackgroundResource(isDarkMode ? R.drawable.bg_item_color_dark : R.drawable.bg_item_color);
        noneButton.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);

        moreButton.setBackgroundResource(isDarkMode? R.drawable.bg_item_color_dark : R.drawable.bg_item_color);
        moreButton.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);

        moreColorPanel.setBackgroundColor(isDarkMode ? ThemeColors.colorDark : ThemeColors.colorWhite);
        backButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
    }

    /**
     * Starts the slide-out; the panel becomes GONE only in the animation's end listener, so it
     * stays visible while it moves.
     */
    public void hidePanel() {
        if (moreColorPanel != null && hideAnimation != null) {
            moreColorPanel.startAnimation(hideAnimation);
        }
    }

    /**
     * Registers both observers on the view lifecycle, so they stop with the view and start again
     * when a new view is created.
     */
    @Override
    public void initData() {
        super.initData();

        viewModel.getBoundsLive().observe(getViewLifecycleOwner(), new Observer<ThemeColor>() {
            @Override
            public void onChanged(ThemeColor themeColor) {
                // The table is loaded first because the selection logic below looks up colours in
                // it.
                setColorData(themeColor);
                BackgroundController document = PageManager.getCurrentPage();
                if (document != null && document.getEditor().getSelectedShape() != null) {
                    ShapeNode diagramShape = document.getEditor().getSelectedShape();
                    // Only type 0, the page background, is synced from the selected shape's fill
                    // here; the theme observer below handles the other types.
                    if (colorType == 0 && diagramShape.getFillStyle() != null) {
                        // A solid fill that has a colour is matched in the grid; any other fill
                        // type, or a missing first colour, clears the check.
                        if (diagramShape.getFillStyle().getFirstColor() != null && diagramShape.getFillStyle().getFillType() == FillType.PT_SolidColor) {
                            updateSelect(diagramShape.getFillStyle().getFirstColor().getArgb());
                        } else {
                            // Skipped when selectedColor is already 0, so a repeated update does
                            // nothing.
                            if (selectedColor != 0) {
                                selectedColor = 0;

                                if (selectedPosition != null) {
                                    // Remembers the row so that onResume can redraw it again if
                                    // the fragment was not resumed when this ran.
                                    lastPosition = selectedPosition[0];

                                    selectedPosition[0] = -1;
                                    selectedPosition[1] = -1;

                                    backgroundAdapter.notifyItemChanged(lastPosition, false);
                                }
                            }
                        }

                    }

                }
            }
        });

        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                BackgroundController document = PageManager.getCurrentPage();
                // colorData must already be loaded, since updateSelect scans it.
                if (document != null && colorData != null && document.getEditor().getSelectedShape() != null) {
                    final ShapeNode diagramShape = document.getEditor().getSelectedShape();
                    // A null shape means the page background: for type 0, the selected shape's
                    // fill colour is matched.
                    if (shape == null) {
                        if (colorType == 0 && diagramShape.getFillStyle() != null && diagramShape.getFillStyle().getFirstColor() != null) {
                            final int color = diagramShape.getFillStyle().getFirstColor().getArgb();
                            updateSelect(color);
                        }
                    } else {
                        int color = 0;
                        switch (colorType) {
                            // Types 1 and 3 read the shape's fill colour; a missing colour clears
                            // the check and returns before updateSelect runs.
                            case 1:
                            case 3:
                                if (shape.getFillStyle().getFirstColor() == null) {
                                    clearSelection();
                                    return;
                                }
                                color = shape.getFillStyle().getFirstColor().getArgb();
                                break;
                            // Types 2 and 4 read the colour of the line style's fill instead.
                            case 2:
                            case 4:
                                if (shape.getLineStyle().getFill().getFirstColor() == null) {
                                    clearSelection();
                                    return;
                                }
                                color = shape.getLineStyle().getFill().getFirstColor().getArgb();
                                break;
                            // Any other type leaves color at 0, which updateSelect still looks up.
                            default:
                                break;
                        }

                        updateSelect(color);
                    }

                }
            }
        });

    }

    /**
     * Records the colour, then routes it to the editor setter for colorType; grid cells and
     * swatches both call this. Types outside 0 to 4 only update selectedColor.
     */
    public final void applyColorByType(int color) {
        selectedColor = color;
        switch (colorType) {
            case 0:
                applyTypeZeroColor(color);
                break;
            case 1:
                applyTypeOneColor(color);
                break;
            case 2:
                applyTypeTwoColor(color);
                break;
            case 4:
                applyTypeFourColor(color);
                break;
            case 3:
                applyTypeThreeColor(color);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the check without touching selectedColor; the old row is saved first so it can be
     * redrawn unchecked.
     */
    public final void clearSelection() {
        final int lastPosition = selectedPosition[0];
        selectedPosition[0] = -1;
        selectedPosition[1] = -1;
        if (backgroundAdapter != null) {
            backgroundAdapter.notifyItemChanged(lastPosition, false);
            backgroundAdapter.notifyItemChanged(selectedPosition[0], true);
        }
    }

    /**
     * Rebuilds the hex maps only when no table is loaded yet or the scheme id has changed, so
     * repeated deliveries of the same scheme keep the current check. selectedColor is matched
     * while the maps are built. Unlike updateSelect, neither loop breaks here, so the last
     * matching cell wins and a rectangle beats a circle. newData must not be null.
     */
    public final void setColorData(ThemeColor newData) {
        int newColor = selectedColor;
        String newColorHex = ColorUtils.colorToHexOrWhite(newColor);

        // Both maps are recreated if they are null, so the loops below can append to them.
        if (backgroundColors == null) {
            backgroundColors = new SparseArray<>();
        }
        if (paletteColors == null) {
            paletteColors = new SparseArray<>();
        }

        // Only the scheme id is compared, not the colours, so a new table with the same id is
        // ignored.
        if (colorData == null || colorData.getSchemeId() != newData.getSchemeId()) {
            colorData = newData;

            // Both maps are cleared so that a scheme with fewer rows leaves no stale keys behind.
            backgroundColors.clear();
            int rowSelected = -1;
            int colSelected = -1;
            paletteColors.clear();

            for (int i = 0; i < colorData.getColors().length; i++) {
                int it = colorData.getColors()[i][0];
                String hex = ColorUtils.colorToHexOrWhite(it);
                backgroundColors.append(i, hex);

                if (hex.equals(newColorHex)) {
                    rowSelected = i;
                    colSelected = 0;
                }
            }

            // 每行第0列为圆形色块，其后6个为方形色块
            for (int i = 0; i < colorData.getColors().length * (colorData.getColors()[0].length - 1); i++) {
                int row = i / 6;
                int col = i % 6 + 1;
                int it = colorData.getColors()[row][col];
                String hex = ColorUtils.colorToHexOrWhite(it);
                paletteColors.append(i, hex);

                if (hex.equals(newColorHex)) {
                    rowSelected = row;
                    colSelected = col;
                }
            }

            // A new array replaces the old one, so click handlers and binds see the fresh pair
            // from here on.
            selectedPosition = new int[2];
            selectedPosition[0] = rowSelected;
            selectedPosition[1] = colSelected;

            // If no adapter exists yet, one is made and attached only when the recycler already
            // exists; otherwise the whole list is rebound with the new colours.
            if (backgroundAdapter == null) {
                backgroundAdapter = new PaletteAdapter();
                if (backgroundRecycler != null)
                    backgroundRecycler.setAdapter(backgroundAdapter);
            } else {
                backgroundAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Forwards the flag to the current editor's setTextBold; the none button calls this with true
     * for type 1.
     */
    public final void setTypeOption(boolean isReturn) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().setTextBold(isReturn);
        }
    }

    /**
     * Sets the page background, then posts the selected shape's fill style to the view model's
     * live file value so its observers see the change. Does nothing unless a page and a selected
     * shape both exist.
     */
    public final void applyTypeZeroColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null && document.getEditor().getSelectedShape() != null) {
            document.getEditor().setPageBackgroundColor(color);
            viewModel.getLiveFile().setValue(document.getEditor().getSelectedShape().getFillStyle());
        }
    }

    /**
     * Works like applyTypeZeroColor but resets the background through the editor instead of
     * setting a colour.
     */
    public final void resetColor() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null && document.getEditor().getSelectedShape() != null) {
            document.getEditor().resetPageBackgroundColor();
            viewModel.getLiveFile().setValue(document.getEditor().getSelectedShape().getFillStyle());
        }
    }

    /**
     * Converts color to HSV and writes seven colours into shades. Saturation moves down and value
     * up for the lighter half, and the reverse for the darker half. The steps add up on one array,
     * so relative to the start, shades[2] is saturation -0.3 and value +0.3, shades[1] -0.5/+0.5,
     * shades[0] -0.7/+0.7, shades[4] +0.1/-0.1, shades[5] +0.3/-0.3 and shades[6] +0.5/-0.5. Hue
     * is never changed.
     */
    public final void buildShades(final int color) {
        float[] colors = new float[3];
        Color.colorToHSV(color, colors);

        shades[3] = Color.HSVToColor(colors);

        colors[1] = colors[1] - 0.3f;
        colors[2] = colors[2] + 0.3f;
        shades[2] = Color.HSVToColor(colors);

        colors[1] = colors[1] - 0.2f;
        colors[2] = colors[2] + 0.2f;
        shades[1] = Color.HSVToColor(colors);

        colors[1] = colors[1] - 0.2f;
        colors[2] = colors[2] + 0.2f;
        shades[0] = Color.HSVToColor(colors);

        // The +0.8 first undoes the -0.7 built up for shades[0], leaving a net +0.1 step past the
        // original colour.
        colors[1] = colors[1] + 0.8f;
        colors[2] = colors[2] - 0.8f;
        shades[4] = Color.HSVToColor(colors);

        colors[1] = colors[1] + 0.2f;
        colors[2] = colors[2] - 0.2f;
        shades[5] = Color.HSVToColor(colors);

        colors[1] = colors[1] + 0.2f;
        colors[2] = colors[2] - 0.2f;
        shades[6] = Color.HSVToColor(colors);

        // The adapter is null until onViewCreated creates it.
        if (paletteAdapter != null) {
            paletteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 1: sets the connector colour on the current page's editor. Unlike type 0, no selected
     * shape is required.
     */
    public final void applyTypeOneColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().setConnectorColor(color);
        }
    }

    /**
     * Type 2: sets the shape line colour through the current editor.
     */
    public final void applyTypeTwoColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().setShapeLineColor(color);
        }
    }

    /**
     * Type 3: sets the fill colour; the none button also calls this with 0.
     */
    public final void applyTypeThreeColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().setFillColor(color);
        }
    }

    /**
     * Type 4: sets the line colour; the none button also calls this with 0.
     */
    public final void applyTypeFourColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().setLineColor(color);
        }
    }

    /**
     * The none button uses this for type 2; it clears the fill through the editor.
     */
    public final void resetTypeTwo() {
        BackgroundController document = PageManager.getCurrentPage();
        if (document != null) {
            document.getEditor().clearFill();
        }
    }

    /**
     * Tells the back, more and none buttons apart by comparing view ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            hidePanel();
        } else if (v.getId() == moreButton.getId()) {
            showPanel();
        } else if (v.getId() == noneButton.getId()) {
            // None: forgets the colour and unchecks the grid before resetting the target chosen by
            // colorType.
            selectedColor = 0;

            if (selectedPosition != null) {
                // This local shadows the field, so onResume will not redraw this row later.
                final int lastPosition = selectedPosition[0];

                selectedPosition[0] = -1;
                selectedPosition[1] = -1;

                // backgroundAdapter is assigned in onViewCreated before the listeners are set, so
                // it exists by the time a button can be clicked.
                backgroundAdapter.notifyItemChanged(lastPosition, false);
            }

            switch (colorType) {
                case 0:
                    resetColor();
                    break;
                case 1:
                    setTypeOption(true);
                    break;
                case 2:
                    resetTypeTwo();
                    break;
                // Types 3 and 4 have no reset call and apply colour 0 instead.
                case 3:
                    applyTypeThreeColor(0);
                    break;
                case 4:
                    applyTypeFourColor(0);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Reads the type before the view is created, so the observers and onViewCreated already see
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            colorType = getArguments().getInt("TYPE");
        }
    }

    /**
     * Redraws the row that the bounds observer cleared, then drops lastPosition so this runs only
     * once; if the adapter is still null, lastPosition is kept for the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedColor == 0 && lastPosition != -1) {
            if (backgroundAdapter != null) {
                backgroundAdapter.notifyItemChanged(lastPosition, false);
                lastPosition = -1;
            }
        }
    }

    /**
     * Binds the views, builds both recyclers and wires the picker; the first buildShades call
     * fills the swatch strip from the picker's initial colour.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moreButton = view.findViewById(R.id.tv_color_more);
        noneButton = view.findViewById(R.id.tv_color_none);
        backgroundRecycler = view.findViewById(R.id.recycleview_background);
        // The adapter is replaced here; it reads the shared maps, so a table that setColorData
        // already loaded is still shown.
        backgroundAdapter = new PaletteAdapter();
        backgroundRecycler.setAdapter(backgroundAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        backgroundRecycler.setLayoutManager(manager);
        backgroundRecycler.setHasFixedSize(true);
        backgroundRecycler.setNestedScrollingEnabled(false);
        for (int i = 0; i < backgroundRecycler.getItemDecorationCount(); i ++) {
            backgroundRecycler.removeItemDecorationAt(i);
        }

        paletteRecycler = view.findViewById(R.id.recyclerview_palette);
        paletteAdapter = new SwatchAdapter();
        paletteRecycler.setAdapter(paletteAdapter);
        // Seven columns so the seven shades fill exactly one grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 7);
        paletteRecycler.setLayoutManager(gridLayoutManager);
        for (int i = 0; i < paletteRecycler.getItemDecorationCount(); i ++) {
            paletteRecycler.removeItemDecorationAt(i);
        }

        backButton = view.findViewById(R.id.iv_back_to_background_color);
        colorPicker = view.findViewById(R.id.picker_background_color);
        moreColorPanel = view.findViewById(R.id.ll_more_color);

        // The fragment itself handles all three buttons in onClick.
        noneButton.setOnClickListener(this);
        noneButton.setVisibility(noneVisible ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        colorPicker.setIndicatorColor(Color.WHITE);
        colorPicker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // Dragging the picker rebuilds the shades live; releasing it clears the swatch check
        // because the shades under it have changed.
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                buildShades(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                selectedSwatch = -1;
                if (paletteAdapter != null)
                    paletteAdapter.notifyDataSetChanged();
            }
        });

        // Must be allocated before buildShades, which writes into this array but does not create
        // it.
        shades = new int[7];
        buildShades(colorPicker.getColor());
    }

    /**
     * Both slides take 150 ms at constant speed along x, measured in the panel's own width: hide
     * moves from 0 to 1 width to the right, and show moves from 1 width back to 0.
     */
    public final void initAnimations() {
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        hideAnimation.setDuration(150);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the panel once it has slid out; a TranslateAnimation does not keep its end
                // position by default, so without this the panel would reappear in place.
                moreColorPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(150);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // showPanel also sets this; setting it here repeats it when the animation actually
                // starts.
                moreColorPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Makes the panel visible before starting so that the slide-in is drawn.
     */
    public final void showPanel() {
        if (moreColorPanel != null && showAnimation != null) {
            moreColorPanel.setVisibility(View.VISIBLE);
            moreColorPanel.startAnimation(showAnimation);
        }
    }

    /**
     * Stores the flag and applies it now if the view exists; otherwise onViewCreated applies it.
     */
    public void setNoneVisible(boolean noneVisible) {
        this.noneVisible = noneVisible;
        if (noneButton != null) {
            noneButton.setVisibility(noneVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One item per theme row: a circle for column 0 and six rectangles for columns 1 to 6, with
     * the row count taken from backgroundColors.
     */
    public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {

        @NonNull
        @Override
        public PaletteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pageset_item_background_color, parent, false);

            return new PaletteViewHolder(v);
        }

        /**
         * Full bind: colours come from the hex maps, and rectangle k of row p uses key p * 6 + k -
         * 1, so row 1 uses keys 6 to 11. Each cell is checked when it matches selectedPosition.
         */
        @Override
        public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position) {
            holder.circlePalette.setColor(Color.parseColor(backgroundColors.get(position)));

            holder.rectanglePalette1.setColor(Color.parseColor(paletteColors.get(position * 6)));
            holder.rectanglePalette2.setColor(Color.parseColor(paletteColors.get(position * 6 + 1)));
            holder.rectanglePalette3.setColor(Color.parseColor(paletteColors.get(position * 6 + 2)));
            holder.rectanglePalette4.setColor(Color.parseColor(paletteColors.get(position * 6 + 3)));
            holder.rectanglePalette5.setColor(Color.parseColor(paletteColors.get(position * 6 + 4)));
            holder.rectanglePalette6.setColor(Color.parseColor(paletteColors.get(position * 6 + 5)));

            holder.circlePalette.setChecked(selectedPosition[0] == position && selectedPosition[1] == 0);
            holder.rectanglePalette1.setChecked(selectedPosition[0] == position && selectedPosition[1] == 1);
            holder.rectanglePalette2.setChecked(selectedPosition[0] == position && selectedPosition[1] == 2);
            holder.rectanglePalette3.setChecked(selectedPosition[0] == position && selectedPosition[1] == 3);
            holder.rectanglePalette4.setChecked(selectedPosition[0] == position && selectedPosition[1] == 4);
            holder.rectanglePalette5.setChecked(selectedPosition[0] == position && selectedPosition[1] == 5);
            holder.rectanglePalette6.setChecked(selectedPosition[0] == position && selectedPosition[1] == 6);
        }

        /**
         * Partial bind, used by notifyItemChanged with a payload: only checked states are
         * recomputed, and colours stay as drawn. An empty payload list falls back to the full bind
         * through the superclass.
         */
        @Override
        public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.circlePalette.setChecked(selectedPosition[0] == position && selectedPosition[1] == 0);
                holder.rectanglePalette1.setChecked(selectedPosition[0] == position && selectedPosition[1] == 1);
                holder.rectanglePalette2.setChecked(selectedPosition[0] == position && selectedPosition[1] == 2);
                holder.rectanglePalette3.setChecked(selectedPosition[0] == position && selectedPosition[1] == 3);
                holder.rectanglePalette4.setChecked(selectedPosition[0] == position && selectedPosition[1] == 4);
                holder.rectanglePalette5.setChecked(selectedPosition[0] == position && selectedPosition[1] == 5);
                holder.rectanglePalette6.setChecked(selectedPosition[0] == position && selectedPosition[1] == 6);
            }
        }

        /**
         * Unchecks the previously selected cell before a click moves the selection to another row,
         * so it must run while selectedPosition still holds the old pair. A visible row is
         * unchecked in place. An off-screen row is rebound instead; that rebind happens after the
         * click has updated selectedPosition, so the row is drawn unchecked.
         */
        public final void refreshSelectedItem() {
            if (backgroundRecycler.getLayoutManager() != null) {
                View oldView = backgroundRecycler.getLayoutManager().findViewByPosition(selectedPosition[0]);
                if (oldView == null) {
                    notifyItemChanged(selectedPosition[0]);
                } else {
                    PaletteViewHolder holder = (PaletteViewHolder) backgroundRecycler.getChildViewHolder(oldView);
                    if (holder == null) {
                        notifyItemChanged(selectedPosition[0]);
                    } else {
                        setChildChecked(holder, selectedPosition[1], false);
                    }
                }
            }

        }

        /**
         * Maps a column index to its view: 0 is the circle and 1 to 6 are the rectangles. Any
         * other value, including -1, changes nothing.
         */
        public final void setChildChecked(PaletteViewHolder holder, int index, boolean isChecked) {
            switch (index) {
                case 0:
                    holder.circlePalette.setChecked(isChecked);
                    break;
                case 1:
                    holder.rectanglePalette1.setChecked(isChecked);
                    break;
                case 2:
                    holder.rectanglePalette2.setChecked(isChecked);
                    break;
                case 3:
                    holder.rectanglePalette3.setChecked(isChecked);
                    break;
                case 4:
                    holder.rectanglePalette4.setChecked(isChecked);
                    break;
                case 5:
                    holder.rectanglePalette5.setChecked(isChecked);
                    break;
                case 6:
                    holder.rectanglePalette6.setChecked(isChecked);
                    break;
                default:
                    break;
            }
        }

        /**
         * Rows are counted from backgroundColors, which has one entry per theme row, or none
         * before a table is loaded.
         */
        @Override
        public int getItemCount() {
            return backgroundColors.size();
        }

        /**
         * All seven cell listeners follow the same steps: move the checkmark, update
         * selectedPosition, then apply the cell's colour through applyColorByType.
         */
        public class PaletteViewHolder extends RecyclerView.ViewHolder {
            public CirclePalette circlePalette;
            public RectanglePalette rectanglePalette1;
            public RectanglePalette rectanglePalette2;
            public RectanglePalette rectanglePalette3;
            public RectanglePalette rectanglePalette4;
            public RectanglePalette rectanglePalette5;
            public RectanglePalette rectanglePalette6;

            public PaletteViewHolder(@NonNull View itemView) {
                super(itemView);

                circlePalette = itemView.findViewById(R.id.circle_palette);
                rectanglePalette1 = itemView.findViewById(R.id.rectangle_palette1);
                rectanglePalette2 = itemView.findViewById(R.id.rectangle_palette2);
                rectanglePalette3 = itemView.findViewById(R.id.rectangle_palette3);
                rectanglePalette4 = itemView.findViewById(R.id.rectangle_palette4);
                rectanglePalette5 = itemView.findViewById(R.id.rectangle_palette5);
                rectanglePalette6 = itemView.findViewById(R.id.rectangle_palette6);

                circlePalette.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Layout position at the time of the click, compared with the stored row
                        // to decide whether only this row needs updating.
                        int position = getLayoutPosition();
                        // Same row: the checkmark moves between two cells of this holder. A
                        // repeated click on the checked cell changes nothing visible but still
                        // reapplies the colour.
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 0) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 0, true);
                            }
                        } else {
                            // Other row: checks this cell, then clears the old row while
                            // selectedPosition still points at it.
                            circlePalette.setChecked(true);
                            refreshSelectedItem();
                        }

                        // Updated only after refreshSelectedItem, whose lookup depends on the old
                        // values.
                        selectedPosition[0] = position;
                        selectedPosition[1] = 0;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(circlePalette.getColor());

                    }
                });

                rectanglePalette1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 1) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 1, true);
                            }
                        } else {
                            rectanglePalette1.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 1;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette1.getColor());
                    }
                });

                rectanglePalette2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 2) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 2, true);
                            }
                        } else {
                            rectanglePalette2.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 2;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette2.getColor());
                    }
                });

                rectanglePalette3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 3) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 3, true);
                            }
                        } else {
                            rectanglePalette3.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 3;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette3.getColor());
                    }
                });

                rectanglePalette4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 4) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 4, true);
                            }
                        } else {
                            rectanglePalette4.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 4;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette4.getColor());
                    }
                });

                rectanglePalette5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 5) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 5, true);
                            }
                        } else {
                            rectanglePalette5.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 5;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette5.getColor());
                    }
                });

                rectanglePalette6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        if (selectedPosition[0] == position) {
                            if (selectedPosition[1] != 6) {
                                getAdapter().setChildChecked(PaletteViewHolder.this, getAdapter().getFragment().selectedPosition[1], false);
                                getAdapter().setChildChecked(PaletteViewHolder.this, 6, true);
                            }
                        } else {
                            rectanglePalette6.setChecked(true);
                            refreshSelectedItem();
                        }

                        selectedPosition[0] = position;
                        selectedPosition[1] = 6;

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(rectanglePalette6.getColor());
                    }
                });

            }

            /**
             * Gives the anonymous listeners a way to reach the enclosing adapter, and through it
             * the fragment.
             */
            final PaletteAdapter getAdapter() {
                return PaletteAdapter.this;
            }

        }

        /**
         * Lets holders hand colours to the fragment's applyColorByType.
         */
        final BackgroundColorFragment getFragment() {
            return BackgroundColorFragment.this;
        }

    }

    /**
     * Shows the seven entries of shades in the more-colour grid; selectedSwatch marks the checked
     * one.
     */
    public class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.SwatchViewHolder> {

        @NonNull
        @Override
        public SwatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pageset_item_more_color, parent, false);
            return new SwatchViewHolder(v);
        }

        /**
         * Colours are read from shades on every bind, so buildShades only needs to call
         * notifyDataSetChanged.
         */
        @Override
        public void onBindViewHolder(@NonNull SwatchViewHolder holder, int position) {
            holder.swatch.setColor(shades[position]);
            holder.swatch.setChecked(selectedSwatch == position);
        }

        /**
         * Fixed at the length of shades, which onViewCreated sets to seven.
         */
        @Override
        public int getItemCount() {
            return shades.length;
        }

        public class SwatchViewHolder extends RecyclerView.ViewHolder {
            public RectanglePalette swatch;

            public SwatchViewHolder(@NonNull View itemView) {
                super(itemView);

                swatch = itemView.findViewById(R.id.rectangle_palette);

                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        // A click on the swatch that is already checked is ignored and does not
                        // reapply the colour.
                        if (position == selectedSwatch) {
                            return;
                        }

                        selectedSwatch = position;
                        // Rebinds all seven items so the previously checked swatch loses its
                        // check.
                        notifyDataSetChanged();

                        BackgroundColorFragment fragment = getAdapter().getFragment();
                        fragment.applyColorByType(swatch.getColor());
                    }
                });
            }


            final SwatchAdapter getAdapter() {
                return SwatchAdapter.this;
            }
        }

        /**
         * Lets swatch holders hand colours to the fragment's applyColorByType.
         */
        final BackgroundColorFragment getFragment() {
            return BackgroundColorFragment.this;
        }
    }

}
