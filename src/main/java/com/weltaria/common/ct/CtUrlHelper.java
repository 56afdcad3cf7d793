/*
 * Resolves a host resource id from its type and name, using the host's Resources and package name.
 */
package com.weltaria.common.ct;

import com.weltaria.common.UserAppHelper;

public class CtUrlHelper {

    /**
     * The id of the resource of that type ("layout", "id", ...) and name in the host app; 0 when none.
     */
    public static int getIdByName(String type, String name) {
        return UserAppHelper.curApp().getResources().getIdentifier(name, type, UserAppHelper.curApp().getPackageName());
    }
}
