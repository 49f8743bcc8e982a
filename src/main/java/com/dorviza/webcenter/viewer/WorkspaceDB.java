/*
 * Stores Workspace objects in the Viewer_Workspaces table by passing that table name to the
 * inherited insert, load, update and mark-as-deleted routines. On load it reads the name, and the
 * configuration bytes decoded as UTF-8, into the workspace. On save it writes the name, and the
 * configuration encoded back as UTF-8 bytes, so text round-trips unchanged.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class WorkspaceDB extends BaseObjectDB<BaseObject>
{
	private final static Logger _logger = LogMgr.getLogger(WorkspaceDB.class);
	
	public class Columns
	{
		public final static String NAME = "Name";
		public final static String CONFIGURATION = "Config";
	}
	
	public final static String TABLENAME = "Viewer_Workspaces";
	
	public WorkspaceDB()
	{
	}
	
	public void insert(AppContext context, String ObjectId, BaseObject object)
		throws SQLException, Exception
	{
		super.insert(context, TABLENAME, ObjectId, object);
	}
	
	public boolean load(AppContext context, String ObjectId, BaseObject object)
		throws SQLException
	{
		return super.load(context, TABLENAME, ObjectId, object);
	}
	
	/**
	 * Reads the workspace columns only when the inherited loadData reports success; the object
	 * must be a Workspace, or the cast fails.
	 */
	public boolean loadData(ResultSet results, BaseObject object)
		throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(results, object);
		if (retval)
		{
			try
			{
				((Workspace)object).setName(JdbcUtility.getString(results, Columns.NAME));
				((Workspace)object).setConfiguration(new String(JdbcUtility.getBytes(results, Columns.CONFIGURATION),  StandardCharsets.UTF_8));
				
				// Comes after both setters, because each of them raises the modified flag whenever
				// the loaded value differs from the one held before.
				object.successfulUpdate();
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, ex.getMessage());
				throw ex;
			}
			catch (JSONException ex)
			{
				// JSON errors are logged and rethrown as SQLException, so callers handle a single
				// checked type.
				_logger.log(Level.SEVERE, ex.getMessage());
				throw new SQLException(ex.getMessage());
			}
		}
		return retval;
	}
	
	public void update(AppContext context, BaseObject object)
			throws SQLException, Exception
		{
			super.update(context, TABLENAME, object);
		}
	
	protected void saveSubitems(AppContext context, BaseObject object) throws SQLException, Exception
	{
	}

	protected void setupData(SqlUpdateFormatter formatter, BaseObject obj)
	{
		formatter.addStringField(Columns.NAME, ((Workspace)obj).getName(), false);
		// The configuration cannot be null here: it starts as "{}", and the setter would throw on
		// a null before assigning it.
		formatter.addPreparedByteArrayField(Columns.CONFIGURATION, ((Workspace)obj).getConfiguration().getBytes(StandardCharsets.UTF_8));
	}

	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	public void markAsDeleted(AppContext context, String objectID) throws SQLException, Exception
	{
		super.markAsDeleted(context, objectID, TABLENAME);
	}
	
	
}
