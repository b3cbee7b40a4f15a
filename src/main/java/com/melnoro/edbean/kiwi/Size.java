/*
 * Holds an optional width and height as boxed floats, with -1 as the plain-getter fallback and raw
 * access through the underscore getters.
 */
package com.melnoro.edbean.kiwi;

public class Size extends app.icons.Placeholder {
    public Float width;
    public Float height;
    
    public final float getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(float v)  {  width = v;  }
    public final Float _getWidth()  {  return width;  }
    
    public final float getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(float v)  {  height = v;  }
    public final Float _getHeight()  {  return height;  }
    
}
