/*
 * Loads the accounts a user follows and that user's fans, converts them to EDFollow items, and
 * marks which ones count as followed before posting a FollowResult on results. On the signed-in
 * user's own profile, every followed account is marked and fans are marked by matching them
 * against that followed list. PublishCache's shared follows list is then replaced with the
 * followed list. For anyone else's profile, both lists are marked by matching against the cached
 * list.
 */
package app.community.action;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.FollowInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.community.home.PublishCache;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowRepo {

    public MutableLiveData<FollowResult> results;
    public CommunityApiService apiService;

    public FollowRepo() {
        results = new MutableLiveData<>();
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    /**
     * The callback runs on an io thread, so the result is posted and the shared cache is changed
     * from that thread.
     */
    public void loadFollows(int userId) {
        apiService
                .getFocusUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<FollowInfoData>>() {
                    @Override
                    public void onSuccess(BaseResponse<FollowInfoData> ret) {

                        FollowInfoData data = ret.data;
                        FollowResult follows = new FollowResult(ret.isSuccess(), ret.getMsg());
                        // The requested id is compared once with the session's user id; that flag
                        // picks both the marking rule and whether the cache is rewritten.
                        follows.profileUserId = userId;

                        // 自己的数据则缓存
                        boolean isOwn = follows.profileUserId == UserSession.getInstance().getUserId();

                        // 关注的人
                        for (int i = 0; i < data.follow.size(); i++) {

                            // Each server item's fields are copied one by one into a new EDFollow;
                            // fans below are copied the same way.
                            FollowInfoData.FollowItemData temp = data.follow.get(i);

                            EDFollow follow = new EDFollow();
                            follow.setUserId(temp.user_id);
                            follow.setAvatar(temp.avatar);
                            follow.setAvatarUrl(temp.avatar_url);
                            follow.setT(temp.t);
                            follow.setMasterVip(temp.master_vip);
                            follow.setFansNum(temp.fans_num);
                            follow.setNickName(temp.nick_name);
                            follow.setWorksNum(temp.works_num);

                            // 自己已经关注，自然需要更新关注信息
                            if (isOwn) {
                                follow.setFollowState(1);
                            } else {
                                // 根据本地缓存设置关注状态
                                List<EDFollow> publishFollows = PublishCache.getInstance().follows;
                                // A match sets state 1. The loop has no break, so duplicate ids
                                // just set it again, and no match leaves the state untouched.
                                for (EDFollow publishFollow : publishFollows) {
                                    if (publishFollow.getUserId() == follow.getUserId()) {
                                        follow.setFollowState(1);
                                    }
                                }
                            }

                            follows.follows.add(follow);
                        }

                        // 粉丝
                        for (int i = 0; i < data.fans.size(); i++) {
                            // The fans loop must run after the followed loop, because on one's own
                            // profile fans are checked against follows.follows, which is only
                            // complete at this point. Example: own profile following ids 7 and 9,
                            // with fans 9 and 12, gives fan 9 state 1 and leaves fan 12 unmarked.
                            FollowInfoData.FollowItemData temp = data.fans.get(i);

                            EDFollow follow = new EDFollow();
                            follow.setUserId(temp.user_id);
                            follow.setAvatar(temp.avatar);
                            follow.setAvatarUrl(temp.avatar_url);
                            follow.setT(temp.t);
                            follow.setMasterVip(temp.master_vip);
                            follow.setFansNum(temp.fans_num);
                            follow.setNickName(temp.nick_name);
                            follow.setWorksNum(temp.works_num);

                            // 自己已经关注，自然需要更新关注信息
                            if (isOwn) {
                                // Fans on one's own profile are marked 1 only when they are
                                // also in the followed list.
                                for (EDFollow ownFollow : follows.follows) {
                                    if (ownFollow.getUserId() == follow.getUserId()) {
                                        follow.setFollowState(1);
                                    }
                                }
                            } else {
                                // 根据本地缓存设置关注状态
                                List<EDFollow> publishFollows = PublishCache.getInstance().follows;
                                for (EDFollow publishFollow : publishFollows) {
                                    if (publishFollow.getUserId() == follow.getUserId()) {
                                        follow.setFollowState(1);
                                    }
                                }
                            }

                            follows.fans.add(follow);
                        }

                        // 更新全局缓存
                        if (isOwn) {
                            // Runs after both loops and only for one's own profile. clear and
                            // addAll change the shared list object in place, so any holder of that
                            // same list sees the new contents.
                            PublishCache.getInstance().follows.clear();
                            PublishCache.getInstance().follows.addAll(follows.getFollows());
                        }

                        results.postValue(follows);

                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);
                        // Failure posts empty follows and fans and leaves profileUserId at 0, so
                        // observers cannot match it to the requested user.
                        results.postValue(new FollowResult(false, ret.getMsg()));
                    }
                });

    }

    /**
     * follows and fans start as empty lists, so they are never null, even on failure.
     */
    public class FollowResult extends SimpleResult {

        public List<EDFollow> follows;
        public List<EDFollow> fans;

        public int profileUserId;

        public FollowResult(boolean isSuc, String msg) {
            super(isSuc, msg);
            follows = new ArrayList<>();
            fans = new ArrayList<>();
        }

        public List<EDFollow> getFans() {
            return fans;
        }

        public List<EDFollow> getFollows() {
            return follows;
        }

        public int getProfileUserId() {
            return profileUserId;
        }
    }

}
