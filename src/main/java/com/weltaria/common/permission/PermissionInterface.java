/*
 * Client of the game permission chain: a list, a request code and two end callbacks.
 */
package com.weltaria.common.permission;

public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
