/*
 * Derives a launch-day count from the day number stored on the first call, kept in the library's
 * preferences.
 */
package com.weltaria.common.utils;

import android.content.Context;

/**
 * Counts the app's launch days: the day of the first launch it recorded is day 1.
 */
public class AppLuncherDayUtil {

    private static final String SP_KEY_FIRST_LAUNCH_DAY = "first_launch_day";
    private static final long DAY_MILLIS = 24L * 3600L * 1000L;
    private static AppLuncherDayUtil instance;

    public static synchronized AppLuncherDayUtil getInstance() {
        if (instance == null) {
            instance = new AppLuncherDayUtil();
        }
        return instance;
    }

    public int getLauncherDays(Context context) {
        // Whole days since the epoch in UTC; for example, a time 1.5 days past the epoch gives day
        // 1.
        long today = System.currentTimeMillis() / DAY_MILLIS;
        long firstDay = SharedPreferencesUtil.getInstance().getLong(SP_KEY_FIRST_LAUNCH_DAY, -1);
        // -1 marks that no day is stored yet, so the first call stores today and returns 1.
        if (firstDay < 0) {
            firstDay = today;
            SharedPreferencesUtil.getInstance().setLong(SP_KEY_FIRST_LAUNCH_DAY, firstDay);
        }
        // A first day of 100 and a today of 102 give 3.
        return (int) (today - firstDay) + 1;
    }
}
