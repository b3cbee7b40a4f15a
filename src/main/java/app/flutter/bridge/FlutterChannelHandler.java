/*
 * Dispatches calls that arrive from Dart on a MethodChannel to native features: session and device
 * info, crash reporting, analytics, routing, image insertion, AI dialogs and poster sharing.
 * onMethodCall first maps the method name to an index, then a second switch does the work and
 * fills resultMap. That map is replied once at the end, and an unknown name or any exception
 * thrown during dispatch gets an empty map. Most UI cases need a host set through attachHost,
 * because they open dialogs on the host's activity. The fields aiOptionsDialog and
 * pendingShareTarget carry state between calls: showShareWindow stores the chosen share channel,
 * and a later sharePoster uses it and then resets it.
 */
package app.flutter.bridge;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.flutter.EDFlutterActivity;
import com.tencent.bugly.crashreport.CrashReport;

import androidx.lifecycle.ViewModelProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.ai.dialog.AiSheetDialog;
import app.ai.dialog.SpeechOptionsDialog;
import app.ai.route.AiRouter;
import app.ai.route.ImageViewModel;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.LoginHelper;
import app.cloud.file.CloudFileConverter;
import app.config.ConfigBizHelper;
import app.device.DeviceInfo;
import app.file2.DatabaseManager;
import app.file2.MapFileDao;
import app.livedata.LiveDataBus;
import app.login.session.UsageTracker;
import app.format.types.ElementId;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.net.url.NetConfig;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.router.Router;
import app.share.file.ShareDialogFragment;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.TokenUtils;
import app.view.GsonUtils;
import app.view.base.MapView;

import account.password.ui.UserSession;

import share.ShareHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter Channel 业务处理器。
 *
 * <p>职责：处理 Flutter 侧通过 MethodChannel 发起的所有调用。</p>
 */
public class FlutterChannelHandler extends MethodChannel implements MethodChannel.MethodCallHandler {
    /**
     * Supplies the activity for dialogs and routing, and receives commit() from backToNative,
     * insertGeneratedText and createPosterFromAI; set by attachHost and cleared by detachHost.
     */
    public FlutterHost host;
    /**
     * Set only while the attached host's activity is a TabletShowMindFileActivity; insertToMap
     * then posts image paths to it instead of inserting them through the editor.
     */
    public ImageViewModel viewModel;
    /**
     * Kept across calls so showAIOperateMenu can update the sheet that is already open instead of
     * opening a second one; it is nulled when a call carries the close key.
     */
    public AiSheetDialog aiOptionsDialog;
    /**
     * Share channel picked in the dialog opened by showShareWindow; -1 means none is stored.
     */
    public int pendingShareTarget = -1;

    /**
     * The handler registers itself during construction, so Dart calls on this channel reach
     * onMethodCall right away; dispose undoes the registration.
     */
    public FlutterChannelHandler(BinaryMessenger binaryMessenger, String name) {
        super(binaryMessenger, name);
        this.setMethodCallHandler(this);
    }

    /**
     * Uses the engine's Dart executor messenger, so ch must match the channel name used on the
     * Dart side.
     */
    public static FlutterChannelHandler create(FlutterEngine flutterEngine, String ch) {
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        return new FlutterChannelHandler(messenger, ch);
    }

    /**
     * Passing null stores null but leaves viewModel unchanged. For a non-null host the ViewModel
     * is scoped to the activity through ViewModelProvider, so other users of ImageViewModel in
     * that activity share the same instance.
     */
    public void attachHost(FlutterHost host) {
        this.host = host;
        if (host != null) {
            FragmentActivity activity = host.getActivity();
            if (activity instanceof TabletShowMindFileActivity) {
                ImageViewModel vm = new ViewModelProvider(activity).get(ImageViewModel.class);
                this.viewModel = vm;
            } else {
                this.viewModel = null;
            }
        }
    }

    /**
     * Stops the channel from delivering calls to this object; host and aiOptionsDialog are left as
     * they are.
     */
    public void dispose() {
        this.setMethodCallHandler(null);
        this.viewModel = null;
    }

    /**
     * The field is cleared only when the given host is the current one, so a stale host detaching
     * after a newer one attached does not drop the newer host.
     */
    public void detachHost(FlutterHost host) {
        if (this.host == host) this.host = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        try {
            AppLogger.logError("flutter_debug", "onMethodCall：" +call.method);
            // A call whose arguments are not a map throws here and gets the empty reply from the
            // catch; null arguments leave argsmap null, which only matters for cases that read it.
            Map argsmap = (Map) call.arguments();
            Map resultMap = new HashMap();
            String method = call.method;
            // A name not listed keeps -1 and matches no case below, as do flutterHasShowed (3) and
            // showAITarot (14), so all of these reply the empty map.
            int methodIndex = -1;
            switch (method) {
                case "getNetStatus":
                    methodIndex = 0;
                    break;
                case "postFlutterException":
                    methodIndex = 1;
                    break;
                case "getNativeBaseInfo":
                    methodIndex = 2;
                    break;
                case "flutterHasShowed":
                    methodIndex = 3;
                    break;
                case "insertToMap":
                    methodIndex = 4;
                    break;
                case "router":
                    methodIndex = 5;
                    break;
                case "backToNative":
                    methodIndex = 6;
                    break;
                case "share":
                    methodIndex = 7;
                    break;
                case "flutterBurialPoint":
                    methodIndex = 8;
                    break;
                case "flutterNewBurialPoint":
                    methodIndex = 9;
                    break;
                case "showAiCreateList":
                    methodIndex = 10;
                    break;
                case "showAIOperateMenu":
                    methodIndex = 11;
                    break;
                case "AIOneKeyGenerate":
                    methodIndex = 12;
                    break;
                case "showAITranslate":
                    methodIndex = 13;
                    break;
                case "showAITarot":
                    methodIndex = 14;
                    break;
                case "refreshCustomScene":
                    methodIndex = 15;
                    break;
                case "refreshPoster":
                    methodIndex = 16;
                    break;
                case "insertGeneratedText":
                    methodIndex = 17;
                    break;
                case "showDotNotEnough":
                    methodIndex = 18;
                    break;
                case "showAIChat":
                    methodIndex = 19;
                    break;
                case "showCreatePoster":
                    methodIndex = 20;
                    break;
                case "showShareWindow":
                    methodIndex = 21;
                    break;
                case "sharePoster":
                    methodIndex = 22;
                    break;
                case "getPosterJson":
                    methodIndex = 23;
                    break;
                case "createPosterFromAI":
                    methodIndex = 24;
                    break;
                case "showBindPhoneWindow":
                    methodIndex = 25;
                    break;
                case "flutter2flutter":
                    methodIndex = 26;
                    break;
                case "showNativeLoading":
                    methodIndex = 27;
                    break;
                case "dismissNativeLoading":
                    methodIndex = 28;
            }

            switch (methodIndex) {
                case 0:
                    int netStatus = TokenUtils.isNetworkAvailable(AppController.getApplication()) ? 1 : 0;
                    resultMap.put("netStatus", netStatus);
                    break;
                case 1:
                    // crash_message is optional and falls back to the empty string; only
                    // crash_detail decides whether anything is reported.
                    String crashMsg = "";
                    if (call.hasArgument("crash_message")) {
                        crashMsg = (String) call.argument("crash_message");
                    }

                    String crashDetail = null;
                    if (call.hasArgument("crash_detail")) {
                        crashDetail = (String) call.argument("crash_detail");
                    }

                    boolean isEmpty = TextUtils.isEmpty(crashDetail);
                    // With no crash_detail, nothing is reported and the empty map is replied.
                    if (isEmpty) {
                        break;
                    }

                    CrashReport.postException(8, "Flutter Exception", crashMsg, crashDetail, (Map) null);
                    break;
                case 2:
                    // In this reply, flags are sent as ints 1/0 (aiEnable) or strings "1"/"0"
                    // (isOverseas, deviceType). Several values are prefixed with "", so a null
                    // becomes the string "null" instead of a missing value.
                    boolean aiEnabled = ConfigBizHelper.isAiEnabled();
                    resultMap.put("aiEnable", aiEnabled ? 1 : 0);
                    resultMap.put("netType", "" + NetConfig.getNetworkEnv());
                    resultMap.put("userId", "" + UserSession.getInstance().getUserId());
                    resultMap.put("userToken", "" + UserSession.getInstance().getToken());
                    resultMap.put("pid", "" + UsageTracker.getInstance().getChannelCode());
                    resultMap.put("tid", DeviceInfo.getDeviceId());
                    resultMap.put("userInfo", UserSession.getMemberInfoMap());
                    resultMap.put("isOverseas", DeviceState.getInstance().isMindMasterGFlag() ? "1" : "0");
                    resultMap.put("language", "" + AppController.getApplication().getLanguageCode());
                    // Converts the status bar height from pixels to dp by dividing by the screen
                    // density, e.g. 72 px at density 3.0 gives 24.0.
                    resultMap.put("statusBarHeight", ScreenUtils.getStatusBarHeight(AppController.getApplication()) / DensityUtils.getDensity(AppController.getApplication()));
                    // Numeric promotion makes both branches double, so Dart receives 74.0 when
                    // isMindMasterGFlag is set and 0.0 otherwise.
                    resultMap.put("tabBarHeight", DeviceState.getInstance().isMindMasterGFlag() ? (double) 74.0F : 0);
                    resultMap.put("netHeaders", app.net.client.Analytics.getPersistentCookies());
                    resultMap.put("deviceType", DeviceState.getInstance().isTabletFlag() ? "1" : "0");
                    resultMap.put("androidSdkInt", Build.VERSION.SDK_INT);
                    break;
                case 4:
                    List imgPaths = (List) argsmap.get("imgPaths");
                    String request = (String) argsmap.get("request");
                    // Without a current page nothing is inserted and the empty map is replied.
                    BackgroundController mindDocument = PageManager.getCurrentPage();
                    if (mindDocument != null) {
                        if ("setBackground".equals(request)) {
                            try {
                                // Only the first path is used as the background. An empty one
                                // is skipped and the reply is still sent.
                                if (imgPaths != null && imgPaths.size() > 0) {
                                    String path = (String) imgPaths.get(0);
                                    if (TextUtils.isEmpty(path)) {
                                        break;
                                    }

                                    long size = FileUtils.getFileSize(new File(path));
                                    // compressImage is called on files larger than 1048576 bytes
                                    // (1 MiB) before the same path is set as the background, e.g.
                                    // a 3 MB photo goes through it while a 500 KB one is used
                                    // directly.
                                    if (size > 1048576L) {
                                        BitmapUtils.compressImage(path);
                                    }

                                    mindDocument.getEditor().setBackgroundImage(path);
                                    Analytics.trackEventPairNoContext("S_Add_Background_Success", "S_Add_Background_Success", "AiDraw");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a tablet file screen (viewModel set) the paths go to the
                            // ViewModel; elsewhere the editor inserts them directly.
                            if (this.viewModel != null) {
                                this.viewModel.postItemList(imgPaths);
                            } else {
                                mindDocument.getEditor().insertImages(imgPaths);
                            }

                            Shape shape = mindDocument.getEditor().getSelectedShape();
                            if (shape != null) {
                                ElementId elementId = ElementId.ID4_Image;
                                shape.getShapeType();
                            }
                        }
                    }
                    break;
                case 5:
                    if (this.host != null && this.host.getActivity() != null) {
                        String url = (String) argsmap.get("path");
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            // If the path's router parameter is itself a URI with isPopupWindow=1,
                            // that inner value goes to AiRouter and the empty map is replied. Every other
                            // path opens the whole url through Router.
                            String router = uri.getQueryParameter("router");
                            boolean isBlank = TextUtil.isBlank(router);
                            if (!isBlank) {
                                Uri routerUri = Uri.parse(router);
                                if (routerUri != null) {
                                    String isPopupWindow = routerUri.getQueryParameter("isPopupWindow");
                                    if ("1".equals(isPopupWindow)) {
                                        AiRouter.routeAiPath(this.host.getActivity(), router);
                                        break;
                                    }
                                }
                            }
                        }

                        Router.handleUrl(this.host.getActivity(), url);
                    }
                    break;
                case 6:
                    // With a host, commit() is called on it; without one, the request is posted on
                    // the bus_key_flutter_back LiveDataBus channel for whatever listens there.
                    if (this.host != null) {
                        this.host.commit();
                    } else {
                        LiveDataBus.getInstance().getChannel("bus_key_flutter_back").post("backToNative");
                    }
                    break;
                case 7:
                    if (this.host != null && this.host.getActivity() != null) {
                        // The values reach the dialog as follows: the composed title (stored
                        // nick_name, default empty, plus a fixed suffix) goes to setShareLink, url
                        // goes to setShareContent and image goes to setShareDescription.
                        String path = (String) argsmap.get("url");
                        String userName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
                        String title = userName + "创作的Acme AI绘画作品";
                        String image = (String) argsmap.get("image");
                        ShareDialogFragment dialog = ShareDialogFragment.newInstance(0);
                        dialog.setShareLink(title);
                        dialog.setShareContent(path);
                        dialog.setShareDescription(image);
                        dialog.show(this.host.getActivity().getSupportFragmentManager(), "");
                    }
                    break;
                case 8:
                    // With a non-empty extras map, propKey/propValue are written into it,
                    // replacing an existing entry with the same key, and the whole map is tracked.
                    // Otherwise only the single pair is tracked. The extras map taken from the
                    // arguments is modified in place.
                    String eventID = (String) argsmap.get("eventID");
                    String propKey = (String) argsmap.get("propKey");
                    String propValue = (String) argsmap.get("propValue");
                    Map extras = (Map) argsmap.get("extras");
                    if (extras != null && extras.size() > 0) {
                        if (propKey != null) {
                            extras.put(propKey, propValue);
                        }

                        Analytics.trackEventMapWithContext(AppController.getApplication(), eventID, extras);
                    } else {
                        Analytics.trackEventPair(AppController.getApplication(), eventID, propKey, propValue);
                    }
                    break;
                case 9:
                    // Same merging as flutterBurialPoint, but through the Analytics overloads that
                    // take no Context.
                    eventID = (String) argsmap.get("eventID");
                    propKey = (String) argsmap.get("propKey");
                    propValue = (String) argsmap.get("propValue");
                    extras = (Map) argsmap.get("extras");
                    if (extras != null && extras.size() > 0) {
                        if (propKey != null) {
                            extras.put(propKey, propValue);
                        }

                        Analytics.trackEventMap(eventID, extras);
                    } else {
                        Analytics.trackEvent(eventID, propKey, propValue);
                    }
                    break;
                case 10: {
                    SpeechOptionsDialog dialog = SpeechOptionsDialog.newInstance(1, 0.25F);
                    dialog.show(this.host.getActivity().getSupportFragmentManager(), "speechOptionsDialog");
                    break;
                }
                case 11:
                    String imgUrl = (String) argsmap.get("imgUrl");
                    String title = (String) argsmap.get("title");
                    // The presence of close, whatever its value, dismisses the open sheet. Without
                    // close, a sheet is created and shown if none exists, or the existing one gets
                    // the new image url and title.
                    if (argsmap.containsKey("close")) {
                        if (this.aiOptionsDialog != null) {
                            this.aiOptionsDialog.setCanDismiss(true);
                            this.aiOptionsDialog.dismiss();
                            this.aiOptionsDialog = null;
                        }
                    } else if (this.aiOptionsDialog == null) {
                        this.aiOptionsDialog = AiSheetDialog.newInstance(1, 0.0F, imgUrl, title);
                        this.aiOptionsDialog.show(this.host.getActivity().getSupportFragmentManager(), "aiOptionsDialog2");
                    } else {
                        this.aiOptionsDialog.setImageUrl(imgUrl);
                        this.aiOptionsDialog.setTitle(title);
                    }
                    break;
                case 12:
                    AiRouter.showGeneratedTextDialog(this.host.getActivity().getSupportFragmentManager(), 1);
                    break;
                case 13:
                    // Tablets open the page through routeAiPath with "4" and phones through
                    // openGeneratedText4; showAIChat makes the same split with "12".
                    if (DeviceState.getInstance().isTabletFlag()) {
                        AiRouter.routeAiPath(this.host.getActivity(), String.valueOf(4));
                    } else {
                        AiRouter.openGeneratedText4(this.host.getActivity());
                    }
                    break;
                case 15:
                    FlutterHelper.sendMessage("refreshCustomScene");
                    break;
                case 16:
                    FlutterHelper.sendMessage("refreshPoster");
                    break;
                case 17:
                    // Without the permission, nothing is posted and the host stays open; the empty
                    // map is replied either way.
                    if (EDPermissionChecker.hasPermission(this.host.getActivity(), EDPermissionChecker.getNoPermission())) {
                        LiveDataBus.getInstance().getChannel("key_create_file_content").post(argsmap);
                        this.host.commit();
                    } else {
                        result.success(resultMap);
                        return;
                    }
                    break;
                case 18:
                    // type must arrive as an integer; a missing value fails on unboxing and the
                    // call ends in the catch.
                    int type = (Integer) argsmap.get("type");
                    AiRouter.showRechargeDot(this.host.getActivity().getSupportFragmentManager(), type);
                    break;
                case 19:
                    if (DeviceState.getInstance().isTabletFlag()) {
                        AiRouter.routeAiPath(this.host.getActivity(), String.valueOf(12));
                    } else {
                        AiRouter.openGeneratedText12(this.host.getActivity());
                    }
                    break;
                case 20:
                    // The dialog opens only when isShownToday returns false, and the current time
                    // is saved right after, so repeat calls are gated by that stored time. With AI
                    // enabled the speech options sheet opens in mode 2; otherwise the publish
                    // dialog opens.
                    boolean shownToday = TimeUtils.isShownToday();
                    if (!shownToday) {
                        if (ConfigBizHelper.isAiEnabled()) {
                            SpeechOptionsDialog dialog = SpeechOptionsDialog.newInstance(2, 0.25F);
                            dialog.show(this.host.getActivity().getSupportFragmentManager(), "createPosterDialog");
                        } else {
                            PublishWorkDialog.show(this.host.getActivity().getSupportFragmentManager(), PublishMode.DEFAULT);
                        }

                        TimeUtils.saveShownTime(System.currentTimeMillis());
                    }
                    break;
                case 21: {
                    // This case replies from onShareText in showShareFileDialog. If the lookup
                    // fails, the empty map is replied. If the user cancels, no reply is sent.
                    String fileInfo = (String) argsmap.get("fileInfo");
                    String posterShareId = (String) argsmap.get("posterShareId");
                    CloudFileData fileData = GsonUtils.fromJson(fileInfo, CloudFileData.class);
                    String filePath = fileData.fileCloudPath;
                    MapFileDao fileDao = DatabaseManager.createMapFileDao(AppController.getApplication());
                    // The DAO lookup runs on the io scheduler and the dialog on the main looper
                    // through a Handler-backed scheduler. If findFileByPath returns null, RxJava's
                    // map signals an error, so an unknown path also ends in the empty reply. This
                    // case returns without replying here.
                    Observable.just(filePath).subscribeOn(Schedulers.io()).map((ev) -> {
                        return fileDao.findFileByPath(filePath);
                    }).observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post)).subscribe((entity) -> {
                        this.showShareFileDialog(posterShareId, resultMap, result, entity);
                    }, (error) -> {
                        result.success(resultMap);
                    });
                    return;
                }
                case 22: {
                    String imagePath = (String) argsmap.get("imagePath");
                    String posterShareId = (String) argsmap.get("posterShareId");
                    String posterName = (String) argsmap.get("posterName");
                    String thumbPath = (String) argsmap.get("thumbPath");
                    String shareUrl = (String) argsmap.get("shareUrl");
                    AppLogger.logInfo("EDF2NMethodChannel", "flutter_share 调用了sharePoster=" + argsmap);
                    // If an earlier showShareWindow reply stored a channel, the poster is shared
                    // directly. With isMindMasterGFlag, a link made of shareUrl plus
                    // &posterShareId=<id> goes through shareByChannel; otherwise the image file
                    // goes through shareImage. With no stored channel, the share dialog opens
                    // instead.
                    if (this.pendingShareTarget >= 0) {
                        if (DeviceState.getInstance().isMindMasterGFlag()) {
                            String shareLink = NetConfig.shareUrl + "&posterShareId=" + posterShareId;
                            ShareHelper.shareByChannel(this.host.getActivity(), this.pendingShareTarget, shareLink, posterName, thumbPath);
                        } else {
                            ShareHelper.shareImage(this.host.getActivity(), imagePath, posterName, shareUrl, thumbPath, this.pendingShareTarget);
                        }
                    } else {
                        ShareDialogFragment dialog = ShareDialogFragment.newInstance(3);
                        dialog.setShareContent(NetConfig.shareUrl + "&posterShareId=" + posterShareId);
                        dialog.setWorkTitle(imagePath);
                        dialog.setShareDescription(thumbPath);
                        dialog.setMapName(posterName);
                        dialog.show(this.host.getActivity().getSupportFragmentManager(), "ShareFileDialog");
                    }

                    // Reset after every sharePoster, so a stored channel is used at most once.
                    this.pendingShareTarget = -1;
                    break;
                }
                case 23:
                    resultMap.put("posterJson", FlutterHelper.getPosterContent());
                    break;
                case 24:
                    String pTitle = (String) argsmap.get("title");
                    String content = (String) argsmap.get("content");
                    AppLogger.logInfo("EDF2NMethodChannel", "createPosterFromAI content=" + content);
                    // content must be a JSON object string. It is parsed into a Map, turned into
                    // poster data with the given title by PosterDataFactory, and serialized back
                    // to JSON for openPoster.
                    Map tempMap = GsonUtils.fromJson(content, Map.class);
                    String pDataContent = GsonUtils.toJson(PosterDataFactory.buildPosterData(null, pTitle, tempMap));
                    AppLogger.logInfo("EDF2NMethodChannel", "createPosterFromAI pData=" + pDataContent);
                    if (this.host != null) {
                        FlutterHelper.openPoster(this.host.getActivity(), pDataContent);
                        // After the poster opens, the host is committed unless its activity is
                        // already an EDFlutterActivity.
                        if (!(this.host.getActivity() instanceof EDFlutterActivity)) {
                            this.host.commit();
                        }
                    }
                    break;
                case 25:
                    // result is 0 only when isMindMasterGFlag is false and the user has no
                    // subscription; that path also starts login and logs the pop-up event. Every
                    // other path replies 1.
                    boolean isOverseas = DeviceState.getInstance().isMindMasterGFlag();
                    if (!isOverseas) {
                        boolean isVip = VipLimitChecker.hasSubscription();
                        if (!isVip) {
                            LoginHelper.startLoginWithType(this.host.getActivity());
                            Analytics.trackEventPairNoContext("MindMaster_App_Share_Pop_Up", "share_pop_up_phone", "");
                            resultMap.put("result", 0);
                            break;
                        }
                    }

                    resultMap.put("result", 1);
                    break;
                case 26:
                    String name = (String) argsmap.get("name");
                    // args must be a HashMap; it is passed on with name to
                    // FlutterHelper.sendMessageWithArgs.
                    HashMap values = (HashMap) argsmap.get("args");
                    FlutterHelper.sendMessageWithArgs(name, values);
                    break;
                case 27:
                    // Both loading calls act only when the host activity is a MapView:
                    // showNativeLoading passes text to showMessage, and dismissNativeLoading calls
                    // refresh.
                    if (this.host.getActivity() instanceof MapView) {
                        String text = (String) argsmap.get("text");
                        ((MapView) this.host.getActivity()).showMessage(text);
                    }
                    break;
                case 28:
                    if (this.host.getActivity() instanceof MapView) {
                        ((MapView) this.host.getActivity()).refresh();
                    }
            }

            result.success(resultMap);
        } catch (Exception e) {
           // Any exception thrown during dispatch is answered with a new empty map, so the Dart
           // call completes with an empty result instead of an error. Errors in showShareWindow's
           // asynchronous path are handled by its own subscriber.
           result.success(new HashMap());
        }

    }

    /**
     * Runs on the main thread from showShareWindow's subscriber. The listener keeps map and
     * result, so the pending Dart call is answered from onShareText with the map plus the chosen
     * url. A throw here reaches the subscriber's error handler, which replies the empty map.
     */
    private void showShareFileDialog(final String posterShareId, final Map map, final Result result, MapFile fileDB) throws Throwable {
        CloudMapFileVO cloudMapFileVO = CloudFileConverter.toCloudFileVO(fileDB);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(3);
        dialog.setCloudFile(cloudMapFileVO);
        dialog.setPosterShareId(posterShareId);
        dialog.setListener(new ShareDialogFragment.ShareCallback() {
            @Override
            public void onShareText(String url) {
                map.put("url", url);
                AppLogger.logInfo("EDF2NMethodChannel", "flutter_share callback url=" + url);
                dialog.setShareContent(url);
                result.success(map);
                // Stored after the reply; a later sharePoster call uses this channel and then
                // resets it.
                FlutterChannelHandler.this.pendingShareTarget = dialog.getSelectedChannel();
            }

            @Override
            public void onRewardChanged(boolean boo) {
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(this.host.getActivity().getSupportFragmentManager(), "ShareFileDialog");
    }
}
