/*
 * Reads and writes project status rows in the Project_Statuses table and maps their columns onto
 * CustomProjectStatus objects. Reads build SQL through the context's SqlSelectFormatter, run it on
 * the context connection, and pass each row to loadData. loadData fills the object only after the
 * base class's loadData succeeds. Writes go through the base class, and setupData supplies the
 * column values. Rows carry a Deleted flag that the queries filter on, and six built-in status IDs
 * keep their name and translation tag and are never marked deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectStatusesDB extends BaseObjectDB<BaseObject>
{
	
	/**
	 * Shared by all instances; failures are logged at SEVERE with the class and method name and
	 * then rethrown.
	 */
	private static final Logger log = LogMgr.getLogger(ProjectStatusesDB.class);
	
	public static final String TABLENAME = "Project_Statuses";
	/**
	 * Column names used both when reading rows in loadData and when writing them in setupData, so
	 * a rename must be made in both directions at once.
	 */
	public class Columns {
		public static final String PS_STATUS_NAME = "Status_Name";
		public static final String PS_ICON_NAME = "Icon_URL";
		public static final String PS_DISPLAY_ORDER = "Display_Order";
		public static final String PS_IS_ACTIVE_FLAG = "IsActiveFlag";
		public static final String PS_LANG_STRING = "Translation_Tag";
		public static final String PS_COLOR_RGB = "Color_RGB";
	}
	
	public class ViewColumns {
		public static final String  PROJECT_STATUS_DISPLAY_ORDER= "PS_Display_Order";
	}
	
	/**
	 * IDs of the standard statuses; membership in builtInStatusesS is what protects them, not
	 * these constants alone.
	 */
	public class StandardStatusesID	{

		/**
		 * PROJECT_STATUS_ACTIVE = "00001_0000000001";
		 */
		public static final String  ACTIVE = "00001_0000000001";
		
		/**
		 * PROJECT_STATUS_NON_ACTIVE = "00001_0000000002";
		 */
		public static final String  NONACTIVE = "00001_0000000002";
		
		/**
		 * PROJECT_STATUS_COMPLETED = "00001_0000000003";
		 */
		public static final String  COMPLETED = "00001_0000000003";
	 	  
		
		/**
		 * PROJECT_STATUS_ON_HOLD = "00001_0000000005";
		 */
		public static final String                     ONHOLD   = "00001_0000000005";		
		/**
		 * PROJECT_STATUS_CANCELED = "00001_0000000006";
		 */
		public static final String                     CANCELED = "00001_0000000006";		
		
		/**
		 * PROJECT_STATUS_ARCHIVED = "00001_0000000007";
		 */
		public static final String                     ARCHIVED = "00001_0000000007";	
	}
	
	/**
	 * Holds the six standard IDs, added in an instance initializer of an anonymous HashSet
	 * subclass; isStatusBuiltIn checks membership here, which setupData and markAsDeleted rely on.
	 */
	public static final Set<String> builtInStatusesS = new HashSet<String>()
	{
		{
			add(StandardStatusesID.ACTIVE);
			add(StandardStatusesID.NONACTIVE);
			add(StandardStatusesID.COMPLETED);
			add(StandardStatusesID.ONHOLD);
			add(StandardStatusesID.CANCELED);
			add(StandardStatusesID.ARCHIVED);
		}
	};
	
	/**
	 * Delegates to the base class first and reads the status columns only when it reports success;
	 * the object must be a CustomProjectStatus, otherwise the cast throws ClassCastException,
	 * which the RuntimeException branch logs and rethrows.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject status) throws SQLException 
	{
		boolean retval = false;
		retval = (super.loadData(rs, status));
		if(retval)
		{
			try {

				((CustomProjectStatus)(status)).setStatusName(JdbcUtility.getString(rs, Columns.PS_STATUS_NAME));
				((CustomProjectStatus)(status)).setIconURL(JdbcUtility.getString(rs, Columns.PS_ICON_NAME));
				((CustomProjectStatus)(status)).setDisplayOrder((short)JdbcUtility.getInt(rs, Columns.PS_DISPLAY_ORDER));
				((CustomProjectStatus)(status)).setProjectStatusType(JdbcUtility.getShort(rs, Columns.PS_IS_ACTIVE_FLAG));
				((CustomProjectStatus)(status)).setTranslationTag(JdbcUtility.getString(rs, Columns.PS_LANG_STRING));
				((CustomProjectStatus)(status)).setColorRGB(JdbcUtility.getString(rs, Columns.PS_COLOR_RGB));
				retval = true;
			}
			catch (SQLException ex) 
			{
				// Logging happens here and the exception is rethrown unchanged, so callers still
				// see the failure.
				log.logp(Level.SEVERE, "ProjectStatusesDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex) 
			{
				log.logp(Level.SEVERE, "ProjectStatusesDB", "loadData", ex.getMessage());
				throw ex;
			}
	      }
	      return retval;
	}
	
	/**
	 * Fixes the table name so callers pass only the ID and the target object.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Statuses have no child rows, so nothing extra is saved after the main row.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object)
			throws SQLException, Exception 
	{
	}
	
	/**
	 * Fills the update formatter from a CustomProjectStatus; checked exceptions from the formatter
	 * are wrapped in RuntimeException because this override declares none.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
		try {
			
			// For a built-in ID the name and translation tag are left out of the statement, so the
			// stored values stay whatever the object holds in memory.
			if (!isStatusBuiltIn(((CustomProjectStatus)(object)).getObjectID())) {
				// Name & Translation_tag are not modifiable for the built-in statuses 
				formatter.addStringField(Columns.PS_STATUS_NAME, ((CustomProjectStatus)(object)).getStatusName(), false);
				formatter.addStringField(Columns.PS_LANG_STRING, ((CustomProjectStatus)(object)).getTranslationTag(), false);
			}		

			formatter.addStringField(Columns.PS_ICON_NAME, ((CustomProjectStatus)(object)).getIconURL(), false);
			formatter.addIntField(Columns.PS_DISPLAY_ORDER, ((CustomProjectStatus)(object)).getDisplayOrder());
			formatter.addStringField(Columns.PS_COLOR_RGB, ((CustomProjectStatus)(object)).getColorRGB(), false);
			
			// The project status type is stored in the IsActiveFlag column, the same column
			// loadData reads back into setProjectStatusType.
			formatter.addShortField(Columns.PS_IS_ACTIVE_FLAG, ((CustomProjectStatus)(object)).getProjectStatusType());
			
			// The Deleted flag is written on every save, so saving an object whose flag is set
			// also hides its row.
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch (Exception ex) {
			log.logp(Level.SEVERE, "ProjectStatusesDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Creates a status or revives a deleted one with the same name. Example: a deleted row named
	 * Review with type 1 and a request for type 1 is undeleted and reused; a request for type 0
	 * throws the DELETED conflict; a live row always throws, with a different tag when the types
	 * differ.
	 */
	public CustomProjectStatus addProjectStatusByName(AppContext ctx, String statusName, short isActive, int displayOrderNum) throws SQLException, Exception
	{
		// applyDeleted is false, so deleted rows are found too, which is what allows reviving
		// them.
		CustomProjectStatus customProjectStatus = findCustomProjectStatusByName(ctx, statusName, false);

		if(customProjectStatus != null)
		{
			if (! customProjectStatus.isDeleted())
			{
				if (customProjectStatus.getProjectStatusType() != isActive)
				{
					throw new NameConflictException("PROJSTATUSCOULDNOTCREATEBECAUSEEXISTDIFFACTIVE_TAG");
				}
				throw new NameConflictException("PROJECTSTATUSNAMEEXIST_TAG");
			}
			if (customProjectStatus.getProjectStatusType() != isActive)
			{
				throw new NameConflictException("PROJSTATUSCOULDNOTCREATEBECAUSEDELETED_TAG");
			}
			unmarkAsDeleted(ctx, customProjectStatus.getObjectID());
			// No update is issued here, so the new order reaches the table only if the caller
			// saves the returned object.
			customProjectStatus.setDisplayOrder((short)displayOrderNum);
		}
		else
		{
			String newProjectId;

			// The new ID comes from the site's ID generator, keeping IDs unique per site.
			newProjectId  = ctx.getIdGenerator().getNextCustomProjStatusID(ctx.getSiteID());

			customProjectStatus = new CustomProjectStatus();
			customProjectStatus.setObjectID(newProjectId);
			customProjectStatus.setStatusName(statusName);
			customProjectStatus.setProjectStatusType(isActive);
			customProjectStatus.setDisplayOrder((short)displayOrderNum);

			insert(ctx, newProjectId, customProjectStatus);
		}
		return customProjectStatus;
	}
	
	/**
	 * Built-in IDs are ignored silently, with no exception, so callers cannot tell whether a row
	 * was hidden.
	 */
	public void  markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		if (! isStatusBuiltIn(Id)) {
			super.markAsDeleted(ctx, Id, TABLENAME, Columns.PS_STATUS_NAME, false);
		}
	}
	
	/**
	 * Saves only the items whose modified flag is set and skips the name check, so two entries may
	 * end up with the same name.
	 */
	public void update_noDuplicityChecks(AppContext ctx, List<CustomProjectStatus> baseV) throws SQLException, Exception{
		
		for (int i = 0; i < baseV.size(); i++)
		{
			CustomProjectStatus statusTemp;
			if ((statusTemp = baseV.get(i)).isModified())
			{
				update_noDuplicityChecks(ctx, statusTemp);
			}
		}
	}
	
	/**
	 * Runs the name check for each modified item; the first conflict throws and stops the loop,
	 * and items already saved stay saved.
	 */
	public void update(AppContext ctx, List<CustomProjectStatus> baseV) throws SQLException, Exception{
		
		for (int i = 0; i < baseV.size(); i++)
		{
			CustomProjectStatus statusTemp;
			if ((statusTemp = baseV.get(i)).isModified())
			{
				update(ctx, baseV.get(i));
			}
		}
	}
	
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
			// Passes the object's own ID along with the name; a true result means the name is
			// taken and the save is refused.
			if(super.checkNameOnUpdate(ctx, TABLENAME, Columns.PS_STATUS_NAME, ((CustomProjectStatus)(base)).getStatusName(), ((CustomProjectStatus)(base)).getObjectID()))
			{
	   			throw new NameConflictException("Name of Project Status: " + ((CustomProjectStatus)(base)).getStatusName() + " is in use.");
			}
		super.update(ctx, TABLENAME, base);
	}
	/**
	 * Updates the status without checking its name for duplicates.
	 */
	public void update_noDuplicityChecks(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, NameConflictException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Clears the Deleted flag through the base class; it applies to built-in IDs as well.
	 */
	public void  unmarkAsDeleted(AppContext ctx, String Id) throws SQLException, Exception,
											SQLForeignKeyException
	{
		super.unmarkAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Returns only rows whose Deleted flag is false, ordered by Display_Order.
	 */
	public Vector<CustomProjectStatus>  getAllCustomProjectStatuses(AppContext ctx) throws SQLException, Exception
	{
		return getAllCustomProjectStatuses(ctx, true, false);
	}
	
	/**
	 * Same query, but only rows whose Deleted flag is true.
	 */
	public Vector<CustomProjectStatus>  getAllDeletedCustomProjectStatuses(AppContext ctx) throws SQLException, Exception
	{
		return getAllCustomProjectStatuses(ctx, true, true);
	}
	
	/**
	 * With applyDeleted false no Deleted condition is added and every row is returned; rows for
	 * which loadData returns false are skipped.
	 */
	@SuppressWarnings("resource")
	public Vector<CustomProjectStatus> getAllCustomProjectStatuses(AppContext ctx, boolean applyDeleted, boolean deletedFlagValue) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<CustomProjectStatus> result = new Vector<CustomProjectStatus>();
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			CustomProjectStatus status;
			formatter.clear();
			formatter.setView(TABLENAME);
			
			if(applyDeleted)
				formatter.addBooleanWhereField(deletedFlagValue, "Deleted");
			
			formatter.addOrderByField(Columns.PS_DISPLAY_ORDER);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				status = new CustomProjectStatus();
				if (this.loadData(rs, status))
				{
					status.successfulUpdate();
					result.add(status);
				}
			}
		}catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "ProjectStatusesDB", "getAllCustomProjectStatuses", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) 
		{
			log.logp(Level.SEVERE, "ProjectStatusesDB", "getAllCustomProjectStatuses", statementString, ex);
			throw ex;
		}
		finally
		{
			// Close errors are swallowed so that they neither replace the result nor mask an
			// exception already thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			}
			catch (SQLException ex) {};
		}
		return result;
	}

	/**
	 * Returns the statuses keyed by ID; IDs with no matching row are simply absent, and a
	 * collection that checkForValue rejects yields an empty map without querying.
	 */
	@SuppressWarnings("resource")
	public Map<String, CustomProjectStatus> getCustomProjectStatusesByIds(AppContext ctx,
			Collection<String> statusIds) throws SQLException, Exception
	{
		Map<String, CustomProjectStatus> result = new HashMap<>();
		if (!CollectionUtils.checkForValue(statusIds))
			return result;
		
		// IDs are queried in batches of 999
		List<List<String>> statusIdBatches = CollectionUtils.batch(statusIds, 999);
		for (List<String> idBatch : statusIdBatches)
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdSetWhereField(idBatch, "ID");
			final String statementString = formatter.getStatement();
			// Try-with-resources closes the statement and result set after each batch, before the
			// next batch is queried.
			try (Statement s = ctx.getConnection().createStatement();  
					ResultSet rs = s.executeQuery(statementString))
			{
				while (rs.next())
				{
					CustomProjectStatus status = new CustomProjectStatus();
					if (this.loadData(rs, status))
					{
						status.successfulUpdate();
						result.put(status.getObjectID(), status);
					}
				}
			} catch (SQLException ex)
			{
				log.log(Level.SEVERE, "ProjectStatusesDB::getCustomProjectStatusesByIds", ex);
				throw ex;
			}
		}
		
		return result;
	}
	
	/**
	 * applyDeleted true limits the search to live rows; false also matches deleted ones. Only the
	 * first matching row is used, and the statement is logged at INFO.
	 */
	@SuppressWarnings("resource")
	public CustomProjectStatus findCustomProjectStatusByName(AppContext ctx, String statusName, boolean applyDeleted) throws SQLException, Exception
	{
		CustomProjectStatus customProjectStatus = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(statusName, Columns.PS_STATUS_NAME, (short) 1, (short) 4);
			if(applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			log.logp(Level.INFO, "ProjectStatusesDB", "findCustomProjectStatusByName", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				customProjectStatus = new CustomProjectStatus();
				// loadData's return value is ignored here; the loaded and modified flags are set
				// directly instead.
				loadData(rs, customProjectStatus);
				customProjectStatus.setLoaded(true);
				customProjectStatus.setModified(false);
			}
		}catch (SQLException ex)
		{
				log.logp(Level.SEVERE, "ProjectStatusesDB", "findCustomProjectStatusByName", statementString, ex);
				throw ex;
		}
		catch (RuntimeException ex) 
		{
			log.logp(Level.SEVERE, "ProjectStatusesDB", "findCustomProjectStatusByName", statementString, ex);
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
			}
			catch (SQLException ex) {};
		}
		return customProjectStatus;
	}
	
	/**
	 * Plain membership test; IDs outside the six standard values, including null, give false.
	 */
	public boolean isStatusBuiltIn(String id)
	{
		return builtInStatusesS.contains(id);
	}
	
	/**
	 * Loads the project and tells whether its status, looked up in the given map, is active.
	 * @param ctx application context
	 * @param _projectStatusMap statuses by ID
	 * @param projectID project ID
	 * @return is status active or not
	 * @throws SQLException
	 */
	public static boolean isStatusActive(AppContext ctx, Map<String, CustomProjectStatus> _projectStatusMap, String projectID) throws SQLException
	{
		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		
		projectDB.load(ctx, projectID, project);
		String statusID = project.getStatusID();

		CustomProjectStatus statusObj = _projectStatusMap.get(statusID);
		return statusObj.isIsActive();
	}
	
	/**
	 * Passing null makes the overload allocate a new Hashtable.
	 */
	public Map<String, CustomProjectStatus> getCustomProjectStatuses(AppContext ctx) throws SQLException, Exception
	{
		return getCustomProjectStatuses(ctx, null);
	}
	
	
	/**
	 * Reuses the caller's map after clearing it, so statuses removed since the last call do not
	 * remain. Only live rows are loaded, with no ordering, keyed by object ID.
	 */
	@SuppressWarnings("resource")
	public Map<String, CustomProjectStatus> getCustomProjectStatuses(AppContext ctx, Map<String, CustomProjectStatus> projectStatusMap) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		if (projectStatusMap == null)
		{
			projectStatusMap = new Hashtable<String, CustomProjectStatus>();
		}
		else 
			projectStatusMap.clear();
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			CustomProjectStatus status;
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				status = new CustomProjectStatus();
				if (this.loadData(rs, status))
				{
					status.successfulUpdate();
					projectStatusMap.put(status.getObjectID(), status);
				}
			}
		}catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "ProjectStatusesDB", "getCustomProjectStatuses", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) 
		{
			log.logp(Level.SEVERE, "ProjectStatusesDB", "getAllCustomProjectStatuses", statementString, ex);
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
			}
			catch (SQLException ex) {};
		}
		return projectStatusMap;
	}	

	/**
	 * The query text comes from WcStatusDB's helper, given this table and its icon column; the
	 * first column of the first row is returned as the count.
	 */
	public int getAmountOfReferencesToIconURL(AppContext ctx, String iconUrl) throws SQLException
	{
		int count;
		String query = WcStatusDB.getAmountOfReferencesToIconURLQuery(ctx, iconUrl, Columns.PS_ICON_NAME, TABLENAME);
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query))
		{
			rs.next();
			count = JdbcUtility.getInt(rs, 1);
		} catch (SQLException e)
		{
			log.log(Level.SEVERE, "ProjectStatusesDB:getAmountOfReferencesToIconURL", e);
			throw e;
		}

		return count;
	}
	/**
	 * Nothing is added here, so select statements use the formatter's default result fields.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

}
