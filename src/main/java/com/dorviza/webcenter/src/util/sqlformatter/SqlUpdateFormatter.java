package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Class to handle delete and update statements
 */
public abstract class SqlUpdateFormatter extends SqlFormatter 
						implements Cloneable, Serializable {

	/**
	 * Row limit written as DELETE TOP (n); null means no limit. Only getDeleteStatement reads it,
	 * so update statements built here are never limited by it.
	 */
	protected Integer _top = null;
	public static final int MAX_VARCHAR_COLUMN_SIZE = 2000;
	
	private static String NULL = "NULL";
	private static String NOW  = "now";

	/**
	 * Fields in the order they were added. That order sets the column order in INSERT and UPDATE
	 * and the parameter order in linkPreparedData. Starts with room for 10 and grows by 2.
	 */
	protected Vector _fieldList = new Vector(10, 2);
	protected boolean _forceCascadeDelete;
	/**
	 * Becomes true once a type 11 or 12 field is added; only clear() resets it.
	 */
	protected boolean _isPrepared = false;
	
	//================================================================
	// constructor
	//================================================================

    /**
     * Create class
     */
    public SqlUpdateFormatter() {
        super();
    }

    /**
     * Create class
     */
    public SqlUpdateFormatter(String dbCharset) {
        super(dbCharset);
    }

	//================================================================
	// cleanup
	//================================================================

	protected abstract FormatterField getFormatterField();

	/**
	 * clear out all the fields and start over.
	 */
	public void clear() {
		super.clear();
		_fieldList.removeAllElements();
		// A cleared formatter reports isForceCascadeDelete() as true.
		_forceCascadeDelete = true;
		_isPrepared = false;
	} //clear()

	//================================================================
	// field add methods
	//================================================================
	
	// *** SHORT & BOOLEAN
	public void addShortField(String fieldName, short value) {
		// Type code 6. If getFormatterField returns null the field is dropped without notice; the
		// int, float, double and timestamp adders do the same.
		FormatterField addField = getFormatterField();
		
		if (null != addField) {			
        	addField.setObject(new Short(value));
			addField.setField(fieldName);
			addField.setType((short) 6);
			
			_fieldList.addElement(addField);
		} //if
	} //addShortField()

	/**
	 * add boolean field to sql statement
	 */
	public void addBooleanField(String fieldName, boolean value) {
		// Booleans are stored as short 1 or 0 under type 6, so they read back as numbers.
		if (value)
		{
			addShortField(fieldName, (short)1);
		}
		else {
			addShortField(fieldName, (short)0);
		}//if
	}//addBooleanField
	
	// *** INTEGER
	public void addIntField(String fieldName, int value) {
		FormatterField addField = getFormatterField();
		
		if (null != addField) {			
        	addField.setObject(new Integer(value));
			addField.setField(fieldName);
			addField.setType((short) 1);
			
			_fieldList.addElement(addField);
		} //if
	} //addIntField()

	// *** FLOAT
	public void addFloatField(String fieldName, float value) {
		FormatterField addField = getFormatterField();
		
		if (null != addField) {			
        	addField.setObject(new Float(value));
			addField.setField(fieldName);
			addField.setType((short) 2);
			
			_fieldList.addElement(addField);
		} //if
	} //addFloatField()

	// *** DOUBLE
	public void addDoubleField(String fieldName, double value) {
		FormatterField addField = getFormatterField();
		
		if (null != addField) {			
        	addField.setObject(new Double(value));
			addField.setField(fieldName);
			addField.setType((short) 3);
			
			_fieldList.addElement(addField);
		} //if
	} //addDoubleField()
	
	/**
	 * Type 11. The bytes are not written into the SQL text; linkPreparedData binds them later, and
	 * isPrepared() then reports true.
	 */
	public void addPreparedByteArrayField(String fieldName, byte[] value){
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType((short) 11);
		addField.setObject(value);
		_isPrepared = true;
		_fieldList.addElement(addField);
	}
	
	public void addPreparedClobField(String fieldName, Clob value){
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType((short) 12);
		addField.setObject(value);
		_isPrepared = true;
		_fieldList.addElement(addField);
	}
	
	/**
	 * Shares type 12 with addPreparedClobField. linkPreparedData binds a String value with
	 * setString and anything else with setClob.
	 */
	public void addClobField(String fieldName, String value){
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType((short) 12);
		addField.setObject(value);
		_isPrepared = true;
		_fieldList.addElement(addField);
	}
	// *** STRING
	public void addStringField(String fieldName, String value, boolean toUpper) {
		FormatterField addField = getFormatterField();
		
		// if we've got something, check if trimmed value > 0
		if (null != value) {
			// The value is trimmed first. Only a non-empty result gets its quotes doubled and the
			// upper-case flag. An empty result stays "" and still becomes an INSERT column, while
			// null is left out of the INSERT.
			value = value.trim();
			if (value.length() > 0) {
				addField.setIsUpper(toUpper);
				addField.setObject(StringUtils.doubleUpQuote(value, false));
			} //if
			else {
				addField.setObject(value);			
			}
		}
		else {
			addField.setObject(value);
		} //if
		
        addField.setField(fieldName);
		addField.setType((short) 4);
		
		_fieldList.addElement(addField);
	} //addStringField()

	// *** BYTES
	public void addBytesField(String fieldName, byte[] value) {
		// Type 10, stored as given; a null value is kept.
		FormatterField addField = getFormatterField();
		
		addField.setObject(value);
		addField.setField(fieldName);
		addField.setType((short) 10);
		
		_fieldList.addElement(addField);
	} //addBytesField()

	// *** ID
	public void addIdField(String fieldName, String value) {
		FormatterField addField = getFormatterField();
		
		// if we've got something, check if trimmed value != 0
		if ((null != value) && (0 != value.trim().length())) {
			addField.setObject(value.trim());
		}
		else {
			addField.setObject(null);
		} //if
        addField.setField(fieldName);
		addField.setType((short) 8);
		
		_fieldList.addElement(addField);
	} //addIdField()

	// *** SQL STATEMENT
	public void addStatementField(String value) {
		FormatterField addField = getFormatterField();
		
		if (null != addField) {			
		    // No column name is set, and value must be non-null because trim() would throw
		    // NullPointerException.
		    addField.setObject(value.trim());
		    addField.setType((short) 7);
			
			_fieldList.addElement(addField);
		} //if
	} //addStatementField()

	// *** TIMESTAMP
	public void addTimestampField(String fieldName, Timestamp value) {
		FormatterField addField = getFormatterField();
		
		// A null timestamp adds nothing, so the column is absent from both INSERT and UPDATE.
		if ((null != addField) && (null != value)) {			
		    addField.setObject(value);
 		    addField.setField(fieldName);
		    addField.setType((short) 5);
			
			_fieldList.addElement(addField);
		} //if
	} //addTimestampField()
	
	public void addTimestampField(String fieldName) {
		FormatterField addField = getFormatterField();
		
		if (null != addField) {
		    // Stores the marker "now" instead of a Timestamp; how type 5 renders it is up to the
		    // FormatterField.
		    addField.setObject(NOW);
 		    addField.setField(fieldName);
		    addField.setType((short) 5);
			
			_fieldList.addElement(addField);
		} //if
	} //addTimestampField()

	public void nullifyTimestampField(String fieldName) {
		FormatterField addField = getFormatterField();
		
		if (null == addField) return;

		// Stores the marker "NULL" under type 5 instead of a null object. Unlike a null Timestamp,
		// the column is still written.
		addField.setObject(NULL);
 		addField.setField(fieldName);
		addField.setType((short) 5);
			
		_fieldList.addElement(addField);
	} //nullifyTimestampField()
	
	//================================================================
	// get insert clause
	//================================================================
	/**
	 * Implementation of formatInsertClause.
	 * returns 'INSERT INTO _view() VALUES ()'
	 *
	 * @return String - the insert clause that goes with this query.
	 */
	private String formatInsertClause() {
		int x;
		StringBuffer buf = new StringBuffer();
		FormatterField field;
		boolean first;
		
		buf.append("INSERT INTO ");
		buf.append(_view);
		buf.append(" (");
		
		first = true;
		// Both passes must use the same skip rules (ids that are null or render empty, strings
		// that are null). Otherwise the column list and the value list fall out of step.
		for (x=0; x<_fieldList.size(); x++) {
			field = (FormatterField)_fieldList.elementAt(x);
			if (8 == field.getType()) {
				// only add the id if the value is non-null
				if ((null != field.getObject()) &&
                    (0 != field.getValueAsString().length()))
				{
					if (!first) buf.append(", ");
					buf.append(field.getField());
					first = false;
				} //if
			}
			else if (4 == field.getType()) {
				// Only add the string if it's non-null
				if (null != field.getObject())
				{
					if (!first) buf.append(", ");
					buf.append(field.getField());
					first = false;
				} //if
			}
			else {
				if (!first) buf.append(", ");
				buf.append(field.getField());
				first = false;
			} //if
		} //for
		
		buf.append(") VALUES (");
		
		first = true;
		for (x=0; x<_fieldList.size(); x++) {
			field = (FormatterField)_fieldList.elementAt(x);
			if (8 == field.getType()) {
				// only add the id if the value is non-null
				if ((null != field.getObject()) &&
                    (0 != field.getValueAsString().length()))
				{
					if (!first) buf.append(", ");
					buf.append(field.getValueAsString());
					first = false;
				} //if
			}
			else if (4 == field.getType()) {
				// Only add the string if it's non-null
				if (null != field.getObject())
				{
					if (!first) buf.append(", ");
					buf.append(field.getValueAsString());
					first = false;
				} //if
			}
			else {
				if (!first) buf.append(", ");
				buf.append(field.getValueAsString());
				first = false;
			} //if
		} //for

		// add closing parenthesis
		buf.append(")");
		return(buf.toString());
	} //formatInsertClause()

	//================================================================
	// get update clause
	//================================================================
	/**
	 * Implementation of formatUpdateClause.
	 * returns 'UPDATE _view SET field1 = value1, ...'
	 *
	 * @return String - the update clause that goes with this query.
	 */
	private String formatUpdateClause() {
		int x;
		StringBuffer buf = new StringBuffer();
		FormatterField field;
		
		buf.append("UPDATE ");
		buf.append(_view);
		buf.append(" SET ");
		
		// Unlike the INSERT, nothing is skipped here: null strings and blank ids still go through
		// getUpdateSql.
		for (x=0; x<_fieldList.size(); x++) {
			field = (FormatterField)_fieldList.elementAt(x);
			if (0 != x) buf.append(", ");
			buf.append(field.getUpdateSql());
		} //for

		return(buf.toString());
	} //formatUpdateClause()

	//================================================================
	// get insert statement
	//================================================================
	/**
	 * Implementation of getStatement.
	 * returns "INSERT INTO [ViewName] (Field1, Field2, ...) VALUES (value1, value2, ...)"
	 * 
	 * @return String
	 */

	public String getInsertStatement() {
        StringBuffer buf = new StringBuffer();

		// get the insert clause
		buf.append(formatInsertClause());	

		return(buf.toString());
	} //getInsertStatement()
	
	/**
	 * Implementation of getStatement.
	 * returns "DELETE FROM [ViewName] WHERE field1 = value1"
	 * 
	 * @return String
	 */

	public String getDeleteStatement() {
        StringBuffer buf = new StringBuffer();
        
		// With no where fields this deletes every row of _view, limited only by TOP when set.
		buf.append("DELETE ");
        // if TOP is specified, go with first TOP records
        if (_top != null) {
            buf.append("TOP (").append(_top.toString()).append(") ");
        }
		buf.append("FROM ");
		buf.append(_view);
		
		// if there is a where clause, add it
		if (_whereFieldList.size() > 0) {
			buf.append(" ");
		    buf.append(formatWhereClause());
		} //if

		return(buf.toString());
	} //getDeleteStatement()

    /**
     * Sets the number of records the TOP clause limits the statement to.
     */
    protected void setTop(int topNumber) {     
        if (_top != null)
        {
            _top = null;
        }
        // Replaces any earlier limit.
        _top = new Integer(topNumber);
    } //setTop()

	//================================================================
	// specify limit
	//================================================================
	/** 
	 * Implementation of specifyLimit for better support of queries on Oracle 
     * For Oracle: generates a filter containing rownum
	 * For DB2 and MS SQL: sets TOP attribute
	 */ 
	public void specifyResultCountLimit(int limitCount) {
		// Zero or negative limits are ignored. DB types 0 and 2 use TOP, type 1 adds a rownum
		// where field, and any other type gets no limit.
		if(limitCount > 0 ) {
			if ((getDBType() == 0) ||
                (getDBType() == 2)) {
				// for MSSQL and DB2 TOP is supported
				setTop(limitCount);
  			}
         
			else if (getDBType() == 1) {
				// for oracle the rownum can be used
				// so set a where field on rownum. 
				addIntWhereField(limitCount, "rownum", (short) 5, (short) -1);
			}
		}
	}	
	
	/**
	 * Implementation of getStatement.
	 * returns "UPDATE [ViewName] SET field1 = value1, field2 = value2 WHERE ..."
	 * 
	 * @return String
	 */
	public String getUpdateStatement() {
        StringBuffer buf = new StringBuffer();
	    
		// get the update clause
		buf.append(formatUpdateClause());
		
		// if there is a where clause, add it
		if (_whereFieldList.size() > 0) {
			buf.append(" ");
		    buf.append(formatWhereClause());
		} //if
		
		return(buf.toString());
	} //getUpdateStatement()
	//================================================================
	// clone
	//================================================================
	public Object clone() {
        Object o = null;

        try {
            // No copy of _fieldList is made here. A CloneNotSupportedException is swallowed and
            // null is returned.
            o = super.clone();
        } // try
        catch(CloneNotSupportedException e) {
        } // catch

        return(o);
    } //clone()

	//================================================================
	// forceCascadeDelete
	//================================================================
	/**
	 * Whether cascade deletes are forced; set after clear().
	 */
	public boolean isForceCascadeDelete() {
    	return(_forceCascadeDelete);
	} //isForceCascadeDelete()
  
	public boolean isPrepared(){
		return _isPrepared;
	}
	
	public void linkPreparedData(PreparedStatement pstmt)throws SQLException{
		// JDBC parameters start at 1 and count only type 11 and 12 fields, so the nth prepared
		// field added binds to the nth placeholder. Other types are skipped without using an
		// index.
		int fieldIndex = 0;
		int preparedIndex = 1 ;
		FormatterField field;
		for (fieldIndex=0; fieldIndex<_fieldList.size(); fieldIndex++) {
			field = (FormatterField)_fieldList.get(fieldIndex);
			switch(field.getType()){
			case 11:
				pstmt.setBytes(preparedIndex ++, (byte[])field.getObject());
				break;
			case 12:
				if(field.getObject() instanceof String){					
					pstmt.setString(preparedIndex ++, (String)field.getObject());
				}else{
					pstmt.setClob(preparedIndex ++, (java.sql.Clob)field.getObject());
				}
				break;
			}
		}
	}

}//SqlUpdateFormatter
