package com.melnoro.edbean.kiwi;

/**
 * A shape on a slide page in the document file: its id, the id of the shape it toggles and whether
 * it is a toggler. The ids read -1 when unset; the _get forms return null.
 */
public class KWSlideData extends app.icons.Placeholder {
    public Long id;
    public Long toggleID;
    public Boolean isToggler;

    public final long getId()  {  return (id != null)? id : -1;  }
    public final void setId(long v)  {  id = v;  }
    public final Long _getId()  {  return id;  }

    public final long getToggleID()  {  return (toggleID != null)? toggleID : -1;  }
    public final void setToggleID(long v)  {  toggleID = v;  }
    public final Long _getToggleID()  {  return toggleID;  }

    public final boolean getIsToggler()  {  return isToggler != null && isToggler;  }
    public final void setIsToggler(boolean v)  {  isToggler = v;  }
    public final Boolean _getIsToggler()  {  return isToggler;  }
}
