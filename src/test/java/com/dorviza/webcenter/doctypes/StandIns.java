package com.dorviza.webcenter.doctypes;

import cadxserver.CadXServerStandIn;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the outside programs' stand-ins for the tests: the CAD server on localhost at a free port
 * (written to the file that cadxconfig_filename names), and the converters at the paths the code
 * runs them from in the working directory (relative links to the scripts in stubs/).
 */
final class StandIns
{
	/**
	 * Stays null until the first cadServer call.
	 */
	private static CadXServerStandIn cadServer;

	private StandIns()
	{
	}

	static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read before the socket closes.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static synchronized CadXServerStandIn cadServer() throws Exception
	{
		if (cadServer == null)
		{
			File props = File.createTempFile("cadx", ".properties");
			try (Writer w = new FileWriter(props))
			{
				w.write("host=localhost\nport=" + freePort() + "\nobject=CadXServer\n");
			}
			// Must come before CadXServerConfig.getInstance below, which reads the file named
			// here.
			AppConfig.getInstance().setCadxconfigFilename(props.getPath());
			Map<String, String> outputs = new LinkedHashMap<>();
			outputs.put("Outputs\\Report@", ".txt");
			outputs.put("Outputs\\Drawing@", ".png");
			CadXServerConfig cfg = CadXServerConfig.getInstance();
			cadServer = CadXServerStandIn.start(Integer.parseInt(cfg.getPort()), cfg.getObjectName(), outputs);
		}
		return cadServer;
	}

	/** A design file of the CAD server stand-in. */
	static File design(File dir, String name, String... lines) throws IOException
	{
		File f = new File(dir, name);
		// Lines are joined with "\n" and no trailing newline is added.
		Files.write(f.toPath(), String.join("\n", lines).getBytes("UTF-8"));
		return f;
	}

	static synchronized void converters() throws IOException
	{
		link(Paths.get("native"), Paths.get("stubs", "native"));
		// a folder of its own: the code appends "\\WV3DConversion.exe" to its canonical path
		Files.createDirectories(Paths.get("native_wv3ds"));
		// A relative link target resolves from the link's own folder, hence the "..".
		link(Paths.get("native_wv3ds", "pmate"), Paths.get("..", "stubs", "native_wv3ds", "pmate"));
		// Where backslash is not a separator, this name is one file in the working directory, so
		// its target is relative to the working directory.
		link(Paths.get("native_wv3ds\\WV3DConversion.exe"), Paths.get("stubs", "native_wv3ds", "WV3DConversion.exe"));
	}

	private static void link(Path link, Path target) throws IOException
	{
		// NOFOLLOW_LINKS makes a dangling link count as present, so createSymbolicLink is not
		// called on an existing name, where it would throw.
		if (!Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS))
		{
			Files.createSymbolicLink(link, target);
		}
	}
}
