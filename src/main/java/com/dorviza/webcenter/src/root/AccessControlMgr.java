/*
 * Keeps one process-wide map from a session's encrypted value to its AccessControlObject. Sessions
 * enter through register, leave through unregister, and are looked up by authenticate.
 */
package com.dorviza.webcenter.src.root;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the sessions of this server, each an AccessControlObject known by its encrypted value.
 */
public class AccessControlMgr
{
  private static final AccessControlMgr _instance = new AccessControlMgr();

  /**
   * ConcurrentHashMap allows concurrent access from request threads, but it rejects null keys, so
   * registering a session whose encrypted value is null throws.
   */
  private final Map<String, AccessControlObject> _sessions = new ConcurrentHashMap<String, AccessControlObject>();

  public static AccessControlMgr getInstance()
  {
    return _instance;
  }

  public void register(AccessControlObject aco)
  {
    // Registering a second session with the same encrypted value replaces the first.
    _sessions.put(aco.getEncryptedValue(), aco);
  }

  public void unregister(String encryptedValue)
  {
    _sessions.remove(encryptedValue);
  }

  /**
   * The session of this encrypted value, or null when there is none.
   */
  public AccessControlObject authenticate(String encryptedValue)
  {
    // Guards null because ConcurrentHashMap.get(null) throws NullPointerException.
    if (encryptedValue == null)
      return null;
    return _sessions.get(encryptedValue);
  }

  /**
   * The ids of the users with at least one session, each once.
   */
  public Vector<String> getUniqueUsersLoggedIn()
  {
    Vector<String> users = new Vector<String>();
    for (AccessControlObject aco : _sessions.values())
    {
      // contains is a linear scan, so the work grows with the square of the session count; the
      // order follows the map's iteration.
      if (!users.contains(aco.getUserId()))
        users.add(aco.getUserId());
    }
    return users;
  }
}
