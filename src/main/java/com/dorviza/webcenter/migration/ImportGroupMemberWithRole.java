/*
 * Serializable ImportObject for a group member with a role.
 */
package com.dorviza.webcenter.migration;

/**
 * A group member with its role, in a project of an import.
 */
public class ImportGroupMemberWithRole extends ImportObject {

	private static final long serialVersionUID = 1L;
}
