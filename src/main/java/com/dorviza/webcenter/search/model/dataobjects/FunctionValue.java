/*
 * A serializable value whose default hook writes the string UNKNOWN under the given key of its
 * owner.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;

public interface FunctionValue extends Serializable {

	public default void applyDefaultValue(ValueData owner, String key) {
		owner.setValue(key, "UNKNOWN");
	}
	
}
