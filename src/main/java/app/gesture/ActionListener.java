/*
 * Callback for an on/off state, a scale about a focus point, and an action.
 */
package app.gesture;

public interface ActionListener{
    void setActive(boolean active);
    void setScale(float scale, float focusX, float focusY);

    void onAction();
}
