package com.dorviza.webcenter.src.root;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr {

	protected static final short PROJECT_MODE = 1;
	protected static final String PROJECTDOCPROJECT_VIEWNAME = "ProjectDocProjectQ";
	protected static final String OWNPROJECTS_VIEWNAME = "Own_ProjectsQ";

	protected static final String PROJECT_USER_GROUP_MEMBERS_VIEWNAME = "Project_Groups_UsersQ";
	protected static final String PROJECT_ROLE_ASSIGNMENTS_VIEWNAME = "Project_Role_AssignmentsQ";
	
	private static final String NUMBERED_DIR_REGEX = "\\d{6}";
	private static final String VIEW_STYLE_DIR = "style";
	private static final String VIEW_BITMAP_DIR = "bitmap";
	private static final String INPROGRESS_SUFFIX = "_inProgress";
	
	private static final boolean DELETE_FILES_ENABLED = true;
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

	DocumentDB docDB = new DocumentDB();
	DocVersionDB dvDB = new DocVersionDB();
	ProjectDB projectDB = new ProjectDB();

	public boolean loadList(AppContext ctx, List<Project> resultList, List<Criteria> filterList) throws SQLException, IllegalArgumentException {

        if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
		if (null == resultList) {
			throw new IllegalArgumentException("The project result list parameter is invalid. It cannot be null.");
		}
		return this.loadList(ctx, resultList, filterList, true);
	}
	
	public boolean loadListProjectsAndTemplates(AppContext ctx, List<Project> resultList, List<Criteria> filterList)
			throws SQLException, IllegalArgumentException {

        if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
		if (null == resultList) {
			throw new IllegalArgumentException("The project result list parameter is invalid. It cannot be null.");
		}
		return this.loadList(ctx, resultList, filterList, false);
	}
	
	/**
	 * Shared by loadList and loadListProjectsAndTemplates. loadJustProjects decides whether
	 * templates are excluded with IsTemplate = false.
	 */
	private boolean loadList(AppContext ctx, List<Project> resultList, List<Criteria> filterList, 
			boolean loadJustProjects) throws SQLException, IllegalArgumentException {

		String sCall = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			new ProjectDB().setupResultFields(formatter);

			// Caller criteria go into the where clause first; the Deleted filter and the optional
			// IsTemplate filter are added after them.
			if (CollectionUtils.checkForValue(filterList)) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "Deleted");
			if (loadJustProjects) {
				formatter.addBooleanWhereField(false, "IsTemplate");
			}
			formatter.addOrderByField("ProjectName", (short) 4);
			sCall = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sCall);
			ProjectDB objectDB = new ProjectDB();
			Project object = null;
			// The list is cleared only after the query has run, so if it fails the caller's list
			// keeps its previous contents.
			resultList.clear();

			// Rows for which loadData fails are skipped silently. The method still returns true
			// after the loop, even when no rows were added.
			while (rs.next()) {
				object = new Project();
				retval = objectDB.loadData(rs, object);

				if (retval) {
					object.successfulUpdate();
					resultList.add(object);
				}
			}
			retval = true;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", sCall, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", sCall, ex);
			throw ex;
		} finally {
            // Errors while closing are swallowed so that an exception already in flight from the
            // try block is what reaches the caller.
            try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
            } catch (SQLException e) {}
		}
		return retval;
	}
	
	/**
	 * Load a basic list of projects using a criteria filter, ordered by
	 * project name.
	 * @param ctx
	 * @param resultList
	 * @param filterList The filter criteria
	 * @param listSizeLimit The maximum result size
	 * @param loadJustProjects True = Load only projects (no templates),
	 * False = Load projects and templates
	 * @return TRUE if loading succeeds, FALSE otherwise
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 */
	public boolean loadProjectList(AppContext ctx, Vector<Project> resultList, Vector<Criteria> filterList, 
			int listSizeLimit, boolean loadJustProjects) throws SQLException, IllegalArgumentException  {

		if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
		if (null == resultList) {
			throw new IllegalArgumentException("The Project result list parameter is invalid. It cannot be null.");
		}

		// A limit below 1 is only logged, not rejected; the value is still passed to
		// specifyResultCountLimit below.
		if (listSizeLimit < 1) {
			_logger.log(Level.SEVERE, 
					"ProjectMgrDB:loadProjectList:: listSizeLimit < 1 - this is an unsafe operation that will lead to loading of ALL projects in the DB!");
		}
		
	    String sCall = "";
		Statement s = null;
	    ResultSet rs = null;
	    boolean retval = false;

		try {
		    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			new ProjectDB().setupResultFields(formatter);
			formatter.specifyResultCountLimit(listSizeLimit);

			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "Deleted");
			if (loadJustProjects) {
				formatter.addBooleanWhereField(false, "IsTemplate");
			}
			formatter.addOrderByField("ProjectName", (short) 4);
			sCall = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sCall);
			ProjectDB objectDB = new ProjectDB();
			Project object = null;
			// As in loadList, the vector is emptied only after the query succeeds, and skipped
			// rows still leave a true result.
			resultList.removeAllElements();

			while (rs.next()) {
				object = new Project();
				retval = objectDB.loadData(rs, object);

				if (retval) {
					object.successfulUpdate();
					resultList.addElement(object);
				}
			}
			retval = true;
		}
		catch (SQLException ex) {
		 	_logger.logp(Level.SEVERE,
					"ProjectMgrDB",
					"loadProjectList",
		            sCall,
		            ex);
			throw ex;
		}
		catch (RuntimeException ex) {
		 	_logger.logp(Level.SEVERE,
					"ProjectMgrDB",
					"loadProjectList",
		            sCall,
		            ex);
		 	throw ex;
		}		
		finally {
            try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
            } catch (SQLException e) {}
		}
	    return retval;
	}


	/**
	 * Load the total count of projects/templates for a filter
	 * @param ctx
	 * @param filterList The list of filter items
	 * @param loadJustProjects True = Count only projects (no templates)
	 * @return The total count of projects for the filter, 0 if there is no result row
	 * @throws SQLException if a SQL error occurs
	 * @throws IllegalArgumentException
	 */
	public int loadProjectListTotalCount(AppContext ctx, Vector<Criteria> filterList, boolean loadJustProjects) 
			throws SQLException, IllegalArgumentException  {

		if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
		
	    String sCall = "";
		Statement s = null;
	    ResultSet rs = null;
	    int result = 0;

		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addResultField("ID", (short) 9);

			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "Deleted");
			if (loadJustProjects) {
				formatter.addBooleanWhereField(false, "IsTemplate");
			}
			sCall = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sCall);

			// Only the first column of the first row is read. With no result row the count stays
			// 0.
			if (rs.next()) {
				result = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) {
		 	_logger.logp(Level.SEVERE,
					"ProjectMgrDB",
					"loadProjectListTotalCount",
		            sCall,
		            ex);
			throw ex;
		}
		catch (RuntimeException ex) {
		 	_logger.logp(Level.SEVERE,
					"ProjectMgrDB",
					"loadProjectListTotalCount",
		            sCall,
		            ex);
		 	throw ex;
		}		
		finally {
            try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
            } catch (SQLException e) {}
		}
	    return result;
	}

	/** 
	 * load project with specified id
	 * 
	 * @param ctx The context
	 * @param projectID The project id to look for
	 * @return the project
	 * @throws SQLException The exception
	 */
	public static Project loadByID(AppContext ctx, String projectID)  throws SQLException {
	    //Search for project.
		
		Project project = new Project();
	    ProjectDB projectDB = new ProjectDB();
	    projectDB.load(ctx, projectID, project);		
	    
		return project;
	}

	
	/**
	 * Entries already in the list are kept, so the result is true whenever the list ends
	 * non-empty, including when nothing new was added. An SQLException is logged at FINER and not
	 * rethrown; the method then returns false.
	 */
	public boolean getProjectIDs(AppContext ctx, Vector<String> list) {
		
		boolean retval = false;
		String methodName = "getProjectIDs";
		if (list == null) {
			// This replacement vector is local, so ids added to it are not visible to the caller.
			list = new Vector<String>();
		}	
	    
	    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("ProjectsQ");
		formatter.addResultField("P_Id");
		// Unlike the other loaders, this one reads all non-deleted rows with no IsTemplate filter,
		// so template ids are included.
		formatter.addBooleanWhereField(false, "P_Deleted");				
		String statementString = formatter.getStatement();
	  	_logger.logp(Level.INFO, "ProjectDB", "getProjectID", statementString);

		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)) {
			String curProjectID;
			
			while (rs.next()) {
				curProjectID = JdbcUtility.getString(rs, "P_Id");
				list.addElement(curProjectID);
			}

			retval = list.size() > 0;	
		}
		catch (SQLException e) {		
			_logger.logp(Level.FINER, "ProjectMgrDB", methodName, statementString, e);
		}

		return retval;
	}

	
	/** 
	 * load all the Projects represented by the id's in the id vector 
	 * 
	 * @param ctx The context
	 * @param objectList A vector to load project views into
	 * @param projectIDList A vector of project id's
	 * @param listViewType Specifies whether projects, templates, or both are to be loaded into the list
	 * @return True (non-empty project list was returned) or false (empty project list returned)
	 * @throws SQLException if a SQL error occurs
	 * @throws Exception if a low-level error occurs
	 */
	public boolean loadListViewByIDs(AppContext ctx, Vector<ProjectView> objectList, Vector<String> projectIDList, ProjectListViewType listViewType) 
			throws SQLException, Exception {		
		return this.loadListViewByIDs(ctx, objectList, projectIDList, listViewType, null);
	}

	/** 
	 * load all the Projects represented by the id's in the id vector, in batches of at most 1000 id's
	 * 
	 * @param ctx The context
	 * @param objectList A vector to load project views into
	 * @param projectIDList A vector of project id's
	 * @param listViewType Specifies whether projects, templates, or both are to be loaded into the list
	 * @param criteria The object-level load criteria, specifies if customer, manager, etc objects are to be loaded with the project view
	 * @return True (non-empty project list was returned) or false (empty project list returned)
	 * @throws SQLException if a SQL error occurs
	 * @throws Exception if a low-level error occurs
	 */
	public boolean loadListViewByIDs(AppContext ctx, Vector<ProjectView> objectList, Vector<String> projectIDList, 
			ProjectListViewType listViewType, ProjectLoadCriteria criteria) throws SQLException, Exception {

		boolean retval = false;
		// The output vector is cleared before any id check, so a null or empty id list returns
		// false with objectList empty.
		objectList.removeAllElements();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		boolean projectListExceedsLimit = false;
		if (projectIDList != null && projectIDList.size() > 1000) {
			projectListExceedsLimit = true;
		}

		// Only lists of more than 1000 ids are split; exactly 1000 goes through the single call
		// below. The batches share one formatter and keep appending to objectList, which is
		// cleared only once above. Sorting by project name therefore holds within each batch, not
		// across the whole list. For example, 2500 ids give chunks of 1000, 1000 and 500, and
		// three sorted runs.
		if (projectListExceedsLimit) {			
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);
			
			for (Vector<String> curProjIDs : batchedProjectIDList) {
		       	loadListViewByIDsImpl(ctx, formatter, objectList, curProjIDs, listViewType, criteria);	        	
		    }

		    // In the batched path the result comes from the combined list size, not from the
		    // return value of each batch.
		    if (objectList.size() > 0) {
		    	retval = true;
		    }
		}
		else {
			retval = loadListViewByIDsImpl(ctx, formatter, objectList, projectIDList, listViewType, criteria);	        	
		}

		return retval;
	}
	
	/**
	 * Appends to objectList and never clears it; batching in loadListViewByIDs relies on this. The
	 * formatter is cleared here, so a caller may reuse one formatter across calls.
	 */
	public boolean loadListViewByIDsImpl(AppContext ctx, SqlSelectFormatter formatter, Vector<ProjectView> objectList, 
			Vector<String> projectIDList, ProjectListViewType listViewType,
			ProjectLoadCriteria criteria) throws SQLException, Exception {
		
		String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        if (projectIDList == null || projectIDList.size() == 0) {
			return retval;
		}

        try {
			formatter.clear();

			formatter.setView("ProjectsQ");
			formatter.addIdSetWhereField(projectIDList, "P_Id");
			formatter.addBooleanWhereField(false, "P_Deleted");
			if (listViewType == ProjectListViewType.TEMPLATES_ONLY) {
				formatter.addBooleanWhereField(true, "P_IsTemplate");  // Load only templates
			}
			else if (listViewType == ProjectListViewType.PROJECTS_ONLY) {
				formatter.addBooleanWhereField(false, "P_IsTemplate");  // Load only projects (non-templates)
			}
			formatter.addOrderByField("P_ProjectName", (short) 4);

		  	final String PCDelegateSubstring = "PCD";
			if (criteria != null) {
				// Each prefix given to a setup...ResultFields call here ("C", "U", "MGR", "SP",
				// "PC", "PCD") must match the prefix used when that row is read back in the loop
				// below. Renaming one side alone breaks the mapping.
				formatter.addResultField("ProjectsQ.*");
			
				if (criteria.isLoadCustomer()) {
					String customersAs = "Locations_Customers";				  	
					LocationDB.setupViewResultFields(formatter, "C", customersAs); // Customer (company) location
					formatter.addJoin("Locations", 
							customersAs,
							"ProjectsQ.P_Location_Id",
							customersAs + "." + "ID", 
							(short) 1);
				}			
				if (criteria.isLoadMgrLocation()) {
					String managerAs = "Locations_User";
					LocationDB.setupViewResultFields(formatter, "U", managerAs); // Manager location
					formatter.addJoin("Locations", 
							managerAs,
							"ProjectsQ.U_Location_Id",
							managerAs + "." + "ID", 
							(short) 1);
					
					String managerCompany = "Companies_Manager";
					CompanyDB.setupViewResultFields(formatter, "MGR", managerCompany); // MGR - manager's company
					formatter.addJoin("Companies", 
							managerCompany,
							managerAs + "." + "Company_ID",
							managerCompany + "." + "ID", 
							(short) 1);				
				}
				if (criteria.isLoadSalesperson()) {
					String salesPersonAs = "User_SalesPerson";
					UserDB.setupResultFields(formatter, false, "SP", salesPersonAs); // SP - salesperson
					formatter.addJoin("Users", 
							salesPersonAs,
							"ProjectsQ.P_Salesperson_Id",
							salesPersonAs + "." + "ID", 
							(short) 1);
				}
				if (criteria.isLoadProjectCreator()) {
					String creatorAs = "User_ProjectCreator";
					UserDB.setupResultFields(formatter, false, "PC", creatorAs); // PC - Select project creator columns
					formatter.addJoin("Users", 
							creatorAs,
							"ProjectsQ.P_Creator_Id",
							creatorAs + "." + "ID", 
							(short) 1);				
							
					String creatorDelegateAs = "User_ProjectCreatorDelegate";
					UserDB.setupResultFields(formatter, false, PCDelegateSubstring, creatorDelegateAs); // PC Delegate - Select project creator's delegate columns						
					formatter.addJoin("Users", 
							creatorDelegateAs,
							"ProjectsQ.P_Creator_Delegate_Id",
							creatorDelegateAs + "." + "ID", 
							(short) 1);				
				}
			}
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectView object = null;

			while (rs.next()) {
				object = new ProjectView();

			    // retval is overwritten for every row. Only the final size check below decides
			    // what is returned, and that check also counts rows added by earlier batches.
			    retval = ProjectDB.loadProjectViewWithPM(rs, object, true, true);

			    if (criteria != null) {	    	
			    	LocationDB db = new LocationDB();
		    		// The customer location is read only when the project has a non-empty customer
		    		// id, and then only if loadDataFromView succeeds. Otherwise the company keeps
		    		// its existing location list.
		    		if (criteria.isLoadCustomer() && object.getProject().getCustomerID() != null &&
		    				!(object.getProject().getCustomerID().equals(""))) {
				    	Location customerlocation = new Location();
						if (db.loadDataFromView(rs, customerlocation, "C")) {
							Vector<Location> locationlist = new Vector<Location>(1);
							locationlist.add(customerlocation);
							object.getCompany().setLocationList(locationlist);
						}
		    		}
			    	
			    	if (criteria.isLoadMgrLocation()) {
		    			// Projects managed by a group get no manager location. The manager's
		    			// company is attached only when the manager location itself loaded.
		    			boolean isUserMgr = !object.getProject().isGroupPM();
			    		if (isUserMgr) {
			    			Location mgrlocation = new Location();
			    			if (db.loadDataFromView(rs, mgrlocation, "U")) {
			    				LocationView locationView = new LocationView();
			    				locationView.setLocation(mgrlocation);
			    				mgrlocation.setLoaded(true);
			    							    			
			    				CompanyDB companyDB = new CompanyDB();
			    				Company company = new Company();
			    				if (companyDB.loadDataFromView(rs, company, "MGR")) {
			    					locationView.setCompany(company);
			    				}
			    							    			
			    				object.setProjectUserManagerLocation(locationView);
			    			}
			    		}
			    	}
			    	
			    	if (criteria.isLoadSalesperson()) {
			    		String salespersonID = object.getProject().getSalespersonID();
			    		boolean isSalesperson = salespersonID != null && salespersonID.length() > 0;
			    		if (isSalesperson) {
			    			UserDB userdb = new UserDB();
			    			User salesperson = new User();
			    			userdb.loadDataFromView(rs, salesperson, false, "SP"); // SP - salesperson	
							object.setProjectSalesperson(salesperson);
			    		}
			    	}
			    	
			    	if (criteria.isLoadProjectCreator()) {
			    		String creatorID = object.getProject().getCreatorID();
			    		// The creator's delegate is read only when the creator id is itself in id
			    		// format. A delegate on a project whose creator fails that check is never
			    		// loaded.
			    		if (IdGenerator.isIDFormat(creatorID)) {
			    			UserDB userdb = new UserDB();
			    			User creator = new User();
			    			userdb.loadDataFromView(rs, creator, false, "PC"); // PC - project creator
							object.setProjectCreator(creator);			
				    		
							String creatorDelegateID = object.getProject().getCreatorDelegateID();
							if (IdGenerator.isIDFormat(creatorDelegateID)) {
								UserDB userdb2 = new UserDB();
								User creatorDelegate = new User();
								userdb2.loadDataFromView(rs, creatorDelegate, false, PCDelegateSubstring); // Name starts with PC (ex: PCD)
								object.setProjectCreatorDelegate(creatorDelegate);	
							}					    		
			    		}
			    	}				    	
			    } // End if (criteria != null)

		    	if (retval) {
			 		objectList.addElement(object);
				}
			}

			if (objectList.size() > 0) {
				retval = true;
			}
		}
		catch (SQLException ex) {
		 	_logger.log(Level.SEVERE, statementString, ex);
		 	throw ex;
		}
		catch (Exception ex) {
		 	_logger.log(Level.SEVERE, statementString, ex);
		 	throw ex;
		}
		finally {
            try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
            } catch (SQLException e) {}
		}	
	    return retval;		
	}

	
	/** 
	 * load all the Projects represented by the id's in the id vector 
	 * 
	 * @param ctx The context
	 * @param objectList A vector to load projects into
	 * @param projectIDList A vector of project id's
	 * @return True (non-empty project list was returned) or false (empty project list returned)
	 * @throws SQLException if a SQL error occurs
	 * @throws Exception if a low-level error occurs
	 */
	public boolean loadListByIDs(AppContext ctx, Vector<Project> objectList, Vector<String> projectIDList) 
			throws SQLException, Exception {

		String sCall = "";
		Statement s = null;
        ResultSet rs = null;
		boolean retval = false;

		// A null or empty id list returns false and leaves objectList untouched.
		if (projectIDList == null || projectIDList.size() == 0) {
			return retval;
		}

		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();			
			formatter.setView("Projects");
			new ProjectDB().setupResultFields(formatter);
			formatter.addIdSetWhereField(projectIDList, "ID");
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("ProjectName", (short) 4);

			sCall = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sCall);
			Project project = null;
			// The list is cleared only after the query has executed.
			objectList.removeAllElements();

			while (rs.next()) {
				project = new Project();
				retval = new ProjectDB().loadData(rs, project);

				if (retval) {
					project.successfulUpdate();
					objectList.addElement(project);
				}
			}

			// True only when at least one project was loaded. A result set in which every row
			// fails loadData returns false.
			if (objectList.size() > 0) {
				retval = true;
			}
		}
		catch (SQLException ex) {
		 	_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListByIDs", sCall, ex);
		 	throw ex;
		}
		catch (Exception ex) {
		 	_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListByIDs", sCall, ex);
		 	throw ex;
		}
		finally {
            try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
            } catch (SQLException e) {}
		}	
	    return retval;		
	}
}
