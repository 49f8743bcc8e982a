/*
 * Calls JM_THandler.doPost with a request built from raw bytes and checks only what the handler
 * prints: the fields of a milestone JMF, or a failure notice for any other JMF. The response
 * argument is null, and the request is a dynamic proxy.
 */
package com.dorviza.jm.core.servlet.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class JM_THandlerTest
{
	/** A request that has only a body, as a POST of bytes. */
	private static HttpServletRequest post(byte[] body)
	{
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		// A minimal ServletInputStream over the byte array. isFinished turns true once every byte
		// is read, and isReady is always true, so reading never waits.
		ServletInputStream sin = new ServletInputStream()
		{
			@Override
			public int read()
			{
				return in.read();
			}

			@Override
			public boolean isFinished()
			{
				return in.available() == 0;
			}

			@Override
			public boolean isReady()
			{
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener)
			{
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(JM_THandlerTest.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
				if (method.getName().equals("getInputStream"))
				{
					return sin;
				}
				if (method.getName().equals("toString"))
				{
					return "POST /JM_THandler";
				}
				throw new UnsupportedOperationException(method.getName());
			});
	}

	private static String handle(byte[] body) throws Exception
	{
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Both streams write to one UTF-8 buffer, so output is found whether the handler prints to
		// out or err. The originals are restored in finally.
		PrintStream capture = new PrintStream(buf, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try
		{
			new JM_THandler().doPost(post(body), null);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	@Test
	void milestoneFieldsArePrinted() throws Exception
	{
		byte[] body;
		// The milestone body is a class-path resource; if it is missing, in is null and reading it
		// fails before the handler runs.
		try (InputStream in = getClass().getResourceAsStream("/jmf/milestone.jmf"))
		{
			body = in.readAllBytes();
		}
		String printed = handle(body);

		assertTrue(printed.contains("JobID: J-1001"), printed);
		assertTrue(printed.contains("JobPartID: P-7"), printed);
		assertTrue(printed.contains("Milestone name: PrepressCompleted"), printed);
		// Only the label is checked for the confirm date, so the test does not depend on how the
		// date is formatted.
		assertTrue(printed.contains("Confirm date: "), printed);
		assertTrue(printed.contains("Comment: Prepress finished"), printed);
	}

	@Test
	void aBodyThatIsNoMilestonePrintsTheFailure() throws Exception
	{
		// A valid JMF whose signal is a Status notification rather than a Milestone.
		String status = "<JMF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" Version=\"1.3\"><Signal ID=\"S1\" Type=\"Status\">"
			+ "<Notification Type=\"Status\"/></Signal></JMF>";
		String printed = handle(status.getBytes(StandardCharsets.UTF_8));

		assertTrue(printed.contains("Not a Milestone JMF"), printed);
		// Once the body is rejected, no field line may appear.
		assertTrue(!printed.contains("JobID:"), printed);
	}
}
