/*
 * Turns single-pointer stylus or finger strokes into edits on the current mind map while pen mode
 * is on. The activity lifecycle wires it up: on the first start it observes view-model values that
 * bind the document to every tool, toggle pen mode, pick the active tool by index, and update
 * finger use and the eraser color; on each pause it saves its settings. handleStylusEvent collects
 * mapped points per stroke, draws a live preview into a screen-sized off-screen bitmap, and on
 * lift simplifies the points and hands them to the active tool. Non-subscribers spend one unit of
 * recognitionLimit per accepted stroke, and at zero further strokes are refused with an unlock
 * snackbar.
 */
package app.stylus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.huawei.stylus.penengine.HwPenEngineManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.VipJumpHelper;
import app.member.order.VipLimitChecker;
import app.ui.binding.MindMapBinding;
import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.editor.fragment.StyleViewModel;
import doc.editor.page.PageView;
import account.password.ui.UserSession;
import app.ai.route.ImageViewModel;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

public class StylusInputController {
    public AppCompatActivity activity;
    public MindMapBinding binding;
    public ImageViewModel editor;
    public PageView shapeRenderer;

    /**
     * Off-screen preview buffer sized to the screen; canvas draws into it, and resetCanvas may
     * replace the bitmap and retarget the canvas.
     */
    public Bitmap bitmap;
    public Canvas canvas;

    public Paint paint;
    public List<PointF> points;
    public static float strokeWidth = 50F;

    public StrokeTool activeHandler;
    /**
     * Kept apart from the list because it is the tool that receives markerColor from the opacity
     * observer.
     */
    public EraserTool defaultHandler;

    public StyleViewModel viewModel;
    /**
     * Strokes a non-subscriber may still have recognized: loaded from preferences here,
     * decremented only in handleStylusEvent, saved on pause. Zero blocks recognition.
     */
    public int recognitionLimit;
    public boolean useFinger;

    /**
     * Order matters: the editor's selected index is used directly as a position in this list (0
     * EraserTool, 1 PenStrokeConfig, 2 MarkerTool, 3 SubTopicAligner).
     */
    public List<StrokeTool> handlers;
    public int markerColor = 0;

    public boolean penMode = false;

    public StylusInputController(AppCompatActivity activity, ImageViewModel editor, MindMapBinding binding, PageView renderer) {
        this.activity = activity;
        this.editor = editor;
        this.binding = binding;
        this.shapeRenderer = renderer;

        resetPoints();

        // Preference values are cast to int and default to 0, so with nothing saved the limit
        // starts at zero and finger input starts off.
        recognitionLimit = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),"stylus_recog_limit", 0);
        useFinger = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),"stylus_use_finger", 0) == 1;

        // Without the pen engine, finger input is the only way to draw, so it is switched on and
        // persisted even if it had been turned off.
        if (!useFinger && !isStylusEngineAvailable()) {
            useFinger = true;
            PrefsUtils.putDefaultValue(AppController.getApplication(), "stylus_use_finger", 1);
        }

        handlers = new ArrayList<>();
        defaultHandler = new EraserTool();
        // Seeded from the current opacity value, or 0 when there is none yet; later changes arrive
        // through the opacity observer.
        defaultHandler.setColor(editor.getOpacity().getValue() == null ? 0 : editor.getOpacity().getValue());
        handlers.add(defaultHandler);
        handlers.add(new PenStrokeConfig());
        handlers.add(new MarkerTool());
        handlers.add(new SubTopicAligner());
        initDrawing();

        // Observers are registered on the first ON_START only; the pen engine check runs on every
        // ON_START. ON_PAUSE relies on viewModel having been set there.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {

            } else if (event == Lifecycle.Event.ON_START && viewModel == null) {
                viewModel = new ViewModelProvider(activity).get(StyleViewModel.class);
                viewModel.getFontSizeLive().observe(activity, new androidx.lifecycle.Observer<Integer>() {
                    @Override
                    public void onChanged(Integer value) {
                        DiagramPage diagram = null;
                        // With no current page or active map there is nothing to bind, and the
                        // tools keep their previous document.
                        BackgroundController doc = PageManager.getCurrentPage();
                        if(doc != null && doc.getEditor().getActiveMap() != null){
                            diagram = doc.getEditor().getActiveMap();
                        }else {
                            return;
                        }
                        // A missing or short list is rebuilt in the same order as in the
                        // constructor, so the selected index still maps to the same tool.
                        if (handlers == null || handlers.size() < 4) {
                            handlers = new ArrayList<>();
                            defaultHandler = new EraserTool();
                            defaultHandler.setColor(editor.getOpacity().getValue() == null ? 0 : editor.getOpacity().getValue());
                            handlers.add(defaultHandler);
                            handlers.add(new PenStrokeConfig());
                            handlers.add(new MarkerTool());
                            handlers.add(new SubTopicAligner());
                        }
                        for (int i = 0 ;i <handlers.size();i++) {
                            handlers.get(i).setDocument(diagram);
                        }
                    }
                });
                viewModel.getItalicLive().observe(activity, value -> onPenModeChanged(activity, editor, value));
                editor.getSelectedIndex().observe(activity, new androidx.lifecycle.Observer<Integer>() {
                    @Override
                    public void onChanged(Integer value) {
                        // An index outside the list gives null, which makes handleStylusEvent
                        // decline every event until a valid tool is picked.
                        activeHandler = value < 0 || value >= handlers.size() ? null : handlers.get(value);
                    }
                });

                editor.getVisibleState().observe(activity, new androidx.lifecycle.Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean value) {
                       useFinger = value;
                       PrefsUtils.putDefaultValue(activity,"stylus_use_finger",useFinger ? 1 : 0);
                    }
                });

                editor.getOpacity().observe(activity, new androidx.lifecycle.Observer<Integer>() {
                    @Override
                    public void onChanged(Integer value) {
                        markerColor = value;
                        if (defaultHandler != null) {
                            defaultHandler.setColor(markerColor);
                        }
                    }
                });
                // Publishes engine availability; later starts recheck it in the next branch.
                viewModel.getBorderLive().setValue(isStylusEngineAvailable());
            } else if (event == Lifecycle.Event.ON_START) {
                viewModel.getBorderLive().setValue(isStylusEngineAvailable());
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                // Saves settings on every pause and reports the remaining limit for the current
                // user; viewModel here relies on the first ON_START having created it.
                PrefsUtils.putDefaultValue(activity, "stylus_marker_color",markerColor);
                PrefsUtils.putDefaultValue(activity, "stylus_recog_limit",recognitionLimit);
                PrefsUtils.putDefaultValue(activity, "stylus_use_finger",useFinger ? 1 : 0);
                viewModel.getStyleController().notifyProgress(UserSession.getInstance().getUserId(), recognitionLimit);
            }
        });
    }

    /**
     * The engine query needs API 23; below that, or when the query throws NoSuchElementException,
     * the engine counts as unavailable.
     */
    public static boolean isStylusEngineAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return HwPenEngineManager.isEngineRuntimeAvailable(AppController.getApplication());
            }catch (NoSuchElementException exception) {
                return false;
            }
        }
        return false;
    }

    private void onPenModeChanged(AppCompatActivity activity, ImageViewModel editor, Boolean isPenMode) {
        // Values equal to the current mode are ignored, so the analytics event and the navigation
        // fire only on an actual switch.
        if (isPenMode.booleanValue() == penMode) {
            return;
        }

        penMode = isPenMode;
        AppLogger.logInfo("DOKIT", "render2.0 stylus isPenMode=" + isPenMode);

        if (penMode) {
            Analytics.trackEventName(activity, AnalyticsReporter.PEN_MODE_CLICK);
            editor.navigateTo(14);
            // For non-subscribers entering pen mode, the current limit goes through
            // updateRecognitionLimit, which shows the tip at 10 or the upgrade prompt at 0 and
            // stores the value again.
            boolean isSubscribe = (int) PrefsUtils.getDefaultValue(activity, "subscription", 0) == 1;
            if (!isSubscribe) {
                updateRecognitionLimit(recognitionLimit, AnalyticsReporter.PEN_MODE_CLICK);
            }
        } else {
            editor.resetMenu();
        }
    }

    public final VipJumpHelper vipJumpHelper = new VipJumpHelper();

    public boolean limitTipShown = false;

    /**
     * Only 10 and 0 trigger UI; any other value is just stored. limitTipShown keeps the tip from
     * being shown again by this controller. Only the stored preference changes here, not the
     * recognitionLimit field.
     */
    public void updateRecognitionLimit(int newLimit, String source) {
        if (newLimit == 10) {
            if (!limitTipShown) {
                StylusLimitDialog.newInstance()
                        .show(activity.getSupportFragmentManager(), "StylusLimitTipDialogFragment");
                limitTipShown = true;
            }
        } else if (newLimit == 0) {
            VipLimitChecker.checkAndShowUpgrade(15, activity.getSupportFragmentManager());
        }

        PrefsUtils.putDefaultValue(activity,"stylus_recog_limit",newLimit);
        editor.getEnabledState().setValue(true);
    }

    public boolean isFingerEnabled() {
        return useFinger;
    }

    public final void resetCanvas() {
        if (canvas != null) {
            //清除上一次绘制的内容
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // A width of 1 means the bitmap was made while the screen size read as zero and was
            // clamped by Math.max. Example: a 0x0 reading gives a 1x1 bitmap, and the first reset
            // afterwards rebuilds it at the current screen size and drops the collected points.
            if (canvas.getWidth() == 1) {
                points.clear();
                bitmap = Bitmap.createBitmap(Math.max(ScreenUtils.getScreenWidth(AppController.getApplication()), 1), Math.max(ScreenUtils.getScreenHeight(AppController.getApplication()), 1), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
            }
        }
    }

    public final void initDrawing() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//笔画的样式
        paint.setStrokeJoin(Paint.Join.ROUND);//拐角画圆角
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);//过滤，对图像进行一定的过滤像素
        paint.setDither(true);//抖动

        // Forces anti-alias and bitmap filtering on everything drawn through this canvas, whatever
        // the tool's paint sets.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Clamped to at least 1 because Bitmap.createBitmap throws for a zero width or height.
        int width = Math.max(ScreenUtils.getScreenWidth(AppController.getApplication()), 1);
        int height = Math.max(ScreenUtils.getScreenHeight(AppController.getApplication()), 1);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.setDrawFilter(pfd);
    }

    public final void resetPoints() {
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }
    }

    /**
     * Returns false to leave the event to the caller: pen mode off, no active tool, stylus not
     * first (the preview is cleared first), more than one pointer, or a finger while finger input
     * is off. Otherwise returns true, also for other actions, refused strokes and caught
     * exceptions, which are only logged.
     */
    public boolean handleStylusEvent(MotionEvent event, boolean stylusFirst) {
        try {
            if (!penMode) {
                return false;
            }

            if (activeHandler == null) {
                return false;
            }

            if (!stylusFirst) {
                resetCanvas();
                return false;
            }
            // 如果是多指，也不应该触发
            if (event.getPointerCount() > 1) {
                return false;
            }
            // 传入的是finger触摸
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                    && !isFingerEnabled()) {
                return false;
            }
            AppLogger.logInfo("EDShapeEditControllerImpl", "stylus processStylusEvent event=" + event.getAction());

            // Points are kept in page coordinates, while drawCurve receives the raw event.
            PointF curPointF = shapeRenderer.mapPoint(event.getX(), event.getY());
            //down
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                resetPoints();
                points.add(curPointF);

                activeHandler.applyPaint(paint);
                activeHandler.drawCurve(event, paint, canvas, points.size());
                activeHandler.handleFreeTouch(event, points.size(), curPointF);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) { //move
                points.add(curPointF);

                activeHandler.drawCurve(event, paint, canvas, points.size());
                activeHandler.handleFreeTouch(event, points.size(), curPointF);
                shapeRenderer.renderBitmap(bitmap, paint);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                points.add(curPointF);
                activeHandler.handleFreeTouch(event, points.size(), curPointF);

                // Simplifying must come before resetCanvas, which can clear points when it
                // rebuilds the bitmap.
                List<PointF> smoothedPoints = smoothPoints();
                resetCanvas();
                shapeRenderer.renderBitmap(bitmap, paint);
                Context context = binding.getRoot().getContext();
                boolean isSubscribe = (int) PrefsUtils.getDefaultValue(context, "subscription", 0) == 1;
                // The stroke is dropped before it reaches the tool.
                if (!isSubscribe && recognitionLimit == 0) {
                    showUnlockSnackbar();
                    points.clear();
                    return true;
                }

                boolean result;
                // The eraser also gets the path it built while drawing; other tools get only the
                // simplified points.
                if (activeHandler instanceof EraserTool) {
                    result = activeHandler.onFinishWithPath(smoothedPoints, activeHandler.linePath);
                } else {
                    result = activeHandler.onFinish(smoothedPoints);
                }

                resetPoints();

                if (activeHandler != null) {
                    activeHandler.reset();
                }

                // The quota is spent only when the tool accepted the stroke. Example: with 1 left,
                // an accepted stroke brings it to 0, updateRecognitionLimit stores 0 and shows the
                // upgrade prompt, and the next lift is refused by the check above.
                if (result) {
                    if (!isSubscribe) {
                        recognitionLimit--;
                        if (recognitionLimit == 0) {
                            updateRecognitionLimit(recognitionLimit, AnalyticsReporter.PEN_MODE_CLICK);
                        }
                    }

                    HashMap<String, String> map = new HashMap<>();
                    int type = event.getToolType(0);
                    map.put("type", type == MotionEvent.TOOL_TYPE_STYLUS ? "stylus" : "finger");
                    Analytics.trackEventMapWithContext(context, AnalyticsReporter.PEN_MODE_INPUT, map);
                }
            }
        } catch (Exception e) {
            AppLogger.logWarn(e.getMessage());
        }
        return true;
    }

    @SensorsDataInstrumented
    private void onUnlockClick(View v) {
        Analytics.trackEventName(activity, AnalyticsReporter.UNLOCK_VIEW);
        AnalyticsReporter.sendBuyNowExpose("App-【触控笔】限免跳转");
        vipJumpHelper.startFeatureLimitActivity(activity, "", "App-【触控笔】限免跳转", "");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showUnlockSnackbar() {
        Snackbar snackbar = Snackbar.make(binding.getRoot(), activity.getString(R.string.tip_unlock_stylus),
                Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, this::onUnlockClick);
        snackbar.show();
    }

    /**
     * Needs at least one point, which ACTION_UP always adds before calling this. simplifyPath
     * fills tmps over the index range 0 to size minus 1, then the first and last original points
     * are put at the two ends, so the result keeps the stroke's endpoints.
     */
    public final List<PointF> smoothPoints() {
        final List<PointF> tmps = new ArrayList<>();
        activeHandler.simplifyPath(0, points.size() - 1, tmps, points);
        tmps.add(0, points.get(0));
        tmps.add(points.get(points.size() - 1));
        return tmps;
    }
}
