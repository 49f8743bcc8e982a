package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Data access for Project_Statuses_List rows, which link a project to a status with an optional
 * due-date attribute and offset. Rows are soft-deleted through the Deleted column. Insert, update
 * and markAsDeleted also refresh the owning row in Projects.
 */
public class ProjectStatusesListDB extends BaseObjectDB<BaseObject> {
	public static final String TABLENAME = "Project_Statuses_List";

	private static final Logger log = LogMgr.getLogger(ProjectStatusesListDB.class);

	protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();

	protected ProjectAttributeDB _projectAttributeDB = new ProjectAttributeDB();

	public static class Columns {
		public static final String PROJECT_ID = "Project_Id";
		public static final String STATUS_ID = "Status_Id";
		public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
		public static final String DUEDATE_OFFSET = "DueDate_Offset";
	}

	/**
	 * Set up result fields for select
	 */
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	/**
	 * Load data from result set into buffers
	 */
	protected boolean loadData(ResultSet rs, BaseObject projectStatusesList) throws SQLException {
		boolean retval = false;

		// Returns false without touching the project-specific fields when the base load fails. SQL
		// errors are logged and rethrown.
		retval = super.loadData(rs, projectStatusesList);
		if (retval) {
			try {
				((ProjectStatusesList) projectStatusesList).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				((ProjectStatusesList) projectStatusesList).setStatusID(JdbcUtility.getString(rs, Columns.STATUS_ID));
				((ProjectStatusesList) projectStatusesList)
						.setDueDateAttributeID(JdbcUtility.getString(rs, Columns.DUEDATE_ATTRIBUTE_ID));
				// offset is stored in seconds, kept in milliseconds
				((ProjectStatusesList) projectStatusesList).setDueDateOffset(rs.getLong(Columns.DUEDATE_OFFSET) * 1000);
				retval = true;
			} catch (SQLException ex) {
				log.log(Level.SEVERE, "SQLExeption while loading data", ex);
				throw ex;
			}
		}

		return retval;
	}

	/********************************************************************************
	 * ADDITIONAL SELECT METHODS
	 ********************************************************************************/

	/**
	 * Load the non-deleted records of the Project_Statuses_List table matching
	 * the given project ID and/or status ID into the Vector
	 *
	 * @param ctx
	 *            AppContext
	 * @param projectId
	 *            String the project ID
	 * @param statusId
	 *            String the status ID
	 * @param list
	 *            Vector buffer to fill
	 * @return boolean true if at least one element was loaded, false otherwise
	 * @throws SQLException
	 */
	public boolean loadByStatusIdOrProjectId(AppContext ctx, String projectId, String statusId,
			Vector<ProjectStatusesList> list) throws SQLException {
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			// Each ID that has a value adds its own condition. If neither has one, the call fails
			// before any query is built.
			if ((StringUtils.checkForValue(projectId)) || (StringUtils.checkForValue(statusId))) {
				if (StringUtils.checkForValue(projectId)) {
					// xyz WHERE [Project_Id]= 'abc'
					formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);

				}

				if (StringUtils.checkForValue(statusId)) {
					// xyz WHERE [Status_Id]= 'abc'
					formatter.addIdWhereField(statusId, Columns.STATUS_ID, (short) 1);
				}
			} else {
				throw new InvalidParameterException("At least one of projectId or statusId has to be specified");
			}
			// Build deleted part of the WHERE clause
			formatter.addBooleanWhereField(false, "Deleted");

			// Generate the select statement
			statementString = formatter.getStatement();

			// Create statement and execute
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectStatusesList element = null;
			while (rs.next()) {
				element = new ProjectStatusesList();
				// Rows that loadData rejects are skipped. Accepted rows are marked with
				// successfulUpdate before they are handed out.
				if (loadData(rs, element)) {
					element.successfulUpdate();
					list.addElement(element);
				}
			}

			// The result is true whenever the list is non-empty after the loop, so elements the
			// caller put in beforehand count too. The list is appended to, never cleared.
			if (list.size() > 0)
				retval = true;
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "SQLException while loadByStatusIdOrProjectId", ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, "RuntimeException while loadByStatusIdOrProjectId", ex);
			throw ex;
		} finally {
			// Close errors are swallowed so they cannot hide the original exception or the result.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (s != null)
				try {
					s.close();
				} catch (SQLException e) {
				}
		}

		return retval;
	}

	/**
	 * Load multiple elements from the result set of one table into the Vector
	 * for a given project ID
	 *
	 * @param ctx
	 *            AppContext
	 * @param projectId
	 *            String
	 * @param applyDeletedFlag
	 *            if true, limit the list to only non-deleted records
	 * @param filterList
	 *            Vector
	 * @return list of loaded elements
	 * @throws SQLException
	 */
	public Collection<ProjectStatusesList> loadByProjectID(AppContext ctx, String projectId, boolean applyDeletedFlag,
			Vector<Criteria> filterList) throws SQLException {
		Collection<ProjectStatusesList> result = new ArrayList<ProjectStatusesList>();
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			// Build WHERE part
			formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
			// When applyDeletedFlag is false, soft-deleted rows are returned as well.
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted");
			}
			// A null or empty filter list adds no extra conditions.
			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			// Generate the select statement
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			ProjectStatusesList element = null;
			while (rs.next()) {
				element = new ProjectStatusesList();
				if (loadData(rs, element)) {
					element.successfulUpdate();
					result.add(element);
				}
			}
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "SQLException while loadByProjectID", ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, "RuntimException while loadByProjectID", ex);
			throw ex;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (s != null)
				try {
					s.close();
				} catch (SQLException e) {
				}
		}
		return result;
	}

	/**
	 * Load the non-deleted project statuses of the given projects, grouped by
	 * project ID
	 *
	 * @param ctx
	 *            AppContext
	 * @param projectIDs
	 *            Vector of project IDs
	 * @param filterAttributes
	 *            if true, only records with a due date attribute are loaded
	 * @return Map for loaded elements
	 * @throws SQLException
	 * @throws Exception
	 */
	public Map<String, HashSet<ProjectStatusesList>> loadByProjectIDs(AppContext ctx, Vector<String> projectIDs,
			boolean filterAttributes) throws SQLException, Exception {
		Map<String, HashSet<ProjectStatusesList>> projectStatuses = new HashMap<String, HashSet<ProjectStatusesList>>();

		// The formatter is built outside the try, so failures while building the query are not
		// logged here.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);

		// Build WHERE part
		formatter.addIdSetWhereField(projectIDs, Columns.PROJECT_ID);
		if (filterAttributes) {
			formatter.addIsNotNullWhereField(Columns.DUEDATE_ATTRIBUTE_ID);
		}
		formatter.addBooleanWhereField(false, "Deleted");
		// The ordering groups rows by project in the result set, but the HashMap returned does not
		// keep that order. Projects with no rows get no key.
		formatter.addOrderByField(Columns.PROJECT_ID);

		String query = formatter.getStatement();

		// try-with-resources closes the result set before the statement, even when an exception is
		// thrown.
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(query);) {
			// Unlike the other loads, the loadData result is ignored here. Every row is grouped,
			// and rows are bucketed by the project ID read back from the row.
			while (rs.next()) {
				ProjectStatusesList status = new ProjectStatusesList();
				loadData(rs, status);

				String projectID = status.getProjectID();
				HashSet<ProjectStatusesList> statusList = null;
				if (projectStatuses.containsKey(projectID)) {
					statusList = projectStatuses.get(projectID);
				} else {
					statusList = new HashSet<ProjectStatusesList>();
					projectStatuses.put(projectID, statusList);
				}
				statusList.add(status);

			}
			
			return projectStatuses;
		} catch (SQLException e) {
			log.log(Level.SEVERE, "loadByProjectIDs", e);
			throw e;
		}
	}

	/**
	 * Looks up the status with specified ID in the project with specified ID
	 *
	 * @param ctx
	 *            AppContext
	 * @param statusID
	 *            String
	 * @param projectID
	 *            String
	 * @param applyDeletedFlag
	 *            if true, limit the list to only non-deleted records.
	 * @return the found record, or null if none was found
	 * @throws SQLException
	 */
	public ProjectStatusesList findStatusInProject(AppContext ctx, String statusID, String projectID,
			boolean applyDeletedFlag) throws SQLException {
		ProjectStatusesList projectStatusesList = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Example: SELECT ... FROM [Project_Statuses_List] WHERE
			// [Status_ID] = 'abc' AND [Project_ID] = 'xyz' AND [Deleted]=0

			// Populate buffers for select statement
			formatter.clear();

			// Create select statement
			formatter.setView(TABLENAME);

			// WHERE [Status_ID] = 'abc'
			formatter.addStringWhereField(statusID, Columns.STATUS_ID, (short) 1, (short) -1);

			// [Project_ID]= 'xyz'
			formatter.addStringWhereField(projectID, Columns.PROJECT_ID, (short) 1, (short) -1);

			// [Deleted]=0
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted");
			}

			// Generate the SELECT statement
			statementString = formatter.getStatement();

			// Create statement and execute
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first matching row is used. With applyDeletedFlag false, a soft-deleted row
			// can be returned.
			if (rs.next()) {
				// status is in the project
				projectStatusesList = new ProjectStatusesList();
				loadData(rs, projectStatusesList);
				// Marking the object loaded and unmodified means isModified later reflects only
				// changes made after this lookup. saveProjectStatusesList relies on that to decide
				// whether to update.
				projectStatusesList.setLoaded(true);
				projectStatusesList.setModified(false);
			}

		} catch (SQLException ex) {
			log.log(Level.SEVERE, "SQLException in findStatusInProject", ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, "RunTimeException in findStatusInProject", ex);
			throw ex;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (s != null)
				try {
					s.close();
				} catch (SQLException e) {
				}
		}

		return projectStatusesList;
	}

	/**
	 * Check if any status is assigned to the given project
	 *
	 * @param ctx
	 *            AppContext
	 * @param projectID
	 *            String
	 * @return true if status is found
	 * @throws SQLException
	 */
	public boolean doesProjectContainAnyStatus(AppContext ctx, String projectID) throws SQLException {
		boolean result = false;

		try {
			result = super.existByForeignKey(ctx, TABLENAME, Columns.PROJECT_ID, projectID);
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "SQLException in doesProjectContainAnyStatus", ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, "RunTimeException in doesProjectContainAnyStatus", ex);
			throw ex;
		}

		return result;
	}

	/********************************************************************************
	 * CRUD OPERATIONS
	 ********************************************************************************/

	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		// The due-date offset is held in milliseconds but stored in whole seconds, so sub-second
		// parts are dropped on save. For example, 1500 ms is written as 1 and loads back as 1000
		// ms.
		formatter.addIdField(Columns.PROJECT_ID, ((ProjectStatusesList) object).getProjectID());
		formatter.addIdField(Columns.STATUS_ID, ((ProjectStatusesList) object).getStatusID());
		formatter.addBooleanField("Deleted", ((ProjectStatusesList) object).isDeleted());
		formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, ((ProjectStatusesList) object).getDueDateAttributeID());
		// offset is kept in milliseconds, stored in seconds
		formatter.addIntField(Columns.DUEDATE_OFFSET, (int) (((ProjectStatusesList) object).getDueDateOffset() / 1000));
	}

	/**
	 * Save the elements related to this one. No items
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}

	/**
	 * Check if a record with the given status ID and project ID exists. The
	 * record may have been soft deleted, so the search is done without the
	 * [Deleted]=0 part; the found record is loaded into the given object
	 *
	 * @param ctx
	 *            AppContext
	 * @param statusID
	 *            String the status ID
	 * @param projectID
	 *            String the project ID
	 * @param object
	 *            object to load the found record into
	 * @return boolean true if project status is found and loaded
	 */
	protected boolean existsProjectStatusesListRecord(AppContext ctx, String statusID, String projectID,
			BaseObject object) throws SQLException {
		boolean result = false;

		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {
			// create a SQL formatter instance for SELECT operation
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Specify primary table
			formatter.clear();
			formatter.setView(TABLENAME);

			// WHERE [Status_ID]='abc' AND [Project_ID]='xyz'
			formatter.addStringWhereField(statusID, Columns.STATUS_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(projectID, Columns.PROJECT_ID, (short) 1, (short) -1);

			// Generate the SELECT statement
			statementString = formatter.getStatement();

			// Create a statement
			s = ctx.getConnection().createStatement();
			// Execute Query
			rs = s.executeQuery(statementString);
			// There is no Deleted condition, so soft-deleted rows are found and loaded. The result
			// is whatever loadData reports.
			if (rs.next()) {
				result = loadData(rs, object);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "ProjectStatusesListDB", "existsProjectStatusesListRecord", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			log.logp(Level.SEVERE, "ProjectStatusesListDB", "existsProjectStatusesListRecord", statementString, ex);
			throw ex;
		} finally {
			try {
				// Free resources
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/********************************************************************************
	 * ADDITIONAL CRUD OPERATIONS
	 ********************************************************************************/

	/**
	 * Overridden update method. Updates project last update parameter (Changed
	 * field of the table)
	 *
	 * @param ctx
	 *            AppContext
	 * @param base
	 *            BaseObject
	 * @throws SQLException
	 * @throws Exception
	 */
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		// The Projects timestamp is updated only after the row update succeeds; an exception
		// leaves it untouched.
		super.update(ctx, TABLENAME, base);
		// Update project timestamp
		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(ctx, "Projects", ((ProjectStatusesList) base).getProjectID(),
				lastUpdateTimestamp);
	}

	/**
	 * Overridden insert method. Checks if object with same foreign keys were
	 * already inserted early but marked as deleted (delete flag set to 1) In
	 * such a case update (unmark delete flag) ProjectList object instead of
	 * inserting new one If object is already exists in the DB and DEL is not
	 * set, throws exception Otherwise insert BASE method Updates project
	 * timestamp (changed field in Projects table)
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		String projectId = ((ProjectStatusesList) base).getProjectID();
		String statusId = ((ProjectStatusesList) base).getStatusID();
		ProjectStatusesList existProjectStatusesList = new ProjectStatusesList();
		boolean existsProjectStatusesListRecord = this.existsProjectStatusesListRecord(ctx, statusId, projectId,
				existProjectStatusesList);
		// A match that is not deleted is a duplicate and fails. A soft-deleted match is revived
		// instead of inserting a new row.
		if (existsProjectStatusesListRecord && existProjectStatusesList != null) {
			// Found an object with same [Status_ID] and [Project_ID]
			if (existProjectStatusesList.isDeleted() == false)
				throw new Exception(
						"Status with ID " + statusId + " is already part of the Project with ID " + projectId);
			else {
				// Existing object found and deleted. Unmark as deleted
				unmarkAsDeleted(ctx, existProjectStatusesList.getObjectID(), TABLENAME);
				// The caller's Id is replaced by the existing row's ID. The base object is cleared
				// and reloaded from that row, so due-date values the caller set on it are replaced
				// by the stored ones.
				Id = existProjectStatusesList.getObjectID();
				((ProjectStatusesList) base).clear();
				load(ctx, TABLENAME, Id, base);
			}
		} else {
			// Object does not exist in DB, so insert it
			super.insert(ctx, TABLENAME, Id, base);
		}
		// Update project timestamp
		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(ctx, "Projects", projectId, lastUpdateTimestamp);
	}

	/**
	 * Overridden markAsDeleted method. Updates project timestamp (changed field
	 * in Projects table)
	 *
	 * @param ctx AppContext
	 * @param Id
	 *            String the number of ProjectStatusList record
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		// Load the record to know its project
		ProjectStatusesList obj = new ProjectStatusesList();

		// The row is loaded first because its project ID is needed for the timestamp update after
		// the delete.
		load(ctx, TABLENAME, Id, obj);
		markAsDeleted(ctx, Id, TABLENAME, null, false);
		// Update project timestamp
		Date today = new Date();
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(ctx, "Projects", obj.getProjectID(), lastUpdateTimestamp);
	}

	/**
	 * Method removes all project statii for the specific project if the project
	 * was deleted
	 *
	 * @param ctx
	 *            AppContext
	 * @param projectId
	 *            String
	 * @return true if statii was deleted
	 */
	public boolean removeAllProjectStatusesForProject(AppContext ctx, String projectId) {
		Vector<ProjectStatusesList> projectStatusesListV = new Vector<ProjectStatusesList>();
		boolean result = true;

		try {
			// Only non-deleted rows are loaded, so rows already deleted are not touched again. A
			// failure stops the loop: rows handled earlier stay deleted and the method returns
			// false instead of throwing.
			this.loadByStatusIdOrProjectId(ctx, projectId, null, projectStatusesListV);
			for (ProjectStatusesList projectStatusesListId : projectStatusesListV) {
				this.markAsDeleted(ctx, projectStatusesListId.getObjectID());
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE, "SQLException in removeAllProjectStatusesForProject", e);
			result = false;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception in removeAllProjectStatusesForProject", e);
			result = false;
		}
		return result;
	}

	/**
	 * Unmarks an specific Project Status as Deleted.
	 */
	public void unmarkAsDeleted(AppContext ctx, String Id) 
			throws SQLException, Exception, SQLForeignKeyException {
		super.unmarkAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Destroy ProjectStatusesList with the given ID
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
	}

	public void saveProjectStatusesList(AppContext ctx, ProjectStatusesList projectStatusesList) 
			throws SQLException, Exception {

		// The search passes false so soft-deleted rows are found too. Re-adding a removed status
		// then reuses its row instead of inserting a second row for the same status and project.
		ProjectStatusesList existingProjectStatusesList = findStatusInProject(ctx, projectStatusesList.getStatusID(),
				projectStatusesList.getProjectID(), false);

		if (existingProjectStatusesList != null) {
			// update an existing project status in Project_Status_List, may be it was unmarked as deleted
			if (existingProjectStatusesList.isDeleted()) {
				unmarkAsDeleted(ctx, existingProjectStatusesList.getObjectID());
			}
			// Keeps the in-memory flag in step with the row that unmarkAsDeleted just changed. The
			// values copied below are what can make isModified true.
			existingProjectStatusesList.setDeleted(false);
			existingProjectStatusesList.setDueDateAttributeID(projectStatusesList.getDueDateAttributeID());
			existingProjectStatusesList.setDueDateOffset(projectStatusesList.getDueDateOffset());
			// update the project status in Project_Status_List if was modified
			if (existingProjectStatusesList.isModified()) {
				update(ctx, existingProjectStatusesList);
			}
		} else {
			// This path calls the base insert directly. It skips the duplicate check in insert and
			// does not touch the Projects timestamp. The caller's object receives the new ID.
			String newProjStatusesListId = ctx.getIdGenerator().getNextProjStatusesListIndexID(ctx.getSiteID());
			projectStatusesList.setObjectID(newProjStatusesListId);
			// insert new projectStatutesList in Project_Status_List
			super.insert(ctx, TABLENAME, newProjStatusesListId, projectStatusesList);
		}
	}

	public Map<String, List<ProjectStatusPlanningItem>> getProjectStatusPlanningItems(AppContext ctx, Vector<String> projectIDs, boolean filterAttributes) throws WebCenterRemoteException, SQLException, Exception {
		Map<String, List<ProjectStatusPlanningItem>> result = new HashMap<String, List<ProjectStatusPlanningItem>>();
		Vector<CustomProjectStatus> systemStatuses = _projectStatusDB.getAllCustomProjectStatuses(ctx, false, true);

		// create a map for easy search by id which
		// holds the whole object
		Map<String, CustomProjectStatus> systemStatusesMap = new HashMap<String, CustomProjectStatus>();
		// Keyed by object ID, which is what Project_Statuses_List stores as Status_Id. For a
		// repeated ID the later status wins.
		systemStatuses.stream().forEach(s -> {
			CustomProjectStatus status = systemStatusesMap.put(s.getObjectID(), s);
		});

		Map<String, HashSet<ProjectStatusesList>> projectStatuses =
        		loadByProjectIDs(ctx, projectIDs, filterAttributes);

		// Only IDs in ID format are collected, so null or blank due-date attribute IDs never reach
		// the attribute query.
		Set<String> attributeIDs = new HashSet<String>(); 
		projectStatuses.values().forEach((statuses) -> {
			Set<String> attrIDs = statuses.stream()
				.filter(ps -> IdGenerator.isIDFormat(ps.getDueDateAttributeID()))
				.map(ps -> ps.getDueDateAttributeID())
				.collect(Collectors.toSet());
			attributeIDs.addAll(attrIDs);
		});
		Map<String, HashSet<ProjectAttribute>> projectAttributes = _projectAttributeDB.findProjectAttributeByAttIDs(ctx, projectIDs, attributeIDs);


		projectIDs.forEach(pid -> {
			ArrayList<ProjectStatusPlanningItem> planningItems = new ArrayList<ProjectStatusPlanningItem>();
			// statuses need to be sorted by their display order
			Comparator<ProjectStatusesList> compareByOrder = (s1, s2) -> {
				CustomProjectStatus status1 = systemStatusesMap.get(s1.getStatusID());
				CustomProjectStatus status2 = systemStatusesMap.get(s2.getStatusID());
				return (status1.getDisplayOrder() - status2.getDisplayOrder());
			};	
			// A project gets null here when none of its rows passed the query, including when
			// filterAttributes excluded them all. It then falls back to every status in the system
			// list, with no attribute and a zero offset.
			HashSet<ProjectStatusesList> statuses = projectStatuses.get(pid);
			if (statuses != null) {
				// We found project status mapping, use it
				List<ProjectStatusesList> statusList = new ArrayList<ProjectStatusesList>(statuses);
				Collections.sort(statusList, compareByOrder);
				
				statusList.forEach(status -> {
					String statusID = status.getStatusID();
					CustomProjectStatus projectStatus = systemStatusesMap.get(statusID);
					String attrID = status.getDueDateAttributeID();
					long offset = status.getDueDateOffset();
					
					ProjectAttribute pAttr = null;
					// The attribute is looked up only when the project has attribute values and
					// the row's attribute ID has ID format; otherwise the item gets a null
					// attribute. If several values match, findAny may return any one of them.
					if (projectAttributes.containsKey(pid) && IdGenerator.isIDFormat(attrID)) {
						HashSet<ProjectAttribute> attrValue = projectAttributes.get(pid);
	
						Optional<ProjectAttribute> attributeValue = attrValue.stream()
								.filter(t -> t.getAttributeID().equals(attrID))
								.findAny();
						if (attributeValue.isPresent()) {
							pAttr = attributeValue.get();
						}
					}
					// A status whose item cannot be built is logged and left out, so the list can
					// be shorter than the status set.
					try {
						ProjectStatusPlanningItem item = new ProjectStatusPlanningItem(pid, projectStatus,
								pAttr, offset);
	
						planningItems.add(item);
					} catch (IllegalArgumentException e) {
						log.severe("Cannot create Planning items for status " + projectStatus.getStatusName());
					}
				});
			} else {
				// We do not have project status mapping just print custom statuses
				systemStatuses.forEach(status -> {

					try {
							ProjectStatusPlanningItem item = new ProjectStatusPlanningItem(pid, status, null, 0l);
							planningItems.add(item);
					} catch (IllegalArgumentException e) {
							log.severe("Cannot create Planning items for status " + status.getStatusName());
					}
				});				
			}

			// Every requested project ID gets an entry, possibly an empty list. A repeated ID
			// overwrites its earlier entry.
			result.put(pid, planningItems);
		});
		return result;
	}
}
