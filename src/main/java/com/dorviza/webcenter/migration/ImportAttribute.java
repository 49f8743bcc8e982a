/*
 * Serializable ImportObject for an attribute of an import.
 */
package com.dorviza.webcenter.migration;

/**
 * An attribute of an import.
 */
public class ImportAttribute extends ImportObject {

	private static final long serialVersionUID = 1L;
}
