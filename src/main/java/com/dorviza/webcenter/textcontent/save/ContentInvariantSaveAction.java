/*
 * Sets or clears the content's invariant flag when the requested state differs from the current
 * one. Manage permission is checked before the latest-version check, and either failure throws
 * without a change. A successful change marks the action applied and logs "Set" or "Unset" as the
 * version comment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * represents the action to set or unset a content's invariant flag
 */
public class ContentInvariantSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = 8395641207932752890L;

    public static final String TYPE = "ContentInvariantSaveAction";

    /**
     * Precedence 1 is the lowest value among these actions. Among actions with the same timestamp,
     * this one sorts first.
     */
    private static final transient short precedence = 1;

    /**
     * This defaults to false, so an unset action asks to clear the flag.
     */
    private boolean shouldBecomeInvariant = false;


    /**
     * The annotation only silences an IDE inspection and has no effect at run time.
     */
    @SuppressWarnings("CanBeFinal")
    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        if (shouldBecomeInvariant != content.isInvariant()) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            if (!saveContext.isSaveBasedOnLatestVersion()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            }
            content.setInvariant(shouldBecomeInvariant);
            successfullApplied = true;

            // The "invariant" case quotes the text. For example, true gives the message "Set" in
            // double quotes.
            generateVersionComment("invariant",shouldBecomeInvariant?"Set":"Unset",null);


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
