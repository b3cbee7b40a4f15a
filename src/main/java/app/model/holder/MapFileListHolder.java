/*
 * Holds a list of cloud map file records; the protected constructor sets both flags false and
 * leaves mapFiles null.
 */
package app.model.holder;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.List;

/**
 * 云盘文件
 */
public class MapFileListHolder extends BaseState {
    public List<CloudMapFileVO> mapFiles;

    public List<CloudMapFileVO> getMapFiles() {
        return mapFiles;
    }

    protected MapFileListHolder() {
        super(false, false);
    }
}
