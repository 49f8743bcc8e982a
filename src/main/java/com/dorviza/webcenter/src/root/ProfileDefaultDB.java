/*
 * Reads the Profile_Defaults key/value table and applies it in two ways: onto a ProfileDefault
 * object, which is then published in a static cache, or onto a TypeAwareProperties configuration,
 * where only keys the configuration already holds are replaced. Both loads go through loadAll,
 * which reads the whole table in one query, while loadKey fetches one value. SQL errors are logged
 * with the statement text and rethrown to the caller.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for the system-wide profile defaults (Profile_Defaults: one row per key). The
 * last defaults loaded are kept for getCachedProfileDefault.
 */
public class ProfileDefaultDB
{
  private static final Logger _logger = LogMgr.getLogger(ProfileDefaultDB.class);

  public static final String TABLENAME = "Profile_Defaults";

  public class Columns
  {
    public static final String KEY = "Profile_Key";
    public static final String VALUE = "Profile_Value";
  }

  /**
   * Volatile so that a ProfileDefault published by load in one thread is seen whole by readers in
   * other threads; it starts as a fresh ProfileDefault so getCachedProfileDefault never returns
   * null.
   */
  private static volatile ProfileDefault _cached = new ProfileDefault();

  /**
   * The defaults as last loaded by load(ctx, ProfileDefault); the built-in defaults before that.
   */
  public static ProfileDefault getCachedProfileDefault()
  {
    return _cached;
  }

  private Map<String, String> loadAll(AppContext ctx) throws SQLException
  {
    // A LinkedHashMap keeps the row order of the query; a key that appears twice keeps the value
    // of its last row.
    Map<String, String> values = new LinkedHashMap<String, String>();
    String sql = "SELECT " + Columns.KEY + ", " + Columns.VALUE + " FROM " + TABLENAME;
    try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql); ResultSet rs = ps.executeQuery())
    {
      while (rs.next())
        values.put(rs.getString(1), rs.getString(2));
    }
    catch (SQLException ex)
    {
      // The statement text is logged with the exception, then the exception is rethrown so the
      // caller still sees the failure.
      _logger.logp(Level.SEVERE, "ProfileDefaultDB", "loadAll", sql, ex);
      throw ex;
    }
    return values;
  }

  /**
   * The stored value of the key, or null when it is not stored.
   */
  public String loadKey(AppContext ctx, String key) throws SQLException
  {
    String sql = "SELECT " + Columns.VALUE + " FROM " + TABLENAME + " WHERE " + Columns.KEY + " = ?";
    try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
    {
      ps.setString(1, key);
      try (ResultSet rs = ps.executeQuery())
      {
        // Only the first matching row is read; an absent key gives null.
        return rs.next() ? rs.getString(1) : null;
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProfileDefaultDB", "loadKey", sql, ex);
      throw ex;
    }
  }

  /**
   * Sets every stored key on the defaults (keys it does not know are ignored) and caches them.
   */
  public boolean load(AppContext ctx, ProfileDefault profileDefault) throws SQLException
  {
    Map<String, String> values = loadAll(ctx);
    for (Map.Entry<String, String> entry : values.entrySet())
      profileDefault.updateProfileValue(entry.getKey(), entry.getValue());
    // The object is marked loaded and unmodified only after all values are applied, because
    // updateProfileValue may have raised the modified flag while copying.
    profileDefault.setLoaded(true);
    profileDefault.setModified(false);
    // The cache is replaced only when the load succeeded; a SQLException from loadAll leaves the
    // previous cached defaults in place.
    _cached = profileDefault;
    // True when the table had at least one row, even if none of its keys were known to the
    // defaults.
    return !values.isEmpty();
  }

  /**
   * Replaces the defaults of the keys the configuration knows by their stored values.
   */
  public boolean load(AppContext ctx, TypeAwareProperties config) throws SQLException
  {
    boolean found = false;
    Map<String, String> values = loadAll(ctx);
    // The keys are copied into an array first so the put calls below never run against the live
    // key set being iterated.
    for (String key : config.keySet().toArray(new String[0]))
    {
      // A row whose value is NULL leaves the configured default in place; a key not in the
      // configuration is never added.
      if (values.containsKey(key) && values.get(key) != null)
      {
        config.put(key, values.get(key));
        found = true;
      }
    }
    return found;
  }
}
