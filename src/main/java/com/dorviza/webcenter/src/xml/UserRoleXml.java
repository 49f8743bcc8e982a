/*
 * Writes a user role as one role element whose id attribute is the role's object ID. It contains
 * the inherited base-object fields, then user_id and role_id fields, and ends with a CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class UserRoleXml extends BaseObjectXml {
    public static final String XMLTAG = "role";
    private static final String XMLUSERID = "user_id";
    private static final String XMLROLEID = "role_id";

    public UserRoleXml() {
    }

    public String getInXml(UserRole userRole) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, userRole.getObjectID()));
        xmlBuffer.append(super.getFieldsInXml(userRole));
        xmlBuffer.append(Xml.getFieldXml(XMLUSERID, userRole.getUserID()));
        // The value written under role_id is the role definition ID, not the role's own object ID,
        // which is already the element's id attribute.
        xmlBuffer.append(Xml.getFieldXml(XMLROLEID, userRole.getRoleDefinitionID()));
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

}
