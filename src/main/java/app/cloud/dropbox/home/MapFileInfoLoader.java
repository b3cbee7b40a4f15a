package app.cloud.dropbox.home;

import androidx.lifecycle.MutableLiveData;

import j.g.a.e0.i.g;
import j.g.a.e0.i.i_2;
import com.dropbox.core.DbxException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MapFileInfoLoader {
    public MutableLiveData<FetchResult> fetchResult = new MutableLiveData<>();

    public void fetchFileInfos(List<String> filePaths) {
        List<g> fileInfoList = new ArrayList<>();
        // Each path becomes one g entry, in the same order. An empty input gives an empty list
        // that is still passed on.
        for (int i = 0; i < filePaths.size(); i++) {
            fileInfoList.add(new g(filePaths.get(i)));
        }
        Observable.x(fileInfoList)
                .y(new io.reactivex.rxjava3.functions.Function<List<g>, i_2>() {
                    @Override
                    public i_2 apply(List<g> fileInfoList) throws Throwable {
                        // A j_2 thrown here becomes null, which c() drops, so fetchResult receives
                        // nothing.
                        try {
                            return ApiClientHolder.getClient().files().f(fileInfoList);
                        } catch (DbxException e) {
                        }
                        return null;
                    }
                })
                .M(Schedulers.io())
                .M(Schedulers.io())
                .z(Schedulers.io())
                .a(new Observer<i_2>() {
                    @Override
                    public void onNext(i_2 fileInfoViewModel) {
                        if (fileInfoViewModel == null) {
                            return;
                        }
                        // Posted only for a value that is not null.
                        fetchResult.setValue(new FetchResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures other than j_2 reach this method and post success = false.
                        fetchResult.setValue(new FetchResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public class FetchResult {
        public boolean success;

        public FetchResult(boolean success, String msg) {
            // The msg argument is accepted but not stored.
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
