/*
 * Builds WHERE conditions from criteria through a SqlFormatter. Each criteria's key, category *
 * 1000 + field, selects a column and a comparison kind. Unknown keys and missing values throw
 * before anything is added for that criteria. With connector 2 and more than one criteria, the
 * conditions are joined by OR and wrapped in one group that opens at the first and closes at the
 * last.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.sqlformatter.SqlFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns criteria into conditions of a statement. Each known field of a category names a column of
 * the views that category is read from, and how its value is compared: a name ignoring case, where
 * '*' stands for any text; an id; or a comma separated list of ids. The criteria are joined by AND,
 * or by OR (connector 2) as one group in parentheses.
 */
public class Filter
{
	private enum Kind
	{
		NAME,
		ID,
		ID_LIST
	}

	private static final class Column
	{
		final String name;
		final Kind kind;

		Column(String name, Kind kind)
		{
			this.name = name;
			this.kind = kind;
		}
	}

	/** category * 1000 + field -> column */
	private static final Map<Integer, Column> COLUMNS = new HashMap<>();

	static
	{
		// Key example: category 27 with field 7 gives 27007. Keys stay distinct only while field
		// numbers stay below 1000.
		COLUMNS.put(2 * 1000 + 2, new Column("groupname", Kind.NAME));            // group name
		COLUMNS.put(16 * 1000 + 2, new Column("CharName", Kind.NAME));            // characteristic name
		COLUMNS.put(18 * 1000 + 3, new Column("User_Id", Kind.ID));               // owner of a saved search
		COLUMNS.put(27 * 1000 + 7, new Column("WCPTD_doc_version_ID", Kind.ID));  // document version of a task
		COLUMNS.put(27 * 1000 + 12, new Column("ID", Kind.ID_LIST));              // tasks
		COLUMNS.put(34 * 1000 + 4, new Column("BF_folderName", Kind.NAME));       // folder of a board
	}

	private final int _connector;

	public Filter()
	{
		this(1);
	}

	/**
	 * @param connector 2 joins the criteria by OR, anything else by AND
	 */
	public Filter(int connector)
	{
		_connector = connector;
	}

	/**
	 * Adds the conditions of filterList to formatter.
	 *
	 * @throws InvalidParameterException for a criteria whose field is not known or has no value
	 */
	public void buildWhereClause(SqlFormatter formatter, List<Criteria> filterList)
	{
		for (int i = 0; i < filterList.size(); i++)
		{
			Criteria criteria = filterList.get(i);
			Column column = COLUMNS.get(criteria.getCategory() * 1000 + criteria.getField());
			String value = criteria.getFromValue();
			if ((null == column) || (null == value))
			{
				throw new InvalidParameterException("invalid filter criteria: category " + criteria.getCategory() + ", field " + criteria.getField());
			}
			// A single criteria never opens an OR group, even with connector 2.
			boolean or = (2 == _connector) && (filterList.size() > 1);
			// With OR over three criteria: i=0 gets connector 2 and grouping 1, i=1 gets connector
			// 2 and grouping 0, and i=2 gets connector 1 and grouping 2, which closes the group.
			int connector = (or && (i < filterList.size() - 1)) ? 2 : 1;
			short grouping = 0;
			if (or && (0 == i))
			{
				grouping = 1;
			}
			else if (or && (filterList.size() - 1 == i))
			{
				grouping = 2;
			}
			switch (column.kind)
			{
				case NAME:
					// The value is upper-cased for the case-insensitive match; a value containing
					// '*' passes 10 rather than 1 as the comparison argument.
					formatter.addStringWhereField(value.toUpperCase(), column.name, value.contains("*") ? (short) 10 : (short) 1,
							(short) 4, connector, grouping);
					break;
				case ID:
					formatter.addIdWhereField(value, column.name, (short) 1, connector, grouping);
					break;
				default:
					List<String> ids = new ArrayList<>();
					// "12, 13 ,14" becomes ["12", "13", "14"]; empty pieces from ",," are kept as
					// "".
					for (String id : Arrays.asList(value.split(",")))
					{
						ids.add(id.trim());
					}
					if (0 != grouping)
					{
						// a set condition takes no grouping of its own
						throw new InvalidParameterException("invalid filter criteria: category " + criteria.getCategory() + ", field " + criteria.getField());
					}
					// The set condition is added without the connector and grouping computed
					// above.
					formatter.addIdSetWhereField(ids, column.name);
					break;
			}
		}
	}
}
