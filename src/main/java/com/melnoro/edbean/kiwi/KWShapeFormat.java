package com.melnoro.edbean.kiwi;

/**
 * The format of a shape in the document file: a quick mask of the parts set on the shape, the ids
 * of its fill, line and shadow in the document's style tables, and its hand-drawn style. The ids
 * read -1 when unset; the _get forms return null.
 */
public class KWShapeFormat extends app.icons.Placeholder {
    public Long quickMask;
    public Long fillID;
    public Long lineID;
    public Long shadowID;
    public KWHandDrawn hdStyle;

    public final long getQuickMask()  {  return (quickMask != null)? quickMask : -1;  }
    public final void setQuickMask(long value)  {  quickMask = value;  }
    public final Long _getQuickMask()  {  return quickMask;  }

    public final long getFillID()  {  return (fillID != null)? fillID : -1;  }
    public final void setFillID(long value)  {  fillID = value;  }
    public final Long _getFillID()  {  return fillID;  }

    public final long getLineID()  {  return (lineID != null)? lineID : -1;  }
    public final void setLineID(long value)  {  lineID = value;  }
    public final Long _getLineID()  {  return lineID;  }

    public final long getShadowID()  {  return (shadowID != null)? shadowID : -1;  }
    public final void setShadowID(long value)  {  shadowID = value;  }
    public final Long _getShadowID()  {  return shadowID;  }

    public final KWHandDrawn getHdStyle()  {  return hdStyle;  }
    public final void setHdStyle(KWHandDrawn value)  {  hdStyle = value;  }
}
