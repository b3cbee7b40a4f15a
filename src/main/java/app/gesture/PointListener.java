/*
 * Callback that receives a single x, y coordinate pair.
 */
package app.gesture;

public interface PointListener {
    void onPoint(float x, float y);
}
