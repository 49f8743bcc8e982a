/*
 * Holds the values of one referenced element as a serializable bean: its content text, language
 * and locale codes, owning document and version IDs, status, approval flag, a location list kept
 * as a JSON string, and a map of expected occurrence counts. Each field is read and written only
 * through its own getter and setter. No setter checks one field against another, so any mix of
 * values can be stored.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynElemRefAttribute implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Most string fields here start as empty strings, but instanceSequence, textType,
	 * contentUpdated and locationListJSON start as null until set, so readers must test them
	 * before use.
	 */
	protected BigInteger instanceSequence = null;
	protected String elementType = "";
	protected String content = "";
	protected String languageCode = "";
	protected String localeId = "";
	protected ContentTextType textType;
	protected String docID = "";
	protected String docVersionID = "";
	protected Date contentUpdated = null;
	protected String elementStatus = "";
	private String locationListJSON;
	private boolean isContentApproved;

	protected String chiliVariableName = "";
	
	/**
	 * Never null: it starts as an empty map, and the setter only ever assigns a map that is not
	 * null.
	 */
	protected Map<String, String> expectedNumberOfOccurrences = new HashMap<>();


    public String getChiliVariableName()
    {
        return chiliVariableName;
    }

    public void setChiliVariableName(String chiliVariableName)
    {
        this.chiliVariableName = chiliVariableName;
    }

    public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger instanceSequence) {
		this.instanceSequence = instanceSequence;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public ContentTextType getTextType() {
		return textType;
	}

	public void setTextType(ContentTextType textType) {
		this.textType = textType;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	public void setDocVersionID(String docVersionID) {
		this.docVersionID = docVersionID;
	}

	public Date getContentUpdated() {
		return contentUpdated;
	}

	public void setContentUpdated(Date contentUpdated) {
		this.contentUpdated = contentUpdated;
	}

	public String getElementStatus() {
		return elementStatus;
	}

	public void setElementStatus(String elementStatus) {
		this.elementStatus = elementStatus;
	}

	public boolean isContentApproved() {
		return isContentApproved;
	}

	public void setContentApproved(boolean isContentApproved) {
		this.isContentApproved = isContentApproved;
	}

	public String getLocationListJSON() {
		return locationListJSON;
	}

	public void setLocationListJSON(String locationListJSON) {
		this.locationListJSON = locationListJSON;
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it alter this object.
	 */
	public Map<String, String> getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	/**
	 * A map that is not null is stored by reference, so later edits by the caller show up here. A
	 * null argument empties the current map instead, and that also empties any map a caller passed
	 * in earlier.
	 */
	public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
		if(null == expectedNumberOfOccurrences) {
			this.expectedNumberOfOccurrences.clear();
		} else {
			this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
		}
	}
}
