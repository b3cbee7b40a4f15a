/*
 * Runs on the UI thread once a commenter's medal file is ready, decoding it and placing it to the
 * right of the commenter's name with a 12-pixel gap. If the file cannot be decoded, the bundled
 * medal vector is used instead.
 */
package app.community.comment.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class MedalDrawableRunnable implements Runnable {
    public final String path;
    public final AvatarLoadCallback callback;

    public MedalDrawableRunnable(AvatarLoadCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        Drawable drawable = BitmapDrawable.createFromPath(this.path);
        if (null == drawable) {
            drawable = ContextCompat.getDrawable(callback.holder.tvNameCurrent.getContext(), R.drawable.vector_medal);
        }
        int[] padding = new int[]{0, 2, 9, 10};
        float density = DensityUtils.getDensity(callback.holder.tvNameCurrent.getContext());
        // Left, right and bottom scale by screen density but the top offset stays 2 raw pixels; at
        // density 3 the bounds are (0, 2, 27, 30).
        drawable.setBounds((int) (padding[0] * density), padding[1], (int) (padding[2] * density), (int) (padding[3] * density));
        callback.holder.tvNameCurrent.setCompoundDrawables(null, null, drawable, null);
        callback.holder.tvNameCurrent.setCompoundDrawablePadding(12);
    }
}
