/*
 * Two source contexts, ADD and UPDATE, that a SearchFieldFilter holds as its source context.
 */
package com.dorviza.webcenter.search.fields;

public enum SearchFieldItemSourceContext
{
  ADD, UPDATE;
}
