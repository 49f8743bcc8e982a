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
	protected int _mostRecentVersionNumber = 0;
	protected String _pushThroughStatus = "";
	protected boolean _userApprovalOwner = false;
	protected boolean _userDocApprover = false;
	protected boolean _docHasApprovers = false;
	protected boolean _hasAnnotations = false;
	protected boolean _docVersionInCart = false;
	protected Timestamp _docVersionBlobTimestamp = null;
	protected String _romdString = "";

	public void clear()
	{
		_doc.clear();
		_docVersion.clear();
		_docVersionApproval = null;
		_docVersionOwner = null;
		_docVersionTask = null;
		_docSubVersionStorage = null;
		_perm = null;
		_projectList = new Vector<Project>();
		_projectWcTaskList = new Vector<ProjectWcTaskView>();
		_characteristicObjectList = new Vector<Characteristic>();
		_thumbnailUrl = "";
		_mostRecentVersion = false;
		_mostRecentVersionNumber = 0;
		_pushThroughStatus = "";
		_userApprovalOwner = false;
		_userDocApprover = false;
		_docHasApprovers = false;
		_hasAnnotations = false;
		_docVersionInCart = false;
		_docVersionBlobTimestamp = null;
		_romdString = "";
	}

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

	public void setDocVersionApproval(DocVersionApprovalInfo docVersionApproval)
	{
		_docVersionApproval = docVersionApproval;
	}

	public User getDocVersionOwner()
	{
		return _docVersionOwner;
	}

	public void setDocVersionOwner(User owner)
	{
		_docVersionOwner = owner;
	}

	public DocTask getDocVersionTask()
	{
		return _docVersionTask;
	}

	public void setDocVersionTask(DocTask task)
	{
		_docVersionTask = task;
	}

	/**
	 * The state of the generation of the version's views, from its task: "waiting", "done" or
	 * "failed"; "" without a loaded task.
	 */
	public String viewGenerationTaskStatus()
	{
		if (_docVersionTask == null || !_docVersionTask.isLoaded() || _docVersionTask.isDeleted())
		{
			return "";
		}
		if (_docVersionTask.taskWaiting())
		{
			return "waiting";
		}
		return _docVersionTask.taskSuccessOrWarning() ? "done" : "failed";
	}

	public DocSubVersionStorage getDocSubVersionStorage()
	{
		return _docSubVersionStorage;
	}

	public void setDocSubVersionStorage(DocSubVersionStorage storage)
	{
		_docSubVersionStorage = storage;
	}

	public Permission getPerm()
	{
		return _perm;
	}

	public void setPerm(Permission perm)
	{
		_perm = perm;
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

	public void setProjectWcTaskList(Vector<ProjectWcTaskView> taskList)
	{
		_projectWcTaskList = taskList;
	}

	public Vector<Characteristic> getCharacteristicObjectList()
	{
		return _characteristicObjectList;
	}

	public void setCharacteristicObjectList(Vector<Characteristic> list)
	{
		_characteristicObjectList = list;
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

	public void setDocVersionMostRecentVersion(boolean mostRecent)
	{
		_mostRecentVersion = mostRecent;
	}

	public int getMostRecentVersionNumber()
	{
		return _mostRecentVersionNumber;
	}

	public void setMostRecentVersionNumber(int number)
	{
		_mostRecentVersionNumber = number;
	}

	public String getPushThroughStatus()
	{
		return _pushThroughStatus;
	}

	public void setPushThroughStatus(String status)
	{
		_pushThroughStatus = status;
	}

	public boolean isUserApprovalOwner()
	{
		return _userApprovalOwner;
	}

	public void setUserApprovalOwner(boolean value)
	{
		_userApprovalOwner = value;
	}

	public boolean isUserDocApprover()
	{
		return _userDocApprover;
	}

	public void setUserDocApprover(boolean value)
	{
		_userDocApprover = value;
	}

	public boolean doesDocHaveApprovers()
	{
		return _docHasApprovers;
	}

	public void setDocHasApprovers(boolean value)
	{
		_docHasApprovers = value;
	}

	public boolean hasAnnotations()
	{
		return _hasAnnotations;
	}

	public void setHasAnnotations(boolean value)
	{
		_hasAnnotations = value;
	}

	public boolean isDocVersionInCart()
	{
		return _docVersionInCart;
	}

	public void setDocVersionInCart(boolean value)
	{
		_docVersionInCart = value;
	}

	public Timestamp getDocVersionBlobTimestamp()
	{
		return _docVersionBlobTimestamp;
	}

	public void setDocVersionBlobTimestamp(Timestamp timestamp)
	{
		_docVersionBlobTimestamp = timestamp;
	}

	public String getRomdString()
	{
		return _romdString;
	}

	public void setRomdString(String romdString)
	{
		_romdString = romdString;
	}
}
