// Stands in for the versioning services' ENOVersioningItemVersionHandlerAuthoringConfigurationVersion:
// connects the instances of released objects to their children's last revision in a state.
package com.dassault_systemes.enovia.versioning.core.handler.authoring;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningOptions;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENOVersioningItemVersionHandlerAuthoringConfigurationVersion {
    /** Moves each PLMCoreInstance from the given objects to the last revision in state of its child's family. */
    public static void ComputedDirectReleasedChilConfiguredRevision(Context context, String state, List<String> physicalIds)
            throws MatrixException {
        ENOVersioningItemVersionServices services = new ENOVersioningItemVersionServices();
        ENOVersioningOptions options = new ENOVersioningOptions();
        List<ENOVersioningVersion> versions = new ArrayList<>();
        for (String physicalId : physicalIds) {
            context.getEntry("bus", physicalId);
            for (String[] connection : context.getEntries("connection").values()) {
                if (connection[2].equals("PLMCoreInstance") && connection[3].equals(physicalId)) {
                    String last = services.getLastRevisionPerState(context, connection[4], state, options, versions);
                    if (last != null) {
                        connection[4] = last;
                    }
                }
            }
        }
    }
}
