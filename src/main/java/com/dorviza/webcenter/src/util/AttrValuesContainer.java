/*
 * Carries what a document-creation request needs: attribute values keyed by attribute ID, plus
 * named string settings for how the document is made. Values and settings live in two separate
 * Hashtables, so a setting and an attribute may share a name without clashing.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

/**
 * The attribute values of a document being made, keyed by attribute id, together with named
 * settings for how it is made (e.g. "categoryId", "copyAttributesDocID", "userunit").
 */
public class AttrValuesContainer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Hashtable rejects null keys and values with NullPointerException, so setAttrValue and
	 * putProperty need non-null arguments.
	 */
	private final Hashtable<String, BaseAttrValue> _attrValues = new Hashtable<>();
	private final Hashtable<String, String> _properties = new Hashtable<>();
	/** the offset of the user's time zone from UTC, in minutes */
	private int _timezoneOffset = 0;
	/** the project's attribute values when the caller has them at hand, else null */
	private Properties _projectAttributes = null;

	public AttrValuesContainer()
	{
	}

	public void setAttrValue(String attributeID, BaseAttrValue value)
	{
		// Replaces any earlier value stored for the same attribute ID.
		_attrValues.put(attributeID, value);
	}

	/**
	 * @return the value of the attribute, or null
	 */
	public BaseAttrValue getAttrValue(String attributeID)
	{
		return _attrValues.get(attributeID);
	}

	/**
	 * @return the value of the attribute as text, or null when it has none
	 */
	public String getAttrStringValue(String attributeID)
	{
		BaseAttrValue value = _attrValues.get(attributeID);
		// For an absent attribute this returns null without calling getValueAsString.
		return null == value ? null : value.getValueAsString();
	}

	public boolean containsAttrValue(String attributeID)
	{
		return _attrValues.containsKey(attributeID);
	}

	public Enumeration<String> getAttrValuesKeys()
	{
		// The enumeration order is not defined and need not match the order in which values were
		// set.
		return _attrValues.keys();
	}

	public Set<String> getAttrValuesKeySet()
	{
		// A live view of the keys: removing a key from it also removes that attribute's value.
		return _attrValues.keySet();
	}

	public int getNrAttributes()
	{
		return _attrValues.size();
	}

	public void putProperty(String name, String value)
	{
		_properties.put(name, value);
	}

	/**
	 * @return the setting, or null
	 */
	public String getProperty(String name)
	{
		return _properties.get(name);
	}

	public boolean containsProperty(String name)
	{
		return _properties.containsKey(name);
	}

	public int getTimezoneOffset()
	{
		return _timezoneOffset;
	}

	public Properties getProjectAttributes()
	{
		return _projectAttributes;
	}
}
