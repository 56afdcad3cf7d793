/*
 * Keeps one shared map of DBTTrace objects keyed by event id: startTrace creates or reuses the
 * entry and starts it, and stopTrace stops and then removes it, so each start should be paired
 * with a stop for the same id.
 */
package com.weltaria.common.performance;

import com.weltaria.common.UserAppHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 自定义性能监测
 */

@Deprecated
public class DBTPerformanceManager {
    private volatile static DBTPerformanceManager instance;
    private ConcurrentHashMap<String, DBTTrace> traceCache = new ConcurrentHashMap<>();

    /**
     * Creates the single instance lazily with double-checked locking; the volatile field lets
     * other threads see the object only after it is fully built.
     */
    public static DBTPerformanceManager instance() {
        if (instance == null) {
            synchronized (DBTPerformanceManager.class) {
                if (null == instance) {
                    instance = new DBTPerformanceManager();
                }
            }
        }
        return instance;
    }

    public void startTrace(String eventId) {
        log("开始性能检测eventId：" + eventId);
        DBTTrace value = getTraceByEventId(eventId);
        value.start();
    }

    public void stopTrace(String eventId) {
        log("结束性能检测eventId：" + eventId);

        // A stop with no earlier start, or a second stop after the entry was removed, only logs
        // and returns.
        if (traceCache == null || traceCache.get(eventId) == null) {
            log("请先调用startTrace开始自定义eventId性能检测eventId：" + eventId);
            return;
        }

        DBTTrace value = traceCache.get(eventId);
        value.stop();

        // Because the entry is removed, the next startTrace with this id builds a fresh trace.
        traceCache.remove(eventId);
    }


    private DBTTrace getTraceByEventId(String eventId) {
        if (traceCache == null) {
            traceCache = new ConcurrentHashMap<>();
        }

        // Repeated startTrace calls for one id reuse the same trace and call start on it again.
        DBTTrace trace = traceCache.get(eventId);
        if (trace == null) {
            trace = newTrace(eventId);
            traceCache.put(eventId, trace);
        }

        return trace;
    }

    private DBTTrace newTrace(String eventId) {
        return new DBTTrace(eventId);
    }

    public static void log(String msg) {
        UserAppHelper.LogD("DBT-Performance", msg);
    }

}
