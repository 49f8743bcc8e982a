/*
 * Sends a generic content save to the table-specific applyTo when the content is a TableContent,
 * then stamps its update time. Other content passes through unchanged, and the same object is
 * always returned.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.TableContent;

import java.util.Date;

/**
 * Base class for save actions on the table itself. Any other content is returned untouched.
 */
public abstract class TableContentSaveAction extends ContentSaveAction {

	private static final long serialVersionUID = 2871096409683402011L;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		if (content instanceof TableContent) {
			TableContent tableContent = (TableContent) content;
			applyTo(tableContent, saveContext);
			// The stamp comes after the subclass returns, so a subclass that throws leaves the
			// update time as it was.
			tableContent.setUpdated(new Date());
		}
		return content;
	}

	public abstract void applyTo(TableContent tableContent, SaveContext saveContext);
}
