/*
 * Shows and edits the signed-in user's profile: nickname, avatar, gender, birthday and region, all
 * read from stored preferences and saved through an AccountPresenter. onCreate binds the views,
 * fills them from preferences and parses a bundled province-city-district JSON file into
 * addressList, which the address picker dialog then walks level by level. Tapping the avatar
 * starts a chain of activity-result launchers: camera or album, then crop, then upload. These
 * steps pass the image along through the shared cameraUri, cropUri and photoErrorTip fields. An
 * editing flag gates the gender, birthday and region controls, and the save button validates the
 * nickname, converts the shown values back to stored form and sends them to the presenter.
 */
package com.melnoro.mindmaster.view.app_view.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.address_picker.AddressSelector;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lib.common.net.account.AccountStatusEvent;
import lib.base.net.event.AvatarEvent;
import lib.base.net.event.BindEvent;
import lib.common.net.account.BirthdayEvent;
import lib.common.net.account.CancelEvent;
import lib.common.net.account.CodeSentResult;
import lib.common.net.account.DataEvent;
import lib.base.net.event.EmailEvent;
import lib.common.net.account.ErrorEvent;
import lib.common.net.account.ErrorEvent2;
import lib.common.net.account.ErrorMessageEvent;
import lib.base.net.event.GenderEvent;
import lib.base.net.event.LoginEvent2;
import lib.common.net.account.LoginResult;
import lib.common.net.account.PhoneEvent;
import lib.base.net.event.RegionEvent;
import lib.common.net.account.SessionEvent;
import lib.base.ui.account.AccountEventListener;
import lib.base.ui.account.AccountPresenter;
import lib.base.ui.account.AccountPresenterImpl;
import lib.base.ui.account.ErrorDialogHelper;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import lib.base.ui.manager.widget.address.AddressItem;
import lib.base.ui.manager.widget.address.OnAddressItemClickListener;
import app.core.util.AppUtils;
import app.image.loader.BitmapLoader;
import com.app.utils.DisplayUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import lib.base.util.PermissionUtils;
import app.util.PrefsUtils;
import app.util.StatusBarUtils;
import shared.mind.util.ValidateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this activity is use for modify user info.
 *
 * @deprecated
 */
@Deprecated
public class UserInfoActivity extends EDBaseActivity
        implements View.OnClickListener, AccountEventListener, EDPermissionChecker.OnPermissionResultListener {

    /**
     * View references bound once in initViews; onClick tells taps apart by comparing ids against
     * these fields, so they must be set before any click arrives.
     */
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public LinearLayout headLayout;
    public ImageView backButton;
    public TextView nicknameText;
    public EditText nicknameEdit;
    public ImageView shareButton;
    public TextView cancelText;
    public TextView editButton;

    /**
     * Both fade in step with the app bar offset in AppBarStateListener.onOffsetChanged.
     */
    public ImageView headImage;
    public TextView nameText;

    public LinearLayout maleLayout;
    public LinearLayout femaleLayout;
    public ImageView maleIcon;
    public ImageView femaleIcon;
    public TextView loginTypeText;
    public TextView birthdayText;
    public TextView areaText;

    //user data

    public String nickName;
    /**
     * Cached profile values filled by refreshUserInfo; the cancel path restores the birthday and
     * region labels from them. sex holds "M", "F" or empty, and region holds the dash-separated
     * display form.
     */
    public String sex;
    public String birthday;
    public String region;
    public String username;

    /**
     * True while the profile is in edit mode; gender, birthday and region taps return early when
     * it is false, and cancel and save act only when it is true.
     */
    public boolean editing;

    /**
     * Provinces parsed by loadAddressData; each city and district stores its parent's index, and
     * the picker indexes into this list by the positions the selector reports.
     */
    public ArrayList<AddressSelector.Province> addressList;
    /**
     * Holds the value from DisplayUtils.getDensity, which initViews multiplies by 16 for the head
     * layout's top margin.
     */
    public float statusBarHeight;

    //user's presenter.
    public AccountPresenter userPresenter;

    /**
     * Shared state of the photo flow: cameraUri is set when the camera intent is built and read by
     * the camera callback; cropUri is set when the crop intent is built, or after copying a camera
     * photo, and is the only source uploadHeadImage reads.
     */
    public Uri cameraUri;
    public Uri cropUri;
    /**
     * Path of an earlier photo file; both source contracts delete it and reset this field to empty
     * before a new capture or pick.
     */
    public String photoPath;
    /**
     * Message the launcher callbacks show when no result comes back; every launch clears it first,
     * so a plain cancel stays silent, while a failed launch sets it.
     */
    public String photoErrorTip;

    /**
     * Fallback avatar showing the first letter of the nickname when no avatar image loads; tapping
     * it opens the same photo chooser as headImage.
     */
    public TextView avatarText;

    public UserInfoActivity() {
        nickName = "";
    }

    /**
     * on create method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.fill_color_default), true);
        statusBarHeight = DisplayUtils.getDensity(this);
        // Created before any click can ask for an update or upload, since onClick and
        // uploadHeadImage call it without a null check.
        userPresenter = new AccountPresenterImpl(this);
        // The layout must be set before initViews looks up views, and the views must exist before
        // the app bar listener and refreshUserInfo touch them.
        setContentView(R.layout.activity_user_info);
        //init views.
        initViews();
        // Registered so the header image and name fade as the bar collapses; the fading itself
        // happens in onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener(this) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                if (state != AppBarState.EXPANDED) {
                    AppBarState collapsed = AppBarState.COLLAPSED;
                }
            }
        });
        //show user's info.
        refreshUserInfo();
        //load address data.
        loadAddressData();
    }

    /**
     * scroll state listener.
     */
    public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

        // record user slide state.
        public AppBarState state = AppBarState.IDLE;

        /**
         * constructor.
         */
        public AppBarStateListener(UserInfoActivity appCompatActivity) {
            DisplayUtils.getDensity(appCompatActivity);
        }

        /**
         * The offset i is 0 when fully expanded and falls toward minus the total scroll range as
         * the bar collapses. Dividing by the negated range gives a 0..1 fraction: with a range of
         * 300 and i of -150, i / total is 0.5, so the text alpha is 0.5 and the image alpha is
         * 127. onStateChanged fires only on a transition, not on every offset step.
         */
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            float total = -appBarLayout.getTotalScrollRange();
            float textAlpha = 1.0f - (i / total);
            headImage.setImageAlpha((int) (textAlpha * 255));
            nameText.setAlpha(textAlpha);
            if (i == 0) {
                if (state != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                state = AppBarState.EXPANDED;
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (state != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                state = AppBarState.COLLAPSED;
            } else {
                if (state != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                state = AppBarState.IDLE;
            }
        }

        /**
         * Called once per transition, before the state field is updated, so state still holds the
         * previous value during the call.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    }

    // slide state.
    public enum AppBarState {
        /**
         * IDLE covers any partial offset between fully expanded and fully collapsed, and it is
         * also the listener's starting state.
         */
        EXPANDED, COLLAPSED, IDLE
    }

    //take photo launcher.
    public ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(
            new TakePhotoContract(), new ActivityResultCallback<Uri>() {
                // Launchers are registered in field initializers so registration happens before
                // the activity starts, as registerForActivityResult requires.
                @Override
                public void onActivityResult(Uri result) {
                    // The result is null unless a photo was taken. The image is located through
                    // cameraUri, which TakePhotoContract.createIntent sets before the camera opens.
                    if (result != null && cameraUri != null) {
                        // When the camera is available, the crop is posted with a 100 ms delay
                        // through avatarText's message queue. Otherwise the photo is copied into
                        // the pictures folder and uploaded without cropping.
                        if (PermissionUtils.isCameraAvailable(UserInfoActivity.this)) {
                            avatarText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startCrop(cameraUri);
                                }
                            }, 100);
                        } else {
                            // A timestamped file name keeps each copy distinct, and cropUri is
                            // pointed at the copy because uploadHeadImage reads only cropUri.
                            File outputFile = new File(FileUtils.getPicturesDir(), System.currentTimeMillis() + getString(R.string.png));
                            FileUtils.copyFile(FileUtils.getPathFromUri(UserInfoActivity.this, cameraUri, true), outputFile.getAbsolutePath());
                            cropUri = Uri.fromFile(outputFile);
                            uploadHeadImage();
                        }
                    } else {
                        // photoErrorTip was cleared at launch, so a cancelled capture shows
                        // nothing unless a launch failure set it.
                        if (!TextUtils.isEmpty(photoErrorTip)) {
                            showToast(photoErrorTip);
                        }
                    }
                }
            });

    //pick an album launcher.
    public ActivityResultLauncher<Uri> albumLauncher = registerForActivityResult(
            new PickAlbumContract(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    // A non-null Uri goes on to the crop step; null means PickAlbumContract got no
                    // result intent.
                    if (result != null) {
                        handleAlbumUri(result);
                    } else {
                        if (!TextUtils.isEmpty(photoErrorTip)) {
                            showToast(photoErrorTip);
                        }
                    }
                }
            }
    );

    /**
     * Routes a picked image into startCrop, whose crop callback in turn leads to uploadHeadImage.
     * FileUtils resolves the content Uri to a file path for the API 19 branch.
     */
    public final void handleAlbumUri(Uri result) {
        String albumPath = FileUtils.getPathFromUri(AppController.getAppContext(), result, false);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Android 4.4 crops from the file path.
            startCrop(Uri.fromFile(new File(albumPath)));
        } else {
            startCrop(result);
        }
    }

    // launch camera.
    public final void launchCamera() {
        // Camera availability is checked here; the permission is handled by the caller, either the
        // avatar chooser or onPermissionResult.
        if (PermissionUtils.isCameraAvailable(this)) {
            try {
                photoErrorTip = "";
                // The input is null because TakePhotoContract builds its own output file and Uri.
                cameraLauncher.launch(null);
            } catch (ActivityNotFoundException e) {
                // Launch failure is shown here, since no result callback follows.
                photoErrorTip = getString(R.string.tip_photo_not_use);
                showToast(photoErrorTip);

            }
        } else {
            showToast(getString(R.string.tip_photo_not_use));
        }
    }

    // launch album.
    public final void launchAlbum() {
        // Unlike launchCamera, no availability check is made; a missing picker app only shows up
        // as ActivityNotFoundException.
        try {
            photoErrorTip = "";
            albumLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            photoErrorTip = getString(R.string.tip_photo_not_use);
            showToast(photoErrorTip);
        }
    }


    //crop result launcher.
    public ActivityResultLauncher<Uri> cropLauncher = registerForActivityResult(new CropImageContract()
            , new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    // The result is null unless the crop finished. cropUri was set when
                    // CropImageContract built the intent, so the crop output is read from there.
                    if (result != null && cropUri != null) {
                        // The cropped file is read through cropUri, not through the callback
                        // result.
                        uploadHeadImage();
                    } else {
                        if (!TextUtils.isEmpty(photoErrorTip)) {
                            showToast(photoErrorTip);
                        }
                    }
                }
            });

    // 裁剪
    public final void startCrop(Uri uri) {
        // Called from the camera callback and handleAlbumUri; the Uri given here becomes the input
        // of CropImageContract.createIntent.
        try {
            photoErrorTip = "";
            cropLauncher.launch(uri);
        } catch (ActivityNotFoundException e) {
            photoErrorTip = getString(R.string.tip_photo_not_use);
            showToast(photoErrorTip);
        }
    }

    // 上传图片并赋值给 头像
    public final void uploadHeadImage() {
        // Resolves cropUri to a path, shrinks files over 2,048,000 bytes, decodes the bitmap for
        // its size, shows it, sends it to the presenter and copies it over the stored avatar file.
        if (cropUri != null) {
            String localImageUrl = FileUtils.getPathFromUri(AppController.getAppContext(), cropUri, false);
            long fileSize = FileUtils.getFileSize(new File(localImageUrl));
            if (fileSize > 2048000) {
                // Quality scales with how far over the limit the file is: a 4,096,000-byte file
                // gives scale 0.5 and quality 50, and a 10,240,000-byte file gives scale 0.2 and
                // quality 20.
                float scale = 2048000f / fileSize;
                int quality = 0;
                if (scale > 0) {
                    quality = (int) (scale * 100);
                } else {
                    quality = 50;
                }
                // Receives the path, 65536 and the computed quality; the decode below reads the
                // same path after this call.
                BitmapLoader.compress(localImageUrl,
                        65536, quality);
            }
            // A null bitmap means the file could not be decoded, and then nothing is shown,
            // uploaded or copied.
            Bitmap taskBitmap = BitmapLoader.decodeFile(localImageUrl);
            if (taskBitmap != null) {
                // 设置图片内容.
                ImageLoader.loadImage(this,
                        localImageUrl,
                        headImage,
                        R.drawable.icon_head,
                        R.drawable.icon_head, false);
                //update user's head url.
                userPresenter.uploadAvatar(localImageUrl,
                        taskBitmap.getWidth(), taskBitmap.getHeight(), 0, 0, UserSession.getInstance().getUserId());
                //update local headImage path.
                if (!TextUtils.isEmpty(AppController.getApplication().getAvatarUrl())) {
                    // The stored avatar file is overwritten only when an avatar URL is already
                    // recorded.
                    FileUtils.copyFile(localImageUrl, AppController.getApplication().getAvatarPath());
                }
                // Recycled last because its width and height were needed for the upload call.
                taskBitmap.recycle();
            }
        }
    }

    /**
     * load address data.
     */
    public final void loadAddressData() {
        // Expected shape: a top object with a "data" array. Each element maps a province code to
        // an object with "name" and "child". That child maps city codes to objects with "name" and
        // "child", whose child maps district codes directly to name strings. For example,
        // {"p1":{"name":"P","child":{"c1":{"name":"C","child":{"d1":"D"}}}}}.
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("config/area.json"), StandardCharsets.UTF_8);
            BufferedReader bufferReader = new BufferedReader(inputReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing tolerates.
            while ((line = bufferReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferReader.close();
            inputReader.close();
            JSONObject areaObject = JSON.parseObject(stringBuilder.toString());
            JSONArray provinceArray = areaObject.getJSONArray("data");
            addressList = new ArrayList<>();
            // Index i is stored as each city's parent index and j as each district's, so the
            // picker can find a selection's parent.
            for (int i = 0; i < provinceArray.size(); ++i) {
                JSONObject provinceObject = provinceArray.getJSONObject(i);
                AddressSelector.Province province = new AddressSelector.Province();
                // The province is added before its fields are filled, so an element with no keys
                // still takes its index as an empty entry and later indexes stay aligned.
                addressList.add(province);
                Set<String> provinceKeys = provinceObject.keySet();
                if (provinceKeys.size() > 0) {
                    String[] provinceKeyArray = new String[provinceKeys.size()];
                    provinceKeys.toArray(provinceKeyArray);
                    // Only the first key of each array element is read; any further keys in the
                    // same element are ignored.
                    String provinceKey = provinceKeyArray[0];
                    province.setCode(provinceKey);
                    JSONObject provinceValue = provinceObject.getJSONObject(provinceKey);
                    String provinceName = provinceValue.getString("name");
                    province.setName(provinceName);
                    ArrayList<AddressSelector.City> cityList = new ArrayList<>();
                    province.setCities(cityList);
                    JSONObject cityObject = provinceValue.getJSONObject("child");
                    Set<String> cityKeys = cityObject.keySet();
                    if (cityKeys.size() > 0) {
                        int cityCount = cityKeys.size();
                        String[] cityKeyArray = new String[cityCount];
                        cityKeys.toArray(cityKeyArray);
                        for (int j = 0; j < cityCount; ++j) {
                            AddressSelector.City city = new AddressSelector.City();
                            cityList.add(city);
                            String cityKey = cityKeyArray[j];
                            city.setCode(cityKey);
                            JSONObject cityValue = cityObject.getJSONObject(cityKey);
                            String cityName = cityValue.getString("name");
                            city.setName(cityName);
                            city.setParentIndex(i);
                            ArrayList<AddressSelector.District> districtList = new ArrayList<>();
                            city.setDistricts(districtList);
                            JSONObject districtObject = cityValue.getJSONObject("child");
                            Set<String> districtKeys = districtObject.keySet();
                            if (districtKeys.size() > 0) {
                                int districtCount = districtKeys.size();
                                String[] districtKeyArray = new String[districtCount];
                                districtKeys.toArray(districtKeyArray);
                                for (int k = 0; k < districtCount; ++k) {
                                    AddressSelector.District district = new AddressSelector.District();
                                    String districtKey = districtKeyArray[k];
                                    district.setCode(districtKey);
                                    // Districts are plain strings, not objects, so no deeper level
                                    // is read.
                                    String districtValue = districtObject.getString(districtKey);
                                    district.setName(districtValue);
                                    district.setParentIndex(j);
                                    districtList.add(district);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException is only logged; every reading step comes before addressList is
            // assigned, so the list is then left as it was.
            e.printStackTrace();
        }
    }

    public final void initViews() {
        // This local shadows the statusBarHeight field: the margin below adds the real status bar
        // height, 40 dp, and the field's density times 16.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        headLayout = (LinearLayout) findViewById(R.id.ll_userinfo_head);
        backButton = (ImageView) findViewById(R.id.iv_homepage_back);
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.rl_userinfo);
        nicknameText = (TextView) findViewById(R.id.tv_userinfo_nickname);
        nicknameEdit = (EditText) findViewById(R.id.et_userinfo_nickname);
        shareButton = (ImageView) findViewById(R.id.iv_homepage_userinfo_share);
        cancelText = (TextView) findViewById(R.id.tv_userinfo_cancel);
        editButton = (TextView) findViewById(R.id.tv_userinfo_edit);
        headImage = (ImageView) findViewById(R.id.iv_userinfo_head);
        avatarText = (TextView) findViewById(R.id.tv_mine_avatar);
        nameText = (TextView) findViewById(R.id.tv_userinfo_name);
        maleLayout = (LinearLayout) findViewById(R.id.ll_userinfo_male);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_userinfo_female);
        maleIcon = (ImageView) findViewById(R.id.iv_userinfo_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_userinfo_female);
        loginTypeText = (TextView) findViewById(R.id.tv_userinfo_login);
        birthdayText = (TextView) findViewById(R.id.tv_userinfo_birthday);
        areaText = (TextView) findViewById(R.id.tv_userinfo_area);
        // Example: a 72 px status bar, dp2px(40) of 120 and a field value of 3.0 give a top margin
        // of 72 + 120 + 48 = 240 px. The cast means headLayout must sit inside the collapsing
        // toolbar.
        FrameLayout.LayoutParams headLayoutParams = (CollapsingToolbarLayout
                .LayoutParams) headLayout.getLayoutParams();
        headLayoutParams.topMargin = (int) (statusBarHeight
                + DisplayUtils.dp2px(this, 40.0F) + this.statusBarHeight * 16.0F);
        headLayout.setLayoutParams(headLayoutParams);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_userinfo);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_userinfo);
        collapsingToolbar.setTitleEnabled(false);
        // Every clickable view routes to onClick, which tells them apart by id.
        backButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        avatarText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        editButton.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        areaText.setOnClickListener(this);
    }

    // refresh userinfo.
    public final void refreshUserInfo() {
        // Every value comes from preferences, so the screen shows whatever was last stored; a
        // signed-out user only gets the not-logged-in login-type label.
        if (UserSession.getInstance().isLoggedIn()) {
            nickName = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "nick_name", "");
            if (nameText != null) {
                nameText.setText(nickName);
                nicknameText.setText(nickName);
            }
            sex = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "sex", "");
            // Any other value, including empty, leaves both icons as they were.
            if ("M".equals(sex)) {
                maleIcon.setSelected(true);
                femaleIcon.setSelected(false);
            } else if ("F".equals(sex)) {
                maleIcon.setSelected(false);
                femaleIcon.setSelected(true);
            }
            birthday = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "birthday", "");
            // A literal "null" string is treated as no birthday.
            if (birthday == null || "null".equals(birthday)) {
                birthday = "";
            }
            if (!TextUtils.isEmpty(birthday)) {
                // Drops everything from the last space on, so a stored date followed by a time
                // part shows only the date.
                int validPosition = birthday.lastIndexOf(" ");
                if (validPosition >= 0) {
                    birthday = birthday.substring(0, validPosition);
                }
                birthdayText.setText(birthday);
            }
            region = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "region", "");
            // Stored regions use "|" between levels, and each run of bars becomes one dash, so
            // "P||C|D" shows as "P-C-D". The converted text also stays in the region field for the
            // cancel path.
            Pattern regionPattern = Pattern.compile("\\|+");
            Matcher regionMatcher = regionPattern.matcher(region);
            region = regionMatcher.replaceAll("-");
            if (!TextUtils.isEmpty(region)) {
                areaText.setText(region);
            }
            username = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "username", "");
            // Order matters: the email and mobile checks run before the "qq" and "wx" prefix
            // checks, and anything unmatched is labelled as a plain account.
            if (ValidateUtils.isEmail(username)) {
                loginTypeText.setText(getString(R.string.tip_login_type_email));
            } else if (ValidateUtils.isMobile(username)) {
                loginTypeText.setText(getString(R.string.tip_login_type_mobile));
            } else if (username.startsWith("qq")) {
                loginTypeText.setText(getString(R.string.tip_login_type_qq));
            } else if (username.startsWith("wx")) {
                loginTypeText.setText(getString(R.string.tip_login_type_wechat));
            } else {
                loginTypeText.setText(getString(R.string.tip_login_type_account));
            }
            // Exactly one of the image and the letter avatar is visible, chosen by whether
            // loadAvatar succeeded.
            boolean isGetAvatarSuccess = AppController.getApplication().loadAvatar(headImage);
            headImage.setVisibility(isGetAvatarSuccess ? View.VISIBLE : View.INVISIBLE);
            avatarText.setVisibility(isGetAvatarSuccess ? View.INVISIBLE : View.VISIBLE);
            String userAvatarWords = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "nick_name", "");
            if (!TextUtils.isEmpty(userAvatarWords) && userAvatarWords.length() > 0) {
                // offsetByCodePoints takes one whole code point, so a nickname starting with a
                // surrogate pair such as an emoji is not cut in half.
                userAvatarWords = userAvatarWords.substring(0, userAvatarWords.offsetByCodePoints(0, 1)).toUpperCase();
                avatarText.setText(userAvatarWords);
            }
        } else {
            loginTypeText.setText(getString(R.string.tip_login_type_unlogin));
        }
    }

    // show birthday picker.
    public final void showBirthdayPicker() {
        // The dialog opens on today and is capped at today, then moves to the date in birthdayText
        // if that text splits into year, month and day.
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);
                Date calendarDate = calendar.getTime();
                // A date after now is clamped to now before formatting, as a second guard besides
                // setMaxDate.
                if (calendarDate.after(new Date())) {
                    calendarDate = new Date();
                }
                String birthday = dateFormat.format(calendarDate);
                birthdayText.setText(birthday);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        DatePicker picker = datePickerDialog.getDatePicker();
        // Applied after show(), on the dialog's own DatePicker.
        picker.setMaxDate(new Date().getTime());
        String birthday = birthdayText.getText().toString();
        if ("null".equals(birthday)) {
            birthday = "";
        }
        if (!TextUtils.isEmpty(birthday)) {
            // The label is split on dashes; a label with fewer than three parts leaves the picker
            // on today, and a non-numeric part makes parseInt throw NumberFormatException.
            String[] array = birthday.split("[-]");
            if (array.length >= 3) {
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                // DatePicker months are zero-based, so a stored month of 5 becomes 4.
                month -= 1;
                int day = Integer.parseInt(array[2]);
                picker.updateDate(year, month, day);
            }
        }
    }

    // show address picker.
    public void showAddressPicker() {
        // Builds a bottom dialog holding an AddressSelector and feeds it addressList; the item and
        // tab callbacks swap the selector's list between provinces, the chosen province's cities
        // and the chosen city's districts.
        final Dialog dialog = new Dialog(this);
        View addressView = LayoutInflater.from(this).inflate(R.layout.popup_address_picker, null);
        AddressSelector addressSelector = (AddressSelector) addressView.findViewById(R.id.address_selector_popup);
        dialog.setContentView(addressView);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            int screenHeight = AppUtils.getScreenHeight(this);
            WindowManager.LayoutParams popupParams = dialogWindow.getAttributes();
            popupParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The window spans the full width and 40% of the screen height, for example 800 px on
            // a 2000 px screen, and is anchored at the bottom.
            popupParams.height = (int) (screenHeight * 0.4);
            popupParams.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(popupParams);
            dialogWindow.setBackgroundDrawableResource(R.drawable.alpha_none);
            dialogWindow.setWindowAnimations(R.style.Animation_Popup);
        }
        addressSelector.setTabAmount(3);
        addressSelector.setCities(addressList);
        // item type: 0 province, 1 city, 2 district.
        addressSelector.setOnItemClickListener(new OnAddressItemClickListener() {
            @Override
            public void onItemClick(AddressSelector selector, AddressItem address, int type, int position) {
                if (type == 0) {
                    selector.setCities(addressList.get(position).getCities());
                } else if (type == 1) {
                    // The city's province is found through the parent index stored by
                    // loadAddressData.
                    ArrayList<AddressSelector.District> districtList = addressList.get(address.getParentIndex()).getCities().get(position).getDistricts();
                    // A city without districts ends the selection at two levels and writes
                    // "province-city" instead of opening a district list.
                    if (districtList.size() > 0) {
                        selector.setCities(districtList);
                    } else {
                        int provinceIndex = 0;
                        int cityIndex = 0;
                        // A level with no recorded selection falls back to index 0.
                        if (selector.getSelectPositions().indexOfKey(0) >= 0) {
                            provinceIndex = selector.getSelectPositions().valueAt(0);
                        }
                        if (selector.getSelectPositions().indexOfKey(1) >= 0) {
                            cityIndex = selector.getSelectPositions().valueAt(1);
                        }
                        String province = addressList.get(provinceIndex).getName();
                        String city = addressList.get(provinceIndex).getCities().get(cityIndex).getName();
                        areaText.setText(province + "-" + city);
                        dialog.dismiss();
                    }
                } else if (type == 2) {
                    int provinceIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(0) >= 0) {
                        provinceIndex = selector.getSelectPositions().valueAt(0);
                    }
                    int cityIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(1) >= 0) {
                        cityIndex = selector.getSelectPositions().valueAt(1);
                    }
                    int districtIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(2) >= 0) {
                        districtIndex = selector.getSelectPositions().valueAt(2);
                    }
                    String province = addressList.get(provinceIndex).getName();
                    String city = addressList.get(provinceIndex).getCities().get(cityIndex).getName();
                    String district = addressList.get(provinceIndex).getCities().get(cityIndex).getDistricts().get(districtIndex).getName();
                    // Dash-separated so the save path can turn the dashes back into bars.
                    areaText.setText(province + "-" + city + "-" + district);
                    dialog.dismiss();
                }
            }
        });
        addressSelector.setOnTabSelectedListener(new AddressSelector.OnTabSelectedListener() {
            @Override
            public void onTabSelected(AddressSelector selector, AddressSelector.Tab tab) {
                // Returning to a tab reloads that level's list from the selections above it; tab 0
                // shows every province.
                if (tab.getIndex() == 0) {
                    selector.setCities(addressList);
                } else if (tab.getIndex() == 1) {
                    int provinceIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(0) >= 0) {
                        provinceIndex = selector.getSelectPositions().valueAt(tab.getIndex() - 1);
                    }
                    selector.setCities(addressList.get(provinceIndex).getCities());
                } else if (tab.getIndex() == 2) {
                    int provinceIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(0) >= 0) {
                        provinceIndex = selector.getSelectPositions().valueAt(0);
                    }
                    int cityIndex = 0;
                    if (selector.getSelectPositions().indexOfKey(1) >= 0) {
                        cityIndex = selector.getSelectPositions().valueAt(1);
                    }
                    selector.setCities(addressList.get(provinceIndex).getCities().get(cityIndex).getDistricts());
                }
            }

            // Reselecting the current tab does nothing.
            @Override
            public void onTabReselected(AddressSelector selector, AddressSelector.Tab tab) {

            }
        });
    }

    // use for camera contract.
    public class TakePhotoContract extends ActivityResultContract<Uri, Uri> {

        /**
         * Clears the previous attempt's state, then creates a fresh empty output file in the photo
         * directory; cameraUri from FileUtils.getUriForFile goes into EXTRA_OUTPUT and is kept for
         * the callback.
         */
        @Override
        public Intent createIntent(Context context, Uri input) {
            if (!TextUtils.isEmpty(photoPath)) {
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }
            // Resetting cropUri means a later upload cannot pick up an older crop.
            cropUri = null;
            photoPath = "";
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File outputImage = new File(FileUtils.getPhotoDir(AppController.getAppContext())
                    + getString(R.string.head_str) + getString(R.string.png));
            try {
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                // A creation failure is only logged, and the intent is still built with the Uri.
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cameraUri = FileUtils.getUriForFile(UserInfoActivity.this, outputImage);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            return intentCamera;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // The camera's result intent is ignored; success depends only on the result code, and
            // the photo is read back through cameraUri.
            if (resultCode != RESULT_OK)
                return null;
            return cameraUri;
        }
    }

    // use for album contract.
    public class PickAlbumContract extends ActivityResultContract<Uri, Uri> {

        /**
         * Clears the same state as the camera contract, then builds a content-pick intent from
         * string resources, filtered by the image type string.
         */
        @Override
        public Intent createIntent(Context context, Uri input) {
            if (!TextUtils.isEmpty(photoPath)) {
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }
            cropUri = null;
            photoPath = "";
            Intent intentCrop = new Intent(getString(R.string.action_content));
            intentCrop.setType(getString(R.string.image_type));
            return intentCrop;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // Only the returned intent is checked, not the result code; a cancel with no intent
            // yields null and reaches the album callback's error branch.
            if (intent == null)
                return null;
            Uri result = intent.getData();
            return result;
        }
    }

    // use for cropImage contract.
    public class CropImageContract extends ActivityResultContract<Uri, Uri> {

        /**
         * Prepares an empty crop file in the pictures directory and sets cropUri to the place the
         * cropper writes to, before the intent is returned.
         */
        @Override
        public Intent createIntent(Context context, Uri input) {
            File imageFile = new File(FileUtils.getPicturesDir() + getString(R.string.crop_image));
            try {
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intentCrop = new Intent(getString(R.string.action_crop));
            // On API 24 and later, the source is copied into the crop file and exposed through
            // FileUtils.getUriForFile with read and write grants, so the cropper reads and writes
            // that one file. Older versions pass the original input and a file Uri for the output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                FileUtils.copyFile(FileUtils.getPathFromUri(AppController.getAppContext(), input, true), imageFile.getPath());
                input = FileUtils.getUriForFile(AppController.getAppContext(), imageFile);
                cropUri = input;
            } else {
                cropUri = Uri.fromFile(imageFile);
            }
            intentCrop.setDataAndType(input, getString(R.string.image_type));
            intentCrop.putExtra(getString(R.string.aspectX_str), 0.1);
            intentCrop.putExtra(getString(R.string.aspectY_str), 0.1);
            intentCrop.putExtra(getString(R.string.crop_str), "true");
            intentCrop.putExtra(getString(R.string.scale_str), true);
            intentCrop.putExtra(getString(R.string.return_data_str), false);
            // EXTRA_OUTPUT carries cropUri, which the crop callback and uploadHeadImage read
            // later.
            intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intentCrop.putExtra(getString(R.string.outputFormat_str), Bitmap.CompressFormat.PNG.toString());
            intentCrop.putExtra(getString(R.string.noFaceDetection_Str), true);
            return intentCrop;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            // As in the camera contract, the result intent is not read, and success returns
            // cropUri.
            if (resultCode != RESULT_OK)
                return null;
            return cropUri;
        }
    }

    /**
     * Every path, including each early return, calls the tracking helper's trackViewOnClick once,
     * so each tap is recorded exactly once whichever branch it takes.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The share button is the entry to edit mode: it swaps the nickname label for an edit box
        // seeded with the cached nickname and shows cancel and save.
        if (view.getId() == shareButton.getId()) {
            if (!canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                toLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (!editing) {
                nicknameText.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                nicknameEdit.setText(nickName);
                nicknameEdit.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editing = true;
            }
        } else if (view.getId() == cancelText.getId()) {
            // Cancel restores the birthday and region labels from the cached fields or the
            // optional placeholder; the gender icons are cleared only when the cached sex is
            // empty.
            if (editing) {
                nicknameText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                nicknameEdit.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.GONE);
                editing = false;
                if (TextUtils.isEmpty(sex)) {
                    maleIcon.setSelected(false);
                    femaleIcon.setSelected(false);
                }
                if (TextUtils.isEmpty(region)) {
                    areaText.setText(getString(R.string.tip_optional));
                } else {
                    areaText.setText(region);
                }
                if (TextUtils.isEmpty(birthday)) {
                    birthdayText.setText(getString(R.string.tip_optional));
                } else {
                    birthdayText.setText(birthday);
                }
                // The keyboard is hidden through nicknameEdit's window token; getSystemService can
                // return null, hence the check.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (view.getId() == editButton.getId()) {
            if (!canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (editing) {
                nickName = nicknameEdit.getText().toString();
                // Validation order: blank first, then longer than 20 characters or containing a
                // fixed substring, checked in lower case. Either failure shows a toast and keeps
                // edit mode open.
                if (ValidateUtils.isBlank(nickName)) {
                    showToast(getString(R.string.tip_nick_name_no_null));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (nickName.length() > 20 || nickName.toLowerCase().contains("examplecorp")) {
                    showToast(getString(R.string.tip_nickname_length_limit));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(nickName);
                backButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                nicknameEdit.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.GONE);
                editing = false;
                // These locals shadow the birthday and region fields, so the cached values change
                // only when refreshUserInfo runs again.
                String birthday = birthdayText.getText().toString();
                if (birthday.equals(getString(R.string.tip_optional))) {
                    birthday = "";
                }
                String region = areaText.getText().toString();
                // The placeholder maps to empty; otherwise dashes become bars, so "P-C-D" is sent
                // as "P|C|D", the form refreshUserInfo reads back.
                if (region.equals(getString(R.string.tip_optional))) {
                    region = "";
                } else {
                    region = region.replaceAll("-", "|");
                }
                String country = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "country", "");
                // Gender comes from icon selection: "M", "F", or empty when neither icon is
                // selected.
                if (maleIcon.isSelected()) {
                    sex = "M";
                } else if (femaleIcon.isSelected()) {
                    sex = "F";
                } else {
                    sex = "";
                }
                // The fourth argument is sent as an empty string, and country is passed through
                // unchanged from preferences.
                userPresenter.updateUserInfo(UserSession.getInstance().getUserId(), nickName, AppController.getApplication().getAccountName(), "", birthday, country, region, sex);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (view.getId() == headImage.getId() || view.getId() == avatarText.getId()) {
            if (!canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Signed-out users are sent to login instead of the chooser.
            if (UserSession.getInstance().isLoggedIn()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(new String[]{getString(R.string.camera), getString(R.string.gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Item 0 is the camera and any other index is the album. A true
                                // return launches now; otherwise onPermissionResult launches
                                // later, matched by the same type key.
                                if (i == 0) {
                                    if (permissionChecker
                                            .requestPermission(UserInfoActivity.this,
                                                    "permission_take_photo",
                                                    permissionChecker.getCameraPermissions())) {
                                        launchCamera();
                                    }
                                } else {
                                    if (permissionChecker
                                            .checkPermission(UserInfoActivity.this,
                                                    "permission_album",
                                                    EDPermissionChecker.getStoragePermissions())) {
                                        launchAlbum();
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                            }
                        });
                builder.show();
            } else {
                toLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
        } else if (view.getId() == maleLayout.getId()) {
            // Gender, birthday and region taps are ignored outside edit mode.
            if (!editing) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            maleIcon.setSelected(true);
            femaleIcon.setSelected(false);
        } else if (view.getId() == femaleLayout.getId()) {
            if (!editing) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            maleIcon.setSelected(false);
            femaleIcon.setSelected(true);
        } else if (view.getId() == birthdayText.getId()) {
            if (!editing) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            showBirthdayPicker();
        } else if (view.getId() == backButton.getId()) {
            finish();
        } else if (view.getId() == areaText.getId()) {
            if (!editing) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            showAddressPicker();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Relaunches the chosen source after a granted request; the type strings must match those
     * passed in the avatar chooser, and a denial does nothing.
     */
    @Override
    public void onPermissionResult(String type, boolean result, List<String> sucessList, List<String> faileList) {
        if (result) {
            if ("permission_take_photo".equals(type)) {
                launchCamera();
            } else if ("permission_album".equals(type)) {
                launchAlbum();
            }
        }
    }

    /**
     * A callback required by AccountEventListener that this screen leaves empty, as it does most
     * of the ones below.
     */
    @Override
    public void onCodeSent(CancelEvent event) {

    }

    @Override
    public void onCodeSentResult(CodeSentResult result) {

    }

    @Override
    public void onErrorEvent2(ErrorEvent2 errorEvent) {
        // Errors of this kind are shown as a dialog by ErrorDialogHelper; the other error
        // callbacks show nothing.
        ErrorDialogHelper.show(this, errorEvent);
    }

    @Override
    public void onBind(BindEvent bindEvent) {
        // runOnUiThread makes the refresh touch views on the UI thread, whichever thread delivers
        // the event.
        if (bindEvent.isSuccess()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
    }

    @Override
    public void onUserInfoChanged() {
        // Rereads preferences and redraws every field; this is also what refreshes the cached sex,
        // birthday and region fields.
        refreshUserInfo();
    }

    @Override
    public void onErrorEvent(ErrorEvent errorEvent) {

    }

    @Override
    public void onErrorMessage(ErrorMessageEvent event) {

    }

    @Override
    public void onPhone(PhoneEvent phoneEvent) {

    }

    @Override
    public void onEmail(EmailEvent emailEvent) {

    }

    @Override
    public void onGender(GenderEvent event) {

    }

    @Override
    public void onData(DataEvent dataEvent) {

    }

    @Override
    public void onLogin(LoginEvent2 userResult) {

    }

    @Override
    public void onRegion(RegionEvent event) {

    }

    @Override
    public void onBirthday(BirthdayEvent birthdayEvent) {

    }

    @Override
    public void onSession(SessionEvent sessionEvent) {

    }

    @Override
    public void onAccountStatus(AccountStatusEvent event) {

    }

    @Override
    public void onLoginResult(LoginResult event) {

    }

    /**
     * No action on the avatar result; uploadHeadImage already showed the local image before the
     * upload.
     */
    @Override
    public void onAvatar(AvatarEvent avatarEvent) {

    }
}
