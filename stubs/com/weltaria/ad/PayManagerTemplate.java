/*
 * Stand-in for the billing service, which can't be had here. It sells nothing: it only logs that
 * payment was set up for an activity.
 */
package com.weltaria.ad;

import android.app.Activity;

import com.weltaria.common.utils.DBTLogger;

public class PayManagerTemplate {

    private static PayManagerTemplate instance;

    public static synchronized PayManagerTemplate getInstance() {
        if (instance == null) {
            instance = new PayManagerTemplate();
        }
        return instance;
    }

    public void initInGameFirstSceneLoadEnd(Activity activity) {
        DBTLogger.LogD("DBT-PayManager", "payment set up for " + activity.getClass().getSimpleName());
    }
}
