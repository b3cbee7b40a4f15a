package app.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseFragment2;
import app.community.feed.CommunityViewModel;
import app.mindmap.model.LinkInfo;
import app.ui.binding.NotifyBinding;

import java.util.ArrayList;
import java.util.List;

public class NotifyFragment extends BaseFragment2 implements View.OnClickListener {

    public NotifyBinding binding;
    public NotifyAdapter2 adapter;
    public NotifyAdapter2.ItemClickListener itemClickListener;
    public NotifyViewModel viewModel;
    public CommunityViewModel pageViewModel;
    public boolean showBack = false;
    public boolean firstLoad = true;

    public boolean autoLoadEnabled = true;
    public TranslateAnimation slideInAnim;
    public TranslateAnimation slideOutAnim;

    public List<Integer> unreadIds;
    public int lastUnreadPos;

    public static NotifyFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBack", showBack);
        NotifyFragment notifyFragment = new NotifyFragment();
        notifyFragment.setArguments(bundle);
        return notifyFragment;
    }

    public final void hideUnreadTip() {
        binding.cardUnread.startAnimation(slideInAnim);
        autoLoadEnabled = false;
    }

    public final void initAnimations() {
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.15f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnim.setDuration(300);
        slideInAnim.setFillAfter(true);
        slideInAnim.setInterpolator(new LinearInterpolator());
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.15f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnim.setDuration(300);
        slideOutAnim.setFillAfter(true);
        slideOutAnim.setInterpolator(new LinearInterpolator());
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                binding.cardUnread.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void initData() {
        viewModel.listModel.pageLiveData.observe(getViewLifecycleOwner(), new Observer<NotifyLoader.NotifyPage>() {
            @Override
            public void onChanged(NotifyLoader.NotifyPage notifyPage) {
                adapter.setFooterState(notifyPage.hasMore ? NotifyAdapter2.FOOTER_STATE_END : NotifyAdapter2.FOOTER_STATE_STATIC);
                adapter.append(notifyPage.items);
                if (adapter.getItemCount() > 0) {
                    binding.recycleviewNotify.setVisibility(View.VISIBLE);
                    binding.ivNotifyNo.setVisibility(View.GONE);
                } else {
                    binding.recycleviewNotify.setVisibility(View.GONE);
                    binding.ivNotifyNo.setVisibility(View.VISIBLE);
                }
                // notify new msg read
                unreadIds.clear();
                int unreadCount = 0;
                for (int i = 0; i < notifyPage.items.size(); i++) {
                    if (notifyPage.items.get(i).getLevel() == 0) {
                        unreadCount++;
                        lastUnreadPos = i;
                        unreadIds.add(notifyPage.items.get(i).getIndex());
                    }
                }
                if (firstLoad) {
                    if (unreadCount != 0) {
                        binding.tvUnread.setText(unreadCount + getString(R.string.tip_unread));
                        binding.cardUnread.setVisibility(View.VISIBLE);
                        binding.cardUnread.startAnimation(slideOutAnim);
                    }
                    firstLoad = false;
                }
                if (unreadIds.size() > 0) viewModel.markRead(unreadIds);
            }
        });

        pageViewModel.layoutState.workInfo.observe(getViewLifecycleOwner(), layoutState -> {
            if (layoutState == null) return;
            Intent intent = new Intent(requireContext(), MapInfoActivity.class);
            intent.putExtra("edPublish", layoutState);
            startActivity(intent);

        });
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(NotifyViewModel.class);
        pageViewModel = new ViewModelProvider(requireActivity()).get(CommunityViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (v.getId() == binding.ivTaskBack.getId()) {
            requireActivity().onBackPressed();
        } else if (v.getId() == binding.cardUnread.getId()) {
            binding.recycleviewNotify.smoothScrollToPosition(lastUnreadPos);
            hideUnreadTip();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        showBack = getArguments() != null && getArguments().getBoolean("showBack");

        binding = NotifyBinding.inflate(inflater, container, false);
        binding.ivTaskBack.setOnClickListener(this);
        binding.ivTaskBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        binding.cardUnread.setOnClickListener(this);
        binding.cardUnread.setVisibility(View.GONE);
        unreadIds = new ArrayList<>();
        itemClickListener = new NotifyAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(LinkInfo info) {
                if (info.getLinkId() > 0) {
                    pageViewModel.setLayoutState(info.getLinkId());
                }
            }
        };
        binding.recycleviewNotify.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new NotifyAdapter2(binding.recycleviewNotify, itemClickListener);
        binding.recycleviewNotify.setAdapter(adapter);
        binding.recycleviewNotify.addOnScrollListener(new NotifyAdapter.NotifyScrollListener() {
            @Override
            public void onLoadMore() {
                adapter.setFooterState(NotifyAdapter2.FOOTER_STATE_LOADING);
                viewModel.loadPage(adapter.getItemCount());
            }

            @Override
            public void onPositionChanged(int lastVisibleItemPosition) {
                if (autoLoadEnabled && lastVisibleItemPosition >= lastUnreadPos) {
                    hideUnreadTip();
                }
            }
        });
        initAnimations();
        viewModel.loadPage(0);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        viewModel.loadPage(0);
    }
}
