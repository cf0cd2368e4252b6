// Stands in for the server's matrix.db.CreateParametersBase: the parameters of an object's creation.
package matrix.db;

import java.io.Serializable;

public class CreateParametersBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String revision;
    private String policy;
    private int majorOrder;
    private int minorOrder;
    private boolean keepRevision;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRevision() { return revision; }
    public void setRevision(String revision) { this.revision = revision; }
    public String getPolicy() { return policy; }
    public void setPolicy(String policy) { this.policy = policy; }
    public int getMajorOrder() { return majorOrder; }
    public void setMajorOrder(int majorOrder) { this.majorOrder = majorOrder; }
    public int getMinorOrder() { return minorOrder; }
    public void setMinorOrder(int minorOrder) { this.minorOrder = minorOrder; }
    public boolean isKeepRevision() { return keepRevision; }
    public void setKeepRevision(boolean keepRevision) { this.keepRevision = keepRevision; }
}
