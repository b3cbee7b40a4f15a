/*
 * Holds one CouponRepository and one ExchangeRepository and forwards each request with the current
 * user id from UserSession.
 */
package app.coupon;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnoro.edbean.data.Discount;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import account.password.ui.UserSession;

import java.util.List;

public class CouponViewModel extends AndroidViewModel {
    public CouponRepository couponRepository=new CouponRepository();
    public ExchangeRepository exchangeRepository=new ExchangeRepository();
    /**
     * CouponFragment fills these with the merged page lists; this class never sets them.
     */
    public MutableLiveData<List<Discount>> availableCoupons=new MutableLiveData<>();
    public MutableLiveData<List<Discount>> unavailableCoupons=new MutableLiveData<>();
    public CouponViewModel(@NonNull Application application) {
        super(application);
    }


    public void exchangeCoupon(String couponCode){
        exchangeRepository.exchangeCoupon(UserSession.getInstance().getUserId(),couponCode);
    }

    /**
     * An id of 0 makes the repository skip the request; exchangeCoupon has no such check.
     */
    public void loadCoupons(){
        couponRepository.loadCoupons(UserSession.getInstance().getUserId());
    }
    public void loadDiscounts(){
        couponRepository.loadDiscounts(UserSession.getInstance().getUserId());
    }
}
