package com.dorviza.wcr.tunnel.tcp.api;

import java.util.regex.Pattern;

/**
 * The TCP tunnel interface of the server: a push-through destination that names a tunnel (a
 * smart name [tunnel:NAME]) is reached through that tunnel instead of a folder.
 */
public class TunnelManger
{
	/**
	 * Finds a tunnel smart name in a destination.
	 */
	public static final Pattern TUNNEL_SMARTNAME_PATTERN = Pattern.compile("\\[tunnel:[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
}
