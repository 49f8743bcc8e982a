/*
 * Tests the values of one field against a single stored value, by exact membership or by
 * emptiness, and stores the operator and value in value data. Unlike the comparing conditions, it
 * neither folds case nor trims.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Collection;

/**
 * A condition that tests whether a field holds one value of a fixed set (a dropdown value such
 * as a status id), exactly.
 */
public class EnumCondition extends Condition
{
	private static final long serialVersionUID = 1L;

	private enum ENUM_OPERATOR
	{
		IS,
		IS_NOT,
		IS_EMPTY,
		IS_NOT_EMPTY;
	}

	private ENUM_OPERATOR operator = ENUM_OPERATOR.IS;
	private String value;

	EnumCondition(String fieldId)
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

	@Override
	public boolean eval(EvalContext evalContext)
	{
		// All four operators read the same values, so they are fetched once before the switch.
		Collection<String> fieldValues = evalContext.getFieldValues(getFieldId(), getOverruleKey());
		switch (operator)
		{
			case IS_EMPTY:
				return isEmptyValue(fieldValues);
			case IS_NOT_EMPTY:
				return !isEmptyValue(fieldValues);
			case IS:
				// Uses the collection's contains, so the match is exact and case-sensitive: "Open"
				// does not match "open".
				return fieldValues.contains(value);
			default:
				// IS_NOT: true when no value equals the stored one, so a field without values is
				// "not" every value.
				return !fieldValues.contains(value);
		}
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
		data.setValue("operator", operator.name());
		data.setValue("value", value);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// A missing or unknown operator name makes valueOf throw, and the catch resets to IS
			// on an empty value.
			this.operator = ENUM_OPERATOR.valueOf(data.getValue("operator"));
			this.value = data.getValue("value");
		}
		catch (RuntimeException e)
		{
			this.operator = ENUM_OPERATOR.IS;
			this.value = "";
		}
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitEnumCondition(this, data);
	}

	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Condition make(String fieldid)
		{
			return new EnumCondition(fieldid);
		}
	};
}
