/*
 * Hands each thread its own SecureRandom, created the first time that thread asks.
 */
package com.dorviza.util;

import java.security.SecureRandom;

/**
 * Resources that are costly to make and not safe to share between threads: one of each a thread.
 */
public final class ThreadLocalResources
{
	/**
	 * withInitial creates the generator lazily, on the first get() in each thread.
	 */
	private static final ThreadLocal<SecureRandom> SECURE_RANDOM = ThreadLocal.withInitial(SecureRandom::new);

	private ThreadLocalResources()
	{
	}

	/**
	 * @return this thread's SecureRandom
	 */
	public static SecureRandom getLocalSecureRandom()
	{
		return SECURE_RANDOM.get();
	}
}
