/*
 * Holds a public int count that starts at zero, or at the value given to the three-argument
 * constructor.
 */
package j.h.c.h.svg;

public class Counter {
    public int count;

    public Counter(){
        this.count = 0;
    }

    public int getCount(){
        return this.count;
    }

    // the flags are not used
    public Counter(int count, boolean flag, boolean otherFlag){
        this.count = count;
    }
}
