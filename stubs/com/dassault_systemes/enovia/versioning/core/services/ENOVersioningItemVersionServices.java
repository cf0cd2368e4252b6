// Stands in for the versioning services' ENOVersioningItemVersionServices: the revision rules, on
// the Context's data. An object's family is the objects of its type and name, in the data's order.
package com.dassault_systemes.enovia.versioning.core.services;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningOptions;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENOVersioningItemVersionServices {
    private final ENOVersioningCache cache = new ENOVersioningCache();

    public ENOVersioningCache getCache() {
        return cache;
    }

    /** The policy's major sequence entry at majorOrder, a dot, its minor one at minorOrder; null for a policy not in the data. */
    public String computeRevisionNumberAtCreation(Context context, String type, String policy, int majorOrder, int minorOrder) {
        String[] sequences = context.getEntries("policy").get(policy);
        if (sequences == null) {
            return null;
        }
        return sequences[2].split(",")[majorOrder] + "." + sequences[3].split(",")[minorOrder];
    }

    /** Fills versions with the family's revisions in state and returns the last one's physical id, or null. */
    public String getLastRevisionPerState(Context context, String physicalId, String state,
            ENOVersioningOptions options, List<ENOVersioningVersion> versions) throws MatrixException {
        versions.clear();
        String last = null;
        for (ENOVersioningVersionImpl version : family(context, physicalId)) {
            if (version.getMaturity().equalsIgnoreCase(state)) {
                versions.add(version);
                last = version.getPhysicalId();
            }
        }
        return last;
    }

    /** 0: no new revision; 1: the revision drops its minor part; 2: refused, the family already holds that major revision. */
    public int checkNewRevisionNumberAtPromote(Context context, String type, String policy, String state, String physicalId)
            throws MatrixException {
        ENOVersioningVersionImpl version = version(context.getEntry("bus", physicalId));
        cache.putVersionInCache(version);
        if (!"Released".equalsIgnoreCase(state) || !version.getCode().contains(".")) {
            return 0;
        }
        String major = majorPart(version.getCode());
        for (ENOVersioningVersionImpl revision : family(context, physicalId)) {
            if (revision.getCode().equals(major)) {
                return 2;
            }
        }
        return 1;
    }

    public String computeNewRevisionNumberAtPromote(Context context, String type, String policy, String state, String physicalId) {
        return majorPart(cache.getVersionFromCache(physicalId).getCode());
    }

    private static String majorPart(String revision) {
        return revision.split("\\.", 2)[0];
    }

    private static List<ENOVersioningVersionImpl> family(Context context, String physicalId) throws MatrixException {
        String[] object = context.getEntry("bus", physicalId);
        List<ENOVersioningVersionImpl> family = new ArrayList<>();
        for (String[] other : context.getEntries("bus").values()) {
            if (other[2].equals(object[2]) && other[3].equals(object[3])) {
                family.add(version(other));
            }
        }
        return family;
    }

    private static ENOVersioningVersionImpl version(String[] object) {
        return new ENOVersioningVersionImpl(object[1], object[2], object[3], object[4], object[5], object[6]);
    }
}
