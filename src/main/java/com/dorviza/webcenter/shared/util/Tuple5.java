/*
 * Holds five values set once in the constructor; with no equals or hashCode defined, two tuples
 * are equal only when they are the same object.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;

/**
 * Five values held together, read by position.
 */
public class Tuple5<A, B, C, D, E> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final A a;
	private final B b;
	private final C c;
	private final D d;
	private final E e;

	public Tuple5(A a, B b, C c, D d, E e)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
	}

	public A _1()
	{
		return a;
	}
}
