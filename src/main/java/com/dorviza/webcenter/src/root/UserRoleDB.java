package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Data access for the User_Roles table, which links a user to a role definition. Rows are
 * soft-deleted through their Deleted column; destroy removes them physically.
 */
public class UserRoleDB extends BaseObjectDB<BaseObject>
{
  public static final String TABLENAME = "User_Roles";
  public static final String VIEWNAME = "UserRolesQ";
  public static final String INHERITEDVIEWNAME = "UserInheritedRolesQ";
  public static final String RESOLVEDVIEWNAME = "UserRolesResolvedQ";

  /**
   * Column names in the User_Roles table.
   */
  public class Columns
  {
    /**
     * The foreign key from the User_Roles table, which points to the ID column in the Users table.
     */
    public static final String USER_ID = "User_Id";
    /**
     * The foreign key from the User_Roles table, which points to the ID column in the Role_Definitions table.
     */
    public static final String ROLE_ID = "Role_Id";
  }

  /**
   * Column names from the UserRolesQ view.
   */
  public class ViewColumns
  {
    public static final String UserId = "U_Id";
    public static final String UserDeleted = "U_Deleted";
    public static final String UserLast_Modified = "U_Last_Modified";
    public static final String UserName = "U_UserName";
    public static final String UserPwrd = "U_Pwrd";
    public static final String UserCompany_Id = "U_Company_Id";
    public static final String UserLocation_Id = "U_Location_Id";
    public static final String UserLastName = "U_LastName";
    public static final String UserFirstName = "U_FirstName";
    public static final String UserActiveUntil = "U_Active_Until";
    
    /**
     * The UR_ columns describe the user-role row and the U_ columns the user in the same view row,
     * so one row fills both a User and a UserRole.
     */
    public static final String UserRoleId = "UR_Id";
    public static final String UserRoleDeleted = "UR_Deleted";
    public static final String UserRoleLast_Modified = "UR_Last_Modified";
  }
  
  /**
   * Column names from the UserInheritedRolesQ view.
   */
  public class InheritedViewColumns
  {
    /**
     * The ID of the role in effect. This can point either to the Role_Definitions table as a foreign key
     * or to a known role ID such as "GROUP_MGR".
     */
    public static final String RoleId = "GR_role_id";
    /**
     * The ID of the group associated with the role. Returns null if the row is not associated with
     * a group.
     */
    public static final String GroupId = "GR_group_id";
  }

  /**
   * Column names from the UserRolesResolvedQ view.
   */
  public static class ResolvedViewColumns
  {
    public static final String userID = "URR_userID";
    public static final String isAdmin = "URR_isAdmin";
    public static final String isProjectManager = "URR_isProjectManager";
    public static final String isProjectCreator = "URR_isProjectCreator";
  }

  protected void setupResultFields(SqlSelectFormatter formatter)
  {
    return;
  }
  
  /**
    * Loads in data from the current record in the specified ResultSet.
    * @param rs the ResultSet with the data, assumed to be positioned
    *           at the correct record
    * @return true if the data has been loaded OK, false if not
    */
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
  {
    boolean retval = false;
    // The base class loads the common fields first. The user and role IDs are read only if that
    // succeeds, so a false return leaves them unset.
    retval = super.loadData(rs, object);
    if (retval)
    {
      try
      {
        ((UserRole)object).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
        ((UserRole)object).setRoleDefinitionID(JdbcUtility.getID(rs, Columns.ROLE_ID));

        ((UserRole)object).setLoaded(true);
        ((UserRole)object).setModified(false);
        retval = true;
      }
      catch(SQLException ex)
      {
        // The error is logged and rethrown so the caller still sees it.
        LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadData", ex.getMessage());
        throw ex;
      }
      catch(RuntimeException ex)
      {
        LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    
    return(retval);
  }
  
  /**
   * Loads the data from the ResultSet to a User object.
   * This call is used from UserDB to get all roles defined for the current user. 
   * This method gets the user-associated role data from the UserRolesQ view.
   *  
   * @param rs    ResultSet returned from the query. <b>The implementation must not close the ResultSet!</b>
   * @param jdbcUtil jdbcUtility object
   * @param user the user to which to add the role
   * @throws SQLException
   */
  protected boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, User user) throws SQLException
  {
    boolean retval = false;
    try
    {
      // Fills the user from the U_ columns, then one UserRole from the same row. The user's role
      // list is set to a new one-element Vector, so each call leaves only this row's role on the
      // user.
      user.setObjectID(JdbcUtility.getID(rs, ViewColumns.UserId));
      user.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.UserDeleted));
      user.setModTimeStamp( rs.getTimestamp(ViewColumns.UserLast_Modified) );
      user.setName(JdbcUtility.getString(rs, ViewColumns.UserName));
      user.setPassword(JdbcUtility.getString(rs, ViewColumns.UserPwrd));
      user.setLocationID(JdbcUtility.getID(rs, ViewColumns.UserLocation_Id));
      user.setFirstName(JdbcUtility.getString(rs, ViewColumns.UserFirstName));
      user.setLastName(JdbcUtility.getString(rs, ViewColumns.UserLastName));
      user.setActiveUntilTimestamp( rs.getTimestamp(ViewColumns.UserActiveUntil) );
      
      UserRole userRole = new UserRole();
      // The UserRole argument selects the other overload, so this is not recursion.
      loadDataFromView(rs, jdbcUtil, userRole);
      
      Vector roleList = new Vector();
      roleList.addElement(userRole);
      user.setRoleList(roleList);
      
      retval = true;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }    
    
    return(retval);
  }
  
  /**
   * Loads the data from the ResultSet to a UserRole object.
   * This call is used from UserDB to get all roles defined for the current user. 
   * This method gets the user-associated role data from the UserRolesQ view.
   *  
   * @param rs    ResultSet returned from the query. <b>The implementation must not close the ResultSet!</b>
   * @param jdbcUtil jdbcUtility object
   * @param userRole the UserRole object to fill
   * @throws SQLException
   */
  protected boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, UserRole userRole) throws SQLException
  {
    boolean retval = false;
    try
    {
      userRole.setObjectID(JdbcUtility.getID(rs, ViewColumns.UserRoleId));
      userRole.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.UserRoleDeleted));
      userRole.setModTimeStamp( rs.getTimestamp(ViewColumns.UserRoleLast_Modified) );
      // The role definition ID comes from the view's R_id column. The user ID comes from U_Id, the
      // same value given to the User above.
      userRole.setRoleDefinitionID(JdbcUtility.getString(rs, "R_id"));
      userRole.setUserID(JdbcUtility.getString(rs, ViewColumns.UserId));

      userRole.setLoaded(true);
      userRole.setModified(false);
     
      retval = true;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    
    
    return(retval);
  }
 
  /**
   * Loads the data from the ResultSet to a User object.
   * This call is used from UserDB to get all roles defined for the current user. 
   * This method gets user data only from the UserRolesQ view.
   * 
   * @param rs    ResultSet returned from the query. <b>The implementation must not close the ResultSet!</b>
   * @param jdbcUtil jdbcUtility object
   * @param user the user to which to add the role
   * @throws SQLException
   */
  protected boolean loadDataFromViewUserOnly(ResultSet rs, JdbcUtility jdbcUtil, User user) throws SQLException
  {
    // Reads the same user fields as loadDataFromView but builds no UserRole and leaves the role
    // list as it was.
    boolean retval = false;
    try
    {
      user.setObjectID(JdbcUtility.getID(rs, ViewColumns.UserId));
      user.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.UserDeleted));
      user.setModTimeStamp( rs.getTimestamp(ViewColumns.UserLast_Modified) );
      user.setName(JdbcUtility.getString(rs, ViewColumns.UserName));
      user.setPassword(JdbcUtility.getString(rs, ViewColumns.UserPwrd));
      user.setLocationID(JdbcUtility.getID(rs, ViewColumns.UserLocation_Id));
      user.setFirstName(JdbcUtility.getString(rs, ViewColumns.UserFirstName));
      user.setLastName(JdbcUtility.getString(rs, ViewColumns.UserLastName));
      user.setActiveUntilTimestamp( rs.getTimestamp(ViewColumns.UserActiveUntil) );
      
      retval = true;
    }
    catch (SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadDataFromViewUserOnly", ex.getMessage());
      throw ex;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "loadDataFromViewUserOnly", ex.getMessage());
      throw ex;
    }    
    
    return(retval);
  }
  
  /**
    * Loads the data with the specified ID into the given user role object.
    * @param ctx the connection
    * @param Id The object id
    * @param object the user role object to load in
    */
  public boolean load(AppContext ctx, String Id, BaseObject object) throws SQLException
  {
    return super.load(ctx, TABLENAME, Id, object);
  }

  /**
   * Finds a user in a role.
   * 
   * @param ctx     Connection object.
   * @param userId  User ID
   * @param roleId  Role ID
   * @param applyDeletedFlag    If true, then ignore records marked as deleted, 
   *              otherwise include them in the results.
   * @return the UserRole object
   * @throws SQLException
   */
  public UserRole findUserInRole(AppContext ctx, String userId, String roleId, boolean applyDeletedFlag) throws SQLException
  {
    // Returns null when no row matches. If several rows match, only the first is loaded.
    UserRole userRole = null;
    String statementString = "";
    ResultSet     rs = null;
    Statement     s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
    
      formatter.addStringWhereField(userId, Columns.USER_ID, (short) 1, (short) -1);
      formatter.addStringWhereField(roleId, Columns.ROLE_ID, (short) 1, (short) -1);

      // When applyDeletedFlag is false, soft-deleted rows can be returned, which insert relies on
      // to find them.
      if (applyDeletedFlag)
      {
        formatter.addBooleanWhereField(false, "Deleted");
      }

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery( statementString );
    
      if (  rs.next() )
      {
        userRole = new UserRole();
        loadData(rs, userRole);

        // Set here whatever loadData returned, so a found row always comes back marked loaded and
        // unmodified.
        userRole.setLoaded(true);
        userRole.setModified(false);
      }
    } 
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "findUserInRole", statementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "UserRoleDB", "findUserInRole", statementString, ex);
      throw ex;
    }
    finally
    {
      // Close failures are swallowed so they cannot replace the query result or an exception
      // already in flight.
      try 
      {
        if (rs != null) rs.close();
        if (s != null) s.close();
      } 
      catch (SQLException e) 
      {
      }
    }
    return userRole;
  }
  
  /**
   * Writes only the user ID, role ID and Deleted flag. These must match the Columns names that
   * loadData reads back.
   */
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    formatter.addIdField        ( Columns.USER_ID, ((UserRole)object).getUserID() );
    formatter.addIdField        ( Columns.ROLE_ID, ((UserRole)object).getRoleDefinitionID() );
    
    formatter.addBooleanField   ( "Deleted", ((UserRole)object).isDeleted() );    
  }
    
  /**
   * Updates the data for the specified UserRole object in the database.
   * @param ctx the connection
   * @param object The UserRole object with data to update
   */
  public void update(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, object);
  }  
  
  
  /**
   * Adds a user-role association without duplicates. An active duplicate throws. A soft-deleted
   * match is revived instead of inserting a second row.
   */
  public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception
  {
    String         userId = ((UserRole)object).getUserID();
    String         roleId = ((UserRole)object).getRoleDefinitionID();
    UserRole    existUserRole = new UserRole();

    // Verify that this is not a duplicate entry for the user.
    existUserRole = findUserInRole(ctx, userId, roleId, false);
    if ( existUserRole != null)
    {
      if ( !existUserRole.isDeleted() )
        throw new Exception( "User ID " + userId + " is already a member of the role ID " + roleId );
      else
      {
          // The user to role association is already there.  It just needs
          // to be undeleted.  
          unmarkAsDeleted( ctx, existUserRole.getObjectID(), TABLENAME);
          // The passed Id is discarded. The object is cleared and reloaded from the revived row,
          // so the caller gets that row's ID and stored values.
          Id = existUserRole.getObjectID();
          
          ((UserRole)object).clear();
          load(ctx, Id, object);
      }
    }
    else
    {
      super.insert(ctx, TABLENAME, Id, object);       
    }
  }

  /**
   * Marks as deleted in the database the specified role to user association.
   * The ADMIN, CADX, CLEANUP and WORKFLOW users cannot be removed from a role.
   * @param ctx The connection object.
   * @param Id The object id
   */
  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
  {
    // Loads the association and then its user, so an unknown Id fails here before anything is
    // marked. The name checks ignore case, so "admin" or "Workflow" are blocked too.
    UserRole userRole = new UserRole();
    load(ctx, Id, userRole);

    User user = new User();
    UserDB userDB = new UserDB();
    userDB.load(ctx, userRole.getUserID(), user);
    if ( user.getName().compareToIgnoreCase("ADMIN") == 0 )
    {
      throw new Exception("Cannot delete ADMIN user from the Role");
    }
    else if ( user.getName().compareToIgnoreCase("CADX") == 0 )
    {
      throw new Exception("Cannot delete CADX user from the Role");
    }
    else if ( user.getName().compareToIgnoreCase("CLEANUP") == 0 )
    {
      throw new Exception("Cannot delete CLEANUP user from the Role");
    }
    else if ( user.getName().compareToIgnoreCase("WORKFLOW") == 0 )
    {
      throw new Exception("Cannot delete WORKFLOW user from the Role");
    }

    // And mark it as deleted.
    super.markAsDeleted(ctx, Id, TABLENAME, null, false);
  }

  /**
    * Physically removes the specified user to role object from the database.
    * @param ctx The connection object.
    * @param Id The object id
    */
  public void destroy(AppContext ctx, String Id) throws SQLException
  {
    // Unlike markAsDeleted, this does not check for the protected ADMIN, CADX, CLEANUP and
    // WORKFLOW users.
    super.destroy(ctx, Id, TABLENAME);
  }

  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {

    
  }
}
