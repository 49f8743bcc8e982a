/*
 * Compares texts for the comparing conditions, answering the substring operators itself and the
 * rest through compareOrder.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

import java.util.Locale;

/**
 * A condition that compares texts, ignoring case.
 */
public class TextCondition extends ComparingCondition
{
	private static final long serialVersionUID = 1L;

	TextCondition(String fieldId)
	{
		super(fieldId);
	}

	@Override
	protected boolean compare(String leftValue, String rightValue)
	{
		// Both sides are lower-cased with Locale.ROOT, so case is ignored in the same way whatever
		// the server's locale.
		String left = leftValue.toLowerCase(Locale.ROOT);
		String right = rightValue.toLowerCase(Locale.ROOT);
		switch (operator)
		{
			case CONTAINS:
				return left.contains(right);
			case NOT_CONTAINS:
				// Checked per pair, so with several values the condition matches when any one pair
				// lacks the substring.
				return !left.contains(right);
			case STARTS_WITH:
				return left.startsWith(right);
			case ENDS_WITH:
				return left.endsWith(right);
			default:
				// The order is that of String.compareTo on the lower-cased texts: "apple" is
				// LESS_THAN "Banana", and "10" is less than "9".
				return compareOrder(left.compareTo(right));
		}
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitTextCondition(this, data);
	}

	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Condition make(String fieldid)
		{
			return new TextCondition(fieldid);
		}
	};
}
