/*
 * Appends a language comment to a text content element for any user who may edit, review or manage
 * it. Author fields replace the context user when they have a value, and an empty comment adds
 * nothing and reports not applied.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Comment;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Date;

public class TextContentElementCommentsSaveAction extends TextContentElementSaveAction {

	private static final long serialVersionUID = 3635123683685761760L;

	public static final String TYPE = "TextContentCommentsSaveAction";
	
	private static final transient short precedence = 75;	

	private String languageComment;
	
	private String commentAuthor;
	private String commentAuthorName;
	private String commentAuthorNamePrefix;				
	
	private transient boolean successfullApplied = false;
	
	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
		Pair<Boolean, ErrorTag> hasReview = element.hasReview();
		Pair<Boolean, ErrorTag> canManage = element.getParentContent().canManage();
		// Access fails only when all three rights are missing; the error detail joins the three
		// reasons with ";" in edit, review, manage order.
		if ((hasEdit.getLeft() == false) && (hasReview.getLeft() == false) && (canManage.getLeft() == false)) {
			ErrorTag msg = ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(element.getContentId());
			String errorTag = hasEdit.getRight() + ";" + hasReview.getRight() + ";" + canManage.getRight();
			throw new TextContentSaveFailureException(msg, errorTag);
		}		
		if (StringUtils.checkForValue(languageComment)) {
			Comment langComment = new Comment();
			langComment.setContent(languageComment);
			langComment.setCreated(new Date());
			langComment.setTs(new Date());
			// Explicit author values win; otherwise the context user's display string and user
			// name are used, while the name prefix has no fallback.
			if (StringUtils.checkForValue(commentAuthor)) {
				langComment.setUser(commentAuthor);
			}
			else {
				langComment.setUser(saveContext.getUserDisplayString());	
			}
			if (StringUtils.checkForValue(commentAuthorName)) {
				langComment.setUserName(commentAuthorName);
			}
			else {
				langComment.setUserName(saveContext.getUserName());	
			}			
			if (StringUtils.checkForValue(commentAuthorNamePrefix)) {
				langComment.setNamePrefix(commentAuthorNamePrefix);
			}
			// Only the delegate's display string is stored, and only when the context names a
			// delegate user.
			if (StringUtils.checkForValue(saveContext.getDelegateUserName())) {
				langComment.setDelegate(saveContext.getDelegateUserDisplayString());
			}
			element.getComments().add(langComment);
			// The version comment is keyed by language and carries empty text.
			generateVersionComment("comment", "", element.getLanguage());
			successfullApplied = true;
		}
		else {
			// An explicit reset, so a request with no comment reports nothing applied; the
			// permission check above still ran and could have thrown.
			successfullApplied = false;
		}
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
