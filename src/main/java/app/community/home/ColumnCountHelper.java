/*
 * Returns three grid columns on devices DeviceState flags as tablets, two otherwise.
 */
package app.community.home;

import app.util.DeviceState;

public class ColumnCountHelper {
    public static int columnCount() {
        return DeviceState.getInstance().isTabletFlag() ? 3 : 2;
    }
}
