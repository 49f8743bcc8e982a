/*
 * Maps a search identifier to a newly built search information provider. A lookup may be keyed by
 * a type string, a base page name or a SearchInformationTypeEnum value. The private make method
 * tests fixed candidate blocks in order and returns the first match, or null if none match. Each
 * public getter passes the config API from the subclass's getSearchConfigAPI into a protected
 * helper. The helper runs make with only one key non-null, then calls init on the result before
 * returning it, or logs a warning and throws if nothing matched. Every call builds and initialises
 * a new provider.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.types.AllDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.AttrSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.AttributeCategorySearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.CascadingListConfigsSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.DiscussionThreadSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.GroupSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ListSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ListValuesSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.PageContentSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ProjSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ProjStatusSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.RestrictedSetSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.RestrictedSetValuesSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.SpecificDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TaskSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TaskStatusSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TaskTypeSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TextDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.UserSearchInformationProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply only the SearchConfigAPI; the subclass decides whether getSearchConfigAPI
 * returns one shared instance or a new one each time it is called.
 */
public abstract class SearchInformationProviderFactory {

	/**
	 * Instance logger, used only to record a warning before a failed lookup throws.
	 */
	private Logger log = LogMgr.getLogger(SearchInformationProviderFactory.class);
	
	/**
	 * Walks the candidate blocks top to bottom and returns on the first hit, so block order
	 * decides which provider a key gets. Each block compares its own constants against the
	 * arguments. Because myType.equals(null) is false and the local enum is never null when
	 * compared, null arguments never match. Callers pass exactly one non-null key, so only that
	 * key takes part. Returns null when no block matches.
	 */
	private SearchInformationProvider make(String type, String basePageName, SearchInformationTypeEnum infoType) {
		// These locals are overwritten by each block before its test, so a block only ever sees
		// its own constants.
		String myType = "";
		String myBasePageName = "";
		SearchInformationTypeEnum myInfoType = null;
		String title = "";
		
		// PROJECT SEARCH
		myType = "project_search";
		myBasePageName = "proj";
		myInfoType = SearchInformationTypeEnum.PROJECTS;
		title = "Project Search";
		// Exact, case-sensitive string equality on either string, or identity on the enum
		// constant. For example, a base page name of "Proj" or "proj_x" does not match this block.
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new ProjSearchInformationProvider(myType, myBasePageName, title);
		}				
				
		// PROJECT STATUS
		myType = "projstatus";
		myBasePageName = "projstatus";
		myInfoType = SearchInformationTypeEnum.PROJECTSTATUS;
		title = "Project Status Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new ProjStatusSearchInformationProvider(myType, myBasePageName, title);
		}
				
		// ALL DOCUMENTS
		myType = "every_doc_type_search";
		myBasePageName = "alldoc";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Document Search";
		// A lookup by info type DOCUMENTS always ends here, because this is the first block that
		// tests that value. Later blocks that also hold DOCUMENTS are reached only through a type
		// string or a base page name.
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new AllDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// PAGE CONTENT
		myType = "doc_page_search";
		myBasePageName = "docspage";
		myInfoType = SearchInformationTypeEnum.DOC_PAGE;
		title = "Document Page Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new PageContentSearchInformationProvider(myType, myBasePageName, title);
		}
				
		// TASK SEARCH
		myType = "wctask_search";
		myBasePageName = "wctask";
		myInfoType = SearchInformationTypeEnum.TASKS_AND_APPROVALS;
		title = "Task and Approval Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new TaskSearchInformationProvider(myType, myBasePageName, title);
		}
				 
		// TASK STATUS
		myType = "taskstatus";
		myBasePageName = "taskstatus";
		myInfoType = SearchInformationTypeEnum.TASKSSTATUS;
		title = "Task Status Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new TaskStatusSearchInformationProvider(myType, myBasePageName, title);
		}
				
		// TASK TYPES
		myType = "tasktype";
		myBasePageName = "tasktype";
		myInfoType = SearchInformationTypeEnum.TASKTYPES;
		title = "Task Type Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new TaskTypeSearchInformationProvider(myType, myBasePageName, title);
		}
				
		// ATTRIBUTES
		myType = "attr";
		myBasePageName = "attr";
		myInfoType = SearchInformationTypeEnum.ATTRIBUTES;
		title = "Attributes";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new AttrSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// ATTRIBUTE CATEGORIES
		myType = "attrcat";
		myBasePageName = "attrcat";
		myInfoType = SearchInformationTypeEnum.ATTRIBUTECATEGORIES;
		title = "Attribute Categories";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new AttributeCategorySearchInformationProvider(myType, myBasePageName, title);
		}
		
		// RESTRICTED SETS
		myType = "restrictedset";
		myBasePageName = "restrictedset";
		myInfoType = SearchInformationTypeEnum.RESTRICTEDSETS;
		title = "Restricted Set Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new RestrictedSetSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// RESTRICTED SET VALUES
		myType = "restrsetentry";
		myBasePageName = "restrsetentry";
		myInfoType = SearchInformationTypeEnum.RESTRICTEDSETVALUES;
		title = "Restricted Set Values Search";
		// Unlike most blocks, this match is a prefix test and never consults infoType. For
		// example, a base page name of "restrsetentry_7" matches. The caller's own string is
		// passed as both the type and the base page name, so the suffix travels with it. The exact
		// string "restrictedset" has already returned above and never reaches this test.
		if((basePageName != null && basePageName.startsWith(myBasePageName))) {
			return new RestrictedSetValuesSearchInformationProvider(basePageName, basePageName, title);
		} else if((type != null && type.startsWith(myBasePageName))) {
			return new RestrictedSetValuesSearchInformationProvider(type, type, title);
		}
		
		// LISTS
		myType = "list";
		myBasePageName = "list";
		myInfoType = SearchInformationTypeEnum.LIST;
		title = "List Search";
		// Exact match only, so a key such as "listentry_3" fails here even though it starts with
		// "list", and it falls through to the list-values prefix test below.
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new ListSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// LIST VALUES
		myBasePageName = "listentry";		
		title = "List Value Search";
		// Same prefix rule as the restricted-set values: "listentry_3" as a base page name or as a
		// type yields a provider keyed by "listentry_3" in both positions.
		if((basePageName != null && basePageName.startsWith(myBasePageName))) {
			return new ListValuesSearchInformationProvider(basePageName, basePageName, title);
		} else if((type != null && type.startsWith(myBasePageName))) {
			return new ListValuesSearchInformationProvider(type, type, title);
		}
		
		// USER
		myType = "user";
		myBasePageName = "user";
		myInfoType = SearchInformationTypeEnum.USER;
		title = "User Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new UserSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// GROUP
		myType = "group";
		myBasePageName = "group";
		myInfoType = SearchInformationTypeEnum.GROUP;
		title = "Group Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new GroupSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// DESIGN
		myType = "00001_0000000001";
		myBasePageName = "des";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Design Search";
		// The document-specific blocks from here on leave infoType out of the test. They are found
		// only by their type string or their base page name, and several of them share
		// SpecificDocSearchInformationProvider with different keys.
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// MANUFACTURING
		myType = "00001_0000000002";
		myBasePageName = "mfg";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Manufacturing Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// ARTIOSCAD 3D
		myType = "00001_0000000003";
		myBasePageName = "3d";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "ArtiosCAD 3D Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// IMAGE GRAPHIC
		myType = "00001_0000000007";
		myBasePageName = "graphicimage";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Image Graphic Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// CAPE
		myType = "00001_0000000008";
		myBasePageName = "cape";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Cape Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// PAGELIST
		myType = "00001_0000000014";
		myBasePageName = "pagelist";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Document Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// COLLADA 3D
		myType = "00001_0000000016";
		myBasePageName = "collada";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Document Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// CHILIPACK
		myType = "00001_0000000018";
		myBasePageName = "chilipack";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Document Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// CANVAS
		myType = "00001_0000000020";
		myBasePageName = "canvas";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Canvas Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// COMPONENT
		myType = "00001_0000000021";
		myBasePageName = "component";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Component Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// GRAPHIC
		myType = "graphic_doc_type_search";
		myBasePageName = "graphic";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Graphic Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// TEXT
		myType = "text_doc_type_search";
		myBasePageName = "text";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Text Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			// Same two-key test as the surrounding document blocks, but it builds the
			// text-specific provider class.
			return new TextDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// GENERIC
		myType = "00001_0000000005";
		myBasePageName = "generic";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Document Search";
		if(myType.equals(type) || myBasePageName.equals(basePageName)) {
			return new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// DISCUSSION
		myType = "discussion_type_search";
		myBasePageName = "discussion";
		myInfoType = SearchInformationTypeEnum.DOCUMENTS;
		title = "Discussion Search";
		// The test again includes infoType, but DOCUMENTS has already been handled by the
		// all-documents block. This block is therefore matched through "discussion_type_search" or
		// "discussion".
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new DiscussionThreadSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// CASCADING LIST CONFIGURATIONS
		myType = "cascadinglistconfig";
		myBasePageName = "cascadinglistconfig";
		myInfoType = SearchInformationTypeEnum.CASCADING_LIST_CONFIGS;
		title = "Cascading List Configurations";
		if(myType.equals(type) || myBasePageName.equals(basePageName) || myInfoType == infoType) {
			return new CascadingListConfigsSearchInformationProvider(myType, myBasePageName, title);
		}
		
		// No block matched. Each protected helper turns this null into a logged warning and an
		// exception, so the public getters never return null.
		return null;
	}
	
	protected SearchInformationProvider makeSearchInformationProvider(
			String type, SearchConfigAPI api) {
		// Only the type key is supplied, so matching depends on type alone. The provider is
		// initialised with the API before any caller can use it.
		SearchInformationProvider info = make(type, null, null);
		if(info != null) {
			info.init(api);
			return info;
		}
		
		// The warning is logged before the throw, so the failed key is recorded even if the caller
		// catches the exception.
		log.log(Level.WARNING, "Cannot find Search Page Information for type \"" + type + "\"...");
		throw new IllegalStateException("Cannot find Search Page Information for type \"" + type + "\"...");
	}
	
	protected SearchInformationProvider makeSearchInformationProvider(
			SearchInformationTypeEnum infoType, SearchConfigAPI api) {
		// Enum-only lookup. Blocks that test only strings, such as the prefix-matched value
		// searches and the specific document blocks, can never be returned from this path.
		SearchInformationProvider info = make(null, null, infoType);
		if(info != null) {
			info.init(api);
			return info;
		}
		
		log.log(Level.WARNING, "Cannot find Search Page Information for info type \"" + infoType + "\"...");
		throw new IllegalStateException("Cannot find Search Page Information for info type \"" + infoType + "\"...");
	}
	
	protected SearchInformationProvider makeSearchInformationProviderByBasePageName(
			String basePageName, SearchConfigAPI api) {
		// Base-page-name-only lookup. Prefix blocks match here too, so a name such as
		// "listentry_3" resolves to a list-values provider.
		SearchInformationProvider info = make(null, basePageName, null);
		if(info != null) {
			info.init(api);
			return info;
		}
		
		log.log(Level.WARNING, "Cannot find Search Page Information for base page name \"" + basePageName + "\"...");
		throw new IllegalStateException("Cannot find Search Page Information for base page name \"" + basePageName + "\"...");
	}
	
	/**
	 * Fetches the config API fresh for each lookup and throws IllegalStateException when the type
	 * is unknown.
	 */
	public SearchInformationProvider getSearchInformationProvider(String type) {
		return makeSearchInformationProvider(type, getSearchConfigAPI());
	}
	
	/**
	 * Enum-keyed entry point. A DOCUMENTS value resolves to the all-documents provider, because
	 * that block is tested first.
	 */
	public SearchInformationProvider getSearchInformationProvider(SearchInformationTypeEnum infoType) {
		return makeSearchInformationProvider(infoType, getSearchConfigAPI());
	}
	
	/**
	 * Separate method name because a base page name is also a String, and an overload would clash
	 * with the type-string getter.
	 */
	public SearchInformationProvider getSearchInformationProviderByBasePageName(String basePageName) {
		return makeSearchInformationProviderByBasePageName(basePageName, getSearchConfigAPI());
	}
	
	/**
	 * Each public getter calls this once per lookup, and the value it returns is handed to the new
	 * provider's init.
	 */
	public abstract SearchConfigAPI getSearchConfigAPI();
}
