/*
 * Collects approval-due-date notification data as a list of projects, each carrying its documents
 * and the links built from the host URL. Callers add documents one at a time through
 * addProjectDocument, which wraps each in a new ProjectDocuments and either appends it or merges
 * its document into an existing entry equal to it. getProjectDocuments then exposes the Vector
 * itself. Project equality covers the enclosing properties object and every project field except
 * the link, never the documents, so the same project seen with different documents collapses into
 * one entry.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ApprovalDueDateNotificationProperties extends NotificationProperties {

  /**
   * Starts with capacity 3 and grows by 3. Entries stay unique under ProjectDocuments.equals.
   */
  private Vector<ProjectDocuments> projectDocsList;

  /**
   * Passes null as the second argument to NotificationProperties; the language is set after the
   * superclass constructor runs.
   */
  public ApprovalDueDateNotificationProperties(String language, String hostURL) {
    super(hostURL, null);
    setLanguage(language);
    projectDocsList = new Vector<ProjectDocuments>(3, 3);
  }

  /**
   * Drops projDocs whole when an equal project is already listed, so its documents are not merged;
   * addProjectDocument or ProjectDocuments.add does the merging.
   */
  public void addProjectDocuments(ProjectDocuments projDocs) {
    if (projectDocsList.contains(projDocs))
      return;
    else
      projectDocsList.add(projDocs);
  }

  public void addProjectDocument(String projectID, String projectName, String projectDescription, String projectManager,
      String projectManagerEmail, String projectCustomer, String projectStatus, String projectDueDate, String documentID,
      String documentName, String documentDueDate, boolean viewable) {
    // Building the full object first lets contains and equals compare it with the listed projects
    // on all project fields.
    ProjectDocuments projectDocuments = new ProjectDocuments(projectID, projectName, projectDescription, projectManager,
        projectManagerEmail, projectCustomer, projectStatus, projectDueDate);
    projectDocuments.addDocument(documentID, documentName, documentDueDate, viewable);
    if (projectDocsList.contains(projectDocuments)) {
      // add the document to the corresponding project object
      ProjectDocuments curParentProjectDocuments = null;
      // Merges into each listed entry equal to the new one, and a document ID already held there
      // is skipped. Example: adding document D1 to project P, then D2 to P with identical project
      // fields, leaves one P entry holding D1 and D2.
      for (int i = 0; i < projectDocsList.size(); i++) {
        curParentProjectDocuments = projectDocsList.get(i);
        if (!curParentProjectDocuments.equals(projectDocuments))
          continue;
        curParentProjectDocuments.add(projectDocuments);
      }
    } else {
      projectDocsList.add(projectDocuments);
    }
  }

  /**
   * The document ID is appended to the host URL as-is, with no URL encoding; the same holds for
   * the two link builders below.
   */
  private String createDocLink(String docVersionID) {
    return this.getHostURL() + "/docdetails.jsp?docVerID=" + docVersionID;
  }

  private String createDocViewerLink(String docVersionID) {
    return this.getHostURL() + "/viewdocument.jsp?docVerID=" + docVersionID;
  }

  private String createDocApprovalLink(String docVersionID) {
    return this.getHostURL() + "/docdetailsapprovers.jsp?menu_file=myfavoriteproj&docVerID=" + docVersionID;
  }

  public Vector<ProjectDocuments> getProjectDocuments() {
    return projectDocsList;
  }

  /**
   * A non-static inner class, so each instance is bound to the enclosing properties object, which
   * equals and hashCode take into account.
   */
  public class ProjectDocuments implements Serializable {
    private String projectID;
    private String projectLink;
    private String projectName;
    private String projectDescription;
    private String projectManager;
    private String projectManagerEmail;
    private String projectCustomer;
    private String projectStatus;
    private String projectDueDate;

    // key: document ID, value: Hashtable mapping the info keys below to the
    // document name, due date and links
    private Hashtable<String, Hashtable<String, String>> documents;
    /**
     * Keys of the per-document info table. The due-date key is present only when a due date was
     * given.
     */
    public static final String DOCNAMEKEY = "doc_name";
    public static final String DOCDUEDATEKEY = "doc_due_date";
    public static final String DOCLINKKEY = "doc_link";
    public static final String DOCDEFAULTLINKKEY = "doc_default_link";

    public ProjectDocuments(String projID, String projName, String projDescription, String projManager,
        String projManagerEmail, String projectCustomer, String projectStatus, String projectDueDate) {
      this.projectID = projID;
      this.projectManager = projManager;
      this.projectManagerEmail = projManagerEmail;
      this.projectName = projName;
      this.projectDescription = projDescription;
      this.projectCustomer = projectCustomer;
      this.projectStatus = projectStatus;
      this.projectDueDate = projectDueDate;
      this.projectLink = initializeProjectLinkVal(projID);
      // Hashtable(3, 3) means capacity 3 with load factor 3, so no rehash happens until a tenth
      // document is added.
      documents = new Hashtable<String, Hashtable<String, String>>(3, 3);
    }

    /**
     * Stores the given table by reference and accepts null; addDocument creates a table when it is
     * null, and later addDocument calls write into the caller's table.
     */
    public ProjectDocuments(String projID, String projName, String projDescription, String projManager,
        String projManagerEmail, String projectCustomer, String projectStatus, String projectDueDate,
        Hashtable<String, Hashtable<String, String>> documents) {
      this.projectID = projID;
      this.projectManager = projManager;
      this.projectManagerEmail = projManagerEmail;
      this.projectName = projName;
      this.projectDescription = projDescription;
      this.projectCustomer = projectCustomer;
      this.projectStatus = projectStatus;
      this.projectDueDate = projectDueDate;
      this.projectLink = initializeProjectLinkVal(projID);
      this.documents = documents;
    }

    public Hashtable<String, Hashtable<String, String>> getDocuments() {
      return documents;
    }

    public String getProjectManager() {
      return this.projectManager;
    }

    public String getProjectManagerEmail() {
      return this.projectManagerEmail;
    }

    public String getProjectName() {
      return this.projectName;
    }

    public String getProjectDescription() {
      return this.projectDescription;
    }

    public String getProjectID() {
      return this.projectID;
    }

    public String getProjectLink() {
      return this.projectLink;
    }

    /**
     * Replaces the link computed at construction. Because equals and hashCode ignore the link,
     * changing it does not move the object in hash-based collections.
     */
    public void updateProjectLink(String newURLVal) {
      this.projectLink = newURLVal;
    }

    public String getProjectCustomer() {
      return this.projectCustomer;
    }

    public String getProjectStatus() {
      return this.projectStatus;
    }

    public String getProjectDueDate() {
      return this.projectDueDate;
    }

    /**
     * Keeps the first entry for a docID and ignores later ones. The default link points to the
     * viewer when viewable and to the approvers page otherwise, while doc_link always points to
     * the details page. A null docID or docName makes Hashtable throw NullPointerException.
     */
    public void addDocument(String docID, String docName, String approvalDueDate, boolean viewable) {
      if (documents == null)
        documents = new Hashtable<String, Hashtable<String, String>>(3, 3);
      if (documents.containsKey(docID))
        return;
      Hashtable<String, String> docInfoContainer = new Hashtable<String, String>(2, 1);
      docInfoContainer.put(DOCNAMEKEY, docName);
      if (StringUtils.checkForValue(approvalDueDate))
        docInfoContainer.put(DOCDUEDATEKEY, approvalDueDate);

      String docDefaultLink = null;
      if (viewable)
        docDefaultLink = createDocViewerLink(docID);
      else
        docDefaultLink = createDocApprovalLink(docID);
      docInfoContainer.put(DOCDEFAULTLINKKEY, docDefaultLink);
      String docLink = createDocLink(docID);
      docInfoContainer.put(DOCLINKKEY, docLink);
      documents.put(docID, docInfoContainer);
    }

    /**
     * Returns null for an unknown docID, a missing name key or an empty name, so callers need only
     * a null check.
     */
    public String getDocumentName(String docID) {
      if (!documents.containsKey(docID))
        return null;
      Hashtable<String, String> docInfoContainer = documents.get(docID);
      if (!docInfoContainer.containsKey(DOCNAMEKEY))
        return null;
      String docName = docInfoContainer.get(DOCNAMEKEY);
      if (docName == null || docName.length() == 0)
        return null;
      else
        return docName;
    }

    /**
     * Null also covers documents added without a due date, since addDocument omits the key when
     * StringUtils.checkForValue rejects the value.
     */
    public String getDocumentApprovalDueDate(String docID) {
      if (!documents.containsKey(docID))
        return null;
      Hashtable<String, String> docInfoContainer = documents.get(docID);
      if (!docInfoContainer.containsKey(DOCDUEDATEKEY))
        return null;
      String docDueDate = docInfoContainer.get(DOCDUEDATEKEY);
      if (docDueDate == null || docDueDate.length() == 0)
        return null;
      else
        return docDueDate;
    }

    public String getDocumentLinkURL(String docID) {
      if (!documents.containsKey(docID))
        return null;
      Hashtable<String, String> docInfoContainer = documents.get(docID);
      if (!docInfoContainer.containsKey(DOCLINKKEY))
        return null;
      String docLink = docInfoContainer.get(DOCLINKKEY);
      if (docLink == null || docLink.length() == 0)
        return null;
      else
        return docLink;
    }

    /**
     * Merges only when obj equals this project. Documents already present here are kept, and new
     * ones are inserted sharing obj's inner info tables rather than copies of them.
     */
    public void add(ProjectDocuments obj) {
      if (!this.equals(obj))
        return;
      Enumeration<String> objKeys = obj.getDocuments().keys();
      String curObjKey;
      Hashtable<String, Hashtable<String, String>> objDocList = obj.getDocuments();
      Hashtable<String, Hashtable<String, String>> thisDocList = this.getDocuments();
      while (objKeys.hasMoreElements()) {
        curObjKey = objKeys.nextElement();
        if (thisDocList.containsKey(curObjKey))
          continue;
        else {
          Hashtable<String, String> objDocInfoContainer = objDocList.get(curObjKey);
          thisDocList.put(curObjKey, objDocInfoContainer);
        }
      }
    }

    /**
     * Uses the same fields as equals, including the outer object, and leaves out projectLink and
     * documents, so adding documents never changes the hash.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((projectCustomer == null) ? 0 : projectCustomer.hashCode());
      result = prime * result + ((projectDescription == null) ? 0 : projectDescription.hashCode());
      result = prime * result + ((projectDueDate == null) ? 0 : projectDueDate.hashCode());
      result = prime * result + ((projectID == null) ? 0 : projectID.hashCode());
      result = prime * result + ((projectManager == null) ? 0 : projectManager.hashCode());
      result = prime * result + ((projectManagerEmail == null) ? 0 : projectManagerEmail.hashCode());
      result = prime * result + ((projectName == null) ? 0 : projectName.hashCode());
      result = prime * result + ((projectStatus == null) ? 0 : projectStatus.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      ProjectDocuments other = (ProjectDocuments) obj;
      // Requires the enclosing objects to be equal by their own equals before any project field is
      // compared.
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (projectCustomer == null) {
        if (other.projectCustomer != null)
          return false;
      } else if (!projectCustomer.equals(other.projectCustomer))
        return false;
      if (projectDescription == null) {
        if (other.projectDescription != null)
          return false;
      } else if (!projectDescription.equals(other.projectDescription))
        return false;
      if (projectDueDate == null) {
        if (other.projectDueDate != null)
          return false;
      } else if (!projectDueDate.equals(other.projectDueDate))
        return false;
      if (projectID == null) {
        if (other.projectID != null)
          return false;
      } else if (!projectID.equals(other.projectID))
        return false;
      if (projectManager == null) {
        if (other.projectManager != null)
          return false;
      } else if (!projectManager.equals(other.projectManager))
        return false;
      if (projectManagerEmail == null) {
        if (other.projectManagerEmail != null)
          return false;
      } else if (!projectManagerEmail.equals(other.projectManagerEmail))
        return false;
      if (projectName == null) {
        if (other.projectName != null)
          return false;
      } else if (!projectName.equals(other.projectName))
        return false;
      if (projectStatus == null) {
        if (other.projectStatus != null)
          return false;
      } else if (!projectStatus.equals(other.projectStatus))
        return false;
      return true;
    }

    private ApprovalDueDateNotificationProperties getOuterType() {
      return ApprovalDueDateNotificationProperties.this;
    }
  }

  @Override
  public NotificationProperties copy() {
    return this;
  }
}
