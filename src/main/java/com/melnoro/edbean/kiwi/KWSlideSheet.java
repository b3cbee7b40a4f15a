package com.melnoro.edbean.kiwi;

/**
 * The slide shows of a page in the document file: the id of the active show, the count of shows
 * made so far and the shows. actID and count read -1 when unset; the _get forms return null.
 */
public class KWSlideSheet extends app.icons.Placeholder {
    public Integer actID;
    public Integer count;
    public KWSlideShow[] slideShows;

    public final int getActID()  {  return (actID != null)? actID : -1;  }
    public final void setActID(int v)  {  actID = v;  }
    public final Integer _getActID()  {  return actID;  }

    public final int getCount()  {  return (count != null)? count : -1;  }
    public final void setCount(int v)  {  count = v;  }
    public final Integer _getCount()  {  return count;  }

    public final KWSlideShow[] getSlideShows()  {  return slideShows;  }
    public final void setSlideShows(KWSlideShow[] v)  {  slideShows = v;  }
}
