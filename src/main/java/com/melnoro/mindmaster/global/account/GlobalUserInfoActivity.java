/*
 * Runs the signed-in user's profile screen: avatar, nickname, country, user id, email and password
 * panels, device list, logout, account cancellation, and switches that bind or unbind Twitter,
 * Facebook and Google accounts. onCreate binds views, animations and SDK callbacks, initData
 * creates the ViewModels, and initLayout registers LiveData observers on them. Each user action
 * calls a ViewModel method, and its result comes back through one of those observers to update
 * switches, text or toasts. Activity results are routed by request code: 2 Google sign-in, 4
 * camera, 5 gallery, 6 crop, 7 country, 140 Twitter, so an avatar change runs camera or gallery,
 * then crop, then upload. The bound flags, stepIndex, the photo and crop Uris and the countdown
 * are state shared by several of these paths.
 */
package com.melnoro.mindmaster.global.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmaster.view.custom_view.PwdEditText;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.model.holder.TaggedState;
import account.password.ui.UserSession;
import app.account.ui.CountryPickerDialog;
import app.account.dialog.AccountInfoViewModel;
import app.agreement.UserInfoViewModel;
import app.agreement.PasswordUpdater;
import app.agreement.TwitterBindViewModel;
import app.agreement.FacebookBinder;
import app.agreement.GoogleBinder;
import app.agreement.CountryUpdater;
import app.agreement.EmailUpdater;
import app.agreement.NameUpdater;
import app.device.ui.DeviceListDialog;
import app.device.ui.DeviceViewModel;
import app.ui.dialog.TipInputDialog;
import app.login.session.UsageTracker;
import app.analytics3.AppController;
import app.analytics3.LoginHelper;
import app.ui.decor.TitleBar;
import app.account.UserDataManager;
import app.auth.presenter.PaymentViewModel;
import app.util.BitmapUtils;
import app.util.ClipboardUtil;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.share.ShareCredentials;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * 个人信息
 */
public class GlobalUserInfoActivity extends EDBaseActivity implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {
    public TitleBar titleBar;
    /**
     * Set in initData; its repos deliver the avatar, password, nickname, country and email results
     * that initLayout observes.
     */
    public AccountInfoViewModel userInfoViewModel;
    public ImageView topBgImage;
    public ImageView headImage;
    public TextView nameText;
    public TextView userIdText;
    public View nicknameRow;
    public View countryRow;
    public View emailRow;
    public TextView nicknameLabel;
    public TextView countryLabel;
    public TextView changePwdLabel;
    public TextView emailLabel;
    public TextView nicknameText;
    public TextView countryText;
    public TextView emailText;
    public View emailArrow;
    public TextView deviceManageText;
    public TextView logoutButton;
    public TextView cancelAccountButton;

    public SlideSwitch twitterSwitch;
    public SlideSwitch facebookSwitch;
    public SlideSwitch googleSwitch;

    public View securityLayout;
    public View emailInputLayout;
    public View updatePwdLayout;

    public ClearEditText emailInput;
    public PwdEditText newPasswordInput;
    public ClearEditText codeInput;

    public TextView getCodeButton;
    public TextView confirmBindEmailButton;

    public PwdEditText currentPwdInput;
    public PwdEditText newPwdInput;
    public PwdEditText confirmPwdInput;
    public TextView confirmUpdatePwdButton;

    /**
     * Cancelled in onDestroy so its tick and finish callbacks stop touching getCodeButton once the
     * activity is gone.
     */
    public CountDownTimer codeCountDownTimer;
    /**
     * Milliseconds left on the verification-code countdown, 0 when idle; startCodeCountdown and
     * the get-code click start a new countdown only while it is 0.
     */
    public long codeCountdownMillis = 0;
    /**
     * Set in initData; drives the member-info load and the three social bind and unbind calls
     * whose results initLayout observes.
     */
    public PaymentViewModel accountViewModel;

    /**
     * Local view of whether each social account is bound. The slide listeners read it to ignore
     * opens and closes that match the current state, and the observers and refreshBindSwitches
     * keep each switch equal to it.
     */
    public boolean twitterBound;
    public boolean facebookBound;
    public boolean googleBound;
    public LinearLayout twitterLayout;
    public LinearLayout facebookLayout;
    public LinearLayout googleLayout;
    public View bindDivider1;
    public View bindDivider2;

    // Supporting variables
    public String nickname = "";
    /**
     * Provider Uri the camera writes its photo into; case 4 of onActivityResult passes it to
     * cropImage.
     */
    public Uri cameraPhotoUri;
    /**
     * When non-empty, the file at this path is deleted and the field emptied each time the camera
     * or gallery is opened.
     */
    public String imagePath;
    /**
     * Path of the last avatar sent for upload; the avatarResult observer copies this file to the
     * app's avatar path on success, so it must be set before the upload starts.
     */
    public String headPath;
    /**
     * Where the crop activity writes its output; set to null before each new pick so
     * uploadCroppedAvatar returns early unless cropImage has run since.
     */
    public Uri cropUri;
    /**
     * Country shown on the country row: refreshUserInfo loads it from preferences, loadCountryName
     * may replace it with a localized name, and the picker dialog or case 7 overwrite it.
     */
    public String countryName = "";
    /**
     * Panel navigateBack treats as open: 0 finishes the activity, 1 leaves the email input panel,
     * 2 leaves the password panel; both non-zero cases reset it to 0.
     */
    public int stepIndex = 0;
    /**
     * Read from the session in onCreate; the value 8 hides the Google binding row.
     */
    public int accountType;

    // Animations
    public TranslateAnimation slideOutEmailAnim;
    public TranslateAnimation slideInSecurityAnim;
    public TranslateAnimation slideInEmailAnim;
    public TranslateAnimation slideInPwdAnim;

    // Facebook & Twitter
    public CallbackManager callbackManager;
    /**
     * Twitter auth client used by the Twitter switch; activity results with request code 140 are
     * passed back to it.
     */
    public TwitterAuthClient loginHelper;


    /**
     * Only sends the request; the name on screen changes when the nameResult observer sees success
     * and calls refreshUserInfo, which rereads preferences.
     */
    private void saveNickname(String newNick) {
        userInfoViewModel.updateNickName(newNick);
    }

    /**
     * The keys match the ones onClick passes to showPermissionTip, so a grant resumes the action
     * the user picked in the avatar chooser; a denial does nothing and shows nothing.
     */
    @Override
    public void onPermissionsResult(String permissionKey, boolean granted, List<String> grantedList, List<String> deniedList) {
        if (!granted) {
            return;
        }
        if ("permission_camera".equals(permissionKey)) {
            openCameraIntent();
        } else if ("permission_storage".equals(permissionKey)) {
            openGalleryPicker();
        }
    }

    /**
     * Rebuilds the three bound flags from the stored ids and calls setState only on switches whose
     * state differs. The unbind dialogs call it when cancelled, and the member-info observer calls
     * it after a successful load.
     */
    public final void refreshBindSwitches() {
        String twitterId = (String) PrefsUtils.getDefaultValue(this, "twitter", "");
        String facebookId = (String) PrefsUtils.getDefaultValue(this, "facebook", "");
        String googleId = (String) PrefsUtils.getDefaultValue(this, "google", "");
        // An id counts as bound when it is neither empty nor the literal string "null": a stored
        // "12345" binds, while "" and "null" do not.
        twitterBound = !TextUtils.isEmpty(twitterId) && !"null".equals(twitterId);
        if (twitterSwitch.getState() != twitterBound) {
            twitterSwitch.setState(twitterBound);
        }
        facebookBound = !TextUtils.isEmpty(facebookId) && !"null".equals(facebookId);
        if (facebookSwitch.getState() != facebookBound) {
            facebookSwitch.setState(facebookBound);
        }
        googleBound = !TextUtils.isEmpty(googleId) && !"null".equals(googleId);
        if (googleSwitch.getState() != googleBound) {
            googleSwitch.setState(googleBound);
        }
    }

    /**
     * Registers one observer per ViewModel result, each tied to this activity's lifecycle, so both
     * ViewModels from initData must exist first. Bind failures set the flag false and slide the
     * switch back; an unbind result of true clears the stored id, false keeps the account bound,
     * and either way the switch is moved to match.
     */
    @Override
    public void initLayout() {
        // On a successful upload, copies the file at headPath, which uploadCroppedAvatar sets
        // before calling uploadAvatar, to the app's avatar path.
        userInfoViewModel.phoneBindRepo.avatarResult.observe(
                this, new Observer<TaggedState>() {
                    @Override
                    public void onChanged(TaggedState data) {
                        if (data.isSuccess()) {
                            String newPath = AppController.getApplication().getAvatarPath();
                            FileUtils.copyFile(headPath, newPath);
                        }
                    }
                }
        );

        // Success shows a toast and closes the password panel via navigateBack; the server text
        // "Password error." becomes the wrong-current-password tip, and any other failure gets a
        // generic message.
        userInfoViewModel.accountRepo.passwordResult.observe(
                this, new Observer<PasswordUpdater.PasswordResult>() {
                    @Override
                    public void onChanged(PasswordUpdater.PasswordResult data) {
                        if (data.isSuccess()) {
                            showToast(getString(R.string.update_pwd_success));
                            navigateBack();
                        } else {
                            if ("Password error.".equals(data.getMessage())) {
                                showToast(getString(R.string.tip_current_pwd_error));
                            } else {
                                showToast(getString(R.string.update_pwd_fail));
                            }
                        }
                    }
                }
        );

        // Fired after loadMember; on success the switches are rebuilt from the stored ids,
        // otherwise the server message is shown.
        accountViewModel.memberApi.userInfoResult.observe(
                this, new Observer<UserInfoViewModel.UserInfoResult>() {
                    @Override
                    public void onChanged(UserInfoViewModel.UserInfoResult data) {
                        if (data.isSuccess()) {
                            refreshBindSwitches();
                        } else {
                            showToast(data.getMessage());
                        }
                    }
                }
        );

        // Outcome of submitVerify from the Twitter switch. Success reloads member info; on failure
        // "account already exists" and the taken-account text share one tip, then a non-empty
        // server message is shown as is, then a generic failure text.
        accountViewModel.verifyApi.bindResult.observe(
                this, new Observer<TwitterBindViewModel.TwitterBindResult>() {
                    @Override
                    public void onChanged(TwitterBindViewModel.TwitterBindResult data) {
                        if (data.isSuccess()) {
                            twitterBound = true;
                            if (!twitterSwitch.getState()) {
                                twitterSwitch.setState(twitterBound);
                            }
                            accountViewModel.loadMember();
                            showLongToast(getString(R.string.tip_binding_success));
                        } else {
                            twitterBound = false;
                            if (twitterSwitch.getState()) {
                                twitterSwitch.setState(twitterBound);
                            }
                            if ("account already exists".equals(data.getMessage()) || "This twitter account has been taken.".equals(data.getMessage())) {
                                showLongToast(getString(R.string.tip_bind_exit_account));
                            } else {
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    showLongToast(data.getMessage());
                                } else {
                                    showLongToast(getString(R.string.tip_binding_fail));
                                }
                            }
                        }
                    }
                }
        );

        // Outcome of queryVerify from the unbind dialog; true also clears the stored Twitter id so
        // later refreshBindSwitches calls see it as unbound.
        accountViewModel.verifyApi.unbindResult.observe(
                this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean data) {
                        if (data) {
                            twitterBound = false;
                            PrefsUtils.putDefaultValue(GlobalUserInfoActivity.this, "twitter", "");
                        } else {
                            twitterBound = true;
                        }
                        if (twitterSwitch.getState() != twitterBound) {
                            twitterSwitch.setState(twitterBound);
                        }
                    }
                }
        );

        // Handled like the Twitter bind result, for the submitPay call made by the Facebook login
        // callback in setupLoginCallbacks.
        accountViewModel.payApi.bindResult.observe(
                this, new Observer<FacebookBinder.FacebookResult>() {
                    @Override
                    public void onChanged(FacebookBinder.FacebookResult data) {
                        if (data.isSuccess()) {
                            facebookBound = true;
                            if (!facebookSwitch.getState()) {
                                facebookSwitch.setState(facebookBound);
                            }
                            accountViewModel.loadMember();
                            showLongToast(getString(R.string.tip_binding_success));
                        } else {
                            facebookBound = false;
                            if (facebookSwitch.getState()) {
                                facebookSwitch.setState(facebookBound);
                            }
                            if ("account already exists".equals(data.getMessage()) || "This facebook account has been taken.".equals(data.getMessage())) {
                                showLongToast(getString(R.string.tip_bind_exit_account));
                            } else {
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    showLongToast(data.getMessage());
                                } else {
                                    showLongToast(getString(R.string.tip_binding_fail));
                                }
                            }
                        }
                    }
                }
        );

        // Facebook counterpart of the Twitter unbind observer, clearing the stored Facebook id on
        // success.
        accountViewModel.payApi.unbindResult.observe(
                this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean data) {
                        if (data) {
                            facebookBound = false;
                            PrefsUtils.putDefaultValue(GlobalUserInfoActivity.this, "facebook", "");
                        } else {
                            facebookBound = true;
                        }
                        if (facebookSwitch.getState() != facebookBound) {
                            facebookSwitch.setState(facebookBound);
                        }
                    }
                }
        );

        // Outcome of submitSubscribe from case 2 of onActivityResult. When the Google account is
        // already taken, Google access is revoked as well, so the rejected account does not stay
        // signed in on the device.
        accountViewModel.subscribeApi.googleBindResult.observe(
                this, new Observer<GoogleBinder.GoogleResult>() {
                    @Override
                    public void onChanged(GoogleBinder.GoogleResult data) {
                        if (data.isSuccess()) {
                            googleBound = true;
                            if (!googleSwitch.getState()) {
                                googleSwitch.setState(googleBound);
                            }
                            accountViewModel.loadMember();
                            showLongToast(getString(R.string.tip_binding_success));
                        } else {
                            googleBound = false;
                            if (googleSwitch.getState()) {
                                googleSwitch.setState(googleBound);
                            }
                            if ("This google account has been taken.".equals(data.getMessage())) {
                                showLongToast(getString(R.string.tip_bind_exit_account));
                                revokeGoogleAccess();
                            } else {
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    showLongToast(data.getMessage());
                                } else {
                                    showLongToast(getString(R.string.tip_binding_fail));
                                }
                            }
                        }
                    }
                }
        );

        // On success clears the stored Google id and revokes Google access, so a later bind has to
        // go through Google sign-in again.
        accountViewModel.subscribeApi.googleUnbindResult.observe(
                this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean data) {
                        if (data) {
                            googleBound = false;
                            PrefsUtils.putDefaultValue(GlobalUserInfoActivity.this, "google", "");
                            revokeGoogleAccess();
                        } else {
                            googleBound = true;
                        }
                        if (googleSwitch.getState() != googleBound) {
                            googleSwitch.setState(googleBound);
                        }
                    }
                }
        );

        // Marks the session for sync, then refreshUserInfo reloads the labels from preferences
        // rather than from this result.
        userInfoViewModel.nickNameRepo.nameResult.observe(
                this, new Observer<NameUpdater.NameResult>() {
                    @Override
                    public void onChanged(NameUpdater.NameResult data) {
                        if (data.isSuccess()) {
                            UserSession.getInstance().markSyncNeeded();
                            refreshUserInfo();
                        }
                    }
                }
        );

        // Fired after queryPhoneStatus from the country picker or case 7 of onActivityResult;
        // handled like the nickname result.
        userInfoViewModel.phoneRepo.countryResult.observe(
                this, new Observer<CountryUpdater.CountryResult>() {
                    @Override
                    public void onChanged(CountryUpdater.CountryResult data) {
                        if (data.isSuccess()) {
                            UserSession.getInstance().markSyncNeeded();
                            refreshUserInfo();
                        }
                    }
                }
        );

        // Success refreshes the email row and closes the email panel; a message equal to the
        // email_has_regis string gets its own tip, else a non-empty message is shown as is, else a
        // generic failure text.
        userInfoViewModel.bindStatusRepo.emailResult.observe(
                this, new Observer<EmailUpdater.EmailResult>() {
                    @Override
                    public void onChanged(EmailUpdater.EmailResult data) {
                        if (data.isSuccess()) {
                            updateEmailRow();
                            showToast(getString(R.string.tip_update_email_success));
                            navigateBack();
                        } else {
                            if (getString(R.string.email_has_regis).equals(data.getMessage())) {
                                showToast(getString(R.string.tip_email_has_regis));
                            } else if (!TextUtils.isEmpty(data.getMessage())) {
                                showToast(data.getMessage());
                            } else {
                                showToast(getString(R.string.tip_update_email_fail));
                            }
                        }
                    }
                }
        );
    }

    /**
     * The email comes from getPreviewUrl on the session's user info. Empty or the string "null"
     * shows the unbound label with the arrow and keeps the row clickable; any other value is shown
     * with no arrow and the row disabled, so a bound email cannot be reopened from here.
     */
    public final void updateEmailRow() {
        String userEmail = UserSession.getInstance().getUserInfo().getPreviewUrl();
        if (TextUtils.isEmpty(userEmail) || "null".equals(userEmail)) {
            emailArrow.setVisibility(View.VISIBLE);
            emailText.setText(getString(R.string.un_binding));
            emailRow.setEnabled(true);
        } else {
            emailText.setText(UserSession.getInstance().getUserInfo().getPreviewUrl());
            emailArrow.setVisibility(View.GONE);
            emailRow.setEnabled(false);
        }

    }

    /**
     * ViewModelProvider scopes these to this activity, so they outlive configuration changes;
     * initLayout and setupLoginCallbacks read the fields and need them set first.
     */
    @Override
    public void initData() {
        userInfoViewModel = new ViewModelProvider(this).get(AccountInfoViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        DeviceViewModel deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
    }

    /**
     * Starts the system crop action with request code 6, so case 6 of onActivityResult uploads the
     * result. return-data is false, so the cropped image is read from cropUri and not from the
     * result Intent.
     */
    public final void cropImage(Uri originalUri) {
        File cropFile = new File(FileUtils.getPicturesDir() + getString(R.string.crop_image));
        try {
            // Deleting and recreating leaves an empty crop file each time, with no leftover from
            // an earlier crop.
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getString(R.string.action_crop));
        Uri inputUri;
        // From Android N on, plain file Uris cannot be handed to other apps, so the source is
        // copied into the crop file and its provider Uri serves as both input and output, with
        // read and write grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String originalPath = FileUtils.getPathFromUri(this, originalUri, true);
            FileUtils.copyFile(originalPath, cropFile.getPath());

            inputUri = FileUtils.getUriForFile(this, cropFile);
            cropUri = inputUri;
        } else {
            // Earlier versions pass the source Uri unchanged and write to a plain file Uri.
            inputUri = originalUri;
            cropUri = Uri.fromFile(cropFile);
        }
        intent.setDataAndType(inputUri, getString(R.string.image_type));
        intent.putExtra(getString(R.string.aspectX_str), 0.1);
        intent.putExtra(getString(R.string.aspectY_str), 0.1);
        intent.putExtra(getString(R.string.crop_str), "true");
        intent.putExtra(getString(R.string.scale_str), true);
        intent.putExtra(getString(R.string.return_data_str), false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra(getString(R.string.outputFormat_str), Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(getString(R.string.noFaceDetection_Str), true);
        startActivityForResult(intent, 6);
    }

    /**
     * Uses the same client id as startGoogleSignIn, then revokes access and signs out; both calls
     * return tasks that are not awaited, so this returns before they finish.
     */
    public void revokeGoogleAccess() {
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(ShareCredentials.getGoogleClientId())
                        .build());
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.revokeAccess();
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * Starts a 60,000 ms timer ticking every 1,000 ms, only when no countdown is running. Each
     * tick shows whole seconds left, so 42,300 ms shows "42s"; onFinish resets the field to 0,
     * restores the label and re-enables the button, which the get-code click disabled before
     * calling here.
     */
    public final void startCodeCountdown() {
        if (codeCountdownMillis == 0) {
            codeCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    codeCountdownMillis = millisUntilFinished;
                    getCodeButton.setText(String.valueOf(codeCountdownMillis / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    codeCountdownMillis = 0;
                    getCodeButton.setText(getResources().getString(R.string.get_code));
                    getCodeButton.setEnabled(true);
                }
            }.start();
        }
    }

    /**
     * Treats the title bar back arrow like the system back key, then records the click for
     * analytics.
     */
    @SensorsDataInstrumented
    private void onBackClicked(View backArrow) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(backArrow);
    }

    /**
     * Asks Google sign-in for an id token for the app's client id plus id, profile and email; the
     * result comes back to onActivityResult under requestCode, which the Google switch passes as
     * 2.
     */
    public void startGoogleSignIn(int requestCode) {
        startActivityForResult(GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(ShareCredentials.getGoogleClientId())
                        .requestId()
                        .requestProfile()
                        .requestEmail()
                        .build()).getSignInIntent(), requestCode);
    }

    /**
     * Order matters: views must exist before listeners and animations are attached, and
     * refreshUserInfo loads countryName from preferences before loadCountryName tries to localize
     * it. setupLoginCallbacks runs last and uses accountViewModel, so initData must have run by
     * then.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        setContentView(R.layout.activity_user_info_global);
        initViews();
        setupSlideListeners();
        initAnimations();
        refreshUserInfo();
        loadCountryName();
        accountType = UserSession.getInstance().getAccountType();
        // The Twitter and Facebook rows are hidden here whatever the account type.
        twitterLayout.setVisibility(View.GONE);
        bindDivider1.setVisibility(View.GONE);
        bindDivider1.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);
        // Account type 8 hides the Google row and its divider too.
        if (accountType == 8) {
            bindDivider2.setVisibility(View.GONE);
            googleLayout.setVisibility(View.GONE);
        }
        setupLoginCallbacks();
    }

    /**
     * Every result goes first to callbackManager, which is how the Facebook login started by its
     * switch reaches the callback in setupLoginCallbacks; onCreate creates that manager before any
     * result can arrive. The switch below then routes by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: // 刷新用户信息
                refreshUserInfo();
                break;
            case 2: // Google 登录返回，提交绑定
                Task<GoogleSignInAccount> googleAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException for any failed or cancelled sign-in, which puts
                    // the switch back. Only SIGN_IN_FAILED also shows the Play services update tip.
                    GoogleSignInAccount googleAccount = googleAccountTask.getResult(ApiException.class);
                    // No account means nothing to submit.
                    if (googleAccount == null) {
                        return;
                    }
                    // The id token is sent with the language, channel code, device info, platform
                    // tag and Android id; the reply arrives through the googleBindResult observer.
                    String langCode = AppController.getApplication().getLanguageCode();
                    String appId = String.valueOf(UsageTracker.getInstance().getChannelCode());
                    String extraInfo = ScreenUtils.getDeviceInfo(this);
                    String jRand = AppController.getApplication().getAndroidId();
                    String idToken = googleAccount.getIdToken();
                    accountViewModel.submitSubscribe(idToken, langCode, appId, extraInfo, "master-android", jRand);
                } catch (ApiException exception) {
                    googleSwitch.setState(googleBound);
                    if (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                        showToast(getString(R.string.tip_should_update_google_services_framework));
                    }
                    exception.printStackTrace();
                }
                break;
            case 4: // 从相机拍摄图片，执行裁剪
                // A cancelled capture starts no crop; the empty photo file stays until the next
                // pick deletes or recreates it.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                cropImage(cameraPhotoUri);
                break;
            case 5: // 从相册选取图片，执行裁剪
                // The gallery case only checks that data is present, not the result code.
                if (data == null) {
                    return;
                }
                handleGalleryResult(data);
                break;
            case 6: // 裁剪回调成功，上传 Avatar
                // Only a successful crop uploads; the image is read from cropUri.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                uploadCroppedAvatar();
                break;
            case 7:
                // countryName takes the extra whenever data is present, even an empty or null
                // value, but the label and the server update only happen for a non-empty name.
                if (data != null && !TextUtils.isEmpty(countryName = data.getStringExtra("country"))) {
                    countryText.setText(countryName);
                    userInfoViewModel.queryPhoneStatus(countryName);
                }
                break;
            case 140: // Twitter 授权回调
                // Hands the result to the Twitter client, which ends the authorize call started by
                // the Twitter switch by calling its success or failure callback.
                loginHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** 处理相册选图结果 — 根据 SDK 版本获取有效路径，启动裁剪。 */
    public final void handleGalleryResult(Intent data) {
        // Only API 19 rebuilds a file Uri from the resolved path; other versions pass the picked
        // Uri straight to cropImage, which on N and later resolves and copies it itself. The local
        // imagePath shadows the field of the same name, and the field is not changed here.
        Uri selectedUri = data.getData();
        String imagePath = FileUtils.getPathFromUri(AppController.getApplication(), selectedUri, false);
        if (Build.VERSION.SDK_INT == 19) {
            cropImage(Uri.fromFile(new File(imagePath)));
        } else {
            cropImage(selectedUri);
        }
    }

    /** 压缩并上传裁剪后的头像，并复制到本地头像路径。 */
    public final void uploadCroppedAvatar() {
        // Returns unless cropImage has set a crop target since the last camera or gallery open.
        if (cropUri == null) return;
        String avatarLocalPath = FileUtils.getPathFromUri(AppController.getApplication(), cropUri, false);
        long fileSize = FileUtils.getFileSize(new File(avatarLocalPath));
        // Files over 2,048,000 bytes are recompressed with a quality scaled by size: 4,096,000
        // bytes gives ratio 0.5 and quality 50, 3,000,000 bytes gives about 0.68 and quality 68.
        if (fileSize > 2048000L) {
            float ratio = 2.048E06F / fileSize;
            int quality = ratio > 0 ? (int) (100 * ratio) : 50;
            BitmapUtils.compressImage(avatarLocalPath, 65536, quality);
        }
        // The decoded bitmap supplies the width and height sent with the upload; if it cannot be
        // decoded, nothing is shown or uploaded.
        Bitmap avatarBitmap = BitmapUtils.decodeFile(avatarLocalPath);
        if (avatarBitmap == null) {
            return;
        }
        ImageLoader.loadWithPlaceholder(this, avatarLocalPath, headImage, R.drawable.icon_head, R.drawable.icon_head, false);
        // Must be set before uploadAvatar, because the avatarResult observer copies this path when
        // the upload succeeds.
        headPath = avatarLocalPath;
        userInfoViewModel.uploadAvatar(avatarLocalPath, avatarBitmap.getWidth(), avatarBitmap.getHeight(), 0, 0);
        // An immediate local copy is made only when a username is stored; the observer makes the
        // same copy again after a successful upload.
        if (!TextUtils.isEmpty(AppController.getApplication().getUsername())) {
            FileUtils.copyFile(avatarLocalPath, AppController.getApplication().getAvatarPath());
        }
        // Recycled only after its size has been read, freeing the pixel memory.
        avatarBitmap.recycle();
    }

    /**
     * System back goes through navigateBack, so an open email or password panel closes before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Clears the code input and hides the keyboard on every path. Steps 1 and 2 slide
     * securityLayout back in from the left and run slideInEmailAnim on the open panel, which moves
     * it out to the right and hides both input panels at its end, then restore the title and the
     * logout and cancel buttons.
     */
    public final void navigateBack() {
        if (codeInput != null) {
            codeInput.setText("");
        }
        hideKeyboard();
        if (stepIndex == 0) {
            finish();
        } else if (stepIndex == 1) {
            stepIndex = 0;
            securityLayout.setVisibility(View.VISIBLE);
            securityLayout.startAnimation(slideInSecurityAnim);
            emailInputLayout.startAnimation(slideInEmailAnim);
            titleBar.setTitle(getString(R.string.tip_basic_info));
            logoutButton.setVisibility(View.VISIBLE);
            cancelAccountButton.setVisibility(View.VISIBLE);
        } else if (stepIndex == 2) {
            stepIndex = 0;
            securityLayout.setVisibility(View.VISIBLE);
            securityLayout.startAnimation(slideInSecurityAnim);
            updatePwdLayout.startAnimation(slideInEmailAnim);
            titleBar.setTitle(getString(R.string.tip_basic_info));
            logoutButton.setVisibility(View.VISIBLE);
            cancelAccountButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Refreshes the email row each time the screen returns, since the bound email may have changed
     * while it was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateEmailRow();
    }

    /**
     * Cancels a running countdown so its callbacks no longer update getCodeButton after
     * destruction.
     */
    @Override
    public void onDestroy() {
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /** 加载用户昵称、国家、头像和 ID，并刷新 UI 展示。 */
    public final void refreshUserInfo() {
        // Nickname and country come from preferences; a stored country of null or the string
        // "null" becomes empty, and country is loaded only when countryLabel was found. The avatar
        // image is loaded by the application object.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        nickname = (String) PrefsUtils.getDefaultValue(this, "nick_name", "");
        if (nameText != null) {
            nameText.setText(nickname);
        }
        if (nicknameText != null) {
            nicknameText.setText(nickname);
        }

        if (countryLabel != null) {
            countryName = (String) PrefsUtils.getDefaultValue(this, "country", "");
            if (countryName == null || "null".equals(countryName)) {
                countryName = "";
            }
            if (!TextUtils.isEmpty(countryName)) {
                countryText.setText(countryName);
            } else {
                countryText.setText("");
            }
        }

        String username = (String) PrefsUtils.getDefaultValue(this, "username", "");
        AppController.getApplication().loadAvatar(headImage);

        if (userIdText != null) {
            // Concatenating with an empty string turns the id into text, so the CharSequence
            // overload of setText is used.
            userIdText.setText("" + UserSession.getInstance().getUserId());
        }
    }

    /** 根据语言环境将 country.json 中的国家代码映射为本地化名称。 */
    public final void loadCountryName() {
        // Reads config/country.json as UTF-8 and runs two lookups: it finds the key whose value
        // equals countryName in any top-level object, then takes the object under the upper-cased
        // language code and, if that holds the key, replaces countryName with its value.
        if (TextUtils.isEmpty(countryName)) {
            return;
        }
        try {
            InputStream countryJsonStream = getAssets().open("config/country.json");
            InputStreamReader reader = new InputStreamReader(countryJsonStream, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            bufferedReader.close();
            reader.close();

            // OrderedField keeps the file's key order, so when the same name sits under several
            // keys, the first one in file order sets the code.
            JSONObject countryConfig = JSON.parseObject(jsonBuilder.toString(), Feature.OrderedField);
            if (countryConfig == null) {
                return;
            }

            // 查找目标国家代码
            String targetCountryCode = "";
            // For example, if some object maps "AB" to countryName and the language code is "en",
            // the "EN" object's value for "AB" becomes the new countryName.
            for (Object regionKey : countryConfig.keySet()) {
                JSONObject regionData = countryConfig.getJSONObject(String.valueOf(regionKey));
                if (regionData != null) {
                    for (Object codeKey : regionData.keySet()) {
                        String code = String.valueOf(codeKey);
                        String name = regionData.getString(code);
                        if (!TextUtils.isEmpty(name) && countryName.equals(name)) {
                            targetCountryCode = code;
                            break;
                        }
                    }
                    // Stops the outer loop at the first match; the inner break only leaves the
                    // current object.
                    if (!TextUtils.isEmpty(targetCountryCode)) {
                        break;
                    }
                }
            }

            JSONObject languageData = null;
            String langCode = AppController.getApplication().getLanguageCode();
            // With no language code, or no object for it, countryName keeps its stored value.
            if (TextUtils.isEmpty(langCode)) {
                return;
            }
            if (countryConfig.containsKey(langCode.toUpperCase())) {
                languageData = countryConfig.getJSONObject(langCode.toUpperCase());
            }
            if (languageData == null) {
                return;
            }

            // If no name matched, targetCountryCode stays empty and this lookup uses the empty
            // key.
            if (languageData.containsKey(targetCountryCode)) {
                countryName = languageData.getString(targetCountryCode);
            }
        } catch (IOException e) {
            // An IOException while reading the asset is only printed, and countryName keeps the
            // value it had.
            e.printStackTrace();
        }
    }

    /** 构造打开相机的 Intent，生成临时照片文件。 */
    public final void openCameraIntent() {
        // Cleans up the previous pick and clears cropUri, so a later upload cannot reuse an old
        // crop. Request code 4 returns the photo to onActivityResult, which crops cameraPhotoUri.
        if (!TextUtils.isEmpty(imagePath)) {
            File existingFile = new File(imagePath);
            if (existingFile.exists()) {
                existingFile.delete();
            }
        }
        cropUri = null;
        imagePath = "";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(FileUtils.getCameraDir(AppController.getApplication()) + getString(R.string.head_str) + getString(R.string.jpg));
        try {
            if (photoFile.exists()) {
                photoFile.delete();
            }
            // A failed create is only printed; the camera still starts with the Uri.
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The provider Uri lets the camera app write into this app's file, and case 4 reads the
        // same Uri back.
        cameraPhotoUri = FileUtils.getUriForFile(this, photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        startActivityForResult(cameraIntent, 4);
    }

    /** 构造打开相册选图的 Intent。 */
    public final void openGalleryPicker() {
        // Same cleanup as openCameraIntent, logging when the old file cannot be deleted; request
        // code 5 sends the pick to handleGalleryResult.
        if (!TextUtils.isEmpty(imagePath)) {
            File existingFile = new File(imagePath);
            if (existingFile.exists()) {
                if (!existingFile.delete()) {
                    AppLogger.logDebug("文件删除失败");
                }
            }
        }
        cropUri = null;
        imagePath = "";
        Intent galleryIntent = new Intent(getString(R.string.action_content));
        galleryIntent.setType(getString(R.string.image_type));
        startActivityForResult(galleryIntent, 5);
    }

    /**
     * Dispatches by view id across the twelve views initViews registers. Each early return calls
     * trackViewOnClick itself, since the shared call at the end is skipped then; a new early
     * return needs the same call.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View clickedView) {
        // Changing the avatar needs a network connection and a login. In the chooser, the camera
        // entry needs camera and storage permissions and the gallery entry needs photo-pick
        // permissions; when any are missing, a tip is shown with the key onPermissionsResult uses
        // to resume.
        if (clickedView.getId() == headImage.getId()) {
            // "更换头像" 弹对话框
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            AlertDialog.Builder chooserDialog = new AlertDialog.Builder(this);
            String[] options = {getString(R.string.camera), getString(R.string.gallery)};
            chooserDialog.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (EDPermissionChecker.hasAllScopedPermissions(GlobalUserInfoActivity.this, permissionChecker.getCameraAndStoragePermissions())) {
                            openCameraIntent();
                        } else {
                            permissionChecker.showPermissionTip(GlobalUserInfoActivity.this, "permission_camera");
                        }
                    } else {
                        if (EDPermissionChecker.hasAllScopedPermissions(GlobalUserInfoActivity.this, EDPermissionChecker.getPickPhotoPermissions())) {
                            openGalleryPicker();
                        } else {
                            permissionChecker.showPermissionTip(GlobalUserInfoActivity.this, "permission_storage");
                        }
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            chooserDialog.show();
        } else if (clickedView.getId() == userIdText.getId()) {
            // 复制 User ID
            showShortToast(getString(R.string.tip_has_copy_id));
            // Copies the same value shown in userIdText.
            ClipboardUtil.copyText(this, String.valueOf(UserSession.getInstance().getUserId()));
        } else if (clickedView.getId() == nicknameRow.getId()) {
            // 修改昵称
            TipInputDialog dialog = new TipInputDialog();
            // The dialog starts with the current nickname, and its input goes to saveNickname.
            dialog.setTitle(getString(R.string.nickname));
            dialog.setHint(getString(R.string.nickname));
            dialog.setText(nickname);
            dialog.setCallback(input -> saveNickname(input));
            dialog.show(getSupportFragmentManager(), "ModifyNicknameDialog");
        } else if (clickedView.getId() == countryRow.getId()) {
            // 选择国家
            CountryPickerDialog pickerDialog = CountryPickerDialog.newInstance();
            pickerDialog.setOnPickListener(new CountryPickerDialog.OnCountryPickListener() {
                @Override
                public void onCountrySelected(String country) {
                    // countryName is overwritten even by an empty pick, but only a non-empty one
                    // updates the label and is sent.
                    countryName = country;
                    if (!TextUtils.isEmpty(country)) {
                        countryText.setText(countryName);
                        userInfoViewModel.queryPhoneStatus(countryName);
                    }
                }
            });
            pickerDialog.show(getSupportFragmentManager(), "PickAreaDialog");
        } else if (clickedView.getId() == logoutButton.getId()) {
            // 退出登录
            UserDataManager.logout(false);
            // After logout the login screen opens and this activity finishes, so back does not
            // return to it.
            startLogin();
            finish();
        } else if (clickedView.getId() == cancelAccountButton.getId()) {
            // 注销账号
            startActivityWithExtras(this, CancelCountActivity.class, null);
        } else if (clickedView.getId() == confirmBindEmailButton.getId()) {
            // 绑定邮箱
            String email = emailInput.getText().toString();
            // Inputs are checked in the order email, password, code, each failure with its own
            // toast; only when all pass are they sent to bindPhone, whose result reaches the
            // emailResult observer.
            String password = newPasswordInput.getText().toString();
            String verifyCode = codeInput.getText().toString();
            if (!TextUtil.isValidEmail(email)) {
                showToast(getString(R.string.tip_invalid_email));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            if (!TextUtil.isValidPassword(password)) {
                showToast(getString(R.string.tip_password_format_error));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                showToast(getString(R.string.tip_code_cannot_null));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            userInfoViewModel.bindPhone(email, password, verifyCode);
        } else if (clickedView.getId() == confirmUpdatePwdButton.getId()) {
            // 修改密码确认
            String originalPassword = currentPwdInput.getText().toString();
            // Checks that a current password is entered, that the new one meets the format rule
            // and that both new entries match, then sends current and new password to verifyCode;
            // the passwordResult observer handles the reply.
            String newPassword1 = newPwdInput.getText().toString();
            String newPassword2 = confirmPwdInput.getText().toString();
            if (TextUtils.isEmpty(originalPassword)) {
                showToast(getString(R.string.tip_input_current_pwd));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            if (!TextUtil.isValidPassword(newPassword1)) {
                showToast(getString(R.string.tip_password_format_error));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            if (!newPassword1.equals(newPassword2)) {
                showToast(getString(R.string.tip_pwd_no_true));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            userInfoViewModel.verifyCode(originalPassword, newPassword1);
        } else if (clickedView.getId() == emailRow.getId()) {
            // 绑定/修改邮箱
            LoginHelper.startLoginWithType(this);
        } else if (clickedView.getId() == changePwdLabel.getId()) {
            // 修改密码
            LoginHelper.startLoginPage(this);
        } else if (clickedView.getId() == getCodeButton.getId()) {
            // 获取验证码
            if (!TextUtil.isValidEmail(emailInput.getText().toString())) {
                showToast(getString(R.string.tip_invalid_email));
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            // Only an idle countdown starts a new one; disabling the button first blocks repeat
            // taps until onFinish enables it again.
            if (codeCountdownMillis == 0) {
                getCodeButton.setEnabled(false);
                startCodeCountdown();
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
        } else if (clickedView.getId() == deviceManageText.getId()) {
            // 设备管理
            DeviceListDialog deviceDialog = new DeviceListDialog();
            // Shown through the fragment manager with tag "deviceDialog".
            deviceDialog.show(getSupportFragmentManager(), "deviceDialog");
        }
        // Shared analytics call for each branch that reaches the end.
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    /** 初始化 TitleBar、ImageView、TextView、EditText 等全部视图控件绑定与默认状态。 */
    public final void initViews() {
        // The top background is the status bar height plus 232 dp from dpToPx: with a 72 px status
        // bar and 696 px for 232 dp it becomes 768 px.
        int topPadding = StatusBarUtils.getStatusBarHeight(this);
        titleBar = new TitleBar(findViewById(R.id.cl_titlebar), true);
        titleBar.setTitleRes(R.string.tip_basic_info);
        titleBar.setBackClickListener(clickedView -> onBackClicked(clickedView));

        topBgImage = findViewById(R.id.iv_top_bg);
        ViewGroup.LayoutParams bgParams = topBgImage.getLayoutParams();
        bgParams.height = topPadding + DensityUtils.dpToPx(this, 232.0F);
        topBgImage.setLayoutParams(bgParams);

        LinearLayout headLayout = findViewById(R.id.ll_userinfo_head);
        headImage = findViewById(R.id.iv_userinfo_head);
        nameText = findViewById(R.id.tv_userinfo_name);
        userIdText = findViewById(R.id.tv_userinfo_userid);

        nicknameRow = findViewById(R.id.ll_userinfo_nickname);
        countryRow = findViewById(R.id.ll_userinfo_country);
        emailRow = findViewById(R.id.ll_userinfo_email);

        nicknameLabel = findViewById(R.id.tv_userinfo_nickname);
        countryLabel = findViewById(R.id.tv_userinfo_country);
        changePwdLabel = findViewById(R.id.tv_userinfo_change_pwd);
        emailLabel = findViewById(R.id.tv_userinfo_email);

        nicknameText = findViewById(R.id.tv_userinfo_nickname_value);
        countryText = findViewById(R.id.tv_userinfo_country_value);
        emailText = findViewById(R.id.tv_userinfo_email_value);
        emailArrow = findViewById(R.id.iv_userinfo_email_arrow);

        deviceManageText = findViewById(R.id.tv_device_manage);
        logoutButton = findViewById(R.id.tv_logout);
        cancelAccountButton = findViewById(R.id.tv_cancel_account);

        twitterLayout = findViewById(R.id.ll_twitter);
        facebookLayout = findViewById(R.id.ll_facebook);
        googleLayout = findViewById(R.id.ll_google);
        bindDivider1 = findViewById(R.id.divider_userinfo_bind_account_1);
        bindDivider2 = findViewById(R.id.divider_userinfo_bind_account_2);

        twitterSwitch = findViewById(R.id.switch_security_twitter);
        facebookSwitch = findViewById(R.id.switch_security_facebook);
        googleSwitch = findViewById(R.id.switch_security_google);

        securityLayout = findViewById(R.id.constraintLayout_security);
        emailInputLayout = findViewById(R.id.constraintLayout_input_email);
        updatePwdLayout = findViewById(R.id.constraintLayout_update_pwd);

        emailInput = findViewById(R.id.et_security_input_email);
        newPasswordInput = findViewById(R.id.et_security_input_add_pwd);
        codeInput = findViewById(R.id.et_security_input_add_code);
        getCodeButton = findViewById(R.id.tv_security_input_get_code);
        confirmBindEmailButton = findViewById(R.id.tv_confirm_bind_email);

        currentPwdInput = findViewById(R.id.et_security_current_pwd);
        newPwdInput = findViewById(R.id.et_security_pwd);
        confirmPwdInput = findViewById(R.id.et_security_pwd_again);
        confirmUpdatePwdButton = findViewById(R.id.tv_confirm_update_pwd);

        newPasswordInput.setLineStyle(false);
        currentPwdInput.setLineStyle(false);
        confirmPwdInput.setLineStyle(false);
        newPwdInput.setLineStyle(false);

        // Each of these views is handled by this activity's onClick, which tells them apart by id.
        headImage.setOnClickListener(this);
        userIdText.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        countryRow.setOnClickListener(this);
        changePwdLabel.setOnClickListener(this);
        emailRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        cancelAccountButton.setOnClickListener(this);
        deviceManageText.setOnClickListener(this);
        confirmUpdatePwdButton.setOnClickListener(this);
        confirmBindEmailButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    /** 为 Twitter / Facebook / Google 绑定开关设置滑动监听，处理绑定和解绑流程。 */
    public final void setupSlideListeners() {
        // Open starts a bind and close asks to unbind, but both return at once when the bound flag
        // already matches, so a switch moved to the current state does not restart a flow.
        // Twitter's missing-app and failure paths and Facebook's missing-app path set the switch
        // back off.
        twitterSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (twitterBound) return;
                // Binding needs the Twitter app, checked by the package name in resources.
                if (!ScreenUtils.isAppInstalled(GlobalUserInfoActivity.this, getString(R.string.twitter_pkg))) {
                    showShortToast(getString(R.string.no_install_app));
                    twitterSwitch.setState(false);
                    return;
                }
                // On success the token and secret go to submitVerify with language, channel code,
                // device info, platform tag and Android id; the outcome reaches the
                // verifyApi.bindResult observer.
                loginHelper.authorize(GlobalUserInfoActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void failure(TwitterException exception) {
                        twitterSwitch.setState(false);
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        String oauthToken = result.data.getAuthToken().token;
                        String oauthSecret = result.data.getAuthToken().secret;
                        String lang = AppController.getApplication().getLanguageCode();
                        String source = String.valueOf(UsageTracker.getInstance().getChannelCode());
                        String deviceInfo = ScreenUtils.getDeviceInfo(GlobalUserInfoActivity.this);
                        String jRand = AppController.getApplication().getAndroidId();
                        accountViewModel.submitVerify(oauthToken, oauthSecret, lang, source, deviceInfo, "master-android", jRand);
                    }
                });
            }

            @Override
            public void close() {
                // Closing only opens the confirmation dialog; the switch is restored if that
                // dialog is cancelled.
                if (!twitterBound) return;
                showUnbindTwitterConfirm();
            }
        });

        facebookSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (facebookBound) return;
                if (!ScreenUtils.isAppInstalled(GlobalUserInfoActivity.this, getString(R.string.facebook_pkg))) {
                    showShortToast(getString(R.string.no_install_app));
                    facebookSwitch.setState(false);
                    return;
                }
                // The login result does not come back here: onActivityResult feeds it to
                // callbackManager, which calls the callback registered in setupLoginCallbacks.
                LoginManager.getInstance().logInWithReadPermissions(GlobalUserInfoActivity.this, Arrays.asList("public_profile"));
            }

            @Override
            public void close() {
                if (!facebookBound) return;
                showUnbindFacebookConfirm();
            }
        });

        googleSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (googleBound) return;
                // Request code 2 is the one handled by case 2 of onActivityResult.
                startGoogleSignIn(2);
            }

            @Override
            public void close() {
                if (!googleBound) return;
                showUnbindGoogleConfirm();
            }
        });
    }

    /** 初始化 Twitter OAuth、Facebook CallbackManager 及登录回调。 */
    public final void setupLoginCallbacks() {
        // Must run before any activity result arrives, because onActivityResult uses
        // callbackManager without a null check; onCreate calls it as its last step.
        loginHelper = new TwitterAuthClient();
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                // Only authorization errors give feedback: with a current access token the user is
                // told to log in again and the SDK login is cleared, otherwise the error text is
                // shown. Other errors show nothing.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        showToast(getString(R.string.tip_relogin));
                        LoginManager.getInstance().logOut();
                    } else {
                        showShortToast(error.getMessage());
                    }
                }
            }

            @Override
            public void onCancel() {
                // Facebook 登录取消
            }

            @Override
            public void onSuccess(LoginResult result) {
                // The access token is submitted with the same context fields as the other binds;
                // the reply comes through the payApi.bindResult observer.
                String accessToken = result.getAccessToken().getToken();
                String langCode = AppController.getApplication().getLanguageCode();
                String channelCode = String.valueOf(UsageTracker.getInstance().getChannelCode());
                String extraInfo = ScreenUtils.getDeviceInfo(GlobalUserInfoActivity.this);
                String jRand = AppController.getApplication().getAndroidId();
                accountViewModel.submitPay(accessToken, langCode, channelCode, extraInfo, "master-android", jRand);
            }
        });
        // Loads member info on entry; its result rebuilds the switches through the userInfoResult
        // observer.
        accountViewModel.loadMember();
        // Clears any current Facebook SDK login on entry, so a bind starts from no session.
        LoginManager.getInstance().logOut();
    }

    /** 构建并显示解绑 Twitter 的确认对话框。 */
    public final void showUnbindTwitterConfirm() {
        // Confirm sends queryVerify, answered through the verifyApi.unbindResult observer; Cancel
        // calls dialog.cancel so the cancel listener below runs.
        AlertDialog.Builder unbindDialog = new AlertDialog.Builder(this);
        unbindDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                accountViewModel.queryVerify();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setMessage(R.string.confirm_bind_twitter);
        unbindDialog.setTitle(R.string.tip);
        final AlertDialog alertDialog = unbindDialog.create();
        alertDialog.show();
        // Cancelling the dialog (Cancel button, back key or outside touch) restores the switches
        // from the stored ids, since the switch has already slid off.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindSwitches();
            }
        });
        // Buttons -1 and -2 are the positive and negative buttons, which exist only after show, so
        // this styling must follow show.
        alertDialog.getButton(-1).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-2).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-1).setAllCaps(false);
        alertDialog.getButton(-2).setAllCaps(false);
    }

    /** 构建并显示解绑 Facebook 的确认对话框。 */
    public final void showUnbindFacebookConfirm() {
        // Built like the Twitter dialog; confirm sends queryPay, answered through the
        // payApi.unbindResult observer.
        AlertDialog.Builder unbindDialog = new AlertDialog.Builder(this);
        unbindDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                accountViewModel.queryPay();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setMessage(R.string.confirm_bind_facebook);
        unbindDialog.setTitle(R.string.tip);
        final AlertDialog alertDialog = unbindDialog.create();
        alertDialog.show();
        // Cancelling by button, back key or outside touch restores the switches from the stored
        // ids.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindSwitches();
            }
        });
        alertDialog.getButton(-1).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-2).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-1).setAllCaps(false);
        alertDialog.getButton(-2).setAllCaps(false);
    }

    /** 构建并显示解绑 Google 的确认对话框。 */
    public final void showUnbindGoogleConfirm() {
        // Built like the Twitter dialog; confirm sends querySubscribe, answered through
        // googleUnbindResult, which also revokes Google access on success.
        AlertDialog.Builder unbindDialog = new AlertDialog.Builder(this);
        unbindDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                accountViewModel.querySubscribe();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        unbindDialog.setMessage(R.string.confirm_bind_google);
        unbindDialog.setTitle(R.string.tip);
        final AlertDialog alertDialog = unbindDialog.create();
        alertDialog.show();
        // Cancelling restores the switches from the stored ids, as in the other two dialogs.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindSwitches();
            }
        });
        alertDialog.getButton(-1).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-2).setTextColor(alertDialog.getContext().getResources().getColor(R.color.fill_color_default));
        alertDialog.getButton(-1).setAllCaps(false);
        alertDialog.getButton(-2).setAllCaps(false);
    }

    /** 初始化邮箱/密码输入动画、以及个人信息上半部分的滑动动画效果。 */
    public final void initAnimations() {
        // All four animations are 150 ms linear horizontal moves measured in the view's own width.
        // This one moves a view from 0 to -100%, out to the left, and hides securityLayout at its
        // end.
        slideOutEmailAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );
        slideOutEmailAnim.setDuration(150L);
        slideOutEmailAnim.setInterpolator(new LinearInterpolator());
        slideOutEmailAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the panel's space in the layout.
                securityLayout.setVisibility(android.view.View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Moves from -100% back to 0; navigateBack runs it on securityLayout after making it
        // visible.
        slideInSecurityAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );
        slideInSecurityAnim.setDuration(150L);
        slideInSecurityAnim.setInterpolator(new LinearInterpolator());
        slideInSecurityAnim.setAnimationListener(new Animation.AnimationListener() {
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

        // Moves a view from its place out to +100%, to the right; at its end both input panels
        // become invisible, which is how navigateBack hides whichever one was open.
        slideInEmailAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );
        slideInEmailAnim.setDuration(150L);
        slideInEmailAnim.setInterpolator(new LinearInterpolator());
        slideInEmailAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding both panels means the listener does not need to know which one was
                // animated.
                emailInputLayout.setVisibility(android.view.View.INVISIBLE);
                updatePwdLayout.setVisibility(android.view.View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Moves from +100% to 0, entering from the right.
        slideInPwdAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );
        slideInPwdAnim.setDuration(150L);
        slideInPwdAnim.setInterpolator(new LinearInterpolator());
        slideInPwdAnim.setAnimationListener(new Animation.AnimationListener() {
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
    }
}
