/*
 * Receives cloud results, one method per holder type: file lists, descriptions, paused state and
 * single cloud files.
 */
package app.account2;

import app.model.holder.CloudFileHolder;
import app.model.holder.DescriptionHolder;
import app.model.holder.FileListResult;
import app.model.holder.PausedState;

public interface CloudView {
    void onFileListResult(FileListResult resultSet);

    void onDescriptionResult(DescriptionHolder descCell);

    void onPausedState(PausedState pausedEvent);

    void onCloudFileResult(CloudFileHolder devFile);

}
