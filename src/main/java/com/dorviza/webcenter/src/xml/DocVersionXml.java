/*
 * Writes the child fields of one document version, without an enclosing tag or id, for a caller
 * that supplies both.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes the fields of a document version; the enclosing tag is the caller's.
 */
public class DocVersionXml extends BaseObjectXml
{
  public String dumpFieldsInXml(DocVersion version) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(super.getFieldsInXml(version));
    buf.append(Xml.getFieldXml("document_id", version.getDocumentID()));
    buf.append(Xml.getFieldXml("comments", version.getComments()));
    buf.append(Xml.getFieldXml("orig_file_name", version.getOrigFileName()));
    buf.append(Xml.getFieldXml("doc_type_id", version.getDocTypeID()));
    buf.append(Xml.getFieldXml("author_id", version.getAuthorID()));
    // A version without a created date gets no created_date child.
    if (version.getCreatedDate() != null)
      buf.append(Xml.getFieldXml("created_date", version.getCreatedDate()));
    buf.append(Xml.getFieldXml("version_counter", version.getVersionCounter()));
    buf.append(Xml.getFieldXml("file_size", version.getFileSize()));
    buf.append(Xml.getFieldXml("has_3d_view", version.getHas3DView()));
    buf.append(Xml.getFieldXml("approval_cycle", version.getApprovalCycle()));
    // The approval status is written as the stored id, not translated; ComplexApprovalRuleXml
    // writes the readable name instead.
    buf.append(Xml.getFieldXml("approval_status", version.getApprovalStatus()));
    // No trailing line break is added, unlike the writers that own their element.
    return buf.toString();
  }
}
