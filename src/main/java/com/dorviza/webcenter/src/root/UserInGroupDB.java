/*
 * Maps group-membership rows between the database and UserInGroup objects, reading full member
 * details through the find_User_In_Group view and writing to the Users_In_Group table. Each read
 * clears the shared SqlSelectFormatter from AppContext, builds its conditions, runs the statement
 * on the context connection and fills objects through loadData or loadDataFromTable. Writes go
 * through the BaseObjectDB insert and update helpers with column values from setupData, and each
 * insert, update and soft delete that completes then stamps the owning row in Groups. Memberships
 * are soft-deleted, and insert revives a deleted row instead of adding a second one; changes to
 * one fixed group ID first pass a license check on the user's role.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserInGroupDB extends BaseObjectDB<BaseObject> implements IDestroy {
	private static final Logger _logger = LogMgr.getLogger(UserInGroupDB.class);

	/**
	 * Target of writes, destroy, the existence check and the member count; full member reads go to
	 * VIEWNAME instead.
	 */
	public static final String TABLENAME = "Users_In_Group";
	public static final String VIEWNAME = "find_User_In_Group";
	public static final String GROUP_USER_MEMBERS_VIEWNAME = "Groups_User_MembersQ";

	/**
	 * Column names shared by the table and the view; loadData also reads them from view rows.
	 */
	public class Columns
	{
		public static final String USER_ID = "User_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String GROUP_MANAGER = "Group_Manager";
	}

	/**
	 * Column names found only in the view, which joins user and group details onto each
	 * membership.
	 */
	public class ViewColumns
	{
		public static final String Max_ID = "max_id";
		public static final String User_ID = "user_id";
		public static final String UserName = "username";
		public static final String LastName = "lastname";
		public static final String FirstName = "firstname";
		public static final String Email = "email";
		public static final String ActiveUntil = "U_Active_Until";
		public static final String Owner_ID = "U_Owner_Id";
		public static final String Avatar_Filename = "U_Avatar_Filename";
		public static final String GroupName = "groupname";
		public static final String Group_ID = "group_id";
	}

	/**
	* This function is used to specify the fields (columns) of interest to be get after SQL select operation.
	* All the fields will be retrieved if this function is not called.
	* 
	* @param query - SQL select formatter
	*/
	@Override
	protected void setupResultFields(SqlSelectFormatter query) {
		//	all fields will be retrieved if this function is not called.
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject group) throws SQLException {
		boolean retval = false;

		// The base class fills the common object fields first; when it reports failure, no
		// membership columns are read and false is returned.
		retval = super.loadData(rs, group);
		if (retval) {
			try {
				// The cast requires a UserInGroup; any other BaseObject throws ClassCastException,
				// which is logged and rethrown.
				UserInGroup groupUser = (UserInGroup)group;
				groupUser.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				groupUser.setUserName(JdbcUtility.getString(rs,  ViewColumns.UserName));
				groupUser.setUserLastName(JdbcUtility.getString(rs,  ViewColumns.LastName));
				groupUser.setUserFirstName(JdbcUtility.getString(rs,  ViewColumns.FirstName));
				// Read with getTimestamp directly, so a user with no expiry keeps a null date.
				groupUser.setUserActiveUntilDate(rs.getTimestamp(ViewColumns.ActiveUntil));
				
				groupUser.setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
				groupUser.setGroupName(JdbcUtility.getString(rs, ViewColumns.GroupName));
				groupUser.setIsGroupManager(JdbcUtility.getBoolean(rs, Columns.GROUP_MANAGER));
				groupUser.setUserEmail(JdbcUtility.getString(rs,  ViewColumns.Email));
				groupUser.setOwnerID(JdbcUtility.getID(rs,  ViewColumns.Owner_ID));
				groupUser.setAvatarFilename(JdbcUtility.getString(rs,  ViewColumns.Avatar_Filename));
				
				retval = true;
			}
			catch(SQLException ex) {
				_logger.log(Level.SEVERE, "UserInGroupDB:loadData", ex);
				throw ex;
			}
			catch(RuntimeException ex) {
				_logger.log(Level.SEVERE, "UserInGroupDB:loadData", ex);
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Same flow as loadData, but only the three table columns are read, for rows from the raw
	 * table, which lacks the view's user and group detail columns.
	 */
	protected boolean loadDataFromTable(ResultSet rs, BaseObject group) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, group);
		if (retval) {
			try {
				UserInGroup groupUser = (UserInGroup)group;
				groupUser.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				groupUser.setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
				groupUser.setIsGroupManager(JdbcUtility.getBoolean(rs, Columns.GROUP_MANAGER));
				
				retval = true;
			}
			catch(SQLException ex) {
				_logger.log(Level.SEVERE, "UserInGroupDB:loadDataFromTable", ex);
				throw ex;
			}
			catch(RuntimeException ex) {
				_logger.log(Level.SEVERE, "UserInGroupDB:loadDataFromTable", ex);
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Expects columns with U_ and G_ prefixes and does not call the base loader, so the object ID
	 * and base fields keep their old values and the manager flag is not read.
	 */
	public boolean loadDataFromView(ResultSet rs, UserInGroup group) throws SQLException {
		boolean retval = false;
		
		try
		{
			group.setUserID(JdbcUtility.getString(rs,  "U_Id")); //user's ID
			group.setUserName(JdbcUtility.getString(rs,  "U_UserName"));
			group.setUserLastName(JdbcUtility.getString(rs,  "U_LastName"));
			group.setUserFirstName(JdbcUtility.getString(rs,  "U_FirstName"));
			group.setUserEmail(JdbcUtility.getString(rs,  "U_Email"));
			group.setUserActiveUntilDate(rs.getTimestamp("U_Active_Until"));

			group.setGroupID(JdbcUtility.getString(rs, "G_Id"));
			group.setGroupName(JdbcUtility.getString(rs, "G_GroupName"));
				
			retval = true;
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadDataFromView", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadDataFromView", ex);
			throw ex;
		}
		return retval;
	}
	
	public boolean load(AppContext context, String Id, BaseObject object) throws SQLException {
		// Loads through the view, so loadData finds the user and group detail columns it reads.
		return super.load(context, VIEWNAME, Id, object);
	}
	
	public boolean loadByUserID(AppContext context, String userId, Vector<UserInGroup> groupUserList) throws SQLException {
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(VIEWNAME);
		
		query.addIdWhereField(userId, ViewColumns.User_ID, (short) 1);
		// Soft-deleted memberships are skipped, and the list is ordered by group name.
		query.addBooleanWhereField(false, "Deleted");
		query.addOrderByField(ViewColumns.GroupName, (short) 4);

		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					UserInGroup group = null;
					while (rs.next()) {
						group = new UserInGroup();
						// A row the base loader rejects is skipped; the loop goes on with the next
						// row.
						if (true == loadData(rs, group)) {
							group.successfulUpdate();
							groupUserList.addElement(group);
						}
					}
					// The result is computed on the whole list, so entries the caller passed in
					// count along with the new rows.
					return CollectionUtils.checkForValue(groupUserList);				
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadByUserID", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadByUserID", ex);
			throw ex;
		}
	}

	public boolean loadByGroupID(AppContext context, String groupId, Vector<UserInGroup> groupUserList, Vector<Criteria> searchCriterias, boolean withOrderBy) throws SQLException {
		// Defaults to the no-argument Filter and keeps users whose active period has expired.
		return loadByGroupID(context, groupId, groupUserList, searchCriterias, withOrderBy, false, false);
	}

	public boolean loadByGroupID(AppContext context, String groupId, Vector<UserInGroup> groupUserList, Vector<Criteria> searchCriterias, boolean withOrderBy, boolean useOrFilter, boolean onlyActiveUsers) throws SQLException {
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(VIEWNAME);

		query.addIdWhereField(groupId, ViewColumns.Group_ID, (short) 1);

		// A null or empty criteria list adds no filter conditions beyond the group ID.
		if (null != searchCriterias && searchCriterias.size() > 0) {
			Filter filter = null;
			// useOrFilter selects the Filter(2) constructor instead of the no-argument one; either
			// way the built clause joins the group ID condition.
			if (useOrFilter) {
				filter = new Filter(2);
			}
			else {
				filter = new Filter();
			}
			
			filter.buildWhereClause(query, searchCriterias);
		}
		
		// only users whose active period has not expired
		if (onlyActiveUsers) {
			// The CASE gives 1 for a user with no expiry date or one later than the database's
			// current time; a user whose date has already passed gives 0 and is dropped.
			query.addBooleanWhereField(true, "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		}
		
		// Always applied: only registered users are returned, whatever the other flags are.
		query.addBooleanWhereField(true, "U_Registered_User");

		if (withOrderBy) {
			query.addOrderByField(ViewColumns.LastName, (short) 4);
		}
		
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					UserInGroup group = null;
					while (rs.next()) {
						group = new UserInGroup();
						if (true == loadData(rs, group)) {
							group.successfulUpdate();
							groupUserList.addElement(group);
						}
					}
					return CollectionUtils.checkForValue(groupUserList);
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadByGroupID", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:loadByGroupID", ex);
			throw ex;
		}
	}

	/**
	 * Matches by user name and group name and sets only the object ID plus the loaded and
	 * unmodified flags.
	 */
	public boolean findUserInGroup(AppContext context, String userName, String groupName, BaseObject objectFound) throws SQLException {
		((UserInGroup)objectFound).clear();
		
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(VIEWNAME);
		
		// Only these three columns are selected, so the other fields of objectFound stay as
		// clear() left them.
		query.addResultField("ID");
		query.addResultField(ViewColumns.UserName);
		query.addResultField(ViewColumns.GroupName);

		query.addStringWhereField(userName, ViewColumns.UserName, (short) 1, (short) 4);
		query.addStringWhereField(groupName, ViewColumns.GroupName, (short) 1, (short) 4);
		
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					// If several rows match, only the first one supplies the ID.
					if (rs.next()) {
						objectFound.setObjectID(JdbcUtility.getID(rs, "ID"));
						objectFound.setLoaded(true);
						objectFound.setModified(false);
						return true;
					}
					else {
						// When nothing matches, the object stays in its cleared state.
						return false;
					}
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:findUserInGroup", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:findUserInGroup", ex);
			throw ex;
		}
	}

	/**
	 * Returns null rather than an empty object when no row matches; the result of loadData is not
	 * checked.
	 */
	public UserInGroup findUserInGroup(AppContext context, String userID, String groupID, boolean excludeDeleted) throws SQLException {
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(VIEWNAME);

		query.addIdWhereField(userID, Columns.USER_ID, (short) 1);
		query.addIdWhereField(groupID, Columns.GROUP_ID, (short) 1);
		// Without excludeDeleted, a soft-deleted membership can be returned.
		if (excludeDeleted) {
			query.addBooleanWhereField(false, "Deleted");
		}
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					if (rs.next()) {
						UserInGroup groupUserFound = new UserInGroup();

						loadData(rs, groupUserFound);
						groupUserFound.setLoaded(true);
						groupUserFound.setModified(false);
						
						return groupUserFound;
					}
					else {
						return null;
					}
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:findUserInGroup", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:findUserInGroup", ex);
			throw ex;
		}
	}
	
	/**
	 * Returns false both when no row matches and when the stored flag is false, so a caller cannot
	 * tell the two cases apart.
	 */
	public boolean isUserInGroupGM(AppContext context, String userID, String groupID, boolean excludeDeleted) throws SQLException {
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(VIEWNAME);
		
		query.addResultField(Columns.GROUP_MANAGER);
		query.addStringWhereField(userID, Columns.USER_ID, (short) 1, (short) -1);
		query.addStringWhereField(groupID, Columns.GROUP_ID, (short) 1, (short) -1);
		if (excludeDeleted) {
			query.addBooleanWhereField(false, "Deleted");
		}
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					if (rs.next()) {
						return JdbcUtility.getBoolean(rs, Columns.GROUP_MANAGER);
					}
					else {
						return false;
					}
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:isUserInGroupGM", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:isUserInGroupGM", ex);
			throw ex;
		}
	}

	@Override
	protected void setupData(SqlUpdateFormatter query, BaseObject object) {
		query.addIdField(Columns.USER_ID, ((UserInGroup)object).getUserID());
		query.addIdField(Columns.GROUP_ID, ((UserInGroup)object).getGroupID());
		// Deleted is written with the other columns, so saving an object whose deleted flag
		// changed also changes its soft-delete state.
		query.addBooleanField("Deleted", ((UserInGroup)object).isDeleted());
		query.addBooleanField(Columns.GROUP_MANAGER, ((UserInGroup)object).getIsGroupManager());
	}

	@Override
	public void update(AppContext context, BaseObject object) throws SQLException, Exception {
		// The row is written first, so an exception from the save leaves the Groups timestamp
		// untouched.
		super.update(context, TABLENAME, object);
		
		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		// Marks the owning group as changed at the current time.
		updateRecordTimestamp(context, "Groups", ((UserInGroup)(object)).getGroupID(), lastUpdateTimestamp);
	}

	@Override
	public void insert(AppContext context, String Id, BaseObject object) throws SQLException, Exception {
		// check existence
		String userID = ((UserInGroup)(object)).getUserID();
		// Both IDs must be non-null, since the group ID is compared with equalsIgnoreCase
		// directly.
		String groupID = ((UserInGroup)(object)).getGroupID();
		UserInGroup groupObject = new UserInGroup();

		/* Only check the Administrator group */
		if(groupID.equalsIgnoreCase("00001_0000000001")){
			// The license check comes before the existence check, so it runs even when the insert
			// later throws for an active member.
			LicenseMgr licMger = LicenseFactory.createLicenseMgr();
			UserDB userDB= new UserDB();
			User userObj = new User();
			userDB.load(context, userID, userObj);
			// User's current role Admin, therefore check on the group id
			licMger.validateUserRoleChanges(context,userObj, "Administrator");
		}
		// Searches the raw table with no Deleted condition, so a soft-deleted membership is found
		// and can be revived.
		boolean existing = existsUserInGroupRecord(context, userID, groupID, groupObject); 
		if (existing && groupObject != null) {
			if (!(groupObject.isDeleted())) {
				// An active membership for the same user and group is an error; nothing is written
				// and Groups is not stamped.
				throw new Exception("User ID " + userID + " is already a member of the group ID " + groupID);
			}
			else {
				// Revives the old row, so a pair keeps a single table row; the caller's Id is
				// replaced by that row's ID, and the object is cleared and reloaded from the view,
				// so values set on it, such as the manager flag, give way to the stored ones.
				unmarkAsDeleted(context, groupObject.getObjectID(), TABLENAME);
				Id = groupObject.getObjectID();
				((UserInGroup)object).clear();
				load(context, Id, object);
			}
		}
		else {
			// No row exists yet for this pair, so a new one is inserted under the given Id.
			super.insert(context, TABLENAME, Id, object);
		}

		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(context, "Groups", groupID, lastUpdateTimestamp);
	}

	public void markAsDeleted(AppContext context, String Id) throws SQLException, Exception {
		UserInGroup object = new UserInGroup();
		// The membership is loaded first because its group and user IDs drive the license check,
		// the Groups stamp and the representative removal.
		load(context, Id, object);
		// User's current role Admin, therefore check on the group id
		if("00001_0000000001".equalsIgnoreCase(object.getGroupID()) )
		{
			LicenseMgr licMger = LicenseFactory.createLicenseMgr();
			UserDB userDB= new UserDB();
			User userObj = new User();
			UserRoleMgrDB roleMgrDB = new UserRoleMgrDB();
			Vector <RoleDefinition> roleList = new Vector<>();
			boolean isPM =false;
			boolean isAdmin=false;
			boolean isPC=false;
			// Each role ID sets at most one flag; a user with no roles leaves all three false.
			if(roleMgrDB.loadUserRolesByUserid(context, object.getUserID(), roleList))
			{
				for (RoleDefinition role : roleList)
				{
					if(role.getObjectID().equals("00001_0000000001"))
					{
						isAdmin = true;
					}
					else if(role.getObjectID().equals("00001_0000000002"))
					{
						isPM = true;
					}
					else if(role.getObjectID().equals("00001_0000000003"))
					{
						isPC = true;
					}

				}
			}
			userDB.load(context, object.getUserID(), userObj);
			// Checks in order: isPM wins over isPC, a user with only isAdmin gets no check, and a
			// user with no flag is checked as Regular User. For example, roles that set isPM and
			// isPC give Project Manager.
			if(isPM)
			{
				licMger.validateUserRoleChanges(context,userObj, "Project Manager");
			}else if(isPC){
				licMger.validateUserRoleChanges(context,userObj, "Project Creator");
			}else if(!isAdmin){
				licMger.validateUserRoleChanges(context,userObj, "Regular User");
			}
		}
		// Soft delete: the row stays in the table, which lets a later insert of the same pair
		// revive it.
		markAsDeleted(context, Id, TABLENAME, null, false);

		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(context, "Groups", object.getGroupID(), lastUpdateTimestamp);
		
		//remove group representative user or user from group
		ProjectGroupMemberMgrDB groupMgr = new ProjectGroupMemberMgrDB();
		// Uses the group and user IDs read before the delete, after the row is marked and the
		// group stamped.
		groupMgr.removeGroupRepresentativeUser(context, object.getGroupID(), object.getUserID());
	}

	@Override
	public void destroy(AppContext context, String Id) throws SQLException {
		destroy(context, Id, TABLENAME);
	}

	@Override
	protected void saveSubitems(AppContext context, BaseObject object) throws SQLException, Exception {
	}

	private boolean existsUserInGroupRecord(AppContext context, String UserId, String GroupId, BaseObject objectFound) throws SQLException {
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		// Queries the table, not the view, so the row matches the columns loadDataFromTable reads.
		query.setView(TABLENAME);
		
		query.addStringWhereField(UserId, Columns.USER_ID, (short) 1, (short) -1);
		query.addStringWhereField(GroupId, Columns.GROUP_ID, (short) 1, (short) -1);
		
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					if (rs.next()) {
						// Passes on the loader's result, so a row the base loader rejects counts
						// as absent.
						return loadDataFromTable(rs, objectFound);
					}
					else {
						return false;
					}
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:existsUserInGroupRecord", ex);
			throw ex;
		}
		catch(RuntimeException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:existsUserInGroupRecord", ex);
			throw ex;
		}
	}
	
	public int getTotalUserMemberCountForGroupID(AppContext context, String groupId) throws SQLException {
		int count = 0;
		SqlSelectFormatter query = context.getSqlSelectFormatter();
		query.clear();
		query.setView(TABLENAME);

		// The single selected value is read back by position 1 below.
		query.addResultField("ID", (short) 9);
		query.addStringWhereField(groupId, Columns.GROUP_ID, (short) 1, (short) -1);
		// Soft-deleted members are not counted.
		query.addNotDeletedWhereField();
		
		String statement = query.getStatement();
		try {
			try (Statement s = context.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statement)) {
					// When no row comes back, the count stays 0.
					if (rs.next()) {
						count = JdbcUtility.getInt(rs,1);
					}
				}
			}
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "UserInGroupDB:existsUserInGroupRecord", ex);
			throw ex;
		}
		
		return count;
	}

	public static void cleanup(AppContext context, int dateRange, AtomicBoolean threadRunning) throws SQLException, Exception {
		// Delegates to the shared cleanup with this table and a new instance; dateRange and
		// threadRunning are passed through unchanged.
		BaseMgr.cleanup(context, dateRange, threadRunning, TABLENAME, new UserInGroupDB());
	}
}
