/*
 * Describes an image or symbol placed in artwork, where the caller chooses the document type and
 * the three reference values are fixed at construction.
 */
package com.dorviza.webcenter.textcontent;

/**
 * An image or symbol of an artwork, with the reference it was placed from.
 */
public class ArtworkGraphicsElement extends ArtworkElement
{
	private final String referenceURI;

	private final String sourceName;

	private final String referenceIdentifier;

	public ArtworkGraphicsElement(String docType, String versionIdentifier, String instanceId, String referenceURI, String sourceName, String referenceIdentifier)
	{
		// Graphics carry no element type, so null is passed and getElementType returns null for
		// them.
		super(docType, versionIdentifier, null, instanceId);
		this.referenceURI = referenceURI;
		this.sourceName = sourceName;
		this.referenceIdentifier = referenceIdentifier;
	}

	public String getReferenceURI()
	{
		return referenceURI;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public String getReferenceIdentifier()
	{
		return referenceIdentifier;
	}
}
