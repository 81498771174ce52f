/*
 * Sets up the CSJ ad SDK. init builds a TTAdConfig whose custom controller ties location and
 * phone-state access to the privacy policy status, then initializes and starts the SDK, logging
 * the start result and the SDK version. The two other static helpers ask the SDK to request its
 * permissions if needed and list three runtime permissions: phone state, external storage writes
 * and fine location.
 */
package com.fenvabex.changsjads;

import android.Manifest;
import android.content.Context;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.fenvabex.mdid.MdidAdapter;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;

public final class ChanSJAds {
    public static void requestPermissionByTT(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }

    public static String[] getPermission() {
        return new String[] {
                Manifest.permission.READ_PHONE_STATE, // 用于获取手机设备状态
                Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 用于写外部存储
                Manifest.permission.ACCESS_FINE_LOCATION // 用于获取位置
        };
    }

    public static void init(Context context, boolean debugMode) {
        // The privacy status is logged once here; the controller below reads it again each time
        // the SDK asks.
        LogUtils.D("PPManager.getStatus() = " + PPManager.getStatus());
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(ChanSJID.APP_ID) //穿山甲SDK用于标识APP的ID
                .appName(AppInfoUtils.getAppName()) //穿山甲SDK用于标识APP的应用名称
                .titleBarTheme(1) // 设置落地页标题栏的样式
                .allowShowNotify(true) //是否展示 Notification的下载进度
                .directDownloadNetworkType(4) //允许自动下载的网络状态
                .supportMultiProcess(false) // 是否支持多进程,true支持
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        // Location is allowed only when the privacy policy status equals 1; any
                        // other status denies it.
                        return PPManager.getStatus() == 1;
                    }
                    // Overrides that only call super keep the SDK's default answers.
                    @Override
                    public LocationProvider getTTLocation() {
                        return super.getTTLocation();
                    }

                    @Override
                    public boolean alist() {
                        return super.alist();
                    }

                    @Override
                    //是否允许读取手机信息
                    public boolean isCanUsePhoneState() {
                        // Uses the same privacy status gate as location.
                        return PPManager.getStatus() == 1;
                    }

                    //提供Oaid
                    @Override
                    public String getDevOaid() {
                        // The OAID is supplied from MdidAdapter.
                        return MdidAdapter.INSTANCE.getOaid();
                    }

                    @Override
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return super.isCanUseWriteExternal();
                    }
                })
                .debug(debugMode)
                .build();

        // init receives the config first, and start then reports its result only through the
        // callback, whose outcome is just logged.
        TTAdSdk.init(context, config);

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtils.D("TTAdSdk init is success..");
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.D("TTAdSdk init is fail code is : " + code + ",msg is" + msg);
            }
        });

        LogUtils.I("TTSdkVersion: " + TTAdSdk.getAdManager().getSDKVersion());
    }
}
