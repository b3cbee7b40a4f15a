package app.cloud.dropbox.home;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import i.r.u;

import j.g.a.e0.i.t0;
import j.g.a.e0.i.w0;
import j.g.a.j_2;

import java.util.ArrayList;
import java.util.List;

import l.b.a.b.h_2;
import l.b.a.b.l_2;
import l.b.a.k.a_2;

public class CloudMapUploader {
    public u<UploadResult> uploadResult = new u<>();

    public void uploadCloudMaps(List<String> localPaths, List<String> dropboxPaths, List<CloudMapFileVO> fileVOList) {
        List<w0> uploadList = new ArrayList<>();
        // Paths are paired by index. dropboxPaths must be at least as long as localPaths; an empty
        // localPaths gives an empty list.
        for (int i = 0; i < localPaths.size(); i++) {
            uploadList.add(new w0(localPaths.get(i), dropboxPaths.get(i)));
        }
        h_2.x(uploadList)
                .y(new l.b.a.e.e<List<w0>, t0>() {
                    @Override
                    public t0 apply(List<w0> list) throws Throwable {
                        // If the call throws j_2, null is returned. c() ignores null, so no
                        // UploadResult is posted.
                        try {
                            return ApiClientHolder.getClient().a().b(list);
                        } catch (j_2 e) {
                        }
                        return null;
                    }
                })
                .M(a_2.b())
                .M(a_2.b())
                .z(a_2.b())
                .a(new l_2<t0>() {
                    @Override
                    public void c(t0 uploadViewModel) {
                        if (uploadViewModel == null) {
                            return;
                        }
                        // The message passed to UploadResult is not kept; only the success flag
                        // is.
                        uploadResult.n(new UploadResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any other failure posts success = false.
                        uploadResult.n(new UploadResult(false, e.getMessage()));
                    }

                    @Override
                    public void a(l.b.a.c.c d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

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
