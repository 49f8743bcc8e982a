/*
 * Pairs one ImportGroupMemberWithRole with a Permission; the constructor stores both as given,
 * getters read them, and the class is Serializable with a fixed serialVersionUID.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Permission;

import java.io.Serializable;

public class ImportProjectGroupPermission implements Serializable {

    private static final long serialVersionUID = 7526472295622776148L;

    private ImportGroupMemberWithRole member;
    private Permission permissions;


    public ImportProjectGroupPermission(ImportGroupMemberWithRole member, Permission folderPermissions) {
        this.member = member;
        this.permissions = folderPermissions;
    }

    public ImportGroupMemberWithRole getMember() {
        return member;
    }

    public Permission getPermissions() {
        return permissions;
    }
}
