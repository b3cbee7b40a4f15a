/*
 * Opens a map in the tablet editor and writes a 64x48 red PNG into the app's files directory. The
 * PNG is attached to the main idea through the page editor, and the resulting picture shape is
 * found among the main idea's children. The test taps that shape and checks it became the selected
 * shape. It opens the preview dialog, found by its tag in the map's child fragment manager, and
 * dismisses it. Finally it checks that the download item adds a MemberPrivilegeDialog to the
 * activity's fragments where none was before.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.fragment.ImagePreviewDialog;
import app.editor.fragment.MindMapFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import com.melnoro.mindmasterg.R;

/**
 * The picture items of the topic bubble: a tap on a topic's picture selects the picture, and its
 * bubble's View opens the picture preview; Download asks a free user to upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class BubblePictureTest extends EditorTestBase {
    @Test
    public void tappedPictureIsViewedFromItsBubble() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        File photo = new File(activity.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the PNG is complete on disk before its path is
        // handed to addImageFile.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PageManager.getCurrentPage().getEditor().addImageFile(photo.getPath(), root);
        // Polls until the page counts one image, so the children are not searched before the
        // picture shape exists.
        EditorSession.waitFor(() -> page.getImageCount() == 1);

        DiagramShape picture = picture(root);
        EditorSession.tap(map.canvasView, picture);
        assertSame(picture, PageManager.getCurrentPage().getEditor().getSelectedShape());
        EditorSession.clickBubbleItem(map, R.string.bubble_view);
        EditorSession.waitFor(() -> map.getChildFragmentManager().findFragmentByTag("showImageDialog") != null);
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("showImageDialog"));
        ((ImagePreviewDialog) map.getChildFragmentManager().findFragmentByTag("showImageDialog")).dismiss();
        // dismiss commits a fragment transaction that runs later; draining the looper makes the
        // removal take effect before the next bubble step.
        ShadowLooper.idleMainLooper();

        // Checked before the tap, so the later non-null result shows the download item created the
        // dialog rather than one already open.
        assertNull(upsell(activity));
        EditorSession.clickBubbleItem(map, R.string.tip_download_image);
        assertNotNull(upsell(activity));
    }

    /**
     * Returns the first child whose asFlags() is non-null. If the main idea has no such child, the
     * test fails with an AssertionError instead of getting null.
     */
    private static DiagramShape picture(Topic topic) {
        for (int i = 0; i < topic.getChildCount(); i++) {
            if (((DiagramShape) topic.getChild(i)).asFlags() != null) return (DiagramShape) topic.getChild(i);
        }
        throw new AssertionError("no picture");
    }

    /**
     * Scans only the activity's own fragment manager, not child managers, and returns the first
     * MemberPrivilegeDialog found, or null.
     */
    private static Fragment upsell(TabletShowMindFileActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberPrivilegeDialog) return f;
        }
        return null;
    }
}
