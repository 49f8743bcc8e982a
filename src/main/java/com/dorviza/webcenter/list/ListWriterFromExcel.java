/*
 * Reads the configured sheet of an Excel workbook and writes its data rows into the list through
 * writeListRow. Rows are scanned in order until one contains every configured input column name as
 * a string cell. That row fixes a map from column index to list column name, and each later row
 * becomes a Properties of trimmed cell text keyed by list column. Rows before the header are
 * ignored, failures are added to the error text and rethrown, and closeListWriter runs at the end
 * on every path. readInputDocProps separately returns the names found in a sheet's first row.
 */
package com.dorviza.webcenter.list;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ListWriterFromExcel extends ListWriter
{
	private static final Logger log = LogMgr.getLogger(ListWriterFromExcel.class);

	/**
	 * Sets process-wide limits of Apache POI's zip reader once, when the class loads, from system
	 * properties with the defaults shown. A malformed inflate-ratio value is logged and leaves the
	 * library's own setting; Long.getLong falls back to its default when a value is malformed.
	 */
	static
	{
		try
		{
			ZipSecureFile.setMinInflateRatio(Double
					.parseDouble(System.getProperty("esko.wcr.zip.mininflateratio", "0.001d")));
		}
		catch (final Exception e)
		{
			log.log(Level.SEVERE, "Error while parsing property esko.wcr.zip.mininflateratio", e);
		}
		ZipSecureFile.setMaxEntrySize(Long.getLong("esko.wcr.zip.maxentrysize", 0xFFFFFFFFL));
		ZipSecureFile.setMaxTextSize(Long.getLong("esko.wcr.zip.maxtextsize", 10L * 1024L * 1024L));
	}

	public ListWriterFromExcel(final WcList list)
	{
		super(list);
	}

	@Override
	public void updateList(final AppContext ctx, final DocVersion docVersion) throws Exception
	{
		super.updateList(ctx, docVersion);

		// Opened read-only with no password; try-with-resources closes the workbook before the
		// finally block calls closeListWriter.
		try (final Workbook workbook = WorkbookFactory.create(_inputDoc, null, true))
		{
			final Sheet dataSheet = workbook.getSheet(wcList.getDataLocation());

			if (dataSheet == null)
			{
				throw new Exception("The sheetname " + wcList.getDataLocation() + " does not exist in the uploaded excel file!");
			}

			Properties listOrder = null;
			final Vector<String> colnames = wcList.getInputColumns();
			final Vector<Properties> columnProperties = wcList.getColumns();

			for (final Row row : dataSheet)
			{
				// Until a header is found, each row is only tested as a header and never written
				// as data.
				if (listOrder == null)
				{
					final Properties columnOrder = isColumnHeaderRow(row, colnames);
					if (columnOrder != null)
					{
						listOrder = new Properties();

						// columnOrder maps a column index, held as a string, to an input column
						// name; translating each name gives listOrder. Example: Code at index 0
						// with input Code configured as list column sku gives 0=sku.
						final Enumeration keys = columnOrder.keys();
						// finally get the list column names, instead of the inputFileColumn names
						while (keys.hasMoreElements())
						{
							final String key = (String) keys.nextElement();
							final String value = columnOrder.getProperty(key);
							final String listValue = getListColumnName(columnProperties, value);
							listOrder.put(key, listValue);
						}
					}
				}
				else
				{
					final Properties props = processDataRow(row, listOrder);
					// A row with no readable cells in mapped columns yields null and is skipped,
					// so blank rows write nothing.
					if (props != null)
					{
						try
						{
							// An SQL error thrown by the select inside writeListRow is logged here
							// and the loop moves on to the next row.
							writeListRow(ctx, props);
						}
						catch (final SQLException e)
						{
							log.log(Level.SEVERE, "SQLEXCEPTION " + e.getMessage());
						}
					}
				}
			}

			// A sheet that has rows can still end here when no single row held all the input
			// columns.
			if (listOrder == null)
			{
				// no header row was found
				final String msg = "No header row found! Ensure that the Excel file you uploaded, is inline with the configuration of the list.\nPlease verify that all the input columns in the list also exist in the Excel document you have uploaded!";
				throw new Exception(msg);
			}

		}
		catch (final IOException e)
		{
			setErrorMsg("IOException occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		}
		catch (final InvalidFormatException e)
		{
			setErrorMsg("InvalidFormatException occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Ensure that the excel file is a valid excel document");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		}
		catch (final Exception e)
		{
			setErrorMsg("Exception occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		}
		finally
		{
			closeListWriter(ctx);
		}
	}

	/**
	 * Finds the column definition whose "inputcol" equals the header name, ignoring case, and
	 * returns its "listcol"; it returns null when nothing matches.
	 */
	private String getListColumnName(final Vector<Properties> columnProperties, final String inputColumn)
	{
		for (int i = 0; i < columnProperties.size(); i++)
		{
			final Properties props = columnProperties.elementAt(i);
			final String inputCol = (String) props.get("inputcol");
			if (inputColumn.equalsIgnoreCase(inputCol))
			{
				return (String) props.get("listcol");
			}
		}

		// no matching input column found
		return null;
	}

	/**
	 * Returns the trimmed string cells of the first row the sheet iterator yields, in column
	 * order, or an empty vector when the sheet has no rows. ctx and docVersionID are not read.
	 */
	public Vector<String> readInputDocProps(final AppContext ctx, final File inputDoc, final String docVersionID,
			final String dataLocator) throws Exception
	{

		Vector<String> columnNames = new Vector<String>();
		try (final Workbook workbook = WorkbookFactory.create(inputDoc, null, true))
		{
			final Sheet dataSheet = workbook.getSheet(dataLocator);

			if (dataSheet == null)
			{
				throw new Exception("The sheet name " + dataLocator + " does not exist in the uploaded excel file!");
			}

			final Iterator iterator = dataSheet.iterator();

			// First row should contain the column names!
			if (iterator.hasNext())
			{
				final Row row = (Row) iterator.next();
				columnNames = readColumnNames(row);
			}
		}

		return columnNames;
	}

	void ReadExcelDocument(final File inputExcelDocument)
	{
		// Sets the input file directly, without the existence check done by initDoc.
		_inputDoc = inputExcelDocument;
	}

	@Override
	protected void writeInList(final AppContext ctx) throws Exception
	{
	}

	private Vector<String> readColumnNames(final Row row) throws Exception
	{
		final Vector colnames = new Vector();
		final short minColIx = row.getFirstCellNum();
		final short maxColIx = row.getLastCellNum();
		// getLastCellNum is one past the last cell index, so the loop covers every defined index;
		// absent cells, non-string cells and names rejected by StringUtils.checkForValue are
		// skipped.
		for (short colIx = minColIx; colIx < maxColIx; colIx++)
		{
			final Cell cell = row.getCell(colIx);
			if (cell != null)
			{
				if (cell.getCellType() == CellType.STRING)
				{
					final String colname = cell.getRichStringCellValue().getString();
					if (StringUtils.checkForValue(colname))
					{
						// Duplicates are compared after trimming, so "Code" and " Code " count as
						// the same name and throw.
						if (colnames.contains(colname.trim()))
						{
							final String msg = "There are two columns with the same name " + colname.trim();
							throw new Exception(msg);
						}
						else
						{
							colnames.add(colname.trim());
						}
					}
				}
			}
		}//for colIx

		return colnames;
	}

	private Properties isColumnHeaderRow(final Row row, final Vector<String> colnames)
	{
		final Properties columnOrder = new Properties();
		final short minColIx = row.getFirstCellNum();
		final short maxColIx = row.getLastCellNum();

		// Matching is exact and case-sensitive after trimming.
		for (short colIx = minColIx; colIx < maxColIx; colIx++)
		{
			final Cell cell = row.getCell(colIx);
			if (cell != null)
			{
				if (cell.getCellType() == CellType.STRING)
				{
					final String colname = cell.getRichStringCellValue().getString().trim();
					if (colnames.contains(colname))
					{
						columnOrder.put(Integer.toString(colIx), colname);
					}
				}
			}

		}

		// Example: inputs [Code, Name] and cells "Code", "Qty", " Name " match at indices 0 and 2;
		// size 2 equals 2, so the row is the header.
		if (columnOrder.size() == colnames.size())
		{
			// all columns are mapped!! So this is a header row
			return columnOrder;
		}

		return null;
	}

	/**
	 * Only indices present in columnOrder are read. Cells that yield null are left out, so a row
	 * with none left returns null rather than an empty Properties.
	 */
	private Properties processDataRow(final Row row, final Properties columnOrder)
	{
		Properties props = null;

		if (row != null)
		{
			final short minColIx = row.getFirstCellNum();
			final short maxColIx = row.getLastCellNum();

			for (short colIx = minColIx; colIx < maxColIx; colIx++)
			{
				final String colName = columnOrder.getProperty(Integer.toString(colIx));
				if (colName != null)
				{
					final String value = getCellData(row.getCell(colIx), colName);
					if (value != null)
					{
						if (props == null)
						{
							props = new Properties();
						}
						props.put(colName, value);
					}
				}

			}
		}

		return props;
	}

	/**
	 * Converts a cell to trimmed text by its type. Absent cells, and types with no case here such
	 * as blank or error, give null.
	 */
	private String getCellData(final Cell cell, final String colName)
	{
		if (cell == null)
		{
			return null;
		}

		String cellData = null;
		double val;
		switch (cell.getCellType())
		{

			case BOOLEAN:
				cellData = Boolean.toString(cell.getBooleanCellValue());
				break;
			case NUMERIC:
				if (DateUtil.isCellDateFormatted(cell))
					cellData = cell.getDateCellValue().toString();
				else
				{
					val = cell.getNumericCellValue();
					// A value with no fractional part is written through a long cast, so 42.0
					// becomes "42"; 3.5 stays "3.5".
					final double rest = val % 1;
					if (rest != 0)
					{
						cellData = String.format("%s", val);
					}
					else
					{
						cellData = String.format("%d", (long) val);
					}
				}
				break;
			case STRING:
				cellData = cell.getRichStringCellValue().getString();
				break;
			case FORMULA:
				try
				{
					// getStringCellValue throws IllegalStateException when a formula's cached
					// result is not text. The value is then written as an empty string, and a
					// warning is added to the error text.
					cellData = cell.getStringCellValue();
				}
				catch (IllegalStateException e)
				{
					// the formula result cannot be read as a string

					final String msg = "Column \"" + colName + " (row:" + cell.getRowIndex()
							+ ")\" contains an illegal format. The value will be set to blank.  Details: "
							+ e.getMessage();
					log.log(Level.WARNING, msg);
					setErrorMsg("WARNING " + msg);
					cellData = "";
				}
				break;
		}

		if (cellData != null)
		{
			cellData = cellData.trim();
		}

		return cellData;
	}

}
