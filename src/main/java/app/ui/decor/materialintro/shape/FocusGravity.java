package app.ui.decor.materialintro.shape;

/**
 * Where the hole sits on its target: a quarter in from the left, the center, or a quarter in from
 * the right (see FocusShape.getFocusPoint).
 */
public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
