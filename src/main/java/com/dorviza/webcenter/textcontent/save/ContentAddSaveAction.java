/*
 * Adds one new element to a table content. The caller must be allowed to add in the requested
 * language or to manage the table, and the save must be based on the latest version. The new
 * element starts as a draft stamped with the current time. It is linked to its parent table and
 * appended to the table's element list. A version comment then records the element type. The
 * success flag is transient and is set only after the element has been appended.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Date;

/**
 * represents a single action to ADD an element to a content
 */
public class ContentAddSaveAction extends ContentSaveAction {
    private static final long serialVersionUID = -1654458831481545321L;

    public static final String TYPE = "ContentAddSaveAction";

    /**
     * When two actions share a timestamp, compareTo uses this value to order them, and lower
     * values come first. With 35, adding sorts after the flag and type changes and before removal
     * at 70.
     */
    private static final transient short precedence = 35;

    private String newElementType;

    private String newInstanceId;

    private String newElementLanguage;
    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // Only table contents are accepted. Any other Content subtype causes a ClassCastException
        // here.
        TableContent tableContent = (TableContent) content;
        Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
        Pair<Boolean, ErrorTag> canAdd = tableContent.canAdd(newElementLanguage);
        // Either permission is enough. The save fails only when the caller can neither add in
        // newElementLanguage nor manage the table.
        if (!canAdd.getLeft() && !canManage.getLeft())
            throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(newElementLanguage));
        if (!saveContext.isSaveBasedOnLatestVersion())
            throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));

        TableTextContent tableTextContent = new TableTextContent();
        tableTextContent.setUpdated(new Date());
        tableTextContent.setState(ContentState.DRAFT);
        tableTextContent.setParentTable(tableContent);
        tableTextContent.setElementType(newElementType);
        // The instance id arrives as text. For example, "3" becomes 3. A null or non-numeric value
        // throws NumberFormatException, and that happens before the element is added to the table.
        tableTextContent.setInstanceId(Integer.parseInt(newInstanceId));
        tableContent.getTextContents().add(tableTextContent);

        // This is set only after the add succeeded, so any earlier throw leaves
        // isSuccessFullyApplied false.
        successfullApplied = true;

        // The base class wraps the type in brackets. For example, element type "nutrition" gives
        // the message "[nutrition]".
        generateVersionComment("ElementType(s) Added",this.newElementType,null);

        return content;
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
