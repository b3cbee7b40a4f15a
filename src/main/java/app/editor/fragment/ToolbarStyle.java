package app.editor.fragment;

/**
 * The map editor's top bar look, published through StyleViewModel.getToolbarStyle: whether it is
 * shown, the icon colour, its alpha (0-255) and whether the page is dark.
 */
public class ToolbarStyle {
    public final boolean visible;
    public final int color;
    public final int alpha;
    public final boolean dark;

    public ToolbarStyle(boolean visible, int color, int alpha, boolean dark) {
        this.visible = visible;
        this.color = color;
        this.alpha = alpha;
        this.dark = dark;
    }
}
