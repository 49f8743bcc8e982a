/*
 * Maps WcReportOutputSetup objects to and from the WC_Reports_Output_Setup table through the hooks
 * of BaseObjectDB. loadData copies one row's columns into the object, and loadReportOutputSetup
 * uses it to fetch the non-deleted setup with a given report ID and name. insert and update both
 * call that lookup first, so that two setups of one report cannot share a name. setupData supplies
 * the plain column values, while the params XML blob is written by saveSubitems through
 * updateImage and read back only through loadParamsXml, because loadData never reads that column.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Database access for report output setups stored in the WC_Reports_Output_Setup table.
 * 
 */
public class WcReportOutputSetupDB extends BaseObjectDB<BaseObject> implements IDestroy	
{

	public static final String TABLENAME = "WC_Reports_Output_Setup";
	
	/**
	 * Column names shared by loadData, setupData and the select formatter; renaming one here
	 * changes every query that uses it, while the Deleted column is passed as a literal.
	 */
	public class Columns 
	{
		public static final String NAME = "Name";
		public static final String TYPE = "Type";
		public static final String REPORT_ID = "Report_ID";
		public static final String FILE_NAME = "File_Name";
		public static final String FORMAT = "Format";
		public static final String PROJECT_ID = "Project_ID";
		public static final String FOLDER_ID = "Folder_ID";
		public static final String FOLDER_NAME = "Folder_Name";
		public static final String PARAMS_XML = "Params_Xml";
		public static final String LANGUAGE = "Language";
	}
	
	private final static Logger _logger = LogMgr.getLogger(WcReportOutputSetupDB.class);

	public WcReportOutputSetupDB() 
	{
		super();
	}

	/**
	 * Base columns are loaded first, and the setup columns are copied only when that step returns
	 * true. The string setters ignore null, so a column read as null leaves the field's prior
	 * value in place. Each setter marks the object modified when its value differs, which is why
	 * callers such as loadReportOutputSetup call successfulUpdate afterwards.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		
		retval = super.loadData(rs, object);
		WcReportOutputSetup reportoutput = (WcReportOutputSetup)object;
		
		if (retval) {
			try {
				reportoutput.setName( JdbcUtility.getString( rs, Columns.NAME ) );
				reportoutput.setType( JdbcUtility.getShort( rs, Columns.TYPE ) );
				reportoutput.setReportID( JdbcUtility.getID( rs, Columns.REPORT_ID ) );
				reportoutput.setFileName( JdbcUtility.getString( rs, Columns.FILE_NAME) );
				reportoutput.setFormat( JdbcUtility.getShort( rs, Columns.FORMAT ) );
				reportoutput.setProjectID( JdbcUtility.getID( rs, Columns.PROJECT_ID ) );
				reportoutput.setFolderID( JdbcUtility.getID( rs, Columns.FOLDER_ID ) );
				reportoutput.setLanguage( JdbcUtility.getString( rs, Columns.LANGUAGE ) );
				reportoutput.setFolderName( JdbcUtility.getString( rs, Columns.FOLDER_NAME ) );
				retval = true;
			} catch (SQLException ex) {
				// Failures are logged and rethrown unchanged, so the caller still sees the
				// original exception.
				_logger.logp(Level.SEVERE, null, "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				_logger.logp(Level.SEVERE, null, "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * overloaded load to load table specific
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base)	throws SQLException 
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Returns true only when a non-deleted row matches both the report ID and the name and
	 * loadData accepts it; if several rows match, only the first is read.
	 */
	public boolean loadReportOutputSetup(AppContext ctx, String reportId, String outputName, WcReportOutputSetup object) throws SQLException 
	{
		boolean retval = false;
		
		String statementString = "";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addIdWhereField(reportId, Columns.REPORT_ID, (short) 1);
    formatter.addStringWhereField(outputName, Columns.NAME, (short) 1, (short) 4);
    // Soft-deleted rows are skipped, so a name held only by a deleted setup counts as free.
    formatter.addBooleanWhereField(false, "Deleted");

    statementString = formatter.getStatement();
    

    try {
      // Try-with-resources closes the result set and the statement even when loading throws.
      try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
        if (rs.next()) {
          if (loadData(rs, object)) {
            // Clears the modified flags that the setters raised while the row was copied in.
            object.successfulUpdate();
            retval = true;
          }
        }
      }
    } catch (SQLException ex) {
      _logger.logp(Level.SEVERE, null, "loadReportOutputSetup", statementString, ex);
      throw ex;
    } catch (RuntimeException ex) {
      _logger.logp(Level.SEVERE, null, "loadReportOutputSetup", statementString, ex);
      throw ex;
    }

    return retval;
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
    // check for unique name
    String reportID = ((WcReportOutputSetup)base).getReportID();
    String outputName = ((WcReportOutputSetup)base).getName();
    WcReportOutputSetup existObject = new WcReportOutputSetup();
    boolean ret = loadReportOutputSetup(ctx, reportID, outputName, existObject);
    // Finding a row is not itself a conflict, because the lookup finds the object being saved when
    // its name is unchanged; only a match whose object ID differs means another setup of the same
    // report already uses the name.
    if (ret && existObject.getObjectID().compareTo(base.getObjectID()) != 0) {
      throw new NameConflictException("Name is in use.");
    }
    
    super.update(ctx, TABLENAME, base);
  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
    // check for unique name
    String reportID = ((WcReportOutputSetup)base).getReportID();
    String outputName = ((WcReportOutputSetup)base).getName();
    WcReportOutputSetup existObject = new WcReportOutputSetup();
    boolean ret = loadReportOutputSetup(ctx, reportID, outputName, existObject);
    // On insert any match is a conflict, since the new object has no row of its own yet.
    if (ret) { throw new NameConflictException("Name is in use."); }

    super.insert(ctx, TABLENAME, Id, base);
  }

  /**
   * No table-specific result fields are added, so selects use only what the base class sets up.
   */
  @Override
  protected void setupResultFields(SqlSelectFormatter formatter) {
    // nothing at the moment
  }

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
    try {
      WcReportOutputSetup outputSetupObj = (WcReportOutputSetup)object;
      // Deleted is written on every save, so restoring an object with isDeleted false clears the
      // flag in the row.
      formatter.addBooleanField("Deleted", object.isDeleted());
      formatter.addStringField(Columns.NAME, outputSetupObj.getName(), false);
      formatter.addShortField(Columns.TYPE, outputSetupObj.getType());
      formatter.addIdField(Columns.REPORT_ID, outputSetupObj.getReportID());
      formatter.addStringField(Columns.FILE_NAME, outputSetupObj.getFileName(), false);
      formatter.addShortField(Columns.FORMAT, outputSetupObj.getFormat());
      formatter.addIdField(Columns.PROJECT_ID, outputSetupObj.getProjectID());
      formatter.addIdField(Columns.FOLDER_ID, outputSetupObj.getFolderID());
      formatter.addStringField(Columns.LANGUAGE, outputSetupObj.getLanguage(), false);
      formatter.addStringField(Columns.FOLDER_NAME, outputSetupObj.getFolderName(), false);
      // Only clearing the blob is handled here; a modified non-null blob is streamed in
      // saveSubitems, and an unmodified blob is left out so the stored value stays untouched.
      if (outputSetupObj.isModifiedParamsXml() && outputSetupObj.getParamsXml() == null) {
        formatter.addBytesField(Columns.PARAMS_XML, null);
      }
    } catch (Exception ex) {
      _logger.logp(Level.SEVERE, null, "setupData", ex.getMessage());
      // Wraps any failure in a RuntimeException because this override declares no checked
      // exceptions.
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    WcReportOutputSetup outputSetupObj = (WcReportOutputSetup)object;
    // update the blob in a subsequent step, if modified
    if (outputSetupObj.isModifiedParamsXml() && outputSetupObj.getParamsXml() != null) {
      // The blob is written by object ID, so the object needs its final ID before this step runs.
      ByteArrayInputStream paramsStream = new ByteArrayInputStream(outputSetupObj.getParamsXml()); 
      super.updateImage(ctx, TABLENAME, Columns.PARAMS_XML, object.getObjectID(), paramsStream);
    }
  }
  
	/** markAsDeleted - overloaded to delete entries from this table specific
	 *  */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException 
	{
		super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}
 
  /** destroy - overloaded to delete entries from this table specific
   *  */
  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException 
  {
    try {
      // A failed destroy is logged and rethrown to the caller.
      super.destroy(ctx, Id, TABLENAME);
    } catch (SQLException x) {
      _logger.logp(Level.SEVERE, null, "destroy", x.getMessage());
      throw x;
    }
  }
  
	/** loads the params XML blob of the given output setup */
	public byte[]	loadParamsXml(AppContext ctx, String Id) throws SQLException
	{
		// Reads the params blob that loadData skips; for example, after loadReportOutputSetup,
		// getParamsXml still returns null until this result is passed to setParamsXml.
		return super.loadImage(ctx, TABLENAME, WcReportOutputSetupDB.Columns.PARAMS_XML, Id);
	}
	
}
