/*
 * Checks for an app store and opens an app's details page in it, picking the store package from a
 * short brand code. When isMindMasterGFlag is set, isStoreAvailable reports true and
 * openAppInMarket targets Google Play whatever the brand.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 描述 市场工具类
 **/
public class MarketUtils {

    public static String GOOGLE_PLAY_PKG = "com.android.vending";//google play市场应用包名
    public static String XIAOMI_MARKET_PKG = "com.xiaomi.market";//小米市场应用包名
    public static String HUAWEI_APPMARKET_PKG = "com.huawei.appmarket";//华为市场应用包名

    public static String OPPO_MARKET_PKG = "com.heytap.market";//OPPO市场应用包名

    public static String ANDROID_EMAIL_PKG = "com.android.email";//android邮件APP

    public static String HUAWEI_EMAIL_PKG = "com.huawei.email";//华为邮件APP

    public static String BRAND_HUAWEI = "HW";//华为
    public static String BRAND_XIAOMI = "XM";//小米
    public static String BRAND_OPPO = "OP";//OPPO


    /**
     * For the three known brand codes, compared ignoring case, reports whether that brand's store
     * can show this app; any other brand gives false.
     */
    public static boolean isStoreAvailable(Context context, String brand) {
        boolean canStore = false;
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return true;
        }
        if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
            canStore = canOpenMarket(context, HUAWEI_APPMARKET_PKG);
        } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
            canStore = canOpenMarket(context, XIAOMI_MARKET_PKG);
        } else if(BRAND_OPPO.equalsIgnoreCase(brand)){
            canStore = canOpenMarket(context, OPPO_MARKET_PKG);
        }
        return canStore;
    }

    public static boolean canOpenMarket(Context context, String marketPkg) {
        try {
            // The query uses this app's own package, not a target one, so it tests whether the
            // store can show this app; an empty package name gives false.
            if (TextUtils.isEmpty(context.getPackageName()))
                return false;
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                it.setPackage(marketPkg);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();
            // True when at least one activity resolves the market intent restricted to that store;
            // any exception, such as a null context, gives false.
            List<ResolveInfo> list = packageManager.queryIntentActivities(it, 0);
            return list.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openAppInMarket(Context context, String pkg, String brand) {
        try {
            String marketPkg = "";
            if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
                marketPkg = HUAWEI_APPMARKET_PKG;
            } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
                marketPkg = XIAOMI_MARKET_PKG;
            } else if (BRAND_OPPO.equalsIgnoreCase(brand)) {
                marketPkg = OPPO_MARKET_PKG;
            }
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                marketPkg = GOOGLE_PLAY_PKG;
            }
            // An unknown brand without the flag leaves the store package empty, so nothing opens;
            // an empty pkg also returns early.
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(marketPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                it.setPackage(marketPkg);
            // NEW_TASK is needed when the context is not an activity; if no store activity exists,
            // the start throws and the catch below only prints it.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The install channel whose copied links carry the share text as a desc parameter instead of
     * plain text after the link; the Huawei channel, which other store rules also single out.
     */
    public static String descChannel = BRAND_HUAWEI;
}
