/*
 * Runs the sign-in flow as five fragment pages stacked in one frame, switching between them by
 * hiding all but one. On creation it reads a locale-specific country list from assets, builds the
 * pages with that list, and shows the email page. The pages call back through SignInCallback to
 * change page, show messages, start Twitter login, or pass an email or country code to the pages
 * that use it. The fragments list and currentPage are the shared state: list indices 0 to 4 are
 * fixed as email, password, register, forgot and country, and the cross-page callbacks read pages
 * by those indices. Back navigation and the slide transitions both follow the same page graph,
 * with page 0 as its root.
 */
package com.melnoro.mindmaster.global.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.baidu.ocr.sdk.utils.DeviceUtil;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.twitter.sdk.android.core.TwitterAuthToken;

import app.net.url.NetConfig;
import app.core.module.account.signin.EnterCountryFragment;
import app.core.module.account.signin.EnterEmailFragment;
import app.core.module.account.signin.EnterForgetFragment;
import app.core.module.account.signin.EnterPasswordFragment;
import app.core.module.account.signin.EnterRegisterFragment;
import app.core.module.account.signin.SignInCallback;
import app.analytics3.AppController;
import app.core.module.common.manager.account.AccountConfig;
import account.password.ui.UserSession;
import app.core.util.AppUtils;
import androidx.fragment.app.FragmentTransaction;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignInActivity extends EDBaseActivity implements SignInCallback, EDPermissionChecker.PermissionResultListener {

    /**
     * Container for all five pages; its id is the container id for every fragment added in
     * initFragments, which also clears its views first.
     */
    public FrameLayout signinFrame;

    /**
     * Pages in fixed order (0 email, 1 password, 2 register, 3 forgot, 4 country); null until
     * initFragments runs.
     */
    public List<Fragment> fragments;
    /**
     * Index of the visible page, or -1 right after initFragments and before the first showPage, so
     * that no previous page receives transitions.
     */
    public int currentPage;
    /**
     * Expected page count; callbacks touch the list only when it holds at least this many, so
     * calls made before initFragments are ignored.
     */
    public int fragmentCount = 5;
    /**
     * Parallel lists filled by loadCountryList: the same index gives a country code and its
     * display name.
     */
    public List<String> countryCodes;
    public List<String> countryNames;

    @Override
    public void onPermissionsResult(String permission, boolean result, List<String> successList, List<String> failureList) {

    }

    @Override
    public void onPageChange(int pos) {
        showPage(pos);
    }

    @Override
    public void onToast(final String msg) {
        // Marshals onto the UI thread so pages can call this from any thread; onReset and
        // onMessage do the same.
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void onTwitterLogin() {
        // On success the Twitter token is handed to the email page. A failure is shown as a toast.
        loginClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Client id, account id and app version are sent along with the token, together
                // with the fixed client name "master-android".
                String clientId = AppUtils.getClientId();
                String accountId = String.valueOf(AccountConfig.getInstance().getAccountId());
                String appVersion = DeviceUtil.getVersionName(SignInActivity.this);
                final TwitterAuthToken authToken = result.data.getAuthToken();
                // If the pages have not been built yet, the token is dropped without any message.
                if (fragments != null) {
                    if (fragments.size() >= fragmentCount) {
                        EnterEmailFragment emailFragment = (EnterEmailFragment) fragments.get(0);
                        if (emailFragment != null) {
                            emailFragment.loginWithTwitter(authToken.token, authToken.secret, clientId, "master-android", accountId, appVersion);
                        }
                    }
                }
            }

            @Override
            public void failure(TwitterException exception) {
                onToast(exception.getMessage());
            }
        });
    }

    @Override
    public void onReset() {
        runOnUiThread(() -> resetView());
    }

    @Override
    public void onMessage(final String msg) {
        runOnUiThread(() -> showMessage(msg));
    }

    @Override
    public boolean hasPermission() {
        // Checks the list of checked permissions, which is a different call from the request list
        // used by requestPermission.
        return permissionChecker.hasPermissions(this, EDPermissionChecker.getCheckedPermissions());
    }

    @Override
    public void onExit() {
        // prepareExit runs before finish so its work happens while the activity is still alive.
        prepareExit();
        finish();
    }

    @Override
    public void onCountrySelected(String countryCode) {
        // A chosen country goes to the register page (2), which uses it in the form, and to the
        // country page (4), which marks it as selected.
        if (fragments != null) {
            if (fragments.size() >= fragmentCount) {
                EnterRegisterFragment registerFragment = (EnterRegisterFragment) fragments.get(2);
                if (registerFragment != null) {
                    registerFragment.setCountry(countryCode);
                }
                EnterCountryFragment countryFragment = (EnterCountryFragment) fragments.get(4);
                if (countryFragment != null) {
                    countryFragment.setSelectedCountry(countryCode);
                }
            }
        }
    }

    @Override
    public void onEmailUpdated(String email) {
        // The email entered on the email page is copied to the password page (1) and the forgot
        // page (3) so both start with the same address.
        if (fragments != null) {
            if (fragments.size() >= fragmentCount) {
                EnterPasswordFragment passwordFragment = (EnterPasswordFragment) fragments.get(1);
                if (passwordFragment != null) {
                    passwordFragment.setEmail(email);
                }
                EnterForgetFragment forgetFragment = (EnterForgetFragment) fragments.get(3);
                if (forgetFragment != null) {
                    forgetFragment.setEmail(email);
                }
            }
        }
    }
    
    public void requestPermission() {
        // Called from onStart, so the permission request repeats each time the activity becomes
        // visible.
        permissionChecker.requestPermissions(this, permissionChecker.getRequestPermissions());
    }

    public final void loadCountryList() {
        try {
            InputStreamReader pieceReader = new InputStreamReader(getAssets().open("config/country.json"), StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(pieceReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            pieceReader.close();
            // OrderedField keeps keys in file order, so the lists and the picker follow the order
            // in the asset rather than hash order.
            JSONObject resultJson = JSON.parseObject(stringBuilder.toString(), Feature.OrderedField);
            Locale currentLocale = getResources().getConfiguration().locale;
            JSONObject countryList;
            // The section is picked by the locale's country code in upper case; for example a
            // locale with country "fr" looks up "FR" and, if that key is absent, falls back to
            // "EN".
            if (resultJson.containsKey(currentLocale.getCountry().toUpperCase())) {
                countryList = resultJson.getJSONObject(currentLocale.getCountry().toUpperCase());
            } else {
                countryList = resultJson.getJSONObject("EN");
            }
            // The lists are recreated before the null check, so a missing section leaves them
            // empty rather than null; an IOException raised earlier leaves them as they were,
            // which is null on the first load.
            countryCodes = new ArrayList<>();
            countryNames = new ArrayList<>();
            if (countryList == null) {
                return;
            }
            for (Object key : countryList.keySet()) {
                String k = String.valueOf(key);
                String name = countryList.getString(k);
                // Entries with empty names are skipped in both lists together, keeping codes and
                // names aligned by index.
                if (!TextUtils.isEmpty(name)) {
                    countryCodes.add(k);
                    countryNames.add(name);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public final void initFragments() {
        signinFrame.removeAllViews();
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores earlier pages under these tags; removing
        // them in the same transaction keeps old pages from sitting in the frame beside the new
        // ones.
        for (String tag : new String[]{"enterEmailFragment", "enterPasswordFragment", "enterRegisterFragment", "enterForgetFragment", "enterCountryFragment"}) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                fragmentTransaction.remove(restored);
            }
        }
        EnterEmailFragment emailFragment = new EnterEmailFragment();
        fragmentTransaction.add(signinFrame.getId(), emailFragment, "enterEmailFragment");
        EnterPasswordFragment passwordFragment = new EnterPasswordFragment();
        fragmentTransaction.add(signinFrame.getId(), passwordFragment, "enterPasswordFragment");
        EnterRegisterFragment registerFragment = new EnterRegisterFragment();
        // The register and country pages take the lists built by loadCountryList, so that method
        // must run first; the country page receives only the names.
        registerFragment.setCountryCodes(countryCodes);
        registerFragment.setCountryNames(countryNames);
        fragmentTransaction.add(signinFrame.getId(), registerFragment, "enterRegisterFragment");
        EnterForgetFragment forgetFragment = new EnterForgetFragment();
        fragmentTransaction.add(signinFrame.getId(), forgetFragment, "enterForgetFragment");
        EnterCountryFragment countryFragment = new EnterCountryFragment();
        countryFragment.setCountryNames(countryNames);
        fragmentTransaction.add(signinFrame.getId(), countryFragment, "enterCountryFragment");
        // This insertion order defines the indices that showPage and the callbacks rely on.
        fragments.add(0, emailFragment);
        fragments.add(1, passwordFragment);
        fragments.add(2, registerFragment);
        fragments.add(3, forgetFragment);
        fragments.add(4, countryFragment);
        fragmentTransaction.commit();
        // Reset to -1 so that showPage(0) takes the backward branch without indexing a previous
        // page.
        currentPage = -1;
        showPage(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 140 go to the Twitter client, which completes the
        // authorization started in onTwitterLogin.
        if (requestCode == 140) {
            loginClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // On the root page, a logged-in user just closes this screen, while anyone else exits the
        // whole app. Pages 1 to 3 return to the email page, the country page returns to the
        // register page, and any other value does nothing.
        if (currentPage == 0) {
            if (UserSession.getInstance().isLoggedIn()) {
                finish();
            } else {
                AppController.getApplication().exitApp();
            }
        } else if (currentPage == 1) {
            showPage(0);
        } else if (currentPage == 2) {
            showPage(0);
        } else if (currentPage == 3) {
            showPage(0);
        } else if (currentPage == 4) {
            showPage(2);
        }
    }

    public TwitterAuthClient loginClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.fill_color_ffffff), true);
        setContentView(R.layout.activity_signin);
        signinFrame = findViewById(R.id.frame_signin);
        // The country list must be loaded before initFragments hands it to the pages.
        loadCountryList();
        initFragments();
        Intent intent = getIntent();
        if (intent != null) {
            // Only the presence of the "deviceMsg" extra matters, since its value is never read.
            // It triggers an indefinite snackbar whose text includes the account URL and whose
            // action opens that same URL.
            if (intent.hasExtra("deviceMsg")) {
                Snackbar snackbar = Snackbar.make(signinFrame, String.format(AppController.getLocalizedString(R.string.tip_ban_device), NetConfig.accountUrl), Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
                snackbar.setAction(R.string.tip_to_update, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(getString(R.string.action_view));
                        intent.setData(Uri.parse(NetConfig.accountUrl));
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                // Allows up to four lines so longer text is not cut off at the snackbar's default
                // line limit.
                textView.setMaxLines(4);
                snackbar.show();

            }
        }
        // Created last; onTwitterLogin and onActivityResult both use this client.
        loginClient = new TwitterAuthClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        requestPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever the activity resumes with a logged-in session, it closes itself.
        if (UserSession.getInstance().isLoggedIn()) {
            finish();
        }
    }

    private void showToast(String msg) {
        showToastText(msg);
    }

    private void showMessage(String msg) {
        showMessageText(msg);
    }

    public final void showPage(int pos) {
        // Since && binds before ||, the backward case covers any move to page 0, including the
        // first show from -1, and the move from country back to register. The incoming page slides
        // from the start side, and the previous page gets end-side transitions.
        if (pos == 0 && currentPage != 0 || pos == 2 && currentPage == 4) {
            //后退
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.START));
            set.addTransition(new Fade());
            // Ordering 0 is ORDERING_TOGETHER, so the slide and the fade run at the same time.
            set.setOrdering(0);
            fragments.get(pos).setEnterTransition(set);

            TransitionSet ts = new TransitionSet();
            ts.addTransition(new Slide(Gravity.START));
            ts.addTransition(new Fade());
            ts.setOrdering(0);
            fragments.get(pos).setExitTransition(ts);

            // Skipped on the first show, when currentPage is -1 and would be an invalid index.
            if (currentPage > -1) {
                TransitionSet ts2 = new TransitionSet();
                ts2.addTransition(new Slide(Gravity.END));
                ts2.addTransition(new Fade());
                ts2.setOrdering(0);
                fragments.get(currentPage).setEnterTransition(ts2);

                TransitionSet ts3 = new TransitionSet();
                ts3.addTransition(new Slide(Gravity.END));
                ts3.addTransition(new Fade());
                ts3.setOrdering(0);
                fragments.get(currentPage).setExitTransition(ts3);
            }

        } else if (pos != 0 && currentPage == 0 || pos == 4 && currentPage == 2 || pos == 3 && currentPage == 1) {
            //前进
            TransitionSet set = new TransitionSet();
            // The forward case covers leaving page 0 for any other page, register to country, and
            // password to forgot. For example, 1 to 3 is forward and 3 to 0 is backward, while 1
            // to 2 matches neither case and keeps whatever transitions the pages already have.
            set.addTransition(new Slide(Gravity.START));
            set.addTransition(new Fade());
            set.setOrdering(0);
            fragments.get(currentPage).setEnterTransition(set);

            TransitionSet ts = new TransitionSet();
            ts.addTransition(new Slide(Gravity.START));
            ts.addTransition(new Fade());
            ts.setOrdering(0);
            fragments.get(currentPage).setExitTransition(ts);

            TransitionSet ts2 = new TransitionSet();
            ts2.addTransition(new Slide(Gravity.END));
            ts2.addTransition(new Fade());
            ts2.setOrdering(0);
            fragments.get(pos).setEnterTransition(ts2);

            TransitionSet ts3 = new TransitionSet();
            ts3.addTransition(new Slide(Gravity.END));
            ts3.addTransition(new Fade());
            ts3.setOrdering(0);
            fragments.get(pos).setExitTransition(ts3);
        }
        // Updated before the switch; for a pos outside 0 to 4 the value is recorded but no page is
        // shown.
        currentPage = pos;
        FragmentTransaction transaction;
        // Each case hides four pages and shows only the target, so exactly one page stays visible.
        switch (pos) {
            case 1:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragments.get(0));
                transaction.show(fragments.get(1));
                transaction.hide(fragments.get(2));
                transaction.hide(fragments.get(3));
                transaction.hide(fragments.get(4));
                transaction.commit();
                break;
            case 2:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragments.get(0));
                transaction.hide(fragments.get(1));
                transaction.show(fragments.get(2));
                transaction.hide(fragments.get(3));
                transaction.hide(fragments.get(4));
                transaction.commit();
                break;
            case 3:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragments.get(0));
                transaction.hide(fragments.get(1));
                transaction.hide(fragments.get(2));
                transaction.show(fragments.get(3));
                transaction.hide(fragments.get(4));
                transaction.commit();
                break;
            case 4:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragments.get(0));
                transaction.hide(fragments.get(1));
                transaction.hide(fragments.get(2));
                transaction.hide(fragments.get(3));
                transaction.show(fragments.get(4));
                transaction.commit();
                break;
            case 0:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(fragments.get(0));
                transaction.hide(fragments.get(1));
                transaction.hide(fragments.get(2));
                transaction.hide(fragments.get(3));
                transaction.hide(fragments.get(4));
                transaction.commit();
                break;
        }
    }

}
