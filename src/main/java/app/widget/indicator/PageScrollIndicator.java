/*
 * Maps a pager's scroll offset onto the two pages it lies between; subclasses draw through
 * beginUpdate, drawTransition and updatePage.
 */
package app.widget.indicator;

/**
 * @desc 页面滑动指示器
 */
public abstract class PageScrollIndicator {

    // 最后更新的页面
    public int lastPosition = -1;
    // 当前更新的页面
    public int currentPosition = -1;

    // 页面总数
    public int pageCount;

    public final void onPageScrolled(int position, float ratio) {
        beginUpdate();

        float last = pageCount - 1;
        float progress = position + ratio;
        // Landing exactly on the last page is nudged just below it. For example, with 5 pages,
        // position 3 and ratio 1.0 give 3.9999, which draws 3→4 at 0.9999 instead of being dropped
        // by the bound check.
        if (progress == last) {
            // 最后一页
            progress = last - 0.0001f;
        }

        int lower = (int) progress;
        int upper = lower + 1;

        if (upper > last || lower == -1) {
            return;
        }

        drawTransition(lower, upper, progress % 1.0f);

        // 重置上次位置与本次位置之间的页面
        if (lastPosition != -1 && upper < currentPosition) {
            updatePage(currentPosition);
            for (int i = upper + 1; i < currentPosition; i++) {
                updatePage(i);
            }
        }
        lastPosition = lower;
        currentPosition = upper;
    }

    public abstract void beginUpdate();

    public abstract void updatePage(int position);

    public abstract void drawTransition(int lower, int upper, float progress);
}
