/*
 * Applies a badge drawable to the right of a row's name text. It decodes the path from
 * BadgeImageCallback, falls back to the bundled medal vector when decoding yields null, and sizes
 * the result by screen density.
 */
package app.community.feed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class BadgeImageTask implements Runnable {
    public final BadgeImageCallback callback;
    public final String path;

    public BadgeImageTask(BadgeImageCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        Drawable drawable = BitmapDrawable.createFromPath(path);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(callback.holder.binding.mineName.getContext(), R.drawable.vector_medal);
        }
        int[] bounds = new int[]{0, 0, 10, 10};
        float scale = DensityUtils.getDensity(callback.holder.binding.mineName.getContext());
        // Only the right and bottom edges scale with density, so with density 3.0 the badge
        // becomes 30 by 30 pixels; the padding set below is 12 raw pixels, not density-scaled.
        drawable.setBounds((int) (bounds[0] * scale), bounds[1], (int) (bounds[2] * scale), (int) (bounds[3] * scale));
        callback.holder.binding.mineName.setCompoundDrawables(null, null, drawable, null);
        callback.holder.binding.mineName.setCompoundDrawablePadding(12);
    }
}
