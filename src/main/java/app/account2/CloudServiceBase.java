package app.account2;

import com.melnoro.eddata2.entity.CloudMapFileVO;

/**
 * File callbacks keyed by fileId for actions, tags, status and updates.
 */
public interface CloudServiceBase {
    void onFileAction(int fileId, int action, String name, String path);

    void onFileTag(int fileId, String tag, String isReading);

    void onFileStatus(int fileId, int status);

    void onFileUpdate(int fileId, CloudMapFileVO cloudMapFileVO, String path, int success);
}
