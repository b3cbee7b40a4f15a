/*
 * Checks that a subtopic survives an undo and redo and then reaches the saved archive and its
 * upload. setUp signs in with storage before each test; the test adds a subtopic, undoes and
 * redoes it, waiting each time on toolbar visibility or topic count, and records the redone
 * subtopic's ID. It then saves and waits until the upload matches the archive whose page XML holds
 * that ID; pageXml reads that page from the zip.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import androidx.lifecycle.ViewModelProvider;

import app.editor.fragment.StyleViewModel;
import app.editor.fragment.MindMapFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/**
 * Job 25: the user adds a subtopic, undoes and redoes it from the toolbar, then taps save: the map's
 * archive holds the subtopic and is uploaded to the object storage the file API signs for (CN).
 */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoSaveTest extends EditorTestBase {
    /**
     * Runs before each test, so every save has a signed-in user and storage to upload to.
     */
    @Before
    public void setUp() throws Exception {
        EditorSession.signInWithStorage(server);
    }

    @Test
    public void undoRedoThenSaveWritesAndUploads() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        BackgroundController document = PageManager.getCurrentPage();
        DiagramPage page = document.getEditor().getActiveMap();
        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        View redo = fragment.binding.layoutShowPageMenu.ivRedo;

        EditorSession.addSubtopic(fragment);
        // Undo is clicked only once the add has made it visible.
        EditorSession.waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        // Redo shows after the undo; the count of 1 means only the main idea is left.
        EditorSession.waitFor(() -> redo.getVisibility() == View.VISIBLE);
        assertEquals(1, EditorSession.topicCount(page));
        redo.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2);
        assertEquals(2, EditorSession.topicCount(page));
        // With two topics, the loop finds the single non-root topic; subtopic stays 0 if none is
        // found.
        int subtopic = 0;
        for (app.mindmap.layout.Shape shape : page.getChildren()) {
            if (shape instanceof Topic && shape != page.getRootTopic()) subtopic = shape.getIdValue();
        }

        // The save: done when the archive with the subtopic is uploaded.
        upload = null;
        // The wait below also requires this activity-scoped view model's isFillEnabled to be
        // false.
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        // E.g. a subtopic with ID 7 is matched as ID="7" in the saved XML.
        String added = "ID=\"" + subtopic + "\"";
        EditorSession.waitFor(() -> upload != null && !editor.isFillEnabled() && EditorSession.savedPageXml().contains(added)
                && EditorSession.uploadedAsSaved(upload));

        assertNotNull(upload);
        File archive = new File(document.getCloudFile().getFileLocalPath());
        // The uploaded body must be byte for byte the archive file on disk.
        assertArrayEquals(Files.readAllBytes(archive.toPath()), upload.getBody().readByteArray());
        assertTrue(pageXml(archive).contains("ID=\"" + subtopic + "\""));
    }

    /** The archive's XML page. */
    private static String pageXml(File archive) throws Exception {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            // Reads the whole page/page.xml entry as UTF-8; the try closes the zip.
            return new String(zip.getInputStream(zip.getEntry("page/page.xml")).readAllBytes(), "UTF-8");
        }
    }
}
