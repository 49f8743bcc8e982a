/*
 * Adds a board's code and description and a company to a board location visibility, and keeps the
 * inherited modified tracking. Each setter stores the new value and marks the object modified only
 * when the value differs from the one held.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BoardLocationVisibility;
import com.dorviza.webcenter.src.root.Company;
import java.io.Serializable;
import java.util.Objects;

/**
 * A board made visible to a location, with the board's code and description and the company of the location.
 */
public class BoardLocationVisibilityView extends BoardLocationVisibility implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _BoardCode = "";
	protected String _BoardDescription = "";
	protected Company _Company = null;

	public BoardLocationVisibilityView()
	{
	}

	public String getBoardCode()
	{
		return _BoardCode;
	}

	public void setBoardCode(String boardCode)
	{
		// Objects.equals lets null and a real value compare without error; setting "A1" over "A1"
		// leaves the inherited _Modified flag as it was, while "A1" over "B2" sets it.
		if (!Objects.equals(_BoardCode, boardCode))
		{
			_BoardCode = boardCode;
			_Modified = true;
		}
	}

	public void setBoardDescription(String boardDescription)
	{
		if (!Objects.equals(_BoardDescription, boardDescription))
		{
			_BoardDescription = boardDescription;
			_Modified = true;
		}
	}

	public void setCompany(Company company)
	{
		if (!Objects.equals(_Company, company))
		{
			_Company = company;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		// super.clear runs first, and then the added fields are reset directly rather than through
		// the setters, so these resets never set _Modified themselves.
		super.clear();
		_BoardCode = "";
		_BoardDescription = "";
		_Company = null;
	}
}
