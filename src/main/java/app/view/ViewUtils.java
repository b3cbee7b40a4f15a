/*
 * Static view helpers that show or hide the soft keyboard for a view and paint a TextView's text
 * with a linear gradient shader. The two gradient overloads differ only in how they choose the
 * span. The first derives it from the view height or the text length, and the second takes it in
 * pixels.
 */
package app.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.util.DensityUtils;

public class ViewUtils {
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        // A view with no window token is not attached, so nothing is hidden.
        if (view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void applyTextGradient(TextView tv, int[] colors, float[] stops, boolean isVertical) {
        LinearGradient linearGradient;
        if (isVertical) {
            // getHeight is 0 before layout, so the span uses whichever is larger, the height or
            // 35dp converted by DensityUtils, which keeps the gradient from collapsing.
            float height = Math.max((float) tv.getHeight(), (float) DensityUtils.dpToPx(tv.getContext(), 35.0f));
            // CLAMP repeats the end colors past the span. If stops is non-null, it must match
            // colors in length or LinearGradient throws.
            linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, height,
                    colors, stops, Shader.TileMode.CLAMP);
        } else {
            // Width is estimated as text size times character count, so 14px text with 10
            // characters gives a 140px span. Real glyph widths differ, so the gradient may end
            // before or after the text.
            linearGradient = new LinearGradient(0.0f, 0.0f, tv.getPaint().getTextSize() * tv.getText().length(),
                    0.0f, colors, stops, Shader.TileMode.CLAMP);
        }
        // The shader stays on the view's paint until it is replaced, and invalidate redraws with
        // it.
        tv.getPaint().setShader(linearGradient);
        tv.invalidate();
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }

        // Unlike hideSoftInput, this does not check whether the view is attached before asking.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Same as above with the gradient's span given in px, e.g. the text view's measured width.
     */
    public static void applyTextGradient(TextView tv, int[] colors, float[] stops, boolean isVertical, int length) {
        tv.getPaint().setShader(isVertical ? new LinearGradient(0.0f, 0.0f, 0.0f, length, colors, stops, Shader.TileMode.CLAMP)
                : new LinearGradient(0.0f, 0.0f, length, 0.0f, colors, stops, Shader.TileMode.CLAMP));
        tv.invalidate();
    }
}
