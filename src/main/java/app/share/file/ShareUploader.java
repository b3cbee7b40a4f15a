/*
 * Uploads the local files listed in a ShareParams to a signed storage location and posts one
 * ShareResult when the share is ready. The submit methods run the work on the worker pool and keep
 * each Future so cancelAll can stop it. uploadFiles sends each file through
 * HttpRequester.uploadToOss, while uploadToStorage posts each one as a form with signed policy
 * fields. Both set pendingCount to the file count, and each upload that reports done decrements
 * it. The listener that reaches zero reads the current document and preferences and posts the
 * success result; failures post a ShareResult with the localized share_fail message.
 */
package app.share.file;

import android.text.TextUtils;

import app.livedata.SingleEventLiveData;
import app.executor.ThreadPools;
import app.file2.util.MapFileUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.http.HttpRequester;
import app.http.TransferListener;
import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.util.PrefsUtils;
import app.util.TextUtil;

import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareSignData;
import com.melnoro.mindmasterg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareUploader {
    /**
     * Every outcome of both upload paths is posted here, from background threads, hence postValue.
     */
    public SingleEventLiveData<ShareResult> results = new SingleEventLiveData<>();

    /**
     * Files still to finish for the current share; each upload call resets it and each done report
     * decrements it, so zero means every file finished.
     */
    public AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Futures of submitted upload tasks; the list is wrapped with synchronizedList, and cancelAll
     * also locks it for its whole loop.
     */
    public List<Future> futures = Collections.synchronizedList(new ArrayList<>());
    public HttpRequester uploader;

    public ShareUploader() {
        uploader = new HttpRequester();
    }


    public final void cancelAll() {
        // Holds the list's own lock for the compound loop, as a synchronizedList needs; walking
        // from the end keeps the remaining indices valid after each remove, and cancel(true) may
        // interrupt a task still running.
        synchronized (futures) {
            for (int i = futures.size() - 1; i >= 0; i--) {
                futures.get(i).cancel(true);
                futures.remove(i);
            }
        }
    }

    /**
     * Runs on a worker thread from submitUpload with a non-empty tag list; the share address is
     * the signed path followed by the signed uri.
     */
    public final void uploadFiles(FirstSvgSignLoader.SignResult signResult, ShareDialogFragment.ShareParams shareParams) {
        //父路径
        String parent = signResult.getData().getPath();
        //上传唯一标识
        String uri = signResult.getData().getUri();
        //获取当前文档
        BackgroundController mindPage = PageManager.getCurrentPage();
        //父路径 为空
        if (mindPage == null || TextUtils.isEmpty(parent) || TextUtils.isEmpty(uri)) {
            // This failure is posted before pendingCount is touched, and cancelAll drops the tasks
            // still listed.
            results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
            cancelAll();
            return;
        }
        //保存路径
        String savePath = MapFileUtils.getFileDir(mindPage.getCloudFile()) + File.separator;
        String shareUrl = parent + uri;
        // Set before the first upload starts, so an early done report decrements this share's
        // count and not a value left from an earlier share.
        pendingCount.set(shareParams.tags.size());
        String cachePath = null;
        //按文件数量循环
        for (int i = 0; i < shareParams.tags.size(); i++) {
            //拆分文件名与扩展名
            int index = shareParams.tags.get(i).lastIndexOf(File.separator);
            String finalTempName = shareParams.tags.get(i).substring(index + 1);
            int dotPos = finalTempName.lastIndexOf(".");
            String fileName = finalTempName.substring(0, dotPos);
            String extName = finalTempName.substring(dotPos + 1);
            if (finalTempName.equals("thumb.png")) {
                cachePath = shareParams.tags.get(i);
            }
            // The thumbnail path is kept once seen, and this copy freezes it for this file's
            // listener, so a listener created before thumb.png comes up holds null.
            final String finalCachePath = cachePath;
            uploader.uploadToOss(shareUrl, signResult.getData().getId(), signResult.getData().getPolicy(),
                    signResult.getData().getSign(), savePath, fileName + "." + extName, extName,
                    signResult.getData().getHost(), new TransferListener() {
                        @Override
                        public void onStart() {
                            results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                            cancelAll();
                        }

                        @Override
                        public void onProgress(long totalBytes, long bytesWritten, boolean done, String speed) {
                            // Only done reports are counted; intermediate progress is ignored.
                            if (done) {
                                int count = pendingCount.decrementAndGet();
                                // The listener whose decrement reaches zero builds the result; the
                                // document is read again at that moment, and a missing document or
                                // cloud file turns the share into a failure.
                                if (count == 0) {//操作成功
                                    BackgroundController document = PageManager.getCurrentPage();
                                    if (document != null && document.getCloudFile() != null) {
                                        String fileName = document.getCloudFile().getFileDisplayName();
                                        //share 成功界面所需的数据
                                        String savedNickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
                                        String nickName;
                                        if (TextUtils.isEmpty(savedNickName)) {
                                            nickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "username", "");
                                        } else {
                                            nickName = savedNickName;
                                        }
                                        // The success result has no message; it is filled from
                                        // shareParams, the share address, the document's display
                                        // name and the cached thumbnail path.
                                        ShareResult shareResult = new ShareResult(true, null);
                                        shareResult.setUserId(shareParams.getPermission());
                                        shareResult.setNickName(nickName);
                                        shareResult.setFileCount(shareParams.getSave());
                                        shareResult.setDate(shareParams.getExpireTime());
                                        shareResult.setWorkId(shareParams.getTitle());
                                        shareResult.setShareUrl(shareUrl);
                                        shareResult.setOwnerName(shareParams.getSuffix());
                                        shareResult.setOwnerAvatar(shareParams.getWorkName());
                                        shareResult.setTitle(fileName);
                                        shareResult.setExtra(shareParams.getPassword());
                                        shareResult.setPageTotal(shareParams.getStatus());
                                        shareResult.setVersion(shareParams.getReward());
                                        shareResult.setCachePath(finalCachePath);
                                        results.postValue(shareResult);
                                        cancelAll();
                                    } else {
                                        results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                                        cancelAll();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onResult(long totalBytes, long bytesWritten, boolean done, String msg, int statusCode) {

                        }
                    });
        }
    }


    /**
     * Form-post variant run by submitStorageUpload; it checks only the signed path and uri up
     * front and needs no current document until the last file finishes.
     */
    public final void uploadToStorage(FirstGlobalSignLoader.GlobalSignResult signResult, ShareDialogFragment.ShareParams shareParams) {
        //父路径
        String parent = signResult.getData().getPath();
        //上传唯一标识
        String uri = signResult.getData().getUri();
        //父路径 为空
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(uri)) {
            // Same early failure as uploadFiles, without the document check.
            results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
            cancelAll();
            return;
        }
        String shareUrl = parent + uri;
        pendingCount.set(shareParams.tags.size());
        String cachePath = null;
        //按文件数量循环
        for (int i = 0; i < shareParams.tags.size(); i++) {
            //截取文件名与扩展名
            int index = shareParams.tags.get(i).lastIndexOf(File.separator);
            String finalTempName = shareParams.tags.get(i).substring(index + 1);
            int dotPos = finalTempName.lastIndexOf(".");
            // Only the extension is taken here, so a name without a dot is accepted: dotPos -1
            // makes the whole name the extension, and the Content-Type is looked up from it.
            String extName = finalTempName.substring(dotPos + 1);
            if (finalTempName.equals("thumb.png")) {
                cachePath = shareParams.tags.get(i);
            }
            final String finalCachePath = cachePath;
            GlobalShareSignData signData = signResult.getData();
            // LinkedHashMap keeps the fields in insertion order; the names follow the S3 POST
            // form, with policy, credential, date and signature from signData.
            Map<String, String> parts = new LinkedHashMap<>();
            parts.put("Policy", signData.getPolicy());
            parts.put("Content-Type", TextUtil.getMimeType(extName));
            parts.put("X-Amz-Algorithm", signData.getAlgorithm());
            parts.put("X-Amz-Credential", signData.getCredential());
            parts.put("X-Amz-Date", signData.getDate());
            parts.put("X-Amz-Signature", signData.getSign());
            parts.put("acl", signData.getAcl());
            // The object key is the share address plus the file name, e.g. path share/ and uri
            // abc/ give share/abc/thumb.png.
            parts.put("key", shareUrl + finalTempName);

            uploader.postFileForm(signData.getAction(), shareParams.tags.get(i), parts, new TransferListener() {
                @Override
                public void onStart() {
                    results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                    cancelAll();
                }

                @Override
                public void onProgress(long totalBytes, long bytesWritten, boolean done, String speed) {
                    if (done) {
                        // Counts down the same shared pendingCount as uploadFiles, and the
                        // listener that reaches zero posts the result.
                        int count = pendingCount.decrementAndGet();
                        if (count == 0) {//操作成功
                            BackgroundController document = PageManager.getCurrentPage();
                            if (document != null && document.getCloudFile() != null) {
                                String fileName = document.getCloudFile().getFileDisplayName();
                                //share 成功界面所需的数据
                                String savedNickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
                                String nickName;
                                if (TextUtils.isEmpty(savedNickName)) {
                                    nickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "username", "");
                                } else {
                                    nickName = savedNickName;
                                }
                                // Built from the document's display name, e.g. name Plan gives
                                // Share, the separator, Plan and then the localized emmx string.
                                String thumbPath = ("Share" + File.separator) + fileName + AppController.getLocalizedString(R.string.emmx);
                                ShareResult shareResult = new ShareResult(true, null);
                                shareResult.setUserId(shareParams.getPermission());
                                shareResult.setNickName(nickName);
                                shareResult.setFileCount(shareParams.getSave());
                                // The date here comes from the signature data, not shareParams,
                                // and this path alone also fills sharedFlag and thumbPath.
                                shareResult.setDate(signData.getDate());
                                shareResult.setWorkId(shareParams.getTitle());
                                shareResult.setShareUrl(shareUrl);
                                shareResult.setOwnerName(shareParams.getSuffix());
                                shareResult.setOwnerAvatar(shareParams.getWorkName());
                                shareResult.setTitle(fileName);
                                shareResult.setExtra(shareParams.getPassword());
                                shareResult.setPageTotal(shareParams.getStatus());
                                shareResult.setVersion(shareParams.getReward());
                                shareResult.setCachePath(finalCachePath);
                                shareResult.setSharedFlag(shareParams.isFlag());
                                shareResult.setThumbPath(thumbPath);
                                results.postValue(shareResult);
                                cancelAll();
                            } else {
                                results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                                cancelAll();
                            }
                        }
                    }
                }

                @Override
                public void onResult(long totalBytes, long bytesWritten, boolean done, String msg, int statusCode) {

                }
            });

        }
    }


    /**
     * Runs uploadFiles on the worker pool and keeps the Future for cancelAll; an empty tag list
     * posts a failure and starts no upload.
     */
    public void submitUpload(FirstSvgSignLoader.SignResult signResult, ShareDialogFragment.ShareParams shareParams) {
        Future future = ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (shareParams.getTags().size() > 0) {//文件集不能为空
                    uploadFiles(signResult, shareParams);
                } else {//返回失败
                    results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                }
            }
        });
        futures.add(future);
    }


    /**
     * Same as submitUpload, for the form-post path through uploadToStorage.
     */
    public void submitStorageUpload(FirstGlobalSignLoader.GlobalSignResult signResult, ShareDialogFragment.ShareParams shareParams) {
        Future future = ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (shareParams.getTags().size() > 0) {//文件集不能为空
                    uploadToStorage(signResult, shareParams);
                } else {//返回失败
                    results.postValue(new ShareResult(false, AppController.getLocalizedString(R.string.share_fail)));
                }
            }
        });
        futures.add(future);
    }


    /**
     * Data for the share result screen; strings start empty except workId, which stays null until
     * set, and numbers start at 0.
     */
    public static class ShareResult extends SimpleResult {
        public String nickName = "";
        public String title = "";
        public String shareUrl = "";
        public String cachePath = "";
        /**
         * Set only by uploadToStorage; results from uploadFiles keep the empty default.
         */
        public String thumbPath = "";
        public String date = "";
        public String workId;
        public String ownerName = "";
        public String ownerAvatar = "";
        public String extra = "";
        public int userId;
        public int pageTotal;
        public int version;
        public int fileCount;
        /**
         * Set only by uploadToStorage, so it stays false for uploadFiles results and for every
         * failure result.
         */
        public boolean sharedFlag;

        public ShareResult(boolean success, String msg) {
            super(success, msg);
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setFileCount(int fileCount) {
            this.fileCount = fileCount;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public void setOwnerAvatar(String avatar) {
            this.ownerAvatar = avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public int getFileCount() {
            return fileCount;
        }

        public String getDate() {
            return date;
        }

        public String getWorkId() {
            return workId;
        }

        public String getTitle() {
            return title;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getCachePath() {
            return cachePath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public String getExtra() {
            return extra;
        }

        public int getVersion() {
            return version;
        }

        public int getUserId() {
            return userId;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public String getOwnerAvatar() {
            return ownerAvatar;
        }

        public boolean isSharedFlag() {
            return sharedFlag;
        }

        public void setSharedFlag(boolean sharedFlag) {
            this.sharedFlag = sharedFlag;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setCachePath(String cachePath) {
            this.cachePath = cachePath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

    }

}
