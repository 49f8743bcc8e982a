/*
 * Writes user views as XML, either streamed to a Writer or built into a string. The streaming
 * getInXml overloads wrap a user_view element around user XML from UserXml, location XML from
 * LocationViewXml, an admin-role flag and an optional owner user. The appendXMLStr overload drops
 * the admin flag and adds caller-supplied XML instead. getUserViewListXML streams each non-null
 * view of a list with full info, while getUserMgrMinimalXML builds a smaller string form directly
 * with Xml calls, without the helper serializers.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class UserViewXml extends BaseObjectXml {
    /**
     * _locationXml writes straight into the stream, while _userXml returns strings that the caller
     * writes, so each call uses a different pattern.
     */
    protected LocationViewXml _locationXml = new LocationViewXml();
    protected UserXml _userXml = new UserXml();
    public static final String VIEWTAG = "user_view";
    public static final String USEROWNERTAG = "owner_user";
    public static final String HASADMINROLETAG = "has_admin_role";

    /**
     * Defaults to full info.
     */
    public void getInXml(UserView userView, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {
        getInXml(userView, xmlWriterStream, true);
    }

    /**
     * With fullInfo false, only the user's simple info is written: no location, no admin flag and
     * no owner.
     */
    public void getInXml(UserView userView, Writer xmlWriterStream, boolean fullInfo) throws IOException, XmlException, InvalidParameterException {
        xmlWriterStream.write(Xml.getBeginTag(VIEWTAG) + "\r\n");

        if (fullInfo) {
            xmlWriterStream.write(_userXml.getInXml(userView.getUser()));
            _locationXml.getInXml(userView.getLocationView(), xmlWriterStream);

            // In full mode the has_admin_role element is always present. It holds "1" or "0" only
            // when the user is non-null and hasAdminRole returns normally. A null user or any
            // exception from that call leaves the element empty.
            xmlWriterStream.write(Xml.getBeginTag(HASADMINROLETAG) + "\r\n");
            if ( userView.getUser() != null ) {
                try {
                    xmlWriterStream.write( userView.getUser().hasAdminRole() ? "1" : "0");
                } catch (Exception e) {}
            }
            xmlWriterStream.write(Xml.getEndTag(HASADMINROLETAG) + "\r\n");


            // The owner is written in full and wrapped in owner_user, and only when hasOwnerUser
            // reports one.
            if (userView.hasOwnerUser()) {
                xmlWriterStream.write(Xml.getBeginTag(USEROWNERTAG) + "\r\n");
                xmlWriterStream.write(_userXml.getInXml(userView.getOwnerUser()));
                xmlWriterStream.write(Xml.getEndTag(USEROWNERTAG) + "\r\n");

            }
         } else {
            xmlWriterStream.write(_userXml.getSimpleInfoInXml(userView.getUser()));
        }
        xmlWriterStream.write(Xml.getEndTag(VIEWTAG) + "\r\n");
    }

    /**
     * Always writes full info but never has_admin_role. appendXMLStr is written verbatim, so the
     * output is well-formed only if that string is.
     */
    public void getInXml(UserView userView, Writer xmlWriterStream, String appendXMLStr) throws IOException, XmlException, InvalidParameterException {
        xmlWriterStream.write(Xml.getBeginTag(VIEWTAG) + "\r\n");

        xmlWriterStream.write(_userXml.getInXml(userView.getUser()));
        _locationXml.getInXml(userView.getLocationView(), xmlWriterStream);

        if (userView.hasOwnerUser()) {
            xmlWriterStream.write(Xml.getBeginTag(USEROWNERTAG) + "\r\n");
            xmlWriterStream.write(_userXml.getInXml(userView.getOwnerUser()));
            xmlWriterStream.write(Xml.getEndTag(USEROWNERTAG) + "\r\n");
        }
        // extra XML supplied by the caller, written inside the view
        if( appendXMLStr != null ) {
            xmlWriterStream.write(appendXMLStr);
        }

        xmlWriterStream.write(Xml.getEndTag(VIEWTAG) + "\r\n");
    }

    /**
     * Uses one fresh instance for the whole list. Null entries are skipped, and every other entry
     * is written with full info, in list order. Nothing is written unless
     * CollectionUtils.checkForValue accepts the list.
     */
    public static void getUserViewListXML(List<UserView> userViewList, Writer writer) throws IOException, XmlException, InvalidParameterException {
        UserViewXml userViewXml = new UserViewXml();
        if (CollectionUtils.checkForValue(userViewList)) {
            for (int j = 0; j < userViewList.size(); j++) {
                UserView userView = userViewList.get(j);
                if ( userView != null)  {
                    userViewXml.getInXml(userView, writer);
                }
            }
        }
    }

    /**
     * Returns a string with no CRLF separators, unlike the streaming methods. A null user,
     * location view or owner omits its part, so a view with all three null gives just an empty
     * user_view element.
     */
    public static String getUserMgrMinimalXML(List<UserView> userViewList) {
    	StringBuilder sb= new StringBuilder();
    	if (CollectionUtils.checkForValue(userViewList)) {
    		for (UserView view : userViewList) {
    			sb.append(Xml.getBeginTag(UserViewXml.VIEWTAG));
    			// user part
				User user= view.getUser();
				if ( user != null) {
					sb.append(Xml.getBeginTagWithIdAttribute("user", user.getObjectID()));
					sb.append(Xml.getFieldXml("name", user.getName()));
					sb.append(Xml.getFieldXml("last_name", user.getLastName()));
					sb.append(Xml.getFieldXml("first_name", user.getFirstName()));
					sb.append(Xml.getFieldXml("has_guaranteed_access", user.getGuaranteedAccess()));
					sb.append(Xml.getFieldXml("is_active", user.isActiveUser()));
					sb.append(Xml.getFieldXml("isBuiltIn", user.isBuiltIn()));
					sb.append(Xml.getFieldXml("n_consecutive_failed_logins", user.getNumConsecutiveFailedLogins()));
					sb.append(Xml.getFieldXml("max_sessions", user.getMaxSessions()));
					// The project manager and creator flags are written only when rolesValid
					// holds. The admin flag, guarded the same way, follows as a sibling after the
					// closing user tag rather than inside it.
					if(user.rolesValid()){
						sb.append(Xml.getFieldXml("is_project_manager", user.isProjectManager()));
						sb.append(Xml.getFieldXml("is_project_creator", user.isProjectCreator()));
					}
					sb.append(Xml.getEndTag("user"));

					if (user.rolesValid()) sb.append(Xml.getFieldXml(UserViewXml.HASADMINROLETAG, user.hasAdminRole()));
				}
				// location info
				LocationView locView= view.getLocationView();
				if ( locView != null) {
					// The id attribute is added only when a location exists. The location_view
					// element is still opened and closed even if both location and company are
					// null.
					if (locView.getLocation() != null) {
						sb.append(Xml.getBeginTagWithIdAttribute("location_view", locView.getLocation().getObjectID()));
					} else {
						sb.append(Xml.getBeginTag("location_view"));
					}

					Location location= locView.getLocation();
					if ( location != null) {
						sb.append(Xml.getBeginTag("location"));
						sb.append(Xml.getFieldXml("name", location.getName()));
						sb.append(Xml.getEndTag("location"));
					}

					Company company= locView.getCompany();
					if ( company != null) {
						sb.append(Xml.getBeginTag("company"));
						sb.append(Xml.getFieldXml("legal_name", company.getLegalName()));
						sb.append(Xml.getEndTag("company"));
					}
					sb.append(Xml.getEndTag("location_view"));
				}
				// user owner information
				User owner= view.getOwnerUser();
				// Tests getOwnerUser for null instead of calling hasOwnerUser, and adds a deleted
				// flag that the user part above does not write.
				if ( owner != null) {
					sb.append(Xml.getBeginTag(UserViewXml.USEROWNERTAG));
					sb.append(Xml.getBeginTagWithIdAttribute("user", owner.getObjectID()));
					sb.append(Xml.getFieldXml("last_name", owner.getLastName()));
					sb.append(Xml.getFieldXml("first_name", owner.getFirstName()));
					sb.append(Xml.getFieldXml("name", owner.getName()));
					sb.append(Xml.getFieldXml("deleted", owner.isDeleted()));
					sb.append(Xml.getFieldXml("is_active", owner.isActiveUser()));
					sb.append(Xml.getEndTag("user"));
					sb.append(Xml.getEndTag(UserViewXml.USEROWNERTAG));
				}
				sb.append(Xml.getEndTag(UserViewXml.VIEWTAG));
    		}
    	}
    	return sb.toString();
    }
}
