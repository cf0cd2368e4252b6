// Stands in for the server's matrix.db.CreateParameters.
package matrix.db;

public class CreateParameters extends CreateParametersBase {
    private static final long serialVersionUID = 1L;
}
