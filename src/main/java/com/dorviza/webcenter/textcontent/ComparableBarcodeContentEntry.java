/*
 * Builds a barcode entry in one of two ways: from a referenced document, taking the type and codes
 * from its required attribute values, or from artwork values given directly. Both routes fix the
 * document type to "barcode".
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Map;

/**
 * A barcode: its type, base code and composite component.
 */
public class ComparableBarcodeContentEntry extends ComparableContentEntry
{
	private final String barcodeType;

	private final String code;

	private final String code2;

	public ComparableBarcodeContentEntry(Map<String, String> requiredAttributes, String docVersionId, String docRefId, String docRefName, String instanceSequence,
			int order, Map<String, BaseAttrValue> referenceProperties)
	{
		super(docVersionId, docRefId, "barcode", docRefName, instanceSequence, order, referenceProperties, requiredAttributes);
		// Each field is null when no attribute map is given or the key is missing; for example, a
		// map holding only BARCODE_TYPE gives null for both codes.
		this.barcodeType = requiredAttributes == null ? null : requiredAttributes.get("BARCODE_TYPE");
		this.code = requiredAttributes == null ? null : requiredAttributes.get("BARCODE_BASECODE");
		this.code2 = requiredAttributes == null ? null : requiredAttributes.get("BARCODE_COMPOSITE_COMPONENT");
	}

	public ComparableBarcodeContentEntry(String barcodeType, String code, String code2, String id, String instanceSequence, int order)
	{
		// Artwork entries have no document reference id, name, reference properties or required
		// attributes, so these are passed as null.
		super(id, null, "barcode", null, instanceSequence, order, null, null);
		this.barcodeType = barcodeType;
		this.code = code;
		this.code2 = code2;
	}
}
