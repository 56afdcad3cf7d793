/*
 * Times one event with the elapsed-realtime clock, which counts deep sleep and is not moved by
 * wall-clock changes, and reports the cost through DBTPerformanceManager's log.
 */
package com.weltaria.common.performance;

import android.os.SystemClock;

/**
 * Measures one eventId: the time from the last start to stop.
 */
public class DBTTrace {
    private final String eventId;
    private long startTime;

    public DBTTrace(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Calling start again before stop restarts the measurement.
     */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        DBTPerformanceManager.log("性能检测eventId：" + eventId + " 耗时(ms)：" + costTime);
    }
}
