/*
 * Holds a limit and offset for paged requests; hasLimit treats zero or any negative limit as no
 * limit.
 */
package app.mindmap.model;

public class Paging {

    public int limit;
    public int offset;

    public boolean hasLimit() {
        return limit > 0;
    }

    public int getOffset(){
        return offset;
    }

    public void setLimit(int limit){
        this.limit = limit;
    }

    public void setOffset(int offset){
        this.offset = offset;
    }
}
