/*
 * Sets a table content's state to the configured one, which is DRAFT unless set otherwise,
 * provided the content can be managed and the save is based on the latest version. Text content is
 * refused with a logged error and an UnsupportedOperationException. Content that is neither table
 * nor text passes through unchanged but is still marked applied and version-commented.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TableContentApprovalSaveAction extends ContentSaveAction {

	private static final long serialVersionUID = -2338026211854511248L;
	public static final String TYPE = "TableContentApprovalSaveAction";
	private static final transient short precedence = 90;
	
	private static Logger _logger = LogMgr.getLogger(TableContentApprovalSaveAction.class);

	private ContentState newState = ContentState.DRAFT;
	private transient boolean successfullApplied = false;

	public TableContentApprovalSaveAction() {
	}

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = content.canManage();
		if(canManage.getLeft() == true) {
			if(content instanceof TableContent){
				// Checked before the state change, so a stale save throws with the table content's
				// state untouched.
				if (!saveContext.isSaveBasedOnLatestVersion()) {
					throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(content.getContentId()));
				}
				TableContent tableContent = (TableContent)content;
				tableContent.setState(newState);
			}
			else if(content instanceof TextContent){
				// Unlike the permission and version failures, this raises an unchecked
				// UnsupportedOperationException rather than a TextContentSaveFailureException.
				_logger.log(Level.SEVERE, "This operation is only allowed for table content documents.");
				throw new UnsupportedOperationException("This operation is only allowed for table content documents.");
			}
			successfullApplied = true;
			generateVersionComment("state", newState.toString(), null);
		} else {
			// Without manage rights, the failure carries the tag from canManage, and neither the
			// type check nor the version check is reached.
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
