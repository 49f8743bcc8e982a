/*
 * Stores a source document and a log document, defines a list on the source with a code and a name
 * column, and creates the list's table. updateListData then fills the table from an XML file or an
 * Excel sheet. Rows are read back from the table and the insert and update counts from the log
 * document. The Excel test also shows that a sheet name the workbook lacks is refused and reported
 * in the log.
 */
package com.dorviza.webcenter.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ListWriterTest
{
	/**
	 * Maps input columns code and name to list columns CODE and NAME. Code is marked as the unique
	 * id, so a repeated code updates its row: in the XML test, three input rows give two inserts
	 * and one update.
	 */
	private static final String COLUMNS = "<columns>"
			+ "<column><inputcol>code</inputcol><listcol>CODE</listcol><unique_id>1</unique_id></column>"
			+ "<column><inputcol>name</inputcol><listcol>NAME</listcol></column></columns>";

	/**
	 * Set at the start of each test, since no setup method does it.
	 */
	private AppContext ctx;

	/** A document with one version whose file holds the given bytes. */
	private DocVersion document(String name, byte[] content) throws Exception
	{
		Document doc = new Document();
		doc.setName(name);
		String docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docID, doc);
		DocVersion version = new DocVersion();
		version.setDocumentID(docID);
		version.setVersionCounter((short) 1);
		version.setEncodedName(docID + "_1_" + name);
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), version);
		doc.setVersionIndex(1);
		new DocumentDB().update(ctx, doc);
		File file = ctx.getDocVersionFile(version);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return version;
	}

	/** A list on the source document, with its table, logging into the log document. */
	private WcList list(short inputType, String dataLocation, DocVersion source, DocVersion log) throws Exception
	{
		WcList list = new WcList();
		list.setName("Colours " + inputType);
		list.setInputType(inputType);
		list.setDataLocation(dataLocation);
		list.setSourceDocumentId(source.getDocumentID());
		list.setLogFileDocumentId(log.getDocumentID());
		list.setColumnInfoXML(COLUMNS);
		String id = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
		list.setWcrDatabaseTable(WcList.generateDatabaseTableName(id));
		new WcListDB().insert(ctx, id, list);
		new WcListMgrDB().createWcListTable(ctx, null, list);
		return list;
	}

	private Vector<Properties> rows(WcList list) throws Exception
	{
		// Reads at most 10 rows; only the rows, the right half of the pair, are used.
		Pair<Integer, Vector<Properties>> rows = new WcListMgrDB().selectDataRowIntoList(ctx, list.getListColumns(), new Vector<Properties>(),
				null, list.getWcrDatabaseTable(), 10);
		return rows.getRight();
	}

	private String log(DocVersion log) throws Exception
	{
		return new String(Files.readAllBytes(ctx.getDocVersionFile(log).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void anXmlDocumentFillsItsListAndTheSummaryGoesToTheLogDocument() throws Exception
	{
		ctx = TestContext.create();
		DocVersion log = document("log.txt", new byte[0]);
		DocVersion source = document("colours.xml", ("<colours>"
				+ "<colour><code>R</code><name>Red</name></colour>"
				+ "<colour><code>G</code><name>Green</name></colour>"
				+ "<colour><code>R</code><name>Crimson</name></colour></colours>").getBytes(StandardCharsets.UTF_8));
		WcList list = list(WcList.InputTypeValues.From_XML, "colour", source, log);

		// Called with the source document only, so the list is found through its source document
		// id.
		new WcListMgrDB().updateListData(ctx, source);

		Vector<Properties> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("Green", rows.get(0).getProperty("NAME"));
		// The second R row replaced Red with Crimson instead of adding a third row.
		assertEquals("Crimson", rows.get(1).getProperty("NAME"));
		String summary = log(log);
		assertTrue(summary.contains("Number of rows inserted: 2"));
		assertTrue(summary.contains("Number of rows updated: 1"));
	}

	@Test
	void anExcelSheetFillsItsListAndAMissingSheetIsRefused() throws Exception
	{
		ctx = TestContext.create();
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("Colours");
		// The first row carries the input column names; the two rows below are data.
		String[][] cells = { { "code", "name" }, { "B", "Blue" }, { "Y", "Yellow" } };
		for (int r = 0; r < cells.length; r++)
		{
			Row row = sheet.createRow(r);
			row.createCell(0).setCellValue(cells[r][0]);
			row.createCell(1).setCellValue(cells[r][1]);
		}
		File xlsx = File.createTempFile("colours", ".xlsx");
		try (FileOutputStream out = new FileOutputStream(xlsx))
		{
			workbook.write(out);
		}
		// The workbook is closed only after it has been written to the file.
		workbook.close();
		DocVersion log = document("log.txt", new byte[0]);
		DocVersion source = document("colours.xlsx", Files.readAllBytes(xlsx.toPath()));
		WcList list = list(WcList.InputTypeValues.From_Excel, "Colours", source, log);

		new WcListMgrDB().updateListData(ctx, source);

		Vector<Properties> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("Blue", rows.get(0).getProperty("NAME"));
		assertTrue(log(log).contains("Number of rows inserted: 2"));

		// Changed only on the in-memory list, which is then handed straight to
		// ListWriterFromExcel.
		list.setDataLocation("Prices");
		assertThrows(Exception.class, () -> new ListWriterFromExcel(list).updateList(ctx, source));
		// The failure is also written to the list's log document.
		assertTrue(log(log).contains("The sheetname Prices does not exist"));
	}
}
