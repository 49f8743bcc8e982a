/*
 * Holds the options for one request for a text element's content, keyed by a document version id
 * and optionally a target project. The flags for user permissions, project languages, referenced
 * content, expiry info and the resolved-text check start true, and the other flags start false.
 * The onlyForBackend factory turns four of those true defaults off. Each getter returns its field
 * as stored, except updateTextTypeAs, which maps a stored string to a ContentTextType.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Class representing a request for content of a text element
 */

public class ContentRequest implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from being deserialized.
	 */
	private static final long serialVersionUID = 834477931505161556L;

	private String docVersionId = null;	

	private String targetProjectId = null;

	private String targetFolderId = null;

	private String templateProjectId = null;
	
	private boolean fromProjectCreation = false;
	
	private boolean willBeNew = false;
	
	private boolean isNewDocOperation = false;
	
	private boolean retainStatus = false;

	/**
	 * This is the field behind setNeedUserPermissions and needUserPermissions, despite the
	 * different name.
	 */
	private boolean needEffectiveElementPermissions = true;

	private boolean needUserPermissionsForAllLangs = false;

	private boolean loadLatest = false;

	private boolean needProjectLanguages = true;

	/**
	 * This is the field behind setShouldIncludeReferencedContent and
	 * shouldIncludeReferencedContent, whose names leave out "Smart".
	 */
	private boolean shouldIncludeSmartReferencedContent = true;

	private boolean shouldIncludeExpiryInfo = true;

	private boolean shouldCheckResolvedText = true;

	private String updateTextTypeAs = null;

	/**
	 * Starts from the one-argument constructor and then clears user permissions, referenced
	 * content, the resolved-text check and expiry info. needProjectLanguages stays true, and the
	 * target, folder and template ids stay null.
	 */
	public static ContentRequest onlyForBackend(String docVersionId) {
		ContentRequest contentRequest = new ContentRequest(docVersionId);
		contentRequest.setNeedUserPermissions(false);
		contentRequest.setShouldIncludeReferencedContent(false);
		contentRequest.setShouldCheckResolvedText(false);
		contentRequest.setShouldIncludeExpiryInfo(false);
		return contentRequest;
	}

	/**
	 * Sets only the version id; every other field keeps its declared default, so targetProjectId
	 * stays null.
	 */
	public ContentRequest(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	public ContentRequest(String docVersionId, String targetProjectId) {
		this.docVersionId = docVersionId;
		this.targetProjectId = targetProjectId;
	}

	public String getDocVersionId() {
		return this.docVersionId;
	}
	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}
	public String getTargetProjectId() {
		return this.targetProjectId;
	}
	public void setTargetProjectId(String targetProjId) {
		this.targetProjectId = targetProjId;
	}
	public String getTargetFolderId() {
		return this.targetFolderId;
	}
	public void setTargetFolderId(String targetFolderId) {
		this.targetFolderId = targetFolderId;
	}
	public boolean isFromProjectCreation() {
		return fromProjectCreation;
	}

	public void setFromProjectCreation(boolean fromProjectCreation) {
		this.fromProjectCreation = fromProjectCreation;
	}

	public String getTemplateProjectId() {
		return templateProjectId;
	}

	public void setTemplateProjectId(String templateProjectId) {
		this.templateProjectId = templateProjectId;
	}
	/**
	 * Reads the willBeNew field; setForNewContent is its setter.
	 */
	public boolean isForNewContent() {
		return willBeNew;
	}
	public void setForNewContent(boolean willBeNew) {
		this.willBeNew = willBeNew;
	}
	public boolean isNewDocOperation() {
		return isNewDocOperation;
	}
	public void setNewDocOperation(boolean isNewDocOperation) {
		this.isNewDocOperation = isNewDocOperation;
	}

	public boolean shouldRetainStatus() {
		return retainStatus;
	}
	public void setShouldRetainStatus(boolean retainStatus) {
		this.retainStatus = retainStatus;
	}
	
	public boolean needUserPermissions() {
		return needEffectiveElementPermissions;
	}

	public void setNeedUserPermissions(boolean needUserPermissions) {
		this.needEffectiveElementPermissions = needUserPermissions;
	}

	/**
	 * @return the needProjectLanguages
	 */
	public boolean needProjectLanguages() {
		return needProjectLanguages;
	}

	/**
	 * @param needProjectLanguages
	 *            the needProjectLanguages to set
	 */
	public void setNeedProjectLanguages(boolean needProjectLanguages) {
		this.needProjectLanguages = needProjectLanguages;
	}
	
	public boolean isLoadLatest() {
		return loadLatest;
	}
	public void setLoadLatest(boolean loadLatest) {
		this.loadLatest = loadLatest;
	}

	public void setShouldIncludeReferencedContent(boolean value) {
		this.shouldIncludeSmartReferencedContent = value;
	}

	public boolean shouldIncludeReferencedContent() {
		return shouldIncludeSmartReferencedContent;
	}

	public boolean shouldIncludeExpiryInfo() {
		return shouldIncludeExpiryInfo;
	}

	public void setShouldIncludeExpiryInfo(boolean value) {
		this.shouldIncludeExpiryInfo = value;
	}

	public void setShouldCheckResolvedText(boolean value) {
		this.shouldCheckResolvedText = value;
	}

	public boolean shouldCheckResolvedText() {
		return this.shouldCheckResolvedText;
	}

	public ContentTextType updateTextTypeAs() {
		// Yields null when no type string is stored; otherwise ContentTextType.getEnumFor decides
		// the constant.
		return updateTextTypeAs != null ? ContentTextType.getEnumFor(updateTextTypeAs) : null;
	}

	public void setNeedUserPermissionsForAllLangs( boolean b ) {
		this.needUserPermissionsForAllLangs = b;
	}

	public boolean needUserPermissionsForAllLangs() {
		return needUserPermissionsForAllLangs;
	}

}
