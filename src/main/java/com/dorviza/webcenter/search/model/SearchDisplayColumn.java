package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * Class that stores the sequence number of a column in Standard Search 
 * or Advanced Search display.
 */
public class SearchDisplayColumn implements Serializable, Cloneable
{	
	private static final long serialVersionUID = 8563997074033276968L;
	private String fieldId;
	private boolean editable;
	private int sequence;
	private boolean enabled;
	/**
	 * Starts hidden so that the four-argument constructor derives the mode from the enabled flag
	 * through setEnabled: true gives Visible and false stays Hidden.
	 */
	private String visibilityMode = HIDDEN;
	
	public static final String VISIBLE = "Visible";
	public static final String HIDDEN = "Hidden";
	public static final String AVAILABLE = "Available";
	
	public SearchDisplayColumn(String _fieldId, boolean _enabled, int _sequence, boolean _editable)
	{
		this.fieldId = _fieldId;
		this.sequence = _sequence;
		this.editable = _editable;
		this.setEnabled(_enabled);

	}

	public SearchDisplayColumn(String _fieldId, String mode, boolean _enabled, int _sequence, boolean _editable)
	{
		this.fieldId = _fieldId;
		this.sequence = _sequence;
		this.editable = _editable;
		// The mode is applied before the enabled flag, so the flag wins for Visible and Hidden.
		// For example, mode Visible with enabled false ends up Hidden. Available stays Available
		// either way.
		this.setVisibilityMode(mode);
		this.setEnabled(_enabled);
	}	
	
	/**
	 * @return the fieldId
	 */
	public String getFieldId() {
		return fieldId;
	}

	/**
	 * @param fieldId the fieldId to set
	 */
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	
	/**
	 * @return the editable state
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * @param editable the editable state to set
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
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

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set; also switches a hidden column to
	 *        visible and a visible column to hidden as needed
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Available is left alone here. The nested setVisibilityMode call ends at once, because
		// its setEnabled call then finds the mode already matching the flag.
		if (HIDDEN.equals(getVisibilityMode()) && enabled) {
			setVisibilityMode(VISIBLE);
		} else if (VISIBLE.equals(getVisibilityMode()) && !enabled) {
			setVisibilityMode(HIDDEN);
		}
	}
	
	public String getVisibilityMode() {
		return visibilityMode;
	}

	/**
	 * Visible and Available force enabled to true, and Hidden forces it to false. Any other string
	 * leaves both fields unchanged, and passing the string instance already held changes nothing.
	 */
	public void setVisibilityMode(String visibilityMode) {
		if(this.visibilityMode != visibilityMode){
			if (VISIBLE.equals(visibilityMode)) {
				this.visibilityMode = visibilityMode;
				this.setEnabled(true);
			} else if (HIDDEN.equals(visibilityMode)) {
				this.visibilityMode = visibilityMode;
				this.setEnabled(false);
			} else if (AVAILABLE.equals(visibilityMode)) {
				this.visibilityMode = visibilityMode;
				this.setEnabled(true);
			}
		}
	}

	/**
	 * @return true if the column is hidden and not editable
	 */
	public boolean isEmpty() {
		return HIDDEN.equals(visibilityMode) && !editable; 
	}

	public  SearchDisplayColumn clone()
	{
		SearchDisplayColumn clone = null;
		try
		{
			// All fields are strings or primitives, so the shallow copy shares no mutable state.
			// Because the class implements Cloneable, Object.clone does not throw here.
			clone = (SearchDisplayColumn) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return clone;
	}
}
