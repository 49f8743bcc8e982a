/*
 * Builds a symbol entry either from a referenced document or from artwork, with the document type
 * fixed to "symbols"; only the artwork constructor sets a source name.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Map;

/**
 * A symbol: matched by its source name in the artwork.
 */
public class ComparableSymbolContentEntry extends ComparableContentEntry
{
	private final String sourceName;

	public ComparableSymbolContentEntry(Map<String, String> requiredAttributes, String docVersionId, String docRefId, String docRefName, String instanceSequence,
			int order, Map<String, BaseAttrValue> referenceProperties)
	{
		super(docVersionId, docRefId, "symbols", docRefName, instanceSequence, order, referenceProperties, requiredAttributes);
		// Entries built from a referenced document keep no source name, but their required
		// attributes still reach the base class.
		this.sourceName = null;
	}

	public ComparableSymbolContentEntry(String sourceName, String id, String instanceSequence, int order)
	{
		super(id, null, "symbols", null, instanceSequence, order, null, null);
		this.sourceName = sourceName;
	}
}
