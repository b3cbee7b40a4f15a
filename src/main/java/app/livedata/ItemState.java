/*
 * Per-position item record; dirty and loaded start false, text starts null.
 */
package app.livedata;

public class ItemState {
    public boolean dirty = false;
    public boolean loaded = false;
    public String text;
    public int position;
    public ItemState(int pos){
        position = pos;
    }
}
