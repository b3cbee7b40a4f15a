/*
 * Keeps one mark's name, display text, thumbnail, path, resource file and an ordered,
 * duplicate-free list of shape indexes. Indexes are added and removed one at a time, or rewritten
 * by remapIndexes through each page's index map. Both write methods append a "Mark" XML child that
 * carries the name, the display text and the semicolon-joined indexes. One of them also adds the
 * path; the other adds a temp copy of the resource file.
 */
package app.marks;

import android.text.TextUtils;

import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import app.util.FileUtils;

import java.util.List;
import java.util.Vector;

public class Mark {
    public final Vector<Integer> shapeIndexes = new Vector<>();

    public String display = "";
    public String name = "";
    public String thumb = "";
    public String path = "";
    public String resourceFile = "";

    public Mark() {
    }

    /**
     * Copies the index values into this mark's own vector, so later edits to either list leave the
     * other alone.
     */
    public Mark(Mark mark) {
        this.shapeIndexes.addAll(mark.shapeIndexes);
        this.display = mark.display;
        this.name = mark.name;
        this.thumb = mark.thumb;
        this.path = mark.path;
        this.resourceFile = mark.resourceFile;
    }

    public void addShapeIndex(int i) {
        // Adding 4 to [1, 4] changes nothing; adding 7 gives [1, 4, 7].
        if (!this.shapeIndexes.contains(i)) {
            this.shapeIndexes.add(i);
        }
    }

    public CharSequence getDisplay() {
        return this.display;
    }

    public String getResourceFile() {
        return this.resourceFile;
    }

    public final String joinShapes() {
        StringBuilder sb = new StringBuilder();
        int size = this.shapeIndexes.size();
        // [1, 4, 7] gives "1;4;7", and an empty list gives "".
        for (int i = 0; i < size; i++) {
            sb.append(this.shapeIndexes.get(i));
            if (i != size - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayString() {
        return this.display;
    }

    public String getPath() {
        return this.path;
    }

    public List<Integer> getShapeIndexes() {
        // Returns the backing vector, so any change made through it alters this mark.
        return this.shapeIndexes;
    }

    public String getThumbPath() {
        return this.thumb;
    }

    public String getMarkName() {
        return this.name;
    }

    public void removeShapeIndex(int i) {
        if (i > 0) {
            // Only positive values are removed; walking from the end keeps the unvisited positions
            // valid while every copy of the value is dropped.
            for (int size = this.shapeIndexes.size() - 1; size >= 0; size--) {
                if (this.shapeIndexes.get(size) == i) {
                    this.shapeIndexes.remove(size);
                }
            }
        }
    }

    public void remapIndexes(BackgroundController mindDocument) {
        // Each page's map is applied to the whole list in turn: with one page mapping 3 to 5, [3]
        // becomes [5], and a second page would then map that 5 again.
        for (DiagramPage diagramPage : mindDocument.getPages()) {
            for (int i = 0; i < this.shapeIndexes.size(); i++) {
                this.shapeIndexes.set(i, diagramPage.indexMap.get(this.shapeIndexes.get(i)));
            }
        }
    }

    public boolean isSameMark(Mark mark) {
        // Indexes, path, thumb and resource file play no part.
        return this.name.equals(mark.name) && this.display.equals(mark.display);
    }

    public void writeXml(XmlElement xmlNode) {
        XmlElement createTagged = XmlElement.createTagged("Mark");
        xmlNode.addChild(createTagged);
        createTagged.setAttrString("Name", getName());
        createTagged.setAttrString("Display", getDisplayString());
        createTagged.setAttrString("Shapes", joinShapes());
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(this.path)) {
            createTagged.setAttrString("Path", getPath());
        }
    }

    public void writeXmlWithResource(XmlElement xmlNode) {
        XmlElement createTagged = XmlElement.createTagged("Mark");
        xmlNode.addChild(createTagged);
        createTagged.setAttrString("Name", getName());
        createTagged.setAttrString("Display", getDisplayString());
        createTagged.setAttrString("Shapes", joinShapes());
        if (!TextUtils.isEmpty(this.resourceFile)) {
            // "/x/a.png" yields the suffix ".png"; a name with no dot, or only a leading one, is
            // not copied and gets no ResPath.
            int lastIndexOf = this.resourceFile.lastIndexOf(".");
            if (lastIndexOf > 0) {
                // Copies the resource to a timestamped file keeping its extension.
                String thumbPath = FileUtils.getTempPath() + System.currentTimeMillis() + this.resourceFile.substring(lastIndexOf);
                FileUtils.copyFile(this.resourceFile, thumbPath);
                createTagged.setAttrString("ResPath", thumbPath);
            }
        }
    }

    public void setResourceFile(String str) {
        this.resourceFile = str;
    }

    public void setThumb(String str) {
        this.thumb = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setDisplay(String str) {
        this.display = str;
    }

    public void setPath(String str) {
        this.path = str;
    }
}
