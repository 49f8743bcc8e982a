/*
 * Pairs a connector with its criteria. The vector is stored as given, not copied, so later changes
 * to it show through get_criteria.
 */
package com.dorviza.webcenter.src.filter;

import java.io.Serializable;
import java.util.Vector;

/**
 * Criteria together with the connector that joins them (see Filter).
 */
public class FilterList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int _connector;
	private final Vector<Criteria> _criteria;

	public FilterList(int connector, Vector<Criteria> criteria)
	{
		_connector = connector;
		_criteria = criteria;
	}

	public int get_connector()
	{
		return _connector;
	}

	public Vector<Criteria> get_criteria()
	{
		return _criteria;
	}
}
