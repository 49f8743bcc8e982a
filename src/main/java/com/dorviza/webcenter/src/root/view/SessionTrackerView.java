/*
 * Gathers a session record with the users, company and location shown with it. Every object field
 * starts as an empty instance and has only a getter, so the code that builds the view fills those
 * objects in place. Only the SSO instance name is replaced through a setter.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.SessionTracker;
import com.dorviza.webcenter.src.root.User;
import java.io.Serializable;

/**
 * A session with its user, the user it was started from, the company and location and the SSO
 * instance name.
 */
public class SessionTrackerView implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected SessionTracker _SessionTracker = new SessionTracker();
  protected User _User = new User();
  protected User _FromUser = new User();
  protected Company _Company = new Company();
  protected Location _Location = new Location();
  /**
   * Empty until setSsoiName is called; there is no getter here.
   */
  protected String _SsoiName = "";

  public SessionTracker getSessionTracker()
  {
    return _SessionTracker;
  }

  public User getUser()
  {
    return _User;
  }

  public User getFromUser()
  {
    return _FromUser;
  }

  public Company getCompany()
  {
    return _Company;
  }

  public Location getLocation()
  {
    return _Location;
  }

  public void setSsoiName(String value)
  {
    _SsoiName = value;
  }

}
