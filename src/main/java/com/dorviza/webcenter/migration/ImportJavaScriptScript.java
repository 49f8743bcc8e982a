/*
 * Serializable ImportObject for a JavaScript action of an import.
 */
package com.dorviza.webcenter.migration;

/**
 * A JavaScript action of an import.
 */
public class ImportJavaScriptScript extends ImportObject {

	private static final long serialVersionUID = 1L;
}
