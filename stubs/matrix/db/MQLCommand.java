// Stands in for the server's matrix.db.MQLCommand: runs the two commands the JPOs send on the Context's data.
package matrix.db;

import java.util.Arrays;

import matrix.util.MatrixException;

public class MQLCommand {
    /**
     * Runs only these two exact commands, others throw; the server's runs any MQL.
     */
    public void executeCommand(Context context, String command, String[] args) throws MatrixException {
        if ("mod connection $1 to $2 $3 $4".equals(command)) {
            String[] connection = context.getEntry("connection", args[0]);
            context.getEntry("bus", args[1]);
            connection[4] = args[1];
            if ("updatestamp".equals(args[2])) {
                connection = Arrays.copyOf(connection, 6);
                connection[5] = args[3];
                context.getEntries("connection").put(args[0], connection);
            }
        } else if ("modify bus $1 name $2 revision $3".equals(command)) {
            String[] object = context.getEntry("bus", args[0]);
            object[3] = args[1];
            object[4] = args[2];
        } else {
            throw new MatrixException("Unknown command: " + command);
        }
    }
}
