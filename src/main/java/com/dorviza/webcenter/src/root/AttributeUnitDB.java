package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * The Class AttributeUnitDB.
 */
public class AttributeUnitDB extends BaseObjectDB<BaseObject> {

	public static final String TABLENAME = "Attrib_units";

	//  Constants for the field names
	public class Columns {
        public static final String Name = "Attrib_Unit_Name"; // name of the attribute unit
        public static final String Imperial_Id = "Imp_Id"; // ID of the imperial conversion
        public static final String Metric_Id = "Met_Id"; // ID of the metric conversion
        public static final String Type = "Type";
    }
	
	//  Constants for the view field names
	public class ViewColumns {
		public static final String ID = "AU_ID"; // ID of the attribute unit
		public static final String Deleted = "AU_Deleted"; // deleted flag
		public static final String LastModified = "AU_last_modified"; // record last modified date/time stamp
		public static final String Name = "AU_Name"; // name of the attribute unit
		public static final String Imperial_Id = "AU_Imp_Id"; // ID of the imperial conversion
		public static final String Metric_Id = "AU_Met_Id"; // ID of the metric conversion
        public static final String Type = "AU_Type";
	}
	
	/**
	 * Gets the object data from the database
	 * just like baseobjectdb
	 *
	 * @param rs The result set from which to get the data
	 * @param unit 		The unit to get the data for
	 * @return true if the data was loaded
	 * @throws SQLException the SQL exception
	 */
	protected boolean loadData(ResultSet rs, BaseObject unit) throws SQLException {
		
		boolean retval = false;
		
		// Unit columns are read only when the base loader reports success.
		retval = super.loadData(rs, unit);

		if (retval) {

			try {
				
				((AttributeUnit)unit).setName(JdbcUtility.getString(rs, Columns.Name));
				((AttributeUnit)unit).setImperialConversionId(JdbcUtility.getID(rs, Columns.Imperial_Id));
				((AttributeUnit)unit).setMetricConversionId(JdbcUtility.getID(rs, Columns.Metric_Id));
                ((AttributeUnit)unit).setType(rs.getShort(Columns.Type));

				retval = true;
			}
			catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeUnitDB", "loadData", ex.getMessage());
				throw ex;

			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeUnitDB", "loadData", ex.getMessage());
				throw ex;

			} 
		}
		
		return retval;
	}

	/**
	 *  Like BaseObjectDB:LoadData, but reads the view columns.
	 *
	 * @param rs The result set from which to get the data
	 * @param unit The unit to get the data for
	 * @return true if the data was loaded
	 * @throws Exception the exception
	 */
	protected boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, BaseObject unit)
		throws Exception {
	
		boolean retval = false;

		try {

			((AttributeUnit)unit).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			((AttributeUnit)unit).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			((AttributeUnit)unit).setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
			((AttributeUnit)unit).setName(JdbcUtility.getString(rs, ViewColumns.Name));
			((AttributeUnit)unit).setImperialConversionId(JdbcUtility.getID(rs, ViewColumns.Imperial_Id));
			((AttributeUnit)unit).setMetricConversionId(JdbcUtility.getID(rs, ViewColumns.Metric_Id));
            ((AttributeUnit)unit).setType(rs.getShort(ViewColumns.Type));

			retval = true;
		}
		catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeUnitDB", "loadViewData", ex.getMessage());
			throw ex;
		}

		return retval;
	}

	/**
	 * Gets the data for the attribute unit
	 *
	 * @param db 			The AppContext object
	 * @param Id 		The ID of the object to get
	 * @param unit	the attribute unit to load data into
	 * @return true/false
	 * @throws SQLException the SQL exception
	 */
	public boolean load(AppContext db, String Id, BaseObject unit)
		throws SQLException, Exception {

		return super.load(db, TABLENAME, Id, unit);
	}
	
	public void update(AppContext db, BaseObject unit) 
		throws SQLException, Exception {
		
		super.update(db, TABLENAME, unit);
	}

	public void insert(AppContext db, String Id, BaseObject unit)
		throws SQLException, Exception {
			
		super.insert(db, TABLENAME, Id, unit);
	}

	protected void setupResultFields(SqlSelectFormatter sf)
	{}

	/**
	 * Sets the data from the AttributeUnit object to the sql statement
	 * Just like the BaseObjectDB
	 *
	 * @param sf  							InputSQLFormatter Object
	 * @param unit 	the object to get data from
	 */
	protected void setupData(SqlUpdateFormatter   sf, BaseObject   unit){

		// Failures are logged and rethrown.
		try {
			
			sf.addStringField(Columns.Name, ((AttributeUnit)unit).getName(), false);
			sf.addIdField(Columns.Imperial_Id, ((AttributeUnit)unit).getImperialConversionId());
			sf.addIdField(Columns.Metric_Id, ((AttributeUnit)unit).getMetricConversionId());
            sf.addShortField(Columns.Type, ((AttributeUnit)unit).getType());
			// The deleted flag is written as a plain "Deleted" column alongside the unit columns.
			sf.addBooleanField(
				"Deleted", 
				unit.isDeleted());
		}
		catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeUnitDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	protected void saveSubitems(AppContext db, BaseObject obj)
		throws SQLException, Exception 
	{}

	/**
	 * Marks an Attribute Unit object as deleted
	 * @param db 		The AppContext object
	 * @param Id	The ID of the object to mark deleted
	 * @throws SQLException the SQL exception
	 * @throws SQLForeignKeyException attempting to delete an attribute unit that is in use
	 * @throws Exception the exception
	 */
	public void markAsDeleted(AppContext db, String Id)	throws SQLException,  SQLForeignKeyException, Exception {
		try {
			try {
				// The in-use check runs before the unit is marked deleted.
				if (isInUse(db,Id))
					throw new SQLForeignKeyException("Attribute Unit is in use.");
				super.markAsDeleted(db, Id, TABLENAME);
				}
			catch (SQLException x) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeUnitDB", "destroy", x.getMessage());
				throw x;
				}
			} 
		catch (Throwable e) {
			throw e;
			}
		}
		
	/**
	 * Checks if Attribute Unit is in use
	 * 
	 * @param db 		The AppContext object
	 * @param attribUnitId		ID of the attribute unit to check
	 * @return true if in use, else false	
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	private boolean isInUse(AppContext db,String attribUnitId)
		throws SQLException,Exception{
		// "In use" means some Attributes row has this ID in Unit_Type_id.
		return (existByForeignKey(db, "Attributes", "Unit_Type_id", attribUnitId));
		}
		
	/**
	 * Deletes the Attribute Unit object from the database<BR>
	 *
	 * @param db 		The AppContext object
	 * @param Id	The ID of the object to delete
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	public void destroy(AppContext db, String Id)
		throws SQLException, Exception {
	
		// Removes the row without the in-use check that markAsDeleted makes.
		super.destroy(db, Id, TABLENAME);
	}
	    
}
