/*
 * A one-shot holder: the first resolve or fail wins, and later calls are ignored. Consumers queue
 * until resolve runs them; fail drops them. Failures travel along errorsBubbleTo links, which is
 * how FetchHandler.all makes one failing part fail the combined result.
 */
package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that is there once its FetchHandler has loaded it (or once it is resolved by hand).
 * Consumers run when the value comes; a failure, of the load or of a consumer, is passed on to
 * the results named by errorsBubbleTo.
 */
public class FetchResult<V>
{
	private boolean resolved = false;
	private V value = null;
	private Exception error = null;
	private final List<FetchConsumer<V>> consumers = new ArrayList<>();
	private final List<FetchResult<?>> errorTargets = new ArrayList<>();

	public FetchResult()
	{
	}

	/**
	 * Sets the value and runs the consumers waiting for it.
	 */
	public void resolve(V newValue)
	{
		if (resolved || (null != error))
		{
			return;
		}
		value = newValue;
		resolved = true;
		// The queue is copied and cleared before running, so each waiting consumer runs exactly
		// once.
		List<FetchConsumer<V>> waiting = new ArrayList<>(consumers);
		consumers.clear();
		for (FetchConsumer<V> consumer : waiting)
		{
			runConsumer(consumer);
		}
	}

	/**
	 * Marks the result failed and passes the failure on.
	 */
	public void fail(Exception e)
	{
		if (resolved || (null != error))
		{
			return;
		}
		error = e;
		consumers.clear();
		for (FetchResult<?> target : errorTargets)
		{
			target.fail(e);
		}
	}

	/**
	 * A failure of this result also fails target.
	 *
	 * @return this result
	 */
	public FetchResult<V> errorsBubbleTo(FetchResult<?> target)
	{
		errorTargets.add(target);
		// Linking to an already failed result fails target at once, so the order of errorsBubbleTo
		// and fail does not matter.
		if (null != error)
		{
			target.fail(error);
		}
		return this;
	}

	/**
	 * Runs consumer with the value, now when it is there, else once it comes.
	 */
	public void consume(FetchConsumer<V> consumer)
	{
		if (resolved)
		{
			runConsumer(consumer);
		}
		else if (null == error)
		{
			consumers.add(consumer);
		}
	}

	private void runConsumer(FetchConsumer<V> consumer)
	{
		try
		{
			consumer.withResult(value);
		}
		catch (Exception e)
		{
			// A throwing consumer fails only the linked targets; this result stays resolved with
			// its value.
			for (FetchResult<?> target : errorTargets)
			{
				target.fail(e);
			}
		}
	}

	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * @return the failure, or null
	 */
	public Exception getError()
	{
		return error;
	}

	/**
	 * @return the value; null until resolved
	 */
	public V get()
	{
		// A resolved null looks the same as no value yet; isResolved tells them apart.
		return value;
	}
}
