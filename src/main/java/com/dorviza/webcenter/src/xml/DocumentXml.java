package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Optional;

/**
 * <p/>
 * Class that takes care of the write xml function.
 */
public class DocumentXml extends BaseObjectXml {

    // <document></document>
    public static final String XMLTAG = "document";
    //Tags for document
    public static final String XMLNAMETAG = "name";
    public static final String XMLDESCRIPTIONTAG = "description";
    public static final String XMLCHECKOUTOWNERIDTAG = "checkout_owner_id";
    public static final String XMLCHECKOUTDATETAG = "checkout_date";
    public static final String XMLISURLTAG = "is_url";
    public static final String XMLURLPATHTAG = "url_path";
    public static final String XMLTOTALTHREADSTAG = "total_threads";
    public static final String XMLLASTVERSIONINDEXTAG = "last_version_index";
    private static final String XMLENCODEDTHUMBNAILURLTAG = "thumbnail_url";
    public static final String XMLLASTREVISIONTAG = "last_revision";
    public static final String XMLMODIFICATIONDATETAG = "modification_date";
    public static final String XMLFILENAME = "file_name";
    Xml xmlUtility = new Xml();
    private DocumentCharacteristicListXml _charListXml = new DocumentCharacteristicListXml();
    /**
     * getInXml gets the DocumentXml in xml form (element <document> </document>)
     * for another object. This function also undertakes necessary actions for possible set/get functions for this object.
     *
     * @throws com.dorviza.webcenter.src.util.InvalidParameterException
     *          If this object doesn't contain enough information to parse into DocumentXml.
     * @throws com.dorviza.webcenter.src.util.XmlException    If this object doesn't follow
     *          the defined content structure for xml.
     */
    public String getInXml(final Document doc)
            throws XmlException, InvalidParameterException {
		
        final StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(Xml.getBeginTagWithIdAttribute( DocumentXml.XMLTAG, doc.getObjectID()));

        xmlBuffer.append(super.getFieldsInXml(doc));
        xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, doc.getName()));
        xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, doc.getDescription()));
        xmlBuffer.append(Xml.getFieldXml(XMLCHECKOUTOWNERIDTAG, doc.getCheckedOwnerID()));
        if(doc.getCheckedOutTimestamp()!=null){
           xmlBuffer.append(Xml.getFieldXml( XMLCHECKOUTDATETAG, doc.getCheckedOutTimestamp()));
        }
        if(doc.getModTimeStamp()!=null){
        	xmlBuffer.append(Xml.getFieldXml(XMLMODIFICATIONDATETAG, doc.getModTimeStamp()));
        }
        
        
        
        xmlBuffer.append(Xml.getFieldXml( XMLISURLTAG, doc.isUrl()));
        if(doc.isUrl()){
        	xmlBuffer.append(Xml.getFieldXml( XMLURLPATHTAG, doc.getUrlName()));
        }
        if(doc.getTotalThreads()>-1){
        	Long totalLong = new Long(doc.getTotalThreads());
        	Integer totalThreads = new Integer(totalLong.intValue());
        	xmlBuffer.append(Xml.getFieldXml( XMLTOTALTHREADSTAG, totalThreads.toString()));
        }

        if (StringUtils.checkForValue(doc.getEncodedThumbnailUrl())) {
          xmlBuffer.append(Xml.getFieldXml(DocumentXml.XMLENCODEDTHUMBNAILURLTAG,
              doc.getEncodedThumbnailUrl()));
        }

        final Optional<List<DocumentCharacteristic>> docCharListOpt = doc.getDocCharList();
        if (docCharListOpt.isPresent()) {
          xmlBuffer.append(_charListXml.getInXml(docCharListOpt.get()));
        }
        xmlBuffer.append(Xml.getFieldXml(XMLLASTVERSIONINDEXTAG, doc.getLastVersionIndex()));
        xmlBuffer.append(Xml.getFieldXml( XMLLASTREVISIONTAG, doc.getLastRevision()));


        xmlBuffer.append(Xml.getEndTag( DocumentXml.XMLTAG));
        // return complete
        xmlBuffer.append("\r\n");

        return xmlBuffer.toString();

    }

}
