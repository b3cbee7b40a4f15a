/*
 * Shows and edits the signed-in user's profile: avatar, nickname, user id, password, phone and
 * third-party bindings, device list, and the switch, exit and cancel account actions.
 * initPresenter takes two view models scoped to the host activity, and initData and bindEvents
 * dereference them, so initPresenter has to run first. Every refresh goes through refreshUserInfo,
 * triggered by the presenter's loginState, the view models' LiveData and onResume. onClick picks
 * the action by view id. The avatar path runs onClick, then the permission check, openCamera,
 * pickPhotoLauncher with PickImageContract, the result callback, saveAvatar, the upload, and
 * finally handleAvatarUploadResult.
 */
package app.account.dialog;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.photograph.CameraActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account.UserDataManager;
import app.ui.binding.MineUserFragmentBinding;
import account.password.ui.UserSession;
import app.agreement.QqBinder;
import app.agreement.UserInfoBasicViewModel;
import app.agreement.UserInfoViewModel;
import app.agreement.WeChatBindViewModel;
import app.agreement.WeiboBindViewModel;
import app.account3.ThirdPartyBindViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.LoginHelper;
import app.common.ToastUtils;
import app.model.holder.TaggedState;
import app.download.FileInfo;
import app.net.url.NetConfig;
import app.ui.dialog.PasswordDialog;
import app.device.ui.DeviceListDialog;
import app.ui.background.config.BackgroundDefaults;
import app.livedata.LiveDataBus;
import app.wechat.WeChatResponse;
import app.util.BitmapUtils;
import app.util.ClipboardUtil;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.util.List;

public class ProfileFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {
    /**
     * Size threshold for a picked avatar. Files larger than this are compressed before upload,
     * with a quality derived from the ratio of this value to the file size.
     */
    private static final long DEFAULT_AVATAR_CAPACITY_BYTES = 2048000;
    /**
     * Passed to uploadAvatar as the requested height, next to the bitmap's real dimensions.
     */
    private static final int REQUEST_HEIGHT = 0;
    private static final int REQUEST_WIDTH = 0;
    /**
     * Shared with the host activity through ViewModelProvider(requireActivity()), so other
     * fragments in the same activity see the same instance.
     */
    public AccountInfoViewModel profileVm;

    public MineUserFragmentBinding binding;

    /**
     * Read from the "showBack" argument in onCreateView. It is false when no arguments were set.
     */
    public boolean showBack;

    public ThirdPartyBindViewModel accountVm;

    /**
     * Set when launching the picker fails. The picker callback shows it later, when it receives an
     * empty path.
     */
    public String pendingMessage;

    @Override
    public void onPermissionsResult(String requestKey, boolean isGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        // Only the "permission_camera" request raised from onClick proceeds, and only when it is
        // granted. Denials are ignored here.
        if (isGranted && "permission_camera".equals(requestKey)) {
            openCamera();
        }
    }

    /**
     * Opens NetConfig.accountUrl with the intent action read from a string resource, so the action
     * follows the resource value.
     */
    public final void openWebPage() {
        final Intent device = new Intent();
        device.setAction(AppController.getLocalizedString(R.string.action_view));
        Uri content_url = Uri.parse(NetConfig.accountUrl);
        device.setData(content_url);
        startActivity(device);
    }

    /**
     * Resolves the URI to a file path, compresses large files, and only when the file decodes as a
     * bitmap does it save, display and upload it. A failed decode ends silently with no tip.
     */
    public final void saveAvatar(Uri uri) {
        String path = FileUtils.getPathFromUri(AppController.getApplication(), uri, false);
        if (TextUtils.isEmpty(path)) {
            showTitle(AppController.getLocalizedString(R.string.tip_save_avatar_fail));
            return;
        }

        long fileSize = FileUtils.getFileSize(new File(path));
        // Example: a 4096000-byte file gives 2048000 / 4096000 = 0.5, which becomes 50 here. Any
        // file above the limit yields a value between 0 and 100, and the else branch falls back to
        // 50.
        if (fileSize > DEFAULT_AVATAR_CAPACITY_BYTES) {
            float scaleRate = DEFAULT_AVATAR_CAPACITY_BYTES / (float) fileSize;
            if (scaleRate > 0) {
                scaleRate = scaleRate * 100;
            } else {
                scaleRate = 50;
            }
            BitmapUtils.compressImage(path, 65536, (int) scaleRate);//压缩图像
        }

        // The decoded bitmap is used only for its width and height in the upload call. It is
        // recycled at the end, so it must not be used after this block.
        Bitmap bitmap = BitmapUtils.decodeFile(path);
        if (bitmap != null) {
            // The path is stored under "avatar_url" before loadHeadImage runs, so the image shows
            // locally before the upload finishes.
            PrefsUtils.putDefaultValue(requireContext(), "avatar_url", path);
            AppController.getApplication().loadHeadImage(binding.mineAvatarImage, binding.mineAvatarText);
            profileVm.uploadAvatar(path, bitmap.getWidth(),
                    bitmap.getHeight(), REQUEST_WIDTH, REQUEST_HEIGHT);
            // The copy to the application's avatar path happens only when a username is set. A
            // failed upload deletes that file again in handleAvatarUploadResult.
            if (!TextUtils.isEmpty(AppController.getApplication().getUsername())) {
                FileUtils.copyFile(path, AppController.getApplication().getAvatarPath());
            }
            bitmap.recycle();
        }

    }

    /**
     * The head image is reloaded even for a null userInfo, and the other fields are then left as
     * they are. When isSyncNeeded is true, the fields are filled from UserSession and userInfo.
     * Otherwise the session is reset to 0, 0 and every text is replaced by the not-logged-in
     * state.
     */
    public final void refreshUserInfo(FileInfo userInfo) {
        AppController.getApplication().loadHeadImage(binding.mineAvatarImage, binding.mineAvatarText);
        if (userInfo == null) {
            return;
        }

        if (userInfo.isSyncNeeded()) {
            binding.passwordText.setText(AppController.getLocalizedString(userInfo.isPinned() ? R.string.update_pwd : R.string.tip_set_password));
            binding.nicknameText.setText(UserSession.getInstance().getNickName());
            binding.useridText.setText(String.valueOf(UserSession.getInstance().getUserId()));
            // The share link and the tag are each checked as phone numbers. The share link wins:
            // it hides the code label. A valid tag alone shows the code label with its
            // description. Example: share link invalid, tag valid, not orphan gives tip_to_update
            // and a visible card with the code label.
            boolean hasPhone = TextUtil.isValidPhone(userInfo.getShareLink());
            boolean hasMobile = TextUtil.isValidPhone(userInfo.getTag());
            // Orphan accounts always get tip_modify_bind. Otherwise the text is un_binding only
            // when neither value is a valid phone.
            int val = userInfo.isOrphan() ? R.string.tip_modify_bind :
                    (!hasPhone && !hasMobile ? R.string.un_binding : R.string.tip_to_update);
            binding.bindMobileText.setText(AppController.getLocalizedString(val));
            if (hasPhone) {
                binding.cardBindPhoneLayout.setVisibility(View.VISIBLE);
                binding.currBindMobileCodeText.setVisibility(View.GONE);
                binding.currBindMobileText.setText(TextUtil.maskPhone(userInfo.getShareLink()));
            } else if (hasMobile) {
                binding.cardBindPhoneLayout.setVisibility(View.VISIBLE);
                binding.currBindMobileCodeText.setVisibility(View.VISIBLE);
                binding.currBindMobileCodeText.setText(AppController.getLocalizedString(R.string.tip_curr_bind_mobile_desc));
                binding.currBindMobileText.setText(TextUtil.maskPhone(userInfo.getTag()));
            } else {
                binding.cardBindPhoneLayout.setVisibility(View.GONE);
            }
        } else {
            UserSession.getInstance().updateLoginState(getContext(), 0, 0);
            binding.nicknameText.setText(AppController.getLocalizedString(R.string.tip_not_login));
            binding.useridText.setText("");
            binding.bindMobileText.setText("");
            binding.bindWechatText.setText("");
            binding.bindQqText.setText("");
            binding.bindWeiboText.setText("");
        }
    }


    /**
     * Static entry point used by the LiveData observers, which refresh through this method rather
     * than calling refreshUserInfo directly.
     */
    public static void updateAccountUi(final ProfileFragment profileFragment, final FileInfo it) {
        profileFragment.refreshUserInfo(it);
    }

    public void openAccountPage() {
        accountVm.loginGoogle(getActivity());
    }

    /**
     * Inner class, not static, because it calls the fragment's requireContext and showTitle rather
     * than using the context it receives. Tablets get CameraActivity with the selected background
     * index. Other devices get the system content picker for images, unless isNotTclInline is
     * false, in which case a tip is shown and an empty Intent is returned.
     */
    public class PickImageContract extends androidx.activity.result.contract.ActivityResultContract<String, String> {

        @Override
        public Intent createIntent(Context context, String input) {
            Intent intent = new Intent();
            if (ScreenUtils.isTablet(requireContext())) {
                intent = new Intent(requireContext(), CameraActivity.class);
                intent.putExtra("type", BackgroundDefaults.selectedIndex);
                return intent;
            }

            if (!AppController.isNotTclInline()) {
                showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
                return intent;
            }

            try {
                //系统相册
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            } catch (ActivityNotFoundException anfe) {
                showTitle(AppController.getLocalizedString(R.string.tip_photo_not_use));
            }
            return intent;
        }

        @Override
        public String parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            String path = intent.getStringExtra("path");
            if (TextUtils.isEmpty(path) && intent.getData() != null) {
                path = FileUtils.getPathFromUri(AppController.getApplication(), intent.getData(), false);
            }
            return path;
        }
    }

    /**
     * Registered in a field initializer so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher<String> pickPhotoLauncher = registerForActivityResult(new PickImageContract(), new androidx.activity.result.ActivityResultCallback<String>() {

        @Override
        public void onActivityResult(final String path) {
            Uri uri = null;
            // An empty or null path means nothing was picked, and the only feedback is a pending
            // launch failure message, if there is one.
            if (!TextUtils.isEmpty(path)) {

                if (ScreenUtils.isTablet(requireActivity())) {
                    uri = Uri.fromFile(new File(path));
                } else {
                    // On phones the picked file is copied into the temp directory under a
                    // timestamped name, so saveAvatar and its compression work on that copy
                    // instead of the path the picker returned.
                    final File file = new File(FileUtils.getTempDir(), System.currentTimeMillis() + AppController.getLocalizedString(R.string.png));
                    FileUtils.copyFile(path, file.getAbsolutePath());
                    uri = Uri.fromFile(file);
                }

                saveAvatar(uri);
            } else if (!TextUtils.isEmpty(pendingMessage)) {
                showTitle(pendingMessage);
            }

        }
    });

    /**
     * On failure, deletes the local avatar copy, calls cacheAvatar and shows the server text, or a
     * generic tip when the text is blank. On success, posts an empty string to avatarChanged,
     * whose observer reloads the head image. Exceptions are caught and dropped, so nothing is
     * shown then.
     */
    private void handleAvatarUploadResult(TaggedState result) {
        try {
            if (!result.isSuccess()) {
                File avarFile = new File(AppController.getApplication().getAvatarPath());
                if (avarFile.exists()) {
                    avarFile.delete();
                }
                AppController.getApplication().cacheAvatar();
                final String tip = TextUtil.isEmptyOrSpace(result.getText()) ? AppController.getLocalizedString(R.string.tip_update_head_fail) : result.getText();
                ToastUtils.show(requireContext(), tip, false);
            } else {
                getPresenter().avatarChanged.setValue("");
            }
        } catch (Exception e) {
        }
    }

    private void showNickname(String nickname) {
        binding.nicknameText.setText(nickname);
    }

    /**
     * isChangeAccount separates switching accounts, which also pops this fragment off the back
     * stack, from exiting.
     */
    public final void logout(boolean isChangeAccount) {
        final Application application = AppController.getApplication();

        // Read before "remember_pw" is reset below. Reading it afterwards would always give 0 and
        // always wipe the stored password.
        final int rememberPassword = (int) PrefsUtils.getDefaultValue(application, "remember_pw", 0);
        if (isChangeAccount || rememberPassword <= 0) {
            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", "");
        }
        // The token is cleared on both paths. The password survives only on a plain exit with
        // remember_pw above 0.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "token", "");

        PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_pw", 0);
        UserDataManager.resetUserPreferences();

        UserSession.getInstance().updateLoginState(AppController.getApplication(), 0, 0);

        //清除全局数据
        LiveDataBus.getInstance().getChannel("bus_key_invalidate_login").post(true);

        // Setting false fires this fragment's own loginState observer, which redraws the profile
        // in its logged-out form.
        getPresenter().loginState.setValue(false);
        if (isChangeAccount) {
            getParentFragmentManager().popBackStack();
        }

        // When hosted outside MainActivityContainer, the whole activity closes after logout.
        if (!(requireActivity() instanceof MainActivityContainer)) {
            requireActivity().finish();
        }
    }

    public final void openCamera() {
        try {
            // The contract ignores its input, so an empty string is passed. A missing picker
            // activity is recorded in pendingMessage instead of being shown right away.
            pickPhotoLauncher.launch("");
        } catch (ActivityNotFoundException anfe) {
            pendingMessage = AppController.getLocalizedString(R.string.tip_photo_not_use);
        }
    }

    /**
     * The flag travels through the fragment arguments so it survives re-creation. onCreateView
     * reads it back.
     */
    public static ProfileFragment newInstance(boolean showBack) {

        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openAccountSecurity() {
        LoginHelper.startLoginWithType(requireActivity());
    }

    public void onUnbindClick() {
        // Reads the user info from UserSession rather than from the LiveData, and dereferences it
        // without a null check.
        final FileInfo userInfo = UserSession.getInstance().getUserInfo();
        // 仅满足邮箱条件的用户需先确认
        final boolean shouldUnbindFirst = !userInfo.isOrphan()
                && !userInfo.hasMimeType()
                && !userInfo.hasCursor()
                && !userInfo.hasTag()
                && userInfo.hasContent()
                && TextUtil.isValidEmail(userInfo.getPreviewUrl());
        // Only users matching every condition above see the confirmation dialog, and confirming
        // continues to openAccountSecurity. All other users go there directly.
        if (shouldUnbindFirst) {
            final PasswordDialog pwdDialog = PasswordDialog.newInstance(2);
            pwdDialog.setTitleText(AppController.getLocalizedString(R.string.tip_unbind_before_msg));
            pwdDialog.setConfirmText(AppController.getLocalizedString(R.string.tip_unbind_continue));
            pwdDialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
            pwdDialog.setConfirmListener(() -> openAccountSecurity());
            pwdDialog.show(requireActivity().getSupportFragmentManager(), "tipDetermineFragment");
            return;
        }
        openAccountSecurity();
    }

    /**
     * Wired to the QQ row and calls unbindQq on the shared view model.
     */
    public void openThirdPartyBind() {
        accountVm.unbindQq(getActivity());
    }

    /**
     * Wired to the WeChat row and hands the child fragment manager to unbindWechat, which can show
     * its own dialog there.
     */
    public void showPasswordDialog() {
        accountVm.unbindWechat(getChildFragmentManager());
    }

    /**
     * Wired to the Weibo row and calls unbindWeibo.
     */
    public void openEmailBind() {
        accountVm.unbindWeibo(getActivity());
    }

    /**
     * Wired to the password row. It does nothing when checkNetwork returns false.
     */
    public void openMobileBind() {
        if (!checkNetwork()) {
            return;
        }
        LoginHelper.startLoginPage(requireActivity());
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        // WeChat responses arrive through the app-wide bus and are forwarded with their code and
        // state to bindWechat. The observer is tied to the fragment's lifecycle, not the view's.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_wechat_resp", WeChatResponse.class).observe(this, new Observer<WeChatResponse>() {
            @Override
            public void onChanged(WeChatResponse weChatResponse) {
                accountVm.bindWechat(weChatResponse.code, weChatResponse.state);
            }
        });

    }

    @Override
    public void initData() {
        // Bound to the view lifecycle, so it is removed when the view is destroyed. The login
        // flag's value is ignored, and the profile is always reloaded from UserSession.
        getPresenter().loginState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean got) {
                updateAccountUi(ProfileFragment.this, UserSession.getInstance().getUserInfo());
            }
        });

        profileVm.bindRepo.basicInfoResult.observe(this, new Observer<UserInfoBasicViewModel.BasicInfoResult>() {
            @Override
            public void onChanged(UserInfoBasicViewModel.BasicInfoResult isSuccess) {
                // A successful basic-info save triggers auto login and delayed initialisation,
                // then closes this screen.
                if (isSuccess.success) {
                    UserSession.getInstance().tryAutoLogin(requireContext());
                    AppController.getApplication().markDelayedInit();
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        profileVm.phoneBindRepo.avatarResult.observe(this, result -> handleAvatarUploadResult(result));

        accountVm.getToastMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                showTitle(message);
            }
        });

        accountVm.getUserInfo().observe(this, new Observer<FileInfo>() {
            @Override
            public void onChanged(FileInfo userInfo) {
                updateAccountUi(ProfileFragment.this, userInfo);
            }
        });

        // The three bound-state observers only set labels. The bind and unbind result observers
        // below feed them by writing the bound flags.
        accountVm.getWechatBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                binding.bindWechatText.setText(AppController.getLocalizedString(isBound ? R.string.has_binding : R.string.un_binding));
            }
        });

        accountVm.getQqBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                binding.bindQqText.setText(AppController.getLocalizedString(isBound ? R.string.has_binding : R.string.un_binding));
            }
        });

        accountVm.getWeiboBound().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                binding.bindWeiboText.setText(AppController.getLocalizedString(isBound ? R.string.has_binding : R.string.un_binding));
            }
        });
        accountVm.wechatBinder.bindResult.observe(this, new Observer<WeChatBindViewModel.WeChatBindResult>() {
            @Override
            public void onChanged(WeChatBindViewModel.WeChatBindResult isBound) {
                // Pattern shared by the WeChat, Weibo and QQ bind results: on success, reload the
                // bind state. Then show the success text, or else the server message, or a generic
                // failure when that message is empty. Finally publish the flag, which updates the
                // row label.
                if (isBound.isSuccess()) {
                    accountVm.loadBindState();
                }
                final String message = isBound.isSuccess() ? AppController.getLocalizedString(R.string.tip_binding_success) : TextUtils.isEmpty(isBound.getMessage()) ? AppController.getLocalizedString(R.string.tip_binding_fail) : isBound.getMessage();
                showTitle(message);
                accountVm.getWechatBound().setValue(isBound.isSuccess());
            }
        });

        accountVm.wechatBinder.unbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                // true means the unbind succeeded, so the bound flag becomes its negation.
                // Example: true sets bound to false, and the label shows un_binding.
                if (isBound) {
                    accountVm.loadBindState();
                }
                accountVm.getWechatBound().setValue(!isBound);
            }
        });

        accountVm.weiboBinder.bindResult.observe(this, new Observer<WeiboBindViewModel.WeiboBindResult>() {
            @Override
            public void onChanged(WeiboBindViewModel.WeiboBindResult isBound) {
                if (isBound.isSuccess()) {
                    accountVm.loadBindState();
                }
                final String message = isBound.isSuccess() ? AppController.getLocalizedString(R.string.tip_binding_success) : TextUtils.isEmpty(isBound.getMessage()) ? AppController.getLocalizedString(R.string.tip_binding_fail) : isBound.getMessage();
                showTitle(message);
                accountVm.getWeiboBound().setValue(isBound.isSuccess());
            }
        });

        accountVm.weiboBinder.unbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                if (isBound) {
                    accountVm.loadBindState();
                }
                accountVm.getWeiboBound().setValue(!isBound);
            }
        });

        accountVm.qqBinder.qqBindResult.observe(this, new Observer<QqBinder.QqResult>() {
            @Override
            public void onChanged(QqBinder.QqResult isBound) {
                if (isBound.isSuccess()) {
                    accountVm.loadBindState();
                }
                final String message = isBound.isSuccess() ? AppController.getLocalizedString(R.string.tip_binding_success) : TextUtils.isEmpty(isBound.getMessage()) ? AppController.getLocalizedString(R.string.tip_binding_fail) : isBound.getMessage();
                showTitle(message);
                accountVm.getQqBound().setValue(isBound.isSuccess());
            }
        });

        accountVm.qqBinder.qqUnbindResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBound) {
                if (isBound) {
                    accountVm.loadBindState();
                }
                accountVm.getQqBound().setValue(!isBound);
            }
        });

        // The result contents are ignored. The UI is refreshed from UserSession, which is expected
        // to be updated by then.
        accountVm.infoBinder.userInfoResult.observe(this, new Observer<UserInfoViewModel.UserInfoResult>() {
            @Override
            public void onChanged(UserInfoViewModel.UserInfoResult isSuccess) {
                updateAccountUi(ProfileFragment.this, UserSession.getInstance().getUserInfo());
            }
        });

        getPresenter().avatarChanged.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                AppController.getApplication().loadHeadImage(binding.mineAvatarImage, binding.mineAvatarText);
            }
        });
    }

    @Override
    public void initPresenter() {
        // Both use the activity as owner, so this fragment and others in the same activity share
        // these instances.
        profileVm = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
        accountVm = new ViewModelProvider(requireActivity()).get(ThirdPartyBindViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.avatarLayout.getId()) {
            // Both camera and storage permissions are needed. Otherwise the permission tip is
            // shown with the key that onPermissionsResult checks.
            if (EDPermissionChecker.hasAllScopedPermissions(requireActivity(), permissionChecker.getCameraAndStoragePermissions())) {
                openCamera();
            } else {
                permissionChecker.showPermissionTip(requireActivity(), "permission_camera");
            }
        } else if (v.getId() == binding.nicknameLayout.getId()) {
            final AccountInfoDialog dialog = AccountInfoDialog.newInstance(0);
            // A changed nickname is only written to the label here. Saving it is left to the
            // dialog.
            dialog.setNickNameListener(new AccountInfoDialog.OnNickNameListener() {
                @Override
                public void onNickNameChanged(String nickName) {
                    showNickname(nickName);
                }
            });
            dialog.show(getChildFragmentManager(), "updateUserInfoFragment");
        } else if (v.getId() == binding.passwordLayout.getId()) {
            openMobileBind();
        } else if (v.getId() == binding.bindMobileLayout.getId()) {
            onUnbindClick();
        } else if (v.getId() == binding.bindWechatLayout.getId()) {
            showPasswordDialog();
        } else if (v.getId() == binding.bindQqLayout.getId()) {
            openThirdPartyBind();
        } else if (v.getId() == binding.bindWeiboLayout.getId()) {
            openEmailBind();
        } else if (v.getId() == binding.bindGoogleLayout.getId()) {
            openAccountPage();
        } else if (v.getId() == binding.managerDeviceLayout.getId()) {
            final DeviceListDialog dialog = new DeviceListDialog();
            dialog.show(getChildFragmentManager(), "deviceDialog");
        } else if (v.getId() == binding.exchangeAccountText.getId()) {
            logout(true);
        } else if (v.getId() == binding.exitAccountText.getId()) {
            logout(false);
        } else if (v.getId() == binding.cancelAccountText.getId()) {
            openWebPage();
        } else if (v.getId() == binding.titleLayout.getId()) {
            // The title row closes the activity only when the back arrow is shown.
            if (showBack) {
                requireActivity().finish();
            }
        } else if (v.getId() == binding.copyIdImage.getId()) {
            ClipboardUtil.copyText(requireContext(), String.valueOf(UserSession.getInstance().getUserId()));
            showToastMessage(AppController.getLocalizedString(R.string.tip_has_copy_link));
        }
        // Runs after every branch, including clicks that match no id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the visibility and margin logic below, which both depend on it.
        showBack = getArguments() != null && getArguments().getBoolean("showBack");
        binding = MineUserFragmentBinding.inflate(inflater, container, false);
        binding.avatarLayout.setOnClickListener(this);
        binding.nicknameLayout.setOnClickListener(this);
        binding.passwordLayout.setOnClickListener(this);
        binding.bindMobileLayout.setOnClickListener(this);
        binding.bindWechatLayout.setOnClickListener(this);
        binding.bindQqLayout.setOnClickListener(this);
        binding.bindWeiboLayout.setOnClickListener(this);
        binding.bindGoogleLayout.setOnClickListener(this);
        binding.managerDeviceLayout.setOnClickListener(this);
        binding.exchangeAccountText.setOnClickListener(this);
        binding.exitAccountText.setOnClickListener(this);
        binding.cancelAccountText.setOnClickListener(this);
        binding.copyIdImage.setOnClickListener(this);

        // With this flag, the mobile, WeChat, QQ and Weibo rows are hidden and only the Google row
        // is shown. Without it, the opposite.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            binding.bindMobileLayout.setVisibility(View.GONE);
            binding.bindWechatLayout.setVisibility(View.GONE);
            binding.bindQqLayout.setVisibility(View.GONE);
            binding.bindWeiboLayout.setVisibility(View.GONE);

            binding.bindGoogleLayout.setVisibility(View.VISIBLE);
        } else {
            binding.bindMobileLayout.setVisibility(View.VISIBLE);
            binding.bindWechatLayout.setVisibility(View.VISIBLE);
            binding.bindQqLayout.setVisibility(View.VISIBLE);
            binding.bindWeiboLayout.setVisibility(View.VISIBLE);

            binding.bindGoogleLayout.setVisibility(View.GONE);
        }

        binding.backImage.setVisibility(showBack ? View.VISIBLE : View.GONE);

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.titleLayout.getLayoutParams();
        if (layoutParams != null) {
            // 12dp with the back arrow, 24dp without it, converted to pixels for the current
            // density.
            layoutParams.leftMargin = DensityUtils.dpToPx(requireContext(), showBack ? 12 : 24);
            binding.titleLayout.setLayoutParams(layoutParams);//将设置好的LayoutParams赋给控件
        }
        binding.titleLayout.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile and binding labels are refetched after returning
        // from the login, bind or dialog screens.
        profileVm.requestBindInfo();
        accountVm.loadBindState();
    }
}
