/*
 * Applies one requested approval-workflow state change to a text content element, after checking
 * permissions and how current the element is. applyTo first verifies credentials when the target
 * is APPROVED or REJECTED. It then branches on the element's current state and on newState. Each
 * allowed path appends Approval records through addApprovalObjToElem, may let validateApproval
 * derive the final state from the approval map, and ends with a version comment. Any pair of
 * states that is not allowed, or any failed check, throws TextContentSaveFailureException;
 * isSuccessFullyApplied reports true only after an Approval has been appended.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Approval;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextContentElementApprovalSaveAction extends TextContentElementSaveAction {

	private static final Logger log = LogMgr
			.getLogger(TextContentElementApprovalSaveAction.class);

	private static final long serialVersionUID = -5551668647838719326L;

	public static final String TYPE = "TextContentElementApprovalSaveAction";
	
	/**
	 * Value returned by getPrecedence; the save actions here use 55 for approval, 75 for comments
	 * and 76 for inherit-content changes.
	 */
	private static final transient short precedence = 55;
	
	/**
	 * Requested target state; every transition is chosen by comparing it with the element's
	 * current state.
	 */
	private ContentState newState;
	
	/**
	 * Base64 text of the approver's password, decoded as UTF-8 only when newState is APPROVED or
	 * REJECTED.
	 */
	private String encodedPassword;	
	
	private String username;
	
	/**
	 * Transient and false until addApprovalObjToElem runs, so a DRAFT to DRAFT request or any
	 * thrown failure leaves it false.
	 */
	private transient boolean successfullApplied = false;
	
	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext) {
		boolean isSignedApproval = false;
		// Credentials are checked before the state dispatch, so bad credentials fail the request
		// even when the transition would be refused later anyway.
		if (newState == ContentState.APPROVED || newState == ContentState.REJECTED) {
			String decodedPassword = null;
			// With no encoded password, the username goes to validateApprovalCredentials with a
			// null password and that method decides the outcome.
			if (StringUtils.checkForValue(encodedPassword)) {
				try {
					decodedPassword = new String(Base64.getDecoder().decode(encodedPassword), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					log.log(Level.SEVERE, "TextContentElementApprovalSaveAction::applyTo", e);
				}
			}

			PasswordRecheckFeedback feedback = saveContext.validateApprovalCredentials(new UserCredentials(username, decodedPassword));
			if (feedback.getErrorTag().isPresent()) {
				ErrorTag tag = feedback.getErrorTag().get();
				throw new TextContentSaveFailureException(tag);
			}
			// The signed flag feeds the Approval records and the version comment text; for any
			// other target state it stays false.
			isSignedApproval = feedback.isSigned();
		}

		if (element.getState() == ContentState.DRAFT) {
			if (newState == ContentState.READY_FOR_APPROVAL) {
				// Starting approval needs edit rights, a master signed off in the latest document
				// version, and proof that the user has seen the latest text; they are checked in
				// that order, so the first failure decides the error.
				Pair<Boolean, ErrorTag> canEdit = element.canEdit();
				if (canEdit.getLeft() == false) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, canEdit.getRight());
				} else if (!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) { 
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));					
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}			
				addApprovalObjToElem(ContentState.READY_FOR_APPROVAL, element, saveContext, isSignedApproval);
				element.setState(ContentState.READY_FOR_APPROVAL);
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else if (newState == ContentState.APPROVED) {
				Pair<Boolean, ErrorTag> canEdit = element.canEdit();
				if(canEdit.getLeft() == false){
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, canEdit.getRight());
				} else if (!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) { 
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));					
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}						
				// Approving straight from DRAFT records two approvals: a READY_FOR_APPROVAL entry
				// and then, once review rights are confirmed, an APPROVED entry.
				addApprovalObjToElem(ContentState.READY_FOR_APPROVAL, element, saveContext, isSignedApproval);
				// The state must be READY_FOR_APPROVAL before validateApproval runs, because that
				// method returns at once for any other state.
				element.setState(ContentState.READY_FOR_APPROVAL);
				// Review rights are checked only after the first approval has been recorded and
				// the state changed.
				Pair<Boolean, ErrorTag> canReview = element.canReview();
				if (canReview.getLeft() == false) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, canReview.getRight());
				}					
				addApprovalObjToElem(ContentState.APPROVED, element, saveContext, isSignedApproval);
				validateApproval(element, saveContext);
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else if (newState == ContentState.DRAFT) {
				; // nothing to do here, as it was already in DRAFT state
			}
			else {
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));
			}
		}
		else if (element.getState() == ContentState.READY_FOR_APPROVAL) {
			if (newState == ContentState.APPROVED || newState == ContentState.REJECTED) {
				Pair<Boolean, ErrorTag> canReview = element.canReview();
				if (canReview.getLeft() == false) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, canReview.getRight());
				} else if (!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) { 
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));					
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}						
				// The approval carries the requested state, but the element's state is not set
				// here; validateApproval replaces READY_FOR_APPROVAL with the overall status from
				// the approval map.
				addApprovalObjToElem(newState, element, saveContext, isSignedApproval);
				validateApproval(element, saveContext);
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else if (newState == ContentState.DRAFT) {
				Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
				// Stopping approval is refused only when the user lacks edit rights and the
				// inherit-content rule also grants nothing; the master sign-off check does not
				// apply in this direction.
				if ((hasEdit.getLeft() == false) && (canChangeBasedOnInheritContentFrom(element) == false)) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, hasEdit.getRight());
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}				
				// State is set before the DRAFT approval is recorded, the reverse of the order on
				// the READY_FOR_APPROVAL path.
				element.setState(ContentState.DRAFT);
				addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else {
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));				
			}
		}
		else if (element.getState() == ContentState.APPROVED) {
			if (newState == ContentState.DRAFT) {
				// Reverting an approved element needs manage rights on the parent content rather
				// than edit rights on the element, unless the inherit-content rule allows it.
				Pair<Boolean, ErrorTag> canManage = element.getParentContent().canManage();		
				if ((canManage.getLeft() == false) && (canChangeBasedOnInheritContentFrom(element) == false)) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, canManage.getRight());
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}				
				element.setState(ContentState.DRAFT);
				addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);			
				
				// The master is already DRAFT when isMasterApprovedFor is asked. If that returns
				// false, every non-master language not yet in DRAFT is reset and gets its own
				// DRAFT approval; languages already in DRAFT get no new record.
				if(element.isMaster()) {
					boolean resetTranslationsStatus = !element.getParentContent().isMasterApprovedFor(element);
					
					if (resetTranslationsStatus) {
						TextContent txtNode = element.getParentContent();
						for (TextContentElement langElement : txtNode) {
							if (!langElement.isMaster()) {
								if (langElement.getState() != ContentState.DRAFT) {
									langElement.setState(ContentState.DRAFT);
									addApprovalObjToElem(ContentState.DRAFT, langElement, saveContext, isSignedApproval);
								}
							}
						}
					} 
				}				
				
				// Only one version comment is written for the master, even when translations were
				// reset.
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else {
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));				
			}
		}
		else if (element.getState() == ContentState.REJECTED) {
			if (newState == ContentState.DRAFT) {
				Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
				if ((hasEdit.getLeft() == false) && (canChangeBasedOnInheritContentFrom(element) == false)) {
					ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT.parameterize(element.getContentId());
					throw new TextContentSaveFailureException(msg, hasEdit.getRight());
				} else if (!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
				}				
				element.setState(ContentState.DRAFT);
				addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);			
				processDocVersionComment(newState, element, isSignedApproval);					
			}
			else {
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));				
			}
		}	
		else {
			// Any other current state cannot be changed by this action.
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));				
		}
	}	
	
	private void processDocVersionComment(ContentState nextState, TextContentElement element, boolean isSignedApproval) {
		// The text is the state's toString, with " with signature" added when signed; for example
		// a signed APPROVED becomes "APPROVED with signature".
		String msg = nextState.toString();
		if (isSignedApproval)
			msg += " with signature";
		// Keyed by content id, whereas the comment and inherit-content actions pass the element's
		// language.
		generateVersionComment("approval", msg, element.getContentId());
	}	
	
	/**
	 * Adds an approval-object to an element.
	 * 
	 * @param status 
	 * @param element
	 * @param context
	 */
	private void addApprovalObjToElem(ContentState status, TextContentElement element, SaveContext context, boolean isSignedApproval) {
		// Each call appends a new record and never removes earlier approvals, so the list keeps
		// the full history.
		Approval approval = new Approval();
		approval.setState(status);
		approval.setUser(context.getUserDisplayString());
		approval.setUserName(context.getUserName());
		// Delegate fields are filled only when the context names a delegate user.
		if (StringUtils.checkForValue(context.getDelegateUserName())) {
			approval.setDelegate(context.getDelegateUserDisplayString());
			approval.setDelegateUserName(context.getDelegateUserName());
		}
		// The timestamp and the created date are separate Date objects.
		approval.setTs(new Date());
		approval.setCreated(new Date());
		approval.setSignedApproval(isSignedApproval);
		
		element.getApprovals().add(approval);
		element.setUpdated(new Date());
		// Setting the flag here means any path that appends an approval counts as applied,
		// including translation resets.
		successfullApplied = true;
	}
	
	/**
	 * Validates an object after all approval-objects have been added.
	 * Does not record a new approval, but might overwrite the current state
	 * with the overall status taken from the element's approval map.
	 * 
	 * @param saveContext
	 */
	private void validateApproval(TextContentElement element, SaveContext saveContext) {
		
		// Only READY_FOR_APPROVAL is reconsidered; DRAFT, APPROVED or REJECTED states set
		// elsewhere are left as they are.
		if (ContentState.READY_FOR_APPROVAL != element.getState()) {
			return;
		}
		
		TextContentElementApprovalMap approvalMap = saveContext.getApprovalMap(element);
		// The element's approval type is passed to the map, which turns the recorded approvals
		// into the resulting state.
		ContentState textContentStatus = approvalMap.getOverallTextContentStatus(element.getApprovalType());
		element.setState(textContentStatus);
	}
	
	
	/**
	 * Grants a change only when inheritance is enabled on the parent, the element inherits from a
	 * value other than "None" (in any case), an element exists for that language, and the current
	 * user has edit rights on it; every other case returns false.
	 */
	private boolean canChangeBasedOnInheritContentFrom(TextContentElement element) {
		boolean isChangeAllowed = false;
		if (element.getParentContent().isAllowInheritContentEnabled()) {
			if (!"None".equalsIgnoreCase(element.getInheritContentFrom())) {
				TextContentElement inheritedElement = element.getParentContent().getElementForLanguage(element.getInheritContentFrom());
				isChangeAllowed = (inheritedElement != null && (inheritedElement.hasEdit().getLeft() == true));
			}
		}
		return isChangeAllowed;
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
