/*
 * Holds one imported group or role: a Group filled key by key through set, an empty-group flag,
 * and lists of download format permissions, pm-with-visibility users, member users and manageable
 * roles. Two entries are equal when their names match, ignoring case, and both are roles or both
 * are not. A group and a role with the same name therefore stay distinct.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Class to contain group information after import
 */
public class ImportGroup extends ImportObject {
    private static final long serialVersionUID = 7526472295622776147L;

    private Group group;
    private boolean isEmpty;
    private ArrayList<ImportGroupFormatPermission> downloadFormatList;
    private ArrayList<UserInGroup> pmWithVisibilityList;
    private ArrayList<UserInGroup> userList;
    private ArrayList<ImportGroup> manageableRoles;

    /**
     * A new entry is a plain group until set receives "is_role" with the value "1"; all its lists
     * start empty rather than null.
     */
    public ImportGroup() {
        group = new Group();
        isEmpty = false;
        downloadFormatList = new ArrayList<ImportGroupFormatPermission>();
        pmWithVisibilityList = new ArrayList<UserInGroup>();
        userList = new ArrayList<UserInGroup>();
        manageableRoles = new ArrayList<ImportGroup>();

        group.setIsRole(false);
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof ImportGroup) {
            ImportGroup importGroup = (ImportGroup) other;
            // Two entries whose groups are both null are equal; if only one group is null, they
            // are not.
            if (group == null && importGroup.group == null) {
                return true;
            } else if (group != null && importGroup.group != null) {
                return group.getName().equalsIgnoreCase(importGroup.group.getName()) &&
                        group.isRole() == importGroup.group.isRole();

            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (group != null) {
            // Uses the lower-cased name and the role flag, the same fields equals compares, so
            // equal entries hash alike.
            return Objects.hash(group.getName().toLowerCase(), group.isRole());
        }
        return 42;
    }

    public void set(String key, String value) {
        if (key != null && value != null) {
            if (key.equals("name")) {
                group.setName(value);
            }

            if (key.equals("group_vis_type")) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value such as
                // "public", so this value must be a whole number.
                group.setVisType(Integer.parseInt(value));
            }

            if (key.equals("empty_group")) {
                // For every flag key, only "1" means true; "0", "true" and "yes" all give false.
                isEmpty = value.equalsIgnoreCase("1") ? true : false;
            }

            if (key.equals("is_role")) {
                group.setIsRole(value.equalsIgnoreCase("1"));
            }

            if (key.equals("notify_group")) {
                group.setDoNotifyGroup(value.equalsIgnoreCase("1"));
            }

            if (key.equals("group_email_address")) {
                group.setGroupEmail(value);
            }

            if (key.equals("group_email_language")) {
                group.setGroupEmailLang(value);
            }

        }
    }

    public void setDownloadFormats(ArrayList<ImportGroupFormatPermission> formats) {
        // The setters keep the passed list itself, so after this call addDownloadFormat appends to
        // the caller's list.
        this.downloadFormatList = formats;
    }

    public void setPMUsers(ArrayList<UserInGroup> pmUsers) {
        this.pmWithVisibilityList = pmUsers;
    }

    public void setUsersMembers(ArrayList<UserInGroup> users) {
        userList = users;
    }

    public void addDownloadFormat(ImportGroupFormatPermission downloadFormat) {
        downloadFormatList.add(downloadFormat);
    }

    public void setManageableRoles(ArrayList<ImportGroup> roles) {
        manageableRoles = roles;
    }

    /**
     * Helper function to help know if the object has been added, modified or is unchanged
     *
     * @return String to be added in output
     */
    public String getObjectStatus() {
        // status comes from ImportObject: 0 gives created, 1 gives modified, and any other value,
        // such as 2 or -1, gives unchanged.
        if (status == 0) {
            return "<group_action>created</group_action>";
        } else if (status == 1) {
            return "<group_action>modified</group_action>";
        } else {
            return "<group_action>unchanged</group_action>";
        }
    }

    public Group getGroup() {
        return group;
    }

    public ArrayList<ImportGroupFormatPermission> getDownloadFormatList() {
        return downloadFormatList;
    }

    public ArrayList<ImportGroup> getManageableRoles() {
        return manageableRoles;
    }

    public ArrayList<UserInGroup> getPmWithVisibilityList() {
        return pmWithVisibilityList;
    }

    public ArrayList<UserInGroup> getUserList() {
        return userList;
    }

    public boolean isEmpty() {
        return isEmpty;
    }


}
