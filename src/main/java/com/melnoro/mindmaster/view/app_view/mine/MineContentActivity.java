/*
 * Shows one account-area page chosen by an int index. start puts the index in the intent. onCreate
 * reads it together with the pay labels, the community flag and the check-in tab, then primes the
 * pricing and task view models. After that, showTabFragment adds the matching fragment. The view
 * models are assigned in initData, so payViewModel and accountViewModel must already exist when
 * onCreate uses them after super.onCreate. onActivityResult passes results on to the third-party
 * binding view model.
 */
package com.melnoro.mindmaster.view.app_view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

import androidx.fragment.app.FragmentTransaction;

import androidx.lifecycle.ViewModelProvider;

import app.icons.ThemeManager;
import app.ui.binding.SubscriptionBinding;
import app.coupon.CouponFragment;
import app.redeem.RedeemFragment;
import app.checkin.ui.CheckInFragment;
import app.checkin.ui.TaskViewModel;
import app.notify.NotifyFragment;
import app.pricing.PricingViewModel;
import app.account3.ThirdPartyBindViewModel;
import app.account3.DocSettingsFragment;
import app.dialog.WebPageViewModel;
import app.dialog.AboutFragment;
import app.account.dialog.ProfileFragment;

public class MineContentActivity extends EDBaseActivity {

    public static void start(Context context, int tabIndex) {
        Intent intent = new Intent(context, MineContentActivity.class);
        intent.putExtra("index", tabIndex);
        // The adjacent-launch flag is added only on API levels 24 through 32.
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 33)
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        context.startActivity(intent);
    }


    /**
     * 0 is used when the intent carries no index, and it selects the profile page.
     */
    public int tabIndex = 0;
    public boolean isCommunity;
    public ThirdPartyBindViewModel viewModel;
    public PricingViewModel payViewModel;
    public TaskViewModel accountViewModel;

    public String payLabel;
    public String sensorPayLabel;
    public int checkIn;
    public SubscriptionBinding binding;

    @Override
    public void initData() {
        super.initData();

        viewModel = new ViewModelProvider(this).get(ThirdPartyBindViewModel.class);
        WebPageViewModel mapViewModel = new ViewModelProvider(this).get(WebPageViewModel.class);
        payViewModel = new ViewModelProvider(this).get(PricingViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(TaskViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WebView content debugging follows ThemeManager.loaded; this setting applies to every
        // WebView in the process.
        WebView.setWebContentsDebuggingEnabled(ThemeManager.loaded);

        // Without an intent, tabIndex stays 0, no price query runs and no check-in tab is
        // selected.
        if (getIntent() != null) {
            tabIndex = getIntent().getIntExtra("index", 0);
            payLabel = getIntent().getStringExtra("payLabel");
            sensorPayLabel = getIntent().getStringExtra("sensorPayLabel");
            isCommunity = getIntent().getBooleanExtra("isCommunity", false);

            // Absent extras reach queryPrice as null labels and false.
            payViewModel.queryPrice(payLabel, sensorPayLabel, isCommunity);

            checkIn = getIntent().getIntExtra("checkIn", 0);
            accountViewModel.selectTab(checkIn);
        }

        binding = SubscriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // After recreation the fragment manager restores the fragment it added before, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            showTabFragment();
        }

    }

    public void showTabFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The index maps as 0 profile, 2 coupon, 3 redeem, 4 check-in, 5 notify, 6 doc settings,
        // and 7 about plus doc settings. Any other index, including 1, finishes the activity, and
        // the empty transaction is still committed.
        switch (tabIndex) {
            case 0:
                transaction.add(binding.frameContent.getId(), ProfileFragment.newInstance(true));
                break;
            case 2:
                transaction.add(binding.frameContent.getId(), CouponFragment.newInstance(true));
                break;
            case 3:
                transaction.add(binding.frameContent.getId(), RedeemFragment.newInstance(true));
                break;
            case 4:
                transaction.add(binding.frameContent.getId(), CheckInFragment.newInstance(true));
                break;
            case 5:
                transaction.add(binding.frameContent.getId(), NotifyFragment.newInstance(true));
                break;
            // With index 7 both fragments go into the same frame, and DocSettingsFragment is added
            // second.
            case 7:
                transaction.add(binding.frameContent.getId(), new AboutFragment());
                // 继续执行 case 6
            case 6:
                transaction.add(binding.frameContent.getId(), new DocSettingsFragment());
                break;
            default:
                finish();
                break;
        }
        transaction.commit();
    }


}
