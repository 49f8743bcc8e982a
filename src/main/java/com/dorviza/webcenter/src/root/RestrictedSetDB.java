/*
 * Maps restricted sets and their ordered values between the Restricted_Sets and
 * Restricted_Set_Values tables and RestrictedSet and RestrictedSetValue objects. A load reads the
 * set row through the base class and then attaches its non-deleted values in Value_Order. A save
 * writes the set's own columns in setupData and then its values in saveSubitems, which renumbers
 * them. destroy removes the values before the set, and matchRSetNumericValue reuses loadValues to
 * map a typed number onto the exact text a set stores.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes restricted sets (Restricted_Sets) with their values (Restricted_Set_Values):
 * the lists of values an attribute may take.
 */
public class RestrictedSetDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(RestrictedSetDB.class);

	public static final String TABLENAME = "Restricted_Sets";
	public static final String VALUES_TABLENAME = "Restricted_Set_Values";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String ALLOW_MANUAL = "AllowManual";
		public static final String ATTRIB_TYPE_ID = "Attrib_Type_ID";
		public static final String IS_RTL = "isRTL";
		public static final String RSET_ID = "RSet_Id";
		public static final String RSET_VALUE = "RSet_Value";
		public static final String VALUE_ORDER = "Value_Order";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// The base class reads the common columns first; the set-specific columns are read only
		// when it reports success, and its result is passed through unchanged.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			RestrictedSet rset = (RestrictedSet) base;
			rset.setName(JdbcUtility.getString(rs, Columns.NAME));
			rset.setAllowManual(JdbcUtility.getBoolean(rs, Columns.ALLOW_MANUAL));
			rset.setAttributeTypeID(JdbcUtility.getID(rs, Columns.ATTRIB_TYPE_ID));
			rset.setRightToLeft(JdbcUtility.getBoolean(rs, Columns.IS_RTL));
		}
		return retval;
	}

	/**
	 * Loads the set with its values.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		// Values are loaded only for a set that was found, so an unknown id costs a single query.
		boolean retval = super.load(ctx, TABLENAME, Id, base);
		if (retval)
		{
			((RestrictedSet) base).setValuesList(loadValues(ctx, Id));
			// Called after the values are attached, so the object counts as saved including them.
			base.successfulUpdate();
		}
		return retval;
	}

	/**
	 * The values of a set that are not deleted, in their order.
	 */
	public Vector<RestrictedSetValue> loadValues(AppContext ctx, String rsetID) throws SQLException
	{
		Vector<RestrictedSetValue> values = new Vector<RestrictedSetValue>();
		// Deleted values are filtered in SQL and never reach the list; an unknown set id yields an
		// empty vector.
		String sql = "SELECT * FROM " + VALUES_TABLENAME + " WHERE " + Columns.RSET_ID + " = ? AND " + columnDeleted + " = 0 ORDER BY "
				+ Columns.VALUE_ORDER;
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, rsetID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					RestrictedSetValue value = new RestrictedSetValue();
					value.setObjectID(JdbcUtility.getID(rs, columnID));
					value.setModTimeStamp(rs.getTimestamp(columnLastModified));
					value.setRSetID(JdbcUtility.getID(rs, Columns.RSET_ID));
					value.setStringValue(JdbcUtility.getString(rs, Columns.RSET_VALUE));
					value.setOrder(JdbcUtility.getInt(rs, Columns.VALUE_ORDER));
					// Marks each value as saved, since the setters above mark it modified whenever
					// the read value differs from its default.
					value.successfulUpdate();
					values.add(value);
				}
			}
		}
		catch (SQLException ex)
		{
			// The statement text is logged with the exception, which is then rethrown unchanged.
			_logger.logp(Level.SEVERE, "RestrictedSetDB", "loadValues", sql, ex);
			throw ex;
		}
		return values;
	}

	/**
	 * The value of the set that equals the given number, as the set writes it ("2" finds "2.0");
	 * the given value itself when it is no number or the set holds no such value.
	 */
	public static String matchRSetNumericValue(AppContext ctx, String rsetID, String value) throws SQLException
	{
		double number;
		try
		{
			// Surrounding spaces are ignored. A null value fails at trim, and that
			// NullPointerException is caught, so null comes back unchanged, as does text that is
			// no number, such as "abc".
			number = Double.parseDouble(value.trim());
		}
		catch (NumberFormatException | NullPointerException ex)
		{
			return value;
		}
		// Values are scanned in Value_Order and the first numerically equal one wins. Example: " 2
		// " parses to 2.0, and the set holds "abc" and "2.0"; "abc" fails to parse and is skipped,
		// while "2.0" equals 2.0 and is returned.
		for (RestrictedSetValue rsv : new RestrictedSetDB().loadValues(ctx, rsetID))
		{
			try
			{
				if (Double.parseDouble(rsv.getValueAsString().trim()) == number)
				{
					return rsv.getValueAsString();
				}
			}
			catch (NumberFormatException ex)
			{
				// not a numeric value of the set
			}
		}
		return value;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		RestrictedSet rset = (RestrictedSet) base;
		// Only the set's own columns go here; its values are written by saveSubitems.
		formatter.addStringField(Columns.NAME, rset.getName(), false);
		formatter.addBooleanField(Columns.ALLOW_MANUAL, rset.isAllowManual());
		formatter.addIdField(Columns.ATTRIB_TYPE_ID, rset.getAttributeTypeID());
		formatter.addBooleanField(Columns.IS_RTL, rset.isRightToLeft());
		formatter.addBooleanField(columnDeleted, rset.isDeleted());
	}

	/**
	 * Writes the values of the set in list order: new ones are inserted, deleted ones removed.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		RestrictedSet rset = (RestrictedSet) base;
		// order counts only kept values, so stored orders run 1..n without gaps. Example: the list
		// A, B (deleted), C stores A as 1 and C as 2.
		int order = 0;
		for (RestrictedSetValue value : rset.getValuesList())
		{
			if (value.isDeleted())
			{
				// A deleted value with a generated-format id exists in the table and its row is
				// removed; one without such an id was never stored and is skipped. Either way it
				// stays in the list.
				if (IdGenerator.isIDFormat(value.getObjectID()))
				{
					destroy(ctx, value.getObjectID(), VALUES_TABLENAME);
				}
				continue;
			}
			order++;
			String sql;
			boolean isNew = !IdGenerator.isIDFormat(value.getObjectID());
			if (isNew)
			{
				// The id is taken from the generator before the statement runs, so the same id
				// lands in the row and on the object.
				value.setObjectID(ctx.getIdGenerator().getNextRestrictedSetValueID(ctx.getSiteID()));
				// Both statements bind the same five parameters in the same order (set id, value,
				// order, timestamp, id), so one binding block serves both. The id is the inserted
				// ID for the INSERT and the WHERE key for the UPDATE.
				sql = "INSERT INTO " + VALUES_TABLENAME + " (" + Columns.RSET_ID + ", " + Columns.RSET_VALUE + ", " + Columns.VALUE_ORDER
						+ ", " + columnLastModified + ", " + columnDeleted + ", " + columnID + ") VALUES (?, ?, ?, ?, 0, ?)";
			}
			else
			{
				sql = "UPDATE " + VALUES_TABLENAME + " SET " + Columns.RSET_ID + " = ?, " + Columns.RSET_VALUE + " = ?, " + Columns.VALUE_ORDER
						+ " = ?, " + columnLastModified + " = ? WHERE " + columnID + " = ?";
			}
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
			{
				ps.setString(1, rset.getObjectID());
				ps.setString(2, value.getValueAsString());
				ps.setInt(3, order);
				// Every kept value, changed or not, is rewritten with the current time.
				ps.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				ps.setString(5, value.getObjectID());
				ps.executeUpdate();
			}
			value.setRSetID(rset.getObjectID());
			value.setOrder(order);
			value.successfulUpdate();
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Values go first so no value row is left pointing at a removed set.
		destroyByForeignKey(ctx, Columns.RSET_ID, Id, VALUES_TABLENAME);
		destroy(ctx, Id, TABLENAME);
	}
}
