/*
 * Serves as the base entry that the comparison works on; subclasses fix the document type and add
 * the values they are matched by. Every identifying field is fixed at construction except the
 * generated instance sequence, which callers set afterwards for entries whose own sequence counts
 * as empty.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Map;

/**
 * One piece of content of a document version or of artwork, in a form that can be matched
 * against the other side: its type, the document reference it fills and its instance there.
 */
public class ComparableContentEntry
{
	private final String id;

	private final String docRefId;

	private final String docType;

	private final String docRefName;

	private final String instanceSequence;

	/**
	 * Set later through setAutoInstanceSequence, and read only when the given sequence has no
	 * value.
	 */
	private String autoInstanceSequence;

	/**
	 * Position given by the caller; table cells number theirs from 0 upward in source order.
	 */
	private final int order;

	private final Map<String, BaseAttrValue> referenceProperties;

	private final Map<String, String> requiredAttributes;

	/**
	 * @param id the document version id, or the artwork identifier
	 */
	public ComparableContentEntry(String id, String docRefId, String docType, String docRefName, String instanceSequence, int order,
			Map<String, BaseAttrValue> referenceProperties, Map<String, String> requiredAttributes)
	{
		this.id = id;
		this.docRefId = docRefId;
		this.docType = docType;
		this.docRefName = docRefName;
		this.instanceSequence = instanceSequence;
		this.order = order;
		this.referenceProperties = referenceProperties;
		this.requiredAttributes = requiredAttributes;
	}

	public String getDocType()
	{
		return docType;
	}

	public String getDocRefName()
	{
		return docRefName;
	}

	/**
	 * The given instance sequence, or the generated one when none was given.
	 */
	public String getInstanceSequence()
	{
		// StringUtils.checkForValue decides whether the given sequence counts. When it does not,
		// the generated value is returned instead, and that value stays null until
		// setAutoInstanceSequence is called.
		return StringUtils.checkForValue(instanceSequence) ? instanceSequence : autoInstanceSequence;
	}

	public void setAutoInstanceSequence(String autoInstanceSequence)
	{
		this.autoInstanceSequence = autoInstanceSequence;
	}
}
