/*
 * Import object for a saved search, adding nothing to its base.
 */
package com.dorviza.webcenter.migration;

/**
 * A saved search of an import.
 */
public class ImportSavedSearch extends ImportObject {

	private static final long serialVersionUID = 1L;
}
