/*
 * Builds an image entry either from a referenced document, reading the reference from its
 * EXTERNAL_IMAGE_PATH attribute, or from artwork, using the given reference URI. Both sides
 * therefore carry a reference of the same kind.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Map;

/**
 * An image: matched by its external image path, which is the reference URI of the artwork.
 */
public class ComparableImageContentEntry extends ComparableContentEntry
{
	private final String reference;

	public ComparableImageContentEntry(Map<String, String> requiredAttributes, String docVersionId, String docRefId, String docRefName, String instanceSequence,
			int order, Map<String, BaseAttrValue> referenceProperties)
	{
		super(docVersionId, docRefId, "images", docRefName, instanceSequence, order, referenceProperties, requiredAttributes);
		// Null when no attribute map is given or the attribute is missing.
		this.reference = requiredAttributes == null ? null : requiredAttributes.get("EXTERNAL_IMAGE_PATH");
	}

	public ComparableImageContentEntry(String referenceURI, String id, String instanceSequence, int order)
	{
		super(id, null, "images", null, instanceSequence, order, null, null);
		this.reference = referenceURI;
	}
}
