/*
 * Sets or clears the content's allow-inherit-content flag, but only when the requested value
 * differs from the current one. A change requires manage permission. No latest-version check is
 * made here. When nothing changes, the content is returned untouched, no version comment is
 * produced and isSuccessFullyApplied stays false.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action to set or unset the allow inherit content flag
 */
public class ContentAllowInheritContentSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -8439844745800977061L;

    public static final String TYPE = "ContentAllowInheritContentSaveAction";

    private static final transient short precedence = 22;

    /**
     * This defaults to true, so an action built without a value asks to enable inheritance.
     */
    private boolean newValue = true;

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // A request equal to the current state is a no-op and needs no permission at all.
        if (newValue != content.isAllowInheritContentEnabled()) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            content.setAllowInheritContent(newValue);
            successfullApplied = true;

            // The base class copies this text unchanged into the message. For example, false gives
            // "Unset".
            generateVersionComment("Allow Inherit Content",newValue?"Set":"Unset",null);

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
