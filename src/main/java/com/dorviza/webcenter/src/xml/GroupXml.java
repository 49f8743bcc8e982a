/*
 * Serializes a Group into XML field tags in one of two forms: a full form, with user membership
 * and system roles written by the UserInGroupXml and GroupRoleXml helpers, or a short summary. It
 * also writes a wrapper around a list of plain group names. The two shorter getInXml overloads
 * pass through to the three-argument one with emptyGroup false and includeTags true. Each fragment
 * ends with CRLF, so fragments can be joined into a larger response.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

public class GroupXml extends BaseObjectXml 
{

	public static final String XMLTAG = "group";
	public static final String XMLGROUPNAMESTAG = "group_names";
	
	public static final String XMLNAMETAG = "name";
	public static final String XMLNOTIFYGROUPTAG = "notify_group";
	public static final String XMLGROUPEMAILADDRESSTAG = "group_email_address";
	public static final String XMLGROUPEMAILLANGUAGETAG = "group_email_language";
	public static final String XMLVISTYPETAG = "group_vis_type";
	public static final String XMLUSERINGROUPLISTTAG = "user_group_list";
	public static final String XMLROLELISTTAG = "role_list";
	public static final String XMLLOCATIONIDTAG = "location_id";
	public static final String XMLCOMPANYIDTAG = "company_id";
	public static final String XMLEMPTYGROUPTAG = "empty_group";
	public static final String XMLISROLETAG = "is_role";
	public static final String XMLVIEWERWORKSPACE = "viewer_workspace";
	
	
	/**
	 * These helper serializers belong to the GroupXml instance and are reused for every user and
	 * role entry across calls.
	 */
	GroupRoleXml groupRoleXml = new GroupRoleXml();
	UserInGroupXml userInGroupXml = new UserInGroupXml();
	

	
	/**
	 * emptyGroup defaults to false, so no empty_group marker is written.
	 */
	public String getInXml(Group group) throws XmlException, InvalidParameterException
	{
		boolean emptyGroup = false;
		return getInXml(group,emptyGroup);	
	}
	
	/**
	 * includeTags defaults to true, so the result is a complete group element with its id
	 * attribute.
	 */
	public String getInXml(Group group, boolean emptyGroup) throws XmlException, InvalidParameterException
	{
		return getInXml(group,emptyGroup,true);
	}
	
	/**
	 * 
	 * @param group
	 * @param emptyGroup
	 * @param includeTags whether to wrap the fields in the group begin/end tags
	 * @return
	 */
	public String getInXml(Group group, boolean emptyGroup, boolean includeTags) 
	throws XmlException, InvalidParameterException
	{
		// Fields are written in this order: base fields, name, notify flag, email, language, the
		// optional empty marker, the optional is_role, vis type, user list, role list, viewer
		// workspace.
		StringBuffer xmlBuffer = new StringBuffer();
		
		if(includeTags)
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG,(group.getObjectID())));
		
		xmlBuffer.append(super.getFieldsInXml(group));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG,group.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLNOTIFYGROUPTAG,group.getDoNotifyGroup()));

		// A null email or language is written as an empty string, so both tags are always present
		// and getFieldXml never receives null here.
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPEMAILADDRESSTAG, group.getGroupEmail()==null? "": group.getGroupEmail()));
		xmlBuffer.append(Xml.getFieldXml(XMLGROUPEMAILLANGUAGETAG, group.getGroupEmailLang()==null? "": group.getGroupEmailLang()));						
				
		// The marker is written only when true; false leaves the tag out rather than writing "0".
		if(emptyGroup)
			xmlBuffer.append(Xml.getFieldXml(XMLEMPTYGROUPTAG,"1"));
		
		// is_role appears only when the group reports the flag as set, so a reader can tell an
		// unset flag from false.
		if(group.isIsRoleSet())
			xmlBuffer.append(Xml.getFieldXml(XMLISROLETAG,group.isRole()));
		
		xmlBuffer.append(Xml.getFieldXml(XMLVISTYPETAG,group.getVisType()));
		
 		 // size() is called directly, so getUserList must not return null; an empty list leaves
 		 // out the user_group_list wrapper entirely.
 		 Vector<UserInGroup> userList = group.getUserList();
		if (userList.size() > 0 )
		{
			xmlBuffer.append(Xml.getBeginTag(XMLUSERINGROUPLISTTAG));
			xmlBuffer.append("\r\n");
			
			for(int i = 0; i < userList.size(); i++)
			{
				UserInGroup userInGroup = userList.elementAt(i);
				xmlBuffer.append(userInGroupXml.getInXml(userInGroup));
			}
			
			xmlBuffer.append(Xml.getEndTag(XMLUSERINGROUPLISTTAG));
			xmlBuffer.append("\r\n");
		}
		
		// The same rule applies to system roles: an empty list means no role_list element.
		Vector<GroupRole> sysRolelist = group.getSysRoleList();
		if (sysRolelist.size() > 0 )
		{
			xmlBuffer.append(Xml.getBeginTag(XMLROLELISTTAG));
			xmlBuffer.append("\r\n");

			for(int i = 0; i < sysRolelist.size(); i++)
			{
				GroupRole role = sysRolelist.elementAt(i);
				xmlBuffer.append(groupRoleXml.getInXml(role));
			}
			
			xmlBuffer.append(Xml.getEndTag(XMLROLELISTTAG));
			xmlBuffer.append("\r\n");
		}

		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERWORKSPACE,group.getViewerWorkspace()));
		
		
		// With includeTags false, the caller must supply the surrounding element; the trailing
		// CRLF is appended either way.
		if(includeTags)
			xmlBuffer.append(Xml.getEndTag(XMLTAG));
		
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();		
	} 
	
	/**
	 * The summary form is always wrapped and holds only base fields, name, vis type and the
	 * optional is_role, with no membership, roles or email.
	 */
	public String getSimpleInfoInXml(Group group) throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG,(group.getObjectID())));
		xmlBuffer.append(super.getFieldsInXml(group));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG,group.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLVISTYPETAG,group.getVisType()));
		if (group.isIsRoleSet())
			xmlBuffer.append(Xml.getFieldXml(XMLISROLETAG,group.isRole()));
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

	
	public String getGroupNamesXML(Vector<String> groupNames) throws InvalidParameterException, XmlException{
		
		// Null or empty input returns "", so no empty group_names element is produced; ["A","B"]
		// gives a group_names element with two name fields, followed by CRLF.
		if (VectorUtils.isEmptyOrNull(groupNames))
			return "";
		
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(XMLGROUPNAMESTAG));
		
		for (String curGroupName : groupNames){
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, curGroupName));
		}
		
		xmlBuffer.append(Xml.getEndTag(XMLGROUPNAMESTAG));
		xmlBuffer.append("\r\n");
				
		return xmlBuffer.toString();
	}
	
	/**
	 * Tag names used when exporting groups.
	 */
	public static final class ExportXml {
		/**
		 * EMPTY_GROUP_TAG, GROUP_VIS_TYPE_TAG and NAME_TAG hold the same strings as
		 * XMLEMPTYGROUPTAG, XMLVISTYPETAG and XMLNAMETAG above, so export and regular output share
		 * these element names.
		 */
		public static final String	DELETED_TAG						= "deleted";
		public static final String	EMPTY_GROUP_TAG					= "empty_group";
		public static final String	GROUP_VIS_TYPE_TAG				= "group_vis_type";
		public static final String	USER_MEMBERS_TAG				= "user_members";
		public static final String	USER_TAG						= "user";
		public static final String	NAME_TAG						= "name";
		public static final String	GROUP_MANAGER_TAG				= "group_manager";
		public static final String	PM_WITH_VISIBILITY_TAG			= "PM_with_visibility";
		public static final String	MANAGEABLE_ROLES				= "manageable_roles";
	}
}
