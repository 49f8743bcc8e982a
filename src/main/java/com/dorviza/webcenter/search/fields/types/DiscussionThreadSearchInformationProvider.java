/*
 * Configures a search over a search index for discussion threads. init sets the index ids in the
 * searcher config map and registers a single static group built by
 * makeDiscussionThreadCriteriaGroup. Every field constructed directly in that builder sets
 * supportsViewList false, so they act as criteria, facets and sort keys, not as list columns.
 * Facets are defined on thread type, modification date and owner, and the thread type field is
 * named as the default selected facet. Keyword searches use the shared default adaptation, and the
 * provider returns no action menus.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussionThreadSearchInformationProvider extends SearchInformationProviderOnSearchIndex {

    public static final String SEARCH_TYPE_ID = "discussion_type_search";

    public DiscussionThreadSearchInformationProvider(String typeID, String basePageNameID, String title) {
        super(typeID, basePageNameID, title);
    }

    @Override
    public void init(SearchConfigAPI configApi) {
        this.configApi = configApi;

        searcherConfigMap = new HashMap<String, String>();
        // Limits the searcher to the index ids given in this string. It is the only searcher
        // setting for this provider; no table name is set.
        searcherConfigMap.put("searcherprop_indexids", "00000_0000000004");

        fields = new SearchFields();
        // Only one group is registered here, so every criterion for this search comes from
        // makeDiscussionThreadCriteriaGroup.
        fields.addGroup(makeDiscussionThreadCriteriaGroup());
    }

    /**
     * The builder is static and uses no instance state, so each call returns a newly built group
     * with newly frozen fields.
     */
    private static SearchFieldGroup makeDiscussionThreadCriteriaGroup() {
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("DISCUSSTHREAD", "FIELDGROUP_DISCUSSTHREAD", false);

        //Keyword and filteradmin search fields
        {
            // The keyword field and the filter-admin field come from the shared util, so their
            // settings are defined there and not in this file.
            SearchField field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
            fieldsgroup.add(field);
        }
        {
            SearchField field = CommonSearchFieldGroupUtil.makeFilterAdminAsNormalUserSearchField();
            fieldsgroup.add(field);
        }

        {
            // Context id is searched as text in NEVER_USE_STARS mode, so no wildcards are added to
            // the entered value. It is neither listed nor sortable.
            SearchField field = new SearchField("db_discuss_contextid");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
            field.setParameterFieldType("text");

            field.setSupportsViewList(false);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }

        {
            // Thread type gets a facet with id facet_db_discuss_threadtype on the same index key
            // as the search, with case-insensitive plain values.
            SearchField field = new SearchField("db_discuss_threadtype");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
            field.setFacetInfo(
                    "facet_" + field.getFieldId(),
                    field.getIndexSearchingKey(),
                    SearchFieldFacetConfig.FacetDataType.STRING,
                    SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, false);

            // A dropdown with static entries is used both as the criterion editor and for picking
            // facet values. The stored values are the single letters t, d, p and g, and the labels
            // come from JSP_Strings.
            field.setParameterFieldType("dropdown");

            field.setEditorForFacetPicking("staticdropdown");
            field.getDropdownConfig().addValuesGroup()
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_TASK"), null, "t")) //Task
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_DOC"), null, "d")) //Document
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_PROJ"), null, "p")) //Project
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_GLOB"), null, "g")); //Global

            field.setSupportsViewList(false);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }

        {
            // setIndexSearchingKey is called twice, and the second call wins. The effective key is
            // db_discuss_readuserids, searched with a personal checkbox toggle. Only this field
            // sets delegatefallback and invertedindex, both to 1.
            SearchField field = new SearchField("db_discuss_myunread");
            field.setSectionSpecificFieldId("db_discuss_myunread");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSearchingKey("db_discuss_readuserids");
            field.setSearchCriterionType(SearchCriterionConfig.PERSONALTOGGLE);
            field.setParameterFieldType("checkbox");
            field.setDisplayOption("delegatefallback", "1");
            field.setDisplayOption("invertedindex", "1");

            field.setSupportsViewList(false);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }
        {
            // Same pattern as the unread field: the later setIndexSearchingKey call leaves
            // db_discuss_watchuserids as the key for the personal watching toggle.
            SearchField field = new SearchField("db_discuss_mywatching");
            field.setSectionSpecificFieldId("db_discuss_mywatching");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSearchingKey("db_discuss_watchuserids");
            field.setSearchCriterionType(SearchCriterionConfig.PERSONALTOGGLE);
            field.setParameterFieldType("checkbox");

            field.setSupportsViewList(false);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }

        {
            // Modification date uses its field id as the sort key and its section-specific id as
            // the search key. It uses the setFacetInfo form without an explicit facet id, with
            // DATETIME_PAST values shown as dates.
            SearchField field = new SearchField("db_modDate");
            field.setIndexSortingKey(field.getFieldId());
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setFacetInfo(
                    field.getIndexSearchingKey(),
                    SearchFieldFacetConfig.FacetDataType.DATETIME_PAST,
                    SearchFieldFacetConfig.FacetValueFormat.DATE, false);
            field.setSearchCriterionType(SearchCriterionConfig.DATE);
            field.setParameterFieldType("date");
            field.setDisplayOption("date_render_type", "date_time");
            field.setDisplayOption("mode", "past");
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.DATE);
            field.setSupportsViewList(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(true);
            field.freeze();
            fieldsgroup.add(field);
        }
        {
            // The sort key adds a _sort suffix, so it is db_indexDocName_sort, while text
            // searching uses the plain id.
            SearchField field = new SearchField("db_indexDocName");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setIndexSortingKey(field.getFieldId() + "_sort");
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
            field.setParameterFieldType("text");
            field.setSupportsViewList(false);
            field.setSupportsSorting(true);
            field.freeze();
            fieldsgroup.add(field);
        }
        {
            // The owner facet is built on the search key plus _id, for example db_owner_id, and is
            // formatted as USER. The criterion itself is a personal checkbox toggle. A
            // db_owner_sort key is set, but supportsSorting is false.
            SearchField field = new SearchField("db_owner");
            field.setIndexSortingKey(field.getFieldId() + "_sort");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setFacetInfo(
                    "facet_" + field.getFieldId(),
                    field.getIndexSearchingKey() + "_id",
                    SearchFieldFacetConfig.FacetDataType.STRING,
                    SearchFieldFacetConfig.FacetValueFormat.USER, false);
            field.setSearchCriterionType(SearchCriterionConfig.PERSONALTOGGLE);
            field.setParameterFieldType("checkbox");
            field.setDisplayOption("show_icon", "0");
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(false);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }
        {
            // Participants are matched with a user, me or group criterion in ALWAYS_ADD_STARS
            // mode, with the searchbyids display option set to 1.
            SearchField field = new SearchField("db_participant");
            field.setSectionSpecificFieldId("db_participant");
            field.setIndexSortingKey(field.getFieldId() + "_sort");
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
            field.setDisplayOption("searchbyids", "1");
            field.setParameterFieldType("userormeorgroup");
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
        }

        return fieldsgroup;
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        // Tags the provider as DISCUSSIONTHREADS for callers that dispatch on the information
        // type.
        return SearchInformationTypeEnum.DISCUSSIONTHREADS;
    }

    @Override
    public String getDefaultSelectedFacetId() {
        // The default facet names the thread type field, the only field in the builder with static
        // dropdown values.
        return "db_discuss_threadtype";
    }

    public static void addDefaultColumns(SearchSetupInformation setup) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Not implemented. No search setup page yet.");
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
        addDefaultColumns(setup);
        return setup;
    }

    @Override
    public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
        // Keyword searches use the shared default adaptation; no fields specific to this provider
        // are added.
        CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Returns a new, empty list, so this search has neither header nor table actions.
        return new ArrayList<>();
    }

    @Override
    public String getExtraInfoFieldId() {
        return "";
    }

}
