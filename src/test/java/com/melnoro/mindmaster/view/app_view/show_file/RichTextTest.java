package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import app.net.LocalServer;
import app.util.DeviceState;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.textedit.ShapeTextEditor;
import app.mindmap.layout.PageManager;

/** Job 24: the user makes a topic's text bold in the text editor. */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
    }

    @Test
    public void boldButtonMakesSelectedTextOfNewTopicBold() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();

        // A new subtopic opens in the text editor.
        tap(fragment.canvasView, page.getRootTopic());
        fragment.binding.ivAddSub.performClick();
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        waitFor(() -> topicCount(page) == 2 && fragment.canvasView.editing);
        textEditor.editView.setText("Idea");
        textEditor.editView.selectAll();
        fragment.binding.ivShowBold.performClick();
        ShadowLooper.idleMainLooper();

        Spannable text = textEditor.editView.getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertTrue(spans.length > 0);
        assertEquals(Typeface.BOLD, spans[spans.length - 1].getStyle());
        assertEquals(text.length(), text.getSpanEnd(spans[spans.length - 1]) - text.getSpanStart(spans[spans.length - 1]));
    }
}
