/*
 * Switches off caching on each HTTP connection that a JMF message is posted over, so every post
 * reaches the device.
 */
package com.dorviza.jdf.jmf.sender;

import com.dorviza.utl.http.H_TPoster;

import java.net.HttpURLConnection;

/**
 * Prepares the connection that a JMF message is posted on: JMF answers are never cached.
 */
public class JMFSenderConnectionConfigurator extends H_TPoster.TConnectionConfigurator
{
	@Override
	public void beforeConnecting(HttpURLConnection urlc)
	{
		// HttpURLConnection only accepts this setting before the connection opens.
		urlc.setUseCaches(false);
	}
}
