/*
 * Holds an optional x and y as boxed floats; the plain getters report an unset coordinate as -1,
 * and the underscore getters return the raw null.
 */
package com.melnoro.edbean.kiwi;

public class Point extends app.icons.Placeholder {
    public Float x;
    public Float y;
    
    public final float getX()  {  return (x != null)? x : -1;  }
    public final void setX(float v)  {  x = v;  }
    public final Float _getX()  {  return x;  }
    
    public final float getY()  {  return (y != null)? y : -1;  }
    public final void setY(float v)  {  y = v;  }
    public final Float _getY()  {  return y;  }
    
}
