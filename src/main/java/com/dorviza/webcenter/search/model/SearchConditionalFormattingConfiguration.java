/*
 * Holds two rule sets created empty with the object; the getters return the live sets, so callers
 * change them in place and neither is ever null.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * The conditional formatting of a setup: rules that format whole rows and rules that format
 * cells.
 */
public class SearchConditionalFormattingConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Row and cell rules are separate objects, so each keeps its own styles.
	 */
	private SearchConditionalFormattingRules rowRules = new SearchConditionalFormattingRules();
	private SearchConditionalFormattingRules cellRules = new SearchConditionalFormattingRules();

	public SearchConditionalFormattingRules getRowRules()
	{
		return rowRules;
	}

	public SearchConditionalFormattingRules getCellRules()
	{
		return cellRules;
	}
}
