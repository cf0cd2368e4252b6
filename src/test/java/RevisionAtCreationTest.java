/*
 * Checks the creation hook of both versioning JPOs. Creation parameters for a Wheel are packed as
 * the server packs them and passed to mxMain. The returned parameters are then checked for either
 * a forced revision or the revision left as given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.CreateParametersBase;
import matrix.db.JPO;

import org.junit.Test;

public class RevisionAtCreationTest {
    /**
     * Policy tokens are kind, name, major sequence and minor sequence; orders pick zero-based
     * entries, so major 1 and minor 2 give B and 3, hence "B.3".
     */
    private static final String DATA = "policy Std A,B,C 1,2,3\n";

    /** The mxMain of either JPO. */
    interface Program {
        Object mxMain(Context context, String[] args) throws Exception;
    }

    /** Passes the creation of a Wheel at orders 1 and 2 to the program, packed as the server passes it. */
    private static CreateParametersBase create(Program program, Context context, CreateParametersBase parameters, String policy)
            throws Exception {
        parameters.setType("Wheel");
        parameters.setName("W-100");
        // An empty revision lets the tests tell a forced revision from one left as given.
        parameters.setRevision("");
        parameters.setPolicy(policy);
        parameters.setMajorOrder(1);
        parameters.setMinorOrder(2);
        return (CreateParametersBase) program.mxMain(context, JPO.packArgs(parameters));
    }

    @Test
    public void actionOnReleaseForcesTheComputedRevision() throws Exception {
        Context context = new Context(DATA);
        CreateParametersBase created = create(new ENOVersioningActionOnRelease_mxJPO(context, new String[0])::mxMain,
                context, new ComposeeParameters(), "Std");
        assertEquals("B.3", created.getRevision());
        assertTrue(created.isKeepRevision());
    }

    @Test
    public void computeRevisionForcesTheComputedRevision() throws Exception {
        Context context = new Context(DATA);
        CreateParametersBase created = create(new ENOVersioningComputeRevision_mxJPO(context, new String[0])::mxMain,
                context, new CreateParameters(), "Std");
        assertEquals("B.3", created.getRevision());
        assertTrue(created.isKeepRevision());
    }

    @Test
    public void importAndUnknownPolicyKeepTheGivenRevision() throws Exception {
        // The rpe entry sets IPMLCommandName to IMPORT, and "Unknown" below is no policy in DATA;
        // in both cases, for each JPO, the empty revision is expected to stay and keepRevision to
        // stay false.
        Context imported = new Context(DATA + "rpe IPMLCommandName IMPORT\n");
        Context unknownPolicy = new Context(DATA);
        for (Program program : new Program[] {new ENOVersioningActionOnRelease_mxJPO(null, null)::mxMain,
                new ENOVersioningComputeRevision_mxJPO(null, null)::mxMain}) {
            for (CreateParametersBase created : new CreateParametersBase[] {
                    create(program, imported, new CreateParameters(), "Std"),
                    create(program, unknownPolicy, new CreateParameters(), "Unknown")}) {
                assertEquals("", created.getRevision());
                assertFalse(created.isKeepRevision());
            }
        }
    }
}
