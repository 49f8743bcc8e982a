package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.Characteristic;

/**
 * A characteristic read from the hierarchical styles export, with its style code and its export
 * key. Every level of the hierarchy adds 4 characters to the key.
 */
public class CharacteristicMigration extends Characteristic
{
	private static final long serialVersionUID = 1L;

	protected String _code = "";
	protected String _key = "";

	@Override
	public void clear()
	{
		super.clear();
		_code = "";
		_key = "";
	}

	public void copy(CharacteristicMigration other)
	{
		super.copy(other);
		setName(other.getName());
		setDescription(other.getDescription());
		setFullPath(other.getFullPath());
		setLevel(other.getLevel());
		_code = other._code;
		_key = other._key;
	}

	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		_code = (code != null) ? code : "";
	}

	public String getKey()
	{
		return _key;
	}

	public void setKey(String key)
	{
		_key = (key != null) ? key : "";
	}
}
