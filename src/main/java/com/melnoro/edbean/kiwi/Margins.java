/*
 * Keeps four nullable page margins, each with a defaulting getter, a boxing setter and a raw _get
 * form.
 */
package com.melnoro.edbean.kiwi;

/**
 * Four margins of a page, in whole units. Each reads -1 when unset; the _get forms return null.
 */
public class Margins extends app.icons.Placeholder {
    public Integer left;
    public Integer top;
    public Integer right;
    public Integer bottom;

    /**
     * A side stored as -1 reads the same as an unset one here, so callers that must tell them
     * apart use _getLeft and its siblings.
     */
    public final int getLeft()  {  return (left != null)? left : -1;  }
    /**
     * Once set, a side stays set through the setters; only assigning null to the public field
     * unsets it.
     */
    public final void setLeft(int v)  {  left = v;  }
    public final Integer _getLeft()  {  return left;  }

    public final int getTop()  {  return (top != null)? top : -1;  }
    public final void setTop(int v)  {  top = v;  }
    public final Integer _getTop()  {  return top;  }

    public final int getRight()  {  return (right != null)? right : -1;  }
    public final void setRight(int v)  {  right = v;  }
    public final Integer _getRight()  {  return right;  }

    public final int getBottom()  {  return (bottom != null)? bottom : -1;  }
    public final void setBottom(int v)  {  bottom = v;  }
    public final Integer _getBottom()  {  return bottom;  }
}
