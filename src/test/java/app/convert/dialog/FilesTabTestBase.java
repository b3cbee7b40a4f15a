package app.convert.dialog;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.cloud.file.rename.CloudFileListFragment;
import app.cloud.home.CloudHomeFragment;
import app.cloud.home.CreateDocDialog;
import app.evtedor.importer.ImportChooseDialog;
import app.home.tabs.HomePagePresenter;
import app.home.tabs.MainTabController;
import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The CN phone home (MainActivity) of a signed-in user with storage granted, its Files tab
 * answered by a local file server: "METHOD /path" prefixes in replies, "{code:0}" otherwise.
 */
public abstract class FilesTabTestBase {
    public static final String MY_FILES = "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[{\"prefix\":\"42/Plans/\"}],"
            + "\"files\":[{\"key\":\"42/Trip.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00.000Z\",\"eTag\":\"e1\",\"info\":{\"id\":\"101\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}]}}";
    public final List<String[]> replies = new CopyOnWriteArrayList<>();
    /** Answers from replies in list order first, then as LocalServer does. */
    @Rule
    public final LocalServer local = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            for (String[] reply : replies) {
                if (line.startsWith(reply[0])) return new MockResponse().setBody(reply[1]);
            }
            return super.answer(request, line);
        }
    };
    public final MockWebServer server = local.mock;
    public final List<String> paths = local.paths;
    private org.robolectric.android.controller.ActivityController<MainActivity> home;
    /**
     * Rx io work runs on one thread, in the order it is scheduled: a listing's merge marks the files
     * that left it (MapFileManager.insertFiles, written on io) before its reload query reads them, as
     * on a device where the write is quick; with a pool the query can win and keep a stale row.
     */
    private java.util.concurrent.ExecutorService ioThread;

    @Before
    public void startServer() throws Exception {
        ioThread = java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, "RxCachedThreadScheduler-files"));
        io.reactivex.rxjava3.core.Scheduler serial = io.reactivex.rxjava3.schedulers.Schedulers.from(ioThread);
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> serial);
        DeviceState.getInstance().isMindMasterG = false;
        DeviceState.getInstance().isMindMaster = true;
        local.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        local.signIn(42, "token-42");
        // The signed-in user's profile, which the home fetches: a reply without the user ends the
        // session, and the Files tab then lists a signed-out user's files (a test's replies win).
        local.reply("GET /api/user/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":42}}");
    }

    @After
    public void stopServer() throws Exception {
        // The home screen is left, so its observers and loads don't reach the next test.
        if (home != null) home.pause().stop().destroy();
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        ioThread.shutdownNow();
    }

    /**
     * Launches home and taps the Files tab (the Global home's too); returns once my files are listed
     * and the listings asked for are settled.
     */
    public MainActivity openFilesTab() throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity activity = home.get();
        idle(5);
        if (activity.presenter instanceof HomePagePresenter) {
            ((HomePagePresenter) activity.presenter).binding.layoutMainPageContent.linearTabFile.performClick();
        } else {
            ((MainTabController) activity.presenter).binding.mainNavigation.tabFile.performClick();
        }
        waitFor(DeviceState.getInstance().isMindMasterGFlag() ? "GET /api/aws/42?" : "GET /api/oss/42?");
        waitUntil(() -> {
            CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
            return list != null && !list.fileList.isEmpty();
        });
        settle();
        return activity;
    }

    /** Another screen started from home covers it: home pauses and stops. */
    public void leaveHome() {
        home.pause().stop();
    }

    /** The user comes back to home from the screen started with started: home restarts, gets its result and resumes. */
    public void backHome(Intent started, android.app.Activity screen) {
        home.restart();
        Shadows.shadowOf(home.get()).receiveResult(started, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        home.resume();
    }

    public static CloudFileListFragment fileList(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof CloudFileListFragment && f.isResumed()) return (CloudFileListFragment) f;
            CloudFileListFragment inner = f.isAdded() ? fileList(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The row of the list whose name view reads name (rows are brought on screen one by one). */
    public static View row(RecyclerView rows, String name) {
        int count = rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            rows.scrollToPosition(i);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            android.widget.TextView label = holder == null ? null : holder.itemView.findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_name);
            if (label != null && label.getVisibility() == View.VISIBLE && label.getText().toString().startsWith(name)) return holder.itemView;
        }
        return null;
    }

    /** The row of the list, as it is drawn, whose name view reads name; null while none is. */
    public static View drawnRow(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView label = rows.getChildAt(i).findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_name);
            if (label != null && label.getText().toString().startsWith(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /** A finger held 600 ms on the middle of the view where it is drawn, then lifted. */
    public static void hold(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 600, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The Files tab's "+" opens the create sheet; returns its page. */
    public static CloudHomeFragment openCreateSheet(MainActivity activity) throws InterruptedException {
        FileHomeFragment files = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileHomeFragment) files = (FileHomeFragment) f;
        }
        files.binding.createDocImage.performClick();
        waitUntil(() -> createPage(activity) != null);
        return createPage(activity);
    }

    private static CloudHomeFragment createPage(MainActivity activity) {
        CreateDocDialog sheet = (CreateDocDialog) activity.getSupportFragmentManager().findFragmentByTag("createDocumentDialog");
        return sheet == null ? null : (CloudHomeFragment) sheet.getChildFragmentManager().findFragmentByTag("createDocumentFragment");
    }

    /** The create sheet's "Import" opens the import choices, returned. */
    /** The editor the home screen starts for a result (the activities it starts before are passed over). */
    public static Intent startedEditor(MainActivity home) throws InterruptedException {
        ShadowActivity.IntentForResult opened = null;
        for (int i = 0; i < 300 && (opened == null || !TabletShowMindFileActivity.class.getName().equals(opened.intent.getComponent().getClassName())); i++) {
            ShadowActivity.IntentForResult next = Shadows.shadowOf(home).getNextStartedActivityForResult();
            if (next != null) opened = next;
            else idle(1);
        }
        return opened.intent;
    }

    public static ImportChooseDialog openImport(MainActivity activity) throws InterruptedException {
        openCreateSheet(activity).binding.createImport.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ImportChooseDialogFragment") != null);
        return (ImportChooseDialog) activity.getSupportFragmentManager().findFragmentByTag("ImportChooseDialogFragment");
    }

    /** A long press on the row named name selects it; returns the operations sheet that opens. */
    public static FileOpeFragment select(MainActivity activity, CloudFileListFragment list, String name) throws InterruptedException {
        waitUntil(() -> row(list.binding.recyclerView, name) != null);
        row(list.binding.recyclerView, name).performLongClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment") != null);
        return (FileOpeFragment) activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment");
    }

    /** Clicks the sheet entry labelled label. */
    public static void clickAction(FileOpeFragment sheet, String label) {
        clickAction(sheet.listView, label);
    }

    /** Clicks the entry labelled label in a sheet's list of actions. */
    public static void clickAction(RecyclerView actions, String label) {
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++) {
            actions.scrollToPosition(i);
            actions.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            actions.layout(0, 0, 1000, 1000);
            RecyclerView.ViewHolder holder = actions.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, label)) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView) return text.contentEquals(((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * A saved map (main idea and one subtopic, "Planets") as the .emmx archive the editor writes,
     * zipped from its parts in src/test/resources/maps/planets.
     */
    public static byte[] planetsArchive() throws java.io.IOException {
        String[] parts = {"document.xml", "theme.xml", "page/page.xml", "mmpage/page.bin", "rels/page_formats.xml", "rels/page_rels.xml"};
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("media/"));
            for (String part : parts) {
                zip.putNextEntry(new java.util.zip.ZipEntry(part));
                try (java.io.InputStream in = FilesTabTestBase.class.getResourceAsStream("/maps/planets/" + part)) {
                    in.transferTo(zip);
                }
            }
        }
        return bytes.toByteArray();
    }

    public void waitFor(String request) throws InterruptedException {
        local.waitFor(request);
    }

    /** Waits until done holds (LocalServer.waitUntil: the main looper idled, at most 30 s). */
    public static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        LocalServer.waitUntil(done);
    }

    /**
     * Waits (at most 30 s) until for 2 s no request has come and no Rx io thread is at work, so that
     * the listings already asked for are answered, merged and shown before the user acts on the
     * list. The list presenters match a result to its folder only (BaseFileListPresenter2
     * .onMapFilesReady), so a listing still in work when the user acts could land after the next one.
     */
    public void settle() throws InterruptedException {
        for (int i = 0, quiet = 0, seen = -1; i < 300 && quiet < 20; i++, quiet = paths.size() == seen && !ioBusy() ? quiet + 1 : 0) {
            seen = paths.size();
            idle(1);
        }
    }

    /** Whether an Rx io thread (listing calls, their merge into the database, its queries) is running. */
    static boolean ioBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
