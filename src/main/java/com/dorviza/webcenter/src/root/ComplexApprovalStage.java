package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * One step of an approval rule: its settings, its approvers and the workflow task it uses. Most
 * setters set _Modified, but initialize and deExpandApprovers do not.
 */
public class ComplexApprovalStage extends BaseObject 
{

	private static final long serialVersionUID = 1L;

	//ID of approval
	protected String _approvalRuleID 							= null;
	protected String _name 										= null;

	//counter of the step
	protected int _counter 										= 0;

	// timestamp for the due date, null if no due date
	protected Timestamp _dueDate 								= null;

	// lead time of the step, 0 if not set
	protected long _leadTime 									= 0;

	// is conditional approval allowed on this step
	protected boolean _condApprovalAllowed 						= true;

	// is forwarded approval link allowed on this step
	protected boolean _fwdApprovalLinkAllowed 					= true;

	// keep forwarded approval when a new version is uploaded
	protected boolean _keepForwardedApprovalWhenNewVersion		= true;

	// upon rejection
	protected int _uponrejection 								= 0;
	
	// Require Review
	protected int _requireReviewState 							= 0;
	
	// approval cycle state, -1 if not set
	protected short _approvalCycleState 						= -1;
	
	// inherit approvals of previous versions on this step
	protected boolean _inheritPreviousApprovals 					= false;
	
	// due date attribute in step
	protected String _duedateAttributeID 						= null;

	protected String _duedateAttributeName 						= null;

	// due date offset in step
	protected long _duedateOffset 								= 0;

	// values of Group Approval's property: _uponrejection
	public static class UponRejectionValues
	{
		/**
		 * The int values stored in _uponrejection. UponRejectionStrings holds the matching text
		 * under the same names, and uponRejectionString maps one to the other.
		 */
		public static final int REJECTSTOPAFTERSTAGE	= 0;
		public static final int REJECTSTOPSIMM			= 1;
		public static final int REJECTCONTINUE			= 2;
	}

	// string values of Group Approval's property: _uponrejection
	public static class UponRejectionStrings
	{
		public static final String REJECTSTOPAFTERSTAGE	= "RejectStopsApprovalAfterStep";
		public static final String REJECTSTOPSIMM			= "RejectStopsApprovalImmediate";
		public static final String REJECTCONTINUE			= "RejectDoesNotStopApproval";
	}

	/**
	 * The int values stored in _requireReviewState. The text for each is in
	 * RequireReviewStateStrings, and requireReviewStateString maps them.
	 */
	public static class RequireReviewStateValues
	{
		public static final int NO					= 0;
		public static final int ANY					= 1;
		public static final int CURRENT				= 2;
	}

	public static class RequireReviewStateStrings
	{
		public static final String NO					= "RequireReviewNo";
		public static final String ANY					= "RequireReviewAny";
		public static final String CURRENT				= "RequireReviewCurrent";	
	}	

	//for every user and group in the step
	protected Vector<ComplexStageApprover> _approvers = new Vector<ComplexStageApprover>();

	/*
	 * Each ComplexApprovalStage defines which workflow task it uses.
	 */
	protected String _workflowTaskID							= null; 
	
	/**
	 * Constructor with empty initializations
	 */
	public ComplexApprovalStage()
	{

	}

	@Override
	public void clear()
	{
		//first call base class
		super.clear();
	}

	/**
	 * initialize the stage
	 * @param approvalRuleID
	 * @param name
	 * @param counter
	 */
	public void initialize( String approvalRuleID, String name, int counter )
	{
		// The defaults here differ from the field initializers. Forwarded approval links and
		// keeping forwarded approvals end up false, while a freshly constructed stage has them
		// true.
		initialize( approvalRuleID, name, counter, null, 0, true, false, false, 0, 0, false, null, null, 0 );
	}

	/**
	 * initialize the stage
	 * @param approvalRuleID
	 * @param name
	 * @param counter
	 * @param dueDate
	 * @param leadTime
	 * @param condApprovalAllowed
	 * @param fwdApprovalLinkAllowed
	 * @param keepForwardedApprovalWhenNewVersion
	 * @param uponrejection
	 * @param requirereviewstate 
	 * @param inheritPreviousApprovals
	 * @param stageDueDateAttributeID
	 * @param stageDueDateAttributeName
	 * @param stageDueDateOffset
	 */
	public void initialize( String approvalRuleID, String name, int counter, Timestamp dueDate, long leadTime, boolean condApprovalAllowed, boolean fwdApprovalLinkAllowed, boolean keepForwardedApprovalWhenNewVersion, int uponrejection, int requirereviewstate, boolean inheritPreviousApprovals, String stageDueDateAttributeID, String stageDueDateAttributeName, long stageDueDateOffset )
	{
		// Passes null approvers, so the stage keeps its current approver vector.
		initialize( approvalRuleID, name, counter, dueDate, leadTime, condApprovalAllowed, fwdApprovalLinkAllowed, keepForwardedApprovalWhenNewVersion, uponrejection, requirereviewstate, inheritPreviousApprovals, null, stageDueDateAttributeID, stageDueDateAttributeName, stageDueDateOffset );
	}

	/**
	 * initialize the stage
	 * @param approvalRuleID
	 * @param name
	 * @param counter
	 * @param dueDate
	 * @param leadTime
	 * @param condApprovalAllowed
	 * @param fwdApprovalLinkAllowed
	 * @param keepForwardedApprovalWhenNewVersion
	 * @param uponrejection
	 * @param requirereviewstate
	 * @param inheritPreviousApprovals
	 * @param approvers
	 * @param stageDueDateAttributeID
	 * @param stageDueDateAttributeName
	 * @param stageDueDateOffset
	 */
	public void initialize( String approvalRuleID, String name, int counter, Timestamp dueDate, long leadTime, boolean condApprovalAllowed, boolean fwdApprovalLinkAllowed, boolean keepForwardedApprovalWhenNewVersion, int uponrejection, int requirereviewstate, boolean inheritPreviousApprovals, Vector<ComplexStageApprover> approvers, String stageDueDateAttributeID, String stageDueDateAttributeName, long stageDueDateOffset )
	{
		// Does not touch _approvalCycleState or _workflowTaskID and does not set _Modified, so an
		// initialized stage does not count as changed.
		_approvalRuleID				= approvalRuleID;
		_name						= name;
		_counter					= counter;
		_dueDate					= dueDate;
		_leadTime					= leadTime;
		_duedateAttributeID			= stageDueDateAttributeID;
		_duedateAttributeName		= stageDueDateAttributeName;
		_duedateOffset				= stageDueDateOffset;
		_condApprovalAllowed 		= condApprovalAllowed;
		_fwdApprovalLinkAllowed		= fwdApprovalLinkAllowed;
		_keepForwardedApprovalWhenNewVersion	= keepForwardedApprovalWhenNewVersion;
		_uponrejection 				= uponrejection;
		_requireReviewState			= requirereviewstate;
		_inheritPreviousApprovals	= inheritPreviousApprovals;
		if(approvers != null)
		{
			// The caller's vector is kept as is, not copied. Later changes through either
			// reference affect both.
			_approvers = approvers;
		}
		// _workflowTaskID not set. Should be set afterwards.
	}

	/**
	 * set the due date
	 * @param dueDate
	 */
	public void setDueDate( Timestamp dueDate )
	{
		// Unlike most setters below, this always sets _Modified, even when the value is unchanged.
		_dueDate = dueDate;
		_Modified = true;		
	}
	
	/**
	 * set counter
	 * @param counter
	 */
	public void setCounter( int counter )
	{
		_counter = counter;
		_Modified = true;		
	}

	/**
	 * set the approval rule id
	 * @param appRuleID
	 */
	public void setAppRuleID( String appRuleID )
	{
		_approvalRuleID = appRuleID;
		_Modified = true;		
	}

	/**
	 * set approvers
	 * @param approvers vector of approvers
	 */
	public void setApprovers( Vector<ComplexStageApprover> approvers )
	{
		// delete all the current elements from the vector
		_approvers.clear();
		// Fills the existing vector rather than replacing it, so anyone holding approvers() sees
		// the new list. A null argument throws here after the list has already been cleared.
		_approvers.addAll(approvers);
		_Modified = true;
	}

	/**
	 * add an approver
	 * @param approver
	 */
	public void addApprover( ComplexStageApprover approver )
	{
		_approvers.add(approver);
		_Modified = true;
	}

	/**
	 * check if the stage has group approver 
	 * @return if there is group approver
	 */
	public boolean hasGroupApproval() 
	{
		if( _approvers != null ) 
		{
			for( int i=0; i<_approvers.size(); i++ )
			{
				// Type 2 does not count as a group approver here, although isApprover matches any
				// non-zero type against the group ID.
				ComplexStageApprover approver = _approvers.elementAt(i);
				// approver types 1 and 3 are group approvers
				if( approver.approverType() == 1 || approver.approverType() == 3 )
					return true;
			}
		}

		return false;
	}

	/**
	 * check if a user/group is an approver of the stage, 
	 * a user must be a user approver, a group may be any non-user approver
	 * @param originalApproverID
	 * @param isUser is approver is an user
	 * @return is approver
	 */
	public boolean isApprover( String originalApproverID, boolean isUser ) 
	{
		if( _approvers != null ) 
		{
			for( int i=0; i<_approvers.size(); i++ )
			{
				ComplexStageApprover approver = _approvers.elementAt(i);

				int type = approver.approverType();
				
				/*
				 * Either is a User: only user approvers (type 0) match.
				 * Either is a Group: only non-user approvers match.
				 */  
				if( isUser ) 
				{
					if( type != 0 ) 
						continue;  
					
					// Matching ignores case. originalApproverID must not be null once an approver
					// of the matching kind exists.
					if( originalApproverID.equalsIgnoreCase(approver.approverUserID()) ) 
						return true;
				}
				else
				{
					if( type == 0 ) 
						continue;

					if( originalApproverID.equalsIgnoreCase(approver.approverGroupID()) ) 
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * setting the step's value of upon rejection (uponrejection)
	 */
	public void setUponRejection( int uponrejection )
	{
		// _Modified is set only when the value actually changes. The value is not checked against
		// UponRejectionValues.
		if( _uponrejection != uponrejection )
		{
			_uponrejection = uponrejection;
			_Modified = true;		
		}		
	}
	
	/**
	 * set require review state
	 * @param requireReviewState
	 */
	public void setRequireReviewState( int requireReviewState )
	{
		if ( _requireReviewState != requireReviewState )
		{
			_requireReviewState = requireReviewState;
			_Modified = true;	
		}
	}
	
	/**
	 * set Approval Cycle State
	 * 
	 * @param state
	 */
	public void setApprovalCycleState( short state )
	{
		if ( _approvalCycleState != state )
		{
			_approvalCycleState = state;
			_Modified = true;	
		}
	}
	
	/**
	 * set to inherit the previous versions' approvals 
	 * @param state
	 */
	public void setInheritPreviousApprovals( boolean state )
	{
		if ( _inheritPreviousApprovals != state )
		{
			_inheritPreviousApprovals = state;
			_Modified = true;
		}
	}

	/**
	 * de-expand all the expanded approvers
	 */
	public void deExpandApprovers() {
		if( _approvers != null ) {

			// Collapses user-expanded approvers back to their original group approver, keeping one
			// per group ID. Approvers that are not expanded are kept as they are, with no
			// duplicate check. Example: [U1 from G, U2 from G, G2] becomes [G, G2].
			Vector<ComplexStageApprover> _deExpandedApprovers = new Vector<ComplexStageApprover>();

			for( ComplexStageApprover approver : _approvers ) {
				// if is user expanded
				if( approver.isUserExpanded() ) {
					// get the de-expanded group approver
					ComplexStageApprover deExpandedUser = approver.getOriginalApprover();

					// check if the de-expanded user(group) already exists in the approvers
					boolean alreadyExistingApprover = false;
					for( ComplexStageApprover expandedApprover : _deExpandedApprovers ) {							
						if( IdGenerator.equals(expandedApprover.approverGroupID(), deExpandedUser.approverGroupID()) ) {
							alreadyExistingApprover = true;
						}
					}

					// if the user doesn't already exist, add it
					if( !alreadyExistingApprover ) {
						_deExpandedApprovers.add(deExpandedUser);
					}

				}
				else {
					_deExpandedApprovers.add(approver);
				}
			}

			// Refills the same vector so that outside references see the collapsed list. _Modified
			// is not set.
			_approvers.clear();
			_approvers.addAll(_deExpandedApprovers);
		}
	}

	/**
	 * get the approval rule id
	 * @return
	 */
	public String approvalRuleID()
	{
		return _approvalRuleID;
	}

	/**
	 * get stage name
	 * @return stage name
	 */
	public String name()
	{
		return _name;
	}

	/**
	 * get the counter of stage
	 * @return counter of the stage
	 */
	public int counter()
	{
		return _counter;
	}
	
	/**
	 * get the due date of stage
	 * @return due date of the stage
	 */
	public Timestamp dueDate()
	{
		return _dueDate;
	}

	/**
	 * get the lead time of the stage
	 * @return
	 */
	public long leadTime()
	{
		return _leadTime;
	}

	/**
	 * set lead time
	 * @param leadTime
	 */
	public void setLeadTime( long leadTime )
	{
		if( _leadTime != leadTime ) {
			_leadTime = leadTime;
			_Modified = true;
		}
	}

	/**
	 * get the Attribute ID of due date Attribute  
	 * @return the Attribute ID of due date attribute of the stage's lead time
	 */
	public String getDueDateAttributeID()
	{
		return _duedateAttributeID;
	}

	/**
	 * get the Attribute name of due date Attribute  
	 * @return the Attribute name of due date attribute of the stage's lead time
	 */
	public String getDueDateAttributeName()
	{
		return _duedateAttributeName;
	}

	/**
	 * set the Attribute ID of due date of the stage's lead time
	 * @param attrID
	 */
	public void setDueDateAttributeID( String attrID )
	{
		// Objects.equals allows either ID to be null. The offset is reset only when the ID
		// actually changes to one with no value.
		if( !Objects.equals(_duedateAttributeID, attrID)){
			_duedateAttributeID = attrID;
			_Modified = true;
			// no attribute: reset the offset
			if( !StringUtils.checkForValue(attrID) )
				_duedateOffset = 0;
		}
	}

	/**
	 * get the due date offset attribute 
	 * @return the due date offset attribute of the stage's lead time
	 */
	public long getDueDateOffset()
	{
		return _duedateOffset;
	}

	/**
	 * set the due date offset
	 * @param dueDateOffset
	 */
	public void setDueDateOffset( long dueDateOffset )
	{
		if( _duedateOffset != dueDateOffset) {
			_duedateOffset = dueDateOffset;
			_Modified = true;
		}
	}

	/**
	 * is conditional approval allowed
	 * @return if conditional approval is allowed
	 */
	public boolean isCondApprovalAllowed()
	{
		return _condApprovalAllowed;
	}

	/**
	 * set if conditional approval is allowed
	 * @param condApprovalAllowed
	 */
	public void setCondApprovalAllowed(boolean condApprovalAllowed)
	{
		// Autoboxing makes this the same as a plain != on the two booleans.
		if( !Objects.equals(_condApprovalAllowed, condApprovalAllowed) )
		{
			_condApprovalAllowed = condApprovalAllowed;
			_Modified = true;
		}
	}
	
	/**
	 * is forwarded approval allowed
	 * @return if forwarded approval link is allowed
	 */
	public boolean isFwdApprovalLinkAllowed()
	{
		return _fwdApprovalLinkAllowed;
	}

	/**
	 * set if forwarded approval is allowed
	 * @param fwdApprovalLinkAllowed
	 */
	public void setFwdApprovalLinkAllowed(boolean fwdApprovalLinkAllowed)
	{
		if( !Objects.equals(_fwdApprovalLinkAllowed, fwdApprovalLinkAllowed) )
		{
			_fwdApprovalLinkAllowed = fwdApprovalLinkAllowed;
			_Modified = true;
		}
	}

	/**
	 * set the keepForwardedApprovalNewVersion flag
	 * @param keepForwardedApprovalNewVersion
	 */
	public void setKeepForwardedApprovalNewVersion(boolean keepForwardedApprovalNewVersion) {
		if( !Objects.equals(_keepForwardedApprovalWhenNewVersion, keepForwardedApprovalNewVersion) )
		{
			_keepForwardedApprovalWhenNewVersion = keepForwardedApprovalNewVersion;
			_Modified = true;
		}
	}

	/**
	 * get if forwarded approval is kept when new document version.
	 * @return
	 */
	public boolean isKeepForwardedApprovalNewVersion()
	{
		return _keepForwardedApprovalWhenNewVersion;
	}

	/**
	 * get the step's value of upon rejection
	 * @return
	 */
	public int uponrejection()
	{
		return _uponrejection;
	}
	
	/**
	 * 
	 * @return int requireReviewState
	 */
	public int getRequireReviewState()
	{
		return _requireReviewState;
	}
	
	/**
	 * get the value of _approvalCycleState
	 * @return short _approvalCycleState
	 */
	public short getApprovalCycleState()
	{
		return _approvalCycleState;
	}

	/**
	 * get the approvers
	 */
	public Vector<ComplexStageApprover> approvers()
	{
		return _approvers;
	}

	/**
	 * get the condApprovalAllowed as string
	 * @return
	 */
	public String condApprovalAllowedString()
	{
		if(_condApprovalAllowed)
		{
			return "true";
		}
		else
		{
			return "false";
		}
	}

	/**
	 * get the value of _inheritPreviousApprovals
	 * @return boolean _inheritPreviousApprovals
	 */
	public boolean getInheritPreviousApprovals()
	{
		return _inheritPreviousApprovals;
	}

	/**
	 * get upon rejection as string
	 * @return
	 */
	public String uponRejectionString()
	{
		// Any value outside UponRejectionValues maps to the stop-after-step text, the same as 0.
		if(_uponrejection ==  UponRejectionValues.REJECTSTOPAFTERSTAGE)
		{
			return UponRejectionStrings.REJECTSTOPAFTERSTAGE;
		}
		else
		if(_uponrejection ==  UponRejectionValues.REJECTCONTINUE)
		{
			return UponRejectionStrings.REJECTCONTINUE;
		}
		else
		if(_uponrejection ==  UponRejectionValues.REJECTSTOPSIMM)
		{
			return UponRejectionStrings.REJECTSTOPSIMM;
		}
		else
		{
			return UponRejectionStrings.REJECTSTOPAFTERSTAGE;
		}
	}
	
	/**
	 * 
	 * @return String requireReviewState
	 */
	public String requireReviewStateString()
	{
		// Any value other than ANY or CURRENT, including unknown ones, maps to RequireReviewNo.
		if(_requireReviewState ==  RequireReviewStateValues.ANY)
		{
			return RequireReviewStateStrings.ANY;
		}
		else
		if(_requireReviewState ==  RequireReviewStateValues.CURRENT)
		{
			return RequireReviewStateStrings.CURRENT;
		}
		else
		{
			return RequireReviewStateStrings.NO;
		}
	}

	/**
	 * Get the workflowTaskID
	 */
	public String getWorkflowTaskID() { return _workflowTaskID; }

	/**
	 * Set the workflowTaskID
	 */
	public void setWorkflowTaskID(String newWorkflowId)
	{
		_workflowTaskID = newWorkflowId;
		_Modified = true;
	}

	/**
	 * remove an approver
	 * @param approver
	 */
	public void removeApprover( ComplexStageApprover approver )
	{
		if(_approvers == null) 
		{
			return;
		}

		//go through approvers and find the specified approver
		for( int i=_approvers.size()-1; i>=0; i-- )
		{
			if(_approvers.elementAt(i).equals(approver))
			{
				_approvers.remove(i);
				_Modified = true;
			}
		}
	}
	
	/**
	 * removes the approver
	 * 
	 * @param groupID
	 * @param originaApproverIDs
	 */
	public void removeApproverByGroupID( String groupID, Set<String> originaApproverIDs )
	{
		if( _approvers == null ) 
		{
			return;
		}
		
		//go through approvers and find the specified approver
		for( int i=_approvers.size()-1; i>=0; i-- )
		{
			ComplexStageApprover approver = _approvers.elementAt(i); 
			// Group IDs are compared case-sensitively here, unlike isApprover. With a null set,
			// every non-user approver of the group is removed. Otherwise only those whose original
			// approver ID is in ID format and in the set are removed.
			if( !approver.isUserApprover() && approver.approverGroupID().equals(groupID))
			{
				//check also the originaApprover in case that is passed
				if( originaApproverIDs != null ) 
				{
					if( !IdGenerator.isIDFormat(approver.originalApproverID()) || !originaApproverIDs.contains(approver.originalApproverID() )) 
					{
						continue;
					}			
				}

				_approvers.remove(i);
				_Modified = true;
			}			
		}
	}

	
	/**
	 * Method removes the specified user approver. When a mapping is passed, the ORIGINAL
	 * approver must also be one of the role IDs mapped to the original group ID.
	 * 
	 * @param userID
	 * @param originaApproverIDsMap A mapping of group IDs >> roleIDs.
	 */
	public void removeApproverByUserID( String userID, Map<String, Set<String>>  originaApproverIDsMap )
	{
		if( _approvers == null ) 
		{
			return;
		}

		//go through approvers and find the specified approver
		for( int i=_approvers.size()-1; i>=0; i-- )
		{
			ComplexStageApprover approver = _approvers.elementAt(i); 
			// The map is keyed by the approver's original group ID. If that ID is not in ID
			// format, the lookup is done with a null key. An approver is kept when no role set is
			// found.
			if( approver.isUserApprover() && approver.approverUserID().equals(userID) )
			{
				//check also the originaApprover in case that is passed
				if( originaApproverIDsMap != null ) 
				{
					//Get the originalGroupID.
					String originalGroupID 	= IdGenerator.isIDFormat( approver.originalApproverGroupID() ) 
												? approver.originalApproverGroupID() : null;

					//Check for roleIDs for the specified groupID.
					Set<String> originalRoleIDs	= originaApproverIDsMap.get(originalGroupID);

					//The original approver-type must be a roleID and it must be part of the obtained ROLEids.
					if( !IdGenerator.isIDFormat(approver.originalApproverID()) || originalRoleIDs == null || !originalRoleIDs.contains(approver.originalApproverID() )) 
					{
						continue;
					}
				}

				_approvers.remove(i);
				_Modified = true;
			}			
		}
	}

	/**
	 * replace an approver (user or group) of the stage by another one
	 */
	public void replaceApproverInStage( String oldApprover, boolean oldApproverIsGroup, String newApprover, boolean newApproverIsGroup ) {
		if( _approvers != null ) {

			// These probe objects are matched through equals against each approver. For a group,
			// they cover both type 1 and type 2 entries of the old group.
			ComplexStageApprover orgApproverObj = new ComplexStageApprover();
			ComplexStageApprover orgApproverAllOfObj = new ComplexStageApprover();
			// approver types: 0 user, 1 group, 2 all of group
			if( oldApproverIsGroup ) {
				orgApproverObj.initialize( null, null, oldApprover, 1 );
				orgApproverAllOfObj.initialize( null, null, oldApprover, 2 );
			}
			else {
				orgApproverObj.initialize( null, oldApprover, null, 0 );
				orgApproverAllOfObj.setForwardAction( null );
			}

			for( int i=0; i<_approvers.size(); i++ ) {
				ComplexStageApprover approver = _approvers.elementAt(i);

				// When replacing a group, the matched approver keeps its own type, so 1 stays 1
				// and 2 stays 2. A user replaced by a group becomes type 1.
				int type = oldApproverIsGroup ? approver.approverType() : 1; 

				// Every matching approver is changed in place. If the new approver is already in
				// the stage, duplicates are not merged.
				if( approver.equals(orgApproverObj) || approver.equals(orgApproverAllOfObj) ) {

					if( newApproverIsGroup ) {
						approver.setGroupID( newApprover, type );
						approver.setOriginalApprover( newApprover, null, type );
					}
					else {
						approver.setUserID( newApprover );
						approver.setOriginalApprover( null, null, 0 );
					}

					_Modified = true;
				}
			}
		}
	}

	/**
	 * get due date of input approval stages
	 * @param stages
	 * @return 
	 */
	public static Timestamp getDueDate( Vector<ComplexApprovalStage> stages ) {

		Timestamp dueDate = null;
		
		// if it's single step
		if( stages!= null && stages.size() == 1 ) {

			// A due date is returned only for exactly one stage. Null, empty or multi-stage input
			// gives null.
			dueDate = stages.get(0).dueDate();
		}
		
		return dueDate;
	}

	public boolean checkCopyApprovalUnity() {
		// True only when forwarded approvals are dropped on a new version while previous approvals
		// are still inherited.
		return !_keepForwardedApprovalWhenNewVersion && _inheritPreviousApprovals;
	}
}
