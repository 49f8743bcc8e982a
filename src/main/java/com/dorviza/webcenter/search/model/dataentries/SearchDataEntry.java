/*
 * Serializable base for search entries bound to one fixed field id, which subclasses convert to
 * and from ValueData. The five-argument fromValueData ignores remapping and available fields and
 * forwards to the three-argument form. That form throws unless a subclass overrides it.
 */
package com.dorviza.webcenter.search.model.dataentries;

import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

public abstract class SearchDataEntry implements Serializable {
	
	private static final long serialVersionUID = -4043035920953299107L;
	
	private final String fieldId;

	public SearchDataEntry(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public abstract void toValueData(ValueData data, SearchFieldFeaturesInfo fieldinfo, SearchDataEntryOriginEnum origin);
	
	/**
	 * Subclasses that read ValueData must override this or the five-argument overload; otherwise
	 * the call fails with IllegalStateException.
	 */
	protected void fromValueData(ValueData valuedata, SearchFieldFeaturesInfo fieldfeatures, SearchDataEntryOriginEnum origin) {
		throw new IllegalStateException("fromValueData not implemented");
	}

	@FunctionalInterface
	public static interface RemapFieldIds {

		/**
		 * Leaves every field id unchanged, whatever the section.
		 */
		public final static RemapFieldIds IDENTITY = (section, fieldId) -> fieldId;
		
		public String remap(SearchFieldSectionEnum section, String fieldId);
	}
	
	/**
	 * The remapping and available fields are not used here; a subclass overrides this overload
	 * when it needs them.
	 */
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldfeatures, SearchDataEntryOriginEnum origin, RemapFieldIds remapping, SearchFields availableFields) {
		fromValueData(data, fieldfeatures, origin);
	}
}
