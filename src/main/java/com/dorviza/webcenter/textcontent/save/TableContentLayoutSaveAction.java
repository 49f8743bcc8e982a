/*
 * Replaces a table content's layout for one language, then refreshes each table text content so
 * its visibility and document state follow the new layout. Any one of three rights is enough:
 * managing the content, editing the layout's language, or adding content. With none of them, it
 * throws a no-add-permission failure naming the language.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.valvonex.wc.ejb.ErrorTag;

public class TableContentLayoutSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -827525463543709191L;
	public static final String TYPE = "TableContentLayoutSaveAction";
	private static final transient short precedence = 85;

	private TableLanguageLayoutView newLayout;

	private transient boolean successfullApplied = false;

	public TableContentLayoutSaveAction() {
	}
	
	@Override
	public void applyTo(TableContent tableContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		// newLayout must be set before applyTo runs, because its language is read ahead of the
		// permission checks.
		String language = newLayout.getLanguage();
		Pair<Boolean, ErrorTag> hasEdit = tableContent.hasEdit(language);
		//check if has create permission
		boolean hasAdd = tableContent.hasAdd();
		
		// allowed when the user can manage the content, edit the language or add content
		if(canManage.getLeft() == true || hasEdit.getLeft() == true || hasAdd) {
			tableContent.setLanguageLayout(newLayout);
			// Runs after setLanguageLayout so the states are recomputed against the new layout
			// rather than the old one.
			updateTableTextContentStates(tableContent);
			successfullApplied = true;
			generateVersionComment("layout", null, language);
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(language));
		}
	}

	private void updateTableTextContentStates(TableContent tableContent) {
		
		for(TableTextContent tableTextContent : tableContent.getTextContents()){
			tableTextContent.updateVisibility(); // Update the visibility of the TableTextContents.
			tableTextContent.updateDocumentState();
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
