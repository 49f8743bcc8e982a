package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores the per-attribute properties of a docref attribute in DocRefAttr_Properties. Lookups
 * treat the pair (DocRefAttrID, Attr_Id) as the key of a property row.
 */
public class DocumentRefAttrPropertyDB extends BaseAttributeDB  implements IDestroy {
	private static final Logger _logger = LogMgr.getLogger(DocumentRefAttrPropertyDB.class);
	/**
	 * Default DocRefAttr_Properties table name.
	 */
	public static final String TABLENAME = "DocRefAttr_Properties";
    
	/**
     * Class defining the column names specific to the DocRefAttr_Properties table 
     */
    public class Columns
    {
    	/**
    	 * Key column to the DocRef_Attributes table
    	 */
    	public static final String DOCREFATTR_ID = "DocRefAttrID";             
    	/**
    	 * Attribute table key column, indicates the attribute this value belongs to
    	 */
    	public static final String ATTRIBUTE_ID = "Attr_Id";          			
    	public static final String ATTRIBUTE_VALUE = "Attr_Value";   
	    public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";     	
		public static final String USES_XML_VALUE = "Uses_XML_Value";    
    }
    
    /**
     * Class defining the column names specific to the DocRefAttr_Properties view 
     */
    public class ViewColumns
    {
    	/**
    	 * These are the DRPROP_-prefixed names used in the view. setupViewResultFields selects
    	 * them and loadDataFromView reads them, so both must change together.
    	 */
    	public static final String DRPROP_ID = "DRPROP_Id";             
    	/**
    	 * Key column to the DocRef_Attributes table
    	 */
    	public static final String DOCREFATTR_ID = "DRPROP_DocRefAttrID";             
    	/**
    	 * Attribute table key column, indicates the attribute this value belongs to
    	 */
    	public static final String ATTRIBUTE_ID = "DRPROP_Attr_Id";          			
    	public static final String ATTRIBUTE_VALUE = "DRPROP_Attr_Value";    
    	public static final String ATTRIBUTE_VALUE_XML = "DRPROP_Attr_Value_XML";     			
		public static final String USES_XML_VALUE = "DRPROP_Uses_XML_Value";    
    }   
    
    /**
	 * Removes the object identified by the Id parameter from the DocRefAttrProperty table in the database
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception 
	{
		BaseAttributeDB.destroy(ctx, Id, TABLENAME);		
	}
	
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, getTableName(), Id, base);
    }

    /**
	 * Adds into the DocRefAttrProperty table in the database the data.
	 */
	public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		String docRefAttributeID = ((DocumentRefAttrProperty)base).getDocRefAttributeID();
		String attrId = ((DocumentRefAttrProperty)base).getAttributeID();
		// This lookup does not apply the Deleted filter, so a soft-deleted row for the same pair
		// still counts as existing here. saveDocRefProperties does apply the filter.
		DocumentRefAttrProperty existObject = findDocRefAttrPropertyValue(ctx, docRefAttributeID, attrId, false);
    	super.insert(ctx, existObject, base);
	}
		
	/**
	 * Finds the property of the given docref attribute for the given attribute, or null if there is none.
	 */
	public DocumentRefAttrProperty findDocRefAttrPropertyValue(AppContext ctx, String docReferenceAttrID, String attrId, boolean applyDeletedFlag) throws SQLException
	{			
	    DocumentRefAttrProperty	documentRefAttrProperty = null;
        boolean 				retval = false;
        String 					statementString = "";
        ResultSet 				rs = null;
        Statement 				s = null;
		
        try
        {
        	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        	formatter.clear();
            formatter.setView(TABLENAME);
            
            // Both ids must match. The filter uses the table column names, not the view names,
            // because the query targets the table.
            formatter.addIdWhereField(docReferenceAttrID, DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID, (short) 1);
        	formatter.addIdWhereField(attrId, DocumentRefAttrPropertyDB.Columns.ATTRIBUTE_ID, (short) 1);
        
        	// Without this filter, soft-deleted rows are returned as well.
        	if(applyDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted");		
			
	        statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
	        rs = s.executeQuery(statementString);
			    
			// Only the first matching row is read and any further rows are ignored. The result is
			// null when there is no row or when loadData returns false.
			documentRefAttrProperty = new DocumentRefAttrProperty();	        	
		
			if (rs.next()) 
				retval = loadData(rs, documentRefAttrProperty);
				
			if(!retval)				
				documentRefAttrProperty = null;
        }
        catch ( SQLException ex )
        {
        	_logger.log ( Level.SEVERE, "findDocRefAttrPropertyValue",ex);
            throw ex;
        }
        catch ( RuntimeException ex )
        {
            _logger.log (  Level.SEVERE, "findDocRefAttrPropertyValue", ex);
            throw ex;
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the query result or the
            // exception already being thrown.
            try
            {
                if ( rs != null )
                    rs.close ( );
                if ( s != null )
                    s.close ( );
            }
            catch ( SQLException e )
            {}
        }
        return documentRefAttrProperty;		
	}
	
	/**
	 * Adds to the formatter passed in parameter the columns specific to the DocRefAttrProperty table.
	 **/
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	/**
	 * Adds to the formatter passed in parameter the columns specific to the DocRefAttrProperty table for the view.
	 **/
	public static void setupViewResultFields(SqlSelectFormatter formatter)
	{
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.DRPROP_ID);    	
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.DOCREFATTR_ID);    	
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.ATTRIBUTE_ID);
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.ATTRIBUTE_VALUE);  
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.ATTRIBUTE_VALUE_XML);
    	formatter.addResultField(DocumentRefAttrPropertyDB.ViewColumns.USES_XML_VALUE);    	    	
	}
	
	/**
	* Inserts the data specific to the DocRefAttrProperty object into the formatter passed in parameter.
	**/
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try 
		{
			DocumentRefAttrProperty docRefAttrProp = (DocumentRefAttrProperty)object;
			// DocRefAttrID is added before the shared attribute fields. Any exception here is
			// logged and rethrown.
			formatter.addIdField(DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID, docRefAttrProp.getDocRefAttributeID());    	
			super.setupData(formatter, object);
		}
		catch(Exception ex)
		{
			_logger.severe( ex.getMessage());
			throw new RuntimeException(ex);
		}
	}
	
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{		
		// The XML column is written only for XML-valued objects, as the UTF-8 bytes of the value
		// string, keyed by the object id.
		if(((BaseAttrValue)object).getUsesXmlValue()){
			ByteArrayInputStream valueXML = new ByteArrayInputStream(((BaseAttrValue)object).getValueAsString().getBytes("UTF-8"));
			super.updateImage(ctx, TABLENAME, Columns.ATTRIBUTE_VALUE_XML, object.getObjectID(), valueXML);
		}
	}
	
	/**
	 * Saves the docref properties into the database
	 */
	public void saveDocRefProperties(AppContext ctx, String docRefAttrID, Vector<DocumentRefAttrProperty> docRefProperties) throws Exception
	{
		// Null and empty vectors are both a no-op.
		if(VectorUtils.isEmptyOrNull(docRefProperties))
			return; //no docref properties ==> do nothing
		
		for(DocumentRefAttrProperty documentRefAttrProperty : docRefProperties) {			
			// Unmodified properties are skipped entirely, even when they have no row yet.
			if(documentRefAttrProperty.isModified()) 
			{
				// Each modified property is re-parented to docRefAttrID before the lookup, so the
				// stored DocRefAttrID always matches the argument.
				documentRefAttrProperty.setDocRefAttributeID(docRefAttrID);
				
				// The Deleted filter is applied here, so a soft-deleted row is never revived; a
				// new row is inserted instead.
				DocumentRefAttrProperty existingDocRefProp = findDocRefAttrPropertyValue(ctx, docRefAttrID, documentRefAttrProperty.getAttributeID(), true);
				// An empty value deletes an existing row. If there is no row, nothing is written.
				if(documentRefAttrProperty.isEmptyValue(true)){
					if(existingDocRefProp != null) //remove existing record with an empty value from db
						destroy(ctx, existingDocRefProp.getObjectID());
				}
				else
				{
					// This runs before both the update and the insert path.
					super.setClob(ctx, documentRefAttrProperty);
					
					if(existingDocRefProp != null) //update existing docref property record
					{						
						// The existing row keeps its own object id and takes only its value from
						// the incoming property. The incoming object does not receive that id.
						existingDocRefProp.updateValue(documentRefAttrProperty);
						super.update(ctx, TABLENAME, existingDocRefProp);
					}
					else //it's new
					{
						String id = getNewID(ctx);						
						
						// set right flag when a new docrefproperty is inserted
						Attribute attribute = AttributeDB.getAttribute(documentRefAttrProperty.getAttributeID());
						// The XML flag is derived from the attribute's unit type id only on
						// insert. If the attribute is not found, the flag keeps the value the
						// property already carries. Updates never recompute it.
						if(attribute != null)
							documentRefAttrProperty.setUsesXmlValue(attribute.getUnitTypeID().equals("00001_0000000021")); 
						
						super.insert(ctx, TABLENAME, id, documentRefAttrProperty);																
					}
				}
			}
		}		
	}
	
	/**
	 * Reads the values specific to the DocumentRefAttrProperty from the ResultSet and stores them in the BaseObject passed in parameter.
	 * The BaseObject must be a DocumentRefAttrProperty object
	 */
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
    	boolean retval = false;
 		// Base fields load first. If that fails, nothing specific is read and false is returned.
 		retval = super.loadData(rs, object);
    	if(retval)
        {
			try 
			{
		   		DocumentRefAttrProperty docRefAttrProperty = (DocumentRefAttrProperty)object;	        	
				docRefAttrProperty.setDocRefAttributeID(JdbcUtility.getString(rs, DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID)); 
				super.loadBaseAttrValue(rs, (BaseAttrValue)object);
          	retval = true;
			} 
			catch (SQLException ex) {
				_logger.severe( ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex) {
				_logger.severe( ex.getMessage());
				throw ex;
			}
        }		
		return retval;
	}
	
	/**
	 * Gets the new value object to set the string in
	 */
	public BaseAttrValue getNewValueObject()
	{
		return new DocumentRefAttrProperty();
	}
	
	/**
	 * Reads the values specific to the DocumentRefAttrProperty from the view ResultSet and stores them in the object passed in parameter.
	 * The object must be a DocumentRefAttrProperty object
	 */
	public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll) throws SQLException
	{
	    boolean retval = false;
	    try 
	    {
	    	DocumentRefAttrProperty attrValue = (DocumentRefAttrProperty)object;
	    	
	    	attrValue.setObjectID(JdbcUtility.getID(rs, ViewColumns.DRPROP_ID));
			attrValue.setAttributeID(JdbcUtility.getID(rs, ViewColumns.ATTRIBUTE_ID));
			// With the XML flag set, only the XML column is read. Otherwise the plain value is set
			// only when it holds a value, so a null or empty column leaves the object's string as
			// it was.
			boolean usesXMLValue = JdbcUtility.getBoolean(rs, ViewColumns.USES_XML_VALUE);			
			attrValue.setUsesXmlValue(usesXMLValue);
			if(usesXMLValue){
				super.loadXMLValue(rs, ViewColumns.ATTRIBUTE_VALUE_XML, attrValue);
			}else{
				String val = JdbcUtility.getString(rs, ViewColumns.ATTRIBUTE_VALUE);
				if (StringUtils.checkForValue(val)){
					attrValue.setStringValue(val);
				}
			}
		    retval = true;
	    } 
	    catch ( SQLException ex )
	    {
	    	_logger.log ( Level.SEVERE, "loadDataFromViewBase",ex);
	        throw ex;
	     }
	     catch ( RuntimeException ex )
	     {
	     	_logger.log ( Level.SEVERE, "loadDataFromViewBase",ex);
	         throw ex;
	     }
	    return retval;
	}
	
	/**
	 * Gets the table name specific to a BaseAttrValue object 
	 */
	public String getTableName()
	{
		return TABLENAME;
	}
	
	/**
	 * Marks as deleted the DocRef properties whose docref attribute is flagged as deleted.
	 * @param ctx
	 * @throws SQLException
	 */
	public static void markAsDeletedDocRefProps(AppContext ctx) throws SQLException
	{
		Statement s = null;
		String statementString = null;
		try
		{
			SqlSelectFormatter formatterSubStatement = ctx.getSqlSelectFormatter();
			formatterSubStatement.clear();
			formatterSubStatement.setView("DocRef_Attributes");
			formatterSubStatement.addResultField("DocRef_Attributes.ID");		
			// This is a correlated subquery on the outer table name, so the update below must
			// target DocRefAttr_Properties by that name.
			formatterSubStatement.addStatementWhereField("DocRef_Attributes.ID = DocRefAttr_Properties.DocRefAttrID");
			formatterSubStatement.addBooleanWhereField(true, "Deleted");
					    	
	     	SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
	     	formatter.clear();
	     	formatter.setView(TABLENAME);
	     	formatter.addBooleanField("Deleted", true);  

	     	// Only rows that are not yet deleted are updated, so repeated calls change nothing
	     	// further.
	     	formatter.addBooleanWhereField(false, "Deleted");
			formatter.addExistsStatement(formatterSubStatement.getStatement());
		
	        statementString = formatter.getUpdateStatement();
		    s = ctx.getConnection().createStatement();
		            
		    s.executeUpdate(statementString);
		}
		catch ( SQLException ex )

		{
		    _logger.severe("statement " + statementString + ". Details: " + ex.getMessage());
		    throw ex;
		}
		catch ( Exception ex )
		{
		    _logger.severe("statement " + statementString + ". Details: " + ex.getMessage());
		    throw ex;
		}
		finally
		{
		    try
		    {    
		    	if ( s != null )
		    	    s.close ( );
		    }
		    catch ( SQLException  x )
		    {
		    	_logger.severe(x.getMessage());
		    }
		}
	}
	
	/**
	 * Gets the name of the FK column to be used to check if certain attribute values are in use
	 */
	public String getFKColumnName()
	{
		return "";
	}
	
	/**
	 * Gets a new ID for a new object insert.
	 */
	public String getNewID(AppContext ctx) throws SQLException
	{
        // Ids are drawn per site.
        return ctx.getIdGenerator().getNextDocRefAttrPropId(ctx.getSiteID());
	}
}
