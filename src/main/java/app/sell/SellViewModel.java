package app.sell;

import android.app.Application;

import i.r.c;

import account.password.ui.UserSession;

public class SellViewModel extends c {
    public SellRepository sellRepository = new SellRepository();

    public SellViewModel(Application application) {
        super(application);
    }

    public void loadSellUserInfo() {
        this.sellRepository.requestSellUserInfo(UserSession.getInstance().getUserId(), "Bearer " + UserSession.getInstance().getToken());
    }
}
