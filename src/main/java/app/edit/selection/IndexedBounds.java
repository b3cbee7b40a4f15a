/*
 * Pairs a rectangle with an integer index and uses -1 for "no index". The setters and clone copy
 * rectangle values into this object's own RectF, so a caller's rectangle is never kept.
 */
package app.edit.selection;

import android.graphics.RectF;

public class IndexedBounds implements Cloneable {
    public RectF bounds;
    public int index;

    public IndexedBounds() {
        this.bounds = new RectF();
        this.index = -1;
    }

    /**
     * Copies values only, and passing null throws NullPointerException when it reads the other
     * object's fields.
     */
    public void copyFrom(IndexedBounds indexedBounds) {
        setBounds(indexedBounds.bounds);
        setIndex(indexedBounds.index);
    }

    public void reset() {
        this.bounds.setEmpty();
        this.index = -1;
    }

    /**
     * Builds a fresh instance instead of calling Object.clone, so the copy gets its own RectF with
     * equal coordinates.
     */
    @Override
    public IndexedBounds clone() {
        IndexedBounds item = new IndexedBounds();
        item.setBounds(this.bounds);
        item.setIndex(this.index);
        return item;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getIndex() {
        return index;
    }

    public void setBounds(RectF rect) {
        bounds.set(rect.left, rect.top, rect.right, rect.bottom);
    }
    public void setBoundsValues( float left,float top,float right,float bottom) {
        this.bounds.set(left, top, right, bottom);
    }

    public void setIndex(int i) {
        this.index = i;
    }
}
