/*
 * Fetches the contents of one folder from the server and posts them on files, sorted by the user's
 * sort setting. The merged list puts folders first and files after, and every file entry is
 * flagged as a file so the adapter and sorter can tell the two apart. A failure posts an empty
 * list, so observers get a value either way.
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

public class WebFileListLoader {

    public WebFileApiService apiService = ServiceFactory.createService(WebFileApiService.class);

    public SingleEventLiveData<List<WebFileData>> files = new SingleEventLiveData<>();


    public SingleEventLiveData<List<WebFileData>> getFiles() {
        return files;
    }


    public void loadFiles(int folderId) {
        // Both subscribe and observe use the IO scheduler, so callbacks run off the main thread
        // and must use postValue.
        apiService.getWebFileList(folderId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<WebFileListData>>() {

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        files.postValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(BaseResponse<WebFileListData> webFileListDataBaseResponse) {

                        // A successful response must carry data, though its folder and file lists
                        // may each be null.
                        WebFileListData webFileListData = webFileListDataBaseResponse.data;
                        List<WebFileData> tempFiles = webFileListData.file;
                        // Only entries from the file list are flagged. Folder entries keep
                        // whatever isFile value they arrived with.
                        if (tempFiles != null) {
                            for (WebFileData file : tempFiles) {
                                file.setFile(true);
                            }
                        }

                        List<WebFileData> result = new ArrayList<>();
                        if (webFileListData.folder != null) {
                            result.addAll(webFileListData.folder);
                        }
                        if (tempFiles != null) {
                            result.addAll(webFileListData.file);
                        }
                        // Sorting reorders the list in place before it is posted.
                        WebFileSorter.sort(result);

                        files.postValue(result);
                    }
                });
    }
}
