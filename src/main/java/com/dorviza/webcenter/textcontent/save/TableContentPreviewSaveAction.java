/*
 * A table save action that changes nothing in the table. If the rights check passes, it records
 * success, so the thumbnail is flagged for update and a version comment is produced. It is reached
 * through the table branch of the base applyTo, which stamps the update time afterwards.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Marks that the preview of a table has to be made again. It changes nothing in the content
 * itself; applying it asks for a new thumbnail.
 */
public class TableContentPreviewSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -2153389430317862375L;

	private static final transient short precedence = 99;

	private String language;

	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TableContent tableContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		// The action is refused only when the user can neither manage nor add; either right alone
		// lets it through. The ErrorTag from canManage becomes the exception's second argument.
		if (!canManage.getLeft() && !tableContent.hasAdd()) {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()),
					canManage.getRight());
		}
		// The flag is set before the version comment is generated, so both query methods report
		// true from here on.
		successfullApplied = true;
		generateVersionComment("tablepreview", language, null);
	}

	@Override
	public boolean doesThumbnailRequireUpdate() {
		return successfullApplied;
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
