package app.cloud.dropbox.home;

import i.r.u;

import j.g.a.e0.i.g;
import j.g.a.e0.i.i_2;
import j.g.a.j_2;

import java.util.ArrayList;
import java.util.List;

import l.b.a.b.h_2;
import l.b.a.b.l_2;
import l.b.a.k.a_2;

public class MapFileInfoLoader {
    public u<FetchResult> fetchResult = new u<>();

    public void fetchFileInfos(List<String> filePaths) {
        List<g> fileInfoList = new ArrayList<>();
        // Each path becomes one g entry, in the same order. An empty input gives an empty list
        // that is still passed on.
        for (int i = 0; i < filePaths.size(); i++) {
            fileInfoList.add(new g(filePaths.get(i)));
        }
        h_2.x(fileInfoList)
                .y(new l.b.a.e.e<List<g>, i_2>() {
                    @Override
                    public i_2 apply(List<g> fileInfoList) throws Throwable {
                        // A j_2 thrown here becomes null, which c() drops, so fetchResult receives
                        // nothing.
                        try {
                            return ApiClientHolder.getClient().a().f(fileInfoList);
                        } catch (j_2 e) {
                        }
                        return null;
                    }
                })
                .M(a_2.b())
                .M(a_2.b())
                .z(a_2.b())
                .a(new l_2<i_2>() {
                    @Override
                    public void c(i_2 fileInfoViewModel) {
                        if (fileInfoViewModel == null) {
                            return;
                        }
                        // Posted only for a value that is not null.
                        fetchResult.n(new FetchResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures other than j_2 reach this method and post success = false.
                        fetchResult.n(new FetchResult(false, e.getMessage()));
                    }

                    @Override
                    public void a(l.b.a.c.c d) {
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
