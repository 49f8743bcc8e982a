package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Query side of project group memberships. Row loaders such as loadData come from the parent class
 * chain, and every query starts with clear() so no conditions from an earlier use of the context's
 * formatter carry over.
 */
public class ProjectGroupMemberMgrDB extends ProjectGroupMemberDB
{
	
	// Logger
	private static final Logger _logger = LogMgr.getLogger(ProjectGroupMemberMgrDB.class);

	
	/**
	 * Public method:
	 * Get a project group _member list from the database.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param groupMemberList
	 *            - the vector of project group _member object to be returned
	 * @param groupSetFilter
	 *            - the group IDs to filter by; no filtering if null or empty
	 * @return - the status indicating the success of the method
	 */
	public boolean getProjectGroupMemberListFiltered(AppContext ctx, Vector<ProjectGroupMember> groupMemberList, Vector<String> groupSetFilter)
			throws SQLException, Exception
	{

		boolean retval = false;

		// remove all existing elements within the vector to refresh the list
		groupMemberList.removeAllElements();

		// Starts empty so the log call in a catch block always has a string, even when formatting
		// fails first.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			// define the select statement
			formatter.clear();
			formatter.setView("Project_Group_MembersQ");
			// Deleted memberships, template projects and deleted projects are excluded. Without a
			// group filter, memberships of all groups are returned.
			formatter.addBooleanWhereField(false, "M_Deleted");
            formatter.addBooleanWhereField(false, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "P_Deleted");
			
            if (null != groupSetFilter && groupSetFilter.size()>0){
            	formatter.addIdSetWhereField(groupSetFilter, "M_Group_Id");
            }
            
			formatter.addOrderByField("P_ProjectName", (short) 4);

			// get formatted statement
			statementString = formatter.getStatement();

			// create JDBC statement
			s = ctx.getConnection().createStatement();

			// execute the query
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				// construct an project group member object for the current row and load the data of the current row
				ProjectGroupMember projectGroupMember = new ProjectGroupMember();
				// The status is the last row's load result. An empty result leaves it false.
				retval = loadDataFromView(rs, projectGroupMember);
				if (retval)
				{
					// set the group _member object to "clean"
					projectGroupMember.successfulUpdate();
					// add the group _member object to the group member list
					groupMemberList.addElement(projectGroupMember);
				}
			}

		}
		catch (java.sql.SQLException ex)
		{
			LogMgr.getLogger(ProjectGroupMemberMgrDB.class).logp(Level.SEVERE, null, "getProjectGroupMemberListFiltered", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger(ProjectGroupMemberMgrDB.class).logp(Level.SEVERE, null, "getProjectGroupMemberListFiltered", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				// The result set is closed before its statement. Close failures are ignored so
				// they cannot replace an exception already being thrown.
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}

		}

		return retval;
	}
	
	/**
	 * Public method:
	 * Get the IDs of the projects the given groups are members of.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param groupSetFilter
	 *            - the group IDs to filter by; no filtering if null or empty
	 * @return - the list of project IDs
	 */
	public Vector<String> getProjectIDsByGroupMemberIDs(AppContext ctx, Vector<String> groupSetFilter)
			throws SQLException, Exception
	{

		Vector<String> projectIDs =new Vector<>();

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            // define the select statement
            formatter.clear();
            formatter.setView("Project_Group_MembersQ");            
            formatter.addResultField("M_Project_Id");
            formatter.addBooleanWhereField(false, "M_Deleted");
            formatter.addBooleanWhereField(false, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "P_Deleted");
            
            if (null != groupSetFilter && groupSetFilter.size()>0){
            	formatter.addIdSetWhereField(groupSetFilter, "M_Group_Id");
            }
            // Grouping by project returns each project once, even when several of the given groups
            // are members of it.
            formatter.addGroupByField("M_Project_Id");
            
            // get formatted statement
            statementString = formatter.getStatement();

            // create JDBC statement
            s = ctx.getConnection().createStatement();

            // execute the query
            rs = s.executeQuery(statementString);

            while (rs.next())
            {
                String projectID = JdbcUtility.getString(rs, "M_Project_Id");
                projectIDs.add(projectID);              
            }

        }
        catch (java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectGroupMemberMgrDB.class).logp(Level.SEVERE, null, "getProjectIDsGroupMemberListFiltered", statementString, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            LogMgr.getLogger(ProjectGroupMemberMgrDB.class).logp(Level.SEVERE, null, "getProjectIDsGroupMemberListFiltered", statementString, ex);
            throw ex;
        }
        finally
        {
            // clean up database resources
            try
            {
                if (null != rs)
                    rs.close();
                if (null != s)
                    s.close();
            }
            catch (java.sql.SQLException e)
            {
                // ignore problems with the clean up process
            }

        }

		return projectIDs;
	}

	
	/**
	 * Get a project group member list based on a given group ID
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the group ID
	 * @param groupMemberList -
	 *            the vector of project group _member object to be returned
	 */
	public void getProjectGroupMemberListByGroup(AppContext ctx, String groupId, Vector<ProjectGroupMember> groupMemberList)
			throws SQLException, Exception
	{

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		// This reads the base table, so rows are loaded with loadData rather than the view loader.
		formatter.setView("Project_Group_Members");
		formatter.addStringWhereField(groupId, "Group_ID", (short) 1, (short) -1);
		formatter.addBooleanWhereField(false, "Deleted");

		// get the project group member list defined by the select statement
		try
		{
			getProjectGroupMemberList(ctx, formatter, groupMemberList);
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getProjectGroupMemberListByGroup", ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Private method:
	 * Get a project group _member list from the database.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param formatter
	 *            - the data selection criteria
	 * @param groupMemberList
	 *            - the vector of project group _member object to be returned
	 * @return - the status indicating the success of the method
	 */
	private boolean getProjectGroupMemberList(AppContext ctx, SqlSelectFormatter formatter, Vector<ProjectGroupMember> groupMemberList)
			throws SQLException, Exception
	{

		// The caller must fully define the formatter. The list is cleared before loading, and
		// exceptions are not logged here; they go to the caller.
		boolean retval = false;
		ProjectGroupMember projectGroupMember;

		// remove all existing elements within the vector to refresh the list
		groupMemberList.removeAllElements();

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{

			// get formatted statement
			statementString = formatter.getStatement();

			// create JDBC statement
			s = ctx.getConnection().createStatement();

			// execute the query
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				// construct an project group member object for the current row and load the data of the current row
				projectGroupMember = new ProjectGroupMember();
				retval = loadData(rs, projectGroupMember);
				if (retval)
				{
					// set the group _member object to "clean"
					projectGroupMember.successfulUpdate();
					// add the group _member object to the group member list
					groupMemberList.addElement(projectGroupMember);
				}
			}

		}
		finally
		{
			// clean up database resources
			try
			{
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}

		return retval;
	}

	/**
	 * Get a list of members for a given project. Both are assigned via the ProjectGroupMember class.
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param projectId -
	 *            the project ID
	 * @param groupMemberList -
	 *            the vector of project group members to be returned
	 * @param uniqueMemberGroups -
	 *            the vector of distinct member groups to be returned
	 * @return - the status indicating the success of the method
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean getProjectGroupMembers(AppContext ctx, String projectId, Vector<ProjectGroupMember> groupMemberList,
			Vector<Group> uniqueMemberGroups, Vector<Criteria> filterList, boolean order) throws SQLException, Exception
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (filterList != null && filterList.size() > 0) {
        	Filter filter = new Filter();
            filter.buildWhereClause(formatter, filterList);
        }
		formatter.addStringWhereField(projectId, "M_Project_Id", (short) 1, (short) -1);
		if (order) {
            formatter.addOrderByField("G_GroupName", (short) 4);
        }
		try
		{

			// get formatted statement
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectGroupMember projectGroupMember = null;
			Group group = null;
			
			// initialize and clean the return vectors
			if (groupMemberList == null)
				groupMemberList = new Vector<ProjectGroupMember>();
			else
				groupMemberList.removeAllElements();
			if (uniqueMemberGroups == null)
				uniqueMemberGroups = new Vector<Group>();
			else
				uniqueMemberGroups.removeAllElements();
			
			// load the unique lists of group members and groups
			Vector<String> processedGroupIDs = new Vector<String>(5,5);
			while (rs.next())
			{
				// construct an project group member object for the current row and load the data of the current row
				projectGroupMember = new ProjectGroupMember();
				group = new Group();
				retval = loadDataFromView(rs, projectGroupMember, group);
				if (retval)
				{
					// set the group member object for the current row to "clean"
					projectGroupMember.successfulUpdate();
					group.successfulUpdate();
					// add the group member object to the group member list
					groupMemberList.addElement(projectGroupMember);
					
					// avoid adding duplicate entries to the group list
					if (!processedGroupIDs.contains(group.getObjectID()))
					{
						uniqueMemberGroups.add(group);
						processedGroupIDs.add(group.getObjectID());
					}
				}
			}
			
			// determine whether at least one record was loaded
			if (groupMemberList.size() > 0 && uniqueMemberGroups.size() > 0)
				retval = true;
			else
				retval = false;
			
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectGroupMembers", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return retval;
	}

	/**
	 * Public method:
	 * Get a list of members with their roles for a given project. Rows with an already loaded member ID are skipped.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param projectId
	 *            - the project ID
	 * @param groupMemberViewList
	 *            - the vector of group member views based on the project and role id
	 * @return - the status indicating the success of the method
	 */
	public boolean getProjectGroupMembersWithRoles(AppContext ctx, String projectId, Vector<ProjectGroupMemberView> groupMemberViewList,
			Vector<Criteria> filterList, boolean order) throws SQLException
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (filterList != null && filterList.size() > 0)
		{
			// Category 1 filters need user columns. The joins multiply each membership row by the
			// users in its group, which is why rows are de-duplicated by M_Id below.
			if (Criteria.containsCategoryFilter(filterList,1))
			{
				formatter.addJoin("Users_In_Group","Users_In_Group", "Group_MembersQ.M_Group_Id","Group_Id", (short) 1);
				// This join depends on the Users_In_Group join above, so the order of the two
				// joins matters.
				formatter.addJoin("Users","Users", "Users.ID","User_Id", (short) 1);
			}
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		formatter.addStringWhereField(projectId, "M_Project_Id", (short) 1, (short) -1);
		formatter.addBooleanWhereField(false, "M_Deleted");
		if (order)
		{
			formatter.addOrderByField("G_GroupName", (short) 4);
		}
		try
		{
			// get formatted statement
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// remove all existing elements within the vector to refresh the list
			groupMemberViewList.removeAllElements();

			ProjectGroupMemberView projectGroupMemberView = null;
			
			HashSet<String> loadedMembers = new HashSet<String>();
			while (rs.next())
			{
				// construct a project group member view for the current row, load its data and add it to the list
				projectGroupMemberView = new ProjectGroupMemberView();
				// we have to prevent adding duplicate entries
				// we have to check for duplicate entries M_ID, not the combination group-user
				// if M_ID is repeated, we should avoid adding the row
				String mID = JdbcUtility.getID(rs, "M_Id");
				// Only the first row per M_Id is considered. The ID is recorded even when loading
				// fails, so repeated rows of that member are not retried.
				if (!loadedMembers.contains(mID))
				{
					retval = loadProjectGroupMemberViewData(rs, projectGroupMemberView);
					if (retval)
					{
						groupMemberViewList.addElement(projectGroupMemberView);
						retval = true;
					}
					loadedMembers.add(mID);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectGroupMembersWithRoles", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		// The status is the outcome of the last distinct row's load. An empty result leaves it
		// false.
		return retval;
	}
	
	/**
	 * Public method:
	 * Get a list of members for a given project.
	 * 
	 * @param fh - 
	 *            the fetchHandler for bulkloading
	 * @param webCenterContext -
	 *            the Webcenter context
	 * @param projectID -
	 *            the project ID
	 * @return - the fetch result holding the group member views of the project
	 */
	public FetchResult<Vector<ProjectGroupMemberView>> getProjectGroupMembersWithRoles(FetchHandler fh, AppContext webCenterContext,
			String projectID, boolean order)
	{
		return fh.requestItem(webCenterContext, projectID, new getProjectGroupMembersWithRolesFetcher(order));
	}

	/**
	 * Loads group member views for many projects with one statement. Whether results are ordered
	 * is part of the fetcher's identity.
	 */
	public class getProjectGroupMembersWithRolesFetcher implements
			Fetcher<AppContext, String, Vector<ProjectGroupMemberView>>
	{

		private boolean order;

		public getProjectGroupMembersWithRolesFetcher(boolean order)
		{
			this.order = order;
		}

		@Override
		public String getBulkIdentifier()
		{
			// Appending the order flag keeps ordered and unordered requests in separate batches,
			// since they build different statements.
			return this.getClass().getName() + order;
		}

		@Override
		public Map<String, Vector<ProjectGroupMemberView>> load(AppContext ctx, List<String> projectIds) throws Exception
		{

			Map<String, Vector<ProjectGroupMemberView>> result = new HashMap<String, Vector<ProjectGroupMemberView>>();

			// preload result. This guarantees, there are empty vectors for all project ids, even with no actual value
			for (String projecId : projectIds)
			{
				result.put(projecId, new Vector<ProjectGroupMemberView>());
			}

			// define the select statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Group_MembersQ");
			// One statement covers every project ID requested in this batch.
			formatter.addIdSetWhereField(projectIds, "M_Project_Id");
			formatter.addBooleanWhereField(false, "M_Deleted");
			if (order)
			{
				formatter.addOrderByField("G_GroupName", (short) 4);
			}
			String statementString = formatter.getStatement();

			// execute the query
			try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(statementString))
			{
				ProjectGroupMemberView projectGroupMemberView = null;
				
				// This set spans all projects of the batch, so a member ID is taken once across
				// the whole result.
				HashSet<String> loadedMembers = new HashSet<String>();
				while (rs.next())
				{
					// construct a project group member view for the current row, load its data and add it to the
					// list of its project
					projectGroupMemberView = new ProjectGroupMemberView();
					// we have to prevent adding duplicate entries
					// we have to check for duplicate entries M_ID, not the combination group-user
					// if M_ID is repeated, we should avoid adding the row
					String mID = JdbcUtility.getID(rs, "M_Id");
					if (!loadedMembers.contains(mID))
					{
						if (loadProjectGroupMemberViewData(rs, projectGroupMemberView))
						{
							// The lookup needs the row's project ID to equal one of the requested
							// strings exactly. The ID set filter above limits rows to those
							// projects.
							result.get(projectGroupMemberView.getProjectID()).add(projectGroupMemberView);
						}
						loadedMembers.add(mID);
					}
				} // each item of result set

			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, null, "getProjectGroupMembersWithRoles", statementString, ex);
				throw ex;
			}
			return result;
		}
	}


	/**
	 * Public method:
	 * Get a list of members for a list of project group member IDs.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param memberIDList
	 *            - the vector of project group _member IDs
	 * @param groupMemberViewList
	 *            - the group member view list to be retrieved; this is an OUT parameter of the method
	 * @return status
	 */
	public boolean getProjectGroupMembersWithRolesByIDs(AppContext ctx, Vector<String> memberIDList,
			Vector<ProjectGroupMemberView> groupMemberViewList) throws SQLException
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// Null or empty input returns false at once and leaves the output list untouched.
		if (VectorUtils.isEmptyOrNull(memberIDList))
			return retval;

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");		
		formatter.addIdSetWhereField(memberIDList, "M_Id");
		formatter.addBooleanWhereField(false, "M_Deleted");

		try
		{

			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// remove all existing elements within the vector to refresh the list
			groupMemberViewList.removeAllElements();

			ProjectGroupMemberView projectGroupMemberView = null;
			while (rs.next())
			{
				// construct a project group member view for the current row, load its data and add it to the list
				projectGroupMemberView = new ProjectGroupMemberView();
				retval = loadProjectGroupMemberViewData(rs, projectGroupMemberView);
				if (retval)
				{
					groupMemberViewList.addElement(projectGroupMemberView);
					retval = true;
				}
			}

		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectGroupMembersWithRoles", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}

		return retval;
	}
	
	
	/**
	 * Get the group _member list for all the project roles for the given project.
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param projectId -
	 *            the project ID
	 * @param roleList -
	 *            the vector of group _member views based on the project and role id
	 * @return - the status indicating the success of the method
	 */
	public boolean getProjectRoleMembers(AppContext ctx, String projectId, Vector<ProjectGroupMemberView> roleList) throws Exception
	{
		return getProjectRoleMembers(ctx, projectId, roleList, null);
	}
	
	/**
	 * Public method:
	 * Get the role members for a given project.
	 * 
	 * @param fh - 
	 *            the fetchHandler for bulkloading
	 * @param ctx -
	 *            the Webcenter context
	 * @param projectId -
	 *            the project ID
	 * @return - the fetch result holding the role member views of the project
	 */
	public FetchResult<Vector<ProjectGroupMemberView>> getProjectRoleMembers(FetchHandler fh, AppContext ctx, String projectId)
	{
		return fh.requestItem(ctx, projectId, new GetProjectRoleMembersFetcher());
	}

	/**
	 * Loads role members for many projects with one statement. Unlike the members fetcher, rows
	 * are not de-duplicated by M_Id.
	 */
	public class GetProjectRoleMembersFetcher implements Fetcher<AppContext, String, Vector<ProjectGroupMemberView>>
	{

		@Override
		public String getBulkIdentifier()
		{
			// The statement depends only on the project IDs, so the class name alone identifies
			// the batch.
			return this.getClass().getName();
		}

		@Override
		public Map<String, Vector<ProjectGroupMemberView>> load(AppContext ctx, List<String> projectIds) throws SQLException
		{

			Map<String, Vector<ProjectGroupMemberView>> result = new HashMap<String, Vector<ProjectGroupMemberView>>();

			// preload result. This guarantees, there are empty vectors for all project ids, even with no actual value
			for (String projId : projectIds)
			{
				result.put(projId, new Vector<ProjectGroupMemberView>());
			}

			// define the select statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Group_MembersQ");
			formatter.addIdSetWhereField(projectIds, "M_Project_Id");
			formatter.addBooleanWhereField(true, "G_IsRole");
			formatter.addBooleanWhereField(false, "M_Deleted");
			formatter.addOrderByField("G_GroupName");
			String statementString = formatter.getStatement();

			// execute the query
			try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(statementString))
			{
				while (rs.next())
				{
					ProjectGroupMemberView groupMemberView = new ProjectGroupMemberView();
					if (loadProjectGroupMemberViewData(rs, groupMemberView))
					{
						// Rows come only from the requested projects, so the preloaded map has a
						// vector for each of them.
						result.get(groupMemberView.getProjectID()).addElement(groupMemberView);
					}
				}// each row

			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, null, "getProjectRoleMembers", statementString, ex);
				throw ex;
			}
			return result;
		}

	}
	
	/**
	 * Get the group _member list for all the project roles for the given project. The list can be additionally filtered.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param projectId
	 *            - the project ID
	 * @param roleList
	 *            - the vector of group _member views based on the project and role id
	 * @param filterList
	 *            - the filters which must match the roles
	 * 
	 * @return - the status indicating the success of the method
	 */
	public boolean getProjectRoleMembers(AppContext ctx, String projectId, Vector<ProjectGroupMemberView> roleList, Vector<Criteria> filterList) throws SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		formatter.addStringWhereField(projectId, "M_Project_Id", (short) 1, (short) -1);
		formatter.addBooleanWhereField(true, "G_IsRole");
		formatter.addBooleanWhereField(false, "M_Deleted");
		formatter.addOrderByField("G_GroupName");

		try
		{
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// remove all existing elements within the vector to refresh the list
			roleList.removeAllElements();

			ProjectGroupMemberView projectGroupMemberView = null;
			// loop to retrieve the role and add each role to group _member view list
			while (rs.next())
			{
				// construct a project group _member view object for the current row and load the data of the current row
				// add the project role to group _member view object to the role list
				projectGroupMemberView = new ProjectGroupMemberView();
				retval = loadProjectGroupMemberViewData(rs, projectGroupMemberView);
				if (retval)
				{
					roleList.addElement(projectGroupMemberView);
				}
			}

		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectRoleMembers", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}

		return retval;
	}

	public boolean loadPotentialGroupMembers(AppContext ctx, String projectId, Vector<Group> groupList, Vector<Criteria> filterList)
			throws SQLException, Exception
	{
		// Groups are appended to the caller's list without clearing it. The status below also
		// counts entries that were already there.
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		CallableStatement cs = null;
		String statementString = "";
		Group group = null;
		GroupDB groupDB = new GroupDB();
		try
		{
			// define the select statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			if (StringUtils.checkForValue(projectId))
			{
				// The function is prepared once and run once per group. The project stays fixed in
				// parameter 2, and only the group in parameter 3 changes inside the loop.
				String functionString = "{? = call project_group_members_count(?,?)}";
				cs = ctx.getConnection().prepareCall(functionString);
				cs.registerOutParameter(1, java.sql.Types.INTEGER);
				cs.setString(2, projectId);
			}
			
			
			formatter.setView("Groups");
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addOrderByField("GroupName", (short) 4);
			
			// get formatted statement
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				// construct a group object for the current row and load the data of the current row;
				// add the group to the list if it is not yet a member of the project
				group = new Group();
				if (groupDB.loadData(rs, group))
				{
					int countGroups=0;										
					// Without a project ID the callable statement is never created. The count then
					// stays 0, so every non-deleted group that matches the filters is listed.
					if (StringUtils.checkForValue(projectId))
					{
						cs.setString(3, group.getObjectID());
						cs.execute();
						countGroups = cs.getInt(1);
					}
					// Only groups with no membership count for this project are potential members.
					if (countGroups == 0)
					{
						groupList.addElement(group);
					}
				}

			}
			// determine whether at least one record was loaded
			if (groupList.size() > 0)
				retval = true;
			else
				retval = false;

		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "loadPotentialGroupMembers", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, null, "loadPotentialGroupMembers", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
				if (cs != null)
					cs.close();
			}
			catch (SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return retval;
	}


	/**
	 * Returns all projects that are assigned to a member
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the id of the group of interest
	 * @param projectList -
	 *            the vector with the resulting project list
	 * @param filterList -
	 *            the criterias by which the result should be filtered
	 * @param projectSorting -
	 *            the sort order of the projects; unknown values sort by project name
	 * @return - true or false depending if data was loaded or not
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean getProjectsByMember(AppContext ctx, String groupId, Vector<ProjectView> projectList, Vector<Criteria> filterList, int projectSorting)
			throws SQLException, Exception
	{
		// -1 means no limit, and false keeps every membership row of the group.
		return getProjectsByMember(ctx,groupId, projectList, filterList, projectSorting, -1, false);
	}

	/**
	 * Returns all projects that are assigned to a member
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the id of the group of interest
	 * @param projectList -
	 *            the vector with the resulting project list
	 * @param filterList -
	 *            the criterias by which the result should be filtered
	 * @param maxCount -
	 *            the maximum number of projects to return; no limit if not positive
	 * @return - true or false depending if data was loaded or not
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean getProjectsByMember(AppContext ctx, String groupId, Vector<ProjectView> projectList, Vector<Criteria> filterList, int projectSorting,
			int maxCount, boolean distinct) throws SQLException, Exception
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// sort: odd values sort ascending, even values descending
		String orderBy, orderBy2 = null;
		boolean isText = false;
		short ascOrDesc = 0;
		int i = projectSorting;
		// Codes run 1 to 14 in pairs over the same column, and every even code sets the descending
		// flag. For example, 8 sorts by U_UserName and then G_GroupName, both descending. Any
		// other value, including 0 and negatives, sorts by project name ascending.
		switch (i)
		{
			case 1:
				orderBy = "P_ProjectName";
				isText = true;
				break;
				
			case 2:
				orderBy = "P_ProjectName";
				ascOrDesc = 1;
				isText = true;
				break;

			case 3:
				orderBy = "P_Description";
				isText = true;
				break;
				
			case 4:
				orderBy = "P_Description";
				ascOrDesc = 1;
				isText = true;
				break;

			case 5:
				orderBy = "P_Status_id";
				break;
				
			case 6:
				orderBy = "P_Status_id";
				ascOrDesc = 1;
				break;

			case 7:
				orderBy = "U_UserName";
				orderBy2 = "G_GroupName";
				isText = true;
				break;	
				
			case 8:
				orderBy = "U_UserName";
				orderBy2 = "G_GroupName";
				ascOrDesc = 1;
				isText = true;
				break;

			case 9:
				orderBy = "P_Created_Date";
				break;
				
			case 10:
				orderBy = "P_Created_Date";
				ascOrDesc = 1;
				break;

			case 11:
				orderBy = "P_Modified_date";
				break;
				
			case 12:
				orderBy = "P_Modified_date";
				ascOrDesc = 1;
				break;

			case 13:
				orderBy = "P_Due_Date";
				break;
				
			case 14:
				orderBy = "P_Due_Date";
				ascOrDesc = 1;
				break;
				
			default:
				orderBy = "P_ProjectName";
				ascOrDesc = 0;
		}
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		final String subStatement;
		if (distinct)
		{
			// sub query restricting the result to one row per project
			formatter.clear();
			formatter.setView("Project_Group_Members");
			formatter.addResultField("ID", (short) 11);
			formatter.addIdWhereField(groupId, "Group_ID", (short) 1);
			formatter.addColumnWhereField("Project_Id", "M_Project_Id");
			// The sub statement is correlated through Project_Id = M_Project_Id. Because it is
			// compared with M_Id by "=", it must yield a single value per project, which leaves
			// one membership row per project in the outer result.
			subStatement = "M_Id=(" + formatter.getStatement() + ")";
		}
		else
		{
			subStatement = null;
		}
		
		// define the select statement
		formatter.clear();
		formatter.setView("Project_Group_MembersQ");
		formatter.addStringWhereField(groupId, "M_Group_Id", (short) 1, (short) -1);
		formatter.addBooleanWhereField(false, "M_Deleted");
		formatter.addBooleanWhereField(false, "P_IsTemplate");
		formatter.addBooleanWhereField(false, "P_Deleted");
		formatter.addBooleanWhereField(false, "M_Deleted");
		// When distinct is false, subStatement is null and no extra condition is added.
		if (StringUtils.checkForValue(subStatement))
		{
			formatter.addStatementWhereField(subStatement);
		}
		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		// Text columns and non-text columns (status, dates) are passed with different order modes.
		// The secondary key always follows the primary key's direction.
		if (isText)
		{
			formatter.addOrderByField(orderBy, (short) 4, ascOrDesc);
			if (orderBy2 != null)
				formatter.addOrderByField(orderBy2, (short) 4, ascOrDesc);
		}
		else
		{
			formatter.addOrderByField(orderBy, (short) -1, ascOrDesc);
			if (orderBy2 != null)
				formatter.addOrderByField(orderBy2, (short) -1, ascOrDesc);
		}

		try
		{
			// get formatted statement
			statementString = formatter.getPagedStatement(0, maxCount);
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectView projView = null;
			projectList.removeAllElements();
			int nrLoaded = 0;
			// A maxCount of zero or less means no limit. Only rows that load successfully count
			// toward the cap, so maxCount 10 yields at most 10 projects.
			while (rs.next() && (maxCount <= 0 || nrLoaded < maxCount))
			{
				projView = new ProjectView();
				if ((retval = ProjectDB.loadProjectViewWithPM(rs, projView)))
				{
					projectList.addElement(projView);
					nrLoaded++;
				}
			}
			// determine whether at least one record was loaded

			if (projectList.size() > 0)
				retval = true;
			else
				retval = false;

		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getProjectsByMember", statementString, ex);
			throw ex;
		}

		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		
		return retval;
	}

	/**
	 * Get a total number of projects that user _member is belong to
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupID -
	 *            the ID of the group
	 * @param filterList -
	 *            list of filter parameters
	 * @return int - total projects that user _member is belong to
	 * @throws SQLException
	 * @throws Exception
	 */
	public int getTotalProjectsGroupMember(AppContext ctx, String groupID, Vector<Criteria> filterList) throws SQLException, Exception
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		int totalGroups = 0;

		try
		{
			// define the select statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Group_MembersQ");
			formatter.addStringWhereField(groupID, "M_Group_Id", (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "M_Deleted");
			formatter.addBooleanWhereField(false, "P_IsTemplate");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false, "M_Deleted");

			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			// The first column of the first row is read as the total, and the total stays 0 if no
			// row comes back.
			formatter.addResultField("P_Id", (short) 15);
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				totalGroups = JdbcUtility.getInt(rs, 1);
			}

		}
		catch (java.sql.SQLException ex)
		{
			_logger.logp(Level.SEVERE, "FavoriteProjectMgrDB", "getTotalProjectsMember", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "FavoriteProjectMgrDB", "getTotalProjectsMember", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}

		}

		return totalGroups;

	}

	/**
	 * Get group member count for a project
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param projectId -
	 *            the ID of the project
	 * @return int - number of project-group memebers
	 * @throws Exception
	 * @throws SQLException
	 */
	public int getProjectGroupMembersCount(AppContext ctx, String projectId) throws SQLException, Exception
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		int totalGroups = 0;
		
		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("project_user_group_memebersQ");
		// Same pattern: a single aggregate value, or 0 when no row is returned.
		formatter.addResultField("G_Id", (short) 15);
		formatter.addStringWhereField(projectId, "P_Id", (short) 1, (short) -1);
		try
		{
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				totalGroups = JdbcUtility.getInt(rs, 1);
			}

		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getProjectGroupMembersCount", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}

		}
		return totalGroups;

	}

	/**
	 * Get a vector list of User objects which belongs to project group members.
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param projectId -
	 *            the ID of the project
	 * @param groupIDs -
	 *            the group IDs to filter by; no filtering if null or empty
	 * @param filterList -
	 *            a vector of filter info
	 * @return - the users with the groups they are members of
	 * @throws Exception
	 * @throws SQLException
	 */
	public Vector<User> getProjectInheritedUserInGroupMembers(AppContext ctx, String projectId, Vector<String> groupIDs, Vector<Criteria> filterList)
			throws SQLException, Exception
	{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<User> memberList = new Vector<User>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("project_user_group_memebersQ");
		formatter.setDistinct(true);
		formatter.addStringWhereField(projectId, "P_Id", (short) 1, (short) -1);
		if (groupIDs != null && groupIDs.size() > 0)
		{
			formatter.addIdSetWhereField(groupIDs, "G_Id");
		}
		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		// Rows are merged into users by comparing each row's user ID with the previous row's. That
		// only works while all rows of one user are adjacent, so U_Id has to stay the first sort
		// key.
		formatter.addOrderByField("U_Id", (short) -1);
		formatter.addOrderByField("G_Id", (short) -1);
		try
		{
			// get formatted statement
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// rows are ordered by user, so consecutive rows of the same user are merged into one user object
			UserInGroupDB userGroupDB = new UserInGroupDB();
			UserInGroup userMember = null;
			User user = new User();
			String saveUserID = "";
			int rowCount = 0;
			while (rs.next())
			{
				rowCount++;
				userMember = new UserInGroup();
				userGroupDB.loadDataFromView(rs, userMember);
				String curUserID = userMember.getUserID();
				if (rowCount == 1)
				{
					// The first row only starts the running user object. Nothing is added to the
					// result until a row for a different user shows up.
					saveUserID = curUserID;
					loadUserObject(user, userMember);
					continue;
				}

				// User IDs are compared ignoring case. Rows whose IDs differ only in letter case
				// count as the same user.
				if (saveUserID.equalsIgnoreCase(curUserID))
				{
					user._GroupList.add(userMember);
				}
				else
				{
					// The running `user` object is cleared and reused for the next user, so a copy
					// is what goes into the result list.
					User cloneUser = new User();
					cloneUser = user.clone();
					cloneUser._GroupList.addAll(user.getGroupList());
					memberList.addElement(cloneUser);
					saveUserID = curUserID;
					loadUserObject(user, userMember);
				}
			}

			// After the loop, the last user is still held only in the reused object and has not
			// yet been added. The row count check keeps an empty result from producing a user with
			// no data.
			if (rowCount > 0)
			{
				User cloneUser = new User();
				cloneUser = user.clone();
				cloneUser._GroupList.addAll(user.getGroupList());
				memberList.addElement(cloneUser);
			}

		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getProjectInheritedUserInGroupMembers", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return memberList;
	}

	/**
	 * Return number of projects that are potential assigned to a group
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the id of the group of interest
	 * @param filterList -
	 *            the criterias by which the result should be filtered
	 * @return - number of potential projects
	 * @throws Exception
	 * @throws SQLException
	 */
	public int countPotentialGroupProjects(AppContext ctx, String groupId, Vector<Criteria> filterList) throws SQLException, Exception
	{
		String statementString = buildPotentialGroupProjects(ctx, groupId, filterList, true);
		Statement s = null;
		ResultSet rs = null;
		int projectCount = 0;
		try
		{
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				projectCount = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (java.sql.SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "countPotentialGroupProjects", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "countPotentialGroupProjects", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}

		}
		return projectCount;
	}

	/**
	 * private helper method to build a query to load projects that are potential assigned to a group.
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the id of the group of interest
	 * @param filterList -
	 *            the criterias by which the result should be filtered
	 * @param isCountOnly -
	 *            false to load an object list, true to only get the number of objects
	 * @return - the query
	 */
	private String buildPotentialGroupProjects(AppContext ctx, String groupId, Vector<Criteria> filterList, boolean isCountOnly)
	{
		// build subquery to check if a group is already assigned to a project
		String statementString = "";
		SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
		helpFormatter.clear();
		helpFormatter.addResultField("Project_Id");
		helpFormatter.setView("Project_Group_Members");
		helpFormatter.addIdWhereField(groupId, "Group_ID", (short) 1);
		helpFormatter.addBooleanWhereField(false, "Deleted");
		String subStatementString = helpFormatter.getStatement();
		// Comparing Project_Id with the outer P_Id turns this into a correlated sub query for the
		// NOT EXISTS below. The " and " suffix relies on the formatted statement already having a
		// WHERE clause, which the Group_ID and Deleted conditions provide.
		subStatementString = subStatementString + " and " + "Project_Id" + " = " + "P_Id";

		// build the query
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("ProjectsQ");

		if (isCountOnly)
		{
			// The aggregate result field is used only for counting. The list variant keeps the
			// view's full column set for loadProjectViewWithPM.
			formatter.addResultField("P_Id", (short) 9);
		}

		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}

		// exclude deleted projects
		formatter.addBooleanWhereField(false, "P_Deleted");

		// The sub statement was turned into a string before this formatter is cleared. It
		// therefore stays intact even if both formatter calls return the same object.
		statementString = formatter.getStatement();

		// generate complete query subquery
		formatter.clear();
		// Each condition is formatted alone and stripped of its select head so it can be spliced
		// into one parenthesised OR below.
		formatter.addStringWhereField("0", "P_Group_PM", (short) 1, (short) -1);
		String nonGroupPMCondition = removeSelectClause(formatter.getStatement());

		formatter.clear();
		formatter.addStringWhereField("1", "P_Group_PM", (short) 1, (short) -1);
		String groupPMCondition = removeSelectClause(formatter.getStatement());

		formatter.clear();
		formatter.addIdWhereField(groupId, "P_Manager_Id", (short) 11);
		String groupAndGroupPMIDsNotMatching = removeSelectClause(formatter.getStatement());

		// Keeps a project when P_Group_PM is "0", or when it is "1" and the P_Manager_Id condition
		// built for this group holds.
		String noGroupPMSubString = "AND (" + nonGroupPMCondition + " OR (" + groupPMCondition + " AND " + groupAndGroupPMIDsNotMatching + "))";

		// The appended text starts with AND. It relies on the main statement ending in a WHERE
		// clause, which the P_Deleted condition above guarantees. NOT EXISTS drops projects where
		// the group already has a non-deleted membership row.
		statementString = statementString + " " + noGroupPMSubString + " AND NOT EXISTS ( " + subStatementString + ") ";

		// Only the list variant is ordered. The count statement returns a single value and gets no
		// ORDER BY.
		if (!isCountOnly)
		{
			statementString = statementString + " ORDER BY " + "P_ProjectName";
		}
		return statementString;
	}

	/**
	 * Private method to remove "SELECT * FROM table WHERE" statement from query and leave only the "WHERE field = VALUE"
	 */
	private static String removeSelectClause(String statement)
	{
		// The 5 skips the keyword itself. For example, "SELECT * FROM t WHERE x = 1" gives " x =
		// 1". The search is case-sensitive and uses the first "WHERE". If there is none, indexOf
		// yields -1 and the cut starts at index 4.
		int whereIndex = statement.indexOf("WHERE") + 5;
		return statement.substring(whereIndex);
	}
	
	/**
	 * Return a list of projects that are potential assigned to a group
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param groupId -
	 *            the id of the group of interest
	 * @param projectList -
	 *            the vector with the resulting project list
	 * @param filterList -
	 *            the criterias by which the result should be filtered
	 * @param maxCount -
	 *            the maximum number of projects to return; 0 for no limit
	 * @return - true or false depending if data was loaded or not
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean loadPotentialGroupProjects(AppContext ctx, String groupId, Vector<ProjectView> projectList, Vector<Criteria> filterList, int maxCount)
			throws SQLException, Exception
	{
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		try
		{
			// build the query
			statementString = buildPotentialGroupProjects(ctx, groupId, filterList, false);

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectView object = null;
			int nrLoaded = 0;
			while (rs.next() && (maxCount == 0 || nrLoaded < maxCount))
			{
				object = new ProjectView();
				if ((retval = ProjectDB.loadProjectViewWithPM(rs, object)))
				{
					projectList.add(object);
					nrLoaded++;
				}
			}
			// determine whether at least one record was loaded
			if (projectList.size() > 0)
			{
				retval = true;
			}
			else
			{
				retval = false;
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "loadPotentialGroupProjects", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "loadPotentialGroupProjects", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}

		}
		return retval;
	}
	
	/**
	 * Get a list of direct and indirect groups for a given user (assigned to a project)
	 * 
	 * @param ctx -
	 *            the Webcenter context
	 * @param userId -
	 * 			the user id
	 * @param projectId -
	 *            the project ID
	 * @return - the vector of group ID's that are assigned to the user for the project
	 * @throws SQLException
	 * @throws Exception
	 */
	public Vector<String> getProjectIndirectGroupMembersByUserId(AppContext ctx, 
	            String projectId, String userId) throws SQLException, Exception
	{
		// Arguments come in the order project ID, then user ID. Distinct keeps each group ID once,
		// however many paths link the user to it.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<String> groupIDList = new Vector<String>();

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("project_user_group_IDsQ");
		formatter.setDistinct(true);

		formatter.addResultField("G_Id");
		formatter.addStringWhereField(projectId, "P_Id", (short) 1, (short) -1);
		formatter.addStringWhereField(userId, "U_Id", (short) 1, (short) -1);

		try
		{
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);			

			while (rs.next())
			{
				// add the group ID of the current row to the list of user group IDs for the project
				String groupID = JdbcUtility.getID(rs, "G_Id");
				groupIDList.add(groupID);
			}

		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getProjectGroupMembersWithUsers", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return groupIDList;
	}

	/**
	 * Clears the target user and fills it from the membership row. The row's membership becomes
	 * the first entry of the group list, and the user is always marked as not deleted.
	 */
	private void loadUserObject(User user, UserInGroup member)
	{
		user.clear();
		user.setObjectID(member.getUserID());
		user.setFirstName(member.getUserFirstName());
		user.setLastName(member.getUserLastName());
		user.setName(member.getUserName());
		user.setDeleted(false);
		user.setActiveUntilTimestamp(member.getUser().getActiveUntilTimestamp());
		user._GroupList.add(member);
	}
	
	/**
	 * Public static method:
	 * delete all project group member rows older than a given number of days.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param age
	 *            - the number of days older than which rows should be removed
	 * @param running
	 *            - an indicator for when this method should terminate
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// The running flag is passed through so the shared cleanup can stop early.
		BaseMgr.cleanup(ctx, age, running, "Project_Group_Members", new ProjectGroupMemberDB());
	}

	/**
	 * Public Method:
	 * This method gets all group member IDs for a given project including the indirect group members.
	 * For example we have a project "testProject1" with direct member : GroupA.
	 * GroupA has 2 sub groups : GroupB and GroupC.
	 * Then the return Vector should contain 3 IDs :
	 * 1. GroupA
	 * 2. GroupB
	 * 3. GroupC
	 * 
	 * @param ctx: holding all project data.
	 * @param projectID: the ID of the project for which the method returns the members.
	 * @return Vector<String>: all member group IDs.
	 * @throws SQLException.
	 */	
	public Vector<String> getAllGroupMembers(AppContext ctx, String projectID) throws SQLException
	{
		// this is the vector which will return all group IDs including the indirect members.
		Vector<String> groupMemberIDs = new Vector<String>();
		
		// define the select statement
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			// create a formatter.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			// select the view.
			formatter.setView("Project_all_group_membersQ");
			// select the group IDs.
			formatter.addResultField("G_Id");
			// set the "where" clause.
			formatter.addIdWhereField(projectID, "P_Id", (short) 1);
			// get the statement from the formatter.
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// clear all elements in the return list.
			groupMemberIDs.clear();
			// create a variable for holding the current group ID.
			String curGroupID = null;
			while (rs.next())
			{
				curGroupID = "";
				// Rows with no group ID are skipped, so the list holds only non-empty IDs.
				curGroupID = GroupDB.loadGroupIDFromView(rs);
				if (StringUtils.checkForValue(curGroupID))
					groupMemberIDs.addElement(curGroupID);
			}
		}
		catch (SQLException e)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupMemberMgrDB", "getAllGroupMembers", statementString, e);
			throw e;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return groupMemberIDs;
	}	

	/**
	 * Public Method:
	 * Method checks if the group with groupID is a direct or indirect
	 * member of the project with projectID.
	 * If the includeManager is true, the method will also check the project manager.
	 * 
	 * @param ctx: general database context.
	 * @param projectID: ID of the tested project
	 * @param groupID: the ID of the group, for which the method has to check if it is
	 * direct or indirect member of the project or a project manager.
	 * @param includeManager: true, if the method also has to see the project manager as a
	 * member of the project, otherwise false.
	 * @return true, if the group is a member of the project.
	 * @throws SQLException.
	 */	
	public boolean isGroupProjectMember(AppContext ctx, String projectID, String groupID, boolean includeManager) throws SQLException
	{
		// if the groupID or the project ID are not set return false.
		if (!(StringUtils.checkForValue(groupID) && StringUtils.checkForValue(projectID)))
			return false;

		// The manager counts as a member only when the project has a group as its manager. IDs are
		// compared ignoring case.
		if (includeManager)
		{
			// get the project in order to determine the manager.
			ProjectDB projDB = new ProjectDB();
			Project project = new Project();
			projDB.load(ctx, projectID, project);
			if (project != null)
			{
				// if the project group PM exists and the group ID is the ID of this group,
				// then the group is a member of the project.
				if (project.isGroupPM() && groupID.equalsIgnoreCase(project.getManagerID()))
					return true; 
			}
		}

		// This is a linear scan over the direct and indirect member IDs, compared ignoring case.
		Vector<String> memberIDList = getAllGroupMembers(ctx, projectID);		
		if(memberIDList != null)
		{
			for(String memberID : memberIDList)
			{
				if(groupID.equalsIgnoreCase(memberID))
					return true;
			}
		}	
		return false;
	}
	
	/**
	 * Public Method - bulkloading method:
	 * Method returns the group IDs of groups which are assigned to the given role in the project,
	 * each together with its user assignee ID.
	 * 
	 * @param fh - the fetchHandler for bulkloading
	 * @param ctx - general database context.
	 * @param projectId - ID of the tested project
	 * @param roleGroupID - the ID of the role
	 * @return the pairs of group ID and user assignee ID (null if there is no user assignee)
	 */
	public FetchResult<Vector<Pair<String, String>>> loadProjectGroupIDsAssignedToRole(FetchHandler fh, 
			AppContext ctx, String projectId, String roleGroupID)
	{
		return fh.requestItem(ctx, new Pair<String, String>(projectId, roleGroupID), 
				new loadProjectGroupIDsAssignedToRoleFetcher());
	}

	/**
	 * The key is the pair (project ID, role ID). The value lists pairs of (group ID, user assignee
	 * ID or null).
	 */
	private class loadProjectGroupIDsAssignedToRoleFetcher implements Fetcher<AppContext, Pair<String, String>, Vector<Pair<String, String>>>
	{	
		@Override
		public String getBulkIdentifier()
		{
			return this.getClass().getName();
		}
		
		@Override
		public Map<Pair<String, String>, Vector<Pair<String, String>>> load(AppContext ctx, List<Pair<String, String>> ids)
				throws Exception
		{
			String statementString = "";
			Statement s = null;
			ResultSet rs = null;
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Group_Members"); 
	        // The pairs are matched on both columns together, so each row belongs to exactly one
	        // requested pair.
	        formatter.addIdTupleSetWhereField(ids, "Project_Id", "Role_ID");
	        formatter.addBooleanWhereField(false,"Deleted");

			Map<Pair<String, String>, Vector<Pair<String, String>>> result = new HashMap<Pair<String, String>, Vector<Pair<String, String>>>();
			for (Pair<String, String> Id : ids)
			{
				// Every requested pair gets a vector, so pairs without rows return an empty list
				// rather than a missing entry.
				result.put(Id, new Vector<Pair<String, String>>());
			}

			try
	        {
				statementString = formatter.getStatement();
				
				// execute the query
				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);
				while (rs.next())
				{
					// load the project group member of the current row and add its group and user assignee
					// to the list of its project and role
					ProjectGroupMember projectGroupMember = new ProjectGroupMember();
					// The load status is not checked. Rows without a group ID are skipped by the
					// check below instead.
					loadData(rs, projectGroupMember);
					String curGroupID = projectGroupMember.getGroupMemberID();
					String curAssigneeUserId = projectGroupMember.getAssigneeID();
					if(StringUtils.checkForValue(curGroupID))
					{
						Pair<String, String> key = new Pair<String, String>(projectGroupMember.getProjectID(), projectGroupMember.getRoleID());
						// An empty assignee is turned into null, so callers only need a null check
						// for "no user assignee".
						if (!StringUtils.checkForValue(curAssigneeUserId))
						{
							curAssigneeUserId = null;
						}
						// The key built from the row must match a requested pair for this lookup
						// to find its vector.
						result.get(key).addElement(new Pair<String, String>(curGroupID, curAssigneeUserId));
					}
				}
	        }
			catch (Exception ex)
			{
				_logger.logp(Level.SEVERE, null, "getProjectGroupIDsAssignedToRole", statementString, ex);
				throw ex;
			}
	        finally
	        {
	            // clean up database resources
	            try
	            {
	                if (rs != null)
	                    rs.close();
	                if (s != null)
	                    s.close();
	            }
	            catch (java.sql.SQLException e)
	            {
	                // ignore problems with the clean up process
	            }
	        }
			
			return result;
		}
	}
	

	/**
	 * Public Method:
	 * Method returns the group IDs of groups which are assigned to the given role in the project.
	 * For each assignment with a user assignee, "_UA" followed by the user assignee ID is appended to the group ID.
	 * 
	 * @param ctx - general database context.
	 * @param projectId - ID of the tested project
	 * @param roleGroupID - the ID of the role
     * @param groupIDsWithUAIdsList - the vector to store the list of Group IDs which have the Role assigned
	 * @return true if at least one group ID was found
	 */
	public boolean getProjectGroupIDsAssignedToRole(AppContext ctx, String projectId, 
			String roleGroupID, Vector<String> groupIDsWithUAIdsList) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Group_Members");
		formatter.addStringWhereField(roleGroupID, "Role_ID", 
				(short) 1, (short) -1);
		formatter.addStringWhereField(projectId, "Project_Id", 
				(short) 1, (short) -1);
		formatter.addBooleanWhereField(false,"Deleted");
		try
		{
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// remove all existing elements within the vector to refresh the list
			groupIDsWithUAIdsList.removeAllElements();

			while (rs.next())
			{
				String curGroupID = loadSingleStringValueFromResultRow(rs, "Group_ID");
				if (StringUtils.checkForValue(curGroupID))
				{
					String potentialAssigneeUserID = loadSingleStringValueFromResultRow(rs, "Assignee_ID");
					// A row with a user assignee is encoded as group ID + "_UA" + user ID. For
					// example, group "G1" with assignee "U7" becomes "G1_UAU7". A group assigned
					// both directly and through assignees therefore appears once per row.
					if (StringUtils.checkForValue(potentialAssigneeUserID))
						curGroupID += "_UA" + potentialAssigneeUserID;	// have to append the user assignee ID to the group role assignment!
					retval = true;
					// add the current group ID to the return list
					groupIDsWithUAIdsList.add(curGroupID);
				}
			}
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectGroupIDsAssignedToRole", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return retval;
	}
	
	/**
	 * Public Method:
	 * Method returns the user IDs of all users being user assignees of assignments of a group
	 * to a given role
	 * 
	 * @param ctx - general database context.
	 * @param projectId - ID of the tested project
	 * @param roleGroupID - the ID of the role
     * @param userIDsList - the vector to store the list of user IDs
	 * @return true if at least one user assignee ID was found
	 */
	public boolean getProjectUserAssigneeIDsForGroupAssignedToRole(AppContext ctx, String projectId, 
			String roleGroupID, Vector<String> userIDsList) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// define the select statement
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Group_Members");
        formatter.addResultField("Assignee_ID");
		formatter.addStringWhereField(roleGroupID, "Role_ID", 
				(short) 1, (short) -1);
		formatter.addStringWhereField(projectId, "Project_Id", 
				(short) 1, (short) -1);
		formatter.addStringWhereField(null, "Assignee_ID",(short) 11,(short) -1);
		formatter.addBooleanWhereField(false,"Deleted");
		try
		{
			// get formatted statement
			statementString = formatter.getStatement();

			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// remove all existing elements within the vector to refresh the list
			userIDsList.removeAllElements();

			while (rs.next())
			{
				String curUserAssigneeID = loadSingleStringValueFromResultRow(rs, "Assignee_ID");
				if (StringUtils.checkForValue(curUserAssigneeID))
				{
					retval = true;
					// add the current user ID to the return list
					userIDsList.add(curUserAssigneeID);
				}
			}
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, null, "getProjectUserAssigneeIDsForGroupAssignedToRole", statementString, ex);
			throw ex;
		}
		finally
		{
			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (java.sql.SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return retval;
	}
	
	//-----------------------------------
	// HELPER METHODS FOR EXTENDED ROLE ASSIGNMENTS (e.g. "GROUPID_UAUSERID")
	//-----------------------------------
	
	/**
	 * Public static Helper Method:
	 * Method returns the Group IDs behind a list of extended Group IDs like returned
	 * by getProjectGroupIDsAssignedToRole.
	 * Supports null for groupIDsWithUAIdsList parameter.
	 * 
	 * @param groupIDsWithUAIdsList
	 * @return the distinct group IDs without user assignee extension
	 */
	public static Vector<String> returnGroupIDsFromExtendedRoleAssignmentGroupsList(Vector<String> groupIDsWithUAIdsList)
	{
		// Null or empty input yields a new empty vector, never null.
		if (VectorUtils.isEmptyOrNull(groupIDsWithUAIdsList))
			return new Vector<String>(1);
		Vector<String> resultList = new Vector<String>(groupIDsWithUAIdsList.size());
		for (String curExtendedGroupID : groupIDsWithUAIdsList)
		{
			// Everything before the first "_UA" is taken as the group ID. For example, "G1_UAU7"
			// gives "G1", and "G2" stays "G2".
			int UAExtensionIndex = curExtendedGroupID.indexOf("_UA");
			if (UAExtensionIndex > -1)
				curExtendedGroupID = curExtendedGroupID.substring(0, UAExtensionIndex);
			// Duplicates are dropped while keeping first-seen order. For example, ["G1",
			// "G1_UAU7"] gives ["G1"].
			if (!resultList.contains(curExtendedGroupID))
				resultList.add(curExtendedGroupID);
		}
		return resultList;
	}
	
	/**
	 * Public static Helper Method:
	 * Method returns the Group IDs of groups only being directly assigned to the role but 
	 * not having a user assignee
	 * Supports null for groupIDsWithUAIdsList parameter.
	 * 
	 * @param groupIDsWithUAIdsList
	 * @return the distinct group IDs without user assignee
	 */
	public static Vector<String> returnOnlyDirectGroupRoleAssignmentGroupIDs(Vector<String> groupIDsWithUAIdsList)
	{
		if (VectorUtils.isEmptyOrNull(groupIDsWithUAIdsList))
			return new Vector<String>(1);
		Vector<String> resultList = new Vector<String>(groupIDsWithUAIdsList.size());
		for (String curExtendedGroupID : groupIDsWithUAIdsList)
		{
			// Any entry carrying the extension is skipped entirely. For example, ["G1", "G1_UAU7",
			// "G2_UAU9"] gives ["G1"].
			int UAExtensionIndex = curExtendedGroupID.indexOf("_UA");
			if (UAExtensionIndex > -1)
				continue;	// skip group assignments with user assignee for this method
			if (!resultList.contains(curExtendedGroupID))
				resultList.add(curExtendedGroupID);
		}
		return resultList;
	}
	

	/**
	 * This method takes a list of direct project IDs, and only returns groupMemberViews
	 * for these projects (thereby not checking inherited projects).
	 */
	public boolean getGroupMemberViewsForProjects(AppContext ctx, Vector<String> projectIDs, 
			Vector<ProjectGroupMemberView> projectGroupMemberViewList, Vector<Criteria> filterList) throws SQLException
	{
		boolean retval = false;
		projectGroupMemberViewList.removeAllElements();

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		boolean projectListExceedsLimit = false;
		// Only more than 1000 IDs triggers splitting, so exactly 1000 still uses one statement.
		// For example, 2500 IDs run as statements for 1000, 1000 and 500 IDs.
		if (projectIDs != null && projectIDs.size() > 1000)
		{
			projectListExceedsLimit = true;
		}

		// in case the project list exceeds the limit, the statement for loading the members is split in several sub statements
		// which only load the project members for a sub list of the project IDs vector.
		if (projectListExceedsLimit)
		{		
			// split vector in smaller chunks
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDs, 
					1000);
			for (Vector<String> curProjIDs : batchedProjectIDList)
			{
				// Every chunk appends to the same list. The list is cleared once at the top and
				// never by the implementation.
				getGroupMemberViewsForProjectsImpl(ctx, formatter, filterList, curProjIDs, projectGroupMemberViewList);
			}			
			// With chunks, the status reflects whether any view was loaded at all. The
			// single-statement path returns the outcome of the last row's load instead.
			if (projectGroupMemberViewList.size() > 0)
				retval = true;
		}
		else	// can do this with just one generated statement
			retval = getGroupMemberViewsForProjectsImpl(ctx, formatter, filterList, projectIDs, projectGroupMemberViewList);

		return retval;
	}

	/**
	 * Real DB Statement method actually loading group member views for a list of at most 1000 project IDs.
	 */
	private boolean getGroupMemberViewsForProjectsImpl(AppContext ctx, SqlSelectFormatter formatter, 
			Vector<Criteria> filterList, Vector<String> projectIDs, 
			Vector<ProjectGroupMemberView> projectGroupMemberViewList) throws SQLException
	{
		// Loads at most one chunk of project IDs. It clears the formatter it is given, so that
		// formatter can be reused across chunks, and it appends to the list without clearing it.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// define the select statement
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (filterList != null && filterList.size() > 0)
		{
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}
		else
			_logger.log(Level.INFO, "Using query to gether Project Group Member without a filter > will return all Members. Performance may suffer by doing so.");
		formatter.addIdSetWhereField(projectIDs, "M_Project_Id");
		formatter.addBooleanWhereField(false, "M_Deleted");
		formatter.addOrderByField("G_GroupName", (short) 4);

		try
		{
			// get formatted statement
			statementString = formatter.getStatement();
			// execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectGroupMemberView projectGroupMemberView = null;
			while (rs.next())
			{
				// construct a project group member view for the current row, load its data and add it to the list
				projectGroupMemberView = new ProjectGroupMemberView();
				retval = loadProjectGroupMemberViewData(rs, projectGroupMemberView);
				if (retval)
				{
					projectGroupMemberViewList.addElement(projectGroupMemberView);
					retval = true;
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		finally
		{

			// clean up database resources
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
				// ignore problems with the clean up process
			}
		}
		return retval;
	}
	
	/**
	 * Public method:
	 * remove user from group representatives for a given
	 * group ID.
	 * 
	 * @param ctx
	 *            - the Webcenter context
	 * @param groupID
	 * 			  - the group ID
	 * @param userID
	 *            - the userId for the representative 
	 * @throws SQLException
	 */
	public void removeGroupRepresentativeUser(AppContext ctx, String groupID, String userID)
			throws SQLException
	{		
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		// define the update statement
		formatter.clear();
		formatter.setView("Project_Group_Members");
		formatter.addTimestampField("last_modified");		
		// Assignee_ID is overwritten on every non-deleted row of this group that currently names
		// this user. The last_modified timestamp is refreshed in the same update.
		formatter.addIdField("Assignee_ID","");
		formatter.addIdWhereField(groupID, "Group_ID", (short) 1);
		formatter.addIdWhereField(userID, "Assignee_ID", (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		
		String statementString = formatter.getUpdateStatement();
		
		try (Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(statementString);		
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "removeGroupRepresentative", ex);
			throw ex;
		}
	}
	
}
