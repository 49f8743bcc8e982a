/*
 * Reads the JVM's launch arguments once, at class load, into a constant.
 */
package com.dorviza.webcenter.shared.util;

import java.lang.management.ManagementFactory;

/**
 * Facts about the running Java virtual machine.
 */
public final class JavaRuntimeTools
{
	/** True when the VM runs with a debugger agent (-agentlib:jdwp or -Xdebug). */
	public static final boolean DEBUG = isDebug();

	private JavaRuntimeTools()
	{
	}

	private static boolean isDebug()
	{
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
		{
			// Matches by prefix, so any option suffix counts, and -Xrunjdwp is matched as well;
			// the constant is never recomputed.
			if (arg.startsWith("-agentlib:jdwp") || arg.startsWith("-Xdebug") || arg.startsWith("-Xrunjdwp"))
			{
				return true;
			}
		}
		return false;
	}
}
