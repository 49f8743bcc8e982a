/*
 * Tests SubTransaction on the program's Connection wrapper over a fresh in-memory H2 database in
 * SQL Server mode, seeded with one site by the schema script. The first SubTransaction on a
 * connection opens a transaction; one taken while it is open nests on a savepoint. The tests show
 * that an inner rollback undoes only its own work and that afterTransaction callbacks run on the
 * outer commit. They also show that autocommit returns afterwards, that rollback after a failed
 * insert leaves no row, and that listeners on a nested rollback receive ROLLBACK.
 */
package com.dorviza.webcenter.src.util.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Transactions of the program's connection: a real transaction, a nested one on a savepoint, and
 * rollback after a failed statement.
 */
class SubTransactionTest
{
	/**
	 * A counter gives each test its own database name. DB_CLOSE_DELAY=-1 keeps an H2 in-memory
	 * database alive after its connection closes, so a shared name would carry rows into the next
	 * test.
	 */
	private static int databases = 0;
	private Connection con;

	@BeforeEach
	void open() throws Exception
	{
		con = new Connection(DriverManager.getConnection("jdbc:h2:mem:tx" + (++databases)
			+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'", "sa", ""),
			new SqlServerSqlSelectFormatter(), new SqlServerSqlUpdateFormatter());
	}

	@AfterEach
	void close() throws Exception
	{
		con.close();
	}

	private void insertSite(int id) throws SQLException
	{
		try (Statement s = con.createStatement())
		{
			// Inserting an id that already exists throws SQLException, which the rollback test
			// relies on.
			s.executeUpdate("INSERT INTO Sites (ID, Name) VALUES (" + id + ", N'site " + id + "')");
		}
	}

	private int countSites() throws SQLException
	{
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(ID) FROM Sites"))
		{
			rs.next();
			return JdbcUtility.getInt(rs, 1);
		}
	}

	@Test
	void commitWithNestedSavepoint() throws Exception
	{
		AtomicInteger afterCommit = new AtomicInteger();
		SubTransaction outer = SubTransaction.getSubTransaction(con);
		insertSite(2);
		// Registered inside the transaction; it has not run after the inner rollback and runs once
		// when the outer transaction commits.
		con.afterTransaction(afterCommit::incrementAndGet);

		// Taken while outer is open, so it nests on a savepoint.
		SubTransaction inner = SubTransaction.getSubTransaction(con);
		insertSite(3);
		// Undoes only site 3; site 2 from the outer transaction stays.
		inner.rollback();
		inner.close();
		assertEquals(0, afterCommit.get());

		outer.commit();
		outer.close();
		// Closing the outer transaction returns the connection to autocommit.
		assertTrue(con.getAutoCommit());
		assertEquals(1, afterCommit.get());
		// the seed site, site 2; site 3 went with the savepoint
		assertEquals(2, countSites());
	}

	@Test
	void rollbackAfterFailureLeavesNoRow() throws Exception
	{
		SubTransaction t = SubTransaction.getSubTransaction(con);
		insertSite(2);
		// The second insert of site 2 fails inside the transaction.
		assertThrows(SQLException.class, () -> insertSite(2));
		// The rollback also removes the first site 2, leaving only the seeded site.
		t.rollback();
		t.close();
		assertEquals(1, countSites());
		// the connection takes a new transaction afterwards
		SubTransaction next = SubTransaction.getSubTransaction(con);
		// Closed without an explicit commit, yet the count rises to 2, so site 4 stays.
		insertSite(4);
		next.close();
		assertEquals(2, countSites());
	}

	@Test
	void rollbackOfNestedTransactionTellsItsListenersRollback() throws Exception
	{
		List<TransactionEventListener.Type> events = new ArrayList<>();
		SubTransaction outer = SubTransaction.getSubTransaction(con);
		SubTransaction inner = SubTransaction.getSubTransaction(con);
		inner.addListener(new TransactionEventListener()
		{
			@Override
			public void commitEvent(CommitInfo info)
			{
				// Records the type of every event the listener gets.
				events.add(info.type());
			}

			@Override
			public void exception(CommitInfo info, Exception e)
			{
			}

			@Override
			public Type[] interest()
			{
				// Asks for every event type, so no event is filtered out.
				return Type.values();
			}
		});
		insertSite(3);
		inner.rollback();
		inner.close();
		// The outer transaction is closed without a commit; site 3 is gone, as the count of 1
		// shows.
		outer.close();
		// The nested rollback reports only ROLLBACK, with no commit event.
		assertEquals(Arrays.asList(TransactionEventListener.Type.ROLLBACK), events);
		assertEquals(1, countSites());
	}
}
