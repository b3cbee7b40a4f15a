/*
 * Receives drawing settings: an enable state, a position, bounds with a maximum scale, a zoomed
 * center, a rectangle, and a reset.
 */
package app.gesture;

public interface DrawListener {
    void setEnabled(boolean enable);
    void setPosition(float x, float y);
    void reset();
    void setBounds(float paddingLeft, float paddingBottom, float rightMargin, float bottomMargin, float maxScale);
    void setCenter(float x, float y ,float zoom);
    void setRect(float left, float top, float right, float bottom);
}
