/*
 * Static helpers that read and rewrite a throwable's stack trace array.
 */
package com.dorviza.webcenter.shared.util.vm;

/**
 * Helpers to shorten and search stack traces.
 */
public final class StackTools
{
	private StackTools()
	{
	}

	/**
	 * Drops the leading frames of StackTools itself and of java.lang.Thread from t's stack trace, so
	 * that the trace starts at the code that created t.
	 * @return t
	 */
	public static <T extends Throwable> T trimStack(T t)
	{
		StackTraceElement[] stack = t.getStackTrace();
		int first = 0;
		// Stops at the first other frame, so only a leading run is removed, e.g.
		// [Thread.getStackTrace, StackTools.x, Foo.bar] becomes [Foo.bar]; if every frame matches,
		// the trace ends up empty.
		while (first < stack.length && (StackTools.class.getName().equals(stack[first].getClassName())
			|| Thread.class.getName().equals(stack[first].getClassName())))
		{
			first++;
		}
		if (first > 0)
		{
			StackTraceElement[] trimmed = new StackTraceElement[stack.length - first];
			System.arraycopy(stack, first, trimmed, 0, trimmed.length);
			t.setStackTrace(trimmed);
		}
		// Returning t allows throw trimStack(new X()).
		return t;
	}

	/**
	 * @return the first element of t's stack trace that lies outside the class skip (and its inner
	 * classes), or null when there is none
	 */
	public static StackTraceElement findFirstStackTraceElement(Throwable t, Class<?> skip)
	{
		String name = skip.getName();
		for (StackTraceElement element : t.getStackTrace())
		{
			String cls = element.getClassName();
			// The $ check covers nested and anonymous classes such as Foo$1 without matching a
			// class such as FooBar.
			if (!cls.equals(name) && !cls.startsWith(name + "$"))
			{
				return element;
			}
		}
		return null;
	}
}
