/*
 * Reuses PrivacyManagerImp's clearing for hosts with the common info page.
 */
package com.weltaria.third.manager;

import android.support.annotation.Keep;

import com.weltaria.common.managers.PrivacyV2Manager;

@Keep
public class PrivacyV2ManagerImp extends PrivacyManagerImp implements PrivacyV2Manager {
}
