/*
 * Each of the seven overrides maps one reply to one field with postValue, so it can run off the
 * main thread. If two replies of one kind arrive before the main thread runs, observers see only
 * the later one. A field stays null until its first reply arrives. The reply method names don't
 * match the data they carry, so go by the field, not the method name.
 */
package app.account2.cache;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.BoundsHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;

/**
 * ServerApiClient listener of the profile pages (AttentionViewModel.getCache): each reply the
 * pages observe is posted to its LiveData, because replies arrive on a network thread. The user's
 * professions (interests), follow/fan counts, profile (avatar, level), follow result, users'
 * work/fan counts, statistics and medals; the other replies are not used there.
 */
public class RequestCache extends PublishListListener {
    /**
     * Fed by showSearch.
     */
    public final MutableLiveData<SectionListHolder> interestData = new MutableLiveData<>();

    /**
     * Fed by showTheme.
     */
    public final MutableLiveData<FollowInfoHolder> followCountData = new MutableLiveData<>();

    /**
     * Fed by showBanner; holds the profile with avatar and level.
     */
    public final MutableLiveData<LevelTextHolder> userInfoData = new MutableLiveData<>();

    /**
     * Fed by showUserInfo with the follow result, not the profile.
     */
    public final MutableLiveData<SizeHolder> followStateData = new MutableLiveData<>();

    /**
     * Fed by showWorkSave.
     */
    public final MutableLiveData<ItemListHolder> userCountsData = new MutableLiveData<>();

    /**
     * Fed by showWorkDetail; PaymentSignal posts the same BoundsHolder type for the mine page.
     */
    public final MutableLiveData<BoundsHolder> statisticsData = new MutableLiveData<>();

    /**
     * Fed by showMedals.
     */
    public final MutableLiveData<MedalListHolder> medalData = new MutableLiveData<>();

    /**
     * Each getter returns the same final instance, so an observer registered once keeps receiving
     * every later reply.
     */
    public MutableLiveData<SectionListHolder> getInterestData() {
        return interestData;
    }

    public MutableLiveData<FollowInfoHolder> getFollowCountData() {
        return followCountData;
    }

    public MutableLiveData<LevelTextHolder> getUserInfoData() {
        return userInfoData;
    }

    public MutableLiveData<SizeHolder> getFollowStateData() {
        return followStateData;
    }

    public MutableLiveData<ItemListHolder> getUserCountsData() {
        return userCountsData;
    }

    public MutableLiveData<BoundsHolder> getStatisticsData() {
        return statisticsData;
    }

    public MutableLiveData<MedalListHolder> getMedalData() {
        return medalData;
    }

    /**
     * The name says user info, but the SizeHolder here is the follow result.
     */
    @Override
    public void showUserInfo(SizeHolder holder) {
        followStateData.postValue(holder);
    }

    @Override
    public void showMedals(MedalListHolder holder) {
        medalData.postValue(holder);
    }

    @Override
    public void showWorkDetail(BoundsHolder holder) {
        statisticsData.postValue(holder);
    }

    @Override
    public void showWorkSave(ItemListHolder holder) {
        userCountsData.postValue(holder);
    }

    /**
     * Interests arrive through the search reply.
     */
    @Override
    public void showSearch(SectionListHolder holder) {
        interestData.postValue(holder);
    }

    @Override
    public void showBanner(LevelTextHolder holder) {
        userInfoData.postValue(holder);
    }

    @Override
    public void showTheme(FollowInfoHolder result) {
        followCountData.postValue(result);
    }

}
