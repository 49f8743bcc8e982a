/*
 * Plain enum with no state; each constant's ordinal follows its declaration order here.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Kind of data a search field holds, used to pick formatting and comparisons.
 */
public enum SearchFieldDataType
{
	NONE,
	TEXT,
	INT,
	FLOAT,
	DATE,
	DURATION,
	STATUS,
	LETTERNUMBER;
}
