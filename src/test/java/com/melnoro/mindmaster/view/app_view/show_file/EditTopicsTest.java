package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.addSubtopic;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Topic;

/** Job 23: a new blank map opens in the editor host and the user adds topics to it. */
@RunWith(RobolectricTestRunner.class)
public class EditTopicsTest extends EditorTestBase {
    @Test
    public void addsSubtopicThenTopicToTappedMainIdea() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        assertEquals(1, topicCount(page));

        addSubtopic(fragment);
        fragment.binding.ivAddSame.performClick();
        waitFor(() -> topicCount(page) == 3);

        assertEquals(3, topicCount(page));
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        int underRoot = 0;
        for (Topic topic : topics) {
            if (topic.getParentTopic() == root) underRoot++;
        }
        assertEquals(2, underRoot);
    }
}
