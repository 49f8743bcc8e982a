/*
 * Translates session tracker rows to and from SessionTracker objects. Plain table rows go through
 * loadData and setupData with the inherited insert and update. Rows of the joined view go through
 * loadDataFromView, which fills the tracker and the user, starting user, company and location held
 * by a SessionTrackerView. Both paths share loadTracker, which reads tracker columns under a
 * column-name prefix ("" for the table, "ST_" for the view), and loadUser, which does the same for
 * the two user column groups.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for the Session_Trackers table and its view Session_Trackers_ViewQ, which adds
 * the user (U_), the user the session was started from (FROM_), company (C_), location (L_) and
 * SSO instance (SSOIC_).
 */
public class SessionTrackerDB extends BaseObjectDB<BaseObject>
{
  private static final Logger _logger = LogMgr.getLogger(SessionTrackerDB.class);

  public static final String TABLENAME = "Session_Trackers";
  public static final String VIEWNAME = "Session_Trackers_ViewQ";

  public class Columns
  {
    public static final String LOGIN_TIME = "Login_Time";
    public static final String LOGOUT_TIME = "Logout_Time";
    public static final String LOGIN_METHOD = "Login_Method";
    public static final String LOGOUT_METHOD = "Logout_Method";
    public static final String IP_ADDRESS = "IP_Adress";
    public static final String USER_ID = "User_Id";
    public static final String FROM_ID = "From_Id";
    public static final String SSOI_ID = "SSOI_Id";
  }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  private static Date toDate(Timestamp ts)
  {
    // Converts to a plain Date and keeps a SQL null as null.
    return ts == null ? null : new Date(ts.getTime());
  }

  private static void loadTracker(ResultSet rs, SessionTracker tracker, String prefix) throws SQLException
  {
    // prefix is put before every column name; for example, "ST_" turns Login_Time into
    // ST_Login_Time.
    tracker.setLoginTime(toDate(rs.getTimestamp(prefix + Columns.LOGIN_TIME)));
    tracker.setLogoutTime(toDate(rs.getTimestamp(prefix + Columns.LOGOUT_TIME)));
    String method = JdbcUtility.getString(rs, prefix + Columns.LOGIN_METHOD);
    // Methods are stored as enum constant names. An empty or null column gives null, while an
    // unknown name makes valueOf throw IllegalArgumentException.
    tracker.setLoginMethod(method == null || method.isEmpty() ? null : LoginMethod.LoginBy.valueOf(method));
    method = JdbcUtility.getString(rs, prefix + Columns.LOGOUT_METHOD);
    tracker.setLogoutMethod(method == null || method.isEmpty() ? null : LoginMethod.LogoutBy.valueOf(method));
    tracker.setIpAddress(JdbcUtility.getString(rs, prefix + Columns.IP_ADDRESS));
    tracker.setUserID(JdbcUtility.getID(rs, prefix + Columns.USER_ID));
    tracker.setFromID(JdbcUtility.getID(rs, prefix + Columns.FROM_ID));
    tracker.setSsoiID(JdbcUtility.getID(rs, prefix + Columns.SSOI_ID));
  }

  @Override
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
  {
    boolean retval = super.loadData(rs, object);
    if (retval)
    {
      try
      {
        loadTracker(rs, (SessionTracker) object, "");
        // Marks the freshly read tracker as saved, since the setters in loadTracker mark it
        // modified.
        object.successfulUpdate();
      }
      catch (SQLException | RuntimeException ex)
      {
        // Errors, including an unknown method name, are logged with their message and rethrown
        // unchanged.
        _logger.logp(Level.SEVERE, "SessionTrackerDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }

  public boolean loadData(ResultSet rs, SessionTracker tracker) throws SQLException
  {
    // The cast selects the inherited BaseObject overload; without it this call would resolve to
    // this same method and recurse until the stack overflows.
    return loadData(rs, (BaseObject) tracker);
  }

  private static void loadUser(ResultSet rs, User user, String prefix, String id) throws SQLException
  {
    // The id is passed in from the tracker's columns rather than read from the user column group.
    user.setObjectID(id);
    user.setName(JdbcUtility.getString(rs, prefix + "UserName"));
    user.setFirstName(JdbcUtility.getString(rs, prefix + "FirstName"));
    user.setLastName(JdbcUtility.getString(rs, prefix + "LastName"));
    user.setEmail(JdbcUtility.getString(rs, prefix + "Email"));
    user.setDeleted(JdbcUtility.getBoolean(rs, prefix + "Deleted"));
    user.setActiveUntilTimestamp(rs.getTimestamp(prefix + "Active_Until"));
    user.setIsRegisteredUser(JdbcUtility.getBoolean(rs, prefix + "Registered_User"));
    user.successfulUpdate();
  }

  /**
   * Reads one row of Session_Trackers_ViewQ into the view's tracker, users, company and location.
   */
  public boolean loadDataFromView(ResultSet rs, SessionTrackerView view) throws SQLException
  {
    try
    {
      SessionTracker tracker = view.getSessionTracker();
      // View columns carry the ST_ prefix, so the id, deleted flag and timestamp are read here by
      // name instead of through the base class.
      tracker.setObjectID(JdbcUtility.getID(rs, "ST_Id"));
      tracker.setDeleted(JdbcUtility.getBoolean(rs, "ST_Deleted"));
      tracker.setModTimeStamp(rs.getTimestamp("ST_Last_Modified"));
      loadTracker(rs, tracker, "ST_");
      tracker.successfulUpdate();

      loadUser(rs, view.getUser(), "U_", tracker.getUserID());
      // The starting user is read only when the row names one; otherwise the view's from-user is
      // left as it was.
      if (JdbcUtility.getID(rs, "ST_From_Id").length() > 0)
        loadUser(rs, view.getFromUser(), "FROM_", tracker.getFromID());

      Company company = view.getCompany();
      company.setObjectID(JdbcUtility.getID(rs, "C_Id"));
      company.setName(JdbcUtility.getString(rs, "C_CompanyName"));
      company.setLegalName(JdbcUtility.getString(rs, "C_LegalName"));
      company.setDeleted(JdbcUtility.getBoolean(rs, "C_Deleted"));
      company.successfulUpdate();

      Location location = view.getLocation();
      location.setObjectID(JdbcUtility.getID(rs, "L_Id"));
      location.setName(JdbcUtility.getString(rs, "L_LocationName"));
      location.setShortName(JdbcUtility.getString(rs, "L_LocationShortName"));
      location.setDeleted(JdbcUtility.getBoolean(rs, "L_Deleted"));
      location.successfulUpdate();

      view.setSsoiName(JdbcUtility.getString(rs, "SSOIC_name"));
    }
    catch (SQLException | RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "SessionTrackerDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    // Always true: any failure throws instead of returning false.
    return true;
  }

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    SessionTracker tracker = (SessionTracker) object;
    formatter.addBooleanField("Deleted", tracker.isDeleted());
    // A missing login time is passed on as null, while a missing logout time leaves Logout_Time
    // out of the statement entirely.
    formatter.addTimestampField(Columns.LOGIN_TIME, tracker.getLoginTime() == null ? null : new Timestamp(tracker.getLoginTime().getTime()));
    if (tracker.getLogoutTime() != null)
      formatter.addTimestampField(Columns.LOGOUT_TIME, new Timestamp(tracker.getLogoutTime().getTime()));
    // Enum names are written so that loadTracker can map them back with valueOf.
    formatter.addStringField(Columns.LOGIN_METHOD, tracker.getLoginMethod() == null ? null : tracker.getLoginMethod().name(), false);
    formatter.addStringField(Columns.LOGOUT_METHOD, tracker.getLogoutMethod() == null ? null : tracker.getLogoutMethod().name(), false);
    formatter.addStringField(Columns.IP_ADDRESS, tracker.getIpAddress(), false);
    formatter.addIdField(Columns.USER_ID, tracker.getUserID());
    formatter.addIdField(Columns.FROM_ID, tracker.getFromID());
    formatter.addIdField(Columns.SSOI_ID, tracker.getSsoiID());
  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
    super.insert(ctx, TABLENAME, Id, base);
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, base);
  }

  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
  }
}
