/*
 * Fetches a user's membership status, caches each per-platform expiry time and the server's
 * current time in default preferences, and decides whether the membership is active. It does this
 * by comparing the mobile expiry with that server time. The outcome goes to the result LiveData,
 * to the app view model's VIP status and to a LiveData bus channel. Work runs on io threads, so
 * results are published with postValue.
 */
package app.member.api;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.SubscriptionData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.member.order.VipExpRemindHelper;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubscriptionFetcher {

    /**
     * active is true only for a successful reply whose mobile expiry is later than the server's
     * time.
     */
    public class SubscriptionResult extends SimpleResult {

        public boolean active;

        public SubscriptionResult(boolean success, String msg) {
            super(success, msg);
        }

        public boolean isActive() {
            return active;
        }
    }

    public MutableLiveData<SubscriptionResult> result = new MutableLiveData<>();

    public MemberApiService api;

    public SubscriptionFetcher() {
        this.api = ServiceFactory.createService(MemberApiService.class);
    }

    public void fetchSubscription(int userId) {
        // A user id of 0 returns at once, so no result and no bus event are produced.
        if (userId == 0) {
            return;
        }
        api.getSubscription(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<SubscriptionData>>() {
                    // A failed request posts an inactive result but sends no bus event and changes
                    // no preferences.
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        SubscriptionResult innerResult = new SubscriptionResult(false, object.getMsg());
                        result.postValue(innerResult);
                    }

                    @Override
                    public void onSuccess(BaseResponse<SubscriptionData> object) {

                        int prevHadSubscription = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);

                        boolean success = "success".equalsIgnoreCase(object.status);

                        SubscriptionResult innerResult = new SubscriptionResult(success, object.getMsg());
                        if (success) {
                            SubscriptionData subscriptionData = object.data;

                            // All expiry strings are stored as received, before any parsing, so
                            // values that later fail to parse are cached too.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "use_fuser", subscriptionData.isFuser());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_any", subscriptionData.getExp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_linux", subscriptionData.getLinux_exp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_mac", subscriptionData.getMac_exp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_win", subscriptionData.getWin_exp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_mobile", subscriptionData.getMobile_exp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_online", subscriptionData.getOnline_exp());
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_now_date", subscriptionData.getNow());
                            // Server time is used instead of the device clock. An expiry one
                            // second after it gives true, and equal times give false.
                            boolean androidExp = isExpired(subscriptionData.getMobile_exp(), subscriptionData.getNow());

                            isExpired(subscriptionData.getMac_exp(), subscriptionData.getNow());
                            isExpired(subscriptionData.getWin_exp(), subscriptionData.getNow());
                            isExpired(subscriptionData.getOnline_exp(), subscriptionData.getNow());
                            isExpired(subscriptionData.getLinux_exp(), subscriptionData.getNow());
                            subscriptionData.isFuser();
                            innerResult.active = androidExp;
                            // Writes the subscription flag that RecognizeLimitUpdater reads to
                            // choose between -1 and clamped counts.
                            saveExpiry(androidExp, subscriptionData.getMobile_exp());
                            AppController.getApplication().getAppViewModel().setVipStatus(androidExp);
                        } else if (object.httpCode == 404) {
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 0);
                        }

                        // Posted for every reply that reaches onSuccess, successful or not, and
                        // followed by a true event on the subscription change channel.
                        result.postValue(innerResult);

                        LiveDataBus.getInstance()
                                .getChannel("bus_key_subscription_change")
                                .post(true);
                    }
                });
    }

    /**
     * Returns true only when both strings are non-empty, both parse with the pattern below, and
     * the first time is strictly later than the second. Empty input or a parse error gives false.
     */
    public final boolean isExpired(String prevSubscriptionEndTimer, String currentSubscriptionEndTimer) {
        if (!TextUtils.isEmpty(prevSubscriptionEndTimer) && !TextUtils.isEmpty(currentSubscriptionEndTimer)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                Date prevSubscriptionDate = formatter.parse(prevSubscriptionEndTimer);
                Date currentSubscriptionDate = formatter.parse(currentSubscriptionEndTimer);
                return prevSubscriptionDate != null && prevSubscriptionDate.after(currentSubscriptionDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public final void saveExpiry(boolean hasSubscription, String prevSubscriptionEndTimer) {
        Date date = parseDate(prevSubscriptionEndTimer);
        String endDate = "";
        if (date != null) {
            SimpleDateFormat formatterEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = formatterEnd.format(date);
        }

        // The flag becomes 1 or 0 from hasSubscription. The day-only end date is kept only while
        // the flag is 1; otherwise an empty string is stored.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", hasSubscription ? 1 : 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_menber_end_timer", hasSubscription ? endDate : "");
        // getYear counts from 1900, so the end time in milliseconds is stored only for years after
        // 1970, and it is stored even for an inactive member.
        if (date != null && date.getYear() > 70) {
            PrefsUtils.putDefaultValue(AppController.getApplication(), VipExpRemindHelper.getEndTimeKey(), date.getTime());
        }
    }

    /**
     * Parses the full date-time pattern; empty text or text that fails to parse gives null, which
     * saveExpiry treats as having no end date.
     */
    public final Date parseDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }

        SimpleDateFormat formatterStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            return formatterStart.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
