// Stands in for the server's matrix.db.JPO: packs a program's arguments into strings and back
// (Java serialization, Base64 text), and calls a program's method.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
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

    /** Creates <program>_mxJPO and calls its method(Context, String[]); the method's exception reaches the caller. */
    public static Object invoke(Context context, String program, String method, String[] args) throws Exception {
        Class<?> jpo = Class.forName(program + "_mxJPO");
        Object instance = jpo.getConstructor(Context.class, String[].class).newInstance(context, new String[0]);
        try {
            return jpo.getMethod(method, Context.class, String[].class).invoke(instance, context, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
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
