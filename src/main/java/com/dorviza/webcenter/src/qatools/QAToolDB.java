/*
 * Maps QATool objects to rows of the QATools table on top of the shared BaseObjectDB support.
 * Reading goes through loadData, which loadList calls once per row to copy each column into a
 * fresh QATool via its setters. Writing goes through setupData, which puts every QATool column
 * into an update formatter. Single-row load, insert, update, soft delete and destroy pass the
 * table name to the base class, and cleanup hands the table and a new QAToolDB to BaseMgr.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QAToolDB extends BaseObjectDB<QATool> implements IDestroy
{
	private static final Logger log = LogMgr.getLogger(QAToolDB.class);
	
	public static final String TABLENAME	= "QATools";
	
	/**
	 * Column names of the QATools table, shared by loadData and setupData so that reads and writes
	 * use the same names.
	 */
	public class Columns {
		public static final String NAME = "Name";
		
		public static final String URL = "Url";
		public static final String PROVIDER = "Provider";
		
		public static final String DATA = "Data";
		
		public static final String REPORTSUFFIX="ReportSuffix";
		public static final String REPORTFOLDERTYPE="ReportFolderType";
		public static final String REPORTFOLDER="ReportFolder";
	
	}
	
	//*******************************************************************************************
	//
	// Protected / Private methods
	//
	//*******************************************************************************************
	
	/**
	 * Loads the data for the current row
	 * This method does not modify the row pointer of the ResultSet
	 * @param rs The ResultSet to load the data from
	 * @throws SQLException
	 * @return true in case of success, false otherwise
	 */
	@Override
	protected boolean loadData(ResultSet rs, QATool object) throws SQLException
	{
		boolean retval = false;
		
		// Load the base data
		retval = super.loadData(rs, object);
		
		// The QATool columns are read only when the base columns loaded; otherwise false is
		// returned and this method sets nothing on the object.
		if(true == retval)
		{
			try
			{				
				// Values pass through the setters, so their rules apply: a null Name, Url,
				// Provider or ReportSuffix column leaves the object's current value, a null
				// ReportFolder or Data clears that field, and a ReportFolderType outside 0 to 2
				// keeps the previous type.
				object.setName(JdbcUtility.getString(rs, Columns.NAME));
				object.setUrl(JdbcUtility.getString(rs, Columns.URL));
				object.setProvider(JdbcUtility.getString(rs, Columns.PROVIDER));
				object.setData(JdbcUtility.getString(rs,Columns.DATA));
				
				object.setReportFolder((JdbcUtility.getString(rs, Columns.REPORTFOLDER)));
				object.setReportSuffix(JdbcUtility.getString(rs, Columns.REPORTSUFFIX));
				object.setReportFolderType(JdbcUtility.getInt(rs,Columns.REPORTFOLDERTYPE));
				
				// The loaded flag is set only after every column has been read without an
				// exception.
				object.setLoaded(true);
				retval = true;
			}
			catch(SQLException ex)
			{
				log.logp(Level.SEVERE, "QAToolDB", "loadData", ex.getMessage());
				// Re-throw so caller can properly handle the error
				throw ex;
			}
			catch(Exception ex)
			{
				log.logp(Level.SEVERE, "QAToolDB", "loadData", ex.getMessage());
				// Re-throw so caller can properly handle the error
				throw ex;
			}
		}
		
		return retval;
	}
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME,false);
	}


	
	
	//*******************************************************************************************
	//
	// Public methods
	//
	//*******************************************************************************************
	
	public boolean load(AppContext ctx, String Id, QATool base) throws SQLException 
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Fills qaToolList with every QATool whose Deleted flag is false, ordered through the Name
	 * column. Because errors are logged and rethrown, the method either returns true or throws.
	 */
	public boolean loadList(AppContext ctx, List<QATool> qaToolList) throws SQLException
	{

		boolean retval = false;
		
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		// Create the SELECT statement
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);

		// Soft-deleted rows are left out by requiring Deleted to be false.
		formatter.addBooleanWhereField(false,"Deleted");
		formatter.addOrderByField("Name", (short) 4);

		String statementString = formatter.getStatement();
		

		// Loop through all recordds
		try(Statement s = ctx.getConnection().createStatement()) {
			try(ResultSet rs = s.executeQuery(statementString)) {

				QATool folder = null;

				// The list is cleared only after the query ran, so a failing query leaves the
				// caller's list as it was; an error while reading rows can leave it partly filled.
				qaToolList.clear();
				while (rs.next()) {

					// Create a new object
					folder = new QATool();
					// A row for which loadData returns false is skipped, and the loop goes on with
					// the next row.
					if (true == loadData(rs, folder)) {
						qaToolList.add(folder);
					}
				}
				retval = true;
			}
		}
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "QAToolDB", "load", statementString, ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		catch(Exception ex)
		{
			log.logp(Level.SEVERE, "QAToolDB", "load", statementString, ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		
		return retval;
	}
	

	//-------------------------------------------------------------------------------------------
	//
	// BaseObjectDB methods
	//
	//-------------------------------------------------------------------------------------------
	
	public void update(AppContext ctx, QATool base) throws SQLException, Exception 
	{
		super.update(ctx, TABLENAME, base);
	}

	public void insert(AppContext ctx, String Id, QATool base) throws SQLException, Exception,NameConflictException 
	{
		super.insert(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Adds no result fields of its own.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) 
	{
	}
	@Override
	protected void setupData(SqlUpdateFormatter formatter, QATool object) 
	{
		// Every column is written on each save, including Deleted, so a new QATool column must
		// also be added here to reach the update formatter.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addStringField(Columns.NAME, object.getName(),false);
		formatter.addStringField(Columns.URL, object.getUrl(),false);
		formatter.addStringField(Columns.PROVIDER, object.getProvider(),false);
		
		formatter.addStringField(Columns.DATA, object.getData(),false);
		
		formatter.addStringField(Columns.REPORTFOLDER, object.getReportFolder(),false);
		// The type is written as stored, so an object whose folder type was never set writes -1.
		formatter.addIntField(Columns.REPORTFOLDERTYPE,object.getReportFolderType());
		formatter.addStringField(Columns.REPORTSUFFIX, object.getReportSuffix(),false);

	}
	/**
	 * Nothing beyond the main QATools row is written for a QATool.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, QATool object) throws SQLException, Exception 
	{
	}

	/**
	 * Static entry point that hands the table name and a fresh QAToolDB to BaseMgr.cleanup,
	 * passing age and the running flag through unchanged.
	 */
	public static void cleanup(AppContext ctx,int age,AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new QAToolDB());
	}

	

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);		
	}

}
