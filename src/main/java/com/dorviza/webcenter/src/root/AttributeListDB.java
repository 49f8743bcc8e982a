package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.UserfieldValue;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class AttributeListDB.
 */
public class AttributeListDB extends BaseMgr {

    /**
     * One logger serves every method here; each log call names its method in the message text.
     */
    private static final Logger _logger = LogMgr.getLogger(AttributeListDB.class);

	/**
	 * Loads the Attribute objects and puts them in a vector
	 *
	 * @param db 	  The AppContext object
	 * @param objectList  Vector (of Attribute objects) is updated
	 * @param filterList Vector
	 * @return true, if load list
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	public boolean loadList(AppContext db,Vector<Attribute> objectList, Vector<Criteria> filterList)
		throws SQLException, Exception {
		
		return loadList(db,objectList, filterList, true);
	}
	
	/**
	 * Loads the Attribute objects and puts them in a vector
	 *
	 * @param db 	  The AppContext object
	 * @param objectList  Vector (of Attribute objects) is updated
	 * @param filterList Vector
	 * @param includeDocRef whether attributes of the document reference unit type are included
	 * @return true, if load list
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	public boolean loadList(AppContext db,Vector<Attribute> objectList, Vector<Criteria> filterList, boolean includeDocRef)
			throws SQLException, Exception {
		
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		
		try {
			
			SqlSelectFormatter ssf = db.getSqlSelectFormatter();
			// The formatter comes from the context, so it is cleared first and nothing from an
			// earlier statement carries into this query.
			ssf.clear();
			ssf.setView("Attributes");
			new AttributeDB().setupResultFields(ssf);
			// Only attributes not flagged as deleted are listed.
			ssf.addBooleanWhereField(false, "Deleted");
			
			// The Unit_Type_id condition on the document reference unit is added only when those
			// attributes are to be left out.
			if (!includeDocRef) {
				ssf.addIdWhereField(AttributeUnit.DOCREF_UNIT_ID, "Unit_Type_id", (short) 11);
			}
			
			// A null or empty filter list adds no conditions, so every non-deleted attribute is
			// returned.
			if ((null != filterList) && (filterList.size() > 0)) {
				
				Filter filter = new Filter();
				filter.buildWhereClause(ssf, filterList);
			}
			
			ssf.addOrderByField("AttributeName", (short) 4);
			statementString = ssf.getStatement();
			s = db.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			AttributeDB objectDB = new AttributeDB();
			Attribute object = null;
			// The caller's vector is emptied only after the query has run, so a failure before
			// this point leaves its old contents in place.
			objectList.removeAllElements();
			
			while (rs.next())
			{
				object = new Attribute();
				
				// Rows that loadData rejects are skipped rather than added.
				if (retval = objectDB.loadData(rs, object))
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
			
			// True whenever the query completes, even with zero rows; failures are rethrown, never
			// reported as false.
			retval = true;
			
		}
		catch (SQLException ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::loadList", ex);
			throw ex;
		}
		catch (Exception ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::loadList", ex);
			throw ex;
		}
		finally {
			// Close failures are ignored so they cannot hide the exception that is already being
			// thrown.
			try {
				if (null != rs)
					rs.close();
				
				if (null != s)
					s.close();
			} catch (SQLException x) { }
		}
		
		return retval;
	}
	
	/**
	 * Load list of Attribute objects if they have been modified on or after
	 * the given time
	 * 
	 * @param db the AppContext instance
	 * @param modifiedSince the timestamp value
	 * @return Vector
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	public Vector<Attribute> loadListModifiedSince(AppContext db, long modifiedSince)
		throws SQLException, Exception {
	
		String statementString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean retval = false;
		Vector<Attribute> objectList = new Vector<Attribute>();
	
		try {
	
			SqlSelectFormatter ssf = db.getSqlSelectFormatter();
			ssf.clear();
			ssf.setView("Attributes");
			new AttributeDB().setupResultFields(ssf);
			statementString = ssf.getStatement();
	
			// Zero or a negative time adds no WHERE, so every attribute is returned, deleted ones
			// included.
			if (modifiedSince > 0) {
				// Appending here is valid because no WHERE fields were added to this formatter.
				statementString += " WHERE " + "last_modified" + " >= ? ";
			}
	
			// UPPER makes the sort ignore case, so "abc" and "ABC" sort together.
			statementString += " ORDER BY UPPER(" + "AttributeName" + ")";
			pstmt = db.getConnection().prepareStatement(statementString);
	
			BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "AttributeListDB");
	
			rs = pstmt.executeQuery();
	
			AttributeDB objectDB = new AttributeDB();
			Attribute object = null;
	
			while (rs.next())
			{
				object = new Attribute();
	
				if (retval = objectDB.loadData(rs, object))
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
	
			retval = true;
	
		}
		catch (SQLException ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::loadListModifiedSince", ex);
			throw ex;
		}
		catch (Exception ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::loadListModifiedSince", ex);
			throw ex;
		}
		finally {
			try {
				if (null != rs)
					rs.close();
	
				if (null != pstmt)
					pstmt.close();
			} catch (SQLException x) { }
		}
	
		return objectList;
	}

	/**
	 * Cleanup.
	 *
	 * @param db the database object
	 * @param numDays the number days
	 * @param isRunning cleanup stops when this is cleared
	 * @throws SQLException the SQL exception
	 * @throws Exception the exception
	 */
	public void cleanup(AppContext db, int numDays, AtomicBoolean isRunning)
			throws SQLException, Exception {
		// Attributes is cleaned last, after the tables of attribute mappings and values. isRunning
		// is checked between tables, so clearing it stops the run before the next table starts.
		BaseMgr.cleanup(db, numDays, isRunning, "Attribute_Category_Map", new AttributeCategoryDB());
		if (isRunning.get()) {
			BaseMgr.cleanup(db, numDays, isRunning, "Doc_Attributes", new DocVerAttrValueDB());
		}
		if (isRunning.get()) {
			BaseMgr.cleanup(db, numDays, isRunning, "Doc_Subversion_Attributes", new DocSubVersionAttrValueDB());
		}
		if (isRunning.get()) {
			BaseMgr.cleanup(db, numDays, isRunning, "Attributes", new AttributeDB());
		}
	}
	
	/**
	 * Merge Userfield values with corresponding attribute values
	 *
	 * @param db the db
	 * @param externalSystemID the location id
	 * @param docVersion the doc version
	 * @param userfieldValueList the userfield value list
	 * @param attributeOption how existing attribute values are treated
	 * @throws SQLException 	the SQL exception
	 * @throws Exception 			any other exception
	 */
	public void convertUFsToAttributes(AppContext db, String externalSystemID, 
		DocVersion docVersion, Vector<UserfieldValue> userfieldValueList, short attributeOption)
		throws SQLException, Exception {
	
		// A null or empty list returns at once, with no lookups and no inserts.
		if ((null == userfieldValueList) || (userfieldValueList.size() == 0))
			return;
	
		String docTypeID = docVersion.getDocTypeID();
		UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();
	
		try {
	
			DocVerAttrValueDB docVerAttrValuDB = new DocVerAttrValueDB();
	
			for (int i=0; i<userfieldValueList.size(); i++) {
	
				UserfieldValue userfieldValue = userfieldValueList.elementAt(i);
				int userfieldID = userfieldValue.getID();
				String value = userfieldValue.getValue();
	            String attributeID = userfieldAttributeMapDB.findAttributeId(db, userfieldID, docTypeID, externalSystemID);
	
				// Userfields with no mapped attribute for this doc type and external system, or
				// whose attribute is not found, are skipped.
				if ((null != attributeID) && (attributeID.length() > 0)) {
	
					Attribute attribute = AttributeDB.getAttribute(attributeID);
	
					if (null == attribute) {
						continue;
					}
	
					DocVerAttrValue newDocAttribute = new DocVerAttrValue();
					newDocAttribute.setDocumentVersionID(docVersion.getObjectID());
					newDocAttribute.setDocumentID(docVersion.getDocumentID());
					newDocAttribute.setAttributeID(attributeID);
					
					// Keep numeric userfield data when converting to an integer attribute
					if(attribute.getUnitTypeID().equalsIgnoreCase(AttributeUnit.INTEGER_UNIT_ID)){
						// Decimal text is cut toward zero: "3.7" gives "3", "-2.9" gives "-2". A
						// value too large for an int is clamped, so "1e12" gives "2147483647".
						// Text that parses as neither ends up in the outer catch, which logs and
						// rethrows it, and the remaining userfields are not processed.
						try {
							Integer intValue = new Integer(value);
							value = intValue.toString();
						} catch (NumberFormatException nfe) {
							Integer intValue = new Double(value).intValue();
							value = intValue.toString();
						}
					}
					
					String rsetID = attribute.getRestrictedSetID();
					// This literal is the same as AttributeUnit.TEXT_UNIT_ID. The test is on the
					// userfield's unit, not on the attribute's.
					boolean textType = userfieldValue.getUnitID().equalsIgnoreCase("00001_0000000001"); // text type
					
					if ((null != rsetID) && (rsetID.length() > 0) && !textType) {
						// The value is replaced by whatever the restricted set matches, for
						// non-text userfields only.
						value = RestrictedSetDB.matchRSetNumericValue(db, rsetID, value);
					}
	
					newDocAttribute.setStringValue(value);
					
					boolean insertIt = true;
		            // see if we should update an existing attribute, or
		            // should copy only if there is no current value
	                if (attributeOption > 0) {
	                    DocVerAttrValue curDocVersionAttrValue = docVerAttrValuDB.findDocAttributeValue(db, docVersion.getDocumentID(), docVersion.getObjectID(), attributeID, true);
	                    if (curDocVersionAttrValue != null) {
	                        String curValue = curDocVersionAttrValue.getValueAsString();
	                        if (curValue != null && !curValue.isEmpty()) {
	                            if (attributeOption == 1) {
	                                // if new value is empty skip this attribute
	                                if (value == null || value.isEmpty()) {
	                                    insertIt = false;
	                                }
	                            } else if (attributeOption == 2) {
	                                // only update if current value is empty
	                                insertIt = false;
	                            }
	                        }
	                    }
	                }
	                if (insertIt) {
	                    docVerAttrValuDB.insert(db, newDocAttribute);
	                }
				}
			}
	
		}
		catch (SQLException ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::convertUFsToAttributes", ex);
			throw ex;
		}
		catch (Exception ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::convertUFsToAttributes", ex);
			throw ex;
		}
	}

    public Map<String, List<Attribute>> loadUsedAttributesForConfigs(AppContext db, Set<String> configIDs)
        throws SQLException {

        Map<String, List<Attribute>> resultMap = new HashMap<>();

        // An empty map is returned when checkForValue finds no config IDs.
        if (!CollectionUtils.checkForValue(configIDs)) {
            return resultMap;
        }

        SqlSelectFormatter ssf = db.getSqlSelectFormatter();
        ssf.clear();
        ssf.setView("List_Cascading_Columns");
        ssf.addResultField("Attribute_ID");
        ssf.addResultField("Cascading_ID");
        ssf.addIdSetWhereField(configIDs, "Cascading_ID");
        ssf.addNotDeletedWhereField();
        String statementString = ssf.getStatement();

        try {
            try (Statement s = db.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(statementString)) {

                while (rs.next()) {
                    Attribute attribute = AttributeDB.getAttribute(JdbcUtility.getID(rs, "Attribute_ID"));

                    if (attribute != null) {
                        // Only cascading IDs with at least one resolved attribute get a key. A
                        // repeated row adds the same attribute again, because lists are not
                        // deduplicated.
                        resultMap.computeIfAbsent(JdbcUtility.getID(rs, "Cascading_ID"), t -> new ArrayList<>())
                            .add(attribute);
                    }
                }
            }
        }
        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "AttributeListDB::loadUsedAttributesForConfigs", ex);
            throw ex;
        }

        return resultMap;
    }
}
