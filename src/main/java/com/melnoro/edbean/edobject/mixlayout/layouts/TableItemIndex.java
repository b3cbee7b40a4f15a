/*
 * Identifies a table cell by row and column, with an optional item type and attached data;
 * equality, hashing and ordering use only mRow and mColumn.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import java.util.Objects;

public class TableItemIndex implements Comparable<TableItemIndex>{
    public int mRow = 0;
    public int mColumn = 0;
    public TableTreeItem.ItemType mType;
    public Object mData = null;
    public boolean isValid(){
        return true;
    }

    public TableItemIndex() {

    }

    public TableItemIndex(int row, int column)
    {
        this.mRow = row;
        this.mColumn = column;
    }

    /**
     * Against another TableItemIndex only row and column are compared, ignoring mType and mData;
     * any other object falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  TableItemIndex) {
            return this.mRow == ((TableItemIndex) obj).mRow && this.mColumn == ((TableItemIndex) obj).mColumn;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.mRow, this.mColumn);
    }

    /**
     * Orders by row, then column, giving row-major order; for example (1,5) precedes (2,0).
     */
    @Override
    public int compareTo(TableItemIndex another) {
        if (this == another || (this.mRow == another.mRow && this.mColumn == another.mColumn)){
            return 0;
        }
        if (this.mRow < another.mRow ){
            return -1;
        }
        if (this.mRow == another.mRow) {
           if (this.mColumn < another.mColumn) {
               return -1;
           } else {
               return 1;
           }
        }
        return 1;
    }
}
