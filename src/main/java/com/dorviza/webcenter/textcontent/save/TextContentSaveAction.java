/*
 * Applies a save action to a TextContent either directly or, when given a TableContent, to the
 * text content in the table whose content id equals affectedTextContent, and stamps the updated
 * date on the content it was given. Subclasses supply the actual change through the abstract
 * applyTo(TextContent, SaveContext). Two helpers support them. updateInheritedContent copies an
 * element's text data to sibling elements that inherit from its language, following chains
 * recursively. resolveSmartText builds a JSON request from a smart name string, resolves it
 * through the SaveContext and writes the resolved text, status and smart objects back into the
 * TextDataSmartName.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Base class for save actions whose data is the data of a {@link TextContent}, applied either
 * to the text content directly or to the matching text content inside a {@link TableContent}.
 */
public abstract class TextContentSaveAction extends ContentSaveAction {

	private static final long serialVersionUID = 7900600153847204604L;

	private static final Logger _logger = LogMgr.getLogger(TextContentSaveAction.class);

	/**
	 * Content id of the target text content when the action is applied to a table; if no text
	 * content in the table has this id, the save fails with TEXTCONTENT_NOT_PART_OF_TABLE.
	 */
	private String affectedTextContent;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		if (content instanceof TextContent) {
			TextContent textContent = (TextContent) content;
			applyTo(textContent, saveContext);
			// The date is stamped only after the subclass change has run, so a change that throws
			// leaves the old date.
			textContent.setUpdated(new Date());
		} else if (content instanceof TableContent) {
			TableContent tableContent = (TableContent) content;
			TextContent matchedTextContent = null;

			// Find the affected text content inside table by id
			for (TextContent textContent : tableContent) {
				// The search stops at the first text content with a matching id.
				if (textContent.getContentId().equals(affectedTextContent)) {
					matchedTextContent = textContent;
					break;
				}
			}
			if (matchedTextContent != null) {
				applyTo(matchedTextContent, saveContext);
				// For a table, the updated date goes on the table itself, not on the matched text
				// content.
				tableContent.setUpdated(new Date());
				return content;
			} else {
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENT_NOT_PART_OF_TABLE
						.parameterize(affectedTextContent));
			}
		}
		return content;
	}

	public abstract void applyTo(TextContent textContent, SaveContext saveContext);

	/**
	 * processedElements is shared across the recursion as a visited list, so each sibling gets its
	 * data copied at most once. For example, with elements EN, DE inheriting from "en" and AT
	 * inheriting from "de", a call for EN copies EN into DE, then recurses from DE and copies DE
	 * into AT. An element whose inherit source is "None" is only recorded. A null inheritedElement
	 * does nothing.
	 */
	protected void updateInheritedContent(SaveContext saveContext, List<TextContentElement> processedElements,
			TextContentElement inheritedElement) {
		if (inheritedElement == null) {
			return;
		}
		List<TextContentElement> allElements = inheritedElement.getParentContent().getElements();
		// When the processed list already equals all elements of the parent content, no sibling
		// can still need an update.
		if (allElements.equals(processedElements))
			return;
		ContentTextType textType = inheritedElement.getParentContent().getType();
		for (final TextContentElement element : allElements) {
			if (element.equals(inheritedElement))
				continue;
			if (processedElements.contains(element))
				continue;
			if ("None".equalsIgnoreCase(element.getInheritContentFrom())) {
				processedElements.add(element);
				// just want to have a record of the elements been processed
			} else {
				// The language match ignores case, so "EN" and "en" count as the same source.
				if (inheritedElement.getLanguage().equalsIgnoreCase(element.getInheritContentFrom())) {
					processedElements.add(element);
					TextData textDataToInherit = inheritedElement.getTextData();
					TextData textData = null;
					// Each inheriting element gets a fresh TextData of the parent's text type, not
					// the source object itself. A smart name is copied unresolved so that
					// resolveSmartText resolves it again for this element's own language.
					if (ContentTextType.SMARTNAME == textType) {

						TextDataSmartName inheritedTextData = (TextDataSmartName) textDataToInherit;
						TextDataSmartName smartTextData = TextData.createEmptySmartNameTextData();
						smartTextData.setSmartName(inheritedTextData.getSmartName());
						smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
						textData = smartTextData;
						element.setTextData(textData);
						resolveSmartText(saveContext, element, smartTextData);
					} else if (ContentTextType.RICHTEXT == textType) {
						textData = TextData.createEmptyRichTextData();
						textData.setTextDataString(textDataToInherit.getTextDataString());
						element.setTextData(textData);
					} else {
						textData = TextData.createEmptyPlainTextData();
						textData.setTextDataString(textDataToInherit.getTextDataString());
						element.setTextData(textData);
					}
					// The new data is reported to the save context under the inheriting element's
					// id, before its own heirs are updated.
					saveContext.userHasSeenTextData(element.getContentId(), textData);
					updateInheritedContent(saveContext, processedElements, element);
				}
			}
		}
	}

	/**
	 * Only data whose status is not RESOLVED is resolved, and only when it has a smart name.
	 * Already resolved data just gets its smart objects cleared when the smart name is null or
	 * encodes no smart name. Project and doc version ids come from the enclosing table when the
	 * element belongs to a table cell.
	 */
	protected void resolveSmartText(SaveContext saveContext, TextContentElement element, TextDataSmartName newTextDataSmartName) {

		Content parentContent = element.getParentContent();
		if (parentContent instanceof TableTextContent) {
			TableContent tableContent = ((TableTextContent) parentContent).getParentTable();
			parentContent = tableContent;
		}
		
		TextDataResolvedStatus ResolvedStatus = newTextDataSmartName.getStatus();
		if (!ResolvedStatus.equals(TextDataResolvedStatus.RESOLVED)) {

			String toBeResolved = newTextDataSmartName.getSmartName();
			if (toBeResolved != null) {

				// The request always carries the whole string under "resolve". Each content smart
				// reference is also added under its full name.
				JSONObject toBeResolvedSmartReferences = new JSONObject();
				toBeResolvedSmartReferences.put("resolve", toBeResolved);
				if (SmartNameEncoding.STANDARD.containsSmartName(toBeResolved)) {
					StringBuffer newSmartNameString = new StringBuffer();
					for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(toBeResolved)) {
						if (part.isSmartNamePart()) {
							SmartName smartName = part.getAsSmartName();
							if (part.getAsSmartName().getName()
									.equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
									|| part.getAsSmartName().getName()
											.equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
								// A reference with exactly two arguments gets a third, "CURRLANG_"
								// plus the element's language, for example "CURRLANG_de". The
								// part's argument list is changed in place, so both the reference
								// entry and the rebuilt string carry it.
								if (part.getAsSmartName().getArguments().size() == 2) {
									part.getAsSmartName().getArguments().add("CURRLANG_" + element.getLanguage());
								}
								toBeResolvedSmartReferences.put(part.getAsSmartName().getFullName(),
										SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName)); 
							}
							newSmartNameString = newSmartNameString.append(SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(smartName));
						} else if (part.isTextPart()) {
							String text = "";
							// Text parts are escaped before re-encoding. A part without a value
							// adds nothing.
							if (StringUtils.checkForValue(part.getAsText())) {
								text = SmartNameEncoding.STANDARD.escapeString(part.getAsText());
							}
							newSmartNameString = newSmartNameString.append(text);
						}
					}
					// "resolve" is replaced by the string rebuilt from the parts, which now
					// includes the added language arguments.
					toBeResolvedSmartReferences.put("resolve",newSmartNameString);
					
				} 
				String smartTextToBeResolvedJSON = toBeResolvedSmartReferences.toString();
				try {
					String resolved = saveContext.resolveSmartText(saveContext.getUserIdentity(),
							saveContext.getUserId(), parentContent.getProjectId(), parentContent.getDocVersionId(), 0,
							null, false, true, SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE,
							smartTextToBeResolvedJSON);
					// An empty resolver result, or an empty "resolve" value, leaves text and
					// status as they were.
					if (StringUtils.checkForValue(resolved)) {
						JSONObject resolvedSmartTextJson = new JSONObject(resolved);
						if (resolvedSmartTextJson.has("resolve") && !resolvedSmartTextJson.isNull("resolve")) {
							String resolvedText = resolvedSmartTextJson.getString("resolve");
							if (StringUtils.checkForValue(resolvedText)) {
								newTextDataSmartName.setTextDataString(resolvedText);
								newTextDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
								
								// Updating resolvedSmartObjects to set it on textdatasmartname object								
								Map<String, String> docRefIdInstMap = saveContext.getReferencedDocIds(parentContent.getDocVersionId(), "SMART_TEXT_REFERENCES");
								ReferenceDocExpiryInfo referenceDocExpiryInfo = saveContext.getContentExpiryInfo(parentContent.getDocVersionId());
								// The smart objects are rebuilt from the resolved JSON together
								// with the document's smart text references and expiry info.
								ContentUtil.updateSmartObjects(resolvedSmartTextJson, newTextDataSmartName, docRefIdInstMap, referenceDocExpiryInfo);
								
								// Run the smart name resolve action on the resolved text data
								TextContentElementSmartNameResolveAction smartNameResolveAction = new TextContentElementSmartNameResolveAction();								
								smartNameResolveAction.textContentElementSmartNameResolveActionHelper(element, saveContext,newTextDataSmartName, false);
							} 
						} else {
							// A response without a usable "resolve" entry marks the data
							// FAILED_RESOLVE with empty text.
							newTextDataSmartName.setTextDataString("");
							newTextDataSmartName.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);														
						}
					}
				} catch (Exception e) {
					newTextDataSmartName.setTextDataString("");
					newTextDataSmartName.setStatus(TextDataResolvedStatus.FAILED_RESOLVE);
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		} else {
			String toBeResolved = newTextDataSmartName.getSmartName();
			if (toBeResolved == null || !SmartNameEncoding.STANDARD.containsSmartName(toBeResolved)) {
				newTextDataSmartName.setResolvedSmartObjects(new ArrayList<>());
			}
		}
	}
}
