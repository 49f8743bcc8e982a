/*
 * Plain enum of three constants with no state or behaviour of its own.
 */
package com.dorviza.webcenter.search.fields;

/**
 * How the text of a criterion is turned into a query: as typed, never with wildcards added, or
 * always with wildcards added.
 */
public enum SearchQueryInterpretationModeEnum
{
	DEFAULT,
	NEVER_USE_STARS,
	ALWAYS_ADD_STARS;
}
