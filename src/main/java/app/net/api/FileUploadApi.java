package app.net.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.http.TransferListener;
import app.net.url.MindFileUrls;
import okhttp3.Callback;

/**
 *文件上传
 */
public class FileUploadApi extends HttpRequester {

    /**
     * 发送文件
     *
     * @param pid              产品ID
     * @param filePath         文件路径
     * @param callback         回调
     * @param transferListener 上传进度监听器
     */
    public void uploadFile(int pid, String filePath, Callback callback,
                           TransferListener transferListener) {

        File file = new File(filePath);
        // The suffix includes the dot, so a.pdf gives .pdf. A name without a dot gives an empty
        // suffix.
        String tag = file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf("."));
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("suffix", tag);
        File file2 = new File(filePath);
        postFileWithProgress(MindFileUrls.getMindFileConvertUrl(pid), file2, extraMap, callback, transferListener);
    }
}
