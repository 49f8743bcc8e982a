/*
 * Keeps all language elements of one content in a single ordered list, and derives the content
 * state from their states. removeElement, removeTranslationElements and
 * resetTextContentDocumentStatusToDraft recompute the state through computeState. addElement and
 * updateParentContentForElements keep each element's parent link pointing back here.
 * processTypeChange rewrites every element's text data for a new content type and must run while
 * getType still reports the old type. clone gives the copy its own element list and its own cloned
 * elements.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text content: one text in several languages, each language an element. A single text
 * content document holds one (SingleTextContent, root "wcc"); a table content holds one per cell
 * (TableTextContent). Only the annotated fields are written to XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso({SingleTextContent.class})
public abstract class TextContent extends Content implements Iterable<TextContentElement>
{
	private static final long serialVersionUID = -1237418040467305235L;

	@XmlElement(name = TextContentConstants.ELEMENT)
	protected List<TextContentElement> element = new ArrayList<TextContentElement>();

	@XmlAttribute(name = "elementType")
	protected String elementType;

	@XmlAttribute(name = TextContentConstants.STATE)
	@XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
	protected ContentState state = ContentState.DRAFT;

	@XmlAttribute(name = TextContentConstants.UPDATED)
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date updated;

	@XmlAttribute(name = "maxChars")
	protected String maxChars;

	@XmlAttribute(name = "instanceId")
	protected Integer instanceId;

	// Not annotated, so under NONE access this value is not written to XML and is not restored on
	// unmarshalling. The same holds for projectId.
	protected String docVersionId;

	protected String projectId;

	protected transient ElectronicSignatureSettings approvalSignatureSettings;

	/**
	 * The element type, followed by "_" and the instance id when the content has one (a table
	 * cell).
	 */
	@Override
	public String getContentId()
	{
		// For example, elementType "title" with instanceId 3 gives "title_3", and with no instance
		// id it gives just "title".
		if (instanceId == null)
		{
			return elementType;
		}
		return elementType + "_" + instanceId;
	}

	@Override
	public Iterator<TextContentElement> iterator()
	{
		return element.iterator();
	}

	public List<TextContentElement> getElements()
	{
		return element;
	}

	public void addElement(TextContentElement textContentElement)
	{
		// The parent is set before the element joins the list. The content state is not recomputed
		// here; call updateDocumentState to refresh it.
		textContentElement.setParentContent(this);
		element.add(textContentElement);
	}

	public boolean removeElement(TextContentElement textContentElement)
	{
		// Removal matches by equals. The state is recomputed only when an element actually left
		// the list.
		boolean removed = element.remove(textContentElement);
		if (removed)
		{
			updateDocumentState();
		}
		return removed;
	}

	/**
	 * The language code is matched ignoring case; null when no element has it.
	 */
	public TextContentElement getElementForLanguage(String language)
	{
		// A null language never matches. An element whose own language is null never matches
		// either, because equalsIgnoreCase(null) is false.
		if (language == null)
		{
			return null;
		}
		for (TextContentElement textContentElement : element)
		{
			if (language.equalsIgnoreCase(textContentElement.getLanguage()))
			{
				return textContentElement;
			}
		}
		return null;
	}

	public List<TextContentElement> getMasterElements()
	{
		// Builds a fresh list in element order. getTranslationElements below returns exactly the
		// complement.
		List<TextContentElement> masters = new ArrayList<TextContentElement>();
		for (TextContentElement textContentElement : element)
		{
			if (textContentElement.isMaster())
			{
				masters.add(textContentElement);
			}
		}
		return masters;
	}

	public List<TextContentElement> getTranslationElements()
	{
		List<TextContentElement> translations = new ArrayList<TextContentElement>();
		for (TextContentElement textContentElement : element)
		{
			if (!textContentElement.isMaster())
			{
				translations.add(textContentElement);
			}
		}
		return translations;
	}

	protected void removeTranslationElements()
	{
		// Drops every non-master element by equals, then derives the state from the masters that
		// remain.
		element.removeAll(getTranslationElements());
		updateDocumentState();
	}

	@Override
	public boolean contains(TextContentElement textContentElement)
	{
		return element.contains(textContentElement);
	}

	/**
	 * True when the content has master elements and every one of them is approved.
	 */
	@Override
	public boolean isMasterApprovedFor(TextContentElement contentElement)
	{
		List<TextContentElement> masters = getMasterElements();
		// With no masters the result is false, so a content holding only translations is never
		// master-approved.
		if (masters.isEmpty())
		{
			return false;
		}
		for (TextContentElement master : masters)
		{
			if (master.getState() != ContentState.APPROVED)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public Pair<List<String>, List<String>> getMasterAndTransLangsAdded()
	{
		// Languages are listed in element order, and duplicates are kept as they appear.
		List<String> masters = new ArrayList<String>();
		List<String> translations = new ArrayList<String>();
		for (TextContentElement textContentElement : element)
		{
			if (textContentElement.isMaster())
			{
				masters.add(textContentElement.getLanguage());
			}
			else
			{
				translations.add(textContentElement.getLanguage());
			}
		}
		return new Pair<List<String>, List<String>>(masters, translations);
	}

	/**
	 * The state of the content follows its elements: approved when all are approved, rejected
	 * when one is rejected, ready for approval when all are submitted or approved, else draft.
	 */
	@Override
	public void updateDocumentState()
	{
		state = computeState(element);
	}

	// Any rejection wins at once. For example, [APPROVED, APPROVED] gives APPROVED, [APPROVED,
	// READY_FOR_APPROVAL] gives READY_FOR_APPROVAL, and [APPROVED, DRAFT] gives DRAFT. An empty
	// list gives DRAFT.
	static ContentState computeState(List<TextContentElement> elements)
	{
		if (elements.isEmpty())
		{
			return ContentState.DRAFT;
		}
		boolean allApproved = true;
		boolean allSubmitted = true;
		for (TextContentElement textContentElement : elements)
		{
			ContentState elementState = textContentElement.getState();
			if (elementState == ContentState.REJECTED)
			{
				return ContentState.REJECTED;
			}
			allApproved &= elementState == ContentState.APPROVED;
			// APPROVED counts as submitted, so a mix of approved and ready elements still reads as
			// ready for approval.
			allSubmitted &= elementState == ContentState.APPROVED || elementState == ContentState.READY_FOR_APPROVAL;
		}
		if (allApproved)
		{
			return ContentState.APPROVED;
		}
		return allSubmitted ? ContentState.READY_FOR_APPROVAL : ContentState.DRAFT;
	}

	/**
	 * Converts the text data of every element from the current type to the given one. It is
	 * called before the type itself changes.
	 */
	protected void processTypeChange(ContentTextType newType)
	{
		// The current type must be read before the caller switches it, or no conversion would be
		// chosen.
		ContentTextType oldType = getType();
		for (TextContentElement textContentElement : element)
		{
			TextData oldData = textContentElement.getTextData();
			// An element without text data converts from an empty string and ends up with fresh
			// data.
			String text = oldData == null ? "" : oldData.getTextDataString();
			// Markup conversion happens only when crossing between simple and non-simple types.
			// Rich text and smart-name text keep their markup as it is.
			if (oldType == ContentTextType.SIMPLE && newType != ContentTextType.SIMPLE)
			{
				text = ContentUtil.convertSimpleToRichText(text);
			}
			else if (oldType != ContentTextType.SIMPLE && newType == ContentTextType.SIMPLE)
			{
				text = ContentUtil.convertRichToSimpleText(text);
			}
			TextData newData;
			if (newType == ContentTextType.SMARTNAME)
			{
				TextDataSmartName smartData = new TextDataSmartName();
				smartData.setSmartName(text);
				// Text that holds smart names stays unresolved, and its display string keeps the
				// empty default until resolution. Text without smart names is usable as is, so it
				// is marked resolved at once.
				if (SmartNameEncoding.STANDARD.containsSmartName(text))
				{
					smartData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
				}
				else
				{
					smartData.setTextDataString(text);
					smartData.setStatus(TextDataResolvedStatus.RESOLVED);
				}
				newData = smartData;
			}
			else
			{
				newData = new TextDataNormal();
				newData.setTextDataString(text);
			}
			// The original creation date and author carry over, while the update time becomes now.
			// Without this, every element would look newly created by nobody.
			if (oldData != null)
			{
				newData.setCreated(oldData.getCreated());
				newData.setUser(oldData.getUser());
			}
			newData.setUpdated(new Date());
			textContentElement.setTextData(newData);
		}
	}

	public void clearTextContentElementComments()
	{
		for (TextContentElement textContentElement : element)
		{
			textContentElement.getComments().clear();
		}
	}

	/**
	 * Moves every element back to draft; with clearComments the elements that were moved lose
	 * their comments.
	 */
	public void resetTextContentDocumentStatusToDraft(boolean clearComments)
	{
		for (TextContentElement textContentElement : element)
		{
			// Elements already in draft are left alone and keep their comments, even when
			// clearComments is true.
			if (textContentElement.getState() != ContentState.DRAFT)
			{
				textContentElement.setState(ContentState.DRAFT);
				if (clearComments)
				{
					textContentElement.getComments().clear();
				}
			}
		}
		// Every element is now a draft, so the content state becomes DRAFT.
		updateDocumentState();
	}

	/**
	 * The content smart references used in the smart-name texts of the elements.
	 */
	@Override
	public Set<SmartName> getSmartReferences()
	{
		// A set, so a reference used in several languages or several times appears once, as judged
		// by SmartName equality.
		Set<SmartName> references = new HashSet<SmartName>();
		for (TextContentElement textContentElement : element)
		{
			if (textContentElement.getTextData() instanceof TextDataSmartName)
			{
				String smartNameString = ((TextDataSmartName) textContentElement.getTextData()).getSmartName();
				for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(smartNameString))
				{
					// Only smart-name parts named like the content smart reference entry are
					// collected. Plain string parts and other smart names are skipped.
					if (part.isSmartNamePart() && SmartNameDictionary.CONTENT_SMART_REFERENCE.getName().equals(part.getAsSmartName().getName()))
					{
						references.add(part.getAsSmartName());
					}
				}
			}
		}
		return references;
	}

	/**
	 * {"en": [locations ...], ...} for the elements that have a location list.
	 */
	@Override
	public String getLocationListAsJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		for (TextContentElement textContentElement : element)
		{
			// Languages without a location list are omitted, and a content with none gives "{}".
			// If two elements share a language, the later put replaces the earlier one.
			if (textContentElement.getLocationList() != null)
			{
				json.put(textContentElement.getLanguage(), new JSONArray(textContentElement.getLocationList()));
			}
		}
		return json.toString();
	}

	@Override
	public void updateParentContentForElements()
	{
		for (TextContentElement textContentElement : element)
		{
			// Needed after unmarshalling, because JAXB fills the element list directly and
			// bypasses addElement, so the parent links are not set.
			textContentElement.setParentContent(this);
		}
	}

	public boolean isHidden()
	{
		return false;
	}

	public void setHidden(boolean isHidden)
	{
	}

	@Override
	public String getElementType()
	{
		return elementType;
	}

	@Override
	public void setElementType(String elementType)
	{
		this.elementType = elementType;
	}

	@Override
	public ContentState getState()
	{
		return state;
	}

	public void setState(ContentState state)
	{
		// Sets the state without touching the elements, so the next updateDocumentState overwrites
		// it with the derived value.
		this.state = state;
	}

	@Override
	public Date getUpdated()
	{
		return updated;
	}

	public void setUpdated(Date updated)
	{
		this.updated = updated;
	}

	public String getMaxChars()
	{
		return maxChars;
	}

	public void setMaxChars(String maxChars)
	{
		this.maxChars = maxChars;
	}

	@Override
	public Integer getInstanceId()
	{
		return instanceId;
	}

	public void setInstanceId(Integer instanceId)
	{
		this.instanceId = instanceId;
	}

	@Override
	public String getDocVersionId()
	{
		return docVersionId;
	}

	@Override
	public void setDocVersionId(String docVersionId)
	{
		this.docVersionId = docVersionId;
	}

	@Override
	public String getProjectId()
	{
		return projectId;
	}

	@Override
	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public ElectronicSignatureSettings getApprovalSignatureSettings()
	{
		return approvalSignatureSettings;
	}

	@Override
	public void setApprovalSignatureSettings(ElectronicSignatureSettings esSettings)
	{
		this.approvalSignatureSettings = esSettings;
	}

	/**
	 * The elements are cloned too and attached to the clone.
	 */
	@Override
	public TextContent clone() throws CloneNotSupportedException
	{
		TextContent clone = (TextContent) super.clone();
		// Each element is cloned with the new content as its parent. Replacing the list keeps the
		// clone and the original from sharing one element list.
		List<TextContentElement> elements = new ArrayList<TextContentElement>();
		for (TextContentElement textContentElement : element)
		{
			elements.add(textContentElement.clone(clone));
		}
		clone.element = elements;
		return clone;
	}
}
