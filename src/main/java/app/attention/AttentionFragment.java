/*
 * Shows one user's follow list or fan list, as chosen by the "follow" or "fan" type argument, and
 * lets the logged-in user follow or unfollow people from it. When DeviceState's flag is set, the
 * whole list and each follow action go through the activity-scoped AttentionViewModel and come
 * back through its LiveData observers. Otherwise pages of pageSize rows are requested from
 * ServerApiClient, whose replies arrive through the CommentView callbacks showTheme and
 * showUserInfo. A tap changes the row's button and fan count at once and stores the row in
 * pendingFollow. A failed reply undoes the tap through revertPendingFollow, and a successful one
 * writes the new follow status. The fragment keeps its own accumulated list, and the adapter keeps
 * a separate copy of it, so a removal must happen at the same index in both.
 */
package app.attention;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account2.CommentView;
import app.account2.WorkView;
import app.account2.ServerApiClient;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.feed.PublishStateViewModel;
import app.community.home.PayOptionListener;
import app.community.home.PublishCache;
import app.community.action.FollowRepo;
import app.community.action.UserFollower;
import app.net.AppConstants;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CodeHolder;
import app.model.holder.CountHolder;
import app.model.holder.WorkTagsEvent;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LabelHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.LoadingState;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.model.holder.AlbumListHolder;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.TimeUtils;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends BaseFragment2 implements CommentView {
    /**
     * Set only from the arguments. It is sent with each server request, and compared with "follow"
     * and "fan" to pick which list of a result to use, which empty-state text to show and whether
     * updateFollowItem applies.
     */
    private String attentionType;

    public RecyclerView recyclerView;

    public LinearLayout emptyLayout;

    public TextView emptyText;

    public SwipeRefreshLayout swipeRefreshLayout;

    public FollowAdapter adapter;

    /**
     * The accumulated rows of every page loaded so far. The adapter copies them through
     * replaceFollows and appendFollows, and removals are done on both lists at the same index.
     */
    public List<EDFollow> follows;
    private PayOptionListener payOptionListener;
    /**
     * Number of rows received so far, sent as the start of the next page request. A refresh or
     * reloadData sets it back to 0.
     */
    public int offset;
    /**
     * Used both as the page size of each request and as the has-more test: the load state becomes
     * HAS_MORE only when the accumulated list holds exactly this many rows.
     */
    public int pageSize = 100;
    /**
     * While true, the next list result replaces the rows instead of adding to them. It is cleared
     * once that result has been shown.
     */
    public boolean firstPage = true;
    /**
     * Replies from this client come back through this fragment's CommentView methods, mainly
     * showTheme for pages and showUserInfo for follow actions.
     */
    public WorkView followRequester = new ServerApiClient(this);
    /**
     * The user whose list is shown. When it equals the logged-in user's id, follow changes are
     * also passed to payOptionListener so the profile counter can follow them.
     */
    public int currentUserId;
    /**
     * Row of the latest follow or unfollow tap; a failed reply takes back what the tap changed.
     */
    public EDFollow pendingFollow;
    /**
     * Both view models are set in initPresenter. onCreateView and initData dereference them, so
     * initPresenter has to run before either.
     */
    public AttentionViewModel userViewModel;
    public PublishStateViewModel attentionViewModel;

    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        public boolean isLoading = false;

        @Override
        @SuppressLint("WrongConstant")
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Only downward scrolls are checked, so scrolling back up never asks for another page.
            if (dy > 0 && !isLoading && layoutManager != null) {

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Worked example: with pageSize 100, 100 rows loaded and the last visible position
                // at 5, 100 - 5 = 95 <= 101 and 100 >= 100, so a load starts. With only 60 rows
                // the second test fails, and no further page is requested.
                if (totalItemCount - lastVisibleItem <= pageSize + 1 && totalItemCount >= pageSize) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * 加载更多
         */
        public abstract void onLoadMore();
    }

    /**
     * Attached only on the server path in onCreateView. The view-model path loads the list in one
     * call and has no paging.
     */
    public class LoadMoreScrollListener extends EndlessScrollListener {

        @Override
        public void onLoadMore() {
            // The LOADING state blocks repeated requests from later scroll events. It is set in a
            // posted runnable, and showTheme later replaces it with HAS_MORE or NO_MORE, on
            // failure too.
            if (adapter != null && !adapter.isLoadingMore()) {
                recyclerView.post(this::showLoadingFooter);
                followRequester.showWorkRange(attentionType, currentUserId, offset, pageSize, UserSession.getInstance().getUserId());
            }
        }

        private void showLoadingFooter() {
            adapter.setLoadState(FollowAdapter.LOAD_STATE_LOADING);
        }
    }

    /**
     * Opens a user's home page for a row. When that page returns shieldType 2, every user held in
     * PublishCache's follow cache is removed from both lists. A null result, from a missing
     * intent, or any other value changes nothing.
     */
    public ActivityResultLauncher<EDFollow> followResultLauncher = registerForActivityResult(new FollowDetailContract(), new ActivityResultCallback<Integer>() {
        @Override
        public void onActivityResult(Integer result) {
            // shieldType 2: drop the cached users from the list
            if (result != null && result == 2) {
                List<EDFollow> follows1 = PublishCache.getInstance().getFollowCache();
                for (int i = 0; i < follows1.size(); i++) {
                    // The inner loop walks backwards and stops at the first match, so at most one
                    // row is removed for each cached user.
                    for (int j = follows.size() - 1; j >= 0; j--) {
                        if (follows.get(j).getUserId() == follows1.get(i).getUserId()) {
                            follows.remove(j);
                            adapter.follows.remove(j);
                            adapter.notifyItemRemoved(j);
                            break;
                        }
                    }
                }
            }

        }
    });

    /**
     * Picks the global or the regular home page activity from the DeviceState flag and passes the
     * row as "edFollow". The result code is ignored, and only the "shieldType" extra is read, with
     * a default of 0.
     */
    public class FollowDetailContract extends ActivityResultContract<EDFollow, Integer> {
        @Override
        public Intent createIntent(Context context, EDFollow input) {
            Intent intent = new Intent(AttentionFragment.this.getActivity(), DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
            intent.putExtra("edFollow", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return intent == null ? null : intent.getIntExtra("shieldType", 0);
        }
    }

    /**
     * The adapter's list is its own copy, filled only through replaceFollows and appendFollows.
     * The LOAD_STATE constants track paging, and only LOAD_STATE_LOADING makes isLoadingMore true.
     */
    public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {
        public static final int LOAD_STATE_REFRESH = 1;
        public static final int LOAD_STATE_LOADING = 2;
        public static final int LOAD_STATE_HAS_MORE = 3;
        public static final int LOAD_STATE_NO_MORE = 4;

        public int loadState = LOAD_STATE_HAS_MORE;

        public List<EDFollow> follows = new ArrayList<>();

        /**
         * Despite its name, this writes the row's follow status, not its fan count. An index past
         * the end is ignored.
         */
        public void updateFanCount(int i, int count) {
            if (follows.size() > i) {
                follows.get(i).setFollowStatus(count);
            }
        }

        /**
         * The argument is the full accumulated list, not just the new page; the rows past the old
         * size are notified as inserted.
         */
        public void appendFollows(List<EDFollow> follows) {
            // Worked example: with 100 rows shown and a 150-row list passed in, the list is
            // cleared, refilled with all 150, and positions 100 to 149 are reported as inserted.
            int index = this.follows.size();
            this.follows.clear();
            this.follows.addAll(follows);
            notifyItemRangeInserted(index, this.follows.size() - index);
        }

        @Override
        public int getItemCount() {
            return follows.size();
        }

        /**
         * Replaces the whole copy and redraws every row. It is used for a first page, for
         * refreshes and after updateFollowItem.
         */
        public void replaceFollows(List<EDFollow> follows) {
            this.follows.clear();
            this.follows.addAll(follows);
            notifyDataSetChanged();
        }

        public boolean isLoadingMore() {
            return loadState == LOAD_STATE_LOADING;
        }

        public void setLoadState(int state) {
            loadState = state;
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder {
            public EDCircleImageView headImage;
            public TextView headText;
            public AppCompatTextView nameText;
            public TextView workCountText;
            public TextView fanCountText;
            public TextView followButton;
            public AppCompatImageView vipIcon;

            public FollowViewHolder(@NonNull View itemView) {
                super(itemView);

                headImage = itemView.findViewById(R.id.iv_attention_head);
                headText = itemView.findViewById(R.id.tv_attention_head);
                nameText = itemView.findViewById(R.id.tv_attention_name);
                workCountText = itemView.findViewById(R.id.tv_attention_work_count);
                fanCountText = itemView.findViewById(R.id.tv_attention_fan_count);
                followButton = itemView.findViewById(R.id.tv_homepage_follow);
                vipIcon = itemView.findViewById(R.id.iv_mine_vip);
            }
        }

        @NonNull
        @Override
        public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_attention, parent, false);
            return new FollowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FollowViewHolder holder, int position) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (lp != null) {
                final int layoutPosition = holder.getLayoutPosition();
                //限制第一条item离头部间距，并且随item View增加不重复增加间距
                if (layoutPosition == 0) {
                    // The margin is in pixels. Setting 0 on every other row matters because a
                    // holder recycled from row 0 would otherwise keep the 15 pixel gap.
                    lp.topMargin = 15;
                } else {
                    lp.topMargin = 0;
                }
                holder.itemView.setLayoutParams(lp);
            }
            Context context = holder.itemView.getContext();
            // The avatar comes from the photo URL first, then from the photo file name. With
            // neither, the image is hidden and the first letter of the user name is shown instead.
            String userPhoto = follows.get(holder.getLayoutPosition()).getUserPhoto();
            String userPhotoFileName = follows.get(holder.getLayoutPosition()).getUserPhotoFileName();
            if (!TextUtils.isEmpty(userPhoto)) {
                ImageLoader.loadWithPlaceholder(context, userPhoto, holder.headImage, R.drawable.icon_head, R.drawable.icon_head, false);
                holder.headImage.setVisibility(View.VISIBLE);
                holder.headText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(userPhotoFileName)) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), userPhotoFileName, holder.headImage);
                holder.headImage.setVisibility(View.VISIBLE);
                holder.headText.setVisibility(View.INVISIBLE);
            } else {
                holder.headImage.setVisibility(View.INVISIBLE);
                holder.headText.setVisibility(View.VISIBLE);

                final String name = follows.get(holder.getLayoutPosition()).getUserName();
                if (!TextUtils.isEmpty(name) && name.length() > 0) {
                    // offsetByCodePoints takes one whole code point, so a name that starts with a
                    // surrogate pair, such as an emoji, is not split. For "émile" the text is "É".
                    holder.headText.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
                }
            }
            if (follows.get(holder.getLayoutPosition()).getVipLevel() > 0) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // The logged-in user's id is passed so the display name can depend on who is viewing.
            holder.nameText.setText(follows.get(holder.getLayoutPosition()).getDisplayName(UserSession.getInstance().getUserId()));
            holder.workCountText.setText(follows.get(holder.getLayoutPosition()).getWorkCountText());
            holder.fanCountText.setText(follows.get(holder.getLayoutPosition()).getFanCountText());
            // Both avatar views read the layout position when clicked, not when bound, so a row
            // that has moved still opens the right user.
            holder.headText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openHomePage(holder.getLayoutPosition());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openHomePage(holder.getLayoutPosition());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // A follow status above 0 shows the followed style, and 0 or below shows the follow
            // style.
            updateFollowButton(holder, follows.get(holder.getLayoutPosition()).getFollowStatus() > 0);
            holder.followButton.setOnClickListener(new FollowButtonClickListener(this, holder));

            // The logged-in user's own row has no follow button.
            if (follows.get(holder.getLayoutPosition()).getUserId() == UserSession.getInstance().getUserId()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }

            // The medal file is loaded asynchronously, and its callback puts the drawable on the
            // name's right side. The else branch clears it so a recycled holder does not keep
            // another user's medal.
            if (follows.get(position).hasMedal()) {
                ImageLoader.loadFilePath(holder.nameText.getContext(), follows.get(position).getMedalUrl(), new AvatarLoadCallback(this, holder));
            } else {
                holder.nameText.setCompoundDrawables(null, null, null, null);
            }

        }

        private void openHomePage(int position) {
            followResultLauncher.launch(follows.get(position));
        }

        /**
         * Sets background, label and text color together. The labels come from AppController's
         * localized strings.
         */
        private void updateFollowButton(FollowViewHolder holder, boolean follow) {
            if (follow) {
                holder.followButton.setBackgroundResource(R.drawable.bg_had_attention);
                holder.followButton.setText(AppController.getLocalizedString(R.string.tip_homepage_had_attention));
                holder.followButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fill_color_9e9e9e));
            } else {
                holder.followButton.setBackgroundResource(R.drawable.bg_follow_user);
                holder.followButton.setText(AppController.getLocalizedString(R.string.tip_homepage_follow));
                holder.followButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fill_color_ffffff));
            }
        }

        /**
         * Each click reads the row at the holder's current layout position, so the action applies
         * to whatever row the holder shows at that moment.
         */
        private class FollowButtonClickListener implements View.OnClickListener {
            private final FollowViewHolder holder;
            private final FollowAdapter adapter;

            private FollowButtonClickListener(FollowAdapter adapter, FollowViewHolder holder) {
                this.adapter = adapter;
                this.holder = holder;
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks within 500 ms of the last one are ignored but still tracked.
                if (TimeUtils.isFastClick(500)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A logged-out user is sent to sign in, and no follow state changes.
                if (!UserSession.getInstance().isLoggedIn()) {
                    onSignInClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Follow path, taken when the status is 0 or below. The button and fan count
                // change before any reply, for example from 5 to 6, but the follow status stays
                // unchanged until a success reply writes it. pendingFollow remembers the row so a
                // failure can undo the count.
                if (adapter.follows.get(holder.getLayoutPosition()).getFollowStatus() <= 0) {
                    int count = (adapter.follows.get(holder.getLayoutPosition()).getFanCount()) + 1;
                    // With the flag set, the reply arrives in the actionSource observer in
                    // initData. Otherwise it arrives in showUserInfo.
                    if (DeviceState.getInstance().isMindMasterGFlag()) {
                        userViewModel.setFollowState(adapter.follows.get(holder.getLayoutPosition()).getUserId(), 1);
                    } else {
                        followRequester.setWorkStatus(UserSession.getInstance().getUserId(), adapter.follows.get(holder.getLayoutPosition()).getUserId(), 1);
                    }
                    updateFollowButton(holder, true);
                    adapter.follows.get(holder.getLayoutPosition()).setFanCount(count);
                    holder.fanCountText.setText(adapter.follows.get(holder.getLayoutPosition()).getFanCountText());
                    pendingFollow = adapter.follows.get(holder.getLayoutPosition());

                    // On the logged-in user's own list, the profile's follow counter is told to go
                    // up by one.
                    if (payOptionListener != null && currentUserId == UserSession.getInstance().getUserId()) {
                        payOptionListener.onOptionSelected(1);
                    }
                } else {
                    // Unfollowing needs a confirmation dialog first. The change is made only in
                    // FollowLimitConfirmCallback.onConfirm.
                    PasswordDialog dialog = PasswordDialog.newInstance(2);
                    dialog.setTitleText(getString(R.string.tip_follow_not_more));
                    dialog.setConfirmText(getString(R.string.confirm));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.setConfirmListener(new FollowLimitConfirmCallback(this));
                    dialog.show(getChildFragmentManager(), "tipDetermine");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            /**
             * Mirrors the follow path. It sends status 0, switches the button back, lowers the fan
             * count by one, for example 6 to 5, records pendingFollow and reports -1 to the
             * listener on the user's own list.
             */
            private class FollowLimitConfirmCallback implements PasswordDialog.OnConfirmListener {
                private final FollowButtonClickListener clickListener;

                private FollowLimitConfirmCallback(FollowButtonClickListener followButtonClickListener) {
                    clickListener = followButtonClickListener;
                }

                @Override
                public void onConfirm() {
                    // The row is read again from the holder's position at confirm time, not at the
                    // time of the tap.
                    int fansCount = clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition()).getFanCount();

                    if (DeviceState.getInstance().isMindMasterGFlag()) {
                        userViewModel.setFollowState(clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition()).getUserId(), 0);
                    } else {
                        followRequester.setWorkStatus(UserSession.getInstance().getUserId(), clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition()).getUserId(), 0);
                    }
                    fansCount = fansCount - 1;
                    updateFollowButton(clickListener.holder, false);
                    clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition()).setFanCount(fansCount);
                    clickListener.holder.fanCountText.setText(clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition()).getFanCountText());
                    pendingFollow = clickListener.adapter.follows.get(clickListener.holder.getLayoutPosition());

                    if (payOptionListener != null && currentUserId == UserSession.getInstance().getUserId()) {
                        payOptionListener.onOptionSelected(-1);
                    }
                }
            }
        }

        /**
         * Despite its name, this receives the medal file path, not an avatar. It posts the
         * drawable work to the name view so the view is changed on the main thread.
         */
        private class AvatarLoadCallback implements ImageLoader.StringCallback {
            private final FollowViewHolder holder;

            private AvatarLoadCallback(FollowAdapter followAdapter, FollowViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onResult(String file) {
                holder.nameText.post(new MedalDrawableRunnable(this, file));
            }

            private class MedalDrawableRunnable implements Runnable {
                private final AvatarLoadCallback callback;
                private final String path;

                private MedalDrawableRunnable(AvatarLoadCallback avatarLoadCallback, String file) {
                    callback = avatarLoadCallback;
                    path = file;
                }

                @Override
                public void run() {
                    // If the file cannot be decoded, createFromPath returns null and the built-in
                    // medal vector is used instead.
                    Drawable picture = BitmapDrawable.createFromPath(path);
                    if (picture == null) {
                        picture = ContextCompat.getDrawable(callback.holder.nameText.getContext(), R.drawable.vector_medal);
                    }
                    // 10 by 10 units scaled by screen density. At density 3 the medal is 30 by 30
                    // pixels. The top edge uses bounds[1] unscaled, which is 0.
                    int[] bounds = {0, 0, 10, 10};
                    float density = DensityUtils.getDensity(callback.holder.nameText.getContext());
                    picture.setBounds((int) (bounds[0] * density), bounds[1], (int) (bounds[2] * density), (int) (bounds[3] * density));
                    callback.holder.nameText.setCompoundDrawables(null, null, picture, null);
                    callback.holder.nameText.setCompoundDrawablePadding(12);

                }
            }
        }
    }

    /**
     * Creates the fragment with its list type and user id. onCreate reads them back, so they
     * survive when the fragment is recreated.
     */
    public static AttentionFragment newInstance(String attentionType, int currentUserId) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("attentionType", attentionType);
        bundle.putInt("currentUserId", currentUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, attentionType stays null and currentUserId stays 0. The result
        // handlers call attentionType.equals, so this fragment has to be made through newInstance.
        if (getArguments() != null) {
            attentionType = getArguments().getString("attentionType");
            currentUserId = getArguments().getInt("currentUserId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        emptyLayout = view.findViewById(R.id.ll_no_follow_someone);
        emptyText = view.findViewById(R.id.tv_no_follow);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_attention);

        swipeRefreshLayout.setColorSchemeResources(R.color.fill_color_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting offset and firstPage makes the next result replace the list from the
                // top instead of adding to it.
                offset = 0;
                firstPage = true;
                adapter.setLoadState(FollowAdapter.LOAD_STATE_REFRESH);
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    userViewModel.loadFollowList(currentUserId);
                } else {
                    followRequester.showWorkRange(attentionType, currentUserId, offset, pageSize, UserSession.getInstance().getUserId());
                }
            }
        });

        recyclerView = view.findViewById(R.id.recycler_attention);
        // The list and adapter exist before the first request goes out, so an early reply finds
        // them.
        follows = new ArrayList<>();
        adapter = new FollowAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The flag path loads the full list through the view model and adds no scroll listener.
        // The other path asks for the first page and adds the paging listener.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            userViewModel.loadFollowList(currentUserId);
        } else {
            followRequester.showWorkRange(attentionType, currentUserId, offset, pageSize, UserSession.getInstance().getUserId());
            recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        }
        return view;
    }

    /**
     * The listener is optional. Every call into it is guarded by a null check and, for follow
     * changes, by the own-list check.
     */
    public void setPresenter(PayOptionListener presenter) {
        payOptionListener = presenter;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes one user after a change made elsewhere. It returns at once when check is
     * true on a fan list or false on a follow list. Any row with the same user id is removed
     * first, so operationCode 1 moves a re-added user to the end. Any other code removes the user
     * and only notifies when a row was found.
     */
    public void updateFollowItem(EDFollow follow, int operationCode, boolean check) {
        //check 是否需要查看自己粉丝和关注
        if ((check && "fan".equals(attentionType)) || (!check && "follow".equals(attentionType))) {
            return;
        }
        int index = -1;
        for (int i = 0; i < follows.size(); i++) {
            if (follows.get(i).getUserId() == follow.getUserId()) {
                index = i;
                follows.remove(i);
                break;
            }
        }
        if (operationCode == 1) {
            follows.add(follow);
            adapter.notifyItemInserted(follows.size() - 1);
            // replaceFollows redraws everything, so the single insert or remove notice before it
            // only starts the item animation.
            adapter.replaceFollows(follows);
        } else {
            if (index > -1 && adapter != null) {
                adapter.notifyItemRemoved(index);
                adapter.replaceFollows(follows);
            }
        }
    }

    /**
     * After a failed follow or unfollow request: the row's follow status changes only on success,
     * so a rebind shows its old button; the fan count the tap changed, and the profile's follow
     * counter on the logged-in user's own list, are taken back.
     */
    public void revertPendingFollow() {
        if (pendingFollow != null) {
            // Worked example: a follow tap on a row with status 0 raised the count from 5 to 6. On
            // failure the status is still 0, so change is -1, the count returns to 5 and the
            // listener gets -1. An unfollow from status 1 gives +1 in the same way.
            int change = pendingFollow.getFollowStatus() > 0 ? 1 : -1;
            pendingFollow.setFanCount(pendingFollow.getFanCount() + change);
            pendingFollow = null;
            adapter.notifyDataSetChanged();
            if (payOptionListener != null && currentUserId == UserSession.getInstance().getUserId()) {
                payOptionListener.onOptionSelected(change);
            }
        }
    }

    /**
     * Same as a pull to refresh, but it leaves the load state and the refresh indicator alone.
     */
    public void reloadData() {
        offset = 0;
        firstPage = true;
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            userViewModel.loadFollowList(currentUserId);
        } else {
            followRequester.showWorkRange(attentionType, currentUserId, offset, pageSize, UserSession.getInstance().getUserId());
        }
    }

    /**
     * Observers are tied to the view lifecycle, so they stop when the view is destroyed. They use
     * both view models, which initPresenter must already have set.
     */
    @Override
    public void initData() {
        super.initData();
        attentionViewModel.pendingFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRefresh) {
                // Unlike the profile result callback, this does not stop at the first match, so
                // every row with a cached user id is removed. Walking j backwards keeps the
                // remaining indices valid after each removal.
                if (!isRefresh) return;
                List<EDFollow> follows1 = PublishCache.getInstance().getFollowCache();
                for (int i = 0; i < follows1.size(); i++) {
                    for (int j = follows.size() - 1; j >= 0; j--) {
                        if (follows.get(j).getUserId() == follows1.get(i).getUserId()) {
                            follows.remove(j);
                            adapter.follows.remove(j);
                            adapter.notifyItemRemoved(j);
                        }
                    }
                }
            }
        });

        attentionViewModel.getResultLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRefresh) {
                // The shared view model decides whether pull to refresh is allowed.
                swipeRefreshLayout.setEnabled(isRefresh);
            }
        });

        // List results for the flag path. offset still grows by each result's size even though
        // this path does not page.
        userViewModel.attentionSource.results.observe(getViewLifecycleOwner(), new Observer<FollowRepo.FollowResult>() {
            @Override
            public void onChanged(FollowRepo.FollowResult result) {
                // A failed load leaves the list as it was and only stops the refresh indicator.
                if (!result.isSuccess()) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                if (firstPage) {
                    follows.clear();
                }

                // A follow list takes getFollows and any other type takes getFans from the same
                // result.
                if (attentionType.equals("follow")) {
                    follows.addAll(result.getFollows());
                    offset += result.getFollows().size();
                } else {
                    follows.addAll(result.getFans());
                    offset += result.getFans().size();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Worked example: a first page of 100 gives HAS_MORE. Adding 50 more makes 150
                // rows, which gives NO_MORE, and so would 200.
                if (follows.size() == pageSize) {
                    adapter.setLoadState(FollowAdapter.LOAD_STATE_HAS_MORE);
                } else {
                    adapter.setLoadState(FollowAdapter.LOAD_STATE_NO_MORE);
                }

                // A first page redraws everything. Later results pass the whole accumulated list,
                // and appendFollows reports only the rows past the old size.
                if (firstPage) {
                    firstPage = false;
                    recyclerView.scrollBy(0, 0);
                    adapter.replaceFollows(follows);
                } else {
                    adapter.appendFollows(follows);
                }

                // An empty result shows a "no follows" or "no fans" message, depending on the list
                // type.
                if (follows.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(attentionType.equals("follow") ? getString(R.string.tip_had_no_follow) : getString(R.string.tip_had_no_fan));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Replies to follow or unfollow taps on the flag path.
        userViewModel.actionSource.results.observe(getViewLifecycleOwner(), new Observer<UserFollower.FollowResult>() {
            @Override
            public void onChanged(UserFollower.FollowResult result) {
                // On failure the tapped row is set back, and the error is shown only when the server
                // sent a non-empty message.
                if (!result.isSuccess()) {
                    revertPendingFollow();
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        showToastMessage(result.getMessage());
                    }
                    return;
                }
                // A success means nothing is left to undo. The follow status written is the
                // result's owner id.
                pendingFollow = null;
                for (int i = 0; i < follows.size(); i++) {
                    if (result.getUserId() == follows.get(i).getUserId()) {
                        follows.get(i).setFollowStatus(result.getOwnerId());
                        // The adapter copy is updated only when both lists have the same size, so
                        // that index i refers to the same user in each.
                        if (follows.size() == adapter.follows.size()) {
                            adapter.updateFanCount(i, result.getOwnerId());
                        }
                    }
                }
                // Tells the listener only when the reply's user id equals the user whose list is
                // shown.
                if (payOptionListener != null && currentUserId == result.getUserId()) {
                    payOptionListener.onCancelled();
                }
            }
        });
    }

    /**
     * Both view models come from the activity, so they are shared with the activity's other
     * fragments. That is how pendingFlag and the refresh enable state reach this list.
     */
    @Override
    public void initPresenter() {
        attentionViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
        userViewModel = new ViewModelProvider(requireActivity()).get(AttentionViewModel.class);
    }

    /**
     * Page replies on the server path. The row list changes right away in this callback. The
     * refresh indicator, load state, adapter and empty view are updated in a runnable posted to
     * the recycler view.
     */
    @Override
    public void showTheme(FollowInfoHolder result) {
        if (result.isSuccess()) {
            // A successful reply with no follow list leaves the rows unchanged, but the posted UI
            // update still runs.
            if (result.getFollows() != null) {
                if (firstPage) {
                    follows.clear();
                }

                follows.addAll(result.getFollows());
                offset += result.getFollows().size();
            }
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Same has-more test as the view-model path: exactly pageSize accumulated
                        // rows gives HAS_MORE, and any other count gives NO_MORE.
                        if (follows.size() == pageSize) {
                            adapter.setLoadState(FollowAdapter.LOAD_STATE_HAS_MORE);
                        } else {
                            adapter.setLoadState(FollowAdapter.LOAD_STATE_NO_MORE);
                        }

                        if (firstPage) {
                            firstPage = false;
                            recyclerView.scrollBy(0, 0);
                            adapter.replaceFollows(follows);
                        } else {
                            adapter.appendFollows(follows);
                        }

                        if (follows.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(attentionType.equals("follow") ? getString(R.string.tip_had_no_follow) : getString(R.string.tip_had_no_fan));
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else if (recyclerView != null) {
            // A failed request leaves the list as it was; the refresh indicator stops and the load
            // state leaves LOADING, so the page can be asked for again.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    adapter.setLoadState(FollowAdapter.LOAD_STATE_HAS_MORE);
                }
            });
        }
    }

    /**
     * Only showTheme and showUserInfo act on replies here. This method and the other empty
     * CommentView callbacks do nothing on this screen.
     */
    @Override
    public void showWorkList(PublishHolder result) {

    }

    @Override
    public void showWorkDetail(BoundsHolder result) {

    }

    @Override
    public void showWorkSave(ItemListHolder result) {

    }

    @Override
    public void showWorkTags(WorkTagsEvent result) {

    }

    @Override
    public void showWorkStatus(TitleHolder result) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder result) {

    }

    @Override
    public void showMedals(MedalListHolder result) {

    }

    @Override
    public void showShare(CodeHolder result) {

    }

    @Override
    public void showBanner(LevelTextHolder result) {

    }

    @Override
    public void showProfile(PublishListWithToken result) {

    }

    @Override
    public void showNotice(ArrayHolder result) {

    }

    @Override
    public void showSearch(SectionListHolder result) {

    }

    @Override
    public void showFeed(ReadyState result) {

    }

    @Override
    public void showTopic(BlankState result) {

    }

    /**
     * Follow-action replies on the server path. The width field is read as the user id and the
     * height field as the new follow status. For example, width 42 and height 1 mark every row of
     * user 42 as followed.
     */
    @Override
    public void showUserInfo(SizeHolder result) {
        if (result.isSuccess()) {
            for (int i = 0; i < follows.size(); i++) {
                if (result.getWidth() == follows.get(i).getUserId()) {
                    follows.get(i).setFollowStatus(result.getHeight());
                    // As in the view-model observer, the adapter copy is written only when both
                    // lists are the same size, so the indices line up.
                    if (follows.size() == adapter.follows.size()) {
                        adapter.updateFanCount(i, result.getHeight());
                    }
                }
            }
            if (payOptionListener != null && currentUserId == result.getWidth()) {
                payOptionListener.onCancelled();
            }
        } else if (recyclerView != null) {
            // The reply comes off the main thread, so the tapped row is set back on the recycler
            // view's queue.
            recyclerView.post(this::revertPendingFollow);
        }
    }

    @Override
    public void showAlbum(TextPairResult result) {

    }

    @Override
    public void showGift(AlbumListHolder result) {

    }

    @Override
    public void showLevel(LabelHolder result) {

    }

    @Override
    public void showTags(LoadingState result) {

    }

    @Override
    public void showRank(JsonArrayHolder result) {

    }

    @Override
    public void showVote(CountHolder result) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

}
