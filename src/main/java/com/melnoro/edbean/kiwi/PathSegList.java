/*
 * Groups an array of PathSeg with three optional Boolean flags. The array is stored and returned
 * by reference without copying, so edits made through either side show in the other.
 */
package com.melnoro.edbean.kiwi;

public class PathSegList extends app.icons.Placeholder {
    public PathSeg[] pathSegs;
    public Boolean isClosed;
    public Boolean isNoFill;
    public Boolean isNoLine;
    
    public final PathSeg[] getPathSegs()  {  return pathSegs;  }
    public final void setPathSegs(PathSeg[] v)  {  pathSegs = v;  }
    
    /**
     * Unset flags read as false, the same as a stored false; the underscore getters return null
     * only when the field is null.
     */
    public final boolean getIsClosed()  {  return (isClosed != null)? isClosed : false;  }
    public final void setIsClosed(boolean v)  {  isClosed = v;  }
    public final Boolean _getIsClosed()  {  return isClosed;  }
    
    public final boolean getIsNoFill()  {  return (isNoFill != null)? isNoFill : false;  }
    public final void setIsNoFill(boolean v)  {  isNoFill = v;  }
    public final Boolean _getIsNoFill()  {  return isNoFill;  }
    
    public final boolean getIsNoLine()  {  return (isNoLine != null)? isNoLine : false;  }
    public final void setIsNoLine(boolean v)  {  isNoLine = v;  }
    public final Boolean _getIsNoLine()  {  return isNoLine;  }
    
}
