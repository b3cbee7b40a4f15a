/*
 * Hosts an editable mind map inside a WebView that loads a local edit page and shows the map
 * through SVG canvases attached to that page. Touches go through onTouch, then the GestureDetector
 * and GestureListener, and end in finishTouch, which commits the selection, refreshes the
 * selection layer and shows or hides the bubble toolbar. onScaleChanged stores the zoom and
 * onScrollChanged stores the scroll offsets; every conversion between screen pixels and document
 * units multiplies or divides by the zoom and adds or subtracts the offsets. A ScrollWatchThread
 * polls the same fields and, once scrolling has settled, posts scrollIntoView to bring a drifted
 * document back into sight. setDocAider, setEditTextListener and setScrollFrameLayout are needed
 * before enableTouch, because most handlers call them without null checks.
 */
package com.melnoro.edbean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.mindmap.core.AppConfig;
import core.mindmap.editor.AppState;
import core.mindmap.editor.DrawableRes;
import core.mindmap.editor.LayoutRes;
import core.mindmap.editor.ResId;
import com.melnoro.edbean.R.string;
import core.mindmap.editor.model.Anchor;
import core.mindmap.editor.model.DocCommand;
import core.mindmap.editor.model.DocConstants;
import core.mindmap.editor.model.DocUpdater;
import core.mindmap.editor.model.Document;
import core.mindmap.editor.model.FormatPack;
import core.mindmap.editor.model.LinkedShape;
import app.mindmap.layout.SelectTool;
import core.mindmap.editor.model.Session;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.DomNode;
import core.mindmap.editor.model.SvgGlobals;
import app.mindmap.layout.Topic;
import core.mindmap.editor.model.TopicKinds;
import core.mindmap.editor.model.TouchOps;
import core.mindmap.editor.model.format.FormatKeys;
import core.mindmap.editor.model.format.Metrics;
import core.mindmap.editor.model.geometry.OutlineBuilder;
import core.mindmap.editor.model.geometry.PooledPath;
import j.h.c.h.svg.TextFormat;
import core.mindmap.editor.model.text.TextSnapshot;
import app.edit.command.ActionManager;
import core.mindmap.editor.model.undo.UndoTypes;
import core.mindmap.editor.widget.BubbleView;
import core.mindmap.editor.widget.DocAider;
import core.mindmap.editor.widget.ViewListener;
import app.util.ClickUtils;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 导图编辑View
 */
public class EDView extends WebView implements View.OnTouchListener {
    public static int DEFAULT_TIMEOUT = 1000;
    /**
     * bubblePopup shows the BubbleView action toolbar above or below the selection, and scalePopup
     * shows the zoom percentage while pinching. Each is created once, by initBubble and
     * initScalePopup.
     */
    public PopupWindow bubblePopup, scalePopup;

    // 编辑模式
    public enum EditMode {
        NONE,           // 编辑形
        INSERT_RELATE,  // 插入联动线模式
        APPLY_STYLE,    // 应用画笔风格
        /**
         * Entered through enterSearchMode and left through resetEditMode.
         */
        SEARCH_MODE,
    }

    // 形状类型
    public enum ShapeType {
        ShapeComment(800),//评论
        ShapeNote(801),//备注
        ShapeAttachment(802),//附件
        ShapeHyperlink(803),//链接
        ShapeTaskInfo(804),//任务信息
        ShapeSlidePage(805),//幻灯片
        ShapeAttachBegin(1001), ShapeAttachEnd(2000), // 落在该区间的附件Shape
        ShapeActionBegin(2001), ShapeActionEnd(3000), // 功能性Shape
        ShapeHyperlinkBegin(3001), ShapeHyperlinkEnd(4000), // 落在该区间的超连接Shape
        ShapeSlideBegin(4001), ShapeSlideEnd(5000), // 落在改区间的幻灯片类型
        ;
        /**
         * Numeric code for the constant. The Begin/End pairs bound ranges of codes, for example
         * 1001 to 2000 for attachment shapes, as their comments say.
         */
        public int num;

        ShapeType(int n) {
            num = n;
        }
    }

    // 编辑文字回调
    public interface EditTextListener {
        /**
         * updateUndoState calls this with the undo manager's canUndo() as horizontal and canRedo()
         * as vertical, so the parameter names do not describe what the two flags carry.
         */
        void onContentSize(boolean horizontal, boolean vertical);

        /**
         * Forwarded from the view listener's onScrollEnd.
         */
        void onScrollEnd();

        /**
         * finishTouch passes true when the SelectTool has no current shape after the tap, and
         * false when one is still current.
         */
        void onModified(boolean flag);

        /**
         * Called on every ACTION_DOWN, after the SelectTool has received the touch-down point in
         * document units.
         */
        void onTouchDown();

        /**
         * Fired for the eET_Doc_Modified event in dispatchEditEvent.
         */
        void onDocModified();

        /**
         * Receives the text snapshot applyTextFormat takes before it opens its undo action, so the
         * listener can apply it later through applyEditFormat.
         */
        void onTextFormatApplied(TextSnapshot snapshot);

        /**
         * updateBubbleButtons calls this after every selection change. Boundary and summary shapes
         * pass the paste flag and false, connectors pass false twice, and other shapes and an
         * empty selection pass true twice.
         */
        void onToolbarState(boolean toolbar, boolean root);

        /**
         * Only called from the bubble button, and only when a shape is selected.
         */
        void onSelectionUpdate();

        /**
         * Called after a tap is finished, after a long-press release, after a double tap that
         * selects by position, and when the view listener reports a changed shape.
         */
        void onSelectionEnd();

        /**
         * Fired after page data reloads and after theme or theme-effect changes.
         */
        void onStyleChanged();

        /**
         * Fired by finishTouch only when the finger moved less than 5 pixels from the down
         * position on both axes.
         */
        void onShapeTapped();

        /**
         * Fired when text editing starts. It is skipped when the current shape's topic uses the
         * circle or sector layout.
         */
        void onEditStarted();

        /**
         * Called at the end of commitCanvas, and by svgListener on the first successful load after
         * onDocLoaded.
         */
        void onRefreshRequested();

        /**
         * Only called from the bubble's input button while a shape is selected.
         */
        void onInputEnd();

        /**
         * Called on request, and by buildCanvas when the document has more than 800 nodes.
         */
        void onScrollRequested();

        void onLayoutRequested();

        /**
         * Called after repaint has built a fresh canvas.
         */
        void onRepaint();

        /**
         * Called from a java.util.Timer thread 100 ms after a successful canvas load while a
         * reload is pending, so implementations run off the UI thread.
         */
        void onAnimationEnd();

        /**
         * Called with false,true when the selection is cleared and with true,true when it is
         * restored.
         */
        void onSelectionChanged(boolean selected, boolean smart);
    }

    /**
     * The bubble's copy, move, select and edit buttons pass the DocAider's selected topic to these
     * methods and then close the bubble.
     */
    public interface ShapeClickListener {
        void onShapeEdited(Topic topic);

        void onShapeCopied(Topic topic);

        void onShapeMoved(Topic topic);

        void onShapeSelected(Topic topic);
    }

    public EditTextListener editTextListener;
    public ShapeClickListener shapeClickListener;
    public GestureListener gestureListener;
    public GestureDetector gestureDetector;

    // view相关
    public boolean bubbleShowing;
    /**
     * Guard against re-entry for updateLayers and refreshSelectLayer. While a render or update of
     * the selection layer runs, a nested call returns at once.
     */
    public boolean refreshing;

    public EditMode editMode;

    public BubbleView bubbleView;
    public DocAider docAider;
    public ScrollFrameLayout scrollFrame;

    /**
     * Created in initViewListener. The DocAider side calls it back for repaint, scrolling,
     * selection and editing state.
     */
    public ViewListener viewListener;

    // 当前的svg
    public DomNode canvasSvg;
    public DomNode previousCanvas;
    /**
     * Overlay SVG with z-index 2, drawn above base canvases, which have z-index 0. createCanvas
     * builds a new one on each attachCanvas.
     */
    public DomNode overlaySvg;

    public Context context;

    /**
     * Consumed once by whichever runs first: onScaleChanged, the 100 ms timer in svgListener, or
     * onScrollChanged (the last only before any scale callback). Centering on the root or
     * notifying onAnimationEnd follows.
     */
    public boolean reloadRequested;
    //重新计算内容
    public boolean reloadPending;
    /**
     * Set by eET_ToggleDrill_Changed or by the view listener. The next successful canvas load
     * clears it and animates to the selection.
     */
    public boolean recenterPending;

    // 设备类型
    public int screenWidth; // 屏幕宽
    public int screenHeight;
    /**
     * Callback passed to canvas load and replace calls. Its branches decide what follows a
     * successful render.
     */
    public DomNode.ResultCallback svgListener;

    // 上次交互记录
    public PointF lastTouchPoint;

    //子Thread监听
    public volatile boolean threadRunning;
    public ScrollWatchThread scrollWatcher;

    /**
     * Set by onDocLoaded. Until then buildCanvas and updateLayers return without work.
     */
    public boolean docLoaded;
    public boolean scalePopupShown;
    /**
     * Set through the view listener's markDirty. The next commitCanvas then clears and re-renders
     * the overlay layers before swapping the base canvas.
     */
    public boolean svgDirty;
    /**
     * Set by buildCanvas and cleared by commitCanvas, so at most one new base canvas waits between
     * commits.
     */
    public boolean canvasAttached;
    public boolean editing;
    /**
     * While true, onScrollChanged keeps the direction flags unchanged and the watcher thread skips
     * its checks.
     */
    public boolean autoScrolling;
    public boolean shouldExtendPage;
    /**
     * False from ACTION_DOWN until ACTION_UP or a double tap. The watcher thread only acts while
     * it is true.
     */
    public boolean touchIdle;
    /**
     * Set by the watcher before it posts an auto-scroll, and by scrollIntoView. Only ACTION_DOWN
     * and resetScrollFlags clear it, so after one settle pass no further auto-scroll is posted
     * until the next touch.
     */
    public boolean scrollAnimating;

    // 当前缩放级别
    public float zoom = 1f;
    // 首次缩放回调时的缩放级别
    public float initialZoom = -1f;
    // 支持的缩放级别
    public float minZoom;
    public float maxZoom;
    public int bubbleY;
    public int pendingScrollX;

    /**
     * Shape whose formatting the format painter copies. startFormatPainter sets it, using the
     * container's main shape when the selection sits inside a container.
     */
    public Shape formatSource;
    public float touchX, touchY;
    /**
     * Where the finger went down, compared against a 5-pixel limit to tell taps from drags.
     */
    public PointF downPosition = new PointF();
    /**
     * Set by finishTouch so a later onSingleTapConfirmed does not finish the same tap again after
     * the read-only path in onTouch.
     */
    public boolean tapConsumed;
    /**
     * Set by onDoubleTap and reset on the next ACTION_DOWN. While true, single-tap confirmation
     * and long-press moves are ignored.
     */
    public boolean doubleTapping;
    /**
     * onTouch returns false while this is false, so the WebView handles touches on its own until
     * enableTouch is called.
     */
    public boolean touchEnabled;
    /**
     * Set by onLongPress. While true, moves are sent to the SelectTool as long-press drags and
     * ACTION_UP releases them without the gesture detector.
     */
    public boolean longPressActive = false;

    /**
     * Direction flags read by scrollIntoView to decide which edge to check first. onScrollChanged,
     * onFling and scrollByDoc set them.
     */
    public boolean scrollDown;
    public boolean scrollRight;
    /**
     * Last scroll position in screen pixels, copied in onScrollChanged. Coordinate conversions use
     * this copy rather than getScrollX/getScrollY.
     */
    public float scrollOffsetX;
    public float scrollOffsetY;
    /**
     * Time of the last onScrollChanged. The watcher waits until more than 50 ms have passed before
     * testing whether scrolling has stopped.
     */
    public long lastScrollTime;
    /**
     * True only while a finger is down. showZoomBubble does nothing otherwise, so programmatic
     * zooms show no percentage.
     */
    public boolean touching;

    // API 21 - 23 使用新的Configuration创建Context
    public static Context wrapContext(Context context) {
        Context baseContext = context;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 21 && sdkInt <= 23) {
            baseContext = context.createConfigurationContext(new Configuration());
        }
        return baseContext;
    }

    /**
     * The context is wrapped before super so the WebView itself is built on it. init then
     * configures settings, loads the edit page and starts the watcher thread.
     */
    public EDView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        init();
    }

    public DocAider getDocAider() {
        return docAider;
    }

    /**
     * Returns null when no DocAider has been set yet, which most callers check before using the
     * document.
     */
    public Document getDocument() {
        DocAider docAider = this.docAider;
        if (docAider != null) {
            return docAider.getDocument();
        }
        return null;
    }

    /**
     * Returns the cached offset from onScrollChanged, not the live getScrollY value.
     */
    public float getMScrollY() {
        return scrollOffsetY;
    }

    /**
     * Requires setDocAider to have been called first.
     */
    public SelectTool getSelectTool() {
        return docAider.getSelectTool();
    }

    public boolean getShouldExtendPage() {
        return shouldExtendPage;
    }

    public ViewListener getViewListener() {
        return viewListener;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The flag is cleared even when the popup is null, so the next showZoomBubble shows it again.
     */
    public void dismissScalePopup() {
        if (scalePopupShown) {
            if (scalePopup != null) {
                scalePopup.dismiss();
            }
        }
        scalePopupShown = false;
    }

    /**
     * Order matters: the context, screen size and zoom come first, then the bubble, WebView
     * settings and clients, the page load, gesture handling, the watcher thread, the zoom range,
     * the scale popup, svgListener and finally the view listener. svgListener only runs once a
     * canvas load is issued after onDocLoaded, so creating it after loadUrl is enough.
     */
    public final void init() {
        context = getContext();
        editMode = EditMode.NONE;

        // 当前屏幕大小
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);


        new RectF();
        new RectF();

        lastTouchPoint = new PointF();

        // default not editable
        touchEnabled = false;

        // Starts with Metrics' scale so conversions before the first onScaleChanged use the same
        // factor as the document.
        Float fd = Metrics.getScale();
        zoom = fd.floatValue();

        // 绘制气泡工具条
        initBubble();

        final WebSettings settings = getSettings();
        // Allows mixed content on Lollipop and later, where this setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

        // Zoom
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);

        // Hide zoom controls
        settings.setDisplayZoomControls(false);

        // File resources may load, but scripts get no file or cross-origin reads
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);

        // An empty WebChromeClient keeps the default browser-chrome behaviour.
        setWebChromeClient(new WebChromeClient() {
        });

        // Remote debugging of the page follows the app's DEBUG flag.
        WebView.setWebContentsDebuggingEnabled(AppConfig.DEBUG);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (initialZoom == -1f) {
                    initialZoom = oldScale;
                }
                zoom = newScale;
                if (getDocument() != null) {
                    getDocument().setZoom(zoom);
                }

                super.onScaleChanged(view, oldScale, zoom);

                showZoomBubble();

                if (reloadRequested) {
                    reloadRequested = false;
                    scrollToCenter();
                }

                if (docAider != null && docAider.getDocument() != null) {
                    docAider.getDocument().updateZoom(zoom);
                }
            }
        });

        // The map is drawn into this local page. Canvas and overlay SVG nodes are later attached
        // to it through DomNode calls.
        loadUrl("file:///android_asset/edit/edit.html");
        // This view is its own touch listener. onTouch feeds the gesture detector as its last
        // step.
        setOnTouchListener(this);

        // 手势监听
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        //启动滚动监听
        startScrollWatcher();
        // 缩放范围为密度的0.1到2.6倍
        minZoom = DensityUtils.getDensity(getContext()) * 0.1F;
        maxZoom = DensityUtils.getDensity(getContext()) * 2.6F;

        // 初始化缩放气泡
        initScalePopup();

        // Empty results are ignored and only "success" acts. The branches run in priority order:
        // first-load refresh, then a reload timer, then recentering on the selection, then an
        // auto-scroll after scrollByDoc (scrollState 1), and finally revealing the selection when
        // a swap-page flag is set.
        svgListener = new DomNode.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result))
                    return;
                if ("success".equals(result)) {
                    if (reloadPending) {
                        reloadPending = false;
                        editTextListener.onRefreshRequested();
                    } else if (reloadRequested) {//重新渲染布局
                        scrollState = 0;
                        // The Timer thread rechecks reloadRequested after 100 ms, because
                        // onScaleChanged or onScrollChanged may already have consumed it on the UI
                        // thread.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (reloadRequested) {
                                    reloadRequested = false;
                                    if (editTextListener != null) {
                                        editTextListener.onAnimationEnd();
                                    }
                                }
                            }
                        }, 100L);
                    } else {
                        if (recenterPending) {
                            recenterPending = false;
                            scrollState = 0;
                            scrollToSelection();
                        } else {
                            // scrollState 1 comes from scrollByDoc, so a render that followed a
                            // document-driven scroll ends with scrollIntoView.
                            if (scrollState == 1 && getDocument() != null) {
                                autoScroll(EDView.this);
                            } else if (swapPageFlag > 0) {
                                scrollToShowSelection(true);
                            }
                        }
                    }
                }
            }
        };

        initViewListener();
    }

    /**
     * Builds the toolbar and wires its buttons. Most actions first end any text input in the
     * DocAider so the edit is committed, then run their action and close the bubble.
     */
    public void initBubble() {
        bubbleView = new BubbleView(context);
        BubbleView.BubbleListener bubbleListener = new BubbleView.BubbleListener() {
            @Override
            public void onCopyShapeClick() {
                if (shapeClickListener != null)
                    shapeClickListener.onShapeCopied(docAider.getSelectedTopic());
                dismissBubble();
            }

            @Override
            public void onRefreshClick() {
                // Applies the map file's pending command to the current selection through
                // refreshDocState.
                docAider.endTextInput();
                refreshDocState();

                dismissBubble();
            }

            @Override
            public void onSelectionUpdateClick() {
                if (docAider.getSelectedShape() != null && editTextListener != null) {
                    editTextListener.onSelectionUpdate();
                }
            }

            @Override
            public void onSelectShapeClick() {
                if (shapeClickListener != null)
                    shapeClickListener.onShapeSelected(docAider.getSelectedTopic());
                dismissBubble();
            }

            @Override
            public void onMoveShapeClick() {
                if (shapeClickListener != null)
                    shapeClickListener.onShapeMoved(docAider.getSelectedTopic());
                dismissBubble();
            }

            @Override
            public void onTextFormatClick() {
                docAider.endTextInput();
                applyTextFormat(docAider.getSelectedShape());

                dismissBubble();
            }

            @Override
            public void onDeleteClick() {
                docAider.endTextInput();
                docAider.deleteSelection();

                dismissBubble();
            }

            @Override
            public void onEditTextClick() {
                docAider.endTextInput();
                docAider.editText();

                dismissBubble();
            }

            // Pastes once. dismissBubble clears bubbleShowing first, so the following showBubble
            // places a fresh bubble over the current selection instead of toggling it off.
            @Override
            public void onPasteClick() {
                docAider.endTextInput();

                pasteClipboard(false, false);
                if (viewListener != null) {
                    viewListener.repaint();
                }

                dismissBubble();
                showBubble();
            }

            @Override
            public void onPasteAllClick() {
                docAider.endTextInput();

                // Runs the pending command before pasting with both flags true.
                refreshDocState();

                if (docAider.getSelectedTopic() != null) {
                    docAider.getSelectedTopic().isDrilledDown();
                }

                pasteClipboard(true, true);
                if (viewListener != null) {
                    viewListener.repaint();
                }

                dismissBubble();
                showBubble();
            }

            @Override
            public void onEditShapeClick() {
                if (shapeClickListener != null)
                    shapeClickListener.onShapeEdited(docAider.getSelectedTopic());
                dismissBubble();
            }

            @Override
            public void onInputClick() {
                if (docAider.getSelectedShape() != null && editTextListener != null) {
                    editTextListener.onInputEnd();
                    dismissBubble();
                }
            }

            @Override
            public void onFoldClick() {
                docAider.endTextInput();
                docAider.toggleFold();

                dismissBubble();
            }
        };

        bubbleView.getBubbleWidth();
        bubbleView.setListener(bubbleListener);
        // The popup is created only once. The content view and the wrap-content size are set again
        // on each call.
        if (bubblePopup == null) {
            bubblePopup = new PopupWindow();
            bubblePopup.setTouchable(true);
            bubblePopup.setOutsideTouchable(false);
            bubblePopup.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.alpha_none));
            // The interceptor returns false, so every touch reaches the bubble's own buttons.
            bubblePopup.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
        bubblePopup.setContentView(bubbleView.getRootView());
        bubblePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        bubblePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Safe to call repeatedly: the popup and scaleLabel are only created on the first call, and
     * showZoomBubble relies on this.
     */
    public void initScalePopup() {
        if (scalePopup == null) {
            scalePopup = new PopupWindow();
            scalePopup.setTouchable(true);
            scalePopup.setOutsideTouchable(false);
            scalePopup.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.alpha_none));
            View scaleView = LayoutInflater.from(context).inflate(LayoutRes.bubble_show_scale, null);
            scaleLabel = (TextView) scaleView.findViewById(ResId.tv_show_scale);
            scalePopup.setContentView(scaleView);
            scalePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            scalePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public TextView scaleLabel;

    public final void initViewListener() {
        viewListener = new ViewListener() {

            @Override
            public void markDirty() {
                // Only marks the overlay for re-rendering. The work happens in the next
                // commitCanvas.
                svgDirty = true;
            }

            @Override
            public void setEditMode(EditMode mode) {
                editMode = mode;
            }

            @Override
            public void onLayoutRequest() {
                if (editTextListener != null)
                    editTextListener.onLayoutRequested();
            }

            @Override
            public void hideBubble() {
                dismissBubble();
            }

            @Override
            public float getCanvasWidth() {
                return getViewWidth();
            }

            @Override
            public float getCanvasHeight() {
                return getViewHeight();
            }

            // 滚动列表
            @Override
            public void scrollByDoc(int x, int y) {
                // 此处有缩放逻辑
                x = (int) ((float) x * zoom);
                y = (int) ((float) y * zoom);

                scrollBy(x, y);

                if (x < 0) {
                    scrollRight = true;
                }

                if (y < 0) {
                    scrollDown = true;
                }

                scrollState = 1;
            }

            // 滚动到焦点主题
            @Override
            public void animateToFocus() {
                if (docAider.getFocusTopic() == null) {
                    return;
                }

                PointF targetPoint = docAider.getFocusTopic().getFrame().getCenter();
                targetPoint.x *= zoom;
                targetPoint.y *= zoom;

                PointF scrollPoint = new PointF(targetPoint.x / getDocument().getWidth(), targetPoint.y / getDocument().getHeight());
                getDocument().setScrollRatio(scrollPoint, false);
                EDView.setPendingScrollX(EDView.this, 0);

                targetPoint.x -= getViewWidth() / 2.0F;
                targetPoint.y -= getViewHeight() / 2.0F;

                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                final int dx = (int) (targetPoint.x - scrollOffsetX);
                final int dy = (int) (targetPoint.y - scrollOffsetY);

                final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        int x = (int) (scrollX + (dx * v));
                        int y = (int) (scrollY + (dy * v));
                        scrollTo(x, y);
                    }
                });

                // The animator starts from a posted runnable, so the repaint and the clearing of
                // the focus topic below run before its first frame.
                post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });

                if (viewListener != null) {
                    viewListener.repaint();
                }

                docAider.setFocusTopic(null);
            }

            // Does nothing without an EditTextListener. Otherwise it builds a new base canvas, at
            // most one until it is committed, and tells the listener to repaint.
            @Override
            public void repaint() {
                // 重构结点内容
                if (editTextListener != null) {
                    buildCanvas();

                    editTextListener.onRepaint();
                }
            }

            @Override
            public void onSelectionCleared() {
                if (editTextListener != null) {
                    editTextListener.onSelectionChanged(false, true);
                }
            }

            @Override
            public void onSelectionRestored() {
                if (editTextListener != null) {
                    editTextListener.onSelectionChanged(true, true);
                }
            }

            // 获取可视区域大小
            @Override
            public Rect getVisibleRect(boolean docAider) {
                PointF allocation = new PointF(scrollOffsetX, scrollOffsetY);

                if (getDocument() != null) {
                    Rect clipRect = new Rect();
                    if (docAider) {
                        clipRect.set(
                                Math.round(allocation.x),
                                Math.round(allocation.y),
                                Math.round(allocation.x) + getViewWidth(),
                                Math.round(allocation.y) + getViewHeight()
                        );
                    } else {
                        PointF docOffset = getDocument().getOrigin();
                        int startX = Math.round((allocation.x - docOffset.x) / zoom);
                        int startY = Math.round((allocation.y - docOffset.y) / zoom);
                        clipRect.set(startX,
                                startY,
                                startX + Math.round(getViewWidth() / zoom),
                                startY + Math.round(getViewHeight() / zoom)
                        );
                    }
                    return clipRect;
                } else {
                    return new Rect(
                            Math.round(allocation.x),
                            Math.round(allocation.y),
                            Math.round(allocation.x) + getViewWidth(),
                            Math.round(allocation.y) + getViewHeight()
                    );
                }
            }

            // 计算目标坐标
            @Override
            public PointF getAnchorPoint(PointF point) {
                float density = Metrics.getScale();

                PointF targetSize = new PointF(2f * density, 2f * density);

                float offsetX = density * 22f;
                float offsetY = density * 15f;

                if (getDocument() != null) {
                    offsetX -= 4 * getDocument().getUiScale();
                    offsetY += 8 * getDocument().getUiScale();
                }

                PointF targetPoint = new PointF(getViewWidth() - offsetX, getViewHeight() - offsetY);

                targetPoint = toDocOffsetPoint(targetPoint);
                point.set(targetPoint);

                if (getDocument() != null) {
                    targetSize.x /= zoom;
                    targetSize.y /= zoom;
                }
                return targetSize;
            }

            @Override
            public void setRecenterPending(boolean selected) {
                recenterPending = selected;
            }

            // 加入SVG画布
            public void buildCanvas() {
                if (!docLoaded) {
                    return;
                }

                if (docAider.getMapFile() != null) {
                    if (getDocument() == null || canvasAttached)
                        return;
                    canvasAttached = true;

                    if (getDocument().getNodeCount() > 800) {
                        editTextListener.onScrollRequested();
                    }

                    //创建SVG
                    canvasSvg = DomNode.create("svg");
                    canvasSvg.setAttribute("class", "canvas");
                    canvasSvg.setAttribute("z-index", "0");
                    canvasSvg.setAttribute("preserveAspectRatio", "none");

                    // The shared background element has its attributes reset and its id cleared,
                    // then goes in as child 0 so it sits below all other drawing.
                    SvgGlobals.backgroundElement.resetAttributes();
                    SvgGlobals.backgroundElement.setAttribute("id", "");
                    canvasSvg.insertChild(0, SvgGlobals.backgroundElement);

                    // 添加该SVG
                    getDocument().addCanvas(canvasSvg, 0);
                }
            }

            @Override
            public void onScrollEnd() {
                if (editTextListener != null) {
                    editTextListener.onScrollEnd();
                }
            }

            @Override
            public void onShapeChanged(Shape shape) {
                if (editTextListener != null) {
                    editTextListener.onSelectionEnd();
                }
            }

            // Ignores both parameters and reports the undo manager's canUndo and canRedo through
            // onContentSize, which requires an EditTextListener.
            @Override
            public void updateUndoState(boolean flag1, boolean flag2) {
                if (docAider.getMapFile() != null) {
                    ActionManager undoManager = docAider.getMapFile().getModel().getUndoManager();
                    if (undoManager != null) {
                        editTextListener.onContentSize(undoManager.canUndo(), undoManager.canRedo());
                    }
                }
            }

            // 当前页面中心的文档坐标
            @Override
            public PointF getViewCenter() {
                PointF centerPoint = new PointF(getViewWidth() * 0.5f, getViewHeight() * 0.5f);
                centerPoint.offset(scrollOffsetX, scrollOffsetY);
                if (getDocument() != null) {
                    centerPoint.x /= zoom;
                    centerPoint.y /= zoom;
                }
                return centerPoint;
            }

            @Override
            public void requestScroll() {
                if (editTextListener != null) {
                    editTextListener.onScrollRequested();
                }
            }

            @Override
            public void setSwapPageFlag(int direction) {
                swapPageFlag = direction;
            }

            // 开始编辑文本回调
            @Override
            public void onStartEditText() {
                // A current shape whose topic uses the circle or sector layout starts no edit
                // callback. Every other case, including no current shape, calls onEditStarted.
                if (docAider != null && docAider.getSelectTool() != null
                        && docAider.getSelectTool().getCurrentShape() != null && docAider.getSelectTool().getCurrentShape().getTopic() != null) {
                    if (docAider.getSelectTool().getCurrentShape().getTopic().getLayout() == DocConstants.Layout.OLyt_Circle || docAider.getSelectTool().getCurrentShape().getTopic().getLayout() == DocConstants.Layout.OLyt_Sector) {
                        // 圆形与扇形布局不处理
                    } else {
                        editTextListener.onEditStarted();
                    }
                } else {
                    editTextListener.onEditStarted();
                }
            }

            // 是否在编辑
            @Override
            public boolean isEditing() {
                return editing;
            }

            @Override
            public void updateBubble() {
                updateBubbleButtons();
            }

            @Override
            public void onEditEvent(DocConstants.EventType type, float x, float y) {
                dispatchEditEvent(type, x, y);
            }

            @Override
            public void onEvent(DocConstants.EventType event) {
                dispatchEvent(event);
            }

            @Override
            public void setAutoScrolling(boolean autoScroll) {
                autoScrolling = autoScroll;
            }

            // Same as updateLayers without the active-page check. An empty selection layer is
            // rendered in full; otherwise it is updated in place.
            @Override
            public void refreshSelectLayer() {
                if (docLoaded && getDocument() != null && docAider.getSelectTool() != null) {
                    if (refreshing) {
                        return;
                    }
                    refreshing = true;
                    DomNode layer = docAider.getSelectTool().getLayer();
                    if (layer.getChildren().size() <= 0) {
                        layer.render(EDView.this, Document.LAYER_ALL);
                    } else {
                        layer.update(EDView.this, Document.LAYER_ALL);
                    }
                    refreshing = false;
                }
            }
        };
    }

    /**
     * 刷新渲染
     */
    public void updateLayers() {
        if (!docLoaded) {
            return;
        }

        if (getDocAider() == null || getDocAider().getActivePage() == null) {
            return;
        }

        if (getDocument() != null && getDocAider().getSelectTool() != null) {

            if (refreshing) {
                return;
            }
            refreshing = true;

            DomNode v = getDocAider().getSelectTool().getLayer();

            if (v.getChildren().size() <= 0) {
                v.render(this, Document.LAYER_ALL);
            } else {
                v.update(this, Document.LAYER_ALL);
            }

            refreshing = false;
        }
    }

    /* 是否处于应用样式模式 */
    public final boolean isApplyingStyle() {
        return editMode == EditMode.APPLY_STYLE;
    }

    public boolean isCanvasAttached() {
        return canvasAttached;
    }

    /**
     * Converts a document rectangle to pixels relative to the visible area. Example:
     * (100,50,300,150) at zoom 2 with scroll (120,40) gives (80,60,480,260). Without a document an
     * unchanged copy is returned.
     */
    public RectF toScreenRect(RectF rect) {
        RectF target = new RectF(rect);

        if (getDocument() == null) {
            return target;
        }

        float width = rect.width();
        float height = rect.height();

        target.left *= zoom;
        target.top *= zoom;

        target.right = target.left + width * zoom;
        target.bottom = target.top + height * zoom;

        target.offset(-Math.abs(scrollOffsetX), -Math.abs(scrollOffsetY));
        return target;
    }

    /**
     * Same scaling as toScreenRect without subtracting the scroll offsets, so the result is in
     * page pixels.
     */
    public RectF scaleRect(RectF rect) {
        RectF target = new RectF(rect);
        if (getDocument() == null) {
            return target;
        }
        float width = rect.width();
        float height = rect.height();

        target.left *= zoom;
        target.top *= zoom;

        target.right = target.left + width * zoom;
        target.bottom = target.top + height * zoom;

        return target;
    }

    /**
     * 是否显示交换
     */
    public int swapPageFlag;

    /**
     * Reveals the selection, or the document's default anchor when preferSelection is true. With
     * swapPageFlag 1 the usable height loses max(half the screen, 700) plus 60×scale plus the
     * status bar; for example height 2000, scale 3 and status bar 60 leave 760, or 20 to 740 after
     * the inset. The flag is reset so this shrinking happens once.
     */
    public void scrollToShowSelection(boolean preferSelection) {
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        Rect clientArea;
        if (swapPageFlag == 1) {
            int reserved = Math.max(screenHeight / 2, 700);
            clientArea = new Rect(0, 0, screenWidth, (int) (screenHeight - reserved - Metrics.getScale() * 60 - statusBarHeight));
        } else {
            clientArea = new Rect(0, 0, screenWidth, screenHeight);
        }
        swapPageFlag = 0;
        clientArea.inset(5, 20);
        Shape shape = docAider.getSelectedShape();
        if (shape == null && preferSelection) {
            shape = getDocument().getDefaultAnchor();
        }
        if (shape == null)
            return;
        // 获取当前选中元素
        RectF shapeRect = new RectF();
        if (shape.getTopic() != null && DocConstants.isFixedLayout(shape.getTopic().getLayout())) {
            OutlineBuilder lines = OutlineBuilder.obtain();
            shape.buildOutline(lines, 0);
            PooledPath path = PooledPath.obtain();
            lines.writeTo(path);
            path.computeBounds(shapeRect, false);
            lines.recycle();
            path.recycle();
        } else {
            OutlineBuilder lines = OutlineBuilder.obtain();
            shape.buildOutline(lines, 0);
            PooledPath path = PooledPath.obtain();
            lines.writeTo(path);
            path.computeBounds(shapeRect, false);
            lines.recycle();
            path.recycle();
        }
        // The outline bounds are converted to screen pixels so they can be compared with the
        // screen-sized client area.
        shapeRect = toScreenRect(shapeRect);
        int dx = 0, dy = 0;
        int txtPadding = 0;

        // The same formula serves both cases: a shape below the area gives a positive dy that
        // lines its bottom up with the area's bottom, and a shape above gives a negative one.
        if (shapeRect.bottom > clientArea.bottom || shapeRect.top < clientArea.top) {
            dy = (int) (shapeRect.bottom - clientArea.bottom);
        }

        // For shapes narrower than the screen, half their width is added to the horizontal scroll
        // so they do not stop right at the edge.
        if (screenWidth > shapeRect.width()) {
            txtPadding = (int) (shapeRect.width() / 2);
        }

        // Horizontal scrolling happens only when the shape is fully outside the area, and it moves
        // half a screen beyond the edge. Example: left 1200, area right 1075, screen 1080, width
        // 200 gives dx = 1200 − 1075 + 540 + 100 = 765.
        if (shapeRect.left > clientArea.right) {
            dx = (int) (shapeRect.left - clientArea.right + screenWidth / 2 + txtPadding);
        } else if (shapeRect.right < clientArea.left) {
            dx = (int) (shapeRect.right - clientArea.left - screenWidth / 2 - txtPadding);
        }

        if (dy != 0 || dx != 0) {

            scrollFrame.smoothScrollByOffset(dx, dy);
        }
    }

    /**
     * Static entry point used by the double-tap timer to reach applyTextFormat.
     */
    public static void applyTextFormatTo(EDView view, Shape shape) {
        view.applyTextFormat(shape);
    }

    /**
     * Does nothing when the app is not editable. Shapes with no style that are attached, hold an
     * image, have a linked shape or are embedded are skipped. Otherwise a text snapshot is taken
     * first, an undo action records the shape and its attached children, and the snapshot goes to
     * onTextFormatApplied; no formatting changes here.
     */
    public final void applyTextFormat(Shape shape) {
        if (!AppState.isEditable()) {
            return;
        }

        if (shape != null) {

            if (shape.getShapeStyle() == null &&
                    (shape.isAttached() || shape.getImage() != null || shape.getLinkedShape() != null ||
                            shape.getEmbedded() != null)) {
                return;
            }

            TextSnapshot undo = shape.createTextSnapshot();

            if (editTextListener != null) {

                // 设置属性
                Vector<Shape> selected = new Vector<>();
                selected.add(shape);

                ActionManager.beginAction(getDocument(), UndoTypes.Kind.UndoTextFormat.ordinal());
                ActionManager.saveShapes(DocConstants.DataType.eSDT_Position.num(), selected,
                        DocConstants.DataType.eSDT_ReCalc.num() | FormatKeys.TextFormatMask.TFM_TextFmtMask.getNum());
                // Attached child shapes are saved as well, with recalc, position, geometry and
                // style data, so undo restores them with the parent.
                for (int i = 0; i < shape.getChildCount(); i++) {
                    if (((ShapeNode) shape.getChildren().get(i)).getShape() != null &&
                            ((ShapeNode) shape.getChildren().get(i)).getShape().isAttached()) {
                        ActionManager.saveShape(((ShapeNode) shape.getChildren().get(i)).getShape(),
                                DocConstants.DataType.eSDT_ReCalc.num() |
                                        DocConstants.DataType.eSDT_Position.num() | DocConstants.DataType.eSDT_Geometry.num() | DocConstants.DataType.eSDT_StyleMask.num());
                    }
                }
                ActionManager.end();

                editTextListener.onTextFormatApplied(undo);
            }
        }
    }

    /**
     * Applies the snapshot to the selected shape. Topics restore their layout; plain styled shapes
     * recompute their size, then the document is relaid out and invalidated. A repaint follows in
     * both cases.
     */
    public void applyEditFormat(TextSnapshot undo) {
        if (docAider.getSelectedShape() == null)
            return;

        Shape shape = docAider.getSelectedShape();
        shape.resolve();
        if (shape != null) {
            undo.prepare();
            shape.applyTextSnapshot(undo);
            if (shape.getTopic() != null) {
                shape.getTopic().restoreLayout();
            } else if (shape.getShapeStyle() != null) {
                shape.getShapeStyle().updateSize();
                DocUpdater.relayout(getDocument());
                getDocument().invalidateLayout();
            }
        }

        if (viewListener != null) {
            viewListener.repaint();
        }
    }

    /**
     * Copies formatting from formatSource onto the given shapes as one undo step. It does nothing
     * for an empty list, a missing source, map file or document, a grouped or locked source, or
     * when the style brush is not the active tool. The layout is recomputed only when a change
     * that affects it was made.
     */
    public void applyFormatPainter(Vector<Shape> shapes) {
        Shape shape = formatSource;

        if (shapes.size() == 0 || shape == null || docAider.getMapFile() == null || getDocument() == null
                || shape.getGroup() != null || shape.isLocked()
                || docAider.getSelectTool().getTool() != TouchOps.Tool.eTT_StyleBrush) {
            return;
        }

        ActionManager.begin(getDocument(), ActionManager.createRecord(UndoTypes.Kind.UndoFormatPainter.ordinal()));

        // 源属性
        FormatPack fp = shape.getFormatPack();
        TextFormat srcFormat = null;
        // Source margins in the order left, top, right, bottom. They stay at zero when the source
        // has no topic.
        float[] topic_vInterval = new float[4];

        Topic source = shape.getTopic();
        int themeStyle;
        int styleIndex;

        if (source != null) {
            themeStyle = shape.getTopic().getThemeStyle();
            topic_vInterval[0] = source.getMarginLeft();
            topic_vInterval[1] = source.getMarginTop();
            topic_vInterval[2] = source.getMarginRight();
            topic_vInterval[3] = source.getMarginBottom();
            styleIndex = 0;
        } else if (shape.getShapeStyle() != null) {
            styleIndex = shape.getShapeStyle().getStyleType().ordinal();
            themeStyle = 0;
        } else {
            themeStyle = 0;
            styleIndex = 0;
        }

        if (shape.getTextBlock() != null) {
            srcFormat = shape.getTextBlock().getTextFormat();
        }

        // Every data kind the painter may change is saved, so undo can restore format, text,
        // geometry, position, style, connector, branch and on-path state.
        int saveMask = DocConstants.DataType.eSDT_Format.num() | DocConstants.DataType.eSDT_Text.num()
                | DocConstants.DataType.eSDT_TextFormat.num() | DocConstants.DataType.eSDT_Geometry.num()
                | DocConstants.DataType.eSDT_Position.num() | DocConstants.DataType.eSDT_ReCalc.num()
                | DocConstants.DataType.eSDT_StyleMask.num() | DocConstants.DataType.eSDT_ConntStyle.num()
                | DocConstants.DataType.eSDT_BranchFmt.num() | DocConstants.DataType.eSDT_OnPathMode.num();

        int eDiff;
        // When the source topic carries branch styling, every branch tied to the targets is
        // gathered. Targets that are themselves in the list get a full branch copy; other related
        // branches are only linked to the source's branch style and force a relayout; labels in
        // the set get the branch style directly.
        if (source != null && source.hasStyle(FormatKeys.StyleMask.SSM_BranchMask.getIndex())) {
            // 得到所有有关的分支
            Vector<Shape> branchForTopic = new Vector<>();
            for (int i = 0; i < shapes.size(); i++) {
                shapes.get(i).collectBranches(branchForTopic,
                        FormatKeys.StyleMask.SSM_BranchWidth.getIndex() | FormatKeys.StyleMask.SSM_BranchColor.getIndex()
                                | FormatKeys.StyleMask.SSM_BranchFill.getIndex(),
                        true);
            }

            // The undo record covers the union of targets and related branches, each added once.
            Vector<Shape> allShapes = new Vector<>(branchForTopic);
            for (int i = 0; i < shapes.size(); i++) {
                if (!allShapes.contains(shapes.get(i))) {
                    allShapes.add(shapes.get(i));
                }
            }

            ActionManager.saveShapes(DocConstants.DataType.eSDT_Position.num(), allShapes, saveMask);
            eDiff = 0;
            for (int i = 0; i < branchForTopic.size(); i++) {
                if (branchForTopic.get(i).getTopic() != null) {
                    Topic target = branchForTopic.get(i).getTopic();
                    if (shapes.contains(branchForTopic.get(i))) {
                        if (source.hasStyle(FormatKeys.StyleMask.SSM_BranchMask.getIndex())) {
                            target.clearBranches(new Vector<>(), false);
                            target.copyBranch(source);
                        }
                    } else {
                        // 链接分支线样式到当前主题上
                        target.linkBranch(source);
                        eDiff = 1;
                    }
                } else if (branchForTopic.get(i).getLabel() != null) {
                    branchForTopic.get(i).getLabel().applyBranchStyle(source);
                }
            }
        } else {
            ActionManager.saveShapes(DocConstants.DataType.eSDT_Position.num(), shapes, saveMask);
            eDiff = 0;
        }

        for (int i = 0; i < shapes.size(); ++i) {
            Shape target = shapes.get(i);

            // Only shapes that are not attached receive formatting in this loop.
            if (target == null || !target.isAttached()) {

                if (target.getTopic() != null) {
                    Topic topic = target.getTopic();
                    // Formats are compared by reference, so a target that already shares the
                    // source's object is left as it is.
                    if (topic.getShadowFormat() != fp.getShadowFormat()) {
                        topic.setShadowFormat(fp.getShadowFormat(), FormatKeys.ShapeFormat.eSF_ShadowFmt.getNum());
                    }

                    // 应用间距
                    if (topic.getMarginLeft() != topic_vInterval[0] && topic.getMarginTop() != topic_vInterval[1] && topic.getMarginRight() != topic_vInterval[2] && topic.getMarginBottom() != topic_vInterval[3]) {
                        topic.setMargins(topic_vInterval);
                        eDiff = 1;
                    }

                    // The theme style is copied when the kinds match, or when both kinds fall in
                    // the ordinal range from main idea to summary topic, so topics of different
                    // levels can share it.
                    if (shape.getKind() == topic.getKind() || (shape.getKind().ordinal() >= TopicKinds.Kind.ID4_MainIdea.ordinal() && shape.getKind().ordinal() <= TopicKinds.Kind.ID4_SummaryTopic.ordinal() && shapes.get(i).getKind().ordinal() >= TopicKinds.Kind.ID4_MainIdea.ordinal() && shapes.get(i).getKind().ordinal() <= TopicKinds.Kind.ID4_SummaryTopic.ordinal())) {
                        topic.setThemeStyle(themeStyle);
                        eDiff = 1;
                    }

                    if (source != null) {
                        // diff shape
                        if (source.getShapeType() != topic.getShapeType()) {
                            topic.setShapeType(source.getShapeType());
                            eDiff = 1;
                        }

                        // diff format
                        if (source.getFormatPack() != topic.getFormatPack()) {
                            topic.getFormatPack().copyFrom(source.getFormatPack());

                            if (topic.getFormatPack().getMask() == 0) {
                                topic.getFormatPack().addMask(FormatKeys.FormatMask.SFM_FormatMask.getIndex());
                            }

                            eDiff = 1;
                        }
                    }

                    // 应用文字样式
                    if (shape.getTextBlock() != null && topic.getTextBlock() != null && topic.getTextBlock().getTextFormat() != srcFormat) {
                        topic.getTextBlock().getRuns().clear();
                        topic.getTextBlock().applyTextFormat(srcFormat, FormatKeys.TextFormatMask.TFM_TextFmtMask.getNum());
                        eDiff = 1;
                    }

                    topic.applyChanges();
                } else if (target.getLinkedShape() != null) {
                    if (target.getLineFormat() != fp.getLineFormat()) {
                        target.setLineFormat(fp.getLineFormat(), FormatKeys.ShapeFormat.eSF_LineFmt.getNum());
                        if (target.getLinkedShape().getSubtopicCount() != 0) {
                            eDiff = 1;
                        }
                    }

                    if (shape.getKind() == target.getKind()) {
                        target.setThemeStyle(themeStyle);

                        if (target.getLinkedShape().getSubtopicCount() != 0) {
                            eDiff = 1;
                        }
                    }

                    // Fill is copied when the source is a boundary or a topic.
                    if ((shape.getKind() == TopicKinds.Kind.ID4_Boundary || source != null)
                            && target.getFillFormat() != fp.getFillFormat()) {
                        target.setFillFormat(fp.getFillFormat(), FormatKeys.ShapeFormat.eSF_FillFmt.getNum());
                    }

                } else if (target.getShapeStyle() != null) {

                    if (target.getLineFormat() != fp.getLineFormat()) {
                        target.setLineFormat(fp.getLineFormat(), FormatKeys.ShapeFormat.eSF_LineFmt.getNum());
                    }

                    if (shape.getKind() == target.getKind()) {
                        target.setThemeStyle(themeStyle);
                        target.getShapeStyle().setStyleType(ShapeStyle.StyleType.getStyle(styleIndex));
                    }

                    if (shape.getTextBlock() != null && target.getTextBlock() != null && target.getTextBlock().getTextFormat() != srcFormat) {
                        target.getTextBlock().getRuns().clear();
                        target.getTextBlock().applyTextFormat(srcFormat, FormatKeys.TextFormatMask.TFM_TextFmtMask.getNum());
                    }
                }
            }
        }

        // The relayout runs once after the loop, and only if some change was flagged, so large
        // selections do not relayout per shape.
        if (eDiff != 0) {
            DocUpdater.relayout(getDocument());
            getDocument().invalidateLayout();
            docAider.refreshFormats();
        }

        // The undo record closes after the relayout, so one undo covers the whole paint.
        ActionManager.end();

        if (viewListener != null) {

            viewListener.onEvent(DocConstants.EventType.eET_Format_Changed);
            viewListener.onEvent(DocConstants.EventType.eET_TextFormat_Changed);
            viewListener.repaint();
        }
    }

    /**
     * Chooses painter targets by menu action. 1 is every node shape that is not background and has
     * no label; 2 is the selected topic's descendants; 3 is topics collected from its parent (none
     * without a parent); 4 is every topic at the same depth; 5 only arms the brush for the next
     * tap. startFormatPainter runs before applyFormatPainter because the latter requires the
     * style-brush tool and a source.
     */
    public void onMenuAction(int actionId) {
        Vector<Shape> shapeListTemp = new Vector<>();
        switch (actionId) {
            case 1:
                for (int i = 0; i < getDocument().getNodeCount(); ++i) {
                    Shape node = getDocument().getNode(i).getShape();
                    if (!node.isBackground() && node.getLabel() == null) {
                        shapeListTemp.add(node);
                    }
                }

                startFormatPainter();

                editMode = EditMode.NONE;
                applyFormatPainter(shapeListTemp);
                return;
            case 2: {
                Vector<Topic> descendants = new Vector<>();

                docAider.getSelectedTopic().collectDescendants(descendants, true, false, true);
                shapeListTemp.addAll(descendants);

                startFormatPainter();

                editMode = EditMode.NONE;
                applyFormatPainter(shapeListTemp);
                return;
            }
            case 3: {
                Topic parent = docAider.getSelectedTopic().getParentTopic();
                if (parent == null) {
                    return;
                }

                Vector<Topic> descendants = new Vector<>();
                parent.collectDescendants(descendants, false, false, true);
                shapeListTemp.addAll(descendants);

                startFormatPainter();

                editMode = EditMode.NONE;
                applyFormatPainter(shapeListTemp);
                return;
            }
            case 4: {
                LinkedShape parent = docAider.getSelectedTopic().getParentTopic();
                int depth = 0;
                // Counts parents up to the top: a topic two levels below a top-level topic has
                // depth 2.
                for (; parent != null; parent = parent.getParentTopic()) {
                    depth++;
                }

                Vector<Topic> roots = new Vector<>();
                getDocument().collectTopLevelTopics(roots);

                for (int i = 0; i < roots.size(); i++) {
                    // Each top-level topic starts at depth 0, so shapes at the computed depth are
                    // gathered across all trees.
                    collectAtDepth(shapeListTemp, roots.get(i), depth, 0);
                }

                startFormatPainter();

                editMode = EditMode.NONE;
                applyFormatPainter(shapeListTemp);
                return;
            }
            case 5:
                Toast.makeText(getContext(), getContext().getString(string.tip_click_shape), Toast.LENGTH_SHORT).show();
                startFormatPainter();
                return;
            default:
        }
    }

    /**
     * Adds node when currentDepth equals targetDepth and goes no deeper; otherwise it recurses
     * into the children with depth plus one. A start above the target adds nothing.
     */
    public final void collectAtDepth(Vector<Shape> out, Topic node, int targetDepth, int currentDepth) {
        if (currentDepth > targetDepth) {
            return;
        }

        if (currentDepth == targetDepth) {
            out.add(node);
            return;
        }

        Vector<Topic> children = new Vector<Topic>();
        node.collectChildren(children, false);
        for (int i = 0; i < children.size(); ++i) {
            collectAtDepth(out, children.get(i), targetDepth, currentDepth + 1);
        }
    }

    public void enterSearchMode() {
        editMode = EditMode.SEARCH_MODE;
    }

    public void enterApplyStyle() {
        editMode = EditMode.APPLY_STYLE;
    }

    public void resetEditMode() {
        editMode = EditMode.NONE;
    }

    // 坐标点按缩放比例换算
    public PointF scalePoint(PointF point) {
        PointF target = new PointF();
        target.x = point.x * zoom;
        target.y = point.y * zoom;
        return target;
    }

    // 屏幕坐标转换为文档坐标
    public PointF toDocPoint(float x, float y) {
        PointF target = new PointF();
        target.x = (scrollOffsetX + x) / zoom;
        target.y = (scrollOffsetY + y) / zoom;
        return target;
    }

    /**
     * Changes the argument in place and returns it. It divides by zoom only when a document
     * exists.
     */
    public PointF toDocOffsetPoint(PointF point) {
        point.offset(scrollOffsetX, scrollOffsetY);
        if (getDocument() != null) {
            point.x /= zoom;
            point.y /= zoom;
        }
        return point;
    }

    /**
     * Before layout the height is 0, so the screen height stands in; the same holds for the width
     * below.
     */
    public int getViewHeight() {
        if (getHeight() == 0)
            return ScreenUtils.getScreenHeight(context);
        return getHeight();
    }

    public int getViewWidth() {
        if (getWidth() == 0)
            return ScreenUtils.getScreenWidth(context);
        return getWidth();
    }

    /**
     * Marks the view idle and not scrolling, which lets the watcher thread run its settle check
     * again.
     */
    public void resetScrollFlags() {
        touchIdle = true;
        scrollAnimating = false;
        autoScrolling = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void enableExtendPage() {
        shouldExtendPage = true;
    }

    /**
     * Shown only while a finger is down. The popup opens once, centered for a 76 dp width and 50
     * pixels above the middle. The label is ceil((zoom − min)/(max − min)×100), kept between 1 and
     * 100; for example at density 3 a zoom of 2.0 gives ceil(22.67) = 23%.
     */
    public void showZoomBubble() {
        if (!touching)
            return;

        initScalePopup();

        if (!scalePopupShown) {
            scalePopup.showAtLocation(this, Gravity.NO_GRAVITY, getViewWidth() / 2 - DensityUtils.dpToPx(context, 76f) / 2, getViewHeight() / 2 - 50);
        }

        // 显示文字
        if (scaleLabel != null) {
            float temp = (zoom - minZoom) / (maxZoom - minZoom) * 100.0f;
            int percent = (int) Math.ceil(temp);
            if (percent > 100) {
                percent = 100;
            } else if (percent <= 0) {
                percent = 1;
            }
            scaleLabel.setText(TextUtil.formatString("%s%%", String.valueOf(percent)));
        }
        scalePopupShown = true;
    }

    /**
     * Same target as the listener's animateToFocus, but it jumps through the scroll frame instead
     * of animating. The focus topic is cleared afterwards.
     */
    public void scrollToFocus() {
        if (docAider.getFocusTopic() == null) {
            return;
        }

        PointF targetPoint = docAider.getFocusTopic().getFrame().getCenter();
        targetPoint.x *= zoom;
        targetPoint.y *= zoom;

        PointF scrollPoint = new PointF(targetPoint.x / getDocument().getWidth(), targetPoint.y / getDocument().getHeight());
        getDocument().setScrollRatio(scrollPoint, false);

        targetPoint.x -= getViewWidth() / 2;
        targetPoint.y -= getViewHeight() / 2;

        scrollFrame.scrollByOffset((int) (targetPoint.x - scrollOffsetX), (int) (targetPoint.y - scrollOffsetY));

        if (viewListener != null) {
            viewListener.repaint();
        }

        docAider.setFocusTopic(null);
    }

    /**
     * Makes the root topic the focus and scrolls to it. Nothing happens without a document or
     * root.
     */
    public void focusRootTopic() {
        if (getDocument() == null) {
            return;
        }
        Topic root = getDocument().getRootTopic(true);
        if (root == null) {
            return;
        }
        docAider.setFocusTopic(root);
        scrollToFocus();
    }

    /**
     * Puts the root topic's center in the middle of the view with an immediate scrollTo.
     */
    public void scrollToCenter() {
        if (getDocument() == null) {
            return;
        }
        Topic root = getDocument().getRootTopic(true);
        PointF centerPoint = root.getFrame().getCenter();
        centerPoint.x *= zoom;
        centerPoint.y *= zoom;
        centerPoint.x -= getViewWidth() / 2.0F;
        centerPoint.y -= getViewHeight() / 2.0F;
        scrollTo((int) centerPoint.x, (int) centerPoint.y);
    }

    /**
     * Centers on the document frame's center. If that center doubled falls more than 100 short of
     * the width or height, the default anchor's content center is used instead; for example width
     * 3000 and center x 1200 give 2400 < 2900.
     */
    public void scrollToOrigin() {
        if (getDocument() == null) {
            return;
        }
        PointF targetPoint = getDocument().getFrame().getCenter();
        if (targetPoint.x * 2 < getDocument().getWidth() - 100 ||
                targetPoint.y * 2 < getDocument().getHeight() - 100) {
            Anchor defaultAnchor = getDocument().getDefaultAnchor();
            if (defaultAnchor != null) {
                targetPoint.set(defaultAnchor.getContentFrame().getCenter());
            }
        }

        targetPoint.x *= zoom;
        targetPoint.y *= zoom;

        targetPoint.x -= getViewWidth() / 2.0F;
        targetPoint.y -= getViewHeight() / 2.0F;
        scrollTo((int) targetPoint.x, (int) targetPoint.y);
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    // 滚动到选中元素
    public void scrollToSelection() {
        if (docAider.getSelectedShape() == null) {
            return;
        }

        PointF targetPoint = docAider.getSelectedShape().getFrame().getCenter();
        targetPoint.x *= zoom;
        targetPoint.y *= zoom;

        targetPoint.x -= getViewWidth() / 2.0F;
        targetPoint.y -= getViewHeight() / 2.0F;

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        final int dx = (int) (targetPoint.x - scrollX);
        final int dy = (int) (targetPoint.y - scrollY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                int x = (int) (scrollX + (dx * v));
                int y = (int) (scrollY + (dy * v));
                scrollTo(x, y);
            }
        });
        animator.start();
    }

    /**
     * Zooms by the ratio to the target, for example from 2 to 3 with zoomBy(1.5), on Lollipop and
     * later; on older levels only the scroll is restored. The scroll is applied immediately after.
     */
    public void restoreViewport(float nextZoom, float left, float top) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            zoomBy(nextZoom / zoom);
        }
        scrollTo((int) left, (int) top);
    }

    public void onReady() {
    }

    // 滚动定时线程开关
    public void startScrollWatcher() {
        threadRunning = true;
        Thread watcher = this.scrollWatcher;
        if (watcher == null || !watcher.isAlive()) {
            scrollWatcher = new ScrollWatchThread();
            scrollWatcher.start();
        }
    }

    // 用户开始应用样式笔刷
    public void startFormatPainter() {
        Shape shape = docAider.getSelectedShape();
        if (shape != null) {
            if (shape.getContainer() != null) {
                shape = shape.getContainer().getMainShape();
            }
            formatSource = shape;
        }

        docAider.setTool(TouchOps.Tool.eTT_StyleBrush);
        enterApplyStyle();
    }

    /* 气泡资源 */
    public void updateBubbleButtons() {
        Shape shape = docAider.getSelectedShape();

        if (shape != null) {
            boolean hasImage;
            if (docAider.getSelectedShape().getKind() == TopicKinds.Kind.ID4_Image) {
                hasImage = true;
            } else {
                hasImage = false;

                for (int index = 0; index < docAider.getSelectedShape().getChildCount(); ++index) {
                    if (docAider.getSelectedShape().getChildAt(index).getKind() == TopicKinds.Kind.ID4_Image) {
                        hasImage = true;
                    }
                }
            }

            switch (docAider.getSelectedShape().getKind()) {
                case ID4_MainIdea:
                    bubbleView.setApplyStyle(true);
                    bubbleView.setButtonStates(true, false,
                            false, false, false, false,
                            false, false, true,
                            true, false);

                    // Collapsed topics offer expand; expanded ones with subtopics offer fold; a
                    // topic with neither keeps the previous toggle text.
                    if (getDocAider().getSelectedShape().getChildList() != null) {
                        if (getDocAider().getSelectedShape().getTopic().isCollapsed()) {
                            bubbleView.setToggleText(context.getString(string.bubble_expand));
                        } else if (getDocAider().getSelectedShape().getChildList().getSubtopicCount() > 0) {
                            bubbleView.setToggleText(context.getString(string.bubble_fold));
                        }
                    }

                    if (getDocAider().getSelectedShape().getTopic() != null) {
                        if (getDocAider().getSelectedShape().getTopic().getAttachments().count() > 0) {
                            bubbleView.setAttachmentVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getHyperlinks().count() > 0) {
                            bubbleView.setHyperlinkVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getComments().count() > 0) {
                            bubbleView.setCommentVisiable(true);
                        }

                        if (!getDocAider().getSelectedShape().getTopic().getNote().isEmpty()) {
                            bubbleView.setNoteVisiable(true);
                            editTextListener.onToolbarState(true, true);
                        } else {
                            editTextListener.onToolbarState(true, true);
                        }
                    }
                    break;

                case ID4_SubTopic:
                case ID4_MainTopic:
                    bubbleView.setApplyStyle(true);
                    bubbleView.setButtonStates(true, false,
                            false, false, false,
                            false, false, true,
                            true, true, true);

                    if (getDocAider().getSelectedShape().getChildList() != null) {
                        if (getDocAider().getSelectedShape().getTopic().isCollapsed()) {
                            bubbleView.setToggleText(context.getString(string.bubble_expand));
                        } else if (getDocAider().getSelectedShape().getChildList().getSubtopicCount() > 0) {
                            bubbleView.setToggleText(context.getString(string.bubble_fold));
                        }

                        // In non-flat layouts a drilled-down topic gets a different last button
                        // state and drill-down text; others get drill-up text.
                        if (!DocConstants.isFlatLayout(getDocAider().getSelectedShape().getTopic().getLayout())) {
                            if (getDocAider().getSelectedShape().getTopic().isDrilledDown()) {
                                bubbleView.setButtonStates(true, false,
                                        false, false, false,
                                        false, false, true,
                                        true, true, false);
                                bubbleView.setDrilledText(context.getString(string.bubble_drilldown));
                            } else {
                                bubbleView.setDrilledText(context.getString(string.bubble_drillup));
                            }
                        }
                    }

                    if (getDocAider().getSelectedShape().getTopic() != null) {
                        if (getDocAider().getSelectedShape().getTopic().getAttachments().count() > 0) {
                            bubbleView.setAttachmentVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getHyperlinks().count() > 0) {
                            bubbleView.setHyperlinkVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getComments().count() > 0) {
                            bubbleView.setCommentVisiable(true);
                        }

                        if (!getDocAider().getSelectedShape().getTopic().getNote().isEmpty()) {
                            bubbleView.setNoteVisiable(true);
                            editTextListener.onToolbarState(true, true);
                            break;
                        }
                    }
                    editTextListener.onToolbarState(true, true);
                    break;

                case ID4_Floating:
                    bubbleView.setApplyStyle(true);
                    bubbleView.setButtonStates(true, false,
                            false, false, false,
                            false, false, true,
                            true, true, true);

                    if (getDocAider().getSelectedShape().getChildList() != null) {
                        if (getDocAider().getSelectedShape().getTopic().isCollapsed()) {
                            bubbleView.setToggleText(context.getString(string.bubble_expand));
                        } else if (getDocAider().getSelectedShape().getChildList().getSubtopicCount() > 0) {
                            bubbleView.setToggleText(context.getString(string.bubble_fold));
                        }

                        if (!DocConstants.isFlatLayout(getDocAider().getSelectedShape().getTopic().getLayout())) {
                            if (getDocAider().getSelectedShape().getTopic().isDrilledDown()) {
                                bubbleView.setButtonStates(true, false,
                                        false, false, false,
                                        false, false, true,
                                        true, true, false);
                                bubbleView.setDrilledText(context.getString(string.bubble_drilldown));
                            } else {
                                bubbleView.setDrilledText(context.getString(string.bubble_drillup));
                            }
                        }
                    }

                    if (getDocAider().getSelectedShape().getTopic() != null) {
                        if (getDocAider().getSelectedShape().getTopic().getAttachments().count() > 0) {
                            bubbleView.setAttachmentVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getHyperlinks().count() > 0) {
                            bubbleView.setHyperlinkVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getComments().count() > 0) {
                            bubbleView.setCommentVisiable(true);
                        }

                        if (!getDocAider().getSelectedShape().getTopic().getNote().isEmpty()) {
                            bubbleView.setNoteVisiable(true);
                            editTextListener.onToolbarState(true, true);
                            break;
                        }
                    }
                    editTextListener.onToolbarState(true, true);
                    break;
                case ID4_SummaryTopic:
                    bubbleView.setApplyStyle(true);
                    bubbleView.setButtonStates(true, false,
                            false, false, false,
                            false, false, true,
                            true, true, true);

                    if (getDocAider().getSelectedShape().getChildList() != null) {
                        if (getDocAider().getSelectedShape().getTopic().isCollapsed()) {
                            bubbleView.setToggleText(context.getString(string.bubble_expand));
                        } else if (getDocAider().getSelectedShape().getChildList().getSubtopicCount() > 0) {
                            bubbleView.setToggleText(context.getString(string.bubble_fold));
                        }
                    }

                    if (getDocAider().getSelectedShape().getTopic() != null) {
                        if (getDocAider().getSelectedShape().getTopic().getAttachments().count() > 0) {
                            bubbleView.setAttachmentVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getHyperlinks().count() > 0) {
                            bubbleView.setHyperlinkVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getComments().count() > 0) {
                            bubbleView.setCommentVisiable(true);
                        }

                        if (!getDocAider().getSelectedShape().getTopic().getNote().isEmpty()) {
                            bubbleView.setNoteVisiable(true);
                            editTextListener.onToolbarState(true, true);
                            break;
                        }
                    }
                    editTextListener.onToolbarState(true, true);
                    break;
                case ID4_Callout:
                    bubbleView.setApplyStyle(true);
                    bubbleView.setButtonStates(true, false,
                            false, false, false,
                            false, false, true,
                            true, true, true);

                    if (getDocAider().getSelectedShape().getChildList() != null) {
                        if (getDocAider().getSelectedShape().getTopic().isCollapsed()) {
                            bubbleView.setToggleText(context.getString(string.bubble_expand));
                        } else if (getDocAider().getSelectedShape().getChildList().getSubtopicCount() > 0) {
                            bubbleView.setToggleText(context.getString(string.bubble_fold));
                        }
                    }

                    if (getDocAider().getSelectedShape().getTopic() != null) {
                        if (getDocAider().getSelectedShape().getTopic().getAttachments().count() > 0) {
                            bubbleView.setAttachmentVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getHyperlinks().count() > 0) {
                            bubbleView.setHyperlinkVisiable(true);
                        }

                        if (getDocAider().getSelectedShape().getTopic().getComments().count() > 0) {
                            bubbleView.setCommentVisiable(true);
                        }

                        if (!getDocAider().getSelectedShape().getTopic().getNote().isEmpty()) {
                            bubbleView.setNoteVisiable(true);
                        }
                    }

                    getDocAider().getSelectedShape().getTopic();

                    editTextListener.onToolbarState(true, true);
                    break;

                // Paste is enabled only when the linked shape exists and has no subtopics.
                case ID4_Boundary: // Boundary
                case ID4_Summary: // Summary
                    bubbleView.setApplyStyle(false);
                    bubbleView.setButtonStates(false, false,
                            false, false, false, false,
                            false, true, false,
                            false, false);

                    LinkedShape child = getDocAider().getSelectedShape().getLinkedShape();

                    boolean enablePaste = false;
                    if (child != null && child.getSubtopicCount() == 0) {
                        enablePaste = true;
                    }
                    editTextListener.onToolbarState(enablePaste, false);
                    break;

                case ID4_RelatConnector:
                    bubbleView.setApplyStyle(false);
                    bubbleView.setButtonStates(true, false,
                            false, false, false, false,
                            false, true, false,
                            false, false);

                    editTextListener.onToolbarState(false, false);
                    break;

                default:
                    bubbleView.setApplyStyle(false);
                    bubbleView.setButtonStates(false, false,
                            false, false, false, false,
                            false, true, false,
                            false, false);
                    editTextListener.onToolbarState(true, true);
                    break;
            }

            this.bubbleView.setViewImg(hasImage);
        } else {
            dismissBubble();
            editTextListener.onToolbarState(true, true);
            return;
        }
    }

    public void setReload(boolean isSave) {
        reloadRequested = isSave;
    }

    /**
     * Paints the SelectTool's current shape. editMode goes back to NONE first, so one tap paints
     * once.
     */
    public final void applyFormatPainterToSelection() {
        Shape focusShape = docAider.getSelectTool().getCurrentShape();
        if (focusShape == null) {
            return;
        }

        editMode = EditMode.NONE;

        Vector<Shape> selectedShapes = new Vector<Shape>();
        selectedShapes.add(focusShape);

        applyFormatPainter(selectedShapes);
    }

    /**
     * Brings the document back when it has drifted fully off one side. Both rectangles are in page
     * pixels, and the document edge returns to a padding of 800 pixels along the long screen axis
     * and 600 along the short one. Example in portrait: document bottom 3000 and view top 5000
     * give dy = 3000 − 5000 − 800 = −2800.
     */
    public final void scrollIntoView() {
        autoScrolling = true;
        scrollAnimating = true;

        if (getDocument() == null) {
            return;
        }

        RectF docBox = getDocument().getBounds(DocConstants.OutputScope.eOut_All.getNum());

        docBox.set(scaleRect(docBox));

        RectF clientRect = new RectF(0, 0, getViewWidth(), getViewHeight());
        clientRect.offset(scrollOffsetX, scrollOffsetY);

        final float DISPLAY_PADDING_SCALE_FAR = 800;
        final float DISPLAY_PADDING_SCALE_LESS = 600;

        // 横竖屏使用不同的边缘距离
        float horizontalPadding = DISPLAY_PADDING_SCALE_FAR;
        float verticalPadding = DISPLAY_PADDING_SCALE_LESS;

        // Landscape uses 800 horizontally and 600 vertically; portrait swaps them.
        if (screenWidth > screenHeight) {
            horizontalPadding = DISPLAY_PADDING_SCALE_FAR;
            verticalPadding = DISPLAY_PADDING_SCALE_LESS;
        } else {
            horizontalPadding = DISPLAY_PADDING_SCALE_LESS;
            verticalPadding = DISPLAY_PADDING_SCALE_FAR;
        }

        float dx = 0;
        float dy = 0;

        // The direction flags choose which side is checked first; only one horizontal and one
        // vertical delta is applied.
        if (scrollRight) {
            if (docBox.left > clientRect.right) {
                dx = docBox.left - clientRect.right + horizontalPadding;
            } else if (docBox.right < clientRect.left) {
                dx = docBox.right - clientRect.left - horizontalPadding;
            }
        } else {
            if (docBox.right < clientRect.left) {
                dx = docBox.right - clientRect.left - horizontalPadding;
            } else if (docBox.left > clientRect.right) {
                dx = docBox.left - clientRect.right + horizontalPadding;
            }
        }

        if (scrollDown) {
            if (docBox.top > clientRect.bottom) {
                dy = docBox.top - clientRect.bottom + verticalPadding;
            } else if (docBox.bottom < clientRect.top) {
                dy = docBox.bottom - clientRect.top - verticalPadding;
            }
        } else {
            if (docBox.bottom < clientRect.top) {
                dy = docBox.bottom - clientRect.top - verticalPadding;
            } else if (docBox.top > clientRect.bottom) {
                dy = docBox.top - clientRect.bottom + verticalPadding;
            }
        }

        if (dx != 0 || dy != 0) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            final int deltaX = (int) dx;
            final int deltaY = (int) dy;

            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(120);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    int x = (int) (scrollX + (deltaX * v));
                    int y = (int) (scrollY + (deltaY * v));
                    scrollTo(x, y);
                }
            });

            // The 120 ms animation starts from a posted runnable. autoScrolling is cleared
            // synchronously below, but scrollAnimating stays set, so the watcher posts no further
            // pass until the next touch.
            post(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            });
        }

        autoScrolling = false;
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts the watcher when the view comes back, because detaching stops it.
        super.onAttachedToWindow();
        startScrollWatcher();
    }

    @Override
    protected void onDetachedFromWindow() {
        threadRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        //滚动越过边界事件
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!autoScrolling && !touchIdle) {
            if (oldScrollX < scrollX) {
                scrollRight = false;
            } else {
                scrollRight = true;
            }

            if (oldScrollY < scrollY) {
                scrollDown = false;
            } else {
                scrollDown = true;
            }
        }

        scrollOffsetX = scrollX;
        scrollOffsetY = scrollY;

        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        if (scrollState == 2) {
            scrollIntoView();
            scrollState = 0;
        }

        lastScrollTime = System.currentTimeMillis();

        if (initialZoom == -1f && reloadRequested) {
            reloadRequested = false;
            scrollToCenter();
        }

        if (docAider != null && docAider.getDocument() != null) {
            docAider.getDocument().setScrollX(scrollOffsetX);
            docAider.getDocument().setScrollY(scrollOffsetY);
        }
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        if (!touchEnabled)
            return false;

        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                tapConsumed = false;
                doubleTapping = false;
                longPressActive = false;
                touchIdle = false;
                touching = true;
                scrollAnimating = false;

                downPosition.set(touchX, touchY);

                TouchOps.active = false;

                docAider.getSelectTool().touchDown(toDocPoint(touchX, touchY), TouchOps.Action.ACTION_DOWN.value());

                editTextListener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(touchX - downPosition.x) > 5 || Math.abs(touchY - downPosition.y) > 5) {
                    dismissBubble();
                }

                // Returning true skips the gesture detector, so a long-press drag does not also
                // scroll the page.
                if (!doubleTapping && longPressActive) {
                    docAider.getSelectTool().touchMove(toDocPoint(touchX, touchY),
                            TouchOps.Action.ACTION_MOVE.value() | TouchOps.Action.ACTION_LONG_PRESS.value());
                    return true;
                }

                int srcMask = TouchOps.Action.ACTION_MOVE.value();

                // 检查操作线类型包含拉伸，旋转，拖动
                int operType = docAider.getSelectTool().getOperation();
                // The operation bits are tested against the ordinals of the handle operations. A
                // match adds the long-press bit so the SelectTool treats the move as a handle
                // drag.
                boolean isScaleOption = ((operType & TouchOps.Operation.eOpe_HandleCpts.ordinal()) != 0);
                boolean isMoveOption = ((operType & TouchOps.Operation.eOpe_OnHandleCpts.ordinal()) != 0);
                if (isScaleOption || isMoveOption) {
                    srcMask |= TouchOps.Action.ACTION_LONG_PRESS.value();
                }

                if (docAider.getSelectedShape() != null && docAider.getSelectedShape().isConnector()) {
                    // When the SelectTool reports the move as not handled, the event is consumed
                    // here.
                    if (!docAider.getSelectTool().touchMove(toDocPoint(touchX, touchY), srcMask)) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                TouchOps.active = false;
                // 取消显示缩放比例
                dismissScalePopup();

                autoScrolling = false;
                touchIdle = true;
                touching = false;
                if (!tapConsumed && longPressActive) {
                    docAider.getSelectTool().touchUp(toDocPoint(touchX, touchY), TouchOps.Action.ACTION_UP.value());

                    if (editTextListener != null) {
                        editTextListener.onSelectionEnd();
                    }
                    updateLayers();

                    if (editMode == EditMode.INSERT_RELATE) {
                        docAider.finishRelation();
                        editMode = EditMode.NONE;
                    }

                    longPressActive = false;
                    return true;
                }
                longPressActive = false;
                // Read-only taps finish here, so onSingleTapConfirmed later sees tapConsumed and
                // returns without acting.
                if (!AppState.isEditable() && ClickUtils.checkInterval(2000)) {
                    finishTouch();
                    return true;
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Finishes a tap in order: release in the SelectTool, notify the listener, refresh the bubble
     * buttons, commit the selection and redraw the layer, run a pending format paint or relation,
     * then toggle the bubble and report whether a shape remains current.
     */
    public final void finishTouch() {
        tapConsumed = true;
        Shape shape = getDocAider().getSelectedShape();

        getDocAider().getSelectTool().touchUp(toDocPoint(touchX, touchY), TouchOps.Action.ACTION_UP.value());
        // A tap that hits a shape other than the previous selection hides the open bubble.
        if (getDocAider().getSelectTool().getHitShape() != shape && bubbleShowing) {
            dismissBubble();
        }

        if (editTextListener != null) {
            editTextListener.onSelectionEnd();
        }

        if (Math.abs(touchX - downPosition.x) < 5 && Math.abs(touchY - downPosition.y) < 5) {
            editTextListener.onShapeTapped();
        }

        // 更新工具条
        updateBubbleButtons();

        lastTouchPoint.x = touchX;
        lastTouchPoint.y = touchY;

        getDocAider().commitSelection();

        TouchOps.active = false;
        updateLayers();

        if (isApplyingStyle()) {
            applyFormatPainterToSelection();
        }

        if (editMode == EditMode.INSERT_RELATE) {
            editMode = EditMode.NONE;
            getDocAider().finishRelation();
        }

        // Re-tapping the same shape toggles the bubble, tapping another shape shows a new one, and
        // while editing the bubble stays hidden.
        if (!editing) {
            if (shape == getDocAider().getSelectTool().getCurrentShape()) {
                if (bubbleShowing) {
                    dismissBubble();
                } else {
                    showBubble();
                }
            } else {
                dismissBubble();
                showBubble();
            }
        } else {
            if (bubbleShowing) {
                dismissBubble();
            }
        }

        editing = false;
        longPressActive = false;

        if (editTextListener != null) {
            boolean mod = getDocAider().getSelectTool().getCurrentShape() != null;
            editTextListener.onModified(!mod);
        }
    }

    // 显示工具条
    public void showBubble() {
        Shape shape = docAider.getSelectedShape();
        if (shape == null || shape.isHidden(false)) {
            dismissBubble();
            return;
        }
        if (bubbleShowing) {
            dismissBubble();
            return;
        }

        OutlineBuilder lines = OutlineBuilder.obtain();
        shape.buildOutline(lines, 0);
        PooledPath path = PooledPath.obtain();
        lines.writeTo(path);
        RectF shapeRect = new RectF();

        path.computeBounds(shapeRect, false);
        lines.recycle();
        path.recycle();

        // Rotated shapes use their transform on a rectangle moved to the origin instead of the raw
        // outline bounds.
        if (shape.getAngle() != shape.getBaseAngle()) {
            shapeRect.offsetTo(0.0F, 0.0F);
            Matrix lineTransfer = new Matrix();
            shape.getTransform(lineTransfer);
            lineTransfer.mapRect(shapeRect);
        } else {
            ShapeStyle ls;
            // 连接线：以路径中点定位
            if (shape.isConnector()) {
                ls = shape.getShapeStyle();

                PooledPath src = PooledPath.obtain();
                lines = OutlineBuilder.obtain();
                ls.buildPath(lines, true);
                lines.writeTo(src);
                lines.recycle();

                // 计算长度中点
                PathMeasure m = new PathMeasure(src, false);
                float[] br = new float[2];
                float[] ar = new float[2];
                m.getPosTan(m.getLength() / 2, br, ar);

                // 计算外框
                shapeRect.offsetTo(br[0] - ls.getTextBlock().getWidth() / 2, br[1] - zoom * 1.2f);
                shapeRect.right = shapeRect.left + ls.getTextBlock().getWidth();
                shapeRect.bottom = shapeRect.top + ls.getTextBlock().getHeight();
                src.recycle();
            }
        }

        int bubbleWidth = bubbleView.getBubbleWidth();
        int bubbleHeight = bubbleView.getBubbleHeight();

        bubbleView.requestLayout();
        bubblePopup.setWidth(bubbleWidth);

        PointF coords = new PointF(shapeRect.centerX(), shapeRect.top);
        coords = scalePoint(coords);
        coords.offset(-scrollOffsetX, -scrollOffsetY);

        // 指示位置
        bubbleX = Math.round(coords.x - bubbleWidth / 2f);
        bubbleY = Math.round(coords.y - bubbleHeight) + ScreenUtils.getStatusBarHeight(context) - (int) (zoom * 10);
        if (bubbleY < Metrics.getScale() * 48f + ScreenUtils.getStatusBarHeight(context)) {
            coords = new PointF(shapeRect.centerX(), shapeRect.bottom);
            coords = scalePoint(coords);
            coords.offset(-scrollOffsetX, -scrollOffsetY);
            bubbleY = Math.round(coords.y + ScreenUtils.getStatusBarHeight(context)) + (int) (zoom * 10);
            if (bubbleY > ScreenUtils.getScreenHeight(context) - Metrics.getScale() * 60) {
                bubbleY = ScreenUtils.getScreenHeight(context) / 2;
            }
        }

        if (bubbleShowing) {
            dismissBubble();
            return;
        }
        bubblePopup.showAtLocation(this, Gravity.NO_GRAVITY, bubbleX, bubbleY);
        bubbleShowing = true;
    }

    /**
     * bubbleShowing is cleared only when the popup exists.
     */
    public void dismissBubble() {
        if (bubblePopup != null) {
            bubblePopup.dismiss();
            bubbleShowing = false;
        }
    }

    public void setDocAider(DocAider docAider) {
        this.docAider = docAider;
    }

    public void setScrollFrameLayout(ScrollFrameLayout scrollFrame) {
        this.scrollFrame = scrollFrame;
    }

    public void setEditTextListener(EditTextListener editTextListener) {
        this.editTextListener = editTextListener;
    }

    public void setShapeClickInfoListener(ShapeClickListener clickListener) {
        this.shapeClickListener = clickListener;
    }

    public void setEditStates(boolean editing) {
        this.editing = editing;
    }

    public void setShowSwapPageFlag(int flag) {
        this.swapPageFlag = flag;
    }

    // 0: 静止, 1: 用户滚动, 2: 滚动到某个点
    public int scrollState;

    /**
     * Turns detector callbacks into editor actions, sharing touch state with onTouch.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (doubleTapping) {
                return true;
            }
            if (!tapConsumed) {
                finishTouch();
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (doubleTapping) {
                return true;
            }
            if (!AppState.isEditable()) {
                return true;
            }

            if (getDocAider() == null) {
                return true;
            }

            SelectTool tool = getDocAider().getSelectTool();
            if (tool == null) {
                return true;
            }

            doubleTapping = true;

            TouchOps.active = false;

            // 取消显示缩放比例
            dismissScalePopup();

            autoScrolling = false;
            touchIdle = true;
            touching = false;
            longPressActive = false;

            // 关闭工具条
            dismissBubble();

            tool.touchUp(toDocPoint(touchX, touchY), TouchOps.Action.ACTION_UP.value());
            updateLayers();

            if (editMode == EditMode.INSERT_RELATE) {
                getDocAider().finishRelation();
            }

            if (tool.getHitShape() == null) {
                getDocAider().selectAt(toDocPoint(touchX, touchY));
                if (editTextListener != null) {
                    editTextListener.onSelectionEnd();
                }
            }
            if (editMode != EditMode.INSERT_RELATE) {
                // onFinish runs once after 200 ms and reads the selection as it is then.
                new CountDownTimer(200, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (docAider.getSelectedShape() != null) {
                            EDView.applyTextFormatTo(EDView.this, docAider.getSelectedShape());
                        }
                    }
                }.start();
            }

            editMode = EditMode.NONE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
            if (longPressActive) {
                return true;
            }

            return super.onScroll(e1, e2, v, v1);
        }

        @Override
        public boolean onFling(MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            if (velocityX > 0) {
                scrollRight = true;
            } else {
                scrollRight = false;
            }

            if (velocityY > 0) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }

            // 计算速度
            if (Math.abs(velocityX) > 7000 || Math.abs(velocityY) > 7000) {

                final int startScrollX = getScrollX();
                final int startScrollY = getScrollY();

                ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
                animator.setInterpolator(new DecelerateInterpolator(0.7f));
                animator.setDuration((long) (Math.max(Math.abs(velocityX), Math.abs(velocityY)) * 0.005f + 250));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        int x = (int) (startScrollX - velocityX * v * 0.002f);
                        int y = (int) (startScrollY - velocityY * v * (0.002f));
                        scrollTo(x, y);
                    }
                });
                animator.start();
                return true;
            }
            return super.onFling(e1, e2, velocityX * 0.001f, velocityY * 0.001f);
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            longPressActive = true;
            getDocAider().getSelectTool().longPress(TouchOps.Action.ACTION_MOVE.value() | TouchOps.Action.ACTION_LONG_PRESS.value());
            super.onLongPress(motionEvent);
        }
    }

    public void setModified(boolean flag) {
        if (docAider.getMapFile() != null) {
            docAider.getMapFile().setModified(flag);
        }
    }

    /**
     * INVALID coordinates make the page-scroll case return early, while the other events behave as
     * in dispatchEditEvent.
     */
    public void dispatchEvent(DocConstants.EventType event) {
        int posX = FormatKeys.INVALID;
        int posY = FormatKeys.INVALID;
        dispatchEditEvent(event, posX, posY);
    }

    /**
     * Page-scroll events store a new scroll ratio when the requested point differs from the
     * current one by more than 1.8 in summed distance. The point is clamped so a view-sized window
     * around it stays inside the scaled document. Page-changed and page-zoom events fall through
     * to refreshLayout; all other events return after their own handling.
     */
    public void dispatchEditEvent(DocConstants.EventType event, float x, float y) {
        if (docAider.getSelectTool() == null) {
            return;
        }

        switch (event) {
            case eET_PageScroll_Changed:
                if (getDocument() == null) {
                    return;
                }

                if (x == FormatKeys.INVALID || y == FormatKeys.INVALID) {
                    return;
                }

                PointF fp = docAider.ratioToPoint(getDocument().getScrollRatio());
                PointF fa = new PointF(x, y);

                double delta = Math.abs(fp.x - fa.x) + Math.abs(fp.y - fa.y);

                if (delta > 1.8) {
                    float maxSubWidth, maxSubHeight;

                    maxSubWidth = getViewWidth();
                    maxSubHeight = getViewHeight();

                    float scaledDocWidth = getDocument().getWidth() * zoom;
                    float scaledDocHeight = getDocument().getHeight() * zoom;

                    float scaleOffsetX = fa.x * zoom;
                    float scaleOffsetY = fa.y * zoom;

                    if (scaleOffsetX < maxSubWidth / 2) {
                        scaleOffsetX = maxSubWidth / 2;
                        fa.x /= zoom;
                    }

                    if (scaleOffsetY < maxSubHeight / 2) {
                        scaleOffsetY = maxSubHeight / 2;
                        fa.y /= zoom;
                    }

                    // Right and bottom clamping: document width 2000 at zoom 1.5 is 3000 pixels; a
                    // request at 1800 in a 1080-pixel view would overflow, so the offset becomes
                    // 2460 and the point 1640.
                    if (scaleOffsetX + maxSubWidth / 2 > scaledDocWidth) {
                        scaleOffsetX = scaledDocWidth - maxSubWidth / 2;
                        fa.x = scaleOffsetX / zoom;
                    }
                    if (scaleOffsetY + maxSubHeight / 2 > scaledDocHeight) {
                        scaleOffsetY = scaledDocHeight - maxSubHeight / 2;
                        fa.y = scaleOffsetY / zoom;
                    }

                    getDocument().setScrollRatio(new PointF(fa.x / getDocument().getWidth(), fa.y / getDocument().getHeight()), false);
                }

                return;
            case eET_Page_Changed:
                if (docAider.getMapFile() == null) {
                    return;
                }
                break;
            case eET_Page_Zoom:
                docAider.getSelectTool().resetZoom(false);
                break;
            case eET_Doc_Modified:
                if (editTextListener != null) {
                    editTextListener.onDocModified();
                }
                return;
            case eET_PageData_Changed:
                docAider.reloadPageData();
                if (viewListener != null) {
                    viewListener.repaint();
                }
                if (editTextListener != null) {
                    editTextListener.onStyleChanged();
                }
                return;
            case eET_Mark_Modify:
                if (docAider.getMapFile() != null) {
                    docAider.getMapFile().setModified(true);
                }
                return;
            case eET_ToggleDrill_Changed:
                docAider.refreshLayout();
                if (viewListener != null) {
                    viewListener.repaint();
                }
                // The layout changed size, so the next successful canvas load animates to the
                // selection.
                recenterPending = true;
                return;
            case eET_ThemeEffect_Changed:
            case eET_Theme_Changed:
                if (editTextListener != null) {
                    editTextListener.onStyleChanged();
                }
                return;
            default:
                return;
        }

        docAider.refreshLayout();
    }

    /**
     * Skipped while the SelectTool is busy. Otherwise the map file's pending command is applied
     * with its stored selection data.
     */
    public void refreshDocState() {
        if (docAider.getSelectTool() != null && docAider.getSelectTool().isBusy())
            return;

        if (docAider.getMapFile() != null && !docAider.getMapFile().getCommand().isEmpty()) {
            DocCommand undo = docAider.getMapFile().getCommand();
            undo.apply(docAider, docAider.getMapFile().getSelectionData());
        }
    }

    /**
     * Skipped while the SelectTool is busy. Shapes are collected from the pending command, then
     * the layout, level and text-format data are saved before execution so one undo removes the
     * whole paste.
     */
    public void pasteClipboard(boolean sameObj, boolean major) {
        if (docAider.getSelectTool() != null && docAider.getSelectTool().isBusy())
            return;

        if (docAider.getMapFile() != null && !docAider.getMapFile().getCommand().isEmpty()) {
            Vector<Shape> osArray = new Vector<>();
            docAider.getMapFile().getCommand().collect(docAider.getMapFile().getModel(), context, osArray);

            ActionManager.begin(getDocument(), ActionManager.createRecord(UndoTypes.Kind.UndoPaste.ordinal()));
            ActionManager.saveDocument(DocConstants.DataType.eSDT_MainLayout.num() | DocConstants.DataType.eSDT_LevelData.num()
                    | DocConstants.DataType.eSDT_TextFormat.num(), false);

            docAider.getMapFile().getCommand().execute(docAider.getDocument(), docAider, osArray, sameObj, major, false);
            ActionManager.end();
        }
    }

    public int bubbleX;

    /**
     * Creates the overlay layer with z-index 2, registers it with the document and attaches it to
     * this page. Nothing happens without a session or document.
     */
    public void createCanvas() {
        if (Session.current() == null) {
            return;
        }
        if (getDocument() == null) {
            return;
        }

        // 创建SVG
        overlaySvg = DomNode.create("svg");
        overlaySvg.setAttribute("class", "canvas");
        overlaySvg.setAttribute("z-index", "2");
        overlaySvg.setAttribute("preserveAspectRatio", "none");

        getDocument().setOverlay(overlaySvg);
        overlaySvg.attach(this, null);
    }

    /**
     * The overlay is rebuilt and the document's layers are rendered into it first. Then a new base
     * canvas with the background is loaded, and svgListener's success handling runs after that
     * load.
     */
    public void attachCanvas() {
        if (Session.current() == null) {
            return;
        }

        if (getDocument() == null) {
            return;
        }
        // 创建SVG
        createCanvas();
        getDocument().clearLayers(this);

        getDocument().renderLayers(this, overlaySvg, true);

        // 创建SVG
        DomNode canvas = DomNode.create("svg");
        canvas.setAttribute("class", "canvas");
        canvas.setAttribute("z-index", "0");
        canvas.setAttribute("preserveAspectRatio", "none");

        SvgGlobals.backgroundElement.setAttribute("id", "");
        canvas.insertChild(0, SvgGlobals.backgroundElement);

        getDocument().addCanvas(canvas, 0);
        canvas.load(this, svgListener);
    }

    // 替换为新建的画布
    public void commitCanvas() {
        DomNode previous = previousCanvas;
        if (previous != null) {
            previous.detach(this);
        }
        if (canvasSvg != null) {
            if (svgDirty) {
                getDocument().clearLayers(this);
                getDocument().renderLayers(this, overlaySvg, true);
                if (!getDocument().refreshOverlay(this, overlaySvg)) {
                    overlaySvg.replace(this, svgListener);
                }
            }
            canvasSvg.replace(this, svgListener);
            svgDirty = false;
            updateLayers();
            previousCanvas = canvasSvg;
        }
        canvasAttached = false;
        editTextListener.onRefreshRequested();
        if (!editing) {
            autoScrolling = false;
        }
    }

    // 加载画布
    public void onDocLoaded() {
        reloadPending = true;
        docLoaded = true;
        attachCanvas();
        scrollToOrigin();
    }

    /**
     * Each RGB channel may differ by at most 8. Alpha may differ by at most 16, or by any amount
     * when both alphas are 30 or less. Example: alphas 20 and 0 with equal colors count as
     * similar.
     */
    public static boolean colorsSimilar(int c1, int c2) {
        int redDiff = Math.abs(Color.red(c1) - Color.red(c2));
        int greenDiff = Math.abs(Color.green(c1) - Color.green(c2));
        int blueDiff = Math.abs(Color.blue(c1) - Color.blue(c2));
        int alphaDiff = Math.abs(Color.alpha(c1) - Color.alpha(c2));

        if (redDiff > 8 || greenDiff > 8 || blueDiff > 8) {
            return false;
        }

        // 两者都接近透明时忽略透明度差异
        return alphaDiff <= 16 || Color.alpha(c1) <= 30 && Color.alpha(c2) <= 30;
    }

    /**
     * True when nothing is selected; otherwise true only when the selected topic's layout is not
     * fixed.
     */
    public boolean isUnlockedTarget() {

        if (docAider.getSelectedTopic() != null) {
            return !DocConstants.isFixedLayout(docAider.getSelectedTopic().getLayout());
        }

        return true;
    }

    /**
     * Same test as isUnlockedTarget.
     */
    public boolean isUnlocked() {

        if (docAider.getSelectedTopic() != null) {
            return !(DocConstants.isFixedLayout(docAider.getSelectedTopic().getLayout()));
        }

        return true;
    }

    /**
     * Same test as isUnlockedTarget.
     */
    public boolean isNotLocked() {

        if (docAider.getSelectedTopic() != null) {
            return !(DocConstants.isFixedLayout(docAider.getSelectedTopic().getLayout()));
        }

        return true;
    }

    /**
     * 滚动状态线程
     */
    public class ScrollWatchThread extends Thread {

        public float savedScrollX, savedScrollY;

        @Override
        public void run() {
            super.run();

            while (threadRunning) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (autoScrolling || !touchIdle || scrollAnimating) {
                    continue;
                }

                long milliseconds = System.currentTimeMillis() - lastScrollTime;
                if (milliseconds > 50) {
                    if (savedScrollX != scrollOffsetX || savedScrollY != scrollOffsetY) {
                        savedScrollX = scrollOffsetX;
                        savedScrollY = scrollOffsetY;
                    } else {
                        scrollAnimating = true;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                autoScroll(EDView.this);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Static entry point used by svgListener and the watcher thread to run scrollIntoView.
     */
    public static void autoScroll(EDView view) {
        view.scrollIntoView();
    }

    public static void onTapConfirmed(EDView view) {
        view.finishTouch();
    }

    /**
     * Returns the value it stores, so callers can use the assignment inline.
     */
    public static int setPendingScrollX(EDView view, int value) {
        view.pendingScrollX = value;
        return value;
    }

    public static float getTouchX(EDView view) {
        return view.touchX;
    }

    public static float getTouchY(EDView view) {
        return view.touchY;
    }
}
