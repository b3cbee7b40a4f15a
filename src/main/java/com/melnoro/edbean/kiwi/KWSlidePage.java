/*
 * Models one slide page as nullable fields, so values absent from the file stay distinct from set
 * ones. Each number and flag has three accessors: a getter that substitutes a default for null, a
 * setter that boxes a primitive, and a _get form that returns the raw box.
 */
package com.melnoro.edbean.kiwi;

/**
 * A page of a slide show in the document file: whether it plays by itself, its name, the shape it
 * shows (refID, refType), its scroll rates, zoom, pin and size, and the shapes it shows or toggles.
 * The numbers read -1 when unset; the _get forms return null.
 */
public class KWSlidePage extends app.icons.Placeholder {
    /**
     * Code that reads these public fields directly sees null where the getters would give -1 or
     * false.
     */
    public Boolean isAuto;
    public String name;
    public Long refID;
    public Integer refType;
    public Float scrollRateX;
    public Float scrollRateY;
    public Float zoom;
    public Float pagePinX;
    public Float pagePinY;
    public Long width;
    public Long height;
    public KWSlideData[] slideDatas;

    /**
     * Unset reads false here, unlike the numeric fields.
     */
    public final boolean getIsAuto()  {  return isAuto != null && isAuto;  }
    public final void setIsAuto(boolean v)  {  isAuto = v;  }
    public final Boolean _getIsAuto()  {  return isAuto;  }

    /**
     * name and slideDatas have no default, so their getters return null when unset.
     */
    public final String getName()  {  return name;  }
    public final void setName(String v)  {  name = v;  }

    public final long getRefID()  {  return (refID != null)? refID : -1;  }
    /**
     * Setters box the value, so a field once set cannot be unset through them; only writing null
     * to the public field clears it.
     */
    public final void setRefID(long v)  {  refID = v;  }
    public final Long _getRefID()  {  return refID;  }

    public final int getRefType()  {  return (refType != null)? refType : -1;  }
    public final void setRefType(int v)  {  refType = v;  }
    public final Integer _getRefType()  {  return refType;  }

    /**
     * For the scroll rates, zoom and pin, a stored -1 and an unset value both read -1 through the
     * getter; the _get form is the only way to tell them apart.
     */
    public final float getScrollRateX()  {  return (scrollRateX != null)? scrollRateX : -1;  }
    public final void setScrollRateX(float v)  {  scrollRateX = v;  }
    public final Float _getScrollRateX()  {  return scrollRateX;  }

    public final float getScrollRateY()  {  return (scrollRateY != null)? scrollRateY : -1;  }
    public final void setScrollRateY(float v)  {  scrollRateY = v;  }
    public final Float _getScrollRateY()  {  return scrollRateY;  }

    public final float getZoom()  {  return (zoom != null)? zoom : -1;  }
    public final void setZoom(float v)  {  zoom = v;  }
    public final Float _getZoom()  {  return zoom;  }

    public final float getPagePinX()  {  return (pagePinX != null)? pagePinX : -1;  }
    public final void setPagePinX(float v)  {  pagePinX = v;  }
    public final Float _getPagePinX()  {  return pagePinX;  }

    public final float getPagePinY()  {  return (pagePinY != null)? pagePinY : -1;  }
    public final void setPagePinY(float v)  {  pagePinY = v;  }
    public final Float _getPagePinY()  {  return pagePinY;  }

    public final long getWidth()  {  return (width != null)? width : -1;  }
    public final void setWidth(long v)  {  width = v;  }
    public final Long _getWidth()  {  return width;  }

    public final long getHeight()  {  return (height != null)? height : -1;  }
    public final void setHeight(long v)  {  height = v;  }
    public final Long _getHeight()  {  return height;  }

    public final KWSlideData[] getSlideDatas()  {  return slideDatas;  }
    public final void setSlideDatas(KWSlideData[] v)  {  slideDatas = v;  }
}
