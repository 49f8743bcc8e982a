/*
 * Holds an ordered rule list and a style map keyed by name; the getters return the live
 * collections for in-place changes.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of one kind (rows or cells) in order, with the custom styles they can name.
 */
public class SearchConditionalFormattingRules implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchConditionalFormattingRule> rules = new ArrayList<SearchConditionalFormattingRule>();
	/**
	 * LinkedHashMap keeps styles in insertion order, so iterating them is repeatable; putting a
	 * name again replaces the style but keeps its first position.
	 */
	private Map<String, CustomStyle> styles = new LinkedHashMap<String, CustomStyle>();

	public List<SearchConditionalFormattingRule> getRules()
	{
		return rules;
	}

	public Map<String, CustomStyle> getStyles()
	{
		return styles;
	}
}
