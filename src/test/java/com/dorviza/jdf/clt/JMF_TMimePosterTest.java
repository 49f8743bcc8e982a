/*
 * Runs the JMF_TMimePoster command line against a local job server on a free port, posting two
 * files. It checks both the status printed to standard output and the answer file written through
 * -o.
 */
package com.dorviza.jdf.clt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import jobserver.JobServerStandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMF_TMimePosterTest
{
	@TempDir
	Path dir;

	@Test
	void postsFilesAsMimePackage() throws Exception
	{
		JobServerStandIn server = new JobServerStandIn(0, dir.resolve("jobs").toFile());
		// The server is created with port 0, and the test uses whatever port start returns.
		int port = server.start();
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			File a = Files.writeString(dir.resolve("a.txt"), "first").toFile();
			File b = Files.writeString(dir.resolve("b.pdf"), "second").toFile();
			File out = dir.resolve("answer.xml").toFile();
			// Autoflush puts everything main prints into the buffer before it is read; finally
			// restores the old stream even if main throws.
			System.setOut(new PrintStream(printed, true));
			JMF_TMimePoster.main(new String[] { "-p", "http://localhost:" + port + "/", "-f", a.getPath(), "-f", b.getPath(), "-o", out.getPath() });
			// The printed text is also the failure message, so a failing run shows what was
			// actually printed.
			assertTrue(printed.toString().contains(" 0 : 200"), printed.toString());
			// Two -f files were posted, so the saved answer must count two parts.
			assertTrue(Files.readString(out.toPath()).contains("received 2 parts"));
		}
		finally
		{
			System.setOut(old);
			server.stop();
		}
	}
}
