/*
 * Declares the configuration lookups that search fields rely on: attributes, lists, categories,
 * roles, project and task statuses, task types, templates, element types, attribute units,
 * restricted sets, dashboards and text content languages. Many come in pairs that fetch one object
 * by id or by name, and a few return whole collections keyed by string. As an interface it fixes
 * only signatures, leaving how lookups are resolved and what a miss returns to implementations.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SearchConfigAPI {

	/**
	 * Returns an array, so one base page name can map to several document type ids, which
	 * getConfiguredROMDSearchFields accepts directly.
	 */
	String[] getDocTypeIdsFromBasePageName(String baseFolderName);

	List<Pair<String, SearchField>> getConfiguredROMDSearchFields(String[] docTypeId);
	
	
	Set<TextContentLanguage> getAllTextContentLanguages();

	public Attribute getAttribute(String attributeId);

	public Attribute getAttributeByName(String attributeName);

	public WcList getList(String listId);

	//used for accessing directly the Category duck type object
	public Category getCategory(String categoryId);
	//used to access directly a Category attribute
	Category getCategoryByName(String categoryByName);
	
	public Group getRole(String roleId);

	public Group getRoleByName(String roleName);
	
	/**
	 * Unlike the single-role lookups, returns a list of roles for a name filter.
	 */
	public List<Group> getRolesByNameFilter(String filter);

	public CustomProjectStatus getProjectStatus(String id);

	public CustomProjectStatus getProjectStatusByName(String Name);

	/**
	 * Keyed by string, unlike the single-status lookups above.
	 */
	Map<String, CustomProjectStatus> getProjectStatuses();

	public WcStatus getTaskStatus(String id);

	public WcStatus getTaskStatusByName(String taskStatusName);

	public WcTaskType getTaskType(String id);

	public WcTaskType getTaskTypeByName(String taskTypeName);

	public Template getProjectTemplate(String tplId);
	
	public Template getProjectTemplateByName(String templateName);

	public String getElementType(String elementType);

	public String getElementTypeByName(String elementTypeName);

	Map<String, String> getElementTypesMap();

	public AttributeUnit getAttributeUnitById(String id);

	public RestrictedSet getRestrictedSetById(String id);

	public RestrictedSet getRestrictedSetByName(String name);

	public Hashtable<String, Attribute> getAllAttributes();

	public Dashboard getDetailsDashboard(String id);

	public Dashboard getDetailsDashboardByName(String name);

	public TextContentLanguage getLanguage(String lang);
}
