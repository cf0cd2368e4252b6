// Stands in for the server's com.matrixone.apps.domain.util.PropertyUtil: the Context's RPE values.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {
    public static String getGlobalRPEValue(Context context, String name) {
        String[] entry = context.getEntries("rpe").get(name);
        return entry == null ? null : entry[2];
    }
}
