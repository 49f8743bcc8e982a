package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Class that takes care of the write xml function.
 *
 *
 */
public class DocumentReferenceAttributeXml extends BaseObjectXml {

  // <dr>
  public static final String XMLTAG = "dr";
  // <drs>
  public static final String XMLLISTTAG = "drs";
  // tags
  public static final String DOCREFIDTAG = "id";
  public static final String DOCVERSIONIDTAG = "dv";
  public static final String DOCIDTAG = "document_id";
  public static final String CYCLICDEPENDENCYTAG = "cyclic_dependency";

  private DocVerAttrValueListXml docVerAttrValueListXml = new DocVerAttrValueListXml();

  /**
   * getInXml gets the document reference in xml form (element <dr></dr>).
   * @exception com.dorviza.webcenter.src.util.InvalidParameterException If this object doesn't contain enough information to write to xml.
   * @exception com.dorviza.webcenter.src.util.XmlException If this object doesn't follow the defined content structure for xml.
   */
  public String getInXml(final DocumentReferenceAttribute documentReferenceAttribute)
      throws XmlException, InvalidParameterException {

    final StringBuffer xmlBuffer = new StringBuffer();
    // add tag
    xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeXml.XMLTAG));
    // get fields
    xmlBuffer.append(getFieldsInXml(documentReferenceAttribute));
    // add end tag
    xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeXml.XMLTAG));
    // return
    xmlBuffer.append("\r\n");
    return xmlBuffer.toString();
  }

  /**
   * getFieldsInXml gets the fields of the document reference in xml form.
   * @exception com.dorviza.webcenter.src.util.InvalidParameterException If this object doesn't contain enough information to write to xml.
   * @exception com.dorviza.webcenter.src.util.XmlException If this object doesn't follow the defined content structure for xml.
   */
  @Override
  public String getFieldsInXml(final BaseObject dcObj) throws InvalidParameterException, XmlException {
    final boolean forSDK = false;
    return getFieldsInXml(dcObj, forSDK, null, null);
  }

    public String getFieldsInXml(final BaseObject dcObj,
                                final boolean forSDK,
                              final DocVersion referencedDocument,
                              final DocRefHierarchyDataHelper referencedDocuments)
        throws XmlException, InvalidParameterException {
    // Init
    final StringBuffer xmlBuffer = new StringBuffer();
    final DocumentReferenceAttribute baseRevisionObject = (DocumentReferenceAttribute)dcObj;

    // Compose data

    // Add id, only outside the SDK format
    if (!forSDK) {
      xmlBuffer.append(Xml.getFieldXml(DOCREFIDTAG, baseRevisionObject.getObjectID()));
    }

    final String docVerID = baseRevisionObject.getDocVersionID();
    xmlBuffer.append(Xml.getFieldXml( DOCVERSIONIDTAG, docVerID));

    if (referencedDocument != null) {
      final boolean isCyclicReference = referencedDocuments.isDocRefCycleFound(docVerID);
      if (isCyclicReference) {
        xmlBuffer.append(Xml.getFieldXml(CYCLICDEPENDENCYTAG, "1"));
      } else {
        referencedDocuments.pushDocVerToPathIDs(docVerID);

        List<DocVerAttrValue> docAttributes = referencedDocument.getAttributeList();
        xmlBuffer.append(docVerAttrValueListXml.getInXml(docAttributes, referencedDocuments));
        referencedDocuments.popDocVerFromPathIDs();
      }
    }
    // return
    return xmlBuffer.toString();
  }
}
