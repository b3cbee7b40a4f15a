/*
 * Copies the selected mind-map shape, or the shapes it groups, into an XML file in the app data
 * directory, and writes the document's mark sheets to a second XML file. Pasting reverses this:
 * readClipboardShapes parses clipboard.xml into new shapes, pasteShapes inserts them and merges
 * marks that refer to them, and pasteTopics either hangs them under a parent topic or places them
 * free with a growing offset. Before reading the internal file, pasteFromSystemClipboard checks
 * whether the Android clipboard holds text newer than the last internal copy and, if so, pastes
 * that text instead. readClipboardShapes opens a named ActionManager session and pasteShapes calls
 * ActionManager.release at its end, so a read is meant to come before a paste. The instance fields
 * copyOrigin, copyOffsetX and copyOffsetY, plus the static lastCopyTime, carry state from one copy
 * to the pastes that follow it.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.util.FileUtils;
import app.util.ScreenUtils;
import app.format.types.ElementId;
import app.edit.command.ActionManager;
import app.editor.control.EditorController;
import app.editor.control.MenuFilters;
import app.file2.util.MapFileUtils;
import app.livedata.LiveDataBus;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.marks.MarkSheetManager;
import j.h.c.h.svg.TextModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance keeps the copy origin and the repeat-paste counters between calls, so successive
 * pastes must go through the same instance for the offsets to keep growing.
 */
public class ClipboardHelper {

    /**
     * Set to the wall-clock time after each successful writeClipboard. pasteFromSystemClipboard
     * prefers a system clip only when that clip's timestamp is later. The field is static and
     * starts at 0, so until the first internal copy in the process, any system clip counts as
     * newer.
     */
    public static long lastCopyTime = 0;

    /**
     * Zero until the first successful copy. After that it holds the page id of the page the last
     * copy came from; getStamp exposes it.
     */
    public int stamp;
    /**
     * copyOffsetX counts repeated free pastes, and each one shifts the pasted shapes by
     * copyOffsetX * 30 on both axes. copyOffsetY holds a page id rather than a distance:
     * readClipboardShapes seeds it from the Page attribute, and pasteTopics resets copyOffsetX
     * when the target page differs. writeClipboard sets both back to 0.
     */
    public int copyOffsetX, copyOffsetY;
    /**
     * Center of a single copied shape, or (0,0) after a styled copy. On the group branch of
     * writeClipboard it keeps its earlier value. pasteTopics uses it to pull an off-screen paste
     * back only when it is not (0,0).
     */
    public PointF copyOrigin = new PointF();

    /**
     * While true, writeClipboard returns false without writing anything; isBusy exposes it.
     */
    public boolean busy;

    /**
     * Returns the topic that should become active after a paste, or null when the vector is null,
     * empty or holds no topic. Callouts and summary topics are never returned. The first pass
     * returns the first topic whose super id is 0 or below. Otherwise it remembers the last topic
     * whose parent was not seen earlier in the list. The second pass then prefers any topic whose
     * parent is not among the pasted topics at all. Example: [A(id 5, super 2), B(id 2, super 1)]
     * returns B, because B's parent 1 is absent and A's parent 2 is present.
     */
    public static DiagramShape pickActiveTopic(Vector<DiagramShape> shapes) {
        Map<Integer, Topic> map = new HashMap<>();
        DiagramShape nodeShape = null;
        if (shapes != null && shapes.size() > 0) {
            for (DiagramShape shape : shapes) {
                if (shape instanceof Topic) {
                    Integer id = shape.getIdValue();
                    Topic topic = (Topic) shape;
                    map.put(id, topic);
                    int parentId = topic.getSuperId();
                    if (parentId > 0) {
                        // This only checks parents that were met earlier in the list, so a child
                        // listed before its own parent is still remembered here; the second pass
                        // corrects for that.
                        if (map.get(parentId) == null) {
                            if (shape.shapeType != ElementId.ID4_Callout && shape.shapeType != ElementId.ID4_SummaryTopic) {
                                nodeShape = shape;
                            }
                        }
                    } else if (shape.shapeType != ElementId.ID4_Callout && shape.shapeType != ElementId.ID4_SummaryTopic) {
                        return shape;
                    }
                }
            }
            // The map is iterated in HashMap order, not list order. When several topics have no
            // pasted parent, which of them is returned does not follow their order in the
            // selection.
            for (Map.Entry<Integer, Topic> entry : map.entrySet()) {
                Topic topic = entry.getValue();
                if (map.get(topic.getSuperId()) == null) {
                    if (topic.shapeType != ElementId.ID4_Callout && topic.shapeType != ElementId.ID4_SummaryTopic) {
                        return topic;
                    }
                }
            }
        }
        return nodeShape;
    }

    /**
     * Does nothing when there is no selection, when the selection is a connector, line or table,
     * or when there is no active page. The boolean returned by writeClipboard is discarded.
     */
    public void copySelection(EditorController mEditorController, Context context) {
        DiagramShape sel = mEditorController.getSelectedShape();
        if (sel == null) {
            return;
        }
        if (sel.isConnector() || sel.asLine() != null || sel.asTable() != null) {
            return;
        }

        DiagramPage page = mEditorController.getActiveMap();
        if (page == null) {
            return;
        }

        writeClipboard(mEditorController, context, sel, page);
    }

    /**
     * Builds a Clipboard element with Page, Version and Type attributes. Under it come a Shapes
     * list with one Shape element per written shape, an empty ConnectMap, and a Page element whose
     * mmProps store the page spacing. The tree is saved to clipboard.xml, then the marks are
     * exported. Returns false when busy or when any step throws; lastCopyTime and stamp change
     * only after everything has succeeded.
     */
    public boolean writeClipboard(EditorController mEditorController, Context context, DiagramShape sel, DiagramPage page) {
        FileUtils.ensureDir(new File(FileUtils.getDataDir()));
        if (busy) {
            return false;
        }
        // Flag 512 is set on the page, and on the written group or shape, only while they are
        // being serialized. It is cleared again before the file is saved.
        page.addFlags(512, false);
        try{
            XmlElement root = XmlElement.createTagged("Clipboard");
            root.attributes.put( "Page", String.valueOf(page.getPageId()));
            root.attributes.put("Version", String.valueOf(ScreenUtils.getVersionName(context)));
            root.attributes.put("Type", sel.getTypeName());
            // When the selection yields a group, each of its child shapes gets its own Shape
            // element. copyOrigin is not reset on this branch.
            MultiTopic group = sel.createGroup();
            if (group != null) {
                group.addFlags(512, false);
                //create shapes
                XmlElement shapes= XmlElement.createTagged("Shapes");
                root.addChild(shapes);

                for (int i = 0; i < group.getChildShapes().size(); i++) {
                    XmlElement shape = XmlElement.createTagged( "Shape");
                    shapes.addChild(shape);
                    // Every shape in this method is serialized with the same flag value, 131072.
                    group.getChildShapes().get(i).writeXml(shape, 131072);
                }
                //create connects map
                XmlElement connects = XmlElement.createTagged( "ConnectMap");
                root.addChild(connects);

                group.clearFlags(512);
            }
            else{
                sel.addFlags(512, false);

                //create shapes
                XmlElement  shapes= XmlElement.createTagged("Shapes");
                      root.addChild(shapes);

                // Reset to (0,0) here; only a single non-styled shape with a position sets it
                // again. After copying a styled multi-topic it therefore stays at (0,0), which
                // turns off the visible-area correction in pasteTopics.
                copyOrigin = new PointF();

                // A styled selection writes its child shapes instead of itself, so the clipboard
                // holds the members rather than the container.
                if (sel.asStyled() != null) {
                    MultiTopic multiTopic = sel.asStyled();
                    for (int i = 0; i < multiTopic.getChildShapes().size(); i++) {
                        XmlElement  shape = XmlElement.createTagged( "Shape");
                        shapes.addChild(shape);
                        multiTopic.getChildShapes().get(i).writeXml(shape, 131072);
                    }
                } else {
                    XmlElement shape = XmlElement.createTagged("Shape");
                    shapes.addChild(shape);
                    if (sel.getPosition() != null) {
                        copyOrigin.set(sel.getPosition().toPointF());
                    }
                    sel.writeXml(shape, 131072);
                }
                //connects map
                XmlElement connects= XmlElement.createTagged("ConnectMap");
                root.addChild(connects);

                sel.clearFlags(512);
            }
            XmlElement  pageElem = XmlElement.createTagged( "Page");
                  root.addChild(pageElem);
            //save mapPropDescrs
            XmlElement mapProps= XmlElement.createTagged("mmProps");
                      pageElem.addChild(mapProps);

                mapProps.attributes.put("HSpacing", String.valueOf(page.hSpacing));
                mapProps.attributes.put("VSpacing", String.valueOf(page.vSpacing));

            // Both counters go back to 0 so the next paste starts at the first offset step, and so
            // readClipboardShapes takes the Page attribute of this new copy into copyOffsetY.
            copyOffsetX = 0;
            copyOffsetY = 0;

            page.clearFlags(512);
            // The path is built by string concatenation, so getDataDir must end with a separator
            // for the file to land inside that directory.
            File file = new File(FileUtils.getDataDir() + "clipboard.xml");
            if (!file.exists()) {
                file.createNewFile();
            }
            root.saveQuietly(file);

            // If exporting marks throws, the method returns false even though clipboard.xml has
            // already been saved; lastCopyTime and stamp then keep their old values.
            writeClipboardMark(context, mEditorController);
            lastCopyTime = System.currentTimeMillis();

        } catch (Exception ie) {
            ie.printStackTrace();
            return false;
        }
        stamp = page.getPageId();
        return true;
    }

    /**
     * Writes the document's media store under its own Clipboard root in clipboard_mark.xml,
     * separate from the shapes. applyClipboardMarks reads this file back and looks for MarkSheet
     * elements. Any IOException from creating the file goes to the caller.
     */
    public final void writeClipboardMark(Context context, EditorController mEditorController) throws IOException {
        XmlElement  root = XmlElement.createTagged( "Clipboard");
        BackgroundController doc = mEditorController.getDocuments();
        doc.getMediaStore().exportToXml(context, root);
        File file2 =  new File(FileUtils.getDataDir() + "clipboard_mark.xml");
        if (!file2.exists()) {
            file2.createNewFile();
        }
        root.saveQuietly(file2);
    }

    /**
     * Places and links the topics of one paste. topic is the target parent, or null for a free
     * paste. pastedNodes is changed in place: callouts converted to topics are swapped out, clones
     * are appended, and nulls are removed. finalSelShapes gets the same swaps. Afterwards text
     * layout is refreshed, and topics are either re-laid out in the page style or reset to
     * automatic layout with cleared styles, depending on applyLayout.
     */
    public void arrangePastedTopics(DiagramPage page, Topic topic, Vector<Topic> pastedNodes, Vector<DiagramShape> finalSelShapes, DiagramShape anchorShape, boolean findMainIdea, boolean applyLayout) {
        // Boundaries around the target topic are collected before any connection is made;
        // connectPastedTopic adds each newly connected subtree to all of them.
        Vector<BoundaryShape> existingLines = new Vector<>();
        if (page == null) {
            return;
        }
        if (topic != null) {
            topic.collectConnectors(existingLines);
        }

        // These are the ids of the shapes in the final selection. They are used to tell whether a
        // callout's anchor was pasted too, and they are updated when a callout is replaced by its
        // clone.
        Vector<Integer> ids = new Vector<>();
        for (int i = 0; i < finalSelShapes.size(); i++) {
            ids.add(finalSelShapes.get(i).getId());
        }

        Vector<Topic> newCalloutTopicLikes = new Vector<>();
        List<DiagramShape> removeShapes = new ArrayList<>();
        for (int i = 0; i < pastedNodes.size(); i++) {
            ElementId id = pastedNodes.get(i).getShapeType();

            Topic topicLike = null;
            // set when the node already belongs to a pasted shape; such nodes are not connected again
            boolean exist = false;

            // A summary-like node stays as it is only if its parent, or a pasted summary whose
            // sub-shape list contains it, is among the pasted shapes. Otherwise it becomes a
            // floating topic.
            if (pastedNodes.get(i).isSummaryTopicLike()) {
                for (DiagramShape shp : finalSelShapes) {
                    if ((shp.getId() == pastedNodes.get(i).getSuperId() || (shp.isSummary() && shp.asLine().getSubShapeIdList().contains(pastedNodes.get(i).getId())))) {
                        exist = true;
                    }
                }
                if (!exist) {
                    pastedNodes.get(i).changeTopicType(ElementId.ID4_Floating);
                }
            } else {
                if (pastedNodes.get(i).asGroup() == null) {
                    if (topic == null) {
                        if (id == ElementId.ID4_Floating) {
                            // A floating node in a free paste moves 30 left and down by its height
                            // minus 30 plus vSpacing. Example: position (100,200), height 50,
                            // vSpacing 20 gives sizeOffset 20 and a new center of (70,240).
                            float sizeOffset = pastedNodes.get(i).getBoundingBox(true, true).height() - 30;
                            pastedNodes.get(i).moveCenterTo(new PointF(pastedNodes.get(i).getPositionData().getXValue() - 30, pastedNodes.get(i).getPositionData().getYValue() + sizeOffset + page.vSpacing));
                            pastedNodes.get(i).setPosition(pastedNodes.get(i).getPositionData().toPointF());
                        } else if (id.ordinal() >= ElementId.ID4_MainIdea.ordinal() && id.ordinal() <= ElementId.ID4_SubTopic.ordinal() || (id == ElementId.ID4_SummaryTopic && pastedNodes.get(i).getSuperId() == 0)) {
                            pastedNodes.get(i).changeTopicType(ElementId.ID4_Floating);
                            // The first node keeps its place; each later one is stacked next to
                            // the nearest earlier top-level node.
                            if (i != 0) {
                                // nearest preceding top-level node
                                int index = i - 1;
                                Topic lastTopic = pastedNodes.get(index);
                                // This walks back to the closest earlier node with super id 0. If
                                // none has it, the loop stops at index 0 and uses that node
                                // anyway. Example: for i = 3 with nodes 2, 1 and 0 all having
                                // parents, lastTopic ends as node 0.
                                while (lastTopic != null && lastTopic.getSuperId() != 0 && --index >= 0) {
                                    lastTopic = pastedNodes.get(index);
                                }
                                LayoutMode layoutMode = pastedNodes.get(i).getLayout();
                                LayoutMode lastLayoutMode = layoutMode;
                                // The default gap is half of each node's height. topSize is the
                                // previous node's branch span, and several of the cases below
                                // build on it.
                                float sizeOffset = pastedNodes.get(i).getHeight() * 0.5F;
                                float topSize = MapLayoutHelper.measureBranchSpan(lastTopic, true, true);
                                if (lastTopic != null) {
                                    lastLayoutMode = lastTopic.getLayout();
                                    sizeOffset += lastTopic.getHeight() * 0.5F;
                                }
                                // After a top, bottom or tree layout, the new node goes to the
                                // right: its x is the previous x plus half the sum of both
                                // measured sizes plus hSpacing. Example: sizes 40 and 60 with
                                // hSpacing 30 shift x by 80.
                                if (lastLayoutMode == LayoutMode.OLyt_Top || lastLayoutMode == LayoutMode.OLyt_Bottom || lastLayoutMode == LayoutMode.OLyt_Tree || lastLayoutMode == LayoutMode.OLyt_TreeUp) {
                                    sizeOffset = (MapLayoutHelper.measureNodeHeight(lastTopic, true) + MapLayoutHelper.measureNodeHeight(pastedNodes.get(i), true)) * 0.5F;
                                    if (lastTopic != null) {
                                        PointF newPosition = new PointF(lastTopic.getPosition().getXValue() + sizeOffset + page.hSpacing, lastTopic.getPosition().getYValue());
                                        pastedNodes.get(i).moveCenterTo(newPosition);
                                    }
                                } else {
                                    // In every other case the node goes below. The gap depends on
                                    // which layout groups the previous node and the new node
                                    // belong to. Example: both in map layouts with spans 100 and
                                    // 60 give sizeOffset 80. A pair of layouts not listed keeps
                                    // the default of half the heights.
                                    if (lastLayoutMode == LayoutMode.OLyt_LeftMap || lastLayoutMode == LayoutMode.OLyt_RightMap) {
                                        if (layoutMode == LayoutMode.OLyt_LeftMap || layoutMode == LayoutMode.OLyt_RightMap) {
                                            sizeOffset = (topSize + MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true)) * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTree) {
                                            sizeOffset = (topSize + pastedNodes.get(i).getHeight()) * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTreeUp || layoutMode == LayoutMode.OLyt_RightTreeUp) {
                                            topSize = topSize * 0.5F + MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true);
                                            sizeOffset = topSize + pastedNodes.get(i).getHeight() * 0.5F;
                                        }
                                    } else if (lastLayoutMode == LayoutMode.OLyt_LeftTree || lastLayoutMode == LayoutMode.OLyt_RightTree) {
                                        if (layoutMode == LayoutMode.OLyt_LeftMap || layoutMode == LayoutMode.OLyt_RightMap) {
                                            sizeOffset = topSize + MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true) * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTree) {
                                            sizeOffset = topSize + pastedNodes.get(i).getHeight() * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTreeUp || layoutMode == LayoutMode.OLyt_RightTreeUp) {
                                            topSize += MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true);
                                            sizeOffset = topSize + pastedNodes.get(i).getHeight() * 0.5F;
                                        }
                                    } else if (lastLayoutMode == LayoutMode.OLyt_LeftTreeUp || lastLayoutMode == LayoutMode.OLyt_RightTreeUp) {
                                        if (layoutMode == LayoutMode.OLyt_LeftMap || layoutMode == LayoutMode.OLyt_RightMap) {
                                            sizeOffset = lastTopic.getHeight() + MapLayoutHelper.measureBranchSpan(lastTopic, true, true) + MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true) * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTree) {
                                            sizeOffset = lastTopic.getHeight() + MapLayoutHelper.measureBranchSpan(lastTopic, true, true) + pastedNodes.get(i).getHeight() * 0.5F;
                                        } else if (layoutMode == LayoutMode.OLyt_LeftTreeUp || layoutMode == LayoutMode.OLyt_RightTreeUp) {
                                            sizeOffset = lastTopic.getHeight() + MapLayoutHelper.measureBranchSpan(lastTopic, true, true) + MapLayoutHelper.measureBranchSpan(pastedNodes.get(i), true, true) + pastedNodes.get(i).getHeight() * 0.5F;
                                        }
                                    }
                                    if (lastTopic != null) {
                                        // The vertical step adds page.vSpacing to the computed
                                        // gap, while x stays the same as the previous top-level
                                        // node.
                                        PointF newPosition = new PointF(lastTopic.getPosition().getXValue(), lastTopic.getPosition().getYValue() + sizeOffset + page.vSpacing);
                                        pastedNodes.get(i).moveCenterTo(newPosition);
                                    }
                                }
                            }
                            // This stores the current center as the position for every node on
                            // this branch, including the first, which was not moved.
                            pastedNodes.get(i).setPosition(pastedNodes.get(i).getPosition().toPointF());
                        }
                    }
                } else {
                    // exist is set when the callout's anchor id belongs to a pasted shape. Such a
                    // callout stays a callout and is not connected again.
                    CalloutShape callout = pastedNodes.get(i).asGroup();
                    if (callout.getCalloutId() != 0) {
                        for (int j = 0; j < ids.size(); j++) {
                            if (ids.get(j) == callout.getCalloutId()) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        // Only callouts with non-empty text are turned into topics; empty callouts
                        // are left as they are.
                        if (!TextUtils.isEmpty(callout.textHolder.getTextModel().concatText())) {
                            Topic clone = cloneTopic(page, callout, topic);
                            if (clone != null) {
                                topicLike = clone;
                                //remove same callout id
                                for (int j = ids.size() - 1; j >= 0; j--) {
                                    if (ids.get(j) == callout.getId()) {
                                        ids.remove(j);
                                    }
                                }
                                ids.add(topicLike.getId());
                                newCalloutTopicLikes.add(topicLike);
                                // With no target topic, the clone is placed where the callout was;
                                // with a target, connectPastedTopic places it.
                                if (topic == null) {
                                    topicLike.moveCenterTo(callout.getPosition().toPointF());
                                }
                                finalSelShapes.remove(callout);
                                finalSelShapes.add(topicLike);
                                page.removeCallout(callout);
                                removeShapes.add(callout);
                            }
                        }
                    }
                }
            }

            // removeShapes is never cleared, so later iterations try the earlier removals again.
            // Those calls return false, so i goes down only once for each node actually removed.
            // The node that moves into the freed slot is then processed next.
            for (int j = 0; j < removeShapes.size(); j++) {
                if (pastedNodes.remove(removeShapes.get(j))) {
                    i--;
                }
            }

            // When a callout was converted, the clone is what gets connected; otherwise the node
            // at the current index is connected.
            if (topicLike == null) {
                topicLike = pastedNodes.get(i);
            }
            // Connecting happens only when there is a target topic and the node is not already
            // tied to another pasted shape.
            if (topic != null && topicLike != null && !exist) {
                connectPastedTopic(page, topicLike, topic, existingLines, anchorShape, findMainIdea, applyLayout);
            }
        }

        //insert new created callout topics
        pastedNodes.addAll(newCalloutTopicLikes);

        //remove null shape
        for (int i = pastedNodes.size() - 1; i >= 0; i--) {
            if (pastedNodes.get(i) == null) {
                pastedNodes.remove(i);
            }
        }

        //refresh
        for (int i = 0; i < finalSelShapes.size(); i++) {
            // Each final shape gets its text layout recomputed, and shapes that have a label owner
            // also refresh their topic layout.
            DiagramShape shape = finalSelShapes.get(i);
            DiagramShape shape1 = shape;
            shape1.ensureTextHolder().updateLayout();
            if (shape1.hasLabelOwner()) {
                shape1.asListener().refreshLayout();
            }
        }

        // A rainbow theme is reapplied over the whole page because the colors depend on the topic
        // structure that just changed.
        if (page.getColorTheme().hasRainbow()) {
            page.applyTheme(page.getColorTheme().getThemeId(), false);
        }

        if (applyLayout) {
            //relayout refresh
            for (int i = 0; i < finalSelShapes.size(); i++) {
                Topic t = finalSelShapes.get(i).asListener();
                if (t != null) {
                    // With applyLayout set, topics rebuild from their own data and other shapes
                    // take the page theme.
                    t.copyFromNode(null, true, false);
                } else {
                    finalSelShapes.get(i).applyColorTheme(page.getColorTheme(), false);
                }
            }
        } else {
            for (int i = 0; i < finalSelShapes.size(); i++) {
                Topic topicLike = finalSelShapes.get(i).asListener();
                if (topicLike != null) {
                    // Without applyLayout, topics keep their layout mode but fall back to
                    // automatic layout, and their text style is reset. Mask 255 clears the low
                    // eight style flag bits before rebuilding.
                    topicLike.setLayouts(topicLike.getLayoutMode(), LayoutMode.OLyt_Auto);
                    topicLike.getShapeTextStyle().reset();
                    topicLike.getShapeTextStyle().clearFlags(255);
                    topicLike.copyFromNode(null, true, true);
                }
            }
        }
    }

    public int getStamp() {
        return stamp;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Inserts cloned shapes into the page and finishes the paste. anchorShape must not be null. If
     * the anchor is the main idea and a main idea is being pasted, the whole page is cleared first
     * and the pasted one replaces it. Then marks are merged, layouts normalized, state reset,
     * outside relations cut, and the topics placed through pasteTopics. Finally it selects a shape
     * or clears the selection, refreshes, clears indexMap and releases ActionManager. It returns
     * the topics pasteTopics processed.
     */
    public Vector<Topic> pasteShapes(Context context, DiagramPage mapDoc, EditorController mEditorController, DiagramShape anchorShape, Vector<DiagramShape> cloneShapes, boolean attach, boolean drag, boolean applyLayout, boolean selectPasted) {
        boolean findMainIdea = false;
        if (anchorShape.isMainIdea()) {
            for (int i = 0; i < cloneShapes.size(); i++) {
                if (cloneShapes.get(i).isMainIdea()) {
                    findMainIdea = true;
                    break;
                }
            }
        }
        if (findMainIdea) {
            // The old children are captured before removeAllChildren so they can be reported to
            // ActionManager.
            Vector<DiagramShape> count = mapDoc.getChildLayers();
            mapDoc.removeAllChildren();
            ActionManager.notifyShapesRemoved(count);
        }

        Vector<DiagramShape> listantShapes = new Vector<>();
        Vector<DiagramShape> connectorShapes = new Vector<>();
        for (int i = 0; i < cloneShapes.size(); i++) {
            if (cloneShapes.get(i).getShapeType() == ElementId.ID4_MMConnector) {
                connectorShapes.add(cloneShapes.get(i));
            } else {
                listantShapes.add(cloneShapes.get(i));
            }
        }
        // connectors are inserted before the other shapes
        mapDoc.insertNodes(connectorShapes);
        mapDoc.insertNodes(listantShapes);

        //update clipboard marks
        ArrayList<Integer> markIds = new ArrayList<>();
        // Ids are remapped first, and the collected ids then decide which mark groups from
        // clipboard_mark.xml get merged into the document.
        for (int i = 0; i < cloneShapes.size(); i++) {
            MindShape cell = cloneShapes.get(i).asEdge();
            if (cell != null) {
                cell.remapIds(false);
                cell.collectIds(markIds);
            }
        }
        applyClipboardMarks(context, mEditorController.getDocuments(), markIds);

        Iterator<DiagramShape> shpIt = cloneShapes.iterator();
        while (shpIt.hasNext()) {
            Topic t = shpIt.next().asListener();
            if (t == null) {
                continue;
            }
            // When the main idea is replaced, the page takes the layout of each pasted topic whose
            // layout differs, so the last such topic wins. Radial layouts are not kept on pasted
            // topics: they take the anchor topic's layout, or the page's layout when the anchor is
            // not a topic.
            if (findMainIdea && (t.getLayout() != mapDoc.getLayoutMode())) {
                mapDoc.setLayoutMode(t.getLayout());
            } else if (LayoutConstants.isRadialMode(t.getLayout())) {
                if (anchorShape.asListener() != null) {
                    t.setLayout(anchorShape.asListener().getLayout());
                } else {
                    t.setLayout(mapDoc.getLayoutMode());
                }
            } else {
                t.setLayouts(t.getLayout(), t.getLockedLayout());
            }
            // Pasted main topics lose that status here; connectPastedTopic gives it back when the
            // new parent is the main idea.
            if (t.getShapeType() == ElementId.ID4_MainTopic) {
                t.setMainTopic(false);
            }
        }

        for (DiagramShape sp : cloneShapes) {
            sp.resetState();
            MindShape line = sp.asEdge();
            if (line == null) {
                continue;
            }
            Topic t = line.asListener();
            if (t != null) {
                t.getShapeTextStyle().setText("");
            }
            // Root-level topics are detached: super id 0 and not flipped.
            if (t != null && t.isRootLevel()) {
                t.setSuperId(0);
                t.setFlipped(false);
            }
            // reset the sort order when the source page is not pasted too
            if (t != null && t.getLayerIndex() > 0
                    && !cloneShapes.contains(t.getCurrentPage())) {
                t.setSortOrder(0);
            }
            // drop relations to shapes outside the pasted set
            Vector<MindShape> shapesRelOfLine = new Vector<>();
            line.collectRelations(shapesRelOfLine, false);
            for (MindShape ss : shapesRelOfLine) {
                if (!cloneShapes.contains(ss)) {
                    // An outside relation is looked up first with true and removed through
                    // removeRelatFrom. Only when that finds nothing are the false lookup and
                    // removeRelatTo tried, so at most one link per outside shape is dropped.
                    Shape relat = line.findRelation(ss, true);
                    if (relat != null) {
                        line.removeRelatFrom(relat.getId());
                    } else {
                        relat = line.findRelation(ss, false);
                        if (relat != null) {
                            line.removeRelatTo(relat.getId());
                        }
                    }
                }
            }
        }

        Vector<Topic> pastedNodes = null;
        pastedNodes = pasteTopics(anchorShape, cloneShapes, mEditorController, mapDoc, attach, drag, findMainIdea, applyLayout);

        ActionManager.notifyShapesAdded(cloneShapes);
        Iterator<DiagramShape> shpIt2 = cloneShapes.iterator();
        while (shpIt2.hasNext()) {
            DiagramShape sp2 = shpIt2.next();
            if (!(sp2 instanceof Topic) && !sp2.isPictureLike()) {
                // Topics and picture-like shapes are skipped; they get their styling through
                // pasteTopics and arrangePastedTopics.
                sp2.applyColorTheme(mapDoc.getColorTheme(), !applyLayout);
            }
        }

        if (selectPasted) {
            // The active shape is the topic chosen by pickActiveTopic, or else the first
            // non-connector shape. It is posted on the LiveDataBus key so observers follow the new
            // selection.
            DiagramShape activeShape = pickActiveTopic(cloneShapes);

            if (activeShape != null) {
                mEditorController.selectElement(activeShape);
                LiveDataBus.getInstance().with("bus_key_doc_active_shape_change", DiagramShape.class).post(activeShape);
            } else {
                mEditorController.selectElement(listantShapes.firstElement());
                LiveDataBus.getInstance().with("bus_key_doc_active_shape_change", DiagramShape.class).post(listantShapes.firstElement());
            }
        }
        else{
            mEditorController.setSingleSelection(null);
        }

        mapDoc.refreshLayout();
        mEditorController.refreshCanvas();
        mEditorController.refreshDocument();
        // indexMap is cleared here and again at the start of readClipboardShapes, so lookups built
        // up during a paste never carry over. release ends the session that readClipboardShapes
        // started.
        mapDoc.indexMap.clear();
        ActionManager.release();

        return pastedNodes;
    }

    /**
     * Pastes with the current selection as anchor and always selects the result. The anchor must
     * be non-null, which readClipboardShapes arranges by selecting the main idea when nothing is
     * selected.
     */
    public void pasteFromClipboard(Context context, DiagramPage page, EditorController controller, Vector<DiagramShape> shapes, boolean attach, boolean drag, boolean applyLayout) {
        if (page == null || controller == null || controller.getDocuments() == null) {
            return;
        }

        pasteShapes(context, page, controller, controller.getSelectedShape(), shapes, attach, drag,
                applyLayout, true);
    }

    /**
     * On API 26 and later, a system clip whose description timestamp is later than lastCopyTime is
     * pasted as text, and false is returned. Otherwise the internal file is read into shapes, and
     * true is returned only when at least one shape passed the menu filter. False is therefore
     * returned both after a text paste and when nothing could be read.
     */
    public boolean pasteFromSystemClipboard(EditorController controller, Context context, Vector<DiagramShape> shapes) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    boolean pasteText = clipData.getItemCount() > 0 && clipData.getItemAt(0) != null;
                    if (pasteText) {
                        ClipDescription description = clipData.getDescription();
                        if (description.getTimestamp() > lastCopyTime) {
                            //文本
                            pasteTextClip(clipData, description, controller);
                            return false;
                        }
                    }
                }
            }
        }
        if (readClipboardShapes(controller, context, controller.getSelectedShape(), shapes)) {//read local shapes

        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles only plain-text or HTML clips and uses the first item's text. It does nothing when
     * the text is empty or when there is neither a selected shape nor a main idea; otherwise it
     * hands the text to generateMapFromText.
     */
    public final void pasteTextClip(ClipData clipData, ClipDescription clipDescription, EditorController controller) {
        if (controller == null || controller.getActiveMap() == null) {
            return;
        }
        DiagramPage page = controller.getActiveMap();
        if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                || clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            ClipData.Item item = clipData.getItemAt(0);
            String t = "";
            if (!TextUtils.isEmpty(item.getText())) {
                t = item.getText().toString();
            }
            if (TextUtils.isEmpty(t)) {
                return;
            }
            DiagramShape activeShape = controller.getSelectedShape();
            if (activeShape == null) {
                activeShape = page.findMainIdea();
            }
            if (activeShape == null) {
                return;
            }
            controller.generateMapFromText("", t);
        }
    }


    /**
     * update clipboard mark
     */
    public void applyClipboardMarks(Context context, BackgroundController document, List<Integer> markIds) {
        // Runs only when the document has an editor, the mark file exists, and the document has a
        // cloud file or a non-empty cache directory. That directory, or the cloud file's
        // directory, is passed on as the base for the parsed mark sheets.
        BackgroundController doc = document;
        if (doc == null || doc.getEditor() == null) {
            return;
        }
        File file2 = new File(FileUtils.getDataDir() + "clipboard_mark.xml");
        if (!file2.exists()) {
            return;
        }
        if (doc.getCloudFile() != null || !TextUtils.isEmpty(doc.getCacheDir())) {
            MarkSheetManager markManager = new MarkSheetManager();
            FileInputStream is = null;

            try {
                is = new FileInputStream(file2);

                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(is, "UTF-8");
                // The loop ends only at the closing Clipboard tag; a parse or read error leaves it
                // through the catch block. Every MarkSheet start tag on the way is parsed into
                // markManager.
                while (true) {
                    if (XmlPullParser.END_TAG == xmlPullParser.getEventType()
                            && "Clipboard".equals(xmlPullParser.getName())) {
                        break;
                    }
                    if (XmlPullParser.START_TAG == xmlPullParser.getEventType()) {
                        if ("MarkSheet".equals(xmlPullParser.getName())) {
                            if (doc.getCloudFile() == null) {
                                markManager.parseGroupsPlain(xmlPullParser, doc.getCacheDir(), doc);
                            } else {
                                markManager.parseGroupsPlain(xmlPullParser, MapFileUtils.getFileDir(doc.getCloudFile()), doc);
                            }
                        }
                    }
                    xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // update groups
            boolean refresh = false;
            for (int i = 0, gc = markManager.getGroups().size(); i < gc; i++) {
                MarkGroup mg = markManager.getGroups().get(i);
                boolean check = false;
                // Every mark is remapped against this document. Once one shape index is found in
                // markIds, later marks are still remapped but no longer scanned.
                for (int j = 0; j < mg.getMarkCount(); j++) {
                    Mark check1 = mg.getMark(j);
                    if (check1 != null) {
                        check1.remapIndexes(doc);
                        if (!check) {
                            for (int s = 0; s < check1.getShapeIndexes().size(); s++) {
                                if (markIds.contains(check1.getShapeIndexes().get(s))) {
                                    check = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only groups that refer to a pasted shape are merged. A group whose name is new
                // is added whole; one whose name exists and isSameAs the existing group adds only
                // the marks it lacks; one whose name exists but differs is appended without a
                // duplicate check.
                if (check) {
                    boolean contain = false;
                    for (int i1 = 0, gc1 = doc.getMediaStore().getGroups().size(); i1 < gc1; i1++) {
                        if (doc.getMediaStore().getGroups().get(i1).getName().equals(mg.getName())) {
                            MarkGroup existGroup = doc.getMediaStore().getGroups().get(i1);
                            if (existGroup.isSameAs(mg)) {//merge
                                boolean same = false;
                                for (int s = 0; s < mg.getMarks().size(); s++) {
                                    Mark check2 = mg.getMark(s);
                                    // same is reset for each incoming mark. Example: incoming
                                    // marks a and b against existing a add only b.
                                    same = false;
                                    if (check2 != null) {
                                        for (int j = 0; j < existGroup.getMarks().size(); j++) {
                                            if (check2.isSameMark(existGroup.getMarks().get(j))) {
                                                same = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!same) {
                                        existGroup.addMark(mg.getMarks().get(s));
                                        refresh = true;
                                    }
                                }
                            } else {
                                existGroup.getMarks().addAll(mg.getMarks());
                                refresh = true;
                            }
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        doc.getMediaStore().getGroups().add(mg);
                        refresh = true;
                    }
                }
            }

            // The editor view is redrawn only when a group or mark was actually added.
            if (refresh) {
                doc.getEditor().refreshView();
            }
        }
    }

    /**
     * Parses clipboard.xml into pastedNodes and returns true once any parsed shape is accepted by
     * MenuFilters.accepts. It returns false without side effects when context or the active page
     * is null, or when the file is missing. Otherwise it clears indexMap, selects the main idea if
     * there is no parent, and starts a named ActionManager session. A Shapes tag empties the
     * output vector, and each Shape tag with a Type attribute becomes a new node that reads its
     * attributes and children. After a parse error, the shapes read so far stay in the vector.
     */
    public boolean readClipboardShapes(EditorController controller, Context context, DiagramShape parentShape, Vector<DiagramShape> pastedNodes) {
        boolean pt = false;
        DiagramPage page = controller.getActiveMap();
        if (context == null || page == null) {
            return pt;
        }

        page.indexMap.clear();
        File file = new File(FileUtils.getDataDir() + "clipboard.xml");
        if (!file.exists()) {
            return pt;
        }

        if (parentShape == null) {
            controller.setSingleSelection(page.findMainIdea());
        }
        ActionManager.startNamedSession(page, ActionManager.getActionName(4));
        // This runs before parsing, so command 559107 is reported as disabled even if no shape is
        // read afterwards.
        ActionManager.notifyCommandState(559107, false);

        FileInputStream is = null;
        XmlPullParser xmlPullParser;
        try {
            is = new FileInputStream(file);
            xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            while (true) {
                if (XmlPullParser.END_TAG == xmlPullParser.getEventType()
                        && "Clipboard".equals(xmlPullParser.getName())) {
                    break;
                }
                if (XmlPullParser.START_TAG == xmlPullParser.getEventType()) {
                    if ("Clipboard".equals(xmlPullParser.getName())) {
                        int attrCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            if ("Page".equals(xmlPullParser.getAttributeName(i))) {
                                String pageText = xmlPullParser.getAttributeValue(i);
                                if (!TextUtils.isEmpty(pageText)) {
                                    // The source page id is stored only when the field is 0, which
                                    // is right after a copy or at start. Example: copy on page 3,
                                    // then read, gives copyOffsetY 3. A paste on page 3 keeps
                                    // copyOffsetX counting, and a paste on page 5 resets it to 0
                                    // and sets copyOffsetY to 5.
                                    if (copyOffsetY == 0) {
                                        copyOffsetY = Integer.parseInt(pageText);
                                    }
                                }
                            } else if ("Version".equals(xmlPullParser.getAttributeName(i))) {
                            } else if ("Type".equals(xmlPullParser.getAttributeName(i))) {
                            }
                        }
                    } else if ("Shapes".equals(xmlPullParser.getName())) {
                        pastedNodes.clear();
                    } else if ("Shape".equals(xmlPullParser.getName())) {
                        int attrCount = xmlPullParser.getAttributeCount();
                        String name = null;
                        for (int i = 0; i < attrCount; i++) {
                            if ("Type".equals(xmlPullParser.getAttributeName(i))) {
                                name = xmlPullParser.getAttributeValue(i);
                                DiagramShape temp = page.findNodeByName(name, true).asDiagramShape();
                                if (temp != null) {
                                    pastedNodes.add(temp);
                                    temp.setDocument(page);//set map
                                    temp.readAttributes(xmlPullParser, 524288);
                                    // Moving past the start tag lets parseChildShape read the
                                    // element's content up to the closing Shape tag.
                                    xmlPullParser.next();
                                    temp.parseChildShape(xmlPullParser, "Shape", 524288);
                                    temp.assignId();
                                    // pt stays true once set, so a single accepted shape is
                                    // enough.
                                    if (!pt) {
                                        pt = MenuFilters.accepts(temp, true);
                                    }
                                }
                                // The parser has left this tag; the shape read its other attributes.
                                break;
                            }
                        }
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pt;
    }

    /**
     * Places pasted shapes either under a parent topic or free on the page. Without attach, the
     * anchor topic itself is the parent. With attach, the anchor is first replaced by the source
     * of its single incoming connector, if there is one, and then by its super shape, so the paste
     * lands beside it. A root-level result means a free paste. A free paste, or an attach that
     * finds nothing to move, also takes the repeat-paste offset step. Returns the topics that were
     * processed.
     */
    public Vector<Topic> pasteTopics(DiagramShape anchorShape, Vector<DiagramShape> shapes, EditorController mEditorController, DiagramPage mapDoc, boolean attach, boolean drag, boolean findMainIdea, boolean applyStyle) {

        int i = 0;
        // The loop stops at the first topic whose attached lines report a change, so document
        // event 6 is sent at most once.
        for (i = 0; i < shapes.size(); i++) {
            if (shapes.get(i).asListener() != null) {
                if (shapes.get(i).asListener().refreshAttachedLines()) {
                    mEditorController.notifyDocEvent(6);
                    break;
                }
            }
        }
        Vector<Topic> processTopics = new Vector<>();
        // A paste onto a page other than the one recorded in copyOffsetY starts the offset count
        // again.
        if (copyOffsetY != mapDoc.getPageId()) {
            copyOffsetX = 0;
            copyOffsetY = mapDoc.getPageId();
        }
        MultiTopic multiTopic = null;
        // A multi-topic wrapper is needed only for several shapes; it supplies them as sorted
        // topics and is deselected at the end.
        if (shapes.size() > 1) {
            multiTopic = new MultiTopic(mapDoc, true);
            multiTopic.addChildren(shapes, null);
        }
        boolean handled = false;
        Topic parentTopic = anchorShape.asListener();
        if (attach && parentTopic != null && !parentTopic.isMainIdea()) {
            if (parentTopic.getRelatFromIds().size() == 1) {
                Shape p = mapDoc.getNodeById(parentTopic.getRelatFromIds().get(0));
                if (p != null) {
                    ConnectorShape rectShape = p.asRect();
                    if (rectShape != null) {
                        Shape fromShape = rectShape.getFromShape();
                        if (fromShape != null) {
                            parentTopic = fromShape.asListener();
                        }
                    }
                }
            }
            if (parentTopic != null) {
                // A root-level topic has no super shape to attach to, so the paste becomes free.
                if (parentTopic.isRootLevel()) {
                    parentTopic = null;
                } else {
                    parentTopic = parentTopic.getSuperShape();
                }
            }
        }

        if (parentTopic != null) {
            if (parentTopic.isEditing()) {
                LayoutUtil.collapseGroupAsync(parentTopic);
            }
            if (shapes.size() == 1) {
                Topic t = shapes.firstElement().asListener();
                if (t != null) {
                    processTopics.add(t);
                }
            } else {
                if (multiTopic != null) {
                    processTopics.addAll(multiTopic.getSelectedTopicsSorted(true));
                }
            }
            boolean ok = false;
            if (processTopics.size() > 0) {
                ok = true;
            } else if (shapes.size() > 0) {
                ActionManager.notifyShapeChanged(parentTopic, 8194);
                for (int k = 0; k < shapes.size(); k++) {
                    shapes.get(k).getParent().removeChild(shapes.elementAt(k));
                    parentTopic.appendChild(shapes.elementAt(k), true);
                }
                parentTopic.refreshLayout();
                ok = true;
            }
            // The anchor is passed on only while dragging, where connectPastedTopic uses it to
            // choose the insert position.
            arrangePastedTopics(mapDoc, parentTopic, processTopics, shapes, drag ? anchorShape : null, findMainIdea, applyStyle);

            // Under the main idea, pasted main topics lose that flag, and on layout-any pages they
            // are aligned to the main idea.
            if (parentTopic.isMainIdea()) {
                for (Topic t : processTopics) {
                    if (t.getShapeType() == ElementId.ID4_MainTopic) {
                        t.setMainTopic(false);
                        if (mapDoc.isLayoutAny()) {
                            ConnectPoints.alignPosition(parentTopic, t);
                        }
                    }
                }
            }

            mapDoc.applyLayoutAny(false);
            mapDoc.relayoutAll();
            MapLayoutHelper.relayoutMap(mapDoc);
            handled = ok;
        } else {
            handled = false;
            if (shapes.size() == 1) {
                Topic t = shapes.firstElement().asListener();
                if (t != null) {
                    processTopics.add(t);
                }
            } else if (multiTopic != null) {
                processTopics = (multiTopic.getSelectedTopicsSorted(true));
            }

            // remember callout offsets from their anchors
            SparseArray<PointF> calloutOffset = new SparseArray<>();
            Vector<DiagramShape> shpVec = new Vector<>();
            for (int k = 0; k < processTopics.size(); k++) {
                if (processTopics.get(k).asGroup() != null) {
                    ShapeNode action = processTopics.get(k).asGroup().getAnchorShape();
                    if (action != null) {
                        // Example: a callout at (150,80) whose anchor is at (100,100) stores
                        // (50,-20). After arranging, the callout is re-centered at the anchor's
                        // new position plus (50,-20).
                        calloutOffset.put(processTopics.get(k).getId(), new PointF(
                                processTopics.get(k).getPosition().getXValue() - action.getPosition().getXValue(),
                                processTopics.get(k).getPosition().getYValue() - action.getPosition().getYValue()
                        ));
                    }
                }
                shpVec.add(processTopics.get(k));
            }
            ActionManager.notifyShapesMoved(shpVec, 1);
            arrangePastedTopics(mapDoc, null, processTopics, shapes, drag ? anchorShape : null, findMainIdea, applyStyle);
            for (int k = 0; k < calloutOffset.size(); k++) {
                // Ids that no longer resolve to a callout are skipped; this includes callouts
                // replaced by topic clones during arranging.
                CalloutShape cShape = mapDoc.getCalloutById(calloutOffset.keyAt(k));
                if (cShape != null) {
                    ShapeNode action = cShape.getAnchorShape();
                    if (action != null) {
                        cShape.moveCenterTo(new PointF(action.getPosition().getXValue() + calloutOffset.get(calloutOffset.keyAt(k)).x,
                                action.getPosition().getYValue() + calloutOffset.get(calloutOffset.keyAt(k)).y));
                    }
                }
            }

            for (int k = 0; k < processTopics.size(); k++) {
                if (processTopics.get(k) != null && processTopics.get(k).asGroup() != null) {
                    processTopics.get(k).refreshLayout();
                    processTopics.get(k).asGroup().reattachToAnchor();
                }
            }

            mapDoc.relayoutAll();
            mapDoc.applyLayoutAny(false);
        }

        if (multiTopic != null) {
            multiTopic.deselectAll();
        }

        // copyOffsetX goes up on both branches below. If the pasted center is outside the visible
        // area and copyOrigin is set, the shapes are re-centered at copyOrigin plus n * 30 on each
        // axis. Example: origin (200,300) with n = 2 gives (260,360). Otherwise top-level topics,
        // except callouts whose anchor was also pasted, move by n * 30.
        if (!handled) {
            DiagramShape activeShp = null;
            if (shapes.size() == 1) {
                activeShp = shapes.firstElement();
            } else {
                activeShp = new MultiTopic(mapDoc, true);
                ((MultiTopic) activeShp).addChildren(shapes, null);
            }

            if (activeShp != null) {
                PointF activePos = activeShp.getPosition().toPointF();
                RectF rect = new RectF();
                rect.set(mEditorController.getVisibleRect(false));

                // check offset, whether it will locate in visible screen area or not
                if (activePos != null && !rect.contains(activePos.x, activePos.y)
                        && (copyOrigin.x != 0 || copyOrigin.y != 0)) {
                    copyOffsetX++;

                    activePos.set(
                            copyOrigin.x + copyOffsetX * 30,
                            copyOrigin.y + copyOffsetX * 30);
                    activeShp.moveCenterTo(activePos);
                } else {//make sub nodes visible
                    copyOffsetX++;
                    if (processTopics.size() > 0) {
                        for (i = 0; i < processTopics.size(); i++) {
                            if (processTopics.get(i) != null && processTopics.get(i).getSuperId() == 0
                                    && (processTopics.get(i).asGroup() == null || !shapes.contains(processTopics.get(i).asGroup().getAnchorShape()))) {
                                processTopics.get(i).moveBy(copyOffsetX * 30, copyOffsetX * 30);
                                processTopics.get(i).setPosition(processTopics.get(i).getPositionData().toPointF());
                            }
                        }
                        MapLayoutHelper.relayoutMap(mapDoc);
                    } else {
                        activeShp.moveBy(copyOffsetX * 30, copyOffsetX * 30);
                    }
                }
            }
        }

        return processTopics;
    }

    /**
     * Turns a callout into a floating topic that takes its place. Returns null when the callout,
     * its text holder or the page is null. The clone takes the callout's center, copied
     * properties, text model, and every connector, child shape, boundary and callout that was tied
     * to it. With a super shape it is re-centered and rebuilt from its node data.
     */
    public Topic cloneTopic(DiagramPage mapDoc, CalloutShape shape, Topic superShape) {
        Topic pasted = null;
        if (shape != null && shape.textHolder != null
                && mapDoc != null) {

            //copy text and style
            boolean defaultText = shape.ensureTextHolder().getTextModel().concatText()
                    .equals(shape.getTypeName());
            // The text model is cloned before the new topic exists; it is applied only after
            // insertNode, so copyFrom cannot replace it.
            TextModel rt = shape.ensureTextHolder().getTextModel().clone();

            pasted = mapDoc.findNodeOfTypeAndZ(superShape != null ? ElementId.ID4_SubTopic : ElementId.ID4_Floating, true).asListener();
            pasted.updateSize(true);
            pasted.setCenter(shape.getPosition().toPointF());

            pasted.copyFrom(shape, 6);
            // The node is first created as a SubTopic when a super shape is given, but its type is
            // always set to Floating here.
            pasted.setShapeType(ElementId.ID4_Floating);

            mapDoc.insertNode(pasted);

            if (pasted.ensureTextHolder() != null) {
                pasted.ensureTextHolder().setLayoutInfo(rt);
                if (defaultText) {
                    pasted.ensureTextHolder().setText(pasted.getTypeName());
                }
            }
            pasted.applyColorTheme(mapDoc.getColorTheme(), true);

            //reassign connections
            Vector<MindShape> relatedRects = new Vector<>();
            shape.collectRelatedTopics(relatedRects);
            for (int r = 0; r < relatedRects.size(); r++) {
                ConnectorShape rect = relatedRects.get(r).asRect();
                if (rect == null) {
                    continue;
                }
                // Each connector that ended at the callout now ends at the clone, and the clone
                // records the matching relation id; the same is done for connectors that started
                // at it.
                if (rect.getToShapeId() == shape.getId()) {
                    pasted.addRelatFrom(rect.getId());
                    rect.setToShapeId(pasted.getId());
                } else if (rect.getFromShapeId() == shape.getId()) {
                    pasted.addRelatTo(rect.getId());
                    rect.setFromShapeId(pasted.getId());
                }
            }

            //reassign sub shapes
            Vector<MindShape> subShapes = new Vector<MindShape>();
            shape.collectTree(subShapes, false, true, false);
            for (int s = 0; s < subShapes.size(); s++) {
                if (subShapes.get(s).asListener() != null) {
                    // Topic children are inserted using the id two entries back as the position
                    // reference when s > 2, and -1 otherwise. Every collected shape, topic or not,
                    // then takes the clone as its super id.
                    pasted.insertSubShape(subShapes.get(s), s > 2 ? subShapes.get(s - 2).getId() : -1, true);
                }
                subShapes.get(s).setSuperId(pasted.getId());
            }

            //reassign owner shapes
            Vector<BoundaryShape> ownerShapes = new Vector<BoundaryShape>();
            shape.collectConnectors(ownerShapes);
            for (int o = 0; o < ownerShapes.size(); o++) {
                ownerShapes.get(o).detachShape(shape, true);
                ownerShapes.get(o).addSubShape(pasted);
            }

            //reassign callouts
            Vector<CalloutShape> relatedCallouts = new Vector<>();
            shape.collectCallouts(relatedCallouts, false);
            pasted.addRelations(relatedCallouts);

            pasted.clearLineIds();

            if (superShape != null) {
                pasted.moveCenterTo(shape.getPositionData().toPointF());
                pasted.copyFromNode(null, true, true);
            }
        }

        return pasted;
    }

    /**
     * connect to parents
     */
    public void connectPastedTopic(DiagramPage mapDoc, Topic pasted, Topic parent, Vector<BoundaryShape> exists, DiagramShape anchorShape, boolean findMainIdea, boolean applyStyle) {
        if (mapDoc == null || pasted == null || parent == null) {
            return;
        }
        Vector list = new Vector<>();
        pasted.collectRelated(list, true, 2, false);
        list.add(pasted);
        Vector changedNodes = new Vector<>(list);
        if (findMainIdea) {
            ActionManager.notifyShapesMoved(changedNodes, 1);
        } else {
            changedNodes.add(parent);
            ActionManager.notifyShapesMoved(changedNodes, 1);
            MindMapConnector connector = mapDoc.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, true).asPageShape();
            mapDoc.insertNode(connector);
            ActionManager.notifyShapeAdded(connector);

            // The one-element array acts as an out-parameter: computeInsertPosition returns the
            // priority and writes the sort order into slot 0.
            int[] sortOrder = new int[]{-1};
            pasted.setPriority(MapLayoutHelper.computeInsertPosition(parent, sortOrder, anchorShape != null ? anchorShape.asListener() : null));
            parent.insertSubShape(pasted, sortOrder[0],
                    true);

            // The topic and the connector point at each other: the topic stores the connector id,
            // and the connector's super id is the parent's id.
            pasted.setLineIndex(connector.getId());
            connector.setSuperId(parent.getId());

            if (parent.getShapeType() == ElementId.ID4_MainIdea) {
                pasted.changeTopicType(ElementId.ID4_MainTopic);
            } else {
                if (parent.getShapeType().ordinal() >= ElementId.ID4_MainTopic.ordinal()
                        || parent.getShapeType().ordinal() <= ElementId.ID4_Callout.ordinal()) {
                    pasted.changeTopicType(ElementId.ID4_SubTopic);
                }
            }

            connector.applyColorTheme(mapDoc.getColorTheme(), !applyStyle);
            if (applyStyle) {
                // take the connector style from the pasted topic
                connector.getShapeTextStyle().loadFromShape(pasted);
                // Each tested style bit of the pasted topic copies one line property from its line
                // style onto the connector, and bit 1 copies the alignment as the flexo style.
                if (pasted.getShapeTextStyle().hasFlag(32)) {
                    connector.applyLineProperty(pasted.getLineStyle(), 490);
                }
                if (pasted.getShapeTextStyle().hasFlag(16)) {
                    connector.applyLineProperty(pasted.getLineStyle(), 491);
                }
                if (pasted.getShapeTextStyle().hasFlag(128)) {
                    connector.applyLineProperty(pasted.getLineStyle(), 494);
                }
                if (pasted.getShapeTextStyle().hasFlag(4)) {
                    connector.applyLineProperty(pasted.getLineStyle(), 492);
                }
                if (pasted.getShapeTextStyle().hasFlag(1)) {
                    connector.setFlexoStyle(pasted.getShapeTextStyle().getAlignment());
                }
            }
        }

        //arrange changed owner's shapes
        for (int i = 0; i < exists.size(); i++) {
            ActionManager.notifyShapeChanged(exists.get(i), 1);
            exists.get(i).addSubShapes(list);
        }
    }
}
