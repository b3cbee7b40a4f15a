package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * spacing is ordered left, top, right, bottom. Each item is assumed to span one column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int[] spacing;
    public int spanCount; // span（列）数量

    // spacing 大小四位数组，依次表示左上右下的 spacing
    // spanCount span（列）数量
    public GridSpacingDecoration(int[] spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    // 在某个 item 的绘制之前，将其 offsets 按照实际要求使其偏移
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取当前 item 的 index
        int itemPos = parent.getChildAdapterPosition(view);

        // 当前列 index（从0开始）
        int column = itemPos % spanCount;

        // 当前行 index（从0开始）
        int row = itemPos / spanCount;


        // ---------左右-------------
        // 容器第一列
        if (column == 0) {
            // 第一列 left = 默认 left
            outRect.left = spacing[0];
            // 第一列 right = 默认 left / 2（只有一列时为默认 right）
            outRect.right = spanCount == 1 ? spacing[2] : spacing[0]/ 2;

        }
        // 容器最后一列
        else if (column == spanCount - 1) {
            // 最后一列 left = 默认 left / 2
            outRect.left = spacing[0] / 2;
            // 最后一列 right = 默认 right
            outRect.right = spacing[2];
        }
        // 容器中间
        else  {
            // 中间列 left = 默认 left / 2，right = 默认 right / 2
            outRect.left = spacing[0] / 2;
            // Example: spacing {16,8,16,8} with 3 columns gives left/right of 16/8, 8/8 and 8/16.
            // With spanCount 1 only the first branch runs, and it takes its right from spacing[2].
            outRect.right = spacing[2] /2;
        }


        // ---------上下-------------

        // 第一行
        if (row == 0) {
            // 第一行 top = 默认 top
            outRect.top = spacing[1];
        }
        else {
            // 其他行 top 等于 0
            outRect.top = 0;
        }
        // 每一行 bottom 等于默认 bottom
        outRect.bottom = spacing[3];

    }




}
