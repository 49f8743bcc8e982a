/*
 * Sets a table content's layout type when the content can be managed; otherwise it throws a save
 * failure carrying the canManage tag. A change to any type other than GRID also drops the stored
 * language layout.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.valvonex.wc.ejb.ErrorTag;

public class TableContentLayoutTypeSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -827525463543709191L;
	public static final String TYPE = "TableContentLayoutTypeSaveAction";
	private static final transient short precedence = 21;

	private ContentLayoutType newLayoutType;

	private transient boolean successfullApplied = false;

	public TableContentLayoutTypeSaveAction() {
	}

	@Override
	public void applyTo(TableContent tableContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		// sender has to be able to 'manage' the pool
		if (canManage.getLeft() == true) {
			ContentLayoutType oldLayoutType = tableContent.getLayoutType();
			// An unchanged type skips both the setter and the layout removal, so resending the
			// current type keeps any stored layout.
			if (newLayoutType != oldLayoutType) {
			  tableContent.setLayoutType(newLayoutType);
			  // removes the layout info when layout type is not GRID
			  if (newLayoutType != ContentLayoutType.GRID) {
			    tableContent.removeLanguageLayout();
			  }
			}
			// Counted as applied and version-commented even when nothing changed; the comment uses
			// the type's getValue rather than toString.
			successfullApplied = true;
			generateVersionComment("layoutType", newLayoutType.getValue(), null);
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()),
			                                          canManage.getRight());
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
