/*
 * Mutable set of four flags and two strings, copied in place by copyFrom or into a new object by
 * clone.
 */
package app.livedata;

public class Preferences implements Cloneable {
    public boolean enabled;
    public boolean selected;
    public boolean expanded;
    public boolean checked;
    public String s1;
    public String s2;
    public Preferences(boolean b1, boolean b2, boolean b3, boolean b4, String str1, String str2){
        enabled = b1;
        selected = b2;
        expanded = b3;
        checked = b4;
        s1 = str1;
        s2 = str2;
    }

    /**
     * Strings start empty, not null.
     */
    public Preferences(){
        enabled = false;
        selected = false;
        expanded = false;
        checked = false;
        s1 = "";
        s2 = "";
    }

    public void copyFrom(Preferences rhs){
        // A null source leaves every field unchanged.
        if(rhs == null) return;
        enabled = rhs.enabled;
        selected = rhs.selected;
        expanded = rhs.expanded;
        checked = rhs.checked;
        s1 = rhs.s1;
        s2 = rhs.s2;
    }

    @Override
    public Preferences clone(){
        // Built through the constructor rather than super.clone, so there is no
        // CloneNotSupportedException path; the strings are shared.
        return new Preferences(enabled, selected, expanded, checked,s1,s2);
    }
}
