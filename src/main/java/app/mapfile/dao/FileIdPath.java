/*
 * Holds a file id paired with a label string in two public mutable fields.
 */
package app.mapfile.dao;

public class FileIdPath {
     public FileIdPath(int fileId, String label){
         this.fileId = fileId;
         this.label = label;
     }
     public int fileId;
    public String label;
}
