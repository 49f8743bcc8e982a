/*
 * Enumerates the Excel output types a search field may use, including DEFAULT and NONE.
 */
package com.dorviza.webcenter.search.fields;

public enum SearchFieldExcelType {
    DEFAULT,
    COMPANYLOCATION,
    USER,
    HTMLASRICHTEXT,
    HTMLASPLAINTEXT,
    DOCREF,
    INK,
    APPROVALSTATUS,
    TASKTYPE,
    TASKSTATUS,
    VERSIONUSEDIN,
    NONE
}
