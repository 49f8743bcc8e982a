package com.dorviza.utl.http;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import jobserver.JobServerStandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class H_TPosterTest
{
	@TempDir
	Path dir;

	private String run(String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			H_TPoster.main(args);
		}
		finally
		{
			System.setOut(old);
		}
		return printed.toString();
	}

	@Test
	void getsAndPostsFilesAndParameters() throws Exception
	{
		JobServerStandIn server = new JobServerStandIn(0, dir.toFile());
		String url = "http://localhost:" + server.start() + "/";
		try
		{
			assertTrue(run("-p", url).contains("job server stand-in"));
			Path f = Files.writeString(dir.resolve("f.bin"), "0123456789");
			assertTrue(run("-p", url, "-f", f.toString()).contains("received 10 bytes"));
			String form = run("-p", url, "-paramf", f.toString(), "-param", "jobname", "TestJob1");
			assertTrue(form.contains("received "), form);
		}
		finally
		{
			server.stop();
		}
	}
}
