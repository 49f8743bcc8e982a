package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.documentreference.DocRefHierarchyDataHelper;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * Class that takes care of the write xml function.
 *
 *
 */
public class DocumentReferenceAttributeViewXml extends BaseObjectXml {

  //variables used in define list out xml
  public static final String DOCNAMETAG = "dn";
  public static final String PROPLISTTAG = "prlist";
  public static final String PROPTAG = "pr";
  public static final String PROPNAMETAG = "prn";
  public static final String PROPVALUETAG = "prv";
  public static final String APPSTATUSTAG = "astat";
  public static final String VERCOUNTER = "dvidx";
  public static final String DOCTHUMBNAIL = "thumb_url";
  public static final String DOCIDTAG = "doc_id";

  private DocumentReferenceAttributeXml _documentReferenceAttributeXml =
    new DocumentReferenceAttributeXml();
  private DocumentReferenceAttrPropXml _documentReferenceAttrPropXml =
    new DocumentReferenceAttrPropXml();

  /**
   * getInXml gets the document reference views in xml form (a list <drs></drs>).
   * @exception com.dorviza.webcenter.src.util.InvalidParameterException If an object doesn't contain enough information to write to xml.
   * @exception com.dorviza.webcenter.src.util.XmlException If an object doesn't follow the defined content structure for xml.
   */
  public String getInXml(Vector<DocumentReferenceAttributeView> documentReferenceList)
    throws XmlException, InvalidParameterException {
    return getInXml(documentReferenceList, true, false, null);
  }

  public String getInXml(
    final Vector<DocumentReferenceAttributeView> documentReferenceList,
    final DocRefHierarchyDataHelper referencedDocuments)
    throws XmlException, InvalidParameterException {
    return getInXml(documentReferenceList, true, false, referencedDocuments);
  }

  /**
   * getInXml gets the document reference views in xml form (a list <drs></drs>).
   * @param rootHasList a boolean describing whether the list tag is put around the document references.
   * @exception com.dorviza.webcenter.src.util.InvalidParameterException If an object doesn't contain enough information to write to xml.
   * @exception com.dorviza.webcenter.src.util.XmlException If an object doesn't follow the defined content structure for xml.
   */
  public String getInXml(
    final Vector<DocumentReferenceAttributeView> documentReferenceList,
    final boolean rootHasList,
    final boolean forSDK) throws XmlException, InvalidParameterException {
    return getInXml(documentReferenceList, rootHasList, forSDK, null);
  }

  public String getInXml(final Vector<DocumentReferenceAttributeView> documentReferenceList,
                         final boolean rootHasList,
                         final boolean forSDK,
                         final DocRefHierarchyDataHelper referencedDocuments)
      throws XmlException, InvalidParameterException {
    if ((null == documentReferenceList) || (documentReferenceList.size() == 0)) {
      return "";
    }
    // create foundation
    final StringBuffer xmlBuffer = new StringBuffer();
    if (rootHasList) {
      xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeXml.XMLLISTTAG));
    }

    // Put objects in the rootlevel list in the order defined bij the order field
    DocumentReferenceAttributeUtil.sortByOrder(documentReferenceList);
    for (final DocumentReferenceAttributeView documentReferenceAttributeView : documentReferenceList) {
      xmlBuffer.append(getInXml(documentReferenceAttributeView, forSDK, referencedDocuments));
    }

    // add root
    if (rootHasList) {
      xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeXml.XMLLISTTAG));
    }
    // return complete
    xmlBuffer.append("\r\n");
    return xmlBuffer.toString();
  }

    public String getBasicFieldsInXml(DocumentReferenceAttributeView dcView){
      final StringBuffer xmlBuffer = new StringBuffer();
        if(null != dcView.getDocumentName()) {
          xmlBuffer.append(Xml.getFieldXml( DOCNAMETAG, dcView.getDocumentName()));
        }

        if((dcView.getApprovalCycle()!=-1) &&
          (IdGenerator.isIDFormat(dcView.getApprovalStatusID()))) {
          final String status = ComplexApprovalRuleXml.
                          approvalStatusIDToString(dcView.getApprovalStatusID());
          xmlBuffer.append(Xml.getFieldXml( APPSTATUSTAG, status));
        }

        if(dcView.getVersionCounter()!= -1) {
          xmlBuffer.append(Xml.getFieldXml( VERCOUNTER, dcView.getVersionCounter()));
        }

        if(StringUtils.checkForValue(dcView.getThumbnailURL())) {
          xmlBuffer.append(Xml.getFieldXml(DOCTHUMBNAIL, dcView.getThumbnailURL()));
        }
      return xmlBuffer.toString();
    }

  /**
   * getInXml gets a document reference view in xml form (element <dr></dr>).
   * @exception com.dorviza.webcenter.src.util.InvalidParameterException If this object doesn't contain enough information to write to xml.
   * @exception com.dorviza.webcenter.src.util.XmlException If this object doesn't follow the defined content structure for xml.
   */
  private String getInXml(final DocumentReferenceAttributeView documentReferenceAttributeView,
                          final boolean forSDK,
                          final DocRefHierarchyDataHelper referencedDocuments)
        throws XmlException, InvalidParameterException {

    // create buffer
    final StringBuffer xmlBuffer = new StringBuffer();

    // add tag
    xmlBuffer.append(Xml.getBeginTag(DocumentReferenceAttributeXml.XMLTAG));
    DocVersion referencedDoc = null;
    final String refVersionID = documentReferenceAttributeView.getDocVersionID();
    if (referencedDocuments != null) {
      referencedDoc = referencedDocuments.get(refVersionID);
    }

    // The basic fields are only written outside the SDK format
    if (!forSDK) {
      xmlBuffer.append(getBasicFieldsInXml(documentReferenceAttributeView));
    }

    // get fields
    xmlBuffer.append(_documentReferenceAttributeXml.
                     getFieldsInXml(documentReferenceAttributeView,
                                    forSDK, referencedDoc, referencedDocuments));

      final Vector<DocumentRefAttrProperty> docRefProps = documentReferenceAttributeView.getDocRefProperties();
      if(null != docRefProps) {
        xmlBuffer.append(_documentReferenceAttrPropXml.getInXml(docRefProps, forSDK));
      }

    // add end tag
    xmlBuffer.append(Xml.getEndTag(DocumentReferenceAttributeXml.XMLTAG));

    // return
    xmlBuffer.append("\r\n");
    return xmlBuffer.toString();
  }
}
