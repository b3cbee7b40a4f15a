/*
 * Plain mutable record of an enabled flag, a count and a name; both constructors set only these
 * three fields.
 */
package app.livedata;

public class CountedLabel {
    public boolean enabled;
    public int count;
    public String name;
    public CountedLabel(boolean enabled, int count, String name){
        this.enabled = enabled;
        this.count = count;
        this.name = name;
    }

    //后两个参数不使用
    public CountedLabel(boolean enabled, int count, String name, int firstExtra, int secondExtra){
        this.enabled = enabled;
        this.count = count;
        this.name = name;
    }
}
