package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

public class WcTaskType extends AuditableBaseObject<WcTaskType> implements Serializable, Cloneable {
	private static final long serialVersionUID = 7346815318119840083L;
	
	/**
	 * Bits of _Properties. Values 1, 2, 4 and 8 must stay distinct within that field.
	 */
	public static final int CHECKLIST_PERM_ASSIGNEE_ONLY_BIT	= 1; // only the assignee can modify the checklist
	public static final int CHECKLIST_PERM_WARNING_BIT			= 2; // displays a warning to the assignee when trying to finish the task with checked items

	public static final int AUTO_UPDATE_PROJECT_ATTRS_BIT		= 4; // automatically update the project properties
	
	public static final int ASSIGN_ROLES_VIA_TASK_SPECS_BIT    = 1 << 3; // 8

	/**
	 * These bits belong to _DocumentPrefs and reuse values already taken by the _Properties bits
	 * above. Each constant is only meaningful against its own field.
	 */
	public static final int DOC_SECTION_ENABLED_BIT				= 1; // displays the document section in the UI
	public static final int START_APPROVAL_ON_ATTACHED_DOC_BIT	= 2; // for that task type, approval is performed on attached document
	public static final int DOC_REQUIRED_TO_COMPLETE_BIT		= 4; // a document must be present to complete the task
	public static final int COMPLETE_WHEN_ALL_APPROVED_BIT		= 8; // the task is automatically completed when all documents have been approved
	public static final int ALL_APPROVED_REQUIRED_TO_COMPLETE_BIT = 16; // to complete the task, all documents must be approved first
	public static final int AUTO_UPDATE_DOC_ATTRS_BIT			= 32; // automatically update the document properties
	/**
	 * Because the bit is inverted, zeroed prefs, as after construction or clear, mean multi-upload
	 * is enabled.
	 */
	public static final int MULTI_UPLOAD_ENABLED_BIT			= 64; // set when multi-file upload is disabled

	/**
	 * Bit of _DiscussionPrefs.
	 */
	public static final int DISCUSSIONS_ENABLED_BIT				= 1;

	/**
	 * Values stored in _DiscussionContext; setDiscussionContext does not check the range.
	 */
	public class TaskDiscussionContext {
	    public static final int CURRENT_TASK = 0; //showing the discussions of the task
	    public static final int PARENT_WORKFLOW = 1; //showing the discussions of the parent workflow
	    public static final int ROOT_WORKFLOW = 2; //showing the discussions of the topmost parent workflow
	    public static final int PROJECT = 3; //showing the discussions of the whole project
	}

    /**
     * Values stored in _UserSignoffOnCompletion.
     */
    public class CompleteTaskSignoffSetting {
        public static final int DISABLED = 0; //No signoff
        public static final int PW_ONLY = 1; //Password only
        public static final int PW_AND_USERNAME_ALWAYS = 2; //Username/password for each task
        public static final int PW_AND_USERNAME_ONCE = 3; //Username/password once for project
    }


	protected String						_TaskTypeName    = "";   // name of the TaskType instance
	protected String						_CreatorID       = "";   // user id of the creator of this TaskType

	protected String						_Description     = "";   // note this is not the same as tTaskTypeSpecification, but its that field in the Task
	protected Vector<WcTaskTypeChecklistItem>		_Checklist;             // the list of checklist items
	protected int							_Approximate_Length  = 0; // given in minutes
	protected int							_Approximate_Time    = 0; // given in minutes
	protected String                        _dashboardID;
	
	protected boolean						_FinishIfCompleted   = false;// if true, you must click 'finish' to close the task
	protected int							_Properties          = 0; // additional flags to specify above
	protected Vector<WcTaskTypeSpecification>		_Specifications; // list of TaskTypeSpecifications
	protected Vector<WcTaskTypeStatus>				_StatusList; // list of status options for that TaskType
	/**
	 * Filled independently of _StatusList; this class does not keep the two lists aligned.
	 */
	protected Vector<String>				_StatusIDList; // IDs of the status options for that TaskType
	
	// These defaults are used when auto-creating documents (from app-generated data)
	protected String						_DefDocAttrCatID	= "";
	protected String						_DefDocAttrCatName	= "";
	protected String						_DefDocFolderName	= "";	
	protected int							_DocumentPrefs       = 0; // Document related settings
	protected int							_DiscussionPrefs     = 0; // Discussion related settings
	
	protected boolean						_ShowDocumentDiscussions   = false;// if false, discussions are not shown in documents
	/**
	 * Starts at 0, which is TaskDiscussionContext.CURRENT_TASK.
	 */
	protected int							_DiscussionContext;

	protected byte[]						_WorkflowXML 		= null; // the workflow definition created in the designer
	/**
	 * The per-XML modified flags are separate from _Modified. Only successfulUpdate, clear or
	 * their own setters reset them.
	 */
	protected boolean						_ModifiedWorkflowXML = false; // whether workflow xml has been modified
	protected String						_WorkflowSignature = ""; // workflow signature
	
	protected byte[]						_LayoutXML			= null; // the UI layout definition created in the designer
	protected boolean						_ModifiedLayoutXML	= false; // whether layout xml has been modified
	protected boolean						_LayoutXMLDirty		= false; // whether layout xml is dirty
	
	protected boolean						_RestrictAssignees = false; // if true, a single assignee is selected in the UI, and any other user is auto-removed from the assignee list
	protected String						_MainAssigneeID = null; // The ID of the main assignee (user) that will be used by default when a task is created.
	
	protected boolean						_CleanProjAttrsByEmptySpecs = false ; // if true, the project attrs that are not part of any of the task specs are emptied when the task is completed
	
	protected byte[]						_DocumentCreationConfigXML = null; // the document configuration created in the designer
	protected boolean						_ModifiedDocCreationConfigXML = false; // whether document configuration xml has been modified
	
	protected byte[]						_DocumentRenderingConfigXML = null;
	protected boolean						_ModifiedDocRenderingConfigXML = false; // whether document rendering configuration xml has been modified
	
	protected String						_IconURL = ""; // relative URL to custom icon images

	protected boolean						_IsWorkflow = false; // whether this task is a workflow
	/**
	 * Once set, isWorkflow returns the stored flag and no longer looks at the workflow XML.
	 */
	protected boolean						_IsWorkflowSet = false; // whether the workflow flag has been set explicitly
	protected boolean                       _isAutomaticallyDeleted = false;
	protected boolean                       _isDeepValidationOfAttributes = false;
	protected String                        _DueDateAttributeID = null;
	protected long                       	_DueDateOffset = 0;
	protected boolean						_DueDateEditable = true;
	protected int						    _UserSignoffOnCompletion = 0;

	/**
	 * Default Constructor
	 */
	public WcTaskType() {
		// The vectors are created once and only emptied afterwards (see clear), so a reference
		// obtained from a getter stays attached to this instance. Initial capacity is 5, growing
		// by 5.
		_Checklist = new Vector<WcTaskTypeChecklistItem>(5,5);
		_Specifications= new Vector<WcTaskTypeSpecification>(5,5);
		_StatusList    = new Vector<WcTaskTypeStatus>(5,5);
		_StatusIDList  = new Vector<String>(5,5);
	}


	@Override
	public void clear() {
		super.clear();
		// initialise member variables
		_TaskTypeName    = "";
		_CreatorID       = "";
		// remove any checklist items
		_Checklist.removeAllElements();
		_Approximate_Length  = 0;
		_Approximate_Time    = 0;
		_Description   = "";
		_FinishIfCompleted = false;
		_Properties = 0;
		// remove all specifications
		_Specifications.removeAllElements();
		_StatusList.removeAllElements();
		_StatusIDList.removeAllElements();
		_DefDocAttrCatID = "";
		_DefDocAttrCatName = "";
		_DefDocFolderName = "";
		_DocumentPrefs = 0;
		_DiscussionPrefs = 0;
		_ShowDocumentDiscussions = false;
		_DiscussionContext = 0;
		_WorkflowXML = null;
		_WorkflowSignature = null;
		_ModifiedWorkflowXML	= false;
		_LayoutXML = null;
		_ModifiedLayoutXML = false;
		_LayoutXMLDirty = false;
		_DocumentCreationConfigXML = null;
		_ModifiedDocCreationConfigXML = false;
		_DocumentRenderingConfigXML = null;
		_ModifiedDocRenderingConfigXML = false;
		_IconURL = "";
		_IsWorkflow = false;
		_IsWorkflowSet = false;
		_RestrictAssignees = false;
		_MainAssigneeID = null;
		_isAutomaticallyDeleted = false;
		_isDeepValidationOfAttributes = false;
		_CleanProjAttrsByEmptySpecs = false;
		_DueDateAttributeID = null;
		_DueDateOffset = 0;
		// Resets to true, matching the field default, unlike the other boolean flags.
		_DueDateEditable = true;
		_UserSignoffOnCompletion = 0;
		_dashboardID = null;
	}

	/**
	 * Copies the properties from the given TaskType instance.
	 * Note that the Loaded and Deleted flags remain the same.
	 *
	 * @param taskType The TaskType instance from where to copy the properties
	 */
	public void copy(WcTaskType taskType) {
		// Copies scalar settings and XML only. The checklist, specification and status vectors
		// keep this instance's own items.
		super.copy(taskType);
		_TaskTypeName    = taskType.getTaskTypeName();
		_CreatorID       = taskType.getCreatorID();
		_Approximate_Length  = taskType.getApproximateLengthOfTask();
		_Approximate_Time    = taskType.getApproximateTime();
		_Description = taskType.getDescription();
		_FinishIfCompleted   = taskType.isFinishIfCompleted();
		_Properties = taskType.getProperties();
		_DefDocAttrCatID = taskType.getDefDocAttrCatID();
		_DefDocAttrCatName = taskType.getDefDocAttrCatName();
		_DefDocFolderName = taskType.getDefDocFolderName();
		_DocumentPrefs = taskType.getDocumentPrefs();
		_DiscussionPrefs = taskType.getDiscussionPrefs();
		_ShowDocumentDiscussions = taskType.showDocumentDiscussions();
		_DiscussionContext = taskType.getDiscussionContext();

        if (taskType.getWorkflowXML() == null) {
            _WorkflowXML = null;
        } else {
            _WorkflowXML = taskType.getWorkflowXML().clone();
        }
        _WorkflowSignature = taskType.getWorkflowSignature();
		_ModifiedWorkflowXML = taskType.isModifiedWorkflowXML();
		
		if (taskType.getLayoutXML() == null) {
			_LayoutXML = null;
		} else {
			_LayoutXML = taskType.getLayoutXML().clone();
		}
		_ModifiedLayoutXML = taskType.isModifiedLayoutXML();
		_LayoutXMLDirty = taskType.getLayoutXMLDirty();
		
		// The two configuration arrays are copied by reference, unlike the workflow and layout XML
		// above. Later changes to their contents show in both instances.
		_DocumentCreationConfigXML = taskType.getDocCreationConfigXML();
		_ModifiedDocCreationConfigXML = taskType.isModifiedDocCreationConfigXML();
		
		_DocumentRenderingConfigXML = taskType.getDocRenderingConfigXML();
		_ModifiedDocRenderingConfigXML = taskType.isModifiedDocRenderingConfigXML();
		
		_IconURL = taskType.getIconURL();
		_IsWorkflow = taskType.isWorkflow();
		_IsWorkflowSet = taskType.isWorkflowSet();
		_RestrictAssignees = taskType.isRestrictAssignees();
		_MainAssigneeID = taskType.getMainAssigneeID();
		_isAutomaticallyDeleted = taskType.isAutomaticallyDeleted();
		_isDeepValidationOfAttributes = taskType.isDeepValidationOfAttributes();
		_CleanProjAttrsByEmptySpecs = taskType.doCleanProjAttrsByEmptySpecs();
		_DueDateAttributeID = taskType.getDueDateAttributeID();
		_DueDateOffset = taskType.getDueDateOffset();
		_DueDateEditable = taskType.getDueDateEditable();
		_UserSignoffOnCompletion = taskType.getUserSignoffOnCompletion();
		_dashboardID = taskType.getDashboardID();
		
	}

	/**
	 * Creates a clone of this instance.
	 */
	@Override
	public WcTaskType clone() {
		// Builds a fresh instance rather than using Object.clone. All four XML arrays are copied,
		// but the checklist, specification and status vectors are not, so the clone starts with
		// them empty. Identity, the loaded and deleted flags, and the timestamp are carried over.
		WcTaskType clonedType = new WcTaskType();

		clonedType.setObjectID(getObjectID());
		clonedType.setLoaded(isLoaded());
		clonedType.setDeleted(isDeleted());
		clonedType.setModTimeStamp(getModTimeStamp());
		
		clonedType._TaskTypeName    = getTaskTypeName();
		clonedType._CreatorID       = getCreatorID();
		clonedType._Approximate_Length  = getApproximateLengthOfTask();
		clonedType._Approximate_Time    = getApproximateTime();
		clonedType._Description = getDescription();
		clonedType._FinishIfCompleted = isFinishIfCompleted();
		clonedType._Properties = getProperties();
		clonedType._DefDocAttrCatID = getDefDocAttrCatID();
		clonedType._DefDocAttrCatName = getDefDocAttrCatName();
		clonedType._DefDocFolderName = getDefDocFolderName();
		clonedType._DocumentPrefs = getDocumentPrefs();
		clonedType._DiscussionPrefs = getDiscussionPrefs();
		clonedType._DiscussionContext = getDiscussionContext();
		clonedType._ShowDocumentDiscussions = showDocumentDiscussions();
		// A null source array leaves the clone's field at its constructor default of null.
		if (getWorkflowXML() != null) {
			clonedType._WorkflowXML = getWorkflowXML().clone();
		}
		clonedType._ModifiedWorkflowXML = isModifiedWorkflowXML();
		clonedType._WorkflowSignature = getWorkflowSignature();
		if (getLayoutXML() != null) {
			clonedType._LayoutXML = getLayoutXML().clone();
		}
		clonedType._ModifiedLayoutXML = isModifiedLayoutXML();
		
		if (getDocCreationConfigXML() != null) {
			clonedType._DocumentCreationConfigXML = getDocCreationConfigXML().clone();
		}
		clonedType._ModifiedDocCreationConfigXML = isModifiedDocCreationConfigXML();
		
		if (getDocRenderingConfigXML() != null) {
			clonedType._DocumentRenderingConfigXML = getDocRenderingConfigXML().clone();
		}
		clonedType._ModifiedDocRenderingConfigXML = isModifiedDocRenderingConfigXML();
		
		clonedType._LayoutXMLDirty = getLayoutXMLDirty();
		
		clonedType._IconURL = getIconURL();
		clonedType._IsWorkflow = isWorkflow();
		clonedType._IsWorkflowSet = isWorkflowSet();
		clonedType._RestrictAssignees = isRestrictAssignees();
		clonedType._MainAssigneeID = getMainAssigneeID();
		clonedType._CleanProjAttrsByEmptySpecs = doCleanProjAttrsByEmptySpecs();
		clonedType._isAutomaticallyDeleted = isAutomaticallyDeleted();
		clonedType._isDeepValidationOfAttributes = isDeepValidationOfAttributes();
		clonedType._DueDateAttributeID = getDueDateAttributeID();
		clonedType._DueDateOffset = getDueDateOffset();
		clonedType._DueDateEditable = getDueDateEditable();
		clonedType._UserSignoffOnCompletion = getUserSignoffOnCompletion();
		clonedType._dashboardID = getDashboardID();

		
		return clonedType;
	}
	
	
	/**
	 * Query the current creator's user ID.
	 * From the POV of "infinite" possibilities, this should return a WebCenterUser
	 * object; but let's keep it simple for now.
	 *
	 * @return The ID of the user who created the TaskType instance
	 */
	public String getCreatorID() {
		return _CreatorID;
	}


	/**
	 * Set the creator's user ID.
	 * The _Modified flag is set accordingly.
	 *
	 * @param creatorID The ID of the creator
	 */
	public void setCreatorID(String creatorID) {
		// Null is ignored and the previous value kept. The comparison is exact and case-sensitive,
		// and _Modified is only raised on an actual change. setTaskTypeName and setDescription
		// follow the same rule.
		if(null == creatorID) {
			return;
		}
		if(0 != creatorID.compareTo(_CreatorID)) {
			_CreatorID = creatorID;
			_Modified = true;
		}
	}


	/**
	 * Query the TaskType's name.
	 *
	 * @return The name of this TaskType instance
	 */
	public String getTaskTypeName() {
		return _TaskTypeName;
	}

	/**
	 * Set the TaskType's name.
	 * The _Modified flag is set accordingly.
	 *
	 * @param taskName The new name of this TaskType instance
	 */
	public void setTaskTypeName(String taskName) {
		if(null == taskName) {
			return;
		}
		if(0 != taskName.compareTo(_TaskTypeName)) {
			_TaskTypeName = taskName;
			_Modified = true;
		}
	}

	public String getIconURL(){
		return _IconURL;
	}
	/**
	 * Accepts null and never sets _Modified.
	 */
	public void setIconURL(String iconurl){
		_IconURL=iconurl;
	}
	
	public boolean isWorkflow() {
		if (_IsWorkflowSet) 
			return _IsWorkflow;
		else 
			return (getWorkflowXML() != null); // flag not set: fall back to the presence of a workflow definition
	}
		
	public boolean isWorkflowSet() {
		return _IsWorkflowSet;
	}
	
	/**
	 * Makes the flag explicit; does not set _Modified.
	 */
	public void setIsWorkflow(boolean iswf){
		_IsWorkflowSet=true;
		_IsWorkflow=iswf;
	}

	/**
	 * Query the checklist items.
	 *
	 * @return The checklist items in this TaskType instance
	 */
	public Vector<WcTaskTypeChecklistItem> getChecklist() {
		// returns a reference to the internal list
		return _Checklist;
	}


	/**
	 * Set the list of checklist items.
	 *
	 * @param checklist List of the checklist items
	 */
	public void setChecklist(List<WcTaskTypeChecklistItem> checklist) {
		// Appends to the existing items instead of replacing them: 2 existing items plus a list of
		// 3 leaves 5. Null or empty input changes nothing. To replace, empty the vector from
		// getChecklist() first. setSpecifications, setStatusList and setStatusIDList append the
		// same way.
		if( checklist != null && checklist.size() > 0 ) {
			_Checklist.addAll(checklist);
			_Modified = true;
		}
  	}


	/**
	 * Query the approximate length of the task corresponding to this TaskType instance.
	 *
	 * @return The approximate length of this TaskType instance
	 * @see     #setApproximateLengthOfTask(int)
	 * @see     #getApproximateTime()
 	 */
	public int getApproximateLengthOfTask() {
		return _Approximate_Length;
	}


	/**
	 * Set the approximate length of the task corresponding to this TaskType instance.
	 * _Modified is set.
	 *
	 * @param approximate_Length The new approximate length of this TaskType instance
	 * @see   #getApproximateLengthOfTask()
	 * @see   #setApproximateTime(int)
	 */
	public void setApproximateLengthOfTask(int approximate_Length) {
		// Sets _Modified even when the value is unchanged; setApproximateTime does the same.
		_Approximate_Length = approximate_Length;
		_Modified = true;
	}


	/**
	 * Query the approximate length of the task corresponding to this TaskType instance.
	 *
	 * @return The approximate length of this TaskType instance
	 * @see     #setApproximateTime(int)
	 * @see     #getApproximateLengthOfTask()
 	 */
	public int getApproximateTime() {
		return _Approximate_Time;
	}


	/**
	 * Set the approximate length of the task corresponding to this TaskType instance.
	 * _Modified is set.
	 *
	 * @param approximate_Time The new approximate length of this TaskType instance
	 * @see   #getApproximateTime()
	 * @see   #setApproximateLengthOfTask(int)
	 */
	public void setApproximateTime(int approximate_Time) {
		_Approximate_Time = approximate_Time;
		_Modified = true;
	}


	/**
	 * Query the description of the task type.
	 *
	 * @return The description of this TaskType instance
	 * @see     #setDescription(String)
 	 */
	public String getDescription() {
		return _Description;
	}


	/**
	 * Set the description of this TaskType instance.
	 * The _modified flag is set accordingly.
	 *
	 * @param description The description text
	 * @see     #getDescription()
 	 */
	public void setDescription(String description) {
		if( null == description) {
			return;
		}
		if(0 != description.compareTo(_Description)) {
			_Description = description;
			_Modified = true;
		}
	}


	/**
	 * Indicates whether the corresponding task is finished if all checklist items are done or not.
	 *
	 * @return true if the task is finished, false if not
	 * @see     #setFinishIfCompleted(boolean)
	 */
	public boolean isFinishIfCompleted() {
		return _FinishIfCompleted;
	}


	/**
	 * Set whether the corresponding task is finished if all checklist items are done or not.
	 * The _Modified flag is set accordingly.
	 *
	 * @param finishIfCompleted Set to true if the task is finished if all checklist items are done
	 * @see   #isFinishIfCompleted()
  	 */
	public void setFinishIfCompleted(boolean finishIfCompleted) {
		if(_FinishIfCompleted != finishIfCompleted) {
			_FinishIfCompleted = finishIfCompleted;
			_Modified = true;
		}
	}


	/**
	 * Query the additional property flags of the task with this TaskType.
	 *
	 * @return A combination of the task property flags for this TaskType
	 * @see     #setProperties(int)
	 * @see     #isChecklistEditableByAssigneeOnly()
	 */
	public int getProperties() {
		return _Properties;
	}


	/**
	 * Indicates whether the corresponding task's checklist can be edited by the assignee only.
	 *
	 * @return true if the checklist is editable only by the assignee
	 * @see     #setChecklistEditableByAssigneeOnly(boolean)
	 */
	public boolean isChecklistEditableByAssigneeOnly() {
		return (0 != (_Properties & CHECKLIST_PERM_ASSIGNEE_ONLY_BIT) );
	}
	public boolean isAutoUpdateProjectAttrs() {
		return (0 != (_Properties & AUTO_UPDATE_PROJECT_ATTRS_BIT) );
	}
	
	public boolean isAssignRolesByTaskSpecs() {
		return getBitValue(_Properties, ASSIGN_ROLES_VIA_TASK_SPECS_BIT);
	}
	

	/**
	 * Set the additional property flags of the task with this TaskType.
	 * The _Modified flag is set accordingly.
	 *
	 * @param props  A combination of the task property flags for this TaskType
	 * @see   #getProperties()
	 * @see   #setChecklistEditableByAssigneeOnly(boolean)
	 */
	public void setProperties(int props) {

		// Replaces every bit at once. Use the single-bit setters to change one flag.
		if(props != _Properties) {
			_Properties = props;
			_Modified = true;
		}
	}


	/**
	 * Sets whether the corresponding task's checklist can be edited by the assignee only.
	 *
	 * @param enable  true enables the checklist behaviour
	 * @see   #isChecklistEditableByAssigneeOnly()
 	 */
	public void setChecklistEditableByAssigneeOnly(boolean enable) {
		if(isChecklistEditableByAssigneeOnly() != enable) {
			if(enable) {
				_Properties |=  CHECKLIST_PERM_ASSIGNEE_ONLY_BIT;
			}
			else {
				_Properties &= ~CHECKLIST_PERM_ASSIGNEE_ONLY_BIT;
			}
			_Modified = true;
		}
	}
     
     /**
	 * Sets whether the project properties are updated automatically.
	 *
	 * @param enable  true enables the automatic update
	 * @see   #isAutoUpdateProjectAttrs()
      */
	public void setAutoUpdateProjectAttrs(boolean enable) {
		if (isAutoUpdateProjectAttrs() != enable) {
			if (enable) {
				_Properties |= AUTO_UPDATE_PROJECT_ATTRS_BIT;
			}
			else {
				_Properties &= ~AUTO_UPDATE_PROJECT_ATTRS_BIT;
			}
			_Modified = true;
		}
	}
	
	/**
	 * Does not set _Modified, unlike the other bit setters.
	 */
	public void setAssignRolesByTaskSpecs(boolean enable) {
		_Properties = setBitValue(_Properties, ASSIGN_ROLES_VIA_TASK_SPECS_BIT, enable);
	}

	/**
	 * Query the list of specifications for that task.
	 * Additionally, the corresponding Status list can be found here.
	 *
	 * @return The specifications for that task type
	 */
	public Vector<WcTaskTypeSpecification> getSpecifications() {
		// Returns the live vector; edits made through it do not set _Modified.
		return _Specifications;
	}

	public void setSpecifications(List<WcTaskTypeSpecification> specifications) {
		if( CollectionUtils.checkForValue(specifications) ) {
			_Specifications.addAll(specifications);
			_Modified = true;
		}
	}

	public Vector<WcTaskTypeStatus> getStatusList() {
		return _StatusList;
	}

	public void setStatusList(List<WcTaskTypeStatus> statusList) {
		if( CollectionUtils.checkForValue(statusList) ) {
			_StatusList.addAll(statusList);
			_Modified = true;
		}
	}

	public Vector<String> getStatusIDList() {
		return _StatusIDList;
	}

	public void setStatusIDList(List<String> statusIDList) {
		if( CollectionUtils.checkForValue(statusIDList) ) {
			_StatusIDList.addAll(statusIDList);
			_Modified = true;
		}
	}

	public String getDefDocAttrCatID() {
		return _DefDocAttrCatID;
	}

	public String getDefDocAttrCatName() {
		return _DefDocAttrCatName;
	}


	public void setDefDocAttrCatID(String newCatID) {
		if(newCatID == null) {
			return;
		}
		// The comparison ignores case, so a value that differs only in letter case is not stored:
		// "abc" stays when "ABC" is passed. The setters for the category name and folder name
		// behave the same.
		if(!newCatID.equalsIgnoreCase(_DefDocAttrCatID)) {
			_DefDocAttrCatID = newCatID;
			_Modified = true;
		}
	}

	public void setDefDocAttrCatName(String newCatName) {
		if(newCatName == null) {
			return;
		}
		if(!newCatName.equalsIgnoreCase(_DefDocAttrCatName)) {
			_DefDocAttrCatName = newCatName;
			_Modified = true;
		}
	}

	public String getDefDocFolderName() {
		return _DefDocFolderName;
	}


	public void setDefDocFolderName(String newFolderName) {
		if(newFolderName == null) {
			return;
		}
		if(!newFolderName.equalsIgnoreCase(_DefDocFolderName)) {
			_DefDocFolderName = newFolderName;
			_Modified = true;
		}
	}

	public void setDocumentPrefs(int newDocPrefs) {
		if(newDocPrefs != _DocumentPrefs) {
			_DocumentPrefs = newDocPrefs;
			_Modified = true;
		}
	}

	public void setDocSectionEnabled(boolean enable) {
		if(isDocSectionEnabled() != enable) {
			if(enable) {
				_DocumentPrefs |= DOC_SECTION_ENABLED_BIT;
			}
			else {
				_DocumentPrefs &= ~DOC_SECTION_ENABLED_BIT;
			}
			_Modified = true;
		}
	}

	public void setMultiUploadEnabled(boolean enable) {
		if(isMultiUploadEnabled() != enable) {
			// the bit is stored inverted: set means disabled
			if(!enable) {
				_DocumentPrefs |= MULTI_UPLOAD_ENABLED_BIT;
			}
			else {
				_DocumentPrefs &= ~MULTI_UPLOAD_ENABLED_BIT;
			}
			_Modified = true;
		}
	}

	public void setStartApprovalOnAttachedDoc(boolean enable) {
		if(isStartApprovalOnAttachedDoc() != enable) {
			if(enable) {
				_DocumentPrefs |= START_APPROVAL_ON_ATTACHED_DOC_BIT;
			}
			else {
				_DocumentPrefs &= ~START_APPROVAL_ON_ATTACHED_DOC_BIT;
			}
			_Modified = true;
		}
	}

	public void setDocRequiredToComplete(boolean enable) {
		if(isDocRequiredToComplete() != enable) {
			if(enable) {
				_DocumentPrefs |= DOC_REQUIRED_TO_COMPLETE_BIT;
			}
			else {
				_DocumentPrefs &= ~DOC_REQUIRED_TO_COMPLETE_BIT;
			}
			_Modified = true;
		}
	}

	public void setCompleteWhenAllApproved(boolean enable) {
		if(isCompleteWhenAllApproved() != enable) {
			if(enable) {
				_DocumentPrefs |= COMPLETE_WHEN_ALL_APPROVED_BIT;
			}
			else {
				_DocumentPrefs &= ~COMPLETE_WHEN_ALL_APPROVED_BIT;
			}
			_Modified = true;
		}
	}

	public void setAllApprovedRequiredToComplete(boolean enable) {
		if(isAllApprovedRequiredToComplete() != enable) {
			if(enable) {
				_DocumentPrefs |= ALL_APPROVED_REQUIRED_TO_COMPLETE_BIT;
			}
			else {
				_DocumentPrefs &= ~ALL_APPROVED_REQUIRED_TO_COMPLETE_BIT;
			}
			_Modified = true;
		}
	}

	public void setAutoUpdateDocAttrs(boolean enable) {
		if (isAutoUpdateDocAttrs() != enable) {
			if (enable) {
				_DocumentPrefs |= AUTO_UPDATE_DOC_ATTRS_BIT;
			}
			else {
				_DocumentPrefs &= ~AUTO_UPDATE_DOC_ATTRS_BIT;
			}
			_Modified = true;
		}
	}
	
	public int getDocumentPrefs() {
		return _DocumentPrefs;
	}

	public boolean isRestrictAssignees() {
		return _RestrictAssignees;
	}
	public String getMainAssigneeID() {
		return _MainAssigneeID;
	}

	public boolean doCleanProjAttrsByEmptySpecs() {
		return _CleanProjAttrsByEmptySpecs;
	}
	public void setRestrictAssignees(boolean restrictAssignees) {
		if( _RestrictAssignees != restrictAssignees ) {
			_RestrictAssignees = restrictAssignees;
			_Modified = true;
		}
	}
	
	public void setMainAssigneeID(String value) {
		// With a well-formed current ID, the same value does nothing, another well-formed ID
		// replaces it, and any other input, null included, removes the reference. Without a
		// current ID, only a well-formed ID is stored and other input is ignored. So null clears
		// an existing assignee but does nothing when none is set.
		if (IdGenerator.isIDFormat(_MainAssigneeID)) {
			if (_MainAssigneeID.equals(value))
				return;
			if(IdGenerator.isIDFormat(value)) {
				_MainAssigneeID = value;
				_Modified = true;
			}
			else {
				_MainAssigneeID = null; // remove the reference to the main assignee
				_Modified = true;
			}
		}
		else if (IdGenerator.isIDFormat(value)) {
			_MainAssigneeID = value;
			_Modified = true;
		}		
	}
	public void setCleanProjAttrsByEmptySpecs(boolean flag) {
		if( _CleanProjAttrsByEmptySpecs != flag ) {
			_CleanProjAttrsByEmptySpecs = flag;
			_Modified = true;
		}
	}
	
	public boolean isDocSectionEnabled() {
		return (0 != (_DocumentPrefs & DOC_SECTION_ENABLED_BIT) );
	}

	public boolean isMultiUploadEnabled() {
		// True whenever the bit is clear.
		return ((_DocumentPrefs & MULTI_UPLOAD_ENABLED_BIT) != MULTI_UPLOAD_ENABLED_BIT);
	}

	public boolean isStartApprovalOnAttachedDoc() {
		return (0 != (_DocumentPrefs & START_APPROVAL_ON_ATTACHED_DOC_BIT) );
	}

	public boolean isDocRequiredToComplete() {
		return (0 != (_DocumentPrefs & DOC_REQUIRED_TO_COMPLETE_BIT) );
	}

	public boolean isCompleteWhenAllApproved() {
		return (0 != (_DocumentPrefs & COMPLETE_WHEN_ALL_APPROVED_BIT) );
	}

	public boolean isAllApprovedRequiredToComplete() {
		return (0 != (_DocumentPrefs & ALL_APPROVED_REQUIRED_TO_COMPLETE_BIT) );
	}

	public boolean isAutoUpdateDocAttrs() {
		return (0 != (_DocumentPrefs & AUTO_UPDATE_DOC_ATTRS_BIT) );
	}

	public void setDiscussionPrefs(int newDisPrefs) {
		if(newDisPrefs != _DiscussionPrefs) {
			_DiscussionPrefs = newDisPrefs;
			_Modified = true;
		}
	}

	public void setDiscussionsEnabled(boolean enable) {
		if(isDiscussionsEnabled() != enable) {
			if(enable) {
				_DiscussionPrefs |= DISCUSSIONS_ENABLED_BIT;
			}
			else {
				_DiscussionPrefs &= ~DISCUSSIONS_ENABLED_BIT;
			}
			_Modified = true;
		}
	}

	public int getDiscussionPrefs() {
		return _DiscussionPrefs;
	}

	public boolean isDiscussionsEnabled() {
		return (0 != (_DiscussionPrefs & DISCUSSIONS_ENABLED_BIT) );
	}

	public boolean showDocumentDiscussions() {
		return _ShowDocumentDiscussions;
	}
	
	public void setShowDocumentDiscussions(boolean showDocumentDiscussions) {
		if( _ShowDocumentDiscussions != showDocumentDiscussions ) {
			_ShowDocumentDiscussions = showDocumentDiscussions;
			_Modified = true;
		}
	}

	public int getDiscussionContext() {
		return _DiscussionContext;
	}

	public void setDiscussionContext(int context) {
		if(context != _DiscussionContext) {
			_DiscussionContext = context;
			_Modified = true;
		}
	}

	public byte[] getWorkflowXML() {
		return _WorkflowXML;
	}
	
	public String getWorkflowSignature() {
		return _WorkflowSignature;
	}

	public boolean isModifiedWorkflowXML() {
		return _ModifiedWorkflowXML;
	}
	
	/**
	 * Stores the caller's array by reference and always marks both flags, even for identical
	 * content.
	 */
	public void setWorkflowXML(byte[] workflowXML){
		_WorkflowXML = workflowXML;
		_Modified = true;
		_ModifiedWorkflowXML = true;
	}
	
	public void setWorkflowSignature(String workflowSignature) {
		if( !StringUtils.compare(workflowSignature, _WorkflowSignature) ) {
			_WorkflowSignature = workflowSignature;
			_Modified = true;
		}		
	}
	
	/**
	 * Only touches the XML flag; _Modified is left as it is.
	 */
	public void setModifiedWorkflowXML(boolean val){
		_ModifiedWorkflowXML=val;
	}
	
	public byte[] getLayoutXML() {
		return _LayoutXML;
	}
	
	public boolean getLayoutXMLDirty() {
		return _LayoutXMLDirty;
	}
	
	public boolean isModifiedLayoutXML() {
		return _ModifiedLayoutXML;
	}
	
	public void setLayoutXML(byte[] layoutXML){
		_LayoutXML = layoutXML;
		_Modified = true;
		_ModifiedLayoutXML = true;
	}		

	/**
	 * successfulUpdate does not reset this flag; only this setter or clear does.
	 */
	public void setLayoutXMLDirty(boolean layoutXMLDirty) {
		if (_LayoutXMLDirty != layoutXMLDirty) {
			_LayoutXMLDirty = layoutXMLDirty;
			_Modified = true;
		}
	}
	
	public void setModifiedLayoutXML(boolean val){
		_ModifiedLayoutXML=val;
	}
	
	public void setModifiedDocCreationConfigXML(boolean val){
		_ModifiedDocCreationConfigXML=val;
	}
	public boolean isModifiedDocCreationConfigXML(){
		return _ModifiedDocCreationConfigXML;
	}
	public void setDocCreationConfigXML(byte[] configXML){
		_DocumentCreationConfigXML = configXML;
		_Modified = true;
		_ModifiedDocCreationConfigXML = true;
	}
	public byte[] getDocCreationConfigXML(){
		return _DocumentCreationConfigXML;
	}
	public void setModifiedDocRenderingConfigXML(boolean val){
		_ModifiedDocRenderingConfigXML=val;
	}
	public boolean isModifiedDocRenderingConfigXML(){
		return _ModifiedDocRenderingConfigXML;
	}
	public void setDocRenderingConfigXML(byte[] configXML){
		_DocumentRenderingConfigXML = configXML;
		_Modified = true;
		_ModifiedDocRenderingConfigXML = true;
	}
	public byte[] getDocRenderingConfigXML(){
		return _DocumentRenderingConfigXML;
	}

	public void setAutomaticallyDeleted(boolean isAutomaticallyDeleted) {
	    if (_isAutomaticallyDeleted != isAutomaticallyDeleted) {
	        _isAutomaticallyDeleted = isAutomaticallyDeleted;
	        _Modified = true;
	    }
	}

	public boolean isAutomaticallyDeleted() {
	    return _isAutomaticallyDeleted;
	}

    public void setDeepValidationOfAttributes(boolean isDeepValidation) {
        if (_isDeepValidationOfAttributes!= isDeepValidation) {
            _isDeepValidationOfAttributes = isDeepValidation;
            _Modified = true;
        }
    }

    public boolean isDeepValidationOfAttributes() {
        return _isDeepValidationOfAttributes;
    }

	public void setDueDateAttributeID(String value) {
		// Same rules as setMainAssigneeID: a malformed or null value clears an existing link and
		// is ignored when there is none.
		if (IdGenerator.isIDFormat(_DueDateAttributeID)) {
			if (_DueDateAttributeID.equals(value))
				return;
			if (IdGenerator.isIDFormat(value))
				_DueDateAttributeID = value;
			else 
				_DueDateAttributeID = null; // remove the reference to any date attribute 
			_Modified = true;
		}
		else if (IdGenerator.isIDFormat(value)) {
			_DueDateAttributeID = value;
			_Modified = true;
		}
	}
    public String getDueDateAttributeID() {
        return _DueDateAttributeID;
    }
    public long getDueDateOffset() {
    	return _DueDateOffset;
    }
    
    public boolean hasDueDateAttributeLink() {
    	// A stored value that is not in ID format does not count as a link.
    	return IdGenerator.isIDFormat(_DueDateAttributeID);
    }
	public void setDueDateOffset(long value) {
    	if (_DueDateOffset!=value) {
    		_DueDateOffset = value;
    		_Modified = true;
    	}
    }
	
	public boolean getDueDateEditable() {
		return _DueDateEditable;
	}
	
	public void setDueDateEditable(boolean value) {
		if (_DueDateEditable != value) {
			_DueDateEditable = value;
			_Modified = true;
		}
	}
	
	public int getUserSignoffOnCompletion() {
		return _UserSignoffOnCompletion;
	}
	
	public void setUserSignoffOnCompletion(int value) {
		if (_UserSignoffOnCompletion != value) {
			_UserSignoffOnCompletion = value;
			_Modified = true;
		}
	}
	
	public boolean isUserSignoffOnCompletionNeeded() {
		// Any value other than DISABLED, including a number outside CompleteTaskSignoffSetting,
		// counts as needing signoff.
		return getUserSignoffOnCompletion() != CompleteTaskSignoffSetting.DISABLED;
	}

	/**
	 * Set the internal flags to refect that besides the updated object, no further
	 * action is needed at the tNodeObject/tAttributeObject level.
	 * This is primarily useful for saving the tNodeObject while within the saving
	 * process.
	 */
	@Override
	public void successfulUpdate() {
		// Every per-XML modified flag is reset alongside _Modified, and a new flag of that kind
		// must be added here. _LayoutXMLDirty is left untouched.
		_Loaded = true;
		_Modified = false;
		_ModifiedWorkflowXML = false;
		_ModifiedLayoutXML = false;
		_ModifiedDocCreationConfigXML = false;
		_ModifiedDocRenderingConfigXML = false;
	}

	public static String getDefaultIconURL(String iconUrl, boolean isWorkflow) {
		// Null or empty picks a default by the workflow flag. Anything else is taken as a status
		// icon file name, so "done.png" becomes "images/statuses/done.png". Passing a result back
		// in adds the prefix a second time.
		if (iconUrl == null || iconUrl.length() == 0) { // load defaults
			if (!isWorkflow)
				iconUrl = "workflow/images/hand.png";
			else
				iconUrl = "workflow/images/task_XX_workflow_3.png";
		} else { // load status icon
			iconUrl = "images/statuses/"+iconUrl;
		}
		return iconUrl;
	}
	
	public boolean specificationLayoutEquals(WcTaskType taskType) {
		// Specification IDs are compared as ordered lists, so the same specifications in a
		// different order make the layouts unequal.
		List<String> currentSpecificationIDs = getSpecifications().stream().map(spec -> spec.getSpecificationID())
				.collect(Collectors.toList());
		List<String> otherSpecificationIDs = taskType.getSpecifications().stream()
				.map(spec -> spec.getSpecificationID()).collect(Collectors.toList());
		if (!Objects.equals(currentSpecificationIDs, otherSpecificationIDs)) {
			return false;
		}
		// Byte-identical layouts, including both being null, are equal without decoding. If only
		// one side is null, that side stays null below and the result is false.
		if (Arrays.equals(_LayoutXML, taskType.getLayoutXML())) {
			return true;
		}
		String thisCategory = null;
		if (_LayoutXML != null) {
			// Decodes as UTF-8 and removes the parts that are not compared: modificationDate and
			// modificationTimeStamp elements, and the name element that directly follows an
			// opening attributeCategory tag. For example
			// "<attributeCategory><name>A</name><id>1</id>" becomes
			// "<attributeCategory><id>1</id>", so a renamed category alone is not a difference.
			// Whitespace between the two tags stops that last pattern from matching.
			thisCategory = new String(_LayoutXML, StandardCharsets.UTF_8)
				.replaceAll("<modificationDate>[^<]*</modificationDate>", "")
				.replaceAll("<modificationTimeStamp>[^<]*</modificationTimeStamp>", "")
				.replaceAll("<attributeCategory><name>[^<]*</name>", "<attributeCategory>");
		}
		String otherCategory = null;
		if (taskType.getLayoutXML() != null) {
			otherCategory = new String(taskType.getLayoutXML(), StandardCharsets.UTF_8)
				.replaceAll("<modificationDate>[^<]*</modificationDate>", "")
				.replaceAll("<modificationTimeStamp>[^<]*</modificationTimeStamp>", "")
				.replaceAll("<attributeCategory><name>[^<]*</name>", "<attributeCategory>");
		}
		return Objects.equals(thisCategory, otherCategory);
	}
	
	public void setDashboardID(String dashboardID) {
		if (!Objects.equals(_dashboardID, dashboardID)) {
			_dashboardID = dashboardID;
			setModified(true);
		}
	}
	
	public String getDashboardID() {
		return _dashboardID;
	}
	
	public boolean generalInfoEquals(WcTaskType other) {
		if (!Objects.equals(_TaskTypeName, other._TaskTypeName)) {
			return false;
		}
		if (!Objects.equals(_Description, other._Description)) {
			return false;
		}
		if (!(_Approximate_Length == other._Approximate_Length)) {
			return false;
		}
		if (!(_Approximate_Time == other._Approximate_Time)) {
			return false;
		}
		if (!Objects.equals(_DueDateAttributeID, other._DueDateAttributeID)) {
			return false;
		}
		if (!(_DueDateOffset == other._DueDateOffset)) {
			return false;
		}
		if (!(_DueDateEditable == other._DueDateEditable)) {
			return false;
		}
		if (!(_RestrictAssignees == other._RestrictAssignees)) {
			return false;
		}
		if (!Objects.equals(_MainAssigneeID, other._MainAssigneeID)) {
			return false;
		}
		if (!(_UserSignoffOnCompletion == other._UserSignoffOnCompletion)) {
			return false;
		}
		if (!(_isAutomaticallyDeleted == other._isAutomaticallyDeleted)) {
			return false;
		}
		if (!(_isDeepValidationOfAttributes == other._isDeepValidationOfAttributes)) {
			return false;
		}
		if (!Objects.equals(_IconURL, other._IconURL)) {
			return false;
		}
		if (!IdGenerator.equals(_dashboardID, other._dashboardID)) {
			return false;
		}
		return true;
	}
	
	public boolean specificationEquals(WcTaskType other) {
		// Only the named bits of _Properties are compared here and in checklistEquals, not the
		// whole int. CHECKLIST_PERM_WARNING_BIT is tested by neither, so a change to it alone
		// leaves auditTrailEquals true.
		if (!(isAutoUpdateProjectAttrs() == other.isAutoUpdateProjectAttrs())) {
			return false;
		}
		if (!(_CleanProjAttrsByEmptySpecs == other._CleanProjAttrsByEmptySpecs)) {
			return false;
		}
		if (!(isAssignRolesByTaskSpecs() == other.isAssignRolesByTaskSpecs())) {
			return false;
		}
		if (!specificationLayoutEquals(other)) {
			return false;
		}
		return true;
	}
	
	public boolean checklistEquals(WcTaskType other) {
		if (!(_FinishIfCompleted == other._FinishIfCompleted)) {
			return false;
		}
		if (!(isChecklistEditableByAssigneeOnly() == other.isChecklistEditableByAssigneeOnly())) {
			return false;
		}
		// Vector equality is element by element in order, so reordering checklist items counts as
		// a difference.
		if (!Objects.equals(_Checklist, other._Checklist)) {
			return false;
		}
		return true;
	}
	
	public boolean documentEquals(WcTaskType other) {
		// The whole _DocumentPrefs value is compared, so every document bit counts, including the
		// inverted multi-upload bit. _DefDocAttrCatName is not compared.
		if (!(_DocumentPrefs == other._DocumentPrefs)) {
			return false;
		}
		if (!Objects.equals(_DefDocAttrCatID, other._DefDocAttrCatID)) {
			return false;
		}
		if (!Objects.equals(_DefDocFolderName, other._DefDocFolderName)) {
			return false;
		}
		return true;
	}
	
	public boolean discussionEquals(WcTaskType other) {
		if (!(_DiscussionPrefs == other._DiscussionPrefs)) {
			return false;
		}
		if (!(_ShowDocumentDiscussions == other._ShowDocumentDiscussions)) {
			return false;
		}
		if (!(_DiscussionContext == other._DiscussionContext)) {
			return false;
		}
		return true;
	}
	
	public boolean workflowEquals(WcTaskType other) {
		// Compares content byte for byte; the signature and the modified flag are not compared.
		if (!Arrays.equals(_WorkflowXML, other._WorkflowXML)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Runs the group comparisons in order and stops at the first difference. Creator ID, status
	 * lists, workflow signature, document creation and rendering configuration, the workflow flag
	 * and the layout dirty flag belong to no group and never affect the result. A null argument
	 * returns false here; the group methods themselves expect a non-null argument.
	 */
	@Override
	public boolean auditTrailEquals(WcTaskType other) {
		if (other == null) {
			return false;
		}
		if (!generalInfoEquals(other)) {
			return false;
		}
		if (!specificationEquals(other)) {
			return false;
		}
		if (!checklistEquals(other)) {
			return false;
		}
		if (!documentEquals(other)) {
			return false;
		}
		if (!discussionEquals(other)) {
			return false;
		}
		if (!workflowEquals(other)) {
			return false;
		}
		return true;
	}
}
