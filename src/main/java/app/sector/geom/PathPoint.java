/*
 * A 2D point made of two PathCoord objects, with x created as type 1 and y as type 2, so each can
 * be stored as a ratio of n or n2 and resolved back. It forwards offsets, matrix mapping,
 * serialization and ratio work to both coordinates, always x before y. A shared static object pool
 * is created by initPool and shut down by disposePool.
 */
package app.sector.geom;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.pool.ObjectPool;
import app.pool.ObjectPools;
import app.pool.factory.PathPointPoolFactory;
import app.pool.factory.PathPointPoolPolicy;

import java.util.Vector;

public class PathPoint implements Cloneable {

    public PathCoord x;

    public PathCoord y;

    public boolean dirty;

    /**
     * Null until initPool runs, so calling disposePool before initPool throws
     * NullPointerException.
     */
    public static ObjectPool<PathPoint> pool;

    public PathPoint() {
        this(0.0f, 0.0f);
    }

    /**
     * Because x is type 1 and y is type 2, applyScale sets x to ratio * n and y to ratio * n2.
     */
    public PathPoint(final float n, final float n2) {
        this.x = new PathCoord(n, 1);
        this.y = new PathCoord(n2, 2);
    }

    public static void initPool() {
        pool = ObjectPools.create(20, new PathPointPoolFactory(), new PathPointPoolPolicy());
    }

    public static void disposePool() {
        pool.shutdown();
    }

    public PointF toPointF() {
        return new PointF(this.x.getValue(), this.y.getValue());
    }

    /**
     * deepCopy swaps in cloned coordinates, while clone copies fields into the new point's own
     * coordinates; in both cases dirty starts false.
     */
    public PathPoint deepCopy() {
        final PathPoint pathPoint = new PathPoint();
        pathPoint.setX(this.x.clone());
        pathPoint.setY(this.y.clone());
        return pathPoint;
    }

    public void copyFrom(final PathPoint pathPoint) {
        this.x.copyFrom(pathPoint.x);
        this.y.copyFrom(pathPoint.y);
    }

    @Override
    public PathPoint clone() {
        final PathPoint pathPoint = new PathPoint();
        pathPoint.copyFrom(this);
        return pathPoint;
    }

    /**
     * Reads x, then y, advancing the caller's shared cursors.
     */
    public void readData(final Vector<Integer> vector, final Vector<Float> vector2, final int[] array, final int[] array2) {
        this.x.readData(vector, vector2, array, array2);
        this.y.readData(vector, vector2, array, array2);
    }

    public PathCoord getX() {
        return this.x;
    }

    public PathCoord getY() {
        return this.y;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Only the values change; types and ratios are kept, so a later applyScale recomputes from the
     * old ratios.
     */
    public void transform(final Matrix matrix) {
        final float[] array = { this.x.getValue(), this.y.getValue() };
        matrix.mapPoints(array);
        this.x.setValue(array[0]);
        this.y.setValue(array[1]);
    }

    public void offset(final float n, final float n2) {
        this.x.addValue(n);
        this.y.addValue(n2);
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public float getXValue() {
        return this.x.getValue();
    }

    public float getYValue() {
        return this.y.getValue();
    }

    public void setValues(final float n, final float n2) {
        this.setXValue(n);
        this.setYValue(n2);
    }

    public void setXValue(final float value) {
        this.x.setValue(value);
    }

    public void setYValue(final float value) {
        this.y.setValue(value);
    }

    /**
     * Stores the given object itself, so the caller and this point share it.
     */
    public void setX(final PathCoord x) {
        this.x = x;
    }

    public void setY(final PathCoord y) {
        this.y = y;
    }

    /**
     * Returns a new point equal to this one minus the other, leaving both unchanged. Example: (5,
     * 7) minus (2, 3) gives (3, 4), with this point's types and ratios.
     */
    public PathPoint subtract(final PathPoint pathPoint) {
        final PathPoint deepCopy = this.deepCopy();
        deepCopy.x.subtractValue(pathPoint.getXValue());
        deepCopy.y.subtractValue(pathPoint.getYValue());
        return deepCopy;
    }

    public void writeData(final Vector<Integer> vector, final Vector<Float> vector2) {
        this.x.writeData(vector, vector2);
        this.y.writeData(vector, vector2);
    }

    /**
     * Records each value as a ratio for a later applyScale. Example: x 50 with n 100 gives ratio
     * 0.5, and applyScale(300, ...) then makes x 150.
     */
    public void applyRatio(final float n, final float n2) {
        this.x.updateRatio(n, n2);
        this.y.updateRatio(n, n2);
    }

    public void applyScale(final float n, final float n2) {
        this.x.resolve(n, n2);
        this.y.resolve(n, n2);
    }

}
