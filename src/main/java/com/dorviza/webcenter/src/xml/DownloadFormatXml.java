package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Class to translate a DownloadFormat to XML
 * 
 *
 */
public class DownloadFormatXml extends BaseObjectXml {
	
	/**	Xml tag of a download format					*/
	public static final String XMLTAG = "download_format";

	/**	Name of download format	xml tag					*/
	private static final String XMLNAMETAG = "name";					// String
	
	/**	Short name of download format xml tag			*/
	private static final String XMLSHORTNAMETAG = "short_name";				// String
	
	/**	Doc type id of download format xml tag			*/
	private static final String XMLDOCTYPEIDTAG = "doc_type_id";				// String

	/**	Is this download format enabled? xml tag		*/
	private static final String XMLENABLEDTAG = "enabled";					// boolean
	
	/**	Is the download format cached xml tag		*/
	private static final String XMLCACHINGTAG = "caching";					// boolean

	/**	PDF profile name xml tag			*/
	private static final String XMLPDFNAMETAG = "pdf_profile";				// String

	/**	PDF profile status xml tag			*/
	private static final String XMLPDFSTATUSTAG = "pdf_profile_status";           // boolean
	
	/**
	 * Empty constructor
	 */
	public DownloadFormatXml() { super();}
	
	/**
	 * Translate a downloadFormat object to xml
	 * 
	 * @param downloadFormat DownloadFormat to translate
	 * @return String containing Xml
	 * @exception XmlException	On error
	 * @exception InvalidParameterException	On error 
	 */
	public String getInXml(final DownloadFormat downloadFormat) throws XmlException, InvalidParameterException {
          return getInXml(downloadFormat, null);
	}

	public String getInXml(final DownloadFormat downloadFormat, final Boolean pdfProfileStatus)
                throws XmlException, InvalidParameterException {
          final StringBuffer xmlBuffer = new StringBuffer();
          xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, downloadFormat.getObjectID()));
          xmlBuffer.append(super.getFieldsInXml(downloadFormat));
          xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, downloadFormat.getName()));
          xmlBuffer.append(Xml.getFieldXml(XMLSHORTNAMETAG, downloadFormat.getShortName()));
          xmlBuffer.append(Xml.getFieldXml(XMLDOCTYPEIDTAG, downloadFormat.getDocTypeID()));
          xmlBuffer.append(Xml.getFieldXml(XMLENABLEDTAG, downloadFormat.isEnabled()));
          xmlBuffer.append(Xml.getFieldXml(XMLCACHINGTAG, downloadFormat.isCachingEnabled()));
          xmlBuffer.append(Xml.getFieldXml(XMLPDFNAMETAG, downloadFormat.getPDFProfileName()));
          if(pdfProfileStatus != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLPDFSTATUSTAG, pdfProfileStatus.booleanValue()));
          }

          xmlBuffer.append(Xml.getEndTag(XMLTAG));

          xmlBuffer.append("\r\n");

          return xmlBuffer.toString();
        }
	
}
