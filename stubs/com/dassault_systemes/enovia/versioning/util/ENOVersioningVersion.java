// Stands in for the versioning services' ENOVersioningVersion: one revision of an object.
package com.dassault_systemes.enovia.versioning.util;

public interface ENOVersioningVersion {
    String getPhysicalId();
}
