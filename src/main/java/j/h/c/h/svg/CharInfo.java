/*
 * Holds one character's bounding box and its index as public mutable fields, with helpers for the
 * box's midpoint; only the right edge has a setter, though every field can also be assigned
 * directly.
 */
package j.h.c.h.svg;

// 单个字符的边界与索引
public class CharInfo {
    // 左右坐标
    public float left;
    public float right;
    // 上下坐标
    public float top;
    public float bottom;
    // 索引
    public int index;

    public CharInfo(float l, float t, float r, float b, int i) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        index = i;
    }

    public float centerX() {
        // Midpoint of the horizontal span, e.g. left 10 and right 30 give 20; centerY does the
        // same for top and bottom.
        return (left + right) * 0.5f;
    }

    public float centerY() {
        return (top + bottom) * 0.5f;
    }

    public float getBottom() {
        return bottom;
    }

    public int getIndex() {
        return index;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    @Override
    public String toString() {
        return "CharInfo{left=" + left + ", top=" + top + ", right=" + right
                + ", bottom=" + bottom + ", index=" + index + '}';
    }
}
