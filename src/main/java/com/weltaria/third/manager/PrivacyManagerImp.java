/*
 * Implements PrivacyManager by zeroing the last permission request time that it shares with
 * PermissionRequestManagerImp in the library's preferences.
 */
package com.weltaria.third.manager;

import android.support.annotation.Keep;

import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * Kept so DBTClient can still find the class by name after shrinking.
 */
@Keep
public class PrivacyManagerImp implements PrivacyManager {

    @Override
    public void emptyPermissionFrequencyControl() {
        DBTLogger.LogD("DBT-PrivacyManager", "emptyPermissionFrequencyControl");
        // 0 is read as "never asked" by the frequency control.
        SharedPreferencesUtil.getInstance().setLong(PermissionRequestManagerImp.PERMISSION_LAST_REQUEST_TIME, 0);
    }
}
