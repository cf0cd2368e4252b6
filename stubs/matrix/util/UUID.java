// Stands in for the server's matrix.util.UUID: new identifiers of 32 hex digits.
package matrix.util;

public class UUID {
    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
