/*
 * Holds an optional pin point, width, height and angle as boxed floats, plus an outline Rect. The
 * float getters return -1 when unset. The outline is passed through by reference with no default.
 */
package com.melnoro.edbean.kiwi;

public class Transform extends app.icons.Placeholder {
    public Float pinX;
    public Float pinY;
    public Float width;
    public Float height;
    public Float angle;
    public Rect outline;
    
    public final float getPinX()  {  return (pinX != null)? pinX : -1;  }
    public final void setPinX(float v)  {  pinX = v;  }
    public final Float _getPinX()  {  return pinX;  }
    
    public final float getPinY()  {  return (pinY != null)? pinY : -1;  }
    public final void setPinY(float v)  {  pinY = v;  }
    public final Float _getPinY()  {  return pinY;  }
    
    public final float getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(float v)  {  width = v;  }
    public final Float _getWidth()  {  return width;  }
    
    public final float getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(float v)  {  height = v;  }
    public final Float _getHeight()  {  return height;  }
    
    /**
     * An unset angle reads as -1, a value setAngle can also store, so only _getAngle tells a
     * missing angle from a stored -1.
     */
    public final float getAngle()  {  return (angle != null)? angle : -1;  }
    public final void setAngle(float v)  {  angle = v;  }
    public final Float _getAngle()  {  return angle;  }
    
    /**
     * The returned Rect is the same object held here, so changes made through it show in this
     * transform.
     */
    public final Rect getOutline()  {  return outline;  }
    public final void setOutline(Rect v)  {  outline = v;  }
    
}
