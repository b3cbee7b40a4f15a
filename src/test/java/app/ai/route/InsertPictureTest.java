/*
 * Drives the Insert panel's picture page in the tablet editor. The album test feeds the system
 * picker's result and then the crop activity's result back into the editor by hand through
 * Robolectric shadows, confirms compression and counts the page's images. The upgrade test puts
 * pictures on both topics directly through the editor and expects the Insert picture item to open
 * the upgrade dialog and leave menu position 13 on ImageViewModel. The gallery is faked by the
 * Photos and NoPhotos providers registered under the MediaStore authority. Photos reads a static
 * id array, so the reload test swaps the array and sets lockedLive to true, then waits for the
 * list to follow.
 */
package app.ai.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.shown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.ui.dialog.PasswordDialog;
import app.util.TimeUtils;

/** Job 27: Insert "Picture" → album → crop → compress; the cropped picture lands on the selected topic. */
@RunWith(RobolectricTestRunner.class)
public class InsertPictureTest extends EditorTestBase {
    @Test
    public void albumPictureIsCroppedAndInsertedOnTheTopic() throws Exception {
        // The phone's gallery: media access granted, no recent photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage plus the granted image permission let the recent-photos query run, and
        // the provider below gives it nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registering under MediaStore's authority makes the app's media queries reach this
        // provider.
        Robolectric.buildContentProvider(NoPhotos.class).create(MediaStore.AUTHORITY);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        // The style pages of the menu read the page's colour scheme (scheme 1 of the plain asset set).
        new ViewModelProvider(activity).get(StyleViewModel.class).getBoundsLive().setValue(page.getDocumentModel().getThemeStore().getShape(1));
        EditorSession.tap(map.canvasView, page.getRootTopic());
        // The page starts with no images, so the single insert below is what brings the count to
        // 1.
        assertEquals(0, page.getImageCount());

        EditorSession.insert(map, R.string.tip_tab_pic);
        EditorSession.waitFor(() -> shown(activity, InsertPictureFragment.class) != null
                && shown(activity, InsertPictureFragment.class).adapter != null);
        InsertPictureFragment pictures = shown(activity, InsertPictureFragment.class);

        // The album cell opens the system picker; the user picks a photo.
        tapCell(pictures.binding.recyclerFile, 1);
        // Tapping cell 1, the album entry, starts the picker for a result. The test answers it
        // with a file URI to a PNG written into the files directory.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = photo(activity);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The editor goes on asynchronously, so the test polls for the next started-for-result
        // intent, which is the crop request.
        EditorSession.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // The crop screen opens on it and the user confirms the crop.
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The crop activity is built from the request so that it loads the picked image. The wait
        // ends once the bitmap is loaded or the activity has finished on its own.
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup();
        EditorSession.waitFor(() -> crop.get().binding.cropImageView.bitmap != null || crop.get().isFinishing());
        crop.get().binding.confirmButton.performClick();
        EditorSession.waitFor(() -> crop.get().isFinishing());
        // The crop's result code and intent are passed back to the editor the same way the system
        // would deliver them.
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        EditorSession.waitFor(() -> pictures.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);

        // "Compress the picture?" — compress.
        PasswordDialog ask = (PasswordDialog) pictures.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        // Confirming compression leads to the insert. The image count is polled because it changes
        // later, not at the click.
        ask.requireDialog().findViewById(R.id.tv_confirm).performClick();
        EditorSession.waitFor(() -> page.getImageCount() == 1);

        assertEquals(1, page.getImageCount());
    }

    @Test
    public void aThirdPictureAsksAFreeUserToUpgrade() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        new ViewModelProvider(activity).get(StyleViewModel.class).getBoundsLive().setValue(page.getDocumentModel().getThemeStore().getShape(1));
        File photo = photo(activity);
        // One picture on the central topic and one on a subtopic of it.
        EditorSession.tap(map.canvasView, page.getRootTopic());
        // an insert ends by closing the menu: the Insert menu opens after that
        boolean[] inserted = {false};
        // The observer flags every menu event. It is reset just before the subtopic button, so
        // only the event from that insert counts.
        new ViewModelProvider(activity).get(ImageViewModel.class).getMenuEvent().observeForever(event -> inserted[0] = true);
        inserted[0] = false;
        map.binding.ivAddSub.performClick();
        // Waits for both the second topic and the menu event, so the Insert menu does not open
        // before the insert has closed its own menu.
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2 && inserted[0]);
        java.util.Vector<app.mindmap.layout.Topic> topics = new java.util.Vector<>();
        page.collectTopics(topics);
        // Adds the photo to every collected topic, root and subtopic alike, without going through
        // the picker. With two topics the count becomes 2.
        for (app.mindmap.layout.Topic topic : topics) PageManager.getCurrentPage().getEditor().addImageFile(photo.getPath(), topic);
        assertEquals(2, page.getImageCount());

        // With two pictures already on the page, asking for a third must show
        // MemberPrivilegeDialog among the panel's children.
        InsertFragment insert = EditorSession.insert(map, R.string.tip_tab_pic);

        boolean upsell = false;
        // Using |= lets any child that is an upgrade dialog satisfy the check.
        for (Fragment f : insert.getChildFragmentManager().getFragments()) upsell |= f instanceof MemberPrivilegeDialog;
        assertTrue(upsell);
        assertEquals(13, new ViewModelProvider(activity).get(ImageViewModel.class).getMenuPosition());
    }

    /** A recent photo replaced by a newer one (same count, same oldest) shows the newer one on reload. */
    @Test
    public void recentPicturesShowANewPhotoOnReload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        // With ids {1, 2}, photo 1 is newest with date 1700000000 and photo 2 is dated one less.
        Photos.ids = new int[]{1, 2};
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        new ViewModelProvider(activity).get(StyleViewModel.class).getBoundsLive().setValue(page.getDocumentModel().getThemeStore().getShape(1));
        EditorSession.tap(map.canvasView, page.getRootTopic());
        EditorSession.insert(map, R.string.tip_tab_pic);
        EditorSession.waitFor(() -> shown(activity, InsertPictureFragment.class) != null);
        InsertPictureFragment pictures = shown(activity, InsertPictureFragment.class);
        StyleViewModel style = new ViewModelProvider(activity).get(StyleViewModel.class);
        // Setting lockedLive to true is how the test gets the picture page to load the gallery.
        // The wait then expects one entry per id.
        style.lockedLive.setValue(true);
        EditorSession.waitFor(() -> pictures.pictureList.size() == 2);

        // photo 1 is deleted and photo 3 taken: the newest differs, the oldest (2) stays
        Photos.ids = new int[]{3, 2};
        style.lockedLive.setValue(true);
        // The count and the oldest photo are unchanged, so only a reload that looks at the newest
        // entry shows photo 3 first.
        EditorSession.waitFor(() -> pictures.pictureList.get(0).getUri().toString().endsWith("/3"));

        assertTrue(pictures.pictureList.get(0).getUri().toString(), pictures.pictureList.get(0).getUri().toString().endsWith("/3"));
    }

    private static File photo(Activity activity) throws Exception {
        File photo = new File(activity.getFilesDir(), "photo.png");
        // A 64 by 48 solid red PNG is written as the picked photo, small but decodable.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The gallery: a photo per id, the first the newest. */
    public static class Photos extends ContentProvider {
        /**
         * volatile so that a query on another thread sees the array the test assigned last.
         */
        static volatile int[] ids = {};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row gives four values in order: a path, a display name, a date that falls by
            // one per position, and the id. addRow needs exactly as many values as the caller's
            // projection has columns, so that projection must have these four.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ids.length; i++) {
                cursor.addRow(new Object[]{"DCIM/Camera/", "IMG_" + ids[i] + ".jpg", 1700000000L - i, ids[i]});
            }
            return cursor;
        }
        /**
         * Writes are ignored: insert and getType return null, and delete and update return 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static class NoPhotos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns an empty cursor with the requested columns, so the recent-photos list has
         * nothing in it.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void tapCell(RecyclerView grid, int position) throws Exception {
        EditorSession.layout(grid);
        // The grid is laid out first so that findViewByPosition can return the cell. A position
        // with no cell fails at the assertion.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        assertNotNull(cell);
        // The debounce is cleared so this tap is not dropped as a repeat of one made earlier in
        // the test.
        TimeUtils.lastClickTimes.clear();
        cell.performClick();
        EditorSession.waitFor(() -> true);
    }
}
