/*
 * Stand-in for the online-config server, which can't be had here: it holds the values that a test
 * or the example sets, in memory.
 */
package com.weltaria.common.onlineconfig;

import java.util.HashMap;
import java.util.Map;

public class DBTOnlineConfigAgent {

    private static final Map<String, String> params = new HashMap<>();

    /**
     * The value held for the key; "" when none.
     */
    public static synchronized String getConfigParams(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public static synchronized void setConfigParams(String key, String value) {
        params.put(key, value);
    }
}
