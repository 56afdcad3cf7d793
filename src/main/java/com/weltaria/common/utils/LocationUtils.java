/*
 * Tells China from foreign releases by one manifest setting; the two methods always answer
 * opposite.
 */
package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

public class LocationUtils {

    /**
     * The host's setting ConstLocalConfigInForeign: 1 for a foreign release; the default 0 for China.
     */
    public static boolean isLocalConfigInChina() {
        // Any value other than 1 counts as China.
        return ConstantReader.getAdsContantValueInt("ConstLocalConfigInForeign", 0) != 1;
    }

    public static boolean isLocalConfigInForeign() {
        return !isLocalConfigInChina();
    }
}
