package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLDomParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A named list whose column layout is kept as an XML blob, with data imported from an Excel or XML
 * source document; WcListDB stores it in the Wc_Lists table.
 */
public class WcList extends BaseObject implements Serializable {

    private static final long serialVersionUID = -7066164728049671546L;

    public static final String DBTABLE_PREFIX = "WC_LIST";
    // Name of the List Manager
    public static final String LIST_MANAGER_NAME = "ListManager";
    // Defines the name of the auto-generated PK field in case the list has no PKs
    private static final String _DEFAULT_PK_NAME = "WcList_Row_ID"; 
    private static final String XMLEXT = ".xml";
    private static final String XSLEXT = ".xls";
    private static final String XLSXEXT = ".xlsx";

    /**
     * Column methods find every "column" element at any depth and read the inputcol, listcol and
     * unique_id child text of each one.
     */
    public static class XMLTAGS {
        public static final String COLUMNS = "columns";
        public static final String COLUMN = "column";
        public static final String INPUTCOL = "inputcol";
        public static final String LISTCOL = "listcol";
        public static final String UNIQUECOL = "unique_id";
    }

    public static class InputTypeValues {
        public static final short From_Excel = 0;
        public static final short From_XML = 1;
    }

    protected String _Name = ""; 			 	// The name of the collection. Usually a nice, descriptive name.
    protected String _Description = ""; 	 	// A short description of the collection.
    /**
     * Only 0 (From_Excel) and 1 (From_XML) are defined; the value is stored as a short in
     * Input_Type.
     */
    protected short  _InputType = InputTypeValues.From_Excel; 	// How data is passed in: From_Excel or From_XML.
    protected String _SourceDocumentId = ""; 	// Reference to the source document from which the Collection is generated, usually an excel or XML file.
    protected String _LogFileDocumentId = ""; 	// Reference to the document that represents the log file of the collection.
    protected String _DataLocation = ""; 	 	// A folder location holding the xml data.
    protected boolean _FlushData = false; 	 	// Signifies whether at each xml input, all pre-existing data should be deleted, or added to pre-existing data.
    protected boolean _PwReqOnDelete = false;   // Request operator password confirmation on row delete
    protected String _WcrDatabaseTable = ""; 	// The name of the table in the registration database, where the data of this collection is saved.
    /**
     * Null until setColumnInfoXML or clear() runs; the column readers, insert and saveSubitems all
     * need it non-null.
     */
    protected byte[] _ColumnInfoXML; 		 	// This is the 'columns' specification of the collection: an xml text describing each column of the collection, giving (at least) the input name and the goal name of each column.
    protected String _CreatorID; 		 		// User that created the item
    private String _lastDocVersion;				// Used for version control

    @Override
    public void clear() {
        super.clear();
        _Name = "";
        _Description = "";
        _InputType = InputTypeValues.From_Excel;
        _SourceDocumentId = "";
        _LogFileDocumentId = "";
        _DataLocation = "";
        _FlushData = false;
        _PwReqOnDelete = false;
        _WcrDatabaseTable = "";
        // An empty array rather than null, so that insert can still take its length.
        _ColumnInfoXML = new byte[0];
        _CreatorID = null;
    }

    /**
     * Copies identity, flags and list fields. The column XML array is shared rather than
     * duplicated, so changing its contents affects both objects. _lastDocVersion is not copied and
     * stays null on the copy.
     */
    public static WcList clone(WcList sourceList) {
        WcList copy = new WcList();
        copy.setObjectID(sourceList.getObjectID());
        copy.setLoaded(sourceList.isLoaded());
        copy.setDeleted(sourceList.isDeleted());
        copy.setModTimeStamp(sourceList.getModTimeStamp());

        copy._Name = sourceList._Name;
        copy._Description = sourceList._Description;
        copy._InputType = sourceList._InputType;
        copy._SourceDocumentId = sourceList._SourceDocumentId;
        copy._LogFileDocumentId = sourceList._LogFileDocumentId;
        copy._DataLocation = sourceList._DataLocation;
        copy._FlushData = sourceList._FlushData;
        copy._PwReqOnDelete = sourceList._PwReqOnDelete;
        copy._WcrDatabaseTable = sourceList._WcrDatabaseTable;
        copy._ColumnInfoXML = sourceList._ColumnInfoXML;
        copy._CreatorID = sourceList._CreatorID;
        return copy;
    }

    public String getName() {
        return _Name;
    }
    public void setName(String name) {
        _Name = name;
    }
    public String getDescription() {
        return _Description;
    }
    public void setDescription(String description) {
        _Description = description;
    }
    public short getInputType() {
        return _InputType;
    }
    public void setInputType(short inputType) {
        _InputType = inputType;
    }
    public String getSourceDocumentId() {
        return _SourceDocumentId;
    }
    public void setSourceDocumentId(String sourceDocumentId) {
        _SourceDocumentId = sourceDocumentId;
    }
    public String getLogFileDocumentId() {
        return _LogFileDocumentId;
    }
    public void setLogFileDocumentId(String logFileDocumentId) {
        _LogFileDocumentId = logFileDocumentId;
    }
    public String getDataLocation() {
        return _DataLocation;
    }
    public void setDataLocation(String dataLocation) {
        _DataLocation = dataLocation;
    }
    public String getCreatorID() {
        return _CreatorID;
    }
    public void setCreatorID(String creatorID) {
        _CreatorID = creatorID;
    }
    /**
     * Store the ID of the list document current version,
     *  so we can identify that source data file is changed
     * @param docVersion Id of a list source document current version
     */
    public void setLastDocVersion(String docVersion) {
        // Objects.equals accepts null on either side, so a change from null to a version counts as
        // a change. Passing an equal value leaves the modified flag as it was; it never clears it.
        if (!Objects.equals(_lastDocVersion, docVersion)) {
            setModified(true); // Mark it as MODIFIED because the data document is changed
        }
        _lastDocVersion = docVersion;
    }
    /**
     * @return Id of a source document version, that was imported during last list update
     *  If it's differ from the list document current version, then the list is not up-to-date
     *  NULL if the list was never imported
     */
    public String getLastDocVersion() {
        return _lastDocVersion;
    }
    public boolean getFlushData() {
        return _FlushData;
    }
    public void setFlushData(boolean flushData) {
        this._FlushData = flushData;
    }
    public boolean getPwReqOnDelete() {
        return _PwReqOnDelete;
    }
    public void setPwReqOnDelete(boolean pwReqOnDelete) {
        this._PwReqOnDelete = pwReqOnDelete;
    }
    public String getWcrDatabaseTable() {
        return _WcrDatabaseTable;
    }
    public void setWcrDatabaseTable(String wcrDatabaseTable) {
        _WcrDatabaseTable = wcrDatabaseTable;
    }
    public byte[] getColumnInfoXML() {
        return _ColumnInfoXML;
    }
    /**
     * Java always supports UTF-8, so the catch block cannot run in practice. A null _ColumnInfoXML
     * throws a NullPointerException here instead of returning null.
     */
    public String getColumnInfoXMLString() {
        String strRetVal = null;
        try {
            strRetVal = new String(_ColumnInfoXML, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Just silence this exception.
        }
        return strRetVal;
    }
    public void setColumnInfoXML(byte[] columnInfoXML) {
        _ColumnInfoXML = columnInfoXML;
    }
    /**
     * A null argument throws a NullPointerException and leaves the stored XML unchanged.
     */
    public void setColumnInfoXML(String columnInfoXML) {
        try {
            _ColumnInfoXML = columnInfoXML.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Just silence this exception.
        }
    }

    /**
     * The result is "WC_LIST" followed by the iterator part of the ID. It is null when the ID is
     * not in ID format, so callers must check for null.
     */
    public static String generateDatabaseTableName(String id) {
        // generate a table name from the iterator part of the id
        if (IdGenerator.isIDFormat(id)) {
            return DBTABLE_PREFIX + IdGenerator.getIterator(id);
        }
        return null;
    }

    /**
     * The suffix check ignores case; null gives false.
     */
    public static boolean isXMLDocument(String docName) {
        if ((docName != null) && (docName.toLowerCase().endsWith(XMLEXT))) {
            return true;
        }
        return false;
    }

    /**
     * Both suffixes are checked because ".xlsx" does not end with ".xls". The check ignores case.
     */
    public static boolean isExcelDocument(String docName) {
        if ((docName != null) && ((docName.toLowerCase().endsWith(XSLEXT)) || (docName.toLowerCase().endsWith(XLSXEXT)))) {
            return true;
        }
        return false;
    }

    /**
     * Returns one entry per column element in document order, and null where the tag is missing.
     * This keeps indexes aligned between getListColumns and getInputColumns.
     */
    private Vector<String> getColumns(String colTag) throws ParserConfigurationException, SAXException, IOException {
        XMLDomParser _xmlDomParser = new XMLDomParser();
        Vector<String> columnLists = new Vector<String>();
        NodeList columnsNodeList = getColumnNodes();
        if (columnsNodeList != null) {
            for (int i = 0; i < columnsNodeList.getLength(); i++) {
                Node column = columnsNodeList.item(i);
                String inputCol = _xmlDomParser.getTextElement((Element) column, colTag);
                columnLists.add(inputCol);
            }
        }

        return columnLists;
    }

    /**
     * Parses the stored XML again on every call, and every column method calls it. Parse failures
     * propagate as the declared exceptions.
     */
    private NodeList getColumnNodes() throws ParserConfigurationException, SAXException, IOException {
        XMLDomParser _xmlDomParser = new XMLDomParser();
        org.w3c.dom.Document xmlDocument = _xmlDomParser.getDocument(this.getColumnInfoXMLString(), false);
        return xmlDocument.getElementsByTagName(XMLTAGS.COLUMN);
    }

    /**
     * @return Column attributes array, which for each column has both input and list names
     *  Unique attribute is NULL for non-unique columns
     */
    public Vector<Properties> getColumns() throws ParserConfigurationException, SAXException, IOException {
        XMLDomParser _xmlDomParser = new XMLDomParser();
        Vector<Properties> columnLists = new Vector<Properties>();
        NodeList columnsNodeList = getColumnNodes();
        if (columnsNodeList != null) {
            for (int i = 0; i < columnsNodeList.getLength(); i++) {
                Properties colProps = new Properties();
                Node column = columnsNodeList.item(i);
                String inputCol = _xmlDomParser.getTextElement((Element) column, XMLTAGS.INPUTCOL);
                String listCol  = _xmlDomParser.getTextElement((Element) column, XMLTAGS.LISTCOL);
                String unique   = _xmlDomParser.getTextElement((Element) column, XMLTAGS.UNIQUECOL);
                // Only the text "1" marks a column as unique; any other value, such as "true",
                // means non-unique.
                if (unique != null && unique.equalsIgnoreCase("1")) {
                    colProps.put(XMLTAGS.UNIQUECOL, true);
                }
                if (inputCol != null) {
                    colProps.put(XMLTAGS.INPUTCOL, inputCol);
                }
                if (listCol != null) {
                    colProps.put(XMLTAGS.LISTCOL, listCol);
                }
                columnLists.add(colProps);
            }
        }
        return columnLists;
    }

    /**
     * @return Mapping Input(tag) name -> List(column) name
     *  For each Input name, corresponding List name is the column name
     */
    public Map<String, String> getColumnsMap() throws ParserConfigurationException, SAXException, IOException {
        XMLDomParser _xmlDomParser = new XMLDomParser();
        Map<String, String> columnMap = new HashMap<>();
        NodeList columnsNodeList = getColumnNodes();
        if (columnsNodeList != null) {
            for (int i = 0; i < columnsNodeList.getLength(); i++) {
                Node column = columnsNodeList.item(i);
                String inputCol = _xmlDomParser.getTextElement((Element) column, XMLTAGS.INPUTCOL);
                String listCol  = _xmlDomParser.getTextElement((Element) column, XMLTAGS.LISTCOL);
                if (inputCol != null) {
                    if (listCol == null || listCol.isEmpty()) { listCol = inputCol;} // no list name => list name is the same as input
                    columnMap.put(inputCol, listCol);
                }
            }
        }
        return columnMap;
    }

    /**
     * @return List of all possible column names for the list
     *  !!! Returns List's column names !!!
     */
    public HashSet<String> getColumnNames() throws ParserConfigurationException, SAXException, IOException {
        HashSet<String> listColNames = new HashSet<>();
        Map<String, String> columnNameMap = getColumnsMap();
        for(String columnName : columnNameMap.values()) {
            // Lowercasing merges names that differ only in case, so callers must compare against
            // lowercase names.
            listColNames.add(columnName.toLowerCase()); // Add lower-case version to check for Ids case-insensitively
        }
        return listColNames;
    }

    /**
     * Returns list names, not input names, in document order. A unique column with no listcol adds
     * a null entry.
     */
    public Vector<String> getUniqueIDColumns() throws ParserConfigurationException, SAXException, IOException {
        XMLDomParser _xmlDomParser = new XMLDomParser();
        Vector<String> columnLists = new Vector<String>();
        NodeList columnsNodeList = getColumnNodes();
        if (columnsNodeList != null) {
            for (int i = 0; i < columnsNodeList.getLength(); i++) {
                Node column = columnsNodeList.item(i);
                // Unique columns are reported by their list column names
                String inputCol = _xmlDomParser.getTextElement((Element) column, XMLTAGS.LISTCOL);
                String unique = _xmlDomParser.getTextElement((Element) column, XMLTAGS.UNIQUECOL);
                if (unique != null && unique.equalsIgnoreCase("1")) {
                    columnLists.add(inputCol);
                }
            }
        }
        return columnLists;
    }

    public Vector<String> getListColumns() throws ParserConfigurationException, SAXException, IOException {
        return getColumns(XMLTAGS.LISTCOL);
    }

    public Vector<String> getInputColumns() throws ParserConfigurationException, SAXException, IOException {
        return getColumns(XMLTAGS.INPUTCOL);
    }

    /**
     * @return A unique name for a generated Primary key
     *  Automatically generated PK name is used if the list has neither designated PK nor unique columns
     * @param columns List of all columns in the table
     */
    public static String generatePrimaryKeyName(Vector<String> columns) {
        // For example, if columns holds "WcList_Row_ID" and "WcList_Row_ID_1", the result is
        // "WcList_Row_ID_2". The contains check is case-sensitive, and a null vector throws.
        String result = _DEFAULT_PK_NAME;
        for (int n=1; columns.contains(result); n++) { // Ensure the generated ID-column name is unique
            result = _DEFAULT_PK_NAME + "_" + n ; // ensure the column name is unique
        }
        return result;
    }

    /**
     * @return true if the list needs a generated Primary key, because PK is neither designated as a column attribute, nor formed by unique columns
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public boolean isGeneratedPKNeeded() throws ParserConfigurationException, SAXException, IOException {
        // True when no column has unique_id set to "1". This parses the column XML.
        return VectorUtils.isEmptyOrNull(getUniqueIDColumns());
    }

    public static boolean isGeneratedPKNeeded(Vector<String> primaryKeys) {
        return VectorUtils.isEmptyOrNull(primaryKeys);
    }

    public JSONObject getJSON() throws ParserConfigurationException, SAXException, IOException {
        JSONObject objJSON = new JSONObject();
        objJSON.put("id", _ObjectId);
        objJSON.put("name", _Name);
        objJSON.put("description", _Description);
        objJSON.put("creator_user_id", _CreatorID);
        objJSON.put("source_doc_id", _SourceDocumentId);
        objJSON.put("logfile_doc_id", _LogFileDocumentId);
        objJSON.put("wcr_db_tablename", _WcrDatabaseTable);
        objJSON.put("flush_data", _FlushData);
        objJSON.put("req_pw_on_del", _PwReqOnDelete);
        // The map is a HashMap, so the order of entries in the "columns" array is not defined.
        Map<String, String> colsMap = getColumnsMap();
        // The "columns" key is added only when checkForValue accepts the map.
        if (CollectionUtils.checkForValue(colsMap)) {
            JSONArray colsListJSON = new JSONArray();
            colsMap.keySet().forEach( inputCol -> {
                JSONObject colJSON = new JSONObject();
                colJSON.put("input_name", inputCol);
                colJSON.put("column_name", colsMap.get(inputCol));

                colsListJSON.put(colJSON);
            });
            objJSON.put("columns", colsListJSON);
        }
        return objJSON;
    }

}
