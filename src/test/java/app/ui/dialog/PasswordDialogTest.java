package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.cloud.sync.TaskManager;
import app.convert.dialog.FilesTabTestBase;
import app.editor.main.PageMenuFragment;
import app.executor.ThreadPools;
import app.file2.util.MapFileUtils;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 19: the password prompt that encrypts a map (type 6) and that opens an encrypted one (type 5);
 * a map encrypted and decrypted in the editor, left and opened again from the Files list (CN).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest extends FilesTabTestBase {
    private FragmentActivity activity;
    private MapFile file;

    @Before
    public void setUp() {
        DeviceState.getInstance().isMindMasterG = false;
        activity = Robolectric.setupActivity(FragmentActivity.class);
        file = new MapFile();
        file.setFileCloudPath("/1/folder/plan.emmx");
        file.setFileDisplayName("plan.emmx");
        new File(MapFileUtils.getFileDir(file), "encryptedPassword/encryptedPassword").delete();
    }

    private PasswordDialog show(int type) {
        PasswordDialog dialog = PasswordDialog.newInstance(type);
        dialog.setTitleText(activity.getString(R.string.tip_encrypt_file));
        dialog.setConfirmText(activity.getString(R.string.confirm));
        dialog.setCancelText(activity.getString(R.string.cancel));
        dialog.setFile(file);
        dialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void encryptsThenOpensOnlyWithTheRightPassword() {
        PasswordDialog encrypt = show(6);
        assertEquals(View.VISIBLE, encrypt.encryptLayout.getVisibility());
        assertEquals(activity.getString(R.string.tip_encrypt_file), encrypt.titleView.getText().toString());
        encrypt.pwdEdit.setText("abcd1");
        encrypt.pwdAgainEdit.setText("abcd2");
        encrypt.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tip_encrypt_pw_diff), ShadowToast.getTextOfLatestToast());
        assertFalse(MapFileUtils.isEncrypted(file));

        encrypt.pwdAgainEdit.setText("abcd1");
        encrypt.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MapFileUtils.isEncrypted(file));
        assertEquals("abcd1", MapFileUtils.getPassword(file));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment"));

        final String[] opened = new String[1];
        PasswordDialog open = show(5);
        open.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
            @Override
            public void onEncryptPassword(String password) {
                opened[0] = password;
            }

            @Override
            public void onDecryptSuccess() {
            }
        });
        assertEquals(View.VISIBLE, open.openWithPwdLayout.getVisibility());
        open.openWithPwdEdit.setText("ABCD1");
        open.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tip_decrypt_fail), ShadowToast.getTextOfLatestToast());
        assertNull(opened[0]);

        open.openWithPwdEdit.setText("abcd1");
        open.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("abcd1", opened[0]);
    }

    /** The prompt confirmed on an encrypted map decrypts it, and the map stays plain once its row is saved. */
    @Test
    public void confirmingOnAnEncryptedMapLeavesItDecrypted() throws Exception {
        for (int i = 0; i < 2; i++) {
            PasswordDialog prompt = show(6);
            prompt.pwdEdit.setText("abcd1");
            prompt.pwdAgainEdit.setText("abcd1");
            prompt.confirmView.performClick();
            ShadowLooper.idleMainLooper();
            // The row is saved on the fixed pool's one thread: a task queued after it runs once it is done.
            ThreadPools.getFixedPool().submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
        assertEquals(activity.getString(R.string.tip_decrypt_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MapFileUtils.isEncrypted(file));
    }

    /**
     * Object storage (the host the file API signs for, here the local server): it keeps what is
     * uploaded to "Tea-log" (a name without a space: the JVM's HttpURLConnection, which the upload
     * uses, sends a space in the path unescaped).
     */
    private static final String OBJECT = "/42/Tea-log.emmx?OSSAccessKeyId=";
    private final List<byte[]> objects = new CopyOnWriteArrayList<>();
    private volatile int encrypted;
    private ActivityController<TabletShowMindFileActivity> editing;
    private Intent openedIntent;

    @After
    public void leaveEditor() {
        if (editing != null) editing.pause().stop().destroy();
    }

    private void objectStorage() throws Exception {
        objects.add(planetsArchive());
        String host = server.url("/").toString().replaceAll("/$", "");
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + host
                + "\",\"path\":\"42/Tea-log.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"PUT /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"101\",\"user_id\":42,"
                + "\"obj\":\"42/Tea-log.emmx\",\"host\":\"" + host + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        Dispatcher api = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = api.dispatch(request);
                String line = request.getMethod() + " " + request.getPath();
                String etag = "e" + objects.size();
                byte[] latest = objects.get(objects.size() - 1);
                String file = "{\"key\":\"42/Tea-log.emmx\",\"size\":" + latest.length + ",\"lastModified\":\"2024-05-0" + objects.size()
                        + "T10:00:00.000Z\",\"eTag\":\"" + etag + "\",\"info\":{\"id\":\"101\",\"user_id\":42,\"obj\":\"42/Tea-log.emmx\",\"encrypt\":" + encrypted + "}}";
                if (line.startsWith("PUT /api/oss/42?")) {
                    encrypted = request.getBody().readUtf8().contains("\"encrypt\":1") ? 1 : 0;
                } else if (line.startsWith("PUT " + OBJECT)) {
                    objects.add(request.getBody().readByteArray());
                    return response.setHeader("ETag", "e" + objects.size());
                } else if (line.startsWith("GET " + OBJECT)) {
                    return new MockResponse().setHeader("ETag", etag).setBody(new Buffer().write(latest));
                } else if (line.startsWith("GET /api/oss/42/obj/info?")) {
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":" + file + "}");
                } else if (line.startsWith("GET /api/oss/42?")) {
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[" + file + "]}}");
                }
                return response;
            }
        });
    }

    /**
     * A CN member encrypts "Tea-log", opened from the Files list, with More → Encrypt and leaves the
     * editor: the map is saved with its password and uploaded. Opened again from the list, it asks for
     * the password and opens with it; downloaded again (a newer server copy), it refuses a wrong one
     * and opens with the right one. Decrypted (More → Decrypt) and left, it opens again with no prompt.
     */
    @Test
    public void anEncryptedMapReopensFromTheListOnlyWithItsPassword() throws Exception {
        objectStorage();
        MainActivity home = openFilesTab();
        settle();
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "subscription", 1);

        TabletShowMindFileActivity editor = openEditor(tapTeaLog(home));
        PasswordDialog encrypt = encryptItem(editor);
        assertEquals(6, encrypt.dialogType);
        encrypt.pwdEdit.setText("Plum#77");
        encrypt.pwdAgainEdit.setText("Plum#77");
        encrypt.confirmView.performClick();
        EditorSession.waitFor(() -> encrypt.getDialog() == null);
        leave(home, editor);
        // The list's loading cover, shown as the map opened, is gone once the editor is left.
        View cover = fileList(home.getSupportFragmentManager().getFragments()).binding.loadingLayout;
        LocalServer.waitUntil(() -> cover.getVisibility() == View.GONE);
        assertEquals(View.GONE, cover.getVisibility());
        // The map went up marked encrypted, its password in the archive.
        assertEquals(1, encrypted);
        assertTrue(holds(objects.get(objects.size() - 1), "encryptedPassword/encryptedPassword"));

        // On this device the map's folder stays plain: the prompt, then the map.
        assertNull(tapTeaLog(home));
        unlock(home, "Plum#77");
        editor = openEditor(started(home));
        leave(home, editor);
        // Another device saved it (a newer server copy): the tap downloads the encrypted archive.
        objects.add(objects.get(objects.size() - 1));
        assertNull(tapTeaLog(home));
        unlock(home, "plum#77");
        assertEquals(home.getString(R.string.tip_decrypt_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
        unlock(home, "Plum#77");
        editor = openEditor(started(home));
        assertTrue(hasTopic("Planets"));

        PasswordDialog decrypt = encryptItem(editor);
        assertEquals(7, decrypt.dialogType);
        decrypt.confirmView.performClick();
        EditorSession.waitFor(() -> decrypt.getDialog() == null);
        assertEquals(home.getString(R.string.tip_decrypt_success), ShadowToast.getTextOfLatestToast());
        leave(home, editor);
        assertEquals(0, encrypted);
        Intent plain = tapTeaLog(home);
        assertNotNull(plain);
        openEditor(plain);
        assertTrue(hasTopic("Planets"));
    }

    /**
     * The user taps "Tea-log" with a finger where the list draws it: returns the editor's intent, or
     * null when a password prompt shows instead.
     */
    private Intent tapTeaLog(MainActivity home) throws Exception {
        TimeUtils.lastClickTimes.clear();
        LocalServer.waitUntil(() -> drawnRow(fileList(home.getSupportFragmentManager().getFragments()).binding.recyclerView, "Tea-log") != null);
        EditorSession.touch(drawnRow(fileList(home.getSupportFragmentManager().getFragments()).binding.recyclerView, "Tea-log"));
        LocalServer.waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null
                || home.getSupportFragmentManager().findFragmentByTag("openEncryptFileFragment") != null);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        return opened == null ? null : opened.intent;
    }

    /** Types the password into the open prompt and confirms it. */
    private static void unlock(MainActivity home, String password) throws Exception {
        PasswordDialog open = (PasswordDialog) home.getSupportFragmentManager().findFragmentByTag("openEncryptFileFragment");
        assertEquals(5, open.dialogType);
        EditorSession.waitFor(() -> open.openWithPwdEdit.isFocused());
        open.openWithPwdEdit.setText(password);
        open.confirmView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The editor's intent, once the home screen has started it. */
    private static Intent started(MainActivity home) throws Exception {
        LocalServer.waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** The editor the home screen started, once its map is shown. */
    private TabletShowMindFileActivity openEditor(Intent intent) throws Exception {
        openedIntent = intent;
        editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        EditorSession.waitFor(() -> EditorSession.map(editing.get()) != null && hasTopic("Planets"));
        return editing.get();
    }

    /** More → Encrypt (Decrypt for an encrypted map): returns the password prompt, its cursor in place. */
    private static PasswordDialog encryptItem(TabletShowMindFileActivity editor) throws Exception {
        EditorSession.map(editor).binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(editor, PageMenuFragment.class) != null);
        EditorSession.shown(editor, PageMenuFragment.class).binding.constraintMenuEncrypt.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(editor, PasswordDialog.class) != null);
        PasswordDialog dialog = EditorSession.shown(editor, PasswordDialog.class);
        EditorSession.waitFor(() -> dialog.dialogType == 7 || dialog.pwdEdit.isFocused());
        return dialog;
    }

    /** Whether the .emmx archive holds a non-empty entry of that name. */
    static boolean holds(byte[] archive, String name) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (name.equals(entry.getName()) && zip.readAllBytes().length > 0) return true;
            }
        }
        return false;
    }

    static boolean hasTopic(String text) {
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getEditor().getActiveMap() == null) return false;
        Vector<Topic> topics = new Vector<>();
        PageManager.getCurrentPage().getEditor().getActiveMap().collectTopics(topics);
        return topics.stream().anyMatch(t -> text.equals(t.ensureTextHolder().getTextModel().concatText()));
    }

    /** The back arrow leaves the editor; the home screen gets the map back. */
    private void leave(MainActivity home, TabletShowMindFileActivity editor) throws Exception {
        EditorSession.map(editor).binding.layoutShowPageMenu.ivPageBack.performClick();
        EditorSession.waitFor(() -> editor.isFinishing() && TaskManager.getInstance().executors.isEmpty());
        shadowOf(home).receiveResult(openedIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        editing.pause().stop().destroy();
        editing = null;
        settle();
    }
}
