/*
 * Gathers fixed string values used to build a GS1 XML export. They cover the header's sender and
 * receiver fields, document identification, the POA and message parts, file naming, barcode type
 * handling, and the HTML table tags and attributes read from free-form tables. The class has only
 * public static final fields, so it keeps no state and needs no call order.
 */
package com.dorviza.webcenter.textcontent;

public class GS1Constants
{

    // Header part
    public static final String HEADER_VERSION = "1.0";
    public static final String SENDER_AUTHORITY = "GS1";
    /**
     * Constants set to null in this class carry no fixed value, so any code that reads them gets
     * null for that field.
     */
    public static final String SENDER_CONTACT = null;
    public static final String SENDER_EMAIL_ADDRESS = null;
    public static final String SENDER_FAX_NUMBER = null;
    public static final String SENDER_TELEPHONE_NUMBER = "+1-212-555-2122";
    public static final String SENDER_CONTACT_TYPE_IDENTIFIER = "Buyer";

    public static final String RECEIVER_AUTHORITY =  "GS1";
    public static final String RECEIVER_CONTACT = null;
    public static final String RECEIVER_EMAIL_ADDRESS = null;
    public static final String RECEIVER_FAX_NUMBER = null;
    public static final String RECEIVER_TELEPHONE_NUMBER = null;
    public static final String RECEIVER_CONTACT_TYPE_IDENTIFIER = null;
    
    // Document_ID Part
    public static final String  DOCUMENT_ID_STANDARD = "GS1";
    public static final String  DOCUMENT_ID_TYPE_VERSION = "3.0";
    public static final String  DOCUMENT_ID_TYPE = null;
    public static final String  ENTITY_IDENTIFICATION = null;
    public static final String  SENDER_GLN = null;
    public static final String  SENDER_PARTYNAME = null;
    public static final String  RECEIVER_GLN = null;
    public static final String  RECEIVER_PARTYNAME = null;
    
    // POA part
    public static final String POA_DESCRIPTION_LANGUAGE = "en";
    public static final String POA_DESCRIPTION_VALUE = null;
    public static final String POA_GROUPING_IDENTIFIER = null;
    public static final String POA_COMPONENT_DESCRIPTION_LANGUAGE = null;
    public static final String POA_COMPONENT_DESCRIPTION_VALUE = null;
    public static final String POA_ENTITY_IDENTIFICATION = null;
    public static final String POA_CONTENT_OWNER_GLN = null;
    public static final String POA_VERSION_IDENTIFIER = "1";
    
    // Msg_Rep part
    public static final String DOCUMENT_STRUCTURE_VERSION = "3.0";
    public static final String DOCUMENT_ACTION_CODE = "ADD";
    public static final String STATUS_SIGNEDOFF = "signed-off";
    
    
    public static final String CODE_LIST_AGENCY_CODE = "9";
    
    public static final String UTF8 = "UTF-8";
    
    /**
     * The prefix and suffix form the start and end of the export file name, so every such name
     * ends in .xml.
     */
    public static final String GS1_FILE_NAME_PREFIX = "WebCenter_GS1_Export_";
    public static final String GS1_FILE_NAME_SUFFIX = ".xml";
    
    
    /**
     * Kept as the string "1", although DynElemRefAttribute stores its instance sequence as a
     * BigInteger, so a conversion is needed wherever the two meet.
     */
    public static final String GS1_INSTANCE_SEQUENCE_DEFAULT = "1";
    
    public static final String REFERENCE_SOURCE_NAME = "WEBCENTER";
    
    public static final String GRAPHIC_ELEMENT_ICON = "ICON";
    public static final String GRAPHIC_ELEMENT_DESIGN_GRAPHIC = "DESIGN_GRAPHIC";
    
    public static final String LINEAR_COMPONENT = "LINEAR_COMPONENT";
    /**
     * A Java identifier cannot begin with a digit, so the value is spelled
     * "2D_COMPOSITE_COMPONENT" while the constant's name starts with TWO_D.
     */
    public static final String TWO_D_COMPOSITE_COMPONENT = "2D_COMPOSITE_COMPONENT";
    
    public static final String GS1_BARCODETYPE_PREFIX = "GS1_";
    /**
     * The four-character marker "[F1]" goes between barcode components in one string. String.split
     * would read it as a regex character class matching 'F' or '1', so splitting must quote it and
     * match it literally.
     */
    public static final String BARCODE_COMPONENT_SEPARATOR = "[F1]";
    
    public static final String BARCODE_CODELISTURI = "urn:gs1:gdd:cl:BarCodeTypeCode";
    
    public static final String GS1_BARCODE_AI_FORMAT_FILENAME = "GS1_ApplicationIdentifiers.txt";
    
    /**
     * HTML element and attribute names, matched exactly as written in lower case; data-instance
     * and data-elemtype are custom data attributes.
     */
    public static final String TABLE_TAG = "table";
    public static final String CELL_TAG = "td";
    public static final String ROW_TAG = "tr";
    public static final String DATA_INSTANCE = "data-instance";
    public static final String DATA_ELEMENT_TYPE = "data-elemtype";
    public static final String COL_SPAN = "colspan";
    public static final String INDENTATION_COUNT = "indentationcount";
    public static final String FF_TABLE_ID_PREFIX = "FF_Table_";
    
    public static final String FF_NAME = "FREE_FORM";
    public static final String DEFAULT_OPTIMIZED = "DefaultOptimized";
    
    /**
     * A delimiter three characters long, space, slash, space, so code that strips it must remove
     * the spaces too.
     */
    public static final String DELIMITER = " / ";
    
    public final static String EGT_VERSION = "1.0";

}
