/*
 * Compares a row's date values with a reference date. All values are epoch-millisecond strings.
 * Left values come from the condition's own field, read with its overrule key. Right values come
 * from a static keyword or from another field named in value. The condition matches as soon as any
 * left/right pair satisfies the operator. Day operators first truncate both sides to midnight in
 * the default time zone, and a nonzero offset shifts the right side. State is read by
 * fromValueData and written by toValueData.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * A condition that will test a date with another. The operator
 * values describe whether or not the asset value has to be smaller
 * or larger in order to make the condition match. A special quality
 * of a <code>DateCondition</code> is that it can refer a date that is 
 * relative to the time of evaluation of this condition (e.g. anything 
 * larger than 'now'). The right side can be static or the contents of 
 * a field ID.
 */
public class DateCondition extends Condition
{
	/**
	 * IS_BEFORE and IS_AFTER compare full timestamps, while the IS_DATE_ variants compare calendar
	 * days only.
	 */
	private enum DATE_OPERATOR {
		IS_EMPTY,
		IS_NOT_EMPTY,
		IS_BEFORE,
		IS_AFTER,
		IS_DATE_BEFORE,
		IS_DATE_AFTER;
	}	

	private static final long serialVersionUID = 1L;

	private DATE_OPERATOR operator;
	private String value;
	private boolean isStatic;
	/**
	 * Zero means no adjustment. Otherwise it is multiplied by 1000 before being passed to
	 * TimestampUtility.
	 */
	private long offset;

	DateCondition(String fieldId)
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

	@Override
	public boolean eval(EvalContext evalContext)
	{
		Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId(), getOverruleKey());
		// The emptiness check runs before any parsing, so IS_EMPTY and IS_NOT_EMPTY work even with
		// an empty or malformed value.
		boolean isEmpty = isEmptyValue(leftFieldValues);

		if (operator == DATE_OPERATOR.IS_EMPTY) {
			return isEmpty;
		}
		if (operator == DATE_OPERATOR.IS_NOT_EMPTY) {
			return !isEmpty;
		}

		// With no left values, every comparison operator yields false.
		if (!leftFieldValues.isEmpty()) {

			Collection<String> rightFieldValues;
			// A static right side goes through getStaticValues. A field right side is read with
			// the field's default value key, because no overrule key is applied on this side.
			if (isStatic) {
				rightFieldValues = getStaticValues(value);
			} else {
				rightFieldValues = evalContext.getFieldValues(value);
			}

			for (String leftFieldValue : leftFieldValues) {

				if (StringUtils.checkForValue(leftFieldValue)) {
					// A non-numeric value throws NumberFormatException, which this method does not
					// catch. Blank values are skipped by the check above.
					long leftValue = Long.parseLong(leftFieldValue);

					if (operator == DATE_OPERATOR.IS_DATE_BEFORE || operator == DATE_OPERATOR.IS_DATE_AFTER) {
						// Truncates to the start of the day. For example, 09:00 left and 14:30
						// right on the same day satisfy IS_BEFORE, but both become midnight, so
						// IS_DATE_BEFORE is false.
						Calendar left = Calendar.getInstance();
						left.setTimeInMillis(leftValue);
						left.set(Calendar.HOUR_OF_DAY, 0);
						left.set(Calendar.MINUTE, 0);
						left.set(Calendar.SECOND, 0);
						left.set(Calendar.MILLISECOND, 0);
						leftValue = left.getTimeInMillis();
					}

					for (String rightFieldValue : rightFieldValues) {

						if (StringUtils.checkForValue(rightFieldValue)) {
							long rightValue = Long.parseLong(rightFieldValue);

							if (operator == DATE_OPERATOR.IS_DATE_BEFORE || operator == DATE_OPERATOR.IS_DATE_AFTER) {
								Calendar right = Calendar.getInstance();
								right.setTimeInMillis(rightValue);
								right.set(Calendar.HOUR_OF_DAY, 0);
								right.set(Calendar.MINUTE, 0);
								right.set(Calendar.SECOND, 0);
								right.set(Calendar.MILLISECOND, 0);
								rightValue = right.getTimeInMillis();
							}

							// Runs after truncation, so for day operators the shifted right value
							// need not fall on midnight.
							if (offset!=0){
								
								 rightValue = TimestampUtility.generateNDaysMHoursFromTimestamp(new Timestamp(rightValue), "0", (offset*1000), true);

							}

							// Returns on the first matching pair and checks no further values.
							if (evalImpl(leftValue, rightValue)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The day variants share the timestamp comparisons because truncation has already happened in
	 * eval. The emptiness operators reach the default branch only if called directly, since eval
	 * returns for them earlier.
	 */
	private boolean evalImpl(long leftValue, long rightValue)
	{
		switch (operator) {
		case IS_BEFORE:
			return leftValue < rightValue;
		case IS_AFTER:
			return leftValue > rightValue;
		case IS_DATE_BEFORE:
			return leftValue < rightValue;
		case IS_DATE_AFTER:
			return leftValue > rightValue;
		default:
			throw new IllegalStateException("Invalid operator " + operator);
		}
	}

	/**
	 * Only DATE_NOW is recognised. It reads the clock on every evaluation, so the same row can
	 * match or stop matching as time passes. Any other keyword throws IllegalArgumentException.
	 */
	private Collection<String> getStaticValues(String value)
	{
		switch (value) {
		case "DATE_NOW":
			Collection<String> result = new ArrayList<String>();
			result.add("" + System.currentTimeMillis());
			return result;
		default:
			throw new IllegalArgumentException("Not supported static value " + value);
		}
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum eventContext )
	{
		data.setValue("operator", operator.name());
		data.setValue("value", value);
		// The flag and the offset are written as decimal text so that fromValueData can parse them
		// back.
		data.setValue("static", "" + isStatic);
		data.setValue("offset", "" + offset);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum eventContext )
	{
		try {
			// valueOf throws for an unknown or missing operator name, which sends execution to the
			// catch block.
			this.operator = DATE_OPERATOR.valueOf(data.getValue("operator"));
			this.value = data.getValue("value");
			this.isStatic = Boolean.parseBoolean(data.getValue("static"));
			String offsetString = data.getValue("offset");
			// A missing or blank offset leaves the current offset, which is zero on a new
			// instance.
			if(StringUtils.checkForValue(offsetString))
				this.offset = Long.parseLong(offsetString);
		} catch (Exception e) {
			// Any failure resets all four fields together, even those already parsed, leaving a
			// static IS_BEFORE with an empty value and no offset.
			this.operator = DATE_OPERATOR.IS_BEFORE;
			this.value = "";
			this.isStatic = true;
			this.offset	= 0;
		}
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitDateCondition(this, data);
	}


	/**
	 * Used by the DATE constant of ConditionType to build instances through makeCondition.
	 */
	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
	{
		@Override
		public Condition make(String fieldid)
		{
			return new DateCondition(fieldid);
		}
	};
}
