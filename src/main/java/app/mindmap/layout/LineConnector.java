/*
 * Gives a mind-map connector its own begin and end points and a list of attached path points, on
 * top of what MindShape stores. It keeps these three in step through moves, copies, clones, XML
 * reading and writing, and the undo state that saveState writes and paintShape reads back.
 * onPropsChanged turns the connector into an SVG-style "g" node. A thick connector is first drawn
 * as a filled tapered band, then any stroke is drawn, and the node is placed with a matrix
 * relative to the chosen content bounds. saveState and paintShape must use the same order of
 * values after the superclass's own entries.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.kiwi.KWObject;

import app.editor.control.EditorController;
import app.edit.command.TextRunState;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.util.TextUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a connector in the mind map (例如：主题间的连接线或分支)。
 * 继承自 MindShape，并实现可克隆接口。
 */
public class LineConnector extends MindShape implements Cloneable {

    // 线的起点和终点坐标
    public PointF beginPoint = new PointF();
    public PointF endPoint = new PointF();

    /**
     * 附加的路径点数据，复制连线时一并深拷贝。
     */
    public PathData attachedPaths = new PathData();

    public LineConnector(Context context) {
        super(context);
    }

    @Override
    public void updateBounds(boolean resetPath) {
        // Bounds come from the closed outline path, measured around the current center. The pooled
        // PathData is returned right after. The resetPath argument is not read here.
        PathData data = PathData.obtain();
        buildOutlinePath(data, true);
        bounds.set(computeBounds(data, position.toPointF()));
        data.recycle();
    }

    /**
     * 整体平移连线，包括起点、终点及中心点。
     *
     * @param deltaX X 轴偏移量
     * @param deltaY Y 轴偏移量
     */
    @Override
    public void moveBy(float deltaX, float deltaY) {
        // A zero move returns early, which skips the matrix and bounds rebuild.
        if (deltaX == 0 && deltaY == 0) {
            return;
        }

        beginPoint.x += deltaX;
        beginPoint.y += deltaY;
        endPoint.x += deltaX;
        endPoint.y += deltaY;

        // The center moves by the same delta as both endpoints, so position stays in step with
        // them. For example, moveBy(10,-5) on (0,0)-(100,0) gives (10,-5)-(110,-5). The matrix is
        // rebuilt before the bounds, which are measured around the new center.
        PointF center = position.toPointF();
        center.x += deltaX;
        center.y += deltaY;
        setCenter(center);

        updateMatrix();
        updateBounds(true);
    }

    /**
     * 平移起点和终点，并更新变换矩阵。
     *
     * @param deltaX  X 轴偏移
     * @param deltaY  Y 轴偏移
     * @param boolOne 未使用
     * @param boolTwo 未使用
     */
    @Override
    public void moveByTransformed(float deltaX, float deltaY, boolean boolOne, boolean boolTwo) {
        // Unlike moveBy, this has no zero-move check and leaves the center and bounds alone. Only
        // the two endpoints and the matrix change.
        beginPoint.x += deltaX;
        beginPoint.y += deltaY;
        endPoint.x += deltaX;
        endPoint.y += deltaY;

        updateMatrix();
    }

    @Override
    public LineConnector copyShape(int mode) {
        // Returns null when the superclass makes no copy, or when the copy does not give a
        // LineConnector through asText.
        Shape copy = super.copyShape(mode);
        if (copy == null) return null;

        LineConnector newLine = copy.asText();
        if (newLine == null) return null;

        // 拷贝起点与终点
        newLine.beginPoint.set(beginPoint);
        // set() copies the coordinates, so the copy does not share PointF objects with this
        // connector.
        newLine.endPoint.set(endPoint);

        // 拷贝挂接路径数据
        for (int i = 0; i < attachedPaths.points.size(); i++) {
            // Each attached point is copied with copy() and appended to the copy's list.
            newLine.attachedPaths.points.add(attachedPaths.points.get(i).copy());
        }

        return newLine;
    }

    public PointF getBeginPt() {
        return beginPoint;
    }

    @Override
    public LineConnector clone() {
        // The endpoints and attached points are copied the same way as in copyShape.
        LineConnector clone = super.clone().asText();

        // 深拷贝起点、终点
        clone.beginPoint.set(beginPoint);
        clone.endPoint.set(endPoint);

        // 深拷贝路径数据
        for (int i = 0; i < attachedPaths.points.size(); i++) {
            clone.attachedPaths.points.add(attachedPaths.points.get(i).copy());
        }

        return clone;
    }

    public PointF getEndPt() {
        return endPoint;
    }

    @Override
    public void readExtra(BackgroundController doc, KWObject obj, int mode, ElementId type) {
        super.readExtra(doc, obj, mode, type);
    }

    public PointF getBeginPointRef() {
        return beginPoint;
    }

    @Override
    public boolean parseChildShape(XmlPullParser parser, String parentTag, int mode) {
        try {
            // A loop over parser events that stops only by returning: true at the end tag named
            // parentTag, false after a parse exception.
            int eventType = parser.getEventType();
            boolean continueReading;

            do {
                continueReading = true;
                // 结束标签判定
                if (eventType == XmlPullParser.END_TAG && parentTag.equals(parser.getName())) {
                    // This end tag closes the connector element, so parsing succeeded.
                    return true;
                }

                if (XmlPullParser.START_TAG == eventType && parser.getName() != null) {
                    // 按标签名分流
                    switch (parser.getName()) {
                        case "BeginPt": {
                            parseBeginPt(parser, parser.getName());
                            // The sub-parser stops on its own end tag. The next pass therefore
                            // sees that end tag and then advances past it.
                            continueReading = false; // 表示该节点已经被完整解析完毕
                            break;
                        }

                        case "EndPt": {
                            parseEndPt(parser, parser.getName());
                            continueReading = false;
                            break;
                        }

                        default: {
                            // 交由父类进一步处理
                            continueReading = !super.parseChildShape(parser, parser.getName(), mode);
                            break;
                        }
                    }
                }

                if (continueReading) {
                    // An unhandled event is skipped. After a handled child, the current event is
                    // re-read instead, so no event is lost.
                    eventType = parser.next();
                } else {
                    // 当前节点已处理完，直接获取新的事件类型即可
                    eventType = parser.getEventType();
                }
            } while (true);

        } catch (XmlPullParserException | IOException exception) {
            // The exception is only printed, and the method returns false below.
            exception.printStackTrace();
        }

        // 解析异常时返回 false
        return false;
    }

    @Override
    public void saveState(TextRunState state) {
        // With no state, neither the superclass nor this class saves anything.
        if (state == null) return;

        // 调用父类保存
        super.saveState(state);

        // state.kind 含 0x02 标志位时，同时写入起点和终点
        if ((state.kind & 0x02) > 0) {
            // Four floats are added after the superclass's values: begin x, begin y, end x, end y.
            // paintShape reads them back in this same order.
            state.spanSizes.add(beginPoint.x);
            state.spanSizes.add(beginPoint.y);
            state.spanSizes.add(endPoint.x);
            state.spanSizes.add(endPoint.y);
        }
    }

    public PointF getEndPointRef() {
        return endPoint;
    }

    /**
     * 解析 <BeginPt> 标签，获取 X、Y 坐标并设置到 beginPoint
     */
    public void parseBeginPt(XmlPullParser parser, String endTag) {
        // Reads X and Y attributes from every start tag until the end tag named endTag. The parser
        // is left on that end tag. An absent attribute keeps the old coordinate.
        try {
            while (true) {
                // 判断是否到达结束标签
                if (XmlPullParser.END_TAG == parser.getEventType() && endTag.equals(parser.getName())) {
                    break; // 回到本方法的结束
                }

                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    // 遍历当前标签的属性
                    final int attrCount = parser.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        switch (attrName) {
                            case "X":
                                beginPoint.x = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                break;
                            case "Y":
                                beginPoint.y = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                break;
                        }
                    }
                }
                // Advancing here is what moves the loop toward the end tag.
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析 <EndPt> 标签，获取 X、Y 坐标并设置到 endPoint
     */
    public void parseEndPt(XmlPullParser parser, String endTag) {
        // The same steps as parseBeginPt, but the values go to endPoint.
        try {
            while (true) {
                // 判断是否到达结束标签
                if (XmlPullParser.END_TAG == parser.getEventType() && endTag.equals(parser.getName())) {
                    break; // 回到本方法的结束
                }

                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    // 遍历当前标签的属性
                    final int attrCount = parser.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        switch (attrName) {
                            case "X":
                                endPoint.x = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                break;
                            case "Y":
                                endPoint.y = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                break;
                        }
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setBeginPt(PointF beginPt) {
        // Stores the caller's PointF itself, not a copy. Later moves change the caller's object
        // too.
        this.beginPoint = beginPt;
    }

    @Override
    public void writeXml(XmlElement parentNode, int format) {
        // 1. 写入 BeginPt
        XmlElement beginNode = XmlElement.create("BeginPt");
        parentNode.addChild(beginNode);
        // The BeginPt and EndPt children are written before the superclass's output.
        // parseChildShape reads them in any order.
        beginNode.setAttrString("X", String.valueOf(beginPoint.x));
        beginNode.setAttrString("Y", String.valueOf(beginPoint.y));

        // 2. 写入 EndPt
        XmlElement endNode = XmlElement.create("EndPt");
        parentNode.addChild(endNode);
        endNode.setAttrString("X", String.valueOf(endPoint.x));
        endNode.setAttrString("Y", String.valueOf(endPoint.y));

        // 3. 调用父类的写 XML
        super.writeXml(parentNode, format);
    }

    public void setEndPt(PointF endPt) {
        // Like setBeginPt, this keeps a reference to the caller's point.
        this.endPoint = endPt;
    }

    @Override
    public void toObject(BackgroundController doc, KWObject obj, int format) {
        super.toObject(doc, obj, format);
    }

    @Override
    public void onPropsChanged(DomNode groupNode, DomNode relatedRootNode, int mode) {

        // Without a document, or for an edit-locked shape or one with a driller id, nothing is
        // added to groupNode.
        if (document == null) {
            return;
        }

        if (isEditLocked(false) || hasDrillerId()) {
            return;
        }

        // The group node is attached at once and filled below. The early returns in the 0x800
        // branch leave it in place with no attributes.
        DomNode liNode = DomNode.newNodeWithTag("g");

        groupNode.addChild(liNode);

        // This pooled path is recycled on every exit after this point.
        PathData pathData = PathData.obtain();
        applyGeometries(pathData);

        DomNode rootNode = null;

        // The fill branch below changes the pattern, fills and line weight of style. This clone is
        // put back after the nodes are built, so the changes affect only this output.
        ShapeStyle tempStyle = style.clone();
        boolean indFilled = false;
        MindMapConnector connector = asPageShape();
        ConnectorShape c = asRect();

        if (connector != null && connector.getThickness() > 0.00001f) {
            // 连接线以填充方式绘制：线型模式置为 0，并在线和填充之间同步填充色
            style.line.pattern.setPatternId(0);

            if (!style.line.isEmpty())
                style.fill.copyFrom(style.line.fill);
            else
                style.line.fill.copyFrom(style.fill);

            // Example: thickness 4 with line weight 3 gives 4 + 1.5 = 5.5. The gap is (3-1)*0.5 =
            // 1, so the band is 6.5 wide. Under a sub topic it becomes 4.55. A weight below 1
            // would make the gap negative, so it is clamped to 0.
            float fillThickness = connector.getThickness() + style.line.weight * 0.5f;
            float gap = (style.line.weight - 1) * 0.5f;

            if (gap < 0) {
                gap = 0;
            }

            fillThickness += gap;

            // The parent is found through the super id. Only a sub-topic parent narrows the band,
            // to 70%.
            Shape _topicShape = document.findShapeById(connector.getSuperId());
            if (_topicShape != null && _topicShape.getShapeType() == ElementId.ID4_SubTopic) {
                fillThickness *= 0.7f;
            }

            pathData.addTaperedStroke(pathData,
                    fillThickness,
                    gap,
                    ConnectorPainter.defaultLineCap,
                    0);

            // 连线本身由填充路径绘制，线宽最多为 1
            if (style.line.weight > 1) {
                style.line.weight = 1;
            }
            indFilled = true;
        }

        // 检查阴影、线条和填充
        boolean hasShadow = !style.shadow.isDisabled();
        boolean hasLine = !style.line.isEmpty();
        boolean hasFill = !style.fill.isNone();

        // Theme mode 1 adds an outline (1.2, 6) to the fill path.
        int nSetting = document.getColorTheme().getMode();
        if (nSetting == 1) {
            pathData.addOutline(pathData, 1.2f, 6f);
        }

        // Shared by the fill and stroke steps. The stroke step reuses the fill bounds unless it
        // measures its own.
        RectF physicalBounds = new RectF();
        List<DomNode> outlineNodes = new ArrayList<>();

        // 处理填充层：仅当连线以填充方式绘制且填充不透明时生成
        if ((!isSpecialFlag() || asGroup() != null) && hasFill && indFilled && !pathData.isEmpty()) {
            // The fill layer is built only for a filled band with a visible fill and a non-empty
            // path, and only when isSpecialFlag() is false or the shape is a group.
            RecordedPath layerRecordPath = RecordedPath.obtain();
            pathData.drawTo(layerRecordPath);
            layerRecordPath.computeBounds(physicalBounds, true);
            layerRecordPath.recycle();

            // A band with zero width or height adds no fill nodes.
            if (physicalBounds.width() > 0 && physicalBounds.height() > 0) {
                // Bit 4 of mode turns off shadows here and for the stroke.
                if (hasShadow && (mode & 4) == 0)
                    rootNode = ConnectorPainter.buildShadowFilter(style, relatedRootNode, pathData, false, null);

                boolean layerRender = !style.getHandDrawn().isNone() && needsLayerRender();
                outlineNodes.addAll(ConnectorPainter.buildFillElementsForTarget(style, relatedRootNode, physicalBounds, pathData, false, false, getContext(),
                        layerRender, style.getHandDrawn().getWidth()));
            }
        }

        if (hasLine) {
            // The tapered band is dropped, and the stroke path is rebuilt from the connector
            // geometry.
            pathData.clearPoints();

            if (getShapeType() == ElementId.ID4_RelatConnector) {
                // 关系连接线
                buildOutlinePath(pathData, false);
            } else {
                applyPendingGeometries(pathData);
            }

            // 线段圆角设置
            if (getLineStyle().rounding != 0 && !(shapeType == ElementId.ID4_Boundary
                    || shapeType == ElementId.ID4_SummaryTopic
                    || shapeType == ElementId.ID4_MMConnector)) {
                // Boundary, summary-topic and MM connector shapes keep sharp corners even when
                // rounding is set.
                pathData.roundCorners(getLineStyle().rounding);
            }

            // 添加描边效果
            if (document.getColorTheme().getMode() == 1 && shapeType != ElementId.ID4_Shape) {
                pathData.addOutline(pathData, 1.2f, 6f);
            }

            if (!pathData.isEmpty()) {
                // Fill types after PT_SolidColor in the enum need the stroke's own bounds, so
                // those bounds are measured from the line path.
                if (getLineStyle().fill.getFillType().ordinal() > FillType.PT_SolidColor.ordinal()) {
                    RecordedPath temp = RecordedPath.obtain();
                    pathData.drawTo(temp);
                    temp.computeBounds(physicalBounds, true);
                    temp.recycle();
                }

                if (hasShadow && (mode & 4) == 0) {
                    // 线条阴影
                    DomNode lineShadowNode = ConnectorPainter.buildShadowFilter(style, relatedRootNode, pathData, true, null);
                    if (lineShadowNode != null)
                        liNode.addChild(lineShadowNode);
                }

                // 绘制线
                int margin = 0;
                // For connector shapes, the rotation of the text style is passed as the margin
                // argument; otherwise it is 0.
                if (asRect() != null) {
                    ConnectorShape co = asRect();
                    margin = co.getShapeTextStyle().getRotation();
                }
                outlineNodes.addAll(
                        ConnectorPainter.buildStrokeElements(style.line, relatedRootNode, physicalBounds, pathData, null, margin, getContext(), hasGroupParent()));
            }
        }

        // The fill shadow goes in before the fill and stroke nodes, so in SVG paint order it draws
        // beneath them.
        if (rootNode != null)
            liNode.addChild(rootNode);

        liNode.addChildren(outlineNodes);

        // Puts back the style object cloned before the fill branch changed it.
        if (indFilled) //恢复
            style = tempStyle;

        // The linear terms use two decimals and the translations one. For example, 1.2345 becomes
        // "1.23" and 12.34 becomes "12.3".
        DecimalFormat decf = TextUtil.getEnglishDecimalFormat("0.##");
        DecimalFormat decff = TextUtil.getEnglishDecimalFormat("0.#");
        Matrix mtx = new Matrix();
        getRootMatrix(mtx);

        RectF rvb = new RectF();

        // With bit 0x800 and global flag 131072, the reference box is the union of the selected
        // shape's unlocked children, images included. Otherwise the document box for 64 is used.
        if ((mode & 0x800) > 0 && BackgroundController.globalSettings().hasFlag(131072)) {
            EditorController _ctrl = document.getDocumentModel().getEditor();
            if (_ctrl == null) {
                pathData.recycle();
                return;
            }

            DiagramShape s = _ctrl.getSelectedShape();
            if (s == null) {
                pathData.recycle();
                return;
            }

            Vector<MindShape> shapes = new Vector<>();
            s.collectChildren(shapes, true, false);

            // Edit-locked children are left out of the box.
            for (int i = 0; i < shapes.size(); i++) {
                if (!shapes.get(i).isEditLocked(false)) {
                    RectF srcRct = shapes.get(i).getBoundsFor(15);

                    // 带图片的对象还要并入图片的范围
                    if (shapes.get(i).asListener() != null && document.getSvgRenderer() != null) {
                        srcRct.union(document.getSvgRenderer().getCalloutBounds(shapes.get(i).asListener()));
                    }
                    // Empty rectangles are skipped so they do not enlarge the union.
                    if (!srcRct.isEmpty())
                        rvb.union(srcRct);
                }
            }
        } else {
            // 获取结构的包含盒
            rvb.set(document.getBoundsFor(64));

        }
        // Moves the box's top-left corner to the painter margin. For example, left 200 with margin
        // 10 shifts x by -190.
        Matrix mtx2 = new Matrix();
        mtx2.postTranslate(-rvb.left + ConnectorPainter.margin,
                -rvb.top + ConnectorPainter.margin);
        mtx.postConcat(mtx2);

        float[] values = new float[9];
        mtx.getValues(values);
        // The values are in SVG matrix order (a,b,c,d,e,f): scale x, skew y, skew x, scale y,
        // translate x, translate y.
        String transform = TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)", decf.format(values[0]), decf.format(values[Matrix.MSKEW_Y]), decf.format(values[Matrix.MSKEW_X]), decf.format(values[Matrix.MSCALE_Y]), decff.format(values[Matrix.MTRANS_X]), decff.format(values[Matrix.MTRANS_Y]));

        liNode.setIdAttribute("id", String.valueOf(getId()));
        liNode.setIdAttribute("transform", transform);
        // A locked connector is hidden unless its peer node is locked as well.
        if (isEditLocked(false)) {
            boolean goHidden = true;
            if (connector != null) {
                MindShape middle = connector.findPeerNode(null);
                if (middle != null) {
                    if (middle.isEditLocked(false)) {
                        goHidden = false;
                    }
                }
            }
            if (goHidden)
                liNode.setIdAttribute("style", "display:none");
        }

        // The parent id is written only when it is positive.
        if (getSuperId() > 0) {
            liNode.setIdAttribute("ed:parentid", String.valueOf(getSuperId()));
        }

        // A connector shape is marked as a relation, with its from and to shape ids.
        if (c != null) {
            int srcId = c.getFromShapeId();
            int dstId = c.getToShapeId();
            liNode.setIdAttribute("ed:type", "relation");

            liNode.setIdAttribute("ed:fromid", String.valueOf(srcId));
            liNode.setIdAttribute("ed:toid", String.valueOf(dstId));
        }

        // 处理连线组件
        if (c != null) {
            // Text is written only when it is non-empty, changed, and different from the type
            // name. Text flag 14 or a non-zero text-path style places it along the open outline.
            // The closed outline only tells writeTextOnPath whether the path is simple.
            if (!textHolder.isTextEmpty() && c.isTextChanged() && !textHolder.getTextModel().textWithNewlines().equals(getTypeName())) {
                if (textHolder.hasFlag(14) || c.getTextPathStyle() != 0) {
                    PathData tmp = PathData.obtain();
                    PathData tmpE = PathData.obtain();
                    buildOutlinePath(tmp, false);
                    buildOutlinePath(tmpE, true);
                    textHolder.writeTextOnPath(liNode, relatedRootNode, tmp, tmpE.isSimple());
                    tmp.recycle();
                    tmpE.recycle();
                } else {
                    textHolder.writeText(liNode);
                }
            }
        }

        pathData.recycle();
    }

    /**
     * 重写或补充：根据保存的状态(TextRunState)恢复起点和终点。
     *
     * @param state   之前通过 saveState() 保存的状态对象
     * @param params  传给父类
     * @param indices indices[0] 为读取 state.spanSizes 的当前位置
     * @param flags   传给父类
     */
    @Override
    public void paintShape(TextRunState state, int[] params, int[] indices, int[] flags) {
        // Restores the four endpoint floats that saveState added, moving indices[0] forward by 4.
        // The superclass must first read back exactly what it saved.
        if (state == null) return;

        // 调用父类以恢复父类相关数据
        super.paintShape(state, params, indices, flags);

        // 如果 state.kind 中包含 0x02 标志，表明需要读取起始/结束点
        if ((state.kind & 0x02) > 0) {
            beginPoint.x = state.spanSizes.get(indices[0]++);
            beginPoint.y = state.spanSizes.get(indices[0]++);
            endPoint.x   = state.spanSizes.get(indices[0]++);
            endPoint.y   = state.spanSizes.get(indices[0]++);
        }
    }

    @Override
    public LineConnector asText() {
        // Returning this is what lets copyShape and clone treat a superclass copy as a
        // LineConnector.
        return this; // 本身就是连接线
    }

    @Override
    public boolean hasParentText() {
        return false;
    }
}
