/*
 * Shows a web page inside a full-screen WebView, with the URL, an optional title and whether the
 * title bar is hidden all read from the launching intent. The page is loaded with an extra
 * Authorization header, and a custom WebViewClient keeps every link inside the same WebView. On an
 * SSL error the user chooses in a dialog whether to continue. JavaScript and DOM storage are
 * enabled and file access is turned off. Each resume clears the cache and reloads, and destroy
 * clears and releases the WebView.
 */
package com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.http.HttpClientHolder;
import app.ui.binding.ShowWebFileBinding;
import app.ui.dialog.PasswordDialog;

import java.util.HashMap;
import java.util.Map;

public class WebFileShowActivity extends EDBaseActivity {
    public ShowWebFileBinding binding;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView.setWebContentsDebuggingEnabled(false);
        binding = ShowWebFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);

        // The melnoro_page default is only used when there is no intent; with an intent the URL
        // extra replaces it, even when that extra is absent.
        String client = getString(R.string.melnoro_page);
        String title = null;
        boolean hideTitle = true;
        Intent intent = null;
        if ((intent = getIntent()) != null) {
            client = intent.getStringExtra(getString(R.string.url));
            title = intent.getStringExtra(getString(R.string.title_str));
            // The title bar stays hidden unless the caller passes false explicitly.
            hideTitle = intent.getBooleanExtra(getString(R.string.hide_title_str), true);
        }

        binding.aboutLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(title)) binding.aboutText.setText(title);

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Map<String, String> map = new HashMap<>();
        // The header value is "Bearer " followed by the base URL held by HttpClientHolder, and it
        // is sent only with this first load.
        map.put("Authorization", "Bearer " + HttpClientHolder.getInstance().getBaseUrl());
        binding.webView.loadUrl(client, map);
        JSHookAop.loadUrl(binding.webView, client, map);

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load stays paused until the user answers the dialog: confirm calls
                // handler.proceed and the page continues, while cancel calls handler.cancel and
                // the request is abandoned.
                PasswordDialog dialog = PasswordDialog.newInstance(2);
                dialog.setTitleText(getString(R.string.tip_ssl_error));
                dialog.setConfirmText(getString(R.string.tip_determine));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmListener(handler::proceed);
                dialog.setCancelListener(handler::cancel);
                dialog.show(getSupportFragmentManager(), "ReceivedSslErrorFragment");
            }

            // Returning true after loading the URL here keeps navigation inside this WebView
            // rather than handing the link to another app. Pages loaded this way do not carry the
            // Authorization header.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }
        });

        //启用JS
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        binding.webView.clearCache(true);
        binding.webView.clearHistory();
        binding.webView.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cache is cleared and the page reloaded on every resume, including the first one
        // right after onCreate, so returning to the screen always fetches fresh content.
        binding.webView.clearCache(true);
        binding.webView.reload();
    }
}
