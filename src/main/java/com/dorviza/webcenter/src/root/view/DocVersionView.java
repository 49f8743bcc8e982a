/*
 * Gathers a document version and its document together with what is shown beside them: approval
 * info, owner, the view generation task, sub-version storage, permission, projects, project tasks,
 * characteristics and a set of flags. Most fields are only read here; just the document, the
 * version, the project list, the thumbnail URL and the most-recent flag have setters.
 * viewGenerationTaskStatus turns the version's task into a short status string.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A document version with its document and what the lists show beside it: approval, projects,
 * tasks, permission, characteristics, the view generation task and flags for the current user.
 */
public class DocVersionView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * _doc, _docVersion and the three vectors start as new objects, so their getters return null
	 * only if a setter is given null; the other object fields start null, and callers must check
	 * them.
	 */
	protected Document _doc = new Document();
	protected DocVersion _docVersion = new DocVersion();
	protected DocVersionApprovalInfo _docVersionApproval = null;
	protected User _docVersionOwner = null;
	protected DocTask _docVersionTask = null;
	protected DocSubVersionStorage _docSubVersionStorage = null;
	protected Permission _perm = null;
	protected Vector<Project> _projectList = new Vector<Project>();
	protected Vector<ProjectWcTaskView> _projectWcTaskList = new Vector<ProjectWcTaskView>();
	protected Vector<Characteristic> _characteristicObjectList = new Vector<Characteristic>();
	protected String _thumbnailUrl = "";
	protected boolean _mostRecentVersion = false;
	/**
	 * This field has no setter in this class, so getMostRecentVersionNumber returns 0 unless the
	 * field is assigned directly.
	 */
	protected int _mostRecentVersionNumber = 0;
	protected String _pushThroughStatus = "";
	protected boolean _userApprovalOwner = false;
	protected boolean _userDocApprover = false;
	protected boolean _docHasApprovers = false;
	protected boolean _hasAnnotations = false;
	protected boolean _docVersionInCart = false;
	protected Timestamp _docVersionBlobTimestamp = null;
	protected String _romdString = "";

	public Document getDoc()
	{
		return _doc;
	}

	public void setDoc(Document doc)
	{
		_doc = doc;
	}

	public DocVersion getDocVersion()
	{
		return _docVersion;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		_docVersion = docVersion;
	}

	public DocVersionApprovalInfo getDocVersionApproval()
	{
		return _docVersionApproval;
	}

	public User getDocVersionOwner()
	{
		return _docVersionOwner;
	}

	public DocTask getDocVersionTask()
	{
		return _docVersionTask;
	}

	/**
	 * The state of the generation of the version's views, from its task: "waiting", "done" or
	 * "failed"; "" without a loaded task.
	 */
	public String viewGenerationTaskStatus()
	{
		// The three checks run in order and stop at the first one that is true, so isLoaded and
		// isDeleted are never called on a null task. A task that is not loaded, or is deleted,
		// counts the same as having no task.
		if (_docVersionTask == null || !_docVersionTask.isLoaded() || _docVersionTask.isDeleted())
		{
			return "";
		}
		// A waiting task takes priority over its result: taskSuccessOrWarning decides only when
		// taskWaiting is false.
		if (_docVersionTask.taskWaiting())
		{
			return "waiting";
		}
		// Warnings count as success. For example, a loaded task that is not deleted, not waiting
		// and ended with a warning gives "done", while one that is neither a success nor a warning
		// gives "failed".
		return _docVersionTask.taskSuccessOrWarning() ? "done" : "failed";
	}

	public DocSubVersionStorage getDocSubVersionStorage()
	{
		return _docSubVersionStorage;
	}

	public Permission getPerm()
	{
		return _perm;
	}

	public Vector<Project> getProjectList()
	{
		return _projectList;
	}

	public void setProjectList(Vector<Project> projectList)
	{
		_projectList = projectList;
	}

	public Vector<ProjectWcTaskView> getProjectWcTaskList()
	{
		return _projectWcTaskList;
	}

	public Vector<Characteristic> getCharacteristicObjectList()
	{
		return _characteristicObjectList;
	}

	public String getThumbnailUrl()
	{
		return _thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl)
	{
		_thumbnailUrl = thumbnailUrl;
	}

	public boolean getMostRecentVersionFlag()
	{
		return _mostRecentVersion;
	}

	/**
	 * The setter's name does not match the getter getMostRecentVersionFlag, but both work on
	 * _mostRecentVersion.
	 */
	public void setDocVersionMostRecentVersion(boolean mostRecent)
	{
		_mostRecentVersion = mostRecent;
	}

	public int getMostRecentVersionNumber()
	{
		return _mostRecentVersionNumber;
	}

	public String getPushThroughStatus()
	{
		return _pushThroughStatus;
	}

	public boolean isUserApprovalOwner()
	{
		return _userApprovalOwner;
	}

	public boolean isUserDocApprover()
	{
		return _userDocApprover;
	}

	public boolean doesDocHaveApprovers()
	{
		return _docHasApprovers;
	}

	public boolean hasAnnotations()
	{
		return _hasAnnotations;
	}

	public boolean isDocVersionInCart()
	{
		return _docVersionInCart;
	}

	public Timestamp getDocVersionBlobTimestamp()
	{
		return _docVersionBlobTimestamp;
	}

	public String getRomdString()
	{
		return _romdString;
	}
}
