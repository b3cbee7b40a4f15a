/*
 * Deletes the given Dropbox paths in one batch request and posts the outcome to fetchResult. The
 * argument list is built on the caller's thread. The deleteBatch call runs on an RxJava io thread,
 * and onNext or onError turns its outcome into a FetchResult with the success flag set.
 * ApiClientHolder.init must have set the client beforehand.
 */
package app.cloud.dropbox.home;

import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.v2.files.DeleteArg;
import com.dropbox.core.v2.files.DeleteBatchLaunch;
import com.dropbox.core.DbxException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MapFileInfoLoader {
    public MutableLiveData<FetchResult> fetchResult = new MutableLiveData<>();

    public void fetchFileInfos(List<String> filePaths) {
        List<DeleteArg> fileInfoList = new ArrayList<>();
        // Each path becomes one DeleteArg entry, in the same order. An empty input gives an empty list
        // that is still passed on.
        for (int i = 0; i < filePaths.size(); i++) {
            // Each DeleteArg carries only the path, so the delete makes no revision check.
            fileInfoList.add(new DeleteArg(filePaths.get(i)));
        }
        // just emits the whole list as a single item, so one request covers every path.
        Observable.just(fileInfoList)
                .map(new io.reactivex.rxjava3.functions.Function<List<DeleteArg>, DeleteBatchLaunch>() {
                    @Override
                    public DeleteBatchLaunch apply(List<DeleteArg> fileInfoList) throws Throwable {
                        // A DbxException thrown here is passed on to onError, so fetchResult receives
                        // success = false.
                        try {
                            // deleteBatch starts an asynchronous job. The launch it returns is not
                            // examined, so success = true means the request was accepted, not that
                            // each file is already gone.
                            return ApiClientHolder.getClient().files().deleteBatch(fileInfoList);
                        } catch (DbxException e) {
                            throw e;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<DeleteBatchLaunch>() {
                    @Override
                    public void onNext(DeleteBatchLaunch fileInfoViewModel) {
                        if (fileInfoViewModel == null) {
                            return;
                        }
                        // postValue is used because onNext runs on an io thread.
                        fetchResult.postValue(new FetchResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures, DbxException included, reach this method and post success = false.
                        fetchResult.postValue(new FetchResult(false, e.getMessage()));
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
     * msg is not stored; isSuccess is the only outcome an observer can read.
     */
    public class FetchResult {
        public boolean success;

        public FetchResult(boolean success, String msg) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
