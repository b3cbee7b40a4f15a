/*
 * Pairs a name with an integer order through public fields and accessors; this class defines no
 * comparison of its own.
 */
package app.mindmap.model;

public class SortableName {

    public String name;
    public int order;

    public SortableName(){
    }

    public int getOrder(){
        return order;
    }

    public String getName(){
        return name;
    }

    public void setOrder(int order){
        this.order = order;
    }

    public void setName(String name){
        this.name = name;
    }

}
