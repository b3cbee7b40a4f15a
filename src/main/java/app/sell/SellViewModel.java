/*
 * Exposes one action that loads sell info for the current session user through its own
 * SellRepository.
 */
package app.sell;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;

public class SellViewModel extends AndroidViewModel {
    public SellRepository sellRepository = new SellRepository();

    public SellViewModel(Application application) {
        super(application);
    }

    public void loadSellUserInfo() {
        // Builds the authorization value as Bearer plus a space plus the session token; token abc
        // gives Bearer abc.
        this.sellRepository.requestSellUserInfo(UserSession.getInstance().getUserId(), "Bearer " + UserSession.getInstance().getToken());
    }
}
