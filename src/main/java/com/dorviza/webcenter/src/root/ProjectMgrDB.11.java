package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView.GroupRoleAssignmentView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr {
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

	/**
	 * Loads the non-template, non-deleted projects managed by 'managerID', where 'groupPM' tells whether the
	 * manager is a group. At most 'maxRowsToReturn' projects are returned, ordered by project name.
	 * The pair returned provides the following items:
	 * first: holds the total count of rows matching the manager criteria WITHOUT any limitation of the resultset
	 * second: holds the list of the projects found, limited by 'maxRowsToReturn'
	 * Returns null when no project is found.
	 **/

	public Pair<Integer, Vector<Project>> loadProjectsByManager(AppContext ctx, String managerID, boolean groupPM,
			int maxRowsToReturn) throws SQLException {
		String TOTALPROJECTS = "TotRows";
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		int totalNrProjects = 0;
		try {
			// The formatter comes from the context and may hold state from earlier use, so clear()
			// must come before any field is added.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
			if (groupPM) {
				formatter.addIntWhereField(1, "Group_PM", (short) 1, (short) -1);
			} else {
				formatter.addIntWhereField(0, "Group_PM", (short) 1, (short) -1);
			}
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addBooleanWhereField(false, "Deleted");
			String statement = formatter.getStatement();
			
			// This keeps only the text after the first "FROM" in the formatter's statement, that
			// is, the view and WHERE clause. The formatter's select list is dropped and replaced
			// by the columns in the WITH clause below.
			int fromIndex = statement.indexOf("FROM");
			String subSelect = statement.substring(fromIndex + 4);

			// The total count comes from two numberings in opposite orders over the same sort
			// keys, with id as a tie-breaker so the order is strict. For every row, totrows + seq
			// - 1 is the number of matching rows. With 5 matches, seq 1 has totrows 5 and seq 2
			// has totrows 4, and both give 5. Both ORDER BY clauses must keep mirrored keys, or
			// the sum stops being constant.
			statementString = "WITH cols AS (SELECT id, ProjectName, description, modified_date," + "Created_date , "
					+ "ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName), id) AS seq, "
					+ "ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName) DESC, id DESC) AS totrows " + "FROM  "
					+ subSelect + " ) " + "SELECT ID , ProjectName,description, modified_date,Created_date, totrows + seq -1 as  "
					+ TOTALPROJECTS + " FROM cols " + "WHERE seq <  " + (maxRowsToReturn + 1)
					+ " ORDER BY seq";

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			Project project = null;
			Vector<Project> projects = new Vector<Project>();
			while (rs.next()) {
				// TotRows is the same on every row, so it is read once. A zero count can only come
				// from the first row, because any matching row gives at least 1.
				if (totalNrProjects == 0) {// just fetch it for the first record
											// because it is the same for
											// everybody
					totalNrProjects = JdbcUtility.getInt(rs, TOTALPROJECTS);
				}
				project = new Project();
				project.setObjectID(JdbcUtility.getString(rs, "ID"));
				project.setName(JdbcUtility.getString(rs, "ProjectName"));
				project.setDescription(JdbcUtility.getString(rs, "Description"));
				project.setCreatedDate(rs.getTimestamp("Created_Date"));
				project.setModifiedDate(rs.getTimestamp("Modified_date"));
				project.successfulUpdate(); // to indicate that all values are
											// properly set
				projects.addElement(project);
			}
			// An empty result gives null, not a pair with count 0, so callers must check for null.
			if (projects != null && projects.size() > 0) {
				return new Pair<Integer, Vector<Project>>(totalNrProjects, projects);
			} else {
				return null;
			}

		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
			throw ex;
		} finally {
			// Close failures are only logged, so they never hide the exception that left the try
			// block.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException x) {
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x);
			}
		}
	}

	/**
	 * A null 'projectNameFilter' lists all non-template, non-deleted projects. At most 'maxCount'
	 * (id, name) pairs are returned, ordered by name, and the result is an empty vector when
	 * nothing matches.
	 */
	public Vector<Pair<String, String>> loadProjectNameIDList(AppContext ctx, String projectNameFilter, int maxCount)
			throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<Pair<String, String>> retval = new Vector<Pair<String, String>>();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addResultField("Id");
			formatter.addResultField("ProjectName");
			if (projectNameFilter != null) {
				formatter.addStringWhereField(projectNameFilter, "ProjectName", (short) 10, (short) 4);
			}
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addOrderByField("ProjectName", (short) 4);
			formatter.addNotDeletedWhereField();
			formatter.specifyResultCountLimit(maxCount);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				retval.add(new Pair<String, String>(rs.getString(1), rs.getString(2)));
			}
			return retval;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectNameIDList", statementString, ex);
			throw ex;
		} finally {
			// Close failures are ignored so the query result or its exception is what reaches the
			// caller.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException x) {
			}
		}
	}

	/**
	 * Indicates whether the user constrained by the function parameters, has any assignment rights. The possibilities for the user to have these assignment rights are:
	 *   by being directly assigned to the 'role' to hold_down for the 'project' or
	 *   by being member of a group assigned to the 'role' to hold_down for the 'project'
	 **/
	public boolean userIsAssignedToRole(AppContext ctx, Project project, String userID, String groupID, Group role)
			throws SQLException {
		boolean retval = false;

		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		if (loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<User> users = result.getAssignedUsers();
			// Direct user assignments are checked only when groupID is not in ID format. When a
			// group ID is passed, only group assignments can match.
			if (!VectorUtils.isEmptyOrNull(users) && !IdGenerator.isIDFormat(groupID)) {
				for (User user : users) {
					if (user.getObjectID().equals(userID)) {
						return true;
					}
				}
			}
			Vector<GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if (!VectorUtils.isEmptyOrNull(groups)) {
				GroupDB groupDB = new GroupDB();
				for (GroupRoleAssignmentView groupRoleAssignmentView : groups) {
					// first check if user representative is the actual user (in which case we have a direct match)
					// and otherwise check if the user is a members of the role assignee group (in which case 
					//	the user is an indirect match)
					User user = groupRoleAssignmentView.getUserAssignee();
					// A group assignment matches directly through its representative user.
					// Otherwise membership is checked with one database query per assigned group,
					// stopping at the first hit.
					if (user != null && user.getObjectID().equals(userID)) {
						return true;
					}
					if (groupDB.isUserGroupMember(ctx, groupRoleAssignmentView.getGroup().getObjectID(), userID)) {
						return true;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Indicates if the 'group' is assigned to the 'role' within the 'project'
	 **/
	public boolean groupIsAssignedToRole(AppContext ctx, Project project, String groupID, Group role)
			throws SQLException {
		boolean retval = false;

		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		if (loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if (CollectionUtils.checkForValue(groups)) {
				for (GroupRoleAssignmentView groupRoleAssignmentView : groups) {
					if (groupRoleAssignmentView.getGroup().getObjectID().equals(groupID)) {
						return true;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Returns the load result of the last user or group row processed, not whether any assignment
	 * exists. It is false when the query finds no assignment rows.
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx, String projectID, String roleGroupID,
			RoleAssignmentDataView result) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			User curUserAssignee = null;

			Group curGroupAssignee = null;
			User curUserRepresentative = null;

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Role_AssignmentsQ");
			formatter.addIdWhereField(projectID, "P_Id", (short) 1);
			formatter.addIdWhereField(roleGroupID, "RG_Id", (short) 1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			// Clearing happens only after the query succeeded, so a failed query leaves the
			// earlier assignments in 'result' unchanged.
			result.clearAssignmentsOnly(); // make sure only the assignments are
											// deleted but the RoleGroup and
											// Project remain
			UserDB userDB = new UserDB();
			GroupDB groupDB = new GroupDB();
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString(rs, "RG_Assignment_Type");

				if (roleAssignmentType == null) {
					continue; // there is no role assignment
				} else if (roleAssignmentType.equalsIgnoreCase("U")) {
					curUserAssignee = new User();
					// The assignment inside the condition is intended: retval takes the user load
					// result, and the user is added only when it loaded.
					if (retval = userDB.loadDataFromView(rs, curUserAssignee)) {
						result.addAssignedUser(curUserAssignee);
					}
				} else if (roleAssignmentType.equalsIgnoreCase("G")) {
					curUserRepresentative = new User();
					curGroupAssignee = new Group();
					String userRepresentativeID = JdbcUtility.getString(rs, "U_Id");
					// The representative is loaded only when U_Id has a value. Otherwise it stays
					// unloaded and becomes null below.
					if (StringUtils.checkForValue(userRepresentativeID)) {
						retval = userDB.loadDataFromView(rs, curUserRepresentative);
					}
					// This overwrites retval, so for a group row only the group load decides the
					// returned flag.
					retval = groupDB.loadDataFromView(rs, curGroupAssignee);
					// when the user was not loaded properly then
					// the user representative should be set to null
					if (!curUserRepresentative.isLoaded()) {
						curUserRepresentative = null;
					}
					result.addAssignedGroup(curGroupAssignee, curUserRepresentative);
				}
			}

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException x) {
			}
		}
		return retval;
	}

	/**
	 * Every (project, role) key must already map to a view in 'roleAssignmentsMap'. Rows are added
	 * to the view found by key, and a row whose key is missing makes get() return null. Unlike the
	 * single-view overload, existing assignments are not cleared, so repeated calls accumulate.
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx,
			HashMap<Pair<String, String>, RoleAssignmentDataView> roleAssignmentsMap) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			User curUserAssignee = null;

			Group curGroupAssignee = null;
			User curUserRepresentative = null;

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Role_AssignmentsQ");
			formatter.addIdTupleSetWhereField(roleAssignmentsMap.keySet(), "P_Id", "RG_Id");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			UserDB userDB = new UserDB();
			GroupDB groupDB = new GroupDB();
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString(rs, "RG_Assignment_Type");

				if (roleAssignmentType == null) {
					continue; // there is no role assignment
				}
				String projectID = JdbcUtility.getID(rs, "P_Id");
				String roleID = JdbcUtility.getID(rs, "RG_Id");
				Pair<String, String> key = new Pair<String, String>(projectID, roleID);
				if (roleAssignmentType.equalsIgnoreCase("U")) {
					curUserAssignee = new User();
					if (retval = userDB.loadDataFromView(rs, curUserAssignee)) {
						roleAssignmentsMap.get(key).addAssignedUser(curUserAssignee);
					}
				} else if (roleAssignmentType.equalsIgnoreCase("G")) {
					curUserRepresentative = new User();
					curGroupAssignee = new Group();
					String userRepresentativeID = JdbcUtility.getString(rs, "U_Id");
					if (StringUtils.checkForValue(userRepresentativeID)) {
						retval = userDB.loadDataFromView(rs, curUserRepresentative);
					}
					retval = groupDB.loadDataFromView(rs, curGroupAssignee);
					// when the user was not loaded properly then
					// the user representative should be set to null
					if (!curUserRepresentative.isLoaded()) {
						curUserRepresentative = null;
					}
					roleAssignmentsMap.get(key).addAssignedGroup(curGroupAssignee, curUserRepresentative);
				}
			}

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException x) {
			}
		}
		return retval;
	}
	
	/**
	 * Selects the Group names of all roles of the given project, and where the 
	 * user as assignee (user, group or role by group) is involved.
	 * @param ctx Application context, to access data base and other common means 
	 * @param projectID ID of the project searched for.
	 * @param userID ID of the user for which the assignment is searched.
	 * @param result Result reference.
	 * @throws SQLException Loading data caused a data-base-error.
	 */
	public boolean loadRolesAndGroupsOfProjectMember(AppContext ctx, String projectID, String userID, 
			Collection<String> result) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Groups.GroupName");
		formatter.setView("Groups");
		formatter.addJoin("Project_User_Members", "Project_User_Members", "Project_User_Members.Role_ID", "Groups.ID", (short) 0);
		formatter.addIdWhereField(userID, "Project_User_Members.User_ID", (short) 1);
		formatter.addIdWhereField(projectID, "Project_User_Members.Project_Id", (short) 1);
		formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
		formatter.addBooleanWhereField(false, "Groups.Deleted");
		String userAssignedToRoleQuery = formatter.getStatement();
		
		// The same formatter is reused, so it must be cleared before each new query or earlier
		// fields would carry over.
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Groups.GroupName");
		formatter.setView("Project_Group_Members");
		formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short) 0);
		formatter.addJoin("Groups", "Groups", "Project_Group_Members.Group_ID", "Groups.ID", (short) 0);
		formatter.addIdWhereField(userID, "Users_In_Group.User_Id", (short) 1);
		formatter.addIdWhereField(projectID, "Project_Group_Members.Project_Id", (short) 1);
		formatter.addBooleanWhereField(false,"Project_Group_Members.Deleted");
		formatter.addBooleanWhereField(false,"Groups.Deleted");
		formatter.addBooleanWhereField(false,"Users_In_Group.Deleted");
		String userInGroupQuery = formatter.getStatement();
		
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Groups.GroupName");
		formatter.setView("Project_Group_Members");
		formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short) 0);
		formatter.addJoin("Groups", "Groups", "Project_Group_Members.Role_ID", "Groups.ID", (short) 0);
		formatter.addIdWhereField(userID, "Users_In_Group.User_Id", (short) 1);
		formatter.addIdWhereField(projectID, "Project_Group_Members.Project_Id", (short) 1);
		formatter.addBooleanWhereField(false,"Project_Group_Members.Deleted");
		formatter.addBooleanWhereField(false,"Groups.Deleted");
		formatter.addBooleanWhereField(false,"Users_In_Group.Deleted");
		String userInGroupAssignedToRoleQuery = formatter.getStatement();
		
		
		// Each query has its own statement and result set, both closed here. If a later query
		// fails, names from earlier queries stay in 'result'.
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(userAssignedToRoleQuery)) {
				while (rs.next()) {
					String role = JdbcUtility.getString(rs, "GroupName");
					result.add(role);
				}
			}
		}
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(userInGroupQuery)) {
				while (rs.next()) {
					String role = JdbcUtility.getString(rs, "GroupName");
					result.add(role);
				}
			}
		}
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(userInGroupAssignedToRoleQuery)) {
				while (rs.next()) {
					String role = JdbcUtility.getString(rs, "GroupName");
					result.add(role);
				}
			}
		}
		return true;
	}
	
	
	

	/**
	 * Generates the ROMD blob for the given Doc Version from its ROMD file in the file store.
	 * 
	 * @param ctx
	 * @param docVersion
	 */
	public void generateROMDBlob(AppContext ctx, DocVersion docVersion) throws IOException, SQLException, Exception {
		FileInputStream romdFileInputStream = null;
		File fileInFileStore = ctx.getDocVersionROMDFile(docVersion);
		if (fileInFileStore == null || !fileInFileStore.exists()) {
			return;
		} else {
			try {
				romdFileInputStream = new FileInputStream(fileInFileStore);
				generateROMDBlob(ctx, docVersion.getObjectID(), romdFileInputStream);
			} finally {
				if (romdFileInputStream != null) {
					romdFileInputStream.close();
				}
			}
		}
	}
	
	
	public void generateROMDBlob(AppContext ctx, String docVersionID, FileInputStream romdFileInputStream) throws IOException, SQLException, Exception{
		if (romdFileInputStream == null) {
			return;
		} else {
			DocVersionStorageDB docStorageDB = new DocVersionStorageDB();
			// Each call takes a fresh store ID and inserts a new row. Unlike thumbnails, no
			// existing row is looked for.
			String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
			
			docStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id",
					docVersionStoreID, docVersionID, "00001_0000000008", romdFileInputStream);
		}
	}
	public void generateDocThumbnailBlob(AppContext ctx, String docID, String thumbFileName) throws IOException, SQLException, Exception {
		FileInputStream thumbFile = null;
		File dir = new File(ctx.getDocumentThumbnailsDir(docID));
		File thumbFileInFileStore = new File(dir, thumbFileName);

		// A missing thumbnail file returns without error, and nothing is stored.
		if (thumbFileInFileStore == null || !thumbFileInFileStore.exists()) {
			return;
		} else {
			try {
				thumbFile = new FileInputStream(thumbFileInFileStore);
				generateDocThumbnailBlob(ctx, docID, thumbFile);
			} finally {
				// The stream is closed here because the overload takes it open and does not close
				// it itself.
				if (thumbFile != null) {
					thumbFile.close();
				}
			}
		}

	}
	public void generateDocThumbnailBlob(AppContext ctx, String docID, FileInputStream thumbFile) throws IOException, SQLException, Exception {
		if (thumbFile == null) {
			return;
		} else {
			DocumentStorageDB docStorageDB = new DocumentStorageDB();
			DocumentStorage docStorageObject = new DocumentStorage();
			// If a blob already exists for this document and perspective, 'docStorageObject'
			// supplies its ID and that row is updated. Otherwise a new row is inserted under a
			// fresh store ID.
			boolean existThumbnail = docStorageDB.isDocPerspectiveBlobExist(ctx, docID,
					"00001_0000000001", docStorageObject);
			if (existThumbnail) {
				docStorageDB.updateImage(ctx, "Document_Storage", "File_Blob", docStorageObject.getObjectID(),
						thumbFile);
			} else {
				String thumbStoreID = ctx.getIdGenerator().getNextDocStoreIndex(ctx.getSiteID());
				
				docStorageDB.insertImage(ctx, "Document_Storage", "Doc_Id",
						thumbStoreID, docID, "00001_0000000001", thumbFile);
			}
		}

	}
}
