/*
 * Reads the category view, optionally only categories modified since a given time, and groups its
 * rows into Category objects that each carry their AttributeCategory links. Rows arrive sorted by
 * category ID. Each change of ID closes the current group, and the last group is added after the
 * loop.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AttributeCategoryMgrDB
 *
 */
public class AttributeCategoryMgrDB  extends AttributeCategoryDB {

private final static Logger log = LogMgr.getLogger(AttributeCategoryMgrDB.class);


 /**
  * load Category list from the DB which have been modified since the specified time
  * @param ctx the AppContext (for database access)
  * @param modifiedSinceLong last modified value
  * @return the vector with the Category found
  */

  public Vector<Category> loadListModifiedSince( final AppContext ctx, final long modifiedSinceLong)
  throws SQLException, Exception {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      final Vector<Category> attrCategoryList = new Vector<Category>();
      final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(AttributeCategoryDB.VIEWNAME);
      try {
        String statementString = formatter.getStatement();
        // A value of zero or below adds no filter, so all categories are read.
        if (modifiedSinceLong > 0) {
          statementString += " WHERE CAT_last_modified >= ? ";
        }
        // Sorting by category ID keeps a category's rows next to each other, which the grouping
        // below depends on. If one category's rows were split apart, that category would be
        // emitted twice.
        statementString += " ORDER BY "+"CAT_ID";
        pstmt= ctx.getConnection().prepareStatement(statementString);
        BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSinceLong, AttributeCategoryMgrDB.class.getSimpleName());
        rs = pstmt.executeQuery();
        final AttributeCategoryDB objectDB = new AttributeCategoryDB();
        final CategoryDB  categoryDB = new CategoryDB();
        Category  category = new Category();
        String savedCategoryID = "";
        String categoryID = "";
        AttributeCategory object = null;
        Vector<AttributeCategory> attrList = new Vector<AttributeCategory>();
        long count = 0;
        // The first row starts the first category. When the ID differs (ignoring case), the
        // finished category is copied with its collected links into the result, and the working
        // objects are reset. Example: for rows C1, C1, C2, C1 is added with two links when the C2
        // row arrives, and C2 is added after the loop.
        while (rs.next()) {
          categoryID = JdbcUtility.getID(rs, "CAT_ID");
          if (count == 0) {
            if ( categoryDB.loadViewData(rs,category) ) {
                 category.successfulUpdate();
            }
            savedCategoryID = category.getObjectID();
          } else if ((savedCategoryID.compareToIgnoreCase(categoryID)) != 0) {
            final Category  addCategory = new Category();
            // A copy is added because the working Category is cleared and reused for the next
            // group.
            addCategory.copy(category);
            addCategory.getAttributeCategoryList().addAll(attrList);
            attrCategoryList.addElement(addCategory);
            category.clear();
            attrList.removeAllElements();
            savedCategoryID = categoryID;
            if ( categoryDB.loadViewData(rs,category) ) {
              category.successfulUpdate();
            }
          }

          object = new AttributeCategory();
          if (objectDB.loadViewData(rs,object)) {
              // Rows with an empty link ID add no AttributeCategory, so such a category is
              // returned with no links from those rows.
              if (object.getObjectID() != null && object.getObjectID().length() > 0) {
                   attrList.addElement(object);
              }
           }
           ++count;
        }

        //To add the last set
        if (savedCategoryID.compareToIgnoreCase(categoryID) == 0) {
          if (category.isLoaded()) {
             final Category  addCategory = new Category();
             addCategory.copy(category);
             addCategory.getAttributeCategoryList().addAll(attrList);
             attrCategoryList.addElement(addCategory);
          }
        }
      } catch (Exception ex) {
        LogMgr.getLogger().logp(Level.SEVERE, "ApprovalTypeListDB", "getLoadList", ex.getMessage());
        throw ex;
      } finally {
        try {
          if (rs != null) {
            rs.close();
          }
          if (pstmt != null) {
            pstmt.close();
          }
        } catch (SQLException ignore) {
          // ignore
        }
      }
      return attrCategoryList;
  }

}
