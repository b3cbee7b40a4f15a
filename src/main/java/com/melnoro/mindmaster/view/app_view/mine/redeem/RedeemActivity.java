/*
 * Points exchange screen: it shows the user's point balance, a daily sign-in button, an invite
 * share dialog and three cards that exchange points after a confirm dialog. onCreate reads
 * viewModel when it sends its requests, so initViewModel must already have run by then. Results
 * come back through LiveData. The points observer animates the balance, the exchange observer
 * re-requests points or shows a tip, and the sign state observer updates the button label and the
 * signedIn flag that gates onClick. A custom AppBarLayout listener fades the buy layout as the
 * header collapses.
 */
package com.melnoro.mindmaster.view.app_view.mine.redeem;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.thread.TaskExecutor;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;
import app.redeem.RedeemViewModel;
import app.community.home.ShareDialog;
import lib.app.model.result.ExchangePointsResult;
import lib.app.model.result.PointsResult;
import com.app.utils.DisplayUtils;
import app.util.PrefsUtils;
import app.util.StatusBarUtils;
import app.mindmap.core.AppConfig;

/**
 * <pre>
 *     desc   : 兑换中心界面
 * </pre>
 */
public class RedeemActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Written only by the sign state observer; while it is true, tapping sign-in sends no request.
     */
    public boolean signedIn; // 是否已签到
    public RiseNumberTextView pointsText; // 积分的文本显示
    public AppBarLayout appBar; // 滚动布局
    public TextView signInButton; // 签到按钮
    public CardView mobileCard; // 兑换移动版
    public CardView allPointsCard; // 兑换所有积分
    public ConstraintLayout buyLayout;
    public TextView inviteButton;
    public CardView weeklyMobileCard;
    public ShareDialog inviteDialog;

    // 滚动布局的状态
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public AppCompatImageView backButton; // 关闭按钮
    /**
     * Created in initViewModel and null until then.
     */
    public RedeemViewModel viewModel; // 数据操作类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.fill_color_e6be77), true);

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        DisplayUtils.getScreenHeight(this);
        // The alternate layout activity_redeem2 is used only when the stored "subscription" value
        // is 0 and the config type is 2; every other combination gets activity_redeem. Both
        // layouts must contain every view id looked up below.
        int subscription = (int) PrefsUtils.getDefaultValue(AppController.getAppContext(),"subscription",0);
        long type = AppConfig.getInstance().getType();
        if (subscription == 0 && type == 2) {
            setContentView(R.layout.activity_redeem2);
        } else {
            setContentView(R.layout.activity_redeem);
        }

        // 组件
        appBar = findViewById(R.id.app_bar_redeem);
        pointsText = findViewById(R.id.tv_redeem_num_bg);
        signInButton = findViewById(R.id.tv_redeem_sign_in);
        mobileCard = findViewById(R.id.card_redeem_mobile_bg);
        allPointsCard = findViewById(R.id.card_redeem_all_bg);
        buyLayout = findViewById(R.id.constraint_redeem_buy);
        backButton = findViewById(R.id.iv_redeem_back);
        inviteButton = findViewById(R.id.tv_redeem_invite);
        weeklyMobileCard = findViewById(R.id.card_redeem_mobile_bg_week);

        pointsText.setLetterSpacing(0.12f);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) buyLayout.getLayoutParams();
        // Pushes the buy layout below the status bar plus a 48dp bar. For example, a 72px status
        // bar on a 3x screen gives 72 + 144 = 216px. The cast assumes the layout sits directly
        // inside a CollapsingToolbarLayout.
        layoutParams.topMargin = statusBarHeight + DisplayUtils.dp2px(RedeemActivity.this, 48.0f);
        buyLayout.setLayoutParams(layoutParams);

        // 监听布局滚动状态并处理
        appBar.addOnOffsetChangedListener(new AppBarStateListener(RedeemActivity.this) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState appBarState) {
                if (appBarState != AppBarState.EXPANDED) {
                    if (appBarState != AppBarState.COLLAPSED) {
                        // 空闲状态
                    } else {
                        // 折叠状态
                    }
                } else {
                    // 展开状态
                }
            }
        });

        // 监听事件
        backButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        mobileCard.setOnClickListener(this);
        allPointsCard.setOnClickListener(this);
        weeklyMobileCard.setOnClickListener(this);

        // Loads the balance through the view model and, separately, the sign-in state on a worker
        // thread. Both answer through the observers registered in initViewModel.
        viewModel.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        requestUserInfo();
    }

    @Override
    public void initViewModel() {
        viewModel = new ViewModelProvider(this).get(RedeemViewModel.class);
        viewModel.getRepository().getPointsData().observe(this, new Observer<PointsResult>() {

            @Override
            public void onChanged(PointsResult pointsResult) {
                // A failed points result is ignored and the old number stays. On success the text
                // animates to the new balance over 800 ms.
                if (pointsResult.isSuccess()) {
                    pointsText.setNumber(pointsResult.getPoints());
                    pointsText.setDuration(800L);
                    pointsText.start();
                }
            }
        });

        viewModel.getRepository().getExchangeData().observe(this, new Observer<ExchangePointsResult>() {
            @Override
            public void onChanged(ExchangePointsResult exchangePointsResponse) {
                // After a successful exchange the balance is fetched again so the displayed points
                // drop. Network errors show nothing. A message starting with "Insufficient points"
                // is replaced by the localized tip, any other message is shown as sent, and an
                // empty one gets the generic failure tip.
                if (exchangePointsResponse.isSuccess()) {
                    viewModel.requestPoints(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                    showTip(RedeemActivity.this.getString(R.string.tip_exchange_point_success));
                } else if (!exchangePointsResponse.isNetworkError()) {
                    if (!TextUtils.isEmpty(exchangePointsResponse.getMessage())) {
                        if (exchangePointsResponse.getMessage().startsWith("Insufficient points")) {
                            showTip(getString(R.string.tip_insufficient_point));
                        } else {
                            showTip(exchangePointsResponse.getMessage());
                        }
                    } else {
                        showTip(getString(R.string.tip_exchange_point_fail));
                    }
                }
            }
        });

        viewModel.getSignState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                signedIn = state;
                signInButton.setText(signedIn ? getString(R.string.tip_has_sign) : getString(R.string.tip_sign));
            }
        });

    }

    /**
     * 主动获取用户信息
     */
    public final void requestUserInfo() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The session check runs off the main thread, so postValue is used to deliver the
                // result to the observer on the main thread; LiveData forbids setValue from a
                // worker thread.
                viewModel.getSignState().postValue(UserSession.getInstance().hasLoggedInToday());
            }
        });
    }

    public final void showInviteDialog() {
        inviteDialog = new ShareDialog(this, false);
        // The share link is the configured invite base URL with the user id appended directly.
        inviteDialog.setShareUrl(AppConfig.getInstance().getInviteBaseUrl() + UserSession.getInstance().getUserId());
        inviteDialog.setShareTitle(getString(R.string.tip_invite_title));
        inviteDialog.setShareDescription(getString(R.string.tip_invite_description));
        inviteDialog.show();
    }

    /**
     * False, with login started, while no user is signed in.
     */
    public final boolean checkLogin() {
        if (UserSession.getInstance().isLoggedIn()) {
            return true;
        }
        startLogin();
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Every branch ends in exactly one trackViewOnClick call, early returns included. The
        // three exchange cards follow one pattern: they require login, then open a confirm dialog
        // whose confirm sends exchangePoints with that card's code, 1, 2 or 3; cancelling sends
        // nothing.
        if (view.getId() == signInButton.getId()) {

            if (!checkLogin()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // The stored "use_fuser" flag picks which check_point string is sent as the sign-in
            // source.
            boolean useFuser = (boolean) PrefsUtils.getDefaultValue(
                    AppController.getAppContext(), "use_fuser", false);
            String source = getString(useFuser ? R.string.check_point_add_space : R.string.check_point);
            // When already signed in, no request is sent; the flag changes only when the sign
            // state LiveData delivers a new value.
            if (!signedIn) {
                viewModel.signIn(UserSession.getInstance().getUserId(), source);
            }
        } else if (view.getId() == backButton.getId()) {
            finish();
        } else if (view.getId() == inviteButton.getId()) {
            showInviteDialog();
        } else if (view.getId() == mobileCard.getId()) {

            if (!checkLogin()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
            tipDetermineFragment.setContent(getString(R.string.tip_confirm_exchange_mobile_point));
            tipDetermineFragment.setConfirmText(getString(R.string.confirm));
            tipDetermineFragment.setCancelText(getString(R.string.cancel));
            tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    viewModel.exchangePoints(UserSession.getInstance().getUserId(), 1);
                }
            });
            tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
        } else if (view.getId() == allPointsCard.getId()) {

            if (!checkLogin()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
            tipDetermineFragment.setContent(getString(R.string.tip_confirm_exchange_all_point));
            tipDetermineFragment.setConfirmText(getString(R.string.confirm));
            tipDetermineFragment.setCancelText(getString(R.string.cancel));
            tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    viewModel.exchangePoints(UserSession.getInstance().getUserId(), 2);
                }
            });
            tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
        } else if (view.getId() == weeklyMobileCard.getId()) {
            if (!checkLogin()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
            tipDetermineFragment.setContent(getString(R.string.tip_confirm_exchange_mobile_point_week));
            tipDetermineFragment.setConfirmText(getString(R.string.confirm));
            tipDetermineFragment.setCancelText(getString(R.string.cancel));
            tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    viewModel.exchangePoints(UserSession.getInstance().getUserId(), 3);
                }
            });
            tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only after the invite button has been tapped, so it may still be null
        // here.
        if (null != inviteDialog) {
            inviteDialog.dismiss();
        }
    }

    // 布局滚动状态的监听
    public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
        // 记录当前布局的状态
        public AppBarState state = AppBarState.IDLE;

        /**
         * 应用栏状态改变的回调
         *
         * @param appBarLayout 应用栏
         * @param state 当前状态
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

        public AppBarStateListener(RedeemActivity redeemActivity) {
            DisplayUtils.getScreenHeight(redeemActivity);
        }

        /**
         * i is 0 when the bar is fully expanded and falls to minus the total scroll range when
         * collapsed, so alpha starts as 1 minus the scrolled fraction. Below 0.9 it loses a
         * further 0.5, so the layout is gone by halfway. With a range of 300, i = -30 gives 0.9
         * and keeps it, i = -60 gives 0.8 then 0.3, and i = -150 or beyond gives 0.
         */
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            float alpha = 1.0f - (float)i / -appBarLayout.getTotalScrollRange();
            if (alpha < 0.9f) {
                alpha -= 0.5f;
            }
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            buyLayout.setAlpha(alpha);
            // 处理各种滚动状态
            if (i == 0) {
                // The state starts as IDLE, so the first offset of 0 reports EXPANDED. After that,
                // onStateChanged fires only when the state changes, never for repeated offsets
                // within one state.
                if (state != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                state = AppBarState.EXPANDED;// 修改状态标记为展开
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (state != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                state = AppBarState.COLLAPSED;// 修改状态标记为折叠
            } else {
                if (state != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                state = AppBarState.IDLE;
            }
        }
    }
}
