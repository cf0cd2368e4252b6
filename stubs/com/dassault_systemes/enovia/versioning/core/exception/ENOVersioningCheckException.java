// Stands in for the versioning services' ENOVersioningCheckException: a refused check, by message key.
package com.dassault_systemes.enovia.versioning.core.exception;

import java.util.Arrays;

import matrix.db.Context;

public class ENOVersioningCheckException extends Exception {
    private static final long serialVersionUID = 1L;

    public ENOVersioningCheckException(Context context, String key) {
        super(key);
    }

    public ENOVersioningCheckException(Context context, String key, String[] args) {
        super(key + " " + Arrays.toString(args));
    }
}
