/*
 * Extends the task row itself with the objects shown beside it, so one object is both the task and
 * its display data. Project columns of a joined row are written straight into the nested parent
 * project. clear resets every added field to the same defaults the field initializers give. clone
 * copies a view field by field, sharing most objects. Most added fields start as empty objects
 * rather than null; only the creator and its delegate start null.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A project task with what is shown with it: its type, status, owners, creator, documents and the
 * project it belongs to.
 */
public class ProjectWcTaskView extends ProjectWcTask implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected WcTaskType _TaskType = new WcTaskType();
	protected WcStatus _TaskStatus = new WcStatus();
	protected ProjectWCTaskOwner _TaskOwner = new ProjectWCTaskOwner();
	/**
	 * Has a getter but no setter here, so it is filled in place through the returned object or
	 * copied over by clone.
	 */
	protected ProjectWCTaskOwner _PreviousTaskOwner = new ProjectWCTaskOwner();
	protected LocationView _TaskOwnerLocation = new LocationView();
	protected User _TaskCreator = null;
	protected User _TaskCreatorDelegate = null;
	protected Project _ParentProject = new Project();
	protected Vector<DocVersionPairView> _DocList = new Vector<>();
	protected String _AssigneeUserID = "";
	protected boolean _OwnerIsRole = false;

	public WcTaskType getTaskType()
	{
		return _TaskType;
	}

	public void setTaskType(WcTaskType taskType)
	{
		_TaskType = taskType;
	}

	public WcStatus getTaskStatus()
	{
		return _TaskStatus;
	}

	public void setTaskStatus(WcStatus taskStatus)
	{
		_TaskStatus = taskStatus;
	}

	public ProjectWCTaskOwner getTaskOwner()
	{
		return _TaskOwner;
	}

	public void setTaskOwner(ProjectWCTaskOwner taskOwner)
	{
		_TaskOwner = taskOwner;
	}

	public ProjectWCTaskOwner getPreviousTaskOwner()
	{
		return _PreviousTaskOwner;
	}

	public void setTaskOwnerLocation(LocationView taskOwnerLocation)
	{
		_TaskOwnerLocation = taskOwnerLocation;
	}

	public void setTaskCreator(User taskCreator)
	{
		_TaskCreator = taskCreator;
	}

	public void setTaskCreatorDelegate(User taskCreatorDelegate)
	{
		_TaskCreatorDelegate = taskCreatorDelegate;
	}

	public Project getParentProject()
	{
		return _ParentProject;
	}

	public Vector<DocVersionPairView> getDocList()
	{
		return _DocList;
	}

	public void setDocList(Vector<DocVersionPairView> docList)
	{
		_DocList = docList;
	}

	public void setAssigneeUserID(String assigneeUserID)
	{
		_AssigneeUserID = assigneeUserID;
	}

	public void setOwnerIsRole(boolean ownerIsRole)
	{
		_OwnerIsRole = ownerIsRole;
	}

	@Override
	public void clear()
	{
		// Runs the task's own clear first; the lines below then reset the view fields to the
		// values their initializers give.
		super.clear();
		_TaskType = new WcTaskType();
		_TaskStatus = new WcStatus();
		_TaskOwner = new ProjectWCTaskOwner();
		_PreviousTaskOwner = new ProjectWCTaskOwner();
		_TaskOwnerLocation = new LocationView();
		_TaskCreator = null;
		_TaskCreatorDelegate = null;
		// A fresh Project means project setters called after clear fill a new object, not the one
		// an earlier caller may still hold.
		_ParentProject = new Project();
		_DocList = new Vector<>();
		_AssigneeUserID = "";
		_OwnerIsRole = false;
	}

	/**
	 * The view is the task itself.
	 */
	public ProjectWcTask getProjTask()
	{
		// Returns the same object, not a copy, so changes made through the result also change this
		// view.
		return this;
	}

	// The project columns of a task row are kept in the parent project.
	public void setProjectName(String name)
	{
		// Writes into whichever Project _ParentProject holds now; since clone shares that object,
		// a project setter on a cloned view also changes the source view's project.
		_ParentProject.setName(name);
	}

	public void setProjectThumbnailURL(String url)
	{
		_ParentProject.setEncodedThumbnailUrl(url);
	}

	public void setProjectStatus(String statusID)
	{
		_ParentProject.setStatusID(statusID);
	}

	public void setProjectManagerID(String managerID)
	{
		_ParentProject.setManagerID(managerID);
	}

	public void setProjectManagerIsGroup(boolean isGroup)
	{
		_ParentProject.setIsGroupPM(isGroup);
	}

	public void setProjectDescription(String description)
	{
		_ParentProject.setDescription(description);
	}

	public void setProjectCreatedDate(Timestamp date)
	{
		_ParentProject.setCreatedDate(date);
	}

	public void setProjectModifiedDate(Timestamp date)
	{
		_ParentProject.setModifiedDate(date);
	}

	public void setProjectDueDate(Timestamp date)
	{
		_ParentProject.setDueDate(date);
	}

	public void setProjectSalesPersonId(String salespersonID)
	{
		_ParentProject.setSalespersonID(salespersonID);
	}

	public void setProjectCustomerId(String customerID)
	{
		_ParentProject.setCustomerID(customerID);
	}

	public void setProjectLocationId(String locationID)
	{
		_ParentProject.setLocationID(locationID);
	}

	/**
	 * Returns a new view holding the task and the shown objects of the given view.
	 */
	public ProjectWcTaskView clone(ProjectWcTaskView view)
	{
		ProjectWcTaskView object = new ProjectWcTaskView();
		// The cast picks the overload that takes a ProjectWcTask; without it the call would
		// resolve to this same method again and recurse until the stack overflows.
		object.clone((ProjectWcTask) view);
		object._TaskType = view._TaskType;
		object._TaskStatus = view._TaskStatus;
		object._TaskOwner = view._TaskOwner;
		object._PreviousTaskOwner = view._PreviousTaskOwner;
		object._TaskOwnerLocation = view._TaskOwnerLocation;
		object._TaskCreator = view._TaskCreator;
		object._TaskCreatorDelegate = view._TaskCreatorDelegate;
		// Assigned by reference, like the other objects above, so the source and the copy share
		// them.
		object._ParentProject = view._ParentProject;
		// Only the list is new: adding or removing entries on the copy leaves the source's list
		// alone, but the DocVersionPairView entries themselves are shared.
		object._DocList = new Vector<>(view._DocList);
		object._AssigneeUserID = view._AssigneeUserID;
		object._OwnerIsRole = view._OwnerIsRole;
		return object;
	}
}
