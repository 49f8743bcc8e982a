/*
 * Immutable pair of a condition and a formatting, both stored as given and returned by the
 * getters.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;

import java.io.Serializable;

/**
 * A rule: the formatting applied where the condition matches. Either may be null.
 */
public class SearchConditionalFormattingRule implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Condition condition;
	private final Formatting formatting;

	/**
	 * No null check here: a rule may hold neither part, so readers must test each getter's result.
	 */
	public SearchConditionalFormattingRule(Condition condition, Formatting formatting)
	{
		this.condition = condition;
		this.formatting = formatting;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public Formatting getFormatting()
	{
		return formatting;
	}
}
