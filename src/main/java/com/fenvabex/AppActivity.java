/*
 * Forwards each lifecycle, result, permission and configuration callback of the game screen to the
 * shared module host from ModuleProvider.get(), always after the framework's own handling through
 * super. Because the host is one shared object, its calls follow the order in which the platform
 * delivers them to this screen. The screen's content starts as an empty FrameLayout, and views
 * added later with addContentView sit over it.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenvabex.modules.ModuleProvider;

/**
 * The game screen. The engine's view goes into its content; every lifecycle call is handed to the
 * modules.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty container is enough here, because the game and ad views are attached to the
        // screen after this call.
        setContentView(new FrameLayout(this));
        // The modules are told only after the content view exists, so views they add to the screen
        // are not wiped out by setContentView.
        ModuleProvider.get().onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModuleProvider.get().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleProvider.get().onActivityPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ModuleProvider.get().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a relogin the old screen is destroyed once the new one runs: the modules serve the new one.
        if (ModuleProvider.get().getActivity() == this) {
            ModuleProvider.get().onActivityDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ModuleProvider.get().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModuleProvider.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleProvider.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ModuleProvider.get().onConfigurationChanged(newConfig);
    }
}
