/*
 * Merges an already resolved smart-name result into a text content element during a save. The
 * helper first checks the owning content, which for a table cell is the parent table, and refuses
 * to run when that content is approved or its type is not smart-name. It then copies the cleaned
 * resolved text and status into the element's smart-name data, rewrites make-reference ids of
 * resolved objects into content smart reference ids, and fills in each referenced document version
 * and its expiry date from the save context. When either side is not smart-name data, the
 * element's text data is replaced and an error is logged.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedSmartObject;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Save Action that resolves the smart names of a TextContentElement
 *
 */
public class TextContentElementSmartNameResolveAction extends TextContentElementSaveAction
{
	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentElementSmartNameResolveAction";

	/**
	 * Returned by getPrecedence; this action uses 50, while the text data save action in the same
	 * package uses 45.
	 */
	private static final transient short precedence = 50;

	private static Logger _logger = LogMgr.getLogger(TextContentElementSmartNameResolveAction.class);

	/**
	 * Incoming text data that applyTo hands to the helper; when both sides are smart-name data its
	 * values are copied into the element's existing data rather than the object being stored.
	 */
	private TextData newTextData;

	/**
	 * The transient flags hold the outcome of one run and are not serialized with the action.
	 */
	private transient boolean incrementRevision = false;

	/**
	 * Set once text or status changes, on every run that refreshes smart object parameters, or
	 * when text data is replaced; read through isSuccessFullyApplied.
	 */
	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext)
	{
		// The parameter refresh is always requested here, so in the smart-name to smart-name case
		// the action reports success even when text and status are unchanged.
		textContentElementSmartNameResolveActionHelper(element, saveContext, newTextData, true);
	}

	/**
	 * Takes the incoming data as a parameter instead of reading the field; with
	 * resolveSmartObjectParams false the document version and expiry refresh is skipped, and
	 * success then depends only on changed text or status.
	 */
	public void textContentElementSmartNameResolveActionHelper(TextContentElement element, SaveContext saveContext, TextData newTextData, boolean resolveSmartObjectParams)
	{
		Content parentContent = element.getParentContent();
		ContentTextType textType = null;

		// A table cell's state and text type are taken from the parent table, which also supplies
		// the document version id used for the parameter refresh.
		if (parentContent instanceof TableTextContent)
		{
			// Get the parent table
			TableContent tableContent = ((TableTextContent) parentContent).getParentTable();
			textType = tableContent.getType();
			parentContent = tableContent;
		}
		else if (parentContent instanceof SingleTextContent)
		{
			textType = ((SingleTextContent) parentContent).getType();
		}

		// Resolving is rejected for approved content and for any content whose type is not
		// smart-name; the error carries the element's content id.
		if (parentContent.getState() == ContentState.APPROVED || !textType.equals(ContentTextType.SMARTNAME))
		{
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_UNABLE_RESOLVE.parameterize(element.getContentId()));
		}

		TextData textData = element.getTextData();

		if (newTextData instanceof TextDataSmartName && textData instanceof TextDataSmartName)
		{
			TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
			TextDataSmartName oldTextDataSmartName = (TextDataSmartName) textData;

			String newResolvedString = newTextDataSmartName.getTextDataString();
			// Only the incoming string is cleaned; the stored string is compared as it is.
			newResolvedString = PCMRichTextFormatter.cleanTextDataString(newResolvedString, false, false);

			String oldResolvedString = oldTextDataSmartName.getTextDataString();
			TextDataResolvedStatus newResolvedStatus = newTextDataSmartName.getStatus();
			TextDataResolvedStatus oldResolvedStatus = oldTextDataSmartName.getStatus();

			if (!newResolvedString.equals(oldResolvedString))
			{
				oldTextDataSmartName.setTextDataString(newResolvedString);
				successfullApplied = true;
			}
			if (newResolvedStatus != oldResolvedStatus)
			{
				oldTextDataSmartName.setStatus(newResolvedStatus);
				successfullApplied = true;
			}

			// Ids are rewritten only when the incoming status is RESOLVED, and the rewritten
			// objects then become the element's resolved object list.
			if (newTextDataSmartName.getStatus() == TextDataResolvedStatus.RESOLVED)
			{
				updateResolvedObjectsId(newTextDataSmartName, saveContext);
				oldTextDataSmartName.setResolvedSmartObjects(newTextDataSmartName.getResolvedSmartObjects());
			}
			if (resolveSmartObjectParams)
			{
				// Reads the incoming object list, so with a RESOLVED status it covers the same
				// objects just assigned to the element.
				updateResolveObjectParams(saveContext, parentContent.getDocVersionId(), newTextDataSmartName.getResolvedSmartObjects());
				successfullApplied = true;
			}
			// User and update time are stamped only when something was applied.
			if (successfullApplied)
			{
				oldTextDataSmartName.setUser(saveContext.getUserDisplayString());
				oldTextDataSmartName.setUpdated(new Date());
			}
		}
		// the existing text data is not a TextDataSmartName, so it is
		// overwritten with the incoming one
		else if (newTextData instanceof TextDataSmartName)
		{
			TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;

			String newResolvedString = newTextDataSmartName.getTextDataString();
			newResolvedString = PCMRichTextFormatter.cleanTextDataString(newResolvedString, false, false);

			// Only the cleaned text and the status are carried over; the incoming resolved smart
			// objects are not copied into the new instance.
			TextDataSmartName elementTextData = new TextDataSmartName();

			elementTextData.setTextDataString(newResolvedString);
			elementTextData.setStatus(newTextDataSmartName.getStatus());
			elementTextData.setUser(saveContext.getUserDisplayString());
			elementTextData.setUpdated(new Date());

			element.setTextData(elementTextData);

			_logger.log(Level.SEVERE,
					"The targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
			successfullApplied = true;
		}
		else
		{
			// Neither side is smart-name data, so the element gets an empty smart-name instance
			// with only user and time set, and the action still counts as applied.
			TextDataSmartName elementTextData = new TextDataSmartName();
			elementTextData.setUser(saveContext.getUserDisplayString());
			elementTextData.setUpdated(new Date());

			element.setTextData(elementTextData);

			_logger.log(Level.SEVERE, "A resolve action was executed on an element (" + element.getContentId() + ") which was not smartnamed! The text data of the element was reset!");
			successfullApplied = true;
		}

		// The version comment is generated in every branch, whether or not anything changed.
		generateVersionComment("Value(s) resolved", null, element.getContentId());
	}

	/**
	 * Handles only resolved objects whose id, split on ':', has at least three parts and starts
	 * with the content smart reference name; the third part is the key into the reference map. For
	 * example an id with parts name, attr and 4 gets the version mapped to "4", or null when the
	 * map has no such key.
	 */
	private void updateResolveObjectParams(SaveContext saveContext, String parentDocVersionId, List<TextDataResolvedSmartObject> resolvedSmartObjects)
	{
		Map<String, String> docRefIdInstMap = saveContext.getReferencedDocIds(parentDocVersionId, "SMART_TEXT_REFERENCES");
		ReferenceDocExpiryInfo referenceDocExpiryInfo = saveContext.getContentExpiryInfo(parentDocVersionId);

		for (TextDataResolvedSmartObject resolvedSmartObject : resolvedSmartObjects)
		{
			String[] args = resolvedSmartObject.getId().split(":");
			if (docRefIdInstMap != null && args.length > 2 && args[0].equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName()))
			{
				String docVersionId = docRefIdInstMap.get(args[2]);
				resolvedSmartObject.setResolvedDocVersion(docVersionId);
				// The expiry date is copied only when the expiry info lists that version id.
				if (referenceDocExpiryInfo != null && referenceDocExpiryInfo.getDocVersionIds().contains(docVersionId))
				{
					resolvedSmartObject.setExpiryDate(referenceDocExpiryInfo.getReferenceDocExpiryDetails(docVersionId).getExpiryDate());
				}
			}
		}
	}

	/**
	 * For each resolved object whose first ':' part is the make-smart-reference name, parts two
	 * and three are the reference attribute name and child document version id, and an optional
	 * fourth is the language. The save context gives the instance sequence id for the current
	 * document version, child version and attribute, and the id becomes a content smart reference
	 * with attribute, sequence id and, when non-empty, language. For example parts make, logo, V7,
	 * de with sequence 2 give arguments logo, 2, de.
	 */
	private void updateResolvedObjectsId(TextDataSmartName newTextDataSmartName, SaveContext saveContext)
	{
		for (TextDataResolvedSmartObject resolvedSmartObject : newTextDataSmartName.getResolvedSmartObjects())
		{
			String id = resolvedSmartObject.getId();
			String[] args = id.split(":");
			String name = args[0];
			if (name.equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName()))
			{
				String docRefAttrName = args[1];
				String childDocVerID = args[2];
				String language = args.length > 3 ? args[3] : null;

				try
				{
					String instanceSeqId = saveContext.getInstanceSeqForDocRef(saveContext.getDocumentVersionID(), childDocVerID, docRefAttrName);
					// A missing sequence id throws, but the catch below also takes this failure,
					// so the id stays unchanged and only a log entry records it.
					if (instanceSeqId == null)
					{
						throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED);
					}

					SmartName textReferenceSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName());
					textReferenceSmartName.getArguments().add(docRefAttrName);
					textReferenceSmartName.getArguments().add(instanceSeqId);
					if (StringUtils.checkForValue(language))
					{
						textReferenceSmartName.getArguments().add(language);
					}

					SmartNameStringPart textReferenceSmartNamePart = SmartNameStringPart.makeSmartNamePart(textReferenceSmartName);
					resolvedSmartObject.setId(textReferenceSmartNamePart.getAsSmartName().getFullName());
				}
				catch (Exception e)
				{
					_logger.log(Level.SEVERE, "Error happend while replacing resolved object Id " + id + "['tcmakesmartreference' to 'tcsmartreference'] " + e.getMessage());
				}
			}
		}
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
