/*
 * Entry points the app uses to show Flutter pages and to talk to them. Routes get an isFromNative
 * marker, and optionally forceNative, through Router before an engine is created or reused by name
 * in FlutterEngineBinding. Pages are then shown either as FlutterHostFragment instances bound to a
 * cached engine or as an activity started on the default engine. initFlutter sets up the engine
 * group and subscribes to subscription changes, which are broadcast as refreshVip to every bound
 * engine. Poster content reaches the poster page through a static field, not through the route.
 */
package app.flutter.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnoro.mindmaster.view.flutter.EDFlutterActivity;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import app.ai.route.AiRouter;
import app.livedata.LiveDataBus;
import app.router.Router;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.TextUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FlutterHelper {
    /**
     * Written by openPoster just before the poster page starts and read back through
     * getPosterContent; it holds only the content of the latest openPoster call.
     */
    public static String posterContent = "";

    public static String buildRouteUrl(String route) {
        return buildUrl(route, false);
    }

    public static String buildUrl(String route, boolean forceNative) {
        // Example: buildUrl("/a", true) hands Router.appendQueryParameters the route "/a" with
        // isFromNative=1 and forceNative=true; with false only isFromNative is added.
        Map<String, String> params = new HashMap<>();
        params.put("isFromNative", "1");
        if (forceNative) {
            params.put("forceNative", "true");
        }
        return Router.appendQueryParameters(route, params);
    }

    public static void ensureEngineForRoute(String engineName, Intent intent) {
        // Acts only when nothing is cached under the name. The route comes from the intent's route
        // extra, which startFlutterActivity sets, and is empty when there is no intent.
        if (FlutterEngineCache.getInstance().get(engineName) == null) {
            String route = intent != null ? intent.getStringExtra("route") : "";
            FlutterEngineBinding.createMainEngine(engineName, route);
        }
    }

    /**
     * 创建默认的FlutterFragment, 使用默认的引擎
     * @param route 路由
     * @return FlutterFragment
     */
    public static FlutterHostFragment createDefaultFragment(String route) {
        String routeStr = buildRouteUrl(route);
        String defaultEngineName = "defalut_engine";
        // The flag is read back from the built route. A route carrying isPopupWindow=1, as
        // buildPopupUrl(url, true) produces, selects the second default engine, kept apart from
        // the full-screen one.
        String isPopupWindow = Router.getQueryParameter(routeStr, "isPopupWindow");
        if (Objects.equals(isPopupWindow, "1")) {
            defaultEngineName = "defalut_engine_popup_window";
        }
        FlutterEngineBinding.createMainEngine(defaultEngineName, routeStr);

        // The fragment finds its engine by name in FlutterEngineCache, which is why the engine is
        // created first. The cast holds because the builder is given FlutterHostFragment.class to
        // instantiate.
        FlutterFragment flutterFragment = new FlutterHostFragment.CachedEngineFragmentBuilder(FlutterHostFragment.class, defaultEngineName)
                .shouldAttachEngineToActivity(false)
                .build();
        return (FlutterHostFragment)flutterFragment;
    }

    /**
     * 按指定的engineName创建或复用引擎，采用指定关联flutter引擎入口方法
     * @param assignEngineName 申请一个engineName
     * @param route 路由
     * @param dartEntryPoint 指定关联flutter引擎入口方法
     * @return FlutterFragment
     */
    public static FlutterHostFragment createFragment(String assignEngineName, String route, String dartEntryPoint) {
        AppLogger.logInfo("flutter", "EDFlutterHelper createFragment assignEngineName=" + assignEngineName);

        // Unlike createDefaultFragment, the caller chooses the engine name and entry point.
        // Reusing a name pushes the new route onto that engine.
        FlutterEngineBinding.createOrReuseEngine(assignEngineName, buildRouteUrl(route), dartEntryPoint);
        FlutterFragment flutterFragment = new FlutterHostFragment.CachedEngineFragmentBuilder(FlutterHostFragment.class, assignEngineName)
                .shouldAttachEngineToActivity(false)
                .build();
        return (FlutterHostFragment)flutterFragment;
    }

    /**
     * 获取海报内容
     * @return 海报内容
     */
    public static String getPosterContent(){
        return posterContent;
    }

    /**
     * Ai作图页面路由
     * @param request 作图提示词
     * @return 路由地址
     */
    public static String getAiDrawUrl(String request){
        String router ="/aiDraw/home";
        // A blank or whitespace-only prompt gives the bare page route with no request parameter.
        if (!TextUtil.isEmptyOrSpace(request)){
            Map<String, String> params = new HashMap<>();
            params.put("request", request);
            router = Router.appendQueryParameters(router, params);
        }
        return router;
    }

    /**
     * 附加isPopupWindow参数的路由，地址为空时使用Ai作图页面
     * @param url 页面地址
     * @param isPopupWindow 是否以弹窗显示
     * @return 路由
     */
    public static String buildPopupUrl(String url, boolean isPopupWindow){
        if (TextUtil.isEmptyOrSpace(url)){
            url = "/aiDraw/home";
        }
        Map<String, String> params = new HashMap<>();
        params.put("isPopupWindow", isPopupWindow ?"1":"0");
        return Router.appendQueryParameters(url, params);
    }

    /**
     * 打开AI内容上报页面
     * @param playAction 上报的mode
     * @param reportText 提示词，超过500字符截断
     * @param drawUrl 内容，超过1000字符截断
     */
    public static void reportAi(Activity context, int playAction, String reportText, String drawUrl){
        try {
            // Example: a 1200-character drawUrl keeps its first 996 characters plus three dots,
            // 999 in all. The prompt is cut to exactly 500 characters with no marker. Both are
            // URL-encoded into the query.
            String tmpReportText = reportText.length() > 500 ? reportText.substring(0, 500) : reportText;
            String tmpDrawUrl = drawUrl;
            if(tmpDrawUrl.length() > 1000){
                tmpDrawUrl = tmpDrawUrl.substring(0, 996)+"...";
            }
            String reportRouter = String.format("/edrawAi/report?contentType=1&mode=%d&prompt=%s&content=%s&isPopupWindow=%d", playAction, URLEncoder.encode(tmpReportText, "utf-8"), URLEncoder.encode(tmpDrawUrl, "utf-8"), DeviceState.getInstance().isTabletFlag() ?1:0);
            // Tablets open the report through AiRouter with isPopupWindow=1 in the route. Phones
            // open it as a full-screen Flutter activity with forceNative added.
            if (DeviceState.getInstance().isTabletFlag()) {//平板
                AiRouter.routeAiPath(context, reportRouter);
            } else {
                FlutterHelper.startFlutterActivity(context, reportRouter, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 打开海报预览页面
     * @param content 海报内容
     */
    public static void openPoster(Context context, String content) {
        FlutterHelper.posterContent = content;
        FlutterHelper.startFlutterActivity(context, "/poster/preview", true);
    }

    private static void onSubscriptionChange(Boolean requestSucc) {
        // The success flag is ignored; any change on the bus sends refreshVip to every bound
        // engine.
        FlutterHelper.sendMessage("refreshVip");
    }

    public static void initFlutter(){
        FlutterEngineBinding.initEngineGroup();

        // observeForever takes no lifecycle owner, so this code never removes the observer.
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_subscription_change", Boolean.class)
                .observeForever(FlutterHelper::onSubscriptionChange);
    }

    public static void sendMessage(String messageName) {
        AppLogger.logError("flutter", "EDFlutterHelper sendMessage：" + messageName);
        // Reaches every engine that has a binding, including default engines whose pages are not
        // on screen. Destroyed bindings are already out of the map.
        for (FlutterEngineBinding engineBinding : FlutterEngineBinding.bindingsByEngine.values()) {
            engineBinding.getMessageChannel().sendMessage(messageName);
        }
    }

    public static void sendMessageWithArgs(String messageName, HashMap<String, Object> args) {
        AppLogger.logError("flutter", "EDFlutterHelper sendMessage：" + messageName);
        for (FlutterEngineBinding engineBinding : FlutterEngineBinding.bindingsByEngine.values()) {
            engineBinding.getMessageChannel().sendMessageWithArgs(messageName, args);
        }
    }

    public static void openRoute(Context context, String route) {
        startFlutterActivity(context, route, false);
    }

    /**
     * 使用默认引擎打开flutter页面
     * @param forceNative 是否在路由中附加forceNative参数
     */
    public static void startFlutterActivity(Context context, String route, boolean forceNative) {
        route = buildUrl(route, forceNative);
        // Always uses the first default engine, even for routes that carry isPopupWindow; if that
        // engine is already running, the route is pushed onto it.
        FlutterEngineBinding.createMainEngine("defalut_engine", route);

        // destroyEngineWithActivity(false) keeps the cached engine alive after the activity
        // finishes. setClass swaps in the app's own activity class while keeping the cached-engine
        // extras.
        Intent intent = FlutterFragmentActivity.withCachedEngine("defalut_engine")
                .destroyEngineWithActivity(false).build(context)
                .setClass(context, EDFlutterActivity.class);
        // ensureEngineForRoute reads this extra to rebuild the engine if the cache entry is gone.
        intent.putExtra("route", route);
        // 非Activity的Context启动Activity需要NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
