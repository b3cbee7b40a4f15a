/*
 * Shows the user's point balance, a two-column grid of redeemable goods and an invite count, and
 * lets the user redeem a good or share an invite link. On every resume the fragment asks
 * RedeemViewModel to reload points, goods and invite count. The observers registered in initData
 * write each result into the views; the goods observer refills goodsList, which GoodsAdapter reads
 * by position. Tapping an enabled good opens an ExchangeDialog whose confirm calls exchangeGoods,
 * and a successful exchange reloads points and goods again. viewModel stays null until
 * initPresenter runs, so that must happen before initData and onResume.
 */
package app.redeem;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.custom_view.OffsetScrollView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics4.RemoteInviteConfig;
import app.checkin.ui.ExchangeDialog;
import app.mindmap.model.Section;
import app.share.file.ShareDialogFragment;
import app.task.points.AllPointLoader;
import app.task.points.ExchangeLoader;
import app.task.points.PointCenterLoader;
import app.ui.binding.RedeemFragmentBinding;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public class RedeemFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Written by the goods observer, which replaces its whole contents, and read by GoodsAdapter.
     * It is created empty in onCreateView, so the grid shows zero items until the first goods
     * result arrives.
     */
    public List<Section> goodsList;
    public GoodsAdapter goodsAdapter;

    public RedeemFragmentBinding binding;
    public RedeemViewModel viewModel;
    /**
     * Read from the "showBack" argument in onCreateView, and false when the fragment has no
     * arguments.
     */
    public boolean showBackButton;


    /**
     * The share content is the remote invite URL with the user id appended directly, with no
     * separator, while the invite title string goes to setShareLink.
     */
    public final void showInviteDialog() {
        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(0);
        shareDialogFragment.setShareLink(getString(R.string.tip_invite_title));
        shareDialogFragment.setShareContent(RemoteInviteConfig.getInstance().getInviteUrl() + UserSession.getInstance().getUserId());

        shareDialogFragment.show(requireActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void initData() {
        // Every observer here is bound to the fragment itself as lifecycle owner. Only a
        // successful points result touches the counter, which animates to the new value over 500
        // ms; a failed load leaves the old number on screen.
        viewModel.pointsData.liveData.observe(this, new Observer<AllPointLoader.AllPointResult>() {
            @Override
            public void onChanged(AllPointLoader.AllPointResult allPointResult) {
                if (allPointResult.isSuccess()) {
                    binding.tvRedeemCount.setIntValue(allPointResult.getPoint());
                    binding.tvRedeemCount.setDuration(500L);
                    binding.tvRedeemCount.start();
                }
            }
        });

        viewModel.goodsData.liveData.observe(this, new Observer<PointCenterLoader.PointCenterResult>() {
            @Override
            public void onChanged(PointCenterLoader.PointCenterResult pointCenterResult) {
                // Replaces the whole list and redraws every cell. The result's success is not
                // checked, so a null goods list would throw in addAll.
                goodsList.clear();
                goodsList.addAll(pointCenterResult.getGoods());
                goodsAdapter.notifyDataSetChanged();
            }
        });

        viewModel.exchangeData.liveData.observe(this, new Observer<ExchangeLoader.ExchangeResult>() {
            @Override
            public void onChanged(ExchangeLoader.ExchangeResult exchangeResult) {
                // A successful exchange reloads points and goods so the balance and the item's
                // redeemed state refresh, and marks the cached user info stale.
                if (exchangeResult.isSuccess()) {
                    viewModel.loadPoints();
                    viewModel.loadGoods();
                    UserSession.getInstance().markInfoStale();
                    showTitle(getString(R.string.tip_exchange_point_success));
                } else if (!exchangeResult.isHttpFailed()) {
                    if (!TextUtils.isEmpty(exchangeResult.getMsg())) {
                        if (exchangeResult.getMsg().startsWith("Insufficient points")) {
                            showTitle(getString(R.string.tip_insufficient_point));
                        } else {
                            showTitle(exchangeResult.getMsg());
                        }
                    } else {
                        showTitle(getString(R.string.tip_exchange_point_fail));
                    }
                }
            }
        });

        viewModel.inviteData.liveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                binding.tvInviteUserCount.setText(AppController.getLocalizedString(R.string.tip_invite_user_count, integer));
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to this fragment, so the same model instance is returned while the fragment's
        // store lives.
        viewModel = new ViewModelProvider(this).get(RedeemViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The back button finishes the host activity only when it is not a MainActivityContainer;
        // inside one, the click does nothing except get tracked.
        if (view.getId() == binding.tvToInvite.getId()) {
            showInviteDialog();
        } else if (view.getId() == binding.ivRedeemBack.getId()) {
            if (!(requireActivity() instanceof MainActivityContainer)) {
                requireActivity().finish();
            }
        }
        // Runs for every click, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        showBackButton = bundle != null && bundle.getBoolean("showBack");

        goodsList = new ArrayList<>();

        binding = RedeemFragmentBinding.inflate(inflater, container, false);

        binding.ivRedeemBack.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        binding.ivRedeemBack.setOnClickListener(this);

        binding.tvToInvite.setOnClickListener(this);

        // Fades in the title background as the content scrolls up.
        binding.scrollRedeem.setOnScollChangedListener(new OffsetScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(OffsetScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The offset is made non-negative, then mapped linearly onto alpha. Example: with
                // topHeight 160 px and y 80, alpha is 80 / 160 = 0.5; from 160 px on, alpha stays
                // at 1.
                int scrollY = Math.abs(y);
                int topHeight = (int) getResources().getDimension(R.dimen.width_size_default_160);
                float alpha = 1;
                if (scrollY <= topHeight) {
                    float scale = (float) scrollY / topHeight;
                    alpha = Math.min(scale, 1);
                }

                binding.ivRedeemTitleBg.setAlpha(alpha);
            }
        });

        goodsAdapter = new GoodsAdapter();
        binding.recyclerExchangePoint.setAdapter(goodsAdapter);
        binding.recyclerExchangePoint.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen refreshes the balance, the
        // goods and the invite count.
        viewModel.loadPoints();
        viewModel.loadGoods();
        viewModel.loadInviteCount();
    }

    public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redeem_goods, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            // Uses the holder's layout position rather than the position argument to pick the
            // item.
            Section section = goodsList.get(holder.getLayoutPosition());
            // A hint can carry a name and a type separated by a newline: "A\nB" gives name "A" and
            // type "B", and any further lines are ignored. A hint without a newline is used whole
            // with an empty type, which hides the type view.
            String name = section.getHint();
            String type = "";
            if (!TextUtils.isEmpty(name) && name.contains("\n")) {
                String[] nameArray = name.split("\n");
                if (nameArray.length > 0) {
                    name = nameArray[0];
                }
                if (nameArray.length > 1) {
                    type = nameArray[1];
                }
            }
            holder.titleView.setText(name);
            holder.redeemTypeView.setText(type);
            holder.redeemTypeView.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
            // Enabled goods show their cost plus the point suffix in dark text. Disabled goods
            // show the already-redeemed text in grey, and tapping them shows a tip instead of
            // opening the dialog.
            boolean enabled = section.isEnabled();
            if (enabled) {
                holder.redeemNumView.setText(section.getCount() + holder.itemView.getContext().getString(R.string.tip_point));
                holder.redeemNumView.setTextColor(getResources().getColor(R.color.fill_color_000000));

            } else {
                holder.redeemNumView.setText(holder.itemView.getContext().getString(R.string.tip_had_exchange));
                holder.redeemNumView.setTextColor(getResources().getColor(R.color.fill_color_cecdcd));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!enabled) {
                        showTitle(getString(R.string.tip_exchange_point_had_taken));
                    } else {
                        // The description joins the hint's lines with spaces. The balance is
                        // passed as the counter's current text rather than as a number.
                        ExchangeDialog dialog = new ExchangeDialog();
                        dialog.setPoint(section.getCount());
                        dialog.setDescription(section.getHint().replace("\n", " "));
                        dialog.setExtra(section.getLabel());
                        dialog.setAllPoint(binding.tvRedeemCount.getText().toString());
                        dialog.show(requireActivity().getSupportFragmentManager(), "tabletExchangePointDialog");
                        // Confirm sends the exchange by the good's sort index and closes the
                        // dialog; the outcome arrives later through the exchangeData observer.
                        dialog.setListener(new ExchangeDialog.ExchangeListener() {
                            @Override
                            public void onConfirm() {
                                viewModel.exchangeGoods(section.getSortIndex());
                                dialog.dismiss();
                            }
                        });
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Each cell gets one of three styles, chosen by its hint text. A hint containing the
            // first marker gets the mobile-platform icon and background, and one containing the
            // second gets the all-platform ones; the first is checked first, so a hint containing
            // both gets the mobile style. Both icon styles clear the text padding and the
            // divider's left margin. The plain style hides the icon, uses a fixed background
            // colour, and pads the text and divider by base_padding on both sides. Each branch
            // sets every one of these properties because holders are recycled and would otherwise
            // keep a previous item's style.
            int base_padding = (int) holder.divider.getContext().getResources().getDimension(R.dimen.width_size_default_24);
            // decorations
            if (section.getHint().contains("移动端")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.icon_goods_mobile_platform);
                holder.goodsBackground.setBackgroundResource(R.drawable.bg_redeem_goods_mobile);
                holder.titleView.setPadding(0, 0, 0 ,0);
                holder.redeemNumView.setPadding(0, 0, 0 ,0);
                holder.redeemTypeView.setPadding(0, 0, 0 ,0);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.divider.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = base_padding;
            } else if (section.getHint().contains("全平台")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.icon_goods_all_platform);
                holder.goodsBackground.setBackgroundResource(R.drawable.bg_redeem_goods_all);
                holder.titleView.setPadding(0, 0, 0 ,0);
                holder.redeemNumView.setPadding(0, 0, 0 ,0);
                holder.redeemTypeView.setPadding(0, 0, 0 ,0);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.divider.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = base_padding;
            } else {
                holder.typeIcon.setVisibility(View.GONE);
                holder.goodsBackground.setBackgroundColor(Color.parseColor("#f4f8fe"));
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.divider.getLayoutParams();
                holder.titleView.setPadding(base_padding, 0, base_padding, 0);
                holder.redeemNumView.setPadding(base_padding, 0, base_padding, 0);
                holder.redeemTypeView.setPadding(base_padding, 0, base_padding, 0);
                params.leftMargin = base_padding;
                params.rightMargin = base_padding;
            }

        }

        @Override
        public int getItemCount() {
            return goodsList.size();
        }
    }


    /**
     * Looks up the cell's child views once, when the item layout is inflated.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout goodsBackground;
        public AppCompatImageView typeIcon;
        public TextView titleView;
        public TextView redeemTypeView;
        public TextView redeemNumView;
        public View divider;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsBackground = itemView.findViewById(R.id.constraint_goods_bg);
            typeIcon = itemView.findViewById(R.id.iv_goods_type);
            titleView = itemView.findViewById(R.id.tv_goods_title);
            redeemTypeView = itemView.findViewById(R.id.tv_redeem_type);
            redeemNumView = itemView.findViewById(R.id.tv_redeem_num);
            divider = itemView.findViewById(R.id.view_line);
        }
    }


    public RedeemFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the flag through the arguments bundle, which onCreateView reads back when it builds
     * the view.
     */
    public static RedeemFragment newInstance(boolean showBackButton) {
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBackButton);
        RedeemFragment fragment = new RedeemFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
