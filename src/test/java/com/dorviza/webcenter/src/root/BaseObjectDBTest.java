/*
 * Defines a minimal item type and its database class on a test table, then drives the inherited
 * routines through it: load, insert, update, delete, destroy, bulk fetch, filter, cleanup and
 * images. Each test gets a fresh context and a newly created table, and adds its rows through
 * add(). ItemDB maps only the CharName column and names the table.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The shared row handling of BaseObjectDB and BaseMgr, on a table of named items (the columns of
 * a characteristic, so that the filter of category 16 applies).
 */
class BaseObjectDBTest
{
	static class Item extends BaseObject
	{
		private static final long serialVersionUID = 1L;
		String name;
	}

	static class ItemDB extends BaseObjectDB<Item> implements IDestroy
	{
		static final String TABLE = "Test_Items";

		@Override
		public void insert(AppContext ctx, String view, Item item) throws SQLException, Exception
		{
			// Each new item takes its ID from the characteristic map sequence of the current site.
			insert(ctx, view, ctx.getIdGenerator().getNextCharacteristicMapIndex(ctx.getSiteID()), item);
		}

		@Override
		public void update(AppContext ctx, Item base) throws SQLException, Exception
		{
			update(ctx, TABLE, base);
		}

		@Override
		protected void setupResultFields(SqlSelectFormatter select)
		{
			// These columns must include every column loadData reads, CharName in particular.
			select.addResultField(columnID);
			select.addResultField(columnDeleted);
			select.addResultField(columnLastModified);
			select.addResultField("CharName");
		}

		@Override
		protected boolean loadData(ResultSet rs, Item base) throws SQLException
		{
			// The base columns are read first, then CharName. Returning true counts every row as
			// loaded.
			super.loadData(rs, base);
			base.name = JdbcUtility.getString(rs, "CharName");
			return true;
		}

		@Override
		protected void setupData(SqlUpdateFormatter formatter, Item base)
		{
			formatter.addStringField("CharName", base.name, false);
			formatter.addBooleanField(columnDeleted, base.isDeleted());
		}

		@Override
		protected String tableName()
		{
			return TABLE;
		}

		@Override
		protected Item makeItem()
		{
			return new Item();
		}

		/**
		 * Items own no sub-items, so there is nothing more to save.
		 */
		@Override
		protected void saveSubitems(AppContext ctx, Item base)
		{
		}

		@Override
		public void destroy(AppContext ctx, String Id) throws SQLException
		{
			destroy(ctx, Id, TABLE);
		}

		List<String> namesMatching(AppContext ctx, List<Criteria> filterList) throws SQLException
		{
			// The formatter comes from the context, so it is cleared first to drop any earlier
			// query.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLE);
			setupResultFields(formatter);
			new Filter(2).buildWhereClause(formatter, filterList);
			// Deleted rows are excluded and the order is fixed by name, so the tests can compare
			// whole lists.
			formatter.addBooleanWhereField(false, columnDeleted);
			formatter.addOrderByField("CharName");
			List<String> names = new ArrayList<>();
			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement()))
			{
				while (rs.next())
				{
					names.add(JdbcUtility.getString(rs, "CharName"));
				}
			}
			return names;
		}
	}

	private AppContext ctx;
	private final ItemDB db = new ItemDB();

	@BeforeEach
	void create() throws Exception
	{
		ctx = TestContext.create();
		try (Statement s = ctx.getConnection().createStatement())
		{
			// ID holds 16 characters, the length of IDs such as 00001_0000000991. CharName is the
			// column used by the filter and the name checks.
			s.execute("CREATE TABLE Test_Items (ID CHAR(16) PRIMARY KEY, Deleted BIT DEFAULT 0 NOT NULL,"
				+ " last_modified DATETIME, CharName NVARCHAR(50))");
		}
	}

	@AfterEach
	void release()
	{
		ctx.releaseConnections();
	}

	private Item add(String name) throws Exception
	{
		Item item = new Item();
		item.name = name;
		item.setModified(true);
		db.insert(ctx, ItemDB.TABLE, item);
		return item;
	}

	@Test
	void loadInsertUpdateDeleteDestroy() throws Exception
	{
		Item box = add("Box");
		add("Tray");
		Item loaded = new Item();
		assertTrue(db.load(ctx, ItemDB.TABLE, box.getObjectID(), loaded));
		assertEquals("Box", loaded.name);
		// existByName matches "BOX" to "Box", so the name lookup ignores case.
		assertTrue(db.existByName(ctx, ItemDB.TABLE, "CharName", "BOX"));

		loaded.name = "Big box";
		loaded.setModified(true);
		db.update(ctx, loaded);
		db.load(ctx, ItemDB.TABLE, box.getObjectID(), loaded);
		assertEquals("Big box", loaded.name);
		assertNotNull(loaded.getModTimeStamp());

		// a deleted object frees its name; the next one deleted under that name gets the next mark
		db.markAsDeleted(ctx, box.getObjectID(), ItemDB.TABLE, "CharName", false);
		Item again = add("Big box");
		db.markAsDeleted(ctx, again.getObjectID(), ItemDB.TABLE, "CharName", false);
		db.load(ctx, ItemDB.TABLE, box.getObjectID(), loaded);
		assertTrue(loaded.isDeleted());
		// The first delete renamed the row to "Big box (deleted 1)". The second item, deleted
		// under the same name, became "Big box (deleted 2)".
		assertEquals("Big box (deleted 1)", loaded.name);
		db.load(ctx, ItemDB.TABLE, again.getObjectID(), loaded);
		assertEquals("Big box (deleted 2)", loaded.name);
		assertFalse(db.existByName(ctx, ItemDB.TABLE, "CharName", "Big box"));

		// The static destroy removes the row itself, so load now reports false.
		ItemDB.destroy(ctx, again.getObjectID(), ItemDB.TABLE);
		assertFalse(db.load(ctx, ItemDB.TABLE, again.getObjectID(), loaded));
	}

	@Test
	void bulkLoadThroughFetchHandler() throws Exception
	{
		Item box = add("Box");
		Item tray = add("Tray");
		FetchHandler fh = new FetchHandler();
		// Each load queues a fetch on the handler and returns a result that is not yet filled.
		FetchResult<Item> first = db.load(fh, ctx, box.getObjectID());
		FetchResult<Item> second = db.load(fh, ctx, tray.getObjectID());
		FetchResult<Item> missing = db.load(fh, ctx, "00001_0000099999");
		FetchResult<List<Item>> both = fh.all(Arrays.asList(first, second));
		// loadAllAndGet runs all queued fetches, after which the other results can be read without
		// another call.
		assertEquals("Tray", fh.loadAllAndGet(second).name);
		assertEquals("Box", first.get().name);
		assertEquals(2, both.get().size());
		assertNull(missing.get());
		// An ID with no row resolves to null rather than staying pending.
		assertTrue(missing.isResolved());
	}

	@Test
	void filterCriteria() throws Exception
	{
		add("Box");
		add("Bottle");
		add("Tray");
		Criteria startsWithBo = new Criteria();
		startsWithBo.setCategory(16);
		startsWithBo.setField(2);
		// bo* is a wildcard and matching ignores case, so it picks Box and Bottle but not Tray.
		startsWithBo.setFromValue("bo*");
		Criteria tray = new Criteria();
		tray.setCategory(16);
		tray.setField(2);
		tray.setFromValue("tray");
		assertEquals(Arrays.asList("Bottle", "Box"), db.namesMatching(ctx, Arrays.asList(startsWithBo)));
		// Two criteria on the same field widen the result: Tray joins the two names starting with
		// Bo.
		assertEquals(Arrays.asList("Bottle", "Box", "Tray"), db.namesMatching(ctx, Arrays.asList(startsWithBo, tray)));
		// a field the filter does not know is refused, not left out
		Criteria unknown = new Criteria();
		unknown.setCategory(16);
		unknown.setField(99);
		unknown.setFromValue("x");
		assertThrows(InvalidParameterException.class, () -> db.namesMatching(ctx, Arrays.asList(unknown)));
	}

	@Test
	void cleanupRemovesOldDeletedRows() throws Exception
	{
		Item old = add("Old");
		Item recent = add("Recent");
		Item live = add("Live");
		db.markAsDeleted(ctx, old.getObjectID(), ItemDB.TABLE);
		db.markAsDeleted(ctx, recent.getObjectID(), ItemDB.TABLE);
		// Backdating makes old the only deleted row older than 30 days. Recent was deleted just
		// now, and live is not deleted.
		db.updateRecordTimestamp(ctx, ItemDB.TABLE, old.getObjectID(), Timestamp.valueOf("2020-01-01 00:00:00"));

		BaseMgr.cleanup(ctx, 30, new AtomicBoolean(true), ItemDB.TABLE, db);
		Item loaded = new Item();
		assertFalse(db.load(ctx, ItemDB.TABLE, old.getObjectID(), loaded));
		assertTrue(db.load(ctx, ItemDB.TABLE, recent.getObjectID(), loaded));
		assertTrue(db.load(ctx, ItemDB.TABLE, live.getObjectID(), loaded));

		// nothing is removed once running is cleared
		db.updateRecordTimestamp(ctx, ItemDB.TABLE, recent.getObjectID(), Timestamp.valueOf("2020-01-01 00:00:00"));
		// Recent now meets the age, so only the cleared flag keeps it.
		BaseMgr.cleanup(ctx, 30, new AtomicBoolean(false), ItemDB.TABLE, db);
		assertTrue(db.load(ctx, ItemDB.TABLE, recent.getObjectID(), loaded));
	}

	@Test
	void imageFromAStreamInPartsIsStoredWhole() throws Exception
	{
		String id = "00001_0000000991";
		// The two streams are read one after the other, so the stored image is their bytes joined
		// together.
		db.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id", id, "00001_0000000992", "00001_0000000002",
				new SequenceInputStream(new ByteArrayInputStream("front ".getBytes(StandardCharsets.UTF_8)),
						new ByteArrayInputStream("back".getBytes(StandardCharsets.UTF_8))));
		assertEquals("front back", new String(db.loadImage(ctx, "Doc_Version_Storage", "File_Blob", id), StandardCharsets.UTF_8));

		// updateImage replaces the whole stored image, not just its first part.
		db.updateImage(ctx, "Doc_Version_Storage", "File_Blob", id,
				new SequenceInputStream(new ByteArrayInputStream("inside ".getBytes(StandardCharsets.UTF_8)),
						new ByteArrayInputStream("print".getBytes(StandardCharsets.UTF_8))));
		assertEquals("inside print", new String(db.loadImage(ctx, "Doc_Version_Storage", "File_Blob", id), StandardCharsets.UTF_8));
	}
}
