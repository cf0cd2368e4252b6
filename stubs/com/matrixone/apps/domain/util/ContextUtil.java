// Stands in for the server's com.matrixone.apps.domain.util.ContextUtil: counts the pushed contexts.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {
    /**
     * Only counts; the server's also switches to the given user.
     */
    public static void pushContext(Context context, String user, String password, String vault) throws FrameworkException {
        context.setPushes(context.getPushes() + 1);
    }

    public static void popContext(Context context) throws FrameworkException {
        if (context.getPushes() == 0) {
            throw new FrameworkException("No context to pop");
        }
        context.setPushes(context.getPushes() - 1);
    }
}
