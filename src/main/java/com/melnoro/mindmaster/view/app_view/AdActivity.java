/*
 * Full-screen splash screen shown at launch. It hides the ad container and creates a
 * SplashPresenter with this activity as its view. All of the SplashView callbacks are empty.
 * onResume goes straight to MainPageActivity, so the splash forwards and finishes itself the first
 * time it resumes.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import lib.common.bean.event.AdEvent;
import lib.common.bean.event.CloseEvent;
import lib.common.net.account.ErrorEvent;
import lib.common.bean.event.LoadEvent;
import lib.common.bean.event.SplashEvent;
import lib.common.app.presenter.SplashPresenter;
import lib.common.app.presenter.SplashView;
import com.melnoro.mindmaster.view.base.EDBaseActivity;

import com.melnoro.mindmaster.view.app_view.main_page.MainPageActivity;
import com.melnoro.mindmasterg.R;

import java.util.Timer;

/**
 * 启动广告页
 *
 */
public class AdActivity extends EDBaseActivity implements View.OnClickListener, SplashView {

    public Timer timer;
    public ConstraintLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; once content has been added,
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        this.adContainer = findViewById(R.id.constraint_ad);
        adContainer.setVisibility(View.GONE);
        new SplashPresenter(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * overridePendingTransition has to follow the start call to apply the fade to this transition.
     * finish removes the splash, so Back from the main page does not return here.
     */
    public final void jumpToMain() {
        openActivity(AdActivity.this, MainPageActivity.class,null);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cancels the timer if one is set, so no scheduled task outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onSplashEvent(SplashEvent event) {

    }

    @Override
    public void onLoadEvent(LoadEvent loadEvent) {

    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

    }

    @Override
    public void onErrorEvent(ErrorEvent errorEvent) {

    }

    @Override
    public void onCloseEvent(CloseEvent closeEvent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always leaves for the main page, whatever the presenter is doing.
        jumpToMain();
    }
}
