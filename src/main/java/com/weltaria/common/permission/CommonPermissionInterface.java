/*
 * What a client hands the common permission flow: the permissions to ask, optional banner texts,
 * and where denials are reported.
 */
package com.weltaria.common.permission;

public interface CommonPermissionInterface {

    String[] getPermissions();

    /**
     * Called once the requests ended, with the permissions that were denied (empty when none).
     */
    void deniedPermissionsCallback(String[] deniedPermissions);

    /**
     * One "title description" entry per permission of getPermissions, in the same order; null for
     * the default texts.
     */
    String[] getPermissionsTitleAndDesc();
}
