/*
 * Maps ApprovalType objects to the approval_type table. loadData reads the base fields and then
 * five typed columns, and setupData writes the same columns for insert and update. The load,
 * insert, update, delete and destroy methods each pass TABLENAME to the inherited BaseObjectDB
 * methods. Column names come from the nested Columns class; ViewColumns holds the same five fields
 * under AT_-prefixed names.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class ApprovalTypeDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	public class Columns
	{
		public final static String NAME = "Type_Name";
		public final static String LABELTAG = "Label_Tag";
		public final static String LEVEL = "Approval_Level";
		public final static String DISPLAY_ORDER = "Display_Order";
		public final static String ICON                      = "Icon";
		
	}

	public class ViewColumns
	{
		public final static String NAME = "AT_Type_Name";
		public final static String LABELTAG = "AT_Label_Tag";
		public final static String LEVEL = "AT_Approval_Level";
		public final static String DISPLAY_ORDER = "AT_Display_Order";
		public final static String ICON                      = "AT_Icon";
		
	}

	public static final String TABLENAME = "approval_type";
	
    /**
     * No extra result fields are added for this type.
     */
    protected void setupResultFields(SqlSelectFormatter formatter) 
	{
	}

    /**
     * The type-specific columns are read only when the base class load succeeded. The casts
     * require an ApprovalType; a ClassCastException is a RuntimeException, so it is logged and
     * rethrown like a SQL error.
     */
    protected boolean loadData(ResultSet rs, BaseObject approvaltype) throws SQLException
	{
		boolean retval = false;

		retval = super.loadData(rs, approvaltype);
		if ( retval )
		{
			try
			{

				((ApprovalType)approvaltype).setTypeName(JdbcUtility.getString(rs, Columns.NAME));
				((ApprovalType)approvaltype).setLabelTag(JdbcUtility.getString(rs, Columns.LABELTAG));
				((ApprovalType)approvaltype).setApprovalLevel(JdbcUtility.getInt(rs, Columns.LEVEL));
				((ApprovalType)approvaltype).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				((ApprovalType)approvaltype).setIcon( JdbcUtility.getString( rs, Columns.ICON ) );
				retval = true;

			} catch (java.sql.SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ApprovalTypeDB","loadData", ex.getMessage());
				throw ex;
			} catch (java.lang.RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ApprovalTypeDB","loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	
	public boolean load(AppContext ctx, String Id, BaseObject base ) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Exceptions here are logged and rethrown.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject doctype)
	{
		// The signature declares no checked exceptions, so any failure, including a failed cast to
		// ApprovalType, is wrapped in a RuntimeException.
		try
		{
			formatter.addStringField(Columns.NAME, ((ApprovalType)doctype).getTypeName(), false);
			formatter.addStringField(Columns.LABELTAG, ((ApprovalType)doctype).getLabelTag(), false);
			formatter.addIntField(Columns.DISPLAY_ORDER, ((ApprovalType)doctype).getDisplayOder());
			formatter.addIntField(Columns.LEVEL, ((ApprovalType)doctype).getApprovalLevel());
			formatter.addStringField(Columns.ICON, ((ApprovalType)doctype).getIcon(), false);
		}
		catch(Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"ApprovalTypeDB","setupData",ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * The in-use check runs first and raises SQLForeignKeyException when it reports true.
	 * Otherwise the inherited soft delete is given the table and the name column.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
	{
		if(isInUse(ctx, Id))
		{
			throw new SQLForeignKeyException("Approval type is in use by other objects");
		}
		else
		{
			super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
		}
	}
	
	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
	{
		// no usage check is done; always reports not in use
		return false;
	}


	
	/**
	 * Passes the ID and table name to the inherited destroy.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception 
	{
		super.destroy(ctx, Id, TABLENAME);
	}


	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		//nothing to save
		
	}
}
