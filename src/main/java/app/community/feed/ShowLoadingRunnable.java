/*
 * Posted to the list view's queue, it sets the owner fragment's adapter footer code to 2.
 */
package app.community.feed;

public class ShowLoadingRunnable implements Runnable {
    public final LoadMoreScrollListener owner;
    public ShowLoadingRunnable(LoadMoreScrollListener tmp) {
        this.owner = tmp;
    }
    @Override
    public void run() {
        owner.fragment.adapter.setCollectCount(2);
    }
}
