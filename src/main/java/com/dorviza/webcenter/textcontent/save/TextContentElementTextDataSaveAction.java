/*
 * Applies a user's edited text to one text content element. applyTo checks edit rights and that
 * the user has seen the element's latest text, creates text data matching the parent type if none
 * exists, then updates it by text type: rich text is cleaned before comparing, simple text is
 * compared raw, and smart-name data goes through updateSmartTextData followed by resolveSmartText.
 * Afterwards it clears the element's inheritance source, calls updateInheritedContent when the
 * parent allows inheritance, requests a revision increment for master elements, and on any change
 * stamps user, delegate and time and records that the user has seen the new data.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Save Action that can be applied to a TextContentElement with the purpose to
 * change the values of the textdata
 */
public class TextContentElementTextDataSaveAction extends TextContentElementSaveAction
{
	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentElementTextDataSaveAction";

	/**
	 * Lower than the 50 used by the smart-name resolve action in this package; returned by
	 * getPrecedence.
	 */
	private static final transient short precedence = 45;

	private static final Logger _logger = LogMgr.getLogger(TextContentElementTextDataSaveAction.class);

	private TextData newTextData;

	private transient boolean incrementRevision = false;

	/**
	 * Set by whichever type branch ran; a rich text or simple element keeps false when its text is
	 * unchanged.
	 */
	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext)
	{
		// Both guards throw before any data is touched, so a refused save leaves the element as it
		// was; the error tag from canEdit is passed along with the failure.
		Pair<Boolean, ErrorTag> canEdit = element.canEdit();
		if (!canEdit.getLeft())
		{
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(element.getContentId()), canEdit.getRight());
		}
		if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId()))
		{
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_EDIT_NOT_LATEST.parameterize(element.getContentId()));
		}

        TextContent parentContent = element.getParentContent();
		TextData textData = element.getTextData();
		// Missing text data is created from the parent's type and attached before any comparison,
		// so the branches below always have an object to update.
		if (null == textData) {
			if (ContentTextType.SMARTNAME == parentContent.getType()) {
				textData = new TextDataSmartName();
			} else {
				textData = new TextDataNormal();
			}
			element.setTextData(textData);
		}

		if (ContentTextType.RICHTEXT == parentContent.getType())
		{
			String newTextDataString = newTextData.getTextDataString();
			newTextDataString = PCMRichTextFormatter.cleanTextDataString(newTextDataString, false, false);
			// Only the incoming string is cleaned; the stored string is compared as it is.
			if (!textData.getTextDataString().equals(newTextDataString)) {
				textData.setTextDataString(newTextDataString);
				successfullApplied = true;
			}

		}
		else if (ContentTextType.SIMPLE == parentContent.getType())
		{
			String newTextDataString = newTextData.getTextDataString();
			if (!textData.getTextDataString().equals(newTextDataString))
			{
				textData.setTextDataString(newTextDataString);
				successfullApplied = true;
			}
		}
		else if (ContentTextType.SMARTNAME == parentContent.getType())
		{

			if (newTextData instanceof TextDataSmartName && textData instanceof TextDataSmartName)
			{
				TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
				TextDataSmartName textDataSmartName = (TextDataSmartName) textData;
				// Success comes only from updateSmartTextData; resolveSmartText runs afterwards
				// even when nothing changed.
				successfullApplied = updateSmartTextData(saveContext, newTextDataSmartName, textDataSmartName);
				resolveSmartText(saveContext, element, textDataSmartName);
			}
			// the existing text data is not a TextDataSmartName, so it is
			// replaced by a new one filled from the incoming data
			else if (newTextData instanceof TextDataSmartName)
			{
				TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
				// The new instance is attached to the element before it is filled, so the element
				// holds it even if updateSmartTextData throws.
				TextDataSmartName textDataSmartName = new TextDataSmartName();

				element.setTextData(textDataSmartName);
				successfullApplied = updateSmartTextData(saveContext, newTextDataSmartName, textDataSmartName);
				resolveSmartText(saveContext, element, textDataSmartName);

				_logger.log(Level.SEVERE,
						"The targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
			}
			else
			{
				// The incoming data is not smart-name data either, so the element is reset to an
				// empty smart-name instance and the save counts as applied.
				TextDataSmartName elementTextData = new TextDataSmartName();
				element.setTextData(elementTextData);

				_logger.log(Level.SEVERE,
						"The passend and targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
				successfullApplied = true;
			}
		}


		// Set after every edit, even when the text did not change.
		element.setInheritContentFrom("None");

		// Handle update event in case of allow inherit
		if (parentContent.isAllowInheritContentEnabled())
		{
			// updateInheritedContent starts from an empty list.
			List<TextContentElement> elements = new ArrayList<>();
			updateInheritedContent(saveContext, elements, element);
		}

		// The revision flag depends only on the master state, not on whether the text changed.
		if (element.isMaster())
		{
			// if we are saving a master, increment the revision
			incrementRevision = true;
		}

		if (successfullApplied)
		{
			// Re-read from the element, because the smart-name branches may have replaced the
			// instance read earlier.
			textData = element.getTextData();
			textData.setUser(saveContext.getUserDisplayString());
			// A delegate display string is written only when the delegate user name has a value.
			if (StringUtils.checkForValue(saveContext.getDelegateUserName()))
			{
				textData.setDelegate(saveContext.getDelegateUserDisplayString());
			}
			textData.setUpdated(new Date());
			element.setUpdated(new Date());
			// Records the stored data as seen by this user for this content id.
			saveContext.userHasSeenTextData(element.getContentId(), textData);
		}

		// Generated on every call, whether or not anything changed.
		generateVersionComment("content", null, element.getContentId());
	}

	/**
	 * Returns true when the cleaned incoming smart name or the status differs from the stored one.
	 * A changed string that still holds smart names clears the resolved text and sets
	 * NOT_RESOLVED; a changed string with none is taken as final text with the incoming text and
	 * RESOLVED. An unchanged string with a different status also clears the text and sets
	 * NOT_RESOLVED.
	 */
	private boolean updateSmartTextData(SaveContext saveContext, TextDataSmartName newTextDataSmartName, TextDataSmartName textDataSmartName) {
		boolean isSuccessfullApplied = false;
		String newSmartNameString = newTextDataSmartName.getSmartName();
		newSmartNameString = PCMRichTextFormatter.cleanTextDataString(newSmartNameString, false, false);
		String smartNameString = textDataSmartName.getSmartName();

		// the smartname string has changed
		if (!newSmartNameString.equals(smartNameString))
		{
			textDataSmartName.setSmartName(newSmartNameString);
			// we changed the smart name but we did not resolve it, so remove
			// the resolved text
			if (SmartNameEncoding.STANDARD.containsSmartName(newSmartNameString))
			{
				textDataSmartName.setTextDataString("");
				textDataSmartName.setStatus(TextDataResolvedStatus.NOT_RESOLVED);

				List<SmartNameStringPart> smartNameParts = SmartNameEncoding.STANDARD.decodeSmartNameString(newSmartNameString);
				// Maps each make-smart-reference part to the content smart reference that replaces
				// it; parts are only collected here and swapped after the loop.
				Map<SmartNameStringPart, SmartNameStringPart> replaceMakeTCReferences = new HashMap<>();
				for (SmartNameStringPart smartNamePart : smartNameParts)
				{
					if (smartNamePart.isSmartNamePart())
					{
						SmartName smartName = smartNamePart.getAsSmartName();
						if (smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))
						{
							// The first two arguments are read without a size check, so a make
							// reference needs at least two; a third, if present, is the language.
							List<String> args = smartName.getArguments();

							String docRefAttrName = args.get(0);
							String childDocVerID = args.get(1);
							String language = null;
							if (args.size() > 2)
							{
								language = args.get(2);
							}

							try
							{
								// makeNewTextContentReference returns Pair<String, Integer>
								Pair<String, Integer> result = saveContext.makeNewTextContentReference(
										saveContext.getDocumentVersionID(), childDocVerID,
										docRefAttrName);

								if (result == null)
								{
									throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED);
								}

								// Example: a result of ("logo", 3) with language "de" gives a
								// smart reference with arguments logo, 3 and de; without a
								// language only the first two are added.
								SmartName textReferenceSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName());
								textReferenceSmartName.getArguments().add(result.getLeft());
								textReferenceSmartName.getArguments().add(result.getRight().toString());
								if (null != language)
								{
									textReferenceSmartName.getArguments().add(language);
								}

								SmartNameStringPart textReferenceSmartNamePart = SmartNameStringPart.makeSmartNamePart(textReferenceSmartName);
								replaceMakeTCReferences.put(smartNamePart, textReferenceSmartNamePart);
							}
							catch (Exception e)
							{
								_logger.log(Level.SEVERE, e.getMessage(), e);
								throw new TextContentSaveFailureException(
										ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED.parameterize(childDocVerID, docRefAttrName));
							}
						}
					}
				}

				// we have replacements to make
				if (replaceMakeTCReferences.size() > 0)
				{
					// Each collected part is put back at the list position indexOf finds for it,
					// and the list is then re-encoded into the stored smart name.
					for (SmartNameStringPart replaceEntry : replaceMakeTCReferences.keySet())
					{
						smartNameParts.set(smartNameParts.indexOf(replaceEntry), replaceMakeTCReferences.get(replaceEntry));
					}
					newSmartNameString = SmartNameEncoding.STANDARD.encodeSmartNameString(smartNameParts);
					textDataSmartName.setSmartName(newSmartNameString);
				}
			}
			else
			{
				textDataSmartName.setTextDataString(newTextDataSmartName.getTextDataString());
				textDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
			}

			// The save context flag is set only for a changed smart name string, not for a
			// status-only change.
			saveContext.setSmartNameTextUpdated(true);
			isSuccessfullApplied = true;
		}
		// smart name string is the same, the status might have changed.
		else if ((newTextDataSmartName.getStatus() != textDataSmartName.getStatus()))
		{
			textDataSmartName.setTextDataString("");
			textDataSmartName.setStatus(TextDataResolvedStatus.NOT_RESOLVED);

			isSuccessfullApplied = true;
		}

		return isSuccessfullApplied;
	}

	@Override
	public boolean isSuccessFullyApplied()
	{
		return successfullApplied;
	}

	@Override
	public boolean shouldIncrementRevisionForUpdate()
	{
		return incrementRevision;
	}

	@Override
	public short getPrecedence()
	{
		return precedence;
	}

}
