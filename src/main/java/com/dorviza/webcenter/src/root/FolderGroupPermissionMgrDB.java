package com.dorviza.webcenter.src.root;

/**
 * The manager of the permissions of groups on project folders; the look-ups are those of
 * FolderGroupPermissionDB.
 */
public class FolderGroupPermissionMgrDB extends FolderGroupPermissionDB
{
}
