/*
 * Configures search over the values of one restricted set. init takes the part of the base page
 * name after its first underscore and resolves it to a set, either by ID or by name. It stores
 * that set as the searcher's parent ID, then builds one value field whose rule type, data type and
 * units come from the set's attribute type and unit conversions. The other overrides return fixed
 * answers, and two of them name the same db_value column.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class RestrictedSetValuesSearchInformationProvider extends FixedPageSearchInformationProvider{

    public RestrictedSetValuesSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        // The map and field list are replaced on every call, so a second init call discards the
        // earlier configuration instead of adding to it.
        this.configAPI = configAPI;
        this.searcherConfigMap = new HashMap<String, String>();

        this.searcherConfigMap.put("searcherprop_tablename", "Restricted_Set_Values");
        this.searcherConfigMap.put("searcherprop_identifiablechars", 
                RFDataObjectTypeEnum.RESTRICTEDSETVALUES.getIdentifyingChars());

        RestrictedSet rset = null;

        String restrictedSetName = null;
        // Everything up to and including the first underscore is dropped. For example,
        // "rsv_Colors" yields "Colors" and "a_b_c" yields "b_c"; a name with no underscore is
        // rejected below.
        if(basePageName.contains("_")){
            restrictedSetName = basePageName.replaceFirst("^[^_]*_", "");
            // A suffix in ID format is used directly as the parent ID. Any other suffix is looked
            // up by name, and the found set's object ID is stored, so in both branches the parent
            // ID refers to the resolved set.
            if(IdGenerator.isIDFormat(restrictedSetName)){
                rset = configAPI.getRestrictedSetById(restrictedSetName);
                // An unknown set aborts init before any field exists, which guarantees rset is
                // non-null for the lookups that follow.
                if(rset == null) throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such restricted set");
                this.searcherConfigMap.put("searcherprop_parentid", restrictedSetName);
            }else{
                rset = configAPI.getRestrictedSetByName(restrictedSetName);
                if(rset == null) throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such restricted set");
                this.searcherConfigMap.put("searcherprop_parentid", rset.getObjectID());
            }
        }else{
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Please pass a restricted set name");
        }

        this.fields = new SearchFields();

        this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {}, focusLayout  -> {}));

        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        this.fields.addGroup(fieldsgroup);

        SearchField field;


        // The id db_value is repeated in getExtraInfoFieldId and twice in getDefaultSearch, so
        // renaming it means changing all of them.
        field = new SearchField("db_value");
        field.setSectionSpecificFieldId("db_value");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Value"); 
        field.setIndexSearchingKey("Value");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_RESTRICTEDSETVALUENAME"));
        field.setMultiValueResult(false);
        // TEXT is only a starting value; the attribute-type checks further down set the final data
        // type.
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.RESTRICTEDSETVALUES);
        // This stores the suffix exactly as parsed, which may be a set name, unlike the parent-ID
        // property, which holds the resolved ID.
        field.setDisplayOption("restricted_set_id", restrictedSetName);

        // unitInfo may be null. Each later use checks for null, and the conversion loop is reached
        // only when both conversion IDs, which come from unitInfo, were found.
        AttributeUnit unitInfo = configAPI.getAttributeUnitById(rset.getAttributeTypeID());

        /* configuration */
        if("00001_0000000002".equalsIgnoreCase(rset.getAttributeTypeID())){
            //int
            field.setRuleType(ConditionType.INTEGER, "value");
        }else if (unitInfo != null && unitInfo.supportDecimalPoint()){
            //float
            field.setRuleType(ConditionType.fromTypes("float", unitInfo.getName()), "value");
        }else{
            // Text rules are also the result when no unit was found at all.
            field.setRuleType(ConditionType.TEXT, "value");
        }

        //units
        String metricUnitId = unitInfo != null ? unitInfo.getMetricConversionId() : null;
        String imperialUnitId = unitInfo != null ? unitInfo.getImperialConversionId() : null;

        // Units are attached only when both conversion IDs are present and different. Equal metric
        // and imperial IDs leave the field without units.
        if(StringUtils.checkForValue(metricUnitId) && StringUtils.checkForValue(imperialUnitId) && !metricUnitId.equals(imperialUnitId)){
            String metricUnitKey = "";
            String imperialUnitKey = "";

            Vector<Conversion> conversionList = unitInfo.getConversionList();
            // The loop never breaks, so if several conversions share an ID, the last one's target
            // name wins.
            for(Conversion conv:conversionList){
                if(conv.getObjectID().equals(metricUnitId)){
                    metricUnitKey = conv.getToName();
                }
                if(conv.getObjectID().equals(imperialUnitId)){
                    imperialUnitKey = conv.getToName();
                }
            }

            // A conversion ID with no matching entry leaves its key empty, and then no unit is
            // set.
            if(StringUtils.checkForValue(metricUnitKey) && StringUtils.checkForValue(imperialUnitKey)){
                field.setUnits(new SearchFieldUnit(metricUnitKey, metricUnitKey, imperialUnitKey));
            }
        }

        // This chooses the final data type from fixed attribute type IDs. Any other ID becomes
        // FLOAT only when its unit supports a decimal point, matching the rule-type choice above.
        if(rset.getAttributeTypeID().equals("00001_0000000020")){
            //date
            field.setDataType(SearchFieldDataType.DATE);
            field.setDisplayOption("date_render_type", "attribute_preference");
            field.setDisplayOption("mode", "past_and_future");
        }else if(rset.getAttributeTypeID().equals("00001_0000000001") ||
                rset.getAttributeTypeID().equals("00001_0000000021")){
            //text
            field.setDataType(SearchFieldDataType.TEXT);
        }else if(rset.getAttributeTypeID().equals("00001_0000000002")){
            //int
            field.setDataType(SearchFieldDataType.INT);
        }else{
            //check if numeric
            if (unitInfo != null && unitInfo.supportDecimalPoint()){
                //float
                field.setDataType(SearchFieldDataType.FLOAT);
            }else{
                field.setDataType(SearchFieldDataType.TEXT);
            }
        }

        field.addConfiguratorType("attributes");

        field.freeze();
        fieldsgroup.add(field);

        // The finished field is published under the public key restrsetentry.value.
        fieldsgroup.makePublic("restrsetentry.value", field.getFieldId());
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.RESTRICTEDSETVALUES;
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Searches over these values offer no setup menus; Collections.emptyList returns an
        // immutable list.
        return Collections.<ActionMenu>emptyList();
    }

    @Override
    public String getExtraInfoFieldId() {
        return "db_value";
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // The default search shows and sorts by the single value column, whatever
        // isPublicSDKSearch is.
        SearchSetupInformation setup = new SearchSetupInformation(getTypeID());

        setup.addDisplayColumn("db_value");
        setup.addSorting("db_value");

        return setup;
    }

}
