/*
 * Runs the about page under Robolectric against a local server. It checks the "V"-prefixed version
 * label and that the privacy link opens WebActivity loading the localized privacy URL with its
 * title bar shown. It also checks that the update check leads to a new-version dialog whose
 * confirm hands the apk to the system DownloadManager.
 */
package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.analytics3.AppController;
import app.util.ScreenUtils;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;

/** The about page shows the version, its privacy link opens the in-app web page, and the update check offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setFlavour() throws Exception {
        // Set before any activity is built, so the page takes the non-G branch, whose privacy URL
        // is the cn_privacy_url string.
        DeviceState.getInstance().isMindMasterG = false;
        // Started before each test; the update test adds its reply to the running server.
        server.start();
    }

    @Test
    public void showsVersionAndOpensPrivacyPolicyInWebPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is "V" followed by the version name read through ScreenUtils from the same
        // context.
        assertEquals("V" + ScreenUtils.getVersionName(about), about.binding.tvVersionName.getText().toString());

        about.binding.tvPrivacyPolicy.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // Lets the web page's posted load run before the shadow's last loaded URL is read.
        ShadowLooper.idleMainLooper();
        String privacyUrl = AppController.getLocalizedString(R.string.cn_privacy_url);
        // A prefix match, which allows extra text after the privacy URL.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(privacyUrl));
        assertFalse(web.isFinishing());
        assertEquals(View.VISIBLE, web.findViewById(R.id.cl_titlebar).getVisibility());
    }

    @Test
    public void checkForUpdateShowsTheNewVersionAndDownloadsIt() throws Exception {
        // The apk URL points at the mock server, so the download request can be compared with it
        // exactly.
        String apk = server.mock.url("/dl/MindMaster.apk").toString();
        // The empty-key reply carries the apk URL and, in extra, a JSON string (escaped inside the
        // JSON) with versionName 9.9.0 and forceUpdate 0.
        server.reply("", "{\"status\":\"success\",\"data\":{\"url\":\"" + apk
                + "\",\"extra\":\"{\\\"versionName\\\":\\\"9.9.0\\\",\\\"forceUpdate\\\":0}\"}}");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.binding.tvCheckUpdate.performClick();
        LocalServer.waitUntil(() -> about.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        // The check's query must carry a key parameter and software_version=137.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("GET /api/conf/software/info?key=") && p.contains("software_version=137")));
        PasswordDialog dialog = (PasswordDialog) about.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment");
        // The dialog title is the tip_find_new_version text with the version name 9.9.0 appended.
        assertEquals(about.getString(R.string.tip_find_new_version) + "9.9.0", dialog.titleView.getText().toString());

        // With storage granted, confirming hands the apk to the system download manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.confirmView.performClick();
        // Index 0 is the first request queued with the shadow DownloadManager.
        DownloadManager.Request request = shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(apk, shadowOf(request).getUri().toString());
        // The file name is taken from the version name with its dots removed: 9.9.0 becomes 990,
        // so the name ends in _990.apk.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("_990.apk"));
    }
}
