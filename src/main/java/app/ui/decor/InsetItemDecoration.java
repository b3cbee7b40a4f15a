/*
 * Every item gets left, right and bottom offsets from insets indexes 0, 2 and 3; the top offset is
 * not touched.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class InsetItemDecoration extends RecyclerView.ItemDecoration {
    public int[] insets;

    public InsetItemDecoration(int[] insets, int num) {
        this.insets = insets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = insets[0];
        outRect.right = insets[2];
        outRect.bottom = insets[3];
    }


}
