/*
 * Holds the follow-list and follow-action sources that AttentionFragment2 observes. The
 * constructor builds a RequestCache, a ServerApiClient over that cache, a FollowRepo and a
 * UserFollower. The fragment observes the results of the last two, while the other methods pass
 * their arguments unchanged to the client.
 */
package app.attention;

import android.app.Application;

import app.account2.WorkView;
import app.account2.ServerApiClient;
import app.account2.cache.RequestCache;
import app.community.action.FollowRepo;
import app.community.action.UserFollower;
import account.password.ui.UserSession;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;

public class AttentionViewModel extends AndroidViewModel {
    public final RequestCache cache;
    public final WorkView repository;
    public FollowRepo attentionSource;
    public UserFollower actionSource;

    public AttentionViewModel(Application application) {
        super(application);
        cache = new RequestCache();
        repository = new ServerApiClient(cache);
        attentionSource = new FollowRepo();
        actionSource = new UserFollower();
    }

    /**
     * The logged-in user's id is read at call time and sent as the acting user, so callers pass
     * only the target's id and the state.
     */
    public void setFollowState(int userId, int state) {
        int currentUserId = UserSession.getInstance().getUserId();
        actionSource.focusUser(currentUserId, userId, state);
    }

    public void updateUserStatus(int userId, int rewardId, int state) {
        repository.setWorkStatus(userId, rewardId, state);
    }

    public RequestCache getCache() {
        return cache;
    }

    public void loadFollowList(int userId) {
        attentionSource.loadFollows(userId);
    }

    public void fetchFollowPage(String type, int userId, int limit, int offset, int otherUserShieldType) {
        repository.showWorkRange(type, userId, limit, offset, otherUserShieldType);
    }

    /**
     * Wraps the single id in a one-element list for the client's list call.
     */
    public void cancelFollow(int userId) {
        List<Integer> userIds = new ArrayList<>();
        userIds.add(userId);
        repository.showWorkGroup(userIds);
    }

    public void setRemark(int userId, String remark) {
        repository.showWorkTag(userId, remark);
    }

    public void setFollowCount(int userId, int count) {
        repository.showWorkLike(userId, count);
    }

    public void removeFromCache(int userId) {
        repository.showWork(userId);
    }

    public void removeFollows(List<Integer> userIds) {
        repository.showWorkList(userIds);
    }
}
