package app.cloud.dropbox.home;

import i.r.u;

import j.g.a.e0.i.e;
import j.g.a.j_2;

import l.b.a.b.h_2;
import l.b.a.b.l_2;
import l.b.a.k.a_2;

public class MapFileQuery {
    public u<QueryResult> queryResult = new u<>();

    public void queryMapFile(String filePath) {
        h_2.x(filePath)
                .y(new l.b.a.e.e<String, e>() {
                    @Override
                    public e apply(String path) throws Throwable {
                        // If the lookup throws j_2, null is returned and nothing is posted to
                        // queryResult.
                        try {
                            return ApiClientHolder.getClient().a().d(path);
                        } catch (j_2 ex) {
                        }
                        return null;
                    }
                })
                .M(a_2.b())
                .M(a_2.b())
                .z(a_2.b())
                .a(new l_2<e>() {
                    @Override
                    public void c(e searchViewModel) {
                        if (searchViewModel == null) {
                            return;
                        }
                        // A success result is posted only when the lookup returned a value.
                        queryResult.n(new QueryResult(true, ""));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Other failures post a result with success = false.
                        queryResult.n(new QueryResult(false, throwable.getMessage()));
                    }

                    @Override
                    public void a(l.b.a.c.c d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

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
