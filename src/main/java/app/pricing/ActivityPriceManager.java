/*
 * Builds the priced activity list for the signed-in user through a chain of presenter callbacks.
 * All of them share the activities list and pendingCount. Each callback changes the list in place,
 * and the result is posted on activitiesLiveData after the last price reply. The same list object
 * is posted each time, so observers see any later changes made to it.
 */
package app.pricing;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDActivities;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.style.ColorState;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.member.order.ActionCallback;
import app.member.order.MemberPresenter;
import app.model.holder.ActivityListResult;
import app.model.holder.FlagCountHolder;
import app.model.holder.RatioCountHolder;
import app.util.FileUtils;
import app.util.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动价格管理
 */
public class ActivityPriceManager {
    public SingleEventLiveData<List<EDActivities>> activitiesLiveData;
    public ActionCallback presenter;
    /**
     * The number of price replies still expected. onNinthEvent sets it and each onEighthEvent
     * lowers it. A reply that arrives after it reaches 0 pushes it below 0 and posts the list
     * again.
     */
    public int pendingCount;
    public List<EDActivities> activities;

    public ActivityPriceManager() {
        activitiesLiveData = new SingleEventLiveData<>();
        // callback is a field initializer, so it already exists when the constructor body passes
        // it here.
        presenter = new MemberPresenter(callback);
        activities = new ArrayList<>();
    }

    /**
     * Flow: onFirstEvent replaces the list and calls onRetry. onNinthEvent may add one
     * entry, then requests onProgress per activity. Each onEighthEvent counts down.
     */
    public final ColorState callback = new ColorState() {

        @Override
        public void onFirstEvent(ActivityListResult result) {
            // A null result or activity list keeps the previous list and stops the chain.
            if (result == null || result.getActivities() == null) {
                return;
            }
            activities.clear();
            activities.addAll(result.getActivities());

            if (presenter != null) {
                presenter.onRetry(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }
        }

        @Override
        public void onEighthEvent(RatioCountHolder holder) {
            // A failed reply changes no price. Every activity whose type equals the reply's count
            // gets the ratio as its normal price.
            if (holder.isSuccess()) {
                for (int j = 0; j < activities.size(); j++) {
                    if (activities.get(j).getType() == holder.getCount() && activities.get(j).getNormalPrice() != holder.getRatio()) {
                        activities.get(j).setNormalPrice(holder.getRatio());
                    }
                }
            }
            // Every reply counts down, so a failed one still lets the list be published.
            pendingCount--;
            if (pendingCount <= 0) {
                activitiesLiveData.postValue(activities);
            }
        }

        @Override
        public void onNinthEvent(FlagCountHolder flagCount) {
            if (flagCount.isSuccess()) {
                // When nothing is saved, the default is the current total. lastRealPrice then
                // equals the total, and the new entry gets no normal price.
                float lastRealPrice = (float) PrefsUtils.getDefaultValue(AppController.getApplication(),
                        "member_activity_last_realprice", flagCount.getTotal() * 1.0f);
                //添加全平台升级活动数据
                if (flagCount.isActive() && flagCount.getCount() == 14) {
                    // Added only when the flag is active and the count is 14. The new entry uses
                    // 14 as its type and the total as its real price.
                    EDActivities edActivities = new EDActivities();
                    edActivities.setType(flagCount.getCount());
                    edActivities.setTitle(AppController.getLocalizedString(R.string.tip_all_platform_title));
                    edActivities.setRealPrice(flagCount.getTotal());
                    // For example, a saved 129 against a total of 99 sets a normal price of 129,
                    // while a saved 99 leaves it unset.
                    if (lastRealPrice != flagCount.getTotal()) {
                        edActivities.setNormalPrice(lastRealPrice);
                    }
                    // Only the first type-18 entry is taken. Its title replaces the localized one
                    // and the entry is removed, so it is not listed next to the new type-14 entry.
                    for (int t = 0; t < activities.size(); t++) {
                        if (activities.get(t).getType() == 18) {
                            edActivities.setTitle(activities.get(t).getTitle());
                            activities.remove(t);
                            break;
                        }
                    }
                    activities.add(edActivities);
                }
                // Counted after the add and remove, so the count matches the number of onProgress
                // requests below.
                pendingCount = activities.size();
                if (pendingCount > 0) {
                    for (int k = 0; k < activities.size(); k++) {
                        // One request is sent per list entry, so two entries of the same type
                        // produce two requests and two countdowns.
                        presenter.onProgress(UserSession.getInstance().getUserId(), activities.get(k).getType());
                    }
                } else {
                    // Saving happens only on this empty-list path. The non-empty path publishes
                    // from onEighthEvent without saving.
                    saveActivities(activities);
                    activitiesLiveData.postValue(activities);
                }
            } else {
                // A failed flag reply posts the list as onFirstEvent left it, with no price
                // requests.
                activitiesLiveData.postValue(activities);
            }
        }
    };

    /**
     * Writes every activity as one JSON object with the fields listed, in list order. An empty
     * list writes "[]". An IOException is printed and not passed on.
     */
    public final void saveActivities(List<EDActivities> activities) {

        File activityFilePath = new File(FileUtils.getActivityFilePath());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < activities.size(); i++) {
            EDActivities activity = activities.get(i);
            JSONObject map = new JSONObject();
            map.put("order", activity.getOrder());
            map.put("normalPrice", activity.getNormalPrice());
            map.put("normalMonth", activity.getNormalMonth());
            map.put("title", activity.getTitle());
            map.put("type", activity.getType());
            map.put("activityPrice", activity.getActivityPrice());
            map.put("activityMonth", activity.getActivityMonth());
            map.put("unitPrice", activity.getUnitPrice());
            map.put("description", activity.getDescription());
            map.put("descriptionColor", activity.getDescriptionColor());
            map.put("showPrice", activity.getShowPrice());
            jsonArray.add(map);
        }
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            FileUtils.writeBytes(activityFilePath, jsonArray.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
