/*
 * Exercises the release triggers of ENOVersioningActionOnRelease_mxJPO on a small in-memory data
 * set. Each trigger gets history records of the form "<key> <events>" or packed job arguments. The
 * outcome is read back from the Context, either as a connection's to-side token or as the whole
 * data text compared with DATA. JUnit 4 builds a new instance per test method, so each test starts
 * from a Context loaded from DATA.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

import org.junit.Test;

public class ActionOnReleaseTriggersTest {
    /**
     * Bus tokens are kind, physical id, type, name, revision, policy and state, and connection
     * tokens are kind, id, relationship, from and to. The closing newline and single spaces make
     * DATA equal to Context.toString() of unchanged data, which the whole-text comparisons need.
     */
    private static final String DATA = String.join("\n",
            "bus W1 Wheel W-100 A.1 Std Released",
            "bus W2 Wheel W-100 A.2 Std Released",
            "bus W3 Wheel W-100 A.3 Std InWork",
            "bus T1 Tire T-100 A.1 Std InWork",
            "bus F1 Frame F-100 A.1 Std InWork",
            "bus F2 Frame F-200 A.1 Std InWork",
            "bus F3 Frame F-300 A.1 Std InWork",
            "bus B1 Bolt B-100 A.1 Std Released",
            "bus N0 Nut N-100 A Std Released",
            "bus N1 Nut N-100 A.2 Std Released",
            "bus S1 Screw S-100 B.3 Std InWork",
            "connection I1 PLMCoreInstance F1 W1",
            "connection I2 PLMCoreInstance F1 W3",
            "connection I3 PLMCoreInstance F2 W1",
            "connection I4 PLMCoreInstance F3 T1\n");

    private final Context context = new Context(DATA);
    private final ENOVersioningActionOnRelease_mxJPO jpo;

    public ActionOnReleaseTriggersTest() throws Exception {
        jpo = new ENOVersioningActionOnRelease_mxJPO(context, new String[0]);
    }

    private String toSide(String connection) throws Exception {
        return context.getEntry("connection", connection)[4];
    }

    @Test
    public void replaceOnReleaseMovesOlderReleasedInstancesThroughTheJob() throws Exception {
        // W1 is the older Released revision (A.1) of W2's Wheel W-100 family, so I1 and I3 are
        // expected to move from W1 to W2, while I2 stays on W3, the later InWork revision.
        assertEquals(0, jpo.replaceOnReleaseTransaction(context, new String[] {"W2_Weight modify|promote"}));
        assertEquals("W2", toSide("I1"));
        assertEquals("W2", toSide("I3"));
        assertEquals("W3", toSide("I2"));
        String[] moved = context.getEntry("connection", "I1");
        // A sixth token appears only when a connection was changed with updatestamp, and equal
        // values show both moves carried the same stamp.
        assertNotNull(moved[5]);
        assertEquals(moved[5], context.getEntry("connection", "I3")[5]);
    }

    @Test
    public void replaceOnReleaseMovesNothingForAnObjectNotReleased() throws Exception {
        assertEquals(0, jpo.replaceOnReleaseTransaction(context, new String[] {"W3 promote"}));
        assertEquals(DATA, context.toString());
    }

    @Test
    public void replaceOnReleaseJobKeepsCommittedMovesWhenALaterObjectFails() throws Exception {
        Map<String, Object> params = new HashMap<>();
        StringList objects = new StringList("W2");
        objects.add("unknown");
        params.put(ENOVersioningActionOnRelease_mxJPO.ARG_OBJECT_ID_LIST, objects);
        assertThrows(Exception.class, () -> jpo.replaceOnReleaseJob(context, JPO.packArgsRemote(params)));
        assertEquals("W2", toSide("I1"));
        assertEquals("W2", toSide("I3"));
    }

    @Test
    public void connectConfigurationRevisionMovesChildrenToTheLastReleasedRevision() throws Exception {
        // Both children of F1 are expected on W2, the last Released Wheel W-100 revision, since
        // A.3 is InWork; I3 hangs off F2 and stays on W1.
        assertEquals(0, jpo.ConnectConfigurationRevisionOnReleaseTransaction(context, new String[] {"F1 promote"}));
        assertEquals("W2", toSide("I1"));
        assertEquals("W2", toSide("I2"));
        assertEquals("W1", toSide("I3"));
    }

    @Test
    public void connectConfigurationRevisionKeepsAChildWithNoReleasedRevision() throws Exception {
        assertEquals(0, jpo.ConnectConfigurationRevisionOnReleaseTransaction(context, new String[] {"F3 promote"}));
        assertEquals("T1", toSide("I4"));
    }

    @Test
    public void revisionAtPromoteDropsTheMinorPart() throws Exception {
        assertEquals(0, jpo.forceRevisionNumberAtPromote(context, new String[] {"B1 promote"}));
        assertEquals("A", context.getEntry("bus", "B1")[4]);
        assertEquals(0, context.getPushes());
    }

    @Test
    public void revisionAtPromoteChangesNothingWhenRefusedOrNotNeeded() throws Exception {
        // N1 (A.2) would drop to A, which N0 already holds, so 1 is expected; S1 is InWork, so 0
        // and no change.
        assertEquals(1, jpo.forceRevisionNumberAtPromote(context, new String[] {"N1 promote"}));
        assertEquals(0, jpo.forceRevisionNumberAtPromote(context, new String[] {"S1 promote"}));
        assertEquals(DATA, context.toString());
    }
}
