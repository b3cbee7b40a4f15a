/*
 * Describes one cloud map file entry by name, index and file record alongside the BaseState flags.
 */
package app.model.holder;

import com.melnoro.eddata2.entity.CloudMapFileVO;

public class FileEntryHolder extends BaseState {
    public String name;
    public CloudMapFileVO file;
    public int index;

    public CloudMapFileVO getFile() {
        return file;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {

        return name;
    }

    /**
     * The argument order is name, index, file, while the fields are declared name, file, index;
     * index is not checked against any list.
     */
    public FileEntryHolder(boolean enabled, boolean flagged, String name, int index, CloudMapFileVO file) {
        super(enabled, flagged);
        this.name = name;
        this.file = file;
        this.index = index;
    }
}
