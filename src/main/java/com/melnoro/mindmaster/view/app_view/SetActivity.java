/*
 * Shows the settings screen and routes clicks on every row through one onClick that tells views
 * apart by id. Most rows open another screen and keep this one open; back and title simply close
 * it. The exit-login and change-account rows both sign out of Google, clear the Dropbox session,
 * the session manager, the stored user preferences and the cloud cache, then open SignInActivity
 * for a result with request code 1. When a screen started for a result returns, onActivityResult
 * recreates the screen if the account changed, so it shows the new user's state. A switch mirrors
 * the "asyn_set" preference and saves the sync setting on each change.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.TipDialog;
import core.app.ui.view.dialog.storage.DropboxHelper;
import core.app.ui.view.cloud.CloudManager;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public class SetActivity extends EDBaseActivity implements View.OnClickListener{
    /**
     * Row views; each one is told apart in onClick only by comparing ids.
     */
    public LinearLayout aboutLayout, universalLayout, feedbackLayout,
            onlyWifiLayout, helpLayout;
    public TextView exitLoginView, changeAccountView, titleView;
    public ImageView backView;
    public LinearLayout accountSecurityLayout;
    public SlideSwitch onlyWifiSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        titleView = findViewById(R.id.tv_set_title);
        backView = findViewById(R.id.iv_set_back);
        accountSecurityLayout = findViewById(R.id.ll_set_account_security);
        aboutLayout = findViewById(R.id.ll_about);
        universalLayout = findViewById(R.id.ll_set_universal);
        feedbackLayout = findViewById(R.id.ll_set_feedback);
        exitLoginView = findViewById(R.id.tv_exit_login);
        changeAccountView = findViewById(R.id.tv_change_account);
        onlyWifiLayout = findViewById(R.id.ll_set_account_only_wifi);
        onlyWifiSwitch = findViewById(R.id.switch_only_wifi);
        helpLayout = findViewById(R.id.ll_help);

        accountSecurityLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        universalLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        onlyWifiLayout.setOnClickListener(this);
        exitLoginView.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        backView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        // 1 means sync only over Wi-Fi, 0 means sync on any network
        int syncType = (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "asyn_set", 0);
        if (syncType == 1) {
            onlyWifiSwitch.setState(true);
        }
        // Each change writes the new value first, then asks the application to save the sync
        // setting, so the save sees the updated preference.
        onlyWifiSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(SetActivity.this, "asyn_set", 1);
                AppController.getApplication().saveSyncSetting();
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(SetActivity.this, "asyn_set", 0);
                AppController.getApplication().saveSyncSetting();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for any request code and any result, e.g. returning from SignInActivity after a
        // change of account; recreate rebuilds the screen so the switch and rows reflect the new
        // account.
        if (AppController.getApplication().isAccountChanged()) {
            recreate();
        }
    }

    /**
     * Resets each cached account value to an empty or zero default of the type it is stored with
     * (long for the storage sizes, int for counts and activation, Boolean for "use_fuser").
     */
    public final void clearUserPrefs() {
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "token", "");
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "max_storage", 0L);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "used_storage", 0L);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "avatar_url", "");
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "avatar", "");
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "nick_name", "");
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "activation", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "lang", "");
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "country", "");

        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "user_obj_used", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "user_recycle_limit", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "user_recycle_used", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "user_recycle_limit", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication().getAppContext(), "use_fuser", Boolean.FALSE);
    }

    public final void clearDropboxSession() {
        // Blanks the stored Dropbox token and user id in the "dropbox-sample" preferences, then
        // clears the helper's state and raises its sessionCleared flag for other code to read.
        SharedPreferences sharedPreferences = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("access-token", "").apply();
            sharedPreferences.edit().putString("user-id", "").apply();
        }
        DropboxHelper.clear();
        DropboxHelper.sessionCleared = true;
    }

    public final void signOutGoogle() {
        // Builds a client with email, ID token and the Drive file scope, revokes access and signs
        // out, then clears the app's own login data.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(AppController.webClientId)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.revokeAccess();
        mGoogleSignInClient.signOut();
        AppController.getApplication().clearLoginData();
    }

    @Override
    public void onClick(View v) {
        // Starts true so that only the branches which leave it alone (exit login, back and title)
        // close the screen at the end.
        boolean finish = true;
        // Unlike exit login, changing account always clears the saved password and keeps this
        // screen open, so onActivityResult can recreate it after sign-in.
        if (v.getId() == changeAccountView.getId()) {
            signOutGoogle();
            clearDropboxSession();
            AppController.getApplication().getSessionManager().clearSession();
            AppController.getApplication().getSessionManager().clearUserCache();
            // Marks the application as logging out before the session state is reset and the
            // sign-in screen opens.
            AppController.getApplication().loggingOut = true;
            PrefsUtils.putDefaultValue(this, "password", "");
            PrefsUtils.putDefaultValue(this, "remember_pw", 0);
            clearUserPrefs();
            CloudManager.getInstance().clearCache();
            AppController.getApplication().setAccountType(0);
            // Request code 1 brings control back to onActivityResult when sign-in ends.
            startActivityForResult(new Intent(this, SignInActivity.class), 1);
            AppController.getApplication().resetState();
            finish = false;
        } else if (v.getId() == exitLoginView.getId()) {
            signOutGoogle();
            clearDropboxSession();
            AppController.getApplication().getSessionManager().clearSession();
            AppController.getApplication().getSessionManager().clearUserCache();
            AppController.getApplication().loggingOut = true;
            // The saved password is kept only when "remember password" is on
            if ((int) PrefsUtils.getDefaultValue(this, "remember_pw", 0) <= 0) {
                PrefsUtils.putDefaultValue(this, "password", "");
            }
            PrefsUtils.putDefaultValue(this, "remember_pw", 0);
            clearUserPrefs();
            CloudManager.getInstance().clearCache();
            AppController.getApplication().setAccountType(0);
            // Here finish stays true, so this screen closes right after the sign-in screen is
            // started.
            startActivityForResult(new Intent(this, SignInActivity.class), 1);
            AppController.getApplication().resetState();


        } else if (v.getId() == aboutLayout.getId()) {
            startActivity(new Intent(this, AboutActivity.class));
            finish = false;
        } else if (v.getId() == backView.getId() || v.getId() == titleView.getId()) {
            // Back and title only close the screen
        } else if (v.getId() == feedbackLayout.getId()) {
            // With no contact channel available a tip dialog is shown instead of the feedback
            // screen.
            if (ScreenUtils.getContactChannels(this).size() <= 0) {
                TipDialog dialog = new TipDialog(this);
                dialog.show();
                finish = false;
            } else {
                startActivity(new Intent(this, FeedbackActivity.class));
                finish = false;
            }
        } else if (v.getId() == accountSecurityLayout.getId()) {

            // A user who is not logged in is sent to sign in first; onActivityResult then
            // recreates this screen if the account changed.
            if (!AppController.getApplication().isLoggedIn()) {
                startActivityForResult(new Intent(this, SignInActivity.class), 1);
                finish = false;
            } else {
                startActivity(new Intent(this, AccountSecurityActivity.class));
                finish = false;
            }
        } else if (v.getId() == helpLayout.getId()) {
            Intent intent = new Intent();
            // Both the intent action and the help address come from string resources, so changing
            // either needs no code change.
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.help_url)));
            startActivity(intent);
            finish = false;
        } else if (v.getId() == universalLayout.getId()) {
            // Opened for a result with DocConfigActivity's REQUEST_LANGUAGE code and no options
            // bundle; onActivityResult runs when it returns.
            startActivityForResult(new Intent(this, DocConfigActivity.class), DocConfigActivity.REQUEST_LANGUAGE, null);
            finish = false;
        } else {
            // A click from any other view leaves the screen open.
            finish = false;
        }
        if (finish) {
            finish();
        }
    }
}
