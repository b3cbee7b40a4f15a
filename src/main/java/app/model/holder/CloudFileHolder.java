/*
 * Carries one cloud map file record with the BaseState flags; the two-argument constructor leaves
 * it null, and the five-argument one stores its last argument in cloudFile.
 */
package app.model.holder;

import app.mindmap.model.CloudFileEntry;
import com.melnoro.eddata2.entity.CloudMapFileVO;

public class CloudFileHolder extends BaseState {
    public CloudMapFileVO cloudFile;

    public CloudMapFileVO getCloudFile() {
        return cloudFile;
    }

    public CloudFileHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public CloudFileHolder(boolean enabled, boolean flagged, CloudFileEntry entry, String name, CloudMapFileVO newFile) {
        super(enabled, flagged);
        this.cloudFile = newFile;
    }
}
