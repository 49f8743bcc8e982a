/*
 * Turns a User into XML text by appending one tagged element per field to a buffer. getInXml wraps
 * the output of dumpFieldsInXml in a user element that carries the object ID. dumpFieldsInXml
 * writes the superclass's base fields, then the scalar fields, then the optional ones, then the
 * role and group list sections, and finally the profile. The role, group and profile serializers
 * are held in fields and reused for every call. getSimpleInfoInXml writes a smaller summary of a
 * user, and getUserListInXml wraps one such summary per user in a user_list element.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.RolesNotInitialzed;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class UserXml extends BaseObjectXml {
    /**
     * Used only to note users whose role data was not loaded when the manager and creator flags
     * were requested.
     */
    private static final Logger _logger = LogMgr.getLogger(UserXml.class);

    public static final String XMLTAG = "user";
    public static final String XMLNAMETAG = "name";
    private static final String XMLGROUPLISTTAG = "group_list";
    private static final String XMLROLELISTTAG = "role_list";
    private static final String XMLLOCATIONIDTAG = "location_id";
    public static final String XMLASTNAMETAG = "last_name";
    public static final String XMLFIRSTNAMETAG = "first_name";
    public static final String XMLNCONSFAILEDLOGINSTAG = "n_consecutive_failed_logins";
    private static final String XMLPWRDLASTMODDATETAG = "password_last_modified";
    private final static String XMLPWRDFORCEDEXPIREDTAG = "password_forced_expired";
    public static final String XMLEMAILTAG = "email";
    private static final String XMLPHONENUMBERTAG = "phone_number";
    private static final String XMLMOBILENUMBERTAG = "mobile_number";
    private static final String XMLFUNCTIONTAG = "function";
    public static final String XMLMANAGERTAG = "is_project_manager";
    public static final String XMLCREATORTAG = "is_project_creator";
    public static final String XMLGUARANTEEDACCTAG = "has_guaranteed_access";
    public static final String XMLMAXSESSIONSTAG = "max_sessions";
    private static final String XMLTASKCREATORTAG = "can_create_task_type";
    private static final String XMLLDAPUSER = "ldap_user";
    private static final String XMLUSERCREATORTAG = "can_create_user";
    private static final String XMLOWNERIDTAG = "owner_id";
    public static final String XMLACTIVEUSERTAG = "is_active";
    public static final String XMLDAYSACTIVEAFTERACTIVATION = "days_active_after_reactivation";
    public static final String XMLACTIVEUNTILDATE = "active_until_date";
    private static final String XMLUSERLIST = "user_list";
    public static final String XMLUSERISBUILTIN = "isBuiltIn";
    public static final String XMLREGISTEREDUSER = "registered_user";
    private static final String XMLAVATARURL = "avatar_url";

    /**
     * These serializers are created once per UserXml instance and reused by dumpFieldsInXml for
     * every role, group membership and profile it writes.
     */
    UserRoleXml userRoleXml = new UserRoleXml();
    UserInGroupXml userInGroupXml = new UserInGroupXml();
    UserProfileXml userProfileXml = new UserProfileXml();

    /**
     * Builds only the inner content of a user element; getInXml adds the enclosing tag. The output
     * order is fixed: base fields from the superclass, scalar fields, optional fields, role_list,
     * group_list, then the profile.
     */
    public String dumpFieldsInXml(User user) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(super.getFieldsInXml(user));

        xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, user.getName()));
        xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONIDTAG, user.getLocationID()));
        xmlBuffer.append(Xml.getFieldXml(XMLASTNAMETAG, user.getLastName()));
        xmlBuffer.append(Xml.getFieldXml(XMLFIRSTNAMETAG, user.getFirstName()));
        xmlBuffer.append(Xml.getFieldXml(XMLEMAILTAG, user.getEmail()));
        xmlBuffer.append(Xml.getFieldXml(XMLPHONENUMBERTAG, user.getPhoneNumber()));
        xmlBuffer.append(Xml.getFieldXml(XMLMOBILENUMBERTAG, user.getMobileNumber()));
        xmlBuffer.append(Xml.getFieldXml(XMLFUNCTIONTAG, user.getFunction()));

        // Both flags come from the user's roles and throw RolesNotInitialzed when roles were never
        // loaded. If isProjectManager throws, the creator flag is skipped as well, because it sits
        // in the same try. Serialization then goes on with the remaining fields instead of
        // failing.
        try {
            xmlBuffer.append(Xml.getFieldXml(XMLMANAGERTAG, user.isProjectManager()));
            xmlBuffer.append(Xml.getFieldXml(XMLCREATORTAG, user.isProjectCreator()));
        } catch (RolesNotInitialzed e) {
            _logger.info("The user object does not have initialized roles");
        }

        xmlBuffer.append(Xml.getFieldXml(XMLUSERISBUILTIN, user.isBuiltIn()));
        // The password date element is written only when a date is set, so a missing element means
        // no date is recorded.
        if (user.getPasswordLastModifiedDate() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLPWRDLASTMODDATETAG, user.getPasswordLastModifiedDate()));
        }
        xmlBuffer.append(Xml.getFieldXml(XMLPWRDFORCEDEXPIREDTAG, user.getPasswordForcedExpired()));
        // This element name is a literal rather than one of the class constants.
        xmlBuffer.append(Xml.getFieldXml("deleted", user.isDeleted()));
        xmlBuffer.append(Xml.getFieldXml(XMLGUARANTEEDACCTAG, user.getGuaranteedAccess()));
        xmlBuffer.append(Xml.getFieldXml(XMLMAXSESSIONSTAG, user.getMaxSessions()));
        xmlBuffer.append(Xml.getFieldXml(XMLLDAPUSER, user.getLDAPUser()));
        xmlBuffer.append(Xml.getFieldXml(XMLTASKCREATORTAG, user.getCanCreateTaskType()));
        xmlBuffer.append(Xml.getFieldXml(XMLUSERCREATORTAG, user.getCanCreateUser()));
        xmlBuffer.append(Xml.getFieldXml(XMLOWNERIDTAG, user.getOwnerID()));
        xmlBuffer.append(Xml.getFieldXml(XMLNCONSFAILEDLOGINSTAG, user.getNumConsecutiveFailedLogins()));
        xmlBuffer.append(Xml.getFieldXml(XMLACTIVEUSERTAG, user.isActiveUser()));
        xmlBuffer.append(Xml.getFieldXml(XMLREGISTEREDUSER, user.isRegisteredUser()));
        xmlBuffer.append(Xml.getFieldXml(XMLAVATARURL, user.getAvatarURL()));
        // Only positive day counts are written. A value of zero or below produces no element at
        // all.
        if (user.getAutomaticallyDeactivateAfterReactivation() > 0) {
            xmlBuffer.append(Xml.getFieldXml(XMLDAYSACTIVEAFTERACTIVATION, (user.getAutomaticallyDeactivateAfterReactivation())));
        }
        // The timestamp is written as the number returned by getTime(), not as formatted text.
        if (user.getActiveUntilTimestamp() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLACTIVEUNTILDATE, (user.getActiveUntilTimestamp().getTime())));
        }

        // The role_list section is emitted only when there is at least one role, so an empty list
        // leaves out the wrapper tags entirely. The Vector is raw, and each element is cast to
        // UserRole; an element of another type would throw ClassCastException.
        Vector list = user.getRoleList();
        if (list.size() > 0) {
            xmlBuffer.append(Xml.getBeginTag(XMLROLELISTTAG));
            xmlBuffer.append("\r\n");

            for (int i = 0; i < list.size(); i++) {
                UserRole role = (UserRole) list.elementAt(i);
                xmlBuffer.append(userRoleXml.getInXml(role));
            }
            xmlBuffer.append(Xml.getEndTag(XMLROLELISTTAG));
            xmlBuffer.append("\r\n");
        }

        // Group memberships follow the same pattern, reusing the list variable. Each element is
        // cast to UserInGroup.
        list = user.getGroupList();
        if (list.size() > 0) {
            xmlBuffer.append(Xml.getBeginTag(XMLGROUPLISTTAG));
            xmlBuffer.append("\r\n");
            for (int i = 0; i < list.size(); i++) {
                UserInGroup userInGroup = (UserInGroup) list.elementAt(i);
                xmlBuffer.append(userInGroupXml.getInXml(userInGroup));
            }
            xmlBuffer.append(Xml.getEndTag(XMLGROUPLISTTAG));
            xmlBuffer.append("\r\n");
        }

        // The profile is appended only when its own isEmpty check reports content.
        UserProfile profile = user.getUserProfile();
        if (!profile.isEmpty(profile)) {
            xmlBuffer.append(userProfileXml.getInXml(profile));
        }
        return xmlBuffer.toString();
    }

    /**
     * Produces the complete user element, whose begin tag carries the object ID. The CRLF after
     * the end tag keeps successive users on separate lines when several are concatenated.
     */
    public String getInXml(User user) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, user.getObjectID()));

        xmlBuffer.append(dumpFieldsInXml(user));
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * Writes a compact summary without roles, groups or profile. Email and avatar URL are written
     * only when StringUtils.checkForValue accepts them, so absent values produce no element,
     * whereas dumpFieldsInXml always writes both.
     */
    public String getSimpleInfoInXml(User user) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, user.getObjectID()));

        xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, user.getName()));
        xmlBuffer.append(Xml.getFieldXml(XMLASTNAMETAG, user.getLastName()));
        xmlBuffer.append(Xml.getFieldXml(XMLFIRSTNAMETAG, user.getFirstName()));
        xmlBuffer.append(Xml.getFieldXml(XMLNCONSFAILEDLOGINSTAG, user.getNumConsecutiveFailedLogins()));
        xmlBuffer.append(Xml.getFieldXml(XMLACTIVEUSERTAG, user.isActiveUser()));
        xmlBuffer.append(Xml.getFieldXml(XMLREGISTEREDUSER, user.isRegisteredUser()));

        if (StringUtils.checkForValue(user.getEmail())) {
            xmlBuffer.append(Xml.getFieldXml(XMLEMAILTAG, user.getEmail()));
        }
        if (StringUtils.checkForValue(user.getAvatarURL())) {
            xmlBuffer.append(Xml.getFieldXml(XMLAVATARURL, user.getAvatarURL()));
        }
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * A null list yields an empty user_list element rather than an exception. Unlike the per-user
     * elements, no CRLF follows the closing tag.
     */
    public String getUserListInXml(List<User> users) throws InvalidParameterException, XmlException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTag(XMLUSERLIST));
        if (users != null) {
            for (User user : users) {
                xmlBuffer.append(this.getSimpleInfoInXml(user));
            }
        }
        xmlBuffer.append(Xml.getEndTag(XMLUSERLIST));
        return xmlBuffer.toString();
    }
}
