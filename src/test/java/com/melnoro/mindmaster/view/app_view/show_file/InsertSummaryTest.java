package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.convert.dialog.TemplateManager;
import app.editor.fragment.MindMapFragment;
import app.format.types.ElementId;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.edbean.data.Template;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Job 26: the user inserts a summary on a subtopic. */
@RunWith(RobolectricTestRunner.class)
public class InsertSummaryTest {

    private MockWebServer server;
    private static ActivityController<TabletShowMindFileActivity> editor;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":null}");
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The editor's bus observers are static: the user leaves the editor before the next test.
        if (editor != null) {
            editor.pause().stop().destroy();
            editor = null;
        }
        server.shutdown();
    }

    @Test
    public void summaryIsAddedToSelectedSubtopic() throws Exception {
        TabletShowMindFileActivity activity = openNewMap();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();

        tap(fragment.canvasView, root);
        fragment.binding.ivAddSub.performClick();
        waitFor(() -> topicCount(page) == 2);
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        Topic sub = topics.get(0) == root ? topics.get(1) : topics.get(0);
        // Adding selects the new subtopic (a tap can't pick it yet: both topics still have no size).
        waitFor(() -> PageManager.getCurrentPage().getEditor().getSelectedShape() == sub);
        fragment.insertSummary();
        waitFor(() -> summaryCount(page) == 1);
        assertEquals(1, summaryCount(page));
    }

    private static int summaryCount(DiagramPage page) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        page.collectBoundaries(boundaries);
        int count = 0;
        for (BoundaryShape boundary : boundaries) {
            if (boundary.getShapeType() == ElementId.ID4_Summary) count++;
        }
        return count;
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
     * Opens a blank map as a logged-in user the way the publish list's "new file" does: the file
     * record is made on a pool thread, then getNewFileIntent starts the editor host.
     */
    public static TabletShowMindFileActivity openNewMap() throws Exception {
        UserSession.getInstance().setUserId(1);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
        CloudMapFileVO[] file = new CloudMapFileVO[1];
        Thread create = new Thread(() -> file[0] = TemplateManager.getInstance().createCloudFile(0, 0));
        create.start();
        create.join();
        // The gallery's first entry (config/GalleryInfo.xml is not among the app's files here):
        // a right map in the default theme.
        if (TemplateManager.getTemplates().isEmpty()) {
            Template right = new Template();
            right.layout = LayoutMode.OLyt_RightMap.ordinal();
            right.theme = 31;
            TemplateManager.TEMPLATE_CACHE.add(right);
        }
        Intent intent = ShowContainerActivity.getNewFileIntent(RuntimeEnvironment.getApplication(), file[0]);
        editor = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        TabletShowMindFileActivity activity = editor.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
        return activity;
    }
}
