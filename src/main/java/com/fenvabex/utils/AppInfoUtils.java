/*
 * Reads the label the manifest gives the application, resolving a string resource if it names one,
 * through ModuleProvider's Application.
 */
package com.fenvabex.utils;

import android.app.Application;

import com.fenvabex.modules.ModuleProvider;

public final class AppInfoUtils {
    /**
     * The app's label from its manifest.
     */
    public static String getAppName() {
        Application app = ModuleProvider.get().getApplication();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
