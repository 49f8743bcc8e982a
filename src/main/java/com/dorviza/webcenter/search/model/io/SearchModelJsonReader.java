/*
 * Turns a JSON search-setup document into a SearchSetupInformation model, optionally remapping
 * every field id it meets. The static entry points pick an information provider from the
 * document's "type" key and build a private reader instance. Its instance read first checks the
 * "v" marker against the origin, then parses features, then runs the storage migration, then fills
 * each model section in turn. Reader state is shared across those steps: the model under
 * construction, the cached field catalogue, and the remapping data and field-id mapper that the
 * nested fromValueData calls use. The cluster variants read a main document plus one independent
 * setup per entry under "children".
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchItemSource;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingUtils;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.migration.SearchModelJsonMigration;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Triplet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModelJsonReader {

    /**
     * Used only to report field ids that the provider's field catalogue does not know; such
     * entries are dropped rather than failing the read.
     */
    private static Logger log = LogMgr.getLogger(SearchModelJsonReader.class);

    /**
     * Replaced by a fresh instance on every call to the instance read, and every parse method
     * writes into it. A reader therefore builds one document at a time, and a later read through
     * the same reader starts a new model.
     */
    private SearchSetupInformation model;
    private SearchInformationProvider info;
    private SearchFields fieldsInformation;
    private SearchDataEntryOriginEnum origin;
    /**
     * Null unless readWithRemapping sets it. While it is null, preprocessLocalFieldId returns ids
     * unchanged.
     */
    private SearchDependenciesRemapData remapData;
    /**
     * Set together with remapData and passed on to remapInFieldId and the storage migration.
     */
    private RemapErrorHandler errorLogger;
    /**
     * Handed to every nested fromValueData call (criteria, instance configs, conditions), so ids
     * inside value data get the same treatment as top-level ids. It is IDENTITY unless
     * readWithRemapping installs preprocessLocalFieldId.
     */
    private SearchDataEntry.RemapFieldIds fieldIdMap;

    /**
     * Plain read without remapping: the "type" string selects the provider, the main document is
     * parsed, and any "snsource" block is attached afterwards. A missing "type" key makes
     * getString throw JSONException, which is not caught here.
     */
    public static SearchSetupInformation read(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        // Instantiate the model
        String basePageNameType = modelJsonData.getString("type");
        SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(basePageNameType);
        // Instantiate our reader instance
        SearchModelJsonReader reader = new SearchModelJsonReader(info, origin);
        // The returned model is held in a local before readSourceSmartNameSetup reuses the reader.
        // That second read replaces reader.model but not this reference.
        SearchSetupInformation model = reader.read(modelJsonData);
        //Read a potential source smartname setup
        model.setResolvingSource(readSourceSmartNameSetup(modelJsonData, reader));
        return model;
    }

    /**
     * Each child is read through read(...) with its own provider and reader, so a child may have a
     * different "type" and its own "snsource". Every key under "children" becomes the map key for
     * that child's setup, and an absent "children" gives a cluster with only the main setup.
     */
    public static SetupInfoCluster readCluster(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        SearchSetupInformation mainSetup = read(factory, modelJsonData, origin);
        SetupInfoCluster cluster = new SetupInfoCluster(mainSetup);
        // Process children
        if (modelJsonData.has("children")) {
            JSONObject children = modelJsonData.getJSONObject("children");
            for (String childKey : children.keySet()) {
                JSONObject child = children.getJSONObject(childKey);
                SearchSetupInformation childModel = read(factory, child, origin);
                cluster.getChildSetups().put(childKey, childModel);
            }
        }
        return cluster;
    }

    /**
     * Same flow as read, but the reader gets remapData and errorLogger before parsing starts. Both
     * the top-level ids and the ids nested in value data then go through remapInFieldId.
     */
    public static SearchSetupInformation readWithRemapping(SearchInformationProviderFactory factory, JSONObject modelJSONData, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger, SearchDataEntryOriginEnum origin) {
        // Instantiate the model
        String basePageNameType = modelJSONData.getString("type");
        SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(basePageNameType);
        // Instantiate our reader instance
        SearchModelJsonReader reader = new SearchModelJsonReader(info, origin);
        reader.remapData = remapData;
        reader.errorLogger = errorLogger;
        // The method reference is bound to this reader, so nested parsers calling fieldIdMap use
        // this reader's remapData and errorLogger, with the section they pass in.
        reader.fieldIdMap = reader::preprocessLocalFieldId;
        SearchSetupInformation model = reader.read(modelJSONData);
        // The "snsource" setup is parsed by the same reader, so it is remapped as well.
        model.setResolvingSource(readSourceSmartNameSetup(modelJSONData, reader));
        return model;
    }

    /**
     * Same structure as readCluster, but the main document and every child are read through
     * readWithRemapping with one shared remapData and errorLogger.
     */
    public static SetupInfoCluster readClusterWithRemapping(SearchInformationProviderFactory factory, JSONObject modelJSONData, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger, SearchDataEntryOriginEnum origin) {
        SearchSetupInformation mainSetup = readWithRemapping(factory, modelJSONData, remapData, errorLogger, origin);
        SetupInfoCluster cluster = new SetupInfoCluster(mainSetup);
        // Process children
        if (modelJSONData.has("children")) {
            JSONObject children = modelJSONData.getJSONObject("children");
            for (String childKey : children.keySet()) {
                JSONObject child = children.getJSONObject(childKey);
                SearchSetupInformation childModel = readWithRemapping(factory, child, remapData, errorLogger, origin);
                cluster.getChildSetups().put(childKey, childModel);
            }
        }
        return cluster;
    }

    /**
     * Returns null when "snsource" is absent, and setResolvingSource receives that null. Otherwise
     * the nested object is parsed as a full setup, with the same "v" check and the same origin and
     * remapping as the outer document.
     */
    private static SmartNameResolvingSourceSetup readSourceSmartNameSetup(JSONObject modelJSONData, SearchModelJsonReader reader) {
        JSONObject source = modelJSONData.optJSONObject("snsource");
        if (source != null) {
            SearchSetupInformation sourceSetup = reader.read(source);
            // Required whenever "snsource" is present: getJSONObject throws JSONException if
            // "snvalues" is missing or is not an object.
            JSONObject smartnamesvalues = source.getJSONObject("snvalues");
            Map<String, List<String>> resolvedSmartNames = new HashMap<>();
            for (String sn : smartnamesvalues.keySet()) {
                // Each key maps to its array converted to a list of strings, keeping array order.
                // For example, {"sn1": ["a", "b"]} gives sn1 -> [a, b]. Any element that toList
                // does not turn into a String fails the cast with ClassCastException.
                resolvedSmartNames.put(sn, (smartnamesvalues.getJSONArray(sn)).toList().stream().map(v -> (String) v).collect(Collectors.toList()));
            }
            return new SmartNameResolvingSourceSetup(sourceSetup, resolvedSmartNames);
        }
        return null;
    }

    /**
     * Private, so readers exist only inside the static entry points. The field catalogue is
     * fetched once here and reused by every lookup.
     */
    private SearchModelJsonReader(SearchInformationProvider info, SearchDataEntryOriginEnum origin) {
        this.info = info;
        this.fieldsInformation = info.getFields();
        this.origin = origin;
        // Default mapper: nested ids pass through unchanged unless readWithRemapping replaces it.
        this.fieldIdMap = SearchDataEntry.RemapFieldIds.IDENTITY;
    }

    // Call parseX methods to start the actual work
    private SearchSetupInformation read(JSONObject doc) {
        // A place to store our generated information
        model = new SearchSetupInformation(info.getTypeID());

        // The "v" value identifies which writer produced the document. FRONTEND input must carry
        // exactly "~", and any other origin needs a value that parses as an integer. For example,
        // "v":"~" read as STORAGE fails parseInt and throws, and "v":"3" read as FRONTEND is
        // rejected. A missing "v" throws JSONException.
        String version = doc.getString("v");
        if (origin == SearchDataEntryOriginEnum.FRONTEND) {
            if (!"~".equals(version)) {
                throw new IllegalStateException("Incorrect use of API: Reading in FRONTEND mode, but last written as STORAGE. " +
                        "Probable cause: Cannot use save() on data produced by save().");
            }
        } else {
            try {
                Integer.parseInt(version);
            } catch (NumberFormatException nfe) {
                throw new IllegalStateException("Incorrect use of API: Reading in STORAGE mode, but last written as FRONTEND. " +
                        "Probable cause: Model needs to be written using save() before trying to use load()...");
            }
        }
        // Start with search, start with features
        parseSearchFeatures(doc);
        // Runs after parseSearchFeatures because it is given the model's parsed features, and
        // before every other section is parsed. Only STORAGE input is migrated; other origins skip
        // it.
        if (origin == SearchDataEntryOriginEnum.STORAGE) {
            new SearchModelJsonMigration(info, model.getFeatures(), remapData, errorLogger).upgradeFormat(doc);
        }
        // Then criteria
        parseCriteria(doc);
        // Design Panel Items
        parseDesignPanelItems(doc);
        // Label items
        parseLabelItems(doc);
        // Display Columns
        parseDisplayColumns(doc);
        // Item Sources
        parseItemSources(doc);
        // Sorting Criteria
        parseSortingCriteria(doc);
        // Layout Options
        parseLayoutOptions(doc);
        // Dashboard configuration
        parseDashboardConfiguration(doc);
        // Field instance configuration
        parseInstancedFieldConfiguration(doc);
        // Conditional Formatting
        parseConditionalFormatting(doc);
        // Remember source savedsearch
        parseSource(doc);
        // Return generated information
        return model;
    }

    /**
     * Serves both as the RemapFieldIds implementation, with a section, and as the base of the
     * global variant. Null stays null. With remapData present the id goes through the catalogue's
     * remapInFieldId, which reports problems to errorLogger; otherwise the id is returned as
     * given.
     */
    private String preprocessLocalFieldId(SearchFieldSectionEnum section, String fieldId) {
        if (fieldId == null) {
            return null;
        }
        if (remapData != null) {
            // Remapping reader
            return fieldsInformation.remapInFieldId(section, fieldId, remapData, errorLogger);
        }
        return fieldId;
    }

    /**
     * Top-level ids carry no section, so null is passed as the section.
     */
    private String preprocessGlobalFieldId(String fieldId) {
        if (fieldId == null) {
            return null;
        }
        return preprocessLocalFieldId(null, fieldId);
    }

    /**
     * Each flag is set only when its key is present, so a missing key leaves the value a new model
     * starts with. A value that getBoolean cannot read throws JSONException, which is rethrown
     * wrapped.
     */
    private void parseSearchFeatures(JSONObject doc) {
        try {
            if (doc.has("features")) {
                // The cast assumes "features" is a JSON object; any other value type fails with
                // ClassCastException, which the JSONException catch does not handle.
                JSONObject features = (JSONObject) doc.get("features");
                if (features.has("advchars")) {
                    model.getFeatures().setUseSpecialSearchCharacters(features.getBoolean("advchars"));
                }
                if (features.has("smartnames")) {
                    model.getFeatures().setUseSmartNames(features.getBoolean("smartnames"));
                }
                if (features.has("scoring")) {
                    model.getFeatures().setUseScoring(features.getBoolean("scoring"));
                }
            }
        } catch (JSONException e) {
            // Every parse method uses the same conversion: a JSON format error surfaces as a
            // WebCenterRemoteException tagged UNKNOWN_EXCEPTION, with the JSONException as its
            // cause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }


    }

    /**
     * Each entry needs an "id". Entries without "value" are skipped, leaving that option as the
     * new model had it. The setting's declared data type decides how "value" is read and which
     * setter stores it. For example, a BOOLEAN setting with "value": true goes to
     * setBooleanOption.
     */
    private void parseLayoutOptions(JSONObject doc) {
        try {
            if (doc.has("options")) {
                JSONArray options = (JSONArray) doc.get("options");

                for (int i = 0; i < options.length(); i++) {
                    JSONObject optionEntry = (JSONObject) options.get(i);
                    String id = optionEntry.getString("id");
                    if (optionEntry.has("value")) {
                        SearchLayoutOptions.Setting setting = SearchLayoutOptions.Setting.getByXmlId(id);
                        // An unrecognised id aborts the whole read with IllegalArgumentException,
                        // which the JSONException catch does not intercept.
                        if (setting == null) {
                            throw new IllegalArgumentException("Wrong setting passed from client-side.");
                        }
                        if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
                            model.getLayoutOptions().setStringOption(setting, optionEntry.getString("value"));
                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
                            model.getLayoutOptions().setBooleanOption(setting, optionEntry.getBoolean("value"));

                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.VALUEDATA) {
                            // VALUEDATA options must hold a JSON object, which is converted into a
                            // fresh ValueData.
                            JSONObject obj = optionEntry.getJSONObject("value");
                            ValueData data = new ValueData();
                            ValueDataUtils.fromJSON(data, obj);
                            model.getLayoutOptions().setComplexOption(setting, data);
                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRINGARRAY) {
                            // STRINGARRAY options keep array order in the stored sequence, and
                            // getString fails the read on a non-string element.
                            JSONArray arr = optionEntry.getJSONArray("value");
                            List<String> itemSequence = new ArrayList<>();
                            for (int j = 0; j < arr.length(); j++) {
                                itemSequence.add(arr.getString(j));
                            }
                            model.getLayoutOptions().setSequenceOption(setting, itemSequence);
                        } else {
                            // Reached only by a data type that none of the four branches handles.
                            throw new IllegalStateException("This setting is of an unknown DataType");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Criteria are built from each entry's "valueData" by the field's own criterion factory, using
     * the model's features, the origin and fieldIdMap. Only criteria that are non-empty after
     * fromValueData are added.
     */
    private void parseCriteria(JSONObject doc) {
        try {
            if (doc.has("criteria")) {
                JSONArray criteria = (JSONArray) doc.get("criteria");

                for (int i = 0; i < criteria.length(); i++) {
                    JSONObject o = (JSONObject) criteria.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));
                    // "valueData" is required and parsed before the field lookup, so a malformed
                    // entry fails the read even when its field is unknown.
                    JSONObject fieldValueObject = o.getJSONObject("valueData");
                    ValueData data = new ValueData();
                    ValueDataUtils.fromJSON(data, fieldValueObject);
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    if (field != null) {
                        // A known field without a criterion config is skipped silently; only
                        // unknown fields are logged.
                        if (field.getSearchCriterionConfig() != null) {
                            SearchCriterion criterion = field.makeEmptySearchCriterion();
                            criterion.fromValueData(data, model.getFeatures(), origin, fieldIdMap, fieldsInformation);

                            if (!criterion.isEmpty())
                                model.getCriteriaList().addCriterion(criterion);
                        }
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Each entry becomes a SearchDesignPanelItem for a field that has a criterion config, with a
     * grid position and two visibility values. Row, column and both visibilities are required
     * keys.
     */
    private void parseDesignPanelItems(JSONObject doc) {
        try {
            if (doc.has("designPanelItems")) {
                JSONArray designPanelItems = (JSONArray) doc.get("designPanelItems");

                for (int i = 0; i < designPanelItems.length(); i++) {
                    JSONObject o = (JSONObject) designPanelItems.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));

                    // The -1 default stands in for a position that does not parse. For example,
                    // "row":"2" gives 2, while "row":"" or "row":"x" leaves -1 instead of failing
                    // the read.
                    int row = -1;
                    try {
                        row = Integer.parseInt(o.getString("row"));
                    } catch (NumberFormatException e) {
                        //Swallow, don't care enough to break it
                    }
                    int column = -1;
                    try {
                        column = Integer.parseInt(o.getString("column"));
                    } catch (NumberFormatException e) {
                        //Swallow, don't care enough to break it
                    }
                    // Both visibilities go through findItemByXmlValue; what that returns for an
                    // unmatched string is decided there, not here.
                    SearchDesignPanelItemVisibility originalVisibility = SearchDesignPanelItemVisibility
                            .findItemByXmlValue(o.getString("originalVisibility"));
                    SearchDesignPanelItemVisibility visibility = SearchDesignPanelItemVisibility
                            .findItemByXmlValue(o.getString("visibility"));

                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    if (field != null) {
                        if (field.getSearchCriterionConfig() != null) {
                            SearchDesignPanelItem designPanelItemObj = new SearchDesignPanelItem(fieldId, row, column, originalVisibility, visibility);

                            // Items that report themselves empty are dropped, the same rule
                            // parseCriteria applies to criteria.
                            if (!designPanelItemObj.isEmpty())
                                model.getDesignPanelItems().getList().add(designPanelItemObj);
                        }
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * "label" is optional. Entries whose label StringUtils.checkForValue rejects are dropped
     * before the field lookup, so they are never logged even when the id is unknown.
     */
    private void parseLabelItems(JSONObject doc) {
        try {
            if (doc.has("labels")) {
                JSONArray labelItems = (JSONArray) doc.get("labels");

                for (int i = 0; i < labelItems.length(); i++) {
                    JSONObject o = (JSONObject) labelItems.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));

                    String label = o.has("label") ? o.getString("label") : null;

                    if (StringUtils.checkForValue(label)) {
                        SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                        if (field != null) {
                            SearchLabelItem labelItemObj = new SearchLabelItem(fieldId, label);

                            if (!labelItemObj.isEmpty()) {
                                model.getLabelItems().getList().add(labelItemObj);
                            }
                        } else {
                            log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * All five keys are required per entry. Unlike criteria and panel items, every column for a
     * known field is added, with no emptiness check.
     */
    private void parseDisplayColumns(JSONObject doc) {
        try {
            if (doc.has("displayColumns")) {
                JSONArray displayColumns = (JSONArray) doc.get("displayColumns");

                for (int i = 0; i < displayColumns.length(); i++) {
                    JSONObject o = (JSONObject) displayColumns.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));
                    String visibilityMode = o.getString("visibilityMode");
                    boolean enabled = o.getBoolean("enabled");
                    int sequence = o.getInt("sequence");
                    boolean editable = o.getBoolean("editable");

                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    if (field != null) {
                        SearchDisplayColumn displayColumnObj = new SearchDisplayColumn(fieldId, visibilityMode, enabled,
                                sequence, editable);
                        model.getDisplayColumns().getList().add(displayColumnObj);
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Item sources are grouped by their (context, type) pair. Each entry is appended to the list
     * the model returns for that pair, keeping its "sequence".
     */
    private void parseItemSources(JSONObject doc) {
        try {
            if (doc.has("itemSources")) {
                JSONArray itemSources = (JSONArray) doc.get("itemSources");

                for (int i = 0; i < itemSources.length(); i++) {
                    JSONObject o = (JSONObject) itemSources.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));
                    String itemSourceContextStr = o.getString("sourceContext");
                    String itemSourceTypeStr = o.getString("sourceType");
                    int sequence = o.getInt("sequence");

                    // Enum.valueOf needs the exact constant name and throws
                    // IllegalArgumentException for anything else. That exception is not wrapped
                    // and, since it runs before the field lookup, it also aborts for unknown
                    // fields.
                    SearchFieldItemSourceContext context = SearchFieldItemSourceContext.valueOf(itemSourceContextStr);
                    SearchFieldItemSourceType type = SearchFieldItemSourceType.valueOf(itemSourceTypeStr);

                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    if (field != null) {
                        SearchItemSource itemSourceObj = new SearchItemSource(fieldId, sequence);
                        model.getItemSources(context, type).getList().add(itemSourceObj);
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * "order" and "number" are copied as given for each known field; no validation or reordering
     * happens here.
     */
    private void parseSortingCriteria(JSONObject doc) {
        try {
            if (doc.has("sortingCriteria")) {
                JSONArray sortingCriteria = (JSONArray) doc.get("sortingCriteria");

                for (int i = 0; i < sortingCriteria.length(); i++) {
                    JSONObject o = (JSONObject) sortingCriteria.get(i);
                    String fieldId = preprocessGlobalFieldId(o.getString("id"));
                    String order = o.getString("order");
                    int number = o.getInt("number");

                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    if (field != null) {
                        SearchSortingCriterion sortingCriterionObj = new SearchSortingCriterion(fieldId, order, number);
                        model.getSortingCriteria().getList().add(sortingCriterionObj);
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * An absent block explicitly sets the dashboard to null, so the model never keeps a default
     * dashboard.
     */
    private void parseDashboardConfiguration(JSONObject doc) {
        try {
            if (doc.has("dashboard_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("dashboard_configuration");
                // A block without "version" is stamped with the current migration version before
                // parsing. put changes the caller's JSON object, since configurationJSON is the
                // same object held inside doc.
                if (!configurationJSON.has("version")) {
                    configurationJSON.put("version", DashboardMigration.getVersionNumber());
                }
                DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(configurationJSON);
                model.getDashboardConfiguration().setDashboard(dashboard);
            } else {
                model.getDashboardConfiguration().setDashboard(null);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Clears any existing instance configuration first, so only the entries in this document
     * remain. Each key is an instance id whose value is turned into ValueData. The field is found
     * from the id that getFieldIdFromInstanceId extracts, and the field's empty instance config is
     * filled by fromValueData. Instance ids whose field is unknown are skipped without logging.
     */
    private void parseInstancedFieldConfiguration(JSONObject doc) {
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
        ifc.clear();
        try {
            if (doc.has("instanced_field_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("instanced_field_configuration");
                for (Object key : configurationJSON.keySet()) {
                    // The loop variable is an Object; concatenation gives its String form for the
                    // lookups below.
                    String instanceId = key + "";
                    // Construct ValueData
                    ValueData vd = new ValueData();
                    // A JSONException while converting one entry is printed and swallowed, so that
                    // entry continues with whatever ValueData holds and the other entries still
                    // load.
                    try {
                        JSONObject jsonObj = (JSONObject) configurationJSON.get(instanceId);
                        ValueDataUtils.fromJSON(vd, jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Remapped only after the JSON lookup above, because that lookup must use the
                    // key exactly as written in the document.
                    instanceId = preprocessGlobalFieldId(instanceId);
                    // Add configuration
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceId));
                    if (field != null) {
                        SearchInstanceConfig ic = field.makeEmptyInstanceConfig(instanceId);
                        ic.fromValueData(vd, model.getFeatures(), origin, fieldIdMap, fieldsInformation);
                        ifc.addFieldInstanceConfiguration(ic);
                    }
                }

            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * "rows" and "cells" are each optional and go into separate rule collections. The section name
     * is passed along so formatting is converted for that kind of target.
     */
    private void parseConditionalFormatting(JSONObject doc) {
        try {
            if (doc.has("conditional_formatting_configuration")) {
                // rows
                JSONObject conditionalFormattingConfiguration = doc.getJSONObject("conditional_formatting_configuration");
                if (conditionalFormattingConfiguration.has("rows")) {
                    JSONObject rowRulesJSONObject = conditionalFormattingConfiguration.getJSONObject("rows");
                    parseConditionalFormattingToList(model.getConditionalFormattingConfiguration().getRowRules(), rowRulesJSONObject, "rows");
                }
                // cells
                if (conditionalFormattingConfiguration.has("cells")) {
                    JSONObject cellRulesJSONObject = conditionalFormattingConfiguration.getJSONObject("cells");
                    parseConditionalFormattingToList(model.getConditionalFormattingConfiguration().getCellRules(), cellRulesJSONObject, "cells");
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Each rule gets an optional condition and a formatting built from optional "condition" and
     * "formatting" objects; a missing object becomes an empty ValueData. A rule is added even when
     * no condition could be built, in which case it carries a null condition.
     */
    private void parseConditionalFormattingToList(SearchConditionalFormattingRules searchConditionalFormattingRules, JSONObject doc, String type) {
        if (doc.has("rules")) {
            JSONArray rulesJSON = doc.getJSONArray("rules");
            for (int i = 0; i < rulesJSON.length(); i++) {
                JSONObject ruleJSON = (JSONObject) rulesJSON.get(i);
                JSONObject conditJSON = ruleJSON.optJSONObject("condition");
                ValueData conditData = new ValueData();
                if (conditJSON != null) {
                    ValueDataUtils.fromJSON(conditData, conditJSON);
                }
                // With no condition object, the "fieldid" value is null, preprocessGlobalFieldId
                // returns null, checkForValue fails, and the condition stays null.
                String fieldId = preprocessGlobalFieldId(conditData.getValue("fieldid"));
                Condition condition = null;
                if (StringUtils.checkForValue(fieldId)) {
                    // The "#external" id is matched literally and builds an ExternalCondition
                    // without a field lookup or fromValueData.
                    if ("#external".equals(fieldId)) {
                        condition = new ExternalCondition(fieldId);
                    } else {
                        SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                        // A field that is unknown or has no rule type also leaves the condition
                        // null; nothing is logged.
                        if (field != null && field.getRuleType() != null) {
                            condition = field.getRuleType().makeCondition(fieldId);
                            condition.fromValueData(conditData, model.getFeatures(), origin, fieldIdMap, fieldsInformation);
                        }
                    }
                }
                JSONObject formattingJSON = ruleJSON.optJSONObject("formatting");
                ValueData formattingData = new ValueData();
                if (formattingJSON != null) {
                    ValueDataUtils.fromJSON(formattingData, formattingJSON);
                }
                // The formatting is always built, even from an empty ValueData when "formatting"
                // is absent.
                Formatting formatting = ConditionalFormattingUtils.valueDataToFormatting(formattingData, type);
                SearchConditionalFormattingRule condFormatting = new SearchConditionalFormattingRule(condition, formatting);
                // The overrule key is applied after the rule is constructed and only when a
                // condition exists.
                if (conditData != null && condition != null) {
                    condition.setOverruleKey(conditData.getValue("overruleKey"));
                }
                searchConditionalFormattingRules.getRules().add(condFormatting);
            }
        }
        // Every key under "styles" produces a CustomStyle, even when its value is not an object;
        // optJSONObject then yields null and the style gets an empty ValueData. A key already in
        // the map is replaced.
        if (doc.has("styles")) {
            JSONObject customStyles = doc.getJSONObject("styles");
            for (String key : customStyles.keySet()) {
                JSONObject data = customStyles.optJSONObject(key);
                ValueData styleData = new ValueData();
                if (data != null) {
                    ValueDataUtils.fromJSON(styleData, data);
                }
                searchConditionalFormattingRules.getStyles().put(key, new CustomStyle(key, styleData));
            }

        }
    }


    /**
     * Records the saved search this setup came from only when "source" has all of "id", "scope"
     * and "name"; otherwise the source is set to null.
     */
    private void parseSource(JSONObject doc) {
        JSONObject source = (JSONObject) doc.opt("source");
        if (source != null && source.has("id") && source.has("scope") && source.has("name")) {
            // The scope is narrowed from int to short, so out-of-range values wrap. For example,
            // 70000 becomes 4464.
            model.setSourceSavedSearch(new Triplet<>(
                    source.getString("id"),
                    (short) source.getInt("scope"),
                    source.getString("name")
            ));
        } else {
            model.setSourceSavedSearch(null);
        }
    }


}
