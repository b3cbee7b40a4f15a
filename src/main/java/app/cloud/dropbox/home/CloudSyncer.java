package app.cloud.dropbox.home;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import j.g.a.e0.i.p0;
import j.g.a.e0.i.w0;
import j.g.a.j_2;

import app.livedata.SingleEventLiveData;

import java.util.ArrayList;
import java.util.List;

import l.b.a.b.h_2;
import l.b.a.b.l_2;
import l.b.a.k.a_2;

public class CloudSyncer {
    public SingleEventLiveData<SyncResult> syncResult = new SingleEventLiveData<>();

    public void uploadAndSync(List<String> localPaths, List<String> dropboxPaths, int cloudFileId, List<CloudMapFileVO> fileVOList) {
        List<w0> uploadList = new ArrayList<>();
        // Paths are paired by index. dropboxPaths must hold at least localPaths.size() entries.
        for (int i = 0; i < localPaths.size(); i++) {
            uploadList.add(new w0(localPaths.get(i), dropboxPaths.get(i)));
        }
        h_2.x(uploadList)
                .y(new l.b.a.e.e<List<w0>, p0>() {
                    @Override
                    public p0 apply(List<w0> list) throws Throwable {
                        // If the call throws j_2, null is returned. c() then skips it, so
                        // syncResult gets no event.
                        try {
                            return ApiClientHolder.getClient().a().n(list).a();
                        } catch (j_2 e) {
                        }
                        return null;
                    }
                })
                .M(a_2.b())
                .M(a_2.b())
                .z(a_2.b())
                .a(new l_2<p0>() {
                    @Override
                    public void c(p0 saveAsViewModel) {
                        if (saveAsViewModel == null) {
                            return;
                        }
                        // On success, the cloudFileId given to uploadAndSync is passed through
                        // unchanged.
                        syncResult.n(new SyncResult(true, "", cloudFileId));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, -1 is passed in place of a file id.
                        syncResult.n(new SyncResult(false, e.getMessage(), -1));
                    }

                    @Override
                    public void a(l.b.a.c.c d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public class SyncResult {
        public boolean success;

        /**
         * Only the success flag is stored; msg and cloudFileId are not kept.
         */
        public SyncResult(boolean success, String msg, int cloudFileId) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
