/*
 * Immutable set of one user's role flags, fixed by the constructor; only the admin and project
 * manager flags have getters here.
 */
package com.dorviza.webcenter.permission;

import java.io.Serializable;

/**
 * The role flags of one user: admin, project manager, project creator, and whether the user is
 * active.
 */
public class RolePermission implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final boolean admin;
  private final boolean projectManager;
  private final boolean projectCreator;
  private final boolean active;

  /**
   * All four flags are positional booleans, so callers must pass them in exactly this order.
   */
  public RolePermission(boolean admin, boolean projectManager, boolean projectCreator, boolean active)
  {
    this.admin = admin;
    this.projectManager = projectManager;
    this.projectCreator = projectCreator;
    this.active = active;
  }

  public boolean isAdmin()
  {
    return admin;
  }

  public boolean isProjectManager()
  {
    return projectManager;
  }
}
