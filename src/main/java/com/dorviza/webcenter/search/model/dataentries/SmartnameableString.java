/*
 * Pairs a text with a smart-name flag and moves both in and out of ValueData under a key chosen by
 * the caller. The flag is written and read only when the features say smart names are in use. With
 * null features, or the feature off, the flag is dropped on write and read as false.
 */
package com.dorviza.webcenter.search.model.dataentries;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * A text value of a criterion that may hold smart names, which are resolved before searching.
 * In value data the text is stored under its key, and the smart name mark under the key followed
 * by "_sn" (only when smart names are used by the setup).
 */
public class SmartnameableString implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String SMARTNAME_SUFFIX = "_sn";

	/**
	 * This field is never null, because setValue maps null to "". The trim calls in getValue and
	 * isEmptyString therefore need no null check.
	 */
	private String value = "";
	private boolean smartname = false;

	/**
	 * @param normalized true for the value without surrounding white space
	 */
	public String getValue(boolean normalized)
	{
		return normalized ? value.trim() : value;
	}

	/**
	 * A null value becomes an empty string.
	 */
	public void setValue(String value, boolean hasSmartname)
	{
		this.value = value == null ? "" : value;
		this.smartname = hasSmartname;
	}

	public boolean isEmptyString()
	{
		// Example: "  " counts as empty, although getValue(false) still returns the two spaces.
		return value.trim().isEmpty();
	}

	public boolean hasSmartname()
	{
		return smartname;
	}

	public void putIntoValueData(ValueData data, String key, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue(key, value);
		// Example: key "value" with the flag set writes "value" plus "value_sn" = "1". When the
		// flag is false, or smart names are off, only "value" is written.
		if (smartname && features != null && features.getUseSmartNames())
		{
			data.setValue(key + SMARTNAME_SUFFIX, "1");
		}
	}

	/**
	 * A missing key gives an empty value. The smart name mark counts only when the setup uses
	 * smart names.
	 */
	public void getFromValueData(ValueData data, String key, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// The mark must be exactly "1". When smart names are off, a stored mark is ignored and the
		// flag becomes false.
		setValue(data.getValue(key, ""),
			features != null && features.getUseSmartNames() && "1".equals(data.getValue(key + SMARTNAME_SUFFIX)));
	}
}
