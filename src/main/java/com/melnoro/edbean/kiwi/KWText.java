package com.melnoro.edbean.kiwi;

/**
 * A text of a shape in the document file: its mode (1 along a path, 2 and 3 the other text
 * placements), wrap width, whether the width was set by hand or extends with the text, its outline,
 * default format and paragraphs. mode reads -1 and wrapWidth -1 when unset; the _get forms return
 * null.
 */
public class KWText extends app.icons.Placeholder {
    public Integer mode;
    public Float wrapWidth;
    public Boolean isWidthAdjusted;
    public Boolean isAutoExtend;
    public Rect outline;
    public KWTextFormat fmt;
    public PPBlock[] paragraphs;

    public final int getMode()  {  return (mode != null)? mode : -1;  }
    public final void setMode(int v)  {  mode = v;  }
    public final Integer _getMode()  {  return mode;  }

    public final float getWrapWidth()  {  return (wrapWidth != null)? wrapWidth : -1;  }
    public final void setWrapWidth(float v)  {  wrapWidth = v;  }
    public final Float _getWrapWidth()  {  return wrapWidth;  }

    public final boolean getIsWidthAdjusted()  {  return isWidthAdjusted != null && isWidthAdjusted;  }
    public final void setIsWidthAdjusted(boolean v)  {  isWidthAdjusted = v;  }
    public final Boolean _getIsWidthAdjusted()  {  return isWidthAdjusted;  }

    public final boolean getIsAutoExtend()  {  return isAutoExtend == null || isAutoExtend;  }
    public final void setIsAutoExtend(boolean v)  {  isAutoExtend = v;  }
    public final Boolean _getIsAutoExtend()  {  return isAutoExtend;  }

    public final Rect getOutline()  {  return outline;  }
    public final void setOutline(Rect v)  {  outline = v;  }

    public final KWTextFormat getFmt()  {  return fmt;  }
    public final void setFmt(KWTextFormat v)  {  fmt = v;  }

    public final PPBlock[] getParagraphs()  {  return paragraphs;  }
    public final void setParagraphs(PPBlock[] v)  {  paragraphs = v;  }
}
