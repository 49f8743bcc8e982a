/*
 * Maps rows of the Perspectives table to Perspective objects and back, on top of BaseObjectDB,
 * which does the shared load, insert, update, destroy and delete-marking work once it is given the
 * table name. loadData reads the perspective columns after the base fields, and setupData writes
 * them when a row is saved. The other methods build SQL text through the select and update
 * formatters taken from the AppContext. They call clear() on the formatter first so that no
 * conditions from an earlier use carry over. They then run the SQL on a statement from the
 * context's connection and close it in a finally block. The flush methods never remove rows; they
 * set Deleted to true and stamp last_modified, so readers must filter on Deleted themselves.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerspectiveDB extends BaseObjectDB<BaseObject>
                            implements IDestroy {
    private static final Logger logger = LogMgr.getLogger(PerspectiveDB.class);
    
    /**
     * Table name handed to every BaseObjectDB call and used as the view in each statement built
     * here.
     */
    public static final String TABLENAME = "Perspectives";
    /**
     * Column names of the Perspectives table shared by loadData, setupData and the where
     * conditions below.
     */
    public class Columns{
        public static final String Name = "PerspectiveName";
        public static final String FileName = "FileName";
        public static final String Version_id= "Version_id";
    }    
    private static String CLASSNAME="PerspectiveDB";
    /**
     * Perspective name that flushAllPerspectives marks deleted together with its literal list of
     * names.
     */
    public static final String CAPE_REPORT = "CAPE_REPORT";
    /**
     * Column names of the Project_DocumentsQ view, used only by the sub-select in
     * getLucenePerspectives.
     */
    public static final String VersionId = "V_Id";
    public static final String DocTypeId = "V_doc_type_id";
    public static final String PFDV_Deleted = "PFDV_Deleted";
    
    @Override
    protected boolean loadData(ResultSet rs, BaseObject perspective)
                throws SQLException{
        // The base class loads the common fields first; the perspective columns are read only when
        // it reports success, so a false result leaves them untouched. The cast means callers must
        // pass a Perspective, or a ClassCastException is logged and rethrown by the
        // RuntimeException branch.
        boolean retval=false;
        retval = super.loadData(rs,perspective);
        if (retval==true){
            try {
                ((Perspective)perspective).setName(JdbcUtility.getString(rs,Columns.Name));
                ((Perspective)perspective).setFileName(JdbcUtility.getString(rs,Columns.FileName));
                ((Perspective)perspective).setVersionID(JdbcUtility.getID(rs,Columns.Version_id));
                retval=true;
            }
            catch(SQLException ex){
                logger.logp(Level.SEVERE,CLASSNAME,"loadData",ex.getMessage());
                throw ex;
            }
            catch(RuntimeException ex){
                logger.logp(Level.SEVERE,CLASSNAME,"loadData",ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
                throws SQLException,
                        Exception {
        // Supplies TABLENAME to the base insert, so callers only pass the id and the object.
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base)
                throws SQLException,
                        Exception {
        super.update(ctx, TABLENAME, base);
    }
    
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter){
        
    }
    
    /**
     * Writes name, file name, version id and the deleted flag. Any exception is logged and
     * rethrown.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter,
                            BaseObject object){
        try {
            formatter.addStringField(Columns.Name,
                        ((Perspective)object).getName(),
                        false);
            formatter.addStringField(Columns.FileName,
                        ((Perspective)object).getFileName(),
                        false);
            formatter.addIdField(Columns.Version_id,
                        ((Perspective)object).getVersionID());
            // The Deleted column comes from the base object's flag, so a soft delete made in
            // memory is saved with the rest of the row.
            formatter.addBooleanField("Deleted",object.isDeleted());
        }
        catch(Exception ex){
           logger.logp(Level.SEVERE,CLASSNAME,"setupData",ex.getMessage());
           // setupData declares no checked exceptions, so any failure has to be wrapped in an
           // unchecked exception to reach the caller.
           throw new RuntimeException(ex);
        }
    }

    /**
     * Nothing beyond the Perspectives row itself is saved for a perspective.
     */
    @Override
    protected void saveSubitems(AppContext ctx,
                                BaseObject object)
                    throws SQLException,
                            Exception{

    }

    public boolean load(AppContext ctx, String Id, BaseObject base)
                throws SQLException,
                        Exception {
        // Returns the base result, so false means the id was not loaded from TABLENAME.
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void destroy(AppContext ctx,
                        String Id)
            throws SQLException,
                   Exception {
        // Delegates to the base three-argument destroy with this class's table name.
        destroy(ctx, Id, TABLENAME);
    }
    
    /**
     * Flush all Perspectives
     */
    public void flushAllPerspectives(AppContext ctx)
            throws SQLException{
        String statementString = "";
        com.dorviza.webcenter.src.util.Statement s = null;
        try {
            // Each name below adds one condition on PerspectiveName, and all of them use the same
            // two flag values. How the conditions are joined is left to the formatter. The
            // statement updates last_modified and sets Deleted to true; it does not remove rows.
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addTimestampField("last_modified");
            formatter.addBooleanField("Deleted", true);
            formatter.addStringWhereField("Lucene_20.0", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("PREVIEW", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("THUMBNAIL", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("THUMBNAIL_50", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("THUMBNAIL_100", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("THUMBNAIL_200", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("THUMBNAIL_500", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXHEIGHT_50", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXHEIGHT_100", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXHEIGHT_200", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXHEIGHT_500", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXDIM_50", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXDIM_100", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXDIM_200", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("MAXDIM_500", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("3DVIEWCOLLADA", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("3DVIEWCOLLADA_CBOR", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("2DVIEW", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("3DVIEW", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("ESVG", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("VIEW", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("ESVG", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("VIEW3D", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField("esvg", Columns.Name, (short) 11, (short) 4);
            formatter.addStringWhereField(CAPE_REPORT, Columns.Name, (short) 11, (short) 4);

            // The statement is run once, and the affected-row count is discarded, so a match on
            // zero rows is not reported.
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        }
        catch(SQLException ex){
            // Only SQLException is logged here; runtime exceptions pass through without a log
            // entry.
            logger.logp(Level.SEVERE,CLASSNAME, "flushAllPerspectives",ex.getMessage());
            throw ex;
        }
        finally{
            // A failure to close is logged but not thrown, so it cannot replace an exception
            // already leaving the try block.
            try{
                if (s!=null)
                    s.close();
            }
            catch(SQLException ex){
                logger.logp(Level.SEVERE,CLASSNAME, "flushAllPerspectives",ex.getMessage());
            }
        }
    }
    
    /**
     * Flush Perspectives by Name and DocType ID
     */
    public void flushPerspectivesByNameAndDocTypeID(AppContext ctx
                                                    , String perspectiveName
                                                    , String docTypeID)
                throws SQLException{
        String statementString = "";
        com.dorviza.webcenter.src.util.Statement s = null;
        try {
            // The same soft delete as flushAllPerspectives, but limited to the perspective ids
            // that the sub-select below returns.
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addTimestampField("last_modified");
            formatter.addBooleanField("Deleted", true);
            
            // The sub-select takes Perspectives.ID from rows that are not deleted and have the
            // given name. It joins Doc_Version on Doc_Version.ID = Perspectives.Version_id and
            // keeps only versions whose upload_doc_type_id equals docTypeID.
            SqlSelectFormatter idSelectFormatter = ctx.getSqlSelectFormatter();
            idSelectFormatter.clear();
            idSelectFormatter.setView(TABLENAME);
            idSelectFormatter.addResultField(TABLENAME + ".ID");
            idSelectFormatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.ID", "Perspectives.Version_id", (short) 0);
            idSelectFormatter.addBooleanWhereField(false, TABLENAME + ".Deleted");
            idSelectFormatter.addStringWhereField(perspectiveName, TABLENAME + "." + PerspectiveDB.Columns.Name);
            idSelectFormatter.addIdWhereField(docTypeID, "Doc_Version.upload_doc_type_id", (short) 1);
            final String subQuery = idSelectFormatter.getStatement();
            
            // The whole sub-select text is passed as the value for the ID condition. It uses the
            // same flag 9 that getLucenePerspectives uses to embed its own sub-select.
            formatter.addStringWhereField(subQuery, "ID", (short) 9, (short) -1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        }
        catch(SQLException ex){
            logger.logp(Level.SEVERE,CLASSNAME, "flushPerspectivesByNameAndDocTypeID",ex.getMessage());
            throw ex;
        }
        finally{
            try{
                if (s!=null)
                    s.close();
            }
            catch(SQLException ex){
                logger.logp(Level.SEVERE,CLASSNAME, "flushPerspectivesByNameAndDocTypeID",ex.getMessage());
            }
        }
    }
    /**
     * Find a perspective by its version ID and Name
     */
    public boolean findByVersionIdAndName(AppContext ctx
                                          , String versionId
                                          , String Name
                                          , BaseObject base)
            throws SQLException,
                   Exception{
        // The short form always leaves deleted rows out of the search.
        boolean applyDeleted = true;
        return findByVersionIdAndName(ctx, versionId, Name, base, applyDeleted);
    }

    public boolean findByVersionIdAndName(AppContext ctx,
                                          String versionId,
                                          String Name,
                                          BaseObject base
                                          ,boolean applyDeleted)
            throws SQLException,
                   Exception{
        ((Perspective)base).clear();
        boolean retval=false;
        com.dorviza.webcenter.src.util.Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(versionId,
                        Columns.Version_id,
                        (short) 1);
            formatter.addStringWhereField(Name,
                        Columns.Name,
                        (short) 1,
                        (short) 4);
            // When applyDeleted is false, deleted rows can match as well, and the first row
            // returned wins.
            if (applyDeleted){
                formatter.addBooleanWhereField(false,
                            "Deleted");
            }
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString.toString());
            // Only the first row is read. The loaded and modified flags are set only when loadData
            // succeeds, so a clean object reflects a row as stored.
            if (rs.next()){
                retval = loadData(rs,base);
                if (retval==true){
                    base.setLoaded(true);
                    base.setModified(false);
                }
            }
            // The result set is also closed in finally; closing an already closed ResultSet is a
            // no-op under JDBC.
            rs.close();
        }
        catch(SQLException ex){
            logger.logp(Level.SEVERE,CLASSNAME,
                        "findByVersionIdAndName",
                        ex.getMessage());
            throw ex;
        }
        catch(Exception ex){
            logger.logp(Level.SEVERE,CLASSNAME,
                        "findByVersionIdAndName",
                        ex.getMessage());
            throw ex;
        }
        finally{
            try{
                if (rs!=null)
                    rs.close();
                if (s!=null)
                    s.close();
            }
            catch(SQLException x){
                logger.logp(Level.SEVERE,CLASSNAME,
                            "findByVersionIdAndName",
                            x.getMessage());
            }
        }
        return retval;
    }
    
    /**
     * Returns a new Vector, which is empty when nothing matches. The caller's objects are never
     * reused.
     */
    public Vector<Perspective> loadPerspectiveWithDocversionIdLikeSubString(AppContext ctx,
                                                                    String substring)
                throws SQLException,
                        Exception{
        String statementString = "";
        com.dorviza.webcenter.src.util.Statement s = null;
        ResultSet rs = null;
        Vector<Perspective> perspectives = new Vector<Perspective>();
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            setupResultFields(formatter);
            formatter.setView(TABLENAME);
            // substring is applied to Version_id with flag 2 rather than the flag 1 used for exact
            // id matches elsewhere.
            formatter.addStringWhereField(substring,
                    Columns.Version_id,
                    (short) 2,
                    (short) -1);
            statementString = formatter.getStatement();
            // The full SQL text is logged at INFO level on every call.
            logger.logp(Level.INFO, CLASSNAME, "loadPerspectiveWithDocversionIdLikeSubString", statementString);
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            
            Perspective perspective = null;
            while(rs.next()){
                perspective = new Perspective();
                // Each row gets a fresh Perspective and is added whether or not loadData reports
                // success.
                loadData(rs,perspective);
                perspectives.addElement(perspective);
            }
            
            return perspectives;
        }
        catch(Exception ex){
            logger.logp(Level.SEVERE,CLASSNAME, "loadVersionWithIdLikeSubString",ex.getMessage());
            throw ex;
        }
        finally{
            try{
                if (rs!=null)
                    rs.close();
                if (s!=null)
                    s.close();
            }
            catch(SQLException x){
                logger.logp(Level.SEVERE,CLASSNAME, "loadVersionWithIdLikeSubString",x.getMessage());
            }
        }
    }
    
    public void  markAsDeletedForce(AppContext ctx, String Id) throws SQLException,
                                                        Exception{

        // Hands the delete-marking to the base markAsDeleted, with this table, the Name column and
        // false.
        markAsDeleted(ctx,
                Id,
                TABLENAME,
                Columns.Name,
                false
        );
    }
    
    /**
     * Appends to list the version ids of Lucene_20.0 perspectives whose doc version belongs to
     * docTypeId. The list is not cleared first, so repeated calls accumulate entries.
     */
    public void getLucenePerspectives(AppContext ctx
                                        , Timestamp timestamp
                                        , String docTypeId
                                        , Vector<String> list) 
                        throws SQLException,
                        Exception{
        String statementString = "";
        com.dorviza.webcenter.src.util.Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        // One Perspective is reused for every row; only its version id string is kept, so the list
        // never holds the object.
        Perspective perspective = new Perspective();
        perspective.clear();
        PerspectiveDB perspectiveDB = new PerspectiveDB();
        try {
            // construct sub SELECT statement
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            // The sub-select returns V_Id from Project_DocumentsQ for the given V_doc_type_id
            // where PFDV_Deleted is false.
            formatterSelect.setView("Project_DocumentsQ");
            formatterSelect.addResultField(VersionId);
            formatterSelect.addIdWhereField(docTypeId
                    , DocTypeId
                    , (short) 1);
            formatterSelect.addBooleanWhereField(false
                    , PFDV_Deleted);

            String subStatementString = formatterSelect.getStatement();
            
            // finally construct SELECT statement
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            // last_modified is compared with timestamp using flag 5, and the other conditions keep
            // only non-deleted rows named Lucene_20.0.
            formatter.addTimestampWhereField(timestamp
                    , "last_modified"
                    , (short) 5);

            formatter.addBooleanWhereField(false
                    , "Deleted");

            formatter.addStringWhereField("Lucene_20.0"
                                                , Columns.Name
                                                , (short) 1
                                                , (short) 4);

            // The outer query requires Version_id to be among the sub-select's V_Id values; it is
            // embedded with the same flag 9 as in flushPerspectivesByNameAndDocTypeID.
            formatter.addStringWhereField(subStatementString
                                                , Columns.Version_id
                                                , (short) 9
                                                , (short) -1);

            statementString = formatter.getStatement();
            logger.logp(Level.INFO, CLASSNAME, "getLucenePerspectives", statementString);
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            
            while(rs.next()){
                // Rows whose load fails add nothing to the list.
                retval = perspectiveDB.loadData(rs, perspective);
                if (retval){
                    list.add(perspective.getVersionID());
                }
            }
        }
        catch(SQLException ex){
            logger.logp(Level.SEVERE
                    , CLASSNAME
                    , "getLucenePerspectives"
                    , ex.getMessage());
            throw ex;
        }
        catch(Exception ex){
            logger.logp(Level.SEVERE
                    , CLASSNAME
                    , "getLucenePerspectives"
                    , ex.getMessage());
            throw ex;
        }
        finally{
            try{
                // Errors while closing are ignored here, unlike the other methods, which log them.
                if (s!=null)
                    s.close();
            }
            catch(SQLException ex){/*do nothing*/}
        }        
    }

}
