/*
 * Drives GamePermissionHelper through HelperActivity with a client that asks phone, then camera,
 * under request code 7. The chain asks one permission per dialog in list order and ends with
 * exactly one success or fail call. Each requestPermissions call starts a chain over the whole
 * list, and a chain with everything already granted ends in success at once.
 */
package com.weltaria.common.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weltaria.TestHost;
import com.weltaria.TestHost.HelperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamePermissionHelperTest {
    /**
     * Any value works; the second test uses REQUEST_CODE + 1 as a code that belongs to someone
     * else.
     */
    private static final int REQUEST_CODE = 7;
    private ActivityController<HelperActivity> controller;
    /**
     * Each end callback appends its word, so the string shows how many chains ended, how, and in
     * what order.
     */
    private String ends = "";

    @Before
    public void setUp() throws Exception {
        TestHost.newHost();
        controller = Robolectric.buildActivity(HelperActivity.class).setup();
        HelperActivity activity = controller.get();
        activity.gameHelper = new GamePermissionHelper(activity, new PermissionInterface() {
            @Override
            public String[] getPermissions() {
                return new String[]{READ_PHONE_STATE, CAMERA};
            }

            @Override
            public int getPermissionsRequestCode() {
                return REQUEST_CODE;
            }

            @Override
            public void requestPermissionsSuccess() {
                ends += "success ";
            }

            @Override
            public void requestPermissionsFail() {
                ends += "fail ";
            }
        });
    }

    @Test
    public void endsWithSuccessOrFailAndAsksTheWholeListOnEachChain() {
        GamePermissionHelper helper = controller.get().gameHelper;
        helper.requestPermissions();
        // Phone is asked alone first, then camera alone.
        assertArrayEquals(new String[]{READ_PHONE_STATE}, TestHost.answer(controller, true));
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, false));
        // A single denial ends the chain in fail, called once.
        assertEquals("fail ", ends);

        // Camera was denied with rationale, so a second chain asks it again, after phone is revoked.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Giving phone a rationale as well lets the second chain ask it again, alongside camera.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        shadowOf(controller.get().getApplication()).denyPermissions(READ_PHONE_STATE);
        helper.requestPermissions();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, TestHost.answer(controller, true));
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, true));
        // Granting both ends the second chain in success.
        assertEquals("fail success ", ends);

        // Both are granted now, so the third chain shows no dialog and succeeds at once.
        helper.requestPermissions();
        assertEquals("fail success success ", ends);
    }

    @Test
    public void grantingAllEndsWithSuccessAndOtherRequestCodesAreIgnored() {
        GamePermissionHelper helper = controller.get().gameHelper;
        helper.requestPermissions();
        // A result for another code is not handled and returns false, and the open dialog stays in
        // place for answer.
        assertTrue(!helper.requestPermissionsResult(REQUEST_CODE + 1, new String[]{READ_PHONE_STATE}, new int[]{0}));
        assertArrayEquals(new String[]{READ_PHONE_STATE}, TestHost.answer(controller, true));
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, true));
        assertEquals("success ", ends);
    }
}
