/*
 * Checks DBTPerformanceManager's trace timing on Robolectric's clock: a started trace reports the
 * elapsed milliseconds in its log line, and stopping an unknown trace only logs a hint. Logs are
 * read back from ShadowLog under the DBT-Performance tag.
 */
package com.weltaria.common.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTPerformanceManagerTest {

    @Before
    public void setUp() throws Exception {
        // Gives the library its Application before the manager is used.
        TestHost.newHost();
    }

    @Test
    public void stopTraceReportsTheTimeSinceStartTrace() {
        DBTPerformanceManager.instance().startTrace("first_scene");
        // Moves SystemClock.elapsedRealtime, which DBTTrace reads, by exactly 150 ms, so the cost
        // in the message is 150.
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        DBTPerformanceManager.instance().stopTrace("first_scene");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DBT-Performance");
        // Three entries are expected; only the last one is checked, and DBTTrace's message ends
        // with the cost.
        assertEquals(3, logs.size());
        assertTrue(logs.get(2).msg, logs.get(2).msg.contains("first_scene") && logs.get(2).msg.endsWith("150"));
    }

    @Test
    public void stopTraceWithoutStartTraceOnlyLogsTheHint() {
        DBTPerformanceManager.instance().stopTrace("never_started");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DBT-Performance");
        // Two entries, the second being the hint; no cost line is written.
        assertEquals(2, logs.size());
        assertTrue(logs.get(1).msg.startsWith("请先调用startTrace"));
    }
}
