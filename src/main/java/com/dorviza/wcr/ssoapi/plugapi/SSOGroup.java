/*
 * What a single sign-on plug-in reports about a group.
 */
package com.dorviza.wcr.ssoapi.plugapi;

/**
 * A group as a single sign-on plug-in sees it.
 */
public interface SSOGroup
{
  String getObjectID();

  String getName();
}
