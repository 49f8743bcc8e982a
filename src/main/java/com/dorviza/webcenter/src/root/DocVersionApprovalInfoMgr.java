/*
 * Manages the approval stages of document versions. It starts the next stage of a rule, stops or
 * finds running stages, carries stage records over from an earlier version of the same document,
 * computes stage due dates, and runs approval queries for one document. startNextStage is the main
 * path. It resolves the document's single project and rule, then either inherits stages from the
 * latest earlier version that has stages or picks the counter after the version's saved stages. It
 * then expands approver groups, checks approvers, fills to-do lists and saves the stage as started
 * (cycle state 1) before updating the doc version. Most methods are static and create their DB
 * helpers per call, so the only shared state is the logger and the project attribute helper.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.exceptions.ApprovalCycleAlreadyStarted;
import com.dorviza.webcenter.exceptions.ApprovalErrorTags;
import com.dorviza.webcenter.exceptions.ApproversWithoutViewPermissionsException;
import com.dorviza.webcenter.exceptions.InvalidApprovalRuleException;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;
import com.dorviza.webcenter.exceptions.StageContainsPlaceholdergroupException;
import com.dorviza.webcenter.forwardaction.ForwardActionFeedbackWrapper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocVersionApprovalInfoMgr extends BaseMgr {

    /**
     * Used only by getDocVersionsApprovalInfo and getUsedDocVersions, which log an SQL or other
     * failure at SEVERE and then rethrow it.
     */
    private static final Logger _logger = LogMgr.getLogger(DocVersionApprovalInfoMgr.class);
    /**
     * One static instance is shared by every call; getDueDate reads attribute-based due dates
     * through it whenever a rule or stage carries a due date attribute ID in ID format.
     */
    private static ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();

    /**
     * Copies qualifying stage records of an earlier version onto the version the rule is bound to,
     * and returns the counter of the first stage still to run. Returns early, with that stage's
     * counter, at the first qualifying record whose counter no longer matches a same-named stage
     * in the rule, or whose stage is the one to start. Records copied before that point stay
     * saved. stageToStart must not be null once any record qualifies, because it is compared
     * unguarded.
     */
    private static int inheritStages(AppContext ctx, ComplexApprovalRule cAppRule,
                                     Vector<DocVersionApprovalInfo> previousStages, boolean inheritLastStage,
                                     String stageToStart, Boolean workflowManaged) throws SQLException, Exception {
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();

        // Nothing to inherit, so the caller starts at the rule's first stage.
        if (previousStages == null)
        {
            return 1;
        }

	    // The rule is patched first so the stage-at-counter checks below compare against a rule
	    // that already holds any stage borrowed from the earlier version's rule.
	    cAppRule = adaptRuleToPreviousStages(ctx, cAppRule, previousStages, stageToStart, workflowManaged);
        // Starts at 1 and grows by one per qualifying record, so it ends as the next counter to
        // run. Example: three previous records, counters 1 and 2 in cycle state 2, counter 3 in
        // state 1. Counters 1 and 2 are copied and 3 is returned.
        int stageCounter=1;
        for (int i=0; i<previousStages.size(); i++)
        {
            // We must inherit the APPROVED or PENDING stages.
            DocVersionApprovalInfo appInfo=getStageWithCounter(previousStages, i+1);
            // Example: three records all in cycle state 2 where counter 3 is not approved and
            // inheritLastStage is false. Only counters 1 and 2 qualify, the loop ends normally and
            // 3 is returned, so the last stage runs again.
            if ((appInfo.getApprovalCycleState()==2) && /* We inherit only stages in cycle state 2 */
                    ((appInfo.getStageCounter()!=previousStages.size()) || /* If we are on the last stage, only inherit when the stage has been finished will all approval stages approved */
                            (appInfo.isStageApproved()) ||
                            (inheritLastStage)) /* Parent version is in final approval stage */
            ) {

                stageCounter++;
                // Stage of the current rule at the same one-based counter; null when the rule has
                // fewer stages than the earlier version had.
                ComplexApprovalStage currentStage=cAppRule.getStageAtCounter(i+1);
                // If on last stage and currentStage is null : The last stage of the rule has been removed, because inherit only when the stage has been finished will all approval stages approved
                if (currentStage == null || !(currentStage.name().equalsIgnoreCase(appInfo.getStageName())) || stageToStart.equalsIgnoreCase(appInfo.getStageName())) {
                    /* this stage is pointing to a different stage in currentRule or is the stage to start,
                     * lets not reuse it and continue from this stage counter
                     * */
                    return i+1;
                }
                // Keeps the earliest origin: a record that is already a copy keeps its CopiedFrom,
                // so a chain of copies points back to the first record. getUsedDocVersions follows
                // this column.
                String copiedFrom = appInfo.getStageCopiedFrom();
                if ((copiedFrom == null) || (copiedFrom.length() == 0)) {
                    appInfo.setStageCopiedFrom(appInfo.getObjectID());
                }
                // The record object from previousStages is changed in place: its ID is cleared and
                // its doc version and stage IDs are repointed, so the save below stores it under
                // the new version and rule. The caller's list therefore holds the altered records
                // afterwards.
                appInfo.setObjectID(null);
                appInfo.setDocVersionID(cAppRule.docVersionID());
                appInfo.setOverdueNotificationSent(false);
                ComplexApprovalStage stage = cAppRule.getStageAtCounter(i + 1);
                appInfo.setStageID(stage.getObjectID());
                String statusID = appInfo.getApprovalState();
                // Two state IDs are replaced by other IDs before saving; every other state ID is
                // copied unchanged.
                if (statusID.equalsIgnoreCase("00001_0000000006")) {
                    statusID = "00001_0000000003";
                }
                if (statusID.equalsIgnoreCase("00001_0000000007")) {
                    statusID = "00001_0000000005";
                }
                appInfo.setApprovalState(statusID);
                docVersionApprovalInfoDB.save(ctx, appInfo);
            }
        }
        // Reached only when no qualifying record forced an early return.
        return stageCounter;
    }

    /**
     * Patches the current rule in place where an earlier version's stage at some counter is
     * missing from it entirely, by borrowing that counter's stage from the earlier version's rule.
     * A stage that only moved to another counter is left as it is; inheritStages then stops at
     * that counter. Returns the same rule object, saved only when changed.
     */
    private static ComplexApprovalRule adaptRuleToPreviousStages(AppContext ctx, ComplexApprovalRule cAppRule, Vector<DocVersionApprovalInfo> previousStages, String stageToStart, Boolean workflowManaged) throws SQLException, Exception {
	    if (previousStages == null){
		    return cAppRule;
	    }
	    ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
	    ComplexApprovalRule rulePreviousVersion=null;
		// Stops before the final previous record, so only earlier counters can be patched.
		for (int i=0; i<previousStages.size()-1; i++)
		{
			// We must inherit the APPROVED or PENDING stages.
			DocVersionApprovalInfo appInfo=getStageWithCounter(previousStages, i+1);
			// The stage to start and every stage after it are left untouched. This comparison is
			// case-sensitive, while the name comparisons that follow ignore case.
			if (stageToStart!=null && stageToStart.equals(appInfo.getStageName())) {
				break;
			}
			ComplexApprovalStage stage = cAppRule.getStageAtCounter(i + 1);
			boolean stageExistInCurrentRule = (cAppRule.getStageByName(appInfo.getStageName()) != null);
			// Both conditions must hold: the counter holds no stage of that name, and no stage of
			// that name exists anywhere in the rule.
			if((stage == null || !(stage.name().equalsIgnoreCase(appInfo.getStageName()))) && !stageExistInCurrentRule){
				// Loaded lazily, once, from the doc version of the first mismatching record, and
				// reused for every later mismatch.
				if(rulePreviousVersion == null){
					rulePreviousVersion = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx,null,null,null,appInfo.getDocVersionID());
				}
				if (rulePreviousVersion == null){
					throw new Exception("Cannot find rule of previous document version " + appInfo.getDocVersionID());
				}
				ComplexApprovalStage previousStage = rulePreviousVersion.getStageAtCounter(i+1);
				// The index is zero-based while the counter is one-based, hence i for counter i+1.
				cAppRule.setStageAtIndex(previousStage,i);
			}
		}
		// Written back only when isModified reports a change, so a rule needing no patch costs no
		// database write.
		if(cAppRule.isModified())
		{
			complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule, false, workflowManaged);
		}
		return cAppRule;
    }

    /**
     * Linear scan returning the first record whose stage counter equals the given counter; a null
     * vector or no match gives null.
     */
    private static DocVersionApprovalInfo getStageWithCounter(Vector<DocVersionApprovalInfo> stages, int counter)
	{
		if (stages != null)
		{
			for (int i = 0; i < stages.size(); i++)
			{
				DocVersionApprovalInfo appInfo = stages.elementAt(i);
				if (appInfo.getStageCounter() == counter)
				{
					return appInfo;
				}
			}
		}
		return null;
    }
    /**
     * Delegates to the inherited cleanup with this manager's table name and DB helper, passing the
     * age and the running flag through unchanged.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
    {
        cleanup (ctx, age, running, "docVersion_approval_info", new DocVersionApprovalInfoDB());
    }

    /**
     * The lookup is by document ID, so the stopped stage can belong to any version of the
     * document. Returns the record found, already stopped and saved, or null when none exists.
     */
    public static DocVersionApprovalInfo stopOngoingStage(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
    {
        DocVersionApprovalInfoDB docVersionApprovalInfoDB=new DocVersionApprovalInfoDB();
        DocVersionApprovalInfo docVersionAppInfo=docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(ctx,
                docVersion.getDocumentID(), null);

        if (docVersionAppInfo!=null)
        {
            stopStage(ctx, docVersionAppInfo);
        }
        return docVersionAppInfo;
    }

    /**
     * Returns the first loaded record in cycle state 1, or null when the list is null or holds no
     * such record.
     */
    public static DocVersionApprovalInfo getOngoingStage(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
    {
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
        Vector<DocVersionApprovalInfo> stageInfoList = docVersionApprovalInfoDB.loadApprovalStages(ctx,
                docVersion.getObjectID(), true);
        DocVersionApprovalInfo docApprovalInfo = null;
        if (stageInfoList != null)
        {
            for (int i = 0; i < stageInfoList.size(); i++)
            {
                DocVersionApprovalInfo savedDocApprovalInfo = stageInfoList.elementAt(i);
                if (savedDocApprovalInfo.getApprovalCycleState() == 1)
                {
                    docApprovalInfo = savedDocApprovalInfo;
                    break;
                }
            }
        }
        return docApprovalInfo;
    }

    /**
     * A null record is ignored. Otherwise the cycle state is set to 0 and saved before the to-do
     * entries for the record's project and doc version are marked deleted.
     */
    public static void stopStage(AppContext ctx, DocVersionApprovalInfo docApprovalInfo) throws SQLException, Exception {
        DocVersionApprovalInfoDB docVersionApprovalInfoDB=new DocVersionApprovalInfoDB();
        if (docApprovalInfo != null)
        {
            docApprovalInfo.setApprovalCycleState((short) 0);
            docVersionApprovalInfoDB.save(ctx, docApprovalInfo);
            UserToDoDB userToDoDB=new UserToDoDB();
            userToDoDB.markAsDeleted(ctx, docApprovalInfo.getProjectID(), docApprovalInfo.getDocVersionID(), null);
        }
    }

    /**
     * Only the first loaded stage is inspected. The result is true when its workflow task ID has
     * ID format, and false when no stages are loaded.
     */
    public static boolean isWorkflowManagedApproval(AppContext ctx, String docVersionID) throws SQLException
    {
        boolean workflowManaged = false;
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
        Vector<DocVersionApprovalInfo> startedStages = docVersionApprovalInfoDB.loadApprovalStages(ctx, docVersionID, true);
        if (startedStages != null && startedStages.size() > 0)
        {
            DocVersionApprovalInfo startedStage = startedStages.get(0);
            workflowManaged = IdGenerator.isIDFormat(startedStage.getWorkflowTaskID());
        }
        return workflowManaged;
    }

    /**
     * Set and update the DueDate of the given docVersion.
     * */
    public static void changeDocVersionDueDate(AppContext ctx, DocVersion docVersion, Timestamp versionDueDate) throws SQLException, Exception {
        ProjectDocMgrDB projectDocMgrDB=new ProjectDocMgrDB();
        Vector<ProjectDoc> projectList=new Vector<ProjectDoc>();
        projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectList);
        String projectID=null;
        String folderID=null;
        // A project is resolved only when the document lies in exactly one project; with none or
        // several the method returns without changing anything.
        if (projectList!=null && projectList.size()==1)
        {
            ProjectDoc projDoc=(ProjectDoc) projectList.elementAt(0);
            projectID=projDoc.getProjectID();
            folderID=projDoc.getFolderID();
        }
        if(projectID==null)
            return;

        ComplexApprovalStageDB stageDB=new ComplexApprovalStageDB();
        ComplexApprovalRuleDB ruleDB=new ComplexApprovalRuleDB();
        ComplexApprovalRule rule=ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID,folderID,docVersion.getDocumentID(),
                docVersion.getObjectID());
        // Without a rule no due date can be changed, so the call fails with a tagged remote
        // exception.
        if(rule==null)
        {
            throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_RULE_NOT_LOADED);
        }

        // Option 0: the rule and every one of its stages get the same new date. The rule is saved
        // before the stages, so a null stage list leaves a saved rule with its stages untouched.
        if(rule.dueDateOption() == 0)
        {
            rule.setDueDate(versionDueDate);
            ruleDB.saveComplexAppRule(ctx, rule);
                // Change stage due dates as well.
                Vector<ComplexApprovalStage> stages = stageDB.loadStagesOfApprovalRule(ctx, rule.getObjectID());
                if (stages == null)
                {
                    return;
                }
                for (int i = 0; i < stages.size(); i++)
                {
                    ComplexApprovalStage stage = (ComplexApprovalStage) stages.elementAt((int) i);
                    stage.setDueDate(versionDueDate);
                    stageDB.update(ctx, stage);
                }
        }
        else
        {
            // Option 2: the stages keep their relative spacing unless the rule's last stage has no
            // due date.
            if(rule.dueDateOption() == 2)
            {
                    Vector<ComplexApprovalStage> stages = stageDB.loadStagesOfApprovalRule(ctx, rule.getObjectID());
                    if (stages == null)
                    {
                        return;
                    }
                    // The last stage's current due date is the reference point for the shift
                    // below.
                    Timestamp dueDateLastStage = rule.getLastStage().dueDate();

                    // Without a reference date, the method falls back to the option 0 behaviour of
                    // one shared date.
                    if (dueDateLastStage == null)
                    {
                        // no due date on the last stage of the rule
                        rule.setDueDate(versionDueDate);
                        ruleDB.saveComplexAppRule(ctx, rule);
                        for (int i = 0; i < stages.size(); i++)
                        {

                            ComplexApprovalStage stage = (ComplexApprovalStage) stages.elementAt((int) i);
                            stage.setDueDate(versionDueDate);
                            stageDB.update(ctx, stage);
                        }
                    }
                    else
                    {
                        // Change stage due dates as well.
                        long diffHours = TimestampUtility.getDateDiffInHours(0, dueDateLastStage, versionDueDate, true);

                        for (int i = 0; i < stages.size(); i++)
                        {

                            ComplexApprovalStage stage = (ComplexApprovalStage) stages.elementAt((int) i);
                            Timestamp stage_duedate = stage.dueDate();
                            long newStageDueDate = TimestampUtility.generateNDaysMHoursFromTimestamp(stage_duedate, new Integer(0).toString(), 0, new Long(diffHours).intValue(), true);
                            stage.setDueDate(new Timestamp(newStageDueDate));
                            stageDB.update(ctx, stage);
                        }
                    }

            }
            else
            {
                // Options 1 and 3 change only the rule's date, through update rather than
                // saveComplexAppRule. Any other option value changes nothing.
                if(rule.dueDateOption() == 1 || rule.dueDateOption() == 3)
                {
                    rule.setDueDate(versionDueDate);
                    ruleDB.update(ctx, rule);
                }
            }
        }
    }
    /**
     *
     * Calculate the due date for the stage, based on the dueDateOption defined in the rule
     * If the due date is attribute based, then we need to get attribute value
     * otherwise is fixed or offset of now.
     * */
    public static Timestamp getDueDate(AppContext ctx, String projectID,ComplexApprovalStage cAppStage, ComplexApprovalRule rule,
                                       Timestamp startTimeCalculation ) throws SQLException, Exception {
        // Stays null; it is returned for option 0, for option 2 without a stage date, and for any
        // unknown option.
        Timestamp dueDate = null;

        int dueDateOption=rule.dueDateOption();

        // Defaults are the rule's fixed date and the stage's own date; either is replaced below
        // when an attribute is configured.
        Timestamp finalDueDate=rule.fixedDueDate();
        Timestamp stageDueDate=cAppStage.dueDate();

        boolean approvalContext=true;

        // An attribute ID in ID format overrides the fixed date with the project's attribute
        // value, with the rule's offset passed along.
        if(IdGenerator.isIDFormat(rule.getDueDateAttributeID()))
        {
            // project attribute
            finalDueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, projectID, rule.getDueDateAttributeID(),
                    rule.getDueDateOffset(), approvalContext);

        }
        if(IdGenerator.isIDFormat(cAppStage.getDueDateAttributeID()))
        {
            // project attribute
            stageDueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, projectID, cAppStage.getDueDateAttributeID(),
                    cAppStage.getDueDateOffset(), approvalContext);
        }
        // The adaptive option needs a final date, so without one it degrades to the pure lead-time
        // option 1.
        if(finalDueDate == null && dueDateOption == 3)
        {
            dueDateOption = 1;
        }
        if(dueDateOption == 0)
        {
            // will return null
        }
        else
            if(dueDateOption == 2)
        {
            // The stage date is passed through truncateDateToFriday; a null stage date falls
            // through and returns null.
            if(stageDueDate != null)
            {
                return TimestampUtility.truncateDateToFriday(stageDueDate);
            }
        }
        else
            if(dueDateOption == 1)
            {
                // lead time is in seconds
                int hours = (int) (cAppStage.leadTime() / 3600); // get hours including the total days
                int days = hours / 24; // leave only the real days
                int remaining_hours = hours % 24;
                // Use the working days calculation
                final long timeInMs = TimestampUtility.generateNDaysMHoursFromTimestamp(startTimeCalculation, "",
                        days, remaining_hours, 0.0, true, approvalContext);
                return new Timestamp(timeInMs);
            }
            else if (dueDateOption == 3){
                // calculate adaptive due date
                long nrSeconds = cAppStage.leadTime();
                int hours = (int) (nrSeconds / 3600);
                // Unlike option 1, minutes are kept. Example: 185400 seconds gives 51 hours, 2
                // days, 3 remaining hours and 30 remaining minutes.
                int remaining_days = (int) (nrSeconds/86400);
                int remaining_hours = (int) (nrSeconds/3600) % 24;
                long remaining_mins = ((nrSeconds - hours * 3600))/ 60;
                 final long timeInMs_1 = TimestampUtility.generateNDaysMHoursFromTimestamp(startTimeCalculation, "",
                         remaining_days, remaining_hours, remaining_mins, true, approvalContext);

                long timeInMs_2 = -1;
                // The sum includes the current stage's own lead time, so the share computed below
                // is at most 1 when lead times are non-negative.
                long remainingLeadTime = getTotalLeadTimeOfRemainingStages(ctx, cAppStage.approvalRuleID(), cAppStage.counter());

                // Zero means every remaining stage has zero lead time; the share would divide by
                // zero, so only the lead-time date is used.
                if (remainingLeadTime != 0) {

                    // This stage's fraction of the remaining lead time. Example: remaining stages
                    // of 20, 30 and 40 hours give the first of them 20/90.
                    double leadTimeProcential = cAppStage.leadTime() * 1.0 / (remainingLeadTime * 1.0);
                    finalDueDate = TimestampUtility.truncateDateToFriday(finalDueDate);
                    // Whole working days from today to the Friday-truncated final date; the
                    // remainder is measured next from the start time advanced by those days.
                    long daysToDueDate = TimestampUtility.getDateDiffInWorkingDays(TimestampUtility.getTodayTimestamp(), finalDueDate, 0);

                    Pair<Long, Double> hourMinutesDueDate = TimestampUtility.getDateDiffInHoursNMinutes(new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(startTimeCalculation, "",
                            (int) daysToDueDate, 0, 0.0, true, approvalContext)), finalDueDate);

                    long hoursToDueDate = hourMinutesDueDate.getLeft();
                    double minutesToDueDate = hourMinutesDueDate.getRight();

                    // Days, hours and minutes are folded into one minute total, scaled by the
                    // share and truncated. Example: 5760 minutes times 0.25 gives 1440 minutes,
                    // i.e. 24 hours, 1 day, 0 hours and 0 minutes.
                    hoursToDueDate = hoursToDueDate + daysToDueDate * 24;
                    double minutesToFinalDate = minutesToDueDate + hoursToDueDate * 60;
                    minutesToFinalDate = (int) (minutesToFinalDate * leadTimeProcential);
                    hours = (int) (minutesToFinalDate / 60);
                    int days = hours / 24;
                    remaining_hours = hours % 24;
                    minutesToDueDate = minutesToFinalDate - hours * 60;
                    timeInMs_2 = TimestampUtility.generateNDaysMHoursFromTimestamp(startTimeCalculation, "",
                            days, remaining_hours, (int) minutesToDueDate, true, approvalContext);

                    // The earlier of the lead-time date and the proportional date wins, so the
                    // stage never gets more than its own lead time.
                    if (timeInMs_1 < timeInMs_2) {
                        return new Timestamp(timeInMs_1);
                    } else {
                        return new Timestamp(timeInMs_2);
                    }

                }
                else{
                    // no remaining lead time, use the lead time based due date
                    return new Timestamp(timeInMs_1);
                }

            }
        return dueDate;
    }


    /**
     * Sums the lead times of every stage of the rule whose counter is at least the given one,
     * current stage included. Example: lead times 10, 20, 30 and 40 with current counter 2 give
     * 90. A null stage list gives 0.
     */
    private static long getTotalLeadTimeOfRemainingStages(AppContext ctx, String cAppRuleID, int currentStageCounter) throws SQLException, Exception {
        long remainingLeadTime = 0;

        ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();

        Vector<ComplexApprovalStage> stages = complexApprovalStageDB.loadStagesOfApprovalRule(ctx, cAppRuleID);

        if (stages != null) {
            for (int i = 0; i < stages.size(); i++) {
                ComplexApprovalStage stage = stages.elementAt(i);
                if (stage.counter() >= currentStageCounter) {
                    remainingLeadTime += stage.leadTime();
                }
            }
        }
        return remainingLeadTime;
    }

    /**
     * Starts the stage that comes next for the doc version and returns the saved stage record
     * together with the forwarded-approval feedback. Returns null when the document is not in
     * exactly one project or the rule has no stage after the last one run. A workflow caller may
     * pass nextStage to append it to the rule before starting.
     */
    public static Pair<DocVersionApprovalInfo,ForwardActionFeedbackWrapper> startNextStage(AppContext ctx, Operator approvalStarter, DocVersion docVersion,
                                            String workflowTaskID,
                                            ComplexApprovalStage nextStage,
                                            Boolean workflowManaged,
                                            ApprovalEventProperties notificationEvents,
                                            HashMap<String, Vector<String>> roleAssignmentMap) throws ApproversWithoutViewPermissionsException, StageContainsPlaceholdergroupException, NoApprovalRuleException, InvalidApprovalRuleException, SQLException, Exception {
        String stageName = null;
        // A stage supplied by the caller must carry a name; a missing stage is allowed and the
        // stage is then chosen from the rule.
        if(nextStage != null)
        {
            stageName = nextStage.name();
            if(!StringUtils.checkForValue(stageName))
            {
                throw new InvalidApprovalRuleException("The worklfow needs to provide a stage with a stagename. Workflow ID "+workflowTaskID);
            }
        }
        DocVersionApprovalInfoDB docVersionApprovalInfoDB=new DocVersionApprovalInfoDB();
        Vector<DocVersionApprovalInfo> stageInfoList = docVersionApprovalInfoDB.loadApprovalStages(ctx,
                docVersion.getObjectID(), true);
        ProjectDocMgrDB projectDocMgrDB=new ProjectDocMgrDB();

        Vector<ProjectDoc> projectList=new Vector<ProjectDoc>();
        projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectList);
        String projectID=null;
        String folderID=null;
        // Exactly one project is required; otherwise the method skips everything and returns null.
        if (projectList.size()==1)
        {
            ProjectDoc projDoc=(ProjectDoc) projectList.elementAt(0);
            projectID=projDoc.getProjectID();
            folderID=projDoc.getFolderID();

            ComplexApprovalStageDB stageDB=new ComplexApprovalStageDB();
            ComplexApprovalRuleDB ruleDB=new ComplexApprovalRuleDB();
            ComplexStageApproverDB complexStageApproverDB= new ComplexStageApproverDB();
            ComplexApprovalRule rule=ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID,folderID,docVersion.getDocumentID(),docVersion.getObjectID());

            if(rule==null)
            {
                throw new NoApprovalRuleException("There is no approval rule specified for the document!");
            }

            // Workflow path: the caller's stage is appended to the rule only when the task ID has
            // ID format and a stage was given.
            if (IdGenerator.isIDFormat(workflowTaskID) && nextStage != null)
            {
                // The doc version must be in approval cycle 3 before a stage can be appended.
                if (docVersion.getApprovalCycle() != 3)
                {
                    throw new ApprovalCycleAlreadyStarted();
                }
                // Check there is no started stage on docversion
                if (stageInfoList != null)
                {
                    for (DocVersionApprovalInfo stageOnDocVersion : stageInfoList)
                    {
                        // Any stage record in a cycle state other than 0 or 2 blocks the append.
                        if (stageOnDocVersion.getApprovalCycleState() != 0
                                && stageOnDocVersion.getApprovalCycleState() != 2)
                        {
                            throw new ApprovalCycleAlreadyStarted();
                        }
                    }
                }
                // Append stage dynamically
                ruleDB.appendApprovalStage(ctx, docVersion.getObjectID(), nextStage);
                // Reload rule with appended stage
                rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, docVersion.getDocumentID(),
                        docVersion.getObjectID());
            }

            DocVersionApprovalInfo docVersionAppInfo = null;
            boolean emptyGroupsCheckPerformed = false;
            // Started date defaults to now and is replaced only by an inherited started date
            // below.
            Timestamp previousStartedDate = new Timestamp(System.currentTimeMillis());

            // First-stage path: the version has no stage records yet.
            if (stageInfoList==null || stageInfoList.size() == 0)// first stage
            {
                int stageCounter=1;
                boolean previousVersionWasApproved=false;
                Vector<DocVersionApprovalInfo> prevStageInfoList = null;

                // Inheritance applies only for uponNewVersion 1 or 2 and only when an earlier
                // version exists.
                if ((rule.uponNewVersion() == 2 ||
                        rule.uponNewVersion() == 1) &&
                        docVersion.getVersionCounter() > 1)
                {
                    DocVersionDB docVersionDB = new DocVersionDB();
                    DocVersion previousVersion = null;
                    int versionCounter = docVersion.getVersionCounter() - 1;
                    // Go back to the latest previous version that has approval stages
                    do
                    {
                        // Walks back one version at a time until a version with stage records is
                        // found or counter 1 has been tried. Example: for version 5 where versions
                        // 4 and 3 have none and version 2 has some, the loop stops at version 2.
                        previousVersion = docVersionDB.loadVersionByDocIDAndCounter(ctx, docVersion.getDocumentID(), versionCounter);
                        prevStageInfoList = docVersionApprovalInfoDB.loadApprovalStages(ctx, previousVersion.getObjectID(),
                                true); // load latest stage
                        versionCounter--;
                        previousVersionWasApproved = previousVersion.isApproved();
                    }while(((prevStageInfoList == null || prevStageInfoList.size() == 0)
                            && versionCounter > 0));

                    // Start over at counter 1 when no earlier stages exist or when the last
                    // version inspected is approved.
                    if( prevStageInfoList == null || prevStageInfoList.size() == 0 || previousVersionWasApproved){
                        stageCounter = 1;
                    }
                    else{
                        // We found previous stages! INHERIT !!
                        //Checking if stage which is inherited has started
                        DocVersionApprovalInfo ongoingStage = new DocVersionApprovalInfo();
                        // Loads the earlier version's status record; its stage name decides
                        // whether inheritance is possible.
                        docVersionApprovalInfoDB.loadApprovalStatusByDocVersion(ctx, ongoingStage,previousVersion.getObjectID());
                        ComplexApprovalStage stageInCurrentRule = rule.getStageByName(ongoingStage.getStageName());
                        // Without a same-named stage in the current rule, a non-workflow approval
                        // restarts at 1. workflowManaged is unboxed here, so it must not be null
                        // on this path.
                        if (stageInCurrentRule == null && !workflowManaged  )
                        {
                            stageCounter = 1;
                        }else{
                            // An empty name means no stage is forced to restart during
                            // inheritance.
                            String stageToStart = "";
                            if (nextStage != null){
                                stageToStart = nextStage.name();
                            }

                            // The last earlier stage is also inherited when the earlier version's
                            // approval cycle is 3.
                            stageCounter = inheritStages(ctx, rule, prevStageInfoList, previousVersion.getApprovalCycle() == 3, stageToStart, workflowManaged);
                        }
                    }

                    // Keep the started date of the stage with the same counter in the previous version
                    if (prevStageInfoList != null && rule.uponNewVersion() == 1 && !previousVersionWasApproved) {
                        int stageCounterFinal = stageCounter;
                        Optional<DocVersionApprovalInfo> previousStage = prevStageInfoList.stream().filter(d -> d.getStageCounter() == stageCounterFinal).findAny();

                        if (previousStage.isPresent()) {
                            previousStartedDate = previousStage.get().getStartedDate();

                        }
                    }

                } // end inheritance

                if (rule != null)
                {
                    // The stage to start is always re-read from the rule by counter, replacing any
                    // stage the caller passed; an appended workflow stage is reached through the
                    // reloaded rule.
                    nextStage = stageDB.findByRuleIDandStageCounter(ctx, rule.getObjectID(), stageCounter);
                }
                if (nextStage == null)
                {
                    throw new Exception("No stages are defined. Approvalrule id:" + rule.getObjectID());
                }
                // Placeholder groups are resolved and groups expanded here, and the flag stops a
                // second expansion further down.
                roleAssignmentMap = stageDB.checkExistingPlaceholderGroups(ctx, docVersion, nextStage, projectID, null);
                stageDB.expandApprovalGroupsInStage(ctx, docVersion, nextStage, roleAssignmentMap);
	            emptyGroupsCheckPerformed = true;
                // Inherit the approved statuses
                if ((rule.uponNewVersion() == 1) && (docVersion.getVersionCounter() > 1) && !previousVersionWasApproved) {
                    ApprovalUtility.inheritApprovedStatuses(ctx, docVersion, nextStage, projectID);
                }

                // The due date is computed from today, not from the possibly inherited started
                // date.
                Timestamp dueDate = getDueDate(ctx, projectID, nextStage, rule, TimestampUtility.getTodayTimestamp());
                docVersionAppInfo = new DocVersionApprovalInfo();
                docVersionAppInfo.initializeDocVersionApprovalInfo(projectID, docVersion, nextStage);
                docVersionAppInfo.setApprovalDueDate(dueDate);
                docVersionAppInfo.setWorkflowTaskID(workflowTaskID);

            }
            else
            {
                // Follow-up path: the version already has stage records.
                int maxCounter = -1;
                for (int i = 0; i < stageInfoList.size(); i++)
                {
                    DocVersionApprovalInfo savedDocVersionApprovalInfo = stageInfoList.elementAt(i);
                    if (savedDocVersionApprovalInfo.getStageCounter()>maxCounter)
                    {
                        maxCounter=savedDocVersionApprovalInfo.getStageCounter();
                    }
                    // The last record in load order in cycle state 0 or 1 is restarted rather than
                    // creating a new one.
                    if ((savedDocVersionApprovalInfo.getApprovalCycleState() == 0) ||
                            (savedDocVersionApprovalInfo.getApprovalCycleState() == 1))
                    {
                        docVersionAppInfo = savedDocVersionApprovalInfo; // will keep the last stage
                    }
                }
                if(docVersionAppInfo != null)
                {
                    //get the present stage
                    nextStage = stageDB.findByRuleIDandStageCounter(ctx, rule.getObjectID(), docVersionAppInfo.getStageCounter());
                }
                else
                {
                    // No record to restart, so the stage after the highest counter seen is
                    // started.
                    int stageCounter = maxCounter + 1;
                    if (rule != null)
                    {
                        // Past the rule's last stage: nothing is saved and null tells the caller
                        // no approvals remain.
                        if(rule.stages().size()<stageCounter)
                        {
                            return null;  // no more approvals
                        }
                            nextStage = stageDB.findByRuleIDandStageCounter(ctx, rule.getObjectID(), stageCounter);
                        // Load the approvers of the stage
                        Vector<ComplexStageApprover> approvers=complexStageApproverDB.findApproversByStageID(ctx, nextStage.getObjectID(), false);
                        nextStage.setApprovers(approvers);
                    }
                    Timestamp dueDate = getDueDate(ctx, projectID, nextStage, rule, TimestampUtility.getTodayTimestamp());
                    docVersionAppInfo = new DocVersionApprovalInfo();
                    docVersionAppInfo.initializeDocVersionApprovalInfo(projectID, docVersion, nextStage);
                    docVersionAppInfo.setApprovalDueDate(dueDate);
                    // Unlike the first-stage path, the workflow task ID is stored only when it has
                    // ID format.
                    if (IdGenerator.isIDFormat(workflowTaskID))
                    {
                        docVersionAppInfo.setWorkflowTaskID(workflowTaskID);
					}
                }
            }
            // Group expansion runs for the follow-up path here, and never twice for one call.
            if(!emptyGroupsCheckPerformed)
            {
                roleAssignmentMap = stageDB.checkExistingPlaceholderGroups(ctx, docVersion, nextStage, projectID, null);
	            stageDB.expandApprovalGroupsInStage(ctx, docVersion, nextStage, roleAssignmentMap);
            }

            // firs copy forward actio approvals before checking view persmissions and before enlisting on to-do list
            ForwardActionFeedbackWrapper feedbackWrapper =
                    ApprovalUtility.copyForwardedApprovers(ctx, projectID, docVersion, nextStage);

            // Forwarded approvers are already copied, so the view permission check sees them.
            stageDB.checkViewPermissions(ctx, docVersion.getObjectID(), nextStage);
            // Approvers are reloaded from the database after expansion and forwarding, so the
            // check below sees the stage's current approvers.
            Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, nextStage.getObjectID());

            // Checks invalid approvers and throws exception if no approvers found in approval stage of rule
            checkInvalidApprovers(ctx,approvers, nextStage.name());

            // create the todolist objects to be shown in the user's todolist
            stageDB.updateToDoList(ctx, docVersion.getObjectID(), projectID, nextStage);

            // Inherit user approvals after enlisting on to-do list
            if(nextStage.getInheritPreviousApprovals()){
                // Forwarded approvals that inheritance fulfilled are removed from the feedback, so
                // they are not reported as pending.
                List<ComplexStageApprover> copiedForwardedApprovers
                        = ApprovalUtility.inheritUserApprovalStatuses(ctx, docVersion, nextStage, approvers);
                // if inherited forward approval is succesfull, remove the forwaded action from this stage
                copiedForwardedApprovers.stream().forEach(complexStage -> feedbackWrapper.removeForwardedApproval(complexStage.getForwardedApproval()));
            }
            docVersionAppInfo.setApprovalCycleState((short) 1); // Started
            docVersionAppInfo.setApprovalState("00001_0000000002");
            // Either now or the started date inherited from the earlier version.
            docVersionAppInfo.setStartedDate(previousStartedDate);
            docVersionAppInfo.setStartedUserID(approvalStarter.getUserID());
            docVersionAppInfo.setStarterDelegateID(approvalStarter.getDelegateID());
            docVersionAppInfo.setProjectID(projectID);

            // The stage record is saved before the doc version is marked as in cycle 1, so the
            // version never shows that cycle without a saved stage.
            docVersionApprovalInfoDB.save(ctx, docVersionAppInfo);

            // Change docversion approval status and approval cycle
            docVersion.setApprovalCycle((short) 1);
            docVersion.setApprovalStatus("00001_0000000002");
            DocVersionDB docVersionDB = new DocVersionDB();
            docVersionDB.update(ctx, docVersion);

            Document document=new Document();
            DocumentDB documentDB = new DocumentDB();
            documentDB.load(ctx, docVersion.getDocumentID(), document);


            ApprovalEvent event = new ApprovalEvent(docVersion.getObjectID(), nextStage.getObjectID());
            // The event is only queued in the caller's properties under this key; nothing here
            // sends it.
            notificationEvents.put("00001_0000000010", event);

            //Initializing master element for ComplexApprovalMaster table
            ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
            // A master approval record is created for the project and doc version each time a
            // stage starts here.
            complexApprovalMasterDB.createApprovalMasterObject(ctx, projectID, docVersion);

            // Reached only after the stage record and doc version are both saved.
            return new Pair<>(docVersionAppInfo, feedbackWrapper);
        }
        return null;
    }

    /*
     * find the stage with the highest stage counter
     */
    public static DocVersionApprovalInfo getLastStage(Vector<DocVersionApprovalInfo> stages){
        // Starting at 0 means counters of 0 or below are never chosen. On equal counters the first
        // one wins, and an empty vector gives null.
        int maxCounter = 0;
        DocVersionApprovalInfo lastStage =null;
        for(DocVersionApprovalInfo stage: stages){
            if(stage.getStageCounter() > maxCounter){
                maxCounter = stage.getStageCounter();
                lastStage = stage;
            }
        }
        return lastStage;
    }

    /**
     * Fails when the stage has no approvers. For approvers of type 0, the distinct user IDs are
     * loaded with the given flags, and a count below the number of IDs raises the tagged
     * exception. Duplicate IDs collapse in the set, so they do not cause a mismatch.
     */
    private static void checkInvalidApprovers(AppContext ctx,Vector<ComplexStageApprover> approvers, String stageName) throws WebCenterRemoteException,Exception{
        if(approvers != null && approvers.size() != 0) {
            Set<String> userIds = new HashSet<>();
            for(ComplexStageApprover approver : approvers){
                if(approver.approverType() == 0){
                    userIds.add(approver.approverUserID());
                }
            }
            if(userIds.size() > 0){
                UserDB userDB = new UserDB();
                Set<User> users = new HashSet<>();
                userDB.loadUsersByIDs(ctx, userIds, users, true, false);
                //Size of user does not match if the deactivated users are present in the userList
                if(userIds.size() != users.size()){
                    throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_HAS_DIRECT_DEACTIVATED);
                }
            }
        } else {
            throw new InvalidApprovalRuleException("The current stage " + stageName + " does not have any approvers defined.");
        }
    }

    /**
     * Returns true if the doc version is waiting for a workflow and the last started approval stage
     * of its document is missing or belongs to another doc version.
     */
    public static boolean isNewVersionUploadedWhileWaitingForWorkflow(AppContext ctx, DocVersion docVersion) throws SQLException
    {
        // Only cycle 3 counts as waiting; any other cycle, or a null version, gives false.
        if(docVersion != null && docVersion.getApprovalCycle() == 3)
        {
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            // Looked up by document, so a newer version's started stage makes the version IDs
            // differ.
            DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(ctx,
                    docVersion.getDocumentID(), null);

            return (!docVersionAppInfo.isLoaded() ||  !docVersionAppInfo.getDocVersionID().equals(docVersion.getObjectID()));
        }
        return false;
    }

    /**
     * Returns the approval information of all doc versions of one document.
     *
     * @param projectId                    The id of the project under which list of doc version should be loaded.
     *                      If set to null the doc versions of the all the projects should be loaded.
     * @param docId         The id of the document of which the doc versions approval information
     *                      has to be returned.
     * @param filterList    The information needed to sort and filter the results.
     *
     * @return              A vector of DocVersionCheckoutView with the doc versions and their approval info.
     *
     * @throws SQLException
     * @throws Exception
     */
    public Vector<DocVersionCheckoutView> getDocVersionsApprovalInfo(AppContext ctx, String projectId, String docId, Vector<Criteria> filterList) throws Exception, SQLException
    {
        Vector<DocVersionCheckoutView> docList = new Vector<DocVersionCheckoutView>();
        DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
        DocVersionDB docVersionDB = new DocVersionDB();
        UserDB userDB = new UserDB();

        // The formatter belongs to the context and may hold an earlier query, so it is cleared
        // first.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("DocVersion_ApprovalInfoQ");

        formatter.addIdWhereField(docId, "V_Doc_Id", (short) 1);

        if(filterList != null && filterList.size() > 0)
        {
            Filter filter = new Filter();

            filter.buildWhereClause(formatter, filterList);
        }

        // Ordering by version ID keeps all rows of one version together, which the vectorIndex
        // lookup below relies on.
        formatter.addBooleanWhereField(false, "V_Deleted");
        formatter.addOrderByField("V_Id");

        String statementString = formatter.getStatement();

        // It should be stored in a hash table to fer the position of the
        // vector element faster
        Hashtable<String, DocVersionCheckoutView> elements = new Hashtable<String,
        DocVersionCheckoutView>();
        // Index of the element added last; because rows of one version are adjacent, it points at
        // that version's view whenever a repeated version ID is seen.
        int vectorIndex = -1;

        try
        {
            try (Statement statement = ctx.getConnection().createStatement();
                 ResultSet resultSet = statement.executeQuery(statementString))
            {
                DocVersionCheckoutView docView;
                User user;
                DocVersion docVersion;
                Document doc;

                while (resultSet.next()) // Retieve next value on ResultSet
                {
                    // create new doc version
                    docView = new DocVersionCheckoutView();
                    doc = new Document();
                    docVersion = new DocVersion();
                    user = new User();

                    // Rows whose version data fails to load are skipped entirely.
                    if (docVersionDB.loadDataFromView(resultSet, docVersion))
                    {
                        docVersion.successfulUpdate();

                        doc.setObjectID(docVersion.getDocumentID());
                        doc.successfulUpdate();
                        docView.setDoc(doc);

                        docView.setDocVersion(docVersion);
                        if (userDB.loadDataFromView(resultSet, user))
                        {
                            user.successfulUpdate();
                            docView.setCheckedOwner(user);
                        }

                        final String id = JdbcUtility.getID(resultSet, "DEL_Id");
                        // Delegate columns are read only when the delegate ID has ID format.
                        if (IdGenerator.isIDFormat(id))
                        {
                            User delegate = userDB.loadSimpleUserInfo(resultSet, "DEL_");
                            delegate.successfulUpdate();
                            docView.setDelegateUser(delegate);
                        }

                        String docVersionID = docVersion.getObjectID(); // We keep the id of the doc
                        // version in a separate variable
                        // as it will be used later on when
                        // we store the DocVersion object
                        boolean existRecord = elements.containsKey(docVersionID); // Check if the docVersion is
                        // not already on the list
                        // Version approval rules
                        DocVersionApprovalInfo approvalInfo = new DocVersionApprovalInfo();
                        approvalInfoDB.loadViewData(resultSet, approvalInfo);

                        // An approval row counts only when it has an ID, is not deleted, and
                        // either no project filter was given or its project matches, ignoring
                        // case.
                        if (approvalInfo.getObjectID().length() > 0 &&
                                !approvalInfo.isDeleted() && ((projectId == null) ||
                                (projectId != null && projectId.equalsIgnoreCase(approvalInfo.getProjectID())))) {

                            approvalInfo.successfulUpdate();
                            if (!existRecord) {
                                docView.setDocVersionApproval(approvalInfo);
                            }
                            else
                            {
                                // A repeated version reuses its existing view instead of the
                                // freshly built one, which is discarded.
                                docView = (DocVersionCheckoutView) docList.elementAt(vectorIndex);
                                docView.setDocVersionApproval(approvalInfo);
                            }
                        }
                        // The element will be added to the docVersion list
                        // the first time - when it is retrieved by the
                        // ResultSet or if there are no approval rules
                        if (!existRecord)
                        {
                            docList.addElement(docView); // Add the object to the Vector
                            elements.put(docVersion.getObjectID(), docView);
                            vectorIndex++;
                        }
                    }
                } // end while
            } // close resultset & statement
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "DocVersionApprovalInfoMgr:getDocVersionApprovalInfo", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "DocVersionApprovalInfoMgr:getDocVersionApprovalInfo", ex);
            throw ex;
        }
        return docList;
    }

    /**
     * Binds a rule to the new version. It prefers a rule found by document alone, and otherwise
     * falls back to the rule of the version with the previous counter. The rule found is repointed
     * to this version and saved; null is returned when neither lookup finds a rule.
     */
    public static ComplexApprovalRule copyApprovalRuleFromPreviousVersion(AppContext ctx, DocVersion docVersion) throws Exception, SQLException {
        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
        ComplexApprovalRule cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(),null);//First skip project and folder for approval rule
        // if no approval rule was set on document then look in previous version of document To load approval for current document
        if(cApprule == null) {
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion prevDocVersion = docVersionDB.loadVersionByDocIDAndCounter(ctx, docVersion.getDocumentID(), docVersion.getVersionCounter()-1);
            if(prevDocVersion != null)
            {
                cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), prevDocVersion.getObjectID());
            }
        }
        if (cApprule != null) {
            cApprule.setDocVersionID(docVersion.getObjectID());
             complexApprovalRuleDB.saveComplexAppRule(ctx, cApprule);
        }
        return cApprule;
    }

    /**
     * Builds and runs one query that widens the given versions to every version they depend on.
     * The first CTE pairs each given version with the version its approval info or submitted
     * status was copied from. With the flag set, it also pairs every version of a document that
     * has a submitted status with that status's version. The second CTE turns each pair into a
     * counter range per document, and the final select returns the ID of every undeleted version
     * of that document whose counter falls inside a range.
     */
    public List<String> getUsedDocVersions(AppContext ctx, List<String> docVersionIDs, boolean keepAllSubmittedApprovalVersions)
            throws SQLException {
        String secondaryTableAlias = "y";
        String cte1Alias = "cte1";
        String srcIDAlias = "srcID";
        String targetIDAlias = "targetID";

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // The CTE header is written by hand because the formatter builds only the single SELECT
        // statements placed inside it.
        String query = "WITH " + cte1Alias + "(" + srcIDAlias + "," + targetIDAlias + ")" + " AS(";
        /* Doc versions whose approval info was copied from the approval info of another doc version.*/
        formatter.addResultField("docVersion_approval_info.DocVer_ID");
        formatter.addResultField(secondaryTableAlias + "." + "DocVer_ID");
        formatter.setView("docVersion_approval_info");
        // Self-join from a copied approval info row to the row named in its CopiedFrom column;
        // both rows must be undeleted.
        formatter.addJoin("docVersion_approval_info", secondaryTableAlias,
                "docVersion_approval_info.CopiedFrom",
                secondaryTableAlias + "." + "ID", (short) 0);
        formatter.addIdSetWhereField(docVersionIDs, "docVersion_approval_info.DocVer_ID");
        formatter.addBooleanWhereField(false, "docVersion_approval_info.Deleted");
        formatter.addBooleanWhereField(false, secondaryTableAlias + "." + "Deleted");

        query = query + formatter.getStatement() + " UNION ALL ";
        formatter.clear();
        /* Doc versions whose submitted approval status was copied from another one.*/
        formatter.addResultField("Submitted_Approval_Status.DocVersion_Id");
        formatter.addResultField(secondaryTableAlias + "." + "DocVersion_Id");
        formatter.setView("Submitted_Approval_Status");
        // Same self-join for submitted approval statuses, again excluding deleted rows on both
        // sides.
        formatter.addJoin("Submitted_Approval_Status", secondaryTableAlias,
                "Submitted_Approval_Status.CopiedFrom",
                secondaryTableAlias + "." + "ID", (short) 0);

        formatter.addIdSetWhereField(docVersionIDs, "Submitted_Approval_Status.DocVersion_Id");
        formatter.addBooleanWhereField(false, "Submitted_Approval_Status.Deleted");
        formatter.addBooleanWhereField(false, secondaryTableAlias + "." + "Deleted");

        String cte2Alias = "cte2";
        String docIDAlias = "Doc_ID";
        String minVersionCounterAlias = "minVersionCounter";
        String maxVersionCounterAlias = "maxVersionCounter";
        String dvStartAlias = "dvStart";
        String dvTargetAlias = "dvTarget";
        query = query + formatter.getStatement();
        // Optional third branch, so that versions of documents with a submitted status are always
        // kept.
        if (keepAllSubmittedApprovalVersions) {
            formatter.clear();
            /* Doc versions of documents that have a submitted approval status.*/
            formatter.addResultField("Doc_Version.ID");
            formatter.addResultField("Submitted_Approval_Status.DocVersion_Id");
            formatter.setView("Submitted_Approval_Status");
            formatter.addJoin("Doc_Version", "Doc_Version",
                    "Submitted_Approval_Status.Doc_Id",
                    "Doc_Version.Doc_Id", (short) 0);
            formatter.addIdSetWhereField(docVersionIDs, "Doc_Version.ID");
            formatter.addBooleanWhereField(false, "Submitted_Approval_Status.Deleted");
            formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
            query = query + " UNION ALL " + formatter.getStatement();
        }
        // Per document, the range of version counters between the source and the target doc versions
        query=query + "), " + cte2Alias + "(" + docIDAlias + "," + minVersionCounterAlias + "," + maxVersionCounterAlias
                + ") AS (";
        formatter.clear();
        formatter.addResultField(dvStartAlias + "." + "Doc_Id");
        // The target counter fills the column named as the minimum and the start counter the one
        // named as the maximum; the 12 is an option code passed to the formatter with the target
        // column.
        formatter.addResultField(dvTargetAlias + "." + "Version_counter", (short) 12);
        formatter.addResultField(dvStartAlias + "." + "Version_counter");

        formatter.setView(cte1Alias);
        formatter.addJoin("Doc_Version", dvStartAlias, dvStartAlias + "." + "ID",
                cte1Alias + "." + srcIDAlias, (short) 0);
        formatter.addJoin("Doc_Version", dvTargetAlias, dvTargetAlias + "." + "ID",
                cte1Alias + "." + targetIDAlias, (short) 0);
        formatter.addBooleanWhereField(false, dvStartAlias + "." + "Deleted");
        formatter.addBooleanWhereField(false, dvTargetAlias + "." + "Deleted");

        // Grouped by document and start counter, so each start version yields one range row.
        formatter.addGroupByField(dvStartAlias + "." + docIDAlias);
        formatter.addGroupByField(dvStartAlias + "." + "Version_counter");
        query = query + formatter.getStatement() + ") ";
        formatter.clear();

        /* All doc versions within the version counter ranges.*/
        formatter.addResultField("Doc_Version.ID");
        formatter.setView(cte2Alias);
        formatter.addJoin("Doc_Version", "Doc_Version",
                "Doc_Version.Doc_Id",
                cte2Alias + "." + docIDAlias, (short) 0);

        // The version's counter is compared with the minimum column and then with the maximum
        // column using the formatter's operator codes 6 and 5.
        formatter.addColumnWhereField("Doc_Version.Version_counter",
                cte2Alias + "." + minVersionCounterAlias, (short) 6, 1,
                (short) 0);
        formatter.addColumnWhereField("Doc_Version.Version_counter",
                cte2Alias + "." + maxVersionCounterAlias, (short) 5, 1,
                (short) 0);
        formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
        query = query + formatter.getStatement();

        try
        {
            try (Statement statement = ctx.getConnection().createStatement();
                 ResultSet resultSet = statement.executeQuery(query))
            {
                List<String> result = new ArrayList<>();
                // Each row contributes one ID; a query with no matches returns an empty list.
                while (resultSet.next()) {
                    result.add(JdbcUtility.getID(resultSet, "ID"));
                }
                return result;
            } // close resultset & statement
        }
        catch (SQLException sqlException)
        {
            _logger.log(Level.SEVERE, "DocVersionApprovalInfoMgr::checkIfDocVersionUsed", sqlException);
            throw sqlException;
        }
    }
}
