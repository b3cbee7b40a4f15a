/*
 * Runs on the UI thread once the replied-to user's medal file is ready, decoding it and placing it
 * to the right of the replied-to name with a 12-pixel gap; a file that cannot be decoded falls
 * back to the bundled medal vector.
 */
package app.community.comment.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class ReplyMedalDrawableRunnable implements Runnable {
    public final String path;
    public final ReplyAvatarLoadCallback callback;

    public ReplyMedalDrawableRunnable(ReplyAvatarLoadCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        Drawable drawable = BitmapDrawable.createFromPath(this.path);
        if (null == drawable) {
            drawable = ContextCompat.getDrawable(callback.holder.tvNameReplied.getContext(), R.drawable.vector_medal);
        }
        int[] padding = new int[]{0, 2, 9, 10};
        float density = DensityUtils.getDensity(callback.holder.tvNameReplied.getContext());
        // Only left, right and bottom scale by density; the top is 2 raw pixels, so at density 2
        // the bounds are (0, 2, 18, 20).
        drawable.setBounds((int) (padding[0] * density), padding[1], (int) (padding[2] * density), (int) (padding[3] * density));
        callback.holder.tvNameReplied.setCompoundDrawables(null, null, drawable, null);
        callback.holder.tvNameReplied.setCompoundDrawablePadding(12);
    }
}
