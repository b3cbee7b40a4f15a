/*
 * Fetches subscription, discount, campaign, quota and order data over HTTP through PaymentApi and
 * parses each JSON reply with fastjson. Each reply goes to the SubscribeEventHandler through its
 * own numbered event method, inside a holder whose flags tell a parsed success from a transport or
 * parse failure. Several handlers also write results to PrefsUtils preferences and post to
 * LiveDataBus channels, and other request methods read those values back. The subscription-record
 * handler writes the "subscription" flag before calling loadMemberLimits. That method reads the
 * flag to compute limits and uploads them through onResult, so those three steps run in that
 * order. The member list is loaded separately through an RxJava service and published on
 * memberList.
 */
package app.member.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.Discount;
import com.melnoro.edbean.data.EDActivities;
import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.livedata.LiveDataBus;
import app.livedata.SingleEventLiveData;
import app.model.holder.ActivityListResult;
import app.model.holder.DiscountListHolder;
import app.model.holder.ExtraState;
import app.model.holder.FlagCountHolder;
import app.model.holder.IdleState;
import app.model.holder.PendingState;
import app.model.holder.ProductInfo;
import app.model.holder.RatioCountHolder;
import app.model.holder.RecordState;
import app.net.ResponseCallback;
import app.net.api.PaymentApi;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.net.url.MemberUrls;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.view.GsonUtils;

import account.password.ui.UserSession;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each ActionCallback override starts one request rather than reacting to one, and its name does
 * not tell what it fetches. Read the PaymentApi call inside each method to see which endpoint it
 * hits and which event method on view receives the result.
 */
public class MemberPresenter implements ActionCallback {
    /**
     * Stays null until getApiService creates it, so other code should go through that method
     * rather than read the field directly.
     */
    public MemberApiService apiService;
    /**
     * Written only by loadMemberList on a successful reply; a failed load leaves the last posted
     * value in place.
     */
    public SingleEventLiveData<List<MemberData>> memberList = new SingleEventLiveData<>();
    /**
     * Shared by every request method; each call passes its own anonymous callback, so requests
     * share no parsing state, only preferences and view.
     */
    public final PaymentApi httpClient = new PaymentApi();
    /**
     * Sole receiver of results, with a different on...Event method for each request kind.
     */
    public final SubscribeEventHandler view;

    public MemberPresenter(SubscribeEventHandler view) {
        this.view = view;
    }

    @Override
    public void onProgress(int userId, final int type) {
        // The type argument is final because the callback captures it and echoes it back in the
        // success holder.
        this.httpClient.createSubscription(userId, type, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport error sets the second flag, which separates it from a reply that
                // arrived but could not be used.
                view.onEighthEvent(new RatioCountHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // OkHttp's ResponseBody.string() consumes the body, so the text is read once here
                // and reused below.
                String content = body.string();
                // A blank body, or any value other than 200 from response.code(), skips parsing and
                // reports the plain failure.
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed;
                    try {
                        // A parse exception leaves parsed null, so the instanceof check below
                        // fails and the plain failure is reported.
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }

                    // String.valueOf turns a missing status into "null", which never matches
                    // "success".
                    if (parsed instanceof JSONObject && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        JSONObject data = null;
                        if (((JSONObject) parsed).containsKey("data")) {
                            data = ((JSONObject) parsed).getJSONObject("data");
                        }

                        if (data != null) {
                            // Missing keys default to zero or empty. For example, data {price: 99,
                            // discount: 0.8} yields a holder with 99.0, 0.8 and an empty
                            // description.
                            float price = data.containsKey("price") ? data.getFloat("price") : 0.0F;
                            float discount = data.containsKey("discount") ? data.getFloat("discount") : 0.0F;
                            String description = data.containsKey("description") ? (String) data.get("description") : "";
                            view.onEighthEvent(new RatioCountHolder(true, false, price, discount, description, type));
                            // Returning here keeps the fallback failure event below from firing
                            // after a success.
                            return;
                        }
                    }
                }

                // Reached for a blank body, a non-200 code, unparsable JSON, a status other than
                // "success", or a missing data object.
                view.onEighthEvent(new RatioCountHolder(false, false));
            }
        });
    }

    @Override
    public void onSuccess(int userId, String token) {
        // Loads the user's discount list and reports it through onFourthEvent.
        this.httpClient.getPaymentInfo(userId, token, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onFourthEvent(new DiscountListHolder(false, true, null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }

                    if (parsed instanceof JSONObject && "success".equals((String) ((JSONObject) parsed).get("status"))) {
                        // A missing or non-array data key gives null here and leads to the failure
                        // event.
                        JSONArray items = ((JSONObject) parsed).getJSONArray("data");
                        if (items != null) {
                            List<Discount> discounts = new ArrayList<>();

                            // An empty array still reaches the success event, with an empty list.
                            for (int index = 0; index < items.size(); ++index) {
                                // Null entries are skipped without counting against the list.
                                JSONObject item = (JSONObject) items.get(index);
                                if (item != null) {
                                    Discount discount = new Discount();
                                    String code = (String) item.get("code");
                                    String orderId = (String) item.get("order_id");
                                    // satisfy is parsed to an int and then stored back as a string
                                    // through String.valueOf, so the stored form is always that
                                    // int's decimal text.
                                    int satisfy = item.containsKey("satisfy") ? TextUtil.parseIntSafe(item.getString("satisfy")) : 0;
                                    int itemUserId = item.containsKey("user_id") ? TextUtil.parseIntSafe(item.getString("user_id")) : 0;
                                    // id is read directly as an Integer, while the other numbers
                                    // go through parseIntSafe on their string form.
                                    int id = item.containsKey("id") ? (Integer) item.get("id") : 0;
                                    int used = item.containsKey("used") ? TextUtil.parseIntSafe(item.getString("used")) : 0;
                                    int value = item.containsKey("value") ? TextUtil.parseIntSafe(item.getString("value")) : 0;
                                    int day = item.containsKey("day") ? TextUtil.parseIntSafe(item.getString("day")) : 0;
                                    String createdAt = (String) item.get("created_at");
                                    String exp = (String) item.get("exp");
                                    // type is read without a containsKey check, and whatever
                                    // getString returns goes straight to parseIntSafe.
                                    int discountType = TextUtil.parseIntSafe(item.getString("type"));
                                    discount.setCode(code);
                                    discount.setUsed(used);
                                    discount.setSatisfy(String.valueOf(satisfy));
                                    discount.setValue(value);
                                    discount.setType(discountType);
                                    discount.setCreatedAt(createdAt);
                                    discount.setDay(day);
                                    discount.setExp(exp);
                                    discount.setId(id);
                                    discount.setUserId(itemUserId);
                                    // Every discount built from this endpoint gets category 2.
                                    discount.setCategory(2);
                                    discount.setOrderId(orderId);
                                    discounts.add(discount);
                                }
                            }

                            view.onFourthEvent(new DiscountListHolder(true, false, discounts));
                            return;
                        }
                    }
                }

                // Covers every reply that did not reach a data array.
                view.onFourthEvent(new DiscountListHolder(false, false, null));
            }
        });
    }

    @Override
    public void onFailure(int userId, String token) {
        // A request goes out only with a non-zero userId and a non-empty token; otherwise nothing
        // is sent and no event fires.
        if (userId != 0 && !TextUtils.isEmpty(token)) {
            // Fetches the subscription record, stores the per-platform expiry strings, and derives
            // the subscribed state from the mobile expiry alone.
            this.httpClient.getPaymentRecord(userId, token, new ResponseCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    view.onFifthEvent(new ExtraState(false, true, false, null));
                }

                @Override
                public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                    String content = body.string();
                    if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                        Object parsed;
                        try {
                            parsed = JSON.parse(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parsed = null;
                        }

                        if (parsed instanceof JSONObject) {
                            JSONObject result = (JSONObject) parsed;
                            if ("success".equals((String) result.get("status"))) {
                                JSONObject data = result.getJSONObject("data");
                                if (data != null) {
                                    String anyExp = (String) data.get("exp");
                                    String macExp = (String) data.get("mac_exp");
                                    String linuxExp = (String) data.get("linux_exp");
                                    String winExp = (String) data.get("win_exp");
                                    String mobileExp = (String) data.get("mobile_exp");
                                    String onlineExp = (String) data.get("online_exp");
                                    String now = (String) data.get("now");
                                    // fuser defaults to false when the key is absent.
                                    boolean fuser = data.containsKey("fuser") ? (Boolean) data.get("fuser") : false;
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "use_fuser", fuser);
                                    // All expiry strings are stored as received, including null,
                                    // before any date is checked, so preferences update even if
                                    // date parsing later fails.
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_any", anyExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_linux", linuxExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_mac", macExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_win", winExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_mobile", mobileExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_online", onlineExp);
                                    PrefsUtils.putDefaultValue(AppController.getApplication(), "member_exp_now_date", now);
                                    // Only mobile_exp and now decide the subscribed state. If
                                    // either is empty, the code skips to the generic failure at
                                    // the end.
                                    if (!TextUtils.isEmpty(mobileExp) && !TextUtils.isEmpty(now)) {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                        try {
                                            // Both strings are parsed with the full date-time
                                            // pattern before applyPattern below changes the
                                            // formatter, so these parses must stay above it.
                                            Date mobileExpDate = format.parse(mobileExp);
                                            Date nowDate = format.parse(now);
                                            // after() is strict, so an expiry equal to now counts
                                            // as not subscribed.
                                            if (mobileExpDate != null && mobileExpDate.after(nowDate)) {
                                                // The same formatter is switched to a date-only
                                                // pattern, so endDate drops the time of day.
                                                format.applyPattern("yyyy-MM-dd");
                                                String endDate = format.format(mobileExpDate);
                                                view.onFifthEvent(new ExtraState(true, false, true, endDate));
                                                // The subscription flag must be written before
                                                // loadMemberLimits below runs, because that method
                                                // reads it to choose between unlimited and numeric
                                                // limits.
                                                PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 1);
                                                PrefsUtils.putDefaultValue(AppController.getApplication(), "user_menber_end_timer", endDate);
                                                LiveDataBus.getInstance().getChannel("bus_key_is_subscription").post(true);
                                            } else {
                                                view.onFifthEvent(new ExtraState(true, false, false, null));
                                                PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 0);
                                                // Clears the stored end date so a lapsed
                                                // subscription shows none.
                                                PrefsUtils.putDefaultValue(AppController.getApplication(), "user_menber_end_timer", "");
                                                LiveDataBus.getInstance().getChannel("bus_key_is_subscription").post(false);
                                            }

                                            // Date.getYear() counts from 1900, so this skips dates up to 1970
                                            if (mobileExpDate != null && mobileExpDate.getYear() > 70) {
                                                PrefsUtils.putDefaultValue(AppController.getApplication(), VipExpRemindHelper.getEndTimeKey(), mobileExpDate.getTime());
                                            }

                                            // Uses the user id and token from UserSession, not
                                            // this method's arguments, and starts an asynchronous
                                            // request that uploads the recomputed limits.
                                            MemberPresenter.this.loadMemberLimits(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                                            // Posted right after the limits request starts, not
                                            // after it finishes.
                                            LiveDataBus.getInstance().getChannel("bus_key_subscription_change").post(true);
                                            return;
                                        } catch (ParseException e) {
                                            // A ParseException skips the return above and falls
                                            // through to the generic failure event.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // A status other than "success" carries the server's msg text in
                                // the state.
                                ExtraState state = new ExtraState(false, false, false, null);
                                state.setText((String) result.get("msg"));
                                view.onFifthEvent(state);
                            }
                        }
                    } else if (404 == response.code()) {
                        // A 404 is reported as a successful lookup with no subscription. The flag
                        // is set to 0 before the limits refresh, so limits come back as numbers,
                        // not -1.
                        view.onFifthEvent(new ExtraState(true, false, false, null));
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 0);
                        MemberPresenter.this.loadMemberLimits(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                        return;
                    }

                    // Reached when the body, JSON, data object or date strings were unusable.
                    view.onFifthEvent(new ExtraState(false, false, false, null));
                }
            });
        }
    }

    @Override
    public void onRetry(int userId, String token) {
        // Calls the same getPaymentMethods endpoint as onCancel, but reads the campaign fields
        // under msg and data.
        this.httpClient.getPaymentMethods(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport error is reported as (false, false), the same holder as an unusable
                // reply.
                view.onNinthEvent(new FlagCountHolder(false, false));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }

                    if (parsed instanceof JSONObject && "success".equals((String) ((JSONObject) parsed).get("status"))) {
                        // The campaign fields live in the msg object; without it the generic
                        // failure is sent.
                        JSONObject msg = ((JSONObject) parsed).getJSONObject("msg");
                        if (msg != null) {
                            // Start and end default to empty strings when msg has no date object.
                            String dateStart = "";
                            String dateEnd = "";
                            if (msg.containsKey("date")) {
                                JSONObject date = (JSONObject) msg.get("date");
                                if (date != null) {
                                    dateStart = (String) date.get("start");
                                    dateEnd = (String) date.get("end");
                                }
                            }

                            boolean activity = false;
                            if (msg.containsKey("activity")) {
                                activity = msg.getBoolean("activity");
                            }

                            int type = 0;
                            if (msg.containsKey("t")) {
                                JSONArray typeArray = (JSONArray) msg.get("t");
                                // Only an Integer first element is taken. For example, "t": ["2"]
                                // holds a string, so type stays 0.
                                if (typeArray != null && typeArray.size() > 0 && typeArray.get(0) instanceof Integer) {
                                    type = typeArray.getInteger(0);
                                }
                            }

                            int price = 0;
                            if (msg.containsKey("price")) {
                                JSONArray priceArray = (JSONArray) msg.get("price");
                                // Same rule as for t: a non-Integer first price element leaves
                                // price at 0.
                                if (priceArray != null && priceArray.size() > 0 && priceArray.get(0) instanceof Integer) {
                                    price = priceArray.getInteger(0);
                                }
                            }

                            // Only an active campaign reaches the success event; with activity
                            // false the code falls through to the failure at the end.
                            if (activity) {
                                JSONArray activityTypes = (JSONArray) msg.get("t");
                                if (activityTypes != null && activityTypes.size() > 0) {
                                    // the value is read but not used
                                    activityTypes.getInteger(0).intValue();
                                }

                                // Unlike t and price, the first have element is read without an
                                // Integer type check.
                                JSONArray haveArray = (JSONArray) msg.get("have");
                                int haveType = 0;
                                if (haveArray != null && haveArray.size() > 0) {
                                    haveType = haveArray.getInteger(0);
                                }

                                JSONObject data = (JSONObject) ((JSONObject) parsed).get("data");
                                JSONObject product = null;
                                // The product is looked up by type as a string key, so type 2
                                // reads data["2"].
                                if (data != null && data.containsKey(String.valueOf(type))) {
                                    product = data.getJSONObject(String.valueOf(type));
                                }

                                boolean newMember = false;
                                // 680 is the fallback when the price array gave nothing.
                                float realPrice = 680.0F;
                                // Example: price [398], t [2] and data["2"].price "100" give
                                // realPrice 398 - 100 = 298, with newMember false.
                                if (type != 0 && product != null && product.containsKey("price")) {
                                    String productPrice = product.getString("price");
                                    if (price != 0) {
                                        realPrice = (float) price;
                                    }

                                    realPrice -= TextUtil.parseFloatSafe(productPrice);
                                } else {
                                    if (price != 0) {
                                        realPrice = (float) price;
                                    }

                                    newMember = true;
                                }

                                // Stores a fixed product label, together with the computed price
                                // and campaign dates, for later screens to read.
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_last_product", "MindMaster全平台终身订阅");
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_last_realprice", realPrice);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_last_new_nember", newMember);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_last_date_start", dateStart);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_last_date_end", dateEnd);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "member_activity_have_type", haveType);
                                // The holder gets the raw list price, not realPrice; realPrice is
                                // only kept in preferences.
                                view.onNinthEvent(new FlagCountHolder(true, false, true, type, price));
                                return;
                            }
                        }
                    }
                }

                view.onNinthEvent(new FlagCountHolder(false, false));
            }
        });
    }

    @Override
    public void onResult(int userId, int stylusLimit, String limits) {
        // Uploads the computed limits and reports only whether the server accepted them.
        this.httpClient.getPaymentQuota(userId, stylusLimit, limits, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onSeventhEvent(new RecordState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The reply carries nothing beyond the status; any status other than "success"
                    // counts as a failure.
                    if (parsed instanceof JSONObject && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                        view.onSeventhEvent(new RecordState(true, false));
                        return;
                    }
                }

                view.onSeventhEvent(new RecordState(false, false));
            }
        });
    }

    @Override
    public void onStateChanged(int id) {
        // Ids of zero or below send no request and fire no event.
        if (id > 0) {
            // Issues a GET to the URL built from the id and parses the returned activity list.
            this.httpClient.get(MemberUrls.getMemberMobileUrl(id), new ResponseCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    view.onFirstEvent(new ActivityListResult(false, true, null));
                }

                @Override
                public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                    String content = body.string();
                    // The list is created before the status checks so the 404 branch can send an
                    // empty list rather than null.
                    List<EDActivities> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                        Object parsed;
                        try {
                            parsed = JSON.parse(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parsed = null;
                        }

                        if (parsed instanceof JSONObject && "success".equals(String.valueOf(((JSONObject) parsed).get("status")))) {
                            JSONArray items = ((JSONObject) parsed).getJSONArray("data");
                            if (items != null) {
                                for (int index = 0; index < items.size(); ++index) {
                                    JSONObject item = items.getJSONObject(index);
                                    if (item != null) {
                                        EDActivities activities = new EDActivities();
                                        // Each item is added before its fields are set, and a
                                        // missing key leaves that field at EDActivities' default.
                                        list.add(activities);
                                        if (item.containsKey("order")) {
                                            activities.setOrder(item.getInteger("order"));
                                        }
                                        if (item.containsKey("normal_price")) {
                                            activities.setNormalPrice(item.getFloat("normal_price"));
                                        }
                                        if (item.containsKey("normal_month")) {
                                            activities.setNormalMonth(item.getInteger("normal_month"));
                                        }
                                        if (item.containsKey("title")) {
                                            activities.setTitle(item.getString("title"));
                                        }
                                        if (item.containsKey("type")) {
                                            activities.setType(item.getInteger("type"));
                                        }
                                        if (item.containsKey("activity_price")) {
                                            activities.setActivityPrice(item.getFloat("activity_price"));
                                        }
                                        if (item.containsKey("activity_month")) {
                                            activities.setActivityMonth(item.getInteger("activity_month"));
                                        }
                                        if (item.containsKey("unit_price")) {
                                            activities.setUnitPrice(item.getFloat("unit_price"));
                                        }
                                        if (item.containsKey("description")) {
                                            activities.setDescription(item.getString("description"));
                                        }
                                        if (item.containsKey("description_color")) {
                                            activities.setDescriptionColor(item.getString("description_color"));
                                        }
                                    }
                                }
                                // A present but empty data array still counts as success.
                                view.onFirstEvent(new ActivityListResult(true, false, list));
                                return;
                            }
                        }
                    } else if (404 == response.code()) {
                        // A 404 gives success false with an empty list, which the view can tell
                        // apart from the null list sent on other failures.
                        view.onFirstEvent(new ActivityListResult(false, false, list));
                        return;
                    }
                    // Covers a non-success status, a missing data array, unparsable JSON and any
                    // other status code.
                    view.onFirstEvent(new ActivityListResult(false, false, null));
                }
            });
        }
    }

    /**
     * Creates the service on first use and reuses it afterwards.
     */
    public MemberApiService getApiService() {
        if (this.apiService == null) {
            this.apiService = ServiceFactory.createService(MemberApiService.class);
        }

        return this.apiService;
    }

    public SingleEventLiveData<List<MemberData>> getMemberListData() {
        return this.memberList;
    }

    public void loadMemberList(int type) {
        // Both observeOn and subscribeOn use the io scheduler, so onSuccess runs off the main
        // thread; that is why postValue is used rather than setValue.
        this.getApiService().getMemberList(type).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseListResponse<MemberData>>() {
            @Override
            public void onFailure(BaseResponse response) {
                // A failure is left to ResponseObserver, and memberList is not updated.
                super.onFailure(response);
            }

            @Override
            public void onSuccess(BaseListResponse<MemberData> response) {
                memberList.postValue(response.data);
            }
        });
    }

    public void loadMemberLimits(int userId, String token) {
        this.httpClient.getPaymentStatus(userId, token, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onThirdEvent(new PendingState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (parsed instanceof JSONObject) {
                        JSONObject result = (JSONObject) parsed;
                        // data is read before the status check but used only on success.
                        String status = String.valueOf(result.get("status"));
                        JSONObject data = result.getJSONObject("data");
                        if ("success".equals(status)) {
                            if (data != null) {
                                // subscription_limit holds a JSON document as a string inside
                                // data; blank means the older flat layout.
                                String subscriptionLimit = data.getString("subscription_limit");
                                int stylusLimit;
                                int todoLimit = 3;
                                int calendarLimit;
                                if (TextUtil.isBlank(subscriptionLimit)) {
                                    stylusLimit = data.containsKey("stylus_recog_limit") ? data.getInteger("stylus_recog_limit") : 0;
                                    calendarLimit = 3;
                                } else {
                                    // In the nested layout every limit starts at 0, so an
                                    // unreadable document cannot leave the older defaults of 3 in
                                    // place.
                                    stylusLimit = 0;
                                    calendarLimit = 0;
                                    try {
                                        JSONObject limits = (JSONObject) JSON.parse(subscriptionLimit);
                                        stylusLimit = limits.getInteger("stylus_recog_limit");
                                        todoLimit = limits.getInteger("todo_set_limit");
                                        try {
                                            calendarLimit = limits.getInteger("calendar_remind_limit");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        todoLimit = 0;
                                        e.printStackTrace();
                                    }
                                }

                                // subscribed users get -1 for every limit
                                int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
                                // Preset to -1 so the subscribed branch only needs to set the
                                // other two values.
                                int stylusValue = -1;
                                int todoValue;
                                int calendarValue;
                                if (subscription > 0) {
                                    todoValue = -1;
                                    calendarValue = -1;
                                } else {
                                    // Non-subscribers have negatives clamped to zero, so a server
                                    // value of -2 becomes 0.
                                    stylusValue = Math.max(stylusLimit, 0);
                                    todoValue = Math.max(todoLimit, 0);
                                    calendarValue = Math.max(calendarLimit, 0);
                                }

                                // Uses the same keys as the preferences below, so the uploaded
                                // JSON and the stored values match.
                                Map limitMap = new HashMap<>();
                                limitMap.put("stylus_recog_limit", stylusValue);
                                limitMap.put("todo_set_limit", todoValue);
                                limitMap.put("calendar_remind_limit", calendarValue);
                                // onResult only starts an asynchronous upload, so the preferences
                                // below are written before its reply arrives.
                                MemberPresenter.this.onResult(UserSession.getInstance().getUserId(), stylusValue, GsonUtils.toJson(limitMap));
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "stylus_recog_limit", stylusValue);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "todo_set_limit", todoValue);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "calendar_remind_limit", calendarValue);
                            } else {
                                // A success reply without data resets the limits through
                                // VipLimitChecker, and no event is sent.
                                VipLimitChecker.resetLimits();
                            }
                            // A successful status returns without calling onThirdEvent; the
                            // outcome reaches the view through onResult's onSeventhEvent instead.
                            return;
                        }
                    }
                }

                // Only transport errors and unusable replies reach onThirdEvent.
                view.onThirdEvent(new PendingState(false, false));
            }
        });
    }

    @Override
    public void onCancel() {
        // Reads display flags from the data object of the same endpoint that onRetry uses.
        this.httpClient.getPaymentMethods(new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onSixthEvent(new IdleState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (parsed instanceof JSONObject) {
                        JSONObject result = (JSONObject) parsed;
                        if ("success".equals((String) result.get("status"))) {
                            JSONObject data = result.getJSONObject("data");
                            if (data != null) {
                                // jobCenter defaults to 0 and is stored whatever the channel.
                                int jobCenter = 0;
                                if (data.containsKey("mobile_jobcenter")) {
                                    jobCenter = data.getInteger("mobile_jobcenter");
                                }

                                PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_job_center", jobCenter);
                                // Only when AnalyticsReporter reports the "HW" channel are the
                                // display flags taken from the server; any other channel gets
                                // zeros below.
                                if ("HW".equals(AnalyticsReporter.getChannel())) {
                                    if (data.containsKey("mobile_good_display")) {
                                        int goodDisplay = data.getInteger("mobile_good_display");
                                        // Only positive values are stored, so 0 or a negative from
                                        // the server keeps the previously stored value.
                                        if (goodDisplay > 0) {
                                            PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_good_display", goodDisplay);
                                        }
                                    } else {
                                        // A missing key resets the stored flag to 0.
                                        PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_good_display", 0);
                                    }

                                    if (data.containsKey("mobile_goodred_display")) {
                                        int goodRedDisplay = data.getInteger("mobile_goodred_display");
                                        int storedGoodRedDisplay = (Integer) PrefsUtils.getOtherValue(AppController.getApplication(), "mobile_goodred_display", 0);
                                        // A negative stored value blocks all later updates. For
                                        // example, stored -1 with server value 3 stays -1, while
                                        // stored 0 with server value 3 becomes 3.
                                        if (storedGoodRedDisplay >= 0 && goodRedDisplay > 0) {
                                            PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_goodred_display", goodRedDisplay);
                                        }
                                    } else {
                                        PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_goodred_display", 0);
                                    }

                                    // Only the matching channel reaches the success event.
                                    view.onSixthEvent(new IdleState(true, false));
                                    return;
                                } else {
                                    // Other channels get both flags zeroed and then fall through
                                    // to the (false, false) event below.
                                    PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_good_display", 0);
                                    PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_goodred_display", 0);
                                }
                            }
                        }
                    }
                }

                // Also reached for a non-success status, a missing data object or an unusable
                // body.
                view.onSixthEvent(new IdleState(false, false));
            }
        });
    }

    /**
     * payType must not be null, because the callback calls equals on it. It is final because the
     * callback captures it to choose how to read the payment data.
     */
    public void submitOrder(int userId, final String payType, String token, int productId, String discountCode, boolean option, int count, Map<String, Object> extraParams) {
        this.httpClient.createPayment(userId, payType, token, productId, discountCode, option, count, extraParams, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onSecondEvent(new ProductInfo(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    // Stays null when the reply has no msg object or no order_id in it.
                    String orderId = null;
                    Object parsed;
                    try {
                        parsed = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }

                    if (parsed instanceof JSONObject) {
                        JSONObject result = (JSONObject) parsed;
                        if ("success".equals((String) result.get("status"))) {
                            JSONObject msg = result.getJSONObject("msg");
                            if (msg != null) {
                                orderId = (String) msg.get("order_id");
                            }

                            JSONObject data = result.getJSONObject("data");
                            if (data != null) {
                                // The first pay type passes seven signing fields, in this order,
                                // to the holder, and each is null if absent from data.
                                if (payType.equals("wxpay")) {
                                    String appId = data.getString("appid");
                                    String partnerId = data.getString("partnerid");
                                    String prepayId = data.getString("prepayid");
                                    String nonceStr = data.getString("noncestr");
                                    String timestamp = data.getString("timestamp");
                                    String packageValue = data.getString("package");
                                    String sign = data.getString("sign");
                                    view.onSecondEvent(new ProductInfo(true, false, payType, appId, partnerId, prepayId, nonceStr, timestamp, packageValue, sign, orderId));
                                } else if (payType.equals("alipay")) {
                                    // The second pay type passes a single order string.
                                    String order = data.getString("order");
                                    view.onSecondEvent(new ProductInfo(true, false, payType, order, orderId));
                                }
                                // Returns once data is present, whichever pay type was sent.
                                return;
                            }
                        } else {
                            // On a failure status the server's msg text is passed on to the view.
                            String message = (String) result.get("msg");
                            // The three known messages and any other non-blank message all produce
                            // the same holder, which carries the message text.
                            if ("discount not satisfy".equals(message)) {
                                view.onSecondEvent(new ProductInfo(false, false, message));
                                return;
                            }

                            if ("discount not exists".equals(message)) {
                                view.onSecondEvent(new ProductInfo(false, false, message));
                                return;
                            }

                            if ("only once".equals(message)) {
                                view.onSecondEvent(new ProductInfo(false, false, message));
                                return;
                            }

                            if (!TextUtil.isBlank(message)) {
                                view.onSecondEvent(new ProductInfo(false, false, message));
                                return;
                            }
                        }
                    }
                }

                // A blank message, a missing data object, unparsable JSON or a non-200 code all
                // produce the generic failure with no message.
                view.onSecondEvent(new ProductInfo(false, false));
            }
        });
    }
}
