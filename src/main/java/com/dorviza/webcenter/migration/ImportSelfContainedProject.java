/*
 * Holds one migration import bundle: eleven typed lists of import objects (restricted sets,
 * categories, attributes, groups, task types, saved searches, dashboards, projects, script
 * actions, status icons and lists), plus a document/project name map, accumulated feedback XML, a
 * saved-search model version, export dependency mappings and optional database credentials. Lists
 * are filled in one of two ways: setters replace a whole list, and setItem adds one object,
 * choosing the list by the object's runtime type. getItem reads an object back by a type name,
 * matched ignoring case, and an index. mergeItems folds another bundle into this one list by list.
 * addInternalDependentObjects moves attributes out of another bundle for saved-search, dashboard
 * and list imports. putTemplateProjectsFirst reorders projects so that template projects come
 * before all others.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ImportSelfContainedProject extends ImportObject{

	private static final long serialVersionUID = 7526472295622776158L;

	/**
	 * Each list starts empty, but the setters can replace it with null, which is why setItem
	 * recreates a missing list before adding to it.
	 */
	List<ImportRSet> restrictedSets = new ArrayList<ImportRSet>();

	List<ImportCategory> categories = new ArrayList<ImportCategory>();

	List<ImportAttribute> attributes = new ArrayList<ImportAttribute>();

	List<ImportGroup> groupRoles = new ArrayList<ImportGroup>();

	List<ImportTaskType> taskTypes = new ArrayList<ImportTaskType>();

	List<ImportSavedSearch> savedSearches = new ArrayList<ImportSavedSearch>();

	List<ImportDashboard> dashboards = new ArrayList<ImportDashboard>();

	List<ImportProject> projects = new ArrayList<ImportProject>();

	List<ImportJavaScriptScript> jsActions = new ArrayList<ImportJavaScriptScript>();

	List<ImportStatusIcon> statusIcons = new ArrayList<ImportStatusIcon>();
	
	List<ImportList> lists = new ArrayList<>();

	/**
	 * Merged together with the lists in mergeItems.
	 */
	ImportDocumentAndProjectNameMap importDocumentAndProjectNameMap = new ImportDocumentAndProjectNameMap();

	/**
	 * Starts as an empty string and only grows through appendFeedbackXML or is replaced through
	 * setFeedbackXML.
	 */
	String feedbackXML = "";

	// below are flags and variables
	int savedSearchModelVersion = 0;

	/**
	 * Holds one set per reference type, created the first time addExportDependencyObject sees that
	 * type; a type never added has no key at all.
	 */
	Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> exportDependencyIDsMap = new HashMap<>();
	
	/**
	 * Stays null until setDBCredentials is called; callers read it through the Optional returned
	 * by getDBCredentials.
	 */
	DBCredentials dbCredentials = null;

	public final String XMLOBJECTLISTTAG = "object_list";

	public final String XMLNAMETAG = "name";

	public final String XMLEXISTSTAG = "exists";

	public final String XMLINDEXTAG = "index";

	public final String XMLIDTAG = "id";

	public ImportSelfContainedProject() {
		super();
	}

	/**
	 * Returns true only when all eleven object lists are empty; the feedback XML, name map,
	 * dependency map and credentials are not considered.
	 */
	public boolean isEmpty() {
		return restrictedSets.isEmpty() && categories.isEmpty() && attributes.isEmpty() && groupRoles.isEmpty() && taskTypes.isEmpty()
				&& savedSearches.isEmpty() && dashboards.isEmpty() && projects.isEmpty() && jsActions.isEmpty() && statusIcons.isEmpty() && lists.isEmpty();
	}

	/**
	 * This and the other set methods store the caller's list object itself, so later changes made
	 * through either reference are visible to both; passing null leaves the field null.
	 */
	public void setProjects(List<ImportProject> projectsToBeImported) {
		projects = projectsToBeImported;
	}

	public void setCategories(List<ImportCategory> catsToBeImported) {
		categories = catsToBeImported;
	}
	
	/**
	 * Unlike the setters, this appends to the existing attribute list and ignores a null argument.
	 */
	public void addAttributes(List<ImportAttribute> attrs) {
		if (attrs != null) {
			attributes.addAll(attrs);
		}
	}
	
	public void setRSets(List<ImportRSet> rSetsToBeImported) {
		restrictedSets = rSetsToBeImported;
	}

	public void setGroupRoles(List<ImportGroup> groupRolesToBeImported) {
		groupRoles = groupRolesToBeImported;
	}

	public void setTaskTypes(List<ImportTaskType> taskTypesToBeImported) {
		taskTypes = taskTypesToBeImported;
	}

	public void setJSActions(List<ImportJavaScriptScript> jsActions) {
		this.jsActions = jsActions;
	}

	public void setStatusIcons(List<ImportStatusIcon> statusIcons) {
		this.statusIcons = statusIcons;
	}
	
	public void setLists(List<ImportList> lists) {
		this.lists = lists;
	}

	public void setImportDocumentAndProjectNameMap(ImportDocumentAndProjectNameMap map) {
		importDocumentAndProjectNameMap = map;
	}

	public void setSavedSearches(List<ImportSavedSearch> savedSearchesToBeImported) {
		savedSearches = savedSearchesToBeImported;
	}
	
	public void setDashboards(List<ImportDashboard> dashboards) {
		this.dashboards = dashboards;
	}

	/**
	 * A value that StringUtils.checkForValue rejects leaves the current text unchanged instead of
	 * clearing it.
	 */
	public void setFeedbackXML(String xmlVal) {
		if (StringUtils.checkForValue(xmlVal)) {
			feedbackXML = xmlVal;
		}
	}

	/**
	 * Concatenates with no separator, so each appended fragment must be complete XML on its own.
	 */
	public void appendFeedbackXML(String xmlVal) {
		if (StringUtils.checkForValue(xmlVal)) {
			feedbackXML += xmlVal;
		}
	}

	public List<ImportCategory> getCategories() {
		return categories;
	}

	public List<ImportAttribute> getAttributes() {
		return attributes;
	}

	public List<ImportRSet> getRestrictedSets() {
		return restrictedSets;
	}

	public List<ImportProject> getProjects() {
		return projects;
	}

	public List<ImportGroup> getGroupRoles() {
		return groupRoles;
	}

	public List<ImportTaskType> getTaskTypes() {
		return taskTypes;
	}

	public List<ImportJavaScriptScript> getJSActions() {
		return jsActions;
	}

	public List<ImportSavedSearch> getSavedSearches() {
		return savedSearches;
	}

	public List<ImportDashboard> getDashboards() {
		return dashboards;
	}

	public List<ImportStatusIcon> getStatusIcons() {
		return statusIcons;
	}

	public List<ImportList> getLists() {
		return lists;
	}

	public ImportDocumentAndProjectNameMap getImportDocumentAndProjectNameMap() {
		return importDocumentAndProjectNameMap;
	}

	public void setSearchModelVersion(int versionNr) {
		savedSearchModelVersion = versionNr;
	}

	public int getSearchModelVersion() {
		return savedSearchModelVersion;
	}

	public String getFeedbackXML() {
		return feedbackXML;
	}

	/**
	 * Only categories, groups, task types and projects count here; a bundle holding just saved
	 * searches, dashboards or attributes reports no dependencies.
	 */
	public boolean hasDependencies() {
		if (categories != null && categories.size() > 0) {
			return true;
		}

		if (groupRoles != null && groupRoles.size() > 0) {
			return true;
		}

		if (taskTypes != null && taskTypes.size() > 0) {
			return true;
		}

		if (projects != null && projects.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Adds to the list matching the object's runtime type, so one bundle can be built object by
	 * object. A null item and any type not listed here are ignored without error.
	 */
	public void setItem(Object item) {
		if (item == null) {
			return;
		}
		if (item instanceof ImportCategory) {
			if (categories == null) {
				categories = new ArrayList<ImportCategory>();
			}
			categories.add((ImportCategory) item);
		} else if (item instanceof ImportGroup) {
			if (groupRoles == null) {
				groupRoles = new ArrayList<ImportGroup>();
			}
			groupRoles.add((ImportGroup) item);
		} else if (item instanceof ImportTaskType) {
			if (taskTypes == null) {
				taskTypes = new ArrayList<ImportTaskType>();
			}
			taskTypes.add((ImportTaskType) item);
		} else if (item instanceof ImportProject) {
			if (projects == null) {
				projects = new ArrayList<ImportProject>();
			}
			projects.add((ImportProject) item);
		} else if (item instanceof ImportRSet) {
			if (restrictedSets == null) {
				restrictedSets = new ArrayList<ImportRSet>();
			}
			restrictedSets.add((ImportRSet) item);
		} else if (item instanceof ImportSavedSearch) {
			if (savedSearches == null) {
				savedSearches = new ArrayList<ImportSavedSearch>();
			}
			savedSearches.add((ImportSavedSearch) item);
		} else if (item instanceof ImportDashboard) {
			if (dashboards == null) {
				dashboards = new ArrayList<ImportDashboard>();
			}
			dashboards.add((ImportDashboard) item);
		} else if (item instanceof ImportAttribute) {
			if (attributes == null) {
				attributes = new ArrayList<ImportAttribute>();
			}
			attributes.add((ImportAttribute) item);
		} else if (item instanceof ImportJavaScriptScript) {
			if (jsActions == null) {
				jsActions = new ArrayList<ImportJavaScriptScript>();
			}
			jsActions.add((ImportJavaScriptScript) item);
		} else if (item instanceof ImportStatusIcon) {
			if (statusIcons == null) {
				statusIcons = new ArrayList<ImportStatusIcon>();
			}
			statusIcons.add((ImportStatusIcon) item);
		} else if (item instanceof ImportList) {
			if (lists == null) {
				lists = new ArrayList<ImportList>();
			}
			lists.add((ImportList) item);
		}
	}

	/**
	 * The type names accepted by getItem and addInternalDependentObjects, both of which compare
	 * them ignoring case, so "project" and "PROJECT" also match.
	 */
	public static final String TYPEGROUPNAME = "Group";

	public static final String TYPECATEGORYNAME = "Category";

	public static final String TYPETASKTYPENAME = "TaskType";

	public static final String TYPEPROJECTNAME = "Project";

	public static final String TYPERSETNAME = "RestrictedSet";

	public static final String TYPESSEARCHNAME = "SavedSearch";
	
	public static final String TYPEDASHBOARD = "Dashboard";

	public static final String TYPEATTRIBUTENAME = "Attribute";

	public static final String TYPEJAVASCRIPT = "JSAction";

	public static final String TYPEICON = "Icon";

	public static final String TYPELIST = "List";

	/**
	 * getItem does not match this name; asking it for this type returns null.
	 */
	public static final String DASHBOARDNAMES = "DashboardNames";

	/**
	 * For example, ("category", 2) returns the third entry of the category list. The index must be
	 * below that list's size, or List.get throws IndexOutOfBoundsException. An unrecognized or
	 * rejected type name returns null.
	 */
	public Object getItem(String itemType, int itemIndex) {
		if (!StringUtils.checkForValue(itemType)) {
			return null;
		}
		if (itemType.equalsIgnoreCase(TYPECATEGORYNAME)) {
			return categories.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPERSETNAME)) {
			return restrictedSets.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEGROUPNAME)) {
			return groupRoles.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPETASKTYPENAME)) {
			return taskTypes.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPESSEARCHNAME)) {
			return savedSearches.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEDASHBOARD)) {
			return dashboards.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEPROJECTNAME)) {
			return projects.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEATTRIBUTENAME)) {
			return attributes.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEJAVASCRIPT)) {
			return jsActions.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPEICON)) {
			return statusIcons.get(itemIndex);
		} else if (itemType.equalsIgnoreCase(TYPELIST)) {
			return lists.get(itemIndex);
		}
		return null;
	}

	/**
	 * Each of this bundle's lists is paired with the other bundle's list of the same kind, and the
	 * document/project name map is merged in as well.
	 */
	public void mergeItems(ImportSelfContainedProject selfContainingProject) {
		// Merge all import types with import objects
		mergeItems(categories, selfContainingProject.getCategories());
		mergeItems(groupRoles, selfContainingProject.getGroupRoles());
		mergeItems(taskTypes, selfContainingProject.getTaskTypes());
		mergeItems(jsActions, selfContainingProject.getJSActions());

		mergeItems(projects, selfContainingProject.getProjects());
		mergeItems(restrictedSets, selfContainingProject.getRestrictedSets());
		mergeItems(savedSearches, selfContainingProject.getSavedSearches());
		mergeItems(dashboards, selfContainingProject.getDashboards());
		mergeItems(attributes, selfContainingProject.getAttributes());
		mergeItems(statusIcons, selfContainingProject.getStatusIcons());
		mergeItems(lists, selfContainingProject.getLists());
		importDocumentAndProjectNameMap.merge(selfContainingProject.getImportDocumentAndProjectNameMap());
	}

	/**
	 * Splits the projects into templates and non-templates, keeping the original order within each
	 * group, then puts the templates first. For example, [A, B(template), C, D(template)] becomes
	 * [B, D, A, C]. The projects field then points to the new list.
	 */
	public void putTemplateProjectsFirst() {
		if (getProjects() == null || getProjects().size() == 0) {
			return;
		}
		
		// Both filters skip null entries, so the new list can be shorter than the old one.
		ArrayList<ImportProject> sortedList = (ArrayList<ImportProject>) getProjects().stream()
		                .filter(e -> e != null && e.getProject().isTemplate())
		                .collect(Collectors.toList());
		
		sortedList.addAll(getProjects().stream()
		                .filter(e -> e != null && !e.getProject().isTemplate())
		                .collect(Collectors.toList()));
		
		setProjects(sortedList);
	}

	/**
	 * Whether a repeated sourceID and name pair is stored twice depends on how
	 * ExportDependencyMapping defines equals and hashCode, because the set relies on them.
	 */
	public void addExportDependencyObject(ExternalReferenceTypeEnum objType, String sourceID, String name) {
		ExportDependencyMapping depObj = new ExportDependencyMapping(sourceID, name);
		Set<ExportDependencyMapping> setOfType = exportDependencyIDsMap.get(objType);
		if (setOfType == null) {
			setOfType = new HashSet<>();
			exportDependencyIDsMap.put(objType, setOfType);
		}
		setOfType.add(depObj);
	}

	/**
	 * Scans the set for the given type and returns the first entry whose name equals sourceName
	 * exactly, with case counted. HashSet iteration order is unspecified, so when several entries
	 * share a name it is not defined which one is returned. Returns null when the type has no set
	 * or nothing matches.
	 */
	public ExportDependencyMapping getExportDependencyObjectByNameAndType(ExternalReferenceTypeEnum objType, String sourceName) {
		ExportDependencyMapping result = null;
		Set<ExportDependencyMapping> objectsOfTargetType = exportDependencyIDsMap.get(objType);
		if (objectsOfTargetType != null) {
			ExportDependencyMapping curObj;
			Iterator<ExportDependencyMapping> typeObjectsIter = objectsOfTargetType.iterator();
			while (typeObjectsIter.hasNext()) {
				curObj = typeObjectsIter.next();
				if (curObj.getObjName().equals(sourceName)) {
					result = curObj;
					break;
				}
			}
		}
		return result;
	}

	public Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> getExportDepObjectMap() {
		return exportDependencyIDsMap;
	}

	/**
	 * Only saved-search, dashboard and list imports pull attributes across; for any other type
	 * nothing changes and the result is false. importType must be non-null.
	 */
	public boolean addInternalDependentObjects(String importType, ImportSelfContainedProject sourceISCProject) {

		boolean addGlobalAttributes = false;

		if (importType.equalsIgnoreCase(TYPESSEARCHNAME)) {
			addGlobalAttributes = true;
		} else if (importType.equalsIgnoreCase(TYPEDASHBOARD)) {
			addGlobalAttributes = true;
		} else if (importType.equalsIgnoreCase(TYPELIST)) {
			addGlobalAttributes = true;
		}

		boolean isModified = false;

		if (addGlobalAttributes) {
			List<ImportAttribute> sourceUngroupedAttrs = sourceISCProject.getAttributes();
			if (CollectionUtils.checkForValue(sourceUngroupedAttrs)) {
				attributes.addAll(sourceUngroupedAttrs);
				// Clearing the source list after the copy leaves each attribute in exactly one
				// bundle. The return value is true only when at least one attribute was moved.
				sourceISCProject.getAttributes().clear();
				isModified = true;
			}
		}

		return isModified;
	}

	/**
	 * Returns true as soon as any task type carries a workflow signature that
	 * StringUtils.checkForValue accepts.
	 */
	public boolean hasSignedWorkflows() {
		for (ImportTaskType importedTaskType : taskTypes) {
			String signature = importedTaskType.getTaskType().getWorkflowSignature();
			if (StringUtils.checkForValue(signature)) {
				return true;
			}
		}

		return false;
	}
	
	public void setDBCredentials(DBCredentials dbCredentials) {
		this.dbCredentials = dbCredentials;
	}
	
	/**
	 * Returns an empty Optional until credentials have been set.
	 */
	public Optional<DBCredentials> getDBCredentials(){
		return Optional.ofNullable(this.dbCredentials);
	}

}
