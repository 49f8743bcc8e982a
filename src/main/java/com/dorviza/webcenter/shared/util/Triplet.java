/*
 * Immutable three-value holder with null-tolerant value equality.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Three values held together; equal when all three values are equal.
 */
public class Triplet<A, B, C> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final A a;
	private final B b;
	private final C c;

	public Triplet(A a, B b, C c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public A getA()
	{
		return a;
	}

	public B getB()
	{
		return b;
	}

	public C getC()
	{
		return c;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof Triplet))
		{
			return false;
		}
		Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
		// Objects.equals compares arrays by identity, unlike Pair, so triplets holding equal but
		// distinct arrays are not equal.
		return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c);
	}

	@Override
	public int hashCode()
	{
		// Objects.hash agrees with equals.
		return Objects.hash(a, b, c);
	}
}
