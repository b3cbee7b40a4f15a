/*
 * Loads a mock-server page into each of the two in-app web screens. URLs are fed straight to their
 * WebViewClient's shouldOverrideUrlLoading. The outcome is read from Robolectric shadows: the last
 * URL the WebView loaded and the next Intent the activity started. Before each test, setUp signs
 * in user 1001 and zeroes TimeUtils.lastClickTime. tearDown puts the static UserSession.loginState
 * back to 0 so state from these tests does not reach other test classes.
 */
package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;

/**
 * Job 88: a link in an in-app web page (an activity page) that names an app page routes back into the app; the page
 * that can open the member offer keeps its own site's links inside and opens other sites' links outside.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityLinkTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        server.signIn(1001, "token-1001");
        // lastClickTime is static and survives between tests, so it is zeroed to give each test
        // the same click timing.
        TimeUtils.lastClickTime = 0;
    }

    @After
    public void tearDown() {
        UserSession.loginState = 0;
    }

    @Test
    public void aCheckInLinkOnTheActivityPageOpensTheTaskCentreAndClosesThePage() {
        String page = server.mock.url("/activity/spring").toString();
        // The page URL travels as an Intent extra keyed by the text of R.string.url; the assertion
        // that follows confirms the screen loaded exactly that URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra(app.getString(R.string.url), page)).setup().get();
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        // The user taps the page's "check in" button, a link to the app's task centre.
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "myapp://mindmaster.app/task?checkIn=1&close=true"));
        // Starting the next activity and finishing may be posted to the main looper rather than
        // done inside shouldOverrideUrlLoading, so the looper is drained before either is checked.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // checkIn=1 from the link's query reaches the task screen as a String extra, so it is
        // compared with "1" and not an int.
        assertEquals("1", next.getStringExtra("checkIn"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndALinkOnThePageSiteStaysInside() {
        String page = server.mock.url("/activity/offer").toString();
        WebShowActivity web = Robolectric.buildActivity(WebShowActivity.class,
                new Intent(app, WebShowActivity.class).putExtra(app.getString(R.string.url), page)).setup().get();
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        String sitePage = server.mock.url("/activity/rules").toString();
        // The link has the same host and port as the loaded page. Returning true means the client
        // handled the link itself, and the last loaded URL shows it was opened in the same
        // WebView.
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, sitePage));
        assertEquals(sitePage, shadowOf(web.webView).getLastLoadedUrl());

        String otherSite = "https://news.example.org/story";
        // A different host also returns true, but the WebView's last URL stays the rules page. An
        // ACTION_VIEW Intent carrying the link is started instead.
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, otherSite));
        assertEquals(sitePage, shadowOf(web.webView).getLastLoadedUrl());
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(otherSite, next.getDataString());
    }
}
