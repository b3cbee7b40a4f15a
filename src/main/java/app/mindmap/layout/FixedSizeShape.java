package app.mindmap.layout;

/**
 * Layout node that ignores moveTo calls.
 */
public class FixedSizeShape extends LayoutNode {
    public FixedSizeShape(Topic mindShape) {
        super(mindShape);
    }

    /**
     * Does nothing, so layout passes can't move this node.
     */
    @Override
    public void moveTo(float x, float y) {
    }
}
