/*
 * Static helpers for the game host. At class load it detects whether Unity or Cocos runtime
 * classes are present. It can also start the app's own activity, force immersive mode on a window,
 * and open links. openUrl sends a link to an in-app web dialog, to a store picked from the
 * FENVABEX_CHANNEL meta-data value, or to the system, and a missing handler for an external link
 * ends in a caught ActivityNotFoundException.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.fenvabex.AppActivity;
import com.fenvabex.dialog.WebDialogFragment;

/**
 * Description : 广大多人用的游戏内有的功能
 */

public final class GameUtils {
    private static boolean UNITY_GAME = false;
    private static boolean H5_GAME = false;
    static {
        // Looking the classes up by name tells which engine runtime is bundled without depending
        // on it at compile time; a missing class leaves the flag false.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            UNITY_GAME = true;
        } catch(ClassNotFoundException e) {
            UNITY_GAME = false;
        }
        try {
            Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
            H5_GAME = true;
        } catch(ClassNotFoundException e) {
            H5_GAME = false;
        }
    }

    public GameUtils() {
    }

    /**
     * 启动自己创建的 Activity
     */
    public static void startAppActivity(Activity activity) {
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 让 window 全局隐藏底部导航栏
     */
    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // Sticky immersive with hidden navigation lets a swipe reveal the bars briefly before they
        // hide again; the two layout flags keep content laid out as if the bars were absent.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(flags);
    }


    public static boolean isUnityGame() { return UNITY_GAME; }
    public static boolean isH5Game() { return H5_GAME; }

    /**
     * 打开 Url 或 AppMarket
     */
    public static void openUrl(Activity activity, String webUrl) {
        // The separator is three literal pipes, escaped for the regex. With "a|||b", part "a"
        // opens in the in-app dialog and the rest is ignored. Split drops trailing empty parts, so
        // "a|||" has length 1 and takes the external path unchanged.
        String[] urls = webUrl.split("\\|\\|\\|");
        if (urls.length > 1) {
            openInInnerWindow(activity, "", urls[0]);
        } else {
            if (webUrl.startsWith("appmarket")) {
                webUrl = webUrl.replaceFirst("appmarket", "market");
            }

            try {
                // 可根据渠道名动态修改跳转外部 (包含 appMarket)
                if (webUrl.startsWith("market")) {
                    openAppMarket(activity, webUrl);
                } else {
                    openWebUrl(activity, webUrl);
                }
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * 在 activity 中显示 webView
     */
    private static void openInInnerWindow(Activity activity, String title, String url) {
        WebDialogFragment.show(activity.getFragmentManager(), title, url);
    }

    /**
     * 打开外部网页 (或者前往 appMarket )
     */
    public static void openWebUrl(Context context, String webUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            // NEW_TASK allows starting from a non-activity Context; a missing handler is caught
            // and ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openAppMarket(Context context, String uriStr) throws ActivityNotFoundException {
        // Switching on a null String throws NullPointerException, so the meta-data value must be
        // present; unlisted channels use the helper that sets no package.
        String channelName = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        switch (channelName) {
            case "XIAOMI":
                toXiaomiAppStore(context, uriStr);
                break;
            case "OPPO_APP":
            case "OPPO":
                toOppoAppStore(context, uriStr);
                break;
            case "HUAWEI_GAME":
            case "HUAWEI":
                toHuaweiAppStore(context, uriStr);
                break;
            case "VIVO":
                toVivoAppStore(context, uriStr);
                break;
            default:
                toDefaultAppStore(context, uriStr);
        }
    }


    /**
     * 前往华为应用商店
     */
    private static void toHuaweiAppStore(Context context, String uriStr) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package limits resolution to one store app. If it is not installed,
        // startActivity throws ActivityNotFoundException, which openUrl catches. The other
        // fixed-package helpers below work the same way.
        intent.setPackage("com.huawei.appmarket");
        intent.setData(Uri.parse(uriStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 前往Vivo应用商店
     */
    private static void toVivoAppStore(Context context, String uriStr) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.bbk.appstore");
        intent.setData(Uri.parse(uriStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 前往OPPO应用商店
     */
    private static void toOppoAppStore(Context context, String uriStr) throws ActivityNotFoundException {
        String pkg = "com.oppo.market";
        // 链接后附加 caller 参数
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uriTemplate = uriStr + "&caller=" + context.getPackageName();
        try {
            // The second store package is used when it is installed; otherwise the first one is
            // kept.
            context.getPackageManager().getApplicationInfo("com.heytap.market", 0);
            pkg = "com.heytap.market";
        } catch(PackageManager.NameNotFoundException e) {
            // 没有此应用
            pkg = "com.oppo.market";
        }
        intent.setPackage(pkg);
        intent.setData(Uri.parse(uriTemplate));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 前往小米应用商店
     */
    private static void toXiaomiAppStore(Context context, String uriStr) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.market");
        intent.setData(Uri.parse(uriStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 交由系统选择应用商店
     */
    private static void toDefaultAppStore(Context context, String uriStr) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no package set, the system resolves any app that handles the URI.
        intent.setData(Uri.parse(uriStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 空实现
     */
    public static void sendMessageToThirdApp() {

    }

}
