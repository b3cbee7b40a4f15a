/*
 * Sets grid item insets for a RecyclerView, so the outer edges get their own spacing and the gaps
 * between items get inner spacing. outerSpacing is read as left, top, right, bottom, and the
 * itemCount fixed at construction decides which row is last.
 */
package app.analytics3;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int[] outerSpacing;
    public final int innerHorizontalSpacing;
    public final int innerVerticalSpacing;
    public final int itemCount;

    public SpacingItemDecoration(int itemCount, int spanCount, int[] outerSpacing, int innerHorizontalSpacing, int innerVerticalSpacing) {
        this.itemCount = itemCount;
        this.spanCount = spanCount;
        this.outerSpacing = outerSpacing;
        this.innerHorizontalSpacing = innerHorizontalSpacing;
        this.innerVerticalSpacing = innerVerticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 当前位置
        int position = parent.getChildLayoutPosition(view);
        // With spanCount 3, position 4 is column 1, so left gets the inner spacing and right is
        // left at zero.
        int column = position % spanCount;
        if (column == 0) {
            outRect.left = outerSpacing[0]; // 最左侧列
        } else {
            outRect.left = innerHorizontalSpacing;
        }

        if (column + 1 == spanCount) {
            outRect.right = outerSpacing[2]; // 最右侧列
        }

        // Example: itemCount 7 and spanCount 3 give lastRow 2, so positions 6 and up take the
        // outer bottom, while positions below spanCount take the outer top.
        int lastRow = (itemCount - 1) / spanCount;
        // 顶部
        if (position <= spanCount - 1) {
            outRect.top = outerSpacing[1];
        } else {
            outRect.top = innerVerticalSpacing;
        }
        // 底部
        if (position >= spanCount * lastRow) {
            outRect.bottom = outerSpacing[3];
        }

    }
}
