package com.dorviza.webcenter.task.migration.basic;

/**
 * One row of the code table export (code.xml): a code, its type and its description.
 */
public class CodeMigration
{
	protected int _type = 0;
	protected String _code = "";
	protected String _description = "";

	public void clear()
	{
		_type = 0;
		_code = "";
		_description = "";
	}

	public void copy(CodeMigration other)
	{
		_type = other._type;
		_code = other._code;
		_description = other._description;
	}

	public int getType()
	{
		return _type;
	}

	public void setType(Integer type)
	{
		_type = (type != null) ? type.intValue() : 0;
	}

	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		_code = (code != null) ? code : "";
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = (description != null) ? description : "";
	}
}
