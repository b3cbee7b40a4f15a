package com.melnoro.edbean.kiwi;

/**
 * A slide show in the document file: its name, id and pages. id reads -1 when unset; _getId
 * returns null.
 */
public class KWSlideShow extends app.icons.Placeholder {
    public String name;
    public Long id;
    public KWSlidePage[] slidePages;

    public final String getName()  {  return name;  }
    public final void setName(String v)  {  name = v;  }

    public final long getId()  {  return (id != null)? id : -1;  }
    public final void setId(long v)  {  id = v;  }
    public final Long _getId()  {  return id;  }

    public final KWSlidePage[] getSlidePages()  {  return slidePages;  }
    public final void setSlidePages(KWSlidePage[] v)  {  slidePages = v;  }
}
