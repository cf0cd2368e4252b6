// Stands in for the versioning services' ENOVersioningDBException: a failed server call, by message key.
package com.dassault_systemes.enovia.versioning.core.exception;

import matrix.db.Context;

public class ENOVersioningDBException extends Exception {
    private static final long serialVersionUID = 1L;

    public ENOVersioningDBException(Context context, String key, Exception cause) {
        super(key, cause);
    }
}
