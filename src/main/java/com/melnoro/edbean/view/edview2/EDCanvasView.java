package com.melnoro.edbean.view.edview2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;

import com.melnoro.edbean.R;

import app.common.ToastUtils;
import app.edit.command.ActionManager;
import app.editor.control.CalendarReminder;
import app.editor.control.EditorController;
import app.editor.control.PageListener;
import app.livedata.LiveDataBus;
import app.mindmap.doc.editor.PageViewListener;
import app.format.types.ElementId;
import app.icons.LayoutState;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.EDShapeEditController;
import app.pattern.editor.BubbleMenuManager;
import app.pattern.editor.EditCallback;
import app.util.DensityUtils;
import doc.editor.page.PageView;

import java.util.Vector;

/**
 * The document's canvas: draws the active page of the editor (EditorController) with its topic
 * markers on an Android canvas, pans with a finger, zooms with two, and selects the topic under a
 * tap. Page point = (view point + scroll offset) / zoom, as in EDWebView.
 */
public class EDCanvasView extends View implements PageView {
    public EditorController docAider;
    public PageListener pageListener;
    public EDShapeEditController shapeEditController;
    /** Told when undo and redo change and when the selection is cleared. */
    public EditCallback bubbleListener;
    /** The page shown; null shows the editor's active page. */
    public DiagramPage document;
    public float zoom = 1.0f;
    public float minZoom, maxZoom;
    /** Scroll of the page in view pixels. */
    public float scrollOffsetX, scrollOffsetY;
    public int pageIndex;
    public int screenWidth, screenHeight;
    public int showSwapPageFlag;
    public int activeInputType;
    /** 0 normal, other values are the interaction mode set through the listener. */
    public int interactionMode;
    public boolean editing;
    public boolean penEditing;
    public boolean fullScreen;
    public boolean needShowBubbleMenu;
    public boolean invalidating;
    public boolean paused;
    public boolean editable = true;
    public boolean pageEditing;
    public boolean touchEnabled = true;
    /** Set when the page changed and is not drawn yet; flush draws it. */
    public boolean dirty;
    public boolean saving;
    /** An edit ended whose text is still being committed (on an io thread): its save ends it for the host. */
    public boolean endPending;
    public long animationDuration = 200L;
    public final Rect margins = new Rect();
    /** Stylus strokes drawn over the page, and their paint. */
    public Bitmap stylusBitmap;
    public Paint stylusPaint;
    public ValueAnimator scrollAnimator;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public final PageViewListener viewListener = new CanvasViewListener();

    public EDCanvasView(Context context) {
        this(context, null);
    }

    public EDCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same zoom range as the web view: 0.1 to 2.6 times the density.
        this.minZoom = DensityUtils.getDensity(context) * 0.1f;
        this.maxZoom = DensityUtils.getDensity(context) * 2.6f;
        this.zoom = DensityUtils.getDensity(context);
        this.gestureDetector = new GestureDetector(context, new GestureHandler());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public DiagramPage getActiveMap() {
        if (document != null) {
            return document;
        }
        return docAider != null ? docAider.getActiveMap() : null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DiagramPage page = getActiveMap();
        if (page != null) {
            // The shapes draw through the page's view matrix: this view's zoom and scroll.
            page.setViewTransform(zoom, scrollOffsetX, scrollOffsetY);
            // The page's fill (a background colour or picture) under its shapes, over the view, as
            // drawRegion lays it under a cached part.
            if (!page.getFillStyle().isNone()) {
                page.getFillStyle().drawRect(page.getStyleSet(), new RectF(0, 0, getWidth(), getHeight()), app.sector.geom.ScreenScale.getDensity() * page.strokeScale, canvas, null, true);
            }
            page.drawNodes(canvas, 0);
            page.getSvgRenderer().drawMarkersFor(canvas, new Vector<MindShape>());
        }
        if (stylusBitmap != null && !stylusBitmap.isRecycled()) {
            canvas.drawBitmap(stylusBitmap, 0, 0, stylusPaint);
        }
        dirty = false;
    }

    /** A page shown before the view had its size (a map as it opens) is centred once it has one. */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            invalidateView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        }
        boolean handled = pageListener != null && pageListener.onTouch(event, false);
        if (!handled) {
            handleTouch(event);
        }
        return true;
    }

    @Override
    public void handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
    }

    /** Shows the page the shape belongs to. */
    @Override
    public void loadDocument(DiagramShape shape) {
        this.document = shape != null ? shape.getDocument() : null;
        invalidateView();
        invalidate();
    }

    @Override
    public void attachDocument(DiagramShape diagramShape) {
        this.document = diagramShape != null ? diagramShape.getDocument() : null;
        invalidate();
    }

    @Override
    public DiagramPage getDocument() {
        return getActiveMap();
    }

    public ActionManager getUndoManager() {
        DiagramPage page = getActiveMap();
        return page != null ? page.getUndoManager() : null;
    }

    @Override
    public boolean canUndo() {
        return getUndoManager() != null && getUndoManager().canUndo();
    }

    @Override
    public void undo() {
        if (canUndo()) {
            getUndoManager().undo();
            onHistoryChanged();
        }
    }

    @Override
    public void redo() {
        if (getUndoManager() != null && getUndoManager().canRedo()) {
            getUndoManager().redo();
            onHistoryChanged();
        }
    }

    public void onHistoryChanged() {
        if (bubbleListener != null) {
            bubbleListener.onStateChanged(canUndo(), getUndoManager() != null && getUndoManager().canRedo());
        }
        invalidate();
    }

    @Override
    public void clearHistory() {
        if (getUndoManager() != null) {
            getUndoManager().clearRedo();
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void flush() {
        if (dirty) {
            invalidate();
        }
    }

    @Override
    public boolean isLoaded() {
        return getActiveMap() != null;
    }

    /** Draws the stylus strokes over the page; a null bitmap removes them. */
    @Override
    public void renderBitmap(Bitmap bitmap, Paint paint) {
        this.stylusBitmap = bitmap;
        this.stylusPaint = paint;
        invalidate();
    }

    @Override
    public void release() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        stylusBitmap = null;
    }

    @Override
    public void releaseResources() {
        release();
        DiagramPage page = getActiveMap();
        if (page != null) {
            page.releaseRenderCache(true);
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        DiagramPage page = getActiveMap();
        if (page != null) {
            page.releaseRenderCache(includeDiskFiles);
        }
        invalidate();
    }

    @Override
    public void detachView() {
        releaseResources();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void close() {
        finishEditing();
        releaseResources();
        document = null;
    }

    @Override
    public void refreshPage() {
        dirty = true;
        invalidate();
    }

    /** Scrolls the main idea to the middle of the view, as the web view does. */
    @Override
    public void invalidateView() {
        DiagramPage page = getActiveMap();
        if (page == null) {
            return;
        }
        ShapeNode mainIdea = page.findMainIdeaTopic(true);
        if (mainIdea == null) {
            return;
        }
        PointF point = mainIdea.getPositionData().toPointF();
        scrollCanvasTo(point.x * zoom - getWidth() / 2.0f, point.y * zoom - getHeight() / 2.0f);
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    @Override
    public boolean hasPendingChanges() {
        DiagramPage page = getActiveMap();
        return page != null && page.getDocumentModel() != null && page.getDocumentModel().isModified();
    }

    /** Opens the text editor on the selected shape; read mode opens none. */
    @Override
    public void enterEditMode() {
        if (!LayoutState.isViewStateIdle() || !isEditable() || docAider == null || shapeEditController == null) {
            return;
        }
        DiagramShape shape = docAider.getSelectedShape();
        if (shape != null) {
            setEditStates(true);
            shapeEditController.editShape(shape);
            if (pageListener != null) {
                pageListener.onEditStart();
            }
        }
    }

    /** Writes the edited text into its shape and ends editing. */
    @Override
    public void commitEdit() {
        if (shapeEditController != null) {
            shapeEditController.finishEditing(true);
        }
        setEditStates(false);
        refreshPage();
    }

    @Override
    public void finishEditing() {
        // Input ends with the topic's bubble menu closed, as the web view dismisses it, so no
        // bubble stays over a panel opened now.
        BubbleMenuManager.getInstance().dismiss();
        // The editor may be open without enterEditMode: the insert paths open it on a new topic.
        if (editing || hasEditor()) {
            // An open editor with a shape commits it on an io thread: the host hears of the end
            // once the text is written (see save), so what it deferred sees the text.
            endPending = hasEditor() && shapeEditController.getShapeBounds() != null;
            commitEdit();
            if (!endPending && pageListener != null) {
                pageListener.onEditEnd();
            }
        }
    }

    /** An edit is open: one that enterEditMode opened, or the editor opened on a new topic by an insert. */
    public boolean isEditing() {
        return editing || hasEditor();
    }

    @Override
    public void exitEditMode() {
        finishEditing();
        if (pageListener != null) {
            pageListener.onExitEdit();
        }
    }

    @Override
    public void clearSelection() {
        if (docAider != null) {
            docAider.clearSelection();
        }
        if (bubbleListener != null) {
            bubbleListener.onClear();
        }
        invalidate();
    }

    /**
     * The text commit calls this, on the main thread, once its text is written: the host saves and
     * hears of the end of the edit that was ended. An edit opened since then (a double tap right
     * after Save) stays open.
     */
    @Override
    public void save() {
        saving = true;
        try {
            if (pageListener != null) {
                pageListener.onSave();
                if (endPending) {
                    endPending = false;
                    pageListener.onEditEnd();
                }
            }
        } finally {
            saving = false;
        }
    }

    @Override
    public boolean isSaving() {
        return saving;
    }

    @Override
    public void setFullScreenMode(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        requestLayout();
    }

    @Override
    public View getView() {
        return this;
    }

    /** Scrolls the page so that view pixel (x, scrollExtra) of the page is at the top left. */
    @Override
    public void scrollTo(int x, int scrollExtra) {
        scrollCanvasTo(x, scrollExtra);
    }

    public void scrollCanvasTo(float x, float y) {
        this.scrollOffsetX = x;
        this.scrollOffsetY = y;
        // The page's view matrix takes the scroll now, not at the next draw: the edit box
        // (EDShapeEditView.syncPosition) reads it between draws.
        DiagramPage page = getActiveMap();
        if (page != null) {
            page.setViewTransform(zoom, x, y);
        }
        if (shapeEditController != null) {
            shapeEditController.onViewportChanged(x, y);
        }
        invalidate();
    }

    /** Scrolls, over the animation duration, so that the topic is in the middle of the view. */
    public void showGeneratedTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        PointF point = topic.getPositionData().toPointF();
        final float startX = scrollOffsetX, startY = scrollOffsetY;
        final float dx = point.x * zoom - getWidth() / 2.0f - startX;
        final float dy = point.y * zoom - getHeight() / 2.0f - startY;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(animationDuration);
        scrollAnimator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            scrollCanvasTo(startX + dx * f, startY + dy * f);
        });
        scrollAnimator.start();
    }

    @Override
    public PageListener getPageListener() {
        return pageListener;
    }

    @Override
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setEDShapeEditController(EDShapeEditController controller) {
        this.shapeEditController = controller;
    }

    @Override
    public EDShapeEditController getEDShapeEditController() {
        return shapeEditController;
    }

    @Override
    public void setDocAider(EditorController docAider) {
        this.docAider = docAider;
        // The document is shown: the host hears that the page is ready, as from the web view once
        // its content has loaded; from the next message, as the web view reports it after a
        // render round, so a host still starting (a document bound before it resumed) hears it.
        if (docAider != null && pageListener != null) {
            post(pageListener::onPageReady);
        }
    }

    @Override
    public EditorController getDocAider() {
        return docAider;
    }

    @Override
    public void pause() {
        this.paused = true;
        release();
    }

    @Override
    public void setNeedShowBubbleMenu(boolean needShowBubbleMenu) {
        this.needShowBubbleMenu = needShowBubbleMenu;
    }

    @Override
    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    public void setActiveInputType(int i) {
        this.activeInputType = i;
    }

    @Override
    public void setEditStates(boolean isEditing) {
        this.editing = isEditing;
    }

    /** Editing is off for topics in a radial layout, as in the web view. */
    @Override
    public boolean isEditable() {
        DiagramShape selected = docAider != null ? docAider.getSelectedShape() : null;
        if (selected != null && selected.asListener() != null) {
            return !LayoutConstants.isRadialMode(selected.asListener().getLayout());
        }
        return true;
    }

    /** A canvas runs no script: the result is null. */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        invalidate();
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public float getMScrollX() {
        return scrollOffsetX;
    }

    @Override
    public float getMScrollY() {
        return scrollOffsetY;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    /** Zooms by the factor about the middle of the view, kept within minZoom and maxZoom. */
    @Override
    public void setZoomLevel(float zoomLevel) {
        zoomAt(zoomLevel, getWidth() / 2.0f, getHeight() / 2.0f);
    }

    public void zoomAt(float factor, float focusX, float focusY) {
        float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        float applied = newZoom / zoom;
        zoom = newZoom;
        // The page point under the focus stays under it.
        scrollCanvasTo((scrollOffsetX + focusX) * applied - focusX, (scrollOffsetY + focusY) * applied - focusY);
        if (shapeEditController != null) {
            shapeEditController.applyZoom(zoom);
        }
        if (pageListener != null) {
            pageListener.onScaleChanged();
        }
        invalidate();
    }

    @Override
    public void setShowSwapPageFlag(int flag) {
        this.showSwapPageFlag = flag;
    }

    @Override
    public boolean isSwapPageShown() {
        return swapEnabled && showSwapPageFlag > 0;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public PageViewListener getViewListener() {
        return viewListener;
    }

    @Override
    public void setScrollOffset(float scrollX, float scrollY) {
        scrollCanvasTo(scrollX, scrollY);
    }

    @Override
    public void setBubbleListener(EditCallback editCallback) {
        this.bubbleListener = editCallback;
    }

    /** Page to view: scale by zoom, then subtract the scroll offset. */
    @Override
    public RectF mapRect(RectF shapeRect) {
        RectF rect = new RectF(shapeRect.left * zoom, shapeRect.top * zoom, shapeRect.right * zoom, shapeRect.bottom * zoom);
        rect.offset(-scrollOffsetX, -scrollOffsetY);
        return rect;
    }

    /** View to page. */
    @Override
    public PointF mapPoint(float x, float y) {
        return new PointF((scrollOffsetX + x) / zoom, (scrollOffsetY + y) / zoom);
    }

    @Override
    public void setMargins(int i, int i1, int i2, int i3) {
        margins.set(i, i1, i2, i3);
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(i, i1, i2, i3);
            requestLayout();
        }
    }

    @Override
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /** Ends editing, leaves the document and resets zoom and scroll. */
    @Override
    public void reset() {
        finishEditing();
        release();
        document = null;
        zoom = DensityUtils.getDensity(getContext());
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        invalidate();
    }

    @Override
    public void setPenEditing(boolean isPenEditing) {
        this.penEditing = isPenEditing;
    }

    public boolean isInvalidating() {
        return invalidating;
    }

    public boolean isInvalidateFlag() {
        return invalidating;
    }

    public void setInvalidateTool(boolean invalidateTool) {
        this.invalidating = invalidateTool;
        if (!invalidateTool) {
            invalidate();
        }
    }

    /** The format painter's sample shape (startFormatPainter). */
    public DiagramShape formatSource;

    /**
     * The format painter (TextEditUtil.applyFormatPainter), by manual choice as EDWebView.applyFormatTo(5):
     * the selected shape is the sample and the topic tapped next takes its format (mode 2).
     */
    public void startFormatPainter() {
        if (docAider == null || docAider.getSelectedShape() == null) {
            return;
        }
        formatSource = docAider.getSelectedShape();
        ToastUtils.show(getContext(), getContext().getString(R.string.tip_click_shape), false);
        interactionMode = 2;
    }

    /**
     * The sample's topic format on target, as one undoable "Format Painter" (as
     * EDWebView.applyShapesToActivePage does for a topic): its theme style, shape style (fill, line,
     * shape) and text format. The painter is then off.
     */
    public void applyFormat(Topic target) {
        interactionMode = 0;
        DiagramPage page = getActiveMap();
        Topic sample = formatSource != null ? formatSource.asTopic() : null;
        if (page == null || sample == null || sample.hasGroupParent() || sample.isLocked()) {
            return;
        }
        ActionManager.startActionSession(page, 40);
        Vector<DiagramShape> shapes = new Vector<>();
        shapes.add(target);
        ActionManager.notifyProgressBatch(2, shapes, 3288990);
        target.setThemeIndex(sample.getStyleValue());
        target.getStyleSet().copyFrom(sample.getStyleSet());
        if (target.getStyleSet().getMask() == 0) {
            target.getStyleSet().addFlags(4095);
        }
        if (sample.getTextHolder() != null && target.getTextHolder() != null) {
            target.getTextHolder().updateStyle(page.getDocumentModel(), sample.getTextHolder().getTextStyle(), 65520);
        }
        target.refreshLayout();
        ActionManager.release();
        MapLayoutHelper.relayoutMap(page);
        page.refreshLayout();
        refreshPage();
    }

    /**
     * Tells the host of the selection, as the web view's updatePageListener and tap do: which add
     * buttons apply (none for a relationship, for a boundary or summary only when it encloses no
     * topics) and that the selected shape changed.
     */
    public void updatePageListener() {
        if (pageListener == null || docAider == null) {
            return;
        }
        DiagramShape shape = docAider.getSelectedShape();
        boolean enabled = true;
        if (shape != null && shape.getShapeType() == ElementId.ID4_RelatConnector) {
            enabled = false;
        } else if (shape != null && (shape.getShapeType() == ElementId.ID4_Boundary || shape.getShapeType() == ElementId.ID4_Summary)) {
            Vector<DiagramShape> owner = shape.getChildLayers();
            enabled = owner != null && owner.size() == 0;
        }
        pageListener.onTopicButtonsEnabled(enabled, enabled);
        pageListener.onShapeChanged(true);
    }

    /** The topic drawn at the page point, the top-most one first; null when none. */
    public Topic findTopicAt(PointF point) {
        DiagramPage page = getActiveMap();
        if (page == null) {
            return null;
        }
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        for (int i = topics.size() - 1; i >= 0; i--) {
            if (topics.get(i).containsPoint(point)) {
                return topics.get(i);
            }
        }
        return null;
    }

    public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            if (pageListener != null) {
                pageListener.onTouchDown();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollCanvasTo(scrollOffsetX + distanceX, scrollOffsetY + distanceY);
            return true;
        }

        /** A tap selects the topic under it, or clears the selection on empty page. */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (docAider == null) {
                return false;
            }
            // Mode 1 (setScrollable) while a relationship is drawn: as in the web view, the tap
            // goes to the select tool, which ends the relationship on the tapped topic.
            if (interactionMode == 1) {
                PointF point = mapPoint(e.getX(), e.getY());
                docAider.getEditor().onTouchDown(point, 1);
                docAider.getEditor().onTouchUp(point, 8);
                interactionMode = 0;
                docAider.refreshDocument();
                updatePageListener();
                invalidate();
                return true;
            }
            Topic topic = findTopicAt(mapPoint(e.getX(), e.getY()));
            // A tap away from the topic being edited ends its edit (its text is written and the
            // edit box hidden), as a tap outside the web view's edit box does.
            if (isEditing() && topic != docAider.getSelectedShape()) {
                finishEditing();
            }
            // Mode 2, the format painter: as in the web view, the tapped topic takes the sample's
            // format and is selected; a tap on empty page leaves the painter on.
            if (interactionMode == 2 && topic != null) {
                applyFormat(topic);
            }
            if (topic != null) {
                // A picture of the topic under the finger is selected itself, as the web view's
                // select tool picks it (its bubble then offers view and download picture).
                DiagramShape picked = docAider.getEditor().pickObjectAt(mapPoint(e.getX(), e.getY()), false, false);
                docAider.setSingleSelection(picked != null && picked.asFlags() != null ? picked : topic);
                // The topic's bubble menu; its clicks go to the editor's BubbleListener.
                BubbleMenuManager.getInstance().show(EDCanvasView.this, null);
                BubbleMenuManager.getInstance().showMenu();
                if (pageListener != null) {
                    pageListener.onSelectShape();
                }
            } else {
                BubbleMenuManager.getInstance().dismiss();
                // The select tool drops the selection; clearSelection only tells the editor.
                docAider.setSingleSelection(null);
                clearSelection();
                if (pageListener != null) {
                    pageListener.onNoShapeSelected();
                }
            }
            updatePageListener();
            invalidate();
            return true;
        }

        /**
         * A double tap on a topic opens its text for editing; on empty page it adds a floating
         * topic there. Read mode does neither.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (docAider == null || !LayoutState.isViewStateIdle()) {
                return false;
            }
            Topic topic = findTopicAt(mapPoint(e.getX(), e.getY()));
            if (topic != null) {
                docAider.setSingleSelection(topic);
                enterEditMode();
            } else {
                viewListener.setOffset(mapPoint(e.getX(), e.getY()));
            }
            if (pageListener != null) {
                pageListener.onDoubleTap();
            }
            return true;
        }

        /**
         * A long press on a topic, outside text editing, selects it and has the host show the
         * canvas's insert menu, as the web view shows its popup menu on a long press. Read mode
         * does none of it.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (!LayoutState.isViewStateIdle()) {
                return;
            }
            if (pageListener != null) {
                pageListener.onLongPress();
            }
            Topic topic = docAider != null && !editing ? findTopicAt(mapPoint(e.getX(), e.getY())) : null;
            if (topic != null && pageListener != null) {
                docAider.setSingleSelection(topic);
                updatePageListener();
                pageListener.onShowInsertMenu();
            }
        }
    }

    public final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    /** What the editor asks of this canvas (EditorController's view listener). */
    public final class CanvasViewListener implements PageViewListener {
        @Override
        public void scrollToTop() {
            if (pageListener != null) {
                pageListener.onScrollEnd();
            }
        }

        @Override
        public void invalidateView() {
            invalidate();
        }

        @Override
        public boolean canScroll() {
            return editing;
        }

        @Override
        public void zoomIn() {
            invalidate();
        }

        @Override
        public void zoomOut() {
            invalidate();
        }

        @Override
        public void setFullScreen(boolean isFullScreen) {
            setFullScreenMode(isFullScreen);
        }

        /** The editor's dismissView: the bubble menu closes, as in the web view; the zoom stays. */
        @Override
        public void resetZoom() {
            BubbleMenuManager.getInstance().dismiss();
        }

        /** The editor's refreshSelection: the selection's buttons follow it, as in the web view; the zoom stays. */
        @Override
        public void fitToWidth() {
            updateButtons();
        }

        @Override
        public void setEditable(boolean editable) {
            EDCanvasView.this.editable = editable;
        }

        /**
         * The anchor is near the view's bottom-right corner, inset by 22 and 15 density units; it
         * is written into reuse in page units, and a 2 by 2 density unit size is returned in page
         * units, as in the web view.
         */
        @Override
        public PointF toPageCoordinate(PointF reuse) {
            float scale = DensityUtils.getDensity(getContext());
            PointF follow = mapPoint(getWidth() - 22 * scale, getHeight() - 15 * scale);
            reuse.set(follow);
            return new PointF(2 * scale / zoom, 2 * scale / zoom);
        }

        @Override
        public void reloadPage() {
            if (pageListener != null) {
                pageListener.onSceneReady();
            }
        }

        @Override
        public void recycle() {
            refreshPage();
        }

        @Override
        public void setPageEditing(boolean pageEditing) {
            EDCanvasView.this.pageEditing = pageEditing;
        }

        @Override
        public Rect getPageRect(boolean scaled) {
            if (scaled) {
                return new Rect(Math.round(scrollOffsetX), Math.round(scrollOffsetY),
                        Math.round(scrollOffsetX) + getWidth(), Math.round(scrollOffsetY) + getHeight());
            }
            PointF topLeft = mapPoint(0, 0);
            PointF bottomRight = mapPoint(getWidth(), getHeight());
            return new Rect(Math.round(topLeft.x), Math.round(topLeft.y), Math.round(bottomRight.x), Math.round(bottomRight.y));
        }

        @Override
        public float getZoom() {
            return zoom;
        }

        @Override
        public void stopScroll() {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
        }

        @Override
        public void setScrollable(int scroller) {
            interactionMode = scroller;
        }

        /** A page point adds a floating topic there and opens its text, as in the web view; null does nothing. */
        @Override
        public void setOffset(PointF offset) {
            if (offset != null && !isEditing() && docAider != null) {
                docAider.insertFloatingTopic(offset);
                refreshPage();
                enterEditMode();
            }
        }

        @Override
        public void scrollPage() {
            dirty = true;
        }

        @Override
        public PointF getOffset() {
            return mapPoint(getWidth() * 0.5f, getHeight() * 0.5f);
        }

        @Override
        public void setRotation(int rotation) {
            invalidate();
        }

        @Override
        public float getMinZoom() {
            return minZoom;
        }

        @Override
        public void scrollTo(int x, int y) {
            scrollCanvasTo(scrollOffsetX + x * zoom, scrollOffsetY + y * zoom);
        }

        @Override
        public void onDocEvent(Integer event) {
            refreshPage();
        }

        /**
         * The bubble menu's items follow the selected shape. The editor also calls this from its
         * worker threads (a layout change), so the menu's views are refreshed on the main thread.
         */
        @Override
        public void updateButtons() {
            post(() -> {
                if (docAider != null && docAider.getSelectedShape() != null) {
                    BubbleMenuManager.getInstance().refreshMenu();
                }
            });
        }

        @Override
        public void onHistoryChanged() {
            refreshPage();
        }
    }

    /** The part of the view left uncovered by the editor's bars and the keyboard, in view pixels. */
    public final Rect visibleFrame = new Rect();

    public void setVisibleFrame(int left, int top, int right, int bottom) {
        visibleFrame.set(left, top, right, bottom);
    }

    /** The edit intro is over or skipped: touches reach the map again. */
    public void onIntroFinished() {
        touchEnabled = true;
    }

    /** Ends a pause: the page is drawn again. */
    public void resume() {
        this.paused = false;
        invalidate();
    }

    /** The selected topic, null when no topic is selected. */
    public Topic getSelectedTopic() {
        DiagramShape selected = docAider != null ? docAider.getSelectedShape() : null;
        return selected != null ? selected.asListener() : null;
    }

    /** A topic is selected and the page can be edited. */
    public boolean canInsertTopic() {
        return getSelectedTopic() != null && isEditable();
    }

    /** A summary spans sub topics: the main idea and a topic without parent take none. */
    public boolean canInsertSummary() {
        return canInsertTopic() && !getSelectedTopic().isRootLevel();
    }

    /** A callout is bound to a topic that is no callout itself. */
    public boolean canInsertCallout() {
        return canInsertTopic() && getSelectedTopic().getShapeType() != ElementId.ID4_Callout;
    }

    /** A boundary encloses a branch: the main idea has none. */
    public boolean canInsertBoundary() {
        return canInsertTopic() && !getSelectedTopic().isMainIdea();
    }

    /**
     * The bubble's To-do and To-do cancel both land here: a topic with a to-do loses it, any
     * other gets a to-do mark in the to-do state.
     */
    public void addTodo() {
        Topic topic = getSelectedTopic();
        if (topic == null) {
            return;
        }
        topic.setTaskState(topic.hasNoteChild() ? -1 : 0, true, true);
        refreshPage();
    }

    /** Adds the selected shape's text to the calendar, at a date and time the user picks. */
    public void addSchedule() {
        DiagramShape shape = docAider != null ? docAider.getSelectedShape() : null;
        if (shape == null || shape.ensureTextHolder() == null) {
            return;
        }
        String text = shape.ensureTextHolder().getTextModel().concatText();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getContext(), getContext().getString(R.string.tip_add_calendar_not_txt), false);
            return;
        }
        CalendarReminder.pickReminderDate(getContext(), text);
    }

    /** The text editor of the canvas is open on a shape. */
    public boolean hasEditor() {
        return shapeEditController != null && shapeEditController.isEditorActive();
    }

    /** The view mode changed (theme or opacity): the page is drawn again. */
    public void refreshMode() {
        refreshPage();
    }

    /** Page swapping; off while a menu of the editor is open. */
    public boolean swapEnabled = true;

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    /** Scrolls the selected shape, or the edited one, into the visible frame. */
    public void adjustView() {
        RectF bounds = shapeEditController != null && shapeEditController.getShapeBounds() != null
                ? shapeEditController.getShapeBounds()
                : docAider != null && docAider.getSelectedShape() != null ? docAider.getSelectedShape().getCenterBounds() : null;
        if (bounds == null || visibleFrame.isEmpty()) {
            return;
        }
        RectF rect = mapRect(bounds);
        float dx = rect.right > visibleFrame.right ? rect.right - visibleFrame.right : rect.left < visibleFrame.left ? rect.left - visibleFrame.left : 0;
        float dy = rect.bottom > visibleFrame.bottom ? rect.bottom - visibleFrame.bottom : rect.top < visibleFrame.top ? rect.top - visibleFrame.top : 0;
        if (dx != 0 || dy != 0) {
            scrollCanvasTo(scrollOffsetX + dx, scrollOffsetY + dy);
        }
    }

    /** Lays out every topic tree of the page again (the main idea's and the floating ones) and redraws. */
    public void requestRelayout() {
        DiagramPage page = getActiveMap();
        if (page != null) {
            page.relayoutAll();
            page.updateLayout();
        }
        invalidate();
    }

    /** Lays the page out again after the delay, in ms, and redraws it. */
    public void relayout(long delay) {
        postDelayed(() -> {
            DiagramPage page = getActiveMap();
            if (page != null) {
                page.refreshLayout();
            }
            refreshPage();
        }, delay);
    }

    /** Inserts an item of the insert menu: the type goes on bus_key_insert_other, where the editor inserts it. */
    public void setInsertType(int type) {
        // A relationship: the host first hears of the connector, and tells when the selection takes none.
        if (type == 1 && pageListener != null) {
            pageListener.onInsertConnector();
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_insert_other", Integer.class).post(type);
    }
}
