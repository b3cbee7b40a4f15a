/*
 * Holds three optional long values and a content string. The long getters return -1 when the field
 * is null, while getContent returns the field as is, null included.
 */
package com.melnoro.edbean.kiwi;

public class TPBlock extends app.icons.Placeholder {
    public Long charIdx;
    public Long spaceCount;
    public Long imageIdx;
    public String content;
    
    public final long getCharIdx()  {  return (charIdx != null)? charIdx : -1;  }
    public final void setCharIdx(long v)  {  charIdx = v;  }
    public final Long _getCharIdx()  {  return charIdx;  }
    
    /**
     * A stored spaceCount of -1 reads the same as unset through this getter; _getSpaceCount
     * returns null only when the field is null.
     */
    public final long getSpaceCount()  {  return (spaceCount != null)? spaceCount : -1;  }
    public final void setSpaceCount(long v)  {  spaceCount = v;  }
    public final Long _getSpaceCount()  {  return spaceCount;  }
    
    public final long getImageIdx()  {  return (imageIdx != null)? imageIdx : -1;  }
    public final void setImageIdx(long v)  {  imageIdx = v;  }
    public final Long _getImageIdx()  {  return imageIdx;  }
    
    public final String getContent()  {  return content;  }
    public final void setContent(String v)  {  content = v;  }
    
}
