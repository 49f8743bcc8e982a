package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardDB;
import com.dorviza.webcenter.src.root.BoardMgrDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports the boards of board.xml, an export in the same row format as the characteristic export
 * (s:Schema, then rs:data with one z:row per board whose attributes are the Board columns and the
 * old ID). Boards are inserted first without their liner and medium references (L1..L5, M1..M4),
 * which point at other boards of the export; the references are then set to the new IDs. A board
 * whose code and description already exist is not inserted again, and references to it go to the
 * existing board.
 */
public class BoardImportMgr extends BasicImportMgr {

    public static final String BOARD_FILE = "board.xml";
    private static final String ID_ATTR = "ID";
    private static final String[] REFERENCE_COLUMNS = {BoardDB.Columns.L1, BoardDB.Columns.M1, BoardDB.Columns.L2, BoardDB.Columns.M2,
        BoardDB.Columns.L3A, BoardDB.Columns.L3B, BoardDB.Columns.M3, BoardDB.Columns.L4, BoardDB.Columns.M4, BoardDB.Columns.L5};

    /** exported rows by old ID, in file order */
    protected Map<String, Map<String, String>> importBoardRows = new LinkedHashMap<String, Map<String, String>>();

    private BoardDB boardDB = new BoardDB();
    private BoardMgrDB boardMgrDB = new BoardMgrDB();

    @Override
    public void readExportFile() throws FileNotFoundException, XMLParserException {
        File importFile = new File(importPathName + File.separator + BOARD_FILE);
        try (InputStream in = new FileInputStream(importFile)) {
            new XMLParser().parse(in, new BoardContentHandler(), false);
        } catch (IOException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "BoardImportMgr", "readExportFile", "Cannot read " + importFile, ex);
            return;
        }
        insertBoards();
    }

    /**
     * Inserts every exported board without references, then writes the references with the new
     * IDs. Errors are logged per board and the import goes on.
     */
    private void insertBoards() {
        Map<String, String> oldNewIDs = new HashMap<String, String>();
        Set<String> insertedIDs = new HashSet<String>();
        for (Map.Entry<String, Map<String, String>> entry : importBoardRows.entrySet()) {
            try {
                Board board = makeBoard(entry.getValue());
                Board existing = boardDB.getBoardCountByCode(_ctx, board) > 0 ? boardMgrDB.loadBoardByCode(_ctx, board.getCode()) : null;
                if (existing != null) {
                    LogMgr.getLogger().log(Level.INFO, "Board " + board.getCode() + " already exists.");
                    oldNewIDs.put(entry.getKey(), existing.getObjectID());
                    continue;
                }
                String id = _ctx.getIdGenerator().getNextBoardIndex(_ctx.getSiteID());
                boardDB.insertBoardNoForeignKeys(_ctx, id, board);
                oldNewIDs.put(entry.getKey(), id);
                insertedIDs.add(id);
                LogMgr.getLogger().log(Level.INFO, "Insert Board " + board.getCode());
            } catch (Exception ex) {
                LogMgr.getLogger().throwing("BoardImportMgr", "insertBoards", ex);
            }
        }
        for (Map.Entry<String, Map<String, String>> entry : importBoardRows.entrySet()) {
            String newID = oldNewIDs.get(entry.getKey());
            Map<String, String> row = entry.getValue();
            boolean hasReferences = false;
            for (String column : REFERENCE_COLUMNS) {
                hasReferences |= oldNewIDs.containsKey(row.get(column.toLowerCase()));
            }
            if (newID == null || !insertedIDs.contains(newID) || !hasReferences) {
                continue;
            }
            try {
                Board board = new Board();
                boardDB.load(_ctx, newID, board);
                board.setL1(oldNewIDs.get(row.get(BoardDB.Columns.L1.toLowerCase())));
                board.setM1(oldNewIDs.get(row.get(BoardDB.Columns.M1.toLowerCase())));
                board.setL2(oldNewIDs.get(row.get(BoardDB.Columns.L2.toLowerCase())));
                board.setM2(oldNewIDs.get(row.get(BoardDB.Columns.M2.toLowerCase())));
                board.setL3A(oldNewIDs.get(row.get(BoardDB.Columns.L3A.toLowerCase())));
                board.setL3B(oldNewIDs.get(row.get(BoardDB.Columns.L3B.toLowerCase())));
                board.setM3(oldNewIDs.get(row.get(BoardDB.Columns.M3.toLowerCase())));
                board.setL4(oldNewIDs.get(row.get(BoardDB.Columns.L4.toLowerCase())));
                board.setM4(oldNewIDs.get(row.get(BoardDB.Columns.M4.toLowerCase())));
                board.setL5(oldNewIDs.get(row.get(BoardDB.Columns.L5.toLowerCase())));
                board.setModified(true);
                boardDB.updateForeignKeys(_ctx, board);
            } catch (Exception ex) {
                LogMgr.getLogger().throwing("BoardImportMgr", "insertBoards", ex);
            }
        }
    }

    /**
     * A board from the columns of one exported row (names in lower case); missing numbers stay
     * unset.
     */
    private Board makeBoard(Map<String, String> row) {
        Board board = new Board();
        board.setCode(row.get(BoardDB.Columns.CODE.toLowerCase()));
        board.setDescription(row.get(BoardDB.Columns.DESCRIPTION.toLowerCase()));
        board.setFluteID(row.get(BoardDB.Columns.FLUTEID.toLowerCase()));
        board.setTestCode(row.get(BoardDB.Columns.TEST_CODE.toLowerCase()));
        board.setCaliper(toDouble(row.get(BoardDB.Columns.CALIPER.toLowerCase())));
        board.setTestValue(toDouble(row.get(BoardDB.Columns.TEST_VALUE.toLowerCase())));
        board.setInsideLoss(toDouble(row.get(BoardDB.Columns.INSIDE_LOSS.toLowerCase())));
        board.setOutsideGain(toDouble(row.get(BoardDB.Columns.OUTSIDE_GAIN.toLowerCase())));
        board.setRoundingValue(toDouble(row.get(BoardDB.Columns.ROUNDING_VALUE.toLowerCase())));
        board.setBasisWeight(toDouble(row.get(BoardDB.Columns.BASIC_WEIGHT.toLowerCase())));
        board.setBasisCost(toDouble(row.get(BoardDB.Columns.BASIC_COST.toLowerCase())));
        String validated = row.get(BoardDB.Columns.VALIDATED.toLowerCase());
        if (validated != null && validated.length() > 0) {
            board.setValidated(Short.parseShort(validated));
        }
        board.setModified(true);
        return board;
    }

    private static Double toDouble(String value) {
        return (value == null || value.length() == 0) ? null : Double.valueOf(value);
    }

    /**
     * Collects the z:row elements of the data section, keyed by their old ID.
     */
    class BoardContentHandler extends DefaultHandler {

        private boolean inSchema = false;
        private boolean inData = false;

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = true;
            } else if (qName.equalsIgnoreCase(DATA_TAG) && !inSchema) {
                inData = true;
            } else if (qName.equalsIgnoreCase(ROW_TAG) && inData && atts.getLength() > 0) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < atts.getLength(); i++) {
                    row.put(atts.getQName(i).toLowerCase(), atts.getValue(i).trim());
                }
                String oldID = row.get(ID_ATTR.toLowerCase());
                importBoardRows.put(oldID != null ? oldID : String.valueOf(importBoardRows.size()), row);
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (qName.equalsIgnoreCase(SCHEMA_TAG)) {
                inSchema = false;
            } else if (qName.equalsIgnoreCase(DATA_TAG)) {
                inData = false;
            }
        }
    }
}
