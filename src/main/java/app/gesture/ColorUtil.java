/*
 * Takes the green channel from a packed color int, bits 8 to 15 shifted down; for example
 * 0xFF12AB34 gives 0xAB.
 */
package app.gesture;

public class ColorUtil {

    public static int getGreen(int color) {
        return (color & 0xff00) >> 8;
    }
}
