/*
 * Holds the four loaders the redeem screen observes and starts each request with the current
 * user's id. Each method only triggers its loader, and results come back through that loader's
 * liveData, which the fragment observes. The user id is read at call time, so a session change
 * takes effect on the next load.
 */
package app.redeem;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.livedata.DistinctLiveData;
import app.task.points.AllPointLoader;
import app.task.points.ExchangeLoader;
import app.task.points.InviteCountLoader;
import app.task.points.PointCenterLoader;

public class RedeemViewModel extends AndroidViewModel {

    public final AllPointLoader pointsData;
    public final PointCenterLoader goodsData;
    public final ExchangeLoader exchangeData;
    public final InviteCountLoader inviteData;

    public RedeemViewModel(Application application) {
        super(application);
        pointsData = new AllPointLoader();
        goodsData = new PointCenterLoader();
        exchangeData = new ExchangeLoader();
        inviteData = new InviteCountLoader();
        // created but not kept
        new DistinctLiveData<>();
    }

    public void loadPoints() {
        pointsData.loadAllPoints(UserSession.getInstance().getUserId());
    }

    public void loadGoods() {
        goodsData.loadPointCenter(UserSession.getInstance().getUserId());
    }

    /**
     * indexId is the sort index of the chosen good, supplied by the fragment's exchange dialog.
     */
    public void exchangeGoods(int indexId) {
        exchangeData.exchangeCommodity(UserSession.getInstance().getUserId(), indexId);
    }

    public void loadInviteCount() {
        inviteData.loadInviteCount(UserSession.getInstance().getUserId());
    }
}
