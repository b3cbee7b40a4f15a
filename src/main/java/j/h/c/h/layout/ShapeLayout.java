package j.h.c.h.layout;

import android.graphics.RectF;
import android.util.Pair;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The layout of one topic and its sub topics. It is a box of mWidth by mHeight whose anchor
 * point (mBaseX, mBaseY inside the box) sits at mAimPos; mItems are the sub layouts, mParent the
 * layout above. The subclasses place the sub layouts for their mode; the spaces between items
 * come from mHorizontalSpace and mVerticalSpace.
 */
public abstract class ShapeLayout extends ShapeMetrics {

    /**
     * The side (or sides) on which a layout places its sub topics.
     */
    public enum LayoutDirection {
        ldLeft, ldRight, ldUp, ldDown, ldLeftUp, ldLeftDown, ldRightUp, ldRightDown, ldLeftAndRight, ldUpAndDown
    }

    public LayoutMode mType;
    public LayoutManager mManager;
    public ShapeLayout mParent;
    public List<ShapeLayout> mItems = new ArrayList<>();
    public LayoutDirection mLayoutDirection = LayoutDirection.ldRight;
    public float mHorizontalSpace;
    public float mVerticalSpace;
    public float mXOffset;
    public float mYOffset;

    public ShapeLayout(LayoutMode mode) {
        this.mType = mode;
    }

    public LayoutMode getType() {
        return mType;
    }

    public boolean isLayoutSpacer() {
        return false;
    }

    public LayoutManager getLayoutManager() {
        return mManager;
    }

    public void setLayoutManager(LayoutManager manager) {
        this.mManager = manager;
    }

    public void setParent(ShapeLayout parent) {
        this.mParent = parent;
    }

    /**
     * Adds a sub layout and makes this its parent.
     */
    public void addLayout(ShapeLayout layout) {
        mItems.add(layout);
        layout.setParent(this);
    }

    /**
     * Adds the sub layouts to out and returns it.
     */
    public List<ShapeLayout> getSubLayouts(List<ShapeLayout> out) {
        out.addAll(mItems);
        return out;
    }

    /**
     * Adds every layout below this one, at any depth.
     */
    public void getAllChildLayouts(Set<ShapeLayout> out) {
        for (ShapeLayout item : mItems) {
            out.add(item);
            item.getAllChildLayouts(out);
        }
    }

    public boolean hasShape(Topic shape) {
        return mShape == shape;
    }

    public LayoutDirection getLayoutDirection() {
        return mLayoutDirection;
    }

    public void setLayoutDirection(LayoutDirection direction) {
        this.mLayoutDirection = direction;
    }

    public boolean isLayoutDirRight() {
        return mLayoutDirection == LayoutDirection.ldRight || mLayoutDirection == LayoutDirection.ldRightUp
                || mLayoutDirection == LayoutDirection.ldRightDown;
    }

    public boolean isLayoutDirUp() {
        return mLayoutDirection == LayoutDirection.ldUp || mLayoutDirection == LayoutDirection.ldLeftUp
                || mLayoutDirection == LayoutDirection.ldRightUp;
    }

    public float getHorizontalSpace() {
        return mHorizontalSpace;
    }

    public void setHorizontalSpace(float space) {
        this.mHorizontalSpace = space;
    }

    public void setVerticalSpace(float space) {
        this.mVerticalSpace = space;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setXOffset(float offset) {
        this.mXOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float offset) {
        this.mYOffset = offset;
    }

    public float xLeftBound() {
        return mAimPos.getX() - mBaseX;
    }

    public float xRightBound() {
        return mAimPos.getX() - mBaseX + mWidth;
    }

    public float yTopBound() {
        return mAimPos.getY() - mBaseY;
    }

    public float yBottomBound() {
        return mAimPos.getY() - mBaseY + mHeight;
    }

    /**
     * The box of this layout: mWidth by mHeight with its anchor at mAimPos.
     */
    public RectF layoutFrame() {
        return new RectF(xLeftBound(), yTopBound(), xRightBound(), yBottomBound());
    }

    public boolean intersects(ShapeLayout other) {
        return RectF.intersects(layoutFrame(), other.layoutFrame());
    }

    /**
     * Puts the anchor at (x, y) and moves the outline and every sub layout by the same amount.
     */
    public void moveTo(float x, float y) {
        float dx = x - mAimPos.getX();
        float dy = y - mAimPos.getY();
        mAimPos.offset(dx, dy);
        mOutline.offset(dx, dy);
        for (ShapeLayout item : mItems) {
            item.moveTo(item.mAimPos.getX() + dx, item.mAimPos.getY() + dy);
        }
    }

    /**
     * The first layout in the list that is not a spacer, with its index; (null, -1) when there is
     * none.
     */
    public static Pair<ShapeLayout, Integer> firstSubLayout(List<ShapeLayout> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            if (!layouts.get(i).isLayoutSpacer()) {
                return new Pair<>(layouts.get(i), i);
            }
        }
        return new Pair<>(null, -1);
    }

    /**
     * The last layout in the list that is not a spacer, with its index; (null, -1) when there is
     * none.
     */
    public static Pair<ShapeLayout, Integer> lastSubLayout(List<ShapeLayout> layouts) {
        for (int i = layouts.size() - 1; i >= 0; i--) {
            if (!layouts.get(i).isLayoutSpacer()) {
                return new Pair<>(layouts.get(i), i);
            }
        }
        return new Pair<>(null, -1);
    }
}
