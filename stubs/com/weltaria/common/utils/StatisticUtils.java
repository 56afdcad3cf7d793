/*
 * Stand-in for the analytics service, which can't be had here: it logs each event with its
 * parameters instead of sending it.
 */
package com.weltaria.common.utils;

import java.util.Map;

public class StatisticUtils {

    public static void onNewEvent(String eventName, Map<String, Object> params) {
        DBTLogger.LogD("DBT-Statistic", "onNewEvent " + eventName + " " + params);
    }
}
