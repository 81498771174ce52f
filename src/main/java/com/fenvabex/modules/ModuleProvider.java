/*
 * Acts as the single registry of SDK modules: the application calls init, then adds modules, then
 * forwards its own and the game screen's lifecycle calls and engine messages here, and each is
 * passed to every module in the order added. It also keeps the Application and the latest created
 * Activity for code that has no context of its own. Calls without a result reach all modules,
 * while onReceiveCppMessageAndReturn stops at the first non-null answer.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application, the game screen and the modules, and hands every lifecycle call and game
 * message to each module in the order they were added.
 */
public final class ModuleProvider {
    /**
     * Created when the class loads, so get never returns null, though application stays null until
     * init.
     */
    private static final ModuleProvider instance = new ModuleProvider();

    private final List<IModule> modules = new ArrayList<>();
    private Application application;
    private Activity activity;

    public static ModuleProvider get() {
        return instance;
    }

    private ModuleProvider() {
    }

    /**
     * Called first by the application, before any module is created.
     */
    public void init(Application application) {
        this.application = application;
        // Clearing here means a second init drops earlier modules, so modules have to be added
        // after init.
        modules.clear();
    }

    public void addModule(IModule module) {
        modules.add(module);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onApplicationCreate() {
        for (IModule module : modules) module.onApplicationCreate();
    }

    public void onTerminate() {
        for (IModule module : modules) module.onTerminate();
    }

    public void onActivityCreate(Activity activity) {
        // Stored before the modules run so that their onActivityCreate can already read it through
        // getActivity.
        this.activity = activity;
        for (IModule module : modules) module.onActivityCreate();
    }

    public void onActivityResume() {
        for (IModule module : modules) module.onActivityResume();
    }

    public void onActivityPause() {
        for (IModule module : modules) module.onActivityPause();
    }

    public void onRestart() {
        for (IModule module : modules) module.onRestart();
    }

    public void onActivityDestroy() {
        for (IModule module : modules) module.onActivityDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (IModule module : modules) module.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IModule module : modules) module.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IModule module : modules) module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IModule module : modules) module.onConfigurationChanged(newConfig);
    }

    public void onReceiveCppMessage(int msgId, String msg) {
        for (IModule module : modules) module.onReceiveCppMessage(msgId, msg);
    }

    /**
     * The first answer that a module gives, or null when none answers.
     */
    public String onReceiveCppMessageAndReturn(int msgId, String msg) {
        // Order decides conflicts: with modules A and B both answering message 7, only A's answer
        // comes back and B is never asked.
        for (IModule module : modules) {
            String ret = module.onReceiveCppMessageAndReturn(msgId, msg);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }
}
