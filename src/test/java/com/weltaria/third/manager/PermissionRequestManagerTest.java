/*
 * Tests PermissionRequestManagerImp through ExampleActivity and DBTClient, with TestHost supplying
 * manifest settings, online config and the user's answers. It covers the game start (a blocking
 * view, a two-second wait, one banner and dialog at a time, then certification and payment set-up
 * and the host's listener) and the app start, which sets up without asking. It also covers
 * requests with and without the frequency limit, limits from settings and from online config, the
 * foreign release, and the default banner texts. Time is Robolectric's main looper, advanced by
 * idle; stored request times are seconds since the epoch.
 */
package com.weltaria.third.manager;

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

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.weltaria.TestHost;
import com.weltaria.TestHost.Client;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestManagerTest {
    /**
     * Stored request times are in seconds, so day offsets are subtracted as seconds.
     */
    private static final long DAY_SECONDS = 24L * 3600L;
    /**
     * The default storage banner expected on a game start; APP_STORAGE is the one expected for an
     * app.
     */
    private static final String GAME_STORAGE = "存储权限 请求申请读写外部存储器权限\n目的是在游戏中保存您的游戏数据并存储";
    private static final String APP_STORAGE = "存储权限 请求申请读写外部存储器权限\n目的是在应用中保存您的应用数据并存储";

    @Before
    public void setUp() throws Exception {
        TestHost.newHost();
    }

    /**
     * Creates, starts and resumes ExampleActivity, which inits the library and calls
     * checkRequestPermission.
     */
    private static ActivityController<ExampleActivity> start() {
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /**
     * The same cached instance that ExampleActivity uses.
     */
    private static PermissionRequestManager manager() {
        return DBTClient.getManager(PermissionRequestManager.class);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static long lastRequestTime() {
        return SharedPreferencesUtil.getInstance().getLong(PermissionRequestManagerImp.PERMISSION_LAST_REQUEST_TIME, 0);
    }

    /**
     * Writes a last request time the given number of whole days before now; 0 days means the
     * request was just made.
     */
    private static void setLastRequestDaysAgo(long days) {
        SharedPreferencesUtil.getInstance().setLong(PermissionRequestManagerImp.PERMISSION_LAST_REQUEST_TIME,
                System.currentTimeMillis() / 1000 - days * DAY_SECONDS);
    }

    /**
     * Taken as the sign that set-up ran: exactly one log from each of the certification and pay
     * managers, so a second set-up would also fail it.
     */
    private static boolean setUpDone() {
        return ShadowLog.getLogsForTag("DBT-CertificationManager").size() == 1
                && ShadowLog.getLogsForTag("DBT-PayManager").size() == 1;
    }

    /**
     * True once any system permission request was made on the activity.
     */
    private static boolean asked(ActivityController<ExampleActivity> controller) {
        return shadowOf(controller.get()).getLastRequestedPermission() != null;
    }

    @Test
    public void gameStartAsksDeniedDefaultsOneDialogAtATimeThenSetsUp() {
        TestHost.setting("ConstIsGameApp", 1);
        TestHost.setting("ConstPermissionLimitDays", 1);
        ActivityController<ExampleActivity> controller = start();
        ExampleActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // ExampleActivity sets no content view, so both children come from the library. The first
        // one consumes touch events, as the ACTION_DOWN check shows.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        // At 1.5 s nothing has been asked yet; by 2 s the phone banner and its dialog are up.
        idle(1500);
        assertTrue(!asked(controller));
        idle(500);
        assertTrue(TestHost.banner(activity).startsWith("电话权限 "));
        assertArrayEquals(new String[]{READ_PHONE_STATE}, TestHost.answer(controller, true));
        // After phone, the storage pair comes with its own banner, and set-up waits for the chain
        // to end.
        assertEquals(GAME_STORAGE, TestHost.banner(activity));
        assertTrue(!setUpDone());
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, TestHost.answer(controller, false));

        // After the last answer there is no dialog left, the banner is hidden, the request time is
        // stored, the listener has run once, and set-up is done once.
        assertNull(TestHost.answer(controller, true));
        assertNull(TestHost.banner(activity));
        assertTrue(lastRequestTime() > 0);
        assertEquals(1, ShadowLog.getLogsForTag("Example").size());
        assertTrue(setUpDone());
        // The app asks a granted permission before the blocking view is gone: a second removal.
        manager().requestPermission(new Client(new String[]{READ_PHONE_STATE}, null));
        // The count is three until 499 ms and two at 500 ms, so one view is removed at the 500 ms
        // mark.
        idle(499);
        assertEquals(3, content.getChildCount());
        idle(1);
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void appStartSetsUpWithoutDialog() {
        ActivityController<ExampleActivity> controller = start();
        idle(2000);
        // Not a game, so after the same two seconds there is no dialog, yet set-up still ran.
        assertTrue(!asked(controller));
        assertTrue(setUpDone());
    }

    @Test
    public void requestPermissionAsksClientListAtOnceWithItsTexts() {
        ActivityController<ExampleActivity> controller = start();
        // The last request was just made; requestPermission asks anyway.
        setLastRequestDaysAgo(0);
        // Texts follow the permissions' order: the first entry is camera's banner, the second
        // location's.
        Client client = new Client(new String[]{CAMERA, ACCESS_FINE_LOCATION}, new String[]{"Camera Photos", "Location Maps"});
        manager().requestPermission(client);

        assertEquals("Camera Photos", TestHost.banner(controller.get()));
        // One dialog per permission here, and the banner changes with each.
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, false));
        assertEquals("Location Maps", TestHost.banner(controller.get()));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, TestHost.answer(controller, true));
        // Only the denied camera is reported.
        assertArrayEquals(new String[]{CAMERA}, client.denied);
    }

    @Test
    public void requestPermissionWithFrequencyLimitAsksOutsideTheLimits() {
        // An online limit of one day, set before start.
        DBTOnlineConfigAgent.setConfigParams("OnlinePermissionLimitDays", "1");
        ActivityController<ExampleActivity> controller = start();
        // Two days since the last request clears a one-day limit.
        setLastRequestDaysAgo(2);
        Client client = new Client(new String[]{READ_PHONE_STATE}, null);
        manager().requestPermissionWithFrequencyLimit(client);

        assertArrayEquals(new String[]{READ_PHONE_STATE}, TestHost.answer(controller, true));
        // Everything granted gives an empty array, not null.
        assertArrayEquals(new String[0], client.denied);
    }

    @Test
    public void frequencyLimitHoldsRequestAskedLessThanTwoDaysAgoOrWithNothingDenied() {
        // A manifest limit this time, instead of the online one.
        TestHost.setting("ConstPermissionLimitDays", 1);
        ActivityController<ExampleActivity> controller = start();
        Client client = new Client(new String[]{READ_PHONE_STATE}, null);
        setLastRequestDaysAgo(1);
        // One day since the last request is not enough under a one-day limit.
        manager().requestPermissionWithFrequencyLimit(client);
        assertTrue(!asked(controller));

        setLastRequestDaysAgo(2);
        // Two days would pass, but with phone and both default storage permissions granted,
        // nothing is asked.
        shadowOf(controller.get().getApplication()).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        manager().requestPermissionWithFrequencyLimit(client);
        assertTrue(!asked(controller));
    }

    @Test
    public void negativeOrUnparsableOnlineLimitNeverAsks() throws Exception {
        // Each value runs under a fresh host; both a negative and a non-numeric limit hold every
        // request back.
        for (String limitDays : new String[]{"-1", "two"}) {
            TestHost.newHost();
            DBTOnlineConfigAgent.setConfigParams("OnlinePermissionLimitDays", limitDays);
            ActivityController<ExampleActivity> controller = start();
            manager().requestPermissionWithFrequencyLimit(new Client(new String[]{READ_PHONE_STATE}, null));
            assertTrue(limitDays, !asked(controller));
        }
    }

    @Test
    public void fewerLaunchDaysThanTheLimitHoldsAndClearsTheStoredTime() throws Exception {
        for (int commonInfoPage : new int[]{0, 1}) {
            TestHost.newHost();
            // The clearing must happen with and without the common info page.
            TestHost.setting("ConstUseAppCommonInfoPage", commonInfoPage);
            ActivityController<ExampleActivity> controller = start();
            // Three days passes the time check, so the hold here comes from launch day 1 being
            // under the limit.
            setLastRequestDaysAgo(3);
            manager().requestPermissionWithFrequencyLimit(new Client(new String[]{READ_PHONE_STATE}, null));
            assertTrue(!asked(controller));
            // The stored time survives 999 ms and is 0 at 1000 ms, the value that
            // PrivacyManagerImp writes.
            idle(999);
            assertTrue(lastRequestTime() > 0);
            idle(1);
            assertEquals(0, lastRequestTime());
        }
    }

    @Test
    public void foreignGameStartAsksNothingAndShowsNoBanner() {
        TestHost.setting("ConstIsGameApp", 1);
        TestHost.setting("ConstPermissionLimitDays", 1);
        TestHost.setting("ConstLocalConfigInForeign", 1);
        ActivityController<ExampleActivity> controller = start();
        idle(2000);
        assertTrue(!asked(controller));
        // Not even the blocking view or a banner is added.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bannerShowsDefaultTextsAndHidesForPermissionWithout() {
        ActivityController<ExampleActivity> controller = start();
        // App mode with no texts: default banners in list order, with the storage banner in the
        // app wording.
        manager().requestPermission(new Client(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA}, null));

        assertEquals("电话权限 请求获取您的设备唯一标识信息，读取电话状态\n目的是监测App用户异常、关联用户行为，保障网络和运营的安全",
                TestHost.banner(controller.get()));
        TestHost.answer(controller, true);
        assertEquals(APP_STORAGE, TestHost.banner(controller.get()));
        TestHost.answer(controller, true);
        assertEquals("位置权限 请求获取您的位置权限\n目的是为了给您提供更优质有用的服务", TestHost.banner(controller.get()));
        TestHost.answer(controller, true);
        // Camera's banner stays hidden, yet its dialog still opens.
        assertNull(TestHost.banner(controller.get()));
        assertArrayEquals(new String[]{CAMERA}, TestHost.answer(controller, true));
    }
}
