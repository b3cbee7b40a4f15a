/*
 * Immutable, serializable point with a size and index; coordinates are copied out of the PointF,
 * and getPoint builds a new PointF each call.
 */
package app.crop.model;

import android.graphics.PointF;

import java.io.Serializable;

public class AnchorPoint implements Serializable {
  public final float size, x, y;
  public final int index;

  public AnchorPoint(float size, PointF point, int index) {
    this.size = size;
    this.x = point.x;
    this.y = point.y;
    this.index = index;
  }

  public PointF getPoint() {
    return new PointF(x, y);
  }

  public int getIndex() {
    return index;
  }

  public float getSize() {
    return size;
  }
}
