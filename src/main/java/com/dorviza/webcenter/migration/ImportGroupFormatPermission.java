/*
 * Serializable ImportObject for a group format permission.
 */
package com.dorviza.webcenter.migration;

/**
 * A download format permission of a group of an import.
 */
public class ImportGroupFormatPermission extends ImportObject {

	private static final long serialVersionUID = 1L;
}
