/*
 * Runs the Files tab fragments inside a plain Robolectric activity, with a LocalServer rule
 * answering the cloud calls for signed-in user 42. setUp sets the device flag, starts the server
 * with a catch-all reply, grants storage permissions and signs in. Each test adds the reply for
 * its listing before the fragment is shown, so the first listing request finds it. openFilesTab
 * adds FileHomeFragment and sets ActivityViewModel.refreshState. The tests then poll with
 * LocalServer.waitUntil for the CloudFileListFragment that list finds, and check its rows,
 * on-screen boxes, popups, dialogs and the request lines in server.paths.
 */
package app.convert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import app.cloud.file.rename.CloudFileListFragment;
import app.home.tabs.ActivityViewModel;
import app.net.LocalServer;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

/** Job 7: the Files tab of the home page (CN phone build: FileHomeFragment; tablet: TabletHomeFragment) against a local file server. */
@RunWith(RobolectricTestRunner.class)
public class FileHomeFragmentTest {
    /**
     * Every request the tab makes goes to this rule's server, which setUp starts.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // The flag is a field of a singleton shared by all tests, so setUp sets it each time
        // rather than relying on a value left by an earlier test.
        app.util.DeviceState.getInstance().isMindMasterG = false;
        // The empty prefix matches any request line, so this is the fallback for calls that no
        // more specific reply, added later by a test, matches.
        server.reply("", null).start();
        // Permissions are granted before any fragment is created, so the tab starts with storage
        // access already in place.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                EDPermissionChecker.getStoragePermissions());
        // The paths replied to below all carry this id (/api/oss/42), so the user id here and in
        // the replies must agree.
        server.signIn(42, "token-42");
    }

    /**
     * Only FileHomeFragment is hosted, not the whole home, and commitNow has its view built before
     * the looper is idled.
     */
    AppCompatActivity openFilesTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileHomeFragment()).commitNow();
        // Runs work posted while the fragment was added before the refresh signal is sent.
        ShadowLooper.idleMainLooper();
        // What MainActivityContainer.onStoragePermissionGranted reports to the tabs.
        new ViewModelProvider(activity).get(ActivityViewModel.class).refreshState.setValue(true);
        // Delivers the refreshState change; the listing reply still arrives asynchronously, so
        // callers keep polling for rows.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsMyCloudFiles() throws Exception {
        // One folder and one file, so the loaded list holds two entries; the file key 42/Trip.emmx
        // appears under the name Trip, which the lookups match by prefix.
        server.reply("GET /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{"
                + "\"folders\":[{\"prefix\":\"42/Plans/\"}],"
                + "\"files\":[{\"key\":\"42/Trip.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00Z\",\"eTag\":\"e1\",\"info\":{\"id\":\"c1\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}]}}");
        AppCompatActivity activity = openFilesTab();
        // list can be null until the list fragment is added, so it is checked before its size.
        LocalServer.waitUntil(() -> list(activity) != null && list(activity).fileList.size() == 2);
        CloudFileListFragment list = list(activity);
        // The failure message is the list of recorded request lines, showing what was asked for
        // instead.
        assertTrue(server.paths.toString(), server.got("GET /api/oss/42?"));
        assertEquals(2, list.fileList.size());
        // A map's row tells when it was last changed and its size.
        View trip = FilesTabTestBase.row(list.binding.recyclerView, "Trip");
        String changed = ((android.widget.TextView) trip.findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_date_and_size)).getText().toString();
        // The pattern fixes the date, time and size format but not the digits of the time; the
        // size 120 from the reply must appear as "120 B" after the middle dot.
        assertTrue(changed, changed.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} · 120 B"));
    }

    /** The Files tab stacks its header row, tab strip and pager; the header's buttons sit side by side and my files show in the pager. */
    @Test
    public void theFilesTabLaysOutItsBarsAndShowsMyFilesInThePager() throws Exception {
        // Only the file and no folder, so Trip is the list's one row.
        server.reply("GET /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],"
                + "\"files\":[{\"key\":\"42/Trip.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00Z\",\"eTag\":\"e1\",\"info\":{\"id\":\"c1\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}]}}");
        AppCompatActivity activity = openFilesTab();
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The wait is on a shown label, not just a bound one, because the boxes below need
        // laid-out positions.
        LocalServer.waitUntil(() -> list(activity) != null && shownName(list(activity).binding.recyclerView, "Trip") != null);

        // Each part must end at or above where the next begins; for example a header bottom of 120
        // with a tabs top of 120 passes, and a pager of height 0 fails.
        android.graphics.Rect header = box(files.binding.fileNavigation.rootView);
        android.graphics.Rect tabs = box(files.binding.tabLayout);
        android.graphics.Rect pager = box(files.binding.viewPager);
        assertTrue(header + " " + tabs + " " + pager, header.bottom <= tabs.top && tabs.bottom <= pager.top && pager.height() > 0);
        // Nothing is selected yet, so the select bar stays gone.
        assertEquals(View.GONE, files.binding.selectNavigation.selectContainer.getVisibility());
        android.view.ViewGroup bar = files.binding.fileNavigation.rootView;
        // Each pair of header children is compared once because j starts after i; only pairs where
        // both are shown must not overlap.
        for (int i = 0; i < bar.getChildCount(); i++) {
            for (int j = i + 1; j < bar.getChildCount(); j++) {
                View a = bar.getChildAt(i), b = bar.getChildAt(j);
                if (a.isShown() && b.isShown()) assertFalse(box(a) + " " + box(b), android.graphics.Rect.intersects(box(a), box(b)));
            }
        }
        View tripName = shownName(list(activity).binding.recyclerView, "Trip");
        android.graphics.Rect trip = box(tripName);
        // The label must lie wholly inside the pager's box, which places the list in the pager and
        // not over the bars.
        assertTrue(trip + " in " + pager, trip.height() > 0 && pager.contains(trip));
        // In its row the icon, the name above its date, and the transfer ring sit side by side.
        View tripRow = (View) tripName.getParent();
        android.graphics.Rect icon = box(tripRow.findViewById(com.melnoro.mindmasterg.R.id.iv_cloud_file_icon));
        android.graphics.Rect date = box(tripRow.findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_date_and_size));
        View ring = tripRow.findViewById(com.melnoro.mindmasterg.R.id.arrow_upload_file);
        // The transfer ring may be hidden; only a shown ring has to start at or right of the end
        // of the name.
        assertTrue(icon + " " + trip + " " + date + " " + box(ring), icon.right <= trip.left && trip.bottom <= date.top && date.height() > 0
                && (!ring.isShown() || box(ring).left >= trip.right));
    }

    /**
     * Screen position plus the view's measured size; a view not yet laid out gives a zero-size
     * box, which the height checks catch.
     */
    static android.graphics.Rect box(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The name label, on screen, of the list's row named name. */
    static View shownName(android.view.ViewGroup rows, String name) {
        // Only attached rows are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView label = rows.getChildAt(i).findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_name);
            // Rows without a name view are passed over, and the prefix match lets "Trip" find a
            // longer name.
            if (label != null && label.isShown() && label.getText().toString().startsWith(name)) return label;
        }
        return null;
    }

    /** A tab switch runs selectTab: Recent shows "clear", and back on my files the more popup shows sort. */
    @Test
    public void switchingTabsShowsClearOnRecentAndSortOnMyFiles() throws Exception {
        // No listing reply is added, so the tabs switch over the catch-all answer; only the header
        // and popup are checked.
        AppCompatActivity activity = openFilesTab();
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Title 1 is Recent; the idle lets the tab change reach the header before its clear text
        // is checked.
        files.binding.tabLayout.getTitleView(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, files.binding.fileNavigation.clearAllText.getVisibility());
        // The popup is opened straight after switching back, and the single idle below settles
        // both.
        files.binding.tabLayout.getTitleView(0).performClick();
        files.binding.fileNavigation.fileMoreIcon.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, files.popupBinding.constraintSort.getVisibility());
        // Closed, so its window lays out no more once this test is over.
        files.popupWindow.dismissPopup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsAFolderFromTheCreateSheet() throws Exception {
        // The folder create call gets a success status; the test then looks for its request line.
        server.reply("POST /api/oss/42", "{\"code\":0,\"status\":\"success\"}");
        AppCompatActivity activity = openFilesTab();
        ActivityViewModel host = new ViewModelProvider(activity).get(ActivityViewModel.class);
        // MainActivityContainer shows the create sheet on this request.
        host.getCreateVisible().observe(activity, show -> {
            // Only a true value shows the sheet, under the tag the waits below look it up by.
            if (show) app.cloud.home.CreateDocDialog.newInstance(0).show(activity.getSupportFragmentManager(), "createDocumentDialog");
        });
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        files.binding.createDocImage.performClick();
        // The sheet is shown as a dialog fragment after the click, so its tag is polled for.
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("createDocumentDialog") != null);
        app.cloud.home.CreateDocDialog sheet = (app.cloud.home.CreateDocDialog) activity.getSupportFragmentManager().findFragmentByTag("createDocumentDialog");
        View newFolder = ((app.cloud.home.CloudHomeFragment) sheet.getChildFragmentManager().findFragmentByTag("createDocumentFragment")).binding.createFolder;
        // Waits for the create entry to be shown with a real height before the touch is sent.
        LocalServer.waitUntil(() -> newFolder.isShown() && newFolder.getHeight() > 0);
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(newFolder);
        // The name dialog belongs to the list fragment's child manager, not the activity's.
        LocalServer.waitUntil(() -> list(activity).getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        CloudFileListFragment list = list(activity);
        androidx.fragment.app.DialogFragment nameDialog = (androidx.fragment.app.DialogFragment) list.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        // Without a fragment view, the dialog window's decor view is searched instead.
        android.view.View root = nameDialog.getView() != null ? nameDialog.getView() : nameDialog.getDialog().getWindow().getDecorView();
        // The name dialog is drawn on a background of its own, not straight over the list.
        assertTrue(root.getBackground() != null);
        ((android.widget.EditText) root.findViewById(com.melnoro.mindmasterg.R.id.et_new_folder)).setText("Plans");
        View ok = root.findViewById(com.melnoro.mindmasterg.R.id.tv_confirm);
        LocalServer.waitUntil(() -> ok.isShown() && ok.getHeight() > 0);
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(ok);
        // contains is used because the folder name only has to appear somewhere in the POST line.
        LocalServer.waitUntil(() -> server.paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42") && p.contains("Plans")));

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42") && p.contains("Plans")));
    }

    /** The tablet build's Files tab (TabletHomeFragment): my files, and a long press raises the operations sheet. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void theTabletFilesTabListsMyFilesAndRaisesTheSheetOfOne() throws Exception {
        // One file, so the wait below expects exactly one row.
        server.reply("GET /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],"
                + "\"files\":[{\"key\":\"42/Trip.emmx\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00Z\",\"eTag\":\"e1\",\"info\":{\"id\":\"c1\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}]}}");
        // The qualifiers give a large landscape screen, and TabletHomeFragment is added directly,
        // as FileHomeFragment is in openFilesTab.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabletHomeFragment files = new TabletHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, files).commitNow();
        ShadowLooper.idleMainLooper();
        // The same refresh signal as in openFilesTab, set by hand.
        new ViewModelProvider(activity).get(ActivityViewModel.class).refreshState.setValue(true);
        // Waits for the listing request itself, then for its one row.
        server.waitFor("GET /api/oss/42?");
        LocalServer.waitUntil(() -> list(activity) != null && list(activity).fileList.size() == 1);

        // row scrolls and lays out the list itself, so the long press reaches the row even when it
        // is not yet drawn.
        FilesTabTestBase.row(list(activity).binding.recyclerView, "Trip").performLongClick();
        // On the tablet the operations sheet is a child of TabletHomeFragment, not of the
        // activity.
        LocalServer.waitUntil(() -> files.getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment") != null);
        CloudFileFragment sheet = (CloudFileFragment) files.getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment");
        assertEquals("Trip", sheet.titleView.getText().toString());
    }

    /**
     * Only the activity's top-level fragments are scanned, and the last CloudFileListFragment
     * wins; null while none has been added.
     */
    static CloudFileListFragment list(AppCompatActivity activity) {
        CloudFileListFragment list = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CloudFileListFragment) list = (CloudFileListFragment) f;
        }
        return list;
    }
}
