/*
 * Holds the choices for copying a project or template: the source, the new project's ID, name and
 * people, and flags for each optional part. It has no logic of its own. Strings start empty and
 * flags false, so a fresh instance asks for none of the optional parts. The bill of materials
 * choice sits in a nested CopyBOM that is created with the instance and also starts switched off.
 * The public project field can hold a filled-in project model alongside these choices.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * What to copy when a project or template is made from another one (TemplateDB.copyProject): the
 * source, the new id, name and people, and which parts come along.
 */
public class CopyProject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public, unlike the other fields, so callers can also set it directly without
	 * setFromProjectID.
	 */
	public String fromProjectID = "";
	protected String _NewProjectId = "";
	protected String _ProjectName = "";
	protected String _ProjectDesc = "";
	protected String _CustomerID = "";
	protected String _LocationID = "";
	protected String _ManagerId = "";
	protected boolean _NewPMGroup = false;
	protected String _CopyAttributesSourceID = "";
	protected String _CopyTasksSourceTemplateID = "";
	protected boolean _CopyMembers = false;
	protected boolean _CopySecurity = false;
	protected boolean _CopyAttributes = false;
	protected boolean _CopyCharacteristics = false;
	protected boolean _CopyFolders = false;
	protected boolean _CopyDocs = false;
	protected boolean _CopyApprovalSettings = false;
	protected boolean _CopyTasks = false;
	protected boolean _CopyEvents = false;
	protected boolean _CopyDiscussions = false;
	/**
	 * Never null at start. getCopyBOM returns this same object, and it has no setters, so only its
	 * exclusion set can be changed later, in place.
	 */
	protected CopyBOM _CopyBOM = new CopyBOM();

	public String getFromProjectID()
	{
		return fromProjectID;
	}

	public void setFromProjectID(String fromProjectID)
	{
		this.fromProjectID = fromProjectID;
	}

	public String getNewProjectId()
	{
		return _NewProjectId;
	}

	public void setNewProjectId(String newProjectId)
	{
		_NewProjectId = newProjectId;
	}

	public String getProjectName()
	{
		return _ProjectName;
	}

	public void setProjectName(String projectName)
	{
		_ProjectName = projectName;
	}

	public String getProjectDesc()
	{
		return _ProjectDesc;
	}

	public String getCustomerID()
	{
		return _CustomerID;
	}

	/**
	 * The setter is spelled with Id while the getter above uses ID; both reach the same field.
	 */
	public void setCustomerId(String customerID)
	{
		_CustomerID = customerID;
	}

	public String getLocationID()
	{
		return _LocationID;
	}

	public void setLocationId(String locationID)
	{
		_LocationID = locationID;
	}

	public String getManagerId()
	{
		return _ManagerId;
	}

	public void setManagerId(String managerId)
	{
		_ManagerId = managerId;
	}

	public boolean isNewPMGroup()
	{
		return _NewPMGroup;
	}

	/**
	 * The setter name differs from the getter isNewPMGroup, but both use _NewPMGroup.
	 */
	public void setNewPMisGroup(boolean newPMGroup)
	{
		_NewPMGroup = newPMGroup;
	}

	public String getCopyAttributesSourceID()
	{
		return _CopyAttributesSourceID;
	}

	public String getCopyTasksSourceTemplateID()
	{
		return _CopyTasksSourceTemplateID;
	}

	public boolean isCopyMembers()
	{
		return _CopyMembers;
	}

	public void setCopyMembers(boolean copyMembers)
	{
		_CopyMembers = copyMembers;
	}

	public boolean isCopySecurity()
	{
		return _CopySecurity;
	}

	public void setCopySecurity(boolean copySecurity)
	{
		_CopySecurity = copySecurity;
	}

	public boolean isCopyAttributes()
	{
		return _CopyAttributes;
	}

	public boolean isCopyCharacteristics()
	{
		return _CopyCharacteristics;
	}

	public boolean isCopyFolders()
	{
		return _CopyFolders;
	}

	public void setCopyFolders(boolean copyFolders)
	{
		_CopyFolders = copyFolders;
	}

	public boolean isCopyDocs()
	{
		return _CopyDocs;
	}

	public void setCopyDocs(boolean copyDocs)
	{
		_CopyDocs = copyDocs;
	}

	public boolean isCopyApprovalSettings()
	{
		return _CopyApprovalSettings;
	}

	public boolean isCopyTasks()
	{
		return _CopyTasks;
	}

	public void setCopyTasks(boolean copyTasks)
	{
		_CopyTasks = copyTasks;
	}

	public boolean isCopyEvents()
	{
		return _CopyEvents;
	}

	public boolean isCopyDiscussions()
	{
		return _CopyDiscussions;
	}

	public CopyBOM getCopyBOM()
	{
		return _CopyBOM;
	}

	/**
	 * The project model the user filled in, when there is one: its attributes are used instead of
	 * the source's when they were modified.
	 */
	public Project project = null;

	/**
	 * Whether the bill of materials is copied, and which of its positions are left out.
	 */
	public static class CopyBOM implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Off by default, with an empty and modifiable exclusion set.
		 */
		private boolean copyBOM = false;
		private Set<Integer> excludePositions = new HashSet<>();

		public CopyBOM()
		{
		}

		/**
		 * The given set is kept as passed, not copied, so later changes by the caller show up
		 * here. A null set is stored as null and replaces the default empty set.
		 */
		public CopyBOM(boolean copyBOM, Set<Integer> excludePositions)
		{
			this.copyBOM = copyBOM;
			this.excludePositions = excludePositions;
		}

		public boolean isCopyBOM()
		{
			return copyBOM;
		}

		public Set<Integer> getExcludePositions()
		{
			// Returns the live set, so additions made by a caller change what this CopyBOM
			// excludes.
			return excludePositions;
		}
	}
}
