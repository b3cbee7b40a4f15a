/*
 * Connector whose path comes from an attached shape layout, or is a straight segment from begin
 * point to end point when no layout is set.
 */
package j.h.c.h.layout;

import app.mindmap.layout.MindMapConnector;
import app.geometry.PathData;

public class ShapeConnector extends Connector {
    public ShapeLayout layout;

    @Override
    public PathData calcPath(MindMapConnector arcConnectedBranch, int docScale) {
        PathData ret = PathData.obtain();
        if (this.layout == null) {
            ret.moveTo(arcConnectedBranch.getBeginPt());
            ret.lineTo(arcConnectedBranch.getEndPt());
        } else {
            // The layout receives only the end topic, and its returned path replaces the one
            // obtained above.
            ret = this.layout.calcConnectPath(this.endTopic, arcConnectedBranch, docScale);
        }
        return ret;
    }

    public void setLayout(ShapeLayout pShapeLayout) {
        this.layout = pShapeLayout;
    }
}
