/*
 * Serializes a document-version approval record into XML. dumpFieldsInXml builds a flat run of
 * field elements for one record. The single-record getInXml adds a line break after those fields.
 * The list getInXml wraps each single-record result in doc_version_approval tags inside one
 * version_stage_list element. Optional fields such as workflow task ID, due date, start date and
 * start user appear only when the record supplies them, so readers of the output must allow for
 * their absence.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

public class DocVersionApprovalXml extends BaseObjectXml {
    Xml xmlUtility = new Xml();
    public static final String XMLVERSIONSTAGELISTTAG = "version_stage_list";
    public static final String XMLTAG = "doc_version_approval";
    /**
     * Tag name for the deleted flag, written as a field inside each record rather than as a
     * separate element.
     */
    public static final String XMLDELETEDTAG = "doc_version_approval_deleted";
    private static final String XMLDOCVERIDTAG = "document_version_id";
    private static final String XMLPROJECTTAG = "project_id";
    private static final String XMLAPPROVALSTATE = "approval_state";
    private static final String XMLAPPROVALCYCLESTATE = "approval_cycle_state";
    private static final String XMLAPPROVALDUEDATE = "approval_due_date";
    private static final String XMLHASAPPROVALDUEDATE = "has_approval_due_date";
    private static final String XMLSTAGEID = "stage_id";
    private static final String XMLSTAGECOUNTER = "stage_counter";
    private static final String XMLSTAGENAME = "stage_name";
    private static final String XMLSTAGECOPIEDFROM = "stage_copied_from";
    private static final String XMLCYCLE_STARTEDXML = "cycle_started";
    private static final String XMLCYCLE_STOPPEDXML = "cycle_stopped";
    private static final String XMLCYCLE_FINISHEDXML = "cycle_finished";
    private static final String XMLCYCLE_WAITING_WFXML = "cycle_waiting_wf";
    private static final String XMLNOAPPRREQUIREDXML = "no_approval_rule";
    private static final String XMLSTARTEDDATEXML = "started_date";
    private static final String XMLSTARTEDUSERIDXML = "started_user";
    private static final String XMLWORKFLOWTASKID = "workflow_task_id";

    /**
     * Returns only field elements with no enclosing element, so the caller supplies any wrapper.
     * Fields appear in the output in the same order they are appended below.
     */
    public String dumpFieldsInXml(DocVersionApprovalInfo docVersionApproval) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getFieldXml(XMLDELETEDTAG, docVersionApproval.isDeleted()));
        // These field names are string literals that match the private tag constants above, so
        // renaming a constant does not change what is written here; mod_time_stamp has no constant
        // at all.
        xmlBuffer.append(Xml.getFieldXml("document_version_id", docVersionApproval.getDocVersionID()));
        xmlBuffer.append(Xml.getFieldXml("project_id", docVersionApproval.getProjectID()));
        xmlBuffer.append(Xml.getFieldXml("approval_state", docVersionApproval.getApprovalState()));
        xmlBuffer.append(Xml.getFieldXml("mod_time_stamp", docVersionApproval.getModTimeStamp()));
        xmlBuffer.append(Xml.getFieldXml("stage_id", docVersionApproval.getStageID()));
        xmlBuffer.append(Xml.getFieldXml("stage_name", docVersionApproval.getStageName()));
        xmlBuffer.append(Xml.getFieldXml("stage_counter", docVersionApproval.getStageCounter()));
        xmlBuffer.append(Xml.getFieldXml("stage_copied_from", docVersionApproval.getStageCopiedFrom()));
        // The workflow task element is written only when the stored value passes
        // IdGenerator.isIDFormat. A value that fails the check leaves the element out instead of
        // writing an empty field.
        if (IdGenerator.isIDFormat(docVersionApproval.getWorkflowTaskID())) {
            xmlBuffer.append(Xml.getFieldXml(XMLWORKFLOWTASKID, docVersionApproval.getWorkflowTaskID()));
        }
        // Maps the numeric cycle state to a word: 0 is cycle_stopped, 1 cycle_started, 2
        // cycle_finished and 3 cycle_waiting_wf. Any other value, for example -1 or 4, is written
        // as no_approval_rule.
        switch (docVersionApproval.getApprovalCycleState()) {
            case 0:
                xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATE, XMLCYCLE_STOPPEDXML));
                break;
            case 1:
                xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATE, XMLCYCLE_STARTEDXML));
                break;
            case 2:
                xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATE, XMLCYCLE_FINISHEDXML));
                break;
            case 3:
                xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATE, XMLCYCLE_WAITING_WFXML));
                break;
            default:
                xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALCYCLESTATE, XMLNOAPPRREQUIREDXML));
                break;
        }
        // Presence is tested on the normalized due date, but the value written is the one from
        // getApprovalDueDate.
        if (docVersionApproval.getNormalizedApprovalDueDate() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALDUEDATE, docVersionApproval.getApprovalDueDate()));
        }
        // has_approval_due_date repeats the same test as a 1/0 flag, so this flag is always
        // written even when the date itself is left out.
        if (docVersionApproval.getNormalizedApprovalDueDate() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLHASAPPROVALDUEDATE, "1"));
        } else {
            xmlBuffer.append(Xml.getFieldXml(XMLHASAPPROVALDUEDATE, "0"));
        }
        // The start date is skipped when it is null or is the very BaseAttrValue.zeroTime object.
        // The second test compares references, so a separate Timestamp holding an equal value is
        // still written.
        if (docVersionApproval.getStartedDate() != null && docVersionApproval.getStartedDate() != BaseAttrValue.zeroTime) {
            xmlBuffer.append(Xml.getFieldXml(XMLSTARTEDDATEXML, docVersionApproval.getStartedDate()));
        }
        if (docVersionApproval.getStartedUserID() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLSTARTEDUSERIDXML, docVersionApproval.getStartedUserID()));
        }
        return xmlBuffer.toString();
    }

    /**
     * Single-record form: the record's fields followed by CRLF, with no enclosing element.
     */
    public String getInXml(DocVersionApprovalInfo docVersion) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(dumpFieldsInXml(docVersion));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * A null or empty list returns only CRLF, with no version_stage_list element.
     */
    public String getInXml(Vector<DocVersionApprovalInfo> versionStageList) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        if (versionStageList != null && versionStageList.size() > 0) {
            xmlBuffer.append(Xml.getBeginTag(XMLVERSIONSTAGELISTTAG));
            for (int i = 0; i < versionStageList.size(); i++) {
                xmlBuffer.append(Xml.getBeginTag(XMLTAG));
                DocVersionApprovalInfo elem = versionStageList.elementAt(i);
                // Calls the single-record overload, so each record's fields end with CRLF inside
                // its own doc_version_approval element.
                xmlBuffer.append(getInXml(elem));
                xmlBuffer.append(Xml.getEndTag(XMLTAG));
            }
            xmlBuffer.append(Xml.getEndTag(XMLVERSIONSTAGELISTTAG));
        }
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }
}
