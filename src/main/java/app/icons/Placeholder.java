/*
 * Declares an empty public class with no fields or methods.
 */
package app.icons;

public class Placeholder {
}
