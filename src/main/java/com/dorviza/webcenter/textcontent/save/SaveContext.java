/*
 * Declares what a save action can ask of the save in progress: the acting and delegate user, the
 * document version, approval maps and credential checks, smart-name resolution, and
 * document-reference lookups and expiry data. The actions in this package call
 * isSaveBasedOnLatestVersion to refuse approval and element additions on a stale version. They set
 * the smart-name flag when a content leaves SMARTNAME, and they report newly created text data
 * through userHasSeenTextData.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;

public interface SaveContext {

    public String getUserIdentity();
    public String getUserId();
    public String getUserDisplayString();

    String getUserName();

    public String getDelegateUserDisplayString();
    public String getDelegateUserName();

    public String getDocumentVersionID();
    public TextContentElementApprovalMap getApprovalMap(TextContentElement textContent);
    /**
     * When this is false, TableContentApprovalSaveAction and TextContentAddElementSaveAction throw
     * before changing the content.
     */
    public boolean isSaveBasedOnLatestVersion();
    public boolean hasUserSeenLatestTextDataOf(String contentID);
    public boolean isMasterSignedOffInLatestDocVer(String contentID);

    /**
     * TextContentAddElementSaveAction calls this after attaching new text data to its element,
     * passing the element's content id.
     */
    void userHasSeenTextData(String contentID, TextData textData);

    public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials userCredentials);
    /**
     * Declared to throw Exception, so callers must catch or propagate a checked exception.
     */
    public abstract Pair<String, Integer> makeNewTextContentReference(String documentID,
			                                              String contentId,
			                                              String language) throws Exception;
    public abstract String resolveSmartText(String documentVersionID,
						String expressionString, 
						String contentID,
						String sessionID, 					
						int resolutionLevel, 
						List<SmartNameProvider> dataproviders, 
						boolean conditionalResolution, 
						boolean cachedResolving,
                                                SmartNameResolver.MultiValueHandling multiValueHandling,
                                                String multiValueDelimiter)
                          throws WebCenterRemoteException;
    /**
     * Shared across the actions of one save; ContentTextTypeSaveAction sets it to true when a
     * content stops being SMARTNAME.
     */
    public abstract boolean isSmartNameTextUpdated();
    public abstract void setSmartNameTextUpdated(boolean smartNameTextUpdated);
    public abstract String getInstanceSeqForDocRef(String contentID, String docRefTblName, String docRefColName) throws Exception;
    public abstract Map<String, String> getReferencedDocIds(String contentId, String version) throws WebCenterRemoteException;
    public ReferenceDocExpiryInfo getContentExpiryInfo(String contentID);
}
