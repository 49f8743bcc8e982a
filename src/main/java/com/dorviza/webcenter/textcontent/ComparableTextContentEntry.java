package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For text content, contains content for each language, with support for element type
 */
public class ComparableTextContentEntry extends ComparableContentEntry implements Iterable<Map.Entry<String,String>>
{
	/**
	 * The content and state maps are keyed by lang code. Both constructors fill them with the same
	 * keys.
	 */
	private String elementType;		// e.g. on pack, in list
	private Map<String,String> langContentMap = new HashMap<>();
	private Map<String,ContentState> langStatusMap = new HashMap<>();
	
	/**
	 * Constructor from WebCenter content representation
	 * @param textContent
	 * @param docRefId
	 * @param docRefName
	 * @param instanceSequence
	 * @param order
	 * @param requiredAttributes 
	 * @param referenceProperties 
	 */
	public ComparableTextContentEntry(TextContent textContent, String docRefId, String docRefName, String instanceSequence, int order, Map<String, BaseAttrValue> referenceProperties, Map<String, String> requiredAttributes)
	{
		super(textContent.getDocVersionId(), docRefId, "text", docRefName, instanceSequence, order, referenceProperties, requiredAttributes);
		
		elementType = textContent.getElementType();
		
		// If a language occurs twice, the later element overwrites the earlier text and state.
		for(TextContentElement element : textContent)
		{
			langContentMap.put(element.getLanguage(), element.getTextData().getTextDataString());
			langStatusMap.put(element.getLanguage(), element.getState());
		}
	}
	
	/**
	 * Constructor from ArtworkData representation
	 * @param id (version or artwork identifier)
	 * @param langContentStrings
	 * @param elementType
	 * @param instanceSequence
	 * @param order
	 */
	public ComparableTextContentEntry(String id, Map<String,String> langContentStrings, String elementType, String instanceSequence, int order)
	{
		super(id, null, "text", null, instanceSequence, order, null,null);
		
		this.elementType = elementType;
		// The caller's map is kept as is, so later changes to it show up in this entry.
		this.langContentMap = langContentStrings;
		
		for(String langCode : langContentMap.keySet())
			langStatusMap.put(langCode, ContentState.DRAFT);	// artwork has no state, make default draft
	}

	public String getElementType()
	{
		return elementType;
	}

	public void setElementType(String elementType)
	{
		this.elementType = elementType;
	}

	public String getText(String langCode)
	{
		return langContentMap.get(langCode);
	}
	
	public ContentState getState(String langCode)
	{
		return langStatusMap.get(langCode);
	}
	
	/**
	 * Returns a live view of the keys, not a copy.
	 */
	public Set<String> getLangCodes()
	{
		return langContentMap.keySet();
	}
	
	@Override
	public Iterator<Map.Entry<String, String>> iterator()
	{
		return langContentMap.entrySet().iterator();
	}
	
	/**
	 * Only REMOVED and ADDED produce elements; any other type gives an empty list. REMOVED fills
	 * the target side of each delta and ADDED fills the source side.
	 */
	public List<DeltaTextElement> asDeltaTextElements(DeltaTextElement.Type type)
	{
		List<DeltaTextElement> deltas = new ArrayList<>();
		for(Map.Entry<String,String> entry : langContentMap.entrySet())
		{
			if(type == DeltaTextElement.Type.REMOVED)
				deltas.add(new DeltaTextElement(entry.getKey(), DeltaTextElement.Type.REMOVED, null, null, entry.getValue(), langStatusMap.get(entry.getKey())));
			else if(type == DeltaTextElement.Type.ADDED)
				deltas.add(new DeltaTextElement(entry.getKey(), DeltaTextElement.Type.ADDED, entry.getValue(), langStatusMap.get(entry.getKey()), null, null));
		}
		return deltas;
	}
	
	/**
	 * This entry is the source and the argument is the target. A language present only in the
	 * target gives REMOVED, and one present only in the source gives ADDED. Texts are compared
	 * after conversion to simple text, so differences that exist only in the rich formatting count
	 * as UNCHANGED.
	 */
	public List<DeltaTextElement> compareTextElements(ComparableTextContentEntry target)
	{
		List<DeltaTextElement> deltas = new ArrayList<>();
		// for every lang code in source where text + state exists, check 
		// - target also has an equivalent entry (then check same text element)
		// - target has no entry, then add as new target text element
		
		// combine all lang code's from src and target so we don't miss languages that only exist in target, matching is else one-sided from src->target
		HashSet<String> langCodes = new HashSet<>();	// combine all langcodes from src and target in case other side doesn't contain a matching langcode
		langCodes.addAll(getLangCodes());
		langCodes.addAll(target.getLangCodes());
		
		for(String langCode : langCodes)
		{
			String srcText = getText(langCode);
			String targetText = target.getText(langCode);

			ContentState srcState = getState(langCode);
			ContentState targetState = target.getState(langCode);
			if(srcText == null && targetText != null)
				deltas.add(new DeltaTextElement(langCode, DeltaTextElement.Type.REMOVED, null, null, targetText, targetState));
			else if(srcText != null && targetText == null)
				deltas.add(new DeltaTextElement(langCode, DeltaTextElement.Type.ADDED, srcText, srcState, null, null));
			else
			{
				// TODO: mode were compare is on rich text rather than simple text
				String srcSimpleText = ContentUtil.convertRichToSimpleText(srcText);
				String targetSimpleText = ContentUtil.convertRichToSimpleText(targetText);	// TODO, is simpletext uniform enough to compare?
				if(!srcSimpleText.equals(targetSimpleText))
					deltas.add(new DeltaTextElement(langCode, DeltaTextElement.Type.CHANGED, srcText, srcState, targetText, targetState));
				else
					deltas.add(new DeltaTextElement(langCode, DeltaTextElement.Type.UNCHANGED, srcText, srcState, targetText, targetState));
			}
		}
		
		return deltas;
	}
}
