/*
 * Turns the creation-form setting of a project into one string column and back. Only one setting
 * exists, whether the project creator becomes the salesperson, and it is stored as a marker word:
 * loadProjectCreationFormData reads the column of the current result row, and getDatabaseValue
 * writes the marker or "".
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The settings of the form a project was created with, stored in one column of the project.
 */
public class ProjectCreationForm implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String CREATOR_IS_SALESPERSON = "creator_is_salesperson";

	/**
	 * Private with no setter, so it is only set when reading a stored value.
	 */
	private boolean isProjectCreatorSalesPerson = false;

	/**
	 * Whether the creator of a project made with this form becomes its salesperson.
	 */
	public boolean getIsProjectCreatorSalesPerson()
	{
		return isProjectCreatorSalesPerson;
	}

	/**
	 * Reads the form settings from the given column of the current row.
	 */
	public static ProjectCreationForm loadProjectCreationFormData(ResultSet rs, String column) throws SQLException
	{
		ProjectCreationForm form = new ProjectCreationForm();
		String value = JdbcUtility.getString(rs, column);
		// A substring test, so a column such as "x,creator_is_salesperson" also turns the setting
		// on, while a NULL column leaves it off.
		form.isProjectCreatorSalesPerson = value != null && value.contains(CREATOR_IS_SALESPERSON);
		return form;
	}

	/**
	 * The column value of the given form settings; "" for none.
	 */
	public static String getDatabaseValue(ProjectCreationForm form)
	{
		// A null form is written as "", the same as a form with the setting off.
		return (form != null && form.isProjectCreatorSalesPerson) ? CREATOR_IS_SALESPERSON : "";
	}
}
