/*
 * Converts ValueData trees to and from JSON, writes them to XML, and deep-copies them. toJSON and
 * fromJSON use the nested "prop"/"list" layout, and each recurses once per list item. flatten and
 * toXML only write. copyInto and clone call each other, so list items are duplicated at every
 * depth.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Conversions of value data. In the stored JSON, the simple values are under "prop" and the lists
 * under "list"; the flattened JSON for the user interface holds both directly. In XML the simple
 * values are attributes, the value under XMLCONTENTFIELDNAME is the text of the element, and each
 * item of a list is a child element named by the list.
 */
public class ValueDataUtils
{
	public static final String XMLCONTENTFIELDNAME = "#xmlcontent";

	private static final String PROPERTIES = "prop";
	private static final String LISTS = "list";

	public static JSONObject toJSON(ValueData data)
	{
		JSONObject obj = new JSONObject();
		JSONObject props = new JSONObject();
		for (String key : data.getValueKeys())
		{
			// In org.json, putting a null value removes the key. A key whose value is null is
			// therefore missing from "prop".
			props.put(key, data.getValue(key));
		}
		obj.put(PROPERTIES, props);
		// The "list" member is written only when lists exist; fromJSON accepts its absence through
		// optJSONObject.
		if (!data.getSubListKeys().isEmpty())
		{
			JSONObject lists = new JSONObject();
			for (String key : data.getSubListKeys())
			{
				JSONArray items = new JSONArray();
				for (ValueData item : data.getSubList(key))
				{
					items.put(toJSON(item));
				}
				lists.put(key, items);
			}
			obj.put(LISTS, lists);
		}
		return obj;
	}

	/**
	 * Adds the values of the JSON (as written by toJSON) to the data. Values that are not strings
	 * are stored as their text.
	 */
	public static void fromJSON(ValueData data, JSONObject obj)
	{
		JSONObject props = obj.optJSONObject(PROPERTIES);
		if (props != null)
		{
			for (String key : props.keySet())
			{
				Object value = props.opt(key);
				// Examples: the number 5 is stored as "5", true as "true", and JSON null as a null
				// value.
				data.setValue(key, value == null || value == JSONObject.NULL ? null : value.toString());
			}
		}
		JSONObject lists = obj.optJSONObject(LISTS);
		if (lists != null)
		{
			for (String key : lists.keySet())
			{
				// Unlike the optional reads above, getJSONArray throws a JSONException when the
				// member is not an array.
				JSONArray items = lists.getJSONArray(key);
				List<ValueData> list = new ArrayList<ValueData>();
				for (int i = 0; i < items.length(); i++)
				{
					ValueData item = new ValueData();
					fromJSON(item, items.getJSONObject(i));
					list.add(item);
				}
				// Values and lists are set key by key, so keys already in the data but absent from
				// the JSON remain. fromJSON merges into the data rather than resetting it.
				data.setSubList(key, list);
			}
		}
	}

	/**
	 * @return the values and lists of the data directly as keys of one JSON object
	 */
	public static JSONObject flatten(ValueData data)
	{
		JSONObject obj = new JSONObject();
		for (String key : data.getValueKeys())
		{
			// Values and lists share one set of keys in the flat form. Because lists are put after
			// values, a list overwrites a value with the same key.
			obj.put(key, data.getValue(key));
		}
		for (String key : data.getSubListKeys())
		{
			JSONArray items = new JSONArray();
			for (ValueData item : data.getSubList(key))
			{
				items.put(flatten(item));
			}
			obj.put(key, items);
		}
		return obj;
	}

	/**
	 * Appends the data as a new element with the given tag name to the parent.
	 */
	public static Element toXML(ValueData data, String tagName, Node parent)
	{
		// Accepts a Document as the parent as well as any other node. The check is needed because
		// getOwnerDocument returns null when called on a Document.
		Document doc = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
		Element element = doc.createElement(tagName);
		parent.appendChild(element);
		for (String key : data.getValueKeys())
		{
			// Example: the values {"#xmlcontent": "abc", "id": "7"} give <tag id="7">abc</tag>;
			// the content key never becomes an attribute.
			if (XMLCONTENTFIELDNAME.equals(key))
			{
				element.appendChild(doc.createTextNode(data.getValue(key)));
			}
			else
			{
				element.setAttribute(key, data.getValue(key));
			}
		}
		for (String key : data.getSubListKeys())
		{
			for (ValueData item : data.getSubList(key))
			{
				// Each list item becomes a child element named after the list key, with no wrapper
				// element. Example: a list "facet" with two items gives two <facet> children.
				toXML(item, key, element);
			}
		}
		return element;
	}

	/**
	 * @return a deep copy of the values and lists of the data
	 */
	public static ValueData clone(ValueData data)
	{
		ValueData copy = new ValueData();
		// Starting from an empty ValueData makes copyInto produce an exact deep copy rather than a
		// merge.
		copyInto(data, copy);
		return copy;
	}

	/**
	 * Copies the values and lists (deeply) of the source into the target, replacing the ones of the
	 * same keys.
	 */
	public static void copyInto(ValueData source, ValueData target)
	{
		for (String key : source.getValueKeys())
		{
			target.setValue(key, source.getValue(key));
		}
		for (String key : source.getSubListKeys())
		{
			List<ValueData> items = new ArrayList<ValueData>();
			for (ValueData item : source.getSubList(key))
			{
				// Cloning each item keeps the target's lists from sharing ValueData objects with
				// the source.
				items.add(clone(item));
			}
			target.setSubList(key, items);
		}
	}
}
