/*
 * Pairs an attribute definition with one value of it and a required flag; callers fill all three
 * through the setters and read them back through the getters.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import java.io.Serializable;

/**
 * An attribute definition with one value of it, and whether a value is required.
 */
public class AttributeValueView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The definition starts as a new Attribute and the value as null, so a fresh view has a
	 * definition object but no value until setValue is called.
	 */
	protected Attribute _Attribute = new Attribute();
	protected BaseAttrValue _Value = null;
	protected boolean _Required = false;

	public AttributeValueView()
	{
	}

	public Attribute getAttribute()
	{
		return _Attribute;
	}

	public void setAttribute(Attribute attribute)
	{
		_Attribute = attribute;
	}

	public BaseAttrValue getValue()
	{
		return _Value;
	}

	public void setValue(BaseAttrValue value)
	{
		_Value = value;
	}

	public boolean isRequired()
	{
		return _Required;
	}

	public void setRequired(boolean required)
	{
		_Required = required;
	}

}
