/*
 * Serializable ImportObject for a cascading list configuration.
 */
package com.dorviza.webcenter.migration;

/**
 * A cascading configuration of a list of an import.
 */
public class ImportListCascadingConfig extends ImportObject {

	private static final long serialVersionUID = 1L;
}
