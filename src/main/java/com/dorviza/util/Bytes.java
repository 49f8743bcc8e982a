/*
 * Copies part of a byte array into a new array.
 */
package com.dorviza.util;

import java.util.Arrays;

/**
 * Helpers for byte arrays.
 */
public final class Bytes
{
	private Bytes()
	{
	}

	/**
	 * @return a new array holding length bytes of src from offset on
	 */
	public static byte[] copy(byte[] src, int offset, int length)
	{
		// Pads with zeros past the end of src; throws if offset is out of range.
		return Arrays.copyOfRange(src, offset, offset + length);
	}
}
