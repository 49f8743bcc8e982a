/*
 * Replaces all of the content's permissions with the non-empty entries of the given set. The
 * caller needs manage permission and a save based on the latest version. Unlike the flag actions,
 * this runs even when the permissions would not change. It always clears and refills the list,
 * marks the action applied and logs a version comment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.List;
import java.util.Set;

/**
 * Unlike most other actions here, this one has no no-op path: a permitted call always counts as
 * applied.
 */
public class ContentPermissionsSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -1856438376364455185L;

    public static final String TYPE = "ContentPermissionsSaveAction";

    private static final transient short precedence = 25;

    private transient boolean successfullyApplied = false;

    private Set<TextContentPermission> textContentPermissionsSet;

    /**
     * apply this change to a TextContent object
     */
    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        Pair<Boolean,ErrorTag> canEdit = content.canManage();
        if (canEdit.getLeft()) {
            if (!saveContext.isSaveBasedOnLatestVersion()) throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            // The list is cleared through this reference and refilled through getPermission(). The
            // outcome therefore depends on both calls returning the content's own mutable list.
            List<TextContentPermission> permissionsList = content.getPermission();
            //Clearing all the existing permissions from the list
            permissionsList.clear();
            // An empty set leaves the content with no permissions at all. A null set throws
            // NullPointerException after the list has already been cleared.
            for (TextContentPermission textContentPermission : textContentPermissionsSet) {
                // Entries whose tcp value is null or empty are dropped rather than stored.
                if (textContentPermission.getTcp() != null && !textContentPermission.getTcp().isEmpty()) {
                    content.getPermission().add(textContentPermission);
                }
            }

            // The "permission" case sets only the comment type. The message and language keep
            // their earlier values, which are empty by default.
            generateVersionComment("permission","","");

            successfullyApplied = true;
            return content;
        }
        else throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),canEdit.getRight());
    }

    @Override
    public boolean isSuccessFullyApplied() {
        return this.successfullyApplied;
    }

    @Override
    public short getPrecedence() {
        return precedence;
    }


}
