/*
 * Maps role definitions to the Role_Definitions table for the shared BaseObjectDB persistence
 * layer. loadData fills a RoleDefinition from a result row once the base class has read the common
 * fields, and setupData writes name, description, company id and deleted flag into an update
 * formatter. load, update, insert, markAsDeleted, destroy and updateRecordTimestamp only add the
 * table name and hand off to inherited helpers. findRoleByName builds its own select through the
 * context's formatter and loads the first matching non-deleted row. Objects passed in as
 * BaseObject must really be RoleDefinition instances, or the casts throw ClassCastException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

public class RoleDefinitionDB extends BaseObjectDB<BaseObject> implements IDestroy{
	
	public static final String TABLENAME = "Role_Definitions";
	/**
	 * Table column names shared by reading (loadData) and writing (setupData); the Deleted column
	 * is written as a literal instead.
	 */
	public class Columns
	{
		public static final String NAME = "DefName";
		public static final String DESCRIPTION = "Description";
		public static final String COMPANY_ID = "Company_Id";
	}
	/**
	 * Prefixed column names read by loadDataFromView when role columns arrive under R_ names
	 * rather than the table's own names.
	 */
	public class ViewColumns
	{
		public static final String RoleId = "R_id";
		public static final String RoleDeleted = "R_Deleted";
		public static final String RoleLast_Modified = "R_Last_Modified";
		public static final String RoleName = "R_DefName";
		public static final String RoleDescription = "R_Description";
		public static final String RoleCompanyId = "R_Company_Id";
	}
	
	/**
	 * Adds nothing to the select; loadData reads the role columns by name from whatever row the
	 * base query returns.
	 */
	@Override	
	protected void setupResultFields(SqlSelectFormatter formatter){}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject roledef) throws SQLException {
		boolean retval = false;
		// The base fields are read first; the role columns are read only when that succeeds,
		// otherwise false is returned and the role fields are left as they were.
		retval = super.loadData(rs, roledef);
		if (retval) {
			try {
				((RoleDefinition) roledef).setName(JdbcUtility.getString(rs, Columns.NAME));
				((RoleDefinition) roledef).setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				((RoleDefinition) roledef).setCompanyID(JdbcUtility.getString(rs, Columns.COMPANY_ID));
				((RoleDefinition) roledef).setLoaded(true);
				((RoleDefinition) roledef).setModified(false);
				retval = true;
			} catch (SQLException ex) {
				// Logged and rethrown unchanged, so callers still see the original SQLException.
				LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Loads the role data from the view columns (see ViewColumns) into the given instance.
	 * Attention: Before using this method please ensure that the rs result is properly filled,
	 * preferably by using setupResultFields, or ResultSet.findColumn to query for each one of them.
	 * 
	 * @param rs
	 * @param role
	 * @return
	 * @throws SQLException
	 */
	protected boolean loadDataFromView(ResultSet rs, RoleDefinition role)  throws SQLException {
		boolean retval = false;
		try {
			// Unlike loadData this does not call the base loader, so id, deleted flag and
			// timestamp are read here from their prefixed view names; a missing column makes the
			// getter throw SQLException, which is not logged here.
			role.setObjectID(JdbcUtility.getString(rs, ViewColumns.RoleId));;
			role.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.RoleDeleted));;
			role.setModTimeStamp(rs.getTimestamp(ViewColumns.RoleLast_Modified));
			role.setCompanyID(JdbcUtility.getString(rs, ViewColumns.RoleCompanyId));
			role.setDescription(JdbcUtility.getString(rs, ViewColumns.RoleDescription));
			role.setName(JdbcUtility.getString(rs, ViewColumns.RoleName));
			
			// Finally, set Persistence flags.
			role.setLoaded(true);
			role.setModified(false);
			retval = true;
		}
		catch(RuntimeException ex)
		{
			// Only runtime failures are logged before rethrowing; SQLExceptions pass straight to
			// the caller.
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;		
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws java.sql.SQLException {
		return super.load(ctx, RoleDefinitionDB.TABLENAME, Id, base);
	}

	public boolean findRoleByName(AppContext ctx, String roleName, String companyId,
			BaseObject base) throws SQLException {
		
		boolean retval = false;
		String statementString = "";
		((RoleDefinition) base).clear();	
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(RoleDefinitionDB.TABLENAME);
			formatter.addStringWhereField(roleName, Columns.NAME, (short) 1, (short) 4);
			// The company filter is applied only for a non-empty id; null or "" searches the name
			// across all companies.
			if( companyId != null && companyId.length() > 0 )
				formatter.addIdWhereField(companyId, Columns.COMPANY_ID, (short) 1);
			// Soft-deleted roles are excluded, so a deleted role with the same name is not found.
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the first row is loaded; any further rows with the same name are ignored.
			if (rs.next()) {
				retval = loadData(rs, base);
				if (retval) {
					base.setLoaded(true);
					base.setModified(false);
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "findRoleByName", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "findRoleByName", statementString, ex);
			throw ex;
		} finally {
			// Close errors are swallowed so they cannot replace the query's result or its original
			// exception.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
		((RoleDefinition) base).setModified(false);
		return retval;

	}

	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject roledef) {
			try {
				formatter.addStringField(Columns.NAME, ((RoleDefinition) roledef).getName(), true);
				formatter.addStringField(Columns.DESCRIPTION, ((RoleDefinition) roledef).getDescription(), true);
				formatter.addIdField(Columns.COMPANY_ID, ((RoleDefinition) roledef).getCompanyID());
				// The deleted flag is written on every update, so it is carried through from the
				// object's isDeleted.
				formatter.addBooleanField("Deleted", roledef.isDeleted());
			}
			catch ( Exception ex ) {
				LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "setupData", ex.getMessage());
				// The method declares no checked exceptions, so runtime exceptions are rethrown as
				// they are and checked ones are wrapped.
				if (ex instanceof RuntimeException)
					throw (RuntimeException) ex;
				throw new RuntimeException(ex);
			}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, RoleDefinitionDB.TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		super.insert(ctx, RoleDefinitionDB.TABLENAME, Id, base);
	}


	/**
	 * mark this record as deleted
	 * @throws Exception 
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		markAsDeleted(ctx, Id, RoleDefinitionDB.TABLENAME, RoleDefinitionDB.Columns.NAME, false);
	}

	/**
	 * delete the item
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		// Uses the static base helper with this table.
		BaseObjectDB.destroy(ctx, Id, RoleDefinitionDB.TABLENAME);
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// Do nothing
	}

	protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException {
		// Passes this table's name to the base helper that updates the timestamp of the record
		// with this id.
		updateRecordTimestamp(ctx, RoleDefinitionDB.TABLENAME, Id, ts);
	}

}
