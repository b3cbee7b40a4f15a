package com.melnoro.edbean.kiwi;

/**
 * The default format of a text in the document file: a mask of the parts set, and the indexes of
 * its color, char format and paragraph format in the document's style tables. Each reads -1 when
 * unset; the _get forms return null.
 */
public class KWTextFormat extends app.icons.Placeholder {
    public Long mask;
    public Long colorIdx;
    public Long charIdx;
    public Long paraIdx;

    public final long getMask()  {  return (mask != null)? mask : -1;  }
    public final void setMask(long v)  {  mask = v;  }
    public final Long _getMask()  {  return mask;  }

    public final long getColorIdx()  {  return (colorIdx != null)? colorIdx : -1;  }
    public final void setColorIdx(long v)  {  colorIdx = v;  }
    public final Long _getColorIdx()  {  return colorIdx;  }

    public final long getCharIdx()  {  return (charIdx != null)? charIdx : -1;  }
    public final void setCharIdx(long v)  {  charIdx = v;  }
    public final Long _getCharIdx()  {  return charIdx;  }

    public final long getParaIdx()  {  return (paraIdx != null)? paraIdx : -1;  }
    public final void setParaIdx(long v)  {  paraIdx = v;  }
    public final Long _getParaIdx()  {  return paraIdx;  }
}
