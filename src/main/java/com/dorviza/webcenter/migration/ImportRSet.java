/*
 * Wraps one RestrictedSet, held through a plain setter and getter, and compares wrappers by the
 * set's name, ignoring case.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.RestrictedSet;

/**
 * Helper class to contain restricted set information after import
 */

public class ImportRSet extends ImportObject {
    private static final long serialVersionUID = 7526472295622776148L;

    private RestrictedSet rSet;

    public void setRSet(RestrictedSet value) {
        rSet = value;
    }

    public RestrictedSet getRSet() {
        return rSet;
    }

	/**
	 * Sets that are not null match by name, ignoring case; a null set matches a null argument or
	 * another wrapper whose set is null.
	 */
	@Override
	public boolean equals(Object importRSet) {
        if (importRSet instanceof ImportRSet && rSet != null && ((ImportRSet) importRSet).getRSet() != null) {
            String curName = rSet.getName();
            return (curName.equalsIgnoreCase(((ImportRSet) importRSet).getRSet().getName()));
        } else if (rSet == null && (importRSet == null || importRSet instanceof ImportRSet && ((ImportRSet) importRSet).getRSet() == null)) {
            return true;
        } else {
            return false;
        }
	}
	
    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-blind equals; 42 is returned when
        // no set is held.
        if (rSet != null) {
            return rSet.getName().toLowerCase().hashCode();
        }
        return 42;
    }
}
