package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Vector;

import androidx.lifecycle.ViewModelProvider;

import app.analytics3.AppController;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.textedit.ShapeTextEditor;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/**
 * Job 13: a map saved in the editor and closed opens again from its file with the subtopic the user
 * typed (CN).
 */
@RunWith(RobolectricTestRunner.class)
public class ReopenSavedMapTest extends EditorTestBase {
    private ActivityController<TabletShowMindFileActivity> reopened;

    @Before
    public void setUp() throws Exception {
        EditorSession.signInWithStorage(server);
    }

    @After
    public void tearDown() throws Exception {
        if (reopened != null) reopened.pause().stop().destroy();
    }

    @Test
    public void savedSubtopicIsThereAfterReopening() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        BackgroundController document = PageManager.getCurrentPage();
        EditorSession.addSubtopic(fragment);
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Travel plan");
        // The edit ends (as opening a menu ends it) and its commit writes the text into the topic.
        fragment.canvasView.finishEditing();
        Topic sub = PageManager.getCurrentPage().getEditor().getCurrentTopic();
        EditorSession.waitFor(() -> "Travel plan".equals(sub.ensureTextHolder().getTextModel().concatText()));

        server.paths.clear();
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> server.got("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k") && !editor.isFillEnabled());
        CloudMapFileVO file = document.getCloudFile();
        EditorSession.close();

        // The file list opens the downloaded file as a cloud file.
        Intent intent = ShowContainerActivity.getOpenIntent(RuntimeEnvironment.getApplication(), file);
        file.setOpenType(CloudMapFileVO.STATE_CLOUD);
        intent.putExtra(AppController.getLocalizedString(R.string.MapFile_str), file);
        reopened = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        EditorSession.waitFor(() -> PageManager.getCurrentPage() != document && PageManager.getCurrentPage() != null
                && PageManager.getCurrentPage().getEditor().getActiveMap() != null
                && EditorSession.topicCount(PageManager.getCurrentPage().getEditor().getActiveMap()) == 2);

        Vector<Topic> topics = new Vector<>();
        PageManager.getCurrentPage().getEditor().getActiveMap().collectTopics(topics);
        boolean found = false;
        for (Topic topic : topics) {
            found |= "Travel plan".equals(topic.ensureTextHolder().getTextModel().concatText());
        }
        assertTrue(found);
    }
}
