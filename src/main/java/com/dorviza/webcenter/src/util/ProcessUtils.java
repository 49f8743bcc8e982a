/*
 * Waits for a child process to end while emptying both of its output pipes, discarding what they
 * hold.
 */
package com.dorviza.webcenter.src.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Runs outside programs to their end.
 */
public class ProcessUtils
{
	/**
	 * Reads away the output of process (so that it cannot block on a full pipe) and waits for it
	 * to end.
	 *
	 * @return its exit value
	 */
	public static int waitForExitState(Process process) throws IOException
	{
		// stderr is read on its own thread while this thread reads stdout, because a child blocked
		// on writing to either full pipe would never exit.
		Thread errorReader = drain(process.getErrorStream());
		try
		{
			process.getInputStream().transferTo(OutputStream.nullOutputStream());
			int exit = process.waitFor();
			errorReader.join();
			return exit;
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored and the child destroyed before rethrowing as
			// InterruptedIOException, a subtype of the IOException the method declares.
			Thread.currentThread().interrupt();
			process.destroy();
			throw new InterruptedIOException("interrupted while waiting for the process");
		}
	}

	private static Thread drain(final InputStream in)
	{
		Thread t = new Thread(() -> {
			try
			{
				in.transferTo(OutputStream.nullOutputStream());
			}
			catch (IOException e)
			{
				// the process is gone; nothing more to read
			}
		});
		// The thread is a daemon, so a reader stuck on an open pipe cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}
}
