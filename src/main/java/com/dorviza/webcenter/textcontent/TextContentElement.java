/*
 * Holds one language's entry in a text content: its text data, approvals, comments, dates,
 * approval type and workflow state, with a link back to the owning TextContent. The parent link is
 * excluded from XML and Java serialization, and afterUnmarshal restores it after JAXB reads an
 * element. canEdit and canReview first ask the parent for this language's rights, then apply state
 * rules. setState enforces transition rules, clears approvals where needed and makes the parent,
 * and for tables the parent table, recompute their state. Most methods dereference parentContent,
 * so it must be set before they run.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.ArtworkElementLocation;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One language element of a TextContent. The ContentState is not a textual property of the element; it is the
 * workflow status of this particular item in its parent content.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "element")
public class TextContentElement implements Serializable, Cloneable {
  /**
   * Fixed serialization id; changing it makes previously serialized elements unreadable.
   */
  private static final long serialVersionUID = -3507074640374920972L;
  /**
   * Starts empty and is cleared by setState on entering DRAFT and on moving from a non-draft state
   * to READY_FOR_APPROVAL.
   */
  @XmlElement
  protected List<Approval> approvals = new ArrayList<Approval>();
  /**
   * Starts empty. addComments appends to this list, while setComments swaps the list object
   * itself.
   */
  @XmlElement
  protected List<Comment> comments = new ArrayList<Comment>();
  /**
   * May be null, and clone checks for that. hashCode reads it without a check.
   */
  @XmlElement
  @XmlJavaTypeAdapter(TextDataAdapter.class)
  protected TextData content;
  @XmlAttribute(name = "created")
  @XmlJavaTypeAdapter(DateAdapter.class)
  protected Date created;
  /**
   * A required attribute whose surrounding whitespace and inner runs are collapsed on read. It is
   * the key passed to the parent's permission checks and used in getContentId.
   */
  @XmlAttribute(name = "language", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String language;
  /**
   * Nullable. isMaster treats null as false, but toString prints the raw value.
   */
  @XmlAttribute(name = "master")
  @XmlJavaTypeAdapter(BooleanAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected Boolean master;
  @XmlAttribute(name = "state")
  @XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected ContentState state;
  @XmlAttribute(name = "updated")
  @XmlJavaTypeAdapter(DateAdapter.class)
  protected Date updated;
  /**
   * setState copies this from the parent on entering READY_FOR_APPROVAL and sets it to null on
   * entering DRAFT.
   */
  @XmlAttribute(name = "approvalType")
  @XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected ContentApprovalType approvalType;
  /**
   * Null means no source; getInheritContentFrom reports that as NONE.
   */
  @XmlAttribute(name = "inheritContentFrom")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String inheritContentFrom;
  /**
   * Java-transient and not mapped to XML, so after deserialization it stays null until
   * setParentContent or afterUnmarshal sets it.
   */
  protected transient TextContent parentContent;

  /**
   * Not written to XML. When false, canReview returns CONTENT_PERM_ALREADY_REVIEWED.
   */
  @XmlTransient
  protected boolean isReviewalStillNeeded = true;

  @XmlTransient
  protected List<ArtworkElementLocation> locationList;

  public TextContentElement() {
    parentContent = null;
  }

  public TextContentElement(TextContent parent) {
    parentContent = parent;
  }

  /**
   * Joins the parent's id and the language with "_", e.g. "T42" and "fr" give "T42_fr". When
   * StringUtils.checkForValue rejects the parent id, only "fr" is returned.
   */
  public String getContentId() {
    if (StringUtils.checkForValue(parentContent.getContentId())) {
      return parentContent.getContentId() + "_" + language ;
    }
    return language;
  }

  public List<Approval> getApprovals() {
    return approvals;
  }

  public List<Comment> getComments() {
    return comments;
  }

  public void setComments(List<Comment> comments) {
    this.comments = comments;
  }

  public void addComments(List<Comment> commentsList) {
    if(null != commentsList) {
      this.comments.addAll(commentsList);
    }
  }

  public TextData getTextData() {
    return content;
  }

  public void setTextData(TextData content) {
    this.content = content;
  }

  public Date getCreated() {
    return created;
  }

  public void setCreated(Date value) {
    created = value;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String value) {
    language = value;
  }

  /**
   * Returns a Boolean but never null, since a missing flag reads as false.
   */
  public Boolean isMaster() {
    if (null == master) {
      return false;
    }

    return master;
  }

  public void setMaster(Boolean value) {
    master = value;
  }

  public ContentState getState() {
    return state;
  }

  public void setState(ContentState value) {
    // This equality check runs before the null check, so setState(null) on an element whose state
    // is already null returns silently instead of throwing.
    if (this.state == value) {
      return;
    }
    if (null == value) {
      throw new IllegalArgumentException("Invalid new state was passed to a TextContentElement.");
    }
    // For a SMARTNAME single text content, any target other than DRAFT is refused while the smart
    // text is unresolved. The text data must then be a TextDataSmartName, or the cast fails.
    if (value != ContentState.DRAFT
        && this.getParentContent().getType() == ContentTextType.SMARTNAME
        && !(TextDataResolvedStatus.RESOLVED == ((TextDataSmartName) this.getTextData()).getStatus())
        && getParentContent() instanceof SingleTextContent)  {
      throw new WebCenterRemoteException(ContentErrorTags.CONTENT_PERM_UNRESOLVED_TEXT,  "You can't change the state of the statement which has unresolved smart text.");
    }
    // Entering READY_FOR_APPROVAL from APPROVED or REJECTED drops earlier approvals. From DRAFT
    // they were already cleared when DRAFT was entered.
    if (this.state != ContentState.DRAFT && value == ContentState.READY_FOR_APPROVAL) {
      this.approvals.clear();
    }
    this.state = value;
    if (this.state == ContentState.DRAFT) {
      this.approvals.clear();
      this.approvalType = null;
    }
    if (this.state == ContentState.READY_FOR_APPROVAL) {
      this.approvalType = this.parentContent.getApprovalType();
    }
    // State changes must ripple upward. A table cell updates its own table text content and then
    // the parent table, if there is one, while any other parent recomputes its own document state.
    Content content = parentContent;
    if(content instanceof TableTextContent){
      TableTextContent tableTextContent = (TableTextContent)content;
      tableTextContent.updateDocumentState();
      TableContent tableContent = tableTextContent.getParentTable();
      if(tableContent != null){
        tableContent.updateDocumentState();
      }
    }else{
      TextContent textContent = (TextContent)content;
      textContent.updateDocumentState();
    }
    this.setUpdated(new Date());
  }

  /**
   * Records a sign-off entry without touching the element's state. ts and created each get their
   * own new Date, so they can differ by a millisecond.
   */
  public void addApproval(ContentState state, String userDisplayString, String userName) {
    Approval approval = new Approval();
    approval.setState(state);
    approval.setUser(userDisplayString);
    approval.setUserName(userName);
    approval.setTs(new Date());
    approval.setCreated(new Date());
    approvals.add(approval);
  }

  public Date getUpdated() {
    return updated;
  }

  public void setUpdated(Date value) {
    updated = value;
  }

  public List<ArtworkElementLocation> getLocationList() {
    return locationList;
  }

  public void setLocationList(List<ArtworkElementLocation> locationList) {
    this.locationList = locationList;
  }

  public ContentApprovalType getApprovalType() {
    return approvalType;
  }

  public void setApprovalType(ContentApprovalType value) {
    approvalType = value;
  }

  /**
   * Never returns null.
   */
  public String getInheritContentFrom() {
    if (null == inheritContentFrom) {
      return TextContentConstants.NONE;
    } else {
      return inheritContentFrom;
    }
  }

  public void setInheritContentFrom(String inheritContentFrom) {
    // An element cannot inherit from itself. With language "de", passing "de" stores NONE instead.
    // Passing null stores null, which the getter reports as NONE.
    if (getLanguage().equals(inheritContentFrom)) {
      setInheritContentFrom(TextContentConstants.NONE);
    } else {
      this.inheritContentFrom = inheritContentFrom;
    }
  }

  public TextContent getParentContent() {
    return parentContent;
  }

  public void setParentContent(TextContent parent) {
    parentContent = parent;
  }

  public void setIsReviewalStillNeeded(boolean isReviewalStillNeeded) {
    this.isReviewalStillNeeded = isReviewalStillNeeded;
  }

  public boolean isReviewalStillNeeded() {
    return isReviewalStillNeeded;
  }

  public boolean isHidden() {
    return parentContent.isHidden();
  }

  /**
   * Returns the first failing check. Without edit rights the parent's result is passed on, and
   * otherwise only DRAFT passes. A null state falls through to CONTENT_PERM_EDIT_STATE.
   */
  public Pair<Boolean, ErrorTag> canEdit() {

    Pair<Boolean, ErrorTag> result = hasEdit();
    if (!result.getLeft()) {
      return result;
    }

    if (this.state == ContentState.READY_FOR_APPROVAL) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_READY_FOR_APPROVAL);
    }
    if (this.state == ContentState.APPROVED) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_SIGNEDOFF);
    }
    if (this.state == ContentState.REJECTED) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_SIGNOFF_REJECTED);
    }
    if (this.state != ContentState.DRAFT) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_STATE);
    }
    return new Pair<Boolean, ErrorTag>(true, null);
  }

  public Pair<Boolean, ErrorTag> hasEdit() {
    return parentContent.hasEdit(this.language);
  }

  /**
   * Checks run in order: rights, master sign-off for a non-master element, state, unresolved smart
   * text, then already reviewed. The first failure's tag is returned. Both DRAFT and
   * READY_FOR_APPROVAL may be reviewed.
   */
  public Pair<Boolean, ErrorTag> canReview() {
    Pair<Boolean, ErrorTag> result = hasReview();
    if (!result.getLeft()) {
      return result;
    }

    if (!this.isMaster() && !this.parentContent.isMasterApprovedFor(this)) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_MASTER_NOT_SIGNEDOFF);
    }
    if (state == ContentState.APPROVED) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_SIGNEDOFF);
    }
    if (state == ContentState.REJECTED) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_REJECTED);
    }
    if (state != ContentState.READY_FOR_APPROVAL && state != ContentState.DRAFT) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_STATE);
    }

    if (this.getParentContent().getType() == ContentTextType.SMARTNAME
        && !(TextDataResolvedStatus.RESOLVED == ((TextDataSmartName) this.getTextData()).getStatus())
        && getParentContent() instanceof SingleTextContent) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_UNRESOLVED_TEXT);
    }
    if (!isReviewalStillNeeded()) {
      return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_ALREADY_REVIEWED);
    }

    return new Pair<Boolean, ErrorTag>(true, null);
  }

  public Pair<Boolean, ErrorTag> hasReview() {
    return parentContent.hasReview(this.language);
  }

  @Override
  public String toString() {
    StringBuilder approvalSb = new StringBuilder();
    for (Approval approvalInfo : approvals) {
      approvalSb = approvalSb.append(approvalInfo);
    }
    StringBuilder commentSb = new StringBuilder();
    for (Comment comment : comments) {
      commentSb = commentSb.append(comment);
    }
    return "\nCreated:" + created + "; Language:" + language + "; IsMaster:" + master + "; State:" + state + "; Content:"
    + content + "\nApproval:[" + approvalSb + "]\nComment:[" + commentSb + "]\nLocationList:" + locationList;
  }

  // JAXB callback: restores the link to the parent content after unmarshalling
  public void afterUnmarshal(Unmarshaller u, Object parent) {
    // JAXB passes the enclosing object, which must be a TextContent, or this cast throws.
    this.setParentContent((TextContent) parent);
  }

  // The language is part of the hash code, so equal texts in different languages hash differently.
  @Override
  public int hashCode() {
    // Needs both text data and parent set. The hash is computed from the current text, type and
    // language.
    int hash = ContentUtil.hashCodeForString(getTextData().getTextDataString(), this.getParentContent().getType(), this.language);
    return hash;
  }

  /**
   * super.clone makes a shallow copy, so lists, text data and locations are replaced with copies
   * here. The created and updated Date objects stay shared with the original. Null text data and a
   * null location list stay null. The copy is bound to the given parent, which need not be this
   * element's parent.
   */
  public TextContentElement clone(TextContent parent) throws CloneNotSupportedException {
    TextContentElement textContentElement = (TextContentElement) super.clone();
    List<Approval> cloneApprovals = new ArrayList<Approval>();
    for (Approval approval : this.approvals) {
      cloneApprovals.add(approval.clone());
    }
    textContentElement.approvals = cloneApprovals;
    List<Comment> cloneComments = new ArrayList<Comment>();
    for (Comment comment : this.comments) {
      cloneComments.add(comment.clone());
    }
    textContentElement.setComments(cloneComments);
    if (this.content != null) {
      textContentElement.setTextData(this.content.clone());
    }
    if (locationList != null) {
      List<ArtworkElementLocation> cloneLocationList = new ArrayList<ArtworkElementLocation>();
      for (ArtworkElementLocation location : locationList) {
        cloneLocationList.add(location.clone());
      }
      textContentElement.setLocationList(cloneLocationList);
    }
    textContentElement.setParentContent(parent);
    return textContentElement;
  }

}
