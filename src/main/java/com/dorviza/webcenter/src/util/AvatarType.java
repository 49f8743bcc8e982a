/*
 * Pairs each avatar kind with its folder name; the only kind, USER, uses the folder users.
 */
package com.dorviza.webcenter.src.util;

/**
 * The kinds of avatar, each kept in its own folder under the avatar directory.
 */
public enum AvatarType
{
	USER("users");

	private final String folderName;

	AvatarType(String folderName)
	{
		this.folderName = folderName;
	}

	public String getFolderName()
	{
		return folderName;
	}
}
