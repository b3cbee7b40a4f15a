/*
 * Result holder that pairs the two BaseState flags with a list of CloudMapFileVO entries.
 */
package app.model.holder;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.List;

public class FileListResponse extends BaseState {
    public List<CloudMapFileVO> files;

    /**
     * Leaves files null.
     */
    public FileListResponse(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public FileListResponse(boolean enabled, boolean flagged, List<CloudMapFileVO> files) {
        super(enabled, flagged);
        this.files = files;
    }

    /**
     * Returns the stored reference itself. It is null after the two-flag constructor, and any
     * change made through it shows in this result.
     */
    public List<CloudMapFileVO> getFiles() {
        return files;
    }
}
