/*
 * Base of the row conditions: each subclass decides in eval whether a row's field values match,
 * and visit dispatches to the ConditionVisitor method of its kind.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

import java.util.Collection;

/**
 * A condition of a conditional formatting rule, tested on the values of one field of a result
 * row. The overrule key, when set, names the key of the value data that is read instead of the
 * field's own value key.
 */
public abstract class Condition extends SearchDataEntry
{
	private static final long serialVersionUID = 1L;

	/**
	 * Passed with the field id to EvalContext.getFieldValues; null leaves the choice of key to the
	 * context.
	 */
	private String overruleKey;

	protected Condition(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * @return true when the row of the context matches this condition
	 */
	public abstract boolean eval(EvalContext evalContext);

	public abstract <R, D> R visit(ConditionVisitor<R, D> visitor, D data);

	public String getOverruleKey()
	{
		return overruleKey;
	}

	public void setOverruleKey(String overruleKey)
	{
		this.overruleKey = overruleKey;
	}

	/**
	 * @return true when there is no value, or only blank ones
	 */
	protected static boolean isEmptyValue(Collection<String> values)
	{
		// An empty collection has no value, so it counts as empty.
		for (String value : values)
		{
			if (StringUtils.checkForValue(value))
			{
				return false;
			}
		}
		return true;
	}
}
