package com.dorviza.webcenter.renderfw.editing;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This is data structure encapsulates feedback coming from WebCenter about the way the deltas
 * were being picked up in the backend. If the delta couldn't have been applied, it is
 * included in the errors map.
 */

public class SaveFeedback implements Serializable {
	private static final long serialVersionUID = 9178174903139570577L;

	/**
	 * Some or all of the saving of data in a job failed. The edtjobids that failed are
	 * mapped as the value of the map. The key is the tag describing the cause and optionally
	 * some attached parameters.
	 */
	private Map<Pair<String, Object[]>, Collection<Long>> errors;
	
	/**
	 * Identifier remapping from frontend to backend for created items (the typedIds)
	 */
	private Map<String, Pair<String, String>> createdItemsMap; 
	
	/**
	 * Whether an error occurred during the pre-check.
	 */
	private boolean errorOccuredDuringPreCheck;
	
	
	/**
	 * Starts with no errors, no created items and no pre-check error.
	 */
	public SaveFeedback () {
		this.errors = new HashMap<>();
		this.createdItemsMap = new HashMap<>();
		this.errorOccuredDuringPreCheck = false;
	}
	
	/**
	 * Deltas are grouped under a key of the tag's language tag and parameters. A new key gets an
	 * empty list first, then deltas are appended, keeping order and duplicates.
	 */
	public void addIssue (ErrorTag errorTag, Collection<Long> failedDeltas) {
		Pair<String, Object[]> error = new Pair<>(errorTag.getLanguageTag(), errorTag.getParameters());
		if (errors.get(error) == null)
			errors.put(error, new LinkedList<>());
		errors.get(error).addAll(failedDeltas);
	} 

	/**
	 * Same grouping as above, for a single delta.
	 */
	public void addIssue (ErrorTag errorTag, Long failedDelta) {
		Pair<String, Object[]> error = new Pair<>(errorTag.getLanguageTag(), errorTag.getParameters());
		if (errors.get(error) == null)
			errors.put(error, new LinkedList<>());
		errors.get(error).add(failedDelta);
	}
	
	/**
	 * Returns the live map, so callers see later additions and can alter it.
	 */
	public Map<Pair<String, Object[]>, Collection<Long>> getErrors () {
		return this.errors;
	}

	/**
	 * Add an issue entry
	 * @param languageTag Language tag for the error
	 * @param paramaters The parameter to be used in the tag
	 * @param failedDeltas The array of deltas affected
	 */
	public void addIssue (String languageTag, Object[] paramaters, Collection<Long> failedDeltas) {
		// Same grouping, with the tag and parameters given directly.
		Pair<String, Object[]> error = new Pair<>(languageTag, paramaters);
		if (errors.get(error) == null)
			errors.put(error, new LinkedList<Long>());
		errors.get(error).addAll(failedDeltas);
	}
	
	/**
	 * Remember items that have been created and their webcenter-based typedId
	 * @param newId Freshly given Webcenter ID
	 * @param type Type of object that was created
	 * @param creationalId The ID used to make a relation between the upcoming webcenter call and the actual creation (typically made out of the reference id in a create partialsaveentry)
	 */
	public void registerCreatedItem (RFDataObjectTypeEnum type, String creationalId, String newId) {
		// Keyed by the typedId of the creational id, so registering the same type and creationalId
		// again replaces the earlier mapping. The value holds the plain new id and its typedId.
		createdItemsMap.put(type.toTypedId(creationalId), new Pair<>(newId, type.toTypedId(newId)));
	}
	
	/**
	 * get all the typedIds for which a renumbering was performed
	 * @return The set of typedIds for which a renumbering mapping was performed
	 */
	public Set<String> getCreatedItemIdsSet() {
		// keySet is a view backed by the map: it reflects later registrations, and removing from
		// it removes the mapping.
		return this.createdItemsMap.keySet();
	}
	
	/**
	 * Get the pure remapped numeric webcenter id corresponding to the creationalTypedId given in input. 
	 * @param creationTypedId The typedId under which the mapping relationship is registered. Most often this is a typedId generated from a partialsave (i.e. something like variants_D47.5_registerprintspec1)
	 * @return Pure webcenter ID for the remapped id (typedId)
	 */
	public String getNewWebcenterId (String creationTypedId) {
		Pair<String, String> id = this.createdItemsMap.get(creationTypedId);
		// Null when nothing was registered under that typedId.
		return id != null ? id.getLeft() : null;
	}

	/**
	 * Get the full typedId (i.e. something like variants_D47.5) corresponding to the creationalTypedId given in input. 
	 * @param creationTypedId The typedId under which the mapping relationship is registered. Most often this is a typedId generated from a partialsave (i.e. something like variants_D47.5_registerprintspec1)
	 * @return The full typedId (e.g. orders_D45.7) of the remapped id
	 */
	public String getNewTypedId (String creationTypedId) {
		Pair<String, String> id = this.createdItemsMap.get(creationTypedId);
		// Null when nothing was registered under that typedId.
		return id != null ? id.getRight() : null;
	}

	public boolean hasErrorOccuredDuringPreCheck() {
		return errorOccuredDuringPreCheck;
	}

	public void setErrorOccuredDuringPreCheck(boolean errorOccuredDuringPreCheck) {
		this.errorOccuredDuringPreCheck = errorOccuredDuringPreCheck;
	}
	
	
	
	
}
