/*
 * Mutable int holder that starts at the given value and can be read, set, or stepped up or down by
 * one.
 */
package j.h.c.h.layout;

public class Counter {
    public int value = 0;
    public Counter(int pInt) {
        this.value = pInt;
    }
    public void decrement() {
        --this.value;
    }
    public int getValue() {
        return this.value;
    }
    public void increment() {
        ++this.value;
    }
    public void setValue(int pInt) {
        this.value = pInt;
    }
}
