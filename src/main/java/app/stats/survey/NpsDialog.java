/*
 * Shows a web survey in a dialog and talks to the page through a JavaScript bridge. onViewCreated
 * sizes the WebView and builds the survey URL from device, user, channel, version, subscription
 * and language values. It then loads the URL, exposes JsBridge as external and records when the
 * survey was shown. The page calls WSClientFunction with JSON actions, and replies return through
 * postToWeb to WSAppInvoke on the WebView's thread. dismiss keeps the close counter that
 * UsageTracker.canShowSurvey reads, and onStart and onDismiss flip a shared view-model flag.
 */
package app.stats.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.other.FeedbackActivity;
import com.melnoro.mindmaster.view.custom_view.MyWebView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import androidx.fragment.app.FragmentTransaction;

import androidx.lifecycle.ViewModelProvider;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.home.tabs.ActivityViewModel;
import app.login.session.UsageTracker;
import app.net.url.NpsSurveyUrls;
import app.report.TimeUtil;
import app.device.DeviceInfo;
import app.sector.geom.ScreenScale;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

/**
 * NPS问卷弹窗
 */
public class NpsDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

    public MyWebView webView;
    public ProgressBar progressBar;

    /**
     * Activity-scoped and set in initArguments; onStart and onDismiss write its dismissed flag.
     */
    public ActivityViewModel viewModel;

    public static NpsDialog newInstance() {
        Bundle args = new Bundle();
        NpsDialog fragment = new NpsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by a WS_APP_SUBMIT message; it makes dismiss reset the close counter instead of raising
     * it.
     */
    public boolean submitted;

    /**
     * Limits one show to adding at most 1 to the counter, even if dismiss runs several times; show
     * resets it.
     */
    private boolean closeCounted;

    /**
     * The page reaches this object as external. Its method runs on a WebView background thread,
     * which is why replies go through postToWeb.
     */
    public class JsBridge {

        @JavascriptInterface
        public void WSClientFunction(final String message) {

            // A parsed value that is not a JSON object, such as an array, is ignored, and an empty
            // object gets no reply.
            Object obj = JSON.parse(message);
            if (!(obj instanceof JSONObject)) {
                return;
            }
            JSONObject jsonObj = (JSONObject) obj;
            if (!jsonObj.isEmpty()) {
                String action = jsonObj.getString("action");
                String mode = jsonObj.getString("mode");

                // Both action and mode are required; if either is empty, no reply is sent.
                if (TextUtils.isEmpty(action) || TextUtils.isEmpty(mode)) {
                    return;
                }

                // Reply template: status 200, the echoed action and session_id, and an empty msg;
                // each case adds its own result.
                JSONObject resultJSONObject = new JSONObject();
                resultJSONObject.put("status", 200);
                resultJSONObject.put("action", action);
                resultJSONObject.put("session_id", jsonObj.getString("session_id"));
                resultJSONObject.put("msg", "");

                // Replies are sent only when mode is app_to_h5 or h5_to_app. Cases that return
                // early send their own reply or none.
                switch (action) {
                    case "WS_APP_CLOSE_WINDOW":
                        if ("app_to_h5".equals(mode) || "h5_to_app".equals(mode)) {
                            resultJSONObject.put("result", "");
                            postToWeb(resultJSONObject.toString());
                        }
                        // Closing from the page goes through the same dismiss counting as any
                        // other close.
                        dismiss();
                        return;

                    // 调起浏览器
                    case "WS_APP_OPEN_BROWSER":
                        break;
                    // 调起反馈
                    case "WS_APP_GOTO_SUPPORT":
                        // Opens the feedback screen without replying and without closing the
                        // dialog.
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);
                        return;

                    // 问卷网页状态正常
                    case "WS_APP_READY":
                        break;

                    // 显示问卷
                    case "WS_APP_SHOW_CONTENT":
                        break;

                    // 获取软件版本
                    case "WS_APP_GET_VERSION":
                        if ("app_to_h5".equals(mode) || "h5_to_app".equals(mode)) {
                            // The result here is a nested object holding platform android and the
                            // app's version name.
                            JSONObject info = new JSONObject();
                            info.put("platform", "android");
                            info.put("version", ScreenUtils.getVersionName(AppController.getApplication()));

                            resultJSONObject.put("result", info);
                            postToWeb(resultJSONObject.toString());
                        }

                        return;
                    // 问题上报
                    case "WS_APP_COLLECT_LOG":
                        break;

                    case "WS_APP_SUBMIT":
                        // The flag is set before the empty reply, so any later close resets the
                        // counter.
                        submitted = true;
                        break;

                    // 调整对话框大小
                    case "WS_APP_RESIZE_WINDOW":
                        break;

                    default:
                        // Unknown actions get status 404 with an empty result.
                        if ("app_to_h5".equals(mode) || "h5_to_app".equals(mode)) {
                            resultJSONObject.put("status", 404);
                            resultJSONObject.put("result", "");
                            postToWeb(resultJSONObject.toString());
                        }

                        return;
                }

                // 其余已知动作回复空结果
                if ("app_to_h5".equals(mode) || "h5_to_app".equals(mode)) {
                    resultJSONObject.put("result", "");
                    postToWeb(resultJSONObject.toString());
                }
            }
        }
    }

    /**
     * 设置 webview 数据
     */
    public final void postToWeb(final String json) {
        // Moves the call onto the WebView's thread, because WebView methods must run there and
        // bridge calls arrive on a different thread.
        this.webView.post(() -> invokeWebScript(json));
    }

    private void invokeWebScript(final String json) {
        // 转义后放入单引号字符串，避免内容跳出字符串
        String escaped = json.replace("\\", "\\\\").replace("'", "\\'");
        String js = "javascript:WSAppInvoke('" + escaped + "')";

        // The script's return value is not used.
        this.webView.evaluateJavascript(js, s -> {

        });
    }

    @Override
    public void dismiss() {
        // Without a submit, the counter rises once per show (for example, 1 becomes 2, after which
        // canShowSurvey refuses), and later dismisses in the same show change nothing. After a
        // submit, the counter is set to 0.
        if (!submitted && !closeCounted) {
            closeCounted = true;
            int submitCount = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "submit_app_limit_count", 0);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "submit_app_limit_count", ++submitCount);
        } else if (submitted) {
            PrefsUtils.putDefaultValue(AppController.getApplication(), "submit_app_limit_count", 0);
        }
        super.dismiss();
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public void initArguments() {
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_nps;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key so it does not close the dialog; all other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells observers of the shared view model that the survey has closed; onStart sets the
        // flag back to false.
        viewModel.dataCache.getNpsDismissed().setValue(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
            // Back is consumed by onKey, so touching outside, the root-view click and the page's
            // close action are what close the dialog.
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_15);
            }
        }
        viewModel.dataCache.getNpsDismissed().setValue(false);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A click on the root view closes the dialog; onCloseClick also reports the click to
        // Sensors Data.
        rootView.setOnClickListener(this::onCloseClick);

        // This static setting turns off remote debugging for every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(false);
        this.progressBar = view.findViewById(R.id.progress_loading);
        this.webView = view.findViewById(R.id.web_nps);
        this.webView.setWebViewClient(new WebClient());

        adjustWebViewSize();

        // 获取语言代码
        String language = AppController.getApplication().getLanguageCode().toLowerCase();
        if ("cn".equals(language)) {
            language = "zh";
        } else if ("jp".equals(language)) {
            language = "ja";
        }

        // A fresh id is generated for each show and sent along with the device id, channel code,
        // version, user id, stored subscription value (0 if absent) and language.
        final String url = NpsSurveyUrls.getNpsSurveyUrl(
                DeviceInfo.getDeviceId(),
                TimeUtil.generateId(),
                UsageTracker.getInstance().getChannelCode(),
                ScreenUtils.getVersionName(view.getContext()),
                String.valueOf(UserSession.getInstance().getUserId()),
                (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0),
                language
        );

        this.webView.loadUrl(url);
        // The same URL is also passed to the Sensors Data hook.
        JSHookAop.loadUrl(this.webView, url);

        // These settings, including JavaScript, are applied after loadUrl has been called.
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.setNestedScrollingEnabled(false);
        }

        // Registers the bridge under the name external; the page calls WSClientFunction through
        // that name.
        this.webView.addJavascriptInterface(new JsBridge(), "external");

        // The show time, version and last show date are saved each time the view is created. The
        // date written by saveLastLaunchTime is what canShowSurvey checks against 60 days.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "last_show_nps", System.currentTimeMillis());
        PrefsUtils.putDefaultValue(AppController.getApplication(), "version_name", ScreenUtils.getVersionName(AppController.getApplication()));
        UsageTracker.getInstance().saveLastLaunchTime(AppController.getApplication(), System.currentTimeMillis());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Reset on each show so the next unsubmitted close counts again.
            closeCounted = false;
            FragmentTransaction transaction = manager.beginTransaction();
            // Removes any earlier attachment of this fragment before showing it. An exception at
            // any step is printed and not rethrown.
            transaction.remove(NpsDialog.this);
            transaction.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

            // The progress bar is visible while a page loads and is hidden when loading finishes.
            if (NpsDialog.this.progressBar != null) {
                NpsDialog.this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);

            if (NpsDialog.this.progressBar != null) {
                NpsDialog.this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Any resource error closes the dialog. That counts as an unsubmitted close unless the
            // page had already sent a submit.
            NpsDialog.this.dismiss();
        }
    }

    /**
     * Width starts at 320 density-scaled units and height keeps the 0.9375 ratio (320 to 300).
     * Example: density 2 on a 480x800 screen gives 640, which exceeds 480, so width becomes 384
     * and height 360, under the 640 height cap.
     */
    public final void adjustWebViewSize() {
        final ViewGroup.LayoutParams params = this.webView.getLayoutParams();
        final int screenW = ScreenUtils.getScreenWidth(this.webView.getContext());
        final int screenH = ScreenUtils.getScreenHeight(this.webView.getContext());

        // 窗口设原始大小
        float rawW = ScreenScale.getDensity() * 320f;

        // 窗口大小超出最大值时，窗口自适应缩小
        if (rawW > screenW) {
            rawW = screenW * 0.8f;
        }
        float rawH = rawW * 0.9375f;
        final float maxH = screenH * 0.8f;
        // When the height cap applies, width is derived back from it; for example, a maxH of 540
        // gives a width of 576.
        if (rawH > maxH) {
            rawW = maxH / 0.9375f;
            rawH = maxH;
        }

        params.width = (int) rawW;
        params.height = (int) rawH;
        this.webView.setLayoutParams(params);
    }
}
