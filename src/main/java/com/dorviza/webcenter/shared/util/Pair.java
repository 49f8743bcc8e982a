/*
 * Immutable two-value holder whose equality and hash treat arrays by content and allow nulls.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Two values held together; equal when both values are equal (arrays by their elements), so a
 * Pair can be a map key.
 */
public class Pair<L, R> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final L left;
	private final R right;

	public Pair(L left, R right)
	{
		this.left = left;
		this.right = right;
	}

	public L getLeft()
	{
		return left;
	}

	public R getRight()
	{
		return right;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof Pair))
		{
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// deepEquals compares nested arrays element by element, e.g. a Pair of new int[]{1} and
		// null equals another Pair holding a fresh {1} array.
		return Objects.deepEquals(left, other.left) && Objects.deepEquals(right, other.right);
	}

	@Override
	public int hashCode()
	{
		// deepHashCode matches deepEquals, so equal pairs hash alike; toString still prints arrays
		// by identity.
		return Arrays.deepHashCode(new Object[] { left, right });
	}

	@Override
	public String toString()
	{
		return "(" + left + ", " + right + ")";
	}
}
