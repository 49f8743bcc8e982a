package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selection of content from a version, with unified structure for comparison against other versions or artwork
 *
 */
public class ComparableContentSet implements Iterable<ComparableContentEntry>
{
	private List<ComparableContentEntry> contentEntries = new ArrayList<>();

	/**
	 * Builds the set from WebCenter doc ref contents. Text and table documents are told apart by
	 * class, while images, symbols and barcode are told apart by doc type string. The instance id
	 * becomes the instance sequence.
	 */
	public ComparableContentSet(Map<String, DocumentReferenceContents> srcDocRefContents)
	{
		for(String docRefName : srcDocRefContents.keySet())
		{
			DocumentReferenceContents docRefContents = srcDocRefContents.get(docRefName);
			// Order restarts at 0 for every doc ref, so entries from different doc refs can share
			// the same order value.
			int order = 0;
			for(ReferencedContentDocument refContentDoc : docRefContents)
			{
				ComparableContentEntry entry;
				if(refContentDoc instanceof ReferencedTextContentDocument)
				{
					ReferencedTextContentDocument refTextContentDoc = (ReferencedTextContentDocument)refContentDoc;
					entry = new ComparableTextContentEntry(refTextContentDoc.getTextContent(), refContentDoc.getDocRefId(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties(), refContentDoc.getRequiredAttributes());
				}
				else if(refContentDoc instanceof ReferencedTableContentDocument)
				{
					ReferencedTableContentDocument refTableContentDoc = (ReferencedTableContentDocument)refContentDoc;
					entry = new ComparableTableContentEntry(refTableContentDoc.getTableContent(), refContentDoc.getDocRefId(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties(), refContentDoc.getRequiredAttributes());
				}
				else if(refContentDoc.getDocType().equals("images"))
				{
					entry = new ComparableImageContentEntry(refContentDoc.getRequiredAttributes(), refContentDoc.getDocVersionId(), refContentDoc.getDocRefId(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties());
				}
				else if(refContentDoc.getDocType().equals("symbols"))
				{
					entry = new ComparableSymbolContentEntry(refContentDoc.getRequiredAttributes(), refContentDoc.getDocVersionId(), refContentDoc.getDocRefId(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties());
				}
				else if(refContentDoc.getDocType().equals("barcode"))
				{
					entry = new ComparableBarcodeContentEntry(refContentDoc.getRequiredAttributes(), refContentDoc.getDocVersionId(), refContentDoc.getDocRefId(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties());
				}
				else
				{
					entry = new ComparableContentEntry(refContentDoc.getDocVersionId(), refContentDoc.getDocRefId(), refContentDoc.getDocType(), docRefName, refContentDoc.getInstanceId(), order, refContentDoc.getReferenceProperties(), refContentDoc.getRequiredAttributes());
				}
				addContent(entry);
				
				order++;
			}
		}
	}
	
	/**
	 * Builds the set from artwork. Unlike the doc ref constructor, order runs across all elements
	 * and is never reset, and no entry gets a doc ref name.
	 */
	public ComparableContentSet(ArtworkData artworkData, Map<String, String> localeMapping)
	{
		int order = 0;
		for(Map.Entry<String,ArtworkElement> artworkElementEntry : artworkData.getArtworkElements().entrySet())
		{
			ArtworkElement artworkElement = artworkElementEntry.getValue();
			ComparableContentEntry entry;
			if("text".equals(artworkElement.getDocType()))
			{
				// get min WC language string for every WC locale
				Map<String,String> localeContentMap = artworkElement.getContentLocale();
				Map<String,String> langContentMap = new HashMap<>();
				// Several locales that map to the same lang code overwrite each other, so only the
				// last one iterated survives.
				for(String locale : localeContentMap.keySet())
				{
					String langCode = localeMapping.get(locale);	// TODO, option where local mapping is unknown?
					langContentMap.put(langCode, localeContentMap.get(locale));
				}
				
				entry = new ComparableTextContentEntry(artworkElement.getVersionIdentifier(), langContentMap, artworkElement.getElementType(), artworkElement.getInstanceId(), order);
			}
			else if("table".equals(artworkElement.getDocType()))
			{
				ArtworkTableElement artworkTableElement = (ArtworkTableElement)artworkElement;
				entry = new ComparableTableContentEntry(artworkTableElement.getTextElementLocaleMap(), artworkElement.getVersionIdentifier(), artworkElement.getInstanceId(), order, localeMapping);
			}
			else if("images".equals(artworkElement.getDocType()))
			{
				ArtworkGraphicsElement artworkGraphicElement = (ArtworkGraphicsElement)artworkElement;
				// for matching with WC use the reference URI, which is the most unique
				entry = new ComparableImageContentEntry(artworkGraphicElement.getReferenceURI(), artworkElement.getVersionIdentifier(), artworkElement.getInstanceId(), order);
			}
			else if("symbols".equals(artworkElement.getDocType()))
			{
				ArtworkGraphicsElement artworkGraphicElement = (ArtworkGraphicsElement)artworkElement;
				// for matching with WC use source name first which is the most unique, fallback to reference identifier if no source name
				String sourceName = artworkGraphicElement.getSourceName();
				if(!StringUtils.checkForValue(sourceName)) sourceName = artworkGraphicElement.getReferenceIdentifier();
				entry = new ComparableSymbolContentEntry(sourceName, artworkElement.getVersionIdentifier(), artworkElement.getInstanceId(), order);
			}
			else if("barcode".equals(artworkElement.getDocType()))
			{
				ArtworkBarcodeElement artworkBarcodeElement = (ArtworkBarcodeElement)artworkElement;
				entry = new ComparableBarcodeContentEntry(artworkBarcodeElement.getElementType(), artworkBarcodeElement.getCode(), artworkBarcodeElement.getCode2(), artworkElement.getVersionIdentifier(), artworkElement.getInstanceId(), order);
			}
			else
				entry = new ComparableContentEntry(artworkElement.getVersionIdentifier(), null, artworkElement.getDocType(), null, artworkElement.getInstanceId(), order, null, null);
			addContent(entry);
			
			order++;
		}
	}

	/**
	 * Get matching entries in this set for the src entry (usually not from this set)
	 * - in case of artwork element, docRefName is unknown, so set to null, also multiple entries can match
	 */
	public List<? extends ComparableContentEntry> getMatching(ComparableContentEntry entry, String docRefName)
	{
		// For text, the docRefName argument is used. For every other type, the entry's own doc ref
		// name is used and the argument is ignored.
		List<? extends ComparableContentEntry> entries;
		if("text".equals(entry.getDocType()))
		{
			// if type is text, match also by element type which is optional, so find all entries and match by element type afterwards
			ComparableTextContentEntry textEntry = (ComparableTextContentEntry)entry;
			entries = getTextContentEntriesFor(docRefName, textEntry.getElementType(), textEntry.getInstanceSequence());
		}
		else
			entries = getContentEntriesFor(entry.getDocRefName(), entry.getDocType(), entry.getInstanceSequence());
		return entries;
	}
	
	/**
	 * Retrieve content for specific docref and type and/or instance sequence
	 * @param docRefName
	 * @param docType
	 * @param instanceSequence
	 * @return matching entries
	 */
	public List<ComparableContentEntry> getContentEntriesFor(String docRefName, String docType, String instanceSequence)
	{
		// Each null argument acts as a wildcard. An entry with a null doc ref name matches any
		// requested doc ref, so artwork entries match every doc ref. The result is always a new
		// list, empty when nothing matches.
		ArrayList<  ComparableContentEntry> candidates = new ArrayList<ComparableContentEntry>();
		for(ComparableContentEntry entry : this)
		{
			String entryDocRefName = entry.getDocRefName();
			if(docRefName != null && entryDocRefName != null && !docRefName.equals(entryDocRefName)) 		continue;
			if(docType != null && !entry.getDocType().equals(docType))			continue;
			if(instanceSequence != null && !instanceSequence.equals(entry.getInstanceSequence())) continue;
			candidates.add(entry); 
		}
		return candidates;
	}
	
	/**
	 * Retrieve all text entries with specified text element type and optional docref name and instance sequence
	 * @param docRefName
	 * @param elementType
	 * @param instanceSequence
	 * @return text entries
	 */
	public List<ComparableTextContentEntry> getTextContentEntriesFor(String docRefName, String elementType, String instanceSequence)
	{
		// The cast below relies on every entry with doc type "text" being a
		// ComparableTextContentEntry.
		List<ComparableContentEntry> candidates = getContentEntriesFor(docRefName, "text", instanceSequence);
		List<ComparableTextContentEntry> textCandidates = new ArrayList<>();
		for(ComparableContentEntry entry : candidates)
		{
			ComparableTextContentEntry textEntry = (ComparableTextContentEntry)entry;
			// *special* filter on element type if specified
			if(elementType != null)
			{
				if(elementType.equals(textEntry.getElementType())) textCandidates.add(textEntry);
			}
			else
				textCandidates.add(textEntry);
		}
		return textCandidates;
	}

	/**
	 * The sequence is generated before the entry is added, so the entry never counts against
	 * itself.
	 */
	public void addContent(ComparableContentEntry entry)
	{
		// add with autogenerated instance sequence where needed based on other entries in the same doc ref for same type
		if(!StringUtils.checkForValue(entry.getInstanceSequence()))
			autoGenerateInstanceSequence(entry);

		contentEntries.add(entry);
	}
	
	/**
	 * Takes the lowest sequence number not used by any existing entry of
	 * the same doc ref and type (and element type, for text). For example, existing "1" then "2"
	 * gives "3", and no existing entries give "1".
	 */
	public void autoGenerateInstanceSequence(ComparableContentEntry entry)
	{
		List<? extends ComparableContentEntry> otherEntries;
		// in case of text, take element type into account for auto-generation of instance sequence
		if("text".equals(entry.getDocType()))
		{
			ComparableTextContentEntry textEntry = (ComparableTextContentEntry)entry;
			otherEntries = getTextContentEntriesFor(textEntry.getDocRefName(), textEntry.getElementType(), null);
		}
		else
			otherEntries = getContentEntriesFor(entry.getDocRefName(), entry.getDocType(), null);
		
		Set<String> usedSequences = new HashSet<>();
		for(ComparableContentEntry existingTextEntry : otherEntries)
			usedSequences.add(existingTextEntry.getInstanceSequence());
		int autoInstanceSequence = 1;
		while(usedSequences.contains(Integer.toString(autoInstanceSequence)))
			autoInstanceSequence++;
		entry.setAutoInstanceSequence(Integer.toString(autoInstanceSequence));
	}
	
	public Set<String> getDocRefNames()
	{
		// Can contain null when artwork entries are present, since they have no doc ref name.
		Set<String> docRefNames = new HashSet<>();
		for(ComparableContentEntry entry : this)
			docRefNames.add(entry.getDocRefName());
		
		return docRefNames;
	}
	
	
	/**
	 * Returns the live iterator of the internal list, so remove() changes this set.
	 */
	@Override
	public Iterator<ComparableContentEntry> iterator()
	{
		return contentEntries.iterator();
	}
}
