/*
 * Maps Board rows between the database and Board objects, and applies the board's reference rules
 * when writing and deleting. Reads fill a Board in one of two ways: from Board table columns after
 * the base loader succeeds, or entirely from B_-prefixed view columns. Writes go through
 * SqlUpdateFormatter field lists built by setupData and its two partial variants, so a board row
 * can be inserted without its L and M references and have them set later by updateForeignKeys.
 * Dependency queries find boards that point at a given board, either directly through L1 to L5 or
 * through M columns that match that board's Medium rows. Soft delete refuses a board that is still
 * referenced, while hard delete can first null every such reference and remove child rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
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

/**
 * Receives objects typed as BaseObject from the generic base and casts each one to Board, so
 * passing any other subtype fails with a ClassCastException at the first cast in whichever method
 * gets it.
 */
public class BoardDB extends BaseObjectDB<BaseObject> implements IDestroy
  {
  //--------------------------------------------------------------------
  //	Database specifications
  //--------------------------------------------------------------------
  // database table and column names
  public static final String TABLENAME               = "Board";

  // Columns definitions
  public class Columns
    {
    /**
     * Board table column names used by loadData and the three setupData variants. L1, L2, L3A,
     * L3B, L4 and L5 are compared against board IDs, while M1 to M4 are compared against IDs of
     * Medium rows.
     */
    public static final String CODE                 = "boardCode";
    public static final String DESCRIPTION          = "description";
    public static final String CALIPER              = "boardCaliper";
    public static final String FLUTEID              = "boardFlute";
    public static final String VALIDATED            = "validated";
    public static final String TEST_CODE            = "testCode";
    public static final String TEST_VALUE           = "testValue";
    public static final String INSIDE_LOSS          = "insideLoss";
    public static final String OUTSIDE_GAIN         = "outsideGain";
    public static final String ROUNDING_VALUE       = "roundingValue";
    public static final String BASIC_WEIGHT         = "basisWeight";
    public static final String BASIC_COST           = "basisCost";
    public static final String L1                   = "L1";
    public static final String M1                   = "M1";
    public static final String L2                   = "L2";
    public static final String M2                   = "M2";

    public static final String L3A                  = "L3A";
    public static final String L3B                  = "L3B";
    public static final String M3                   = "M3";

    public static final String L4                   = "L4";
    public static final String M4                   = "M4";

    public static final String L5                   = "L5";


    public static final String TRANSPARENCY              = "transparency";
    public static final String OUTSIDE_DIFFUSE_COLOR     = "outsideDiffuseColor";
    public static final String OUTSIDE_AMBIENT_COLOR     = "outsideAmbientColor";
    public static final String OUTSIDE_SPECULAR_COLOR    = "outsideSpecularColor";
    public static final String INSIDE_DIFFUSE_COLOR      = "insideDiffuseColor";
    public static final String INSIDE_AMBIENT_COLOR      = "insideAmbientColor";
    public static final String INSIDE_SPECULAR_COLOR     = "insideSpecularColor";
    public static final String OUTSIDE_TEXTURE_IMAGE     = "outsideTextureimage";
    public static final String OUTSIDE_TEXTURE_HEIGHT    = "outsideTextureHeight";
    public static final String OUTSIDE_TEXTURE_WIDTH     = "outsideTextureWidth";
    public static final String INSIDE_TEXTURE_IMAGE      = "insideTextureimage";
    public static final String INSIDE_TEXTURE_HEIGHT     = "insideTextureHeight";
    public static final String INSIDE_TEXTURE_WIDTH      = "insideTextureWidth";
    public static final String FLUTE_TEXTURE_IMAGE       = "fluteTextureimage";
    public static final String FLUTE_TEXTURE_WIDTH       = "fluteTexturewidth";
    public static final String FLUTE_TEXTURE_OPTION      = "fluteTextureOption";
    public static final String ADHESIVE_WEIGHT           = "adhesiveWeight";
    public static final String ADHESIVE_COST             = "adhesiveCost";
    } // inner class Columns

  // View columns definitions
  public class ViewColumns
    {
    /**
     * Column names of a view that exposes board fields with a B_ prefix. Only loadViewData reads
     * these, and they include the ID, deleted flag and last-modified time that loadData leaves to
     * the base loader.
     */
    public static final String BOARDID              = "B_ID";

    public static final String BOARD_DELETED        = "B_DELETED";
    public static final String BOARD_LAST_MODIFIED  = "B_Last_Modified";
    public static final String BOARD_CODE           = "B_Code";
    public static final String BOARD_CALIPER        = "B_boardCaliper";
    public static final String BOARD_DESCRIPTION    = "B_Description";
    public static final String BOARD_FLUTE          = "B_boardFlute";
    public static final String BOARD_VALIDATED      = "B_validated";
    public static final String BOARD_TESTCODE       = "B_testCode";
    public static final String BOARD_TESTVALUE      = "B_testValue";
    public static final String BOARD_INSIDE_LOSS    = "B_insideLoss";
    public static final String BOARD_OUTSIDE_GAIN   = "B_outsideGain";
    public static final String BOARD_ROUNDING_VALUE = "B_roundingValue";
    public static final String BOARD_BASIS_WEIGHT   = "B_basisWeight";
    public static final String BOARD_BASIS_COST     = "B_basisCost";
    public static final String BOARD_L1             = "B_L1";
    public static final String BOARD_M1             = "B_M1";
    public static final String BOARD_L2             = "B_L2";
    public static final String BOARD_M2             = "B_M2";

    public static final String BOARD_L3A            = "B_L3A";
    public static final String BOARD_L3B            = "B_L3B";
    public static final String BOARD_M3             = "B_M3";

    public static final String BOARD_L4             = "B_L4";
    public static final String BOARD_M4             = "B_M4";

    public static final String BOARD_L5             = "B_L5";


    public static final String BOARD_TRANSPARENCY           = "B_transparency";
    public static final String BOARD_OUTSIDE_DIFFUSE_COLOR  = "B_outsideDiffuseColor";
    public static final String BOARD_OUTSIDE_AMBIENT_COLOR  = "B_outsideAmbientColor";
    public static final String BOARD_OUTSIDE_SPECULAR_COLOR = "B_outsideSpecularColor";
    public static final String BOARD_INSIDE_DIFFUSE_COLOR   = "B_insideDiffuseColor";
    public static final String BOARD_INSIDE_AMBIENT_COLOR   = "B_insideAmbientColor";
    public static final String BOARD_INSIDE_SPECULAR_COLOR  = "B_insideSpecularColor";
    public static final String BOARD_OUTSIDE_TEXTURE_IMAGE  = "B_outsideTextureimage";
    public static final String BOARD_OUTSIDE_TEXTURE_HEIGHT = "B_outsideTextureHeight";
    public static final String BOARD_OUTSIDE_TEXTURE_WIDTH  = "B_outsideTextureWidth";
    public static final String BOARD_INSIDE_TEXTURE_IMAGE   = "B_insideTextureimage";
    public static final String BOARD_INSIDE_TEXTURE_HEIGHT  = "B_insideTextureHeight";
    public static final String BOARD_INSIDE_TEXTURE_WIDTH   = "B_insideTextureWidth";
    public static final String BOARD_FLUTE_TEXTURE_IMAGE    = "B_fluteTextureimage";
    public static final String BOARD_FLUTE_TEXTURE_WIDTH    = "B_fluteTexturewidth";
    public static final String BOARD_FLUTE_TEXTURE_OPTION   = "B_fluteTextureOption";
    public static final String BOARD_ADHESIVE_WEIGHT        = "B_adhesiveWeight";
    public static final String BOARD_ADHESIVE_COST          = "B_adhesiveCost";

    } // inner class ViewColumns

  //--------------------------------------------------------------------
  //	Class member implementation
  //--------------------------------------------------------------------
  @Override
  protected boolean loadData(ResultSet rs, BaseObject doctype) throws SQLException
    {
    // Board fields are filled only after super.loadData returns true; a false result leaves them
    // untouched and is passed straight back. References are read with getID, colors and most
    // texture widths with getInt, and sizes and costs with getDouble. Validated is read as an int
    // and narrowed to short, so 1 stays 1 but values outside the short range wrap.
    boolean retval = false;

    retval = super.loadData(rs, doctype);
    if (retval)
      {
      // Both catch blocks log the message at SEVERE and rethrow the same exception. A cast failure
      // on a non-Board doctype therefore surfaces as the ClassCastException itself, not as a false
      // return.
      try
        {
        ((Board) doctype).setCode(JdbcUtility.getString(rs, Columns.CODE));

          ((Board) doctype).setAdhesiveCost(JdbcUtility.getDouble(rs, Columns.ADHESIVE_COST));
          ((Board) doctype).setAdhesiveWeight(JdbcUtility.getDouble(rs, Columns.ADHESIVE_WEIGHT));


        ((Board) doctype).setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
        ((Board) doctype).setCaliper(JdbcUtility.getDouble(rs, Columns.CALIPER));
        ((Board) doctype).setFluteID(JdbcUtility.getString(rs, Columns.FLUTEID));
        ((Board) doctype).setValidated(new Integer(JdbcUtility.getInt(rs, Columns.VALIDATED)).shortValue());
        ((Board) doctype).setTestCode(JdbcUtility.getString(rs, Columns.TEST_CODE));
        ((Board) doctype).setTestValue(JdbcUtility.getDouble(rs, Columns.TEST_VALUE));
        ((Board) doctype).setInsideLoss(JdbcUtility.getDouble(rs, Columns.INSIDE_LOSS));
        ((Board) doctype).setOutsideGain(JdbcUtility.getDouble(rs, Columns.OUTSIDE_GAIN));
        ((Board) doctype).setRoundingValue(JdbcUtility.getDouble(rs, Columns.ROUNDING_VALUE));
        ((Board) doctype).setBasisWeight(JdbcUtility.getDouble(rs, Columns.BASIC_WEIGHT));
        ((Board) doctype).setBasisCost(JdbcUtility.getDouble(rs, Columns.BASIC_COST));
        ((Board) doctype).setL1(JdbcUtility.getID(rs, Columns.L1));
        ((Board) doctype).setM1(JdbcUtility.getID(rs, Columns.M1));
        ((Board) doctype).setL2(JdbcUtility.getID(rs, Columns.L2));
        ((Board) doctype).setM2(JdbcUtility.getID(rs, Columns.M2));

        ((Board) doctype).setL3A(JdbcUtility.getID(rs, Columns.L3A));
        ((Board) doctype).setL3B(JdbcUtility.getID(rs, Columns.L3B));
        ((Board) doctype).setM3(JdbcUtility.getID(rs, Columns.M3));

        ((Board) doctype).setL4(JdbcUtility.getID(rs, Columns.L4));
        ((Board) doctype).setM4(JdbcUtility.getID(rs, Columns.M4));

        ((Board) doctype).setL5(JdbcUtility.getID(rs, Columns.L5));


        ((Board) doctype).setTransparency(JdbcUtility.getDouble(rs, Columns.TRANSPARENCY));
        ((Board) doctype).setOutsideDiffuseColor(JdbcUtility.getInt(rs, Columns.OUTSIDE_DIFFUSE_COLOR));
        ((Board) doctype).setOutsideAmbientColor(JdbcUtility.getInt(rs, Columns.OUTSIDE_AMBIENT_COLOR));
        ((Board) doctype).setOutsideSpecularColor(JdbcUtility.getInt(rs, Columns.OUTSIDE_SPECULAR_COLOR));
        ((Board) doctype).setInsideDiffuseColor(JdbcUtility.getInt(rs, Columns.INSIDE_DIFFUSE_COLOR));
        ((Board) doctype).setInsideAmbientColor(JdbcUtility.getInt(rs, Columns.INSIDE_AMBIENT_COLOR));
        ((Board) doctype).setInsideSpecularColor(JdbcUtility.getInt(rs, Columns.INSIDE_SPECULAR_COLOR));
        ((Board) doctype).setOutsideTextureImage(JdbcUtility.getString(rs, Columns.OUTSIDE_TEXTURE_IMAGE));
        ((Board) doctype).setOutsideTextureHeight(JdbcUtility.getDouble(rs, Columns.OUTSIDE_TEXTURE_HEIGHT));
        ((Board) doctype).setOutsideTextureWidth(JdbcUtility.getInt(rs, Columns.OUTSIDE_TEXTURE_WIDTH));
        ((Board) doctype).setInsideTextureImage(JdbcUtility.getString(rs, Columns.INSIDE_TEXTURE_IMAGE));
        ((Board) doctype).setInsideTextureHeight(JdbcUtility.getDouble(rs, Columns.INSIDE_TEXTURE_HEIGHT));
        ((Board) doctype).setInsideTextureWidth(JdbcUtility.getInt(rs, Columns.INSIDE_TEXTURE_WIDTH));
        ((Board) doctype).setFluteTextureImage(JdbcUtility.getString(rs, Columns.FLUTE_TEXTURE_IMAGE));
        ((Board) doctype).setFluteTextureWidth(JdbcUtility.getInt(rs, Columns.FLUTE_TEXTURE_WIDTH));
        ((Board) doctype).setFluteTextureOption(JdbcUtility.getInt(rs, Columns.FLUTE_TEXTURE_OPTION));
        ((Board) doctype).setAdhesiveWeight(JdbcUtility.getDouble(rs, Columns.ADHESIVE_WEIGHT));
        ((Board) doctype).setAdhesiveCost(JdbcUtility.getDouble(rs, Columns.ADHESIVE_COST));


        retval = true;
        }
      catch (SQLException ex)
        {
        LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "loadData", ex.getMessage());
        throw ex;
        }
      catch (RuntimeException ex)
        {
        LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "loadData", ex.getMessage());
        throw ex;
        }
      }
    return (retval);
    }

  /**
   * Fills a Board from one view row without calling the base loader, so the object ID, deleted
   * flag and modification timestamp come from B_ID, B_DELETED and B_Last_Modified here. It returns
   * true whenever every read succeeds. Any exception from a read or from the cast is logged and
   * rethrown, so false is never returned.
   */
  protected boolean loadViewData(ResultSet rs, BaseObject doctype) throws Exception
    {
    boolean retval = false;

    try
      {

      ((Board) doctype).setObjectID(JdbcUtility.getID(rs, ViewColumns.BOARDID));
      ((Board) doctype).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.BOARD_DELETED));
      ((Board) doctype).setModTimeStamp(rs.getTimestamp(ViewColumns.BOARD_LAST_MODIFIED));
      ((Board) doctype).setCode(JdbcUtility.getString(rs, ViewColumns.BOARD_CODE));

      ((Board) doctype).setAdhesiveCost(JdbcUtility.getDouble(rs, ViewColumns.BOARD_ADHESIVE_COST));
      ((Board) doctype).setAdhesiveWeight(JdbcUtility.getDouble(rs, ViewColumns.BOARD_ADHESIVE_WEIGHT));
      ((Board) doctype).setDescription(JdbcUtility.getString(rs, ViewColumns.BOARD_DESCRIPTION));
      ((Board) doctype).setCaliper(JdbcUtility.getDouble(rs, ViewColumns.BOARD_CALIPER));
      ((Board) doctype).setFluteID(JdbcUtility.getString(rs, ViewColumns.BOARD_FLUTE));
      ((Board) doctype).setValidated(new Integer(JdbcUtility.getInt(rs, ViewColumns.BOARD_VALIDATED)).shortValue());
      ((Board) doctype).setTestCode(JdbcUtility.getString(rs, ViewColumns.BOARD_TESTCODE));
      ((Board) doctype).setTestValue(JdbcUtility.getDouble(rs, ViewColumns.BOARD_TESTVALUE));
      ((Board) doctype).setInsideLoss(JdbcUtility.getDouble(rs, ViewColumns.BOARD_INSIDE_LOSS));
      ((Board) doctype).setOutsideGain(JdbcUtility.getDouble(rs, ViewColumns.BOARD_OUTSIDE_GAIN));
      ((Board) doctype).setRoundingValue(JdbcUtility.getDouble(rs, ViewColumns.BOARD_ROUNDING_VALUE));
      ((Board) doctype).setBasisWeight(JdbcUtility.getDouble(rs, ViewColumns.BOARD_BASIS_WEIGHT));
      ((Board) doctype).setBasisCost(JdbcUtility.getDouble(rs, ViewColumns.BOARD_BASIS_COST));
      ((Board) doctype).setL1(JdbcUtility.getID(rs, ViewColumns.BOARD_L1));
      ((Board) doctype).setM1(JdbcUtility.getID(rs, ViewColumns.BOARD_M1));
      ((Board) doctype).setL2(JdbcUtility.getID(rs, ViewColumns.BOARD_L2));
      ((Board) doctype).setM2(JdbcUtility.getID(rs, ViewColumns.BOARD_M2));

      ((Board) doctype).setL3A(JdbcUtility.getID(rs, ViewColumns.BOARD_L3A));
      ((Board) doctype).setL3B(JdbcUtility.getID(rs, ViewColumns.BOARD_L3B));
      ((Board) doctype).setM3(JdbcUtility.getID(rs, ViewColumns.BOARD_M3));

      ((Board) doctype).setL4(JdbcUtility.getID(rs, ViewColumns.BOARD_L4));
      ((Board) doctype).setM4(JdbcUtility.getID(rs, ViewColumns.BOARD_M4));

      ((Board) doctype).setL5(JdbcUtility.getID(rs, ViewColumns.BOARD_L5));


      ((Board) doctype).setTransparency(JdbcUtility.getDouble(rs, ViewColumns.BOARD_TRANSPARENCY));
      ((Board) doctype).setOutsideDiffuseColor(JdbcUtility.getInt(rs, ViewColumns.BOARD_OUTSIDE_DIFFUSE_COLOR));
      ((Board) doctype).setOutsideAmbientColor(JdbcUtility.getInt(rs, ViewColumns.BOARD_OUTSIDE_AMBIENT_COLOR));
      ((Board) doctype).setOutsideSpecularColor(JdbcUtility.getInt(rs, ViewColumns.BOARD_OUTSIDE_SPECULAR_COLOR));
      ((Board) doctype).setInsideDiffuseColor(JdbcUtility.getInt(rs, ViewColumns.BOARD_INSIDE_DIFFUSE_COLOR));
      ((Board) doctype).setInsideAmbientColor(JdbcUtility.getInt(rs,
          ViewColumns.BOARD_INSIDE_AMBIENT_COLOR));
      ((Board) doctype).setInsideSpecularColor(JdbcUtility.getInt(rs,
          ViewColumns.BOARD_INSIDE_SPECULAR_COLOR));
      ((Board) doctype).setOutsideTextureImage(JdbcUtility.getString(rs,
          ViewColumns.BOARD_OUTSIDE_TEXTURE_IMAGE));
      ((Board) doctype).setOutsideTextureHeight(JdbcUtility.getDouble(rs,
          ViewColumns.BOARD_OUTSIDE_TEXTURE_HEIGHT));
      ((Board) doctype).setOutsideTextureWidth(JdbcUtility.getInt(rs,
          ViewColumns.BOARD_OUTSIDE_TEXTURE_WIDTH));
      ((Board) doctype).setInsideTextureImage(JdbcUtility.getString(rs,
          ViewColumns.BOARD_INSIDE_TEXTURE_IMAGE));
      ((Board) doctype).setInsideTextureHeight(JdbcUtility.getDouble(rs,
          ViewColumns.BOARD_INSIDE_TEXTURE_HEIGHT));
      ((Board) doctype).setInsideTextureWidth(JdbcUtility.getInt(rs,
          ViewColumns.BOARD_INSIDE_TEXTURE_WIDTH));
      ((Board) doctype).setFluteTextureImage(JdbcUtility.getString(rs,
          ViewColumns.BOARD_FLUTE_TEXTURE_IMAGE));
      ((Board) doctype).setFluteTextureWidth(JdbcUtility.getInt(rs, ViewColumns.BOARD_FLUTE_TEXTURE_WIDTH));
      ((Board) doctype).setFluteTextureOption(JdbcUtility.getInt(rs, ViewColumns.BOARD_FLUTE_TEXTURE_OPTION));
      ((Board) doctype).setAdhesiveWeight(
          JdbcUtility.getDouble(rs, ViewColumns.BOARD_ADHESIVE_WEIGHT));
      ((Board) doctype).setAdhesiveCost(JdbcUtility.getDouble(rs, ViewColumns.BOARD_ADHESIVE_COST));


      retval = true;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "loadData", ex.getMessage());
      throw ex;
      }
    return (retval);
    }

  /**
   * Delegates to the base loader, passing the Board table name together with the ID and the target
   * object.
   */
  public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
    return (super.load(ctx, TABLENAME, Id, base));
    }

  /**
   * Returns the first column of the first row of a query on non-deleted Board rows, filtered by
   * the board's code and description, or 0 when no row comes back. insert and
   * insertBoardNoForeignKeys treat any value above 0 as a duplicate and refuse to write. Only the
   * first row is read, and the board passed in is only read from.
   */
  public int getBoardCountByCode(AppContext ctx, Board board) throws SQLException, Exception
    {
    int res = 0;
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();

    String boardCode        = board.getCode();
    String boardDescription = board.getDescription();

    try
      {

      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);


      formatter.addStringWhereField(boardCode, Columns.CODE, (short) 1,
          (short) 4);
      formatter.addStringWhereField(boardDescription, Columns.DESCRIPTION,
          (short) 1, (short) 4);

      // Rows flagged Deleted are excluded, so a soft-deleted board with the same code and
      // description does not block a new insert.
      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // An empty result leaves res at 0, which callers read as no existing board.
      if (rs.next())
        {
        res = JdbcUtility.getInt(rs, 1);
        }
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BaseObjectDB", "load", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BaseObjectDB", "load", statementString, ex);
      throw ex;
      }
    finally
      {
      // Close failures are swallowed, so they never replace the returned value or an exception
      // already leaving the try block.
      try
        {
        if (rs != null)
          {
          rs.close();
          }
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    return (res);
    }

  /**
   * Answers whether any non-deleted row still points at boardID: Board rows referencing it in L1,
   * L2, L3A, L3B, L4 or L5, or Medium rows whose boardid equals it. The seven SELECTs are joined
   * with UNION ALL and run as one query. The method returns true at the first row whose first
   * column reads above 0, and false for an empty result or when every row reads 0. For example,
   * rows reading 0, 0, 3 stop at the third with true.
   */
  public boolean isBoardDepended(AppContext ctx, String boardID)
      throws SQLException, Exception
    {
    int res = 0;

    boolean isDepended = false;
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";
    String countStatementString = "";

    try
      {
      // One formatter is cleared and refilled for each branch, and each getStatement result is
      // copied into a string before the next clear.
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L1, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();

      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L2, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      // countStatementString holds only the latest branch while statementString accumulates the
      // union, so a failure logs the union as built so far.
      statementString = statementString + " UNION ALL " +
          countStatementString;

      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L3A, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      statementString = statementString + " UNION ALL " +
          countStatementString;

      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L3B, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      statementString = statementString + " UNION ALL " +
          countStatementString;

      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L4, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      statementString = statementString + " UNION ALL " +
          countStatementString;

      formatter.clear();

      formatter.setView(TABLENAME);
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, Columns.L5, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      statementString = statementString + " UNION ALL " +
          countStatementString;

      formatter.clear();

      // The last branch switches to the Medium table, so a board that is the boardid of any
      // non-deleted Medium row counts as depended even if no Board column names it.
      formatter.setView("Medium");
      formatter.addResultField("ID", (short) 9);
      formatter.addIdWhereField(boardID, "boardid",
          (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      countStatementString = formatter.getStatement();
      statementString = statementString + " UNION ALL " + countStatementString;

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // The loop stops at the first positive value, and later rows are never read.
      while (rs.next())
        {
        res = JdbcUtility.getInt(rs, 1);
        if (res > 0)
          {
          isDepended = true;
          break;
          }
        }
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "isBoardDepended", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "isBoardDepended", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (rs != null)
          {
          rs.close();
          }
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    return (isDepended);
    }

  /**
   * Lists each distinct board that references boardID through a liner column, or through an M
   * column pointing at one of its Medium rows. Each entry is a Board holding only ID, code and
   * description, yet flagged loaded. The union can return one board several times, once per
   * matching column. The query is therefore sorted, and consecutive rows with equal IDs are
   * collapsed into one entry. The statement builders add no Deleted condition, unlike
   * isBoardDepended.
   */
  public Vector<Board> loadDependedBoardList(AppContext ctx, String boardID) throws SQLException,
      Exception
    {
    Vector<Board> list = new Vector<>();
    String saveBoardId  = "";
    String curBoardId   = "";
    String saveCode     = "";
    String saveDescription = "";
    Board curBoard = null;
    // ORDER BY 1,2,3 sorts the whole union by column position, so every branch must keep ID, code
    // and description in that order.
    String statementString = buildDependedBoardStatement(ctx, boardID) +
        " ORDER BY 1,2,3 ";

    Statement s = null;
    ResultSet rs = null;
    int index = 0;
    try
      {
      s = ctx.getConnection().createStatement();

      rs = s.executeQuery(statementString);
      while (rs.next())
        {
        curBoardId = JdbcUtility.getString(rs, "ID");
        // The first row only seeds the saved board. It is emitted later, when a different ID
        // appears or after the loop.
        if (index == 0)
          {
          saveBoardId = curBoardId;
          saveCode    = JdbcUtility.getString(rs, Columns.CODE);
          saveDescription = JdbcUtility.getString(rs, Columns.DESCRIPTION);
          }
        index++;
        // A change of ID closes the previous group. Trace rows A, A, B: row 1 saves A, row 2
        // matches, and row 3 emits A and saves B; the tail step then emits B, giving two boards.
        // IDs are compared ignoring case, so adjacent IDs that differ only in case form one group.
        if (!saveBoardId.equalsIgnoreCase(curBoardId))
          {
          curBoard = new Board();
          curBoard.setObjectID(saveBoardId);
          curBoard.setCode(saveCode);
          curBoard.setDescription(saveDescription);
          curBoard.setLoaded(true);
          list.addElement(curBoard);

          saveBoardId = curBoardId;
          saveCode    = JdbcUtility.getString(rs, Columns.CODE);
          saveDescription = JdbcUtility.getString(rs, Columns.DESCRIPTION);
          }
        }
      // add the last board of the result
      if (index > 0)
        {
        // The loop never closes the final group because no later ID follows it. index stays 0 on
        // an empty result, so nothing is added then.
        curBoard = new Board();
        curBoard.setObjectID(saveBoardId);
        curBoard.setCode(saveCode);
        curBoard.setDescription(saveDescription);
        curBoard.setLoaded(true);
        list.addElement(curBoard);
        }
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "loadDependedBoardList", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "loadDependedBoardList", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (rs != null)
          {
          rs.close();
          }
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    return (list);
    }

  /**
   * Joins ten SELECTs with UNION ALL. Four match M1 to M4 against the Medium rows of boardID, and
   * six match L1, L2, L3A, L3B, L4 and L5 directly against boardID. The last branch has no
   * trailing UNION ALL, so the caller can append ORDER BY right after it. Branch order does not
   * change the sorted result.
   */
  private String buildDependedBoardStatement(AppContext ctx, String boardID)
    {
    StringBuffer statement = new StringBuffer();

    statement.append(buildDependedMediumStatement(ctx, Columns.M1, boardID));
    statement.append(" UNION ALL \n");
    statement.append(buildDependedMediumStatement(ctx, Columns.M2, boardID));
    statement.append(" UNION ALL \n");
    statement.append(buildDependedMediumStatement(ctx, Columns.M3, boardID));
    statement.append(" UNION ALL \n");
    statement.append(buildDependedMediumStatement(ctx, Columns.M4, boardID));
    statement.append(" UNION ALL \n");


    statement.append(buildDependedLinerStatement(ctx, Columns.L1, boardID));
    statement.append(" UNION ALL \n");
    statement.append(buildDependedLinerStatement(ctx, Columns.L2, boardID));
    statement.append(" UNION ALL \n");

    statement.append(buildDependedLinerStatement(ctx, Columns.L3A, boardID));
    statement.append(" UNION ALL \n");
    statement.append(buildDependedLinerStatement(ctx, Columns.L3B, boardID));
    statement.append(" UNION ALL \n");

    statement.append(buildDependedLinerStatement(ctx, Columns.L4, boardID));
    statement.append(" UNION ALL \n");

    statement.append(buildDependedLinerStatement(ctx, Columns.L5, boardID));

    statement.toString();
    return (statement.toString());
    }

  /**
   * Builds SELECT ID, code, description FROM Board WHERE columnName IN (IDs of Medium rows whose
   * boardid is boardID). The subselect is built first and kept as a string before the formatter is
   * cleared for the outer query.
   */
  private String buildDependedMediumStatement(AppContext ctx, String columnName, String boardID)
    {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("Medium");
    formatter.addResultField("ID");
    formatter.addIdWhereField(boardID, "boardid", (short) 1);
    String subSelect = formatter.getStatement();

    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addResultField("ID");
    formatter.addResultField(Columns.CODE);
    formatter.addResultField(Columns.DESCRIPTION);

    // The WHERE is appended by hand because the condition is an IN subquery. The outer formatter
    // must therefore get no where field, or the text would carry two WHERE keywords.
    String statement = formatter.getStatement();
    statement = statement + " WHERE " + columnName + " IN (" + subSelect +
        ")";
    return (statement);
    }

  /**
   * Builds SELECT ID, code, description FROM Board where columnName equals boardID. Its result
   * columns must stay aligned with buildDependedMediumStatement for the UNION ALL and the
   * positional ORDER BY.
   */
  private String buildDependedLinerStatement(AppContext ctx, String columnName, String boardID)
    {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addResultField("ID");
    formatter.addResultField(Columns.CODE);
    formatter.addResultField(Columns.DESCRIPTION);
    formatter.addIdWhereField(boardID, columnName, (short) 1);

    return (formatter.getStatement());
    }

  /**
   * The ID is set on the object before the duplicate check, so the object keeps the new ID even
   * when the insert is refused. Any count above 0 aborts with a plain Exception before a row is
   * written. Otherwise the base insert writes the row under the Board table name.
   */
  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
    base.setObjectID(Id);
    int countBoards = getBoardCountByCode(ctx, (Board) base);

    if (countBoards > 0)
      {
      throw new Exception("Board already exists in the database");
      }
    super.insert(ctx, TABLENAME, Id, base);
    }

  /**
   * Inserts a board row with every column except the L and M references, which updateForeignKeys
   * can set later in a separate UPDATE. Duplicates are refused as in insert. The row is written
   * only when the board is locally modified, but saveSubitems runs in both cases, so location rows
   * are saved even when no board row was inserted.
   */
  public void insertBoardNoForeignKeys(AppContext ctx, String Id, Board board)
    throws SQLException, Exception
    {
    // The ID is assigned first so that saveSubitems can copy it into location rows whose board ID
    // is empty.
    board.setObjectID(Id);
    //----------------------------------------------------------------------
    // check existence of board
    //----------------------------------------------------------------------
    Board existBoard = new Board();
    existBoard.copy(board);
    int countBoards = getBoardCountByCode(ctx, existBoard);

    if (countBoards > 0)
      {
      throw new Exception("Board already exists in the database");
      }

    String statementString = "";
    Statement s = null;

    try
      {
      if (board.isLocalModified())
        {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);

        // The ID column is added here because setupDataNoForeignKeys contributes data columns
        // only.
        formatter.addIdField("ID", Id);

        setupDataNoForeignKeys(formatter, board);

        // insert the statement into the database
        statementString = formatter.getInsertStatement();
        s = ctx.getConnection().createStatement();
        s.executeUpdate(statementString);
        board.setObjectID(Id);
        }
      saveSubitems(ctx, board);
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "insertBoardNoForeignKeys", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "insertBoardNoForeignKeys", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
    {
    super.update(ctx, TABLENAME, base);
    }

  /**
   * Writes only the L and M reference columns, the Deleted flag and a fresh last_modified
   * timestamp, for the row whose ID is the object's ID. This happens only when the object is
   * locally modified, while saveSubitems runs either way. Paired with insertBoardNoForeignKeys, it
   * completes a row that was first written without references.
   */
  public void updateForeignKeys(AppContext ctx, BaseObject base) throws SQLException,
      Exception
    {
    String statementString = "";
    Statement s = null;

    try
      {
      if (base.isLocalModified())
        {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);

        // last_modified is stamped here because setupDataForeignKeysOnly does not touch it.
        formatter.addTimestampField("last_modified");

        setupDataForeignKeysOnly(formatter, base);
        formatter.addIdWhereField(base.getObjectID(), "ID",
            (short) 1);
        statementString = formatter.getUpdateStatement();

        s = ctx.getConnection().createStatement();
        s.executeUpdate(statementString);
        }
      saveSubitems(ctx, base);
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "updateForeignKeys", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "updateForeignKeys", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

  ;

  /**
   * Adds every Board column to an insert or update formatter. String columns are always added, and
   * nullable numeric getters only when non-null, so a null numeric value adds no field for its
   * column. The L and M ID fields are added even when null. Any failure, including a
   * ClassCastException for a non-Board object, is logged and rethrown wrapped in RuntimeException,
   * because this method declares no checked exceptions.
   */
  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
    try
      {
      formatter.addStringField(Columns.CODE, ((Board) object).getCode(), false);
      formatter.addStringField(Columns.DESCRIPTION, ((Board) object).getDescription(), false);
      if (((Board) object).getCaliper() != null)
        {
        formatter.addDoubleField(Columns.CALIPER, ((Board) object).getCaliper());
        }
      formatter.addStringField(Columns.FLUTEID, ((Board) object).getFluteID(), false);
      formatter.addShortField(Columns.VALIDATED, ((Board) object).getValidated());
      formatter.addStringField(Columns.TEST_CODE, ((Board) object).getTestCode(), false);
      if (((Board) object).getTestValue() != null)
        {
        formatter.addDoubleField(Columns.TEST_VALUE, ((Board) object).getTestValue());
        }
      if (((Board) object).getInsideLoss() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_LOSS, ((Board) object).getInsideLoss());
        }

      if (((Board) object).getOutsideGain() != null)
        {
        formatter.addDoubleField(Columns.OUTSIDE_GAIN, ((Board) object).getOutsideGain());
        }

      if (((Board) object).getRoundingValue() != null)
        {
        formatter.addDoubleField(Columns.ROUNDING_VALUE, ((Board) object).getRoundingValue());
        }

      if (((Board) object).getBasisWeight() != null)
        {
        formatter.addDoubleField(Columns.BASIC_WEIGHT, ((Board) object).getBasisWeight());
        }

      if (((Board) object).getBasisCost() != null)
        {
        formatter.addDoubleField(Columns.BASIC_COST, ((Board) object).getBasisCost());
        }

      // ID fields go in even when null; destroyPaperField passes null to addIdField in the same
      // way to clear a reference column.
      formatter.addIdField(Columns.L1, ((Board) object).getL1());
      formatter.addIdField(Columns.M1, ((Board) object).getM1());
      formatter.addIdField(Columns.L2, ((Board) object).getL2());
      formatter.addIdField(Columns.M2, ((Board) object).getM2());

      formatter.addIdField(Columns.L3A, ((Board) object).getL3A());
      formatter.addIdField(Columns.L3B, ((Board) object).getL3B());
      formatter.addIdField(Columns.M3, ((Board) object).getM3());

      formatter.addIdField(Columns.L4, ((Board) object).getL4());
      formatter.addIdField(Columns.M4, ((Board) object).getM4());

      formatter.addIdField(Columns.L5, ((Board) object).getL5());


      if (((Board) object).getTransparency() != null)
        {
        formatter.addDoubleField(Columns.TRANSPARENCY, ((Board) object).getTransparency());
        }

      if (((Board) object).getOutsideDiffuseColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_DIFFUSE_COLOR, ((Board) object).getOutsideDiffuseColor());
        }

      if (((Board) object).getOutsideAmbientColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_AMBIENT_COLOR, ((Board) object).getOutsideAmbientColor());
        }

      if (((Board) object).getOutsideSpecularColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_SPECULAR_COLOR, ((Board) object).getOutsideSpecularColor());
        }
      if (((Board) object).getInsideDiffuseColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_DIFFUSE_COLOR, ((Board) object).getInsideDiffuseColor());
        }
      if (((Board) object).getInsideAmbientColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_AMBIENT_COLOR, ((Board) object).getInsideAmbientColor());
        }

      if (((Board) object).getInsideSpecularColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_SPECULAR_COLOR, ((Board) object).getInsideSpecularColor());
        }
      formatter.addStringField(Columns.OUTSIDE_TEXTURE_IMAGE, ((Board) object).getOutsideTextureImage(),
          false);

      if (((Board) object).getOutsideTextureHeight() != null)
        {
        formatter.addDoubleField(Columns.OUTSIDE_TEXTURE_HEIGHT, ((Board) object).getOutsideTextureHeight());
        }
      if (((Board) object).getOutsideTextureWidth() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_TEXTURE_WIDTH, ((Board) object).getOutsideTextureWidth());
        }
      formatter.addStringField(Columns.INSIDE_TEXTURE_IMAGE, ((Board) object).getInsideTextureImage(),
          false);
      if (((Board) object).getInsideTextureHeight() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_TEXTURE_HEIGHT, ((Board) object).getInsideTextureHeight());
        }
      // The inside texture width comes from an Integer getter but is written with addDoubleField,
      // so 512 is sent as 512.0. The outside and flute widths use addIntField.
      if (((Board) object).getInsideTextureWidth() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_TEXTURE_WIDTH, ((Board) object).getInsideTextureWidth().
            doubleValue());
        }

      formatter.addStringField(Columns.FLUTE_TEXTURE_IMAGE, ((Board) object).getFluteTextureImage(),
          false);
      if (((Board) object).getFluteTextureWidth() != null)
        {
        formatter.addIntField(Columns.FLUTE_TEXTURE_WIDTH, ((Board) object).getFluteTextureWidth());
        }
      if (((Board) object).getFluteTextureOption() != null)
        {
        formatter.addIntField(Columns.FLUTE_TEXTURE_OPTION, ((Board) object).getFluteTextureOption());
        }
      if (((Board) object).getAdhesiveWeight() != null)
        {
        formatter.addDoubleField(Columns.ADHESIVE_WEIGHT, ((Board) object).getAdhesiveWeight());
        }

      if (((Board) object).getAdhesiveCost() != null)
        {
        formatter.addDoubleField(Columns.ADHESIVE_COST, ((Board) object).getAdhesiveCost());
        }
      // The Deleted flag is always written, so any statement built here also carries the object's
      // current soft-delete state.
      formatter.addBooleanField("Deleted", object.isDeleted());
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "setupData", ex.getMessage());
      throw new RuntimeException(ex);
      }
    }

  ;

  /**
   * Same field list as setupData minus the ten L and M reference columns. A column added to
   * setupData must be added here too, or boards inserted through insertBoardNoForeignKeys will
   * never get it written at insert time.
   */
  protected void setupDataNoForeignKeys(SqlUpdateFormatter formatter, BaseObject object)
    {
    try
      {
      formatter.addStringField(Columns.CODE, ((Board) object).getCode(), false);
      formatter.addStringField(Columns.DESCRIPTION, ((Board) object).getDescription(), false);
      if (((Board) object).getCaliper() != null)
        {
        formatter.addDoubleField(Columns.CALIPER, ((Board) object).getCaliper());
        }
      formatter.addStringField(Columns.FLUTEID, ((Board) object).getFluteID(), false);
      formatter.addShortField(Columns.VALIDATED, ((Board) object).getValidated());
      formatter.addStringField(Columns.TEST_CODE, ((Board) object).getTestCode(), false);
      if (((Board) object).getTestValue() != null)
        {
        formatter.addDoubleField(Columns.TEST_VALUE, ((Board) object).getTestValue());
        }

      if (((Board) object).getInsideLoss() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_LOSS, ((Board) object).getInsideLoss());
        }

      if (((Board) object).getOutsideGain() != null)
        {
        formatter.addDoubleField(Columns.OUTSIDE_GAIN, ((Board) object).getOutsideGain());
        }

      if (((Board) object).getRoundingValue() != null)
        {
        formatter.addDoubleField(Columns.ROUNDING_VALUE, ((Board) object).getRoundingValue());
        }

      if (((Board) object).getBasisWeight() != null)
        {
        formatter.addDoubleField(Columns.BASIC_WEIGHT, ((Board) object).getBasisWeight());
        }

      if (((Board) object).getBasisCost() != null)
        {
        formatter.addDoubleField(Columns.BASIC_COST, ((Board) object).getBasisCost());
        }


      if (((Board) object).getTransparency() != null)
        {
        formatter.addDoubleField(Columns.TRANSPARENCY, ((Board) object).getTransparency());
        }

      if (((Board) object).getOutsideDiffuseColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_DIFFUSE_COLOR, ((Board) object).getOutsideDiffuseColor());
        }

      if (((Board) object).getOutsideAmbientColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_AMBIENT_COLOR, ((Board) object).getOutsideAmbientColor());
        }

      if (((Board) object).getOutsideSpecularColor() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_SPECULAR_COLOR, ((Board) object).getOutsideSpecularColor());
        }
      if (((Board) object).getInsideDiffuseColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_DIFFUSE_COLOR, ((Board) object).getInsideDiffuseColor());
        }
      if (((Board) object).getInsideAmbientColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_AMBIENT_COLOR, ((Board) object).getInsideAmbientColor());
        }

      if (((Board) object).getInsideSpecularColor() != null)
        {
        formatter.addIntField(Columns.INSIDE_SPECULAR_COLOR, ((Board) object).getInsideSpecularColor());
        }
      formatter.addStringField(Columns.OUTSIDE_TEXTURE_IMAGE, ((Board) object).getOutsideTextureImage(),
          false);

      if (((Board) object).getOutsideTextureHeight() != null)
        {
        formatter.addDoubleField(Columns.OUTSIDE_TEXTURE_HEIGHT, ((Board) object).getOutsideTextureHeight());
        }
      if (((Board) object).getOutsideTextureWidth() != null)
        {
        formatter.addIntField(Columns.OUTSIDE_TEXTURE_WIDTH, ((Board) object).getOutsideTextureWidth());
        }
      formatter.addStringField(Columns.INSIDE_TEXTURE_IMAGE, ((Board) object).getInsideTextureImage(),
          false);
      if (((Board) object).getInsideTextureHeight() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_TEXTURE_HEIGHT, ((Board) object).getInsideTextureHeight());
        }
      if (((Board) object).getInsideTextureWidth() != null)
        {
        formatter.addDoubleField(Columns.INSIDE_TEXTURE_WIDTH, ((Board) object).getInsideTextureWidth().
            doubleValue());
        }

      formatter.addStringField(Columns.FLUTE_TEXTURE_IMAGE, ((Board) object).getFluteTextureImage(),
          false);
      if (((Board) object).getFluteTextureWidth() != null)
        {
        formatter.addIntField(Columns.FLUTE_TEXTURE_WIDTH, ((Board) object).getFluteTextureWidth());
        }
      if (((Board) object).getFluteTextureOption() != null)
        {
        formatter.addIntField(Columns.FLUTE_TEXTURE_OPTION, ((Board) object).getFluteTextureOption());
        }
      if (((Board) object).getAdhesiveWeight() != null)
        {
        formatter.addDoubleField(Columns.ADHESIVE_WEIGHT, ((Board) object).getAdhesiveWeight());
        }

      if (((Board) object).getAdhesiveCost() != null)
        {
        formatter.addDoubleField(Columns.ADHESIVE_COST, ((Board) object).getAdhesiveCost());
        }
      formatter.addBooleanField("Deleted", object.isDeleted());
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "setupData", ex.getMessage());
      throw new RuntimeException(ex);
      }
    }

  ;

  /**
   * Adds only the ten L and M reference fields and the Deleted flag, so an update built from it
   * carries no other data column.
   */
  protected void setupDataForeignKeysOnly(SqlUpdateFormatter formatter, BaseObject object)
    {
    try
      {
      formatter.addIdField(Columns.L1, ((Board) object).getL1());
      formatter.addIdField(Columns.M1, ((Board) object).getM1());
      formatter.addIdField(Columns.L2, ((Board) object).getL2());
      formatter.addIdField(Columns.M2, ((Board) object).getM2());

      formatter.addIdField(Columns.L3A, ((Board) object).getL3A());
      formatter.addIdField(Columns.L3B, ((Board) object).getL3B());
      formatter.addIdField(Columns.M3, ((Board) object).getM3());

      formatter.addIdField(Columns.L4, ((Board) object).getL4());
      formatter.addIdField(Columns.M4, ((Board) object).getM4());

      formatter.addIdField(Columns.L5, ((Board) object).getL5());

      formatter.addBooleanField("Deleted", object.isDeleted());
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "setupData", ex.getMessage());
      throw new RuntimeException(ex);
      }
    }

  ;

  /**
   * Synchronises the board's location visibility list with stored rows, looking each element up by
   * the board's ID and the element's location ID. A null list does nothing. When no stored row is
   * found, or it is not loaded, a modified element is updated if it is loaded, or else inserted
   * under a new ID; unmodified elements are skipped. When a stored row exists, only a change of
   * the deleted flag is written, so other edits to such an element are not saved here.
   */
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
    String id = "";
    if (((Board) object).getLocationList() == null)
      {
      return;
      }
    BoardLocationVisibilityDB locationDB = new BoardLocationVisibilityDB();
    for (int i = 0; i < ((Board) object).getLocationList().size(); i++)
      {
      BoardLocationVisibility elem = (BoardLocationVisibility) ((Board) object).getLocationList().elementAt(i);
      // Null entries in the list are skipped without error.
      if (elem != null)
        {
        BoardLocationVisibility temp = locationDB.findBoardLocation(ctx, object.getObjectID(), elem.
            getLocationID(), false);
        if (temp == null || temp.isLoaded() == false)
          {
          if (elem.isModified())
            {
            //-----------------------------------------------------------------------
            // do insert or update
            //-----------------------------------------------------------------------
            if (elem.getBoardID().length() == 0)
              {
              // An empty board ID is filled with this board's ID, which is why the insert paths
              // set the object ID before calling saveSubitems.
              elem.setBoardID(object.getObjectID());
              }
            if (elem.isLoaded())
              {
              locationDB.update(ctx, elem);
              }
            else
              {
              // The new row's ID comes from the context's ID generator, keyed by the context's
              // site ID.
              id = ctx.getIdGenerator().getNextBoardLocationVisIndex(ctx.getSiteID());
              locationDB.insert(ctx, id, elem);
              }
            }
          }
        else
          {
          // temp is the stored row and elem the in-memory one. A stored deleted row that the list
          // holds undeleted is revived by clearing its flag and updating it. A live stored row
          // marked deleted in the list is soft-deleted by its stored ID. Equal flags write
          // nothing.
          if (temp.isDeleted() && !elem.isDeleted())
            {
            //------------------------------------------------------------------
            //	Item originally deleted
            //------------------------------------------------------------------
            temp.setDeleted(false);
            locationDB.update(ctx, temp);
            }
          else if (!temp.isDeleted() && elem.isDeleted())
            {
            //------------------------------------------------------------------
            //	Item originally NOT deleted, but now deleted
            //------------------------------------------------------------------
            locationDB.markAsDeleted(ctx, temp.getObjectID());
            }
          }
        }
      }
    }

  ;

  /**
   * Throws SQLForeignKeyException before anything is written when isInUse finds a reference.
   * Otherwise it soft-deletes the board's hierarchical_boards, Medium and board_location_def_vis
   * rows by their board key, then the Board row itself, passing boardCode to the base
   * markAsDeleted. Dependents are handled before the board row.
   */
  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception,
      SQLForeignKeyException
    {
    if (isInUse(ctx, Id))
      {
      throw new SQLForeignKeyException("board is in use by other objects");
      }
    // One Hashtable is reused and cleared before each call, so each call filters on a single
    // column; the location table keys on Board_ID rather than boardid.
    Hashtable foriegnKeyTable = new Hashtable();

    foriegnKeyTable.put("boardid", Id);
    markAsDeletedByForeignKey(ctx, foriegnKeyTable, "hierarchical_boards", null, false);

    foriegnKeyTable.clear();
    foriegnKeyTable.put("boardid", Id);
    // isInUse has already refused the board if existByForeignKey found a Medium row for it, so
    // this step only reaches Medium rows that check did not report.
    markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Medium", null, false);

    foriegnKeyTable.clear();
    foriegnKeyTable.put("Board_ID", Id);
    markAsDeletedByForeignKey(ctx, foriegnKeyTable, "board_location_def_vis", null, false);

    markAsDeleted(ctx, Id, TABLENAME, "boardCode", false);
    }

  ;

  /**
   * Checks references in turn and stops at the first hit: Medium.boardid first, then the Board
   * columns L1, L2, L3A, L3B, L4 and L5. M columns are not checked directly, since they hold
   * Medium IDs rather than board IDs; a board used through Medium is caught by the Medium check.
   */
  public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
    {
    boolean retval = existByForeignKey(ctx, "Medium", "boardid", Id);

    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L1, Id);
      }
    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L2, Id);
      }

    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L3A, Id);
      }

    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L3B, Id);
      }

    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L4, Id);
      }

    if (!retval)
      {
      retval = existByForeignKey(ctx, TABLENAME, Columns.L5, Id);
      }

    if (!retval)
      {
      retval = existByForeignKey(ctx, "Medium", "boardid", Id);
      }
    return (retval);
    }

  ;

  /**
   * Hard-deletes the Board row. When isForceCascadeDelete is true, it first nulls every L column
   * equal to Id and every M column pointing at one of this board's Medium rows. It then destroys
   * the Medium, hierarchical_boards and board_location_def_vis rows keyed to the board. The M
   * columns must be cleared before the Medium rows go, because destroyMediumField finds them
   * through a subselect on Medium.
   */
  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
    {
    if (isForceCascadeDelete(ctx))
      {
      // Liner columns hold the board ID itself, so a direct equality finds them. Medium columns
      // hold Medium IDs and need the subselect in destroyMediumField.
      destroyPaperField(ctx, Columns.L1, Id);
      destroyPaperField(ctx, Columns.L2, Id);
      destroyPaperField(ctx, Columns.L3A, Id);
      destroyPaperField(ctx, Columns.L3B, Id);
      destroyPaperField(ctx, Columns.L4, Id);
      destroyPaperField(ctx, Columns.L5, Id);
      destroyMediumField(ctx, Columns.M1, Id);
      destroyMediumField(ctx, Columns.M2, Id);
      destroyMediumField(ctx, Columns.M3, Id);
      destroyMediumField(ctx, Columns.M4, Id);

      destroyByForeignKey(ctx, "boardid", Id,
          "Medium");
      destroyByForeignKey(ctx, "boardid", Id,
          "hierarchical_boards");
      destroyByForeignKey(ctx, "Board_ID", Id,
          "board_location_def_vis");
      }
    // Without forced cascade, this delete is the only statement issued, and references and child
    // rows are left as they are.
    destroy(ctx, Id, TABLENAME);
    }

  ;

  /**
   * Runs UPDATE Board SET last_modified, columnName = NULL WHERE columnName = Id. For example,
   * with columnName L2 and Id 42, every board whose L2 is 42 loses that reference and gets a new
   * timestamp. When no row matches, nothing changes and no error is raised.
   */
  private void destroyPaperField(AppContext ctx, String columnName, String Id)
    throws SQLException, Exception
    {
    String statementString = "";
    Statement s = null;

    try
      {
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);

      formatter.addTimestampField("last_modified");

      formatter.addIdField(columnName, null);
      formatter.addIdWhereField(Id, columnName, (short) 1);

      statementString = formatter.getUpdateStatement();

      s = ctx.getConnection().createStatement();
      s.executeUpdate(statementString);
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "destroyPaperField", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "destroyPaperField", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    }

  /**
   * Nulls columnName and stamps last_modified on every Board row whose value is the ID of a Medium
   * row with boardid equal to boardId. The subselect has no Deleted condition, so Medium rows
   * already soft-deleted are matched as well.
   */
  private void destroyMediumField(AppContext ctx, String columnName, String boardId)
    throws SQLException, Exception
    {
    String statementString = "";
    String subselect = "";
    Statement s = null;

    try
      {
      SqlSelectFormatter selformatter = ctx.getSqlSelectFormatter();
      selformatter.clear();
      selformatter.addResultField("ID");
      selformatter.setView("Medium");
      selformatter.addIdWhereField(boardId, "boardid", (short) 1);
      subselect = selformatter.getStatement();

      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);

      formatter.addTimestampField("last_modified");

      formatter.addIdField(columnName, null);

      statementString = formatter.getUpdateStatement();
      // The WHERE is appended by hand because the condition is an IN subquery, so no where field
      // may be added to this update formatter.
      statementString = statementString + " WHERE " + columnName + " IN (" + subselect + ")";
      s = ctx.getConnection().createStatement();
      s.executeUpdate(statementString);
      }
    catch (SQLException ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "destroyPaperField", statementString, ex);
      throw ex;
      }
    catch (Exception ex)
      {
      LogMgr.getLogger().logp(Level.SEVERE, "BoardDB", "destroyPaperField", statementString, ex);
      throw ex;
      }
    finally
      {
      try
        {
        if (s != null)
          {
          s.close();
          }
        }
      catch (SQLException e)
        {
        }
      }
    }
  }

;
