package com.melnoro.edbean.kiwi;

/**
 * A note of a topic in the document file: whether it is locked, its outline, the position of its
 * icon and its text. The icon position reads -1 when unset; the _get forms return null.
 */
public class Note extends app.icons.Placeholder {
    public Boolean isLocked;
    public Rect outline;
    public Float iconPosX;
    public Float iconPosY;
    public KWText text;

    public final boolean getIsLocked()  {  return isLocked != null && isLocked;  }
    public final void setIsLocked(boolean v)  {  isLocked = v;  }
    public final Boolean _getIsLocked()  {  return isLocked;  }

    public final Rect getOutline()  {  return outline;  }
    public final void setOutline(Rect v)  {  outline = v;  }

    public final float getIconPosX()  {  return (iconPosX != null)? iconPosX : -1;  }
    public final void setIconPosX(float v)  {  iconPosX = v;  }
    public final Float _getIconPosX()  {  return iconPosX;  }

    public final float getIconPosY()  {  return (iconPosY != null)? iconPosY : -1;  }
    public final void setIconPosY(float v)  {  iconPosY = v;  }
    public final Float _getIconPosY()  {  return iconPosY;  }

    public final KWText getText()  {  return text;  }
    public final void setText(KWText v)  {  text = v;  }
}
