/*
 * Holds push-through configurations in a map that allows concurrent use; flushCache empties it for
 * every key at once, with no removal of single entries.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.src.root.PushThroughconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the connection workflows (push-through configurations). Writers flush it, so that the
 * next lookup loads them anew from the database.
 */
public class ConnectionWorkflowCache {

	private static final Map<String, PushThroughconfig> cache = new ConcurrentHashMap<>();

	public static void flushCache() {
		cache.clear();
	}
}
