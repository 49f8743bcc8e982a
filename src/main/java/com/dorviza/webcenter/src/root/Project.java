/*
 * Holds a project or template as a BaseObject: its scalar properties, its lists of attributes,
 * characteristics, folders, documents, members and BOM definitions, and three extra change flags
 * for status, template configuration and attributes. Setters of scalar properties raise the
 * inherited _Modified flag only on a real change, while the list setters mark it unconditionally
 * and the list getters hand out the live vectors. After a save, successfulUpdate passes the
 * completion on to modified folders, documents, BOM definitions and characteristics. copy and
 * clone share the lists with the source rather than duplicating them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;

/**
 * A project (or, with IsTemplate, a template): its properties, and the members, folders, documents,
 * attributes and characteristics loaded with it.
 */
public class Project extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _Description = "";
	protected String _EncodedThumbnailUrl = "";
	protected String _SalespersonID = "";
	protected String _CustomerID = "";
	protected String _ManagerID = "";
	protected String _CategoryID = "";
	protected Timestamp _CreatedDate = null;
	protected String _CreatorID = "";
	protected String _CreatorDelegateID = "";
	protected String _LocationID = "";
	protected boolean _IsTemplate = false;
	protected Timestamp _ModifiedDate = null;
	protected String _StatusID = "";
	protected Timestamp _DueDate = null;
	protected String _DueDateAttributeID = "";
	/**
	 * A plain number kept with the due date; it is compared and copied as is, with no unit applied
	 * here.
	 */
	protected long _DueDateOffset = 0;
	protected boolean _IsGroupPM = false;
	/**
	 * Starts as a fresh form so getProjectCreationForm is non-null until a caller sets null.
	 */
	protected ProjectCreationForm _ProjectCreationForm = new ProjectCreationForm();
	protected String _SrcProjectID = "";
	protected String _SrcTemplateID = "";
	protected String _DocLibTemplateID = "";
	protected int _DocLibTemplateType = 0;
	protected String _TemplateConfigID = "";
	protected String _AutoNamingPrefix = "";
	protected String _AutoNamingSuffix = "";
	protected int _AutoNamingCounterLength = 0;
	protected int _AutoNamingOption = 0;
	protected String _RuleSetId = "";
	/**
	 * Null means no rendering configuration; the bytes are stored and copied by reference.
	 */
	protected byte[] _DocumentRenderingConfigXML = null;
	protected Vector<ProjectAttribute> _AttributeList = new Vector<>();
	/**
	 * Unlike the other lists this starts as null, meaning the characteristics were never loaded;
	 * getCharacteristicList reports that as an empty Optional.
	 */
	protected Vector<ProjectCharacteristic> _CharacteristicList = null;
	protected Vector<Folder> _FolderList = new Vector<>();
	protected Vector<ProjectDoc> _DocumentList = new Vector<>();
	protected Vector<ProjectGroupMember> _GroupMemberList = new Vector<>();
	protected Vector<ProjectUserMember> _UserMemberList = new Vector<>();
	protected Vector<ProjectDocBOM> _DocBomDefinitionList = new Vector<>();

	/**
	 * Returns every property to its initial value, including the three extra change flags, and
	 * gives the object new empty lists rather than emptying the old ones, so a project that shared
	 * its lists through copy does not lose its entries.
	 */
	@Override
	public void clear()
	{
		super.clear();
		_Name = "";
		_Description = "";
		_EncodedThumbnailUrl = "";
		_SalespersonID = "";
		_CustomerID = "";
		_ManagerID = "";
		_CategoryID = "";
		_CreatedDate = null;
		_CreatorID = "";
		_CreatorDelegateID = "";
		_LocationID = "";
		_IsTemplate = false;
		_ModifiedDate = null;
		_StatusID = "";
		_DueDate = null;
		_DueDateAttributeID = "";
		_DueDateOffset = 0;
		_IsGroupPM = false;
		_ProjectCreationForm = new ProjectCreationForm();
		_SrcProjectID = "";
		_SrcTemplateID = "";
		_DocLibTemplateID = "";
		_DocLibTemplateType = 0;
		_TemplateConfigID = "";
		_AutoNamingPrefix = "";
		_AutoNamingSuffix = "";
		_AutoNamingCounterLength = 0;
		_AutoNamingOption = 0;
		_RuleSetId = "";
		_DocumentRenderingConfigXML = null;
		_AttributeList = new Vector<>();
		// Reset to null, not to an empty vector, so a cleared project again reports its
		// characteristics as not loaded.
		_CharacteristicList = null;
		_FolderList = new Vector<>();
		_DocumentList = new Vector<>();
		_GroupMemberList = new Vector<>();
		_UserMemberList = new Vector<>();
		_DocBomDefinitionList = new Vector<>();
		_isStatusModified = false;
		_TemplateConfigIDModified = false;
		_AttributesModified = false;
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		// The same pattern holds for every scalar setter: Objects.equals decides, and only a real
		// change sets _Modified.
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

	public String getEncodedThumbnailUrl()
	{
		return _EncodedThumbnailUrl;
	}

	public void setEncodedThumbnailUrl(String encodedThumbnailUrl)
	{
		if (!Objects.equals(_EncodedThumbnailUrl, encodedThumbnailUrl))
		{
			_EncodedThumbnailUrl = encodedThumbnailUrl;
			_Modified = true;
		}
	}

	public String getSalespersonID()
	{
		return _SalespersonID;
	}

	public void setSalespersonID(String salespersonID)
	{
		if (!Objects.equals(_SalespersonID, salespersonID))
		{
			_SalespersonID = salespersonID;
			_Modified = true;
		}
	}

	public String getCustomerID()
	{
		return _CustomerID;
	}

	public void setCustomerID(String customerID)
	{
		if (!Objects.equals(_CustomerID, customerID))
		{
			_CustomerID = customerID;
			_Modified = true;
		}
	}

	public String getManagerID()
	{
		return _ManagerID;
	}

	public void setManagerID(String managerID)
	{
		if (!Objects.equals(_ManagerID, managerID))
		{
			_ManagerID = managerID;
			_Modified = true;
		}
	}

	public String getCategoryID()
	{
		return _CategoryID;
	}

	public void setCategoryID(String categoryID)
	{
		if (!Objects.equals(_CategoryID, categoryID))
		{
			_CategoryID = categoryID;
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

	/**
	 * Sets the creator delegate id returned by getCreatorDelegateID.
	 */
	public void setDelegateID(String creatorDelegateID)
	{
		if (!Objects.equals(_CreatorDelegateID, creatorDelegateID))
		{
			_CreatorDelegateID = creatorDelegateID;
			_Modified = true;
		}
	}

	public String getLocationID()
	{
		return _LocationID;
	}

	public void setLocationID(String locationID)
	{
		if (!Objects.equals(_LocationID, locationID))
		{
			_LocationID = locationID;
			_Modified = true;
		}
	}

	public boolean isTemplate()
	{
		return _IsTemplate;
	}

	public void setIsTemplate(boolean isTemplate)
	{
		// Primitive properties are compared with != instead of Objects.equals.
		if (_IsTemplate != isTemplate)
		{
			_IsTemplate = isTemplate;
			_Modified = true;
		}
	}

	public Timestamp getModifiedDate()
	{
		return _ModifiedDate;
	}

	public void setModifiedDate(Timestamp modifiedDate)
	{
		if (!Objects.equals(_ModifiedDate, modifiedDate))
		{
			_ModifiedDate = modifiedDate;
			_Modified = true;
		}
	}

	public String getStatusID()
	{
		return _StatusID;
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

	public boolean isGroupPM()
	{
		return _IsGroupPM;
	}

	public void setIsGroupPM(boolean isGroupPM)
	{
		if (_IsGroupPM != isGroupPM)
		{
			_IsGroupPM = isGroupPM;
			_Modified = true;
		}
	}

	public ProjectCreationForm getProjectCreationForm()
	{
		return _ProjectCreationForm;
	}

	public void setProjectCreationForm(ProjectCreationForm projectCreationForm)
	{
		// ProjectCreationForm does not override equals, so this is a reference comparison: any
		// other form instance, even with the same settings, marks the project modified.
		if (!Objects.equals(_ProjectCreationForm, projectCreationForm))
		{
			_ProjectCreationForm = projectCreationForm;
			_Modified = true;
		}
	}

	public String getSrcProjectID()
	{
		return _SrcProjectID;
	}

	public void setSrcProjectID(String srcProjectID)
	{
		if (!Objects.equals(_SrcProjectID, srcProjectID))
		{
			_SrcProjectID = srcProjectID;
			_Modified = true;
		}
	}

	public String getSrcTemplateID()
	{
		return _SrcTemplateID;
	}

	public void setSrcTemplateID(String srcTemplateID)
	{
		if (!Objects.equals(_SrcTemplateID, srcTemplateID))
		{
			_SrcTemplateID = srcTemplateID;
			_Modified = true;
		}
	}

	public String getDocTemplateLibraryID()
	{
		return _DocLibTemplateID;
	}

	public void setDocLibTemplateID(String docLibTemplateID)
	{
		if (!Objects.equals(_DocLibTemplateID, docLibTemplateID))
		{
			_DocLibTemplateID = docLibTemplateID;
			_Modified = true;
		}
	}

	public int getDocTemplateLibraryType()
	{
		return _DocLibTemplateType;
	}

	public void setDocLibTemplateType(int docLibTemplateType)
	{
		if (_DocLibTemplateType != docLibTemplateType)
		{
			_DocLibTemplateType = docLibTemplateType;
			_Modified = true;
		}
	}

	public String getAutoNamePrefix()
	{
		return _AutoNamingPrefix;
	}

	public void setAutoNamingPrefix(String autoNamingPrefix)
	{
		if (!Objects.equals(_AutoNamingPrefix, autoNamingPrefix))
		{
			_AutoNamingPrefix = autoNamingPrefix;
			_Modified = true;
		}
	}

	public String getAutoNameSuffix()
	{
		return _AutoNamingSuffix;
	}

	public void setAutoNamingSuffix(String autoNamingSuffix)
	{
		if (!Objects.equals(_AutoNamingSuffix, autoNamingSuffix))
		{
			_AutoNamingSuffix = autoNamingSuffix;
			_Modified = true;
		}
	}

	public int getAutoNameCounterLength()
	{
		return _AutoNamingCounterLength;
	}

	public void setAutoNamingCounterLength(int autoNamingCounterLength)
	{
		if (_AutoNamingCounterLength != autoNamingCounterLength)
		{
			_AutoNamingCounterLength = autoNamingCounterLength;
			_Modified = true;
		}
	}

	public int getAutoNameOption()
	{
		return _AutoNamingOption;
	}

	public void setAutoNamingOption(int autoNamingOption)
	{
		if (_AutoNamingOption != autoNamingOption)
		{
			_AutoNamingOption = autoNamingOption;
			_Modified = true;
		}
	}

	public String getRuleSetId()
	{
		return _RuleSetId;
	}

	public void setRuleSetId(String ruleSetId)
	{
		if (!Objects.equals(_RuleSetId, ruleSetId))
		{
			_RuleSetId = ruleSetId;
			_Modified = true;
		}
	}

	public void setDocumentRenderingConfigXML(byte[] documentRenderingConfigXML)
	{
		// Objects.equals compares arrays by reference, so a new array with the same bytes still
		// marks the project modified.
		if (!Objects.equals(_DocumentRenderingConfigXML, documentRenderingConfigXML))
		{
			_DocumentRenderingConfigXML = documentRenderingConfigXML;
			_Modified = true;
		}
	}

	/**
	 * The live vector is returned; adding or removing folders through it does not set _Modified.
	 */
	public Vector<Folder> getFolderList()
	{
		return _FolderList;
	}

	public void setFolderList(Vector<Folder> folderList)
	{
		// Vector equality compares the elements, so a different vector holding equal folders does
		// not count as a change.
		if (!Objects.equals(_FolderList, folderList))
		{
			_FolderList = folderList;
			_Modified = true;
		}
	}

	/**
	 * The document, member and BOM lists below are also returned live and have no setters in this
	 * class.
	 */
	public Vector<ProjectDoc> getDocumentList()
	{
		return _DocumentList;
	}

	public Vector<ProjectGroupMember> getGroupMemberList()
	{
		return _GroupMemberList;
	}

	public Vector<ProjectUserMember> getUserMemberList()
	{
		return _UserMemberList;
	}

	public Vector<ProjectDocBOM> getDocBomDefinitionList()
	{
		return _DocBomDefinitionList;
	}

	/**
	 * After a save the folders, documents, BOM definitions and characteristics stored with the
	 * project count as stored too, so that the next save of the project does not insert them again.
	 */
	@Override
	public void successfulUpdate()
	{
		super.successfulUpdate();
		// The sub-items are gathered into one list so that a single loop handles all four kinds;
		// attributes and group or user members are not part of this pass.
		List<BaseObject> subitems = new ArrayList<>();
		subitems.addAll(_FolderList);
		subitems.addAll(_DocumentList);
		subitems.addAll(_DocBomDefinitionList);
		// Characteristics are included only when loaded, because the list may be null.
		if (_CharacteristicList != null)
			subitems.addAll(_CharacteristicList);
		for (BaseObject subitem : subitems)
		{
			// Null entries are skipped, and items that are not modified are not touched, so their
			// own state stays as it is.
			if (subitem != null && subitem.isModified())
				subitem.successfulUpdate();
		}
	}

	/**
	 * Set when the status changed since the project was loaded; ProjectDB resets it on load.
	 */
	protected boolean _isStatusModified = false;
	/**
	 * Read through getTemplateConfigIDModified; set only through the boolean overload of
	 * setTemplateConfigID and reset by clear.
	 */
	protected boolean _TemplateConfigIDModified = false;
	/**
	 * Set by setAttributeList and reset by clear.
	 */
	protected boolean _AttributesModified = false;

	public void setStatusID(String statusID)
	{
		if (!Objects.equals(_StatusID, statusID))
		{
			_StatusID = statusID;
			_Modified = true;
			// Unlike the other setters this also records the status change, which
			// getStatusChangedToActive relies on.
			_isStatusModified = true;
		}
	}

	/**
	 * True when the status was changed to the standard active status since the project was
	 * loaded.
	 */
	public boolean getStatusChangedToActive()
	{
		// The constant is the receiver of equalsIgnoreCase, so a null status gives false instead
		// of throwing.
		return _isStatusModified && ProjectStatusesDB.StandardStatusesID.ACTIVE.equalsIgnoreCase(_StatusID);
	}

	/**
	 * Whether the project's status is an active one in the given status catalogue.
	 */
	public boolean isProjectStatusActive(Map<String, CustomProjectStatus> projectStatusMap)
	{
		// A null map, a null status or a status missing from the map all give false, as does a
		// status whose entry is not marked active.
		CustomProjectStatus status = (projectStatusMap == null || _StatusID == null) ? null : projectStatusMap.get(_StatusID);
		return status != null && status.isIsActive();
	}

	public String getTemplateConfigID()
	{
		return _TemplateConfigID;
	}

	public void setTemplateConfigID(String templateConfigID)
	{
		if (!Objects.equals(_TemplateConfigID, templateConfigID))
		{
			_TemplateConfigID = templateConfigID;
			_Modified = true;
		}
	}

	/**
	 * Marks whether the template configuration id is written on the next save.
	 */
	public void setTemplateConfigID(boolean modified)
	{
		_TemplateConfigIDModified = modified;
	}

	public boolean getTemplateConfigIDModified()
	{
		return _TemplateConfigIDModified;
	}

	public Vector<ProjectAttribute> getAttributeList()
	{
		return _AttributeList;
	}

	public void setAttributeList(Vector<ProjectAttribute> attributeList)
	{
		// No equality check: any call, even with the same vector, marks both the attributes and
		// the project modified.
		_AttributeList = attributeList;
		_AttributesModified = true;
		_Modified = true;
	}

	public boolean getAttributesModified()
	{
		return _AttributesModified;
	}

	/**
	 * Empty when the characteristics were never loaded or set.
	 */
	public Optional<List<ProjectCharacteristic>> getCharacteristicList()
	{
		return Optional.ofNullable(_CharacteristicList);
	}

	public void setCharacteristicList(Vector<ProjectCharacteristic> characteristicList)
	{
		// Like setAttributeList, this always marks the project modified; passing null returns the
		// list to the not-loaded state.
		_CharacteristicList = characteristicList;
		_Modified = true;
	}

	/**
	 * Adding a member changes the list in place without setting _Modified.
	 */
	public void addGroupMember(ProjectGroupMember member)
	{
		_GroupMemberList.add(member);
	}

	public void addUserMember(ProjectUserMember member)
	{
		_UserMemberList.add(member);
	}

	/**
	 * Whether the given user or group is this project's manager.
	 */
	public boolean isProjectManager(String managerID, boolean isGroup)
	{
		// Both the kind and the id must match, the id without regard to case: with _ManagerID
		// "ab12" and _IsGroupPM false, ("AB12", false) is true and ("AB12", true) is false; a null
		// id is always false.
		return managerID != null && isGroup == _IsGroupPM && managerID.equalsIgnoreCase(_ManagerID);
	}

	/**
	 * The due date follows an attribute of the project.
	 */
	public boolean hasDueDateAttributeLink()
	{
		// Decided only by whether the stored attribute id has the id format of IdGenerator, so an
		// empty id means no link.
		return IdGenerator.isIDFormat(_DueDateAttributeID);
	}

	/**
	 * Copies the properties of another project; the lists are shared, not copied.
	 */
	public void copy(Project project)
	{
		// Scalar values and references are assigned directly; the form, the rendering bytes and
		// every list end up as the same objects in both projects, so a change to a list through
		// one is seen through the other.
		super.copy(project);
		_Name = project._Name;
		_Description = project._Description;
		_EncodedThumbnailUrl = project._EncodedThumbnailUrl;
		_SalespersonID = project._SalespersonID;
		_CustomerID = project._CustomerID;
		_ManagerID = project._ManagerID;
		_CategoryID = project._CategoryID;
		_CreatedDate = project._CreatedDate;
		_CreatorID = project._CreatorID;
		_CreatorDelegateID = project._CreatorDelegateID;
		_LocationID = project._LocationID;
		_IsTemplate = project._IsTemplate;
		_ModifiedDate = project._ModifiedDate;
		_StatusID = project._StatusID;
		_DueDate = project._DueDate;
		_DueDateAttributeID = project._DueDateAttributeID;
		_DueDateOffset = project._DueDateOffset;
		_IsGroupPM = project._IsGroupPM;
		_ProjectCreationForm = project._ProjectCreationForm;
		_SrcProjectID = project._SrcProjectID;
		_SrcTemplateID = project._SrcTemplateID;
		_DocLibTemplateID = project._DocLibTemplateID;
		_DocLibTemplateType = project._DocLibTemplateType;
		_TemplateConfigID = project._TemplateConfigID;
		_AutoNamingPrefix = project._AutoNamingPrefix;
		_AutoNamingSuffix = project._AutoNamingSuffix;
		_AutoNamingCounterLength = project._AutoNamingCounterLength;
		_AutoNamingOption = project._AutoNamingOption;
		_RuleSetId = project._RuleSetId;
		_DocumentRenderingConfigXML = project._DocumentRenderingConfigXML;
		_AttributeList = project._AttributeList;
		_CharacteristicList = project._CharacteristicList;
		_FolderList = project._FolderList;
		_DocumentList = project._DocumentList;
		_GroupMemberList = project._GroupMemberList;
		_UserMemberList = project._UserMemberList;
		_DocBomDefinitionList = project._DocBomDefinitionList;
		// The change flags are copied too, so the copy reports the same pending status, template
		// configuration and attribute changes.
		_isStatusModified = project._isStatusModified;
		_TemplateConfigIDModified = project._TemplateConfigIDModified;
		_AttributesModified = project._AttributesModified;
	}

	/**
	 * Returns a new project holding the properties of the given one.
	 */
	public Project clone(Project cloneFrom)
	{
		// The result depends only on cloneFrom; the project the method is called on is not read.
		Project object = new Project();
		object.copy(cloneFrom);
		return object;
	}

	/**
	 * The ids of the given projects, in order.
	 */
	public static Vector<String> getProjectIDs(Vector<Project> projects)
	{
		Vector<String> ids = new Vector<>();
		// A null vector gives an empty result, not null.
		if (projects != null)
		{
			for (Project project : projects)
			{
				ids.add(project.getObjectID());
			}
		}
		return ids;
	}
}
