/*
 * Adds or removes one language on a table content, depending on isAdd. This happens when the
 * content can be managed or accepts additions for that language. Removing the last language also
 * drops the language layout, so no layout is left on a table that has no languages.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.valvonex.wc.ejb.ErrorTag;

public class TableContentManageLanguageSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -7289001702769304110L;
	public static final String TYPE = "TableContentManageLanguage";
	private static final transient short precedence = 95;

	private String newLanguage;
	private Boolean isAdd;

	private transient boolean successfullApplied = false;

	public TableContentManageLanguageSaveAction() {
	}

	@Override
	public void applyTo(TableContent tableContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		Pair<Boolean, ErrorTag> canAdd = tableContent.canAdd(newLanguage);
		if (canManage.getLeft() == true || canAdd.getLeft() == true) {
			// isAdd is a Boolean that is unboxed here, so it must be set before applyTo runs.
			if(isAdd){
			  tableContent.addLanguageInfo(newLanguage);
			} else {
			  tableContent.removeLanguageInfo(newLanguage);
			  // remove the table content language layout once no languages are left
			  if(tableContent.getLanguagesInfo().getLanguages().isEmpty()){
				  tableContent.removeLanguageLayout();
			  }
			}
			successfullApplied = true;
			generateVersionComment("Allow Inherit Content", newLanguage, null);
		} else {
			// The error tag comes from canAdd when that tag is non-null and from canManage
			// otherwise, so the language-specific reason takes precedence.
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()),
			                                          canAdd.getRight()!=null? canAdd.getRight() : canManage.getRight());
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
