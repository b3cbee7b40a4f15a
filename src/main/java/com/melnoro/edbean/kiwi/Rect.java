/*
 * Holds four optional floats, x, y, width and height, in boxed fields where null means unset.
 */
package com.melnoro.edbean.kiwi;

public class Rect extends app.icons.Placeholder {
    public Float x;
    public Float y;
    public Float width;
    public Float height;
    
    public final float getX()  {  return (x != null)? x : -1;  }
    public final void setX(float v)  {  x = v;  }
    public final Float _getX()  {  return x;  }
    
    public final float getY()  {  return (y != null)? y : -1;  }
    public final void setY(float v)  {  y = v;  }
    public final Float _getY()  {  return y;  }
    
    /**
     * An unset width reads as -1, which setWidth can also store, since the setters accept any
     * float, negatives included. Code checking for a missing size should use _getWidth or
     * _getHeight.
     */
    public final float getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(float v)  {  width = v;  }
    public final Float _getWidth()  {  return width;  }
    
    public final float getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(float v)  {  height = v;  }
    public final Float _getHeight()  {  return height;  }
    
}
