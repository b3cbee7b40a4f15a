/*
 * Shows a web page in a WebView with an optional title bar and lets the page's script start a
 * paid-feature flow through a bridge named js2java. onCreate reads the URL, title and hide-title
 * flag from the launching intent. It wires the back icon to the same back handling as the system
 * button. It keeps in-view navigation on the first page's host and sends other links to an
 * external browser. Each time the screen returns, onResume clears the cache and reloads, and
 * onDestroy tears the WebView down.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.app_view.member.PayAdActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.analytics3.AppController;
import app.router.Router;
import account.password.ui.UserSession;

public class WebShowActivity extends EDBaseActivity {
    public WebView webView;

    public TextView titleText;
    public ImageView backButton;
    public ConstraintLayout titleBar;

    /**
     * These are static and public, so they stay set after this activity closes; each bridge call
     * overwrites all three.
     */
    public static String typeName;
    public static String typeValue;
    public static String typeExtra;

    /**
     * Only set to true here, when a logged-out user must log in before the pay screen.
     */
    public static boolean showPayAd;

    public static boolean resumeFlag;

    public class JsBridge {
        @JavascriptInterface
        public void postActivityType(String typeName, String typeValue, String typeExtra) {
            WebShowActivity.typeName = typeName;
            WebShowActivity.typeValue = typeValue;
            WebShowActivity.typeExtra = typeExtra;

            // A logged-out user is sent to login with showPayAd raised, and a logged-in user goes
            // straight to PayAdActivity.
            if (!UserSession.getInstance().isLoggedIn()) {
                showPayAd = true;
                startLogin();
            } else {
                startActivity(new Intent(WebShowActivity.this, PayAdActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the main screen is opened when it is not already
        // running, so leaving this page does not leave the app without its main screen.
        if (!AppController.getApplication().isMainActivityOpen()){
            goToMain();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_file);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        // The resource URL survives only when there is no intent; with an intent, a missing url
        // extra gives null.
        String url = getString(R.string.melnoro_page);
        String titleStr = null;
        boolean hideTitle = true;
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra(getString(R.string.url));
            titleStr = intent.getStringExtra(getString(R.string.title_str));
            // The title bar stays hidden unless the caller passes false for the hide-title extra.
            hideTitle = intent.getBooleanExtra(getString(R.string.hide_title_str), true);
        }
        backButton = findViewById(R.id.iv_about_back);
        titleBar = findViewById(R.id.constraint_about);
        titleText = findViewById(R.id.tv_about_txt);
        titleBar.setVisibility(hideTitle ? (View.GONE) : (View.VISIBLE));
        // With no title passed, the layout's own text is kept.
        if (!TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        webView = findViewById(R.id.webview_about);
        webView.loadUrl(url);
        // Mirrors the load to the analytics SDK's JS hook, as is done again for each in-view
        // navigation.
        JSHookAop.loadUrl(webView, url);
        // The host of the first URL decides which links stay inside. The comparison is exact, so
        // another subdomain of the same site counts as foreign. A null URL leaves pageHost null,
        // and every link then goes to the browser.
        final String pageHost = url == null ? null : Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String str) {
                // A link to another host opens outside, away from the js2java bridge.
                if (pageHost == null || !pageHost.equals(Uri.parse(str).getHost())) {
                    try {
                        // A missing browser app is ignored; returning true still stops the WebView
                        // from loading the link itself.
                        Router.openInBrowser(WebShowActivity.this, str);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                view.loadUrl(str);
                JSHookAop.loadUrl(view, str);
                return true;
            }
        });
        // JavaScript must be on for page script to call the js2java bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.addJavascriptInterface(new JsBridge(), "js2java");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache, history and bridge are cleared before destroy, and the field is then nulled,
        // so a repeated call does nothing.
        if (null != webView) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeJavascriptInterface("js2java");
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, so the page that just started
        // loading is fetched again without cached content.
        webView.clearCache(true);
        webView.reload();
    }

}
