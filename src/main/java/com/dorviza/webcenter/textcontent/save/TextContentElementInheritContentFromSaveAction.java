/*
 * Sets which language a text content element inherits its content from and copies that language's
 * current text into it. After a permission check it stores the setting and builds fresh TextData
 * of the parent's type from the source element. It then passes the change on through
 * updateInheritedContent and records the new text as seen by the user. The approval action later
 * queries that record with hasUserSeenLatestTextDataOf.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.List;

public class TextContentElementInheritContentFromSaveAction
		extends TextContentElementSaveAction {

	private static final long serialVersionUID = 2307623831832971949L;

	public static final String TYPE = "TextContentElementInheritContentFromSaveAction";
	
	private static final transient short precedence = 76;	
	
	/**
	 * Defaults to empty, which makes applyTo return after the permission check without changing
	 * anything or reporting success.
	 */
	private String inheritContentFrom = "";
	
	private transient boolean successfullApplied = false;
	
	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext) {
		TextContent textContent = element.getParentContent();
		Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
		Pair<Boolean, ErrorTag> canChange = hasEdit;
		
		// If changing to `None`, also check if has CanManage
		if ("None".equalsIgnoreCase(inheritContentFrom)) {
			Pair<Boolean, ErrorTag> canManage = textContent.canManage();
			// Clearing inheritance with "None" is also allowed with manage rights alone; when both
			// rights are missing, the edit reason is reported.
			if ((hasEdit.getLeft() == false) && (canManage.getLeft() == true)) {
				canChange = canManage;
			}
		}

		if (canChange.getLeft() == false) {
			ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(element.getContentId());
			throw new TextContentSaveFailureException(msg, canChange.getRight());
		}		

		// Returns without success when inheritance is disabled on the parent, so
		// isSuccessFullyApplied stays false.
		if ((!textContent.isAllowInheritContentEnabled()) || !StringUtils.checkForValue(inheritContentFrom)) {
			/* Configuration not enabled or inheritContentFrom is empty */
			return;
		}
		
		element.setInheritContentFrom(inheritContentFrom);
		ContentTextType textType = element.getParentContent().getType();
		
		TextContentElement inheritFromElement = textContent.getElementForLanguage(inheritContentFrom); 
		// When no element exists for that language, the setting is still stored, a version comment
		// written and success reported, but the text is left as it was.
		if (inheritFromElement != null) {
			TextData textDataToInherit = inheritFromElement.getTextData();
			TextData textData = null;
			
			if (ContentTextType.SMARTNAME == textType) {
				TextDataSmartName inheritedTextData = (TextDataSmartName) textDataToInherit;
				// Only the smart name is copied and the status is forced to NOT_RESOLVED; the data
				// is set on the element before resolveSmartText, so resolution works on the
				// element's own data.
				TextDataSmartName smartTextData = TextData.createEmptySmartNameTextData();
				smartTextData.setSmartName(inheritedTextData.getSmartName());
				smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
				textData = smartTextData;
				element.setTextData(textData);
				resolveSmartText(saveContext, element, smartTextData);
			}
			else if (ContentTextType.RICHTEXT == textType) {
				// Rich and plain text copy just the string into a new object, so the element never
				// shares the source's TextData instance.
				textData = TextData.createEmptyRichTextData();
				textData.setTextDataString(textDataToInherit.getTextDataString());
				element.setTextData(textData);
			}
			else {
				textData = TextData.createEmptyPlainTextData();
				textData.setTextDataString(textDataToInherit.getTextDataString());
				element.setTextData(textData);				
			}
			
			//update the Inherited Element with current element inherit-content-from
			List<TextContentElement> processedElements = new ArrayList<>();
			updateInheritedContent(saveContext, processedElements, element);
						
			saveContext.userHasSeenTextData(element.getContentId(), textData);
		}
		
		generateVersionComment("Element Inherit Content From", inheritContentFrom, element.getLanguage());
		
		successfullApplied = true;
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}	

}
