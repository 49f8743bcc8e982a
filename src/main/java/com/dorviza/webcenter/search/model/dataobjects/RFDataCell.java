/*
 * A result cell holds one metadata ValueData and an ordered list of value ValueData entries.
 * addValue appends a new empty entry and returns it for the caller to fill. INVALIDCELL is a
 * shared marker for a cell that does not exist.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class RFDataCell implements Serializable {
	private static final long serialVersionUID = -8386113422166259460L;
	
	private ValueData metaData = new ValueData();
	private List<ValueData> values = new LinkedList<>();
	
	protected RFDataCell () {}
	
	public void putMetaData(String key, String value) {
		metaData.setValue(key, value);
	}
	
	public String getMetaData(String key) {
		return metaData.getValue(key);
	}
	
	public ValueData getMetaData() {
		return metaData;
	}

	public ValueData addValue () {
		ValueData value = new ValueData();
		values.add(value);
		return value;
	}
	
	public List<ValueData> getValues() {return values;}
	
	/**
	 * On this shared marker, addValue throws Apache POI's InvalidOperationException, and the
	 * metadata and value getters return null rather than objects.
	 */
	public static final RFDataCell INVALIDCELL = new InvalidCellImpl();
	
	private static class InvalidCellImpl extends RFDataCell {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public ValueData addValue () {
			throw new InvalidOperationException("Cannot add a value on a non-existing cell.");
		}
		@Override
		public ValueData getMetaData() {return null;}
		
		@Override
		public List<ValueData> getValues() {return null;}
	}
}
