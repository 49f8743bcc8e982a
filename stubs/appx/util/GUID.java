/*
 * Stand-in for the outside library class appx.util.GUID (not available from Maven Central):
 * a small working replacement with the members the project calls.
 */
package appx.util;

import java.util.UUID;

/**
 * Globally unique identifiers as text, usable as file and folder names.
 */
public final class GUID
{
	private GUID()
	{
	}

	/**
	 * @param requester the object that asks for the identifier (not used for the value)
	 * @return a new random identifier: 32 upper-case hexadecimal digits
	 */
	public static String getGUID(Object requester)
	{
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
