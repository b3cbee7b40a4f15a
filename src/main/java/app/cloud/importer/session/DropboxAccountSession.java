/*
 * Looks up the signed-in Dropbox account on an io thread and saves its account id in preferences,
 * where CloudFileNavigator checks it to decide whether Dropbox is linked. The outcome is published
 * as an AccountState through accountState.
 */
package app.cloud.importer.session;

import app.analytics3.AppController;
import app.cloud.dropbox.home.ApiClientHolder;
import app.util.PrefsUtils;

import com.dropbox.core.DbxException;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DropboxAccountSession {
    public MutableLiveData<AccountState> accountState = new MutableLiveData<>();

    /**
     * The subscription is not kept, so a request cannot be cancelled once started.
     */
    public void requestDropboxAccount() {
        Observable.just("")
                .map(new io.reactivex.rxjava3.functions.Function<String, com.dropbox.core.v2.users.FullAccount>() {
                    @Override
                    public com.dropbox.core.v2.users.FullAccount apply(String params) throws Throwable {
                        try {
                            // A DbxException yields null, and the handler below then
                            // posts nothing.
                            return ApiClientHolder.getClient().users().getCurrentAccount();
                        } catch (DbxException ex) {
                            return null;
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<com.dropbox.core.v2.users.FullAccount>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(com.dropbox.core.v2.users.FullAccount file) {
                        if (file == null) return;
                        // The id is saved before the state is posted, so an observer reacting to
                        // success already sees a linked account.
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "dropbox_account_id", file.getAccountId());
                        accountState.postValue(new AccountState(file.getProfilePhotoUrl(), false));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Reached for any failure in the chain; since RxJava rejects null items,
                        // this includes the null returned on a DbxException. Posts a failed state
                        // without a URL.
                        accountState.postValue(new AccountState(null, true));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Inner class, so instances need an enclosing session. On success the first field holds the
     * account's profile photo URL and failed is false; on error that field is null and failed is
     * true.
     */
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
