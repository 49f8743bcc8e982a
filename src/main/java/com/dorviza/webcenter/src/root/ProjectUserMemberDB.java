/*
 * Reads and writes the Project_User_Members rows that tie a user to a project, optionally under a
 * role, on top of the generic BaseObjectDB insert, update, load and delete machinery. Each finder
 * resets the SqlSelectFormatter taken from the context, runs the built statement on the context
 * connection, and turns each row into a ProjectUserMember through loadData. loadData lets the base
 * class fill the common fields before adding project, user and role. A batched variant hands
 * (user, project) pairs to a FetchHandler, and its fetcher answers a list of pairs with one query.
 * Insertion checks for an existing membership first, and deletion flags dependent permission rows
 * before the membership itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectUserMemberDB extends BaseObjectDB<BaseObject> implements IDestroy {
	private static final Logger _logger = LogMgr.getLogger(ProjectUserMemberDB.class);

	public static final String TABLENAME = "Project_User_Members";
	public static final String VIEWNAME = "User_MembersQ";

	public static final String LOCATIONVIEWNAME = "PROJECT_USRMEMBERS_LOCATIONQ";

	public static final String ALLMEMBERSVIEWNAME = "Project_all_user_membersQ";
	public static final String PROJUSERGROUPROLESVIWENAME = "Project_Users_Groups_RolesQ";
	public static final String PROJUSERMEMBERVIEWNAME = "Project_User_MembersQ";
	public static final String PROJALLUSERMEMBERVIEWNAME = "Project_UsersQ";

	/**
	 * Column names of the membership table, used both in where conditions and when reading rows in
	 * loadData.
	 */
	public class Columns {
		public static final String PROJECT_ID = "Project_Id";
		public static final String USER_ID = "User_ID";
		public static final String ROLE_ID = "Role_ID";
	}

	/**
	 * Column names read by loadDataFromView from a joined view row; the member fields carry an M_
	 * prefix, and the same row also supplies the user columns that UserDB reads.
	 */
	public class ViewColumns {
		public static final String USER_MEMBER_ID = "M_Id";
		public static final String USER_MEMBER_DELETED = "M_Deleted";
		public static final String USER_MEMBER_LAS_MOD = "M_Last_Modified";
		public static final String USER_MEMBER_USER_ID = "M_User_Id";
		public static final String PROJECT_ID = "M_Project_id";
		public static final String INVITED_BY = "invited_directly";
		public static final String USER_MEMBER_IS_PM = "M_Is_Manager";
		public static final String ROLE_ID = "M_Role_ID";
	}

	public class IsManagerOption {
		public static final int USERISALL      = -1;
		public static final int USERISMEMBER   =  0;
		public static final int USERISMANAGER  =  1;
	}

	public ProjectUserMemberDB() {}

	/**
	 * Returns the membership rows for one user in one project, which may be more than one since
	 * role is not filtered. With applyDeleted only rows whose Deleted flag is false are returned;
	 * otherwise deleted rows are included. An empty vector means no match.
	 */
	public Vector<ProjectUserMember> findProjectUserMembersOfUser(AppContext ctx, String userId, String projectId, boolean applyDeleted) throws SQLException {
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<ProjectUserMember> memberList = new Vector<ProjectUserMember>();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Resets the formatter obtained from the context so only the conditions added below
			// apply.
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(userId, Columns.USER_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
			if (applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				ProjectUserMember member = new ProjectUserMember();
				loadData(rs, member);
				member.successfulUpdate();
				memberList.add(member);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "findProjectUserMembersOfUser", statementString, ex);
			throw ex;
		} finally {
			// Close errors are swallowed so they cannot replace the SQLException rethrown above or
			// the normal result.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException t) {
			}

		}
		return memberList;
	}

	/**
	 * Batched form of the lookup above: the (userId, projectId) pair is given to the FetchHandler
	 * as the key, and the fetcher's load method answers a list of such keys with a single query.
	 */
	public FetchResult<Vector<ProjectUserMember>> findProjectUserMembersOfUser(FetchHandler fh, AppContext ctx, String userId, String projectId, boolean applyDeleted) {
		return fh.requestItem(ctx, new Pair<String, String>(userId, projectId), new FindProjectUserMembersOfUserFetcher(applyDeleted));
	}

	private class FindProjectUserMembersOfUserFetcher implements Fetcher<AppContext, Pair<String, String>, Vector<ProjectUserMember>> {
		private boolean applyDeleted;

		public FindProjectUserMembersOfUserFetcher(boolean applyDeleted) {
			this.applyDeleted = applyDeleted;
		}

		/**
		 * Includes applyDeleted, so fetchers with and without the deleted filter report different
		 * identifiers.
		 */
		public String getBulkIdentifier() {
			return getClass().getName() + ":" + applyDeleted;
		}

		/**
		 * An empty id list returns an empty map without touching the database.
		 */
		public Map<Pair<String, String>, Vector<ProjectUserMember>> load(AppContext ctx, List<Pair<String, String>> ids) throws Exception {
			Map<Pair<String, String>, Vector<ProjectUserMember>> memberListMap = new HashMap<Pair<String, String>, Vector<ProjectUserMember>>();
			if (ids.size() == 0) {
				return memberListMap;
			}
			String statementString = "";
			try {
				// Pre-filling each pair with an empty vector means a pair with no matching row
				// still maps to an empty list rather than being absent.
				for (Pair<String, String> idpair : ids) {
					memberListMap.put(idpair, new Vector<ProjectUserMember>());
				}
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView(TABLENAME);
				// Builds one condition from all requested pairs over the User_ID and Project_ID
				// columns.
				formatter.addIdTupleSetWhereField(ids, Columns.USER_ID, Columns.PROJECT_ID);

				if (applyDeleted) {
					formatter.addNotDeletedWhereField();
				}
				statementString = formatter.getStatement();

				try (Statement s = ctx.getConnection().createStatement()) {
					try (ResultSet rs = s.executeQuery(statementString)) {
						while (rs.next()) {
							ProjectUserMember member = new ProjectUserMember();
							loadData(rs, member);
							member.successfulUpdate();

							// results are grouped under the (user, project) pair that was requested
							Pair<String, String> key = new Pair<String, String>(member.getUserMemberID(), member.getProjectID());
							Vector<ProjectUserMember> memberList = memberListMap.get(key);
							// A row whose pair was not requested finds no entry and is dropped
							// instead of adding a new key.
							if (memberList != null) {
								memberList.add(member);
							}
						}
					}
				}
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "Failed to load in FindProjectUserMembersOfUserFetcher, statement: " + statementString, ex);
				throw ex;
			}
			return memberListMap;
		}
	}

	/**
	 * Lists the memberships of a project under one role. Unlike the other finders, only rows that
	 * loadData accepts are kept. The list is empty when nothing matches.
	 */
	public List<ProjectUserMember> findUserMembersForRole(AppContext ctx, String projectId, String roleID, boolean applyDeleted) throws SQLException {
		List<ProjectUserMember> members = new ArrayList<ProjectUserMember>();
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
			// Any role id that StringUtils.checkForValue rejects is passed on as null, so all such
			// inputs yield the same role condition.
			if (!StringUtils.checkForValue(roleID)) {
				roleID = null;
			}
			formatter.addStringWhereField(roleID, Columns.ROLE_ID, (short) 1, (short) -1);
			if (applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				ProjectUserMember member = new ProjectUserMember();
				if (loadData(rs, member)) {
					members.add(member);
				}
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "findUserMemberWithRole", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException t) {
			}

		}
		return members;
	}

	/**
	 * Returns the first membership matching user, project and role, or null when no row matches.
	 */
	public ProjectUserMember findUserMemberWithRole(AppContext ctx, String projectId, String userId, String roleID, boolean applyDeleted) throws SQLException {
		ProjectUserMember member = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(userId, Columns.USER_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
			if (!StringUtils.checkForValue(roleID)) {
				roleID = null;
			}
			formatter.addStringWhereField(roleID, Columns.ROLE_ID, (short) 1, (short) -1);
			if (applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				member = new ProjectUserMember();
				loadData(rs, member);
				member.setLoaded(true);
				member.setModified(false);
			}

		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "findUserMemberWithRole", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException t) {
			}

		}
		return member;
	}

	/**
	 * A second live membership for the same user, project and role is refused by throwing an
	 * Exception with a descriptive message. A matching row that is only marked deleted is revived
	 * with the new data under its existing id. Only when no row exists at all is a new one
	 * inserted.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		String userId =    ((ProjectUserMember)base).getUserMemberID();
		String projectId = ((ProjectUserMember)base).getProjectID();
		String roleId =    ((ProjectUserMember)base).getRoleID();
		ProjectUserMember existObject = new ProjectUserMember();
		// applyDeleted is false so deleted rows are returned too; otherwise a deleted membership
		// would go unnoticed and a second row would be inserted beside it.
		existObject = findUserMemberWithRole(ctx, projectId, userId, roleId, false);

		if (existObject != null)
		{
			if (!existObject.isDeleted())
			{
				String message = "User ID " + userId + " is already a member in project ID " + projectId;
				if (StringUtils.checkForValue(roleId))
				{
					message += " assigned to a Role Group ID + " + roleId;
				}
				throw new Exception(message);
			} else {
				unmarkAsDeletedWithUpdate(ctx, existObject.getObjectID(), TABLENAME, base);
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject _projectUserMember) throws SQLException, Exception
	{
	}

	@Override
	public void update(AppContext ctx, BaseObject _projectUserMember) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, _projectUserMember);
	}

	/**
	 * Writes the project, user and role ids into the update statement built by the base class.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject _projectUserMember)
	{
		formatter.addIdField(Columns.PROJECT_ID, ((ProjectUserMember)_projectUserMember).getProjectID());
		formatter.addIdField(Columns.USER_ID,    ((ProjectUserMember)_projectUserMember).getUserMemberID());
		formatter.addIdField(Columns.ROLE_ID,    ((ProjectUserMember)_projectUserMember).getRoleID());
	}

	public boolean load(AppContext ctx, String Id, BaseObject _projectUserMember) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, _projectUserMember);
	}

	/**
	 * Loads the first non-deleted membership of a user in a project into the given object,
	 * regardless of role. Returns false when no row matches or loadData rejects the row. The
	 * object is cleared up front so a miss leaves no stale values.
	 */
	public boolean loadByProjectAndUser(AppContext ctx, String projectId, String userId, BaseObject _projectUserMember) throws SQLException, Exception
	{
		_projectUserMember.clear();
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(userId, Columns.USER_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				_projectUserMember.clear();
				retval = loadData(rs, _projectUserMember);
				if (retval)
				{
					_projectUserMember.setLoaded(true);
					_projectUserMember.setModified(false);
				}
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectUserMemberDB", "loadByProjectAndUser", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectUserMemberDB", "loadByProjectAndUser", statementString, ex);
			throw ex;
		}
		finally
		{
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException t) {}
		}
		return retval;
	}

	/**
	 * Fills the common BaseObject fields through the base class, and only if that succeeds reads
	 * the project, user and role ids. The result is the base class verdict, so a row the base
	 * rejects leaves these three fields untouched.
	 */
	protected boolean loadData(ResultSet rs, BaseObject _projectUserMember) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, _projectUserMember);
		if (retval)
		{
			try
			{
				((ProjectUserMember)_projectUserMember).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				((ProjectUserMember)_projectUserMember).setUserMemberID(JdbcUtility.getString(rs, Columns.USER_ID));
				((ProjectUserMember)_projectUserMember).setRoleID(JdbcUtility.getString(rs, Columns.ROLE_ID));
				_projectUserMember.successfulUpdate();
				retval = true;
			}
			catch (SQLException ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "findUserMember", ex.getMessage());
				throw ex;
		    }
			catch (RuntimeException ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "findUserMember", ex.getMessage());
				throw ex;
		    }
		}
		return retval;
	}

	/**
	 * Reads a membership and its user from one joined view row. Member fields come from the
	 * M_-prefixed columns, then UserDB fills the given User from the same row. The member fields
	 * are set even when the user load fails, but the member is only marked updated, and true
	 * returned, when it succeeds.
	 */
	protected boolean loadDataFromView(ResultSet rs, BaseObject _projectUserMember, User user) throws SQLException
	{
		boolean retval = false;
		try
		{
			((ProjectUserMember)_projectUserMember).setObjectID(JdbcUtility.getID(rs, ViewColumns.USER_MEMBER_ID));
			((ProjectUserMember)_projectUserMember).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.USER_MEMBER_DELETED));
			((ProjectUserMember)_projectUserMember).setModTimeStamp(rs.getTimestamp(ViewColumns.USER_MEMBER_LAS_MOD));
			((ProjectUserMember)_projectUserMember).setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
			((ProjectUserMember)_projectUserMember).setUserMemberID(JdbcUtility.getString(rs, ViewColumns.USER_MEMBER_USER_ID));
			((ProjectUserMember)_projectUserMember).setRoleID(JdbcUtility.getString(rs, ViewColumns.ROLE_ID));
			UserDB userDB = new UserDB();
			retval = userDB.loadDataFromView(rs, user);
			if (retval)
			{
				_projectUserMember.successfulUpdate();
			}
			return retval;
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
    }

	protected void setupResultFields(SqlSelectFormatter formatter) 
	{
	}

	/**
	 * Soft-deletes a membership and its dependent permissions. Folder and project permissions are
	 * matched by the membership id. Task permissions are matched by the user and project ids read
	 * from the loaded membership, which is why it is loaded first. The membership row itself is
	 * flagged last.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		ProjectUserMember projMember = new ProjectUserMember();
		this.load(ctx, Id, projMember);

		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put("User_Member_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,"Folder_User_Permissions", null, false);

		foriegnKeyTable.clear();
		foriegnKeyTable.put("User_Member_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,"Project_User_Permissions", null, false);

		// Clearing drops the User_Member_Id key, so task permissions are matched only by user and
		// project.
		foriegnKeyTable.clear();
		foriegnKeyTable.put("User_Id", projMember.getUserMemberID());
		foriegnKeyTable.put("Project_Id", projMember.getProjectID());
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,"Project_Task_User_Permissions", null, false);
        this.markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	/**
	 * Hands the row id to the base class's static destroy for this table; unlike markAsDeleted it
	 * does nothing with the dependent permission tables.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		BaseObjectDB.destroy(ctx, Id, TABLENAME);
	}
}
