// Stands in for the server's matrix.util.StringList: a serializable list of String.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
    private static final long serialVersionUID = 1L;

    public StringList() {
    }

    public StringList(String value) {
        add(value);
    }
}
