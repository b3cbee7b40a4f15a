/*
 * Checks how CloudModel passes a server reply to its listener. The local server is started before
 * each test with the CN build flag off, and the test registers the reply for one request line,
 * calls the model and waits on the listener's result.
 */
package app.account2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.account2.callback.ItemCallback;
import app.model.holder.EmptyResult;
import app.net.LocalServer;
import app.util.DeviceState;

/** The work replies of the local API server as CloudModel hands them to its listener. */
@RunWith(RobolectricTestRunner.class)
public class CloudModelTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void startServer() throws Exception {
        // The build flag is set before the server starts, so the model runs as the non-Global
        // build.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    /** A work detail the server refuses (404) reaches the listener as a failed result. */
    @Test
    public void aRefusedWorkDetailIsReportedAsAFailure() throws Exception {
        // A null body is registered for this request line, which the test expects to come back as
        // a refusal.
        server.reply("DELETE /api/user/7/work/9", null);
        AtomicReference<EmptyResult> reported = new AtomicReference<>();
        new CloudModel(new ItemCallback() {
            @Override
            public void onMedalList(EmptyResult result) {
                reported.set(result);
            }
        }).showPublishSize(7, 9);

        LocalServer.waitUntil(() -> reported.get() != null);
        assertNotNull(server.paths.toString(), reported.get());
        assertFalse(reported.get().isSuccess());
        // A refusal must not also be reported as flagged.
        assertFalse(server.paths.toString(), reported.get().isFlagged());
    }
}
