/*
 * Renders one user-group membership as a user_group element keyed by the membership's object ID.
 * Common fields from BaseObjectXml come first, then the user's ID, name, active and registered
 * flags, then the group's ID, name and manager flag, and the user's email comes last.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class UserInGroupXml extends BaseObjectXml
{
   public static final String XMLTAG = "user_group";

   private static final String XMLUSERID = "user_id";
   private static final String XMLUSERNAME = "user_name";
   private static final String XMLLASTNAME = "last_name";
   private static final String XMLFIRSTNAME = "first_name";
   private static final String XMLISACTIVE = "is_active";
   private static final String XMLREGISTEREDUSER = "registered_user";
   private static final String XMLGROUPID = "group_id";
   public static final String XMLGROUPNAME = "group_name";
   private static final String XMLISGROUPMANAGER = "is_group_manager";
   private static final String XMLEMAIL = "email";

   public UserInGroupXml()
   {
   }

   /**
    * Child elements come out in a fixed order, with the inherited base fields ahead of every
    * membership field.
    */
   public String getInXml(UserInGroup userInGroup) throws XmlException, InvalidParameterException
   {
      StringBuffer xmlBuffer = new StringBuffer();

      xmlBuffer.append(Xml.getBeginTagWithIdAttribute(UserInGroupXml.XMLTAG, userInGroup.getObjectID()));
      xmlBuffer.append(super.getFieldsInXml(userInGroup));

      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLUSERID, userInGroup.getUserID()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLUSERNAME, userInGroup.getUserName()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLLASTNAME, userInGroup.getUserLastName()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLFIRSTNAME, userInGroup.getUserFirstName()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLISACTIVE, userInGroup.getUserIsActive()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLREGISTEREDUSER, userInGroup.getUserIsRegistered()));

      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLGROUPID, userInGroup.getGroupID()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLGROUPNAME, userInGroup.getGroupName()));
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLISGROUPMANAGER, userInGroup.getIsGroupManager()));
      // Email is written after the group fields even though it belongs to the user, so readers
      // that depend on element order find it last.
      xmlBuffer.append(Xml.getFieldXml(UserInGroupXml.XMLEMAIL, userInGroup.getUserEmail()));

      xmlBuffer.append(Xml.getEndTag(UserInGroupXml.XMLTAG));
      xmlBuffer.append("\r\n");

      return xmlBuffer.toString();
   }

}
