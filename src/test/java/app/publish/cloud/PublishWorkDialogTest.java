package app.publish.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.custom_view.materialintro.view.MaterialIntroImageView;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.cloud.file.rename.CloudFileListFragment;
import app.convert.dialog.FilesTabTestBase;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.editor.main.PageMenuFragment;
import app.file2.DatabaseManager;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.net.LocalServer;
import app.share.file.ShareDialogFragment;
import app.ui.dialog.PasswordDialog;
import app.util.TimeUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 45 (CN): publishing a map of my files from the operations sheet. The publish panel opens on
 * the chosen map and fetches it: the file API names the object and signs its download from object
 * storage (the host it answers, here the local server); the panel opens the map, exports its pages
 * and shows the publish form. The user publishes: the pages go to the publish bucket the server
 * names, and the work is posted to the community.
 */
@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, which takes the trusted certificates from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PublishWorkDialogTest extends FilesTabTestBase {
    /** The publish bucket: object storage takes the work's pages by form upload over https only. */
    public final MockWebServer bucket = new MockWebServer();
    final List<String> uploads = new CopyOnWriteArrayList<>();
    final String[] publish = new String[1];
    private ActivityController<TabletShowMindFileActivity> editing;

    @After
    public void leaveEditor() {
        if (editing != null) editing.pause().stop().destroy();
    }

    @After
    public void closeBucket() throws Exception {
        bucket.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Before
    public void objectStorage() throws Exception {
        // TimeUtils.isFastClick drops a tap within 500 ms of the last one; its times outlive a test.
        TimeUtils.lastClickTimes.clear();
        // The bucket's key and certificate for localhost (src/test/resources/tls, base64 as resources are
        // filtered); the client trusts that certificate.
        byte[] p12;
        try (java.io.InputStream in = getClass().getResourceAsStream("/tls/storage.p12.b64")) {
            p12 = Base64.getMimeDecoder().decode(in.readAllBytes());
        }
        java.io.File store = java.io.File.createTempFile("storage", ".p12");
        store.deleteOnExit();
        Files.write(store.toPath(), p12);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new java.io.ByteArrayInputStream(p12), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        bucket.useHttps(tls.getSocketFactory(), false);
        bucket.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                uploads.add(request.getBody().readUtf8());
                return new MockResponse().setHeader("ETag", "\"p1\"");
            }
        });
        bucket.start();
        replies.add(new String[]{"GET /api/user/42/publish?", "{\"status\":\"success\",\"data\":{\"host\":\"" + bucket.url("/").toString().replaceAll("/$", "")
                + "\",\"id\":\"k\",\"exp\":1,\"policy\":\"p\",\"sign\":\"s\",\"path\":\"works/\",\"uri\":\"42/\"}}"});

        Buffer archive = new Buffer().write(planetsArchive());
        Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().startsWith("/api/user/42/publish") && request.getMethod().equals("POST")) {
                    publish[0] = request.getBody().clone().readUtf8();
                }
                MockResponse response = files.dispatch(request);
                return request.getPath().matches("/42/\\w+\\.emmx\\?OSSAccessKeyId=.*") ? new MockResponse().setHeader("ETag", "\"e1\"").setBody(archive.clone()) : response;
            }
        });
    }

    @Test
    public void publishFromTheSheetSendsTheChosenMapToTheCommunity() throws Exception {
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Trip.emmx\",\"size\":0,\"eTag\":\"e1\",\"info\":{\"id\":\"101\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}}"});
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"path\":\"42/Trip.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Trip"), activity.getString(R.string.tip_publish));
        waitUntil(() -> list.getChildFragmentManager().findFragmentByTag("publishWorkDialog") != null);
        PublishWorkDialog panel = (PublishWorkDialog) list.getChildFragmentManager().findFragmentByTag("publishWorkDialog");
        assertNotNull(panel);
        View loading = panel.getView().findViewById(R.id.frame_loading);
        PublishViewModel publishing = new ViewModelProvider(panel).get(PublishViewModel.class);
        waitUntil(() -> loading.getVisibility() == View.GONE && publishing.publishFilePaths.size() == 4);

        // The map came from object storage, opened, and its pages are ready to publish: a
        // thumbnail, the outline, one SVG page and the work's config.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42/obj/info?obj=42%2FTrip.emmx")));
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /42/Trip.emmx?OSSAccessKeyId=k")));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, publishing.pageCount);
        assertTrue(publishing.publishFilePaths.toString(), publishing.publishFilePaths.get(2).endsWith("main.svg"));
        assertTrue(new String(Files.readAllBytes(Paths.get(publishing.publishFilePaths.get(1))), "UTF-8").contains("Planets"));

        // The panel shows the publish form with the map's name as title; the user adds a tag and
        // publishes: the pages go to object storage, then the work is sent to the community.
        EditText title = panel.getView().findViewById(R.id.et_publish_title);
        LocalServer.waitUntil(() -> "Trip".contentEquals(title.getText()));
        assertEquals("Trip", title.getText().toString());
        ((EditText) panel.getView().findViewById(R.id.et_publish_tag)).setText("travel");
        panel.getView().findViewById(R.id.tv_publish).performClick();
        LocalServer.waitUntil(() -> publish[0] != null);

        // Each exported file went to the bucket under the path the server gave, then the work
        // (title, tag, the map's object and its page count) was published.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /api/user/42/publish?token=token-42")));
        assertEquals(4, uploads.size());
        assertTrue(uploads.stream().anyMatch(u -> u.contains("works/42/main.svg")));
        JSONObject work = JSON.parseObject(publish[0]);
        assertEquals("Trip", work.getString("title"));
        assertEquals("[\"travel\"]", work.getJSONArray("tag").toJSONString());
        assertEquals("42/Trip.emmx", work.getString("obj"));
        assertEquals("works/42/", work.getString("url"));
        assertEquals(1, work.getIntValue("page_num"));
    }

    /**
     * An encrypted map is not published: the panel closes on the tip to decrypt it first. (Its own
     * map, Secret: the file records of one test are still there in the next.)
     */
    @Test
    public void anEncryptedMapIsNotPublished() throws Exception {
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Secret.emmx\",\"size\":0,\"eTag\":\"e1\",\"info\":{\"id\":\"102\",\"user_id\":42,\"obj\":\"42/Secret.emmx\",\"encrypt\":1}}}"});
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"path\":\"42/Secret.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("Trip", "Secret").replace("101", "102").replace("\"obj\":\"42/Secret.emmx\"", "\"obj\":\"42/Secret.emmx\",\"encrypt\":1")});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Secret"), activity.getString(R.string.tip_publish));
        LocalServer.waitUntil(() -> list.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null
                && list.getChildFragmentManager().findFragmentByTag("publishWorkDialog") == null
                && shows(((PasswordDialog) list.getChildFragmentManager().findFragmentByTag("tipDetermineFragment")).getView(), activity.getString(R.string.tip_publish_when_decrypt_file)));

        PasswordDialog tip = (PasswordDialog) list.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertNotNull(paths.toString(), tip);
        assertTrue(shows(tip.getView(), activity.getString(R.string.tip_publish_when_decrypt_file)));
        assertNull(list.getChildFragmentManager().findFragmentByTag("publishWorkDialog"));
        assertFalse(paths.stream().anyMatch(p -> p.startsWith("GET /api/user/42/publish")));
    }

    /**
     * A map whose download cannot be signed is not published: the user is told the download
     * failed. (Its own map, Lost: the file records of one test are still there in the next.)
     */
    @Test
    public void aMapWhoseDownloadFailsShowsTheDownloadFailedTip() throws Exception {
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Lost.emmx\",\"size\":0,\"eTag\":\"e1\",\"info\":{\"id\":\"103\",\"user_id\":42,\"obj\":\"42/Lost.emmx\"}}}"});
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":1,\"status\":\"error\",\"msg\":\"no such object\"}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("Trip", "Lost").replace("101", "103")});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Lost"), activity.getString(R.string.tip_publish));
        String tip = activity.getString(R.string.tip_download_fail);
        waitUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42/obj?")));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(paths.stream().anyMatch(p -> p.startsWith("GET /api/user/42/publish")));
    }

    /**
     * Share, then the map, then copy link (with an access code, 7 days, saving off): the map's pages
     * go to the share bucket the server names, from a worker thread, then the share is sent with
     * those settings and the link the server answers is copied. (Its own map, Shared; the shared
     * file's task report encrypts with the key of the native library's stand-in.)
     */
    @Test
    public void sharingAMapOfMyFilesUploadsItsPagesAndCopiesTheLink() throws Exception {
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Shared.emmx\",\"size\":0,\"eTag\":\"e1\",\"info\":{\"id\":\"104\",\"user_id\":42,\"obj\":\"42/Shared.emmx\"}}}"});
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"path\":\"42/Shared.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("Trip", "Shared").replace("101", "104")});
        replies.add(new String[]{"GET /api/user/42/share/check", "{\"code\":0,\"status\":\"success\",\"data\":true}"});
        replies.add(new String[]{"GET /api/user/42/public", "{\"status\":\"success\",\"data\":{\"host\":\"" + bucket.url("/").toString().replaceAll("/$", "")
                + "\",\"id\":\"k\",\"exp\":1,\"policy\":\"p\",\"sign\":\"s\",\"path\":\"shares/\",\"uri\":\"42/\"}}"});
        replies.add(new String[]{"POST /api/user/42/srcshare", "{\"code\":0,\"status\":\"success\",\"data\":{\"link\":\"https://share.test/s/abc\"}}"});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Shared"), activity.getString(R.string.share));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog") != null);
        ((ExportSetDialog) activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog")).shareViewBinding.layoutMind.rootView.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog") != null);
        ShareDialogFragment share = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog");
        LocalServer.waitUntil(() -> share.rightsGranted);
        share.viewBinding.switchRandomCode.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        share.viewBinding.switchCanSave.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        share.viewBinding.llReportLayout.performClick();
        share.viewBinding.llShareCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        LocalServer.waitUntil(clipboard::hasPrimaryClip);

        assertTrue(uploads.stream().anyMatch(u -> u.contains("shares/42/")));
        String sent = paths.stream().filter(p -> p.startsWith("POST /api/user/42/srcshare")).findFirst().orElse(paths.toString());
        String week = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
        assertTrue(sent, sent.contains("exp=" + week) && sent.contains("download=0") && sent.contains("password=" + share.password));
        assertTrue(share.password.length() == 4);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://share.test/s/abc\n"));
    }

    /**
     * A new map the user typed (the main idea and 12 subtopics of their own), published
     * from the editor (More -> Publish) with a title, a tag and a price: no copy warning stops it
     * (that is for maps whose topics mostly still read their type's name), the pages go to the
     * publish bucket and the work is posted.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aMapTypedInTheEditorIsPublishedFromItsMoreMenu() throws Exception {
        TabletShowMindFileActivity editor = typeANewMap("Kyoto Trip", "Fushimi Inari", "Kinkaku-ji", "Gion at night", "Nishiki Market", "Arashiyama bamboo",
                "Tea ceremony", "Day trip to Nara", "Ryokan stay", "Rail pass", "Budget in yen", "Packing list", "Philosopher's Path");
        PublishWorkDialog panel = openPublishForm(editor);
        View form = EditorSession.shown(editor, PublishFragment.class).getView();
        EditorSession.touch(form.findViewById(R.id.constraint_pay_use));
        EditorSession.waitFor(() -> form.findViewById(R.id.et_price).isShown());
        ((EditText) form.findViewById(R.id.et_price)).setText("6.5");
        EditorSession.touch(panel.getView().findViewById(R.id.tv_publish));
        EditorSession.waitFor(() -> publish[0] != null || EditorSession.shown(editor, CopyWarningDialog.class) != null);

        assertNull(EditorSession.shown(editor, CopyWarningDialog.class));
        assertEquals(4, uploads.size());
        JSONObject work = JSON.parseObject(publish[0]);
        assertEquals("Kyoto Trip Plan", work.getString("title"));
        assertEquals("[\"travel\"]", work.getJSONArray("tag").toJSONString());
        assertEquals(6.5f, work.getFloatValue("price"), 0f);
    }

    /**
     * The other branch of the copy check: the main idea typed at length (so the editor's own 10 topics /
     * 100 characters rule lets it through) but its 12 subtopics left as they read when added, their
     * type's name. Publish shows the copy warning and sends nothing, on the first tap and again
     * after its OK.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aMapLeftWithItsDefaultTopicNamesShowsTheCopyWarning() throws Exception {
        String[] texts = new String[13];
        texts[0] = "A week in Kyoto in autumn: temples at dawn, markets at noon, gardens at dusk and a quiet ryokan each night";
        TabletShowMindFileActivity editor = typeANewMap(texts);
        PublishWorkDialog panel = openPublishForm(editor);
        for (int tap = 0; tap < 2; tap++) {
            EditorSession.touch(panel.getView().findViewById(R.id.tv_publish));
            EditorSession.waitFor(() -> publish[0] != null || EditorSession.shown(editor, CopyWarningDialog.class) != null);

            CopyWarningDialog warning = EditorSession.shown(editor, CopyWarningDialog.class);
            assertNotNull(warning);
            assertEquals(editor.getString(R.string.tip_publish_copy_warning), ((android.widget.TextView) warning.getView().findViewById(R.id.tv_copy_warning)).getText().toString());
            assertFalse(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/user/42/publish")));
            assertTrue(uploads.isEmpty());
            EditorSession.touch(warning.getView().findViewById(R.id.tv_warning_determine));
            EditorSession.waitFor(() -> EditorSession.shown(editor, CopyWarningDialog.class) == null);
        }
    }

    /**
     * A new map the user typed, left a few seconds (the editor's autosave keeps the typed topics in
     * the map's folder and marks it changed), then More -> Share -> the map -> copy link: the changed
     * map is zipped from its folder and uploaded, then the share is sent and its link copied. (The
     * upload's check zipped with the unzip call, failed, and ended on "文件检查失败" with nothing sent.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void copyLinkOfATypedMapUploadsItsChangesAndCopiesTheLink() throws Exception {
        replies.add(new String[]{"GET /api/user/42/share/check", "{\"code\":0,\"status\":\"success\",\"data\":true}"});
        replies.add(new String[]{"GET /api/user/42/public", "{\"status\":\"success\",\"data\":{\"host\":\"" + bucket.url("/").toString().replaceAll("/$", "")
                + "\",\"id\":\"k\",\"exp\":1,\"policy\":\"p\",\"sign\":\"s\",\"path\":\"shares/\",\"uri\":\"42/\"}}"});
        replies.add(new String[]{"POST /api/user/42/srcshare", "{\"code\":0,\"status\":\"success\",\"data\":{\"link\":\"https://share.test/s/abc\"}}"});
        // My files list a map of its own (the file records of one test are still there in the next).
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("Trip", "Linked").replace("101", "105")});
        TabletShowMindFileActivity editor = typeANewMap("Kyoto Trip", "Fushimi Inari", "Kinkaku-ji");
        int fileId = PageManager.getCurrentPage().getFile().getFileId();
        EditorSession.waitFor(() -> changed(fileId));

        MindMapFragment map = EditorSession.map(editor);
        int before = paths.size();
        EditorSession.touch(map.binding.layoutShowPageMenu.ivPageExport);
        EditorSession.waitFor(() -> EditorSession.shown(editor, PageMenuFragment.class) != null);
        EditorSession.touch(EditorSession.shown(editor, PageMenuFragment.class).binding.shareItem);
        EditorSession.waitFor(() -> EditorSession.shown(editor, ExportSetDialog.class) != null);
        EditorSession.touch(EditorSession.shown(editor, ExportSetDialog.class).shareViewBinding.layoutMind.rootView);
        EditorSession.waitFor(() -> EditorSession.shown(editor, ShareDialogFragment.class) != null && EditorSession.shown(editor, ShareDialogFragment.class).rightsGranted);
        TimeUtils.lastClickTimes.clear();
        EditorSession.touch(EditorSession.shown(editor, ShareDialogFragment.class).viewBinding.llShareCopy);
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        EditorSession.waitFor(() -> clipboard.hasPrimaryClip() || "文件检查失败".equals(ShadowToast.getTextOfLatestToast()));

        List<String> sent = paths.subList(before, paths.size());
        assertTrue(sent.toString(), clipboard.hasPrimaryClip());
        int upload = sent.indexOf(sent.stream().filter(p -> p.startsWith("PUT /api/oss/42?")).findFirst().orElse(null));
        int share = sent.indexOf(sent.stream().filter(p -> p.startsWith("POST /api/user/42/srcshare")).findFirst().orElse(null));
        assertTrue(sent.toString(), upload >= 0 && share > upload);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://share.test/s/abc"));
    }

    /**
     * Tablet community -> publish with no map in my files: the list offers to create one; Create
     * makes the map, opens it in the editor and closes the publish panel.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aMapCreatedFromTheTabletPublishListOpensAndClosesThePanel() throws Exception {
        // A user of her own with no file yet (the file records of one test are still there in the
        // next), with a phone and a token issued now, whom the tablet home's Mine page keeps signed in.
        replies.add(new String[]{"GET /api/oss/43?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}"});
        long now = System.currentTimeMillis() / 1000;
        String token = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"iat\":" + now + ",\"exp\":" + (now + 86400) + "}").getBytes()) + ".s";
        String user = "{\"user_id\":43,\"token\":\"" + token + "\",\"mobile\":\"13800138000\"}";
        local.signIn(43, token, 2);
        local.reply("GET /api/user/43?", "{\"status\":\"success\",\"data\":" + user + "}").reply("GET /api/user/43/basic", "{\"status\":\"success\",\"data\":" + user + "}");
        local.signIn(user, 2);
        app.util.DeviceState.getInstance().isTablet = true;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = home.get();
            ((app.home.tabs.HomeTabsController) activity.presenter).binding.communityTab.performClick();
            app.community.home.CommunityHomeFragment community = (app.community.home.CommunityHomeFragment)
                    ((app.home.tabs.HomeTabsController) activity.presenter).tabFragments.get(app.home.tabs.MainLaunchConfig.stageOne);
            waitUntil(() -> community.isResumed() && community.binding != null);
            community.binding.ivCommunityPublish.performClick();
            waitUntil(() -> community.publishDialog != null && community.publishDialog.listFragment != null
                    && community.publishDialog.listFragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
            PublishDialogFragment panel = community.publishDialog;
            PasswordDialog guide = (PasswordDialog) panel.listFragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
            waitUntil(() -> guide.confirmView != null);
            guide.confirmView.performClick();
            waitUntil(() -> !panel.isAdded());

            assertFalse(panel.isAdded());
            assertEquals(TabletShowMindFileActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            home.pause().stop().destroy();
            app.util.DeviceState.getInstance().isTablet = false;
        }
    }

    /** The same from the phone's community tab, whose publish panel lists my files on a page of its own. */
    @Test
    public void aMapCreatedFromThePhonePublishListOpensAndClosesThePanel() throws Exception {
        // A user of her own with no file yet (the file records of one test are still there in the next).
        replies.add(new String[]{"GET /api/oss/44?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}"});
        local.signIn(44, "token-44");
        local.reply("GET /api/user/44?", "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":44}}");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = home.get();
            ((app.home.tabs.MainTabController) activity.presenter).binding.mainNavigation.tabCommunity.performClick();
            app.community.home.CommunityFragment community = (app.community.home.CommunityFragment)
                    ((app.home.tabs.MainTabController) activity.presenter).fragments.get(app.home.tabs.MainLaunchConfig.stageOne);
            waitUntil(() -> community.isResumed() && community.publishImage != null);
            community.publishImage.performClick();
            waitUntil(() -> offer(community.publishDialog) != null && offer(community.publishDialog).confirmView != null);
            PublishWorkDialog panel = community.publishDialog;
            offer(panel).confirmView.performClick();
            waitUntil(() -> !panel.isAdded());

            assertFalse(panel.isAdded());
            assertEquals(TabletShowMindFileActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            home.pause().stop().destroy();
        }
    }

    /** The phone publish list's offer to create a map, once it shows. */
    private static PasswordDialog offer(PublishWorkDialog panel) {
        for (androidx.fragment.app.Fragment page : panel == null || !panel.isAdded() ? new ArrayList<androidx.fragment.app.Fragment>() : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof PublishFileListFragment) return (PasswordDialog) page.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        }
        return null;
    }

    /**
     * The tablet publish list's folder tree: Plans and Kyoto in it opened, then Plans closed. Kyoto
     * and the map in it leave the list with Plans's own rows, and only the top rows stay.
     */
    @Test
    public void closingAFolderAlsoTakesOutTheOpenFolderInIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CloudFileAdapter2 tree = new CloudFileAdapter2(file -> { });
        list.setAdapter(tree);
        activity.setContentView(list);
        tree.insertChildren(0, new ArrayList<>(Arrays.asList(entry(1, 0, "Plans", 1), entry(2, 0, "Trip", 0))));
        tree.insertChildren(1, new ArrayList<>(Arrays.asList(entry(3, 1, "Kyoto", 1))));
        tree.insertChildren(3, new ArrayList<>(Arrays.asList(entry(4, 3, "Temples", 0))));
        assertEquals("Plans,Kyoto,Temples,Trip", rows(list));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals("Plans,Trip", rows(list));
    }

    /** A cloud entry of my files: type 1 a folder, 0 a map. */
    private static com.melnoro.eddata2.entity.CloudMapFileVO entry(int id, int parentId, String name, int type) {
        return com.melnoro.eddata2.entity.CloudMapFileVO.builder().withFileId(id).withParentId(parentId)
                .withFileDisplayName(name).withFileCloudPath("42/" + name).withFileType(type).build();
    }

    /** The names on the list's rows, laid out as on screen. */
    private static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CloudFileAdapter2.FileViewHolder row = (CloudFileAdapter2.FileViewHolder) list.findViewHolderForAdapterPosition(i);
            names.append(i == 0 ? "" : ",").append((row.folderNameView.getVisibility() == View.VISIBLE ? row.folderNameView : row.nameView).getText());
        }
        return names.toString();
    }

    /** Whether the map's file record is marked changed (read off the main thread, as the app reads it). */
    private static boolean changed(int fileId) {
        boolean[] changed = new boolean[1];
        Thread read = new Thread(() -> changed[0] = DatabaseManager.getFileStore().getFile(fileId).isModified());
        read.start();
        try {
            read.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return changed[0];
    }

    /**
     * "+" -> the first layout: the home screen starts the editor on a new map, whose intro the user
     * taps through. The main idea, then a subtopic and the rest beside it, each typed in its own edit
     * box (a null text is left as the new topic reads, its type's name).
     */
    private TabletShowMindFileActivity typeANewMap(String... texts) throws Exception {
        replies.add(new String[]{"PUT /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"c9\",\"user_id\":42,\"obj\":\"42/Kyoto.emmx\",\"host\":\""
                + server.url("/").toString().replaceAll("/$", "") + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity home = openFilesTab();
        RecyclerView layouts = openCreateSheet(home).binding.recycleCreateFile;
        waitUntil(() -> layouts.getChildCount() > 0);
        EditorSession.touch(layouts.getChildAt(0));
        editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, startedEditor(home)).setup();
        TabletShowMindFileActivity editor = editing.get();
        EditorSession.waitFor(() -> EditorSession.map(editor) != null);
        MindMapFragment map = EditorSession.map(editor);
        // The new map is saved on this device as it opens, a draft that is not uploaded.
        StyleViewModel style = new ViewModelProvider(editor).get(StyleViewModel.class);
        for (int step = 0; step < 4; step++) {
            EditorSession.waitFor(() -> intro(editor.getWindow().getDecorView()) != null);
            MaterialIntroImageView intro = intro(editor.getWindow().getDecorView());
            intro.dismissAnimated();
            EditorSession.waitFor(() -> intro(editor.getWindow().getDecorView()) != intro);
        }
        EditorSession.waitFor(() -> intro(editor.getWindow().getDecorView()) == null && style.getFlagLive().getValue() != null);

        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        RectF root = page.getRootTopic().getBoundsFor(15);
        EditorSession.doubleTap(map.canvasView, root.centerX(), root.centerY());
        for (int i = 0; i < texts.length; i++) {
            int topics = i + 1;
            if (i == 1) {
                EditorSession.tap(map.canvasView, page.getRootTopic());
                map.binding.ivAddSub.performClick();
            } else if (i > 1) {
                map.binding.ivAddSame.performClick();
            }
            EditorSession.waitFor(() -> EditorSession.topicCount(page) == topics && textEditor.isEditorActive());
            Topic edited = PageManager.getCurrentPage().getEditor().getCurrentTopic();
            String text = texts[i] != null ? texts[i] : edited.getTypeName();
            if (texts[i] != null) textEditor.editView.setText(text);
            map.canvasView.finishEditing();
            // Its commit writes the text and lays the map out (an add meanwhile is dropped); the
            // edit box closes once it is done.
            EditorSession.waitFor(() -> textEditor.editView.getVisibility() == View.GONE
                    && text.equals(edited.ensureTextHolder().getTextModel().concatText()));
        }
        assertEquals(texts.length, EditorSession.topicCount(page));
        return editor;
    }

    /**
     * More -> Publish: the map is saved and the publish panel exports its pages; the user gives the
     * title "Kyoto Trip Plan" and the tag "travel".
     */
    private PublishWorkDialog openPublishForm(TabletShowMindFileActivity editor) throws Exception {
        MindMapFragment map = EditorSession.map(editor);
        EditorSession.touch(map.binding.layoutShowPageMenu.ivPageExport);
        EditorSession.waitFor(() -> EditorSession.shown(editor, PageMenuFragment.class) != null);
        EditorSession.touch(EditorSession.shown(editor, PageMenuFragment.class).binding.publishItem);
        EditorSession.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("publishWorkDialog") != null);
        PublishWorkDialog panel = (PublishWorkDialog) editor.getSupportFragmentManager().findFragmentByTag("publishWorkDialog");
        PublishViewModel publishing = new ViewModelProvider(panel).get(PublishViewModel.class);
        View loading = panel.getView().findViewById(R.id.frame_loading);
        EditorSession.waitFor(() -> loading.getVisibility() == View.GONE && publishing.publishFilePaths.size() == 4
                && EditorSession.shown(editor, PublishFragment.class) != null);

        View form = EditorSession.shown(editor, PublishFragment.class).getView();
        ((EditText) form.findViewById(R.id.et_publish_title)).setText("Kyoto Trip Plan");
        ((EditText) form.findViewById(R.id.et_publish_tag)).setText("travel");
        return panel;
    }

    /** The editor's intro step on screen, if any. */
    private static MaterialIntroImageView intro(View view) {
        if (view instanceof MaterialIntroImageView && view.getVisibility() == View.VISIBLE) return (MaterialIntroImageView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            MaterialIntroImageView found = intro(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView) return text.contentEquals(((android.widget.TextView) v).getText());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
