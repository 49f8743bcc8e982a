/*
 * Compares decimal numbers for the comparing conditions by parsing both sides as doubles and
 * passing their order to compareOrder.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * A condition that compares decimal numbers (also distances, areas, volumes and weights, which
 * are compared in their stored unit). A value that is not a number matches nothing.
 */
public class FloatCondition extends ComparingCondition
{
	private static final long serialVersionUID = 1L;

	FloatCondition(String fieldId)
	{
		super(fieldId);
	}

	@Override
	protected boolean compare(String leftValue, String rightValue)
	{
		try
		{
			// Both sides are trimmed first, so " 2.50" and "2.5" get Double.compare 0 and EQUALS
			// holds; Double.compare also orders -0.0 below 0.0 and NaN above every other number.
			return compareOrder(Double.compare(Double.parseDouble(leftValue.trim()), Double.parseDouble(rightValue.trim())));
		}
		catch (NumberFormatException e)
		{
			// Text such as "n/a" fails to parse, and that pair simply does not match.
			return false;
		}
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitFloatCondition(this, data);
	}

	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Condition make(String fieldid)
		{
			return new FloatCondition(fieldid);
		}
	};
}
