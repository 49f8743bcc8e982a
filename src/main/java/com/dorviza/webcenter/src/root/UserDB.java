/*
 * Maps users between the Users table, the company_userQ and ADMIN_USERS views and User, UserView,
 * Location and Company objects, and answers role, group, project-ownership and user-count
 * questions. Most queries take the context's SqlSelectFormatter, clear it, add view, fields and
 * conditions, render it with getStatement, run it on the context connection and copy rows through
 * loadData (raw table columns) or loadDataFromView (prefixed view columns). Because each builder
 * clears the formatter first, nested pieces are rendered to text and then spliced into WITH, UNION
 * or NOT EXISTS clauses. Writes go through the setupData and saveSubitems overrides, guarded by
 * insert, update and the delete methods.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.exceptions.IncompleteObjectException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.permission.RolePermission;
import com.dorviza.webcenter.security.PasswordHashingUtility;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AvatarType;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access class for User rows; destroy removes a row outright after reference checks, while
 * markAsDeleted and markAsDeletedForce only flag the user and its dependent rows as deleted.
 */
public class UserDB extends BaseObjectDB<User> implements IDestroy
{
  private static final Logger _logger = LogMgr.getLogger(UserDB.class);

  public final static String TABLENAME= "Users";
  /**
   * View combining each user with location, company and owner data; its column names are the
   * prefixed ones listed in ViewColumns, which loadDataFromView and loadOwnerUserFromView read.
   */
  public final static String VIEWNAME= "company_userQ";
  /**
   * isAdmin and getAdminUserIDs treat any row of this view whose U_Id matches as an administrator,
   * without looking at further columns.
   */
  public final static String ADMIN_USERS_VIEWNAME = "ADMIN_USERS";

  /**
   * Raw column names of the Users table, read by loadData and written by setupData; queries
   * against company_userQ must use ViewColumns instead.
   */
  public class Columns
  {
    public final static String ID                   = "Id";
    public final static String NAME                 = "UserName";
    /**
     * Stores the digest produced in setupPassword, never the clear password; checking it needs
     * HASH_VERSION to pick the hashing scheme and USER_KEY as the salt.
     */
    public final static String PASSWORD             = "Pwrd";
    public final static String HASH_VERSION         = "Hash_Version";
    public final static String LOCATION_ID          = "Location_Id";
    public final static String FIRST_NAME           = "FirstName";
    public final static String LAST_NAME            = "LastName";
    public final static String EMAIL                = "Email";
    public final static String PHONE_NUMBER         = "PhoneNumber";
    public final static String MOBILE_NUMBER        = "MobileNumber";
    public final static String FUNCTION             = "UserFunction";
    public final static String ACTIVE_UNTIL         = "Active_Until";
    public final static String AUTODEACAFTERACTIVATION = "AutoDeacAfterActivation";
    /**
     * Holds the per-user salt written by setupPassword, or a 40-character random key when
     * setupData sees the value "random" here.
     */
    public final static String USER_KEY             = "User_key";
    public final static String GUARANTEED_ACCESS_KEY = "guaranteed_access";
    public final static String MAX_SESSIONS         = "MaxSessions";
    public final static String PWRD_FORCED_EXPIRED  = "Pwrd_Forced_Expired";
    public final static String PWRD_LAST_MOD        = "Pwrd_Last_Modified";
    public final static String LDAP_USER            = "LDAP_user";
    public final static String TASK_TYPE_CREATOR    = "Task_Type_Creator";
    public final static String USER_CREATOR         = "User_Creator";
    public final static String OWNER_ID             = "Owner_Id";
    public final static String N_CONSECUTIVE_FAILED_LOGINS = "N_Consecutive_Failed_Logins";
    public final static String CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE = "Cons_Fail_Logins_Blocked_Date";
    public final static String REGISTERED_USER      = "Registered_User";
    public final static String AVATAR_FILENAME      = "Avatar_Filename";

    public class WhereOnly
    {
      /**
       * Usable only in WHERE clauses: evaluates to 1 when Active_Until is null or later than now,
       * so comparing it with true selects active users and with false selects expired ones.
       */
      public final static String IS_ACTIVE      = "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END";
    }

  };

  /**
   * Column names of company_userQ: U_ for the user, C_ and L_ for company and location, O_ for the
   * owning user; loadDataFromView reads them, optionally behind a prefix.
   */
  public class ViewColumns
  {
    public final static String User_Id                    = "U_Id";
    public final static String Deleted                    = "U_Deleted";
    public final static String Last_Modified              = "U_Last_Modified";
    public final static String Name                       = "U_UserName";
    public final static String Pwrd                       = "U_Pwrd";
    public final static String Location_Id                = "U_Location_Id";
    public final static String LastName                   = "U_LastName";
    public final static String FirstName                  = "U_FirstName";
    public final static String Email                      = "U_Email";
    public final static String PhoneNumber                = "U_PhoneNumber";
    public final static String MobileNumber               = "U_MobileNumber";
    public final static String Function                   = "U_Function";
    public final static String ACTIVE_UNTIL               = "U_Active_Until";
    public final static String Guaranteed_access          = "U_Guaranteed_Access";
    public final static String REGISTERED_USER            = "U_Registered_User";
    public final static String AVATAR_FILENAME            = "U_Avatar_Filename";

    public final static String LegalName                  = "C_LegalName";
    public final static String CompanyName                = "C_CompanyName";
    public final static String CompanyID                  = "C_Id";
    public final static String LocationName               = "L_LocationName";
    public final static String LocationID                 = "L_Id";

    public final static String Pwrd_Forced_Expired        = "U_Pwrd_Forced_Expired";
    public final static String Pwrd_Last_Mod              = "U_Pwrd_Last_Modified";
    public final static String LDAP_USER                  = "U_LDAP_user";
    public final static String TASK_TYPE_CREATOR          = "U_Task_Type_Creator";
    public final static String UserCreator                = "U_User_Creator";
    public final static String Owner_Id                   = "U_Owner_Id";
    public final static String N_Consecutive_Failed_Logins = "U_N_Consecutive_Failed_Logins";
    public final static String Consecutive_Failed_Logins_User_Blocked_Date = "U_Cons_Fail_Logins_Block_Date";
    public final static String MAX_SESSIONS               = "U_MaxSessions";
    
    
    /**
     * Read into a separate owner User by loadOwnerUserFromView and by the UserView overload of
     * loadDataFromView.
     */
    public final static String OwnerID                     = "O_Id";
    public final static String OwnerDeleted                = "O_Deleted";
    public final static String OwnerName                   = "O_UserName";
    public final static String OwnerLastName               = "O_LastName";
    public final static String OwnerFirstName              = "O_FirstName";
    public final static String OwnerActiveUntil            = "O_Active_Until";
    public final static String OwnerRegisteredUser          = "O_Registered_User";

    public class WhereOnly
    {
      /**
       * Same active test as Columns.WhereOnly.IS_ACTIVE, but against the view's U_Active_Until
       * column.
       */
      public final static String IS_ACTIVE      = "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END";
    }
    

  };
  
  /**
   * Integer sort keys; each ascending key is followed by its reversed variant.
   */
  public class SortingOptions
  {
    public final static int USERNAME                    = 1;
    public final static int USERNAMEREVERSED            = 2;
    public final static int USERLASTNAME                = 3;
    public final static int USERLASTNAMEREVERSED        = 4;
  };
  

  @Override
  protected String tableName()
  {
     return TABLENAME;
  };

  @Override
  protected User makeItem()
  {
     return new User();
  };

  /**
   * Overload that leaves out the extra columns, matching loadDataFromView(rs, user).
   */
  public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct)
  {
		setupViewResultFields(formatter, setDistinct, false);
  }
  
  /**
   * Adds no fields of its own; callers that use it before loadData add none either and then read
   * table columns by name.
   */
  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
      // dummy
  };

  /**
   * Selects the U_ view columns that loadDataFromView(rs, user, loadExtraData) reads. The same
   * loadExtraData value must be used on both sides: loading extra data from a query set up without
   * it asks the result set for columns it does not have, which JDBC reports as an SQLException.
   */
  public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct, boolean loadExtraData)
  {
    formatter.setDistinct(setDistinct);
    formatter.addResultField(ViewColumns.User_Id);
    formatter.addResultField(ViewColumns.Deleted);
    formatter.addResultField(ViewColumns.Last_Modified);
    formatter.addResultField(ViewColumns.Name);
    formatter.addResultField(ViewColumns.Location_Id);
    formatter.addResultField(ViewColumns.LastName);
    formatter.addResultField(ViewColumns.FirstName);
    formatter.addResultField(ViewColumns.Email);
    formatter.addResultField(ViewColumns.PhoneNumber);
    formatter.addResultField(ViewColumns.MobileNumber);
    formatter.addResultField(ViewColumns.Function);
    formatter.addResultField(ViewColumns.Guaranteed_access);
    formatter.addResultField(ViewColumns.ACTIVE_UNTIL);
    formatter.addResultField(ViewColumns.REGISTERED_USER);
    formatter.addResultField(ViewColumns.AVATAR_FILENAME);

    // These seven columns are exactly the ones loadDataFromView reads under its own loadExtraData
    // branch.
    if (loadExtraData)
    {
      formatter.addResultField(ViewColumns.LDAP_USER);
      formatter.addResultField(ViewColumns.TASK_TYPE_CREATOR);
      formatter.addResultField(ViewColumns.UserCreator);
      formatter.addResultField(ViewColumns.Owner_Id);
      formatter.addResultField(ViewColumns.N_Consecutive_Failed_Logins);
      formatter.addResultField(ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date);
      formatter.addResultField(ViewColumns.MAX_SESSIONS);
    }
  }

  /**
   * Selects Users table columns, qualified by view plus a dot when view is given, under aliases
   * made of prefix and the view column name, so a joined query can load a user with
   * loadDataFromView(rs, user, loadExtraData, prefix). Example: view "Mgr" and prefix "X_" select
   * Mgr.UserName as X_U_UserName, which loadDataFromView reads as prefix + ViewColumns.Name.
   */
  public static void setupResultFields(SqlSelectFormatter formatter, boolean loadExtraData, String prefix, String view)
  {
    // A null or empty view leaves column names unqualified, which the database rejects as
    // ambiguous if the query joins another table with the same column names.
    String viewprefix = (view!= null && view.length() > 0)  ? view + "." : "";

    formatter.addResultField(viewprefix + "ID", prefix + ViewColumns.User_Id);
    formatter.addResultField(viewprefix + "Deleted", prefix + ViewColumns.Deleted);
    formatter.addResultField(viewprefix + "last_modified", prefix + ViewColumns.Last_Modified);
    formatter.addResultField(viewprefix + Columns.NAME, prefix + ViewColumns.Name);
    formatter.addResultField(viewprefix + Columns.LOCATION_ID, prefix + ViewColumns.Location_Id);
    formatter.addResultField(viewprefix + Columns.LAST_NAME, prefix + ViewColumns.LastName);
    formatter.addResultField(viewprefix + Columns.FIRST_NAME, prefix + ViewColumns.FirstName);
    formatter.addResultField(viewprefix + Columns.EMAIL, prefix + ViewColumns.Email);
    formatter.addResultField(viewprefix + Columns.PHONE_NUMBER, prefix + ViewColumns.PhoneNumber);
    formatter.addResultField(viewprefix + Columns.MOBILE_NUMBER, prefix + ViewColumns.MobileNumber);
    formatter.addResultField(viewprefix + Columns.FUNCTION, prefix + ViewColumns.Function);
    formatter.addResultField(viewprefix + Columns.GUARANTEED_ACCESS_KEY, prefix + ViewColumns.Guaranteed_access);
    formatter.addResultField(viewprefix + Columns.ACTIVE_UNTIL, prefix + ViewColumns.ACTIVE_UNTIL);
    formatter.addResultField(viewprefix + Columns.REGISTERED_USER, prefix + ViewColumns.REGISTERED_USER);
    formatter.addResultField(viewprefix + Columns.AVATAR_FILENAME, prefix + ViewColumns.AVATAR_FILENAME);

    if (loadExtraData)
    {
      formatter.addResultField(viewprefix + Columns.LDAP_USER, prefix + ViewColumns.LDAP_USER);
      formatter.addResultField(viewprefix + Columns.TASK_TYPE_CREATOR, prefix + ViewColumns.TASK_TYPE_CREATOR);
      formatter.addResultField(viewprefix + Columns.USER_CREATOR, prefix + ViewColumns.UserCreator);
      formatter.addResultField(viewprefix + Columns.OWNER_ID, prefix + ViewColumns.Owner_Id);
      formatter.addResultField(viewprefix + Columns.N_CONSECUTIVE_FAILED_LOGINS, prefix + ViewColumns.N_Consecutive_Failed_Logins);
      formatter.addResultField(viewprefix + Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE, prefix + ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date);
      formatter.addResultField(viewprefix + Columns.MAX_SESSIONS, prefix + ViewColumns.MAX_SESSIONS);
    }
  }

  /**
   * Fills userO from a raw Users row, but only when super.loadData returns true; otherwise false
   * is returned and none of the fields below are set. Every column is looked up by name, so the
   * query must select the whole row, including the password-expiry and auto-deactivation columns
   * that the view loaders skip. Neither the password digest nor the salt is copied.
   */
  @Override
  public boolean loadData(ResultSet rs, User userO) throws SQLException
  {
    boolean retval= false;
    retval= super.loadData(rs, userO);
    if (retval)
    {
      try
      {
        userO.setObjectID(JdbcUtility.getID(rs, Columns.ID));
        userO.setName(JdbcUtility.getString(rs, Columns.NAME));
        userO.setLocationID(JdbcUtility.getID(rs, Columns.LOCATION_ID));
        userO.setFirstName(JdbcUtility.getString(rs, Columns.FIRST_NAME));
        userO.setLastName(JdbcUtility.getString(rs, Columns.LAST_NAME));
        userO.setEmail(JdbcUtility.getString(rs, Columns.EMAIL));
        userO.setPhoneNumber(JdbcUtility.getString(rs, Columns.PHONE_NUMBER));
        userO.setMobileNumber(JdbcUtility.getString(rs, Columns.MOBILE_NUMBER));
        userO.setFunction(JdbcUtility.getString(rs, Columns.FUNCTION));
        userO.setActiveUntilTimestamp(rs.getTimestamp(Columns.ACTIVE_UNTIL));
        userO.setIsRegisteredUser(JdbcUtility.getBoolean(rs, Columns.REGISTERED_USER));
        userO.setPasswordForcedExpired(JdbcUtility.getBoolean(rs, Columns.PWRD_FORCED_EXPIRED));
        userO.setPasswordLastModifiedDate(rs.getTimestamp(Columns.PWRD_LAST_MOD));
        userO.setGuaranteedAccessValue(JdbcUtility.getBoolean(rs, Columns.GUARANTEED_ACCESS_KEY));
        userO.setMaxSessions(JdbcUtility.getInt(rs, Columns.MAX_SESSIONS));
        userO.setLDAPUser(JdbcUtility.getBoolean(rs, Columns.LDAP_USER));
        userO.setCanCreateTaskType(JdbcUtility.getBoolean(rs, Columns.TASK_TYPE_CREATOR));
        userO.setCanCreateUser(JdbcUtility.getBoolean(rs, Columns.USER_CREATOR));
        userO.setOwnerID(JdbcUtility.getID(rs, Columns.OWNER_ID));
        userO.setNumConsecutiveFailedLogins(JdbcUtility.getInt(rs, Columns.N_CONSECUTIVE_FAILED_LOGINS));
        userO.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE));
        userO.setAutomaticallyDeactivateAfterReactivation(JdbcUtility.getInt(rs,Columns.AUTODEACAFTERACTIVATION));
        userO.setAvatarFilename(JdbcUtility.getString(rs, Columns.AVATAR_FILENAME));

        retval = true;
      }
      catch (SQLException ex)
      {
        // Both catch blocks log and rethrow the same exception, so callers still see the failure
        // while the log keeps its message.
        _logger.logp(Level.SEVERE, "UserDB", "loadData", ex.getMessage());
        throw ex;
      }
      catch ( RuntimeException ex )
      {
        _logger.logp( Level.SEVERE, "UserDB", "loadData", ex.getMessage() );
        throw ex;
      }

    }
    return retval;
  }

  /**
   * Overload with neither extra columns nor prefix; pairs with setupViewResultFields(formatter,
   * distinct).
   */
  public boolean loadDataFromView(ResultSet rs, User user)  throws SQLException
  {
    return loadDataFromView(rs, user, false);
  }

  public boolean loadDataFromView(ResultSet rs, User user, boolean loadExtraData)  throws SQLException
  {
    return loadDataFromView(rs, user, loadExtraData, "");
  }

  /**
   * Builds a RolePermission for each registered, non-deleted user in curUserIds. The inner query
   * joins every user to all of its group memberships and role rows and emits one 0/1 flag per role
   * for each joined row; the outer query over the CTE groups those rows by id and Active_Until,
   * folding each flag column into one value per user. Example: a user in two groups holding three
   * roles produces six joined rows but one map entry. Database errors are logged rather than
   * thrown.
   */
  public Map<String, RolePermission> loadUserPermissions(AppContext ctx, Collection<String> curUserIds)
  {
    Map<String, RolePermission> userLicenseInfo = new HashMap<String, RolePermission>();
    
    String cteName = "CTE";
    String cteColumnId = "id";
    String cteColumnAdmin = "isAdmin";
    String cteColumnPM = "isPM";
    String cteColumnPC = "isPC";
    Statement s = null;
    ResultSet rs = null;
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    try
    {
      formatter.clear();
      formatter.addResultField("Users.ID");
      // Admin flag: set by the role row or by membership of the group with the same id, each
      // counted only when that row is not deleted.
      formatter.addResultField(
          "CASE WHEN (User_Roles.Role_Id = N'00001_0000000001' AND User_Roles.Deleted = 0) OR "
              + "(Users_In_Group.Group_Id = N'00001_0000000001' AND Users_In_Group.Deleted = 0) THEN 1 ELSE 0 END");
      formatter.addResultField(
          "CASE WHEN User_Roles.Role_Id = N'00001_0000000002' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
      formatter.addResultField(
          "CASE WHEN User_Roles.Role_Id = N'00001_0000000003' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
      formatter.addResultField("Users.Active_Until");
      formatter.setView(UserDB.TABLENAME);
      formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
      formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);
      formatter.addIdSetWhereField(curUserIds, "Users.ID");
      formatter.addBooleanWhereField(false, "Users.Deleted");
      formatter.addBooleanWhereField(true, "Users.Registered_User");

      // The inner query is rendered to text here because the formatter is cleared and rebuilt for
      // the outer query next.
      String cteQuery = formatter.getStatement();

      // aggregate the role flags per user
      formatter.clear();
      formatter.addResultField(cteColumnId);
      formatter.addResultField(cteColumnAdmin, (short) 11, cteColumnAdmin);
      formatter.addResultField(cteColumnPM, (short) 11, cteColumnPM);
      formatter.addResultField(cteColumnPC, (short) 11, cteColumnPC);
      formatter.addResultField(Columns.ACTIVE_UNTIL);
      formatter.setView(cteName);
      formatter.addGroupByField(cteColumnId);
      formatter.addGroupByField(Columns.ACTIVE_UNTIL);


      // The column list renames the inner query's fields by position, so it must name them in the
      // order of the five addResultField calls above; the unnamed CASE expressions get the names
      // isAdmin, isPM and isPC only here.
      String sql = "WITH " + cteName + "("
          + cteColumnId + ","
          + cteColumnAdmin + ","
          + cteColumnPM + ","
          + cteColumnPC + ","
          + Columns.ACTIVE_UNTIL + ") "
          + "as (" + cteQuery + ") "
          + formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(sql);

      while (rs.next())
      {
        String id = JdbcUtility.getID(rs, cteColumnId);
        boolean isAdmin = JdbcUtility.getBoolean(rs, cteColumnAdmin);
        // Admin implies PM: a user whose isAdmin flag is set gets PM permission even without the
        // PM role row; PC is not widened the same way.
        boolean isPM = JdbcUtility.getBoolean(rs, cteColumnPM) || isAdmin;
        boolean isPC = JdbcUtility.getBoolean(rs, cteColumnPC);
        boolean isActive = User.isActiveUserTimestamp(rs.getTimestamp(Columns.ACTIVE_UNTIL));
        RolePermission delegationPermission = new RolePermission(isAdmin, isPM, isPC, isActive);
        // Keyed by user id; ids in curUserIds that are unregistered, deleted or unknown get no
        // entry, so callers must handle a missing key.
        userLicenseInfo.put(id, delegationPermission);
      }
    }
    catch (SQLException e)
    {
      // Errors are logged instead of thrown, so the returned map holds only the users read before
      // the failure, possibly none.
      _logger.log(Level.SEVERE, "SQLException occurred during scheduled method: logOutDeactivatedUsers of LicenseTMBean", e);
    }
    finally
    {
      // Result set and statement are closed in separate try blocks so a failure closing one still
      // lets the other close.
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (SQLException ignored)
      {
      }
      try
      {
        if (s != null)
          s.close();
      }
      catch (SQLException ignored)
      {
      }
    }
    return userLicenseInfo;
  }
  
  /**
   * Reads the U_ view columns, each name preceded by prefix, into user and ends with
   * successfulUpdate; the seven extra columns are read only when loadExtraData is set. No password
   * column is read, so a user loaded from the view carries neither digest nor password-expiry
   * data. Example: prefix "X_" reads X_U_UserName into the name. Returns true unless an exception
   * is thrown.
   */
  public boolean loadDataFromView(ResultSet rs, User user, boolean loadExtraData, String prefix)  throws SQLException
  {
    boolean retval= false;
    try
    {
      user.setObjectID(JdbcUtility.getID(rs, prefix + ViewColumns.User_Id));
      user.setDeleted( JdbcUtility.getBoolean( rs, prefix + ViewColumns.Deleted ) );
      user.setModTimeStamp(rs.getTimestamp(prefix + ViewColumns.Last_Modified));
      user.setName( JdbcUtility.getString( rs, prefix + ViewColumns.Name ) );
      user.setLocationID( JdbcUtility.getID( rs, prefix + ViewColumns.Location_Id ) );
      user.setFirstName( JdbcUtility.getString( rs, prefix + ViewColumns.FirstName ) );
      user.setLastName( JdbcUtility.getString( rs, prefix + ViewColumns.LastName ) );
      user.setEmail( JdbcUtility.getString( rs, prefix + ViewColumns.Email ) );
      user.setPhoneNumber( JdbcUtility.getString( rs, prefix + ViewColumns.PhoneNumber ) );
      user.setMobileNumber( JdbcUtility.getString( rs, prefix + ViewColumns.MobileNumber ) );
      user.setFunction( JdbcUtility.getString( rs, prefix + ViewColumns.Function ) );
      user.setActiveUntilTimestamp(rs.getTimestamp(prefix + ViewColumns.ACTIVE_UNTIL ) );
      user.setIsRegisteredUser( JdbcUtility.getBoolean( rs, prefix + ViewColumns.REGISTERED_USER));
      
      // When the query did not select the avatar column, the filename keeps whatever value user
      // already held, so queries built without it still load.
      try {
        user.setAvatarFilename( JdbcUtility.getString( rs, prefix + ViewColumns.AVATAR_FILENAME));
      }
      catch (SQLException e) {
        // Eat the exception as the field is optional
      }

      user.setGuaranteedAccessValue( JdbcUtility.getBoolean( rs, prefix + ViewColumns.Guaranteed_access));

      if (loadExtraData)
      {
        user.setLDAPUser( JdbcUtility.getBoolean( rs, prefix + ViewColumns.LDAP_USER ) );
        user.setCanCreateTaskType( JdbcUtility.getBoolean( rs, prefix + ViewColumns.TASK_TYPE_CREATOR ) );
        user.setCanCreateUser( JdbcUtility.getBoolean( rs, prefix + ViewColumns.UserCreator ) );
        user.setOwnerID( JdbcUtility.getID( rs, prefix + ViewColumns.Owner_Id ) );
        user.setNumConsecutiveFailedLogins( JdbcUtility.getInt(rs, prefix + ViewColumns.N_Consecutive_Failed_Logins) );
        user.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(prefix + ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date));
        // Read with ResultSet.getInt, so a SQL NULL session limit becomes 0.
        user.setMaxSessions(rs.getInt(prefix + ViewColumns.MAX_SESSIONS));
      }

      user.successfulUpdate();

      retval= true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage() );
      throw ex;
    }
    return retval;
  }


  /**
   * Builds a whole UserView from one company_userQ row: the user with every extra column, a
   * LocationView holding location and company, and the owner user. It takes no prefix and reads
   * all these columns unconditionally, so the row must come from a query that selected them all.
   * Location, company and owner are marked loaded but, unlike in loadUserLocation, get no
   * successfulUpdate call.
   */
  public boolean loadDataFromView(ResultSet rs, UserView userView)  throws SQLException
  {
    boolean retval= false;
    try
    {
      Location loc= new Location();
      Company company= new Company();
      User owner = new User();
      User user = new User();

      user.setObjectID(JdbcUtility.getID(rs, ViewColumns.User_Id));
      user.setDeleted( JdbcUtility.getBoolean( rs, ViewColumns.Deleted ) );
      user.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));
      user.setName( JdbcUtility.getString( rs, ViewColumns.Name ) );
      user.setLocationID( JdbcUtility.getID( rs, ViewColumns.Location_Id ) );
      user.setFirstName( JdbcUtility.getString( rs, ViewColumns.FirstName ) );
      user.setLastName( JdbcUtility.getString( rs, ViewColumns.LastName ) );
      user.setEmail( JdbcUtility.getString( rs, ViewColumns.Email ) );
      user.setPhoneNumber( JdbcUtility.getString( rs, ViewColumns.PhoneNumber ) );
      user.setMobileNumber( JdbcUtility.getString( rs, ViewColumns.MobileNumber ) );
      user.setFunction( JdbcUtility.getString( rs, ViewColumns.Function ) );
      user.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.ACTIVE_UNTIL));
      user.setIsRegisteredUser( JdbcUtility.getBoolean( rs, ViewColumns.REGISTERED_USER ) );
      user.setGuaranteedAccessValue( JdbcUtility.getBoolean( rs, ViewColumns.Guaranteed_access ) );

      user.setLDAPUser( JdbcUtility.getBoolean( rs, ViewColumns.LDAP_USER ) );
      user.setCanCreateTaskType( JdbcUtility.getBoolean( rs, ViewColumns.TASK_TYPE_CREATOR ) );
      user.setCanCreateUser( JdbcUtility.getBoolean( rs, ViewColumns.UserCreator ) );
      user.setOwnerID( JdbcUtility.getID( rs, ViewColumns.Owner_Id ) );
      user.setNumConsecutiveFailedLogins( JdbcUtility.getInt(rs, ViewColumns.N_Consecutive_Failed_Logins) );
      user.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date));
      user.setMaxSessions( rs.getInt( ViewColumns.MAX_SESSIONS ) );


      loc.setName( JdbcUtility.getString( rs, ViewColumns.LocationName ) );
      loc.setObjectID( JdbcUtility.getString( rs, ViewColumns.LocationID ) );
      loc.setLoaded(true);

      company.setName(JdbcUtility.getString( rs, ViewColumns.CompanyName));
      company.setLegalName(JdbcUtility.getString( rs, ViewColumns.LegalName));
      company.setObjectID(JdbcUtility.getString( rs, ViewColumns.CompanyID));
      // The company is marked not deleted without reading a deleted column from the row.
      company.setDeleted(false);
      company.setLoaded(true);

      // Need to set owner user too !
      owner.setObjectID( JdbcUtility.getID( rs, ViewColumns.OwnerID ) );
      owner.setDeleted( JdbcUtility.getBoolean( rs, ViewColumns.OwnerDeleted ) );
      owner.setName( JdbcUtility.getString( rs, ViewColumns.OwnerName ) );
      owner.setLastName( JdbcUtility.getString( rs, ViewColumns.OwnerLastName ) );
      owner.setFirstName( JdbcUtility.getString( rs, ViewColumns.OwnerFirstName ) );
      owner.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.OwnerActiveUntil));
      owner.setIsRegisteredUser( JdbcUtility.getBoolean( rs, ViewColumns.OwnerRegisteredUser));
      owner.setLoaded(true);

      // LocationView ties the company to the location so UserView takes both through a single
      // setter.
      LocationView locationView= new LocationView();
      locationView.setCompany( company );
      locationView.setLocation( loc );

      userView.setLocationView(locationView);
      userView.setUser(user);
      userView.setOwnerUser(owner);

      retval= true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage() );
      throw ex;
    }
    return retval;
  }
  
  /**
   * Returns registered, non-deleted users whose active test is 0, meaning Active_Until is set and
   * not later than now. Each User holds only its id and MaxSessions. Errors are logged, not
   * thrown, so a failure yields an empty or partial set.
   */
  public Set<User> loadDeactivatedUser(AppContext ctx)
  {
    Set<User> deactivatedUsers = new HashSet<User>();
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField("Users.ID");
      formatter.addResultField("Users.MaxSessions");
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addBooleanWhereField(true, UserDB.Columns.REGISTERED_USER);
      formatter.addBooleanWhereField(false, UserDB.Columns.WhereOnly.IS_ACTIVE);
      String query = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(query);
      while(rs.next())
      {
        User user = new User();
        // Columns are read by position, so they must stay in the order of the two addResultField
        // calls: ID first, MaxSessions second.
        user.setObjectID(JdbcUtility.getString(rs, 1));
        user.setMaxSessions(JdbcUtility.getInt(rs, 2));
        deactivatedUsers.add(user);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "UserDB: loadDeactivatedUserIDs", ex);
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (SQLException ignored){}
      try
      {
        if (s != null)
          s.close();
      }
      catch (SQLException ignored){}
    }

    return deactivatedUsers;
  }
  
  /**
   * Fills ownerUser from the O_ columns of a company_userQ row; there is no prefix parameter, so
   * it only works on rows read directly from that view. The owner is marked loaded without a
   * successfulUpdate call.
   */
  public boolean loadOwnerUserFromView(ResultSet rs, User ownerUser)  throws SQLException
  {
    boolean retval= false;
    try
    {
      ownerUser.setObjectID( JdbcUtility.getID( rs, UserDB.ViewColumns.OwnerID ) );
      ownerUser.setDeleted( JdbcUtility.getBoolean( rs, UserDB.ViewColumns.OwnerDeleted ) );
      ownerUser.setName( JdbcUtility.getString( rs, UserDB.ViewColumns.OwnerName ) );
      ownerUser.setLastName( JdbcUtility.getString( rs, UserDB.ViewColumns.OwnerLastName ) );
      ownerUser.setFirstName( JdbcUtility.getString( rs,UserDB.ViewColumns.OwnerFirstName ) );
      ownerUser.setActiveUntilTimestamp(rs.getTimestamp(UserDB.ViewColumns.OwnerActiveUntil));
      ownerUser.setIsRegisteredUser( JdbcUtility.getBoolean( rs, ViewColumns.OwnerRegisteredUser));
      ownerUser.setLoaded(true);

      retval= true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadOwnerUserFromView", ex.getMessage());
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadOwnerUserFromView", ex.getMessage() );
      throw ex;
    }
    return retval;
  }

  /**
   * Loads the table row through the base class, then attaches the complete role list, direct and
   * inherited through groups, and replaces the profile with a copy bound to this user's id.
   */
  public boolean load(AppContext ctx, String Id, User base)  throws SQLException
  {
  	boolean retval= super.load(ctx, UserDB.TABLENAME, Id, base);
  	
  	if (retval)
  	{
      Vector<UserRole> userRoles= new Vector<UserRole>();

      // loadCompleteUserRolesList returns the result of the direct-role query, which is true
      // whenever that query ran, even with no rows, so the role list is replaced in every call
      // that returns normally.
      if (loadCompleteUserRolesList(ctx, Id, userRoles))
        base.setRoleList(userRoles);

      // copy original values into profile
      UserProfile userProfile= new UserProfile();
      userProfile.copy(base.getUserProfile());
      // The copy is re-keyed to this user's id; saveSubitems sets the id again before saving, so
      // both paths agree.
      userProfile.setUserID(base.getObjectID());
      base.setUserProfile(userProfile);
      
      base.successfulUpdate();
  	}
  	
    return retval;
  }

  /**
   * Runs the statement from buildTotalGAUsers and returns the first column of its only row, or 0
   * when the query returns no row.
   */
  public static long getUsersWithGuaranteedAccess(AppContext ctx) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    long totalUsers = 0;
    try
    {
      statementString = buildTotalGAUsers(ctx);
      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      if (rs.next())
      {
        totalUsers = JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return totalUsers;
  }


  /**
   * Sums the first column across every row of a query over Users restricted by the SDK-user branch
   * of addCommonUserSubQueries; the int total is widened to long on return.
   */
  public static long getNrOfCustomSessionUsers(AppContext ctx) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    int totalUsers = 0;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField("ID", (short) 9);
      addCommonUserSubQueries(formatter, true, false);

      statementString = formatter.getStatement();

      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      while (rs.next())
      {
        totalUsers += JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return totalUsers;
  }

  /**
   * Adds up MaxSessions in Java over every user matching the SDK-user branch of
   * addCommonUserSubQueries. Example: three matching users with MaxSessions 2, 5 and 1 give 8.
   */
  public static int getNrOfCustomSessions(AppContext ctx) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    int totalSessions = 0;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField(UserDB.Columns.MAX_SESSIONS);
      addCommonUserSubQueries(formatter, true, false);

      statementString = formatter.getStatement();

      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      while (rs.next())
      {
        totalSessions += JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return totalSessions;
  }

  /**
   * Returns the first column of a single-row query over registered, non-deleted users, restricted
   * to active ones when activeUsersOnly is set; 0 if no row comes back.
   */
  public static long getTotalNumberOfUsers(AppContext ctx, boolean activeUsersOnly) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    long totalDocs = 0;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Users");
      formatter.addResultField("ID", (short) 9);
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addBooleanWhereField(true, UserDB.Columns.REGISTERED_USER);
      if(activeUsersOnly)
      {
        formatter.addBooleanWhereField(true, UserDB.Columns.WhereOnly.IS_ACTIVE);
      }
      statementString = formatter.getStatement();

      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      
      if (rs.next())
      {
        totalDocs = JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return totalDocs;
  }

  /**
   * Only renders the statement; getUsersWithGuaranteedAccess runs it. Passing true for both flags
   * makes addCommonUserSubQueries add the guaranteed_access condition next to the MaxSessions one,
   * with the connector and grouping values chosen there.
   */
  static public String buildTotalGAUsers(AppContext ctx) throws SQLException
  {
    String statementString = "";
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField("ID", (short) 9);
      addCommonUserSubQueries(formatter, true, true);

      statementString = formatter.getStatement();

      return statementString;
    }
    catch (RuntimeException ex)
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadListView", statementString, ex );
      throw ex;
    }
  }

  /**
   * Appends to userList without clearing it, one User per UserRolesQ row whose role id is in
   * roleIDs, so a user matched by several rows is added several times. Returns whether userList is
   * non-empty afterwards, which is also true when it already held entries before the call.
   */
  public boolean loadUsersWithRoles( AppContext ctx, Vector<String> roleIDs, Vector<User> userList) throws SQLException
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("UserRolesQ");
    formatter.addBooleanWhereField(false, ViewColumns.Deleted);
    formatter.addBooleanWhereField(true, ViewColumns.REGISTERED_USER);
    formatter.addIdSetWhereField(roleIDs, "R_id");


    String query = formatter.getStatement();

    UserRoleDB userRoleDB = new UserRoleDB();
    try (Statement s = ctx.getConnection().createStatement())
    {
        try (ResultSet rs = s.executeQuery(query))
        {
            while (rs.next())
            {
                User user = new User();
                userRoleDB.loadDataFromView(rs, null, user);
                userList.addElement(user);
            }
        }
    }
    catch (SQLException e)
    {
        _logger.log(Level.SEVERE, "UserDB:loadUsersWithRoles", e);
        throw e;
    }

    return userList.size() > 0;
  }


  /**
   * Appends, without clearing, one User per UserRolesQ row whose role definition name matches the
   * literal "Project Manager" and whose user id is in userdIDs; deleted and unregistered users are
   * excluded. Returns whether projMgrList is non-empty afterwards.
   */
  public boolean loadProjectManagersForUserIDList( AppContext ctx, Vector<String> userdIDs, Vector<User> projMgrList) throws SQLException
  {
    boolean retval= false;
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("UserRolesQ");
      formatter.addStringWhereField("Project Manager", "R_DefName", (short) 1, (short) 4);
      formatter.addIdSetWhereField(userdIDs, ViewColumns.User_Id);
      formatter.addBooleanWhereField(false, ViewColumns.Deleted);
      formatter.addBooleanWhereField(true, ViewColumns.REGISTERED_USER);

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      UserRoleDB userRoleDB = new UserRoleDB();
      while (rs.next())
      {
        User mgr = new User();
        userRoleDB.loadDataFromView(rs, null, mgr);
        projMgrList.addElement(mgr);
      }

      if(projMgrList.size() > 0)
        retval = true;
      else
        retval = false;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadProjectManagersForUserIDList", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadProjectManagersForUserIDList", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }

    return retval;
  }

  /**
   * Clears base first so a false result leaves it empty. Finds a registered, non-deleted user by
   * name, within one location when LocationID is non-null; only the first returned row is used.
   */
  protected boolean loadByNameLocationId( AppContext ctx, String userName, String LocationID, User base )  throws SQLException
  {
    base.clear();

    boolean retval= false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      setupResultFields(formatter);
      formatter.addStringWhereField( userName, Columns.NAME, (short) 1, (short) -1);
      if(LocationID != null)
        formatter.addIdWhereField(LocationID, Columns.LOCATION_ID, (short) 1 );
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addBooleanWhereField(true, Columns.REGISTERED_USER);

      statementString = formatter.getStatement();
      
      s= ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      if ( rs.next() )
      {
        retval= loadData(rs, base);
        if (retval)
        {
          base.successfulUpdate();
        }
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadByNameLocationId", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadByNameLocationId", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Clears users, then adds each non-deleted user with that email. There is no Registered_User
   * filter here, so unregistered users are returned too. Returns whether any were added.
   */
  public boolean loadByEmailAddress( AppContext ctx, String emailAddress, Collection<User> users )  throws SQLException
  {
    boolean retval= false;

    users.clear();

    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      setupResultFields(formatter);
      formatter.addStringWhereField(emailAddress, Columns.EMAIL, (short) 1, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();
      s= ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      while ( rs.next() )
      {
        User user = new User();
        if(loadData(rs, user))
          users.add(user);
      }

      if(users.size() > 0)
        retval = true;
      else
        retval = false;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadByEmailAddress", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadByEmailAddress", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }

    return retval;
  }

  public UserView loadUserView(AppContext ctx, String Id) throws SQLException
  {
    boolean loadAllData = false;
    return loadUserView(ctx, Id, loadAllData);
  }
  
  /**
   * Returns null only when loadUserLocation returns false, and that method returns true whenever
   * its query runs, so an unknown id still yields a UserView around empty objects; callers must
   * check the user's id rather than rely on null.
   */
  public UserView loadUserView(AppContext ctx, String Id, boolean loadAllData)  throws SQLException
  {
    UserView userView= null;
    User user= new User();
    Location loc= new Location();
    Company company= new Company();
    User ownerUser = new User();

    boolean retval=  loadUserLocation( ctx, Id, user, loc, company, ownerUser, loadAllData);
    if (retval)
    {
    	userView= new UserView();
    	userView.setUser(user);
	    LocationView locView= new LocationView();
	    locView.setCompany( company );
	    locView.setLocation( loc );
	    userView.setLocationView(locView);
	    userView.setOwnerUser(ownerUser);
    }

    return userView;
  }

  public boolean loadUserLocation( AppContext ctx,
                                  String Id,
                                  User user,
                                  Location loc,
                                  Company company,
                                  User ownerUser) throws SQLException
  {
    boolean loadAllData = false;
    return loadUserLocation(ctx, Id, user, loc, company, ownerUser, loadAllData);
  }

  /**
   * Queues id on fh with a LoadUserLocationFetcher; the returned FetchResult is filled when fh
   * runs the fetcher's load for the ids it has gathered. No owner user is loaded on this path.
   */
  public FetchResult<Triplet<User, Location, Company>> loadUserLocation( FetchHandler fh, AppContext ctx, String id)
  {
    return fh.requestItem(ctx, id, new LoadUserLocationFetcher());
  }

  /**
   * Bulk loader behind loadUserLocation(fh, ctx, id): one company_userQ query for all ids, each
   * row giving a user, location and company triple keyed by user id.
   */
  class LoadUserLocationFetcher implements Fetcher<AppContext, String, Triplet<User, Location, Company> >
  {
    @Override
    public String getBulkIdentifier()
    {
      // The identifier is the class name, the same for every instance of this fetcher.
      return LoadUserLocationFetcher.class.getName();
    }

    /**
     * Ids with no matching row get no map entry. The user is read without extra columns, and the
     * loaders' results for the user are not checked because any failure surfaces as an exception.
     */
    @Override
    public Map<String, Triplet<User, Location, Company> > load(AppContext ctx, List<String> ids) throws Exception
    {
      String statementString = "";
      ResultSet rs = null;
      Statement s = null;
      Map<String, Triplet<User, Location, Company> > results = new HashMap<>();

      try
      {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(UserDB.VIEWNAME);
        formatter.addIdSetWhereField(ids, ViewColumns.User_Id);

        statementString  = formatter.getStatement();
        s = ctx.getConnection().createStatement();
        rs = s.executeQuery(statementString);

        while(rs.next())
        {
          User user= new User();
          Company company= new Company();
          Location loc= new Location();
          loadDataFromView( rs, user, false );
          LocationDB locDB= new LocationDB();
          if ( locDB.loadDataFromView( rs, loc ) )
            loc.successfulUpdate();
          CompanyDB companyDB= new CompanyDB();
          if ( companyDB.loadDataFromView( rs, company ) )
            company.successfulUpdate();
          results.put(user.getObjectID(), new Triplet<>(user, loc, company));
        }

      }
      catch ( SQLException ex )
      {
        _logger.logp( Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex );
        throw ex;
      }
      catch ( RuntimeException ex )
      {
        _logger.logp( Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex );
        throw ex;
      }
      finally
      {
        try
        {
          if(rs != null) rs.close();
          if(s != null) s.close();
        }
        catch(SQLException ignored) {}
      }

      return results;
    }
  }

  /**
   * Looks up one company_userQ row by user id and fills user, loc, company and ownerUser from it,
   * the user with extra columns only when loadAllData is set. Returns true whenever the query
   * runs, matched or not; with no matching row the four objects stay as the caller passed them.
   */
  public boolean loadUserLocation( AppContext ctx,
                                  String Id,
                                  User user,
                                  Location loc,
                                  Company company,
                                  User ownerUser,
                                  boolean loadAllData) throws SQLException
  {
    boolean retval= false;

    String statementString = "";
    ResultSet rs = null;
    Statement s = null;

    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      formatter.addStringWhereField( Id, ViewColumns.User_Id, (short) 1, (short) -1);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      if (rs.next())
      {
        loadDataFromView(rs, user, loadAllData);
        LocationDB locDB= new LocationDB();
        // Location and company get successfulUpdate only when their own loaders report success.
        if (locDB.loadDataFromView(rs, loc))
          loc.successfulUpdate();
        CompanyDB companyDB= new CompanyDB();
        if (companyDB.loadDataFromView(rs, company))
          company.successfulUpdate();
        loadOwnerUserFromView(rs, ownerUser);
      }

      retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex);
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Clears base, then looks for a non-deleted user, registered or not, whose UserName or LastName
   * matches userName. Two one-column queries are joined with UNION, which also removes duplicates,
   * so an id matching on both columns comes back once. Only the id of the first row is stored in
   * base.
   */
  public boolean findUserByName( AppContext ctx, String userName, User base ) throws SQLException
  {
    base.clear();

    boolean retval= false;

    String statementString = "";
    ResultSet rs = null;
    Statement s = null;

    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addResultField("ID");
      formatter.setDistinct(true);
      formatter.addStringWhereField( userName, Columns.NAME, (short) 1, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();

      // The first query is already text in statementString, so the formatter can be cleared and
      // rebuilt for the second half.
      formatter.clear();

      formatter = ctx.getSqlSelectFormatter();
      formatter.setView(TABLENAME);
      formatter.addResultField("ID");
      formatter.addStringWhereField( userName, Columns.LAST_NAME, (short) 1, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");

      statementString += " UNION " + formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      // With no ORDER BY, which of several matching ids is taken is up to the database.
      if ( rs.next() )
      {
        base.setObjectID( JdbcUtility.getID( rs, "ID" ) );
        base.successfulUpdate();
        retval = true;
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByName", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByName", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Returns whether the first column of a query over company_userQ, for users with this name in
   * this location, is greater than zero. A non-empty locationId also requires the location itself
   * to be undeleted; a null or empty one passes null to addStringWhereField for the location
   * column.
   */
  protected boolean isUserInLocation( AppContext ctx, String locationId, String userName) throws SQLException
  {
    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField(ViewColumns.User_Id, (short) 9);
      formatter.setView(VIEWNAME);
      formatter.addStringWhereField( userName, ViewColumns.Name, (short) 1, (short) 4);
      if ( locationId != null && locationId.length() != 0)
      {
        formatter.addStringWhereField( locationId, ViewColumns.Location_Id, (short) 1, (short) -1);
        formatter.addBooleanWhereField( false, "L_Deleted");
      }
      else
      {
        formatter.addStringWhereField( null, ViewColumns.Location_Id, (short) 1, (short) -1);
      }

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      if ( rs.next() )
      {
        if ( JdbcUtility.getInt(rs, 1) > 0 )
          retval = true;
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserInLocation", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserInLocation", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Clears base and fills it from the first company_userQ row whose user name matches, including
   * extra columns; the company name condition is added only when companyName is non-empty. No
   * deleted filter is applied.
   */
  public boolean findUserByCompanyNameAndUserName( AppContext ctx, String companyName, String userName, User base ) throws SQLException
  {
    base.clear();

    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      formatter.addStringWhereField( userName, ViewColumns.Name, (short) 1, (short) 4);
      if(companyName != null && companyName.length() > 0)
        formatter.addStringWhereField( companyName, ViewColumns.CompanyName, (short) 1, (short) 4);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      UserDB userDB = new UserDB();
      if ( rs.next() )
      {
        userDB.loadDataFromView( rs, base, true);
        base.successfulUpdate();
        retval= true;
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByCompanyNameAndUserName", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByCompanyNameAndUserName", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Overload that does not require the user to be active.
   */
  public boolean findUserByUserName( AppContext ctx, String userName, User base ) throws SQLException
  {
    return findUserByUserName(ctx, userName, base, false);
  }

  /**
   * Clears base and loads the first non-deleted user, registered or not, whose UserName matches,
   * through loadData; activeUsersOnly adds the active test. update uses this to detect name
   * clashes, reading an empty object id as no match.
   */
  public boolean findUserByUserName( AppContext ctx, String userName, User base, boolean activeUsersOnly ) throws SQLException
  {
    base.clear();

    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addStringWhereField( userName, Columns.NAME, (short) 1, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");
      if (activeUsersOnly)
        formatter.addBooleanWhereField(true, Columns.WhereOnly.IS_ACTIVE);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      UserDB userDB = new UserDB();
      if ( rs.next() )
      {
        userDB.loadData(rs, base);
        base.successfulUpdate();
        retval= true;
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByUserName", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUserByUserName", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }
  
  /**
   * Returns the first unregistered user with this email, whether deleted or not, or null when none
   * exists.
   */
  public User findUnregisteredUser( AppContext ctx, String email ) throws SQLException
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addBooleanWhereField(false, Columns.REGISTERED_USER);
    formatter.addStringWhereField( email, Columns.EMAIL, (short) 1, (short) 4);

    String query = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(query))
      {
        if (rs.next())
        {
          User user = new User();
          loadData(rs, user);
          user.successfulUpdate();
          return user;
        }
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:findUnregisteredUser", e);
      throw e;
    }
    
    return null;
  }

  /**
   * Clears users and adds every non-deleted user matched by the whole userNames string under match
   * code 9; how the string is compared is decided by addStringWhereField. Returns the loadData
   * result for the last row read, false when no row matched.
   */
  public boolean findUsersByUserNames( AppContext ctx, String userNames, Vector<User> users, boolean activeUsersOnly ) throws SQLException
  {
    users.clear();

    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addStringWhereField( userNames, Columns.NAME, (short) 9, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");
      if (activeUsersOnly)
        formatter.addBooleanWhereField(true, Columns.WhereOnly.IS_ACTIVE);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      User user = null;
      while(rs.next())
      {
        user = new User();
        retval = loadData(rs, user);
        if(retval)
        {
          user.successfulUpdate();
          users.add(user);
        }
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUsersByUserNames", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "findUsersByUserNames", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Same test as isUserInLocation but against a company id, requiring the company to be undeleted;
   * true when the first column of the result is greater than zero.
   */
  public boolean isUserInCompany( AppContext ctx, String companyId, String userName) throws SQLException
  {
    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField(ViewColumns.User_Id, (short) 9);
      formatter.setView(VIEWNAME);
      formatter.addStringWhereField( userName, ViewColumns.Name, (short) 1, (short) 4);
      formatter.addStringWhereField( companyId, ViewColumns.CompanyID, (short) 1, (short) -1);
      formatter.addBooleanWhereField( false, "C_Deleted");

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);


      if ( rs.next() )
      {
        if ( JdbcUtility.getInt(rs, 1) > 0 )
          retval = true;
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserInCompany", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserInCompany", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Returns false without a query when List is null. Otherwise empties it and adds one UserRole
   * per non-deleted User_Roles row of the user; returns true even when there are none, so the
   * result means the query ran, not that roles exist.
   */
  public boolean loadRolesList( AppContext ctx, String Id, Vector<UserRole> List ) throws SQLException
  {
    boolean retval= false;
    Statement s = null;
    ResultSet rs = null;

    if ( null == List )
      return retval;
    List.clear();
    List.removeAllElements();
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("User_Roles");
      formatter.addIdWhereField(Id, "User_Id", (short) 1 );
      formatter.addBooleanWhereField(false, "Deleted");

      String statementString= formatter.getStatement();

      s= ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);
      UserRole element= null;
      UserRoleDB urp = new UserRoleDB();
      while ( rs.next() )
      {
        element= new UserRole();
        urp.loadData( rs, element );
        List.addElement( element );
      }
      retval = true;
    }
    catch ( SQLException ex )
    {
        _logger.logp( Level.SEVERE, "UserDB", "loadRolesList", ex.getMessage() );
        throw ex;
    }
    catch ( RuntimeException ex )
    {
        _logger.logp( Level.SEVERE, "UserDB", "loadRolesList", ex.getMessage() );
        throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Merges the role definitions assigned directly to the user with those inherited through groups,
   * dropping inherited ones whose object id is already present. Example: direct A, B and inherited
   * B, C give A, B, C in that order. The return value reflects only the direct lookup, so a user
   * whose roles all come from groups gets false while roleList holds them.
   */
  public boolean loadCompleteRolesList( AppContext ctx, String Id, Vector<RoleDefinition> roleList) throws SQLException
  {
    boolean retval = false;
    Hashtable<String,RoleDefinition> roleTable = new Hashtable<String,RoleDefinition>();

    UserRoleMgrDB roleMgrDB = new UserRoleMgrDB();

    // The assignment inside the condition keeps the direct lookup's success flag as the method's
    // return value.
    if(retval = roleMgrDB.loadUserRolesByUserid(ctx, Id, roleList))
    {
      // index the directly assigned roles by id
      for(int i = 0; i < roleList.size(); i++)
      {
        RoleDefinition role = (RoleDefinition) roleList.elementAt(i);
        roleTable.put(role.getObjectID(), role);
      }
    }

    // roles inherited through group membership
    Vector<RoleDefinition> inheritRoleList = new Vector<RoleDefinition>();
    boolean retval2 = roleMgrDB.loadUsersInGroupInRole(ctx, Id, inheritRoleList);
    if (!retval && !retval2 )
    {
      roleList.removeAllElements();
    }
    else if ( retval2 )
    {
      for(int i = 0; i < inheritRoleList.size() ; i++)
      {
        RoleDefinition role = (RoleDefinition) inheritRoleList.elementAt(i);
        if(!roleTable.containsKey(role.getObjectID()))
          roleList.addElement(role);
      }
    }

    return retval;
  }

  /**
   * Same merge as loadCompleteRolesList but producing UserRole entries: direct rows are keyed by
   * their role definition id, and inherited definitions not yet present become new UserRole
   * objects for this user. The return value is that of loadRolesList.
   */
  public boolean loadCompleteUserRolesList( AppContext ctx, String Id, Vector<UserRole> roleList) throws SQLException
  {
    boolean retval = false;
    Hashtable<String,UserRole> roleTable = new Hashtable<String,UserRole>();

    UserRoleMgrDB roleMgrDB = new UserRoleMgrDB();

    if(retval = loadRolesList(ctx, Id, roleList))
    {
      // index the directly assigned roles by role definition id
      for(int i = 0; i < roleList.size(); i++)
      {
        UserRole role =  roleList.elementAt(i);
        roleTable.put(role.getRoleDefinitionID(), role);
      }
    }

    // roles inherited through group membership
    Vector<RoleDefinition> inheritRoleList = new Vector<RoleDefinition>();
    boolean retval2 = roleMgrDB.loadUsersInGroupInRole(ctx, Id, inheritRoleList);
    if ( !retval && !retval2 )
    {
      roleList.removeAllElements();
    }
    else if ( retval2 )
    {
      for(int i = 0; i < inheritRoleList.size() ; i++)
      {
        RoleDefinition role = (RoleDefinition) inheritRoleList.elementAt(i);
        if(!roleTable.containsKey(role.getObjectID()))
        {
          UserRole userRole = new UserRole();
          userRole.setRoleDefinitionID(role.getObjectID());
          userRole.setUserID( Id );
          // Marked unmodified so saveSubitems, which writes only modified roles, never stores an
          // inherited role as a direct assignment.
          userRole.setModified( false );
          roleList.addElement(userRole);
        }
      }
    }

    return retval;
  }

  /**
   * Checks the role id that getUserType also ranks as PM; when userRole is given it is cleared and
   * filled from the matching row.
   */
  public boolean isProjectManager(AppContext ctx, String userId, UserRole userRole ) throws SQLException
  {
    return isRoleAssigned(ctx, userId, "00001_0000000002", userRole);
  }

  /**
   * Same check for the role id that getUserType ranks as PC.
   */
  public boolean isProjectCreator(AppContext ctx, String userId, UserRole userRole ) throws SQLException
  {
    return isRoleAssigned(ctx, userId, "00001_0000000003", userRole);
  }

  /**
   * Queries UserRolesQ for a row with this user and role id, without a deleted filter. With
   * userRole null it only reports whether such a row exists; otherwise userRole is cleared and, if
   * a row exists, filled from the first one, the result then being the loader's.
   */
  private boolean isRoleAssigned(AppContext ctx, String userId, String roleID, UserRole userRole) throws SQLException
  {
    boolean retval = false;
    Statement s = null;
    ResultSet rs = null;
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("UserRolesQ");
      formatter.addIdWhereField(userId, ViewColumns.User_Id, (short) 1 );
      formatter.addIdWhereField(roleID, "R_id", (short) 1 );
      String statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      if(userRole == null)
      {
        retval=rs.next();
      }
      else
      {
        userRole.clear();

        if(rs.next())
        {
          UserRoleDB userRoleDB = new UserRoleDB();
          retval = userRoleDB.loadDataFromView(rs, _jdbcUtil, userRole);
        }
      }
    }
    catch ( SQLException ex )
    {
      LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isProjectManager", ex.getMessage() );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isProjectManager", ex.getMessage() );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * True when MgrCompanyVisDB loads at least one company-visibility entry for the user.
   */
  public boolean hasLimitedVisibility(AppContext ctx, String userId) throws SQLException
  {
    MgrCompanyVisDB mgrCompanyVisDB=new MgrCompanyVisDB();
    Vector<MgrCompanyVis> companyList = new Vector<MgrCompanyVis>();

    mgrCompanyVisDB.loadByUserID(ctx, userId, companyList,null);

    if(companyList != null && companyList.size() > 0)
    {
      return true;
    }
    
    return false;
  }

  /**
   * True when ADMIN_USERS has any row for this user id; isTaskTypeCreator, isUserCreator and
   * update rely on it.
   */
  public boolean isAdmin(AppContext ctx, String userId) throws SQLException
  {
    boolean retval = false;
    String statementString="";

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView( ADMIN_USERS_VIEWNAME );
    formatter.addIdWhereField(userId, "U_Id", (short) 1 );
    statementString = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
        try (ResultSet rs = s.executeQuery(statementString))
        {
            if (rs.next())
            {
                retval = true;
            }
        }
    }
    catch (SQLException e)
    {
        _logger.logp(Level.SEVERE, "UserDB", "isAdmin", statementString, e);
        throw e;
    }

    return retval;
  }

  /**
   * Returns the subset of userIDs that appear in ADMIN_USERS, in no particular order; ids not
   * found are simply absent.
   */
  public Set<String> getAdminUserIDs(AppContext ctx, Collection<String> userIDs) throws SQLException
  {
    Set<String> adminUserIDs = new HashSet<String>();
    String statementString = "";

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(ADMIN_USERS_VIEWNAME);
    formatter.addIdSetWhereField(userIDs, "U_Id");

    statementString = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(statementString))
      {
        while (rs.next())
        {
          adminUserIDs.add(JdbcUtility.getString(rs, "U_Id"));
        }
      }
    }
    catch (SQLException e)
    {
      _logger.logp(Level.SEVERE, "UserDB", "getAdminUserIDs", statementString, e);
      throw e;
    }

    return adminUserIDs;
  }

  // is_task_type_creator() is a SQL function

  public boolean isTaskTypeCreator(AppContext ctx, String userId) throws SQLException
  {
    boolean retval= false;
    CallableStatement cs= null;
    String statementString="";

    // Administrators pass without calling the database function; since isAdmin runs its own query
    // first, a non-admin costs two round trips.
    if (isAdmin(ctx, userId))
      return true;

    try
    {
      // JDBC call escape: parameter 1 is the function result, registered as INTEGER, and parameter
      // 2 the user id; any result above 0 counts as true.
      statementString="{? = call is_task_type_creator(?)}";
      cs= ctx.getConnection().prepareCall(statementString);
      cs.registerOutParameter(1, java.sql.Types.INTEGER);
      cs.setString(2, userId);
      cs.execute();

      int retValue= (int)cs.getInt(1);
      retval= (retValue > 0);
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isTaskTypeCreator", statementString, ex );
      throw ex;
    }
     catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isTaskTypeCreator", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(cs!=null) cs.close();
      }

      catch(SQLException ignored) {}
    }
    return retval;
  }

  public boolean isUserCreator(AppContext ctx, String userId) throws SQLException
  {
    boolean retval= false;
    CallableStatement cs= null;
    String statementString="";

    // Same admin shortcut as isTaskTypeCreator, then the is_user_creator function with the same
    // parameter layout.
    if (isAdmin(ctx, userId))
      return true;

    try
    {
      statementString="{? = call is_user_creator(?)}";
      cs= ctx.getConnection().prepareCall(statementString);
      cs.registerOutParameter(1, java.sql.Types.INTEGER);
      cs.setString(2, userId);
      cs.execute();

      int retValue= (int)cs.getInt(1);
      retval= (retValue > 0);
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserCreator", statementString, ex );
      throw ex;
    }
     catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "isUserCreator", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(cs!=null) cs.close();
      }

      catch(SQLException ignored) {}
    }

    return retval;
  }


  /**
   * Delegates to UserInGroupDB, filling List with this user's memberships.
   */
  public boolean loadGroupList( AppContext ctx, String Id, Vector<UserInGroup> List ) throws SQLException
  {
    UserInGroupDB ugp= new UserInGroupDB();
    return ugp.loadByUserID(ctx, Id, List);
  }
  
  /**
   * All groups of the user whose name matches groupName, not only those the user manages.
   */
  public boolean loadGroupList( AppContext ctx, String userId, String groupName, Vector<Group> groupList ) throws SQLException
  {
    return loadGroupListWhereUserIsGM(ctx, userId, groupName, false, groupList);
  }
  
  /**
   * Applies filterList to all groups of the user, manager or not.
   */
  public boolean loadFilteredGroupList( AppContext ctx, String userId, 
		  								Vector<Criteria> filterList, Vector<Group> groupList) throws SQLException
  {
    return loadFilteredGroupListWhereUserIsGM(ctx, userId, filterList, false, groupList);
  }
  /**
   * Only groups in which the user is flagged Group_Manager.
   */
  public boolean loadGroupListWhereUserIsGM( AppContext ctx, String userId, String groupName, Vector<Group> groupList ) throws SQLException
  {
    return loadGroupListWhereUserIsGM(ctx, userId, groupName, true, groupList);
  }

  /**
   * Synchronous form of the fetcher: a private FetchHandler serves this one request. Checked
   * exceptions other than WebCenterRemoteException and SQLException are wrapped with
   * UNKNOWN_EXCEPTION, so callers handle only those two types.
   */
  public Vector<Group> loadGroupList(AppContext ctx, String userId) throws WebCenterRemoteException, SQLException
  {
    FetchHandler fh = new FetchHandler();
    try
    {
    	return fh.loadAllAndGet(loadGroupList(fh, ctx, userId));
    }
    catch(WebCenterRemoteException | SQLException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    }
  }

  public FetchResult<Vector<Group>> loadGroupList(FetchHandler fh, AppContext ctx, String userId)
  {
    return fh.requestItem(ctx, userId, new LoadGroupListFetcher());
  }

  /**
   * Bulk loader: one find_User_In_Group query for every queued user id, returning each user's
   * non-deleted groups ordered by name.
   */
  public class LoadGroupListFetcher implements Fetcher<AppContext, String, Vector<Group>>
  {
    @Override
    public String getBulkIdentifier()
    {
      return getClass().getName();
    }

    @Override
    public Map<String, Vector<Group>> load(AppContext ctx, List<String> userIds) throws Exception
    {
      Map<String, Vector<Group>> result = new HashMap<>();
      // Every requested id is seeded with an empty Vector, so users without groups get an empty
      // list rather than no entry.
      for(String id : userIds)
      {
        result.put(id, new Vector<Group>());
      }

      // construct query
      SqlSelectFormatter formatter= ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField ( "group_id" );
      formatter.addResultField ( "groupname" );
      formatter.addResultField ( "user_id" );
      formatter.setView( "find_User_In_Group" );
      formatter.addIdSetWhereField( userIds, "user_id" );
      formatter.addOrderByField("groupname", (short) 4);
      formatter.addBooleanWhereField ( false, "Deleted" );

      // submit query
      String statementString= formatter.getStatement();

      try (Statement s = ctx.getConnection().createStatement())
      {
        try (ResultSet rs = s.executeQuery(statementString))
        {
          while(rs.next())
          {
            Group group = new Group();
            final String userId = JdbcUtility.getString(rs, "user_id");
            final String groupName = JdbcUtility.getString(rs, "groupname");
            group.setObjectID(JdbcUtility.getID( rs, "group_id" ));
            group.setName(groupName);
            group.setDeleted(false);
            group.setLoaded(true);

            // Rows come back ordered by group name, so each user's list keeps that order. The
            // user_id read from the row must equal a requested id exactly for get to find its
            // seeded list.
            result.get (userId).add(group);
          }
        }
      }
      catch (SQLException ex)
      {
        _logger.logp( Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex );
        throw ex;
      }
      catch ( RuntimeException ex )
      {
        _logger.logp( Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex );
        throw ex;
      }

      return result;
    }
  }

  /**
   * Appends to groupList, without clearing it, the undeleted groups of the user found in
   * find_User_In_Group, narrowed by filterList when non-empty and to managed groups when
   * groupManagersOnly is set. Returns whether groupList is non-empty afterwards.
   */
  public boolean loadFilteredGroupListWhereUserIsGM(AppContext ctx, String userId, Vector<Criteria> filterList, boolean groupManagersOnly, Vector<Group> groupList) throws SQLException
  {
    boolean retval = false;
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";

    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField ( "group_id" );
      formatter.addResultField ( "groupname" );

      formatter.setView("find_User_In_Group");
      formatter.addIdWhereField ( userId, "user_id", (short) 1 );
      if(filterList != null && filterList.size() > 0)
      {
    	  Filter filter= new Filter();
    	  filter.buildWhereClause ( formatter, filterList );
      }
      formatter.addOrderByField("groupname", (short) 4);
      formatter.addBooleanWhereField ( false, "Deleted" );
      if(groupManagersOnly)
        formatter.addBooleanWhereField ( true, "Group_Manager" );

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while(rs.next())
      {
        Group group = new Group();

        group.setObjectID ( JdbcUtility.getID ( rs, "group_id" ) );
        group.setName ( JdbcUtility.getString ( rs, "groupname" ) );
        group.setDeleted(false);
        group.setLoaded ( true );
        groupList.addElement ( group );
      }
      if(groupList.size() > 0)
        retval = true;
      else
        retval = false;
    }
    catch (SQLException ex)
    {
        _logger.logp( Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex );
        throw ex;
    }
    catch ( RuntimeException ex )
    {
        _logger.logp( Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex );
        throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }

      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Turns a non-empty groupName into one name criterion ending in "*", e.g. "Eng" becomes "Eng*",
   * and leaves matching to Filter. If building the criterion throws InvalidFilterParameter, the
   * error is logged and filterList stays null, so the query runs without a name filter.
   */
  public boolean loadGroupListWhereUserIsGM( AppContext ctx, String userId, String groupName,
          boolean groupManagersOnly, Vector<Group> groupList) throws SQLException
  {
    Vector<Criteria> filterList = null;

    try
    {
      if(StringUtils.checkForValue(groupName))
      {
        Criteria criteria= new Criteria();
        criteria.setCategory(2);
        criteria.setField(2);
        criteria.setFromValue(groupName + "*");

        filterList = new Vector<Criteria>();
        filterList.addElement(criteria);
      }
    }
    catch (InvalidFilterParameter e)
    {
        _logger.logp( Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", "Invalid Parameter", e );
    }

    return loadFilteredGroupListWhereUserIsGM( ctx, userId, filterList, groupManagersOnly, groupList);
  }


  /**
   * Returns false when userProfile is null; otherwise clears it and loads the stored profile
   * through UserProfileDB.
   */
  public boolean loadUserProfile(AppContext ctx, String UserId, UserProfile userProfile) throws SQLException, Exception
  {
    boolean retval = false;

    if ( null == userProfile )
      return retval;
    userProfile.clear();

    try
    {
      UserProfileDB userProfileDB = new UserProfileDB();
      retval= userProfileDB.load(ctx, UserId, userProfile );
    }
    catch ( SQLException ex )
    {
    	_logger.logp(Level.SEVERE, "UserDB", "loadUserProfile", ex.getMessage());
      throw ex;
    }

    catch ( Exception ex )
    {
    	_logger.logp(Level.SEVERE, "UserDB", "loadUserProfile", ex.getMessage());
      throw ex;
    }
    return retval;
  }

  // user_is_PM_of_project() is a SQL function

  public boolean isUserOwnerOfProject(AppContext ctx, String userID, String projectID) throws SQLException
  {
    boolean retval = false;
    CallableStatement cs = null;
    String statementString = "";

    // Both ids must be non-empty; otherwise the method returns false without calling the database
    // function. A result above 0 from user_is_PM_of_project means true.
    if(StringUtils.checkForValue(userID) && StringUtils.checkForValue(projectID))
    {
      try
      {
        statementString = "{? = call user_is_PM_of_project(?, ?)}";
        cs = ctx.getConnection().prepareCall(statementString);
        cs.registerOutParameter(1, java.sql.Types.INTEGER);
        cs.setString(2, userID);
        cs.setString(3, projectID);
        cs.execute();

        int result = (int) cs.getInt(1);

        retval = (result > 0);
      }
      catch (SQLException ex)
      {
        LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isUserOwnerOfProject", statementString, ex);
        throw ex;
      }
      catch (RuntimeException ex)
      {
        LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isUserOwnerOfProject", statementString, ex);
        throw ex;
      }
      finally
      {
        try
        {
          if(cs != null)
            cs.close();
        }

        catch(SQLException ignored) {}
      }
    }

    return retval;
  }

  /**
   * determines the type of the passed user according to the loaded roles
   *
   * @param user Webcenter-user
   * @return the type of the passed user
   */
  public int getUserType(AppContext ctx, User user) throws SQLException
  {
    // A MaxSessions other than -1 returns type 2 before roles are looked at, so such a user is
    // type 2 even with admin roles.
    if (user.getMaxSessions() != -1)
      return 2;

    // Includes roles inherited through groups; the boolean result is ignored because only the list
    // contents decide the type.
    Vector<RoleDefinition> roleDefList = new Vector<RoleDefinition>();
    loadCompleteRolesList(ctx, user.getObjectID(), roleDefList);

    if(null != VectorUtils.findObjectInList(roleDefList, "00001_0000000001") ) // admin is highest
      return 0;

    if(null != VectorUtils.findObjectInList(roleDefList, "00001_0000000002")) // PM is second
      return 1;

    if(null != VectorUtils.findObjectInList(roleDefList, "00001_0000000003")) // PC is third
      return 4;
    
    // Fallback for a user holding none of the three role ids. The codes are not in rank order: PC
    // yields 4 while this fallback yields 3.
    return 3;
  }

  /**
   * Returns the first column of the single row from loadAdminPMUsersQuery with countOnly set, or 0
   * when no row comes back.
   */
  public static int countNrAdminPMUsers(AppContext ctx) throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;
    String statementString = null;
    try
    {
      statementString = UserDB.loadAdminPMUsersQuery(ctx, true);
      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      if (rs.next())
      {
        return (JdbcUtility.getInt(rs, 1));
      }

    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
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
      catch (SQLException ignored)
      {
      }
    }
    return 0;
  }

  /**
   * Same pattern for countUsersWithRoleQuery: the first column of its first row, or 0.
   */
  public static int countUsersWithRoles(AppContext ctx) throws SQLException
  {
    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(UserDB.countUsersWithRoleQuery(ctx)))
      {
        if (rs.next())
        {
          return (JdbcUtility.getInt(rs, 1));
        }
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:countUsersWithRoleQuery", e);
      throw e;
    }
    return 0;
  }

  /**
   * Same pattern for loadProjectCreatorUsersQuery with countOnly set.
   */
  public static int countNrProjectCreatorUsers(AppContext ctx) throws SQLException
  {
    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(UserDB.loadProjectCreatorUsersQuery(ctx, true)))
      {
        if (rs.next())
        {
          return (JdbcUtility.getInt(rs, 1));
        }
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:countNrProjectCreatorUsers", e);
      throw e;
    }
    return 0;
  }

  /**
   * countOnly selects a single value over ID that countNrSDKUsers reads as an int; otherwise
   * distinct user ids. Both forms use the SDK-user branch of addCommonUserSubQueries.
   */
  public static String loadSDKUsersQuery(AppContext ctx, boolean countOnly)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (countOnly)
        {
          formatter.addResultField(UserDB.Columns.ID, (short) 9);
        }
        else
        {
          formatter.setDistinct(true);
          formatter.addResultField("Users.Id");
        }
        formatter.setView(UserDB.TABLENAME);
        addCommonUserSubQueries(formatter, true, false);

        String statementString = formatter.getStatement();

      return statementString;
    }
    
    /**
     * Joins Users to group memberships and roles, so a user appears once per membership and role
     * combination; the result field uses code 15 over Users.ID, and the where text comes from
     * createHasRoleStatement.
     */
    private static String countUsersWithRoleQuery(AppContext ctx)
    {
        String conditionString = createHasRoleStatement(ctx);

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Users.ID", (short) 15);
        formatter.setView(UserDB.TABLENAME);
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
        formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);
        formatter.addStatementWhereField(conditionString);

        return formatter.getStatement();
    }

    /**
     * Same joins as countUsersWithRoleQuery with the condition from createAdminOrPMStatement;
     * countOnly picks one value over Users.ID, otherwise distinct ids, needed because a user can
     * appear on many joined rows.
     */
    public static String loadAdminPMUsersQuery(AppContext ctx, boolean countOnly)
    {
        String conditionString = createAdminOrPMStatement(ctx);

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (countOnly)
        {
          formatter.addResultField("Users.ID", (short) 15);
        }
        else
        {
          formatter.setDistinct(true);
          formatter.addResultField("Users.ID");
        }
        formatter.setView(UserDB.TABLENAME);
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
        formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);
        formatter.addStatementWhereField(conditionString);

        String statementString = formatter.getStatement();

        return statementString;
    }

  /**
   * Starts from User_Roles rows carrying the role id that getUserType ranks as PC, joined to Users
   * and filtered by the common non-SDK user conditions, then drops users who match the NOT EXISTS
   * sub-query from createNotAdminStatement.
   */
  public static String loadProjectCreatorUsersQuery(AppContext ctx, boolean countOnly)
    {
        String conditionString = createNotAdminStatement(ctx);

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (countOnly)
        {
          formatter.addResultField("Users.ID", (short) 15);
        }
        else
        {
          formatter.setDistinct(true);
          formatter.addResultField("Users.ID");
        }
        formatter.setView("User_Roles");
        formatter.addJoin(UserDB.TABLENAME, UserDB.TABLENAME, "User_Roles.User_Id", "Users.ID", (short) 0);
        formatter.addIdWhereField("00001_0000000003", "User_Roles.Role_Id", (short) 1);
        formatter.addBooleanWhereField(false, "User_Roles.Deleted");
        addCommonUserSubQueries(formatter, false, false);
        // The sub-query refers to User_Roles.User_Id of this outer query, so it only works while
        // the outer view is User_Roles.
        formatter.addNotExistsStatement(conditionString);

        String statementString = formatter.getStatement();

        return statementString;
    }

    /**
     * Correlated sub-query text: selects undeleted Users_In_Group rows for group 00001_0000000001
     * belonging to the user of the enclosing User_Roles row.
     */
    private static String createNotAdminStatement(AppContext ctx)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.clear();
        formatter.setView("Users_In_Group");
        formatter.addResultField("Users_In_Group.User_Id");
        formatter.addIdWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1);
        formatter.addColumnWhereField("Users_In_Group.User_Id", "User_Roles.User_Id");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");

        return formatter.getStatement();
    }

    /**
     * Renders the common user conditions to text, then builds a where clause of two branches, each
     * repeating that text: an undeleted membership of group 00001_0000000001, or an undeleted
     * User_Roles row with role 00001_0000000002. The connector and grouping numbers passed to each
     * call decide how the pieces nest.
     */
    private static String createAdminOrPMStatement(AppContext ctx)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        addCommonUserSubQueries(formatter, false, false);
        // Taken as text before the next clear, so both branches can reuse it.
        String userConditionsString = formatter.getWhereClause();

        formatter.clear();
        formatter.addStringWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1, (short) -1, 1, (short) 1 );
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted", 1, (short) 0);
        formatter.addStatementWhereField(userConditionsString, 2, (short) 2);
        formatter.addStringWhereField("00001_0000000002", "User_Roles.Role_Id", (short) 1, (short) -1, 1, (short) 1 );
        formatter.addBooleanWhereField(false, "User_Roles.Deleted");
        formatter.addStatementWhereField(userConditionsString, 1, (short) 2);

        return formatter.getWhereClause();
    }

    /**
     * Renders the common user conditions and the admin-group clause of addUserAdminSubQueries to
     * text, then combines an undeleted User_Roles row with those two pieces using the connector
     * and grouping numbers shown.
     */
    private static String createHasRoleStatement(AppContext ctx)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        addCommonUserSubQueries(formatter, false, false);
        String userConditionsString = formatter.getWhereClause();

        formatter.clear();
        addUserAdminSubQueries(formatter, false, false);
        String userAdminString = formatter.getWhereClause();

        formatter.clear();
        formatter.addBooleanWhereField(false, "User_Roles.Deleted", 2, (short) 1 );
        formatter.addStatementWhereField(userAdminString, 1, (short) 2 );
        formatter.addStatementWhereField(userConditionsString);
        return formatter.getWhereClause();
    }

    /**
     * Adds the pair of conditions for an undeleted membership of group 00001_0000000001, with the
     * connector and grouping values used when createHasRoleStatement nests it.
     */
    private static void addUserAdminSubQueries(SqlSelectFormatter formatter, boolean includeSDKUsers, boolean includeGuaranteedAccess)
    {
        formatter.addStringWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1, (short) -1, 1, (short) 1 );
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted", 1, (short) 2);
    }

    /**
     * Adds the filters shared by the user counts. With includeSDKUsers, Users.MaxSessions is
     * compared with -1 under operator code 6, optionally tied to guaranteed_access = true; without
     * it, the comparison uses code 1 and the ids from User.builtinIds are excluded. getUserType
     * likewise treats -1 as the value separating ordinary users from others. Every variant then
     * requires registered, undeleted and active users.
     */
    private static void addCommonUserSubQueries(SqlSelectFormatter formatter, boolean includeSDKUsers, boolean includeGuaranteedAccess)
    {
        if (includeSDKUsers)
        {
            // These two values change only when guaranteed access is included, letting the
            // MaxSessions and guaranteed_access conditions be joined and grouped differently from
            // the default.
            int nextFieldConnector = includeGuaranteedAccess ? 2 : 1;
            short grouping = includeGuaranteedAccess ? (short) 1 : (short) 0;
            formatter.addIntWhereField(-1, "Users.MaxSessions", (short) 6, (short) -1, nextFieldConnector, grouping);
            if (includeGuaranteedAccess)
            {
                formatter.addBooleanWhereField(true, "guaranteed_access", 1, (short) 2);
            }
        }
        else
        {
            formatter.addIntWhereField(-1, "Users.MaxSessions", (short) 1, (short) -1);
            formatter.addIdNotInSetWhereField(User.builtinIds(), "Users.ID");
        }
        formatter.addBooleanWhereField(true, "Users.Registered_User");
        formatter.addBooleanWhereField(false, "Users.Deleted");
        // Same text as Columns.WhereOnly.IS_ACTIVE, written out inline.
        formatter.addBooleanWhereField(true, "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
    }

    /**
     * Returns the value of a single-field query over non-SDK users from
     * addCommonUserSubQueries(false, false), or 0 without a row.
     */
    public static int countNrUsersNoSDK(AppContext ctx) throws SQLException
    {
        Statement s = null;
        ResultSet rs = null;
        String statementString = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField( "ID", (short) 9 );
            formatter.setView( UserDB.TABLENAME );

            addCommonUserSubQueries(formatter, false, false);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next())
            {
                return (JdbcUtility.getInt(rs, 1));
            }

        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        catch (RuntimeException ex)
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
            catch (SQLException ignored)
            {
            }
        }
        return 0;
    }

  
  /**
   * Non-SDK users minus users counted by countUsersWithRoles. Example: 50 from countNrUsersNoSDK
   * and 12 with roles give 38.
   */
  public static int countNrRegularUsers(AppContext ctx) throws SQLException
  {
    int nrNoSDKUSers = countNrUsersNoSDK(ctx);
    int nrUsersWithRoles = countUsersWithRoles(ctx);

    return nrNoSDKUSers-nrUsersWithRoles;
   }

  /**
   * Same filter as getNrOfCustomSessions, but MaxSessions is requested with result code 17 and
   * only the first row's value is returned, 0 without a row.
   */
  public static int countNrSDKSessions(AppContext ctx) throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;
    String statementString = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField( Columns.MAX_SESSIONS, (short) 17 );
      formatter.setView( UserDB.TABLENAME );

      addCommonUserSubQueries(formatter, true, false);

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        return (JdbcUtility.getInt(rs, 1));
      }

    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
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
      catch (SQLException ignored)
      {
      }
    }
    return 0;

  }
  
  /**
   * Runs loadSDKUsersQuery in count form and returns its first column, or 0 without a row.
   */
  public static int countNrSDKUsers(AppContext ctx) throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;
    String statementString = null;
    try
    {
      statementString = UserDB.loadSDKUsersQuery(ctx, true);
      s               = ctx.getConnection().createStatement();
      rs              = s.executeQuery(statementString);
      if (rs.next())
      {
        return (JdbcUtility.getInt(rs, 1));
      }

    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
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
      catch (SQLException ignored)
      {
      }
    }
    return 0;

  }

    /**
     * Resolves to false at once, without a query, unless the access object reports manager or
     * admin. Otherwise queues a Projects lookup on ID and Manager_Id with Group_PM passed as
     * false; isGroupOwnerOfProject passes it as true, the only difference between the two lookups.
     */
    public FetchResult<Boolean> isUserDirectOwnerOfProject(FetchHandler fh, AppContext ctx, AccessControlObject aco, String projectId)
  {
      if(!aco.isMgr() && !aco.isAdmin())
      {
          FetchResult<Boolean> returnValue = new FetchResult<>();
          returnValue.resolve(false);
          return returnValue;
      }
      return fh.requestItem(ctx, Arrays.asList(projectId, aco.getUserId()), new ExistByForeignKeyFetcher(Arrays.asList("ID", "Manager_Id"), "Projects", "Group_PM", false));
  }

  /**
   * Queues one Projects lookup per group, all sharing one fetcher, and resolves the returned
   * result to true as soon as any group's lookup is true, otherwise false. Example: three groups
   * answering false, true, false resolve to true at the second. Each request and the combined all
   * pass their errors on to the returned result.
   */
  public FetchResult<Boolean> isGroupOwnerOfProject(FetchHandler fh, AppContext ctx, Vector<Group> groupList, String projectId)
  {
    FetchResult<Boolean> returnValue = new FetchResult<>();
    ExistByForeignKeyFetcher fetcher = new ExistByForeignKeyFetcher(Arrays.asList("ID", "Manager_Id"), "Projects", "Group_PM", true);
    List<FetchResult<Boolean>> results = new ArrayList<>();
    if(groupList != null)
    {
      for ( int i = 0; i < groupList.size(); i++)
      {
        Group group = groupList.elementAt(i);
        FetchResult<Boolean> requestItem = fh.requestItem(ctx, Arrays.asList(projectId, group.getObjectID()), fetcher).errorsBubbleTo(returnValue);
        results.add(requestItem);
      }
    }
    fh.all(results).errorsBubbleTo(returnValue).consume(new FetchConsumer<List<Boolean>>()
    {
      @Override
      public void withResult(List<Boolean> results) throws Exception
      {
        for(Boolean bool : results)
        {
          if(bool)
          {
            returnValue.resolve(true);
            return;
          }
        }
        returnValue.resolve(false);
      }
    });

    return returnValue;
  }
  
  /**
   * Collects the ids of projects where the user is a manager member, templates included only when
   * alsoTemplates is set. The list is emptied only after the query has run, so on an exception it
   * keeps its old contents. Returns whether any id was found.
   */
  public boolean loadOwnProjectsIDs( AppContext ctx, String userId, Vector<String> list,
                                      boolean alsoTemplates) throws SQLException
  {
    boolean retval = false;
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_UsersQ");
      formatter.addIdWhereField( userId, "M_User_Id", (short) 1 );
      if(!alsoTemplates)
        formatter.addBooleanWhereField(false, "P_IsTemplate");

      formatter.addBooleanWhereField(true, "M_Is_Manager");
      formatter.addResultField ( "P_Id" );

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      list.removeAllElements();

      while(rs.next())
      {
        list.addElement(JdbcUtility.getID( rs, "P_Id" ));
      }

      if(list.size() > 0)
        retval = true;
    }
    catch(SQLException ex)
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadOwnProjectsIDs", statementString, ex );
      throw ex;
    }
    catch(RuntimeException ex)
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadOwnProjectsIDs", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }

  /**
   * Includes templates and applies no row limit.
   */
  public boolean loadOwnProjectsList(AppContext ctx, String userId, Vector<Project> list,
                                      Vector<Criteria> filterList) throws SQLException
  {
    return loadOwnProjectsList(ctx, userId, list, filterList, true, 0);
  }

  /**
   * Loads full Project objects for projects the user manages through ProjectDB.loadDataFromView,
   * narrowed by filterList and limited to maxCount rows when maxCount is above 0. As in
   * loadOwnProjectsIDs, list is emptied only after the query has run, and only rows the loader
   * accepts are added.
   */
  public boolean loadOwnProjectsList( AppContext ctx, String userId, Vector<Project> list,
                                      Vector<Criteria> filterList, boolean alsoTemplates, int maxCount) throws SQLException
  {
    boolean retval = false;
    Statement s = null;
    ResultSet rs = null;
    ProjectDB projectDB = new ProjectDB();
    String statementString = "";
    try
    {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_UsersQ");
      formatter.addIdWhereField( userId, "M_User_Id", (short) 1 );
      if(!alsoTemplates)
        formatter.addBooleanWhereField(false, "P_IsTemplate");

      formatter.addBooleanWhereField(true, "M_Is_Manager");

      if(filterList != null && filterList.size() > 0)
      {
    	  Filter filter= new Filter();
    	  filter.buildWhereClause ( formatter, filterList );
      }

      if(maxCount > 0)
        formatter.specifyResultCountLimit(maxCount);



      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      list.removeAllElements();

      while(rs.next())
      {
        Project project= new Project();
        if(projectDB.loadDataFromView(rs, project))
          list.addElement(project);
      }
      if(list.size() > 0)
        retval = true;
    }
    catch(SQLException ex)
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadOwnProjectsList", statementString, ex );
      throw ex;
    }
    catch(RuntimeException ex)
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadOwnProjectsList", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;
  }


  /**
   * Fills the update formatter with every stored column of the user; the password digest, salt and
   * modification date are written only when the password was changed. Any failure in setupPassword
   * is logged and rethrown as an unchecked exception, since this override declares no checked
   * ones.
   */
  @Override
  public void setupData(SqlUpdateFormatter formatter, User base)
  {
    User user= (User) base;
    formatter.addStringField( Columns.NAME, user.getName(), true );
    // Gates hashing so an unchanged password keeps its stored digest, salt and timestamp.
    if(user._pwrdModified) {
        try
        {
            setupPassword(formatter, user);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            _logger.severe(e.toString());
            throw new RuntimeException(e);
        }
    }
    formatter.addIdField( Columns.LOCATION_ID, user.getLocationID() );
    formatter.addStringField( Columns.FIRST_NAME, user.getFirstName(), false );
    formatter.addStringField( Columns.LAST_NAME, user.getLastName(), false );
    formatter.addStringField( Columns.EMAIL, user.getEmail(), false );
    formatter.addStringField( Columns.PHONE_NUMBER, user.getPhoneNumber(), false );
    formatter.addStringField( Columns.MOBILE_NUMBER, user.getMobileNumber(), false );
    formatter.addStringField( Columns.FUNCTION, user.getFunction(), false );
    formatter.addBooleanField( "Deleted", base.isDeleted() );
    formatter.addBooleanField( Columns.PWRD_FORCED_EXPIRED, user.getPasswordForcedExpired());
    formatter.addBooleanField( Columns.GUARANTEED_ACCESS_KEY, user.getGuaranteedAccess());
    // A null end date is passed as a null string so the column is cleared; the active test treats
    // a null Active_Until as active with no end.
    if(user.getActiveUntilTimestamp() == null)
      formatter.addStringField(Columns.ACTIVE_UNTIL, null, false);
    else
      formatter.addTimestampField( Columns.ACTIVE_UNTIL, user.getActiveUntilTimestamp());
    formatter.addBooleanField( Columns.REGISTERED_USER, user.isRegisteredUser() );
    formatter.addIntField(Columns.AUTODEACAFTERACTIVATION, user.getAutomaticallyDeactivateAfterReactivation());
    formatter.addIntField(Columns.MAX_SESSIONS, user.getMaxSessions());
    formatter.addBooleanField(Columns.LDAP_USER, user.getLDAPUser());
    // setupPassword has already replaced the user key with the new salt, so this check sees that
    // salt, not "random", whenever the password was changed too.
    if("random".equals(user.getUserKey()))
    {
      formatter.addStringField(Columns.USER_KEY, Encryption.generateRandomPassword(40), false);
    }
    formatter.addBooleanField(Columns.TASK_TYPE_CREATOR, user.getCanCreateTaskType());
    formatter.addBooleanField(Columns.USER_CREATOR, user.getCanCreateUser());
    formatter.addIdField(Columns.OWNER_ID, user.getOwnerID());
    formatter.addIntField(Columns.N_CONSECUTIVE_FAILED_LOGINS, user.getNumConsecutiveFailedLogins());
    formatter.addTimestampField(Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE, user.getConsecutiveFailedLoginsUserBlockedDate());
    formatter.addStringField(Columns.AVATAR_FILENAME, user.getAvatarFilename(), false);
  }

  /**
   * Hashes the new password with a fresh salt and adds digest, version and salt to the formatter,
   * updating user's salt and, unless the password is being migrated, its last-modified date. A
   * migration keeps the original date so the password's age is not reset.
   */
  private void setupPassword( SqlUpdateFormatter formatter, User user )
  {
    if (!user.isMigratingPassword())
    {
        Timestamp pwrd_last_modified = new Timestamp(System.currentTimeMillis());
        // Fractional seconds are cleared so the timestamp written and the one kept on user carry
        // the same whole-second value.
        pwrd_last_modified.setNanos(0);
        formatter.addTimestampField(UserDB.Columns.PWRD_LAST_MOD, pwrd_last_modified);       // timestamp when password is saved
        user.setPasswordLastModifiedDate(pwrd_last_modified);
    }
    String salt = Encryption.generateRandomPassword(40);                //Generate random salt for new user password
    user.setUserKey(salt);                                                          //Save salt with password to DB for compare password
    // The digest takes user as input, so the salt must be set on it first; isSamePassword rebuilds
    // a User with the stored salt for the same reason.
    String passwordHash = PasswordHashingUtility.getLatestHashVersion()
            .digestPassword(user, user.getPassword());
    formatter.addStringField(Columns.PASSWORD, passwordHash, false);
    // isSamePassword reads this version back to choose the hashing scheme that checks the digest.
    formatter.addIntField(Columns.HASH_VERSION, 2);
    formatter.addStringField(Columns.USER_KEY, salt, false);
    // Cleared so a later password change records a new last-modified date again.
    user.setMigratingPassword(false);
  }

  /**
   * Loads the stored copy of the user and compares: a change to the registered flag is refused; a
   * real name change is checked against reserved names and existing users; a location change is
   * checked for name clashes in the target location and company. Only then is the row written
   * through the base update.
   */
  @Override
  public void update(AppContext ctx, User base)  throws NameConflictException, SQLException, Exception
  {
    String userName = base.getName();
    String locationId = base.getLocationID();

    User origUser = new User();
    load(ctx, base.getObjectID(), origUser);

    // The registered state of a user cannot be changed
    if (base.isRegisteredUser() != origUser.isRegisteredUser())
    {
      throw new Exception("The (un)registered user setting cannot be changed");
    }

    // Checks run only when the name changes beyond letter case: renaming alice to Alice skips
    // them.
    if (!userName.equalsIgnoreCase(origUser.getName()))
    {
      // A reserved name may be taken only when no user holds it yet and the renamed user is an
      // administrator; an empty object id on the lookup means no holder was found.
      if (userName.equalsIgnoreCase("ADMIN"))
      {
        User adminUser = new User();
    findUserByUserName(ctx, "ADMIN", adminUser);

        boolean isAdminUser = isAdmin(ctx, base.getObjectID());

        if ((adminUser.getObjectID().length() != 0) || !isAdminUser)
        {
          throw new NameConflictException("Cannot create ADMIN user, user already exists or user is not a member of admins group");
        }
      }

    if (userName.equalsIgnoreCase("CADX"))
    {
      User adminUser = new User();
    findUserByUserName(ctx, "CADX", adminUser);

        boolean isAdminUser = isAdmin(ctx, base.getObjectID());

        if ((adminUser.getObjectID().length() != 0) || !isAdminUser)
        {
          throw new NameConflictException("Cannot create CADX user, user already exists or user is not a member of admins group");
        }
    }

    if ( userName.equalsIgnoreCase("CLEANUP"))
    {
      User adminUser = new User();
    findUserByUserName(ctx, "CLEANUP", adminUser);

        boolean isAdminUser = isAdmin(ctx, base.getObjectID());

        if ((adminUser.getObjectID().length() != 0) || !isAdminUser)
        {
          throw new NameConflictException("Cannot create CLEANUP user, user already exists or user is not a member of admins group");
        }
    }

    if ( userName.equalsIgnoreCase("WORKFLOW"))
    {
    User adminUser = new User();
    findUserByUserName(ctx, "WORKFLOW", adminUser);

        boolean isAdminUser = isAdmin(ctx, base.getObjectID());

        if ((adminUser.getObjectID().length() != 0) || !isAdminUser)
        {
          throw new NameConflictException("Cannot create WORKFLOW user, user already exists or user is not a member of admins group");
        }
    }

	// Any other non-deleted user already holding the new name blocks the rename, reserved names
	// included.
	if( findUserByUserName(ctx, base.getName(), new User()))
	  throw new NameConflictException();
    }

	// Taken when the location id differs ignoring case; base's location id must be non-null here.
	if( !base.getLocationID().equalsIgnoreCase(origUser.getLocationID()) )
	{
		// The user name must not already exist in the target location.
		if (true == isUserInLocation(ctx, locationId, userName))
		{
			throw new Exception("User " + userName + " already exists");
		}
		else if(locationId != null && locationId.length() > 0)
		{
			Location loc = new Location();
			LocationDB locDB = new LocationDB();

			locDB.load(ctx, locationId, loc);
			String companyId = loc.getCompanyId();

			Location userLoc = new Location();
			locDB.load(ctx, locationId, userLoc);
			String userCompanyId = userLoc.getCompanyId();

			// A target location without a company id is refused.
			if (companyId == null || companyId.length() <= 0)
				throw new Exception("Location " + locationId + " does not have a companyID in it.");

			if(! companyId.equalsIgnoreCase(userCompanyId))
			{
				if (true == isUserInCompany(ctx, companyId, userName))
					throw new Exception("User " + userName + " already exists");
				else
					super.update(ctx,UserDB.TABLENAME,base);
			}
			else	// Location is part of the same company
			{
				super.update(ctx,UserDB.TABLENAME,base);
			}
		}
		else
		{

			// Moving to no location, a null or empty id, writes without further checks.
			super.update(ctx,UserDB.TABLENAME,base);
		}
	}
	else
	{
		// Location unchanged: only the name checks above guard the write.
		super.update(ctx,UserDB.TABLENAME,base);
	}
  }

  /**
   * Requires a user name and last name, refuses the reserved names outright, even for
   * administrators, and refuses any name already present; on success the id is set on base before
   * the base insert.
   */
  @Override
  public void insert(AppContext ctx, String Id, User base)  throws SQLException, Exception, IncompleteObjectException, NameConflictException
  {
    String userName = base.getName();
    String lastName = base.getLastName();

    if (userName == null || userName.length() == 0)
    {
      throw new WebCenterRemoteException(UserErrorTags.USERNAME_EMPTY);
    }
    else if(lastName == null || lastName.length() == 0)
    {
      throw new WebCenterRemoteException(UserErrorTags.LAST_NAME_EMPTY);
    }

    // compareToIgnoreCase, so "Admin" or "admin" is refused as well.
    if ( userName.compareToIgnoreCase("ADMIN") == 0 )
    {
      throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("ADMIN"));
    }
    else if ( userName.compareToIgnoreCase("CADX") == 0 )
    {
      throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("CADX"));
    }
    else if ( userName.compareToIgnoreCase("CLEANUP") == 0 )
    {
      throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("CLEANUP"));
    }
    else if ( userName.compareToIgnoreCase("WORKFLOW") == 0 )
    {
      throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("WORKFLOW"));
    }
    
    // Name clashes are checked in the UserName column; the id is put on base only after this check
    // passes.
    if( super.existByName(ctx,UserDB.TABLENAME, Columns.NAME, base.getName()))
    {
      throw new NameConflictException();
    }
    else
    {
      base.setObjectID(Id);
      super.insert(ctx,UserDB.TABLENAME, Id, base);
    }

  }


  /**
   * Soft-deletes a user only when no check finds a remaining involvement: ongoing approvals,
   * project membership, project ownership, approval rules on projects or document versions, task
   * ownership and checkouts. The reserved names are refused first.
   */
  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException, 
  		UserOwnsCheckoutsException, UserOwnsProjectsException, UserOwnsApprovalException
  {
    User user=new User();
    load(ctx,Id,user);
    
    if ( user.getName().compareToIgnoreCase("ADMIN") == 0 )
    {
      throw new Exception("Cannot delete the 'ADMIN' user");
    }
    else if ( user.getName().compareToIgnoreCase("CADX") == 0 )
	{
	   throw new Exception("Cannot delete the 'CADX' user");
	}
    else if ( user.getName().compareToIgnoreCase("CLEANUP") == 0 )
	{
	   throw new Exception("Cannot delete the 'CLEANUP' user");
	}
    else if ( user.getName().compareToIgnoreCase("WORKFLOW") == 0 )
	{
	   throw new Exception("Cannot delete the 'WORKFLOW' user");
	}

    // each check throws an exception if the user is still involved; the first failing check wins
    
    if(isApproverOfOngoingCycles(ctx, Id))
    	throw new UserOwnsApprovalException("User has documents with ongoing approval cycle");
    
    if (isProjectMember(ctx, Id))
      throw new SQLForeignKeyException("User is a Project Member");

    if (isOwnerOfAnyProject(ctx, Id))
      throw new UserOwnsProjectsException("User owns Projects");
    
    if ( isProjectApprover(ctx, Id))
    	  throw new SQLForeignKeyException("User a Project Approver");
    
    if (isDocumentApprover(ctx, Id))
        throw new SQLForeignKeyException("User a Project Approver");
    
    if (isOwnerOfAnyTask(ctx,Id))
        throw new UserOwnsTasksException("User owns Tasks");
    
    if ( isCheckoutsOwner(ctx, Id))
      throw new UserOwnsCheckoutsException("User owns checkouts");
    
    // markAsDeletedForce repeats the reserved-name test, then detaches and flags all related rows.
    markAsDeletedForce( ctx, Id);
  }
  
  /**
   * True when ComplexApprovalRuleDB finds any rule naming this user as approver when queried with
   * its last flag true.
   */
  private boolean isProjectApprover(AppContext ctx, String Id) throws SQLException, Exception 
  {
	  ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
      Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(ctx, Id, null, true);
      return !VectorUtils.isEmptyOrNull(appRules);
  }
  
  /**
   * True when any approval rule for this user, looked up with the flag false, carries a non-empty
   * document version id.
   */
  private boolean isDocumentApprover(AppContext ctx, String Id) throws SQLException, Exception 
  {
      ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
      Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(ctx, Id, null, false);
      
      if(VectorUtils.isEmptyOrNull(appRules))
    	  return false;
      
      //return true if any rule is for a doc version
      for(ComplexApprovalRule curComplexAppRule : appRules)
      {
    	  String docVersionID = curComplexAppRule.docVersionID();
    	  if(StringUtils.checkForValue(docVersionID))
    		  return true;
      }
      
      return false;
  }

  /**
   * True when ProjectMgrDB lists any project managed by the user.
   */
  private boolean isOwnerOfAnyProject(AppContext ctx, String Id) throws SQLException 
  {
	  Vector<Project> list = new Vector<Project>();
      ProjectMgrDB projMgrDB = new ProjectMgrDB();
      projMgrDB.loadProjectsByPM(ctx, Id, false, list);
      
      if(VectorUtils.isEmptyOrNull(list))
    	  return false;
      
      return true;
  }

  /**
   * True when ProjectWcTaskMgrDB lists any project task owned by the user.
   */
  private boolean isOwnerOfAnyTask(AppContext ctx, String Id) throws SQLException 
  {
      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
	  Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
	  taskMgrDB.getOwnedProjectTasks(ctx, null, Id, false, list, true, -1);
	  
	  if(!VectorUtils.isEmptyOrNull(list))
		  return true;
	  return false;
  }
  
  /**
   * True when ProjectUserMemberMgrDB lists any project with the user as member.
   */
  private boolean isProjectMember(AppContext ctx, String Id)throws SQLException, Exception 
  {
      ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
	  Vector<ProjectView> list = new Vector<ProjectView>();
	  projDB.getProjectsByMember(ctx, Id, list, null, true, true, 1);
	  
	  if(VectorUtils.isEmptyOrNull(list))
		  return false;
	  else 
		  return true;
  }
  
  
  /**
   * True when the user has any document version checked out.
   */
  private boolean isCheckoutsOwner(AppContext ctx, String Id)  throws SQLException, Exception
  {
      DocumentMgrDB docDB = new DocumentMgrDB();
      Vector<DocVersionCheckoutView> docList = new Vector<DocVersionCheckoutView>();
	  docDB.getMyCheckoutsDocList(ctx, Id, docList);
	  if(docList != null && docList.size() > 0)
	  {
		  return true;
	  }
	  else return false;
  }
  
  /**
   * True when UserToDoMgrDB lists any ongoing document for the user.
   */
  private boolean isApproverOfOngoingCycles(AppContext ctx, String Id) throws SQLException, Exception 
  {
      UserToDoMgrDB docDB = new UserToDoMgrDB();
      Vector<DocVersionView> list = new Vector<DocVersionView>();
      docDB.loadOngoingDocListByUser(ctx, Id, list, null);
      
      if(!VectorUtils.isEmptyOrNull(list))
    	  return true;
      
      return false;
  }

  /**
   * Flags the user and its dependent rows as deleted without the involvement checks of
   * markAsDeleted: directly managed projects are handed to another id; role, group, permission,
   * membership, delegation, visibility, discussion and stage-approver rows are flagged; global
   * saved searches are handed over; dashboards are deleted and approval masters reassigned; the
   * user row is flagged last.
   */
  public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
  {
    User user=new User();
    load(ctx,Id,user);

    if ( user.getName().compareToIgnoreCase("ADMIN") == 0 )
    {
      throw new Exception ("Cannot delete ADMIN user");
    }
    else if ( user.getName().compareToIgnoreCase("CADX") == 0 )
    {
       throw new Exception ("Cannot delete CADX user");
    }
    else if ( user.getName().compareToIgnoreCase("CLEANUP") == 0 )
    {
       throw new Exception ("Cannot delete CLEANUP user");
    }
    else if ( user.getName().compareToIgnoreCase("WORKFLOW") == 0 )
    {
       throw new Exception ("Cannot delete WORKFLOW user");
    }

    // reassign projects managed directly by this user to the admin user
    Vector<Triplet<String, String, Short>> newValues = new Vector<Triplet<String, String, Short>>();
    // Triplets hold new value, column and a type code; the Pairs below hold value and column of
    // the WHERE conditions. Group_PM stays 0, and only rows already at 0 are rewritten.
    newValues.add (new Triplet<String, String,Short>( "00001_0000000001", "Manager_Id", (short) 4));
    newValues.add (new Triplet<String, String,Short>( Integer.toString(0), "Group_PM", (short) 1));
    Vector<Pair<String,String>>conditions= new Vector< Pair<String,String>>();
    conditions.add(new Pair<String,String>( Id, "Manager_Id" ));
    conditions.add(new Pair<String, String>( Integer.toString(0), "Group_PM"));
    updateByConditions(ctx, "Projects", newValues, conditions, true);

    // Reused for every table and cleared before each use, so each call marks rows by exactly one
    // foreign-key column.
    Hashtable<String,String> foreignKeyTable = new Hashtable<String,String>();

    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "User_Roles", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "user_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "user_profile", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Users_In_Group", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Folder_User_Permissions", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Project_User_Permissions", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Project_User_Members", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Project_Task_User_Permissions", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "DOWNLOAD_USER_PERMISSIONS", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "USER_ID", Id );
    // Delegations are flagged both where the user delegates and where the user is the delegate;
    // the restrictions below are handled the same way.
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Delegations", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "DELEGATE_ID", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Delegations", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "Delegator_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Delegation_Restrictions", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "Delegate_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Delegation_Restrictions", null, false );

    // reassign global searches of this user to the ADMIN user instead of deleting them
    SavedSearchListDB ssListDb = new SavedSearchListDB();
    SavedSearchDB ssDb = new SavedSearchDB();
    Vector<SavedSearch> globalSearches = new Vector<SavedSearch>();
    Vector<Criteria> filterList = new Vector<Criteria>();
    Criteria thisUserFilter = new Criteria();
    // Filter criterion built from Id; the category and field numbers are Filter's own codes.
    thisUserFilter.setCategory(18);
    thisUserFilter.setField(3);
    thisUserFilter.setFromValue(Id);
    filterList.add(thisUserFilter);
    // Reassigning first matters: once these searches carry the other user id, the mark-as-deleted
    // by User_Id that follows no longer matches them, so they survive.
    if(ssListDb.loadGlobalList(ctx, globalSearches, filterList)) {
      for (SavedSearch savedSearch : globalSearches) {
        savedSearch.setUserID("00001_0000000001");
        ssDb.update(ctx, savedSearch);
      }
    }

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_Id", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Saved_Searches", null, false );

    // delete entries from CompanyVisibility for the user
    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "managers_company_visibility", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    markAsDeletedByForeignKey( ctx, foreignKeyTable, "managers_company_visibility", null, false );

   // delete entries from MgrGroupVisibility for the user
    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    markAsDeletedByForeignKey( ctx, foreignKeyTable, "managers_group_visibility", null, false );

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Discussion_Participant", null, false );

// delete entries from DiscussionSettings for the user
    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    super.markAsDeletedByForeignKey( ctx, foreignKeyTable, "Discussion_User_Settings", null, false );

// delete the user's dashboards
    new DashboardMgrDB().delete( ctx, Dashboard.Type.USER, Id);

    foreignKeyTable.clear();
    foreignKeyTable.put( "User_ID", Id );
    markAsDeletedByForeignKey( ctx, foreignKeyTable, "Stage_Approvers", null, false );

    ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
    // Approval masters are handed over before the user row itself is flagged.
    complexApprovalMasterDB.reAssignAppMasterToPM(ctx, Id, null,null);

    // Flags the Users row; the name column is passed on to the base method.
    markAsDeleted( ctx, Id, UserDB.TABLENAME, UserDB.Columns.NAME, false );
  }

  /**
   * Physically removes the user row, but only when the user is not named as a document author, in
   * project history or as another user's owner. A blocked destroy logs at INFO and returns
   * normally, so the call alone does not tell whether the row is gone. The avatar folder is
   * removed before the row.
   */
  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
  {
    User user=new User();
    load(ctx,Id,user);

    if ( user.getName().compareToIgnoreCase("ADMIN") == 0 )
    {
      throw new Exception ("Cannot delete ADMIN user");
    }
    else if ( user.getName().compareToIgnoreCase("CADX") == 0 )
    {
       throw new Exception ("Cannot delete CADX user");
    }
    else if ( user.getName().compareToIgnoreCase("CLEANUP") == 0 )
    {
       throw new Exception ("Cannot delete CLEANUP user");
    }
    else if ( user.getName().compareToIgnoreCase("WORKFLOW") == 0 )
    {
       throw new Exception ("Cannot delete WORKFLOW user");
    }

    // a user that is still referenced as author, in project history or as owner cannot be destroyed

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();

    // First reference check: any Doc_Version row authored by the user.
    formatter.addResultField ( "Author_Id" );
    formatter.setView( "Doc_Version" );
    formatter.addIdWhereField ( Id, "Author_Id", (short) 1 );
    String statementString = formatter.getStatement();

    Statement s = null;
    ResultSet rs = null;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned as author of a docversion.");
        return;
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", statementString, ex);
      throw ex;
    }
      
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
      }

      catch(SQLException ignored) {}
      
      try
      {
        if(s != null) s.close();
      }

      catch(SQLException ignored) {}
    }

    // Second check: project history entries made by the user.
    SqlSelectFormatter historyFormatter = ctx.getSqlSelectFormatter();
    historyFormatter.clear();
    historyFormatter.addResultField("Operator_id");
    historyFormatter.setView("Project_History");
    historyFormatter.addIdWhereField(Id,"Operator_id",(short) 1);
    String historyStatementString = historyFormatter.getStatement();
    Statement historyStatement = null;
    ResultSet historyRs = null;
    try
    {
      historyStatement = ctx.getConnection().createStatement();
      historyRs = historyStatement.executeQuery(historyStatementString);
      if(historyRs.next())
      {
        _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned in project history.");
        return;
      }
    }
    catch(SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", historyStatementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", historyStatementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(historyRs != null) historyRs.close();
      }
      catch(SQLException ignored) {}

      try
      {
        if(historyStatement != null) historyStatement.close();
      }
      catch(SQLException ignored) {}
    }

    // Third check: users whose Owner_Id points at this user.
    SqlSelectFormatter ownerFormatter = ctx.getSqlSelectFormatter();
    ownerFormatter.clear();
    ownerFormatter.addResultField(UserDB.Columns.OWNER_ID);
    ownerFormatter.setView(UserDB.TABLENAME);
    ownerFormatter.addIdWhereField(Id,UserDB.Columns.OWNER_ID,(short) 1);
    String ownerStatementString = ownerFormatter.getStatement();
    Statement ownerStatement = null;
    ResultSet ownerRs = null;
    try
    {
      ownerStatement = ctx.getConnection().createStatement();
      ownerRs = ownerStatement.executeQuery(ownerStatementString);
      if(ownerRs.next())
      {
        _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned as userowner.");
        return;
      }
    }
    catch(SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", ownerStatementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", ownerStatementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(ownerRs != null) ownerRs.close();
      }
      catch(SQLException ignored) {}

      try
      {
        if(ownerStatement != null) ownerStatement.close();
      }
      catch(SQLException ignored) {}
    }

    // remove the avatar folder, deepest entries first
    Path folder = ctx.getAvatarFolder(AvatarType.USER, user.getObjectID());
    // Files.walk lists a directory before its contents, so reverse order deletes files and
    // subfolders before their parents. A path that cannot be deleted is logged and the walk goes
    // on; the row is destroyed even if the folder survives.
    if(Files.exists(folder))
    {
      try
      {
        Files.walk(folder)
                .sorted(Comparator.reverseOrder())
                .forEach(path -> {
                  try
                  {
                    Files.delete(path);
                  }
                  catch(IOException e)
                  {
                    _logger.log(Level.SEVERE, "Could not delete " + path, e);
                  }
                });
      }
      catch(IOException e)
      {
        _logger.log(Level.SEVERE, "Problem occured while trying to cleanup avatar folder " + folder, e);
      }
    }

    try
    {
      destroy(ctx, Id, UserDB.TABLENAME);
    }
    catch ( SQLException x)
    {
      _logger.logp(Level.SEVERE, "UserDB", "destroy", x.getMessage());
      throw x;
    }
  }

  /**
   * Saves the user's modified roles, group memberships and company-visibility entries, updating
   * loaded ones and inserting new ones under ids from the context's id generator, then always
   * saves the profile under the user's id.
   */
  @Override
  protected void saveSubitems(AppContext ctx, User object) throws SQLException, Exception
  {
  	String id="";
  	User user = (User) object;

    // RoleList

    for ( int i=0; i < user.getRoleList().size() ; i++)
    {
      UserRole role = (UserRole) user.getRoleList().elementAt(i);
      if(role.isModified())
      {
        UserRoleDB urp = new UserRoleDB();
        if ( role.isLoaded() )
          urp.update(ctx, role);
        else
        {
          // New roles are tied to this user before insert; new group and visibility entries are
          // inserted as they stand.
          role.setUserID(user.getObjectID());
          id = ctx.getIdGenerator().getNextUserRoleID(ctx.getSiteID());
          urp.insert(ctx, id, role);
        }
      }
    }

    // GroupList

    for ( int i=0; i < user.getGroupList().size() ; i++)
    {
      UserInGroup group = (UserInGroup) user.getGroupList().elementAt(i);

      if(group.isModified())
      {
        UserInGroupDB ugp = new UserInGroupDB();
        if ( group.isLoaded() )
          ugp.update(ctx, group);
        else
        {
          id = ctx.getIdGenerator().getNextUserInGroupID(ctx.getSiteID());
          ugp.insert(ctx, id, group);
        }
      }
    }

    // Companies Vis list

    for ( int i=0; i < user.getVisCompsList().size() ; i++)
    {
      MgrCompanyVis compVis = (MgrCompanyVis) user.getVisCompsList().elementAt(i);
      if(compVis.isModified())
      {
        MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
        if(compVis.isLoaded())
          compVisDB.update(ctx, compVis);
        else
        {
          id=ctx.getIdGenerator().getNextMgrCompanyVisID(ctx.getSiteID());
          compVisDB.insert(ctx, id, compVis);
        }
      }
    }

     UserProfile profile = user.getUserProfile();
     UserProfileDB profileDB = new UserProfileDB();

     profile.setUserID(user.getObjectID());
     profileDB.save(ctx, profile);
  }

  /**
   * Stamps the record in the Users table.
   */
  protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException
  {
      updateRecordTimestamp(ctx, TABLENAME, Id, ts);
  }

  /**
   * Returns hash version, stored digest and salt, in that order, for the user id, or null when no
   * row exists; deleted users are not excluded.
   */
  public Triplet<Integer,String,String> loadUserPasswordHashSalt( AppContext ctx, String userID) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    Triplet<Integer,String,String> result = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField( UserDB.Columns.PASSWORD );
      formatter.addResultField(UserDB.Columns.HASH_VERSION);
      formatter.addResultField(UserDB.Columns.USER_KEY);
      formatter.addIdWhereField( userID, UserDB.Columns.ID, (short) 1 );

      statementString = formatter.getStatement();
      s= ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      if(rs.next())
      {
        Integer hashVersion = JdbcUtility.getInt(rs, UserDB.Columns.HASH_VERSION);
        String password = JdbcUtility.getString(rs, UserDB.Columns.PASSWORD);
        String salt = JdbcUtility.getString(rs, UserDB.Columns.USER_KEY);
        result = new Triplet<>(hashVersion, password, salt);
      }
    }
    catch( SQLException ex )
    {
    	_logger.logp(Level.SEVERE, "UserDB", "loadUserPasswordAndHash", statementString, ex);
      throw ex;
    }
    catch( RuntimeException ex )
    {
    	_logger.logp(Level.SEVERE, "UserDB", "loadUserPasswordAndHash", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }

    return result;
  }

  /**
   * Rebuilds a temporary User with the id and stored salt, because the hashing scheme takes a
   * User, and compares using the scheme chosen by the stored version. An unknown id gives false.
   */
  public boolean isSamePassword( AppContext ctx, String userID, String password) throws SQLException
  {
    Triplet<Integer,String,String> hashTriplet = loadUserPasswordHashSalt(ctx, userID);
    if(hashTriplet != null)
    {
      Integer hashVersion = hashTriplet.getA();
      String hash = hashTriplet.getB();
      String salt = hashTriplet.getC();

      User user = new User();
      user.setObjectID(userID);
      user.setUserKey(salt);

      return PasswordHashingUtility.getHashVersion(hashVersion).comparePassword(user,password,hash);
    }
    else
    {
      return false;
    }
  }
  /**
   * Lists ids of non-deleted users whose LDAP_user column matches the string "1". Unlike most
   * methods here, a failure while closing is logged rather than ignored, and the count is logged
   * at INFO.
   */
  public Collection<String> listLDAPUserIDs(AppContext ctx) throws SQLException
  {
    ArrayList<String> out = new ArrayList<String>();

    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addResultField("ID");
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addStringWhereField("1", UserDB.Columns.LDAP_USER);
      formatter.setDistinct(true);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while(rs.next())
      {
        out.add(rs.getString("ID"));
      }
    }
    catch(SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    catch(RuntimeException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException x)
      {
        _logger.log(Level.SEVERE, statementString, x);
      }
    }

    _logger.log(Level.INFO, "Will return " + out.size() + " ids.");
    return out;
  }


  /**
   * Clears users and loads each listed id through loadData, optionally including rows marked
   * deleted and restricted to active users; registered state is not filtered. Returns the loadData
   * result of the last row, false when none matched.
   */
  public boolean loadUsersByIDs( AppContext ctx, Collection<String> userIDs, Collection<User> users, boolean activeOnly, boolean includeMarkedAsDeleted ) throws SQLException
  {
    users.clear();

    boolean retval = false;

    String statementString="";
    ResultSet rs= null;
    Statement s = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserDB.TABLENAME);
      formatter.addIdSetWhereField(userIDs, "ID");
      if (!includeMarkedAsDeleted)
      {
        formatter.addBooleanWhereField(false, "Deleted");
      }
      if (activeOnly)
        formatter.addBooleanWhereField(true, UserDB.Columns.WhereOnly.IS_ACTIVE);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs= s.executeQuery(statementString);

      User user = null;
      while(rs.next())
      {
        user = new User();
        retval = loadData(rs, user);
        if(retval)
        {
          user.successfulUpdate();
          users.add(user);
        }
      }
    }
    catch ( SQLException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadUsersByIDs", statementString, ex );
      throw ex;
    }
    catch ( RuntimeException ex )
    {
      _logger.logp( Level.SEVERE, "UserDB", "loadUsersByIDs", statementString, ex );
      throw ex;
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException ignored) {}
    }
    return retval;

  }
  
  /**
   * Returns one page of registered, non-deleted users, numbered by last name, first name and user
   * name. The inner query numbers every matching row; the outer query over the CTE keeps the rows
   * whose number lies within the page bounds. A page length of 0 or less returns all rows.
   * filterIds lists users to leave out.
   */
  public List<User> loadUsersWithPaging(AppContext ctx, Vector<Criteria> filterList, int userPageNumber, int userPageLength, boolean activeOnly, List<String> filterIds) throws SQLException
  {
    String cte = "cte";
    String cteRN = "rn";

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(UserDB.TABLENAME);
    formatter.addResultField("ID");
    formatter.addResultField(UserDB.Columns.NAME);
    formatter.addResultField(UserDB.Columns.FIRST_NAME);
    formatter.addResultField(UserDB.Columns.LAST_NAME);
    formatter.addResultField(UserDB.Columns.EMAIL);
    formatter.addResultField(UserDB.Columns.ACTIVE_UNTIL);
    formatter.addResultField(UserDB.Columns.REGISTERED_USER);
    formatter.addResultField("ROW_NUMBER() OVER(ORDER BY " + UserDB.Columns.LAST_NAME + ", " + UserDB.Columns.FIRST_NAME + ", " + UserDB.Columns.NAME + ")");

    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addBooleanWhereField(true, UserDB.Columns.REGISTERED_USER);
    if (activeOnly)
      formatter.addBooleanWhereField(true, UserDB.Columns.WhereOnly.IS_ACTIVE);

    if(CollectionUtils.checkForValue(filterList))
    {
      Filter filter= new Filter(2);
      filter.buildWhereClause ( formatter, filterList );
    }
    if(CollectionUtils.checkForValue(filterIds))
    {
      formatter.addIdNotInSetWhereField(filterIds, "ID");
    }

    String cteQuery = formatter.getStatement();

    // select the requested page from the numbered rows
    formatter.clear();
    formatter.setView(cte);

    if (userPageLength > 0)
    {
      // Example: page 2 of length 20 gives offset 40 and fetch 60 as the two bounds on rn under
      // operator codes 3 and 5; page 0 sets only the fetch bound, 20.
      int fetch = (userPageNumber + 1) * userPageLength;
      if (userPageNumber > 0)
      {
        int offset = userPageNumber * userPageLength;
        formatter.addIntWhereField(offset, cteRN, (short) 3, (short) -1);
      }
      formatter.addIntWhereField(fetch, cteRN, (short) 5, (short) -1);
    }

    // The column list renames the inner fields by position, so it must follow the order of the
    // addResultField calls above; the ROW_NUMBER expression is named rn only here.
    String query = "WITH " + cte + "( "
            + "ID" + ", "
            + UserDB.Columns.NAME + ", "
            + UserDB.Columns.FIRST_NAME + ", "
            + UserDB.Columns.LAST_NAME + ", "
            + UserDB.Columns.EMAIL + ", "
            + UserDB.Columns.ACTIVE_UNTIL + ","
            + UserDB.Columns.REGISTERED_USER + ","
            + cteRN + ") "
            + "as ( " + cteQuery + ") "
            + formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(query))
      {
        List<User> users = new ArrayList<>();
        while (rs.next())
        {
          users.add(loadSimpleUserInfo(rs));
        }
        return users;
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:loadUsersWithPaging", e);
      throw e;
    }
  }

  /**
   * Returns the basic fields of one user by id, deleted or not, or null when no row exists.
   */
  public User loadSimpleUserInfoById(AppContext ctx, String id) throws SQLException
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField("ID");
    formatter.addResultField(UserDB.Columns.NAME);
    formatter.addResultField(UserDB.Columns.FIRST_NAME);
    formatter.addResultField(UserDB.Columns.LAST_NAME);
    formatter.addResultField(UserDB.Columns.N_CONSECUTIVE_FAILED_LOGINS);
    formatter.addResultField(UserDB.Columns.ACTIVE_UNTIL);
    formatter.addResultField(UserDB.Columns.EMAIL);
      formatter.addResultField(UserDB.Columns.REGISTERED_USER);

    formatter.setView(UserDB.TABLENAME);
    formatter.addIdWhereField(id, "ID", (short) 1);
    String statement = formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(statement))
      {
        return rs.next() ? loadSimpleUserInfo(rs) : null;
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:loadSimpleUserInfoById", e);
      throw e;
    }
  }

  /**
   * Reads the basic fields selected by setupSimpleUserInfoQuery with the same prefix; a null or
   * empty prefix means plain column names.
   */
  public User loadSimpleUserInfo(ResultSet rs, String prefix)  throws SQLException
  {
	  if (!StringUtils.checkForValue(prefix))
		  prefix="";
	  User user = new User();
	  user.setObjectID(JdbcUtility.getID(rs, prefix + "ID"));
	  user.setName(JdbcUtility.getString(rs, prefix + UserDB.Columns.NAME));
	  user.setFirstName(JdbcUtility.getString(rs, prefix + UserDB.Columns.FIRST_NAME));
	  user.setLastName(JdbcUtility.getString(rs, prefix + UserDB.Columns.LAST_NAME));
	  user.setEmail(JdbcUtility.getString(rs, prefix + UserDB.Columns.EMAIL));
	  user.setActiveUntilTimestamp(rs.getTimestamp(prefix + UserDB.Columns.ACTIVE_UNTIL));
	  user.setIsRegisteredUser(JdbcUtility.getBoolean(rs, prefix + UserDB.Columns.REGISTERED_USER));
	  user.successfulUpdate();
	  return user;
  }

  public void setupSimpleUserInfoQuery(SqlSelectFormatter formatter, String prefix)
  {
    setupSimpleUserInfoQuery(formatter, null, prefix);
  }
  /**
   * Selects the basic user columns from tableNameAs, defaulting to Users, each aliased as prefix
   * plus column name for loadSimpleUserInfo. Example: alias "Mgr" and prefix "M_" select
   * Mgr.UserName as M_UserName.
   */
  public void setupSimpleUserInfoQuery(SqlSelectFormatter formatter, String tableNameAs, String prefix)
  {
	  if(tableNameAs == null)
		  tableNameAs = UserDB.TABLENAME;
      formatter.addResultField(tableNameAs + "." + "ID", prefix + "ID");
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.NAME, prefix + UserDB.Columns.NAME);
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.FIRST_NAME, prefix + UserDB.Columns.FIRST_NAME);
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.LAST_NAME, prefix + UserDB.Columns.LAST_NAME);
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.EMAIL, prefix + UserDB.Columns.EMAIL);
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.ACTIVE_UNTIL,prefix + UserDB.Columns.ACTIVE_UNTIL);
      formatter.addResultField(tableNameAs + "." + UserDB.Columns.REGISTERED_USER,prefix + UserDB.Columns.REGISTERED_USER);
  }

  private User loadSimpleUserInfo(ResultSet rs)  throws SQLException
  {
	return loadSimpleUserInfo(rs, "");
  }

  /**
   * Returns one page of registered, non-deleted users holding any of the requested roles. The
   * first CTE joins users with memberships and roles and flags each row; the second applies
   * filterList and folds the flags per user; the third keeps users whose flag matches a requested
   * role and numbers them by last, first and user name. When none of the three role flags is
   * requested, no role condition is added and every user is kept. Paging works as in
   * loadUsersWithPaging.
   */
  public List<User> loadUsersWithHigherOrSamePermissions(AppContext ctx, Vector<Criteria> filterList, boolean isProjectCreator, boolean isPM, boolean isAdmin, int userPageNumber, int userPageLength, boolean activeOnly, List<String> filterIds) throws SQLException
  {
    String cte1 = "cte1";
    String cte2 = "cte2";
    String cte3 = "cte3";
    String cteID = "ID";
    String cteUserName = "UserName";
    String cteFirstName = "FirstName";
    String cteLastName = "LastName";
    String cteEmail = "Email";
    String cteActiveUntil = "Active_Until";
    String cteRegisteredUser = "Registered_User";
    String cteIsAdmin = "isAdmin";
    String cteIsPM = "isPM";
    String cteIsPC = "isPC";
    String cteRN = "rn";

    // users with their role flags per role/group row
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField("Users.ID");
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.NAME);
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.FIRST_NAME);
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.LAST_NAME);
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.EMAIL);
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.ACTIVE_UNTIL);
    formatter.addResultField(UserDB.TABLENAME + "." + UserDB.Columns.REGISTERED_USER);
    formatter.addResultField("CASE WHEN (User_Roles.Role_Id = N'00001_0000000001' AND User_Roles.Deleted = 0) OR (Users_In_Group.Group_Id = N'00001_0000000001' AND Users_In_Group.Deleted = 0) THEN 1 ELSE 0 END");
    formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000002' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
    formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000003' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");

    formatter.setView(UserDB.TABLENAME);
    formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
    formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);

    formatter.addBooleanWhereField(false, "Users.Deleted");
    formatter.addBooleanWhereField(true, UserDB.Columns.REGISTERED_USER);
    if (activeOnly)
      formatter.addBooleanWhereField(true, UserDB.Columns.WhereOnly.IS_ACTIVE);
    if(CollectionUtils.checkForValue(filterIds))
      formatter.addIdNotInSetWhereField(filterIds, UserDB.TABLENAME + "." + UserDB.Columns.ID);
      
    String cte1Query = formatter.getStatement();

    // aggregate the role flags per user
    formatter.clear();
    formatter.setView(cte1);
    formatter.addResultField(cteID);
    formatter.addResultField(cteUserName);
    formatter.addResultField(cteFirstName);
    formatter.addResultField(cteLastName);
    formatter.addResultField(cteEmail);
    formatter.addResultField(cteActiveUntil);
    formatter.addResultField(cteRegisteredUser);
    // Result code 11 folds each role flag across a user's joined rows, the same code
    // loadUserPermissions uses.
    formatter.addResultField(cteIsAdmin, (short) 11);
    formatter.addResultField(cteIsPM, (short) 11);
    formatter.addResultField(cteIsPC, (short) 11);

    if(filterList != null && filterList.size() > 0)
    {
      Filter filter = new Filter(2);
      filter.buildWhereClause(formatter, filterList);
    }

    formatter.addGroupByField(cteID);
    formatter.addGroupByField(cteUserName);
    formatter.addGroupByField(cteFirstName);
    formatter.addGroupByField(cteLastName);
    formatter.addGroupByField(cteEmail);
    formatter.addGroupByField(cteActiveUntil);
    formatter.addGroupByField(cteRegisteredUser);
    String cte2Query = formatter.getStatement();

    // keep the users with one of the requested roles and number them
    formatter.clear();
    formatter.setView(cte2);
    formatter.addResultField(cteID);
    formatter.addResultField(cteUserName);
    formatter.addResultField(cteFirstName);
    formatter.addResultField(cteLastName);
    formatter.addResultField(cteEmail);
    formatter.addResultField(cteActiveUntil);
    formatter.addResultField(cteRegisteredUser);
    formatter.addResultField("ROW_NUMBER() OVER( ORDER BY " + cteLastName + ", " + cteFirstName + ", " + cteUserName + ")");

    if (isProjectCreator)
      formatter.addBooleanWhereField(true, cteIsPC, 2, (short) 0);

    if (isPM)
      formatter.addBooleanWhereField(true, cteIsPM, 2, (short) 0);
    if (isAdmin)
      formatter.addBooleanWhereField(true, cteIsAdmin, 2, (short) 0);
    
    String cte3Query = formatter.getStatement();

    // select the requested page
    formatter.clear();
    formatter.setView(cte3);

    if (userPageLength > 0)
    {
      int fetch = (userPageNumber + 1) * userPageLength;
      if (userPageNumber > 0)
      {
        int offset = userPageNumber * userPageLength;
        formatter.addIntWhereField(offset, cteRN, (short) 3, (short) -1);
      }
      formatter.addIntWhereField(fetch, cteRN, (short) 5, (short) -1);
    }

    // Each column list renames fields by position and must match the order of its addResultField
    // calls; cte3's list drops the three flag columns and ends with rn for the ROW_NUMBER
    // expression.
    String query = "WITH " + cte1 + " (" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," +
    cteEmail + "," + cteActiveUntil  + "," + cteRegisteredUser + "," + cteIsAdmin + "," + cteIsPM + "," + cteIsPC + ") as (" + cte1Query + "), " + 
    cte2 + "(" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," +
    cteEmail + "," + cteActiveUntil  + "," + cteRegisteredUser + "," + cteIsAdmin + "," + cteIsPM + "," + cteIsPC + ") as (" + cte2Query + "), " +
    cte3 + " (" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," +
    cteEmail + "," + cteActiveUntil  + "," + cteRegisteredUser + "," + cteRN + ") as (" + cte3Query + ")" + formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement())
    {
      try (ResultSet rs = s.executeQuery(query))
      {
        List<User> users = new ArrayList<>();
        while (rs.next())
        {
          users.add(loadSimpleUserInfo(rs));
        }
        return users;
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "UserDB:loadUsersWithHigherOrSamePermissions", e);
      throw e;
    }
  }
}
