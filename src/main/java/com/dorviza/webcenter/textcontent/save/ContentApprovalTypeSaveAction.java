/*
 * Changes a content's approval type when a new one is given and it differs from the current one.
 * Manage permission is checked first, then whether the save is based on the latest version. Either
 * failure throws before anything is changed. On success, the new type is stored, the action is
 * marked applied, and a version comment holds the type's text.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * represents the action to change a content's approval type
 */
public class ContentApprovalTypeSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = 8395641207932752890L;

    public static final String TYPE = "ContentApprovalTypeSaveAction";

    /**
     * Precedence 5 places this ahead of most other actions that carry the same timestamp. Only the
     * invariant action at 1 comes before it.
     */
    private static final transient short precedence = 5;

    private ContentApprovalType newApprovalType;

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // A null value means no change was requested. The comparison uses != on references, so it
        // detects a change only when the instances differ.
        if (null != newApprovalType && newApprovalType != content.getApprovalType()) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            // The version check comes after the permission check. A caller without manage rights
            // therefore gets the permission error even on an outdated save.
            if (!saveContext.isSaveBasedOnLatestVersion()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            }
            content.setApprovalType(newApprovalType);
            successfullApplied = true;

            // The "approvaltype" case wraps the text in double quotes. A type whose toString is X
            // gives the message "X" in quotes.
            generateVersionComment("approvaltype",newApprovalType.toString(),null);

        }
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
