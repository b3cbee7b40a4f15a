package com.melnoro.edbean.kiwi;

/**
 * A length of the document file: v is the value, bv the base it is relative to (0 absolute) and
 * r the ratio to that base. v and r read 0 when unset, bv reads 0; the _get forms return null.
 */
public class KWReal extends app.icons.Placeholder {
    public Float v;
    public Integer bv;
    public Float r;

    public final float getV()  {  return (v != null)? v : 0;  }
    public final void setV(float value)  {  v = value;  }
    public final Float _getV()  {  return v;  }

    public final int getBv()  {  return (bv != null)? bv : 0;  }
    public final void setBv(int value)  {  bv = value;  }
    public final Integer _getBv()  {  return bv;  }

    public final float getR()  {  return (r != null)? r : 0;  }
    public final void setR(float value)  {  r = value;  }
    public final Float _getR()  {  return r;  }
}
