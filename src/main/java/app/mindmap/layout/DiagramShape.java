/*
 * Represents one diagram element that extends ShapeNode with its own text renderer, a layer index
 * and a highlight mark, and handles its geometry, hit testing, drawing, theme styling, persistence
 * and undo snapshots. The move and resize methods change the centre position first and then
 * rebuild the transform matrix, and most of them also rebuild the bounds. draw paints the children
 * before the shape's own text, and onFlagsChanged walks the children in the same order to build
 * the props tree that updateTextBounds writes SVG into. saveState and paintShape write and read
 * one ordered list of values, so the two must stay in step.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.kiwi.KWShapeFormat;
import com.melnoro.edbean.kiwi.KWText;

import app.mindmap.base.ActiveEdit;
import app.editor.control.EditorController;
import app.edit.command.ActionManager;
import app.edit.command.TextRunState;
import app.sector.geom.PathCoord;
import app.sector.geom.ScreenScale;
import app.mindmap.layout.geom.Tolerance;
import app.sector.geom.PathPoint;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.svg.Paragraph;
import j.h.c.h.svg.Counter;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.Theme;
import app.diagram.theme.StyleMetrics;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.format.types.ElementId;
import app.util.TextUtil;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DiagramShape extends ShapeNode implements Cloneable {

    /**
     * Stacking slot of the shape. copyShape, clone and copyFrom carry it to the new shape,
     * saveState records it, and paintShape restores it.
     */
    public int layerIndex;
    public PathPoint extraPosition;
    /**
     * Set by setHighlighted, optionally down the whole child tree, and read back by isFlagged.
     */
    public boolean highlighted;
    /**文字对象*/
    public TextRenderer textHolder = new TextRenderer(getContext(), this);

    /**
     * Java runs field initializers after super(context) returns, so the textHolder renderer is
     * built only once the base shape has its context.
     */
    public DiagramShape(Context context) {
        super(context);
    }

    /**
     * True only for a non-null shape that is a DiagramShape of clip-art or plain-shape type. A
     * null shape, a shape of any other kind, or an image gives false.
     */
    public static boolean hasShapeNode(Shape v) {
        return v != null && v.asDiagramShape() != null && v.asDiagramShape().isClipOrShape();
    }

    /**
     * 当前元素是否锁定编辑中
     *
     * @param forPage
     */
    public boolean isEditLocked(boolean forPage) {
        // With forPage the lock follows isLinkedPicture, which covers a picture-like shape whose
        // parent has an owner page. Without it the lock is flag 256, the flag that registerId sets
        // from the hide attribute and that toObject writes back as isHide.
        if (forPage) {
            return isLinkedPicture();
        }
        return hasFlag(256);
    }

    /**
     * 当前是否是图片
     */
    public boolean isImage() {
        return shapeType == ElementId.ID4_Image;
    }

    /**
     * 是否可以显示文本
     */
    public boolean isLabelVisible() {
        // Uses canEditText(false), so a sequence topic counts as visible only while
        // LayoutEngine.dirty is set.
        return canEditText(false);
    }

    @Override
    public boolean removeMatching(String text, List<Counter> hits, int flags) {
        // The base class searches first. A Counter for this id is then added when the text
        // matches, with bit values 2 and 1 of flags passed on as the two boolean options of
        // matchesText. The result is false whether or not a hit was added.
        super.removeMatching(text, hits, flags);
        TextRenderer textHolder = this.textHolder;
        if (textHolder != null && textHolder.matchesText(text, (flags & 2) != 0, (flags & 1) != 0)) {
            hits.add(new Counter(getId(), false, false));
        }
        return false;
    }

    /**
     * 当前是否可以在编辑界面中编辑文本。
     *
     * @param allowSequence
     */
    public boolean canEditText(boolean allowSequence) {
        // Only topics can qualify. An unlocked topic that has super id 0 or is root level is
        // editable. A topic that fails that test, including a locked top-level one, is still
        // editable when it has a sequence and either allowSequence is set or LayoutEngine.dirty is
        // true.
        Topic h = asListener();
        if (h != null) {
            if (!h.isEditLocked(false) && (h.getSuperId() == 0 || h.isRootLevel())) {
                return true;
            }
            if (h.hasSequence()) {
                if (allowSequence) {
                    return true;
                }
                return LayoutEngine.dirty;
            }
        }
        return false;
    }

    public boolean hasGroupParent() {
        return asPageShape() != null;
    }

    public boolean hasLabelOwner() {
        // True for a topic itself, or for a shape whose direct parent is a topic. A shape with no
        // parent and no topic of its own gives false.
        if (asListener() == null) {
            Shape parent = this.parent;
            if (parent == null || parent.asListener() == null) {
                return false;
            }
        }
        return true;
    }

    public MultiTopic createGroup() {
        // Returns null when there is no document, or when fewer than two children are collected.
        // collectChildren has an empty body in this class, so a plain DiagramShape never forms a
        // group, and only an override that fills the vector can supply members.
        if (document == null) {
            return null;
        }
        Vector tempVec = new Vector<>();

        collectChildren(tempVec, false, false);

        // The collected shapes are copied into a second vector, and that copy is what addChildren
        // receives.
        Vector vecGroups = new Vector<>(tempVec);

        if (vecGroups.size() < 2) {
            return null;
        }
        MultiTopic group = new MultiTopic(document, true);
        group.addChildren(vecGroups, null);
        return group;
    }

    public boolean isMainIdea() {
        return shapeType == ElementId.ID4_MainIdea;
    }

    public void addSelfTo(Vector<DiagramShape> shapes) {
        shapes.add(this);
    }

    public boolean isPictureLike() {
        // Image, clip art or plain shape. isClipOrShape covers the last two.
        return shapeType == ElementId.ID4_Image
                || isClipOrShape();
    }

    public void applyThemeStyle(ThemeEffect levelStyle, ThemeColor rainbowStyle, boolean apply) {
        // Does nothing unless both styles and the document exist and the shape has an edge view.
        // The rainbow index is -1 when the colour theme has no rainbow.
        if (levelStyle != null && rainbowStyle != null && document != null) {
            MindShape edge = asEdge();
            if (edge == null) {
                return;
            }
            int depth = edge.getDepthLevel();
            LayoutMode mode = edge.getLayoutMode();
            int layoutIndex;
            if (document.getColorTheme().hasRainbow()) {
                layoutIndex = edge.getLayoutIndex(document.getColorTheme().getRainbow());
            } else {
                layoutIndex = -1;
            }
            TextFormat format = null;
            TextRenderer textHolder = this.textHolder;
            boolean colorChanged;
            if (textHolder != null) {
                format = textHolder.getTextStyle();
                // The colour is kept as a reference so it can be compared after both styles are
                // applied. colorChanged is a reference comparison, not a comparison of colour
                // values.
                EDColor color = format.getColor();
                levelStyle.applyTextFormat(format, shapeType, depth, apply);
                rainbowStyle.applyColorToSelection(format, layoutIndex, apply);
                colorChanged = format.getColor() != color;
            } else {
                colorChanged = false;
            }
            // Bit 32 is added only when the text colour changed, so the mask is 0x1A4 in that case
            // and 0x184 otherwise. The notice goes out before the shape style and fill are
            // changed.
            ActionManager.notifyShapeChanged(this, (colorChanged ? 32 : 0) | 0x184);
            levelStyle.applyShapeStyle(style, shapeType, mode, depth, apply);
            rainbowStyle.applyThemeFill(style, layoutIndex, apply);
            // Only when the style is applied does the edge's style set gain flags 96.
            if (apply && asEdge() != null) {
                asEdge().getStyleSet().addFlags(96);
            }
            // The new text format is pushed with mask 1026, and its mask is then copied back onto
            // the renderer's own style.
            if (colorChanged) {
                this.textHolder.updateStyle(document.getDocumentModel(), format, 1026);
                this.textHolder.getTextStyle().setMask(format.getMask());
            }
        }
    }

    public boolean containsPoint(PointF point0) {
        // A locked shape, or one without a document, never hits. The touch point is copied so the
        // caller's point stays untouched, then mapped into local coordinates and tested against
        // 0..width by 0..height. For example, with a 100×40 shape, a local point (50,20) hits and
        // (120,20) misses.
        if (document != null && !isEditLocked(false)) {
            PointF pt = new PointF(point0.x, point0.y);
            toLocalPoint(pt);

            RectF rcTouch = new RectF(
                    0,
                    0,
                    getWidth(),
                    getHeight()
            );
            return rcTouch.contains(pt.x, pt.y);
        }
        return false;
    }

    public void applyColorTheme(Theme theme, boolean apply) {
        // The document model is read before the edge and model checks. A ShapeStyle is created on
        // demand so the theme always has a style object to fill. The colour style is applied with
        // the topic's rainbow index, or with -1 when the theme has no rainbow.
        BackgroundController doc = document.getDocumentModel();
        MindShape edge = asEdge();
        if (edge != null && doc != null) {
            if (style == null) {
                style = new ShapeStyle(getContext());
            }
            int depth = edge.getDepthLevel();
            LayoutMode mode = getLayoutMode();
            int layoutIndex;
            if (theme.hasRainbow()) {
                layoutIndex = edge.getLayoutIndex(theme.getRainbow());
                theme.applyColorStyle(doc.getThemeStore(), style, shapeType, mode, depth, layoutIndex, apply);
            } else {
                theme.applyColorStyle(doc.getThemeStore(), style, shapeType, mode, depth, -1, apply);
                layoutIndex = -1;
            }
            // Applying a theme clears the edge's quick mask before the text style is rebuilt.
            if (apply) {
                edge.getStyleSet().setQuickMask(0);
            }
            if (textHolder != null) {
                // The theme's relation style is applied to a copy of the current text style, and
                // that copy is then pushed back through updateStyle.
                TextFormat format = new TextFormat();
                format.copyFrom(textHolder.getTextStyle());
                theme.applyRelationStyle(doc.getThemeStore(), format, shapeType, depth, layoutIndex, apply);
                // Selects the bits of 0xfff0 that the format's own mask does not hold, then adds
                // bit 2. For example, with a format mask of 0x0030 this gives 0xffc0, and the
                // final mask passed is 0xffc2.
                int mask = 0xfff0 & ~format.getMask();
                textHolder.updateStyle(document.getDocumentModel(), format, mask | 2);
                if (apply) {
                    // When applying, a main idea gets alignment 132 and any other shape gets 1.
                    // Character and paragraph style lists are then cleared, each run's index key
                    // is set to 0 and each paragraph's line height to 0, so per-run overrides give
                    // way to the theme.
                    textHolder.getTextModel().getDefaultStyle().getParagraphFormat().setAlignment(isMainIdea() ? 132 : 1);
                    textHolder.getTextStyle().setMask(format.getMask());
                    textHolder.getTextModel().getCharStyles().clear();
                    textHolder.getTextModel().getParaStyles().clear();
                    for (Paragraph paragraph : textHolder.getTextModel().getParagraphs()) {
                        for (Paragraph.Line run : paragraph.getItems()) {
                            run.setIndexKey(0);
                        }
                        paragraph.setLineHeight(0);
                    }
                    textHolder.getTextStyle().setMask(format.getMask());
                }
            }
            // The theme writes its size and spacing values into a fresh StyleMetrics.
            // applyLayoutParams has an empty body in this class, so only overrides act on them.
            StyleMetrics params = new StyleMetrics();
            theme.applyToShape(doc.getThemeStore(), params, shapeType, mode, depth);
            applyLayoutParams(params, apply, false);
            if (asListener() != null) {
                asListener().refreshLayout();
            }
        }
    }

    public boolean hasDataLink() {
        return asRect() != null;
    }

    public void applyRainbow(ThemeColor rainbowStyle, boolean apply, boolean includeText) {
        // Applies only to shapes with an edge view. The fill always takes the rainbow colour at
        // the topic's index, or -1 without a rainbow, and the text colour follows only when
        // includeText is set and a renderer exists.
        if (document != null && asEdge() != null) {
            int layoutIndex = -1;
            if (document.getColorTheme().hasRainbow()) {
                layoutIndex = asEdge().getLayoutIndex(document.getColorTheme().getRainbow());
            }
            rainbowStyle.applyThemeFill(style, layoutIndex, apply);
            if (includeText) {
                TextRenderer textHolder = this.textHolder;
                if (textHolder != null) {
                    rainbowStyle.applyColorToSelection(textHolder.getTextStyle(), layoutIndex, apply);
                }
            }
        }
    }

    /**
     * 判断是否是页面上附带的附图或剪贴画。
     */
    public boolean isLinkedPicture() {
        // Only clip art, plain shapes and images qualify, and only when their parent reports an
        // owner page.
        if (shapeType == ElementId.ID4_ClipArt
                || shapeType == ElementId.ID4_Shape
                || shapeType == ElementId.ID4_Image
        ) {
            Shape parent = this.parent;
            if (parent != null && parent.getOwnerPage() != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isSummary() {
        return shapeType == ElementId.ID4_Summary;
    }

    @Override
    public RectF getBoundsFor(int flags) {
        // Starts from a copy of bounds. The rectangle is replaced by the bounds of a 5-unit
        // selection border path when the shape is rotated by more than 0.001, is a sector or
        // fish-layout topic, or is a topic whose parent topic uses a fish layout.
        RectF rcBounds = new RectF(bounds);
        Topic h = asListener();
        if (Math.abs(rotation) > 0.001 || h != null && h.getActualLayout() == LayoutMode.OLyt_Sector
                || h != null && LayoutConstants.isFishMode(h.getActualLayout())
                || h != null && h.getParentTopic() != null
                && LayoutConstants.isFishMode(h.getParentTopic().getActualLayout())) {
            // The recorded path and path builder come from pools and are recycled right after
            // computeBounds, so neither may be kept past this block.
            RecordedPath pathDraw = RecordedPath.obtain();
            PathData tool = PathData.obtain();
            drawSelectionBorder(tool, 5.0F);
            tool.drawTo(pathDraw);
            tool.recycle();
            pathDraw.computeBounds(rcBounds, false);
            pathDraw.recycle();
        }
        // 需要时把线宽和箭头尺寸算入边界
        if (!rcBounds.isEmpty() && (flags & 2) > 0) {
            // Reached only when flags has bit value 2 and the rectangle is not empty. The growth
            // is the line weight, raised to at least 1, plus the larger arrow extent.
            LineFormat line = style.line;
            float weight = line.weight;
            float arrowSize = 0.0F;
            ArrowTip beginArrow = line.beginArrow;
            if (beginArrow.kind > 0) {
                arrowSize = beginArrow.getExtent(weight);
            }
            ArrowTip endArrow = style.line.endArrow;
            // For example, with weight 2, a begin arrow extent of 6 and no end arrow, inset is
            // -(2+6) = -8, so each side grows by 8. With weight 0.5 and no arrows, each side grows
            // by 1.
            float inset = -((weight < 1.0F ? 1.0F : weight)
                    + (endArrow.kind > 0 ? Math.max(arrowSize, endArrow.getExtent(weight)) : arrowSize));
            rcBounds.inset(inset, inset);
        }
        return rcBounds;
    }

    /**
     * 从当前节点中复制出一个形状对象。
     *
     * @param advIndex 偏移大小
     */
    @Override
    public DiagramShape copyShape(int advIndex) {
        // Returns null when the base copy fails. Otherwise the text and layer index are copied
        // onto the base's result, which is taken as a DiagramShape.
        Shape shape = super.copyShape(advIndex);
        if (shape == null) {
            return null;
        }
        DiagramShape newshape = shape.asDiagramShape();
        newshape.textHolder.copyFrom(textHolder);
        newshape.layerIndex = layerIndex;
        return newshape;
    }

    public boolean isFlagged() {
        return highlighted;
    }

    public boolean canDraw(int pageSpace) {
        // Bit 0x4000 of pageSpace chooses the page rule for the lock test (linked picture) instead
        // of flag 256.
        return document != null && !isEditLocked((pageSpace & 0x4000) != 0);
    }

    public DiagramShape findTopPictureChild() {
        // Walks backward, so the answer is the last picture-like child in list order. Children
        // that are not DiagramShapes are passed over.
        Vector<Shape> children = getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            DiagramShape shape = children.get(i).asDiagramShape();
            if (shape != null && shape.isPictureLike()) {
                return shape;
            }
        }
        return null;
    }

    public void setHandleIndex(int n) {
        // The document is dereferenced here, and only topics with a document model act. The change
        // notice with 8194 goes out before the status is written.
        BackgroundController doc = this.document.getDocumentModel();
        if (doc != null && asListener() != null) {
            EditorController theEd = doc.getEditor();
            ActionManager.notifyShapeChanged(this, 8194);

            int i = asListener().getStatus();
            // fChanged is true when the status already equals n, so the relayout, dirty mark and
            // doc events 23 and 12 run only when the status actually changes.
            boolean fChanged = (i == n);
            asListener().setStatus(n);
            if (!fChanged) {
                asListener().refreshLayout();
                DiagramPage document = this.document;
                if (document != null) {
                    document.markDirty();
                }

                theEd.notifyDocEvent(23);
                theEd.notifyDocEvent(12);
            }
        }
    }

    public boolean handleTouch(PointF pc) {
        // Completes a drag. If a hover topic is under the finger, the shape joins that topic and
        // takes a side from the drop point. Otherwise a shape with a parent other than the page is
        // lifted to the page at pc. Returns false when neither case applies.
        BackgroundController doc = this.document.getDocumentModel();
        if (doc == null) {
            return false;
        }
        EditorController theEd = doc.getEditor();
        Topic h = null;
        new RectF();
        // The hover topic is read and then cleared, so a second call finds none.
        if (this.document.getSvgRenderer() != null) {
            h = this.document.getSvgRenderer().getHoverTopic();
            this.document.getSvgRenderer().setHoverTopic(null);
        }

        Shape parent = getParent();
        if (h != null) {
            ActionManager.notifyShapeChanged(h, 8194);
            boolean fSameNode;
            // A shape already under h stays where it is (fSameNode). Otherwise the old parent,
            // unless it is the page itself, and this shape are announced before detachChild moves
            // the shape under h.
            if (parent != null && parent != h) {
                if (parent != this.document) {
                    ActionManager.notifyShapeChanged(parent.asDiagramShape(), 8194);
                }
                ActionManager.notifyShapeChanged(this, 2);

                parent.detachChild(this, h);
                ActionManager.notifyAttributeChanged(this);
                if (parent.asListener() != null) {
                    parent.asListener().refreshLayout();
                }
                fSameNode = false;
            } else {
                fSameNode = true;
            }
            RectF rcLocal = new RectF(h.getLocalBounds(false));

            // The left and right zones each take 30% of the width across the full height. Top and
            // bottom split the 30%–80% band at half height. The right zone starts at 70%, so the
            // 70%–80% strip resolves to the right side because that test runs first.
            RectF leftRect = new RectF(rcLocal.left, rcLocal.top, rcLocal.left + rcLocal.width() * 0.3f, rcLocal.bottom);
            RectF rightRect = new RectF(rcLocal.right - rcLocal.width() * 0.3f, rcLocal.top, rcLocal.right, rcLocal.bottom);

            RectF topRect = new RectF(rcLocal.left + rcLocal.width() * 0.3f, rcLocal.top, rcLocal.left + rcLocal.width() * 0.8f, rcLocal.top + rcLocal.height() * 0.5f);
            RectF bottomRect = new RectF(rcLocal.left + rcLocal.width() * 0.3f, rcLocal.top + rcLocal.height() * 0.5f, rcLocal.left + rcLocal.width() * 0.8f, rcLocal.bottom);
            // With width 100 starting at 0, x=10 gives status 1 (left), x=75 gives 3 (right), and
            // x=50 gives 0 in the upper half or 2 in the lower half. A point in no zone keeps the
            // old status, and a topic whose special flag is set takes status 4 anywhere inside.
            int iStat = h.getStatus();
            if (h.isSpecialFlag()) {
                if (rcLocal.contains(pc.x, pc.y)) {
                    h.setStatus(4);
                }
            } else if (leftRect.contains(pc.x, pc.y)) {
                h.setStatus(1);
            } else if (rightRect.contains(pc.x, pc.y)) {
                h.setStatus(3);
            } else if (topRect.contains(pc.x, pc.y)) {
                h.setStatus(0);
            } else if (bottomRect.contains(pc.x, pc.y)) {
                h.setStatus(2);
            }
            // The relayout runs when the status changed or the shape changed parent, yet true is
            // returned in both cases.
            if (iStat != h.getStatus() || !fSameNode) {
                h.refreshLayout();
                DiagramPage document = this.document;
                if (document != null) {
                    document.markDirty();
                }
                theEd.notifyDocEvent(23);
            }
            return true;

        }
        // The shape is removed from its parent and inserted on the page, then centred on pc. Its
        // old parent is relaid out when that parent is a topic.
        if (parent != null && parent != this.document) {
            ActionManager.notifyShapeChanged(parent.asDiagramShape(), 8194);
            ActionManager.notifyShapeChanged(this, 2);
            parent.removeChild(this);

            this.document.insertNode(this);
            ActionManager.notifyAttributeChanged(this);
            moveCenterTo(pc);

            updateBounds(true);

            if (parent.asListener() != null) {
                parent.asListener().refreshLayout();
                this.document.markDirty();
            }
            return true;
        }

        return false;
    }

    @Override
    public DiagramShape clone() {
        // Mirrors copyShape: the base clone is taken as a DiagramShape, then given this shape's
        // text and layer index.
        DiagramShape clone = super.clone().asDiagramShape();
        clone.textHolder.copyFrom(this.textHolder);
        clone.layerIndex = layerIndex;
        return clone;
    }

    /**
     * 移动自身及其相关对象。
     *
     * @param dx x方向增加
     * @param dy y方向增加
     */
    public void moveBy(float dx, float dy) {
        // Shifts the centre, then rebuilds the matrix and then the bounds, the same order the
        // other move methods use.
        PointF ptCenter = position.toPointF();

        ptCenter.x += dx;
        ptCenter.y += dy;
        setCenter(ptCenter);
        updateMatrix();
        updateBounds(true);
    }

    /**
     * Always replaces the current renderer with a new one aligned by flag 1. Blank text leaves the
     * new renderer empty.
     */
    public TextRenderer createTextHolder(String txt) {
        (textHolder = new TextRenderer(getContext(), this)).setAlignmentFlags(1);
        if (!TextUtil.isBlank(txt)) {
            textHolder.setText(txt);
        }

        return textHolder;
    }

    /**
     * @param dx
     * @param dy
     */
    public void moveByTransformed(
            float dx,
            float dy,
            boolean seekMin,
            boolean seekMax
    ) {
        // Moves the centre and rebuilds the matrix like moveBy, but leaves bounds as they were, so
        // a caller that needs current bounds must call updateBounds.
        PointF ptCenter = getPosition().toPointF();
        ptCenter.x += dx;
        ptCenter.y += dy;
        setCenter(ptCenter);
        updateMatrix();
    }

    /**
     * 移动整个形状到新位置，其位置参考就是中心位置。
     *
     * @param ptDest
     */
    public void moveCenterTo(PointF ptDest) {
        // Turns a destination into a delta. For example, a centre at (10,20) moved to (40,25)
        // calls moveBy(30,5).
        PointF ptCenter = position.toPointF();
        moveBy(ptDest.x - ptCenter.x, ptDest.y - ptCenter.y);
    }

    public void drawSelf(Canvas canvas, int pageSpace) {
        // Hidden topics, the shape whose id is in active edit, and passes with bit 4 draw no text.
        if (asListener() != null && asListener().hidden) {
            return;
        }
        if (ActiveEdit.get() == getId()) {
            return;
        }
        if ((pageSpace & 4) != 0) {
            return;
        }
        // Sector-layout topics draw through drawContent, and every other shape draws through
        // drawLayouts. In both paths the document's export matrix is concatenated when it is not
        // identity.
        if (asListener() != null && asListener().layoutMode == LayoutMode.OLyt_Sector) {
            // With density above 1 and bit 0x40, the canvas is saved and restored even when the
            // export matrix is identity. Otherwise a save happens only when there is a matrix to
            // apply.
            if (ScreenScale.getDensity() > 1.0f && (pageSpace & 0x40) != 0) {
                canvas.save();
                if (!document.exportMatrix.isIdentity()) {
                    canvas.concat(document.exportMatrix);
                }
                textHolder.drawContent(canvas, pageSpace);
                canvas.restore();
            } else if (!document.exportMatrix.isIdentity()) {
                canvas.save();
                canvas.concat(document.exportMatrix);
                textHolder.drawContent(canvas, pageSpace);
                canvas.restore();
            } else {
                textHolder.drawContent(canvas, pageSpace);
            }
        } else if (ScreenScale.getDensity() > 1.0f && (pageSpace & 0x40) != 0) {
            canvas.save();
            if (!document.exportMatrix.isIdentity()) {
                canvas.concat(document.exportMatrix);
            }
            textHolder.drawLayouts(canvas, pageSpace);
            canvas.restore();
        } else if (!document.exportMatrix.isIdentity()) {
            canvas.save();
            canvas.concat(document.exportMatrix);
            textHolder.drawLayouts(canvas, pageSpace);
            canvas.restore();
        } else {
            textHolder.drawLayouts(canvas, pageSpace);
        }
    }

    public void offsetBoundsAndText(float dx, float dy) {
        // Moves only the bounds and text, not the position or matrix, and repeats this on every
        // child. Each child is taken as a DiagramShape without a null check.
        bounds.offset(dx, dy);
        TextRenderer textHolder = this.textHolder;
        if (textHolder != null) {
            textHolder.moveBy(dx, dy);
        }
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).asDiagramShape().offsetBoundsAndText(dx, dy);
        }
    }

    public void updateTextBounds(int fPage) {
        // Uses the same skip rules as drawSelf, plus a missing renderer. The text is written into
        // props as SVG, through writeSvg for sector topics and writeSvgText for the rest.
        if (textHolder == null) {
            return;
        }
        if (asListener() != null && asListener().hidden) {
            return;
        }
        if ((fPage & 4) != 0) {
            return;
        }
        if (asListener() != null && asListener().layoutMode == LayoutMode.OLyt_Sector) {
            textHolder.writeSvg(props, false);
        } else {
            textHolder.writeSvgText(props, false);
        }
    }

    public void resetState() {
        // Rebuilds geometry through refreshGeometry and nothing more.
        refreshGeometry();
    }

    /**
     * 平移形状，连线移动两个端点，主题同时更新其布局位置。
     */
    public void offsetWithLayout(float dx, float dy) {
        // Lines move both endpoints. Floating and top-level topics also shift their stored
        // position2. Topics inside a tree table tell the table's layout about the move. The
        // centre, matrix and bounds move in every case.
        if (asText() != null) {
            LineConnector line = asText();
            PointF begin = line.getBeginPt();
            line.setBeginPt(new PointF(begin.x + dx, begin.y + dy));
            PointF end = line.getEndPt();
            line.setEndPt(new PointF(end.x + dx, end.y + dy));
        } else if (asListener() != null) {
            // A floating topic and a top-level topic both move their stored topic position by the
            // delta. Other topics keep theirs, because their place comes from layout.
            if (getShapeType() == ElementId.ID4_Floating) {
                PointF pt = asListener().getPositionPoint();
                pt.x += dx;
                pt.y += dy;
                asListener().setPosition(pt);
            } else if (document.isTopLevel(this)) {
                PointF pt = asListener().getPositionPoint();
                pt.x += dx;
                pt.y += dy;
                asListener().setPosition(pt);
            }
            RectF sectorRect = new RectF();
            Topic h = asListener();
            // Only a topic that reports shape bounds notifies a layout. The page's LayoutManager
            // finds the aligned root topic and that root's layout, and a missing layout is
            // skipped.
            if (h.getShapeBounds(sectorRect)) {
                Topic root = LayoutManager.getManager(getPage()).findAlignedShape(h);
                ShapeLayout layout = LayoutManager.getManager(getPage()).findLayoutOf(root);
                if (layout != null) {
                    layout.updateShapeBound(h, dx, dy);
                }
            }
        }
        // The position is moved by the delta in every case, after any line or topic update.
        position.setXValue(position.getXValue() + dx);
        position.setYValue(position.getYValue() + dy);
        updateMatrix();
        updateBounds(true);
    }

    public void finishMove(PointF ptFrom, PointF ptTo) {
        // Does nothing without a document. ptTo is passed to moveBy as the offset, so ptTo (5,-3)
        // moves the shape 5 right and 3 up. The page is refreshed before and after the move.
        if (document == null) {
            return;
        }
        refreshPage(false);
        moveBy(ptTo.x, ptTo.y);

        refreshPage(false);

        if (document != null) {
            // Topics always relayout the page. Groups relayout it only when the model exists and
            // is not in callout layout.
            if (asListener() != null) {
                document.refreshLayout();
            } else if (asGroup() != null
                    && document.getDocumentModel() != null && !document.getDocumentModel().isCalloutLayout()) {
                document.refreshLayout();
            }
        }
    }

    /**
     * Pre-order walk: this id first, then each child's subtree in order. For example, shape 1 with
     * children 2 (which has child 4) and 3 yields [1, 2, 4, 3]. Children that are not
     * DiagramShapes are skipped with their subtrees.
     */
    public void collectIds(List<Integer> storage) {
        storage.add(Integer.valueOf(getId()));
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).asDiagramShape() != null) {
                children.get(i).asDiagramShape().collectIds(storage);
            }
        }
    }

    /**
     * Collects the picture-like children in a first pass, then sends notifyShapeMoved for each in
     * a second pass. Each child is taken as a DiagramShape without a null check.
     */
    public void ungroupPictures() {
        Vector tempVec = new Vector<>();

        Vector<Shape> children = getChildren();

        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).asDiagramShape().isPictureLike()) {
                tempVec.add(children.get(i).asDiagramShape());
            }
        }
        for (int i = 0; i < tempVec.size(); i++) {
            ActionManager.notifyShapeMoved((DiagramShape) tempVec.get(i));
        }
    }

    /**
     * Unrotated rectangle of the current size centred on position. For example, centre (50,50) and
     * size 20×10 give (40,45)–(60,55).
     */
    public RectF getCenterBounds() {
        return new RectF(position.getXValue() - getWidth() * 0.5F, position.getYValue() - getHeight() * 0.5F,
                position.getXValue() + getWidth() * 0.5F, position.getYValue() + getHeight() * 0.5F);
    }

    public void searchText(
            String source,
            String replace,
            List<DiagramShape> shapes,
            int flgs,
            TextFormat style
    ) {
        // Replaces matches in the text, with bit values 2 and 1 of flgs passed on as the two
        // search options. The shape is added to shapes, and a topic is relaid out, only when
        // something was replaced.
        TextRenderer textHolder = this.textHolder;
        boolean fMatched = textHolder != null
                && textHolder.replaceMatches(
                document.getDocumentModel(),
                source,
                replace,
                (flgs & 2) != 0,
                (flgs & 1) != 0,
                false,
                style
        );

        if (fMatched) {
            shapes.add(this);
            if (asListener() != null) {
                asListener().refreshLayout();
            }
        }
    }

    @Override
    public void refreshGeometry() {
        super.refreshGeometry();
    }

    /**
     * 求直线 y = slope * x + offset 与形状矩形的交点，取靠近 ref 的一侧；没有时返回中心点。
     */
    public PointF getEdgePoint(float slope, float offset, PointF ref) {
        // Uses the unrotated centre rectangle and tests the left, right, top and bottom sides in
        // that order. Each side counts only if the line crosses it within range and ref lies
        // beyond that side.
        RectF rc = new RectF(position.getXValue() - getWidth() * 0.5F, position.getYValue() - getHeight() * 0.5F,
                position.getXValue() + getWidth() * 0.5F, position.getYValue() + getHeight() * 0.5F);
        float left = rc.left;
        float yAtLeft = slope * left + offset;
        float right = rc.right;
        float yAtRight = slope * right + offset;
        float top = rc.top;
        // With slope 0, float division gives an infinity, or NaN when top equals offset. The range
        // tests then fail, so only the left or right side can match.
        float xAtTop = (top - offset) / slope;
        float bottom = rc.bottom;
        float xAtBottom = (bottom - offset) / slope;
        // For example, a rectangle centred at (0,0), size 20×10, with slope 0.5 and offset 0 gives
        // yAtLeft = -5, which lies on the top-left corner. With ref (-30,-15) the result is
        // (-10,-5).
        if (yAtLeft >= top && yAtLeft <= bottom && ref.x <= left) {
            return new PointF(rc.left, yAtLeft);
        }
        if (yAtRight >= top && yAtRight <= bottom && ref.x >= right) {
            return new PointF(rc.right, yAtRight);
        }
        if (xAtTop >= left && xAtTop <= right && ref.y <= top) {
            return new PointF(xAtTop, rc.top);
        }
        if (xAtBottom >= left && xAtBottom <= right && ref.y >= bottom) {
            return new PointF(xAtBottom, rc.bottom);
        }
        return position.toPointF();
    }

    /**
     * 调整尺寸，handle 决定新的中心点位置。
     */
    public void resizeBy(float dw, float dh, int handle) {
        // Rejects a size under 8 on either axis for picture-like shapes, and under 0.001 for any
        // shape. A rejected resize changes nothing.
        float newWidth = getWidth() + dw;
        float minSize = 8;
        if (newWidth < minSize && isPictureLike()) {
            return;
        }
        if (getWidth() + dw < 0.001) {
            return;
        }
        if (getHeight() + dh < minSize && isPictureLike()) {
            return;
        }
        if (getHeight() + dh < 0.001) {
            return;
        }
        float oldWidth = getWidth();
        float oldHeight = getHeight();
        setWidth(dw + oldWidth);
        setHeight(dh + oldHeight);
        PointF center = new PointF();
        // The new centre is placed in old local coordinates so the side or corner opposite the
        // handle stays put. For example, 100×50 grown by 20×10: handle 14 gives (60,30), keeping
        // the top-left corner at 0,0. Handle 10 gives (40,20), keeping the bottom-right corner at
        // 100,50. The default keeps the old centre (50,25).
        switch (handle) {
            case 10:
                center.set(oldWidth - getWidth() * 0.5F, oldHeight - getHeight() * 0.5F);
                break;
            case 11:
                center.set(oldWidth * 0.5F, oldHeight - getHeight() * 0.5F);
                break;
            case 12:
                center.set(getWidth() * 0.5F, oldHeight - getHeight() * 0.5F);
                break;
            case 13:
                center.set(getWidth() * 0.5F, oldHeight * 0.5F);
                break;
            case 14:
                center.set(getWidth() * 0.5F, getHeight() * 0.5F);
                break;
            case 15:
                center.set(oldWidth * 0.5F, getHeight() * 0.5F);
                break;
            case 16:
                center.set(oldWidth - getWidth() * 0.5F, getHeight() * 0.5F);
                break;
            case 17:
                center.set(oldWidth - getWidth() * 0.5F, oldHeight * 0.5F);
                break;
            default:
                center.set(oldWidth * 0.5F, oldHeight * 0.5F);
                break;
        }
        float[] pts = {center.x, center.y};
        // The matrix is still the pre-resize transform here, so the local centre maps into the
        // parent's coordinates under the old rotation and position. updateMatrix then rebuilds it
        // around the new centre.
        matrix.mapPoints(pts);
        center.set(pts[0], pts[1]);
        setCenter(center);
        updateMatrix();
        // An edge hides its geometry after a resize. Clip art and plain shapes rescale their
        // children to the new width and height before the bounds are rebuilt.
        if (asEdge() != null) {
            asEdge().setGeometryVisible(false);
        }
        if (isClipOrShape()) {
            applyScale(width.getValue(), height.getValue(), false);
        }
        updateBounds(true);
    }

    @Override
    public void registerId(BackgroundController doc, KWObject attr, int offsets) {
        if (attr._getIsHide() != null) {
            addFlags(256, false);
        }
        super.registerId(doc, attr, offsets);
    }

    /** Adds the connectors of the shape's branch: each sub topic's connector to its parent; deep takes the whole branch. */
    public void collectConnectors(Vector<DiagramShape> connectors, boolean deep) {
        MindShape edge = asEdge();
        if (edge == null) {
            return;
        }
        Vector<MindShape> nodes = new Vector<>();
        edge.collectTree(nodes, deep, true, false);
        for (int i = 0; i < nodes.size(); i++) {
            // Only nodes with a page-shape view, the connectors, are added. The topics themselves
            // are not.
            if (nodes.get(i).asPageShape() != null) {
                connectors.add(nodes.get(i));
            }
        }
    }

    public void collectIfNotConnector(Vector<DiagramShape> children, boolean skipConnectors) {
        // A mind-map connector is left out only when skipConnectors is set. Every other shape adds
        // itself.
        if (skipConnectors && getShapeType() == ElementId.ID4_MMConnector) {
            return;
        }
        children.add(this);
    }

    public void resizeTo(float newWidth, float newHeight) {
        // Handle 0 falls to the default case of resizeBy, which keeps the centre fixed.
        resizeBy(newWidth - getWidth(), newHeight - getHeight(), 0);
    }

    @Override
    public void applyTextProperty(ShadowFormat fmt, int mask) {
        // The base applies the text properties. An image then passes the same format and mask to
        // each DiagramShape child.
        super.applyTextProperty(fmt, mask);
        if (asImage() != null) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null) {
                    pshape.applyTextProperty(fmt, mask);
                }
            }
        }
    }

    /**
     * 当前坐标中，获取该边界矩形。
     */
    public RectF getLocalBounds(boolean addStroke) {
        // Returns a new copy of bounds, so callers may inset or offset it without moving the
        // shape.
        RectF rcBounds = new RectF(bounds);
        return rcBounds;
    }

    public void resizeToHandle(float newWidth, float newHeight, int handle) {
        // Like resizeTo, but the handle picks which side or corner stays fixed.
        resizeBy(newWidth - getWidth(), newHeight - getHeight(), handle);
    }

    public void drawOutline(PathData path) {
        // Builds the outline in absolute coordinates.
        buildOutlinePath(path, true);
    }

    public void setLayerIndex(int i) {
        layerIndex = i;
    }

    /**
     * 创建当前形状的轮廓路径。
     *
     * @param path
     */
    public void buildOutlinePath(PathData path, boolean absAvailable) {
        // Corners go top-left, top-right, bottom-right, bottom-left in local space. With
        // absAvailable they are mapped by the root matrix when the shape is in a page, or by its
        // own matrix otherwise. Without it they stay local.
        PointF[] pts = new PointF[4];
        pts[0] = new PointF(0, 0);
        pts[1] = new PointF(getWidth(), 0);
        pts[2] = new PointF(getWidth(), getHeight());
        pts[3] = new PointF(0, getHeight());

        if (absAvailable) {
            if (isInPage()) {
                Matrix mat = new Matrix();
                getRootMatrix(mat);
                for (int i = 0; i < 4; i++) {
                    float[] hits = new float[]{pts[i].x, pts[i].y};
                    mat.mapPoints(hits);

                    pts[i].x = hits[0];
                    pts[i].y = hits[1];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    float[] hits = new float[]{pts[i].x, pts[i].y};
                    matrix.mapPoints(hits);

                    pts[i].x = hits[0];
                    pts[i].y = hits[1];
                }
            }
        }
        path.moveTo(pts[0]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[i]);
        }
        path.closePath();
    }

    /**
     * Applies the whole fill (fill property 500); with subTopics also to the sub topics that keep
     * no fill of their own (mask flag unset in their style), as applyDependent does for the line.
     */
    public void applyFillStyle(FillStyle fill, int mask, boolean subTopics) {
        // The change notice goes out first. The shape's own fill always uses mask 500, whatever
        // mask is passed.
        ActionManager.notifyShapeChanged(this, 1054600);
        applyFill(fill, 500);
        if (subTopics && asListener() != null) {
            Vector<Topic> subs = new Vector<>();
            asListener().collectSubTopics(subs, false);
            for (int i = 0; i < subs.size(); i++) {
                // The call recurses with subTopics set, so the fill reaches the whole branch but
                // stops below any topic that holds the mask flag.
                if (!subs.get(i).getStyleSet().hasFlag(mask)) {
                    subs.get(i).applyFillStyle(fill, mask, true);
                }
            }
        }
    }

    public void applyDependent(LineFormat format, int mask, boolean fLine0) {
        // Applies the line with the fixed mask 490, then gives a topic flags 8192 from the current
        // style. With fLine0, sub topics that lack the mask flag take the same change recursively.
        ActionManager.notifyShapeChanged(this, 1054600);
        applyLineProperty(format, 490);
        if (asListener() != null) {
            asListener().applyFlags(style, 8192);
        }
        if (fLine0) {
            Vector<Topic> vSections = new Vector<>();
            if (asListener() != null) {
                Topic h = asListener();
                h.collectSubTopics(vSections, false);

                for (int i = 0; i < vSections.size(); i++) {
                    if (!vSections.get(i).getStyleSet().hasFlag(mask)) {
                        vSections.get(i).applyDependent(format,
                                mask,
                                true
                        );
                    }
                }
            }
        }
    }

    @Override
    public void copyFrom(Shape shape, int flags) {
        // The base copies first. The text is then given a new renderer built from the source's and
        // bound to this shape. When the source has no renderer, the current one is kept.
        super.copyFrom(shape, flags);
        DiagramShape source = shape.asDiagramShape();
        if (source != null) {
            layerIndex = source.layerIndex;
            if (source.textHolder != null) {
                textHolder = new TextRenderer(getContext(), source.textHolder, this);
            }
        }
    }

    @Override
    public void readIdFromObject(KWObject kso, int ssid) {
        // Width and height measures are read first. Pin X and Y both need to be present to move
        // the shape, and a topic also stores them as its position.
        super.readIdFromObject(kso, ssid);
        if (kso.getItemWidth() != null) {
            PathCoord pc = new PathCoord();
            pc.readFrom(kso.getItemWidth());
            setWidthMeasure(pc);
        }
        if (kso.getItemHeight() != null) {
            PathCoord pc = new PathCoord();
            pc.readFrom(kso.getItemHeight());
            setHeightMeasure(pc);
        }

        if (kso._getPinX() != null && kso._getPinY() != null) {
            PointF ptTemp = new PointF(kso.getPinX(), kso.getPinY());
            moveTo(ptTemp);
            if (asListener() != null) {
                asListener().setPosition(ptTemp.x, ptTemp.y);
            }
        }
        // Item X and Y are added onto the position data after any pin move, so both sources
        // combine.
        if (kso.getItemX() != null && kso.getItemY() != null) {
            PathCoord pcX = new PathCoord();
            PathCoord pcY = new PathCoord();
            pcX.readFrom(kso.getItemX());
            pcY.readFrom(kso.getItemY());
            getPositionData().getX().addValue(pcX.getValue());
            getPositionData().getY().addValue(pcY.getValue());
        }

        // The angle is applied last, after size and position are set.
        if (kso._getAngle() != null) {
            setRotation(kso.getAngle());
        }
    }

    @Override
    public void applyStyleProperty(ShapeStyle shapeStyle, int mask) {
        // The base applies the style. An image then passes the same style and mask to each
        // DiagramShape child.
        super.applyStyleProperty(shapeStyle, mask);
        if (asImage() != null) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null) {
                    pshape.applyStyleProperty(shapeStyle, mask);
                }
            }
        }
    }

    /**
     * 生成选中边框路径，margin 为向外扩展的距离。
     */
    public void drawSelectionBorder(PathData path, float margin) {
        // A line weight above 1 widens the border by half the excess. For example, margin 5 with
        // weight 3 gives pad 5 + 1 = 6.
        if (document == null) {
            return;
        }
        float weight = style.line.weight;
        float pad = margin + (weight > 1.0F ? (weight - 1.0F) * 0.5F : 0.0F);
        path.reset();
        RectF rc = getLocalBounds(true);
        float width = rc.width();
        float height = rc.height();
        PointF[] pts = new PointF[4];
        float minExtent = Tolerance.MIN_EXTENT;
        // A shape smaller than MIN_EXTENT on both axes gets a square of ±pad around its origin.
        if (width < minExtent && height < minExtent) {
            float neg = -pad;
            pts[0] = new PointF(neg, neg);
            pts[1] = new PointF(pad, neg);
            pts[2] = new PointF(pad, pad);
            pts[3] = new PointF(neg, pad);
        } else {
            TodoMark table = asTable();
            // A table with an indent reaches 2 units further left. Right and bottom are pulled in
            // by 0.5.
            float left = table != null && table.hasIndent() ? 2.0F + pad : pad;
            float top = -pad;
            pts[0] = new PointF(-left, top);
            float right = width + pad - 0.5F;
            pts[1] = new PointF(right, top);
            float bottom = pad + height - 0.5F;
            pts[2] = new PointF(right, bottom);
            pts[3] = new PointF(-left, bottom);
        }
        Matrix mat = new Matrix();
        getRootMatrix(mat);
        for (int i = 0; i < 4; i++) {
            float[] values = {pts[i].x, pts[i].y};
            mat.mapPoints(values);
            pts[i].set(values[0], values[1]);
        }
        float minExtent2 = Tolerance.MIN_EXTENT;
        // A thin shape draws only its left edge, and a flat one only its top edge. When the mapped
        // top edge is not level, as under rotation, a closed polygon on rounded coordinates is
        // drawn. Otherwise the path is an axis-aligned rectangle from the first corner, without
        // rounding.
        if (width < minExtent2) {
            path.moveTo(Math.round(pts[0].x), Math.round(pts[0].y));
            path.lineTo(Math.round(pts[3].x), Math.round(pts[3].y));
        } else if (height < minExtent2) {
            path.moveTo(Math.round(pts[0].x), Math.round(pts[0].y));
            path.lineTo(Math.round(pts[1].x), Math.round(pts[1].y));
        } else if (pts[0].y != pts[1].y) {
            path.moveTo(Math.round(pts[0].x), Math.round(pts[0].y));
            for (int i = 1; i < 4; i++) {
                path.lineTo(Math.round(pts[i].x), Math.round(pts[i].y));
            }
            path.closePath();
        } else {
            float rectWidth = Math.abs(pts[1].x - pts[0].x);
            float rectHeight = Math.abs(pts[2].y - pts[1].y);
            path.addRect(new RectF(pts[0].x, pts[0].y, pts[0].x + rectWidth, pts[0].y + rectHeight));
        }
    }

    public void applyTextDependent(ShadowFormat fmt, int mask, boolean fDeep) {
        // Applies text with the fixed mask 495. With fDeep, sub topics without the mask flag
        // recurse.
        ActionManager.notifyShapeChanged(this, 1054600);
        applyTextProperty(fmt, 495);
        if (fDeep) {
            Vector<Topic> vSections = new Vector<>();
            if (asListener() != null) {
                Topic h = asListener();
                h.collectSubTopics(vSections, false);

                for (int i = 0; i < vSections.size(); i++) {
                    if (!vSections.get(i).getStyleSet().hasFlag(mask)) {
                        vSections.get(i).applyTextDependent(fmt, mask, true);
                    }
                }
            }
        }
    }

    @Override
    public void readAttributes(XmlPullParser p, int flags) {
        // Every attribute other than Name and NameU triggers a full super.readAttributes on the
        // same parser, so the base reader runs once for each such attribute.
        int l = p.getAttributeCount();
        for (int x = 0; x < l; x++) {
            String that = p.getAttributeName(x);
            switch (that) {
                case "Name":
                    name = p.getAttributeValue(x);
                    break;

                case "NameU":
                    text = p.getAttributeValue(x);
                    break;

                default:
                    super.readAttributes(p, flags);
                    break;
            }
        }
    }

    /**
     * 计算当前选中状态下，相对于自身的边界矩形。
     */
    public RectF getSelectionBounds() {
        // A rotated shape uses a 3-unit border path, tighter than the 5 units in getBoundsFor. An
        // unrotated shape uses its local bounds.
        RectF rcBounds = new RectF();
        if (Math.abs(rotation) > 0.001) {
            RecordedPath pathDraw = RecordedPath.obtain();
            PathData tool2 = PathData.obtain();
            drawSelectionBorder(tool2, 3.0F);
            tool2.drawTo(pathDraw);

            pathDraw.computeBounds(rcBounds, false);
            pathDraw.recycle();
            tool2.recycle();
        } else {
            rcBounds = getLocalBounds(true);
        }
        return rcBounds;
    }

    @Override
    public void readExtra(BackgroundController doc, KWObject kso, int pages, ElementId form) {
        // The style is loaded first. A text renderer is created if needed before reading the text,
        // and the base reads its part last.
        if (kso.getFormat() != null) {
            style.loadFrom(doc, kso.getFormat());
        }
        if (kso.getText() != null) {
            if (textHolder == null)
                textHolder = new TextRenderer(getContext(), this);
            textHolder.readFromKWText(doc, kso.getText());
        }
        super.readExtra(doc, kso, pages, form);
    }

    public TextRenderer getTextHolder() {
        return textHolder;
    }

    public void setHighlighted(boolean highlighted, boolean recursive) {
        // Sets the mark on this shape. With recursive, it sets the same value on every
        // DiagramShape below.
        this.highlighted = highlighted;
        if (!recursive) {
            return;
        }
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            DiagramShape pshape = children.get(i).asDiagramShape();
            if (pshape != null) {
                pshape.setHighlighted(highlighted, recursive);
            }
        }
    }

    @Override
    public boolean parseChildShape(
            XmlPullParser parser,
            final String end,
            int pages
    ) {
        // Loops until the end tag named end. Transform, ShapeFormat and Text have their own
        // readers, which leave the parser where the loop can re-inspect it, so the loop does not
        // advance after them.
        try {
            while (true) {
                boolean onNext = true;
                if (parser.getEventType() == XmlPullParser.END_TAG
                        && end.equals(parser.getName())) {
                    return true;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Transform":
                            readXml(parser, "Transform");
                            onNext = false;
                            break;
                        case "ShapeFormat":
                            getStyleSet().parseXml(parser);
                            onNext = false;
                            break;
                        case "Text":
                            textHolder.parseXml(parser, pages);
                            onNext = false;
                            break;
                        default:
                            // A tag the base class consumes (returns true) is not skipped past
                            // again. Any other tag advances by one event.
                            onNext = !super.parseChildShape(parser, parser.getName(), pages);
                            break;
                    }
                }
                if (onNext) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void applyLineProperty(LineFormat format, int mask) {
        // Applies the line through applyElementStyle on this shape's style. An image then passes
        // the same format and mask to each DiagramShape child.
        super.applyElementStyle(style, format, mask);
        if (asImage() != null) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null) {
                    pshape.applyLineProperty(format, mask);
                }
            }
        }
    }

    /**
     * 保存当前形状的状态数据
     */
    public void saveState(TextRunState si) {
        // start, end and flags hold the shape id, the parent id and the previous sibling id, with
        // 0 for none. paintShape uses the last two to put the shape back in its place.
        si.start = getId();
        Shape parent = this.parent;
        si.end = parent != null ? parent.getId() : 0;
        Shape previous = getPreviousSibling();
        si.flags = previous != null ? previous.getId() : 0;

        // kind bit 1 stores the type ordinal. Bit 2 stores the layer index plus nine floats:
        // rotation, width, height, x, y and the four bounds edges. paintShape reads them in this
        // order, so both lists must change together.
        if ((si.kind & 1) != 0) {
            si.spanStarts.add(Integer.valueOf(shapeType.ordinal()));
        }
        if ((si.kind & 2) != 0) {
            si.spanStarts.add(Integer.valueOf(layerIndex));
            si.spanSizes.add(Float.valueOf(rotation));
            si.spanSizes.add(Float.valueOf(getWidth()));
            si.spanSizes.add(Float.valueOf(getHeight()));
            si.spanSizes.add(Float.valueOf(getPosition().getXValue()));
            si.spanSizes.add(Float.valueOf(getPosition().getYValue()));
            si.spanSizes.add(Float.valueOf(bounds.left));
            si.spanSizes.add(Float.valueOf(bounds.top));
            si.spanSizes.add(Float.valueOf(bounds.right));
            si.spanSizes.add(Float.valueOf(bounds.bottom));
        }

        // Style fields and then text layout data follow the geometry in the same record.
        style.writeFields(si);
        TextRenderer textHolder = this.textHolder;
        if (textHolder != null) {
            textHolder.collectLayoutData(
                    si,
                    document.getDocumentModel()
            );
        }
    }

    /**
     * 内部设置文本对象，而不会调整与父节点的任何引用关系。
     */
    public void setTextHolder(TextRenderer holder) {
        // Replaces the renderer without rebinding it to this shape.
        this.textHolder = holder;
    }

    /**
     * Whether this image, or one of the children, holds a formula (the bubble menu offers the
     * formula item for it).
     */
    public boolean hasActiveConnector() {
        // A shape with a flags view answers for itself only. Otherwise any direct child with a
        // formula makes this true.
        if (asFlags() != null) {
            return asFlags().hasFormula();
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i).asFlags() != null && getChild(i).asFlags().hasFormula()) {
                return true;
            }
        }
        return false;
    }

    public void updateRecursive(TextFormat st, int mask) {
        // Pushes the style into this text and every DiagramShape below it, depth-first.
        TextRenderer textHolder = this.textHolder;
        if (textHolder != null) {
            textHolder.updateStyle(document.getDocumentModel(), st, mask);
        }
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).asDiagramShape() != null)
                children.get(i).asDiagramShape().updateRecursive(st, mask);
        }
    }

    public boolean hasPictureChild() {
        // Each child is taken as a DiagramShape without a null check.
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).asDiagramShape().isPictureLike())
                return true;
        }
        return false;
    }

    /**
     * Creates a renderer only when none exists, so repeated calls return the same one.
     */
    public TextRenderer ensureTextHolder() {
        if (textHolder == null) {
            textHolder = new TextRenderer(getContext(), this);
        }
        return textHolder;
    }

    public boolean intersects(RectF rc) {
        // Uses strict overlap on the unrotated centre rectangle, so shared edges do not count. For
        // example, own (0,0)–(10,10) and rc (10,0)–(20,10) do not intersect. Locked shapes never
        // intersect.
        DiagramPage document = this.document;
        boolean hit = false;
        if (document != null && !isEditLocked(false)) {
            RectF own = new RectF(position.getXValue() - getWidth() * 0.5F, position.getYValue() - getHeight() * 0.5F,
                    position.getXValue() + getWidth() * 0.5F, position.getYValue() + getHeight() * 0.5F);
            if (!(own.left >= rc.right) && !(own.right <= rc.left) && !(own.top >= rc.bottom) && !(own.bottom <= rc.top)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * A plain shape reports automatic layout. applyColorTheme passes this value to the theme.
     */
    public LayoutMode getLayoutMode() {
        return LayoutMode.OLyt_Auto;
    }

    @Override
    public void writeXml(XmlElement node, int count) {
        // The Type attribute comes from the name table. The style is written unless the shape has
        // a flags view.
        node.attributes.put("Type", IdNameTable.nameOfKey(this.shapeType));
        writeXml(node);
        if (asFlags() == null)
            style.writeXml(node, getContext());
        Shape parent = this.parent;
        // A shape under a table or flags parent writes no text.
        if (parent != null && (parent.asTable() != null || this.parent.asFlags() != null)) {
            super.writeXml(node, count);
            return;
        }
        TextRenderer textHolder = this.textHolder;
        if (textHolder != null) {
            // Text with content is always written. Empty text is skipped only for mind-map
            // connectors, boundaries and summaries.
            if (!TextUtils.isEmpty(textHolder.getTextModel().getContent())) {
                this.textHolder.appendXml(document.getDocumentModel(), node, count);
            } else if (shapeType != ElementId.ID4_MMConnector
                    && shapeType != ElementId.ID4_Boundary
                    && shapeType != ElementId.ID4_Summary) {
                this.textHolder.appendXml(document.getDocumentModel(), node, count);
            }
        }

        super.writeXml(node, count);
    }

    public boolean isCallout() {
        return asCallout() != null;
    }

    public void applyScale(float sx, float sy, boolean self) {
        // With self, size and position are resolved against sx and sy. Each child is then scaled
        // against this shape's resulting size, with self set, so the change spreads down the tree.
        if (self) {
            width.resolve(sx, sy);
            height.resolve(sx, sy);
            position.applyScale(sx, sy);
            updateMatrix();
        }
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).asDiagramShape().applyScale(width.getValue(), height.getValue(), true);
        }
    }

    /**
     * 保存当前对象中的数据到KWObject中。
     *
     * @param doc
     * @param shape
     * @param flags
     */
    @Override
    public void toObject(BackgroundController doc, KWObject shape, int flags) {
        // Holds the id, type ordinal and hide flag. Clip art and plain shapes store size and
        // position as measures. A central main topic stores its topic position as the pin. Other
        // shapes store their position as the pin.
        shape.setId(id);
        shape.setType(shapeType.ordinal());
        if (hasFlag(256)) {
            shape.setIsHide(true);
        }
        if (isClipOrShape()) {
            shape.setItemWidth(width.toKWReal());
            shape.setItemHeight(height.toKWReal());
            shape.setItemX(getPositionData().getX().toKWReal());
            shape.setItemY(getPositionData().getY().toKWReal());
        } else if (asListener() != null && asListener().isCentralMainTopic()) {
            shape.setPinX(asListener().getPositionPoint().x);
            shape.setPinY(asListener().getPositionPoint().y);
        } else {
            shape.setPinX(getPosition().getXValue());
            shape.setPinY(getPosition().getYValue());
        }
        float rotation = this.rotation;
        // An angle within 0.001 of zero is not written. readIdFromObject then leaves rotation
        // unset for such shapes.
        if (Math.abs(rotation) > 0.001F) {
            shape.setAngle(rotation);
        }
        if (asFlags() == null) {
            KWShapeFormat fmt = new KWShapeFormat();
            style.saveTo(doc, fmt);
            shape.setFormat(fmt);
        }
        if (textHolder != null) {
            KWText text = new KWText();
            textHolder.applyToText(doc, text);
            shape.setText(text);
        }

        super.toObject(doc, shape, flags);
    }

    @Override
    public void applyFill(FillStyle fill, int mask) {
        // The base applies the fill. An image then passes the same fill and mask to each
        // DiagramShape child.
        super.applyFill(fill, mask);
        if (asImage() != null) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null) {
                    pshape.applyFill(fill, mask);
                }
            }
        }
    }

    public boolean isBoundary() {
        return shapeType == ElementId.ID4_Boundary;
    }

    public boolean hasGroup() {
        return asGroup() != null;
    }

    @Override
    public void draw(Canvas canvas, int pageSpace) {
        // Children flagged 256 are never drawn. The shape's own text comes last, so it lies above
        // its children.
        if (!canDraw(pageSpace)) {
            return;
        }
        if ((pageSpace & 4) != 0) {
            return;
        }
        // 先画最上层的图片子图，再画其它子图
        if ((pageSpace & 0x8000) > 0) {
            Vector<Shape> children = getChildren();

            for (int i = children.size() - 1; i >= 0; i--) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null && pshape.isPictureLike() && !pshape.hasFlag(256)) {
                    pshape.draw(canvas, pageSpace);
                    break;
                }
            }
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null && !pshape.hasFlag(256) && !pshape.isPictureLike()) {
                    pshape.draw(canvas, pageSpace);
                }
            }
        } else {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null
                        && children.get(i).asDiagramShape() != null
                        && !children.get(i).asDiagramShape().hasFlag(256)) {
                    children.get(i).asDiagramShape().draw(canvas, pageSpace);
                }
            }
        }

        drawSelf(canvas, pageSpace);
    }

    public boolean hasParentText() {
        // True only when the direct parent is a topic.
        Shape parent = this.parent;
        return parent != null && parent.asListener() != null;
    }

    @Override
    public void onFlagsChanged(int mask) {
        // parent is dereferenced here, so a shape that fails canDraw must have a parent. Its
        // id is recorded against the parent id in removedIds.
        if (!canDraw(mask)) {
            document.removedIds.append(getId(), parent.getId());
            return;
        }
        if ((mask & 4) != 0) {
            return;
        }

        // Mirrors the two orders in draw. Each child's props is reset and, unless the child is
        // flagged 256, refilled and added under this shape's props.
        if ((0x8000 & mask) > 0) {
            Vector<Shape> children = getChildren();

            for (int i = children.size() - 1; i >= 0; i--) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                // In the backward scan, props are reset even for flagged picture children, and the
                // scan stops at the first unflagged one.
                if (pshape != null && pshape.isPictureLike()) {
                    pshape.props.reset();
                    if (!pshape.hasFlag(256)) {
                        pshape.onFlagsChanged(mask);
                        props.addChild(pshape.props);
                        break;
                    }
                }
            }
            for (int i = 0; i < children.size(); i++) {
                DiagramShape pshape = children.get(i).asDiagramShape();
                if (pshape != null && !pshape.hasFlag(256) && !pshape.isPictureLike()) {
                    pshape.props.reset();
                    pshape.onFlagsChanged(mask);
                    props.addChild(pshape.props);
                }
            }
        } else {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null
                        && children.get(i).asDiagramShape() != null
                ) {
                    children.get(i).props.reset();
                    if (!children.get(i).asDiagramShape().hasFlag(256)) {
                        children.get(i).asDiagramShape().onFlagsChanged(mask);
                        props.addChild(children.get(i).props);
                    }
                }
            }
        }

        // This shape's own text is written into props after the children's, the same order draw
        // uses.
        updateTextBounds(mask);
    }

    /**
     * 应用保存的状态数据到当前对象中。
     *
     * @param seg     状态数据
     * @param idList
     * @param kSeg
     * @param textSeg
     */
    @Override
    public void paintShape(TextRunState seg, int[] idList, int[] kSeg, int[] textSeg) {
        // When the recorded parent id differs from the current parent, the shape moves under the
        // node with that id. It is placed through insertBefore with the node found under the saved
        // sibling id, or with null when that id is 0.
        if (document != null) {
            Shape parent = this.parent;
            if (parent != null && seg.end != parent.getId()) {
                Shape target = document.getNodeById(seg.end);
                this.parent.removeChild(this);
                int previousId = seg.flags;
                if (previousId == 0) {
                    target.insertBefore(this, null, true);
                } else {
                    target.insertBefore(
                            this,
                            target.findById(previousId, false),
                            true
                    );
                }
            }
        }
        // idList, kSeg and textSeg are one-element cursors. Each read advances them, so
        // style.readFields and applyRenderData continue where this method stops.
        if ((seg.kind & 1) != 0) {
            int ord = seg.spanStarts.get(idList[0]++).intValue();
            shapeType = ElementId.fromIndex(ord);
        }
        if ((seg.kind & 2) != 0) {
            float w = getWidth();
            float h = getHeight();
            float geoXold = getPosition().getXValue();
            float geoYold = getPosition().getYValue();
            layerIndex = seg.spanStarts.get(idList[0]++).intValue();
            this.rotation = seg.spanSizes.get(kSeg[0]++).floatValue();
            this.width.setValue(seg.spanSizes.get(kSeg[0]++).floatValue());
            height.setValue(seg.spanSizes.get(kSeg[0]++).floatValue());
            getPosition().setXValue(seg.spanSizes.get(kSeg[0]++).floatValue());
            getPosition().setYValue(seg.spanSizes.get(kSeg[0]++).floatValue());
            updateMatrix();
            // Clip art and plain shapes rescale their children only when width or height moved by
            // more than 0.1, then rebuild bounds. Other shapes shift their bounds and text by the
            // position change.
            if (isClipOrShape()) {
                if ((Math.abs(w - getWidth()) > 0.1f) || (Math.abs(h - getHeight()) > 0.1f))
                    applyScale(
                            getWidth(),
                            getHeight(),
                            false
                    );
                updateBounds(true);
            } else if (!LayoutConstants.isNearlyEqual(geoXold, getPosition().getXValue())
                    ||
                    !LayoutConstants.isNearlyEqual(geoYold, getPosition().getYValue())
            ) {
                offsetBoundsAndText(
                        getPosition().getXValue() - geoXold,
                        getPosition().getYValue() - geoYold
                );
            }
            // The saved bounds are assigned last, so they replace whatever updateBounds or
            // offsetBoundsAndText just computed above.
            bounds.left = seg.spanSizes.get(kSeg[0]++).floatValue();
            bounds.top = seg.spanSizes.get(kSeg[0]++).floatValue();
            bounds.right = seg.spanSizes.get(kSeg[0]++).floatValue();
            bounds.bottom = seg.spanSizes.get(kSeg[0]++).floatValue();
        }
        // The style is restored after the geometry, matching the order in saveState.
        style.readFields(seg, idList, kSeg);

        if (textHolder != null && document != null) {
            // A topic's text is rebuilt on a theme relation style base, so the restored runs sit
            // on the current theme.
            TextFormat base = new TextFormat();
            MindShape edge = asEdge();
            if (edge != null) {
                document.getColorTheme().applyRelationStyle(document.getDocumentModel().getThemeStore(), base,
                        edge.getShapeType(), edge.getDepthLevel(), edge.getLayoutIndex(document.getColorTheme().getRainbow()), true
                );
            }

            textHolder.applyRenderData(
                    seg,
                    idList,
                    kSeg,
                    textSeg,
                    base,
                    document.getDocumentModel()
            );

            textHolder.updateLayout();
        }
    }

    /**
     * Needs a topic and a renderer. Shapes whose special flag is set are excluded.
     */
    public boolean isEditableText() {
        if (asListener() == null) {
            return false;
        }
        if (textHolder == null) {
            return false;
        }
        return !isSpecialFlag();
    }

    public boolean isClipOrShape() {
        return shapeType == ElementId.ID4_ClipArt
                || shapeType == ElementId.ID4_Shape;
    }

    public boolean isConnector() {
        return shapeType == ElementId.ID4_Connector
                || shapeType == ElementId.ID4_RelatConnector
                || shapeType == ElementId.ID4_MMConnector;
    }

    /**
     * Inclusive on all four edges of the unrotated centre rectangle. For example, centre (0,0) and
     * size 20×10 accept (10,5) but reject (10.1,0).
     */
    public boolean isInside(PointF point) {
        float left = position.getXValue() - getWidth() * 0.5F;
        float right = position.getXValue() + getWidth() * 0.5F;
        float top = position.getYValue() - getHeight() * 0.5F;
        float bottom = position.getYValue() + getHeight() * 0.5F;
        float x = point.x;
        if (x >= left && x <= right) {
            float y = point.y;
            if (y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only topics can be in a special layout.
     */
    public boolean isSpecialLayout() {
        Topic h = asListener();
        return h != null && LayoutConstants.isSpecialLayout(h.getActualLayout());
    }

    public boolean isFloating() {
        return shapeType == ElementId.ID4_Floating;
    }

    public boolean isLocked() {
        return isEditLocked(false);
    }

    /**
     * Always false here. handleTouch and isEditableText call this method on topics.
     */
    public boolean isSpecialFlag() {
        return false;
    }

    /**
     * Empty here, so createGroup finds no members unless an override collects them.
     */
    public void collectChildren(
            Vector<MindShape> vecShapes,
            boolean fSim,
            boolean fGroupFixed
    ) {
    }

    /**
     * No-op in this class. applyColorTheme calls it with theme metrics.
     */
    public void applyLayoutParams(StyleMetrics params, boolean apply, boolean force) {
    }

    public void clearHover(boolean forHover) {
    }

    public void dropTarget() {
    }

    public void moveStepInList(Vector<DiagramShape> lists, int delta, boolean horizontal) {
    }

    /**
     * Returns this, so asDiagramShape succeeds for every DiagramShape and its subclasses.
     */
    @Override
    public DiagramShape asDiagramShape() {
        return this;
    }

    public void collectLinked(Vector<DiagramShape> shapes, boolean flag) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    public DiagramShape findShapeAt(PointF p) {
        return null;
    }

    public boolean match(int lvl) {
        return false;
    }

    public boolean supportsLayout(LayoutMode layout) {
        return false;
    }

    public boolean isFisheye() {
        return false;
    }

    /**
     * Switches the shape's style (the kind kept in style2's rotation; topics, connectors,
     * boundaries and callouts each take their own range). A plain shape has none to switch.
     *
     * @return true when the style changed
     */
    public boolean isAcceptingHit(int value) {
        return false;
    }

    /** True when the shape sits inside another shape, as a picture inside its topic. */
    public boolean hasParentShape() {
        return parent != null && parent.asDiagramShape() != null;
    }

    /**
     * Content of this shape changed (text, a child picture, marks): measures it again and, for a
     * topic, lays its branch out anew and then the map, as a callout's onDetach does, so that the
     * topics around a grown one make room for it.
     */
    public void onDetach() {
        updateBounds(false);
        if (asListener() != null) {
            asListener().refreshLayout();
            MapLayoutHelper.relayoutMap(document);
        }
    }


    public boolean isBackground() {
        return shapeType == ElementId.ID4_Background;
    }

    /** True for a boundary or summary: the shape whose id the enclosed topics keep as their layer index. */
    public boolean hasParentGroup() {
        return asLine() != null;
    }

    /**
     * Sets the style value that MindShape.getStyleValue reads, keeping style2's flag 2 as a read
     * value does; shapes without a style2 have no style value.
     */
    public void setThemeIndex(int index) {
        MindShape edge = asEdge();
        if (edge != null) {
            edge.getShapeTextStyle().applyRotation(index, edge.getShapeTextStyle().hasFlag(2));
        }
    }

    /**
     * Collects what a branch style change reaches from this shape: the shape itself and, for a
     * topic, its sub topics (with deep, all below) that carry none of the style2 flags of mask of
     * their own, each topic with the connector to its parent topic. Shapes already in the vector
     * are not added again.
     */
    public void collectRelated(Vector<DiagramShape> related, int mask, boolean deep) {
        if (!related.contains(this)) {
            related.add(this);
        }
        Topic topic = asListener();
        if (topic == null) {
            return;
        }
        Vector<Topic> branch = new Vector<>();
        branch.add(topic);
        topic.collectSubTopics(branch, deep);
        for (Topic sub : branch) {
            // The starting topic is always kept. A sub topic is skipped with its connector when it
            // holds a mask flag or is already present. branch is a flat list, so the skipped
            // topic's own sub topics are still tested one by one.
            if (sub != topic && ((sub.getShapeTextStyle().getFlags() & mask) != 0 || related.contains(sub))) {
                continue;
            }
            if (!related.contains(sub)) {
                related.add(sub);
            }
            MindMapConnector line = sub.getToSuperNode();
            if (line != null && !related.contains(line)) {
                related.add(line);
            }
        }
    }

    /** True for a topic that is hidden (the flag drawSelf and updateTextBounds skip it by). */
    public boolean isHidden() {
        return asListener() != null && asListener().hidden;
    }

    /** True for a topic that can take a sub topic: one that is not locked. */
    public boolean canAddChild() {
        return asListener() != null && !isLocked();
    }

    /** Shown on the page: neither flagged hidden (16) nor a hidden topic. */
    public boolean isVisible() {
        return !hasFlag(16) && !isHidden();
    }

    /** The topic this shape hangs from (its super topic), or null; topics and boundaries answer for themselves. */
    public Topic getParentTopic() {
        MindShape edge = asEdge();
        return edge == null ? null : edge.getSuperShape();
    }

    /** True while the shape is on its page: registered there under its id (removeChild unregisters it). */
    public boolean isAttached() {
        return document != null && document.findShapeById(getIdValue()) == this;
    }

    /**
     * True when the shape's style can be saved as the document's style for its kind (the "add
     * global style" item): topics, boundaries, summaries and relationship lines, whose kinds the
     * theme styles.
     */
    public boolean supportsDocStyle() {
        return asEdge() != null || asRect() != null;
    }

    /**
     * The hyperlink a tap on this shape follows: for a topic, or a part inside a topic (a picture,
     * a mark), the topic's default link, else its first; null when there is none.
     */
    public app.hyperlink.HyperlinkEntry getLinkTarget() {
        // A topic uses its own links. A part inside a topic uses its parent topic's links.
        Topic topic = asListener() != null ? asListener() : getParent() != null ? getParent().asListener() : null;
        if (topic == null || topic.getHyperlinks().isEmpty()) {
            return null;
        }
        for (app.hyperlink.HyperlinkEntry link : topic.getHyperlinkList()) {
            if (link.defaultLink) {
                return link;
            }
        }
        // Falls back to the first entry when none is marked as the default.
        return topic.getHyperlinkList().get(0);
    }
}
