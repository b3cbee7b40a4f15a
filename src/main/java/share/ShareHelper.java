/*
 * Turns share requests into calls on the WeChat, QQ and Facebook SDKs or into plain Android
 * intents, choosing the target from an integer type code in the dispatch methods. shareByType and
 * shareImage route to the WeChat webpage, mini-program or image paths, to QQ, or to a clipboard
 * copy plus the system chooser. shareByChannel routes to a share sheet, a Facebook link dialog, a
 * WhatsApp intent or the same clipboard fallback. The WeChat builders take a thumbnail from a
 * local file, a downloaded URL or a bundled resource. In the download case they finish
 * asynchronously through sendMessage instead of sending inline, and each WeChat request is stamped
 * with the current time in milliseconds as its transaction.
 */
package share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melnoro.mindmasterg.R;
import com.facebook.share.model.ShareLinkContent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.livedata.LiveDataBus;
import app.compose.kit.android.sheet.ShareSheet;
import app.analytics3.AppController;
import app.icons.ThemeManager;
import app.common.ToastUtils;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.TextUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class ShareHelper {
    /**
     * Resolved once during class initialization through AppController, so that lookup must already
     * work the first time any member of this class is touched.
     */
    public static final String[] overseasPackages = {
            AppController.getLocalizedString(R.string.twitter_pkg),
            AppController.getLocalizedString(R.string.facebook_pkg),
            AppController.getLocalizedString(R.string.whatsapp_pkg)};

    /**
     * shareImage indexes this array directly by its share type: type 0 reads wechat_pkg and type 1
     * reads wechat_circle_pkg. Those two entries must stay first and in this order.
     */
    public static final String[] domesticPackages = {
            AppController.getLocalizedString(R.string.wechat_pkg),
            AppController.getLocalizedString(R.string.wechat_circle_pkg),
            AppController.getLocalizedString(R.string.qq_pkg_mobile),
            AppController.getLocalizedString(R.string.weibo_pkg)};

    /**
     * Turns a local file into a FileProvider content URI and gives pkg read access to it, so the
     * other app can open a file it has no path permission for. The authority is the app's package
     * name plus ".fileprovider"; it must match the provider declared for this app, or
     * getUriForFile throws. A null or missing file yields null and grants nothing.
     */
    public static String grantFileUri(Context context, String pkg, File sourceFile) {
        if (sourceFile != null && sourceFile.exists()) {
            //授权给微信访问路径
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sourceFile);
            context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * Dispatches on type: 0 and 1 send the image file to a WeChat chat or the timeline, 2 sends a
     * QQ share built from desc and url, 3 copies url and opens the system chooser, and any other
     * value does nothing. The blank-path check returns early for every type, including 2 and 3,
     * which never read filePath.
     */
    public static void shareImage(Activity activity, final String filePath, String desc, String url,
                                  String title, int type) {
        if (TextUtil.isBlank(filePath)) return;

        if (type == 2) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", "海报长图分享");
            params.putString("summary", desc);
            params.putString("targetUrl", url);

            AppController.getTracker().shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    AppLogger.logInfo("flutter_share", "shareToQQ onError");
                }

                @Override
                public void onComplete(Object o) {
                    AppLogger.logInfo("flutter_share", "shareToQQ onComplete");
                }

                @Override
                public void onError(UiError throwable) {
                    AppLogger.logInfo("flutter_share", "shareToQQ onError");
                    ToastUtils.show(throwable.errorMessage);
                }

                @Override
                public void onWarning(int i) {
                    AppLogger.logInfo("flutter_share", "shareToQQ onWarning");
                }
            });
        } else if (type == 3) {
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise. The same clipboard-plus-chooser block recurs in shareByType and
            // shareByChannel.
            activity.runOnUiThread(() -> {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("Label", url));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(shareIntent,
                        activity.getString(R.string.tip_share_to)));
            });
        } else if (type == 0 || type == 1) {
            // The URI is granted to domesticPackages[type]; for example, type 1 grants it to the
            // wechat_circle_pkg package. Its string form becomes imagePath, because the image
            // object carries a location string rather than image bytes.
            String uri = grantFileUri(
                    AppController.getApplication(),
                    domesticPackages[type],
                    new File(filePath));

            //分享图片
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = uri;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id comes from the clock, so two sends within the same millisecond
            // get equal ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Only type 0 or 1 can reach here: 0 targets a chat session and 1 falls to the else
            // branch and targets the timeline.
            if (type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            AppController.getWxApi().sendReq(req);
        }
    }

    public static void shareToQq(Activity activity,
                                 String url,
                                 String title,
                                 String desc,
                                 String imageUrl) {
        // The QQ bundle is filled from the arguments, and the listener below ignores all four
        // outcomes, so callers get no success or failure signal.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // With no image URL, the bundled resource with the hard-coded id is decoded and saved at
        // quality 100 under the same cache file name on every call. That local path is then sent
        // as imageUrl.
        if (TextUtil.isBlank(imageUrl)) {
            String cacheLogo = FileUtils.getCacheDirPath() + "mindmaster.png";
            Bitmap logo = BitmapUtils.decodeResource(activity, 2131232395);
            BitmapUtils.saveBitmap(logo, cacheLogo, 100);
            params.putString("imageUrl", cacheLogo);
        } else {
            params.putString("imageUrl", imageUrl);
        }
        params.putString("appName",
                activity.getResources().getString(R.string.ed_app_name_cn));
        AppController.getTracker().shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError throwable) {
            }

            @Override
            public void onWarning(int i) {
            }
        });
    }

    public static void shareByType(Activity activity,
                                   int shareType,
                                   String url,
                                   String desc,
                                   String descUrl,
                                   String logoUrl,
                                   String logoPath,
                                   String userId) {
        // Routes a link share by shareType. For 0, the WeChat mini program is used when userId is
        // set, with userId as its page path; otherwise a WeChat chat webpage is sent. For 1, the
        // webpage goes to the timeline, 2 goes to QQ, and any other value copies url and opens the
        // chooser.
        if (activity == null) {
            return;
        }

        try {
            if (shareType == 0) {
                //小程序
                if (!TextUtils.isEmpty(userId)) {
                    shareWechatMiniProgram(activity, url, desc, descUrl, logoUrl, logoPath, userId);
                } else {
                    shareWechatWebpage(activity, url, desc, descUrl, logoUrl, logoPath, 0);
                }
            } else if (shareType == 1) { //moments
                shareWechatWebpage(activity, url, desc, descUrl, logoUrl, logoPath, 1);
            } else if (shareType == 2) {
                // The arguments shift here: desc becomes the QQ title, descUrl the summary and
                // logoPath the image. logoUrl is not passed, so QQ gets the bundled image whenever
                // logoPath is blank.
                shareToQq(activity, url, desc, descUrl, logoPath);
            } else {
                activity.runOnUiThread(() -> {
                    ClipboardManager clip = (ClipboardManager) activity.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("Label", url));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(shareIntent,
                            activity.getString(R.string.tip_share_to)));
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown synchronously reach this channel. The UI-thread block, when
            // posted from another thread, and the image-download callbacks run after the try has
            // already exited.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception",
                    Exception.class).post(e);
        }
    }

    public static void shareByChannel(Activity activity,
                                      int shareType,
                                      String url,
                                      String text,
                                      String logoPath) {
        // Shares url by shareType: 0 shows a ShareSheet with url as its text, 1 opens a Facebook
        // link dialog, 2 sends a WhatsApp intent, and any other value uses the clipboard copy plus
        // chooser. A null activity or an empty or all-space url returns before any of these.
        if (activity == null) {
            return;
        }

        if (TextUtil.isEmptyOrSpace(url)) {
            return;
        }
        if (shareType == 0) {
            ShareSheet shareSheet = new ShareSheet(activity);
            shareSheet.setText(url);
            if (!TextUtils.isEmpty(logoPath)) {
                final File file = new File(logoPath);
                if (file.exists()) {
                    // The sheet gets the raw path parsed with Uri.parse, not a FileProvider URI as
                    // in the WhatsApp branch, and only when the file exists.
                    Uri uri = Uri.parse(logoPath);
                    shareSheet.setImage(uri);
                }
            }
            shareSheet.show();
        } else if (shareType == 1) { //facebook分享
            // When the Facebook dialog cannot show link content, nothing happens and the caller is
            // not told.
            if (ShareDialog.canShow(
                    ShareLinkContent.class)) {
                ShareDialog shareDialog =
                        new ShareDialog(activity);
                ShareLinkContent.Builder builder
                        = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(url));

                ShareLinkContent content = builder.build();
                shareDialog.show(content);
            }
        } else if (shareType == 2) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                // With an existing image file, the MIME type comes from the image_type resource
                // and the file goes as EXTRA_STREAM. Otherwise only the url text is sent as
                // text/plain.
                if (!TextUtils.isEmpty(logoPath) && new File(logoPath).exists()) {
                    final File file = new File(logoPath);
                    Uri uri = FileUtils.getUriForFile(activity, file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType(AppController.getLocalizedString(R.string.image_type));
                } else {
                    shareIntent.setType("text/plain");
                }
                // setPackage aims the intent at WhatsApp alone; if no activity there can take it,
                // startActivity throws ActivityNotFoundException and the empty catch swallows it.
                shareIntent.setPackage("com.whatsapp");
                // The read-grant flag lets the receiving app open the content URI placed in
                // EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(shareIntent);
            } catch (Exception ignore) {
            }
        } else {
            activity.runOnUiThread(() -> {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("Label", url));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(shareIntent,
                        activity.getString(R.string.tip_share_to)));
            });
        }
    }

    public static void shareWechatWebpage(final Context context,
                                          final String url,
                                          final String desc,
                                          String descUrl,
                                          String logoUrl,
                                          String logoPath,
                                          final int wxSceneType) {
        // Sends url as a WeChat webpage card with desc as its title and descUrl as its
        // description. The thumbnail comes from the first usable source: an existing logoPath
        // scaled to 100x100, then logoUrl downloaded and scaled to 100x100, then the bundled
        // resource scaled to 80x80. wxSceneType 0 picks the chat session and any other value the
        // timeline.
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        //构造一个Mag对象，用于封装标题、描述等内容
        final WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = desc;
        msg.description = descUrl;
        if (!TextUtil.isBlank(logoPath) && new File(logoPath).exists()) {
            Bitmap icon = BitmapUtils.decodeFile(logoPath);
            Bitmap thumb = BitmapUtils.scale(icon,
                    100, 100);
            msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
        } else if (!TextUtil.isBlank(logoUrl)) {
            // msg is final so the download callback can set its thumbnail and send it. A failed
            // download gives "" and no bitmap, and the card is sent without a thumbnail.
            ImageLoader.loadFilePath(context, logoUrl, new ImageLoader.StringCallback() {
                @Override
                public void onResult(String s) {
                    final Bitmap thumb = BitmapUtils.scale(BitmapUtils.decodeFile(s),
                            100, 100);
                    if (thumb != null)
                        msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
                    sendMessage(msg, wxSceneType == 0 ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline);
                }
            });
            // Returning here keeps the request from going out twice; the callback alone sends it,
            // through sendMessage, once the download settles.
            return;
        } else {
            // This is the same hard-coded resource id that shareToQq and the mini-program fallback
            // decode.
            Bitmap logo = BitmapUtils.decodeResource(context, 2131232395);
            Bitmap thumb = BitmapUtils.scale(logo, 80, 80);
            msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
        }

        //构建请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //设置请求接口类型
        if (wxSceneType == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        AppController.getWxApi().sendReq(req);
    }

    /**
     *
     * @param context 上下文
     * @param url 兼容低版本的网页链接
     * @param desc 小程序标题/名称
     * @param descUrl 小程序描述
     * @param logoUrl 小程序图标
     * @param logoPath 本地图标路径
     * @param path 小程序页面路径
     */
    public static void shareWechatMiniProgram(Context context, String url, String desc,
                                              String descUrl, String logoUrl, String logoPath,
                                              String path) {

        //1.初始化一个WXMiniProgramObject，填充参数
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The program type follows ThemeManager.loaded at call time: true gives 2 and false gives
        // 0.
        if (ThemeManager.loaded) {
            miniProgramObj.miniprogramType = 2;
        } else {
            //0,正式
            miniProgramObj.miniprogramType = 0;
        }
        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
        miniProgramObj.userName = "gh_placeholder"; // 小程序原始id
        miniProgramObj.path = path; //小程序页面路径
        //2.初始化WXMediaMessage对象，填充标题、描述
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = desc; // 小程序标题
        msg.description = descUrl; // 小程序描述
        // Thumbnails follow the same order as in shareWechatWebpage, but the file and download
        // cases scale to 90x90 while the bundled fallback stays 80x80. Every path here sends to
        // the chat session only.
        if (!TextUtil.isBlank(logoPath) && new File(logoPath).exists()) {
            Bitmap icon = BitmapUtils.decodeFile(logoPath);
            Bitmap thumb = BitmapUtils.scale(icon,
                    90, 90);
            msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
        } else if (!TextUtil.isBlank(logoUrl)) {
            ImageLoader.loadFilePath(context, logoUrl, new ImageLoader.StringCallback() {
                @Override
                public void onResult(String s) {
                    final Bitmap thumb = BitmapUtils.scale(BitmapUtils.decodeFile(s),
                            90, 90);
                    if (thumb != null)
                        msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
                    sendMessage(msg, SendMessageToWX.Req.WXSceneSession);
                }
            });
            // msg is never reassigned, so the callback can capture it. The early return leaves
            // sending to that callback.
            return;
        } else {
            Bitmap logo = BitmapUtils.decodeResource(context, 2131232395);
            Bitmap thumb = BitmapUtils.scale(logo, 80, 80);
            msg.thumbData = FileUtils.bitmapToBytes(thumb, true);
        }
        //3.构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        //表示该消息发送场景为聊天界面（“好友”）
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //4.调用api接口，发送数据到微信
        AppController.getWxApi().sendReq(req);
    }

    /**
     * Builds and sends the request for a message whose thumbnail finished loading asynchronously.
     * It mirrors the inline request code of the two WeChat builders, with the scene passed in by
     * the caller.
     */
    private static void sendMessage(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        AppController.getWxApi().sendReq(req);
    }
}
