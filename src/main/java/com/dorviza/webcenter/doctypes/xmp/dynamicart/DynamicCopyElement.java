/*
 * A serializable carrier for one text element of an artwork's dynamic content: the body with its
 * locale, a placement-only flag, expected occurrences, a source reference and its places on the
 * artwork. Only uid and localeId have getters. The other values show only in toString.
 * DynamicTableElement holds collections of these.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A copy (text) element of the dynamic content of an artwork, read from its XMP.
 */
public class DynamicCopyElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String elementType;
	private String instanceId;
	private String uid;
	private String localeId;
	private String body;
	/**
	 * This is a primitive, so it is false until setForPlacementOnly(true) is called and it can
	 * never be null.
	 */
	private boolean forPlacementOnly;
	/**
	 * The setter keeps the caller's map by reference, without copying it.
	 */
	private Map<String, String> expectedNumberOfOccurrences;
	private SourceReferenceType sourceReference;
	/**
	 * The setter keeps the caller's list by reference; its ArtworkElementLocation entries are the
	 * caller's own instances.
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

	public String getLocaleId()
	{
		return localeId;
	}

	public void setLocaleId(String localeId)
	{
		this.localeId = localeId;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setForPlacementOnly(boolean forPlacementOnly)
	{
		this.forPlacementOnly = forPlacementOnly;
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
		// The whole body goes into the string, so long text makes long output. A null locale or
		// body prints as "null".
		return "DynamicCopyElement[elementType=" + elementType + ", instanceId=" + instanceId + ", uid=" + uid + ", localeId=" + localeId + ", body=" + body + ", forPlacementOnly=" + forPlacementOnly + ", expectedNumberOfOccurrences=" + expectedNumberOfOccurrences + ", sourceReference=" + sourceReference + ", locationList=" + locationList + "]";
	}
}
