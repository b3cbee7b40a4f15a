package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
import app.editor.fragment.NewFolderDialog;
import app.editor.fragment.PageManagerFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.edbean.data.Template;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Job 38: the user adds a second page from the page bar. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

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
    public void newPageFromPageBarIsAddedAndCurrent() throws Exception {
        TabletShowMindFileActivity activity = openNewMap();
        // The page bar alone: the menu pager lays out all its pages, and the colour page needs the
        // theme files that are not among the app's files here.
        PageManagerFragment pageBar = new PageManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pageBar).commitNow();
        BackgroundController doc = PageManager.getCurrentPage();
        assertEquals(1, doc.getPages().size());

        pageBar.binding.ivPageNew.performClick();
        ShadowLooper.idleMainLooper();
        NewFolderDialog dialog = (NewFolderDialog) pageBar.getChildFragmentManager().findFragmentByTag("renamePageFragment");
        dialog.saveView.performClick();
        waitFor(() -> doc.getPages().size() == 2);

        assertEquals(2, doc.getPages().size());
        assertSame(doc.getPages().get(1), doc.getEditor().getCurrentPage());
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
