/*
 * Defines the periods, hourly, daily or weekly, that scope user load figures.
 */
package com.dorviza.webcenter.src.root;

/**
 * The periods in which the system's user load (sessions, failed logins) is counted.
 */
public class SystemUserLoadInfo
{
  public static enum Scope
  {
    HOURLY, DAILY, WEEKLY
  }
}
