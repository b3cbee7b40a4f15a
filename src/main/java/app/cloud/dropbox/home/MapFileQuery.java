/*
 * Creates one Dropbox folder at the given path on an RxJava io thread and posts whether the call
 * succeeded to queryResult. Nothing is returned to the caller directly; observers of queryResult
 * see the outcome. ApiClientHolder.init must have run before this is called.
 */
package app.cloud.dropbox.home;

import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.DbxException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MapFileQuery {
    public MutableLiveData<QueryResult> queryResult = new MutableLiveData<>();

    public void queryMapFile(String filePath) {
        Observable.just(filePath)
                .map(new io.reactivex.rxjava3.functions.Function<String, CreateFolderResult>() {
                    @Override
                    public CreateFolderResult apply(String path) throws Throwable {
                        // If the folder create throws DbxException, it is passed on and posted as a failure to
                        // queryResult.
                        try {
                            // With default settings createFolderV2 does not rename, so a path that
                            // already exists fails with a conflict and posts success = false.
                            return ApiClientHolder.getClient().files().createFolderV2(path);
                        } catch (DbxException ex) {
                            throw ex;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<CreateFolderResult>() {
                    @Override
                    public void onNext(CreateFolderResult searchViewModel) {
                        if (searchViewModel == null) {
                            return;
                        }
                        // A success result is posted only when the folder create returned a value.
                        queryResult.postValue(new QueryResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // getMessage may be null.
                        queryResult.postValue(new QueryResult(false, throwable.getMessage()));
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
     * Inner class; only the success flag survives construction.
     */
    public class QueryResult {
        public boolean success;

        public QueryResult(boolean success, String msg) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
