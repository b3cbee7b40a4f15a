/*
 * Sends object and resource requests built on ObjectUrls. Lookups pass their ids in the URL
 * through get or getNoCache. The writes build a map that fastjson serializes into a JSON body for
 * postJson or putJsonClose. The caller's callback is passed through untouched.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.ResponseCallback;
import app.net.url.ObjectUrls;
import okhttp3.Callback;

/**
 * 得到KNOW和Native对象
 */
public class ResourceApi extends HttpRequester {

    /**
     * 得到图像信息
     *
     * @param ext        文件扩展名
     * @param fileHash   文件哈希值
     * @param okCallback ok回调
     */
    public void getResourceByObject(int ext, long fileHash, final Callback okCallback) {
        Map<String, Object> params = new HashMap<>();
        // fileHash is a long and goes in the body under obj_id, while ext only picks the URL.
        params.put("obj_id", fileHash);
        postJson(ObjectUrls.getOpenRecordUrl(ext), JSON.toJSONString(params),
                okCallback);
    }

    /**
     * 得到实体图像
     *
     * @param forThumbnail 是否是为了拇指
     * @param ids          图像ids
     * @param okCallback   ok回调
     */
    public void getResourceByIds(int forThumbnail, int[] ids,
                                 final Callback okCallback) {
        get(ObjectUrls.getOpenRecordsUrl(forThumbnail, ids), okCallback);
    }

    /**
     * 得到项目
     *
     * @param worksId     作品ID
     * @param groupId    群id
     * @param objId      obj id
     * @param md5        md5
     * @param extension  extension
     * @param size       size
     * @param type       type
     * @param callback   callback
     */
    public void uploadResource(int worksId, String groupId, String objId, String md5,
                               String extension, long size, String type, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // Keys differ from parameter names: groupId is sent as obj, objId as modified, md5 as
        // etag, extension as type and type as storage.
        params.put("obj", groupId);
        params.put("modified", objId);
        params.put("etag", md5);
        params.put("type", extension);
        params.put("size", size);
        params.put("storage", type);
        // A fixed value; callers cannot choose the platform here.
        params.put("platform", "mobile");
        postJson(ObjectUrls.getRecycledUrl(worksId), JSON.toJSONString(params), callback);
    }

    /**
     * 得到缩略图
     *
     * @param typeId        类型ID
     * @param thumbnailHash 缩略图哈希值
     * @param callback      回调
     */
    public void downloadResource(int typeId, String thumbnailHash, ResponseCallback callback) {
        get(ObjectUrls.getDelLinkUrl(typeId, thumbnailHash), callback);
    }

    /**
     * 获取缩略URL
     */
    public void getResourceRange(int typeId, String thumbnailHash, String tag1, int tag2,
                                 Callback callback) {
        // All four arguments shape the URL.
        getNoCache(ObjectUrls.getGetLinkUrl(typeId, thumbnailHash, tag1, tag2), callback);
    }

    /**
     * 移动对象。
     */
    public void moveResource(int uid, String from, String to, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", uid);
        params.put("from", from);
        params.put("to", to);
        // uid appears twice, in the URL and under id in the body, alongside the from and to
        // strings.
        postJson(ObjectUrls.getObjMoveUrl(uid), JSON.toJSONString(params), callback);
    }

    /**
     * 命名的对象
     */
    public void getResourceTag(int loginId, String recordId, Callback callback) {
        // Both arguments go into the URL; there is no body.
        getNoCache(ObjectUrls.getRecycledTokenUrl(loginId, recordId), callback);
    }

    /**
     * 打开对象信息
     */
    public void getResourceInfo(int resourceType, String resource, Callback callback) {
        getNoCache(ObjectUrls.getOpenRecordTokenUrl(resourceType, resource), callback);
    }

    /**
     * 获取对象的状态
     */
    public void getResourceStatus(int resourceType, int wid, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // The map is empty, so the PUT body is {} and the two ids in the URL carry the request.
        putJsonClose(ObjectUrls.getRecycledItemUrl(resourceType, wid), JSON.toJSONString(params), callback);
    }
}
