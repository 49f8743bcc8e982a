/*
 * Runs the migration importers end to end on exported rowset XML written into a temporary folder.
 * A migration config points them at an in-memory H2 database with the schema and site id 7.
 * readMigrationConfig opens the context, and readExportFile reads the export files from the import
 * folder and stores boards or characteristics. Results are read back through the importer's own
 * context or, for the command-line run, through a new JDBC connection.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardMgrDB;
import com.dorviza.webcenter.src.util.Statement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoardImportMgrTest
{
	@TempDir
	Path dir;

	/**
	 * The URL tail goes into ServerPort. Since the command-line test later finds its data under
	 * jdbc:h2:mem:cliimport, the connector, server name and tail make up that URL. ImportDir is
	 * the same temporary folder the export files are written to.
	 */
	private Path config(String url) throws Exception
	{
		Path config = dir.resolve("migration.xml");
		Files.write(config, ("<MigrationConfig><Jdbc>"
				+ "<WebCenterDbType>SQLSERVER</WebCenterDbType><WebCenterDbName>WEBCENTER</WebCenterDbName>"
				+ "<DriverName>org.h2.Driver</DriverName><DriverProvider>MS</DriverProvider><DriverType>jdbc</DriverType>"
				+ "<DriverConnector>jdbc:h2:</DriverConnector><ServerName>mem</ServerName><ServerPort>" + url + "</ServerPort>"
				+ "<DbUser>sa</DbUser><DbPassword></DbPassword><SiteID>7</SiteID>"
				+ "</Jdbc><ImportDir>" + dir + "</ImportDir></MigrationConfig>").getBytes(StandardCharsets.UTF_8));
		return config;
	}

	@Test
	void boardsOfTheExportAreImportedWithTheirLinersIntoANewSite() throws Exception
	{
		// Board 18 names board 17 as both liners through L1 and L2. These are export ids, so after
		// import they must point to the object id that K125 received.
		Files.write(dir.resolve(BoardImportMgr.BOARD_FILE), ("<xml xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\""
				+ " xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\">"
				+ "<s:Schema id=\"RowsetSchema\"><s:ElementType name=\"row\"><s:AttributeType name=\"boardCode\"/></s:ElementType></s:Schema>"
				+ "<rs:data>"
				+ "<z:row ID=\"17\" boardCode=\"K125\" description=\"Kraft liner\" boardCaliper=\"0.2\"/>"
				+ "<z:row ID=\"18\" boardCode=\"BC400\" description=\"Double wall\" boardCaliper=\"6.5\" L1=\"17\" L2=\"17\"/>"
				+ "</rs:data></xml>").getBytes(StandardCharsets.UTF_8));
		BoardImportMgr importMgr = new BoardImportMgr();

		importMgr.readMigrationConfig(config("boardimport;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'").toString());
		importMgr.readExportFile();

		BoardMgrDB boardMgrDB = new BoardMgrDB();
		Board liner = boardMgrDB.loadBoardByCode(importMgr.getAppContext(), "K125");
		Board board = boardMgrDB.loadBoardByCode(importMgr.getAppContext(), "BC400");
		assertEquals(6.5, board.getCaliper(), 0.0001);
		assertEquals(liner.getObjectID(), board.getL1());
		assertEquals(liner.getObjectID(), board.getL2());
		try (Statement s = importMgr.getAppContext().getConnection().createStatement();
			 ResultSet rs = s.executeQuery("SELECT Name FROM Sites WHERE ID = 7"))
		{
			rs.next();
			assertEquals("Imported data", rs.getString(1));
		}
	}

	@Test
	void aBoardThatAlreadyExistsKeepsItsLiners() throws Exception
	{
		// Both importers use the same database name, and DB_CLOSE_DELAY=-1 keeps it alive between
		// them, so the second import sees the boards of the first.
		String url = "boardreimport;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'";
		Files.write(dir.resolve(BoardImportMgr.BOARD_FILE), rows("<z:row ID=\"17\" boardCode=\"K125\" description=\"Kraft liner\"/>",
				"<z:row ID=\"18\" boardCode=\"BC400\" description=\"Double wall\" L1=\"17\" L2=\"17\"/>").getBytes(StandardCharsets.UTF_8));
		BoardImportMgr first = new BoardImportMgr();
		first.readMigrationConfig(config(url).toString());
		first.readExportFile();
		// The second export adds liner T90 (export id 30) and lists BC400 again with L1 pointing
		// at it. The asserts below show that the stored BC400 keeps both K125 liners.
		Files.write(dir.resolve(BoardImportMgr.BOARD_FILE), rows("<z:row ID=\"30\" boardCode=\"T90\" description=\"Test liner\"/>",
				"<z:row ID=\"31\" boardCode=\"BC400\" description=\"Double wall\" L1=\"30\"/>").getBytes(StandardCharsets.UTF_8));
		BoardImportMgr second = new BoardImportMgr();
		second.readMigrationConfig(config(url).toString());
		second.readExportFile();

		BoardMgrDB boardMgrDB = new BoardMgrDB();
		Board liner = boardMgrDB.loadBoardByCode(second.getAppContext(), "K125");
		Board board = boardMgrDB.loadBoardByCode(second.getAppContext(), "BC400");
		assertEquals(liner.getObjectID(), board.getL1());
		assertEquals(liner.getObjectID(), board.getL2());
	}

	@Test
	void aMissingConfigurationFileImportsNothing() throws Exception
	{
		BoardImportMgr importMgr = new BoardImportMgr();
		importMgr.readMigrationConfig(dir.resolve("missing.xml").toString());
		// A missing file leaves the import path empty and opens no connection.
		assertEquals("", importMgr.getImportPathName());
		assertNull(importMgr.getAppContext().getConnection());
	}

	/**
	 * Wraps the given z:row elements in the rowset envelope with an empty schema, the same shape
	 * as the first test's file.
	 */
	private static String rows(String... rows)
	{
		return "<xml xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\">"
				+ "<s:Schema id=\"RowsetSchema\"/><rs:data>" + String.join("", rows) + "</rs:data></xml>";
	}

	@Test
	void characteristicsOfTheStyleExportAreImportedUnderTheirParents() throws Exception
	{
		// In code.xml, BX has code type 2 and FE has type 1. The hierarchy keys put FE (00010001)
		// below BX (0001). BX has an empty description there, and its name Boxes comes from
		// code.xml. FE gets Folding end from the hierarchy, not the text of its type-1 row.
		Files.write(dir.resolve("code.xml"), rows("<z:row codeType=\"2\" code=\"BX\" codeDescription=\"Boxes\"/>",
				"<z:row codeType=\"1\" code=\"FE\" codeDescription=\"not a style\"/>").getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("hierarchical_styles.xml"), rows("<z:row style_code=\"BX\" codeDescription=\"\" style_key=\"0001\"/>",
				"<z:row style_code=\"FE\" codeDescription=\"Folding end\" style_key=\"00010001\"/>").getBytes(StandardCharsets.UTF_8));
		CharacteristicImportMgr importMgr = new CharacteristicImportMgr();
		importMgr.readMigrationConfig(config("styleimport;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'").toString());
		importMgr.setDoProject(true);

		importMgr.readExportFile();

		try (Statement s = importMgr.getAppContext().getConnection().createStatement();
			 ResultSet rs = s.executeQuery("SELECT CharName FROM Characteristics ORDER BY FullPath"))
		{
			// Ordered by FullPath, the parent BX comes before its child FE.
			rs.next();
			assertEquals("Boxes", rs.getString(1));
			rs.next();
			assertEquals("Folding end", rs.getString(1));
		}
		try (Statement s = importMgr.getAppContext().getConnection().createStatement();
			 ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM Design_Characteristics WHERE Code IN ('BX', 'FE')"))
		{
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void theCommandLineImportsTheBoardsOfTheConfiguredExport() throws Exception
	{
		Files.write(dir.resolve(BoardImportMgr.BOARD_FILE), rows("<z:row ID=\"3\" boardCode=\"E200\" description=\"E flute\"/>")
				.getBytes(StandardCharsets.UTF_8));
		String url = "cliimport;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'";
		File log = new File("BoardImportLogFile.log");
		try
		{
			// The first run has no config file and only logs that to BoardImportLogFile.log in the
			// working directory. The second run does the import.
			InitBoardImport.main(new String[] { "-config", dir.resolve("missing.xml").toString() });
			InitBoardImport.main(new String[] { "-config", config(url).toString() });
			assertTrue(Files.readString(log.toPath()).contains("Config file does not exist"));
		}
		finally
		{
			// Logging is pointed at the temporary folder again before the log file in the working
			// directory is deleted.
			LogMgr.initialize(dir.resolve("test").toString(), Level.INFO);
			log.delete();
		}
		// A new plain JDBC connection reaches the same in-memory database. Its tables are
		// qualified with WEBCENTER, the database name given in the config.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:cliimport", "sa", "");
			 ResultSet rs = con.createStatement().executeQuery("SELECT b.description, s.Name FROM WEBCENTER.Board b, WEBCENTER.Sites s"
					 + " WHERE b.boardCode = 'E200' AND s.ID = 7"))
		{
			assertTrue(rs.next());
			assertEquals("E flute", rs.getString(1));
			assertEquals("Imported data", rs.getString(2));
		}
	}
}
