/*
 * The same single action as PrivacyManager, declared apart so DBTClient maps it to its own
 * implementation.
 */
package com.weltaria.common.managers;

/**
 * The privacy manager of hosts that use the common info page.
 */
public interface PrivacyV2Manager {

    void emptyPermissionFrequencyControl();
}
