package j.h.c.h.layout;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.BoundaryShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout with mode OLyt_Max; isLayoutSpacer lets callers tell it apart from other layouts.
 */
public class LayoutSpacer extends ShapeLayout {
    public LayoutSpacer() {
        super(LayoutMode.OLyt_Max);
    }
    @Override
    public boolean isLayoutSpacer(){ return true; }
    public LayoutSpacer prevSpacer;
    public LayoutSpacer nextSpacer;
    public ShapeLayout ownerLayout;
    public List<ShapeLayout> spacedLayouts = new ArrayList<>();
    public BoundaryShape boundary;
    public float spaceBefore;
    public float spaceAfter;
}
