/*
 * Copies Dropbox files on the server: each path in the first list is copied to the path at the
 * same index in the second, all in one batch request. The request runs on an RxJava io thread, and
 * its outcome is posted to uploadResult, so callers watch that LiveData instead of waiting on the
 * call. ApiClientHolder.init must have run first; otherwise getClient returns null and the
 * resulting exception reaches onError as a failed result.
 */
package app.cloud.dropbox.home;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.v2.files.RelocationBatchV2Launch;
import com.dropbox.core.v2.files.RelocationPath;
import com.dropbox.core.DbxException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudMapUploader {
    public MutableLiveData<UploadResult> uploadResult = new MutableLiveData<>();

    public void uploadCloudMaps(List<String> localPaths, List<String> dropboxPaths, List<CloudMapFileVO> fileVOList) {
        List<RelocationPath> uploadList = new ArrayList<>();
        // The two lists are paired by index, so dropboxPaths must be at least as long as
        // localPaths, or get throws on the caller's thread before any request is sent; ["/a","/b"]
        // with ["/x","/y"] copies /a to /x and /b to /y.
        for (int i = 0; i < localPaths.size(); i++) {
            uploadList.add(new RelocationPath(localPaths.get(i), dropboxPaths.get(i)));
        }
        Observable.just(uploadList)
                .map(new io.reactivex.rxjava3.functions.Function<List<RelocationPath>, RelocationBatchV2Launch>() {
                    @Override
                    public RelocationBatchV2Launch apply(List<RelocationPath> list) throws Throwable {
                        // If the call throws DbxException, the error is passed on to onError, which
                        // posts a failed UploadResult.
                        try {
                            // The returned launch may hold a finished result or an async job id.
                            // It is not inspected, so success means only that Dropbox accepted the
                            // batch.
                            return ApiClientHolder.getClient().files().copyBatchV2(list);
                        } catch (DbxException e) {
                            throw e;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<RelocationBatchV2Launch>() {
                    @Override
                    public void onNext(RelocationBatchV2Launch uploadViewModel) {
                        if (uploadViewModel == null) {
                            return;
                        }
                        // postValue is needed because onNext runs on an io thread.
                        uploadResult.postValue(new UploadResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadResult.postValue(new UploadResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Only the success flag is stored, so isSuccess is the one outcome observers can read.
     */
    public class UploadResult {
        public boolean success;

        public UploadResult(boolean success, String msg) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
