/*
 * Shows that a report is visible only to users in a group that holds a permission for it. One user
 * is put in a group, then a report with a JRXML definition and a permission for that group are
 * saved. A member sees the report and a non-member does not. The report is then found by name and
 * its definition is written to a temporary folder.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WcReportMgrDBTest
{
	/**
	 * A JUnit temporary directory, given to each test and removed afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void aReportIsVisibleToTheUsersOfItsGroupsAndItsDefinitionGoesToAFile() throws Exception
	{
		AppContext ctx = TestContext.create();
		String member = "00001_0000000601";
		String group = "00001_0000000602";
		// Only the membership row is inserted; visibility is decided from this group link.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("INSERT INTO Users_In_Group (ID, User_Id, Group_Id) VALUES (?, ?, ?)"))
		{
			pstmt.setString(1, "00001_0000000603");
			pstmt.setString(2, member);
			pstmt.setString(3, group);
			pstmt.executeUpdate();
		}
		byte[] definition = "<jasperReport name=\"projects\"/>".getBytes(StandardCharsets.UTF_8);
		WcReport report = new WcReport();
		report.setName("Projects");
		report.setFormat(WcReport.FormatCode.JRXML);
		report.setDefinition(definition);
		String reportID = ctx.getIdGenerator().getNextWcReportID(ctx.getSiteID());
		new WcReportDB().insert(ctx, reportID, report);
		WcReportGroupPermissions permission = new WcReportGroupPermissions();
		permission.setReportID(reportID);
		permission.setGroupID(group);
		new WcReportGroupPermissionsDB().insert(ctx, ctx.getIdGenerator().getNextWcReportGroupPermissionsID(ctx.getSiteID()), permission);

		WcReportMgrDB reportMgrDB = new WcReportMgrDB();
		Vector<WcReportView> visible = new Vector<WcReportView>();
		// The member sees exactly the one report.
		assertTrue(reportMgrDB.loadVisibleReportList(ctx, visible, member, false, false));
		assertEquals(1, visible.size());
		assertEquals("Projects", visible.get(0).getReport().getName());
		// The same vector is reused and comes back empty for a user in no group, so the method
		// clears the list before filling it.
		reportMgrDB.loadVisibleReportList(ctx, visible, "00001_0000000604", false, false);
		assertEquals(0, visible.size());

		// "projects" finds the report named "Projects", so the name search ignores case; the view
		// carries its one group permission.
		WcReportView found = new WcReportDB().findReportByName(ctx, "projects", true);
		assertEquals(1, found.getGroupPermissions().size());
		// The directory is passed with a trailing separator. The written file is named
		// wcreportdefinition.jrxml, after the JRXML format, and holds exactly the stored bytes.
		String file = new WcReportDB().loadDefinitionInFile(ctx, found.getReport(), dir.toString() + File.separator);
		assertTrue(file.endsWith("wcreportdefinition.jrxml"));
		assertArrayEquals(definition, Files.readAllBytes(new File(file).toPath()));
	}
}
