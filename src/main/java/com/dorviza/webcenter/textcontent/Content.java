/*
 * Abstract base for content documents. It keeps document metadata in fields marked @XmlTransient:
 * ids, names, version number, size, a doc-ref expiry map, reference infos and expected
 * occurrences. It declares the abstract operations on state, permissions, approval, type and
 * inheritance that subclasses supply. clone() starts from a shallow Object copy, then gives the
 * copy its own reference-info list and its own expected-occurrences map, while the doc-ref expiry
 * map stays shared between original and copy.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import org.json.JSONException;

public abstract class Content implements Serializable,Cloneable{

	private static final long serialVersionUID = -5991813911919239037L;
	/**
	 * A boxed Boolean, so it is null until setIsLatestDocVersion is called.
	 */
	@XmlTransient
	protected Boolean isLatestDocVersion;
	@XmlTransient
	protected String docId;
	@XmlTransient
	protected String docName;
	@XmlTransient
	protected String projectName;
	@XmlTransient
	protected String docVersionNumber;
	@XmlTransient
	protected int contentSize;
	@XmlTransient
	protected Map<String, Integer> docRefsExpiryMap = new HashMap<String, Integer>();
	@XmlTransient
	protected ArrayList<ContentReferenceInfo> referenceInfoList = new ArrayList<ContentReferenceInfo>();
	@XmlTransient
	protected Map<String, String> expectedNumberOfOccurrences = new HashMap<String, String>();

	/**
	 * @return true if the content belongs to the latest document version
	 */

	public boolean isLatestDocVersion() {
		// Comparing through Boolean.TRUE avoids unboxing a null field, so a version never marked
		// reads as false rather than throwing.
		return Boolean.TRUE.equals(isLatestDocVersion);
	}

	public void setIsLatestDocVersion(boolean isLatestDocVersion) {
		this.isLatestDocVersion = isLatestDocVersion;
	}

	@XmlTransient
	public String getDocId() {
		return docId;
	}

	@XmlTransient
	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	@XmlTransient
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@XmlTransient
	public String getDocVersionNumber() {
		return docVersionNumber;
	}

	public void setDocVersionNumber(String docVersionNumber) {
		this.docVersionNumber = docVersionNumber;
	}

	@XmlTransient
	public ArrayList<ContentReferenceInfo> getSmartReferenceInfoList() {
		// Returns the held list itself, so changes made by a caller are seen by this object and by
		// clone().
		return referenceInfoList;
	}

	public void setSmartReferenceInfoList(ArrayList<ContentReferenceInfo> referenceInfoList) {
		this.referenceInfoList = referenceInfoList;
	}

	@XmlTransient
	public Map<String, String> getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
		// Null empties whatever map is currently held instead of storing null, so the getter keeps
		// returning a non-null map after this call.
		if (null == expectedNumberOfOccurrences) {
			this.expectedNumberOfOccurrences.clear();
		} else {
			// Keeps the caller's map object, not a copy, so later edits through either reference
			// affect this content.
			this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
		}
	}

	public abstract String getContentId();

	public abstract ContentState getState();

	public abstract Date getUpdated();

	@XmlTransient
	public abstract String getVersionCompatible();

	public abstract void setVersionCompatible(String versionCompatible);

	@XmlTransient
	public abstract String getElementType();

	public abstract void setElementType(String elementType);

	@XmlTransient
	public abstract List<TextContentPermission> getPermission();

	public abstract void setPermission(List<TextContentPermission> permission);

	public abstract void addPermission(TextContentPermission permission);

	public abstract boolean isMasterApprovedFor(TextContentElement contentElement);

	public abstract boolean contains(TextContentElement element);

	@XmlTransient
	public abstract String getDocVersionId();

	public abstract void setDocVersionId(String docVersionId);

	@XmlTransient
	public abstract String getProjectId();

	public abstract void setProjectId(String projectId);

	public abstract void setApprovalSignatureSettings(ElectronicSignatureSettings esSettings);

	public abstract void updateDocumentState();

	public abstract Pair<Boolean, ErrorTag> canManage();

	public abstract Pair<Boolean, ErrorTag> canAdd(String loc);

	public abstract Boolean hasAdd();

	public abstract Pair<Boolean, ErrorTag> hasReview(String loc);

	public abstract Pair<Boolean, ErrorTag> hasEdit(String loc);

	@XmlTransient
	public abstract String getSearchSource();

	public abstract void setSearchSource(String searchSource);

	@XmlTransient
	public abstract Boolean isInvariant();

	public abstract void setInvariant(Boolean invariant);

	@XmlTransient
	public abstract ContentApprovalType getApprovalType();

	public abstract void setApprovalType(ContentApprovalType approvalType);

	@XmlTransient
	public abstract ContentTextType getType();

	public abstract void setType(ContentTextType type);

	public abstract void updateType(ContentTextType type);

	@XmlTransient
	public abstract String getLocationListAsJSON() throws JSONException;

	@XmlTransient
	public abstract Integer getInstanceId();

	@XmlTransient
	public abstract Boolean isAutoSuggestEnabled();

	public abstract void setAutoSuggest(Boolean isAutoSuggestEnabled);

	public abstract Set<SmartName> getSmartReferences();

	@XmlTransient
	public abstract Boolean isAllowInheritContentEnabled();

	public abstract void setAllowInheritContent(Boolean isAllowInheritContentEnabled);

	@XmlTransient
	public abstract String getInheritContentFrom();

	public abstract void setInheritContentFrom(String inheritContentFromLangCode);

	@XmlTransient
	public abstract Pair<List<String>, List<String>> getMasterAndTransLangsAdded();

	@XmlTransient
	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	@Override
	public Content clone() throws CloneNotSupportedException {
		// super.clone() copies fields by reference, so until they are replaced below the clone
		// shares every collection with this object. This works because the class implements
		// Cloneable.
		Content clone = (Content) super.clone();

		// copy each reference info so the clone gets its own list bound to the clone
		ArrayList<ContentReferenceInfo> cloneReferenceInfoList = new ArrayList<ContentReferenceInfo>();
		for (ContentReferenceInfo eachRef:referenceInfoList){
			// The new Content is passed in rather than this, so each copied reference info is
			// built for the clone.
			cloneReferenceInfoList.add(eachRef.clone(clone));
		}
		clone.setSmartReferenceInfoList(cloneReferenceInfoList);
		
		// The copy is needed because the setter stores the given map as is. Passing
		// this.expectedNumberOfOccurrences would leave both objects on one map. Also, a later
		// setExpectedNumberOfOccurrences(null) on the clone would then clear the original's
		// entries.
		Map<String, String> cloneExpectedNumberOfOccurrences = new HashMap<String, String>(this.expectedNumberOfOccurrences);
		clone.setExpectedNumberOfOccurrences(cloneExpectedNumberOfOccurrences);

		return clone;
	}

	@XmlTransient
	public Map<String, Integer> getDocRefsExpiryMap() {
		// clone() never replaces this map, so a clone and its source read and write the same
		// expiry entries.
		return docRefsExpiryMap;
	}

	public void setDocRefsExpiryMap(Map<String, Integer> docRefsExpiryMap) {
		// Unlike setExpectedNumberOfOccurrences, null is stored as is here, so getDocRefsExpiryMap
		// can return null afterwards.
		this.docRefsExpiryMap = docRefsExpiryMap;
	}

	public abstract void updateParentContentForElements();
}
