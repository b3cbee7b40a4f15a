/*
 * Drives the invite-friends tab of the task center against a local server. setUp serves the STATES
 * task map through TaskActivityTest.startTaskCenter. The test selects tab 1 and waits until the
 * fragment shows progress "1/1". It then clicks the first invite button and expects the latest
 * dialog to be a showing ShareDialog whose link ends with inviter=42.
 */
package app.checkin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.community.home.ShareDialog;
import app.net.LocalServer;
import app.util.DeviceState;

/** Invite friends (CN): the invite tab shows a joined friend from the server, and "invite" opens the share sheet with the user's invite link. */
@RunWith(RobolectricTestRunner.class)
public class FissionTaskFragmentTest {
    /**
     * Task states grouped by section; only fission1's REGIST1 is 1, and that joined friend is what
     * the tab must show as "1/1".
     */
    private static final String STATES = "{\"status\":\"success\",\"data\":{"
            + "\"everyday\":{\"CLOCKIN\":0,\"WRITE\":0,\"VIEW5\":0,\"SHARE1\":0},"
            + "\"newuser\":{\"NEW1\":0,\"LIKE1\":0,\"USE1\":0,\"LOGINPC\":0},"
            + "\"advance\":{\"SHAREONCE\":0,\"PUBLISH\":0},"
            + "\"fission1\":{\"REGIST1\":1},\"fission2\":{\"INVITEBUY1M\":0},\"fission3\":{\"INVITEBUY1A\":0}}}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        TaskActivityTest.startTaskCenter(server, STATES, "{\"status\":\"success\",\"data\":[]}", 0);
    }

    @Test
    public void inviteOpensTheShareSheetWithTheInviteLink() throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        activity.taskTabLayout.getTabAt(1).select();
        FissionTaskFragment fission = (FissionTaskFragment) activity.fragments.get(1);
        // The && chain checks contentView before the progress text is read, so the wait keeps
        // polling rather than failing while the view is not yet built.
        LocalServer.waitUntil(() -> fission.loaded && fission.contentView != null && "1/1".contentEquals(fission.progressText1.getText()));
        assertEquals("1/1", fission.progressText1.getText().toString());

        fission.inviteButton1.performClick();
        // Runs the work the click posted to the main thread, so the share dialog is showing before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ShareDialog && dialog.isShowing());
        assertTrue(((ShareDialog) dialog).shareUrl, ((ShareDialog) dialog).shareUrl.endsWith("inviter=42"));
    }
}
