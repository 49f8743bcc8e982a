/*
 * Provides the services the content save code needs for one user saving one document version.
 * These cover the user and any delegate, whether approvals are complete and correctly signed,
 * whether the user saw the latest text, document references, and smart-name resolution. Reads go
 * to the database through the *DB classes and to the stored version file parsed by ContentWrapper,
 * with nothing cached between calls. The only mutable state is the seen-text map and the
 * smart-name flag, which callers fill during the save. SQL, IO and JAXB failures are rethrown as
 * the unchecked WebCenterRemoteException.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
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
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.Approval;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextData;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.json.JSONObject;

/**
 * The save context of one user saving one document version of content: approvals re-check the
 * user's password against the user database when the signature settings ask for it, and smart
 * text is resolved through the given smart name providers.
 */
public class ContentSaveContext implements SaveContext {

	/**
	 * Database and file-store context used by every query and file read below.
	 */
	private final AppContext ctx;

	private final User user;

	private final String userIdentity;

	/**
	 * The version being saved. latestContent starts from it to find the document's newest version,
	 * and the seen-text fallback reads its file.
	 */
	private final String documentVersionID;

	private final boolean saveBasedOnLatestVersion;

	private final ElectronicSignatureSettings signatureSettings;

	private final List<SmartNameProvider> smartNameProviders;

	/**
	 * Text data recorded per content id by userHasSeenTextData. A second call for the same id
	 * replaces the first.
	 */
	private final Map<String, TextData> seenTextData = new HashMap<String, TextData>();

	/**
	 * Only stored and returned here; callers set and read it during the save.
	 */
	private boolean smartNameTextUpdated = false;

	public ContentSaveContext(AppContext ctx, User user, String userIdentity, String documentVersionID, boolean saveBasedOnLatestVersion,
			ElectronicSignatureSettings signatureSettings, List<SmartNameProvider> smartNameProviders) {
		this.ctx = ctx;
		this.user = user;
		this.userIdentity = userIdentity;
		this.documentVersionID = documentVersionID;
		this.saveBasedOnLatestVersion = saveBasedOnLatestVersion;
		this.signatureSettings = signatureSettings;
		// A null provider list becomes empty, so resolveSmartText can add it without a null check.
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

	/**
	 * The delegate of the session the context is made for (the session known by the user
	 * identity), shown as users are; null when the session has none.
	 */
	@Override
	public String getDelegateUserDisplayString() {
		// The session is looked up again from the identity on every call rather than kept in a
		// field.
		AccessControlObject session = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (session == null || !StringUtils.checkForValue(session.getDelegateUsername())) {
			return null;
		}
		// A throwaway User is filled in only to reuse its display-name formatting; nothing here
		// stores it.
		User delegate = new User();
		delegate.setName(session.getDelegateUsername());
		delegate.setFirstName(session.getDelegateFirstname());
		delegate.setLastName(session.getDelegateLastname());
		return delegate.getDisplayName();
	}

	@Override
	public String getDelegateUserName() {
		AccessControlObject session = AccessControlMgr.getInstance().authenticate(userIdentity);
		return session == null ? null : session.getDelegateUsername();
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
		// A permission without a language applies to every language. Roles go into a set, so two
		// permissions for the same role count once toward the approvers needed.
		Set<String> approverRoles = new HashSet<String>();
		for (TextContentPermission permission : element.getParentContent().getPermission()) {
			if (TextContentConstants.TCP_APPROVER.equalsIgnoreCase(permission.getTcp())
					&& (permission.getLang() == null || permission.getLang().equalsIgnoreCase(element.getLanguage()))) {
				approverRoles.add(permission.getRole());
			}
		}
		// Each READY_FOR_APPROVAL or DRAFT entry empties the round, so only decisions after the
		// last of them remain. Example: decision by user a, READY_FOR_APPROVAL, decision by user
		// b, decision by user a leaves the last two.
		List<Approval> round = new ArrayList<Approval>();
		for (Approval approval : element.getApprovals()) {
			if (approval.getState() == ContentState.READY_FOR_APPROVAL || approval.getState() == ContentState.DRAFT) {
				round.clear();
			} else {
				round.add(approval);
			}
		}
		// The map is sized by the number of distinct approver roles, and decisions are added in
		// list order, so a user's later decision is added after an earlier one.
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

	/**
	 * The text data the user has seen (recorded through userHasSeenTextData, else that of the
	 * saved version) is the latest unless the document's latest version holds a text of the
	 * element updated after it.
	 */
	@Override
	public boolean hasUserSeenLatestTextDataOf(String contentID) {
		// With nothing newer to compare against (no element, no text or no update time in the
		// latest version), the user counts as up to date.
		TextContentElement latest = element(latestContent(), contentID);
		if (latest == null || latest.getTextData() == null || latest.getTextData().getUpdated() == null) {
			return true;
		}
		TextData seen = seenTextData.get(contentID);
		if (seen == null) {
			// The saved version's file is read only when nothing was recorded for this content id.
			TextContentElement saved = element(content(docVersion(documentVersionID)), contentID);
			seen = saved == null ? null : saved.getTextData();
		}
		// Equal times count as seen; only a seen time strictly before the latest one fails.
		// Example: seen 10:00 against latest 10:00 gives true, seen 09:59 gives false, and a seen
		// text without an update time gives false.
		return seen != null && seen.getUpdated() != null && !seen.getUpdated().before(latest.getTextData().getUpdated());
	}

	/**
	 * A master element needs no master. For any other element, the masters of its text content in
	 * the document's latest version must be signed off; a content missing there has none.
	 */
	@Override
	public boolean isMasterSignedOffInLatestDocVer(String contentID) {
		// The latest file is parsed once here and used for both the text content and the element
		// lookup.
		Content latestContent = latestContent();
		TextContent textContent = textContent(latestContent, contentID);
		if (textContent == null) {
			return true;
		}
		TextContentElement element = element(latestContent, contentID);
		// A master element passes at once; otherwise the text content decides whether its masters
		// are approved for this element.
		return (element != null && element.isMaster()) || textContent.isMasterApprovedFor(element);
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
		// No settings, no recheck type, or NONE all mean no password check. The feedback then
		// carries no error and the approval is not signed.
		if (signatureSettings == null || signatureSettings.getRecheckType() == null || signatureSettings.getRecheckType() == SSOPasswordRecheckType.NONE) {
			return new PasswordRecheckFeedback(null, false);
		}
		try {
			// The name is compared ignoring case. The database password check only runs once a
			// name and password are present and the name matches the saving user's, so a wrong
			// name never reaches the query.
			if (userCredentials.getUsername() != null && userCredentials.getUsername().equalsIgnoreCase(user.getName()) && userCredentials.getPassword() != null
					&& new UserDB().isSamePassword(ctx, user.getObjectID(), userCredentials.getPassword())) {
				return new PasswordRecheckFeedback(null, true);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
		}
		// Any mismatch, including a missing name or password, gives the password error, with the
		// user name as it was entered.
		return new PasswordRecheckFeedback(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD.parameterize(userCredentials.getUsername()), false);
	}

	/**
	 * The save action hands the saved document version, the document version to refer to and the
	 * name of the document reference attribute. The saved version's value of that attribute gets a
	 * new reference after its others; the answer is the attribute name and the new reference's
	 * order, which is its instance sequence.
	 */
	@Override
	public Pair<String, Integer> makeNewTextContentReference(String docVersionID, String referencedDocVersionID, String docRefAttrName) throws Exception {
		// An existing value of the attribute is extended. Without one, a new value is built that
		// ties the attribute to the saved version and its document.
		DocVerAttrValue value = docReferences(docVersionID, docRefAttrName);
		if (value == null) {
			Attribute attribute = new Attribute();
			// The attribute must exist by name; otherwise the call fails with
			// IllegalArgumentException before anything is written.
			if (!new AttributeDB().loadByName(ctx, docRefAttrName, attribute)) {
				throw new IllegalArgumentException("No document reference attribute " + docRefAttrName);
			}
			value = new DocVerAttrValue();
			value.setDocumentID(docVersion(docVersionID).getDocumentID());
			value.setDocumentVersionID(docVersionID);
			value.setAttributeID(attribute.getObjectID());
		}
		// The new order is one above the highest listed order, counting every listed reference
		// whether or not it is marked deleted, and 1 when there is none. Example: orders 1 and 3
		// give 4.
		int order = 1;
		if (value.getDocReferences() != null) {
			for (DocumentReferenceAttributeView reference : value.getDocReferences()) {
				order = Math.max(order, reference.getOrder() + 1);
			}
		}
		DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
		reference.setDocVersionID(referencedDocVersionID);
		reference.setOrder(order);
		value.addDocReference(reference);
		// The whole value, including the added reference, goes to insert. The returned order is
		// the one just given to the new reference.
		new DocVerAttrValueDB().insert(ctx, value);
		return new Pair<String, Integer>(docRefAttrName, order);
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
		// Given providers are used as they are, even when the list is empty. Only a null list
		// brings in the document smart names and this context's providers.
		List<SmartNameProvider> providers = dataproviders;
		if (providers == null) {
			providers = new ArrayList<SmartNameProvider>();
			// DocumentSmartNames loads nothing from the database until a smart name asks for it.
			providers.add(new DocumentSmartNames(ctx, projectId, docVersionId));
			providers.addAll(smartNameProviders);
		}
		SmartNameResolver resolver = new SmartNameResolver(providers);
		// A new resolver is built per call. Each key is resolved on its own with that resolver and
		// written under the same key in a new JSON object.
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

	/**
	 * The instance sequence (order) of the saved version's reference to the given document version
	 * in the named document reference attribute (the action hands them in this order); null when
	 * there is none.
	 */
	@Override
	public String getInstanceSeqForDocRef(String docVersionID, String referencedDocVersionID, String docRefAttrName) {
		// getReferencedDocIds already leaves out deleted references. The first entry whose version
		// matches gives its order as a string, for example "2".
		for (Map.Entry<String, String> reference : getReferencedDocIds(docVersionID, docRefAttrName).entrySet()) {
			if (referencedDocVersionID.equals(reference.getValue())) {
				return reference.getKey();
			}
		}
		return null;
	}

	/**
	 * The document versions the given version refers to in the named document reference
	 * attribute, by instance sequence (order).
	 */
	@Override
	public Map<String, String> getReferencedDocIds(String docVersionID, String docRefAttrName) {
		// Orders become decimal-string keys, so order 2 gives "2". Deleted references are skipped,
		// and a later reference with the same order replaces an earlier one in the map.
		Map<String, String> referenced = new HashMap<String, String>();
		// Null when the attribute name is unknown or the version has no value for it; the map is
		// then empty.
		DocVerAttrValue value = docReferences(docVersionID, docRefAttrName);
		if (value != null && value.getDocReferences() != null) {
			for (DocumentReferenceAttributeView reference : value.getDocReferences()) {
				if (!reference.isDeleted()) {
					referenced.put(Integer.toString(reference.getOrder()), reference.getDocVersionID());
				}
			}
		}
		return referenced;
	}

	/**
	 * Lists no document version: the program keeps no expiry date for documents or their
	 * references (no table or class holds one), so no resolved object gets one.
	 */
	@Override
	public ReferenceDocExpiryInfo getContentExpiryInfo(String contentID) {
		// A new ReferenceDocExpiryInfo is built on every call; neither the content id, the
		// database nor the file store is read.
		return new ReferenceDocExpiryInfo();
	}

	/**
	 * The non-deleted value, with its document references, of the named attribute of a document
	 * version; null when it has none.
	 */
	private DocVerAttrValue docReferences(String docVersionID, String docRefAttrName) {
		try {
			Attribute attribute = new Attribute();
			// An unknown attribute name gives null instead of an error, so callers treat it as
			// having no references.
			if (!new AttributeDB().loadByName(ctx, docRefAttrName, attribute)) {
				return null;
			}
			return new DocVerAttrValueDB().findDocAttributeValue(ctx, null, docVersionID, attribute.getObjectID(), true, true);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Loads a document version by id. Gives null when the load finds none, and SQL errors become
	 * WebCenterRemoteException.
	 */
	private DocVersion docVersion(String docVersionID) {
		try {
			DocVersion version = new DocVersion();
			return new DocVersionDB().load(ctx, docVersionID, version) ? version : null;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * The content of the latest version of the saved version's document; null without one.
	 */
	private Content latestContent() {
		try {
			// Each call looks up and parses the latest version again; nothing is cached between
			// calls.
			return content(new DocVersionMgrDB().loadLatestVersionByVersionID(ctx, documentVersionID));
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * The content of a document version's file in the file store; null without a version.
	 */
	private Content content(DocVersion version) {
		if (version == null) {
			return null;
		}
		// The file stream is closed after parsing, also when parsing throws.
		try (InputStream in = new FileInputStream(ctx.getDocVersionFile(version))) {
			return new ContentWrapper(in).getContent();
		} catch (IOException | JAXBException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e.getMessage(), e);
		}
	}

	/**
	 * The text content (the content itself, or a cell of a table) that holds the elements of this
	 * content id.
	 */
	private static TextContent textContent(Content content, String contentID) {
		// A table is iterated cell by cell as text contents, and a plain text content is wrapped
		// in a one-item list. Any other content, null included, gives an empty list and so no
		// match.
		Iterable<TextContent> textContents = content instanceof TableContent ? (TableContent) content
				: content instanceof TextContent ? Collections.singletonList((TextContent) content) : Collections.<TextContent>emptyList();
		for (TextContent textContent : textContents) {
			// Element ids start with their text content's id and "_". The underscore keeps content
			// c1 from matching c10_en, while c1_en does match.
			if (contentID.startsWith(textContent.getContentId() + "_")) {
				return textContent;
			}
		}
		return null;
	}

	/**
	 * Finds the element with exactly this content id inside the matching text content; null when
	 * either is missing.
	 */
	private static TextContentElement element(Content content, String contentID) {
		TextContent textContent = textContent(content, contentID);
		if (textContent != null) {
			for (TextContentElement element : textContent) {
				if (element.getContentId().equals(contentID)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * The project and document smart names of a content's document version, read from the
	 * database when first asked.
	 */
	static class DocumentSmartNames implements SmartNameProvider {

		private final AppContext ctx;

		private final String projectId;

		private final String docVersionId;

		/**
		 * Project, version and document are cached once loaded. A failed load leaves the field
		 * null, so a later request queries again.
		 */
		private Project project;

		private DocVersion docVersion;

		private Document document;

		DocumentSmartNames(AppContext ctx, String projectId, String docVersionId) {
			this.ctx = ctx;
			this.projectId = projectId;
			this.docVersionId = docVersionId;
		}

		/**
		 * Names are matched exactly, case included. A name not handled here, or one whose project,
		 * version or document cannot be loaded, gives null. The version-project name yields the
		 * project given by id, the same as the project-name one.
		 */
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
					// The version counter is a short written in decimal, so 3 gives "3".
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
			// Every result built here holds exactly one value.
			return new SmartNameResult(Collections.singletonList(value));
		}

		private Project project() throws SQLException {
			// A null project id means no project and no query.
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
			// The document is found through the version's document id, so the version must load
			// first; without it there is no document.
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
