package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is an abstraction of the results from searching,
 * abstracting from the actual encoding/decoding.
 * 
 * Supported data is:
 * - Simple keys with single values
 * - lists with more complex value-data, that is again searchable through ValueData as sub-structure
 * - value-data ids with function arguments (json-like structures for dynamic coding): this class leaves that up to the caller
 *   as we don't have the backends for the functions.
 */
public class ValueData implements Serializable {

    private static final long serialVersionUID = -3734954926662575115L;
    
    private Map<String,String> simplevalues;
    private Map<String,FunctionValue> funcvalues;
    private Map<String,List<ValueData>> complexvalues;
    
    @SuppressWarnings("serial")
	public ValueData() {
        clear();
    }
    
    /**
     * Clear swaps in new maps instead of emptying the old ones, so key sets returned earlier keep
     * showing the old entries.
     */
    public void clear() {
        simplevalues = new HashMap<String,String>();
        funcvalues = new HashMap<String,FunctionValue>();
        complexvalues = new HashMap<String,List<ValueData>>();
    }

    public Set<String> getValueKeys() {
        return simplevalues.keySet();
    }
    
    public String getValue(String id) {
        return simplevalues.get(id);
    }

    public String getValue(String id, String defaultVal) {
        String val = simplevalues.get(id);
        if( val == null) {
            return defaultVal;
        } else {
            return val;
        }
    }
    
    /**
     * A null value removes the key, so no stored simple value is ever null; getValue(id, default)
     * then returns the default.
     */
    public void setValue(String id, String value) {
        if( value == null ) {
            simplevalues.remove(id);
        } else {
            simplevalues.put(id, value);
        }
    }

    public Set<String> getSubListKeys() {
        return complexvalues.keySet();
    }

    public List<ValueData> getSubList(String id) {
        return complexvalues.get(id);
    }

    /**
     * Creates the list on first use and always appends, so repeated calls for one key add separate
     * entries.
     */
    public ValueData addNewItemToList(String id) {
        if( !complexvalues.containsKey(id)) {
            complexvalues.put(id, new ArrayList<ValueData>());
        }
        ValueData newEntry = new ValueData();
        complexvalues.get(id).add(newEntry);
        return newEntry;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it show up here.
     */
    public void setSubList(String id, List<ValueData> value) {
        if( value == null ) {
            complexvalues.remove(id);
        } else {
            complexvalues.put(id, value);
        }
    }
    
    public void setFunctionValue(String id, FunctionValue value)  {
        if( value == null ) {
            funcvalues.remove(id);
        } else {
            // The default is applied to this object before the function is stored; a null function
            // only removes the key.
            value.applyDefaultValue(this, id);
            funcvalues.put(id, value);
        }
    }

    @FunctionalInterface
    public interface FunctionValueResolver<T extends FunctionValue> {

    	void resolve(ValueData recipient, String key, T function);
    	
    }
        
    // Resolves all function values of the given type, recursing into the sub-lists
    @SuppressWarnings("unchecked")
    public <T extends FunctionValue> void resolve(Class<T> type, FunctionValueResolver<T> resolver) {    	
    	// Function values are resolved before the sub-lists. The resolver must not add or remove
    	// function keys on this object, because that changes the map during iteration and throws
    	// ConcurrentModificationException.
    	for(String key: funcvalues.keySet()) {    		
    		// Subclasses of the requested type also match.
    		if(type.isAssignableFrom(funcvalues.get(key).getClass())) {
    			resolver.resolve(this, key, (T) funcvalues.get(key));
    		}
    	}
    	for(String complexValueKey : complexvalues.keySet()) {
    		List<ValueData> complexValues = complexvalues.get(complexValueKey);
    		if(complexValues != null) {
        		for(ValueData valueData : complexValues) {
        			valueData.resolve(type, resolver);
        		}
    		}
    	}    	
    }

}
