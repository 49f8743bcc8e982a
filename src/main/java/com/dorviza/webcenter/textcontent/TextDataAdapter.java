/*
 * Converts text data to and from a flat form that JAXB can bind, in both directions. unmarshal
 * picks the subclass by whether a smartName element is present, then copies the shared fields; for
 * smart-name text it also copies the status and the resolved objects. marshal does the reverse and
 * writes the smart-name parts only for TextDataSmartName instances. The two nested classes only
 * carry fields, and their annotations take the attribute and element names from
 * TextContentConstants.
 */
package com.dorviza.webcenter.textcontent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Maps the text data of an element to its XML form. A smartName child marks smart-name text
 * data; without it the text data is normal.
 */
public class TextDataAdapter extends XmlAdapter<TextDataAdapter.AdaptedTextData, TextData>
{
	/**
	 * With field access, JAXB reads and writes these fields directly, so no getters or setters are
	 * needed. The two dates go through DateAdapter as attributes, while value and smartName are
	 * child elements.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class AdaptedTextData
	{
		@XmlAttribute(name = TextContentConstants.CREATED)
		@XmlJavaTypeAdapter(DateAdapter.class)
		protected Date created;

		@XmlAttribute(name = TextContentConstants.UPDATED)
		@XmlJavaTypeAdapter(DateAdapter.class)
		protected Date updated;

		@XmlAttribute(name = TextContentConstants.USER)
		protected String user;

		@XmlAttribute(name = TextContentConstants.DELEGATE)
		protected String delegate;

		@XmlAttribute(name = TextContentConstants.STATUS)
		protected String status;

		@XmlElement(name = TextContentConstants.VALUE)
		protected String value;

		@XmlElement(name = TextContentConstants.SMARTNAME)
		protected String smartName;

		/**
		 * All resolved objects sit inside one wrapper element, one child element each. A null list
		 * writes no wrapper, and marshal relies on that to leave out an empty list.
		 */
		@XmlElementWrapper(name = TextContentConstants.RESOLVED_SMART_OBJECTS)
		@XmlElement(name = TextContentConstants.RESOLVED_SMART_OBJECT)
		protected List<AdaptedResolvedSmartObject> resolvedSmartObjects;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class AdaptedResolvedSmartObject
	{
		@XmlAttribute(name = TextContentConstants.ID)
		protected String id;

		@XmlAttribute(name = TextContentConstants.DOC_VERSION_ID)
		protected String resolvedDocVersion;

		@XmlAttribute(name = TextContentConstants.RESOLVED_EXPIRY_DATE)
		@XmlJavaTypeAdapter(DateAdapter.class)
		protected Date expiryDate;

		@XmlElement(name = TextContentConstants.VALUE)
		protected String value;
	}

	@Override
	public TextData unmarshal(AdaptedTextData adapted)
	{
		if (adapted == null)
		{
			return null;
		}
		TextData textData;
		// Presence decides the type, not content. An empty smartName element still gives
		// TextDataSmartName. A missing one gives TextDataNormal, and any status or resolved
		// objects in the XML are then dropped.
		if (adapted.smartName != null)
		{
			TextDataSmartName smartTextData = new TextDataSmartName();
			smartTextData.setSmartName(adapted.smartName);
			// A missing or unknown status attribute makes toEnum return null, which falls back to
			// NOT_RESOLVED, so the status set here is never null.
			TextDataResolvedStatus status = TextDataResolvedStatus.toEnum(adapted.status);
			smartTextData.setStatus(status == null ? TextDataResolvedStatus.NOT_RESOLVED : status);
			if (adapted.resolvedSmartObjects != null)
			{
				for (AdaptedResolvedSmartObject object : adapted.resolvedSmartObjects)
				{
					// Each XML entry becomes a new object, appended to the list the new
					// TextDataSmartName already holds.
					smartTextData.getResolvedSmartObjects().add(new TextDataResolvedSmartObject(object.id, object.value, object.resolvedDocVersion, object.expiryDate));
				}
			}
			textData = smartTextData;
		}
		else
		{
			textData = new TextDataNormal();
		}
		// These shared fields are copied after the branch, so both subclasses get them.
		textData.setTextDataString(adapted.value);
		textData.setCreated(adapted.created);
		textData.setUpdated(adapted.updated);
		textData.setUser(adapted.user);
		textData.setDelegate(adapted.delegate);
		return textData;
	}

	@Override
	public AdaptedTextData marshal(TextData textData)
	{
		if (textData == null)
		{
			return null;
		}
		AdaptedTextData adapted = new AdaptedTextData();
		adapted.value = textData.getTextDataString();
		adapted.created = textData.getCreated();
		adapted.updated = textData.getUpdated();
		adapted.user = textData.getUser();
		adapted.delegate = textData.getDelegate();
		if (textData instanceof TextDataSmartName)
		{
			TextDataSmartName smartTextData = (TextDataSmartName) textData;
			adapted.smartName = smartTextData.getSmartName();
			// A null status writes no attribute, and reading that back gives NOT_RESOLVED.
			adapted.status = smartTextData.getStatus() == null ? null : smartTextData.getStatus().getValue();
			// The list is only created when there is an entry. An empty list therefore writes no
			// wrapper, and reading that back leaves the new object's own empty list.
			if (!smartTextData.getResolvedSmartObjects().isEmpty())
			{
				adapted.resolvedSmartObjects = new ArrayList<AdaptedResolvedSmartObject>();
				for (TextDataResolvedSmartObject object : smartTextData.getResolvedSmartObjects())
				{
					AdaptedResolvedSmartObject adaptedObject = new AdaptedResolvedSmartObject();
					adaptedObject.id = object.getId();
					adaptedObject.value = object.getValue();
					adaptedObject.resolvedDocVersion = object.getResolvedDocVersion();
					adaptedObject.expiryDate = object.getExpiryDate();
					adapted.resolvedSmartObjects.add(adaptedObject);
				}
			}
		}
		return adapted;
	}
}
