// Stands in for the server's matrix.db.BusinessObject: an object of the Context's data, by physical id.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
    private final String physicalId;

    public BusinessObject(String physicalId) {
        this.physicalId = physicalId;
    }

    public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
        return new BusinessObjectWithSelect(context, context.getEntry("bus", physicalId));
    }

    public BusinessObjectWithSelect select(Context context, StringList selects, boolean option) throws MatrixException {
        return select(context, selects);
    }
}
