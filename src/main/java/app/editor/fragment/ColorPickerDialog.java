/*
 * Builds a color dialog once in the constructor from an AlertDialog.Builder, then shows and hides
 * that same dialog instance. Seven rectangle palettes hold shades of a base color: palette4 gets
 * the base, and the others get saturation and brightness offsets from it. Dragging the color
 * picker only recomputes the shades and clears the palette check marks. A tap on a palette, or on
 * the default-color text, hands a color to ColorSelectedListener together with dialogType and then
 * dismisses the dialog. selectedIndex ties each palette, 0 to 6 in order, to its checked state.
 */
package app.editor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.mindmaster.view.custom_view.ColorPickerView;
import com.melnoro.mindmaster.view.custom_view.RectanglePalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.mindmap.layout.ColorUtils;
import app.util.DensityUtils;
import app.util.ScreenUtils;

public class ColorPickerDialog extends AlertDialog.Builder implements View.OnClickListener {
    public View dialogView;
    public int screenWidth;
    public LinearLayout paletteContainer;
    public RectanglePalette palette1;
    public RectanglePalette palette2;
    public RectanglePalette palette3;
    public RectanglePalette palette4;
    public RectanglePalette palette5;
    public RectanglePalette palette6;
    public RectanglePalette palette7;
    public ColorPickerView colorPicker;
    public TextView defaultColorText;
    /**
     * This ARGB value seeds the palette shades in initViews before the picker is touched.
     */
    public int initialColor = 0xFF0000FF;
    /**
     * A value from 0 to 6 means palette1 to palette7 is checked. -1 means no palette is checked.
     */
    public int selectedIndex;
    /**
     * This is passed back unchanged to the listener. The value 1 also changes which color the
     * default-color text returns.
     */
    public int dialogType;
    public AlertDialog dialog;
    public ColorSelectedListener colorSelectedListener;

    /**
     * Views must be inflated and set up before setView and create, so the dialog that is built
     * contains the configured views. The window settings are skipped if the created dialog has no
     * window.
     */
    public ColorPickerDialog(Context context) {
        super(context);
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pick_color, null);
        initViews();
        setView(dialogView);
        dialog = create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        }
    }

    public final void initViews() {
        screenWidth = ScreenUtils.getScreenWidth(AppController.getApplication());
        paletteContainer = dialogView.findViewById(R.id.ll_rectangle_palette);
        colorPicker = dialogView.findViewById(R.id.colorpicker_color);
        palette1 = dialogView.findViewById(R.id.rectangle_palette1);
        palette2 = dialogView.findViewById(R.id.rectangle_palette2);
        palette3 = dialogView.findViewById(R.id.rectangle_palette3);
        palette4 = dialogView.findViewById(R.id.rectangle_palette4);
        palette5 = dialogView.findViewById(R.id.rectangle_palette5);
        palette6 = dialogView.findViewById(R.id.rectangle_palette6);
        palette7 = dialogView.findViewById(R.id.rectangle_palette7);
        defaultColorText = dialogView.findViewById(R.id.tv_default_color);

        // Palette width comes from 80% of the screen split across seven palettes. For example, a
        // 1080 px screen gives 864 / 7 = 123 px each. The height is 40 dp, so at density 2.75 it
        // is 110 px.
        int updateLayoutWidth = (int) (this.screenWidth * 0.8f);
        LinearLayout.LayoutParams paletteParams = (LinearLayout.LayoutParams) paletteContainer.getLayoutParams();
        // If the inflated view has no layout params, new wrap-content params are created.
        // Otherwise the existing ones are set to wrap content, so the row sizes itself to its
        // seven palettes.
        if (paletteParams == null) {
            paletteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            paletteParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            paletteParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        paletteContainer.setLayoutParams(paletteParams);

        int paletteWidth = updateLayoutWidth / 7;
        int paletteHeight = (int) (40 * DensityUtils.getDensity(AppController.getApplication()));

        // Each palette gets the same fixed size. Missing params are created, and existing params
        // are resized in place so their margins and weights survive.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) palette1.getLayoutParams();
        if (params1 == null) {
            params1 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params1.width = paletteWidth;
            params1.height = paletteHeight;
        }
        palette1.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) palette2.getLayoutParams();
        if (params2 == null) {
            params2 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params2.width = paletteWidth;
            params2.height = paletteHeight;
        }
        palette2.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) palette3.getLayoutParams();
        if (params3 == null) {
            params3 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params3.width = paletteWidth;
            params3.height = paletteHeight;
        }
        palette3.setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) palette4.getLayoutParams();
        if (params4 == null) {
            params4 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params4.width = paletteWidth;
            params4.height = paletteHeight;
        }
        palette4.setLayoutParams(params4);

        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) palette5.getLayoutParams();
        if (params5 == null) {
            params5 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params5.width = paletteWidth;
            params5.height = paletteHeight;
        }
        palette5.setLayoutParams(params5);

        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) palette6.getLayoutParams();
        if (params6 == null) {
            params6 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params6.width = paletteWidth;
            params6.height = paletteHeight;
        }
        palette6.setLayoutParams(params6);

        LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) palette7.getLayoutParams();
        if (params7 == null) {
            params7 = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        } else {
            params7.width = paletteWidth;
            params7.height = paletteHeight;
        }
        palette7.setLayoutParams(params7);


        palette1.setOnClickListener(this);
        palette2.setOnClickListener(this);
        palette3.setOnClickListener(this);
        palette4.setOnClickListener(this);
        palette5.setOnClickListener(this);
        palette6.setOnClickListener(this);
        palette7.setOnClickListener(this);
        defaultColorText.setOnClickListener(this);
        colorPicker.setIndicatorColor(0xFFFFFFFF);
        colorPicker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // Moving the picker recolors the palettes live but does not notify the listener. A
                // color is chosen only by tapping a palette.
                previewPickedColor(ColorPickerDialog.this, color);
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                ColorPickerDialog pickerDialog = ColorPickerDialog.this;
                // After a drag ends, none of the recolored palettes is checked, because their
                // shades no longer match the earlier selection.
                pickerDialog.selectedIndex = -1;
                refreshPaletteSelection(pickerDialog);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
            }
        });

        updatePaletteColors(initialColor);
        // Index 3 is palette4, the one holding the base color itself. refreshSelection is not
        // called here, so no check mark is drawn until a later refresh.
        selectedIndex = 3;
    }

    public static void previewPickedColor(ColorPickerDialog pickerDialog, int color) {
        pickerDialog.updatePaletteColors(color);
    }

    public static void refreshPaletteSelection(ColorPickerDialog pickerDialog) {
        pickerDialog.refreshSelection();
    }

    // palette4 takes the color itself, palettes 3 to 1 get lighter shades, palettes 5 to 7 darker ones
    public final void updatePaletteColors(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        palette4.setColor(Color.HSVToColor(hsv));
        hsv[1] -= 0.3f;
        hsv[2] += 0.3f;
        palette3.setColor(Color.HSVToColor(hsv));
        hsv[1] -= 0.2f;
        hsv[2] += 0.2f;
        palette2.setColor(Color.HSVToColor(hsv));
        hsv[1] -= 0.2f;
        hsv[2] += 0.2f;
        palette1.setColor(Color.HSVToColor(hsv));
        hsv[1] += 0.8f;
        hsv[2] -= 0.8f;
        palette5.setColor(Color.HSVToColor(hsv));
        hsv[1] += 0.2f;
        hsv[2] -= 0.2f;
        palette6.setColor(Color.HSVToColor(hsv));
        hsv[1] += 0.2f;
        hsv[2] -= 0.2f;
        palette7.setColor(Color.HSVToColor(hsv));
    }

    public final void refreshSelection() {
        // Exactly one palette is checked when selectedIndex is 0 to 6, and none when it is -1.
        palette1.setChecked(selectedIndex == 0);
        palette2.setChecked(selectedIndex == 1);
        palette3.setChecked(selectedIndex == 2);
        palette4.setChecked(selectedIndex == 3);
        palette5.setChecked(selectedIndex == 4);
        palette6.setChecked(selectedIndex == 5);
        palette7.setChecked(selectedIndex == 6);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each palette branch records its index, redraws the check marks and then reports that
        // palette's current color as a non-default choice.
        if (v.getId() == palette1.getId()) {
            selectedIndex = 0;
            refreshSelection();
            onColorChosen(palette1.getColor());
        } else if (v.getId() == palette2.getId()) {
            selectedIndex = 1;
            refreshSelection();
            onColorChosen(palette2.getColor());
        } else if (v.getId() == palette3.getId()) {
            selectedIndex = 2;
            refreshSelection();
            onColorChosen(palette3.getColor());
        } else if (v.getId() == palette4.getId()) {
            selectedIndex = 3;
            refreshSelection();
            onColorChosen(palette4.getColor());
        } else if (v.getId() == palette5.getId()) {
            selectedIndex = 4;
            refreshSelection();
            onColorChosen(palette5.getColor());
        } else if (v.getId() == palette6.getId()) {
            selectedIndex = 5;
            refreshSelection();
            onColorChosen(palette6.getColor());
        } else if (v.getId() == palette7.getId()) {
            selectedIndex = 6;
            refreshSelection();
            onColorChosen(palette7.getColor());
        } else if (v.getId() == defaultColorText.getId()) {
            if (dialogType == 1) {
                finishWithColor(ColorUtils.parseColorString("#303030"), true);
            } else {
                finishWithColor(0, true);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void onColorChosen(int color) {
        finishWithColor(color, false);
    }

    /**
     * The listener is called before dismiss, so it receives the color while the dialog is still
     * open. The dialog closes even when no listener is set.
     */
    public final void finishWithColor(int color, boolean isDefault) {
        if (colorSelectedListener != null) {
            colorSelectedListener.onColorSelected(color, dialogType, isDefault);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnColorSelectedListener(ColorSelectedListener listener) {
        this.colorSelectedListener = listener;
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * hide keeps the dialog so showDialog can reuse it. Unlike dismiss, it does not trigger the
     * dismiss listener.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void setDialogType(int type) {
        this.dialogType = type;
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        return super.setOnDismissListener(onDismissListener);
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }

    public interface ColorSelectedListener {
        void onColorSelected(int color, int dialogType, boolean isDefault);
    }
}
