package com.dorviza.webcenter.search.model;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchInstancedFieldConfiguration implements Serializable {

	private static final long serialVersionUID = 7210002951135311915L;
	
	// list of configurations
	private Map<String,  SearchInstanceConfig> configurationMap;
	
	public SearchInstancedFieldConfiguration() {
		clear();
	}

	/** Obliterate all instanced configuration settings */
	public void clear() {
		// Replaces the map rather than emptying it, so a key set obtained earlier keeps showing
		// the old entries.
		configurationMap = new HashMap<String,  SearchInstanceConfig>();
	}
	
	/** If the field ID is already defined, the existing entry is overwritten */
	public void addFieldInstanceConfiguration(SearchInstanceConfig entry) {
		// Null entries, and entries whose field ID fails StringUtils.checkForValue, are dropped
		// without notice.
		if (entry == null || !StringUtils.checkForValue(entry.getFieldId())) return;
		configurationMap.put(entry.getFieldId(), entry);
		return;
	}
	
	public void removeFieldInstanceConfiguration(String instanceId) {
		configurationMap.remove(instanceId);
	}
	
	public SearchInstanceConfig getFieldInstanceConfiguration(String instanceFieldId) {
		return configurationMap.get(instanceFieldId);
	}
	
	// returns the set of IDs defined in the configuration
	public Set<String> getInstancedFieldIDs() {
		// This is the map's live key view, so removing an ID from it removes that configuration.
		return configurationMap.keySet();
	}
	
	// resolve the number of instances defined for the rootField ID
	public int getMaxInstanceNumber(String fieldId) {
		
		// helper var
		String instanceFieldId;
		int tildeIndex;
		int instanceNum;
		// Instance IDs have the form "field~N". With keys color~1, color~3 and size~2, the result
		// for color is 3. If no key matches, the result is 0.
		int max = 0;
		
		for (String item : getInstancedFieldIDs()) {
			instanceFieldId = item;
			// strip off the number if it's been defined for this field
			if (fieldId.equals(getFieldIdFromInstanceId(instanceFieldId))) {
				tildeIndex = instanceFieldId.indexOf("~");
				if (tildeIndex == -1) continue;
				// The text after the first tilde must parse as an int, or NumberFormatException is
				// thrown.
				instanceNum = Integer.parseInt(instanceFieldId.substring(tildeIndex + 1));

				if (max < instanceNum) {
					max = instanceNum;
				}
			}
		}
		
		return max;
	}
	
	public static String getFieldIdFromInstanceId(String instanceId) {
		int tildeIndex = instanceId.indexOf("~");
		if (tildeIndex == -1) return instanceId; // guard against non-instanced IDs being passed in
		
		// Cuts at the first tilde, so "color~2" gives "color".
		return instanceId.substring(0, tildeIndex);
	}
	
	public <T extends SearchInstanceConfig> List<Pair<String, T>> ofType(Class<T> type) {
		List<Pair<String, T>> results = new ArrayList<Pair<String,T>>();
		
		for (String instancedFieldId : configurationMap.keySet()) {
			SearchInstanceConfig fieldInstanceConfiguration = getFieldInstanceConfiguration(instancedFieldId);
			// Subclasses of type match too, and this check keeps the unchecked cast below from
			// failing. Result order follows HashMap iteration.
			if (type.isAssignableFrom(fieldInstanceConfiguration.getClass())) {
				results.add(new Pair<String, T>(instancedFieldId, (T)fieldInstanceConfiguration));
			}
		}
		
		return results;
	}
}
