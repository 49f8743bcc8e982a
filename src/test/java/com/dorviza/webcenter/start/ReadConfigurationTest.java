package com.dorviza.webcenter.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppConfigHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReadConfigurationTest
{
	@Test
	void theStartReadsTheSampleConfiguration() throws Exception
	{
		AppConfig config;
		try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/WebCenter4_0-Config.xml"))
		{
			config = WebCenterStartListener.readConfiguration(in);
		}
		assertTrue(config.isConfigured());
		assertEquals("SQLSERVER", config.getDatabaseType());
		assertEquals(1, config.getSiteId());
		assertEquals("jdbc/webcenter", config.getDatasourceName());
		assertEquals("filestore/documents", config.getDocumentDir());
		assertEquals("filestore/temp", config.getTempDir());
		assertEquals(2, config.getCadxOverlays().size());
		assertEquals(1, config.getCadxOverlays().get(0)._name);
		assertEquals(1, config.getCadxOverlays().get(0)._value);
		assertTrue(config.getEmailLanguages().containsAll(Arrays.asList("en", "de")));
	}

	@Test
	void pathCheckNormalisesWindowsAndUncPaths()
	{
		assertEquals("C:\\x\\y", AppConfigHandler.pathCheck("C:\\\\x\\\\y"));
		assertEquals("C:\\x\\y\\", AppConfigHandler.pathCheck("C:\\x\\\\y\\\\"));
		assertEquals("\\\\srv\\share\\", AppConfigHandler.pathCheck("\\\\\\\\srv\\\\share\\"));
		assertEquals("\\\\srv\\share", AppConfigHandler.pathCheck("\\srv\\share"));
		assertEquals("filestore/documents", AppConfigHandler.pathCheck("filestore/documents"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			AppConfigHandler.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("to: \\\\fileserver.example\\share\\SQL2008R2FileStore\\documents\\"), buf.toString());
	}
}
