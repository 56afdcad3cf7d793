/*
 * Runs ExampleActivity as a game under Robolectric, plays a user who grants phone and denies
 * storage, and prints the library's log and the stored last request time to standard output. It
 * asserts nothing.
 */
package com.weltaria.example;

import com.weltaria.TestHost;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.third.manager.PermissionRequestManagerImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs ExampleActivity as the system would and prints the library's log:
 * mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Sends every android.util.Log line, the library's included, to the console.
        ShadowLog.stream = System.out;
        // The host's manifest: a game that asks from its first launch day.
        TestHost.newHost();
        TestHost.setting("ConstIsGameApp", 1);
        TestHost.setting("ConstPermissionLimitDays", 1);

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // The game start waits before asking; two seconds of main-looper time let the first dialog
        // open.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The user grants the phone permission, then denies storage, one system dialog at a time.
        System.out.println("user granted " + Arrays.toString(TestHost.answer(controller, true)));
        System.out.println("user denied " + Arrays.toString(TestHost.answer(controller, false)));
        // Lets the library's delayed work after the last answer run before the stored time is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Seconds since the epoch, as the manager test writes it; 0 would mean no request time is
        // stored.
        System.out.println("last request time stored: "
                + SharedPreferencesUtil.getInstance().getLong(PermissionRequestManagerImp.PERMISSION_LAST_REQUEST_TIME, 0));
    }
}
