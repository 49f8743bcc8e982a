/*
 * Holds an approval rule in memory: the level it is attached to, the master, due-date and
 * notification options, a notification Properties map and the ordered stage list. Stages and their
 * approvers live in the rule's vector and are changed in place. The bulk approver edits delegate
 * to each stage and raise the rule's modified flag when any stage reports a change.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * An approval rule (Approval_Rule) of a project, a folder, a document or a document version, with
 * its stages and notification settings. Like ComplexApprovalStage, the accessors are named after
 * the property; initialize does not mark the rule modified.
 */
public class ComplexApprovalRule extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All four level IDs default to null, not empty strings. isDocumentApprovalRule tests only the
	 * document and version IDs with IdGenerator.isIDFormat.
	 */
	protected String _projectID 			= null;
	protected String _folderID 				= null;
	protected String _documentID 			= null;
	protected String _docVersionID 			= null;

	// what happens with the approval when a new version is uploaded
	protected int _uponNewVersion 			= 0;

	// stage master option 1: none, 2: user, 3: group
	protected int _stageMasterOption 		= 1;
	protected String _masterUserID 			= null;
	protected String _masterGroupID 		= null;

	// due date option 0: fixed date for the whole rule, other values: per stage
	protected short _dueDateOption 			= 0;
	protected Timestamp _fixedDueDate 		= null;
	protected String _dueDateAttributeID 	= null;
	protected String _dueDateAttributeName 	= null;
	// in milliseconds
	protected long _dueDateOffset 			= 0;

	// notification option 1: no own notifications, 2: the rule's own notifications
	protected int _notificationOption 		= 0;

	/** event ID to notification setting */
	protected Properties notifications 		= new Properties();

	protected Vector<ComplexApprovalStage> _stages = new Vector<ComplexApprovalStage>();

	@Override
	public void clear()
	{
		super.clear();
		_projectID = null;
		_folderID = null;
		_documentID = null;
		_docVersionID = null;
		_uponNewVersion = 0;
		_stageMasterOption = 1;
		_masterUserID = null;
		_masterGroupID = null;
		_dueDateOption = 0;
		_fixedDueDate = null;
		_dueDateAttributeID = null;
		_dueDateAttributeName = null;
		_dueDateOffset = 0;
		_notificationOption = 0;
		// Fresh objects are assigned instead of clearing the old ones, so callers still holding
		// the previous map or vector keep their contents.
		notifications = new Properties();
		_stages = new Vector<ComplexApprovalStage>();
	}

	/**
	 * Sets the level of the rule: project, folder, document and document version.
	 */
	public void initialize( String projectID, String folderID, String documentID, String docVersionID )
	{
		_projectID = projectID;
		_folderID = folderID;
		_documentID = documentID;
		_docVersionID = docVersionID;
	}

	public void initialize( String projectID, String folderID, String documentID, String docVersionID, int uponNewVersion,
							int stageMasterOption, String masterUserID, String masterGroupID, short dueDateOption,
							Timestamp fixedDueDate, short notificationOption, String dueDateAttributeID,
							String dueDateAttributeName, long dueDateOffset )
	{
		// The long form sets the level through the short form first, then every option.
		// notificationOption arrives as a short and widens to the int field.
		initialize(projectID, folderID, documentID, docVersionID);
		_uponNewVersion = uponNewVersion;
		_stageMasterOption = stageMasterOption;
		_masterUserID = masterUserID;
		_masterGroupID = masterGroupID;
		_dueDateOption = dueDateOption;
		_fixedDueDate = fixedDueDate;
		_notificationOption = notificationOption;
		_dueDateAttributeID = dueDateAttributeID;
		_dueDateAttributeName = dueDateAttributeName;
		_dueDateOffset = dueDateOffset;
	}

	/**
	 * Blanks the IDs of the rule, its stages and their approvers, so that saving the rule inserts
	 * new rows.
	 */
	public void clearIDs()
	{
		// Each object is also unmarked as loaded. Stages lose their rule ID as well, since the
		// rule's own ID is blank here.
		setObjectID("");
		setLoaded(false);
		for( ComplexApprovalStage stage : _stages )
		{
			stage.setObjectID("");
			stage.setLoaded(false);
			stage.setAppRuleID(null);
			for( ComplexStageApprover approver : stage.approvers() )
			{
				approver.setObjectID("");
				approver.setLoaded(false);
			}
		}
	}

	public String projectID()
	{
		return _projectID;
	}

	public String folderID()
	{
		return _folderID;
	}

	public String documentID()
	{
		return _documentID;
	}

	public String docVersionID()
	{
		return _docVersionID;
	}

	public void setDocumentID( String documentID )
	{
		if( !Objects.equals(_documentID, documentID) )
		{
			_documentID = documentID;
			_Modified = true;
		}
	}

	public void setDocVersionID( String docVersionID )
	{
		if( !Objects.equals(_docVersionID, docVersionID) )
		{
			_docVersionID = docVersionID;
			_Modified = true;
		}
	}

	/**
	 * A rule of a document or of a document version, as opposed to a project or folder rule.
	 */
	public boolean isDocumentApprovalRule()
	{
		// Only the document and version IDs are tested; the project and folder IDs play no part.
		return IdGenerator.isIDFormat(_documentID) || IdGenerator.isIDFormat(_docVersionID);
	}

	/**
	 * A simple approval has at most one stage; rules with more stages need the advanced approval
	 * licence.
	 */
	public boolean isSimpleApproval()
	{
		// A null stage vector counts as simple. For example, 0 or 1 stages give true and 2 stages
		// give false.
		return _stages == null || _stages.size() <= 1;
	}

	public int uponNewVersion()
	{
		return _uponNewVersion;
	}

	public int stageMasterOption()
	{
		return _stageMasterOption;
	}

	public String masterUserID()
	{
		return _masterUserID;
	}

	public String masterGroupID()
	{
		return _masterGroupID;
	}

	public short dueDateOption()
	{
		return _dueDateOption;
	}

	public Timestamp fixedDueDate()
	{
		return _fixedDueDate;
	}

	public String getDueDateAttributeID()
	{
		return _dueDateAttributeID;
	}

	public long getDueDateOffset()
	{
		return _dueDateOffset;
	}

	public void setDueDate( Timestamp dueDate )
	{
		if( !Objects.equals(_fixedDueDate, dueDate) )
		{
			_fixedDueDate = dueDate;
			_Modified = true;
		}
	}

	/**
	 * Sets the due date as it was worked out from the milestone attribute.
	 */
	public void setDueDate( Timestamp dueDate, String dueDateAttributeID )
	{
		// Both parts can raise the modified flag independently, so an unchanged date with a new
		// attribute ID still marks the rule modified.
		setDueDate(dueDate);
		if( !Objects.equals(_dueDateAttributeID, dueDateAttributeID) )
		{
			_dueDateAttributeID = dueDateAttributeID;
			_Modified = true;
		}
	}

	public int notificationOption()
	{
		return _notificationOption;
	}

	public void setNotificationOption( int notificationOption )
	{
		if( _notificationOption != notificationOption )
		{
			_notificationOption = notificationOption;
			_Modified = true;
		}
	}

	public Properties notifications()
	{
		return notifications;
	}

	public void setNotificationDetails( Properties notificationDetails )
	{
		// Replacing the map does not raise the modified flag. Null becomes an empty map, so
		// notifications() does not return null after this call.
		notifications = (notificationDetails != null) ? notificationDetails : new Properties();
	}

	public Vector<ComplexApprovalStage> stages()
	{
		return _stages;
	}

	public void setStages( Vector<ComplexApprovalStage> stages )
	{
		// The vector is taken as given, not copied, so later changes by the caller show in the
		// rule. The rule is marked modified even when the same vector is passed.
		_stages = (stages != null) ? stages : new Vector<ComplexApprovalStage>();
		_Modified = true;
	}

	public void addStage( ComplexApprovalStage stage )
	{
		_stages.add(stage);
		_Modified = true;
	}

	public int nrStages()
	{
		return _stages.size();
	}

	/**
	 * The stage with the given counter (1-based), or null.
	 */
	public ComplexApprovalStage getStageAtCounter( int counter )
	{
		// Searches by the stored counter rather than by vector position, so it works when the
		// vector is not sorted; the first match wins.
		for( ComplexApprovalStage stage : _stages )
		{
			if( stage.counter() == counter )
			{
				return stage;
			}
		}
		return null;
	}

	/**
	 * The stage with the given name, or null.
	 */
	public ComplexApprovalStage getStageByName( String name )
	{
		for( ComplexApprovalStage stage : _stages )
		{
			// Stages without a name never match, and the name comparison is case-sensitive.
			if( stage.name() != null && stage.name().equals(name) )
			{
				return stage;
			}
		}
		return null;
	}

	/**
	 * The stage with the highest counter, or null when the rule has no stages.
	 */
	public ComplexApprovalStage getLastStage()
	{
		ComplexApprovalStage last = null;
		for( ComplexApprovalStage stage : _stages )
		{
			// Strict greater-than keeps the earlier stage when two stages share the highest
			// counter.
			if( last == null || stage.counter() > last.counter() )
			{
				last = stage;
			}
		}
		return last;
	}

	/**
	 * Puts the stage at the given position of the stage list, taking that position's counter.
	 */
	public void setStageAtIndex( ComplexApprovalStage stage, int index )
	{
		// The counter is the index plus one, so index 0 gives counter 1. The stage also takes the
		// rule's current object ID.
		stage.setCounter(index + 1);
		stage.setAppRuleID(getObjectID());
		// An index past the end appends instead. For example, index 5 on a two-stage rule adds a
		// third element whose counter is still 6.
		if( index < _stages.size() )
		{
			_stages.set(index, stage);
		}
		else
		{
			_stages.add(stage);
		}
		_Modified = true;
	}

	public boolean isApprover( String approverID, boolean isUser )
	{
		for( ComplexApprovalStage stage : _stages )
		{
			// Returns true on the first stage that reports the approver; later stages are not
			// checked.
			if( stage.isApprover(approverID, isUser) )
			{
				return true;
			}
		}
		return false;
	}

	public void removeApproverByGroupID( String groupID, Set<String> originalApproverIDs )
	{
		for( ComplexApprovalStage stage : _stages )
		{
			stage.removeApproverByGroupID(groupID, originalApproverIDs);
			// The stage's own modified flag is the signal, so a stage that was already modified
			// before this call also marks the rule modified.
			if( stage.isModified() )
			{
				_Modified = true;
			}
		}
	}

	public void removeApproverByUserID( String userID, Map<String, Set<String>> originalApproverIDsMap )
	{
		for( ComplexApprovalStage stage : _stages )
		{
			// Same pattern as the group removal, with the map passed through to every stage.
			stage.removeApproverByUserID(userID, originalApproverIDsMap);
			if( stage.isModified() )
			{
				_Modified = true;
			}
		}
	}

	/**
	 * Replaces the old approver by the new group when groupID is given, else by the new user, in
	 * every stage.
	 */
	public void replaceApproverInDefaultRule( String oldApproverID, boolean oldIsGroup, String groupID, String userID )
	{
		// A group ID in ID format takes precedence. For example, when both are given and the group
		// ID passes isIDFormat, the user ID is ignored; otherwise userID is used as given.
		boolean newIsGroup = IdGenerator.isIDFormat(groupID);
		String newApprover = newIsGroup ? groupID : userID;
		for( ComplexApprovalStage stage : _stages )
		{
			stage.replaceApproverInStage(oldApproverID, oldIsGroup, newApprover, newIsGroup);
			if( stage.isModified() )
			{
				_Modified = true;
			}
		}
	}
}
