/*
 * Specializes the referenced content document for text by passing the fixed type "text" to the
 * parent constructor, and it also carries a TextContent object. A static list of required
 * attribute IDs is built through setRequiredAttrIDs, while the list of required names is always
 * empty.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferencedTextContentDocument extends ReferencedContentDocument
{
    private static final long serialVersionUID = 7576547018355105044L;

    /**
     * One list for the whole class, shared by every text document.
     */
    private static List<String> requiredAttrIDs = new ArrayList<>();

    private TextContent textContent;

    /**
     * Accepts any Map for the required attribute values, whereas the barcode, image and table
     * constructors take a Hashtable.
     */
    public ReferencedTextContentDocument(String docRefId,
                                         DocVersion docVersion, Document document, String instanceId,
                                         TextContent textContent, Map<String, String> requiredAttributeValues,
                                         Map<String, BaseAttrValue> referenceProperties, String chiliVariableName) {
        super(docRefId, docVersion, document, "text", instanceId, requiredAttributeValues, referenceProperties, chiliVariableName);

        this.textContent = textContent;
    }

    public TextContent getTextContent() {
        return textContent;
    }

    public void setTextContent(TextContent textContent) {
        this.textContent = textContent;
    }

    /**
     * For each attribute it appends "db_attr_" plus the object ID, so ID 7 gives "db_attr_7". The
     * list is never cleared here, so entries accumulate across calls.
     */
    public static void setRequiredAttrIDs(List<Attribute> attributes)
    {
        for (Attribute attribute : attributes)
        {
            requiredAttrIDs.add("db_attr_" + attribute.getObjectID());
        }
    }

    /**
     * Returns the shared list itself rather than a copy.
     */
    public static List<String> getRequiredAttrIDs() {
        return requiredAttrIDs;
    }

    // This function is used to retrieve the set of attributes required for Referenced Text Content Document
    public static List<String> getRequiredAttrNames()
    {
        // Returns a fresh empty list, so text documents name no required attributes here.
        List<String> requiredAttrNames = new ArrayList<>();

        return requiredAttrNames;
    }

}
