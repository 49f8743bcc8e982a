/*
 * Role search fields are never stored. Each one is built on demand from a 16-character role id
 * that follows the prefix db_role in a field id. extractRoleId is the shared parser: getFieldById,
 * findFieldIdPrefixInString and remapInFieldId all depend on it. getFieldById in turn serves
 * lookupFieldBySectionAndLocalFieldName, lookupPublicFieldIdByFieldId and getFieldsByFilter.
 * Public ids such as proj.roles[name or id] are translated in both directions through the api's
 * role lookups. The constructor's extended flag picks the section, which decides whether facets
 * and batch actions are offered. Iteration yields nothing, so role fields are reachable only by id
 * or by name filter.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RolesSearchFieldGroup extends AbstractSearchFieldGroup {

	private static final long serialVersionUID = 1L;

	// prefix for field ids
	private final String prefix = "db_role";
	// prefix for section-specific field ids
	private final String localfieldprefix = "db_role";

	/**
	 * Compared against in lookupFieldBySectionAndLocalFieldName; only the NORMAL value gives
	 * fields facet info and batch actions.
	 */
	private final SearchFieldSectionEnum section;

	private final SearchFieldExcelSection excelSection;

	private final String dataDescriptionSection;

	// position of the 16-character role id inside a field id
	private final int indexStartId;
	/**
	 * With the 7-character prefix db_role, the id spans indexes 7 to 23, so a complete field id is
	 * 23 characters long.
	 */
	private final int indexEndId;
	
	public RolesSearchFieldGroup(boolean extended, SearchConfigAPI api, boolean visible) {
		super("ROLES", api, visible);
		// One flag selects both the section and the matching Excel section, so the two always
		// agree.
		this.section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
		this.dataDescriptionSection = "project";
		this.excelSection = extended ? SearchFieldExcelSection.EXTENDED_ROLES : SearchFieldExcelSection.BASIC_ROLES;
		this.indexStartId = prefix.length();
		this.indexEndId = prefix.length() + 16;

		this.visibleInDashboardGallery = false;
		this.dashboardGalleryPriority = 9;
		this.fallbackCategory = "PROJINFO";
		this.fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
		this.dashboardBlockLabel = "ROLE";
		this.isFavorite  = true;
	}

	/**
	 * Matches the prefix without regard to case and accepts text after the id. DB_ROLE followed by
	 * a valid id and _sort yields that id. Null input, a wrong prefix, fewer than 23 characters,
	 * or a substring that fails IdGenerator.isIDFormat all give null.
	 */
	private String extractRoleId(String fieldId) {
		if (null != fieldId && fieldId.toLowerCase().startsWith(this.prefix.toLowerCase())) {
			if (fieldId.length() >= this.indexEndId) {
				String id = fieldId.substring(this.indexStartId, this.indexEndId);
				if (IdGenerator.isIDFormat(id)) {
					return id;
				}
			}
		}
		return null;
	}

	private SearchField makeSearchField(String roleId) {
		// Returns null when the api does not know the role id.
		Group role = api.getRole(roleId);
		if (role == null) {
			return null;
		}

		SearchField field = new SearchField(this.prefix + roleId);
		field.setSectionSpecificFieldId(this.localfieldprefix + roleId);
		field.setSection(this.section);
		
		// The sort key carries a _sort suffix even though sorting is switched off further down.
		field.setIndexSortingKey(field.getFieldId() + "_sort");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		if(this.section == SearchFieldSectionEnum.NORMAL) {
			// The facet exists only in the normal section. It is named facet_ plus the field id
			// and reads its values from the searching key with an _id suffix.
			field.setFacetInfo("facet_"+field.getFieldId(), field.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, true);
		}
		field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.DEFAULT));
		field.setCellDisplayType("user");
		field.addPreviewer("user"); 
		field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
		field.setExcelDisplayOrder(this.excelSection, 0);
		field.setFieldTag(SearchFieldGroupTag.ROLE);
		field.setParameterFieldType("userormeorgroup");
		field.setRuleType(ConditionType.TEXT_USER, "value");
		field.setDisplayOption("show_icon", "1");
		// Role name and id are copied into display and batch options at build time, so a field
		// built before a rename keeps the old name.
		field.setDisplayOption("roleName", role.getName());
		field.setDisplayOption("roleID", role.getObjectID());
		field.setDisplayOption("show_roleheader", "0");
		field.getDataDescription().describe(this.dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
		field.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(role.getName()));
		field.setMultiValueResult(true);
		field.setDataType(SearchFieldDataType.TEXT);

		field.setSupportsViewList(true);
		// Batch actions are enabled only in the normal section, although the batch config options
		// below are set in every section.
		field.setSupportsBatchActions(this.section == SearchFieldSectionEnum.NORMAL);
		field.setBatchActionConfigOption("type", "projects");
		field.setBatchActionConfigOption("operation", "setRole");
		field.setBatchActionConfigOption("inputType", "role");
		field.setBatchActionConfigOption("rolename", role.getName());
		field.setBatchActionConfigOption("roleId", role.getObjectID());
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		field.setSupportsSorting(false);
		field.setSupportsEditing(true);
		field.setEditorForInlineEditing("role");
		field.setHandlerForInlineEditing("defaultmultivalue");
		field.addExternalDependencyId(SearchFieldDatabaseReference.ROLE, roleId);
		field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
		field.addConfiguratorType("user");
		field.addConfiguratorType("roleheader");
		field.setDisplayOption("userrenderoption", "avatar_and_name");
		field.setDisplayOption("avatarsize", "default");
		field.freeze();

		return field;
	}

	@Override
	public SearchField getFieldById(String fieldId) {
		// Any string accepted by extractRoleId, including one with a suffix after the id, resolves
		// to that role's field, which is rebuilt on every call.
		String id = extractRoleId(fieldId);
		if (id != null) {
			return makeSearchField(id);
		}
		return null;
	}

	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName) {
		//case of the role groups
		if (section == this.section && localFieldName.startsWith(this.localfieldprefix)) {
			// Since prefix and localfieldprefix are equal strings, this rebuilds the same
			// characters as a global id and resolves it through getFieldById; a different section
			// returns null.
			return getFieldById(this.prefix + localFieldName.substring(this.localfieldprefix.length()));
		}
		return null;
	}

	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid) {
		// Expects a public id already split into three parts, for example proj, roles, Editor; any
		// other shape returns null.
		if (publicid.size() == 3 && "proj".equals(publicid.get(0)) && "roles".equals(publicid.get(1))) {
			String roleNameOrId = publicid.get(2);
			// A value in id format is used directly, without checking that such a role exists,
			// while a name must resolve through getRoleByName.
			if (IdGenerator.isIDFormat(roleNameOrId)) {
				return this.prefix + roleNameOrId;
			}
			Group roleByName =api.getRoleByName(roleNameOrId);
			if(roleByName != null) {
				return this.prefix + roleByName.getObjectID();
			}else {
				return null;
			}
		}
		return null;
	}

	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
		String result = null;
		// Going through getFieldById first means malformed ids and unknown roles return null; the
		// role id is then read back from the field's ROLE dependency.
		SearchField field = getFieldById(fieldid);
		if (field != null) {
			Group role = api.getRole(field.getExternalReferenceId(SearchFieldDatabaseReference.ROLE));
			// DOCS joins the name and id forms with OR, NAME escapes the name for use between
			// brackets, ID uses the raw id, and any other lookup type leaves null.
			if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS) {
				result = "proj.roles[" + role.getName() + "] OR proj.roles[" + role.getObjectID() + "]";
			} else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME) {
				result=  "proj.roles[" + PublicFieldIdEncoding.escapeStringBetweenBraces(role.getName()) + "]";
			} else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.ID) {
				result=  "proj.roles[" + role.getObjectID() + "]";
			}
		}
		return result;
	}

	/**
	 * Every pair of role field ids compares equal, so this group adds no ordering of its own.
	 */
	@Override
	public int compareNaturalOrder(String fieldId1, String fieldId2) {
		// nothing to do
		return 0;
	}

	@Override
	public Pair<String, String> findFieldIdPrefixInString(String prefixedString) {
		// For db_role plus an id plus _sort, this returns db_role plus the id, and sort. Only one
		// leading underscore is dropped, and a string without a valid id gives null.
		String id = extractRoleId(prefixedString);
		if (id != null) {
			String part1 = prefixedString.substring(0, this.indexEndId);
			String part2 = prefixedString.substring(this.indexEndId);
			if(part2.startsWith("_")) {
				part2 = part2.substring(1);
			}
			return new Pair<>(part1, part2);
		} else {
			return null;
		}
	}

	@Override
	public String remapInFieldId(SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		String newFieldId = null;
		// A null section means a global field id, which must be exactly 23 characters; unlike
		// extractRoleId alone, trailing text is rejected here. The new id comes from remapData for
		// the ROLE reference.
		if(section == null) {
			String oldId = this.extractRoleId(oldFieldId);
			if (oldId != null && oldFieldId.length() == this.indexEndId) {
				newFieldId = this.prefix + remapData.lookup(SearchFieldDatabaseReference.ROLE, oldId);
			}
		} else {
			// Section-specific ids use a case-sensitive prefix check and the same exact-length
			// rule; anything else leaves the result null.
			if(oldFieldId.startsWith(this.localfieldprefix) && oldFieldId.length() == this.localfieldprefix.length() + 16) {
				String oldId = oldFieldId.substring(this.localfieldprefix.length(), this.localfieldprefix.length() + 16);
				if (IdGenerator.isIDFormat(oldId)) {
					newFieldId = this.localfieldprefix + remapData.lookup(SearchFieldDatabaseReference.ROLE, oldId);
				}
			}
		}
		
		return newFieldId;
	}

	@Override
	public Iterator<SearchField> iterator() {
		// Role fields are not enumerated; they come only from getFieldById and getFieldsByFilter.
		Iterator<SearchField> iter = Collections.<SearchField>emptyList().iterator();
		return iter;
	}

	@Override
	public List<SearchField> getFieldsByFilter(SearchFieldFilter filter) {
		List<SearchField> searchFields = new ArrayList<SearchField>();
		// The filter text selects roles by name through the api; each matching role is turned into
		// a field and kept according to the filter type.
		List<Group> rolesList = api.getRolesByNameFilter(filter.getFilter());
		for(Group role:rolesList) {
			String roleId = role.getObjectID();
			SearchField field = getFieldById(this.prefix + roleId);
			boolean add = false;
			// FACETS keeps only fields with facet info, which exists only in the normal section.
			// RULE checks the requested rule type, and DOCUMENTATION and VIEW keep every role. Any
			// other filter type leaves add false.
			switch (filter.getFilterType()) {
			case FACETS:
				add = field.hasFacetInfo();
				break;
			case RULE:
				add = field.hasRuleType(filter.getRuleType());
				break;
			case DOCUMENTATION:
			case VIEW:
				add = true;
				break;
			}
			if (add) {
				searchFields.add(field);
			}
		}
		
		return searchFields;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_ROLES";
	}

}
