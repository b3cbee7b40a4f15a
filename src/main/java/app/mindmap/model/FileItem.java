/*
 * Pairs a path with a type string that defaults to "file". isFile reports whether the type is
 * still exactly that value, and the on... methods have empty bodies.
 */
package app.mindmap.model;

public class FileItem {

    public String path;
    public String type = "file";

    public FileItem(){
    }

    public void onRename(String path){
    }

    public void onProgress(int progress){
    }

    public void onShare(String path){
    }

    public void onSizeKnown(long size){
    }

    public void onCopy(String path){
    }

    public void onMove(String path){
    }

    public void onPriority(int priority){
    }

    public void onIndex(int index){
    }

    public void onDelete(String path){
    }

    public String getPath(){
        return path;
    }

    public boolean isFile(){
        // The check is case-sensitive and null-safe, so "File" or a null type gives false.
        return "file".equals(type);
    }

    public void setType(String type){
        this.type = type;
    }

    public void setPath(String path){
        this.path = path;
    }

}
