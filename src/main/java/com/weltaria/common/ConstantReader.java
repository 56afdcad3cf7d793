/*
 * Reads integer meta-data from the host's manifest through the Application that UserAppHelper
 * holds, and falls back to the caller's default when the value is absent.
 */
package com.weltaria.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host's settings: application meta-data in the host's manifest.
 */
public class ConstantReader {

    public static int getAdsContantValueInt(String key, int defaultValue) {
        Bundle metaData = null;
        try {
            metaData = UserAppHelper.curApp().getPackageManager()
                    .getApplicationInfo(UserAppHelper.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Meta-data is null when the manifest declares none or the lookup failed, so every key
        // then reads as the default.
        if (metaData == null) {
            return defaultValue;
        }
        return metaData.getInt(key, defaultValue);
    }
}
