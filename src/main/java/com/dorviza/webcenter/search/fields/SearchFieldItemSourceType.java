/*
 * Source kinds BUTTON and DROPZONE, held by a SearchFieldFilter as its source type.
 */
package com.dorviza.webcenter.search.fields;

public enum SearchFieldItemSourceType
{
  BUTTON, DROPZONE;
}
