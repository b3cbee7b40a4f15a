/*
 * Shows a web page in a WebView whose address and title come from the activity-scoped
 * WebPageViewModel. onCreateView inflates the binding, restores a saved url and calls
 * setupWebView, which builds the title bar and configures the WebView clients and settings.
 * initData then observes stateLiveData; on each state it updates the title bar and loads the url.
 * Observing with the view lifecycle owner means states reach the toolbar and binding only while
 * the view exists. onDestroy tears the WebView down and clears the binding.
 */
package app.dialog;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import app.icons.ThemeManager;
import app.ui.binding.ActivityWebBinding;
import app.ui.decor.TitleBar;
import app.util.AppLogger;
import app.util.TextUtil;
import app.ui.dialog.PasswordDialog;

public class WebPageFragment extends BaseFragment2 {

    public ActivityWebBinding binding;
    public WebPageViewModel viewModel;

    /**
     * Title supplied by the last state; while it is non-blank, titles reported by the page are
     * ignored.
     */
    public String pendingTitle = null;
    public String url;

    public TitleBar toolbar;

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        // Inside MainActivityContainer the back click only does analytics tracking; in any other
        // host activity it also finishes the activity.
        if (!(requireActivity() instanceof MainActivityContainer)) {
            requireActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public void setupWebView() {
        // Content debugging follows ThemeManager.loaded at the moment setupWebView runs. The
        // switch is process-wide for all WebViews, not set per view.
        WebView.setWebContentsDebuggingEnabled(ThemeManager.loaded);
        toolbar = new TitleBar(binding.titleBarBinding.getRoot(), true);
        toolbar.setBackClickListener(this::onBackClicked);
        if (!TextUtils.isEmpty(pendingTitle)) {
            toolbar.setTitle(pendingTitle);
        }
        // Third-party cookies are enabled for this WebView instance, since that setting is per
        // WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webviewAbout, true);
        binding.webviewAbout.setWebViewClient(new WebViewClient() {//加载网页时回调该方法
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The load waits for the user's choice: confirm calls proceed and cancel calls
                // cancel on the handler. The dialog is a child fragment, so it is tied to this
                // fragment.
                AppLogger.logWarn("页面加载ssl onReceivedSslError = " + sslError.toString());
                PasswordDialog dialog = PasswordDialog.newInstance(2);
                dialog.setTitleText(getString(R.string.tip_ssl_error));
                dialog.setConfirmText(getString(R.string.tip_determine));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmListener(() -> {
                    sslErrorHandler.proceed();
                });
                dialog.setCancelListener(() -> {
                    sslErrorHandler.cancel();
                });
                dialog.show(getChildFragmentManager(), "ReceivedSslErrorFragment");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }
        });
        WebSettings settings = binding.webviewAbout.getSettings();
        settings.setJavaScriptEnabled(true);//设置运行JS脚本
        //文件URL中的脚本不可请求任意域名内容
        settings.setAllowUniversalAccessFromFileURLs(false);
        //设置网站可以读取本地save文件
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //设置网页要求打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        binding.webviewAbout.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles fill in only when no state title is pending. A state with an empty
                // title lets the page's title show, while a state titled Help keeps Help.
                if (TextUtil.isBlank(pendingTitle) && !TextUtil.isBlank(title)) {
                    toolbar.setTitle(title);
                }
            }
        });
    }


    @Override
    public void initData() {
        viewModel.stateLiveData.observe(getViewLifecycleOwner(), new Observer<WebPageViewModel.WebPageState>() {
            @Override
            public void onChanged(WebPageViewModel.WebPageState value) {
                final String title = value.getTitle();
                // The url field is overwritten by each state, so a url restored in onCreateView
                // lasts only until the next state arrives.
                url = value.getUrl();

                binding.titleBarBinding.getRoot().setVisibility((value.isHidden() ? View.GONE : View.VISIBLE));
                // The back arrow is shown only when navigable is false.
                toolbar.setBackVisible((!value.isNavigable()));
                toolbar.setTitle(title);

                // pendingTitle is set before loading, so onReceivedTitle from this load will not
                // replace a non-blank state title.
                pendingTitle = title;
                binding.webviewAbout.loadUrl(url);
                JSHookAop.loadUrl(binding.webviewAbout, url);
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so a value set on stateLiveData from the activity or a sibling
        // fragment reaches this fragment's observer.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(WebPageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityWebBinding.inflate(inflater, container, false);
        // Restores the url written by onSaveInstanceState; the key must match the one used there.
        if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            url = savedInstanceState.getString("url");
        }
        setupWebView();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed once and the binding is nulled, so a repeated call
        // skips this block.
        if (binding != null) {
            binding.webviewAbout.clearCache(true);
            binding.webviewAbout.clearHistory();
            binding.webviewAbout.destroy();
            binding = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

}
