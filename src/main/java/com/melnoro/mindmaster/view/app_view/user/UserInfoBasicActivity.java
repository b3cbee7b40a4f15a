/*
 * Shows and edits the signed-in user's basic profile: nickname, introduction, id and avatar. Text
 * values are read from PrefsUtils, and edits go through UserInfoViewModel, whose repository
 * LiveData, observed in initData, refreshes the screen, reports failures or forces a return to
 * login. The avatar is chosen through three activity-result launchers chained by their callbacks:
 * camera or gallery leads to launchCrop, and the crop result lands in avatarUri for processAvatar,
 * which shrinks, shows, uploads and stores the image; the camera path can also skip cropping. The
 * fields cameraUri, avatarUri and errorMessage carry state between these steps.
 */
package com.melnoro.mindmaster.view.app_view.user;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melnoro.custom_view.cropper.CropImage;
import com.melnoro.custom_view.cropper.CropImageActivity;
import com.melnoro.custom_view.cropper.CropImageOptions;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.model.holder.LevelTextHolder;
import app.model.holder.TextState;
import app.model.holder.TaggedState;
import app.ui.binding.UserInfoBasicBinding;
import app.account2.TaskUiHandler;
import app.account2.ShapeStateBinder;
import app.account2.style.ShapeState;
import account.password.ui.UserSession;
import app.editdialog.EditInfoDialog;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.ClipboardUtil;
import app.common.ToastUtils;
import app.analytics3.AppController;
import app.net.url.NetConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserInfoBasicActivity extends EDBaseActivity implements
    View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * Assigned only in initData; onResume calls it directly, so initData must have run before
     * onResume.
     */
    public UserInfoViewModel viewModel;
    /**
     * Inflated in onCreate before setupViews, which attaches every listener through it.
     */
    public UserInfoBasicBinding binding;
    /**
     * Content Uri of the file the camera writes to; set by openCamera and cleared by
     * TakePhotoContract.parseResult when the capture is not RESULT_OK, which is how the camera
     * callback tells a photo from a cancel.
     */
    public Uri cameraUri;
    /**
     * Uri of the image handed to processAvatar: set from the crop result or from the uncropped
     * camera copy, and reset to null when a capture starts.
     */
    public Uri avatarUri;

    /**
     * Last edit dialog created in onClick, kept so a successful update or onDestroy can call
     * onCancelClicked on it.
     */
    public EditInfoDialog editDialog;
    /**
     * Text shown when a launcher returns nothing; cleared before each launch and set to the
     * photo-unavailable tip when no activity can handle the intent.
     */
    public String errorMessage;

    /**
     * Holds the repository and the service built around that same repository, so both outlive
     * configuration changes; each public method only forwards its arguments to userService.
     */
    public static class UserInfoViewModel extends androidx.lifecycle.AndroidViewModel {

        public final ShapeState repository;
        public final TaskUiHandler userService;

        public UserInfoViewModel(Application application) {
            super(application);
            repository = new ShapeState();
            userService = new ShapeStateBinder(repository);
        }

        public ShapeState getRepository() {
            return repository;
        }

        public void loadUserInfo(final int userId) {
            userService.showPoints(userId);
        }

        public void updateUserInfo(int userId, String nickName, String introductions) {
            userService.showShare(userId, nickName, introductions);
        }

        public void uploadAvatar(String fileName, int width, int height, int x, int y, int idType) {
            // The x and y offsets are passed through unchanged; processAvatar supplies 0, 0 and
            // the user id as the last argument.
            userService.showProgress(fileName, width, height, x, y, idType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UserInfoBasicBinding.inflate(getLayoutInflater());
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editDialog != null) {
            // Gives the still-referenced edit dialog its own cancel path as the activity goes
            // away.
            editDialog.onCancelClicked();
        }
    }

    public final void setupViews() {
        binding.userInfoBackImage.setOnClickListener(this);
        binding.baseIdLayout.setOnClickListener(this);
        binding.baseIntroLayout.setOnClickListener(this);
        binding.baseNicknameLayout.setOnClickListener(this);
        binding.mainpageHeadImage.setOnClickListener(this);
        binding.mineAvatarText.setOnClickListener(this);
        binding.cancelAccountText.setOnClickListener(this);

        // Fade distance in pixels. Alpha is abs(offset) / maxOffset up to this distance and 1.0
        // beyond it: if 80 dp is 240 px, an offset of -120 gives 0.5 and -300 gives 1.0.
        final int maxOffset = DensityUtils.dpToPx(this, 80.0F);
        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                final int alphaOffset = Math.abs(verticalOffset);
                float alpha = 1.0f;
                if (alphaOffset <= maxOffset) {
                    alpha = Math.min((float) alphaOffset / (maxOffset), 1.0f);
                }
                binding.vipBadgeImage.setAlpha(alpha);
            }
        });

        binding.appBar.setNestedScrollingEnabled(false);

        refreshUserInfo();
    }

    public final void refreshUserInfo() {
        // Nickname and intro are read from preferences; a null value is shown as empty text.
        final String nickName = (String) PrefsUtils.getDefaultValue(this, "nick_name", "");
        binding.baseNicknameText.setText(nickName != null ? nickName : "");

        final String intro = (String) PrefsUtils.getDefaultValue(this, "user_intro", "");
        final String introductions = intro != null ? intro : "";
        binding.baseIntroText.setText(introductions);

        // loadAvatar reports whether an avatar was put into the image view; the image and the
        // letter placeholder are toggled so exactly one of them is visible.
        final boolean isLoad = AppController.getApplication().loadAvatar(binding.mainpageHeadImage);
        binding.mainpageHeadImage.setVisibility(isLoad ? View.VISIBLE : View.INVISIBLE);
        binding.mineAvatarText.setVisibility(isLoad ? View.INVISIBLE : View.VISIBLE);
        // The placeholder is the first code point, upper-cased, so a surrogate pair is never
        // split: "émile" shows "É". An empty nickname leaves the previous letter as it was.
        if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
            binding.mineAvatarText.setText(nickName.substring(0, nickName.offsetByCodePoints(0, 1)).toUpperCase());
        }
        binding.baseIdText.setText(String.valueOf(UserSession.getInstance().getUserId()));
    }

    @Override
    public void initData() {
        // Scoped to this activity, so the same view model and its LiveData come back after
        // recreation.
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        // Avatar upload results; handleUploadResult acts only on failures.
        viewModel.getRepository().getTaggedLiveData().observe(this, state -> handleUploadResult(state));
        viewModel.getRepository().getTextLiveData().observe(this, new Observer<TextState>() {
            @Override
            public void onChanged(TextState result) {
                // On success the nickname and intro are re-read from preferences, shown, copied
                // into the activity helper's LiveData, and any open edit dialog is closed.
                if (result.isSuccess()) {
                    String nickName = (String) PrefsUtils.getDefaultValue(UserInfoBasicActivity.this, "nick_name", "");
                    String introductions = (String) PrefsUtils.getDefaultValue(UserInfoBasicActivity.this, "user_intro", "");
                    binding.baseNicknameText.setText(nickName);
                    binding.baseIntroText.setText(introductions);
                    getActivityHelper().nickName.setValue(nickName);
                    getActivityHelper().introduction.setValue(introductions);
                    String imagePath = getActivityHelper().avatarPath.getValue();
                    // A null or empty avatar path is set to an empty string; a non-empty path is
                    // left as is.
                    if(TextUtils.isEmpty(imagePath)){
                        getActivityHelper().avatarPath.setValue("");
                    }
                    if(editDialog != null){
                        editDialog.onCancelClicked();
                    }
                }else{
                    // A blank server message falls back to the generic update-failed tip.
                    final String msg = TextUtil.isEmptyOrSpace(result.getText())
                        ? getString(R.string.tip_update_failed) : result.getText();
                    ToastUtils.show(UserInfoBasicActivity.this, msg, false);
                }
            }
        });

        viewModel.getRepository().getLevelLiveData().observe(this, new Observer<LevelTextHolder>() {
            @Override
            public void onChanged(LevelTextHolder info) {
                // A visible level state or a logged-out session forces sign-out: credentials are
                // cleared, finishAllActivities is called, then the login screen starts, in that
                // order.
                if (info.isVisible() || UserSession.getInstance().isLoggedOut()) {
                    UserSession.getInstance().clearCredentials(UserInfoBasicActivity.this);
                    AppController.getApplication().finishAllActivities();
                    startLogin();
                }
            }
        });
    }

    /**
     * On a failed upload, deletes the locally stored avatar file, calls cacheAvatar, redraws the
     * profile through refreshUserInfo and shows the server text or a default tip; a successful
     * upload changes nothing here.
     */
    private void handleUploadResult(TaggedState state) {
        try {
            if (!state.isSuccess()) {
                File file = new File(AppController.getApplication().getAvatarPath());
                if (file.exists()) { file.delete(); }
                AppController.getApplication().cacheAvatar();
                refreshUserInfo();
                final String tip = TextUtil.isEmptyOrSpace(state.getText()) ? getString(R.string.tip_update_head_fail) : state.getText();
                ToastUtils.showToast(this, tip, false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile each time the screen returns to the front, including after the
        // camera, gallery or crop screens.
        viewModel.loadUserInfo(UserSession.getInstance().getUserId());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == binding.userInfoBackImage.getId()) {
            finish();
        } else if (view.getId() == binding.baseIdLayout.getId()) {
            // Copies the displayed id text rather than re-reading the session.
            ClipboardUtil.copyText(this, binding.baseIdText.getText().toString());
            ToastUtils.show(this, getString(R.string.tip_has_copy_id), false);
        } else if (view.getId() == binding.baseNicknameLayout.getId()) {
            // Input mode 0 is used for the nickname and 1 for the introduction; each confirm sends
            // both fields, taking the one not being edited from its current text view.
            editDialog = EditInfoDialog.newInstance();
            editDialog.setInputMode(0);
            editDialog.setTitleText(getString(R.string.tip_update_nickname));
            editDialog.setContentText(binding.baseNicknameText.getText());
            editDialog.setConfirmListener(new EditInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm(String content) {
                    viewModel.updateUserInfo(UserSession.getInstance().getUserId(), content
                        , binding.baseIntroText.getText().toString());
                }
            });
            editDialog.show(getSupportFragmentManager(), "updateUserInfoDialog");
        } else if (view.getId() == binding.baseIntroLayout.getId()) {
            editDialog = EditInfoDialog.newInstance();
            editDialog.setInputMode(1);
            editDialog.setTitleText(getString(R.string.tip_update_intro));
            editDialog.setContentText(binding.baseIntroText.getText());
            editDialog.setConfirmListener(new EditInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm(String content) {
                    viewModel.updateUserInfo(UserSession.getInstance().getUserId()
                        , binding.baseNicknameText.getText().toString(), content);
                }
            });
            editDialog.show(getSupportFragmentManager(), "updateUserInfoDialog");
        } else if (view.getId() == binding.mainpageHeadImage.getId() ||
            view.getId() == binding.mineAvatarText.getId()) {
            // When checkNetwork returns false, no picker is offered.
            if (!checkNetwork()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{getString(R.string.camera), getString(R.string.gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other item the gallery; a missing
                        // permission shows a tip tagged with the string that onPermissionsResult
                        // later matches.
                        if (which == 0) {
                            if (EDPermissionChecker.hasAllPermissions(UserInfoBasicActivity.this,
                                EDPermissionChecker.getCameraPermission())) {
                                openCamera();
                            } else {
                                permissionChecker.showPermissionTip(UserInfoBasicActivity.this, "permission_camera");
                            }
                        } else {
                            if (EDPermissionChecker.hasAllScopedPermissions(UserInfoBasicActivity.this,
                                EDPermissionChecker.getStoragePermissions())) {
                                openGallery();
                            } else {
                                permissionChecker.showPermissionTip(UserInfoBasicActivity.this, "permission_storage");
                            }
                        }
                    }
                });
            builder.show();
        } else if (view.getId() == binding.cancelAccountText.getId()) {
            // The action comes from a string resource, and the data is NetConfig.accountUrl.
            Intent intent=new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(NetConfig.accountUrl));
            startActivity(intent);
        }
    }

    /**
     * Maps the tag given to showPermissionTip back to its picker, so these strings must stay
     * identical to the ones used in onClick.
     */
    @Override
    public void onPermissionsResult(String permission, boolean success, List<String> deniedData, List<String> notNeededCheckData) {
        if ("permission_storage".equals(permission)) {
            openGallery();
        } else if ("permission_camera".equals(permission)) {
            openCamera();
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    public androidx.activity.result.ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new TakePhotoContract(),
        new androidx.activity.result.ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri o) {
                // The returned Uri is ignored; this reads cameraUri, set by openCamera before
                // launch and cleared when no photo was taken, so then only a stored errorMessage
                // is shown.
                if (cameraUri != null) {
                    // When photos can be used, cropping starts after 100 ms, posted on the image
                    // view; otherwise the shot is copied into the image cache and processed
                    // without cropping.
                    if (TimeUtils.canUsePhoto(UserInfoBasicActivity.this)) {
                        binding.mainpageHeadImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchCrop(cameraUri);
                            }
                        }, 100);
                    } else {
                        // The name is the current time in milliseconds plus the png suffix string,
                        // so each copy gets a fresh file.
                        File inputFile = new File(FileUtils.getImageCachePath(),
                            System.currentTimeMillis() + getString(R.string.png));
                        FileUtils.copyFile(
                            FileUtils.getPathFromUri(UserInfoBasicActivity.this, cameraUri, true),
                            inputFile.getAbsolutePath());
                        avatarUri = Uri.fromFile(inputFile);
                        processAvatar();
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    }
                }
            }
        });

    /**
     * Resolves avatarUri to a path and stops with a toast if none is found; otherwise it shrinks
     * large files, shows the image, uploads it and, for a user with a username, copies it to the
     * app's avatar path.
     */
    public final void processAvatar() {
        String imagePath = FileUtils.getPathFromUri(
            AppController.getApplication(), avatarUri, false);
        if (TextUtils.isEmpty(imagePath)) {
            showShortToast(getString(R.string.tip_save_avatar_fail));
            return;
        }
        final long length = FileUtils.getFileSize(new File(imagePath));
        // Files over 2,048,000 bytes are recompressed with quality scaled by the overage:
        // 4,096,000 bytes gives scale 0.5 and quality 50, and 8,192,000 bytes gives quality 25.
        if (length > 2048 * 1000) {
            float scale = 2048 * 1000f / length;
            int quality = 50;
            if (scale > 0) {
                quality = (int) (scale * 100);
            }
            BitmapUtils.compressImage(imagePath, 65536, quality);// 65536 = 64k
        }
        // The decoded bitmap supplies width and height for the upload and gates the rest on the
        // file being decodable; it is recycled at the end.
        Bitmap bitmap = BitmapUtils.decodeFile(imagePath);
        if (bitmap != null) {
            binding.mainpageHeadImage.setVisibility(View.VISIBLE);
            binding.mineAvatarText.setVisibility(View.INVISIBLE);
            ImageLoader.loadWithPlaceholder(this, imagePath, binding.mainpageHeadImage,
                R.drawable.icon_head, R.drawable.icon_head, false);
            viewModel.uploadAvatar(imagePath, bitmap.getWidth(), bitmap.getHeight(),
                0, 0, UserSession.getInstance().getUserId());
            // Only a user with a username gets the local copy at getAvatarPath, the file
            // handleUploadResult deletes when an upload fails.
            if (!TextUtils.isEmpty(AppController.getApplication().getUsername())) {
                FileUtils.copyFile(imagePath, AppController.getApplication().getAvatarPath());
            }
            bitmap.recycle();
        }
    }

    /**
     * An inner class, so createIntent can reset avatarUri and parseResult can clear cameraUri; the
     * camera is told through EXTRA_OUTPUT to write to the input Uri.
     */
    public class TakePhotoContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri input) {
            avatarUri = null;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (resultCode != RESULT_OK) {
                cameraUri = null;
            }
            if (intent == null) {
                return null;
            }
            return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
    }

    /**
     * Recreates an empty photo file named from the head and jpg string resources, so each capture
     * replaces the last; its content Uri is stored in cameraUri before the launch, which the
     * camera callback depends on.
     */
    public final void openCamera() {
        try {
            if (TimeUtils.canUsePhoto(this)) {
                errorMessage = "";
                avatarUri = null;
                File inputFile = new File(
                    FileUtils.getPhotoDir(AppController.getApplication())
                        + getString(R.string.head_str) + getString(R.string.jpg));
                try {
                    if (inputFile.exists()) {
                        inputFile.delete();
                    }
                    inputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraUri = FileUtils.getUriForFile(this, inputFile);
                cameraLauncher.launch(cameraUri);
            } else {
                showShortToast(getString(R.string.tip_photo_not_use));
            }
        } catch (ActivityNotFoundException e) {
            errorMessage = getString(R.string.tip_photo_not_use);
            showShortToast(errorMessage);
        }
    }

    /**
     * Shared crop step for camera and gallery; clearing errorMessage first keeps a later cancelled
     * crop from showing stale text.
     */
    public final void launchCrop(Uri fileUri) {
        try {
            errorMessage = "";
            cropLauncher.launch(fileUri);
        } catch (ActivityNotFoundException e) {
            errorMessage = getString(R.string.tip_photo_not_use);
            showShortToast(errorMessage);
        }
    }

    public androidx.activity.result.ActivityResultLauncher<Uri> galleryLauncher = registerForActivityResult(new PickImageContract(),
        new androidx.activity.result.ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri o) {
                // A null Uri means the pick was cancelled or returned no data.
                if (o != null) {
                    handleGalleryUri(o);
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    }
                }
            }
        });

    /**
     * The input is ignored; the action and MIME type come from string resources.
     */
    public class PickImageContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent gallery = new Intent(getString(R.string.action_content));
            gallery.setType(getString(R.string.image_type));
            return gallery;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getData();
        }
    }

    // 打开相册
    public final void openGallery() {
        try {
            errorMessage = "";
            // null is passed because PickImageContract does not read its input.
            galleryLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            errorMessage = getString(R.string.tip_photo_not_use);
            showShortToast(errorMessage);
        }
    }

    // 处理从相册选择的图片的URI
    public final void handleGalleryUri(Uri originUri) {
        String imagePath = FileUtils.getPathFromUri(AppController.getApplication(), originUri, false);
        // Only on API 19 is the Uri first resolved to a file path and a file Uri, with a toast
        // when no path is found; other versions crop the original Uri.
        if (Build.VERSION.SDK_INT == 19) {
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtils.showToast(this, getString(R.string.tip_save_avatar_fail), false);
            } else {
                Uri fileUri = Uri.fromFile(new File(imagePath));
                launchCrop(fileUri);
            }
        } else {
            launchCrop(originUri);
        }
    }

    // 定义CropImageContract
    public class CropImageContract extends androidx.activity.result.contract.ActivityResultContract<Uri, Uri> {

        /**
         * Builds the crop request. The output is a new file in the image cache named by the
         * current time and the png suffix, exposed as a content Uri with read and write grants on
         * API 24 and above, and as a file Uri below that; source and options travel in one bundle
         * under fixed keys.
         */
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(UserInfoBasicActivity.this, CropImageActivity.class);
            String path = FileUtils.getImageCachePath();
            File uniqueFile = new File(path, System.currentTimeMillis()
                + getString(R.string.png));
            try {
                if (!uniqueFile.exists()) { // 文件不存在，则创建新文件
                    // If the file cannot be created, an empty Intent is returned instead of the
                    // crop request.
                    if (!uniqueFile.createNewFile()) { // 创建新文件失败
                        return new Intent();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri uri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                uri = FileUtils.getUriForFile(UserInfoBasicActivity.this,
                    uniqueFile);
            } else {
                uri = Uri.fromFile(uniqueFile);
            }

            CropImageOptions options = new CropImageOptions();
            // PNG output matches the png suffix of the output file, and fixAspectRatio locks the
            // ratio of the crop box.
            options.outputCompressFormat = Bitmap.CompressFormat.PNG;
            options.borderLineColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.borderCornerColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.guidelinesColor = AppController.getColorCompat(R.color.fill_color_00C4A1);
            options.outputUri = uri;
            options.fixAspectRatio = true;
            Bundle bundle = new Bundle();
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", input);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // A cancelled crop or missing data gives null, which the callback treats as no avatar.
            if (intent == null || resultCode != RESULT_OK) {
                return null;
            }
            CropImage.ActivityResult result = intent.getExtras().getParcelable("CROP_IMAGE_EXTRA_RESULT");
            return result.getUri();
        }
    }

    public androidx.activity.result.ActivityResultLauncher<Uri> cropLauncher = registerForActivityResult(new CropImageContract(),
        new androidx.activity.result.ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                // avatarUri is overwritten even with null, so processAvatar only ever sees the
                // latest crop.
                avatarUri = result;
                if (avatarUri != null) {
                    processAvatar();
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    }
                }
            }
        });
}
