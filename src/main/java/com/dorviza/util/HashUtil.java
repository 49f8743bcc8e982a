/*
 * Formats numbers as fixed-width hexadecimal text.
 */
package com.dorviza.util;

/**
 * Text forms of hash and random values.
 */
public final class HashUtil
{
	private HashUtil()
	{
	}

	/**
	 * @return value as 16 lower-case hexadecimal digits, zero padded
	 */
	public static String long2hex(long value)
	{
		// Negative values print as two's complement: -1 gives "ffffffffffffffff", and 255 gives
		// "00000000000000ff".
		return String.format("%016x", value);
	}
}
