/*
 * Holds six optional page float values in public boxed fields, where null means unset. Each value
 * has a plain getter that reads an unset value as -1. Each also has a setter that stores the
 * primitive as a non-null box, and an underscore getter that returns the raw field.
 */
package com.melnoro.edbean.kiwi;

public class PageProps extends app.icons.Placeholder {
    public Float width;
    public Float height;
    public Float pinX;
    public Float pinY;
    public Float scrollPtX;
    public Float scrollPtY;
    
    /**
     * An unset width and a stored width of -1 both read as -1f here, so use _getWidth to tell them
     * apart.
     */
    public final float getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(float v)  {  width = v;  }
    public final Float _getWidth()  {  return width;  }
    
    public final float getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(float v)  {  height = v;  }
    public final Float _getHeight()  {  return height;  }
    
    public final float getPinX()  {  return (pinX != null)? pinX : -1;  }
    public final void setPinX(float v)  {  pinX = v;  }
    public final Float _getPinX()  {  return pinX;  }
    
    public final float getPinY()  {  return (pinY != null)? pinY : -1;  }
    public final void setPinY(float v)  {  pinY = v;  }
    public final Float _getPinY()  {  return pinY;  }
    
    public final float getScrollPtX()  {  return (scrollPtX != null)? scrollPtX : -1;  }
    public final void setScrollPtX(float v)  {  scrollPtX = v;  }
    public final Float _getScrollPtX()  {  return scrollPtX;  }
    
    public final float getScrollPtY()  {  return (scrollPtY != null)? scrollPtY : -1;  }
    public final void setScrollPtY(float v)  {  scrollPtY = v;  }
    public final Float _getScrollPtY()  {  return scrollPtY;  }
    
}
