/*
 * Contract for the certification check, started with the activity that runs it.
 */
package com.weltaria.common.managers;

import android.app.Activity;

public interface CertificationManager {

    void startCheck(Activity activity);
}
