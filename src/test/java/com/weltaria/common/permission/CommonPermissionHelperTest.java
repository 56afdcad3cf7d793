/*
 * Drives CommonPermissionHelper through HelperActivity and TestHost.answer, together with the
 * per-permission dialog counts the helper keeps in SharedPreferencesUtil. The first test covers
 * which permissions are skipped, how the storage and location pairs each share one dialog, that
 * dialogs come one at a time, and that denials are reported only at the end. The second covers
 * camera being left out when the host uses the common info page.
 */
package com.weltaria.common.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weltaria.TestHost;
import com.weltaria.TestHost.Client;
import com.weltaria.TestHost.HelperActivity;
import com.weltaria.common.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonPermissionHelperTest {
    private ActivityController<HelperActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.newHost();
        controller = Robolectric.buildActivity(HelperActivity.class).setup();
    }

    /**
     * Reads the count that the helper stores under its key prefix plus the permission name; 0 when
     * nothing was ever stored.
     */
    private static int dialogCount(String permission) {
        return SharedPreferencesUtil.getInstance().getInt(CommonPermissionHelper.SP_KEY_PERMISSIONS_DIALOG_NUM + permission, 0);
    }

    @Test
    public void asksOneDialogAtATimeMergingPairsAndReportsDenials() {
        // Phone was asked before and now shows no rationale: the user chose not to be asked again.
        SharedPreferencesUtil.getInstance().setInt(CommonPermissionHelper.SP_KEY_PERMISSIONS_DIALOG_NUM + READ_PHONE_STATE, 1);
        SharedPreferencesUtil.getInstance().setInt(CommonPermissionHelper.SP_KEY_PERMISSIONS_DIALOG_NUM + CAMERA, 1);
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Six permissions, two pairs among them; the texts are null because this test checks
        // dialogs, not banners.
        Client client = new Client(new String[]{READ_PHONE_STATE, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, null);
        HelperActivity activity = controller.get();
        // Stored on the activity so the results the activity receives reach this helper.
        activity.commonHelper = new CommonPermissionHelper(activity, client);
        activity.commonHelper.requestPermissions();

        // Phone is skipped without a dialog, so camera comes first; each answer call handles one
        // dialog and returns what it asked.
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, true));
        // Both storage permissions share one dialog.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, TestHost.answer(controller, false));
        // Denials are held until the chain ends, so the denied storage is not reported yet.
        assertNull(client.denied);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, TestHost.answer(controller, true));
        // After location nothing is left to ask.
        assertNull(TestHost.answer(controller, true));

        // Only the storage pair is reported; phone, which was skipped and is still not granted, is
        // absent from the denials.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, client.denied);
        // Each count rises by one per dialog shown: camera goes from 1 to 2, write storage from 0
        // to 1, and phone stays at 1.
        assertEquals(2, dialogCount(CAMERA));
        assertEquals(1, dialogCount(WRITE_EXTERNAL_STORAGE));
        assertEquals(1, dialogCount(READ_PHONE_STATE));
        // Three statistic entries for three dialogs; the first is an agree event, matching the
        // granted camera.
        assertEquals(3, ShadowLog.getLogsForTag("DBT-Statistic").size());
        assertTrue(ShadowLog.getLogsForTag("DBT-Statistic").get(0).msg.contains("app_permission_agree"));
    }

    @Test
    public void cameraIsLeftOutWithTheCommonInfoPage() {
        // Turns on the common info page for the helper.
        TestHost.setting("ConstUseAppCommonInfoPage", 1);
        Client client = new Client(new String[]{CAMERA}, null);
        HelperActivity activity = controller.get();
        activity.commonHelper = new CommonPermissionHelper(activity, client);
        activity.commonHelper.requestPermissions();

        // No request reached the system at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The callback still runs, with an empty array rather than null.
        assertArrayEquals(new String[0], client.denied);
    }
}
