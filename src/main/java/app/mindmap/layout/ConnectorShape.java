/*
 * Models a relationship connector between two mind-map shapes that are referenced by id. Its path
 * is one geometry: segment 0 holds the start point, and segment 1 is a curve holding both control
 * points and the end point. The style rotation value picks how buildOutlinePath turns those four
 * points into a shape: 101 a cubic curve, 102 a straight line, 103 a polyline, 104 a right-angle
 * route, with 100–199 as the accepted range. That outline then drives hit testing, bounds, label
 * placement, drawing and export. Routing methods clip lines against the outlines of the connected
 * shapes, re-centre the position on the endpoints' midpoint, and call syncCtrlPoints so the local
 * coordinates follow.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.edit.command.TextRunState;
import app.diagram.theme.StyleMetrics;
import app.sector.geom.CurveSegment;
import app.sector.geom.GeometryUtil;
import app.sector.geom.PathGeometry;
import app.sector.geom.PathPoint;
import app.sector.geom.PathSegment;
import app.sector.geom.ScreenScale;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextRenderer;
import app.format.types.ElementId;
import app.util.TextUtil;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 两图形之间的连线，The shape that connect two other shapes.
 * 连线类型（kind）取值 100-199。
 */
public class ConnectorShape extends LineConnector implements Cloneable {

    /**
     * Both ids are resolved through the document by getFromShape and getToShape. writeXml and
     * toObject persist them only when both are positive, and readExtra takes them only when both
     * fields are present.
     */
    public int fromShapeId;//连接的图形
    public int toShapeId;

    /**
     * Read back as true from XML only when the stored value is 1, and from the object record
     * whenever the field is present. writeXml writes it only when the label text differs from
     * getTypeName().
     */
    public boolean textChanged; // 用户修改过文字
    /**
     * When false on a straight (102) connector, computeEndpoint aims from the opposite shape's
     * centre instead of from a control point. isAcceptingHit resets it to false after switching to
     * straight.
     */
    public boolean ctrlPtChanged; // 控制点被拖动过
    /**
     * setTextStyle, rebuildLabel, createLabel and paintShape turn 1 into alignment flag 2, 3 into
     * 4 and 2 into 8, while 0 sets none. draw and onFlagsChanged treat 0 as "text at the path
     * middle". toObject writes the value only when it is not the default 1.
     */
    public int textStyle = 1; // 文字相对连线的位置样式（0-3）

    // 切换为直线前备份的控制点与端点
    public PointF savedCtrl1, savedCtrl2, savedStart, savedEnd;

    /**
     * Starts as a kind-101 curve from local (0,0) to (100,0), with both control points at (30,0).
     * The position is then set to x = 50, the horizontal midpoint of that span.
     */
    public ConnectorShape(Context context) {
        super(context);
        shapeType = ElementId.ID4_RelatConnector;
        textChanged = false;

        style2.applyRotation(101, false);
        textStyle = 1;

        // This geometry is what getGeometryAt(0) returns everywhere in the class, so segment 0 and
        // segment 1 must exist for routing, saving and drawing to do anything.
        PathGeometry pg = new PathGeometry();
        pg.moveTo(new PointF(0,0));
        pg.addCurve(new PointF(30, 0), new PointF(30, 0), new PointF(100, 0));
        pg.setClosed(false);
        geometries.add(pg);

        setPositionXY(100/2f, 0);
        ctrlPtChanged = false;
    }

    public void setFromShapeId(int shapeId) {
        fromShapeId = shapeId;
    }

    public void setToShapeId(int shapeId) {
        toShapeId = shapeId;
    }

    /**
     * Returns null when the connector is not attached to a document. routeBetween, draw,
     * dragEndpoint and isAcceptingHit all treat a null end as "nothing to do".
     */
    public MindShape getFromShape() {
        if (document != null) {
            return document.getShapeThemeById(fromShapeId);
        } else {
            return null;
        }
    }

    public MindShape getToShape() {
        if (document != null) {
            return document.getShapeThemeById(toShapeId);
        } else {
            return null;
        }
    }

    public int getFromShapeId() {
        return fromShapeId;
    }

    /** The topic the relationship starts from, or null when it starts from no topic. */
    public Topic findChild() {
        return document == null ? null : document.getTopicById(getFromShapeId());
    }

    public int getToShapeId() {
        return toShapeId;
    }

    /**
     * Sets both ends at once without resolving or checking either id against the document.
     */
    public void setConnectIds(int a, int b) {
        fromShapeId = a;
        toShapeId = b;
    }

    /**
     * 设置连线的起始端点或终点位置。
     *
     * @param endIdx 端点索引，0 表示起点，1 表示终点
     * @param point 目标位置
     */
    public void dragEndpoint(int endIdx, PointF point) {
        // Requires segment 1 to be a curve, and an endIdx of 0 or 1 that resolves to an existing
        // shape; otherwise the connector is left unchanged.
        PathSegment ctrlPt1 = getCtrlPoint(1);

        if (ctrlPt1 == null || ctrlPt1.asCurve() == null)
            return;

        MindShape toShape = null;
        if (endIdx == 0)
            toShape = getFromShape();
        else if (endIdx == 1)
            toShape = getToShape();

        if (toShape == null)
            return;

        // 目标图形的中心点
        PointF p1 = toShape.getPosition().toPointF();

        // Two pooled paths are taken here: the target shape's outline, and a probe segment. Both
        // are recycled once the intersection vector has been taken.
        PathData shapeRgn = PathData.obtain();
        PathData newPath = PathData.obtain();
        toShape.buildOutlinePath(shapeRgn, true);
        // For sector layouts the aim point is the centre of the outline's bounding box rather than
        // the shape's position, so the probe line crosses the sector outline.
        if (toShape.asListener() != null && toShape.asListener().getLayout() == LayoutMode.OLyt_Sector) {
            RecordedPath recPath = RecordedPath.obtain();
            shapeRgn.drawTo(recPath);
            RectF bounds = new RectF();
            recPath.computeBounds(bounds, false);
            recPath.recycle();
            p1.set(bounds.centerX(), bounds.centerY());
        }
        else {
            p1.set(toShape.getPosition().toPointF());

            // 点落在图形上时，先把它推到图形外
            if (shapeRgn.hasPointNear(point, 1)) {
                // nudgeOutsideShape moves `point` itself away from the shape and returns the shape
                // centre. The probe below then runs from the moved point towards that centre.
                p1 = nudgeOutsideShape(point, toShape);
            }
        }


        // The first crossing of the probe segment with the outline becomes the new start or end.
        // If there is no crossing, the stored endpoint stays as it was.
        newPath.moveTo(point);
        newPath.lineTo(p1);
        Vector<PointF> intersects = newPath.intersectPoints(shapeRgn);

        shapeRgn.recycle();
        newPath.recycle();

        if (intersects.size() > 0) {
            PointF p0 = intersects.firstElement();
            if (endIdx == 0) {
                setBeginPt(p0);
            }
            else {
                setEndPt(p0);
            }
        }

        // Re-centres the position on the endpoints' midpoint; for example, begin (0,0) and end
        // (200,100) give (100,50). syncCtrlPoints must follow so that the local segment
        // coordinates match the new position.
        setPositionXY((getBeginPt().x+getEndPt().x)*0.5f, (getBeginPt().y+getEndPt().y)*0.5f);
        syncCtrlPoints();

        // The dragged point, moved outward if it lay on the shape, is made local and becomes
        // control point 1 for the start or control point 2 for the end. Dragging an end therefore
        // bends the curve towards the drag location.
        PointF ctrlPt = new PointF(point.x-position.getXValue(), point.y-position.getYValue());
        if (endIdx == 0)
            ctrlPt1.asCurve().setFirstControlPoint(ctrlPt);
        else if (endIdx == 1)
            ctrlPt1.asCurve().setSecondControlPoint(ctrlPt);

        // The matrix must be current before the label is placed, and updateBounds runs last
        // because the bounds include the label.
        updateMatrix();
        updateLabelPosition();
        updateBounds(false);
    }

    // 随着形状位置改变而改变
    public void attachEndpoint(int endIdx, MindShape shape) {
        // A null shape falls back to the stored from-shape or to-shape. An endIdx other than 0 or
        // 1 does nothing, and so does a connector that has no document.
        if (document == null)
            return;
        if (endIdx == 0) {
            PointF point = computeEndpoint(endIdx, shape != null ? shape : getFromShape());
            setBeginPt(point);
        }
        else if (endIdx == 1) {
            PointF point = computeEndpoint(endIdx, shape != null ? shape : getToShape());
            setEndPt(point);
        }
    }

    // 把点沿着到图形中心的方向推出图形，返回图形中心
    public PointF nudgeOutsideShape(PointF p, MindShape shape) {
        // k is the slope from the shape centre to p. If the horizontal distance is more than twice
        // the vertical one, p moves by half the width along x and by k times that along y;
        // otherwise it moves by half the height along y and by that divided by k along x. For
        // example, centre (0,0), p (40,10) and width 100: 40 > 20, so p becomes (90, 22.5). p is
        // changed in place, the centre is returned, and a null shape yields (0,0).
        float k;
        PointF shapeCenter;

        if (shape == null)
            return new PointF();

        shapeCenter = shape.position.toPointF();

        k = (p.y - shapeCenter.y)/(p.x-shapeCenter.x);
        if (Math.abs(p.x-shapeCenter.x) > Math.abs(p.y-shapeCenter.y)*2) {
            if (p.x > shapeCenter.x) {
                p.x += shape.width.getValue()*0.5;
                p.y += shape.width.getValue()*0.5*k;
            }
            else {
                p.x -= shape.width.getValue()*0.5;
                p.y -= shape.width.getValue()*0.5*k;
            }
        }
        else {
            if (p.y > shapeCenter.y) {
                p.x += shape.height.getValue()*0.5/k;
                p.y += shape.height.getValue()*0.5;
            }
            else {
                p.x -= shape.height.getValue()*0.5/k;
                p.y -= shape.height.getValue()*0.5;
            }
        }
        return shapeCenter;
    }

    /**
     * 更新shape的bounds，并同步文字位置
     */
    @Override
    public void updateBounds(boolean bScale) {
        // The label is repositioned on every bounds refresh, so any override or caller that
        // updates bounds also keeps the text attached to the path.
        super.updateBounds(bScale);
        updateLabelPosition();
    }

    public void setCtrlPtChanged(boolean ctrlPtChanged) {
        this.ctrlPtChanged = ctrlPtChanged;
    }

    public void setTextStyle(int textStyle) {
        // An unchanged value returns before refreshPage, so the page refreshes only on a real
        // change.
        if (this.textStyle == textStyle)
            return;

        this.textStyle = textStyle;

        if (textHolder != null) {
            // 14 is 2|4|8, the three alignment bits set below, so the old choice is cleared before
            // a new one is set. Style 0 leaves all three cleared.
            textHolder.clearFlag(14);

            if (this.textStyle == 1) {
                textHolder.setAlignmentFlags(2);
            }
            else if (this.textStyle == 3) {
                textHolder.setAlignmentFlags(4);
            }
            else if (this.textStyle == 2) {
                textHolder.setAlignmentFlags(8);
            }
        }
        refreshPage(false);
    }

    public void setTextChanged(boolean textChanged) {
        this.textChanged = textChanged;
    }

    // 点击测试：点在连线附近时返回 true
    @Override
    public boolean containsPoint(PointF point) {
        // Locked connectors and connectors without a document never report a hit. The first cheap
        // reject uses the getBoundsFor(15) box grown by 5 on every side.
        if (document != null && !isEditLocked(false)) {
            RectF bounds = getBoundsFor(15);
            bounds.inset(-5, -5);
            if (!bounds.contains(point.x, point.y))
                return false;

            PointF localPt = new PointF(point.x, point.y);
            // The outline is built without the connector's matrix (session false), so the tested
            // point is moved into local coordinates first.
            toLocalPoint(localPt);
            PathData outline = PathData.obtain();
            buildOutlinePath(outline, false);
            // A filled connector hits within 2 units of its outline. A stroked one hits within
            // line weight + 2 + the layout scale; for example, weight 3 and a layout scale of 1
            // give 6 units.
            if (!style.fill.isNone() && outline.hasPointNear(localPt, 2)) {
                outline.recycle();
                return true;
            }
            if (!style.line.isEmpty()
                    && outline.hasPointNear(localPt, style.line.weight + 2 + document.getLayoutScale(1))) {
                outline.recycle();
                return true;
            }
            outline.recycle();
        }
        return false;
    }

    /**
     * Places out 50 units beyond the middle of the chosen side: 0 left, 1 top, 2 right, and any
     * other value bottom. For example, rect (0,0,100,40) with side 2 gives (150,20).
     */
    public final void placeAtSide(PointF out, RectF rect, int side) {
        if (side == 0) { // west left
            out.x = rect.left - 50f;
            out.y = rect.centerY();
        }
        else if (side == 2) { // east right
            out.x = rect.right + 50f;
            out.y = rect.centerY();
        }
        else if (side == 1) { // north top
            out.x = rect.centerX();
            out.y = rect.top - 50f;
        }
        else { // south bottom
            out.x = rect.centerX();
            out.y = rect.bottom + 50f;
        }
    }

    // 在两个图形间画连接线
    public void routeBetween(MindShape fromShape, MindShape toShape) {
        // Null arguments fall back to the stored shapes, and nothing is routed unless both ends
        // resolve.
        if (fromShape == null)
            fromShape = getFromShape();
        if (toShape == null)
            toShape = getToShape();

        if (fromShape == null || toShape == null)
            return;

        PointF cA, cB;
        RectF boundsA, boundsB;
        PointF p0,p1;
        ShapeNode mainIdea = document.findMainIdea();
        // 中心主题位置，没有中心主题时取页面位置
        PointF cMain = (mainIdea == null ? document : mainIdea).getPositionData().toPointF();

        cA = fromShape.getPositionData().toPointF();
        cB = toShape.getPositionData().toPointF();
        boundsA = fromShape.getBounds();
        boundsB = toShape.getBounds();

        int dirFrom, dirTo;     // 控制点方向：0-左，1-上，2-右，3-下

        // 如果另一个图形在垂直方向上落在自己图形的范围内
        if (boundsA.top-boundsB.height() <= boundsB.top && boundsA.bottom+boundsB.height() >= boundsB.bottom) {
            // Reached when B's top and bottom lie within A's vertical range widened by B's height.
            // Both ends then leave upward if A's centre is above or level with the central topic,
            // and downward otherwise.
            if (cA.y <= cMain.y) {
                dirFrom = 1;
                dirTo = 1;
            }
            else {
                dirFrom = 3;
                dirTo = 3;
            }
        }
        else if (!(boundsA.left >= boundsB.right) && !(boundsA.right <= boundsB.left)
                && !(boundsA.right+100 <= cB.x) && !(boundsA.left-100 >= cB.x)) {
            // 水平方向重叠且靠近时，按中心主题所在一侧
            dirFrom = cA.x <= cMain.x ? 0 : 2;
            // Reached when A and B overlap horizontally and B's centre lies within 100 units of
            // A's sides. Both ends then leave to the left when A's centre is left of or level with
            // the central topic, and to the right otherwise.
            dirTo = dirFrom;
        }
        else {
            // Otherwise the start leaves A horizontally towards B, and the end enters B from the
            // top when A is above or level with B. For example, A at (0,0) and B at (300,200) give
            // dirFrom 2 (A's right) and dirTo 1 (B's top).
            dirFrom = cA.x <= cB.x ? 2 : 0;
            dirTo = cA.y <= cB.y ? 1 : 3;
        }

        // Each anchor is first placed 50 units outside the chosen side, then pulled back along the
        // line to the shape centre until it meets the outline. clipToShape falls back to the
        // centre when nothing is crossed.
        p0 = new PointF();
        p1 = new PointF();
        placeAtSide(p0, boundsA, dirFrom);
        placeAtSide(p1, boundsB, dirTo);

        // 求与图形边框的交点
        p0 = clipToShape(fromShape, p0);
        p1 = clipToShape(toShape, p1);

        // The endpoints are stored before setEndpointsWithCtrl, which writes them into the
        // segments and pushes each control point 50 units along its direction. rebuildLabel then
        // recentres the connector and refreshes the label and bounds.
        setBeginPt(p0);
        setEndPt(p1);
        setEndpointsWithCtrl(p0, dirFrom, p1, dirTo);
        rebuildLabel();
    }

    // 文字相对连线的位置样式（0-3）
    public int getTextPathStyle() {
        return textStyle;
    }

    public boolean isTextChanged() {
        return textChanged;
    }

    @Override
    public void applyLayoutParams(StyleMetrics format, boolean bReset, boolean isNewLayout) {
        // Skipped unless a reset is requested or bit 2 of the shape's text style is clear. In that
        // case the theme default for this shape type and depth is built so applyRotation can be
        // told whether the new kind differs from the theme's default.
        if (bReset || !getShapeTextStyle().hasFlag(2)) {
            // 按主题取连线的默认式样
            StyleMetrics defaultFmt = new StyleMetrics();
            getDocument().getColorTheme().applyToShape(getDocument().getDocumentModel().getThemeStore(), defaultFmt,
                    getShapeType(), LayoutMode.OLyt_Auto, getDepthLevel());

            // The format's count becomes the connector kind, and its mode, clamped to 0–3, becomes
            // the text style.
            style2.applyRotation(format.getCount(), defaultFmt.count != format.getCount());
            setTextStyle(clampTextStyle(format.getMode()));

            updateLabelPosition();
            updateBounds(false);
        }
    }

    /**
     * 获取形状的边界框，包含文字；extra 含 0x20 时包含控制点
     */
    @Override
    public RectF getBoundsFor(int extra) {
        // When any of the alignment bits 2, 4 or 8 is set, the box grows on each side by
        // getSize()[1] + 2; for example, 20 gives 22. Otherwise, which is style 0, the label's own
        // bounds are merged in.
        RectF bounds = super.getBoundsFor(extra);
        if (textHolder != null) {
            if (textHolder.hasFlag(14)) {
                float pad = -(textHolder.getSize()[1]+2);
                bounds.inset(pad, pad);
            }
            else
                bounds.union(textHolder.getBounds());
        }
        // True exactly when bit 0x20 is set. The two control points are mapped through the root
        // matrix, and the box they span is merged in so handles stay inside the bounds.
        if ((extra & 0x20) >= 32) {
            PathSegment ctrl1 = getCtrlPoint(1);

            if (ctrl1 == null || ctrl1.asCurve() == null)
                return bounds;

            CurveSegment curve1 = ctrl1.asCurve();
            if (curve1 != null) {
                PointF ctrlPt1 = curve1.getFirstControlPoint();
                PointF ctrlPt2 = curve1.getSecondControlPoint();

                Matrix xf = new Matrix();
                getRootMatrix(xf);

                float[] dst1 = new float[]{ctrlPt1.x, ctrlPt1.y};
                float[] dst2 = new float[]{ctrlPt2.x, ctrlPt2.y};
                xf.mapPoints(dst1);
                xf.mapPoints(dst2);
                ctrlPt1.set(dst1[0], dst1[1]);
                ctrlPt2.set(dst2[0], dst2[1]);

                float minX = Math.min(ctrlPt1.x, ctrlPt2.x);
                float minY = Math.min(ctrlPt1.y, ctrlPt2.y);
                float width = Math.abs(ctrlPt1.x-ctrlPt2.x);
                float height = Math.abs(ctrlPt1.y-ctrlPt2.y);
                RectF ctrlBBox = new RectF(minX, minY, minX + width, minY + height);
                bounds.union(ctrlBBox);
            }

        }
        return bounds;
    }

    /**
     * Index 0 is the start segment and index 1 is the curve segment. The result is null when there
     * is no geometry.
     */
    public PathSegment getCtrlPoint(int index) {
        PathGeometry pathGeo = getGeometryAt(0);
        if (pathGeo != null) {
            return pathGeo.segmentAt(index);
        }
        return null;
    }

    public void buildPathFromPoints(PathData path, Vector<PointF> cpPoints) {
        // Expects start, control 1, control 2 and end, in that order. With fewer than four points
        // nothing is added to the path.
        if (cpPoints.size() < 4)
            return;

        if (style2.getRotation() == 101) {
            path.moveTo(cpPoints.get(0));
            path.cubicTo(cpPoints.get(1), cpPoints.get(2), cpPoints.get(3));
        }
        else if (style2.getRotation() == 102) { // 直线
            path.moveTo(cpPoints.get(0));
            path.lineTo(cpPoints.get(3));
        }
        else if (style2.getRotation() == 103) { // 折线
            path.moveTo(cpPoints.get(0));
            path.lineTo(cpPoints.get(1));
            path.lineTo(cpPoints.get(2));
            path.lineTo(cpPoints.get(3));
        }
        else if (style2.getRotation() == 104) { // 直角
            // When the endpoints are further apart in x than in y, the route goes vertical,
            // horizontal, vertical along a y halfway between the control points; otherwise it goes
            // horizontal, vertical, horizontal. For example, begin (0,0), end (100,20) and control
            // y values 10 and 30 give (0,0)→(0,20)→(100,20)→(100,20).
            PointF beginPt = cpPoints.get(0);
            PointF ctrlPt1 = cpPoints.get(1);
            PointF ctrlPt2 = cpPoints.get(2);
            PointF endPt = cpPoints.get(3);
            float dx = Math.abs(beginPt.x-endPt.x);
            float dy = Math.abs(beginPt.y-endPt.y);

            path.moveTo(beginPt);
            if (dx > dy) {
                path.lineTo(beginPt.x, (ctrlPt1.y+ctrlPt2.y)*0.5f);
                path.lineTo(endPt.x, (ctrlPt1.y+ctrlPt2.y)*0.5f);
            }
            else {
                path.lineTo((ctrlPt1.x+ctrlPt2.x)*0.5f, beginPt.y);
                path.lineTo((ctrlPt1.x+ctrlPt2.x)*0.5f, endPt.y);
            }
            path.lineTo(endPt);
        }
        else {
            path.moveTo(cpPoints.get(0));
            path.cubicTo(cpPoints.get(1), cpPoints.get(2), cpPoints.get(3));
        }
    }

    // 按端点位置平移控制点
    public void syncCtrlPoints() {
        // Keeps each control point's offset from its own endpoint while re-expressing both
        // endpoints relative to the current position. For example, an old local start (-50,0) with
        // control (-20,0) has offset (-30,0); if the new local start is (-60,0), the control
        // becomes (-30,0). Callers run it right after changing the position.
        if (document == null)
            return;

        PathGeometry pathGeo = getGeometryAt(0);
        if (pathGeo == null)
            return;

        PathSegment beginPoint = pathGeo.segmentAt(0);
        if (beginPoint == null)
            return;

        PathSegment endPoint = pathGeo.segmentAt(1);
        if (endPoint == null)
            return;

        // 转成相对自己的
        PointF myBeginPt = new PointF(this.beginPoint.x-position.getXValue(), this.beginPoint.y-position.getYValue());
        PointF myEndPt = new PointF(this.endPoint.x-position.getXValue(), this.endPoint.y-position.getYValue());

        CurveSegment seg = endPoint.asCurve();
        if (seg == null)
            return;

        PointF mySrcCtrlPt = new PointF(beginPoint.getPointData().getXValue()-seg.getFirstControlPoint().x,
                beginPoint.getPointData().getYValue()-seg.getFirstControlPoint().y);
        PointF myDstCtrlPt = new PointF(myBeginPt.x-mySrcCtrlPt.x, myBeginPt.y-mySrcCtrlPt.y);
        beginPoint.setPoints(new PathPoint(myBeginPt.x, myBeginPt.y));
        seg.setFirstControlPoint(myDstCtrlPt);

        mySrcCtrlPt = new PointF(seg.getPointData().getXValue()-seg.getSecondControlPoint().x,
                seg.getPointData().getYValue()-seg.getSecondControlPoint().y);
        myDstCtrlPt = new PointF(myEndPt.x-mySrcCtrlPt.x, myEndPt.y-mySrcCtrlPt.y);
        seg.setPoints(new PathPoint(myEndPt.x, myEndPt.y));
        seg.setSecondControlPoint(myDstCtrlPt);
    }

    // 按端点重新计算默认控制点
    public void recomputeCurve() {
        // Recentres and syncs first, then derives default control points. offset is one sixth of
        // the endpoint distance, and sinQ is the slope perpendicular to the line.
        setPositionXY((beginPoint.x+endPoint.x)*0.5f, (beginPoint.y+endPoint.y)*0.5f);
        syncCtrlPoints();

        PointF cpt1, cpt2;
        float k;
        PointF p1 = new PointF(endPoint.x, endPoint.y);
        PointF p0 = new PointF(beginPoint.x, beginPoint.y);
        float offset;
        float sinQ;

        if (p1.x != p0.x) {
            k = (p1.y-p0.y)/(p1.x-p0.x);
            offset = GeometryUtil.distance(p1, p0)/6;
            sinQ = -1f / k;
        }
        else {
            offset = 10;
            sinQ = 0;
        }

        // Control points are rewritten only when the endpoints differ by more than 0.1 in x. A
        // vertical connector keeps the control points produced by syncCtrlPoints.
        if (Math.abs(p0.x - p1.x) > 0.1) {
            PointF off1 = new PointF(), off2 = new PointF();
            if (style2.getRotation() == 102) { // 直线
                // For straight connectors the controls sit at 0.1 and 0.9 between the endpoints,
                // converted to local coordinates by subtracting the position.
                cpt1 = PathData.interpolate(p0, p1, 0.1f);
                cpt1.x -= getPositionData().getXValue();
                cpt1.y -= getPositionData().getYValue();
                cpt2 = PathData.interpolate(p0, p1, 0.9f);
                cpt2.x -= getPositionData().getXValue();
                cpt2.y -= getPositionData().getYValue();
            }
            else {
                float offsetX, offsetY;
                // For a horizontal line k is 0, so sinQ is infinite and only offsetY gets the
                // offset. In another example, p0 (0,0) and p1 (60,80) give offset 16.67 and |sinQ|
                // 0.75, so offsetX is 16.67 and offsetY is 12.5.
                if (Math.abs(sinQ) > 1) {
                    offsetY = offset;
                    if (p1.y != p0.y)
                        offsetX = offsetY/Math.abs(sinQ);
                    else
                        offsetX = 0;
                }
                else if (p1.y != p0.y) {
                    offsetX = offset;
                    offsetY = offsetX*Math.abs(sinQ);
                }
                else {
                    offsetX = 0;
                    offsetY = offset;
                }

                // off1 and off2 always get opposite signs, and which signs they get depends on the
                // quadrant p1 lies in relative to p0. Each is then interpolated at 0.6 from the
                // matching local endpoint.
                if (p0.x > p1.x && p0.y >= p1.y) {
                    off1.x = offsetX;
                    off2.x = -offsetX;
                    off1.y = -offsetY;
                    off2.y = offsetY;
                }
                else if (p0.x > p1.x && p0.y < p1.y) {
                    off1.x = -offsetX;
                    off2.x = offsetX;
                    off1.y = -offsetY;
                    off2.y = offsetY;
                }
                else if (p0.x < p1.x && p0.y >= p1.y) {
                    off1.x = offsetX;
                    off2.x = -offsetX;
                    off1.y = offsetY;
                    off2.y = -offsetY;
                }
                else if (p0.x < p1.x && p0.y < p1.y) {
                    off1.x = -offsetX;
                    off2.x = offsetX;
                    off1.y = offsetY;
                    off2.y = -offsetY;
                }

                cpt1 = PathData.interpolate(new PointF(p0.x-getPositionData().getXValue(),
                        p0.y-getPositionData().getYValue()), off1, 0.6f);
                cpt2 = PathData.interpolate(new PointF(p1.x-getPositionData().getXValue(),
                        p1.y-getPositionData().getYValue()), off2, 0.6f);
            }

            PathGeometry pathGeo = getGeometryAt(0);
            if (pathGeo == null)
                return;

            PathSegment ptSeg = pathGeo.segmentAt(1);
            if (ptSeg == null || ptSeg.asCurve() == null)
                return;

            CurveSegment curve = ptSeg.asCurve();
            // Saved controls from before a switch to straight take precedence over the freshly
            // computed defaults.
            if (savedCtrl1 != null) {
                curve.setFirstControlPoint(savedCtrl1);
                curve.setSecondControlPoint(savedCtrl2);
            }
            else {
                curve.setFirstControlPoint(cpt1);
                curve.setSecondControlPoint(cpt2);
            }
        }
    }

    public void setEndpointsWithCtrl(PointF p0, int dirFrom, PointF p1, int dirTo) {
        // Recentres on the current endpoint fields and syncs before writing. p0 and p1 go into the
        // segments, and each control point is the endpoint pushed 50 units in its direction; for
        // example, p0 (10,10) with dir 2 gives (60,10).
        setPositionXY((beginPoint.x+endPoint.x)*0.5f, (beginPoint.y+endPoint.y)*0.5f);
        syncCtrlPoints();

        PathGeometry pathGeo = getGeometryAt(0);
        if (pathGeo == null)
            return;

        PathSegment beginPoint = pathGeo.segmentAt(0);
        PathSegment endPoint = pathGeo.segmentAt(1);

        if (beginPoint == null || endPoint == null || endPoint.asCurve() == null)
            return;

        CurveSegment seg = endPoint.asCurve();

        PointF cp0 = new PointF();
        cp0.set(p0);
        offsetByDirection(cp0, dirFrom);
        PointF cp1 = new PointF();
        cp1.set(p1);
        offsetByDirection(cp1, dirTo);

        beginPoint.setPoints(new PathPoint(p0.x, p0.y));
        seg.setPoints(new PathPoint(p1.x, p1.y));
        seg.setFirstControlPoint(cp0);
        seg.setSecondControlPoint(cp1);
    }

    public final void offsetByDirection(PointF cp, int dir) {
        // 0 moves left, 2 right, 1 up (y − 50) and 3 down. Any other dir leaves cp unchanged.
        float offset = 50;
        if (dir == 0) {// west
            cp.x = cp.x-offset;
        }
        else if (dir == 2) {// east
            cp.x = cp.x+offset;
        }
        else if (dir == 1)  { // north
            cp.y = cp.y-offset;
        }
        else if (dir == 3) { // south
            cp.y = cp.y+offset;
        }
    }

    // 把文字放到连线的中点
    public void updateLabelPosition() {
        // Builds the local outline, measures it with PathMeasure, and moves the text anchor to the
        // point at half the length. For example, a straight 100-unit connector puts the label 50
        // units along it. Nothing happens without a label renderer.
        if (textHolder == null)
            return;
        RecordedPath dstPath = RecordedPath.obtain();
        PathData outline = PathData.obtain();
        buildOutlinePath(outline, false);

        if (style2.getRotation() != 103) {
            outline.drawTo(dstPath);
        }
        else {
            // With fewer than four recorded points the outline is not a full polyline, so the
            // whole path is measured; otherwise only the middle leg, points 1 to 2, is measured.
            if (outline.points.size() < 4)
                outline.drawTo(dstPath);
            else {
                // 折线只取中间一段
                dstPath.moveTo(
                        outline.points.get(1).p.x,
                        outline.points.get(1).p.y
                );
                dstPath.lineTo(
                        outline.points.get(2).p.x,
                        outline.points.get(2).p.y
                );
            }
        }

        outline.recycle();

        PathMeasure pathMeasure = new PathMeasure(dstPath, false);
        float dstLenght = pathMeasure.getLength()/2;
        float[] pos = new float[2];
        float[] tan = new float[2];
        pathMeasure.getPosTan(dstLenght, pos, tan);
        dstPath.recycle();
        textHolder.setStyleSource(new PathPoint(pos[0], pos[1]));

        // The renderer's size is fed back as its x scale and font scale before its bounds are
        // refreshed.
        float[] textSize = textHolder.getSize();
        textHolder.setXScale(textSize[0]);
        textHolder.setFontScale(textSize[1]);
        textHolder.updateBounds();
    }

    // 重建文字图层
    public void rebuildLabel() {
        // The position is replaced outright by the endpoints' midpoint, and syncCtrlPoints below
        // keeps the controls tied to their endpoints.
        position = new PathPoint((beginPoint.x+endPoint.x)*0.5f,
                (beginPoint.y+endPoint.y)*0.5f);

        if (textHolder == null) {
            // The renderer is created only once. Flag 1 is set first, then the flag for textStyle,
            // as in setTextStyle; the theme's shape and relation text styles are applied only when
            // a document exists.
            textHolder = new TextRenderer(getContext(), this);
            textHolder.setAlignmentFlags(1);

            if (textStyle == 1) {
                textHolder.setAlignmentFlags(2);
            }
            else if (textStyle == 3) {
                textHolder.setAlignmentFlags(4);
            }
            else if (textStyle == 2) {
                textHolder.setAlignmentFlags(8);
            }

            if (document != null) {
                TextFormat textFormat = textHolder.getTextStyle();
                textFormat.getParagraphFormat().setAlignment(132);
                document.getColorTheme().applyShapeStyle(document.getDocumentModel().getThemeStore(), textFormat,
                        shapeType, 0, -1, true);
                document.getColorTheme().applyRelationStyle(document.getDocumentModel().getThemeStore(), textFormat,
                        shapeType, 0, -1, true);

                textHolder.updateStyle(document.getDocumentModel(), textFormat, 65522);
            }
        }

        // Layout must come before the matrix and label placement, because updateLabelPosition
        // reads the renderer's size.
        textHolder.updateLayout();

        syncCtrlPoints();
        updateMatrix();
        updateLabelPosition();

        // 文字为空时使用默认大小
        if (textHolder != null && TextUtils.isEmpty(textHolder.getTextModel().textWithNewlines())) {
            // An empty label gets a fixed 40 × 30 scale so the connector still has a text area to
            // select and grow from.
            textHolder.setXScale(40);
            textHolder.setFontScale(30);
        }
        updateBounds(false);
    }

    /**
     * 更新文字位置与边界，并扩展页面的重绘区域
     */
    @Override
    public void onDetach() {
        if (document == null)
            return;
        updateLabelPosition();
        updateBounds(true);

        RectF dirtyRegion = new RectF();
        // Bounds option 15 lacks bit 0x20, so control-point handles are not added to the region
        // queued for redraw.
        dirtyRegion.set(getBoundsFor(15));
        document.extendDirtyBounds(dirtyRegion);
    }

    // 创建连线上的文字（不重算控制点）
    public void createLabel() {
        if (textHolder == null) {
            textHolder = new TextRenderer(getContext(), this);
            // Sets up the renderer the same way as rebuildLabel except that the paragraph
            // alignment is 4 rather than 132. Neither the position nor the control points are
            // touched.
            textHolder.setAlignmentFlags(1);

            if (textStyle == 1) {
                textHolder.setAlignmentFlags(2);
            }
            else if (textStyle == 3) {
                textHolder.setAlignmentFlags(4);
            }
            else if (textStyle == 2) {
                textHolder.setAlignmentFlags(8);
            }

            if (document != null) {
                TextFormat t = textHolder.getTextStyle();
                t.getParagraphFormat().setAlignment(4);

                document.getColorTheme().applyShapeStyle(
                        document.getDocumentModel().getThemeStore(), t, shapeType, 0, -1, true);
                document.getColorTheme().applyRelationStyle(
                        document.getDocumentModel().getThemeStore(), t, shapeType, 0, -1, true);

                textHolder.updateStyle(document.getDocumentModel(), t, 65522);
            }
        }
        textHolder.updateLayout();
        updateMatrix();
        updateLabelPosition();

        if (textHolder != null && TextUtils.isEmpty(textHolder.getTextModel().textWithNewlines())) {
            textHolder.setXScale(40);
            textHolder.setFontScale(30);
        }
        updateBounds(false);
    }

    /**
     * 切换连线类型（100-199）。
     *
     * @return 类型已切换时返回 true
     */
    @Override
    public boolean isAcceptingHit(int kind) {
        // Refuses, returning false, when there is no document, when kind equals the current one,
        // or when kind is outside 100–199.
        if (document == null)
            return false;

        if (this.style2.getRotation() == kind)
            return false;

        if (kind < 100 || kind > 199)
            return false;

        MindShape fromShape = null;
        MindShape toShape = null;

        // Switching to straight needs both shapes and both segments. Otherwise it returns false
        // before anything changes.
        if (kind == 102) {
            fromShape = getFromShape();
            toShape = getToShape();

            if (fromShape == null || toShape == null)
                return false;

            PathGeometry pathGeo = getGeometryAt(0);

            PathSegment ptSeg0 = null, ptSeg1 = null;
            if (pathGeo != null) {
                ptSeg0 = pathGeo.segmentAt(0);
                ptSeg1 = pathGeo.segmentAt(1);
            }
            if (ptSeg0 == null || ptSeg1 == null)
                return false;

            // 备份好前一个kind下的形状
            CurveSegment seg1 = ptSeg1.asCurve();
            // The pre-switch start, end and controls are kept so that leaving straight later can
            // restore the previous curve.
            savedStart = ptSeg0.getPoints().toPointF();
            savedEnd = seg1.getPoints().toPointF();
            savedCtrl1 = seg1.getFirstControlPoint();
            savedCtrl2 = seg1.getSecondControlPoint();

            // attachEndpoint recentres the connector through computeEndpoint. The ends are then
            // overwritten with the two shape centres, so the line starts out running centre to
            // centre.
            attachEndpoint(0, fromShape);
            attachEndpoint(1, toShape);
            setBeginPt(fromShape.getCenterPoint());
            setEndPt(toShape.getCenterPoint());

            PointF p0 = getBeginPt();
            PointF p1 = getEndPt();
            PointF ctrlPt1;
            PointF ctrlPt2;

            // When the centres differ by more than 0.1 in x, the centre-to-centre line is clipped
            // against each outline. An outline with no crossing keeps the centre. The controls go
            // at 0.1 and 0.9, and every point is stored relative to the position.
            if (Math.abs(p0.x - p1.x) > 0.1) {
                PathData path = PathData.obtain();
                PathData shapeOutline1 = PathData.obtain();
                PathData shapeOutline2 = PathData.obtain();

                path.moveTo(p0);
                path.lineTo(p1);
                fromShape.drawOutline(shapeOutline1);
                toShape.drawOutline(shapeOutline2);

                Vector<PointF> ptsA = path.intersectPoints(shapeOutline1);
                p0 = ptsA.size() > 0 ? ptsA.firstElement() : getBeginPt();
                ptsA = path.intersectPoints(shapeOutline2);
                p1 = ptsA.size() > 0 ? ptsA.firstElement() : getEndPt();

                ctrlPt1 = PathData.interpolate(p0, p1, 0.1f);
                ctrlPt1.x -= getPositionData().getXValue();
                ctrlPt1.y -= getPositionData().getYValue();
                ctrlPt2 = PathData.interpolate(p0, p1, 0.9f);
                ctrlPt2.x -= getPositionData().getXValue();
                ctrlPt2.y -= getPositionData().getYValue();

                ptSeg0.setPoints(new PathPoint(p0.x - getPositionData().getXValue(),
                        p0.y - getPositionData().getYValue()));
                seg1.setFirstControlPoint(ctrlPt1);
                seg1.setSecondControlPoint(ctrlPt2);
                seg1.setPoints(new PathPoint(p1.x - getPositionData().getXValue(),
                        p1.y - getPositionData().getYValue()));

                path.recycle();
                shapeOutline1.recycle();
                shapeOutline2.recycle();
            }
            updateMatrix();

            rebuildLabel();

            // Cleared so that computeEndpoint keeps routing this straight connector between shape
            // centres.
            ctrlPtChanged = false;
        }
        else if (savedCtrl1 != null) {
            // 从直线切回时恢复备份的形状
            recomputeCurve();

            PathGeometry geo = getGeometryAt(0);
            PathSegment segStart = null;
            PathSegment segEnd = null;

            if (geo != null) {
                segStart = geo.segmentAt(0);
                segEnd = geo.segmentAt(1);
            }

            if (segStart == null || segEnd == null)
                return false;

            segStart.setPoints(new PathPoint(savedStart.x, savedStart.y));
            segEnd.setPoints(new PathPoint(savedEnd.x, savedEnd.y));

            rebuildLabel();

            // The saved points are cleared, so recomputeCurve computes its default controls
            // afterwards.
            savedStart = null;
            savedEnd = null;
            savedCtrl1 = null;
            savedCtrl2 = null;
        }

        // Every switch that reaches this point sets the new kind, telling applyRotation whether it
        // differs from the theme default, then refreshes the label and scaled bounds and reports
        // success.
        StyleMetrics defaultFmt = new StyleMetrics();
        getDocument().getColorTheme().applyToShape(getDocument().getDocumentModel().getThemeStore(), defaultFmt,
                getShapeType(), LayoutMode.OLyt_Auto, getDepthLevel());

        this.style2.applyRotation(kind, defaultFmt.count != kind);
        updateLabelPosition();
        updateBounds(true);

        return true;
    }

    // 连线类型在100-199时重算曲线与文字位置
    @Override
    public void prepareWrite(BackgroundController doc) {
        // Before writing, kinds 100–199 get fresh default control points, or the saved ones, plus
        // a refreshed matrix, label and bounds.
        int kind = getShapeTextStyle().getRotation();

        if (kind >= 100 && kind <= 199) {
            recomputeCurve();
            updateMatrix();
            updateLabelPosition();
            updateBounds(false);
        }
    }

    /**
     * 生成连线的路径（已应用自身矩阵）。
     */
    @Override
    public void drawOutline(PathData target) {
        // Uses the matrix-applied outline, which is the form clipToShape and computeEndpoint
        // expect from other shapes.
        buildOutlinePath(target, true);
    }

    @Override
    public void buildOutlinePath(PathData out, boolean session) {
        // Without geometry the parent builds the outline. Kinds 102, 103 and 104 are built from
        // the segment points; any other kind draws the stored geometry as its cubic curve.
        if (geometries.size() == 0) {
            super.buildOutlinePath(out, session);
            return;
        }

        PathGeometry pathGeo = getGeometryAt(0);
        PathSegment startSeg = null;
        PathSegment endSeg = null;
        CurveSegment curve = null;

        if (pathGeo == null)
            return;

        if (style2.getRotation() == 102) { // 直线
            startSeg = pathGeo.segmentAt(0);
            endSeg = pathGeo.segmentAt(1);
            if (startSeg == null || endSeg == null)
                return;
            // Straight connectors ignore both control points and join the two segment points
            // directly.
            out.moveTo(startSeg.getPointData().toPointF());
            out.lineTo(endSeg.getPointData().toPointF());
            if (pathGeo.isClosed())
                out.closePath();
        }
        else if (style2.getRotation() == 103) { // 折线
            startSeg = pathGeo.segmentAt(0);
            endSeg = pathGeo.segmentAt(1);
            curve = endSeg != null ? endSeg.asCurve() : null;
            if (startSeg == null || curve == null)
                return;
            out.moveTo(startSeg.getPointData().toPointF());
            // Polylines use the control points as the two corner vertices.
            out.lineTo(curve.getFirstControlPoint());
            out.lineTo(curve.getSecondControlPoint());
            out.lineTo(curve.getPointData().toPointF());
            if (pathGeo.isClosed()) {
                out.closePath();
            }
        }
        else if (style2.getRotation() == 104) { // 直角
            startSeg = pathGeo.segmentAt(0);
            endSeg = pathGeo.segmentAt(1);
            curve = endSeg != null ? endSeg.asCurve() : null;
            if (startSeg == null || curve == null)
                return;

            PointF ctrlPt1 = curve.getFirstControlPoint();
            PointF ctrlPt2 = curve.getSecondControlPoint();
            PointF p0 = startSeg.getPoints().toPointF();
            PointF p1 = curve.getPoints().toPointF();
            float dx = Math.abs(p0.x-p1.x);
            float dy = Math.abs(p0.y-p1.y);

            // Follows the same right-angle rule as buildPathFromPoints, taking the points from the
            // segments.
            out.moveTo(p0);
            if (dx > dy) {
                out.lineTo(p0.x, (ctrlPt1.y+ctrlPt2.y)*0.5f);
                out.lineTo(p1.x, (ctrlPt1.y+ctrlPt2.y)*0.5f);
            }
            else {
                out.lineTo((ctrlPt1.x+ctrlPt2.x)*0.5f, p0.y);
                out.lineTo((ctrlPt1.x+ctrlPt2.x)*0.5f, p1.y);
            }
            out.lineTo(p1);
        }
        else {
            pathGeo.drawTo(out);
        }

        // Only when session is true is the connector's own matrix applied. Hit testing and label
        // placement pass false and so work in local coordinates.
        if (session) // 应用自身矩阵
            out.transform(matrix);
    }

    /**
     * 生成选中边框的路径。
     */
    @Override
    public void drawSelectionBorder(PathData path, float size) {
        if (document == null)
            return;

        // The selection border is the connector's transformed outline itself.
        buildOutlinePath(path, true);
    }

    // 由路径重新计算边界
    public final void refreshBounds() {
        // For each geometry the segments are shifted temporarily by the position into absolute
        // coordinates; segments of type 4 are also adjusted. The outline is then filled into
        // attachedPaths and measured, and the shift is undone. Each pass calls setBounds, so with
        // several geometries the last one's box remains.
        for (int i=0; i<geometries.size(); i++) {
            PathGeometry pathGeo = geometries.get(i);

            PathData outlinePath = PathData.obtain();
            for (int j=0; j<pathGeo.segmentCount(); j++) {
                if (4 == pathGeo.segmentAt(j).getType()) {
                    pathGeo.segmentAt(j).adjust(position.getXValue(), position.getYValue());
                }

                pathGeo.segmentAt(j).getPointData().offset(position.getXValue(), position.getYValue());

                pathGeo.segmentAt(j).fillPath(outlinePath);
            }

            attachedPaths.reset();
            attachedPaths.appendPath(outlinePath);

            RecordedPath dstPath = RecordedPath.obtain();
            outlinePath.drawTo(dstPath);
            outlinePath.recycle();

            RectF bounds = new RectF();
            dstPath.computeBounds(bounds, true);
            dstPath.recycle();

            setBounds(bounds);
            for (int j=0; j<pathGeo.segmentCount(); j++) {
                if (4 == pathGeo.segmentAt(j).getType()) {
                    // Undoing the shift is required, since every other method treats segment
                    // coordinates as relative to the position.
                    pathGeo.segmentAt(j).adjust(-position.getXValue(), -position.getYValue());
                }
                pathGeo.segmentAt(j).getPointData().offset(-position.getXValue(), -position.getYValue());
            }
        }
    }

    @Override
    public boolean parseChildShape(XmlPullParser parser, String nodeName, int transfer) {
        try {
            while (true) {
                // advance is reset on each pass. Only the default branch can clear it, when the
                // parent parser reports that it has already moved on.
                boolean advance = true;
                if (XmlPullParser.END_TAG == parser.getEventType() && nodeName.equals(parser.getName())) {
                    // Bounds are recomputed once the element's closing tag is reached, after all
                    // child values have been read.
                    refreshBounds();
                    return true;
                }
                if (XmlPullParser.START_TAG == parser.getEventType() && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Shape": {
                            readAttributes(parser, transfer);
                            break;
                        }
                        case "ConnectMap": {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                // Only the From and To attribute names are read; any other
                                // attribute is ignored.
                                switch (parser.getAttributeName(i)) {
                                    case "From":
                                        fromShapeId = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                                        break;
                                    case "To":
                                        toShapeId = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                                        break;
                                }
                            }
                            break;
                        }
                        case "PathText": {
                            String value = readValueAttr(parser);
                            if (value != null)
                                textStyle = clampTextStyle(TextUtil.parseIntSafe(value));
                            break;
                        }
                        case "TextChanged": {
                            String value = readValueAttr(parser);
                            // Only the value 1 sets the flag; any other number clears it.
                            if (value != null)
                                textChanged = TextUtil.parseIntSafe(value) == 1;
                            break;
                        }
                        case "CtrlPtChanged": {
                            String value = readValueAttr(parser);
                            if (value != null)
                                ctrlPtChanged = TextUtil.parseIntSafe(value) == 1;
                            break;
                        }
                        default:
                            // 父类已前进到下一个元素时不再 next
                            advance = !super.parseChildShape(parser, parser.getName(), transfer);
                            break;
                    }
                }
                if (advance) {
                    parser.next(); // 下一个元素
                }
            }
        }
        catch (XmlPullParserException | IOException e) {
            // A parser failure ends the read with false, keeping whatever fields were already
            // assigned.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void readExtra(BackgroundController doc, KWObject shapeObj, int offset, ElementId id) {
        // The ids are taken only when both are present. The two change flags become true from the
        // mere presence of their fields, matching toObject, which writes them only when true.
        if (shapeObj._getFromShapeID() != null && shapeObj._getToShapeID() != null) {
            fromShapeId = (int)shapeObj.getFromShapeID();
            toShapeId = (int)shapeObj.getToShapeID();
        }
        if (shapeObj._getTextStyle() != null)
            textStyle = clampTextStyle(shapeObj.getTextStyle());
        if (shapeObj._getIsTextChanged() != null)
            textChanged = true;
        if (shapeObj._getIsCtrlPtChanged() != null)
            ctrlPtChanged = true;

        PathGeometry pathGeo = getGeometryAt(0);
        PathSegment first = null;
        PathSegment second = null;

        if (pathGeo != null) {
            first = pathGeo.segmentAt(0);
        }
        if (pathGeo != null) {
            second = pathGeo.segmentAt(1);
        }

        if (first != null && second != null) {
            // Each cross point or control point is applied only when both its X and its Y are
            // present.
            if (shapeObj._getFirstCrossPtX() != null && shapeObj._getFirstCrossPtY() != null) {
                first.setPoints(new PathPoint(shapeObj.getFirstCrossPtX(), shapeObj.getFirstCrossPtY()));
            }

            if (shapeObj._getSecondCrossPtX() != null && shapeObj._getSecondCrossPtY() != null) {
                second.setPoints(new PathPoint(shapeObj.getSecondCrossPtX(), shapeObj.getSecondCrossPtY()));
            }
        }

        if (second != null) {
            CurveSegment curve = second.asCurve();
            if (shapeObj._getFirstCtrlPtX() != null && shapeObj._getFirstCtrlPtY() != null) {
                curve.setFirstControlPoint(new PointF(shapeObj.getFirstCtrlPtX(), shapeObj.getFirstCtrlPtY()));
            }
            if (shapeObj._getSecondCtrlPtX() != null && shapeObj._getSecondCtrlPtY() != null) {
                curve.setSecondControlPoint(new PointF(shapeObj.getSecondCtrlPtX(), shapeObj.getSecondCtrlPtY()));
            }
        }

        // The parent reads its fields after the connector-specific ones.
        super.readExtra(doc, shapeObj, offset, id);
    }

    @Override
    public void writeXml(XmlElement xml, int i) {
        // A connection is written only when both ids are positive, while PathText is always
        // written.
        if (fromShapeId > 0 && toShapeId > 0) {
            XmlElement connectTag = XmlElement.createTagged("ConnectMap");
            xml.addChild(connectTag);

            connectTag.setAttrString("From", String.valueOf(fromShapeId));
            connectTag.setAttrString("To", String.valueOf(toShapeId));
        }
        XmlAttrs.addIntChild(xml, "PathText", textStyle);

        // TextChanged is written only when the flag is set and the label differs from the type
        // name, so text matching the type name reads back as unchanged.
        if (textChanged && !textHolder.getTextModel().textWithNewlines().equals(getTypeName())) {
            XmlAttrs.addIntChild(xml, "TextChanged", textChanged ? 1 : 0);
        }

        int ctrlChanged = ctrlPtChanged ? 1 : 0;
        if (ctrlChanged != 0)
            XmlAttrs.addIntChild(xml, "CtrlPtChanged", ctrlChanged);

        super.writeXml(xml, i);
    }

    @Override
    public void toObject(BackgroundController doc, KWObject shapeObj, int offset) {
        // The parent fields are written first, then the ids, using the same both-positive rule as
        // writeXml.
        super.toObject(doc, shapeObj, offset);
        if (fromShapeId > 0 && toShapeId > 0) {
            shapeObj.setFromShapeID(fromShapeId);
            shapeObj.setToShapeID(toShapeId);
        }

        PathGeometry geo = getGeometryAt(0);
        PathSegment startSeg = null;
        PathSegment endSeg = null;
        CurveSegment seg;

        if (geo != null) {
            startSeg = geo.segmentAt(0);
        }
        if (geo != null) {
            endSeg = geo.segmentAt(1);
        }

        if (startSeg != null && endSeg != null) {
            PointF start = startSeg.getPoints().toPointF();
            // A point exactly at (0,0) is not written. readExtra then leaves that segment's point
            // unchanged.
            if (!start.equals(0, 0)) {
                shapeObj.setFirstCrossPtX(start.x);
                shapeObj.setFirstCrossPtY(start.y);
            }

            PointF end = endSeg.getPoints().toPointF();
            if (!end.equals(0, 0)) {
                shapeObj.setSecondCrossPtX(end.x);
                shapeObj.setSecondCrossPtY(end.y);
            }
        }

        if (endSeg != null) {
            // 控制点
            seg = endSeg.asCurve();
            if (seg != null) {
                PointF ctrl1 = seg.getFirstControlPoint();
                if (!ctrl1.equals(0, 0)) {
                    shapeObj.setFirstCtrlPtX(ctrl1.x);
                    shapeObj.setFirstCtrlPtY(ctrl1.y);
                }

                PointF ctrl2 = seg.getSecondControlPoint();
                if (!ctrl2.equals(0, 0)) {
                    shapeObj.setSecondCtrlPtX(ctrl2.x);
                    shapeObj.setSecondCtrlPtY(ctrl2.y);
                }
            }
        }

        // Defaults are omitted: style 1 and false flags produce no fields, which readExtra reads
        // back as the same values.
        if (textStyle != 1)
            shapeObj.setTextStyle(textStyle);
        if (textChanged)
            shapeObj.setIsTextChanged(true);
        if (ctrlPtChanged)
            shapeObj.setIsCtrlPtChanged(true);

    }

    @Override
    public void draw(Canvas c, int extra) {
        if (!canDraw(extra))
            return;

        MindShape fromShape = getFromShape();
        MindShape toShape = getToShape();

        // Nothing is drawn unless both ends resolve and neither end is edit-locked.
        if (fromShape == null || fromShape.isEditLocked(false) == true)
            return;

        if (toShape == null || toShape.isEditLocked(false) == true)
            return;

        // The drawing style is a copy with its fill reset, so only the stroke is painted.
        altStyle.copyFrom(style);

        boolean bEditAttachment;
        int textStyle2 = this.textStyle;
        int oldAlignFlags = textHolder != null ? textHolder.getFlags() : 0;

        altStyle.fill.reset();

        PathData srcPath = PathData.obtain();
        buildOutlinePath(srcPath, false);
        bEditAttachment = document.getColorTheme().getMode() == 1;

        if (!srcPath.isEmpty()) {
            Matrix xf = new Matrix();
            // Combines the root matrix with the document's view matrix when the view is not the
            // identity.
            getRootMatrix(xf); // 转到页面坐标系
            if (!document.getViewMatrix().isIdentity()) {
                xf.postConcat(document.getViewMatrix());
            }

            float rounding = style.line.rounding;
            if (rounding != 0) {
                srcPath.roundCorners(rounding);
            }

            // The path is recorded before it is transformed, so the bounds handed to the line
            // drawer are in local units while srcPath is in view coordinates.
            RecordedPath recPath = RecordedPath.obtain();
            srcPath.drawTo(recPath);
            srcPath.transform(xf);
            srcPath.roundPoints();

            // In colour-theme mode 1 an extra outline is added around the stroke.
            if (bEditAttachment)
                srcPath.addOutline(srcPath, 1.2f, 6);

            RectF bounds = new RectF();
            recPath.computeBounds(bounds, true);
            recPath.recycle();

            if (!altStyle.line.isEmpty()) {
                float oldScale;
                // When bit 0x40 is set the stroke scale ignores screen density; otherwise density
                // multiplies the document's stroke scale.
                if ((extra & 0x40) > 0) {
                    oldScale = 1;
                } else {
                    oldScale = ScreenScale.getDensity();
                }
                LineFormat srcStyle = altStyle.line;
                float strokeScale = document.strokeScale;
                srcStyle.draw(srcPath,c,bounds,
                        oldScale * strokeScale, oldScale * strokeScale,
                        xf,bEditAttachment,true, false);
            }
        }
        srcPath.recycle();

        // 渲染对象文字
        if (textHolder != null && (extra & 4) == 0) {
            // For scaled export on dense screens, the export matrix is applied and the canvas is
            // scaled by 1/density; a density of 2 gives 0.5. Otherwise the export matrix alone, or
            // no transform, is used.
            if (ScreenScale.getDensity() > 1f && (extra & 0x40) > 0) {
                c.save();
                if (!document.exportMatrix.isIdentity())
                    c.concat(document.exportMatrix);
                c.scale(1f / ScreenScale.getDensity(), 1f / ScreenScale.getDensity());

                PathData outlinePath = PathData.obtain();
                buildOutlinePath(outlinePath, true);

                // Style 0 draws through drawAtPathMiddle, and every other style uses drawOnPath.
                if (!(textStyle2 == 0)) {
                    textHolder.drawOnPath(c, outlinePath);
                }
                else {
                    textHolder.drawAtPathMiddle(c, outlinePath);
                }

                c.restore();
                outlinePath.recycle();
            }
            else if (!document.exportMatrix.isIdentity()) {
                c.save();
                c.concat(document.exportMatrix);
                PathData outlinePath = PathData.obtain();
                buildOutlinePath(outlinePath, true);

                if (!(textStyle2 == 0)) {
                    textHolder.drawOnPath(c, outlinePath);
                }
                else {
                    textHolder.drawAtPathMiddle(c, outlinePath);
                }

                c.restore();
                outlinePath.recycle();
            }
            else {
                c.save();
                PathData outlinePath = PathData.obtain();
                buildOutlinePath(outlinePath, true);

                if (!(textStyle2 == 0)) {
                    textHolder.drawOnPath(c, outlinePath);
                }
                else {
                    textHolder.drawAtPathMiddle(c, outlinePath);
                }
                c.restore();
                outlinePath.recycle();
            }
            // Restores the alignment flags captured before drawing.
            textHolder.setAlignmentFlags(oldAlignFlags);
        }

        textStyle = textStyle2;
    }

    /**
     * 从目标点到图形中心的连线与图形边框的交点，没有交点时返回图形中心
     */
    public PointF clipToShape(MindShape mindShape, PointF targetPt) {
        PathData path = PathData.obtain();
        PathData threatPath = PathData.obtain();
        PointF shapePos = mindShape.getPositionData().toPointF();

        path.moveTo(targetPt);
        path.lineTo(shapePos);
        mindShape.drawOutline(threatPath);
        Vector<PointF> intersects = path.intersectPoints(threatPath);

        threatPath.recycle();
        path.recycle();

        // When the line crosses the outline several times, the first reported crossing is used.
        if (intersects.size() > 0)
            return intersects.firstElement();
        else
            return shapePos;
    }

    @Override
    public void saveState(TextRunState stateSaver) {
        // The parent's values are added first, then textStyle when bit 0x20000 is set, then the
        // ids and both flags when bit 0x40000 is set. paintShape must read them back in exactly
        // this order.
        if (stateSaver == null)
            return;
        super.saveState(stateSaver);

        if ((stateSaver.kind & 0x20000) > 0)
            stateSaver.spanStarts.add(textStyle);
        if ((stateSaver.kind & 0x40000) > 0)    {
            stateSaver.spanStarts.add(fromShapeId);
            stateSaver.spanStarts.add(toShapeId);
            stateSaver.spanStarts.add(textChanged ? 1 : 0);
            stateSaver.spanStarts.add(ctrlPtChanged ? 1 : 0);
        }
    }

    @Override
    public void paintShape(TextRunState stateSaver, int[] a, int[] b, int[] c) {
        // a[0] is the read cursor into spanStarts, advanced past each value. Reading must mirror
        // saveState's order and bits.
        if (stateSaver == null)
            return;
        super.paintShape(stateSaver, a, b, c);

        if ((stateSaver.kind & 0x20000) > 0) {
            // The restored style is clamped and its alignment flags are reapplied as in
            // setTextStyle, but without refreshing the page.
            textStyle = clampTextStyle(stateSaver.spanStarts.get(a[0]++));
            if (textHolder != null) {
                textHolder.clearFlag(14);

                if (textStyle == 1) {
                    textHolder.setAlignmentFlags(2);
                }
                else if (textStyle == 3) {
                    textHolder.setAlignmentFlags(4);
                }
                else if (textStyle == 2) {
                    textHolder.setAlignmentFlags(8);
                }
            }
        }
        if ((stateSaver.kind & 0x40000) > 0) {
            fromShapeId = stateSaver.spanStarts.get(a[0]++);
            toShapeId = stateSaver.spanStarts.get(a[0]++);
            textChanged = stateSaver.spanStarts.get(a[0]++) == 1;
            ctrlPtChanged = stateSaver.spanStarts.get(a[0]++) == 1;
        }
    }

    @Override
    public ConnectorShape clone() {
        // asRect returns the object itself, so the parent's clone is narrowed to this class before
        // the connector fields are set on it.
        ConnectorShape theClone = super.clone().asRect();
        theClone.textStyle = textStyle;
        theClone.textChanged = textChanged;
        theClone.fromShapeId = fromShapeId;
        theClone.toShapeId = toShapeId;
        return theClone;
    }

    @Override
    public ConnectorShape copyShape(int pasteId) {
        ConnectorShape ret = null;
        Shape srcShape = super.copyShape(pasteId);

        if (srcShape == null)
            return null;
        ret = srcShape.asRect();
        ret.textStyle = textStyle;
        ret.textChanged = textChanged;
        ret.fromShapeId = fromShapeId;
        ret.toShapeId = toShapeId;
        ret.ctrlPtChanged = ctrlPtChanged;
        return ret;
    }

    /**
     * Style 0 is the one whose text sits at the path middle rather than along the path.
     */
    public boolean hasNoPathText() { return textStyle == 0; }

    public PointF computeEndpoint(int endPosIdx, MindShape toShape) { // 0-开始,1-结束
        // A missing shape or document returns (0,0) before any state changes. Otherwise the
        // connector is recentred, synced and given a fresh matrix first.
        if (toShape == null || document == null)
            return new PointF();

        setCenter(new PointF((beginPoint.x+endPoint.x)*0.5f, (beginPoint.y+endPoint.y)*0.5f));
        syncCtrlPoints();
        updateMatrix();

        PathGeometry pathGeo = getGeometryAt(0);

        if (pathGeo == null)
            return new PointF();

        PathSegment ptSeg = pathGeo.segmentAt(0);
        PathSegment ptSeg1 = pathGeo.segmentAt(1);

        if (ptSeg == null || ptSeg1 == null || ptSeg1.asCurve() == null)
            return new PointF();

        CurveSegment curveSeg = ptSeg1.asCurve();

        PathData path = PathData.obtain();
        PathData toShapeOutLine = PathData.obtain();

        // 射线的起点与终点
        PointF p0 = new PointF();
        PointF p1 = new PointF();

        MindShape endShape = null;
        MindShape beginShape = null;
        // Only for an unchanged straight connector with both ends resolved does the ray start at
        // the opposite shape's centre.
        if (!ctrlPtChanged && style2.getRotation() == 102) {
            endShape = getToShape();
            beginShape = getFromShape();
        }
        boolean bothShapes = endShape != null && beginShape != null;

        if (bothShapes) {
            // 直线：从另一端图形的中心射向目标图形
            if (endPosIdx == 0) {
                p0 = endShape.getCenterPoint();
            }
            else if (endPosIdx == 1) {
                p0 = beginShape.getCenterPoint();
            }
        }
        else if (endPosIdx == 0) {
            // Otherwise the ray starts at the control point next to this end, converted from local
            // to absolute coordinates.
            p0 = curveSeg.getFirstControlPoint();
            p0.offset(getPositionData().getXValue(), getPositionData().getYValue());
        }
        else if (endPosIdx == 1) {
            p0 = curveSeg.getSecondControlPoint();
            p0.offset(getPositionData().getXValue(), getPositionData().getYValue());
        }

        toShape.drawOutline(toShapeOutLine);

        // For sector layouts the ray aims at the centre of the outline bounds and starts at the
        // other end shape's position. Elsewhere nudgeOutsideShape pushes p0 outward and aims it at
        // the target's centre.
        if (toShape.asListener() != null && toShape.asListener().getLayout() == LayoutMode.OLyt_Sector) {
            if (endPosIdx == 0) {
                RecordedPath recPath = RecordedPath.obtain();
                toShapeOutLine.drawTo(recPath);
                RectF bounds = new RectF();
                recPath.computeBounds(bounds, false);
                recPath.recycle();
                p1.set(bounds.centerX(), bounds.centerY());
                endShape = getToShape();
                if (endShape != null)
                    p0.set(endShape.position.toPointF());
            }
            else if (endPosIdx == 1) {
                RecordedPath recPath = RecordedPath.obtain();
                toShapeOutLine.drawTo(recPath);
                RectF bounds = new RectF();
                recPath.computeBounds(bounds, false);
                recPath.recycle();
                p1.set(bounds.centerX(), bounds.centerY());
                beginShape = getFromShape();
                if (beginShape != null)
                    p0.set(beginShape.position.toPointF());
            }
        }
        else {
            p1.set(nudgeOutsideShape(p0, toShape));
        }

        path.moveTo(p0);
        path.lineTo(p1);
        PointF p = new PointF();
        Vector<PointF> intersect =  path.intersectPoints(toShapeOutLine);

        // When nothing is crossed, the current endpoint of whichever end toShape is attached to is
        // kept. A shape attached to neither end yields (0,0).
        if (intersect.size() > 0)
            p = intersect.firstElement();
        else if (toShape.getId() == toShapeId) {
            p = endPoint;
        }
        else if (toShape.getId() == fromShapeId) {
            p = beginPoint;
        }

        if (!ctrlPtChanged && style2.getRotation() == 102 && bothShapes) { // 直线
            // The segment coordinates are made local to the midpoint of the two shapes' positions.
            // syncCtrlPoints then re-expresses them against the real position.
            PointF mid = new PointF(
                    (beginShape.getPositionData().getXValue()+endShape.getPositionData().getXValue())*0.5f,
                    (beginShape.getPositionData().getYValue()+endShape.getPositionData().getYValue())*0.5f);

            PathData shapeOutline = PathData.obtain();
            if (endPosIdx == 0) {
                endShape.drawOutline(shapeOutline);
                Vector<PointF> pts = path.intersectPoints(shapeOutline);
                // For the start, the control sits 0.1 of the way from the new point towards where
                // the ray meets the other shape; for the end, 0.9 of the way, mirroring
                // isAcceptingHit's straight layout.
                PointF ctrl = PathData.interpolate(p, pts.size() > 0 ? pts.firstElement() : getEndPt(), 0.1f);
                ctrl.x -= mid.x;
                ctrl.y -= mid.y;
                ptSeg.setPoints(new PathPoint(p.x-mid.x, p.y-mid.y));
                curveSeg.setFirstControlPoint(ctrl);
            }
            else if (endPosIdx == 1) {
                beginShape.drawOutline(shapeOutline);
                Vector<PointF> pts = path.intersectPoints(shapeOutline);
                PointF ctrl = PathData.interpolate(pts.size() > 0 ? pts.firstElement() : getBeginPt(), p, 0.9f);
                ctrl.x -= mid.x;
                ctrl.y -= mid.y;
                curveSeg.setSecondControlPoint(ctrl);
                curveSeg.setPoints(new PathPoint(p.x-mid.x, p.y-mid.y));
            }
            syncCtrlPoints();
            shapeOutline.recycle();
        }

        toShapeOutLine.recycle();
        path.recycle();

        return p;
    }

    /**
     * 把连线与文字导出为SVG节点
     */
    @Override
    public void onFlagsChanged(int flags) {
        // A shape that cannot be drawn is recorded in removedIds together with its parent's id,
        // and nothing is written.
        if (!canDraw(flags)) {
            document.removedIds.append(getId(), parent.getId());
            return;
        }

        MindShape fromShape = getFromShape();
        MindShape toShape = getToShape();

        if (fromShape == null || fromShape.isEditLocked(false) == true)
            return;

        if (toShape == null || toShape.isEditLocked(false) == true)
            return;

        // Uses the same gates and stroke path as draw, but without the view matrix or density
        // scaling. The stroke becomes SVG groups added to props.
        altStyle.copyFrom(style);

        boolean bEditAttachment;
        int textStyle2 = this.textStyle;
        int oldAlignFlags = textHolder.getFlags();

        altStyle.fill.reset();

        PathData srcPath = PathData.obtain();
        buildOutlinePath(srcPath, false);
        bEditAttachment = document.getColorTheme().getMode() == 1;

        if (!srcPath.isEmpty()) {
            Matrix xf = new Matrix();
            getRootMatrix(xf); // 转到页面坐标系

            float rounding = style.line.rounding;
            if (rounding != 0)
                srcPath.roundCorners(rounding);

            RecordedPath recPath = RecordedPath.obtain();
            srcPath.drawTo(recPath);
            srcPath.transform(xf);
            srcPath.roundPoints();

            if (bEditAttachment)
                srcPath.addOutline(srcPath, 1.2f, 6);

            RectF bounds = new RectF();
            recPath.computeBounds(bounds, true);
            recPath.recycle();

            if (!altStyle.line.isEmpty()) {
                List<DomNode> nodeList = SvgIds.buildShapeGroups(altStyle, props, bounds, srcPath, xf,
                        getShapeTextStyle().getRotation(), 0, true,
                        hasGroupParent());
                props.addChildren(nodeList);
            }
        }
        srcPath.recycle();

        // 导出对象文字
        if ((flags & 4) == 0 && !textHolder.getTextModel().textWithNewlines().equals(getTypeName())) {
            // 沿连线路径排列
            if (textStyle2 != 0) {
                PathData outlinePath = PathData.obtain();
                buildOutlinePath(outlinePath, true);
                textHolder.writeSvgText(props, outlinePath);
                outlinePath.recycle();
            }
            else {
                textHolder.writeSvgText(props, false);
            }

            textHolder.setAlignmentFlags(oldAlignFlags);
        }

        textStyle = textStyle2;
    }

    // 超出 0-3 的值按 0 处理
    public static int clampTextStyle(int style) {
        // For example, 5 and −1 both become 0, while 2 stays 2.
        if (style < 0 || style > 3) {
            return 0;
        }
        return style;
    }

    @Override
    public ConnectorShape asRect() {
        return this;
    }

}
