import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.CreateParametersBase;
import matrix.db.JPO;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Mirrors ForceRevisionNumberAtCreation of ENOVersioningActionOnRelease_mxJPO. A change to one is
 * not carried over to the other.
 */
public class ENOVersioningComputeRevision_mxJPO {

    /**
     * Class working Logs
     */
    protected final static XLogger _log = XLoggerFactory.getXLogger("ENOVersioning_JPO");

    /**
     * ENOVersioningComputeRevision_mxJPO Constructor
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param args Nothing 
     * @throws Exception if the operation fails
     */
    public ENOVersioningComputeRevision_mxJPO(Context context, String[] args) throws Exception {
        /* No op constructor */
    }

    /**
     * Return the argument as the result must be done in each place it is used
     *  
     * @param context
     * @param args
     * @return
     * @throws Exception
     */
    public Object mxMain(Context context, String[] args) throws Exception {
        _log.trace("<--> ENOVersioningComputeRevision_mxJPO::mxMain()");
        // The only way into the creation logic, because ForceRevisionNumberAtCreation is private.
        return ForceRevisionNumberAtCreation(context,args);
    } 

    /**
     * Computes the revision number of an object at creation and sets it in the creation parameters.
     *  
     * @param context the eMatrix <code>Context</code> object
     * @param args Multiple entries 
     *         <code>CreateParameters</code> or <code>ComposeeParameters</code> object in position "0" 
     * @return the unpacked parameters
     * @throws Exception if the operation fails
     */
    private  Object ForceRevisionNumberAtCreation(Context context, String[] paramArgs) 
            throws Exception
    {
        // Unpack the creation parameters
        Object args = JPO.unpackArgs(paramArgs);
        // A null unpack result is returned as is.
        if (args == null) {
            return args;
        }
        
        String sModeOfOperation = PropertyUtil.getGlobalRPEValue(context,"IPMLCommandName");

        _log.trace(" --> ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation(Context: {})", sModeOfOperation);
        // During IMPORT the requested revision is kept and nothing is computed.
        if ((sModeOfOperation != null) && "IMPORT".equalsIgnoreCase(sModeOfOperation)) {
            return args;
        }

        try {
            CreateParametersBase createParameter = null;
            if (args instanceof  CreateParameters) {
                createParameter = (CreateParameters) args;
            } else if (args instanceof ComposeeParameters) {
                createParameter = (ComposeeParameters) args;
            }
            // Parameters of any other type are returned unchanged.
            if (createParameter == null) {
                return args;
            }

            String  Policy     = createParameter.getPolicy();
            String  sType      = createParameter.getType();
            int     majorOrder =  createParameter.getMajorOrder();
            int     minorOrder =  createParameter.getMinorOrder();

            if (_log.isTraceEnabled()) {
                _log.trace(" + Policy name: {} / input revision #: <{}> for {} - {}"
                        ,Policy,createParameter.getRevision(),sType,createParameter.getName());
                _log.trace("majorOrder : {} / minorOrder : {}",majorOrder,minorOrder);
            }

            ENOVersioningItemVersionServices itemServices = new ENOVersioningItemVersionServices();
            String revision = itemServices.computeRevisionNumberAtCreation(context, sType, Policy, majorOrder, minorOrder);

            // A null or empty result keeps the caller's revision. Otherwise the computed value is
            // set and flagged to be kept.
            if (revision != null && !revision.isEmpty()) {
                createParameter.setRevision(revision);
                createParameter.setKeepRevision(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        _log.trace(" <-- ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation()");
        // Returns the same object the caller passed in packed form, now holding any forced
        // revision.
        return args;
    } 

}
