/*
 * A serializable carrier for one barcode element of an artwork's dynamic content, filled through
 * setters. Only uid can be read back through a getter, and toString lists every field. Serializing
 * an instance also serializes the map, list and SourceReferenceType it holds, so those instances
 * must be serializable themselves.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A barcode element of the dynamic content of an artwork, read from its XMP.
 */
public class DynamicBarcodeElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String elementType;
	private String instanceId;
	private String uid;
	private String code;
	private String code2;
	/**
	 * The setter stores the caller's map itself, not a copy, so later changes to that map show
	 * here.
	 */
	private Map<String, String> expectedNumberOfOccurrences;
	private SourceReferenceType sourceReference;
	/**
	 * This list is held by reference too. Use ArtworkElementLocation.clone on each entry to get
	 * locations independent of the caller's.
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

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setCode2(String code2)
	{
		this.code2 = code2;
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
		// Null fields print as "null", and nested values print through their own toString.
		return "DynamicBarcodeElement[elementType=" + elementType + ", instanceId=" + instanceId + ", uid=" + uid + ", code=" + code + ", code2=" + code2 + ", expectedNumberOfOccurrences=" + expectedNumberOfOccurrences + ", sourceReference=" + sourceReference + ", locationList=" + locationList + "]";
	}
}
