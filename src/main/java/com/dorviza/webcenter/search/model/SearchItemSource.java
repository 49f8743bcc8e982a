package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * Class that stores the source fieldId sequence number in the data model
 * for an item source.
 */
public class SearchItemSource implements Serializable, Cloneable
{	
	private static final long serialVersionUID = 8563997074033276968L;
	private String fieldId;
	private int sequence;

	/**
	 * The field ID is fixed once the object is built; only the sequence can change afterwards.
	 */
	public SearchItemSource(String _fieldId, int _sequence)
	{
		this.fieldId = _fieldId;
		this.sequence = _sequence;
	}

	/**
	 * @return the fieldId
	 */
	public String getFieldId() {
		return fieldId;
	}

	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public  SearchItemSource clone()
	{
		SearchItemSource clone = null;
		try
		{
			// Both fields are immutable values, so the shallow copy is independent. Because the
			// class implements Cloneable, no exception is thrown here.
			clone = (SearchItemSource) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return clone;
	}

}
