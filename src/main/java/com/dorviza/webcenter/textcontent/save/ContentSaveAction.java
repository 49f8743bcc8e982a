/*
 * Serves as the common base for serializable content save actions. Each subclass applies its
 * change in applyTo, reports success and supplies a fixed precedence. compareTo orders actions by
 * timestamp first. Ties are broken by lower precedence first, and then, for element actions, by
 * master first. Subclasses call generateVersionComment after a change. It maps a type key to a
 * readable comment type, message and language, stores them in the three comment fields, and the
 * getters expose them.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.textcontent.Content;

import java.io.Serializable;
import java.util.Date;

/**
 * base class for content change actions...just lists what type of behavior it means to be a 'save' action
 */
public abstract class ContentSaveAction implements Serializable, Comparable<ContentSaveAction> {
    private static final long serialVersionUID = 6186594638202440417L;

    /**
     * This class has no setter for the timestamp. compareTo dereferences it and throws
     * NullPointerException if it is null.
     */
    private Date timeStamp;

    /**
     * The three comment fields start empty, and each one changes only when a
     * generateVersionComment case assigns it.
     */
    private String actionCommentType = "";

    private String actionCommentMsg = "";

    private String actionCommentLang = "";

    /**
     * apply this change to a TextContent object
     */
    public abstract Content applyTo(Content content, SaveContext saveContext);

    /**
     * @return true if this save action was successfully applied
     */
    public abstract boolean isSuccessFullyApplied();

    /**
     * Among actions with equal timestamps, a smaller precedence sorts earlier. For example,
     * invariant at 1 sorts before add at 35.
     */
    public abstract short getPrecedence();

    /**
     * The base answer is false. Subclasses override this when their change affects the thumbnail.
     */
    public boolean doesThumbnailRequireUpdate() {
        return false;
    }

    /**
     * The base answer is false. Subclasses that need a new revision override this.
     */
    public boolean shouldIncrementRevisionForUpdate() {
        return false;
    }

    public Date getTimeStamp(){
        return timeStamp;
    }

    public String getActionCommentType() {
        return actionCommentType;
    }

    public String getActionCommentMsg() {
        return actionCommentMsg;
    }

    public String getActionCommentLang() {
        return actionCommentLang;
    }

    /**
     * For example, two actions share a timestamp and have precedences 5 and 35: the first sorts
     * before the second (-1). With equal timestamps and equal precedence, the result is 0 unless
     * both are element actions that differ on isOnMaster.
     */
    @Override
    public int compareTo(ContentSaveAction csa) {
        int val = timeStamp.compareTo(csa.getTimeStamp());
        if (val ==0){
            if(getPrecedence() < csa.getPrecedence()){
                val = -1;
            } else if (getPrecedence() > csa.getPrecedence()){
                val = 1;
            } else {
                // For other pairs with equal precedence, val stays 0 from the timestamp
                // comparison.
                if (this instanceof TextContentElementSaveAction && csa instanceof TextContentElementSaveAction){
                    TextContentElementSaveAction currAction = (TextContentElementSaveAction) this;
                    TextContentElementSaveAction comapreAction = (TextContentElementSaveAction) csa;
                    // An action on master sorts before one that is not. When neither is on master,
                    // val remains 0.
                    if (currAction.isOnMaster() && comapreAction.isOnMaster()) val = 0;
                    else if (currAction.isOnMaster()) val = -1;
                    else if (comapreAction.isOnMaster()) val = 1;

                }
            }
        }
        return val;
    }

    /**
     * The switch matches the type key exactly, case included. An unknown key changes nothing, and
     * a null key throws NullPointerException. Each case assigns only some fields, so fields it
     * skips keep values from an earlier call on the same action.
     */
    protected void generateVersionComment(String type, String text, String lang){
        String messageSnippet = "";
        String statusSnippet = "";
        String langSnippet = "";

        switch(type){
            case "comment"://comment addition

                messageSnippet = text;
                // String concatenation turns a null language into "[null]". The same happens in
                // every case that brackets lang.
                langSnippet = "[" + lang + "]";
                actionCommentType = "Comment(s) added";
                actionCommentLang = langSnippet;
                actionCommentMsg = messageSnippet;
                break;
            // Only the type and language are set, so any earlier message is kept.
            case "content"://content updated

                langSnippet = "[" + lang + "]";
                actionCommentType = "Content(s) updated";
                actionCommentLang = langSnippet;
                break;
            case "permission"://permission updated

                actionCommentType = "Permission(s) updated";
                break;

            case "approval"://approval updates

                statusSnippet = text;
                statusSnippet = null == statusSnippet ? text : statusSnippet;
                langSnippet = "[" + lang + "]";
                actionCommentType = "Approval status updated";
                actionCommentLang = langSnippet;
                // For example, text "Approved" gives the message "[Approved]".
                actionCommentMsg = "[" + statusSnippet + "]";
                break;
            case "add"://add new language
                messageSnippet = text;
                langSnippet = "[" + lang + "]";
                actionCommentType = "New language(s) added";
                actionCommentLang = langSnippet;
                actionCommentMsg = messageSnippet;
                break;
            case "deletion":// language removed
                // The text is stored without quotes or brackets, and the language is bracketed.
                actionCommentMsg = text;
                langSnippet = "[" + lang + "]";
                actionCommentType = "Language(s) deleted";
                actionCommentLang = langSnippet;
                break;
            case "searchsource": // search source change
                // Quoting happens even for null text. For example, null gives the message null
                // wrapped in double quotes.
                messageSnippet = "\"" + text + "\"";
                actionCommentType = "Search Source(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "invariant":// invariant flag change
                messageSnippet = "\"" + text + "\"";
                actionCommentType = "Invariant flag(s) is updated";
                actionCommentMsg = messageSnippet;
                break;
            case "maxchars":// max chars update
                messageSnippet = "\"" + text + "\"";
                actionCommentType = "Character Limit(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "autosuggest":// auto suggest change
                messageSnippet = "\"" + text + "\"";
                actionCommentType = "Auto Suggest(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "type":// text type changes
                // Unlike the neighbouring cases, the text type is stored without quotes.
                messageSnippet = text;
                actionCommentType = "Text type(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "elementtype":// element type changes
                messageSnippet = "\"" + text + "\"";
                messageSnippet = null == messageSnippet ? text : messageSnippet;
                actionCommentType = "Element type(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "approvaltype":// approval type changes
                // Concatenation never yields null, so the quoted form is always the one stored.
                messageSnippet = "\"" + text + "\"";
                messageSnippet = null == messageSnippet ? text : messageSnippet;
                actionCommentType = "Approval type(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            // The text is stored as given. For example, "Set" stays Set with no quotes.
            case "Allow Inherit Content":
                messageSnippet = text;
                actionCommentType = "Allow Inherit Content(s) updated";
                actionCommentMsg = messageSnippet;
                break;

            case "Inherit Content From":
                messageSnippet = text;
                actionCommentType = "Inherit Content From updated";
                actionCommentMsg = messageSnippet;
                break;

            // This shares the comment type with "Inherit Content From" but also records the
            // language.
            case "Element Inherit Content From":
                messageSnippet = text;
                langSnippet = "[" + lang + "]";
                actionCommentType = "Inherit Content From updated";
                actionCommentLang = langSnippet;
                actionCommentMsg = messageSnippet;
                break;
            case "ElementType(s) Removed":
                messageSnippet = text;
                // Removal and addition bracket the element type. For example, "allergens" gives
                // "[allergens]".
                messageSnippet = "[" + messageSnippet + "]";
                actionCommentType = "ElementType(s) Removed";
                actionCommentMsg = messageSnippet;
                break;
            case "ElementType(s) Added":
                messageSnippet = text;
                messageSnippet = "[" + messageSnippet + "]";
                actionCommentType = "ElementType(s) Added";
                actionCommentMsg = messageSnippet;
                break;
            case "tablepreview":
                messageSnippet = text;
                messageSnippet = "[" + messageSnippet + "]";
                actionCommentType = "Preview(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            case "layoutType":
                messageSnippet = text;
                messageSnippet = "[" + messageSnippet + "]";
                actionCommentType = "Layout type(s) updated";
                actionCommentMsg = messageSnippet;
                break;
            // Only the type and language are set, so an earlier message is kept.
            case "layout":
                langSnippet = "[" + lang + "]";
                actionCommentType = "Layout(s) Updated";
                actionCommentLang = langSnippet;
                break;
            // Here the key is itself the comment type, and only the language is added.
            case "Value(s) resolved":
                langSnippet = "[" + lang + "]";
                actionCommentType = "Value(s) resolved";
                actionCommentLang = langSnippet;
                break;
        }
    }
}
