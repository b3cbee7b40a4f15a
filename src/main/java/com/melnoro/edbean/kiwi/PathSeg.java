/*
 * Holds one path segment: an optional long type plus eight KWReal coordinates, named as end, first
 * control, second control and radius points split into X and Y. Only type uses the
 * null-to-sentinel pattern. The KWReal accessors pass references through unchanged, so an unset
 * coordinate reads as null.
 */
package com.melnoro.edbean.kiwi;

public class PathSeg extends app.icons.Placeholder {
    public Long type;
    public KWReal endPtX;
    public KWReal endPtY;
    public KWReal firstCtrlPtX;
    public KWReal firstCtrlPtY;
    public KWReal secondCtrlPtX;
    public KWReal secondCtrlPtY;
    public KWReal radiusPtX;
    public KWReal radiusPtY;
    
    /**
     * An unset type reads as -1L, and setType can also store -1, which looks the same here;
     * _getType returns null only for the unset case.
     */
    public final long getType()  {  return (type != null)? type : -1;  }
    public final void setType(long v)  {  type = v;  }
    public final Long _getType()  {  return type;  }
    
    /**
     * No default is substituted for any KWReal field, so callers must null-check each coordinate
     * before use.
     */
    public final KWReal getEndPtX()  {  return endPtX;  }
    public final void setEndPtX(KWReal v)  {  endPtX = v;  }
    
    public final KWReal getEndPtY()  {  return endPtY;  }
    public final void setEndPtY(KWReal v)  {  endPtY = v;  }
    
    public final KWReal getFirstCtrlPtX()  {  return firstCtrlPtX;  }
    public final void setFirstCtrlPtX(KWReal v)  {  firstCtrlPtX = v;  }
    
    public final KWReal getFirstCtrlPtY()  {  return firstCtrlPtY;  }
    public final void setFirstCtrlPtY(KWReal v)  {  firstCtrlPtY = v;  }
    
    public final KWReal getSecondCtrlPtX()  {  return secondCtrlPtX;  }
    public final void setSecondCtrlPtX(KWReal v)  {  secondCtrlPtX = v;  }
    
    public final KWReal getSecondCtrlPtY()  {  return secondCtrlPtY;  }
    public final void setSecondCtrlPtY(KWReal v)  {  secondCtrlPtY = v;  }
    
    public final KWReal getRadiusPtX()  {  return radiusPtX;  }
    public final void setRadiusPtX(KWReal v)  {  radiusPtX = v;  }
    
    public final KWReal getRadiusPtY()  {  return radiusPtY;  }
    public final void setRadiusPtY(KWReal v)  {  radiusPtY = v;  }
    
}
