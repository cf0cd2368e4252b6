// Stands in for the server's matrix.util.MatrixException: the error of a server call.
package matrix.util;

public class MatrixException extends Exception {
    private static final long serialVersionUID = 1L;

    public MatrixException(String message) {
        super(message);
    }
}
