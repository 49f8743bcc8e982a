/*
 * Describes, for one language code, how a text differs between a source side and a target side. It
 * stores a change Type plus the text and ContentState of each side. It is a mutable holder that
 * does no validation, so nothing ties the Type to which texts are present.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

public class DeltaTextElement implements Serializable {
	
	private static final long serialVersionUID = -280080225532824321L;

	private String langCode;
	
	/**
	 * The constants say whether the language's text was added, removed, changed or left unchanged
	 * between source and target.
	 */
	public enum Type {
		ADDED,
		REMOVED,
		CHANGED,
		UNCHANGED
	}
	
	private Type type;
	
	private String sourceText;

	private String targetText;
	
	private ContentState sourceStatus;
	
	private ContentState targetStatus;
		
	/**
	 * The arguments run source text, source status, target text, target status, which is not the
	 * order the fields are declared in, so keep that order when calling.
	 */
	public DeltaTextElement(String langCode, Type type, String sourceText,
			ContentState sourceStatus, String targetText, ContentState targetStatus) {
		super();
		this.langCode = langCode;
		this.type = type;
		this.sourceText = sourceText;
		this.targetText = targetText;
		this.sourceStatus = sourceStatus;
		this.targetStatus = targetStatus;
	}
	
	public String getLangCode() {
		return langCode;
	}
	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}
	public String getSourceText() {
		return sourceText;
	}
	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}
	public String getTargetText() {
		return targetText;
	}
	public void setTargetText(String targetText) {
		this.targetText = targetText;
	}
	public ContentState getSourceStatus() {
		return sourceStatus;
	}
	public void setSourceStatus(ContentState sourceStatus) {
		this.sourceStatus = sourceStatus;
	}
	public ContentState getTargetStatus() {
		return targetStatus;
	}
	public void setTargetStatus(ContentState targetStatus) {
		this.targetStatus = targetStatus;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
}
