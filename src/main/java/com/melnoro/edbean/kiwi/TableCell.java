/*
 * Holds one cell's text, optional alignment, font family, fill and text Color, three style flags,
 * text size, and its row and column numbers. Boxed numeric and flag fields fall back to -1 or
 * false in the plain getters. The underscore getters return the raw value so callers can tell
 * unset apart.
 */
package com.melnoro.edbean.kiwi;

public class TableCell extends app.icons.Placeholder {
    public String text;
    public Integer cellAlign;
    public String family;
    public Color fillClr;
    public Boolean isBold;
    public Boolean isItalic;
    public Boolean isUnderline;
    public Color textClr;
    public Integer textSize;
    public Integer rowNum;
    public Integer colNum;
    
    public final String getText()  {  return text;  }
    public final void setText(String v)  {  text = v;  }
    
    public final int getCellAlign()  {  return (cellAlign != null)? cellAlign : -1;  }
    public final void setCellAlign(int v)  {  cellAlign = v;  }
    public final Integer _getCellAlign()  {  return cellAlign;  }
    
    public final String getFamily()  {  return family;  }
    public final void setFamily(String v)  {  family = v;  }
    
    /**
     * Color and String fields have no default and return null when unset, unlike the boxed numbers
     * and flags.
     */
    public final Color getFillClr()  {  return fillClr;  }
    public final void setFillClr(Color v)  {  fillClr = v;  }
    
    public final boolean getIsBold()  {  return (isBold != null)? isBold : false;  }
    public final void setIsBold(boolean v)  {  isBold = v;  }
    public final Boolean _getIsBold()  {  return isBold;  }
    
    public final boolean getIsItalic()  {  return (isItalic != null)? isItalic : false;  }
    public final void setIsItalic(boolean v)  {  isItalic = v;  }
    public final Boolean _getIsItalic()  {  return isItalic;  }
    
    public final boolean getIsUnderline()  {  return (isUnderline != null)? isUnderline : false;  }
    public final void setIsUnderline(boolean v)  {  isUnderline = v;  }
    public final Boolean _getIsUnderline()  {  return isUnderline;  }
    
    public final Color getTextClr()  {  return textClr;  }
    public final void setTextClr(Color v)  {  textClr = v;  }
    
    /**
     * An unset text size reads as -1, and setTextSize accepts any int, zero and negatives
     * included.
     */
    public final int getTextSize()  {  return (textSize != null)? textSize : -1;  }
    public final void setTextSize(int v)  {  textSize = v;  }
    public final Integer _getTextSize()  {  return textSize;  }
    
    /**
     * rowNum and colNum read -1 when unset, so -1 works as a not-placed check only if no caller
     * stores -1 itself; _getRowNum and _getColNum return null instead.
     */
    public final int getRowNum()  {  return (rowNum != null)? rowNum : -1;  }
    public final void setRowNum(int v)  {  rowNum = v;  }
    public final Integer _getRowNum()  {  return rowNum;  }
    
    public final int getColNum()  {  return (colNum != null)? colNum : -1;  }
    public final void setColNum(int v)  {  colNum = v;  }
    public final Integer _getColNum()  {  return colNum;  }
    
}
