/*
 * Twelve constants naming kinds of object, from attributes and statuses to templates and projects.
 */
package com.dorviza.webcenter.migration;

public enum ExternalReferenceTypeEnum {
    ATTRIBUTE,
    ATTRIBUTE_CATEGORY,
    ROLE_GROUP,
    PROJECT_STATUS,
    TASK_STATUS,
    TASK_TYPE,
    SAVED_SEARCH,
    JAVASCRIPT,
    ICON,
    DETAILSDASHBOARD,
    TEMPLATE,
    PROJECT;
}
