/*
 * Plain record of a file's name, path and a long timestamp, exposed as public fields plus getters
 * and setters; nothing ties the name to the path.
 */
package app.mindmap.model;

public class FileEntry {

    public long timestamp;
    public String name;
    public String path;

    public FileEntry(){
    }

    public String getName(){
        return name;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public String getPath(){
        return path;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setPath(String path){
        this.path = path;
    }

}
