/*
 * Runs the launch screen. It closes at once when another AdActivity is already in the
 * application's activity list; otherwise it sets orientation, a transparent status bar and the
 * splash layout. Every onResume routes the user: without privacy consent the privacy dialog is
 * shown, otherwise showOpenScreen shows a four-page intro pager once for logged-out users or calls
 * goToMain. The privacy dialog records consent and continues, or offers an exit dialog that
 * reopens the privacy dialog or exits the app.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.dialog.OpenScreenFragment;
import app.dialog.AppPaths;
import app.ui.binding.SplashBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;

public class AdActivity extends EDBaseActivity implements View.OnClickListener {

    public AppPaths privacyDialog;
    public SplashBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check runs before any setup; super.onCreate must still be called before finishing,
        // because Android throws if an activity's onCreate skips it.
        for (int i = 0; i < AppController.getApplication().getActivityList().size(); ++i) {
            if (AppController.getApplication().getActivityList().get(i) instanceof AdActivity) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }

        super.onCreate(savedInstanceState);

        // Tablets follow the user's rotation; phones are locked to portrait.
        if (DeviceState.getInstance().isTabletFlag()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        applyStatusBar(Color.TRANSPARENT, true, true);

        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen shows the dialog again or checks the
        // open screen again.
        if (!AppController.getApplication().isPrivacyAgreed()) {
            showPrivacyDialog();
        } else {
            showOpenScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        if (!AppController.getApplication().isPrivacyAgreed()) {
            finish();
        }
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void goToMain() {
        super.goToMain();

        // With the G flag set, the transition animation is turned off and this activity is not
        // finished here; otherwise it fades out and finishes.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    public final void setupPager() {
        // The adapter is set once, so later calls keep the pages and current position.
        if (binding.viewpagerOpenScreen.getAdapter() != null) {
            return;
        }
        binding.viewpagerOpenScreen.setAdapter(new OpenScreenPagerAdapter(this));
        binding.viewpagerOpenScreen.setCurrentItem(0, false);
    }

    public final void showOpenScreen() {
        // The preference defaults to false; the pager is shown only when it was never shown and no
        // user is logged in.
        Boolean had_show = (boolean) PrefsUtils.getDefaultValue(this, "had_show_open_screen", false);

        if (!had_show && !UserSession.getInstance().isLoggedIn()) {
            setupPager();
            binding.indicatorOpenScreen.setViewPager2(binding.viewpagerOpenScreen);
            binding.viewpagerOpenScreen.setVisibility(View.VISIBLE);
            binding.indicatorOpenScreen.setVisibility(View.VISIBLE);
            // Written as soon as the pager appears, so any later call, including the next
            // onResume, goes to goToMain.
            PrefsUtils.putDefaultValue(AdActivity.this, "had_show_open_screen", true);
        } else {
            goToMain();
        }
    }

    public void showExitDialog() {
        // Confirm reopens the privacy dialog; cancel exits the whole app.
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(getString(R.string.tip_see_again));
        dialog.setConfirmText(getString(R.string.tip_to_see_again));
        dialog.setCancelText(getString(R.string.tip_exit_app_now));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                showPrivacyDialog();
            }
        });

        dialog.setCancelListener(new PasswordDialog.OnCancelListener() {
            @Override
            public void cancel() {
                AppController.getApplication().exitApp();
            }
        });
        dialog.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    public void showPrivacyDialog() {
        // The dialog is built once and reused; before that, a fragment left under the same tag,
        // such as one the FragmentManager restored after recreation, is removed so two never
        // stack.
        if (privacyDialog == null) {
            Fragment privacyDialogFragment = getSupportFragmentManager().findFragmentByTag("PrivacyDialogFragment");
            if (privacyDialogFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(privacyDialogFragment);
                // Allowing state loss lets the removal run even after the activity state was
                // saved.
                transaction.commitAllowingStateLoss();
            }

            privacyDialog = AppPaths.newInstance();
            privacyDialog.setPrivacyCallback(new AppPaths.PrivacyCallback() {
                @Override
                public void onAgree() {
                    // Stores 1 under "has_show_privacy", then continues to the intro or the main
                    // screen.
                    PrefsUtils.putDefaultValue(AdActivity.this, "has_show_privacy", 1);
                    showOpenScreen();
                }

                @Override
                public void cancel() {
                    showExitDialog();
                }

                @Override
                public void dismiss() {
                    // Closing the dialog without consent acts as a back press.
                    if (!AppController.getApplication().isPrivacyAgreed()) {
                        onBackPressed();
                    }
                }
            });
        }
        privacyDialog.show(getSupportFragmentManager(), "PrivacyDialogFragment");
    }


    /**
     * Supplies exactly four intro pages, each built from its position.
     */
    public class OpenScreenPagerAdapter extends FragmentStateAdapter {

        public OpenScreenPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            return OpenScreenFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }
}
