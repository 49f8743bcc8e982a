package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access for the manager group visibility relation. Reads by user or group go through the
 * view VIEWNAME, while writes and load by ID use the table TABLENAME.
 */
public class MgrGroupVisDB extends BaseObjectDB<BaseObject> {
	
    private static final Logger _logger = LogMgr.getLogger(MgrGroupVisDB.class);
	public static final String TABLENAME = "managers_group_visibility";
	public static final String VIEWNAME = "Managers_Group_VisibilityQ";
	
	public class Columns {
		public static final String USER_ID = "User_ID";
		public static final String GROUP_ID = "Group_ID";
	}
	
	public class ViewColumns {
		public static final String Max_ID = "max_id";
		public static final String User_ID = "user_id";
		public static final String UserName = "username";
		public static final String LastName = "lastname";
		public static final String FirstName = "firstname";
		public static final String Group_ID = "group_id";
		public static final String GroupName = "groupname";
		public static final String GroupIsRole = "is_role";
		public static final String VisType = "vis_type";
	}

	/** Setup result fields for Select Stmt */
	
	protected void setupResultFields(SqlSelectFormatter formatter) {
		// default behavior = Select * 
	}
	
	/** Load BaseObject data from a ResultSet.
	 *  @param rs A ResultSet filled with data.
	 *  @param mgrGroupVis A BaseObject to be populated.
	 *  @return TRUE=Load was successful
	 *          FALSE=Load was not successful or rs not at correct row position.
	 */
	protected boolean loadData(ResultSet rs, BaseObject mgrGroupVis) throws SQLException {
		boolean retval = false;
		
		// Subclass fields are filled only when the base load succeeds. A false result from the
		// base is passed on unchanged.
		retval = super.loadData(rs, mgrGroupVis);
		if (retval)
		{
			// The argument must be a MgrGroupVis; any other BaseObject raises ClassCastException,
			// which is logged and rethrown. JDBC matches column labels case-insensitively, so
			// "User_ID" also finds the view's "user_id". The row must still carry the view columns
			// such as username, is_role and vis_type.
			try
			{	        
		        ((MgrGroupVis)mgrGroupVis).setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
		        ((MgrGroupVis)mgrGroupVis).setUserName(JdbcUtility.getString(rs, ViewColumns.UserName));
		        ((MgrGroupVis)mgrGroupVis).setUserLastName(JdbcUtility.getString(rs, ViewColumns.LastName));
		        ((MgrGroupVis)mgrGroupVis).setUserFirstName(JdbcUtility.getString(rs, ViewColumns.FirstName));
		        ((MgrGroupVis)mgrGroupVis).setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
		        ((MgrGroupVis)mgrGroupVis).setGroupName(JdbcUtility.getString(rs, ViewColumns.GroupName));
		        ((MgrGroupVis)mgrGroupVis).setIsRole(JdbcUtility.getBoolean(rs, ViewColumns.GroupIsRole));
		        ((MgrGroupVis)mgrGroupVis).setVisType(JdbcUtility.getInt(rs, ViewColumns.VisType));

				retval = true;
			}
			catch (SQLException ex)
			{
                _logger.log(Level.SEVERE, "MgrGroupVisDB:load", ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
                _logger.log(Level.SEVERE, "MgrGroupVisDB:load", ex);
				throw ex;
			}		
		}
		return retval;
	}
	
	/** Load data from a joined user/group view row into a MgrGroupVis.
	 *  @param rs A ResultSet filled with data.
	 *  @param mgrGroupVis MgrGroupVis object to be populated.
	 */
	public boolean loadDataFromView(ResultSet rs, MgrGroupVis mgrGroupVis) throws Exception {
		boolean retval = false;

		try
		{	        
			// Expects a joined row with the U_ and G_ column aliases plus vis_type. is_role is not
			// read and the base fields are not loaded, so object ID and state keep their current
			// values.
			mgrGroupVis.setUserID(JdbcUtility.getString(rs, "U_Id"));
			mgrGroupVis.setUserName(JdbcUtility.getString(rs, "U_UserName"));
			mgrGroupVis.setUserLastName(JdbcUtility.getString(rs, "U_LastName"));
			mgrGroupVis.setUserFirstName(JdbcUtility.getString(rs, "U_FirstName"));
			mgrGroupVis.setGroupID(JdbcUtility.getString(rs, "G_Id"));
			mgrGroupVis.setGroupName(JdbcUtility.getString(rs, "G_GroupName"));
			mgrGroupVis.setVisType(JdbcUtility.getInt(rs, ViewColumns.VisType));

			retval = true;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "MgrGroupVisDB:loadDataFromView", ex);
			throw ex;
		}
		
		return retval;
	}	
	/** Load a MgrGroupVis.
	 *  @param ctx Application environment object.
	 *  @param Id ID of mgrGroupVis.
	 *  @param base MgrGroupVis object to be loaded.
	 */	
	public void load(AppContext ctx, String Id, MgrGroupVis base) throws SQLException, Exception {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();  
		formatter.clear();
		// Reads the raw table only to get the two IDs. User and group details are then loaded
		// through their own DB classes.
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(Id, "ID", (short) 1);
		
		/* execute Select statement */
		try ( Statement s = ctx.getConnection().createStatement();
	    	  ResultSet rs = s.executeQuery(formatter.getStatement());)
	    {
			// When no row matches the ID, base is left untouched and no exception is raised.
			if (rs.next())
			{
				String userId = JdbcUtility.getString(rs, Columns.USER_ID);
				String groupId = JdbcUtility.getString(rs, Columns.GROUP_ID);
				
				/* Get associated User object corresponding to the current managers Group vis relation */
				User user = null;
				// An ID that fails the ID format check is not loaded, and null is passed on for
				// that side of the relation.
				if(IdGenerator.isIDFormat(userId)) {
					UserDB userDB = new UserDB();
					user = new User();
					userDB.load(ctx, userId, user);					
				}
				
				/* Get associated Group object corresponding to the current managers Group vis relation */
				
				Group group = null;
				if(IdGenerator.isIDFormat(groupId)) {
					GroupDB groupDB = new GroupDB();
					group = new Group();
					groupDB.load(ctx, groupId, group);
				}
				
				base.fillFromUserAndGroup(user, group);
				// Marks base as matching the database after it was filled from the loaded user and
				// group.
				base.successfulUpdate();
			}
	    }
	}
	
	/** Load all groups for a specified user - i.e. groups the manager has visibility on.
	 *  @param ctx Application environment object.
	 *  @param userId ID of User
	 *  @param groupList list of groups with mgr vis. for the user ordered by name.
	 *  @param filterList list with filter criterias.
	 *  @throws SQLException
	 */	
	public boolean loadByUserID(AppContext ctx, String userId, List<MgrGroupVis> groupList, List<Criteria> filterList) throws SQLException {
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try
		{		
			/* create query */
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			
			/* if also user should be filtered */
			if(filterList != null && filterList.size()>0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			/* which rows */
			formatter.addIdWhereField(userId, ViewColumns.User_ID, (short)1);
			// Adds the condition on vis_type with value 2; the same condition is used in
			// loadByGroupID.
			formatter.addIntWhereField(2, ViewColumns.VisType, (short)1, (short)-1);
			/* only rows that are not marked as deleted */
			formatter.addBooleanWhereField(false, "Deleted");
			/* order*/
			formatter.addOrderByField(ViewColumns.GroupName, (short)4);
						
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			/* fill groupList */
			MgrGroupVis element = null;
			
			while(rs.next())
			{
				element = new MgrGroupVis();
				// Rows for which loadData returns false are skipped without error.
				if(true == loadData(rs, element))
				{
					element.successfulUpdate();
					groupList.add(element);
				}
			}			
			/* only return true if something found */
			if(groupList.size()>0) {retval = true;}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "MgrGroupVisDB", "loadByUserID", statementString, ex);
			throw ex;
		}
		finally
		{
			// Errors while closing are dropped so they cannot replace an exception already being
			// thrown.
			try
            {
                if (rs != null) { rs.close(); }
                if (s != null) { s.close();}
            }
            catch (java.sql.SQLException sqle)
            {
            }
		}
		return retval;
	}
	
	/** Load all users for a specified group - i.e User-details with Manager vis for particular group.
	 *  @param ctx Application environment object.
	 *  @param groupId ID of Group
	 *  @param userList list of users with mgr vis. to the groups ordered by name.
	 *  @param filterList vector with filter criterias.
	 *  @throws SQLException
	 */	
	public boolean loadByGroupID(AppContext ctx, String groupId, Vector<MgrGroupVis> userList, Vector<Criteria> filterList) throws SQLException, Exception {
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try
		{		
			/* create query */
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			
			/* if also user should be filtered */
			if(filterList != null && filterList.size()>0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			/* which rows */
			formatter.addIdWhereField(groupId, ViewColumns.Group_ID, (short)1);
			formatter.addIntWhereField(2, ViewColumns.VisType, (short)1, (short)-1);
			/* only rows that are not marked as deleted */
			formatter.addBooleanWhereField(false, "Deleted");
			/* order*/
			formatter.addOrderByField(ViewColumns.LastName, (short)4);
						
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			/* fill userList-Vector */
			MgrGroupVis element = null;
			while(rs.next())
			{
				element = new MgrGroupVis();
				if(true == loadData(rs, element))
				{
					element.successfulUpdate();
					userList.addElement(element);
				}
			}			
			/* only return true if something found */
			if(userList.size()>0) {retval = true;}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "MgrGroupVisDB", "loadByGroupID", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "MgrGroupVisDB", "loadByGroupID", statementString, ex);
			throw ex;
		}
		finally
		{
			try
            {
                if (rs != null) { rs.close(); }
                if (s != null) { s.close();}
            }
            catch (java.sql.SQLException sqle)
            {
            }
		}
		return retval;
	}
	
	/** find MGR relation record for a specified user and group Id.
	 *  @param ctx Application environment object.
	 *  @param userId ID of User
	 *  @param groupId ID of Group
	 *  @param applyDeletedFlag If false, record will be found regardless of deleted status
	 *  @return mgrGroupVis found MGR vis record
	 *  @throws SQLException
	 */
	public MgrGroupVis findMgrGroupVisRecord(AppContext ctx, String userId, String groupId, boolean applyDeletedFlag) throws SQLException, Exception
	{
		MgrGroupVis mgrGroupVis = null;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try
		{			
			/* create query */
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			
			/* which rows */
			formatter.addStringWhereField(userId, Columns.USER_ID, (short)1, (short)-1);
			formatter.addStringWhereField(groupId, Columns.GROUP_ID, (short)1, (short)-1);
			
			// With false, deleted rows are found too; insert relies on this to revive a deleted
			// relation instead of adding a second row.
			if (applyDeletedFlag)
			{
				/* only rows that are not marked as deleted */
				formatter.addBooleanWhereField(false, "Deleted");
			}
							
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if(rs.next())
			{
				mgrGroupVis  = new MgrGroupVis();
				// The result of loadData is ignored, so the object is marked loaded and unmodified
				// in any case.
				loadData(rs, mgrGroupVis);
				mgrGroupVis.setLoaded(true);
				mgrGroupVis.setModified(false);
			}
		}
		catch (SQLException ex)
		{            
			_logger.logp(Level.SEVERE, "MgrGroupVisDB", "findMgrGroupVisRecord", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{            
			_logger.logp(Level.SEVERE, "MgrGroupVisDB", "findMgrGroupVisRecord", statementString, ex);
			throw ex;
		}
		finally
		{
			try
            {
                if (rs != null) { rs.close(); }
                if (s != null) { s.close();}
            }
            catch (java.sql.SQLException sqle)
            {
            }
		}
		return mgrGroupVis;
	}
	
	/** Fill all parameters for update into property table. 
	 *  @param object object collects all the properties for saving into database.
	 *  @param formatter the formatter internally builds the query and converts
	 * 			a DateTime object into db specific format.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {	
		// Only the two IDs and the Deleted flag are written. Names, is_role and vis_type are not
		// saved by this class.
		formatter.addIdField(Columns.USER_ID, ((MgrGroupVis)object).getUserID());
		formatter.addIdField(Columns.GROUP_ID, ((MgrGroupVis)object).getGroupID());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}
	
	/** Update manager details. 
	 *  @param ctx Application environment object.
	 *  @param base Manager details to be saved in DB.
	 *  @throws SQLException
	 *  @throws Exception
	 */
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		
		super.update(ctx, TABLENAME, base);
	}
	
	/** Insert new manager details. 
	 *  @param ctx Application environment object.
	 *  @param base Manager details to be saved in DB.
	 *  @throws SQLException
	 *  @throws Exception
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		
		String userId = ((MgrGroupVis)base).getUserID();	
		String groupId = ((MgrGroupVis)base).getGroupID();
		
		// Rejects only an empty group ID; a null group ID passes this check.
		if(groupId != null && groupId.length() == 0) { 
			throw new Exception("Trying to save group with ID == \"\" into database!");
		}
		
		MgrGroupVis existMgrGroupVis = new MgrGroupVis();
		
		// Finds the record whether or not it is deleted. The object created above is always
		// replaced by this result, which may be null.
		existMgrGroupVis = this.findMgrGroupVisRecord(ctx, userId, groupId, false);
		if (existMgrGroupVis != null) {
			// A deleted relation is revived in place. Id switches to the existing row's ID, and
			// base is cleared and reloaded from that row, so the caller's field values are
			// replaced.
			if(existMgrGroupVis.isDeleted()) {
				/* record exists but is deleted: remove deleted-flag and make the group visible for this user again */
				this.unmarkAsDeleted(ctx, existMgrGroupVis.getObjectID(), "managers_group_visibility");
				Id = existMgrGroupVis.getObjectID();
				(base).clear();
				this.load(ctx, Id, ((MgrGroupVis) base));
			} else {
				// An active relation for the same user and group is never inserted twice.
				throw new Exception("The group " + groupId + " is already visible for the manager " + userId);
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
		
	}
	
	/** Mark assignment of group to manager as deleted. 
	 *  @param ctx Application environment object.
	 *  @param Id
	 *  @throws SQLException
	 *  @throws Exception
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}
	
	/** Delete the current manager group record from database.
	 *  @param ctx Application environment object.
	 *  @param Id ID of MGR visibility relation which should be removed.
	 *  @throws SQLException
	 *  @throws Exception
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{		
		destroy(ctx, Id, TABLENAME);
	}
	
	/**
	 * Implementation of saveSubitems method.. Do nothing here!
	 */
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception{
		
	}
	
}
