package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Class that is used to translate a {@link GroupRole} to XML.
 * 
 *
 */
public class GroupRoleXml extends BaseObjectXml 
{
	/**	Xml tag of this object				*/
	public static final String XMLTAG = "group_role";

	/**	Group id xml tag					*/	
	private static final String XMLGROUPID = "group_id";
	
	/**	Role id xml tag						*/
	private static final String XMLROLEID = "role_id";

	/**	Used to perform some basic xml tasks*/
	Xml xmlUtility = new Xml();
	
	/**
	 * Empty constructor
	 */
	public GroupRoleXml(){super();}
	
	/**
	 * Translates a GroupRole to Xml
	 * 
	 * @param groupRole GroupRole to parse
	 * @return String containing Xml
	 * @exception XmlException On error
	 * @exception InvalidParameterException On error
	 */
	public String getInXml(GroupRole groupRole) throws XmlException, InvalidParameterException {
		final StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute( XMLTAG, groupRole.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(groupRole));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPID, groupRole.getGroupID()));
		xmlBuffer.append(Xml.getFieldXml(XMLROLEID, groupRole.getRoleDefinitionID()));
		xmlBuffer.append(Xml.getEndTag( XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
    }
}
