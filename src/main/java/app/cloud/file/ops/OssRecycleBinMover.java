package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.file2.util.MapFileUtils;
import app.net.client.api.ServiceFactory;
import i.r.u;
import l.b.a.b.h_2;
import l.b.a.k.a_2;

/**
 * 移入回收站.
 */
public class OssRecycleBinMover {

    public OssCloudFileApiService api;

    public OssRecycleBinMover() {
        new u<>();
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public h_2<BaseResponse> deleteToRecycleBin(int userId, CloudMapFileVO node) {
        // Sends the node's cloud path, its formatted modify time, its ETag, its folder flag as
        // "true" or "false", and its size, plus two fixed strings. A null node throws before any
        // request is made.
        return api.ossDeleteToRecycleBin(userId,
                node.getFileCloudPath(),
                MapFileUtils.formatTime(node.getModifyTime()),
                node.getETag(),
                String.valueOf(node.isFolder()),
                node.getFileCloudSize(),
                "Standard", "mobile")
                .M(a_2.b())
                .z(a_2.b());
    }

}
