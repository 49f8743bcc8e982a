/*
 * Query helpers over the Perspectives table that return Perspective objects or file names, plus an
 * export step that puts a version's perspective files into a DocArchive. The two list loaders
 * empty the caller's Vector and refill it with each row PerspectiveDB.loadData accepts. filesInUse
 * returns a sorted set of distinct non-empty file names. addPerspectivesIntoArchive gets the
 * version's live perspectives from getDocPerspectivesByDocVersionID and skips two names. When blob
 * storage is on, it restores any missing file from Doc_Version_Storage, then adds each file's
 * absolute path to the archive.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

public class PerspectiveMgrDB extends BaseMgr{

    /**
     * Retrieves the doc perspectives with a given name, optionally including deleted ones
     */
    public void getDocPerspectivesByPerspectiveName(AppContext ctx,
                String perspectiveName,
                boolean loadDeleted,
                Vector list)
            throws SQLException,
                   Exception{
        String statementString = "";
        com.dorviza.webcenter.src.util.Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(PerspectiveDB.TABLENAME);
            // Matches PerspectiveName with flag 1 and -1, whereas findByVersionIdAndName uses 1
            // and 4.
            formatter.addStringWhereField(perspectiveName,
                        PerspectiveDB.Columns.Name,
                        (short) 1,
                        (short) -1);
            if (loadDeleted == false){
                formatter.addBooleanWhereField(false,
                            "Deleted");
            }
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The list is emptied only after the query has run, so a failure before this point
            // leaves the caller's contents in place.
            list.removeAllElements();
            PerspectiveDB pDB = new PerspectiveDB();
            Perspective p = null;
            while(rs.next()){
                p = new Perspective();
                // A row that loadData rejects is skipped rather than added half-filled.
                if (pDB.loadData(rs,p)){
                    list.addElement(p);
                }
            }
        }
        catch(SQLException ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB",
                            "getDocPerspectivesByPerspectiveName",
                            statementString,
                            ex);
           throw ex;
        }
        catch(Exception ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB",
                            "getDocPerspectivesByPerspectiveName",
                            statementString,
                            ex);
           throw ex;
        }
        finally{
            try{
                if (null!=rs){
                    rs.close();
                }
                if (null!=s){
                    s.close();
                }
            }
            catch(SQLException ex){/*do nothing*/}
        }
    }
    
    /**
     * Retrieves the perspectives of a doc version, optionally including deleted ones
     */
    public void getDocPerspectivesByDocVersionID(AppContext ctx,
                String docVersionID,
                boolean loadDeleted,
                Vector<Perspective> list)
            throws SQLException,
                   Exception{
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(PerspectiveDB.TABLENAME);
            // Exact match on Version_id, the same flag 1 used by findByVersionIdAndName.
            formatter.addIdWhereField(docVersionID,
                        PerspectiveDB.Columns.Version_id,
                        (short) 1);
            if (loadDeleted == false){
                formatter.addBooleanWhereField(false,
                            "Deleted");
            }
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The same order holds here: the list keeps its old contents if the query throws.
            list.removeAllElements();
            PerspectiveDB pDB = new PerspectiveDB();
            Perspective p = null;
            while(rs.next()){
                p = new Perspective();
                if (pDB.loadData(rs,p)){
                    list.addElement(p);
                }
            }
        }
        catch(SQLException ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB",
                            "getDocPerspectivesByPerspectiveName",
                            statementString,
                            ex);
           throw ex;
        }
        catch(Exception ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB",
                            "getDocPerspectivesByPerspectiveName",
                            statementString,
                            ex);
           throw ex;
        }
        finally{
            try{
                if (null!=rs){
                    rs.close();
                }
                if (null!=s){
                    s.close();
                }
            }
            catch(SQLException ex){/*do nothing*/}
        }
    }
    
    /**
     * Find all filename used by the perspectives of a given version.
     * @param ctx The application context.
     * @param idFilter Restrict on the version id.
     * @return A Set containing all names.
     */
    public static Set<String> filesInUse(final AppContext ctx, final String idFilter) throws SQLException {
        // A TreeSet gives a sorted result without duplicates, so two perspectives sharing a file
        // name yield one entry.
        final TreeSet<String> out = new TreeSet<>();
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("FileName");
        formatter.setView("Perspectives");
        // idFilter is applied to Version_id with flag 10, so it is not necessarily an exact id
        // match.
        formatter.addStringWhereField(idFilter, "Version_id",
                (short) 10,
                (short) -1);
        // The statement is built outside the try block, so a formatter failure propagates without
        // the log entries below.
        String statementString = formatter.getStatement();
        com.dorviza.webcenter.src.util.Statement s = null;
        ResultSet rs = null;
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                // Column 1 is FileName, the only result field added. Null and empty names are
                // dropped.
                String line = rs.getString(1);
                if (line!=null && line.length()!=0) {
                    out.add(line);
                }
            }
        }
        catch(SQLException ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB"
                                            ,"filesInUse"
                                            ,statementString
                                            ,ex);
            throw ex;
        }
        catch(RuntimeException ex){
            LogMgr.getLogger().logp(Level.SEVERE,"PerspectiveMgrDB"
                                            ,"filesInUse"
                                            ,statementString
                                            ,ex);
            throw ex;
        }
        finally{
            // The result set and the statement are closed in separate try blocks, so a failure
            // closing one still lets the other close.
            try{
                if (rs!=null) {
                    rs.close();
                }
            }
            catch(SQLException ex){
                /*do nothing*/
            }
            try{
                if (s!=null){
                    s.close();
                }
            }
            catch(SQLException ex){
                /*do nothing*/
            }
        }
        return out;
    }

    /**
     * Add the perspective files of a version to an archive, restoring
     * missing files from blob storage
     */
    public void addPerspectivesIntoArchive(AppContext ctx,
                                            String origDocTypeId,
                                            String origVersionId,
                                            DocArchive archive)
            throws SQLException, Exception {

        PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();
        boolean isFileBlob = ctx.isFileBlob();
        // Versions whose doc type equals any of these four ids, compared case-insensitively, add
        // nothing to the archive.
        if(!origDocTypeId.equalsIgnoreCase("00001_0000000001")
                && !origDocTypeId.equalsIgnoreCase("00001_0000000002")
                && !origDocTypeId.equalsIgnoreCase("00001_0000000020")
                && !origDocTypeId.equalsIgnoreCase("00001_0000000003")) {
            Vector<Perspective> perspectiveList = new Vector<Perspective>();
            // Only non-deleted perspectives of the original version are considered.
            perspectiveMgrDB.getDocPerspectivesByDocVersionID(ctx
                    , origVersionId
                    , false
                    , perspectiveList);
            if (perspectiveList != null && perspectiveList.size() > 0) {
                for (int i = 0; i < perspectiveList.size(); i++) {
                    Perspective curPerspective = perspectiveList.elementAt(i);
                    // Names are compared case-insensitively. Only Lucene_20.0 and THUMBNAIL are
                    // skipped, so sized variants such as THUMBNAIL_50 are still archived.
                    if (!curPerspective.getName().equalsIgnoreCase("Lucene_20.0")
                        && ! curPerspective.getName().equalsIgnoreCase("THUMBNAIL") ) {/*do not save Lucene or thumbnail*/
                        File perspectiveFile = ctx.getPerspectiveFile(curPerspective);
                        // Runs only when the file is absent on disk and blob storage is enabled.
                        // The blob is written to the path where the perspective file is expected.
                        if(!perspectiveFile.exists() && isFileBlob) {
                            // The blob row is found through the perspective type id looked up by
                            // name, together with the original version id.
                            String perspectiveTypeID = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx, curPerspective.getName());
                            DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
                            DocVersionStorage perspectiveStorage =
                                    dvStoreDB.findByVersionIDPerspectiveTypeID(ctx,
                                                                                origVersionId,
                                                                                perspectiveTypeID,
                                                                                false);
                            dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage",
                                                        "File_Blob",
                                                        perspectiveStorage.getObjectID(),
                                                        perspectiveFile.getAbsolutePath() );
                        }
                        // The entry is keyed by perspective name and points at the file's absolute
                        // path.
                        archive.addPerspective(curPerspective.getName(), perspectiveFile.getAbsolutePath());
                    }
                }
            }
        }
    }
}
