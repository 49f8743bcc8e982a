/*
 * Handles project-level database and file-store work: listing, counting and paging projects,
 * adding, checking in and linking documents and their versions, keeping perspectives and storage
 * blobs in step, membership and role lookups, restoring soft-deleted projects and removing
 * unreferenced files. Almost every method takes an AppContext, builds SQL with the
 * SqlSelectFormatter or SqlUpdateFormatter held by that context, runs it on the context's
 * connection and maps rows through helpers such as ProjectDB, UserDB and LocationDB. The formatter
 * is cleared at the start of each build, so a method that needs a subquery must capture that
 * statement string before the next build begins, as loadOwnListViewByPage does. Uploads go from a
 * DocArchive or upload properties to GUID-named files under the version's document, thumbnail and
 * perspective directories, then to Document, DocVersion and ProjectDoc rows, optional blobs and
 * generated perspectives.
 */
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
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import appx.util.GUID;
import appx.util.io.FileUtil;
import com.dorviza.util.ArchiveUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.DocArchiveXmlHandler;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.StringHelper;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import javax.xml.bind.JAXBException;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import java.net.URL;
import org.apache.commons.io.FilenameUtils;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import java.util.HashSet;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Collection;
import java.util.Optional;
import com.dorviza.webcenter.src.util.PagingUtility;
import java.sql.PreparedStatement;
import java.util.Map;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView.GroupRoleAssignmentView;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The purpose of this class is to manage projects in the database.
 *
 *
 * Project-level document operations: text content resets, copying versions to push-through
 * destinations, URL documents and version perspectives. Each call loads its own DB helper objects
 * and takes its connection and settings from the AppContext passed in.
 *
 * Manager for project membership removal, document links, category changes and related lookups.
 * Removals mark rows as deleted; nothing here deletes rows outright.
 *
 * Builds the project list and manager queries. Every method clears and reuses the
 * SqlSelectFormatter held by the AppContext, so a caller must not be midway through building its
 * own statement with that formatter when calling in.
 */
public class ProjectMgrDB extends BaseMgr {

	protected static final short PROJECT_MODE = 1;
	/**
	 * Same view name that loadProjectsUsingDocument, loadTemplatesUsingDocument and
	 * loadProjectsUsingDocVersion pass as a literal to setView.
	 */
	protected static final String PROJECTDOCPROJECT_VIEWNAME = "ProjectDocProjectQ";
	/**
	 * Same view name that buildTotalOwnProjects, buildOwnProjectIDsSelectStatement and
	 * loadProjectPMUserIDs query as a literal to find projects by their managing user.
	 */
	protected static final String OWNPROJECTS_VIEWNAME = "Own_ProjectsQ";

	protected static final String PROJECT_USER_GROUP_MEMBERS_VIEWNAME = "Project_Groups_UsersQ";
	/**
	 * Same view name that both loadRoleAssignmentDataView overloads read as a literal.
	 */
	protected static final String PROJECT_ROLE_ASSIGNMENTS_VIEWNAME = "Project_Role_AssignmentsQ";
	
	/**
	 * String.matches tests the whole name, so this pattern accepts exactly six digits: 000123
	 * matches, while 0001234 and abc123 do not. fileCleanup tests storage subfolder names with the
	 * same pattern.
	 */
	private static final String NUMBERED_DIR_REGEX = "\\d{6}";
	/**
	 * Names of the viewer data subfolders that fileCleanup leaves untouched while it prunes the
	 * viewer directory. VIEW_BITMAP_DIR is the second of them.
	 */
	private static final String VIEW_STYLE_DIR = "style";
	private static final String VIEW_BITMAP_DIR = "bitmap";
	/**
	 * Suffix that fileCleanup removes from a viewer folder name before looking it up among the
	 * version IDs in use, so a folder named X_inProgress is kept whenever X is.
	 */
	private static final String INPROGRESS_SUFFIX = "_inProgress";
	
	private static final boolean DELETE_FILES_ENABLED = true;

	/**
	 * Get a logger object which can be used.
	 */
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

	/**
	 * Interface to the document class.
	 */
	DocumentDB docDB = new DocumentDB();
	DocVersionDB dvDB = new DocVersionDB();
	ProjectDB projectDB = new ProjectDB();

	/**
	 * Loads only non-template projects: it passes loadJustProjects true to the private loadList
	 * after the null checks on the context and result list. filterList may be empty; the private
	 * method decides whether any criteria are applied.
	 */
	public boolean loadList(AppContext ctx, List<Project> resultList, List<Criteria> filterList) throws SQLException, IllegalArgumentException {

        if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
		if (null == resultList) {
			throw new IllegalArgumentException("The project result list parameter is invalid. It cannot be null.");
		}
		return this.loadList(ctx, resultList, filterList, true);
	}
	
	/**
	 * Same validation as loadList, but passes loadJustProjects false, so templates are listed
	 * alongside ordinary projects. Both kinds are still restricted to rows not marked deleted.
	 */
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
	 * Builds a select on the Projects table with ProjectDB's result fields, any filter criteria,
	 * Deleted false and, when loadJustProjects is set, IsTemplate false, all ordered by
	 * ProjectName. Each row goes through ProjectDB.loadData. resultList is cleared only after
	 * executeQuery succeeds, so a failed query leaves the caller's list as it was.
	 */
	private boolean loadList(AppContext ctx, List<Project> resultList, List<Criteria> filterList, 
			boolean loadJustProjects) throws SQLException, IllegalArgumentException {

		String sCall = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter belongs to the context and may still hold the previous caller's view,
			// fields and conditions, so it is cleared before this statement is assembled.
			formatter.clear();
			formatter.setView("Projects");
			new ProjectDB().setupResultFields(formatter);

			// Filter criteria go in first. The Deleted and IsTemplate conditions are added on top
			// of whatever the filter produced, so a filter cannot bring deleted rows back.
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
			resultList.clear();

			// Rows for which loadData returns false are dropped, not treated as errors. Only
			// accepted rows are marked with successfulUpdate and added.
			while (rs.next()) {
				object = new Project();
				retval = objectDB.loadData(rs, object);

				if (retval) {
					object.successfulUpdate();
					resultList.add(object);
				}
			}
			// retval held the last row's loadData result up to here. It is reset to true because
			// the method reports a query that ran, even when no rows came back.
			retval = true;
		} catch (SQLException ex) {
			// The generated SQL is logged with the exception before the rethrow, so the failing
			// statement can be read from the log.
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", sCall, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", sCall, ex);
			throw ex;
		} finally {
            // Errors while closing are swallowed, so they can neither replace the exception
            // already in flight nor turn a successful load into a failure.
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

		// A limit below 1 is only logged at SEVERE and is not rejected. The query still runs, and
		// the value goes to specifyResultCountLimit unchanged.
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
			// The row limit becomes part of the built statement; for example, listSizeLimit 50
			// asks the formatter for at most 50 rows in ProjectName order.
			formatter.specifyResultCountLimit(listSizeLimit);

			// Unlike the private loadList, this method checks for a null or empty filter vector
			// itself and skips the filter in that case.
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
			// The caller's vector is emptied only once the query has executed, so on an SQL error
			// the old contents remain.
			resultList.removeAllElements();

			while (rs.next()) {
				object = new Project();
				retval = objectDB.loadData(rs, object);

				if (retval) {
					object.successfulUpdate();
					resultList.addElement(object);
				}
			}
			// Set to true after the loop so that the result means the query succeeded, not that
			// the last row loaded.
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

		// Counts with the same Deleted and IsTemplate rules as loadProjectList, but selects only
		// the ID field with option 9 and reads back one integer.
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
			// The ID field with option 9 supplies the single column read below as the count. No
			// ORDER BY is added because only the first row is read.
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

			// Only the first row is read. With no row the result stays 0, which callers cannot
			// tell apart from a real count of zero.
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
	    // ProjectDB.load's boolean result is not checked, so an unknown ID gives back an unloaded
	    // Project rather than null or an exception. Callers should test isLoaded on the result.
	    ProjectDB projectDB = new ProjectDB();
	    projectDB.load(ctx, projectID, project);		
	    
		return project;
	}

	
	/**
	 * Appends the IDs of all non-deleted projects, templates included, to list and returns true if
	 * list is non-empty afterwards. The list is not cleared first, so entries already in it count
	 * towards that result. SQL errors are logged only at FINER and show up only as a false return.
	 */
	public boolean getProjectIDs(AppContext ctx, Vector<String> list) {
		
		boolean retval = false;
		String methodName = "getProjectIDs";
		if (list == null) {
			list = new Vector<String>();
		}	
	    
	    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("ProjectsQ");
		formatter.addResultField("P_Id");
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

			// The return value is based on the list size after the loop, not on how many rows this
			// query added.
			retval = list.size() > 0;	
		}
		catch (SQLException e) {		
			// The failure is logged at FINER with the statement and then swallowed; the caller
			// sees false, the same as for an empty result.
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
		// Delegates with null criteria, so no Locations, Companies or Users joins are added and
		// only the project view with its manager is mapped per row.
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
		// objectList is cleared once, up front, so the batches below can each append to it.
		objectList.removeAllElements();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		boolean projectListExceedsLimit = false;
		// More than 1000 IDs are split into chunks of at most 1000, and each chunk runs as its own
		// query. For example, 2500 IDs become three queries of 1000, 1000 and 500 IDs, all
		// appended to objectList. Each query sorts by name on its own, so the combined list is
		// sorted within each batch only.
		if (projectIDList != null && projectIDList.size() > 1000) {
			projectListExceedsLimit = true;
		}

		if (projectListExceedsLimit) {			
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);
			
			// Each batch's boolean result is ignored. Success is judged afterwards by whether
			// anything at all was added.
			for (Vector<String> curProjIDs : batchedProjectIDList) {
		       	loadListViewByIDsImpl(ctx, formatter, objectList, curProjIDs, listViewType, criteria);	        	
		    }

		    if (objectList.size() > 0) {
		    	retval = true;
		    }
		}
		else {
			// At most 1000 IDs, including a null or empty list, take a single call; the impl
			// returns false at once for a null or empty list.
			retval = loadListViewByIDsImpl(ctx, formatter, objectList, projectIDList, listViewType, criteria);	        	
		}

		return retval;
	}
	
	/**
	 * Runs one ProjectsQ query for the given IDs and appends one ProjectView per accepted row to
	 * objectList. It never clears the list, which lets loadListViewByIDs call it once per batch.
	 * When criteria is given, extra joined columns are selected under the prefixes C, U, MGR, SP,
	 * PC and PCD, and each row is mapped back using the same prefixes.
	 */
	public boolean loadListViewByIDsImpl(AppContext ctx, SqlSelectFormatter formatter, Vector<ProjectView> objectList, 
			Vector<String> projectIDList, ProjectListViewType listViewType,
			ProjectLoadCriteria criteria) throws SQLException, Exception {
		
		String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        // A null or empty ID list returns false without running a query or touching the formatter.
        if (projectIDList == null || projectIDList.size() == 0) {
			return retval;
		}

        try {
			// The formatter passed in is cleared here as well, so conditions from the previous
			// batch's statement do not carry over into this one.
			formatter.clear();

			formatter.setView("ProjectsQ");
			formatter.addIdSetWhereField(projectIDList, "P_Id");
			formatter.addBooleanWhereField(false, "P_Deleted");
			// Any list view type other than these two adds no template condition, so both projects
			// and templates are returned.
			if (listViewType == ProjectListViewType.TEMPLATES_ONLY) {
				formatter.addBooleanWhereField(true, "P_IsTemplate");  // Load only templates
			}
			else if (listViewType == ProjectListViewType.PROJECTS_ONLY) {
				formatter.addBooleanWhereField(false, "P_IsTemplate");  // Load only projects (non-templates)
			}
			formatter.addOrderByField("P_ProjectName", (short) 4);

		  	// Prefix for the creator-delegate columns, kept in one variable because the select
		  	// setup and the row mapping below must use exactly the same string.
		  	final String PCDelegateSubstring = "PCD";
			if (criteria != null) {
				// With criteria, all ProjectsQ columns are named explicitly so that the joined
				// prefixed columns can be added next to them in the same select.
				formatter.addResultField("ProjectsQ.*");
			
				if (criteria.isLoadCustomer()) {
					String customersAs = "Locations_Customers";				  	
					// Each join here is paired with a setup*ResultFields call under a prefix. The
					// mapping loop must pass the same prefix to loadDataFromView; for example, C
					// is the customer location joined on P_Location_Id.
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
					
					// The manager's company is joined through the manager location alias, so it
					// exists only together with the location join; isLoadMgrLocation controls
					// both.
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
				// The creator delegate join is added only inside the creator branch, matching the
				// mapping below, which reads the delegate only after the creator has been read.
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
			
			// The statement string is kept so that the catch blocks can log the exact SQL that
			// failed.
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			ProjectView object = null;

			while (rs.next()) {
				object = new ProjectView();

			    // Fills the project and its manager from the row. Its result decides at the end of
			    // the loop whether this view is added to the list.
			    retval = ProjectDB.loadProjectViewWithPM(rs, object, true, true);

			    // Extra objects are mapped only for the parts asked for in criteria, and only when
			    // the project row actually references them.
			    if (criteria != null) {	    	
			    	LocationDB db = new LocationDB();
		    		// The customer location is read only when the customer ID is non-empty. It
		    		// becomes the single entry of the view company's location list.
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
		    			// Manager location and company apply to user-managed projects only. For a
		    			// group-managed project the joined U and MGR columns are ignored.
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
			    		// The salesperson is read from the SP columns only when the project row
			    		// has a non-empty salesperson ID.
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
			    		// Creator columns are read only when P_Creator_Id has ID format, and the
			    		// delegate columns are read only inside this branch when the delegate ID
			    		// also has ID format.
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

		    	// A view whose project row did not load is dropped, even if some of its joined
		    	// objects were mapped.
		    	if (retval) {
			 		objectList.addElement(object);
				}
			}

			// objectList may already hold earlier batches, so this returns true whenever the list
			// is non-empty, not only when this call added rows. It also covers the case where the
			// last row failed after earlier rows were added.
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

		// A null or empty ID list returns false at once and leaves objectList untouched.
		if (projectIDList == null || projectIDList.size() == 0) {
			return retval;
		}

		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();			
			formatter.setView("Projects");
			new ProjectDB().setupResultFields(formatter);
			// There is no batching here, unlike loadListViewByIDs: every ID goes into a single
			// ID-set condition.
			formatter.addIdSetWhereField(projectIDList, "ID");
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("ProjectName", (short) 4);

			sCall = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sCall);
			Project project = null;
			// The vector is emptied only after the query has run, so a failed query keeps the old
			// contents.
			objectList.removeAllElements();

			while (rs.next()) {
				project = new Project();
				retval = new ProjectDB().loadData(rs, project);

				if (retval) {
					project.successfulUpdate();
					objectList.addElement(project);
				}
			}

			// True only when at least one project was added. With no rows, retval keeps its
			// initial false.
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

	/**
	 * This function will remove a selected document from a project identified by the project id. If the
	 * document is not used by any other project, the doc is marked as deleted.
	 * 
	 * @param ctx
	 * @param projectID
	 * @param docID
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 */
	public void removeDocFromProject(AppContext ctx, String projectID, String docID)
	throws SQLException,
	IllegalArgumentException,
	Exception
	{
		if(null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if(null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		
		// IDs are trimmed before the length check, so surrounding spaces are accepted, but
		// anything other than 16 characters after trimming is rejected.
		projectID = projectID.trim();
		
		if(16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		
		if(null == docID) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
		}
		
		docID = docID.trim();
		
		if(16 != docID.length()) {
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid length.");
		}
		
		ProjectDoc pd = new ProjectDoc();
		ProjectDocDB pdDB = new ProjectDocDB();
		// The project's link to the document is loaded first, so that its own object ID can be
		// marked deleted after the document-level decision.
		pdDB.load(ctx, projectID, docID, pd);
		
		/**
		 * Get a list of Project ID's that use this doc.
		 */
		Vector<String> projectIdList = new Vector<String>(5, 5);
		// Collects the distinct projects whose non-deleted Project_Docs rows reference the
		// document. The link being removed is still active at this point and is therefore counted.
		loadIDsOfProjectsUsingDocument(ctx, docID, projectIdList);
		//If there are no entries in this list then we need to remove the doc.
		//OR
		//If there is one entry on the list and it is the project that this doc
		//is being removed from then we need to remove the doc.
		if(
				(null == projectIdList) || 
				(0 == projectIdList.size())
				||
				(
						(1 == projectIdList.size()) && 
						(projectIdList.elementAt(0).toString().equalsIgnoreCase(projectID))
				)
		)
		{
			// Example: a document linked only to this project gives a list holding just this ID,
			// so the document row is marked deleted too. A document also linked to a second
			// project keeps its row. The project IDs are compared ignoring case.
			DocumentDB docDB = new DocumentDB();
			docDB.markAsDeleted(ctx, docID);
		}
		
		// The link is marked deleted last, after the project count above was taken while it was
		// still active.
		pdDB.markAsDeleted(ctx, pd.getObjectID());
	}
	//End of removeDocFromProject

	
	/**
	 * Look up a document by name in a project and return the ProjectDoc object that was loaded for it.
	 * 
	 * @param ctx
	 * @param projectID
	 * @param docName
	 * @return
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 */
	public ProjectDoc doesDocAlreadyExistInProject(AppContext ctx, String projectID, String docName)
	throws  SQLException,
	Exception
	{
		if(null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if(null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		
		projectID = projectID.trim();
		
		if(16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		
		// The document name is not trimmed, unlike the project ID, so it is matched exactly as
		// given.
		if(null == docName) {
			throw new IllegalArgumentException("The document name parameter is invalid. It cannot be null.");
		}
		
		ProjectDocDB pdDB = new ProjectDocDB();
		ProjectDoc pd = new ProjectDoc();
		
		// pd is returned whether or not a row matched. Callers such as addDocToProject test
		// isLoaded and then isDeleted, and revive a deleted link that has the same name.
		pdDB.loadByProjectIdAndName(ctx, projectID, docName, pd);
		
		return pd;
	}
	//End of doesDocAlreadyExistInProject
	
	
	/**
	 * This function checks to see if the version document has calculated attributes on its category.
	 * If the doc does have calculated attributes, then this function will evaluate the attributes and
	 * add them to the database the for docversion id.
	 *  
	 * @param ctx
	 * @param docVersion
	 * @throws Exception
	 */
	public void updateCalculatedAttributes(AppContext ctx, DocVersion docVersion) 
	throws Exception
	{
		// Expects a non-null doc type ID on the version; the equals calls below are made on it
		// directly.
		String docTypeID = docVersion.getDocTypeID();

		// Only these three doc type IDs are evaluated, and any other type returns without work.
		// addDocToProject uses the same three IDs to decide on converting user fields.
		boolean docTypeIsArtios = 

			docTypeID.equals("00001_0000000001") || 
			docTypeID.equals("00001_0000000002") ||
			docTypeID.equals("00001_0000000020") 
			;

		
		//If the doc type is artios
		//and if there is a category
		//and if this is a calculated doc type
		//then we need to evaluate the attributes and store the results back into the database.
		if( 
				docTypeIsArtios
		) 
		{
			String categoryID = docVersion.getAttributeCategoryID();
			// A null or blank category ID also ends the method, since there are no calculated
			// attributes to find.
			if(StringUtils.checkForValue(categoryID)) 
			{
				Category category = null;
				//does this doc have calculated attributes?
				category = CategoryCache.get(ctx, categoryID);
				if(
					(category != null) && 
					category.hasCalculatedAttributes()
				)
				{
					//only generate the perspectives when calculated attributes need to be evaluated
					PerspectiveFileGenerator perspFileGenerator = null;
					// Working files for the perspective generator are created only in this branch,
					// and the finally block cleans up the generator's working environment on
					// success and on error.
					try{
					
						Document doc = new Document();
						DocumentDB docDB = new DocumentDB();
						docDB.load(ctx, docVersion.getDocumentID(),  doc);
						
						// A document that cannot be loaded is treated as an error: it is logged
						// and thrown, not skipped.
						if(!doc.isLoaded()){
							ObjectDoesNotExistException ex =  new ObjectDoesNotExistException("document being loaded does not exist");
							_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
							throw ex;
						}
						
						DocTypePlugin plugin = null;
						
						plugin = DocTypeListDB.getDocTypePlugin(docTypeID);

						//what project is this document in?
						//only the first project the document is in is used
						String workingProjectId = null;
						ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
						Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5,5);
						pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
						if(projectList.size() > 0) {
							// The first link in the order that loadByDocumentId returns decides
							// the project. When there is no link, the working project ID stays
							// null and the generator is built without one.
							workingProjectId = projectList.elementAt(0).getProjectID();
						}
						
						String managedPath = null;
						if(workingProjectId != null) {
							
							//now find project name
							ProjectDB projDB = new ProjectDB();
							Project project = new Project();
							// A project ID found in Project_Docs that cannot be loaded is also an
							// error.
							if(!projDB.load(ctx, workingProjectId, project)){
								ObjectDoesNotExistException ex =  new ObjectDoesNotExistException("The project requested could not be found in the database");
								_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
								throw ex;
							}
							
								
							// The managed path is built from the project name, the document name
							// and the version counter, with null as the third argument. When
							// present, it replaces the generator's working file as the input for
							// evaluation.
							managedPath = FileUtils.makeProjectContextPath(
									project.getName(),
									doc.getName(),
									null,
									docVersion.getVersionCounter() 
									);
						} 
							
						
						perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, workingProjectId);
	
						// The working file is always requested (null asks for no variant), even
						// when the managed path will override it, so the generator's working
						// environment is prepared in both cases.
						String inputFileName = perspFileGenerator.getWorkingFileForPerspective(null);//no variant
						if(managedPath != null) {
							inputFileName = managedPath;
						}
						
						// The plugin evaluates the category's calculated attributes against the
						// input file. A null container means there is nothing to store.
						AttrValuesContainer calcAttributes = plugin.evaluateCalculatedAttributes(
							ctx, 
							inputFileName, 
							docVersion, 
							category
						);
						
						//Now update the document version with these attributes.
						
						if(calcAttributes != null)
						{
							DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, calcAttributes);
						}
					}catch(Exception ex){
						
						// The message is logged before the rethrow; the finally block still cleans
						// up the working environment.
						_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
						throw ex;
					}finally{
						if(perspFileGenerator != null){
							perspFileGenerator.cleanWorkingEnv();
						}
					}
				}
			}
		}
		
	}
	//End of updateCalculatedAttributes
	
	
	/**
	 * Add a document to a project from an archive file.
	 * @param ctx
	 * @param projectID
	 * @param folderID
	 * @param zipFile
	 * @param docTypeID
	 * @param operator
	 * @param categoryID
	 * @param attributes
	 * @param useArchive
	 * @param uploadDocProps
	 * @param moveFile
	 * @return
	 * @throws SQLException
	 * @throws DocNotLoadedException
	 * @throws DocVersionNotLoadedException
	 * @throws DocAlreadyExistsInProjectException
	 * @throws IllegalArgumentException
	 * @throws NameConflictException
	 * @throws Exception
	 */
	public DocVersionPair addDocToProject(
		AppContext ctx, 
		String projectID, 
		String folderID,
		String zipFile, 
		String docTypeID, 
		Operator operator,
		String categoryID, 
		AttrValuesContainer attributes, 
		boolean useArchive,
		UploadDocProperties uploadDocProps,
		boolean moveFile
	)
	throws SQLException,
			DocNotLoadedException,
			DocVersionNotLoadedException,
			DocAlreadyExistsInProjectException,
			IllegalArgumentException,
			NameConflictException,
			Exception
	{
		// Requires a non-null archive path, then delegates with no DocArchive, raiseRevision false
		// and no description. useArchive still decides downstream whether zipFile or
		// uploadDocProps supplies the files.
		if(null == zipFile) {
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be null.");
		}
		
		return addDocToProject(ctx, projectID, folderID, zipFile, null, docTypeID, operator, categoryID, false, null, attributes, useArchive, uploadDocProps, moveFile);	
	}//End of addDocToProject

	/**
	 * Creates a new document with its first version inside a project. The files come either from a
	 * DocArchive, given directly or parsed from the zip's meta.xml, or from uploadDocProps. Each
	 * file is stored under a new GUID name, then Document, DocVersion and ProjectDoc rows, blobs,
	 * perspectives and attributes are written inside one SubTransaction. Calculated attributes are
	 * evaluated only after the commit. Returns the new document and version IDs, plus the
	 * autonaming settings when the name was resolved.
	 */
	public DocVersionPair addDocToProject(AppContext ctx, String projectID, String folderID, String zipFile, DocArchive docArchive, String docTypeID,
			Operator operator, String categoryID, boolean raiseRevision, String documentDescription, AttrValuesContainer attributes, boolean useArchive,
			UploadDocProperties uploadDocProps, boolean moveFile)
			throws SQLException, DocNotLoadedException, DocVersionNotLoadedException, DocAlreadyExistsInProjectException, IllegalArgumentException,
			ColladaManifestException, NameConflictException, InvalidDocumentUploadParameterException, IOException, XMLParserException,
			InvalidDocumentArchiveException, InvalidFilterParameter, ObjectDoesNotExistException, Exception {
		_logger.entering("ProjectMgrDB", "addDocToProject");
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		if (null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		projectID = projectID.trim();
		if (16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		// With useArchive, either docArchive or a non-blank zipFile must be supplied. Without it,
		// uploadDocProps is required and validated against the requested doc type.
		if (useArchive) {
			if (docArchive == null) {
				if (null == zipFile) {
					throw new IllegalArgumentException("The doc archive metatadata object or zip file parameters cannot both be null.");
				}
				zipFile = zipFile.trim();
				if (0 == zipFile.length()) {
					throw new IllegalArgumentException("The archive parameter is invalid. It cannot be blank.");
				}
			}
		} else {
			if (uploadDocProps == null) {
				throw new IllegalArgumentException("The necessary properties are not filled out");
			}
			uploadDocProps.validate(docTypeID);
		}
		if (null == docTypeID) {
			throw new IllegalArgumentException("The doc type parameter is invalid. It cannot be null.");
		}
		docTypeID = docTypeID.trim();
		if (16 != docTypeID.length()) {
			throw new IllegalArgumentException("The doc type parameter is invalid. It is an invalid length.");
		}
		// operator must be non-null. Its user ID, trimmed, must be 16 characters; it becomes the
		// version's author and is used for profile and user lookups.
		String authorID = operator.getUserID();
		if (null == authorID) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null.");
		}
		authorID = authorID.trim();
		if (16 != authorID.length()) {
			throw new IllegalArgumentException("The author id parameter is invalid. It is an invalid length.");
		}
		// An empty category ID is accepted and skips the length check. A non-empty one is trimmed
		// first and must then be 16 characters, so a value of a single space trims to empty and is
		// rejected.
		if (null != categoryID) {
			if (categoryID.length() > 0) {
				categoryID = categoryID.trim();
				if (16 != categoryID.length()) {
					throw new IllegalArgumentException("The category id parameter is invalid. It is an invalid length.");
				}
			}
		}
		DocVersionPair dvp = new DocVersionPair();

		File docfile = null;
		// A supplied DocArchive is cloned, so nothing done to it here changes the caller's object.
		DocArchive archive = (docArchive != null) ? docArchive.clone() : null;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ZipFile zf = null;
		PerspectiveFileGenerator perspFileGen = null;
		InvalidDocumentArchiveException icae = null;
		try {
			String docName = "";
			String diskName = "";
			if (useArchive) {
				if (docArchive == null) {
					InputStream is = null;
					ZipEntry ze = null;
					// The zip stays open until the outer finally, because perspective files are
					// extracted from it later inside the transaction.
					zf = new ZipFile(zipFile);
					ze = zf.getEntry("meta.xml");
					// An archive without meta.xml is rejected before any directory, file or row is
					// created.
					if (null == ze) {
						icae = new InvalidDocumentArchiveException("meta file not found in archive");
						_logger.logp(Level.SEVERE, "ProjectMgrDB", "addDocToProject", icae.getMessage());
						throw icae;
					}
					try {
						is = zf.getInputStream(ze);
						archive = new DocArchive();
						XMLParser xmlParser = new XMLParser();
						DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
						handler.setArchive(archive);
						// Parsing meta.xml fills the new DocArchive with the data document, the
						// original disk name and the perspective key-to-entry map used below.
						xmlParser.parse(is, handler, false);
					} finally {
						if (is != null) {
							is.close();
						}
						ze = null;
					}
				}
				// Both supplied and parsed archives must name a data document; without one there
				// is nothing to store as the version file.
				if (null == archive.getDataDoc()) {
					icae = new InvalidDocumentArchiveException("data doc file not found in docarchive");
					_logger.logp(Level.SEVERE, "ProjectMgrDB", "addDocToProject", icae.getMessage());
					throw icae;
				}
				// The document name and disk name come from the archive here, or from the upload
				// properties in the else branch. The name may still be replaced by autonaming
				// below.
				docName = archive.getDataDocName();
				diskName = archive.getOriginalDiskName();
			} else {
				docName = uploadDocProps.getDocName();
				diskName = uploadDocProps.getOriginalDocName();
			}

			UserProfileDB userProfileDB = new UserProfileDB();
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			UserProfile userProfile = new UserProfile();
			DocumentDB documentDB = new DocumentDB();
			String unitString = "";
			// The unit attribute falls back in order: the author's WC_UNIT profile value, then the
			// site default, then metric. For example, an author with no profile on a site with no
			// default gets metric.
			if (userProfileDB.load(ctx, authorID, userProfile)) {
				unitString = userProfile.getValue("WC_UNIT");
			}
			if (unitString == null || unitString.length() == 0) {
				unitString = profileDefaultDB.loadKey(ctx, "WC_UNIT");
			}
			if (unitString == null || unitString.length() == 0) {
				unitString = "metric";
			}
			// attributes is created when it is missing, so from here on it is never null. The
			// later attribute-count check relies on this.
			if (attributes == null) {
				attributes = new AttrValuesContainer();
			}
			attributes.putProperty("userunit", unitString);
			// The name goes through resolveDocumentName (autonaming) unless copyFromTemplate is
			// set. An upload_doc_type of doc_source_new forces resolution even then.
			if (!attributes.containsProperty("copyFromTemplate")
					|| (attributes.containsProperty("upload_doc_type") && attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
				Pair<String, DocumentAutonamingSettings> resolvedDocumentNamePair = documentDB.resolveDocumentName(ctx, projectID, folderID, docTypeID,
						authorID, docName, diskName, attributes);
				docName = resolvedDocumentNamePair.getLeft();
				dvp.setDocumentAutonamingSettings(resolvedDocumentNamePair.getRight());
			}
			// An explicit categoryId attribute overrides the categoryID argument.
			if (attributes.containsProperty("categoryId")) {
				categoryID = attributes.getProperty("categoryId");
			}

			// Category fallbacks, each running only while categoryID is still null: the template
			// document's latest version (an empty string if it has none, which stops the later
			// steps), then resolveDocumentCategory, then the attribute source document's latest
			// version.
			String templDocId = attributes.getProperty("copyAttributesTemplateID");
			if (categoryID == null && IdGenerator.isIDFormat(templDocId)) {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, templDocId, docVersion);
				categoryID = docVersion.getAttributeCategoryID();
				if (categoryID == null) {
					categoryID = "";
				}
			}
			if (categoryID == null) {
				categoryID = documentDB.resolveDocumentCategory(ctx, projectID, docTypeID, categoryID);
			}
			String srcDocId = attributes.getProperty("copyAttributesDocID");
			if (categoryID == null && IdGenerator.isIDFormat(srcDocId)) {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, srcDocId, docVersion);
				categoryID = docVersion.getAttributeCategoryID();
			}
			// When the site disallows duplicate names, the name must be unique across all
			// documents, not only within this project.
			boolean isAllowDupDocName = ctx.isAllowDuplicateDocName();
			if (!isAllowDupDocName) {
				ProjectDocMgrDB mgrDB = new ProjectDocMgrDB();
				boolean isDocNameUnique = mgrDB.isDocNameUnique(ctx, docName);
				if (!isDocNameUnique) {
					throw new NameConflictException("A document with the name - " + docName + " - already exists in the system.");
				}
			}
			boolean restore = false;
			boolean add = true;
			double filesize = 0.0;
			_logger.logp(Level.INFO, "ProjectMgrDB", "addDocToProject", "The data doc name in the archive is: " + docName);
			// A live link with the same name blocks the add. A deleted one is revived by clearing
			// its deleted flag, and that same ProjectDoc object is inserted below under a new ID.
			ProjectDoc projectDoc = doesDocAlreadyExistInProject(ctx, projectID, docName);
			if (projectDoc.isLoaded()) {
				if (!projectDoc.isDeleted()) {
					add = false;
				} else {
					projectDoc.setDeleted(false);
				}
			}
			boolean isFileNeedsBlobbing = ctx.isFileBlob();
			// Records whether perspective files come from the zip; a supplied DocArchive instead
			// lists file paths that are moved or copied.
			boolean isZipAvailable = (zf != null);

			String docID = "";
			String docVersionID = "";

			if (add) {
				// Every row insert below shares this SubTransaction. Any exception rolls it back,
				// and the finally always closes it.
				SubTransaction tr = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					// The document and version IDs are drawn first because the storage directories
					// below are derived from them.
					docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
					docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

					File documentDir;
					// The document and perspective directories are keyed by the version ID and the
					// thumbnail directory by the document ID; each is created when missing.
					documentDir = new File(ctx.getDocumentDir(docVersionID));
					if (!documentDir.exists()) {
						documentDir.mkdirs();
					}

					File thumbnailDir = new File(ctx.getDocumentThumbnailsDir(docID));
					if (!thumbnailDir.exists()) {
						thumbnailDir.mkdirs();
					}

					File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(docVersionID));
					if (!perspectivesDir.exists()) {
						perspectivesDir.mkdirs();
					}
					// textcontent true means element statuses are retained.
					// textcontent_template_docversionId names a template whose content is applied
					// after the status settings.
					boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
					String textContentTemplateDocVersionId = attributes.getProperty("textcontent_template_docversionId");
					boolean isResetTextContentElementStatus = false;
					if (useArchive) {
						// Each perspective key gets a new GUID-based name that keeps the original
						// extension. thumbnail goes to the thumbnail directory, datadoc and romd
						// to the document directory, and any other key to the perspectives
						// directory. ht maps each key to its stored file name.
						Enumeration<String> keys = archive.getPerspectives().keys();
						while (keys.hasMoreElements()) {
							String guid = GUID.getGUID(new Object());
							String key = keys.nextElement();
							String originalName = (String) archive.getPerspectives().get(key);
							String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
							String newName = FileUtils.safeExtensionConCat(guid, ext);
							if (key.equalsIgnoreCase("thumbnail")) {
								docfile = new File(thumbnailDir, newName);
							} else if (key.equalsIgnoreCase("datadoc") || key.equalsIgnoreCase("romd")) {
								docfile = new File(documentDir, newName);
							} else {
								docfile = new File(perspectivesDir, newName);
							}
							// From a zip the entry is extracted. Otherwise originalName is a file
							// path, which is moved when moveFile is set and copied when it is not.
							if (isZipAvailable) {

								ArchiveUtils.extractEntry(zf, originalName, docfile.getAbsolutePath());
							} else {
								if (moveFile) {
									new File(originalName).renameTo(docfile);
								} else {
									FileUtils.copyFile(originalName, docfile.getAbsolutePath());
								}
							}
							ht.put(key, docfile.getName());

							// For this doc type the data document must pass text content schema
							// validation. On failure the stored file is deleted and the error
							// rethrown, which rolls back the transaction.
							if ("00001_0000000019".equals(docTypeID) && key.equalsIgnoreCase("datadoc")) {
								try {
									TextContentSchemaValidation.validateTextContentAsError(docfile, ext);
								} catch (Exception e) {
									try {
										Files.delete(docfile.toPath());
									} catch (IOException ex) {
										_logger.log(Level.SEVERE, "Error while deleting doc file after failed text content validation", ex);
									}
									throw e;
								}
								// Reset happens when copying from a source document without
								// retaining statuses, or when there is no source but retain is
								// set. For example, srcDocId null with textcontent true gives
								// reset, and srcDocId set with textcontent false also gives reset.
								if (!key.equalsIgnoreCase("thumbnail")) {
									if ((srcDocId == null && isRetainTextContentElementStatus)
											|| (null != srcDocId && !srcDocId.isEmpty() && !isRetainTextContentElementStatus)) {
										isResetTextContentElementStatus = true;
									}
								}
								if (!key.equalsIgnoreCase("thumbnail")) {
									applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, textContentTemplateDocVersionId,
											newName, docfile);
								}
							}
						}
					} else {
						// Upload path: only a data document is stored; uploadDocProps moves it
						// into the document directory under a GUID name.
						String guid = GUID.getGUID(new Object());
						String originalName = diskName;
						String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
						String newName = FileUtils.safeExtensionConCat(guid, ext);
						File finalFile = new File(documentDir, newName);
						uploadDocProps.moveFileToDestination(finalFile);
						ht.put("datadoc", finalFile.getName());
						if ("00001_0000000019".equals(docTypeID)) {
							try {
								TextContentSchemaValidation.validateTextContentAsError(finalFile, ext);
							} catch (Exception e) {
								try {
									Files.delete(finalFile.toPath());
								} catch (IOException ex) {
									_logger.log(Level.SEVERE, "Error while deleting doc file after failed text content validation", ex);
								}
								throw e;
							}
							// Same reset rule as the archive branch, with the two conditions
							// written in the opposite order.
							if ((null != srcDocId && !srcDocId.isEmpty() && !isRetainTextContentElementStatus) || (null == srcDocId && isRetainTextContentElementStatus)) {
								isResetTextContentElementStatus = true;
							}
							applyTextContentSettings(ctx, finalFile.getAbsolutePath(), isResetTextContentElementStatus, textContentTemplateDocVersionId, newName, finalFile);
						}
					}
					Document doc = new Document();
					DocumentDB docDB = new DocumentDB();
					DocVersion docVersion = new DocVersion();
					DocVersionDB docVersionDB = new DocVersionDB();

					doc.setName(docName);
					if (documentDescription != null) {
						doc.setDescription(documentDescription);
					}
					// The document row is inserted before its thumbnail URL is set. The thumbnail
					// blob is written only when the site stores files as blobs.
					docDB.insert(ctx, docID, doc);
					_logger.logp(Level.INFO, "ProjectMgrDB", "addDocToProject", "The name of the document in the document saved to the db is: " + doc.getName());
					dvp.setDocID(docID);
					String thumbFileName = ht.get("thumbnail");
					if (null != thumbFileName) {
						docDB.setThumbnailUrl(ctx, docID, thumbFileName);
						doc.setEncodedThumbnailUrl(thumbFileName);
						if (isFileNeedsBlobbing) {
							generateDocThumbnailBlob(ctx, docID, thumbFileName);
						}
					}
					docVersion.setDocumentID(docID);
					String encodedName = ht.get("datadoc");
					docVersion.setEncodedName(encodedName);
					docVersion.setObjectID(docVersionID);
					// setDocType may replace the requested type with one chosen from the file's
					// design type, so docTypeID is read back from the version afterwards.
					setDocType(ctx, doc, docVersion, docTypeID);
					docTypeID = docVersion.getDocTypeID();
					// The original file name falls back to the document name when the disk name is
					// empty.
					String origFileName = diskName;
					if (null == origFileName || 0 == origFileName.length()) {
						origFileName = docName;
					}
					docVersion.setOrigFileName(origFileName);
					String romdFileName = (String) ht.get("romd");
					if (null != romdFileName) {
						docVersion.setROMD(romdFileName);
					}
					docVersion.setAuthorID(authorID);
					docVersion.setDelegateId(operator.getDelegateID());
					if (null != categoryID && 0 != categoryID.length()) {
						docVersion.setAttributeCategoryID(categoryID);
					}
					// A new document always starts at version counter 1; raiseRevision only
					// increments the revision.
					docVersion.setVersionCounter((short) 1);
					if (raiseRevision) {
						docVersion.incrementRevision();
					}
					// File size is the stored data document's length, except for doc type
					// 00001_0000000008, where CapePlugin computes it from the file.
					File mainFile = new File(documentDir, ht.get("datadoc"));
					filesize = mainFile.length();
					if ("00001_0000000008".equals(docTypeID)) {
						filesize = CapePlugin.getCapeFileSize(ctx, mainFile);
					}
					docVersion.setFileSize(filesize);
					docVersionDB.insert(ctx, docVersionID, docVersion);
					dvp.setVersionID(docVersionID);
					// Version and ROMD blobs are written only in blob mode; generateROMDBlob
					// returns quietly when the version has no ROMD file.
					if (isFileNeedsBlobbing) {
						generateDocVersionBlob(ctx, docVersion);
						generateROMDBlob(ctx, docVersion);
					}
					// insert the combination of project and this document + version in the ProjectDoc table
					projectDoc.setDocumentID(doc.getObjectID());
					projectDoc.setVersionID(docVersion.getObjectID());
					projectDoc.setProjectID(projectID);
					projectDoc.setFolderID(folderID);
					// The ProjectDoc row gets a fresh ID even when the object came from a revived
					// deleted link.
					String projDocid = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
					new ProjectDocDB().insert(ctx, projDocid, projectDoc);

					// Same three doc type IDs as in updateCalculatedAttributes. For them, when no
					// ROMD was supplied, user fields in the working file are converted into
					// attributes before the attributes are saved.
					boolean docTypeIsArtios = docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000002")
							|| docTypeID.equals("00001_0000000020");
					DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
					perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
					// convert the user fields of the working file when no romd was supplied
					if ((docTypeIsArtios) && (!StringUtils.checkForValue(romdFileName))) {
						String inputFileName = perspFileGen.getWorkingFileForPerspective(null);
						if (!StringUtils.checkForValue(inputFileName)) {
							throw new ObjectDoesNotExistException("working file does not exist");
						}
						UserDB userDB = new UserDB();
						User user = new User();
						// Conversion runs only if the author loads, and the author's location ID
						// is passed to the plugin. 00001_0000000001 and 00001_0000000020 use the
						// two ARDPlugin calls; 00001_0000000002 uses the MFGPlugin call.
						if (userDB.load(ctx, authorID, user)) {
							String locationId = user.getLocationID();
							if (docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000020")) {
								((ARDPlugin) plugin).convertUserfieldToAttributes(ctx, inputFileName, locationId, docTypeID, docVersion, attributes);
								((ARDPlugin) plugin).convertDesCharsToChars(ctx, inputFileName, locationId, docVersion.getDocumentID());
							} else if (docTypeID.equals("00001_0000000002")) {
								((MFGPlugin) plugin).convertUserfieldToAttributes(ctx, inputFileName, locationId, docTypeID, docVersion, attributes);
							}
						}
					}
					File docVersionFile = new File(documentDir, encodedName);
					InputStream docVersionFileInputStream = new FileInputStream(docVersionFile);
					// ht is handed to the generator by reference before the default perspectives
					// are generated, and addOtherPerspectives then reads the same map.
					perspFileGen.setPerspectiveMapRef(ht);
					perspFileGen.generateDefaultPerspectives(docVersion);
					addOtherPerspectives(ctx, docVersion, ht);
					// assign attributes to the document, if attributes exist
					if ((attributes != null) && (attributes.getNrAttributes() > 0)) {
						DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, attributes);
					}
					docVersionFileInputStream.close();
					// updateCalculatedAttributes is deferred to the commit event and runs only
					// when the commit info reports real(), so it sees the committed rows. A
					// failure there is wrapped in WebCenterRemoteException.
					tr.addListener(new TransactionEventListener(){
						@Override
						public void commitEvent(TransactionEventListener.CommitInfo info) {
							if (info.real()) {
								try {
									updateCalculatedAttributes(ctx, docVersion);
								} catch (Exception e) {
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
											"Exception occured in updateCalculatedAttributesOnCheckin " + e.getMessage());
								}
							}
						}
						@Override
						public void exception(TransactionEventListener.CommitInfo info, Exception e) {
						}
						@Override
						public TransactionEventListener.Type[] interest() {
							return new TransactionEventListener.Type[] { TransactionEventListener.Type.COMMIT };
						}
					});
					tr.commit();
					// After the commit, the thumbnail name falls back to the document's encoded
					// thumbnail URL before the project thumbnail check runs.
					if (!StringUtils.checkForValue(thumbFileName)) {
						thumbFileName = doc.getEncodedThumbnailUrl();
					}
					ProjectUtils.checkForUpdatingProjectThumbnail(ctx, docVersion, thumbFileName);
				} catch (SQLException ex) {
					tr.rollback();
					throw ex;
				} catch (Exception ex) {
					tr.rollback();
					throw ex;
				} finally {
					tr.close();
				}
			} else {
				// Neither branch adds anything: a live link with the same name ends in
				// DocAlreadyExistsInProjectException unless restore is set.
				if (restore) {
				} else {
					throw new DocAlreadyExistsInProjectException("A document with the name - " + docName + " - already exists in the project.");
				}
			}
		} finally {
			// The zip is closed and the generator's working environment cleaned on every path,
			// whether the add succeeded or failed.
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e1) {
				}
			}
			if (perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "addDocToProject");
		return dvp;
	}

	/**
	 * Rewrites a text content file in place. It loads the profile defaults and parses the file,
	 * clears comments or resets element statuses to draft as the settings require, writes the
	 * marshalled content back, and then applies the named template version's content, if any. A
	 * file that parses to null content is left unchanged and the template step is skipped.
	 */
	private void applyTextContentSettings(AppContext ctx, String filePath,
			boolean isResetTextContentElementStatus,
			String textContentTemplateDocVersionId, String newName, File docfile) throws IOException, FileNotFoundException, IllegalArgumentException, JAXBException, SQLException {
		try {
			ProfileDefault defaults = new ProfileDefault();
			ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
			defaultsDB.load(ctx, defaults);

			// Reading content from file
			String fileAsString = FileUtils.readFileAsString(filePath);
			ContentWrapper actualContentWrapper = new ContentWrapper(
					new ByteArrayInputStream(fileAsString.getBytes("UTF-8")));

			Content content = actualContentWrapper.getContent();

			if (null == content) {
				_logger.logp(
						Level.SEVERE,
						"ProjectMgrDB",
						"applyTextContentSettings",
						"Content can not be null while resetting state of elements.");
				return;
			}

			// PcmClearOrKeepComments: value 2 sets the flag passed to the draft reset below, 3
			// clears comments right away, and 1 keeps them. Any other value leaves both flags
			// false, the same as 1.
			boolean isClearCommentsStatusResetToDraft = false;
			boolean isCommentsClearedAlready = false;

			// Code condition to check "Clear or Keep Comments" from profile
			if (defaults.getPcmClearOrKeepComments().equals("2"))
			{
				isClearCommentsStatusResetToDraft = true;
			} else if (defaults.getPcmClearOrKeepComments().equals("3"))
			{
				if (content instanceof TextContent) {
					TextContent sourceTextContent = (TextContent) content;
					sourceTextContent.clearTextContentElementComments();
					isCommentsClearedAlready = true;
				} else if (content instanceof TableContent) {
					TableContent sourceTableContent = (TableContent) content;
					sourceTableContent.ClearTableContentComments();
					isCommentsClearedAlready = true;
				}

			} else if (defaults.getPcmClearOrKeepComments().equals("1")) // always
																			// keep
																			// comments
			{
				// Default case. No needs to resetting any status here
			}

			// Check for settings "reset Text Content Element status" to Draft
			// from profile
			if (isResetTextContentElementStatus) {
			
				// Clearing during the reset is switched off when comments were already cleared by
				// setting 3, so they are not cleared twice.
				isClearCommentsStatusResetToDraft =(isCommentsClearedAlready) ? false :  isClearCommentsStatusResetToDraft;
				if (content instanceof TextContent) {
					TextContent sourceTextContent = (TextContent) content;
					sourceTextContent
							.resetTextContentDocumentStatusToDraft(isClearCommentsStatusResetToDraft);
				} else if (content instanceof TableContent) {
					TableContent sourceTableContent = (TableContent) content;
					sourceTableContent
							.resetTableContentDocumentStatusToDraft(isClearCommentsStatusResetToDraft);
				}
				
			}

			// The content is marshalled and written back even when nothing changed; for example,
			// setting 1 without a reset still rewrites the file.
			ContentWrapper finalContentWrapper = new ContentWrapper(content);
			ByteArrayOutputStream baos = finalContentWrapper
					.marshallContentObj();
			FileUtils.createFile(baos.toByteArray(), filePath);

			// Code to inherit property values from template document to new
			// created document version
			copyContentPropertiesFrmTemplate(ctx, textContentTemplateDocVersionId, newName, docfile);
		} catch (SQLException e) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "applyTextContentSettings", e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Copies a version's data file to the push-through destination configured on the folder,
	 * provided the folder is loaded and not deleted and its config is active and not deleted.
	 * Types 0 and 1 copy straight to the destination; types 2 and 3 copy into a new unique
	 * subfolder together with a generated webcenter.xml. Returns the destination path, an empty
	 * string when nothing was pushed, or null after a failure.
	 */
	public String copyDocumentToDestinationUNC(AppContext ctx,
			String folderID, String projectID, DocVersion docVersion,
			String documentName) throws Exception {
		String returnValue = "";
		// A folder ID that is not in ID format means no push-through, and the empty string is
		// returned.
		if (IdGenerator.isIDFormat(folderID)) {
			Folder folder = new Folder();
			FolderDB folderDB = new FolderDB();

			folderDB.load(ctx, folderID, folder);
			if (folder.isLoaded() && !folder.isDeleted()) {
				if (folder.getLanConfig() != null
						&& folder.getLanConfig().length() > 0) {
					PushThroughconfigDB pushThoughDB = new PushThroughconfigDB();
					PushThroughconfig pushThough = new PushThroughconfig();
					pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);

					if (pushThough != null && pushThough._Deleted == false) {
						if (pushThough.isActive()) {

							File datadoc = ctx.getDocVersionFile(docVersion);
							String destinationUNC = pushThough
									.getDestinationUNC();
							ProjectDB projDB = new ProjectDB();
							Project project = new Project();
							projDB.load(ctx, projectID, project);

							String companyName = null;
							String companyLegalName = null;
							// Company names are looked up only when the project's customer ID has
							// ID format; otherwise they stay null for name resolution.
							if (IdGenerator.isIDFormat(project.getCustomerID())) {
								CompanyDB compDB = new CompanyDB();
								Company comp = new Company();
								compDB.load(ctx, project.getCustomerID(), comp);
								companyName = comp.getName();
								companyLegalName = comp.getLegalName();
							}

							// The target name is built from the config's rename pattern with the
							// project, company, document name and version counter, with -1L passed
							// as given. Illegal file name characters are then replaced.
							String final_docname = SmartNameResolver
									.ResolveSmartName("", project.getName(),
											companyName, companyLegalName,
											documentName,
											docVersion.getVersionCounter(),
											-1L, pushThough.getRenameTo());
							final_docname = StringHelper
									.replaceIllegalChars(final_docname);

							try {

								// A type value outside 0 to 3 copies nothing but still reaches the
								// success updates after the switch.
								switch (pushThough.getType()) {
									case 0:
									case 1:
										FileUtils
												.copyFile(datadoc
														.getAbsolutePath(),
														destinationUNC
																+ File.separator
																+ final_docname);
										// Paths are joined with the separator of the system (a
										// backslash, the UNC separator, on Windows).
										returnValue = (destinationUNC + File.separator + final_docname);
										break;
										
									case 2:
									case 3:
										// createUniqueFolder provides a fresh folder under the
										// destination, so earlier pushes of the same file name are
										// not overwritten.
										String lUniqueUNC = FileUtils.createUniqueFolder(destinationUNC,final_docname);
										FileUtils.copyFile(datadoc.getAbsolutePath(),lUniqueUNC+File.separator+final_docname);
										
										Folder lFolder = new Folder();
										FolderDB lFolderDB = new FolderDB();
										lFolderDB.load(ctx, folderID, lFolder);
										
										// The XML carries the project name, project ID, folder
										// name and document name as child elements of a WebCenter
										// root; HashMap iteration order decides the element order.
										HashMap<String,String> lMap = new HashMap<String,String>();
										lMap.put("ProjectName", project.getName());
										lMap.put("ProjectID",project.getObjectID());
										lMap.put("ProjectSubFolder",lFolder.getName());
										lMap.put("DocumentName",documentName);
										
										/*
										 * create element and add it to document using the DOM API 
										 */
										
										org.w3c.dom.Document lWebCenterXMLDocument = new DocumentImpl();
										Element lRoot = lWebCenterXMLDocument.createElement("WebCenter");
										Element lElement;
										Node lTextNode;
										Iterator<String> lMapIterator = lMap.keySet().iterator();
										String lKey;
										String lValue;
										while (lMapIterator.hasNext()) {
											lKey = lMapIterator.next();
											lValue = lMap.get(lKey);

											lElement = lWebCenterXMLDocument.createElement(lKey);  
											lTextNode = lWebCenterXMLDocument.createTextNode(lValue);
											lElement.appendChild(lTextNode);
											lRoot.appendChild(lElement);
										}
										
										lWebCenterXMLDocument.appendChild(lRoot);
										
										// The XML is written first to webcenter.xml relative to
										// the process working directory, then copied next to the
										// pushed file.
										File lWebCenterXML = new File("webcenter.xml");
										lWebCenterXML.createNewFile();
										
										FileOutputStream lOutputStream = new FileOutputStream(lWebCenterXML);
										// The XML is serialized indented, in ISO-8859-1, with the
										// Xerces serializer.
										OutputFormat lOutputFormat = new OutputFormat("XML",
									            "ISO-8859-1",
									            true);
									    lOutputFormat.setIndent(1);
										lOutputFormat.setIndenting(true);
									    
										XMLSerializer lSerializer  = new XMLSerializer(lOutputStream, lOutputFormat);
										lSerializer.asDOMSerializer();
										
										lSerializer.serialize(lWebCenterXMLDocument.getDocumentElement());
										lOutputStream.close();
										
										FileUtils.copyFile(lWebCenterXML.getAbsolutePath(),lUniqueUNC+File.separator + "webcenter.xml");
										returnValue = lUniqueUNC+File.separator+final_docname;
									}

									// after done, update pushThroughConfig
									pushThoughDB.load(ctx, folder.getLanConfig(),
											pushThough);
									// On success the config, reloaded just before this, gets
									// status 0, and the ProjectDoc of this project and version
									// gets push-through status 1.
									pushThough.setStatus((short) 0);
									pushThoughDB.update(ctx, pushThough);
	
									// after done, update ProjectDoc
									ProjectDoc projectDoc = new ProjectDoc();
									ProjectDocDB projectDocDB = new ProjectDocDB();
									projectDocDB.loadByProjectIdAndVersionId(ctx,
											projectID, docVersion.getObjectID(),
											projectDoc);
									projectDoc
											.setPushThroughStatus((short) 1);
									projectDocDB.update(ctx, projectDoc);

								} catch (Exception e) {
									// on failure, update pushThroughConfig
									pushThoughDB.load(ctx, folder.getLanConfig(),
											pushThough);
									// Any failure is caught: the config gets status 1 and the
									// ProjectDoc push-through status 2, and the caller sees only a
									// null return.
									pushThough.setStatus((short) 1);
									pushThoughDB.update(ctx, pushThough);
	
									// on failure, update ProjectDoc
									ProjectDoc projectDoc = new ProjectDoc();
									ProjectDocDB projectDocDB = new ProjectDocDB();
									projectDocDB.loadByProjectIdAndVersionId(ctx,
											projectID, docVersion.getObjectID(),
											projectDoc);
									projectDoc
											.setPushThroughStatus((short) 2);
									projectDocDB.update(ctx, projectDoc);
	
									return null;
	
								}
	
							}
						}
					}

				}
			}
			return returnValue;
		}
		

		/**
		 * Creates a URL document with one version and links it to the project. The trimmed URL
		 * serves as the document name, the URL name and the version's encoded name. A live link
		 * with the same name fails; a deleted one is revived and inserted again under a new ID.
		 */
		public DocVersionPair addURLToProject(AppContext ctx, String projectID,
				String folderID, 
				String url, String authorID, String description)
				throws SQLException, IllegalArgumentException, Exception
		{
			/*
			 * Adds a Document and a Doc Version.
			 * The Doc Version is of Doc Type: "00001_0000000005" - URL Doc
			 * */
			
			
			if (null == ctx)
			{
				throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null");
			}
	
			if (null == projectID)
			{
				throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null or an invalid size");
			}
			else
			{
				projectID = projectID.trim();
				if (16 != projectID.length())
					throw new IllegalArgumentException("The project id parameter is invalid. It cannot be an invalid size");
			}
	
			if (null == url)
			{
				throw new IllegalArgumentException("The url parameter is invalid. It cannot be null");
			}
			else
			{
				url = url.trim();
		
				if (0 == url.length())
					throw new IllegalArgumentException("The url parameter is invalid. It cannot be blank");
			}
	
	
			if (null == authorID)
			{
				throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null");
			}
			else
			{
				authorID = authorID.trim();
				if (16 != authorID.length())
					throw new IllegalArgumentException("The author id parameter is invalid. It cannot be an invalid size");
			}
			

			
			// creates a doc version obj- define the author+projectDocID, and url as docname
			DocVersionPair dvp = new DocVersionPair();
			boolean add = true;
			// The URL is looked up as a document name in the project, so an identical URL already
			// there counts as a duplicate.
			ProjectDoc projectDoc = doesDocAlreadyExistInProject(ctx, projectID, url);
	
			if (projectDoc.isLoaded())
			{
				if (!projectDoc.isDeleted())
					add = false;
				else {
					projectDoc.setDeleted(false);
				}
	
			}
			
			if (add)
			{	
				Document doc = new Document();
				DocumentDB docDB = new DocumentDB();
	
				DocVersion docVersion = new DocVersion();
				DocVersionDB docVersionDB = new DocVersionDB();
				doc.setName(url);
				doc.setUrlName(url);
				doc.setIsUrl(true);
				if (StringUtils.checkForValue(description))
					doc.setDescription(description);
				
				// The id variable is reused for the document, version and link IDs in turn, each
				// drawn from the site's ID generator.
				String id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
				docDB.insert(ctx, id, doc);
	
				dvp.setDocID(doc.getObjectID());
	
				docVersion.setDocumentID(doc.getObjectID());
				docVersion.setEncodedName(doc.getName());
				docVersion.setDocTypeID("00001_0000000005"); // add a URL type (seeded data)
				docVersion.setVersionCounter((short) 1);
				docVersion.setAuthorID(authorID);
	
				id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
				docVersionDB.insert(ctx, id, docVersion);
	
				
				dvp.setVersionID(docVersion.getObjectID());
	
				// also create a projectDoc db object
	
				projectDoc.setDocumentID(doc.getObjectID());
				projectDoc.setVersionID(docVersion.getObjectID());
				projectDoc.setProjectID(projectID);
				if (null != folderID)
				{
					folderID = folderID.trim();
				
					// A folder ID of any other length after trimming is dropped, leaving the link
					// without a folder.
					if (16 == folderID.length())
						projectDoc.setFolderID(folderID);
				}
				
				id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
				ProjectDocDB pDocDb = new ProjectDocDB();
				pDocDb.insert(ctx, id, projectDoc);
				return dvp;
			}
			else
				throw new DocAlreadyExistsInProjectException("The url - " + url
						+ " - already exists in the project.");
	
		}

	/**
	 * Registers every ht entry except thumbnail, romd, datadoc, esvg and preview as a Perspective
	 * row for the version, with a blob when blob mode is on. Keys are compared ignoring case.
	 */
	private void addOtherPerspectives(AppContext ctx, DocVersion docVersion,
			Hashtable<String, String> ht) throws Exception
	{
		for (String key : ht.keySet())
		{
			String perspectiveName = key;
			if (!perspectiveName.equalsIgnoreCase("thumbnail")
					&& !perspectiveName.equalsIgnoreCase("romd")
					&& !perspectiveName.equalsIgnoreCase("datadoc")
					&& !perspectiveName.equalsIgnoreCase("esvg")
					&& !perspectiveName.equalsIgnoreCase("preview"))// also not
																	// the
																	// thumb,
																	// romd,
																	// datadoc
			{
				// The stored file name is fetched by the perspective key. Entries without a file
				// name are skipped, so no perspective is added for them.
				String fileName = ht.get(perspectiveName);
				
				if (null != fileName)
				{
					this.addPerspective(ctx, perspectiveName, docVersion.getObjectID(), fileName, true);
				}

			}
		}
	}
	
	/**
	 * Derives the sibling .ard name from a 3D document name and deletes the Perspectives rows of
	 * the project's live versions with that name. In blob mode it also deletes that document's
	 * Document_Storage rows of perspective type 00001_0000000001.
	 */
	public void removeARDDoc3DViewPerspective(AppContext ctx, String projectId, String a3dDocName) throws SQLException, Exception
	{
		//step 1 - get the version id of the autoview
		String ardFileName = null;
		File file = new File(a3dDocName);
		StringBuffer buf = new StringBuffer();
		buf.append(file.getName());
		String ext = FileUtils.getFileExtension(buf.toString());
		// getFileExtension returns the extension with its dot, matching how hasExtension compares
		// with .ard. So box.a3d loses .a3d (4 characters), leaving box, and becomes box.ard.
		buf.setLength(buf.length() - ext.length());
		//get the doc name from the ard document's name
		ardFileName = buf.toString() + ".ard";
			
		//create sub select to get ard document version
		String subSelect = "";
		// A subselect of version IDs; its string is captured before the update formatter is used,
		// and the same select formatter is cleared again for the blob step.
		SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
		subFormatter.clear();
		subFormatter.setView("ProjectDocumentQ");
		subFormatter.addResultField("pd_Version_Id");
		subFormatter.addIdWhereField(projectId, "pd_Project_Id",  (short) 1);
		subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
		subFormatter.addBooleanWhereField(false, "pd_Deleted");
		subFormatter.addBooleanWhereField(false, "D_Deleted");
		subSelect = subFormatter.getStatement();
	
		//delete the Perspectives table row using nested select 
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView("Perspectives");
		String statementString = formatter.getDeleteStatement();
		// The subselect is appended after the delete statement as an IN condition on Version_id,
		// so all matching versions are handled in one statement.
		statementString += " WHERE " + "Version_id" + " IN (" + subSelect + ")";

		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(statementString);
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB",
					"removeARDDoc3DViewPerspective", ex.getMessage());
			throw ex;
		}
		
		//now delete the blob data if file blobbing is on
		boolean isFileNeedsBlobbing = ctx.isFileBlob();
		// Blob rows are removed only in blob mode; the document IDs come from the same project and
		// name match.
		if (isFileNeedsBlobbing)
		{
			//create sub select to get ard document
			subSelect = "";
			subFormatter.clear();
			subFormatter.setView("ProjectDocumentQ");
			subFormatter.addResultField("pd_Doc_Id");
			subFormatter.addIdWhereField(projectId, "pd_Project_Id",  (short) 1);
			subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
			subFormatter.addBooleanWhereField(false, "pd_Deleted");
			subFormatter.addBooleanWhereField(false, "D_Deleted");
			subSelect = subFormatter.getStatement();
		
			//delete the Document Storage table row using nested select 
			formatter.clear();
			formatter.setView("Document_Storage");
			statementString = formatter.getDeleteStatement();
			statementString += " WHERE " + "Doc_Id" + " IN (" + subSelect + ")" + " AND " +
							   "Perspective_type_id" + " = '" + "00001_0000000001" + "'";
			
			try (Statement s = ctx.getConnection().createStatement()) {
				s.executeUpdate(statementString);
			} catch (SQLException ex) {
				_logger.logp(Level.SEVERE, "ProjectMgrDB",
						"removeARDDoc3DViewPerspective", ex.getMessage());
				throw ex;
			}
		}
	}
	
	/**
	 * Inserts a Perspective row with a new ID for the version. With saveBlob the file is also
	 * stored as a blob, which updateBlobPerspective does only in blob mode.
	 */
	public void addPerspective(AppContext ctx, String name,
			String versionId, String fileName, boolean saveBlob) throws SQLException, Exception
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		perspective.setFileName(fileName);
		perspective.setVersionID(versionId);
		perspective.setName(name);
		String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
		perspectiveDB.insert(ctx, id, perspective);
		if (saveBlob)
			updateBlobPerspective(ctx, name, versionId, fileName);
	}

	/**
	 * Stores a perspective file from the version's perspectives directory in Doc_Version_Storage.
	 * It does nothing outside blob mode or when the perspective name has no type ID. An existing
	 * deleted storage row is destroyed and replaced by a new one, a live one has its File_Blob
	 * updated, and with no row a new one is inserted.
	 */
	public void updateBlobPerspective(AppContext ctx, String name,
			String versionId, String fileName) throws SQLException, Exception
	{
		boolean isFileNeedsBlobbing = ctx.isFileBlob();
		if (!isFileNeedsBlobbing)
		{
			return;
		}
		
		InputStream perspectiveInputStream = null;
		try
		{
			String perspectiveTypeID = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx, name);
			if (!StringUtils.checkForValue(perspectiveTypeID))
			{
				return;
			}
			
			File perspectiveFile = new File(ctx.getDocumentPerspectivesDir(versionId), fileName);
			// The stream is opened before the lookup so that each branch can use it; the finally
			// block closes it on every path.
			perspectiveInputStream = new FileInputStream(perspectiveFile); 
			
			DocVersionStorageDB versionStorageDB = new DocVersionStorageDB();
			DocVersionStorage versionStorage = versionStorageDB.findByVersionIDPerspectiveTypeID(ctx, versionId, perspectiveTypeID, false); 
			if (versionStorage != null)
			{
				if (versionStorage.isDeleted())
				{
					BaseObjectDB.destroy(ctx, versionStorage.getObjectID(), "Doc_Version_Storage");
					String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
					versionStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id", docVersionStoreID, versionId, perspectiveTypeID, perspectiveInputStream);
				}
				else
					versionStorageDB.updateImage(ctx, "Doc_Version_Storage", "File_Blob", versionStorage.getObjectID(), perspectiveInputStream);
			}
			else
			{
				String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
				versionStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id", docVersionStoreID, versionId, perspectiveTypeID, perspectiveInputStream);
			}
		}
		finally
		{
			if (perspectiveInputStream != null)
				perspectiveInputStream.close();
		}
	}
	
	/**
	 * Updates the file name of an existing perspective found by version and name, undeleting it
	 * when needed, and optionally its blob. When none is found nothing happens; no new perspective
	 * is inserted.
	 */
	public void updatePerspective(AppContext ctx, String name,
			String versionId, String fileName, boolean saveBlob) throws SQLException, Exception
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		if (perspectiveDB.findByVersionIdAndName(ctx, versionId, name,
				perspective, false))// might be a deleted perspective found
		{
			if (perspective.isDeleted())
				perspective.setDeleted(false);
			perspective.setFileName(fileName);
			perspectiveDB.update(ctx, perspective);
			if (saveBlob)
				updateBlobPerspective(ctx, name, versionId, fileName);
		}
	}

    /**
     * checkinDoc checks in a new version of a document. Requires a
     * file spec
     */
    public String checkinDoc(final AppContext ctx, final Operator operator,
                             final String docID, final String fileSpec, final String comment,
                             final boolean autocheckout, final boolean raiseRevision,
                             final boolean useArchive, final UploadDocProperties uplDocProps)
            throws SQLException, InvalidDocumentArchiveException,
            IllegalArgumentException, Exception {
        // Delegates with no DocArchive, doc type or attributes. When useArchive is false, the
        // upload properties carry the file.
        if (null == fileSpec) {
            throw new IllegalArgumentException(
                    "The archive parameter is invalid. It cannot be null.");
        }
        return checkinDoc(ctx, operator, docID, fileSpec, null, comment,
                autocheckout, raiseRevision, useArchive, uplDocProps, null, null);
    }

    /**
     * checkinDoc checks in a new version of a document. Requires a
     * docArchive object
     */
    public String checkinDoc(final AppContext ctx, final Operator operator,
                             final String docID, final String zipFile,
                             final DocArchive docArchive, final String comment,
                             final boolean raiseRevision) throws SQLException,
            InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        // Archive-only variant: autocheckout false, useArchive true and no upload properties.
        return checkinDoc(ctx, operator, docID, zipFile, docArchive, comment,
                false, raiseRevision, true, null, null, null);
    }

    /**
     * Adds a new version to an existing document. The document must exist, the caller must hold
     * the check-out (or autocheckout takes a free one) and a latest version must exist. The files
     * are stored under GUID names in the new version's directories, the document is updated and
     * its check-out undone, the version row is inserted, blobs are written in blob mode and
     * perspectives generated. Returns the new version ID.
     */
    public String checkinDoc(final AppContext ctx, final Operator operator,
                             String docID, String fileSpec,
                             final DocArchive docArchive, final String comment,
                             final boolean autocheckout, final boolean raiseRevision,
                             final boolean useArchive, final UploadDocProperties uploadDocProps, final String docTypeID,
                             final AttrValuesContainer attributes) throws SQLException,
            InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        String userID = operator.getUserID();
        final String delegateID = operator.getDelegateID();
        if (null == ctx) {
            throw new IllegalArgumentException(
                    "The context parameter is invalid. It cannot be null.");
        }

        if (null == userID) {
            throw new IllegalArgumentException(
                    "The user id parameter is invalid. It cannot be null.");
        }
        userID = userID.trim();
        if (16 != userID.length()) {
            throw new IllegalArgumentException(
                    "The user id parameter is invalid. It is an invalid size.");
        }
        if (null == docID) {
            throw new IllegalArgumentException(
                    "The document id parameter is invalid. It cannot be null.");
        }
        docID = docID.trim();
        if (16 != docID.length()) {
            throw new IllegalArgumentException(
                    "The document id parameter is invalid. It is an invalid size.");
        }
        if (useArchive) {
            if (docArchive == null) {
                if (null == fileSpec) {
                    throw new IllegalArgumentException(
                            "The doc archive metatadata object or zip file parameters cannot both be null.");
                }
                fileSpec = fileSpec.trim();
                if (0 == fileSpec.length()) {
                    throw new IllegalArgumentException(
                            "The archive parameter is invalid. It cannot be blank.");
                }
            }
        } else {
            if (uploadDocProps == null) {
                throw new IllegalArgumentException(
                        "The necessary properties are not filled out");
            } else {
                uploadDocProps.validate(null);
            }
        }

        String docVersionId = null;
        // Clone the DocArchive object so we don't mutate the caller's one; later assignments and
        // reads here touch only the copy.
        DocArchive archive = (docArchive != null) ? docArchive.clone() : null; //clone the docArchive object so we don't mutate it
        final Hashtable<String, String> ht = new Hashtable<String, String>();
        final Document doc = new Document();
        final DocVersion latestVersion = new DocVersion();
        final DocumentDB docDB = new DocumentDB();
        final boolean isFileNeedsBlobbing = ctx.isFileBlob();
        docDB.load(ctx, docID, doc);
        if (!doc.isLoaded()) {
            final ObjectDoesNotExistException ex = new ObjectDoesNotExistException(
                    "document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        // autocheckout claims only a document nobody has checked out (empty owner). It sets the
        // owner in memory, and the check below then accepts that owner.
        if (autocheckout && doc.getCheckedOwnerID().equals("")) {
            doc.setCheckedOwnerID(userID);
        }
        // A check-out held by another user blocks the check-in. An owner value not in ID format,
        // such as empty, lets any user check in.
        if (IdGenerator.isIDFormat(doc.getCheckedOwnerID()) && 0 != userID.compareToIgnoreCase(doc.getCheckedOwnerID())) {
            final NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
            final ObjectDoesNotExistException ex = new ObjectDoesNotExistException(
                    "document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        // For these documents the encoded thumbnail URL is cleared on the in-memory document
        // before it is updated below.
        if (DocTypeIdUtils.isArtiosCADDocument(latestVersion.getDocTypeID())) {
            doc.setEncodedThumbnailUrl("");
        }

        ZipFile zf = null;
        PerspectiveFileGenerator perspFileGenerator = null;
        InvalidDocumentArchiveException icae = null;

        String srcDocId = null;
        if (attributes != null) {
            srcDocId = attributes.getProperty("copyAttributesDocID");
        }

        boolean isResetTextContentElementStatus = false;


        try {
            // Now we have the document object loaded and the index to the
            // latest version, and the check-out test has passed.
            // Process the document archive or the uploaded file.
            InputStream is = null;
            if (useArchive) {
                if (docArchive == null) {
                    ZipEntry ze = null;
                    zf = new ZipFile(fileSpec);
                    ze = zf.getEntry("meta.xml");
                    // When meta.xml is missing, archive stays null and the check below fails with
                    // InvalidDocumentArchiveException.
                    if (null != ze) {
                        try {
                            is = zf.getInputStream(ze);

                            archive = new DocArchive();
                            final XMLParser xmlParser = new XMLParser();
                            final DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
                            handler.setArchive(archive);
                            xmlParser.parse(is, handler, false);

                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            ze = null;
                        }
                    }
                }
                if (null == archive || null == archive.getDataDoc()) {
                    icae = new InvalidDocumentArchiveException(
                            "data doc file not found in docarchive");
                    _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                            icae.getMessage());
                    throw icae;
                }
            }

            // The version ID is drawn first because the document and perspective directories are
            // keyed by it; the thumbnail directory is keyed by the document ID.
            String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

            File dir = new File(ctx.getDocumentDir(id));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File thumbnailDir = new File(ctx.getDocumentThumbnailsDir(docID));
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(id));
            if (!perspectivesDir.exists()) {
                perspectivesDir.mkdirs();
            }

            if (useArchive) {
                Enumeration<String> keys = archive.getPerspectives().keys();
                while (keys.hasMoreElements()) {
                    final String guid = GUID.getGUID(new Object());
                    File docfile = null;
                    final String key = keys.nextElement();
                    final String originalName = (String) archive.getPerspectives().get(key);
                    final String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
                    final String newName = FileUtils.safeExtensionConCat(guid, ext);

                    if (key.equalsIgnoreCase("thumbnail")) {
                        docfile = new File(thumbnailDir, newName);
                    } else if (key.equalsIgnoreCase("datadoc") || key.equalsIgnoreCase("romd")) {
                        docfile = new File(dir, newName);
                    } else {
                        docfile = new File(perspectivesDir, newName);
                    }

                    // Archives flagged as from a URL are read by opening the data document URL;
                    // otherwise from the zip, or from a file path when there is no zip.
                    if (archive.isFromUrl()) {
                        FileUtils.copyFile(new URL(archive.getDataDoc())
                                .openStream(), docfile.getAbsolutePath());
                    } else {
                        if (zf != null) {
                            ArchiveUtils.extractEntry(zf, originalName, docfile.getAbsolutePath());
                        } else {
                            FileUtils.copyFile(originalName, docfile.getAbsolutePath());
                        }
                    }
                    ht.put(key, docfile.getName());
                    // Text content settings apply only when attributes and docTypeID are given and
                    // the type is 00001_0000000019. No template ID is passed. The reset flag is
                    // declared outside the loop, so once set it stays set for later keys.
                    if (attributes != null && (docTypeID != null && !(key.equalsIgnoreCase("thumbnail")) && "00001_0000000019".equals(docTypeID))) {
                        boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
                        if ((null != srcDocId && !srcDocId.isEmpty() && isRetainTextContentElementStatus == false) ||
                                (null == srcDocId && isRetainTextContentElementStatus == true)) {
                            isResetTextContentElementStatus = true;
                        }
                        applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, null, newName, docfile);
                    }
                }
            } else {
                final String guid = GUID.getGUID(new Object());
                final String originalName = uploadDocProps.getOriginalDocName();
                final String key = "datadoc";
                final String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
                final String newName = FileUtils.safeExtensionConCat(guid, ext);
                final File docfile = new File(dir, newName);
                uploadDocProps.moveFileToDestination(docfile);
                ht.put(key, docfile.getName());
                if (attributes != null && (docTypeID != null && !(key.equalsIgnoreCase("thumbnail")) && "00001_0000000019".equals(docTypeID))) {
                    boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
                    if ((null != srcDocId && !srcDocId.isEmpty() && isRetainTextContentElementStatus == false) ||
                            (null == srcDocId && isRetainTextContentElementStatus == true)) {
                        isResetTextContentElementStatus = true;
                    }
                    applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, null, newName, docfile);
                }
            }

            final DocVersion docVersion = new DocVersion();
            final DocVersionDB docVersionDB = new DocVersionDB();

            docVersion.setDocumentID(doc.getObjectID());
            final String encodedName = ht.get("datadoc");
            docVersion.setEncodedName(encodedName);
            docVersion.setComments(comment);
            String origFileName;
            // The original file name comes from the archive or the upload, falling back to the
            // archive's data document name when empty.
            if (useArchive) {
                origFileName = archive.getOriginalDiskName();
            } else {
                origFileName = uploadDocProps.getOriginalDocName();
            }
            if (null == origFileName || (origFileName.length() == 0)) {
                origFileName = archive.getDataDocName();
            }
            docVersion.setOrigFileName(origFileName);
            final String romdFileName = ht.get("romd");
            if (null != romdFileName) {
                docVersion.setROMD(romdFileName);
            }
            docVersion.setAuthorID(userID);
            if (IdGenerator.isIDFormat(delegateID)) {
                docVersion.setDelegateId(delegateID);
            }
            docVersion.setAttributeCategoryID(latestVersion
                    .getAttributeCategoryID());
            // The target doc type comes from uploadDocProps when set; otherwise the new version
            // keeps the latest version's type.
            String tragetDocTypeID = null;
            if (uploadDocProps != null && StringUtils.checkForValue(uploadDocProps.getTargetDocTypeId())) {
                tragetDocTypeID = uploadDocProps.getTargetDocTypeId();
            } else {
                tragetDocTypeID = latestVersion.getDocTypeID();
            }
            setDocType(ctx, doc, docVersion, tragetDocTypeID);
            /*
             * When the previous version has the InDesign doc type and the
             * target doc type differs, the document name takes the extension
             * of the uploaded file.
             */
            final String oldDocTypeID = latestVersion.getDocTypeID();
            if ("00001_0000000021".equals(oldDocTypeID) && !"00001_0000000021".equals(tragetDocTypeID) &&
                    uploadDocProps != null && StringUtils.checkForValue(uploadDocProps.getOriginalDocName())) {
                String originalDocName = uploadDocProps.getOriginalDocName();
                String oldDocName = doc.getName();
                String oldExtension = FilenameUtils.getExtension(oldDocName);
                String newExtension = FilenameUtils.getExtension(originalDocName);
                if (StringUtils.checkForValue(newExtension) && !newExtension.equalsIgnoreCase(oldExtension)) {
                    String newDocName = FilenameUtils.removeExtension(oldDocName) + "." + newExtension;
                    doc.setName(newDocName);
                }
            }
            // The version inherits the document's last revision. raiseRevision increments it and
            // stores the new value back on the document.
            docVersion.setRevision(doc.getLastRevision());
            if (raiseRevision) {
                docVersion.incrementRevision();
                doc.setLastRevision(docVersion.getRevision());
            }
            // The version counter is the next free index as DocumentDB reports it, and the same
            // value is stored as the document's version index.
            short versionIndex = docDB.getNextAvailibleVersionIndex(
                    ctx.getConnection(), doc.getObjectID());
            doc.setVersionIndex(versionIndex);
            docVersion.setVersionCounter(versionIndex);
            // need the datadoc filesize and doctype
            final File mainFile = new File(dir, encodedName);
            double filesize = mainFile.length();
            // For Cape files the file size is determined by the Cape plugin
            if ("00001_0000000008".equals(latestVersion
                    .getDocTypeID())) {
                // The Cape size rule is chosen by the previous version's doc type, not by the
                // target type set above.
                filesize = CapePlugin.getCapeFileSize(ctx, mainFile);
            }
            docVersion.setFileSize(filesize);

            // The document row is updated before the version insert. The check-out is undone after
            // the thumbnail step.
            docDB.update(ctx, doc);
            final String thumbOriginalName = ht.get("thumbnail");
            if (null != thumbOriginalName) {
                docDB.setThumbnailUrl(ctx, doc.getObjectID(), thumbOriginalName);
                doc.setEncodedThumbnailUrl(thumbOriginalName);
                if (isFileNeedsBlobbing) {
                    generateDocThumbnailBlob(ctx, doc.getObjectID(), thumbOriginalName);
                }
            }
            docDB.undoCheckout(ctx, docID);
            docVersionDB.insert(ctx, id, docVersion);
            docVersionId = docVersion.getObjectID();

            if (isFileNeedsBlobbing) {
                generateDocVersionBlob(ctx, docVersion);
                if (null != romdFileName) {
                    generateROMDBlob(ctx, docVersion);
                }
            }


            final DocTypePlugin plugin = DocTypeListDB
                    .getDocTypePlugin(docVersion.getDocTypeID());
            // Default perspectives are generated only when a plugin exists for the new version's
            // type, and they are based on latestVersion as passed.
            if (null != plugin) {
                perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin,
                        doc, docVersion, null);
                perspFileGenerator.setPerspectiveMapRef(ht);
                perspFileGenerator.generateDefaultPerspectives(latestVersion);
            }
            addOtherPerspectives(ctx, docVersion, ht);

        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }

            if (perspFileGenerator != null) {
                perspFileGenerator.cleanWorkingEnv();
            }
        }

        _logger.exiting("ProjectMgrDB", "checkinDoc");
        return docVersionId;
    }

    /**
     * Sets the doc type of the version. For the ArtiosCAD ARD plugin, when the
     * version is neither ARD nor ACD, the doc type is chosen from the real
     * design type.
     *
     * @param ctx
     * @param doc
     * @param docVersion
     * @param docTypeID
     * @throws Exception
     */
    private void setDocType(AppContext ctx, Document doc, DocVersion docVersion, String docTypeID) throws Exception {

        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
        if (null != plugin && plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin")) {
            if (!isArd(docVersion) && !isAcd(docVersion)) {
                try {
                    // the project id is not known here, so null is passed
                    String projectIdObsolete = null;
                    // Design type 3 selects 00001_0000000002, and any other value, including -1
                    // when no working file was produced, selects 00001_0000000001. When detection
                    // throws, a warning is logged and the requested docTypeID is kept.
                    long realDesName = getDesignType(ctx, doc, docVersion, projectIdObsolete, plugin);
                    if (realDesName == 3) {
                        docTypeID = "00001_0000000002";
                    } else {
                        docTypeID = "00001_0000000001";
                    }
                } catch (Exception ex) {
                    _logger.logp(Level.WARNING, "ProjectDocMgrDB",
                            "loadProjectsUsingDocument",
                            "Failed to get design type from Cad-X", ex);
                }
            }
        }
        docVersion.setDocTypeID(docTypeID);
    }

    /**
     * Makes the project's characteristics match the given ID list. Loaded ones that were not
     * requested are marked deleted, requested ones not yet loaded are inserted, and the rest stay
     * as they are. For example, stored {A,B} with requested {B,C} marks A deleted and inserts C.
     */
    public void saveProjectCharacteristics(final AppContext ctx,
                                           final String projectID, final Vector<String> characteristicIdList)
            throws SQLException, Exception {
        final ProjectDB projectDB = new ProjectDB();
        // get list of characteristics from database
        final Vector<Characteristic> projectCharList = new Vector<Characteristic>();
        projectDB.loadCharacteristics(ctx, projectID, projectCharList, true);

        // build table of the requested characteristics
        final Hashtable<String, Characteristic> inputCharacteristicsTable = new Hashtable<String, Characteristic>();
        final Vector<Characteristic> characteristicList = new Vector<Characteristic>();
        // Requested IDs become bare Characteristic objects carrying only the ID, which is all the
        // ID-keyed tables need; duplicate IDs collapse into one entry.
        convertCharacteristicIDs(characteristicList, characteristicIdList);
        buildCharacteristicTable(inputCharacteristicsTable,
                characteristicList);

        final Hashtable<String, Characteristic> loadCharacteristicsTable = new Hashtable<String, Characteristic>();
        buildCharacteristicTable(loadCharacteristicsTable, projectCharList);
        // build list of characteristics to delete from the database
        final Vector<Characteristic> removeCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en = loadCharacteristicsTable.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            final Characteristic thisChar = loadCharacteristicsTable.get(key);
            if (false == inputCharacteristicsTable.containsKey(key)) {
                removeCharacteristicsList.addElement(thisChar);
            }
        }
        // Removals run before additions. A characteristic in both sets is in neither list.
        deleteProjectCharacteristics(ctx, projectID, removeCharacteristicsList);
        // build list of characteristics to add to the database
        final Vector<Characteristic> addCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en1 = inputCharacteristicsTable.keys();
        while (en1.hasMoreElements()) {
            String key = en1.nextElement();
            final Characteristic thisChar = inputCharacteristicsTable.get(key);
            if (false == loadCharacteristicsTable.containsKey(key)) {
                addCharacteristicsList.addElement(thisChar);
            }
        }
        // add characteristics to the database
        addProjectCharacteristics(ctx, projectID, addCharacteristicsList);
    }

    /**
     * Inserts one Project_Characteristics link per characteristic, each under a new ID, without
     * checking for an existing link.
     */
    public void addProjectCharacteristics(final AppContext ctx,
                                          final String projectID, final Vector<Characteristic> characteristicList)
            throws SQLException, Exception {
        final ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();
        for (int i = 0; i < characteristicList.size(); i++) {
            final Characteristic characteristic = characteristicList
                    .elementAt(i);
            final ProjectCharacteristic projectChar = new ProjectCharacteristic();
            projectChar.setCharacteristicID(characteristic.getObjectID());
            projectChar.setProjectID(projectID);
            final String id = ctx.getIdGenerator()
                    .getNextProjectCharacteristicID(ctx.getSiteID());
            projCharDB.insert(ctx, id, projectChar);
        }

    }

    /**
     * Marks deleted the Project_Characteristics rows matching both the project and the
     * characteristic ID; the null and false arguments are passed as given.
     */
    public void deleteProjectCharacteristics(final AppContext ctx,
                                             final String projectID, final Vector<Characteristic> characteristicList)
            throws SQLException, Exception {
        final ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();
        for (int i = 0; i < characteristicList.size(); i++) {
            final Characteristic characteristic = characteristicList
                    .elementAt(i);
            final Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
            foriegnKeyTable.put("Project_Id", projectID);
            foriegnKeyTable.put("Char_Id", characteristic.getObjectID());
            projCharDB.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
                    "Project_Characteristics", null, false);
        }
    }

    private void buildCharacteristicTable(
            final Hashtable<String, Characteristic> buildTable,
            final Vector<Characteristic> list) {
        for (int i = 0; i < list.size(); i++) {
            final Characteristic characteristic = list.elementAt(i);
            // Keyed by object ID, so a later entry with the same ID replaces an earlier one.
            buildTable.put(characteristic.getObjectID(), characteristic);
        }
    }

    private void convertCharacteristicIDs(
            final Vector<Characteristic> charList, final Vector<String> listID) {
        for (int i = 0; i < listID.size(); i++) {
            final String charId = listID.elementAt(i);
            final Characteristic characteristic = new Characteristic();
            characteristic.setObjectID(charId);
            charList.addElement(characteristic);
        }
    }

    /**
     * Uninvite users from a project
     *
     * @param projectId
     * @param userIdList
     * @return Vector : List of successfully uninvited users
     */
    public Vector<String> uninviteUsersFromProject(final AppContext ctx,
                                                   final String projectId, final Vector<String> userIdList) throws SQLException,
            Exception {
        // One ProjectUserMemberDB is shared by the loop. A user ID is returned only when at least
        // one membership row was marked deleted for it.
        final ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        final Vector<String> resultList = new Vector<String>();
        for (int i = 0; i < userIdList.size(); i++) {
            String userId = userIdList.get(i);
            if (uninviteUserFromProjectImpl(ctx, projUserMemberDB, projectId,
                    userId)) {
                resultList.add(userId);
            }
        }
        return resultList;
    }

    public boolean uninviteUserFromProject(final AppContext ctx,
                                           final String projectId, final String userId) throws SQLException, Exception {
        return uninviteUserFromProjectImpl(ctx, null, projectId, userId);
    }

	/**
	 * Marks deleted every membership row the finder returns for the user in the project, and
	 * returns true if there was at least one. A null DB helper is created on demand.
	 */
	private boolean uninviteUserFromProjectImpl(AppContext ctx, ProjectUserMemberDB projUserMemberDB, String projectId, String userId) throws SQLException, Exception
	{
		boolean result = false;

		if(projUserMemberDB == null)
		{
			projUserMemberDB = new ProjectUserMemberDB();
		}

		Vector<ProjectUserMember> memberList = projUserMemberDB.findProjectUserMembersOfUser(ctx, userId, projectId, true);
		for(ProjectUserMember member : memberList)
		{
			projUserMemberDB.markAsDeleted(ctx, member.getObjectID());
			result = true;
		}

		return result;
	}

	/**
	 * Marks each given membership row ID deleted and echoes it back without an existence check, so
	 * a normal return lists every input ID.
	 */
	public Vector<String> uninviteProjUserMemberListFromProject(AppContext ctx, Vector<String> projUserMemberIDs) throws SQLException, Exception
	{
		ProjectUserMemberDB projUserMemberDB =  new ProjectUserMemberDB();
		Vector<String> resultList = new Vector<>();
		for(String memberID : projUserMemberIDs)
		{
			projUserMemberDB.markAsDeleted(ctx, memberID);
			resultList.add(memberID);
		}

		return resultList;
	}

	/**
	 * Group counterpart of uninviteUsersFromProject: one shared DB helper, and a group ID is
	 * returned only when a membership row was marked deleted.
	 */
	public Vector<String> uninviteGroupsFromProject(AppContext ctx, String projectId, Vector<String> groupIdList) throws SQLException, Exception
	{
		ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
		Vector<String> resultList = new Vector<>();

		for(int i = 0; i < groupIdList.size(); i++)
		{
			String groupId = groupIdList.get(i);

			if(uninviteGroupFromProjectImpl(ctx, projGroupMemberDB, projectId, groupId))
			{
				resultList.add(groupId);
			}
		}

		return resultList;
	}

	public boolean uninviteGroupFromProject(AppContext ctx, String projectId, String groupId) throws SQLException, Exception
	{
		return uninviteGroupFromProjectImpl(ctx, null, projectId, groupId);

	}

	/**
	 * Marks deleted every group membership row found for the group in the project, and returns
	 * true if there was at least one.
	 */
	private boolean uninviteGroupFromProjectImpl(AppContext ctx, ProjectGroupMemberDB projGroupMemberDB, String projectId, String groupId) throws SQLException, Exception
	{
		boolean result = false;

		if(projGroupMemberDB == null)
		{
			projGroupMemberDB = new ProjectGroupMemberDB();
		}

		Vector<ProjectGroupMember> memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);

		for(ProjectGroupMember member : memberList)
		{
			projGroupMemberDB.markAsDeleted(ctx, member.getObjectID());
			result = true;
		}

		return result;
	}
	/**
	 * Marks each given group membership row ID deleted and echoes it back without an existence
	 * check.
	 */
	public Vector<String> uninviteProjGroupMemberListFromProject(AppContext ctx, Vector<String> projGroupMemberIDs) throws SQLException, Exception
	{
		ProjectGroupMemberDB projGroupMemberDB =  new ProjectGroupMemberDB();
		Vector<String> resultList = new Vector<>();
		for(String memberID : projGroupMemberIDs)
		{
			projGroupMemberDB.markAsDeleted(ctx, memberID);
			resultList.add(memberID);
		}

		return resultList;
	}

	/**
	 * This method loads all projects, which have a specific document in them.
	 * The method get the information from the ProjectDocProjectQ view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of projects this document is in after the method executes
	 * @param includeTemplates	if true then IsTemplate will not be searched as a criteria factor, else a criteria of false will be added to remove templates.
	 * @throws SQLException
	 * @throws IllegalArgumentException	the context parameter must not be null.<br>The document id parameter must not be null and must be 16 characters long.<br>The project list parameter must not be null.
	 */
	public void loadProjectsUsingDocument( AppContext ctx, String docId, List<Project> resultsProjectList, boolean includeTemplates ) throws SQLException, IllegalArgumentException
	{
		//make sure parameters are correct
		if( null == ctx )
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if( null == docId )
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");

		// The ID is trimmed before the 16-character check, so the trimmed value is used in the
		// query.
		docId = docId.trim();
		if( 16 != docId.length() )
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if( null == resultsProjectList )
			throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");

		//execute the load

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			// Only non-deleted links to non-deleted projects are returned; templates are removed
			// only when includeTemplates is false.
			formatter.addIdWhereField( docId, "pd_Doc_Id", (short) 1 );

			//maybe show only actual projects
			if( !includeTemplates )
				formatter.addBooleanWhereField( false, "P_IsTemplate" );

			//only find projects that dont have their project_docs marked as deleted
			formatter.addBooleanWhereField( false, "pd_Deleted" );
			//only find project that are not deleted themselves
			formatter.addBooleanWhereField( false, "P_Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			// The list is cleared only after the query succeeds. Rows are mapped from the view's
			// prefixed columns with loadDataFromView, and each is added.
			resultsProjectList.clear();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();

				resultsProjectList.add( project );
			}
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocument", ex.getMessage() );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}
	}

	/**
	 * This method loads all projects, which have a specific document in them.
	 * The method get the information from the ProjectDocProjectQ view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of projects this document is in after the method executes
	 * @throws SQLException
	 * @throws IllegalArgumentException	the context parameter must not be null.<br>The document id parameter must not be null and must be 16 characters long.<br>The project list parameter must not be null.
	 */
	public void loadProjectsUsingDocument( AppContext ctx, String docId, Vector<Project> resultsProjectList ) throws SQLException, IllegalArgumentException, Exception
	{
		// Delegates with includeTemplates false, so only non-template projects are returned.
		this.loadProjectsUsingDocument( ctx, docId, resultsProjectList, false );
	}

	/**
	 * Load the templates that contain docId.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of templates this document is in after the method executes
	 * @param filterList	not used
	 * @return true if the load succeeded
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public boolean loadTemplatesUsingDocument( AppContext ctx, String docId, Vector<Project> resultsProjectList, Vector<Criteria> filterList ) throws SQLException, IllegalArgumentException, Exception
	{
		//make sure parameters are correct
		if( null == ctx )
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if( null == docId )
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");

		docId = docId.trim();
		if( 16 != docId.length() )
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if( null == resultsProjectList )
			throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");

		//execute the load

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField( docId, "pd_Doc_Id", (short) 1 );

			// Only templates; filterList is not applied to the query.
			formatter.addBooleanWhereField(true, "P_IsTemplate" );

			//only find projects that dont have their project_docs marked as deleted
			formatter.addBooleanWhereField( false, "pd_Deleted" );

			//only find project that are not deleted themselves
			formatter.addBooleanWhereField( false, "P_Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			resultsProjectList.removeAllElements();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();

				resultsProjectList.addElement( project );
			}

			// Returns true once the query has run, even when no templates were found.
			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	/**
	 * This method loads the ID's of all projects, which have a specific document in them.
	 * The method get the information from the Project_Docs view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param projectIDList	the IDs of the projects this document is in after the method executes
	 * @return true if the load succeeded
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadIDsOfProjectsUsingDocument( AppContext ctx, String docId, Vector<String> projectIDList ) throws SQLException, Exception
	{
		//execute the load
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// A project can appear in several live Project_Docs rows for the document, so seen IDs are
		// tracked and each project is added once, in first-seen order.
		HashSet<String> hs = new HashSet<>();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addIdWhereField( docId, "Doc_Id", (short) 1 );
			formatter.addBooleanWhereField( false, "Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			String projectID = "";

			// The caller's vector is cleared after the query runs, right before the rows are read.
			projectIDList.removeAllElements();
			while( rs.next() )
			{
				projectID = JdbcUtility.getString( rs, "Project_Id" );
				if(!hs.contains(projectID))
				{
					hs.add(projectID);
					projectIDList.addElement( projectID );
				}
			}
			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	public boolean loadIDsOfProjectsUsingDocVersion( AppContext ctx, String docVersionId, Vector<String> projectList ) throws SQLException, Exception
	{
		//execute the load
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// Same de-duplication as for documents, here for links to a single version.
		HashSet<String> hs = new HashSet<>();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addIdWhereField( docVersionId, "Version_Id", (short) 1 );
			formatter.addBooleanWhereField( false, "Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			String projectID = "";

			projectList.removeAllElements();
			while( rs.next() )
			{
				projectID = JdbcUtility.getString( rs, "Project_Id" );
				if(!hs.contains(projectID))
				{
					hs.add(projectID);
					projectList.addElement( projectID );
				}
			}
			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean applyNoTemplatesFlag)
            throws SQLException, Exception
		{
        // includeProjectsAndTemplates false, so applyNoTemplatesFlag true returns projects only
        // and false returns templates only.
        return this.loadProjectsUsingDocVersion(ctx, docVersionId, projectList, false, applyNoTemplatesFlag);
    }
	public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList )
	        throws SQLException
	{
        // No template condition at all: both projects and templates are returned.
        return this.loadProjectsUsingDocVersion(ctx, docVersionId, projectList, true, true);
	}

    /**
     * The deleted flags of links and projects are not filtered here, unlike the document-based
     * loads, so every link row for the version is returned.
     */
    private boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean includeProjectsAndTemplates, boolean applyNoTemplatesFlag)
            throws SQLException
    {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField( docVersionId, "pd_Version_Id", (short) 1 );
			if( !includeProjectsAndTemplates )
			{
				if(	applyNoTemplatesFlag)
				{
					formatter.addBooleanWhereField( false, "P_IsTemplate" );
				}
				else
				{
					formatter.addBooleanWhereField( true, "P_IsTemplate" );
				}
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			projectList.clear();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();
				projectList.add( project );
			}

			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}
		return retval;
	}

	/**
	 * Switches the project's category and makes sure each attribute of the new category has a
	 * Project_Attributes row: a deleted row is undeleted and a missing one inserted. Rows for
	 * attributes of the old category that the new one lacks are left as they are.
	 */
	public void changeProjectCategory(AppContext ctx, String projectID, String newCategoryID) throws SQLException, Exception
	{
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		Vector<ProjectAttribute> projectAttrList = new Vector<>();
		boolean retval = projAttrDB.loadAttributes(ctx, projectID, projectAttrList, null);

		Hashtable<String, ProjectAttribute> existProjectAttributeTable = new Hashtable<>();
		// When no attributes load, the lookup table stays empty, so every attribute of the new
		// category is inserted.
		if(retval)
		{
			for(int i=0; i<projectAttrList.size(); i++)
			{
				ProjectAttribute attr = projectAttrList.elementAt(i);
				existProjectAttributeTable.put( attr.getAttributeID(), attr );
			}
		}

		new ProjectDB().setProjectCategory( ctx, projectID, newCategoryID );

		Vector<Attribute> attrList = new Vector<>();
		CategoryListDB categoryDB = new CategoryListDB();
		categoryDB.loadMemberAttributes(ctx, newCategoryID, attrList);

		for(int i=0; i<attrList.size(); i++)
		{
			Attribute attr = attrList.elementAt(i);
			String attrID = attr.getObjectID();

			if( existProjectAttributeTable.containsKey(attrID) )
			{
				ProjectAttribute existProjectAttr = existProjectAttributeTable.get(attrID);
				// Only a deleted row is touched; a live one for the same attribute is left alone.
				if(existProjectAttr.isDeleted())
				{
					new ProjectDB().unmarkAsDeleted(ctx, existProjectAttr.getObjectID(), "Project_Attributes");
				}
			}
			else
			{
				String Id = ctx.getIdGenerator().getNextProjectAttributeID( ctx.getSiteID() );
				ProjectAttribute projAttr = new ProjectAttribute();
				projAttr.setAttributeID( attrID );
				projAttr.setProjectID( projectID );
				projAttrDB.insert(ctx, Id, projAttr);
			}
		}
	}

	/**
	 * Links an existing document version into a project folder. With no (project, document) link,
	 * a new one is inserted unless another live document with the same name exists. A deleted link
	 * is undeleted with the new folder and version, after the same name check. A live link always
	 * raises NameConflictException.
	 */
	public DocVersionPair linkDocToProject(AppContext ctx,
            					String projectId,
            					String folderId,
            					String docId,
            					String versionId)
            			 throws SQLException, ObjectDoesNotExistException, NameConflictException, Exception
	{
		DocVersionPair dvp = new DocVersionPair();
		ProjectDocDB pddb = new ProjectDocDB();
		com.dorviza.webcenter.src.root.ProjectDoc pd = new com.dorviza.webcenter.src.root.ProjectDoc();

		DocumentDB docDB = new DocumentDB();
		com.dorviza.webcenter.src.root.Document doc = new com.dorviza.webcenter.src.root.Document();

		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();

		// we must make sure that the document requested exists before continuing
		docDB.load(ctx, docId, doc);
		if (!doc.isLoaded())
		{
			throw new ObjectDoesNotExistException("document being loaded does not exist");
		}

		// now we must make sure the document version exists
		docVersionDB.load(ctx, versionId, docVersion);
		if (!docVersion.isLoaded())
		{
			throw new ObjectDoesNotExistException("document version being loaded does not exist");
		}

		// look for a link in the project already and if not add newly created link
		pddb.load(ctx, projectId, docId, pd);
		if (!pd.isLoaded())
		{
			// before we continue we need to verify that there is no document in this project with the same name
			pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), pd);
			if (pd.isLoaded())
			{
				// we found an existing entry with the same name therefore we shall throw a name conflict exception
				StringBuffer msg = new StringBuffer();
				msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
				throw new NameConflictException( msg.toString() );
			}

			// no document with same name was found, therefore we can proceed.
			// we have no link in this project with this document ID so we will create one
			pd.clear();
			pd.setDocumentID(docId);
			pd.setVersionID(versionId);
			pd.setFolderID(folderId);
			pd.setProjectID(projectId);

			String id = ctx.getIdGenerator().getNextProjectDocID( ctx.getSiteID() );
			pddb.insert(ctx, id, pd);

			dvp.setDocID( docId );
			dvp.setVersionID( versionId );

    	}
    	else if (pd.isLoaded() && pd.isDeleted())
    	{
			// there was a project doc object in this project with the same docid but it is currently flagged as deleted
			// before we continue we need to verify that there is no active document in this project with the same name
	    	com.dorviza.webcenter.src.root.ProjectDoc otherPD = new com.dorviza.webcenter.src.root.ProjectDoc();
	    	pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), otherPD);
	    	if (otherPD.isLoaded())
	    	{
	    		// we found an existing entry with the same name therefore we shall throw a name conflict exception
				StringBuilder msg = new StringBuilder();
				msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
				throw new NameConflictException( msg.toString() );
	    	}


	    	// no document with same name was found, therefore we can proceed.
    		// this works as we shall have to undelete the existing entry and move it to the correct folder
    		pd.setDeleted(false);
    		pd.setFolderID(folderId);
			pd.setVersionID(versionId);

    		pddb.update(ctx, pd);

    		dvp.setDocID(pd.getDocumentID());
    		dvp.setVersionID(pd.getVersionID());
		}
		else
		{
			// the document is already linked to this project and not deleted, so we throw a NameConflictException
			StringBuffer msg = new StringBuffer();
			msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
			throw new NameConflictException( msg.toString() );
    	}
		return dvp;
	}


	/**
	 * Points the project's link for the document at versionID when a link exists, then moves
	 * project tasks referencing oldVersionID to the new version. The task update runs even when no
	 * link was found.
	 */
	public void updateProjectDocToVersion(AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID) throws SQLException, Exception
	{
		ProjectDocDB pddb = new ProjectDocDB();
		com.dorviza.webcenter.src.root.ProjectDoc pd = new com.dorviza.webcenter.src.root.ProjectDoc();

		pddb.load(ctx, projectId, documentID, pd);
		if (pd.isLoaded())
			{
				pd.setVersionID(versionID);
				pddb.update(ctx, pd);
			}

		updateProjectWcTaskToVersion( ctx, projectId, documentID, oldVersionID, versionID );
	}

	private void updateProjectWcTaskToVersion(AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID) throws SQLException, Exception
	{
		Vector<ProjectWcTaskView> taskViewList = new Vector<>();
		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();

		// filter the project tasks on the old document version
		Criteria criteria = new Criteria();
		Vector<Criteria> filterList = new Vector<>();
		// Tasks are selected by a Criteria whose from-value is oldVersionID; the category and
		// field codes are passed to the task manager as given.
		criteria.setCategory(27);
		criteria.setField(7);
		criteria.setFromValue(oldVersionID);
		filterList.addElement(criteria);

		taskMgrDB.loadProjectWcTasksWithDocuments(ctx,projectId,taskViewList,filterList,null);

		// if no task views were found, return
		if (taskViewList == null || taskViewList.size() == 0) return;

		for (int i=0; i<taskViewList.size(); i++)
			{
				ProjectWcTaskView curTaskView = taskViewList.get(i);
				String curTaskID = curTaskView.getObjectID();
				Vector<DocVersionPairView> curDocList = curTaskView.getDocList();
				// Tasks without a document list are skipped. Each remaining task has its
				// oldVersionID reference switched to versionID.
				if (curDocList == null || curDocList.size() == 0) continue;

				taskMgrDB.updateProjectWcTaskDocToVersion(ctx,projectId, curTaskID, oldVersionID, versionID);
			}
	}

  /**
   * Moves each listed document's project link to its latest version and reports the moves. A null
   * or empty list means every document of the project. For example, a link on version counter 2
   * with latest 5 yields an UpdateResult from index 2 to 5.
   */
  public Vector<UpdateResult> updateProjectDocsToLatest(AppContext ctx, String projectId, Vector<String> documentIDList)
  throws SQLException, Exception
  {
    Vector<String>             idList       = documentIDList;
    Vector<UpdateResult>       resultsList  = new Vector<UpdateResult> (5,5);
    Vector<ProjectDoc>         pdList       = new Vector<ProjectDoc> (5,5);

    if (null == documentIDList || 0 == documentIDList.size ( ))
    {
      idList = new Vector<String> (5,5);
      ProjectDB pDB  = new ProjectDB ( );
      pDB.loadDocumentIds (ctx,projectId,idList);
    }

    ProjectDocMgrDB pdmDB = new ProjectDocMgrDB ( );
    DocVersionDB    dvDB  = new DocVersionDB ( );

    pdmDB.loadProjDocGivenProjIdDocId (ctx,projectId,idList,pdList);

    // One DocVersion object is reused and cleared before each load, so no values carry over from
    // the previous document.
    DocVersion version = new DocVersion ( );
    DocumentDB docDB   = new DocumentDB  ( );

    for (int i=0; i < pdList.size ( ); i++)
    {
      UpdateResult   ur  = new UpdateResult ( );
      ProjectDoc     pd  = pdList.elementAt (i);

      String         oldVersionID = pd.getVersionID ( );

      version.clear (  );
      dvDB.load (ctx,pd.getVersionID ( ),version);

      ur.setProjectId    (projectId);
      ur.setDocId        (pd.getDocumentID ( ));
      ur.setFromVersionId(oldVersionID);
      ur.setFromIndex    (version.getVersionCounter());

      version.clear ( );
      docDB.loadLatestVersion (ctx,pd.getDocumentID ( ),version);

      // A document whose latest version cannot be loaded is skipped entirely and does not appear
      // in the results.
      if (version.isLoaded ( ))
      {
        updateProjectDocToVersion (ctx,projectId,pd.getDocumentID ( ), oldVersionID, version.getObjectID ( ));

        ur.setToVersionId (version.getObjectID ( ));
        ur.setToIndex     (version.getVersionCounter ( ));

        // Version IDs are compared ignoring case. The update has already run when they match, so
        // only the reporting is skipped.
        if (0 != ur.getFromVersionId ( ).compareToIgnoreCase (ur.getToVersionId ( )))
          resultsList.addElement (ur);
      }
    }

    return resultsList;

  }

  /** loads all the non-deleted projects with the given ids
   * @param projectIdList ids of the projects to load
   * @param projectList Array to populate
   * @return boolean returns true if executed without error
   */
  public boolean loadProjectsWithIds (AppContext ctx, Vector<String> projectIdList, Vector<Project> projectList)
  throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Projects");
      // DISTINCT with no explicit result fields. Rows are mapped with loadData and each one is
      // added, whatever loadData returned. No order is applied.
      formatter.setDistinct (true);
      formatter.addIdSetWhereField (projectIdList, "ID");
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectDB pdb = new ProjectDB();
      Project project = null;
      projectList.removeAllElements();

      while (rs.next())
      {
        project = new Project();
        pdb.loadData( rs, project );
        project.successfulUpdate();
        projectList.addElement(project);
      }
      retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if ( rs != null) rs.close();
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return retval;

  }

  /**
   * Regenerates a version's thumbnail for the four named plugins only; other types, and types with
   * no plugin, return quietly. When a thumbnail file is produced, the document's modification
   * timestamp is copied to the version, project and project-doc rows.
   */
  public void recreateThumbnail( AppContext ctx, String projectId, String docId, String docVersionId ) throws Exception, SQLException
  {
    DocumentDB docDB = new DocumentDB ( );
    DocVersionDB dvDB = new DocVersionDB ( );
    Document doc = new Document ( );
    DocVersion dv = new DocVersion ( );
    docDB.load (ctx, docId, doc);
    if (!doc.isLoaded()) {
      throw new ObjectDoesNotExistException( "the specified document is cannot be found in the database" );
    }
    dvDB.load (ctx, docVersionId, dv);
    if (!dv.isLoaded()) {
      throw new ObjectDoesNotExistException( "the specified version is cannot be found in the database" );
    }
    DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin( dv.getDocTypeID() );

    if ( null == plugin )
    {
      return;
    }

    // Thumbnails are only recreated for these plugin types
    if (!(plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD ARD plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD A3D plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD MFG plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "Text Content plugin" ))) {
      return;
    }
    try
    {
    // Accept an empty or invalid projectID: fall back to the first project holding the document
    String workingProjectId = projectId;
    if ( null == projectId || 16 != projectId.length() )
    {

      ProjectDocMgrDB pdmdb = new ProjectDocMgrDB ();
      Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc> ( 5, 5 );
      pdmdb.loadByDocumentId (ctx, doc.getObjectID(), projectDocList);

      if ( projectDocList.size( ) > 0 )
      {
        workingProjectId = projectDocList.elementAt( 0 ).getProjectID();
      }
    }
    PerspectiveFileGenerator perspFileGen =
      new PerspectiveFileGenerator( ctx, plugin, doc, dv, workingProjectId );
    String thumbnailFilePath = perspFileGen.generateThumbnail(true);


    perspFileGen.cleanWorkingEnv();

    // Nothing new created? Stop processing
    // Otherwise update the modify dates to keep information synchronized with the new thumbnail.
    if ( StringUtils.checkForValue( thumbnailFilePath ) )
    {
      if( docDB.load( ctx, doc.getObjectID(), doc) )
      {
        // actual update of timestamp in DocVersion row
        dvDB.updateRecordTimestamp( ctx, "Doc_Version", docVersionId, doc.getModTimeStamp() );

        //update timestamp in Project row
        ProjectDB projectDB = new ProjectDB ();
        // These updates use the projectId argument as passed; workingProjectId is used only for
        // generating the thumbnail.
        projectDB.updateRecordTimestamp( ctx, projectId, doc.getModTimeStamp() );

        //update timestamp in ProjectDoc
        ProjectDocDB projectDocDB       = new ProjectDocDB  ();
        ProjectDoc   projectDoc         = new ProjectDoc    ();

        projectDocDB.loadByProjectIdAndVersionId( ctx, projectId, docVersionId, projectDoc );

        if ( projectDoc != null )
        {
          projectDocDB.updateRecordTimestamp( ctx, "Project_Docs", projectDoc.getObjectID(), doc.getModTimeStamp() );
        }
      }
    }
    } // end try block
    catch (SQLException ex)
    {
      _logger.log( Level.SEVERE, ex.getMessage() );
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.log( Level.SEVERE, ex.getMessage() );
      throw ex;
    }
  }

  /** cleans up project related records older than a given age, while running is set */
  public static void cleanup( AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
  {
    // Each step checks running first, so clearing the flag stops the sequence between steps.
    // Relations and discussions come before report setups and projects, then permissions, members,
    // characteristics, attributes and threads.
    if ( running.get() )   { ProjectRelationMgrDB.cleanup( ctx, age, running ); }
    if ( running.get() )   { DiscussionThreadMgrDB.cleanup( ctx, age, running ); }

    if ( running.get() )   { cleanup( ctx, age, running, "WC_Reports_Output_Setup", new WcReportOutputSetupDB()); }
    if ( running.get() )   { cleanup( ctx, age, running, "Projects", new ProjectDB () ); }

    if ( running.get() )   { ProjectTaskUserPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectTaskGroupPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectUserPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectGroupPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectUserMemberMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectGroupMemberMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectCharacteristicMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectAttributeMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectThreadMessageMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectThreadMgrDB.cleanup( ctx, age, running  ); }
  }

  /**
   * Deletes files from storage areas that the database no longer references: temp files older than
   * an hour, unused files in numbered document, thumbnail and perspective folders, unreferenced
   * project and folder thumbnails, and viewer folders of versions not in use. A storage root
   * shared by several areas is scanned once. running is checked before each top-level subfolder so
   * that the job can stop early.
   */
  public void fileCleanup ( AppContext ctx, AtomicBoolean running ) throws SQLException, IOException {

    // Temp directory: delete all files older than an hour
    File tempDir = new File(ctx.getTempDir());
    Date start = new Date();
    if (tempDir.exists()) {
      for (File file : tempDir.listFiles()) {
        if (file.exists()) {
          long fileAge = start.getTime() - file.lastModified();
          // The product is one hour in milliseconds, measured from the start of the scan. For
          // example, a file last modified 61 minutes before the start is deleted, and one modified
          // 59 minutes before is kept.
          if (fileAge > 1 * 60 * 60 * 1000) {
            delete(file);
          }
        }
      }
    }

    // Document directory: remove any files that are not being used
    // Everything is expected to be six digits numerical folders.
    File docDir = new File(ctx.getDocumentDir(null));
    if(docDir.exists()) {
      File[] subDirs = docDir.listFiles();
      for (File subDir: subDirs) {
        if (!running.get()) return;
        if(subDir.exists()) {
          if (!subDir.isDirectory() ) {
            // Senseless files must be deleted
            delete(subDir);
          } else {
            String dirName = subDir.getName();
            // Any entry other than a six-digit folder or tempUploadDocs is deleted whole. Those
            // two kinds have their files checked against the names in use.
            if (!dirName.matches ("\\d{6}") && !dirName.matches("tempUploadDocs")) {
              // Senseless files must be deleted. Except tempUploadDocs
              delete ( subDir );
            } else {
              // Directory is either all numerical or "tempUploadDocs"
              File[] contentFiles = subDir.listFiles();
              // Empty folders are removed outright, with no database query.
              if ( contentFiles.length == 0 ) {
                // Delete empty directories
                delete(subDir);
              } else {
                // Directory is not empty: check each file against the files in use.
                // Filter string: first six characters of an id of this site, followed by the directory name
                Set<String> docFilesInUse = new TreeSet<>();
                // The filter is the first six characters of an ID built for this site with 0, then
                // the folder name and *. For example, if the built ID starts with 00001_, folder
                // 000123 gives 00001_000123*.
                String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                // Thumbnails and perspectives are counted as in use here only when they share this
                // root; otherwise they get their own passes below.
                if (ctx.getDocumentThumbnailsDir(null).equals (ctx.getDocumentDir(null))) {
                  // Thumbnails are in doc directory: need to search thumbnails
                  docFilesInUse.addAll (DocumentMgrDB.filesInUse (ctx, filterString));
                }
                docFilesInUse.addAll (DocVersionMgrDB.filesInUse (ctx, filterString));

                if (ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentDir(null))) {
                  // Perspectives are in doc directory: need to search perspectives
                  docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );
                }
                // Check against all the content files
                for ( File contentFile : contentFiles ) {
                  // Any file whose name is not among the in-use names for this folder is deleted.
                  if(!docFilesInUse.contains(contentFile.getName())) {
                    delete(contentFile);
                  }
                }
              }
            }
          }
        }
      }
    }

    // Document thumbnails: only if thumbnails are not already taken care of
    if (!ctx.getDocumentThumbnailsDir(null).equals (ctx.getDocumentDir(null))) {
      // This pass runs only when thumbnails do not share the document root, because the first pass
      // already covered them.
      File docThumbnailsDir = new File(ctx.getDocumentThumbnailsDir(null));
      if(docThumbnailsDir.exists()) {
        File[] subDirs = docThumbnailsDir.listFiles();
        for (File subDir: subDirs) {
          if (!running.get()) return;
          if(subDir.exists()) {
            if (!subDir.isDirectory() ) {
              // Senseless files must be deleted
              delete(subDir);
            }
            else {
              String dirName = subDir.getName();
              if (!dirName.matches ("\\d{6}")) {
                // Senseless files must be deleted
                delete(subDir);
              }
              else {
                // Directory is all numerical
                File[] contentFiles = subDir.listFiles();
                if ( contentFiles.length == 0 ) {
                  // Delete empty directories
                  delete(subDir);
                }
                else {
                  // Directory is not empty: check each file against the thumbnails in use.
                  // Filter string: first six characters of an id of this site, followed by the directory name
                  Set<String> docFilesInUse = new TreeSet<>();
                  String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                  docFilesInUse.addAll( DocumentMgrDB.filesInUse(ctx, filterString ));
                  if (ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentThumbnailsDir(null))) {
                    // Perspectives are in thumbnails directory: need to search perspectives
                    docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );
                  }

                  // Check against all the content thumbnails
                  for ( File contentFile : contentFiles ) {
                    if(!docFilesInUse.contains(contentFile.getName())) {
                      delete(contentFile);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Document perspectives: only if perspectives are not already taken care of
    if (!ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentDir(null)) ) {
      // Perspectives get their own pass only when they share neither the document root nor the
      // thumbnail root.
      if (!ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentThumbnailsDir(null)) ) {
        File docPerspectivesDir = new File(ctx.getDocumentPerspectivesDir(null));
        if(docPerspectivesDir.exists()) {
          File[] subDirs = docPerspectivesDir.listFiles();
          for (File subDir: subDirs) {
            if (!running.get()) return;
            if(subDir.exists()) {
              if (!subDir.isDirectory() ) {
                // Senseless files must be deleted
                delete(subDir);
              }
              else {
                String dirName = subDir.getName();
                if (!dirName.matches ("\\d{6}")) {
                  // Senseless files must be deleted
                  delete(subDir);
                }
                else {
                  // Directory is all numerical
                  File[] contentFiles = subDir.listFiles();
                  if ( contentFiles.length == 0 ) {
                    // Delete empty directories
                    delete(subDir);
                  }
                  else {
                    // Directory is not empty: check each file against the perspectives in use.
                    // Filter string: first six characters of an id of this site, followed by the directory name
                    Set<String> docFilesInUse = new TreeSet<>();
                    String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                    docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );

                    // Check against all the content perspectives
                    for ( File contentFile : contentFiles ) {
                      if(!docFilesInUse.contains(contentFile.getName())) {
                        delete(contentFile);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    if (!running.get()) return;

    // Thumbnail directory. No subfolders are expected here. Check if each file is still in use.
    File thumbDir = new File(ctx.getThumbnailDir());
    if(thumbDir.exists()) {
      File[] thumbnails = thumbDir.listFiles();
      Set <String> thumbFilesInUse = new TreeSet<>();
      // Project and folder thumbnails sit in one flat directory, and any file that no project or
      // folder row references is deleted. This pass does not check running per file.
      thumbFilesInUse.addAll(ProjectMgrDB.thumbnailFilesInUse (ctx));
      thumbFilesInUse.addAll(FolderMgrDB.thumbnailFilesInUse (ctx));
      for (File thumbnail: thumbnails) {
        if(!thumbFilesInUse.contains(thumbnail.getName())) {
          delete(thumbnail);
        }
      }
    }

    // Viewer directory. Contains folders per document version which need to be checked.
    File viewDir = new File(ctx.getViewerDataLocation( "" ));
    if (viewDir.exists()) {
      File[] subDirs = viewDir.listFiles();
      for (File subDir : subDirs) {
        if (!running.get()) return;
        if (subDir.exists()) {
          if (!subDir.isDirectory()) {
            // Senseless files must be deleted
            delete (subDir);
          } else {
            String dirName = subDir.getName();
            // Style and bitmap are directories which must be left alone
            if (!dirName.matches("style") && !dirName.matches("bitmap")) {
              // style and bitmap were skipped just above. Any other folder whose name is not six
              // digits is deleted.
              if (!dirName.matches("\\d{6}")) {
                // Senseless files must be deleted
                delete (subDir);
              } else {
                // Directory is all numerical
                File[] contentFolders = subDir.listFiles();
                if (contentFolders.length == 0) {
                  // Delete empty directories
                  delete ( subDir );
                } else {
                  // Directory is not empty: check each folder against the versions in use.
                  // Filter string: first six characters of an id of this site, followed by the directory name
                  Set<String> versionsInUse = new TreeSet<>();
                  String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                  versionsInUse.addAll (DocVersionMgrDB.versionsInUse (ctx, filterString));
                  // Check against all the content folders
                  for (File contentFolder : contentFolders) {
                    // Folder names ending in _inProgress are compared without that suffix, so they
                    // are kept while their version is in use.
                    if (!versionsInUse.contains(contentFolder.getName().replace("_inProgress", ""))) {
                      delete(contentFolder);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Deletes a directory recursively through FileUtils.deleteDirectory and a file through
   * File.delete. IOExceptions are logged and swallowed, so one failure does not stop the cleanup.
   */
  private static void delete(File toDelete) {
    _logger.logp ( Level.INFO, "ProjectMgrDB", "delete", "Will delete " + toDelete.getPath() );
    try {
      if ( toDelete.isDirectory() ) {
        FileUtils.deleteDirectory( toDelete );
      } else {
        toDelete.delete();
      }
      _logger.logp ( Level.INFO, "ProjectMgrDB", "delete", "Deleted " + toDelete.getPath() );
    } catch (IOException e) {
      _logger.logp(Level.SEVERE, "DocumentMgrDB", "filesInUse", "Failed to delete " + toDelete.getPath(), e );
    }
  }

  //*****************************************************************************************************************
  /**
   * Finds all thumbnail file names in the database in use
   * @return Set of thumbnail file names in use
   * @throws SQLException
   */
  public static Set<String> thumbnailFilesInUse(AppContext ctx)
  throws SQLException
  {
    // Returns the distinct non-empty Thumbnail_Url values of every Projects row, sorted by the
    // TreeSet. The deleted flag is not filtered, so deleted projects still hold on to their
    // thumbnails.
    TreeSet<String> out = new TreeSet<> ();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField( "Thumbnail_Url" );
    formatter.setView( "Projects" );
    String statementString;
    statementString = formatter.getStatement();
    Statement s = null;
    ResultSet rs = null;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        String line = rs.getString(1);
        if ( null != line && 0 != line.length())
        {
          out.add (line);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectMgrDB", "thumbnailFilesInUse", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectMgrDB", "thumbnailFilesInUse", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if ( rs != null) rs.close();
      }
      catch (SQLException e)
      {}
      try
      {
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return out;
  }

  /** Get a list of total # of Docs in each folder in a project */
  public boolean loadTotalDocsInFolders(AppContext ctx,
      Vector<Folder> list, String projectID)
  throws SQLException, Exception
  {

    // Counts live Project_Docs rows per (project, folder) for one project and appends one Folder
    // per group, carrying the count. The list is not cleared first.
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;

    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter ( );
      formatter.clear();
      formatter.setView("Project_Docs");
      formatter.addResultField( "Project_Id" );
      formatter.addResultField( "Folder_Id" );
      formatter.addResultField( "Version_Id", (short)9 );
      formatter.addBooleanWhereField (false, "Deleted");
      formatter.addStringWhereField(projectID,
          "Project_Id",
          (short)1,
          (short)-1);

      statementString = formatter.getStatement();
      // GROUP BY and ORDER BY are appended as text after the generated statement; ORDER BY 1,2
      // sorts by project, then by folder.
      statementString = statementString
      + " GROUP BY project_id, folder_id ORDER BY 1,2";

      s = ctx.getConnection().createStatement();

      rs = s.executeQuery(statementString);

      Folder folder = null;
      String projectIDVal = null;
      String folderIDVal = null;
      int totalDocs = 0;

      while (rs.next())
      {
        folder = new Folder();
        projectIDVal = JdbcUtility.getString( rs,1 );
        folderIDVal  = JdbcUtility.getString( rs,2 );
        // A null folder ID becomes the literal two-quote string, which callers see as that
        // folder's ID.
        if ( null == folderIDVal )
        {
          folderIDVal = "''";
        }
        totalDocs = JdbcUtility.getInt( rs,3 );
        folder.setObjectID  (folderIDVal);
        folder.setProjectID (projectIDVal);
        folder.setTotalDocs (totalDocs);

        list.addElement (folder);
      }
      if (list.size() > 0)
        retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if ( rs != null) rs.close();
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return retval;
  }

    /**
     * Sets totalDocs on the given folders from live Project_Docs counts grouped by folder. Folders
     * with no documents keep the totalDocs they had. Each row is matched to a folder by a linear,
     * case-insensitive ID search.
     */
    public void loadTotalDocsInSpecificFolders(AppContext ctx, Collection<Folder> list, String projectID) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Project_Docs");
        formatter.addResultField("Folder_Id");
        formatter.addResultField("Version_Id", (short) 9);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
        formatter.addIdSetWhereField(BaseObject.getIDsSet(list), "Folder_Id");
        formatter.addGroupByField("Folder_Id");
        statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            Optional<Folder> folder = null;
            while (rs.next()) {
                String folderIDVal = JdbcUtility.getString(rs, 1);
                folder = list.stream().filter(f -> f.getObjectID().equalsIgnoreCase(folderIDVal)).findFirst();
                if (folder.isPresent()) {
                    int totalDocs = JdbcUtility.getInt(rs, 2);
                    folder.get().setTotalDocs(totalDocs);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInSpecificFolders", statementString, ex);
            throw ex;
        }
    }

    /**
     * Runs the count statement from buildTotalProjects and returns the first column of the first
     * row, or 0 when there is no row.
     */
    public static long getTotal(AppContext ctx, Vector<Criteria> filterList, boolean isTemplate) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        long totalDocs = 0;
        try {
            statementString = buildTotalProjects(ctx, filterList, isTemplate);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                totalDocs = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return totalDocs;
    }

    /**
     * Same pattern as getTotal, with the statement from buildTotalOwnProjects for one manager and
     * an optional characteristic.
     */
    public static long getTotalOwn(AppContext ctx, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList, boolean isTemplate) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        long totalProjects = 0;
        try {
            statementString = buildTotalOwnProjects(ctx, managerID, charId, filterList, isTemplate, hasCharId);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                totalProjects = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return totalProjects;
    }

    /**
     * With filters, the count runs on the ProjectsQ view with its P_ columns; without them, on the
     * Projects table. Both restrict to non-deleted rows whose template flag equals isTempate.
     */
    public static String buildTotalProjects(AppContext ctx, Vector<Criteria> filterList, boolean isTempate) throws SQLException, Exception {
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            if (filterList != null && (!filterList.isEmpty())) {
                formatter.setView("ProjectsQ");
                formatter.addResultField("P_Id", (short) 9);
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
                formatter.addBooleanWhereField(false, "P_Deleted");
                formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
            } else {
                formatter.setView("Projects");
                formatter.addResultField("ID", (short) 9);
                formatter.addBooleanWhereField(false, "Deleted");
                formatter.addBooleanWhereField(isTempate, "IsTemplate");
            }
            statementString = formatter.getStatement();
            return statementString;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalProjects", statementString, ex);
            throw ex;
        }
    }

    public static String buildTotalOwnProjects(AppContext ctx, String managerID, String charId, Vector<Criteria> filterList, boolean isTempate, boolean hasCharacteristic) throws SQLException, Exception {
        String statementString = "";

        String characteristicSubStatement = "";
        try {
            // The characteristic subselect is built first, before the shared formatter is cleared
            // and reused for the main count.
            if (StringUtils.checkForValue(charId)) {
                characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx, charId);
            }
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Own_ProjectsQ");
            formatter.addResultField("P_Id", (short) 9);
            formatter.addBooleanWhereField(false, "P_Deleted");
            formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
            formatter.addIdWhereField(managerID, "U_Id", (short) 1);

            if (StringUtils.checkForValue(charId)
                    && characteristicSubStatement != null) {
                // hasCharacteristic picks option 9 or 13 for testing P_Id against the subselect,
                // selecting projects with or without the characteristic.
                if (hasCharacteristic) {
                    formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 9, (short) -1);
                } else {
                    formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 13, (short) -1);
                }
            }
            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }
            statementString = formatter.getStatement();
            return statementString;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        }
    }

    /**
     * Live projects only (isTemplate false), read from the AdminProjectListQ view.
     */
    public Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                        int pageNumber, int pageSize, int pageSorting) throws SQLException, Exception {
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, false, pageSorting);
    }

    /**
     * Live projects only, for the given managing user and optional characteristic.
     */
    public Vector<ProjectView> loadOwnProjectListViewByPage(AppContext ctx, String userID, String charID, boolean hasCharID, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws SQLException, Exception {
        return loadOwnListViewByPage(ctx, userID, charID, hasCharID, filterList, pageNumber, pageSize, false, projectSorting);
    }

    /**
     * Fixes the view to AdminProjectListQ and passes everything else through.
     */
    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                 int pageNumber, int pageSize, boolean isTemplate, int projectSorting) throws SQLException, Exception {
        String viewName = "AdminProjectListQ";
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, isTemplate, projectSorting, viewName);
    }

    /**
     * Loads one page of project views from viewName and returns the total match count together
     * with the page. The count comes from the TotalItems column of the first row, so an empty page
     * returns -1. A null isTemplate adds no template condition. Rows that fail to map are logged
     * and skipped.
     */
    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                        int pageNumber, int pageSize, Boolean isTemplate, int projectSorting, String viewName)
            throws SQLException, Exception {
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        String statementString = "";
        ResultSet rs = null;
        Statement stmt = null;
        int totalProjects = -1;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(viewName);


            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }

            if (isTemplate != null) {
                formatter.addBooleanWhereField(isTemplate, "P_IsTemplate");
            }

            String orderBy = "";
            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";

            // Sort codes 1 to 14 choose name, description, status, manager, created, modified or
            // due date, with odd codes ascending and even descending. Codes 3 to 8 add the project
            // name as a secondary sort, and unknown codes sort by name.
            switch (projectSorting) {
                case 1:
                    orderBy = "UPPER(P_ProjectName)";
                    break;
                case 2:
                    orderBy = "UPPER(P_ProjectName) DESC";
                    break;
                case 3:
                    orderBy = "UPPER(P_Description)" + sortByProjectName;
                    break;
                case 4:
                    orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    break;
                case 5:
                    orderBy = "P_Status_id" + sortByProjectName;
                    break;
                case 6:
                    orderBy = "P_Status_id DESC" + sortByProjectNameDesc;
                    break;
                case 7:
                    orderBy = "UPPER(U_LastName), UPPER(U_FirstName), UPPER(U_UserName), UPPER(G_GroupName)" + sortByProjectName;
                    break;
                case 8:
                    orderBy = "UPPER(U_LastName) DESC, UPPER(U_FirstName) DESC, UPPER(U_UserName) DESC, UPPER(G_GroupName) DESC" + sortByProjectNameDesc;
                    break;
                case 9:
                    orderBy = "P_Created_Date";
                    break;
                case 10:
                    orderBy = "P_Created_Date DESC";
                    break;
                case 11:
                    orderBy = "P_Modified_date";
                    break;
                case 12:
                    orderBy = "P_Modified_date DESC";
                    break;
                case 13:
                    orderBy = "P_Due_Date";
                    break;
                case 14:
                    orderBy = "P_Due_Date DESC";
                    break;
                default:
                    orderBy = "UPPER(P_ProjectName)";
                    break;
            }


            // An explicit column list, so the paged wrapper selects a fixed set of columns; the
            // mapping below reads exactly these names.
            StringBuilder fields = new StringBuilder();

            fields.append("P_Id");
            fields.append(',');
            fields.append("P_Last_Modified");
            fields.append(',');
            fields.append("P_ProjectName");
            fields.append(',');
            fields.append("P_Description");
            fields.append(',');
            fields.append("P_IsTemplate");
            fields.append(',');
            fields.append("P_Thumbnail_Url");
            fields.append(',');
            fields.append("P_Manager_Id");
            fields.append(',');
            fields.append("P_Created_Date");
            fields.append(',');
            fields.append("P_Modified_date");
            fields.append(',');
            fields.append("P_Status_id");
            fields.append(',');
            fields.append("P_Due_Date");
            fields.append(',');
            fields.append("P_DueDate_Attribute_ID");
            fields.append(',');
            fields.append("P_DueDate_Offset");
            fields.append(',');
            fields.append("P_Group_PM");
            fields.append(',');
            fields.append("P_Customer_Id");
            fields.append(',');
            fields.append("P_Location_Id");
            fields.append(',');
            fields.append("P_Creator_Id");
            fields.append(',');
            fields.append("P_Salesperson_Id");
            fields.append(',');
            fields.append("P_Category_Id");
            fields.append(',');
            fields.append("U_Id");
            fields.append(',');
            fields.append("U_UserName");
            fields.append(',');
            fields.append("U_FirstName");
            fields.append(',');
            fields.append("U_LastName");
            fields.append(',');
            fields.append("U_Active_Until");
            fields.append(',');
            fields.append("G_Id");
            fields.append(',');
            fields.append("G_GroupName");

            String sqlFields = fields.toString();

            // Record numbers are 1-based and inclusive; for example, page 3 with size 20 gives
            // records 41 to 60.
            int startrecordNumber = ((pageNumber - 1) * pageSize) + 1;
            int endrecordNumber = startrecordNumber + pageSize - 1;

            stmt = ctx.getConnection().createStatement();

            statementString = formatter.getWithColsStatement(sqlFields, "ORDER BY " + orderBy,
                    formatter.getSubClauseStatement(), startrecordNumber, endrecordNumber);
            rs = stmt.executeQuery(statementString);
            objectList.removeAllElements();

            HashMap<String, User> userMap = new HashMap<>();

            while (rs.next()) {
                // TotalItems is read once from the first row and assumed to be the same on every
                // row.
                if (totalProjects < 0) {
                    totalProjects = rs.getInt("TotalItems");
                }

                try {

                    Project project = new Project();
                    project.setObjectID(JdbcUtility.getID(rs, "P_Id"));
                    project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    project.setDescription(JdbcUtility.getString(rs, "P_Description"));
                    project.setIsTemplate(JdbcUtility.getBoolean(rs, "P_IsTemplate"));
                    String managerID = JdbcUtility.getID(rs, "P_Manager_Id");
                    boolean groupPM = JdbcUtility.getBoolean(rs, "P_Group_PM");
                    project.setManagerID(managerID);
                    project.setCreatedDate(rs.getTimestamp("P_Created_Date"));
                    project.setCreatorID(JdbcUtility.getID(rs, "P_Creator_Id"));
                    project.setModifiedDate(rs.getTimestamp("P_Modified_date"));
                    project.setStatusID(JdbcUtility.getID(rs, "P_Status_id"));
                    project.setDueDate(rs.getTimestamp("P_Due_Date"));
                    project.setDueDateAttributeID(JdbcUtility.getString(rs, "P_DueDate_Attribute_ID"));
                    // The stored offset is multiplied by 1000, so a value of 86400 becomes
                    // 86400000.
                    project.setDueDateOffset(rs.getLong("P_DueDate_Offset") * 1000);
                    project.setIsGroupPM(groupPM);
                    project.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "P_Thumbnail_Url"));
                    project.setCustomerID(JdbcUtility.getID(rs, "P_Customer_Id"));
                    project.setLocationID(JdbcUtility.getID(rs, "P_Location_Id"));
                    project.setSalespersonID(JdbcUtility.getID(rs, "P_Salesperson_Id"));
                    project.setCategoryID(JdbcUtility.getID(rs, "P_Category_Id"));

                    ProjectView projectView = new ProjectView();
                    projectView.setProject(project);

                    // Group-managed projects get a Group manager from the G columns; the others
                    // get a User from the U columns.
                    if (project.isGroupPM()) {
                        Group group = new Group();
                        group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
                        group.setName(JdbcUtility.getString(rs, "G_GroupName"));
                        projectView.setProjectGroupManager(group);
                    } else {
                        User user = new User();
                        user.setObjectID(JdbcUtility.getID(rs, "U_Id"));
                        user.setName(JdbcUtility.getString(rs, "U_UserName"));
                        user.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
                        user.setLastName(JdbcUtility.getString(rs, "U_LastName"));
                        user.setActiveUntilTimestamp(rs.getTimestamp("U_Active_Until"));
                        projectView.setProjectUserManager(user);
                    }

                    // The creator is loaded with its own query per project when the creator ID has
                    // ID format.
                    if (IdGenerator.isIDFormat(project.getCreatorID())) {
                        User creator = userMap.get(project.getCreatorID());
                        if (creator == null) {
                            creator = new User();
                            UserDB userDB = new UserDB();
                            userDB.load(ctx, project.getCreatorID(), creator);
                        }
                        projectView.setProjectCreator(creator);
                    }
                    objectList.add(projectView);
                } catch (Exception ex) {

                    // A mapping error is logged as a warning and only that row is dropped; the
                    // rest of the page continues.
                    _logger.logp(Level.WARNING, "ProjectMgrDB", "loadListViewByPage", "Failed parsing project", ex);

                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
        }
        return new Pair<>(totalProjects, objectList);
    }

    /**
     * Loads one page of the projects managed by the specified user (personal or via groups).
     * 
     * @param ctx - Application context
     * @param managerID - User which is managing the projects
     * @param isTemplate - restrict list to be either templates (true) or live projects (false)
     * @return Vector - list of ProjectView 
     * @throws SQLException
     * @throws Exception
     */
    public static Vector<ProjectView> loadOwnListViewByPage(AppContext ctx, String managerID, String charId,
            boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, boolean isTemplate, int projectSorting)
            throws SQLException, Exception
    {
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        String statementString = "";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        boolean retval = false;

        try
        {
            // The total is computed first because the TOP-based query needs it to size the last
            // page. getTotalOwn clears the shared formatter, so it is cleared again here.
            long totalProjects = getTotalOwn(ctx, managerID, charId, hasCharId, filterList, isTemplate);

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            /*
             * Add the optional filter conditions if they were passed in to the method
             */
            String filterConditionsString = "";
            if (filterList != null && filterList.size() > 0)
            {
                Filter filter = new Filter();

                filter.buildWhereClause(formatter, filterList);

                String filterStatement = formatter.getStatement();
                // The filter's WHERE text is cut from a statement built only to obtain it, taking
                // everything after the last WHERE. For example, '... WHERE a = 1 AND b = 2' gives
                // ' a = 1 AND b = 2'.
                int wherePosition = filterStatement.lastIndexOf("WHERE");
                filterConditionsString = filterStatement.substring(wherePosition + "WHERE".length());
            }

            // Built after the filter text has been taken, because this call clears and reuses the
            // same formatter.
            String managedProjectIdsStatemenet = buildOwnProjectIDsSelectStatement(ctx, managerID, charId,
                    hasCharId);

            /*
             * Build order by
             */
            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";
            String orderBy;
            String orderByDESC;
            // Each sort code sets orderBy and its exact reverse orderByDESC. The nested TOP query
            // needs the reverse to pick the last rows of the first maxRecord rows.
            switch (projectSorting)
            {
                case 1:
                    orderBy = "UPPER(P_ProjectName)";
                    orderByDESC = "UPPER(P_ProjectName) DESC";
                    break;
                case 2:
                    orderBy = "UPPER(P_ProjectName) DESC";
                    orderByDESC = "UPPER(P_ProjectName)";
                    break;
                case 3:
                    orderBy = "UPPER(P_Description)" + sortByProjectName;
                    orderByDESC = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    break;
                case 4:
                    orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    orderByDESC = "UPPER(P_Description)" + sortByProjectName;
                    break;
                case 5:
                    orderBy = "P_Status_id" + sortByProjectName;
                    orderByDESC = "P_Status_id DESC" + sortByProjectNameDesc;
                    break;
                case 6:
                    orderBy = "P_Status_id DESC" + sortByProjectNameDesc;
                    orderByDESC = "P_Status_id" + sortByProjectName;
                    break;
                case 7:
                    orderBy = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName;
                    orderByDESC = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC"
                    + sortByProjectNameDesc;
                    break;
                case 8:
                    orderBy = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC"
                    + sortByProjectNameDesc;
                    orderByDESC = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName;
                    break;
                case 9:
                    orderBy = "P_Created_Date";
                    orderByDESC = "P_Created_Date DESC";
                    break;
                case 10:
                    orderBy = "P_Created_Date DESC";
                    orderByDESC = "P_Created_Date";
                    break;
                case 11:
                    orderBy = "P_Modified_date";
                    orderByDESC = "P_Modified_date DESC";
                    break;
                case 12:
                    orderBy = "P_Modified_date DESC";
                    orderByDESC = "P_Modified_date";
                    break;
                case 13:
                    orderBy = "P_Due_Date";
                    orderByDESC = "P_Due_Date DESC";
                    break;
                case 14:
                    orderBy = "P_Due_Date DESC";
                    orderByDESC = "P_Due_Date";
                    break;
                default:
                    /* Sort by Name (ASC) */
                    orderBy = "UPPER(P_ProjectName)";
                    orderByDESC = "UPPER(P_ProjectName) DESC";
            }

            /*
             * Retrieve the records for the current page: the database type determines approach to use
             */
            String sqlFields = "* ";

            // The template flag is written into the SQL text as 1 or 0.
            String isTemplateString = isTemplate ? "1 " : "0 ";
            // DB types 0 and 2 use nested TOP subqueries and type 1 a rownum window. Any other
            // type leaves stmt null, and an empty list is returned.
            if (formatter.getDBType() == 0
                    || formatter.getDBType() == 2)
            {
                /*
                 * Calculate Max record needed from the result set based on page number and pages size
                 */
                int maxRecord = PagingUtility.calculateMaxRecord(totalProjects, pageNumber, pageSize);

                /*
                 * Calculate the page size in case this is last page and last page has less records than others
                 */
                int calculatedPageSize = PagingUtility.calculatePageSize(totalProjects, pageNumber, pageSize);

                /*
                 * Build SQL using nested TOP sub queries
                 */
                statementString = "SELECT  " + sqlFields
                        + "FROM  (SELECT   TOP "
                        + new Integer(calculatedPageSize).toString() + " " + sqlFields
                        + "       FROM  (SELECT   TOP " + new Integer(maxRecord).toString() + " " + sqlFields
                        + "               FROM    ProjectsQ                WHERE   P_Deleted = 0  AND P_IsTemplate = "
                        + isTemplateString;

                // The inner query takes the first maxRecord rows in orderBy order, the middle one
                // takes calculatedPageSize of them in reverse order, and the outer one restores
                // orderBy.
                if (filterConditionsString.length() > 0)
                {
                    statementString += " AND " + filterConditionsString + " ";
                }

                if (StringUtils.checkForValue(managedProjectIdsStatemenet))
                {
                    statementString += " AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }

                statementString += "               ORDER BY " + orderBy + ") so1        ORDER BY "
                + orderByDESC + ") so2 ORDER BY " + orderBy;

                stmt = ctx.getConnection().prepareStatement(statementString);
            } else if (formatter.getDBType() == 1)
            {
                /*
                 * Formula for page 'n' records: start at record pageSize*(n-1)
                 * 
                 * For example: if page size is 20 then show records: 1-20, 21-40, 41 - 60 etc.
                 */
                int maxRecord = (pageNumber - 1) * pageSize;
                // maxRecord is the count of rows before this page. With page 3 and size 20 it is
                // 40: rownum <= 40 + 20 keeps the first 60 rows and rnum > 40 drops the first 40,
                // leaving rows 41 to 60.
                statementString = "select  "
                        + sqlFields
                        + "from (select a."
                        + sqlFields
                        + ", rownum rnum       from (           select "
                        + sqlFields
                        + "           from PROJECTSQ            where P_Deleted = 0 AND P_IsTemplate = "
                        + isTemplateString;

                if (StringUtils.checkForValue(managedProjectIdsStatemenet))
                {
                    statementString += " AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }

                if (filterConditionsString.length() > 0)
                {
                    statementString += " AND " + filterConditionsString + " ";
                }

                statementString += "           order by " + orderBy + ") a       where rownum <= ? + ?) where rnum > ?";

                stmt = ctx.getConnection().prepareStatement(statementString);
                stmt.setInt(1, maxRecord);
                stmt.setInt(2, pageSize);
                stmt.setInt(3, maxRecord);
            }

            // Null only for an unsupported DB type, in which case no query runs.
            if (stmt != null)
            {
                rs = stmt.executeQuery();
                ProjectView object = null;

                objectList.removeAllElements();

                while (rs.next())
                {
                    object = new ProjectView();
                    retval = ProjectDB.loadProjectViewWithPM(rs, object);
                    if (retval)
                    {
                        objectList.add(object);
                    }
                }
            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException x)
            {
            }
        }
        return objectList;
    }

    /**
     * Builds an SQL Statement which can be used as a SUBQUERY to retrieve all of the Projects managed by a user - 
     * either directly or through group assignment
     * 
     * @param ctx
     * @param userID
     * @param charID
     * @param hasCharID
     * @return the select statement for the project IDs
     */

    private static String buildOwnProjectIDsSelectStatement(AppContext ctx, String userID, String charID,
            boolean hasCharID)
    {
        String statementString = "";
        String characteristicSubStatement = "";

        /*
         * Prepare sub query statement for option characteristic search
         */
        if (StringUtils.checkForValue(charID))
        {
            characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx,
                    charID);
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("P_Id");
        // Only the managing user is filtered here; the outer query adds the deleted and template
        // conditions.
        formatter.addIdWhereField(userID, "U_Id", (short) 1);

        if (StringUtils.checkForValue(charID) && characteristicSubStatement != null)
        {
            /*
             * Restrict to projects with or without the characteristic
             */
            if (hasCharID)
            {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id",
                        (short) 9, (short) -1);
            } else
            {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id",
                        (short) 13, (short) -1);
            }
        }
        // Returned as text to be embedded in an IN clause by loadOwnListViewByPage.
        statementString = formatter.getStatement();

        return statementString;
    }


    /**
     * Loads the non-deleted projects whose manager is the specified ID, either as a user
     * or as a group depending on isGroupType.
     * 
     * @param ctx - application context
     * @param managerID - user or group which manages (owns) the projects
     * @param isGroupType - whether the manager ID is a group
     * @param projectList - filled with the Project objects found
     * @return true if any projects were found
     * @throws SQLException
     */
    public boolean loadProjectsByPM(AppContext ctx, String managerID, boolean isGroupType, Vector<Project> projectList)
            throws SQLException
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();

            formatter.setView("Projects");
            formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
            // The isGroupType flag must agree with how managerID is stored on the project, as a
            // user or as a group.
            formatter.addBooleanWhereField(isGroupType, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB projectDB = new ProjectDB();
            Project project = null;

            projectList.removeAllElements();

            while (rs.next())
            {
                project = new Project();
                retval = projectDB.loadData(rs, project);

                if (retval)
                {
                    project.successfulUpdate();
                    projectList.addElement(project);
                }
            }
            // True only when at least one project was added.
            if (projectList.size() > 0)
            {
                retval = true;
            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } finally
        {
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
            } catch (SQLException x)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x);
            }
        }
        return retval;
    }

    /**
     * Loads the user IDs who are the project manager or belong to a group that is the project manager for the 
     * specified project
     * 
     * @param ctx
     * @param projectID
     * @return Vector of String
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> loadProjectPMUserIDs(AppContext ctx, String projectID) throws SQLException,
    Exception
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector<String> pmUserIDs = new Vector<String>();

        /*
         * Select the manager user IDs of the project
         */
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Each non-empty U_Id row of the view for this project is added; duplicates are not
        // removed.
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("U_Id");
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        formatter.addBooleanWhereField(false, "P_Deleted");

        statementString = formatter.getStatement();

        String curUserID = "";

        try
        {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next())
            {
                curUserID = JdbcUtility.getString(rs, "U_Id");

                if (StringUtils.checkForValue(curUserID))
                {
                    pmUserIDs.add(curUserID);
                }

            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException x)
            {
                _logger
                .logp(Level.SEVERE, "ProjectMgrDB",
                        "loadProjectPMUserIDs (load Project Details substatement)",
                        statementString, x);
            }
        }

        return pmUserIDs;
    }

    /**
     * Checks whether a user or a group is a member of the project.
     * 
     * @param ctx
     * @param projectID
     * @param memberID - user or group ID
     * @param isGroup - whether memberID is a group
     * @param includeManager - whether the project manager counts as member
     * @return true if the member belongs to the project
     */
    public boolean isProjectMember(AppContext ctx, String projectID, String memberID, boolean isGroup,
            boolean includeManager) throws Exception
    {

        // Dispatches on isGroup to the group or user member manager, passing includeManager
        // through.
        if (isGroup)
        {
            ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
            return groupMemberDB.isGroupProjectMember(ctx, projectID, memberID, includeManager);
        } else
        {
            ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
            return userMemberDB.isUserProjectMember(ctx, projectID, memberID, includeManager);
        }
    }

    /**
     * Loads the projects managed by the specified user(personal only)
     * 
     * @param ctx - Application context
     * @param userID - User which is managing the projects
     * @param list - filled with the Project objects found
     * @return true when the query succeeded
     * @throws SQLException
     * @throws Exception
     */
    public boolean getProjectsManagedByUserPersonal(AppContext ctx, String userID, Vector<Project> list)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Projects");
            formatter.addIdWhereField(userID, "Manager_Id", (short) 1);
            // Group_PM false restricts the result to projects whose Manager_Id is the user
            // directly, leaving out group-managed ones.
            formatter.addBooleanWhereField(false, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();

            while (rs.next())
            {
                object = new Project();
                retval = objectDB.loadData(rs, object);

                if (retval)
                {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            // True whenever the query ran, even with no projects.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString,
                    ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString,
                    ex);
            throw ex;
        } finally
        {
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
            } catch (SQLException x)
            {
            }
        }
        return retval;
    }

    /**
     * Loads the non-deleted, non-template projects which have the specified status
     * 
     * @param ctx - Application context
     * @param statusID - project status
     * @param list - filled with the Project objects found
     * @return true when the query succeeded
     * @throws SQLException
     * @throws Exception
     */
    public boolean getProjectsForProjectStatus(AppContext ctx, String statusID, Vector<Project> list)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Projects");
            // Templates and deleted projects are left out. The method returns true whenever the
            // query ran.
            formatter.addIdWhereField(statusID, "Status_id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addBooleanWhereField(false, "IsTemplate");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();

            while (rs.next())
            {
                object = new Project();
                retval = objectDB.loadData(rs, object);

                if (retval)
                {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger
            .logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger
            .logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } finally
        {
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
            } catch (SQLException x)
            {
            }
        }
        return retval;
    }

    /**
     * Checks that the passed in user is the Project Manager for the specified
     * project.  A user is the Project Manager if directly assigned to the project
     * or assigned to a group which is the Project Manager.
     * 
     * @param ctx
     * @param project
     * @param userID
     * @return true if the user is the project's manager
     */
    public boolean isProjectManager(AppContext ctx, Project project, String userID) throws SQLException
    {
        UserDB userDB = new UserDB();

        // The user must first hold the project manager role according to UserDB. Then, for a
        // group-managed project, membership in the managing group decides; otherwise the manager
        // ID must equal the user ID, ignoring case.
        if (userID != null && userDB.isProjectManager(ctx, userID, null))
        {
            if (project.isGroupPM())
            {
                GroupDB groupDB = new GroupDB();
                return groupDB.isUserGroupMember(ctx, project.getManagerID(), userID);
            } else
            {
                return userID.equalsIgnoreCase(project.getManagerID());
            }
        }
        return false;
    }

	/**
	 * Stores the archive's data document as a sub-version blob of the latest version for this
	 * user, instead of creating a new version. It needs subversions enabled, 16-character user and
	 * document IDs, a non-blank zip path and a check-out held by the user. Returns the latest
	 * version's ID.
	 */
	public String saveSubVersion(AppContext ctx, String userID, String docID, String zipFile, String comment)
			throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {

		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		boolean isAllowSubversion = ctx.isAllowSubversion();
		if (!isAllowSubversion)
			throw new IllegalArgumentException("Subversion feature is not supported.");

		if (null == userID)
			throw new IllegalArgumentException("The user id parameter is invalid. It cannot be null.");
		userID = userID.trim();

		if (16 != userID.length())
			throw new IllegalArgumentException("The user id parameter is invalid. It is an invalid size.");

		if (null == docID)
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
		docID = docID.trim();

		if (16 != docID.length())
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if (null == zipFile)
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be null.");
		zipFile = zipFile.trim();

		if (0 == zipFile.length())
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be blank.");

		String docVersionId = null;
		DocArchive archive = null;
		File docfile = null;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		Document doc = new Document();
		DocVersion latestVersion = new DocVersion();
		DocumentDB docDB = new DocumentDB();

		// Load Document by Id
		docDB.load(ctx, docID, doc);
		if (!doc.isLoaded()) {
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		// Check if the user who performs the save is the user who checked
		// out the document
		if (0 != (userID.compareToIgnoreCase(doc.getCheckedOwnerID()))) {
			// Unlike checkinDoc, a document with an empty owner fails this test too; only the user
			// holding the check-out can save.
			NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		// Load object of the latest DocVersion
		if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		docVersionId = latestVersion.getObjectID();

		try {
			ZipFile zf = new ZipFile(zipFile);

			// Get and parse meta.xml
			ZipEntry ze = zf.getEntry("meta.xml");

			InvalidDocumentArchiveException icae = null;
			InputStream is = null;
			if (null == ze) {
				zf.close();
				icae = new InvalidDocumentArchiveException("meta file not found in archive");
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", icae.getMessage());
				throw icae;
			}

			is = zf.getInputStream(ze);

			archive = new DocArchive();

			XMLParser xmlParser = new XMLParser();
			DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
			handler.setArchive(archive);
			xmlParser.parse(is, handler, false);
			is.close();

			// Check if data doc file can be found in archive
			if (null == archive.getDataDoc()) {
				icae = new InvalidDocumentArchiveException("data doc file not found in archive");
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", icae.getMessage());
				zf.close();
				throw icae;
			}

			// Get document files directory and if it doesn't exist, create
			// it
			File dir = new File(ctx.getDocumentDir(docVersionId));
			if (!dir.exists())
				dir.mkdirs();

			Enumeration<String> keys = archive.getPerspectives().keys();

			// Map each perspective key to a newly generated file name in the
			// document version directory
			while (keys.hasMoreElements()) {
				// Names are generated and recorded in ht here, but no files are written; only the
				// data document is read from the zip below.
				String guid = GUID.getGUID(new Object());
				String key = keys.nextElement();
				String originalName = archive.getPerspectives().get(key);
				String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
				String newName = FileUtils.safeExtensionConCat(guid, ext);
				docfile = new File(dir, newName);

				ht.put(key, docfile.getName());
				is.close();
			}

			DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();

			// An existing sub-version blob of type 00001_0000000002 for this user is updated in
			// place. Otherwise any row of that type for the version is destroyed and a new one
			// inserted.
			boolean existSubVersion = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionId,
					"00001_0000000002", userID, false);

			String originalName = archive.getPerspectives().get("datadoc");
			ZipEntry zipDocFile = zf.getEntry(originalName);

			// Save data doc into database
			InputStream docVersionFileInputStream = zf.getInputStream(zipDocFile);

			if (existSubVersion) {
				subVersionDB.updateSubVersion(ctx, docVersionId, "00001_0000000002",
						docVersionFileInputStream, comment);
			} else {
				subVersionDB.destroyByVersionIDPerspectiveID(ctx, docVersionId, "00001_0000000002");

				// Insert database
				String subStoreID = ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID());
				subVersionDB.insertDocSubVersion(ctx, subStoreID, docVersionId, "00001_0000000002", userID,
						docVersionFileInputStream, comment);
			}

			docVersionFileInputStream.close();
			zipDocFile = null;

			is.close();
			zf.close();
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		return docVersionId;
	}

	/**
	 * Returns the ARD plugin's design type for the working file, or -1 when no working file is
	 * produced. The plugin must be an ARDPlugin for the cast. The generator's working environment
	 * is always cleaned up.
	 */
	protected long getDesignType(AppContext ctx, Document doc, DocVersion docVersion, String projectId,
			DocTypePlugin plugin) throws Exception {
		PerspectiveFileGenerator perspFileGen = null;
		long realDesType = -1;
		try {
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, projectId);
			String workingFile = perspFileGen.getWorkingFileForPerspective(null);
			if (StringUtils.checkForValue(workingFile)) {
				realDesType = ((ARDPlugin) plugin).getDesignType(ctx, workingFile);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != perspFileGen)
				perspFileGen.cleanWorkingEnv();
		}
		return realDesType;
	}

	/**
	 * Compares the result of getFileExtension ignoring case. Callers pass the extension with its
	 * leading dot, for example .ard.
	 */
	private boolean hasExtension(String docName, String extension) {
		String fileExt = FileUtils.getFileExtension(docName);
		return (extension != null && extension.equalsIgnoreCase(fileExt));
	}

	/**
	 * Tested on the encoded, stored name, which keeps the original extension after the GUID.
	 */
	private boolean isArd(DocVersion dv) {
		return hasExtension(dv.getEncodedName(), ".ard");
	}

	private boolean isAcd(DocVersion dv) {
		return hasExtension(dv.getEncodedName(), ".acd");
	}

	/**
	 * Inserts a Doc_Version_Storage row of perspective type 00001_0000000002 holding the version's
	 * data file, without looking for an existing row; a missing file is skipped.
	 */
	private void generateDocVersionBlob(AppContext ctx, DocVersion docVersion) throws IOException, SQLException, Exception {
		File fileInFileStore = ctx.getDocVersionFile(docVersion);
		if ((fileInFileStore != null) && (fileInFileStore.exists())) {
			InputStream docVersionFile = new FileInputStream(fileInFileStore);
			DocVersionStorageDB docStorageDB = new DocVersionStorageDB();
			String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
			docStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id",
					docVersionStoreID, docVersion.getObjectID(), "00001_0000000002", docVersionFile);
			docVersionFile.close();
		}
	}

	/**
	 * For a user-managed project, returns the manager ID alone. For a group-managed one, returns
	 * the group's members filtered to those UserDB reports as project managers. An unloaded
	 * project gives an empty list.
	 */
	public Vector<String> getPMUserIDs(AppContext ctx, Project project) throws SQLException, Exception {
		Vector<String> returnList = new Vector<String>();

		if (project.isLoaded()) {
			if (project.isGroupPM()) {
				GroupDB groupDB = new GroupDB();
				Vector<UserInGroup> uigList = new Vector<UserInGroup>();

				if (groupDB.loadUserList(ctx, project.getManagerID(), uigList, null, false)) {
					Vector<String> userMemberIDs = UserInGroup.getUserIDsFromVector(uigList);

					UserDB userDB = new UserDB();
					Vector<User> pmUsers = new Vector<User>(userMemberIDs.size());

					if (userDB.loadProjectManagersForUserIDList(ctx, userMemberIDs, pmUsers)) {
						userMemberIDs.clear();
						userMemberIDs = User.getUserIDsFromVector(pmUsers);

						if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
							returnList.addAll(userMemberIDs);
						}
					}
				}
			} else {
				returnList.add(project.getManagerID());
			}
		}

		return returnList;
	}

	public Vector<Pair<String, String>> getOngoingProjectDocApprovalStagesForRole(AppContext ctx, String projectID,
                                                                                  String roleGroupID) throws SQLException {
		if (!StringUtils.checkForValue(projectID))
			throw new IllegalArgumentException("The Project ID parameter is invalid.");
		if (!StringUtils.checkForValue(roleGroupID))
			throw new IllegalArgumentException("The Role Group ID parameter is invalid.");

		Vector<Pair<String, String>> resultData = new Vector<Pair<String, String>>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("User_ToDo_ListQ");
			// Returns distinct (version ID, stage ID) pairs from the to-do view for this role
			// group and project.
			formatter.setDistinct(true);

			formatter.addResultField("UTD_Doc_Version_Id");
			formatter.addResultField("DVAI_Stage_ID");

			formatter.addIdWhereField(roleGroupID, "UTD_Group_Id", (short) 1);
			formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				String docVersionID = JdbcUtility.getID(rs, "UTD_Doc_Version_Id");
				String appStageID = JdbcUtility.getID(rs, "DVAI_Stage_ID");

				// Rows missing either value are skipped, so every pair returned has both IDs.
				if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(appStageID)) {
					resultData.add(new Pair<String, String>(docVersionID, appStageID));
				}
			}
		} catch (SQLException ex) {
			_logger.log(java.util.logging.Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(java.util.logging.Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}

		return resultData;
	}

	public static boolean isProjectActive(AppContext ctx, Project project, Map<String, CustomProjectStatus> projectStatusMap) throws SQLException, Exception {

		// The map is reloaded from ProjectStatusesDB when it is null, empty or lacks this
		// project's status. The reload stays local and is not handed back to the caller.
		if (projectStatusMap == null || projectStatusMap.isEmpty() || !projectStatusMap.containsKey(project.getStatusID())) {

			ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
			projectStatusMap = projStatusDB.getCustomProjectStatuses(ctx);
		}
		return project.isProjectStatusActive(projectStatusMap);
	}

	public boolean updateLucene(AppContext ctx, String docversionId) throws SQLException, IllegalArgumentException, Exception {
		_logger.entering("ProjectMgrDB", "updateLucene");
		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if (null == docversionId)
			throw new IllegalArgumentException("The docversion id parameter is invalid. It cannot be null.");
		docversionId = docversionId.trim();

		if (16 != docversionId.length())
			throw new IllegalArgumentException("The docversion id parameter is invalid. It has an invalid size.");

		DocVersion version = new DocVersion();
		DocVersionDB docVerDB = new DocVersionDB();
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		PerspectiveFileGenerator perspFileGen = null;

		try {
			// The version is loaded before the document, and either failing gives
			// ObjectDoesNotExistException.
			if (!docVerDB.load(ctx, docversionId, version) || !docDB.load(ctx, version.getDocumentID(), doc)) {
				String errMsg = "document being loaded does not exist";
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateLucene", errMsg);
				throw new ObjectDoesNotExistException(errMsg);
			}

			DocTypePlugin plugin = null;
			// 00001_0000000001 and 00001_0000000020 use ARDPlugin and 00001_0000000002 uses
			// MFGPlugin; any other type throws IllegalArgumentException.
			if (version.getDocTypeID().equalsIgnoreCase("00001_0000000001")
					|| version.getDocTypeID().equalsIgnoreCase("00001_0000000020")) {
				plugin = new ARDPlugin();
			} else if (version.getDocTypeID().equalsIgnoreCase("00001_0000000002")) {
				plugin = new MFGPlugin();
			} else {
				throw new IllegalArgumentException("The document type is not supported.");
			}
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, version, null);

			perspFileGen.generateLucene();
		} finally {
			if (perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "updateLucene");
		return true;
	}

	public boolean updateROMD(AppContext ctx, DocVersion docVersion, String migrationGUID) throws SQLException, IllegalArgumentException, Exception {
		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if (null == docVersion)
			throw new IllegalArgumentException("The docVersion id parameter is invalid. It cannot be null.");

		String documentID = docVersion.getDocumentID();
		Document doc = new Document();
		// Works on the version passed in without reloading it; only its document is loaded.
		DocVersion latestVersion = docVersion;
		DocumentDB docDB = new DocumentDB();

		if (!docDB.load(ctx, documentID, doc)) {
			String errMsg = "document being loaded does not exist";
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateROMD", errMsg);

			throw new ObjectDoesNotExistException(errMsg);
		}

		PerspectiveFileGenerator pfg = null;

		try {

			DocTypePlugin plugin = null;
			// Only 00001_0000000002 and 00001_0000000001 are handled, each plugin receiving the
			// migration GUID; any other type returns false.
			if (latestVersion.getDocTypeID().equals("00001_0000000002")) {
				plugin = new MFGPlugin();
				((MFGPlugin) plugin).setROMDMigrationGUID(migrationGUID);
			} else if (latestVersion.getDocTypeID().equals("00001_0000000001")) {
				plugin = new ARDPlugin();
				((ARDPlugin) plugin).setROMDMigrationGUID(migrationGUID);
			} else {
				_logger.logp(Level.INFO, "ProjectMgrDB", "updateROMD", "Document type not supported. Exit");
				return false;
			}

			// ROMD is generated first and the Lucene data after it, both from the same generator.
			pfg = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
			pfg.generateROMD();
			pfg.generateLucene();

		} finally {
			if (pfg != null) {
				pfg.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "updateROMD");
		return true;
	}

	public Vector<String> loadMemberIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID)
			throws SQLException, Exception {
		Vector<String> IDsList = new Vector<String>();

		Vector<String> groupMemberIDs = new Vector<String>();
		Vector<String> userMemberIDs = new Vector<String>();

		// Load IDs of assigned groups to a role in a project
		ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();

		// Group IDs are tagged with G only when the lookup reports success. They come first in the
		// result, followed by the user IDs tagged with U.
		if (groupMemberMgrDB.getProjectGroupIDsAssignedToRole(ctx, projectID, roleGroupID, groupMemberIDs)) {
			groupMemberIDs = VectorUtils.prefixIDsList(groupMemberIDs, "G");
		}

		// Load IDs of assigned users to a role in a project
		ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();
		userMemberMgrDB.getProjectUserIDsAssignedToRole(ctx, projectID, roleGroupID, userMemberIDs, false);
		if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
			userMemberIDs = VectorUtils.prefixIDsList(userMemberIDs, "U");
		}

		if (!VectorUtils.isEmptyOrNull(groupMemberIDs)) {
			IDsList.addAll(groupMemberIDs);
		}

		if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
			IDsList.addAll(userMemberIDs);
		}

		return IDsList;
	}

	/*
	 * For explodeGroupAssigneesFully = true, the user members of all groups
	 * from the extended role assignment list are included. For
	 * explodeGroupAssigneesFully = false, the user members of directly
	 * assigned groups and the 'representative' users of assigned groups are
	 * included. Directly assigned users are included in both cases.
	 */
	public Vector<String> getUserIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID,
			boolean explodeGroupAssigneesFully) throws SQLException, Exception {
		// Direct user assignees come first, then the users derived from group assignments, with
		// duplicates between the two sets removed.
		Vector<String> userIDsList = new Vector<String>();

		GroupMgrDB groupMgrDB = new GroupMgrDB();

		ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		Vector<String> assigneeUserIDsList = new Vector<String>();
		projUserMemberMgrDB.getProjectUserIDsAssignedToRole(ctx, projectID, roleGroupID, assigneeUserIDsList, false);

		Vector<String> projectGroupRoleAssignedGroupIDs = new Vector<String>();
		Vector<String> projectGroupRoleAssigneeUserMemberUserIDs = new Vector<String>();
		projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(ctx, projectID, roleGroupID,
				projectGroupRoleAssignedGroupIDs);
		if (!VectorUtils.isEmptyOrNull(projectGroupRoleAssignedGroupIDs)) {
			if (!explodeGroupAssigneesFully) {
				Vector<String> projectGroupAssignedUserRepresentativeUserIDs = new Vector<String>();
				projGroupMemberMgrDB.getProjectUserAssigneeIDsForGroupAssignedToRole(ctx, projectID, roleGroupID,
						projectGroupAssignedUserRepresentativeUserIDs);

				projectGroupRoleAssignedGroupIDs = ProjectGroupMemberMgrDB
						.returnOnlyDirectGroupRoleAssignmentGroupIDs(projectGroupRoleAssignedGroupIDs);

				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs,
						projectGroupRoleAssigneeUserMemberUserIDs, false);

				// removeAll followed by addAll moves the representative users to the end without
				// duplicating any already among the group members.
				projectGroupRoleAssigneeUserMemberUserIDs.removeAll(projectGroupAssignedUserRepresentativeUserIDs);
				projectGroupRoleAssigneeUserMemberUserIDs.addAll(projectGroupAssignedUserRepresentativeUserIDs);
			} else {
				projectGroupRoleAssignedGroupIDs = ProjectGroupMemberMgrDB
						.returnGroupIDsFromExtendedRoleAssignmentGroupsList(projectGroupRoleAssignedGroupIDs);

				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs,
						projectGroupRoleAssigneeUserMemberUserIDs, false);
			}
		}

		if (!VectorUtils.isEmptyOrNull(assigneeUserIDsList)) {
			userIDsList.addAll(assigneeUserIDsList);
		}

		if (!VectorUtils.isEmptyOrNull(projectGroupRoleAssigneeUserMemberUserIDs)) {
			// Group-derived IDs replace matching direct ones, so each user appears once and the
			// group-derived ones come last.
			userIDsList.removeAll(projectGroupRoleAssigneeUserMemberUserIDs);
			userIDsList.addAll(projectGroupRoleAssigneeUserMemberUserIDs);
		}

		return userIDsList;
	}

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
			
			// The FROM and WHERE part of the formatter's statement is reused inside a common table
			// expression by cutting at the first FROM.
			int fromIndex = statement.indexOf("FROM");
			String subSelect = statement.substring(fromIndex + 4);

			// seq numbers the rows by upper-case name and then ID, and totrows numbers them in
			// exactly the reverse order, so totrows + seq - 1 equals the row count on every row.
			// For example, with 7 rows the first has seq 1 and totrows 7, giving 7.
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
			// Returns null, not an empty pair, when no rows are found.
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
			// A null filter adds no name condition. The live-row condition and the maxCount limit
			// are always added.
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
			// A direct user assignment counts only when groupID is not in ID format; when a group
			// is given, only group assignments are checked.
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
					// A direct match on the group's representative user is checked before the
					// group membership query, saving that query when it hits.
					if (user != null && user.getObjectID().equals(userID)) {
						return true;
					}
					// Indirect match: membership in the assigned group, checked with one query per
					// group.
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
					// Group IDs are compared exactly, case included.
					if (groupRoleAssignmentView.getGroup().getObjectID().equals(groupID)) {
						return true;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Fills result with the user and group assignments for one project and role. U rows add an
	 * assigned user; G rows add the group with its representative user when U_Id is present and
	 * loads. The return value reflects only the last assignment row's load, and is false when
	 * there are none.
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
					// Assignment, not comparison: retval takes the load result and the user is
					// added only when it loaded.
					if (retval = userDB.loadDataFromView(rs, curUserAssignee)) {
						result.addAssignedUser(curUserAssignee);
					}
				} else if (roleAssignmentType.equalsIgnoreCase("G")) {
					curUserRepresentative = new User();
					curGroupAssignee = new Group();
					String userRepresentativeID = JdbcUtility.getString(rs, "U_Id");
					if (StringUtils.checkForValue(userRepresentativeID)) {
						retval = userDB.loadDataFromView(rs, curUserRepresentative);
					}
					// Overwrites the representative's load result, so for G rows the return value
					// tracks the group load.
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
	 * Batch version: one query covers every (project, role) key of the map, and each row's
	 * assignment is added to the view stored under its key. Views are not cleared first, and each
	 * key found in the results must exist in the map.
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
		// Runs three distinct queries: roles the user holds directly, groups the user belongs to
		// that are project members, and roles assigned to those groups. Names are added to result
		// in that order, so a Set removes duplicates across the queries while a List keeps them.
		// Returns true whenever it returns normally.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Groups.GroupName");
		formatter.setView("Groups");
		// Joins Groups on Role_ID, so the names returned are the roles of the user's direct
		// memberships.
		formatter.addJoin("Project_User_Members", "Project_User_Members", "Project_User_Members.Role_ID", "Groups.ID", (short) 0);
		formatter.addIdWhereField(userID, "Project_User_Members.User_ID", (short) 1);
		formatter.addIdWhereField(projectID, "Project_User_Members.Project_Id", (short) 1);
		formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
		formatter.addBooleanWhereField(false, "Groups.Deleted");
		String userAssignedToRoleQuery = formatter.getStatement();
		
		formatter.clear();
		formatter.setDistinct(true);
		formatter.addResultField("Groups.GroupName");
		formatter.setView("Project_Group_Members");
		formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short) 0);
		// Joins Groups on Group_ID: the member group's own name.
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
		// Joins Groups on Role_ID: the role held through group membership.
		formatter.addJoin("Groups", "Groups", "Project_Group_Members.Role_ID", "Groups.ID", (short) 0);
		formatter.addIdWhereField(userID, "Users_In_Group.User_Id", (short) 1);
		formatter.addIdWhereField(projectID, "Project_Group_Members.Project_Id", (short) 1);
		formatter.addBooleanWhereField(false,"Project_Group_Members.Deleted");
		formatter.addBooleanWhereField(false,"Groups.Deleted");
		formatter.addBooleanWhereField(false,"Users_In_Group.Deleted");
		String userInGroupAssignedToRoleQuery = formatter.getStatement();
		
		
		// Each query runs on its own Statement, closed by try-with-resources before the next query
		// starts.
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
		// With no ROMD file, no row is written. The stream opened here is closed here, not by the
		// overload it is passed to.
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
	
	
	/**
	 * Inserts a new row with perspective type 00001_0000000008 on every call; a null stream is
	 * ignored. The caller owns the stream and closes it.
	 */
	public void generateROMDBlob(AppContext ctx, String docVersionID, FileInputStream romdFileInputStream) throws IOException, SQLException, Exception{
		if (romdFileInputStream == null) {
			return;
		} else {
			DocVersionStorageDB docStorageDB = new DocVersionStorageDB();
			String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
			
			docStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id",
					docVersionStoreID, docVersionID, "00001_0000000008", romdFileInputStream);
		}
	}
	public void generateDocThumbnailBlob(AppContext ctx, String docID, String thumbFileName) throws IOException, SQLException, Exception {
		FileInputStream thumbFile = null;
		File dir = new File(ctx.getDocumentThumbnailsDir(docID));
		File thumbFileInFileStore = new File(dir, thumbFileName);

		// Reads the thumbnail from the document's thumbnail directory. A missing file is skipped,
		// and the stream is closed in the finally.
		if (thumbFileInFileStore == null || !thumbFileInFileStore.exists()) {
			return;
		} else {
			try {
				thumbFile = new FileInputStream(thumbFileInFileStore);
				generateDocThumbnailBlob(ctx, docID, thumbFile);
			} finally {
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
			// Updates the existing Document_Storage thumbnail row of type 00001_0000000001 when
			// there is one, and otherwise inserts one, so repeated calls update instead of adding
			// rows.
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

    /**
     * Parses the source and the template as text content, applies the template onto the source
     * through ContentUtil, and overwrites the source file in UTF-8. JAXB errors are logged, and
     * the source file is left as it was.
     */
    private void applyContentTemplate(String sourcefilePath, String templatefilePath) throws IOException {
        try {
            String sourceStr = FileUtils.readFileAsString(sourcefilePath);
            String templateStr = FileUtils.readFileAsString(templatefilePath);
            
            ContentWrapper sourceContentWrapper = new ContentWrapper(new ByteArrayInputStream(sourceStr.getBytes("UTF-8")));
            Content sourceContent = sourceContentWrapper.getContent();
            
            ContentWrapper templateTextContentWrapper = new ContentWrapper(new ByteArrayInputStream(templateStr.getBytes("UTF-8")));
            Content templateContent = templateTextContentWrapper.getContent();
            
            ContentUtil.applyContentTemplate(templateContent, sourceContent, null);
            
            ContentWrapper contentWrapper = new ContentWrapper(sourceContent);
            ByteArrayOutputStream baos = contentWrapper.marshallContentObj();
            
            FileUtils.createFile(baos.toString(), sourcefilePath, "UTF-8");
        } catch (JAXBException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyContentTemplate", ex.getMessage());
        }
    }

    /**
     * Applies the text content of the given template document version to the given document file,
     * when both the template version id and the new name are set and the template version can be loaded.
     */
    private void copyContentPropertiesFrmTemplate(
            AppContext ctx, 
            String textContentTemplateDocVersionId, 
            String newName,
            File docfile) throws SQLException, IOException {
        if (null != textContentTemplateDocVersionId && null != newName) {
            DocVersion templateDocVersion = new DocVersion();

            DocVersionMgrDB mgr = new DocVersionMgrDB();
            mgr.load(ctx, textContentTemplateDocVersionId, templateDocVersion);

            if (templateDocVersion.isLoaded()) {
                // The template file is the template version's encoded name inside that version's
                // document directory.
                File templateFile = new File(
                        ctx.getDocumentDir(textContentTemplateDocVersionId),
                        templateDocVersion.getEncodedName());
                if (null != templateFile) {
                   applyContentTemplate(docfile.getAbsolutePath(), templateFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Reverses a project deletion. Related rows are unmarked table by table, with ts passed to
     * each call, for project, task, document, approval, common, relation and discussion data. The
     * project row is then undeleted and renamed, and folder, document and task names are restored
     * through NameGenerator.getUndeletedName.
     */
    public void restoreProject(AppContext ctx, String projectID, Timestamp ts) throws SQLException, Exception {

        // un-deleting all related project records
        
        // project related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Attributes", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Characteristics", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Folder", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Members", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Permissions", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_History", "Project_id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WORKFLOW", "PROJECT_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DOCTYPE_AUTONAMING", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Statuses_List", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "WC_Reports_Output_Setup", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Template_Config_Setup", "Template_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Members", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Permissions", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "project_wc_event", "Project_Id", projectID, ts);
        
        // task related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Checklist", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Documents", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Specifications", "Project_Id", projectID, ts);
        // Calls with more arguments reach rows through join tables; here discussion threads are
        // found through the project's tasks.
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "PROJECT_WCTASKS", "ID", "Task_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WCTASKS", "Project_ID", projectID, ts);
        
        // document related
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Version", "Documents", "Doc_Id", "ID", "Project_Docs", "Documents.ID", "Project_Docs.Doc_Id", "Project_Id", projectID, ts);
        // Documents are unmarked through their Project_Docs links, before the links themselves on
        // the next line.
        BaseObjectDB.unmarkAsDeleted(ctx, "Documents", "Project_Docs", "Doc_Id", "ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Docs", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Attributes", "Doc_Version", "Version_Id", "ID", "Project_Docs", "Doc_Version.Doc_Id", "Project_Docs.Doc_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_Attributes" ,"ID", "Proj_Attr_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Doc_Attributes" ,"Doc_Attr_Id", "ID", "Project_Docs", "Doc_Attributes.Version_Id", "Project_Docs.Version_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_WCTask_Specifications" ,"ID", "Task_Attr_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Doc_Bom", "Project_Id", projectID, ts);
        
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_Docs", "Doc_Id", "Document_ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        
        // document approval related
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Rule", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Stage", "Approval_Rule", "ID", "Approval_Rule_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Stage_Approvers", "Approval_Stage", "Stage_ID", "ID", "Approval_Rule", "Approval_Rule.ID", "Approval_Stage.Approval_Rule_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Identity", "Submitted_Approval_Status", "ID", "Submitted_Approval_Status_ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "docVersion_approval_info", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Master", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Status", "Project_Id", projectID, ts);
        
        // common related
        BaseObjectDB.unmarkAsDeleted(ctx, "annotation_comment", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "User_ToDo_List", "Project_ID", projectID, ts);
        
        // project relation related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Creation_Roles_Setup", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations", "Child_Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations", "Parent_Project_Id", projectID, ts);
       
        // project discussion related
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        
        // change name and boolean deleted
        Project project = new Project();
        ProjectDB projectDB = new ProjectDB();
        projectDB.load(ctx, projectID, project);
        
        project.setDeleted(false);
        // When the restored name is taken, ' ( Restored n )' is appended with n counting up. For
        // example, with Box and 'Box ( Restored 1 )' both taken, the result is 'Box ( Restored 2
        // )'.
        String projectName = NameGenerator.getUndeletedName(project.getName());
        
        String uniqueProjectName = projectName;
        int iterator = 0;
        
        while(projectDB.findByName(ctx, uniqueProjectName, new Project())) {
            iterator++;
            uniqueProjectName = projectName + " ( Restored " + iterator + " )";
        }
        
        project.setName(uniqueProjectName);
        projectDB.update(ctx, project);

        FolderMgrDB folderMgrDB = new FolderMgrDB();
        FolderDB folderDB = new FolderDB();
        
        Vector<Folder> folderList = new Vector<Folder>();
        // Folders of the project are loaded with no filter, and each gets its undeleted name.
        folderMgrDB.loadList(ctx, projectID, folderList, null);
        
        for(Folder folder: folderList) {
            folder.setName(NameGenerator.getUndeletedName(folder.getName()));
            folderDB.update(ctx, folder);
        }

        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        DocumentDB documentDB = new DocumentDB();
        Document document = new Document();
        
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        projectDocMgrDB.loadByProjectId(ctx, projectID, list);
         
        for(ProjectDoc projDoc: list) {
             
            // One Document object is reused across the loop, and each load overwrites it before
            // the rename.
            documentDB.load(ctx, projDoc.getDocumentID(), document);
            document.setName(NameGenerator.getUndeletedName(document.getName()));
            documentDB.update(ctx, document);
        }
        
        ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
        Vector<ProjectWcTask> tasks = projectWcTaskDB.findTasksByProject(ctx, projectID);
        // findTasksByProject may return null, and then task renaming is skipped.
        if (tasks != null) {
            for (ProjectWcTask task : tasks) {
                task.setName(NameGenerator.getUndeletedName(task.getName()));
                projectWcTaskDB.update(ctx, task);
            }
        }      
    }

    public ProjectMembersTree loadProjectMembersTreeData(AppContext ctx, String projectID)
            throws SQLException {
        // One UNION ALL query with the project ID bound three times: members through group
        // membership with the group's assignee, direct user members, and role groups (IsRole 1)
        // assigned to the project. Each row goes to ProjectMembersTree.addMemberData.
        String selectStatementString = "SELECT pgm.Role_ID, pgm.Group_Id , pgm.Assignee_Id , uig.User_Id, 0 as IsRole "
                + "FROM webcenter.Project_Group_Members pgm "
                + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id "
                + "JOIN webcenter.Groups g ON pgm.Group_Id = g.Id "
                + "JOIN webcenter.Users u ON uig.User_Id = u.Id "
                + "WHERE Project_Id = ? AND u.Deleted = 0 AND g.Deleted = 0 AND pgm.Deleted = 0 AND uig.Deleted = 0 "
                + "UNION ALL "
                + "SELECT pum.Role_ID, NULL, NULL, pum.User_Id, 0 "
                + "FROM webcenter.Project_User_Members pum "
                + "JOIN webcenter.Users u ON pum.User_Id = u.Id "
                + "WHERE pum.Project_Id = ? AND u.Deleted = 0 AND pum.Deleted = 0 "
                + "UNION ALL "
                + "SELECT pgm.Role_ID, pgm.Group_Id, NULL, NULL, 1 "
                + "FROM webcenter.Project_Group_Members pgm "
                + "JOIN webcenter.Groups g ON pgm.Group_Id = g.Id "
                + "WHERE pgm.Project_Id = ? AND g.IsRole = 1 AND g.Deleted = 0 AND pgm.Deleted = 0";

        PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(selectStatementString);
        preparedStatement.setString(1, projectID);
        preparedStatement.setString(2, projectID);
        preparedStatement.setString(3, projectID);
        
        // Column names are read back in the same names the query gives them. The IsRole literal
        // tells role-group rows from member rows.
        try (ResultSet rs = preparedStatement.executeQuery()) {
            ProjectMembersTree result = new ProjectMembersTree(projectID);
            while (rs.next()) {
                String roleID = JdbcUtility.getID(rs, "Role_ID");
                String groupID = JdbcUtility.getID(rs, "Group_ID");
                String userRepUserID = JdbcUtility.getID(rs, "Assignee_ID");
                String userID = JdbcUtility.getID(rs, "User_Id");
                boolean isRole = JdbcUtility.getBoolean(rs, "IsRole");
                
                result.addMemberData(roleID, groupID, userID, userRepUserID, isRole);
            }
            return result;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, selectStatementString, ex);
            throw ex;
        }
    }
    /**
     * A four-way UNION (duplicates removed) of project IDs: through group membership, direct user
     * membership, direct user manager, and membership in a managing group. The user ID fills all
     * four placeholders.
     */
    public static String preparedQueryForProjectIdsForUser =         
            // direct group members
            "SELECT pgm.Project_Id as ProjectID FROM webcenter.Project_Group_Members pgm "
            + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id WHERE uig.User_Id = ? AND uig.Deleted = 0 "
            // direct user members
            + "UNION SELECT pum.Project_Id FROM webcenter.Project_User_Members pum "
            + "WHERE pum.User_Id = ? AND pum.Deleted = 0  "
            // project manager (require user manager)
            + "UNION SELECT p.id FROM webcenter.projects p "
            + "WHERE p.Manager_Id = ? AND p.Group_PM = 0 "
            // project group manager (require group manager)
            + "UNION SELECT p.id FROM webcenter.projects p "
            + "JOIN webcenter.Users_in_Group uig ON (p.Manager_Id = uig.Group_Id) "
            + "WHERE p.Group_PM = 1 AND uig.User_Id = ?";
    
    
    /**
     * Binds the user ID to each of the four placeholders of preparedQueryForProjectIdsForUser, in
     * order.
     */
    public List<String> loadProjectIDsForUser(AppContext ctx, String userID) 
            throws SQLException {
        PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(preparedQueryForProjectIdsForUser);
            preparedStatement.setString(1, userID);
            preparedStatement.setString(2, userID);
            preparedStatement.setString(3, userID);
            preparedStatement.setString(4, userID);
            List<String> result = new ArrayList<String>();
            try (ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {    
                    String projectID = JdbcUtility.getID(rs, "ProjectID");
                    result.add(projectID);
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, preparedStatement.toString(), ex);
                throw ex;
            }
        return result;
    }
    
    /**
     * Returns live project IDs filtered on P_Is_project_status_active with the value 3. Values not
     * in ID format are skipped. SQL errors are wrapped in WebCenterRemoteException, so the method
     * declares no checked exception.
     */
    public List<String> loadAllArchivedProjectIDs(AppContext ctx) {
        List<String> list = new ArrayList<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("ProjectsQ");
        formatter.addResultField("P_Id");
        formatter.addShortWhereField((short) 3, "P_Is_project_status_active", (short) 1, (short) -1);
        formatter.addBooleanWhereField(false, "P_Deleted");

        String query = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                String projID = JdbcUtility.getID(rs, "P_Id");

                if (IdGenerator.isIDFormat(projID)) {
                    list.add(projID);
                }
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return list;
    }
}
//End of ProjectMgrDB
