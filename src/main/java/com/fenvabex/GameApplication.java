package com.fenvabex;

import android.app.Application;

import androidx.work.Configuration;

import com.appsflyer.AppsFlyerLib;
import com.fenvabex.fcm.AuthFcmModule;
import com.fenvabex.mdid.MdidAdapter;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.toutiaoortap.ChuanGameAdsModule;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.MetaDataUtils;

/**
 * The start: sets up the module host with this application, starts AppsFlyer with the game's dev
 * key (setting af_dev_key), creates the anti-addiction and ads modules, and fetches the device's
 * OAID. WorkManager initializes itself from this application on first use.
 */
public class GameApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        ModuleProvider.get().init(this);
        AppHelper.init(this);
        AppsFlyerLib.getInstance().init(MetaDataUtils.getStringValue("af_dev_key"), null, this);
        AppsFlyerLib.getInstance().start(this);
        MdidAdapter.INSTANCE.init(this, null);
        ModuleProvider.get().addModule(new AuthFcmModule());
        ModuleProvider.get().addModule(new ChuanGameAdsModule());
        ModuleProvider.get().onApplicationCreate();
    }

    @Override
    public void onTerminate() {
        ModuleProvider.get().onTerminate();
        super.onTerminate();
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
