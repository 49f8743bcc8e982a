/*
 * Checks the online-editor setup and the external perspectives of ChiliPackagePlugin against a
 * ChiliServerStandIn on an ephemeral port. The server URL lives in Profile_Defaults, while
 * environment and login live in the ChiliSetup row, and loadSetupView joins both. The server is
 * stopped in finally, so a failing assertion does not leave the port bound.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chiliserver.ChiliServerStandIn;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.chili.ChiliSetupDB;
import com.dorviza.webcenter.chili.ChiliSetupView;
import com.dorviza.webcenter.chili.ChiliSetupXml;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * Online-editor documents: the settings, and the perspectives behind the editor licence.
 */
class ChiliPackagePluginTest
{
	@Test
	void settingsAndPerspectivesBehindTheLicence() throws Exception
	{
		AppContext ctx = TestContext.create();
		// The array holds the environment, login and password, matching the setup row written
		// below.
		ChiliServerStandIn server = new ChiliServerStandIn(0, new String[] { "Env", "editor", "secret" });
		server.start();
		try
		{
			String url = "http://localhost:" + server.getPort() + "/main.asmx";
			// The URL is stored as a profile default rather than in the setup row, yet
			// loadSetupView returns it in the config.
			try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO Profile_Defaults (Profile_Key, Profile_Value) VALUES (?, ?)"))
			{
				ps.setString(1, "WC_CHILI_URL");
				ps.setString(2, url);
				ps.executeUpdate();
			}
			ChiliSetup setup = new ChiliSetup();
			setup.setEnvironmentName("Env");
			setup.setUserLogin("editor");
			setup.setUserPassword("secret");
			ChiliSetupDB setupDB = new ChiliSetupDB();
			setupDB.insert(ctx, ChiliSetup.DEFAULT_ID, setup);

			ChiliSetupView view = new ChiliSetupView();
			setupDB.loadSetupView(ctx, ChiliSetup.DEFAULT_ID, view);
			assertEquals(url, view.getConfig().getServerUrl());
			assertEquals("secret", view.getEnvironment().getUserPassword());
			String xml = new ChiliSetupXml().dumpFieldsInXml(view);
			assertTrue(xml.contains(url) && xml.contains("Env") && xml.contains("editor"), xml);
			// The XML dump names the URL, environment and login but leaves out the password.
			assertFalse(xml.contains("secret"), xml);

			ChiliPackagePlugin plugin = new ChiliPackagePlugin();
			// PDF\\Print is produced through generatePerspectiveExternal rather than
			// generatePerspective.
			assertTrue(plugin.isPerspectiveGenerationExternal("PDF\\Print"));
			DocVersion version = new DocVersion();
			version.setObjectID("00001_0000000500");
			version.setDocumentID("00001_0000000501");
			// no licence library: the editor licence refuses before the server is reached
			assertThrows(LinkageError.class, () -> plugin.generatePerspectiveExternal(ctx, "PDF\\Print", version));
			assertThrows(LinkageError.class, () -> plugin.generatePerspectiveExternal(ctx, ChiliPackagePlugin.CHILI_XML, version));
		}
		finally
		{
			server.stop();
		}
	}
}
