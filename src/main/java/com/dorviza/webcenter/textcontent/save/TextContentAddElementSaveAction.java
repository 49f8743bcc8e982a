/*
 * Adds a new language element to a text content. It checks add rights for the language, requires
 * the save to be based on the latest version, and rejects a language that is already present. It
 * then builds a DRAFT element with fresh text data of the content's type. When inheritance is
 * enabled and the source language has text data, that text or smart name is copied in. The
 * finished text data is stamped with the user's display string and reported to the SaveContext as
 * seen.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextContentAddElementSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = -7092244303660329141L;
	private static final Logger _logger = LogMgr.getLogger(TextContentAddElementSaveAction.class);
	public static final String TYPE = "TextContentAddElementSaveAction";
	private static final transient short precedence = 40;

	private String language;
	private boolean isMaster;
	private String textDataString;
	private String inheritContentFrom;

	private transient boolean successfullApplied = false;

	public TextContentAddElementSaveAction() {
	}

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {
		
		Pair<Boolean, ErrorTag> canAdd = textContent.canAdd(language);
		if(canAdd.getLeft() == true) {
			if (!saveContext.isSaveBasedOnLatestVersion()) {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(textContent.getContentId()));
			}
			// A non-master language cannot join an invariant content; this returns quietly after a
			// warning and leaves the action unapplied instead of throwing.
			if(!isMaster && textContent.isInvariant()){
				_logger.log(Level.WARNING, "Content is marked as invariant and language can not be added to this.");
				return;
			}
			TextContentElement element = textContent.getElementForLanguage(language);
			// A language that already has an element is rejected rather than replaced.
			if(element != null){
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENT_LANG_ALREADY_ADDED.parameterize(language));
			}
			element = new TextContentElement(textContent);
			element.setLanguage(language);
			element.setMaster(this.isMaster);
			element.setCreated(new Date());
			element.setUpdated(new Date());
			element.setInheritContentFrom(this.inheritContentFrom);
			// The element is attached before its text data is built, so getTextData runs with the
			// new element already in the content.
			textContent.addElement(element);
			element.setState(ContentState.DRAFT);

			TextData textData = getTextData(saveContext, textContent, element);
			
			// The user is set after the text data is built, so inherited or initial text also
			// carries the current user's display string.
			textData.setUser(saveContext.getUserDisplayString());
			element.setTextData(textData);

			saveContext.userHasSeenTextData(element.getContentId(), textData);

			successfullApplied = true;
			generateVersionComment("add", textContent.getElementType(), this.language);
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(language));
		}
	}

	/**
	 * Starts from empty text data matching the content type: smart-name, rich-text, or plain for
	 * any other type. It applies textDataString when given and returns early unless inheritance is
	 * enabled.
	 */
	private TextData getTextData(SaveContext saveContext, TextContent textContent,	                         TextContentElement element) {
		TextData textData = null;

		if(ContentTextType.SMARTNAME == textContent.getType()) {
			textData = TextData.createEmptySmartNameTextData();
		} else if(ContentTextType.RICHTEXT == textContent.getType()) {
			textData = TextData.createEmptyRichTextData();
		} else {
			textData = TextData.createEmptyPlainTextData();
		}

		if(textDataString != null)
			textData.setTextDataString(this.textDataString);

		if(!textContent.isAllowInheritContentEnabled())
			return textData;

		else{
			// Inheritance is skipped without error when the source language has no element or no
			// text data, which leaves the initial text in place.
			TextContentElement inheritFromElement = textContent.getElementForLanguage(this.inheritContentFrom);
			if(inheritFromElement != null && inheritFromElement.getTextData() != null){
				TextData textDataToInherit= inheritFromElement.getTextData();
				// For SMARTNAME, both text data objects are cast to TextDataSmartName, and the
				// copied smart name is marked NOT_RESOLVED before it is passed to resolveSmartText
				// with the new element.
				if(ContentTextType.SMARTNAME == textContent.getType()){
					TextDataSmartName inheritedTextData = (TextDataSmartName) textDataToInherit;
					TextDataSmartName smartTextData = (TextDataSmartName) textData;
					smartTextData.setSmartName(inheritedTextData.getSmartName());
					smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
					resolveSmartText(saveContext, element, smartTextData);
				}
				else{
					// For other types, the source string replaces any textDataString given to the
					// action.
					textData.setTextDataString(textDataToInherit.getTextDataString());
				}
				List<TextContentElement> elements = new ArrayList<TextContentElement>();
				updateInheritedContent(saveContext, elements, element);
			}
			return textData;

		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return this.successfullApplied;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}
