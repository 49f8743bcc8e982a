/*
 * Evaluates a row condition that compares the values of one field with a right side, leaving only
 * the comparison of one pair to subclasses. eval answers the two emptiness operators from the left
 * values alone. For any other operator it tries every non-blank left value against every non-blank
 * right value until compare succeeds. compareOrder turns a signed order into the operator's
 * result, and the value-data methods store and restore the operator, the value and the static
 * flag.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Collection;
import java.util.Collections;

/**
 * Shared part of the text, integer and float conditions: an operator, and a right side that is
 * either a static value or the id of another field of the row. The condition matches when any
 * left value compared with any right value satisfies the operator.
 */
abstract class ComparingCondition extends Condition
{
	private static final long serialVersionUID = 1L;

	protected enum OPERATOR
	{
		IS_EMPTY,
		IS_NOT_EMPTY,
		EQUALS,
		NOT_EQUALS,
		CONTAINS,
		NOT_CONTAINS,
		STARTS_WITH,
		ENDS_WITH,
		LESS_THAN,
		LESS_THAN_OR_EQUALS,
		GREATER_THAN,
		GREATER_THAN_OR_EQUALS;
	}

	/**
	 * Subclasses read this in compare; a new condition starts as EQUALS.
	 */
	protected OPERATOR operator = OPERATOR.EQUALS;
	private String value;
	/**
	 * When false, value is read as a field id, and the right side becomes that field's values in
	 * the same row.
	 */
	private boolean isStatic = true;

	ComparingCondition(String fieldId)
	{
		super(fieldId);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String newValue)
	{
		this.value = newValue;
	}

	public boolean isStatic()
	{
		return isStatic;
	}

	/**
	 * Compares one left and one right value; both are non-blank.
	 */
	protected abstract boolean compare(String leftValue, String rightValue);

	@Override
	public boolean eval(EvalContext evalContext)
	{
		Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId(), getOverruleKey());
		boolean isEmpty = isEmptyValue(leftFieldValues);
		if (operator == OPERATOR.IS_EMPTY)
		{
			return isEmpty;
		}
		if (operator == OPERATOR.IS_NOT_EMPTY)
		{
			return !isEmpty;
		}
		// The right side is only fetched here, after the emptiness operators have returned,
		// because those operators ignore it.
		Collection<String> rightFieldValues = isStatic ? Collections.singletonList(value) : evalContext.getFieldValues(value);
		// Example with IntegerCondition, GREATER_THAN, static value "3" and left values "" and
		// "5": the blank "" is skipped, and compare("5", "3") gets Long.compare = 1, which is
		// above zero, so eval returns true; a field with no values gives false.
		for (String leftFieldValue : leftFieldValues)
		{
			if (StringUtils.checkForValue(leftFieldValue))
			{
				for (String rightFieldValue : rightFieldValues)
				{
					if (StringUtils.checkForValue(rightFieldValue) && compare(leftFieldValue, rightFieldValue))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Orders two numbers for the ordering operators; EQUALS and NOT_EQUALS as well.
	 */
	protected boolean compareOrder(int order)
	{
		switch (operator)
		{
			case EQUALS:
				return order == 0;
			case NOT_EQUALS:
				return order != 0;
			case LESS_THAN:
				return order < 0;
			case LESS_THAN_OR_EQUALS:
				return order <= 0;
			case GREATER_THAN:
				return order > 0;
			case GREATER_THAN_OR_EQUALS:
				return order >= 0;
			default:
				// Reached for operators without an order, such as CONTAINS, which TextCondition
				// answers itself before it falls back here.
				throw new IllegalStateException("Invalid operator " + operator);
		}
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
		data.setValue("operator", operator.name());
		data.setValue("value", value);
		data.setValue("static", "" + isStatic);
	}

	/**
	 * A missing or unknown operator resets the condition to a static EQUALS on an empty value.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// valueOf throws for a missing or unknown name, and any runtime failure in this block
			// resets all three fields together, so a half-read state never stays.
			this.operator = OPERATOR.valueOf(data.getValue("operator"));
			this.value = data.getValue("value");
			this.isStatic = Boolean.parseBoolean(data.getValue("static", "true"));
		}
		catch (RuntimeException e)
		{
			this.operator = OPERATOR.EQUALS;
			this.value = "";
			this.isStatic = true;
		}
	}
}
