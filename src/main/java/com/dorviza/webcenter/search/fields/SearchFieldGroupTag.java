package com.dorviza.webcenter.search.fields;

/*
 * Enum to define the type of Search Field Group
 */
public enum SearchFieldGroupTag
{
  /**
   * Renaming a constant changes its name() and valueOf lookup, so stored names would no longer
   * resolve.
   */
  ROMD, ATTRIBUTE, REFERENCEPROP, ROLE, DURATION_PROJSTATUS, STARTDATE_PROJSTATUS, COMPLETEDDATE_PROJSTATUS, DUEDATE_PROJSTATUS, DURATION_TIMELEFT_PROJSTATUS;
}
