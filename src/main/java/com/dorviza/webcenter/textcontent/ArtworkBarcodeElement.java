/*
 * Holds a barcode read from artwork, with the document type fixed to "barcode" and the barcode
 * type passed on as the element type of ArtworkElement; both code values are fixed at
 * construction.
 */
package com.dorviza.webcenter.textcontent;

/**
 * A barcode of an artwork: its type (the element type), base code and composite component.
 */
public class ArtworkBarcodeElement extends ArtworkElement
{
	private final String code;

	private final String code2;

	public ArtworkBarcodeElement(String versionIdentifier, String barcodeType, String instanceId, String code, String code2)
	{
		super("barcode", versionIdentifier, barcodeType, instanceId);
		this.code = code;
		this.code2 = code2;
	}

	public String getCode()
	{
		return code;
	}

	public String getCode2()
	{
		return code2;
	}
}
