/*
 * Holds mutable integer mode codes that initLayoutModes rewrites from DeviceState's flag. When the
 * flag is set, MODE_THIRD becomes -1 and MODE_FOURTH becomes 3; otherwise the codes run 0 to 4.
 */
package app.convert.dialog;

import app.util.DeviceState;

public class LayoutModes {
    
    public static int MODE_START;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    public static int MODE_FOURTH = 4;

    public static void initLayoutModes() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            MODE_START = 0;
            MODE_FIRST = 1;
            MODE_SECOND = 2;
            MODE_THIRD = -1;
            MODE_FOURTH = 3;
        } else {
            MODE_START = 0;
            MODE_FIRST = 1;
            MODE_SECOND = 2;
            MODE_THIRD = 3;
            MODE_FOURTH = 4;
        }
    }
}
