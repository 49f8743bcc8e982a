/*
 * isBefore compares declaration positions, so reordering these constants changes the written
 * order.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Sections of an Excel export, in the order they are written: the basic sections first, then the
 * extended ones.
 */
public enum SearchFieldExcelSection
{
	BASIC_DETAILS,
	BASIC_ROMD,
	BASIC_ATTRIBUTES,
	BASIC_ROLES,
	BASIC_DURATIONS,
	EXTENDED_DETAILS,
	EXTENDED_ATTRIBUTES,
	EXTENDED_ROLES,
	EXTENDED_DURATIONS;

	public boolean isBefore(SearchFieldExcelSection other)
	{
		// E.g. BASIC_ROLES (3) is before EXTENDED_DETAILS (5); a section is never before itself.
		return this.ordinal() < other.ordinal();
	}
}
