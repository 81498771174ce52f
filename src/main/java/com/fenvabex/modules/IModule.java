package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * A part of the SDK that follows the application, the game screen and the game's messages.
 * ModuleProvider hands each call to every module.
 */
public interface IModule {
    void onApplicationCreate();

    void onTerminate();

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onRestart();

    void onActivityDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * A message from the game engine.
     */
    void onReceiveCppMessage(int msgId, String msg);

    /**
     * A message from the game engine that waits for an answer; null when the module has none.
     */
    String onReceiveCppMessageAndReturn(int msgId, String msg);
}
