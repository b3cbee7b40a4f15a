/*
 * Connects a parent topic to one child topic in a mind map, and builds, stores, draws and exports
 * the path between them. Three steps run in order: layoutConnectorEnds picks page-space end points
 * from the layout mode, updateDrag or updateDragUsing stores those points with their midpoint, and
 * renderInto with drawStyledPath writes the styled path into the first PathGeometry relative to
 * that midpoint. drawWithBounds turns the geometry into a plain or tapered outline in view pixels,
 * reuses a cached outline while its inputs are unchanged, and onFlagsChanged builds export groups
 * from the same path. The style fields are read and written through XML attributes, Kiwi objects
 * and undo state, and each reader mirrors the order of its writer.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.edit.command.ActionManager;
import app.edit.command.TextRunState;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import j.h.c.h.layout.Connector;
import app.sector.geom.PathGeometry;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.diagram.theme.StyleMetrics;
import sketch.layout.TreeLayoutUtil;
import app.format.types.ElementId;
import app.util.AppLogger;
import app.util.TextUtil;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 思维导图连接线，兼容 Flexo 样式/粗细/线型等属性。
 */
public class MindMapConnector extends LineConnector implements Cloneable {

    /**
     * Chooses the case in drawStyledPath, whose switch handles 0 to 11 and draws nothing for any
     * other value. Values read from XML, Kiwi objects, metrics or undo state pass through
     * LayoutConstants.clampLevel, but setFlexoStyle, updateDrag and applyStyleAndRefresh store
     * theirs unchanged. Style 0 or 7 also decides whether renderInto clips the path to the topic
     * outlines.
     */
    public int flexoStyle = 0;//连接线样式
    /**
     * Read from the LineStyle attribute through clampLineStyle, so it stays within 0 to 5 on that
     * path. Copied by copyShape and clone.
     */
    public int lineStyle = 0;//线型
    public float weight;//暂时无用
    /**
     * Zero means a plain stroke. Any non-zero value makes drawWithBounds and onFlagsChanged build
     * a tapered outline whose outer offset starts from this value, switches the line pattern to 1
     * and rounds corners by 10. toObject writes it to the Kiwi object only when it is not 0.
     */
    public float thickness;//线条粗细
    /**
     * The document density zoom at the moment cachedPath was last stored. drawWithBounds compares
     * it with the current zoom before reusing the cache.
     */
    public float lastDensityZoom;

    /**
     * Created lazily by the first drawWithBounds that reaches the stroke step. After that it holds
     * the last outline built outside edit-style rendering.
     */
    public PathData cachedPath;
    /** The page-to-view matrix cachedPath was made with: it holds view pixels. */
    public Matrix cachedMatrix = new Matrix();
    /** The thickness and style cachedPath was made with. */
    private float cachedThickness;
    private int cachedFlexoStyle;

    /**
     * The constructor leaves this false, so a new connector draws nothing until copyShape, clone,
     * setDrawEnabled or a qualifying drag turns it on. No code in this class sets it back to
     * false.
     */
    public boolean drawEnabled = false;//取决于绘制时位置点的移动，移动大于一定值时，绘制

    /**
     * 创建 Flexo 连接线并初始化样式与路径容器。
     */
    public MindMapConnector(Context context) {
        // The superclass sets up the style, geometry list, begin and end points and document
        // fields that every method below reads.
        super(context);
        this.shapeType = ElementId.ID4_MMConnector;
        this.flexoStyle = 0;
        this.thickness = 0f;
        // A rounding of 3 is the default corner rounding of the connector line style.
        this.style.line.rounding = 3.0f;
        // One empty PathGeometry is added up front so getGeometryAt(0) has a target.
        // updateDragUsing returns early when no geometry exists, so removing this would stop that
        // path from drawing.
        PathGeometry pathGeometry = new PathGeometry();
        this.geometries.add(pathGeometry);
        // The position starts at the origin. updateDrag later moves it to the midpoint of the end
        // points, and geometry points are stored relative to it.
        this.position = new PathPoint(0f, 0f);
    }

    /**
     * 将索引映射为连接线线宽。
     */
    public static float thicknessFromIndex(int index) {
        // Maps a picker index to a line thickness: index 0 gives 0, 1 gives 1, 3 gives 5 and 5
        // gives 10. Any index below 0 or above 5 gives 0, which drawWithBounds treats as no taper.
        float[] values = new float[]{0f, 1f, 3f, 5f, 7f, 10f};
        if (index >= 0 && index < 6) {
            return values[index];
        }
        return 0f;
    }

    /**
     * 返回连接线线宽设置。
     */
    public float getThickness() {
        return thickness;
    }

    /**
     * 解析 Flexo 连接线的样式属性。
     */
    public final void parseAttributes(XmlPullParser parser) {
        // Reads the attributes of the current MMConnector start tag and leaves the parser position
        // unchanged. Unknown attribute names are skipped. A non-numeric FlexoStyle or LineStyle
        // value makes Integer.parseInt throw NumberFormatException, and that exception leaves this
        // method and parseChildShape, whose catch covers only XmlPullParserException and
        // IOException.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            switch (name) {
                // Clamped by LayoutConstants.clampLevel, the same rule readExtra,
                // applyLayoutParams and paintShape use, so a value from XML ends up in the same
                // range as one from a Kiwi object.
                case "FlexoStyle":
                    flexoStyle = LayoutConstants.clampLevel(
                            Integer.parseInt(parser.getAttributeValue(i))
                    );
                    break;
                case "LineStyle":
                    lineStyle = clampLineStyle(
                            Integer.parseInt(parser.getAttributeValue(i))
                    );
                    break;
                // The thickness goes through TextUtil.parseFloatSafe instead of Float.parseFloat
                // and is stored without clamping. writeXml writes it back with String.valueOf, for
                // example "3.0".
                case "Thickness":
                    thickness = TextUtil.parseFloatSafe(
                            parser.getAttributeValue(i)
                    );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置连接线样式
     */
    public void setFlexoStyle(int flexoStyle) {
        // Stores the value as given, without clampLevel. Callers must pass a style that
        // drawStyledPath handles, or the connector draws no path.
        this.flexoStyle = flexoStyle;
    }

    /**
     * 设置线宽
     */
    public void setWeight(float weight) {
        // The value is only stored here and copied by copyShape and clone. Nothing in this class
        // reads it for drawing.
        this.weight = weight;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    /**
     * 控制是否允许重绘。
     */
    public void setDrawEnabled(boolean enable) {
        this.drawEnabled = enable;
    }

    /**
     * 在父节点的子节点中查找以本连接线为上级连接的节点。
     */
    public Topic findPeerNode(final Topic pendant) {
        // Finds the child topic this connector leads to. It uses the given topic as the parent, or
        // getSuperShape when given null, then returns the first collected child whose getToSuperId
        // equals this connector's getIdValue. It returns null when there is no parent or no child
        // matches. updateDrag, renderInto, drawStyledPath and drawTimeRightConnector all stop
        // early on a null result.
        Topic mindShape = pendant;
        if (null == mindShape) {
            mindShape = this.getSuperShape();
        }
        if (null == mindShape) return null;

        // The child list is filled fresh on each call, so the scan is linear in the parent's
        // children and finds a child added since the last call.
        Vector<Topic> offsetVector = new Vector<>();
        mindShape.collectChildren(offsetVector, false, false, false);
        Iterator<Topic> offsetIterator = offsetVector.iterator();
        while (offsetIterator.hasNext()) {
            Topic next = offsetIterator.next();
            if (next.getToSuperId() == this.getIdValue()) {
                return (next);
            }
        }

        return null;
    }

    /**
     * 根据拖拽位置重建几何并更新锚点。
     */
    public void updateDrag(PointF startPoint, PointF endPoint, int flexoStyle, int flag, boolean sticky) {
        // Stores new end points and rebuilds the path. The parent comes from the document by
        // getSuperId, and the child comes from findPeerNode. When there is no document, no parent
        // or no child, the method returns before touching any field, so the old points, style and
        // geometry stay.
        Topic selfNode = null;
        if (null != this.document) {
            selfNode = document.getTopicById(this.getSuperId());
        }
        Topic peerNode = this.findPeerNode(selfNode);
        if (selfNode == null || peerNode == null) {
            return;
        }
        this.beginPoint.set(startPoint);
        this.endPoint.set(endPoint);
        this.flexoStyle = flexoStyle;
        // The position is the midpoint of the two ends. For a start at (100, 40) and an end at
        // (300, 120) it becomes (200, 80). renderInto then stores path points relative to it.
        this.position.setXValue((this.beginPoint.x + this.endPoint.x) * 0.5f);
        this.position.setYValue((this.beginPoint.y + this.endPoint.y) * 0.5f);

        PathGeometry firstGeometry = this.getGeometryAt(0);
        // When geometry 0 is missing, a fresh one is inserted at index 0, so renderConnector
        // always gets a target here.
        if (null == firstGeometry) {
            firstGeometry = new PathGeometry();
            this.getGeometries().add(0, firstGeometry);
        }
        // flag becomes orderIndex in drawStyledPath, where -1 means "look up this connector's
        // index under the parent". sticky becomes edgePreview and does not reach the path code.
        this.renderConnector(selfNode, firstGeometry, flag, sticky);
        // updateMatrix and updateBounds must follow the geometry rebuild so the shape transform
        // and bounds match the new midpoint and path.
        this.updateMatrix();
        this.updateBounds(false);

        // For example an end at (701, 301) turns drawing on, while one at (701, 300) or (700, 500)
        // does not. A connector already enabled stays enabled either way.
        if (this.endPoint.x > 700f && this.endPoint.y > 300f) {
            this.drawEnabled = true;
        }
    }

    /**
     * 生成普通连接线路径。
     */
    public void renderConnector(Topic selfNode, PathGeometry geometry, int orderIndex, boolean edgePreview) {
        // Uses renderInto with overrideStart false, so the styled cases add their alignment stubs
        // at the start.
        renderInto(selfNode, geometry, orderIndex, edgePreview, false);
    }

    /**
     * Rebuilds the given geometry as an open path. It returns without change when there is no
     * document or geometry. Once past that check it clears the old segments first, so every later
     * outcome, including an empty path, replaces what was there. The path is built in page
     * coordinates and shifted by the position only at the end.
     */
    public void renderInto(Topic selfNode, PathGeometry geometry, int orderIndex,
                           boolean edgePreview, boolean overrideStart) {
        if (null == this.document || null == geometry) return;
        geometry.clearSegments();
        boolean handled = false;
        geometry.setClosed(false);

        // PathData comes from a pool. Every branch below falls through to the recycle at the end,
        // so an early return added inside the branches would leak the object.
        PathData pathData = PathData.obtain();

        // Time-right layouts get their own loop-shaped path from drawTimeRightConnector, and no
        // outline clipping is applied to it.
        if (selfNode != null && (selfNode.getLayout() == LayoutMode.OLyt_TimeRight || selfNode.getLayout() == LayoutMode.OLyt_TimeRightTurn)) {
            drawTimeRightConnector(pathData, selfNode);
        } else {
            Topic peerNode = null;
            boolean angledStart = false;
            boolean angledEnd = false;
            // The direct-line shortcut applies only to style 0 outside fishbone layouts. A topic
            // whose text style rotation is 4 is joined from its centre instead of from the stored
            // end point. With both ends at 4 the line runs from centre to centre.
            if (selfNode != null && !LayoutConstants.isFishMode(selfNode.getLayout()) && this.flexoStyle == 0) {
                peerNode = this.findPeerNode(selfNode);
                angledStart = (4 == selfNode.getShapeTextStyle().getRotation());
                angledEnd = (peerNode != null && 4 == peerNode.getShapeTextStyle().getRotation());
                if (angledStart && angledEnd) {
                    pathData.moveTo(selfNode.getPositionData().toPointF());
                    pathData.lineTo(peerNode.getPositionData().toPointF());
                } else if (angledStart) {
                    pathData.moveTo(selfNode.getPositionData().toPointF());
                    pathData.lineTo(this.getEndPt());
                } else if (angledEnd) {
                    pathData.moveTo(this.getBeginPt());
                    pathData.lineTo(peerNode.getPositionData().toPointF());
                }
                // A two-point path means one of the three shortcut branches ran. Otherwise the
                // styled path is built into the same, still empty, pathData.
                if (pathData.pointCount() == 2) {
                    handled = true;
                }
            }

            if (!handled) {
                this.drawStyledPath(pathData, orderIndex, edgePreview, overrideStart);
            }

            // The start is trimmed at the parent outline for a rotated parent, a main idea parent
            // or style 7, so a path that begins at a centre does not draw across the topic box.
            if (selfNode != null && !LayoutConstants.isFishMode(selfNode.getLayout())) {
                if (angledStart || selfNode.getShapeType() == ElementId.ID4_MainIdea || this.flexoStyle == 7) {
                    PathData shapePath = PathData.obtain();
                    selfNode.drawOutline(shapePath);
                    pathData.intersectFirst(shapePath, new PointF());
                    shapePath.recycle();
                }
                // peerNode is found again here because the first block ran only for style 0, so
                // for style 7 it is still null at this point.
                if (this.flexoStyle == 7 || this.flexoStyle == 0) {
                    if (null == peerNode) {
                        peerNode = this.findPeerNode(selfNode);
                    }
                    // The end is trimmed at the child outline for style 7, or for style 0 when the
                    // child is rotated.
                    if (angledEnd || this.flexoStyle == 7) {
                        PathData shapePath = PathData.obtain();
                        peerNode.drawOutline(shapePath);
                        pathData.intersectAndCut(shapePath, new PointF(), true);
                        shapePath.recycle();
                    }
                }
            }
        }

        // The shift makes the stored points relative to the connector's midpoint. With the
        // position at (200, 80), the page point (100, 40) is stored as (-100, -40). layoutChildren
        // adds the position back when it measures bounds.
        pathData.translate(-position.getXValue(), -position.getYValue());
        geometry.loadFrom(pathData);
        pathData.recycle();
    }

    /**
     * 根据显式起止点更新连接线。
     */
    public void updateDragUsing(PointF fromPt, PointF toPt, int togglePhase, Connector mindLinkage) {
        // Works like updateDrag, but the path comes from mindLinkage.calcPath, and clipping uses
        // the linkage's own start and end topics. A null linkage, a missing parent or a missing
        // child leaves every field unchanged.
        if (null == mindLinkage) return;
        Topic topTopic = null;
        if (null != this.document) {
            topTopic = document.getTopicById(this.getSuperId());
        }
        Topic botTopic = this.findPeerNode(topTopic);
        if (topTopic == null || botTopic == null) {
            return;
        }
        this.beginPoint.set(fromPt);
        this.endPoint.set(toPt);
        this.flexoStyle = togglePhase;
        this.position.setXValue((this.beginPoint.x + this.endPoint.x) * 0.5f);
        // The midpoint is stored before the geometry check, so a connector without geometries
        // still gets new end points, style and position.
        this.position.setYValue((this.beginPoint.y + this.endPoint.y) * 0.5f);

        // Unlike updateDrag, this path does not create a geometry when none exists. It returns
        // before any path work, and the drawEnabled check at the end is then skipped.
        if (!this.hasGeometries()) {
            return;
        }
        PathGeometry facetGeometry = this.getGeometryAt(0);
        if (null != facetGeometry) {
            facetGeometry.clearSegments();
            facetGeometry.setClosed(false);

            // togglePhase serves both as the stored style and as the phase passed to calcPath.
            PathData pathData = mindLinkage.calcPath(this, togglePhase);
            // A null or empty result leaves geometry 0 cleared from the steps above. updateMatrix
            // and updateBounds are then not called, so the old matrix and bounds stay.
            if (pathData != null && !pathData.isEmpty()) {
                Topic beginShape = mindLinkage.getStartTopic();
                MindShape endShape = mindLinkage.getEndTopic();

                // The rotation test here reads getStyleValue on the linkage topics, where
                // renderInto reads the text style rotation. The value 4 has the same role in both.
                boolean angledStart = (4 == beginShape.getStyleValue());
                boolean angledEnd = endShape != null && (4 == endShape.getStyleValue());

                if (!LayoutConstants.isFishMode(beginShape.getLayout())) {
                    if (angledStart || beginShape.getShapeType() == ElementId.ID4_MainIdea || this.flexoStyle == 7) {
                        PathData shapePath = PathData.obtain();
                        beginShape.drawOutline(shapePath);
                        pathData.intersectFirst(shapePath, new PointF());
                        shapePath.recycle();
                    }
                    if (this.flexoStyle == 7 || this.flexoStyle == 0) {
                        // When the linkage gives no end topic, the child found by findPeerNode is
                        // used. If that also fails, the end is left unclipped.
                        if (null == endShape) {
                            endShape = this.findPeerNode(beginShape);
                        }
                        if (endShape != null && (angledEnd || this.flexoStyle == 7)) {
                            PathData shapePath = PathData.obtain();
                            endShape.drawOutline(shapePath);
                            pathData.intersectAndCut(shapePath, new PointF(), true);
                            shapePath.recycle();
                        }
                    }
                }

                // Shifted by the position just set, as in renderInto, so geometry 0 stays relative
                // to the midpoint.
                pathData.translate(-this.getPositionData().getXValue(), -this.getPositionData().getYValue());
                facetGeometry.loadFrom(pathData);

                this.updateMatrix();
                this.updateBounds(false);
            }
        }

        // This check runs even when calcPath returned nothing.
        if (this.endPoint.x > 700f && this.endPoint.y > 300f) {
            this.drawEnabled = true;
        }
    }

    /**
     * 根据样式度量更新连接线样式与线宽。
     */
    @Override
    public void applyLayoutParams(StyleMetrics metrics, boolean explicit, boolean preserveScale) {
        // Applies theme metrics when a parent topic exists. The style comes from metrics.getMode
        // clamped, unless both this connector's style2 and the parent's text style carry flag 1
        // and explicit is false. The thickness comes from metrics.getScale unless style flag 32768
        // is set. copyAttributesFrom sets that flag, so a thickness taken from a topic survives a
        // theme refresh.
        MindShape startPt = null;
        if (null != this.document) {
            startPt = document.getTopicById(this.getSuperId());
        }
        if (startPt == null) {
            return;
        }

        // custom is true only when both flags are set. A flag on just one side still lets the
        // theme style through.
        boolean custom = false;
        if (this.style2.hasFlag(1)) {
            if (startPt.getShapeTextStyle().hasFlag(1)) {
                custom = true;
            }
        }

        if (explicit || !custom) {
            this.flexoStyle = LayoutConstants.clampLevel(metrics.getMode());
            // The second argument is true here, while readExtra passes true only when style2 lacks
            // flag 1.
            this.style2.applyAlignment(this.flexoStyle, true);
        }
        if (!this.style.hasFlag(32768)) {
            this.setThickness(metrics.getScale());
        }
    }

    @Override
    public int getIndexInSuper() {
        // Returns the slot, in the parent's getSubShapeIds list, of the first child whose
        // getToSuperId equals this connector's getId. It returns -1 when there is no document, no
        // parent or no match. drawStyledPath calls this when it is given a negative orderIndex.
        if (null == this.document) return (-1);

        MindShape theSpuerShape = this.getSuperTopic();
        if (theSpuerShape != null && document != null) {
            // The list is read through the document on each step, so the loop works from ids alone
            // and skips ids the document cannot resolve.
            for (int offset = 0; offset < theSpuerShape.getSubShapeIds().size(); ++offset) {
                MindShape mindShape = document.getShapeThemeById(theSpuerShape.getSubShapeIds().get(offset));
                if (mindShape != null && mindShape.getToSuperId() == this.getId()) {
                    return (offset);
                }
            }
        }

        return (-1);
    }

    @Override
    public void registerId(BackgroundController document, KWObject kiwiShape, int viewShape) {
        super.registerId(document, kiwiShape, viewShape);
    }

    @Override
    public void prepareWrite(BackgroundController document) {
        super.prepareWrite(document);
    }

    @Override
    public void readExtra(BackgroundController document, KWObject kwObject, int recordIndex, ElementId motifId) {
        // Only fields present in the Kiwi object override the current values, so an absent field
        // keeps the constructor's 0. This matches toObject, which omits zero values. The style is
        // clamped and also pushed into style2's alignment.
        if (kwObject._getFlexoStyle() != null) {
            this.flexoStyle = LayoutConstants.clampLevel(kwObject.getFlexoStyle());
            this.style2.applyAlignment(this.flexoStyle, !this.style2.hasFlag(1));
        }
        // The thickness is stored both in the field and, through applyCharSpacing, in style2.
        if (kwObject._getThickness() != null) {
            this.thickness = kwObject.getThickness();
            this.style2.applyCharSpacing(kwObject.getThickness(), false);
        }
        // The superclass reads the common shape data after these connector fields.
        super.readExtra(document, kwObject, recordIndex, motifId);
    }

    /**
     * 读取思维导图连接线子节点（MMConnector）。
     */
    @Override
    public boolean parseChildShape(XmlPullParser xmlPullParser, String finalNamePath, int canvasContentTag) {
        // Consumes events until the END_TAG named finalNamePath. An MMConnector start tag is read
        // here with parseAttributes. Any other start tag goes to the superclass, and a true result
        // from it means that call has already moved the parser, so next() is skipped for that
        // turn. After the loop, layoutChildren recomputes bounds from the loaded geometry. A
        // parser or IO error prints the stack trace and returns false without running
        // layoutChildren.
        try {
            while (!finalNamePath.equals(xmlPullParser.getName()) || XmlPullParser.END_TAG != xmlPullParser.getEventType()) {
                boolean recover = true;
                if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && null != xmlPullParser.getName()) {
                    String name = xmlPullParser.getName();
                    switch (name) {
                        case "MMConnector":
                            this.parseAttributes(xmlPullParser);
                            break;
                        default:
                            recover = !super.parseChildShape(xmlPullParser, xmlPullParser.getName(), canvasContentTag);
                            break;
                    }
                }
                if (recover) {
                    xmlPullParser.next();
                }
            }
            this.layoutChildren();
            return (true);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return (false);
        }
    }

    /**
     * 记录撤销/重做附加状态。
     */
    @Override
    public void saveState(TextRunState textMemento) {
        // Saves undo state in a set order: superclass data first, then flexoStyle into spanStarts
        // only when kind has bit 2 or 4 set, then the thickness into spanSizes every time.
        // paintShape reads the lists back with cursors in the same order, so both methods must add
        // and take the same entries under the same kind test.
        if (null == textMemento) return;
        super.saveState(textMemento);
        if ((textMemento.kind & 6) > 0) {
            textMemento.spanStarts.add(this.flexoStyle);
        }
        textMemento.spanSizes.add(this.thickness);
    }

    /**
     * 写入 Flexo 连接线到 XML。
     */
    @Override
    public void writeXml(XmlElement xmlElement, int flags) {
        // The MMConnector child goes in before the superclass writes its own children.
        // parseChildShape finds it by tag name, and parseAttributes reads back the FlexoStyle and
        // Thickness names written here. lineStyle and weight are not written.
        XmlElement tempNode = XmlElement.createTagged("MMConnector");
        xmlElement.addChild(tempNode);
        tempNode.setAttrString("FlexoStyle", String.valueOf(this.flexoStyle));
        tempNode.setAttrString("Thickness", String.valueOf(this.thickness));
        super.writeXml(xmlElement, flags);
    }

    /**
     * 将连接线属性写入 Kiwi 对象。
     */
    @Override
    public void toObject(BackgroundController document, KWObject kwObject, int zOrder) {
        // Zero values are left out, and readExtra then keeps its defaults, so a 0 style or 0
        // thickness still comes back as 0.
        super.toObject(document, kwObject, zOrder);
        if (0 != this.flexoStyle) {
            kwObject.setFlexoStyle(this.flexoStyle);
        }
        if (0f != this.thickness) {
            kwObject.setThickness(this.thickness);
        }
    }

    /**
     * A bone of a fishbone head (a main idea or floating topic) runs on along its slant to the
     * head's spine, at the head's middle, wherever the layout put the turned topic's box.
     */
    private static void runOnToSpine(Topic head, PointF from, PointF foot) {
        // rise is the vertical run of the bone from start to end. Only heads that can rotate move
        // the foot, and a horizontal bone (rise 0) is left as is, since it would never reach the
        // spine's y.
        float rise = foot.y - from.y;
        if (head.canRotate() && rise != 0) {
            // t is how far past the current foot, measured in bone lengths, the spine lies. For
            // from (0, 0), foot (10, 20) and a head y of 30: rise 20, t = 0.5, and the foot moves
            // by (5, 10) to (15, 30), staying on the same slant.
            float t = (head.getPosition().getYValue() - foot.y) / rise;
            foot.offset((foot.x - from.x) * t, rise * t);
        }
    }

    /**
     * 复制并开启绘制。
     */
    @Override
    public MindMapConnector copyShape(int copyMode) {
        // Copies the four connector fields onto the superclass copy and turns drawing on. A null
        // superclass copy gives null.
        Shape theCopy = super.copyShape(copyMode);
        if (null == theCopy) return null;
        MindMapConnector mmConnector = theCopy.asPageShape();
        mmConnector.flexoStyle = this.flexoStyle;
        mmConnector.lineStyle = this.lineStyle;
        mmConnector.weight = this.weight;
        mmConnector.thickness = this.thickness;
        mmConnector.setDrawEnabled(true);
        return (mmConnector);
    }

    /**
     * 按布局模式计算连接线端点。
     */
    public void layoutConnectorEnds(Topic topConnect, Topic topChild, PointF reachStart, PointF reachEnd) {
        // Works out page-space end points: reachStart on the topChild side and reachEnd on the
        // topConnect side. Both are written in place, and a null topic leaves them untouched. The
        // branch is picked by topChild's layout, with Auto handled as Map. Most branches pick a
        // side of each box by comparing positions, and they use bottom corners instead of side
        // middles for collapsible topics.
        if (topChild == null || topConnect == null) {
            return;
        }
        LayoutMode type = topChild.getLayout();
        if (type == LayoutMode.OLyt_Auto) {
            type = LayoutMode.OLyt_Map;
        }
        boolean isCollTop = topConnect.isCollapsible();
        boolean isCollSub = topChild.isCollapsible();
        int nTopRotation = topConnect.getShapeTextStyle().getRotation();
        int nSubRotation = topChild.getShapeTextStyle().getRotation();
        RectF topRect = new RectF();
        // Top and bottom layouts measure topConnect with getLocalBounds(true). Other layouts use
        // false.
        if (type == LayoutMode.OLyt_TopBottom || type == LayoutMode.OLyt_Top || type == LayoutMode.OLyt_Bottom) {
            topRect.set(topConnect.getLocalBounds(true));
        } else {
            topRect.set(topConnect.getLocalBounds(false));
        }
        RectF subRect = topChild.getLocalBounds(false);
        // For rotations 19, 18, 16 and 8 on topConnect, the rect is inset on both sides by the gap
        // between its left edge and getBounds().left. For a local left of 0 and a bounds left of
        // 10, the rect loses 10 on each side, 20 in width.
        if (topConnect.getShapeTextStyle().getRotation() == 19 ||
                topConnect.getShapeTextStyle().getRotation() == 18 ||
                topConnect.getShapeTextStyle().getRotation() == 16) {
            topRect.inset(topConnect.getBounds().left - topRect.left, 0);
        } else if (topConnect.getShapeTextStyle().getRotation() == 8) {
            topRect.inset(topConnect.getBounds().left - topRect.left, 0);
        }
        // For rotations 8, 19 and 16 on topChild, the rect is inset on both sides by the gap
        // between its right edge and getBounds().right.
        if (topChild.getShapeTextStyle().getRotation() == 8) {
            subRect.inset(subRect.right - topChild.getBounds().right, 0);
        } else if (topChild.getShapeTextStyle().getRotation() == 19) {
            subRect.inset(subRect.right - topChild.getBounds().right, 0);
        } else if (topChild.getShapeTextStyle().getRotation() == 18) {
            // Rotation 18 moves left by that gap and sets right to getBounds().right, and top then
            // shifts by newRight minus that same right, which is 0. For a right of 120 and a
            // bounds right of 100, left moves 20 and right becomes 100.
            subRect.left += subRect.right - topChild.getBounds().right;
            float right = subRect.right;
            float newRight = subRect.right = right - (right - topChild.getBounds().right);
            subRect.top += newRight - topChild.getBounds().right;
        } else if (topChild.getShapeTextStyle().getRotation() == 16) {
            subRect.inset(subRect.right - topChild.getBounds().right, 0);
        }
        // 标注节点按自身中心与尺寸计算矩形
        if (topChild.getShapeType() == ElementId.ID4_Callout) {
            // The callout rect is centred on the position. A callout at (50, 40) sized 20 by 10
            // gives the rect (40, 35, 60, 45).
            PointF memPoint = new PointF(topChild.position.getXValue() - topChild.getWidth() * 0.5f, topChild.position.getYValue() - topChild.getHeight() * 0.5f);
            RectF calloutRect = new RectF(memPoint.x, memPoint.y,
                    memPoint.x + topChild.getWidth(), memPoint.y + topChild.getHeight());
            subRect = calloutRect;
        }
        // For style 7 with neither topic collapsible, outside fishbone and time-right layouts,
        // both ends are the topic centres. renderInto later trims a style 7 path back to both
        // outlines.
        if (!LayoutConstants.isFishMode(type)
                && type != LayoutMode.OLyt_TimeRight
                && type != LayoutMode.OLyt_TimeRightTurn
                && this.flexoStyle == 7 && !isCollTop && !isCollSub) {
            reachStart.set(topChild.position.toPointF());
            reachEnd.set(topConnect.position.toPointF());
            return;
        }
        ElementId subType = topChild.getShapeType();
        // In side-by-side map layouts the child's x decides the side. For a parent at x 100 and a
        // child at 300 with the rect (250, 80, 350, 120), reachStart is (250, 100), the middle of
        // the child's left edge, and reachEnd is the middle of the parent's right edge. A child
        // main idea that is not collapsible uses its centre instead.
        if (LayoutConstants.isMapSideMode(type)) {
            //判断左右
            if (topConnect.position.getXValue() < topChild.position.getXValue()) {
                if (subType == ElementId.ID4_MainIdea) {
                    if (isCollSub) {
                        reachStart.set(subRect.left, subRect.bottom);
                    } else {
                        reachStart.set(topChild.position.toPointF());
                    }
                } else {
                    if (isCollSub) {
                        reachStart.set(subRect.left, subRect.bottom);
                    } else {
                        reachStart.set(subRect.left, subRect.top + subRect.height() * 0.5f);
                    }
                }

                // A collapsible parent takes the line from its bottom corner on the child's side,
                // not from the middle of that edge.
                if (isCollTop) {
                    reachEnd.set(topRect.right, topRect.bottom);
                } else {
                    reachEnd.set(topRect.right, topRect.top + topRect.height() * 0.5f);
                }
            } else {
                if (subType == ElementId.ID4_MainIdea) {
                    if (isCollSub) {
                        reachStart.set(subRect.right, subRect.bottom);
                    } else {
                        reachStart.set(topChild.position.toPointF());
                    }
                } else {
                    if (isCollSub) {
                        reachStart.set(subRect.right, subRect.bottom);
                    } else {
                        reachStart.set(subRect.right, subRect.top + subRect.height() * 0.5f);
                    }
                }

                if (isCollTop) {
                    reachEnd.set(topRect.left, topRect.bottom);
                } else {
                    reachEnd.set(topRect.left, topRect.top + topRect.height() * 0.5f);
                }
            }
        } else if (type == LayoutMode.OLyt_Tree) {
            // Tree layouts start at the child's x, half the rect height below its centre, which is
            // the middle of its bottom edge. The end stays on the parent's facing side.
            if (topConnect.position.getXValue() < topChild.position.getXValue()) {
                reachStart.set(topChild.position.getXValue(),
                        topChild.position.getYValue() + subRect.height() * 0.5f);
                if (isCollTop) {
                    reachEnd.set(topRect.right, topRect.bottom);
                } else {
                    reachEnd.set(topRect.right, topRect.top + topRect.height() * 0.5f);
                }
            } else {
                reachStart.set(topChild.position.getXValue(),
                        topChild.position.getYValue() + subRect.height() * 0.5f);
                if (isCollTop) {
                    reachEnd.set(topRect.left, topRect.bottom);
                } else {
                    reachEnd.set(topRect.left, topRect.top + topRect.height() * 0.5f);
                }
            }
        } else if (type == LayoutMode.OLyt_TreeUp) {
            // The upward tree is the same, with the start half a rect height above the child's
            // centre, on its top edge.
            if (topConnect.getPosition().getXValue() < topChild.getPosition().getXValue()) {
                reachStart.set(topChild.getPosition().getXValue(),
                        topChild.getPosition().getYValue() - subRect.height() * 0.5f);
                if (isCollTop) {
                    reachEnd.set(topRect.right, topRect.bottom);
                } else {
                    reachEnd.set(topRect.right, topRect.top + topRect.height() * 0.5f);
                }
            } else {
                reachStart.set(topChild.getPosition().getXValue(),
                        topChild.getPosition().getYValue() - subRect.height() * 0.5f);
                if (isCollTop) {
                    reachEnd.set(topRect.left, topRect.bottom);
                } else {
                    reachEnd.set(topRect.left, topRect.top + topRect.height() * 0.5f);
                }
            }
        } else if (LayoutConstants.isLeftTreeMode(type)) {
            // Left-tree layouts hand both points and both rects to TreeLayoutUtil.layoutNode.
            TreeLayoutUtil.layoutNode(topConnect, topChild, reachStart, reachEnd, topRect, subRect);
        } else if (type == LayoutMode.OLyt_Top) {
            // A Top layout joins the child's top edge to the parent's bottom edge, each at its own
            // centre x.
            reachStart.set(topChild.position.getXValue(), subRect.top);
            reachEnd.set(topConnect.position.getXValue(), topRect.bottom);
        } else if (type == LayoutMode.OLyt_Bottom) {
            reachStart.set(topChild.position.getXValue(), subRect.bottom);
            reachEnd.set(topConnect.position.getXValue(), topRect.top);
        } else if (type == LayoutMode.OLyt_TopBottom) {
            //判断上下
            if (topConnect.getPosition().getYValue() < topChild.getPosition().getYValue()) {
                // The child below the parent gets the Top wiring, and any other child gets the
                // Bottom wiring.
                reachStart.set(topChild.getPosition().getXValue(), subRect.top);
                reachEnd.set(topConnect.getPosition().getXValue(), topRect.bottom);
            } else {
                reachStart.set(topChild.getPosition().getXValue(), subRect.bottom);
                reachEnd.set(topConnect.getPosition().getXValue(), topRect.top);
            }
        } else if (type != LayoutMode.OLyt_TimeRight && type != LayoutMode.OLyt_TimeRightTurn) {
            // The start y comes from the bottom of the topic that getTopicAt returns for the
            // parent id, or from the child's own bottom when it returns null.
            if (type == LayoutMode.OLyt_TimeBottom) {
                Topic firstBroTopic = topChild.getTopicAt(topConnect.getId(), false);
                if (firstBroTopic != null) {
                    reachStart.set(topChild.getPosition().getXValue(), firstBroTopic.getLocalBounds(false).bottom);
                } else {
                    reachStart.set(topChild.getPosition().getXValue(), subRect.bottom);
                }
                reachEnd.set(topConnect.getPosition().getXValue(), topRect.top);
            } else if (type == LayoutMode.OLyt_TimeTreeUp) {
                // A main topic sits TIME_SPACING in from its left edge, and other topics sit
                // TIME_OFFSET in.
                float offset;
                if (topChild.getShapeType() == ElementId.ID4_MainTopic) {
                    offset = LayoutConstants.TIME_SPACING;
                } else {
                    offset = LayoutConstants.TIME_OFFSET;
                }
                boolean needBend;
                // Rotations outside both lists need a bend. Rotations 1, 2, 5, 6 and 8 start on
                // the child's top edge at left plus offset.
                if (nSubRotation != 28 && nSubRotation != 29 && nSubRotation != 30) {
                    if (nSubRotation != 1 && nSubRotation != 2 && nSubRotation != 5 && nSubRotation != 6 && nSubRotation != 8) {
                        needBend = true;
                    } else {
                        reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() - subRect.height() * 0.5f);
                        needBend = false;
                    }
                } else if (!(offset > topChild.getWidth() * 0.5f)) {
                    needBend = true;
                } else {
                    offset = topChild.getWidth() * 0.5f;
                    reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() - subRect.height() * 0.5f);
                    needBend = false;
                }

                // In both time-tree layouts the end sits on the parent's left side.
                if (isCollTop) {
                    reachEnd.set(topRect.left, topRect.bottom);
                } else {
                    reachEnd.set(topRect.left, topRect.top + topRect.height() * 0.5f);
                }

                // For a bend, a vertical line runs from (left plus offset, child centre y) to the
                // end's y and is crossed with the child's outline. The last crossing becomes the
                // start. With no crossing, the start falls back to the bottom edge at left plus
                // offset.
                if (needBend) {//需要拐弯
                    reachStart.set(subRect.left + offset, topChild.getPosition().getYValue());
                    PointF cEndPoint = new PointF(reachStart.x, reachEnd.y);
                    PathData tmpPath = PathData.obtain();
                    tmpPath.addLinePair(reachStart.x, reachStart.y, cEndPoint.x, cEndPoint.y);
                    //计算求交
                    PathData pPianet = PathData.obtain();
                    topChild.buildOutlinePath(pPianet, true);
                    Vector<PointF> v = tmpPath.intersectPoints(pPianet);
                    tmpPath.recycle();
                    pPianet.recycle();
                    if (v.size() > 0) {
                        reachStart.set(v.lastElement());
                    } else {
                        reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() + subRect.height() * 0.5f);
                    }
                }
            } else if (type == LayoutMode.OLyt_TimeTreeDown) {
                // The mirror of the TimeTreeUp branch, with the no-bend starts on the child's
                // bottom edge.
                float offset;
                if (topChild.getShapeType() == ElementId.ID4_MainTopic) {
                    offset = LayoutConstants.TIME_SPACING;
                } else {
                    offset = LayoutConstants.TIME_OFFSET;
                }
                boolean needBend;
                if (nSubRotation != 28 && nSubRotation != 29 && nSubRotation != 30) {
                    if (nSubRotation != 1 && nSubRotation != 2 && nSubRotation != 5 && nSubRotation != 6 && nSubRotation != 8) {
                        needBend = true;
                    } else {
                        reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() + subRect.height() * 0.5f);
                        needBend = false;
                    }
                } else if (!(offset > topChild.getWidth() * 0.5)) {
                    needBend = true;
                } else {
                    offset = topChild.getWidth() * 0.5f;
                    reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() + subRect.height() * 0.5f);
                    needBend = false;
                }

                if (isCollTop) {
                    reachEnd.set(topRect.left, topRect.bottom);
                } else {
                    reachEnd.set(topRect.left, topRect.top + topRect.height() * 0.5f);
                }

                if (needBend) {//需要拐弯
                    reachStart.set(subRect.left + offset, topChild.getPosition().getYValue());
                    PointF cEndPoint = new PointF(reachStart.x, reachEnd.y);
                    PathData tmpPath = PathData.obtain();
                    tmpPath.addLinePair(reachStart.x, reachStart.y, cEndPoint.x, cEndPoint.y);
                    //计算求交
                    PathData pPianet = PathData.obtain();
                    topChild.buildOutlinePath(pPianet, true);
                    Vector<PointF> v = tmpPath.intersectPoints(pPianet);
                    tmpPath.recycle();
                    pPianet.recycle();
                    if (v.size() > 0) {
                        reachStart.set(v.lastElement());
                    } else {
                        reachStart.set(subRect.left + offset, topChild.getPosition().getYValue() + subRect.height() * 0.5f);
                    }
                }
            } else {
                // Fishbone right layouts work in topConnect's local frame, whose points go through
                // its root matrix. There y equals the box height at the bottom edge, and slant is
                // height times the sine of ANGLE_RADIANS.
                boolean isFishRight = LayoutConstants.isFishRightMode(type);
                float extra = 1.0f;
                if (isFishRight) {
                    Matrix matrix = new Matrix();
                    topConnect.getRootMatrix(matrix);
                    float fishAngle = LayoutConstants.ANGLE_RADIANS;
                    double height = topConnect.getHeight();
                    double angle = fishAngle;
                    float slant = (float) (height * Math.sin(angle));
                    // The spacing grows with the zoom factor of the density zoom. A child with
                    // super id 0 instead scales FISH_SPACING directly by densityZoom.
                    float spacing = LayoutConstants.zoomFactor(this.document.densityZoom) * LayoutConstants.FISH_SPACING;
                    if (topConnect.hasEvenChildCount()) {
                        if (topChild.getSuperId() == 0) {
                            spacing = LayoutConstants.FISH_SPACING * this.document.densityZoom;
                        }
                        // extra stays 1 for line weights above 2 and drops to 0.5 otherwise. A
                        // non-zero thickness adds another 0.5, so weight 1 with thickness 3 gives
                        // 1.0. The result lowers the line only when topConnect's rotation is 6.
                        if (!(this.getLineStyle().weight > 2.0f)) {
                            extra = 0.5f;
                        }
                        float lineExtra = this.thickness > 0.0f ? (float) (extra + 0.5) : extra;
                        float lineY = topConnect.getHeight() + (topConnect.getShapeTextStyle().getRotation() != 6 ? 0.0f : lineExtra);
                        // In the up mode the start lies past the box's right end by spacing plus
                        // slant. The end x is the first visible sub topic's top offset from the
                        // rect top, less height times the tangent of the angle, capped at
                        // -FISH_MARGIN, then divided by the cosine. With no sub topic it is
                        // -FISH_MARGIN over the cosine.
                        if (LayoutConstants.isFishUpMode(topConnect.getLayout())) {
                            float[] startPts = {topConnect.getWidth() + (spacing + slant), lineY};
                            matrix.mapPoints(startPts);
                            reachStart.set(startPts[0], startPts[1]);
                            float defaultX = -LayoutConstants.FISH_MARGIN;
                            ShapeNode firstSub = topConnect.findVisibleSubTopic(true);
                            float[] endPts = {(float) ((firstSub != null
                                    ? Math.min((float) (firstSub.getTopLeft().y - topRect.top - topConnect.getHeight() * Math.tan(angle)), -LayoutConstants.FISH_MARGIN)
                                    : defaultX) / Math.cos(angle)), lineY};
                            matrix.mapPoints(endPts);
                            reachEnd.set(endPts[0], endPts[1]);
                        } else {
                            // In the down mode the start lies left of the box by spacing plus
                            // slant.
                            float[] startPts = {-(spacing + slant), lineY};
                            matrix.mapPoints(startPts);
                            reachStart.set(startPts[0], startPts[1]);
                            float width3 = topConnect.getWidth();
                            ShapeNode lastSub = topConnect.findLastSub(true);
                            float gap;
                            // gap measures how far the last sub topic's bottom reaches below the
                            // slanted base. Only a positive gap lets the end reach past that sub
                            // topic. Otherwise the end sits FISH_MARGIN past the box width.
                            if (lastSub != null) {
                                gap = (float) (lastSub.getBottomLeft().y - (topRect.bottom - topConnect.getHeight() * Math.sin(angle)));
                            } else {
                                gap = 0.0f;
                            }
                            // When gap is under 10, the width candidate gives up 10 more, so the
                            // max leans to the sub topic term. For example, width 100 with gap 5
                            // gives a candidate of 90 before the cosine division.
                            float[] endPts = {lastSub != null && gap > 0.0f
                                    ? (float) (Math.max(lastSub.getBottomLeft().y - topRect.top + LayoutConstants.FISH_MARGIN, topConnect.getWidth() - (gap < 10.0 ? 10 : 0))
                                    / Math.cos(angle)) : LayoutConstants.FISH_MARGIN + width3, lineY};
                            matrix.mapPoints(endPts);
                            reachEnd.set(endPts[0], endPts[1]);
                        }
                        // Both even-count results are then slid along their slant to the head's
                        // middle y by runOnToSpine.
                        runOnToSpine(topChild, reachStart, reachEnd);
                    } else {
                        // Without an even child count, the start sits right of the box by spacing,
                        // the slant term and the child's height, at the box's bottom y.
                        if (LayoutConstants.isFishUpMode(topConnect.getLayout())) {
                            float shift = (float) (spacing + topConnect.getHeight() * Math.tan(angle));
                            reachStart.set(topRect.right + shift + topChild.getHeight(), topRect.top + topConnect.getHeight());
                        } else {
                            reachStart.set(topRect.right + (spacing + slant) + topChild.getHeight(), topRect.top + topConnect.getHeight());
                        }
                        // The end stops FISH_MARGIN short of the last sub topic's right edge less
                        // twice its height, or of the box's left edge when there is no sub topic,
                        // at half the box height below the centre.
                        float left = topRect.left;
                        Topic lastSub = topConnect.findLastSub(true);
                        float margin;
                        if (lastSub != null) {
                            left = lastSub.getBounds().right - lastSub.getHeight() - lastSub.getHeight();
                            margin = LayoutConstants.FISH_MARGIN;
                        } else {
                            margin = LayoutConstants.FISH_MARGIN;
                        }
                        reachEnd.set(left - margin, topConnect.getPosition().getYValue() + topConnect.getHeight() * 0.5f);
                    }
                } else if (LayoutConstants.isFishLeftMode(type)) {
                    // The fishbone left branch mirrors the right one: starts move left where they
                    // moved right, and end offsets flip sign.
                    Matrix matrix = new Matrix();
                    topConnect.getRootMatrix(matrix);
                    float fishAngle = LayoutConstants.ANGLE_RADIANS;
                    double height = topConnect.getHeight();
                    double angle = fishAngle;
                    float slant = (float) (height * Math.sin(angle));
                    float spacing = LayoutConstants.zoomFactor(this.document.densityZoom) * LayoutConstants.FISH_SPACING;
                    if (topConnect.hasEvenChildCount()) {
                        if (topChild.getSuperId() == 0) {
                            spacing = LayoutConstants.FISH_SPACING * this.document.densityZoom;
                        }
                        if (!(this.getLineStyle().weight > 2.0f)) {
                            extra = 0.5f;
                        }
                        float lineExtra = this.thickness > 0.0f ? extra + 0.5f : extra;
                        float lineY = topConnect.getHeight() + (topConnect.getShapeTextStyle().getRotation() != 6 ? 0.0f : lineExtra);
                        if (LayoutConstants.isFishUpMode(topConnect.getLayout())) {
                            float[] startPts = {-(slant + spacing), lineY};
                            matrix.mapPoints(startPts);
                            reachStart.set(startPts[0], startPts[1]);
                            float width3 = topConnect.getWidth();
                            ShapeNode firstSub = topConnect.findVisibleSubTopic(true);
                            // Here gap is the box width along the slant plus spacing, less the
                            // first sub topic's reach above the rect bottom. Only a negative gap
                            // places the end by that sub topic.
                            float gap = firstSub != null ? (float) (width3 * Math.cos(angle) + spacing - (topRect.bottom - firstSub.getTopLeft().y))
                                    : 0.0f;
                            float[] endPts = {firstSub != null && gap < 0.0f
                                    ? (float) ((topRect.bottom - firstSub.getTopLeft().y) / Math.cos(angle)) : LayoutConstants.FISH_MARGIN + width3, lineY};
                            matrix.mapPoints(endPts);
                            reachEnd.set(endPts[0], endPts[1]);
                        } else {
                            float[] startPts = {topConnect.getWidth() + (spacing + slant), lineY};
                            matrix.mapPoints(startPts);
                            reachStart.set(startPts[0], startPts[1]);
                            float defaultX = -LayoutConstants.FISH_MARGIN;
                            ShapeNode lastSub = topConnect.findLastSub(true);
                            float[] endPts = {(float) ((lastSub != null
                                    ? Math.min((float) (defaultX - (lastSub.getBottomLeft().y - topRect.bottom) - topConnect.getHeight() * Math.tan(angle)),
                                    -LayoutConstants.FISH_MARGIN) : defaultX) / Math.cos(angle)), lineY};
                            matrix.mapPoints(endPts);
                            reachEnd.set(endPts[0], endPts[1]);
                        }
                        runOnToSpine(topChild, reachStart, reachEnd);
                    } else {
                        if (LayoutConstants.isFishUpMode(topConnect.getLayout())) {
                            float shift = (float) (spacing + topConnect.getHeight() * Math.tan(angle));
                            reachStart.set(topRect.left - shift - topChild.getHeight(), topRect.top + topConnect.getHeight());
                        } else {
                            reachStart.set(topRect.left - (spacing + slant) - topChild.getHeight(), topRect.top + topConnect.getHeight());
                        }
                        float right = topRect.right;
                        Topic lastSub = topConnect.findLastSub(true);
                        float margin;
                        if (lastSub != null) {
                            right = lastSub.getBounds().left + lastSub.getHeight() + lastSub.getHeight();
                            margin = LayoutConstants.FISH_MARGIN;
                        } else {
                            margin = LayoutConstants.FISH_MARGIN;
                        }
                        reachEnd.set(right + margin, topConnect.getPosition().getYValue() + topConnect.getHeight() * 0.5f);
                    }
                } else {
                    //默认匹配规则：中心连线与两节点轮廓求交
                    PointF mc1 = topChild.getPositionData().toPointF();
                    // The centre-to-centre segment is crossed with each outline, and the first
                    // crossing on each becomes that side's end, so the line meets both boxes at
                    // their edges.
                    PointF mc2 = topConnect.getPositionData().toPointF();
                    PathData line1 = PathData.obtain();
                    PathData line2 = PathData.obtain();
                    PathData line3 = PathData.obtain();
                    line1.moveTo(mc1);
                    line1.lineTo(mc2);
                    topConnect.drawOutline(line2);
                    topChild.drawOutline(line3);
                    PointF p1 = new PointF();
                    PointF p2 = new PointF();
                    Vector<PointF> v = line1.intersectPoints(line2);
                    if (v.size() > 0) {
                        p1 = v.firstElement();
                    }
                    v.clear();
                    v = line1.intersectPoints(line3);
                    if (v.size() > 0) {
                        p2 = v.firstElement();
                    }
                    // Both points are written only when no coordinate is NaN. Otherwise reachStart
                    // and reachEnd keep their incoming values.
                    if (!Float.isNaN(p1.x) && !Float.isNaN(p1.y) && !Float.isNaN(p2.x) && !Float.isNaN(p2.y)) {
                        reachStart.set(p2);
                        reachEnd.set(p1);
                    }
                    line1.recycle();
                    line2.recycle();
                    line3.recycle();
                }
            }
        } else {
            // Time-right layouts place ends by the sibling that getTopicAt returns. endAtTopLeft
            // and startAtBroRight pick the facing sides from how the parent, the sibling and the
            // next sibling sit in x.
            boolean endAtTopLeft = true;
            Topic firstBroTopic = topChild.getTopicAt(topConnect.getId(), false);
            if (firstBroTopic != null) {
                int nBroType = firstBroTopic.getShapeTextStyle().getRotation();
                RectF broRect = new RectF(firstBroTopic.getLocalBounds(false));
                boolean startAtBroRight;
                // When topConnect differs from the sibling, a third topic decides. None found
                // keeps the defaults, and a sibling right of it flips both sides.
                if (topConnect.differsFromSibling(firstBroTopic)) {
                    ShapeNode otherBroTopic = topChild.getTopicAt(firstBroTopic.getId(), false);
                    if (otherBroTopic == null) {
                        startAtBroRight = true;
                    } else if (firstBroTopic.getPosition().getXValue() > otherBroTopic.getPosition().getXValue()) {
                        endAtTopLeft = false;
                        startAtBroRight = true;
                    } else {
                        startAtBroRight = false;
                    }
                } else if (!(firstBroTopic.getPosition().getXValue() > topConnect.getPosition().getXValue())) {
                    startAtBroRight = true;
                } else {
                    endAtTopLeft = false;
                    startAtBroRight = false;
                }

                // A rotation of 5 moves the attach point half the topic height below its centre.
                // Other rotations use the centre y.
                if (startAtBroRight) {
                    if (nBroType == 5) {
                        reachStart.set(broRect.right, firstBroTopic.getPosition().getYValue() + firstBroTopic.getHeight() * 0.5f);
                    } else {
                        reachStart.set(broRect.right, firstBroTopic.getPosition().getYValue());
                    }
                } else if (nBroType == 5) {
                    reachStart.set(broRect.left, firstBroTopic.getPosition().getYValue() + firstBroTopic.getHeight() * 0.5f);
                } else {
                    reachStart.set(broRect.left, firstBroTopic.getPosition().getYValue());
                }
                if (endAtTopLeft) {
                    if (nTopRotation == 5) {
                        reachEnd.set(topRect.left, topConnect.getPosition().getYValue() + topConnect.getHeight() * 0.5f);
                    } else {
                        reachEnd.set(topRect.left, topConnect.getPosition().getYValue());
                    }
                } else if (nTopRotation == 5) {
                    reachEnd.set(topRect.right, topConnect.getPosition().getYValue() + topConnect.getHeight() * 0.5f);
                } else {
                    reachEnd.set(topRect.right, topConnect.getPosition().getYValue());
                }
            } else {
                // Without a sibling, the line runs from the child's right side to the parent's
                // left side.
                if (nSubRotation == 5) {
                    reachStart.set(subRect.right, topChild.getPosition().getYValue() + topChild.getHeight() * 0.5f);
                } else {
                    reachStart.set(subRect.right, topChild.getPosition().getYValue());
                }
                if (nTopRotation == 5) {
                    reachEnd.set(topRect.left, topConnect.getPosition().getYValue() + topConnect.getHeight() * 0.5f);
                } else {
                    reachEnd.set(topRect.left, topConnect.getPosition().getYValue());
                }
            }
        }
    }

    /**
     * 绘制连接线。
     */
    @Override
    public void draw(Canvas canvas, int drawState) {
        // Draws without a clip rect.
        drawWithBounds(canvas, drawState, null);
    }

    /**
     * 按当前样式构建路径。
     */
    public void drawStyledPath(PathData pathData, int orderIndex, boolean hasSuccessor, boolean overrideStart) {
        // Builds the styled path for the current flexoStyle into pathData in page coordinates. It
        // writes nothing unless a parent and a child both exist. The path starts at a copy of
        // beginPoint, may add a short stub, and ends at endPoint. Its shape depends on whether the
        // parent is a main idea, on the layout family, and on which side the end lies.
        Topic mindShape = this.getSuperShape();
        if (mindShape == null || null == this.document) return;
        if (this.findPeerNode(mindShape) == null) return;
        ElementId orMapKey = mindShape.getShapeType();
        int selfStyle = this.flexoStyle;
        LayoutMode layout = mindShape.getLayout();

        boolean isLeftMode = LayoutConstants.isLeftTreeMode(layout);
        // 鱼骨、时间轴模式及气泡模式下的部分样式改用直线
        if (LayoutConstants.isFishMode(layout) || layout == LayoutMode.OLyt_TimeRight || layout == LayoutMode.OLyt_TimeRightTurn
                || layout == LayoutMode.OLyt_TimeBottom || layout == LayoutMode.OLyt_Bubble
                && (selfStyle == 5 || selfStyle == 3 || selfStyle == 4 || selfStyle == 6 || selfStyle == 8
                || !this.getShapeTextStyle().hasFlag(1) && !this.hasFlag(32))) {
            // && binds tighter than ||, so every fishbone, time-right and time-bottom layout draws
            // straight, while Bubble draws straight only for styles 3, 4, 5, 6 and 8, or when
            // neither the text style flag 1 nor shape flag 32 is set.
            selfStyle = 7;
        }
        // A negative index asks for the real slot under the parent.
        if (orderIndex < 0) {
            orderIndex = this.getIndexInSuper();
        }
        // In these layouts the last child is handled as index 0. With 4 children, index 3 becomes
        // 0. Index 0 draws the stub from the begin point, while other indices start at the stub's
        // end.
        if ((layout == LayoutMode.OLyt_TopBottom || layout == LayoutMode.OLyt_Map || layout == LayoutMode.OLyt_MapACW
                || layout == LayoutMode.OLyt_MapCW || layout == LayoutMode.OLyt_MapDown) && orderIndex == mindShape.getSubCount() - 1) {
            orderIndex = 0;
        }

        // Copies keep the stored begin and end points unchanged while the stub offsets are
        // applied.
        PointF beginPoint = new PointF(this.beginPoint.x, this.beginPoint.y);
        PointF endPoint = new PointF(this.endPoint.x, this.endPoint.y);
        RectF beginBounds = new RectF();

        // Tree and time-tree layouts measure the parent with getLocalBounds(false), and other
        // layouts use true.
        if (layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_RightTree || layout == LayoutMode.OLyt_LeftTree
                || layout == LayoutMode.OLyt_TimeTreeUp || layout == LayoutMode.OLyt_TimeTreeDown) {
            beginBounds.set(mindShape.getLocalBounds(false));
        } else {
            beginBounds.set(mindShape.getLocalBounds(true));
        }

        // The deltas are how much the measured bounds exceed the topic box, never below 0. Stubs
        // push past this extra so they leave the outer edge.
        float horizDelta = Math.max(beginBounds.width() - mindShape.getWidth(), 0f);
        float vertDelta = Math.max(beginBounds.height() - mindShape.getHeight(), 0f);
        // A 0.1 tolerance treats an end at the same x as lying left, and one at the same y as
        // lying above.
        boolean endOnRight = endPoint.x - beginPoint.x > 0.1;
        boolean endBelow = endPoint.y - beginPoint.y > 0.1;

        switch (selfStyle) {
            case 0: {
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout) && !mindShape.isCollapsible()) {
                        // The start moves toward the end by 0.36 of the width times ratio. For a
                        // positive width the formula reduces to about 58.1 divided by diff, capped
                        // at 1. With width 100 (shift 36) and diff 116, ratio is about 0.5, so the
                        // start moves 18. A diff of 1 or less keeps ratio 1.
                        float diff = Math.abs(endPoint.y - mindShape.getPositionData().getYValue());
                        float shift = mindShape.getWidth() * 0.36f;
                        float ratio = Math.min(1.0f,
                                diff > 1.0f && Math.abs(shift) > 1e-05f
                                        ? (float) (shift / Math.sqrt(diff * diff * 2.0f) * (90.0 / Math.sqrt(shift * shift * 1.2f)))
                                        : 1.0f);
                        if (endOnRight) {
                            beginPoint.x += shift * ratio;
                        } else {
                            beginPoint.x -= shift * ratio;
                        }
                        pathData.moveTo(beginPoint);
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        pathData.moveTo(beginPoint);
                        PointF bend = new PointF(beginPoint.x, beginPoint.y);
                        // The stub leaves the main idea vertically: 16 toward the end, plus the
                        // extra height when the end is below.
                        if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                        }
                        bend.y += endBelow ? 16.0f : -16.0f;
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                    }
                } else {
                    // Non-main parents: side layouts add a horizontal stub past the extra width,
                    // and other layouts add a vertical stub.
                    PointF bend = new PointF(beginPoint.x, beginPoint.y);
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (horizDelta > 0.1) {
                            bend.x += !endOnRight ? -horizDelta : horizDelta;
                        }
                        // The stub length is 0.38 of MapLayout.nodeWidth but never below 16.
                        float alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 16.0f);
                        // overrideStart drops the alignment length, so the stub covers only the
                        // extra width.
                        if (!overrideStart) {
                            bend.x += !endOnRight ? -alignDis : alignDis;
                        }
                        // Only index 0 draws the segment from the begin point to the stub's end.
                        // Other indices start at the stub's end.
                        if (orderIndex == 0) {
                            pathData.moveTo(beginPoint);
                            pathData.lineTo(bend);
                        } else {
                            pathData.moveTo(bend);
                        }
                    } else {
                        pathData.moveTo(beginPoint);
                        if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                        }
                        // Tree layouts get only the extra height, with no fixed 16.
                        if (!LayoutConstants.isTreeMode(layout)) {
                            bend.y += endBelow ? 16.0f : -16.0f;
                        }
                        pathData.lineTo(bend);
                    }
                }
                // Style 0 ends in a straight line from the last point to the end, giving a
                // polyline.
                pathData.lineTo(endPoint);
                break;
            }
            // Styles 1 and 9 draw a stub followed by a cubic curve to the end.
            case 1:
            case 9: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        // For a collapsible main idea the stub is vertical, 16 down when the end
                        // is on the right, and overrideStart removes it.
                        if (mindShape.isCollapsible()) {
                            pathData.moveTo(beginPoint);
                            if (!overrideStart) {
                                bend.y += endOnRight ? 16.0f : -16.0f;
                            }
                            pathData.lineTo(bend);
                        } else {
                            float diff = Math.abs(endPoint.y - mindShape.getPositionData().getYValue());
                            float shift = mindShape.getWidth() * 0.36f;
                            float ratio = Math.min(1.0f,
                                    diff > 1.0f && Math.abs(shift) >= 1e-05f
                                            ? (float) (shift / Math.sqrt(diff * diff * 2.0f)
                                            * (90.0 / Math.sqrt(shift * shift * 1.2))) : 1.0f);
                            if (!overrideStart) {
                                bend.x += (!endOnRight ? -shift : shift) * ratio;
                            }
                            pathData.moveTo(bend);
                        }
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        pathData.moveTo(beginPoint);
                        bend.y += endBelow ? 16.0f : -16.0f;
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        // Other main idea layouts use a shorter vertical stub of 6.4.
                        bend.y = (float) (bend.y + (endBelow ? 6.4 : -6.4));
                        pathData.lineTo(bend);
                    }
                } else if (LayoutConstants.isMapSideMode(layout)) {
                    if (horizDelta > 0.1) {
                        bend.x += !endOnRight ? -horizDelta : horizDelta;
                    }
                    float alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 16.0f);
                    if (!overrideStart) {
                        bend.x += !endOnRight ? -alignDis : alignDis;
                    }
                    if (orderIndex == 0) {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(bend);
                    }
                } else if (LayoutConstants.isTopBottomMode(layout)) {
                    if (vertDelta > 0.1 && endBelow) {
                        bend.y += vertDelta;
                    }
                    bend.y += endBelow ? 16.0f : -16.0f;
                    if (orderIndex == 0) {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(bend);
                    }
                } else {
                    // In the remaining layouts the bend moves only when the end is below and extra
                    // height exists, and then a stub is drawn. Otherwise the curve starts right at
                    // the begin point.
                    pathData.moveTo(beginPoint);
                    if (vertDelta > 0.1 && endBelow) {
                        bend.y += vertDelta;
                        pathData.lineTo(bend);
                    }
                }

                // Control points pull the curve from the bend toward the end. Outside top-bottom,
                // for a non-main parent, a bend at (0, 0) and an end at (100, 50) give the
                // controls (0, 20) and (40, 50).
                PointF leadingIn = new PointF(bend.x, bend.y);
                PointF latePoint = new PointF(endPoint.x, endPoint.y);
                float dW0 = endPoint.x - bend.x;
                float dH0 = endPoint.y - bend.y;
                // Top-bottom moves the first control half the x distance and the second back half
                // the y distance. A main idea parent uses 7% and 38% for the first control and 65%
                // back in x for the second.
                if (LayoutConstants.isTopBottomMode(layout)) {
                    leadingIn.x = (float) (leadingIn.x + dW0 * 0.5);
                    latePoint.y = (float) (latePoint.y - dH0 * 0.5);
                } else if (orMapKey == ElementId.ID4_MainIdea) {
                    leadingIn.x = (float) (leadingIn.x + 0.07 * dW0);
                    leadingIn.y = (float) (leadingIn.y + dH0 * 0.38);
                    latePoint.x = (float) (latePoint.x - dW0 * 0.65);
                } else {
                    leadingIn.y = (float) (leadingIn.y + dH0 * 0.4);
                    latePoint.x = (float) (latePoint.x - dW0 * 0.6);
                }
                pathData.cubicTo(leadingIn, latePoint, endPoint);
                break;
            }
            // Style 2 is a curve whose control points scale with the end's slope.
            case 2: {
                pathData.moveTo(beginPoint);
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    // For a main idea in a side layout, the start moves back by a tenth of the
                    // width less dRadio. dRadio is the smaller of 0.15 of the width and 1% of the
                    // vertical distance. Width 100 with a vertical distance of 200 gives dRadio 2
                    // and a move of 8, away from the end side.
                    if (LayoutConstants.isMapSideMode(layout) && !mindShape.isCollapsible()) {
                        float width3 = mindShape.getWidth();
                        float dRadio = Math.min(0.15f * width3, Math.abs(endPoint.y - beginPoint.y) * 0.01f);
                        float endX = endPoint.x;
                        float beginX = beginPoint.x;
                        if (endX - beginX > 0.0f) {
                            beginPoint.x = (float) (beginX - (width3 * 0.1 - dRadio));
                        } else {
                            beginPoint.x = (float) (beginX + (width3 * 0.1 - dRadio));
                        }
                    }
                    // This second moveTo starts a new subpath at the moved start. The bend used
                    // for the controls below stays at the original begin point.
                    pathData.moveTo(beginPoint);
                } else if (LayoutConstants.isMapSideMode(layout)) {
                    if (horizDelta > 0.1) {
                        bend.x += !endOnRight ? -horizDelta : horizDelta;
                        pathData.lineTo(bend);
                    }
                } else if (vertDelta > 0.1 && endBelow) {
                    bend.y += vertDelta;
                    pathData.lineTo(bend);
                }

                PointF leadingFrom = new PointF(bend.x, bend.y);
                PointF lateTo = new PointF(endPoint.x, endPoint.y);
                float dW = endPoint.x - bend.x;
                float dH = endPoint.y - bend.y;
                if (LayoutConstants.isTopBottomMode(layout)) {
                    float endFactor;
                    float startFactor;
                    // Near-flat runs (|dH| up to 1) keep the default factors 0.4 and 0.3 instead
                    // of dividing by a tiny distance.
                    if (Math.abs(dH) > 1.0f) {
                        float ratio = Math.abs(dW / dH);
                        // A steep ratio of 4 or more uses 0.7 and 1.0. That matches the sine
                        // formula at 4, where the sine of 1.5708 is about 1, so the factors change
                        // smoothly.
                        if (ratio >= 4.0f) {
                            endFactor = 1.0f;
                            startFactor = 0.7f;
                        } else if (!(ratio < 0.1)) {
                            float dScale = (float) Math.sin(ratio * 0.39269876f);
                            startFactor = dScale * 0.3f + 0.4f;
                            endFactor = dScale * 0.7f + 0.3f;
                        } else {
                            endFactor = 0.3f;
                            startFactor = 0.4f;
                        }
                    } else {
                        endFactor = 0.3f;
                        startFactor = 0.4f;
                    }
                    leadingFrom.y += startFactor * dH;
                    lateTo.y -= dH * endFactor;
                } else {
                    float startFactor;
                    float endFactor;
                    // With a ratio of 1 (dW and dH both 100), the sine is about 0.383, giving a
                    // start factor of about 0.515 and an end factor of about 0.568. The first
                    // control moves 51.5 along x and the second moves back 56.8.
                    if (Math.abs(dW) > 1.0f) {
                        float ratio = Math.abs(dH / dW);
                        if (ratio >= 4.0f) {
                            startFactor = 0.7f;
                            endFactor = 1.0f;
                        } else if (!(ratio < 0.1)) {
                            double dScale = (float) Math.sin(ratio * 0.39269876f);
                            endFactor = (float) (0.3f + dScale * 0.7);
                            startFactor = (float) (0.4f + 0.3 * dScale);
                        } else {
                            startFactor = 0.4f;
                            endFactor = 0.3f;
                        }
                    } else {
                        startFactor = 0.4f;
                        endFactor = 0.3f;
                    }
                    leadingFrom.x += startFactor * dW;
                    lateTo.x -= dW * endFactor;
                }
                pathData.cubicTo(leadingFrom, lateTo, endPoint);
                break;
            }
            // Styles 3 and 8 draw right-angle elbows: out, across or down at a midline, then into
            // the end.
            case 3:
            case 8: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                // For a main idea in a side layout, the elbow x sits half way between the box edge
                // and the end. Begin (0, 0), end (200, 80), width 60, not collapsible: the edge is
                // at 30, the elbow at 115, and the path runs (0, 0), (115, 0), (115, 80), (200,
                // 80).
                if (orMapKey == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPoint);
                    if (LayoutConstants.isMapSideMode(layout)) {
                        float anchor;
                        if (mindShape.isCollapsible()) {
                            anchor = 0.0f;
                        } else {
                            anchor = mindShape.getWidth() * 0.5f;
                        }
                        bend.x += endOnRight ? horizDelta + anchor : -anchor;
                        bend.x += (endPoint.x - bend.x) * 0.5f;
                        pathData.lineTo(bend);
                        pathData.lineTo(bend.x, endPoint.y);
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        // In top-bottom layouts the turn line is 16 past the box, plus the extra
                        // height when the end is below, then 30% of the remaining height further.
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                        float step = Math.abs(endPoint.y - bend.y) * 0.3f;
                        bend.y += !endBelow ? -step : step;
                        pathData.lineTo(bend);
                        pathData.lineTo(endPoint.x, bend.y);
                    } else {
                        pathData.lineTo(bend);
                        pathData.lineTo(bend.x, endPoint.y);
                    }
                } else if (LayoutConstants.isMapSideMode(layout)) {
                    // startX includes the extra width so the elbow sits mid way between the outer
                    // edge and the end.
                    float startX = beginPoint.x;
                    if (horizDelta > 0.1) {
                        bend.x += endOnRight ? horizDelta : -horizDelta;
                        startX += !endOnRight ? -horizDelta : horizDelta;
                    }
                    bend.x += (endPoint.x - startX) * 0.5f;
                    // Later siblings start at the elbow unless overrideStart asks for the full
                    // path from the begin point.
                    if (orderIndex != 0 && !overrideStart) {
                        pathData.moveTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    }
                    pathData.lineTo(bend.x, endPoint.y);
                } else if (LayoutConstants.isTopBottomMode(layout)) {
                    bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                    float step = Math.abs(endPoint.y - bend.y) * 0.3f;
                    bend.y += !endBelow ? -step : step;
                    if (orderIndex == 0) {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(bend);
                    }
                    pathData.lineTo(endPoint.x, bend.y);
                } else {
                    pathData.moveTo(beginPoint);
                    pathData.lineTo(bend);
                    pathData.lineTo(bend.x, endPoint.y);
                }
                // Each elbow branch leaves the path at the end's x or y, and this last segment
                // reaches the end itself.
                pathData.lineTo(endPoint);
                break;
            }
            // Style 4 is an elbow with rounded corners of radius at most 6.
            case 4: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                PointF ctrl1 = new PointF();
                PointF ctrl2 = new PointF();
                if (orMapKey == ElementId.ID4_MainIdea) {
                    pathData.moveTo(beginPoint);
                    if (LayoutConstants.isMapSideMode(layout)) {
                        float anchor;
                        if (mindShape.isCollapsible()) {
                            anchor = 0.0f;
                        } else {
                            anchor = mindShape.getWidth() * 0.5f;
                        }
                        bend.x += endOnRight ? horizDelta + anchor : -anchor;
                        bend.x += (endPoint.x - bend.x) * 0.5f;
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                        float step = Math.abs(endPoint.y - bend.y) * 0.3f;
                        bend.y += !endBelow ? -step : step;
                    }
                    pathData.lineTo(bend);
                } else {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        float startX = beginPoint.x;
                        if (horizDelta > 0.1) {
                            bend.x += endOnRight ? horizDelta : -horizDelta;
                            startX += !endOnRight ? -horizDelta : horizDelta;
                        }
                        bend.x += (endPoint.x - startX) * 0.5f;
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                        float step = Math.abs(endPoint.y - bend.y) * 0.3f;
                        bend.y += !endBelow ? -step : step;
                    } else if (LayoutConstants.isTreeMode(layout)) {
                        bend.y += endBelow ? vertDelta : 0.0f;
                    } else {
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                    }
                    // Only side, Top, Bottom and TopBottom layouts let later siblings start at the
                    // bend. Trees and other layouts always draw from the begin point.
                    if (orderIndex != 0 && !overrideStart && (LayoutConstants.isMapSideMode(layout) || layout == LayoutMode.OLyt_Bottom
                            || layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_TopBottom)) {
                        pathData.moveTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    }
                }
                // The corner radius is capped by the remaining run, so a short run gets a tight
                // corner.
                float distX = Math.abs(endPoint.x - bend.x);
                float distY = Math.abs(endPoint.y - bend.y);
                if (LayoutConstants.isTopBottomMode(layout)) {
                    float cornerX = Math.min(6.0f, distX);
                    float cornerY = Math.min(6.0f, distY);
                    float endX = endPoint.x;
                    if (endX < bend.x) {
                        cornerX *= -1.0f;
                    }
                    float endY = endPoint.y;
                    float bendY = bend.y;
                    if (endY < bendY) {
                        cornerY *= -1.0f;
                    }
                    // The horizontal run stops one radius before the end x. The curve then turns
                    // onto the vertical run, and its control points sit 0.448 of the radius along
                    // each leg.
                    if (cornerX < distX) {
                        pathData.lineTo(endX - cornerX, bendY);
                    }
                    ctrl1.x = endPoint.x - cornerX * 0.448f;
                    ctrl1.y = bend.y;
                    ctrl2.x = endPoint.x;
                    ctrl2.y = bend.y + 0.448f * cornerY;
                    if (cornerY < distY) {
                        pathData.cubicTo(ctrl1, ctrl2, new PointF(endPoint.x, bend.y + cornerY));
                        pathData.lineTo(endPoint);
                        break;
                    }
                    pathData.cubicTo(ctrl1, ctrl2, endPoint);
                    break;
                }
                // For a bend at (100, 0) and an end at (200, 50): a line to (100, 44), a curve
                // through the controls (100, 47.3) and (102.7, 50) to (106, 50), then a line to
                // (200, 50).
                float cornerX = Math.min(6.0f, distX);
                float cornerY = Math.min(6.0f, distY);
                float endX = endPoint.x;
                float bendX = bend.x;
                if (endX < bendX) {
                    cornerX *= -1.0f;
                }
                float endY = endPoint.y;
                if (endY < bend.y) {
                    cornerY *= -1.0f;
                }
                if (cornerY < distY) {
                    pathData.lineTo(bendX, endY - cornerY);
                }
                ctrl1.x = bend.x;
                ctrl1.y = endPoint.y - cornerY * 0.448f;
                ctrl2.x = bend.x + 0.448f * cornerX;
                ctrl2.y = endPoint.y;
                // With overrideStart the corner curve is skipped and the path runs straight on to
                // the end.
                if (!overrideStart) {
                    if (cornerX < distX) {
                        pathData.cubicTo(ctrl1, ctrl2, new PointF(bend.x + cornerX, endPoint.y));
                        pathData.lineTo(endPoint);
                        break;
                    }
                    pathData.cubicTo(ctrl1, ctrl2, endPoint);
                    break;
                }
                pathData.lineTo(endPoint);
                break;
            }
            // Style 5 is a stub followed by a softer cubic curve, with smaller control offsets
            // than style 1.
            case 5: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (!mindShape.isCollapsible()) {
                            float diff = Math.abs(endPoint.y - mindShape.getPositionData().getYValue());
                            // Uses 0.25 of the width as the shift, then a further 16% of the width
                            // (1 when collapsible) toward the end. The path starts at that point
                            // with no stub from the centre.
                            float shift = mindShape.getWidth() * 0.25f;
                            float ratio = Math.min(1.0f,
                                    diff > 1.0f && Math.abs(shift) > 1e-05f
                                            ? (float) (shift / Math.sqrt(diff * diff * 2.0f)
                                            * (90.0 / Math.sqrt(shift * shift * 1.2))) : 1.0f);
                            if (endOnRight) {
                                bend.x += shift * ratio;
                            } else {
                                bend.x -= shift * ratio;
                            }
                        }
                        float offset;
                        if (mindShape.isCollapsible()) {
                            offset = 1.0f;
                        } else {
                            offset = mindShape.getWidth() * 0.16f;
                        }
                        bend.x += !endOnRight ? -offset : offset;
                        pathData.moveTo(bend);
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        pathData.moveTo(beginPoint);
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        bend.y = (float) (bend.y + (endBelow ? vertDelta + 6.4 : -6.4));
                        pathData.lineTo(bend);
                    }
                } else {
                    // The stub length is the alignment length plus any extra width, negated for an
                    // end on the left. With a nodeWidth of 100 and an extra width of 10, the stub
                    // is 48.
                    float alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 16.0f);
                    if (horizDelta > 0.1) {
                        alignDis += horizDelta;
                    }
                    if (!endOnRight) {
                        alignDis *= -1.0f;
                    }
                    if (orderIndex == 0) {
                        pathData.moveTo(beginPoint);
                        if (LayoutConstants.isMapSideMode(layout)) {
                            bend.x += alignDis;
                            pathData.lineTo(bend);
                        } else if (LayoutConstants.isTopBottomMode(layout)) {
                            bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                            pathData.lineTo(bend);
                        } else if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                            pathData.lineTo(bend);
                        }
                    } else if (LayoutConstants.isMapSideMode(layout)) {
                        bend.x += alignDis;
                        pathData.moveTo(bend);
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        bend.y += endBelow ? vertDelta + 16.0f : -16.0f;
                        pathData.moveTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                        }
                        pathData.lineTo(bend);
                    }
                }
                // Control points: top-bottom moves the first control 30% of the x distance and the
                // second back 20% of the y distance. A main idea uses 30% down and 60% back.
                // Others use 20% and 25%.
                PointF controlBegin = new PointF(bend.x, bend.y);
                PointF controlEnd1 = new PointF(endPoint.x, endPoint.y);
                float dW00 = endPoint.x - bend.x;
                float dH00 = endPoint.y - bend.y;
                if (LayoutConstants.isTopBottomMode(layout)) {
                    controlBegin.x = (float) (controlBegin.x + dW00 * 0.3);
                    controlEnd1.y = (float) (controlEnd1.y - dH00 * 0.2);
                } else if (orMapKey == ElementId.ID4_MainIdea) {
                    controlBegin.y = (float) (controlBegin.y + dH00 * 0.3);
                    controlEnd1.x = (float) (controlEnd1.x - dW00 * 0.6);
                } else {
                    controlBegin.y = (float) (controlBegin.y + dH00 * 0.2);
                    controlEnd1.x = (float) (controlEnd1.x - dW00 * 0.25);
                }
                pathData.cubicTo(controlBegin, controlEnd1, endPoint);
                break;
            }
            // Style 6 is a polyline with a corner point set back from the end on its approach
            // side.
            case 6: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (mindShape.isCollapsible()) {
                            pathData.moveTo(beginPoint);
                            bend.x += endOnRight ? 16.0f : -16.0f;
                            pathData.lineTo(bend);
                        } else {
                            // The start uses the same shift formula as style 0, pulled back 2
                            // toward the box. The bend is then reset to the box edge for the
                            // corner tests below.
                            float diff = Math.abs(endPoint.y - mindShape.getPositionData().getYValue());
                            float shift = mindShape.getWidth() * 0.36f;
                            float radio;
                            if (diff > 1.0f && Math.abs(shift) > 1e-05f) {
                                radio = (float) (shift / Math.sqrt(diff * diff * 2.0f)
                                        * (90.0 / Math.sqrt(shift * shift * 1.2)));
                            } else {
                                radio = 1.0f;
                            }
                            float ratio = Math.min(1.0f, radio);
                            if (endOnRight) {
                                bend.x += shift * ratio;
                            } else {
                                bend.x -= shift * ratio;
                            }
                            bend.x += endOnRight ? -2.0f : 2.0f;
                            pathData.moveTo(bend);
                            float anchor = mindShape.getWidth() * 0.5f;
                            bend.x = beginPoint.x + (endOnRight ? horizDelta + anchor : -anchor);
                        }
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        pathData.moveTo(beginPoint);
                        // The stub drops 20% of the vertical distance, plus the extra height when
                        // the end is below.
                        float offsetY = (!endBelow ? 0.0f : vertDelta) + (endPoint.y - bend.y) * 0.2f;
                        bend.y = beginPoint.y + offsetY;
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                    }
                } else {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (horizDelta > 0.1) {
                            bend.x += !endOnRight ? -horizDelta : horizDelta;
                        }
                        float alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 16.0f);
                        bend.x += !endOnRight ? -alignDis : alignDis;
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        // The stub is 30% of the vertical distance, capped at 16, plus any extra
                        // height below.
                        float step = Math.abs((endPoint.y - bend.y) * 0.3f);
                        if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                        }
                        float incY = Math.min(step, 16.0f);
                        bend.y += !endBelow ? -incY : incY;
                    } else {
                        float diffY = endPoint.y - beginPoint.y;
                        if (diffY < 0.0f && LayoutConstants.isTreeMode(layout)) {
                            LayoutConstants.isTopTreeMode(layout);
                        }
                    }
                    if (orderIndex != 0 && (LayoutConstants.isMapSideMode(layout) || layout == LayoutMode.OLyt_Bottom
                            || layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_TopBottom)) {
                        pathData.moveTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    }
                }
                // The corner point starts at the end and is moved back along the final approach.
                PointF corner = new PointF(endPoint.x, endPoint.y);
                if (LayoutConstants.isTopBottomMode(layout)) {
                    float step = Math.abs((endPoint.y - bend.y) * 0.36f);
                    if (orMapKey == ElementId.ID4_MainIdea) {
                        // Main idea corners sit between 12 and 24 before the end in y. Others sit
                        // at most 16 before it.
                        float incY = Math.min(24.0f, Math.max(12.0f, step));
                        corner.y -= !endBelow ? -incY : incY;
                    } else {
                        float incY = Math.min(step, 16.0f);
                        corner.y -= !endBelow ? -incY : incY;
                    }
                } else if (orMapKey == ElementId.ID4_MainIdea) {
                    // A main idea corner is set back 20 to 40 in x, or 10 to 40 when collapsible,
                    // scaled from 50% or 30% of the x distance.
                    float clipDistance = Math.min(40.0f,
                            mindShape.isCollapsible() ? Math.max(10.0f, Math.abs(endPoint.x - bend.x) * 0.3f)
                                    : Math.max(20.0f, Math.abs(endPoint.x - bend.x) * 0.5f));
                    corner.x -= !endOnRight ? -clipDistance : clipDistance;
                } else {
                    // Other corners sit 16 before the end. If that would fall behind the bend, the
                    // corner moves to the midpoint. For example, a bend at x 100 and an end at x
                    // 110 on the right give 94, which becomes 105.
                    float cornerX = corner.x - (endOnRight ? 16.0f : -16.0f);
                    corner.x = cornerX;
                    float bendX = bend.x;
                    if (endOnRight ? cornerX < bendX : cornerX > bendX) {
                        float dValue = Math.abs(endPoint.x - bend.x) / 2.0f;
                        corner.x = endPoint.x - (!endOnRight ? -dValue : dValue);
                    }
                }
                pathData.lineTo(corner);
                pathData.lineTo(endPoint);
                break;
            }
            // Style 7 is one straight segment. renderInto trims it to both outlines.
            case 7:
                pathData.moveTo(beginPoint);
                pathData.lineTo(endPoint);
                break;
            // Style 10 draws the style 2 curve after a horizontal stub.
            case 10: {
                pathData.moveTo(beginPoint);
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        float anchor;
                        if (mindShape.isCollapsible()) {
                            anchor = 0.0f;
                        } else {
                            anchor = mindShape.getWidth() * 0.5f;
                        }
                        bend.x += endOnRight ? anchor + horizDelta : -anchor;
                        // For a main idea the stub runs from the box edge a fifth of the way
                        // toward the end.
                        bend.x += (endPoint.x - bend.x) * 0.2f;
                        pathData.lineTo(bend);
                    }
                } else if (LayoutConstants.isMapSideMode(layout)) {
                    // The extra width is crossed first, and then the alignment length plus the
                    // extra width again. With an extra width of 10 and a nodeWidth of 100, the
                    // bend moves 10 and then 48, 58 in all.
                    if (horizDelta > 0.1) {
                        bend.x += endOnRight ? horizDelta : -horizDelta;
                        pathData.lineTo(bend);
                    }
                    float alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 16.0f);
                    if (horizDelta > 0.1) {
                        alignDis += horizDelta;
                    }
                    bend.x += !endOnRight ? alignDis * -1.0f : alignDis;
                    pathData.lineTo(bend);
                }
                PointF leadingFrom = new PointF(bend.x, bend.y);
                PointF lateTo = new PointF(endPoint.x, endPoint.y);
                float dW = endPoint.x - bend.x;
                float dH = endPoint.y - bend.y;
                if (LayoutConstants.isTopBottomMode(layout)) {
                    float endFactor;
                    float startFactor;
                    if (Math.abs(dH) > 1.0f) {
                        float ratio = Math.abs(dW / dH);
                        if (ratio >= 4.0f) {
                            endFactor = 1.0f;
                            startFactor = 0.7f;
                        } else if (!(ratio < 0.1)) {
                            float dScale = (float) Math.sin(ratio * 0.39269876f);
                            startFactor = dScale * 0.3f + 0.4f;
                            endFactor = dScale * 0.7f + 0.3f;
                        } else {
                            endFactor = 0.3f;
                            startFactor = 0.4f;
                        }
                    } else {
                        endFactor = 0.3f;
                        startFactor = 0.4f;
                    }
                    leadingFrom.y += startFactor * dH;
                    lateTo.y -= dH * endFactor;
                } else {
                    float startFactor;
                    float endFactor;
                    if (Math.abs(dW) > 1.0f) {
                        float ratio = Math.abs(dH / dW);
                        if (ratio >= 4.0f) {
                            startFactor = 0.7f;
                            endFactor = 1.0f;
                        } else if (!(ratio < 0.1)) {
                            double dScale = (float) Math.sin(ratio * 0.39269876f);
                            endFactor = (float) (0.3f + dScale * 0.7);
                            startFactor = (float) (0.4f + 0.3 * dScale);
                        } else {
                            startFactor = 0.4f;
                            endFactor = 0.3f;
                        }
                    } else {
                        startFactor = 0.4f;
                        endFactor = 0.3f;
                    }
                    leadingFrom.x += startFactor * dW;
                    lateTo.x -= dW * endFactor;
                }
                pathData.cubicTo(leadingFrom, lateTo, endPoint);
                break;
            }
            // Style 11 is the style 6 layout with rounded corners: radius up to 18 for a main
            // idea, 6 in left-tree layouts and 12 otherwise.
            case 11: {
                PointF bend = new PointF(beginPoint.x, beginPoint.y);
                if (orMapKey == ElementId.ID4_MainIdea) {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (mindShape.isCollapsible()) {
                            pathData.moveTo(beginPoint);
                            bend.x += endOnRight ? 16.0f : -16.0f;
                            pathData.lineTo(bend);
                        } else {
                            float diff = Math.abs(endPoint.y - mindShape.getPositionData().getYValue());
                            float shift = mindShape.getWidth() * 0.36f;
                            float radio;
                            if (diff > 1.0f && Math.abs(shift) > 1e-05f) {
                                radio = (float) (shift / Math.sqrt(diff * diff * 2.0f)
                                        * (90.0 / Math.sqrt(shift * shift * 1.2)));
                            } else {
                                radio = 1.0f;
                            }
                            float ratio = Math.min(1.0f, radio);
                            if (endOnRight) {
                                bend.x += shift * ratio;
                            } else {
                                bend.x -= shift * ratio;
                            }
                            bend.x += endOnRight ? -2.0f : 2.0f;
                            pathData.moveTo(bend);
                            float anchor = mindShape.getWidth() * 0.5f;
                            bend.x = beginPoint.x + (endOnRight ? horizDelta + anchor : -anchor);
                        }
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        pathData.moveTo(beginPoint);
                        float offsetY = (endBelow ? vertDelta : 0.0f) + (endPoint.y - bend.y) * 0.2f;
                        bend.y = beginPoint.y + offsetY;
                        pathData.lineTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                    }
                } else {
                    if (LayoutConstants.isMapSideMode(layout)) {
                        if (horizDelta > 0.1) {
                            bend.x += !endOnRight ? -horizDelta : horizDelta;
                        }
                        float alignDis;
                        // Uses a minimum alignment length of 14, and none at all when
                        // overrideStart is set.
                        if (!overrideStart) {
                            alignDis = Math.max(MapLayout.nodeWidth * 0.38f, 14.0f);
                        } else {
                            alignDis = 0.0f;
                        }
                        bend.x += !endOnRight ? -alignDis : alignDis;
                    } else if (LayoutConstants.isTopBottomMode(layout)) {
                        float step = Math.abs((endPoint.y - bend.y) * 0.3f);
                        if (vertDelta > 0.1 && endBelow) {
                            bend.y += vertDelta;
                        }
                        float incY = Math.min(step, 16.0f);
                        bend.y += !endBelow ? -incY : incY;
                    } else {
                        float diffY = endPoint.y - beginPoint.y;
                        // The bend comes to 15 short of the end's y. With dy 100 and no extra
                        // height it moves 85, and with dy -100 it moves -85. In a top tree with
                        // the end above, it does not move.
                        float offsetY = vertDelta + (diffY > 0.0f ? diffY - 15.0f : 15.0f + diffY);
                        float incY = diffY < 0.0f && LayoutConstants.isTreeMode(layout) && LayoutConstants.isTopTreeMode(layout) ? 0.0f : offsetY;
                        bend.y += incY;
                    }
                    if (orderIndex != 0 && (LayoutConstants.isMapSideMode(layout) || layout == LayoutMode.OLyt_Bottom
                            || layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_TopBottom)) {
                        pathData.moveTo(bend);
                    } else {
                        pathData.moveTo(beginPoint);
                        pathData.lineTo(bend);
                    }
                }
                PointF corner = new PointF(endPoint.x, endPoint.y);
                PointF ctrl1 = new PointF();
                PointF ctrl2 = new PointF();
                // Top-bottom corners use a radius of 6 around the corner point, with the controls
                // offset 0.448 of the radius either way in y.
                if (LayoutConstants.isTopBottomMode(layout)) {
                    float step = Math.abs((endPoint.y - bend.y) * 0.36f);
                    float incY;
                    if (orMapKey == ElementId.ID4_MainIdea) {
                        incY = Math.min(24.0f, Math.max(12.0f, step));
                    } else {
                        incY = Math.min(step, 16.0f);
                    }
                    corner.y -= !endBelow ? -incY : incY;
                    float distX = Math.abs(endPoint.x - corner.x);
                    float distY = Math.abs(endPoint.y - corner.y);
                    float cornerX = Math.min(6.0f, distX);
                    float cornerY = Math.min(6.0f, distY);
                    float endX = endPoint.x;
                    if (endX < corner.x) {
                        cornerX *= -1.0f;
                    }
                    float endY = endPoint.y;
                    float cornerPosY = corner.y;
                    if (endY < cornerPosY) {
                        cornerY *= -1.0f;
                    }
                    if (cornerX < distX) {
                        pathData.lineTo(endX - cornerX, cornerPosY);
                    }
                    ctrl1.x = endPoint.x - cornerX * 0.448f;
                    float ctrlOffset = 0.448f * cornerY;
                    ctrl1.y = corner.y - ctrlOffset;
                    ctrl2.x = endPoint.x;
                    ctrl2.y = corner.y + ctrlOffset;
                    if (cornerY < distY) {
                        pathData.cubicTo(ctrl1, ctrl2, new PointF(endPoint.x, corner.y + cornerY));
                        pathData.lineTo(endPoint);
                        break;
                    }
                    pathData.cubicTo(ctrl1, ctrl2, endPoint);
                    break;
                }
                // A main idea corner is set back 25 to 50 in x, or 10 to 50 when collapsible.
                // Others are set back 14, or moved to the midpoint when that would pass the bend.
                if (orMapKey == ElementId.ID4_MainIdea) {
                    float clipDistance = Math.min(50.0f,
                            mindShape.isCollapsible() ? Math.max(10.0f, Math.abs(endPoint.x - bend.x) * 0.3f)
                                    : Math.max(25.0f, Math.abs(endPoint.x - bend.x) * 0.6f));
                    corner.x -= !endOnRight ? -clipDistance : clipDistance;
                } else {
                    float cornerX = corner.x - (endOnRight ? 14.0f : -14.0f);
                    corner.x = cornerX;
                    float bendX = bend.x;
                    if (endOnRight ? cornerX < bendX : cornerX > bendX) {
                        float dValue = Math.abs(endPoint.x - bend.x) / 2.0f;
                        corner.x = endPoint.x - (!endOnRight ? -dValue : dValue);
                    }
                }
                float distX = Math.abs(endPoint.x - corner.x);
                float distY = Math.abs(endPoint.y - corner.y);
                float cornerX;
                float cornerY;
                if (orMapKey == ElementId.ID4_MainIdea) {
                    cornerX = Math.min(18.0f, distX);
                    cornerY = Math.min(18.0f, distY);
                } else {
                    cornerX = Math.min(isLeftMode ? 6.0f : 12.0f, distX);
                    cornerY = Math.min(isLeftMode ? 6.0f : 12.0f, distY);
                }
                float endX = endPoint.x;
                float cornerPosX = corner.x;
                if (endX < cornerPosX) {
                    cornerX *= -1.0f;
                }
                float endY = endPoint.y;
                if (endY < corner.y) {
                    cornerY *= -1.0f;
                }
                if (cornerY < distY) {
                    pathData.lineTo(cornerPosX, endY - cornerY);
                }
                // For a main idea the first control takes the full radius in x, which gives a
                // broader turn than the 0.448 used for other parents.
                if (orMapKey == ElementId.ID4_MainIdea) {
                    ctrl1.x = corner.x - cornerX;
                } else {
                    ctrl1.x = corner.x - cornerX * 0.448f;
                }
                ctrl1.y = endPoint.y - cornerY * 0.448f;
                ctrl2.x = corner.x - 0.448f * cornerX;
                ctrl2.y = endPoint.y;
                if (cornerX < distX) {
                    pathData.cubicTo(ctrl1, ctrl2, new PointF(corner.x + cornerX, endPoint.y));
                    pathData.lineTo(endPoint);
                    break;
                }
                pathData.cubicTo(ctrl1, ctrl2, endPoint);
                break;
            }
            // Any other style value adds nothing, so renderInto loads whatever was built before
            // the switch, possibly an empty path.
            default:
                break;
        }
    }

    /**
     * 生成连接线的导出元素。
     */
    @Override
    public void onFlagsChanged(int renderMode) {

        // A connector that cannot draw in this mode has its id and its parent's id recorded in
        // removedIds, and no export output is built for it.
        if (!this.canDraw(renderMode)) {
            this.document.removedIds.append(this.getId(), this.parent.getId());
        } else {
            // Export output is built only for a connector with a parent that is not edit-locked
            // and whose line style is not empty. It uses the same thickness and style metrics as
            // drawWithBounds, but without the view matrix and without the cache.
            Topic topNode = this.document.getTopicById(this.getSuperId());
            if (null != topNode) {
                boolean recom = true;
                if (topNode.isEditLocked(true)) return;

                if (this.style.line.isEmpty()) return;
                // altStyle is overwritten from style on each call, so changes made below affect
                // only this export and leave style untouched.
                this.altStyle.copyFrom(this.style);

                PathData pathData = PathData.obtain();
                StyleMetrics metrics = new StyleMetrics();
                metrics.setScale(this.thickness);
                metrics.setMode(this.flexoStyle);
                this.applyPendingGeometries(pathData);
                if (!(0 == metrics.getScale())) {
                    this.altStyle.line.pattern.setPatternId(1);
                }
                boolean useAxis = document.getColorTheme().getMode() == 1; //时间轴样式
                if (!pathData.isEmpty()) {
                    Matrix matParent = new Matrix();
                    this.getRootMatrix(matParent);

                    // Corners are rounded by 10 only for a tapered stroke.
                    if (!(0 == metrics.getScale())) {
                        pathData.roundCorners(10.0f);
                    }
                    // tempPath takes the path before the root matrix is applied, so temRect holds
                    // local bounds while pathData moves to root coordinates.
                    RecordedPath tempPath = RecordedPath.obtain();
                    pathData.drawTo(tempPath);
                    pathData.transform(matParent);
                    pathData.roundPoints();

                    // Offsets: for weight 2 and thickness 3, the margin is 1, the outer offset 4
                    // and the inward offset 0.9, making 4.9 for a tapered stroke. A sub topic
                    // parent scales that to 3.43.
                    float marginVal = this.altStyle.line.weight * 0.5f;
                    float outerOfs = metrics.getScale() + marginVal;
                    float inwardOfs = this.altStyle.line.weight * 0.5f - 0.1f;
                    if (inwardOfs < 0) inwardOfs = 0;

                    if (!(0 == metrics.getScale())) {
                        outerOfs = outerOfs + inwardOfs;
                        if (ElementId.ID4_SubTopic == topNode.getShapeType())
                            outerOfs *= 0.7f;
                        if (!this.altStyle.line.isEmpty()) {
                            this.altStyle.fill.copyFrom(this.altStyle.line.fill);
                        } else {
                            if (this.altStyle.line.isEmpty()) {
                                this.altStyle.line.fill.copyFrom(this.altStyle.fill);
                            }
                        }
                    }

                    PathData temPath = PathData.obtain();
                    RectF temRect = new RectF();
                    tempPath.computeBounds(temRect, false);
                    tempPath.recycle();

                    // A fill is emitted only for a non-zero thickness with a fill that is not
                    // none.
                    boolean breaku = !(0 == metrics.getScale()) && !this.altStyle.fill.isNone();

                    // recom stays true unless the metrics count is 6 or the line is empty.
                    if (6 == metrics.getCount() || this.altStyle.line.isEmpty()) {
                        recom = false;
                    }

                    if (breaku || recom) {
                        List<DomNode> prevProps = new ArrayList<>();

                        // A plain line with no fill reuses the transformed path as is. Otherwise a
                        // tapered stroke is built around it.
                        if (!breaku && 0 == metrics.getScale()) {
                            temPath.replaceWith(pathData);
                        } else if (temPath.isEmpty()) {
                            temPath.addTaperedStroke(pathData, outerOfs, inwardOfs, 7.0f, 0);
                        }
                        if (useAxis) {
                            temPath.addOutline(temPath, 1.2f, 6.0f);
                        }
                        // Once a tapered outline carries the shape, its border line is capped at
                        // weight 1.
                        if (recom && !(0 == metrics.getScale())) {
                            if (this.altStyle.line.weight > 1.0f) {
                                this.altStyle.line.weight = 1.0f;
                            }
                        }
                        // The groups built from altStyle, the local bounds and the transformed
                        // outline are added under props.
                        prevProps = SvgIds.buildShapeGroups(this.altStyle, this.props, temRect, temPath, matParent, 0, metrics.getScale(), true, this.hasGroupParent());
                        this.props.addChildren(prevProps);
                    }
                    temPath.recycle();

                }
                pathData.recycle();
            }
        }

    }

    @Override
    public void paintShape(TextRunState state, final int[] orderVector, final int[] modeVector, final int[] erect) {
        // Restores the state saveState stored. orderVector[0] and modeVector[0] are cursors into
        // spanStarts and spanSizes, and each call advances them by one entry per value taken.
        if (null == state) return;

        super.paintShape(state, orderVector, modeVector, erect);
        // Must use the same kind test as saveState. Otherwise the spanStarts cursor falls out of
        // step for every later shape.
        if ((state.kind & 6) > 0) {
            int memFlexoStyle = orderVector[0]++;
            this.flexoStyle = LayoutConstants.clampLevel(state.spanStarts.get(memFlexoStyle).intValue());
        }
        // The thickness entry is read on every call, matching saveState, which adds it
        // unconditionally.
        this.thickness = state.spanSizes.get(modeVector[0]++).floatValue();
    }

    /**
     * 构建右向时间轴布局的连线路径。
     */
    public void drawTimeRightConnector(PathData pathData, Topic topNode) {
        // Returns without touching pathData unless topNode uses a time-right layout and has a
        // child. Otherwise it resets pathData and draws from the stored begin point to the stored
        // end point. The path is a loop out to the right, a loop out to the left or a straight
        // line, depending on where the sibling from getTopicAt sits.
        if (null == topNode || !(topNode.getLayout() == LayoutMode.OLyt_TimeRight
                || topNode.getLayout() == LayoutMode.OLyt_TimeRightTurn)) return;
        Topic peer = this.findPeerNode(topNode);
        if (peer == null) {
            return;
        }
        pathData.reset();
        PointF beginPoint = this.getBeginPt();
        PointF endPoint = this.getEndPt();
        Topic broF = topNode.getTopicAt(peer.getId(), false);
        if (broF != null) {
            boolean rightSide;
            boolean leftSide;
            // rightSide and leftSide both true, or both false, give a straight line. The loop
            // shapes need exactly one of them.
            if (peer.differsFromSibling(broF)) {
                ShapeNode otherBroF = topNode.getTopicAt(broF.getId(), false);
                if (otherBroF == null) {
                    rightSide = true;
                    leftSide = true;
                } else if (!(broF.getPosition().getXValue() > otherBroF.getPosition().getXValue())) {
                    rightSide = false;
                    leftSide = true;
                } else {
                    rightSide = true;
                    leftSide = false;
                }
            } else if (!(broF.getPosition().getXValue() > peer.getPosition().getXValue())) {
                rightSide = true;
                leftSide = true;
            } else {
                rightSide = false;
                leftSide = false;
            }

            if (rightSide && !leftSide) {
                // 向右绕行的倒 U 形连线
                RectF broRect = new RectF(broF.getLocalBounds(true));
                float broWidth = broF.getBoundingBox(true, false).width();
                // The loop's reach is the sibling's full width beyond its local bounds, plus 20%
                // of its local bounds beyond the topic width. Bottom and TopBottom siblings use
                // half the width beyond the topic instead. A Top or TopBottom child can raise it
                // to half its own extra width.
                float padAdius = broWidth - broRect.width() + (broRect.width() - broF.getWidth()) * 0.2f;
                if (broF.getLayout() == LayoutMode.OLyt_Bottom || broF.getLayout() == LayoutMode.OLyt_TopBottom) {
                    padAdius = (broWidth - broF.getWidth()) * 0.5f;
                }
                if (peer.getLayout() == LayoutMode.OLyt_Top || peer.getLayout() == LayoutMode.OLyt_TopBottom) {
                    padAdius = Math.max(padAdius, (peer.getBoundingBox(true, false).width() - peer.getWidth()) * 0.5f);
                }
                // The loop bulges further for ends that sit further apart in y. A gap of 100 gives
                // 70.
                float verticalMid = Math.abs(peer.getPosition().getYValue() - broF.getPosition().getYValue()) * 0.6f + 10.0f;
                float ctrl1X = beginPoint.x + 0.6f * padAdius;
                pathData.moveTo(beginPoint);
                pathData.lineTo(new PointF(ctrl1X, beginPoint.y));
                // The path runs out from the begin point to 60% of the reach, curves through two
                // controls pushed out by the reach plus the bulge, comes back at the same x on the
                // end's y, then runs into the end.
                pathData.cubicTo(new PointF(beginPoint.x + padAdius + verticalMid, beginPoint.y),
                        new PointF(endPoint.x + padAdius + verticalMid, endPoint.y),
                        new PointF(ctrl1X, endPoint.y));
                pathData.lineTo(endPoint);
            } else if (!rightSide && leftSide) {
                // 向左绕行的 U 形连线
                RectF broRect = new RectF(broF.getLocalBounds(true));
                float padAdius = 0.0f;
                if (broF.getLayout() == LayoutMode.OLyt_Bottom || broF.getLayout() == LayoutMode.OLyt_TopBottom) {
                    padAdius = (broF.getBoundingBox(true, false).width() - broRect.width()) * 0.5f;
                }
                if (peer.getLayout() == LayoutMode.OLyt_Top || peer.getLayout() == LayoutMode.OLyt_TopBottom) {
                    padAdius = Math.max(padAdius, (peer.getBoundingBox(true, false).width() - peer.getWidth()) * 0.5f);
                }
                float verticalMid = Math.abs(peer.getPosition().getYValue() - broF.getPosition().getYValue()) * 0.6f + 10.0f;
                float ctrl1X = beginPoint.x - 0.6f * padAdius;
                pathData.moveTo(beginPoint);
                pathData.lineTo(new PointF(ctrl1X, beginPoint.y));
                pathData.cubicTo(new PointF(beginPoint.x - padAdius - verticalMid, beginPoint.y),
                        new PointF(endPoint.x - padAdius - verticalMid, endPoint.y),
                        new PointF(ctrl1X, endPoint.y));
                pathData.lineTo(endPoint);
            } else {
                pathData.moveTo(beginPoint);
                pathData.lineTo(endPoint);
            }
        } else {
            // Without a sibling the connector is a straight line.
            pathData.moveTo(beginPoint);
            pathData.lineTo(endPoint);
        }
    }

    public void applyStyleAndRefresh(int value) {
        // Sets a new style and redraws: it notifies ActionManager with code 518 before the change,
        // recomputes both ends with layoutConnectorEnds, rebuilds geometry through updateDrag, and
        // then sets the end arrow size.
        Topic topNode = this.getSuperShape();
        if (null == topNode) return;
        topNode.asListener();
        if (null != topNode) {
            ActionManager.notifyShapeChanged(this, 518);
            this.flexoStyle = value;
            // Copies are passed so layoutConnectorEnds can write its results without touching the
            // stored points before updateDrag stores them.
            PointF beginPoint = new PointF(this.getBeginPointRef().x, this.getBeginPointRef().y);
            PointF endPoint = new PointF(this.getEndPointRef().x, this.getEndPointRef().y);
            Topic topChild = this.findPeerNode(topNode);
            this.layoutConnectorEnds(topChild, topNode, beginPoint, endPoint);
            // -1 makes drawStyledPath look up this connector's index under its parent.
            this.updateDrag(beginPoint, endPoint, this.flexoStyle, -1, false);
            // Styles 8 and 9 get an end arrow of size 4, and all other styles get size 0.
            if (this.flexoStyle != 8 && this.flexoStyle != 9) {
                this.style.line.endArrow.setSize(0);
            } else {
                this.style.line.endArrow.setSize(4);
            }
        }

    }

    @Override
    public MindMapConnector clone() {
        // Matches copyShape: the connector fields are copied onto the superclass clone and drawing
        // is turned on.
        Shape shapeTmp = super.clone();
        MindMapConnector pad = shapeTmp.asPageShape();
        pad.flexoStyle = this.flexoStyle;
        pad.lineStyle = this.lineStyle;
        pad.weight = this.weight;
        pad.thickness = this.thickness;
        pad.setDrawEnabled(true);
        return pad;
    }

    /**
     * 按当前位置平移各几何段，计算并设置包围盒后再平移回来。
     */
    public final void layoutChildren() {
        // Measures bounds from the stored geometry. Segment points are held relative to the
        // position, so each is shifted into page space, drawn into a path and measured, and then
        // shifted back. Skipping the shift back would leave every point offset by the position on
        // the next render.
        PathData path = PathData.obtain();

        for (int geos = 0; geos < this.geometries.size(); ++geos) {
            path.reset();
            PathGeometry memgeometry = this.geometries.get(geos);
            for (int mgms = 0; mgms < memgeometry.segmentCount(); ++mgms) {
                // Segments of type 4 also get adjust with the same offset, alongside the point
                // shift below.
                if (4 == memgeometry.segmentAt(mgms).getType()) {
                    memgeometry.segmentAt(mgms).adjust(this.position.getXValue(), this.position.getYValue());
                }
                memgeometry.segmentAt(mgms).getPointData().offset(this.position.getXValue(), this.position.getYValue());
                memgeometry.segmentAt(mgms).fillPath(path);
            }
            RecordedPath recordedPathTmp = RecordedPath.obtain();
            path.drawTo(recordedPathTmp);
            RectF boundTmp = new RectF();
            recordedPathTmp.computeBounds(boundTmp, true);
            recordedPathTmp.recycle();

            // setBounds runs once per geometry with that geometry's measured rect.
            this.setBounds(boundTmp);
            for (int mgms = 0; mgms < memgeometry.segmentCount(); ++mgms) {
                if (4 == memgeometry.segmentAt(mgms).getType()) {
                    memgeometry.segmentAt(mgms).adjust(-this.position.getXValue(), -this.position.getYValue());
                }
                memgeometry.segmentAt(mgms).getPointData().offset(-this.position.getXValue(), -this.position.getYValue());
            }
        }
        path.recycle();
    }

    /**
     * Copies line settings from a topic's text style for each flag it carries, and marks which
     * style parts are now set. Flag 4 copies the thickness and adds 32768, which applyLayoutParams
     * checks before overwriting the thickness.
     */
    public void copyAttributesFrom(Topic from) {

        if (null == from) return;

        if (from.getShapeTextStyle().hasFlag(4)) {
            this.setThickness(from.getShapeTextStyle().getCharSpacing());
            this.getStyleSet().addFlags(32768);
        }

        if (from.getShapeTextStyle().hasFlag(128)) {
            this.getLineStyle().pattern.setPatternId(from.getShapeTextStyle().getBorderWidth());
            // 131136 is 131072 plus 64, so clearing it and adding 131072 leaves bit 64 clear and
            // bit 131072 set. The arrow, colour and weight blocks below follow the same pattern:
            // 65664 is 65536 plus 128, 8208 is 8192 plus 16, and 4128 is 4096 plus 32.
            this.getStyleSet().clearFlag(131136);
            this.getStyleSet().addFlags(131072);
        }

        //箭头
        if (from.getShapeTextStyle().hasFlag(8)) {
            float[] scale = {0f};
            // getOpacityInto returns the arrow kind and writes the arrow size into scale[0], and
            // both go to the end arrow.
            int arrow = from.getShapeTextStyle().getOpacityInto(scale);
            this.getLineStyle().endArrow.setKindAndSize(arrow, scale[0]);
            this.getStyleSet().clearFlag(65664);
            this.getStyleSet().addFlags(65536);
        }

        if (from.getShapeTextStyle().hasFlag(32)) {
            this.getLineStyle().fill.setSolidColor(from.getShapeTextStyle().getTextColor());
            this.getStyleSet().clearFlag(8208);
            this.getStyleSet().addFlags(8192);
        }

        if (from.getShapeTextStyle().hasFlag(16)) {
            this.getLineStyle().weight = from.getShapeTextStyle().getLineSpacing();
            this.getStyleSet().clearFlag(4128);
            this.getStyleSet().addFlags(4096);
        }
    }

    /**
     * 绘制连接线。
     */
    public void drawWithBounds(Canvas canvas, final int renderMode, final RectF bounds) {
        // Draws only after five checks pass: the render mode allows drawing, drawing is enabled,
        // the parent topic exists, the parent is not edit-locked and the line style is not empty.
        if (!this.canDraw(renderMode)) return;
        // The flag is set when the page makes the connector (DiagramPage), by copyShape, clone,
        // or a drag whose end point goes past x 700 and y 300.
        if (!drawEnabled) {//是否允许绘制
            return;
        }
        // The parent is looked up by getSuperId on each draw.
        Topic topNode = this.document.getTopicById(this.getSuperId());
        if (null == topNode) return;

        if (topNode.isEditLocked(true)) return;

        if (this.style.line.isEmpty()) return;
        // altStyle is rebuilt from style on each call, so the fill copy and the weight cap below
        // do not build up across frames.
        this.altStyle.copyFrom(this.style);

        PathData pathData = PathData.obtain();
        StyleMetrics metrics = new StyleMetrics();
        metrics.setScale(this.thickness);
        metrics.setMode(this.flexoStyle);
        this.applyPendingGeometries(pathData);
        // The line to a fishbone head's first sub topic also draws the head's spine: from the
        // box along its middle, as long as the layout made it (widthSpacing).
        if (topNode.canRotate() && topNode.widthSpacing > 0 && topNode.getFirstSubStructure() == this) {
            RectF box = topNode.getBounds(true);
            boolean right = LayoutConstants.isFishRightMode(topNode.getLayout());
            // The spine is added in the connector's local frame, with x and y taken relative to
            // the position, like the stored geometry.
            float spineY = topNode.getPosition().getYValue() - this.position.getYValue();
            pathData.moveTo((right ? box.right : box.left) - this.position.getXValue(), spineY);
            pathData.lineTo((right ? box.right + topNode.widthSpacing : box.left - topNode.widthSpacing) - this.position.getXValue(), spineY);
        }
        if (!(0 == metrics.getScale())) {
            this.altStyle.line.pattern.setPatternId(1);
        }
        boolean useAxis = document.getColorTheme().getMode() == 1; //时间轴样式

        if (!pathData.isEmpty()) {
            Matrix matParent = new Matrix();
            this.getRootMatrix(matParent);
            // The view matrix is added so the path, and the cache built from it, are in view
            // pixels.
            if (!this.document.viewMatrix.isIdentity()) {
                matParent.postConcat(this.document.viewMatrix);
            }

            // Corners are rounded by 10 only for a tapered stroke, before the transform.
            if (!(0 == metrics.getScale())) {
                pathData.roundCorners(10.0f);
            }
            // temRect below comes from tempPath, which is taken after this transform, so the
            // bounds are in view pixels.
            pathData.transform(matParent);
            pathData.roundPoints();

            if (pathData.points.get(0).p.x < 20000) {
                AppLogger.logDebug("");
            }
            RecordedPath tempPath = RecordedPath.obtain();
            pathData.drawTo(tempPath);

            // inwardOfs is half the line weight. It is already at least 0 for a weight of 0 or
            // more, and the check below clamps a negative weight.
            float inwardOfs = this.altStyle.line.weight * 0.5f;

            // Bit 0x40 of renderMode makes the stroke density 1 instead of the screen density.
            int fill_ctrl = renderMode & 0x40;
            float dent = fill_ctrl > 0 ? 1.0f : ScreenScale.getDensity();//密度
            // For weight 2, thickness 3 and densityZoom 2 in a normal render: inward 1, outer (3 +
            // 1) × 2 + 1 = 9, and 6.3 when the parent is a sub topic. With bit 0x40 set and bit
            // 0x10000 clear, the zoom factor is 1 and the outer offset is 5.
            float outerOfs = metrics.getScale() + inwardOfs;
            if (inwardOfs < 0) {
                inwardOfs = 0;
            }
            if (!(0 == metrics.getScale())) {
                outerOfs = outerOfs * (fill_ctrl != 0 && (renderMode & 0x10000) == 0 ? 1.0f : this.document.densityZoom) + inwardOfs;
                if (ElementId.ID4_SubTopic == topNode.getShapeType())
                    outerOfs *= 0.7f;
                // A tapered outline is painted as a fill, so it takes the line's fill.
                if (!this.altStyle.line.isEmpty()) {
                    this.altStyle.fill.copyFrom(this.altStyle.line.fill);
                } else {
                    if (this.altStyle.line.isEmpty()) {
                        this.altStyle.line.fill.copyFrom(this.altStyle.fill);
                    }
                }
            }

            PathData temPath = PathData.obtain();

            RectF temRect = new RectF();
            tempPath.computeBounds(temRect, false);
            tempPath.recycle();

            if (this.cachedPath == null) {
                this.cachedPath = new PathData();
            }
            // A fill is painted only for a non-zero thickness with a fill that is not none. The
            // line is stroked unless the metrics count is 6 or the line is empty.
            boolean breaku = !(0 == metrics.getScale()) && !this.altStyle.fill.isNone();

            boolean recom = !(6 == metrics.getCount()) && !this.altStyle.line.isEmpty();

            if (breaku || recom) {
                // 编辑样式绘制时不读写缓存路径
                boolean skipIt = (renderMode & 0x10000) > 0;
                // The cached outline is in view pixels: it is reused while it is non-empty,
                // densityZoom and the matrix (the view's zoom and scroll and the connector's place)
                // are unchanged and bit 0x10000 of renderMode is clear.
                if (!this.cachedPath.isEmpty() && this.lastDensityZoom == this.document.getDensityZoom() && matParent.equals(this.cachedMatrix) && !skipIt
                        && this.cachedThickness == this.thickness && this.cachedFlexoStyle == this.flexoStyle) {
                    // A reused outline skips the tapered stroke and axis outline work, which would
                    // give the same result from the same inputs.
                    temPath.replaceWith(this.cachedPath);
                } else {
                    if (!breaku && 0 == metrics.getScale()) {
                        temPath.replaceWith(pathData);
                    } else {
                        // The stroke builder gets the outer and inward offsets, the value 7 and
                        // the current style.
                        temPath.addTaperedStroke(pathData, outerOfs, inwardOfs, 7.0f, this.getFlexoStyle());
                    }
                    if (useAxis) {
                        temPath.addOutline(temPath, 1.2f, 6.0f);
                    }
                    // Edit-style renders neither read nor store the cache, so an outline built for
                    // them never replaces the normal one.
                    if (!skipIt) {
                        this.cachedPath.replaceWith(temPath);
                        this.cachedMatrix.set(matParent);
                        this.cachedThickness = this.thickness;
                        this.cachedFlexoStyle = this.flexoStyle;
                        // lastDensityZoom is updated only together with the cache.
                        this.lastDensityZoom = this.document.getDensityZoom();
                    }
                }
                // Once a tapered outline carries the shape, its border line is capped at weight 1
                // before drawing.
                if (recom && !(0 == metrics.getScale())) {
                    if (this.altStyle.line.weight > 1.0f)
                        this.altStyle.line.weight = 1.0f;
                }
            }

            // The fill uses the screen density times the document stroke scale. The line below
            // uses dent times the same scale.
            if (breaku) {
                this.altStyle.fill.drawWithPath(this.style, temPath, canvas, temRect, ScreenScale.getDensity() * this.document.strokeScale, matParent, false);
            }
            if (recom) {
                this.altStyle.line.draw(temPath, canvas, temRect, dent * this.document.strokeScale, dent * this.document.strokeScale, matParent, useAxis, 0 == metrics.getScale(), true);
            }
            temPath.recycle();
        }
        pathData.recycle();

    }

    public int getFlexoStyle() {
        return flexoStyle;
    }

    /**
     * 将线型限制在 0~5 范围内。
     */
    public static int clampLineStyle(int value) {
        // Values outside 0 to 5 become 0, not the nearest bound. For example, 7 gives 0 and -1
        // gives 0.
        if (value >= 0 && value <= 5) return value;
        return 0;
    }

    @Override
    public MindMapConnector asPageShape() {
        // Returns this connector as its own type, which copyShape and clone rely on when they cast
        // the superclass result.
        return (this);
    }
}
