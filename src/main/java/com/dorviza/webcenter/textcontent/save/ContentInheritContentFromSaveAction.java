/*
 * Changes the source the content inherits from, and acts only when the new source differs from the
 * stored one, ignoring case. A change requires manage permission and a save based on the latest
 * version. The stored value is replaced and the new source goes into the version comment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action to change the source a content inherits its content from
 */
public class ContentInheritContentFromSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -9188689129533055075L;

    public static final String TYPE = "ContentInheritContentFromSaveAction";

    private static final transient short precedence = 23;

    /**
     * This defaults to the empty string, so the equality test below never runs on a null receiver.
     */
    private String inheritContentFrom = "";

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // The match ignores case. Stored "Master" and requested "master" count as equal, so
        // nothing changes. A null stored value never matches, so any request is applied.
        if (!inheritContentFrom.equalsIgnoreCase(content.getInheritContentFrom())) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            if (!saveContext.isSaveBasedOnLatestVersion()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            }
            content.setInheritContentFrom(inheritContentFrom);
            successfullApplied = true;

            // The source text is used as the message without quotes or brackets.
            generateVersionComment("Inherit Content From",inheritContentFrom,null);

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
