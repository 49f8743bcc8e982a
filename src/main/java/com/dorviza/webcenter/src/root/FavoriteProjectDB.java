/*
 * Stores a user's favorite projects in Favorite_Projects, using soft deletion through a deleted
 * flag. insert first looks for any stored row with the same user and project, deleted or not. It
 * rejects a live duplicate, and it revives a deleted one instead of adding a row. loadData reads
 * table rows found by findFavorite or load, and loadDataFromView reads a view row into both a
 * favorite and a ProjectView.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class FavoriteProjectDB extends BaseObjectDB<BaseObject> implements IDestroy
{
    /**
     * Column names of the base table, used by loadData, findFavorite and setupData.
     */
    public class Columns
    {
        public static final String PROJECT_ID = "Project_Id";
        public static final String USER_ID = "User_Id";
        public static final String ADDED_DATE = "Added_Date";
    }

    /**
     * Column names of the view read by loadDataFromView.
     */
    public class ViewColumns
    {
        public static final String ID = "F_Id";
        public static final String DELETED = "F_Deleted";
        public static final String LAST_MODIFIED = "F_Last_Modified";
        public static final String PROJECT_ID = "F_Project_id";
        public static final String USER_ID = "F_User_Id";
        public static final String ADDED_DATE = "F_Added_Date";        
    }

    public static final String TABLENAME = "Favorite_Projects";
    public static final String VIEWNAME = "Favorite_ProjectsQ";
    
    /**
     * Reads the project id, user id and added date only when super.loadData returned true. A
     * SQLException or RuntimeException is logged by message and rethrown.
     */
    @Override
	protected boolean loadData(ResultSet rs, BaseObject favorite) throws SQLException
    {
    boolean retval = false;

    retval = super.loadData(rs, favorite);
    
    if (retval)
        {
        try
                {
                ((FavoriteProject) favorite).setProjectID( JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((FavoriteProject) favorite).setUserID( JdbcUtility.getString(rs, Columns.USER_ID));
                ((FavoriteProject) favorite).setAddedDate( rs.getTimestamp(Columns.ADDED_DATE));
                retval = true;
                }
        catch (SQLException ex)
                {
                LogMgr.getLogger().logp (Level.SEVERE, "FavoriteProjectDB", "loadData", ex.getMessage());
                throw ex;
                }
        catch (RuntimeException ex)
                {
                LogMgr.getLogger().logp (Level.SEVERE, "FavoriteProjectDB", "loadData", ex.getMessage());
                throw ex;
                }
      }

    return retval;
    }
   
    /**
     * Sets the favorite's fields from the F_ view columns and then fills projectView from the same
     * row through ProjectDB.loadProjectViewWithPM. The return value is the result of that project
     * load. Any exception is logged and rethrown.
     */
    protected boolean loadDataFromView(AppContext ctx, ResultSet rs, JdbcUtility jdbcUtil, FavoriteProject favorite, ProjectView projectView) throws Exception
    {   
    boolean retval = false;
    
    try {
        favorite.setObjectID( JdbcUtility.getID(rs, ViewColumns.ID));
        favorite.setProjectID( JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
        favorite.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        favorite.setModTimeStamp( rs.getTimestamp(ViewColumns.LAST_MODIFIED));
        favorite.setUserID( JdbcUtility.getString(rs, ViewColumns.USER_ID));
        favorite.setAddedDate( rs.getTimestamp(ViewColumns.ADDED_DATE));
        favorite.successfulUpdate();
        retval = ProjectDB.loadProjectViewWithPM (rs, projectView);
    } catch (Exception ex) {
        LogMgr.getLogger().logp (Level.SEVERE, "FavoriteProjectDB", "loadDataFromView", ex.getMessage());
        throw ex;
    }

    return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base)  throws SQLException, Exception
    {
    return super.load(ctx, TABLENAME, Id, base);
    }
    
    /**
     * Finds the first table row for a user and project pair, or returns null when there is none.
     * With applyDeletedFlag false, soft-deleted rows are found too, which is what insert depends
     * on. A favorite that is found is marked as loaded and unmodified.
     */
    public FavoriteProject findFavorite(AppContext ctx, String userId, String projectId, boolean applyDeletedFlag)
                                    throws SQLException, Exception
    {
    FavoriteProject favorite = null;
     
    String statementString = "";
    ResultSet rs = null;
    Statement s = null; 
    
    try    {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    
            formatter.clear();
            // The query reads the base table, not the view, so the row matches the Columns names
            // that loadData reads.
            formatter.setView(FavoriteProjectDB.TABLENAME);

            formatter.addStringWhereField(userId, FavoriteProjectDB.Columns.USER_ID, (short) 1, 
                                        (short) -1);
            formatter.addStringWhereField(projectId, FavoriteProjectDB.Columns.PROJECT_ID, (short) 1, 
                                    (short) -1);
            if (applyDeletedFlag)
            {
            formatter.addBooleanWhereField(false, "Deleted");
            }
            
            statementString = formatter.getStatement();
            
            s  = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
                        
            if (rs.next())
            {    
                favorite = new FavoriteProject();
                loadData(rs, favorite);
                favorite.setLoaded(true);
                favorite.setModified(false);
            }
        }
        catch (SQLException ex)
        {
        LogMgr.getLogger().logp (Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex);
        throw ex;
        }
        catch (Exception ex)
        {
        LogMgr.getLogger().logp (Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex);
        throw ex;
        }
        finally
        {
        try
                    {
                    if (rs != null)rs.close();
                    if (s != null) s.close();
                    }
               catch (SQLException x)
               {
               }    
        }
            
    return favorite;
    }


    @Override
    public void update(AppContext ctx, BaseObject base)  throws SQLException, Exception
    {
    super.update(ctx, TABLENAME, base);
    }
        
    /**
     * Looks up the pair including deleted rows. A live match throws an Exception, so a user holds
     * each project at most once. A deleted match is revived under its existing id, base is cleared
     * and reloaded from that row, and no new row is inserted. In that case the Id passed in goes
     * unused.
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
    String userId = ((FavoriteProject) base).getUserID();
    String projectId = ((FavoriteProject) base).getProjectID();
    FavoriteProject existFavorite = new FavoriteProject();
    existFavorite = findFavorite(ctx, userId, projectId, false);
    
    
    if (existFavorite != null) 
    {
        // If a favorite with the same userID and projectID does already exist don't insert a new entry 
        if (!existFavorite.isDeleted())
        {
                throw new Exception("User ID "+userId+ " already have a project ID "+projectId+" in favorites");
        }   
        // Unmark the existing entry as deleted and update the parameters
                else
                {
                // The unmark comes before the reload, so the reloaded base reads the deleted flag
                // as false.
                unmarkAsDeleted(ctx, existFavorite.getObjectID(), TABLENAME);
                Id = existFavorite.getObjectID();
                ((FavoriteProject) base).clear();
                load(ctx, Id, base);
                }          
    }
    else 
       super.insert(ctx, TABLENAME, Id, base);
    }   
        
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    /**
     * Writes only the project id, user id and deleted flag; the added date is not written here.
     * Any failure is logged and wrapped in a RuntimeException.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
    {
    try
           {
           formatter.addIdField(Columns.PROJECT_ID, ((FavoriteProject) object).getProjectID());
           formatter.addIdField(Columns.USER_ID, ((FavoriteProject) object).getUserID());
           formatter.addBooleanField("Deleted", object.isDeleted());
           }
    catch (Exception ex)
           {
           LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "setupData", ex.getMessage());
           throw new RuntimeException(ex);
           }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
                    throws SQLException, Exception
    {
    }
    
    /**
     * Soft-deletes the row by id in TABLENAME. insert can later revive it, because findFavorite
     * still finds deleted rows.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
    {
    super.markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * Delegates to the base class's destroy for TABLENAME.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception
    {
    super.destroy(ctx, Id, TABLENAME);
    }
}
