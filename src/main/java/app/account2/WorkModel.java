/*
 * Declares the work requests, each returning void so outcomes arrive through CommunityListener.
 * uploadFiles alone also takes a TransferListener of its own, passed with the call.
 */
package app.account2;

import java.util.List;

import app.http.TransferListener;

/**
 * Requests about works: lists, details, interactions, downloads and uploads. Results reach the CommunityListener.
 */
public interface WorkModel {

    void batchUpdateWorks(int userId, List<Integer> workIds);

    /**
     * page and pageSize are strings here while getWorkList and searchWorks take ints, so callers
     * convert before calling.
     */
    void getInteractWorks(int userId, String page, String type, String pageSize);

    void checkWorkUsed(int userId, String workId);

    void getKeywords(int userId, String keyword);

    void getWorkInfo(int workId);

    /**
     * batchDeleteWorks, like batchUpdateWorks, takes one user and a list of work ids, covering
     * several works in a single call.
     */
    void batchDeleteWorks(int userId, List<Integer> workIds);

    void recordWorkAction(int userId, int workId, int action, String source);

    void cancelPublish(int userId, String name, int workId);

    void downloadFile(String url, String path);

    void uploadFiles(String host, int userId, String accessId, String policy, String signature, List<String> paths, String prefix, TransferListener callback);

    void getShareUrl(String workId);

    void getUploadPolicy();

    void getWorkList(int userId, int page, boolean mine, int pageSize, int sort);

    void reportWork(int userId, int workId, String reason);

    void searchWorks(int userId, int levelOne, int levelTwo, int page, int pageSize, int sort, String keyword);
}
