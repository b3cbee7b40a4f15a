/*
 * Builds, draws, hit-tests and exports the small marker boxes shown around the mind map topics of
 * one page. rebuildMarkers and addTopicMarkers read each topic's hyperlinks, attachments, note,
 * comments, sub topic count and drill state. They turn these into SelectionBox entries with a
 * numeric mode and a position from toWorldPoint, and leave the toggle icon size in shared fields
 * that getSize and computeAnchor read afterwards. hitTest returns an encoded index (1000 + i for
 * extra markers, 11000 + i for markers), which layoutTooltip decodes to size and clamp one of five
 * popup boxes. The SVG helpers add symbol and use elements whose ids must match, and they share
 * the SvgIds counters and the pathPoints array with the canvas drawing code.
 */
package app.edit.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SizeF;

import com.melnoro.mindmasterg.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import app.icons.LayoutState;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.diagram.theme.ThemeManager;
import app.editor.control.EditorController;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ConnectPoints;
import app.mindmap.layout.ConnectorPainter;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.SvgIds;
import app.mindmap.layout.TextStyle;
import app.mindmap.layout.Topic;
import app.sector.geom.ScreenScale;
import app.analytics3.AppController;
import app.util.BitmapUtils;
import app.util.TextUtil;
import mindmap.model.SlidePage;
import mindmap.model.SlideShow;
import sketch.layout.TreeLayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Indicator (selection) decorator for topics.
 * <p/>
 * <li>Marker icons around topics (hyperlink, attachment, note, comment, collapse/expand, drill).</li>
 * <li>Hit detection.</li>
 * <li>Tooltip layout and SVG export of the markers.</li>
 */
public class TopicDecorator {

    /**
     * Fixed 60 by 12 rectangle, assigned once in the static block; the field is final, so it never
     * points elsewhere.
     */
    public static final RectF SMALL_ICON_BOUNDS;
    /**
     * The "add sub topic" icon.
     */
    public static Bitmap cachedAddSubIcon;
    /**
     * Consumed by addTopicMarkers: when the topic whose locked note panel is being built equals
     * this field, the field is set back to null and that one panel is pulled into view. A value
     * given to setFocusTopic therefore takes effect at most once, on the next rebuild of that
     * topic.
     */
    public Topic focusTopic;
    /**
     * Like hoverTopic and sourceIndex below, this is only stored by its setter and returned by its
     * getter; no other method of this class reads it.
     */
    public Topic pendingTopic;
    public Topic hoverTopic;
    public int sourceIndex;
    /**
     * Markers in build order. addTopicMarkers and addDrillMarker set these modes: 0 comments, 2
     * hyperlinks, 3 attachments, 4 notes, 5 the boundary drill marker, 7 or 8 the sub topic toggle
     * (7 while the topic is editing), 9 and 10 drill markers, and 11 the add sub topic marker.
     * removeTopicMarkers and drawMarkers lock on this Vector, and hit index 11000 + i refers to
     * position i.
     */
    public final Vector<SelectionBox> markers = new Vector<>();                    //icons on frame
    /**
     * No method here adds to this list. resetMarkers clears it, hitTest checks it before markers
     * and reports position i as 1000 + i, and layoutTooltip reads it back by that index.
     */
    public final List<SelectionBox> extraMarkers = new ArrayList<>();              //extra toolbar item
    /**
     * One panel per topic with a locked, non-empty note, added by addTopicMarkers and removed one
     * at a time by removeTopicMarkers; getCalloutBounds finds a panel by its target topic.
     */
    public final List<LabelSelection> calloutPanels = new ArrayList<>();           //Callout frames
    /**
     * Row list shown for attachment, hyperlink and slide page markers. layoutTooltip resets it and
     * fills its bounds, target, mode and row indexes, and hitTest asks it first whenever indexes
     * is not empty. Its mode is also set for the note, comment and link boxes, so it records which
     * box kind is current.
     */
    public final SelectionIndex tooltip = new SelectionIndex();
    /**
     * layoutTooltip resets this on every call; no method here fills it.
     */
    public final CursorState tipBox = new CursorState();
    /**
     * Working panel for the note of the hit marker, kept as one final object. layoutTooltip clears
     * and repositions it, and setCalloutPanel copies another selection into it instead of
     * replacing it.
     */
    public final LabelSelection calloutPanel = new LabelSelection(null);
    /**
     * Comment list box; layoutTooltip stores the owning topic as target and the number of comments
     * in kind.
     */
    public final SelectionState noteBox = new SelectionState();                    //comment box
    /**
     * Box for mode 1 markers, which layoutTooltip fills with the topic's relations entries and
     * sizes to one row.
     */
    public final TextBounds linkBox = new TextBounds();
    public final RectF tipBounds = new RectF();
    /**
     * Starts as 80 by 14 at the origin and changes only through setBounds. getBounds returns this
     * same object, so a caller that edits the result edits this field.
     */
    public final RectF bounds = new RectF(0, 0, 80, 14);
    /**
     * Offsets for the drill arrow outline, indexed 0 to 24. drawMarkers fills entry i with round(i
     * * view scale x), and appendStopDrillSymbol resets entry i to i. drawMarkerShapes uses
     * whichever values were written last, so an SVG export between two draws changes the drawn
     * arrow until drawMarkers runs again.
     */
    public final int[] pathPoints = new int[25];
    /**
     * Gap between a topic edge and the toggle or drill icon in most placements.
     */
    public final float padding = 4;
    /**
     * Gap between neighbouring markers of the top row: each marker after the first steps
     * markerSize + spacing = 16 units further left.
     */
    public final float spacing = 2;
    /**
     * lineGap and bottomGap are read only by computeAnchor, for tree, timeline, top and bottom
     * layouts.
     */
    public float lineGap = 2;
    public float bottomGap = 3;
    /**
     * Size of the sub topic toggle icon. addTopicMarkers resets both to 16 for each topic and adds
     * 4 per digit of the sub count beyond two; the height stops growing once its half passes 16.
     * After a rebuild they hold the size for the last topic processed, and getSize and
     * computeAnchor read them as they are.
     */
    public float iconWidth = 16;
    public float iconHeight = 16;
    /**
     * Kept at half the icon size by addTopicMarkers. computeAnchor uses halfIconHeight for
     * horizontal offsets as well, which matches halfIconWidth only while both sizes are equal.
     */
    public float halfIconWidth = 16.0F / 2.0F;
    public float halfIconHeight = 16.0F / 2.0F;
    /**
     * Side of the comment, hyperlink, attachment, note and boundary drill markers. layoutTooltip
     * also uses it as the gap between a marker's top and the popup placed under it.
     */
    public final float markerSize = 14;
    /**
     * addDrillMarker keeps two of these, plus padding and the line allowance, between the boundary
     * and a marker placed on its left or top side.
     */
    public final float arrowSize = 8;
    /**
     * -1 when nothing is hit; otherwise 1000 + i for extraMarkers[i], 11000 + i for markers[i], or
     * a value from tooltip.hitIndex. hitTest writes it, resetMarkers clears it, layoutTooltip
     * decodes it, and drawMarkerShapes uses it to tint the hovered drill marker.
     */
    public int hitIndex = -1;
    public LayoutMode layoutMode;
    /**
     * Page these markers belong to; most methods reach the document model and the editor's
     * selected shape through it.
     */
    public final DiagramPage mapView;

    static {
        new RectF(0.0F, 0.0F, 80.0F, 14.0F);
        SMALL_ICON_BOUNDS = new RectF(0.0F, 0.0F, 60.0F, 12.0F);
        // The icon stays null until getAddSubIcon loads it.
        cachedAddSubIcon = null;
    }

    public TopicDecorator(DiagramPage mapView) {
        // Default layout mode. setLayoutMode replaces it and getLayoutMode returns it; no other
        // method here reads it.
        layoutMode = LayoutMode.OLyt_Map;
        this.mapView = mapView;
    }

    /**
     * Add the comment symbol.
     *
     * @param root The root node to append.
     * @param id   The symbol id.
     */
    public static void buildCommentSymbol(DomNode root, String id) {
        // The symbol is appended to root with the given id and no check for an existing one, so a
        // second call with the same id adds a second symbol with that id.
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // Children paint in document order. Each white halo, stroked 2.5 units wide against the
        // default of 1, is drawn under a coloured copy of the same outline and shows as a white
        // rim about (2.5 - 1) / 2 = 0.75 units wide around it.
        DomNode backHalo = DomNode.newNodeWithTag("path");
        group.addChild(backHalo);
        backHalo.setIdAttribute("d",
                "M 4.5084352,2.51108168 L 12.5084352,2.51108168 C 13.0607199,2.51108168 13.5084352,2.95879693 13.5084352,3.51108168 L 13.5084352,7.51108168 C 13.5084352,8.06336643 13.0607199,8.51108168 12.5084352,8.51108168 L 11.0758229,8.51108168 C 10.8693072,8.51108168 10.6678564,8.57501967 10.4991397,8.69411381 L 7.73388699,10.6460569 C 7.38319987,10.8936007 6.89823785,10.8099866 6.650694,10.4592995 C 6.55812998,10.3281671 6.5084352,10.1715927 6.5084352,10.0110817 L 6.5084352,9.51108168 C 6.5084352,8.95879693 6.06071995,8.51108168 5.5084352,8.51108168 L 4.5084352,8.51108168 C 3.95615045,8.51108168 3.5084352,8.06336643 3.5084352,7.51108168 L 3.5084352,3.51108168 C 3.5084352,2.95879693 3.95615045,2.51108168 4.5084352,2.51108168 Z");
        backHalo.setAttribute("stroke", "#FFFFFF");
        backHalo.setAttribute("fill", "#FFFFFF");
        backHalo.setAttribute("stroke-width", "2.5");
        backHalo.setAttribute("stroke-linejoin", "round");
        // Back bubble: the same outline as the halo above, stroked in colour over a white fill.
        DomNode backBubble = DomNode.newNodeWithTag("path");
        group.addChild(backBubble);
        backBubble.setIdAttribute("d",
                "M 4.5084352,2.51108168 L 12.5084352,2.51108168 C 13.0607199,2.51108168 13.5084352,2.95879693 13.5084352,3.51108168 L 13.5084352,7.51108168 C 13.5084352,8.06336643 13.0607199,8.51108168 12.5084352,8.51108168 L 11.0758229,8.51108168 C 10.8693072,8.51108168 10.6678564,8.57501967 10.4991397,8.69411381 L 7.73388699,10.6460569 C 7.38319987,10.8936007 6.89823785,10.8099866 6.650694,10.4592995 C 6.55812998,10.3281671 6.5084352,10.1715927 6.5084352,10.0110817 L 6.5084352,9.51108168 C 6.5084352,8.95879693 6.06071995,8.51108168 5.5084352,8.51108168 L 4.5084352,8.51108168 C 3.95615045,8.51108168 3.5084352,8.06336643 3.5084352,7.51108168 L 3.5084352,3.51108168 C 3.5084352,2.95879693 3.95615045,2.51108168 4.5084352,2.51108168 Z");
        backBubble.setAttribute("stroke", "#0DA9EA");
        backBubble.setAttribute("fill", "#FFFFFF");
        backBubble.setAttribute("stroke-linejoin", "round");
        // The front bubble is added after the back one so it covers their overlap; its halo uses a
        // 2.6 unit stroke.
        DomNode frontHalo = DomNode.newNodeWithTag("path");
        group.addChild(frontHalo);
        frontHalo.setIdAttribute("d",
                "M 2.5084352,5.51108168 L 10.5084352,5.51108168 C 11.0607199,5.51108168 11.5084352,5.95879693 11.5084352,6.51108168 L 11.5084352,10.5110817 C 11.5084352,11.0633664 11.0607199,11.5110817 10.5084352,11.5110817 L 8.7584352,11.5110817 L 8.7584352,11.5110817 L 4.5084352,14.5110817 L 4.5084352,11.5110817 L 2.5084352,11.5110817 C 1.95615045,11.5110817 1.5084352,11.0633664 1.5084352,10.5110817 L 1.5084352,6.51108168 C 1.5084352,5.95879693 1.95615045,5.51108168 2.5084352,5.51108168 Z");
        frontHalo.setAttribute("stroke", "#FFFFFF");
        frontHalo.setAttribute("fill", "#FFFFFF");
        frontHalo.setAttribute("stroke-width", "2.6");
        frontHalo.setAttribute("stroke-linejoin", "round");
        DomNode frontBubble = DomNode.newNodeWithTag("path");
        group.addChild(frontBubble);
        frontBubble.setIdAttribute("d",
                "M 2.5084352,5.51108168 L 10.5084352,5.51108168 C 11.0607199,5.51108168 11.5084352,5.95879693 11.5084352,6.51108168 L 11.5084352,10.5110817 C 11.5084352,11.0633664 11.0607199,11.5110817 10.5084352,11.5110817 L 8.7584352,11.5110817 L 8.7584352,11.5110817 L 4.5084352,14.5110817 L 4.5084352,11.5110817 L 2.5084352,11.5110817 C 1.95615045,11.5110817 1.5084352,11.0633664 1.5084352,10.5110817 L 1.5084352,6.51108168 C 1.5084352,5.95879693 1.95615045,5.51108168 2.5084352,5.51108168 Z");
        frontBubble.setAttribute("stroke", "#0DA9EA");
        frontBubble.setAttribute("fill", "#FFFFFF");
        frontBubble.setAttribute("stroke-linejoin", "round");
        // Two rounded 2 by 2 dots, 4 units apart at the same height, are added last so they sit on
        // top of the front bubble.
        DomNode leftDot = DomNode.newNodeWithTag("rect");
        group.addChild(leftDot);
        leftDot.setAttribute("x", "3.5084352");
        leftDot.setAttribute("y", "7.51108168");
        leftDot.setAttribute("width", "2");
        leftDot.setAttribute("height", "2");
        leftDot.setAttribute("rx", "1");
        leftDot.setAttribute("fill", "#0DA9EA");
        DomNode rightDot = DomNode.newNodeWithTag("rect");
        group.addChild(rightDot);
        rightDot.setAttribute("x", "7.5084352");
        rightDot.setAttribute("y", "7.51108168");
        rightDot.setAttribute("width", "2");
        rightDot.setAttribute("height", "2");
        rightDot.setAttribute("rx", "1");
        rightDot.setAttribute("fill", "#0DA9EA");
    }

    /**
     * Add the hyperlink symbol.
     *
     * @param root The root node to append.
     * @param id   The symbol id.
     */
    public static void buildHyperlinkSymbol(DomNode root, String id) {
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // The inner group shifts both link outlines by about -0.29 and -0.31 units and gives them
        // a white fill. The bar is added to the outer group, so that shift does not apply to it.
        DomNode inner = DomNode.newNodeWithTag("g");
        group.addChild(inner);
        inner.setAttribute("transform", "translate(-0.293859, -0.307857)");
        inner.setAttribute("fill", "#FFFFFF");
        // Each link outline is preceded by a white halo path with the same shape, so the coloured
        // stroke is drawn over a white edge.
        DomNode upperHalo = DomNode.newNodeWithTag("path");
        inner.addChild(upperHalo);
        upperHalo.setIdAttribute("d",
                "M 12.7281523,1.41421356 L 15.2122252,3.89828644 C 15.9932737,4.67933502 15.9932737,5.94566498 15.2122252,6.72671356 L 12.7281523,9.21078644 C 11.9471037,9.99183502 10.6807737,9.99183502 9.89972515,9.21078644 L 7.41565228,6.72671356 C 6.63460369,5.94566498 6.63460369,4.67933502 7.41565228,3.89828644 L 9.89972515,1.41421356 C 10.6807737,0.633164979 11.9471037,0.633164979 12.7281523,1.41421356 Z");
        upperHalo.setAttribute("stroke", "#FFFFFF");
        DomNode upperLink = DomNode.newNodeWithTag("path");
        inner.addChild(upperLink);
        upperLink.setIdAttribute("d",
                "M 12.3745989,1.76776695 C 11.7888124,1.18198052 10.839065,1.18198052 10.2532785,1.76776695 L 7.76920567,4.25183983 C 7.18341923,4.83762627 7.18341923,5.78737373 7.76920567,6.37316017 L 10.2532785,8.85723305 C 10.839065,9.44301948 11.7888124,9.44301948 12.3745989,8.85723305 L 14.8586718,6.37316017 C 15.4444582,5.78737373 15.4444582,4.83762627 14.8586718,4.25183983 L 12.3745989,1.76776695 Z");
        upperLink.setAttribute("stroke", "#256ED1");
        DomNode lowerHalo = DomNode.newNodeWithTag("path");
        inner.addChild(lowerHalo);
        lowerHalo.setIdAttribute("d",
                "M 6.72671356,7.41193357 L 9.21078644,9.89600644 C 9.99183502,10.677055 9.99183502,11.943385 9.21078644,12.7244336 L 6.72671356,15.2085064 C 5.94566498,15.989555 4.67933502,15.989555 3.89828644,15.2085064 L 1.41421356,12.7244336 C 0.633164979,11.943385 0.633164979,10.677055 1.41421356,9.89600644 L 3.89828644,7.41193357 C 4.67933502,6.63088498 5.94566498,6.63088498 6.72671356,7.41193357 Z");
        // Only this path also takes a numeric id from the shared SvgIds.pathIdSeq, which advances
        // that counter once per call.
        lowerHalo.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
        lowerHalo.setAttribute("stroke", "#FFFFFF");
        DomNode lowerLink = DomNode.newNodeWithTag("path");
        inner.addChild(lowerLink);
        lowerLink.setIdAttribute("d",
                "M 6.37316017,7.76548696 C 5.78737373,7.17970052 4.83762627,7.17970052 4.25183983,7.76548696 L 1.76776695,10.2495598 C 1.18198052,10.8353463 1.18198052,11.7850937 1.76776695,12.3708802 L 4.25183983,14.8549531 C 4.83762627,15.4407395 5.78737373,15.4407395 6.37316017,14.8549531 L 8.85723305,12.3708802 C 9.44301948,11.7850937 9.44301948,10.8353463 8.85723305,10.2495598 L 6.37316017,7.76548696 Z");
        lowerLink.setAttribute("stroke", "#256ED1");
        // The three-part transform rotates the bar -45 degrees about its own centre: 3.50729 + 9 /
        // 2 = 8.00729 and 7.51372 + 1 / 2 = 8.01372, the point both translates name.
        DomNode bar = DomNode.newNodeWithTag("rect");
        group.addChild(bar);
        bar.setAttribute("fill", "#256ED1");
        bar.setAttribute("transform", "translate(8.007291, 8.013719) rotate(-45) translate(-8.007291, -8.013719)");
        bar.setAttribute("x", "3.50729148");
        bar.setAttribute("y", "7.51371926");
        bar.setAttribute("width", "9");
        bar.setAttribute("height", "1");
        bar.setAttribute("rx", "0.5");
    }

    /**
     * Add the note symbol.
     *
     * @param root The root node to append.
     * @param id   The symbol id.
     */
    public static void buildNoteSymbol(DomNode root, String id) {
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // The group sets a default of no fill, so the page outline and the pen stay hollow unless
        // a child sets its own fill.
        group.setAttribute("stroke-width", "1");
        group.setAttribute("fill", "none");
        // The 12 by 14 white halo at (2, 1) with a 1.2 stroke surrounds the 11 by 13 page at (2.5,
        // 1.5) by half a unit on each side.
        DomNode pageHalo = DomNode.newNodeWithTag("rect");
        group.addChild(pageHalo);
        pageHalo.setAttribute("fill", "#FFFFFF");
        pageHalo.setAttribute("stroke", "#FFFFFF");
        pageHalo.setAttribute("stroke-width", "1.2");
        pageHalo.setAttribute("x", "2");
        pageHalo.setAttribute("y", "1");
        pageHalo.setAttribute("width", "12");
        pageHalo.setAttribute("height", "14");
        pageHalo.setAttribute("rx", "2");
        DomNode page = DomNode.newNodeWithTag("rect");
        group.addChild(page);
        page.setAttribute("stroke", "#F5A623");
        page.setAttribute("x", "2.5");
        page.setAttribute("y", "1.5");
        page.setAttribute("width", "11");
        page.setAttribute("height", "13");
        page.setAttribute("rx", "2");
        // The pen polygon is added twice with the same points: first as a 2.5 unit white stroke,
        // then as the coloured outline on top.
        DomNode penHalo = DomNode.newNodeWithTag("polygon");
        group.addChild(penHalo);
        penHalo.setAttribute("stroke", "#FFFFFF");
        penHalo.setAttribute("stroke-width", "2.5");
        penHalo.setAttribute("stroke-linejoin", "round");
        penHalo.setAttribute("points",
                "12.2167183 4.32883047 14.3788805 6.49099263 9.03706805 11.832805 6.37888045 12.3288305 6.87490589 9.67064287");
        DomNode pen = DomNode.newNodeWithTag("polygon");
        group.addChild(pen);
        pen.setAttribute("stroke", "#F5A623");
        pen.setAttribute("stroke-linejoin", "round");
        pen.setAttribute("points",
                "12.2167183 4.32883047 14.3788805 6.49099263 9.03706805 11.832805 6.37888045 12.3288305 6.87490589 9.67064287");
        DomNode penCap = DomNode.newNodeWithTag("rect");
        group.addChild(penCap);
        penCap.setAttribute("fill", "#F5A623");
        // Rotates the cap about its centre, (9.74034 + 4 / 2, 6.46702 + 1 / 2) = (11.74034,
        // 6.96702); -315 degrees turns it the same way as +45.
        penCap.setAttribute("transform", "translate(11.740344, 6.967018) rotate(-315.000000) translate(-11.740344, -6.967018)");
        penCap.setAttribute("x", "9.74034395");
        penCap.setAttribute("y", "6.46701832");
        penCap.setAttribute("width", "4");
        penCap.setAttribute("height", "1");
        DomNode clip = DomNode.newNodeWithTag("rect");
        group.addChild(clip);
        clip.setAttribute("fill", "#F5A623");
        clip.setAttribute("x", "5");
        clip.setAttribute("y", "1");
        clip.setAttribute("width", "6");
        clip.setAttribute("height", "3");
        clip.setAttribute("rx", "1");
    }

    /**
     * Add the task info symbol.
     *
     * @param root The root node to append.
     * @param id   The symbol id.
     */
    public static void buildTaskInfoSymbol(DomNode root, String id) {
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // White shapes for both rings and the body are added first, so the coloured parts after
        // them sit on a white ground.
        DomNode leftRingBg = DomNode.newNodeWithTag("rect");
        group.addChild(leftRingBg);
        leftRingBg.setAttribute("stroke", "#FFFFFF");
        leftRingBg.setAttribute("fill", "#FFFFFF");
        leftRingBg.setAttribute("x", "4");
        leftRingBg.setAttribute("y", "1");
        leftRingBg.setAttribute("width", "2");
        leftRingBg.setAttribute("height", "4");
        leftRingBg.setAttribute("rx", "0.5");
        DomNode rightRingBg = DomNode.newNodeWithTag("rect");
        group.addChild(rightRingBg);
        rightRingBg.setAttribute("stroke", "#FFFFFF");
        rightRingBg.setAttribute("fill", "#FFFFFF");
        rightRingBg.setAttribute("x", "10");
        rightRingBg.setAttribute("y", "1");
        rightRingBg.setAttribute("width", "2");
        rightRingBg.setAttribute("height", "4");
        rightRingBg.setAttribute("rx", "0.5");
        DomNode bodyBg = DomNode.newNodeWithTag("rect");
        group.addChild(bodyBg);
        bodyBg.setAttribute("stroke", "#FFFFFF");
        bodyBg.setAttribute("fill", "#FFFFFF");
        bodyBg.setAttribute("x", "1");
        bodyBg.setAttribute("y", "5");
        bodyBg.setAttribute("width", "14");
        bodyBg.setAttribute("height", "10");
        bodyBg.setAttribute("rx", "1");
        // The header is added twice at the same place: first stroked and filled, then filled only.
        DomNode headerStroke = DomNode.newNodeWithTag("rect");
        group.addChild(headerStroke);
        headerStroke.setAttribute("stroke", "#009C6C");
        headerStroke.setAttribute("fill", "#009C6C");
        headerStroke.setAttribute("x", "1");
        headerStroke.setAttribute("y", "2");
        headerStroke.setAttribute("width", "14");
        headerStroke.setAttribute("height", "2");
        headerStroke.setAttribute("rx", "0.5");
        DomNode header = DomNode.newNodeWithTag("rect");
        group.addChild(header);
        header.setAttribute("fill", "#009C6C");
        header.setAttribute("x", "1");
        header.setAttribute("y", "2");
        header.setAttribute("width", "14");
        header.setAttribute("height", "2");
        header.setAttribute("rx", "0.5");
        // Body outline, half a unit inside the white background rect above.
        DomNode body = DomNode.newNodeWithTag("rect");
        group.addChild(body);
        body.setAttribute("stroke", "#009C6C");
        body.setAttribute("fill", "#FFFFFF");
        body.setAttribute("x", "1.5");
        body.setAttribute("y", "5.5");
        body.setAttribute("width", "13");
        body.setAttribute("height", "9");
        body.setAttribute("rx", "1");
        DomNode leftRing = DomNode.newNodeWithTag("rect");
        group.addChild(leftRing);
        leftRing.setAttribute("stroke", "#009C6C");
        leftRing.setAttribute("fill", "#009C6C");
        leftRing.setAttribute("x", "4.5");
        leftRing.setAttribute("y", "1.5");
        leftRing.setAttribute("width", "1");
        leftRing.setAttribute("height", "3");
        leftRing.setAttribute("rx", "0.5");
        DomNode rightRing = DomNode.newNodeWithTag("rect");
        group.addChild(rightRing);
        leftRing.setAttribute("stroke", "#009C6C");
        rightRing.setAttribute("fill", "#009C6C");
        rightRing.setAttribute("stroke-width", "2");
        rightRing.setAttribute("x", "11");
        rightRing.setAttribute("y", "2");
        rightRing.setAttribute("width", "1");
        rightRing.setAttribute("height", "2");
        rightRing.setAttribute("rx", "0.5");
        // The check polygon is added last so it paints over the body.
        DomNode check = DomNode.newNodeWithTag("polygon");
        group.addChild(check);
        check.setAttribute("fill", "#009C6C");
        check.setAttribute("points",
                "3 11.9959669 3 8 13 8 13 11.9959669 12.0040372 12 11 9.99798343 5 9.99798343 3.99848497 11.9974804");
    }

    /**
     * Add a round check symbol.
     *
     * @param root    The root node to append.
     * @param id      The symbol id.
     * @param checked Green when true, grey otherwise.
     */
    public static void buildCheckSymbol(DomNode root, String id, boolean checked) {
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        // With a 0 0 30 30 viewBox, a use element can scale the 30 unit drawing to the size it is
        // given.
        symbol.setIdAttribute("viewBox", "0 0 30 30");
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // Both branches add the same disc, ring and tick paths. Only the disc fill and the ring
        // stroke colours differ, and the tick is white in both.
        if (checked) {
            DomNode circle = DomNode.newNodeWithTag("path");
            group.addChild(circle);
            circle.setIdAttribute("d",
                    "M 15,0 C 18.9782,0 22.7936,1.58035 25.6066,4.3934 C 28.4196,7.20644 30,11.0218 30,15 C 30,18.9782 28.4196,22.7936 25.6066,25.6066 C 22.7936,28.4196 18.9782,30 15,30 C 11.0218,30 7.20644,28.4196 4.3934,25.6066 C 1.58035,22.7936 0,18.9782 0,15 C 0,11.0218 1.58035,7.20644 4.3934,4.3934 C 7.20644,1.58035 11.0218,0 15,0 Z");
            circle.setAttribute("fill", "#00AF54");
            DomNode ring = DomNode.newNodeWithTag("path");
            group.addChild(ring);
            ring.setIdAttribute("d",
                    "M 5.10051,5.1005 C 7.72601,2.475 11.287,1 15,1 C 18.713,1 22.274,2.475 24.8995,5.1005 C 27.525,7.72601 29,11.287 29,15 C 29,18.713 27.525,22.274 24.8995,24.8995 C 22.274,27.525 18.713,29 15,29 C 11.287,29 7.72601,27.525 5.1005,24.8995 C 2.475,22.274 1,18.713 1,15 C 1,11.287 2.475,7.72601 5.10051,5.1005 Z");
            ring.setAttribute("stroke", "#80d7a9");
            ring.setAttribute("stroke-width", "2");
            ring.setAttribute("fill", "none");
            DomNode tick = DomNode.newNodeWithTag("path");
            group.addChild(tick);
            tick.setIdAttribute("d",
                    "M 8.70711,14.1924 C 8.31658,14.5829 8.31658,15.2161 8.70711,15.6066 L 12.9497,19.8492 C 13.3403,20.2397 13.9734,20.2397 14.364,19.8492 L 22.8492,11.3639 C 23.2398,10.9734 23.2398,10.3403 22.8492,9.94973 C 22.4587,9.5592 21.8256,9.5592 21.435,9.94973 L 13.6569,17.7279 L 10.1213,14.1924 C 9.7308,13.8018 9.09763,13.8018 8.70711,14.1924 Z");
            tick.setAttribute("fill", "#FFFFFF");
        } else {
            DomNode circle = DomNode.newNodeWithTag("path");
            group.addChild(circle);
            circle.setIdAttribute("d",
                    "M 15,0 C 18.9782,0 22.7936,1.58035 25.6066,4.3934 C 28.4196,7.20644 30,11.0218 30,15 C 30,18.9782 28.4196,22.7936 25.6066,25.6066 C 22.7936,28.4196 18.9782,30 15,30 C 11.0218,30 7.20644,28.4196 4.3934,25.6066 C 1.58035,22.7936 0,18.9782 0,15 C 0,11.0218 1.58035,7.20644 4.3934,4.3934 C 7.20644,1.58035 11.0218,0 15,0 Z");
            circle.setAttribute("fill", "#e5e5e5");
            DomNode ring = DomNode.newNodeWithTag("path");
            group.addChild(ring);
            ring.setIdAttribute("d",
                    "M 5.10051,5.1005 C 7.72601,2.475 11.287,1 15,1 C 18.713,1 22.274,2.475 24.8995,5.1005 C 27.525,7.72601 29,11.287 29,15 C 29,18.713 27.525,22.274 24.8995,24.8995 C 22.274,27.525 18.713,29 15,29 C 11.287,29 7.72601,27.525 5.1005,24.8995 C 2.475,22.274 1,18.713 1,15 C 1,11.287 2.475,7.72601 5.10051,5.1005 Z");
            ring.setAttribute("stroke", "#d9d9d9");
            ring.setAttribute("stroke-width", "2");
            ring.setAttribute("fill", "none");
            DomNode tick = DomNode.newNodeWithTag("path");
            group.addChild(tick);
            tick.setIdAttribute("d",
                    "M 8.70711,14.1924 C 8.31658,14.5829 8.31658,15.2161 8.70711,15.6066 L 12.9497,19.8492 C 13.3403,20.2397 13.9734,20.2397 14.364,19.8492 L 22.8492,11.3639 C 23.2398,10.9734 23.2398,10.3403 22.8492,9.94973 C 22.4587,9.5592 21.8256,9.5592 21.435,9.94973 L 13.6569,17.7279 L 10.1213,14.1924 C 9.7308,13.8018 9.09763,13.8018 8.70711,14.1924 Z");
            tick.setAttribute("fill", "#FFFFFF");
        }
    }

    /**
     * Draw a solid-color fill of a path (or of the rectangle when no path is given).
     */
    public static void drawFillPath(Canvas canvas, DiagramPage page, FillStyle fill, RectF rect, PathData path,
            Matrix matrix, int index, boolean outline, boolean closed, float fillWidth) {
        // Fills of any other type draw nothing at all.
        if (fill.getFillType() == FillType.PT_SolidColor) {
            // mapRect rewrites the caller's rect in place, and a path built below from rect uses
            // the mapped values.
            if (matrix != null && rect != null) {
                matrix.mapRect(rect);
            }
            // With neither a path nor a rect, an empty path is drawn.
            if (path == null) {
                path = new PathData();
                if (rect != null) {
                    path.addRect(rect);
                }
            }
            EDColor color = fill.getFirstColor();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color.getArgb());
            // An outline with fillWidth 0 is stroked at density times 1.1, for example 2.2 px at
            // density 2. An outline with any other fillWidth, and a call without outline, both
            // fill the shape.
            if (outline) {
                if (fillWidth != 0.0F) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(0.0F);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ScreenScale.getDensity() * 1.1F);
                }
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0.0F);
            }
            // The path goes through page.transformPath before drawing. The two temporary paths are
            // recycled here; the path passed in is left to the caller, as drawMinusMarker does
            // with p.
            PathData transformed = page.transformPath(path);
            RecordedPath recorded = RecordedPath.obtain();
            transformed.drawTo(recorded);
            canvas.drawPath(recorded, paint);
            recorded.recycle();
            transformed.recycle();
        }
    }

    /**
     * Scale a rectangle by the matrix scale, rounding to whole pixels.
     *
     * @param src   Source rectangle.
     * @param scale The scale to convert.
     * @return The scaled rectangle.
     */
    public static RectF scaleRect(RectF src, float scale) {
        // Works on a copy, so src is never changed.
        RectF scaledRect = new RectF(src);

        // When isNearlyEqual treats the scale as 1, only the position is rounded and the size is
        // kept: (10.4, 20.6, 30.4, 40.6) becomes (10, 21, 30, 41).
        boolean isIdentity = LayoutConstants.isNearlyEqual(scale, 1.0f);

        if (isIdentity) {
            scaledRect.offsetTo(Math.round(scaledRect.left), Math.round(scaledRect.top));
        } else {
            float w = scaledRect.width();
            float h = scaledRect.height();
            //
            scaledRect.left = Math.round(scaledRect.left * scale);
            scaledRect.top = Math.round(scaledRect.top * scale);
            scaledRect.right = Math.round(scaledRect.left + w * scale);
            scaledRect.bottom = Math.round(scaledRect.top + h * scale);
        }
        return scaledRect;
    }

    /**
     * Get current style of label (line width, color)
     *
     * @param label The label to obtain style
     * @param width Origin line width
     * @param color Origin line color
     * @return Result formated Pair
     */
    public static Pair<Float, Integer> resolveLabelStyle(MindShape label, float width, int color) {
        // Without a document there is no theme to consult, and the given width and color come back
        // unchanged.
        DiagramPage pageHolder = label.getDocument();
        if (null == pageHolder) return new Pair<>(width, color);

        // Only a topic can carry user values; any other label goes straight to the theme step with
        // both values open.
        Topic topic = label.asTopic();
        boolean hasUserWidth;
        boolean hasUserColor;

        //Priority 1: user defined style
        if (null != topic) {
            TextStyle textStyle = label.getShapeTextStyle();
            // Text style flag 32 supplies the color and flag 16 supplies the width, read from
            // getLineSpacing. A value found here is kept over everything below.
            if (textStyle.hasFlag(32)) {
                color = textStyle.getTextColor().getArgb();
                hasUserColor = true;
            } else {
                hasUserColor = false;
            }
            if (textStyle.hasFlag(16)) {
                width = textStyle.getLineSpacing();
                hasUserWidth = true;
            } else {
                hasUserWidth = false;
            }
        } else {
            hasUserWidth = false;
            hasUserColor = false;
        }

        //Priority 2: theme style for what the user did not define
        ThemeManager themeStore = pageHolder.getDocumentModel().getThemeStore();
        // The theme step runs only when at least one value is still open, and it fills only the
        // open ones. For example, a user color with no user width keeps the color and takes the
        // theme's line weight.
        if (!hasUserWidth || !hasUserColor) {
            ThemeEffect themeEffect = pageHolder.getColorTheme().findEffectStyle(themeStore);
            if (null != themeEffect) {
                ThemeColor themeColor = pageHolder.getColorTheme().findColorStyle(themeStore);
                // When the effect style exists but no color style is found, neither value changes.
                if (null != themeColor) {
                    // Depth picks one of three connector styles: depths 0 and 1 use their own
                    // entry, and depth 2 and every deeper level share entry 2.
                    int nIdxLine = Math.min(2, label.getDepthLevel());
                    // shapeStyleRef is the theme's own array element, not a copy, so setQuickMask
                    // and applyThemeFill change the theme object itself. The rainbow index is
                    // passed only when the color theme has a rainbow; otherwise it is -1.
                    ShapeStyle shapeStyleRef = themeEffect.connectorShapes[nIdxLine];
                    shapeStyleRef.setQuickMask(0);
                    themeColor.applyThemeFill(shapeStyleRef, pageHolder.getColorTheme().hasRainbow()
                            ? label.getLayoutIndex(pageHolder.getColorTheme().getRainbow()) : -1, false);
                    if (!hasUserWidth) {
                        width = shapeStyleRef.getLine().getWeight();
                    }
                    if (!hasUserColor) {
                        // The color is taken from the first stop of the line fill.
                        color = shapeStyleRef.getLine().getFill().getStopColor(0).getArgb();
                    }
                }
            } else if (label.getSubCount() > 0) {
                // No theme effect: use the first sub structure's style
                ShapeNode sub = label.getFirstSubStructure();
                // With no theme effect, a label that has sub structures takes the line of the
                // first one; if that sub structure is null, both values stay as they were.
                if (null != sub) {
                    if (!hasUserWidth) {
                        width = sub.getLineStyle().getWeight();
                    }
                    if (!hasUserColor) {
                        color = sub.getLineStyle().getFill().getStopColor(0).getArgb();
                    }
                }
            } else {
                //No theme, no sub structure.
                if (!hasUserWidth) {
                    // No theme effect and no sub structures: the label's own line style fills the
                    // open values.
                    width = label.getLineStyle().getWeight();
                }
                if (!hasUserColor) {
                    color = label.getLineStyle().getFill().getStopColor(0).getArgb();
                }
            }
        }
        return new Pair<>(width, color);
    }

    /**
     * The "add sub topic" icon, loaded once.
     */
    public static Bitmap getAddSubIcon() {
        // Loaded on the first call and kept in the static field, which every instance shares; if
        // loadBitmap returns null, the next call tries again.
        if (cachedAddSubIcon == null) {
            cachedAddSubIcon = BitmapUtils.loadBitmap(AppController.getAppContext(), R.drawable.ic_ic24_add_sub_topic);
        }
        return cachedAddSubIcon;
    }

    /**
     * Add the attachment symbol.
     *
     * @param root The root node to append.
     * @param id   The symbol id.
     */
    public static void buildEditSymbol(DomNode root, String id) {
        // appendFloatIcons adds this symbol under the id attachment.
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        root.addChild(symbol);
        symbol.setIdAttribute("id", id);
        DomNode group = DomNode.newNodeWithTag("g");
        symbol.addChild(group);
        // A white halo comes first, then a white filled shape behind the clip, then the clip
        // outline itself with a thin white stroke on top.
        DomNode clipHalo = DomNode.newNodeWithTag("path");
        group.addChild(clipHalo);
        clipHalo.setIdAttribute("d",
                "M 8.79812896,3.86086607 L 9.3920854,3.26690963 C 10.3146784,2.34431658 11.8104973,2.34431658 12.7330904,3.26690963 C 13.6556834,4.18950268 13.6556834,5.68532155 12.7330904,6.6079146 L 6.6079146,12.7330904 C 5.68532155,13.6556834 4.18950268,13.6556834 3.26690963,12.7330904 C 2.34431658,11.8104973 2.34431658,10.3146784 3.26690963,9.3920854 L 6.19083489,6.46816014 C 6.49836591,6.16062913 6.9969722,6.16062913 7.30450321,6.46816014 C 7.61203423,6.77569116 7.61203423,7.27429745 7.30450321,7.58182846 L 4.97453439,9.91179729 C 4.66700338,10.2193283 4.66700338,10.7179346 4.97453439,11.0254656 C 5.28206541,11.3329966 5.7806717,11.3329966 6.08820271,11.0254656 L 8.41817154,8.69549679 C 9.34076458,7.77290374 9.34076458,6.27708486 8.41817154,5.35449182 C 7.49557849,4.43189877 5.99975962,4.43189877 5.07716657,5.35449182 L 2.15324131,8.27841708 C 0.615586231,9.81607216 0.615586231,12.3091036 2.15324131,13.8467587 C 3.69089638,15.3844138 6.18392784,15.3844138 7.72158292,13.8467587 L 13.8467587,7.72158292 C 15.3844138,6.18392784 15.3844138,3.69089638 13.8467587,2.15324131 C 12.3091036,0.615586231 9.81607216,0.615586231 8.27841708,2.15324131 L 7.68446064,2.74719775 C 7.37692963,3.05472876 7.37692963,3.55333505 7.68446064,3.86086607 C 7.99199166,4.16839708 8.49059795,4.16839708 8.79812896,3.86086607 Z");
        clipHalo.setAttribute("stroke", "#FFFFFF");
        clipHalo.setAttribute("fill", "#FFFFFF");
        clipHalo.setAttribute("stroke-width", "0.8");
        DomNode clipBackground = DomNode.newNodeWithTag("path");
        group.addChild(clipBackground);
        clipBackground.setIdAttribute("d",
                "M 2.259163,9.40191388 L 7.2838735,5.52472089 L 9.04516467,3.76236045 L 9.25656389,2.26435407 C 9.30105139,2.25312399 9.33434963,2.24480453 9.3564586,2.23939571 C 11.3798826,1.74437783 12.9015623,2.01705134 13.9214978,3.05741627 C 15.4764758,4.64354067 15.1065272,5.70095694 14.3290382,7.28708134 C 13.8107122,8.34449761 11.1687754,10.6943115 6.40322792,14.3365231 C 5.19549595,15.2764487 4.07330397,15.2177033 3.03665198,14.1602871 C 2,13.1028708 1.740837,11.5167464 2.259163,9.40191388 Z");
        clipBackground.setAttribute("fill", "#FFFFFF");
        DomNode clip = DomNode.newNodeWithTag("path");
        group.addChild(clip);
        clip.setIdAttribute("d",
                "M 8.79812896,3.86086607 L 9.3920854,3.26690963 C 10.3146784,2.34431658 11.8104973,2.34431658 12.7330904,3.26690963 C 13.6556834,4.18950268 13.6556834,5.68532155 12.7330904,6.6079146 L 6.6079146,12.7330904 C 5.68532155,13.6556834 4.18950268,13.6556834 3.26690963,12.7330904 C 2.34431658,11.8104973 2.34431658,10.3146784 3.26690963,9.3920854 L 6.19083489,6.46816014 C 6.49836591,6.16062913 6.9969722,6.16062913 7.30450321,6.46816014 C 7.61203423,6.77569116 7.61203423,7.27429745 7.30450321,7.58182846 L 4.97453439,9.91179729 C 4.66700338,10.2193283 4.66700338,10.7179346 4.97453439,11.0254656 C 5.28206541,11.3329966 5.7806717,11.3329966 6.08820271,11.0254656 L 8.41817154,8.69549679 C 9.34076458,7.77290374 9.34076458,6.27708486 8.41817154,5.35449182 C 7.49557849,4.43189877 5.99975962,4.43189877 5.07716657,5.35449182 L 2.15324131,8.27841708 C 0.615586231,9.81607216 0.615586231,12.3091036 2.15324131,13.8467587 C 3.69089638,15.3844138 6.18392784,15.3844138 7.72158292,13.8467587 L 13.8467587,7.72158292 C 15.3844138,6.18392784 15.3844138,3.69089638 13.8467587,2.15324131 C 12.3091036,0.615586231 9.81607216,0.615586231 8.27841708,2.15324131 L 7.68446064,2.74719775 C 7.37692963,3.05472876 7.37692963,3.55333505 7.68446064,3.86086607 C 7.99199166,4.16839708 8.49059795,4.16839708 8.79812896,3.86086607 Z");
        clip.setAttribute("stroke", "#FFFFFF");
        clip.setAttribute("fill", "#545E65");
        clip.setAttribute("stroke-width", "0.4");
    }

    /**
     * All markers.
     *
     * @return markers
     */
    public Vector<SelectionBox> getMarkers() {
        // Returns the live Vector rather than a copy, so changes made through it change the
        // markers this object draws and hit-tests.
        return markers;
    }

    /**
     * Draw the collapse marker of the selected shape.
     *
     * @param canvas The canvas to draw.
     */
    public void drawSelectedMinus(Canvas canvas) {
        // Needs both a document model and an editor; without either, nothing is drawn.
        if (mapView.getDocumentModel() != null && mapView.getDocumentModel().getEditor() != null) {
            for (int i = 0; i < markers.size(); i++) {
                SelectionBox sb = markers.get(i);
                // Compares the raw mode, so only a marker stored as exactly 8 matches. The first
                // such marker owned by the selected shape is drawn, and then the method returns.
                if (sb.mode == 8 && sb.getOwner() == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                    Topic topic = sb.getOwner().asTopic();
                    // A non-topic owner is always drawn. A topic is passed over when
                    // isMarkerHiddenMode holds for its layout, and the search goes on.
                    if (topic == null || !LayoutConstants.isMarkerHiddenMode(topic.getLayout())) {
                        drawMinusMarker(canvas, sb);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Add minus use element for the selected shape.
     *
     * @param root The root node to append
     */
    public void appendMinusUse(DomNode root) {
        if (mapView.getDocumentModel() != null && mapView.getDocumentModel().getEditor() != null) {
            for (int i = 0; i < markers.size(); i++) {
                SelectionBox sb = markers.get(i);
                final int selectBoxType = sb.mode;
                if (selectBoxType == 8 && sb.getOwner() == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                    // The group is translated to the marker's top left minus 1, which lines up
                    // with the circle of buildMinusSymbol starting at (1, 1).
                    final PointF offset = new PointF(sb.getBounds().left, sb.getBounds().top);
                    //
                    DomNode gele = DomNode.newNodeWithTag("g");
                    // Group and use ids come from the shared SvgIds counters, so every call
                    // advances them.
                    gele.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
                    gele.setAttribute("transform", TextUtil.formatEnglish("translate(%f,%f)", offset.x - 1, offset.y - 1));
                    root.addChild(gele);
                    //
                    DomNode pathNode = DomNode.newNodeWithTag("use");
                    pathNode.setAttribute("id", String.valueOf(SvgIds.useIdSeq++));
                    if (selectBoxType == 8) {
                        // Points at the symbol with id minus, which buildMinusSymbol adds when
                        // reached through appendMinusIcons; the reference resolves only if that
                        // symbol is in the same SVG.
                        pathNode.setAttribute("xlink:href", "#minus");
                    }
                    gele.addChild(pathNode);
                    // Only the first matching marker gets a use element.
                    return;
                }
            }
        }
    }

    /**
     * Remove the last marker and callout panel of a shape.
     *
     * @param shape The owner shape.
     */
    public final void removeTopicMarkers(MindShape shape) {
        // Holds the same lock as drawMarkers, so a removal and a draw through drawMarkers cannot
        // overlap.
        synchronized (markers) {
            // Scans from the end, skipping null entries, and removes only the last marker owned by
            // shape before it stops; a shape with several markers keeps the others.
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (markers.get(i) == null || markers.get(i).getOwner() != shape) {
                    continue;
                }
                RectF box = markers.get(i).getBounds();
                box.right = box.left + box.width();
                box.bottom = box.top + box.height();
                markers.remove(i);
                break;
            }
            // The same rule applies to panels: at most one is removed, the last one whose target
            // is shape.
            for (int i = calloutPanels.size() - 1; i >= 0; i--) {
                if (calloutPanels.get(i).getTarget() != shape) {
                    continue;
                }
                RectF box = calloutPanels.get(i).bounds;
                box.right = box.left + box.width();
                box.bottom = box.top + box.height();
                calloutPanels.remove(i);
                break;
            }
        }
    }

    /**
     * Draw the collapse or "add sub topic" marker of the selected shape.
     *
     * @param canvas The canvas to draw.
     */
    public void drawToggleMarkers(Canvas canvas) {
        if (mapView.getDocumentModel() == null) {
            return;
        }
        for (SelectionBox sb : markers) {
            // Owners whose topic layout is a hidden-marker mode are skipped entirely.
            Topic topic = sb.getOwner().asTopic();
            if (topic != null && LayoutConstants.isMarkerHiddenMode(topic.getLayout())) {
                continue;
            }
            // clampMarkerType turns modes outside 0 to 12 into 0, which neither branch draws. The
            // first mode 8 or mode 11 marker owned by the selected shape is drawn and the loop
            // ends, so one call draws at most one toggle.
            int type = clampMarkerType(sb.mode);
            if (type == 8 && sb.getOwner() == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                drawMinusMarker(canvas, sb);
                break;
            }
            if (type == 11 && sb.getOwner() == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                drawAddSubMarker(canvas, sb);
                break;
            }
        }
    }

    /**
     * Set the focused topic
     *
     * @param focusTopic Topic
     */
    public void setFocusTopic(Topic focusTopic) {
        // Takes effect on the next addTopicMarkers call for that topic.
        this.focusTopic = focusTopic;
    }

    /**
     * Set map layout mode.
     *
     * @param layoutMode Map layout mode.
     */
    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Update Float Icon position.
     *
     * @param bounds The bounds of a topic.
     */
    public void setBounds(RectF bounds) {
        // Copies the values; the caller's rect is not kept.
        this.bounds.set(bounds);
    }

    /**
     * Set the hovered topic.
     *
     * @param hoverTopic Topic
     */
    public void setHoverTopic(Topic hoverTopic) {
        this.hoverTopic = hoverTopic;
    }

    /**
     * Set the pending topic.
     *
     * @param pendingTopic Topic
     */
    public void setPendingTopic(Topic pendingTopic) {
        this.pendingTopic = pendingTopic;
    }

    /**
     * Set source index for current line layout mode
     *
     * @param sourceIndex the index to set
     */
    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /**
     * Set callout label (note) selection.
     *
     * @param clickSelection is the current label note focused, selection of text.
     */
    public void setCalloutPanel(LabelSelection clickSelection) {
        // Copies into the existing object, so references obtained earlier from getCalloutPanel
        // stay current.
        this.calloutPanel.copyFrom(clickSelection);
    }

    /**
     * Add a plus symbol showing the sub topic count.
     *
     * @param root The root node to append
     * @param sb   The SelectionBox instance.
     */
    public final void appendPlusSymbol(DomNode root, SelectionBox sb) {
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        // The id plus-<page index>-<owner id> is the same string that updateToggleIcons and
        // appendMarkerGroups put in their xlink:href, so each owner on each page gets its own
        // symbol.
        symbol.setIdAttribute("id", "plus-" + mapView.getDocumentModel().getPages().indexOf(mapView) + "-" + sb.getOwner().getId());
        root.addChild(symbol);

        FillStyle fill = new FillStyle();
        // The length of the count sets the size. Up to two digits give 16 by 16; each further
        // digit adds 4 to the width, but the height grows only while it is still 16. So 123 gives
        // 20 by 20, and 1234 gives 24 by 20.
        String strCount = String.valueOf(sb.getOwner().getSubCount());
        int len = strCount.length();
        float width = 16;
        float height = 16;
        for (; len > 2; len--) {
            width += 4;
            if (height <= 16) {
                height += 4;
            }
        }
        //
        Topic topic = sb.getOwner().asTopic();
        // A topic uses its connector color; any other owner uses the first color of its alt
        // style's line fill.
        EDColor fillColor = topic != null ? topic.getConnectorColor().clone()
                : sb.getOwner().getAltStyle().getLine().getFill().getFirstColor().clone();
        fill.setSolidColor(fillColor);
        //
        RectF bounds = new RectF(1, 1, width * 1.0F, height * 1.0F);
        PathData p = PathData.obtain();
        p.addOval(bounds);
        //
        DomNode gele = DomNode.newNodeWithTag("g");
        gele.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
        symbol.addChild(gele);
        // The flags match those drawMinusMarker passes to drawFillPath for its outlined ring.
        gele.addChildren(SvgIds.buildFillElements(fill, bounds, p, null, 0, true, true, 0, false, 0));
        //
        DomNode tEl = DomNode.newNodeWithTagAndCollections("text");
        tEl.setAttribute("id", String.valueOf(SvgIds.textIdSeq++));
        gele.addChild(tEl);
        //
        FillStyle.PooledPaint tempPaint = FillStyle.PooledPaint.obtain();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(9);
        Paint.FontMetrics fm = tempPaint.getFontMetrics();
        float xOffset = tempPaint.measureText(strCount);
        tempPaint.recycle();
        //
        DomNode svgele = DomNode.newNodeWithTag("tspan");
        svgele.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
        tEl.addChild(svgele);
        //
        svgele.setAttribute("x", String.valueOf(bounds.centerX() - xOffset / 2));
        svgele.setAttribute("y", String.valueOf(bounds.centerY() + fm.bottom + 1));
        //
        int nColor = fillColor.getArgb();
        // The text uses the oval's red, green and blue at full opacity, so any transparency in the
        // source color is dropped.
        svgele.setAttribute("style", "fill:rgba(" + Color.red(nColor) + ", " + Color.green(nColor) + ", " + Color.blue(nColor) + ", 1);font-size:9px;");
        svgele.setEscapedText(strCount);
        p.recycle();
    }

    /**
     * Size of the sub topic count marker.
     *
     * @return The marker size.
     */
    public SizeF getSize() {
        // Reports the icon size left by the most recent addTopicMarkers call, not a size for any
        // particular topic.
        return new SizeF(iconWidth, iconHeight);
    }

    /**
     * Draw a collapse (minus) marker.
     *
     * @param canvas The canvas to draw.
     * @param sb     The marker.
     */
    public final void drawMinusMarker(Canvas canvas, SelectionBox sb) {
        if (mapView.getDocumentModel() == null) {
            return;
        }
        // Subtracting 1 and adding it back cancel out, so the 16 by 16 box starts at the marker's
        // top left whatever size the marker itself has.
        PointF offset = new PointF((sb.getBounds().left - 1) * 1.0F, (sb.getBounds().top - 1) * 1.0F);
        RectF box = new RectF(offset.x + 1, offset.y + 1, offset.x + 1 + 16, offset.y + 1 + 16);
        PathData p = PathData.obtain();
        p.addOval(box);
        FillStyle fill = new FillStyle();
        fill.setSolidColor(new EDColor(ColorUtils.accentColor));
        // Three passes over one path. The first draws an accent outline, and the second a white
        // fill that also covers the inner half of that outline. Because p still holds the oval,
        // the third pass redraws the accent ring together with the minus line added below.
        drawFillPath(canvas, mapView, fill, box, p, null, 0, true, true, 0);
        FillStyle lineBK = new FillStyle();
        lineBK.setSolidColor(new EDColor(Color.WHITE));
        drawFillPath(canvas, mapView, lineBK, box, p, null, 0, false, true, 0);
        FillStyle minusFill = new FillStyle();
        minusFill.setSolidColor(new EDColor(ColorUtils.accentColor));
        // The bar runs from 3 to 12 units across the box, at its mid height of 8.
        p.moveTo(box.left + 3, box.top + 8);
        p.addLinePair(3 + box.left, box.top + 8, box.left + 13 - 1, box.top + 8);
        drawFillPath(canvas, mapView, minusFill, box, p, null, 0, true, true, 0);
        p.recycle();
    }

    /**
     * Add the minus symbol.
     *
     * @param root The root node to append.
     * @param sb   The marker.
     */
    public final void buildMinusSymbol(DomNode root, SelectionBox sb) {
        if (mapView.getDocumentModel() == null) return;
        //
        DomNode symbol = DomNode.newNodeWithTag("symbol");
        // Uses the fixed id minus, which appendMinusUse references; each call adds another symbol
        // with that id.
        symbol.setIdAttribute("id", "minus");
        root.addChild(symbol);
        float lineWidth = 1;

        // The circle spans 1 to 15.6 units and gets the same three passes as in drawMinusMarker.
        // The bar runs from x = 1 + 3 = 4 to x = 1 + 12.6 - 1 = 12.6, at y = 1 + 7.8 = 8.8.
        RectF bounds = new RectF(lineWidth, lineWidth, 15.6f, 15.6f);
        PathData p = PathData.obtain();
        p.addOval(bounds);
        //
        DomNode gele = DomNode.newNodeWithTag("g");
        gele.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
        symbol.addChild(gele);
        FillStyle fllFill = new FillStyle();
        EDColor fColor = new EDColor(ColorUtils.accentColor);
        fllFill.setSolidColor(fColor);

        gele.addChildren(SvgIds.buildFillElements(fllFill, bounds, p, null, 0, true, true, 0, false, 0));

        FillStyle lineBK = new FillStyle();
        lineBK.setSolidColor(new EDColor(Color.WHITE));
        gele.addChildren(SvgIds.buildFillElements(lineBK, bounds, p, null, 0, false, true, 0, false, 0));
        FillStyle minusFill = new FillStyle();
        minusFill.setSolidColor(new EDColor(ColorUtils.accentColor));
        p.moveTo(bounds.left + 3, bounds.top + 7.8f);
        p.addLinePair(3 + bounds.left, bounds.top + 7.8f, bounds.left + 12.6f - lineWidth, bounds.top + 7.8f);
        gele.addChildren(SvgIds.buildFillElements(minusFill, bounds, p, null, 0, true, true, 0, false, 0));
        p.recycle();
    }

    /**
     * Add the minus symbol for the selected shape.
     *
     * @param root The root node to append.
     */
    public void appendMinusIcons(DomNode root) {
        if (mapView.getDocumentModel() == null)
            return;
        // Builds the symbol once, for the first mode 8 marker owned by the selected shape; if
        // there is none, nothing is added.
        for (SelectionBox sb : markers) {
            if (clampMarkerType(sb.mode) == 8 && sb.getOwner() == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                buildMinusSymbol(root, sb);
                break;
            }
        }
    }

    /**
     * Append toggle symbols.
     *
     * @param root   The root node to append.
     * @param nFlags Export flags
     * @param topics Topics to export; collected from the page when empty.
     */
    public void updateToggleIcons(DomNode root, int nFlags, Vector<Topic> topics) {
        // An empty list turns filtering off, and every mode 7 and 9 marker is exported.
        boolean flag = !topics.isEmpty();
        if (!flag) mapView.collectTopics(topics);
        //
        DomNode gle = root.findById("toggle_icon");
        if (gle == null) {
            gle = DomNode.newNodeWithTagAndCollections("g");
            root.addChild(gle);
        } else {
            gle.reset();
        }
        gle.setIdAttribute("id", "toggle_icon");
        //
        nextMarker:
        for (int i = 0; i < markers.size(); i++) {
            final int nSelectFlag = markers.get(i).mode;
            // Only sub topic count markers (mode 7) and root drill markers (mode 9) get use
            // elements here.
            if ((nSelectFlag != 7) && (nSelectFlag != 9)) continue;
            //
            // Only markers of the given topics
            if (flag) {
                // With a topic list, a marker is kept only when its owner is in the list, is not
                // null and is not edit-locked.
                boolean n = false;
                for (int j = 0; j < topics.size(); j++) {
                    Topic t = topics.get(j);
                    if ((t == null) || (t.isEditLocked(false)) ||
                            (markers.get(i).getOwner() != t)) continue;
                    n = true;
                    break;
                }
                //
                if (!n) continue nextMarker;
            }
            final PointF offset = new PointF(markers.get(i).getBounds().left, markers.get(i).getBounds().top);
            //
            DomNode gele = DomNode.newNodeWithTag("g");
            gele.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
            // Translated to the marker's top left minus 1, to match symbols that are drawn from
            // (1, 1).
            gele.setAttribute("transform", TextUtil.formatEnglish("translate(%f,%f)", offset.x - 1, offset.y - 1));
            gle.addChild(gele);
            //
            DomNode pathNode = DomNode.newNodeWithTag("use");
            pathNode.setAttribute("id", String.valueOf(SvgIds.useIdSeq++));
            //
            if (nSelectFlag == 7) {
                // Mode 7 links to the owner's own plus symbol from appendPlusSymbol, and mode 9 to
                // the shared stopdrill symbol from appendStopDrillSymbol.
                pathNode.setAttribute("xlink:href", "#plus-" + mapView.getDocumentModel().getPages().indexOf(mapView) + "-" + markers.get(i).getOwner().getId());
            } else if (nSelectFlag == 9) {
                pathNode.setAttribute("xlink:href", "#stopdrill");
            }
            //
            gele.addChild(pathNode);
        }
    }

    /**
     * Add toggle groups for collapsed and drilled-down structures.
     *
     * @param root   The root node to append.
     * @param nFlags Export flags
     * @param topics Topics to export; collected from the page when empty.
     */
    public void appendMarkerGroups(DomNode root, int nFlags, Vector<Topic> topics) {
        // An empty list is handed to collectTopics, and the hidden toggle loop at the end reads
        // whatever that leaves in it; the marker filter stays off either way.
        boolean flag = !topics.isEmpty();
        if (!flag) mapView.collectTopics(topics);
        //
        // When exporting the selection only, offset from its top left.
        PointF base = new PointF();
        // This branch is taken only when bit 0x800 of nFlags is set and the global settings have
        // flag 131072; otherwise the whole page area is used.
        if (((nFlags & 0x800) > 0) && (BackgroundController.globalSettings().hasFlag(131072))) {
            RectF rcWork = new RectF();

            EditorController controller = mapView.getDocumentModel().getEditor();
            if (controller == null) return;
            DiagramShape diagram = controller.getSelectedShape();
            if (diagram == null) return;
            //
            Vector<Object> elements = new Vector<>();
            Vector<MindShape> selected = new Vector<>();

            // Collects the children of the selected shape into selected; rcWork then becomes the
            // union of getBoundsFor(15) over the unlocked ones, skipping empty rectangles.
            diagram.collectChildren(selected, true, false);
            //
            Topic parentTopic = diagram.asMindShape() != null ? diagram.asMindShape().getSuperShape() : null;
            Vector<Topic> siblings = new Vector<>();
            if (parentTopic != null) parentTopic.collectSubTopics(siblings, false);
            if (parentTopic != null) elements.addAll(siblings);
            else elements.add(diagram.asTopic());
            //
            for (int i = 0; i < selected.size(); i++) {
                if (!selected.get(i).isEditLocked(false)) {
                    RectF temp = selected.get(i).getBoundsFor(15);
                    if (!temp.isEmpty()) rcWork.union(temp);
                }
            }
            // Negating the top left moves the corner of the exported area to the origin.
            base.set(-rcWork.left, -rcWork.top);
        } else {
            // For example, page bounds with left -120 and top -80 give a base of (120, 80).
            RectF area = mapView.getBoundsFor(15);
            base.set(-area.left, -area.top);
        }

        // The connector inset is added on both axes. With an inset of 10, the base above becomes
        // (130, 90), so a marker at (-100, -50) lands at (30, 40) and is translated by (29, 39).
        int inset = ConnectorPainter.connectorInset;
        base.x = base.x + inset;
        base.y += (float) inset;
        nextMarker:
        for (int i = 0; i < markers.size(); i++) {
            final int selectBoxType = markers.get(i).mode;
            if ((selectBoxType != 7) && (selectBoxType != 9))
                continue;
            //
            if (flag) {
                boolean found = false;
                for (int j = 0; j < topics.size(); j++) {
                    Topic t = topics.get(j);
                    if ((t == null) || (t.isEditLocked(false)) ||
                            (markers.get(i).getOwner() != t)) continue;
                    found = true;
                    break;
                }
                //
                if (!found) continue nextMarker;
            }

            final PointF offset = new PointF(markers.get(i).getBounds().left, markers.get(i).getBounds().top);
            offset.x += base.x;
            offset.y += base.y;
            //
            DomNode gele = DomNode.newNodeWithTag("g");
            // The group carries the owner id in ed:togtopicid.
            gele.setIdAttribute("ed:togtopicid", String.valueOf(markers.get(i).getOwner().getId()));
            gele.setIdAttribute("transform", TextUtil.formatEnglish("translate(%f,%f)", offset.x - 1, offset.y - 1));
            root.addChild(gele);
            //
            DomNode pathNode = DomNode.newNodeWithTag("use");
            if (selectBoxType == 7) {
                pathNode.setAttribute("xlink:href", "#plus-" + mapView.getDocumentModel().getPages().indexOf(mapView) + "-" + markers.get(i).getOwner().getId());
            } else if (selectBoxType == 9) {
                pathNode.setAttribute("xlink:href", "#stopdrill");
            }
            gele.addChild(pathNode);
        }
        //
        // Hidden toggles for locked topics that still have visible sub topics
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            // Skips null topics, topics that are not edit-locked, and topics with a driller id.
            // Locked topics are passed over by the marker filter above, so this loop is the one
            // that writes their groups.
            if ((topic == null) || (!topic.isEditLocked(false)) || topic.hasDrillerId()) continue;
            int cnt = topic.getSubCount();
            if (cnt == 0) continue;
            List<Integer> childrenId = topic.getSubShapeIds();
            int j;
            // Finds the first child id that resolves to a topic on this page; when none does, j
            // reaches cnt and the topic is skipped.
            for (j = 0; j < cnt && mapView.getTopicById(childrenId.get(j).intValue()) == null; j++) {
            }

            if (j == cnt) continue;
            PointF comp = new PointF();
            LayoutMode layout = topic.getLayout();
            // Places the point 2 units beyond the edge facing the sub topics. For OLyt_Map with
            // centre (200, 100) and width 80, x = 200 + 40 + 2 = 242 and y = 100 - 5 = 95. Layouts
            // without a case keep (0, 0) before the base shift.
            switch (layout) {
                case OLyt_Top:
                    comp.x = topic.getCenter().getXValue();
                    comp.y = topic.getCenter().getYValue() - topic.getHeight() * 0.5F - 2.0F;
                    break;
                case OLyt_Bottom:
                case OLyt_Tree:
                case OLyt_LeftTree:
                case OLyt_RightTree:
                    comp.x = topic.getCenter().getXValue();
                    comp.y = topic.getCenter().getYValue() + topic.getHeight() * 0.5F + 2.0F;
                    break;
                case OLyt_LeftMap:
                    comp.x = topic.getCenter().getXValue() - topic.getWidth() * 0.5F - 2.0F;
                    comp.y = topic.getCenter().getYValue() - 5.0F;
                    break;
                case OLyt_Map:
                case OLyt_RightMap:
                    comp.x = topic.getCenter().getXValue() + topic.getWidth() * 0.5F + 2.0F;
                    comp.y = topic.getCenter().getYValue() - 5.0F;
                    break;
                default:
                    break;
            }
            comp.x += base.x;
            comp.y += base.y;
            DomNode gele = DomNode.newNodeWithTag("g");
            gele.setIdAttribute("ed:togtopicid", String.valueOf(topic.getId()));
            gele.setIdAttribute("transform", TextUtil.formatEnglish("translate(%f,%f)", comp.x - 1, comp.y - 1));
            // Written with display:none, so the group is present in the file but hidden until
            // something changes that style.
            gele.setIdAttribute("style", "display:none");
            root.addChild(gele);
            //
            DomNode imgele = DomNode.newNodeWithTag("use");
            // References #plus while the topic is editing and #minus otherwise.
            imgele.setIdAttribute("xlink:href", "#" + (topic.isEditing() ? "plus" : "minus"));
            gele.addChild(imgele);
        }
    }

    /**
     * Draw the "add sub topic" marker.
     *
     * @param canvas The canvas to draw.
     * @param sb     The marker.
     */
    public final void drawAddSubMarker(Canvas canvas, SelectionBox sb) {
        RectF box = new RectF();
        // The marker bounds are scaled by the view scale and rounded, so a 16 by 16 marker at
        // scale 1.5 becomes 24 by 24.
        box.set(scaleRect(sb.getBounds(), mapView.getMatrixScale()));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Bitmap bitmap = getAddSubIcon();
        // The whole bitmap is stretched into that box, so only the box decides the drawn size.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), box, paint);
    }

    /**
     * Lay out the tooltip of the hit marker, kept between pointA (top left) and pointC (bottom right).
     */
    public void layoutTooltip(PointF pointA, PointF pointC) {
        // All five popup structures are cleared first, so only the one for the current hit is
        // filled afterwards.
        tooltip.reset();
        tipBox.reset();
        calloutPanel.clear();
        noteBox.reset();
        linkBox.reset();

        // Returns for any value below 1000, including -1, and for values at or past 11000 +
        // markers.size().
        if ((hitIndex < 1000) || (hitIndex >= markers.size() + 11000))
            return;
        SelectionBox sb = null;
        // Values from 1000 to 1000 + extraMarkers.size() - 1 select an extra marker; any other
        // value in range is read as 11000 plus a position in markers.
        if ((hitIndex >= 1000) && (hitIndex < extraMarkers.size() + 1000)) {
            sb = extraMarkers.get(hitIndex - 1000);
        } else sb = markers.get(hitIndex - 11000);

        if (sb.getOwner() == null) return;

        // A fresh paint with 11 px text measures every row in this method.
        TextPaint paint = new TextPaint();
        paint.setTextSize(11);
        Paint.FontMetrics fm = paint.getFontMetrics();
        RectF textBounds = new RectF();
        //
        float viewScale = ScreenScale.getDensity();

        if (sb.mode == 3) {
            // attachments
            float sTop = markerSize;
            // The popup starts 24 wide and 0 tall, markerSize below the marker's top, with both
            // corner coordinates rounded to whole units.
            tooltip.bounds.right = tooltip.bounds.left + 24;
            tooltip.bounds.bottom = tooltip.bounds.top;
            tooltip.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top + sTop));
            tooltip.target = sb.getOwner();
            tooltip.mode = 3;
            //
            Topic topic = sb.getOwner().asTopic();
            if (topic != null) {
                float maxWidth = 24;
                float boundsWidth = 24;
                // Each non-null attachment adds its index and 22 units of height. The width grows
                // only when a name is wider than the current width less 24. Names 30 and 50 wide
                // give widths of 38 then 62, then 58 then 82, so the popup ends up 82 by 44.
                for (int i = 0; i < topic.getAttachments().size(); i++) {
                    AttachmentItem hLink = topic.getAttachments().getAttachments().get(i);
                    if (hLink == null) continue;
                    tooltip.indexes.add(Integer.valueOf(i));
                    tooltip.bounds.bottom = tooltip.bounds.top + (tooltip.bounds.height() + 22);

                    textBounds.set(0, 0, paint.measureText(hLink.getName()), (int) (fm.bottom - fm.top));
                    if (textBounds.width() > (boundsWidth - 24)) {
                        boundsWidth = textBounds.width() + 8;
                        maxWidth = Math.max(maxWidth, boundsWidth + 24);
                    }
                }

                tooltip.bounds.right = tooltip.bounds.left + maxWidth;
                // rcTemp keeps the unshifted rect for the two pointC checks. The popup first moves
                // left or up so its right and bottom stay within pointC, then right or down so its
                // left and top stay within pointA; when it is larger than the area, pointA wins.
                RectF rcTemp = new RectF(tooltip.bounds);
                if (pointC.x < rcTemp.left + rcTemp.width()) {
                    tooltip.bounds.offsetTo(pointC.x - rcTemp.width(), tooltip.bounds.top);
                }
                if (pointC.y < rcTemp.top + rcTemp.height()) {
                    tooltip.bounds.offsetTo(tooltip.bounds.left, pointC.y - rcTemp.height());
                }
                rcTemp.set(tooltip.bounds);
                if (pointA.x > rcTemp.left) {
                    tooltip.bounds.offsetTo(pointA.x, tooltip.bounds.top);
                }
                if (pointA.y > rcTemp.top) {
                    tooltip.bounds.offsetTo(tooltip.bounds.left, pointA.y);
                }
            }
        } else if (sb.mode == 2) {
            // hyperlinks
            float sTop = markerSize;
            float maxWidth = 24;
            tooltip.bounds.right = tooltip.bounds.left + 24;
            tooltip.bounds.bottom = tooltip.bounds.top;
            tooltip.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top + sTop));
            tooltip.target = sb.getOwner();
            tooltip.mode = 2;
            //
            Topic topic = sb.getOwner().asTopic();
            if (topic != null) {
                float itemWidth = 24;
                for (int i = 0; i < topic.getSidePanel().size(); i++) {
                    HyperlinkEntry hLink = topic.getSidePanel().getLinks().get(i);
                    if (hLink == null) continue;
                    tooltip.indexes.add(Integer.valueOf(i));
                    // Each hyperlink row adds 22 + 16 = 38 units of height.
                    tooltip.bounds.bottom = tooltip.bounds.top + (tooltip.bounds.height() + 22 + 16);
                    //
                    String address = hLink.getAddr();

                    // A sub address is appended after a space, with each ? replaced by -.
                    if (!TextUtils.isEmpty(hLink.getSubAddr())) {
                        address = address + " " + hLink.getSubAddr().replace("?", "-");
                    }

                    String desc = hLink.getDescription();
                    // The row width is the wider of two texts: the bold description, and the
                    // address in the normal face cut to 370 px with an ellipsis at the end. Both
                    // heights use the bold metrics.
                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    Paint.FontMetrics fmBold = paint.getFontMetrics();
                    textBounds.set(0, 0, paint.measureText(desc), fmBold.bottom - fmBold.top);

                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    String ellipsis = (String) TextUtils.ellipsize(address, paint, 370, TextUtils.TruncateAt.END);
                    RectF rcTest = new RectF(0, 0, paint.measureText(ellipsis), fmBold.bottom - fmBold.top);
                    if (rcTest.width() > textBounds.width()) {
                        textBounds.right = textBounds.left + rcTest.width();
                    }

                    // The same widening rule as for attachments, with 18 in place of 24: a row 100
                    // wide gives an item width of 108 and a popup width of 126.
                    if (textBounds.width() > itemWidth - 18) {
                        itemWidth = textBounds.width() + 8;
                        maxWidth = Math.max(maxWidth, 18 + itemWidth);
                    }
                }

                tooltip.bounds.right = tooltip.bounds.left + maxWidth;
                RectF rcTemp = new RectF(tooltip.bounds);
                if (pointC.x < rcTemp.left + rcTemp.width()) {
                    tooltip.bounds.offsetTo(pointC.x - rcTemp.width(), tooltip.bounds.top);
                }
                if (pointC.y < rcTemp.top + rcTemp.height()) {
                    tooltip.bounds.offsetTo(tooltip.bounds.left, pointC.y - rcTemp.height());
                }
                rcTemp.set(tooltip.bounds);
                if (pointA.x > rcTemp.left) {
                    tooltip.bounds.offsetTo(pointA.x, tooltip.bounds.top);
                }
                if (pointA.y > rcTemp.top) {
                    tooltip.bounds.offsetTo(tooltip.bounds.left, pointA.y);
                }
            }
        } else if (sb.mode == 4) {
            // note callout
            float sTop = markerSize;
            // The note panel is shifted by the rounded marker corner, markerSize further down.
            calloutPanel.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top + sTop));
            tooltip.mode = 4;
            //
            Topic topic = sb.getOwner().asTopic();
            if (topic != null) {
                // A locked note with a stored position is placed there. Both coordinates must be
                // non-zero, so a stored x or y of 0 counts as no position.
                if ((topic.getNote().isLocked()) && ((topic.getNote().getPosition().x != 0) && (topic.getNote().getPosition().y != 0))) {
                    calloutPanel.bounds.offsetTo(topic.getNote().getPosition().x, topic.getNote().getPosition().y);
                }
                //
                calloutPanel.setTarget(topic);
                calloutPanel.label = topic.getNote().toHtml(mapView.getDocumentModel());
                // The size is the note's width and height, each plus markerSize.
                calloutPanel.bounds.right = calloutPanel.bounds.left + topic.getNote().getWidth() + markerSize;
                calloutPanel.bounds.bottom = calloutPanel.bounds.top + topic.getNote().getHeight() + markerSize;
                // Only an unlocked note is kept inside pointA and pointC; a locked one stays where
                // it was placed. The right-side clamp here leaves 13 units more than the other
                // boxes do.
                if (!topic.getNote().isLocked()) {
                    RectF rcTemp = new RectF(calloutPanel.bounds);
                    if (pointC.x < rcTemp.left + rcTemp.width()) {
                        calloutPanel.bounds.offsetTo(pointC.x - rcTemp.width() + 13, calloutPanel.bounds.top);
                    }
                    if (pointC.y < rcTemp.top + rcTemp.height()) {
                        calloutPanel.bounds.offsetTo(calloutPanel.bounds.left, pointC.y - rcTemp.height());
                    }
                    rcTemp.set(calloutPanel.bounds);
                    if (pointA.x > rcTemp.left) {
                        calloutPanel.bounds.offsetTo(pointA.x, calloutPanel.bounds.top);
                    }
                    if (pointA.y > rcTemp.top) {
                        calloutPanel.bounds.offsetTo(calloutPanel.bounds.left, pointA.y);
                    }
                    // When the area between pointA and pointC is narrower than the panel, the
                    // right edge is moved out by pointC.x.
                    if (pointC.x - pointA.x < rcTemp.width()) {
                        calloutPanel.bounds.right += pointC.x;
                    }
                }
            }
        } else if (sb.mode == 0) {
            // comments
            float sTop = markerSize;
            // The comment box is placed markerSize below the rounded marker corner.
            noteBox.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top + sTop));
            tooltip.mode = 0;
            //
            Topic topic = sb.getOwner().asTopic();
            if (topic != null) {
                noteBox.target = topic;
                // kind holds the number of comments.
                noteBox.kind = topic.getComments().size();
                // The width is the first comment's width plus markerSize.
                noteBox.bounds.right = noteBox.bounds.left + topic.getComments().getFirstWidth() + markerSize;
                int i = topic.getComments().size() - 1;
                float totalHeight = 0;
                boolean isScrollable = false;
                // Sum the newest comments until the height limit is exceeded
                for (; i >= 0; i--) {
                    // Heights are divided by the screen density and summed from the newest comment
                    // back, until the next one would pass MAX_LEVEL_HEIGHT. For example, if the
                    // limit were 250 and the newest three comments were 90, 100 and 120 tall: 90 +
                    // 100 = 190 fits, but adding 120 would not, so the box is 190 + 16 = 206 tall
                    // and scrolls.
                    if (topic.getComments().getComments().get(i).getHeight() / viewScale + totalHeight > LayoutConstants.MAX_LEVEL_HEIGHT) {
                        isScrollable = true;
                        break;
                    }
                    totalHeight = totalHeight + topic.getComments().getComments().get(i).getHeight() / viewScale;
                }
                // When even the newest comment alone is over the limit, the height becomes the
                // limit itself, with 16 more added below for scrolling.
                if (isScrollable && i == topic.getComments().size() - 1) {
                    totalHeight = LayoutConstants.MAX_LEVEL_HEIGHT;
                }
                float boxHeight = isScrollable ? totalHeight + 16 : totalHeight;
                noteBox.bounds.bottom = noteBox.bounds.top + boxHeight;
                RectF rcTemp = new RectF(noteBox.bounds);
                if (pointC.x < rcTemp.left + rcTemp.width()) {
                    noteBox.bounds.offsetTo(pointC.x - rcTemp.width(), noteBox.bounds.top);
                }
                if (pointC.y < rcTemp.top + rcTemp.height()) {
                    noteBox.bounds.offsetTo(noteBox.bounds.left, pointC.y - rcTemp.height());
                }
                rcTemp.set(noteBox.bounds);
                if (pointA.x > rcTemp.left) {
                    noteBox.bounds.offsetTo(pointA.x, noteBox.bounds.top);
                }
                if (pointA.y > rcTemp.top) {
                    noteBox.bounds.offsetTo(noteBox.bounds.left, pointA.y);
                }
            }
        } else if (sb.mode == 1) {
            // relations
            linkBox.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top));
            // This box was placed at the marker's own top, not markerSize below as the others are;
            // tooltip still records mode 1.
            tooltip.mode = 1;
            //
            Topic topic = sb.getOwner().asTopic();
            if (topic != null) {
                // The width comes from the relations' own measurement, and the height is one
                // connector row.
                float measureWidth = topic.getRelations().measureWidth(mapView, true);
                linkBox.text = topic.getRelations().entries;
                linkBox.bounds.right = linkBox.bounds.left + measureWidth;
                linkBox.bounds.bottom = linkBox.bounds.top + ConnectorPainter.rowHeight;
                //
                RectF rcTemp = new RectF(linkBox.bounds);
                if (pointC.x < rcTemp.left + rcTemp.width()) {
                    linkBox.bounds.offsetTo(pointC.x - rcTemp.width(), linkBox.bounds.top);
                }
                if (pointC.y < rcTemp.top + rcTemp.height()) {
                    linkBox.bounds.offsetTo(linkBox.bounds.left, pointC.y - rcTemp.height());
                }
                rcTemp.set(linkBox.bounds);
                if (pointA.x > rcTemp.left) {
                    linkBox.bounds.offsetTo(pointA.x, linkBox.bounds.top);
                }
                if (pointA.y > rcTemp.top) {
                    linkBox.bounds.offsetTo(linkBox.bounds.left, pointA.y);
                }
            }
        } else if (sb.mode == 6) {
            // slide pages
            float offsetY = markerSize;
            // The same start as for attachments: 24 wide, 0 tall, markerSize below the marker.
            tooltip.bounds.right = tooltip.bounds.left + 24;
            tooltip.bounds.bottom = tooltip.bounds.top;
            tooltip.bounds.offset(Math.round(sb.getBounds().left), Math.round(sb.getBounds().top + offsetY));
            tooltip.target = sb.getOwner();
            //
            Topic topic = sb.getOwner().asTopic();
            // Without a topic, the target is set but the mode and rows are not.
            if (topic == null) {
                return;
            }
            tooltip.mode = 6;
            float maxWidth = 24;
            float prevItemWidth = 24;
            for (int i = 0; i < mapView.slideSheet.slides.size(); i++) {
                // Rows follow the slide sheet's order. Shows without a page for this
                // topic are skipped, and their index i is not recorded.
                SlideShow layout = mapView.slideSheet.slides.get(i);
                if (layout == null) continue;
                SlidePage hLink = layout.findPageById(topic.getId());
                if (hLink == null) continue;
                tooltip.indexes.add(Integer.valueOf(i));
                tooltip.bounds.bottom = tooltip.bounds.top + (tooltip.bounds.height() + 22);
                //
                String address = layout.getName() + ": ";
                // A row reads the show's name, a colon, and Page with the 1-based page index, so
                // the third page of a show gives Page3.
                textBounds.set(0, 0, paint.measureText(address + "Page" + (layout.indexOfPage(hLink) + 1)), fm.bottom - fm.top);
                // The widening rule here: when the text is wider than the current item width less
                // 24, the item becomes the text width + 20 and the popup 12 more. Text 100 wide
                // gives 120 and 132.
                if (textBounds.width() > prevItemWidth - 24) {
                    prevItemWidth = textBounds.width() + 20;
                    maxWidth = Math.max(maxWidth, 12 + prevItemWidth);
                }
            }
            // The final width is applied before the same shift-then-pull clamping used for the
            // other popups.
            tooltip.bounds.right = tooltip.bounds.left + maxWidth;
            RectF rcTemp = new RectF(tooltip.bounds);
            if (pointC.x < rcTemp.left + rcTemp.width()) {
                tooltip.bounds.offsetTo(pointC.x - rcTemp.width(), tooltip.bounds.top);
            }
            if (pointC.y < rcTemp.top + rcTemp.height()) {
                tooltip.bounds.offsetTo(tooltip.bounds.left, pointC.y - rcTemp.height());
            }
            if (pointA.x > tooltip.bounds.left) {
                tooltip.bounds.offsetTo(pointA.x, tooltip.bounds.top);
            }
            if (pointA.y > tooltip.bounds.top) {
                tooltip.bounds.offsetTo(tooltip.bounds.left, pointA.y);
            }
        }
    }

    /**
     * Clear tooltips.
     */
    public void clearTooltip() {
        // Only the list tooltip is cleared; the note, comment and link boxes keep their state
        // until the next layoutTooltip.
        tooltip.reset();
    }

    /**
     * Rebuild the markers of all pages.
     */
    public void rebuildMarkers() {
        // Starts from an empty marker list. Callout panels are not cleared here; each
        // addTopicMarkers call below removes at most one panel for its shape.
        clearMarkers();
        // Only the page's direct children are visited, and addTopicMarkers does not recurse, so
        // deeper shapes get markers only if they appear in this list.
        for (int i = 0; i < mapView.getShapeCount(); i++) {
            DiagramShape topicRoot = mapView.getChildren().get(i).asDiagramShape();
            // Locked shapes and shapes with flag 256 get no markers.
            if (topicRoot != null && (!topicRoot.isEditLocked(false)) &&
                    (!topicRoot.hasFlag(256))) {
                // Each call first removes that shape's last marker and panel; after clearMarkers,
                // only a panel can still be found to remove.
                addTopicMarkers(topicRoot);
            }
        }
        //
        addDrillMarker();
    }

    /**
     * Run once per page after it is parsed and laid out: every shape of the page that still has
     * no id (0) gets its own id and is registered with the page, so markers, hit tests and the
     * SVG export can name it. Shapes that have an id keep it.
     */
    public void assignId() {
        assignIds(mapView);
    }

    private void assignIds(Shape shape) {
        // The shape gets its id before its children, depth first.
        shape.assignId();
        for (Shape child : shape.getChildren()) {
            assignIds(child);
        }
    }

    /**
     * Reset hit index, tooltip and extra markers.
     *
     * @param clear Also clear markers when set to true.
     */
    public void resetMarkers(boolean clear) {
        // Clears the hit and the list tooltip; the markers themselves go only when clear is true.
        hitIndex = -1;
        clearTooltip();
        //
        extraMarkers.clear();
        if (clear)
            clearMarkers();
    }

    /**
     * Rebuild markers for a topic.
     *
     * @param forTopic The topic to fix the markers.
     */
    public void addTopicMarkers(DiagramShape forTopic) {
        // Needs a document model and a shape whose asEdge is not null.
        if ((mapView.getDocumentModel() == null) || (forTopic == null) || (forTopic.asEdge() == null))
            return;
        // Drops the last existing marker and panel of this shape before new ones are added.
        removeTopicMarkers(forTopic.asEdge());

        PointF comp = new PointF();
        MindShape shape = forTopic.asEdge();
        Topic topic = shape.asTopic();
        if (topic == null)
            return;

        // isRight, xOffset and yOffset are used only when the topic is rotated. Fish-left layouts
        // set isRight and fish-right layouts clear it, each with its own small offsets; every
        // other layout uses 0 and 0.
        float xOffset = 3, yOffset = -2f;
        boolean isRight;
        if (LayoutConstants.isFishLeftMode(topic.getLayout())) {
            if (topic.hasFishLayout(true)) {
                isRight = true;
                yOffset = 4;
            } else {
                isRight = true;
                xOffset = -3;
            }
        } else if (LayoutConstants.isFishRightMode(topic.getLayout())) {
            if (topic.hasFishLayout(true)) {
                isRight = false;
                xOffset = -2;
                yOffset = -3;
            } else {
                isRight = false;
                xOffset = 4;
                yOffset = 3;
            }
        } else {
            isRight = false;
            xOffset = 0;
            yOffset = 0;
        }
        //
        //1) Hyperlink marker
        float offset;
        if (topic.getSidePanel().size() > 0) {
            // A rotation beyond 0.001 uses the offset form; otherwise the marker sits markerSize
            // left of the right edge and markerSize above the top.
            if (Math.abs(topic.getRotation()) > 0.001) {
                comp.set(forTopic.getWidth() - xOffset - (isRight ? markerSize : 0), -yOffset - (isRight ? 0 : markerSize));
            } else {
                // An unrotated example with width 100 and all four kinds present: hyperlink at x
                // 86, attachment 70, note 54 and comment 38, all at y -14 before toWorldPoint. An
                // absent kind leaves no gap.
                comp.set(forTopic.getWidth() - markerSize, -markerSize);
            }

            forTopic.toWorldPoint(comp);
            // offset counts the space used so far, and each later marker starts that much further
            // left.
            offset = markerSize + spacing + 0;
            //
            SelectionBox selectBox = new SelectionBox(shape);
            selectBox.mode = 2;
            selectBox.setBounds(comp.x, comp.y, comp.x + markerSize, markerSize + comp.y);
            markers.add(selectBox);
        } else {
            offset = 0;
        }
        //
        //2) Attachment marker
        if (topic.getAttachments().size() > 0) {
            // The same placement as the hyperlink marker, shifted left by offset.
            if (Math.abs(topic.getRotation()) > 0.001) {
                comp.set(forTopic.getWidth() - offset - xOffset - (isRight ? markerSize : 0), -yOffset - (isRight ? 0 : markerSize));
            } else {
                comp.set(forTopic.getWidth() - offset - markerSize, -markerSize);
            }
            //
            forTopic.toWorldPoint(comp);
            offset += markerSize + spacing;
            SelectionBox selectBox = new SelectionBox(shape);
            selectBox.mode = 3;
            selectBox.setBounds(comp.x, comp.y, comp.x + markerSize, markerSize + comp.y);
            markers.add(selectBox);
        }
        //
        //3) Note marker
        if (!topic.getNote().isTextEmpty()) {
            if (Math.abs(topic.getRotation()) > 0.001) {
                comp.set(forTopic.getWidth() - offset - xOffset - (isRight ? markerSize : 0), -yOffset - (isRight ? 0 : markerSize));
            } else {
                comp.set(forTopic.getWidth() - offset - markerSize, -markerSize);
            }
            //
            forTopic.toWorldPoint(comp);
            offset += markerSize + spacing;
            SelectionBox selectBox = new SelectionBox(shape);
            selectBox.mode = 4;
            selectBox.setBounds(comp.x, comp.y, comp.x + markerSize, markerSize + comp.y);
            markers.add(selectBox);
            //
            if (topic.getNote().isLocked()) {
                // A locked note also gets a callout panel in calloutPanels, sized from the note's
                // width and height divided by the screen density, plus markerSize.
                float viewScale = ScreenScale.getDensity();
                LabelSelection cp = new LabelSelection(topic);
                // A stored position is used only when both coordinates are non-zero; otherwise the
                // panel hangs from the note marker's bottom left.
                if ((topic.getNote().getPosition().x != 0) && (topic.getNote().getPosition().y != 0)) {
                    cp.bounds.offsetTo(topic.getNote().getPosition().x, topic.getNote().getPosition().y);
                } else {
                    cp.bounds.offsetTo(selectBox.getBounds().left, selectBox.getBounds().bottom);
                }

                cp.bounds.right = cp.bounds.left + topic.getNote().getWidth() / viewScale + markerSize;
                cp.bounds.bottom = cp.bounds.top + topic.getNote().getHeight() / viewScale + markerSize;
                // Focus is used once: the field is cleared and the panel is pulled inside, with
                // screenCenter as the far corner and the canvas point from screenToCanvas as the
                // near corner, following the same shift pattern as layoutTooltip.
                if (focusTopic == topic) {
                    focusTopic = null;
                    PointF screenCenter = new PointF();
                    PointF center = mapView.getDocumentModel().getEditor().screenToCanvas(screenCenter);
                    //
                    RectF oldRect = new RectF(cp.bounds);
                    if (screenCenter.x < oldRect.left + oldRect.width()) {
                        cp.bounds.offsetTo(screenCenter.x - oldRect.width() + 13, cp.bounds.top);
                    }
                    if (screenCenter.y < oldRect.top + oldRect.height()) {
                        cp.bounds.offsetTo(cp.bounds.left, screenCenter.y - oldRect.height());
                    }
                    oldRect.set(cp.bounds);
                    if (center.x > oldRect.left) {
                        cp.bounds.offsetTo(center.x, cp.bounds.top);
                    }
                    if (center.y > oldRect.top) {
                        cp.bounds.offsetTo(cp.bounds.left, center.y);
                    }
                    if (screenCenter.x - center.x < cp.bounds.width()) {
                        cp.bounds.right += screenCenter.x;
                    }
                }
                //
                cp.label = topic.getNote().toHtml(mapView.getDocumentModel());
                // The panel label is the note rendered by toHtml.
                calloutPanels.add(cp);
            }
        }
        //
        //4) Comment marker
        if (!topic.getComments().isEmpty()) {
            if (Math.abs(topic.getRotation()) > 0.001) {
                comp.set(forTopic.getWidth() - offset - xOffset - (isRight ? markerSize : 0), -yOffset - (isRight ? 0 : markerSize));
            } else {
                comp.set(forTopic.getWidth() - offset - markerSize, -markerSize);
            }
            //
            forTopic.toWorldPoint(comp);
            // The comment marker is last in the row, so offset is not advanced.
            SelectionBox selectBox = new SelectionBox(shape);
            selectBox.mode = 0;
            selectBox.setBounds(comp.x, comp.y, comp.x + markerSize, markerSize + comp.y);
            markers.add(selectBox);
        }
        //
        //5) Sub topic count / toggle marker
        if ((shape.getSubCount() > 0) || (shape.getSubCount() == 0)) {
            // Icon size from the digit count: 1234 gives len 4 and two steps, so iconWidth and
            // iconHeight each go 16, 20, 24 and the halves end at 12.
            int len = String.valueOf(shape.getSubCount()).length();
            iconWidth = 16;
            iconHeight = 16;
            halfIconWidth = 16.0F / 2.0F;
            halfIconHeight = 16.0F / 2.0F;

            for (; len > 2; len--) {
                halfIconWidth = (iconWidth += 4) / 2;
                //
                if (halfIconHeight <= 16) {
                    halfIconHeight = (iconHeight += 4) / 2;
                }
            }
            //
            if (null != shape.asTopic()) {
                // updateSelectionHandles runs after the icon size is known and before placement.
                shape.asTopic().updateSelectionHandles();
            }
            LayoutMode layout = topic.getLayout();
            // True when forTopic is not a topic or is not collapsible; then the anchor is at mid
            // height, otherwise at the full height.
            boolean hasParent = (forTopic.asTopic() == null) || !forTopic.asTopic().isCollapsible();

            // Left-side layouts put the icon left of the bounds: x moves left by a full icon width
            // plus padding, and y moves up by half the icon height, so the icon is centred on the
            // anchor line.
            if ((layout == LayoutMode.OLyt_LeftMap) || (layout == LayoutMode.OLyt_TimeLeft)) {
                RectF localBounds = forTopic.getLocalBounds(true);
                comp.set(forTopic.getWidth() - localBounds.width(), hasParent ? forTopic.getHeight() * 0.5f : forTopic.getHeight());
                forTopic.toWorldPoint(comp);
                comp.x = comp.x - (halfIconWidth + halfIconWidth + padding);
                comp.y -= halfIconHeight;
            } else if ((layout == LayoutMode.OLyt_RightMap) ||
                    (layout == LayoutMode.OLyt_Map) || (layout == LayoutMode.OLyt_MapACW) ||
                    (layout == LayoutMode.OLyt_TreeTable) || (layout == LayoutMode.OLyt_TreeTableLeft)) {
                // Right-side layouts anchor at the right edge of the local bounds. With width 120,
                // height 30 and a non-collapsible topic, the point is (120, 15) before mapping,
                // then x + 4 and y - 8 for a 16 unit icon.
                float width = forTopic.getLocalBounds(true).width();
                float height = forTopic.getHeight();
                comp.set(width, hasParent ? height * 0.5f : height);
                forTopic.toWorldPoint(comp);
                comp.x += padding;
                comp.y -= halfIconHeight;
            } else if ((layout == LayoutMode.OLyt_MapDown) || (layout == LayoutMode.OLyt_TimeRight)
                    || (layout == LayoutMode.OLyt_TimeRightTurn)) {
                // These layouts centre on the local bounds' own height rather than on the topic
                // height.
                RectF localBounds = forTopic.getLocalBounds(true);
                comp.set(localBounds.width(), localBounds.height() * 0.5f);
                forTopic.toWorldPoint(comp);
                comp.x += padding;
                comp.y -= halfIconHeight;
            } else if ((layout == LayoutMode.OLyt_Top) || (layout == LayoutMode.OLyt_TreeUp) || (layout == LayoutMode.OLyt_TimeTop)) {
                // Upward layouts centre the icon above the top edge, a full icon height plus
                // padding up.
                comp = new PointF(forTopic.getWidth() * 0.5f, 0);
                forTopic.toWorldPoint(comp);
                comp.x -= halfIconWidth;
                comp.y -= iconHeight + padding;
            } else if (layout == LayoutMode.OLyt_LeftTreeUp) {
                comp = new PointF(forTopic.getWidth() * 0.5f, 0);
                forTopic.toWorldPoint(comp);
                comp.x = comp.x - halfIconHeight;
                comp.y -= halfIconHeight + padding;
            } else if (layout == LayoutMode.OLyt_RightTreeUp) {
                comp = new PointF(forTopic.getWidth() * 0.5f, 0);
                forTopic.toWorldPoint(comp);
                comp.x = comp.x - halfIconHeight;
                comp.y -= halfIconHeight + padding;
            } else if ((layout == LayoutMode.OLyt_Bottom) || (layout == LayoutMode.OLyt_TopBottom) || (layout == LayoutMode.OLyt_TimeBottom)
                    || (layout == LayoutMode.OLyt_Tree) || (layout == LayoutMode.OLyt_TreeTableTop)) {
                // Downward layouts centre it below the local bounds, moved down by padding.
                RectF localBounds = shape.getLocalBounds(true);
                comp.set(forTopic.getWidth() * 0.5f, localBounds.height());
                forTopic.toWorldPoint(comp);
                comp.x -= halfIconWidth;
                comp.y += padding;
            } else if (layout == LayoutMode.OLyt_LeftTree) {
                RectF localBounds = shape.getLocalBounds(true);
                comp.set(forTopic.getWidth() * 0.5f, localBounds.height());
                forTopic.toWorldPoint(comp);
                comp.x -= halfIconHeight;
                comp.y -= padding;
            } else if (layout == LayoutMode.OLyt_RightTree) {
                RectF localBounds = shape.getLocalBounds(true);
                comp.set(forTopic.getWidth() * 0.5f, localBounds.height());
                forTopic.toWorldPoint(comp);
                comp.x -= halfIconHeight;
                comp.y -= padding;
            } else if (layout == LayoutMode.OLyt_TimeTreeUp) {
                // Timeline-up uses the main topic spacing for main topics and the offset
                // otherwise, capped at half the width for rotation styles 28 to 30. Style 5 moves
                // the icon up by iconHeight - padding instead of iconHeight + padding.
                float length;
                if (topic.getShapeType() == ElementId.ID4_MainTopic) {
                    length = LayoutConstants.TIME_SPACING;
                } else {
                    length = LayoutConstants.TIME_OFFSET;
                }
                int style = topic.getShapeTextStyle().getRotation();
                comp.set((style == 28) || (style == 29) || (style == 30) ? Math.min(length, topic.getWidth() * 0.5f) : length, 0);
                forTopic.toWorldPoint(comp);
                comp.x -= halfIconWidth;
                if (style == 5) {
                    comp.y -= iconHeight - padding;
                } else {
                    comp.y -= iconHeight + padding;
                }
            } else if (layout == LayoutMode.OLyt_TimeTreeDown) {
                // A group anchors at the bottom centre of its local bounds; anything else uses the
                // same x rule as timeline-up, with the bounds height for y.
                if (shape.asGroup() != null) {
                    RectF localBounds = shape.asGroup().getLocalBounds(true);
                    comp.set(localBounds.width() * 0.5f, localBounds.height());
                } else {
                    float length;
                    if (topic.getShapeType() == ElementId.ID4_MainTopic) {
                        length = LayoutConstants.TIME_SPACING;
                    } else {
                        length = LayoutConstants.TIME_OFFSET;
                    }
                    int styleCode = topic.getShapeTextStyle().getRotation();
                    comp.set((styleCode == 28) || (styleCode == 29) || (styleCode == 30) ? Math.min(length, topic.getWidth() * 0.5f) : length,
                            forTopic.getBounds().height());
                }
                forTopic.toWorldPoint(comp);
                comp.x = comp.x - (iconWidth + padding);
                comp.y -= padding;
            } else if (layout == LayoutMode.OLyt_Bubble) {
                // Bubble layout: a non-root topic with a parent pushes the icon away from the
                // parent. comp becomes the parent-to-topic vector scaled by radius over its
                // length. For width 40 the radius is 20 + 8 = 28, so a vector (30, 40) of length
                // 50 gives a scale of 78 / 50 and comp (16.8, 22.4), a point 28 units along that
                // direction.
                comp = new PointF(topic.getWidth(), topic.getHeight() * 0.5f);
                ShapeNode parent = topic.getSuperShape();
                if (parent != null && !topic.isRootLevel()) {
                    PointF dist = new PointF(topic.getPositionData().getXValue() - parent.getPositionData().getXValue(),
                            topic.getPositionData().getYValue() - parent.getPositionData().getYValue());
                    float radius = topic.getWidth() * 0.5f + halfIconWidth;
                    float distLength = (float) Math.sqrt(dist.x * dist.x + dist.y * dist.y);
                    float scale;
                    // A zero-length vector keeps scale 1, which leaves comp at (0, 0) and avoids
                    // the division.
                    if (distLength == 0) {
                        scale = 1;
                    } else {
                        scale = (radius + distLength) / distLength;
                    }
                    PointF p2 = new PointF(dist.x * scale, dist.y * scale);
                    comp.set(p2.x - dist.x, p2.y - dist.y);
                    topic.toWorldPoint(comp);
                    comp.x = (float) (comp.x + (topic.getWidth() * 0.5 - halfIconWidth));
                    comp.y = (float) (comp.y + (topic.getWidth() * 0.5 - halfIconHeight));
                } else {
                    // A root topic starts the icon 1.5 icon widths left of its centre, at the top
                    // edge; a topic without a parent keeps (width, half height).
                    if (topic.isRootLevel()) {
                        comp.set(topic.getWidth() * 0.5f - iconWidth * 1.5f, 0);
                    }
                    topic.toWorldPoint(comp);
                    comp.x = (float) (comp.x + padding * 0.5);
                    comp.y -= halfIconHeight;
                }
            } else if (layout == LayoutMode.OLyt_Sector) {
                // Sector and circle layouts place the icon only for the editing or selected topic;
                // for any other topic, comp is left as it was.
                if ((topic.isEditing()) || (topic == mapView.getDocumentModel().getEditor().getSelectedShape())) {
                    if (topic.getFrameDepth() == 0) {
                        if (!topic.isRootLevel() && (!topic.isFloating() && topic.getSuperId() == 0 || topic.getSubCount() <= 0)) {
                            comp = new PointF(forTopic.getWidth() * 0.5f, 0);
                        } else {
                            comp = new PointF(forTopic.getWidth() * 0.5f - halfIconWidth * 2, halfIconHeight * 0.3f);
                        }
                    } else {
                        // For a framed sector topic, the point comes from getSector, 8 units in
                        // from the outer radius, shifted by half the topic size.
                        comp = topic.getSector(0.5f, 1.0f - 8.0f / (topic.getMaxRadius() - topic.getMinRadius()));
                        comp.x = (float) (comp.x + topic.getWidth() * 0.5);
                        comp.y = (float) (comp.y + topic.getHeight() * 0.5);
                    }
                    forTopic.toWorldPoint(comp);
                    comp.x -= halfIconWidth;
                    comp.y -= halfIconHeight;
                }
            } else if (layout == LayoutMode.OLyt_Circle) {
                if ((topic.isEditing()) || (topic == mapView.getDocumentModel().getEditor().getSelectedShape())) {
                    if (!topic.isRootLevel() && (!topic.isFloating() && topic.getSuperId() == 0 || topic.getSubCount() <= 0)) {
                        comp = new PointF(forTopic.getWidth() * 0.5f, 0);
                    } else {
                        comp = new PointF(forTopic.getWidth() * 0.5f - halfIconWidth * 2, halfIconHeight * 0.3f);
                    }
                    forTopic.toWorldPoint(comp);
                    comp.x -= halfIconWidth;
                    comp.y -= halfIconHeight;
                }
            } else if (LayoutConstants.isFishLeftMode(layout)) {
                // Fish layouts pick a side by rotation and hasFishLayout; the unrotated left form
                // sits left of the label by a full icon width plus padding.
                if (Math.abs(topic.getRotation()) > 0.001) {
                    if (topic.hasFishLayout(true)) {
                        comp.set((float) Math.min(0.0, topic.getWidth() - topic.getLabelWidth() + 2), topic.getHeight() * 0.5f);
                        topic.toWorldPoint(comp);
                        comp.x -= halfIconWidth + spacing;
                        comp.y -= iconHeight + padding;
                    } else {
                        comp.set(Math.max(topic.getWidth(), topic.getLabelWidth()), topic.getHeight() * 0.5f);
                        topic.toWorldPoint(comp);
                        comp.x -= halfIconWidth + spacing;
                        comp.y += padding;
                    }
                } else {
                    comp.set((float) Math.min(0.0, topic.getWidth() - topic.getLabelWidth() + 2), topic.getHeight() * 0.5f);
                    topic.toWorldPoint(comp);
                    comp.x = comp.x - (halfIconWidth + halfIconWidth + padding);
                    comp.y -= halfIconHeight;
                }
            } else if (LayoutConstants.isFishRightMode(layout)) {
                if (Math.abs(topic.getRotation()) > 0.001) {
                    if (topic.hasFishLayout(true)) {
                        comp.set((float) Math.min(0.0, topic.getWidth() - topic.getLabelWidth() + 2), topic.getHeight() * 0.5f);
                        topic.toWorldPoint(comp);
                        comp.x = comp.x - (spacing + padding);
                        comp.y += padding;
                    } else {
                        comp.set(Math.max(topic.getWidth(), topic.getLabelWidth()), topic.getHeight() * 0.5f);
                        topic.toWorldPoint(comp);
                        comp.x = comp.x - (spacing + padding);
                        comp.y -= iconHeight + padding;
                    }
                } else {
                    comp.set(Math.max(topic.getWidth(), topic.getLabelWidth()), topic.getHeight() * 0.5f);
                    topic.toWorldPoint(comp);
                    comp.x += padding;
                    comp.y -= halfIconHeight;
                }
            } else if (topic.getShapeType() == ElementId.ID4_Callout) {
                // A callout takes its side from its anchor shape: a topic anchor, or the first
                // child of a boundary anchor, decides through isOnRight.
                Shape calloutItem;
                if (topic.asGroup() != null) {
                    calloutItem = topic.asGroup().getAnchorShape();
                } else {
                    calloutItem = null;
                }

                // With no anchor shape, onRight defaults to true.
                boolean onRight = calloutItem != null && calloutItem.asTopic() != null ? ConnectPoints.isOnRight(calloutItem.asTopic())
                        : calloutItem != null && calloutItem.asBoundary() != null ? ConnectPoints.isOnRight(calloutItem.asBoundary().findChild(false)) : true;

                RectF boundBox = forTopic.getLocalBounds(true);
                if (onRight) {
                    comp.set(boundBox.width(), boundBox.height() * 0.5f);
                    forTopic.toWorldPoint(comp);
                    comp.x += padding;
                } else {
                    comp.set(forTopic.getWidth() - boundBox.width(), forTopic.getHeight() * 0.5f);
                    forTopic.toWorldPoint(comp);
                    comp.x = comp.x - (halfIconWidth + halfIconWidth + padding);
                }
                comp.y -= halfIconHeight;
            } else if (ConnectPoints.isOnRight(topic)) {
                // Default case: isOnRight decides whether the icon sits padding to the right of
                // the bounds, or a full icon width plus padding to the left of them.
                RectF boundBox = forTopic.getLocalBounds(true);
                comp.set(boundBox.width(), boundBox.height() * 0.5f);
                forTopic.toWorldPoint(comp);
                comp.x += padding;
                comp.y -= halfIconHeight;
            } else {
                RectF boundBox = forTopic.getLocalBounds(true);
                comp.set(forTopic.getWidth() - boundBox.width(), forTopic.getHeight() * 0.5f);
                forTopic.toWorldPoint(comp);
                comp.x = comp.x - (halfIconWidth + halfIconWidth + padding);
                comp.y -= halfIconHeight;
            }
            //
            if (shape.getSubCount() > 0) {
                // With sub topics, the toggle is mode 7 while the topic is editing and mode 8
                // otherwise, sized iconWidth by iconHeight.
                SelectionBox selectBox = new SelectionBox(shape);
                if (topic.isEditing()) {
                    selectBox.mode = 7;
                } else {
                    selectBox.mode = 8;
                }
                selectBox.setBounds(comp.x, comp.y, iconWidth + comp.x, iconHeight + comp.y);
                markers.add(selectBox);
            } else if (!LayoutState.isViewStateLoading() && mapView.getDocumentModel().getEditor().getSelectedShape() == shape) {
                // Without sub topics, the add sub topic marker (mode 11) is created only for the
                // selected shape, and only while LayoutState is not loading.
                SelectionBox selectBox = new SelectionBox(shape);
                selectBox.mode = 11;
                selectBox.setBounds(comp.x, comp.y, iconWidth + comp.x, iconHeight + comp.y);
                markers.add(selectBox);
            }
        }
        //
        //6) Drill-down marker
        if ((topic.getSuperId() != 0) || topic.isFloating()) {
            // Drill markers need a parent id or a floating topic. Root-level topics get a 16 by 16
            // mode 9 marker. Radial layouts centre it above the top, shifted by 2.88 instead of 8
            // when the topic has a data link and sub topics. Rotated topics use the fish offsets,
            // and all others sit at the top right, 16 units up.
            if (topic.isRootLevel()) {
                if (LayoutConstants.isRadialMode(topic.getLayout())) {
                    if (topic.hasDataLink() && (topic.getSubCount() > 0)) {
                        comp = new PointF(forTopic.getWidth() * 0.5f - 2.88f, -7.68f);
                    } else {
                        comp = new PointF(forTopic.getWidth() * 0.5f - 8, -7.68f);
                    }
                } else if (Math.abs(topic.getAngle()) > 0.01) {
                    comp = new PointF(forTopic.getWidth() - xOffset - (isRight ? 16 : 0), -yOffset - (isRight ? 0 : 16));
                } else {
                    comp = new PointF(forTopic.getWidth() - 16, -16);
                }
                forTopic.toWorldPoint(comp);
                //
                SelectionBox selectBox = new SelectionBox(shape);
                selectBox.mode = 9;
                selectBox.setBounds(comp.x, comp.y, comp.x + 16, comp.y + 16);
                markers.add(selectBox);
            } else if (topic.getLayout() == LayoutMode.OLyt_Sector) {
                // A non-root sector topic gets a mode 10 marker only while it is selected;
                // otherwise the method returns here, after every other marker has been added.
                if ((mapView.getDocumentModel() == null) || (topic != mapView.getDocumentModel().getEditor().getSelectedShape()))
                    return;
                if (topic.isFloating()) {
                    if (topic.getSubCount() > 0) {
                        comp = new PointF(forTopic.getWidth() * 0.5f - 2.88f, -7.68f);
                    } else {
                        comp = new PointF(forTopic.getWidth() * 0.5f - 8, -7.68f);
                    }
                } else {
                    // A non-floating sector topic places it through getSector, 8 units out from
                    // the inner radius, and centres the 16 unit box by subtracting 8.
                    comp = topic.getSector(0.5f, 8.0f / (topic.getMaxRadius() - topic.getMinRadius()));
                    comp.x = (float) (comp.x + (topic.getWidth() * 0.5 - 8));
                    comp.y = (float) (comp.y + (topic.getHeight() * 0.5 - 8));
                }
                //
                forTopic.toWorldPoint(comp);
                SelectionBox selectBox = new SelectionBox(shape);
                selectBox.mode = 10;
                selectBox.setBounds(comp.x, comp.y, comp.x + 16, 16 + comp.y);
                markers.add(selectBox);
            } else if (topic.getLayout() == LayoutMode.OLyt_Circle && mapView.getDocumentModel() != null
                    && topic == mapView.getDocumentModel().getEditor().getSelectedShape()) {
                // A selected circle topic gets mode 10 above its centre. The x shift is 8 when the
                // topic has no parent id and is not floating, or has no sub topics, and 2.88
                // otherwise.
                if (topic.getSuperId() == 0 && !topic.isFloating() || topic.getSubCount() <= 0) {
                    comp = new PointF(forTopic.getWidth() * 0.5f - 8, -7.68f);
                } else {
                    comp = new PointF(forTopic.getWidth() * 0.5f - 2.88f, -7.68f);
                }
                //
                forTopic.toWorldPoint(comp);
                SelectionBox selectBox = new SelectionBox(shape);
                selectBox.mode = 10;
                selectBox.setBounds(comp.x, comp.y, comp.x + 16, 16 + comp.y);
                markers.add(selectBox);
            }
        }
    }

    /**
     * Clear all markers.
     */
    public void clearMarkers() {
        // Only markers are cleared; callout panels, extra markers and the tooltip keep their
        // content.
        markers.clear();
    }

    /**
     * Add marker for the selected boundary without sub topics.
     */
    public final void addDrillMarker() {
        // Needs a document model, an editor, and a selected boundary with no sub topics.
        if ((mapView.getDocumentModel() == null) || (mapView.getDocumentModel().getEditor() == null))
            return;
        DiagramShape shape = mapView.getDocumentModel().getEditor().getSelectedShape();
        if ((shape == null) || (shape.asBoundary() == null))
            return;
        BoundaryShape edge = shape.asBoundary();
        if (edge == null)
            return;
        if (edge.getSubCount() > 0)
            return;
        //
        MindShape st = edge.findChild(false);
        if (st == null)
            return;
        // The layout comes from the sibling topic of the boundary's first child, or from the main
        // idea when there is none.
        Topic topic = st.getSiblingTopic(true);
        if (topic == null)
            topic = shape.getDocument().findMainIdeaTopic(false);
        if (topic == null)
            return;
        //
        PointF comp = new PointF();
        // The boundary's text style rotation minus 200 picks a line allowance: 7 or 8 give 5, 5,
        // 6, 9 or 10 give 2, and anything else gives 1.
        int style = edge.getShapeTextStyle().getRotation() - 200;
        float drawline = (style == 7) || (style == 8) ? 5 : ((style == 5) || (style == 6) || (style == 9) || (style == 10) ? 2 : 1);
        LayoutMode layout = topic.getLayout();
        // Left side: the marker ends padding plus the allowance left of the boundary's left mid
        // point, 8 units up. With that point at (50, 200) and an allowance of 1, x = 50 - (8 + 8 +
        // 4 + 1) = 29 and y = 192. Map and Tree choose a side by comparing the boundary's centre x
        // with the topic's.
        if ((layout == LayoutMode.OLyt_LeftMap) || ((layout == LayoutMode.OLyt_Map) &&
                (edge.getCenter().getXValue() < topic.getCenter().getXValue())) || (layout == LayoutMode.OLyt_LeftTree) ||
                ((layout == LayoutMode.OLyt_Tree) && (edge.getCenter().getXValue() < topic.getCenter().getXValue()))) {
            comp = new PointF(0, shape.getHeight() * 0.5f);
            shape.toWorldPoint(comp);
            comp.set(comp.x - (arrowSize + arrowSize + padding + drawline), comp.y - arrowSize);
        } else if ((layout == LayoutMode.OLyt_RightMap) || ((layout == LayoutMode.OLyt_Map) &&
                (edge.getCenter().getXValue() >= topic.getCenter().getXValue())) || (layout == LayoutMode.OLyt_RightTree) ||
                ((layout == LayoutMode.OLyt_Tree) && (edge.getCenter().getXValue() >= topic.getCenter().getXValue()))) {
            comp = new PointF(shape.getWidth(), shape.getHeight() * 0.5f);
            shape.toWorldPoint(comp);
            // Right side: the marker starts padding plus the allowance to the right of the right
            // mid point.
            comp.set(comp.x + (padding + drawline), comp.y - arrowSize);
        } else if (layout == LayoutMode.OLyt_Top) {
            // Top and bottom: the marker is centred on the edge midpoint by subtracting one
            // arrowSize. It sits above by two arrow sizes plus padding and the allowance, or below
            // by padding and the allowance. Other layouts leave comp at (0, 0).
            comp = new PointF(shape.getWidth() * 0.5f, 0);
            shape.toWorldPoint(comp);
            comp.set(comp.x - arrowSize, comp.y - (arrowSize + arrowSize + padding + drawline));
        } else if (layout == LayoutMode.OLyt_Bottom) {
            comp = new PointF(shape.getWidth() * 0.5f, shape.getHeight());
            shape.toWorldPoint(comp);
            comp.set(comp.x - arrowSize, comp.y + (padding + drawline));
        }
        //
        SelectionBox selectBox = new SelectionBox(edge);
        // The boundary drill marker is mode 5, a markerSize square; drawMarkerShapes skips it.
        selectBox.mode = 5;
        selectBox.setBounds(comp.x, comp.y, comp.x + markerSize, markerSize + comp.y);
        markers.add(selectBox);
    }

    /**
     * Draw markers for shapes in a document.
     *
     * @param canvas The canvas to draw.
     */
    @Deprecated
    public void drawMarkers(Canvas canvas) {
        // Reads element 0 of the view matrix, its x scale.
        final float[] matrixValues = new float[9];
        mapView.getViewMatrix().getValues(matrixValues);
        //
        for (int i = 0; i < 25; i++) {
            // Entry i becomes round(i * scale); at scale 1.5, entries 2, 7 and 12 become 3, 11 and
            // 18.
            pathPoints[i] = Math.round(i * matrixValues[0]);
        }
        //
        synchronized (markers) {
            // Drawing happens under the markers lock.
            drawMarkerShapes(canvas);
        }
    }

    /**
     * Get the anchor point of the toggle icon based on topic layout.
     *
     * @param forTopic The topic to compute.
     */
    public PointF computeAnchor(Topic forTopic) {
        // Returns (0, 0) for a null topic.
        if (null == forTopic || mapView == null) return new PointF();

        LayoutMode layout = forTopic.getLayout();
        PointF out = new PointF();

        // Vertical lift is half the icon height, less half the topic height when the topic is
        // collapsible. halfIconHeight 8 and height 30 give 8 - 15 = -7, so the anchor moves 7
        // units down instead of 8 up.
        float inlayOffset = halfIconHeight;
        if (forTopic.isCollapsible()) inlayOffset -= forTopic.getHeight() * 0.5f;

        // Left layouts move left of the local bounds by measureLabelWidth.
        if (layout == LayoutMode.OLyt_LeftMap || layout == LayoutMode.OLyt_TimeLeft) {
            float labelWidth = measureLabelWidth(forTopic);
            RectF localBounds = forTopic.getLocalBounds(true);
            out = new PointF(forTopic.getWidth() - localBounds.width(), forTopic.getHeight() * 0.5f);
            forTopic.toWorldPoint(out);
            out.set(out.x - labelWidth, out.y - inlayOffset);
        } else if (layout == LayoutMode.OLyt_TimeLeft) {
            float labelWidth = measureLabelWidth(forTopic);
            out = new PointF(0, forTopic.getHeight() * 0.5f);
            forTopic.toWorldPoint(out);
            out.set(out.x - labelWidth, out.y - inlayOffset);
        } else if ((layout == LayoutMode.OLyt_RightMap) || (layout == LayoutMode.OLyt_Map) ||
                (layout == LayoutMode.OLyt_MapACW) || (layout == LayoutMode.OLyt_MapDown) ||
                (layout == LayoutMode.OLyt_TimeRight) || (layout == LayoutMode.OLyt_TimeRightTurn) ||
                (layout == LayoutMode.OLyt_TreeTable) || (layout == LayoutMode.OLyt_TreeTableLeft)) {
            // Right layouts move right of the local bounds by the same label margin.
            float labelWidth = measureLabelWidth(forTopic);
            RectF localBounds = forTopic.getLocalBounds(true);
            out = new PointF(localBounds.width(), forTopic.getHeight() * 0.5f);
            forTopic.toWorldPoint(out);
            out.set(out.x + labelWidth, out.y - inlayOffset);
        } else if (layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_TimeTop) {
            // Top layouts centre above the top edge, raised by the icon height, bottomGap and 1
            // more.
            out = new PointF(forTopic.getWidth() * 0.5f, 0);
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - iconHeight - bottomGap - 1);
        } else if ((layout == LayoutMode.OLyt_TreeUp) || (layout == LayoutMode.OLyt_LeftTreeUp) ||
                (layout == LayoutMode.OLyt_RightTreeUp)) {
            // Upward trees take x from TreeLayoutUtil.offsetX, which is told whether the layout is
            // OLyt_RightTreeUp.
            float offsetX = TreeLayoutUtil.offsetX(forTopic.getWidth() * 0.5f,
                    forTopic.getWidth(), (layout == LayoutMode.OLyt_RightTreeUp));
            //
            out = new PointF(offsetX, 0);
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - iconHeight + lineGap);
        } else if (layout == LayoutMode.OLyt_Bottom || layout == LayoutMode.OLyt_TopBottom ||
                layout == LayoutMode.OLyt_TimeBottom || layout == LayoutMode.OLyt_TreeTableTop) {
            // Bottom layouts anchor at twice the topic height below the top, plus bottomGap.
            out = new PointF(forTopic.getWidth() * 0.5f, forTopic.getHeight() + forTopic.getHeight());
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y + bottomGap);
        } else if ((layout == LayoutMode.OLyt_Tree) || (layout == LayoutMode.OLyt_LeftTree) ||
                (layout == LayoutMode.OLyt_RightTree)) {
            float offsetX = TreeLayoutUtil.offsetX(forTopic.getWidth() * 0.5f,
                    forTopic.getWidth(), (layout == LayoutMode.OLyt_RightTree));
            //
            out = new PointF(offsetX, forTopic.getHeight() + forTopic.getHeight());
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - lineGap);
        } else if (layout == LayoutMode.OLyt_TimeTreeUp) {
            // The same timeline rules as in addTopicMarkers, except that the style value comes
            // from getStyleValue.
            float offs = LayoutConstants.TIME_OFFSET;
            if (forTopic.getShapeType() == ElementId.ID4_MainTopic) {
                offs = LayoutConstants.TIME_SPACING;
            }
            int val = forTopic.getStyleValue();
            if ((val == 28) || (val == 29) || (val == 30)) {
                offs = Math.min(offs, forTopic.getWidth() * 0.5f);
            }
            out = new PointF(offs, 0);
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - iconHeight + lineGap);
        } else if (layout == LayoutMode.OLyt_TimeTreeDown) {
            float offs = LayoutConstants.TIME_OFFSET;
            if (forTopic.getShapeType() == ElementId.ID4_MainTopic) {
                offs = LayoutConstants.TIME_SPACING;
            }
            int val = forTopic.getStyleValue();
            if ((val == 28) || (val == 29) || (val == 30)) {
                offs = Math.min(offs, forTopic.getWidth() * 0.5f);
            }

            out = new PointF(offs, forTopic.getHeight() + forTopic.getHeight());
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - lineGap);
        } else if (layout == LayoutMode.OLyt_Bubble) {
            out = new PointF(forTopic.getWidth(), forTopic.getHeight() * 0.5f);
            ShapeNode parent = forTopic.getSuperShape();

            if (parent != null && !forTopic.isRootLevel()) {
                // The same outward push as in addTopicMarkers, with halfIconHeight in the radius:
                // vector (30, 40) and radius 28 give (16.8, 22.4). This case returns directly.
                PointF dist = forTopic.getPositionData().subtract(parent.getPositionData()).toPointF();

                float radius = forTopic.getWidth() * 0.5f + halfIconHeight;
                float maxScale = (float) Math.sqrt(Math.pow(dist.x, 2) + Math.pow(dist.y, 2));
                float scale = 1;
                if (maxScale != 0)
                    scale = (radius + maxScale) / maxScale;
                PointF p2 = new PointF(dist.x * scale, dist.y * scale);
                out = new PointF(p2.x - dist.x, p2.y - dist.y);

                forTopic.toWorldPoint(out);
                out.set(out.x + forTopic.getWidth() * 0.5f - halfIconHeight,
                        out.y + forTopic.getWidth() * 0.5f - halfIconHeight);
                return out;
            }
            // A root topic starts 1.5 icon heights left of its centre, at the top; otherwise the
            // start is (width, half height).
            if (forTopic.isRootLevel()) {
                out = new PointF(forTopic.getWidth() * 0.5f - (iconHeight * 1.5f), 0);
            }
            forTopic.toWorldPoint(out);
            out.set(out.x + padding * 0.5f, out.y - halfIconHeight);
        } else if (layout == LayoutMode.OLyt_Sector) {
            // Sector and circle return (0, 0) unless the topic is editing or selected.
            DiagramShape selectedTopic = mapView.getDocumentModel().getEditor().getSelectedShape();
            if (!forTopic.isEditing() && forTopic != selectedTopic) {
                return out;
            }
            if (forTopic.getFrameDepth() == 0) {
                if (!forTopic.isRootLevel() && (!forTopic.isFloating() && forTopic.getSuperId() == 0 || forTopic.getSubCount() <= 0)) {
                    out = new PointF(forTopic.getWidth() * 0.5f, 0);
                } else {
                    out = new PointF(forTopic.getWidth() * 0.5f - 2.0f * halfIconHeight, halfIconHeight * 0.3f);
                }
            } else {
                // A framed sector topic uses getSector(0.5, 1.0), without the 8 unit inset used by
                // addTopicMarkers.
                out = forTopic.getSector(0.5f, 1.0f);
                out.set(out.x + forTopic.getWidth() * 0.5f, out.y + forTopic.getHeight() * 0.5f);
            }
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - halfIconHeight);
        } else if (layout == LayoutMode.OLyt_Circle) {
            DiagramShape selectedTopic = mapView.getDocumentModel().getEditor().getSelectedShape();
            if (!forTopic.isEditing() && forTopic != selectedTopic) {
                return out;
            }
            if (!forTopic.isRootLevel() && (!forTopic.isFloating() && forTopic.getSuperId() == 0 || forTopic.getSubCount() <= 0)) {
                out = new PointF(forTopic.getWidth() * 0.5f, 0);
            } else {
                out = new PointF(forTopic.getWidth() * 0.5f - 2.0f * halfIconHeight, halfIconHeight * 0.3f);
            }
            forTopic.toWorldPoint(out);
            out.set(out.x - halfIconHeight, out.y - halfIconHeight);
        } else if (LayoutConstants.isFishLeftMode(layout)) {
            // Rotation here means getAngle beyond 0.01.
            boolean isRotate = Math.abs(forTopic.getAngle()) > 0.01;
            if (isRotate) {
                if (forTopic.hasFishLayout(true)) {
                    out = new PointF(Math.min(0.0f, forTopic.getWidth() - forTopic.getLabelWidth()), forTopic.getHeight() * 0.5f);
                    forTopic.toWorldPoint(out);
                    out.x = out.x - (iconHeight - 2);
                    out.y -= iconHeight + 4;
                } else {
                    out = new PointF(Math.max(forTopic.getWidth(), forTopic.getLabelWidth()), forTopic.getHeight() * 0.5f);
                    forTopic.toWorldPoint(out);
                    out.x -= iconHeight - 2;
                    out.y += 3;
                }
            } else {
                // Unrotated left fish: moved left by how far the label extends past the width,
                // then by a full icon height plus padding.
                out = new PointF(-Math.max(0.0f, forTopic.getLabelWidth() - forTopic.getWidth()), forTopic.getHeight() * 0.5f);
                forTopic.toWorldPoint(out);
                out.x -= iconHeight + padding;
                out.y -= halfIconHeight;
            }
        } else if (LayoutConstants.isFishRightMode(layout)) {
            boolean isRotate = Math.abs(forTopic.getAngle()) > 0.01;
            if (isRotate) {
                if (forTopic.hasFishLayout(true)) {
                    out = new PointF(Math.min(0.0f, forTopic.getWidth() - forTopic.getLabelWidth()), forTopic.getHeight() * 0.5f);
                    forTopic.toWorldPoint(out);
                    out.x -= 1;
                    out.y += 3;
                } else {
                    out = new PointF(Math.max(forTopic.getWidth(), forTopic.getLabelWidth()), forTopic.getHeight() * 0.5f);
                    forTopic.toWorldPoint(out);
                    out.x -= 1;
                    out.y -= iconHeight + 3;
                }
            } else {
                // Unrotated right fish: placed to the right of the wider of width and label, plus
                // half an icon.
                out = new PointF(Math.max(forTopic.getWidth(), forTopic.getLabelWidth()), forTopic.getHeight() * 0.5f);
                forTopic.toWorldPoint(out);
                out.x = out.x + halfIconHeight;
                out.y -= halfIconHeight;
            }
        } else if (forTopic.getShapeType() == ElementId.ID4_Callout) {
            Shape calloutItem = null;
            if (forTopic.asGroup() != null)
                calloutItem = forTopic.asGroup().getAnchorShape();

            // The side defaults to right when there is no anchor shape.
            boolean isRight = true;
            if ((calloutItem != null) && (calloutItem.asTopic() != null)) {
                isRight = ConnectPoints.isOnRight(calloutItem.asTopic());
            } else {
                if ((calloutItem != null) && (calloutItem.asBoundary() != null)) {
                    isRight = ConnectPoints.isOnRight(calloutItem.asBoundary().findChild(false));
                }
            }

            RectF boundBox = forTopic.getLocalBounds(true);
            if (isRight) {
                out = new PointF(boundBox.width(), forTopic.getHeight() * 0.5f);
                forTopic.toWorldPoint(out);
                out.set(out.x + padding, out.y - halfIconHeight);
            } else {
                out = new PointF(forTopic.getWidth() - boundBox.width(), forTopic.getHeight() * 0.5f);
                forTopic.toWorldPoint(out);
                out.x = out.x - (halfIconHeight + halfIconHeight + padding);
                out.y -= halfIconHeight;
            }
        } else if (ConnectPoints.isOnRight(forTopic)) {
            RectF boundBox = forTopic.getLocalBounds(true);
            out = new PointF(boundBox.width(), forTopic.getHeight() * 0.5f);
            forTopic.toWorldPoint(out);
            out.set(out.x + padding, out.y - halfIconHeight);
        } else {
            RectF boundBox = forTopic.getLocalBounds(true);
            out = new PointF(forTopic.getWidth() - boundBox.width(), forTopic.getHeight() * 0.5f);
            forTopic.toWorldPoint(out);
            out.x = out.x - (halfIconHeight + halfIconHeight + padding);
            out.y -= halfIconHeight;
        }
        return out;
    }

    /**
     * Draw markers for shapes
     *
     * @param canvas The canvas to draw.
     */
    public final void drawMarkerShapes(Canvas canvas) {
        // The view scale is read once for all markers.
        float matrixScale = mapView.getMatrixScale();
        RectF tempBox = new RectF();
        // Position of the marker among consecutive markers of the same tree-table topic
        int nTemp = 0;
        for (int i = 0; i < markers.size(); i++) {
            // Out-of-range modes count as 0.
            final int selectBoxType = clampMarkerType(markers.get(i).mode);
            MindShape shape = markers.get(i).getOwner();
            if (shape == null) continue;

            //
            RectF bounds = new RectF(shape.getBounds(true));
            // tempBox starts at the marker's own bounds and is replaced below in every branch.
            tempBox.set(markers.get(i).getBounds());
            //
            canvas.save();
            boolean isRoot;
            // Tree-table topics draw their row markers in the topic's own frame, with the root
            // matrix and the view matrix concatenated onto the canvas.
            if ((selectBoxType != 7) && (selectBoxType != 8) && (selectBoxType != 11) && (selectBoxType != 5)) {
                Topic topic = shape.asTopic();
                if ((topic != null) && (LayoutConstants.isTreeTableMode(topic.getLayout()))) {
                    // nTemp counts consecutive markers with the same owner and restarts when the
                    // owner changes.
                    if ((i != 0) && (markers.get(i - 1).getOwner() != shape))
                        nTemp = 0;
                    nTemp++;
                    //
                    Matrix matrix = new Matrix();
                    shape.getRootMatrix(matrix);
                    if (!mapView.getViewMatrix().isIdentity()) matrix.postConcat(mapView.getViewMatrix());
                    canvas.concat(matrix);
                    float width = bounds.width();
                    float gap = spacing;
                    // The first marker in the list uses a gap of -2 instead of 2.
                    if (i == 0) {
                        gap = -gap;
                    }
                    // Example: width 120, second marker of its owner, gap 2: x = 120 - 16 * 2 = 88
                    // and y = -14.
                    tempBox.offsetTo(width - (gap + markerSize) * nTemp, -markerSize);
                    isRoot = true;
                } else {
                    // Other markers are drawn in screen space, from their bounds scaled by the
                    // view scale.
                    tempBox.set(scaleRect(markers.get(i).getBounds(), matrixScale));
                    isRoot = false;
                }
            } else {
                tempBox.set(scaleRect(markers.get(i).getBounds(), matrixScale));
                isRoot = false;
            }

            // Modes 7 and 5 are never drawn here, and modes 8 and 11 pass through without drawing;
            // drawToggleMarkers draws 8 and 11.
            if ((selectBoxType == 7) || (selectBoxType == 5)) {
                canvas.restore();
                continue;
            }

            if (selectBoxType == 9) {
                // Mode 9 drill marker: a gradient background using the same four colours that
                // appendStopDrillSymbol exports.
                LinearGradient linearGradient = new LinearGradient(tempBox.left, tempBox.top, tempBox.right, tempBox.bottom,
                        new int[]{Color.argb(255, 255, 255, 255), Color.argb(255, 240, 245, 240), Color.argb(255, 225, 235, 225), Color.argb(255, 200, 215, 200)},
                        new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.REPEAT);
                //
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(linearGradient);
                canvas.drawRect(tempBox, paint);
                //
                paint.reset();
                // paint.reset removed the shader, so the overlays are flat colours.
                paint.setColor(Color.argb(20, 0, 255, 40));
                //
                if (hitIndex == i + 11000) {
                    // The hovered marker, with hitIndex equal to i + 11000, gets an extra tint.
                    canvas.drawRect(tempBox, paint);
                }
                //
                paint.setColor(Color.argb(20, 160, 186, 160));
                //
                canvas.drawRect(tempBox, paint);
                //
                PathData stopDrillPath = new PathData();
                // The arrow outline uses pathPoints, divided by the view scale in the tree-table
                // branch because the canvas there already carries it. At identity, the eight
                // points from the box corner are (2, 7), (7, 2), (12, 7), (9, 7), (9, 12), (5,
                // 12), (5, 7) and (2, 7), with the apex at (7, 2).
                stopDrillPath.addPolyline(new PointF[]{
                        new PointF(tempBox.left + (pathPoints[2] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[7] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[7] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[2] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[12] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[7] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[9] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[7] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[9] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[12] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[5] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[12] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[5] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[7] / (isRoot ? matrixScale : 1.0f))),
                        new PointF(tempBox.left + (pathPoints[2] / (isRoot ? matrixScale : 1.0f)), tempBox.top + (pathPoints[7] / (isRoot ? matrixScale : 1.0f)))
                }, 8);
                stopDrillPath.closePath();
                //
                RecordedPath recordedDrillPath = RecordedPath.obtain();
                stopDrillPath.drawTo(recordedDrillPath);
                // The reset paint keeps the FILL style, so the outline is drawn filled.
                paint.setColor(Color.argb(255, 70, 160, 0));
                canvas.drawPath(recordedDrillPath, paint);
                recordedDrillPath.recycle();
            }
            canvas.restore();
        }
    }

    /**
     * Walk the markers of the given shapes; currently draws nothing.
     *
     * @param canvas The canvas to draw.
     * @param shapes The list of shapes.
     */
    public void drawMarkersFor(Canvas canvas, Vector<MindShape> shapes) {
        mapView.getMatrixScale();
        new RectF();
        for (int i = 0, j = markers.size(); i < j; i++) {
            final int selectBoxType = markers.get(i).mode;
            if (shapes.contains(markers.get(i).getOwner())) {
            }
        }
    }

    /**
     * Add a stop drill-down symbol.
     *
     * @param root The root node to append.
     */
    public final void appendStopDrillSymbol(DomNode root) {
        DomNode symbolEl = DomNode.newNodeWithTag("symbol");
        // The fixed id stopdrill is what mode 9 use elements reference.
        symbolEl.setIdAttribute("id", "stopdrill");
        root.addChild(symbolEl);

        FillStyle fill = new FillStyle();
        int[] stops = new int[]{0, 25, 75, 100};
        int[] colors = new int[]{Color.rgb(255, 255, 255), Color.rgb(240, 245, 240),
                Color.rgb(225, 235, 225),
                Color.rgb(200, 215, 200)};
        // Four stops at 0, 25, 75 and 100, with the colours drawMarkerShapes uses for the
        // on-screen gradient.
        fill.setFromArrays(FillType.PT_Linear, stops, colors, 4, 90, 0);

        // Resets pathPoints to unscaled units, which also changes later canvas drawing until
        // drawMarkers rescales it.
        for (int i = 0; i < 25; i++) {
            pathPoints[i] = i;
        }

        // With bounds starting at (1, 1), the arrow spans x 3 to 13 and y 3 to 13.
        RectF bounds = new RectF(1, 1, 10, 10);
        PathData p = PathData.obtain();
        p.addPolyline(new PointF[]{
                new PointF(bounds.left + (pathPoints[2]), bounds.top + (pathPoints[7])),
                new PointF(bounds.left + (pathPoints[7]), bounds.top + (pathPoints[2])),
                new PointF(bounds.left + (pathPoints[12]), bounds.top + (pathPoints[7])),
                new PointF(bounds.left + (pathPoints[9]), bounds.top + (pathPoints[7])),
                new PointF(bounds.left + (pathPoints[9]), bounds.top + (pathPoints[12])),
                new PointF(bounds.left + (pathPoints[5]), bounds.top + (pathPoints[12])),
                new PointF(bounds.left + (pathPoints[5]), bounds.top + (pathPoints[7])),
                new PointF(bounds.left + (pathPoints[2]), bounds.top + (pathPoints[7]))
        }, 8);
        p.closePath();
        //
        RectF bounds2 = new RectF();
        RecordedPath rdPath = RecordedPath.obtain();
        p.drawTo(rdPath);
        // The bounds of that outline, (3, 3, 13, 13), grown by 2 on every side give (1, 1, 15, 15)
        // for the gradient background.
        rdPath.computeBounds(bounds2, false);
        rdPath.recycle();
        //
        DomNode gele = DomNode.newNodeWithTag("g");
        gele.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
        symbolEl.addChild(gele);
        bounds2.inset(-2, -2);
        gele.addChildren(SvgIds.buildFillElements(fill, bounds2, null, null, 0, false, true, 0, false, 0));

        FillStyle secondFill = new FillStyle();
        // The arrow itself is drawn on top in a solid colour.
        secondFill.setSolidColor(new EDColor(70, 160, 0, 255));

        gele.addChildren(SvgIds.buildFillElements(secondFill, bounds, p, null, 0, false, true, 0, false, 0));
        p.recycle();
    }

    /**
     * Move all callout panels.
     *
     * @param dx Horizontal offset.
     * @param dy Vertical offset.
     */
    public void offsetCalloutPanels(float dx, float dy) {
        // Moves every panel by dx and dy in place.
        for (int i = 0; i < calloutPanels.size(); i++) {
            RectF box = calloutPanels.get(i).bounds;
            box.offset(dx, dy);
            calloutPanels.get(i).bounds.set(box);
        }
    }

    /**
     * Bounds of the callout panel of a topic.
     *
     * @param topic The topic.
     * @return The panel bounds, or an empty rectangle.
     */
    public RectF getCalloutBounds(Topic topic) {
        for (int i = 0; i < calloutPanels.size(); i++) {
            if (calloutPanels.get(i).getTarget() == topic) {
                // Returns the panel's own bounds object, so editing it moves that panel; the empty
                // rectangle returned when there is no panel is new each time.
                return calloutPanels.get(i).bounds;
            }
        }
        return new RectF();
    }

    /**
     * Append float icons to the root node.
     *
     * @param root The root node to append.
     */
    public void appendFloatIcons(DomNode root) {
        int marker = markers.size();
        // float_icon is reused across calls and reset before use.
        DomNode floatFlagEl = root.findById("float_icon");
        if (floatFlagEl == null) {
            floatFlagEl = DomNode.newNodeWithTagAndCollections("g");
            root.addChild(floatFlagEl);
        } else {
            floatFlagEl.reset();
        }

        floatFlagEl.setIdAttribute("id", "float_icon");
        // With no markers, the group is taken back out of root.
        if (marker <= 0) {
            root.removeChild(floatFlagEl);
        }
        //
        int drillCount = 0, commentCount = 0, taskCount = 0, linkCount = 0, attachmentCount = 0, noteCount = 0;
        // Counts each mode after clamping, so out-of-range modes count as comments.
        for (int i = 0; i < marker; i++) {
            final int nMode = clampMarkerType(markers.get(i).mode);

            switch (nMode) {
                case 0:
                    commentCount++;
                    break;
                case 1:
                    taskCount++;
                    break;
                case 2:
                    linkCount++;
                    break;
                case 3:
                    attachmentCount++;
                    break;
                case 4:
                    noteCount++;
                    break;
                // Each mode 7 marker gets its own plus symbol at once.
                case 7:
                    appendPlusSymbol(root, markers.get(i));
                    break;
                case 9:
                    drillCount++;
                    break;
                default:
                    break;
            }
        }

        // Each shared symbol is added at most once per call, under the ids the use elements
        // reference.
        try {
            if (drillCount > 0) {
                appendStopDrillSymbol(root);
            }
            if (noteCount > 0) {
                buildNoteSymbol(root, "note");
            }
            if (linkCount > 0) {
                buildHyperlinkSymbol(root, "hyperlink");
            }
            if (taskCount > 0) {
                buildTaskInfoSymbol(root, "taskinfo");
            }
            if (commentCount > 0) {
                buildCommentSymbol(root, "comment");
            }
            if (attachmentCount > 0) {
                buildEditSymbol(root, "attachment");
            }
        } catch (Exception e) {
            // An exception skips the remaining symbols and is printed; the method itself returns
            // normally.
            e.printStackTrace();
        }
    }

    /**
     * Map layout mode
     *
     * @return map layout mode
     */
    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    /**
     * Get the float icon bounds.
     *
     * @return The rectangle of float icon.
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * The topic hovered.
     *
     * @return hoverTopic
     */
    public Topic getHoverTopic() {
        return hoverTopic;
    }

    /**
     * Extra markers, hit-tested before the other markers.
     *
     * @return extraMarkers
     */
    public List<SelectionBox> getExtraMarkers() {
        return extraMarkers;
    }

    /**
     * Hit test for markers
     *
     * @param point The point to test.
     * @return The hit index if any.
     */
    public int hitTest(PointF point) {
        // Reset first, so a miss leaves -1.
        hitIndex = -1;
        //
        if (tooltip.indexes.size() > 0) {
            // A tooltip row hit is returned exactly as tooltip.hitIndex gives it.
            int index = tooltip.hitIndex(point);
            hitIndex = index;
            if (index != -1) {
                return index;
            }
        }
        // Extra markers are scanned last to first, so the later one wins where two overlap.
        for (int i = extraMarkers.size() - 1; i >= 0; i--) {
            if (extraMarkers.get(i).hitTest(point)) {
                hitIndex = i + 1000;
                return hitIndex;
            }
        }

        // Markers are scanned the same way; a hit on markers[3] returns 11003.
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).hitTest(point)) {
                hitIndex = i + 11000;
                return hitIndex;
            }
        }
        return hitIndex;
    }

    /**
     * The tooltip bounding rect.
     *
     * @return tipBounds
     */
    public RectF getTipBounds() {
        return tipBounds;
    }

    /**
     * The pending topic.
     *
     * @return pendingTopic
     */
    public Topic getPendingTopic() {
        return pendingTopic;
    }

    /**
     * Get source index for current line layout mode.
     *
     * @return sourceIndex
     */
    public int getSourceIndex() {
        return sourceIndex;
    }

    /**
     * Get the marker tooltip.
     *
     * @return tooltip
     */
    public SelectionIndex getTooltip() {
        return tooltip;
    }

    /**
     * Get the current callout panel.
     *
     * @return calloutPanel
     */
    public LabelSelection getCalloutPanel() {
        return calloutPanel;
    }

    /**
     * Get callout panels for topics.
     *
     * @return calloutPanels
     */
    public List<LabelSelection> getCalloutPanels() {
        return calloutPanels;
    }

    /**
     * Measure the label margin for comment/callout.
     *
     * @param topic The topic to measure.
     * @return The label margin for specified map layout.
     */
    public float measureLabelWidth(Topic topic) {
        // The local mapView shadows the field and comes from the topic.
        DiagramPage mapView;
        if (topic != null) {
            mapView = topic.getDocument();
        } else {
            mapView = null;
        }
        float margin = 0;
        // A null topic, or a topic without a document, gives 0.
        if (mapView == null) return 0;
        LayoutMode layout = topic.getLayout();
        // The margin depends on the text alignment and the page's horizontal spacing.
        if (LayoutConstants.isMapSideMode(layout)) {
            int aglin = topic.getShapeTextStyle().getAlignment();
            float spacing = LayoutConstants.getLeftOffset(mapView.hSpacing);
            // Example with spacing 40: alignment 1 gives max(15.2 + 1, 11) = 16.2, and alignment 2
            // leaves 0.
            switch (aglin) {
                case 1:
                case 9:
                    margin = Math.max(spacing * 0.38F + 1.0F, 11.0F);
                    break;
                case 2:
                case 7:
                case 10:
                    break;
                // Alignment 8 scales spacing by 1.3 and then falls through to cases 3 and 4: 40
                // becomes 52 and the margin 26.
                case 8:
                    spacing *= 1.3F;
                case 3:
                case 4:
                    margin = spacing * 0.5F;
                    break;
                default:
                    margin = Math.max(spacing * 0.38F + 2.0F, 11.0F);
                    break;
            }
            // Left map adds 7 with a floor of 16, and the other layouts subtract 7 with a floor of
            // 2. So 16.2 becomes 23.2 or 9.2, and 0 becomes 16 or 2.
            margin = layout == LayoutMode.OLyt_LeftMap ? Math.max(margin + 7.0F, 16.0F) : Math.max(margin - 7.0F, 2.0F);
        } else if (layout == LayoutMode.OLyt_TimeLeft) {
            // Timeline-left uses a fixed 16; all other layouts give 0.
            margin = 16;
        }
        return margin;
    }

    /**
     * Clamp a marker type to 0..12; other values become 0.
     *
     * @param type markerType
     * @return The clamped type.
     */
    public static int clampMarkerType(int type) {
        // 12 stays 12, while 13 and -1 both become 0.
        if ((type >= 0) && (type <= 12)) return type;
        return 0;
    }
}
