/*
 * Imports characteristic codes and the characteristic hierarchy from two rowset XML exports.
 * readExportFile parses code.xml first, so CodeContentHandler can fill importCodeTable with
 * descriptions before ConfigurationContentHandler turns each row of hierarchical_styles.xml into
 * one characteristic and one design characteristic in parallel lists. insertCharacteristics then
 * writes them, linking each entry to its parent by cutting the last four characters off its
 * hierarchical key. The inner handlers and the insert step share the instance lists and tables,
 * which are never cleared, so a second readExportFile call on the same object adds to the first
 * run's data.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.CharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DesignCharacteristic;
import com.dorviza.webcenter.src.root.DesignCharacteristicMgrDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.CharacteristicMigration;
import com.dorviza.webcenter.task.migration.basic.CodeMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * Imports code.xml and hierarchical_styles.xml. Characteristics are created only when doProject is
 * set, and design characteristics are created when the existing design tree loads, skipping codes
 * that already exist.
 */
public class CharacteristicImportMgr extends BasicImportMgr {

    /**
     * Row attribute names, matched case-insensitively against each attribute's qualified name.
     */
    private static String DESCRIPTION_ATTR = "codeDescription";
    private static String STYLE_CODE_ATTR = "style_code";
    private static String KEY_ATTR = "style_key";
    private static String CODE_TYPE = "codeType";
    private static String CODE = "code";

    /**
     * Both lists get one entry per style row that has attributes, in document order, so parents
     * are inserted before their children only if the export lists them first.
     */
    protected Vector importCharacteristicList = new Vector();
    protected Vector importDesignCharList = new Vector();
    /**
     * Code to description for type 2 codes; a later row with the same code overwrites the earlier
     * one.
     */
    protected Hashtable<String, String> importCodeTable = new Hashtable<String, String>();
    /**
     * Codes of design characteristics already in the database plus those inserted during this run,
     * each mapped to its path; a code present here is not inserted again.
     */
    Hashtable existDesignCharTable = new Hashtable();
    /**
     * Old hierarchical key to the ID generated for it, filled as characteristics are inserted so
     * children can look up their parent's new ID.
     */
    Hashtable oldPathNewIDTable = new Hashtable();

    private CharacteristicMgrDB charMgrDB = new CharacteristicMgrDB();
    private DesignCharacteristicMgrDB designMgrDB = new DesignCharacteristicMgrDB();

    /**
     * Each hierarchy level adds four characters to a key: a 4-character key is level 0, a
     * 12-character key level 2.
     */
    private static final short oldKeyLength = 4;

    /**
     * False by default, so readExportFile writes only design characteristics unless
     * setDoProject(true) was called.
     */
    protected boolean doProject = false;

    /**
     * Set by loadDesignTree; design characteristics are inserted only while it is true.
     */
    private boolean designTreeLoaded = false;

    /**
     * Do we want to project as well as import
     */
    public void setDoProject (boolean doProject) {
        this.doProject = doProject;
    }
    
    @Override
    public void readExportFile() {
        try {
            // addSlash avoids a doubled separator when the path already ends in one, as it can
            // after setImportPathName.
            boolean addSlash = true;
            // An empty importPathName makes charAt throw StringIndexOutOfBoundsException, which is
            // not caught here.
            if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar) {
                addSlash = false;
            }
            // Read the export file and create objects that can be inserted.
            //   Read the code.xml 
            String importCodeFile = importPathName + ((addSlash) ? File.separator : "") + "code.xml";
            XMLParser xmlParser = new XMLParser();
            // code.xml must be parsed first, because the style handler looks up missing
            // descriptions in importCodeTable while it reads rows.
            xmlParser.parse(new FileInputStream(new File(importCodeFile)), new CodeContentHandler(), false);

            // File will have a schema prior to the data.
            String importFile = importPathName + ((addSlash) ? File.separator : "") + "hierarchical_styles.xml";
            xmlParser.parse(new FileInputStream(new File(importFile)), new ConfigurationContentHandler(), false);

            // have had all the objects in memory.  Can now insert them.
            insertCharacteristics(doProject);
        } catch (XMLParserException ex) {
            // Parse errors and missing files are only logged; if either parse fails, nothing is
            // inserted.
            LogMgr.getLogger().throwing("CharacteristicImportMgr", "readExportFile", ex);
        } catch (FileNotFoundException ex) {
            LogMgr.getLogger().throwing("CharacteristicImportMgr", "readExportFile", ex);
        }
    }

    /**
     * Insert the information into the database.
     */
    private boolean insertCharacteristics(boolean doProject) {
        boolean retval = false;
        // htable maps each design path to its code, keeping only the first path per code;
        // htableDescription maps every path to its description and is used below only to test
        // whether a parent path exists in the export.
        Hashtable htable = new Hashtable();
        Hashtable htableDescription = new Hashtable();
        // Load design tree...
        loadDesignTree();
        htable.clear();
        Hashtable exportedDesignCharTable = new Hashtable();
        for (int i = 0; i < importDesignCharList.size(); i++) {
            DesignCharacteristic importDesignChar = (DesignCharacteristic) importDesignCharList.elementAt(i);
            String code = importDesignChar.getCode();
            String description = importDesignChar.getDescription();
            String path = importDesignChar.getFullPath();
            // With duplicate codes, e.g. code A at 0001 and again at 00010002, only 0001 maps to
            // A, so a child of 00010002 gets no parent code.
            if (!exportedDesignCharTable.containsKey(code)) {
                exportedDesignCharTable.put(code, path);
                htable.put(path, code);
            }
            htableDescription.put(path, description);
        }
        if (doProject) {
            for (int i = 0; i < importCharacteristicList.size(); i++) {
                CharacteristicMigration insertCharacteristic = (CharacteristicMigration) importCharacteristicList.elementAt(i);
                try {
                    // get the ID of the parent
                    String code = insertCharacteristic.getCode();
                    String name = insertCharacteristic.getName();
                    // A blank name falls back to the code's description from code.xml; the log
                    // line below still prints the name read before this fallback.
                    if (name == null || name.length() == 0) {
                        String descr = importCodeTable.get(code);
                        if (descr != null) {
                            insertCharacteristic.setName(descr);
                        }
                    }
                    String key = insertCharacteristic.getKey();
                    String parentKey;
                    // The parent key is the key minus its last level, e.g. 00010002 gives 0001 and
                    // a 4-character key gives an empty parent; a key shorter than four characters
                    // throws, and the catch skips the row.
                    parentKey = key.substring(0, key.length() - oldKeyLength);
                    String parentID = "";
                    // When the parent key occurs in the export but its insert failed or has not
                    // happened yet, the lookup returns null and null is passed as parentID; a
                    // parent key absent from the export leaves it empty.
                    if (htableDescription.containsKey(parentKey)) {
                        parentID = (String) oldPathNewIDTable.get(parentKey);
                    }
                    // Uses the generator that readMigrationConfig put into the context, requesting
                    // the next ID for the context's site ID.
                    String id = _ctx.getIdGenerator().getNextCharacteristicID(_ctx.getSiteID());
                    charMgrDB.addCharacteristic(_ctx, id, parentID, insertCharacteristic);
                    // Recorded only after the insert succeeds, so children of a failed row get a
                    // null parent ID.
                    oldPathNewIDTable.put(key, id);
                    LogMgr.getLogger().log(Level.INFO, "Insert Characteristic " + name);
                } catch (SQLException ex) {
                    // Any failure is logged and the loop continues with the next row.
                    LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", ex);
                    retval = false;
                } catch (Exception e) {
                    LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", e);
                    retval = false;
                } finally {
                }
            }
        }
        // Now insert the design characteristics.
        for (int i = 0; designTreeLoaded && i < importDesignCharList.size(); i++) {
            // Runs only when designTreeLoaded is true, since the loop condition checks it before
            // every row.
            DesignCharacteristic insertDesignChar = (DesignCharacteristic) importDesignCharList.elementAt(i);
            try {
                String code = insertDesignChar.getCode();
                String path = insertDesignChar.getFullPath();
                // Codes already stored are skipped; because each inserted code is added to the
                // same table below, a code repeated in the export is inserted only once.
                if (existDesignCharTable.containsKey(code)) {
                    LogMgr.getLogger().log(Level.INFO, "Characteristic " + code + " already exists.");
                } else {
                    // get the code of the parent
                    String parentPath = path.substring(0, path.length() - oldKeyLength);
                    // The parent code comes from the path minus its last level, e.g. 00010002
                    // gives the code of 0001; a top-level or unlisted parent gives an empty code.
                    String parentCode = "";
                    if (htable.containsKey(parentPath)) {
                        parentCode = (String) htable.get(parentPath);
                    } else {
                        parentCode = "";
                    }
                    designMgrDB.addCharacteristicByCode(_ctx, parentCode, insertDesignChar);
                    existDesignCharTable.put(code, path);
                    LogMgr.getLogger().log(Level.INFO, "Insert Design Characteristic " + code);
                }
            } catch (SQLException ex) {
                LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", ex);
                retval = false;
            } catch (Exception e) {
                LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", e);
                retval = false;
            } finally {
            }
        }
        return retval;
    }

    /**
     * Fills existDesignCharTable with the codes already stored, keeping the first path for each.
     * If loading fails, the table holds only what was read before the failure and no design
     * characteristics are inserted.
     */
    private void loadDesignTree() {
        Vector list = new Vector();
        boolean retval = false;
        // Reset first so that a failed load leaves it false even after an earlier success.
        designTreeLoaded = false;
        try {

            designMgrDB.loadTree(_ctx, list, null);

            for (int i = 0; i < list.size(); i++) {
                DesignCharacteristic existChar = (DesignCharacteristic) list.elementAt(i);
                String code = existChar.getCode();
                String path = existChar.getFullPath();
                // The first path seen for a code wins.
                if (!existDesignCharTable.containsKey(code)) {
                    existDesignCharTable.put(code, path);
                }
            }
            designTreeLoaded = true;
        } catch (Exception e) {
            LogMgr.getLogger().throwing("CharacteristicImportMgr", "loadDesignTree", e);
        }
    }

    /**
     * Collects the characteristic rows of the hierarchical styles export.
     */
    class ConfigurationContentHandler implements ContentHandler {

        /**
         * Nesting flags: element and attribute types count only inside the schema, the data
         * section only outside it, and rows only inside data.
         */
        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inAttributeList = false;
        private boolean inData = false;
        private boolean inRow = false;

        private StringBuffer buf = new StringBuffer();
        /**
         * Scratch objects reused for every row: cleared, filled, then copied into new instances so
         * that list entries do not share state.
         */
        private CharacteristicMigration characteristic = new CharacteristicMigration();
        private DesignCharacteristic designChar = new DesignCharacteristic();

        @Override
        public void startDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            // Tag names compare case-insensitively against the full qualified name, prefix
            // included.
            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = true;
            } else if (qName.equalsIgnoreCase(ELEMENTTYPE_TAG) && inSchema) {
                inElementType = true;
            } else if (qName.equalsIgnoreCase(ATTRTYPE_TAG) && inElementType) {
                inAttributeList = true;
            } else if (qName.equalsIgnoreCase(DATA_TAG) && !inSchema) {
                inData = true;
            } else if (qName.equalsIgnoreCase(ROW_TAG) && inData) {
                inRow = true;
                characteristic.clear();
                designChar.clear();
                // A row without attributes adds nothing to either list.
                if (atts.getLength() > 0) {
                    getCharDetailsFromXML(characteristic, designChar, atts);
                    CharacteristicMigration insChar = new CharacteristicMigration();
                    insChar.copy(characteristic);
                    importCharacteristicList.addElement(insChar);
                    DesignCharacteristic insDesignChar = new DesignCharacteristic();
                    insDesignChar.copy(designChar);
                    importDesignCharList.addElement(insDesignChar);
                }
            }
        }

        /**
         * The description fallback reads characteristic.getCode(), so it finds the code.xml
         * description only when style_code comes before codeDescription in attribute order.
         */
        private void getCharDetailsFromXML(CharacteristicMigration characteristic, DesignCharacteristic designChar, Attributes atts) {
            for (int i = 0; i < atts.getLength(); i++) {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();
                if (columnName.compareToIgnoreCase(STYLE_CODE_ATTR) == 0) {
                    characteristic.setCode(columnValue);
                    designChar.setCode(columnValue);
                } else if (columnName.compareToIgnoreCase(DESCRIPTION_ATTR) == 0) {
                    if (columnValue == null || columnValue.length() == 0) {
                        String name = importCodeTable.get(characteristic.getCode());
                        if (name != null) {
                            characteristic.setName(name);
                            designChar.setDescription(name);
                        }
                    } else {
                        characteristic.setName(columnValue);
                        designChar.setDescription(columnValue);
                    }
                } else if (columnName.compareToIgnoreCase(KEY_ATTR) == 0) {
                    characteristic.setKey(columnValue);
                    // Level is length / 4 minus 1 with integer division: 000100020003 gives 2, a
                    // 10-character key gives 1, and a key under four characters gives minus 1.
                    int level = (columnValue.length() / (int) oldKeyLength) - 1;
                    short levelToSet = new Integer(level).shortValue();
                    characteristic.setLevel(levelToSet);
                    designChar.setFullPath(columnValue);
                    designChar.setLevel(levelToSet);
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            // Closing tags clear their flag without checking nesting.
            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = false;
            } else if (qName.equalsIgnoreCase(ELEMENTTYPE_TAG)) {
                inElementType = false;
            } else if (qName.equalsIgnoreCase(ATTRTYPE_TAG)) {
                inAttributeList = false;
            } else if (qName.equalsIgnoreCase(DATA_TAG)) {
                inData = false;
            } else if (qName.equalsIgnoreCase(ROW_TAG)) {
                inRow = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
        }

        @Override
        public void endPrefixMapping(String prefix) {
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        @Override
        public void processingInstruction(String target, String data) {
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void skippedEntity(String name) {
        }
    }

    /**
     * Collects the descriptions of characteristic codes (type 2) from the code export.
     */
    class CodeContentHandler implements ContentHandler {

        private boolean inSchema = false;
        private boolean inElementType = false;
        private boolean inAttributeList = false;
        private boolean inData = false;
        private boolean inRow = false;

        private StringBuffer buf = new StringBuffer();
        private CodeMigration code = new CodeMigration();

        @Override
        public void startDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = true;
            } else if (qName.equalsIgnoreCase(ELEMENTTYPE_TAG) && inSchema) {
                inElementType = true;
            } else if (qName.equalsIgnoreCase(ATTRTYPE_TAG) && inElementType) {
                inAttributeList = true;
            } else if (qName.equalsIgnoreCase(DATA_TAG) && !inSchema) {
                inData = true;
            } else if (qName.equalsIgnoreCase(ROW_TAG) && inData) {
                inRow = true;
                code.clear();
                if (atts.getLength() > 0) {
                    getCodeDetailsFromXML(code, atts);
                    // Only codes of type 2 are kept; rows of other types are parsed and dropped.
                    if (code.getType() == 2) {
                        CodeMigration insCode = new CodeMigration();
                        insCode.copy(code);
                        importCodeTable.put(code.getCode(), code.getDescription());
                    }
                }
            }
        }

        private void getCodeDetailsFromXML(CodeMigration code, Attributes atts) {
            for (int i = 0; i < atts.getLength(); i++) {
                String columnName = atts.getQName(i);
                String columnValue = atts.getValue(i).trim();
                if (columnName.compareToIgnoreCase(CODE_TYPE) == 0) {
                    // A non-numeric codeType throws NumberFormatException from inside the SAX
                    // callback.
                    code.setType(new Integer(columnValue));
                } else if (columnName.compareToIgnoreCase(DESCRIPTION_ATTR) == 0) {
                    code.setDescription(columnValue);
                } else if (columnName.compareToIgnoreCase(CODE) == 0) {
                    code.setCode(columnValue);
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {

            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = false;
            } else if (qName.equalsIgnoreCase(ELEMENTTYPE_TAG)) {
                inElementType = false;
            } else if (qName.equalsIgnoreCase(ATTRTYPE_TAG)) {
                inAttributeList = false;
            } else if (qName.equalsIgnoreCase(DATA_TAG)) {
                inData = false;
            } else if (qName.equalsIgnoreCase(ROW_TAG)) {
                inRow = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
        }

        @Override
        public void endPrefixMapping(String prefix) {
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        @Override
        public void processingInstruction(String target, String data) {
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void skippedEntity(String name) {
        }
    }

}
