/*
 * Settings screen that shows account binding state, cache size and links, and turns each row tap
 * into an account, binding or navigation action. ThirdPartyBindViewModel owns the data. Its
 * LiveData values are observed in initData and written into the view binding. Bind state is
 * reloaded on every resume while a session is logged in; otherwise the screen closes. WeChat
 * authorization responses arrive through a LiveDataBus channel, and activity results are handed to
 * the view model, so both binding flows finish through the same observers.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.app_view.other.AboutActivity;
import com.melnoro.mindmaster.view.app_view.user.UserInfoBasicActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.SettingsBinding;
import app.analytics3.AppController;
import app.analytics3.LoginHelper;
import app.ui.dialog.PasswordDialog;
import app.agreement.QqBinder;
import app.agreement.UserInfoViewModel;
import app.agreement.WeChatBindViewModel;
import app.agreement.WeiboBindViewModel;
import app.device.ui.DeviceListDialog;
import account.password.ui.UserSession;
import app.account3.ThirdPartyBindViewModel;
import app.account.UserDataManager;
import app.router.Router;
import app.wechat.WeChatResponse;
import app.download.FileInfo;
import app.common.ToastUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.TextUtil;
import app.livedata.LiveDataBus;

/**
 * @Description: 设置页面
 */

public class SettingActivity extends EDBaseActivity implements View.OnClickListener {


    /**
     * View binding inflated in onCreate; every click listener and every state label on this screen
     * is reached through it.
     */
    public SettingsBinding binding;

    /**
     * Scoped to this activity in initData. Holds the three platform bound flags, cache size, toast
     * messages and the per-platform binders whose results are observed below.
     */
    public ThirdPartyBindViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Every row shares this activity as its listener. onClick dispatches by view id, so a new
        // row needs a listener here and a branch there.
        binding.setBackImage.setOnClickListener(this);
        binding.setAccountMessageText.setOnClickListener(this);
        binding.setUniversalText.setOnClickListener(this);
        binding.changePasswordText.setOnClickListener(this);
        binding.bindPhoneLayout.setOnClickListener(this);
        binding.bindWechatLayout.setOnClickListener(this);
        binding.bindQqLayout.setOnClickListener(this);
        binding.bindWeiboLayout.setOnClickListener(this);
        binding.manageDeviceLayout.setOnClickListener(this);
        binding.helpCenterText.setOnClickListener(this);
        binding.contactText.setOnClickListener(this);
        binding.aboutText.setOnClickListener(this);
        // The About label depends on the DeviceState flag: tip_about_edrawmind when set,
        // tip_about_phone otherwise.
        binding.aboutText.setText(getString(DeviceState.getInstance().isMindMasterGFlag() ?
                R.string.tip_about_edrawmind :
                R.string.tip_about_phone));
        binding.clearCacheText.setOnClickListener(this);
        binding.feedbackText.setOnClickListener(this);
        binding.changeAccountText.setOnClickListener(this);
        binding.exitLoginText.setOnClickListener(this);

        // Requires viewModel to be assigned already by initData, or this throws a
        // NullPointerException. The size is shown by the getCacheSize observer.
        viewModel.refreshCacheSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes changes made in other screens, such as the login or
        // binding flows, visible on return. A logged-out session closes the screen instead.
        if (UserSession.getInstance().isLoggedIn()) {
            viewModel.loadBindState();
        } else {
            finish();
        }
    }

    @Override
    public void initLayout() {
        // WeChat authorization results come over the bus channel "bus_key_wechat_resp", not as an
        // activity result. Each response's code and state is passed to bindWechat. Using this
        // activity as the lifecycle owner stops delivery once it is destroyed.
        LiveDataBus.getInstance()
                   .getOrCreateChannel("bus_key_wechat_resp", WeChatResponse.class)
                   .observe(this, new Observer<WeChatResponse>() {
                       @Override
                       public void onChanged(WeChatResponse on) {
                           viewModel.bindWechat(on.code, on.state);
                       }
                   });
    }

    @Override
    public void initData() {
        // An activity-scoped provider returns the same view model instance across configuration
        // changes, so the observers below reattach to existing state.
        ViewModelProvider factory = new ViewModelProvider(this);
        viewModel = factory.get(ThirdPartyBindViewModel.class);
        viewModel.getUserInfo().observe(this, new Observer<FileInfo>() {
            @Override
            public void onChanged(FileInfo fileInfo) {
                refreshUserInfo(fileInfo);
            }
        });
        viewModel.getWechatBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bound) {
                // The Boolean is unboxed here, so only non-null values may be posted. true shows
                // has_binding and false shows un_binding; the QQ and Weibo observers work the same
                // way.
                binding.bindWechatStateText.setText(getString(bound ? R.string.has_binding : R.string.un_binding));
            }
        });
        viewModel.getQqBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bound) {
                binding.bindQqStateText.setText(getString(bound ? R.string.has_binding : R.string.un_binding));
            }
        });
        viewModel.getWeiboBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bound) {
                binding.bindWeiboStateText.setText(getString(bound ? R.string.has_binding : R.string.un_binding));
            }
        });
        viewModel.getCacheSize().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long value) {
                // The stored cache size is formatted for display by FileUtils.formatSize.
                binding.cacheSizeText.setText(FileUtils.formatSize(value));
            }
        });
        viewModel.getToastMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showToast(s);
            }
        });
        viewModel.wechatBinder.bindResult.observe(this, new Observer<WeChatBindViewModel.WeChatBindResult>() {
            @Override
            public void onChanged(WeChatBindViewModel.WeChatBindResult r) {
                // On success the full bind state is reloaded, so the other platform flags are
                // refreshed as well.
                if (r.isSuccess()) {
                    viewModel.loadBindState();
                }
                // Toast choice: success gives tip_binding_success. A failure with an empty message
                // gives tip_binding_fail. A failure with a message shows that message unchanged.
                String text = r.isSuccess() ?
                        AppController.getLocalizedString(R.string.tip_binding_success) :
                        TextUtils.isEmpty(r.getMessage()) ?
                                AppController.getLocalizedString(R.string.tip_binding_fail) :
                                r.getMessage();
                showToast(text);
                // Setting the flag directly updates the label at once, without waiting for
                // loadBindState to post.
                viewModel.getWechatBound().setValue(r.isSuccess());
            }
        });
        viewModel.wechatBinder.unbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                // true means the unbind succeeded, so the state is reloaded.
                if (bool) {
                    viewModel.loadBindState();
                }
                // The flag is the inverse of the result: a successful unbind (true) shows
                // un_binding, and a failed one (false) keeps the row bound.
                viewModel.getWechatBound().setValue(!bool);
            }
        });
        // Weibo uses the same success, toast and flag pattern as WeChat, on getWeiboBound.
        viewModel.weiboBinder.bindResult.observe(this, new Observer<WeiboBindViewModel.WeiboBindResult>() {
            @Override
            public void onChanged(WeiboBindViewModel.WeiboBindResult r) {
                if (r.isSuccess()) {
                    viewModel.loadBindState();
                }
                String text = r.isSuccess() ?
                        AppController.getLocalizedString(R.string.tip_binding_success) :
                        TextUtils.isEmpty(r.getMessage()) ?
                                AppController.getLocalizedString(R.string.tip_binding_fail) :
                                r.getMessage();
                showToast(text);
                viewModel.getWeiboBound().setValue(r.isSuccess());
            }
        });
        viewModel.weiboBinder.unbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                if (bool) {
                    viewModel.loadBindState();
                }
                viewModel.getWeiboBound().setValue(!bool);
            }
        });
        // QQ uses the same pattern, with results carried on qqBindResult and qqUnbindResult.
        viewModel.qqBinder.qqBindResult.observe(this, new Observer<QqBinder.QqResult>() {
            @Override
            public void onChanged(QqBinder.QqResult r) {
                if (r.isSuccess()) {
                    viewModel.loadBindState();
                }
                String text = r.isSuccess() ?
                        AppController.getLocalizedString(R.string.tip_binding_success) :
                        TextUtils.isEmpty(r.getMessage()) ?
                                AppController.getLocalizedString(R.string.tip_binding_fail) :
                                r.getMessage();
                showToast(text);
                viewModel.getQqBound().setValue(r.isSuccess());
            }
        });
        viewModel.qqBinder.qqUnbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                if (bool) {
                    viewModel.loadBindState();
                }
                viewModel.getQqBound().setValue(!bool);
            }
        });

        // The payload is ignored; the label refresh reads the user info held by UserSession
        // instead.
        viewModel.infoBinder.userInfoResult.observe(this, new Observer<UserInfoViewModel.UserInfoResult>() {
            @Override
            public void onChanged(UserInfoViewModel.UserInfoResult userInfoResult) {
                refreshUserInfo(UserSession.getInstance().getUserInfo());
            }
        });
    }

    /**
     * Used as the confirm action of the unbind dialog in confirmUnbind.
     */
    private void navigateToBinding() {
        LoginHelper.startLoginWithType(this);
    }

    public final void refreshUserInfo(FileInfo fileInfo) {
        // A null value leaves the screen unchanged.
        if (fileInfo == null) return;
        // When isSyncNeeded is false, the login state is updated with 0, 0 and the screen closes,
        // skipping every label update below.
        if (!fileInfo.isSyncNeeded()) {
            UserSession.getInstance().updateLoginState(SettingActivity.this, 0, 0);
            finish();
            return;
        }
        // Both flags use TextUtil.isValidPhone: hasPhone checks getShareLink and hasEmail checks
        // getTag.
        final boolean hasPhone = TextUtil.isValidPhone(fileInfo.getShareLink());
        final boolean hasEmail = TextUtil.isValidPhone(fileInfo.getTag());
        // Label choice: isOrphan gives tip_modify_bind. Otherwise a valid shareLink or tag gives
        // tip_to_update, and neither gives un_binding.
        String state = AppController.getLocalizedString(fileInfo.isOrphan() ?
                R.string.tip_modify_bind :
                hasPhone || hasEmail ? R.string.tip_to_update : R.string.un_binding);
        binding.bindPhoneStateText.setText(state);
        // The shareLink wins: when both are valid, only the masked shareLink shows and the
        // description is hidden. A valid tag alone shows the description plus the masked tag.
        // Neither hides the whole layout.
        if (hasPhone) {
            binding.bindPhoneStateLayout.setVisibility(View.VISIBLE);
            binding.currBindMobileDescText.setVisibility(View.GONE);
            binding.currBindMobileCodeText.setText(TextUtil.maskPhone(fileInfo.getShareLink()));
        } else if (hasEmail) {
            binding.bindPhoneStateLayout.setVisibility(View.VISIBLE);
            binding.currBindMobileDescText.setVisibility(View.VISIBLE);
            binding.currBindMobileDescText.setText(getString(R.string.tip_curr_bind_mobile_desc));
            binding.currBindMobileCodeText.setText(TextUtil.maskPhone(fileInfo.getTag()));
        } else {
            binding.bindPhoneStateLayout.setVisibility(View.GONE);
        }
        // The password row reads isPinned from the session user info, not from the argument, so
        // that info must be non-null. Not pinned gives tip_set_password; pinned gives update_pwd.
        binding.updatePwdText.setText(AppController.getLocalizedString(!UserSession.getInstance().getUserInfo().isPinned() ?
                R.string.tip_set_password :
                R.string.update_pwd));
    }

    /**
     * Reached from the QQ row in onClick; passes this activity to unbindQq.
     */
    public void bindWechat() {
        viewModel.unbindQq(this);
    }

    /**
     * Reached from the WeChat row; unbindWechat receives the support fragment manager.
     */
    public void bindPhone() {
        viewModel.unbindWechat(getSupportFragmentManager());
    }

    /**
     * Reached from the Weibo row; passes this activity to unbindWeibo.
     */
    public void bindEmail() {
        viewModel.unbindWeibo(this);
    }

    /**
     * A logged-out user is sent to login instead of the user info screen.
     */
    public void openUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(SettingActivity.this, UserInfoBasicActivity.class));
        } else {
            startLogin();
        }
    }

    /**
     * Reached from the phone row. If any of the checks below is true, the login flow starts at
     * once. Only when all are false is a confirmation dialog shown, and its confirm also starts
     * the login flow. The session user info must be non-null.
     */
    public void confirmUnbind() {
        FileInfo fileInfo = UserSession.getInstance().getUserInfo();
        boolean hasEmail =
                fileInfo.isOrphan() || fileInfo.hasMimeType() || fileInfo.hasCursor() || fileInfo.hasTag() || !fileInfo.hasContent() || !TextUtil.isValidEmail(fileInfo.getPreviewUrl());
        if (hasEmail) {
            LoginHelper.startLoginWithType(this);
        } else {
            PasswordDialog tipDetermineDialog = PasswordDialog.newInstance(2);
            tipDetermineDialog.setTitleText(getString(R.string.tip_unbind_before_msg));
            tipDetermineDialog.setConfirmText(getString(R.string.tip_unbind_continue));
            tipDetermineDialog.setCancelText(getString(R.string.cancel));

            tipDetermineDialog.setConfirmListener(() -> {
                navigateToBinding();
            });

            tipDetermineDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
        }
    }

    public void showContactDialog() {
        // Without a clipboard service the method returns and no dialog is shown.
        ClipboardManager clipboardManager = ContextCompat.getSystemService(this, ClipboardManager.class);
        if (clipboardManager == null) return;

        // The tip_melnoro text is copied before the dialog opens, so it can be pasted in the chat
        // app.
        ClipData clipData = ClipData.newPlainText("text", getString(R.string.tip_melnoro));
        clipboardManager.setPrimaryClip(clipData);

        PasswordDialog contactFragment = PasswordDialog.newInstance(2);
        contactFragment.setTitleText(getString(R.string.tip_contact_content));
        contactFragment.setConfirmText(getString(R.string.tip_contact_confirm));
        contactFragment.setCancelText(getString(R.string.tip_contact_cancel));
        contactFragment.setConfirmListener(() -> {
            DeviceState deviceState = DeviceState.getInstance();
            // With the DeviceState flag set, or WeChat not installed, this only shows the
            // no_install_wechat toast. Otherwise it launches the component named by the wechat_pkg
            // and wechat_launcherui resources.
            if (deviceState.isMindMasterGFlag()
                || !AppController.getWxApi().isWXAppInstalled()) {
                ToastUtils.show(SettingActivity.this, AppController.getLocalizedString(R.string.no_install_wechat), false);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(getString(R.string.wechat_pkg),
                    getString(R.string.wechat_launcherui));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // A new task is requested, so the chat app opens in its own task, not on this
            // activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        });

        // Uses the same fragment tag as the unbind confirmation dialog.
        contactFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    public final void openFeedback() {
        // The feedback page is opened through the Router with a title and web-back handling
        // enabled.
        Router.handleAction(this, ActionData.newBuilder()
                                            .withUrl("https://support.qq.com/products/PRODUCT_ID")
                                            .withTitle(getString(R.string.tip_to_feedback))
                                            .withApplyWebBack(true)
                                            .build());
    }

    /**
     * Opens help_url with ACTION_VIEW. If no app can handle the URL, startActivity throws
     * ActivityNotFoundException.
     */
    public void openHelp() {
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(getString(R.string.help_url));
        action.setData(content_url);
        startActivity(action);
    }

    public void openAccountSettings() {
        // When checkNetwork returns false, nothing opens.
        if (!checkNetwork()) return;
        LoginHelper.startLoginPage(this);
    }

    public void showDeviceDialog() {
        DeviceListDialog deviceListDialog = new DeviceListDialog();
        deviceListDialog.show(getSupportFragmentManager(), "deviceDialog");
    }

    public void openDocConfig() {
        startActivity(new Intent(this, DocConfigActivity.class));
    }

    /**
     * Only clears the cache through the view model; no other setting is touched here.
     */
    public void resetSettings() {
        viewModel.clearCache();
    }

    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Both paths log out first. true (switch account) then starts login; false (exit) just closes
     * the screen.
     */
    public final void handleLogout(boolean b) {
        UserDataManager.logout(b);
        if (b) {
            startLogin();
        } else {
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids are compared in order and the first match wins. An unmatched view runs no action.
        if (v.getId() == binding.changeAccountText.getId()) {
            handleLogout(true);
        } else if (v.getId() == binding.exitLoginText.getId()) {
            handleLogout(false);
        } else if (v.getId() == binding.changePasswordText.getId()) {
            openAccountSettings();
        } else if (v.getId() == binding.bindPhoneLayout.getId()) {
            confirmUnbind();
        } else if (v.getId() == binding.bindWechatLayout.getId()) {
            bindPhone();
        } else if (v.getId() == binding.bindQqLayout.getId()) {
            bindWechat();
        } else if (v.getId() == binding.bindWeiboLayout.getId()) {
            bindEmail();
        } else if (v.getId() == binding.manageDeviceLayout.getId()) {
            showDeviceDialog();
        } else if (v.getId() == binding.setAccountMessageText.getId()) {
            openUserInfo();
        } else if (v.getId() == binding.setUniversalText.getId()) {
            openDocConfig();
        } else if (v.getId() == binding.helpCenterText.getId()) {
            openHelp();
        } else if (v.getId() == binding.contactText.getId()) {
            showContactDialog();
        } else if (v.getId() == binding.setBackImage.getId()) {
            onBackPressed();
        } else if (v.getId() == binding.aboutText.getId()) {
            openAbout();
        } else if (v.getId() == binding.clearCacheText.getId()) {
            resetSettings();
        } else if (v.getId() == binding.feedbackText.getId()) {
            openFeedback();
        }
        // Every click is tracked after dispatch, including clicks that matched no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the view model can finish third-party flows that return here,
        // with this activity as context.
        viewModel.onActivityResult(this, requestCode, resultCode, data);
    }
}
