/*
 * Plain holder of integer width, height and depth with getters and setters; all three start at
 * zero and no setter checks range or sign.
 */
package app.mindmap.model;

public class Dimensions {

    public int width;
    public int height;
    public int depth;

    public Dimensions(){
    }

    public int getHeight(){
        return height;
    }

    public int getWidth(){
        return width;
    }

    public int getDepth(){
        return depth;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public void setDepth(int depth){
        this.depth = depth;
    }

}
