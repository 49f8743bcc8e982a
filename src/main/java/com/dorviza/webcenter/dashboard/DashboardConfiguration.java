/*
 * Holds a dashboard configuration split into parts: id, version, root block id, a blocks map, a
 * display context and any other top-level properties. Blocks and display context are kept as JSON
 * text and parsed again on every read. Changes to a returned object therefore last only when
 * written back through setBlocksJSON, as filterBlocks does. getJSONConfiguration puts the parts
 * back into one object. Other methods pick blocks by type, build a map of context entries, or
 * collect references to searches, templates, dashboards, projects and icons keyed by block id.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardConfiguration implements Serializable {

	private static final long serialVersionUID = 1787099602701440016L;

	private String dashboardId;
	/**
	 * JSON text of an object mapping block id to block. setBlocksJSON stores "" for null, and
	 * getJSONConfiguration leaves an empty value out.
	 */
	private String blocks;
	private String displayContext;
	private String rootBlockId;
	private Integer version;
	private String extraProperties;

	public DashboardConfiguration(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getBlocks() {
		return blocks;
	}

	public void setBlocks(String blocks) {
		this.blocks = blocks;
	}

	public void setDisplayContext(JSONObject displayContext) {
		this.displayContext = displayContext.toString();
	}

	public void setDisplayContext(String displayContext) {
		this.displayContext = displayContext;
	}

	/**
	 * Returns a fresh parse each call, so edits to the result are not stored.
	 */
	public JSONObject getDisplayContext() {
		return new JSONObject(displayContext);
	}

	public String getRootBlockId() {
		return rootBlockId;
	}

	public void setRootBlockId(String rootBlockId) {
		this.rootBlockId = rootBlockId;
	}

	/**
	 * Same as getDisplayContext: a new object on every call.
	 */
	public JSONObject getBlocksJSON() throws JSONException {
		return new JSONObject(blocks);
	}

	public void setBlocksJSON(JSONObject blocks) {
		if (blocks != null) {
			this.blocks = blocks.toString();
		} else {
			this.blocks = "";
		}
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getExtraProperties(){
		return extraProperties;
	}

	public void setExtraProperties(JSONObject properties){
		this.extraProperties = properties.toString();
	}

	/**
	 * Null parts are left out. Extra properties are copied last, so a key there would replace a
	 * core key of the same name. The factory never puts id, version, blocks or rootBlockId among
	 * the extras, so normally they only add keys such as itemDisplayContext or settings.
	 */
	public JSONObject getJSONConfiguration() throws JSONException {
		JSONObject config = new JSONObject();

		if (getDashboardId() != null) {
			config.put(DashboardConstants.ID, getDashboardId());
		}

		if (version != null) {
			config.put(DashboardConstants.VERSION, this.version);
		}

		if (blocks != null && blocks.length() > 0) {
			config.put(DashboardConstants.BLOCKS, getBlocksJSON());
		}

		if (rootBlockId != null) {
			config.put(DashboardConstants.ROOTBLOCKID, this.rootBlockId);
		}

		if (extraProperties != null) {
			JSONObject props = new JSONObject(extraProperties);
			for (String key : JSONObject.getNames(props)) {
				config.put(key, props.get(key));
			}
		}

		return config;
	}

	/**
	 * Returning false drops the block from the configuration.
	 */
	public interface Filter {
		boolean allowed(JSONObject block);
	}

	/**
	 * getNames returns a snapshot of the ids, so blocks can be removed while looping. Only
	 * rejected blocks are removed and unlinked from their parent; the children of a removed block
	 * stay in the map unless the filter rejects them too.
	 */
	public void filterBlocks(Filter filter) throws JSONException {
		JSONObject blocks = getBlocksJSON();
		for (String blockId : JSONObject.getNames(blocks)) {
			JSONObject block = blocks.getJSONObject(blockId);

			if (!filter.allowed(block)) {
				removeBlock(blockId, blocks);
			}
		}

		// Needed because getBlocksJSON returned a separate copy; without it the filtering would be
		// lost.
		setBlocksJSON(blocks);
	}

	/**
	 * Removes the block from the blocks and removes its id from the childBlockIds of its parent
	 * @param blockId
	 * @param blocks
	 */
	private void removeBlock(String blockId, JSONObject blocks) {
		// Removing the block first keeps it out of the scan for its parent.
		blocks.remove(blockId);

		JSONObject parentBlock = getParentBlock(blockId, blocks);
		removeChildBlockIdFromBlock(blockId, parentBlock);
	}

	/**
	 * Returns the first block whose childBlockIds list the id, or else the root block if its list
	 * does. Otherwise it returns an empty object, which removeChildBlockIdFromBlock treats as
	 * nothing to do. The root block must exist under rootBlockId, or getJSONObject throws.
	 */
	private JSONObject getParentBlock(String blockId,JSONObject blocks){
		for(String currentBlockId : JSONObject.getNames(blocks)){
			JSONObject block = blocks.getJSONObject(currentBlockId);
			if (block.has(DashboardConstants.CHILDBLOCKIDS)) {
				JSONArray childBlockIds = block.getJSONArray(DashboardConstants.CHILDBLOCKIDS);
				for(int i = 0; i < childBlockIds.length(); i++){
					String childBlockId = childBlockIds.getString(i);
					if(blockId.equals(childBlockId)){
						return block;
					}
				}
			}
		}
		JSONObject rootBlock = blocks.getJSONObject(getRootBlockId());
		JSONArray childBlockIds = rootBlock.getJSONArray(DashboardConstants.CHILDBLOCKIDS);
		for(int i = 0; i < childBlockIds.length(); i++){
			String childBlockId = childBlockIds.getString(i);
			if(blockId.equals(childBlockId)){
				return rootBlock;
			}
		}
		return new JSONObject();
	}

	/**
	 * The childBlockIds array is edited in place inside the parent, which lives in the blocks
	 * object, so the change reaches the blocks that filterBlocks writes back.
	 */
	private void removeChildBlockIdFromBlock(String blockId, JSONObject block){
		if (block.has(DashboardConstants.CHILDBLOCKIDS)) {
			JSONArray childBlockIds = block.getJSONArray(DashboardConstants.CHILDBLOCKIDS);

			for(int i = 0; i < childBlockIds.length(); i++){
				String existingId = childBlockIds.getString(i);
				if(blockId.equals(existingId)){
					childBlockIds.remove(i);
				}
			}
		}
	}

	/**
	 * Here type is a key inside each block, not the block's "type" value. For example,
	 * "savedSearch" returns the savedSearch object of every block that has one.
	 */
	public List<JSONObject> getAllParametersOfTypeJSON(String type) throws JSONException {
		List<JSONObject> parameterList = new ArrayList<JSONObject>();

		JSONObject blocks = getBlocksJSON();

		for (String currentBlockId : JSONObject.getNames(blocks)) {
			JSONObject block = blocks.getJSONObject(currentBlockId);

			JSONObject typeObject = block.optJSONObject(type);
			if(typeObject != null){
				parameterList.add(typeObject);
			}
		}

		return parameterList;
	}

	//get all context elements in a map
	public Map<String, JSONObject> getDisplayContextMap() {
		Map<String, JSONObject> displayContextMap = new HashMap<>();
		JSONObject displayContext = getDisplayContext();
		JSONObject taskJSON = displayContext.optJSONObject("task");
		if (taskJSON != null) {
			displayContextMap.put(taskJSON.getString("type"), taskJSON);
		}
		JSONObject documentJSON = displayContext.optJSONObject("document");
		if (documentJSON != null) {
			displayContextMap.put(documentJSON.getString("type"), documentJSON);
		}
		JSONObject projectJSON = displayContext.optJSONObject("project");
		if (projectJSON != null) {
			displayContextMap.put(projectJSON.getString("type"), projectJSON);
		}
		return displayContextMap;
	}

	/**
	 * A null type gives an empty list. Otherwise every block needs a "type" string, or getString
	 * throws.
	 */
	public List<JSONObject> getBlocksOfType(String type) {
		List<JSONObject> blocksOfType = new ArrayList<>();

		if (type != null) {
			JSONObject blocks = this.getBlocksJSON();

			for (String key : blocks.keySet()) {
				JSONObject block = blocks.getJSONObject(key);

				if (block != null && type.equals(block.getString("type"))) {
					blocksOfType.add(block);
				}
			}
		}

		return blocksOfType;
	}

	/**
	 * True only when the root block exists and its type is anything but ListLayout. A null
	 * rootBlockId, or the "" the factory sets when the key is missing, gives false.
	 */
	public boolean isScrollableColumnsDashboard() {
		if (rootBlockId != null) {
			JSONObject blocks = this.getBlocksJSON();
			JSONObject block = blocks.optJSONObject(rootBlockId);
			if (block != null && !"dashboard/layout/ListLayout".equals(block.getString("type")))
				return true;
		}

		return false;
	}

	/**
	 * Works on raw configuration JSON and returns dependency kind, then block id, then the
	 * referenced value. A block "b1" with savedSearch {"name":"Open"} gives
	 * {"savedSearch":{"b1":"Open"}}. A document's projectId is recorded under the "project" kind.
	 */
	public static Map<String, Map<String, String>> getExternalDependenciesMap(JSONObject dashboardConfig) {
		Map<String, Map<String, String>> externalDependencies = new HashMap<>();

		JSONObject blocks = dashboardConfig.optJSONObject("blocks");

		if (blocks != null) {
			for (String blockID : JSONObject.getNames(blocks)) {
				JSONObject currentBlock = blocks.getJSONObject(blockID);

				JSONObject savedSearch = currentBlock.optJSONObject(DashboardConstants.SAVED_SEARCH);
				if (savedSearch != null) {
					addDependencyToMap(externalDependencies, DashboardConstants.SAVED_SEARCH, savedSearch.optString("name"), blockID);
				}

				if (currentBlock.has(DashboardConstants.APPROVAL_DASHBOARD)) {
					addDependencyToMap(externalDependencies, DashboardConstants.APPROVAL_DASHBOARD, currentBlock.optString(DashboardConstants.APPROVAL_DASHBOARD), blockID);
				}
				if (currentBlock.has(DashboardConstants.TASK_DASHBOARD)) {
					addDependencyToMap(externalDependencies, DashboardConstants.TASK_DASHBOARD, currentBlock.optString(DashboardConstants.TASK_DASHBOARD), blockID);
				}
				if (currentBlock.has(DashboardConstants.DASHBOARD)) {
					addDependencyToMap(externalDependencies, DashboardConstants.DASHBOARD, currentBlock.optString(DashboardConstants.DASHBOARD), blockID);
				}
				if (currentBlock.has(DashboardConstants.TEMPLATE)) {
					addDependencyToMap(externalDependencies, DashboardConstants.TEMPLATE, currentBlock.optString(DashboardConstants.TEMPLATE), blockID);
				}
				if (currentBlock.has(DashboardConstants.DOCUMENT)) {
					JSONObject documentInfo = currentBlock.getJSONObject(DashboardConstants.DOCUMENT);
					if (documentInfo.has(DashboardConstants.PROJECT_ID))
						addDependencyToMap(externalDependencies, DashboardConstants.PROJECT,documentInfo.optString(DashboardConstants.PROJECT_ID), blockID);
				}
				if (currentBlock.has(DashboardConstants.BUTTON_ICON)) {
					JSONObject iconInfo = currentBlock.getJSONObject(DashboardConstants.BUTTON_ICON);
					// A buttonIcon must carry iconType, or getString throws. Only icons of type
					// "image" are recorded.
					if (DashboardConstants.IMAGE.equals(iconInfo.getString(DashboardConstants.ICON_TYPE))) {
						addDependencyToMap(externalDependencies, DashboardConstants.ICON, iconInfo.optString(DashboardConstants.ICON), blockID);
					}
				}
			}
		}

		//check root settings
		JSONObject settings = dashboardConfig.optJSONObject(DashboardConstants.SETTINGS);
		// A settings sourceId is filed under the template kind, with the key "sourceId" standing
		// where a block id would go, so it shares the map with block templates.
		if (settings != null && settings.has(DashboardConstants.SOURCE_ID)) {
			String sourceId = settings.optString(DashboardConstants.SOURCE_ID);
			if (StringUtils.checkForValue(sourceId)) {
				addDependencyToMap(externalDependencies, DashboardConstants.TEMPLATE, sourceId, DashboardConstants.SOURCE_ID);
			}
		}

		return externalDependencies;
	}

	/**
	 * Values that fail checkForValue are skipped. The inner map is created on first use, and a
	 * second value for the same kind and block id replaces the first.
	 */
	private static void addDependencyToMap(Map<String, Map<String, String>> externalDependencies, String key, String value ,String blockId) {
		if (externalDependencies != null && StringUtils.checkForValue(value)) {
			if (!externalDependencies.containsKey(key)) {
				externalDependencies.put(key, new HashMap<>());
			}

			externalDependencies.get(key).put(blockId, value);
		}

	}

}
