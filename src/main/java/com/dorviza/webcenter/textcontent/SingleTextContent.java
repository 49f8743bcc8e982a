/*
 * Holds one text content document's settings, bound to XML as attributes plus permission elements,
 * and answers the current user's permission questions (manage, add, edit, review). The permission
 * checks read caches that callers fill through setters beforehand: project languages,
 * content-manager permissions, per-language permissions and WCR permissions. While a needed cache
 * is null, canManage, canAdd, hasEdit and hasReview return false with the not-calculated tag
 * instead of throwing, but hasAdd iterates projectLanguages directly and needs it set. Each answer
 * is a pair of a success flag and an error tag, with a null tag on success.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Marshals as the root element wcc. Permissions are written as child elements and settings as
 * attributes, while the user permission and language caches are XmlTransient and never appear in
 * the XML.
 */
@XmlRootElement(name = "wcc")
public class SingleTextContent extends TextContent implements Cloneable {
	private static final long serialVersionUID = 1426111322636459282L;
	/**
	 * Stamped on new documents by create(). The no-arg constructor leaves version null, which
	 * getVersionCompatible reports as an empty string.
	 */
	public static final String LATEST_VESION = "18.1";

	@XmlElement
	protected List<TextContentPermission> permission;

	@XmlTransient
	protected TextContentLanguageSet projectLanguages;

	@XmlTransient
	protected TextContentLanguageSet nonProjectLanguages;

	@XmlTransient
	protected UserContentManagerPermissions userContentManagerPermissions;

	/**
	 * Keyed by the language code that canAdd, hasEdit and hasReview receive. A code missing from
	 * the map gives the not-calculated tag, not a missing-role tag.
	 */
	@XmlTransient
	protected Map<String, UserLanguagePermissions> userLanguagePermissions;

	@XmlTransient
	protected UserWCRPermissions userWCRPermissions;

	@XmlAttribute(name = "version")
	@XmlSchemaType(name = "NMTOKEN")
	protected String version;

	@XmlAttribute(name = "invariant")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean invariant;

	@XmlAttribute(name = "approvalType")
	@XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentApprovalType approvalType;

	@XmlAttribute(name = "type")
	@XmlJavaTypeAdapter(ContentTextTypeEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentTextType type = ContentTextType.RICHTEXT;

	@XmlAttribute(name = "searchSource")
	protected String searchSource;

	@XmlAttribute(name = "autoSuggest")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean autoSuggest;

	@XmlAttribute(name = "allowInheritContent")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean allowInheritContent;

	@XmlAttribute(name = "inheritContentFrom")
	protected String inheritContentFrom;

	@XmlTransient
	private String objType = "SingleTextContent";

	/**
	 * Needed for JAXB unmarshalling, which fills version from the attribute. Code should use
	 * create() or the version constructor so the version is set.
	 */
	@Deprecated
	public SingleTextContent() {
	}

	public SingleTextContent(String version) {
		this.version = version;
	}

	public static SingleTextContent create() {
		return new SingleTextContent(LATEST_VESION);
	}

	@Override
	public void setInvariant(Boolean invariant) {
		// Leaves the state untouched when the value is unchanged. A null argument is also ignored,
		// so invariance cannot be reset to null through this setter.
		if (this.isInvariant() == invariant) {
			return;
		}
		if (null == invariant) {
			return;
		}

		// Turning invariance on throws when the left set returned by getMasterAndTransLangsAdded
		// has more than one entry. Otherwise translation elements are removed first and the flag
		// is set last, so a throw leaves the flag as it was. Turning it off only sets the flag.
		if (invariant) {
			if (this.getMasterAndTransLangsAdded() != null && this.getMasterAndTransLangsAdded().getLeft().size() > 1) {
				throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
			}
			removeTranslationElements();
		}

		this.invariant = invariant;
	}

	@Override
	public Boolean isInvariant() {
		// An absent attribute reads as false.
		if (null == invariant) {
			return false;
		}
		return invariant;
	}

	@Override
	public void setApprovalType(ContentApprovalType approvalType) {
		this.approvalType = approvalType;
	}

	@Override
	public ContentApprovalType getApprovalType() {
		return this.approvalType;
	}

	@Override
	public ContentTextType getType() {
		return type;
	}

	@Override
	public void setType(ContentTextType textType) {
		// Only assigns the type. A switch to SMARTNAME also forces auto-suggest on, while
		// switching away leaves auto-suggest as it was. updateType is the path that runs
		// processTypeChange.
		if (this.type == textType) {
			return;
		}

		this.type = textType;
		if (textType == ContentTextType.SMARTNAME) {
			setAutoSuggest(true);
		}
	}

	@Override
	public void updateType(ContentTextType textType) {
		if (this.type == textType) {
			return;
		}

		// Runs before the assignment, so processTypeChange still sees the old this.type alongside
		// the new one.
		processTypeChange(textType);

		this.type = textType;
	}

	@Override
	public void setSearchSource(String searchSource) {
		this.searchSource = searchSource;
	}

	@Override
	public String getSearchSource() {
		return this.searchSource;
	}

	@Override
	public Boolean isAutoSuggestEnabled() {
		// Unlike invariant and allowInheritContent, an absent autoSuggest attribute reads as true.
		if (null == autoSuggest) {
			return true;
		}

		return autoSuggest;
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest) {
		this.autoSuggest = autoSuggest;
	}

	@Override
	public Boolean isAllowInheritContentEnabled() {
		if (null == allowInheritContent) {
			return false;
		}

		return allowInheritContent;
	}

	@Override
	public void setAllowInheritContent(Boolean allowInheritContent) {
		this.allowInheritContent = allowInheritContent;
	}

	@Override
	public String getInheritContentFrom() {
		if (null == inheritContentFrom) {
			// An absent attribute reads as the literal "None", never null.
			return "None";
		}

		return inheritContentFrom;
	}

	@Override
	public void setInheritContentFrom(String inheritContentFrom) {
		this.inheritContentFrom = inheritContentFrom;
	}

	@Override
	public List<TextContentPermission> getPermission() {
		// Created lazily so addPermission always has a list. setPermission may store null again,
		// and the next call replaces it with an empty list.
		if (permission == null) {
			permission = new ArrayList<TextContentPermission>();
		}

		return permission;
	}

	@Override
	public void setPermission(List<TextContentPermission> permissionList) {
		this.permission = permissionList;
	}

	@Override
	public void addPermission(TextContentPermission permission) {
		this.getPermission().add(permission);
	}

	@Override
	public String getVersionCompatible() {
		if (version == null) {
			return "";
		}
		return version;

	}

	@Override
	public void setVersionCompatible(String value) {
		this.version = value;
	}

	public void setProjectLanguages(TextContentLanguageSet projectLanguages) {
		this.projectLanguages = projectLanguages;
	}

	/**
	 * Returns the same field setProjectLanguages stores; hasAdd reads it.
	 */
	public TextContentLanguageSet getProjectLanguageCache() {
		return projectLanguages;
	}

	public TextContentLanguageSet getNonProjectLanguages() {
		return nonProjectLanguages;
	}

	public void setNonProjectLanguages(TextContentLanguageSet nonProjectLanguages) {
		this.nonProjectLanguages = nonProjectLanguages;
	}

	public void setUserContentManagerPermissions(UserContentManagerPermissions userContentManagerPermissions) {
		this.userContentManagerPermissions = userContentManagerPermissions;
	}

	public UserContentManagerPermissions getUserContentManagerPermissions() {
		return userContentManagerPermissions;
	}

	public UserWCRPermissions getUserWCRPermissions() {
		return userWCRPermissions;
	}

	public void setUserWCRPermissions(UserWCRPermissions userWCRPermissions) {
		this.userWCRPermissions = userWCRPermissions;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: latest doc version, then WCR
	 * permissions, then the content-manager cache and role. For example, an older doc version
	 * yields DOC_NOT_LATEST even when every cache is still null.
	 */
	@Override
	public Pair<Boolean, ErrorTag> canManage() {
		// explanation see in the canAdd method
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}

		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}

		if (userContentManagerPermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if (userContentManagerPermissions.hasContentManagerPermissions()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}

		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE);
	}

	/**
	 * A content manager may add in any language. Otherwise the per-language entry must exist and
	 * grant add, and the doc must be latest with WCR permissions. For example, a user without the
	 * manager role but with add rights for "de" gets true for "de" only. When canManage fails, the
	 * latest-version and WCR checks run again here, and a failure there reports its own tag.
	 */
	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode) {
		Pair<Boolean, ErrorTag> canManage = canManage();
		if (canManage.getLeft()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}

		if (this.userLanguagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermissions = this.userLanguagePermissions.get(langCode);
		if (userLanguagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		// content can only be added on the latest docVersion
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}

		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}

		if (userLanguagePermissions.hasAddPermission()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}

		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE);
	}

	@Override
	public Boolean hasAdd() {
		// Tries master languages before translation languages and returns true at the first code
		// canAdd accepts. It returns false when none does, including when both lists are empty.
		// projectLanguages must be set first.
		boolean hasAdd = false;

		// First check the master languages
		for (TextContentLanguage textContentLanguage : projectLanguages.getMasterLanguages()) {
			Pair<Boolean, ErrorTag> canAdd = this.canAdd(textContentLanguage.getLanguageCode());
			if (canAdd.getLeft()) {
				return true;
			}
		}

		// then check the translation languages
		for (TextContentLanguage textContentLanguage : projectLanguages.getTranslationLanguages()) {
			Pair<Boolean, ErrorTag> canAdd = this.canAdd(textContentLanguage.getLanguageCode());
			if (canAdd.getLeft()) {
				return true;
			}
		}

		return hasAdd;
	}

	/**
	 * Shared by canManage, canAdd, hasEdit and hasReview. It separates a missing WCR cache (not
	 * calculated) from a user without WCR check-in rights.
	 */
	protected Pair<Boolean, ErrorTag> hasProperWcrPermissions() {
		if (userWCRPermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if (userWCRPermissions.hasProperWcrPermissions()) {
			return new Pair<Boolean, ErrorTag>(true, null);
		}

		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NO_WCR_CHECKIN);
	}

	public void setUserLanguagePermissions(Map<String, UserLanguagePermissions> userLanguagePermissions) {
		this.userLanguagePermissions = userLanguagePermissions;
	}

	/**
	 * Order differs from canAdd: the language cache and review role are checked before WCR and doc
	 * version. A reviewer on an old doc version therefore gets DOC_NOT_LATEST, while a
	 * non-reviewer gets NO_APPROVAL_ROLE whatever the version.
	 */
	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode) {

		if (userLanguagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermission = userLanguagePermissions.get(langCode);
		if (userLanguagePermission == null) {
			return (new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED));
		}
		if (!userLanguagePermission.hasReviewPermission()) {
			return (new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_APPROVAL_ROLE));
		}

		// then check the WCR permissions
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}

		// then check if is the latest docVersion
		if (!isLatestDocVersion()) {
			return (new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST));
		}

		return new Pair<Boolean, ErrorTag>(true, null);
	}

	/**
	 * Same order as hasReview, with the edit role in place of the review role.
	 */
	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode) {

		if (userLanguagePermissions == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermission = userLanguagePermissions.get(langCode);
		if (userLanguagePermission == null) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if (!userLanguagePermission.hasEditPermission()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_EDITOR_ROLE);
		}

		// then check the WCR permissions
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft()) {
			return result;
		}

		// then check if is the latest docVersion
		if (!isLatestDocVersion()) {
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}

		return new Pair<Boolean, ErrorTag>(true, null);
	}

	@Override
	public String toString() {

		StringBuilder elementsSb = new StringBuilder();
		// Iterates the element list inherited from TextContent. Permissions are skipped when that
		// list is null.
		for (TextContentElement elements : this.element) {
			elementsSb = elementsSb.append(elements);
		}

		StringBuilder permissionSb = new StringBuilder();
		if (null != permission) {
			for (TextContentPermission permissions : this.permission) {
				permissionSb = permissionSb.append(permissions);
			}
		}

		return "TextContentFile ==> \n" + "ElementType:" + elementType + "; DocVersionId: " + this.docVersionId + "; approvalType:" + this.approvalType
				+ "; State:" + this.state + "; Updated:" + this.updated + "; Version:" + this.version + "\nPermission:{" + permissionSb
				+ "}\nElementsArray:{" + elementsSb + "\n}\n\n";
	}

	@Override
	public SingleTextContent clone() throws CloneNotSupportedException {
		// The permission list is rebuilt from per-entry clones, so changing permissions on the
		// copy does not touch the original's list or entries. The language and user permission
		// caches are left as super.clone() returns them.
		SingleTextContent singleTextContent = (SingleTextContent) super.clone();
		if (permission != null) {
			List<TextContentPermission> clonedPermission = new ArrayList<TextContentPermission>();
			for (TextContentPermission prem : permission) {
				clonedPermission.add(prem.clone());
			}
			singleTextContent.setPermission(clonedPermission);
		}
		return singleTextContent;
	}

}
