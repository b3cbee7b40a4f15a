package app.ui.decor.materialintro.utils;

/**
 * The values an intro starts with.
 */
public class IntroDefaults {
    /** The dark veil over the screen. */
    public static final int MASK_COLOR = 0x70000000;
    /** The color of the hole around the target (cleared pixels). */
    public static final int ERASER_COLOR = 0x00000000;
    public static final long DELAY = 0;
    public static final long DURATION = 700;
    /** Space in px between the target and the edge of its hole. */
    public static final int PADDING = 10;
}
