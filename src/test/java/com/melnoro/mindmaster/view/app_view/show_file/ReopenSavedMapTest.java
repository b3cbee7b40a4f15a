package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.view.edview2.EDCanvasView;

import app.ai.route.LayoutPickerFragment;
import app.ai.route.ThemeFragment;
import app.analytics3.AppController;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.textedit.ShapeTextEditor;
import app.format.types.FillType;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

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
        EditorSession.addSubtopic(fragment);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        textEditor.editView.setText("Travel plan");
        // The edit ends (as opening a menu ends it) and its commit writes the text into the topic
        // and lays the map out on an io thread; the edit box closes once it is done.
        fragment.canvasView.finishEditing();
        Topic sub = PageManager.getCurrentPage().getEditor().getCurrentTopic();
        EditorSession.waitFor(() -> "Travel plan".equals(sub.ensureTextHolder().getTextModel().concatText())
                && textEditor.editView.getVisibility() == View.GONE);

        saveAndReopen(activity);
        EditorSession.waitFor(() -> EditorSession.topicCount(EditorSession.page()) == 2);
        // The reopened map shows its main idea in the middle of the canvas.
        EDCanvasView canvas = EditorSession.map(reopened.get()).canvasView;
        EditorSession.waitFor(() -> EditorSession.mainIdeaOffCentre(canvas) < 1);
        assertTrue(EditorSession.mainIdeaOffCentre(canvas) < 1);

        Vector<Topic> topics = new Vector<>();
        EditorSession.page().collectTopics(topics);
        boolean found = false;
        for (Topic topic : topics) {
            found |= "Travel plan".equals(topic.ensureTextHolder().getTextModel().concatText());
        }
        assertTrue(found);
    }

    /**
     * Format -> Background -> Pictures on a new map whose main idea the user then names "Trip":
     * the first Save names the map after it, the picture's file is kept among the media of the
     * archive saved and uploaded, and it is the page's background again after reopening.
     */
    @Test
    public void backgroundPictureIsThereAfterReopening() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        EditorSession.pickBackgroundPicture(activity, "background/30.png");
        String media = "media/" + new File(EditorSession.page().getStyleSet().getFill().getImagePath()).getName();
        RectF root = EditorSession.page().getRootTopic().getBoundsFor(15);
        ShapeTextEditor textEditor = (ShapeTextEditor) EditorSession.map(activity).canvasView.getEDShapeEditController();
        EditorSession.doubleTap(EditorSession.map(activity).canvasView, root.centerX(), root.centerY());
        EditorSession.waitFor(textEditor::isEditorActive);
        textEditor.editView.setText("Trip");

        FillStyle fill = saveAndReopen(activity).getStyleSet().getFill();

        List<String> uploaded = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.getBody().clone().readByteArray()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) uploaded.add(entry.getName());
        }
        assertTrue(uploaded.toString(), uploaded.contains(media));
        assertEquals(FillType.PT_Texture, fill.getFillType());
        assertTrue(new File(fill.getImagePath()).length() > 0);
    }

    /** Job 38: a map the user added the page "Costs" to opens again with both pages by their names, on Costs. */
    @Test
    public void addedPageIsThereByItsNameAfterReopening() throws Exception {
        TabletShowMindFileActivity activity = (TabletShowMindFileActivity) PagesTest.pageManagerWithCosts().requireActivity();
        String first = PageManager.getCurrentPage().getPages().get(0).getName();

        assertEquals("Costs", saveAndReopen(activity).getName());
        assertEquals(first, PageManager.getCurrentPage().getPages().get(0).getName());
    }

    /**
     * A subtopic, Format -> Theme 74 and Format -> Layout fishbone right: the reopened map has the
     * theme and the layout picked, and the subtopic's rib its slant.
     */
    @Test
    public void pickedThemeAndLayoutAreThereAfterReopening() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        Topic sub = EditorSession.addSubtopic(map);
        EditorSession.tap(map.canvasView, root);
        // the tap ends the subtopic's edit, whose commit lays the map out on an io thread
        EditorSession.waitFor(() -> map.shapeEditView.getVisibility() == View.GONE);
        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, ThemeFragment.class) != null
                && EditorSession.shown(activity, LayoutPickerFragment.class) != null);
        RecyclerView themes = EditorSession.layout(EditorSession.shown(activity, ThemeFragment.class).binding.recyclerView);
        TimeUtils.lastClickTimes.clear();
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_theme_icon).performClick();
        EditorSession.waitFor(() -> page.getColorTheme().getThemeId() == 74);
        LayoutPickerFragment picker = EditorSession.shown(activity, LayoutPickerFragment.class);
        int fish = picker.layoutModes.indexOf(LayoutMode.OLyt_FishRight);
        EditorSession.pickLayout(picker, LayoutMode.OLyt_FishRight);
        // the change ends on the main thread, where the picker marks the layout the map now has
        EditorSession.waitFor(() -> picker.selectedIndex == fish && root.getLayout() == LayoutMode.OLyt_FishRight);
        // the first rib slants up and to the right
        assertEquals(-70, sub.getRotation(), 0.001f);
        assertRibJoinsSpine(root, sub);

        DiagramPage reopened = saveAndReopen(activity);

        assertEquals(74, reopened.getColorTheme().getThemeId());
        assertEquals(LayoutMode.OLyt_FishRight, reopened.getRootTopic().getLayout());
        assertEquals(-70, reopened.getTopicById(sub.getId()).getRotation(), 0.001f);
        assertRibJoinsSpine(reopened.getRootTopic(), reopened.getTopicById(sub.getId()));
        // the kiwi page keeps only the topic's place: its box is sized to its text again
        assertTrue(reopened.getRootTopic().getWidth() > 0);
    }

    /**
     * The head's spine (drawn from its box along its middle, widthSpacing long) runs past
     * the foot of the rib line, and the rib line runs from the spine along the turned box of sub.
     */
    private static void assertRibJoinsSpine(Topic head, Topic sub) {
        MindMapConnector rib = sub.getToSuperNode();
        float spineY = head.getPosition().getYValue();
        PointF foot = Math.abs(rib.getBeginPointRef().y - spineY) < Math.abs(rib.getEndPointRef().y - spineY) ? rib.getBeginPointRef() : rib.getEndPointRef();
        PointF far = foot == rib.getBeginPointRef() ? rib.getEndPointRef() : rib.getBeginPointRef();
        assertEquals(spineY, foot.y, 3);
        float headRight = head.getBounds(true).right;
        assertTrue(foot + " off the spine", foot.x > headRight && foot.x < headRight + head.widthSpacing);
        PointF centre = sub.getPosition().toPointF();
        double off = Math.abs((far.x - foot.x) * (foot.y - centre.y) - (foot.x - centre.x) * (far.y - foot.y)) / Math.hypot(far.x - foot.x, far.y - foot.y);
        assertTrue("rib " + foot + "-" + far + " misses the box at " + centre, off <= sub.getHeight() && far.y < centre.y);
    }

    /** The user saves the map, leaves the editor and opens the file again; returns its page. */
    private DiagramPage saveAndReopen(TabletShowMindFileActivity activity) throws Exception {
        MindMapFragment fragment = EditorSession.map(activity);
        BackgroundController document = PageManager.getCurrentPage();
        // The new map's own save as it opened (a draft, not uploaded) has ended; the upload awaited is the Save's.
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        EditorSession.waitFor(() -> editor.getFlagLive().getValue() != null);
        server.paths.clear();
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> server.got("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k") && !editor.isFillEnabled());
        CloudMapFileVO file = document.getCloudFile();
        EditorSession.close();

        // The file list opens the downloaded file as a cloud file.
        Intent intent = ShowContainerActivity.getOpenIntent(RuntimeEnvironment.getApplication(), file);
        file.setOpenType(CloudMapFileVO.STATE_CLOUD);
        intent.putExtra(AppController.getLocalizedString(R.string.MapFile_str), file);
        reopened = Robolectric.buildActivity(TabletShowMindFileActivity.class, intent).setup();
        // The load opens each page as it reads it; the map is open once the page it was left on is shown.
        EditorSession.waitFor(() -> PageManager.getCurrentPage() != document && PageManager.getCurrentPage() != null
                && reopened.get().documentReady && PageManager.getCurrentPage().getPages().size() > 0
                && PageManager.getCurrentPage().getEditor().getActiveMap() == PageManager.getCurrentPage().getPages()
                .get(Math.max(0, PageManager.getCurrentPage().getActiveIndex())));
        return PageManager.getCurrentPage().getEditor().getActiveMap();
    }
}
