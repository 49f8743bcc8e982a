/*
 * Compares whole numbers for the comparing conditions by parsing both sides as longs and passing
 * their order to compareOrder.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * A condition that compares whole numbers. A value that is not a number matches nothing.
 */
public class IntegerCondition extends ComparingCondition
{
	private static final long serialVersionUID = 1L;

	IntegerCondition(String fieldId)
	{
		super(fieldId);
	}

	@Override
	protected boolean compare(String leftValue, String rightValue)
	{
		try
		{
			// Values are trimmed, so " 007" equals "7"; "7.0", "1e3" or a number beyond the long
			// range throw NumberFormatException, and that pair does not match.
			return compareOrder(Long.compare(Long.parseLong(leftValue.trim()), Long.parseLong(rightValue.trim())));
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitIntegerCondition(this, data);
	}

	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Condition make(String fieldid)
		{
			return new IntegerCondition(fieldid);
		}
	};
}
