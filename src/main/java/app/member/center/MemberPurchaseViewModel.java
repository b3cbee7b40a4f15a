/*
 * Holds the payment state behind MemberPurchaseFragment and connects it to the order layer and the
 * network. startPay checks that WeChat is installed, raises loading, submits an order through
 * MemberPresenter with the localized channel name, and records analytics. MemberPresenter's second
 * event carries the order response, which either launches WeChat Pay through a PayReq, runs the
 * Alipay SDK on a background pool, or shows an error toast. Success flows into onPaySuccess, and
 * the fifth event posts paySuccessLive, which the fragment uses to finish. The remaining methods
 * load education status, member plans and operations into LiveData, and getPurchaseState turns the
 * stored education status into a purchase decision.
 */
package app.member.center;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.EduInfoStatusData;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.ednet.retrofit.model.operation.OperationData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;
import com.melnoro.mindmaster.view.app_view.member.MemberPrivilegeTableActivity;
import com.melnoro.mindmasterg.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import account.password.ui.UserSession;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.common.ToastUtils;
import app.device.ui.DeviceViewModel;
import app.executor.ThreadPools;
import app.livedata.LiveDataBus;
import app.livedata.SingleEventLiveData;
import app.member.order.MemberPresenter;
import app.member.order.SubscribeEventHandler;
import app.model.holder.ActivityListResult;
import app.model.holder.DiscountListHolder;
import app.model.holder.ExtraState;
import app.model.holder.FlagCountHolder;
import app.model.holder.IdleState;
import app.model.holder.PendingState;
import app.model.holder.ProductInfo;
import app.model.holder.RatioCountHolder;
import app.model.holder.RecordState;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.operation.banner.OperationBanners;
import app.operation.banner.OperationRepository;
import app.share.ShareCredentials;
import app.login.session.UsageTracker;
import app.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberPurchaseViewModel extends ViewModel {

    /**
     * Created lazily by getMemberApi on first use.
     */
    public MemberApiService memberApi;
    /**
     * A weak reference, so the view model does not keep the activity alive; the Alipay path reads
     * it when the order response arrives.
     */
    public WeakReference<FragmentActivity> activityRef;
    public SingleEventLiveData<Boolean> loadingLive = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> paySuccessLive = new SingleEventLiveData<>();
    public SingleEventLiveData<EduInfoStatusData> eduInfoLive = new SingleEventLiveData<>();
    /**
     * The last education status fetched successfully; while it is null, getPurchaseState returns
     * -1.
     */
    public EduInfoStatusData eduInfo;
    public OperationRepository operationRepo = new OperationRepository();
    /**
     * Of the nine callbacks, only the second (the order response) and the fifth (posting pay
     * success) do anything; the others are empty.
     */
    public MemberPresenter payManager = new MemberPresenter(new SubscribeEventHandler() {
        @Override
        public void onFirstEvent(ActivityListResult data) {

        }

        @Override
        public void onSecondEvent(ProductInfo data) {
            // Loading is cleared first, whatever the outcome. The channel is found by comparing
            // against the channel codes startPay sends ("wxpay", "alipay"), as MemberPresenter does.
            loadingLive.postValue(false);
            // On success, data.getUrl() is stored in the session as the email before the payment
            // app is chosen.
            if (data.isSuccess()) {
                UserSession.getInstance().setEmail(data.getUrl());
                if (data.getName().equals(AppController.getLocalizedString(R.string.wxpay_str))) {
                    // Each PayReq field is filled from a matching getter of the response, and the
                    // app id comes from ShareCredentials; sendReq hands the request to the WeChat
                    // app.
                    PayReq request = new PayReq();
                    request.appId = ShareCredentials.getWechatAppId();
                    request.partnerId = data.getSummary();
                    request.prepayId = data.getDate();
                    request.nonceStr = data.getVersion();
                    request.timeStamp = data.getSize();
                    request.packageValue = data.getType();
                    request.sign = data.getTag();
                    AppController.getWxApi().sendReq(request);
                } else if (data.getName().equals(AppController.getLocalizedString(R.string.alipay_str))) {
                    // Alipay's payV2 blocks until the user finishes, so it runs on the thread pool
                    // instead of the main thread.
                    ThreadPools.submit(() -> launchAlipay(data));
                }
            } else {
                // Error messages are chosen in priority order: three known codes map to localized
                // tips, any other non-empty code is shown raw, then the response text, then a
                // generic failure message.
                if (!TextUtils.isEmpty(data.getCode())) {
                    if ("discount not satisfy".equals(data.getCode())) {
                        ToastUtils.show(AppController.getLocalizedString(R.string.tip_discount_not_satisfy));
                    } else if ("discount not exists".equals(data.getCode())) {
                        ToastUtils.show(AppController.getLocalizedString(R.string.tip_discount_not_exists));
                    } else if ("only once".equals(data.getCode())) {
                        ToastUtils.show(AppController.getLocalizedString(R.string.tip_pay_only_once));
                    } else {
                        ToastUtils.show(data.getCode());
                    }
                } else if (!TextUtils.isEmpty(data.getText())) {
                    ToastUtils.show(data.getText());
                } else {
                    ToastUtils.show(AppController.getLocalizedString(R.string.pay_failed));
                }
            }
        }

        // Runs on a pool thread. Result status "9000" is treated as success and calls onPaySuccess
        // from that thread; any other status shows the generic failure toast.
        private void launchAlipay(ProductInfo data) {
            PayTask task = new PayTask(activityRef.get());
            Map<String, String> result = task.payV2(data.getAuthor(), true);
            PayResult payResult = new PayResult(result);
            payResult.check();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                onPaySuccess();
            } else {
                ToastUtils.show(AppController.getLocalizedString(R.string.pay_failed));
            }
        }

        @Override
        public void onThirdEvent(PendingState data) {

        }

        @Override
        public void onFourthEvent(DiscountListHolder data) {

        }

        // postValue delivers to the main thread, so this works from any thread MemberPresenter
        // calls it on.
        @Override
        public void onFifthEvent(ExtraState data) {
            paySuccessLive.postValue(true);
        }

        @Override
        public void onSixthEvent(IdleState data) {

        }

        @Override
        public void onSeventhEvent(RecordState data) {

        }

        @Override
        public void onEighthEvent(RatioCountHolder data) {

        }

        @Override
        public void onNinthEvent(FlagCountHolder data) {

        }
    });
    /**
     * These five values come from restoreArguments and feed the properties in trackBuyEvent.
     */
    public String featureLimitType;
    public String aiFeatureLimitType;
    public String buyNowType;
    public String exportLimitType;
    public String exposeType;
    /**
     * Set by startPay and merged into every later tracked event, including payment_success.
     */
    public Map<String, String> extraSensorData;

    public void bindActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only keys that are present overwrite a field, so a null bundle or an absent key keeps the
     * earlier value; each value is cast to String.
     */
    public void restoreArguments(Bundle argBundle) {
        if (argBundle != null) {
            if (argBundle.containsKey("feature_limit_type")) {
                featureLimitType = (String) argBundle.get("feature_limit_type");
            }
            if (argBundle.containsKey("AIfeature_limit_type")) {
                aiFeatureLimitType = (String) argBundle.get("AIfeature_limit_type");
            }
            if (argBundle.containsKey("buynow_type")) {
                buyNowType = (String) argBundle.get("buynow_type");
            }
            if (argBundle.containsKey("export_limit_type")) {
                exportLimitType = (String) argBundle.get("export_limit_type");
            }
            if (argBundle.containsKey("expose_type")) {
                exposeType = (String) argBundle.get("expose_type");
            }
        }
    }

    /**
     * Each observe method first removes the same owner's earlier observers so repeated calls do
     * not stack, then starts a fetch whose result reaches the new observer. Education info is
     * fetched here without the loading dialog.
     */
    public void observeEduInfo(LifecycleOwner owner, Observer<EduInfoStatusData> observer) {
        eduInfoLive.removeObservers(owner);
        eduInfoLive.observe(owner, observer);
        fetchEduInfo(false);
    }

    public void observeMemberList(LifecycleOwner owner, Observer<List<MemberData>> observer) {
        payManager.getMemberListData().removeObservers(owner);
        payManager.getMemberListData().observe(owner, observer);
        fetchMemberList();
    }

    public void observeOperations(LifecycleOwner owner, Observer<Map<String, OperationData>> observer) {
        operationRepo.getLiveData().removeObservers(owner);
        operationRepo.getLiveData().observe(owner, observer);
        fetchOperations();
    }

    public SingleEventLiveData<Boolean> getPaySuccessLiveData() {
        return paySuccessLive;
    }

    public EduInfoStatusData getEduInfo() {
        return eduInfo;
    }

    public void setEduInfo(EduInfoStatusData eduInfoStatusData) {
        this.eduInfo = eduInfoStatusData;
    }

    // 1: may buy, 0: not yet verified, -1: not allowed or unknown
    public int getPurchaseState() {
        EduInfoStatusData eduInfo = getEduInfo();
        if (eduInfo != null) {
            // Status 1 allows buying below 5 purchases: buyTimes 4 gives 1 and 5 gives -1. Status
            // 2 gives 0 and status 3 gives -1. Any other status gives 0 when the image signature
            // is blank, otherwise 1.
            switch (eduInfo.getAccountStatus()) {
                case 1: {
                    if (eduInfo.getBuyTimes() >= 5) {
                        return -1;
                    }
                    return 1;
                }
                case 2: {
                    return 0;
                }
                case 3: {
                    return -1;
                }
                default: {
                    if (TextUtil.isBlank(eduInfo.getImgUrlSign())) {
                        return 0;
                    }
                }
                return 1;
            }
        } else {
            return -1;
        }
    }

    public SingleEventLiveData<Boolean> getLoadingLiveData() {
        return loadingLive;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public final MemberApiService getMemberApi() {
        if (memberApi == null) {
            memberApi = ServiceFactory.createService(MemberApiService.class);
        }
        return memberApi;
    }

    /**
     * Each empty or whitespace-only argument is recorded as "notuse".
     */
    public final void trackBuyEvent(String eventKey) {
        Map<String, String> objectObjectHashMap = new HashMap<>();
        objectObjectHashMap.put("buynow_type", TextUtil.isEmptyOrSpace(buyNowType) ? "notuse" : buyNowType);
        objectObjectHashMap.put("feature_limit_type", TextUtil.isEmptyOrSpace(featureLimitType) ? "notuse" : featureLimitType);
        objectObjectHashMap.put("AIfeature_limit_type", TextUtil.isEmptyOrSpace(aiFeatureLimitType) ? "notuse" : aiFeatureLimitType);
        objectObjectHashMap.put("export_limit_type", TextUtil.isEmptyOrSpace(exportLimitType) ? "notuse" : exportLimitType);
        // An explicit expose type wins. Otherwise the checks run in order and later non-blank
        // values overwrite earlier ones, so export beats AI, AI beats buy-now and buy-now beats
        // feature; with both feature and export set, the export label is kept. With none set, the
        // key is left out.
        if (TextUtil.isBlank(exposeType)) {
            if (!TextUtil.isBlank(featureLimitType)) {
                objectObjectHashMap.put("expose_type", "功能限制触发");
            }
            if (!TextUtil.isBlank(buyNowType)) {
                objectObjectHashMap.put("expose_type", "直接购买触发");
            }
            if (!TextUtil.isBlank(aiFeatureLimitType)) {
                objectObjectHashMap.put("expose_type", "AI功能限制");
            }
            if (!TextUtil.isBlank(exportLimitType)) {
                objectObjectHashMap.put("expose_type", "导出限制");
            }
        } else {
            objectObjectHashMap.put("expose_type", exposeType);
        }
        // Extra data is merged after the fixed keys, so it can overwrite them.
        if (extraSensorData != null) {
            objectObjectHashMap.putAll(extraSensorData);
        }
        // Put last, so the position label always comes from the type of the bound activity.
        objectObjectHashMap.put("buy_position", (activityRef != null && activityRef.get() instanceof MemberPrivilegeTableActivity) ?
                "权益对比页" : "内购页");
        Analytics.trackEventMap(eventKey, objectObjectHashMap);
    }

    /**
     * A WeChat choice without the WeChat app installed stops with a toast before loading is
     * raised. setValue has to be called on the main thread.
     */
    public void startPay(boolean isWxPayment, MemberData memberData) {
        if (isWxPayment && !AppController.getWxApi().isWXAppInstalled()) {
            ToastUtils.show(R.string.no_install_app);
            return;
        }
        loadingLive.setValue(true);
        String channelCode = AnalyticsReporter.getChannel();
        int code = UsageTracker.getInstance().getChannelCode();
        // The localized channel name sent here is the same string onSecondEvent compares against
        // to pick WeChat Pay or Alipay.
        payManager.submitOrder(UserSession.getInstance().getUserId(), AppController.getLocalizedString(isWxPayment ? R.string.wxpay_str : R.string.alipay_str),
                memberData.type, 0, channelCode, false, code, memberData.getServiceParams());
        Map<String, String> objectObjectHashMap = new HashMap<>();
        objectObjectHashMap.put("pay_type", isWxPayment ? "微信购买" : "支付宝购买");
        // "all" and "mobile" get their own labels, and any other platform, null included, gets the
        // education label.
        objectObjectHashMap.put("payment_type", "all".equals(memberData.platform) ? "全平台会员" :
                "mobile".equals(memberData.platform) ? "移动端会员" : "教育版会员");
        objectObjectHashMap.put("vip_type", memberData.getVipPosition() + "");
        objectObjectHashMap.put("vip_member_type", memberData.type);
        objectObjectHashMap.put("actual_amount_type", memberData.realprice.getPrice());
        if (memberData.getSensorData() != null) {
            objectObjectHashMap.putAll(memberData.getSensorData());
        }
        // Kept so that a later payment_success event carries the same purchase properties.
        extraSensorData = objectObjectHashMap;
        trackBuyEvent("buyvip_click");
    }

    /**
     * Reached from the Alipay path and from the fragment's onResume. It tracks the event, shows a
     * toast, marks the session info stale, sets the device flag, posts true on the
     * "bus_key_pay_success" channel, and then calls payManager.onFailure with the user id and
     * token.
     */
    public void onPaySuccess() {
        trackBuyEvent("payment_success");
        ToastUtils.show(AppController.getLocalizedString(R.string.pay_success));
        UserSession.getInstance().markInfoStale();
        DeviceViewModel.sAddPending = true;
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_success", Boolean.class).post(true);
        payManager.onFailure(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    /**
     * The request runs on the IO scheduler and delivers on the main thread. Only a successful
     * response with data is stored and published, and loading is lowered on both outcomes only
     * when this call raised it.
     */
    public void fetchEduInfo(boolean showLoading) {
        if (showLoading) {
            loadingLive.setValue(true);
        }
        getMemberApi().getEduInfoStatus(UserSession.getInstance().getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<EduInfoStatusData>>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        if (showLoading) {
                            loadingLive.setValue(false);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<EduInfoStatusData> response) {
                        if (response.isSuccess() && response.data != null) {
                            setEduInfo(response.data);
                            eduInfoLive.setValue(response.data);
                        }
                        if (showLoading) {
                            loadingLive.setValue(false);
                        }
                    }
                });
    }

    /**
     * The result arrives through payManager's member list LiveData watched in observeMemberList.
     */
    public void fetchMemberList() {
        payManager.loadMemberList(UserSession.getInstance().getUserId());
    }

    /**
     * Requests operations for the single tag OperationBanners gives for this view model; results
     * arrive through operationRepo's LiveData.
     */
    public void fetchOperations() {
        operationRepo.fetchOperations(new String[]{OperationBanners.getTagForPage(this)});
    }
}
