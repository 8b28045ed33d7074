/*
 * Starts app screens, either from a ready Intent or from a class name relative to the app package;
 * only the Activity path goes through launchActivity and so notifies AnalyticsTracker first.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launchActivity(Activity activity, Intent intent) {
        AnalyticsTracker.onActivityLaunch();
        activity.startActivity(intent);
    }

    public static void launchActivityByName(Activity activity, String pkg, String name) {
        // pkg is relative to the app package: for package com.example.app and pkg "ui.Home" the
        // lookup is com.example.app.ui.Home.
        String className = activity.getPackageName() + "." + pkg;

        try {
            Class clz = Class.forName(className);

            // If activity based run intent
            if (Activity.class.isAssignableFrom(clz)) {
                Intent i = new Intent(activity, clz);
                // If the target already runs in the task, the activities above it are finished
                // rather than stacking another copy on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchActivity(activity, i);
            } else {
                // Otherwise call runIntent
                Object obj = clz.newInstance();
                // This path needs a public no-argument constructor. Every method named runIntent
                // that the class itself declares gets the activity as its only argument. An
                // exception thrown inside one is dropped before the next match runs.
                Method[] methods = clz.getDeclaredMethods();

                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(obj, activity);
                        } catch (InvocationTargetException ignored) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + className + "' for '" + name + "' activity.";
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }

}
