/*
 * Holds one shape's drawing settings: stroke, fill, hachure, dash, curve, shadow, layer,
 * visibility, color and two points, plus a text format object. clone makes an independent copy of
 * the points and the text format, and isEqualTo compares most settings field by field. Fields are
 * public and can also be set through plain setters, which store the objects they are given as is.
 */
package app.sketch.hatch;

import android.graphics.PointF;

import app.mindmap.layout.FillStyle;
import app.util.TextUtil;

import java.util.Objects;

/**
 * Extends ShapeBase, which adds no state.
 */
public class ShapeStyle extends ShapeBase implements Cloneable {

    public float dashOffset = -1.0f;
    /**
     * Stays null until setTextFormat is called; clone and isEqualTo both call methods on it, so it
     * must be set first.
     */
    public FillStyle textFormat;
    public int layer;

    public float strokeWidth = 2.0f;
    public float roughness = 1.0f;
    public float bowing = 1.0f;
    public float fillAlpha = 1.0f;
    public float hachureGap = 0.95f;
    public float angle = 0.0f;
    public int hachureCount = 9;
    public float fillWeight = -1.0f;
    public float fillOffset = 0.0f;
    public float dashLength = -1.0f;
    public float dashGap = -1.0f;
    public float curveStep = -1.0f;
    public float simplification = 0.0f;
    public float shadowX;
    public float shadowY;

    public boolean filled = false;
    public boolean dashed = false;
    public boolean rounded = false;
    public boolean visible = true;


    public String strokeColor = "#000000";
    public String fillStyle = "hachure";
    /**
     * Both points start at (0, 0); setOrigin and setTarget replace them with the caller's own
     * objects, so later edits to those points show here.
     */
    public PointF origin = new PointF();
    public PointF target = new PointF();

    @Override
    public ShapeStyle clone() {
        // Builds the copy through the constructor rather than super.clone, so every field must be
        // copied by hand here. A field added to the class but left out below would fall back to
        // its default in copies.
        ShapeStyle shapeStyle = new ShapeStyle();
        shapeStyle.strokeWidth = this.strokeWidth;
        shapeStyle.roughness = this.roughness;
        shapeStyle.bowing = this.bowing;
        shapeStyle.fillAlpha = this.fillAlpha;
        shapeStyle.hachureGap = this.hachureGap;
        shapeStyle.angle = this.angle;
        shapeStyle.hachureCount = this.hachureCount;
        shapeStyle.fillWeight = this.fillWeight;
        shapeStyle.fillOffset = this.fillOffset;
        shapeStyle.dashOffset = this.dashOffset;
        shapeStyle.dashLength = this.dashLength;
        shapeStyle.dashGap = this.dashGap;
        shapeStyle.curveStep = this.curveStep;
        shapeStyle.simplification = this.simplification;
        shapeStyle.filled = this.filled;
        shapeStyle.dashed = this.dashed;
        shapeStyle.rounded = this.rounded;
        shapeStyle.visible = this.visible;
        shapeStyle.strokeColor = this.strokeColor;
        shapeStyle.fillStyle = this.fillStyle;
        // Fresh points mean that moving a copy's origin or target leaves this style's points
        // untouched.
        shapeStyle.origin = new PointF(this.origin.x, this.origin.y);
        shapeStyle.target = new PointF(this.target.x, this.target.y);
        shapeStyle.shadowX = this.shadowX;
        shapeStyle.shadowY = this.shadowY;
        // Clones the text format too, so the copy does not share it.
        shapeStyle.textFormat = this.textFormat.clone();
        shapeStyle.layer = this.layer;
        return shapeStyle;
    }

    /**
     * Returns the live point, not a copy.
     */
    public PointF getOrigin() {
        return this.origin;
    }

    public boolean isEqualTo(ShapeStyle shapeStyle) {
        // Floats go through TextUtil.floatEquals, including hachureCount after widening to float.
        // fillStyle, origin and target are not compared, so styles that differ only there count as
        // equal.
        return TextUtil.floatEquals(this.strokeWidth, shapeStyle.strokeWidth) &&
                TextUtil.floatEquals(this.roughness, shapeStyle.roughness) &&
                TextUtil.floatEquals(this.bowing, shapeStyle.bowing) &&
                TextUtil.floatEquals(this.fillAlpha, shapeStyle.fillAlpha) &&
                TextUtil.floatEquals(this.hachureGap, shapeStyle.hachureGap) &&
                TextUtil.floatEquals(this.angle, shapeStyle.angle) &&
                TextUtil.floatEquals(this.hachureCount, shapeStyle.hachureCount) &&
                TextUtil.floatEquals(this.fillWeight, shapeStyle.fillWeight) &&
                TextUtil.floatEquals(this.fillOffset, shapeStyle.fillOffset) &&
                TextUtil.floatEquals(this.dashOffset, shapeStyle.dashOffset) &&
                TextUtil.floatEquals(this.dashLength, shapeStyle.dashLength) &&
                TextUtil.floatEquals(this.dashGap, shapeStyle.dashGap) &&
                TextUtil.floatEquals(this.curveStep, shapeStyle.curveStep) &&
                TextUtil.floatEquals(this.simplification, shapeStyle.simplification) &&
                this.filled == shapeStyle.filled &&
                this.dashed == shapeStyle.dashed &&
                this.rounded == shapeStyle.rounded &&
                this.visible == shapeStyle.visible &&
                Objects.equals(this.strokeColor, shapeStyle.strokeColor) &&

                TextUtil.floatEquals(this.shadowX, shapeStyle.shadowX) &&
                TextUtil.floatEquals(this.shadowY, shapeStyle.shadowY) &&
                this.textFormat.isSameAs(shapeStyle.textFormat) &&
                this.layer == shapeStyle.layer;
    }


    /**
     * Stores the reference as given, unlike clone, which copies the point.
     */
    public void setOrigin(PointF pointF) {
        this.origin = pointF;
    }

    public void setDashGap(float f) {
        this.dashGap = f;
    }

    public void setFillStyle(String str) {
        this.fillStyle = str;
    }

    public void setFillOffset(float f) {
        this.fillOffset = f;
    }

    public void setDashOffset(float f) {
        this.dashOffset = f;
    }

    public void setShadowY(float f) {
        this.shadowY = f;
    }

    public void setTextFormat(FillStyle fillStyle) {
        this.textFormat = fillStyle;
    }

    public void setLayer(int i) {
        this.layer = i;
    }

    public void setTarget(PointF pointF) {
        this.target = pointF;
    }

    public void setFillAlpha(float f) {
        this.fillAlpha = f;
    }

    public void setShadowX(float f) {
        this.shadowX = f;
    }
}
