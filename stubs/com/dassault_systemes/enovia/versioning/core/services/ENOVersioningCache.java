// Stands in for the versioning services' ENOVersioningCache: versions read by a services instance.
package com.dassault_systemes.enovia.versioning.core.services;

import java.util.HashMap;
import java.util.Map;

import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;

public class ENOVersioningCache {
    private final Map<String, ENOVersioningVersionImpl> versions = new HashMap<>();

    public void putVersionInCache(ENOVersioningVersionImpl version) {
        versions.put(version.getPhysicalId(), version);
    }

    public ENOVersioningVersionImpl getVersionFromCache(String physicalId) {
        return versions.get(physicalId);
    }
}
