/*
 * Runs from the name TextView's message queue and turns a downloaded medal file into a drawable,
 * falling back to vector_medal when the file cannot be decoded. It then sizes the drawable and
 * places it to the right of the name with 12 px padding.
 */
package app.community.feed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;

import com.melnoro.mindmasterg.R;

/**
 * 设置勋章
 */
public class CoverDrawableTask implements Runnable {

    public final CoverLoadCallback callback;
    public final String path;

    public CoverDrawableTask(CoverLoadCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        Drawable drawable = BitmapDrawable.createFromPath(path);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(callback.holder.binding.tvTemplateItemName.getContext(), R.drawable.vector_medal);
        }
        //设置组件大小
        int[] selectBounds = {0, 0, 10, 10};
        //密度比例,用于确定View的实际大小
        float density = DensityUtils.getDensity(callback.holder.binding.tvTemplateItemName.getContext());
        // The size is 10 scaled by density; for example, density 3 gives a 30 by 30 px medal.
        // setCompoundDrawables needs these bounds, or the drawable has no size.
        drawable.setBounds((int) (selectBounds[0] * density), selectBounds[1], (int) (selectBounds[2] * density), (int) (selectBounds[3] * density));
        //显示到指定控件的指定位置
        callback.holder.binding.tvTemplateItemName.setCompoundDrawables(null, null, drawable, null);
        callback.holder.binding.tvTemplateItemName.setCompoundDrawablePadding(12);
    }
}
