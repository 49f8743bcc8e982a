/*
 * Reads and writes the User_Profile rows of one user. load resets the given profile, fills it from
 * the user's rows that are not marked deleted, and leaves it marked as unmodified. save removes
 * every row of the user and then inserts one row per key, each with a freshly generated id. Both
 * run on the context's connection and log a failing statement before rethrowing it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for the User_Profile table: one row per user and key. Rows of a deleted user
 * are marked deleted (UserDB.markAsDeletedForce).
 */
public class UserProfileDB
{
  private static final Logger _logger = LogMgr.getLogger(UserProfileDB.class);

  public static final String TABLENAME = "User_Profile";

  public class Columns
  {
    public static final String USER_ID = "User_Id";
    public static final String KEY = "Profile_Key";
    public static final String VALUE = "Profile_Value";
  }

  /**
   * Loads the user's keys into profile. Returns true when the user has at least one key.
   */
  public boolean load(AppContext ctx, String userID, UserProfile profile) throws SQLException
  {
    // Clearing first drops keys from an earlier load, even when the user turns out to have no
    // rows.
    profile.clear();
    profile.setUserID(userID);
    String sql = "SELECT " + Columns.KEY + ", " + Columns.VALUE + " FROM " + TABLENAME + " WHERE " + Columns.USER_ID + " = ? AND Deleted = 0";
    try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
    {
      ps.setString(1, userID);
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          profile.setValue(rs.getString(1), rs.getString(2));
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserProfileDB", "load", sql, ex);
      throw ex;
    }
    boolean loaded = !profile.isEmpty(profile);
    profile.setLoaded(loaded);
    // Undoes the _Modified raised by each setValue, so a freshly loaded profile does not count as
    // changed.
    profile.setModified(false);
    return loaded;
  }

  /**
   * Replaces the stored keys of the profile's user by the profile's keys.
   */
  public void save(AppContext ctx, UserProfile profile) throws SQLException
  {
    String delete = "DELETE FROM " + TABLENAME + " WHERE " + Columns.USER_ID + " = ?";
    String insert = "INSERT INTO " + TABLENAME + " (ID, " + Columns.USER_ID + ", " + Columns.KEY + ", " + Columns.VALUE
        + ") VALUES (?, ?, ?, ?)";
    try (PreparedStatement del = ctx.getConnection().prepareStatement(delete);
        PreparedStatement ins = ctx.getConnection().prepareStatement(insert))
    {
      del.setString(1, profile.getUserID());
      // Deletes all rows of the user, including rows marked deleted, before the inserts. An empty
      // profile therefore leaves the user with no rows at all.
      del.executeUpdate();
      for (Map.Entry<String, String> entry : profile.getValues().entrySet())
      {
        // One new id per key, taken from the site's id generator.
        ins.setString(1, ctx.getIdGenerator().getNextUserProfileID(ctx.getSiteID()));
        ins.setString(2, profile.getUserID());
        ins.setString(3, entry.getKey());
        ins.setString(4, entry.getValue());
        ins.executeUpdate();
      }
    }
    catch (SQLException ex)
    {
      // The insert statement is logged even when it was the delete that failed.
      _logger.logp(Level.SEVERE, "UserProfileDB", "save", insert, ex);
      throw ex;
    }
    // Runs only when the delete and every insert succeeded.
    profile.successfulUpdate();
  }
}
