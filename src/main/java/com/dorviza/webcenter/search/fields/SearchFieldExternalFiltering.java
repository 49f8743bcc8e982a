/*
 * Immutable description of a join-based filter: two constructors and a factory set four final
 * fields, with searchInTable true unless the four-argument constructor is given false.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * Filters the rows of a search through another table (or common table expression): the
 * criterion is applied to that table, and its join column is matched to a column of the
 * searched table.
 */
public class SearchFieldExternalFiltering implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All four fields are final and unchecked, so null values are stored as given.
	 */
	private final String tableName;
	private final String tableColumn;
	private final String joinColumn;
	private final boolean searchInTable;

	public SearchFieldExternalFiltering(String tableName, String tableColumn, String joinColumn)
	{
		this(tableName, tableColumn, joinColumn, true);
	}

	/**
	 * @param searchInTable false when the criterion is not applied to a column of the table itself
	 *          but only selects its rows (for example a CTE that holds the allowed ids)
	 */
	public SearchFieldExternalFiltering(String tableName, String tableColumn, String joinColumn, boolean searchInTable)
	{
		this.tableName = tableName;
		this.tableColumn = tableColumn;
		this.joinColumn = joinColumn;
		this.searchInTable = searchInTable;
	}

	/**
	 * A plain table whose "ID" column is matched by the given column of the searched table.
	 */
	public static SearchFieldExternalFiltering getSimpleDBTableFilter(String tableName, String joinColumn)
	{
		// Example: getSimpleDBTableFilter(t, "X") gives table t, tableColumn "ID", join column "X"
		// and searchInTable true, through the three-argument constructor.
		return new SearchFieldExternalFiltering(tableName, "ID", joinColumn);
	}

}
