/*
 * Answers membership queries for projects. Each query fills a Vector supplied by the caller and
 * returns whether that Vector ended up non-empty. getProjectUserMembers builds its query with the
 * context's SqlSelectFormatter over the view. The other lookups use prepared SQL on the member
 * table, and for group membership they join Project_Group_Members to Users_in_Group. The project
 * and user lookups collect ids first and load each object through ProjectDB or UserDB only after
 * the result set is closed.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists of the user members of projects: the members of a project, the users of a role, the
 * projects of a user, and the users that may still be invited. The User_MembersQ view gives a
 * membership (M_ columns) with its user (U_ columns).
 */
public class ProjectUserMemberMgrDB extends ProjectUserMemberDB
{
	private static final Logger _logger = LogMgr.getLogger(ProjectUserMemberMgrDB.class);

	public static final String VIEWNAME = "User_MembersQ";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectUserMemberDB());
	}

	/**
	 * Loads the user members of a project (not deleted) and their users; the users are put once
	 * each into userList. Returns whether any member was loaded.
	 */
	public boolean getProjectUserMembers(AppContext ctx, String projectId, Vector<ProjectUserMember> memberList, Vector<User> userList,
			Vector<Criteria> filterList, boolean order) throws SQLException, Exception
	{
		// Joins the filter criteria with AND and keeps users whose account has expired.
		return getProjectUserMembers(ctx, projectId, memberList, userList, filterList, order, false, false);
	}

	/**
	 * As above; with useOrFilter the filter criteria are joined with OR, with activeUsersOnly
	 * users whose account expired are left out.
	 */
	public boolean getProjectUserMembers(AppContext ctx, String projectId, Vector<ProjectUserMember> memberList, Vector<User> userList,
			Vector<Criteria> filterList, boolean order, boolean useOrFilter, boolean activeUsersOnly) throws SQLException, Exception
	{
		String statementString = "";
		// Both output lists are emptied first. The other lookups append to what the caller passes
		// in, so their return value also counts entries that were already there.
		memberList.removeAllElements();
		userList.removeAllElements();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context rather than being created here, so it is cleared
		// before use to keep criteria from an earlier query out of this one.
		formatter.clear();
		formatter.setView(VIEWNAME);
		if (filterList != null && filterList.size() > 0)
		{
			// useOrFilter picks the mode given to Filter. Only the caller's criteria pass through
			// it.
			Filter filter = new Filter(useOrFilter ? 2 : 1);
			filter.buildWhereClause(formatter, filterList);
		}
		// Restricts rows to the project and, through the two boolean conditions, to memberships
		// and users not marked deleted.
		formatter.addStringWhereField(projectId, ViewColumns.PROJECT_ID, (short) 1, (short) -1);
		formatter.addBooleanWhereField(false, ViewColumns.USER_MEMBER_DELETED);
		formatter.addBooleanWhereField(false, UserDB.ViewColumns.Deleted);
		if (order)
		{
			formatter.addOrderByField(UserDB.ViewColumns.LastName, (short) 4);
		}
		statementString = formatter.getStatement();
		// Records the user ids already added. A user with several memberships in the project
		// appears in several rows but must enter userList once; List.contains makes each check
		// linear.
		List<String> userIDs = new ArrayList<>();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				ProjectUserMember member = new ProjectUserMember();
				User user = new User();
				// A row is used only when loadDataFromView reports success.
				if (loadDataFromView(rs, member, user))
				{
					user.successfulUpdate();
					// With activeUsersOnly, an active-until time earlier than now drops the row
					// together with its membership, while a user with no active-until time is
					// always kept. For example, a user active until yesterday is skipped and one
					// active until tomorrow stays.
					if (activeUsersOnly && user.getActiveUntilTimestamp() != null && user.getActiveUntilTimestamp().getTime() < System.currentTimeMillis())
					{
						continue;
					}
					memberList.add(member);
					if (!userIDs.contains(user.getObjectID()))
					{
						userIDs.add(user.getObjectID());
						userList.add(user);
					}
				}
			}
		}
		catch (SQLException ex)
		{
			// Only SQLException is logged here, with the SQL text, and it is then rethrown to the
			// caller.
			_logger.logp(Level.SEVERE, "ProjectUserMemberMgrDB", "getProjectUserMembers", statementString, ex);
			throw ex;
		}
		// Counts members, not users. With activeUsersOnly, a project whose member users have all
		// expired returns false.
		return !memberList.isEmpty();
	}

	/**
	 * Loads the memberships (not deleted) of a project that the users hold in person.
	 */
	public boolean getProjectUserMemberInPersonListByProject(AppContext ctx, String projectId, Vector<ProjectUserMember> memberList)
			throws SQLException
	{
		// Reads the table instead of the view, so only the membership rows are loaded and no user
		// data. Rows come in ID order and are appended to memberList, which is not cleared.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND Deleted = 0 ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ProjectUserMember member = new ProjectUserMember();
					if (loadData(rs, member))
					{
						member.setLoaded(true);
						memberList.add(member);
					}
				}
			}
		}
		return !memberList.isEmpty();
	}

	/**
	 * Adds the ids of all users of a project: its user members and the users of its group
	 * members.
	 */
	public boolean getIDsOfAllUsersInProject(AppContext ctx, String projectId, Vector<String> userIDs, Vector<Criteria> filterList)
			throws SQLException
	{
		// UNION removes duplicates within the query, so a user who is both a direct member and in
		// a member group appears once. The contains check below also skips ids already in the
		// caller's vector.
		String sql = "SELECT pum.User_ID FROM webcenter." + TABLENAME + " pum WHERE pum.Project_Id = ? AND pum.Deleted = 0 "
				+ "UNION SELECT uig.User_Id FROM webcenter.Project_Group_Members pgm JOIN webcenter.Users_in_Group uig "
				+ "ON uig.Group_Id = pgm.Group_Id WHERE pgm.Project_Id = ? AND pgm.Deleted = 0 AND uig.Deleted = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			// Both placeholders take the same project id: the first for direct members, the second
			// for group memberships.
			ps.setString(1, projectId);
			ps.setString(2, projectId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String userID = JdbcUtility.getID(rs, 1);
					if (!userIDs.contains(userID))
					{
						userIDs.add(userID);
					}
				}
			}
		}
		return !userIDs.isEmpty();
	}

	/**
	 * Adds the ids of the users that are assigned in person to the given role of a project; with
	 * memberIDs the ids of their memberships instead.
	 */
	public boolean getProjectUserIDsAssignedToRole(AppContext ctx, String projectId, String roleGroupID, Vector<String> ids, boolean memberIDs)
			throws SQLException
	{
		// Selects the membership id and the user id. memberIDs picks which one goes into ids:
		// column 1 for the membership, column 2 for the user.
		String sql = "SELECT ID, " + Columns.USER_ID + " FROM webcenter." + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND "
				+ Columns.ROLE_ID + " = ? AND Deleted = 0 ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectId);
			ps.setString(2, roleGroupID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String id = JdbcUtility.getID(rs, memberIDs ? 1 : 2);
					// A user assigned to the role through several memberships is added once.
					if (!ids.contains(id))
					{
						ids.add(id);
					}
				}
			}
		}
		return !ids.isEmpty();
	}

	/**
	 * Whether the user is a member in person of the project, or, with includeManager, its
	 * manager.
	 */
	public boolean isUserProjectMember(AppContext ctx, String projectId, String userId, boolean includeManager) throws SQLException, Exception
	{
		// The manager check loads the whole project first. If loading fails or the user is not its
		// manager, the answer falls back to the membership lookup.
		if (includeManager)
		{
			Project project = new Project();
			new ProjectDB().load(ctx, projectId, project);
			if (project.isLoaded() && project.isProjectManager(userId, false))
			{
				return true;
			}
		}
		// Membership means findProjectUserMembersOfUser found at least one row for this user and
		// project.
		return !findProjectUserMembersOfUser(ctx, userId, projectId, true).isEmpty();
	}

	/**
	 * Loads the projects (not deleted) of a user: those it is a member of in person, with
	 * viaGroups also those of its groups, each once (so distinct changes nothing). Projects it only
	 * manages are no membership. Sorted by project name.
	 */
	public boolean getProjectsByMember(AppContext ctx, String userId, Vector<ProjectView> projectList, Vector<Criteria> filterList,
			boolean viaGroups, boolean distinct, int projectSorting) throws SQLException, Exception
	{
		// Builds one query over Projects with an IN subquery for direct memberships and, with
		// viaGroups, an OR-ed subquery for group memberships. Each project row is selected once,
		// so a project reached both ways appears once.
		StringBuilder sql = new StringBuilder("SELECT p.ID FROM webcenter.Projects p WHERE p.Deleted = 0 AND (p.ID IN (SELECT Project_Id FROM webcenter.")
				.append(TABLENAME).append(" WHERE User_ID = ? AND Deleted = 0)");
		if (viaGroups)
		{
			sql.append(" OR p.ID IN (SELECT pgm.Project_Id FROM webcenter.Project_Group_Members pgm JOIN webcenter.Users_in_Group uig ")
					.append("ON uig.Group_Id = pgm.Group_Id WHERE uig.User_Id = ? AND uig.Deleted = 0 AND pgm.Deleted = 0)");
		}
		// The closing parenthesis ends the condition opened after Deleted = 0, so the OR branch
		// cannot bypass the deleted check.
		sql.append(") ORDER BY p.ProjectName");
		List<String> projectIDs = new ArrayList<>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql.toString()))
		{
			// The running index keeps parameter positions right whether or not the group subquery
			// was added: one placeholder without viaGroups, two with it.
			int index = 1;
			ps.setString(index++, userId);
			if (viaGroups)
			{
				ps.setString(index++, userId);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					projectIDs.add(JdbcUtility.getID(rs, 1));
				}
			}
		}
		// Projects are loaded one at a time after the id query is closed. An id whose load fails
		// is left out, so projectList can be shorter than the id list but stays in name order.
		ProjectDB projectDB = new ProjectDB();
		for (String projectID : projectIDs)
		{
			Project project = new Project();
			if (projectDB.load(ctx, projectID, project))
			{
				ProjectView view = new ProjectView();
				view.setProject(project);
				projectList.add(view);
			}
		}
		return !projectList.isEmpty();
	}

	/**
	 * Loads the users (not deleted, and with activeUsersOnly not expired) that are not yet user
	 * members of the project.
	 */
	public boolean loadPotentialUserMembers(AppContext ctx, String projectId, Vector<User> userList, Vector<Criteria> filterList,
			boolean activeUsersOnly) throws SQLException, Exception
	{
		// Excludes direct memberships only, so a user who belongs to the project only through a
		// group is still listed as a candidate.
		String sql = "SELECT ID FROM webcenter.Users WHERE Deleted = 0 AND ID NOT IN (SELECT User_ID FROM webcenter." + TABLENAME
				+ " WHERE Project_Id = ? AND Deleted = 0) ORDER BY LastName";
		List<String> userIDs = new ArrayList<>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					userIDs.add(JdbcUtility.getID(rs, 1));
				}
			}
		}
		UserDB userDB = new UserDB();
		for (String userID : userIDs)
		{
			User user = new User();
			userDB.load(ctx, userID, user);
			// Same expiry rule as in getProjectUserMembers: a user with no active-until time is
			// kept.
			if (activeUsersOnly && user.getActiveUntilTimestamp() != null && user.getActiveUntilTimestamp().getTime() < System.currentTimeMillis())
			{
				continue;
			}
			userList.add(user);
		}
		return !userList.isEmpty();
	}
}
