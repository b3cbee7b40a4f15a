package app.cloud.importer.session;

import app.analytics3.AppController;
import app.cloud.dropbox.home.ApiClientHolder;
import app.util.PrefsUtils;

import j.g.a.j_2;
import app.livedata.n_2;

import l.b.a.b.h_2;
import l.b.a.b.l_2;
import l.b.a.k.a_2;

/**
 * Fetches the linked Dropbox account and publishes the outcome as an AccountState.
 */
public class DropboxAccountSession {
    public n_2<AccountState> accountState = new n_2<>();

    public void requestDropboxAccount() {
        h_2.x("")
                .y(new l.b.a.e.e<String, j.g.a.e0.k.c>() {
                    @Override
                    public j.g.a.e0.k.c apply(String params) throws Throwable {
                        try {
                            // An exception of type j_2 yields null, and the handler below then
                            // posts nothing.
                            return ApiClientHolder.getClient().b().a();
                        } catch (j_2 ex) {
                            return null;
                        }
                    }
                }).M(a_2.b())
                .M(a_2.b())
                .z(a_2.b())
                .a(new l_2<j.g.a.e0.k.c>() {
                    @Override
                    public void a(l.b.a.c.c d) {

                    }

                    @Override
                    public void c(j.g.a.e0.k.c file) {
                        if (file == null) return;
                        // Stores the id that isDropboxLinked requires before the state is posted.
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "dropbox_account_id", file.a());
                        accountState.n(new AccountState(file.b(), false));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Any error reaching this handler posts a failed state with no account id.
                        accountState.n(new AccountState(null, true));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public class AccountState {
        public String accountId;
        public boolean failed;

        public AccountState(String accountId, boolean failed) {
            this.accountId = accountId;
            this.failed = failed;
        }

        public String getAccountId() {
            return accountId;
        }

        public boolean isFailed() {
            return failed;
        }
    }
}
