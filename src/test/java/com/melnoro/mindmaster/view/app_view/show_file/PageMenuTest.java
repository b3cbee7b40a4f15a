package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.PageManager;
import app.mindmap.textedit.ShapeTextEditor;

/** Job 41: the editor's "more" menu switches the open map to read mode and back, and offers to extract the map's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest extends EditorTestBase {
    @Test
    public void readModeFromMoreMenuHidesEditingTools() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment editor = EditorSession.map(activity);
        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());

        editor.binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        PageMenuFragment menu = EditorSession.shown(activity, PageMenuFragment.class);
        assertNotNull(menu);
        assertEquals(activity.getString(R.string.read_mode), menu.binding.readModeText.getText().toString());
        menu.binding.constraintMenuReadMode.performClick();
        EditorSession.waitFor(() -> editor.binding.layoutShowPageMenu.tvPageEditmode.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.tvPageEditmode.getVisibility());
        assertEquals(View.GONE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());
        assertEquals(activity.getString(R.string.tip_edit_only_mode), menu.binding.readModeText.getText().toString());
        // The toolbar's Edit button is there to see and tap; a double tap on the main idea opens no editor.
        assertEquals(activity.getString(R.string.edit), editor.binding.layoutShowPageMenu.tvPageEditmode.getText().toString());
        EditorSession.waitFor(() -> editor.binding.layoutShowPageMenu.tvPageEditmode.getWidth() > 0);
        assertTrue(editor.binding.layoutShowPageMenu.tvPageEditmode.getWidth() > 0);
        RectF root = EditorSession.page().getRootTopic().getBoundsFor(15);
        EditorSession.doubleTap(editor.canvasView, root.centerX(), root.centerY());
        ShadowLooper.idleMainLooper();
        assertFalse(editor.canvasView.hasEditor());
        // A long press on it opens no insert menu.
        EditorSession.longPress(editor.canvasView, EditorSession.page().getRootTopic());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The "Edit" button of the toolbar goes back to editing.
        editor.binding.layoutShowPageMenu.tvPageEditmode.performClick();
        EditorSession.waitFor(() -> editor.binding.layoutShowPageMenu.ivPageSave.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());
        assertEquals(activity.getString(R.string.read_mode), menu.binding.readModeText.getText().toString());
        // The main idea's bubble offers editing again.
        EditorSession.tap(editor.canvasView, EditorSession.page().getRootTopic());
        EditorSession.clickBubbleItem(editor, R.string.bubble_edit);
        ShapeTextEditor textEditor = (ShapeTextEditor) editor.canvasView.getEDShapeEditController();
        EditorSession.waitFor(textEditor::isEditorActive);
        assertTrue(textEditor.isEditorActive());
    }

    /** Extracting a map's pictures to the gallery is a member feature: a free user is offered membership. */
    @Test
    public void extractImagesAsksAFreeUserToUpgrade() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment editor = EditorSession.map(activity);
        // A picture on the main idea.
        File photo = new File(activity.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PageManager.getCurrentPage().getEditor().addImageFile(photo.getPath(), EditorSession.page().getRootTopic());

        editor.binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        PageMenuFragment menu = EditorSession.shown(activity, PageMenuFragment.class);
        // The item shows for a map with pictures, marked as a member feature.
        assertEquals(View.VISIBLE, menu.binding.imageExtractItem.getVisibility());
        assertEquals(View.VISIBLE, menu.binding.ivDownloadImgagsVip.getVisibility());

        menu.binding.imageExtractItem.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, MemberPrivilegeDialog.class) != null);
        assertNotNull(EditorSession.shown(activity, MemberPrivilegeDialog.class));
    }
}
