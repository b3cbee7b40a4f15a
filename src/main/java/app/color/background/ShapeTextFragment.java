/*
 * Drives a text-style panel for the selected diagram shape: it reads the shape's character style
 * into the controls and turns clicks on the size, bold, italic, underline, strikethrough, color
 * and reset controls into edits of that style. Most edits follow one path: find the current page
 * and its active map, get the selected shape's text renderer, push an undo command carrying a flag
 * value, add that flag to the text format, change the format's char style and the per-range char
 * styles in the text model, then queue a view refresh on the worker pool. A sliding color sheet,
 * with a hue picker and seven derived shade palettes, serves both text color and text background,
 * and colorMode chooses between them. Shapes emitted by the view model's theme live data go to
 * bindShape, which refreshes the toggles, the size label, the picker and the two swatches.
 */
package app.color.background;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView;
import com.melnoro.mindmaster.view.custom_view.RectanglePalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.executor.ThreadPools;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.edit.command.ActionManager;
import app.edit.command.ChildSelectCommand;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.theme.ThemeColors;

import java.util.Vector;

/**
 * The fragment is the click listener for every control wired in onViewCreated, so onClick tells
 * them apart by view id.
 */
public class ShapeTextFragment extends BaseThemeFragment implements View.OnClickListener {
    public TextView defaultTextView;
    public TextView textPreview;
    public TextView fontNameView;
    public ImageView fontSizeUpButton;
    public ImageView fontSizeDownButton;
    public ImageView boldButton;
    public ImageView italicsButton;
    public ImageView underlineButton;
    public ImageView strikethroughButton;
    public TextView textColorLabel;
    public RectanglePalette textColorPalette;
    public TextView backgroundColorLabel;
    public RectanglePalette backgroundPalette;

    public LinearLayout moreColorLayout;
    public ColorPickerView colorPicker;
    public RectanglePalette presetPalette1;
    public RectanglePalette presetPalette2;
    public RectanglePalette presetPalette3;
    public RectanglePalette presetPalette4;
    public RectanglePalette presetPalette5;
    public RectanglePalette presetPalette6;
    public RectanglePalette presetPalette7;
    public ImageView backToBackgroundColorButton;

    public TextView noneColorView;
    /**
     * Position 0 to 6 of the preset palette shown as checked; -1 checks none. It is set to 3 when
     * a style is bound, because presetPalette4 holds the unshifted color, and to -1 when a picker
     * drag ends or the background is cleared.
     */
    public int selectedPresetIndex;
    /**
     * 颜色类型(1:字体颜色，2:背景色)
     */
    public int colorMode;
    public View divider1;
    public View divider2;
    public View divider3;
    public View divider4;
    public View divider5;
    /**
     * Slides the color sheet from its place to one full own width to the right over 150 ms and
     * sets it GONE when it ends; hideMoreColors is the method that starts this one.
     */
    public TranslateAnimation showMoreColorAnimation;
    /**
     * Slides the color sheet in from one own width to the right; its start callback makes the
     * sheet visible and rebuilds the shades from the picker's color. showMoreColors is the method
     * that starts this one.
     */
    public TranslateAnimation hideMoreColorAnimation;

    /**
     * The animations are built at construction, before any view exists; their listeners read
     * moreColorLayout and colorPicker only when they run, so those fields may still be null here.
     */
    public ShapeTextFragment() {
        initAnimations();
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static ShapeTextFragment newInstance() {
        Bundle args = new Bundle();
        ShapeTextFragment fragment = new ShapeTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNightModeChanged() {
        // Uses isDarkMode from the base class and relies on every view bound in onViewCreated
        // being present.
        textPreview.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        fontNameView.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        fontSizeDownButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        fontSizeUpButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        boldButton.setBackgroundResource(isDarkMode ? R.drawable.item_round_selected_dark : R.drawable.item_round_selected);
        italicsButton.setBackgroundResource(isDarkMode ? R.drawable.item_round_selected_dark : R.drawable.item_round_selected);
        underlineButton.setBackgroundResource(isDarkMode ? R.drawable.item_round_selected_dark : R.drawable.item_round_selected);
        strikethroughButton.setBackgroundResource(isDarkMode ? R.drawable.item_round_selected_dark : R.drawable.item_round_selected);
        boldButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        italicsButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        underlineButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        strikethroughButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        textColorLabel.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        backgroundColorLabel.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        defaultTextView.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);

        moreColorLayout.setBackgroundColor(isDarkMode ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        backToBackgroundColorButton.setColorFilter(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
        divider1.setBackgroundColor(isDarkMode ?ThemeColors.colorDarkLine : ThemeColors.colorLightGray);
        divider2.setBackgroundColor(isDarkMode ?ThemeColors.colorDarkLine : ThemeColors.colorLightGray);
        divider3.setBackgroundColor(isDarkMode ?ThemeColors.colorDarkLine : ThemeColors.colorLightGray);
        divider4.setBackgroundColor(isDarkMode ?ThemeColors.colorDarkLine : ThemeColors.colorLightGray);
        divider5.setBackgroundColor(isDarkMode ?ThemeColors.colorDarkLine : ThemeColors.colorLightGray);


        noneColorView.setBackgroundResource(isDarkMode?R.drawable.bg_item_color_dark:R.drawable.bg_item_color);
        noneColorView.setTextColor(isDarkMode ? ThemeColors.colorDimGray : ThemeColors.colorDark);
    }

    /**
     * Checks only the preset whose position equals selectedPresetIndex; any value outside 0 to 6,
     * such as -1, leaves all seven unchecked.
     */
    public final void refreshPresetChecks() {
        presetPalette1.setChecked(selectedPresetIndex == 0);
        presetPalette2.setChecked(selectedPresetIndex == 1);
        presetPalette3.setChecked(selectedPresetIndex == 2);
        presetPalette4.setChecked(selectedPresetIndex == 3);
        presetPalette5.setChecked(selectedPresetIndex == 4);
        presetPalette6.setChecked(selectedPresetIndex == 5);
        presetPalette7.setChecked(selectedPresetIndex == 6);
    }

    /**
     * Plays the slide-out animation, whose end callback removes the sheet. The null checks make
     * this a no-op before the view is bound.
     */
    public final void hideMoreColors() {
        if (moreColorLayout != null && showMoreColorAnimation != null) {
            moreColorLayout.startAnimation(showMoreColorAnimation);

        }
    }

    /**
     * Both animations use X offsets relative to the sheet's own width, where 0 means in place and
     * 1 means shifted right by that width, with no Y movement, a 150 ms duration and linear
     * timing.
     */
    public final void initAnimations() {
        showMoreColorAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        showMoreColorAnimation.setDuration(150);
        showMoreColorAnimation.setInterpolator(new LinearInterpolator());
        showMoreColorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end, not the start, lets the slide-out play before the sheet
                // leaves the layout.
                moreColorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideMoreColorAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideMoreColorAnimation.setDuration(150);
        hideMoreColorAnimation.setInterpolator(new LinearInterpolator());
        hideMoreColorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The sheet is made visible at the start so it is drawn while sliding in, and the
                // shades are rebuilt from the picker so they match its current position.
                moreColorLayout.setVisibility(View.VISIBLE);
                if (colorPicker != null) {
                    onPickerColorChanged(colorPicker.getColor());
                }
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
     * Writes a color from a preset or the none button into the selected shape: as text color when
     * colorMode is 1, as text background when it is 2. Any other mode changes nothing in the model
     * but still refreshes the swatches. It returns early when there is no page, no active map, no
     * selected shape or no text renderer.
     */
    public final void applyPresetColor(int color) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null || document.getEditor().getActiveMap() == null) {
            return;
        }
        DiagramShape shape = document.getEditor().getSelectedShape();
        if (shape == null || shape.ensureTextHolder() == null) {
            return;
        }
        DiagramPage page = document.getEditor().getActiveMap();

        // The int color goes into the format's own color object while the hex string goes into the
        // char styles, so both forms are kept in step.
        String colorDes = ColorUtils.colorIntToHex(color);
        TextRenderer textRenderer = shape.ensureTextHolder();
        TextFormat textFormat = textRenderer.getTextStyle();
        CharStyle charStyle = textFormat.getCharFormat();
        if (colorMode == 1) {
            //更新文字颜色
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            // The flag value given to the undo command is the same one added to the format's flags
            // below; the command is pushed before any style is changed.
            ChildSelectCommand command = new ChildSelectCommand(shapes, 1024,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            textFormat.addFlags(1024);
            textFormat.getColor().setArgb(color);
            charStyle.setColor(colorDes);
            // Per-range styles in the sparse array are recolored too, skipping null slots;
            // otherwise ranges with their own color would keep the old one.
            SparseArray<CharStyle> charStyleList = textRenderer.getTextModel().getCharStyles();
            for (int i = 0; i < charStyleList.size(); i++) {
                if (charStyleList.valueAt(i) != null) {
                    charStyleList.valueAt(i).setColor(colorDes);
                }
            }
            // The model is changed on the calling thread, and only the redraw is queued on the
            // worker pool.
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        } else if (colorMode == 2) {
            //更新文字背景颜色

            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 2048,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            textRenderer.getTextStyle().addFlags(2048);

            // A color of 0 means none: the background is cleared instead of set, and the preset
            // checks are dropped because no shade applies. Example: the none button calls
            // applyPresetColor(0), and with colorMode 2 the format's style and every range style
            // lose their background.
            if (color == 0) {
                selectedPresetIndex = -1;
                refreshPresetChecks();
                charStyle.clearBkColor();
            } else {
                charStyle.setBkColor(colorDes);
            }

            SparseArray<CharStyle> charStyleList = textRenderer.getTextModel().getCharStyles();
            for (int i = 0; i < charStyleList.size(); i++) {
                if (charStyleList.valueAt(i) != null) {
                    if (color == 0) {
                        charStyleList.valueAt(i).clearBkColor();
                    } else {
                        charStyleList.valueAt(i).setBkColor(colorDes);
                    }
                }
            }
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        }

        //更新真实颜色
        updateRealColors(charStyle);
    }

    // Derives lighter and darker shades of the picked color for the seven preset palettes.
    public final void onPickerColorChanged(int color) {
        // Example with pure red, HSV (0, 1, 1): palette4 gets red itself. Each lighter step
        // subtracts from saturation and adds to value, giving s 0.7, 0.5 and 0.3 for palettes 3, 2
        // and 1, while value runs 1.3, 1.5 and 1.7, which HSVToColor pins to 1.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The round trip through HSV gives palette4 the picked color with an opaque alpha.
        int paletteGoodColor = Color.HSVToColor(hsv);
        presetPalette4.setColor(paletteGoodColor);
        hsv[1] -= 0.3f;
        hsv[2] += 0.3f;
        int paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette3.setColor(paletteGreyColor);
        hsv[1] -= 0.2f;
        hsv[2] += 0.2f;
        paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette2.setColor(paletteGreyColor);
        hsv[1] -= 0.2f;
        hsv[2] += 0.2f;
        paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette1.setColor(paletteGreyColor);
        // The three lighter steps moved saturation and value by 0.7 in total, and the array keeps
        // these unpinned numbers. Adding 0.8 here leaves them 0.1 past the original, so palette5
        // is slightly darker than palette4. Example: red gives s 1.1, v 0.9, pinned to s 1, v 0.9,
        // then palettes 6 and 7 reach v 0.7 and 0.5.
        hsv[1] += 0.8f;
        hsv[2] -= 0.8f;
        paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette5.setColor(paletteGreyColor);
        hsv[1] += 0.2f;
        hsv[2] -= 0.2f;
        paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette6.setColor(paletteGreyColor);
        hsv[1] += 0.2f;
        hsv[2] -= 0.2f;
        paletteGreyColor = Color.HSVToColor(hsv);
        presetPalette7.setColor(paletteGreyColor);
    }

    /**
     * Shows the actual text and background colors in the two small swatches by parsing the char
     * style's hex strings; it runs after every color edit and every bind.
     */
    public final void updateRealColors(CharStyle charStyle) {
        textColorPalette.setRealColor(ColorUtils.parseColorString(charStyle.getColor()));
        backgroundPalette.setRealColor(ColorUtils.parseColorString(charStyle.getBkColor()));
    }

    /**
     * The sheet is set visible before the slide-in starts, because a GONE view is not drawn and
     * the animation would not show.
     */
    public final void showMoreColors() {
        if (moreColorLayout != null && hideMoreColorAnimation != null) {
            moreColorLayout.setVisibility(View.VISIBLE);
            moreColorLayout.startAnimation(hideMoreColorAnimation);
        }
    }

    /**
     * Points the picker and shades at the color of the current mode: the text color string when
     * colorMode is 1, otherwise the background string, so with the initial colorMode of 0 it uses
     * the background. The same string is parsed twice, to an int for the shades and to an RGB
     * triple for the picker indicator.
     */
    public final void updateColorPicker(CharStyle charStyle) {
        //更新面板颜色
        int paletteColor = ColorUtils.parseColorString(colorMode == 1 ? charStyle.getColor() : charStyle.getBkColor());
        int[] colorRgb = new int[3];
        ColorUtils.parseHexRgb(colorMode == 1 ? charStyle.getColor() : charStyle.getBkColor(), colorRgb);
        colorPicker.setIndicatorPosition(colorRgb);
        onPickerColorChanged(paletteColor);
        // onPickerColorChanged puts the unshifted color in presetPalette4, so index 3 checks the
        // swatch of the exact current color.
        selectedPresetIndex = 3;
        refreshPresetChecks();
    }

    /**
     * Refreshes the controls from a shape's style. The first per-range style in the text model is
     * preferred, and the format's own char style is the fallback; when both are missing, nothing
     * is updated.
     */
    public final void bindShape(DiagramShape shape) {
        TextRenderer textRenderer = shape.ensureTextHolder();
        TextModel textModel = textRenderer.getTextModel();
        CharStyle charStyle = textModel.getCharStyles().size() > 0 ? textModel.getCharStyles().valueAt(0) : null;
        if (charStyle == null) {
            charStyle = textRenderer.getTextStyle().getCharFormat();
        }
        if (charStyle == null) {
            return;
        }
        if (boldButton != null) {
            boldButton.setSelected(charStyle.isBold());
        }
        if (italicsButton != null) {
            italicsButton.setSelected(charStyle.isItalic());
        }
        if (underlineButton != null) {
            underlineButton.setSelected(charStyle.isUnderline());
        }
        if (strikethroughButton != null) {
            strikethroughButton.setSelected(charStyle.isStrikeOut());
        }
        if (fontNameView != null) {
            // The size text is shown in the view held as fontNameView; the size buttons write the
            // same text there after each change.
            fontNameView.setText(charStyle.getSizeText());
        }

        updateColorPicker(charStyle);


        updateRealColors(charStyle);
    }

    /**
     * Rebinds whenever the view model's theme live data emits a shape, ignoring null shapes and
     * shapes without a text renderer. Observing with the view lifecycle owner stops callbacks once
     * the view is destroyed.
     */
    @Override
    public void initData() {
        super.initData();

        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DiagramShape>() {

            @Override
            public void onChanged(DiagramShape shape) {
                if (shape == null || shape.ensureTextHolder() == null) {
                    return;
                }
                bindShape(shape);
            }
        });
    }

    /**
     * Dispatches by view id. Every path, including each early return, reports the click to the
     * analytics helper once before leaving.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == fontSizeUpButton.getId()) {
            // Size up and down read and change the text model's default char style, while the
            // toggles below use the format's char style; after the change, the new size is copied
            // into every per-range style.
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            TextRenderer textRenderer = shape.ensureTextHolder();
            CharStyle charStyle = textRenderer.getTextModel().getDefaultStyle().getCharFormat();
            // Sizes at or above 72 are rejected before any undo entry is recorded.
            if (charStyle.getSize() >= 72) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 16,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            textRenderer.getTextStyle().addFlags(16);
            if (charStyle.getSize() >= 72) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The incremented size is written to every range style, so ranges that had their own
            // sizes all end up at one value.
            charStyle.incrementSize();
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setSize(charStyle.getSize());
            }
            fontNameView.setText(charStyle.getSizeText());
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        } else if (v.getId() == fontSizeDownButton.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            TextRenderer textRenderer = shape.ensureTextHolder();
            CharStyle charStyle = textRenderer.getTextModel().getDefaultStyle().getCharFormat();
            // A size of 6 or less returns before any undo entry is pushed or any style is touched.
            if (charStyle.getSize() <= 6) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 16,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            textRenderer.getTextStyle().addFlags(16);
            charStyle.decrementSize();
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setSize(charStyle.getSize());
            }
            fontNameView.setText(charStyle.getSizeText());
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        } else if (v.getId() == boldButton.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 64,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            TextRenderer textRenderer = shape.ensureTextHolder();
            textRenderer.getTextStyle().addFlags(64);
            CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
            // The new state is the inverse of the format's char style, and that one value is
            // written to the button, the format and every range style, so ranges that differed all
            // end up alike.
            boolean isBold = !charStyle.isBold();
            boldButton.setSelected(isBold);
            charStyle.setBold(isBold);
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setBold(isBold);
            }
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        } else if (v.getId() == italicsButton.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 128,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            TextRenderer textRenderer = shape.ensureTextHolder();
            textRenderer.getTextStyle().addFlags(128);
            CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
            // Works like bold: the format's current italic state is inverted and that value is
            // applied to the button, the format and each range style.
            boolean isItalics = !charStyle.isItalic();
            italicsButton.setSelected(isItalics);
            charStyle.setItalic(!charStyle.isItalic());
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setItalic(isItalics);
            }
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
            ActionManager.release();
        } else if (v.getId() == underlineButton.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 256,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            TextRenderer textRenderer = shape.ensureTextHolder();
            textRenderer.getTextStyle().addFlags(256);
            CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
            // Works like bold: one inverted value goes to the button, the format and every range
            // style.
            boolean isUnderline = !charStyle.isUnderline();
            underlineButton.setSelected(isUnderline);
            charStyle.setUnderline(isUnderline);
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setUnderline(isUnderline);
            }
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });

        } else if (v.getId() == strikethroughButton.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Vector<DiagramShape> shapes = new Vector<>();
            shapes.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(shapes, 512,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            TextRenderer textRenderer = shape.ensureTextHolder();
            textRenderer.getTextStyle().addFlags(512);
            CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
            boolean isStrikeout = !charStyle.isStrikeOut();
            strikethroughButton.setSelected(isStrikeout);
            charStyle.setStrikeOut(isStrikeout);
            for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
                textRenderer.getTextModel().getCharStyles().valueAt(i).setStrikeOut(isStrikeout);
            }
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        } else if (v.getId() == textColorLabel.getId()) {
            // Text-color mode hides the none button, so a color of 0 from that button reaches
            // applyPresetColor only in background mode.
            noneColorView.setVisibility(View.GONE);
            colorMode = 1;
            showMoreColors();
        } else if (v.getId() == backgroundColorLabel.getId()) {
            noneColorView.setVisibility(View.VISIBLE);
            colorMode = 2;
            showMoreColors();
        } else if (v.getId() == backToBackgroundColorButton.getId()) {
            hideMoreColors();
        } else if (v.getId() == presetPalette1.getId()) {
            // Each preset is checked first and then its current color is applied through
            // applyPresetColor, which uses colorMode to choose text or background.
            selectedPresetIndex = 0;
            refreshPresetChecks();
            applyPresetColor(presetPalette1.getColor());
        } else if (v.getId() == presetPalette2.getId()) {
            selectedPresetIndex = 1;
            refreshPresetChecks();
            applyPresetColor(presetPalette2.getColor());
        } else if (v.getId() == presetPalette3.getId()) {
            selectedPresetIndex = 2;
            refreshPresetChecks();
            applyPresetColor(presetPalette3.getColor());
        } else if (v.getId() == presetPalette4.getId()) {
            selectedPresetIndex = 3;
            refreshPresetChecks();
            applyPresetColor(presetPalette4.getColor());
        } else if (v.getId() == presetPalette5.getId()) {
            selectedPresetIndex = 4;
            refreshPresetChecks();
            applyPresetColor(presetPalette5.getColor());
        } else if (v.getId() == presetPalette6.getId()) {
            selectedPresetIndex = 5;
            refreshPresetChecks();
            applyPresetColor(presetPalette6.getColor());
        } else if (v.getId() == presetPalette7.getId()) {
            selectedPresetIndex = 6;
            refreshPresetChecks();
            applyPresetColor(presetPalette7.getColor());
        } else if (v.getId() == noneColorView.getId()) {
            // Passes 0, which applyPresetColor turns into clearing the background when colorMode
            // is 2.
            applyPresetColor(0);
        } else if (v.getId() == defaultTextView.getId()) {
            BackgroundController document = PageManager.getCurrentPage();
            if (document == null || document.getEditor().getActiveMap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            DiagramPage page = document.getEditor().getActiveMap();
            DiagramShape shape = document.getEditor().getSelectedShape();
            if (shape == null || shape.ensureTextHolder() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Unlike the other edits, the undo command covers every child of the active map, not
            // only the selection, and uses one combined flag value.
            Vector<DiagramShape> shapes = new Vector<>();
            for (int i = 0; i < page.getChildCount(); i++) {
                shapes.add(page.getChild(i).asDiagramShape());
            }
            ChildSelectCommand command = new ChildSelectCommand(shapes, 0xfff0,
                    ActionManager.getActionName(44));
            page.getUndoManager().push(command);

            TextRenderer textRenderer = shape.ensureTextHolder();
            // Only an element that resolves as an edge is reset: its range styles are cleared, and
            // the theme's relation style is reapplied to the format using the element's shape
            // type, its depth and, when the theme has a rainbow, its layout index in that rainbow,
            // else -1.
            if (textRenderer != null && textRenderer.getElement() != null) {
                MindShape masterShape = textRenderer.getElement().asEdge();
                if (masterShape != null) {
                    textRenderer.getTextModel().clearAll();
                    page.getColorTheme().applyRelationStyle(document.getThemeStore(), textRenderer.getTextStyle(), masterShape.getShapeType(), masterShape.getDepthLevel(), page.getColorTheme().hasRainbow() ? masterShape.getLayoutIndex(page.getColorTheme().getRainbow()) : -1, true);
                }
            }
            // Rebinding afterwards puts the restored style back into the toggles, size label,
            // picker and swatches.
            bindShape(shape);
            ThreadPools.getWorkerPool().submit(() -> {
                document.getEditor().refreshView();
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentName = getString(R.string.shape_text);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_shape_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every field used by onNightModeChanged, bindShape and onClick is bound here, and those
        // methods read the fields directly.
        defaultTextView = view.findViewById(R.id.tv_shape_text_default);
        textPreview = view.findViewById(R.id.tv_shape_text);
        fontNameView = view.findViewById(R.id.tv_shape_text_font);
        fontSizeUpButton = view.findViewById(R.id.iv_shape_text_add);
        fontSizeDownButton = view.findViewById(R.id.iv_shape_text_sub);
        boldButton = view.findViewById(R.id.iv_text_bold);
        italicsButton = view.findViewById(R.id.iv_text_italics);
        underlineButton = view.findViewById(R.id.iv_text_underline);
        strikethroughButton = view.findViewById(R.id.iv_text_strikethrough);
        textColorLabel = view.findViewById(R.id.tv_shape_text_color);
        backToBackgroundColorButton = view.findViewById(R.id.iv_back_to_background_color);
        backgroundColorLabel = view.findViewById(R.id.tv_shape_text_background);
        textColorPalette = view.findViewById(R.id.circle_palette_shape_text_color);
        backgroundPalette = view.findViewById(R.id.circle_palette_shape_text_background);
        moreColorLayout = view.findViewById(R.id.ll_more_color);
        colorPicker = view.findViewById(R.id.picker_background_color);
        noneColorView = view.findViewById(R.id.tv_color_none);
        // The two current-color swatches are drawn round, unlike the rectangular presets.
        textColorPalette.setRound(true);
        backgroundPalette.setRound(true);

        divider1 = view.findViewById(R.id.iv_view_line1);
        divider2 = view.findViewById(R.id.iv_view_line2);
        divider3 = view.findViewById(R.id.iv_view_line3);
        divider4 = view.findViewById(R.id.iv_view_line4);
        divider5 = view.findViewById(R.id.iv_view_line5);

        presetPalette1 = view.findViewById(R.id.rectangle_palette1);
        presetPalette2 = view.findViewById(R.id.rectangle_palette2);
        presetPalette3 = view.findViewById(R.id.rectangle_palette3);
        presetPalette4 = view.findViewById(R.id.rectangle_palette4);
        presetPalette5 = view.findViewById(R.id.rectangle_palette5);
        presetPalette6 = view.findViewById(R.id.rectangle_palette6);
        presetPalette7 = view.findViewById(R.id.rectangle_palette7);


        // This fragment is the one listener for every control, and onClick tells them apart by id.
        presetPalette1.setOnClickListener(this);
        presetPalette2.setOnClickListener(this);
        presetPalette3.setOnClickListener(this);
        presetPalette4.setOnClickListener(this);
        presetPalette5.setOnClickListener(this);
        presetPalette6.setOnClickListener(this);
        presetPalette7.setOnClickListener(this);
        backToBackgroundColorButton.setOnClickListener(this);
        noneColorView.setOnClickListener(this);
        defaultTextView.setOnClickListener(this);
        fontSizeUpButton.setOnClickListener(this);
        fontSizeDownButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicsButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikethroughButton.setOnClickListener(this);
        textColorLabel.setOnClickListener(this);
        backgroundColorLabel.setOnClickListener(this);

        colorPicker.setIndicatorColor(Color.WHITE);
        colorPicker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // Dragging the picker only rebuilds the seven shades; nothing is written to the shape
        // until a preset is tapped.
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                onPickerColorChanged(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                // When a drag ends, the old check no longer matches the rebuilt shades, so all
                // checks are cleared.
                selectedPresetIndex = -1;
                refreshPresetChecks();
            }
        });
    }
}
