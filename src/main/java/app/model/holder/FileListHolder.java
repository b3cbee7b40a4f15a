/*
 * Holds a list of cloud map file records; the protected constructor fixes both flags false and
 * leaves files null.
 */
package app.model.holder;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.List;

public class FileListHolder extends BaseState {
    public List<CloudMapFileVO> files;

    public List<CloudMapFileVO> getFiles() {
        return files;
    }

    protected FileListHolder() {
        super(false, false);
    }
}
