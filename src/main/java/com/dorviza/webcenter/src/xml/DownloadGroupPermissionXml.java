package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.downloadformats.DownloadGroupPermission;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Group permissions xml data
 * 
 *
 */
public class DownloadGroupPermissionXml extends BaseObjectXml{
	
	/**	Xml tag of this object					*/
	public static final String XMLTAG = "download_group_permission";		// DownloadGroupPermission
	
	/**	group id xml tag					*/
	private static final String XMLGROUPIDTAG = "group_id";						// String
	
	/**	download id xml tag					*/
	private static final String XMLDOWNLOADIDTAG = "download_id";					// String
	
	/**	granted xml tag					*/
	private static final String XMLGRANTEDTAG = "granted";						// boolean

	/**
	 * Empty constructor
	 */
	public DownloadGroupPermissionXml() {super();}
	
	/**
	 * Translate a group permission to xml
	 * 
	 * @param groupPerm DownloadGroupPermission to translate
	 * @return String containing Xml
	 * @exception XmlException On error
	 * @exception InvalidParameterException On error
	 */
	public String getInXml(final DownloadGroupPermission groupPerm) throws XmlException, InvalidParameterException {
		final StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute( XMLTAG, groupPerm.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(groupPerm));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPIDTAG, groupPerm.getGroupID()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOWNLOADIDTAG, groupPerm.getDownloadID()));
		xmlBuffer.append(Xml.getFieldXml(XMLGRANTEDTAG, groupPerm.isGranted()));
		xmlBuffer.append(Xml.getEndTag( XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
    }
}
