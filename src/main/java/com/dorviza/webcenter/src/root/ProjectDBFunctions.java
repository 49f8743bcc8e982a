/*
 * Static helpers behind the stored functions of the project tables, each running its own prepared
 * statements on the given connection. They compute counters for new project and task names, count
 * group memberships, detect cycles in task masters by walking the master chain, and look up
 * document names and deleted flags. The shared helper single returns the first column of the first
 * row, and gives null when the table is missing.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stored functions of the project tables (views-projects.sql makes them H2 aliases):
 * get_highest_projectname, project_group_members_count, CHECK_CYCLIC_DEPENDENCY_WFTASK,
 * figureOutTaskName, get_doc_name_in_project, and the helpers of the project views.
 */
public class ProjectDBFunctions
{
	/**
	 * Private so the class is never instantiated; everything is static.
	 */
	private ProjectDBFunctions()
	{
	}

	/**
	 * The highest counter that follows the given name prefix in the name of a project; -1 when
	 * no project name has the prefix followed by a number. The prefix comes escaped for LIKE, with
	 * \ as escape character.
	 */
	public static long getHighestProjectName(Connection conn, String escapedPrefix) throws SQLException
	{
		// Removes the LIKE escape characters: each backslash followed by a character becomes that
		// character alone, so "ab\_c" becomes "ab_c" for the regular expression.
		String prefix = escapedPrefix.replaceAll("\\\\(.)", "$1");
		// The prefix is matched literally and without regard to case, followed by at least one
		// digit and any remainder; with prefix "P-", "p-12x" yields 12.
		Pattern counter = Pattern.compile(Pattern.quote(prefix) + "(\\d+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		long highest = -1;
		try (PreparedStatement ps = conn.prepareStatement("SELECT ProjectName FROM Projects WHERE ProjectName LIKE ? ESCAPE '\\'"))
		{
			// The escaped prefix is kept for the LIKE filter so that _ and % in it stay literal
			// characters.
			ps.setString(1, escapedPrefix + "%");
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Matcher matcher = counter.matcher(rs.getString(1));
					// Digit runs of 19 or more are skipped, so Long.parseLong never overflows; for
					// example, with "P-7" and "P-12a" the result is 12.
					if (matcher.matches() && matcher.group(1).length() < 19)
					{
						highest = Math.max(highest, Long.parseLong(matcher.group(1)));
					}
				}
			}
		}
		return highest;
	}

	/**
	 * The number of (not deleted) memberships of the group in the project.
	 */
	public static int projectGroupMembersCount(Connection conn, String projectID, String groupID) throws SQLException
	{
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM Project_Group_Members WHERE Project_Id = ? AND Group_ID = ? AND Deleted = 0"))
		{
			ps.setString(1, projectID);
			ps.setString(2, groupID);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * 1 when making masterID the master of taskID would close a cycle (the task is masterID
	 * itself or one of its masters), else 0.
	 */
	public static int checkCyclicDependencyWfTask(Connection conn, String taskID, String masterID) throws SQLException
	{
		// Ids are stored in upper case so that repeated masters are recognised whatever their
		// case, which also stops the walk if the stored chain already loops.
		Set<String> seen = new HashSet<>();
		String current = masterID;
		try (PreparedStatement ps = conn.prepareStatement("SELECT Master_ID FROM PROJECT_WCTASKS WHERE ID = ? AND Deleted = 0"))
		{
			// The walk ends on a null or blank master, on an id already seen, or on a missing row;
			// each of these means no cycle through taskID.
			while (current != null && !current.trim().isEmpty() && seen.add(current.toUpperCase()))
			{
				// The first step checks masterID itself, so making a task its own master gives 1.
				if (current.equalsIgnoreCase(taskID))
				{
					return 1;
				}
				ps.setString(1, current);
				try (ResultSet rs = ps.executeQuery())
				{
					// Moves one step up the chain to the master of the current task; a task
					// without a row, or a deleted one, ends the walk.
					current = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		return 0;
	}

	/**
	 * The highest number that follows the given name prefix in the names of the (not deleted)
	 * tasks of a project, plus one; 0 when no task name has the prefix followed by a number.
	 */
	public static long figureOutTaskName(Connection conn, String projectID, String prefix) throws SQLException
	{
		// The whole name must be the prefix followed by 1 to 18 digits, compared with case, so
		// "Task 3" counts but "Task 3b" and "task 3" do not; 18 digits always fit in a long.
		Pattern counter = Pattern.compile(Pattern.quote(prefix) + "(\\d{1,18})");
		long highest = -1;
		try (PreparedStatement ps = conn.prepareStatement("SELECT Task_Name FROM PROJECT_WCTASKS WHERE Project_ID = ? AND Deleted = 0"))
		{
			ps.setString(1, projectID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(1);
					// A null task name is read as "", which never matches.
					Matcher matcher = counter.matcher(name == null ? "" : name);
					if (matcher.matches())
					{
						highest = Math.max(highest, Long.parseLong(matcher.group(1)));
					}
				}
			}
		}
		// With "Task 3" and "Task 10" the result is 11; with no match the highest stays -1 and the
		// result is 0.
		return highest + 1;
	}

	/**
	 * The name of the document of a project document (Project_Docs row).
	 */
	public static String getDocNameInProject(Connection conn, String projectDocID) throws SQLException
	{
		return single(conn, "SELECT D.DocName FROM Project_Docs PD JOIN Documents D ON D.ID = PD.Doc_Id WHERE PD.ID = ?", projectDocID);
	}

	/**
	 * The name of the document of a document version.
	 */
	public static String getDocNameOfVersion(Connection conn, String versionID) throws SQLException
	{
		// A null version id gives null without a query.
		if (versionID == null)
		{
			return null;
		}
		return single(conn, "SELECT D.DocName FROM Doc_Version V JOIN Documents D ON D.ID = V.Doc_Id WHERE V.ID = ?", versionID);
	}

	/**
	 * 1 when the row of the table is marked deleted, 0 when it is not, null when there is no
	 * such row. Only the tables that the project views look at are accepted.
	 */
	public static Integer isDeletedIn(Connection conn, String table, String id) throws SQLException
	{
		// The table name goes into the SQL text, so only these three names are used; any other
		// table, or a null id, gives null.
		if (!table.matches("Project_Folder|Documents|Doc_Version") || id == null)
		{
			return null;
		}
		String deleted = single(conn, "SELECT Deleted FROM " + table + " WHERE ID = ?", id);
		// Both a numeric 1 and a boolean TRUE map to 1; any other stored value maps to 0.
		return deleted == null ? null : ("1".equals(deleted) || "TRUE".equalsIgnoreCase(deleted) ? 1 : 0);
	}

	/**
	 * Runs a query with one string parameter and returns the first column of the first row as a
	 * string, or null when there is no row.
	 */
	private static String single(Connection conn, String sql, String value) throws SQLException
	{
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (SQLException ex)
		{
			// The document tables belong to another part of the schema; without them there is no name.
			if (ex.getErrorCode() == org.h2.api.ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1 || ex.getErrorCode() == org.h2.api.ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1)
			{
				return null;
			}
			throw ex;
		}
	}
}
