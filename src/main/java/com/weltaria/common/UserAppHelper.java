/*
 * Holds the host's Application for the whole library, along with the listener for the end of the
 * permission step. init must run before curApp is read, because ConstantReader,
 * SharedPreferencesUtil and CtUrlHelper all reach the host through it.
 */
package com.weltaria.common;

import android.app.Application;

import com.weltaria.common.utils.DBTLogger;

/**
 * The host app as the library sees it: its Application, handed in once at start, its settings and
 * the listener it set for the end of the permission step.
 */
public class UserAppHelper {

    private static UserAppHelper instance;
    /**
     * Static, so curApp works without the instance, but it is set only through init on the
     * instance and stays null until then.
     */
    private static Application application;
    private Runnable permissionCallback;

    public static synchronized UserAppHelper getInstance() {
        if (instance == null) {
            instance = new UserAppHelper();
        }
        return instance;
    }

    /**
     * Called by the host once at start, before any manager is used.
     */
    public void init(Application app) {
        application = app;
    }

    public static Application curApp() {
        return application;
    }

    /**
     * The host's setting ConstIsGameApp: 1 for a game, anything else (the default 0) for an app.
     */
    public boolean isGameApp() {
        // A missing key or a missing meta-data block also gives 0, so a host that sets nothing
        // counts as an app.
        return ConstantReader.getAdsContantValueInt("ConstIsGameApp", 0) == 1;
    }

    /**
     * The one listener that hears when the permission step ended; a later call replaces it.
     */
    public void setPermissionCallback(Runnable callback) {
        permissionCallback = callback;
    }

    public void doPermissionCallback() {
        LogD("DBT-UserAppHelper", "doPermissionCallback");
        // With no listener set, the call only logs.
        if (permissionCallback != null) {
            permissionCallback.run();
        }
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }
}
