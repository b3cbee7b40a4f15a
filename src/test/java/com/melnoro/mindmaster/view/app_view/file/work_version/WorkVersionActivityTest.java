/*
 * Tests the version history screen and the preview of one version against LocalServer, with user
 * 42 signed in. startHistory saves a MapFile for the cloud path 42/Personal/Plan.emmx on a worker
 * thread, scripts two versions and builds the screen with that path as an extra; openHistory adds
 * the wait for both rows. viewNewestVersion wraps the server's dispatcher so the version's
 * download path returns a map archive, then opens the preview from the row's menu.
 * RecordingWebView records each script sent to a web view, and runSent replays them in an HtmlUnit
 * page loaded from the app's edit.html so assertMapOnce can count what was drawn.
 */
package com.melnoro.mindmaster.view.app_view.file.work_version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.view.EDWebView;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.DeviceState;
import app.file2.DatabaseManager;
import app.net.LocalServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 18: the version history of a cloud map lists its saved versions (a free user sees the unlock banner) and previews one. */
@RunWith(RobolectricTestRunner.class)
public class WorkVersionActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    /** Opens the version history of the saved cloud map 42/Personal/Plan.emmx; returns once its versions are listed. */
    private WorkVersionActivity openHistory() throws Exception {
        WorkVersionActivity activity = startHistory();
        RecyclerView recycler = activity.binding.recyclerviewWorkVersionList;
        // Two rows means the listing reply was parsed and bound, not just requested.
        LocalServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        return activity;
    }

    /** Opens the version history of the saved cloud map 42/Personal/Plan.emmx; the server lists two versions. */
    private WorkVersionActivity startHistory() throws Exception {
        MapFile file = new MapFile();
        file.setFileCloudPath("42/Personal/Plan.emmx");
        file.setFileDisplayName("Plan.emmx");
        // Room refuses the main thread; the file list stores it from a worker.
        Thread save = new Thread(() -> DatabaseManager.getMapFileDao().saveFile(file));
        save.start();
        save.join();
        // The reply lists id 3 before id 2, but the screen shows them the other way round: the row
        // at position 0 shows version 2's time, so the newest, id 3, sits at position 1.
        server.reply("GET /api/user/42/objver", "{\"status\":\"success\",\"data\":["
                + "{\"id\":3,\"obj_id\":11,\"obj\":\"m3\",\"size\":100,\"description\":\"Before review\",\"created_at\":\"2024-05-02 09:00\"},"
                + "{\"id\":2,\"obj_id\":11,\"obj\":\"m2\",\"size\":90,\"description\":\"\",\"created_at\":\"2024-05-01 09:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkVersionActivity.class);
        // The extra's key is a string resource; its value becomes the obj parameter of the version
        // listing.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.version_mind_obj), "42/Personal/Plan.emmx");
        return Robolectric.buildActivity(WorkVersionActivity.class, intent).setup().get();
    }

    @Test
    public void listsSavedVersions() throws Exception {
        WorkVersionActivity activity = openHistory();
        RecyclerView recycler = activity.binding.recyclerviewWorkVersionList;

        // Only the start of the path is checked, and the slashes of the object path are expected
        // unencoded.
        RecordedRequest list = server.mock.takeRequest(30, TimeUnit.SECONDS);
        assertTrue(list.getPath(), list.getPath().startsWith("/api/user/42/objver?obj=42/Personal/Plan.emmx"));
        assertEquals(View.VISIBLE, recycler.getVisibility());
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Position 0 shows the created_at of id 2, the entry that came second in the reply.
        WorkVersionActivity.VersionAdapter.VersionViewHolder first = (WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(0);
        assertEquals("2024-05-01 09:00", first.titleText.getText().toString());
        WorkVersionActivity.VersionAdapter.VersionViewHolder second = (WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(1);
        assertEquals("2024-05-02 09:00", second.titleText.getText().toString());
        // Free user: the banner inviting to unlock more versions is shown.
        assertEquals(View.VISIBLE, activity.binding.constraintToUnlock.getVisibility());
    }

    /** While the server has not yet answered with the versions, the screen shows that it is loading. */
    @Test
    public void showsLoadingUntilTheVersionsCome() throws Exception {
        // Holds back the version listing reply until the loading view has been checked.
        CountDownLatch answered = new CountDownLatch(1);
        // The server's current dispatcher is kept and still answers every request; the wrapper
        // only delays it.
        okhttp3.mockwebserver.Dispatcher api = server.mock.getDispatcher();
        server.mock.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests for the version list wait up to 30 seconds on the latch before being
                // answered; every other path goes straight through.
                if (request.getPath().startsWith("/api/user/42/objver")) answered.await(30, TimeUnit.SECONDS);
                return api.dispatch(request);
            }
        });
        try {
            WorkVersionActivity activity = startHistory();
            // Checked right after setup while the reply is still held, so the loading view must
            // already be visible.
            assertEquals(View.VISIBLE, activity.binding.llVersionLoading.getVisibility());
        } finally {
            // Released in finally so the held request completes even when the assertion fails, and
            // the server thread is not left waiting.
            answered.countDown();
        }
    }

    /** The newest version's menu -> "View version": the preview, once it holds the downloaded map. */
    private PreviewVersionActivity viewNewestVersion() throws Exception {
        // The archive bytes come from the Files tab test base.
        byte[] archive = app.convert.dialog.FilesTabTestBase.planetsArchive();
        okhttp3.mockwebserver.Dispatcher api = server.mock.getDispatcher();
        server.mock.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                okhttp3.mockwebserver.MockResponse answer = api.dispatch(request);
                // Only paths starting with /v3.emmx get the archive as body; status and headers
                // still come from the original dispatcher's answer.
                return request.getPath().startsWith("/v3.emmx") ? answer.setBody(new okio.Buffer().write(archive)) : answer;
            }
        });
        WorkVersionActivity activity = openHistory();
        // The reply for version 3 carries the absolute URL of /v3.emmx on this same mock server,
        // which the preview then downloads.
        server.reply("GET /api/user/42/objver?obj=42/Personal/Plan.emmx&version_id=3", "{\"status\":\"success\",\"data\":{\"url\":\"" + server.mock.url("/v3.emmx") + "\"}}");
        RecyclerView recycler = activity.binding.recyclerviewWorkVersionList;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        ((WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(1)).moreButton.performClick();
        activity.popupBinding.viewText.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVersionActivity.class.getName(), next.getComponent().getClassName());

        PreviewVersionActivity preview = Robolectric.buildActivity(PreviewVersionActivity.class, next).setup().get();
        // Polls until getDocAider returns non-null, so the caller gets a preview that already
        // holds the map.
        LocalServer.waitUntil(() -> preview.binding.previewWebView.getDocAider() != null);
        return preview;
    }

    @Test
    public void viewingAVersionDownloadsItAndShowsItsMap() throws Exception {
        PreviewVersionActivity preview = viewNewestVersion();
        assertTrue(server.paths.toString(), server.got("GET /v3.emmx"));
        assertNotNull(preview.binding.previewWebView.getDocAider());
        assertFalse(preview.isFinishing());
    }

    /** A version whose archive cannot be downloaded closes the preview rather than leaving it loading. */
    @Test
    public void aVersionThatFailsToDownloadClosesThePreview() throws Exception {
        WorkVersionActivity activity = openHistory();
        // The archive path is scripted with a null body, and the preview must still request it and
        // then finish.
        server.reply("GET /v3.emmx", null);
        server.reply("GET /api/user/42/objver?obj=42/Personal/Plan.emmx&version_id=3", "{\"status\":\"success\",\"data\":{\"url\":\"" + server.mock.url("/v3.emmx") + "\"}}");
        RecyclerView recycler = activity.binding.recyclerviewWorkVersionList;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        ((WorkVersionActivity.VersionAdapter.VersionViewHolder) recycler.findViewHolderForAdapterPosition(1)).moreButton.performClick();
        activity.popupBinding.viewText.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();

        PreviewVersionActivity preview = Robolectric.buildActivity(PreviewVersionActivity.class, next).setup().get();
        // Waits for both the download attempt and the preview closing, since the close comes only
        // after the answer.
        LocalServer.waitUntil(() -> server.got("GET /v3.emmx") && preview.isFinishing());
        assertTrue(server.paths.toString(), server.got("GET /v3.emmx"));
        assertTrue(preview.isFinishing());
    }

    /** Records the scripts the app sends to its web views. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView shadow in the process, so the test that reads it
         * clears it first.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the list keeps the order in which scripts were sent.
            sent.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Runs in page the scripts sent from index from on; each update of the map's layers answers "success". */
    private static int runSent(HtmlPage page, int from) {
        // Replays from index from to the end; only layer updates starting with
        // updateInnerHtml('object1' must answer "success". It returns the list size, so with 5
        // scripts sent it returns 5 and the next call replays from 5 only.
        for (String script : RecordingWebView.sent.subList(from, RecordingWebView.sent.size())) {
            Object answer = page.executeJavaScript(script).getJavaScriptResult();
            if (script.startsWith("javascript:updateInnerHtml('object1'")) assertEquals(script, "success", String.valueOf(answer));
        }
        return RecordingWebView.sent.size();
    }

    /** The map of the archive (page.xml): "Planets" once, and each of its two topics' boxes, fill and line, once. */
    private static void assertMapOnce(HtmlPage page) {
        DomElement map = page.getElementById("object1");
        String words = map.getTextContent();
        // The first and last index of the title are equal only when it occurs exactly once.
        assertTrue(words, words.contains("Planets") && words.indexOf("Planets") == words.lastIndexOf("Planets"));
        // Counts paths by fill and stroke colour: one path per fill and two per stroke, one for
        // each topic, so a second drawing would double them.
        assertEquals(1, map.querySelectorAll("path[fill='#dce6f2']").size());
        assertEquals(1, map.querySelectorAll("path[fill='#eef3fa']").size());
        assertEquals(2, map.querySelectorAll("path[stroke='#4a6fa5']").size());
    }

    /** The preview's page, edit.html, gets the version's map once, and again once after a refresh. */
    @Test
    @Config(shadows = RecordingWebView.class)
    public void viewingAVersionDrawsItsMapOnceInItsPage() throws Exception {
        RecordingWebView.sent.clear();
        EDWebView view = viewNewestVersion().binding.previewWebView;
        // The web view loads the asset edit.html, and the HtmlUnit page below reads the same file
        // from the source tree, so the recorded scripts run against the same markup.
        assertEquals("file:///android_asset/edit/edit.html", shadowOf(view).getLastLoadedUrl());
        try (WebClient browser = new WebClient()) {
            HtmlPage page = browser.getPage(new File("src/main/assets/edit/edit.html").toURI().toURL());
            // The page has loaded, as the phone's web view then reports.
            shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
            // Joining every recorded script and finding the title shows the map's content has been
            // sent.
            LocalServer.waitUntil(() -> String.join("", RecordingWebView.sent).contains("Planets"));
            // ran is how many scripts have been replayed so far.
            int ran = runSent(page, 0);
            assertMapOnce(page);

            // After the refresh only the scripts after ran are replayed on the same page, so a map
            // drawn again on top of the first would fail the counts.
            view.refreshView();
            LocalServer.waitUntil(() -> String.join("", RecordingWebView.sent.subList(ran, RecordingWebView.sent.size())).contains("Planets"));
            runSent(page, ran);
            assertMapOnce(page);
        }
    }
}
