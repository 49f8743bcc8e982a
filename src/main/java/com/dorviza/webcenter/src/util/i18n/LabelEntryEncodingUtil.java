/*
 * Writes each entry as a JSON object holding its type name plus its non-null fields, and reads
 * such arrays back. Anything else, including malformed JSON or an unknown type name, becomes one
 * STATIC entry.
 */
package com.dorviza.webcenter.src.util.i18n;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a label (an array of label entries) in one string, a JSON array, for settings and
 * language tags. A string that is not such an array is read as one fixed text.
 */
public class LabelEntryEncodingUtil
{
	private static final String TYPE = "type";
	private static final String BUNDLE = "bundle";
	private static final String KEY = "key";
	private static final String TEXT = "text";

	public static String convertLabelEntriesToString(LabelEntry... entries)
	{
		JSONArray array = new JSONArray();
		for (LabelEntry entry : entries)
		{
			JSONObject obj = new JSONObject();
			obj.put(TYPE, entry.getType().name());
			// Null fields are left out, and optString with a null default turns that absence back
			// into null, so an entry survives a round trip. A static "Hi" encodes with only the
			// keys type "STATIC" and text "Hi".
			if (entry.getBundle() != null)
			{
				obj.put(BUNDLE, entry.getBundle());
			}
			if (entry.getKey() != null)
			{
				obj.put(KEY, entry.getKey());
			}
			if (entry.getText() != null)
			{
				obj.put(TEXT, entry.getText());
			}
			array.put(obj);
		}
		return array.toString();
	}

	public static LabelEntry[] convertStringToLabelEntries(String encoded)
	{
		if (encoded == null)
		{
			return new LabelEntry[0];
		}
		String trimmed = encoded.trim();
		if (trimmed.startsWith("["))
		{
			try
			{
				JSONArray array = new JSONArray(trimmed);
				LabelEntry[] entries = new LabelEntry[array.length()];
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					entries[i] = new LabelEntry(LabelEntry.Type.valueOf(obj.getString(TYPE)), obj.optString(BUNDLE, null),
						obj.optString(KEY, null), obj.optString(TEXT, null));
				}
				return entries;
			}
			catch (JSONException | IllegalArgumentException e)
			{
				// not an encoded label: the text itself is the label
			}
		}
		// The untrimmed input is kept, so the leading or trailing spaces of a plain-text label are
		// preserved.
		return new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(encoded) };
	}
}
