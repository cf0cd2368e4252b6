// Stands in for the versioning services' ENOVersioningVersionImpl: an object's revision as read
// from the data (label is its name, code its revision, maturity its current state).
package com.dassault_systemes.enovia.versioning.core.version;

import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

public class ENOVersioningVersionImpl implements ENOVersioningVersion {
    private final String physicalId;
    private final String type;
    private final String label;
    private final String code;
    private final String policy;
    private final String maturity;

    public ENOVersioningVersionImpl(String physicalId, String type, String label, String code, String policy, String maturity) {
        this.physicalId = physicalId;
        this.type = type;
        this.label = label;
        this.code = code;
        this.policy = policy;
        this.maturity = maturity;
    }

    @Override
    public String getPhysicalId() { return physicalId; }
    public String getType() { return type; }
    public String getLabel() { return label; }
    public String getCode() { return code; }
    public String getPolicy() { return policy; }
    public String getMaturity() { return maturity; }
}
