/*
 * Plain holder for a section's label, hint, count, sort index and enabled flag, exposed as public
 * fields with getters and setters. enabled starts false and count and sortIndex start at zero, and
 * onTitleEdited and onSizeChanged have empty bodies.
 */
package app.mindmap.model;

public class Section {

    public String label;
    public String hint;
    public int count;
    public int sortIndex;
    public boolean enabled;

    public Section(){
    }

    public void onTitleEdited(String value){
    }

    public void onSizeChanged(int size){
    }

    public String getLabel(){
        return label;
    }

    public int getSortIndex(){
        return sortIndex;
    }

    public String getHint(){
        return hint;
    }

    public int getCount(){
        return count;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setSortIndex(int index){
        sortIndex = index;
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    public void setCount(int count){
        this.count = count;
    }

}
