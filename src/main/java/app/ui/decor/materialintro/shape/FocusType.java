package app.ui.decor.materialintro.shape;

/**
 * How much of the target the hole shows: all of it, a smaller part, or a middle size.
 */
public enum FocusType {
    ALL, MINIMUM, NORMAL
}
