/*
 * Stores and reads Project records in the Projects table and in several project views. It turns
 * result-set columns into Project fields and Project fields into update statements. setupData and
 * saveSubitems override base-class hooks: one supplies the columns to save, the other writes the
 * project's modified members, characteristics, attributes, folders, documents and BOM definitions.
 * Deletion is soft. markAsDeleted flags rows in many dependent tables in a fixed order before the
 * project row itself, while destroy first clears references that other projects hold to the one
 * being removed. Most other methods are query helpers that build SQL with the context's select or
 * update formatter, run it on the context's connection and close the statement afterwards.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.HashUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.ThreadLocalResources;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.exceptions.InvalidProjectManager;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access class for Project that supplies the table name, the column mapping and
 * project-specific rules to the generic load, insert, update, existence and delete helpers it
 * calls on BaseObjectDB.
 */
public class ProjectDB extends BaseObjectDB<Project> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDB.class);
	
    // Table/view names.
    static public final String TABLENAME = "Projects";
    /**
     * Folder name that loadDocuments compares case-insensitively to pick the one document group it
     * appends after all real folders.
     */
    static public final String ROOT_LEVEL_NAME = "Root";
    /**
     * Longest project name checkNameLength accepts when the context reports SQL Server as the
     * database type.
     */
    private static final int SQL_PROJECT_NAME_MAX_LENGTH = 700;
    /**
     * Limit checkNameLength applies whenever the database type is anything other than SQL Server.
     */
    private static final int ORA_PROJECT_NAME_MAX_LENGTH = 333;
    /**
     * Project view whose columns carry the P_ prefixes listed in ViewColumns; loadProjectView and
     * the category fetcher select from it.
     */
    static public final String VIEWNAME = "ProjectsQ";
    static public final String DELETEDPROJECTSVIEWNAME = "DeletedProjectListQ";
    
    // Column names in the Projects table.
    public class Columns
    {
        /**
         * Column names of the Projects table. loadData reads them by name and setupData writes
         * them, so renaming one here changes both the read and the write path.
         */
        public static final String NAME = "ProjectName";
        public static final String MANAGER_ID = "Manager_Id";
        public static final String DESCRIPTION = "Description";
        public static final String THUMBNAIL_URL = "Thumbnail_Url";
        public static final String IS_TEMPLATE = "IsTemplate";
        public static final String CUSTOMER_ID = "Customer_Id";
        public static final String LOCATION_ID = "Location_Id";
        public static final String SALESPERSON_ID = "Salesperson_Id";
        public static final String MOD_DATE = "Modified_date";
        public static final String CATEGORY_ID = "Category_Id";
        public static final String CREATION_DATE = "Created_Date";
        public static final String CREATOR_ID = "Creator_Id";
        public static final String CREATOR_DELEGATE_ID = "Creator_Delegate_Id";
        /**
         * STATUS holds the status record ID, while IS_ACTIVE maps to the separate Status column;
         * setupResultFields requests IS_ACTIVE, but loadData never reads it.
         */
        public static final String STATUS = "Status_id";
        public static final String IS_ACTIVE = "Status";
        public static final String DUE_DATE = "Due_Date";
        public static final String GROUP_PM =  "Group_PM";
        public static final String PROJECT_CREATION_FORM = "Project_Creation_Form";
        public static final String SRC_PROJECTID = "SRC_PROJECT_ID";
        public static final String DOC_LIB_TEMPLATE_ID = "DOC_LIB_TEMPLATE_ID";
        public static final String DOC_LIB_TEMPLATE_TYPE = "DOC_LIB_TEMPLATE_Type";

        public static final String AUTONAME_PREFIX = "AutoName_Prefix";
        public static final String AUTONAME_SUFFIX = "AutoName_Suffix";
        public static final String AUTONAME_COUNTERLENGTH = "AutoName_Counter_Length";
        public static final String AUTONAME_OPTION = "AutoName_Option";
        public static final String TEMPLATE_CONFIG_ID = "TemplateConfigID";
        public static final String RULESET_COLLECTION_ID = "RuleSet_Collection_ID";
        public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
        /**
         * Values are scaled by 1000 when read into the object and divided by 1000 when written
         * back, so the object always holds the column value times 1000.
         */
        public static final String DUEDATE_OFFSET = "DueDate_Offset";
        public static final String SRC_TEMPLATEID = "SRC_TEMPLATE_ID";
        /**
         * Binary column. loadData reads it with getBytes, setupData never writes it, and the two
         * DocRenderingSetupXML methods read and write it through the base-class image helpers.
         */
        public static final String DOCRENDERING_SETUP_XML = "DocRendering_Setup_XML";
    }

    /**
     * The same project fields as named in the project views, each with a P_ prefix;
     * loadDataFromView reads these names, so one row can also carry the user, group or company
     * columns that loadProjectViewWithPM reads.
     */
    public class ViewColumns
    {
        public static final String ID = "P_Id";
        public static final String Deleted = "P_Deleted";
        public static final String Last_Modified = "P_Last_Modified";
        public static final String NAME = "P_ProjectName";
        public static final String MANAGER_ID = "P_Manager_Id";
        public static final String DESCRIPTION = "P_Description";
        public static final String THUMBNAIL_URL = "P_Thumbnail_Url";
        public static final String IS_TEMPLATE = "P_IsTemplate";
        public static final String CUSTOMER_ID = "P_Customer_Id";
        public static final String LOCATION_ID = "P_Location_Id";
        public static final String SALESPERSON_ID = "P_Salesperson_Id";
        public static final String MOD_DATE = "P_Modified_date";
        public static final String CATEGORY_ID = "P_Category_Id";
        public static final String CREATION_DATE = "P_Created_Date";
        public static final String CREATOR_ID = "P_Creator_Id";
        public static final String CREATOR_DELEGATE_ID = "P_Creator_Delegate_Id";
        public static final String STATUS = "P_Status_id";
        public static final String DUE_DATE = "P_Due_Date";
        public static final String DUEDATE_ATTRIBUTE_ID = "P_DueDate_Attribute_ID";
        public static final String DUEDATE_OFFSET = "P_DueDate_Offset";
        public static final String GROUP_PM =  "P_Group_PM";
        public static final String IS_PROJECT_STATUS_ACTIVE = "P_Is_project_status_active";
        public static final String PROJECT_CREATION_FORM = "P_Project_Creation_Form";
        public static final String SRC_PROJECTID = "P_SRC_PROJECT_ID";
        public static final String SRC_TEMPLATEID = "P_SRC_TEMPLATE_ID";
        public static final String DOC_LIB_TEMPLATE_ID = "P_DOC_LIB_TEMPLATE_ID";
        public static final String DOC_LIB_TEMPLATE_TYPE = "P_Doc_Lib_Template_Type";
        public static final String AUTONAME_PREFIX = "P_AutoName_Prefix";
        public static final String AUTONAME_SUFFIX = "P_AutoName_Suffix";
        public static final String AUTONAME_COUNTERLENGTH = "P_AutoName_Counter_Length";
        public static final String AUTONAME_OPTION = "P_AutoName_Option";
    }
    
    public static final String MANAGER_ID = null;
    static public final String VIEWNAME_PROJECTSIMANAGE = "ProjectsIManageQ";
    static public final String VIEWNAME_PROJECTSALL = "projectsAllQ";
	static public final String VIEWNAME_PROJECTSIAMMEMBER = "ProjectsIAmInQ";
    public static final String COLUMN_MANAGER_ID = "Manager_id";
	public static final String COLUMN_MEMBER_ID = "member_user_ID";
	
	/**
	 * Sort column names for queries on the Projects table; byManager is not a Projects column but
	 * the user column U_LastName.
	 */
	public static class SortOrder 
	{
		static public final String byProjectName = Columns.NAME;
        static public final String byManager = "U_LastName";
        static public final String byProjModifiedDate = Columns.MOD_DATE;
	}
	
	/**
	 * Same sort keys as SortOrder, but with the P_-prefixed names used by the project views.
	 */
	public static class SortOrderInView 
	{
		static public final String byProjectName = ViewColumns.NAME;
        static public final String byManager = "U_LastName";
        static public final String byProjModifiedDate = ViewColumns.MOD_DATE;
	}
	
	/**
	 * Numeric sort codes in pairs: an odd value for a field and the next even value for its
	 * reversed order, for example 1 and 2 for the project name.
	 */
	public class SortingOptions 
	{
		public static final int PROJECTNAME = 1;
		public static final int PROJECTNAMEREVERSED = 2;
		public static final int PROJECTDESCRIPTION = 3;
		public static final int PROJECTDESCRIPTIONREVERSED = 4;
		public static final int PROJECTSTATUS = 5;
		public static final int PROJECTSTATUSREVERSED = 6;
		public static final int PROJECTMANAGER = 7;
		public static final int PROJECTMANAGERREVERSED = 8;
		public static final int PROJECTCREATION = 9;
		public static final int PROJECTCREATIONREVERSED = 10;
		public static final int PROJECTMODIFICATION = 11;
		public static final int PROJECTMODIFICATIONREVERSED = 12;
		public static final int PROJECTDUEDATE = 13;
		public static final int PROJECTDUEDATEREVERSED = 14;
	}
	
	/**
	 * Hands out one ReentrantLock per string key and creates it on first request. With weakValues,
	 * Guava may drop an entry once no caller holds its lock any more, so a later request for the
	 * same key can get a new lock.
	 */
	private static LoadingCache<String, ReentrantLock> projectLocks = CacheBuilder.newBuilder().weakValues().build(new CacheLoader<String, ReentrantLock>()
	{
		@Override
		public ReentrantLock load(String key) throws Exception
		{
			return new ReentrantLock();
		}
	});

	/**
	 * Fills a Project from one Projects row after the base class has read the common fields; when
	 * the base load returns false the project fields are left alone and false is returned. Besides
	 * the fields loadDataFromView knows, it reads the template configuration, rule set and
	 * document rendering XML. SQL and runtime errors are logged and rethrown unchanged.
	 */
	@Override
	protected boolean loadData(ResultSet rs, Project object) throws SQLException
	{
		boolean retval = false;

		retval = super.loadData(rs, object);

		if (retval)
		{
			try
			{
				object.setName(JdbcUtility.getString(rs, Columns.NAME));
				object.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				object.setEncodedThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL_URL));
				object.setSalespersonID(JdbcUtility.getID(rs, Columns.SALESPERSON_ID));
				object.setCustomerID(JdbcUtility.getID(rs, Columns.CUSTOMER_ID));
				object.setManagerID(JdbcUtility.getID(rs, Columns.MANAGER_ID));
				object.setCategoryID(JdbcUtility.getID(rs, Columns.CATEGORY_ID));
				object.setCreatedDate((Timestamp) rs.getTimestamp(Columns.CREATION_DATE));
				object.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
				object.setDelegateID(JdbcUtility.getID(rs, Columns.CREATOR_DELEGATE_ID));
				object.setLocationID(JdbcUtility.getID(rs, Columns.LOCATION_ID));
				object.setIsTemplate(JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE));
				object.setModifiedDate((Timestamp) rs.getTimestamp(Columns.MOD_DATE));
				object.setStatusID(JdbcUtility.getID(rs, Columns.STATUS));
				object.setDueDate((Timestamp) rs.getTimestamp(Columns.DUE_DATE));
				object.setDueDateAttributeID(JdbcUtility.getString(rs, Columns.DUEDATE_ATTRIBUTE_ID));
				// The stored offset is multiplied by 1000, so a column value of 3600 becomes
				// 3,600,000 on the object; setupData divides by the same factor on the way back.
				object.setDueDateOffset(rs.getLong(Columns.DUEDATE_OFFSET) * 1000);
				object.setIsGroupPM(JdbcUtility.getBoolean(rs, Columns.GROUP_PM));
				object.setProjectCreationForm(ProjectCreationForm.loadProjectCreationFormData(rs, Columns.PROJECT_CREATION_FORM));
				object.setSrcProjectID(JdbcUtility.getID(rs, Columns.SRC_PROJECTID));
				object.setSrcTemplateID(JdbcUtility.getID(rs, Columns.SRC_TEMPLATEID));
				object.setDocLibTemplateID(JdbcUtility.getID(rs, Columns.DOC_LIB_TEMPLATE_ID));
				object.setDocLibTemplateType(JdbcUtility.getInt(rs, Columns.DOC_LIB_TEMPLATE_TYPE));
				object.setTemplateConfigID(JdbcUtility.getID(rs, Columns.TEMPLATE_CONFIG_ID));
				object.setAutoNamingPrefix(JdbcUtility.getString(rs, Columns.AUTONAME_PREFIX));
				object.setAutoNamingSuffix(JdbcUtility.getString(rs, Columns.AUTONAME_SUFFIX));
				object.setAutoNamingCounterLength(JdbcUtility.getInt(rs, Columns.AUTONAME_COUNTERLENGTH));
				object.setAutoNamingOption(JdbcUtility.getInt(rs, Columns.AUTONAME_OPTION));
				object.setRuleSetId(JdbcUtility.getString(rs, Columns.RULESET_COLLECTION_ID));
				object.setDocumentRenderingConfigXML(JdbcUtility.getBytes(rs, Columns.DOCRENDERING_SETUP_XML));
				// Reset after setStatusID so that loading a status from the database is not seen
				// as a status change by later saves.
				object._isStatusModified = false;
				object.successfulUpdate();
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
				throw ex;
			}
		}

		return retval;
	}

	/**
	 * Loads one project by ID through the base-class loader, using this class's table name; the
	 * result flag comes from the base class.
	 */
	public boolean load( AppContext ctx, String  Id, Project base ) throws SQLException
	{
	    return super.load( ctx, tableName(), Id, base );
	}

	 
	/**
	 * Reads a single view row into two objects: the project fields come from loadDataFromView
	 * without the extra columns, then UserDB reads the user columns of the same row. Returns true
	 * whenever no exception occurs, even if the project reader reported false. Any failure is
	 * logged and rethrown.
	 */
	public boolean loadDataFromView(ResultSet rs, Project project, User user)
			throws SQLException 
	{
		boolean retval = false;

		try 
		{
			if (this.loadDataFromView(rs, project)) 
			{
				project.successfulUpdate();
			}
			
				
			UserDB userDB = new UserDB();
			userDB.loadDataFromView(rs, user);
			user.successfulUpdate();
			retval = true;
		} 
		catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
			throw ex;
		}
		return retval;
	}

	/**
	 * Short form that skips the creation form, source IDs, document library template and
	 * auto-naming columns.
	 */
	public boolean loadDataFromView(ResultSet rs, Project project) 	throws SQLException 
	{
		return this.loadDataFromView(rs, project, false);
	}

	/**
	 * Maps one project view row into the Project, including the ID, deleted flag and last-modified
	 * time that loadData leaves to the base class. The creation form, source project and template
	 * IDs, document library template and auto-naming settings are read only when loadExtraData is
	 * true, so a query that selects just the setupViewResultFields columns must pass false. The
	 * template configuration, rule set and rendering XML are never read here.
	 */
	public boolean loadDataFromView( ResultSet rs, Project object, boolean loadExtraData ) throws SQLException
	{
		boolean retval = false;

		try
		{
			object.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			object.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			object.setModTimeStamp((Timestamp) rs.getTimestamp(ViewColumns.Last_Modified));
			
			object.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
			object.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
			object.setEncodedThumbnailUrl(JdbcUtility.getString(rs, ViewColumns.THUMBNAIL_URL));
			object.setSalespersonID(JdbcUtility.getID(rs, ViewColumns.SALESPERSON_ID));
			object.setCustomerID(JdbcUtility.getID(rs, ViewColumns.CUSTOMER_ID));
			object.setManagerID(JdbcUtility.getID(rs, ViewColumns.MANAGER_ID));
			object.setCategoryID(JdbcUtility.getID(rs, ViewColumns.CATEGORY_ID));
			object.setCreatedDate((Timestamp) rs.getTimestamp(ViewColumns.CREATION_DATE));
			object.setCreatorID(JdbcUtility.getID(rs, ViewColumns.CREATOR_ID));
			object.setDelegateID(JdbcUtility.getID(rs, ViewColumns.CREATOR_DELEGATE_ID));
			object.setModifiedDate((Timestamp) rs.getTimestamp(ViewColumns.MOD_DATE));
			object.setLocationID(JdbcUtility.getID(rs, ViewColumns.LOCATION_ID));
			object.setIsTemplate(JdbcUtility.getBoolean(rs, ViewColumns.IS_TEMPLATE));
			object.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS));
			object.setDueDate((Timestamp) rs.getTimestamp(ViewColumns.DUE_DATE));
			object.setDueDateAttributeID(JdbcUtility.getString(rs, ViewColumns.DUEDATE_ATTRIBUTE_ID));
			// Same times-1000 scaling as loadData: a view value of 60 becomes 60,000 on the
			// object.
			object.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000);
			object.setIsGroupPM(JdbcUtility.getBoolean(rs, ViewColumns.GROUP_PM));
			if(loadExtraData)
			{
				object.setProjectCreationForm(ProjectCreationForm.loadProjectCreationFormData(rs, ViewColumns.PROJECT_CREATION_FORM));
				object.setSrcProjectID(JdbcUtility.getID(rs, ViewColumns.SRC_PROJECTID));
				object.setSrcTemplateID(JdbcUtility.getID(rs, ViewColumns.SRC_TEMPLATEID));
				object.setDocLibTemplateID(JdbcUtility.getID(rs, ViewColumns.DOC_LIB_TEMPLATE_ID));
				object.setDocLibTemplateType(JdbcUtility.getInt(rs, ViewColumns.DOC_LIB_TEMPLATE_TYPE));
				object.setAutoNamingPrefix(JdbcUtility.getString(rs, ViewColumns.AUTONAME_PREFIX));
				object.setAutoNamingSuffix(JdbcUtility.getString(rs, ViewColumns.AUTONAME_SUFFIX));
				object.setAutoNamingCounterLength(JdbcUtility.getInt(rs, ViewColumns.AUTONAME_COUNTERLENGTH));
				object.setAutoNamingOption( JdbcUtility.getInt(rs, ViewColumns.AUTONAME_OPTION) );
			}
			object._isStatusModified = false;
			object.successfulUpdate();
			retval = true;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadDataFromView", ex);
			throw ex;
		}

		return retval;
	}

	/**
	 * Reads only the P_Id column of the current view row, for callers that need project IDs
	 * without building Project objects; errors are logged and rethrown.
	 */
	public static String  loadProjectIDData(ResultSet rs) throws SQLException
	{
		String result = "";
		try
		{
			result = JdbcUtility.getID(rs, ViewColumns.ID);
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectIDData", e);
			throw e;
		}
		return result;
	}

	/**
	 * Default update path: saves the project and then always stamps the modification columns
	 * through updateModifiedDate.
	 */
	@Override
	public void update( AppContext ctx, Project base) throws SQLException,
			NameConflictException, Exception
	{
		boolean changeModifiedDate = true;

		update(ctx, base, changeModifiedDate);
	}

	/**
	 * Decides whether managerID may manage a project; a value not in ID format fails at once. A
	 * user must hold a project-manager role or be an admin, and must be neither deleted nor
	 * inactive. A group must not be deleted, and at least one user returned by its member list
	 * must be a project manager or an admin; an empty list or a failed list load gives false.
	 */
	private boolean isValidProjectManager(AppContext ctx, String managerID,
			boolean managerIsGroup) throws SQLException
	{
		if (!IdGenerator.isIDFormat(managerID))
			return false;

		UserDB userDB = new UserDB();

		if (!managerIsGroup) 
		{
			if (!userDB.isProjectManager(ctx, managerID, new UserRole())
					&& !userDB.isAdmin(ctx, managerID)) 
			{
				return false;
			}

			User user = new User();
			userDB.load(ctx, managerID, user);

			if (user.isDeleted() || user.isActiveUser() == false)
				return false;

			return true;
		} 
		else 
		{
			GroupDB groupDB = new GroupDB();
			Group group = new Group();
			groupDB.load(ctx, managerID, group);
			if (group.isDeleted())
				return false;

			Vector<UserInGroup> userMembersList = new Vector<UserInGroup>();
			boolean result = groupDB.loadUserList(ctx, managerID,
					userMembersList, null, true, false, true);
			if(result)
			{
				// Returns true at the first qualifying member; members that are neither project
				// managers nor admins are skipped.
				for (UserInGroup userInGroup : userMembersList) 
				{
						String userID = userInGroup.getUserID();
						if(!userDB.isProjectManager(ctx, userID, new UserRole()) && !userDB.isAdmin(ctx, userID))
						{
							continue;
						} 
						else 
						{
							return true;
						}
				}
			}
			return false;
		}

	}

	/**
	 * Loads the stored copy of the project first. Only when the stored copy's isProjectManager
	 * check returns false for the new manager ID and group flag is the manager re-validated, and a
	 * failure throws InvalidProjectManager before anything is written. When changeModifiedDate is
	 * true, a second statement stamps the modification time after the base update.
	 */
	public void update( AppContext ctx, Project base, boolean changeModifiedDate) throws SQLException,
			NameConflictException, Exception {
		Project existingProject = new Project();
		load(ctx, base.getObjectID(), existingProject);

		String newManagerID = base.getManagerID();
		boolean newManagerGroup = base.isGroupPM();

		if (!existingProject.isProjectManager(newManagerID, newManagerGroup)) 
		{
			if (!isValidProjectManager(ctx, newManagerID, newManagerGroup)) 
			{
				throw new InvalidProjectManager();
			}
		}
		super.update(ctx, TABLENAME, base);
		if (changeModifiedDate) {
			updateModifiedDate(ctx, base.getObjectID());
		}
	}

    /**
     * This updates the ModifiedDate.
     *
     * @param ctx
     * @param projectID
     * @throws SQLException
     */

    public void updateModifiedDate(AppContext ctx, String projectID) throws SQLException
    {
        String statementString;
        Statement s = null;

        try
        {
            // Sets both last_modified and Modified_date through addTimestampField without an
            // explicit value, for the single row whose ID matches, so the formatter supplies the
            // timestamp.
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            // The formatter comes from the context and may still hold fields from an earlier
            // statement, so it is cleared before this statement is built.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addTimestampField("last_modified");
            formatter.addTimestampField(Columns.MOD_DATE);

            formatter.addIdWhereField(projectID, "ID", (short) 1);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "ProjectDB:updateModifiedDate", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "ProjectDB:updateModifiedDate", ex);
            throw ex;
        }
        finally
        {
            // Close failures are ignored, so they cannot replace an exception already thrown or
            // turn a successful update into an error.
            try
            {
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException ignore)
            {
            }
        }
    }


	/**
	 * Validates the project and inserts only its Projects row, without the doc type defaults that
	 * insert adds. The random identifier is added to any [ID placeholder before the length and
	 * uniqueness checks, so both checks see the name in the form that is stored. A name already in
	 * use raises PROJECT_NAME_IN_USE, and a manager not in ID format raises EMPTY_PROJECT_MANAGER.
	 * A manager that fails isValidProjectManager raises InvalidProjectManager.
	 */
	public void minimalInsert(AppContext ctx, String id, Project project) throws SQLException, Exception
	{
		// Calls the boolean overload of setTemplateConfigID when a template configuration ID in ID
		// format is present; setupData writes that column only when getTemplateConfigIDModified is
		// true.
		if (IdGenerator.isIDFormat(project.getTemplateConfigID()))
		{
			project.setTemplateConfigID(true);
		}
		addSmartnameIdentifierToName(project);
		String projectName = project.getName();
		checkNameLength(ctx, projectName);
		if(super.existByName(ctx, TABLENAME, Columns.NAME, project.getName())) 
		{
			throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_NAME_IN_USE);
		}
		if(!IdGenerator.isIDFormat(project.getManagerID())) 
		{
			throw new WebCenterRemoteException(ProjectErrorTags.EMPTY_PROJECT_MANAGER);
		}
		if(!isValidProjectManager(ctx, project.getManagerID(), project.isGroupPM()))
		{
			throw new InvalidProjectManager();
		}
		if (project.getProjectCreationForm().getIsProjectCreatorSalesPerson())
		{
			project.setSalespersonID(project.getCreatorID());
		}
		// Clearing the object ID makes setupData treat the record as new, so the creation date,
		// creator and creator delegate are written with the row.
		project.setObjectID(null);
		
		super.insert(ctx, TABLENAME, id, project);
	}
	
	/**
	 * Inserts the project record. For a project that is not copied from another project,
	 * the doc type settings are initialized from the system settings.
	 */
	@Override
	public void insert(AppContext ctx, String Id, Project base)
	throws SQLException, Exception, NameConflictException
	{
		// The project row is written first because the default doc type settings below are
		// inserted under the new project's ID.
		minimalInsert(ctx, Id, base);
		
        // A source project ID in ID format marks a copied project, which keeps its rule set; any
        // other value takes the blank-project branch.
        String sourceProjectID = base.getSrcProjectID();
		if (!IdGenerator.isIDFormat(sourceProjectID))
		{
			// Not copied from another project
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			// When the profile default WC_PROJECT_AUTONAME_FORCE is exactly "0", auto-naming is
			// switched off and the row is rewritten at once; a missing key or any other value
			// keeps the option set on the object.
			String autoNameBlankProjects = profileDefaultDB.loadKey(ctx, "WC_PROJECT_AUTONAME_FORCE");
			if (autoNameBlankProjects != null && autoNameBlankProjects.equals("0"))
			{
				base.setAutoNamingOption(0);
				// Calls the base-class update directly, so this class's manager check and
				// modified-date stamp are skipped for this rewrite.
				super.update(ctx, TABLENAME, base);
			}

			DocTypeSystemConfig docTypeSystemConfig = new DocTypeSystemConfig();
			profileDefaultDB.load(ctx, docTypeSystemConfig);
			// Each system switch becomes option 2 when it is set and 0 when it is not; the same
			// four values are then applied to every default doc type setting.
			int autoDocNameOption = docTypeSystemConfig.isAutonameDocInBlankProject() ? 2 : 0;
			int autoDocCategoryOption = docTypeSystemConfig.applyAttCatToDocInBlankProject() ? 2 : 0;
			int startDocTaskNewOption = docTypeSystemConfig.applyTaskToDocInBlankProject() ? 2 : 0;
			int startDocTaskVersionOption = docTypeSystemConfig.applyTaskToDocVersionInBlankProject() ? 2 : 0;
			
			//Inheriting doctype from system settings in case of blank project
			DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
			// A null result skips the loop. Each setting gets a fresh ID from the site's doc type
			// auto-naming sequence before its insert.
			Vector<DocTypeAutonaming> docTypeSettings = docTypeAutonamingDB.initializeDefaultDocTypeSettings(ctx, Id);
			if (docTypeSettings != null)
			{
				for (DocTypeAutonaming docTypeSetting : docTypeSettings)
				{
					docTypeSetting.setAutoNameOption(autoDocNameOption);
					docTypeSetting.setCategoryOption(autoDocCategoryOption);
					docTypeSetting.setStartTaskNewOption(startDocTaskNewOption);
					docTypeSetting.setStartTaskVersionOption(startDocTaskVersionOption);
					String idString = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
					docTypeAutonamingDB.insert(ctx, idString, docTypeSetting);
				}
			}
		}
		else
		{
			// Keep the rule set of the source project
			updateProjectRuleSet(ctx, Id, base.getRuleSetId());
		}
	}

	/**
	 * Adds a random hex identifier inside a smart-name placeholder, so two projects created from
	 * the same name pattern do not collide in the name check of minimalInsert. The search for [ID
	 * is case-insensitive and needs a closing bracket after it; a name without either is left as
	 * it is. For example "Job [ID4]" becomes "Job [ID4:" plus the hex plus "]", with the number
	 * drawn from a thread-local SecureRandom.
	 */
	private void addSmartnameIdentifierToName(Project project)
	{
		String projectName = project.getName();
		if(projectName != null)
		{
			int startindex = projectName.toUpperCase().indexOf("[ID");
			if(startindex > -1)
			{
				int endindex = projectName.indexOf("]", startindex);
				if(endindex > -1)
				{
					String counter = projectName.substring(startindex, endindex);
					String identifier = HashUtil.long2hex(ThreadLocalResources.getLocalSecureRandom().nextLong());
					counter = counter + ":" + identifier;
					String newName = projectName.substring(0, startindex) + counter + projectName.substring(endindex);
					project.setName(newName);
				}
			}
		}
	}
	
	/**
	 * Resolves an [ID placeholder in the project name to the first free concrete name, checks its
	 * length and saves the project through update, which may re-validate the manager and stamps
	 * the modified date. Any exception from resolving, checking or saving is logged and not
	 * rethrown. Names without the placeholder are left untouched.
	 */
	public void resolveSmartNameIterator(AppContext ctx, Project project) throws NameConflictException
	{
		String projectName = project.getName();
		if (projectName != null && projectName.toUpperCase().indexOf("[ID") > -1)
		{
			try
			{
				projectName = resolveProjectSmartNameIterator(ctx, projectName);
				checkNameLength(ctx, projectName);
				project.setName(projectName);
				_logger.log(Level.FINE, "New project name is {0}", projectName);
				this.update(ctx, project);
			}
			catch (Exception e)
			{
			    _logger.log(Level.SEVERE, "Exception while doing resolving/updating", e);
			}
		}
	}

	// ##########################################################
	// Custom methods.
	// ##########################################################

	@Override
	protected void setupResultFields( SqlSelectFormatter formatter)
	{
	}
	
	/**
	 * Sets which fields to return from a simple request (fastest)
	 */
	@Override
	protected void setupResultFields(StringBuilder fields)
	{
		// The base class writes its common fields first, so a comma goes before the project
		// columns and the list ends without a trailing comma. A column added here also needs a
		// matching read in loadData.
		super.setupResultFields(fields);

		fields.append(",");
		fields.append(Columns.NAME).append(',');
		fields.append(Columns.MANAGER_ID).append(',');
		fields.append(Columns.DESCRIPTION).append(',');
		fields.append(Columns.THUMBNAIL_URL).append(',');
		fields.append(Columns.IS_TEMPLATE).append(',');
		fields.append(Columns.CUSTOMER_ID).append(',');
		fields.append(Columns.LOCATION_ID).append(',');
		fields.append(Columns.SALESPERSON_ID).append(',');
		fields.append(Columns.MOD_DATE).append(',');
		fields.append(Columns.CATEGORY_ID).append(',');
		fields.append(Columns.CREATION_DATE).append(',');
		fields.append(Columns.CREATOR_ID).append(',');
		fields.append(Columns.CREATOR_DELEGATE_ID).append(',');
		fields.append(Columns.STATUS).append(',');
		fields.append(Columns.IS_ACTIVE).append(',');
		fields.append(Columns.DUE_DATE).append(',');
		fields.append(Columns.DUEDATE_ATTRIBUTE_ID).append(',');
		fields.append(Columns.DUEDATE_OFFSET).append(',');
		fields.append(Columns.GROUP_PM).append(',');
		fields.append(Columns.PROJECT_CREATION_FORM).append(',');
		fields.append(Columns.SRC_PROJECTID).append(',');
		fields.append(Columns.SRC_TEMPLATEID).append(',');
		fields.append(Columns.DOC_LIB_TEMPLATE_ID).append(',');
		fields.append(Columns.DOC_LIB_TEMPLATE_TYPE).append(',');
		fields.append(Columns.AUTONAME_PREFIX).append(',');
		fields.append(Columns.AUTONAME_SUFFIX).append(',');
		fields.append(Columns.AUTONAME_COUNTERLENGTH).append(',');
		fields.append(Columns.AUTONAME_OPTION).append(',');
		fields.append(Columns.TEMPLATE_CONFIG_ID).append(',');
		fields.append(Columns.RULESET_COLLECTION_ID).append(',');
		fields.append(Columns.DOCRENDERING_SETUP_XML);

	}
	
	/**
	 * Selects the basic project view columns, exactly those loadDataFromView reads when
	 * loadExtraData is false; a caller that passes true must also select the extra columns.
	 * setDistinct goes straight to the formatter.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct)
	{
		formatter.setDistinct(setDistinct);
		formatter.addResultField(ProjectDB.ViewColumns.ID);
		formatter.addResultField(ProjectDB.ViewColumns.NAME);
		formatter.addResultField(ProjectDB.ViewColumns.Deleted);
		formatter.addResultField(ProjectDB.ViewColumns.Last_Modified);
		formatter.addResultField(ProjectDB.ViewColumns.MANAGER_ID);
		formatter.addResultField(ProjectDB.ViewColumns.DESCRIPTION);
		formatter.addResultField(ProjectDB.ViewColumns.THUMBNAIL_URL);
		formatter.addResultField(ProjectDB.ViewColumns.IS_TEMPLATE);
		formatter.addResultField(ProjectDB.ViewColumns.CUSTOMER_ID);
		formatter.addResultField(ProjectDB.ViewColumns.SALESPERSON_ID);
		formatter.addResultField(ProjectDB.ViewColumns.LOCATION_ID);    
		formatter.addResultField(ProjectDB.ViewColumns.MOD_DATE);
		formatter.addResultField(ProjectDB.ViewColumns.CATEGORY_ID);
		formatter.addResultField(ProjectDB.ViewColumns.CREATION_DATE);
		formatter.addResultField(ProjectDB.ViewColumns.CREATOR_ID);
		formatter.addResultField(ProjectDB.ViewColumns.CREATOR_DELEGATE_ID);
		formatter.addResultField(ProjectDB.ViewColumns.STATUS);
		formatter.addResultField(ProjectDB.ViewColumns.DUE_DATE);
		formatter.addResultField(ProjectDB.ViewColumns.DUEDATE_ATTRIBUTE_ID);
		formatter.addResultField(ProjectDB.ViewColumns.DUEDATE_OFFSET);
		formatter.addResultField(ProjectDB.ViewColumns.GROUP_PM);
	}

	/**
	 * Sets which fields to save.
	 * This and setupResultFields are the place to edit when field list changes in database.
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, Project object )
	{
		try
		{
			formatter.addStringField(Columns.NAME, object.getName(), false);
			formatter.addStringField(Columns.DESCRIPTION, object.getDescription(), false);
			formatter.addIdField(Columns.SALESPERSON_ID, object.getSalespersonID());
			formatter.addIdField(Columns.CUSTOMER_ID, object.getCustomerID());
			formatter.addIdField(Columns.MANAGER_ID, object.getManagerID());
			formatter.addIdField(Columns.CATEGORY_ID, object.getCategoryID());

			// Creation date, creator and delegate are written only while the object has no ID in
			// ID format, which is the insert case after minimalInsert clears the ID; updates never
			// overwrite them. The delegate is added only when it is in ID format itself.
			if (!IdGenerator.isIDFormat(object.getObjectID()))
			{
				formatter.addTimestampField(Columns.CREATION_DATE, object.getCreatedDate());
				formatter.addIdField(Columns.CREATOR_ID, object.getCreatorID());
				if (IdGenerator.isIDFormat(object.getCreatorDelegateID()))
				{
					formatter.addIdField(Columns.CREATOR_DELEGATE_ID, object.getCreatorDelegateID());
				}
			}

			formatter.addIdField(Columns.LOCATION_ID, object.getLocationID());
			formatter.addBooleanField(Columns.IS_TEMPLATE, object.isTemplate());
			// Modified_date takes the object's own modification timestamp here; update and the
			// other direct writers stamp it again through their own statements.
			formatter.addTimestampField(Columns.MOD_DATE, object.getModTimeStamp());
			formatter.addBooleanField("Deleted", object.isDeleted());
			String statusID = object.getStatusID();
			// A null or empty status is replaced by a fixed default status ID, and the object is
			// given the same value so it matches the row written.
			if (statusID == null || statusID.length() == 0)
			{
				statusID = "00001_0000000001";
				object.setStatusID(statusID);
			}
			formatter.addIdField(Columns.STATUS, statusID);
			formatter.addTimestampField(Columns.DUE_DATE, object.getDueDate());
			formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, object.getDueDateAttributeID());
			// Divided back by 1000 and cast to int, so 3,600,000 on the object is stored as 3600;
			// a quotient beyond the int range wraps on the cast.
			formatter.addIntField(Columns.DUEDATE_OFFSET, (int)(object.getDueDateOffset()/1000));
			formatter.addBooleanField(Columns.GROUP_PM, object.isGroupPM());
			formatter.addStringField(Columns.PROJECT_CREATION_FORM, ProjectCreationForm.getDatabaseValue(object.getProjectCreationForm()), false);
			formatter.addIdField(Columns.SRC_PROJECTID, object.getSrcProjectID());
			formatter.addIdField(Columns.SRC_TEMPLATEID, object.getSrcTemplateID());
			formatter.addIdField(Columns.DOC_LIB_TEMPLATE_ID, object.getDocTemplateLibraryID());
			formatter.addIntField(Columns.DOC_LIB_TEMPLATE_TYPE, object.getDocTemplateLibraryType());
			// TEMPLATE_CONFIG_ID is part of the statement only when the object reports it
			// modified, so other saves leave the stored value alone.
			if(object.getTemplateConfigIDModified()) {
				formatter.addIdField(Columns.TEMPLATE_CONFIG_ID, object.getTemplateConfigID());
			}
			
			// Only option 1 stores a counter length, prefix and suffix, and a null or empty prefix
			// or suffix is stored as an empty string. Any other option blanks the prefix and
			// suffix and leaves the counter length column out of the statement.
			formatter.addIntField(Columns.AUTONAME_OPTION, object.getAutoNameOption());
			if (object.getAutoNameOption() == 1)
			{
				formatter.addIntField(Columns.AUTONAME_COUNTERLENGTH, object.getAutoNameCounterLength());

				if (object.getAutoNamePrefix() != null && object.getAutoNamePrefix().length() > 0)
				{
					formatter.addStringField(Columns.AUTONAME_PREFIX, object.getAutoNamePrefix(), false);
				}
				else
				{
					formatter.addStringField(Columns.AUTONAME_PREFIX, "", false);
				}

				if (object.getAutoNameSuffix() != null && object.getAutoNameSuffix().length() > 0)
				{
					formatter.addStringField(Columns.AUTONAME_SUFFIX, object.getAutoNameSuffix(), false);
				}
				else
				{
					formatter.addStringField(Columns.AUTONAME_SUFFIX, "", false);
				}
			}
			else
			{
				formatter.addStringField(Columns.AUTONAME_PREFIX, "", false);
				formatter.addStringField(Columns.AUTONAME_SUFFIX, "", false);
			}
		} catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:setupData", ex);
			throw new RuntimeException(ex);
		}
	}
		
	// This updates all other tables related
	@Override
	protected void saveSubitems(AppContext ctx, Project object) throws SQLException, NameConflictException, Exception
	{
		// Save the user members first.
		ProjectUserMemberDB userMemberDB = null;

		// Only non-null, modified members are written, and a loaded member is updated in place. An
		// unloaded member is looked up by project, user and role. If a deleted match exists,
		// pum.copy is called with it, the deleted flag is cleared and the record updated. A live
		// match is left as it is. With no match a new ID is drawn and the member inserted, taking
		// this project's ID when it has none.
		for (ProjectUserMember pum : object.getUserMemberList())
		{
			if (null != pum && pum.isModified())
			{
				if (null == userMemberDB)
					userMemberDB = new ProjectUserMemberDB();
				if (pum.isLoaded())
				{
					userMemberDB.update(ctx, pum);
				}
				else
				{
					ProjectUserMember existingUserMember = userMemberDB.findUserMemberWithRole(ctx, object.getObjectID(),
							pum.getUserMemberID(), pum.getRoleID(), false);
					if (existingUserMember != null && existingUserMember.isLoaded())
					{
						if (existingUserMember.isDeleted())
						{
							pum.copy(existingUserMember);
							pum.setDeleted(false);
							userMemberDB.update(ctx, pum);
						}
					}
					else
					{
						String id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());
						if (!StringUtils.checkForValue(pum.getProjectID()))
							pum.setProjectID(object.getObjectID());
						userMemberDB.insert(ctx, id, pum);
					}
				}
			}
		}

		// and the group members
		ProjectGroupMemberDB groupMemberDB = null;

		// Group members follow the user-member pattern, except that a live match is also updated
		// when its assignee ID differs, ignoring case, from the new member's assignee.
		for (ProjectGroupMember pgm : object.getGroupMemberList())
		{
			if (null != pgm && pgm.isModified())
			{
				if (null == groupMemberDB)
					groupMemberDB = new ProjectGroupMemberDB();
				if (pgm.isLoaded())
				{
					groupMemberDB.update(ctx, pgm);
				}
				else
				{
					ProjectGroupMember existingPGM = groupMemberDB.findGroupProjectMemberWithRole(ctx, object.getObjectID(),
							pgm.getGroupMemberID(), pgm.getRoleID(), false);
					if (existingPGM != null && existingPGM.isLoaded())
					{
						// Nothing to do if a non-deleted member with the same assignee already exists
						if (existingPGM.isDeleted() || !pgm.getAssigneeID().equalsIgnoreCase(existingPGM.getAssigneeID()))
						{
							pgm.copy(existingPGM);
							pgm.setDeleted(false);
							groupMemberDB.update(ctx, pgm);
						}
					}
					else
					{
						String id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
						if (!StringUtils.checkForValue(pgm.getProjectID()))
							pgm.setProjectID(object.getObjectID());
						groupMemberDB.insert(ctx, id, pgm);
					}
				}
			}
		}
		
		// Characteristics are optional on the object: an empty Optional skips them, while each
		// modified characteristic in a present list is updated if loaded or inserted under a new
		// ID with this project's ID.
		Optional<List<ProjectCharacteristic>> charList = object.getCharacteristicList();
		if (charList.isPresent())
		{
			ProjectCharacteristicDB characteristicDB = new ProjectCharacteristicDB();
			for (ProjectCharacteristic pc : charList.get())
			{
				if (pc != null && pc.isModified())
				{
					if (pc.isLoaded())
					{
						characteristicDB.update(ctx, pc);
					}
					else
					{
						String id = ctx.getIdGenerator().getNextProjectCharacteristicID(ctx.getSiteID());
						pc.setProjectID(object.getObjectID());
						characteristicDB.insert(ctx, id, pc);
					}
				}
			}
		}

		// Insert the attributes
		if(CollectionUtils.checkForValue(object.getAttributeList())) 
		{
			saveProjectAttributes(ctx, object.getObjectID(), object.getAttributeList());
		}
		
		// Insert the subfolders
		FolderDB folderDB = null;

		// Every modified folder is tied to this project first. A loaded folder flagged deleted is
		// soft-deleted, otherwise it is updated. A deleted folder also soft-deletes each of its
		// documents for which the collected list of using projects holds at most one entry, so
		// documents used by other projects stay. An unloaded folder is inserted under a new folder
		// ID.
		for (int i = 0; i < object.getFolderList().size(); i++)
		{
			Folder pf = (Folder)object.getFolderList().elementAt(i);
			if (null != pf && pf.isModified())
			{
				if (null == folderDB)
					folderDB = new FolderDB();
				pf.setProjectID(object.getObjectID());
				if (pf.isLoaded())
				{
					if ( pf.isDeleted())
						folderDB.markAsDeleted(ctx, pf.getObjectID());
					else
						folderDB.update(ctx, pf);
					if (pf.isDeleted())
					{
						// Now mark ALL documents in this folder as deleted as well IF the document is not in another project
						ProjectDocMgrDB pdm = new ProjectDocMgrDB();
						ProjectMgrDB pdmDB = new ProjectMgrDB();
						Vector<String> projectIdList = new Vector<String>(5, 5);
						Vector<String> docIdList = new Vector<String>(5, 5);
						pdm.loadFolderDocList(ctx, pf.getProjectID(), pf.getObjectID(), docIdList);

						for (int j = 0; j < docIdList.size(); j++)
						{
							String docId = docIdList.elementAt(j);
							pdmDB.loadIDsOfProjectsUsingDocument(ctx, docId, projectIdList);
							if (projectIdList.size() <= 1)
							{
								DocumentDB docDB = new DocumentDB();
								docDB.markAsDeleted(ctx, docId);
							}
						}
					}
				}
				else
				{
					String id = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
					if (pf.getProjectID().length() == 0)
						pf.setProjectID(object.getObjectID());
					folderDB.insert(ctx, id, pf);
				}
			}
		}

		// Insert the docs next
		ProjectDocDB projectDocDB = null;

		// Loaded project documents are updated even when flagged deleted. A flagged one also
		// soft-deletes the underlying document when at most one project uses it, so a document
		// shared with another project keeps its record. Unloaded ones are inserted under a new
		// project-doc ID.
		for (int i = 0; i < object.getDocumentList().size(); i++)
		{
			ProjectDoc pd = (ProjectDoc) object.getDocumentList().elementAt(i);
			if (null != pd && pd.isModified())
			{
				if (null == projectDocDB)
					projectDocDB = new ProjectDocDB();

				if (pd.isLoaded())
				{
					projectDocDB.update(ctx, pd);

					if (pd.isDeleted())
					{
						// Now mark this document as deleted IF the document is not in another project

						ProjectMgrDB pdm = new ProjectMgrDB();
						Vector<String> projectIdList = new Vector<String>(5, 5);
						pdm.loadIDsOfProjectsUsingDocument(ctx, pd.getDocumentID(), projectIdList);

						if (projectIdList.size() <= 1)
						{
							// This is the one, so, mark it as deleted.
							DocumentDB docDB = new DocumentDB();
							docDB.markAsDeleted(ctx, pd.getDocumentID());
						}
					}
				}
				else
				{
					String id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
					if (pd.getProjectID().length() == 0)
						pd.setProjectID(object.getObjectID());
					projectDocDB.insert(ctx, id, pd);
				}
			}
		}
		// Insert the project doc BOM definitions next
		ProjectDocBOMDB projectDocBomDB = null;

		// A loaded BOM definition is updated and, when flagged deleted, also marked deleted in
		// Project_Doc_Bom; new definitions get an ID from the BOM index sequence.
		for (int i = 0; i < object.getDocBomDefinitionList().size(); i++)
		{
			ProjectDocBOM pdBom = (ProjectDocBOM) object.getDocBomDefinitionList().elementAt(i);
			if (null != pdBom && pdBom.isModified())
			{
				if (null == projectDocBomDB)
					projectDocBomDB = new ProjectDocBOMDB();

				if (pdBom.isLoaded())
				{
					projectDocBomDB.update(ctx, pdBom);
					if (pdBom.isDeleted())
					{						
						projectDocBomDB.markAsDeleted(ctx, pdBom.getObjectID(), "Project_Doc_Bom");
					}
						
				}
				else
				{
					String id = ctx.getIdGenerator().getNextProjDocBomIndex(ctx.getSiteID());
					if (pdBom.getProjectID().length() == 0)
						pdBom.setProjectID(object.getObjectID());
					projectDocBomDB.insert(ctx, id, pdBom);
				}
			}
		}
		
		// The document-reference attributes are refreshed only when the status has just changed to
		// active, and only after all the child records above are saved.
		if(object.getStatusChangedToActive()) 
		{
			DocRefDependencyMgr docRefDependencyMgr = new DocRefDependencyMgr();
			docRefDependencyMgr.updateProjectDocRefAttributes(ctx, object);
		}
		
		
	}

	/**
	 * mark this project and all of its sub-objects - users -etc as deleted-
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Child records are flagged table by table through markAsDeletedByForeignKey, whose name
		// chain must list every table used here or that call flags nothing. Tasks, folders,
		// document links and discussion threads go through their own DB classes, and the project
		// row itself is flagged last.
		DiscussionThreadMgrDB threadMgrDB = new DiscussionThreadMgrDB();
		DiscussionThreadDB threadDB = new DiscussionThreadDB();
		ProjectWcTaskDB taskDB = new ProjectWcTaskDB();	
		
		// Delete the favorites first
		markAsDeletedByForeignKey(ctx, Id, "Favorite_Projects");
		
		// Delete the attributes next
		markAsDeletedByForeignKey(ctx, Id, "Project_Attributes");

		// Delete the characteristics next
		markAsDeletedByForeignKey(ctx, Id, "Project_Characteristics");

		// Delete the permissions next
		markAsDeletedByForeignKey(ctx, Id, "Folder_User_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Folder_Group_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Project_User_Permissions");
		markAsDeletedByForeignKey(ctx, Id, "Project_Group_Permissions");

		//Approval Rules must be marked as deleted before documents
		handleMovedDocuments(ctx, Id);
		// handleMovedDocuments must run before this call: approval rules on versions of documents
		// shared with other projects lose their project ID there, so this foreign-key delete no
		// longer matches and flags them.
		markAsDeletedByForeignKey(ctx, Id, "Approval_Rule");
		
		// Delete the user members next
		markAsDeletedByForeignKey(ctx, Id, "Project_User_Members");

		// and the group members next.
		markAsDeletedByForeignKey(ctx, Id, "Project_Group_Members");

		// Delete any project_thread_Messages that the project may have
		markAsDeletedByForeignKey(ctx, Id, "Project_Thread_Messages");

		// Delete any conversations the project may have
		markAsDeletedByForeignKey(ctx, Id, "Project_Threads");

		// delete the project documents
		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		docDB.markAsDeletedProjectDocs(ctx, Id, null);

		// Delete the tasks
		
		Vector<ProjectWcTaskView> projTasks = new Vector<ProjectWcTaskView>();
		// Tasks are loaded as views and flagged one at a time through ProjectWcTaskDB with the
		// project ID, not by foreign key.
		new ProjectWcTaskMgrDB().loadProjectWcTasks(ctx, Id, projTasks, null);
		for (ProjectWcTaskView curTaskView : projTasks)
		    taskDB.markAsDeleted(ctx, curTaskView.getObjectID(), Id);

		markAsDeletedByForeignKey(ctx, Id, "Project_Doc_Bom");
		markAsDeletedByForeignKey(ctx, Id, "project_wc_event");
		markAsDeletedByForeignKey(ctx, Id, "Project_History");

		// Delete the thumbnail URLs
		markAsDeletedByForeignKey(ctx, Id, "proj_folder_thumbnail_storage");

		// Delete any folders
		Vector<Folder> folderList = new Vector<Folder>();
		FolderDB folderDB = new FolderDB();
		
		// Folders are flagged one by one through FolderDB; when loadFolders returns false, no
		// folder is touched.
		if (loadFolders(ctx, Id, folderList, null))
		{
			if (folderList != null)
			{
				for (int i = 0; i < folderList.size(); i++)
				{
					Folder folder = (Folder) folderList.elementAt(i);
					folderDB.markAsDeleted(ctx, folder.getObjectID());
				}
			}
		}
		
		markAsDeletedByForeignKey(ctx, Id, "PROJECT_WORKFLOW");
		
		markAsDeletedByForeignKey(ctx, Id, "DOCTYPE_AUTONAMING");
		markAsDeletedByForeignKey(ctx, Id, "Project_Creation_Roles_Setup");
		markAsDeletedByForeignKey(ctx, Id, "Cart_Item");
		
		markAsDeletedByForeignKey(ctx, Id, "Project_Relations");
		
		markAsDeletedByForeignKey(ctx, Id, "WC_Reports_Output_Setup");
		
		// Delete the discussion threads of the project
		List<com.dorviza.webcenter.discussions.DiscussionThread> projDiscussionThreadList = threadMgrDB.loadDiscussionThreadsForContext(ctx, Id, com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.PROJECT);
		if (null != projDiscussionThreadList && (projDiscussionThreadList.size() > 0))
		{			
			for (com.dorviza.webcenter.discussions.DiscussionThread projThread : projDiscussionThreadList)
			{
				threadDB.markAsDeleted(ctx, projThread.getObjectID());
			}
		 }
		
		//removing discussion mention
		markAsDeletedByForeignKey(ctx, Id, "Discussion_Mention");
		
		// Finally flags the Projects row itself through the base-class helper, which is also given
		// the project name column.
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}
	
	/**
	 * For each document link of the project, loads every link to the same document from any
	 * project. When there is more than one, the approval rules of that link's version have their
	 * project ID cleared through ComplexApprovalRuleDB, which keeps them out of the Approval_Rule
	 * soft delete that follows.
	 */
	private void handleMovedDocuments(AppContext ctx, String projectID) throws SQLException, Exception
	{
		// For documents that are also used in other projects, detach the approval rules of their versions from this project
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDoc> projectDocuments = new Vector<ProjectDoc>();
		projectDocMgrDB.loadByProjectId(ctx, projectID, projectDocuments);
		if(!VectorUtils.isEmptyOrNull(projectDocuments))
		{
			for (ProjectDoc projectDoc : projectDocuments)
			{
				Vector<ProjectDoc> projectList = new Vector<ProjectDoc>();
				projectDocMgrDB.loadByDocumentId(ctx, projectDoc.getDocumentID(), projectList);
				if(!VectorUtils.isEmptyOrNull(projectList) && projectList.size() > 1)
				{
					ComplexApprovalRuleDB.nullifyProjectIdByDocVersion(ctx, projectDoc.getVersionID());
				}
			}
		}
	}

	/**
	 * Marks the records of the given table that refer to this project as deleted
	 */
	private void markAsDeletedByForeignKey(AppContext ctx, String Id, String tableName) throws SQLException, Exception
	{					
		// Maps the table name, compared ignoring case, to the column that holds the project ID; a
		// name missing from the chain leaves the map empty and nothing is flagged. column stays
		// empty except for Project_Folder, which passes FolderName, and WC_Reports_Output_Setup,
		// which passes Name, to the base helper.
		Hashtable<String, String> foriegnKeyTable = new  Hashtable<String, String>();
		String column = "";
		if (tableName.equalsIgnoreCase("Favorite_Projects"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Attributes"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Characteristics"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Folder_User_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Folder_Group_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_User_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Group_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_User_Members"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Group_Members"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Approval_Rule"))
			foriegnKeyTable.put("Project_ID", Id);
		else if (tableName.equalsIgnoreCase("Project_Task_User_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Task_Group_Permissions"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Docs"))
			foriegnKeyTable.put("Project_Id", Id);
        else if (tableName.equalsIgnoreCase("Project_Folder"))
        {
            foriegnKeyTable.put("Project_Id", Id);
            column = "FolderName";
        }
		else if (tableName.equalsIgnoreCase("Project_Thread_Messages"))
			foriegnKeyTable.put("Project_ID", Id);
		else if (tableName.equalsIgnoreCase("Project_Threads"))
			foriegnKeyTable.put("Project_ID", Id);
		else if (tableName.equalsIgnoreCase("Project_History"))
			foriegnKeyTable.put("Project_id", Id);
		else if (tableName.equalsIgnoreCase("project_wc_event"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("PROJECT_WORKFLOW"))
			foriegnKeyTable.put("PROJECT_ID", Id);
		else if (tableName.equalsIgnoreCase("Project_Doc_Bom"))
			foriegnKeyTable.put("Project_Id", Id);
		
		else if (tableName.equalsIgnoreCase("proj_folder_thumbnail_storage"))
			foriegnKeyTable.put("Project_ID", Id);
		else if (tableName.equalsIgnoreCase("DOCTYPE_AUTONAMING"))
			foriegnKeyTable.put("Project_ID", Id);
		else if (tableName.equalsIgnoreCase("Project_Creation_Roles_Setup"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Cart_Item"))
			foriegnKeyTable.put("Project_Id", Id);
		else if (tableName.equalsIgnoreCase("Project_Relations"))
		{
			// Project_Relations refers to the project from both sides, so rows where it is the
			// child are flagged here first, and the map is then refilled with the parent column
			// for the shared call below.
			foriegnKeyTable.put("Child_Project_Id", Id);
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, column, false); 
			foriegnKeyTable.clear();
			foriegnKeyTable.put("Parent_Project_Id", Id);
		}
		else if (tableName.equalsIgnoreCase("WC_Reports_Output_Setup"))
		{
			foriegnKeyTable.put("Project_ID", Id);
			column = "Name";
		}
		else if (tableName.equalsIgnoreCase("Discussion_Mention"))
			foriegnKeyTable.put("Project_ID", Id);
		
		
		if (!foriegnKeyTable.isEmpty())
		{
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, column, false);
		}
	}

	/**
	 * Before the row is removed, clears references to it held by other project rows. Rows using it
	 * as document library template get a null template ID and template type 2, and rows using it
	 * as source project or source template get those IDs nulled. Each step is one
	 * updateByConditions call built from (value, column, code) triples and (value, column)
	 * conditions, and the vectors are cleared between steps. The project row is destroyed only
	 * after all three updates.
	 */
	@Override
	public void destroy(AppContext ctx, String  Id ) throws SQLException, Exception
	{
		Vector<Triplet<String, String, Short>> newValues = new Vector<>();
		newValues.add(new Triplet<>(null, Columns.DOC_LIB_TEMPLATE_ID, Short.valueOf((short) 4)));
		newValues.add(new Triplet<>(Integer.toString(2), Columns.DOC_LIB_TEMPLATE_TYPE, Short.valueOf((short) 1)));
		Vector<Pair<String, String>> conditions = new Vector<>();
		conditions.add(new Pair<>(Id, Columns.DOC_LIB_TEMPLATE_ID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);
		newValues.clear();
		conditions.clear();
		newValues.add(new Triplet<>(null, Columns.SRC_PROJECTID, Short.valueOf((short) 4)));
		conditions.add(new Pair<>(Id, Columns.SRC_PROJECTID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);
		newValues.clear();
		conditions.clear();
		newValues.add(new Triplet<>(null, Columns.SRC_TEMPLATEID, Short.valueOf((short) 4)));
		conditions.add(new Pair<>(Id, Columns.SRC_TEMPLATEID));
		updateByConditions(ctx, TABLENAME, newValues, conditions, true);
		
	    destroy( ctx, Id, TABLENAME );
	}

	// ##########################################################
	// Custom methods.
	// ##########################################################

	/**
	 * Loads the unique users who are members of the project.
	 */
	public boolean loadUniqueProjectMemberUsers(AppContext ctx,
			String projectId, Vector<User> userList, Vector<Criteria> filterList, boolean order) throws Exception,
			SQLException 
	{
		// Uses the AND form of the filter list; the overload below can switch to OR.
		return this.loadUniqueProjectMemberUsers(ctx, projectId, userList, filterList, order, false);
	}
	
	/**
	 * Loads the unique users who are members of the project.
	 */
	public boolean loadUniqueProjectMemberUsers(AppContext ctx, String projectId, Vector<User> userList, Vector<Criteria> filterList, boolean order, boolean useOrFilter) throws Exception,
			SQLException 
	{
		// Member records are collected into a local vector and dropped; only the de-duplicated
		// users in userList reach the caller.
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();

		Vector<ProjectUserMember> projUserMembersList = new Vector<ProjectUserMember>();
		boolean retval = memberDB.getProjectUserMembers(ctx, projectId, projUserMembersList, userList, filterList, order, useOrFilter, false);
		return retval;
	}
	
	public boolean loadProjectUserMembers(AppContext ctx,
			String projectId, Vector<ProjectUserMember> projUserMembersList, Vector<Criteria> filterList, boolean order) throws Exception,
			SQLException 
	{
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();

		// The reverse of the method above: the member records are kept and the user vector is a
		// throwaway.
		boolean retval = memberDB.getProjectUserMembers(ctx, projectId, projUserMembersList, new Vector<User>(), filterList, order);
		return retval;
	}
	
	public boolean loadPotentialUserMembers(AppContext ctx, String projectId, Vector<User> userList, Vector<Criteria> filterList, boolean activeUsersOnly) throws Exception, SQLException 
	{
		ProjectUserMemberMgrDB memberDB = new ProjectUserMemberMgrDB();

		boolean retval = memberDB.loadPotentialUserMembers(ctx, projectId, userList, filterList, activeUsersOnly);
		return retval;
	}
	
	/**
	 * Loads the group members of the project.
	 */
	public boolean loadProjectGroupMembers(AppContext ctx,
			String projectId, Vector<ProjectGroupMember> PGMlist, Vector<Criteria> filterList, boolean order) throws Exception,
			SQLException 
	{
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();

		// The unique groups gathered alongside are discarded; only PGMlist is filled for the
		// caller.
		Vector<Group> uniqueGroups = new Vector<Group>();
		boolean retval = memberDB.getProjectGroupMembers(ctx, projectId, PGMlist, uniqueGroups, filterList, order);
		return retval;
	}

	public boolean loadUniqueProjectMemberGroups(AppContext ctx, String projectId, Vector<Group> groupList, Vector<Criteria> filterList, boolean order) throws Exception, SQLException 
	{
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();

		// Here the member records are discarded and only the de-duplicated groups in groupList are
		// kept.
		Vector<ProjectGroupMember> projGroupMembersList = new Vector<ProjectGroupMember>();
		boolean retval = memberDB.getProjectGroupMembers(ctx, projectId, projGroupMembersList, groupList, filterList, order);
		return retval;
	}

	/**
	 * list of groups who are NOT yet added to the project.
	 */
	public boolean loadPotentialGroupMembers(AppContext ctx,
			String projectId, Vector<Group> list, Vector<Criteria> filterList) throws Exception,
			SQLException 
	{
		ProjectGroupMemberMgrDB memberDB = new ProjectGroupMemberMgrDB();
		boolean retval = memberDB.loadPotentialGroupMembers(ctx, projectId, list, filterList);
		return retval;
	}
	
	/**
	 * list of permissions for the user members of the project.
	 */
	public boolean loadProjectUserMemberListPermissions(AppContext ctx, String projectId, Vector<ProjectUserPermissionView> list) throws Exception, SQLException 
	{
		ProjectUserPermissionMgrDB userPermDB = new ProjectUserPermissionMgrDB();
		return userPermDB.loadProjectPermissionsForAllMembers(ctx, projectId, list);
	}

	public ProjectUserPermissionView loadUserPermissions(AppContext ctx, String projectId, String userId) throws Exception, SQLException 
	{
		ProjectUserPermissionMgrDB userPermDB = new ProjectUserPermissionMgrDB();
		ProjectUserPermissionView userPermView = userPermDB.findProjectUserPermission(ctx, projectId, userId);
		return userPermView;
	}

	/**
	 * list of permissions for the group members of the project.
	 */
	public boolean loadProjectGroupMemberListPermissions(AppContext ctx, String projectId, Vector<ProjectGroupPermissionView> list) throws Exception, SQLException 
	{
		ProjectGroupPermissionMgrDB groupPermDB = new ProjectGroupPermissionMgrDB();
		return groupPermDB.loadProjectPermissionsForAllMembers(ctx, projectId, list);
	}
	
	public ProjectGroupPermissionView findGroupPermissions(AppContext ctx, String projectId, String groupId) throws Exception, SQLException
	{
		ProjectGroupPermissionMgrDB groupPermDB = new ProjectGroupPermissionMgrDB();
		ProjectGroupPermissionView groupPermView = groupPermDB.findProjectGroupPermission(ctx, projectId, groupId);
		return groupPermView;
	}

	/**
	 * Appends the project's non-deleted characteristics, ordered by CH_Name, to list without
	 * clearing it first. Returns true when list is non-empty afterwards, which counts elements the
	 * caller had added before.
	 */
	public boolean loadProjectCharacteristics(AppContext ctx, String projectId, Vector<ProjectCharacteristic> list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_characteristicQ");

			formatter.addIdWhereField( projectId, "P_Id", (short) 1);
			formatter.addBooleanWhereField( false, "Deleted");
			formatter.addOrderByField("CH_Name", (short) 4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectCharacteristicDB objectDB = new ProjectCharacteristicDB();

			while (rs.next())
			{
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = objectDB.loadDataFromView(rs, object);
				object.successfulUpdate(); 
				list.addElement(object);
			}
			if (list.size() > 0)
				retval = true;
			else
				retval = false;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristics", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristics", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}
		return retval;
	}
	
	/**
	 * Clears the map and fills it with characteristic lists keyed by project ID. More than 1000
	 * IDs are split into chunks of up to 1000, each run as its own query into the same map, so no
	 * IN list exceeds 1000 IDs; for example 2500 IDs give three queries. Returns true when the map
	 * ends up with at least one project.
	 */
	public boolean loadProjectsCharacteristics(AppContext ctx, Vector<String> projectIDList, Map<String, Vector<ProjectCharacteristic>> list) throws Exception, SQLException
	{
		boolean retval = false;
		list.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		boolean projectListExceedsLimit = false; 
		if(projectIDList != null)
		{
			if (projectIDList.size() > 1000)
			{
				projectListExceedsLimit = true;	
			}
		}
		
		if(projectListExceedsLimit)
		{
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);
			for(Vector<String> curProjIDs : batchedProjectIDList)
			{
				loadProjectsCharacteristicsImpl(ctx, formatter, curProjIDs, list);	
			}
			if(list.size() > 0)
			{
				retval = true;
			}
		}
		else
		{
			retval = loadProjectsCharacteristicsImpl(ctx, formatter, projectIDList, list);
		}
		return retval;
	}
	
	/**
	 * An empty ID collection returns true at once, without a query. Otherwise one IN query over
	 * P_Id files each row's characteristic under its project, creating the vector on the first row
	 * for that project, and projects without characteristics get no entry. Because the map is
	 * shared across chunks, the result reflects everything loaded so far, not just this call.
	 */
	public boolean loadProjectsCharacteristicsImpl(AppContext ctx, SqlSelectFormatter formatter, Collection<String> projectIDList, Map<String, Vector<ProjectCharacteristic>> list) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// Nothing to load for an empty list
		if (projectIDList.isEmpty())
			return true;
		
		try
		{
			formatter.clear();
			formatter.setView("project_characteristicQ");

			formatter.addIdSetWhereField(projectIDList, "P_Id");
			formatter.addBooleanWhereField( false, "Deleted");
			formatter.addOrderByField("CH_Name", (short) 4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectCharacteristicDB objectDB = new ProjectCharacteristicDB();

			while (rs.next())
			{
				ProjectCharacteristic object = new ProjectCharacteristic();
				retval = objectDB.loadDataFromView(rs, object);
				object.successfulUpdate(); 
				String projectID = JdbcUtility.getID(rs, "P_Id");
				Vector<ProjectCharacteristic> charList = list.get(projectID);
				if(charList == null)
				{
					charList = new Vector<ProjectCharacteristic>();
					list.put(projectID, charList);
				}
				charList.add(object);
			}
			if (list.size() > 0)
				retval = true;
			else
				retval = false;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristicsImpl", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectCharacteristicsImpl", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}
		return retval;
	}

	/**
	 * Unlike loadProjectCharacteristics, this clears list first, reads generic Characteristic
	 * objects through CharacteristicDB, applies no deleted filter and sorts by name only when
	 * order is true. Returns true only when something was loaded.
	 */
	public boolean loadCharacteristics(AppContext ctx, String projectId, Vector<Characteristic> list, boolean order) throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_characteristicQ");

			formatter.addIdWhereField( projectId, "P_Id", (short) 1);
			if(order)
			{
				formatter.addOrderByField("CH_Name", (short) 4);
			}
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			CharacteristicDB charDB = new CharacteristicDB();

			list.removeAllElements();
			while (rs.next())
			{
				Characteristic object = new Characteristic();
				retval = charDB.loadDataFromView(rs, object);
				list.addElement(object);
			}
			if (list.size() > 0)
				retval = true;
			else
				retval = false;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadCharacteristics", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadCharacteristics", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}
		return retval;
	}
	
	public boolean loadAttributeValues(AppContext ctx, String projectId, Vector<ProjectAttribute> list, Vector<Criteria> filterList) throws Exception, SQLException 
	{
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		return projAttrDB.loadAttributes(ctx, projectId, list, filterList);
	}

	public boolean loadAttributeViewByCategory(AppContext ctx, String projectId, Vector<AttributeValueView> list, Vector<Criteria> filterList) throws Exception, SQLException
	{
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		return projAttrDB.loadAttributesViewByCategory(ctx, projectId, list, filterList);
	}

	public Vector<ProjectAttribute> loadAttributeByCategory(AppContext ctx, String projectId, String categoryID) throws Exception, SQLException
	{
        ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
        return projAttrDB.loadAttributesByCategory(ctx, projectId, categoryID);
	}

	public boolean loadFolders(AppContext ctx, String projectId, Vector<Folder> list, Vector<Criteria> filterList) throws Exception, SQLException
	{
	    FolderMgrDB folderMgrDB = new FolderMgrDB();
	    return folderMgrDB.loadList(ctx, projectId, list, filterList);
	}

	
	   /**
     * Loads the documents of a project.
     */
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDoc> list) throws Exception, SQLException
	{
		// Replaces the caller's list with every live document link of the project, and always
		// returns true, even for a project with no documents.
		list.clear();
		list.addAll(loadDocumentProjInfo(ctx, projectId, null, null));
		return true;
	}
	
	 /**
     * Loads data from docs project, docs, version, folders for one project or for a set of versions,
     * optionally narrowed by a filter list.
     */
	public List<ProjectDoc> loadDocumentProjInfo(AppContext ctx, String projectId, List<Criteria> filterList, Collection<String> versionIds) throws Exception, SQLException
	{
		// A project ID and version IDs may be given together. A missing project ID with null
		// versionIds is rejected, an empty versionIds collection returns an empty list without a
		// query, and non-empty versionIds are queried in batches of 1000. Each batch is also
		// narrowed to the project when a project ID is present.
		ArrayList<ProjectDoc> out = new ArrayList<ProjectDoc>();
		if (!StringUtils.checkForValue(projectId) && versionIds == null)
		{
			throw new IllegalArgumentException("projectId and versionIds cannot both be null");
		}
		if (versionIds != null && versionIds.isEmpty())
		{
			return out;
		}
		if (versionIds != null)
		{
			for (List<String> versionIdBatch : CollectionUtils.batch(versionIds, 1000))
			{
				loadDocumentProjInfo(ctx, projectId, filterList, versionIdBatch, out);
			}
		}
		else
		{
			loadDocumentProjInfo(ctx, projectId, filterList, versionIds, out);
		}
		return out;
	}
	
	/**
	 * Runs one query on Project_DocumentsQ and adds to collector each row that ProjectDocDB can
	 * read; a row it cannot read is logged and skipped. Only rows whose document link, folder,
	 * document and version are all not deleted come back. On failure the generated SQL text is
	 * logged with the exception.
	 */
	private void loadDocumentProjInfo(AppContext ctx, String projectId, List<Criteria> filterList, Collection<String> versionIds, Collection<ProjectDoc> collector)
	throws Exception, SQLException
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");

			formatter.addResultField("PFDV_Id", (short) -1);
			formatter.addResultField("PFDV_Deleted", (short) -1);
			formatter.addResultField("PFDV_Last_Modified", (short) -1);
			formatter.addResultField("PFDV_Project_Id", (short) -1);
			formatter.addResultField("PFDV_Folder_Id", (short) -1);
			formatter.addResultField("PFDV_Doc_Id", (short) -1);
			formatter.addResultField("PFDV_Version_Id", (short) -1);
			if (StringUtils.checkForValue(projectId))
			{
				formatter.addIdWhereField(projectId, "PFDV_Project_Id", (short) 1);
			}
			if (versionIds != null)
			{
				formatter.addIdSetWhereField(versionIds, "PFDV_Version_Id");
			}
			if (CollectionUtils.checkForValue(filterList)) 
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "F_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
	
			ProjectDocDB objectDB = new ProjectDocDB();
	
			while (rs.next())
			{
				ProjectDoc object = new ProjectDoc();
				if (objectDB.loadProjDocQViewData(rs, object))
				{
					collector.add(object);
				}
				else 
				{
					_logger.severe("failed to read object");
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}
	}
	
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList) throws Exception, SQLException
	{
		return this.loadDocuments(ctx, projectId, list, filterList, false);
	}
	
	/**
	 * Loads all documents of a project, grouped by folder.
	 */
	public boolean loadDocuments(AppContext ctx, String projectId, Vector<ProjectDocFolderView> list, Vector<Criteria> filterList, boolean loadViewTaskStatus) throws Exception,
			SQLException 
	{
		// Builds the folder-grouped result from two loads: ProjectDocMgrDB returns document views
		// that each carry a folder, and records the IDs of folders that hold documents in
		// loadedFoldersTable, while the project's folder list sets the output order. Without any
		// folders, the document views are returned as loaded. The result is true when either
		// documents or folders were found.
		ProjectDocMgrDB docMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDocFolderView> projDocList = new Vector<ProjectDocFolderView>();

		list.removeAllElements();
		
		Hashtable<String, Folder> loadedFoldersTable = new Hashtable<String, Folder>();
		boolean retval = docMgrDB.loadDocuments(ctx, projectId, projDocList, filterList, loadedFoldersTable, loadViewTaskStatus);

		Vector<Folder> folderList = new Vector<Folder>();
		FolderMgrDB folderDB = new FolderMgrDB();
		boolean existFolder = folderDB.loadList(ctx, projectId, folderList, null);
		
		Vector<ProjectDocFolderView> finalList = new Vector<ProjectDocFolderView>();
		if (existFolder)
		{
			Vector<DocVersionView> emptyDocView = new Vector<DocVersionView>();
			for (int i = 0; i < folderList.size(); i++)
			{
				Folder folder = (Folder)folderList.elementAt(i);
				// A folder that holds documents contributes the first document view whose folder
				// name matches its own, ignoring case.
				if (loadedFoldersTable.containsKey(folder.getObjectID()))
				{
					for (int j = 0; j < projDocList.size(); j++)
					{
						ProjectDocFolderView projDocView = projDocList.elementAt(j);
						Folder folderFormObject = projDocView.getFolder();
						if (folderFormObject.getName().compareToIgnoreCase(folder.getName()) == 0)
						{
							finalList.addElement(projDocView);
							break;
						}
					}
				}
				else
				{
					// A folder without documents still appears, with an empty document list; the
					// same empty vector is shared by all such entries.
					ProjectDocFolderView projDocView = new ProjectDocFolderView();
					projDocView.setFolder(folder);
					projDocView.setDocVersionCheckoutList(emptyDocView);
					finalList.addElement(projDocView);
				}
			}
			
			// The first view whose folder is named Root, ignoring case, is appended after all real
			// folders, so it always comes last.
			for (int j = 0; j < projDocList.size(); j++)
			{
				ProjectDocFolderView projDocView = projDocList.elementAt(j);
				Folder folderFormObject = projDocView.getFolder();
				if (folderFormObject.getName().compareToIgnoreCase(ProjectDB.ROOT_LEVEL_NAME) == 0)
				{
					finalList.addElement(projDocView);
					break;
				}
			}
		}
		else
		{
			finalList.addAll(projDocList);
		}
		
		list.removeAllElements();
		if (finalList != null && finalList.size() > 0)
		{
			list.addAll(finalList);
		}
		
		return (retval || existFolder);
	}

	/**
	 * Counts live document links of the project through Project_DocumentsQ, excluding deleted
	 * folders, documents and versions; the single value in column 1 is the total, and 0 is
	 * returned when no row comes back.
	 */
	public long getTotalProjectDocs(AppContext ctx, String projectId) throws Exception, SQLException
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_DocumentsQ");
			formatter.addResultField( "PFDV_Id", (short) 9);
			formatter.addIdWhereField( projectId, "PFDV_Project_Id", (short) 1);
			formatter.addBooleanWhereField( false, "PFDV_Deleted");
			
			formatter.addBooleanWhereField( false, "F_Deleted");
			formatter.addBooleanWhereField( false, "D_Deleted");
			formatter.addBooleanWhereField( false, "V_Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectDocs", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectDocs", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}

		return totalDocs;
	}

	/**
	 * Counts non-deleted Project_Docs rows of the project in one folder; a null or empty folderId
	 * counts links with no folder instead. Unlike getTotalProjectDocs, it does not check whether
	 * the folder, document or version is deleted.
	 */
	public long getTotalProjectFolderDocs(AppContext ctx, String projectId, String folderId) throws Exception,
			SQLException 
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");
			formatter.addResultField( "ID", (short) 9);
			formatter.addIdWhereField( projectId, "Project_Id", (short) 1);

			if (folderId == null || folderId.length() == 0)
				formatter.addStringWhereField( null, "Folder_Id", (short) 1, (short) -1);
			else
				formatter.addIdWhereField( folderId, "Folder_Id", (short) 1);

			formatter.addBooleanWhereField( false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectFolderDocs", ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadTotalProjectFolderDocs", ex);
			throw ex;
		} 
		finally 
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
			}
			catch (SQLException ignore) 
			{}
		}

		return totalDocs;
	}

	/**
	 * Get total count of all the projectdocs that meet the following criteria:<br />
	 * <ul><li>In one of the visible folders or in the Root folder</li><li>Deleted flag set to false for project doc, folder, doc and version</li></ul>
	 * 
	 * @param projectId The project to search in
	 * @param visFolderIDs A list of visible folder IDs
	 */
	public long getTotalProjectAndVisibleFolderDocs(AppContext ctx, String projectId, List<String> visFolderIDs) throws Exception,
	SQLException 
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_DocumentsQ");
			formatter.addResultField( "PFDV_Id", (short) 9);
			formatter.addIdWhereField( projectId, "PFDV_Project_Id", (short) 1);

			formatter.addBooleanWhereField( false, "PFDV_Deleted");
			formatter.addBooleanWhereField( false, "F_Deleted");
			formatter.addBooleanWhereField( false, "D_Deleted");
			formatter.addBooleanWhereField( false, "V_Deleted");

			// Add visible folders list. Always add '0' for the Root folder
			List<String> visFolderIDSet = new ArrayList<String>();
			// visFolderIDs must not be null, since addAll on a null list throws.
			visFolderIDSet.add("0");
			visFolderIDSet.addAll(visFolderIDs);
			formatter.addIdSetWhereField(visFolderIDSet, "F_Folder_ID");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectAndVisibleFolderDocs", ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:getTotalProjectAndVisibleFolderDocs", ex);
			throw ex;
		} 
		finally 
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
			}
			catch (SQLException ignore) 
			{}
		}

		return totalDocs;
	}

	/**
	 * Loads one page of a folder's documents, ordered by get_doc_name_in_project, in two steps: a
	 * paging query returns the page's link IDs, then loadDocumentsViewByIDs fills list with their
	 * views. pageNumber counts from 1. Returns false when the page holds no IDs.
	 */
	public boolean loadProjectFolderDocsByPage(AppContext ctx, String projectId, String folderId,
			Vector<ProjectDocFolderView> list, int pageNumber, int pageSize, boolean loadViewTaskStatus) throws Exception, SQLException 
	{
		boolean retval = false;
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try 
		{
			// The total is used only by the SQL Server branch to size the page; the Oracle branch
			// ignores it.
			long totalDocs = getTotalProjectFolderDocs(ctx, projectId, folderId);

			// Rows to skip before the page: page 1 skips 0, page 3 with size 20 skips 40. The SQL
			// Server branch replaces this value from PagingUtility.
			int maxRecord = (pageNumber - 1) * pageSize;

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			// The folder condition goes into the SQL text: IS NULL needs no parameter, so every
			// later parameter moves up one position when no folder is given.
			String isFolderNull = (folderId == null || folderId.length() == 0) ? " is null " : " = ? ";
			
			// 0 and 2: SQL Server, 1: Oracle
			if (formatter.getDBType() == 0 || formatter.getDBType() == 2) 
			{
				// to avoid the first page size regulator, caculate page size for every page
				int calculatedPageSize = PagingUtility.calculatePageSize(totalDocs, pageNumber, pageSize);

				// The SQL Server form takes the first maxRecord IDs by name, reverses them to take
				// the last calculatedPageSize of those, then sorts the page ascending again;
				// PagingUtility derives both counts from the total.
				maxRecord = PagingUtility.calculateMaxRecord(totalDocs, pageNumber, pageSize);

				statementString = "SELECT "
						+ "    Id "
						+ "FROM "
						+ "    (SELECT TOP " + new Integer(calculatedPageSize).toString() + " Id "
						+ "        FROM "
						+ "            (SELECT TOP " + new Integer(maxRecord).toString() + " Id "
						+ "                FROM "
						+ "                    Project_Docs"
						+ "                WHERE "
						+ "                    Project_Id = ? "
						+ " 			   AND folder_id " + isFolderNull
						+ "					   AND Deleted = 0 "
						+ "                ORDER BY webcenter.get_doc_name_in_project(Id)) so1 "
						+ "        ORDER BY webcenter.get_doc_name_in_project(Id) DESC) so2  "
						+ "ORDER BY webcenter.get_doc_name_in_project(Id) ";

				stmt = ctx.getConnection().prepareStatement(statementString);

				stmt.setString(1, projectId);
				if (folderId != null && folderId.length() > 0)
					stmt.setString(2, folderId);

				rs = stmt.executeQuery();
			} 
			else if (formatter.getDBType() == 1) 
			{
				// Oracle assigns rownum before the ordering at the same level, so the ordered IDs
				// are numbered in an inner query. Rows up to maxRecord + pageSize are kept and
				// those up to maxRecord dropped, giving rows 41 to 60 for page 3 with size 20.
				statementString = "select ID from "
						+ "(select a.ID, rownum rnum "
						+ "      from ( "
						+ "          select ID "
						+ "           from PROJECT_DOCS "
						+ "           where project_id = ?"
						+ " 			  and folder_id " + isFolderNull 
						+ "          and Deleted = 0 "
						+ "           order by get_doc_name_in_project(ID) ) a "
						+ "      where rownum <= ? + ?) "
						+ "where rnum > ?";

				stmt = ctx.getConnection().prepareStatement(statementString);

				stmt.setString(1, projectId);
				if (folderId != null && folderId.length() > 0)
				{
					stmt.setString(2, folderId);
					stmt.setInt(3, maxRecord);
					stmt.setInt(4, pageSize);
					stmt.setInt(5, maxRecord);
				}
				else
				{
					stmt.setInt(2, maxRecord);
					stmt.setInt(3, pageSize);
					stmt.setInt(4, maxRecord);
				}

				rs = stmt.executeQuery();
			}
			list.removeAllElements();

			Vector<String> IDList = new Vector<String>();
			while (rs.next()) 
			{
				String ID = rs.getString(1);
				IDList.addElement(ID);
				retval = true;
			}

			// Document views are loaded only when the page returned IDs, and the result then
			// reflects that second load.
			if (retval) 
			{
				if (IDList.size() > 0) 
				{
					ProjectDocMgrDB docMgrDB = new ProjectDocMgrDB();
					retval = docMgrDB.loadDocumentsViewByIDs(ctx, projectId, list, null, IDList, loadViewTaskStatus);
				}
			}
		}		
		catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectFolderDocsByPage", ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadProjectFolderDocsByPage", ex);
			throw ex;
		} 
		finally 
		{
			try 
			{
				if (rs != null)
				{
					rs.close();
				}
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException exc)
			{
			}
		}

		return retval;
	}

	/**
	 * Efficiently set the thumbnail url of a project in the DB
	 */
	public void setProjectThumbnail(AppContext ctx, String projectID, String url) throws SQLException
	{
		String statementString = "";
		Statement s = null;

		try
		{
			// Writes the URL and stamps both modification columns in one statement, without
			// loading the project or going through setupData and its validations.
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addTimestampField(Columns.MOD_DATE);
			formatter.addStringField(Columns.THUMBNAIL_URL, url, false);

			formatter.addIdWhereField(projectID, "ID", (short) 1);
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		} 
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:setProjectThumbnail", ex);
			throw ex;
		} 
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:setProjectThumbnail", ex);
			throw ex;
		} 
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			} 
			catch (SQLException ignore)
			{}
		}
	}

	protected void setProjectCategory(AppContext ctx,  String projectID, String categoryID ) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;

		try
		{
			// Changes only the category and the two modification stamps in one direct update,
			// bypassing manager validation and child saving.
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addTimestampField(Columns.MOD_DATE);
			formatter.addIdField(Columns.CATEGORY_ID, categoryID);
			formatter.addIdWhereField(projectID, "ID", (short) 1);
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();

			s.executeUpdate(statementString);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:setProjectCategory", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:setProjectCategory", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException ignore)
			{}
		}
	}

	public String getProjectCategoryId(AppContext ctx, String projectId) throws Exception
	{
		// Single-ID form: registers the request on a fresh FetchHandler and resolves it at once
		// with loadAllAndGet.
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(getProjectCategoryId(fh, ctx, projectId));
	}

	public FetchResult<String> getProjectCategoryId(FetchHandler fh, AppContext ctx, String projectId)
	{
		// Adds a category request for this project to the caller's handler and returns its
		// FetchResult.
		return fh.requestItem(ctx, projectId, new LoadProjectCategoryIdFetcher());
	}

	/**
	 * Loads the category IDs of many projects with one query on the project view, using an IN list
	 * of all requested IDs.
	 */
	class LoadProjectCategoryIdFetcher implements Fetcher<AppContext, String, String>
	{
		@Override
		public String getBulkIdentifier()
		{
			// Returns the class name, so every instance reports the same bulk identifier.
			return LoadProjectCategoryIdFetcher.class.getName();
		}

		@Override
		public Map<String, String> load(AppContext ctx, List<String> projectIds) throws SQLException
		{
			// Every requested ID is first mapped to null, so an ID the query does not return still
			// appears in the result with a null category.
			Map<String, String> result = new HashMap<>();
			for (String projId : projectIds)
			{
				result.put(projId, null);
			}
			String statementString = "";
			Statement s = null;
			ResultSet rs = null;

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addResultField(ProjectDB.ViewColumns.ID);
			formatter.addResultField(ProjectDB.ViewColumns.CATEGORY_ID);
			formatter.addIdSetWhereField(projectIds, ProjectDB.ViewColumns.ID);

			statementString = formatter.getStatement();
			try
			{
				s = ctx.getConnection().createStatement();

				rs = s.executeQuery(statementString);
				while (rs.next())
				{
					String proj_id = JdbcUtility.getID(rs, ProjectDB.ViewColumns.ID);
					String cat_id = JdbcUtility.getID(rs, ProjectDB.ViewColumns.CATEGORY_ID);
					result.put(proj_id, cat_id);
				}
				return result;
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "ProjectDB:getProjectCategory", ex);
				throw ex;
			}
			finally
			{
				try
				{
					if (rs != null)
						rs.close();
					if (s != null)
						s.close();
				}
				catch (SQLException ignore)
				{
				}
			}
		}
	}

	/**
	 * Loads the IDs of the documents of a project.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param list
	 * @return
	 * @throws SQLException
	 */

	public boolean loadDocumentIds(AppContext ctx, String projectId, Vector<String> list) throws SQLException,
			IllegalArgumentException, Exception 
	{
		// Needs a non-null context and list and a project ID of exactly 16 characters; anything
		// else raises IllegalArgumentException before any query. It then replaces list with the
		// Doc_Id of each non-deleted Project_Docs row of the project, skipping null IDs, and
		// returns true whenever no error occurs.
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null");
		}

		if ((null == projectId) || (16 != projectId.length()))
		{
			throw new IllegalArgumentException("projectId parameter cannot be null or less than a valid id size.");

		}

		if (null == list)
		{
			throw new IllegalArgumentException("list parameter cannot be null");
		}

		boolean retval = true;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");

			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);			
			formatter.addBooleanWhereField( false, "Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();

			while (rs.next())
			{
				String id = JdbcUtility.getID(rs, "Doc_Id");
				if (null != id)
					list.addElement(id);
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadDocumentIds", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:loadDocumentIds", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{
			}
		}
		return retval;
	}

	public boolean findByName(AppContext ctx, String Name, Project project) throws SQLException,
			IllegalArgumentException
	{
		// Clears the project, then loads the first Projects row whose name matches; returns false
		// when none does, leaving the project cleared. No Deleted filter is applied, so a
		// soft-deleted project with the same name also counts. Because clear runs first, callers
		// such as resolveProjectSmartNameIterator can test isLoaded afterwards to learn whether
		// the name is taken.
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null");
		}

		if (null == Name)
		{
			throw new IllegalArgumentException("name parameter cannot be null");
		}

		if (null == project)
		{
			throw new IllegalArgumentException("project parameter cannot be null");
		}

		project.clear();

		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			setupResultFields(formatter); 
			formatter.addStringWhereField( Name, Columns.NAME, (short) 1, (short) 4);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) 
			{
				retval = loadData(rs, project);
				if (retval)
				{
					project.successfulUpdate();
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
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
					s.close();
			}
			catch (SQLException ignore)
			{}
		}

		return retval;
	}

    // updates the time stamp of a project record
    protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception
    {
        updateRecordTimestamp(ctx, TABLENAME, Id, ts);
    }
    
	/**
	 * Loads all related data for a project view in a single database hit.
	 */

	public boolean loadProjectView(AppContext ctx, String id, ProjectView projectView, boolean loadExtraData)
			throws SQLException, IllegalArgumentException, Exception
	{
		// Short form that never loads the customer columns.
		return this.loadProjectView(ctx, id, projectView, false, loadExtraData);
	}
	
	/**
	 * Requires non-null context, ID and view. Selects the view row for the ID, skipping deleted
	 * projects, and fills the view with the project, its user or group manager and, when
	 * loadCustomer is true, the company. A creator ID in ID format then triggers a separate user
	 * load, and the creator is stored on the view. Returns false when no row matches.
	 */
	public boolean loadProjectView(AppContext ctx, String id, ProjectView projectView, boolean loadCustomer, boolean loadExtraData)
			throws SQLException, IllegalArgumentException
	{
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null");
		}

		if (null == id)
		{
			throw new IllegalArgumentException("Project ID parameter cannot be null");
		}

		if (null == projectView)
		{
			throw new IllegalArgumentException("ProjectView input/output parameter cannot be null");
		}

		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();			
			formatter.setView(VIEWNAME);
			setupResultFields(formatter);
			formatter.addStringWhereField( id, ViewColumns.ID, (short) 1, (short) -1);
			formatter.addBooleanWhereField( false, ViewColumns.Deleted);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) 
			{
				// If loadCustomer is true, it also loads the customer
				retval = loadProjectViewWithPM(rs, projectView, loadCustomer, loadExtraData);
			}
			
			if (IdGenerator.isIDFormat(projectView.getProject().getCreatorID()))
			{
				UserDB userDB = new UserDB();
				User creator = new User();
				userDB.load( ctx, projectView.getProject().getCreatorID(), creator );
				projectView.setProjectCreator( creator );
			}

		}
		catch (SQLException ex) 
		{
			_logger.logp(Level.SEVERE, "ProjectDB", "loadProjectView", statementString, ex);
			throw ex;
		} 
		finally 
		{
			try 
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{}
		}

		return retval;
	}
	

	
	/**
	 * Checks if the status of the project is an archived status
	 * 
	 * @param ctx app context
	 * @param projectID the ID of the project.
	 * 
	 * @return true if the project status is archived, else false
	 * 
	 * @throws SQLException
	 */
	public boolean isProjectInArchivedStatus(AppContext ctx, String projectID) throws SQLException
	{
		// Joins Projects to Project_Statuses on the status ID and reads IsActiveFlag for the given
		// project; only the value 3 counts as archived, and a project without a matching row is
		// reported as not archived. A null context or an ID not in ID format raises
		// IllegalArgumentException.
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null");
		}

		if (!IdGenerator.isIDFormat(projectID))
		{
			throw new IllegalArgumentException("projectID parameter is invalid");
		}

		boolean isArchived = false;

		String query = "";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Statuses");
		formatter.addResultField("Project_Statuses.IsActiveFlag");

		List<Pair<String, String>> joinFields = new ArrayList<Pair<String, String>>();
		joinFields.add(new Pair<String, String>("Projects.Status_id", "Project_Statuses.ID"));
		formatter.addJoin("Projects", "Projects", (short) 1, joinFields);

		formatter.addStringWhereField(projectID, "Projects.ID", (short) 1, (short) -1);

		query = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement();
			ResultSet rs = s.executeQuery(query))
		{
			if (rs.next())
			{
				isArchived = JdbcUtility.getShort(rs, "IsActiveFlag") == 3;
			}
			
		}
		return isArchived;
		
	}

	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView) throws SQLException, Exception
	{
		// Short form that reads neither the company nor the extra project columns.
		return loadProjectViewWithPM(resultSet, projView, false, false);
	}
	
	
	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView, boolean loadExtraData)
	throws SQLException, Exception
	{
		return loadProjectViewWithPM(resultSet, projView, false, loadExtraData);
	}

	/**
	 * Reads one row holding project, optional company and manager columns. The manager is read as
	 * a User when the project is not group-managed and as a Group otherwise, and a clone is stored
	 * on the view. The return value comes from the last reader that ran, so a manager read that
	 * fails yields false even though the project was set on the view.
	 */
	protected static boolean loadProjectViewWithPM(ResultSet resultSet, ProjectView projView, boolean loadCompany, boolean loadExtraInfo)
			throws SQLException
	{
		boolean retval = false;
		Project project = new Project();
		ProjectDB projectDB = new ProjectDB();
		if (retval = projectDB.loadDataFromView(resultSet, project, loadExtraInfo))
		{
			project.successfulUpdate(); 
			projView.setProject(project);

			if (loadCompany)
			{
				Company company = new Company();
				CompanyDB companyDB = new CompanyDB();
				if (retval = companyDB.loadDataFromView(resultSet, company))
				{
					company.successfulUpdate();
					projView.setCompany(company);
				}
			}

			if (!project.isGroupPM())
			{
				User userManager = new User();
				UserDB userDB = new UserDB();
				if (retval = userDB.loadDataFromView(resultSet, userManager))
				{
					userManager.successfulUpdate();
					projView.setProjectUserManager(userManager.clone());
				}
			}
			else
			{
				Group groupManager = new Group();
				GroupDB groupDB = new GroupDB();
				if (retval = groupDB.loadDataFromView(resultSet, groupManager))
				{
					projView.setProjectGroupManager(groupManager.clone());
				}
			}
		}

		return retval;
	}
	
	public boolean getProjectRoleIDs(AppContext ctx, String projectID, Vector<String> rolesList) throws SQLException
	{

        // Collects the G_Id values of Project_Groups_UsersQ rows for the project that have a null
        // U_Id, skipping empty IDs, into a cleared rolesList. Returns true when at least one ID
        // was found; a null context or list, or an empty project ID, raises
        // IllegalArgumentException.
        if (null == ctx)
        {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (!StringUtils.checkForValue(projectID))
        {
            throw new IllegalArgumentException("Project ID parameter cannot be null/empty");
        }

        if (null == rolesList)
        {
            throw new IllegalArgumentException("Role (Group) ID List parameter cannot be null");
        }

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Groups_UsersQ");
			formatter.addResultField("G_Id");			
			formatter.addStringWhereField( projectID, ProjectDB.ViewColumns.ID);
			formatter.addStringWhereField( null, "U_Id");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			String curGroupID = null;
			rolesList.removeAllElements();
			
			while(rs.next())
			{
			    curGroupID = null;
			    curGroupID = JdbcUtility.getID(rs, "G_Id");
			    if(StringUtils.checkForValue(curGroupID))
			    {
			        rolesList.add(curGroupID);
			    }
			}

		}
		catch (SQLException ex) 
		{
			LogMgr.getLogger(ProjectDB.class).logp(Level.SEVERE, null, "loadProjectView", statementString, ex);
			throw ex;
		} 
		finally 
		{
			try 
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
					s.close();
			}
			catch (SQLException ignore)
			{}
		}
		if(rolesList.isEmpty()) return false;
		return true;
	}
	
	private String resolveProjectSmartNameIterator(AppContext ctx, String projectName) throws InvalidParameterException, SQLException
	{
		/*
		 * Without a counter length, the name without the counter is used when it is still free.
		 * Otherwise the counter starts after the highest existing value and the
		 * first resolved name that does not exist yet is used.
		 */
		
		int counterLength = SmartNameResolver.getIDCounterLength(projectName);
		// With a counter length of 0, the name with the placeholder removed is tried first and
		// returned when findByName loads nothing; a lookup error is logged and falls through to
		// the counter path.
		if(counterLength == 0){
			String noCounterName = SmartNameResolver.resolveWithoutID(projectName);
			Project p = new Project();
			try
			{
				findByName(ctx, noCounterName, p);
				if(!p.isLoaded()){
					return noCounterName;
				}
				
			}
			catch(Exception ex)
			{
				_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
			}
		}
		
		// Fetches the highest counter already used after the name's prefix; -1 comes back when the
		// name has no [ID marker.
		long iteratorValue = getProjectAutoNameNumber(ctx, projectName);
		
		if (iteratorValue >= -1)
		{
			// Tries at most two numbers above the highest one, each put into the placeholder and
			// checked with findByName; a highest value of 7 tries 8, then 9. A lookup error counts
			// as taken. When neither name is free, the unresolved name with its placeholder is
			// returned.
			for (int i = 0; i <= 1; i++)
			{
				iteratorValue ++; //start with next value
				Properties props = new Properties();
				props.put("id", (new Long(iteratorValue).toString()));
				String resolvedProjectName = SmartNameResolver.ResolveSmartName(projectName, props, true);
				
				try
				{
					Project p = new Project();
					findByName(ctx, resolvedProjectName, p);
					if(!p.isLoaded()){
						return resolvedProjectName;
					}
					
				}
				catch(Exception ex)
				{
					_logger.log(Level.SEVERE, "ProjectDB:findByName", ex);
				}
				_logger.log(Level.INFO, "resolveProjectSmartNameIterator found already existing project " + resolvedProjectName);			
			}
		}
		return projectName;
	}

	private long getProjectAutoNameNumber(AppContext ctx, String projectName) throws InvalidParameterException, SQLException
	{
		// Rejects a null or empty name. It takes the text before the first [ID, ignoring case, and
		// escapes backslash, underscore and percent with a backslash, the characters that are
		// special in SQL LIKE patterns, so "A_B [ID4]" sends "A\_B " as the prefix.
		// get_highest_projectname then returns the highest counter used after that prefix.
		if (projectName == null || projectName.length() == 0)
		{
			throw new InvalidParameterException("getProjectAutoNameNumber: Invalid projectName. The project name cannot be empty/blank");
		}
		int indexIterator = projectName.toUpperCase().indexOf("[ID");
		if (indexIterator == -1)
		{
			return -1;
		}
		String prefix = projectName.substring(0, indexIterator);
		prefix = prefix.replaceAll("\\\\", "\\\\\\\\");
		prefix = prefix.replaceAll("_", "\\\\_");
		prefix = prefix.replaceAll("%", "\\\\%");
		long iteratorValue = -1;
		CallableStatement cs = null;
		String statementString = "";

		try
		{
			statementString = "{? = call get_highest_projectname(?)}";
			cs = ctx.getConnection().prepareCall(statementString);
			cs.registerOutParameter(1, java.sql.Types.BIGINT);
			cs.setString(2, prefix);
			cs.execute();
			iteratorValue = cs.getBigDecimal(1).longValue();
			
			return iteratorValue;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:getProjectAutoNameNumber", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "ProjectDB:getProjectAutoNameNumber", ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (cs != null)
					cs.close();
			}
			catch (SQLException ignore)
			{
			}
		}
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected Project makeItem()
	{
		return new Project();
	}
	
	private boolean checkNameLength(AppContext ctx, String projectName) throws WebCenterRemoteException
	{
		// Uses 700 characters for SQL Server and 333 for every other database type, so a
		// 400-character name passes on SQL Server and fails elsewhere. A name over the limit
		// raises WebCenterRemoteException with the illegal-argument tag, so the method never
		// returns false.
		int maxNameLength = ctx.getDbtype() == AppContext.DBType.SQLSERVER ? SQL_PROJECT_NAME_MAX_LENGTH : ORA_PROJECT_NAME_MAX_LENGTH;
		
		if (projectName.length() > maxNameLength) 
		{ 
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot store Project in the Database. The Project Name is too long.");
		}
		return true;
	}

	public String loadProjectRuleSet(AppContext ctx, String projectId) throws SQLException
	{
		Statement s = null;
		ResultSet rs = null;
		
		String collectionId = null;
		try
		{
			
			// Reads the rule set collection ID of one project by ID, with no Deleted filter; the
			// result is null when there is no row or the column is null.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField(ProjectDB.Columns.RULESET_COLLECTION_ID);
			formatter.addIdWhereField(projectId, "ID", (short) 1);
			String statementString = formatter.getStatement();
			// The formatter is cleared right after the text is built, so the context's formatter
			// is left empty for its next user.
			formatter.clear();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				collectionId = JdbcUtility.getString(rs, ProjectDB.Columns.RULESET_COLLECTION_ID);
			}
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB: loadProjectRuleSet", e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
			}
		}
		return collectionId;
	}
	
	public void updateProjectRuleSet(AppContext ctx, String projectId, String collectionId) throws SQLException
	{	
		// A collection ID not in ID format is written as a null string, which clears the column;
		// the modification stamps are not touched.
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		if(IdGenerator.isIDFormat(collectionId)) {
			formatter.addIdField(ProjectDB.Columns.RULESET_COLLECTION_ID, collectionId);
		} else {
			formatter.addStringField(ProjectDB.Columns.RULESET_COLLECTION_ID, null, false);
		}
	
		formatter.addIdWhereField(projectId, "ID", (short) 1);
		String statementString = formatter.getUpdateStatement();
		formatter.clear();
			
		try (Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(statementString);
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB: updateProjectRuleSet", e);
			throw e;
		}
	}
	
	public Project findRuleCollectionOwnerByProjectId(AppContext ctx, String projectId) throws SQLException
	{
		// A project without a rule set yields an empty, unloaded Project; otherwise the lookup by
		// collection ID decides the result.
		String collectionId = loadProjectRuleSet(ctx, projectId);
		if (collectionId != null)
		{
			return findRuleCollectionOwnerByCollectionId(ctx, collectionId);
		}
		return new Project();
	}

	public Project findRuleCollectionOwnerByCollectionId(AppContext ctx, String collectionId) throws SQLException
	{
		Statement s = null;
		ResultSet rs = null;
		try
		{
			// Returns the first non-deleted template project whose rule set collection ID matches,
			// read through loadData; an empty Project means no template owns the collection.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(true, Columns.IS_TEMPLATE);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(collectionId, Columns.RULESET_COLLECTION_ID);
			String statementString = formatter.getStatement();
				
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				Project result = new Project();
				loadData(rs, result);
				return result;
			}
			return new Project();
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB: findRuleCollectionOwnerByCollectionId", e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	public boolean isTemplate(AppContext ctx, String projectID) throws SQLException
	{
		// True only when a non-deleted row with this ID has IsTemplate set; a missing, deleted or
		// non-template project gives false.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField("ID");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addBooleanWhereField(true, Columns.IS_TEMPLATE);
		formatter.addIdWhereField(projectID, "ID", (short) 1);
		String statement = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement))
		{
			if (rs.next())
			{
				return true;
			}
			return false;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:isTemplate", e);
			throw e;
		}
	}
	
	public int getDependentProjectsCount(AppContext ctx, String templateID) throws SQLException
	{
		// Counts non-deleted projects whose source template is templateID, reading the single
		// count value; 0 when no row comes back.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();		
		formatter.setView(TABLENAME);
		formatter.addResultField("ID", (short) 9);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(templateID, Columns.SRC_TEMPLATEID, (short) 1);
		String statement = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement))
		{
			int amount = 0;
			if (rs.next())
			{
				amount = JdbcUtility.getInt(rs, 1);
			}
			return amount;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:amountOfDependentProjects", e);
			throw e;
		}
	}
	
	public String findOriginalTemplate(AppContext ctx, String projectId) throws SQLException
	{
		// A template returns its own ID, and a normal project returns its source template ID,
		// which may be null; a missing or deleted project returns null.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(Columns.SRC_TEMPLATEID);
		formatter.addResultField(Columns.IS_TEMPLATE);
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(projectId, "ID", (short) 1);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			if (rs.next())
			{
				String templateID = JdbcUtility.getID(rs, Columns.SRC_TEMPLATEID);
				boolean isTemplate = JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE);
				if (isTemplate)
				{
					return projectId;
				}
				else
				{
					return templateID;
				}
			}
			return null;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "ProjectDB:findOriginalTemplate", e);
			throw e;
		}
	}
	
	public boolean isProjectStatusLocked(AppContext ctx, Project project) throws SQLException
	{
		// Finds the template behind the project through findOriginalTemplate; only an ID in ID
		// format lets the template configuration decide, and a missing configuration leaves the
		// status unlocked.
		boolean statusLocked = false;
		String templateProjectID = findOriginalTemplate(ctx, project.getObjectID());
		if (IdGenerator.isIDFormat(templateProjectID))
		{
			TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
			TemplateConfigSetupExt configuration = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateProjectID, false);
			if (configuration != null)
			{
				statusLocked = configuration.isLockProjectStatus();
			}
		}
		return statusLocked;
	}

	public Collection<String> loadProjectsByRuleCollectionId(AppContext ctx, String collectionId) throws SQLException
	{
		// Collects the IDs of non-deleted, non-template projects that use the rule set collection;
		// the set removes duplicates and keeps no order.
		Set<String> result = new HashSet<String>();
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField("ID");
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(false, Columns.IS_TEMPLATE);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(collectionId, Columns.RULESET_COLLECTION_ID);
			String statementString = formatter.getStatement();
				
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while(rs.next())
			{
				String projectId = JdbcUtility.getString(rs, "ID");
				result.add(projectId);
			}
			return result;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "Error while loading projects with rule collectionId " + collectionId, e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	public Collection<? extends String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException
	{
		// Distinct due-date attribute IDs across the Projects table, read through the base-class
		// helper.
		Set<String> milestoneAttributeIds = super.loadDestinctColumnValues(ctx, TABLENAME, Columns.DUEDATE_ATTRIBUTE_ID, true, false);
		return milestoneAttributeIds;
	}
	
	public byte[] loadDocRenderingSetupXML(AppContext ctx, String Id) throws SQLException
	{
		// Reads the rendering XML bytes of one project through the base-class image helper.
		return super.loadImage( ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id );
	}
	
	public boolean updateDocRenderingSetupXML(AppContext ctx, String Id, byte[] configXml ) throws SQLException, Exception
	{
		
		ByteArrayInputStream configXmlStream = null;
		// A null XML array is passed on as a null stream. The modified date is stamped only when
		// exactly one row was updated, and that same condition is the return value.
		if (configXml != null)
		{
			configXmlStream = new ByteArrayInputStream(configXml);
		}
		
		int ret = super.updateImage( ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id, configXmlStream );
		if (ret == 1)
		{
			updateModifiedDate(ctx, Id);
		}
		return ret == 1;
	}
	
	public boolean isArchivedProjectHiddenForNonAdmins(AppContext ctx, String projectID) throws SQLException, Exception
	{
		// True only when the cached profile default for archived-project visibility is exactly "0"
		// and the project's status is archived.
		return ProfileDefaultDB.getCachedProfileDefault().getArchivedProjectVisibleNonAdmins().equals("0")
				&& isProjectInArchivedStatus(ctx, projectID); // The last condition will be skipped if the flag does not have the right value
	}
	
	public FetchResult<Collection<Project>> loadProjectsByLocationId(FetchHandler fh, AppContext ctx, String locationId)
	{
		// Both this method and the customer variant below pass a bulk collection request to the
		// base-class loadCollectionObjects, keyed by the location or customer column.
		return loadCollectionObjects(fh, ctx, locationId, Columns.LOCATION_ID, true);
	}
	
	public FetchResult<Collection<Project>> loadProjectsByCustomerId(FetchHandler fh, AppContext ctx, String customerId)
	{
		return loadCollectionObjects(fh, ctx, customerId, Columns.CUSTOMER_ID, true);
	}
	
	public void saveProjectAttributes(AppContext ctx, String projectID, List<ProjectAttribute> projectAttributes) throws SQLException, Exception
	{
		// Writes the modified, non-null attributes. Loaded ones are updated. For unloaded ones,
		// the project's current attributes are fetched once, on the first such attribute, and each
		// new attribute goes to insert together with the existing record for its attribute ID,
		// which may be null. An attribute with an empty project ID takes projectID first.
		ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
		Map<String, ProjectAttribute> existingObjects = null;
		
		for( int i=0; i<projectAttributes.size(); i ++ ) 
		{
			ProjectAttribute pa = (ProjectAttribute)projectAttributes.get(i);
			if( null != pa && pa.isModified() )
			{
				if( pa.isLoaded() )
				{						
					projectAttributeDB.update( ctx, pa );
				}
				else
				{
					if (existingObjects == null)
					{
						existingObjects = projectAttributeDB.findProjectAttributes(ctx, projectID, false);
					}
					
					if (pa.getProjectID().length() == 0) pa.setProjectID(projectID);
					ProjectAttribute existingObject = existingObjects.get(pa.getAttributeID());
					projectAttributeDB.insert(ctx, existingObject, pa);
				}
			}
		}
	}
}
