/*
 * Runs the H_TPoster command-line entry point against local servers and checks what it prints and
 * what it sends. Every call goes through run, which captures standard output, so assertions work
 * on the printed response text. One test talks directly to a JobServerStandIn on an ephemeral
 * port. The other sends the request through a one-shot socket that answers like an HTTP proxy, set
 * up only through JVM-wide system properties.
 */
package com.dorviza.utl.http;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jobserver.JobServerStandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class H_TPosterTest
{
	@TempDir
	Path dir;

	/**
	 * Swaps System.out for an auto-flushing buffer around main and restores it in finally, so a
	 * throwing call does not leave later output captured; the buffer is decoded with the platform
	 * charset.
	 */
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
			// The file holds the ten characters 0123456789, so the server reports 10 bytes
			// received.
			assertTrue(run("-p", url, "-f", f.toString()).contains("received 10 bytes"));
			String form = run("-p", url, "-paramf", f.toString(), "-param", "jobname", "TestJob1");
			assertTrue(form.contains("received "), form);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void goesThroughTheProxyOfTheSystemProperties() throws Exception
	{
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			CompletableFuture<String> head = CompletableFuture.supplyAsync(() -> {
				try (Socket s = proxy.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					StringBuilder b = new StringBuilder();
					// Collects header lines up to the blank line that ends them; the body is never
					// read, so only the request line and headers come back.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
					{
						b.append(line).append('\n');
					}
					// Content-Length 8 matches the body exactly: seven letters plus the newline.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 8\r\n\r\nproxied\n".getBytes(StandardCharsets.ISO_8859_1));
					return b.toString();
				}
				catch (IOException e)
				{
					throw new UncheckedIOException(e);
				}
			});
			String[] props = { "http.proxyHost", "localhost", "http.proxyPort", "" + proxy.getLocalPort(), "http.proxyUser", "ann", "http.proxyPassword", "secret" };
			for (int i = 0; i < props.length; i += 2)
			{
				System.setProperty(props[i], props[i + 1]);
			}
			try
			{
				assertTrue(run("-p", "http://jobs.example/order").contains("proxied"));
			}
			finally
			{
				// Cleared even when the assertion fails, because system properties are shared by
				// the whole JVM and would send later requests to this closed socket.
				for (int i = 0; i < props.length; i += 2)
				{
					System.clearProperty(props[i]);
				}
			}
			// The timeout turns a request that never reached the proxy into a failure instead of a
			// hang; the request line carries the absolute URL, the form HTTP uses toward a proxy.
			String sent = head.get(10, TimeUnit.SECONDS);
			assertTrue(sent.startsWith("GET http://jobs.example/order "), sent);
			assertTrue(sent.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8))), sent);
		}
	}
}
