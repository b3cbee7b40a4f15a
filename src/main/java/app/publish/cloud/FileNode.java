/*
 * Holds one cloud file with its list position, a selection flag and child nodes, forming a simple
 * selectable tree.
 */
package app.publish.cloud;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.ArrayList;
import java.util.List;

public class FileNode {
    public boolean selected;
    public CloudMapFileVO file;
    public List<FileNode> children = new ArrayList<>();
    public int position;

    public FileNode(CloudMapFileVO file, int position) {
        this.file = file;
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
