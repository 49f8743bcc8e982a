/*
 * Expands a text containing smart names into one or more resolved texts. The text is split into
 * parts by SmartNameEncoding.STANDARD. Each smart name part is resolved by asking the providers in
 * list order, and the first non-null answer wins. The values of all parts are combined as a cross
 * product, so several multi-valued names multiply the number of texts. Equal texts then collapse
 * into one, keeping the order in which they first appeared.
 */
package com.dorviza.webcenter.smartnames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Resolves the smart names in a text: each smart name is asked of the providers in order, or
 * looked up among the preloaded results by its full name; the first answer counts. A smart name
 * nobody knows resolves to an empty string.
 */
public class SmartNameResolver
{
	/**
	 * What to do with a smart name of several values.
	 */
	public enum MultiValueHandling
	{
		/**
		 * Join the values with "|" into one text.
		 */
		SIMPLEPIPEDCONCATENATE,
		/**
		 * Give one text per combination of values.
		 */
		ALLCOMBINATIONS
	}

	/**
	 * Filled once by a constructor; addAll copies the caller's element references, so later
	 * changes to the caller's list are not seen here.
	 */
	private final List<SmartNameProvider> providers = new ArrayList<SmartNameProvider>();

	public SmartNameResolver(List<SmartNameProvider> providers)
	{
		// A null list gives a resolver with no providers, so every smart name resolves to no
		// values.
		if (providers != null)
		{
			this.providers.addAll(providers);
		}
	}

	/**
	 * A resolver that answers from results already looked up, keyed by the full name.
	 */
	public SmartNameResolver(final Map<String, SmartNameResult> preloaded)
	{
		// The map is captured, not copied: entries added to it after construction are found by
		// later lookups.
		providers.add(new SmartNameProvider()
		{
			@Override
			public SmartNameResult resolve(SmartName smartName)
			{
				return preloaded.get(smartName.getFullName());
			}
		});
	}

	public SmartNameResult resolve(SmartName smartName)
	{
		for (SmartNameProvider provider : providers)
		{
			SmartNameResult result = provider.resolve(smartName);
			if (result != null)
			{
				return result;
			}
		}
		// An empty result instead of null, so callers can always call getValues without a check.
		return new SmartNameResult(null);
	}

	/**
	 * The texts the given text resolves to. With SIMPLEPIPEDCONCATENATE it is one text; otherwise
	 * (also for null) one text per combination of the values of its smart names.
	 */
	public Collection<String> resolveContainingSmartNames(MultiValueHandling multiValueHandling, String text)
	{
		// Seeds the cross product with one empty builder; when decoding yields no parts, the
		// result is one empty text.
		List<StringBuilder> results = new ArrayList<StringBuilder>();
		results.add(new StringBuilder());
		for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(text))
		{
			List<String> values = new ArrayList<String>();
			if (part.isTextPart())
			{
				values.add(part.getAsText());
			}
			else
			{
				values.addAll(resolve(part.getAsSmartName()).getValues());
				if (values.isEmpty())
				{
					// An unknown smart name adds "" so the text survives; with no values the cross
					// product below would leave no texts at all.
					values.add("");
				}
				else if (multiValueHandling == MultiValueHandling.SIMPLEPIPEDCONCATENATE && values.size() > 1)
				{
					String joined = String.join("|", values);
					values.clear();
					values.add(joined);
				}
			}
			// Each builder is copied once per value: results ["a-"] and values ["x", "y"] give
			// ["a-x", "a-y"], and a second two-valued name then gives four texts.
			List<StringBuilder> next = new ArrayList<StringBuilder>();
			for (StringBuilder result : results)
			{
				for (String value : values)
				{
					next.add(new StringBuilder(result).append(value));
				}
			}
			results = next;
		}
		// Equal combinations collapse: two names each resolving to ["x", "x"] give four builders
		// but one text "xx".
		Collection<String> texts = new LinkedHashSet<String>();
		for (StringBuilder result : results)
		{
			texts.add(result.toString());
		}
		return texts;
	}

	/**
	 * The text with every smart name replaced by its value, several values joined by "|".
	 */
	public String resolveToString(String text)
	{
		// SIMPLEPIPEDCONCATENATE leaves at most one value per part, so the collection holds
		// exactly one text to take.
		return resolveContainingSmartNames(MultiValueHandling.SIMPLEPIPEDCONCATENATE, text).iterator().next();
	}
}
