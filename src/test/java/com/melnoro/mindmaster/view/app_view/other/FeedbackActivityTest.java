package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.DeviceState;
import app.analytics3.AppController;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Feedback: typed text is posted to the feedback API and the user is told it was sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"success\"}"));
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendPostsFeedbackAndClearsTheForm() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_feedback_text);
        content.setText("The export button does nothing");
        activity.findViewById(R.id.tv_feedback_send).performClick();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath().endsWith("/api/feedback"));
        assertTrue(request.getBody().readUtf8().contains("The export button does nothing"));
        for (int i = 0; i < 50 && content.length() > 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", content.getText().toString());
        assertEquals(activity.getString(R.string.tip_feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
