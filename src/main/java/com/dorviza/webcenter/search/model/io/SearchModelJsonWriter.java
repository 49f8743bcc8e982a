/*
 * Turns a search setup model into JSON for a given data-entry origin. The static entry points look
 * up a provider by the setup's search type and build a private writer. Its constructor rejects a
 * provider whose type differs from the setup's, and its instance write then fills one section
 * after another into the target object. With origin STORAGE the output is sparse: sections,
 * features and layout settings are dropped when empty or at their default. Other origins write
 * every section that is written conditionally on origin, and only FRONTEND also gets translated
 * labels. The writer's model field is swapped so the same writer can serialize a smart-name
 * resolving source under "snsource".
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchItemSource;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions.Setting;
import com.dorviza.webcenter.search.model.SearchLayoutOptions.Setting.DataType;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModelJsonWriter {

    /**
     * Looks up the provider by the setup's search type, so the constructor's type check always
     * passes for this setup. The resolving-source setup is then written on a new writer with the
     * same provider, so the constructor's type check runs for it too.
     */
    public static void write(SearchInformationProviderFactory siFactory, SearchSetupInformation searchSetupInformation, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        // The provider is chosen by this setup's search type, and the same provider is reused for
        // the resolving source below.
        SearchInformationProvider info = siFactory.getSearchInformationProvider(searchSetupInformation.getSearchType());

        SearchModelJsonWriter writer = new SearchModelJsonWriter(info, searchSetupInformation, origin);
        // The main setup's sections go straight into modelJsonData, and "snsource" is then nested
        // inside the same object.
        writer.write(modelJsonData);

        // Write source smartname search model
        SmartNameResolvingSourceSetup resolvingSource = searchSetupInformation.getResolvingSource();
        // When there is no resolving source, the writer stays the main one and
        // writeSourceSmartNameSetup returns at once. Otherwise the constructor throws
        // IllegalStateException if the source setup's type differs from the provider's.
        if(resolvingSource != null) {
            writer = new SearchModelJsonWriter(info, resolvingSource.getSetup(), origin);
        }
        writeSourceSmartNameSetup(modelJsonData, resolvingSource, writer);
    }

    public static void writeCluster(SearchInformationProviderFactory siFactory, SetupInfoCluster infoCluster, JSONObject modelJSONData, SearchDataEntryOriginEnum origin) {
        // The cluster's own setup goes into modelJSONData itself, including its own "snsource"
        // when present.
        write(siFactory, infoCluster.getSetup(), modelJSONData, origin);

        // The "children" key exists only when the child map is non-empty, whatever the origin.
        if(infoCluster.getChildSetups().size() > 0) {
            JSONObject children = new JSONObject();
            modelJSONData.put("children", children);
            for(Map.Entry<String, SearchSetupInformation> entry : infoCluster.getChildSetups().entrySet()) {
                JSONObject childSetupData = new JSONObject();
                // Each child gets a fresh object and a full write, with the provider looked up by
                // that child's own search type, and is stored under its map key.
                write(siFactory, entry.getValue(), childSetupData, origin);
                children.put(entry.getKey(), childSetupData);
            }
        }

    }

    /**
     * Writes the resolving-source setup under "snsource" with the given writer, which keeps the
     * outer provider and origin, as the reader reads "snsource" with the outer provider. Its model
     * is set to the source setup before writing.
     */
    private static void writeSourceSmartNameSetup(JSONObject modelJSONData, SmartNameResolvingSourceSetup resolvingSource, SearchModelJsonWriter writer) {
        if(resolvingSource == null) return;

        JSONObject source = new JSONObject();
        // The object is attached before it is filled, so everything written into it later appears
        // under "snsource".
        modelJSONData.put("snsource", source);
        // The writer was constructed for the source setup, so its type check has already passed.
        writer.model = resolvingSource.getSetup();
        // This adds "v", "type" and all model sections to the source object, and "snvalues" is
        // then added beside them.
        writer.write(source);

        JSONObject smartnamesvalues = new JSONObject();
        source.put("snvalues", smartnamesvalues);

        // Each resolved smart name becomes a key whose value is a JSON array built from that
        // name's collection of values.
        for(String sn: resolvingSource.getResolvedSmartNames().keySet()) {
            smartnamesvalues.put(sn, new JSONArray((Collection)resolvingSource.getResolvedSmartNames().get(sn)));
        }
    }

    /**
     * Provider whose type ID must equal the model's search type and whose base page name is
     * written as "type".
     */
    private SearchInformationProvider info;

    /**
     * Not final, because writeSourceSmartNameSetup replaces it with the resolving source's setup
     * before writing again.
     */
    private SearchSetupInformation model;

    /**
     * Decides the version marker and whether empty or default parts are left out (STORAGE) or
     * written in full.
     */
    private SearchDataEntryOriginEnum origin;

    private SearchModelJsonWriter(SearchInformationProvider info, SearchSetupInformation model, SearchDataEntryOriginEnum origin) {
        // Precondition for every writer: both type values must be equal by equals. A null provider
        // fails here with NullPointerException.
        if (!info.getTypeID().equals(model.getSearchType())) {
            throw new IllegalStateException("The model has a different type than the search information provider");
        }
        this.info = info;
        this.model = model;
        this.origin = origin;
    }


    private void write(JSONObject doc) {
        // The version marker is "18" for storage and "~" for any other origin.
        if(origin == SearchDataEntryOriginEnum.STORAGE) {
            doc.put("v", "18");
        }
        else {
            doc.put("v", "~");
        }

        // "type" holds the provider's base page name, not the model's search type ID.
        doc.put("type", info.getBasePageName());

        // Each section method adds at most one key of its own to doc, and writeItemSources may put
        // the same key more than once. Sections that are not conditional on origin, such as
        // dashboard and source, depend only on the model.
        writeSearchFeatures(doc);

        writeLayoutOptions(doc);

        writeCriteria(doc);

        writeDesignPanelItems(doc);

        writeLabelItems(doc);

        writeDisplayColumns(doc);

        writeItemSources(doc);

        writeSortingCriteria(doc);

        writeDashboardConfiguration(doc);

        writeInstancedFieldConfiguration(doc);

        writeConditionalFormatting(doc);

        writeSource(doc);

    }

    private void writeSearchFeatures(JSONObject doc) {
        JSONObject obj = new JSONObject();
        try {
            // For storage, only features that are switched on are written
            if(origin != SearchDataEntryOriginEnum.STORAGE || model.getFeatures().getUseSmartNames()) {
                obj.put("smartnames", model.getFeatures().getUseSmartNames());
            }
            if(origin != SearchDataEntryOriginEnum.STORAGE || model.getFeatures().getUseSpecialSearchCharacters()) {
                obj.put("advchars", model.getFeatures().getUseSpecialSearchCharacters());
            }
            if(origin != SearchDataEntryOriginEnum.STORAGE || model.getFeatures().getUseScoring()) {
                obj.put("scoring", model.getFeatures().getUseScoring());
            }

            if(origin != SearchDataEntryOriginEnum.STORAGE || !obj.keySet().isEmpty()) {
                doc.put("features", obj);
            }
        }
        catch(JSONException e) {
            // Every section wraps a JSONException in WebCenterRemoteException with the
            // UNKNOWN_EXCEPTION tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeLayoutOptions(JSONObject doc) {

        try {
            JSONArray arr = new JSONArray();

            // Each Setting constant yields one object, whether or not the model changed it. With
            // STORAGE, objects without "value" are dropped below.
            for(Setting setting:Setting.values()) {
                JSONObject settingObj = new JSONObject();
                settingObj.put("id", setting.getXmlId());

                DataType dataType = setting.getDataType();

                if(origin != SearchDataEntryOriginEnum.STORAGE) {
                    // The data type name is written only for origins other than storage.
                    settingObj.put("type", dataType.toString());
                }

                if(dataType == DataType.STRING)
                {
                    String defaultValue = setting.getDefaultValue();
                    // The default is always written, and "value" only when the option differs. For
                    // example, default "list" with option "list" gives no "value", so a STORAGE
                    // write drops that setting entirely.
                    settingObj.put("defaultValue", defaultValue);
                    String value = model.getLayoutOptions().getStringOption(setting);
                    if(!defaultValue.equals(value)) {
                        settingObj.put("value", value);
                    }
                }
                else if(dataType == DataType.BOOLEAN)
                {
                    // A boolean default counts as true only when its string is exactly "1". For
                    // example, default "0" with option true writes defaultValue false and value
                    // true.
                    boolean defaultValue = setting.getDefaultValue().equals("1");
                    settingObj.put("defaultValue", defaultValue);
                    boolean value = model.getLayoutOptions().getBooleanOption(setting);
                    if(value != defaultValue) {
                        settingObj.put("value", value);
                    }
                }
                else if(dataType == DataType.VALUEDATA)
                {
                    // Value-data settings have no default written, and "value" appears only when
                    // the option is non-null.
                    ValueData value = model.getLayoutOptions().getComplexOption(setting);
                    if(value != null) {
                        JSONObject valueDataJson = ValueDataUtils.toJSON(value);
                        settingObj.put("value", valueDataJson);
                    }
                }
                else if(dataType == DataType.STRINGARRAY)
                {
                    // find the array
                    List<String> value = model.getLayoutOptions().getSequenceOption(setting);
                    // A null or empty sequence writes no "value", so STORAGE drops the setting.
                    if(value != null && value.size() > 0) {
                        JSONArray itemSequenceArr = new JSONArray();
                        for(String val: value)
                        {
                            itemSequenceArr.put(val);
                        }
                        settingObj.put("value", itemSequenceArr);
                    }
                }
                else
                    throw new IllegalStateException("This setting is of an unknown DataType");

                // With STORAGE, only settings carrying a "value" are kept, which means non-default
                // string and boolean settings or set complex and sequence settings.
                if(origin != SearchDataEntryOriginEnum.STORAGE || settingObj.has("value") )
                    arr.put(settingObj);
            }

            // With STORAGE, an array with no kept settings leaves out the "options" key.
            if(origin != SearchDataEntryOriginEnum.STORAGE || arr.length() > 0) {
                doc.put("options", arr);
            }
        }
        catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeCriteria(JSONObject doc) {
        try {
            JSONArray criteria = new JSONArray();

            // Each criterion gives its field id, whether it contains a smart name, and its value
            // data converted to JSON.
            for(SearchCriterion criterion: model.getCriteriaList().getList()) {
                JSONObject object = new JSONObject();
                object.put("id", criterion.getFieldId());
                object.put("SN", criterion.containsSmartName());
                ValueData data = new ValueData();
                // The criterion fills a fresh ValueData, and receives the features and origin so
                // its output may vary with them.
                criterion.toValueData(data, model.getFeatures(), origin);
                JSONObject fieldValueObject = ValueDataUtils.toJSON(data);
                object.put("valueData", fieldValueObject);

                criteria.put(object);
            }
            // With STORAGE, no criteria means no "criteria" key. Other origins always write the
            // array, even empty.
            if(origin != SearchDataEntryOriginEnum.STORAGE || criteria.length() > 0) {
                doc.put("criteria", criteria);
            }
        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDesignPanelItems(JSONObject doc) {
        try {
            JSONArray designPanelItems = new JSONArray();

            List<SearchDesignPanelItem> designPanelItemsInModel = model.getDesignPanelItems().getList();

            for(SearchDesignPanelItem designPanelItemObj: designPanelItemsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", designPanelItemObj.getFieldId());
                int row = designPanelItemObj.getRow();
                // Row and column are written as strings, with -1 becoming an empty string. For
                // example, row 3 and column -1 give "3" and "".
                object.put("row", row == -1 ? "" : ("" + row));
                int col = designPanelItemObj.getColumn();
                object.put("column", col == -1 ? "" : ("" + col));

                // Both visibilities are written as their XML values, so the original and current
                // one can be compared after reading.
                object.put("originalVisibility", designPanelItemObj.getOriginalVisibility().getXmlValue());
                object.put("visibility", designPanelItemObj.getVisibility().getXmlValue());
                designPanelItems.put(object);
            }

            if(origin != SearchDataEntryOriginEnum.STORAGE || designPanelItems.length() > 0) {
                doc.put("designPanelItems", designPanelItems);
            }

        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeLabelItems(JSONObject doc) {
        try {
            JSONArray labelItems = new JSONArray();

            List<SearchLabelItem> labelItemsInModel = model.getLabelItems().getList();

            for(SearchLabelItem labelItemObj: labelItemsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", labelItemObj.getFieldId());
                object.put("label", labelItemObj.getLabel());

                // Translated labels are written only for FRONTEND. Storage and any other origin
                // get just the raw label.
                if(origin == SearchDataEntryOriginEnum.FRONTEND) {
                    object.put("translatedlabel", labelItemObj.getTranslatedLabel());
                }

                labelItems.put(object);
            }

            if(origin != SearchDataEntryOriginEnum.STORAGE || labelItems.length() > 0) {
                doc.put("labels", labelItems);
            }

        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDisplayColumns(JSONObject doc) {
        try {
            JSONArray displayColumns = new JSONArray();

            List<SearchDisplayColumn> displayColumnsInModel = model.getDisplayColumns().getList();

            // Each display column keeps its editable and enabled flags, sequence and visibility
            // mode, in list order.
            for(SearchDisplayColumn displayColumn: displayColumnsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", displayColumn.getFieldId());
                object.put("editable", displayColumn.isEditable());
                object.put("sequence", displayColumn.getSequence());
                object.put("enabled", displayColumn.isEnabled());
                object.put("visibilityMode", displayColumn.getVisibilityMode());
                displayColumns.put(object);
            }

            if(origin != SearchDataEntryOriginEnum.STORAGE || displayColumns.length() > 0) {
                doc.put("displayColumns", displayColumns);
            }
        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeItemSources(JSONObject doc) {
        try {
            JSONArray itemSources = new JSONArray();
            // Every context and type pair is visited, and entries from all pairs go into one flat
            // array. Each entry carries its context and type strings, so the pairs can be told
            // apart again.
            for(SearchFieldItemSourceContext context: SearchFieldItemSourceContext.values()) {
                for(SearchFieldItemSourceType type: SearchFieldItemSourceType.values()) {
                    List<SearchItemSource> itemSourcesInModel = model.getItemSources(context, type).getList();

                    for(SearchItemSource itemSource: itemSourcesInModel) {
                        JSONObject object = new JSONObject();
                        object.put("id", itemSource.getFieldId());
                        object.put("sequence", itemSource.getSequence());
                        object.put("sourceContext", context.toString());
                        object.put("sourceType", type.toString());
                        itemSources.put(object);
                    }

                    // The same array object is put under "itemSources" after each pair, so the key
                    // holds every entry added so far. With STORAGE the key only appears once some
                    // pair has added an entry.
                    if(origin != SearchDataEntryOriginEnum.STORAGE || itemSources.length() > 0) {
                        doc.put("itemSources", itemSources);
                    }
                }
            }
        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeSortingCriteria(JSONObject doc) {
        try {
            JSONArray sortingCriteria = new JSONArray();

            List<SearchSortingCriterion> sortingCriteriaInModel = model.getSortingCriteria().getList();

            // Each sorting criterion keeps its field id together with its order and number values.
            for(SearchSortingCriterion sortingCriterion: sortingCriteriaInModel) {
                JSONObject object = new JSONObject();
                object.put("id", sortingCriterion.getFieldId());
                object.put("order", sortingCriterion.getOrder());
                object.put("number", sortingCriterion.getNumber());
                sortingCriteria.put(object);
            }

            if(origin != SearchDataEntryOriginEnum.STORAGE || sortingCriteria.length() > 0) {
                doc.put("sortingCriteria", sortingCriteria);
            }
        }
        catch(JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDashboardConfiguration(JSONObject doc) {
        try {

            // The dashboard's JSON configuration is written only when one exists, for every
            // origin.
            if (model.getDashboardConfiguration().hasDashboard()) {
                doc.put("dashboard_configuration", model.getDashboardConfiguration().getDashboard().getJSONConfiguration());
            }

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeInstancedFieldConfiguration(JSONObject doc){
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
        try {
            JSONObject fieldInstanceDataMapJson = new JSONObject();
            // Each instanced field id maps to its configuration's value data as JSON. A
            // JSONException for one instance is printed and that instance is left out, while the
            // rest continue.
            for (String instanceId : ifc.getInstancedFieldIDs()) {
                try {
                    ValueData data = new ValueData();
                    ifc.getFieldInstanceConfiguration(instanceId).toValueData(data, model.getFeatures(), origin);
                    fieldInstanceDataMapJson.put(instanceId, ValueDataUtils.toJSON(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With STORAGE, the object is written only when at least one instance was converted.
            if(origin != SearchDataEntryOriginEnum.STORAGE || fieldInstanceDataMapJson.keySet().size() > 0) {
                doc.put("instanced_field_configuration", fieldInstanceDataMapJson);
            }
        }
        catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeConditionalFormatting(JSONObject doc){
        try {
            JSONObject conditionalFormattingConfiguration = new JSONObject();
            // rows
            JSONObject rowRulesJSONObject = new JSONObject();
            // Row and cell rules each get their own object, filled with "rules" and "styles" by
            // writeConditionalFormattingList.
            writeConditionalFormattingList(rowRulesJSONObject, model.getConditionalFormattingConfiguration().getRowRules());
            conditionalFormattingConfiguration.put("rows", rowRulesJSONObject);

            // cells
            JSONObject cellRulesJSONObject = new JSONObject();
            writeConditionalFormattingList(cellRulesJSONObject, model.getConditionalFormattingConfiguration().getCellRules());
            conditionalFormattingConfiguration.put("cells", cellRulesJSONObject);

            // With STORAGE, the configuration is kept only when rows or cells received keys, which
            // happens only when that list had rules or styles.
            if(origin != SearchDataEntryOriginEnum.STORAGE || (rowRulesJSONObject.keySet().size() > 0) || (cellRulesJSONObject.keySet().size() > 0)) {
                doc.put("conditional_formatting_configuration", conditionalFormattingConfiguration);
            }
        }
        catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeConditionalFormattingList(JSONObject doc, SearchConditionalFormattingRules searchConditionalFormattingRules) {
        // Each rule becomes an object with optional "condition" and "formatting". A rule with
        // neither still adds an empty object to the array.
        JSONArray conditionalFormattingRules = new JSONArray();
        for(SearchConditionalFormattingRule conditionalFormattingRule : searchConditionalFormattingRules.getRules()){
            JSONObject condFormatJSON = new JSONObject();

            Condition cond = conditionalFormattingRule.getCondition();
            if (cond != null) {
                ValueData condData = new ValueData();
                cond.toValueData(condData, model.getFeatures(), origin);
                // Field id and overrule key are set after toValueData, so they replace any values
                // the condition wrote under the same names.
                condData.setValue("fieldid", cond.getFieldId());
                condData.setValue("overruleKey", cond.getOverruleKey());
                JSONObject conditionJSON = ValueDataUtils.toJSON(condData);
                condFormatJSON.put("condition", conditionJSON);
            }

            Formatting formatting = conditionalFormattingRule.getFormatting();
            if (formatting != null) {
                JSONObject formattingJSON = ValueDataUtils.toJSON(formatting.toValueData());
                condFormatJSON.put("formatting", formattingJSON);
            }

            conditionalFormattingRules.put(condFormatJSON);
        }
        JSONObject styles = new JSONObject();
        // Each custom style is stored under its map key as its value data in JSON.
        for (Map.Entry<String, CustomStyle> styleEntry : searchConditionalFormattingRules.getStyles().entrySet()) {
            String key = styleEntry.getKey();
            ValueData data = styleEntry.getValue().getData();
            JSONObject dataObj = ValueDataUtils.toJSON(data);
            styles.put(key, dataObj);
        }
        // Rules and styles are written together or not at all. For example, with STORAGE, 0 rules
        // and 1 style still write both keys, with "rules" as an empty array.
        if (origin != SearchDataEntryOriginEnum.STORAGE || ((conditionalFormattingRules.length() > 0) || (styles.keySet().size() > 0))) {
            doc.put("rules", conditionalFormattingRules);
            doc.put("styles", styles);
        }
    }

    private void writeSource(JSONObject doc) {
        // With a source saved search set, its getA, getB and getC values become "id", "scope" and
        // "name". Without one there is no "source" key for any origin.
        if(model.getSourceSavedSearch() != null) {
            JSONObject source = new JSONObject();
            source.put("id", model.getSourceSavedSearch().getA());
            source.put("scope", model.getSourceSavedSearch().getB());
            source.put("name", model.getSourceSavedSearch().getC());
            doc.put("source", source);
        }
    }
}
