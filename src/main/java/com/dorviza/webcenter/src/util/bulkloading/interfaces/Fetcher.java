package com.dorviza.webcenter.src.util.bulkloading.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Loads many items of one kind at once, for the FetchHandler.
 *
 * @param <C> the context the items are loaded with
 * @param <K> the key of an item
 * @param <V> the item
 */
public interface Fetcher<C, K, V>
{
	/**
	 * Requests of fetchers with the same identifier are loaded together in one call of load.
	 */
	String getBulkIdentifier();

	/**
	 * @return the items found for the keys; a key without item is left out
	 */
	Map<K, V> load(C ctx, List<K> ids) throws Exception;
}
