/*
 * Turns auto suggest on or off, and acts only when the requested state differs from the content's
 * current state. Before changing anything, it needs manage permission and a save based on the
 * latest version, and it throws otherwise. On a change, it records a version comment of "Set" or
 * "Unset".
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action to enable or disable Auto Suggest
 */
public class ContentAutoSuggestSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -1879967289525910243L;

    public static final String TYPE = "ContentAutoSuggestSaveAction";

    private static final transient short precedence = 20;

    /**
     * This defaults to true, so an action without an explicit value asks to enable auto suggest.
     */
    private boolean enableAutoSuggest = true;

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // When the states already match, nothing is checked or changed and the action reports not
        // applied.
        if (enableAutoSuggest != content.isAutoSuggestEnabled()) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            if (!saveContext.isSaveBasedOnLatestVersion()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            }
            content.setAutoSuggest(enableAutoSuggest);
            successfullApplied = true;

            // The "autosuggest" case quotes the text. For example, true gives the message "Set" in
            // double quotes.
            generateVersionComment("autosuggest",enableAutoSuggest?"Set":"Unset",null);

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
