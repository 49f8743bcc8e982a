/*
 * Loads Board and BoardFolder records for lists, lookups and change sync. Each method clears the
 * context's shared SqlSelectFormatter, builds its query, runs it and turns each row into an object
 * through BoardDB or BoardFolderDB loadData, calling successfulUpdate on every object it keeps.
 * Rows flagged deleted are excluded everywhere except in loadListModifiedSince. cleanup hands the
 * Board view and a BoardDB to the inherited cleanup routine.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class BoardMgrDB extends BaseMgr{

	/**
	 * Refills the caller's vector with non-deleted boards ordered by code, then description.
	 * Optional filters are turned into conditions by Filter. The vector is cleared only after the
	 * query has run, so a failing query leaves its previous contents in place. Rows for which
	 * loadData returns false are skipped.
	 */
	public void loadList(AppContext ctx, Vector<Board> fluteList,
			Vector filters) throws SQLException, Exception {

		boolean retval = false;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Board");

		if (filters != null && filters.size() > 0) {

			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filters);

		}
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField("boardCode");
		formatter.addOrderByField("description");

		String statementString = "";

		Statement s = null;
		ResultSet rs = null;

		try {
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			BoardDB fluteDB = new BoardDB();
			Board flute = null;

			fluteList.removeAllElements();

			while (rs.next()) {
				flute = new Board();
				retval = fluteDB.loadData(rs, flute);
				if (retval) {
					flute.successfulUpdate();
					fluteList.addElement(flute);
				}
			}

			retval = true;

		} catch (SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {
			}
		}

	}
	
	/**
	 * Returns the first non-deleted board whose code matches the upper-cased argument, or null
	 * when the code is null, no row matches or loadData rejects the row.
	 */
	public Board loadBoardByCode(AppContext ctx, String boardCode) throws SQLException, Exception {

		String methodName = "loadBoardByCode";
		if(boardCode == null){
			LogMgr.getLogger().logp(Level.INFO, "BoardMgrDB", methodName, "the board Code cannot be null");
			return null;
		}
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Board");
		formatter.addStringWhereField(boardCode.toUpperCase(), "boardCode", (short) 1, (short) 4);
		formatter.addBooleanWhereField(false, "Deleted");

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			statementString = formatter.getStatement();
			LogMgr.getLogger().logp(Level.INFO, "BoardMgrDB", methodName, formatter.getStatement());
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			BoardDB boardDB = new BoardDB();
			Board board = new Board();

			if (rs.next() && boardDB.loadData(rs, board)) {
				board.successfulUpdate();
				return board;
			}

			return null;

		} catch (SQLException ex) {
			LogMgr.getLogger().severe(ex.getMessage());
			throw ex;
			
		} catch (Exception ex) {
			LogMgr.getLogger().severe(ex.getMessage());
			throw ex;
			
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {
			}
		}

	}
	
	/**
	 * Same flow as loadList for board_folder rows ordered by folder name. It returns true once all
	 * rows have been read and throws on failure, so the result never reports a per-row rejection.
	 */
	public boolean loadFolderList(AppContext ctx, Vector<BoardFolder> folderList, Vector filters) throws SQLException, Exception {
		boolean retval  = false;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("board_folder");

		if (filters != null && filters.size() > 0) {

			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filters);

		}
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField("folderName");

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			BoardFolderDB folderDB = new BoardFolderDB();
			BoardFolder folder = null;

			folderList.removeAllElements();

			while (rs.next()) {
				folder = new BoardFolder();
				retval = folderDB.loadData(rs, folder);
				if (retval) {
					folder.successfulUpdate();
					folderList.addElement(folder);
				}
			}

			retval = true;

		} catch (SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {
			}
		}

		return retval;
	}

	/**
	 * Includes deleted boards so callers can see removals. The condition is appended as text
	 * directly after the formatter statement, which has no WHERE of its own here. With
	 * modifiedSince 0 or less no placeholder is added and every board is returned.
	 */
	public Vector<Board> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception {

		boolean retval = false;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		Vector<Board> fluteList = new Vector<Board>();

		formatter.setView("Board");
		
		String statementString = "";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			statementString = formatter.getStatement();

			if (modifiedSince > 0) {
				statementString += " WHERE last_modified >= ? ";
			}
			statementString += " ORDER BY " + "boardCode" + ", " + "description";

			pstmt = ctx.getConnection().prepareStatement(statementString);
			BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "BoardMgrDB");

			rs = pstmt.executeQuery();

			BoardDB fluteDB = new BoardDB();
			Board flute = null;

			fluteList.removeAllElements();

			while (rs.next()) {
				flute = new Board();
				retval = fluteDB.loadData(rs, flute);
				if (retval) {
					flute.successfulUpdate();
					fluteList.addElement(flute);
				}
			}

			retval = true;

		} catch (SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		}catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != pstmt)
					pstmt.close();
			} catch (SQLException e) {
			}
		}


		return fluteList;
	}
	
	/**
	 * Passes age and running unchanged to the inherited cleanup, naming the Board view and a
	 * BoardDB for the rows.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		
		cleanup(ctx, age, running, "Board", new BoardDB());	
	}
}
