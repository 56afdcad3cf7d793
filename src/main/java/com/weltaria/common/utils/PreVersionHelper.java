/*
 * Reads whether the host uses the common info page; only the value 1 turns it on.
 */
package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

public class PreVersionHelper {

    /**
     * The host's setting ConstUseAppCommonInfoPage: 1 when it uses the common info page (privacy
     * V2); the default 0 when not.
     */
    public static boolean getUseAppCommonInfoPage() {
        return ConstantReader.getAdsContantValueInt("ConstUseAppCommonInfoPage", 0) == 1;
    }
}
