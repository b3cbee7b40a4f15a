/*
 * Makes a newly added diagram shape copy the look of an earlier shape of the same kind. Static
 * sparse maps, keyed by the id of the shape's page, remember the last shape id of each kind.
 * enterEdit reads the on/off preference and clears the maps; setRemember and the get*ByEdit
 * helpers record ids. applyStyleFollow picks a lookup helper and a style copier based on the new
 * shape's type. When no remembered shape resolves, the lookups scan the page's children from the
 * end, so the most recently added matching sibling wins. The copiers then move line, fill, text,
 * margin, connector-line and character-marker styles across.
 */
package app.editor.control;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.Topic;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.Paragraph;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.StyleMetrics;
import app.format.types.ElementId;
import app.util.PrefsUtils;

import java.util.Vector;

public class StyleFollow {

    /**
     * Feature switch, assigned only in enterEdit; applyStyleFollow and the applyBoundaryStyle,
     * copyConnectorStyle, applyStyleToTopic and applyConnectorStyle copiers return early while it
     * is false.
     */
    public static boolean sEnable = false;

    /**
     * Page id to the id of the last boundary shape; each page keeps one id, and a later put
     * replaces the earlier one.
     */
    public static SparseIntArray sBoundary = new SparseIntArray();

    /**
     * Page id to the id of the last summary shape, written by setRemember and getBoundaryByEdit.
     */
    public static SparseIntArray sSummarize = new SparseIntArray();

    /**
     * Page id to the id of the last summary topic, used by getSummaryTopicByEdit.
     */
    public static SparseIntArray sSummarizeTopic = new SparseIntArray();

    /**
     * Page id to the id of the last callout, used by getCalloutByEdit.
     */
    public static SparseIntArray sCallout = new SparseIntArray();

    /**
     * Page id to the id of the last relationship connector, used by getConnectorByEdit.
     */
    public static SparseIntArray sConnector = new SparseIntArray();

    /**
     * Page id to the id of the last floating element, used by getFloattingByEdit.
     */
    public static SparseIntArray sFreeElement = new SparseIntArray();

    /**
     * Records a shape as the newest of its kind on its page so that the next shape of that kind
     * follows it; null and types outside the six tracked ones are ignored.
     */
    public static void setRemember(DiagramShape shape) {
        if (shape == null)
            return;

        if (shape.getShapeType() == ElementId.ID4_Boundary)
            sBoundary.put(shape.getDocument().getId(), shape.getId());
        else if (shape.getShapeType() == ElementId.ID4_Summary)
            sSummarize.put(shape.getDocument().getId(), shape.getId());
        else if (shape.getShapeType() == ElementId.ID4_Callout)
            sCallout.put(shape.getDocument().getId(), shape.getId());
        else if (shape.getShapeType() == ElementId.ID4_RelatConnector)
            sConnector.put(shape.getDocument().getId(), shape.getId());
        else if (shape.getShapeType() == ElementId.ID4_SummaryTopic)
            sSummarizeTopic.put(shape.getDocument().getId(), shape.getId());
        else if (shape.getShapeType() == ElementId.ID4_Floating)
            sFreeElement.put(shape.getDocument().getId(), shape.getId());
    }

    /**
     * Returns the shape that a new boundary or summary should copy, then records currShape as the
     * newest of its kind. The remembered id for the matching kind is tried first; if it does not
     * resolve, the last line-shaped child of that kind is used. currShape must not be null.
     */
    public static DiagramShape getBoundaryByEdit(DiagramPage page, DiagramShape currShape) {
        DiagramShape boundary = null;
        // Stays -1 when this page has no remembered id for the kind.
        int boundaryId = -1;
        if (currShape.isSummary()) {
            // The indexOfKey check is needed because SparseIntArray.get returns 0 for a missing
            // key, which would replace the -1 sentinel with a plausible id.
            if (sSummarize.indexOfKey(page.getId()) > -1)
                boundaryId = sSummarize.get(page.getId());
        }
        else {
            if (sBoundary.indexOfKey(page.getId()) > -1)
                boundaryId = sBoundary.get(page.getId());
        }
        Shape boundaryShape = page.findById(boundaryId, true);

        if (boundaryShape != null) {
            boundary = boundaryShape.asDiagramShape();
        }
        else {
            Vector<Shape> items = page.getChildren();
            boundary = null;
            // The scan runs backwards so the latest child wins; e.g. children [A boundary, B
            // boundary, currShape] give B, and currShape itself is always skipped.
            for (int i = items.size() - 1; i >= 0; i--) {
                // Only children that expose a line view are candidates.
                if (currShape != items.get(i) &&
                        items.get(i).asLine() != null) {
                    if (currShape.isSummary() &&
                            items.get(i).getShapeType() == ElementId.ID4_Summary) {
                        boundary = items.get(i).asDiagramShape();
                        break;
                    }
                    else if (currShape.isBoundary() &&
                            items.get(i).getShapeType() == ElementId.ID4_Boundary) {
                        boundary = items.get(i).asDiagramShape();
                        break;
                    }
                }
            }
        }

        // Recording happens after the lookup; recording first would make findById return currShape
        // itself as its own style source.
        if (currShape.isSummary())
            sSummarize.put(currShape.getDocument().getId(), currShape.getId());
        else
            sBoundary.put(currShape.getDocument().getId(), currShape.getId());
        return boundary;
    }

    /**
     * Same lookup-then-record pattern for callouts, without the line-view filter in the fallback
     * scan.
     */
    public static DiagramShape getCalloutByEdit(DiagramPage page, DiagramShape currShape) {
        int calloutId = -1;
        if (sCallout.indexOfKey(page.getId()) > -1)
            calloutId = sCallout.get(page.getId());
        Shape shape = page.findById(calloutId, true);

        DiagramShape callout = null;
        if (shape == null) {
            Vector<Shape> items = page.getChildren();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (currShape != items.get(i) &&
                        items.get(i).getShapeType() == ElementId.ID4_Callout) {
                    callout = items.get(i).asDiagramShape();
                    break;
                }
            }
        }
        else {
            callout = shape.asDiagramShape();
        }

        // Recorded after the lookup so the next callout follows this one and not the previous one.
        sCallout.put(currShape.getDocument().getId(), currShape.getId());
        return callout;
    }

    /**
     * Floating-element lookup. The scan fallback also runs when the remembered id resolves to a
     * shape that is no longer of floating type. The result is taken through asListener (the topic
     * view).
     */
    public static DiagramShape getFloattingByEdit(DiagramPage page, DiagramShape currShape) {
        int floatingId = -1;
        if (sFreeElement.indexOfKey(page.getId()) > -1)
            floatingId = sFreeElement.get(page.getId());
        Shape shape = page.findById(floatingId, true);

        DiagramShape callout = null;
        if (shape == null || shape.getShapeType() != ElementId.ID4_Floating) {
            Vector<Shape> items = page.getChildren();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (currShape != items.get(i) &&
                        items.get(i).getShapeType() == ElementId.ID4_Floating) {
                    callout = items.get(i).asListener();
                    break;
                }
            }
        }
        else {
            callout = shape.asListener();
        }

        sFreeElement.put(currShape.getDocument().getId(), currShape.getId());
        return callout;
    }

    /**
     * Same lookup-then-record pattern for relationship connectors.
     */
    public static DiagramShape getConnectorByEdit(DiagramPage page, DiagramShape currShape) {
        int connectorId = -1;
        if (sConnector.indexOfKey(page.getId()) > -1)
            connectorId = sConnector.get(page.getId());
        Shape shape = page.findById(connectorId, true);

        DiagramShape callout = null;
        if (shape == null) {
            Vector<Shape> items = page.getChildren();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (currShape != items.get(i) &&
                        items.get(i).getShapeType() == ElementId.ID4_RelatConnector) {
                    callout = items.get(i).asDiagramShape();
                    break;
                }
            }
        }
        else {
            callout = shape.asDiagramShape();
        }

        sConnector.put(currShape.getDocument().getId(), currShape.getId());
        return callout;
    }

    /**
     * Picks the topic that an ordinary new topic should follow. By default this is target, or
     * parentShape when target is null. The candidate is then filtered by type. Unless target is a
     * special kind, its connector style is also copied onto shape.
     */
    public static DiagramShape getTopicByEdit(DiagramShape target, DiagramShape parentShape,
                                              DiagramShape shape, boolean before) {
        // ID4_Invalid stands in for a missing target, so isSpecial stays false.
        ElementId shapeType = target != null ? target.getShapeType() : ElementId.ID4_Invalid;
        boolean isSpecial = false;
        if (target != null) {
            if (shapeType == ElementId.ID4_MainIdea ||
                    shapeType == ElementId.ID4_Floating ||
                    shapeType == ElementId.ID4_Callout ||
                    shapeType == ElementId.ID4_SummaryTopic) {
                isSpecial = true;
            }
        }
        Topic parentTopic = parentShape != null ? parentShape.asListener() : null;
        // flag remains true when there is no target or when target and shape share a type.
        boolean flag = true;
        if (target != null) {
            if (shape.getShapeType() != target.getShapeType())
                flag = false;
        }
        DiagramShape topic = target != null ? target.asListener() : parentTopic;
        if (parentTopic != null &&
                target == parentShape && !flag) {
            // When shape is inserted straight under parentShape with a different type, the
            // parent's collected subtree supplies a sibling. shape is stripped from either end,
            // then the first item is taken when before is true and the last otherwise. E.g.
            // [shape, a, b] with before=true becomes [a, b] and yields a.
            Vector<MindShape> items = new Vector<>();
            parentTopic.collectSubTree(items, false, false);
            if (items.size() > 0 && items.firstElement() == shape)
                items.remove(0);
            if (items.size() > 0 && items.lastElement() == shape)
                items.remove(items.size() - 1);

            // 插入后作为节点的第一/后
            if (items.size() > 0)
                topic = before ? items.firstElement() : items.lastElement();
        }
        // Because && binds tighter than ||, a main topic is rejected only when its type differs
        // from shape's. Main ideas, floating elements, summary topics and callouts are always
        // rejected, leaving null.
        if (topic != null &&
                (topic.getShapeType() == ElementId.ID4_MainIdea ||
                        topic.getShapeType() == ElementId.ID4_MainTopic &&
                                topic.getShapeType() != shape.getShapeType() ||
                        topic.getShapeType() == ElementId.ID4_Floating ||
                        topic.getShapeType() == ElementId.ID4_SummaryTopic ||
                        topic.getShapeType() == ElementId.ID4_Callout))
                topic = null;

        // copyConnectorStyle itself returns when topic is null.
        if (!isSpecial)
            StyleFollow.copyConnectorStyle(topic, shape);
        return topic;
    }

    /**
     * Same lookup-then-record pattern for summary topics.
     */
    public static DiagramShape getSummaryTopicByEdit(DiagramPage page, DiagramShape currShape) {
        int calloutId = -1;
        if (sSummarizeTopic.indexOfKey(page.getId()) > -1)
            calloutId = sSummarizeTopic.get(page.getId());
        Shape shape = page.findById(calloutId, true);

        DiagramShape callout = null;
        if (shape == null) {
            Vector<Shape> items = page.getChildren();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (currShape != items.get(i) &&
                        items.get(i).getShapeType() == ElementId.ID4_SummaryTopic) {
                    callout = items.get(i).asDiagramShape();
                    break;
                }
            }
        }
        else {
            callout = shape.asDiagramShape();
        }

        sSummarizeTopic.put(currShape.getDocument().getId(), currShape.getId());
        return callout;
    }

    /**
     * Starts an editing session by reading the preference (default 1, meaning enabled) and
     * forgetting every remembered id. Without the clear, shapes from a previous session or page
     * could be followed. The cast assumes the preference value is an Integer.
     */
    public static void enterEdit(Context ctx) {
        boolean isEnable = (Integer) PrefsUtils.getDefaultValue(ctx, "open_style_follow", 1) > 0;
        StyleFollow.sEnable = isEnable;

        StyleFollow.sBoundary.clear();
        StyleFollow.sSummarize.clear();
        StyleFollow.sSummarizeTopic.clear();
        StyleFollow.sCallout.clear();
        StyleFollow.sConnector.clear();
        StyleFollow.sFreeElement.clear();
    }

    /**
     * Entry point after a shape is added. target is the shape acted on, parentShape its parent,
     * shape the new one, and before gives the insertion side for getTopicByEdit. It returns when
     * disabled, when there is no new shape, or when target is the new shape itself.
     */
    public static void applyStyleFollow(DiagramShape target, DiagramShape parentShape,
                                        DiagramShape shape, boolean before) {
        if (!sEnable)
            return;

        if (shape == null || target == shape)
            return;

        final Context ctx = shape.getContext();
        // The first-use tip is posted on the bus once; storing 1 makes later calls skip it.
        int hasTip = (Integer) PrefsUtils.getOtherValue(ctx, "style_follow_first_tip", 0);
        if (hasTip == 0) {
            LiveDataBus.getInstance()
                    .getOrCreateChannel("bus_key_doc_style_follow_tip", Boolean.class)
                    .post(true);
            PrefsUtils.putOtherValue(shape.getContext(), "style_follow_first_tip", 1);
        }

        DiagramPage page = shape.getDocument();

        DiagramShape followShape = null;

        // Unlike getTopicByEdit, main topics count as special here.
        boolean isSpecial = false;
        if (target != null) {
            if (target.getShapeType() == ElementId.ID4_MainTopic ||
                    target.getShapeType() == ElementId.ID4_MainIdea ||
                    target.getShapeType() == ElementId.ID4_Floating ||
                    target.getShapeType() == ElementId.ID4_SummaryTopic ||
                    target.getShapeType() == ElementId.ID4_Callout)
                isSpecial = true;
        }

        // Each branch pairs a lookup, which also records shape for later calls, with the copier
        // suited to that type.
        if (shape.getShapeType() == ElementId.ID4_RelatConnector) {
            followShape = getConnectorByEdit(page, shape);
            StyleFollow.applyConnectorStyle(followShape, shape);
        }
        else if (shape.getShapeType() == ElementId.ID4_Boundary ||
                shape.getShapeType() == ElementId.ID4_Summary) {
            followShape = getBoundaryByEdit(page, shape);
            StyleFollow.applyBoundaryStyle(followShape, shape);
        }
        else if (shape.getShapeType() == ElementId.ID4_Floating) {
            followShape = StyleFollow.getFloattingByEdit(page, shape);

            // The simple style is requested only when no source was found and target is special.
            boolean useSimpleStyle = followShape == null;
            StyleFollow.applyStyleToTopic(followShape, shape, isSpecial && useSimpleStyle);
        }
        else if (shape.getShapeType() == ElementId.ID4_SummaryTopic) {
            followShape = StyleFollow.getSummaryTopicByEdit(page, shape);

            boolean useSimpleStyle = followShape == null;
            StyleFollow.applyStyleToTopic(followShape, shape, isSpecial && useSimpleStyle);
        }
        else if (shape.getShapeType() == ElementId.ID4_Callout) {
            followShape = StyleFollow.getCalloutByEdit(page, shape);

            boolean useSimpleStyle = followShape == null;
            // isSpecial is true only for a non-null target, so the short circuit keeps
            // target.asLine() from being reached with a null target.
            useSimpleStyle = useSimpleStyle && isSpecial && target.asLine() != null;
            StyleFollow.applyStyleToTopic(followShape, shape, useSimpleStyle);
        }
        else {
            // Ordinary topics follow a neighbour chosen from target and parentShape instead of a
            // remembered id.
            followShape = StyleFollow.getTopicByEdit(target, parentShape, shape, before);

            boolean useSimpleStyle = followShape == null;
            // If followShape is null the || short-circuits; a source of a different type also
            // forces the simple style.
            useSimpleStyle = useSimpleStyle || followShape.getShapeType() != shape.getShapeType();
            StyleFollow.applyStyleToTopic(followShape, shape, isSpecial && useSimpleStyle);
        }

    }

    /**
     * Restyles the connector from toShape up to its parent, using the parent topic or, when there
     * is none, followShape. If the topic has flag 1, its own alignment and outline width drive the
     * line. Otherwise its incoming connector's alignment is used, and failing that the theme's
     * mode.
     */
    public static void copyLineStyle(DiagramShape followShape, DiagramShape toShape) {
        if (toShape == null)
            return;

        MindShape subTopic = toShape.asListener();
        Topic topic = followShape != null ? followShape.asListener() : null;
        if (subTopic == null)
            return;

        Topic parentTopic = subTopic.getSuperShape();

        MindMapConnector toLine = subTopic.getToSuperNode();
        if (toLine != null) {
            // The real parent takes precedence over the follow source.
            topic = parentTopic != null ? parentTopic : topic;
            if (topic == null)
                return;

            int align = topic.getShapeTextStyle().getAlignment();
            int level = topic.getDepthLevel();
            // Theme metrics for the topic's type, layout and depth level; only their mode is read,
            // in the final else branch.
            StyleMetrics styleMetrics = new StyleMetrics();
            topic.getDocument().getColorTheme().applyToShape(topic.getDocument().getDocumentModel().getThemeStore(),
                    styleMetrics, topic.getShapeType(), topic.getLayout(), level);
            boolean selfTop = topic.getShapeTextStyle().hasFlag(1);
            if (selfTop) {
                toLine.getShapeTextStyle().applyAlignment(align, false);
                topic.getShapeTextStyle().applyAlignment(align, false);
                // Alignments 8 and 9 map to arrow kind 4 and all others to 0; e.g. align 9 gives
                // kind 4 and opacity 4.
                int lineType = align == 8 ||
                        align == 9 ?
                        4 : 0;
                toLine.getLineStyle().getEndArrow().setKind(lineType);
                toLine.getLineStyle().getEndArrow().setSize(topic.getShapeTextStyle().getOutlineWidth());
                toLine.getShapeTextStyle().setOpacity(lineType);
                toLine.getShapeTextStyle().setOutlineWidth(topic.getShapeTextStyle().getOutlineWidth());
            } else {
                // The topic's own incoming connector is consulted when the topic lacks flag 1.
                MindShape itemParent = topic.getToSuperNode();
                boolean itemTop = itemParent != null && itemParent.getShapeTextStyle().hasFlag(1);

                if (itemTop) {
                    align = itemParent.getShapeTextStyle().getAlignment();
                    toLine.getShapeTextStyle().applyAlignment(align, false);
                    int lineType = align == 8 ||
                            align == 9 ?
                            4 : 0;
                    toLine.getLineStyle().getEndArrow().setKind(lineType);
                    toLine.getLineStyle().getEndArrow().setSize(itemParent.getShapeTextStyle().getOutlineWidth());
                    toLine.getShapeTextStyle().setOpacity(lineType);
                    toLine.getShapeTextStyle().setOutlineWidth(itemParent.getShapeTextStyle().getOutlineWidth());
                } else {
                    // Falls back to the theme mode for both the line style and its alignment.
                    toLine.applyStyleAndRefresh(styleMetrics.getMode());
                    toLine.getShapeTextStyle().setAlignment(styleMetrics.getMode());
                    int lineType = styleMetrics.getMode() == 8 ||
                            styleMetrics.getMode() == 9 ?
                            4 : 0;
                    toLine.getLineStyle().getEndArrow().setKind(lineType);
                    toLine.getLineStyle().getEndArrow().setSize(topic.getShapeTextStyle().getOutlineWidth());
                }
            }
        }
    }

    /**
     * Copies a boundary or summary style. Lines are copied unless a rainbow theme is active, the
     * lines already match, or the source line is empty. Rotation and bit 2 are copied between
     * shapes of the same type. Fill is copied only from a boundary whose fill is not none.
     */
    public static void applyBoundaryStyle(DiagramShape from, DiagramShape to) {
        if (!sEnable || from == null || to == null)
            return;

        ShapeStyle fromStyle = from.getStyleSet();

        final boolean disabledTheme = to.getDocument().getColorTheme().hasRainbow();

        // 设置线条
        if (!disabledTheme &&
                !to.getLineStyle().isSameAs(fromStyle.getLine()) &&
                !fromStyle.getLine().isEmpty()) {
            to.applyLineProperty(fromStyle.getLine(), 100);
            to.getStyleSet().addFlags(4080);
        }
        if (from.getShapeType() == to.getShapeType()) {
            to.isAcceptingHit(from.asLine().getShapeTextStyle().getRotation());
            // Only bit 2 of the source flags is masked in, and addFlags keeps the target's
            // existing bits.
            to.asLine().getShapeTextStyle().addFlags(from.asLine().getShapeTextStyle().getFlags() & 2);
        }

        if (!disabledTheme &&
                from.getShapeType().ordinal() == ElementId.ID4_Boundary.ordinal() &&
                !fromStyle.getFill().isNone()) {
            // Reference comparison: the fill is reapplied unless it is the very same object, but
            // the flag is set either way.
            if (to.getFillStyle() != fromStyle.getFill())
                to.applyFill(fromStyle.getFill(), 500);
            to.getStyleSet().addFlags(1);
        }
    }

    /**
     * Copies connector-related settings between topic views. Alignment is copied only when it
     * differs. Opacity is copied when the source carries flag 8, and border width when it carries
     * flag 128; the same flag is set on the target.
     */
    public static void copyConnectorStyle(DiagramShape from, DiagramShape to) {
        if (!sEnable || from == null || to == null)
            return;

        Topic targetElement = to.asListener();
        MindShape fromShape = from.asListener();
        if (targetElement == null || fromShape == null)
            return;

        boolean alignmode = fromShape.getShapeTextStyle().getAlignment() !=
                targetElement.getShapeTextStyle().getAlignment();
        boolean fillFlag = fromShape.getShapeTextStyle().hasFlag(8);
        boolean lineFlag = fromShape.getShapeTextStyle().hasFlag(128);

        if (alignmode) {
            int level = targetElement.getDepthLevel();
            StyleMetrics styleMetrics = new StyleMetrics();
            targetElement.getDocument().getColorTheme().applyToShape(targetElement.getDocument().getDocumentModel().getThemeStore(),
                    styleMetrics, targetElement.getShapeType(), targetElement.getLayout(), level);
            // layoutMode is true when the source alignment equals the theme's default mode for the
            // target's type, layout and depth.
            boolean layoutMode = styleMetrics.getMode() == fromShape.getShapeTextStyle().getAlignment();
            targetElement.getShapeTextStyle().applyAlignment(fromShape.getShapeTextStyle().getAlignment(), layoutMode);
        }

        if (fillFlag) {
            // One-element out buffer for getOpacityInto; the percentage written into it is not
            // read afterwards.
            float[] percents = {0f};
            int filled = fromShape.getShapeTextStyle().getOpacityInto(percents);
            targetElement.getShapeTextStyle().setOpacity(filled);
            targetElement.getShapeTextStyle().addFlags(8);
        }

        if (lineFlag) {
            targetElement.getShapeTextStyle().setBorderWidth(fromShape.getShapeTextStyle().getBorderWidth());
            targetElement.getShapeTextStyle().addFlags(128);
        }
    }

    /**
     * Main copier for topics. If either side is null, only the connector line is adjusted through
     * copyLineStyle. Otherwise the steps run in order: text style, margins, rotation, style set,
     * connector-line overrides, line style and markers, with refreshLayout last so that every
     * change is laid out once.
     */
    public static void applyStyleToTopic(DiagramShape from, DiagramShape to, boolean simplyStyle) {
        if (!sEnable)
            return;

        if (from == null || to == null) {
            StyleFollow.copyLineStyle(from, to);
            return;
        }

        Topic fromElement = from.asListener();
        Topic targetElement = to.asListener();
        if (fromElement == null || targetElement == null)
            return;

        ShapeStyle fromStyle = from.getStyleSet();

        // Source margins in the order left, top, right, bottom; getMargins receives this array,
        // and margins are applied only when it returns false, the types match and any side
        // differs.
        float[] boundPos = new float[4];
        int rotation = fromElement.getShapeTextStyle().getRotation();
        boundPos[0] = fromElement.getMarginLeft();
        boundPos[1] = fromElement.getMarginTop();
        boundPos[2] = fromElement.getMarginRight();
        boundPos[3] = fromElement.getMarginBottom();

        // Any bit of mask 253 on the source triggers a full text-style load, skipped when the
        // source is the target's own parent.
        boolean copyStyle = fromElement.getShapeTextStyle().hasFlag(253);
        Topic follow = targetElement.getSuperShape();
        if (copyStyle && follow != null && follow != from)
            targetElement.getShapeTextStyle().loadFromShape(fromElement);

        // 应用文本样式
        if (targetElement.getTextStyle() != fromStyle.getShadow() &&
                !fromStyle.getShadow().isDisabled()) {
            // Applied only when the source shadow style is enabled and is not already the target's
            // object; flag 2 is carried over if present.
            targetElement.applyTextProperty(fromStyle.getShadow(), 20);
            targetElement.getStyleSet().addFlags(fromStyle.hasFlag(2) ? 2 : 0);
        }

        if (!BackgroundController.globalSettings().getMargins(boundPos, from.getShapeType()) &&
                targetElement.getShapeType() == from.getShapeType() && (targetElement.getMarginLeft() != boundPos[0]
                || targetElement.getMarginTop() != boundPos[1]
                || targetElement.getMarginRight() != boundPos[2]
                || targetElement.getMarginBottom() != boundPos[3]))
            targetElement.setMargins(boundPos);

        // Relies on ElementId declaration order: every type from ID4_MainIdea to ID4_SummaryTopic
        // inclusive counts as a topic, so reordering the enum changes this test.
        boolean isTopicCross = from.getShapeType().ordinal() >= ElementId.ID4_MainIdea.ordinal() &&
                from.getShapeType().ordinal() <= ElementId.ID4_SummaryTopic.ordinal() &&
                to.getShapeType().ordinal() >= ElementId.ID4_MainIdea.ordinal() &&
                to.getShapeType().ordinal() <= ElementId.ID4_SummaryTopic.ordinal();
        if (from.asListener().getShapeTextStyle().hasFlag(2) &&
                    (from.getShapeType() == targetElement.getShapeType() || isTopicCross)) {
            // Rotation is copied when the source has flag 2 and the types match or both are topic
            // types.
            targetElement.isAcceptingHit(rotation);
        }

        // 设置样式集
        final boolean disabledTheme = to.getDocument().getColorTheme().hasRainbow();
        // simplyStyle skips the style-set copy, the connector-line overrides and the marker sync,
        // but not margins, rotation or copyLineStyle.
        boolean isLayout = simplyStyle;
        if (!isLayout && !disabledTheme &&
                fromElement.getStyleSet() != targetElement.getStyleSet())
            targetElement.getStyleSet().copyFrom(fromElement.getStyleSet());

        MindMapConnector toLine = targetElement.getToSuperNode();
        if (!isLayout && !disabledTheme && toLine != null) {
            // When the target carries flag 32 or 8192, its line is pushed onto the connector with
            // code 490. Otherwise, a connector still carrying those flags has its fill reset to
            // 0xFF000000 and the flags cleared.
            boolean fillPrivate = targetElement.getShapeTextStyle().hasFlag(32) ||
                    targetElement.getStyleSet().hasFlag(8192);
            boolean lineFlag = toLine.getShapeTextStyle().hasFlag(32) ||
                    toLine.getStyleSet().hasFlag(8192);

            if (fillPrivate) {
                toLine.applyLineProperty(targetElement.getStyleSet().getLine(), 490);
            } else if (lineFlag) {
                toLine.getStyleSet().getLine().getFill().setSolidColor(new EDColor(0xFF000000));
                toLine.getShapeTextStyle().clearFlags(32);
                toLine.getStyleSet().clearFlag(8192);
            }

            // The same rule for flags 16 and 4096: either the line is pushed with code 491, or the
            // weight is reset to 1.0 and the flags cleared.
            fillPrivate = targetElement.getShapeTextStyle().hasFlag(16) ||
                    targetElement.getStyleSet().hasFlag(4096);
            lineFlag = toLine.getShapeTextStyle().hasFlag(16) ||
                    toLine.getStyleSet().hasFlag(4096);

            if (fillPrivate) {
                toLine.applyLineProperty(targetElement.getStyleSet().getLine(), 491);
            } else if (lineFlag) {
                toLine.getStyleSet().getLine().setWeight(1.0f);
                toLine.getShapeTextStyle().clearFlags(16);
                toLine.getStyleSet().clearFlag(4096);
            }
        }

        // Runs after the style-set copy so the connector is computed from the target's updated
        // style.
        StyleFollow.copyLineStyle(from, to);

        // 更改 Marker 样式
        if (!isLayout)
            syncMarkerStyles(from.getTextHolder(), to.getTextHolder());

        targetElement.refreshLayout();
    }

    /**
     * Copies a relationship connector's style. Rotation defaults to 100 and the text-path value to
     * 1 when the source has no rect view. The line is skipped under a rainbow theme, and rotation,
     * text path and flag 2 are copied only between shapes of the same type. Markers are synced
     * last.
     */
    public static void applyConnectorStyle(DiagramShape from, DiagramShape to) {
        if (!sEnable || from == null || to == null)
            return;

        ShapeStyle fromStyle = from.getStyleSet();
        int ratoreAngle = from.asRect() != null ? from.asRect().getShapeTextStyle().getRotation() : 100;
        int counter = from.asRect() != null ? from.asRect().getTextPathStyle() : 1;

        final boolean disabledTheme = to.getDocument().getColorTheme().hasRainbow();

        // 设置线条
        if (!disabledTheme &&
                to.getLineStyle() != fromStyle.getLine()) {
            to.applyElementStyle(to.getStyleSet(), fromStyle.getLine(), 100);
            to.getStyleSet().addFlags(4080);
        }
        if (from.getShapeType() == to.getShapeType()) {
            // Sources whose type ordinal is 102 pass 102 instead of their rotation.
            if (from.getShapeType().ordinal() == 102)
                to.isAcceptingHit(102);
            else
                to.isAcceptingHit(ratoreAngle);
            to.asRect().setTextStyle(counter);
            to.asRect().getShapeTextStyle().addFlags(2);
        }

        StyleFollow.syncMarkerStyles(from.getTextHolder(), to.getTextHolder());
    }

    /**
     * Copies the text format and one character style from one renderer to another. Nothing happens
     * for a null or identical pair, or when the source has a zero mask and no character styles.
     */
    public static void syncMarkerStyles(TextRenderer from, TextRenderer to) {
        if (from == null || to == null || from == to)
            return;

        SparseArray<CharStyle> styles = from.getTextModel().getCharStyles();
        SparseArray<CharStyle> styles2 = to.getTextModel().getCharStyles();
        if (from.getTextStyle().getMask() != 0 || styles.size() > 0) {
            TextFormat textFormat = from.getTextStyle();
            TextFormat textFormat2 = to.getTextStyle();
            textFormat2.copyFrom(textFormat);

            if (styles.size() > 0) {
                Vector<Paragraph> params = from.getTextModel().getParagraphs();
                // 查找首段首个字符对应的字符样式
                CharStyle charStyle = null;
                // Searches from the end for the style whose index equals the first item's index
                // key. If nothing matches, the i == 0 step leaves null. E.g. indices [3, 5] with
                // firstChar 3 yield style 3, while firstChar 7 yields null. When there are no
                // paragraphs or items, the first style is taken.
                if (params.size() > 0 && params.get(0).getItems().size() > 0) {
                    int firstChar = params.get(0).getItems().get(0).getIndexKey();
                    int cs = styles.size();
                    for (int i = cs - 1; i > -1; i--) {
                        charStyle = styles.valueAt(i);
                        if (charStyle.getIndex() == firstChar)
                            break;
                        charStyle = i == 0 ? null : charStyle;
                    }
                } else {
                    charStyle = styles.valueAt(0);
                }
                if (charStyle != null) {
                    // The target's character styles are replaced by the single found style, so the
                    // target then holds exactly one.
                    styles2.clear();
                    styles2.put(charStyle.getIndex(), charStyle);
                }

                params = to.getTextModel().getParagraphs();
                // 判断目标节点样式启动情况
                if (styles2.size() > 0) {
                    if (params.size() > 0 && params.get(0).getItems().size() > 0) {
                        // The target's first item is pointed at the copied style; when the target
                        // has no items, the style is folded into its character format instead.
                        params.get(0).getItems().get(0).setIndexKey(styles2.valueAt(0).getIndex());
                    } else {
                        textFormat2.getCharFormat().copyFrom(styles2.valueAt(0));
                    }
                } else {
                    if (params.size() > 0 && params.get(0).getItems().size() > 0) {
                        // With no character styles, the first item takes the index of the copied
                        // text format's character format.
                        params.get(0).getItems().get(0).setIndexKey(textFormat2.getCharFormat().getIndex());
                    }
                }
            }
        }
    }

}
