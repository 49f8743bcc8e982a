/*
 * Reads document characteristic rows from the Doc_CharacteristicQ view into containers the caller
 * supplies, either as one flat list for a document or grouped by document ID. Each loader clears
 * the context's shared SqlSelectFormatter, builds its query on it, runs the query on a plain
 * statement from the context's connection, and turns each row into an object with a
 * loadDataFromView call. CharacteristicDB's version fills Characteristic objects and the inherited
 * version fills DocumentCharacteristic objects. SQL failures are logged and rethrown, and the
 * result set and statement are closed in a finally block. The static cleanup hands the
 * Doc_Characteristics table to BaseMgr.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentCharacteristicMgrDB extends DocumentCharacteristicDB
{
    private static final Logger log = LogMgr.getLogger(DocumentCharacteristicMgrDB.class);
    /**
     * Load characteristic list by document ID.
     *
     * @param ctx AppContext
     * @param docId docId
     * @param list  The characteristic list
     * @return boolean
     */
    public boolean loadCharacteristicsByDocumentId(AppContext ctx, String docId, Vector<Characteristic> list) throws SQLException
    {
        // Holds each row's conversion result during the loop and is then replaced by whether the
        // caller's list ends up non-empty.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try
        {
            // The formatter belongs to the context and is reused, so clear() must run first or
            // where and order fields from an earlier query would be carried into this one.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();

            formatter.setView("Doc_CharacteristicQ");

            // With a null or empty docId no where field is added, so the query returns rows for
            // every document in the view, ordered by document and then name.
            if (docId != null && docId.length() > 0) {
                formatter.addIdWhereField(docId, "DCHR_Doc_Id", (short) 1);
            }
            formatter.addOrderByField("DCHR_Doc_Id");
            formatter.addOrderByField("CH_Name");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            CharacteristicDB objectDB = new CharacteristicDB();

            while (rs.next())
            {
                Characteristic object = new Characteristic();

                // load and convert object from db to object
                retval = objectDB.loadDataFromView(rs, object);
                // Deleted characteristics are dropped here in Java rather than filtered in SQL.
                if (retval && !object.isDeleted())
                {
                    object.setLoaded(true);
                    object.setModified(false);

                    list.addElement(object);
                }
            }
            // Counts whatever the list already held before the call, so an empty list plus three
            // rows that are all deleted gives false, while a list that already held elements gives
            // true even when no rows come back.
            retval = (list.size() > 0);
        }
        catch (SQLException ex) {
            log.log(Level.SEVERE,"DocVersionCharacteristicMgrDB::loadCharacteristicsByDocumentId",ex);
            // Rows added before the failure stay in the caller's list.
            throw  ex;
        }
        finally {
            // Close failures are swallowed, so they can neither replace the result nor hide an
            // exception already being thrown.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex3) {
                //ignore
            }
        }

        return retval;
    }

    /**
     * Load characteristic lists by document IDs.
     *
     * @param ctx AppContext
     * @param docIds docIds
     * @param result The characteristic lists per document ID
     * @return boolean
     */
    public boolean loadCharacteristicsByDocumentIds(AppContext ctx, Collection<String> docIds, Map<String, List<Characteristic>> result) throws SQLException
    {
        // Only the last row's conversion result is returned, so a query that returns no rows gives
        // false even though it succeeded.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        // An empty ID set clears the result map and returns true without querying; otherwise the
        // map is not cleared, and new lists are added to whatever it already holds.
        if(docIds.isEmpty()){
            result.clear();
            return true;
        }

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();

            formatter.setView("Doc_CharacteristicQ");

            formatter.addIdSetWhereField(docIds,"DCHR_Doc_Id");
            // Deleted links and deleted characteristics are both filtered out in SQL here, so no
            // isDeleted check is needed in the loop.
            formatter.addBooleanWhereField(false,"DCHR_Deleted");
            formatter.addBooleanWhereField(false,"CH_Deleted");

            formatter.addOrderByField("DCHR_Doc_Id");
            formatter.addOrderByField("CH_Name");
            statementString = formatter.getStatement();
            log.logp(Level.INFO, "DocVersionCharacteristicMgrDB", "loadCharacteristicsByDocumentIds", statementString);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            CharacteristicDB objectDB = new CharacteristicDB();

            while (rs.next())
            {
                Characteristic object = new Characteristic();

                // load and convert object from db to object
                retval = objectDB.loadDataFromView(rs, object);
                if (retval)
                {
                    object.setLoaded(true);
                    object.setModified(false);

                    // The key is the document ID as read from the row, not the string the caller
                    // passed in.
                    String docId = JdbcUtility.getID(rs,"DCHR_Doc_Id");

                    List<Characteristic> characteristics = result.get(docId);

                    // A document's list is created on its first row; because of the ordering each
                    // list comes out sorted by CH_Name, e.g. rows (A,x),(A,y),(B,z) give {A:[x,y],
                    // B:[z]}.
                    if(characteristics==null){
                        characteristics=new ArrayList<Characteristic>();
                        result.put(docId,characteristics);
                    }

                    characteristics.add(object);
                }
            }
        }
        catch (SQLException ex) {
            log.logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadCharacteristicsByDocumentId", statementString,
                                ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex3) {
                // Unlike the other loaders, a failure while closing is logged and rethrown here.
                log.logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadCharacteristicsByDocumentId", statementString,
                                ex3);
                throw ex3;
            }
        }

        return retval;
    }

    /**
     * Load document characteristic list by document ID.
     *
     * @param ctx AppContext
     * @param docId docId
     * @param list  The characteristic list
     * @return boolean
     */
    public boolean loadDocCharacteristicsByDocumentId(AppContext ctx, String docId, Vector<DocumentCharacteristic> list)
        throws Exception, SQLException
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();

            formatter.setView("Doc_CharacteristicQ");

            if (docId != null && docId.length() > 0) {
                formatter.addIdWhereField(docId, "DCHR_Doc_Id", (short) 1);
            }
            formatter.addOrderByField("DCHR_Doc_Id");
            formatter.addOrderByField("CH_Name");
            statementString = formatter.getStatement();
            // Logs through LogMgr's default logger rather than this class's log field.
            LogMgr.getLogger().logp(Level.INFO, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByDocumentId", statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next())
            {
                DocumentCharacteristic object = new DocumentCharacteristic();
                // Uses the inherited DocumentCharacteristicDB conversion, which fills a
                // DocumentCharacteristic rather than a Characteristic.
                retval = loadDataFromView(rs, object);
                // The characteristic's own deleted flag is read directly from the row; a row is
                // kept only when the conversion succeeds and neither the loaded object nor the
                // characteristic is marked deleted.
                boolean isCharDeleted = JdbcUtility.getBoolean(rs, "CH_Deleted");

                if (retval && !object.isDeleted() && !isCharDeleted)
                {

                    object.setLoaded(true);
                    object.setModified(false);

                    list.addElement(object);
                }
            }
            retval = (list.size() > 0);
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByDocumentId",
                                    statementString, ex);
            throw ex;
        }
        catch (Exception ex){
            LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByDocumentId",
                                          statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();

            } catch (SQLException ex3) {
                //ignore
            }
        }

        return retval;
    }

    /**
     * Loads the characteristics of every non-deleted document in a project into docCharTable, one
     * vector per document ID, and returns true when at least one document's entry was stored.
     */
    public boolean loadDocCharacteristicsByProjectId(AppContext ctx, String projectId,
                                                 Hashtable<String, Vector<DocumentCharacteristic>> docCharTable) throws Exception, SQLException
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        // A null table is replaced by a local one that the caller never receives, so in that case
        // only the return value reports the outcome.
        if (docCharTable == null) {
            docCharTable = new Hashtable<String, Vector<DocumentCharacteristic>>();
        }
        // Any earlier entries in the caller's table are removed before loading.
        docCharTable.clear();

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.clear();
            // The first query selects the project's non-deleted Doc_Id values, and its text is
            // kept as a subquery.
            formatter.addResultField("Doc_Id");
            formatter.setView("Project_Docs");
            formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            String subQuery = formatter.getStatement();

            formatter.clear();
            formatter.setView("Doc_CharacteristicQ");
            // The subquery text becomes the filter value for DCHR_Doc_Id, so a single query covers
            // all the project's documents.
            formatter.addStringWhereField(subQuery, "DCHR_Doc_Id",
                                          (short) 9, (short) -1);
            // Only the link's deleted flag is filtered; rows whose characteristic is deleted are
            // still loaded here.
            formatter.addBooleanWhereField(false, "DCHR_Deleted");
            formatter.addOrderByField("DCHR_Doc_Id");
            formatter.addOrderByField("CH_Name");
            statementString = formatter.getStatement();
            LogMgr.getLogger().logp(Level.INFO, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByProjectId", statementString);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Groups rows with a control break: rows arrive ordered by DCHR_Doc_Id, saveDocID
            // names the group being built, and charList collects that group's objects.
            String saveDocID = "";
            String docID = "";
            Vector<DocumentCharacteristic> charList = new Vector<DocumentCharacteristic>();
            DocumentCharacteristic object;
            int rowCount = 0;
            while (rs.next())
            {
                docID = JdbcUtility.getID(rs,"DCHR_Doc_Id");
                ++rowCount;
                if (rowCount == 1)
                {
                    saveDocID = docID;
                }
                // IDs are compared case-insensitively, so IDs that differ only in case fall into
                // the same group.
                if (saveDocID.equalsIgnoreCase(docID))
                {
                    object = new DocumentCharacteristic();
                    if (loadDataFromView(rs, object)) {
                        charList.addElement(object);
                    }
                }
                else
                {
                    // A copy of the finished group is stored because charList is emptied and
                    // reused next; e.g. rows A,A,B store [a1,a2] under A when B arrives, and
                    // charList restarts with B's row.
                    Vector<DocumentCharacteristic> cloneList = new Vector<DocumentCharacteristic>();
                    cloneList.addAll(charList);
                    docCharTable.put(saveDocID, cloneList);
                    charList.removeAllElements();
                    object = new DocumentCharacteristic();
                    if (loadDataFromView(rs, object)) {
                        charList.addElement(object);
                    }
                    saveDocID = docID;
                }
            }
            // Flushes the last group after the loop; the rowCount guard keeps an empty result from
            // storing an entry under the empty ID.
            Vector<DocumentCharacteristic> cloneList = new Vector<DocumentCharacteristic>();
            cloneList.addAll(charList);
            if (rowCount > 0)
            {
                docCharTable.put(saveDocID, cloneList);
            }
            // A document whose rows all failed conversion is still stored with an empty vector,
            // and that counts as success here.
            if (!docCharTable.isEmpty())
            {
                retval = true;
            }
            else
            {
                retval = false;
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByProjectId",
                                    statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByProjectId",
                                          statementString, ex);
                    throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();

            }
            catch (SQLException ex3)
            {
                //ignore
            }
        }

        return retval;
    }

    /**
     * Same grouping as loadDocCharacteristicsByProjectId, but for an explicit list of document
     * IDs. Deleted links and deleted characteristics are both excluded in SQL.
     */
    public boolean loadDocCharacteristicsByDocIds(AppContext ctx, List<String> idList,
                                                  Hashtable<String, Vector<DocumentCharacteristic>> docCharTable) throws SQLException
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        if (docCharTable == null) {
            docCharTable = new Hashtable<String, Vector<DocumentCharacteristic>>();
        }
        docCharTable.clear();

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.clear();
            formatter.setView("Doc_CharacteristicQ");
            formatter.addIdSetWhereField(idList, "DCHR_Doc_Id");
            formatter.addBooleanWhereField(false, "DCHR_Deleted");
            formatter.addBooleanWhereField(false, "CH_Deleted");

            // Only the document ID is ordered, so the order of characteristics within one
            // document's vector is whatever the database returns.
            formatter.addOrderByField("DCHR_Doc_Id");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            String saveDocID = "";
            String docID = "";
            Vector<DocumentCharacteristic> charList = new Vector<DocumentCharacteristic>();
            DocumentCharacteristic object;
            int rowCount = 0;
            while (rs.next())
            {
                docID = JdbcUtility.getID(rs,"DCHR_Doc_Id");
                ++rowCount;
                if (rowCount == 1)
                {
                    saveDocID = docID;
                }
                if (saveDocID.equalsIgnoreCase(docID))
                {
                    object = new DocumentCharacteristic();
                    if (loadDataFromView(rs, object)) {
                        charList.addElement(object);
                    }
                }
                else
                {
                    Vector<DocumentCharacteristic> cloneList = new Vector<DocumentCharacteristic>();
                    cloneList.addAll(charList);
                    docCharTable.put(saveDocID, cloneList);
                    charList.removeAllElements();
                    object = new DocumentCharacteristic();
                    if (loadDataFromView(rs, object)) {
                        charList.addElement(object);
                    }
                    saveDocID = docID;
                }
            }
            Vector<DocumentCharacteristic> cloneList = new Vector<DocumentCharacteristic>();
            cloneList.addAll(charList);
            if (rowCount > 0)
            {
                docCharTable.put(saveDocID, cloneList);
            }
            if (!docCharTable.isEmpty())
            {
                retval = true;
            }
            else
            {
                retval = false;
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocCharacteristicsByIds", statementString,
                                    ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();

            }
            catch (SQLException ex3)
            {
                //ignore
            }
        }
        return retval;
    }
    
    /**
     * Delegates to BaseMgr.cleanup for the Doc_Characteristics table, passing age and the running
     * flag through unchanged.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, "Doc_Characteristics", new DocumentCharacteristicDB());
	}
    
}
