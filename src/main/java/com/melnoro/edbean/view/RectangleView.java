/*
 * Paints a gradient swatch whose size comes from the width and height fields and whose colors come
 * from colorStops, a list of (position, color) pairs. draw() picks a painter from focusX and
 * focusY, which must be exactly one of the corner pairs 0/0, 100/0, 0/100 and 100/100 or the
 * center pair 50/50; any other pair paints no gradient. Each painter splits the rectangle along a
 * diagonal, or into four triangles for the center, and fills each piece with its own
 * LinearGradient. The first color stop therefore lies at the chosen corner or at the center. All
 * painters share one Paint and rebuild the stop arrays on every draw.
 */
package com.melnoro.edbean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.Pair2;

import java.util.Vector;

public class RectangleView extends View implements Cloneable
{
    /**
     * Fill style is set once in the constructor. Every painter installs a new shader before each
     * path, and the last shader stays on the paint after drawing.
     */
    public Paint       paint;
    public Context context;

    /**
     * Used both as the measured size and as the gradient geometry. The setters below only assign,
     * so a new size takes effect at the next measure and draw pass.
     */
    public int width  = 110;
    public int height = 50;

    /**
     * Only the exact values in the five combinations checked in draw() select a painter.
     */
    public int     focusX;
    public int     focusY;
    /**
     * Each pair holds a gradient position and a color. The painters copy the pairs in list order,
     * so positions should rise from 0 to 1 as LinearGradient expects, and at least two stops are
     * needed or LinearGradient throws.
     */
    public Vector<Pair2<Float, EDColor>> colorStops;

    public RectangleView(Context context)
    {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        colorStops = new Vector<>();
    }

    @Override
    public RectangleView clone()
    {
        // The clone shares the same stop objects and keeps the default 110 by 50 size, since
        // width and height are not copied.
        RectangleView rectangle = new RectangleView(context);
        rectangle.focusX = focusX;
        rectangle.focusY = focusY;
        rectangle.colorStops.addAll(colorStops);
        return rectangle;
    }

    public int getmWidth()
    {
        return width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Parent constraints are ignored; the view always requests width by height, which is 110
        // by 50 by default.
        setMeasuredDimension(width, height);
    }

    public void setmWidth(final int width)
    {
        this.width = width;
    }

    public int getmHeight()
    {
        return height;
    }

    public void setmHeight(final int height)
    {
        this.height = height;
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public void setFocusX(int focusX)
    {
        this.focusX = focusX;
    }

    public void setFocusY(int focusY)
    {
        this.focusY = focusY;
    }

    public void setColorStop(Vector<Pair2<Float, EDColor>> colorStops)
    {
        // Keeps the caller's Vector itself rather than a copy, so later changes to it show up on
        // the next draw.
        this.colorStops = colorStops;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Matching needs exact equality: focusX 100 with focusY 0 selects the top-right painter,
        // while 99 and 0, or 25 and 25, match nothing and leave only the base View drawing.
        if (focusX == 0 && focusY == 0)
        {
            drawTopLeftGradient(canvas);
        }
        else if (focusX == 100 && focusY == 0)
        {
            drawTopRightGradient(canvas);
        }
        else if (focusX == 50 && focusY == 50)
        {   //center
            drawCenterGradient(canvas);
        }
        else if (focusX == 0 && focusY == 100)
        {
            drawBottomLeftGradient(canvas);
        }
        else if (focusX == 100 && focusY == 100)
        {
            drawBottomRightGradient(canvas);
        }
        // The base View draws after the gradient, so anything it paints, such as a background,
        // lands on top.
        super.draw(canvas);
    }

    //右下角渐变
    public final void drawBottomRightGradient(Canvas canvas)
    {
        // The upper-right triangle gets a bottom-to-top gradient and the lower-left triangle a
        // right-to-left one. Both start at (width, height), so the first stop colors the
        // bottom-right corner.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
        float[] position = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];

        // Copies the stops into the parallel arrays LinearGradient needs; an empty list yields
        // zero-length arrays.
        for (int i = 0; i < position.length; i++)
        {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            position[i] = colorStops.get(i).getFirst();
        }
        //下=》上
        paint.setShader(new LinearGradient(0, (float) height, 0, 0, colors, position, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        // The two triangles share the diagonal from (0, 0) to (width, height).
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        //右=》左
        paint.setShader(new LinearGradient(width, (float) height, 0, (float) height, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    //右上角渐变
    public final void drawTopRightGradient(Canvas canvas)
    {
        // The upper-left triangle fades right to left from x = width and the lower-right triangle
        // fades top to bottom from y = 0, so both gradients start at the corner (width, 0).
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(0, height);
        path.close();
        float[] position = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];

        for (int i = 0; i < position.length; i++)
        {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            position[i] = colorStops.get(i).getFirst();
        }
        //右=》左
        paint.setShader(new LinearGradient(width, 0, 0, 0, colors, position, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        //上=》下
        paint.setShader(new LinearGradient((float) width, 0, width, height, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    //左下角渐变
    public final void drawBottomLeftGradient(Canvas canvas)
    {
        // The upper-left triangle fades bottom to top and the lower-right triangle fades left to
        // right, so both gradients start at the corner (0, height).
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(0, height);
        path.close();
        float[] position = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];

        for (int i = 0; i < position.length; i++)
        {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            position[i] = colorStops.get(i).getFirst();
        }
        //下=》上
        paint.setShader(new LinearGradient(0, (float) height, 0, 0, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        //左=》右
        paint.setShader(new LinearGradient(0, (float) height, (float) width, (float) height, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    //中心渐变MIRROR
    public final void drawCenterGradient(Canvas canvas)
    {
        // Four triangles meet at the center, which integer division places at (55, 25) for the
        // default 110 by 50 size. Each triangle's gradient runs from the center to its own edge,
        // so the stops span 55 pixels toward the left and right but only 25 toward the top and
        // bottom.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width / 2, height / 2);
        path.lineTo(0, height);
        path.close();
        float[] position = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];

        for (int i = 0; i < position.length; i++)
        {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            position[i] = colorStops.get(i).getFirst();
        }
        //中心=》左
        paint.setShader(new LinearGradient(width / 2, height / 2, 0, height / 2, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, height / 2);
        path.close();

        //中心=》上
        paint.setShader(new LinearGradient(width / 2, height / 2, width / 2, 0, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(width / 2, height / 2);
        path.close();

        //中心=》右
        paint.setShader(new LinearGradient(width / 2, height / 2, width, height / 2, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, height);
        path.lineTo(0, height);
        path.lineTo(width / 2, height / 2);
        path.close();

        //中心=》下
        paint.setShader(new LinearGradient(width / 2, height / 2, width / 2, height, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    //左上角渐变
    public final void drawTopLeftGradient(Canvas canvas)
    {
        // The upper-right triangle fades left to right over the full width and the lower-left
        // triangle fades top to bottom over the full height, so both start at (0, 0).
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
        float[] position = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];

        for (int i = 0; i < position.length; i++)
        {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            position[i] = colorStops.get(i).getFirst();
        }
        //左=》右
        paint.setShader(new LinearGradient(0, 0, (float) width, 0, colors, position, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        //上=》下
        paint.setShader(new LinearGradient(0, 0, 0, (float) height, colors, position,
                                           Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

}
