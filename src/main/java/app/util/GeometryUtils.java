/*
 * Returns the hypotenuse length for legs a and b as a float.
 */
package app.util;

public class GeometryUtils {

    public static float hypot(float a, float b) {
        return (float) Math.sqrt(Math.pow(Math.abs(a), 2)
                + Math.pow(Math.abs(b), 2));
    }

}
