/*
 * Turns an approval rule into XML for one document version. It writes the rule's own settings, the
 * context ids and flags given by the caller, then each stage with its approvers nested inside it.
 * approvalStatusIDToString maps stored status ids to readable names, and this writer uses it for
 * the version's approval_status, whereas DocVersionXml writes the raw id. Everything is built in a
 * StringBuffer and returned as one string, with CRLF only after the outer element.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes an approval rule with its stages and approvers as an "approval_rule" element, and names
 * the approval statuses.
 */
public class ComplexApprovalRuleXml extends BaseObjectXml
{
  public static final String XMLTAG = "approval_rule";
  public static final String XMLSTAGETAG = "approval_stage";
  public static final String XMLAPPROVERTAG = "approver";

  /**
   * The name of an approval status id (approval_status rows 00001_0000000001 to 7), or the id
   * itself when it names no known status.
   */
  public static String approvalStatusIDToString(String statusID)
  {
    // A null id gives an empty string, so the field is written empty rather than failing.
    if (statusID == null)
      return "";
    // A string switch matches with equals, so the id must match exactly, including case. An
    // unlisted id such as "abc" comes back unchanged.
    switch (statusID)
    {
      case "00001_0000000001":
        return "not_started";
      case "00001_0000000002":
        return "pending";
      case "00001_0000000003":
        return "approved";
      case "00001_0000000004":
        return "rejected";
      case "00001_0000000005":
        return "approved_with_changes";
      case "00001_0000000006":
        return "forced_approved";
      case "00001_0000000007":
        return "forced_approved_with_changes";
      default:
        return statusID;
    }
  }

  /**
   * The rule of the document version with its stages. The project, folder, document and version
   * are named by id; the flags say whether the version is being approved (readOnly), whether an
   * electronic signature is asked for and whether a newer version waits for the workflow.
   */
  public static String getApprovalRuleXML(AppContext ctx, ComplexApprovalRule rule, Project project, Folder folder, Document doc,
      DocVersion docVersion, boolean readOnly, ElectronicSignatureSettings signatureSettings, boolean signatureRequired,
      boolean newVersionWaitingForWorkflow) throws XmlException, InvalidParameterException
  {
    // rule must not be null. project, folder, doc and docVersion may each be null, which just
    // omits their id fields.
    StringBuffer buf = new StringBuffer();
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, rule.getObjectID()));
    // DELETED_TAG is the deleted-flag tag name inherited from the base writer.
    buf.append(Xml.getFieldXml(DELETED_TAG, rule.isDeleted()));
    if (project != null)
      buf.append(Xml.getFieldXml("project_id", project.getObjectID()));
    if (folder != null)
      buf.append(Xml.getFieldXml("folder_id", folder.getObjectID()));
    if (doc != null)
      buf.append(Xml.getFieldXml("document_id", doc.getObjectID()));
    if (docVersion != null)
    {
      buf.append(Xml.getFieldXml("doc_version_id", docVersion.getObjectID()));
      // The status is written as its name, e.g. "00001_0000000003" becomes "approved". Without a
      // version there is no approval_status child at all.
      buf.append(Xml.getFieldXml("approval_status", approvalStatusIDToString(docVersion.getApprovalStatus())));
    }
    // These three flags come from the caller, not from the rule, and are always written.
    buf.append(Xml.getFieldXml("read_only", readOnly));
    buf.append(Xml.getFieldXml("signature_required", signatureRequired));
    buf.append(Xml.getFieldXml("new_version_waiting_for_workflow", newVersionWaitingForWorkflow));
    buf.append(Xml.getFieldXml("is_simple_approval", rule.isSimpleApproval()));
    buf.append(Xml.getFieldXml("upon_new_version", rule.uponNewVersion()));
    buf.append(Xml.getFieldXml("master_user_id", rule.masterUserID()));
    buf.append(Xml.getFieldXml("master_group_id", rule.masterGroupID()));
    buf.append(Xml.getFieldXml("due_date_attribute_id", rule.getDueDateAttributeID()));
    buf.append(Xml.getFieldXml("due_date_offset", rule.getDueDateOffset()));
    // Stages are written in the order rule.stages() yields them, each with its approvers nested
    // inside before the stage closes. Stage and approver tags get no line breaks.
    for (ComplexApprovalStage stage : rule.stages())
    {
      buf.append(Xml.getBeginTagWithIdAttribute(XMLSTAGETAG, stage.getObjectID()));
      buf.append(Xml.getFieldXml("name", stage.name()));
      buf.append(Xml.getFieldXml("counter", stage.counter()));
      // A stage without a due date gets no due_date child, rather than an empty one.
      if (stage.dueDate() != null)
        buf.append(Xml.getFieldXml("due_date", stage.dueDate()));
      buf.append(Xml.getFieldXml("cond_approval_allowed", stage.isCondApprovalAllowed()));
      buf.append(Xml.getFieldXml("upon_rejection", stage.uponRejectionString()));
      for (ComplexStageApprover approver : stage.approvers())
      {
        buf.append(Xml.getBeginTagWithIdAttribute(XMLAPPROVERTAG, approver.getObjectID()));
        buf.append(Xml.getFieldXml("user_id", approver.approverUserID()));
        buf.append(Xml.getFieldXml("group_id", approver.approverGroupID()));
        buf.append(Xml.getFieldXml("approver_type", approver.approverType()));
        buf.append(Xml.getEndTag(XMLAPPROVERTAG));
      }
      buf.append(Xml.getEndTag(XMLSTAGETAG));
    }
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    return buf.toString();
  }
}
