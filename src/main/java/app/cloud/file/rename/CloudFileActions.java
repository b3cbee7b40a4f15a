/*
 * Declares a static action hook that takes the adapter's listener and a cloud file; its body does
 * nothing.
 */
package app.cloud.file.rename;

import com.melnoro.eddata2.entity.CloudMapFileVO;

public final class CloudFileActions {
    public static void handleAction(CloudFileAdapter.Listener listener, CloudMapFileVO cloudMapFileVO) {
    }
}
