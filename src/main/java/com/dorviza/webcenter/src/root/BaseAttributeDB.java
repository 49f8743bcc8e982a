package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for value ojects of attributes
 */
public abstract class BaseAttributeDB extends BaseObjectDB<BaseObject> {

  private static final Logger _logger = LogMgr.getLogger(BaseAttributeDB.class);

  protected Clob _clobObj = null;

  // Other DB Objects used
  private static DocumentReferenceAttributeDB _docRefDB = new DocumentReferenceAttributeDB();
  private static DocumentRefAttrPropertyDB _docRefPropDB = new DocumentRefAttrPropertyDB();
  private static AttributeDB _attributeDB = new AttributeDB();
    
  // Foreign key columnname
  public static final String ATTRIBUTE_ID = "Attr_Id";
  
  public static class BaseViewColumns {
    public static final String ATTR_ID = "BATTR_Id";
    public static final String ATTR_LAST_MODIFIED = "BATTR_Last_Modified";
    public static final String ATTR_DELETED = "BATTR_Deleted";
    public static final String ATTR_ATTIBUTE_ID = "BATTR_Attr_Id";
    public static final String ATTR_DOCREF_ID = "DOCREF_Id";
    public static final String ATTR_VALUE = "BATTR_Attr_Value";
    public static final String ATTR_VALUE_XML = "BATTR_Attr_Value_XML";
    public static final String ATTR_USES_XML_VALUE = "BATTR_Uses_XML_Value";
  }
  
  //------------ Functions dealing with metadata views ----------//
    
  protected void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll) {
    formatter.addResultField(BaseViewColumns.ATTR_ID);
    formatter.addResultField(BaseViewColumns.ATTR_LAST_MODIFIED);
    formatter.addResultField(BaseViewColumns.ATTR_DELETED);
    formatter.addResultField(BaseViewColumns.ATTR_ATTIBUTE_ID);
    formatter.addResultField(BaseViewColumns.ATTR_USES_XML_VALUE);
    formatter.addResultField(BaseViewColumns.ATTR_VALUE_XML);
    formatter.addResultField(BaseViewColumns.ATTR_VALUE);
    DocumentReferenceAttributeDB.setupViewResultFields(formatter, loadAll);
    DocumentRefAttrPropertyDB.setupViewResultFields(formatter);
  }

  /**
   * Loads an attribute value, its document references and their properties from a metadata view row.
   */
  protected boolean loadDataFromViewBase(ResultSet rs, BaseObject object, boolean loadAll) throws SQLException {
    boolean retval = false;
    try {
      BaseAttrValue attrValue = (BaseAttrValue) object;
      String attID = JdbcUtility.getID(rs, BaseViewColumns.ATTR_ID);
      // Scalar fields are read only for a value not yet loaded, without a valid id, or whose id
      // differs from this row. A row repeating the same value id skips them and adds only
      // references and properties, and retval stays false unless a reference loads.
      if (!attrValue.isLoaded() || !IdGenerator.isIDFormat(attrValue.getObjectID()) || !attID.equals(attrValue.getObjectID())) {
        attrValue.setObjectID(JdbcUtility.getID(rs, BaseViewColumns.ATTR_ID));
        attrValue.setDeleted(JdbcUtility.getBoolean(rs, BaseViewColumns.ATTR_DELETED));
        attrValue.setModTimeStamp(rs.getTimestamp(BaseViewColumns.ATTR_LAST_MODIFIED));
        attrValue.setAttributeID(JdbcUtility.getID(rs, BaseViewColumns.ATTR_ATTIBUTE_ID));
  
        boolean usesXMLValue = JdbcUtility.getBoolean(rs, BaseViewColumns.ATTR_USES_XML_VALUE);
        attrValue.setUsesXmlValue(usesXMLValue);
  
        if (usesXMLValue) {
          loadXMLValue(rs, BaseViewColumns.ATTR_VALUE_XML, attrValue);
        }
        else {
          String val = JdbcUtility.getString(rs, BaseViewColumns.ATTR_VALUE);
          // Only a value that passes checkForValue is stored; otherwise the current string value
          // is kept, not cleared.
          if (StringUtils.checkForValue(val)) {
            attrValue.setStringValue(val);
          }
        }
  
        // Successful load
        retval = true;
      }
  
      // Document reference properties go through this method too, but never collect document
      // references of their own.
      if (!(object instanceof DocumentRefAttrProperty)) {
        boolean hasDocRef = IdGenerator.isIDFormat(JdbcUtility.getID(rs, BaseViewColumns.ATTR_DOCREF_ID));
  
        if (hasDocRef) {
          DocumentReferenceAttributeView docRefAttrView = new DocumentReferenceAttributeView();
          // retval is overwritten, so when a reference is present the result reflects the
          // reference load, not the value fields.
          retval = _docRefDB.loadViewData(rs, docRefAttrView, loadAll);
          // The same reference can arrive on several rows; an existing view is reused so its
          // properties accumulate on one object.
          DocumentReferenceAttributeView documentReferenceAttributeView = attrValue.getDocReference(docRefAttrView.getObjectID());
          if (retval && documentReferenceAttributeView == null) {
            attrValue.addDocReference(docRefAttrView);
            documentReferenceAttributeView = docRefAttrView;
          }
          boolean hasDocRefProperties = IdGenerator.isIDFormat(JdbcUtility.getID(rs, "DRPROP_Id"));
          if (hasDocRefProperties) {
            DocumentRefAttrProperty documentRefAttrProperty = new DocumentRefAttrProperty();
            // retval is overwritten again, now by the property load.
            retval = _docRefPropDB.loadDataFromView(rs, documentRefAttrProperty, loadAll);
            if (retval) {
              Vector<DocumentRefAttrProperty> docRefProps = documentReferenceAttributeView.getDocRefProperties();
              // A reference seen for the first time has no property vector yet, so it is created
              // here and set back on the view.
              if (docRefProps == null) {
                docRefProps = new Vector<DocumentRefAttrProperty>();
              }
              docRefProps.add(documentRefAttrProperty);
              documentReferenceAttributeView.setDocRefProperties(docRefProps);
              documentRefAttrProperty.successfulUpdate();
            }
          }
          // The loaded view is marked unmodified so saveSubitems, which saves only modified
          // references, does not write it back.
          docRefAttrView.successfulUpdate();
        }
      }
    }
    catch (SQLException ex) {
      // Errors are logged and rethrown unchanged.
      _logger.log(Level.SEVERE, "loadDataFromViewBase", ex);
      throw ex;
    }
    catch (RuntimeException ex) {
      _logger.log(Level.SEVERE, "loadDataFromViewBase", ex);
      throw ex;
    }
  
    return retval;
  }

  /**
   * The column is read only when the value is flagged as XML; otherwise the value is left as it
   * is.
   */
  protected void loadXMLValue(ResultSet rs, String columnName, BaseAttrValue object) throws SQLException {
    if (object.getUsesXmlValue()) {
      String valueXML = loadXMLValue(rs, columnName);
      object.setStringValue(valueXML);
    }
  }

  /**
   * Reads a row of the value table itself, whose columns lack the BATTR_ prefix, and marks the
   * object loaded and unmodified.
   */
  protected void loadBaseAttrValue(ResultSet rs, BaseAttrValue object) throws SQLException {
    try {
      object.setAttributeID(JdbcUtility.getString(rs, BaseAttributeDB.ATTRIBUTE_ID));
  
      boolean usesXMLValue = JdbcUtility.getBoolean(rs, "Uses_XML_Value");
      object.setUsesXmlValue(usesXMLValue);
  
      if (usesXMLValue) {
        String valueXML = loadXMLValue(rs, "Attr_Value_XML");
        object.setStringValue(valueXML);
      }
      else {
        object.setStringValue(JdbcUtility.getString(rs, "Attr_Value"));
      }
  
      object.successfulUpdate();
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadValue", ex);
      throw ex;
    }
    catch (RuntimeException ex) {
      _logger.log(Level.SEVERE, "loadValue", ex);
      throw ex;
    }
  }

  //----------- Write Support ---------------------//
  
  protected void setClob(AppContext ctx, BaseObject base) throws SQLException {
    // Only values over 2000 characters get a CLOB, filled from position 1 as JDBC requires. It is
    // kept in _clobObj for setupData, so this must run before the formatter is filled.
    if (maxLengthForStringExceeded(base)) {
      _clobObj = ctx.getJDBCConnection().createClob();
      _clobObj.setString(1, ((BaseAttrValue) base).getValueAsString());
    }
  }

  //------------ Used by subclasses -----------------// 
  
  /**
   * Loads an object of an Attribute From SQL
   * It will use an already created object if the key already exists, so as to allow updates to happen
   * in the object. If the value is not found in the hashtable, the function will check the value
   * from the database, and if succesfull the value will be inserted into the hashtable
   * @param rs ResultSet as supplied from the various queries
   * @param attributeTable existing attributes table
   * @param key the id of the attribute to load
   * @return the newly loaded value object, or null if the key already existed or loading failed
   * @throws SQLException
   */
  protected BaseAttrValue loadAttrValueRecord(ResultSet rs, Hashtable<String, BaseAttrValue> attributeTable, String key, boolean loadAll) throws SQLException {
    BaseAttrValue object = null;
    // An existing entry is reloaded in place and null is returned, so callers receive only newly
    // created values. A key not in ID format is never stored, so every such row yields a new
    // object.
    if (IdGenerator.isIDFormat(key) && attributeTable.containsKey(key)) {
      object = attributeTable.get(key);
      loadDataFromView(rs, object, loadAll);
    }
    else {
      object = getNewValueObject();
      if (loadDataFromView(rs, object, loadAll)) {
        if (IdGenerator.isIDFormat(key)) {
          attributeTable.put(key, object);
        }
        return object;
      }
    }
    return null;
  }
  
  /**
   * Loads an object of an Attribute From SQL
   * It will use an already created object if the key already exists, so as to allow updates to happen
   * in the object. If the value is not found in the hashtable, the function will check the value
   * from the database, and if succesfull the value will be inserted into the hashtable
   * @param rs ResultSet as supplied from the various queries
   * @param attributeTable existing attributes table
   * @param key the id of the attribute to load
   * @return the newly loaded value view, or null if the key already existed or loading failed
   * @throws SQLException
   */
  protected AttributeValueView loadAttrValueViewRecord(ResultSet rs, Hashtable<String, AttributeValueView> attributeTable, String key, boolean loadAll) throws SQLException {
    boolean retval = false;
    AttributeValueView viewObject = null;
    BaseAttrValue object = null;
    Attribute attribute = null;
    if (IdGenerator.isIDFormat(key) && attributeTable.containsKey(key)) {
      object = attributeTable.get(key).getValue();
      retval = loadDataFromView(rs, object, loadAll);
    }
    else {
      viewObject = new AttributeValueView();
      object = getNewValueObject();
      retval = loadDataFromView(rs, object, loadAll);
      if (retval) {
        viewObject.setValue(object);
        attribute = new Attribute();
        // The attribute definition comes from the same row; if it fails to load, the new value is
        // dropped and null is returned.
        retval = _attributeDB.loadViewData(rs, attribute);
        if (retval) {
          viewObject.setAttribute(attribute);
          attribute.successfulUpdate();

          if (IdGenerator.isIDFormat(key)) {
            attributeTable.put(key, viewObject);
          }
          return viewObject;
        }
      }
    }
    return null;
  }
  
  //-------------------------------// 
  // DB functions
  //-------------------------------//
  
  abstract public String getTableName();

  abstract public String getFKColumnName();
  
  abstract public BaseAttrValue getNewValueObject();

  abstract public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll) throws SQLException;
  
  abstract public void destroy(AppContext ctx, String Id) throws SQLException, Exception;

  abstract public String getNewID(AppContext ctx) throws SQLException;

  @Override
  abstract public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception;
  
  abstract public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception;

  protected void insert(AppContext ctx, BaseAttrValue existingObject, BaseObject base) throws SQLException, Exception {
    String attrId = ((BaseAttrValue) base).getAttributeID();
    // An empty value is never written: it deletes any existing row, and for a new value nothing
    // happens.
    if (((BaseAttrValue) base).isEmptyValue(true)) {
      if (existingObject != null) {
        destroy(ctx, existingObject.getObjectID());
      }
    }
    else {
      // Must precede the insert or update, because setupData reads the CLOB prepared here.
      setClob(ctx, base);
      if (existingObject != null) {
        // An existing row keeps its id and is updated in place.
        base.setObjectID(existingObject.getObjectID());
        super.update(ctx, getTableName(), base);
      }
      else {
        // Look up the attribute to determine whether it is an XML Value Attribute or not.
        // If the attribute is not found, the value keeps its current XML value setting.
        Attribute attr = AttributeDB.getAttribute(attrId);
        if (attr != null) {
          ((BaseAttrValue) base).setUsesXmlValue(attr.getUnitTypeID().equals("00001_0000000021"));

          // The mismatch is rejected before an id is allocated, so no row is written.
          if (attr.isDocReferenceType() != ((BaseAttrValue) base).isDocRefValueType()) {
            throw new Exception("The value of the attribute does not match with the attribute type. One is a Document reference and the other not.");
          }
        }

        String id = getNewID(ctx);
        super.insert(ctx, getTableName(), id, base);
      }
    }
    // Runs even when nothing was written, so an empty value also ends up loaded and unmodified.
    base.successfulUpdate();
  }
  
  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
    // The two emptiness checks take different arguments and are evaluated independently, so the
    // update below and the destroy are not exclusive.
    if (!((BaseAttrValue) base).isEmptyValue(false)) {
      setClob(ctx, base);
      
      // First check whether the attribute value types match
      Attribute attr = AttributeDB.getAttribute(((BaseAttrValue) base).getAttributeID());
      if (attr != null) {
        if (attr.isDocReferenceType() != ((BaseAttrValue) base).isDocRefValueType()) {
          throw new Exception("The value of the attribute does not match with the attribute type. One is a Document reference and the other not.");
        }
      }

      update(ctx, getTableName(), base);
    }
    if (((BaseAttrValue) base).isEmptyValue(true)) {
      destroy(ctx, base.getObjectID());
    }
    base.successfulUpdate();
  }

  @Override
  abstract protected void setupResultFields(SqlSelectFormatter formatter);

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
    formatter.addIdField(ATTRIBUTE_ID, ((BaseAttrValue) object).getAttributeID());
    boolean usesXmlValue = ((BaseAttrValue) object).getUsesXmlValue();
    formatter.addBooleanField("Uses_XML_Value", usesXmlValue);
    // XML values are not written here; their bytes go to Attr_Value_XML afterwards in
    // saveSubitems.
    if (!usesXmlValue) {
      // Long values are written through the prepared CLOB
      if (maxLengthForStringExceeded(object)) {
        formatter.addPreparedClobField("Attr_Value", _clobObj);
      }
      else {
        formatter.addStringField("Attr_Value", ((BaseAttrValue) object).getValueAsString(), false);
      }
    }
    formatter.addBooleanField("Deleted", object.isDeleted());
  }
  
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    if (((BaseAttrValue) object).getUsesXmlValue()) {
      // Stored as UTF-8 bytes, matching the UTF-8 decoding in loadXMLValue.
      ByteArrayInputStream valueXML = new ByteArrayInputStream(((BaseAttrValue) object).getValueAsString().getBytes("UTF-8"));
      super.updateImage(ctx, getTableName(), "Attr_Value_XML", object.getObjectID(), valueXML);
    }

    boolean failed = false;
    BaseAttrValue attrObj = (BaseAttrValue) object;
    // Every modified reference is attempted; if any save returns false, one DocRefException is
    // thrown after the loop, and references already saved stay saved.
    if (attrObj.hasDocReferences()) {
      Vector<DocumentReferenceAttributeView> docReferences = attrObj.getDocReferences();
      int attrType = attrObj.getAttrValueType();
      for (DocumentReferenceAttributeView documentReferenceAttribute : docReferences) {
        if (documentReferenceAttribute.isModified()) {
          // Each reference takes the value's type and this value's id as parent before saving.
          documentReferenceAttribute.setTypeAndParent(attrType, attrObj.getObjectID());
          if (!_docRefDB.saveDocumentReference(ctx, documentReferenceAttribute, attrObj.getAttributeID())) {
            failed = true;
          }
        }
      }
    }
    if (failed) {
      throw new DocRefException(attrObj.getAttributeID());
    }
  }
  
  public void destroy(AppContext ctx, String id, int type, String tableName) throws SQLException {
    // Rows in DocRef_Attributes pointing at this value are removed before the value row. An id not
    // in ID format deletes nothing and is only logged; type is used only in that message.
    if(IdGenerator.isIDFormat(id)) {
      destroyByForeignKey(ctx, getFKColumnName(), id, "DocRef_Attributes");
      destroy(ctx, id, tableName);
    } else {
      _logger.log(Level.SEVERE, "Destroy of object with id " + id + " and type " + type + " from table " + tableName + " is ignored because ID is not a valid WebCenter ID.");
    }
  }

  /** Helper to load an XML Value from the database  */
  private String loadXMLValue(ResultSet rs, String columnName) throws SQLException {
    String XMLValue = null;
    byte[] valueBytes = JdbcUtility.getBytes(rs, columnName);
    // A null column gives an empty string, not null. UTF-8 is always supported by Java, so the
    // platform-charset fallback is not reached in practice.
    if (valueBytes == null) {
      XMLValue = "";
    }
    else {
      try {
        XMLValue = new String(valueBytes, "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        XMLValue = new String(valueBytes);
      }
    }
    
    return XMLValue;
  }
  
  protected boolean maxLengthForStringExceeded(BaseObject base) {
    // A value of exactly 2000 characters is still a plain string; 2001 characters goes through a
    // CLOB.
    return ((BaseAttrValue) base).getValueAsString().length() > 2000;
  }
}
