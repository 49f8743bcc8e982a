/*
 * Upgrades a saved-search JSON document of format version 12 or lower in place, turning per-field
 * display configuration into numbered per-block instances. A first pass over a snapshot of the
 * configuration keys gives each block a new field~n id and copies or derives that instance's
 * configuration, after which the plain field entries are dropped. Conditional formatting rules
 * that name a field are rewritten to list its instances, and a last pass stamps each block with
 * its field group. With remap data, field ids go through the import remapping before lookups.
 */
package com.dorviza.webcenter.search.model.io.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchModelJsonMigration {
	private static Logger log = LogMgr.getLogger(SearchModelJsonMigration.class);

	private SearchInformationProvider info;
	private SearchFieldFeaturesInfo features;
	/**
	 * Optional; when null, field ids are looked up exactly as written in the document.
	 */
	private SearchDependenciesRemapData remapData;
	private RemapErrorHandler errorLogger;

	/**
	 * Maps a document field id to this server's id before lookup: null stays null, and without
	 * remap data the id comes back unchanged; errorLogger is handed along to the remapping call.
	 */
	private String preprocessFieldId(String fieldId) {
		if (fieldId == null) {
			return null;
		}

		if (remapData != null) {
			return info.getFields().remapInFieldId(null, fieldId, remapData, errorLogger);
		} else {
			return fieldId;
		}
	}

	public SearchModelJsonMigration(SearchInformationProvider info, SearchFieldFeaturesInfo features,
									SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		this.info = info;
		this.features = features;
		this.remapData = remapData;
		this.errorLogger = errorLogger;
	}

	public void upgradeFormat(JSONObject doc) {
		// Throws if "v" is missing or not integer text; only documents of version 12 and below are
		// changed, all others are left as they are.
		int version = Integer.parseInt(doc.getString("v"));
		if (version != 18 && version <= 12) {
			if (doc.has("instanced_field_configuration")) {
				// this document has the old version instanced_field_configuration
				// => we need to transform it into the new style
				JSONObject configurationJSON = doc.getJSONObject("instanced_field_configuration");
				// keeps the running ids for configured instanced blocks
				Map<String, Integer> createdInstances = new HashMap<String, Integer>();

				Set<String> foundFieldIds = new HashSet<String>();

				// Iterate over a copy because new instance keys are put into configurationJSON
				// inside the loop; the last pass reuses the copy, so it also sees only the
				// original keys.
				Set<String> keySetCopy = new HashSet<String>(configurationJSON.keySet());
				for (Object key : keySetCopy) {
					String instanceId = key + "";
					if (instanceId.startsWith("block~")) {
						// block => finalize it and treat the corresponding
						// field configuration for the created instanced field
						JSONObject blockconfig = (JSONObject) configurationJSON.opt(instanceId);
						if (blockconfig != null) {
							JSONObject blockconfigprops = (JSONObject) blockconfig.opt("prop");
							if (blockconfigprops != null) {
								String field = blockconfigprops.optString("field");
								if (StringUtils.checkForValue(field)) {
									if (!createdInstances.containsKey(field)) {
										createdInstances.put(field, 0);
									}
									// generate id for the instance and copy
									// stuff
									int newInstanceNum = createdInstances.get(field) + 1;
									createdInstances.put(field, newInstanceNum);
									String newInstanceId = field + "~" + newInstanceNum;

									// copy the configuration onto the new field
									// configuration name
									blockconfigprops.put("field", newInstanceId);
									// The base field's own configuration, if present, is reused
									// for the instance; otherwise the field's display options are
									// serialized in.
									JSONObject config = (JSONObject) configurationJSON.opt(field);
									if (config != null) {
										configurationJSON.put(newInstanceId, config);
									} else {
										String fieldAfterImport = preprocessFieldId(field);
										SearchField searchField = info.getFields()
												.findFieldInformationByFieldId(fieldAfterImport);
										if (searchField != null) {
											configurationJSON.put(newInstanceId,
													ValueDataUtils.toJSON(searchField.getDisplayOptions()));
										} else {
											// remove the field
											blockconfigprops.remove("field");
											// A field unknown on this server is dropped from the
											// block and from the counter, so conditional
											// formatting below will not expand it; the lookup
											// gives the same result for every block of one field,
											// so all of its blocks lose it.
											createdInstances.remove(field);
										}
									}
								}
							}
						}
					} else {
						// Non-block keys are base field configurations; they are removed only
						// after the loop because blocks read them as copy sources.
						foundFieldIds.add(instanceId);
					}
				}

				// remove the base fields that are not needed
				for (String fieldid : foundFieldIds) {
					configurationJSON.remove(fieldid);
				}

				// treat every cond. formatting that references one of the
				// blocks (duplicate that to all instanced ids of this block)
				JSONObject conditionalJSON = doc.optJSONObject("conditional_formatting_configuration");
				if (conditionalJSON != null) {
					JSONObject conditionalCells = conditionalJSON.optJSONObject("cells");
					if (conditionalCells != null) {
						JSONArray conditionalRules = conditionalCells.optJSONArray("rules");
						if (conditionalRules != null) {
							for (Object ruleObj : conditionalRules) {
								JSONObject rule = (JSONObject) ruleObj;
								if (rule != null) {
									JSONObject formatting = rule.optJSONObject("formatting");
									if (formatting != null) {
										JSONObject props = formatting.optJSONObject("prop");
										if (props != null) {
											String cellsStr = props.optString("cells");
											if (StringUtils.checkForValue(cellsStr)) {
												// split cell str and add new
												// values
												String[] cells = cellsStr.split(",");
												List<String> newCells = new ArrayList<String>();
												for (String cell : cells) {
													// Only cells naming an instanced field survive, each
													// expanded to all its instances: "price,name" with
													// two price blocks and none for name becomes
													// "price~1,price~2"; other cells are dropped, so the
													// result may be empty.
													if (createdInstances.containsKey(cell)) {
														// remove instance and
														// replace by instances
														// kept in
														// createdInstances
														for (int i = 1; i <= createdInstances.get(cell); i++) {
															newCells.add(cell + "~" + i);
														}
													}
												}

												props.put("cells", org.apache.commons.lang.StringUtils.join(newCells, ","));
											}
										}
									}
								}
							}
						}
					}
				}

				// Second pass: block props now hold the instance id, such as "price~1", or no
				// field at all.
				for (Object key : keySetCopy) {
					String instanceId = key + "";
					if (instanceId.startsWith("block~")) {
						// add missing fieldgroup property to the block
						// configuration
						JSONObject blockconfig = (JSONObject) configurationJSON.opt(instanceId);
						if (blockconfig != null) {
							JSONObject blockconfigprops = (JSONObject) blockconfig.opt("prop");
							if (blockconfigprops != null) {
								String field = blockconfigprops.optString("field");
								if (StringUtils.checkForValue(field)) {
									String fieldAfterImport = preprocessFieldId(field);
									SearchField searchField = info.getFields()
											.findFieldInformationByFieldId(fieldAfterImport);
									if (searchField != null) {
										// The group is found from the base id, the left part of
										// the split instance id, not from the instance id itself.
										blockconfigprops.put("fieldGroup",
												info.getFields().findGroupByFieldId(
														(String) info.getFields().splitFieldInstanceIdString(
																searchField.getFieldId()).getLeft()).getGroupId());
									} else {
										// remove the field
										blockconfigprops.remove("field");
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
