/*
 * Builds one dropdown entry: the single label wrapped in a one-element array, plus a ValueData
 * holding "name", "id" and any extra key/value pairs.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;

/**
 * Object to contain all info (including labels etc.) about entries of a
 * dropdown list for the search fields.
 *
 */
public class SearchFieldDropdownEntry implements Serializable {
	private static final long serialVersionUID = 6903805288604076947L;
	public static final String VALUE = "value";
	private LabelEntry[] label;
	private ValueData data;
	
    public SearchFieldDropdownEntry(LabelEntry label, String name, String id, String... additionalProps) {
        // Extra properties are read as key, value pairs, so an odd count is rejected together with
        // a null label or id; the name alone may be null.
        if(label == null || id == null || (additionalProps != null && additionalProps.length % 2 == 1)) {
            throw new IllegalArgumentException("Wrong arguments passed to SearchValueListEntry");
        }
        this.label = new LabelEntry[]{label};
		this.data = new ValueData();
		this.data.setValue("name", name);
		this.data.setValue("id", id);
		if(additionalProps != null) {
			// Steps by two, for example ("color", "red", "size", "L") sets color to red and size
			// to L.
			for(int i = 0; i < additionalProps.length; i += 2) {
				this.data.setValue(additionalProps[i], additionalProps[i+1]);
			}
		}
    }
    
    public LabelEntry[] getLabel() {
        return label;
    }
    
    public ValueData getData() {
        return data;
    }

    public static final SearchFieldDropdownEntry makeEmpty() {
        // Passes "" as the id because the constructor rejects a null id, while the name is left
        // null.
        return new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(""), null, "");
    }
}
