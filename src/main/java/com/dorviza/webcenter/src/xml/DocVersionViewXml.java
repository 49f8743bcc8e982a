/*
 * Builds the XML for one document-version view. A doc_version element holds the version's own
 * fields, its document, thumbnail, approval info, permissions, task, projects, approval flags,
 * sub-version, blob timestamp and romd content. Further elements follow as siblings after the
 * closing tag. Nested parts go to serializers held in fields and reused across calls, except
 * ProjectXml and UserXml, which are created on each call. Most optional parts are included only
 * when the view supplies them non-null, non-empty or loaded.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Vector;

public class DocVersionViewXml extends BaseObjectXml {
    public static final String XMLTAG = "doc_version";
    private static final String XMLTHUMBURLTAG = "thumbnail_url";
    private static final String XMLMOSTRECENTVERSIONTAG = "most_recent_doc_version";
    private static final String XMLMOSTRECENTVERSIONNUMBERTAG = "most_recent_version_number";
    private static final String XMLPROJECTLISTTAG = "project_list";
    private static final String XMLISINCARTTAG = "is_in_cart";
    private static final String XMLTASKTLISTTAG = "project_wctask_list";
    private static final String XMLISAPPROVALOWNERTAG = "is_approval_owner";
    private static final String XMLISDOCAPPROVERTAG = "is_doc_approver";
    private static final String XMLDOCHASAPPROVERSTAG = "doc_has_approvers";
    private static final String XMLPUSHTHROUGHSTATUS = "push_through_status";
    private static final String XMLDOCHASANNOTATIONSTAG = "has_annotation";
    private static final String XMLVIEWGENERATIONTAG = "view_generation_status";
    private static final String XMLBLOBTIMESTAMPTAG = "blob_modified";
    private static final String XMLROMDTAG = "romd";
    private DocVersionXml _docVersionXml = new DocVersionXml();
    private DocumentXml _documentXml = new DocumentXml();
    private DocVersionApprovalXml _docversionApprovalXml = new DocVersionApprovalXml();
    private PermissionXml _permXml = new PermissionXml();
    private DocTaskXml _docTaskXml = new DocTaskXml();
    private ProjectWcTaskViewXml _taskXml = new ProjectWcTaskViewXml();
    private CharacteristicListXml _charListXml = new CharacteristicListXml();
    private DocSubVersionStorageXml _docSubVersionXml = new DocSubVersionStorageXml();
    /**
     * Defaults to true, so project_list is written unless a caller turns it off; the setting stays
     * in effect for all later calls.
     */
    private boolean _includeProjectDetailsXml = true;

    /**
     * Convenience form with no author argument; the view's owner, if any, is still written as the
     * user element.
     */
    public String getInXml(DocVersionView docVersionView) throws XmlException, InvalidParameterException, IOException {
        User author = null;
        return getInXml(docVersionView, author);
    }

    public String getInXml(DocVersionView docVersionView, User author) throws XmlException, InvalidParameterException, IOException {
        StringBuilder xmlBuilder = new StringBuilder();
        DocVersion docVersion = docVersionView.getDocVersion();
        Document doc = docVersionView.getDoc();
        DocVersionApprovalInfo docVersionApproval = docVersionView.getDocVersionApproval();
        // The element's id attribute is the version's object ID. The view must supply a
        // DocVersion, because its methods are called on it directly.
        xmlBuilder.append(Xml.getBeginTagWithIdAttribute(XMLTAG, docVersion.getObjectID()));
        xmlBuilder.append(this._docVersionXml.dumpFieldsInXml(docVersion));
        xmlBuilder.append(this._documentXml.getInXml(doc));
        xmlBuilder.append(Xml.getFieldXml(XMLTHUMBURLTAG, docVersionView.getThumbnailUrl()));
        // Approval data is added only when present and loaded. Its fields sit directly inside
        // doc_version, because the single-record approval getInXml adds no wrapping element.
        if (docVersionApproval != null && docVersionApproval.isLoaded()) {
            xmlBuilder.append(this._docversionApprovalXml.getInXml(docVersionApproval));
        }
        xmlBuilder.append(Xml.getFieldXml(XMLMOSTRECENTVERSIONTAG, docVersionView.getMostRecentVersionFlag()));
        // A most-recent version number of 0 or less is omitted.
        if (docVersionView.getMostRecentVersionNumber() > 0) {
            xmlBuilder.append(Xml.getFieldXml(XMLMOSTRECENTVERSIONNUMBERTAG, docVersionView.getMostRecentVersionNumber()));
        }
        xmlBuilder.append(Xml.getFieldXml(XMLPUSHTHROUGHSTATUS, docVersionView.getPushThroughStatus()));
        Vector<Characteristic> charList = docVersionView.getCharacteristicObjectList();
        if (charList != null && charList.size() > 0) {
            xmlBuilder.append(this._charListXml.getInXml(charList));
        }
        Permission perm = docVersionView.getPerm();
        if (perm != null) {
            xmlBuilder.append(this._permXml.getInXml(perm));
        }
        DocTask docTask = docVersionView.getDocVersionTask();
        // The version task is written only when it is loaded and not deleted.
        if (docTask != null && docTask.isLoaded() && !docTask.isDeleted()) {
            xmlBuilder.append(this._docTaskXml.getInXml(docTask));
        }
        String taskStatus = docVersionView.viewGenerationTaskStatus();
        if (taskStatus != null && taskStatus.length() > 0) {
            xmlBuilder.append(Xml.getFieldXml(XMLVIEWGENERATIONTAG, taskStatus));
        }
        if (this._includeProjectDetailsXml) {
            Vector<Project> projList = docVersionView.getProjectList();
            if (projList != null && projList.size() > 0) {
                // A new ProjectXml is created on each call. Projects are appended in list order
                // inside project_list, and the list is omitted entirely when null or empty.
                ProjectXml _projXml = new ProjectXml();
                xmlBuilder.append(Xml.getBeginTag(XMLPROJECTLISTTAG));
                for (int i = 0; i < projList.size(); i++) {
                    Project project = projList.get(i);
                    xmlBuilder.append(_projXml.getInXml(project));
                }
                xmlBuilder.append(Xml.getEndTag(XMLPROJECTLISTTAG));
            }
        }
        // These four flags are always written, whatever their value.
        xmlBuilder.append(Xml.getFieldXml(XMLISAPPROVALOWNERTAG, docVersionView.isUserApprovalOwner()));
        xmlBuilder.append(Xml.getFieldXml(XMLISDOCAPPROVERTAG, docVersionView.isUserDocApprover()));
        xmlBuilder.append(Xml.getFieldXml(XMLDOCHASAPPROVERSTAG, docVersionView.doesDocHaveApprovers()));
        xmlBuilder.append(Xml.getFieldXml(XMLDOCHASANNOTATIONSTAG, docVersionView.hasAnnotations()));
        DocSubVersionStorage subVersion = docVersionView.getDocSubVersionStorage();
        if (subVersion != null && subVersion.isLoaded()) {
            xmlBuilder.append(this._docSubVersionXml.dumpFieldsInXml(subVersion));
        }
        Timestamp blobTimestamp = docVersionView.getDocVersionBlobTimestamp();
        if (blobTimestamp != null) {
            xmlBuilder.append(Xml.getFieldXml(XMLBLOBTIMESTAMPTAG, blobTimestamp));
        }
        // The romd string is appended as-is between its tags rather than passed through
        // Xml.getFieldXml.
        String romdString = docVersionView.getRomdString();
        if (romdString != null && romdString.length() > 0) {
            xmlBuilder.append(Xml.getBeginTag(XMLROMDTAG));
            xmlBuilder.append(romdString);
            xmlBuilder.append(Xml.getEndTag(XMLROMDTAG));
        }
        // doc_version is closed here, so is_in_cart, project_wctask_list and user below become
        // siblings after the element, not children of it.
        xmlBuilder.append(Xml.getEndTag(XMLTAG));
        xmlBuilder.append("\r\n");
        boolean isInCart = docVersionView.isDocVersionInCart();
        // is_in_cart is written only when true; a false value shows as the element's absence.
        if (isInCart) {
            xmlBuilder.append(Xml.getFieldXml(XMLISINCARTTAG, isInCart));
        }
        Vector<ProjectWcTaskView> projectWcTaskList = docVersionView.getProjectWcTaskList();
        if (projectWcTaskList != null && projectWcTaskList.size() > 0) {
            xmlBuilder.append(Xml.getBeginTag(XMLTASKTLISTTAG));
            for (int i = 0; i < projectWcTaskList.size(); i++) {
                ProjectWcTaskView task = projectWcTaskList.get(i);
                xmlBuilder.append(this._taskXml.dumpFieldsInXml(task));
            }
            xmlBuilder.append(Xml.getEndTag(XMLTASKTLISTTAG));
        }
        // The view's owner overrides the author argument, so the list serializer's author lookup
        // only takes effect when the view has no owner.
        if (docVersionView.getDocVersionOwner() != null) {
            author = docVersionView.getDocVersionOwner();
        }
        if (author != null) {
            UserXml userXml = new UserXml();
            xmlBuilder.append(Xml.getBeginTag("user"));
            xmlBuilder.append(userXml.dumpFieldsInXml(author));
            xmlBuilder.append(Xml.getEndTag("user"));
        }
        return xmlBuilder.toString();
    }

    public void setIncludeProjectDetailsXml(boolean projectDetailsXml) {
        this._includeProjectDetailsXml = projectDetailsXml;
    }
}
