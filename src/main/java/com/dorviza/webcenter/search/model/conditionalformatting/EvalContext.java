/*
 * Provides a condition's comparison values for one data row. getFieldValues looks up the field
 * definition through the information provider, then reads each ValueData of the row's cell under
 * the field's value key, or under an overrule key if one is given. Each value is expanded by the
 * field's rule type: pipe-separated lists are split, user fields also pull nested assignee values,
 * HTML is reduced to plain text, and any other value is kept as is. Values from every ValueData
 * are appended in order without de-duplication. The result is an empty collection when the field
 * id is blank, the field is unknown, or the cell holds no values.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <p>Use an evaluation context in combination of <code>Rule</code>
 * evaluation. With this evaluation context, all needed dependencies
 * for evaluation are hidden like the asset information, which asset,
 * etc.
 */
public class EvalContext {
	
	private final RFDataRow itemInfo;
    private final SearchInformationProvider info;
       
    public EvalContext(RFDataRow itemInfo, SearchInformationProvider info) {
        this.itemInfo = itemInfo;
        this.info = info;
    }

    /**
     * Uses the field's own value key. DateCondition relies on this for the field on the right side
     * of its comparison.
     */
    public Collection<String> getFieldValues(String fieldId) {
    	return getFieldValues(fieldId, null);
    }
    
    
    public Collection<String> getFieldValues(String fieldId, String overruleKey) {
    	
    	// A new list is created on each call, so the result is never null and the caller may
    	// modify it.
    	Collection<String> fieldValues = new ArrayList<String>();
    	
    	if (StringUtils.checkForValue(fieldId)) {
    		
    		SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
    		// An unknown field id yields an empty result rather than an error.
    		if (field != null) {
    			List<ValueData> leftFieldValueDatas = itemInfo.getDataCell(fieldId).getValues();
    			if (leftFieldValueDatas == null) {
    				return fieldValues;
    			}
    			for (ValueData valueData : leftFieldValueDatas) {
        			
        			String valueKey = field.getValueKey();
        			// A non-blank overrule key replaces the field's key for every ValueData in the
        			// cell.
        			if (StringUtils.checkForValue(overruleKey)) {
        				valueKey = overruleKey;
        			}
        			String fieldValue = valueData.getValue(valueKey);
        			// Only null is skipped here, so an empty string is kept as a value.
        			if (fieldValue != null) {
        				
        				Collection<String> values; 
                		// For example, "red | blue" becomes ["red", "blue"], while "red|blue"
                		// stays a single value because the pattern requires whitespace on both
                		// sides.
                		if (field.getRuleType() == ConditionType.TEXT_SPLITBYPIPE || field.getRuleType() == ConditionType.ENUM_SPLITBYPIPE) {
                			
                			// multiple values are separated by a pipe surrounded by whitespace
                			String[] multiValues = fieldValue.split("\\s\\|\\s");                		
                			values = Arrays.asList(multiValues);                			
                		} else if (field.getRuleType() == ConditionType.TEXT_USER) {
                			
                			// Collects the main value first. Then, for each assignee entry, it
                			// adds that entry's nested userassignee values followed by the entry's
                			// own value. All of these are read with the same value key, and blank
                			// ones are dropped.
                			values = new ArrayList<String>();                			
                			values.add(fieldValue);
                			List<ValueData> subValueDatas = valueData.getSubList("assignee");
                			if (subValueDatas != null) {
                				for (ValueData subValueData : subValueDatas) {
                					
                					List<ValueData> subsubValueDatas = subValueData.getSubList("userassignee");
                					if (subsubValueDatas != null) {
	                					for (ValueData subsubValueData : subsubValueDatas) {
	                							                						
                						String value = subsubValueData.getValue(valueKey);
                						if (StringUtils.checkForValue(value)) {
                							values.add(value);
                						}
	                					}
                					}
                							
                					String value = subValueData.getValue(valueKey);
                					if (StringUtils.checkForValue(value)) {
                						values.add(value);
                					}	
                				}
                			}                			
                		} else if (field.getRuleType() == ConditionType.HTML) {
                			
                			values = new ArrayList<String>();
                			// HTML markup is stripped so conditions compare against visible text
                			// only.
                			values.add(HTMLUtil.getPlainTextFromHTML2(fieldValue));
                		} else {
                			
                			values = new ArrayList<String>();
                			values.add(fieldValue);
                		}
        				
	        			// Values from successive ValueData entries accumulate in one list, so
	        			// duplicates across entries are kept.
	        			fieldValues.addAll(values);
        			}
        		}
    		}
    	}
    	return fieldValues;
    }
}
