/*
 * Serializable ImportObject for a dashboard of an import.
 */
package com.dorviza.webcenter.migration;

/**
 * A dashboard of an import.
 */
public class ImportDashboard extends ImportObject {

	private static final long serialVersionUID = 1L;
}
