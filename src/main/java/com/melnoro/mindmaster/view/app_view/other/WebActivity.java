/*
 * Hosts one web page in an activity. onCreate reads the URL, title and display options from the
 * intent extras, rewrites the URL with processUrl and loads it with the analytics cookies as
 * request headers. The WebViewClient takes over every navigation, routing payment pages, app links
 * and ordinary pages, while the WebChromeClient handles page titles, fullscreen custom views and
 * file picking. File picking spans two calls: onShowFileChooser stores the page's callback, and
 * onActivityResult answers it for request code 1000. Payment results from a LiveDataBus channel
 * are matched to this instance by hashCode and load the page's redirect URL.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.icons.ThemeManager;
import app.view.GsonUtils;
import app.net.client.Analytics;
import app.net.url.NetConfig;
import app.common.ToastUtils;
import app.router.Router;
import app.analytics3.AppController;
import app.ui.decor.TitleBar;
import app.ui.dialog.PasswordDialog;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.TextUtil;
import app.livedata.LiveDataBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class WebActivity extends EDBaseActivity {
    /**
     * Built in onCreate, where its back, close and share buttons are wired.
     */
    public TitleBar titleBar;
    /**
     * Title from the intent, or "" when none was passed; while it is blank, titles reported by the
     * page replace the bar title.
     */
    public String initialTitle = null;
    /**
     * Title shown in the bar right now; share reads it at click time.
     */
    public String currentTitle = "";

    /**
     * Fullscreen view handed over by onShowCustomView; non-null exactly while such a view is
     * attached to the root layout.
     */
    public View customView;
    /**
     * Must be told when the custom view goes away; cleared after that call.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    public WebView webView;
    /**
     * Raw type so onActivityResult can pass either a Uri[] or a single Uri; set only after the
     * chooser activity starts and reset to null after every answer.
     */
    public ValueCallback filePathCallback;

    /**
     * Resyncs cookies for active hosts, then, if the host contains an active domain and "custom"
     * is absent or blank, appends custom, product and platform from Analytics.getQueryParams(). A
     * URL that already has a non-blank custom comes back as parsed. With at least one active
     * domain configured, a URL without a host throws inside the loop and the input string is
     * returned as is.
     */
    public static String processUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (isActiveHost(host)) Analytics.syncCookies(host);
            // The break stops after the first matching domain, so the three parameters are
            // appended at most once.
            for (String activeDomain : NetConfig.activeDomains) {
                if (host.contains(activeDomain) && TextUtil.isEmptyOrSpace(uri.getQueryParameter("custom"))) {
                    uri = Router.appendQueryParameter(uri, "custom", Analytics.getQueryParams().get("custom"));
                    uri = Router.appendQueryParameter(uri, "product", Analytics.getQueryParams().get("product"));
                    uri = Router.appendQueryParameter(uri, "platform", Analytics.getQueryParams().get("platform"));
                    break;
                }
            }
            return uri.toString();
        } catch (Exception e) {

        }
        return url;
    }

    /**
     * Substring match: a host such as "api.x.org" counts as active when "x.org" is listed; a null
     * host never does.
     */
    private static boolean isActiveHost(String host) {
        if (host == null) return false;
        for (String activeDomain : NetConfig.activeDomains) {
            if (host.contains(activeDomain)) return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static switch applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(ThemeManager.loaded);
        setContentView(R.layout.activity_web);
        String hide_title_key = getString(R.string.hide_title_str);
        String urlKey = getString(R.string.url);
        String titleKey = getString(R.string.title_str);

        // Default used only when there is no intent; with an intent, the URL always comes from its
        // extras.
        String url = getString(R.string.melnoro_page);
        String barColor = "";

        String titleDisplay = null;

        // The title bar stays hidden unless the caller passes false under the hide-title key.
        boolean isHideTitle = true;
        Intent i = getIntent();
        if (i != null) {
            Bundle data = i.getExtras();
            url = data.getString(urlKey);
            titleDisplay = data.getString(titleKey);
            barColor = data.getString("barcolor");
            isHideTitle = data.getBoolean(hide_title_key, true);
            // Returning right after finish skips all view setup for an empty URL.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
        }

        titleBar = new TitleBar(findViewById(R.id.cl_titlebar), true);

        titleBar.setBackClickListener(this::onBackClick);
        titleBar.setCloseClickListener(this::onCloseClick);

        if (!TextUtils.isEmpty(titleDisplay)) {
            titleBar.setTitle(titleDisplay);
        } else {
            // Normalising a missing title to "" keeps initialTitle blank, which lets
            // onReceivedTitle fill the bar later.
            titleDisplay = "";
        }
        initialTitle = titleDisplay;
        currentTitle = titleDisplay;

        findViewById(R.id.cl_titlebar).setVisibility(isHideTitle ? View.GONE : View.VISIBLE);

        webView = findViewById(R.id.webview_about);
        String finalUrl = processUrl(url);
        //发起请求
        Map<String, String> map = Analytics.getCookies();
        // Every load in this class passes the same arguments to JSHookAop.loadUrl immediately
        // afterwards.
        webView.loadUrl(finalUrl, map);
        JSHookAop.loadUrl(webView, finalUrl, map);
        AppLogger.logInfo("WebActivity", "loadUrl=" + finalUrl);
        // The lambda captures finalUrl, so sharing always uses the processed start URL, not
        // whatever page is showing at click time.
        titleBar.addRightButton(R.drawable.ic_titlebar_share, (v) -> share(finalUrl, v));
        // With a bar colour, the WebView's top is re-anchored to the root layout instead of below
        // the title bar (-1 clears topToBottom, 0 is the parent id), so the page extends under the
        // coloured bar.
        if (!TextUtil.isBlank(barColor)) {
            titleBar.setTitleBarColor(barColor);
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
            ll.topToBottom = -1;
            ll.topToTop = R.id.cl_web_root;
            ll.bottomToBottom = 0;
            webView.setLayoutParams(ll);
        }
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                AppLogger.logWarn("页面加载ssl onReceivedSslError = " + error.toString());

                // The dialog's two listeners hold the handler: confirm proceeds with the load,
                // cancel stops it.
                PasswordDialog passwordDialog = PasswordDialog.newInstance(2);
                passwordDialog.setTitleText(getString(R.string.tip_ssl_error));
                passwordDialog.setConfirmText(getString(R.string.tip_determine));
                passwordDialog.setCancelText(getString(R.string.cancel));
                passwordDialog.setConfirmListener(handler::proceed);
                passwordDialog.setCancelListener(handler::cancel);
                passwordDialog.show(getSupportFragmentManager(), "ReceivedSslErrorFragment");

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String finalUrl1 = processUrl(url);
                    AppLogger.logInfo("WebActivity", "shouldOverrideUrlLoading=" + finalUrl1);
                    Uri uri = Uri.parse(finalUrl1);
                    if (isActiveHost(uri.getHost())) Analytics.syncCookies(uri.getHost());
                    // This checkout page is loaded with a Referer header taken from its
                    // redirect_url parameter.
                    if (finalUrl1.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", uri.getQueryParameter("redirect_url"));
                        view.loadUrl(finalUrl1, extraHeaders);
                        JSHookAop.loadUrl(view, finalUrl1, extraHeaders);
                        return true;
                    } else if (finalUrl1.startsWith("https://openapi.alipay.com/gateway.do?")) {
                        view.loadUrl(finalUrl1);
                        JSHookAop.loadUrl(view, finalUrl1);
                        return true;
                    } else if (finalUrl1.startsWith("weixin://wap/pay?") || finalUrl1.startsWith("alipays://")) {
                        Router.openInBrowser(WebActivity.this, finalUrl1);
                        return true;
                    } else if (Router.isMindMasterLink(finalUrl1)) {
                        // With close=true the activity finishes first; the link is still tagged
                        // with webcontainer set to this instance's hashCode, which onPayResult
                        // later compares.
                        if ("true".equals(uri.getQueryParameter("close"))) {
                            finish();
                        }
                        Uri uri1 = Router.appendQueryParameter(uri, "webcontainer", "" + WebActivity.this.hashCode());
                        Router.handleUrl(WebActivity.this, uri1.toString());
                        return true;
                    }
                    Map<String, String> map = isActiveHost(uri.getHost()) ? Analytics.getCookies() : new HashMap<>();
                    view.loadUrl(finalUrl1, map);
                    JSHookAop.loadUrl(view, finalUrl1, map);
                    return true;
                } catch (Exception e) {

                }
                // After an exception the navigation is simply dropped, since true is still
                // returned.
                return true;
            }

        });

        WebSettings webSettings = webView.getSettings();
        //允许js运行
        webSettings.setJavaScriptEnabled(true);

        // File URLs may load, but such pages cannot reach other file or universal origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        //设置本地存储DomStorage
        webSettings.setDomStorageEnabled(true);
        //允许跳js弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A secure page may load some insecure content, such as images; other kinds, such as
        // scripts, are blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (customView != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (customView != null) {
                        if (customView.getParent() != null) {
                            ViewGroup v = findViewById(R.id.cl_web_root);
                            v.removeView(customView);
                        }
                    }
                    customView = null;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles are used only when the caller passed no title, and blank titles are
                // ignored.
                if (TextUtil.isBlank(initialTitle) && !TextUtil.isBlank(title)) {
                    titleBar.setTitle(title);
                    currentTitle = title;
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // Hides any earlier custom view first, so at most one is attached at a time.
                if (customView != null) {
                    onHideCustomView();
                }

                //这个是一些全屏的播放,直接按照现有屏幕进行播放的.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ViewGroup decorView = (ViewGroup) findViewById(R.id.cl_web_root);
                // Added to the root layout at full size on top of the page.
                decorView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customView = view;
                customViewCallback = callback;
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // If the system intent lacks EXTRA_MIME_TYPES, each accepted type is looked up
                // case-insensitively in the first column of FileUtils.mimeTypeMap and mapped to
                // the second column. Unmatched types are dropped, and the first match becomes the
                // intent type. For accept types [A, B] where only B maps to M, the extras become
                // [M] and the type M; with no match, an empty array and type "".
                Intent intent = null;
                intent = fileChooserParams.createIntent();
                try {
                    if (intent.getExtras() == null ||
                            intent.getExtras().get(Intent.EXTRA_MIME_TYPES) == null) {
                        String[] acceptTypes = fileChooserParams.getAcceptTypes();
                        String normalType = "";
                        ArrayList<String> parse_types = new ArrayList<>();
                        for (String type : acceptTypes) {
                            String parse_result = null;
                            for (String[] mime_type : FileUtils.mimeTypeMap) {
                                if (type.equalsIgnoreCase(mime_type[0])) {
                                    parse_result = mime_type[1];
                                    break;
                                }
                            }
                            if (parse_result != null) {
                                if (TextUtil.isBlank(normalType)) normalType = parse_result;
                                parse_types.add(parse_result);
                            }
                        }
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, parse_types.toArray(new String[0]));
                        intent.setType(normalType);
                    }
                    // Stores the callback only after the launch succeeds; returning false tells
                    // the WebView this callback will not be answered.
                    startActivityForResult(intent, 1000);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show("Cannot open file chooser");
                    return false;
                }
                WebActivity.this.filePathCallback = filePathCallback;
                return true;
            }

        });

        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_pay_common_result_uri", Uri.class)
                .observe(this, this::onPayResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers the pending callback once: null when there is no data or the path cannot be
        // resolved, otherwise a file Uri built from the resolved path. Every branch clears
        // filePathCallback so the next chooser starts fresh.
        if (requestCode == 1000) {
            if (filePathCallback == null) {
                return;
            }
            Uri uri = (data == null) ? null : data.getData();
            if (uri == null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
            AppLogger.logInfo("UPFILE", "onActivityResult" + uri.toString());
            String path = FileUtils.getPathFromUri(AppController.getApplication(), uri, false);
            if (TextUtils.isEmpty(path)) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
            Uri afterUri = Uri.fromFile(new File(path));
            AppLogger.logInfo("UPFILE", "onActivityResult after parser uri:" + afterUri.toString());
            // API 21 and later expect a Uri array; older versions take a single Uri.
            if (Build.VERSION.SDK_INT >= 21) {
                filePathCallback.onReceiveValue(new Uri[]{afterUri});
            } else {
                filePathCallback.onReceiveValue(afterUri);
            }
            filePathCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // true also removes the disk cache files, not only the in-memory cache.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        // Steps back through page history first and finishes only when there is none; the click is
        // tracked afterwards either way.
        goBackOrFinish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void share(String url, View v) {
        try {
            // The url and current title are turned into JSON, URL-encoded as the data parameter of
            // an app share action link and dispatched through the router. Any exception skips the
            // share, but the click is still tracked.
            String args = String.format("myapp://mindmaster.app/action?name=share&data=%1$s", URLEncoder.encode(GsonUtils.toJson(ActionData.newBuilder().withUrl(url).withTitle(currentTitle).build()), "UTF-8"));
            Router.handleAction(this, ActionData.newBuilder().withUrl(args).build());
        } catch (Exception e) {

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key walks page history; with no history the activity finishes and false is
        // returned, so the key is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return goBackOrFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the WebView moved back one page, false when it finished the activity
     * instead.
     */
    public final boolean goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            finish();
            return false;
        }
    }

    private void onPayResult(Uri uri) {
        // Acts only when redirect_url is non-blank and webcontainer equals this instance's
        // hashCode, so among several open web activities only the one that sent the payment link
        // reloads. The load is posted through the WebView's message queue.
        if (uri != null && !TextUtil.isEmptyOrSpace(uri.getQueryParameter("redirect_url")) && Objects.equals(uri.getQueryParameter("webcontainer"),""+hashCode())) {
            webView.post(()->loadRedirectUrl(uri));
        }
    }

    private void loadRedirectUrl(Uri uri){
        // The redirect URL is rewritten by processUrl but loaded without cookie headers.
        String url = processUrl(uri.getQueryParameter("redirect_url"));
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
    }
}
