/*
 * Checks that SQL built by the select and update formatters really runs. Each test gets its own
 * in-memory H2 database in SQL Server mode, loaded with the schema script, two small tables and
 * four item rows. The tests then build statements, execute them through the program's Connection
 * and Statement, and compare the rows that come back. The item rows are written by the update
 * formatter itself, so the insert path is exercised before any select runs. The Oracle test
 * compares generated text only, because no Oracle database is present.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sql.Connection;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SQL built by the formatters, run on the H2 stand-in for SQL Server through the program's
 * Connection and Statement, read back with JdbcUtility.
 */
class SqlFormatterTest
{
	/**
	 * Gives each test a new database name. With DB_CLOSE_DELAY=-1 an in-memory database outlives
	 * its connections, so a reused name would keep the earlier tables and make the CREATE TABLE
	 * statements fail.
	 */
	private static int databases = 0;
	private Connection con;

	@BeforeEach
	void open() throws Exception
	{
		java.sql.Connection jdbc = DriverManager.getConnection("jdbc:h2:mem:fmt" + (++databases)
			+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'", "sa", "");
		con = new Connection(jdbc, new SqlServerSqlSelectFormatter(), new SqlServerSqlUpdateFormatter());
		try (Statement s = con.createStatement())
		{
			s.execute("CREATE TABLE Fmt_Items (ID CHAR(16) PRIMARY KEY, Deleted BIT DEFAULT 0 NOT NULL, Name NVARCHAR(100),"
				+ " Amount INT, Created DATETIME, Owner_Id CHAR(16), Data VARBINARY(1000), Txt NCLOB)");
			s.execute("CREATE TABLE Fmt_Owners (ID CHAR(16) PRIMARY KEY, OwnerName NVARCHAR(100))");
			s.execute("INSERT INTO Fmt_Owners VALUES ('00001_0000000001', 'Ann'), ('00001_0000000002', 'Bob')");
		}
		// Item ids end 1000 to 1003, with amounts 5, 12, 20 and 7. Rows 1000 and 1001 belong to
		// owner ...0001 and 1002 to owner ...0002, while 1003 has no owner and is the only deleted
		// row. The first name contains a single quote, so its INSERT only runs if the formatter
		// escapes it.
		insert("00001_0000001000", "O'Brien box", 5, "2024-01-10 08:00:00", "00001_0000000001", false);
		insert("00001_0000001001", "Carton", 12, "2024-02-10 08:00:00", "00001_0000000001", false);
		insert("00001_0000001002", "carton lid", 20, "2024-03-10 08:00:00", "00001_0000000002", false);
		insert("00001_0000001003", "Old carton", 7, "2023-03-10 08:00:00", null, true);
	}

	@AfterEach
	void close() throws Exception
	{
		con.close();
	}

	/**
	 * Builds the INSERT text with a fresh update formatter and runs it as a plain statement. Setup
	 * fails unless exactly one row was written.
	 */
	private void insert(String id, String name, int amount, String created, String owner, boolean deleted) throws Exception
	{
		SqlUpdateFormatter f = new SqlServerSqlUpdateFormatter();
		f.clear();
		f.setView("Fmt_Items");
		f.addIdField("ID", id);
		f.addStringField("Name", name, false);
		f.addIntField("Amount", amount);
		f.addTimestampField("Created", Timestamp.valueOf(created));
		f.addIdField("Owner_Id", owner);
		f.addBooleanField("Deleted", deleted);
		try (Statement s = con.createStatement())
		{
			assertEquals(1, s.executeUpdate(f.getInsertStatement()));
		}
	}

	private List<String> ids(String sql) throws Exception
	{
		List<String> ids = new ArrayList<>();
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			while (rs.next())
			{
				// Keeps the last four characters of each 16-character id, so 00001_0000001002
				// becomes 1002.
				ids.add(JdbcUtility.getID(rs, "ID").substring(12));
			}
		}
		return ids;
	}

	/** a select with each kind of condition, a join, grouping, ordering and limits */
	@Test
	void selectRunsAsSqlServerText() throws Exception
	{
		SqlSelectFormatter f = new SqlServerSqlSelectFormatter();
		f.clear();
		f.setView("Fmt_Items");
		f.addResultField("Fmt_Items.ID", "ID");
		f.addResultField("Name", (short) 4, "UpperName");
		f.addResultField("OwnerName");
		f.addJoin("Fmt_Owners", "Fmt_Owners", "Fmt_Items.Owner_Id", "Fmt_Owners.ID", (short) 1);
		f.addBooleanWhereField(false, "Deleted");
		f.addStringWhereField("CARTON", "Name", (short) 4, (short) 4);
		f.addIntWhereField(10, "Amount", (short) 4, (short) -1);
		f.addTimestampWhereField(Timestamp.valueOf("2024-03-01 00:00:00"), "Created", (short) 5);
		f.addIdSetWhereField(Arrays.asList("00001_0000001000", "00001_0000001001", "00001_0000001002"), "Fmt_Items.ID");
		f.addIsNotNullWhereField("Owner_Id");
		f.addExistsStatement("SELECT 1 FROM Fmt_Owners o WHERE o.ID = Fmt_Items.Owner_Id");
		f.addOrderByField("Name", (short) 4, (short) 1);
		// Of the three live rows only 1001 passes every condition at once, so exactly one row
		// comes back, joined to owner ...0001. Its stored name Carton is returned upper-cased
		// under the alias UpperName.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(f.getStatement()))
		{
			assertTrue(rs.next());
			assertEquals("00001_0000001001", JdbcUtility.getID(rs, "ID"));
			assertEquals("CARTON", JdbcUtility.getString(rs, "UpperName"));
			assertEquals("Ann", JdbcUtility.getString(rs, 3));
			assertFalse(rs.next());
		}

		// OR group: (Amount = 5 OR Name starts with "carton"), ids in a set of pairs
		f.clear();
		f.setView("Fmt_Items");
		f.addResultField("ID");
		f.addIntWhereField(5, "Amount", (short) 1, (short) -1, 2, (short) 1);
		f.addStringWhereField("carton", "Name", (short) 2, (short) -1, 1, (short) 2);
		// Row 1000 matches through its amount and 1002 through its name. Row 1001 drops out
		// because its pair (1001, ...0001) is not in the tuple set, and 1003, whose owner is null,
		// matches no pair.
		f.addIdTupleSetWhereField(Arrays.asList(new Pair<>("00001_0000001000", "00001_0000000001"),
			new Pair<>("00001_0000001002", "00001_0000000002")), "ID", "Owner_Id");
		f.addOrderByField("ID");
		assertEquals(Arrays.asList("1000", "1002"), ids(f.getStatement()));

		// grouping, distinct counts, TOP, paging and numbered rows
		f.clear();
		f.setView("Fmt_Items");
		f.addResultField("Owner_Id");
		f.addResultField("ID", (short) 9, "Items");
		f.addResultField("Amount", (short) 11, "MaxAmount");
		f.addNotDeletedWhereField();
		f.addGroupByField("Owner_Id");
		f.addOrderByField("Owner_Id");
		// Live rows grouped by owner put ...0001 first, holding 1000 and 1001 with amounts 5 and
		// 12, hence a count of 2 and a largest amount of 12.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(f.getStatement()))
		{
			assertTrue(rs.next());
			assertEquals(2, JdbcUtility.getInt(rs, "Items"));
			assertEquals(12, JdbcUtility.getInt(rs, "MaxAmount"));
		}
		f.clear();
		f.setView("Fmt_Items");
		f.addResultField("ID");
		f.addOrderByField("Amount", (short) -1, (short) 1);
		// There is no deleted filter here, so all four rows count. By amount descending they are
		// 1002 (20), 1001 (12), 1003 (7) and 1000 (5), and a limit of 2 keeps the first two.
		f.specifyResultCountLimit(2);
		assertEquals(Arrays.asList("1002", "1001"), ids(f.getStatement()));
		f.clear();
		f.setView("Fmt_Items");
		f.addResultField("ID");
		f.addOrderByField("ID");
		// With ids 1000 to 1003 in order, the arguments 1 and 2 return 1002 and 1003, the second
		// pair of two, not rows 1 and 2.
		assertEquals(Arrays.asList("1002", "1003"), ids(f.getPagedStatement(1, 2)));
		f.clear();
		f.setView("Fmt_Items");
		f.addNotDeletedWhereField();
		// Live rows ordered by amount are 1000, 1001 and 1002. Numbering them from 1, rows 2 to 3
		// are 1001 and 1002, and the same where clause is passed back in through
		// getSubClauseStatement.
		assertEquals(Arrays.asList("1001", "1002"), ids(f.getWithColsStatement("ID, Name", "ORDER BY Amount", f.getSubClauseStatement(), 2, 3)));
	}

	/** the same select written for Oracle */
	@Test
	void selectAsOracleText()
	{
		SqlSelectFormatter f = new OracleSqlSelectFormatter();
		f.clear();
		f.setView("Fmt_Items");
		f.setDistinct(true);
		f.addResultField("Name", (short) 2);
		f.addJoin("Fmt_Owners", "o", "Fmt_Items.Owner_Id", "o.ID", (short) 0);
		f.addStringWhereField("Car*", "Name", (short) 10, (short) 4);
		f.addTimestampWhereField(Timestamp.valueOf("2024-03-01 00:00:00"), "Created", (short) 2);
		f.addIdWhereField(null, "Owner_Id", (short) 1);
		f.addOrderByField("Name", (short) -1, (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
		f.specifyResultCountLimit(3);
		// Each setting can be read off the expected text. Join type 0 gives INNER JOIN, and the
		// asterisk in Car* becomes % against the upper-cased name. The timestamp goes through
		// TO_TIMESTAMP with milliseconds, and a null id becomes IS NULL. The limit becomes a
		// rownum condition inside WHERE, and NULLFIRST sorts through a CASE that ranks null names
		// 0.
		assertEquals("SELECT DISTINCT LENGTH(Name) FROM Fmt_Items INNER JOIN Fmt_Owners o ON Fmt_Items.Owner_Id = o.ID"
			+ " WHERE UPPER(Name) LIKE 'CAR%'"
			+ " AND Created < TO_TIMESTAMP('2024-03-01 00:00:00.000', 'YYYY-MM-DD HH24:MI:SS.FF3')"
			+ " AND Owner_Id IS NULL AND rownum <= 3"
			+ " ORDER BY CASE WHEN Name IS NULL THEN 0 ELSE 1 END, Name", f.getStatement());
	}

	/** insert, update and delete, with prepared byte and clob fields */
	@Test
	void insertUpdateDelete() throws Exception
	{
		byte[] data = { 1, 2, (byte) 0xFE };
		SqlUpdateFormatter f = new SqlServerSqlUpdateFormatter();
		f.clear();
		f.setView("Fmt_Items");
		f.addIdField("ID", "00001_0000001004");
		f.addStringField("Name", "  Tray  ", true);
		f.addPreparedByteArrayField("Data", data);
		f.addClobField("Txt", "long text");
		f.addTimestampField("Created");
		// The byte-array field is a parameter, so the text is prepared first and linkPreparedData
		// binds the bytes to that PreparedStatement before it executes.
		assertTrue(f.isPrepared());
		PreparedStatement ps = con.prepareStatement(f.getInsertStatement());
		f.linkPreparedData(ps);
		assertEquals(1, ps.executeUpdate());

		f.clear();
		f.setView("Fmt_Items");
		f.addIntField("Amount", 3);
		f.addBytesField("Data", new byte[] { 9 });
		// The update sets only Amount and Data, yet Name reads back as TRAY. The insert stored the
		// padded text trimmed and upper-cased, and this where clause finds the row by that value.
		f.addStringWhereField("TRAY", "Name");
		try (Statement s = con.createStatement())
		{
			assertEquals(1, s.executeUpdate(f.getUpdateStatement()));
		}
		try (Statement s = con.createStatement();
			ResultSet rs = s.executeQuery("SELECT * FROM Fmt_Items WHERE ID = '00001_0000001004'"))
		{
			assertTrue(rs.next());
			assertEquals("TRAY", JdbcUtility.getString(rs, "Name"));
			assertEquals(3, JdbcUtility.getInt(rs, "Amount"));
			assertArrayEquals(new byte[] { 9 }, JdbcUtility.getBytes(rs, "Data"));
			assertEquals("long text", JdbcUtility.getString(rs, "Txt"));
			assertFalse(JdbcUtility.getBoolean(rs, "Deleted"));
		}

		f.clear();
		f.setView("Fmt_Items");
		f.addBooleanWhereField(true, "Deleted");
		try (Statement s = con.createStatement())
		{
			// Only row 1003 is marked deleted, so exactly one row goes, leaving the three live
			// rows and the new 1004.
			assertEquals(1, s.executeUpdate(f.getDeleteStatement()));
		}
		assertEquals(Arrays.asList("1000", "1001", "1002", "1004"), ids("SELECT ID FROM Fmt_Items ORDER BY ID"));
	}
}
