package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.LocalServer;
import app.util.DeviceState;

/** The in-app page that can open the member offer keeps its own site's links inside and opens other sites' links outside. */
@RunWith(RobolectricTestRunner.class)
public class WebShowActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndALinkOnThePageSiteStaysInside() {
        String page = server.mock.url("/activity/offer").toString();
        WebShowActivity web = Robolectric.buildActivity(WebShowActivity.class,
                new Intent(app, WebShowActivity.class).putExtra(app.getString(R.string.url), page)).setup().get();
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        String sitePage = server.mock.url("/activity/rules").toString();
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, sitePage));
        assertEquals(sitePage, shadowOf(web.webView).getLastLoadedUrl());

        String otherSite = "https://news.example.org/story";
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, otherSite));
        assertEquals(sitePage, shadowOf(web.webView).getLastLoadedUrl());
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(otherSite, next.getDataString());
    }
}
