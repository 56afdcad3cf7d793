/*
 * The default permission list, phone plus the storage read and write pair; each call builds a new
 * array, so callers may change theirs.
 */
package com.weltaria.common.permission;

import android.Manifest;

public class Permissions {

    /**
     * The permissions asked by default: phone and storage.
     */
    public static String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
