// Stands in for the server's matrix.db.BusinessObjectWithSelect: the selected values of one object.
package matrix.db;

import java.util.Arrays;
import java.util.List;

import matrix.util.StringList;

public class BusinessObjectWithSelect {
    /** The selectables, in the order of their tokens after "bus" in the data. */
    private static final List<String> FIELDS = Arrays.asList("physicalid", "type", "name", "revision", "policy", "current");

    private final Context context;
    private final String[] object;

    BusinessObjectWithSelect(Context context, String[] object) {
        this.context = context;
        this.object = object;
    }

    public String getSelectData(String key) {
        int field = FIELDS.indexOf(key);
        return field < 0 ? null : object[field + 1];
    }

    /** For "to[REL].physicalid": the physical ids of the REL connections whose to side is this object. */
    public StringList getSelectDataList(String key) {
        String relationship = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
        StringList ids = new StringList();
        for (String[] connection : context.getEntries("connection").values()) {
            if (connection[2].equals(relationship) && connection[4].equals(object[1])) {
                ids.add(connection[1]);
            }
        }
        return ids;
    }
}
