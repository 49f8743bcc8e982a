/*
 * Represents one text content inside a TableContent. It keeps only its own elements and hidden
 * flag and forwards settings, permission checks, doc version, invariance and type changes to the
 * parent table. The parent is attached by afterUnmarshal after JAXB reads the table, or by
 * clone(parent). Every forwarding method dereferences it, so it must be set before use. Setters
 * for permissions, version and the latest flag throw UnsupportedOperationException because those
 * values are owned by the table.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;

public class TableTextContent extends TextContent implements Serializable, Cloneable {
	private static final long serialVersionUID = 1426111322636459282L;

	/**
	 * Marked transient, so Java serialization does not carry the parent. A deserialized cell has
	 * no parent until setParentTable is called.
	 */
	private transient TableContent tableContent;

	/**
	 * Not read from XML; updateVisibility derives it from the parent's language layout.
	 */
	@XmlTransient
	private boolean hidden;

	@XmlTransient
	public TableContent getParentTable() {
		return tableContent;
	}

	public void setParentTable(TableContent parent) {
		this.tableContent = parent;
	}

	@Override
	@XmlTransient
	public List<TextContentPermission> getPermission() {
		return this.tableContent.getPermission();
	}

	@Override
	public void setPermission(List<TextContentPermission> permissionList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPermission(TextContentPermission permission) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setVersionCompatible(String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLatestDocVersion() {
		return this.tableContent.isLatestDocVersion();
	}

	@Override
	public void setIsLatestDocVersion(boolean isLatest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getVersionCompatible() {
		return this.tableContent.getVersionCompatible();
	}

	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode) {
		return this.tableContent.hasReview(langCode);
	}

	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode) {
		return this.tableContent.hasEdit(langCode);
	}

	@Override
	public Pair<Boolean, ErrorTag> canManage() {
		return this.tableContent.canManage();
	}

	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode) {
		return this.tableContent.canAdd(langCode);
	}

	@Override
	public Boolean hasAdd() {
		return this.tableContent.hasAdd();
	}

	@Override
	public void updateType(ContentTextType textType) {
		this.tableContent.updateType(textType);
	}

	/**
	 * JAXB calls this with the enclosing object, which is cast to TableContent; any other parent
	 * type fails the cast. Visibility is computed right away from that parent.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		this.setParentTable((TableContent) parent);
		updateVisibility();
	}

	public void updateVisibility() {
		// When the table has no layout, hidden keeps its previous value. Calling this again after
		// the layout changes refreshes the flag from the content id.
		TableLanguageLayoutView layoutView = tableContent.getLanguageLayout();
		if (layoutView == null) {
			return;
		}
		this.setHidden(layoutView.isContentHidden(this.getContentId()));
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.hidden = isHidden;
	}

	@Override
	public String getDocVersionId() {
		return this.tableContent.getDocVersionId();
	}

	@Override
	public Boolean isInvariant() {
		return this.tableContent.isInvariant();
	}

	@Override
	public void setInvariant(Boolean isInvariant) {
		this.tableContent.setInvariant(isInvariant);
	}

	@Override
	public ContentApprovalType getApprovalType() {
		return this.tableContent.getApprovalType();
	}

	@Override
	public void setApprovalType(ContentApprovalType approvalType) {
		this.tableContent.setApprovalType(approvalType);
	}

	@Override
	public ContentTextType getType() {
		return this.tableContent.getType();
	}

	@Override
	public void setType(ContentTextType textType) {
		this.tableContent.setType(textType);
	}

	@Override
	public void setSearchSource(String searchSource) {
		this.tableContent.setSearchSource(searchSource);
	}

	@Override
	public String getSearchSource() {
		return this.tableContent.getSearchSource();
	}

	@Override
	public Boolean isAutoSuggestEnabled() {
		return this.tableContent.isAutoSuggestEnabled();
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest) {
		this.tableContent.setAutoSuggest(autoSuggest);
	}

	@Override
	public Boolean isAllowInheritContentEnabled() {
		return this.tableContent.isAllowInheritContentEnabled();
	}

	@Override
	public void setAllowInheritContent(Boolean allowInheritContent) {
		this.tableContent.setAllowInheritContent(allowInheritContent);
	}

	@Override
	public String getInheritContentFrom() {
		return this.tableContent.getInheritContentFrom();
	}

	@Override
	public void setInheritContentFrom(String inheritContentFrom) {
		this.tableContent.setInheritContentFrom(inheritContentFrom);
	}

	@Override
	public String toString() {

		StringBuilder elementsSb = new StringBuilder();
		for (TextContentElement elements : this.element) {
			elementsSb = elementsSb.append(elements);
		}

		return "TextContentFile ==> \n" + "ElementType:" + elementType + "; State:" + this.state + "; Updated:" + this.updated + "; instanceId:"
				+ this.instanceId + "}\nElementsArray:{" + elementsSb + "\n}\n\n";
	}

	/**
	 * The copy is attached to the given parent instead of the original's table, so a cloned
	 * table's cells forward to the new table.
	 */
	public TableTextContent clone(TableContent parent) throws CloneNotSupportedException {
		TableTextContent tableTextContent = (TableTextContent) super.clone();

		tableTextContent.setParentTable(parent);
		return tableTextContent;
	}
}
