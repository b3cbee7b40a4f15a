/*
 * Mutable pair of two public booleans set by the constructor.
 */
package app.livedata;

public class BoolPair {
    public boolean alpha, beta;//first/second
    public BoolPair(boolean a, boolean b){
        alpha = a;
        beta = b;
    }
}
