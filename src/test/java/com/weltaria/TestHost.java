/*
 * Simulates the host app and the Android system for Robolectric tests. newHost resets the
 * library's static state and the manifest meta-data, setting writes meta-data that the library
 * reads, answer plays the user at a system permission dialog, and banner reads the library's
 * banner. Client and HelperActivity stand in for the library's callers, recording denials and
 * forwarding results. Call newHost first in each test, since it hands UserAppHelper the
 * Application that every other class reaches through.
 */
package com.weltaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.CommonPermissionHelper;
import com.weltaria.common.permission.CommonPermissionInterface;
import com.weltaria.common.permission.GamePermissionHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's and the system's part in the tests and the example: the host app's settings, an
 * activity that hands permission results on, and the user's answers to the system's dialogs.
 */
public class TestHost {
    /**
     * The extras in which the system's permission request intent carries the asked names and, on
     * return, the grant codes.
     */
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * A host that starts anew: the library handed its Application, no manager made yet, no online
     * config, no settings.
     */
    public static Application newHost() throws Exception {
        // These static caches survive from one newHost call to the next, for example across the
        // loop iterations of one test, so both are emptied.
        clear(DBTClient.class, "managers");
        clear(DBTOnlineConfigAgent.class, "params");
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        // A fresh, empty Bundle drops every earlier setting and gives setting a non-null Bundle to
        // put into.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        return app;
    }

    /**
     * Reads a private static field by name and empties the Map it holds; a renamed field fails
     * with NoSuchFieldException.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    /**
     * A meta-data setting in the host's manifest.
     */
    public static void setting(String name, int value) {
        Application app = RuntimeEnvironment.getApplication();
        // Must follow newHost, which created the Bundle written here. ConstantReader looks the
        // meta-data up on every call, so library code reading after this sees the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt(name, value);
    }

    /**
     * The user answers the permission dialog open on the activity, as the system runs it: the
     * activity pauses, gets the results and resumes. Returns the permissions the dialog asked, null
     * when none is open.
     */
    public static String[] answer(ActivityController<? extends Activity> controller, boolean grant) {
        Activity activity = controller.get();
        // The permission request appears as an intent started for result. Taking it removes it, so
        // each call answers the next dialog exactly once.
        IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        if (dialog == null) {
            return null;
        }
        // Pausing first and resuming last mirror the lifecycle that the system dialog imposes, so
        // library code tied to pause or resume runs as it would on a device.
        controller.pause();
        String[] permissions = dialog.intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // The grant state changes before the results are delivered, so later
            // checkSelfPermission calls agree with the answer given.
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permissions[i]);
            }
            // Every permission in one dialog gets the same answer.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result intent carries the asked names and the grant codes, which the activity turns
        // into its onRequestPermissionsResult call.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent(dialog.intent).putExtra(REQUEST_PERMISSIONS_RESULTS, results));
        controller.resume();
        return permissions;
    }

    /**
     * "title description" of the newest permission banner on the activity; null when it is hidden.
     */
    public static String banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the library adding its banner last to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        if (banner.getVisibility() != View.VISIBLE) {
            return null;
        }
        return text(banner, "permission_name_tv") + " " + text(banner, "permission_content_tv");
    }

    private static CharSequence text(View banner, String idName) {
        // Looked up by name in the app package, the same way CtUrlHelper.getIdByName resolves ids.
        int id = banner.getResources().getIdentifier(idName, "id", banner.getContext().getPackageName());
        return ((TextView) banner.findViewById(id)).getText();
    }

    /**
     * A client's permission list with its banner texts; keeps the denials it is told of.
     */
    public static class Client implements CommonPermissionInterface {
        private final String[] permissions;
        private final String[] titleAndDesc;
        /**
         * Stays null until the callback runs, so a test can tell not reported yet from an empty
         * report.
         */
        public String[] denied;

        public Client(String[] permissions, String[] titleAndDesc) {
            this.permissions = permissions;
            this.titleAndDesc = titleAndDesc;
        }

        @Override
        public String[] getPermissions() {
            return permissions;
        }

        @Override
        public void deniedPermissionsCallback(String[] deniedPermissions) {
            denied = deniedPermissions;
        }

        @Override
        public String[] getPermissionsTitleAndDesc() {
            return titleAndDesc;
        }
    }

    /**
     * A host activity that hands its permission results to the helper it uses.
     */
    public static class HelperActivity extends Activity {
        public CommonPermissionHelper commonHelper;
        public GamePermissionHelper gameHelper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Each helper that is set gets every result and decides itself which ones to act on;
            // the game helper returns false for a code that is not its own.
            if (commonHelper != null) {
                commonHelper.requestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (gameHelper != null) {
                gameHelper.requestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
