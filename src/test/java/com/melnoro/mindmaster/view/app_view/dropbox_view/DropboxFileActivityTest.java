package com.melnoro.mindmaster.view.app_view.dropbox_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.android.AuthActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.analytics3.AppController;
import app.cloud.dropbox.home.ApiClientHolder;
import app.cloud.file.rename.CloudFileListFragment;
import app.cloud.home.CloudHomeFragment;
import app.cloud.home.CreateDocDialog;
import app.cloud.sync.TaskManager;
import app.convert.dialog.FilesTabTestBase;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 21 (Global): the Dropbox page sends a user not signed in to Dropbox's sign-in; back with a
 * token it lists the user's Dropbox maps, opens one in the editor and uploads it on Save, and "+"
 * makes a new map in Dropbox. The local server answers Dropbox's API and content routes.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileActivityTest {
    static final String FILE = "{\".tag\":\"file\",\"name\":\"%s.emmx\",\"id\":\"id:%1$s\",\"client_modified\":\"2024-05-01T10:00:00Z\","
            + "\"server_modified\":\"2024-05-01T10:00:00Z\",\"rev\":\"015f00000000001\",\"size\":%d,\"content_hash\":\"%s\","
            + "\"path_lower\":\"/%s.emmx\",\"path_display\":\"/%1$s.emmx\"}";
    /** Each upload's map name and Dropbox-API-Arg header, and its archive. */
    final List<String[]> uploads = new CopyOnWriteArrayList<>();
    final List<byte[]> archives = new CopyOnWriteArrayList<>();
    byte[] trip;

    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            if (line.startsWith("POST /2/files/download")) {
                return new MockResponse().setHeader("Dropbox-API-Result", file("Trip", trip)).setBody(new Buffer().write(trip));
            }
            if (line.startsWith("POST /2/files/get_metadata") && !request.getBody().readUtf8().contains("\"/trip.emmx\"")) {
                return new MockResponse().setResponseCode(409).setHeader("Content-Type", "application/json")
                        .setBody("{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
            }
            if (line.startsWith("POST /2/files/upload")) {
                String path = request.getHeader("Dropbox-API-Arg").replaceAll(".*\"path\":\"/([^\"]*)\\.emmx\".*", "$1");
                byte[] body = request.getBody().readByteArray();
                uploads.add(new String[]{path, request.getHeader("Dropbox-API-Arg")});
                archives.add(body);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(file(path, body));
            }
            return super.answer(request, line).setHeader("Content-Type", "application/json");
        }
    };
    private ActivityController<TabletShowMindFileActivity> editing;
    /**
     * Rx io work runs on one thread, in the order it is scheduled (as in FilesTabTestBase): the
     * list's first Dropbox refresh reads the stored maps (CloudSyncDispatcher.onRefreshStart) before
     * the listing's merge reads them again, as on a device, where the listing takes longer than the
     * read; with a pool the first read could post its empty list last and the list stayed empty.
     */
    private java.util.concurrent.ExecutorService ioThread;

    /** A map's entry as Dropbox lists it; its content hash is the SHA-256 of its one block's SHA-256 (under 4 MiB). */
    static String file(String name, byte[] content) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            String hash = String.format("%064x", new BigInteger(1, sha.digest(sha.digest(content))));
            return String.format(FILE, name, content.length, hash, name.toLowerCase());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        ioThread = java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, "RxCachedThreadScheduler-dropbox"));
        io.reactivex.rxjava3.core.Scheduler serial = io.reactivex.rxjava3.schedulers.Schedulers.from(ioThread);
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> serial);
        DeviceState.getInstance().isMindMasterG = true;
        AuthActivity.result = null;
        // The Dropbox client is kept for the process: each test starts as a new process does, without one.
        ApiClientHolder.reset();
        ApiClientHolder.initialized = false;
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        // The editor opens maps for a user signed in to the app.
        server.signIn(42, "token-42");
        trip = FilesTabTestBase.planetsArchive();
        server.reply("POST /2/users/get_current_account", "{\"account_id\":\"dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc\","
                + "\"name\":{\"given_name\":\"Ann\",\"surname\":\"Lee\",\"familiar_name\":\"Ann\",\"display_name\":\"Ann Lee\",\"abbreviated_name\":\"AL\"},"
                + "\"email\":\"ann@example.com\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://example.com/r\","
                + "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}");
        server.reply("POST /2/files/get_metadata", file("Trip", trip));
        server.reply("POST /2/files/list_folder", "{\"entries\":[" + file("Trip", trip) + "],\"cursor\":\"c1\",\"has_more\":false}");
    }

    @After
    public void leaveEditor() {
        if (editing != null) editing.pause().stop().destroy();
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        ioThread.shutdownNow();
    }

    @Test
    public void notSignedInOpensDropboxSignIn() {
        DropboxFileActivity activity = Robolectric.buildActivity(DropboxFileActivity.class, new Intent()).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The user opens the page, signs in on Dropbox's page and comes back with a token; then the
     * page lists the Dropbox maps (Trip). Returns the page's list.
     */
    CloudFileListFragment signInAndList(ActivityController<DropboxFileActivity> page) throws InterruptedException {
        assertEquals(AuthActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        page.pause();
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "sl.token").putExtra("UID", "dbid:1");
        page.resume();
        LocalServer.waitUntil(() -> {
            CloudFileListFragment list = FilesTabTestBase.fileList(page.get().getSupportFragmentManager().getFragments());
            return list != null && FilesTabTestBase.row(list.binding.recyclerView, "Trip") != null;
        });
        assertTrue(server.paths.toString(), server.got("POST /2/users/get_current_account") && server.got("POST /2/files/list_folder"));
        return FilesTabTestBase.fileList(page.get().getSupportFragmentManager().getFragments());
    }

    /** Waits until the page starts the editor for a result, and opens it with that intent; returns the map. */
    MindMapFragment openEditor(DropboxFileActivity page) throws InterruptedException {
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        LocalServer.waitUntil(() -> (opened[0] = shadowOf(page).getNextStartedActivityForResult()) != null
                && opened[0].intent.getComponent().getClassName().equals(TabletShowMindFileActivity.class.getName()));
        editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, opened[0].intent).setup();
        EditorSession.waitFor(() -> EditorSession.map(editing.get()) != null && PageManager.getCurrentPage() != null
                && PageManager.getCurrentPage().getEditor().getActiveMap() != null);
        return EditorSession.map(editing.get());
    }

    @Test
    public void signedInUserOpensEditsAndSavesADropboxMap() throws Exception {
        ActivityController<DropboxFileActivity> page = Robolectric.buildActivity(DropboxFileActivity.class, new Intent()).setup();
        CloudFileListFragment list = signInAndList(page);

        // The user opens Trip: it is downloaded and opens in the editor with its two topics.
        FilesTabTestBase.row(list.binding.recyclerView, "Trip").performClick();
        MindMapFragment map = openEditor(page.get());
        EditorSession.waitFor(() -> EditorSession.topicCount(EditorSession.page()) == 2);
        assertTrue(server.paths.toString(), server.got("POST /2/files/download"));
        assertEquals(2, EditorSession.topicCount(EditorSession.page()));

        // An added subtopic and Save upload the map to Trip's Dropbox path. The toolbar adds the subtopic on an
        // io thread and then selects it (EditorSession.addSubtopic waits for a blank map's two topics: Trip then has three).
        java.util.Vector<Topic> trip = new java.util.Vector<>();
        EditorSession.page().collectTopics(trip);
        EditorSession.tap(map.canvasView, EditorSession.page().getRootTopic());
        map.binding.ivAddSub.performClick();
        Topic[] added = {null};
        EditorSession.waitFor(() -> EditorSession.topicCount(EditorSession.page()) == 3 && !MapLayoutHelper.layoutInProgress
                && PageManager.getCurrentPage().getEditor().getSelectedShape() instanceof Topic
                && !trip.contains(added[0] = (Topic) PageManager.getCurrentPage().getEditor().getSelectedShape()));
        int before = server.paths.size();
        map.binding.layoutShowPageMenu.ivPageSave.performClick();
        // Each upload task looks the file up before it sends it: wait until every one begun has sent.
        LocalServer.waitUntil(() -> !uploads.isEmpty() && pageXml(archives.get(archives.size() - 1)).contains("ID=\"" + added[0].getIdValue() + "\"")
                && uploads.size() >= server.paths.stream().skip(before).filter(p -> p.startsWith("POST /2/files/get_metadata")).count());
        assertEquals("one Save, one upload", 1, uploads.size());
        assertEquals("trip", uploads.get(uploads.size() - 1)[0]);
        assertTrue(uploads.get(uploads.size() - 1)[1], uploads.get(uploads.size() - 1)[1].contains("\"mode\":\"overwrite\""));
        assertTrue(pageXml(archives.get(archives.size() - 1)).contains("ID=\"" + added[0].getIdValue() + "\""));
    }

    @Test
    public void plusMakesANewMapInDropbox() throws Exception {
        ActivityController<DropboxFileActivity> page = Robolectric.buildActivity(DropboxFileActivity.class, new Intent()).setup();
        signInAndList(page);

        // "+" opens the create sheet; the user picks the first layout and the new map opens.
        TimeUtils.lastClickTimes.clear();
        page.get().binding.ivCreateDoc.performClick();
        LocalServer.waitUntil(() -> page.get().getSupportFragmentManager().findFragmentByTag("CreateDocDialogFragment") != null);
        CreateDocDialog sheet = (CreateDocDialog) page.get().getSupportFragmentManager().findFragmentByTag("CreateDocDialogFragment");
        LocalServer.waitUntil(() -> sheet.getChildFragmentManager().findFragmentByTag("createDocumentFragment") != null);
        RecyclerView layouts = ((CloudHomeFragment) sheet.getChildFragmentManager().findFragmentByTag("createDocumentFragment")).binding.recycleCreateFile;
        layouts.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 2160, 400);
        layouts.findViewHolderForAdapterPosition(0).itemView.performClick();
        MindMapFragment map = openEditor(page.get());

        // The new map is saved on this device as it opens, a draft that is not sent to Dropbox.
        StyleViewModel style = new ViewModelProvider(editing.get()).get(StyleViewModel.class);
        LocalServer.waitUntil(() -> style.getFlagLive().getValue() != null && TaskManager.getInstance().executors.isEmpty());
        assertEquals(0, uploads.size());
        // Save puts it into Dropbox, beside Trip, under its main idea's name.
        Topic added = EditorSession.addSubtopic(map);
        map.binding.layoutShowPageMenu.ivPageSave.performClick();
        LocalServer.waitUntil(() -> !uploads.isEmpty());
        assertEquals(1, uploads.size());
        assertEquals(AppController.getLocalizedString(R.string.main_idea), uploads.get(0)[0]);
        assertTrue(pageXml(archives.get(0)).contains(AppController.getLocalizedString(R.string.main_idea)));
        assertTrue(pageXml(archives.get(0)).contains("ID=\"" + added.getIdValue() + "\""));
    }

    /** The XML page of an uploaded archive. */
    static String pageXml(byte[] archive) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("page/page.xml".equals(entry.getName())) return new String(zip.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return "";
    }
}
