// Stands in for the server's com.matrixone.apps.domain.util.FrameworkException.
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {
    private static final long serialVersionUID = 1L;

    public FrameworkException(String message) {
        super(message);
    }
}
