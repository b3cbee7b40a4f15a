/*
 * Tallies, on tablets only, how often the user switches between input methods during an edit and
 * sends the three counts as one analytics event, then starts over. Phones record nothing and
 * report nothing.
 */
package doc.editor.input;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.Analytics;
import app.util.DeviceState;

public class EditTrackerImpl implements EditTracker {

    // -1 none, 0 soft keyboard, 1 bluetooth keyboard, 2 stylus
    public final AtomicInteger currentMethod = new AtomicInteger(-1);
    public final int[] methodCounts = {0, 0, 0};


    @Override
    public boolean hasEdits() {
        if (DeviceState.getInstance().isTabletFlag()) {
            return currentMethod.get() != -1;
        }

        return false;
    }

    @Override
    public void recordMethod(int method) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }

        // Only switches are counted: calls with 0, 0, 1, 0 give counts 2, 1, 0. The method must be
        // 0, 1 or 2 to index methodCounts.
        if (currentMethod.get() == method) {
            return;
        }

        currentMethod.set(method);
        methodCounts[method]++;
    }

    @Override
    public void reportStats() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }

        // Value -1 means nothing was recorded since the last reset, so no event is sent.
        if (currentMethod.compareAndSet(-1, -1)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("S_Edit_Method_Soft_Keyboard", methodCounts[0] + "");
        map.put("S_Edit_Method_Bluetooth_Keyboard", methodCounts[1] + "");
        map.put("S_Edit_Method_Stylus", methodCounts[2] + "");

        Analytics.trackEventMapNoContext("S_Finish_Edit", map);

        reset();
    }

    public final void reset() {
        currentMethod.set(-1);
        methodCounts[0] = 0;
        methodCounts[1] = 0;
        methodCounts[2] = 0;
    }
}
