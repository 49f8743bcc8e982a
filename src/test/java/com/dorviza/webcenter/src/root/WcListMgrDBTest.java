/*
 * Runs a WcList through its full table life: its column mapping comes from XML, and a dedicated
 * table is named from the next list index and created. Two rows are inserted, one is found by a
 * column condition, and the table is dropped. checkDatabaseTable confirms the table exists before
 * the drop and is gone after it.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class WcListMgrDBTest
{
	@Test
	void aListTableIsCreatedFilledSearchedAndDropped() throws Exception
	{
		AppContext ctx = TestContext.create();
		WcList list = new WcList();
		list.setName("Colours");
		// Each column maps an input name to a list column, CODE and NAME. Code is marked with a
		// unique_id.
		list.setColumnInfoXML("<columns>"
				+ "<column><inputcol>Code</inputcol><listcol>CODE</listcol><unique_id>1</unique_id></column>"
				+ "<column><inputcol>Name</inputcol><listcol>NAME</listcol></column></columns>");
		// The table name is generated from a fresh list index, so every run gets a new table.
		list.setWcrDatabaseTable(WcList.generateDatabaseTableName(ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID())));
		WcListMgrDB listMgrDB = new WcListMgrDB();

		listMgrDB.createWcListTable(ctx, null, list);
		for (String[] colour : new String[][] { { "R", "Red" }, { "G", "Green" } })
		{
			Properties row = new Properties();
			row.setProperty("CODE", colour[0]);
			row.setProperty("NAME", colour[1]);
			// Rows are Properties keyed by list column name.
			listMgrDB.insertDataRowIntoList(ctx, row, list.getWcrDatabaseTable());
		}
		Properties byCode = new Properties();
		byCode.setProperty("key", "CODE");
		// A condition is a Properties with "key" naming the column and "value" the text. Value "g"
		// finds the row stored as "G", so this match ignores case.
		byCode.setProperty("value", "g");
		Vector<Properties> conditions = new Vector<Properties>();
		conditions.add(byCode);
		Pair<Integer, Vector<Properties>> rows = listMgrDB.selectDataRowIntoList(ctx, list.getListColumns(), conditions, null,
				list.getWcrDatabaseTable(), 10);

		// The pair's left side holds the number of matching rows and its right side the rows
		// themselves.
		assertEquals(1, rows.getLeft().intValue());
		assertEquals("Green", rows.getRight().get(0).getProperty("NAME"));
		assertTrue(listMgrDB.checkDatabaseTable(ctx, list.getWcrDatabaseTable()));
		listMgrDB.dropWcListTable(ctx, null, list);
		assertFalse(listMgrDB.checkDatabaseTable(ctx, list.getWcrDatabaseTable()));
	}
}
