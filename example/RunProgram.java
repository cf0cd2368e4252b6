import java.nio.file.Files;
import java.nio.file.Paths;

import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.CreateParametersBase;
import matrix.db.JPO;

/**
 * The server's part of running a program: RunProgram <data file> <program> <method> [args...].
 * Arguments "create|composee <type> <name> <policy> <major order> <minor order>" pass packed creation
 * parameters; any others are history records, one an argument, passed as args[0].
 */
public class RunProgram {
    public static void main(String[] args) throws Exception {
        Context context = new Context(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        String[] programArgs = new String[0];
        if (args.length > 3 && args[3].matches("create|composee")) {
            CreateParametersBase parameters = args[3].equals("create") ? new CreateParameters() : new ComposeeParameters();
            parameters.setType(args[4]);
            parameters.setName(args[5]);
            parameters.setRevision("");
            parameters.setPolicy(args[6]);
            parameters.setMajorOrder(Integer.parseInt(args[7]));
            parameters.setMinorOrder(Integer.parseInt(args[8]));
            programArgs = JPO.packArgs(parameters);
        } else if (args.length > 3) {
            programArgs = new String[] {String.join("\n", java.util.Arrays.copyOfRange(args, 3, args.length))};
        }

        Object returned = JPO.invoke(context, args[1], args[2], programArgs);
        if (returned instanceof CreateParametersBase) {
            CreateParametersBase parameters = (CreateParametersBase) returned;
            returned = parameters.getType() + " " + parameters.getName() + " " + parameters.getRevision()
                    + " keep=" + parameters.isKeepRevision();
        }
        System.out.println("returned: " + returned);
        System.out.print(context);
    }
}
