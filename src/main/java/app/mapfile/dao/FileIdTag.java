/*
 * Pairs a file id with a tag string, both kept as public mutable fields.
 */
package app.mapfile.dao;

public class FileIdTag {
    public FileIdTag(int fileId,String tag){
        this.fileId = fileId;
        this.tag = tag;
    }
    public int fileId;
    public String tag;
}
