/*
 * Serializes WcList objects into list XML in two forms. dumpInXml writes an export form that
 * includes the column info and any cascading configurations. Each configuration is rendered by
 * getCascadingConfigXML, which resolves column-to-attribute mappings against an attribute list
 * looked up by the configuration's object ID. dumpFieldsInXml writes a second form with optional
 * source and log document blocks, an optional embedded creator (rendered through UserXml) and
 * optional column definitions. The six-argument overload delegates to it with no creator.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class WcListXml extends BaseObjectXml {

    public static final String XMLTAG = "list";
    public static final String XMLNAMETAG = "name";
    private static final String XMLDOCVERIDTAG = "doc_version_id";
    public static final String XMLDESCRIPTIONTAG = "description";
    public static final String LISTTYPETAG = "type";
    private static final String SOURCEDOCTAG = "source_document";
    public static final String SOURCEDOCIDTAG = "source_document_id";
    public static final String DATALOCATIONTAG = "data_location";
    private static final String LOGDOCTAG = "log_document";
    public static final String LOGDOCIDTAG = "log_document_id";
    public static final String FLUSHDATAWHENUPLOADTAG = "flushdata_at_upload";
    public static final String PSWRDREQWHENDELETINGTAG = "password_required_when_deleting";
    public static final String DATABASETABLENAMETAG = "database_table";
    private static final String CREATORIDTAG = "creator_id";
    public static final String SOURCEDOCUMENTSTAG = "source_documents";
    public static final String LOGDOCUMENTSTAG = "log_documents";
    public static final String XMLLISTSTAG = "lists";
    public static final String XML_UPDATE_ONGOING = "update_ongoing";
    public static final String XML_UPDATE_NEEDED = "update_needed";
    public static final String XMLCASCADINGCONFIGSLISTTAG = "cascading_configs_list";
    public static final String XMLCASCADINGCONFIGTAG = "cascading_config";
    public static final String XMLCASCADINGCONFIG_CORRECT_TAG = "correct_when_invalid";
    public static final String XMLCASCADINGCONFIG_ALLOW_TAG = "allow_other_vals";
    public static final String XMLCASCADINGCONFIG_AUTOSELECT_TAG = "autoselect_matching_vals";
    public static final String XMLCOLUMNMAPPINGSLISTTAG = "column_mappings_list";
    public static final String XMLCOLUMNMAPPINGTAG = "column_mapping";
    public static final String XMLCOLUMNMAPPING_COLNAME_TAG = "column_name";
    public static final String XMLCOLUMNMAPPING_ATTRNAME_TAG = "attribute_name";
    public static final String XMLCOLUMNMAPPING_MULTIVALS_TAG = "multiple_vals";
    public static final String XMLCOLUMNMAPPING_ORDER_TAG = "order";
    public static final String XMLCOLUMNMAPPING_ATTR_MISSING_TAG = "attribute_not_available";

    /**
     * referencedAttributes is keyed by cascading configuration object ID. It must be non-null
     * whenever configurations are present, because get is called on it for each one. A
     * configuration with no entry receives null, which leaves out both its mapping list and its
     * attribute list. The cascading section is written only when CollectionUtils.checkForValue
     * accepts the configuration list.
     */
    public String dumpInXml(WcList wcList, List<CascadingListConfig> cascadingConfigs, Map<String, List<Attribute>> referencedAttributes) {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append(Xml.getBeginTagWithIdAttribute(XMLTAG, wcList.getObjectID()));
        xmlBuilder.append(Xml.getFieldXml(XMLNAMETAG, wcList.getName()));
        xmlBuilder.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, wcList.getDescription()));
        xmlBuilder.append(Xml.getFieldXml(LISTTYPETAG, wcList.getInputType()));
        xmlBuilder.append(Xml.getFieldXml(SOURCEDOCIDTAG, wcList.getSourceDocumentId()));
        xmlBuilder.append(Xml.getFieldXml(LOGDOCIDTAG, wcList.getLogFileDocumentId()));
        xmlBuilder.append(Xml.getFieldXml(DATALOCATIONTAG, wcList.getDataLocation()));
        xmlBuilder.append(Xml.getFieldXml(FLUSHDATAWHENUPLOADTAG, wcList.getFlushData()));
        xmlBuilder.append(Xml.getFieldXml(PSWRDREQWHENDELETINGTAG, wcList.getPwReqOnDelete()));
        xmlBuilder.append(Xml.getFieldXml(DATABASETABLENAMETAG, wcList.getWcrDatabaseTable()));
        xmlBuilder.append(Xml.getFieldXml(CREATORIDTAG, wcList.getCreatorID()));
        // The column info comes back from the list as a ready-made XML string and is appended as
        // is, between the scalar fields and the cascading section.
        xmlBuilder.append(wcList.getColumnInfoXMLString());
        if (CollectionUtils.checkForValue(cascadingConfigs)) {
            xmlBuilder.append(Xml.getBeginTag(XMLCASCADINGCONFIGSLISTTAG));
            cascadingConfigs.forEach(config -> xmlBuilder.append(getCascadingConfigXML(config, referencedAttributes.get(config.getObjectID()))));
            xmlBuilder.append(Xml.getEndTag(XMLCASCADINGCONFIGSLISTTAG));
        }
        xmlBuilder.append(Xml.getEndTag(XMLTAG));
        return xmlBuilder.toString();
    }

    /**
     * Writes one cascading_config element: name, description and the three behaviour flags, then
     * the column mappings, then the full attribute list. Mappings are written only when links are
     * present and an attribute list was supplied.
     */
    private String getCascadingConfigXML(CascadingListConfig cascadingConfig, List<Attribute> externalAttributes) {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append(Xml.getBeginTag(XMLCASCADINGCONFIGTAG));
        xmlBuilder.append(Xml.getFieldXml(XMLNAMETAG, cascadingConfig.getName()));
        xmlBuilder.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, cascadingConfig.getDescription()));
        xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_CORRECT_TAG, cascadingConfig.doCorrectWhenInvalid()));
        xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_ALLOW_TAG, cascadingConfig.doAllowOtherVals()));
        xmlBuilder.append(Xml.getFieldXml(XMLCASCADINGCONFIG_AUTOSELECT_TAG, cascadingConfig.doAutoselectMatchingVals()));
        if (cascadingConfig.getColumnToAttrLinks().isPresent() && externalAttributes != null) {
            xmlBuilder.append(Xml.getBeginTag(XMLCOLUMNMAPPINGSLISTTAG));
            cascadingConfig.getColumnToAttrLinks().get().forEach(colMapping -> {
                xmlBuilder.append(Xml.getBeginTag(XMLCOLUMNMAPPINGTAG));
                xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_COLNAME_TAG, colMapping.getColumnName()));
                // Objects.equals tolerates null IDs on either side, and the first attribute with a
                // matching object ID wins. A mapping whose attribute ID matches no supplied
                // attribute gets the literal text attribute_not_available as its attribute name.
                Optional<Attribute> refAttr = externalAttributes.stream().filter(migrationAttr -> Objects.equals(colMapping.getAttributeID(), migrationAttr.getObjectID())).findFirst();
                String extAttrName = refAttr.isPresent() ? refAttr.get().getName() : XMLCOLUMNMAPPING_ATTR_MISSING_TAG;
                xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_ATTRNAME_TAG, extAttrName));
                xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_MULTIVALS_TAG, colMapping.isMultipleValuesEnabled()));
                xmlBuilder.append(Xml.getFieldXml(XMLCOLUMNMAPPING_ORDER_TAG, colMapping.getOrder()));
                xmlBuilder.append(Xml.getEndTag(XMLCOLUMNMAPPINGTAG));
            });
            xmlBuilder.append(Xml.getEndTag(XMLCOLUMNMAPPINGSLISTTAG));
        }
        // The true argument and null third argument are passed unchanged to AttributeListXml.
        if (externalAttributes != null) {
            try {
                xmlBuilder.append(new AttributeListXml().getInXml(externalAttributes, true, null));
            } catch (InvalidParameterException | XmlException e) {
                // the attribute list is left out when it cannot be written
            }
        }

        // The end tag is appended outside the try, so the configuration element is closed whether
        // or not the attribute list was written.
        xmlBuilder.append(Xml.getEndTag(XMLCASCADINGCONFIGTAG));
        return xmlBuilder.toString();
    }

    /**
     * Delegates to the seven-argument form with a null creator, so no user element is embedded.
     */
    public String dumpFieldsInXml(WcList wcList,
                                  String inputDocName,
                                  String inputDocVersionId,
                                  String logFileName,
                                  String logFileDocVersionId, boolean writeColumnDefinition)
            throws XmlException, InvalidParameterException {
        return dumpFieldsInXml(wcList, inputDocName, inputDocVersionId, logFileName, logFileDocVersionId, writeColumnDefinition, null);
    }

    /**
     * Writes a complete list element in this order: scalar fields, source_document, log_document,
     * creator, type, column info. The data location appears only inside source_document in this
     * form, whereas dumpInXml always writes it as a top-level field.
     */
    public String dumpFieldsInXml(WcList wcList,
                                  String inputDocName,
                                  String inputDocVersionId,
                                  String logFileName,
                                  String logFileDocVersionId, boolean writeColumnDefinition,
                                  User creator)
            throws XmlException, InvalidParameterException {

        StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, wcList.getObjectID()));


        xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, wcList.getName()));
        xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, wcList.getDescription()));
        xmlBuffer.append(Xml.getFieldXml(FLUSHDATAWHENUPLOADTAG, wcList.getFlushData()));
        xmlBuffer.append(Xml.getFieldXml(PSWRDREQWHENDELETINGTAG, wcList.getPwReqOnDelete()));
        xmlBuffer.append(Xml.getFieldXml(DATABASETABLENAMETAG, wcList.getWcrDatabaseTable()));

        // The source_document block needs both the name and the version ID. If either is null, the
        // whole block and the data location are omitted.
        if (inputDocName != null && inputDocVersionId != null) {
            xmlBuffer.append(Xml.getBeginTag(SOURCEDOCTAG));
            xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, inputDocName));
            xmlBuffer.append(Xml.getFieldXml(XMLDOCVERIDTAG, inputDocVersionId));
            xmlBuffer.append(Xml.getFieldXml(DATALOCATIONTAG, wcList.getDataLocation()));
            xmlBuffer.append(Xml.getEndTag(SOURCEDOCTAG));
        }

        // The log_document block likewise needs both its name and its version ID.
        if (logFileName != null && logFileDocVersionId != null) {
            xmlBuffer.append(Xml.getBeginTag(LOGDOCTAG));
            xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, logFileName));
            xmlBuffer.append(Xml.getFieldXml(XMLDOCVERIDTAG, logFileDocVersionId));
            xmlBuffer.append(Xml.getEndTag(LOGDOCTAG));
        }

        // The creator is embedded as a full user element by a new UserXml, including roles, groups
        // and profile, not just a reference ID.
        if (creator != null) {
            UserXml userXml = new UserXml();
            xmlBuffer.append(userXml.getInXml(creator));
        }

        xmlBuffer.append(Xml.getFieldXml(LISTTYPETAG, wcList.getInputType()));
        // Column definitions are included only on request. Without them the element carries no
        // column info at all.
        if (writeColumnDefinition) {
            xmlBuffer.append(wcList.getColumnInfoXMLString());
        }

        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        // The trailing CRLF matches the per-element line endings used by the other serializers
        // when several lists are concatenated.
        xmlBuffer.append("\r\n");

        return xmlBuffer.toString();
    }
}
