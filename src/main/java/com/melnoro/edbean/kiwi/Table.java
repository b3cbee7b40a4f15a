/*
 * Holds table-wide formatting with the layout and contents: optional alignment, font family, three
 * Color values, four style flags, int column widths and row heights, and a TableCell array. Boxed
 * numeric and flag fields use null for unset, with -1 and false as plain-getter fallbacks. String,
 * Color and array fields pass through with no default. Nothing here ties the lengths of colWidths
 * or rowHeights to the cells array or to each cell's rowNum and colNum.
 */
package com.melnoro.edbean.kiwi;

public class Table extends app.icons.Placeholder {
    public Integer alignH;
    public String family;
    public Color fillClr;
    public Boolean isBold;
    public Boolean isItalic;
    public Boolean isTransparent;
    public Boolean isUnderline;
    public Color lineFill;
    public Color textClr;
    public int[] colWidths;
    public int[] rowHeights;
    public TableCell[] cells;
    
    /**
     * An unset alignment reads as -1; use _getAlignH to separate unset from a stored -1.
     */
    public final int getAlignH()  {  return (alignH != null)? alignH : -1;  }
    public final void setAlignH(int v)  {  alignH = v;  }
    public final Integer _getAlignH()  {  return alignH;  }
    
    public final String getFamily()  {  return family;  }
    public final void setFamily(String v)  {  family = v;  }
    
    public final Color getFillClr()  {  return fillClr;  }
    public final void setFillClr(Color v)  {  fillClr = v;  }
    
    /**
     * Unset style flags read as false, so getIsBold cannot tell unset from an explicit false;
     * _getIsBold returns null in the unset case.
     */
    public final boolean getIsBold()  {  return (isBold != null)? isBold : false;  }
    public final void setIsBold(boolean v)  {  isBold = v;  }
    public final Boolean _getIsBold()  {  return isBold;  }
    
    public final boolean getIsItalic()  {  return (isItalic != null)? isItalic : false;  }
    public final void setIsItalic(boolean v)  {  isItalic = v;  }
    public final Boolean _getIsItalic()  {  return isItalic;  }
    
    public final boolean getIsTransparent()  {  return (isTransparent != null)? isTransparent : false;  }
    public final void setIsTransparent(boolean v)  {  isTransparent = v;  }
    public final Boolean _getIsTransparent()  {  return isTransparent;  }
    
    public final boolean getIsUnderline()  {  return (isUnderline != null)? isUnderline : false;  }
    public final void setIsUnderline(boolean v)  {  isUnderline = v;  }
    public final Boolean _getIsUnderline()  {  return isUnderline;  }
    
    public final Color getLineFill()  {  return lineFill;  }
    public final void setLineFill(Color v)  {  lineFill = v;  }
    
    public final Color getTextClr()  {  return textClr;  }
    public final void setTextClr(Color v)  {  textClr = v;  }
    
    /**
     * The arrays are stored and returned by reference without copying, so a caller that changes a
     * returned array changes this table.
     */
    public final int[] getColWidths()  {  return colWidths;  }
    public final void setColWidths(int[] v)  {  colWidths = v;  }
    
    public final int[] getRowHeights()  {  return rowHeights;  }
    public final void setRowHeights(int[] v)  {  rowHeights = v;  }
    
    public final TableCell[] getCells()  {  return cells;  }
    public final void setCells(TableCell[] v)  {  cells = v;  }
    
}
