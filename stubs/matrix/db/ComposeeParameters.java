// Stands in for the server's matrix.db.ComposeeParameters.
package matrix.db;

public class ComposeeParameters extends CreateParametersBase {
    private static final long serialVersionUID = 1L;
}
