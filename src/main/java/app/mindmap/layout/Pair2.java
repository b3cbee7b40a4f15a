/*
 * Mutable pair of two public values, set through the two-argument constructor or the setters; the
 * no-argument constructor leaves both null.
 */
package app.mindmap.layout;

// 文件读取: 辅助类
public class Pair2<A, B> {
    public A first;
    public B second;

    public Pair2() {
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public void setSecond(B second) {
        this.second = second;
    }


    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
