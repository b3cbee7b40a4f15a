/*
 * Fetches the user's coupons and discounts from the member API on io threads and turns each item
 * into a Discount, marking coupon entries with source 2 and discount entries with source 1. Each
 * load posts its own list to coupons or discounts and then calls postByAvailability, which keeps
 * the last list of each source and posts their merged entries split by isAvailable. A user id of 0
 * makes either load return without a request. A failed request posts nothing, so observers keep
 * the previous value.
 */
package app.coupon;

import android.text.TextUtils;

import com.melnoro.edbean.data.Discount;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.CouponData;
import com.melnoro.ednet.retrofit.model.member.DiscountData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class CouponRepository {

    /**
     * Mapped list from the discount endpoint, posted on each successful load.
     */
    public SingleEventLiveData<List<Discount>> discounts = new SingleEventLiveData<>();
    /**
     * Mapped list from the coupon endpoint.
     */
    public SingleEventLiveData<List<Discount>> coupons=new SingleEventLiveData<>();
    /** Both sources' entries, split by Discount.isAvailable. */
    public SingleEventLiveData<List<Discount>> availableCoupons = new SingleEventLiveData<>();
    public SingleEventLiveData<List<Discount>> unavailableCoupons = new SingleEventLiveData<>();
    /** Each source's last list, kept so that either answer posts the split of both. */
    public List<Discount> loadedCoupons = new ArrayList<>();
    public List<Discount> loadedDiscounts = new ArrayList<>();
    public MemberApiService memberApi;
    public CouponRepository(){
        memberApi= ServiceFactory.createService(MemberApiService.class);
    }

    public void loadCoupons(int userId){
        // An id of 0 means no request and no post.
        if(userId==0){
            return;
        }
        // Both the subscription and the callbacks run on io threads, which is why results go out
        // through postValue.
        memberApi.getCoupon(userId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<CouponData>>>() {
                    @Override
                    public void onFailure(BaseResponse httpResponse) {
                        // Only the base handling runs; no LiveData is posted on failure.
                        super.onFailure(httpResponse);
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<CouponData>> httpResponse) {
                        List<CouponData> couponsData = httpResponse.data;
                        List<Discount> discounts=new ArrayList<>();
                        for(int i=0;i<couponsData.size();i++){
                            CouponData data = couponsData.get(i);
                            Discount discount=new Discount();
                            discount.setId(data.getId());
                            discount.setUserId(data.getUser_id());
                            discount.setType(data.getType());
                            discount.setDay(data.getDay());
                            discount.setUsed(data.getUsed());
                            // Source 2 marks coupon-endpoint entries; CouponFragment.shareCoupon
                            // passes source == 2 into the share text.
                            discount.setSource(2);
                            discount.setOrderId(data.getOrder_id());
                            discount.setCode(data.getCode());
                            // The coupon's exp becomes the end time, and its creation time becomes
                            // the start.
                            discount.setEndTime(data.getExp());
                            discount.setStartTime(data.getCreated_at());
                            discounts.add(discount);
                        }
                        coupons.postValue(discounts);
                        // Null keeps the last discount list, so the split still covers both
                        // sources.
                        postByAvailability(discounts, null);
                    }
                });
    }

    public void loadDiscounts(int userId){
        if(userId==0){
            return;
        }
        memberApi.getDiscount(userId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<DiscountData>>>() {
                    @Override
                    public void onFailure(BaseResponse httpResponse) {
                        super.onFailure(httpResponse);
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<DiscountData>> httpResponse) {
                        List<DiscountData> discountsData = httpResponse.data;
                        List<Discount> discounts=new ArrayList<>();
                        for(int i=0;i<discountsData.size();i++){
                            DiscountData data = discountsData.get(i);
                            // Server amounts are in hundredths. Integer division turns a satisfy
                            // of 9900 into "99", and 9950 into "99" as well; a value of 1999
                            // becomes 19.99f.
                            int satisfy = data.getSatisfy() / 100;
                            float value = data.getValue() / 100.0f;
                            int type;
                            // No product gives type 0, "mind" or "all" gives type 1, and any other
                            // product gives type 2, which is skipped and never posted.
                            if (TextUtils.isEmpty(data.getProduct())) {
                                type = 0;
                            } else {
                                if ("mind".equals(data.getProduct()) || "all".equals(data.getProduct())) {
                                    type = 1;
                                } else {
                                    type = 2;
                                }
                            }
                            if (type == 2) {
                                continue;
                            }
                            Discount discount=new Discount();
                            List<String> info = data.getInfo();
                            // The first info line becomes the title and the second the content;
                            // extra lines are ignored, and a missing list leaves both unset.
                            if (null != info) {
                                if (info.size() > 0) {
                                    discount.setInfoTitle(info.get(0));
                                }
                                if (info.size() > 1) {
                                    discount.setInfoContent(info.get(1));
                                }
                            }
                            discount.setCode(data.getCode());
                            discount.setUsed(data.getUsed());
                            discount.setSatisfy(String.valueOf(satisfy));
                            discount.setValue(value);
                            discount.setType(type);
                            discount.setDiscountType(data.getType());
                            discount.setStartTime(data.getStart());
                            discount.setEndTime(data.getEnd());
                            discount.setId(data.getId());
                            discount.setUserId(data.getUser_id());
                            discount.setSource(1);
                            discount.setOrderId(data.getOrder_id());
                            discount.setExp(data.getExp());
                            discounts.add(discount);
                        }
                        // Qualified with the class name because the local list named discounts
                        // hides the field.
                        CouponRepository.this.discounts.postValue(discounts);
                        // Null keeps the last coupon list.
                        postByAvailability(null, discounts);
                    }
                });
    }

    /**
     * Keeps the list each source answered (null leaves that source as it was) and posts the
     * entries of both, split by isAvailable. The two answers come on io threads.
     */
    public synchronized void postByAvailability(List<Discount> couponList, List<Discount> discountList) {
        if (couponList != null) {
            loadedCoupons = couponList;
        }
        if (discountList != null) {
            loadedDiscounts = discountList;
        }
        List<Discount> available = new ArrayList<>();
        List<Discount> unavailable = new ArrayList<>();
        // Discounts come first, then coupons, in each posted split.
        List<Discount> all = new ArrayList<>(loadedDiscounts);
        all.addAll(loadedCoupons);
        for (Discount discount : all) {
            if (discount.isAvailable()) {
                available.add(discount);
            } else {
                unavailable.add(discount);
            }
        }
        availableCoupons.postValue(available);
        unavailableCoupons.postValue(unavailable);
    }
}
