/*
 * Keeps ids in a list for iteration and a map from id to list position for lookups. append updates
 * both together, so a position always equals the id's index. For a, b, a the positions are a=0 and
 * b=1 with size 2, and an unknown id gets Integer.MAX_VALUE. Iteration runs over a copy, so
 * appending during iteration does not break it.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ids in the order they were appended. An id that was never appended orders after all others.
 */
public class FixedOrder implements Serializable, Iterable<String>
{
	private static final long serialVersionUID = 1L;

	private final List<String> ids = new ArrayList<>();
	private final Map<String, Integer> order = new HashMap<>();

	/**
	 * Appending an id that is already there keeps its first position.
	 */
	public void append(String id)
	{
		if (!order.containsKey(id))
		{
			order.put(id, ids.size());
			ids.add(id);
		}
	}

	public int getOrderOfId(String id)
	{
		Integer position = order.get(id);
		return position == null ? Integer.MAX_VALUE : position;
	}

	public int getSize()
	{
		return ids.size();
	}

	@Override
	public Iterator<String> iterator()
	{
		return new ArrayList<>(ids).iterator();
	}
}
