package app.account2;

import com.melnoro.eddata2.entity.CloudMapFileVO;

/**
 * Cloud document requests (CloudObjectService); each result goes to the CloudView.
 */
public interface CloudServiceBase {
    void checkVersion(int userId, int fileId, String token, String version);

    void loadObjectList(int userId, String type, String token);

    void verifyFile(int userId, int fileId);

    void fetchThumbnail(int id, CloudMapFileVO cloudMapFileVO, String token, int fileId);
}
