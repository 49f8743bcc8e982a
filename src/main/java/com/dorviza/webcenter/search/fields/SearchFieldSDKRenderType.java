package com.dorviza.webcenter.search.fields;

/**
 * Selects how a field value is rendered. DEFAULT keeps standard rendering and each other constant
 * names a special-case conversion.
 */
public enum SearchFieldSDKRenderType
{
  DEFAULT, // Default behaviour
  COMPANYLOCATION, // Company fields are created using the label webCompanyLocations_RenderType. This is ideally a
                   // Thirdparty field which is displayed as a length 64 String
  USER, // This encodes the user in the string, then decodes and converts it
  RICHTEXT, // If using rich text, images need to be stripped from the string etc
  DOCUMENTS, // For the attachments
  PROJECTS,
  APPROVALSTATUS,
  PROJECTSTATUS,
  TASKSTATUS,
  TEXTCONTENT_ELEMENTTYPE,
  TEXTCONTENT_ELEMENTTYPE_COLOR,
  TEXTCONTENT_DOCSTATUS,
  TEXTCONTENT_STATEMENT,
  PCM_DOCNAME, // Uses the doc_dcmName field to render the pcm name
  DELTA_COMPARE,
  REASONSFORREJECTION, // reject info from Alert, to be used in tooltip text
  THUMBNAIL;
}
