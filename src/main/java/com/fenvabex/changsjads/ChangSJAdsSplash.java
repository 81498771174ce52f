/*
 * Launch activity that initializes the CSJ SDK, waits 1.5 seconds, and then either skips straight
 * to the game activity or loads a splash ad shown with a custom skip button and countdown. Ad
 * close, render failure, load timeout, countdown end, a skip tap and a 5-second fallback all lead
 * into gotoNextAct, which leaves only once the activity is resumed. The shared Handler holds both
 * the delayed start and the fallback; it is cleared when an ad result arrives and on destroy.
 */
package com.fenvabex.changsjads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

public class ChangSJAdsSplash extends Activity {
    /** 加载开屏超时后跳转下一个页面的延时 */
    private static final long NEXT_ACTIVITY_DELAY = 5 * 1000;
    /**
     * Gate for gotoNextAct: it is false until the first call or onResume arms it, and it is
     * cleared again on pause.
     */
    private boolean canNext;
    private Handler handler = new Handler();

    private static final String SP_TAG = "umeng";
    private static final String SP_FIRST_ACTION = "is_first";
    /**
     * Used as milliseconds by the countdown timer and the ad load timeout; it is replaced by the
     * splash rules countdown before an ad is requested.
     */
    private long timeOut = 3000;
    private ViewGroup container;
    private Button bt_time;
    private String jumpOverStr;
    private CountDownTimer timer;
    private TTAdNative ttAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //初始化穿山甲
        ChanSJAds.init(ModuleProvider.get().getApplication(), false);
        //启动广告
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashStart();
            }
        }, 1500);
    }

    private void splashStart() {
        // An empty splash ID, or one equal to the fixed literal below, means no splash ad, so go
        // straight on.
        if (!TextUtils.isEmpty(ChanSJID.SPLASH_ID)) {
            if (ChanSJID.SPLASH_ID.equals("****")) {
                gotoNextAct();
                return;
            }
        } else {
            gotoNextAct();
            return;
        }

        if (!AdManager.get().isEnableSplashAd()) {
            LogUtils.D("Splash Ads is close..");
            gotoNextAct();
        } else {
            // Purchasers skip the splash ad.
            if (PurchaseRule.getInstance().isPurchased()) {
                LogUtils.D("Purchased Is Successful,Goto Next Game Activity.");
                gotoNextAct();
                return;
            }

            //开屏广告
            SplashRulesBean mSplash = new SplashRulesBean();
            mSplash.setSplashCountdown(5);
            AdManager.get().setDefaultSplashRules(mSplash);
            timeOut = AdManager.get().getSplashRules().getSplashCountdown();
            //container用于获取开屏所需布局
            container = findViewById(R.id.lin_root);
            //bt_time用于控制跳转的布局
            bt_time = findViewById(R.id.bt_time);
            bt_time.bringToFront();
            jumpOverStr = "s | " + getString(R.string.jump_str);

            // The timer is only built here; it starts once an ad has rendered, and finishing it
            // leaves the splash.
            timer = new CountDownTimer(timeOut, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the whole seconds left, rounded up: 4200 ms gives 4+1 = 5, shown as
                    // "5s | …".
                    bt_time.setText(millisUntilFinished/1000+1 + jumpOverStr);
                }

                @Override
                public void onFinish() {
                    gotoNextAct();
                }
            };

            // 解决超时无回调情况
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.E("load splash more than 3 sec, next(). ");
                    gotoNextAct();
                }
            }, NEXT_ACTIVITY_DELAY);

            // The fallback is posted before loading so it covers a load that never calls back;
            // each ad callback below removes it from the handler.
            show();
            // Tapping skip stops the countdown, so onFinish does not call gotoNextAct again.
            bt_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    gotoNextAct();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this normally only arms canNext. If a result arrived while the
        // activity was paused, that result armed it instead, so this call then navigates.
        gotoNextAct();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks navigation while in the background; a trigger that arrives then only re-arms the
        // gate, and the next onResume completes the navigation.
        canNext = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending start and fallback runnables so they do not run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Two-step gate: a call with canNext false only sets it, and a call with it true starts the
     * game activity and finishes. isFinishing stops a second launch when several triggers fire.
     */
    private void gotoNextAct() {
        if (canNext) {
            if (isFinishing()) return;
            GameUtils.startAppActivity(this);
            finish();
        } else {
            canNext = true;
        }
    }


    private void show() {
        // timeOut, cast to int, is passed below as the maximum load time.
        ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
        //创建广告位置
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(ChanSJID.SPLASH_ID)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //期望模板广告view的size
                .setImageAcceptedSize(1080, 1920)
                //广告方向
                .setOrientation(1)
                // 加载类型
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        //请求广告
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // 加载超时返回错误码 23
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Only the load-timeout code 23 leaves here; other load failures are left to the
                // 5-second fallback.
                if (csjAdError.getCode() == 23) {
                    LogUtils.E("load splash time out. ");
                    handler.removeCallbacksAndMessages(null);
                    gotoNextAct();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                LogUtils.E("load splash error " + csjAdError.getCode() + " > " + csjAdError.getMsg());
                handler.removeCallbacksAndMessages(null);
                gotoNextAct();
            }
            //请求广告成功后对开屏进行展示
            @Override
            public void onSplashRenderSuccess(final CSJSplashAd csjSplashAd) {
                LogUtils.E("tt splash loaded. ");
                // Removing the fallback hands the exit over to the countdown, the skip button and
                // the ad's close callback.
                handler.removeCallbacksAndMessages(null);
                if (csjSplashAd == null) {
                    LogUtils.E("tt splash ad is null. ");
                    gotoNextAct();
                    return;
                }

                //调用此方法,获取开屏的view,填充到开屏的布局里
                View view = csjSplashAd.getSplashView();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view);
                //隐藏SDK自带的跳过按钮
                csjSplashAd.hideSkipButton();

                //显示自定义跳过按钮并开始倒计时
                bt_time.setVisibility(View.VISIBLE);
                // Initial label before the first tick; e.g. 3000 ms gives "3s | …".
                bt_time.setText(timeOut / 1000 + jumpOverStr);
                timer.start();

                //开屏的广告交互监听
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    //开屏广告展示
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) { }
                    //开屏广告点击
                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        LogUtils.D("onAdclicked");
                    }
                    //开屏广告关闭
                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        LogUtils.D("onAdTimeOver");
                        gotoNextAct();
                    }
                });
            }
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) { }
        }, (int) timeOut);//广告的最长加载时间
    }

    /**
     * Starts the splash directly when all three permissions are granted; otherwise asks with
     * request code 200 and continues from onRequestPermissionsResult.
     */
    private void addBasicPermission(String... permissionStr) {
        //判断是否获取这三个权限，
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //用户已经授予权限,那么直接跳过获取权限的流程
            splashStart();
        } else {
            ActivityCompat.requestPermissions(this, permissionStr, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues with the splash whatever the user granted; only the request code is checked.
        if (requestCode != 200) {
            return;
        }
        splashStart();
    }
}
