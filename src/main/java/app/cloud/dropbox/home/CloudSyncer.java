/*
 * Moves Dropbox files on the server in one batch: each path in the first list is moved to the path
 * at the same index in the second. The request is built and started on an RxJava io thread, and
 * the outcome is posted to syncResult as a SyncResult. ApiClientHolder.init must have run first,
 * because getClient is read inside map.
 */
package app.cloud.dropbox.home;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import com.dropbox.core.v2.files.RelocationBatchLaunch;
import com.dropbox.core.v2.files.RelocationPath;
import com.dropbox.core.DbxException;

import app.livedata.SingleEventLiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudSyncer {
    public SingleEventLiveData<SyncResult> syncResult = new SingleEventLiveData<>();

    public void uploadAndSync(List<String> localPaths, List<String> dropboxPaths, int cloudFileId, List<CloudMapFileVO> fileVOList) {
        List<RelocationPath> uploadList = new ArrayList<>();
        // The lists are paired by index, so a dropboxPaths list shorter than localPaths makes get
        // throw here, on the caller's thread, before any request is sent.
        for (int i = 0; i < localPaths.size(); i++) {
            uploadList.add(new RelocationPath(localPaths.get(i), dropboxPaths.get(i)));
        }
        Observable.just(uploadList)
                .map(new io.reactivex.rxjava3.functions.Function<List<RelocationPath>, RelocationBatchLaunch>() {
                    @Override
                    public RelocationBatchLaunch apply(List<RelocationPath> list) throws Throwable {
                        // If the call throws DbxException, it is passed on so that onError
                        // posts a failed result.
                        try {
                            // start() sends the batch with the builder's default options. The
                            // returned launch, which may be a finished result or an async job id,
                            // is not examined.
                            return ApiClientHolder.getClient().files().moveBatchBuilder(list).start();
                        } catch (DbxException e) {
                            throw e;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<RelocationBatchLaunch>() {
                    @Override
                    public void onNext(RelocationBatchLaunch saveAsViewModel) {
                        if (saveAsViewModel == null) {
                            return;
                        }
                        // cloudFileId is passed on success and -1 on failure, but SyncResult keeps
                        // only the flag, so isSuccess is all an observer can read.
                        syncResult.postValue(new SyncResult(true, "", cloudFileId));
                    }

                    @Override
                    public void onError(Throwable e) {
                        syncResult.postValue(new SyncResult(false, e.getMessage(), -1));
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
     * Inner, non-static class, so each instance holds a reference to its CloudSyncer.
     */
    public class SyncResult {
        public boolean success;

        public SyncResult(boolean success, String msg, int cloudFileId) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
