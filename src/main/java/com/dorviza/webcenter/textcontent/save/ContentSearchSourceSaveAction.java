/*
 * Changes the content's search source, and acts only when the new value differs from the stored
 * one, with case counting. A change requires manage permission and then a save based on the latest
 * version. After storing the value, it marks the action applied and logs the source as a quoted
 * version comment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action to change the search source
 */
public class ContentSearchSourceSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = 8395641207932752890L;

    public static final String TYPE = "ContentSearchSourceSaveAction";

    private static final transient short precedence = 15;

    /**
     * This defaults to the empty string, so the comparison below never runs on null.
     */
    private String searchSource = "";

    private transient boolean successfullApplied = false;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // Case matters here, unlike the inherit-from action. "Web" and "web" count as different,
        // and a null stored value also triggers the change.
        if (!searchSource.equals(content.getSearchSource())) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
            if (!saveContext.isSaveBasedOnLatestVersion()) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            }
            content.setSearchSource(searchSource);
            successfullApplied = true;

            // The "searchsource" case quotes the value. For example, "web" gives the message "web"
            // in double quotes.
            generateVersionComment("searchsource",searchSource,null);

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
