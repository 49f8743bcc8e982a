/*
 * Holds the in-memory state of one project task and tracks whether it differs from what was
 * loaded. Each setter writes its field and raises the inherited _Modified flag only when the new
 * value differs, so setting the same value twice leaves the object unmodified. The workflow and
 * report XML setters are the exception: they always mark the task changed and also raise their own
 * flags. clear returns every field to its initial value, and clone copies another task into this
 * one. A few helpers derive days and hours from the lead time and compare the owner or status with
 * another task, ignoring case.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Vector;

/**
 * A task of a project: its dates, owner, status, task type, workflow and the checklist,
 * specifications and predecessors saved with it. Lead time and due date offset are in milliseconds.
 * The predecessors are null until set, so that saving a task keeps its stored dependencies.
 */
public class ProjectWcTask extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _Name = "";
	protected String _Description = "";
	protected Timestamp _CreatedDate = null;
	protected Timestamp _ActualCompletedDate = null;
	protected Timestamp _DueDate = null;
	protected Timestamp _EstimatedDate = null;
	protected Timestamp _StartedDate = null;
	protected long _LeadTime = 0;
	protected String _CreatorID = "";
	protected String _CreatorDelegateID = "";
	protected String _OwnerID = "";
	protected boolean _OwnerGroup = false;
	protected String _DelegateID = "";
	protected String _PreviousOwnerID = "";
	protected boolean _PreviousOwnerGroup = false;
	protected String _StatusID = "";
	protected boolean _IsSigned = false;
	protected String _TaskTypeID = "";
	/**
	 * The sent flag and its timestamp are separate fields with separate setters; nothing here
	 * keeps them in step.
	 */
	protected boolean _OverdueNotificationSent = false;
	protected Timestamp _OverdueNotificationSentAt = null;
	protected boolean _LinkPredecsDocs = false;
	protected short _StartTaskOption = 0;
	protected boolean _AllowManualStart = false;
	protected String _NewProjectStatus = "";
	protected String _MasterID = "";
	protected String _WorkflowSignature = "";
	protected String _MainAssigneeID = "";
	protected boolean _IsWorkflowTask = false;
	protected String _DueDateAttributeID = "";
	protected long _DueDateOffset = 0;
	protected byte[] _WorkflowXML = null;
	protected byte[] _WfReportXML = null;
	protected String _Timings = "";
	/**
	 * The list getters return these vectors themselves, so items added or removed through them
	 * change the task without raising _Modified.
	 */
	protected Vector<ProjectWcTaskChecklistItem> _Checklist = new Vector<>();
	protected Vector<ProjectWcTaskSpecification> _Specifications = new Vector<>();
	protected Vector<ProjectWcTaskSpecificationView> _SpecificationViews = new Vector<>();
	/**
	 * clone keeps a null value here as null and copies only a list that is set.
	 */
	protected Vector<WcTaskRelation> _Predecessors = null;

	/**
	 * Replaces the lists with new empty vectors rather than emptying them, so a vector obtained
	 * earlier from a getter keeps its items. The two XML change flags, declared further down, are
	 * reset too.
	 */
	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_Name = "";
		_Description = "";
		_CreatedDate = null;
		_ActualCompletedDate = null;
		_DueDate = null;
		_EstimatedDate = null;
		_StartedDate = null;
		_LeadTime = 0;
		_CreatorID = "";
		_CreatorDelegateID = "";
		_OwnerID = "";
		_OwnerGroup = false;
		_DelegateID = "";
		_PreviousOwnerID = "";
		_PreviousOwnerGroup = false;
		_StatusID = "";
		_IsSigned = false;
		_TaskTypeID = "";
		_OverdueNotificationSent = false;
		_OverdueNotificationSentAt = null;
		_LinkPredecsDocs = false;
		_StartTaskOption = 0;
		_AllowManualStart = false;
		_NewProjectStatus = "";
		_MasterID = "";
		_WorkflowSignature = "";
		_MainAssigneeID = "";
		_IsWorkflowTask = false;
		_DueDateAttributeID = "";
		_DueDateOffset = 0;
		_WorkflowXML = null;
		_WfReportXML = null;
		_Timings = "";
		_Checklist = new Vector<>();
		_Specifications = new Vector<>();
		_SpecificationViews = new Vector<>();
		_Predecessors = null;
		_ModifiedWorkflowXML = false;
		_ModifiedWfReportXML = false;
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		// Objects.equals treats two nulls as equal and null as different from any string, so
		// setting null over a value marks the task modified. Every equality-checked setter below
		// follows this pattern.
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}

	public String getDescription()
	{
		return _Description;
	}

	public void setDescription(String description)
	{
		if (!Objects.equals(_Description, description))
		{
			_Description = description;
			_Modified = true;
		}
	}

	public Timestamp getCreatedDate()
	{
		return _CreatedDate;
	}

	public void setCreatedDate(Timestamp createdDate)
	{
		if (!Objects.equals(_CreatedDate, createdDate))
		{
			_CreatedDate = createdDate;
			_Modified = true;
		}
	}

	public Timestamp getActualCompletedDate()
	{
		return _ActualCompletedDate;
	}

	public void setActualCompletedDate(Timestamp actualCompletedDate)
	{
		if (!Objects.equals(_ActualCompletedDate, actualCompletedDate))
		{
			_ActualCompletedDate = actualCompletedDate;
			_Modified = true;
		}
	}

	public Timestamp getDueDate()
	{
		return _DueDate;
	}

	public void setDueDate(Timestamp dueDate)
	{
		if (!Objects.equals(_DueDate, dueDate))
		{
			_DueDate = dueDate;
			_Modified = true;
		}
	}

	public Timestamp getRealEstimatedDate()
	{
		return _EstimatedDate;
	}

	public void setEstimatedDate(Timestamp estimatedDate)
	{
		if (!Objects.equals(_EstimatedDate, estimatedDate))
		{
			_EstimatedDate = estimatedDate;
			_Modified = true;
		}
	}

	public Timestamp getRealStartedDate()
	{
		return _StartedDate;
	}

	public void setStartedDate(Timestamp startedDate)
	{
		if (!Objects.equals(_StartedDate, startedDate))
		{
			_StartedDate = startedDate;
			_Modified = true;
		}
	}

	public long getLeadTime()
	{
		return _LeadTime;
	}

	public void setLeadTime(long leadTime)
	{
		if (_LeadTime != leadTime)
		{
			_LeadTime = leadTime;
			_Modified = true;
		}
	}

	public String getCreatorID()
	{
		return _CreatorID;
	}

	public void setCreatorID(String creatorID)
	{
		if (!Objects.equals(_CreatorID, creatorID))
		{
			_CreatorID = creatorID;
			_Modified = true;
		}
	}

	public String getCreatorDelegateID()
	{
		return _CreatorDelegateID;
	}

	public void setCreatorDelegateID(String creatorDelegateID)
	{
		if (!Objects.equals(_CreatorDelegateID, creatorDelegateID))
		{
			_CreatorDelegateID = creatorDelegateID;
			_Modified = true;
		}
	}

	public String getOwnerID()
	{
		return _OwnerID;
	}

	public boolean isOwnerGroup()
	{
		return _OwnerGroup;
	}

	public String getDelegateID()
	{
		return _DelegateID;
	}

	public void setDelegateID(String delegateID)
	{
		if (!Objects.equals(_DelegateID, delegateID))
		{
			_DelegateID = delegateID;
			_Modified = true;
		}
	}

	public String getPreviousOwnerID()
	{
		return _PreviousOwnerID;
	}

	public boolean isPreviousOwnerGroup()
	{
		return _PreviousOwnerGroup;
	}

	public String getStatusID()
	{
		return _StatusID;
	}

	public void setStatusID(String statusID)
	{
		if (!Objects.equals(_StatusID, statusID))
		{
			_StatusID = statusID;
			_Modified = true;
		}
	}

	public boolean isSigned()
	{
		return _IsSigned;
	}

	public void setIsSigned(boolean isSigned)
	{
		if (_IsSigned != isSigned)
		{
			_IsSigned = isSigned;
			_Modified = true;
		}
	}

	public String getTaskTypeID()
	{
		return _TaskTypeID;
	}

	public void setTaskTypeID(String taskTypeID)
	{
		if (!Objects.equals(_TaskTypeID, taskTypeID))
		{
			_TaskTypeID = taskTypeID;
			_Modified = true;
		}
	}

	public boolean isOverdueNotificationSent()
	{
		return _OverdueNotificationSent;
	}

	public void setOverdueNotificationSent(boolean overdueNotificationSent)
	{
		if (_OverdueNotificationSent != overdueNotificationSent)
		{
			_OverdueNotificationSent = overdueNotificationSent;
			_Modified = true;
		}
	}

	public Timestamp getOverdueNotificationSentAt()
	{
		return _OverdueNotificationSentAt;
	}

	public void setOverdueNotificationSentAt(Timestamp overdueNotificationSentAt)
	{
		if (!Objects.equals(_OverdueNotificationSentAt, overdueNotificationSentAt))
		{
			_OverdueNotificationSentAt = overdueNotificationSentAt;
			_Modified = true;
		}
	}

	public boolean getLinkPredecsDocs()
	{
		return _LinkPredecsDocs;
	}

	public void setLinkPredecsDocs(boolean linkPredecsDocs)
	{
		if (_LinkPredecsDocs != linkPredecsDocs)
		{
			_LinkPredecsDocs = linkPredecsDocs;
			_Modified = true;
		}
	}

	public short getStartTaskOption()
	{
		return _StartTaskOption;
	}

	public void setStartTaskOption(short startTaskOption)
	{
		if (_StartTaskOption != startTaskOption)
		{
			_StartTaskOption = startTaskOption;
			_Modified = true;
		}
	}

	public boolean getAllowManualStart()
	{
		return _AllowManualStart;
	}

	public void setAllowManualStart(boolean allowManualStart)
	{
		if (_AllowManualStart != allowManualStart)
		{
			_AllowManualStart = allowManualStart;
			_Modified = true;
		}
	}

	public String getNewProjectStatusID()
	{
		return _NewProjectStatus;
	}

	public void setNewProjectStatus(String newProjectStatus)
	{
		if (!Objects.equals(_NewProjectStatus, newProjectStatus))
		{
			_NewProjectStatus = newProjectStatus;
			_Modified = true;
		}
	}

	public String getMasterID()
	{
		return _MasterID;
	}

	public void setMasterID(String masterID)
	{
		if (!Objects.equals(_MasterID, masterID))
		{
			_MasterID = masterID;
			_Modified = true;
		}
	}

	public String getWorkflowSignature()
	{
		return _WorkflowSignature;
	}

	public void setWorkflowSignature(String workflowSignature)
	{
		if (!Objects.equals(_WorkflowSignature, workflowSignature))
		{
			_WorkflowSignature = workflowSignature;
			_Modified = true;
		}
	}

	public String getMainAssigneeID()
	{
		return _MainAssigneeID;
	}

	public void setMainAssigneeID(String mainAssigneeID)
	{
		if (!Objects.equals(_MainAssigneeID, mainAssigneeID))
		{
			_MainAssigneeID = mainAssigneeID;
			_Modified = true;
		}
	}

	public boolean isWorkflowTask()
	{
		return _IsWorkflowTask;
	}

	public void setIsWorkflowTask(boolean isWorkflowTask)
	{
		if (_IsWorkflowTask != isWorkflowTask)
		{
			_IsWorkflowTask = isWorkflowTask;
			_Modified = true;
		}
	}

	public String getDueDateAttributeID()
	{
		return _DueDateAttributeID;
	}

	public void setDueDateAttributeID(String dueDateAttributeID)
	{
		if (!Objects.equals(_DueDateAttributeID, dueDateAttributeID))
		{
			_DueDateAttributeID = dueDateAttributeID;
			_Modified = true;
		}
	}

	public long getDueDateOffset()
	{
		return _DueDateOffset;
	}

	public void setDueDateOffset(long dueDateOffset)
	{
		if (_DueDateOffset != dueDateOffset)
		{
			_DueDateOffset = dueDateOffset;
			_Modified = true;
		}
	}

	public String getTimings()
	{
		return _Timings;
	}

	public void setTimings(String timings)
	{
		if (!Objects.equals(_Timings, timings))
		{
			_Timings = timings;
			_Modified = true;
		}
	}

	public Vector<ProjectWcTaskChecklistItem> getChecklist()
	{
		return _Checklist;
	}

	public void setChecklist(Vector<ProjectWcTaskChecklistItem> checklist)
	{
		// Vector equality compares elements in order, so passing a different vector with equal
		// items keeps the old vector and leaves _Modified unset.
		if (!Objects.equals(_Checklist, checklist))
		{
			_Checklist = checklist;
			_Modified = true;
		}
	}

	public Vector<ProjectWcTaskSpecification> getSpecifications()
	{
		return _Specifications;
	}

	public void setSpecifications(Vector<ProjectWcTaskSpecification> specifications)
	{
		if (!Objects.equals(_Specifications, specifications))
		{
			_Specifications = specifications;
			_Modified = true;
		}
	}

	/**
	 * There is no setter; the views change only through this returned vector, clear or clone.
	 */
	public Vector<ProjectWcTaskSpecificationView> getSpecificationViews()
	{
		return _SpecificationViews;
	}

	/**
	 * May return null when no predecessors have been set, so callers must check before iterating.
	 */
	public Vector<WcTaskRelation> getPredecessors()
	{
		return _Predecessors;
	}

	/**
	 * Set only by setWorkflowXML and setWfReportXML, copied by clone and reset by clear, these
	 * flags tell whether the XML arrays were assigned, independently of _Modified.
	 */
	protected boolean _ModifiedWorkflowXML = false;
	protected boolean _ModifiedWfReportXML = false;

	public void setOwner(String ownerID, boolean isGroup)
	{
		// The id and the group flag change together; a difference in either one alone still counts
		// as a modification and replaces both.
		if (!Objects.equals(_OwnerID, ownerID) || _OwnerGroup != isGroup)
		{
			_OwnerID = ownerID;
			_OwnerGroup = isGroup;
			_Modified = true;
		}
	}

	public void setPreviousOwner(String previousOwnerID, boolean isGroup)
	{
		if (!Objects.equals(_PreviousOwnerID, previousOwnerID) || _PreviousOwnerGroup != isGroup)
		{
			_PreviousOwnerID = previousOwnerID;
			_PreviousOwnerGroup = isGroup;
			_Modified = true;
		}
	}

	/**
	 * The whole days of the lead time.
	 */
	public int getLeadTimeDays()
	{
		// Integer division by 86,400,000 ms per day truncates toward zero, and the 24L keeps the
		// product in long arithmetic. Example: 90,000,000 ms gives 1 day.
		return (int) (_LeadTime / (24L * 3600 * 1000));
	}

	/**
	 * The hours of the lead time left over after the whole days.
	 */
	public int getLeadTimeHours()
	{
		// Divides the remainder left after whole days by 3,600,000 ms per hour. Example:
		// 90,000,000 % 86,400,000 = 3,600,000, which gives 1 hour, so 90,000,000 ms reads as 1 day
		// 1 hour. A negative lead time yields negative parts.
		return (int) ((_LeadTime % (24L * 3600 * 1000)) / (3600 * 1000));
	}

	public byte[] getWorkflowXML()
	{
		return _WorkflowXML;
	}

	/**
	 * A null workflow XML makes the task no workflow task once it is saved.
	 */
	public void setWorkflowXML(byte[] workflowXML)
	{
		// There is no equality check: the array is stored by reference, and the task is marked
		// changed even when the same array is passed again.
		_WorkflowXML = workflowXML;
		_ModifiedWorkflowXML = true;
		_Modified = true;
	}

	public boolean isModifiedWorkflowXML()
	{
		return _ModifiedWorkflowXML;
	}

	public byte[] getWfReportXML()
	{
		return _WfReportXML;
	}

	public void setWfReportXML(byte[] wfReportXML)
	{
		_WfReportXML = wfReportXML;
		_ModifiedWfReportXML = true;
		_Modified = true;
	}

	public boolean isModifiedWfReportXML()
	{
		return _ModifiedWfReportXML;
	}

	/**
	 * The due date follows an attribute of the project.
	 */
	public boolean hasDueDateAttributeLink()
	{
		// Decided only by IdGenerator.isIDFormat on the stored attribute id; the offset field is
		// not consulted.
		return IdGenerator.isIDFormat(_DueDateAttributeID);
	}

	/**
	 * The task has the built-in status "Created" and was not started.
	 */
	public boolean isNotStartedTask()
	{
		// The status id is compared with the built-in id, ignoring case; a null status id gives
		// false because equalsIgnoreCase returns false for null.
		return WcStatus.Status.CreatedID.equalsIgnoreCase(_StatusID);
	}

	/**
	 * Same owner (id ignoring case, and the group flag) as the other task.
	 */
	public boolean hasSameAssignee(ProjectWcTask task)
	{
		// A null owner id matches only another null id. The group flags must also agree, so a user
		// and a group with the same id are different assignees.
		return _OwnerGroup == task._OwnerGroup
				&& (_OwnerID == null ? task._OwnerID == null : _OwnerID.equalsIgnoreCase(task._OwnerID));
	}

	/**
	 * Same status id (ignoring case) as the other task.
	 */
	public boolean hasSameStatus(ProjectWcTask task)
	{
		// Null matches only null; otherwise the comparison ignores case.
		return _StatusID == null ? task._StatusID == null : _StatusID.equalsIgnoreCase(task._StatusID);
	}

	/**
	 * Copies all properties of the given task into this one and returns this task. The lists are
	 * copied into new vectors that hold the same items.
	 */
	public ProjectWcTask clone(ProjectWcTask task)
	{
		// Strings, timestamps and the XML arrays are shared by reference with the source, so
		// changing the bytes of one task's XML changes the other's. The two XML change flags are
		// copied as they are rather than raised.
		super.copy(task);
		_ProjectID = task._ProjectID;
		_Name = task._Name;
		_Description = task._Description;
		_CreatedDate = task._CreatedDate;
		_ActualCompletedDate = task._ActualCompletedDate;
		_DueDate = task._DueDate;
		_EstimatedDate = task._EstimatedDate;
		_StartedDate = task._StartedDate;
		_LeadTime = task._LeadTime;
		_CreatorID = task._CreatorID;
		_CreatorDelegateID = task._CreatorDelegateID;
		_OwnerID = task._OwnerID;
		_OwnerGroup = task._OwnerGroup;
		_DelegateID = task._DelegateID;
		_PreviousOwnerID = task._PreviousOwnerID;
		_PreviousOwnerGroup = task._PreviousOwnerGroup;
		_StatusID = task._StatusID;
		_IsSigned = task._IsSigned;
		_TaskTypeID = task._TaskTypeID;
		_OverdueNotificationSent = task._OverdueNotificationSent;
		_OverdueNotificationSentAt = task._OverdueNotificationSentAt;
		_LinkPredecsDocs = task._LinkPredecsDocs;
		_StartTaskOption = task._StartTaskOption;
		_AllowManualStart = task._AllowManualStart;
		_NewProjectStatus = task._NewProjectStatus;
		_MasterID = task._MasterID;
		_WorkflowSignature = task._WorkflowSignature;
		_MainAssigneeID = task._MainAssigneeID;
		_IsWorkflowTask = task._IsWorkflowTask;
		_DueDateAttributeID = task._DueDateAttributeID;
		_DueDateOffset = task._DueDateOffset;
		_WorkflowXML = task._WorkflowXML;
		_ModifiedWorkflowXML = task._ModifiedWorkflowXML;
		_WfReportXML = task._WfReportXML;
		_ModifiedWfReportXML = task._ModifiedWfReportXML;
		_Timings = task._Timings;
		// New vectors keep the membership of the two tasks' lists independent, though the item
		// objects themselves are shared.
		_Checklist = new Vector<>(task._Checklist);
		_Specifications = new Vector<>(task._Specifications);
		_SpecificationViews = new Vector<>(task._SpecificationViews);
		// A null predecessor list stays null in the copy, so the copy is also treated as having no
		// predecessors set.
		_Predecessors = task._Predecessors == null ? null : new Vector<>(task._Predecessors);
		return this;
	}
}
