/*
 * Shows the signed-in user's profile (nickname, gender, birthday, country and avatar) under a
 * collapsing app bar and lets the user edit it in place. loadUserInfo fills the fields from
 * default preferences. The edit button sets the editing flag, which unlocks the gender, birthday
 * and country controls. Confirm writes nickname, gender and birthday back to preferences and sends
 * the whole profile through UserInfoViewModel, whose observers reload the screen on success. The
 * avatar moves through activity results: camera (request 4) or gallery (5), then crop (6), then
 * uploadAvatar, with permission requests 1 and 2 gating the launches, while the country comes back
 * from EnterCountryActivity under request 7.
 */
package com.melnoro.mindmaster.view.app_view.user_info;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.account2.state.EventBus;
import app.agreement.UserInfoViewModel;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmaster.view.custom_view.address_picker.AddressSelector;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * @apiNote 用户信息修改界面
 */
public class UserInfoActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Phase of the app bar as AppBarScrollListener sees it: fully open, fully collapsed, or
     * anywhere in between (IDLE).
     */
    public enum ScrollState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Province, city and district tree built by loadAreaData from the bundled area asset; it stays
     * null if reading the asset throws before the list is created.
     */
    public ArrayList<AddressSelector.ProvinceItem> areaList;

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;

    //头像、昵称栏
    public LinearLayout headLayout;
    public ImageView backButton;
    public RelativeLayout userInfoLayout;
    public TextView nicknameText;
    public EditText nicknameEdit;
    public ImageView editButton;
    public ImageView cancelButton;
    public ImageView confirmEditButton;
    /**
     * Read in onCreate before the layout is inflated, because initViews uses it to place the
     * header.
     */
    public float density;

    //个人信息栏
    public ImageView headImage;
    public TextView nameText;
    public LinearLayout maleLayout, femaleLayout;
    public ImageView maleIcon, femaleIcon;
    public TextView birthdayText;
    public TextView countryText;

    /**
     * Starts empty and stays so when no user is signed in, since loadUserInfo returns early then.
     */
    public String nickname = "";
    /**
     * Holds "M", "F" or an empty or other value meaning neither icon is selected.
     */
    public String gender;
    public String birthday;
    public String country;

    /**
     * Created in observeViewModel during onCreate; the confirm handler sends updates through it.
     */
    public UserInfoViewModel viewModel;
    /**
     * True from the edit button until confirm or cancel; gender, birthday and country taps are
     * ignored while it is false.
     */
    public boolean editing;

    //头像
    public String avatarDirectory;
    /**
     * URI of the camera output file, kept so the request 4 result can hand the same file to
     * cropImage.
     */
    public Uri cameraUri;
    /**
     * Target the crop writes to; uploadAvatar reads the image through it and does nothing while it
     * is null, and both picking paths reset it.
     */
    public Uri cropUri;
    /**
     * Path of an earlier picked image, deleted before each new pick or capture.
     */
    public String pickedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.fill_color_default), true);
        //setContentView时预先加载屏幕密度
        density = DensityUtils.getDensity(this);
        setContentView(R.layout.activity_user_info);
        initViews();
        // The listener fades headImage and nameText, so it is attached only after initViews has
        // looked those views up.
        appBarLayout.addOnOffsetChangedListener(new StateChangeListener(this, this));
        loadUserInfo();
        // Runs after loadUserInfo because it returns early unless country has already been read
        // from preferences.
        loadCountryName();
        loadAreaData();
        // Creates viewModel, which the confirm and avatar upload paths call into.
        observeViewModel();
    }

    /**
     * Base for app bar offset listeners: it turns each raw offset into a fade of the avatar and
     * name and into a ScrollState, and calls onStateChanged only when that state changes. Because
     * it is an inner class, subclasses need an enclosing UserInfoActivity and reach its views
     * directly.
     */
    public abstract class AppBarScrollListener implements com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener {
        public UserInfoActivity.ScrollState scrollState;

        public AppBarScrollListener(UserInfoActivity activity) {
            // Starting at IDLE means the first offset of 0 or of the full range still counts as a
            // change and is reported.
            scrollState = UserInfoActivity.ScrollState.IDLE;
            DensityUtils.getDensity(activity);
        }

        @Override
        public final void onOffsetChanged(com.google.android.material.appbar.AppBarLayout appBarLayout, int verticalOffset) {
            // Negated so that dividing the non-positive offset by it gives 0 when open and 1 when
            // collapsed; for example, a range of 300 and an offset of -150 give 0.5, so the avatar
            // alpha is (int)(255 * 0.5) = 127 and the name alpha is 0.5.
            float totalScrollRange = -appBarLayout.getTotalScrollRange();
            headImage.setImageAlpha((int) (255 * (1.0F - verticalOffset / totalScrollRange)));
            nameText.setAlpha(1.0F - verticalOffset / totalScrollRange);
            // Offset 0 means fully expanded; scrollState is updated only after the callback, so
            // during the callback it still holds the previous state.
            if (verticalOffset == 0) {
                if (scrollState != UserInfoActivity.ScrollState.EXPANDED) {
                    onStateChanged(appBarLayout, UserInfoActivity.ScrollState.EXPANDED);
                }
                scrollState = UserInfoActivity.ScrollState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (scrollState != UserInfoActivity.ScrollState.COLLAPSED) {
                    onStateChanged(appBarLayout, UserInfoActivity.ScrollState.COLLAPSED);
                }
                scrollState = UserInfoActivity.ScrollState.COLLAPSED;
            } else {
                if (scrollState != UserInfoActivity.ScrollState.IDLE) {
                    onStateChanged(appBarLayout, UserInfoActivity.ScrollState.IDLE);
                }
                scrollState = UserInfoActivity.ScrollState.IDLE;
            }
        }

        //自定义的抽象方法
        public abstract void onStateChanged(AppBarLayout appBarLayout, UserInfoActivity.ScrollState collapse);

    }

    /**
     * Looks up every view, pushes the header down, and registers this activity as click listener
     * for every control that onClick dispatches on.
     */
    public final void initViews() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        headLayout = (LinearLayout) findViewById(R.id.ll_userinfo_head);

        backButton = (ImageView) findViewById(R.id.iv_userinfo_back);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_userinfo);
        nicknameText = (TextView) findViewById(R.id.tv_userinfo_nickname);

        nicknameEdit = (EditText) findViewById(R.id.et_userinfo_nickname);

        editButton = (ImageView) findViewById(R.id.iv_userinfo_edit);
        cancelButton = (ImageView) findViewById(R.id.img_user_info_cancel);
        confirmEditButton = (ImageView) findViewById(R.id.img_user_info_edit);
        headImage = (ImageView) findViewById(R.id.iv_userinfo_head);
        nameText = (TextView) findViewById(R.id.tv_userinfo_name);
        maleLayout = (LinearLayout) findViewById(R.id.ll_userinfo_male);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_userinfo_female);
        maleIcon = (ImageView) findViewById(R.id.iv_userinfo_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_userinfo_female);
        birthdayText = (TextView) findViewById(R.id.tv_userinfo_birthday);
        countryText = (TextView) findViewById(R.id.tv_userinfo_country);

        //调整头像、昵称位置
        FrameLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        // The header's params are CollapsingToolbarLayout ones, a FrameLayout.LayoutParams
        // subtype. Below API 21 the status bar height is left out of the top margin, and from 21
        // on it is added; with density 2.0 the last term adds 32 px on top of the 40 dp converted
        // by DensityUtils.
        if (Build.VERSION.SDK_INT < 21) {
            layoutParams.topMargin = (int) (DensityUtils.dpToPx(this, 40) + density * 16);
        } else {
            layoutParams.topMargin = (int) (statusBarHeight + DensityUtils.dpToPx(this, 40) + density * 16);
        }
        headLayout.setLayoutParams(layoutParams);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_userinfo);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_userinfo);
        // With the collapsing layout's own title disabled, only the custom header shows the name.
        collapsingToolbar.setTitleEnabled(false);
        backButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmEditButton.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        countryText.setOnClickListener(this);
    }

    /**
     * Both observers are bound to this activity's lifecycle, so results are only delivered while
     * it is active.
     */
    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        viewModel.getUpdateResult().observe(this, result -> {
            if (result.isSuccess()) {
                // Only a successful update refreshes; a failed one leaves the shown edits and the
                // preferences already written by confirm as they are.
                AppController.getApplication().refreshUserInfo();
                runOnUiThread(this::loadUserInfo);
            }
        });
        viewModel.getAvatarResult().observe(this, result -> {
            if (result.isSuccess()) {
                //头像上传成功
                String newPath = AppController.getApplication().getAvatarUrl();
                FileUtils.copyFile(avatarDirectory, newPath);
                EventBus.getInstance().with("bus_key_user_avatar_change").post(newPath);
            }
        });
    }

    /**
     * Rebuilds the displayed profile from default preferences and touches no view when no user is
     * signed in. It is the restore point for cancel and for request 1, and the refresh after a
     * successful update.
     */
    public final void loadUserInfo() {
        if (!AppController.getApplication().isLoggedIn()) {
            return;
        }

        nickname = (String) PrefsUtils.getDefaultValue(this, "nick_name", "");
        // nicknameText is written under the nameText null check only.
        if (nameText != null) {
            nameText.setText(nickname);
            nicknameText.setText(nickname);
        }

        //显示性别
        if (maleIcon != null && femaleIcon != null) {
            gender = (String) PrefsUtils.getDefaultValue(this, "sex", "");
            if ("M".equals(gender)) {
                maleIcon.setSelected(true);
                femaleIcon.setSelected(false);
            } else if ("F".equals(gender)) {
                maleIcon.setSelected(false);
                femaleIcon.setSelected(true);
            } else {
                maleIcon.setSelected(false);
                femaleIcon.setSelected(false);
            }
        }

        //显示生日
        if (birthdayText != null) {
            birthday = (String) PrefsUtils.getDefaultValue(this, "birthday", "");
            // The literal text "null" is treated like a missing value.
            if (birthday == null || "null".equals(birthday)) {
                birthday = "";
            }
            if (!TextUtils.isEmpty(birthday)) {
                //去除时间段
                int lastIndex = birthday.lastIndexOf(" ");
                if (lastIndex >= 0) {
                    birthday = birthday.substring(0, lastIndex);
                }
                birthdayText.setText(birthday);
            } else {
                birthdayText.setText("");
            }
        }

        //显示国家
        if (countryText != null) {
            // The value read here is the name that loadCountryName later looks up.
            country = (String) PrefsUtils.getDefaultValue(this, "country", "");
            if (country == null || "null".equals(country)) {
                country = "";
            }
            if (!TextUtils.isEmpty(country)) {
                countryText.setText(country);
            } else {
                countryText.setText("");
            }
        }

        String userId = (String) PrefsUtils.getDefaultValue(this, "username", "");
        // Loading the avatar image is delegated to the application object.
        AppController.getApplication().loadHeadImage(headImage);
    }


    /**
     * Dispatches on the clicked view's id. Edit and avatar taps need network and a signed-in user,
     * and otherwise open SignInActivity under request 1; gender, birthday and country taps do
     * nothing unless editing.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        if (v.getId() == editButton.getId()) {
            if (!checkNetwork()) {
                return;
            }
            if (!AppController.getApplication().isLoggedIn()) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivityForResult(intent, 1);
                return;
            }
            // Swaps the nickname label and the edit and back buttons for the edit field and the
            // cancel and confirm buttons, seeding the field with the current nickname.
            if (!editing) {
                nicknameText.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                nicknameEdit.setText(nickname);
                nicknameEdit.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                confirmEditButton.setVisibility(View.VISIBLE);
                editing = true;
            }

        } else if (v.getId() == cancelButton.getId()) {
            if (!editing) {
                return;
            }
            // Restores the view-mode controls, then reloads from preferences and hides the soft
            // keyboard that the edit field may have opened.
            nicknameText.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            nicknameEdit.setVisibility(View.GONE);
            confirmEditButton.setVisibility(View.GONE);
            editing = false;
            //还原填写的信息
            loadUserInfo();
            //隐藏输入法软键盘
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } else if (v.getId() == confirmEditButton.getId()) {
            if (!checkNetwork()) {
                return;
            }
            if (!editing) {
                return;
            }
            // Checks run in this order: blank, longer than 20 characters (UTF-16 units), then a
            // fixed substring compared case-insensitively. Any failure shows a tip and leaves edit
            // mode on.
            nickname = nicknameEdit.getText().toString();
            if (TextUtil.isBlank(nickname)) {//校验昵称不能为空
                showTip(getString(R.string.tip_nick_name_no_null));
                return;
            }
            if (nickname.length() > 20) {
                showTip(getString(R.string.tip_nickname_length_limit));
                return;
            }

            if (nickname.toLowerCase().contains("acmesoft")) {
                showTip(getString(R.string.tip_username_cannot_constains_char));
                return;
            }

            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(nickname);
            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            nicknameEdit.setVisibility(View.GONE);
            confirmEditButton.setVisibility(View.GONE);
            editing = false;
            // Birthday and country labels that show the optional placeholder are sent as empty
            // strings.
            birthday = birthdayText.getText().toString();
            if (getString(R.string.tip_optional).equals(birthday)) {
                birthday = "";
            }
            // Gender comes from which icon is selected: "M", "F", or empty when neither is.
            if (maleIcon.isSelected()) {
                gender = "M";
            } else if (femaleIcon.isSelected()) {
                gender = "F";
            } else {
                gender = "";
            }
            country = countryText.getText().toString();
            if (getString(R.string.tip_optional).equals(country)) {
                country = "";
            }
            // Preferences get nickname, gender and birthday before the server answers; country
            // goes only to the view model, together with the user id and country code from the
            // application object.
            PrefsUtils.putDefaultValue(this, "nick_name", nickname);
            PrefsUtils.putDefaultValue(this, "sex", gender);
            PrefsUtils.putDefaultValue(this, "birthday", birthday);
            AppController.getApplication().refreshUserInfo();
            viewModel.updateUserInfo(AppController.getApplication().getUserId(), nickname, birthday, gender, AppController.getApplication().getCountryCode(), country);

            //隐藏输入法软键盘
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } else if (v.getId() == headImage.getId()) {
            if (!checkNetwork()) {
                return;
            }
            if (!AppController.getApplication().isLoggedIn()) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivityForResult(intent, 1);
                return;
            }

            // Item 0 opens the camera, and any other index opens the gallery.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setItems(new String[]{getString(R.string.camera), getString(R.string.gallery)},
                    (dialog, option) -> {
                        if (option == 0) {
                            //"拍摄"
                            String[] permissions = new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            // Asks, under request 2, only for the camera permissions not yet
                            // granted; when both are already held the camera opens directly.
                            ArrayList<String> peedRequest = new ArrayList<>();
                            for (String permission : permissions) {
                                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                    peedRequest.add(permission);
                                }
                            }
                            if (peedRequest.size() > 0) {
                                permissions = new String[peedRequest.size()];
                                peedRequest.toArray(permissions);
                                //弹窗权限提示
                                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 2);
                            } else {
                                launchCameraFromPermission(this);
                            }
                        } else {
                            //"相册"
                            boolean requestStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
                            // From Android Q on, the gallery opens without a storage permission
                            // check; below Q a missing permission is requested under code 1.
                            if (!requestStorage || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                launchGalleryFromPermission(this);
                            } else {
                                androidx.core.app.ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        }
                    });
            builder.show();
        } else if (v.getId() == maleLayout.getId()) {
            if (!editing) {
                return;
            }
            // Selecting one icon deselects the other, so at most one gender is marked.
            maleIcon.setSelected(true);
            femaleIcon.setSelected(false);

        } else if (v.getId() == femaleLayout.getId()) {
            if (!editing) {
                return;
            }
            maleIcon.setSelected(false);
            femaleIcon.setSelected(true);

        } else if (v.getId() == birthdayText.getId()) {
            if (!editing) {
                return;
            }
            showBirthdayPicker();

        } else if (v.getId() == backButton.getId()) {
            finish();

        } else if (v.getId() == countryText.getId()) {
            if (!editing) {
                return;
            }
            // Passes the current label to EnterCountryActivity; the choice returns through request
            // 7.
            Intent intent = new Intent(this, EnterCountryActivity.class);
            intent.putExtra("country", countryText.getText());
            startActivityForResult(intent, 7);
        }
    }

    //相册选取图片
    public final void pickFromGallery() {
        //删除上次选取的图片
        if (!TextUtils.isEmpty(pickedPath)) {
            // Clearing cropUri here means uploadAvatar does nothing until a new crop sets it
            // again.
            File file = new File(pickedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        cropUri = null;
        pickedPath = "";

        // Picker action and MIME type come from string resources; the result arrives as request 5.
        Intent intent = new Intent(getString(R.string.action_content));
        intent.setType(getString(R.string.image_type));
        startActivityForResult(intent, 5);
    }

    //拍照获取图片
    public final void takePhoto() {
        // Same reset as in pickFromGallery before the capture starts.
        if (!TextUtils.isEmpty(pickedPath)) {
            File file = new File(pickedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        cropUri = null;
        pickedPath = "";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //为拍摄的图片指定一个存储的路径
        File outputImage = new File(FileUtils.getPhotoDir(AppController.getAppContext()) +
                getString(R.string.head_str) + getString(R.string.jpg));
        // The capture file is recreated empty; an IOException is only printed, and the camera is
        // launched anyway.
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept in cameraUri so the request 4 result can pass it to cropImage.
        cameraUri = FileUtils.getUriForFile(this, outputImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 1 sign-in, 4 camera, 5 gallery, 6 crop and 7 country. Codes 4 and 6
        // need RESULT_OK, 5 only checks that data is present, and 1 and 7 act on any result code.
        switch (requestCode) {
            case 1:
                loadUserInfo();
                break;
            case 4:
                if (resultCode != RESULT_OK) {
                    return;
                }
                cropImage(cameraUri);
                break;
            case 5:
                if (data == null) {
                    return;
                }
                onPickedImage(data);
                break;
            case 6:
                if (resultCode != RESULT_OK) {
                    return;
                }
                uploadAvatar();
                break;
            case 7:
                // An empty country result leaves the label unchanged but still overwrites the
                // country field.
                if (data != null) {
                    country = data.getStringExtra("country");
                    if (!TextUtils.isEmpty(country)) {
                        countryText.setText(country);
                    }
                }
                break;
        }
    }

    //执行图片裁切
    public final void cropImage(Uri uri) {
        //在裁切路径生成裁切图片文件
        File outputImage = new File(FileUtils.getPhotoDir(AppController.getAppContext()) +
                getString(R.string.crop_image));
        // The crop output file is recreated empty on every call.
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getString(R.string.action_crop));
        // From API 24 the source is copied into the output file, and one content URI for that
        // file, with read and write grants, serves as both input and output. Below 24 the original
        // URI is the input and a file URI is the output.
        if (Build.VERSION.SDK_INT >= 24) {
            //临时授予读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //将原图复制到裁切路径
            FileUtils.copyFile(FileUtils.getPathFromUri(this, uri, true),
                    outputImage.getPath());
            uri = FileUtils.getUriForFile(this, outputImage);
            cropUri = uri;
        } else {
            cropUri = Uri.fromFile(outputImage);
        }
        intent.setDataAndType(uri, getString(R.string.image_type));
        // Both aspect extras get the same value; these extra keys come from string resources.
        intent.putExtra(getString(R.string.aspectX_str), 0.1);
        intent.putExtra(getString(R.string.aspectY_str), 0.1);
        //true:是裁剪，false:不是裁剪
        intent.putExtra(getString(R.string.crop_str), "true");
        intent.putExtra(getString(R.string.scale_str), true);
        // With return data off, the cropped image is expected in the EXTRA_OUTPUT file, which
        // uploadAvatar reads through cropUri when request 6 returns.
        intent.putExtra(getString(R.string.return_data_str), false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra(getString(R.string.outputFormat_str), Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(getString(R.string.noFaceDetection_Str), true);// no face detection
        startActivityForResult(intent, 6);
    }

    //从相册选择照片后处理
    public final void onPickedImage(Intent data) {
        //获取选中图片的绝对路径
        Uri uri = data.getData();
        // The path is resolved on every version but used only on API 19, where the picked URI is
        // replaced by a file URI for that path.
        String oldPath = FileUtils.getPathFromUri(AppController.getAppContext(), uri, false);
        if (Build.VERSION.SDK_INT == 19) {
            uri = Uri.fromFile(new File(oldPath));
        }
        //对选择的图片进行裁切
        cropImage(uri);
    }

    //上传头像
    public final void uploadAvatar() {
        // Nothing is uploaded until cropImage has set cropUri.
        if (cropUri == null) {
            return;
        }
        String cropPath = FileUtils.getPathFromUri(AppController.getAppContext(), cropUri, false);
        long size = FileUtils.getFileSize(new File(cropPath));
        //如果裁切的图片文件大于2M
        final long MAX = 2048000L;
        // Files over MAX are recompressed at a quality scaled by MAX/size: 4,096,000 bytes gives f
        // = 0.5 and quality 50, and 3,000,000 bytes gives about 0.683 and quality 68.
        if (size > MAX) {
            float f = 1.0f * MAX / size;
            int quality;
            if (f > 0) {
                quality = (int) (f * 100);
            } else {
                quality = 50; //默认质量50%
            }
            BitmapUtils.compressImage(cropPath, 65536, quality);
        }
        // A file that cannot be decoded stops here, before the preview and the upload.
        Bitmap bitmap = BitmapUtils.decodeBitmap(cropPath);
        if (bitmap == null) {
            return;
        }
        ImageLoader.loadImage(this, cropPath, headImage,
                R.drawable.icon_head, R.drawable.icon_head);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The whole image is sent, from origin 0,0 with the decoded width and height.
        int x = 0;
        int y = 0;
        viewModel.uploadAvatar(cropPath, width, height, x, y, AppController.getApplication().getUserId());
        // A local copy is kept at the app's avatar path only when a token is present. On a
        // successful upload, the avatar observer copies it on to the path stored as the avatar URL.
        avatarDirectory = AppController.getApplication().getAvatarPath();
        if (!TextUtils.isEmpty(AppController.getApplication().getToken())) {
            FileUtils.copyFile(cropPath, avatarDirectory);
        }
        // Recycled only after width and height are read; the preview is loaded from the file path,
        // not from this bitmap.
        bitmap.recycle();
    }

    //加载地址文本
    public final void loadAreaData() {
        // Reads config/area.json from assets line by line into one string; only IOException is
        // caught.
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("config/area.json"), StandardCharsets.UTF_8);
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                json.append(line);
            }
            bufReader.close();
            inputReader.close();
            // OrderedField keeps keys in file order, so the positions a, b and c follow the
            // asset's order.
            JSONObject jsonParse = JSON.parseObject(json.toString(), Feature.OrderedField);
            // Expected shape: "data" is an array of one-key objects mapping a province code to
            // {name, child}; child maps city codes to {name, child}, and that child maps district
            // codes to names.
            JSONArray provinceArray = jsonParse.getJSONArray("data");
            areaList = new ArrayList<>();
            for (int a = 0; a < provinceArray.size(); a++) {
                JSONObject jsonProvince = provinceArray.getJSONObject(a);
                AddressSelector.ProvinceItem province = new AddressSelector.ProvinceItem();
                // The province is added before its contents are read, so an element with no keys
                // still yields an empty entry.
                areaList.add(province);
                Set<String> keys = jsonProvince.keySet();
                int size = keys.size();
                if (size > 0) {
                    String[] keyArray = new String[size];
                    keys.toArray(keyArray);
                    // Only the first key of each array element is read.
                    province.setCode(keyArray[0]);
                    JSONObject provinceObj = jsonProvince.getJSONObject(keyArray[0]);
                    province.setName(provinceObj.getString("name"));
                    ArrayList<AddressSelector.CityItem> cities = new ArrayList<>();
                    province.setCities(cities);
                    JSONObject cityJsonObj = provinceObj.getJSONObject("child");
                    keys = cityJsonObj.keySet();
                    size = keys.size();
                    // A province without cities keeps an empty city list.
                    if (size <= 0) {
                        continue;
                    }
                    keyArray = new String[size];
                    keys.toArray(keyArray);
                    for (int b = 0; b < size; b++) {
                        AddressSelector.CityItem city = new AddressSelector.CityItem();
                        cities.add(city);
                        city.setCode(keyArray[b]);
                        JSONObject cityObj = cityJsonObj.getJSONObject(keyArray[b]);
                        city.setName(cityObj.getString("name"));
                        // Each city records its province's position and each district its city's
                        // position, linking items back up the tree by index.
                        city.setProvinceIndex(a);
                        ArrayList<AddressSelector.DistrictItem> districts = new ArrayList<>();
                        city.setDistricts(districts);
                        JSONObject districtJsonObj = cityObj.getJSONObject("child");
                        keys = districtJsonObj.keySet();
                        int districtCount = keys.size();
                        if (districtCount <= 0) {
                            continue;
                        }
                        keyArray = new String[districtCount];
                        keys.toArray(keyArray);
                        for (int c = 0; c < districtCount; c++) {
                            AddressSelector.DistrictItem district = new AddressSelector.DistrictItem();
                            district.setCode(keyArray[c]);
                            district.setName(districtJsonObj.getString(keyArray[c]));
                            district.setCityIndex(b);
                            districts.add(district);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored country name with the name listed for the user's country code, and
     * returns early when no country is known.
     */
    public final void loadCountryName() {
        if (TextUtils.isEmpty(country)) {
            return;
        }

        try {
            InputStreamReader isr = new InputStreamReader(getAssets().open("config/country.json"), StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            br.close();
            isr.close();
            JSONObject jsonObject = JSON.parseObject(json.toString(), Feature.OrderedField);
            if (jsonObject == null) {
                return;
            }

            String countryKey = "";
            // First pass: walks every top-level group and each entry inside it, stopping at the
            // first entry whose name equals country; that entry's key becomes countryKey.
            Set<String> keySet = jsonObject.keySet();
            for (Object key : keySet) {
                JSONObject code = jsonObject.getJSONObject(String.valueOf(key));
                if (code == null) {
                    continue;
                }

                Set<String> codeSet = code.keySet();
                for (Object s : codeSet) {
                    String tmp = String.valueOf(s);
                    String name = code.getString(tmp);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    //find it
                    if (country.equals(name)) {
                        countryKey = tmp;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(countryKey)) {
                    break;
                }
            }

            // Second pass: looks up the group for the upper-cased country code, and if it holds
            // countryKey, that name replaces country and the label. With groups A {k1: X} and B
            // {k1: Y}, a stored country X and code "b", the result is Y.
            String countryCode = AppController.getApplication().getCountryCode();
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }


            JSONObject object = null;
            if (jsonObject.containsKey(countryCode.toUpperCase())) {
                object = jsonObject.getJSONObject(countryCode.toUpperCase());
            }

            // When there is no group for the code, country and the label stay as they were.
            if (object == null) {
                return;
            }

            if (object.containsKey(countryKey)) {
                countryKey = object.getString(countryKey);
                country = countryKey;
                if (countryText != null) {
                    countryText.setText(countryKey);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //设置出生日期
    public final void showBirthdayPicker() {
        // Sets the JVM default locale and the activity locale to the app's locale before the
        // dialog is built.
        Locale.setDefault(AppController.getApplication().getLocale());
        updateLocale(this);
        final Calendar calendar = Calendar.getInstance();
        // Formats as yyyy-MM-dd, the same shape the preselect step below splits on "-".
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", AppController.getApplication().getLocale());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);
                Date date = calendar.getTime();
                // A chosen date after now is clamped to now, matching the picker's max date.
                if (date.after(new Date())) {
                    date = new Date();
                }
                String dateString = formatter.format(date);
                birthdayText.setText(dateString);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // The picker is set up after show(): its max date is now, and a label such as "1990-05-01"
        // preselects 1990, month index 4 (May) and day 1, since DatePicker months are zero-based.
        dialog.show();
        //最高限制到当前日期
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMaxDate(new Date().getTime());
        //设置默认日期
        String date = birthdayText.getText().toString();
        // Empty or "null" text keeps the picker on today, and a date with fewer than three parts
        // is ignored.
        if ("null".equals(date)) {
            date = "";
        }
        if (!TextUtils.isEmpty(date)) {
            String[] fields = date.split("[-]");
            if (fields.length >= 3) {
                datePicker.updateDate(Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the gallery storage request: granted opens the gallery, denied shows the
        // permission dialog, and an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGalleryFromPermission(this);
                } else {
                    //弹窗权限提示
                    showPermissionDialog();
                }
                break;
            case 2:
                if (grantResults.length <= 0) {
                    return;
                }
                // Code 2 is the camera request: with every permission granted the camera opens;
                // otherwise, from API 23 on, the dialog appears only if some denied permission has
                // no rationale to show.
                ArrayList<String> list = new ArrayList<>();
                for (int a = 0; a < grantResults.length; a++) {
                    if (grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                        list.add(permissions[a]);
                    }
                }
                if (list.size() <= 0) {
                    takePhoto();
                } else {
                    if (Build.VERSION.SDK_INT < 23) {
                        break;
                    }
                    ArrayList<String> peedRequest = new ArrayList<>();
                    for (int a = 0; a < list.size(); a++) {
                        String permission = list.get(a);
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            peedRequest.add(permission);
                        }
                    }
                    if (peedRequest.size() <= 0) {
                        break;
                    }
                    //弹窗权限提示
                    showPermissionDialog();
                }
                break;
            // Any other code is passed to the base activity.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Static entry points used by the image-source dialog and the permission results; each
     * forwards to the matching instance method.
     */
    public static void launchGalleryFromPermission(UserInfoActivity activity) {
        activity.pickFromGallery();
    }

    public static void launchCameraFromPermission(UserInfoActivity activity) {
        activity.takePhoto();
    }

}
