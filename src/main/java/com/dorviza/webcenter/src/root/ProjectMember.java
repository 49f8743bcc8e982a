/*
 * Getters and setters for the project id and the role id that every member type must provide.
 */
package com.dorviza.webcenter.src.root;

/**
 * A member of a project, a user or a group, with the project role it has there.
 */
public interface ProjectMember
{
	public String getProjectID();

	public void setProjectID(String projID);

	public String getRoleID();

	public void setRoleID(String roleGroupID);
}
