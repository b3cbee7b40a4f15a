/*
 * Holds one shared constant, DEFAULT_VALUE, an Integer equal to zero.
 */
package app.mindmap;

public final class Defaults {
    public static final Integer DEFAULT_VALUE = 0;
}
