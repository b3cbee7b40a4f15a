// Stand-in for the Huawei stylus pen engine's handwriting view (not served here): a plain drawing
// view. Finger or pen strokes are kept as point lists and drawn in black; save writes them to a
// text file (one stroke a line, "x,y" pairs), load reads such a file back.
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HwHandWritingView extends View {
    private static final float STROKE_WIDTH = 8f;
    private final List<List<PointF>> strokes = new ArrayList<>();
    private final List<List<PointF>> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IPaintViewListener listener;
    private boolean changed;

    public HwHandWritingView(Context context) {
        this(context, null);
    }

    public HwHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxPages(int maxPages) {
    }

    /** The engine starts at once: the listener hears onEngineInit, then onLoaded. */
    public void setPaintViewListener(IPaintViewListener listener) {
        this.listener = listener;
        post(() -> {
            if (this.listener != null) {
                this.listener.onEngineInit();
                this.listener.onLoaded();
            }
        });
    }

    public void load(String path) {
        strokes.clear();
        undone.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                List<PointF> stroke = new ArrayList<>();
                for (String pair : line.trim().split(" ")) {
                    String[] xy = pair.split(",");
                    if (xy.length == 2) {
                        stroke.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                    }
                }
                if (!stroke.isEmpty()) {
                    strokes.add(stroke);
                }
            }
        } catch (IOException | NumberFormatException e) {
            strokes.clear();
        }
        changed = false;
        invalidate();
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public boolean save(String path) {
        try (FileWriter writer = new FileWriter(new File(path))) {
            for (List<PointF> stroke : strokes) {
                StringBuilder line = new StringBuilder();
                for (PointF p : stroke) {
                    line.append(p.x).append(',').append(p.y).append(' ');
                }
                writer.write(line.toString().trim());
                writer.write('\n');
            }
            changed = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            stepChanged();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            stepChanged();
        }
    }

    /** The bounds of what is drawn, the pen's width included; empty when nothing is. */
    public Rect getContentRange() {
        RectF bounds = null;
        for (List<PointF> stroke : strokes) {
            for (PointF p : stroke) {
                if (bounds == null) {
                    bounds = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    bounds.union(p.x, p.y);
                }
            }
        }
        if (bounds == null) {
            return new Rect();
        }
        bounds.inset(-STROKE_WIDTH, -STROKE_WIDTH);
        Rect range = new Rect();
        bounds.roundOut(range);
        return range;
    }

    /** Draws the part of the drawing inside clipRect into the bitmap. */
    public void getThumbnail(Bitmap bitmap, RectF clipRect) {
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-clipRect.left, -clipRect.top);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                List<PointF> stroke = new ArrayList<>();
                stroke.add(new PointF(event.getX(), event.getY()));
                strokes.add(stroke);
                undone.clear();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).add(new PointF(event.getX(), event.getY()));
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    stepChanged();
                } else {
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (List<PointF> stroke : strokes) {
            Path path = new Path();
            path.moveTo(stroke.get(0).x, stroke.get(0).y);
            for (int i = 1; i < stroke.size(); i++) {
                path.lineTo(stroke.get(i).x, stroke.get(i).y);
            }
            if (stroke.size() == 1) {
                path.lineTo(stroke.get(0).x + 0.1f, stroke.get(0).y);
            }
            canvas.drawPath(path, paint);
        }
    }

    private void stepChanged() {
        changed = true;
        invalidate();
        if (listener != null) {
            listener.onStepChanged(strokes.size());
        }
    }
}
