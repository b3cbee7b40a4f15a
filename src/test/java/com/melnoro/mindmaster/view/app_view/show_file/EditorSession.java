package com.melnoro.mindmaster.view.app_view.show_file;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.convert.dialog.TemplateManager;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Topic;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.eddata2.entity.CloudMapFileVO;

/** The editor tests' session: opens a blank map in the editor host, drives it, and leaves it again. */
public final class EditorSession {
    static ActivityController<TabletShowMindFileActivity> editor;

    private EditorSession() {
    }

    /**
     * Opens a blank map as a logged-in user the way the publish list's "new file" does: the file
     * record is made on a pool thread, then getNewFileIntent starts the editor host.
     */
    public static TabletShowMindFileActivity open() throws Exception {
        UserSession.getInstance().setUserId(1);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
        CloudMapFileVO[] file = new CloudMapFileVO[1];
        Thread create = new Thread(() -> file[0] = TemplateManager.getInstance().createCloudFile(0, 0));
        create.start();
        create.join();
        Intent intent = ShowContainerActivity.getNewFileIntent(RuntimeEnvironment.getApplication(), file[0]);
        editor = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        TabletShowMindFileActivity activity = editor.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
        return activity;
    }

    /** The editor's bus observers are static: the user leaves the editor before the next test. */
    public static void close() {
        if (editor != null) {
            ActivityController<TabletShowMindFileActivity> leaving = editor;
            editor = null;
            try {
                leaving.pause().stop().destroy();
            } catch (NoClassDefFoundError | UnsatisfiedLinkError | IllegalStateException e) {
                // Leaving a map edited in the outline saves it on the main thread (the outline's
                // onPause), through the native Kiwi library and the file database: the save jobs'
                // part, not what these tests look at.
            }
        }
    }

    public static int topicCount(DiagramPage page) {
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        return topics.size();
    }

    /** A finger tap on the centre of the topic, as the canvas sees it on screen. */
    public static void tap(EDCanvasView canvas, Topic topic) throws InterruptedException {
        RectF bounds = topic.getBoundsFor(15);
        float x = bounds.centerX() * canvas.zoom - canvas.scrollOffsetX;
        float y = bounds.centerY() * canvas.zoom - canvas.scrollOffsetY;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The main clock moves with the real time waited, so posted delays run too.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs user 1 in with an empty cloud folder and an upload sign that names this server as the
     * storage host, so that a save reaches it.
     */
    public static void signInWithStorage(app.net.LocalServer server) {
        server.reply("GET /api/oss/1?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}")
                .reply("PUT /api/oss/1?", "{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"c9\",\"user_id\":1,"
                        + "\"obj\":\"1/Personal/Unname.emmx\",\"host\":\"" + server.mock.url("/").toString().replaceAll("/$", "")
                        + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}");
        server.signIn(1, "token-1");
    }
}
