/*
 * Tracks open activities through a lifecycle callback registered by init: each activity is added
 * on creation and removed on destruction, and on every resume its class name is checked against
 * the set filled by addNeedHideNavigationBarClass. finishAll then finishes each listed activity
 * that is not already finishing.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the app's open activities: finishAll closes them, and the windows of registered activity
 * classes get their navigation bar hidden.
 */
public final class AppHelper {
    private static final List<Activity> activities = new ArrayList<>();
    private static final Set<String> hideNavigationBarClasses = new HashSet<>();

    public static void init(Application application) {
        activities.clear();
        // Only activities created after this registration are listed; ones created earlier are
        // missed by finishAll.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Names are compared as full class names from getClass().getName(), so registering
                // a superclass or a short name does not match.
                if (hideNavigationBarClasses.contains(activity.getClass().getName())) {
                    GameUtils.hideWindowNavigationBar(activity.getWindow());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static void addNeedHideNavigationBarClass(String... classNames) {
        hideNavigationBarClasses.addAll(Arrays.asList(classNames));
    }

    public static void finishAll() {
        // Iterating a copy matters because finishing can lead to onActivityDestroyed removing from
        // activities during the loop, which would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
