package app.ui.decor.materialintro.shape;

/**
 * The form of the hole: a CircleShape or a RectShape.
 */
public enum ShapeType {
    CIRCLE, RECTANGLE
}
