/*
 * Hosts a two-step mobile-binding flow in a ViewPager2 whose page is chosen only by the shared
 * BindMobileViewModel, never by swiping. The launching intent must carry a type extra and may
 * carry mobile; both go into the view model, and the type picks the starting page. The view
 * model's page-index LiveData drives the pager. A successful birthday or region event closes the
 * screen two seconds later. onCreate writes to viewModel, which only initObservers assigns, so
 * initObservers has to run before those writes.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

import lib.common.net.account.BirthdayEvent;
import app.common.base.event.RegionEvent;
import app.ui.binding.BindMobileBinding;
import app.common.ui.feature.module.bindmobile.BindMobileViewModel;
import app.common.ui.feature.module.bindmobile.FirstStepFragment;
import app.common.ui.feature.module.bindmobile.SecondStepFragment;

public class BindMobileActivity extends EDBaseActivity {

    public BindMobileBinding binding;

    /**
     * A type equal to this value makes the flow start on the second step.
     */
    public static String TYPE_UPDATE_PWD = "update_pwd";

    public BindMobileViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window draws a transparent status bar so that content can sit behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // On API 23 and up, the status-bar icons turn dark for a light background and the layout
        // extends under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }

        binding = BindMobileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        // Without a type there is nothing to set up, so the screen closes at once; the return
        // keeps the pager and view-model setup from running.
        if (!intent.hasExtra("type")) {
            finish();
            return;
        }

        String type = intent.getStringExtra("type");
        String mobile = intent.getStringExtra("mobile");

        // Swiping is off, so pages change only through the view model's page index.
        binding.viewPager.setUserInputEnabled(false);
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the first step and any other position is the second; getItemCount
                // limits the positions to 0 and 1.
                if (position == 0) {
                    return new FirstStepFragment();
                } else {
                    return new SecondStepFragment();
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        viewModel.type.setValue(type);
        viewModel.mobile.setValue(mobile);
        // For example, type update_pwd gives page 1 and starts on the second step; any other type,
        // null included, gives page 0.
        viewModel.setPageIndex(TYPE_UPDATE_PWD.equals(type) ? 1 : 0);
    }

    @Override
    public void initObservers() {
        viewModel = new ViewModelProvider(this).get(BindMobileViewModel.class);

        // The jump happens without animation, so the pages read as separate steps.
        viewModel.getPageIndex().observe(this, integer -> binding.viewPager.setCurrentItem(integer, false));

        viewModel.getBirthdayEvent().observe(this, new Observer<BirthdayEvent>() {
            @Override
            public void onChanged(BirthdayEvent birthdayEvent) {
                // On success the close is posted 2000 ms ahead so the result stays visible; a
                // failed event keeps the screen open.
                if (birthdayEvent.isSuccess()) {
                    binding.viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        });

        viewModel.getRegionEvent().observe(this, this::finishIfDone);
    }

    /**
     * Applies the same delayed close to region events: a success closes the screen after 2000 ms,
     * and a failure is ignored.
     */
    private void finishIfDone(RegionEvent regionEvent) {
        if (regionEvent.isSuccess()) {
            binding.viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }
}
