/*
 * Privacy actions that the permission step's frequency control depends on.
 */
package com.weltaria.common.managers;

public interface PrivacyManager {

    /**
     * Clears the last permission request time, so frequency control holds no next request.
     */
    void emptyPermissionFrequencyControl();
}
