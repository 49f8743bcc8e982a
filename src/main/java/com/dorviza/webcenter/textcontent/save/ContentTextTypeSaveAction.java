/*
 * Switches a content's text type to the configured one, which is RICHTEXT unless set otherwise,
 * when the content reports it can be managed. Otherwise it throws a save failure that carries the
 * error tag from canManage. A move away from SMARTNAME is recorded on the shared SaveContext, so
 * later steps of the same save can tell that smart-name text changed.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentTextTypeSaveAction extends ContentSaveAction {

	private static final long serialVersionUID = 2695179594952095249L;
	public static final String TYPE = "ContentTextTypeSaveAction";

	private static final transient short precedence = 10;

	private ContentTextType newTextType = ContentTextType.RICHTEXT;
	private transient boolean successfullApplied = false;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = content.canManage();
		if (canManage.getLeft() == true) {
			ContentTextType oldTextType = content.getType();
			if (newTextType != oldTextType) {
				content.updateType(newTextType);
				// Only leaving SMARTNAME raises the flag; switching into it leaves the flag as it
				// was.
				if (oldTextType == ContentTextType.SMARTNAME) {
					saveContext.setSmartNameTextUpdated(true);
				}
			}
			// Reached even when the type already matched, so an unchanged type still counts as
			// applied and still gets a version comment.
			successfullApplied = true;
			generateVersionComment("type", newTextType.toString(), null);
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
			                                          canManage.getRight());
		}
		return content;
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
