/*
 * Pairs the enabled and flagged values held by BaseState with a list of cloud map file entries,
 * kept as the same reference that was passed in.
 */
package app.model.holder;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.List;

public class CloudMapFileResult extends BaseState {

    public List<CloudMapFileVO> cloudMapFiles;

    public CloudMapFileResult(boolean enabled, boolean flagged, List<CloudMapFileVO> cloudMapFiles) {
        super(enabled, flagged);
        this.cloudMapFiles = cloudMapFiles;
    }

    public List<CloudMapFileVO> getCloudMapFiles() {
        return cloudMapFiles;
    }
}
