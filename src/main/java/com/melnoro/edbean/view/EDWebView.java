/*
 * Shows the editor's active diagram page inside a WebView and turns touches, keys and scrolling
 * into editor calls. loadDocument loads a local HTML page, and LoadState waits until that page has
 * finished before onContentLoaded builds the overlay and mark SVG nodes. Redraws go through
 * viewListener.recycle, which writes the page into the overlay and posts onFrame; the svgCallback
 * that follows the render picks at most one scroll follow-up. onTouch and GestureHandler feed the
 * editor's SelectTool with page points from mapPoint, and handleTouchUp settles selection, menus
 * and the format brush. onScrollChanged caches the scroll offsets that the mappings read and that
 * ScrollThread polls to pull content back into view.
 */
package com.melnoro.edbean.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.livedata.LiveDataBus;
import app.mindmap.core.AppConfig;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.SelectTool;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.SvgIds;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.EDShapeEditController;
import app.sector.geom.ScreenScale;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.Paragraph;
import j.h.c.h.svg.TextEditUtil;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import app.format.types.ElementId;
import app.edit.command.ActionManager;
import app.editor.control.EditJsBridge;
import app.editor.control.EditorController;
import app.editor.control.PageListener;
import app.mindmap.doc.editor.PageViewListener;
import app.pattern.editor.BubbleMenuManager;
import app.pattern.editor.EditCallback;
import doc.editor.input.BaseInsertPopup;
import doc.editor.input.DefaultPageActionListener;
import doc.editor.input.EditTracker;
import doc.editor.input.EditTrackerImpl;
import doc.editor.input.InsertPopup;
import doc.editor.input.PageActionListener;
import doc.editor.input.StylusRenderer;
import doc.editor.input.StylusRendererImpl;
import doc.editor.page.PageView;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.common.ToastUtils;

import java.util.Iterator;
import java.util.Vector;

/**
 * The view is its own touch listener, so onTouch sees each event first; when onTouch returns
 * false, WebView's own touch handling (panning, pinch zoom) still runs.
 */
public class EDWebView extends WebView implements PageView, View.OnTouchListener {
    /**
     * Static, so one value is shared by every instance: recycle stamps it and the posted onFrame
     * passes it on to the timed SVG updates.
     */
    public static long drawStartNanos;
    /**
     * Created once by createOverlaySvg or zoomIn, refilled with page 0 on every recycle, and
     * dropped by setFullScreen(true) so that the next zoomIn builds a new one.
     */
    public DomNode overlaySvg;   // 画布内容
    public DomNode markSvg;
    /**
     * Cached copy written in onScrollChanged; mapPoint, mapRect, toPagePoint, the listener
     * geometry and the overlay renderer read these fields rather than getScrollX and getScrollY.
     */
    public float scrollOffsetX, scrollOffsetY; //滚动条位移
    /**
     * Set to 0.1 and 2.6 times the display density in onInitView; they are read only to turn zoom
     * into the percentage shown in the scale bubble.
     */
    public float minZoom, maxZoom;  //最小，大缩放比
    /**
     * Direction flags set by onScrollChanged while a finger is down, by onFling and by
     * viewListener.scrollTo; adjustScrollIntoView uses them only to choose which edge test runs
     * first.
     */
    public boolean scrollRight;
    public boolean scrollDown;
    /**
     * While true, onScrollChanged stops recording direction and ScrollThread stops firing;
     * ACTION_UP, a double tap, resumeAutoScroll and onFrame outside editing clear it.
     */
    public boolean scrollAdjusting;
    /**
     * Guard against nested tool-SVG pushes, shared by updateToolSvg and
     * viewListener.invalidateView.
     */
    public boolean invalidating;
    /**
     * Set when ScrollThread fires for a settled position, so it fires once per settle; ACTION_DOWN
     * and resumeAutoScroll clear it.
     */
    public boolean scrollPaused;
    /**
     * Loop condition of ScrollThread; stopScrollThread clears it.
     */
    public boolean running;
    /**
     * Format-brush source chosen by captureActiveShape and read by applyShapesToActivePage.
     */
    public DiagramShape pendingShape;
    public ScrollThread scrollThread;
    public DomNode.ResultCallback svgCallback;
    /**
     * Value 1, set by viewListener.scrollTo, makes a successful SVG callback run
     * adjustScrollIntoView; value 2 makes the next onScrollChanged run it once and reset to 0. The
     * callback's viewport-restore and scrollActivity branches also reset it to 0.
     */
    public int scrollMode;
    /**
     * Set by onContentLoaded so the first successful SVG callback scrolls to the initial position
     * and then clears it.
     */
    public boolean initialized;
    /**
     * Set by setFullScreen; consumed by the SVG callback (viewport restore), by onScaleChanged, or
     * by onScrollChanged before any scale change, and it blocks onOverScrolled while set.
     */
    public boolean pendingScrollAdjust;
    public long lastScrollTime;
    /**
     * A nonzero value makes the SVG callback scroll the selection into view; value 1 limits the
     * target to the upper part of the screen. scrollSelectionIntoView resets it to 0.
     */
    public int showSwapPageFlag;
    /**
     * Set by handleAction 15 and setPageEditing; the next successful SVG callback clears it and
     * animates to the selected shape.
     */
    public boolean scrollActivity;
    public Context context;
    public PageListener pageListener;
    public PageViewListener viewListener;
    public boolean menuShowing;
    //放大提示框
    public PopupWindow scaleBubble;
    public boolean scrolling;
    public TextView scaleText;
    public EditorController docAider;
    public boolean bubbleShowing;
    public int screenWidth, screenHeight;
    /**
     * When set, a successful SVG callback clears it and calls pageListener.edit 100 ms later.
     */
    public boolean pendingEdit;
    public boolean editing;
    /**
     * While true, onTouch returns false for every event and the editor sees no touches.
     */
    public boolean onlyShow;
    /**
     * Gate for tool-SVG pushes and zoomIn; onContentLoaded sets it and reset clears it.
     */
    public boolean contentLoaded;
    /**
     * Asks the next onFrame to update the mark layer as well; refreshPage and
     * viewListener.scrollPage set it and onFrame clears it.
     */
    public boolean markDirty;
    public float touchX, touchY;
    public GestureDetector gestureDetector;
    /**
     * Set by onDoubleTap so that moves, a second double tap and onSingleTapConfirmed skip their
     * handling for the rest of that gesture.
     */
    public boolean doubleTapHandled;
    /**
     * Set by handleTouchUp, so onSingleTapConfirmed does not finish the same tap a second time.
     */
    public boolean touchHandled;
    /**
     * False while a finger is down; ScrollThread acts only when it is true, and onScrollChanged
     * records direction only when it is false.
     */
    public boolean touchReleased;
    public boolean actionDown;
    /**
     * Node whose children onFrame removes before pushing the next render.
     */
    public DomNode renderedSvg;
    public final LoadState loadState = new LoadState();
    public final GestureHandler gestureListener = new GestureHandler();
    public final PointF touchPoint = new PointF();
    /**
     * 0 is normal; 1 makes the next touch-up refresh the document and return to 0; 2 is the
     * format-brush drag mode that applies the style to the next tapped topic; 3 is set by
     * enterSelectMode.
     */
    public int interactionMode = 0;
    public boolean longPressActive = false;
    public boolean touchDown = false;
    /**
     * Starts at the display density and then follows the scale WebView reports in onScaleChanged.
     */
    public float zoom = 1.0f;    //缩放系数
    /**
     * -1 until the first scale change; onScrollChanged uses that value to tell whether any scale
     * change has happened yet.
     */
    public float initialScale = -1.0f;
    /**
     * False until onDocumentReady; until then onTouch returns false for every event.
     */
    public boolean touchEnabled = false;
    public EDShapeEditController shapeEditController;
    public boolean saving;
    public boolean needShowBubbleMenu;
    public boolean penEditing;
    public int pageIndex;
    public long animationDuration = 300L;
    /**
     * Initialised in onInitView to start 50 dp below the top; resetInputIfKeyboardOpen compares
     * its height with screenHeight.
     */
    public final Rect effectiveRect = new Rect();
    public final StylusRenderer overlayRenderer = new StylusRendererImpl();
    public final EditTracker inputHandler = new EditTrackerImpl();
    public final PageActionListener pageActionListener = new DefaultPageActionListener();
    /**
     * Anchored on the controller's current topic; showCalendarIntro shows it and release dismisses
     * it.
     */
    public final InsertPopup insertPopup = new BaseInsertPopup() {
        @Override
        public Topic getMenuItem() {
            return docAider.getCurrentTopic();
        }
    };
    /**
     * Set when dispatchKeyEventPreIme holds back an Enter press; dispatchKeyEvent swallows Enter
     * events until the release clears it.
     */
    public boolean enterKeyPending = false;

    /**
     * Both constructors wrap the context first and run onInitView only after the WebView
     * superclass exists, because onInitView reads getContext and getSettings.
     */
    public EDWebView(Context context) {
        super(createLegacyContext(context));
        this.onInitView();
    }

    /**
     * On API 23 and lower the view is built on a context created from an empty Configuration;
     * newer releases get the caller's context unchanged.
     */
    public static Context createLegacyContext(Context source) {
        return Build.VERSION.SDK_INT <= 23 ? source.createConfigurationContext(new Configuration()) : source;
    }

    /**
     * Registered with BubbleMenuManager in initBubbleMenu, so a menu closed from outside this view
     * still clears menuShowing.
     */
    private void onBubbleMenuDismissed() {
        menuShowing = false;
    }

    /**
     * Moves to start plus fraction times delta on both axes. Example: startX 100, deltaX 200 and
     * fraction 0.5 give x 200. The 0-to-1 animators in adjustScrollIntoView, stopScroll,
     * animateScrollToActiveShape and smoothScrollTo all use it, so their last frame lands on start
     * plus delta.
     */
    private void smoothScroll(int startX, int deltaX, int startY, int deltaY, ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        scrollTo((int) (startX + deltaX * fraction), (int) (startY + fraction * deltaY));
    }

    public void setEffectiveRect(int left, int top, int right, int bottom) {
        effectiveRect.set(left, top, right, bottom);
    }

    /**
     * running is set before the check so that a thread still in its last sleep keeps looping; a
     * new thread starts only when none exists or the old one has died.
     */
    public void startScrollThread() {
        running = true;
        Thread thread = scrollThread;
        if (thread == null || !thread.isAlive()) {
            scrollThread = new ScrollThread();
            scrollThread.start();
        }
    }

    /**
     * The thread sees running false after its current 50 ms sleep and leaves its loop; because the
     * reference is dropped at once, the next startScrollThread always creates a new thread.
     */
    public void stopScrollThread() {
        running = false;
        scrollThread = null;
    }

    /**
     * Clears the three flags that ScrollThread checks before it may fire again: finger released,
     * no pause, no adjustment running.
     */
    public void resumeAutoScroll() {
        touchReleased = true;
        scrollPaused = false;
        scrollAdjusting = false;
    }

    /**
     * Keeps ScrollThread from firing until ACTION_DOWN or resumeAutoScroll clears the flag;
     * pause() calls it.
     */
    public void pauseAutoScroll() {
        scrollPaused = true;
    }

    /**
     * False only when a current topic exists and LayoutConstants.isRadialMode accepts its layout;
     * with no current topic it is true. canInsertSibling and canInsertChild make the same test.
     */
    @Override
    public boolean isEditable() {
        if (docAider.getCurrentTopic() != null) {
            return !LayoutConstants.isRadialMode(docAider.getCurrentTopic().getLayout());
        }
        return true;
    }

    public boolean canInsertSibling() {
        if (docAider.getCurrentTopic() != null) {
            return !LayoutConstants.isRadialMode(docAider.getCurrentTopic().getLayout());
        }
        return true;
    }

    /**
     * Replays a complete tap at the event's position without the gesture detector: the touch-down
     * goes to SelectTool in page coordinates and handleTouchUp finishes it at once. touchPoint
     * equals the tap, so handleTouchUp sees no movement and treats it as a tap.
     */
    @Override
    public void handleTouch(MotionEvent mEvent) {
        touchX = mEvent.getX();
        touchY = mEvent.getY();
        touchPoint.set(touchX, touchY);

        doubleTapHandled = false;
        touchHandled = false;

        // Call touch down and then up.
        docAider.getEditor().onTouchDown(mapPoint(touchX, touchY), 1);
        handleTouchUp();
    }

    /**
     * Does nothing while the editor holds an unfinished edit. Otherwise, when a document holder
     * exists and its clipboard helper is not busy, the current selection goes to that helper's
     * copySelection.
     */
    @Override
    public void clearSelection() {
        if (docAider.getEditor() != null && docAider.getEditor().hasPendingEdit()) {
            return;
        }
        if (docAider.getDocumentHolder() != null && !docAider.getDocumentHolder().getClipboardHelper().isBusy()) {
            docAider.getDocumentHolder().getClipboardHelper().copySelection(docAider, getContext());
        }
    }

    /**
     * 将主题中心滚动到视图中央
     */
    @Override
    public void invalidateView() {
        if (getDocument() == null)
            return;
        ShapeNode mindShape = getDocument().findMainIdeaTopic(true);
        if (mindShape == null)
            return;

        // Page position times zoom gives content pixels, and subtracting half the view centres it.
        // Example: a topic at (500,300), zoom 2 and a 1080x1920 view give scroll (460,-360). There
        // is no animation, unlike scrollToInitialPosition.
        PointF point = mindShape.getPositionData().toPointF();
        point.x *= zoom;
        point.y *= zoom;

        point.x -= getViewWidth() / 2.0f;
        point.y -= getViewHeight() / 2.0f;

        this.scrollTo((int) point.x, (int) point.y);
    }

    /**
     * Mode 2 makes the next handleTouchUp call applyActiveShape, which copies pendingShape's
     * format onto the tapped topic.
     */
    public void enterDragMode() {
        this.interactionMode = 2;
    }

    /**
     * The argument goes straight to WebView.zoomBy, so it is a factor applied to the current
     * scale, not an absolute level.
     */
    @Override
    public void setZoomLevel(float zoom) {
        zoomBy(zoom);
    }

    /**
     * Ends drag mode and applies the brush to the single topic under the last touch-up; with no
     * hover topic it returns before resetting, so the mode stays 2 and the next tap tries again.
     */
    public final void applyActiveShape() {
        if (docAider.getEditor().getHoverTopic() == null)
            return;

        interactionMode = 0;
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(docAider.getEditor().getHoverTopic());
        applyShapesToActivePage(vector);
    }

    /**
     * With a selection the bubble menu is refreshed and the two visibility flags follow the shape
     * type: relationship connectors hide both, boundaries and summaries show both only when they
     * have no child layers, every other type shows both. With no selection the bubble menu closes
     * and both flags are shown.
     */
    public void updatePageListener() {
        Shape shape = docAider.getSelectedShape();
        if (shape != null) {
            // 刷新气泡菜单
            BubbleMenuManager.getInstance().refreshMenu();
            switch (shape.getShapeType()) {
                case ID4_RelatConnector:
                    if (pageListener != null) {
                        pageListener.setMenuVisibility(false, false);
                    }
                    break;
                case ID4_Boundary:
                case ID4_Summary:
                    // A null child-layer list is treated like a non-empty one, so both menus are
                    // hidden.
                    Vector<DiagramShape> owner = getDocAider().getSelectedShape().getChildLayers();
                    if (pageListener != null) {
                        pageListener.setMenuVisibility(owner != null && owner.size() == 0,
                                owner != null && owner.size() == 0);
                    }
                    break;
                default:
                    if (pageListener != null) {
                        pageListener.setMenuVisibility(true, true);
                    }
                    break;
            }
        } else {
            dismissBubbleMenu();
            if (pageListener != null) {
                pageListener.setMenuVisibility(true, true);
            }
        }
    }

    /**
     * 画布内容移出可见区域时，按滚动方向把它拉回视图
     */
    public final void adjustScrollIntoView() {
        // Both flags go up first: scrollAdjusting keeps onScrollChanged from rewriting the
        // direction flags during the animated scroll, and scrollPaused keeps ScrollThread from
        // firing again. With no document, or while editing, both stay set.
        scrollAdjusting = true;
        scrollPaused = true;
        if (getDocument() != null && !editing) {
            // The content bounds in page units are converted to view pixels, so they share the
            // coordinate space of the visible rectangle below.
            RectF bounds = getDocument().getBoundsFor(15);
            bounds.set(mapRect(bounds));
            RectF visible = new RectF(0.0f, 0.0f, getViewWidth(), getViewHeight());
            // The margin pulls the content past the edge rather than just to it: 800 horizontally
            // and 600 vertically in landscape, swapped when the width does not exceed the height.
            int marginX = 800;
            int marginY = 600;
            if (screenWidth <= screenHeight) {
                marginX = 600;
                marginY = 800;
            }
            float dx;
            // Example, landscape: content left at 1500 and view right at 1080 give dx = 1500 -
            // 1080 + 800 = 1220. The direction flag only decides which edge test runs first; dx
            // stays 0 while the content overlaps the view horizontally.
            if (scrollRight) {
                if (bounds.left > visible.right) {
                    dx = bounds.left - visible.right + marginX;
                } else if (bounds.right < visible.left) {
                    dx = bounds.right - visible.left - marginX;
                } else {
                    dx = 0.0f;
                }
            } else {
                if (bounds.right < visible.left) {
                    dx = bounds.right - visible.left - marginX;
                } else if (bounds.left > visible.right) {
                    dx = bounds.left - visible.right + marginX;
                } else {
                    dx = 0.0f;
                }
            }
            float dy;
            if (scrollDown) {
                if (bounds.top > visible.bottom) {
                    dy = bounds.top - visible.bottom + marginY;
                } else if (bounds.bottom < visible.top) {
                    dy = bounds.bottom - visible.top - marginY;
                } else {
                    dy = 0.0f;
                }
            } else {
                if (bounds.bottom < visible.top) {
                    dy = bounds.bottom - visible.top - marginY;
                } else if (bounds.top > visible.bottom) {
                    dy = bounds.top - visible.bottom + marginY;
                } else {
                    dy = 0.0f;
                }
            }
            // Nothing is animated when the content already overlaps the view on both axes.
            if (dx != 0.0f || dy != 0.0f) {
                final int startX = getScrollX();
                final int startY = getScrollY();
                final int deltaX = (int) dx;
                final int deltaY = (int) dy;
                // Start and deltas are fixed before the 120 ms animation runs, so scrolling during
                // it does not move the target.
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.setDuration(120L);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        EDWebView.this.smoothScroll(startX, deltaX, startY, deltaY, animation);
                    }
                });
                // The animator is started through post to run on the UI thread's looper.
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueAnimator.start();
                    }
                });
            }
            // Cleared as soon as the animation is scheduled, not when it ends; scrollPaused stays
            // set.
            scrollAdjusting = false;
        }
    }

    /**
     * Builds a fresh mark-layer svg on each call, fills it from the page's background with
     * writeBackgroundSvg and creates its node in the page; the previous markSvg reference is
     * replaced.
     */
    public void createMarkSvg() {
        if (PageManager.getCurrentPage() == null)
            return;
        if (getDocument() == null)
            return;
        markSvg = DomNode.newNodeWithTagAndCollections("svg");
        markSvg.setAttribute("class", SvgIds.divCssClass1);
        markSvg.setAttribute("preserveAspectRatio", "none");    //不要缩放
        getDocument().writeBackgroundSvg(markSvg);
        markSvg.createNode(this, null);
    }

    /**
     * The mark layer is built and hidden with setDisplayNone on every call, but the overlay is
     * created only while overlaySvg is null; setFullScreen(true) clears it to force a new one.
     */
    public void createOverlaySvg() {
        BackgroundController mindDocument = PageManager.getCurrentPage();
        if (mindDocument == null)
            return;

        DiagramPage diagramPage = getDocument();
        if (diagramPage == null)
            return;
        createMarkSvg();
        getDocument().setDisplayNone(this, markSvg, true);

        if (overlaySvg == null) {
            overlaySvg = DomNode.newNodeWithTagAndCollections("svg");
            overlaySvg.setAttribute("class", SvgIds.divCssClass2);
            overlaySvg.setAttribute("preserveAspectRatio", "none");    //不要缩放

            // The shared defs element has its id reset and goes in as child 0, ahead of page 0's
            // content; createNodeAndRefresh then reports through svgCallback.
            SvgIds.defsElement.setAttribute("id", "");
            overlaySvg.insertChild(0, SvgIds.defsElement);
            getDocument().writeSvgPage(overlaySvg, 0);

            overlaySvg.createNodeAndRefresh(this, svgCallback);
        }
    }

    /**
     * Dispatches numbered editor events that arrive through viewListener.setRotation. Codes not
     * listed, and any call while the editor is null, do nothing.
     */
    public void handleAction(int i) {
        if (docAider.getEditor() == null)
            return;
        switch (i) {
            // Marks the document modified and broadcasts the selected shape on the mark-change bus
            // key.
            case (6):
                if (docAider.getDocumentHolder() != null) {
                    docAider.getDocumentHolder().setModified(true);
                }
                if (getDocAider().getSelectedShape() != null) {
                    LiveDataBus.get().with("bus_key_doc_shape_mark_change").post(getDocAider().getSelectedShape());
                }
                break;
            case (8):
                if (pageListener != null) {
                    pageListener.onEditStart();
                }
                break;
            case (10):
                if (docAider.getDocumentHolder() != null) {
                    docAider.refreshCanvas();
                }
                break;
            // Leaves the editor's current mode with setCurrentMode(false) before repainting.
            case (11):
                docAider.getEditor().setCurrentMode(false);
                docAider.refreshCanvas();
                break;
            // Refreshes the views, redraws through recycle and broadcasts the active map index.
            case (12):
                docAider.refreshViews();
                if (viewListener != null) {
                    viewListener.recycle();
                }
                LiveDataBus.get().with("bus_key_doc_active_page_data_change").post(docAider.getActiveMapIndex());
                break;
            // Clamps the point scalePoint derives from the page's scroll offset, treated as a view
            // centre, so half a view fits on each side within the scaled page, then stores it back
            // as a fraction of the page size.
            case (14):
                if (getDocument() != null) {
                    PointF p = docAider.scalePoint(getDocument().getScrollOffset());

                    final float width = getViewWidth();
                    final float height = getViewHeight();

                    float docWidth = getDocument().getWidth() * zoom;
                    float docHeight = getDocument().getHeight() * zoom;

                    float left = p.x * zoom;
                    float top = p.y * zoom;

                    // Example: view 1000 wide, zoom 2, page 3000 wide (6000 scaled). A point x of
                    // 100 gives left 200, below 500, so x becomes 250; x of 2900 gives 5800 + 500
                    // > 6000, so x becomes 2750.
                    float offsetX = width / 2.0f;
                    if (left < offsetX) {
                        p.x = offsetX / zoom;
                        left = offsetX;
                    }
                    float offsetY = height / 2.0f;
                    if (top < offsetY) {
                        p.y = offsetY / zoom;
                        top = offsetY;
                    }
                    if ((left + offsetX) > docWidth) {
                        p.x = (docWidth - offsetX) / zoom;
                    }
                    if ((top + offsetY) > docHeight) {
                        p.y = (docHeight - offsetY) / zoom;
                    }
                    // Stored as fractions of the unscaled page size: 250 / 3000 gives about 0.083.
                    getDocument().setScrollOffset(new PointF(
                            p.x / getDocument().getWidth(), p.y / getDocument().getHeight()), false);
                }
                break;
            // Repaints and redraws, then sets scrollActivity so the next successful SVG callback
            // animates to the selected shape.
            case (15):
                docAider.refreshCanvas();
                if (viewListener != null) {
                    viewListener.recycle();
                }
                scrollActivity = true;
                break;
            default:
                break;
        }
    }

    /**
     * Picks the format-brush source: the parent layer of the selected shape's parent when it has
     * one, else the shape itself. With no selection pendingShape keeps its earlier value. The
     * click count is then set to 4 and drag mode starts.
     */
    public void captureActiveShape() {
        DiagramShape topic = docAider.getSelectedShape();
        if (topic != null) {
            if (topic.getParent() != null) {
                pendingShape = topic.getParent().getParentLayer();
            } else {
                pendingShape = topic;
            }
        }
        docAider.setClickCount(4);
        enterDragMode();
    }

    /**
     * Depth-first walk that adds topics whose depth from the start equals maxLayerNumber;
     * shallower topics recurse into their sub-topics and nothing deeper is visited. Example:
     * maxLayerNumber 1 from a root adds each of that root's sub-topics.
     */
    public final void collectShapesAtDepth(Vector<DiagramShape> vertex, Topic topic, int maxLayerNumber, int layerNumber) {
        if (layerNumber > maxLayerNumber)
            return;
        if (layerNumber == maxLayerNumber) {
            vertex.add(topic);
            return;
        }
        Vector<Topic> vector = new Vector<>();
        topic.collectSubTopics(vector, false);
        for (int i = 0; i < vector.size(); i++) {
            collectShapesAtDepth(vertex, vector.get(i), maxLayerNumber, layerNumber + 1);
        }
    }

    /**
     * Falls back to the screen height while getHeight is still 0 before layout, so the centring
     * maths work early; getViewWidth does the same for width.
     */
    public int getViewHeight() {
        if (getHeight() == 0) {
            return ScreenUtils.getScreenHeight(context);
        }
        return getHeight();
    }

    /**
     * bubbleShowing is cleared even when the popup was never created.
     */
    public void dismissScaleBubble() {
        if (bubbleShowing) {
            if (this.scaleBubble != null)
                this.scaleBubble.dismiss();
        }
        this.bubbleShowing = false;
    }

    /**
     * Reads the screen size once; the effective area starts 50 dp below the top and spans the full
     * screen. zoom starts at the display density, so one page unit maps to that many pixels until
     * WebView reports a scale change.
     */
    public final void onInitView() {
        context = getContext();
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);

        this.effectiveRect.set(0, DensityUtils.dpToPx(context, 50.0f), this.screenWidth, this.screenHeight);
        zoom = ScreenScale.getDensity();
        initBubbleMenu();

        // JavaScript must be on for the js2java bridge added below to be callable from the page.
        // The wide viewport is off and built-in zoom is on with its buttons hidden, so pinch zoom
        // is handled by WebView and reported to onScaleChanged.
        WebSettings webSettings = this.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("utf-8");//编码格式
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//缩放按钮
        webSettings.setUseWideViewPort(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);

        setWebChromeClient(new WebChromeClient() {
        });
        WebView.setWebContentsDebuggingEnabled(false);
        setWebViewClient(new WebViewClient() {
            // One half of the LoadState gate; markReady in loadDocument is the other, and
            // whichever comes second runs the pending action.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                EDWebView.this.loadState.pageFinished = true;
                EDWebView.this.loadState.runPendingAction();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // The first scale change records the pre-change scale; until then initialScale
                // stays -1, which lets onScrollChanged re-centre after setFullScreen(true).
                if (EDWebView.this.initialScale == -1.0f) {
                    EDWebView.this.initialScale = oldScale;
                }
                // The new scale becomes zoom at once, so mapPoint, mapRect and the document agree
                // on it before the bubble, viewport and saved view scale are updated.
                EDWebView.this.zoom = newScale;
                if (EDWebView.this.getDocument() != null) {
                    EDWebView.this.getDocument().setZoom(EDWebView.this.zoom);
                }

                super.onScaleChanged(view, oldScale, EDWebView.this.zoom);

                EDWebView.this.showScaleBubble();

                if (EDWebView.this.pendingScrollAdjust) {
                    EDWebView.this.pendingScrollAdjust = false;
                    EDWebView.this.invalidateView();
                }
                if (EDWebView.this.docAider != null && EDWebView.this.docAider.getActiveMap() != null) {
                    EDWebView.this.docAider.getActiveMap().setViewScale(EDWebView.this.zoom);
                }
                // Any insert popup is dismissed, since its position came from mapRect at the old
                // scale.
                EDWebView.this.release();
            }
        });
        //添加js监听接口
        addJavascriptInterface(new EditJsBridge() {
            // The bridge object, registered under the name js2java, hands page script the
            // controller, this view, the page listener and the view listener.
            @Override
            public EditorController getDocHost() {
                return docAider;
            }

            @Override
            public EDWebView getWebView() {
                return EDWebView.this;
            }

            @Override
            public PageListener getEditMenu() {
                return pageListener;
            }

            @Override
            public PageViewListener getEditCallback() {
                return viewListener;
            }
        }, "js2java");

        //触摸事件
        this.setOnTouchListener(this);
        // onTouch passes every event that reaches its end to this detector, whose callbacks are in
        // GestureHandler.
        gestureDetector = new GestureDetector(context, gestureListener);
        this.startScrollThread();

        //最小缩放比例、最大缩放比例
        this.minZoom = DensityUtils.getDensity(this.getContext()) * 0.1f;
        this.maxZoom = DensityUtils.getDensity(this.getContext()) * 2.6f;

        this.initScaleBubble();

        // Runs when an SVG update reports back. Only the result success, plain or wrapped in
        // double quotes, goes on; anything else, empty included, is ignored. At most one scroll
        // follow-up runs, in this order: initial position, viewport restore, scroll to the
        // selected shape, adjust into view, scroll the selection into view.
        this.svgCallback = new DomNode.ResultCallback() {
            @Override
            public void onResult(String s) {
                if (TextUtils.isEmpty(s))
                    return;
                if (!"success".equals(s) && !"\"success\"".equals(s))
                    return;

                if (EDWebView.this.initialized) {
                    EDWebView.this.scrollToInitialPosition();
                    EDWebView.this.initialized = false;
                    if (EDWebView.this.pageListener != null) {
                        EDWebView.this.pageListener.onDocumentReadyFlag();
                    }
                } else if (EDWebView.this.pendingScrollAdjust) {
                    EDWebView.this.scrollMode = 0;
                    // The restore runs 10 ms later and reads the active map's saved scale and pan
                    // at that time; restoreViewport zooms by the ratio of saved scale to current
                    // zoom and scrolls to the saved pan.
                    EDWebView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EDWebView.this.pendingScrollAdjust = false;
                            BackgroundController mindDocument = PageManager.getCurrentPage();
                            if (mindDocument == null)
                                return;

                            DiagramPage diagramPage = mindDocument.getEditor().getActiveMap();
                            if (diagramPage == null)
                                return;

                            EDWebView.this.restoreViewport(diagramPage.getViewScale(), diagramPage.getPanX(), diagramPage.getPanY());
                        }
                    }, 10L);
                } else if (EDWebView.this.scrollActivity) {
                    EDWebView.this.scrollActivity = false;
                    EDWebView.this.scrollMode = 0;
                    EDWebView.this.animateScrollToActiveShape();
                } else if (EDWebView.this.scrollMode == 1 && EDWebView.this.getDocument() != null) {
                    EDWebView.this.adjustScrollIntoView();
                } else if (EDWebView.this.showSwapPageFlag > 0) {
                    EDWebView.this.scrollSelectionIntoView(true);
                }

                // Independent of the scroll chain above, a pending edit opens the editor 100 ms
                // after the render.
                if (EDWebView.this.pendingEdit) {
                    EDWebView.this.pendingEdit = false;
                    EDWebView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (EDWebView.this.pageListener != null)
                                EDWebView.this.pageListener.edit();
                        }
                    }, 100L);
                }
            }
        };
        this.initViewListener();
    }

    /**
     * Creates the scale popup once and keeps it; the inflated layout must contain tv_show_scale,
     * which showScaleBubble writes into.
     */
    public void initScaleBubble() {
        if (scaleBubble == null) {
            scaleBubble = new PopupWindow();
            scaleBubble.setTouchable(true);
            scaleBubble.setOutsideTouchable(false);
            Drawable background = ContextCompat.getDrawable(context, R.drawable.alpha_none);
            scaleBubble.setBackgroundDrawable(background);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.bubble_show_scale, this, false);

            scaleText = (TextView) view.findViewById(R.id.tv_show_scale);
            scaleBubble.setContentView(view);
            scaleBubble.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            scaleBubble.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds the listener through which the editor drives this view. Many methods only forward to
     * view methods or to the page listener, and every redraw ends in recycle.
     */
    public final void initViewListener() {
        this.viewListener = new PageViewListener() {
            @Override
            public void scrollToTop() {
                if (pageListener != null) {
                    pageListener.onScrollEnd();
                }
            }

            // Builds the editor's tool SVG and replaces the default page element's content with
            // it, or removes that element when the SVG is empty; invalidating stops a nested call.
            // updateToolSvg does the same with an extra document-holder check.
            @Override
            public void invalidateView() {
                if (contentLoaded && EDWebView.this.getDocument() != null && docAider.getEditor() != null) {
                    //避免重复刷新画面
                    if (invalidating) return;

                    invalidating = true;

                    DomNode svg = docAider.getEditor().buildSvg();
                    if (svg.getChildren().size() <= 0) {
                        svg.removeNode(EDWebView.this, DiagramPage.defaultPageName);
                    } else {
                        svg.updateInnerHtml(EDWebView.this, DiagramPage.defaultPageName);
                    }
                    invalidating = false;
                }
            }

            @Override
            public boolean canScroll() {
                return editing;
            }

            // Runs on every recycle: creates the overlay with the shared defs as its first child
            // when it is missing, then writes page 0 into it. Each call on a page with over 800
            // shapes also reports onLargePage.
            @Override
            public void zoomIn() {
                if (!contentLoaded) return;

                if (docAider.getDocumentHolder() != null && EDWebView.this.getDocument() != null) {
                    if (EDWebView.this.getDocument().getShapeCount() > 800 && pageListener != null) {
                        pageListener.onLargePage();
                    }
                    if (EDWebView.this.overlaySvg == null) {
                        EDWebView.this.overlaySvg = DomNode.newNodeWithTagAndCollections("svg");
                        EDWebView.this.overlaySvg.setAttribute("class", SvgIds.divCssClass2);
                        EDWebView.this.overlaySvg.setAttribute("preserveAspectRatio", "none");    //不要缩放
                        // The shared defsElement always goes in as the overlay's first child,
                        // with its id reset each time because it is static and shared.
                        SvgIds.defsElement.setAttribute("id", "");
                        EDWebView.this.overlaySvg.insertChild(0, SvgIds.defsElement);
                    }
                    EDWebView.this.getDocument().writeSvgPage(EDWebView.this.overlaySvg, 0);
                }
            }

            // Calls onShowCircleLayout unless the hover topic's layout is circle or sector; with
            // no editor or no hover topic it calls it too.
            @Override
            public void zoomOut() {
                boolean radial = docAider != null && docAider.getEditor() != null
                        && docAider.getEditor().getHoverTopic() != null
                        && docAider.getEditor().getHoverTopic().asTopic() != null
                        && (docAider.getEditor().getHoverTopic().asTopic().getLayout() == LayoutMode.OLyt_Circle
                        || docAider.getEditor().getHoverTopic().asTopic().getLayout() == LayoutMode.OLyt_Sector);

                if (!radial && pageListener != null) {
                    pageListener.onShowCircleLayout();
                }
            }

            // Stores the flag in pendingScrollAdjust; when true and an overlay exists, the overlay
            // is dropped and the page's inner HTML cleared, so the next zoomIn builds both again.
            @Override
            public void setFullScreen(boolean isFullScreen) {
                EDWebView.this.pendingScrollAdjust = isFullScreen;
                if (EDWebView.this.pendingScrollAdjust && EDWebView.this.overlaySvg != null) {
                    EDWebView.this.overlaySvg = null;
                    DomNode.clearInnerHtml(EDWebView.this);
                }
            }

            @Override
            public void resetZoom() {
                EDWebView.this.dismissBubbleMenu();
            }

            @Override
            public void fitToWidth() {
                EDWebView.this.updatePageListener();
            }

            // Maps straight to scrollAdjusting, so true blocks ScrollThread and direction
            // tracking.
            @Override
            public void setEditable(boolean editable) {
                EDWebView.this.scrollAdjusting = editable;
            }

            // Puts a point inset from the bottom-right corner of the view, converted to page
            // units, into reuse, and returns a square of twice the density converted the same way,
            // scroll included. Example at density 3 with no page: the inset is 66 by 45 px, so a
            // 1080x1920 view gives (1014,1875) before scroll and zoom.
            @Override
            public PointF toPageCoordinate(PointF reuse) {
                final float scale = ScreenScale.getDensity();
                PointF size = new PointF(2 * scale, 2 * scale);

                float offsetX = 22 * scale;
                float offsetY = scale * 15;

                if (EDWebView.this.getDocument() != null) {
                    offsetX -= EDWebView.this.getDocument().getDensityZoom() * 4;
                    offsetY += EDWebView.this.getDocument().getDensityZoom() * 8;
                }
                PointF follow = new PointF(EDWebView.this.getViewWidth() - offsetX, EDWebView.this.getViewHeight() - offsetY);
                EDWebView.this.toPagePoint(follow);

                reuse.set(follow);
                EDWebView.this.toPagePoint(size);

                return size;
            }

            @Override
            public void reloadPage() {
                if (pageListener != null) {
                    pageListener.onSceneReady();
                }
            }

            // The single redraw path: rebuilds the overlay through zoomIn, stamps drawStartNanos
            // and posts onFrame with it, so the SVG push runs on a later turn of the UI thread.
            @Override
            public void recycle() {
                AppLogger.debug("DOKIT", "------ EDView draw start");
                zoomIn();
                EDWebView.drawStartNanos = System.nanoTime();
                EDWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        EDWebView.this.onFrame(EDWebView.drawStartNanos);
                    }
                });
            }

            @Override
            public void setPageEditing(boolean pageEditing) {
                EDWebView.this.scrollActivity = pageEditing;
            }

            // scaled returns the view rectangle at the cached scroll in content pixels; otherwise
            // page units after subtracting the page's top-left and dividing by zoom. Example:
            // scroll (400,200), top-left (0,0), zoom 2 and a 1080x1920 view give
            // (200,100,740,1060).
            @Override
            public Rect getPageRect(boolean scaled) {
                PointF scroll = new PointF(EDWebView.this.scrollOffsetX, EDWebView.this.scrollOffsetY);
                if (EDWebView.this.getDocument() != null) {
                    Rect rect2 = new Rect();
                    if (scaled) {
                        rect2 = new Rect(Math.round(scroll.x), Math.round(scroll.y),
                                Math.round(scroll.x) + EDWebView.this.getViewWidth(),
                                Math.round(scroll.y) + EDWebView.this.getViewHeight());
                    } else {
                        PointF p = EDWebView.this.getDocument().getTopLeft();
                        int divX = Math.round((scroll.x - p.x) / EDWebView.this.zoom);
                        int divY = Math.round((scroll.y - p.y) / EDWebView.this.zoom);
                        rect2.set(divX, divY,
                                Math.round(EDWebView.this.getViewWidth() / EDWebView.this.zoom) + divX,
                                Math.round(EDWebView.this.getViewHeight() / EDWebView.this.zoom) + divY);
                    }
                    return rect2;
                }
                return new Rect(Math.round(scroll.x), Math.round(scroll.y), Math.round(scroll.x) + EDWebView.this.getViewWidth(),
                        Math.round(scroll.y) + EDWebView.this.getViewHeight());
            }

            @Override
            public float getZoom() {
                return EDWebView.this.getViewHeight();
            }

            // Centres the selected element: stores its position as a scroll offset in page-size
            // fractions, animates there over 200 ms, redraws and then clears the single selection.
            // Nothing happens without a selection.
            @Override
            public void stopScroll() {
                if (EDWebView.this.docAider.getSelected() == null)
                    return;

                PointF point = EDWebView.this.docAider.getSelected().getPositionData().toPointF();
                point.x *= EDWebView.this.zoom;
                point.y *= EDWebView.this.zoom;
                EDWebView.this.getDocument().setScrollOffset(new PointF(
                        point.x / EDWebView.this.getDocument().getWidth(),
                        point.y / EDWebView.this.getDocument().getHeight()), false);
                point.x -= EDWebView.this.getViewWidth() / 2.0f;
                point.y -= EDWebView.this.getViewHeight() / 2.0f;
                final int startX = EDWebView.this.getScrollX();
                final int startY = EDWebView.this.getScrollY();
                final int deltaX = (int) (point.x - EDWebView.this.scrollOffsetX);
                final int deltaY = (int) (point.y - EDWebView.this.scrollOffsetY);
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.setDuration(200L);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        EDWebView.this.smoothScroll(startX, deltaX, startY, deltaY, animation);
                    }
                });
                EDWebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        valueAnimator.start();
                    }
                });
                if (EDWebView.this.viewListener != null) {
                    EDWebView.this.viewListener.recycle();
                }
                EDWebView.this.docAider.setSingleSelection(null);
            }

            // Sets interactionMode directly, so the editor can switch to mode 1 and have the next
            // touch-up refresh the document.
            @Override
            public void setScrollable(int scroller) {
                EDWebView.this.interactionMode = scroller;
            }

            // While editing, the point becomes the text editor's origin and the edit state is
            // refreshed. Otherwise a floating topic is inserted at a non-null point, and the
            // editor opens 100 ms later either way.
            @Override
            public void setOffset(PointF offset) {
                if (EDWebView.this.editing) {
                    TextEditUtil.textOrigin = offset;
                    TextEditUtil.refreshEditState(EDWebView.this);
                } else {
                    if (offset != null)
                        EDWebView.this.docAider.insertFloatingTopic(offset);
                    EDWebView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (EDWebView.this.pageListener != null)
                                EDWebView.this.pageListener.edit();
                        }
                    }, 100L);
                }
            }

            // Only marks the mark layer dirty; it is redrawn at the next onFrame.
            @Override
            public void scrollPage() {
                EDWebView.this.markDirty = true;
            }

            // View centre in page units. Example: a 1080x1920 view, scroll (400,200) and zoom 2
            // give (470,580); without a document the division is skipped.
            @Override
            public PointF getOffset() {
                PointF offset = new PointF(EDWebView.this.getViewWidth() * 0.5f, EDWebView.this.getViewHeight() * 0.5f);
                offset.offset(EDWebView.this.scrollOffsetX, EDWebView.this.scrollOffsetY);
                if (EDWebView.this.getDocument() != null) {
                    offset.x /= EDWebView.this.zoom;
                    offset.y /= EDWebView.this.zoom;
                }
                return offset;
            }

            // Routes the code into handleAction.
            @Override
            public void setRotation(int rotation) {
                EDWebView.this.handleAction(rotation);
            }

            @Override
            public float getMinZoom() {
                return EDWebView.this.getViewWidth();
            }

            // Takes a delta in page units, scales it by zoom and scrolls by it. A negative delta
            // sets the matching direction flag; positive ones leave it unchanged. scrollMode 1
            // asks the next successful SVG callback to run adjustScrollIntoView.
            @Override
            public void scrollTo(int x, int y) {
                int deltaX = (int) (x * EDWebView.this.zoom);
                int deltaY = (int) (y * EDWebView.this.zoom);
                EDWebView.this.scrollBy(deltaX, deltaY);
                if (deltaX < 0)
                    EDWebView.this.scrollRight = true;
                if (deltaY < 0)
                    EDWebView.this.scrollDown = true;

                EDWebView.this.scrollMode = 1;
            }

            // Every document event, whatever its value, redraws.
            @Override
            public void onDocEvent(Integer event) {
                recycle();
            }

            @Override
            public void updateButtons() {
                EDWebView.this.updatePageListener();
            }

            // refreshPage marks the mark layer dirty and redraws.
            @Override
            public void onHistoryChanged() {
                EDWebView.this.refreshPage();
            }
        };
    }

    /**
     * Closes the insert popup; scale changes, edit-state changes, selection changes, pause and
     * release paths all rely on it.
     */
    @Override
    public void release() {
        insertPopup.dismiss();
    }

    public final boolean isDragMode() {
        return interactionMode == 2;
    }

    public void dismissBubbleMenu() {
        BubbleMenuManager.getInstance().dismiss();
        menuShowing = false;
    }

    public boolean isInvalidateTool() {
        return invalidating;
    }

    /**
     * Pushes the editor's tool SVG into the default page element, or removes that element when the
     * SVG has no children; invalidating stops a nested push.
     */
    public void updateToolSvg() {
        if (contentLoaded && getDocAider() != null && getDocAider().getDocumentHolder() != null && getDocument() != null
                && getDocAider().getEditor() != null) {
            if (invalidating) {
                return;
            }
            invalidating = true;
            DomNode svg = getDocAider().getEditor().buildSvg();
            if (svg.getChildren().size() <= 0) {
                svg.removeNode(this, DiagramPage.defaultPageName);
            } else {
                svg.updateInnerHtml(this, DiagramPage.defaultPageName);
            }
            invalidating = false;
        }
    }

    /**
     * Records input method 0 when the effective area's height differs from screenHeight by more
     * than 600 px. Example: screen 2340 and an area from 150 to 1300 give a gap of 1190.
     */
    public void resetInputIfKeyboardOpen() {
        if (Math.abs(screenHeight - effectiveRect.height()) > 600) {
            inputHandler.recordMethod(0);
        }
    }

    public boolean isEditState() {
        return editing;
    }

    /**
     * While an Enter press is held back, every Enter event is swallowed; its ACTION_UP reports
     * onEnterReleased and ends the hold, so neither the press nor the release reaches WebView.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && enterKeyPending) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (pageListener != null) {
                    pageListener.onEnterReleased();
                }
                enterKeyPending = false;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only Enter key-downs are intercepted here, before the input method sees them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (editing) {
                // Enter with shift (optionally with num lock) passes through, a plain enter is held back
                int metaState = event.getMetaState();
                int leftShift = metaState ^ 0x41;
                if (leftShift != 1048576 && leftShift != 0) {
                    int rightShift = metaState ^ 0x81;
                    if (rightShift != 0 && rightShift != 1048576) {
                        // Any other modifier state holds the key back; its release is then
                        // swallowed by dispatchKeyEvent.
                        enterKeyPending = true;
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
            // Outside text editing, Enter down goes to the page listener and is consumed; without
            // a listener it follows the normal path.
            if (pageListener != null) {
                pageListener.onEnterDown();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public boolean isInputActive() {
        return inputHandler.hasEdits();
    }

    /**
     * The renderer keeps the bitmap and paint, and invalidate makes onDraw paint them over the
     * WebView content.
     */
    @Override
    public void renderBitmap(Bitmap bitmap, Paint paint) {
        overlayRenderer.setRenderBitmap(bitmap, paint);
        invalidate();
    }

    @Override
    public EditorController getDocAider() {
        return docAider;
    }

    public Rect getEffectiveRect() {
        return effectiveRect;
    }

    /**
     * Returns the cached offset from onScrollChanged, not getScrollX.
     */
    @Override
    public float getMScrollX() {
        return scrollOffsetX;
    }

    @Override
    public float getMScrollY() {
        return scrollOffsetY;
    }

    @Override
    public PageListener getPageListener() {
        return pageListener;
    }

    public boolean getScrollActivity() {
        return scrollActivity;
    }

    @Override
    public PageViewListener getViewListener() {
        return viewListener;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void loadDocument(DiagramShape shape) {
        // The page shown is the editor's active map; the shape only names the document.
        // Only the first call loads edit.html and arms needsReset. Later calls reuse the loaded
        // page and rely on the document depth in runPendingAction.
        if (!loadState.ready && !loadState.needsReset) {
            loadUrl("file:///android_asset/edit/edit.html");
            // The same URL is also passed to the JSHookAop hook after the load call.
            JSHookAop.loadUrl(this, "file:///android_asset/edit/edit.html");
            requestReset();
        }
        // ready is set on every call, so runPendingAction acts at once when the page has already
        // finished.
        markReady();
        loadState.runPendingAction();
    }

    /**
     * 以选中的图形为样板，把它的样式套用到给定的图形上（格式刷）
     */
    public void applyShapesToActivePage(Vector<DiagramShape> shapes) {
        // The copy runs only when there are targets, a document and holder exist, the source is
        // neither grouped nor locked, and the controller depth is 4.
        DiagramShape source = pendingShape;
        if (shapes.size() != 0 && source != null && docAider.getDocumentHolder() != null && getDocument() != null
                && !source.hasGroupParent() && !source.isLocked()) {
            if (docAider.getDepth() != 4) {
                return;
            }
            // Opens an action session that ActionManager.release closes once all targets are done;
            // the depth check above returns before it opens.
            ActionManager.startActionSession(getDocument(), 40);
            ShapeStyle style = source.getStyleSet();
            TextFormat textFormat = null;
            float[] margins = new float[4];
            Topic sourceTopic = source.asTopic();
            // A topic source gives a theme index and four margins; a rectangle source gives a
            // text-path style; any other source leaves both at 0.
            int themeIndex;
            int textStyle;
            if (sourceTopic != null) {
                themeIndex = source.asTopic().getStyleValue();
                margins[0] = sourceTopic.getMarginLeft();
                margins[1] = sourceTopic.getMarginTop();
                margins[2] = sourceTopic.getMarginRight();
                margins[3] = sourceTopic.getMarginBottom();
                textStyle = 0;
            } else if (source.asRect() != null) {
                textStyle = source.asRect().getTextPathStyle();
                themeIndex = 0;
            } else {
                themeIndex = 0;
                textStyle = 0;
            }
            if (source.getTextHolder() != null) {
                textFormat = source.getTextHolder().getTextStyle();
            }
            boolean changed;
            // When the source's text style has flag 253, shapes related to the targets
            // (collectRelated with 112) take the style too; related plus each target not yet in it
            // is reported to notifyProgressBatch.
            if (sourceTopic != null && sourceTopic.getShapeTextStyle().hasFlag(253)) {
                Vector related = new Vector<>();
                for (DiagramShape shape : shapes) {
                    shape.collectRelated(related, 112, true);
                }
                Vector recorded = new Vector<>(related);
                for (DiagramShape shape : shapes) {
                    if (!recorded.contains(shape)) {
                        recorded.add(shape);
                    }
                }
                ActionManager.notifyProgressBatch(2, recorded, 3288990);
                Iterator iterator = related.iterator();
                changed = false;
                while (iterator.hasNext()) {
                    Shape shape = (DiagramShape) iterator.next();
                    if (shape.asTopic() != null) {
                        Topic topic = shape.asTopic();
                        // A target that is also among the related shapes has its children reset
                        // and the style loaded but does not set changed; related topics outside
                        // the target list load it and set changed.
                        if (shapes.contains(shape)) {
                            if (sourceTopic.getShapeTextStyle().hasFlag(253)) {
                                topic.resetChildren(new Vector<>(), false);
                                topic.getShapeTextStyle().loadFromShape(sourceTopic);
                            }
                            continue;
                        }
                        topic.getShapeTextStyle().loadFromShape(sourceTopic);
                        changed = true;
                        continue;
                    }
                    // Related connectors copy their attributes from the source topic.
                    if (shape.asMMConnector() != null) {
                        shape.asMMConnector().copyAttributesFrom(sourceTopic);
                    }
                }
            } else {
                ActionManager.notifyProgressBatch(2, shapes, 3288990);
                changed = false;
            }
            // Null entries and background shapes are skipped; topics, boundaries and rectangles
            // each get their own set of copies.
            for (DiagramShape shape : shapes) {
                if (shape != null && !shape.isBackground()) {
                    if (shape.asTopic() != null) {
                        Topic topic = shape.asTopic();
                        // Style values are compared by reference with !=, so a property is applied
                        // again whenever the objects differ.
                        if (topic.getTextStyle() != style.getShadow()) {
                            topic.applyTextProperty(style.getShadow(), 20);
                        }
                        // Margins are written only when all four differ from the source's. They
                        // become MIN_OFFSET - 1 each, and since the shared margins array is
                        // overwritten, later targets are compared with these values rather than
                        // the source's.
                        if (topic.getMarginLeft() != margins[0] && topic.getMarginTop() != margins[1]
                                && topic.getMarginRight() != margins[2] && topic.getMarginBottom() != margins[3]) {
                            int unset = LayoutConstants.MIN_OFFSET;
                            margins[0] = unset - 1;
                            margins[1] = unset - 1;
                            margins[2] = unset - 1;
                            margins[3] = unset - 1;
                            topic.setMargins(margins);
                            changed = true;
                        }
                        // A target of the same type always gets the source theme index; a
                        // differing type gets it only when both types lie in the ordinal range
                        // from ID4_MainIdea to ID4_SummaryTopic.
                        if (source.getShapeType() != topic.getShapeType()) {
                            int ordinal = source.getShapeType().ordinal();
                            ElementId mainIdea = ElementId.ID4_MainIdea;
                            if (ordinal >= mainIdea.ordinal()) {
                                int sourceOrdinal = source.getShapeType().ordinal();
                                ElementId summaryTopic = ElementId.ID4_SummaryTopic;
                                if (sourceOrdinal <= summaryTopic.ordinal() && shape.getShapeType().ordinal() >= mainIdea.ordinal()
                                        && shape.getShapeType().ordinal() <= summaryTopic.ordinal()) {
                                    topic.setThemeIndex(themeIndex);
                                    changed = true;
                                }
                            }
                        } else {
                            topic.setThemeIndex(themeIndex);
                            changed = true;
                        }
                        if (sourceTopic != null) {
                            if (sourceTopic.getShapeTextStyle().getAlignment() != topic.getShapeTextStyle().getAlignment()) {
                                topic.getShapeTextStyle().applyAlignment(sourceTopic.getShapeTextStyle().getAlignment(),
                                        !sourceTopic.getShapeTextStyle().hasFlag(1));
                                changed = true;
                            }
                            if (sourceTopic.getStyleSet() != topic.getStyleSet()) {
                                topic.getStyleSet().copyFrom(sourceTopic.getStyleSet());
                                // A copied style set whose mask is 0 gets flags 4095 added.
                                if (topic.getStyleSet().getMask() == 0) {
                                    topic.getStyleSet().addFlags(4095);
                                }
                                changed = true;
                            }
                        }
                        // textFormat is non-null only when the source has a text holder; the
                        // target's text is then cleared and restyled with it.
                        if (source.getTextHolder() != null && topic.getTextHolder() != null
                                && topic.getTextHolder().getTextStyle() != textFormat && textFormat != null) {
                            topic.getTextHolder().getTextModel().clearAll();
                            TextModel textModel = source.getTextHolder().getTextModel();
                            // When the source text has no paragraphs the target stays cleared, and
                            // continue skips its refreshLayout.
                            if (textModel.getParagraphs().size() <= 0) {
                                continue;
                            }
                            Paragraph paragraph = textModel.getParagraphs().firstElement();
                            // The first paragraph's line-height value serves as a 1-based index
                            // into the source's character styles; in range, the format is cloned
                            // with that char style. Example: value 2 with three char styles reads
                            // index 1; value 0 or 4 uses textFormat unchanged.
                            if (paragraph.getLineHeight() != 0 && (paragraph.getLineHeight() - 1 < textModel.getCharStyles().size()
                                    && paragraph.getLineHeight() - 1 >= 0)) {
                                CharStyle charStyle = textModel.getCharStyles().valueAt(paragraph.getLineHeight() - 1);
                                TextFormat format = textFormat.clone();
                                format.setCharFormat(charStyle);
                                topic.getTextHolder().updateStyle(topic.getDocument().getDocumentModel(), format, 65520);
                            } else {
                                topic.getTextHolder().updateStyle(topic.getDocument().getDocumentModel(), textFormat, 65520);
                            }
                            changed = true;
                        }
                        topic.refreshLayout();
                    } else if (shape.asBoundary() != null) {
                        // Boundary line and theme changes set changed only when the boundary has
                        // child layers; the fill follows the source when the source is a boundary
                        // or a topic.
                        if (shape.getLineStyle() != style.getLine()) {
                            shape.applyLineProperty(style.getLine(), 100);
                            if (shape.getChildLayers().size() != 0) {
                                changed = true;
                            }
                        }
                        if (source.getShapeType() == shape.getShapeType()) {
                            shape.setThemeIndex(themeIndex);
                            if (shape.getChildLayers().size() != 0) {
                                changed = true;
                            }
                        }
                        if ((source.getShapeType() == ElementId.ID4_Boundary || sourceTopic != null)
                                && shape.getFillStyle() != style.getFill()) {
                            shape.applyFill(style.getFill(), 500);
                        }
                    } else if (shape.asRect() != null) {
                        // Rectangles take the line, the theme and text-path style when their type
                        // matches, and the source's text format; these never set changed.
                        if (shape.getLineStyle() != style.getLine()) {
                            shape.applyLineProperty(style.getLine(), 100);
                        }
                        if (source.getShapeType() == shape.getShapeType()) {
                            shape.setThemeIndex(themeIndex);
                            shape.asRect().setTextStyle(textStyle);
                        }
                        if (source.getTextHolder() != null && shape.getTextHolder() != null
                                && shape.getTextHolder().getTextStyle() != textFormat) {
                            shape.getTextHolder().getTextModel().clearAll();
                            shape.getTextHolder().updateStyle(shape.getDocument().getDocumentModel(), textFormat, 65520);
                        }
                    }
                }
            }
            // When any step above set changed, the map is laid out again, the page refreshed and
            // the panel updated.
            if (changed) {
                MapLayoutHelper.relayoutMap(getDocument());
                getDocument().refreshLayout();
                docAider.updatePanel();
            }
            ActionManager.release();
            // Bus events 21 and 22 go out and the page is redrawn only when a view listener
            // exists.
            if (viewListener != null) {
                LiveDataBus.get().with("bus_key_doc_event", Integer.class).post(21);
                LiveDataBus.get().with("bus_key_doc_event", Integer.class).post(22);
                viewListener.recycle();
            }
        }
    }

    /**
     * Page to view: scales origin and size by zoom, then subtracts the cached scroll as an
     * absolute value. Example: (10,20,110,70), zoom 2 and scroll (50,30) give (-30,10,170,110).
     * Without a document an unchanged copy comes back.
     */
    @Override
    public RectF mapRect(RectF source) {
        RectF rect = new RectF(source);
        if (getDocument() == null) {
            return rect;
        }
        float width = source.width();
        float height = source.height();
        rect.left *= zoom;
        rect.top *= zoom;
        rect.right = rect.left + width * zoom;
        rect.bottom = rect.top + height * zoom;
        rect.offset(-Math.abs(scrollOffsetX), -Math.abs(scrollOffsetY));
        return rect;
    }

    /**
     * Converts an absolute scale into the factor zoomBy needs. Example: zoom 2 and a saved scale
     * of 3 zoom by 1.5.
     */
    public void restoreViewport(float scale, float x, float y) {
        zoomBy(scale / zoom);
        scrollTo((int) x, (int) y);
    }

    /**
     * From here on onTouch stops returning false at its first check.
     */
    public void onDocumentReady() {
        touchEnabled = true;
    }

    /**
     * Same centring as invalidateView, but for the selected shape and animated over 200 ms from
     * the current scroll; nothing happens without a selection.
     */
    public void animateScrollToActiveShape() {
        if (docAider.getSelectedShape() == null) {
            return;
        }
        PointF point = docAider.getSelectedShape().getPositionData().toPointF();
        point.x *= zoom;
        point.y *= zoom;
        point.x -= getViewWidth() / 2.0f;
        point.y -= getViewHeight() / 2.0f;
        final int startX = getScrollX();
        final int startY = getScrollY();
        final int deltaX = (int) (point.x - startX);
        final int deltaY = (int) (point.y - startY);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(200L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                EDWebView.this.smoothScroll(startX, deltaX, startY, deltaY, animation);
            }
        });
        valueAnimator.start();
    }

    /**
     * Also shows the insert popup next to the current topic, unless its preference says it was
     * already shown.
     */
    public void refreshMenus() {
        if (docAider.getSelectedShape() != null) {
            BubbleMenuManager.getInstance().refreshMenu();
            showCalendarIntro();
        }
    }

    public void scrollToInitialPosition() {
        if (getDocument() == null) {
            return;
        }
        PointF point = getDocument().getPositionData().toPointF();
        // The root topic's centre is used instead when either stored coordinate lies more than 50
        // units before the page middle. Example: width 4000 and x 1000 give 2000 < 3900, so the
        // root centre is used.
        if (point.x * 2.0f < getDocument().getWidth() - 100.0f || point.y * 2.0f < getDocument().getHeight() - 100.0f) {
            ShapeNode root = getDocument().getRootTopic();
            if (root != null) {
                point.set(root.getCenter().toPointF());
            }
        }
        point.x *= zoom;
        point.y *= zoom;
        point.x -= getViewWidth() / 2.0f;
        point.y -= getViewHeight() / 2.0f;
        // Centred the same way as invalidateView, but animated over 100 ms.
        smoothScrollTo((int) point.x, (int) point.y, 100, null);
    }

    public void enterSelectMode() {
        interactionMode = 3;
    }

    /**
     * Animates from the current scroll to (x, y) over duration ms with deceleration; a given
     * adapter also receives the animator's start and end events.
     */
    public void smoothScrollTo(int x, int y, int duration, AnimatorListenerAdapter adapter) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int deltaX = x - scrollX;
        int deltaY = y - scrollY;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> smoothScroll(scrollX, deltaX, scrollY, deltaY, animation));
        if (adapter != null) {
            valueAnimator.addListener(adapter);
        }
        valueAnimator.start();
    }

    /**
     * Always the controller's active map; null before setDocAider is called.
     */
    @Override
    public DiagramPage getDocument() {
        EditorController controller = docAider;
        if (controller != null) {
            return controller.getActiveMap();
        }
        return null;
    }

    /**
     * Makes the next runPendingAction take the full-setup branch, and keeps loadDocument from
     * loading the HTML page again.
     */
    public void requestReset() {
        loadState.needsReset = true;
    }

    public void resetInput() {
        inputHandler.reset();
    }

    public void markReady() {
        loadState.ready = true;
    }

    public void resetInteractionMode() {
        interactionMode = 0;
    }

    /**
     * Shown only while a finger is down, so scale changes without touch show nothing. Positioned
     * for a 76 dp wide bubble centred horizontally, with its top 50 px above the middle.
     */
    public void showScaleBubble() {
        if (!actionDown) {
            return;
        }
        initScaleBubble();
        if (!bubbleShowing) {
            scaleBubble.showAtLocation(this, Gravity.NO_GRAVITY, getViewWidth() / 2 - DensityUtils.dpToPx(context, 76.0f) / 2,
                    getViewHeight() / 2 - 50);
        }
        if (scaleText != null) {
            // Example: density 3 gives min 0.3 and max 7.8; zoom 3 gives 2.7 / 7.5 = 36%.
            int percent = (int) Math.ceil((zoom - minZoom) / (maxZoom - minZoom) * 100.0f);
            if (percent > 100) {
                percent = 100;
            }
            // A result of 0 or below shows 1%; above 100 it was capped at 100.
            int shown = percent <= 0 ? 1 : percent;
            scaleText.setText(TextUtil.formatEnglish("%s%%", String.valueOf(shown)));
        }
        bubbleShowing = true;
    }

    /**
     * Pen drawings are reset and the scale bubble closed, since both are tied to the old screen
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        overlayRenderer.resetDrawing();
        dismissScaleBubble();
    }

    /**
     * The overlay renderer draws after the WebView, using the cached scroll, so its content sits
     * on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayRenderer.onDraw(canvas, getMScrollX(), getMScrollY());
    }

    /**
     * Ignored while pendingScrollAdjust is set or the pen is drawing; during text editing only a
     * finger-driven over-scroll reaches WebView.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!pendingScrollAdjust && !overlayRenderer.isPenEditing()) {
            if (editing && !touchDown) {
                return;
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Direction is recorded only while a finger is down and no adjustment runs; right and down
        // are true when the new offset is not greater than the old one.
        if (!scrollAdjusting && !touchReleased) {
            scrollRight = oldl >= l;
            scrollDown = oldt >= t;
        }
        // The cached offsets are updated before super and before the map is told. mapPoint,
        // mapRect and the overlay renderer all read these fields rather than
        // getScrollX/getScrollY.
        scrollOffsetX = l;
        scrollOffsetY = t;
        super.onScrollChanged(l, t, oldl, oldt);
        // Mode 2 runs one adjustment on this scroll and is then reset.
        if (scrollMode == 2) {
            adjustScrollIntoView();
            scrollMode = 0;
        }
        // ScrollThread needs this timestamp to be over 50 ms old before it may fire.
        lastScrollTime = System.currentTimeMillis();
        // Before any scale change, the first scroll after setFullScreen(true) re-centres on the
        // main idea and clears the flag.
        if (initialScale == -1.0f && pendingScrollAdjust) {
            pendingScrollAdjust = false;
            invalidateView();
        }
        EditorController controller = docAider;
        if (controller != null && controller.getActiveMap() != null) {
            docAider.getActiveMap().setScrollX(scrollOffsetX);
            docAider.getActiveMap().setScrollY(scrollOffsetY);
        }
        // A showing insert popup is shown again at the topic's new position.
        if (insertPopup.isShowing()) {
            showCalendarIntro();
        }
    }

    /**
     * Returns false, leaving the event to WebView, until onDocumentReady has run and while
     * onlyShow is set.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!touchEnabled || onlyShow)
            return false;

        touchX = event.getX();
        touchY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the per-tap flags, unpauses ScrollThread, remembers the
                // down point for the movement tests and tells SelectTool about the touch in page
                // coordinates.
                touchHandled = false;
                doubleTapHandled = false;
                longPressActive = false;
                touchReleased = false;
                actionDown = true;
                scrollPaused = false;
                touchDown = true;
                touchPoint.set(touchX, touchY);
                SelectTool.dashMode = false;

                docAider.getEditor().onTouchDown(mapPoint(touchX, touchY), 1);
                if (this.pageListener != null) {
                    this.pageListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement over 5 px from the down point on either axis closes the bubble menu.
                if (Math.abs(touchX - touchPoint.x) > 5 || Math.abs(touchY - touchPoint.y) > 5) {
                    dismissBubbleMenu();
                }
                // During a long press or while the editor is in edit state, moves go to
                // handlePointer with code 6 and are consumed, so WebView does not pan.
                if (!doubleTapHandled && (longPressActive || docAider.getEditor().isInEditState())) {
                    getDocAider().getEditor().handlePointer(mapPoint(touchX, touchY), 6);
                    return true;
                }
                int selectionFlags = getDocAider().getEditor().getSelectionFlags();
                // Code 4 when the selection flags have none of the bits 8 and 7 set, else 6. A
                // selected shape with a data link consumes the move when handlePointer returns
                // false.
                int eventState = (selectionFlags & 8) == 0 && (selectionFlags & 7) == 0 ? 4 : 6;
                if (getDocAider().getSelectedShape() != null && getDocAider().getSelectedShape().hasDataLink()
                        && !getDocAider().getEditor().handlePointer(mapPoint(touchX, touchY), eventState)) {
                    return true;
                }
                // The pen renderer may consume the move before the gesture detector sees it.
                if (overlayRenderer.handleMove(event, this.pageListener)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the touch state; touchReleased lets ScrollThread look for a settled
                // scroll.
                SelectTool.dashMode = false;
                dismissScaleBubble();
                scrollAdjusting = false;
                touchReleased = true;
                actionDown = false;
                touchDown = false;

                overlayRenderer.onUp(event, this.pageListener);

                // Ends a long-press drag: the up goes to SelectTool, the tool SVG is redrawn and
                // mode 1 refreshes the document. The event is consumed, so the gesture detector
                // never sees this up.
                if (!touchHandled && longPressActive) {
                    getDocAider().getEditor().onTouchUp(mapPoint(touchX, touchY), 8);
                    updateToolSvg();

                    if (interactionMode == 1) {
                        getDocAider().refreshDocument();
                        interactionMode = 0;
                    }

                    longPressActive = false;
                    return true;
                }

                longPressActive = false;

                // When the app is not editable and TimeUtils.isFastClick(2000) returns true, the
                // tap is finished at once with handleTouchUp and the detector is skipped.
                if (!AppConfig.isEditable() && TimeUtils.isFastClick(2000)) {
                    handleTouchUp();
                    return true;
                }
                if (docAider.getEditor().isInEditState()) {
                    docAider.getEditor().onTouchUp(mapPoint(touchX, touchY), 8);
                }
                break;
            // A cancelled gesture ends any pen stroke in progress.
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                overlayRenderer.finishPenStroke();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                overlayRenderer.onPointerDown(event, this.pageListener);
                break;
            default:
                break;
        }
        // Every other path gives the event to the gesture detector, and its result decides whether
        // WebView handles the event too.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 格式刷：1 全部图形，2 当前主题的子主题，3 同级主题，4 同层级主题，5 手动选择
     */
    public void applyFormatTo(int scope) {
        Vector<DiagramShape> shapes = new Vector<>();
        switch (scope) {
            // Scope 1 takes every attached shape of the page that is not a connector.
            case 1:
                for (int i = 0; i < getDocument().getShapeCount(); i++) {
                    DiagramShape shape = getDocument().getChild(i).asDiagramShape();
                    if (shape.isAttached() && !shape.isConnector()) {
                        shapes.add(shape);
                    }
                }
                break;
            case 2: {
                if (docAider.getCurrentTopic() == null) {
                    return;
                }
                // Scope 2 collects the current topic's children; scope 3 collects the children of
                // its parent, that is, the topic and its siblings.
                Vector<Topic> topics = new Vector<>();
                docAider.getCurrentTopic().collectChildren(topics, true, false, true);
                shapes.addAll(topics);
                break;
            }
            case 3: {
                if (docAider.getSelectedShape() == null) {
                    return;
                }
                Topic parent = docAider.getCurrentTopic().getParentTopic();
                if (parent == null) {
                    return;
                }
                Vector<Topic> topics = new Vector<>();
                parent.collectChildren(topics, false, false, true);
                shapes.addAll(topics);
                break;
            }
            case 4: {
                if (docAider.getSelectedShape() == null) {
                    return;
                }
                Topic parent = docAider.getCurrentTopic().getParentTopic();
                // Scope 4 counts the current topic's ancestors as its depth and gathers topics at
                // that depth under every root. Example: a topic whose parent is a root has depth
                // 1, so the sub-topics of every root are collected.
                int depth = 0;
                for (; parent != null; parent = parent.getParentTopic()) {
                    depth++;
                }
                Vector<Topic> roots = new Vector<>();
                getDocument().collectRootTopics(roots);
                for (int i = 0; i < roots.size(); i++) {
                    collectShapesAtDepth(shapes, roots.get(i), depth, 0);
                }
                break;
            }
            // Scope 5 only arms the brush: captureActiveShape enters drag mode and the next tap
            // applies it through applyActiveShape.
            case 5:
                ToastUtils.show(getContext(), getContext().getString(R.string.tip_click_shape), false);
                captureActiveShape();
                return;
            default:
                return;
        }
        // captureActiveShape starts drag mode, which is turned off again here because the targets
        // are already known.
        captureActiveShape();
        interactionMode = 0;
        applyShapesToActivePage(shapes);
    }

    /**
     * Skipped when the preference show_intro_calendar is 1 or there is no current topic. The popup
     * goes 20 px right of the topic, at its vertical centre plus the status bar height minus ten
     * times zoom.
     */
    public void showCalendarIntro() {
        if (((Integer) PrefsUtils.getDefaultValue(context, "show_intro_calendar", Integer.valueOf(0))).intValue() == 1) {
            return;
        }
        DiagramShape topic = docAider.getCurrentTopic();
        if (topic == null) {
            return;
        }
        RectF bounds = mapRect(topic.getBoundsFor(15));
        int x = (int) bounds.right + 20;
        int y = Math.round(bounds.centerY()) + ScreenUtils.getStatusBarHeight(context) - (int) (zoom * 10.0f);
        insertPopup.show(getContext(), this, x, y);
    }

    /**
     * Registers this view with the shared menu manager together with the dismissal callback.
     */
    public void initBubbleMenu() {
        BubbleMenuManager.getInstance().show(this, () -> onBubbleMenuDismissed());
    }

    /**
     * busy suppresses exactly one show and is always cleared afterwards.
     */
    public void toggleBubbleMenu() {
        DiagramShape shape = docAider.getSelectedShape();
        if (!docAider.busy && shape != null && !shape.isEditLocked(false)) {
            menuShowing = true;
            BubbleMenuManager.getInstance().showMenu();
        } else {
            dismissBubbleMenu();
        }
        docAider.busy = false;
    }

    /**
     * View to page, the counterpart of mapRect. Example: touch (100,50), scroll (200,100) and
     * zoom 2 give (150,75).
     */
    @Override
    public PointF mapPoint(float x, float y) {
        PointF point = new PointF();
        point.x = (scrollOffsetX + x) / zoom;
        point.y = (scrollOffsetY + y) / zoom;
        return point;
    }

    public final void handleTouchUp() {
        // Set first, so onSingleTapConfirmed does not run this again for the same tap.
        touchHandled = true;

        DiagramShape shape = getDocAider().getSelectedShape();   //之前选择的Shape
        SelectTool selectTool = getDocAider().getEditor();
        // The touch-up goes to SelectTool before comparing, so getCurrentShape reflects the tap; a
        // changed selection closes the bubble menu and insert popup.
        selectTool.onTouchUp(mapPoint(touchX, touchY), 8);

        if (selectTool.getCurrentShape() != shape) {
            if (menuShowing) {
                dismissBubbleMenu();
            }
            release();
        }
        DiagramShape hoverShape = selectTool.getHoverTopic();

        // While editing, a tap on the shape being edited restores the previous selection and
        // stops.
        if (editing) {
            if (hoverShape != null && hoverShape.getId() == TextEditUtil.selectionIndex) {
                if (shape != selectTool.getCurrentShape()) {
                    selectTool.select(shape);
                }
                return;
            }
            // A tap that moved at most 5 px first tests the area around the edited text; outside
            // it, the tap goes to the page action listener.
            if (!(Math.abs(touchX - touchPoint.x) > 5.0f) && !(Math.abs(touchY - touchPoint.y) > 5.0f)) {
                if (docAider.getActiveMap().findShapeById(TextEditUtil.selectionIndex) != null) {
                    // 编辑框四周留出的可点击区域
                    RectF bounds = mapRect(new RectF(TextEditUtil.textBounds));
                    float left = bounds.left;
                    float top = bounds.top;
                    // The area grows 40 px left and up and reaches at least 10 px past the text's
                    // scaled width and height. Example: mapped text at (100,200), width 50, height
                    // 20 and zoom 2 give at least (60,160) to (210,250).
                    int topLimit = (int) (top - 40.0f);
                    int rightLimit = (int) (TextEditUtil.textWidth * zoom + left + 10.0f);
                    int bottomLimit = (int) (TextEditUtil.textHeight * zoom + top + 10.0f);
                    float leftLimit = (int) (left - 40.0f);
                    if (left > leftLimit) {
                        bounds.left = leftLimit;
                    }
                    if (top > topLimit) {
                        bounds.top = topLimit;
                    }
                    if (bounds.right < rightLimit) {
                        bounds.right = rightLimit;
                    }
                    if (bounds.bottom < bottomLimit) {
                        bounds.bottom = bottomLimit;
                    }
                    if (bounds.contains(touchX, touchY)) {
                        if (shape != selectTool.getCurrentShape()) {
                            selectTool.select(shape);
                        }
                        return;
                    }
                }
                pageActionListener.handlePageEvent(this, hoverShape);
                if (pageListener != null) {
                    pageListener.setPopupMenuVisible(false);
                }
                return;
            }
            // A tap that moved more restores the previous selection.
            if (shape != selectTool.getCurrentShape()) {
                selectTool.select(shape);
            }
            return;
        }

        // Outside editing, a tap within 15 px is reported as a shape tap; then the tool resets,
        // the tool SVG is redrawn, drag mode applies the format brush and mode 1 refreshes the
        // document.
        if (Math.abs(touchX - touchPoint.x) < 15.0f && Math.abs(touchY - touchPoint.y) < 15.0f) {
            if (pageListener != null) {
                pageListener.onShapeTapped(false);
            }
        }
        updatePageListener();
        getDocAider().resetTool();
        SelectTool.dashMode = false;
        updateToolSvg();
        if (isDragMode()) {
            applyActiveShape();
        }
        if (interactionMode == 1) {
            interactionMode = 0;
            getDocAider().refreshDocument();
        }
        if (pageListener != null) {
            pageListener.setPopupMenuVisible(false);
        }
        // The bubble menu is left alone while scrolling. Otherwise it toggles when nothing was
        // selected before, the hovered shape has another id, or the menu is not showing.
        if (!scrolling) {
            if (editing) {
                if (menuShowing) {
                    dismissBubbleMenu();
                }
            } else {
                Shape current = getDocAider().getEditor().getHoverTopic();
                if (shape == null || current != null && shape.getId() != current.getId() || !menuShowing) {
                    toggleBubbleMenu();
                }
            }
        }
        this.longPressActive = false;
    }

    @Override
    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Called from LoadState's full setup; initialized makes the first successful render scroll to
     * the initial position.
     */
    public void onContentLoaded() {
        initialized = true;
        contentLoaded = true;
        createOverlaySvg();
        updateToolSvg();
    }

    /**
     * Every scroll path goes through here, and onScrollChanged then updates the cached offsets.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setActionDown(boolean x) {
        this.actionDown = x;
    }

    @Override
    public void setActiveInputType(int type) {
        inputHandler.recordMethod(type);
    }

    @Override
    public void setBubbleListener(EditCallback listener) {
        BubbleMenuManager.getInstance().applyTopicStyle(listener);
    }

    @Override
    public void setDocAider(EditorController docAider) {
        this.docAider = docAider;
    }

    /**
     * Each edit-state change also closes the insert popup.
     */
    @Override
    public void setEditStates(boolean editing) {
        this.editing = editing;
        release();
    }

    public void setInvalidateTool(boolean invalidateTool) {
        this.invalidating = invalidateTool;
    }

    public void setModified(boolean modified) {
        if (docAider.getDocumentHolder() != null) {
            docAider.getDocumentHolder().setModified(modified);
        }
    }

    public void setOnlyShow(boolean onlyShow) {
        this.onlyShow = onlyShow;
    }

    @Override
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setShowSwapPageFlag(int flag) {
        showSwapPageFlag = flag;
    }

    @Override
    public boolean isLoaded() {
        return contentLoaded;
    }

    /**
     * Returns the status bar height when the view's height is within 5 px of screenHeight, else 0.
     */
    public final int getStatusBarOffset() {
        if (Math.abs(getHeight() - screenHeight) > 5) {
            return 0;
        }
        return ScreenUtils.getStatusBarHeight(context);
    }

    public void scrollSelectionIntoView(boolean useRoot) {
        Rect rect;
        // Flag 1 targets the upper area left after max(screenHeight/2, 700) and the status bar
        // offset are taken off. Example: a screen 2000 high with offset 0 gives a target 1000
        // high.
        if (showSwapPageFlag == 1) {
            int max = Math.max(screenHeight / 2, 700);
            rect = new Rect(0, 0, screenWidth, screenHeight - max - getStatusBarOffset());
        } else {
            rect = new Rect(0, 0, screenWidth, screenHeight);
        }
        // The flag is consumed on every call.
        showSwapPageFlag = 0;
        rect.inset(5, 5);
        DiagramShape shape = docAider.getSelectedShape();
        if (shape == null && useRoot) {
            shape = getDocument().getRootTopic();
        }
        if (shape == null) {
            return;
        }
        // The shape's text box, converted to view pixels, is animated over 200 ms from the cached
        // scroll so its centre meets the target's centre; the root topic stands in only when
        // useRoot is true.
        PointF origin = shape.getTextHolder().getPosition();
        RectF bounds = mapRect(new RectF(origin.x, origin.y, shape.getTextHolder().getWidth() + origin.x,
                origin.y + shape.getTextHolder().getHeight()));
        final int deltaY = (int) (bounds.centerY() - rect.centerY());
        final int deltaX = (int) (bounds.centerX() - rect.centerX());
        if (deltaY != 0 || deltaX != 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(200L);
            final int startY = (int) scrollOffsetY;
            final int startX = (int) scrollOffsetX;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    int y = (int) (startY + deltaY * fraction);
                    int x = (int) (startX + fraction * deltaX);
                    EDWebView.this.scrollTo(x, y);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Converts in place and returns the same object: adds the cached scroll, then divides by zoom
     * only while a document is open. Example: (100,50), scroll (200,100) and zoom 2 give (150,75).
     */
    public PointF toPagePoint(PointF point) {
        point.offset(scrollOffsetX, scrollOffsetY);
        if (getDocument() != null) {
            point.x /= zoom;
            point.y /= zoom;
        }
        return point;
    }

    public void dismissInsertPopup() {
        insertPopup.dismiss();
    }

    public int getViewWidth() {
        if (getWidth() == 0) {
            return ScreenUtils.getScreenWidth(context);
        }
        return getWidth();
    }

    public boolean canInsertChild() {
        if (docAider.getCurrentTopic() != null) {
            return !LayoutConstants.isRadialMode(docAider.getCurrentTopic().getLayout());
        }
        return true;
    }

    /**
     * Read-only documents never edit. Backgrounds, images, boundaries and clip art are not opened;
     * relationship connectors always carry text and are.
     */
    public void startEdit(DiagramShape shape) {
        if (!AppConfig.isEditable()) {
            return;
        }
        if (shape != null) {
            if (shape.asRect() == null && (shape.isBackground() || shape.asFlags() != null
                    || shape.asBoundary() != null || shape.asClipArt() != null)) {
                return;
            }
            if (pageListener != null) {
                pageListener.edit();
            }
        }
    }

    /**
     * Removes the previous render's children, then pushes the overlay again with the frame time;
     * the mark layer is updated first only when markDirty is set.
     */
    public void onFrame(long frameTime) {
        DomNode rendered = this.renderedSvg;
        if (rendered != null) {
            rendered.removeChildNodes(this);
        }
        if (overlaySvg != null) {
            if (markDirty) {
                getDocument().setDisplayNone(this, markSvg, true);
                // The mark layer is pushed only when updateBackgroundSvg reports a change.
                if (getDocument().updateBackgroundSvg(this, markSvg)) {
                    markSvg.updateInnerHtmlTimed(this, svgCallback, frameTime);
                }
                TextEditUtil.updatePosition(this);
            }
            overlaySvg.updateInnerHtmlTimed(this, svgCallback, frameTime);
            markDirty = false;
            updateToolSvg();
            this.renderedSvg = overlaySvg;
        }
        if (pageListener != null) {
            pageListener.onDocumentReadyFlag();
        }
        // Outside editing, a finished frame clears scrollAdjusting.
        if (!editing) {
            scrollAdjusting = false;
        }
    }

    /**
     * Same setup as the one-argument constructor, with the layout attributes passed to WebView.
     */
    public EDWebView(Context context, AttributeSet attrs) {
        super(createLegacyContext(context), attrs);
        this.onInitView();
    }

    @Override
    public View getView() {
        return this;
    }

    public void onViewReset() {
    }

    /** The page shown is the editor's active map: attaching the shape's document draws it again. */
    @Override
    public void attachDocument(DiagramShape diagramShape) {
        refreshView();
    }

    public ActionManager getUndoManager() {
        DiagramPage page = getDocument();
        return page != null ? page.getUndoManager() : null;
    }

    @Override
    public boolean canUndo() {
        return getUndoManager() != null && getUndoManager().canUndo();
    }

    /**
     * refreshPage after undo redraws the mark layer as well.
     */
    @Override
    public void undo() {
        if (canUndo()) {
            getUndoManager().undo();
            refreshPage();
        }
    }

    @Override
    public void redo() {
        if (getUndoManager() != null && getUndoManager().canRedo()) {
            getUndoManager().redo();
            refreshPage();
        }
    }

    /** Drops the redo steps of the page as well as the web view's own history. */
    @Override
    public void clearHistory() {
        super.clearHistory();
        if (getUndoManager() != null) {
            getUndoManager().clearRedo();
        }
    }

    /** Also true while the mark layer waits to be rendered again. */
    @Override
    public boolean isDirty() {
        return super.isDirty() || markDirty;
    }

    @Override
    public void flush() {
        if (markDirty) {
            refreshView();
        }
    }

    /**
     * markDirty makes the posted onFrame redraw the mark layer too.
     */
    @Override
    public void refreshPage() {
        markDirty = true;
        refreshView();
    }

    /** Rebuilds the overlay and renders it on the next frame. */
    @Override
    public void refreshView() {
        if (viewListener != null) {
            viewListener.recycle();
        }
    }

    /**
     * False when no page or document model exists.
     */
    @Override
    public boolean hasPendingChanges() {
        DiagramPage page = getDocument();
        return page != null && page.getDocumentModel() != null && page.getDocumentModel().isModified();
    }

    /** Opens the text editor on the selected shape. */
    @Override
    public void enterEditMode() {
        if (docAider != null) {
            startEdit(docAider.getSelectedShape());
        }
    }

    /** Closes the page's text editor and draws the page again. */
    @Override
    public void commitEdit() {
        TextEditUtil.finishEdit(this);
        setEditStates(false);
        refreshPage();
    }

    /**
     * Only while editing: the edit is committed, then the end is reported.
     */
    @Override
    public void finishEditing() {
        if (editing) {
            commitEdit();
            if (pageListener != null) {
                pageListener.onEditEnd();
            }
        }
    }

    @Override
    public void exitEditMode() {
        finishEditing();
        if (pageListener != null) {
            pageListener.onExitEdit();
        }
    }

    /** Commits any text edit and asks the host to save the document. */
    @Override
    public void save() {
        // saving is true during the commit and onSave and is cleared in finally even when either
        // throws.
        saving = true;
        try {
            if (editing) {
                commitEdit();
            }
            if (pageListener != null) {
                pageListener.onSave();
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
        if (viewListener != null) {
            viewListener.setFullScreen(isFullScreen);
        }
    }

    @Override
    public void setEDShapeEditController(EDShapeEditController controller) {
        this.shapeEditController = controller;
    }

    @Override
    public EDShapeEditController getEDShapeEditController() {
        return shapeEditController;
    }

    /**
     * Keeps ScrollThread from firing until the next touch and closes the insert popup.
     */
    @Override
    public void pause() {
        pauseAutoScroll();
        release();
    }

    @Override
    public void setNeedShowBubbleMenu(boolean needShowBubbleMenu) {
        this.needShowBubbleMenu = needShowBubbleMenu;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean isSwapPageShown() {
        return showSwapPageFlag > 0;
    }

    @Override
    public void setScrollOffset(float scrollX, float scrollY) {
        scrollTo((int) scrollX, (int) scrollY);
    }

    /**
     * Only applies when the layout params support margins; otherwise the call does nothing.
     */
    @Override
    public void setMargins(int i, int i1, int i2, int i3) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(i, i1, i2, i3);
            requestLayout();
        }
    }

    @Override
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Stops ScrollThread and closes the insert popup, bubble menu and scale bubble; close and
     * detachView use it.
     */
    @Override
    public void releaseResources() {
        stopScrollThread();
        release();
        dismissBubbleMenu();
        dismissScaleBubble();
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
    }

    /** Ends editing; the next load sets the page up in full again. */
    @Override
    public void reset() {
        finishEditing();
        release();
        // needsReset makes the next runPendingAction take the full-setup branch and keeps
        // loadDocument from loading the HTML page again.
        requestReset();
        contentLoaded = false;
        scrollTo(0, 0);
    }

    @Override
    public void setPenEditing(boolean isPenEditing) {
        this.penEditing = isPenEditing;
    }

    /**
     * Gate for first content setup. runPendingAction does nothing until both loadDocument (ready) and
     * onPageFinished (pageFinished) have happened, in either order. Both flags stay true
     * afterwards, so later loadDocument calls run the action at once.
     */
    public class LoadState {
        /**
         * Set by markReady on every loadDocument call.
         */
        public boolean ready;
        public boolean pageFinished;
        public boolean needsReset;

        public LoadState() {
        }

        /**
         * The controller depth picks the action; needsReset overrides it with 0 once and is then
         * cleared.
         */
        public void runPendingAction() {
            if (ready && pageFinished) {
                int roundState = EDWebView.this.getDocAider().getDepth();
                if (needsReset) {
                    needsReset = false;
                    roundState = 0;
                }

                switch (roundState) {
                    // Full setup: builds the overlay, enables touch and reports the page ready.
                    case 0:
                        EDWebView.this.onContentLoaded();
                        EDWebView.this.onDocumentReady();
                        if (EDWebView.this.pageListener != null) {
                            EDWebView.this.pageListener.onPageReady();
                        }
                        break;
                    case 1:
                        // Refresh that keeps the selection.
                        EDWebView.this.getDocAider().setUpdating(true);
                        EDWebView.this.getDocAider().refreshViews();
                        EDWebView.this.getDocAider().refreshDocument();
                        EDWebView.this.getDocAider().clearOverlay();
                        break;
                    case 2:
                        // Like case 1, but the bubble menu closes and the selection is cleared
                        // first, and the overlay is cleared before the document refresh.
                        EDWebView.this.dismissBubbleMenu();
                        EDWebView.this.getDocAider().setSelectedShape(null);
                        EDWebView.this.getDocAider().setUpdating(true);
                        EDWebView.this.getDocAider().refreshViews();
                        EDWebView.this.getDocAider().clearOverlay();
                        EDWebView.this.getDocAider().refreshDocument();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Detector callbacks for taps, flings, scrolls and long presses; they share the touch flags
     * with onTouch.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only the first double tap per gesture acts, and only in an editable app; true is
            // returned even when nothing happens.
            if (!doubleTapHandled && AppConfig.isEditable() && getDocAider() != null) {
                final SelectTool selectTool = getDocAider().getEditor();
                if (selectTool == null) {
                    return true;
                }
                // Repeats the ACTION_UP cleanup, then finishes the tap in SelectTool.
                doubleTapHandled = true;
                SelectTool.dashMode = false;
                dismissScaleBubble();
                scrollAdjusting = false;
                touchReleased = true;
                actionDown = false;
                longPressActive = false;
                dismissBubbleMenu();
                selectTool.onTouchUp(mapPoint(touchX, touchY), 8);
                updatePageListener();
                updateToolSvg();
                if (interactionMode == 1) {
                    getDocAider().refreshDocument();
                }
                // Nothing under the tap: the point goes to setOffset, which inserts a floating
                // topic or moves the text origin. A shape under it: 200 ms later the editor opens
                // on the selection, or while editing the edit state is refreshed when another
                // shape was hit.
                if (selectTool.getCurrentShape() == null) {
                    if (viewListener != null) {
                        viewListener.setOffset(mapPoint(touchX, touchY));
                    }
                } else if (interactionMode != 1) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (selectTool.getCurrentShape() == null) {
                                return;
                            }
                            if (editing) {
                                if (selectTool.getCurrentShape().getId() != TextEditUtil.selectionIndex) {
                                    TextEditUtil.refreshEditState(EDWebView.this);
                                }
                            } else if (docAider.getSelectedShape() != null) {
                                startEdit(docAider.getSelectedShape());
                            }
                        }
                    }, 200L);
                }
                if (pageListener != null) {
                    pageListener.setPopupMenuVisible(false);
                }
                interactionMode = 0;
            }
            return true;
        }

        /**
         * The pen renderer sees every down first; the base listener returns false.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            overlayRenderer.onDown(e, pageListener);
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // While the pen is drawing, flings are consumed and do not scroll.
            if (overlayRenderer.isPenEditing())
                return true;

            scrollRight = velocityX > 0.0f;
            scrollDown = velocityY > 0.0f;
            // Up to 7000 px/s on both axes the base listener is called with velocities scaled by
            // 0.001; it returns false, leaving the fling to WebView.
            if (!(Math.abs(velocityX) > 7000.0f) && !(Math.abs(velocityY) > 7000.0f)) {
                return super.onFling(e1, e2, velocityX * 0.001f, velocityY * 0.001f);
            }
            final int startX = EDWebView.this.getScrollX();
            final int startY = EDWebView.this.getScrollY();

            // Faster flings scroll by their own animation from 0 to 100 over 250 ms plus 0.005 ms
            // per px/s, subtracting 0.2 times the velocity in total. Example: 8000 px/s lasts 290
            // ms and moves the scroll 1600 px against the velocity's sign.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);
            valueAnimator.setInterpolator(new DecelerateInterpolator(0.7f));
            valueAnimator.setDuration((long) (Math.max(Math.abs(velocityX), Math.abs(velocityY)) * 0.005f + 250.0f));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    EDWebView.this.scrollTo((int) (startX - velocityX * value * 0.002f),
                            (int) (startY - value * velocityY * 0.002f));
                }
            });
            valueAnimator.start();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long-press drag starts only outside text editing, in an editable app, when the
            // editor is not in edit state; outside editing the popup menu is shown either way,
            // while editing the flag is cleared.
            if (!editing && AppConfig.isEditable() && !docAider.getEditor().isInEditState()) {
                longPressActive = true;
                getDocAider().getEditor().onLongPressStart(6);
                dismissBubbleMenu();
            }
            if (!editing) {
                if (pageListener != null) {
                    pageListener.setPopupMenuVisible(true);
                }
            } else {
                longPressActive = false;
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A long-press drag blocks panning, and the pen renderer may consume the scroll next.
            if (longPressActive) {
                return true;
            }
            if (overlayRenderer.onScroll(e2, pageListener)) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Skipped after a double tap, and handleTouchUp runs only when no other path has
            // already finished the tap.
            if (doubleTapHandled)
                return true;
            if (!touchHandled) {
                handleTouchUp();
            }
            return false;
        }
    }

    /**
     * 滚动停止后检查画布内容是否移出可见区域
     */
    public class ScrollThread extends Thread {
        /**
         * Offsets seen at the previous qualifying poll; a match with the cached offsets means
         * scrolling has stopped.
         */
        public float lastX;
        public float lastY;

        /**
         * Polls every 50 ms. It posts adjustScrollIntoView to the UI thread only after the finger is up, no
         * adjustment or pause is active, at least 50 ms have passed since the last scroll, and the
         * offset has not changed since the previous poll. adjustScrollIntoView sets scrollPaused,
         * so it fires once per settle and waits until ACTION_DOWN or resumeAutoScroll clears the
         * pause.
         */
        @Override
        public void run() {
            super.run();
            while (EDWebView.this.running) {
                // An interrupt is posted to the exception bus and the loop continues; only running
                // ends it.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    LiveDataBus.get().with("bus_key_exception", Exception.class).post(e);
                    e.printStackTrace();
                }
                if (!scrollAdjusting && touchReleased && !scrollPaused
                        && System.currentTimeMillis() - lastScrollTime > 50L) {
                    // A settled position needs two qualifying polls in a row with equal offsets,
                    // so at least about 100 ms pass after the last scroll.
                    if (lastX == scrollOffsetX && lastY == scrollOffsetY) {
                        EDWebView.this.scrollPaused = true;
                        EDWebView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                EDWebView.this.adjustScrollIntoView();
                            }
                        });
                        continue;
                    }
                    lastX = scrollOffsetX;
                    lastY = scrollOffsetY;
                }
            }
        }
    }
}
