/*
 * Each test places a SimpleKnifeEditText with either a top margin or a left padding. It idles the
 * main looper until the text layout exists and sets one highlight. It then compares the first
 * rectangle in lineRects with the position the layout gives for the match. get(0).get(0) is read
 * as the first rectangle on the first line.
 */
package com.melnoro.mindmaster.view.custom_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The outline's topic field paints search highlights behind the matched text. */
@RunWith(RobolectricTestRunner.class)
public class SimpleKnifeEditTextTest {

    @Test
    public void aTopMarginDoesNotShiftTheHighlightOffItsLine() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        SimpleKnifeEditText edit = new SimpleKnifeEditText(activity, null);
        edit.setBackground(null);
        edit.setText("hello world");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin moves the view 30 px down in its parent; the highlight must still be measured
        // from the view's own top.
        params.topMargin = 30;
        parent.addView(edit, params);
        activity.setContentView(parent);
        // The text layout is made on measure, during a looper pass, so the loop idles until
        // getLayout is non-null.
        while (edit.getLayout() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Offset 6 is where world starts in hello world: five letters, then a space.
        edit.setHighlights(Collections.singletonList(6), "world", 0);

        // The canvas of onDraw starts at the view's own top edge; the margin lies above it.
        float lineTop = edit.getPaddingTop() + edit.getLayout().getLineTop(0);
        assertEquals(lineTop, edit.lineRects.get(0).get(0).top, 0.01f);
    }

    @Test
    public void aLeftPaddingShiftsTheHighlightOntoTheMatchedText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SimpleKnifeEditText edit = new SimpleKnifeEditText(activity, null);
        // Only a 40 px left padding, with no margin, so the padding is the sole horizontal offset.
        edit.setPadding(40, 0, 0, 0);
        edit.setText("hello world");
        activity.setContentView(edit);
        while (edit.getLayout() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        edit.setHighlights(Collections.singletonList(6), "world", 0);

        // The text is drawn from the left padding on, so the match starts there plus its position.
        float textLeft = edit.getPaddingLeft() + edit.getLayout().getPrimaryHorizontal(6);
        // The rectangle's left must be 40 plus the layout's x for character 6.
        assertEquals(textLeft, edit.lineRects.get(0).get(0).left, 0.01f);
    }
}
