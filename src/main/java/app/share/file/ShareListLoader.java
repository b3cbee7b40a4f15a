/*
 * Loads a page of share entries, turns each ShareFileData into a TopicSummary and posts them as a
 * ShareListResult. After posting, it searches the shares for the current page's cloud file and
 * saves the matching share id to the map-file database, or 0 if none matches. The request and its
 * callbacks run on the IO scheduler, so both the LiveData post and the database save happen on
 * that scheduler.
 */
package app.share.file;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.ShareFileData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.file2.DatabaseManager;
import app.livedata.SingleEventLiveData;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.model.TopicSummary;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareListLoader {
    public SingleEventLiveData<ShareListResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public ShareListLoader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void loadShareList(int page) {
        // page is passed to the API unchanged; this class keeps no paging state.
        shareFileApi.getShareList(page)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<ShareFileData>>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        // Failure posts an empty list rather than null, so observers can iterate
                        // files without a null check.
                        resultSubject.postValue(new ShareListResult(false, resultEntity.getMsg(), new ArrayList<>()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<ShareFileData>> data) {
                        List<ShareFileData> list = data.data;
                        List<TopicSummary> files = new ArrayList<>();
                        // Field mapping: id to index, uuid to name, url to subtitle, obj to
                        // author, like to count, pv to total, updated_at to timeText and domain to
                        // tag. The other getters are called, but their values are dropped.
                        for (int i = 0; i < list.size(); i++) {
                            ShareFileData shareFileData = list.get(i);
                            TopicSummary topicSummary = new TopicSummary();
                            topicSummary.index = shareFileData.getId();
                            topicSummary.name = shareFileData.getUuid();
                            topicSummary.title = shareFileData.getTitle();
                            shareFileData.getAuthor();
                            topicSummary.subtitle = shareFileData.getUrl();
                            topicSummary.author = shareFileData.getObj();
                            shareFileData.getExp();
                            shareFileData.getSign();
                            shareFileData.getAllow_download();
                            topicSummary.count = shareFileData.getLike();
                            shareFileData.getDislike();
                            shareFileData.getReport();
                            topicSummary.total = shareFileData.getPv();
                            topicSummary.timeText = shareFileData.getUpdated_at();
                            topicSummary.tag = shareFileData.getDomain();
                            files.add(topicSummary);
                        }
                        // Observers get the list before the cloud file is updated, so a database
                        // read they start may still see the old share id.
                        resultSubject.postValue(new ShareListResult("success".equals(data.status), data.getMsg(), files));
                        // 刷新云文件的 ShareId
                        BackgroundController currentPage = PageManager.getCurrentPage();
                        // With no open page or no cloud file there is nothing to tag.
                        if (currentPage == null || currentPage.getCloudFile() == null) {
                            return;
                        }
                        final MapFile cloudFile = currentPage.getCloudFile().clone();
                        // The save requires data.isSuccess(), which is a separate check from the
                        // status text used for the posted result.
                        if (!data.isSuccess()) {
                            return;
                        }
                        String username = AppController.getApplication().getUsername();
                        // This key is compared with each share's author (obj) value. For user u1
                        // and a file shown as Plan it reads u1/<Personal_str>/<Share_str>/Plan,
                        // since File.separator is "/" on Android.
                        String fileName = username
                                + File.separator
                                + AppController.getLocalizedString(R.string.Personal_str)
                                + File.separator
                                + AppController.getLocalizedString(R.string.Share_str)
                                + File.separator
                                + cloudFile.getFileDisplayName();
                        int path = 0;
                        // The first share whose author equals the key supplies its index. With no
                        // match the id stays 0, and the save records 0.
                        for (TopicSummary summary : files) {
                            if (summary.getAuthor().equals(fileName)) {
                                path = summary.getIndex();
                                break;
                            }
                        }
                        cloudFile.setShareId(path);
                        DatabaseManager.getMapFileDao().save(cloudFile);
                    }

                });
    }

    /**
     * Inner class; files is empty, not null, on failure.
     */
    public class ShareListResult extends SimpleResult {
        public List<TopicSummary> files;

        public ShareListResult(boolean success, String message, List<TopicSummary> files) {
            super(success, message);
            this.files = files;
        }

        public List<TopicSummary> getFiles() {
            return files;
        }
    }
}
