package com.melnoro.mindmaster.view.app_view.show_file;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import account.password.ui.UserSession;
import app.ai.route.BackgroundFragment;
import app.ai.route.BackgroundImageFragment;
import app.ai.route.InsertFragment;
import app.ai.route.LayoutPickerFragment;
import app.convert.dialog.TemplateManager;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.pattern.editor.BubbleMenuManager;
import app.pattern.editor.MenuPopup;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import okhttp3.mockwebserver.RecordedRequest;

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
        editor = Robolectric.buildActivity(TabletShowMindFileActivity.class, newMapIntent()).setup();
        TabletShowMindFileActivity activity = editor.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
        return activity;
    }

    /** The intent that opens a blank map as open() does, its file record made on a pool thread. */
    public static Intent newMapIntent() throws Exception {
        UserSession.getInstance().setUserId(1);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
        CloudMapFileVO[] file = new CloudMapFileVO[1];
        Thread create = new Thread(() -> file[0] = TemplateManager.getInstance().createCloudFile(0, 0));
        create.start();
        create.join();
        return ShowContainerActivity.getNewFileIntent(RuntimeEnvironment.getApplication(), file[0]);
    }

    /** A free user with that stylus allowance (as the member info stores it) opens a blank map (see open()). */
    public static TabletShowMindFileActivity openWithStylusAllowance(int allowance) throws Exception {
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "stylus_recog_limit", allowance);
        return open();
    }

    /** The editor host's map fragment. */
    public static MindMapFragment map(TabletShowMindFileActivity activity) {
        return (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
    }

    /** Opens a blank map (see open()) and returns the editor's map fragment. */
    public static MindMapFragment openMap() throws Exception {
        return map(open());
    }

    /** The open map's active page. */
    public static DiagramPage page() {
        return PageManager.getCurrentPage().getEditor().getActiveMap();
    }

    /**
     * The user taps the main idea and adds a subtopic with the toolbar's button; done when the new
     * subtopic is selected and laid out (a topic is not added during a layout) and its text is open
     * in the text editor (the add selects it on an io thread; the editor opens on the main thread
     * after that). Returns the subtopic.
     */
    public static Topic addSubtopic(MindMapFragment map) throws InterruptedException {
        DiagramPage page = page();
        tap(map.canvasView, page.getRootTopic());
        map.binding.ivAddSub.performClick();
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        waitFor(() -> topicCount(page) == 2 && PageManager.getCurrentPage().getEditor().getSelectedShape() == other(page)
                && !MapLayoutHelper.layoutInProgress && textEditor.isEditorActive() && textEditor.shape == other(page));
        return other(page);
    }

    /** The first topic of the page that is not its main idea. */
    public static Topic other(DiagramPage page) {
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        return topics.get(0) == page.getRootTopic() ? topics.get(1) : topics.get(0);
    }

    /** The fragment of that type on screen (its view made, resumed), looked for among the child fragments too. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null && f.isResumed()) return type.cast(f);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** A list laid out on a 1080 x 1920 screen, so that its rows exist. */
    public static RecyclerView layout(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Format -> Background -> Pictures: the user taps the tile of that picture (an asset such as
     * "background/3.png"); done when the page takes it.
     */
    public static void pickBackgroundPicture(TabletShowMindFileActivity activity, String picture) throws InterruptedException {
        map(activity).binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> shown(activity, BackgroundFragment.class) != null);
        shown(activity, BackgroundFragment.class).binding.tvCheckOutline.performClick();
        waitFor(() -> shown(activity, BackgroundImageFragment.class) != null);
        BackgroundImageFragment pictures = shown(activity, BackgroundImageFragment.class);
        RecyclerView grid = layout(pictures.binding.recyclerView);
        int tile = pictures.imagePaths.indexOf(picture);
        grid.scrollToPosition(tile);
        layout(grid);
        TimeUtils.lastClickTimes.clear();
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        waitFor(() -> page().getStyleSet().getFill().styleId == tile);
    }

    /** The toolbar's Insert button opens the Insert panel; the user taps its row with that label. Returns the panel. */
    public static InsertFragment insert(MindMapFragment map, int label) throws InterruptedException {
        map.binding.layoutShowPageMenu.ivAddOther.performClick();
        waitFor(() -> shown(map.requireActivity(), InsertFragment.class) != null);
        InsertFragment insert = shown(map.requireActivity(), InsertFragment.class);
        RecyclerView list = layout(insert.requireView().findViewById(R.id.recycler_file));
        String text = map.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (text.contentEquals(((TextView) item.findViewById(R.id.tv_text)).getText())) {
                // TimeUtils.isFastClick drops a tap within 500 ms of the last one.
                TimeUtils.lastClickTimes.clear();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                item.performClick();
                waitFor(() -> true);
                return insert;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * The bubble menu of the selected topic, shown as the canvas's single-tap handler shows it, its
     * full grid opened with its expand arrow, and the labelled item tapped.
     */
    public static void clickBubbleItem(MindMapFragment fragment, int title) {
        BubbleMenuManager.getInstance().show(fragment.canvasView, null);
        BubbleMenuManager.getInstance().showMenu();
        ShadowLooper.idleMainLooper();
        MenuPopup popup = BubbleMenuManager.getInstance().popup;
        if (popup.mode == 1) {
            popup.binding.collapsedBinding.expandedMenuIcon.performClick();
            ShadowLooper.idleMainLooper();
        }
        RecyclerView grid = popup.binding.expandedBinding.gridMenuList;
        View root = popup.getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        String label = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView text = item.findViewById(R.id.tv_menu_item);
            if (text != null && label.contentEquals(text.getText())) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no bubble item " + label + " among " + grid.getChildCount());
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

    /** A finger tap on the centre of the topic (or a picture of it), as the canvas sees it on screen. */
    public static void tap(EDCanvasView canvas, DiagramShape topic) throws InterruptedException {
        RectF bounds = topic.getBoundsFor(15);
        float x = bounds.centerX() * canvas.zoom - canvas.scrollOffsetX;
        float y = bounds.centerY() * canvas.zoom - canvas.scrollOffsetY;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    /** A finger tap on the middle of the view where it is drawn, through its window as the finger gives it. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user picks the layout mode's tile in the layout picker (scrolled to it first). */
    public static void pickLayout(LayoutPickerFragment picker, LayoutMode mode) {
        RecyclerView grid = layout(picker.binding.recyclerviewLayout);
        int pick = picker.layoutModes.indexOf(mode);
        grid.scrollToPosition(pick);
        layout(grid);
        TimeUtils.lastClickTimes.clear();
        grid.findViewHolderForAdapterPosition(pick).itemView.performClick();
    }

    /** A finger double tap on that point of the page (in page units), as the canvas sees it on screen. */
    public static void doubleTap(EDCanvasView canvas, float pageX, float pageY) {
        float x = pageX * canvas.zoom - canvas.scrollOffsetX;
        float y = pageY * canvas.zoom - canvas.scrollOffsetY;
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100, MotionEvent.ACTION_DOWN, x, y, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100 + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The XML page of the map's archive as the last save wrote it; empty while there is none to read. */
    public static String savedPageXml() {
        try (ZipFile zip = new ZipFile(PageManager.getCurrentPage().getCloudFile().getFileLocalPath())) {
            return new String(zip.getInputStream(zip.getEntry("page/page.xml")).readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the upload to object storage holds the map's archive as the last save wrote it (an
     * earlier save's upload may land later).
     */
    public static boolean uploadedAsSaved(RecordedRequest upload) {
        try {
            return upload != null && Arrays.equals(upload.getBody().clone().readByteArray(),
                    Files.readAllBytes(Paths.get(PageManager.getCurrentPage().getCloudFile().getFileLocalPath())));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The canvas's insert menu (InsertMenuDialog), which a long press on the topic opens: the user
     * taps the item with that label.
     */
    public static void insertMenu(MindMapFragment map, DiagramShape topic, int label) throws InterruptedException {
        EDCanvasView canvas = map.canvasView;
        if (canvas.hasEditor()) {
            // The user ends the new topic's text first: its commit replaces the topic's text
            // holder and then lays the map out on an io thread; the edit box closes on the main
            // thread once the commit is done.
            Topic edited = PageManager.getCurrentPage().getEditor().getCurrentTopic();
            Object holder = edited.getTextHolder();
            View box = ((ShapeTextEditor) canvas.getEDShapeEditController()).editView;
            canvas.finishEditing();
            waitFor(() -> edited.getTextHolder() != holder && box.getVisibility() == View.GONE);
        }
        longPress(canvas, topic);
        ShadowAlertDialog menu = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(map.getString(label)));
        waitFor(() -> true);
    }

    /** A finger held on the centre of the topic past the long-press timeout, as the canvas sees it on screen. */
    public static void longPress(EDCanvasView canvas, DiagramShape topic) {
        RectF bounds = topic.getBoundsFor(15);
        float x = bounds.centerX() * canvas.zoom - canvas.scrollOffsetX;
        float y = bounds.centerY() * canvas.zoom - canvas.scrollOffsetY;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How far, in pixels, the shown page's main idea is from the middle of the canvas. */
    public static float mainIdeaOffCentre(EDCanvasView canvas) {
        RectF bounds = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic().getBoundsFor(15);
        float x = bounds.centerX() * canvas.zoom - canvas.scrollOffsetX;
        float y = bounds.centerY() * canvas.zoom - canvas.scrollOffsetY;
        return Math.max(Math.abs(x - canvas.getWidth() / 2f), Math.abs(y - canvas.getHeight() / 2f));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The main clock moves with the real time waited, so posted delays run too.
        app.net.LocalServer.waitUntil(done);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs user 1 in with an empty cloud folder and an upload sign that names this server as the
     * storage host, so that a save reaches it; the save lists the file's folder, which needs the
     * storage permission.
     */
    public static void signInWithStorage(app.net.LocalServer server) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        server.reply("GET /api/oss/1?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}")
                .reply("PUT /api/oss/1?", "{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"c9\",\"user_id\":1,"
                        + "\"obj\":\"1/Personal/Unname.emmx\",\"host\":\"" + server.mock.url("/").toString().replaceAll("/$", "")
                        + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}");
        server.signIn(1, "token-1");
    }
}
