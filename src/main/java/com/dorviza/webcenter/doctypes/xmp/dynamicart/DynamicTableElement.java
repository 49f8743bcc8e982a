/*
 * A serializable carrier for one table element of an artwork's dynamic content: its group, its
 * standard and the copy elements it contains, along with the occurrence, source and location data
 * the other element types also carry. Only uid can be read back. All collections are stored as
 * passed.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A structured copy (table) element of the dynamic content of an artwork, read from its XMP, with its copy elements.
 */
public class DynamicTableElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String elementType;
	private String instanceId;
	private String uid;
	private String group;
	private String standard;
	/**
	 * This is a Collection, so order is whatever the caller's collection gives. The setter keeps
	 * the caller's instance, not a copy.
	 */
	private Collection<DynamicCopyElement> copyElements;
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

	public void setGroup(String group)
	{
		this.group = group;
	}

	public void setStandard(String standard)
	{
		this.standard = standard;
	}

	public void setCopyElements(Collection<DynamicCopyElement> copyElements)
	{
		this.copyElements = copyElements;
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
		// copyElements prints each DynamicCopyElement through its toString, bodies included, so
		// the string grows with the table's text.
		return "DynamicTableElement[elementType=" + elementType + ", instanceId=" + instanceId + ", uid=" + uid + ", group=" + group + ", standard=" + standard + ", copyElements=" + copyElements + ", expectedNumberOfOccurrences=" + expectedNumberOfOccurrences + ", sourceReference=" + sourceReference + ", locationList=" + locationList + "]";
	}
}
