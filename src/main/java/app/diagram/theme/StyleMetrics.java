/*
 * Plain holder for a style's mode, count, index and scale, all starting at zero; only mode and
 * scale have setters, so count and index change through the public fields.
 */
package app.diagram.theme;

public class StyleMetrics {
    public int mode;
    public int count;
    public int index;
    public float scale;

    public StyleMetrics(){
        mode = 0;
        count = 0;
        index = 0;

        scale = 0.0f;
    }

    public int getMode(){
        return mode;
    }
    public int getCount(){
        return count;
    }
    public int getIndex(){
        return index;
    }
    public float getScale(){
        return scale;
    }

    public void setMode(int mode){
        this.mode = mode;
    }
    public void setScale(float scale){
        this.scale = scale;
    }
}
