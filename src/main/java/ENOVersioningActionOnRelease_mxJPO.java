import com.dassault_systemes.enovia.versioning.core.exception.ENOVersioningCheckException;
import com.dassault_systemes.enovia.versioning.core.exception.ENOVersioningDBException;
import com.dassault_systemes.enovia.versioning.core.handler.authoring.ENOVersioningItemVersionHandlerAuthoringConfigurationVersion;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningCache;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningOptions;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.TransactionTriggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.CreateParametersBase;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * <p>Class ENOVersioningActionOnRelease_mxJPO provides the following functions.</p>
 * (1) replaceOnReleaseTransaction : Replacement of released objects. <br/>
 * (2) ForceRevisionNumberAtCreation : computes the revision number of a created object. <br/>
 * (3) ConnectConfigurationRevisionOnReleaseTransaction : <p>Perform the automatic connection of the latest valid revision of child objects
 * (4) forceRevisionNumberAtPromote : updates the revision number of promoted objects when required.
 *
 */
public class ENOVersioningActionOnRelease_mxJPO {
    /**
     * Working Logs
     */
    protected final static XLogger _log = XLoggerFactory.getXLogger("ENOVersioning_JPO");

    /**
     * State Released where the job have to be perform
     */
    public final static String  STATE_RELEASED          = "Released";

    /**
     * Field for the list of object physical identifier
     */
    public final static String ARG_OBJECT_ID_LIST   = "OBJECT_ID_LIST";

    /**
     * MQL to move a connection to a new "to" side
     */
    public final static String MQL_REPLACE_CMD = "mod connection $1 to $2 $3 $4";

    /**
     * Path to the physicalId of the instance
     */
    public final static String PATH_TO_REF_INSTANCE   = "to[PLMCoreInstance].physicalid";

    /**
     * Name of the promote event in the history
     */
    public final static String PROMOTE_EVENT      = "promote";

    /**
     * Separator between the object id and the parameter name in history keys
     */
    public final static String DECODE_HISTORY_RECORD       = "_";

    /**
     * Character used to separate the list of events
     */
    public final static String EVENT_SEPARATOR = "\\|";

    /**
     * Shared select list for both trigger methods. It must hold every key read with getSelectData:
     * physicalid, current, type and policy.
     */
    private static StringList basicSelectClause = null;
    static {
        basicSelectClause = new StringList();
        basicSelectClause.add("physicalid");
        basicSelectClause.add("current");
        basicSelectClause.add("type");
        basicSelectClause.add("policy");
    }

    /**
     * ENOVersioningActionOnRelease_mxJPO Constructor
     * 
     * @param context
     * @param args
     * @throws Exception
     */
    public ENOVersioningActionOnRelease_mxJPO (Context context, String[] args) throws Exception {
    }

    /**
     * Main entry point for some other external action
     * @param context
     * @param args
     * @throws Exception
     */
    public Object mxMain(Context context, String[] args) throws Exception {
        _log.trace("<--> ENOVersioningActionOnRelease_mxJPO::mxMain()");
        // Returns the unpacked creation parameters, possibly with a forced revision.
        return ForceRevisionNumberAtCreation(context, args);
    }

    /**
     * Searches for the link between intances affected by the Replace On Release feature
     * and then remove the link and connect it back to the latest revision of the model
     * It is for instance connect back to the latest revision of a Work in Progress Part.
     * @param context
     * @param args
     * @return always return 0  (something else has to be implemented when in error)
     * @throws Exception
     */
    public int replaceOnReleaseTransaction(Context context, String[] args)
        throws Exception
    {
        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseTransaction()");
        int result = 0;

        // Every exception is logged and swallowed, so this method always returns 0, even when no
        // job could be created.
        try {
            StringList list = new StringList();
            // Events of the transaction, per object
            Map paramMap = TransactionTriggerUtil.parseHistory(context, args[0]);
            Set<String> keys = paramMap.keySet();
            Iterator keyItr = keys.iterator();
            while (keyItr.hasNext()) {
                String objectId = (String) keyItr.next();
                String events = (String) paramMap.get(objectId);
                if ( isContentEvent(events, PROMOTE_EVENT) )  {
                    // For History other than compound, the key value is PID_parameterName. We need the PID.
                    int separator = objectId.indexOf(DECODE_HISTORY_RECORD);
                    String objectPhysicalId = (separator > 0) ? objectId.substring(0, separator): objectId;
                    _log.trace("Replace On Release: Transaction Object: {}", objectPhysicalId);

                    BusinessObject busObject = new BusinessObject(objectPhysicalId);
                    BusinessObjectWithSelect busObjectWithSelect = busObject.select(context, basicSelectClause);
                    String physicalId = busObjectWithSelect.getSelectData("physicalid");
                    String state = busObjectWithSelect.getSelectData("current");
                    _log.trace("Replace On Release: Transaction Object State: {} for {}", state ,physicalId);

                    // Only objects whose current state is Released, compared without case, get
                    // queued. Objects promoted to any other state are ignored.
                    if ( STATE_RELEASED.equalsIgnoreCase(state) )  {
                        list.add(physicalId);
                    }
                }
            }

            // No job is created when no promoted object is in Released.
            if (list.size() != 0)  {               
                _log.trace("Replace On Release : List of Objects Eligible to create Job : {}", list);

                Map params = new HashMap();
                params.put(ARG_OBJECT_ID_LIST, list);
                // The list travels to the job as packed strings. replaceOnReleaseJob unpacks it
                // and casts ARG_OBJECT_ID_LIST to StringList, so the value must stay a StringList.
                String[] mainParams = JPO.packArgsRemote(params);

                // create the cleanup Job
                Job cleanJob = new Job("ENOVersioningActionOnRelease",
                        "replaceOnReleaseJob",
                        mainParams,
                        true);
                cleanJob.setTitle("Replace On Release");
                cleanJob.setDescription("Replace the latest revised and released object");
                cleanJob.setAllowreexecute("Yes");
                cleanJob.setActionOnCompletion("Archive");
                cleanJob.setNotifyOwner("No");
                cleanJob.setProgressPercent(0);
                cleanJob.createAndSubmit(context);
                // execute the Job
                cleanJob.setStartDate(context);
            }
        } catch (Exception e) {
            _log.trace("ERROR: Exception occurred while creating the Job: {}", e);
            e.printStackTrace();
        }
        _log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseTransaction() --> {}",result);
        return result;
    }

    /**
     * Return true if the input event is present in history of the object
     * @param events : History to analyze
     * @param eventName : Event to check
     * @return boolean : Set to <code>TRUE</code> when present
     */
    public boolean isContentEvent(String events, String eventName) {
        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::isContentEvent({},{})",events,eventName);
        boolean result = false;
        // Null or empty history gives false. The separator is a regex, hence the escaped pipe.
        // Matching uses startsWith, so any event whose text begins with eventName counts; for
        // example "modify|promote x" matches "promote".
        if ((null != events) && !events.isEmpty())  {
            String[] eventArray = events.split(EVENT_SEPARATOR);
            for (String event: eventArray) {
                if (event.startsWith(eventName)) {
                    result = true;
                    break;
                }
            }
        }
        _log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::isContentEvent() --> {}", result);
        return result;
    }

    /**
     * Execute the replacement of linked objects by the latest revision of the input object.
     * @param context
     * @param args
     * @throws Exception
     */
    public void replaceOnReleaseJob(Context context, String[] args)
        throws Exception
    {
        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseJob()");
        // The same options are passed to getLastRevisionPerState for every object.
        ENOVersioningOptions options = new ENOVersioningOptions();
        options.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_SYSTEM_ATTRIBUTES, true);
        options.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_ISLASTVERSION,true);

        ENOVersioningItemVersionServices itemServices = new ENOVersioningItemVersionServices();
        try {
            Map paramMap = (HashMap) JPO.unpackArgs(args);
            StringList objectList = (StringList) paramMap.get(ARG_OBJECT_ID_LIST);

            _log.trace(" + Eligible objects : {}", objectList);

            if (objectList != null && !objectList.isEmpty()) {
                //start the transaction
                context.start(true);
                // One stamp per job run: every connection rerouted by this run carries the same
                // updatestamp value.
                String timeStamp = UUID.getNewUUIDHEXString();
                StringList connectionIds = new StringList();
                List<ENOVersioningVersion> listOfVersions = new ArrayList<ENOVersioningVersion>();

                StringList selects = new StringList(PATH_TO_REF_INSTANCE);

                for (Iterator<String> iter = objectList.iterator(); iter.hasNext();) {
                    String objectPhysicalId = iter.next();
                    _log.trace(" + Processed Object Physical ID: {}", objectPhysicalId);

                    // Last revision of the object in the Released maturity state
                    String lastReleasedRevision = itemServices.getLastRevisionPerState(context, 
                                                                                objectPhysicalId,
                                                                                STATE_RELEASED,
                                                                                options,
                                                                                listOfVersions);
                    // If no released revision is available, the object is considered to be replaced
                    // by the object itself.
                    if ( ((null == lastReleasedRevision) || lastReleasedRevision.isEmpty())) 
                    {
                        lastReleasedRevision = objectPhysicalId;
                    }

                    // Cleared for each object so that connections collected for the previous
                    // object are not rerouted to this object's target.
                    connectionIds.clear();
                    // Collect the instances connected to the other revisions
                    for (Iterator<ENOVersioningVersion> iterRev = listOfVersions.iterator(); iterRev.hasNext();) {
                        ENOVersioningVersion version = iterRev.next();
                        String releasedBOId = version.getPhysicalId();
                        _log.trace(" + Revision's PhysicalId: {}",releasedBOId);
                        // The target revision keeps its own instances
                        if ( lastReleasedRevision.equals(releasedBOId) ) {
                            continue;
                        }

                        BusinessObject releasedRev    = new BusinessObject(releasedBOId);
                        BusinessObjectWithSelect busWithSel = releasedRev.select(context, selects, false);
                        // Physical ids of the PLMCoreInstance connections whose "to" side is this
                        // revision. These are the connections moved to the target revision.
                        StringList connectIdList = busWithSel.getSelectDataList(PATH_TO_REF_INSTANCE);
                        if ((null != connectIdList) && !connectIdList.isEmpty()) {
                            connectionIds.addAll(connectIdList);
                            _log.trace(" + Number of instances to reroute: {}",connectIdList.size());
                        }
                    }

                    _log.trace(" +  Relationship physical Id list of connected objects: {}",connectionIds.size());
                    if (!connectionIds.isEmpty()) {
                        MQLCommand mqlCmd = new MQLCommand();
                        for (Iterator itr = connectionIds.iterator(); itr.hasNext();)
                        {
                            String connectionId = (String) itr.next();
                            _log.trace(" + Relationship id to be modified {} to latest released revision {}", connectionId, objectPhysicalId);
                            // mod connection $1 to $2 $3 $4; 
                            // $1 id relationship to modify;
                            // $2 the new "to" side of the relationship
                            // $3 the updatestamp keyword;
                            // $4 value of the stamp
                            mqlCmd.executeCommand(context, 
                                    MQL_REPLACE_CMD, 
                                    new String[]{connectionId, lastReleasedRevision, "updatestamp", timeStamp});
                        }
                        // Commits each object's rerouting as soon as it is done and opens a new
                        // transaction for the next object, so a later failure cannot undo
                        // connections already moved. Objects with nothing to reroute skip this and
                        // wait for the final commit.
                        if (!context.commitWithCheck()) {
                            throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.CommitFailed");
                        }
                        context.start(true);
                    }
                }

                // Closes the last transaction opened above and commits objects that had nothing to
                // reroute.
                if (!context.commitWithCheck()) {
                    throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.CommitFailed");
                }
            }
        } catch (Exception e) {
            // Abort discards only the work since the last commit; objects already committed stay
            // rerouted. The exception is rethrown so the job fails and can be re-executed, which
            // reruns the whole list.
            context.abort();
            _log.trace("ERROR: Exception occurred while executing Job of Replace On Release. Fix the issue and re-execute the Job: {}", e);
            e.printStackTrace();
            throw e;
        }
        _log.trace("<-- ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseJob()");

    }

    /**
     * Override the TO PLMCoreRepresentation connection according to the configuration that are built
     * in the 3D Instances
     * @param context User Context.
     * @param args Promoted ID File entry in position "0"
     * @return always return 0  (something else has to be implemented when in error)
     * @throws Exception
     */
    public int ConnectConfigurationRevisionOnReleaseTransaction(Context context, String[] args) 
            throws Exception 
    {
        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::ConnectConfigurationRevisionOnReleaseTransaction()");
        int result = 0;
        Map paramMap = TransactionTriggerUtil.parseHistory(context, args[0]);
        Set<String> keys = paramMap.keySet();
        Iterator keyItr = keys.iterator();
        List<String> objectIds = new ArrayList<String>(); 

        while (keyItr.hasNext()) {
            String objectId = (String) keyItr.next();
            String events = (String)paramMap.get(objectId);

            if ( isContentEvent(events, PROMOTE_EVENT) )  
            {
                // For History other than compound, the key value is PID_parameterName. We need the PID.
                int separator = objectId.indexOf(DECODE_HISTORY_RECORD);
                // A key made only of an object id is used whole. An empty key is skipped below.
                String objectIdFromTransaction = (separator > 0) ? objectId.substring(0, separator): objectId;
                _log.trace("* Transaction Object on promote event: {}", objectIdFromTransaction);
                if (!objectIdFromTransaction.isEmpty()) {
                    objectIds.add(objectIdFromTransaction);
                }
            } 
        }
        if (!objectIds.isEmpty()) {
            // All promoted objects are passed whatever their current state, unlike
            // replaceOnReleaseTransaction. Exceptions are not caught here and reach the caller.
            ENOVersioningItemVersionHandlerAuthoringConfigurationVersion.ComputedDirectReleasedChilConfiguredRevision(context, "Released", objectIds);
        }
        _log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::ConnectConfigurationRevisionOnReleaseTransaction() --> {}", result);
        return result;
    } 

    /**
     * Computes the revision number of an object at creation.
     * 
     * Implementation: 
     *  1 - Compute the revision number
     *  2 - If the revision value is set then this revision is set within the creation parameters
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param args Multiple entries 
     *         CreateParameters or ComposeeParameters object in position "0" 
     * @return the unpacked parameters
     * @throws Exception if the operation fails
     */
    public Object ForceRevisionNumberAtCreation(Context context, String[] paramArgs) 
            throws Exception 
    {
        // Unpack the creation parameters
        Object args = JPO.unpackArgs(paramArgs);
        if (args == null) {
            return args;
        }

        // During IMPORT the requested revision is kept and no revision is computed.
        String sModeOfOperation = PropertyUtil.getGlobalRPEValue(context, "IPMLCommandName");

        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::ForceRevisionNumberAtCreation(Context: {})", sModeOfOperation);
        if ((sModeOfOperation != null) && "IMPORT".equalsIgnoreCase(sModeOfOperation)) {
            return args;
        }

        try {
            CreateParametersBase createParameter = null;
            // Any other unpacked type is returned unchanged.
            if (args instanceof  CreateParameters) {
                createParameter = (CreateParameters) args;
            } else if (args instanceof ComposeeParameters) {
                createParameter = (ComposeeParameters) args;
            }
            if (createParameter == null) {
                return args;
            }

            String  Policy     = createParameter.getPolicy();
            String  sType      = createParameter.getType();
            int     majorOrder =  createParameter.getMajorOrder();
            int     minorOrder =  createParameter.getMinorOrder();

            // Guarded so that getRevision and getName are only called when trace is enabled.
            if (_log.isTraceEnabled()) {
                _log.trace(" + Policy name: {} / input revision #: <{}> for {} - {}",Policy,createParameter.getRevision(),sType,createParameter.getName());
                _log.trace("majorOrder : {} / minorOrder : {}",majorOrder,minorOrder);
            }

            ENOVersioningItemVersionServices itemServices = new ENOVersioningItemVersionServices();
            String revision = itemServices.computeRevisionNumberAtCreation(context, sType, Policy, majorOrder, minorOrder);

            // A null or empty result leaves the revision given by the caller untouched. Otherwise
            // the computed value is set and flagged to be kept.
            if (revision != null && !revision.isEmpty()) {
                createParameter.setRevision(revision);
                createParameter.setKeepRevision(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        _log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::ForceRevisionNumberAtCreation()");
        // The same object is returned, now carrying the computed revision, so the caller reads the
        // change from it.
        return args;
    }

    /**
     * Updates the revision number of the promoted objects when their new maturity requires it.
     * @param context
     * @param args      Promote
     * @return 0 on success, 1 on error
     * @throws Exception
     */
    public int forceRevisionNumberAtPromote(Context context, String[] args) 
        throws Exception 
    {
        int iExecution = 0;
        // The tenant is only used in the trace below; an empty value shows as ON_PREMISE_TENANT.
        String sTenant = context.getTenant();
        if (null == sTenant || sTenant.isEmpty()) {
            sTenant = "ON_PREMISE_TENANT";
        }
        _log.trace(" --> ENOVersioningActionOnRelease_mxJPO::forceRevisionNumberAtPromote(sTenant: {})", sTenant);

        try {
            // Counts objects needing a revision update. It is only used in trace output.
            int iCompteur = 0;
            List<String> objectIds   = null;
            String       sRevision   = null;
            ENOVersioningItemVersionServices itemServices = new ENOVersioningItemVersionServices();
            Map<String,String> paramMap = TransactionTriggerUtil.parseHistory(context, args[0]);
            Set<String> keys = paramMap.keySet();
            Iterator keyItr = keys.iterator();
            while (keyItr.hasNext()) {
                String sOid = (String) keyItr.next();
                String events = paramMap.get(sOid);

                if (isContentEvent(events, PROMOTE_EVENT)) {
                    // For History other than compound, the key value is PID_parameterName. We need the PID.
                    int separator = sOid.indexOf(DECODE_HISTORY_RECORD);
                    String objectIdFromTransaction= (separator > 0) ? sOid.substring(0, separator): sOid;

                    BusinessObjectWithSelect busWithSel = new BusinessObject(objectIdFromTransaction).select(context, basicSelectClause);
                    String sPID     = busWithSel.getSelectData("physicalid");
                    String sState   = busWithSel.getSelectData("current");
                    String sType    = busWithSel.getSelectData("type");
                    String sPolicy  = busWithSel.getSelectData("policy");
                    _log.trace("+  Object {} promoted ==> Maturity {} / Policy: {} / Type: {}", sPID, sState, sPolicy, sType);
                    int iResult =  itemServices.checkNewRevisionNumberAtPromote(context, sType ,sPolicy, sState, sPID);
                    /* Possible values
                     *  0: do not change the version number
                     *  1: change the version number (correct promotion)
                     * >1: the promotion is not authorized
                     */                         
                    if (iResult == 1) {
                        iCompteur++;
                        _log.trace(" + {}: Object {} is Promote to a maturity state {} that required revision # update",iCompteur,sPID,sState);
                        // Created only when at least one object needs an update, so the null check
                        // below skips the context push otherwise.
                        if (objectIds == null) {
                            objectIds = new ArrayList<String>(10);
                        }
                        objectIds.add(sPID);
                    } else if (iResult > 1) {
                        _log.trace("ERROR: Promote Object {} to {} maturity state is not authorized", sPID, sState);
                        throw new ENOVersioningCheckException(context,
                                "NonLinearVersioning.Error.PromoteNotAuthorized",
                                new String[]{STATE_RELEASED, STATE_RELEASED, sRevision, sPID});
                    } else {
                        _log.trace("INFO: Promote Object {} to {} maturity state authorized & do not required any revision # update",sPID,sState);
                    }
                }
            }

            // Update the revision of the objects that require it
            if (objectIds != null && objectIds.size() != 0) {
                try {
                    // Revision updates run under a pushed context. The finally below always pops
                    // it, so the caller's user is restored even when an update fails.
                    ContextUtil.pushContext(context, null, null, null);
                } catch (FrameworkException e) {
                    throw new ENOVersioningDBException(context, "NonLinearVersioning.Error.PushContext", e);
                }
                try {
                    MQLCommand mqlCmd = new MQLCommand();
                    // Versions are looked up in the cache of the itemServices instance that did
                    // the checks above, not in a fresh instance.
                    ENOVersioningCache versionCache = itemServices.getCache();

                    for (String sOid: objectIds) {
                        sRevision =  null;
                        _log.trace("+ Candidate to Secondary part removal: {}",sOid);
                        // A missing cache entry makes the next line throw, and the method returns
                        // 1.
                        ENOVersioningVersionImpl version = versionCache.getVersionFromCache(sOid);

                        String sPolicy  = (String) version.getPolicy();
                        String sType    = version.getType();
                        String sName    = version.getLabel();
                        String sCode    = version.getCode();
                        String sState   = version.getMaturity();

                        _log.trace("+ Object {} - {} - {} (Policy: {}) try to remove secondary group for maturity {}",sType, sName, sCode, sPolicy, sState);
                        sRevision =  itemServices.computeNewRevisionNumberAtPromote(context, sType, sPolicy, sState, sOid);
                        _log.trace("+ Proposed revision #: {}",sRevision);
                        // Keeps the current name and sets only the new revision. A null or empty
                        // proposal leaves the object unchanged.
                        if (sRevision != null && !sRevision.isEmpty()) {
                                // mod bus $1 name $2 revision $3
                                // $1 id of the object to modify
                                // $2 the name of the object
                                // $3 the new revision
                                mqlCmd.executeCommand(context, "modify bus $1 name $2 revision $3",
                                        new String[] { sOid, sName, sRevision });
                        }
                    }
                } finally {
                    // Pop the context at the end of the function
                    try {
                        ContextUtil.popContext(context);
                    } catch (MatrixException e) {
                        // A pop failure thrown from this finally replaces any exception raised by
                        // the updates above.
                        throw new ENOVersioningDBException(context, "NonLinearVersioning.Error.PopContext", e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an unauthorized promotion or a pop failure, is reported only
            // as 1 and is not rethrown.
            iExecution = 1;
            e.printStackTrace();
        }

        _log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::forceRevisionNumberAtPromote() ==> {}", iExecution);
        return iExecution;
    }
}
