/*
 * Loads rows from an input document into the database table of a WcList, inserting a row when the
 * select on its key columns finds no match and updating otherwise. A subclass first calls
 * updateList, which may empty the table and then resolves the input file into _inputDoc. It then
 * passes each parsed row to writeListRow and finally calls closeListWriter. The row counters,
 * start time and error text are set in the constructor and never reset; closeListWriter turns them
 * into a summary appended to the list's log document.
 */
package com.dorviza.webcenter.list;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class ListWriter
{

	private static final Logger log = LogMgr.getLogger(ListWriter.class);
	protected final WcList wcList;
	/**
	 * Checked by setErrorMsg before appending, so a message added while the buffer is just under
	 * the cap is still added whole.
	 */
	private final int MAXERRORMSG = 1024 * 1024;// 1 MB max error message size

	protected abstract void writeInList(AppContext ctx) throws Exception;

	protected File _inputDoc;

	/**
	 * Collected error and warning lines, appended at the end of the summary written by
	 * closeListWriter.
	 */
	private StringBuilder logMsg;

	private int rowsUpdated = 0;
	private int rowsCreated = 0;
	private int rowsError = 0;
	/**
	 * Set only in the constructor, so the reported duration counts from construction rather than
	 * from updateList.
	 */
	private long startTime = 0; // ms

	private final WcListMgrDB wcListMgrDB = new WcListMgrDB();

	public ListWriter(final WcList list)
	{
		wcList = list;
		logMsg = new StringBuilder();
		startTime = System.currentTimeMillis();
	}

	public void updateList(final AppContext ctx, final DocVersion docVersion) throws Exception
	{
		// The flush runs before the input document is resolved, so the table is emptied even when
		// the document file is missing and initInputDoc then throws.
		if (wcList.getFlushData())
		{
			wcListMgrDB.flushDataInList(ctx, wcList.getWcrDatabaseTable());
		}
		initInputDoc(ctx, docVersion);
	}

	public void updateModificationDate(final AppContext ctx) throws SQLException
	{

		wcListMgrDB.updateModificationDate(ctx, wcList.getObjectID());
	}

	/**
	 * Needs _inputDoc set by updateList or initInputDoc, because its absolute path is written into
	 * the summary.
	 */
	protected void closeListWriter(final AppContext ctx) throws Exception
	{
		String listWriterSummary = "";
		listWriterSummary += "\n---------------------------------------------------------------------------------------------------------\n";
		listWriterSummary += "Updating list: " + wcList.getName() + "\n";
		listWriterSummary += "Date: " + new java.util.Date().toString() + ",\n";
		listWriterSummary += "Input document: " + _inputDoc.getAbsolutePath() + "\n";
		listWriterSummary += "Database table: " + wcList.getWcrDatabaseTable() + "\n";
		listWriterSummary += "Number of rows inserted: " + rowsCreated + "\n";
		listWriterSummary += "Number of rows updated: " + rowsUpdated + "\n";
		listWriterSummary += "Number of errors: " + rowsError + "\n";
		final double timeSecs = (System.currentTimeMillis() - startTime) / 1000;
		listWriterSummary += "Duration: " + timeSecs + " secs \n";
		listWriterSummary += logMsg.toString();

		writeLogInfo(ctx, listWriterSummary);

		// A run in which every row failed leaves the list's modification date unchanged.
		if (rowsUpdated + rowsCreated > 0)
		{
			wcListMgrDB.updateModificationDate(ctx, wcList.getObjectID());
		}
	}

	private void writeLogInfo(final AppContext ctx, final String logInfo) throws Exception
	{
		// append the summary to the latest version of the list's log document
		final String docID = wcList.getLogFileDocumentId();
		final DocumentDB docDB = new DocumentDB();
		final DocVersion docVersion = new DocVersion();
		// loadLatestVersion fills docVersion in place, and initDoc then maps it to the file on
		// disk.
		docDB.loadLatestVersion(ctx, docID, docVersion);
		final File logFile = initDoc(ctx, docVersion);

		// Opening with append set to true adds each run's summary after the earlier ones instead
		// of replacing the log.
		final FileOutputStream fos = new FileOutputStream(logFile, true);
		fos.write(logInfo.getBytes("UTF-8"), 0, logInfo.getBytes("UTF-8").length);
		fos.flush();
		fos.close();
	}

	/**
	 * Resolves a document version to its file through the context, so callers receive either an
	 * existing file or an exception.
	 */
	private File initDoc(final AppContext ctx, final DocVersion docVersion) throws Exception
	{
		final File file = ctx.getDocVersionFile(docVersion);
		if (!file.exists())
		{
			throw new Exception("Cannot load document version with name  " + file.getPath());
		}

		return file;
	}

	protected void setErrorMsg(final String errMsg)
	{

		// The substring test drops any message already contained in the buffer, so an SQL error
		// repeated on every row is recorded once. Once the buffer holds MAXERRORMSG characters,
		// later messages are dropped.
		if (logMsg.length() < MAXERRORMSG && !logMsg.toString().contains(errMsg))
		{
			logMsg.append("\n" + errMsg);
		}

	}

	public void initInputDoc(final AppContext ctx, final DocVersion docVersion) throws SQLException, InvalidFilterParameter,
			Exception
	{

		_inputDoc = initDoc(ctx, docVersion);
	}

	/**
	 * Builds one exact-match criterion per unique-ID column, each holding "key", "value" and
	 * "exact_match"="1". Example: unique column sku and a row with sku=A1 gives key=sku, value=A1,
	 * plus sku=A1 itself.
	 */
	public void writeListRow(final AppContext ctx, final Properties dataRow) throws SQLException, ParserConfigurationException,
			SAXException, IOException
	{

		final Vector<String> primaryCols = wcList.getUniqueIDColumns();
		final Vector<Properties> values = new Vector<Properties>();
		String value = null;

		for (int i = 0; i < primaryCols.size(); i++)
		{
			final Properties primaryKeys = new Properties();
			primaryKeys.put("key", primaryCols.get(i));
			value = dataRow.getProperty(primaryCols.get(i));

			if (value != null)
			{
				primaryKeys.put(primaryCols.get(i), value);
			}
			else
			{
				// A key column missing from the row is matched against the empty string.
				value = "";
			}

			primaryKeys.put("value", value);
			primaryKeys.put("exact_match", "1");
			values.add(primaryKeys);
		}
		writeListRow(ctx, values, dataRow);
	}

	/**
	 * When the list has no unique-ID columns, every list column becomes a criterion and the given
	 * primaryKeys are replaced, so a row counts as existing only if all its values match.
	 */
	public void writeListRow(final AppContext ctx, Vector<Properties> primaryKeys, final Properties dataRow)
			throws SQLException, ParserConfigurationException, SAXException, IOException
	{

		Vector<String> primaryCols = wcList.getUniqueIDColumns();
		if (VectorUtils.isEmptyOrNull(primaryCols))
		{
			primaryCols = wcList.getListColumns();
			primaryKeys = new Vector<Properties>();

			for (int i = 0; i < primaryCols.size(); i++)
			{
				final String listColumn = primaryCols.elementAt(i);
				String value = dataRow.getProperty(listColumn);
				final Properties props = new Properties();

				if (value == null)
				{
					value = "";
				}

				props.put("key", listColumn);
				props.put("value", value);
				props.put("exact_match", "1");
				primaryKeys.add(props);
			}

		}

		// select the rows to determine whether to insert or update
		final Pair<Integer, Vector<Properties>> rows = wcListMgrDB.selectDataRowIntoList(ctx, primaryCols, primaryKeys, null,
				wcList.getWcrDatabaseTable(), 1);
		// The left side of the returned pair is the match count that chooses between insert and
		// update.
		final int nrRows = rows.getLeft().intValue();

		// Only SQL errors from the insert or update are counted here; an error from the select
		// above reaches the caller uncounted.
		try
		{
			if (nrRows == 0)
			{
				wcListMgrDB.insertDataRowIntoList(ctx, dataRow, wcList.getWcrDatabaseTable());
				rowsCreated++;
			}
			else
			{
				wcListMgrDB.updateDataRowIntoList(ctx, dataRow, primaryKeys, wcList.getWcrDatabaseTable());
				rowsUpdated++;
			}
		}
		catch (final SQLException e)
		{
			setErrorMsg(e.getMessage());
			log.log(Level.SEVERE, "writeListRow, list : " + wcList.getName() + ", details: " + e.getMessage());
			rowsError++;

		}
	}

}
