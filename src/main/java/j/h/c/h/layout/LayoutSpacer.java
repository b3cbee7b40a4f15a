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
    /** The layout whose sub layouts the spacer pair wraps. */
    public ShapeLayout parentLayout;
    /** The wrapped sub layouts. */
    public List<ShapeLayout> children = new ArrayList<>();
    /** The boundary the spacer pair makes room for. */
    public BoundaryShape shape;
    /** The spacer's extent across (positionX) or along (positionY) the parent, as first made. */
    public float positionX;
    public float positionY;
    public float spaceBefore;
    public float spaceAfter;
}
