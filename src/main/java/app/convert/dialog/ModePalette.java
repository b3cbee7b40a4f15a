package app.convert.dialog;

/**
 * Tab indexes of the file home page, in the order its pages are added (file, recent, share,
 * recycle bin).
 */
public final class ModePalette {
    public static final int MODE_START = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_FOURTH = 4;

    private ModePalette() {
    }
}
