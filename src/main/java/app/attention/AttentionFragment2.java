/*
 * Shows one user's follow or fan list and lets the logged-in user follow or unfollow each row. A
 * load from reload or pull-to-refresh goes through the activity-scoped AttentionViewModel, and its
 * result reaches the observer set in initData. That observer fills followList and copies it into
 * the adapter's own items list, so the two lists must stay in the same order. A follow tap changes
 * the row's button and fan count at once, sends the request and records pendingFollow; the action
 * observer then confirms the follow state or takes the change back. Tapping an avatar opens that
 * user's home page, and its result can remove rows.
 */
package app.attention;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.action.FollowRepo;
import app.community.action.UserFollower;
import app.community.feed.PublishStateViewModel;
import app.community.home.PayOptionListener;
import app.community.home.PublishCache;
import app.icons.ThemeManager;
import app.ui.binding.HomepageAttentionBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ImageLoader;
import app.util.TimeUtils;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AttentionFragment2 extends BaseFragment2 {
    /**
     * The value "follow" selects the follows part of each load result and the no-follow empty
     * text, and any other value is treated as fans there. updateFollow also checks for "fan".
     */
    public String attentionType;
    public FollowAdapter adapter;
    public PayOptionListener callback;
    public PublishStateViewModel userViewModel;
    public AttentionViewModel attentionViewModel;
    /**
     * Id of the profile whose list is shown, passed on each load request. It is compared with the
     * logged-in user's id to decide when the callback hears about count changes.
     */
    public int currentUserId;

    public RecyclerView recyclerView;
    /**
     * Rows accumulated across loads. adapter.items is a separate list refilled from it by
     * replaceItems or appendItems, so a removal must hit both lists at the same index.
     */
    public List<EDFollow> followList;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public int loadedCount;
    /**
     * When true, the next successful load replaces the list instead of adding to it. It starts
     * true so the first load replaces, and it is cleared after each replace.
     */
    public boolean refresh = true;
    /**
     * Row whose follow or unfollow tap awaits the server's reply; a failed reply takes back what
     * the tap changed.
     */
    public EDFollow pendingFollow;

    /**
     * The callback hears count changes only when the shown profile belongs to the logged-in user,
     * and hears of a completed action on the shown profile's own id.
     */
    public void setCallback(PayOptionListener callback) {
        this.callback = callback;
    }

    /**
     * Full rebind, used after a failed action so the rolled-back row shows its restored count and
     * button.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The arguments are read back in onCreate. type must be non-null, since the load observer
     * calls equals on it.
     */
    public static AttentionFragment2 newInstance(String type, int ownUserId) {
        AttentionFragment2 fragment = new AttentionFragment2();
        Bundle args = new Bundle();
        args.putString("attentionType", type);
        args.putInt("currentUserId", ownUserId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies only when isFans does not match this fragment's list type. The entry with the same
     * id n() is removed first, so a re-follow moves it to the end instead of duplicating it;
     * followed == 1 adds it back. The adapter's rows are then copied from followList; a removal
     * does so only when the entry was found.
     */
    public void updateFollow(EDFollow follow, int followed, boolean isFans) {
        // A "follow" fragment returns here for isFans false and acts for true, a "fan" fragment
        // does the reverse, and any other type acts for both.
        if ((isFans && "fan".equals(attentionType)) || (!isFans && "follow".equals(attentionType))) {
            return;
        }
        int mindex = -1;
        // Only the first matching entry is removed; breaking right after the removal keeps the
        // loop from reading shifted indices.
        for (int i = 0; i < followList.size(); i++) {
            if (followList.get(i).getUserId() == follow.getUserId()) {
                mindex = i;
                followList.remove(i);
                break;
            }
        }

        if (followed == 1) {
            followList.add(follow);
            // The entry lands at the end, e.g. at index 4 when 4 rows remain after the removal.
            // replaceItems then recopies and rebinds every row.
            adapter.notifyItemInserted(followList.size() - 1);
            adapter.replaceItems(followList);
        } else {
            // mindex stays -1 when the id was not listed, so nothing was removed and nothing is
            // notified.
            if (mindex > -1) {
                if (adapter != null) {
                    adapter.notifyItemRemoved(mindex);
                    adapter.replaceItems(followList);
                }
            }
        }
    }

    /**
     * Resets paging and asks for the list from the start; the rows arrive through the load
     * observer in initData.
     */
    public void reload() {
        loadedCount = 0;
        refresh = true;
        attentionViewModel.loadFollowList(currentUserId);
    }

    /**
     * Needs userViewModel and attentionViewModel from initPresenter and the views and adapter from
     * onCreateView. Both observers stop with the view's lifecycle.
     */
    @Override
    public void initData() {
        super.initData();
        this.userViewModel.getResultLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The publish state result switches pull-to-refresh on or off.
                swipeRefreshLayout.setEnabled(aBoolean);
            }
        });

        attentionViewModel.attentionSource.results.observe(getViewLifecycleOwner(), new Observer<FollowRepo.FollowResult>() {
            @Override
            public void onChanged(FollowRepo.FollowResult result) {
                // A failed load leaves the list as it was and only stops the refresh indicator.
                if (!result.isSuccess()) {
                    if (!Objects.isNull(swipeRefreshLayout)) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                // With this flag set, every successful result replaces the list, so nothing is
                // appended.
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    refresh = true;
                }
                if (refresh) {
                    followList.clear();
                }
                // One result carries both follows and fans. Because the view model is shared per
                // activity, every fragment observing it gets the same result and takes only the
                // part matching its type.
                if (getAttentionType(AttentionFragment2.this).equals("follow")) {
                    followList.addAll(result.getFollows());
                    loadedCount = loadedCount + result.getFollows().size();
                } else {
                    followList.addAll(result.getFans());
                    loadedCount = loadedCount + result.getFans().size();
                }
                if (!Objects.isNull(swipeRefreshLayout)) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Footer state is 3 only when the row count equals ThemeManager.maxItems exactly,
                // e.g. 20 rows with maxItems 20. With 19 or 21 rows it is 4.
                if(followList.size()==ThemeManager.maxItems){
                    adapter.setFooterState(3);
                }else{
                    adapter.setFooterState(4);
                }
                // After a replace, refresh is false, so the next result appends unless reload or
                // pull-to-refresh sets it again.
                if(refresh){
                    refresh = false;
                   recyclerView.scrollBy(0, 0);
                    adapter.replaceItems(followList);
                } else {
                    adapter.appendItems(followList);
                }
                // The empty view and its text follow the list type, and the view is hidden again
                // once any row exists.
                if (followList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(getAttentionType(AttentionFragment2.this).equals("follow") ?
                            getString(R.string.tip_had_no_follow) :
                            getString(R.string.tip_had_no_fan));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        attentionViewModel.actionSource.results.observe(getViewLifecycleOwner(), new Observer<UserFollower.FollowResult>() {
            @Override
            public void onChanged(UserFollower.FollowResult result) {
                // A failure sets the tapped row back: its follow state changes only on success, so a
                // rebind shows its old button, and the fan count the tap changed, with the
                // profile's follow count on one's own page, is taken back. The message is shown
                // only when it is non-empty.
                if (!result.isSuccess()) {
                    if (pendingFollow != null) {
                        // The tap left the follow state unchanged, so its sign gives the
                        // direction. A follow tap on state 0 raised fans from 10 to 11, so change
                        // is -1 and the count returns to 10; an unfollow tap on state 1 lowered 10
                        // to 9, so change is +1. The callback gets the same change, undoing the
                        // tap's +1 or -1.
                        int change = pendingFollow.getFollowState() > 0 ? 1 : -1;
                        pendingFollow.setFansCount(pendingFollow.getFansCount() + change);
                        pendingFollow = null;
                        refreshAdapter();
                        if (getCallback(AttentionFragment2.this) != null && currentUserId == UserSession.getInstance().getUserId()) {
                            getCallback(AttentionFragment2.this).onOptionSelected(change);
                        }
                    }
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        showError(AttentionFragment2.this,result.getMessage());
                    }
                    return;
                }
                // Success clears the pending row, so a later failure cannot roll it back.
                pendingFollow = null;

                for (int i = 0; i < followList.size(); i++) {
                    if (result.getUserId() == followList.get(i).getUserId()) {
                        // Every row with the acted-on user id takes the result's getOwnerId()
                        // value as its follow state. adapter.items holds the same EDFollow
                        // objects, since replaceItems and appendItems copy references.
                        // updateItemCount sets the state again at index i, guarded by equal sizes
                        // so i points to the same row in both lists.
                        followList.get(i).setFollowState(result.getOwnerId());
                        if (followList.size() == adapter.items.size()) {
                            adapter.updateItemCount(i, result.getOwnerId());
                        }
                        // No rebind follows, because the button already shows the tapped state;
                        // the publish cache is given the row with its new state.
                        PublishCache.getInstance().updateFollow(followList.get(i), result.getOwnerId());
                    }
                }
                // onCancelled fires only when the acted-on user is the owner of the shown profile.
                if (getCallback(AttentionFragment2.this) != null && currentUserId == result.getUserId()) {
                    getCallback(AttentionFragment2.this).onCancelled();
                }
            }
        });
    }

    /**
     * Both view models are scoped to the activity, so fragments under it share one load source and
     * one action source.
     */
    @Override
    public void initPresenter() {
        userViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
        attentionViewModel = new ViewModelProvider(requireActivity()).get(AttentionViewModel.class);
    }

    /**
     * Without arguments, attentionType stays null and currentUserId stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            attentionType = getArguments().getString("attentionType");
            currentUserId = getArguments().getInt("currentUserId");
        }
    }

    /**
     * followList and the adapter are made anew each time the view is built, so earlier rows are
     * dropped until the next load fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        emptyLayout = view.findViewById(R.id.ll_no_follow_someone);
        emptyText = view.findViewById(R.id.tv_no_follow);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_attention);
        swipeRefreshLayout.setColorSchemeResources(R.color.fill_color_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as reload, except the footer is set to state 1 before the request.
                loadedCount = 0;
                refresh = true;
                adapter.setFooterState(1);
                attentionViewModel.loadFollowList(currentUserId);
            }
        });
        recyclerView = view.findViewById(R.id.recycler_attention);
        followList = new ArrayList<>();
        adapter = new FollowAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    /**
     * Rows are drawn from items, which holds the same objects as followList but changes only
     * through the methods below or a direct removal.
     */
    public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {
        public List<EDFollow> items = new ArrayList<>();


        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HomepageAttentionBinding binding = HomepageAttentionBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new FollowViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, int position) {
            // Most of the row uses the holder's layout position, which the click listeners keep
            // until the row is rebound. The medal lookup further down uses the position argument
            // instead.
            final int dataPos = holder.getLayoutPosition();
            ViewGroup.MarginLayoutParams itemLayoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (itemLayoutParams != null) {
                if (dataPos == 0) {
                    // Only the first row gets a 15 px top margin. Every other row is reset to 0
                    // because holders are recycled.
                    itemLayoutParams.topMargin = 15;
                } else {
                    itemLayoutParams.topMargin = 0;
                }
                holder.itemView.setLayoutParams(itemLayoutParams);
            }

            // The divider is hidden on the last row only, e.g. row 4 of 5.
            holder.binding.lineView.setVisibility(dataPos == items.size() - 1 ? View.GONE : View.VISIBLE);
            Context context = holder.itemView.getContext();
            String headUrl = items.get(dataPos).getAvatar();
            String headPath = items.get(dataPos).getAvatarUrl();
            // Avatar choice, where the first match wins: getAvatar() loaded with a placeholder,
            // then getAvatarUrl() as a file or URL, then a letter taken from the nickname.
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoader.loadWithPlaceholder(context, headUrl, holder.binding.avatarImage, R.drawable.icon_head, R.drawable.icon_head, false);
                holder.binding.avatarImage.setVisibility(View.VISIBLE);
                holder.binding.headText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(headPath)) {
                ImageLoader.loadFileOrUrl(holder.itemView.getContext(), headPath, holder.binding.avatarImage);
                holder.binding.avatarImage.setVisibility(View.VISIBLE);
                holder.binding.headText.setVisibility(View.INVISIBLE);
            } else {
                holder.binding.avatarImage.setVisibility(View.INVISIBLE);
                holder.binding.headText.setVisibility(View.VISIBLE);
                String nickName = items.get(dataPos).getNickName();
                if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
                    // offsetByCodePoints takes the whole first code point, so a character outside
                    // the basic plane is not split in half before upper-casing.
                    holder.binding.headText.setText(nickName.substring(0, nickName.offsetByCodePoints(0, 1)).toUpperCase());
                }
            }

            if (items.get(dataPos).getVipType() > 0) {
                holder.binding.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.binding.vipIcon.setVisibility(View.GONE);
            }
            // The shown name depends on the logged-in user's id.
            holder.binding.nameText.setText(items.get(dataPos).getDisplayName(UserSession.getInstance().getUserId()));
            holder.binding.workCountText.setText(items.get(dataPos).getWorkCountText());
            holder.binding.fanCountText.setText(items.get(dataPos).getFanCountText());

            //关注的人图标点击跳转
            holder.binding.headText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openHomePage(dataPos);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            //关注的人头像点击跳转
            holder.binding.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openHomePage(dataPos);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // A follow state above 0 counts as followed; 0 or below shows the follow button.
            boolean fo = items.get(dataPos).getFollowState() > 0;
            bindFollowState(holder, fo);
            // The listener keeps this bind's position and holder, so a tap acts on the row as it
            // was last bound.
            holder.binding.followText.setOnClickListener(new FollowButtonListener(this, dataPos, holder));

            // 关注的人是登录用户本人时隐藏关注按钮
            if (items.get(dataPos).getUserId() == UserSession.getInstance().getUserId()) {
                holder.binding.followText.setVisibility(View.GONE);
            } else {
                holder.binding.followText.setVisibility(View.VISIBLE);
            }

            // The medal arrives asynchronously as a file path. Rows without a medal clear the
            // name's compound drawables, since a recycled holder may still show one.
            if (items.get(position).hasMedal()) {
                ImageLoader.loadFilePath(holder.binding.nameText.getContext(), items.get(position).getMedalUrl(), new MedalImageCallback(this, holder));
            } else {
                holder.binding.nameText.setCompoundDrawables(null, null, null, null);
            }
        }

        public void setFooterState(int state){

        }

        /**
         * Receives the medal file path and posts the drawable work to the name view, so the view
         * is changed on the UI thread.
         */
        private class MedalImageCallback implements ImageLoader.StringCallback {
            private final FollowViewHolder holder;

            MedalImageCallback(FollowAdapter adapter, FollowViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onResult(String path) {
                holder.binding.nameText.post(new MedalDrawableTask(this, path));
            }

            private class MedalDrawableTask implements Runnable {
                private final MedalImageCallback callback;
                private final String path;

                MedalDrawableTask(MedalImageCallback callback, String path) {
                    this.callback = callback;
                    this.path = path;
                }

                @Override
                public void run() {
                    // A path that cannot be decoded gives null, so the bundled vector medal is
                    // used instead.
                    Drawable drawable = BitmapDrawable.createFromPath(path);
                    if (drawable == null) {
                        drawable = ContextCompat.getDrawable(callback.holder.binding.nameText.getContext(), R.drawable.vector_medal);
                    }
                    // Bounds are 10 by 10 dp scaled by density and truncated, e.g. density 2.625
                    // gives 26 by 26 px. The medal sits right of the name with 12 px padding.
                    int[] scales = {0, 0, 10, 10};
                    float ration = DensityUtils.getDensity(callback.holder.binding.nameText.getContext());
                    int width = (int) (scales[0] * ration);
                    int height = (int) (scales[1] * ration);
                    int width1 = (int) (scales[2] * ration);
                    int height1 = (int) (scales[3] * ration);
                    drawable.setBounds(width, height, width1, height1);
                    callback.holder.binding.nameText.setCompoundDrawables(null, null, drawable, null);
                    callback.holder.binding.nameText.setCompoundDrawablePadding(12);
                }
            }
        }

        /**
         * The row's EDFollow is passed to the home page contract; whatever comes back is handled
         * by the launcher's callback.
         */
        public final void openHomePage(int dataPos) {
            loginLauncher.launch(items.get(dataPos));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Sets the row's follow state; a position at or past the end is ignored.
         */
        public void updateItemCount(int position, int count) {
            if (items.size() > position) {
                items.get(position).setFollowState(count);
            }
        }

        /**
         * newItems must not be items itself, since clear runs before the copy.
         */
        public void replaceItems(List<EDFollow> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void appendItems(List<EDFollow> newItems) {
            // newItems is the full accumulated list, so the content is replaced; the rows past the
            // old end are notified as inserted.
            int startPos = items.size();
            items.clear();
            items.addAll(newItems);
            // For example, with 20 rows shown and 35 accumulated, rows 20 to 34 are notified as
            // inserted.
            notifyItemRangeInserted(startPos, items.size() - startPos);
        }

        /**
         * Changes only the button's look; the row's data and the request are handled by the
         * caller.
         */
        public final void bindFollowState(FollowViewHolder holder, boolean isFocus) {
            if (isFocus) {
                holder.binding.followText.setBackgroundResource(R.drawable.bg_had_attention2);
                holder.binding.followText.setText(AppController.getLocalizedString(R.string.tip_homepage_had_attention));
                holder.binding.followText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black_alpha_7E));
                // The tick icon is 10 by 10 dp scaled by density and drawn left of the text with
                // 12 px padding; the unfollowed look clears both.
                Drawable drawable = ContextCompat.getDrawable(holder.binding.followText.getContext(), R.drawable.vector_tick_7f000000);
                int[] scales = {0, 0, 10, 10};
                float ration = DensityUtils.getDensity(holder.binding.followText.getContext());
                int width = (int) (scales[0] * ration);
                int height = (int) (scales[1] * ration);
                int width1 = (int) (scales[2] * ration);
                int height1 = (int) (scales[3] * ration);
                drawable.setBounds(width, height, width1, height1);
                holder.binding.followText.setCompoundDrawables(drawable, null, null, null);
                holder.binding.followText.setCompoundDrawablePadding(12);
            } else {
                holder.binding.followText.setBackgroundResource(R.drawable.bg_follow_user);
                holder.binding.followText.setText(AppController.getLocalizedString(R.string.tip_homepage_follow));
                holder.binding.followText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fill_color_ffffff));
                holder.binding.followText.setCompoundDrawables(null, null, null, null);
                holder.binding.followText.setCompoundDrawablePadding(0);
            }
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder {
            public HomepageAttentionBinding binding;

            public FollowViewHolder(HomepageAttentionBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        /**
         * Holds the position and holder from the bind that created it.
         */
        private class FollowButtonListener implements View.OnClickListener {
            private final FollowAdapter adapter;
            private final int position;
            private final FollowViewHolder holder;

            public FollowButtonListener(FollowAdapter adapter, int position, FollowViewHolder holder) {
                this.adapter = adapter;
                this.position = position;
                this.holder = holder;
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A tap that isFastClick reports as too quick is dropped but still tracked.
                if (TimeUtils.isFastClick(500)) {//防连击
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // A logged-out user gets the sign-in prompt, and the row stays unchanged.
                if (!UserSession.getInstance().isLoggedIn()) {
                    promptLogin(AttentionFragment2.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                boolean f = adapter.items.get(position).getFollowState() <= 0;
                //关注或取消关注
                if (f) {
                    // Optimistic follow: the count rises at once, e.g. from 10 to 11, while the
                    // follow state waits for the server. The action observer then confirms the
                    // state or rolls the count back.
                    int count = adapter.items.get(position).getFansCount() + 1;
                    attentionViewModel.setFollowState(adapter.items.get(position).getUserId(), 1);
                    adapter.bindFollowState(holder, true);
                    adapter.items.get(position).setFansCount(count);
                    holder.binding.fanCountText.setText(adapter.items.get(position).getFanCountText());
                    // Only one pending row is kept; a second tap before the first reply replaces
                    // it.
                    pendingFollow = adapter.items.get(position);
                    // On one's own profile the callback hears +1, which the action observer takes
                    // back on failure.
                    if (getCallback(AttentionFragment2.this) != null && currentUserId == UserSession.getInstance().getUserId()) {//当前页面是登录用户自己的主页
                        getCallback(AttentionFragment2.this).onOptionSelected(1);
                    }
                } else {
                    //取消关注弹窗
                    PasswordDialog dialog = PasswordDialog.newInstance(2);
                    //弹窗翻译
                    dialog.setTitleText(getString(R.string.tip_follow_not_more));
                    dialog.setConfirmText(getString(R.string.confirm));
                    dialog.setCancelText(getString(R.string.cancel));
                    //确定回调
                    dialog.setConfirmListener(new FollowTipCallback(this));
                    // Nothing changes until the user confirms; cancelling leaves the row as it is.
                    dialog.show(getChildFragmentManager(), "tipDetermine");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            private class FollowTipCallback implements PasswordDialog.OnConfirmListener {
                private final FollowButtonListener listener;

                public FollowTipCallback(FollowButtonListener listener) {
                    this.listener = listener;
                }

                /**
                 * Mirror of the follow path: the count drops at once, e.g. from 10 to 9, state 0
                 * is requested, the row becomes pending, and one's own profile hears -1.
                 */
                @Override
                public void onConfirm() {
                    FollowAdapter adapter = listener.adapter;
                    int position = listener.position;
                    FollowViewHolder holder = listener.holder;
                    int count = adapter.items.get(position).getFansCount();
                    attentionViewModel.setFollowState(adapter.items.get(position).getUserId(), 0);
                    adapter.bindFollowState(holder, false);
                    adapter.items.get(position).setFansCount(count - 1);
                    holder.binding.fanCountText.setText(adapter.items.get(position).getFanCountText());
                    pendingFollow = adapter.items.get(position);
                    if (getCallback(AttentionFragment2.this) != null && currentUserId == UserSession.getInstance().getUserId()) {//当前页面是登录用户自己的主页
                        getCallback(AttentionFragment2.this).onOptionSelected(-1);
                    }
                }
            }
        }
    }

    /**
     * Opens the global or the regular home page depending on the device flag, passing the row
     * under "edFollow". parseResult ignores the result code and returns null when there is no
     * data; otherwise it returns the "shieldType" extra, or 0 when that extra is absent.
     */
    public class HomePageContract extends androidx.activity.result.contract.ActivityResultContract<EDFollow, Integer> {

        @Override
        public Intent createIntent(Context context, EDFollow follow) {
            Intent intent = new Intent(getActivity(), DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
            intent.putExtra("edFollow", follow);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getIntExtra("shieldType", 0);
        }
    }

    /**
     * Registered while the fragment is being constructed, since the Activity Result API requires
     * registration before the fragment is created.
     */
    public androidx.activity.result.ActivityResultLauncher<EDFollow> loginLauncher = registerForActivityResult(new HomePageContract(), new androidx.activity.result.ActivityResultCallback<Integer>() {
        @Override
        public void onActivityResult(Integer integer) {
            // shieldType 2 removes from followList and from the adapter every entry whose id
            // appears in the publish cache's follow list; each cached id removes at most one
            // entry, scanning from the end.
            if (integer != null) {
                if (integer == 2) {
                    List<EDFollow> followCache = PublishCache.getInstance().getFollowCache();
                    for (int i = 0; i < followCache.size(); i++) {
                        for (int j = followList.size() - 1; j >= 0; j--) {
                            if (followList.get(j).getUserId() == followCache.get(i).getUserId()) {
                                followList.remove(j);
                                // followList and adapter.items are trimmed at the same index,
                                // which holds only while both lists hold the same rows in the same
                                // order.
                                adapter.items.remove(j);
                                adapter.notifyItemRemoved(j);
                                // The rows below moved up one; rebinding them renews the position
                                // their click listeners captured.
                                adapter.notifyItemRangeChanged(j, adapter.items.size() - j);
                                break;
                            }
                        }
                    }
                }
            }

        }
    });

    /**
     * Static accessors used by the inner classes. getCallback may return null, so callers check
     * it.
     */
    public static String getAttentionType(AttentionFragment2 attentionFragment2) {
        return attentionFragment2.attentionType;
    }

    public static void showError(AttentionFragment2 attentionFragment2, String msg) {
        attentionFragment2.showToastMessage(msg);
    }

    public static PayOptionListener getCallback(AttentionFragment2 attentionFragment2) {
        return  attentionFragment2.callback;
    }

    public static void promptLogin(AttentionFragment2 attentionFragment2) {
        attentionFragment2.onSignInClick();
    }
}
