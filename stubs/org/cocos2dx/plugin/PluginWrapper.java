/*
 * Stand-in for cocos2d-x plugin-x's PluginWrapper (part of the engine, not in this project). It
 * keeps the game's activity, creates plugins from their class names with that activity as Context,
 * as the engine does for the game, runs work on the activity's UI thread, and hands each lifecycle
 * call to every plugin it created that has a public method of that name and signature.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    private static Activity sActivity;
    private static View sGLSurfaceView;
    private static final List<Object> sPlugins = new ArrayList<Object>();

    public static void init(Context context) {
        sActivity = (Activity) context;
        sPlugins.clear();
    }

    public static Context getContext() {
        return sActivity;
    }

    public static void setSavedInstanceState(Bundle state) {
    }

    public static void setGLSurfaceView(View view) {
        sGLSurfaceView = view;
    }

    public static View getGLSurfaceView() {
        return sGLSurfaceView;
    }

    /** Creates the plugin named, as the engine does when the game loads it. */
    public static Object initPlugin(String className) {
        try {
            // Throws when the class can't be created and takes only dotted names, unlike
            // plugin-x's initPlugin, which turns '/' into '.' and logs a failure and returns null.
            Object plugin = Class.forName(className).getConstructor(Context.class).newInstance(sActivity);
            sPlugins.add(plugin);
            Log.d(TAG, "plugin created: " + className);
            return plugin;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create plugin " + className, e);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        sActivity.runOnUiThread(runnable);
    }

    public static void onPause() {
        call("onPause", new Class<?>[0]);
    }

    public static void onResume() {
        call("onResume", new Class<?>[0]);
    }

    public static void onStop() {
        call("onStop", new Class<?>[0]);
    }

    public static void onDestroy() {
        call("onDestroy", new Class<?>[0]);
    }

    public static void onExit() {
        call("onExit", new Class<?>[0]);
    }

    public static void onNewIntent(Intent intent) {
        call("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        call("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        for (Object plugin : new ArrayList<Object>(sPlugins)) {
            Method method;
            try {
                method = plugin.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(plugin, args);
                Log.d(TAG, name + " -> " + plugin.getClass().getSimpleName());
            } catch (Exception e) {
                Log.e(TAG, name + " failed in " + plugin.getClass().getSimpleName(), e);
            }
        }
    }
}
