/*
 * Runs a server search for a keyword and posts the matching files and folders on results, sorted
 * by the user's sort setting. File entries are flagged as files, and a failure posts an empty
 * list.
 */
package app.webfile;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.webfile.WebFileData;
import com.melnoro.ednet.retrofit.model.webfile.WebFileListData;
import com.melnoro.ednet.retrofit.service.file.WebFileApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class WebFileSearcher {

    public WebFileApiService apiService = ServiceFactory.createService(WebFileApiService.class);

    public SingleEventLiveData<List<WebFileData>> results = new SingleEventLiveData<>();

    public SingleEventLiveData<List<WebFileData>> getResults() {
        return results;
    }

    public void search(String keyword) {
        // Callbacks run on the IO scheduler, so results go through postValue.
        apiService.searchFile(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<WebFileListData>>() {

                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        super.onFailure(errorResponse);
                        results.postValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(BaseResponse<WebFileListData> response) {
                        // Files are added before folders here, but sorting still puts folders
                        // first, since both comparators order folders ahead of files.
                        List<WebFileData> data = new ArrayList<>();
                        WebFileListData webFileListData = response.data;

                        List<WebFileData> tempFiles = webFileListData.file;
                        if (tempFiles != null) {
                            for (WebFileData file : tempFiles) {
                                file.setFile(true);
                            }
                            data.addAll(webFileListData.file);
                        }

                        List<WebFileData> tempFolders = webFileListData.folder;
                        if (tempFolders != null) {
                            data.addAll(webFileListData.folder);
                        }

                        // Collections.sort is stable, so items that compare equal keep the
                        // files-then-folders order from above.
                        WebFileSorter.sort(data);
                        results.postValue(data);
                    }
                });
    }
}
