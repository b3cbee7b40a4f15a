/*
 * Drives the feedback screen under Robolectric against a local mock HTTP server. Before each test,
 * setUp clears the isMindMasterG flag and starts the server. The test types text and clicks send,
 * then reads the request the server captured. It waits for the form to be emptied before checking
 * the field and the toast.
 */
package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.mockwebserver.RecordedRequest;

/** Feedback: typed text is posted to the feedback API and the user is told it was sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // The flag lives on a shared instance, so it is reset here to give every test in this
        // class the same starting value.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @Test
    public void sendPostsFeedbackAndClearsTheForm() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_feedback_text);
        content.setText("The export button does nothing");
        activity.findViewById(R.id.tv_feedback_send).performClick();
        // takeRequest blocks for up to 30 seconds and returns null on timeout, so a send that
        // never arrives fails at the assertNotNull below.
        RecordedRequest request = server.mock.takeRequest(30, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath().endsWith("/api/feedback"));
        assertTrue(request.getBody().readUtf8().contains("The export button does nothing"));
        // The field is emptied after the click rather than inside it, so this polls with waitUntil
        // before the exact-equality check.
        LocalServer.waitUntil(() -> content.length() == 0);
        assertEquals("", content.getText().toString());
        assertEquals(activity.getString(R.string.tip_feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
