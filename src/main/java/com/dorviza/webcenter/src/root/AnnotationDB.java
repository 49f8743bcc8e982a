/*
 * Reads and writes annotation comments, held as Annotation objects, against the annotation_comment
 * table, with a second set of column names for the DocVersion_AnnotationCommentsQ view. Table rows
 * are read by loadData using the Columns names and written by setupData. loadViewData reads a view
 * row whose columns carry the DVANNC_ prefix, including the id, deleted flag and modification
 * time. loadByForeignKeys collects the annotations of one project, document version and user,
 * moveAnnotations reassigns a document version's live annotations to another project, and
 * markAsDeletedByUser flags the annotations of one user. The class is typed on BaseObject, so
 * loadData fails with a ClassCastException and setupData with a wrapping RuntimeException when
 * handed anything other than an Annotation.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnotationDB  extends BaseObjectDB<BaseObject> implements IDestroy {
	private static final Logger _logger = LogMgr.getLogger(AnnotationDB.class);

	public static final String TABLENAME	= "annotation_comment";
	public static final String VIEWNAME			= "DocVersion_AnnotationCommentsQ";
	
	/**
	 * Column names in annotation_comment, used by loadData, setupData, loadByForeignKeys,
	 * moveAnnotations and markAsDeletedByUser.
	 */
	public class Columns
	{
		public static final String VERSION_ID			= "Doc_Version_ID";
		public static final String USER_ID	    		= "User_ID";
		public static final String DELEGATE_ID			= "Delegate_ID";
		public static final String PROJECT_ID	        = "Project_ID";
		public static final String ANNOTATION_TEXT		= "Annotation_Text";
		public static final String ANNOTATION_FILE		= "Annotation_File";
		public static final String VERSIONPAGEINDEX		= "Version_Page_Index";
	}
	
	/**
	 * Column names as the view exposes them, read by loadViewData; unlike Columns they include the
	 * id, deleted flag and last-modified time, which loadViewData sets directly.
	 */
	public class ViewColumns
	{
		public static final String ID                   = "DVANNC_Id";
		public static final String DELETED				= "DVANNC_Deleted";
		public static final String LAST_MODIFIED		= "DVANNC_Last_Modified";
		public static final String VERSION_ID			= "DVANNC_DocVer_ID";
		public static final String USER_ID			    = "DVANNC_User_ID";
		public static final String DELEGATE_ID			= "DVANNC_Delegate_ID";
		public static final String PROJECT_ID			= "DVANNC_Project_ID";
		public static final String ANNOTATION_FILE 		= "DVANNC_Annotation_File";
		public static final String ANNOTATION_TEXT		= "DVANNC_Annotation_Text";
		public static final String VERSIONPAGEINDEX		= "DVANNC_Page_Index";
	}
	
	/**
	 * Loads the data for the current row
	 * This method does not modify the row pointer of the ResultSet
	 * @param rs The ResultSet to load the data from
	 * @throws SQLException
	 * @return true in case of success, false otherwise
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = false;
		
		// Load the base data
		retval = super.loadData(rs, object);
		// The cast runs before the base result is checked, so a non-Annotation object throws
		// ClassCastException even when the base load returned false.
		Annotation annotation = (Annotation)object;
		
		if(true == retval)
		{
			try
			{				
				// retval turns true only after every column is set; an exception part-way leaves
				// the annotation partly filled and is logged and rethrown.
				annotation.setDocVerID(JdbcUtility.getID(rs, Columns.VERSION_ID));
				annotation.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
				annotation.setDelegateID(JdbcUtility.getID(rs,Columns.DELEGATE_ID));
				annotation.setProjectID(JdbcUtility.getID(rs,Columns.PROJECT_ID));
				annotation.setAnnotationText(JdbcUtility.getID(rs, Columns.ANNOTATION_TEXT));
				annotation.setAnnotationFile(JdbcUtility.getString(rs, Columns.ANNOTATION_FILE));
				annotation.setPageIndex(JdbcUtility.getInt(rs,Columns.VERSIONPAGEINDEX));
				
				retval = true;
			}
			catch(SQLException ex)
			{
				_logger.log(Level.SEVERE, "ApprovalStatusDB:loadData", ex);
				// Re-throw so caller can properly handle the error
				throw ex;
			}
			catch(RuntimeException ex)
			{
				_logger.log(Level.SEVERE, "ApprovalStatusDB:loadData", ex);
				// Re-throw so caller can properly handle the error
				throw ex;
			}
		}
		
		return retval;
	}
	
	/**
	 * Fills an Annotation from one row of the view; since any exception is logged and rethrown, it
	 * returns true or throws.
	 */
	public boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, Annotation obj) throws Exception
	{
		boolean retval = false;
		
		try
		{
			obj.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			obj.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.DELETED));
			obj.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			obj.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
			obj.setAnnotationFile(JdbcUtility.getID(rs, ViewColumns.ANNOTATION_FILE));
			obj.setAnnotationText(JdbcUtility.getID(rs, ViewColumns.ANNOTATION_TEXT));
			obj.setUserID(JdbcUtility.getID(rs, ViewColumns.USER_ID));
			obj.setDelegateID(JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID));
			obj.setDocVerID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
			obj.setPageIndex(JdbcUtility.getInt(rs,ViewColumns.VERSIONPAGEINDEX));
			
			retval = true;
		}
		catch(Exception e)
		{
			_logger.log(Level.SEVERE, "DocVersionApprovalInfoDB:loadViewData", e);
			throw e;
		}
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Appends to annotationList without clearing it. The result is the loadData result of the last
	 * row read, so a query with no matching rows returns false even though it succeeded.
	 */
	public boolean loadByForeignKeys(AppContext ctx, String projectId, String docVersionId, String userId, Vector<Annotation> annotationList) throws SQLException , Exception {
		
		boolean retval = false;
		String statementString = "";
		
		Statement s = null;
		ResultSet rs = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
			// Create the SELECT statement
			formatter.clear();
			formatter.setView(TABLENAME);
			setupResultFields(formatter);

			// Each key adds a condition on its own column; no Deleted condition is added here,
			// while moveAnnotations adds one.
			formatter.addIdWhereField(projectId, AnnotationDB.Columns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(docVersionId, AnnotationDB.Columns.VERSION_ID, (short) 1);
			formatter.addIdWhereField(userId, AnnotationDB.Columns.USER_ID, (short) 1);
			
			statementString = formatter.getStatement();
			
			// Loop through all recordds 
			s =ctx.getConnection().createStatement();
			rs  = s.executeQuery(statementString);
			
			while(rs.next())
			{
				// A new Annotation per row keeps each object added to the list separate.
				BaseObject base = new Annotation();
				retval = loadData(rs, base);
				if(true == retval)
				{
					// successfulUpdate is called on each annotation that loaded before it is
					// added; rows for which loadData returns false are skipped.
					base.successfulUpdate();
					annotationList.addElement((Annotation)base);
				}
			}
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "AnnotationDB:loadByForeignKeys", ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "AnnotationDB", "load", statementString, ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		finally
		{
			// The result set is closed before its statement, and close failures are swallowed so
			// they cannot replace an exception already being rethrown.
			try
			{
				if(null != rs) rs.close();
				if(null != s) s.close();
			} catch(SQLException eat)
			{
				// Bury this error
			}
		}
		
		return retval;

	}
	
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);		
	}

	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException , Exception{
		super.insert(ctx, TABLENAME, Id, base);		
	}
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		// none;
	}
	/**
	 * This override cannot throw checked exceptions, so any failure, including a failed cast, is
	 * logged and rethrown wrapped in a RuntimeException.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
		try
		{
			Annotation annotation = (Annotation)object;
			formatter.addIdField(Columns.VERSION_ID, annotation.getDocVerID());
			formatter.addIdField(Columns.USER_ID, annotation.getUserID());
			formatter.addIdField(Columns.DELEGATE_ID, annotation.getDelegateID());
			formatter.addIdField(Columns.PROJECT_ID, annotation.getProjectID());
			formatter.addStringField(Columns.ANNOTATION_TEXT, annotation.getAnnotationText(),false);
			formatter.addStringField(Columns.ANNOTATION_FILE, annotation.getAnnotationFile(),false);
			formatter.addIntField(Columns.VERSIONPAGEINDEX, annotation.getPageIndex());
			formatter.addBooleanField("Deleted", object.isDeleted());		
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "AnnotationDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// nothing to do
	}
	
	/**
	 * Moves the annotations of one document version from fromProjectId to toProjectId in a single
	 * UPDATE that also sets the Last_Modified timestamp field.
	 */
	public void moveAnnotations(AppContext ctx, String fromProjectId, String toProjectId, String docVersionId) throws SQLException, Exception
	{
		Statement s = null;
		String statementString = "";
		try
		{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			// Create the UPDATE statement
			formatter.clear();
			formatter.setView(TABLENAME);
	
			formatter.addTimestampField("Last_Modified");
			formatter.addIdField(AnnotationDB.Columns.PROJECT_ID, toProjectId);
			
			formatter.addIdWhereField(fromProjectId, AnnotationDB.Columns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(docVersionId, AnnotationDB.Columns.VERSION_ID, (short) 1);
			// Rows already marked deleted are excluded, so they keep fromProjectId.
			formatter.addBooleanWhereField(false,"Deleted");
	
			statementString = formatter.getUpdateStatement();
	
			s = ctx.getConnection().createStatement();
			// The affected-row count is not checked, so matching no rows is not treated as an
			// error.
			s.executeUpdate(statementString);
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, "AnnotationDB", "moveAnnotations", statementString, ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "AnnotationDB", "moveAnnotations", statementString, ex);
			// Re-throw so caller can properly handle the error
			throw ex;
		}
		finally
		{
			try
			{
				// A close failure is swallowed so that it cannot replace an exception already
				// being rethrown.
				if(null!=s)s.close();
			} catch(SQLException eat)
			{
				//Bury this error
			}
		}
	}
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
		
	}
	
	public void markAsDeletedByUser(AppContext ctx, String docVersionId, String projectId, String userId) throws SQLException, Exception
	{
		// Hashtable rejects null values, so a null docVersionId, projectId or userId throws
		// NullPointerException before markAsDeletedByForeignKey is reached.
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
		foriegnKeyTable.put(Columns.PROJECT_ID, projectId);
		foriegnKeyTable.put(Columns.USER_ID, userId);
		foriegnKeyTable.put(Columns.VERSION_ID, docVersionId);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME,null,false);
	}
	
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
