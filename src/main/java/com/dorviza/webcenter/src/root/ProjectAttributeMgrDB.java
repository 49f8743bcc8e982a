package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.exceptions.NoUpdateInactiveProjAttrsException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for project attribute values. Every query closes its result set and statement in
 * finally, and errors on close are ignored so the original exception is kept.
 */
public class ProjectAttributeMgrDB extends ProjectAttributeDB {
	
	private static final Logger _logger = LogMgr.getLogger(ProjectAttributeMgrDB.class);
	
	public boolean loadAttributes(AppContext ctx, String projectId,
			Vector<ProjectAttribute> list, Vector<Criteria> filterList)
			throws SQLException {
		boolean retval = true;
		Hashtable<String, BaseAttrValue> projectAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Attribute_ValuesQ");
			// Add selection criteria for the project ID
			formatter.addIdWhereField(projectId, "PATTR_Project_Id",
					(short) 1);
			// Add selection criteria becasue the record is not in the deleted
			// state
			formatter.addBooleanWhereField(false,
					"BATTR_Deleted");
			// One flag drives both the field setup and the record loading, so both use the same
			// mode.
			boolean loadAll = false;
			setupViewResultFields(formatter, loadAll);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String key;
			ProjectAttribute projAttr = null; 
			while (rs.next()) {
				key = JdbcUtility.getID(rs, "BATTR_Id");
				
				// Rows for which loadAttrValueRecord returns null are skipped. The table carries
				// state between rows of this query.
				projAttr = (ProjectAttribute) loadAttrValueRecord(rs, projectAttributeTable, key, loadAll);
				if (projAttr != null) {
					list.addElement(projAttr);
				}
			}
			// This checks the caller's list, so entries it already held count as found.
			if (list.isEmpty()) {
				retval = false;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadAttributes", ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return retval;
	}
	
	/**
	 * Purpose:
	 * Loads the material attributes for a set of project IDs each given as
	 * a string parameter. Returns the values in a Map object which maps a
	 * list of material attributes for each project referenced by their ID.
	 * 
	 *  Parameters:
	 *  + ctx			the standard application context
	 *  + projectIds	a list of project IDs for which to load the material
	 *  				attributes
	 *  + result		the map instance which is filled with the material
	 *  				attributes for each project ID found
	 * 
	 * @param ctx
	 * @param projectIds
	 * @param result
	 * @return false in case no data could be found, else true
	 * @throws SQLException
	 */
	public boolean loadAttributesByProjectIds(final AppContext ctx, 
											final Vector<String> projectIds, 
											final Map<String, Vector<ProjectAttribute>> result)
		throws Exception, SQLException {
		
		boolean retval = false;
		
		// Emptied first because the size checks further down look at this map, and leftover
		// entries would turn an empty lookup into true.
		result.clear();
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		// Set operations (e.g. IN (1,2,3,....,1000)) are limited to 1000 items,
		// so the list of project ids is split into packages to be IN-queried
		// separately.
		boolean projectListExceedsLimit = projectIds != null && projectIds.size() > 1000;
		
		if(projectListExceedsLimit) {
			// The single-query path is kept for up to 1000 IDs. For example, 1000 IDs run one
			// query and 1001 run in batches. All chunks write into the same result map.
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIds, 1000);
			for (Vector<String> curProjIDs : batchedProjectIDList) {
				loadAttributesByProjectIdsImpl(ctx, formatter, curProjIDs, result);
			}
			// The chunk results are ignored here. Success means any chunk added a project, because
			// an empty later chunk would report false on a map that earlier chunks had already
			// filled.
			if (result.size() > 0) retval = true;
		} else {
			retval = loadAttributesByProjectIdsImpl(ctx, 
												 formatter, 
												 projectIds, 
												 result);
		}		
		
		return retval;
	}
	
	/**
	 * Purpose:
	 * Implementation of loadAttributesByProjectIds.
	 *  
	 * @param ctx
	 * @param projectIds
	 * @param result
	 * @return false in case no data could be found, else true
	 * @throws SQLException
	 */
	private boolean loadAttributesByProjectIdsImpl(final AppContext ctx, 
										final SqlSelectFormatter formatter,
										final Vector<String> projectIds, 
										final Map<String, Vector<ProjectAttribute>> result) 
		throws Exception, SQLException {
		
		boolean retval = true;
		// A fresh table is made on each call, so a chunk never sees the record state of a previous
		// chunk.
		Hashtable<String, BaseAttrValue> projectAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;				
		
		try {
			// Required because the same formatter is reused for every chunk. Without clearing it,
			// the conditions of the previous chunk would pile up.
			formatter.clear();
			formatter.setView("Project_Attribute_ValuesQ");
			formatter.addIdSetWhereField(projectIds, 
										 "PATTR_Project_Id");
			formatter.addBooleanWhereField(false,
					 					   "BATTR_Deleted");
			boolean loadAll = false;
			setupViewResultFields(formatter, loadAll);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String key;
			ProjectAttribute object = null; 
			while (rs.next()) {
				key = JdbcUtility.getID(rs, "BATTR_Id");
				
				// Values are grouped by the project ID of each record. A vector is created the
				// first time a project appears.
				object = (ProjectAttribute) loadAttrValueRecord(rs, projectAttributeTable, key, loadAll);
				if (object != null) {
					String projectId = object.getProjectID();
					
					Vector<ProjectAttribute> projAttrValues = result.get(projectId);
					if (projAttrValues == null) {
						projAttrValues = new Vector<ProjectAttribute>();
						result.put(projectId, projAttrValues);
					}
					projAttrValues.add(object);
				}
			}
			// Checks the whole result map, which may already hold other chunks, not only this
			// query's rows.
			if (result.size() == 0) {
				retval = false;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadAttributesByProjectIdsImpl", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadAttributesByProjectIdsImpl", ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return retval;
	}	
	
	/**
	 * Purpose:
	 * Loads the list of projects IDs that have values assigned to a given
	 * project attribute which is identified by its attribute ID (passed
	 * in by a parameter).
	 * Returns a bolean result indicating if a list of project IDs could
	 * be found for the given attribute ID.
	 * 
	 * Parameters:
	 * + ctx		the standard application context
	 * + attributeID    the attribute ID for which associated project IDs are 
	 * 				to be found
	 * + list		the list of project IDs associated to the attribute ID given
	 * 
	 * @param ctx
	 * @param attributeID
	 * @param list
	 * @return true if the list contains any project IDs, else false
	 * @throws SQLException
	 */
	public boolean loadProjectsHavingValueForAttribute(final AppContext ctx,
			                       final String attributeID,
			                       final Vector<String> list)
			                       throws Exception, SQLException 
      {		
		
		boolean retval = false;
		
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Attributes");
			
			//add result field
			formatter.addResultField("Project_Id");
			
			// add selection criteria
			formatter.addIdWhereField(attributeID,
					                        "Attr_Id",
						                    (short) 1);
			// Add selection criteria becasue the record is not in the deleted state
			formatter.addBooleanWhereField(false,
					                       "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				list.addElement(rs.getString(1));
			}
			// Entries already in the caller's list also make this true.
			retval =  (list.size() > 0);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadProjectsHavingValueForAttribute", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadProjectsHavingValueForAttribute", ex);
			throw ex;
		}finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		} 
		return retval;
	}

	
	/**
	 * Purpose:
	 * Loads projects for a given attribute with a given attribute value.
	 * Only valid projects, that is projects that are not marked as deleted
	 * will be considered.
	 * 
	 * Returns a list of ProjectAttribute objects containng the found values.
	 * 
	 * 
	 * @param ctx				the standard application context
	 * @param attrID			the attribute ID for which projects (and their project attributes)
	 * 							are searched
	 * @param attrValue			a matching pattern for searching the attribute value
	 * @return a list of recorsd that contain the matching project attributes
	 * @throws SQLException  
	 * @throws Exception if parameter values are invalid
	 */
	public Vector<ProjectAttribute> loadProjectsWithAttValue(final AppContext ctx,
                                                             final String attrID,
                                                             final String attrValue) throws SQLException,
                                                                                            Exception {
	
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<ProjectAttribute> list = new Vector<ProjectAttribute>(); 
		
        final int MAX_ROWS = 10000;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField("Project_Attributes.*");
			formatter.setView("Project_Attributes");
			formatter.addJoin("Projects", "Projects", "Projects.ID", "Project_Attributes.Project_Id", (short) 0);
			
			// Limit the number of rows depending on the database type
			if (formatter.getDBType() == 0 || 
					formatter.getDBType() == 2) {
                formatter.setTop(MAX_ROWS);
            } else if (formatter.getDBType() == 1) {
                formatter.addIntWhereField(MAX_ROWS, "rownum",
                                           (short) 5,
                                           (short) -1);
            }

			// add selection crieria
			formatter.addIdWhereField(attrID,
					                  "Attr_Id",
					                  (short) 1);
			
			// The value filter is only added when attrValue has content. A null or empty value
			// matches every value of the attribute.
			if (StringUtils.checkForValue(attrValue)) {
            
                formatter.addClobEqualsWhereField(attrValue.toUpperCase(), 
				                                  "Attr_Value");				
 
			}
 
			// Add selection criteria for a non-deleted record.
			formatter.addBooleanWhereField(false, "Projects.Deleted");
			formatter.addBooleanWhereField(false, "Project_Attributes.Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				ProjectAttribute projAttr = new ProjectAttribute();
				// Only rows that loadData accepts are returned.
				if (loadData(rs, projAttr))
				    list.add(projAttr);
			}			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadProjectsWithAttValue", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadProjectsWithAttValue", ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return list;	
	}

	
	/**
	 * Purpose:
	 * Determines how many Projects have already used the value given
	 * for the attribute ID passed in.
     * 
     * Keeps track of the ID of the project which called this method
     * so as to exclude that project's id from the selection query.
	 * 
	 * @param ctx		    the standard application context
	 * @param attrID		the attribute ID for which projects (and their project attributes)
	 * 						are searched
	 * @param attrValue		a matching pattern for searching the attribute value
	 * @throws SQLException  
	 * @throws Exception if parameter values are invalid
	 */
	public int countProjectsWithAttValue(final AppContext ctx,
                                         final String attrID,
                                         final String attrValue,
                                         final String excludeID) 
                                         throws SQLException, 
                                                Exception {

    	int resultCount = 0;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
        
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Attributes");
			// Add the select field for the query.
			formatter.addResultField("Attr_Id", (short) 9);
			
			// add selection criteria
			formatter.addIdWhereField(attrID,
					                  "Attr_Id",
					                  (short) 1);
			
            // Unlike loadProjectsWithAttValue, this checks only for null, so an empty string still
            // adds a value condition.
            if (attrValue != null) {
                formatter.addClobEqualsWhereField(attrValue.toUpperCase(), 
				                                  "Attr_Value");
            }
            
            // Only a well-formed ID excludes a project. A null or malformed excludeID counts
            // across all projects.
            if (IdGenerator.isIDFormat(excludeID)) {
                formatter.addIdWhereField(excludeID,
					                        "Project_Id",
					                        (short) 11);
            }
 
			// Add params for a non-deleted entry.
			formatter.addBooleanWhereField(false,
					                      "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The count comes from column 1 of the first row. With no row the result stays 0.
			if (rs.next()) {
			   resultCount = JdbcUtility.getInt(rs, 1);
			}			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "countProjectsWithAttValue", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "countProjectsWithAttValue", ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return resultCount;	
	}

	/**
	 * Purpose:
	 * Loads the attributes for the project passed in by project ID
	 * based on the category of the project.
	 * 
	 * This is different from loadAttributesByCategory in that it loads
	 * the values in a view mode, i.e. the detail data for the attributes
	 * is loaded for use in the WebBrowser.
	 * 
	 * @param ctx			the standard application context
	 * @param projectId		the project ID for which the attributes are to be loaded
	 * @param list			the list of attribute views for the projectid 
	 * @return if attributes for the project ID could be found
	 */
	public boolean loadAttributesViewByCategory(final AppContext ctx,
			                      final String projectId,
			                      final Vector<AttributeValueView> list,
			                      final Vector<Criteria> filterList)
                                  throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;		

		Hashtable<String, AttributeValueView> projectAttributeTable = new Hashtable<String, AttributeValueView>();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			boolean loadAll = true;
			// The attribute definition fields and the value fields are both added to one select on
			// the joined view.
			AttributeDB.setupViewResultFields(formatter);					
			setupViewResultFields(formatter, loadAll);			
			formatter.setView("Project_AttributeQ");
			// Add selection criteria for the project ID
			formatter.addIdWhereField(projectId,
					"PATTR_Project_Id",
					(short) 1);
			// Add selection criteria becasue the record is not in the deleted
			// state			
			formatter.addBooleanWhereField(false, "ATTR_Deleted");
			// Values are excluded when the attribute, the project, the value or the category
			// mapping is marked deleted.
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false,
					"BATTR_Deleted");
			formatter.addBooleanWhereField(false, "ATTRCAT_Deleted");

			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String key;
			while (rs.next()) {
				// Stored under the attribute ID, not the value ID, because the merge loop below
				// looks entries up by attr.getAttribute().getObjectID(). With the value ID as key,
				// every attribute would look unset.
				key = JdbcUtility.getID(rs, "BATTR_Attr_Id");
				loadAttrValueViewRecord(rs, projectAttributeTable, key, loadAll);
			}
			Vector<AttributeValueView> resultList = new Vector<AttributeValueView>();
			Vector<AttributeValueView> attrList = new Vector<AttributeValueView>();
			CategoryListDB categoryDB = new CategoryListDB();
			// The category view list sets both the set and the order of the output. Stored values
			// whose attribute is not in the category are dropped. Category attributes without a
			// stored value get an empty placeholder.
			retval = categoryDB.loadAttributesCategoryView(ctx,                                                            
                                                        projectId,
                                                        attrList);


			if(retval) {
				for (int i = 0; i < attrList.size(); i++) {
					AttributeValueView attr = attrList.elementAt(i);
					String attrID = attr.getAttribute().getObjectID();
					if (!projectAttributeTable.containsKey(attrID)) {
						ProjectAttribute newValue = new ProjectAttribute();
						newValue.setAttributeID(attrID);
						newValue.setProjectID(projectId);
						// Marked unmodified because no value was read for it, so the placeholder
						// does not count as a change.
						newValue.setModified(false);
						attr.setValue(newValue);
						resultList.addElement(attr);
					} else {
						//get the Project Attribute instance
						AttributeValueView existingElement = projectAttributeTable.get(attrID);
						resultList.addElement(existingElement);
					} //End of if/else
				} //End of for		
				// The caller's list is replaced only when the category load succeeded. Otherwise
				// it is left as it was, and retval can only drop to false below.
				list.removeAllElements();
				list.addAll(resultList);
			} //end of retVal
			if (list.size() == 0) {
				retval = false;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return retval;
	}
	
	/**
	 * Purpose:
	 * 	   For each project ID given by paramater projectIDList this method finds all 
	 *     attribute values associated to these projects projects based on the 
	 *     category of the project and returns the value.
	 *     
	 * In paramters:
	 * 		+ ctx				the standard application context
	 * 		+ projectIDList     vector of project IDs
	 * Out parameter:
	 * 		+ list				the list of attribute views for the projectid 
	 * 
	 * @param ctx
	 * @param projectIDList
	 * @param list				     the hash-map of list of attribute views for the projectid 
	 * @param filterList
	 * 		    
	 * @return if attributes for the project ID could be found
     * @throws Exception
     * @throws SQLException
	 */
	public boolean loadAttributesViewForProjects(final AppContext ctx,
			                      final Vector<String> projectIDList,
			                      final Map<String, Vector<AttributeValueView>> list,
			                      final Vector<Criteria> filterList)
                                  throws Exception, SQLException {
		boolean retval = false;
		list.clear();
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// Set operations (e.g. IN (1,2,3,....,1000)) are limited to 1000 items,
		// so the list of project ids is split into packages to be IN-queried
		// separately.
		boolean projectListExceedsLimit = projectIDList != null && projectIDList.size() > 1000;
		
		if(projectListExceedsLimit) {
			Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);
			for (Vector<String> curProjIDs : batchedProjectIDList) {
				loadAttributesViewForProjectsImpl(ctx, formatter, curProjIDs, list,filterList);
			}
			// As in the attribute loader, the per-chunk results are ignored and success is judged
			// on the map after all chunks.
			if (list.size() > 0) retval = true;
		} else {
			retval = loadAttributesViewForProjectsImpl(ctx, 
												 formatter, 
												 projectIDList, 
												 list, filterList);
		}		
		
		return retval;
	}
	
	/**
	 * Purpose:
	 * Implementation of loadAttributesViewForProjects.
	 *  
	 * @param ctx
     * @param formatter
	 * @param projectIDList
	 * @param list
     * @param filterList
     *
	 * @return false in case no data could be found, else true
     * @throws Exception
     * @throws SQLException
	 */
	private boolean loadAttributesViewForProjectsImpl(final AppContext ctx,
                                        final SqlSelectFormatter formatter,
			                            final Vector<String> projectIDList,
			                            final Map<String, Vector<AttributeValueView>> list,
			                            final Vector<Criteria> filterList)
                                        throws Exception, SQLException {
                                            
		boolean retval = true;
		Hashtable<String, AttributeValueView> projectAttributeTable = new Hashtable<String, AttributeValueView>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		// An empty ID list returns true without running a query and without touching the map or
		// the formatter.
		if (projectIDList.isEmpty()) {
			return true;
		}				
		
		try {
			// The formatter is shared across chunks by the caller, so clearing it here keeps each
			// chunk's query independent.
			formatter.clear();
			formatter.setView("Project_AttributeQ");
			// add selection criteria
			formatter.addIdSetWhereField(projectIDList,
					                     "PATTR_Project_Id");
			
			// add fields for view
			boolean loadAll = true;
			AttributeDB.setupViewResultFields(formatter);                  
			setupViewResultFields(formatter, loadAll);
			
			// Add selection criteria becasue the record is not in the deleted
			// state			
			formatter.addBooleanWhereField(false, "ATTR_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false,
					"BATTR_Deleted");
			formatter.addBooleanWhereField(false, "ATTRCAT_Deleted");

			// order result first by category order field and then by document reference order
			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
			// Rows are appended in result order, so each project's vector keeps category order
			// first and document reference order second.
			formatter.addOrderByField("DOCREF_Order");
			
			// build where clause for given filter criteria
			if (filterList != null && filterList.size() > 0){
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}		
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String key;
			AttributeValueView  object = null;
			while (rs.next()) {
				// Keyed by value ID here. The table is only used to build records for this call,
				// and the projects are grouped by the project ID of each record.
				key = JdbcUtility.getID(rs, "BATTR_Id");
				
				object = loadAttrValueViewRecord(rs, projectAttributeTable, key, loadAll);
				if (object != null) {
					// Get the project ID from the attribute value
					String projectID = ((ProjectAttribute)object.getValue()).getProjectID();
					
					// Get the list of attribut values so far for the project 
					Vector<AttributeValueView> attList = list.get(projectID);					
					if (attList == null) {
						attList = new Vector<AttributeValueView>();
						list.put(projectID, attList);
					}
					attList.add(object);
				}
			}
			if(list.isEmpty()) {
				retval = false;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadAttributesViewForProjectsImpl", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadAttributesViewForProjectsImpl", ex);
			throw ex;
		} finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();

			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		}
		return retval;		
	}

	/**
	 * Purpose:
	 * Loads the attributes for the project passed in by project ID
	 * based on the category of the project.
	 * When loading attributes make sure all attributes from the category 
	 * are returned in the passed array, attributes which are not 
	 * specified in the DB will be added without ID to the list 
	 * 
	 * @param ctx				the standard application context
	 * @param projectID			the project ID for which the attributes are to be loaded
	 * @param categoryID        the category id for the attributes
	 * 
	 * @return list of project attributes
	 */
	public Vector<ProjectAttribute> loadAttributesByCategory(AppContext ctx,
			String projectID, 
			String categoryID) throws Exception, SQLException {
		
		try
		{				
						
			// Stored values are read before the category is resolved, with no attribute ID filter,
			// so all of the project's values are fetched.
			Hashtable<String, BaseAttrValue> projectAttributes = findProjectAttributeByAttIDs(ctx, projectID, null);			
										
			// A null or malformed categoryID is replaced by the project's own category, which
			// means loading the project.
			if(!IdGenerator.isIDFormat(categoryID))
			{
				ProjectDB projectDB = new ProjectDB();
				Project project = new Project();
				projectDB.load(ctx, projectID, project);
				categoryID = project.getCategoryID();				 												
			}
			
			// There is still no usable category, so an empty list is returned rather than null.
			if(!IdGenerator.isIDFormat(categoryID)) {
				// Means wehave no category ID so stop
				return new Vector<ProjectAttribute>();
			}
			Category category = CategoryCache.get(ctx, categoryID);
			if(category==null) {
				// Means we have no category for the category ID so stop
				return new Vector<ProjectAttribute>();
			}
			
			// The category's attribute list defines the result. Stored values are matched onto it,
			// and attributes without a value are added without an ID.
			return AttributeUtil.convertValuesToProjectAttributes(
					projectID, projectAttributes, category.getAttributeList());
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
			throw ex;
		}
	}
	
	/**
	 * Purpose:
	 * Clears all attributes of a project which belong to an attribute 
	 * category. The attribute values are not deleted but set to an
	 * empty value instead.
	 * 
	 * @param ctx				the standard application context
	 * @param projectID			the project ID for which the attributes are to be cleared
	 * @param categoryID        the category id for the attributes
	 * 
	 */
    public void clearAttributeValuesByCategory(AppContext ctx,
                                               String projectID, 
                                               String categoryID) 
                                               throws SQLException, 
                                                      Exception {

		String statementString = "";
		Statement s = null;
		
		try {
			// Create subformatter for all attributes belonging to a given category.
			SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
			helpFormatter.clear();
			helpFormatter.addResultField("Attr_Id");
			helpFormatter.setView("Attribute_Category_Map");
			helpFormatter.addIdWhereField(categoryID,
							              "Category_Id",
						                  (short) 1);
			// Captured as text now, since the select formatter is cleared and reused by other
			// queries. The text is embedded below as an Attr_Id condition.
			String subStatementString = helpFormatter.getStatement();
			
			// Create the update formatter.
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear(); 
			formatter.setView("Project_Attributes");

			// Add selection criteria
			formatter.addTimestampField("last_modified");
			// Only non-deleted values of this project whose attribute belongs to the category are
			// blanked. Rows are kept, and last_modified is refreshed.
			formatter.addIdField("Attr_Value", null); 	// set field empty
			formatter.addIdWhereField(projectID,
							          "Project_Id",
							          (short) 1);
			// Add selection criteria for a non-deleted element.
			formatter.addBooleanWhereField(false,
		                                   "Deleted"); 
			// Add selection criteria derived from subquery of attribute IDs
			formatter.addStringWhereField(subStatementString,
            		                      "Attr_Id",
        		                          (short) 9,
        		                          (short) -1);
			statementString = formatter.getUpdateStatement();
			
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		 } catch (SQLException ex) {
			_logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
			throw ex;
		 } catch (Exception ex) {
			_logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
			throw ex;
		 } finally {
			try {
				if (s != null) s.close();
			} catch (SQLException e) { //$JL-EXC$
				// ignore exception in finally block
			}
		 }
	}

	/**
	 * Delete old instances in Project Attribute db
	 *
	 * @param	ctx
	 * @param   age		age of entries (in days) to be deleted.
	 * @param   running	flag to indicate cancelation
	 * @throws SQLException
	 */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, 
                                                                                      Exception {
        // The shared cleanup is run on the Project_Attributes table with a fresh
        // ProjectAttributeDB. The running flag allows cancellation.
        BaseMgr.cleanup(ctx, age, running, "Project_Attributes", new ProjectAttributeDB());
    } 
    
	/**
	 * Purpose:
	 * Updates the project attributes of the passed Project (valid version_ID) by the specifications of the
	 * passed Task.
	 * 
	 * @param ctx								: the standard application context
	 * @param project							: the Project to whom the updates are assigned
	 * @param taskSpecViewList					: Task's specification list
	 * @param noInactiveProjAttrUpdateflagStringValue	: String value of the "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES" profile default flag
	 * @param cleanProjAttrsByEmptySpecs		: If true, then the Project Attributes  will be updated for all the Tasks, else will be updated only by the tasks with non empty specification values. 	
	 * 
	 * @return projAttributeUpdated: true/ false: whether any value from the specs of the task were used to update the Project Attributes of the project (in some of the changed properties 
	 * 								 	     of the attributes, like value, but not the id)
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean updateProjAttrsByTaskSpecifications(final AppContext ctx,
			final Project project, final Vector<AttributeValueView> taskSpecViewList,
			String noInactiveProjAttrUpdateflagStringValue,
			final boolean cleanProjAttrsByEmptySpecs) throws SQLException,
			Exception {

		boolean projAttributeUpdated = false;

		// Check task has specs defined and load the projects attributes...
		if (taskSpecViewList != null
				&& taskSpecViewList.size() != 0) {
			// Attributes come from the project's category, so a spec whose name is not in that
			// category is ignored.
			Vector<ProjectAttribute> projAttrs = loadAttributesByCategory(
					ctx, project.getObjectID(), project.getCategoryID());

			// Ensure the project to-be-updated has Attributes defined...
			if (projAttrs != null
					&& projAttrs.size() != 0) {

				// Get the value of the "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES" ProfileDefault flag
				if (!StringUtils
						.checkForValue(noInactiveProjAttrUpdateflagStringValue)) {
					
						ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
						noInactiveProjAttrUpdateflagStringValue = profileDefDB
								.loadKey(
										ctx,
										"WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");

						
				}

				// If false (no profileDef mapped to this flag key or the value mapped is not "1") then allow the projects attributes updates of the version (even if it is inactive) 
				boolean noUpdateInactiveProjflag = (StringUtils.checkForValue(noInactiveProjAttrUpdateflagStringValue) && noInactiveProjAttrUpdateflagStringValue
								.equals("1"));
				
				// Load all CustomProjectStatuses
				ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
				Map<String, CustomProjectStatus> projectStatusMap = projStatusDB
						.getCustomProjectStatuses(ctx);
								
				// Has the project version an active status based on its status ID?
				boolean isProjectActive = project.isProjectStatusActive(projectStatusMap);

				for (AttributeValueView taskSpecView : taskSpecViewList) {
					String taskSpecName = taskSpecView.getAttribute().getName();
					// Ensure the task specifications to represent valid objects
					// and properties
					if (taskSpecName != null
							&& taskSpecName.length() != 0) {
						for (ProjectAttribute projAttr : projAttrs) {
							// Once we have found the corresponding Project
							// Attribute for the specification of the task...
							if (taskSpecName.equals(projAttr
									.getAttribute().getName())
									// ... check if we have to update the
									// value of the attribute with the real
									// specification value
									&& (cleanProjAttrsByEmptySpecs ||
									// If task's specification is filled in
									!taskSpecView.getValue()
											.isEmptyValue(true))) {
								String taskSpecUnitTypeID = taskSpecView
										.getAttribute().getUnitTypeID();

								// If the corresponding Project Attribute has
								// the same Unit Type as the specification of
								// the task...
								if (projAttr
										.getAttribute()
										.getUnitTypeID()
										.equalsIgnoreCase(
												taskSpecUnitTypeID)) {
									// we can update the value of the Project
									// Attribute by the value of the
									// specification of the task.

									if (noUpdateInactiveProjflag && !isProjectActive) {
										// Thrown on the first spec that would actually change a
										// value. Inactive projects with no matching spec therefore
										// never throw. Values already changed in projAttrs are not
										// handed back, since setAttributeList below is never
										// reached.
										throw new NoUpdateInactiveProjAttrsException(
												"Cannot update Project Attributes for Project (version ID: "
														+ project.getObjectID()
														+ ") as it is currently inactive.");
									} else {
										projAttr.updateValue(taskSpecView.getValue());
										projAttributeUpdated = true;
										// Stops at the first project attribute with the same name
										// and unit type. An attribute with the same name but
										// another unit type does not stop the search, and later
										// ones are still tried.
										break;
									}
								}
							}
						}
					}
				}
				
				// The project's list is replaced only when at least one value changed. Nothing is
				// written to the database here.
				if(projAttributeUpdated){
					// Change the Attributes of the Project with the updated value
					project.setAttributeList(projAttrs);
				}
			} else {
				_logger.log(Level.INFO, 
						"updateProjAttrsByTaskSpecifications",
						"Project with no defined attributes.");
			}
		} else {
			_logger.log(Level.INFO, 
					"updateProjAttrsByTaskSpecifications",
					"WCTask with no specifications defined.");
		}

		return projAttributeUpdated;
	}
	
    /**
	 * Purpose:
	 * Gets the date value of specified project attribute and adds the given
	 * offset to the value.
	 * 
	 * Delegates to the other method of same name without approval context.
	 * 
	 * @param ctx The application context
	 * @param projectID The project of which specification should be used for offset calculations.
	 * @param attributeID The attribute that is specification of the appropriate task type
	 * @param offset the offset to add to the attribute value
	 * @return the due date calculated with the offset on top of the specification value,
	 * 			or null if no specification value is found.
	 * @throws SQLException
	 * @throws WebCenterRemoteException
	 */
	public Timestamp getAttributeTimestampValue(final AppContext ctx, final String projectID, final String attributeID, final long offset) throws SQLException { 
		// Same as the full variant with approvalContext set to false.
		return getAttributeTimestampValue(ctx, projectID, attributeID, offset, false);
	}
	
    /**
	 * Purpose:
	 * Gets the date value of specified project attribute and adds the given
	 * offset to the value.
	 * 
	 * @param ctx The application context
	 * @param projectID The project of which specification should be used for offset calculations.
	 * @param attributeID The attribute that is specification of the appropriate task type
	 * @param offset the offset to add to the attribute value
	 * @param approvalContext determines approval context in case appropraite settings are found
	 * @return the due date calculated with the offset on top of the specification value,
	 * 			or null if no specification value is found.
	 * @throws SQLException
	 * @throws WebCenterRemoteException
	 */	
	public Timestamp getAttributeTimestampValue(final AppContext ctx, final String projectID, final String attributeID, final long offset, boolean approvalContext) throws SQLException {
		
		// Both IDs are checked before any lookup, so a malformed ID fails without touching the
		// database.
		if (!IdGenerator.isIDFormat(projectID))	{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
		}
		
		if (!IdGenerator.isIDFormat(attributeID))	{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid attribute ID parameter");
		}
		
		Attribute attr = AttributeDB.getAttribute(attributeID);
		
		if(attr == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Attribute with ID " + attributeID + " not found");
		}
		
		// The attribute definition must be a date type. For an existing attribute of another type
		// the call throws rather than returning null.
		if (!attr.isDateAttributeType())	{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Attribute with ID " + attributeID + " is not a date attribute");
		}
		
		Timestamp dueDate = null;
		
		ProjectAttribute projAttribute = findProjectAttribute(ctx, projectID, attributeID);
		
		// Returns null when the project has no value for the attribute. The loaded attribute's
		// type is checked again as well.
		if (projAttribute!=null && projAttribute.getAttribute().isDateAttributeType())	{
			
			String attributeValue = projAttribute.getValueAsString();
			
			if (StringUtils.checkForValue(attributeValue))	{
				
				try	{
					
					// The stored value is read as milliseconds since the epoch, so "86400000" is
					// one day after it. A non-numeric value is reported as an invalid date.
					Timestamp date = new Timestamp(Long.parseLong(attributeValue));
					
					// The offset is passed through unchanged, together with the approval context
					// flag.
					dueDate = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(date, "0", offset, true, approvalContext));
					
				} catch (NumberFormatException ex) {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Attribute value " + attributeValue + " is not a valid date", ex);
				}
				
			}
		}		
		
		return dueDate;
	}	
	
}
