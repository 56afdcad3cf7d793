/*
 * Entry points of the permission step, fetched through DBTClient. The host must forward its
 * permission results here.
 */
package com.weltaria.common.managers;

import android.app.Activity;

import com.weltaria.common.permission.CommonPermissionInterface;

public interface PermissionRequestManager {

    /**
     * At the host's start: a game asks the default permissions, then certification and payment are
     * set up.
     */
    void checkRequestPermission(Activity activity);

    /**
     * Asks the client's permissions whenever it is called, however recent the last request was.
     */
    void requestPermission(CommonPermissionInterface cpi);

    /**
     * Like requestPermission, but held back by the frequency control that PrivacyManager can
     * reset.
     */
    void requestPermissionWithFrequencyLimit(CommonPermissionInterface cpi);

    /**
     * The host's activity forwards its onRequestPermissionsResult here.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
