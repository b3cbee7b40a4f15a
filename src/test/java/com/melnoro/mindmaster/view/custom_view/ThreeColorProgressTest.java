package com.melnoro.mindmaster.view.custom_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The three-segment progress bar moves its highlight one segment every 250 ms. */
@RunWith(RobolectricTestRunner.class)
public class ThreeColorProgressTest {

    @Test
    public void anExtraRedrawDoesNotSpeedUpTheRotation() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThreeColorProgress progress = new ThreeColorProgress(activity, null);
        activity.setContentView(progress);
        while (!progress.animating || progress.getWidth() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        int highlight = progress.colors[0];

        // Redrawn for another reason, as a parent's invalidate does.
        Canvas canvas = new Canvas(Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888));
        progress.draw(canvas);
        progress.draw(canvas);

        while (progress.colors[0] == highlight) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // One step: the highlight has moved to the second segment only.
        assertEquals(highlight, progress.colors[1]);
    }
}
