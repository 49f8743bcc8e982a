/*
 * Specializes the referenced content document for images by passing the fixed type "images" to the
 * parent constructor. It keeps a class-wide list of required attribute IDs and names one required
 * attribute, EXTERNAL_IMAGE_PATH.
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

public class ReferencedImageContentDocument extends ReferencedContentDocument
{
    private static final long serialVersionUID = 5172771585313485870L;

    /**
     * Static, so one list serves every image document and grows with each call to
     * setRequiredAttrIDs.
     */
    private static List<String> requiredAttrIDs = new ArrayList<>();

    public ReferencedImageContentDocument(String docRefId,
                                          DocVersion docVersion, Document document, String instanceId,
                                          Hashtable<String, String> requiredAttributeValues,
                                          Map<String, BaseAttrValue> referenceProperties, String chiliVariableName) {
        super(docRefId, docVersion, document, "images", instanceId, requiredAttributeValues, referenceProperties, chiliVariableName);
    }

    /**
     * Each attribute adds "db_attr_" plus its object ID. Nothing is cleared first, so repeated
     * calls pile up entries, duplicates included.
     */
    public static void setRequiredAttrIDs(List<Attribute> attributes)
    {
        for (Attribute attribute : attributes)
        {
            requiredAttrIDs.add("db_attr_" + attribute.getObjectID());
        }
    }

    /**
     * Returns the shared list itself, so changes made by callers affect every later reader.
     */
    public static List<String> getRequiredAttrIDs() {
        return requiredAttrIDs;
    }
    
    // This function is used to retrieve the set of attributes required for Referenced Image Content Document
    public static List<String> getRequiredAttrNames()
    {
        // A new list is built on each call, so callers may edit it freely.
        List<String> requiredAttrNames = new ArrayList<>();
        
        requiredAttrNames.add("EXTERNAL_IMAGE_PATH");

        return requiredAttrNames;
    }
}
