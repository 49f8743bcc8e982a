/*
 * Gathers every field id that a conditional formatting configuration reads, across both its cell
 * rules and its row rules. Each rule's condition is dispatched through visit, which calls back the
 * visitXxx method for its concrete type. Text, date, integer and float conditions contribute their
 * own field id, plus the id held in their value when they are not static. Enum conditions
 * contribute only their own field id, and external conditions contribute nothing.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Collect all the field ids that are used in some formatting.
 */
public class ConditionalFormattingFieldIdCollector implements ConditionVisitor<Collection<String>, Void>
{
	/**
	 * Get all field ids that are used in the conditional formatting that is configured in the <code>configuration</code>.
	 * 
	 * @param configuration the conditional formatting configuration
	 */
	public Collection<String> getAllFieldIdsInConditionalFormatting(SearchConditionalFormattingConfiguration configuration)
	{
		// A set, so a field id used by several rules, or used on both sides of one condition,
		// appears once.
		Collection<String> fieldIds = new HashSet<String>();
		
		for (SearchConditionalFormattingRule rule : configuration.getCellRules().getRules()) {
			Condition condition = rule.getCondition();
			if (condition != null) {
				// No auxiliary data is needed, so null is passed as the Void argument.
				Collection<String> extraFieldIds = condition.visit(this, null);
				fieldIds.addAll(extraFieldIds);
			}
		}
		
		// Row rules are handled exactly like cell rules. Their order does not matter because the
		// result is a set.
		for (SearchConditionalFormattingRule rule : configuration.getRowRules().getRules()) {
			Condition condition = rule.getCondition();
			if (condition != null) {
				Collection<String> extraFieldIds = condition.visit(this, null);				
				fieldIds.addAll(extraFieldIds);
			}
		}
		
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitTextCondition(TextCondition condition, Void data)
	{
		Collection<String> fieldIds = new HashSet<String>();
		fieldIds.add(condition.getFieldId());
		// A non-static value names a second field to compare against, as DateCondition.eval reads
		// it through getFieldValues(value). For example, a condition on "due" with the non-static
		// value "start" yields {"due", "start"}, while the static value "DATE_NOW" yields only
		// {"due"}.
		if (!condition.isStatic()) {
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}
		}		
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitDateCondition(DateCondition condition, Void data)
	{
		Collection<String> fieldIds = new HashSet<String>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}
		}		
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitIntegerCondition(IntegerCondition condition, Void data)
	{
		Collection<String> fieldIds = new HashSet<String>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}
		}
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitFloatCondition(FloatCondition condition, Void data)
	{
		Collection<String> fieldIds = new HashSet<String>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}
		}
		return fieldIds;
	}
	
	
	@Override
	public Collection<String> visitEnumCondition(EnumCondition condition, Void data)
	{
		// The enum condition's value is never treated as a field id.
		Collection<String> fieldIds = new HashSet<String>();
		fieldIds.add(condition.getFieldId());
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitExternalCondition(ExternalCondition condition, Void data)
	{
		// Returns an immutable empty list, which addAll in the caller accepts without change.
		return Collections.emptyList();
	}
}
