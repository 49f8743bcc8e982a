/*
 * A serializable carrier for one graphic element of an artwork's dynamic content, filled through
 * setters. Only uid can be read back. Serialization needs the held map, list and references to be
 * serializable.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A graphic element of the dynamic content of an artwork, read from its XMP.
 */
public class DynamicGraphicElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String elementType;
	private String instanceId;
	private String uid;
	/**
	 * This has the same type as sourceReference but is a separate field with its own setter, and
	 * toString prints both.
	 */
	private SourceReferenceType graphicElementReference;
	/**
	 * The setter stores the caller's map by reference.
	 */
	private Map<String, String> expectedNumberOfOccurrences;
	private SourceReferenceType sourceReference;
	/**
	 * The setter stores the caller's list by reference.
	 */
	private List<ArtworkElementLocation> locationList;

	public void setElementType(String elementType)
	{
		this.elementType = elementType;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setGraphicElementReference(SourceReferenceType graphicElementReference)
	{
		this.graphicElementReference = graphicElementReference;
	}

	public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences)
	{
		this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
	}

	public void setSourceReference(SourceReferenceType sourceReference)
	{
		this.sourceReference = sourceReference;
	}

	public void setLocationList(List<ArtworkElementLocation> locationList)
	{
		this.locationList = locationList;
	}

	@Override
	public String toString()
	{
		// Nested references and locations print through their own toString, and null values print
		// as "null".
		return "DynamicGraphicElement[elementType=" + elementType + ", instanceId=" + instanceId + ", uid=" + uid + ", graphicElementReference=" + graphicElementReference + ", expectedNumberOfOccurrences=" + expectedNumberOfOccurrences + ", sourceReference=" + sourceReference + ", locationList=" + locationList + "]";
	}
}
