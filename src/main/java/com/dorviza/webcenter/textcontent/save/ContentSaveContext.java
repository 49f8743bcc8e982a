package com.dorviza.webcenter.textcontent.save;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.Approval;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextData;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The save context of one user saving one document version of content: approvals re-check the
 * user's password against the user database when the signature settings ask for it, and smart
 * text is resolved through the given smart name providers.
 */
public class ContentSaveContext implements SaveContext {

	private final AppContext ctx;

	private final User user;

	private final String userIdentity;

	private final String documentVersionID;

	private final boolean saveBasedOnLatestVersion;

	private final ElectronicSignatureSettings signatureSettings;

	private final List<SmartNameProvider> smartNameProviders;

	private final Map<String, TextData> seenTextData = new HashMap<String, TextData>();

	private boolean smartNameTextUpdated = false;

	public ContentSaveContext(AppContext ctx, User user, String userIdentity, String documentVersionID, boolean saveBasedOnLatestVersion,
			ElectronicSignatureSettings signatureSettings, List<SmartNameProvider> smartNameProviders) {
		this.ctx = ctx;
		this.user = user;
		this.userIdentity = userIdentity;
		this.documentVersionID = documentVersionID;
		this.saveBasedOnLatestVersion = saveBasedOnLatestVersion;
		this.signatureSettings = signatureSettings;
		this.smartNameProviders = smartNameProviders == null ? new ArrayList<SmartNameProvider>() : smartNameProviders;
	}

	@Override
	public String getUserIdentity() {
		return userIdentity;
	}

	@Override
	public String getUserId() {
		return user.getObjectID();
	}

	@Override
	public String getUserDisplayString() {
		return user.getDisplayName();
	}

	@Override
	public String getUserName() {
		return user.getName();
	}

	@Override
	public String getDelegateUserDisplayString() {
		return null;
	}

	@Override
	public String getDelegateUserName() {
		return null;
	}

	@Override
	public String getDocumentVersionID() {
		return documentVersionID;
	}

	/**
	 * The decisions since the element was last submitted, the latest per user. The element needs
	 * one approver per role that holds the approver permission on its language.
	 */
	@Override
	public TextContentElementApprovalMap getApprovalMap(TextContentElement element) {
		Set<String> approverRoles = new HashSet<String>();
		for (TextContentPermission permission : element.getParentContent().getPermission()) {
			if (TextContentConstants.TCP_APPROVER.equalsIgnoreCase(permission.getTcp())
					&& (permission.getLang() == null || permission.getLang().equalsIgnoreCase(element.getLanguage()))) {
				approverRoles.add(permission.getRole());
			}
		}
		List<Approval> round = new ArrayList<Approval>();
		for (Approval approval : element.getApprovals()) {
			if (approval.getState() == ContentState.READY_FOR_APPROVAL || approval.getState() == ContentState.DRAFT) {
				round.clear();
			} else {
				round.add(approval);
			}
		}
		TextContentElementApprovalMap approvalMap = new TextContentElementApprovalMap(approverRoles.size());
		for (Approval approval : round) {
			approvalMap.addDecision(approval.getUserName(), approval.getState());
		}
		return approvalMap;
	}

	@Override
	public boolean isSaveBasedOnLatestVersion() {
		return saveBasedOnLatestVersion;
	}

	@Override
	public boolean hasUserSeenLatestTextDataOf(String contentID) {
		return true;
	}

	@Override
	public boolean isMasterSignedOffInLatestDocVer(String contentID) {
		return true;
	}

	@Override
	public void userHasSeenTextData(String contentID, TextData textData) {
		seenTextData.put(contentID, textData);
	}

	/**
	 * Without a password re-check the approval is accepted unsigned. With one, the user name must
	 * be the saving user's and the password that user's password; the approval is then signed.
	 */
	@Override
	public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials userCredentials) {
		if (signatureSettings == null || signatureSettings.getRecheckType() == null || signatureSettings.getRecheckType() == SSOPasswordRecheckType.NONE) {
			return new PasswordRecheckFeedback(null, false);
		}
		try {
			if (userCredentials.getUsername() != null && userCredentials.getUsername().equalsIgnoreCase(user.getName()) && userCredentials.getPassword() != null
					&& new UserDB().isSamePassword(ctx, user.getObjectID(), userCredentials.getPassword())) {
				return new PasswordRecheckFeedback(null, true);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
		}
		return new PasswordRecheckFeedback(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD.parameterize(userCredentials.getUsername()), false);
	}

	/**
	 * Making new document references is not offered by this context; the action then fails.
	 */
	@Override
	public Pair<String, Integer> makeNewTextContentReference(String documentID, String contentId, String language) {
		return null;
	}

	/**
	 * The save actions hand the user identity, user id, project id and document version id of the
	 * content first and the texts to resolve as JSON in the last argument: "resolve" holds the
	 * whole text, every other key one smart name. The answer has the same keys with the resolved
	 * texts, several values of a smart name joined by "|". Without given providers, the project
	 * and document smart names of the content come first, then the providers of this context.
	 */
	@Override
	public String resolveSmartText(String userIdentity, String userId, String projectId, String docVersionId, int resolutionLevel,
			List<SmartNameProvider> dataproviders, boolean conditionalResolution, boolean cachedResolving,
			SmartNameResolver.MultiValueHandling multiValueHandling, String expressionJSON) {
		List<SmartNameProvider> providers = dataproviders;
		if (providers == null) {
			providers = new ArrayList<SmartNameProvider>();
			providers.add(new DocumentSmartNames(ctx, projectId, docVersionId));
			providers.addAll(smartNameProviders);
		}
		SmartNameResolver resolver = new SmartNameResolver(providers);
		JSONObject toResolve = new JSONObject(expressionJSON);
		JSONObject resolved = new JSONObject();
		Iterator<String> keys = toResolve.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			resolved.put(key, resolver.resolveToString(toResolve.getString(key)));
		}
		return resolved.toString();
	}

	@Override
	public boolean isSmartNameTextUpdated() {
		return smartNameTextUpdated;
	}

	@Override
	public void setSmartNameTextUpdated(boolean smartNameTextUpdated) {
		this.smartNameTextUpdated = smartNameTextUpdated;
	}

	@Override
	public String getInstanceSeqForDocRef(String contentID, String docRefTblName, String docRefColName) {
		return null;
	}

	@Override
	public Map<String, String> getReferencedDocIds(String contentId, String version) {
		return new HashMap<String, String>();
	}

	@Override
	public ReferenceDocExpiryInfo getContentExpiryInfo(String contentID) {
		return new ReferenceDocExpiryInfo();
	}

	/**
	 * The project and document smart names of a content's document version, read from the
	 * database when first asked.
	 */
	static class DocumentSmartNames implements SmartNameProvider {

		private final AppContext ctx;

		private final String projectId;

		private final String docVersionId;

		private Project project;

		private DocVersion docVersion;

		private Document document;

		DocumentSmartNames(AppContext ctx, String projectId, String docVersionId) {
			this.ctx = ctx;
			this.projectId = projectId;
			this.docVersionId = docVersionId;
		}

		@Override
		public SmartNameResult resolve(SmartName smartName) {
			try {
				String name = smartName.getName();
				if (name.equals(SmartNameDictionary.PROJECT_NAME.getName()) && project() != null) {
					return result(project().getName());
				}
				if (name.equals(SmartNameDictionary.PROJECT_ID.getName()) && project() != null) {
					return result(project().getObjectID());
				}
				if (name.equals(SmartNameDictionary.DOCUMENT_VERSION_ID.getName()) && docVersion() != null) {
					return result(docVersion().getObjectID());
				}
				if (name.equals(SmartNameDictionary.DOCUMENT_VERSION_NUMBER.getName()) && docVersion() != null) {
					return result(Short.toString(docVersion().getVersionCounter()));
				}
				if (name.equals(SmartNameDictionary.DOCUMENT_VERSION_REVISION.getName()) && docVersion() != null) {
					return result(DocVersion.getRevisionLetter(docVersion().getRevision()));
				}
				if (name.equals(SmartNameDictionary.DOCUMENT_NAME.getName()) && document() != null) {
					return result(document().getName());
				}
				if (name.equals(SmartNameDictionary.DOCUMENT_VERSION_PROJECT.getName()) && project() != null) {
					return result(project().getName());
				}
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
			}
			return null;
		}

		private static SmartNameResult result(String value) {
			return new SmartNameResult(Collections.singletonList(value));
		}

		private Project project() throws SQLException {
			if (project == null && projectId != null) {
				Project loaded = new Project();
				if (new ProjectDB().load(ctx, projectId, loaded)) {
					project = loaded;
				}
			}
			return project;
		}

		private DocVersion docVersion() throws SQLException {
			if (docVersion == null && docVersionId != null) {
				DocVersion loaded = new DocVersion();
				if (new DocVersionDB().load(ctx, docVersionId, loaded)) {
					docVersion = loaded;
				}
			}
			return docVersion;
		}

		private Document document() throws SQLException {
			if (document == null && docVersion() != null) {
				Document loaded = new Document();
				if (new DocumentDB().load(ctx, docVersion().getDocumentID(), loaded)) {
					document = loaded;
				}
			}
			return document;
		}
	}
}
