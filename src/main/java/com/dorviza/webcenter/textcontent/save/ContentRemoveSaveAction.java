/*
 * Removes at most one element from a table content. An element matches when its type equals the
 * given one, ignoring case, and its instance id equals the given number. Manage permission and a
 * save based on the latest version are both required. The table's updated time changes only when
 * an element was actually removed. The action is marked applied even when nothing matched.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Date;

/**
 * represents a single action to REMOVE an element from a content
 */
public class ContentRemoveSaveAction extends ContentSaveAction {
    private static final long serialVersionUID = -9199016513739967058L;

    public static final String TYPE = "ContentRemoveSaveAction";

    /**
     * Precedence 70 makes removal sort after the other actions here that share its timestamp.
     */
    private static final transient short precedence = 70;

    private String instanceIdToBeRemoved;

    private String elementTypeToBeRemoved;

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // Non-table contents cause a ClassCastException before any permission check.
        TableContent tableContent = (TableContent) content;
        Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
        if (canManage.getLeft()) {
            if (!saveContext.isSaveBasedOnLatestVersion())
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            // The loop breaks right after removal, so it never continues over a list that
            // removeElement may have changed.
            for (TableTextContent tableTextContent : tableContent.getTextContents()) {
                // The id text is parsed on every pass. For example, "2" matches an element with
                // instance id 2 of the same type. Non-numeric text throws NumberFormatException
                // unless the table has no elements.
                if (tableTextContent.getElementType().equalsIgnoreCase(elementTypeToBeRemoved) && tableTextContent.getInstanceId().equals(Integer.valueOf(instanceIdToBeRemoved))) {
                    tableContent.removeElement(tableTextContent);
                    tableContent.setUpdated(new Date());
                    break;
                }
            }
            // This is reached whether or not a match was found. A request for a missing element
            // still counts as applied and still logs a comment.
            successfullApplied = true;
            generateVersionComment("ElementType(s) Removed",this.elementTypeToBeRemoved,null);
            return tableContent;
        }
        throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()), canManage.getRight());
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
