/*
 * Turns action URLs into in-app navigation. registerRoutes fills three shared static maps:
 * activity or fragment classes keyed by URI path, classes keyed by the "page" query value, and
 * interceptor callbacks keyed by path. Because the maps start empty, registerRoutes must run
 * before any URL is handled. handleActionWithSource sends http and https links to WebActivity. For
 * the app's own scheme and host it tries, in order, an interceptor, the "/action" and
 * "/share_prize" handlers, and finally the registered path class, copying the query parameters
 * into extras. The query-string helpers swallow exceptions and hand back their input unchanged.
 */
package app.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.mindmaster.biz.subscription.PayCommonActivity;
import com.melnoro.mindmaster.biz.subscription.recharge.RechargeActivity;
import com.melnoro.mindmaster.global.subscription.GlobalRechargeActivity;
import com.melnoro.mindmaster.global.subscription.GlobalUnlockActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.member.MemberCenterActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmaster.view.app_view.tencent_push.PushMsgActivity;
import com.melnoro.mindmaster.view.base.ContainerActivity;
import com.melnoro.mindmasterg.R;

import ai.chat.ui.AiTranslateFragment;
import app.ai.route.AiRouter;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.analytics3.BaseDialogFragment2;
import app.analytics3.VipJumpHelper;
import app.coupon.CardCouponFragment;
import app.cloud.home.CreateDocDialog;
import app.flutter.bridge.FlutterHelper;
import app.share.file.ShareDialogFragment;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.TextUtil;
import app.view.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Router {

    /**
     * Activity that both "/openwith" and "/home" route to; it is also the class compared against
     * in the in-MainActivity branch of handleActionWithSource.
     */
    public static final Class homeActivity = MainActivity.class;

    /**
     * Keyed by the raw "page" query value with no leading slash; it is read only when the context
     * is already MainActivity and the path resolves to MainActivity.
     */
    public static final Map<String, Class> pageRoutes = new HashMap<>();
    /**
     * Keyed by the URI path, leading slash included, for example "/task"; the value may be an
     * Activity or a Fragment class.
     */
    public static final Map<String, Class> pathRoutes = new HashMap<>();
    /**
     * Keyed by path and checked before every other myapp branch, so an entry here hides any path
     * route with the same key.
     */
    public static final Map<String, UriInterceptor> interceptors = new HashMap<>();

    /**
     * 拼接参数
     */
    public static Uri appendQueryParameter(Uri uri, String key, String value) {
        try {
            if (uri != null) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter(key, value);
                uri = builder.build();
            }
        } catch (Exception ex) {
        }

        return uri;
    }

    public static String appendQueryParameterToUrl(String url, String key, String value) {
        try {
            // A blank url is returned as given; otherwise the url is round-tripped through Uri so
            // the new parameter is appended after any existing query.
            if (!TextUtil.isBlank(url)) {
                Uri uri = appendQueryParameter(Uri.parse(url), key, value);
                if (uri != null) {
                    url = uri.toString();
                }
            }
        } catch (Exception e) {
        }

        return url;
    }

    public static String appendQueryParameters(String url, Map<String, String> params) {

        // Any exception, including one raised while iterating params, leaves url exactly as passed
        // in. Entries are appended in the map's iteration order.
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {

                Uri.Builder uriBuilder = uri.buildUpon();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }

                url = uriBuilder.build().toString();
            }
        } catch (Exception ex) {
        }

        return url;
    }

    public static boolean openAiDraw(Context context, Uri uri) {
        // Uses the native AI router when a FragmentActivity is available to host it, and the
        // Flutter route otherwise; it returns true to fit UriInterceptor.
        if (context instanceof FragmentActivity) {
            AiRouter.openAiDraw((FragmentActivity) context, "/aiDraw/home");
        } else {
            FlutterHelper.openRoute(context, "/aiDraw/home");
        }
        return true;
    }

    /**
     * 点击AI充值链接，跳转到购买AI页面作中间响应
     */
    public static boolean openBuyAi(Context context, Uri uri) {

        // Both branches re-enter handleAction with a new app URL, which then resolves through
        // pathRoutes to the recharge activity registered for "/buy_ai_global" or "/buy_ai_zh".
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            ActionData actionData = ActionData.newBuilder().withUrl("myapp://mindmaster.app/buy_ai_global").build();
            Router.handleAction(context, actionData);
        } else {
            ActionData actionData = ActionData.newBuilder().withUrl("myapp://mindmaster.app/buy_ai_zh").build();
            Router.handleAction(context, actionData);

            // Analytics are sent only on the non-global branch, and they read the query keys
            // exactly as spelled, "method" and "funtion".
            String method = uri.getQueryParameter("method");
            String funtion = uri.getQueryParameter("funtion");
            Analytics.trackEventPair(context, "S_AI_Buy", "S_Buy_Method", method);
            Analytics.trackEventPair(context, "S_AI_Buy", "S_Buy_Function", funtion);
        }

        return true;
    }

    public static boolean openFlutter(Context context, Uri uri) {
        // The "router" query value is handed to Flutter as the route name without any check.
        String route = uri.getQueryParameter("router");
        FlutterHelper.openRoute(context, route);
        return true;
    }

    public static String buildPayUrl(RechargeAIData rechargeAIData) {
        return String.format("myapp://mindmaster.app/pay?type=%1$d&id=%2$d&title=%3$s&price=%4$s", 2, rechargeAIData.getType(), String.valueOf(rechargeAIData.getPoints()) + "AI点数", rechargeAIData.getPrice());
    }

    /**
     * 获取参数
     *
     * @param url
     * @param param
     * @return
     */
    public static String getQueryParameter(String url, String param) {
        // Returns "" only when parsing throws; a parameter that is missing from a parsed uri
        // yields null from getQueryParameter.
        String name = "";
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                name = uri.getQueryParameter(param);
            }
        } catch (Exception e) {
        }

        return name;
    }

    public static void openInBrowser(Activity context, String url) {
        // No NEW_TASK flag is added because the parameter is an Activity; if no app can view the
        // URL, startActivity throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }


    /**
     * Most targets are registered under both a path and a page key so they can be reached either
     * way. Putting a key again replaces the earlier class. The "/subscribe" target is whatever
     * VipJumpHelper returns at the moment this runs.
     */
    public static void registerRoutes() {

        registerPathActivity("/homepage", HomePageActivity.class);
        registerPathActivity("/tpns_push", PushMsgActivity.class);
        registerPathActivity("/openwith", homeActivity);
        registerPathActivity("/home", homeActivity);

        registerPathActivity("/subscribe", VipJumpHelper.getUnlockTargetClass());
        registerPageActivity("subscribe", VipJumpHelper.getUnlockTargetClass());

        registerPathFragment("/discount", CardCouponFragment.class);
        registerPageFragment("discount", CardCouponFragment.class);

        registerPageFragment("createdoc", CreateDocDialog.class);

        registerPathActivity("/community_detail", MapInfoActivity.class);
        registerPageActivity("community_detail", MapInfoActivity.class);

        registerPathActivity("/task", TaskActivity.class);
        registerPageActivity("task", TaskActivity.class);

        // Interceptor paths run custom code instead of opening a registered class.
        registerInterceptor("/buy_ai", Router::openBuyAi);
        registerInterceptor("/ai_draw", Router::openAiDraw);
        registerInterceptor("/flutter", Router::openFlutter);

        registerPathActivity("/buy_ai_zh", RechargeActivity.class);
        registerPageActivity("buy_ai_zh", RechargeActivity.class);

        registerPathActivity("/buy_ai_global", GlobalRechargeActivity.class);
        registerPageActivity("buy_ai_global", GlobalRechargeActivity.class);

        registerPathActivity("/pay", PayCommonActivity.class);
        registerPageActivity("pay", PayCommonActivity.class);

        // fragment
        registerPathFragment("/ai/translate", AiTranslateFragment.class);
    }

    /**
     * 是否为打开APP的链接
     *
     * @param url
     * @return
     */
    public static boolean isMindMasterLink(String url) {
        // Returns true only for the myapp scheme with the app's host, whatever the path; a null
        // url or a parse exception gives false.
        try {

            if (url != null) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("myapp".equals(scheme)) {
                    if ("mindmaster.app".equals(host)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The four register methods differ only in the generic bound on clazz. Both page variants
     * write pageRoutes and both path variants write pathRoutes, so activities and fragments share
     * one key space in each map.
     */
    public static <T extends FragmentActivity> void registerPageActivity(String page, Class<T> clazz) {
        pageRoutes.put(page, clazz);
    }

    public static <T extends FragmentActivity> void registerPathActivity(String fragment, Class<T> clazz) {
        pathRoutes.put(fragment, clazz);
    }

    public static <T extends Fragment> void registerPageFragment(String page, Class<T> clazz) {
        pageRoutes.put(page, clazz);
    }

    public static <T extends Fragment> void registerPathFragment(String fragmentAct, Class<T> clazz) {
        pathRoutes.put(fragmentAct, clazz);
    }

    /**
     * The callback replaces normal routing for this exact path in handleActionWithSource.
     */
    public static <T extends Fragment> void registerInterceptor(String fragmentAct, UriInterceptor uriInterceptor) {
        interceptors.put(fragmentAct, uriInterceptor);
    }

    /**
     * Remove a query parameter and all values for it
     *
     * @param uri           to search for key in
     * @param keyToBeMoved to remove
     * @return uri With the key moved if found
     */
    public static Uri removeQueryParameter(Uri uri, String keyToBeMoved) {
        // The query is rebuilt only when the key is present; otherwise the builder reproduces the
        // same uri. Each remaining key is re-added with getQueryParameter, which gives its first
        // value, so ?a=1&b=2&b=3 with a removed becomes ?b=2.
        if (uri != null) {
            try {
                Uri.Builder builder = uri.buildUpon();
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                if (queryParameterNames.contains(keyToBeMoved)) {
                    builder.clearQuery();
                    for (String key : queryParameterNames) {
                        if (!Objects.equals(keyToBeMoved, key)) {
                            builder.appendQueryParameter(key, uri.getQueryParameter(key));
                        }
                    }
                }


                uri = builder.build();
            } catch (Exception e) {
            }
        }
        return uri;
    }

    /**
     * 页面跳转
     */
    public static String handleUrl(Context context, String url) {
        // Convenience wrapper that routes with an empty source.
        ActionData actionData = ActionData.newBuilder().withUrl(url).build();
        return handleAction(context, actionData);
    }

    public static String handleUrlWithSource(Context context, String url, String source) {
        ActionData actionData = ActionData.newBuilder().withUrl(url).build();
        return handleActionWithSource(context, actionData, source);
    }

    /**
     * 页面跳转的通用方法
     */
    public static String handleAction(Context context, @Nullable ActionData actionData) {
        // An empty source means no source extras are added and source never triggers purchase
        // analytics by itself.
        return handleActionWithSource(context, actionData, "");
    }


    /**
     * 页面跳转的通用方法
     */
    public static String handleActionWithSource(Context context, @Nullable ActionData actionData, String source) {
        // A null actionData does nothing. The method returns "success" on every path, including
        // unrouted URLs and caught exceptions, so callers cannot learn the outcome from it.
        if (actionData != null) {

            try {
                Uri uri = Uri.parse(actionData.url);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("http".equals(scheme) || "https".equals(scheme)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    // The extra keys are localized string resources, so WebActivity has to read
                    // them through the same resources. NEW_TASK is required when starting an
                    // activity from a non-Activity context.
                    intent.putExtra(AppController.getLocalizedString(R.string.url), actionData.url);
                    intent.putExtra(AppController.getLocalizedString(R.string.title_str), actionData.title);
                    intent.putExtra(AppController.getLocalizedString(R.string.hide_title_str), false);
                    intent.putExtra("barcolor", actionData.barColor);
                    intent.putExtra(AppController.getLocalizedString(R.string.apply_web_back), actionData.applyWebBack);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if ("myapp".equals(scheme)) {
                    // Links on the app scheme with any other host fall through and are ignored
                    // silently.
                    if ("mindmaster.app".equals(host)) {
                        String path = uri.getPath();
                        String page = uri.getQueryParameter("page");
                        // Both lookups happen up front; activityClass drives the final branch, and
                        // fragmentClass is used only inside MainActivity.
                        Class activityClass = pathRoutes.get(path);
                        Class fragmentClass = pageRoutes.get(page);

                        UriInterceptor uriWrapper = interceptors.get(path);
                        // The interceptor's boolean result is ignored, and no other routing
                        // happens for that path.
                        if (uriWrapper != null) {
                            uriWrapper.intercept(context, uri);
                        } else if ("/action".equals(path)) {
                            // Only name "share" is handled. Its data parameter is JSON for an
                            // ActionData whose title becomes the share link and whose url becomes
                            // the share content.
                            String name = uri.getQueryParameter("name");
                            String data = uri.getQueryParameter("data");
                            if ("share".equals(name)) {
                                ActionData actionData1 = GsonUtils.fromJson(data, ActionData.class);
                                if (context instanceof Activity) {
                                    ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(0);
                                    shareDialogFragment.setShareLink(actionData1.title);
                                    shareDialogFragment.setShareContent(actionData1.url);
                                    shareDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                                }
                            }
                        } else if ("/share_prize".equals(path)) {
                            // The burial_event_name and burial_prop_name parameters are passed to
                            // setShareUrl and setShareTitle. The dialog is shown only when the
                            // context can supply a fragment manager.
                            String title = Uri.decode(uri.getQueryParameter("title"));
                            String content = Uri.decode(uri.getQueryParameter("link"));

                            if (context instanceof FragmentActivity) {

                                ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(0);
                                shareDialogFragment.setShareLink(title);
                                shareDialogFragment.setShareContent(content);
                                shareDialogFragment.setShareUrl(uri.getQueryParameter("burial_event_name"));
                                shareDialogFragment.setShareTitle(uri.getQueryParameter("burial_prop_name"));
                                shareDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                            }
                        } else if (activityClass != null) {
                            // The source is written under two extra keys. Every query parameter,
                            // first value per key, is then copied both into the bundle and into
                            // params for the analytics below.
                            Intent intent = new Intent();
                            if (!TextUtil.isBlank(source)) {
                                intent.putExtra("sensorPayLabel", source);
                                intent.putExtra("buynow_type", source);
                            }
                            Set<String> keySet = uri.getQueryParameterNames();

                            Bundle bundle = new Bundle();
                            Map<String, String> params = new HashMap<>();
                            for (String key : keySet) {
                                bundle.putString(key, uri.getQueryParameter(key));
                                params.put(key, uri.getQueryParameter(key));
                            }
                            intent.putExtras(bundle);

                            // The route class is instantiated only to test whether it is a
                            // Fragment, so it needs an accessible no-arg constructor; any failure
                            // is caught and logged at the end. Fragment routes such as "/discount"
                            // open inside ContainerActivity with the bundle as arguments, and the
                            // source extras are not passed on.
                            Object activity = activityClass.newInstance();
                            if (activity instanceof Fragment) {
                                ContainerActivity.startWithFragmentArgs(context, activityClass, bundle);
                            } else if (context instanceof MainActivity && activityClass == MainActivity.class) {
                                // Already inside MainActivity: open the page route there instead
                                String index = uri.getQueryParameter("index");
                                // A non-blank "index" forces MainActivity itself as the target.
                                // Otherwise the "page" route is used, so ?page=task opens
                                // TaskActivity; a missing or unregistered page leaves
                                // fragmentClass null, and the exception is logged by the catch.
                                if (!TextUtil.isBlank(index)) {
                                    fragmentClass = MainActivity.class;
                                }
                                Object fragment = fragmentClass.newInstance();
                                if (fragment instanceof Fragment) {
                                    ((Fragment) fragment).setArguments(bundle);
                                    // BaseDialogFragment2 is tested before BaseDialogFragment.
                                    // Either kind of dialog is shown over MainActivity and tagged
                                    // with its simple class name, while any other fragment is
                                    // opened in ContainerActivity.
                                    if (fragment instanceof BaseDialogFragment2) {
                                        ((BaseDialogFragment2) fragment).show(((MainActivity) context).getSupportFragmentManager(), fragment.getClass().getSimpleName());
                                    } else if (fragment instanceof BaseDialogFragment) {
                                        ((BaseDialogFragment) fragment).show(((MainActivity) context).getSupportFragmentManager(), fragment.getClass().getSimpleName());
                                    } else {
                                        ContainerActivity.startWithFragmentArgs(context, fragmentClass, bundle);
                                    }
                                } else {
                                    // A page route that names an activity gets the full uri as
                                    // data, together with the extras built above.
                                    intent.setClass(context, fragmentClass);
                                    intent.setData(uri);

                                    // Purchase exposure is reported only for the two membership
                                    // screens, and only when a source is given or a limit-type or
                                    // buynow_type parameter is present.
                                    if (fragmentClass == MemberCenterActivity.class || fragmentClass == GlobalUnlockActivity.class) {
                                        if (!TextUtil.isBlank(source)
                                                || params.containsKey("buynow_type")
                                                || params.containsKey("AIfeature_limit_type")
                                                || params.containsKey("feature_limit_type")
                                                || params.containsKey("export_limit_type")) {

                                            // The source may be empty here when the exposure was
                                            // triggered by a query parameter alone.
                                            Analytics.trackEventPairNoContext("S_Buy_Page", "S_Buy_Type", source);

                                            Map<String, String> sensorMap = new HashMap<>();
                                            if (!TextUtil.isBlank(source)) {
                                                sensorMap.put("expose_type", "直接购买触发");
                                                sensorMap.put("buynow_type", source);
                                            }
                                            // Query params are added after the source entries, so
                                            // they win: a source of "A" with ?buynow_type=B
                                            // reports buynow_type B.
                                            sensorMap.putAll(params);
                                            AnalyticsReporter.sendPurchaseExpose(sensorMap);
                                        }
                                    }
                                    context.startActivity(intent);
                                }
                            } else {
                                // General activity route: the target class is set on the intent
                                // built above, and NEW_TASK is added when the context is not an
                                // Activity.
                                intent.setClass(context, activityClass);
                                if (!(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                                // Same purchase-exposure rule as in the MainActivity branch,
                                // applied here to a path route that names a membership screen.
                                if (activityClass == MemberCenterActivity.class || activityClass == GlobalUnlockActivity.class) {
                                    if (!TextUtil.isBlank(source)
                                            || params.containsKey("buynow_type")
                                            || params.containsKey("AIfeature_limit_type")
                                            || params.containsKey("feature_limit_type")
                                            || params.containsKey("export_limit_type")) {

                                        Analytics.trackEventPairNoContext("S_Buy_Page", "S_Buy_Type", source);

                                        Map<String, String> sensorMap = new HashMap<>();
                                        if (!TextUtil.isBlank(source)) {
                                            sensorMap.put("expose_type", "直接购买触发");
                                            sensorMap.put("buynow_type", source);
                                        }
                                        sensorMap.putAll(params);
                                        AnalyticsReporter.sendPurchaseExpose(sensorMap);
                                    }
                                }

                                // The full uri is attached as data, so the target can read the raw
                                // URL in addition to the copied extras.
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        } else {
                            // Reached when the path has no interceptor, no special handler and no
                            // registered class.
                            AppLogger.logWarn("跳转空");
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure while parsing, instantiating or starting is only logged, and the
                // method still returns "success".
                AppLogger.logWarn(e.toString());
            }
        }
        return "success";
    }


    /**
     * A single-method interface, so a method reference such as Router::openBuyAi can be registered
     * as an interceptor.
     */
    public interface UriInterceptor {
        boolean intercept(Context context, Uri uri);
    }
}
