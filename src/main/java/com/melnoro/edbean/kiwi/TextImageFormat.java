/*
 * Holds optional format values: int idx and size, a family string, float width and height, and a
 * long resIdx. Plain getters return -1 for any unset number, and the underscore getters return the
 * raw boxed value.
 */
package com.melnoro.edbean.kiwi;

public class TextImageFormat extends app.icons.Placeholder {
    public Integer idx;
    public Integer size;
    public String family;
    public Float width;
    public Float height;
    public Long resIdx;
    
    public final int getIdx()  {  return (idx != null)? idx : -1;  }
    public final void setIdx(int v)  {  idx = v;  }
    public final Integer _getIdx()  {  return idx;  }
    
    public final int getSize()  {  return (size != null)? size : -1;  }
    public final void setSize(int v)  {  size = v;  }
    public final Integer _getSize()  {  return size;  }
    
    public final String getFamily()  {  return family;  }
    public final void setFamily(String v)  {  family = v;  }
    
    public final float getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(float v)  {  width = v;  }
    public final Float _getWidth()  {  return width;  }
    
    public final float getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(float v)  {  height = v;  }
    public final Float _getHeight()  {  return height;  }
    
    /**
     * resIdx is a long while idx is an int; both read -1 when unset, so callers detecting a
     * missing index need the underscore getters.
     */
    public final long getResIdx()  {  return (resIdx != null)? resIdx : -1;  }
    public final void setResIdx(long v)  {  resIdx = v;  }
    public final Long _getResIdx()  {  return resIdx;  }
    
}
