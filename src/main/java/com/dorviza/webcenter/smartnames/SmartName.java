/*
 * A value object of a name and a mutable argument list, with equality and hash over both.
 */
package com.dorviza.webcenter.smartnames;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named value that is filled in when a text is resolved, with optional arguments, for example
 * "ProjAttr" with the attribute name, or "tcsmartreference" with the document reference, the
 * instance and the language. In text it is written as [name:arg:arg] (see SmartNameEncoding).
 */
public class SmartName implements Serializable
{
	private static final long serialVersionUID = -4219035427591208386L;

	private final String name;

	private final List<String> arguments;

	public SmartName(String name, String... arguments)
	{
		this.name = name;
		// Copied into an ArrayList so the list can grow; the list from Arrays.asList alone has a
		// fixed size.
		this.arguments = new ArrayList<String>(Arrays.asList(arguments));
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The live list: callers add and remove arguments in place.
	 */
	public List<String> getArguments()
	{
		return arguments;
	}

	/**
	 * The name and the arguments joined by ":", e.g. "tcsmartreference:Claims:1:en".
	 */
	public String getFullName()
	{
		// The name must not be null; nothing is escaped here, so a colon inside an argument looks
		// like a separator, unlike in SmartNameEncoding's output.
		StringBuilder fullName = new StringBuilder(name);
		for (String argument : arguments)
		{
			fullName.append(':').append(argument);
		}
		return fullName.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof SmartName))
		{
			return false;
		}
		SmartName other = (SmartName) obj;
		// The name must not be null; because arguments change in place, a SmartName changed after
		// being used as a hash set entry or map key no longer matches its stored hash.
		return name.equals(other.name) && arguments.equals(other.arguments);
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals: same name and same arguments in the same order.
		return 31 * name.hashCode() + arguments.hashCode();
	}

	@Override
	public String toString()
	{
		return getFullName();
	}
}
