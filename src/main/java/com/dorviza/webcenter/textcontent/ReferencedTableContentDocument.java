/*
 * Specializes the referenced content document for tables by passing the fixed type "table" to the
 * parent constructor, and it also carries a TableContent object. Its static list of required IDs
 * is filled through setRequiredAttrIDs, while its list of required names is always empty.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ReferencedTableContentDocument extends ReferencedContentDocument
{
    private static final long serialVersionUID = 2546892616524316590L;

    /**
     * Set by the constructor and replaceable through the setter; it is null if the caller passes
     * null.
     */
    private TableContent tableContent;

    private static List<String> requiredAttrIDs = new ArrayList<>();

    public ReferencedTableContentDocument(String docRefId,
                                          DocVersion docVersion, Document document, String instanceId,
                                          TableContent tableContent,
                                          Hashtable<String, String> requiredAttributeValues,
                                          Map<String, BaseAttrValue> referenceProperties, String chiliVariableName) {
        super(docRefId, docVersion, document, "table", instanceId, requiredAttributeValues, referenceProperties, chiliVariableName);

        this.tableContent = tableContent;
    }

    public TableContent getTableContent() {
        return tableContent;
    }

    public void setTableContent(TableContent tableContent) {
        this.tableContent = tableContent;
    }

    /**
     * Appends "db_attr_" plus each object ID to the static list without clearing it, so IDs from
     * earlier calls remain, duplicates included.
     */
    public static void setRequiredAttrIDs(List<Attribute> attributes)
    {
        for (Attribute attribute : attributes)
        {
            requiredAttrIDs.add("db_attr_" + attribute.getObjectID());
        }
    }

    /**
     * Returns the live static list shared by all table documents, not a copy.
     */
    public static List<String> getRequiredAttrIDs() {
        return requiredAttrIDs;
    }

    // This function is used to retrieve the set of attributes required for Referenced Table Content Document
    public static List<String> getRequiredAttrNames()
    {
        // Returns a new empty list on each call, so no attribute names are required for tables
        // here.
        List<String> requiredAttrNames = new ArrayList<>();

        return requiredAttrNames;
    }
}
