package app.livedata;

/**
 * A message to show as a toast: its text, the gravity (android.view.Gravity: CENTER, TOP or BOTTOM)
 * that picks how it is shown, and, for TOP, the offsets of the toast.
 */
public class ExportMessage {
    public String message;
    public int gravity;
    public int xOffset, yOffset;

    public ExportMessage(String message, int gravity) {
        this.message = message;
        this.gravity = gravity;
    }

    public ExportMessage(String message, int gravity, int xOffset, int yOffset) {
        this.message = message;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }
}
