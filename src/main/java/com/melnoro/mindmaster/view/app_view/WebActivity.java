/*
 * Shows a web page in a WebView with JavaScript enabled. It uses the intent's URL when that is an
 * http or https address, and a default page from resources otherwise. Every link opens inside the
 * same WebView, and the back key walks back through its history before closing the screen.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

/**
 * webview代理
 */
public class WebActivity extends EDBaseActivity {
    public WebView webView;
    public ImageView backButton;
    public RelativeLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        String url = getString(R.string.melnoro_page);
        Intent intent = getIntent();
        if (intent != null) {
            String extraUrl = intent.getStringExtra(getString(R.string.url));
            // 未传入网页地址时保留默认页面
            if (extraUrl != null && isWebUrl(extraUrl)) {
                url = extraUrl;
            }
            intent.getStringExtra(getString(R.string.title_str));
        }
        backButton = findViewById(R.id.iv_about_back);
        container = findViewById(R.id.rl_about);
        // The layout's container is hidden, leaving the WebView to show the page.
        container.setVisibility(View.GONE);
        webView = findViewById(R.id.webview_about);
        webView.loadUrl(url);
        // Every navigation is reloaded into this same view and reported as handled, so links never
        // hand off to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
    }

    /**
     * Uri.parse yields a null scheme for relative text, and equalsIgnoreCase(null) is false, so
     * such input is rejected.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the WebView history and consumes the key when there is history. Otherwise it
        // finishes the screen and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
