/*
 * Static helpers for text and table content: copying template settings onto content, converting
 * rich text to plain text and back, checking master and translation texts before a merge or reuse,
 * comparing artwork text with library text, and building or reading save-action JSON. Text
 * comparisons follow a shared route: rich and smart-name text goes through PCMRichTextFormatter to
 * plain text, which the caller then trims, lowercases or whitespace-collapses as needed.
 * Validation outcomes are reported as ContentMergeReuseEnum codes. The class keeps no static state
 * between calls.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.ContentMergeReuseEnum;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedSmartObject;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class ContentUtil {

	/**
	 * Copies settings from the template onto the source content in place, and does nothing if
	 * either is null. With a map that fails CollectionUtils.checkForValue every property is
	 * copied; otherwise a property is copied only when its key maps to true, so a missing or false
	 * key leaves the source unchanged. Example: {"type": true, "layout": false} only calls
	 * updateType.
	 */
	public static void applyContentTemplate(Content templateContentDocument, Content sourceContentDocument, Map<String, Boolean> contentPropertyMap) {

		if (null != templateContentDocument && null != sourceContentDocument) {
			if (!CollectionUtils.checkForValue(contentPropertyMap)) {
				applyContentTemplateAllProperties(templateContentDocument, sourceContentDocument);
			} else { // if properties to be applied are checked

				if (contentPropertyMap.get("approvaltype") != null && contentPropertyMap.get("approvaltype").booleanValue()) { //$NON-NLS-1$
					sourceContentDocument.setApprovalType(templateContentDocument.getApprovalType());
				}
				if (contentPropertyMap.get("type") != null && contentPropertyMap.get("type").booleanValue()) {//$NON-NLS-1$ //$NON-NLS-2$
					sourceContentDocument.updateType(templateContentDocument.getType());
				}
				if (contentPropertyMap.get("allowInheritContent") != null && contentPropertyMap.get("allowInheritContent").booleanValue()) {//$NON-NLS-1$ //$NON-NLS-2$
					sourceContentDocument.setAllowInheritContent(templateContentDocument.isAllowInheritContentEnabled());
					// inheritContentFrom is read only inside the allowInheritContent branch and
					// only when the template enables inheritance, so selecting it alone copies
					// nothing.
					if (contentPropertyMap.get("inheritContentFrom") != null && contentPropertyMap.get("inheritContentFrom").booleanValue()
							&& templateContentDocument.isAllowInheritContentEnabled()) {//$NON-NLS-1$ //$NON-NLS-2$
						sourceContentDocument.setInheritContentFrom(templateContentDocument.getInheritContentFrom());
					}
				}

				// Search source and auto-suggest are copied only for a SMARTNAME template,
				// whatever the source's type.
				if (templateContentDocument.getType().equals(ContentTextType.SMARTNAME)) {
					if (contentPropertyMap.get("searchsource") != null && contentPropertyMap.get("searchsource").booleanValue()) {//$NON-NLS-1$ //$NON-NLS-2$
						sourceContentDocument.setSearchSource(templateContentDocument.getSearchSource());
					}
					if (contentPropertyMap.get("autosuggest") != null && contentPropertyMap.get("autosuggest").booleanValue()) {//$NON-NLS-1$ //$NON-NLS-2$
						sourceContentDocument.setAutoSuggest(templateContentDocument.isAutoSuggestEnabled());
					}
				}
				if (contentPropertyMap.get("permission") != null && contentPropertyMap.get("permission").booleanValue()) {//$NON-NLS-1$
					// Clearing before addAll makes the source permissions an exact copy of the
					// template's, not a union.
					sourceContentDocument.getPermission().clear();
					sourceContentDocument.getPermission().addAll(templateContentDocument.getPermission());
				}
				if (contentPropertyMap.get("maxchars") != null && contentPropertyMap.get("maxchars").booleanValue()) {//$NON-NLS-1$
					// Character limit and layout are copied only when both documents are
					// TextContent, or both are TableContent; mixed types are skipped without
					// error.
					copyTextContentCharacterLimit(templateContentDocument, sourceContentDocument);
				}
				if (contentPropertyMap.get("layout") != null && contentPropertyMap.get("layout").booleanValue()) {//$NON-NLS-1$
					copyTableContentLayout(templateContentDocument, sourceContentDocument);
				}
			}
		}
	}

	/**
	 * Same copy as the selective branch with every key selected, including the same SMARTNAME and
	 * inheritance conditions.
	 */
	private static void applyContentTemplateAllProperties(Content templateContentDocument, Content sourceContentDocument) {
		sourceContentDocument.setApprovalType(templateContentDocument.getApprovalType());
		sourceContentDocument.updateType(templateContentDocument.getType());
		sourceContentDocument.setAllowInheritContent(templateContentDocument.isAllowInheritContentEnabled());
		if (templateContentDocument.isAllowInheritContentEnabled()) {
			sourceContentDocument.setInheritContentFrom(templateContentDocument.getInheritContentFrom());
		}
		if (templateContentDocument.getType().equals(ContentTextType.SMARTNAME)) {
			sourceContentDocument.setSearchSource(templateContentDocument.getSearchSource());
			sourceContentDocument.setAutoSuggest(templateContentDocument.isAutoSuggestEnabled());
		}
		sourceContentDocument.getPermission().clear();
		sourceContentDocument.getPermission().addAll(templateContentDocument.getPermission());
		copyTextContentCharacterLimit(templateContentDocument, sourceContentDocument);
		copyTableContentLayout(templateContentDocument, sourceContentDocument);
	}

	/**
	 * The template's maxChars replaces the source's only when both are TextContent.
	 */
	private static void copyTextContentCharacterLimit(Content templateContentDocument, Content sourceContentDocument) {
		if (sourceContentDocument instanceof TextContent && templateContentDocument instanceof TextContent) {
			TextContent sourceTemplateTextContent = (TextContent) templateContentDocument;
			TextContent sourceTextContent = (TextContent) sourceContentDocument;
			sourceTextContent.setMaxChars(sourceTemplateTextContent.getMaxChars());
		}
	}

	/**
	 * Layout type and layout are copied together, and only when both are TableContent.
	 */
	private static void copyTableContentLayout(Content templateContentDocument, Content sourceContentDocument) {
		if (sourceContentDocument instanceof TableContent && templateContentDocument instanceof TableContent) {
			TableContent sourceTemplateTableContent = (TableContent) templateContentDocument;
			TableContent sourceTableContent = (TableContent) sourceContentDocument;
			sourceTableContent.setLayoutType(sourceTemplateTableContent.getLayoutType());
			sourceTableContent.setLayout(sourceTemplateTableContent.getLayout());
		}
	}

	/**
	 * Turns a pipe-separated delimiter list into a regex alternation of literal delimiters. A
	 * literal pipe is written as "|||"; each occurrence becomes a single separator, and a quoted
	 * pipe is put first. The text \n stands for a line break and becomes \r?\n, so both LF and
	 * CRLF match; every other delimiter is wrapped with Pattern.quote. Null or empty input gives
	 * "". Example: a|||\n becomes \Q|\E|\Qa\E|\r?\n.
	 */
	public static String getEscapedDelimiterString(String delimiters) {
		if (!StringUtils.checkForValue(delimiters)) {
			return "";
		}
		boolean hasPipe = false;
		if (delimiters.indexOf("|||") >= 0) {
			delimiters = delimiters.replace("|||", "|");
			hasPipe = true;
		}
		String[] delimitersArray = delimiters.split("\\|");
		List<String> delimitersList = Arrays.asList(delimitersArray);
		List<String> newList = new ArrayList<String>(delimitersList);
		StringBuffer delimiterbuffer = new StringBuffer();
		if (hasPipe) {
			delimiterbuffer = delimiterbuffer.append(Pattern.quote("|")+"|");
		}
		for (String delimiter : newList) {
			// Empty parts, for example from a leading or doubled pipe, add nothing.
			if (delimiter.length() > 0) {
				if (delimiter.equals("\\n")) {
					delimiterbuffer = delimiterbuffer.append("\\r?\\n");
				} else {
					delimiterbuffer = delimiterbuffer.append(Pattern.quote(delimiter));
				}
				delimiterbuffer = delimiterbuffer.append("|");
			}
		}
		// Drops the trailing | left by the last appended alternative.
		return delimiterbuffer.substring(0, delimiterbuffer.length() - 1);
	}

	/**
	 * Uses " * " as the marker for list items in the plain-text output.
	 */
	public static String convertRichToSimpleText(String richText) {
		PCMRichTextFormatter richTextFormatter = new PCMRichTextFormatter();
		String simpleText = richTextFormatter.convertRichToSimpleText(richText, " * ");
		return simpleText;
	}

	public static String convertRichToSimpleText(String richText, String listItemSymbol) {
		// A null marker falls back to the default " * " instead of reaching the formatter.
		if (listItemSymbol == null) {
			return convertRichToSimpleText(richText);
		} else {
			PCMRichTextFormatter richTextFormatter = new PCMRichTextFormatter();
			String simpleText = richTextFormatter.convertRichToSimpleText(richText, listItemSymbol);
			return simpleText;
		}
	}

	/**
	 * XML-escapes first so user text such as a<b is not read as markup. It then turns each LF or
	 * CRLF into <br>, wraps the result in body and p, and passes it through cleanTextDataString.
	 * Example: "a<b", newline, "c" becomes <body><p>a&lt;b<br>c</p></body> before cleaning.
	 */
	public static String convertSimpleToRichText(String simpleText) {
		String richTextString = StringEscapeUtils.escapeXml(simpleText);
		richTextString = richTextString.replaceAll("\\r?\\n{1}", "<br>");
		richTextString = "<body><p>" + richTextString + "</p></body>";
		richTextString = PCMRichTextFormatter.cleanTextDataString(richTextString, false, false);
		return richTextString;
	}

	/**
	 * Returns "" for text that isEmpty treats as empty, otherwise the input unchanged, so rich
	 * text with markup but no plain text is reduced to "".
	 */
	public static String handleTextForEmpty(String textDataString, String contentTextType) {
		if (isEmpty(textDataString, contentTextType)) {
			return "";
		}
		return textDataString;
	}

	/**
	 * Empty means the raw string fails StringUtils.checkForValue. For any type that getEnumFor
	 * does not map to SIMPLE, it also means the plain-text conversion fails that check, so rich
	 * text whose markup yields no plain text counts as empty.
	 */
	public static Boolean isEmpty(String textDataString, String contentTextType) {
		Boolean result = !StringUtils.checkForValue(textDataString);
		if (result) {
			return result;
		}
		if (ContentTextType.SIMPLE != ContentTextType.getEnumFor(contentTextType)) {
			result = !StringUtils.checkForValue(convertRichToSimpleText(textDataString));
		}
		return result;
	}

	/**
	 * Builds a value-to-number map from attributes whose whole name is LOCALE_ followed by digits
	 * and whose value is non-empty; other attributes are ignored. Example: LOCALE_3 = "fr" gives
	 * "fr" -> "3". When two attributes share a value, the later one wins.
	 */
	public static Map<String, String> initLocaleInfoMapAttr(Vector<? extends BaseAttrValue> attrValueList) {
		Map<String, String> localeInfoMap = new TreeMap<String, String>();
		for (BaseAttrValue attrValue : attrValueList) {
			String name = attrValue.getAttribute().getName();
			String value = attrValue.getValueAsString();
			Pattern pattern = Pattern.compile("(LOCALE_)[0-9]+"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(name);
			if (matcher.matches() && StringUtils.checkForValue(value)) {
				localeInfoMap.put(value, name.replace("LOCALE_", ""));
			}
		}
		return localeInfoMap;
	}

	/**
	 * Inverse of initLocaleInfoMapAttr, keyed by the number, so LOCALE_3 = "fr" gives "3" -> "fr".
	 * The TreeMap sorts keys as strings, so "10" comes before "2".
	 */
	public static Map<String, String> getLocalelangMap(Vector<? extends BaseAttrValue> attrValueList) {
		Map<String, String> localeInfoMap = new TreeMap<String, String>();
		for (BaseAttrValue attrValue : attrValueList) {
			String name = attrValue.getAttribute().getName();
			String value = attrValue.getValueAsString();
			Pattern pattern = Pattern.compile("(LOCALE_)[0-9]+"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(name);
			if (matcher.matches() && StringUtils.checkForValue(value)) {
				localeInfoMap.put(name.replace("LOCALE_", ""), value); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return localeInfoMap;
	}

	/**
	 * Requires exactly one master element with text. No master element, or one whose normalized
	 * text is empty, gives NO_MASTER_TEXT, and more than one gives MULTIPLE_MASTER_TEXT. Otherwise
	 * the result is NO_ERROR paired with the text as convertRichToSimple leaves it: trimmed,
	 * lowercased and optionally whitespace-collapsed.
	 */
	public static Pair<ContentMergeReuseEnum, String> validateMasterElement(TextContent content, boolean isIgnoreWhiteSpace) {
		List<TextContentElement> masterLangElements = content.getMasterElements();
		if (masterLangElements.isEmpty()) {
			return new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.NO_MASTER_TEXT, null);
		} else if (masterLangElements.size() > 1) {
			return new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.MULTIPLE_MASTER_TEXT, null);
		} else if (masterLangElements.size() == 1) {
			TextContentElement langElement = masterLangElements.iterator().next();
			String contentText = convertRichToSimple(langElement, isIgnoreWhiteSpace);
			if (!StringUtils.checkForValue(contentText)) {
				return new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.NO_MASTER_TEXT, null);
			} else {
				return new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.NO_ERROR, contentText);
			}
		}
		return new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.UNKNOWN_ERROR, null);
	}

	/**
	 * Normalizes an element's text for validation, choosing plain or rich handling from the parent
	 * content's type. Unlike getSimpleText, it always lowercases and does not call fixSpaces.
	 * Example with isIgnoreWhiteSpace: "  Hello\n  World " gives "hello world".
	 */
	private static String convertRichToSimple(TextContentElement langElement, boolean isIgnoreWhiteSpace) {
		String contentText = "";
		if (langElement.getParentContent().getType() != ContentTextType.RICHTEXT && langElement.getParentContent().getType() != ContentTextType.SMARTNAME) {
			contentText = langElement.getTextData().getTextDataString().trim();
		} else {
			contentText = convertRichToSimpleText(langElement.getTextData().getTextDataString()).trim();
		}
		contentText = contentText.toLowerCase();
		if (isIgnoreWhiteSpace) {
			contentText = contentText.replaceAll("\\s+", " ");
		}
		return contentText;
	}

	/**
	 * Returns one result per translation element, in element order: NO_TRANSLATION_TEXT with null
	 * for empty text, else NO_ERROR with the element's language. With no translation elements the
	 * list is empty.
	 */
	public static List<Pair<ContentMergeReuseEnum, String>> validateTransElement(TextContent content, boolean isIgnoreWhiteSpace) {
		List<Pair<ContentMergeReuseEnum, String>> resultsList = new ArrayList<Pair<ContentMergeReuseEnum, String>>();
		List<TextContentElement> transLangElements = content.getTranslationElements();
		if (!transLangElements.isEmpty()) {
			for (TextContentElement langElement : transLangElements) {
				String contentText = convertRichToSimple(langElement, isIgnoreWhiteSpace);
				Pair<ContentMergeReuseEnum, String> elementPair = null;
				if (!StringUtils.checkForValue(contentText)) {
					elementPair =  new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.NO_TRANSLATION_TEXT, null);
				} else {
					elementPair = new Pair<ContentMergeReuseEnum, String>(ContentMergeReuseEnum.NO_ERROR, langElement.getLanguage());
				}
				resultsList.add(elementPair);
			}
		}
		return resultsList;
	}

	/**
	 * Compares each artwork language with the library. Artwork languages with empty text are
	 * skipped, and a language that is missing or empty in the library marks the library for
	 * update. The first language whose text differs stops the loop, and a difference outranks any
	 * update need. Example, ignoring case: artwork en "Hello" and fr "Bonjour" against library en
	 * "hello" with no fr gives UPDATE_LIB_CONTENT.
	 */
	public static ContentMergeReuseEnum processMatchingContentFromLibrary(TextContent libraryTextContent, TextContent artworkTextContent, boolean isIgnoreCase,
			boolean isIgnoreWhiteSpace) {
		boolean hasInconsistentLanguage = false;
		boolean isLibraryContentRequireUpdate = false;
		// fetch latest content from artwork content
		for (TextContentElement artworkContentLanguageElement : artworkTextContent.getElements()) {
			String artworkContentText = getSimpleText(artworkTextContent, artworkContentLanguageElement, true);
			if (!StringUtils.checkForValue(artworkContentText)) {
				// Empty artwork text means not to check further
				continue;
			} else {
				TextContentElement libraryContentLanguageElement = libraryTextContent.getElementForLanguage(artworkContentLanguageElement.getLanguage());
				if (null == libraryContentLanguageElement) { // library dont have that language
					isLibraryContentRequireUpdate = true;
					continue;
				}
				String libraryContentText = getSimpleText(libraryTextContent, libraryContentLanguageElement, true);
				// Both texts are already trimmed by getSimpleText; collapsing inner whitespace
				// runs here lets "a  b" match "a b".
				if (isIgnoreWhiteSpace) {
					artworkContentText = artworkContentText.replaceAll("\\s+", " ");
					libraryContentText = libraryContentText.replaceAll("\\s+", " ");
				}
				boolean isSameText = (isIgnoreCase ? libraryContentText.equalsIgnoreCase(artworkContentText) : libraryContentText.equals(artworkContentText));

				// Checked before isSameText is used, so an empty library text counts as needing an
				// update, never as inconsistent.
				if (!StringUtils.checkForValue(libraryContentText)) {
					// Library that have empty text means require update
					isLibraryContentRequireUpdate = true;
					continue;
				}

				if (!isSameText) { // Exist in library but have different text means inconsistent
					hasInconsistentLanguage = true;
					break;
				}
			}

		}
		if (hasInconsistentLanguage) {
			return ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION;
		} else if (isLibraryContentRequireUpdate) {
			return ContentMergeReuseEnum.UPDATE_LIB_CONTENT;
		}
		return ContentMergeReuseEnum.NO_ERROR;
	}

	/**
	 * Returns an element's plain text, with plain or rich handling chosen from the given content's
	 * type rather than the element's parent. Plain types pass through fixSpaces; rich and
	 * smart-name text is converted with the default " * " list marker. Case is kept.
	 */
	public static String getSimpleText(Content content, TextContentElement langElement, boolean trimText) {
		String contentText = "";
		if (content.getType() != ContentTextType.RICHTEXT && content.getType() != ContentTextType.SMARTNAME) {
			contentText = langElement.getTextData().getTextDataString();
			contentText = PCMRichTextFormatter.fixSpaces(contentText);
		} else {
			contentText = convertRichToSimpleText(langElement.getTextData().getTextDataString());
		}
		if (trimText) {
			contentText = contentText.trim();
		}
		return contentText;
	}

	/**
	 * Deserialize the JSON array to ContentSaveAction object
	 * 
	 * @param saveActionsJsonArray
	 * @return List of ContentSaveAction
	 */
	public static List<ContentSaveAction> deserializeSaveActions(String saveActionsJsonArray) {

		// A new Gson is built on each call, with custom adapters for the save action type, the
		// content enums, TextData and Date.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ContentSaveAction.class, new ContentSaveActionDesirializer());
		gsonBuilder.registerTypeAdapter(ContentTextType.class, new ContentTextTypeDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentLayoutType.class, new ContentLayoutTypeDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentApprovalType.class, new ContentApprovalDeserialiser());
		gsonBuilder.registerTypeAdapter(ContentState.class, new ContentStateDeserialiser());
		gsonBuilder.registerTypeAdapter(TextData.class, new TextDataDeserialiser());
		// Dates arrive as a JSON number of milliseconds since the epoch.
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return new Date(json.getAsLong());
			}
		});
		Gson gson = gsonBuilder.create();

		// The TypeToken keeps the List element type, which erasure would otherwise lose, so each
		// entry is read through the ContentSaveAction adapter.
		return gson.fromJson(saveActionsJsonArray, new TypeToken<List<ContentSaveAction>>() {
		}.getType());
	}

	/**
	 * Builds one approval save action as JSON, using the SaveActionJSONConstant key names. The
	 * affected element is contentId_langCode, so content 1234 with "fr" gives "1234_fr", and the
	 * new state is "signed-off".
	 */
	public static JSONObject provideApprovalJson(TextContent content, long textDataTimeStamp, String langCode, String username, String encodedPassword) {

		JSONObject approveElementJSON = new JSONObject();

		String libraryAffectedElement = content.getContentId() + "_" + langCode; //$NON-NLS-1$

		approveElementJSON.put(SaveActionJSONConstant.AFFECTED_TEXTCONTENT.getValue(), content.getElementType());
		approveElementJSON.put(SaveActionJSONConstant.AFFECTED_TEXTCONTENT_ELEMENT.getValue(), libraryAffectedElement);
		approveElementJSON.put(SaveActionJSONConstant.NEW_STATE.getValue(), SaveActionJSONConstant.APPROVED.getValue());
		approveElementJSON.put(SaveActionJSONConstant.TYPE.getValue(), SaveActionJSONConstant.APPROVAL_ACTION.getValue());
		// The action's time stamp is one more than the given text-data time stamp; the += changes
		// only the local parameter.
		approveElementJSON.put(SaveActionJSONConstant.TIMESTAMP.getValue(), textDataTimeStamp += 1);

		// Username and encoded password are added only when the approval signature settings ask
		// for a password recheck, that is, for any recheck type other than NONE.
		if (content.getApprovalSignatureSettings().getRecheckType() != SSOPasswordRecheckType.NONE) {
			approveElementJSON.put(SaveActionJSONConstant.ENCODEDPASSWORD.getValue(), encodedPassword);
			approveElementJSON.put(SaveActionJSONConstant.USERNAME.getValue(), username);
		}

		return approveElementJSON;
	}

	/**
	 * JSON key names and action type names used in save-action JSON; APPROVED holds a state value
	 * rather than a key.
	 */
	public enum SaveActionJSONConstant {
		AFFECTED_TEXTCONTENT("affectedTextContent"), LANGUAGE("language"), IS_MASTER("isMaster"), TYPE("type"), TIMESTAMP("timeStamp"), TEXTDATA_STRING(
				"textDataString"), AFFECTED_TEXTCONTENT_ELEMENT("affectedTextContentElement"), ON_MASTER("onMaster"), TEXT_TYPE("textType"), STATUS("status"), SMART_NAME(
				"smartName"), CONTENT("content"), NEW_TEXTDATA("newTextData"), RESOLVE("resolve"), ID("id"), VALUE("value"), RESOLVED_SMART_OBJECTS("resolvedSmartObjects"), NEW_TEXTTYPE(
				"newTextType"), OLD_TEXTTYPE("oldTextType"), ADD_ELEMENT_ACTION("TextContentAddElementSaveAction"), TEXTDATA_ACTION("TextContentElementTextDataSaveAction"), SMARTNAME_RESOLVE_ACTION(
				"TextContentElementSmartNameResolveAction"), CONTENT_TEXTTYPE_ACTION("ContentTextTypeSaveAction"), APPROVED("signed-off"), NEW_STATE("newState"), APPROVAL_ACTION(
				"TextContentElementApprovalSaveAction"), ENCODEDPASSWORD("encodedPassword"), USERNAME("username");

		private String value;

		private SaveActionJSONConstant(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

	}

	/**
	 * Updating the SmartObject In textDataSmartName Object
	 * 
	 * @param resolvedSmartTextJson
	 * @param textDataSmartName
	 */
	public static void updateSmartObjects(JSONObject resolvedSmartTextJson, TextDataSmartName textDataSmartName, Map<String, String> docRefIdInstMap,
			ReferenceDocExpiryInfo referenceDocExpiryInfo) {
		// Replaces the element's resolved smart objects with one entry per JSON key except
		// "resolve", keeping each key and its string value as given.
		ArrayList<TextDataResolvedSmartObject> resolvedSmartObjects = new ArrayList<TextDataResolvedSmartObject>();
		Iterator<?> resolvedKeys = resolvedSmartTextJson.keys();
		while (resolvedKeys.hasNext()) {
			String key = (String) resolvedKeys.next();
			String value = resolvedSmartTextJson.getString(key);
			if (!key.equals(ContentUtil.SaveActionJSONConstant.RESOLVE.getValue())) {
				// Keys are colon-separated. For a content smart reference with at least three
				// parts, the third part is looked up in docRefIdInstMap to find a document
				// version; for example, "<reference name>:x:42" looks up "42".
				String[] args = key.split(":"); //$NON-NLS-1$
				String docVersionId = null;
				Date expiryDate = null;
				if (docRefIdInstMap != null && args.length > 2 && args[0].equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {
					docVersionId = docRefIdInstMap.get(args[2]);
					// An expiry date is set only when referenceDocExpiryInfo lists that version.
					// Otherwise it stays null, and the version also stays null when the map is
					// null or the key is not such a reference.
					if (referenceDocExpiryInfo != null && referenceDocExpiryInfo.getDocVersionIds().contains(docVersionId)) {
						expiryDate = referenceDocExpiryInfo.getReferenceDocExpiryDetails(docVersionId).getExpiryDate();
					}
				}
				resolvedSmartObjects.add(new TextDataResolvedSmartObject(key, value, docVersionId, expiryDate));
			}
		}
		textDataSmartName.setResolvedSmartObjects(resolvedSmartObjects);
	}

	/**
	 * Hashes normalized text together with the language, so texts that differ only in case,
	 * spacing or rich markup hash alike. Rich and smart-name text is converted and trimmed, then
	 * all text is lowercased, passed through fixSpaces, whitespace-collapsed and trimmed. Example:
	 * SIMPLE "Hello  World" and "hello world" with the same language give equal hashes, namely 31
	 * * (31 * 7 + language hash) + text hash, with 0 for a null language.
	 */
	public static int hashCodeForString(final String content, final ContentTextType contentType, final String language) {
		int hash = 7;
		String xContent = content;
		if (contentType == ContentTextType.RICHTEXT || contentType == ContentTextType.SMARTNAME) {
			xContent = convertRichToSimpleText(xContent).trim();
		}
		xContent = xContent.toLowerCase();
		xContent = PCMRichTextFormatter.fixSpaces(xContent);
		xContent = xContent.replaceAll("\\s+", " ");
		xContent = xContent.trim();
		hash = 31 * hash + (language == null ? 0 : language.hashCode());
		hash = 31 * hash + (xContent == null ? 0 : xContent.hashCode());
		return hash;
	}

}
