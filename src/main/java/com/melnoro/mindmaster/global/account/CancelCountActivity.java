/*
 * Runs an account-deletion flow inside a WebView and acts on requests sent back by the page.
 * initData wires observers on AccountViewModel. onCreate builds the layout and calls refreshToken,
 * whose outcome arrives through getMessage: an empty value closes every activity, and any other
 * value is loaded with loadWebPage. The page talks back through CancelCountJsBridge, which acts
 * only while the current page has the same scheme and host as the URL first loaded, and can
 * trigger closeAccount or close the app's activities. A true login state also closes everything,
 * and finish sends the user to login when no session remains.
 */
package com.melnoro.mindmaster.global.account;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.CancelCountBinding;
import app.auth.presenter.AccountViewModel;
import app.analytics3.AppController;
import account.password.ui.UserSession;

public class CancelCountActivity extends EDBaseActivity {

    /**
     * Created in initData; onCreate and the JS bridge both call it, so initData must have run
     * before them.
     */
    public AccountViewModel viewModel;

    public CancelCountBinding binding;

    /**
     * Parsed form of the URL given to loadWebPage; isOnLoadedSite uses its scheme and host as the
     * reference.
     */
    private volatile Uri loadedUri;

    /**
     * URL of the page now shown, rewritten as each page starts and finishes; the bridge reads both
     * fields from its own calls, which arrive off the main thread.
     */
    private volatile String pageUrl;

    @Override
    public void initData() {
        super.initData();
        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        // Only a true value acts: it closes every activity and then this one, while false leaves
        // the screen open.
        viewModel.getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loginState) {
                if (loginState) {
                    AppController.getApplication().finishAllActivities();
                    CancelCountActivity.this.finish();
                }
            }
        });
        // An empty value is treated as having no page to show, so everything closes instead of
        // loading.
        viewModel.getMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                if (TextUtils.isEmpty(url)) {
                    AppController.getApplication().finishAllActivities();
                    CancelCountActivity.this.finish();
                    return;
                }
                CancelCountActivity.startWebPage(CancelCountActivity.this, url);
            }
        });
    }

    @Override
    public void finish() {
        if (!UserSession.getInstance().isLoggedIn()) {
            startLogin();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CancelCountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);

        WebView.setWebContentsDebuggingEnabled(false);
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Starts the request whose result reaches the getMessage observer; the WebView loads
        // nothing until that observer calls startWebPage.
        viewModel.refreshToken();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView's history first and closes the screen only from the first
        // page; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.webCancelCount.canGoBack()) {
                binding.webCancelCount.goBack();//返回上一页面
                return true;
            } else {
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Turns off file access and mixed HTTP content, turns on JavaScript for the bridge, records
     * the URL as the reference site and loads it. The WebView client, the chrome client and the
     * "external" bridge are attached after loadUrl is called.
     */
    public final void loadWebPage(String url) {
        WebSettings settings = binding.webCancelCount.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDefaultTextEncodingName("utf-8"); //设置编码
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);

        // loadedUri is set only here, so every bridge check compares against the URL of the latest
        // loadWebPage call.
        loadedUri = Uri.parse(url);
        pageUrl = url;
        binding.webCancelCount.loadUrl(url);
        JSHookAop.loadUrl(binding.webCancelCount, url);
        binding.webCancelCount.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updating on start as well as finish keeps pageUrl on the navigation target while
                // it loads, so the bridge check follows redirects and link clicks.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                super.onPageFinished(view, url);
                // The loading overlay hides once the first page finishes and stays hidden for
                // later pages.
                binding.frameLoading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 根据传入的参数再去加载新的网页
                JSHookAop.loadUrl(view, url);
                return true;// 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
        });
        binding.webCancelCount.setWebChromeClient(new WebChromeClient() {
        });
        // Page scripts reach the bridge as window.external and pass it a JSON string.
        binding.webCancelCount.addJavascriptInterface(new CancelCountJsBridge(), "external");
    }

    /**
     * True only when the current page's host and scheme both match loadedUri, ignoring case.
     * Example: loaded with scheme https and host h, a current page on http with host h gives
     * false, while https with host H gives true. Each field is read once into a local so both
     * checks use one pair of values.
     */
    private boolean isOnLoadedSite() {
        Uri base = loadedUri;
        String current = pageUrl;
        if (base == null || current == null || base.getHost() == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        return base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Expects a JSON object with non-empty action and mode strings and a params object; any other
     * input returns without effect or error.
     */
    public class CancelCountJsBridge {

        @JavascriptInterface
        public void WSClientFunction(String info) {
            if (TextUtils.isEmpty(info) || !isOnLoadedSite()) {
                return;
            }
            final Object obj;
            try {
                // Malformed JSON is dropped here, and a parsed non-object such as an array fails
                // the instanceof check below.
                obj = JSON.parse(info);
            } catch (Exception e) {
                return;
            }
            if (obj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) obj;
                if (jsonObject.isEmpty()) {
                    return;
                }
                String action = jsonObject.getString("action");
                String mode = jsonObject.getString("mode");
                JSONObject jsonObject2 = jsonObject.getJSONObject("params");
                if (TextUtils.isEmpty(action) || TextUtils.isEmpty(mode) || jsonObject2 == null) {
                    return;
                }
                // WS_APP_DELETE_ACCOUNT with params.deleteAccount equal to "ok" calls
                // closeAccount; WS_APP_CLOSE_PAGE with params.closePage equal to "ok" closes all
                // activities. Any other action or value does nothing.
                if ("WS_APP_DELETE_ACCOUNT".equals(action)) {
                    if (jsonObject2.containsKey("deleteAccount")) {
                        String code = jsonObject2.getString("deleteAccount");
                        if ("ok".equals(code)) {
                            viewModel.closeAccount();
                        }
                    }
                } else if ("WS_APP_CLOSE_PAGE".equals(action)) {
                    if (jsonObject2.containsKey("closePage")) {
                        String code = jsonObject2.getString("closePage");
                        if ("ok".equals(code)) {
                            AppController.getApplication().finishAllActivities();
                            CancelCountActivity.this.finish();
                        }
                    }
                }
            }

        }
    }

    /**
     * Static entry point used by the getMessage observer; it only delegates to loadWebPage.
     */
    public static void startWebPage(CancelCountActivity activity, String url) {
        activity.loadWebPage(url);
    }


}
