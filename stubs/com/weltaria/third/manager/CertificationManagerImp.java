/*
 * Stand-in for the real-name certification service, which can't be had here. It certifies nobody:
 * it only logs that the check started for an activity.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.support.annotation.Keep;

import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.utils.DBTLogger;

@Keep
public class CertificationManagerImp implements CertificationManager {

    @Override
    public void startCheck(Activity activity) {
        DBTLogger.LogD("DBT-CertificationManager", "certification check started for " + activity.getClass().getSimpleName());
    }
}
