/*
 * Batches lookups. requestItem files each key under its fetcher's bulk identifier and returns a
 * FetchResult. loadAll then calls each fetcher's load once per round with every key of its batch,
 * resolving or failing each waiting result. Consumers run during that resolution and may request
 * more items; those land in a fresh pending map for the next round. Nothing is synchronized.
 */
package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects requests for items and loads them in bulk: all requests whose fetchers share a bulk
 * identifier are loaded with one call of the fetcher. Consumers may request more items while
 * loading goes on; loadAll goes on until no request is left.
 */
public class FetchHandler
{
	/** requests of one bulk identifier */
	private static class Batch<C, K, V>
	{
		/**
		 * This is the context of the first request for the identifier. Later requests with a
		 * different context are still loaded with this one.
		 */
		final C ctx;
		final Fetcher<C, K, V> fetcher;
		/**
		 * Keyed by item key, so a key asked for twice is loaded once and both results get the
		 * value. Insertion order fixes the order of the keys passed to load.
		 */
		final Map<K, List<FetchResult<V>>> requests = new LinkedHashMap<>();

		Batch(C ctx, Fetcher<C, K, V> fetcher)
		{
			this.ctx = ctx;
			this.fetcher = fetcher;
		}

		void load()
		{
			Map<K, V> loaded;
			try
			{
				loaded = fetcher.load(ctx, new ArrayList<>(requests.keySet()));
			}
			catch (Exception e)
			{
				for (List<FetchResult<V>> results : requests.values())
				{
					for (FetchResult<V> result : results)
					{
						result.fail(e);
					}
				}
				return;
			}
			for (Map.Entry<K, List<FetchResult<V>>> request : requests.entrySet())
			{
				for (FetchResult<V> result : request.getValue())
				{
					// A key missing from the loaded map resolves to null instead of failing.
					result.resolve(loaded.get(request.getKey()));
				}
			}
		}
	}

	private Map<String, Batch<?, ?, ?>> pending = new LinkedHashMap<>();

	public FetchHandler()
	{
	}

	/**
	 * @return the result that holds the item once loadAll has run
	 */
	@SuppressWarnings("unchecked")
	public <C, K, V> FetchResult<V> requestItem(C ctx, K key, Fetcher<C, K, V> fetcher)
	{
		// The cast is unchecked, so fetchers sharing an identifier must share C, K and V.
		Batch<C, K, V> batch = (Batch<C, K, V>) pending.get(fetcher.getBulkIdentifier());
		if (null == batch)
		{
			batch = new Batch<>(ctx, fetcher);
			pending.put(fetcher.getBulkIdentifier(), batch);
		}
		FetchResult<V> result = new FetchResult<>();
		batch.requests.computeIfAbsent(key, k -> new ArrayList<>()).add(result);
		return result;
	}

	/**
	 * Loads every request, also those made while loading.
	 */
	public void loadAll()
	{
		while (!pending.isEmpty())
		{
			// The pending map is swapped out before loading. Requests made by consumers during
			// this round then start a new batch instead of changing the map being iterated.
			Map<String, Batch<?, ?, ?>> batches = pending;
			pending = new LinkedHashMap<>();
			for (Batch<?, ?, ?> batch : batches.values())
			{
				batch.load();
			}
		}
	}

	/**
	 * Loads every request and gives the value of result.
	 *
	 * @throws Exception the failure of result
	 */
	public <V> V loadAllAndGet(FetchResult<V> result) throws Exception
	{
		loadAll();
		if (null != result.getError())
		{
			throw result.getError();
		}
		if (!result.isResolved())
		{
			throw new IllegalStateException("result was not resolved by loading");
		}
		return result.get();
	}

	/**
	 * @return a result holding the values of all results, in their order, once each is there;
	 * it fails when one of them fails
	 */
	public <V> FetchResult<List<V>> all(List<FetchResult<V>> results)
	{
		final FetchResult<List<V>> combined = new FetchResult<>();
		final List<V> values = new ArrayList<>(results.size());
		// The counter is a one-element array because the anonymous consumer can capture only
		// effectively final variables. For three results it counts 3, 2, 1, 0 and resolves
		// combined at 0, whatever the arrival order.
		final int[] missing = {results.size()};
		for (int i = 0; i < results.size(); i++)
		{
			values.add(null);
		}
		// An empty list would never reach zero through a consumer, so it resolves at once.
		if (results.isEmpty())
		{
			combined.resolve(values);
		}
		for (int i = 0; i < results.size(); i++)
		{
			final int index = i;
			FetchResult<V> result = results.get(i);
			result.errorsBubbleTo(combined);
			result.consume(new FetchConsumer<V>()
			{
				@Override
				public void withResult(V value)
				{
					values.set(index, value);
					missing[0]--;
					if (0 == missing[0])
					{
						combined.resolve(values);
					}
				}
			});
		}
		return combined;
	}
}
