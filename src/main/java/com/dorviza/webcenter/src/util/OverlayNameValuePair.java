/*
 * A bare public pair of shorts, set and read directly with no checks.
 */
package com.dorviza.webcenter.src.util;

/**
 * A CAD-X overlay of the configuration: the overlay id (name) and its state (value).
 */
public class OverlayNameValuePair
{
	public short _name;
	public short _value;
}
