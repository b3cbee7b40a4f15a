/*
 * Runs the sign-in flow as five fragments stacked in one FrameLayout, with showPage making one of
 * them visible at a time by index 0 to 4. onCreate loads the locale's country list from an asset
 * JSON first, because createFragments hands those lists to the register and country pages. The
 * fragments drive navigation and feedback back through the SignInCallback methods, and the back
 * button walks pages back toward the email page. Twitter sign-in goes through authClient:
 * submitSignIn starts authorization, onActivityResult forwards the result, and the success
 * callback passes the token to the email page.
 */
package com.melnoro.mindmaster.view.app_view.signin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionSet;

import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.core.ui.view.page.device.DeviceIdHelper;
import app.core.ui.view.page.signin.EnterCountryFragment;
import app.core.ui.view.page.signin.EnterEmailFragment;
import app.core.ui.view.page.signin.EnterForgetFragment;
import app.core.ui.view.page.signin.EnterPasswordFragment;
import app.core.ui.view.page.signin.EnterRegisterFragment;
import app.core.ui.view.page.signin.SignInCallback;
import app.util.ScreenUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.baidu.ocr.sdk.utils.DeviceUtil;
import com.melnoro.mindmaster.view.app_view.main_page.MainPageActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SignInActivity extends EDBaseActivity implements SignInCallback {

    /**
     * Pages by fixed index: 0 email, 1 password, 2 register, 3 forget, 4 country. showPage,
     * onBackPressed, the error handlers and the Twitter callback all rely on these positions.
     */
    public List<Fragment> fragments;
    /**
     * Parallel to countryCodes: entry i of each list comes from the same JSON key and value, so
     * the two are always filled together.
     */
    public List<String> countryNames;
    public List<String> countryCodes;
    public FrameLayout frameLayout;
    /**
     * Index of the visible page. It is -1 right after createFragments, so the first showPage(0)
     * has no outgoing page to animate.
     */
    public int currentPage;
    /**
     * Expected size of fragments. The error handlers and the Twitter callback do nothing while
     * fewer pages exist.
     */
    public int pageCount = 5;

    public TwitterAuthClient authClient;

    /**
     * Held only in the instance, so it starts false again whenever the activity is recreated.
     */
    private boolean permissionsRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        setContentView(R.layout.activity_signin);
        // Container for every page; its id is the target of each fragment add.
        frameLayout = (FrameLayout) findViewById(R.id.frame_signin);

        // Must run before createFragments, which passes countryCodes and countryNames to the
        // register and country pages.
        loadCountries();
        createFragments();

        Intent extra = getIntent();
        // Only the presence of "deviceMsg" matters, not its value. The snackbar action opens the
        // account URL from resources.
        if (extra != null && extra.hasExtra("deviceMsg")) {
            Snackbar deviceSnack = Snackbar.make(frameLayout, R.string.tip_ban_device, Snackbar.LENGTH_LONG);
            deviceSnack.setActionTextColor(getResources().getColor(R.color.fill_color_default));
            deviceSnack.setAction(R.string.tip_to_update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(SignInActivity.this.getString(R.string.action_view));
                    intent.setData(Uri.parse(SignInActivity.this.getString(R.string.account_url)));
                    startActivity(intent);
                }
            });
            // Lets the tip text use up to four lines.
            TextView textView = deviceSnack.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(4);
            deviceSnack.show();
        }
        // submitSignIn and onActivityResult both use this client.
        authClient = new TwitterAuthClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a user who signed in elsewhere leaves this screen. Permissions
        // are only requested once, while signed out.
        if (AppController.getApplication().isLoggedIn()) {
            finish();
        } else if (!permissionsRequested) {
            permissionsRequested = true;
            checkPermissions();
        }
    }

    /**
     * On API levels below Q, collects whichever of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are
     * not granted and requests them in one call with code 123. Returns false if any was missing,
     * and true when all were granted or on Q and above. The result reflects the state before the
     * request, not the user's answer.
     */
    public boolean checkPermissions() {
        boolean isAllGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? false : true) {
            String[] array = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            List<String> permissionList = new ArrayList<>();
            for (String permission : array) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                    isAllGranted = false;
                }
            }
            // Sized to the missing count so toArray fills it in place.
            String[] permissions = new String[permissionList.size()];
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), 123);
            }
        }
        return isAllGranted;
    }

    // Reads the country list for the current locale, falling back to "EN".
    public final void loadCountries() {
        // The whole file is joined into one string. Top-level keys are region codes, each mapping
        // codes to display names. If the read fails, the lists keep their previous values, which
        // are null on the first call.
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getAssets().open("config/country.json"), StandardCharsets.UTF_8);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            bufReader.close();
            inputReader.close();
            // OrderedField keeps keys in file order, so both lists follow the file rather than
            // hash order.
            JSONObject jsonObject = JSON.parseObject(result.toString(), Feature.OrderedField);
            Locale locale = getResources().getConfiguration().locale;
            // For example, locale en_US gives "US". If the file has no "US" section, the "EN"
            // section is used instead.
            String country = locale.getCountry().toUpperCase();
            if (!jsonObject.containsKey(country)) {
                country = "EN";
            }
            jsonObject = jsonObject.getJSONObject(country);
            // The lists are created before the null check, so a missing section leaves them empty
            // rather than null.
            countryCodes = new ArrayList<>();
            countryNames = new ArrayList<>();
            if (jsonObject == null) {
                return;
            }
            Iterator iterator = jsonObject.keySet().iterator();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String name = jsonObject.getString(key);
                // Entries with an empty or null name are skipped in both lists at once, which
                // keeps code and name indexes aligned.
                if (!TextUtils.isEmpty(name)) {
                    countryCodes.add(key);
                    countryNames.add(name);
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Rebuilds all five pages in one transaction, then shows page 0. Fragments that the
     * FragmentManager restored after recreation are found by tag and removed first, so the
     * container never holds two copies of a page.
     */
    public final void createFragments() {
        frameLayout.removeAllViews();
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (String tag : new String[]{"enterEmailFragment", "enterPasswordFragment", "enterRegisterFragment", "enterForgetFragment", "enterCountryFragment"}) {
            Fragment restored = fragmentManager.findFragmentByTag(tag);
            if (restored != null) {
                fragmentTransaction.remove(restored);
            }
        }

        EnterEmailFragment emailFragment = new EnterEmailFragment();
        fragmentTransaction.add(frameLayout.getId(), emailFragment, "enterEmailFragment");

        EnterPasswordFragment passwordFragment = new EnterPasswordFragment();
        fragmentTransaction.add(frameLayout.getId(), passwordFragment, "enterPasswordFragment");

        EnterRegisterFragment registerFragment = new EnterRegisterFragment();
        registerFragment.setCountryCodes(countryCodes);
        registerFragment.setCountryNames(countryNames);
        fragmentTransaction.add(frameLayout.getId(), registerFragment, "enterRegisterFragment");

        EnterForgetFragment forgetFragment = new EnterForgetFragment();
        fragmentTransaction.add(frameLayout.getId(), forgetFragment, "enterForgetFragment");

        EnterCountryFragment countryFragment = new EnterCountryFragment();
        countryFragment.setCountryNames(countryNames);
        fragmentTransaction.add(frameLayout.getId(), countryFragment, "enterCountryFragment");

        // This order fixes the page indexes the rest of the activity relies on.
        fragments.add(0, emailFragment);
        fragments.add(1, passwordFragment);
        fragments.add(2, registerFragment);
        fragments.add(3, forgetFragment);
        fragments.add(4, countryFragment);
        fragmentTransaction.commit();
        // Reset so that showPage(0) skips animating a previous page.
        currentPage = -1;
        showPage(0);
    }

    // Sets the slide directions for the pages involved, then shows only the requested page.
    public final void showPage(int page) {
        // Branch for moving back to email from any other page, or from country to register. The
        // new page gets start-edge slides, the old page end-edge slides. For example, going from 1
        // to 0 gives page 0 Slide START and page 1 Slide END. Each set plays its Slide and Fade
        // together (ordering 0).
        if (page == 0 && currentPage != 0 || page == 2 && currentPage == 4) {
            Transition slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.START));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(page).setEnterTransition(slide);

            slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.START));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(page).setExitTransition(slide);

            // Skipped when nothing was shown yet, since fragments.get(-1) would throw.
            if (currentPage > -1) {
                slide = new TransitionSet();
                ((TransitionSet) slide).addTransition(new Slide(Gravity.END));
                ((TransitionSet) slide).addTransition(new Fade());
                ((TransitionSet) slide).setOrdering(0);
                fragments.get(currentPage).setEnterTransition(slide);

                slide = new TransitionSet();
                ((TransitionSet) slide).addTransition(new Slide(Gravity.END));
                ((TransitionSet) slide).addTransition(new Fade());
                ((TransitionSet) slide).setOrdering(0);
                fragments.get(currentPage).setExitTransition(slide);
            }
        } else if ((page != 0 && currentPage == 0) || (page == 4 && currentPage == 2) || (page == 3 && currentPage == 1)) {
            // Branch for leaving email, or going register to country, or password to forget. The
            // old page gets start-edge slides and the new page end-edge slides. Any other pair
            // keeps the transitions last set on those fragments.
            Transition slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.START));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(currentPage).setEnterTransition(slide);

            slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.START));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(currentPage).setExitTransition(slide);

            slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.END));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(page).setEnterTransition(slide);

            slide = new TransitionSet();
            ((TransitionSet) slide).addTransition(new Slide(Gravity.END));
            ((TransitionSet) slide).addTransition(new Fade());
            ((TransitionSet) slide).setOrdering(0);
            fragments.get(page).setExitTransition(slide);
        }
        // Updated before the transaction so that back handling sees the new page.
        currentPage = page;
        FragmentTransaction fragmentTransaction = null;
        // Each case shows one page and hides the other four. A page outside 0 to 4 leaves the
        // transaction null, and nothing is committed.
        switch (page) {
            case 0:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(fragments.get(0));
                fragmentTransaction.hide(fragments.get(1));
                fragmentTransaction.hide(fragments.get(2));
                fragmentTransaction.hide(fragments.get(3));
                fragmentTransaction.hide(fragments.get(4));
                break;

            case 1:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(fragments.get(0));
                fragmentTransaction.show(fragments.get(1));
                fragmentTransaction.hide(fragments.get(2));
                fragmentTransaction.hide(fragments.get(3));
                fragmentTransaction.hide(fragments.get(4));
                break;

            case 2:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(fragments.get(0));
                fragmentTransaction.hide(fragments.get(1));
                fragmentTransaction.show(fragments.get(2));
                fragmentTransaction.hide(fragments.get(3));
                fragmentTransaction.hide(fragments.get(4));
                break;

            case 3:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(fragments.get(0));
                fragmentTransaction.hide(fragments.get(1));
                fragmentTransaction.hide(fragments.get(2));
                fragmentTransaction.show(fragments.get(3));
                fragmentTransaction.hide(fragments.get(4));
                break;

            case 4:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(fragments.get(0));
                fragmentTransaction.hide(fragments.get(1));
                fragmentTransaction.hide(fragments.get(2));
                fragmentTransaction.hide(fragments.get(3));
                fragmentTransaction.show(fragments.get(4));
                break;
        }
        if (fragmentTransaction != null) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void switchTo(int page) {
        // The fragments navigate through this method.
        showPage(page);
    }

    @Override
    public void showMessage(String msg) {
        // Posted to the UI thread so fragments may call these from background threads.
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void showSnackbar(String snackbar) {
        runOnUiThread(() -> showTip(snackbar));
    }

    @Override
    public void closeDialog() {
        runOnUiThread(this::dismissDialog);
    }

    @Override
    public void showLoginError(String err) {
        // The error goes to both the password and forget pages. The guard returns until
        // createFragments has filled all five.
        if (fragments == null || fragments.size() < pageCount) {
            return;
        }
        EnterPasswordFragment passwordFragment = (EnterPasswordFragment) fragments.get(1);
        if (passwordFragment != null) {
            passwordFragment.showLoginError(err);
        }
        EnterForgetFragment forgetFragment = (EnterForgetFragment) fragments.get(3);
        if (forgetFragment != null) {
            forgetFragment.showLoginError(err);
        }
    }

    @Override
    public void showRegisterError(String err) {
        if (fragments == null || fragments.size() < pageCount) {
            return;
        }
        // Register errors go to both the register and country pages.
        EnterRegisterFragment registerFragment = (EnterRegisterFragment) fragments.get(2);
        if (registerFragment != null) {
            registerFragment.showRegisterError(err);
        }
        EnterCountryFragment countryFragment = (EnterCountryFragment) fragments.get(4);
        if (countryFragment != null) {
            countryFragment.showRegisterError(err);
        }
    }

    @Override
    public boolean checkStoragePermission() {
        // Below Q only: if write storage is not granted, it asks through the base class with a
        // rationale and code 102. It returns false without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? false : true) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.permission_write_external_rationale), 102);
                return false;
            }
        }
        return true;
    }

    @Override
    public void openMainPage() {
        // Finishes so that back from the main page does not return here.
        openActivity(this, MainPageActivity.class, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Email closes the activity. Password, register and forget return to email, and country
        // returns to register, matching the directions in showPage. Any other value does nothing.
        if (currentPage == 0) {
            finish();
        } else if (currentPage == 1 || currentPage == 2 || currentPage == 3) {
            showPage(0);
        } else if (currentPage == 4) {
            showPage(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 140 is forwarded. The Twitter client delivers the authorize
            // callback through this forwarding.
            case 140:
                authClient.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void submitSignIn() {
        // On success, gathers the channel, device id, version name and OAuth token and secret. It
        // then hands them to the email page with the fixed client name "master-android" to finish
        // sign-in there. On failure, it closes the dialog and shows the exception message.
        authClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String channel = ScreenUtils.getChannelName();
                String deviceId = String.valueOf(DeviceIdHelper.getDeviceId());
                String version = DeviceUtil.getVersionName(SignInActivity.this);
                TwitterAuthToken item = result.data.getAuthToken();
                // The values are already read, but nothing is sent until all five pages exist.
                if (fragments == null || fragments.size() < pageCount) {
                    return;
                }
                EnterEmailFragment emailFragment = (EnterEmailFragment) fragments.get(0);
                if (emailFragment != null) {
                    emailFragment.signInWithTwitter(item.token, item.secret, channel,
                            "master-android", deviceId, version);
                }
            }

            @Override
            public void failure(TwitterException err) {
                // Both calls post to the UI thread themselves.
                closeDialog();
                showMessage(err.getMessage());
            }
        });
    }
}
