package app.ui.decor.materialintro;

import app.ui.decor.materialintro.shape.FocusGravity;
import app.ui.decor.materialintro.shape.FocusType;
import app.ui.decor.materialintro.utils.IntroDefaults;

/**
 * Settings shared by several intros: veil color, delay, animation length, whether a touch anywhere
 * closes the intro, and the focus of the hole.
 */
public class IntroConfiguration {
    public int maskColor = IntroDefaults.MASK_COLOR;
    public long delay = IntroDefaults.DELAY;
    public long duration = IntroDefaults.DURATION;
    public boolean dismissOnTouch;
    public FocusType focusType = FocusType.ALL;
    public FocusGravity focusGravity = FocusGravity.CENTER;

    public int getMaskColor() {
        return maskColor;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }

    public FocusType getFocusType() {
        return focusType;
    }

    public FocusGravity getFocusGravity() {
        return focusGravity;
    }
}
