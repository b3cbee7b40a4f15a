/*
 * Holds the loaders behind the membership privilege screens: CouponFetcher for the privilege load
 * that MemberPrivilegeDialog observes, CouponBinder for binding a code, and a single-event
 * LiveData for an expiry time. Both load methods act for the current user id from UserSession.
 */
package app.member.center;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.account2.ShapeStateBinder;
import app.account2.style.ShapeState;
import app.livedata.SingleEventLiveData;
import app.member.api.CouponBinder;
import app.member.api.CouponFetcher;

import account.password.ui.UserSession;

public class MemberPrivilegeViewModel extends AndroidViewModel {

    ShapeState repository;

    public CouponFetcher privilegeLoader;
    public CouponBinder couponLoader;
    public SingleEventLiveData<Long> expireTimeLiveData;

    public void loadPrivileges() {
        privilegeLoader.fetchCoupon(UserSession.getInstance().getUserId());
    }

    public void loadCoupon(String code) {
        couponLoader.bindCoupon(UserSession.getInstance().getUserId(), code);
    }

    /**
     * The ShapeStateBinder is built around repository, but the binder object itself is not stored;
     * only repository is kept.
     */
    public MemberPrivilegeViewModel(Application application) {
        super(application);

        repository = new ShapeState();
        new ShapeStateBinder(repository);

        privilegeLoader = new CouponFetcher();
        couponLoader = new CouponBinder();
        expireTimeLiveData = new SingleEventLiveData<>();
    }
}
