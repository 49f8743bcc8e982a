/*
 * Carries one document through import: its folder, file and thumbnail paths, the DocVersion,
 * Document and BOM settings objects, a category name, raw attribute values, approval setup XML and
 * the document's ID on the source system. The data arrives in one call to setDocumentSettings.
 * getAttributesContainer later turns the category name and the simple attribute values into an
 * AttrValuesContainer, using lookup tables the caller supplies.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;

/**
 * Helper class to temporary contain document info
 */
public class ImportDocument extends ImportObject {
    private static final long serialVersionUID = 7876472295622776158L;

    private String _folder;
    //filepath relative to extract folder
    private String _filespec = null;
    private String _thumbnailFilespec;

    //Db objects
    private DocVersion _docVersion;
    private Document _document;
    private String _category;
    private ImportAttributeValueWrapper _documentAttributeValues;
    private ProjectDocBOM _docBOMSettings;
    private String _approvalSetupXML;
    private String _sourceDocumentID;

    /**
     * Starts with fresh DocVersion, Document and BOM objects so that their getters return non-null
     * before any settings arrive; the category and both file paths start null.
     */
    public ImportDocument() {
        _folder = null;
        _docVersion = new DocVersion();
        _document = new Document();
        _documentAttributeValues = null;
        _docBOMSettings = new ProjectDocBOM();
        _approvalSetupXML = null;
        _sourceDocumentID = null;
    }

    /**
     * Replaces every field at once and accepts nulls; unlike setDocVersion, it does not skip a
     * null DocVersion.
     */
    public void setDocumentSettings(String folder, DocVersion dv, Document d, String category, ImportAttributeValueWrapper atv, ProjectDocBOM bomSetting, String approvalSetup, String filespec, String thumbnailFilespec, String sourceDocumentID) {
        _folder = folder;
        _docVersion = dv;
        _document = d;
        _category = category;
        _documentAttributeValues = atv;
        _filespec = filespec;
        _thumbnailFilespec = thumbnailFilespec;
        _docBOMSettings = bomSetting;
        _approvalSetupXML = approvalSetup;
        _sourceDocumentID = sourceDocumentID;
    }

    public void setDocVersion(DocVersion dv) {
        // A null version leaves the current one in place.
        if (dv != null) {
            _docVersion = dv;
        }
    }

    public String getFolder() {
        return _folder;
    }

    public DocVersion getDocVersion() {
        return _docVersion;
    }

    public Document getDocument() {
        return _document;
    }

    /**
     * Empty when no attribute values were given, as after the no-argument constructor.
     */
    public Optional<ImportAttributeValueWrapper> getAttributes() {
        return Optional.ofNullable(_documentAttributeValues);
    }

    public ProjectDocBOM getBOMSettings() {
        return _docBOMSettings;
    }

    public String getApprovalSetupXML() {
        return _approvalSetupXML;
    }

    public String getDocumentIDOnSourceSystem() {
        return _sourceDocumentID;
    }

    public String getFileSpec() {
        return _filespec;
    }

    public Optional<String> getThumbnailFileSpec() {
        return Optional.ofNullable(_thumbnailFilespec);
    }

    /**
     * Builds a new container on each call; the three tables are only read.
     */
    public AttrValuesContainer getAttributesContainer(Hashtable<String, Category> catHash, Hashtable<String, Attribute> backupAttrHashbyName, Hashtable<String, Attribute> backupAttrHashbyID) {
        //convert the attribute values in the ImportReader format to the db format
        AttrValuesContainer attContainer = new AttrValuesContainer();

        //try to set the category ID first
        if (_category != null) {
            // The stored category string is the key into catHash; when it is not found, no
            // categoryId property is written and the attribute values are still added.
            Category category = catHash.get(_category);
            if (category != null) {
                attContainer.putProperty("categoryId", category.getObjectID());
            }
        }

        //now set the simple attribute values
        if (_documentAttributeValues != null) {
            Map<String, String> documentAttributes = _documentAttributeValues.getSimpleAttributes();
            for (String attName : documentAttributes.keySet()) {
                String attVal = documentAttributes.get(attName);
                //map to the proper attribute object
                Attribute attribute = backupAttrHashbyName.get(attName);
                // Attribute names missing from backupAttrHashbyName, and attributes of
                // document-reference type, are dropped; for example, a name absent from the table
                // adds nothing to the container.
                if (attribute != null && !attribute.isDocReferenceType()) {
                    BaseAttrValue baseAttrValue = new BaseAttrValue();
                    baseAttrValue.setAttributeID(attribute.getObjectID(), backupAttrHashbyID);
                    // Each value is stored as its raw string, whatever the attribute's type, and
                    // is keyed by the attribute's object ID.
                    baseAttrValue.setStringValue(attVal);

                    attContainer.setAttrValue(attribute.getObjectID(), baseAttrValue);
                }
            }
        }

        return attContainer;
    }

}
