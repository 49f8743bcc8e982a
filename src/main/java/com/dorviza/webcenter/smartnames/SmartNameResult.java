/*
 * Holds the values one smart name resolved to, as a list that is never null.
 */
package com.dorviza.webcenter.smartnames;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values a smart name resolved to: none when it could not be resolved, several for a
 * multi-valued one (a list lookup, all versions of a document ...).
 */
public class SmartNameResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<String> values;

	public SmartNameResult(List<String> values)
	{
		// Copies the caller's list so later changes to it don't show here; null becomes an empty
		// list, which the resolver treats as unknown.
		this.values = values == null ? new ArrayList<String>() : new ArrayList<String>(values);
	}

	public List<String> getValues()
	{
		// Returns the internal list itself, so changing it changes this result.
		return values;
	}
}
