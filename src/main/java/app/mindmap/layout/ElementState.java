/*
 * Holds a snapshot of an element's scale, bounds, id list and rectangles, with copyFrom, reset and
 * clone to save and restore it. Both copy paths create new RectF objects, so a copy can change its
 * rectangles without touching the source, while the id strings are shared.
 */
package app.mindmap.layout;

import android.graphics.RectF;

import java.util.List;

/**
 * 元素状态记录类
 * 包含一个数值、边界矩形、id 列表及矩形列表
 */
public class ElementState implements Cloneable {
    public float scale;
    public RectF bounds = new RectF();
    public List<String> ids = new java.util.ArrayList<>();
    public List<RectF> rects = new java.util.ArrayList<>();
    
    public ElementState() {
        // 默认构造函数
    }
    
    public void copyFrom(ElementState other) {
        this.scale = other.scale;
        // Clearing first makes copyFrom replace rather than append, so copying twice leaves no
        // duplicates.
        this.ids.clear();
        this.rects.clear();
        this.ids.addAll(other.ids);
        for (int i = 0; i < other.rects.size(); i++) {
            this.rects.add(new RectF(other.rects.get(i)));
        }
        this.bounds.set(other.bounds);
    }
    
    public void reset() {
        this.scale = 0;
        this.bounds.setEmpty();
        this.ids.clear();
        this.rects.clear();
    }

    @Override
    public ElementState clone() {
        ElementState copy = new ElementState();
        copy.scale = this.scale;
        
        // 复制 ids 列表
        copy.ids.addAll(this.ids);
        
        // 复制 rects 列表中的 RectF 对象
        for (int i = 0; i < this.rects.size(); i++) {
            copy.rects.add(new RectF(this.rects.get(i)));
        }
        
        // 复制 bounds
        copy.bounds.set(this.bounds);
        
        return copy;
    }
}
