/*
 * Callback that receives a single int position when it changes.
 */
package app.community.feed;

public interface PositionListener {
    void onPositionChanged(int position);
}
