/*
 * A Robolectric test that opens the device list dialog for a signed-in user 42 over a local mock
 * server. It checks that the listed devices are shown and that deleting one sends a DELETE request
 * and shrinks the list. The system ANDROID_ID is set to one of the listed device ids so that
 * device counts as the phone running the test.
 */
package app.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.file2.DatabaseManager;
import app.net.LocalServer;
import app.util.DeviceState;

/** Job 22: Settings "Manage devices" lists the account's devices; removing one frees its slot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListDialogTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // The shared DeviceState flag is reset before anything reads it.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // "this-phone" matches the second device in the reply. That entry is the one expected at
        // position 0, titled with Build.MODEL instead of its server name.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        // The database is set up before sign-in and before the dialog opens.
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    @Test
    public void listsDevicesAndRemovesOne() throws Exception {
        server.reply("GET /api/user/42/device", "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"device_id\":\"pc-1\",\"device_name\":\"Office PC\",\"device_type\":\"windows\",\"platform\":\"desktop\"},"
                + "{\"device_id\":\"this-phone\",\"device_name\":\"Phone\",\"device_type\":\"android\",\"platform\":\"android\"}]}");
        // As Settings "Manage devices" (and the login and editor pages) open it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog is shown under the tag deviceDialog, and the lookup below uses that tag.
        DeviceListDialog shown = new DeviceListDialog();
        shown.show(activity.getSupportFragmentManager(), "deviceDialog");
        // The binding is null until the dialog's view exists, so it is checked before the adapter
        // and item count are read.
        LocalServer.waitUntil(() -> shown.binding != null && shown.binding.deviceRecycler.getAdapter() != null
                && shown.binding.deviceRecycler.getAdapter().getItemCount() == 2);

        assertTrue(server.paths.toString(), server.got("GET /api/user/42/device"));
        DeviceListDialog dialog = (DeviceListDialog) activity.getSupportFragmentManager().findFragmentByTag("deviceDialog");
        assertNotNull(dialog);
        RecyclerView recycler = dialog.binding.deviceRecycler;
        // Measuring and laying out with a fixed size creates view holders, so
        // findViewHolderForAdapterPosition returns rows for 0 and 1.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        DeviceListAdapter.DeviceViewHolder first = (DeviceListAdapter.DeviceViewHolder) recycler.findViewHolderForAdapterPosition(0);
        // The current device comes first even though the reply lists it second.
        assertTrue(first.title.getText().toString().startsWith(android.os.Build.MODEL));
        DeviceListAdapter.DeviceViewHolder pc = (DeviceListAdapter.DeviceViewHolder) recycler.findViewHolderForAdapterPosition(1);
        assertEquals("Office PC", ((TextView) pc.title).getText().toString());

        // Deleting the PC should send a DELETE for pc-1 and leave one row. The wait covers both
        // the request and the new adapter count.
        pc.deleteButton.performClick();
        LocalServer.waitUntil(() -> recycler.getAdapter().getItemCount() == 1 && server.got("DELETE /api/user/42/device/pc-1"));
        assertTrue(server.paths.toString(), server.got("DELETE /api/user/42/device/pc-1"));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
