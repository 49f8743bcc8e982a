/*
 * Stores Conversion records (from tag, to tag, numeric factor) in the Conversions table and reads
 * them back, either from plain table columns or from CONV_-prefixed view columns. insert builds an
 * INSERT through the context's SqlUpdateFormatter, and setupData fills in the fields; update, load
 * and the delete operations hand off to the base class with this table name. markAsDeleted first
 * checks through isInUse that no unit attribute row still points at the conversion.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Accessor object for Conversions. Implements methods to get Conversion objects
 * from DB and to save new or updated ones.
 */
public class ConversionDB extends BaseObjectDB<BaseObject> implements IDestroy
{

	/**
	 * Default constructor.
	 */
	public ConversionDB()
	{
	}
	
	////////////////////////////////////////
	
	/**
	 * Database table
	 */
	public static final String TABLENAME = "Conversions";
	
	/**
	 * In this class, we use these column names. In this way we don't depend of
	 * hardcoded names in the SQL-statements. Moreover, it's easy to maintain.
	 */
	public class Columns {
    	public static final String FromTag 		= "From_Tag";
    	public static final String ToTag 		= "To_Tag";
    	public static final String Factor 		= "Factor";
	}
	
	/**
	 * We use this Views and its columns.
	 */
	public class ViewColumns {
    	public static final String ID 			= "CONV_ID";
    	public static final String Deleted 		= "CONV_Deleted";
    	public static final String LastModified = "CONV_last_modified";
    	public static final String FromTag 		= "CONV_From_Tag";
    	public static final String ToTag 		= "CONV_To_Tag";
    	public static final String Factor 		= "CONV_Factor";
    	public static final String Fuzz 		= "CONV_Fuzz";
	}

	////////////////////////////////////////
	
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception 
	{
		// setupData casts to Conversion without checking, so wrong or null input is rejected here
		// before any SQL is built.
		if(base == null || !(base instanceof Conversion)) {
			throw new IllegalArgumentException("Argument(BaseObject) cannot be null and must be an instance of Conversion.");
		}

		// Declared outside the try so both catch blocks can log the statement text; it is still
		// empty if the failure happens before getInsertStatement.
		String sqlStatement = "";
		Statement statement = null;
		
		try
		{
			// if object is locally modified
			if(base.isLocalModified())
			{
				// This only runs when the object is locally modified; otherwise nothing is
				// written, no id is assigned and the method returns normally.
				SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
				
				// The formatter is taken from the shared context and may still hold fields from an
				// earlier statement, so it is cleared before the table and id are set.
				formatter.clear();
				formatter.setView(TABLENAME);
	
				formatter.addIdField("ID", Id);
	
				// puts specific data items
				setupData(formatter, base);
				// gets statement
				sqlStatement = formatter.getInsertStatement();
	
				// logs statement
				LogMgr.getLogger().logp(Level.INFO, "ConversionDB", "insert", sqlStatement);
	
				statement = ctx.getConnection().createStatement();
				statement.executeUpdate(sqlStatement);
	
				// The id is assigned only after executeUpdate returns, so a failed insert leaves
				// the object's id unchanged.
				base.setObjectID(Id);
			}
		}
		catch(SQLException e)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"ConversionDB", "insert", sqlStatement,e);
	
			throw e;
		}	
		catch(Exception e)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"ConversionDB", "insert", sqlStatement,e);
	
			throw e;
		}
		finally
		{		
			// Errors from close are ignored so they cannot hide an exception already thrown from
			// the try block.
			try {
				if(statement != null) {
					statement.close();
				}
			} catch(SQLException e) {}
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		if(base == null || !(base instanceof Conversion)) {
			throw new IllegalArgumentException("Argument(BaseObject) cannot be null and must be an instance of Conversion.");
		}

		super.update(ctx, TABLENAME, base);
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
	// Overridden protected methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////	

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	/**
	 * Writes the table's own column names from Columns plus the literal Deleted column; the two
	 * tags are written as non-unicode strings.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
		try
		{			
			// inserts the values into the statements
			formatter.addStringField(Columns.FromTag, ((Conversion)object).getFromName(), false/*unicode*/);
			formatter.addStringField(Columns.ToTag, ((Conversion)object).getToName(), false/*unicode*/);
			formatter.addDoubleField(Columns.Factor, ((Conversion)object).getFactor());
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch(Exception e)
		{
			// A failure here is logged and rethrown.
			LogMgr.getLogger().logp(Level.SEVERE,"ConversionDB", "setupData", e.getMessage());
			// The method declares no checked exceptions, so any failure from the formatter or the
			// casts reaches the caller wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}		
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception 
	{
		// nothing to save
	}

	protected boolean loadData(ResultSet rs, JdbcUtility jdbcUtil, BaseObject base) throws Exception 
	{
		boolean successful = false;

		// The Conversion fields are read only when the base load succeeds; on false the object
		// keeps only what the base class set.
		successful = super.loadData(rs, base);

		if(successful) 
		{				

			((Conversion)base).setFromName(JdbcUtility.getString(rs, Columns.FromTag));
			((Conversion)base).setToName(JdbcUtility.getString(rs, Columns.ToTag));
			((Conversion)base).setFactor(JdbcUtility.getDouble(rs, Columns.Factor));
		}
		return successful;
	}

	/**
	 * Reads the prefixed view columns instead of the table columns, and the last-modified column
	 * is read by its literal name. This method returns true whenever no exception is thrown.
	 */
	protected boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, BaseObject base) throws Exception 
	{
		boolean successful = false;

		//get normal fields
		((Conversion)base).setObjectID(JdbcUtility.getID(rs, 		ViewColumns.ID));
		((Conversion)base).setDeleted(JdbcUtility.getBoolean(rs, 	ViewColumns.Deleted));
		((Conversion)base).setModTimeStamp(rs.getTimestamp("CONV_last_modified"));
		
		((Conversion)base).setFromName(JdbcUtility.getString(rs,	ViewColumns.FromTag));
		((Conversion)base).setToName(JdbcUtility.getString(rs,		ViewColumns.ToTag));
		((Conversion)base).setFactor(JdbcUtility.getDouble(rs, 		ViewColumns.Factor));

		successful = true;
		return successful;
	}

	@Override
	public boolean load(AppContext ctx, String view, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, view, Id, base);
	}
	
	/**
	 * Sets this object to be deleted.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception 
	{
		try 
		{
			// A referenced conversion is refused before anything is marked, so the row stays
			// unchanged.
			if(this.isInUse(ctx, Id)) {
				throw new SQLForeignKeyException("Conversion is in use.");
			}
			
			markAsDeleted(ctx, Id, TABLENAME);
		}
		catch(SQLException x)
		{
			// SQL errors are logged and rethrown to the caller.
			LogMgr.getLogger().logp(Level.SEVERE,"ConversionDB", "markAsDeleted", x.getMessage());
			throw x;
		}
	}

	/////////////////////////////////////////////////

	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
	{
		// A conversion counts as in use if any Attrib_units row points to it through Met_Id or
		// Imp_Id; the second lookup runs only when the first finds nothing.
		boolean retval = false;
		
		// convert to Metric?
		retval = existByForeignKey(ctx, "Attrib_units", "Met_Id", Id);
		
		// convert to Imperial?
		if(!retval) {
			retval = existByForeignKey(ctx, "Attrib_units", "Imp_Id", Id);	
		}

		return retval;
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException, Exception
	{
		// Hands the given id and this table name to the base destroy.
		destroy(ctx, id, ConversionDB.TABLENAME);
	}
}
