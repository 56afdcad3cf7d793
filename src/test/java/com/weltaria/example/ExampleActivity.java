/*
 * Shows a host's wiring: init the library with the Application, register the end-of-permission
 * listener, start the permission step, and forward every permission result to the same manager.
 * The order in onCreate matters, because the manager reads settings and preferences through the
 * Application and calls the listener when the step ends.
 */
package com.weltaria.example;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.utils.DBTLogger;

/**
 * A game's first activity: it starts the library, has it ask the permissions and hands it the
 * results.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because ConstantReader and SharedPreferencesUtil reach the host through
        // this Application.
        UserAppHelper.getInstance().init(getApplication());
        // Set before the step starts, so the listener is in place when the step ends.
        UserAppHelper.getInstance().setPermissionCallback(new Runnable() {
            @Override
            public void run() {
                DBTLogger.LogD("Example", "permission step ended");
            }
        });
        DBTClient.getManager(PermissionRequestManager.class).checkRequestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DBTClient returns the cached manager, so the results reach the instance that asked.
        DBTClient.getManager(PermissionRequestManager.class).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
