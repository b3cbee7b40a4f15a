/*
 * Keeps the home screen's member activity list and badge state in step with server replies. The
 * constructor builds the request helpers (activityStore, pricePresenter, presenter, loader,
 * service) around this class's own callback objects, and the public methods only forward arguments
 * to those helpers. Replies handled in priceCallback and activityCallback update the owner's
 * LiveData, the activities list and a JSON cache file written by saveActivities. The callbacks
 * also chain further requests: an activity list reply triggers presenter.onRetry, and a sixth
 * event triggers a price list query of up to 100 rows.
 */
package app.home.tabs;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDActivities;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.FileActionListener;
import app.account2.NotifyController;
import app.account2.ServerApiClient;
import app.account2.ShapeStateBinder;
import app.account2.TaskUiHandler;
import app.account2.UpdateChecker;
import app.account2.UpdateCheckerImpl;
import app.account2.WorkView;
import app.account2.style.ColorState;
import app.account2.style.DataCallback;
import app.account2.style.RowCallback;
import app.account2.style.ShapeState;
import app.account2.style.ViewCallback;
import app.analytics3.AppController;
import app.member.api.RecognizeLimitUpdater;
import app.member.api.SubscriptionFetcher;
import app.member.order.ActionCallback;
import app.member.order.MemberPresenter;
import app.mine.profile.HomeController;
import app.model.holder.ActivityListResult;
import app.model.holder.DiscountListHolder;
import app.model.holder.FlagCountHolder;
import app.model.holder.IdleState;
import app.model.holder.RatioCountHolder;
import app.model.holder.RowListHolder;
import app.util.FileUtils;
import app.util.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainDataController {

    public final ActivityViewModel owner;

    public final TaskUiHandler activityStore;

    public final FileActionListener pricePresenter;

    public final UpdateChecker loader;

    public final ActionCallback presenter;

    public final WorkView service;

    /**
     * Cached activity list: onFirstEvent replaces its contents, onEighthEvent edits one entry in
     * place, and onNinthEvent works on a copy and leaves it as it was.
     */
    public final List<EDActivities> activities = new ArrayList<>();

    public final ShapeState activityHolder = new ShapeState();

    public SubscriptionFetcher priceManager;

    public RecognizeLimitUpdater priceAdapter;

    /**
     * Turns a row list reply plus stored counters into badge state: level-0 rows give the notice
     * count, the good counts and the check-in flag come from preferences, and the combined
     * ItemState is set on the owner's dialogState.
     */
    public final RowCallback priceCallback = new RowCallback() {
        @Override
        public void onRowsChanged(RowListHolder data) {
            // A failed reply or null rows gives noticeCount 0 and showNotice false, but the
            // preference values are still read and an ItemState is still set below.
            boolean res = data.isSuccess() && data.getRows() != null;
            boolean showNotice = false;
            int noticeCount = 0;
            if (res) {
                for (int i = 0; i < data.getRows().size(); i++) {
                    // Level-0 rows count unless dated before 2019-03-12.
                    if (data.getRows().get(i).getLevel() == 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            // The row's getUrl() text is parsed as a timestamp; a row whose text
                            // fails to parse has its exception printed and is still counted.
                            Date date = dateFormat.parse(data.getRows().get(i).getUrl());
                            if (date != null && date.before(dateFormat.parse("2019-03-12 00:00:00"))) {
                                continue;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        noticeCount += 1;
                        showNotice = true;
                    }
                }
            }

            int goodCount = (int) PrefsUtils.getOtherValue(AppController.getApplication(), "mobile_good_display", 0);
            int redGoodCount = (int) PrefsUtils.getOtherValue(AppController.getApplication(), "mobile_goodred_display", 0);
            int jobCount = (int) PrefsUtils.getOtherValue(AppController.getApplication(), "mobile_job_center", 0);
            String checkInDate = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "mobile_check_in_date", "");
            // Comparing day strings lets the check-in flag fire at most once per local day: with
            // an earlier day stored and jobCount 2, showCheckIn becomes true and today's string is
            // stored, so a second reply that day leaves it false; with jobCount 0 nothing is
            // stored.
            String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            boolean showCheckIn = false;
            if (!todayDate.equals(checkInDate)) {
                if (jobCount > 0) {
                    showCheckIn = true;
                    PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_check_in_date", todayDate);
                }
            }
            if (showNotice || goodCount > 0 || showCheckIn) {
                // The CTA uses redGoodCount rather than goodCount: with goodCount 2, redGoodCount
                // 0, no notice and no check-in, this branch is taken yet ctaVisible becomes false.
                boolean showBanner = showNotice || redGoodCount > 0 || showCheckIn;
                owner.ctaVisible.setValue(showBanner);
                HomeController.ItemState itemState = new HomeController.ItemState(showNotice, goodCount, redGoodCount, showCheckIn, jobCount, noticeCount);
                owner.dialogState.getProgressLive().setValue(itemState);
            } else {
                owner.ctaVisible.setValue(false);
                HomeController.ItemState itemState = new HomeController.ItemState(showNotice, goodCount, redGoodCount, showCheckIn, jobCount, noticeCount);
                owner.dialogState.getProgressLive().setValue(itemState);
            }
        }
    };

    // Discounts of requestOrder; the main screen offers the user's available ones.
    public final MutableLiveData<DiscountListHolder> discountLiveData = new MutableLiveData<>();

    /**
     * Receives the member presenter's replies: discounts are forwarded to discountLiveData, an
     * activity list reply replaces the cache, and price replies adjust or extend the entries
     * before they are saved.
     */
    public final ColorState activityCallback = new ColorState() {
        @Override
        public void onFourthEvent(DiscountListHolder data) {
            // postValue lets this reply arrive on any thread.
            discountLiveData.postValue(data);
        }

        @Override
        public void onFirstEvent(ActivityListResult data) {
            // A null reply or a null list leaves the cached activities untouched and makes no
            // onRetry call.
            if (data != null && data.getActivities() != null) {
                activities.clear();
                activities.addAll(data.getActivities());
                presenter.onRetry(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }
        }

        @Override
        public void onSixthEvent(IdleState stateChangeEvent) {
            // Always asks for the first 100 rows; the request goes to pricePresenter, which was
            // built around priceCallback.
            queryPriceList(UserSession.getInstance().getUserId(),
                    UserSession.getInstance().getToken(),
                    0, 100);
        }

        @Override
        public void onEighthEvent(RatioCountHolder data) {
            if (!data.isSuccess()) {
                return;
            }
            // Only the first entry whose type equals data.getCount() and whose normal price differs from
            // data.getRatio() is changed. The file is written only on such a match.
            for (int index = 0; index < activities.size(); index++) {
                if (activities.get(index) != null &&
                        activities.get(index).getType() == data.getCount() &&
                        activities.get(index).getNormalPrice() != data.getRatio()) {
                    activities.get(index).setNormalPrice(data.getRatio());
                    saveActivities(activities);
                    break;
                }
            }
        }

        @Override
        public void onNinthEvent(FlagCountHolder data) {
            if (!data.isSuccess()) {
                return;
            }

            // The stored last real price defaults to this reply's total, so with nothing stored
            // the two are equal and normalPrice is not set; with 99 stored and a total of 68 the
            // new entry gets normal price 99.
            final float total = (float) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_activity_last_realprice", data.getTotal() * 1.0f);
            // Works on a copy, so only the file and the onProgress calls below see the added
            // entry.
            List<EDActivities> activities = new ArrayList<>(MainDataController.this.activities);
            // An entry is added only when active and count is 14. Existing entries with type 18 are
            // removed first, so repeated events do not pile them up.
            if (data.isActive() && data.getCount() == 14) {
                EDActivities activityBean;
                activityBean = new EDActivities();
                activityBean.setType(data.getCount());
                activityBean.setTitle(AppController.getLocalizedString(R.string.tip_all_platform_title));
                activityBean.setRealPrice(data.getTotal());
                if (total != data.getTotal()) {
                    activityBean.setNormalPrice(total);
                }
                List<EDActivities> needDelList = new ArrayList<>();
                for (EDActivities temp : activities) {
                    if (temp != null && temp.getType() == 18) {
                        needDelList.add(temp);
                    }
                }
                activities.removeAll(needDelList);
                activities.add(activityBean);
            }
            // Saved even when no entry was added, so the file then holds the field list's non-null
            // entries.
            saveActivities(activities);
            // onProgress is called once per non-null entry, with that entry's type and the
            // session's user id.
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i) != null){
                    presenter.onProgress(UserSession.getInstance().getUserId(),
                            activities.get(i).getType());
                }
            }
        }
    };

    public final ViewCallback viewCallback = new ViewCallback() {

    };

    public final DataCallback dataCallback = new DataCallback();

    /**
     * Field initializers run before this body, so the callbacks handed to the helpers here are
     * already built.
     */
    public MainDataController(ActivityViewModel owner) {
        this.owner = owner;
        activityStore = new ShapeStateBinder(activityHolder);
        pricePresenter = new NotifyController(priceCallback);
        presenter = new MemberPresenter(activityCallback);
        loader = new UpdateCheckerImpl(viewCallback);
        service = new ServerApiClient(dataCallback);
        priceManager = new SubscriptionFetcher();
        priceAdapter = new RecognizeLimitUpdater();
    }

    public void requestPrice(String requestUrl, int requestCode, int requestType) {
        loader.checkUpdate(requestUrl, requestCode, requestType);
    }

    /**
     * ActivityViewModel.refreshData calls this when the session token is valid and saveRecord
     * otherwise.
     */
    public void fetchActivity(int userId, String token) {
        activityStore.showMessage(userId, token);
    }

    public MutableLiveData<DiscountListHolder> getDiscountLiveData() {
        return discountLiveData;
    }

    // The profile reply reaches activityHolder's level live data.
    public void fetchAccount(int userId) {
        activityStore.showPoints(userId);
    }

    public void handleLoad(int noticeCountInfo) {
        presenter.onStateChanged(noticeCountInfo);
    }

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    public ViewCallback getViewCallback() {
        return viewCallback;
    }

    /**
     * offset and size are passed on unchanged; onSixthEvent uses 0 and 100.
     */
    public void queryPriceList(int userId, String token, int offset, int size) {
        pricePresenter.onUpdate(userId, token, offset, size);
    }

    public ColorState getActivityCallback() {
        return activityCallback;
    }

    public ShapeState getActivityHolder() {
        return activityHolder;
    }

    public void queryWorkInfo(int workId) {
        service.getWorkInfo(workId);
    }

    public void requestOrder(int orderId, String price) {
        presenter.onSuccess(orderId, price);
    }

    public void saveRecord(int userId, String token) {
        activityStore.showError(userId, token);
    }

    public void selectPrice(int userId, String token) {
        priceManager.fetchSubscription(userId);
    }

    /**
     * refreshData calls this after either fetchActivity or saveRecord.
     */
    public void clearPresenter() {
        presenter.onCancel();
    }

    /**
     * 保存活动数据
     */
    public final void saveActivities(List<EDActivities> activities) {
        // Writes each non-null entry as a JSON object with eleven fields, and the array as bytes
        // in the platform default charset; an empty list writes an empty array, and an IOException
        // is printed and dropped, so callers get no failure signal.
        final String filePath = FileUtils.getActivityCachePath();
        File file = new File(filePath);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < activities.size(); i++) {
            EDActivities activityBean = activities.get(i);
            if (activityBean != null) {
                JSONObject item = new JSONObject();
                item.put("order", activityBean.getOrder());
                item.put("normalPrice", activityBean.getNormalPrice());
                item.put("normalMonth", activityBean.getNormalMonth());
                item.put("title", activityBean.getTitle());
                item.put("type", activityBean.getType());
                item.put("activityPrice", activityBean.getActivityPrice());
                item.put("activityMonth", activityBean.getActivityMonth());
                item.put("unitPrice", activityBean.getUnitPrice());
                item.put("description", activityBean.getDescription());
                item.put("descriptionColor", activityBean.getDescriptionColor());
                item.put("showPrice", activityBean.getShowPrice());
                jsonArray.add(item);
            }
        }
        try {
            FileUtils.writeBytes(file, jsonArray.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
