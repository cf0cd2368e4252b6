// Stands in for the server's matrix.db.JPO: packs a program's arguments into strings and back
// (Java serialization, Base64 text).
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Map;

public class JPO {
    public static String[] packArgs(Object args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(args);
        }
        return new String[] {Base64.getEncoder().encodeToString(bytes.toByteArray())};
    }

    public static String[] packArgsRemote(Map args) throws IOException {
        return packArgs(args);
    }

    public static Object unpackArgs(String[] args) throws IOException, ClassNotFoundException {
        if (args.length == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
            return in.readObject();
        }
    }
}
