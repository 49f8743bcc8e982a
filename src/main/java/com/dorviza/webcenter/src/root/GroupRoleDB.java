package com.dorviza.webcenter.src.root;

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
 * Provides methods to load/save/update/insert/delete/query individual or lists of objects
 * from the database.
 */

public class GroupRoleDB extends BaseObjectDB<BaseObject>
{
	/**
	 * Holds one row per group and system role pair.
	 */
	public static final String TABLENAME = "Group_Roles";
	public static final String USERGROUPVIEWNAME = "UserInGroupsRolesQ";

	public class Columns 
	{
		public static final String GROUP_ID = "Group_Id";
		public static final String ROLE_ID = "Role_Id";
	}

	public class UserGroupViewColumns 
	{						
		public static final String RoleId = "R_id";
		public static final String RoleDeleted = "R_Deleted";
		public static final String RoleLast_Modified = "R_Last_Modified";	
		public static final String RoleName = "R_DefName";
		public static final String RoleDescription = "R_Description";
		public static final String RoleCompanyId = "R_Company_Id";
		public static final String GroupId = "G_Group_Id";
		public static final String UserId = "U_User_Id";	
	}
	/**
	 * Sets values of a GroupRole instance in all of the fields available in a result set.
	 * @param rs The ResultSet instance.
	 * @param role The GroupRole instance cast as a BaseObject so as to leave
	 * the signature compatible with overloaded method.
	 */
	protected boolean loadData(ResultSet rs, BaseObject role)			
		throws SQLException
	{
		boolean retval = false;  
		//-- Load base object attributes like id,name,comment.
		retval = super.loadData(rs, role);
		if (retval) {
			try {
				((GroupRole)role).setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
				((GroupRole)role).setRoleDefinitionID(JdbcUtility.getID(rs, Columns.ROLE_ID));
				retval = true;
			} catch(java.sql.SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "GroupRoleDB", "loadData", ex.getMessage());
				throw ex;
			} catch(java.lang.RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "GroupRoleDB", "loadData", ex.getMessage());
				throw ex;
			} 
		}
		
		return retval;
	}
	/**
	 * Loads a GroupRole instance from the database based on its ID.
	 * @param ctx Application context object.
	 * @param Id UID for the GroupRole instance.
	 * @param base BaseObject instance cast into a GroupRole instance.
	 * @return Returns boolean value, true if instance is loaded, else false.
	 */

	public boolean load(AppContext ctx, String Id, BaseObject base)		
		throws SQLException, Exception 
	{
		// Loads by ID from the Group_Roles table.
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Query for a GroupRole instance using the group ID and system role ID.
	 * @param ctx Application context object.
	 * @param groupId ID of the group.
	 * @param roleId ID of the system role.
	 * @param applyDeletedFlag True to skip records marked as deleted.
	 * @return Returns an instance of a GroupRole if loaded, else null is returned.
	 */
	public GroupRole findGroupInRole(AppContext ctx, String groupId, String roleId,
		boolean applyDeletedFlag) throws SQLException, Exception 
	{
		GroupRole groupRole = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
	
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView(TABLENAME);					
			formatter.addStringWhereField(groupId, Columns.GROUP_ID,(short)1,(short)-1);
			formatter.addStringWhereField(roleId, Columns.ROLE_ID,(short)1,(short)-1);

			// With the flag false, deleted rows are returned as well, which insert relies on.
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted");
			}
			/**
			 * Execute load statement.
			 */	
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
	
			// Only the first matching row is used.
			if (rs.next()) {
				groupRole = new GroupRole();
				loadData(rs, groupRole);
				// Immediately after loading set loaded flag so that 
				// de-serializing does not load all the sub-objects 
				groupRole.setLoaded(true);
				// Cleared so that a freshly loaded record is not saved again unless it changes
				// later.
				groupRole.setModified(false);
			}
		} catch(java.sql.SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "GroupRoleDB", "findGroupInRole", statementString, ex);
			throw ex;
		} catch(java.lang.Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "GroupRoleDB", "findGroupInRole", statementString, ex);
			throw ex;
		} finally {
			// Errors while closing are ignored so they do not replace the result or an exception
			// already thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ex) {
			}
		}
		return groupRole;
	}

    /**
     * Inserts a GroupRole into the database.
     *
     * @param ctx Application context object.
     * @param Id UID for the GroupRole instance.
     * @param base BaseObject instance cast into a GroupRole instance.
     */
	public void insert(AppContext ctx, String Id, BaseObject base)		
		throws SQLException, Exception
	{ 
		//-- Check if this is a duplicate record by looking for a record based on
		//-- the group and role ID inclduing deleted records
		String groupId = ((GroupRole)base).getGroupID();
		String roleId = ((GroupRole)base).getRoleDefinitionID();
		// Deleted rows are included in the search. Re-adding a pair therefore revives the old row
		// instead of inserting a second one, while an active row for the same group and role
		// throws.
		GroupRole existGroupRole = findGroupInRole(ctx, groupId, roleId, false);
		if (null != existGroupRole) {
			if (!existGroupRole.isDeleted()) {
				throw new Exception("Gorup ID " + groupId + " is already a member of the role ID " + roleId);
			} else {
				//-- Remove the deleted flag on the record
				unmarkAsDeleted(ctx, existGroupRole.getObjectID(), TABLENAME);
				//-- Reload the previously deleted row into the given object
				Id = existGroupRole.getObjectID();  
				((GroupRole)base).clear();
				// The given Id is dropped. base was cleared and is reloaded from the revived row,
				// so the caller's object ends up with the old row's ID and data.
				load(ctx, Id, base); 
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	/**
	 * Updates a GroupRole in the database.
	 * @param ctx Application context object.
	 * @param base BaseObject instance cast into a GroupRole instance.
	 */
	public void update(AppContext ctx, BaseObject base)				
		throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}

    /**
     * Part of the common algorithm used by the load(), loadList() or queryList() methods.
     * No additional result fields are set up for GroupRole.
     *
     * @param formatter An <CODE>SqlSelectFormatter</CODE> object to add the fields to load.
     */
	protected void setupResultFields(SqlSelectFormatter formatter) 
	{	
	}
                    
	/**
	 * This method was created as a utility method... it is part of the common algorithm used
	 * by the update() or insert() methods. It sets the values of a GroupRole object in 
	 * a SqlUpdateFormatter instance. These values are part of the fields that updates the database.
	 * @param formatter An SqlUpdateFormatter instance.
	 * @param object A BaseObject instance.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		/**
		 * Specialized properties needing to be saved.
		 */
		formatter.addIdField(Columns.GROUP_ID,((GroupRole)object).getGroupID());
		formatter.addIdField(Columns.ROLE_ID,((GroupRole)object).getRoleDefinitionID());
		// Deleted is written on every save, so a role flagged deleted in a group's list is stored
		// as a soft delete.
		formatter.addBooleanField("Deleted",((GroupRole)object).isDeleted());
	}
	
    /**
     * Saves any sub observable objects within this GroupRole object. 
     * Not implemented for GroupRole since there are no sub observable objects.
     * @param ctx Application context object.
     * @param object A BaseObject instance.
     */
	protected void saveSubitems(AppContext ctx, BaseObject object)		
	{
	}
	
	/**
	 * Removes (soft delete) by marking as deleted a GroupRole object from the database.
	 * @param ctx Application context object.
	 * @param Id The ID for the GroupRole object.
	 */
	public void markAsDeleted(AppContext ctx, String Id)			
		throws SQLException, Exception {
			
		GroupRole groupRole = new GroupRole();
		load(ctx,Id,groupRole);
		
		Group group = new Group();
		GroupDB groupDB = new GroupDB();
		groupDB.load(ctx,groupRole.getGroupID(),group);
		
		// Deletion is refused with an exception when the loaded group's name is ADMINS or USERS,
		// in any case.
		if ( (group.getName().compareToIgnoreCase(Group.ADMINS)) != 0 && (group.getName().compareToIgnoreCase(Group.USERS)) != 0) {
			// Soft delete: the row stays in the table and is only flagged deleted.
			markAsDeleted(ctx, Id, TABLENAME, null, false);
		} else {
			throw new Exception("Cannot delete " + group.getName() + " group");
		}
	}
}
